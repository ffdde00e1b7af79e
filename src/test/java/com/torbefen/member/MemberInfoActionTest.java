/*
 * Exercises the member-info action: profile form and save, password recheck, game nickname,
 * consents, withdrawal checks and G pad orders. Seeds one academy (30601) and an active tutor
 * (30611) whose user id also has a USER_MST row. It also seeds a tutor with status '02', students
 * with status '01' and '02', and code rows for areas and grades. Results are read from the forward
 * URL, request attributes, the session, table rows, or the response body through Jobs.response.
 * Tests that change the shared tutor's password set it back afterwards.
 */
package com.torbefen.member;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.Rows;
import com.torbefen.control.ActionForward;

/* member.MemberInfoAction: 내 정보, 비밀번호 확인, 게임 닉네임, 동의, 탈퇴 상태, G pad 구매 */
class MemberInfoActionTest
{
	/**
	 * Every request targets this path, and the method parameter chooses the handler.
	 */
	static final String PATH = "/member/MemberInfoAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, CODE, USER_ID, PASSWD, EMAIL, CELL_NUMBER, IS_USED, DEL_YN) VALUES (30601, '내학원', 'C30601', 'i3ia', 'pw', 'a@x.kr', '01011112222', 'A', 'N')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, EMAIL, SHELNUM, TUTOR_STATUS_CD, SHARE_YN) VALUES (30611, 30601, '강사', 'i3it', 'pw', 't@x.kr', '0101', '01', 'N')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, TUTOR_STATUS_CD) VALUES (30612, 30601, '그만둔강사', 'i3it2', 'pw', '02')");
		// A USER_MST row sharing the tutor's user id 'i3it'; saving the tutor profile also changes
		// this row's password.
		Jobs.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, USER_TYPE_CD) VALUES (30621, 30601, '강사', 'i3it', 'pw', 'T')");
		String user = "INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, USER_TYPE_CD, USER_STATUS_CD, EMAIL, SHELNUM, DEL_YN) VALUES (?, 30601, '학생', ?, 'pw', 'S', ?, 's@x.kr', '0109', 'N')";
		Jobs.sql(user, 30622, "i3is", "01");
		Jobs.sql(user, 30623, "i3is2", "02");
		// Area codes reach areaList as "code;name" strings, so this row appears as "i3;서울".
		Jobs.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES (30631, 'AREA', 'i3', '서울', 1, 'Y')");
		Jobs.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, DESCRIPTION, USE_YN) VALUES (30632, 'GRADE_CD', 'i3g', '초1', '초등 1학년', 'Y')");
	}

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "user_id", "i3ia", "rawid", "30601", "academy_rawid", "30601", "name", "내학원");
	}

	static MockHttpSession tutor()
	{
		// The tutor session carries user_type AT plus the password, academy id, phone and textbook
		// flag that the save and consent handlers read.
		return Jobs.session("user_type", "AT", "user_id", "i3it", "rawid", "30611", "academy_rawid", "30601", "name", "강사",
				"user_pw", "pw", "academy_id", "i3ia", "cell_number", "0101", "textbook_use_yn", "Y");
	}

	@Test
	@SuppressWarnings("unchecked")
	void profileFormShowsTheMembersRow()
	{
		// An academy's modify_init forwards to the relative A_info.jsp and exposes the academy row
		// with code and cell_number.
		MockHttpServletRequest req = Jobs.request(academy(), "method=modify_init");
		assertEquals("A_info.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> info = (Map<String, String>) req.getAttribute("memberInfo");
		assertEquals("C30601", info.get("code"));
		assertEquals("01011112222", info.get("cell_number"));
		assertTrue(((List<String>) req.getAttribute("areaList")).contains("i3;서울"));
		assertTrue(((List<Map<String, String>>) req.getAttribute("grade")).stream().anyMatch(r -> r.get("code").equals("i3g")));

		// For a student, memberInfo returns the row under user_rawid and forwards to returnURL.
		req = Jobs.request(Jobs.session("user_type", "S", "user_id", "i3is", "rawid", "30622"), "method=memberInfo", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("30622", ((Map<String, String>) req.getAttribute("memberInfo")).get("user_rawid"));
	}

	@Test
	void profileSaveUpdatesTutorAndItsUserRow() throws Exception
	{
		MockHttpSession session = tutor();
		// With both homepage flags at 'Y', the save also sets an ACTION URL for the external
		// update page.
		session.setAttribute("homepage_yn", "Y");
		session.setAttribute("homepage_share_yn", "Y");
		MockHttpServletRequest req = Jobs.request(session, "method=modify", "passwd=new", "user_email=tt", "userDomain=y.kr",
				"userHp_01=010", "userHp_02=3333", "userHp_03=4444");
		assertEquals("modify_a.jsp", Jobs.run(PATH, req).getURL());
		// modifyResult must be the Integer 1.
		assertEquals(1, req.getAttribute("modifyResult"));
		assertEquals("{shelnum=01033334444, passwd=new, email=tt@y.kr}", Rows.one("SELECT SHELNUM, PASSWD, EMAIL FROM TUTOR_MST WHERE RAWID = 30611").toString());
		assertEquals("new", Rows.one("SELECT PASSWD FROM USER_MST WHERE RAWID = 30621").get("passwd"));
		assertEquals("new", session.getAttribute("user_pw"));
		assertTrue(((String) req.getAttribute("ACTION")).startsWith("http://home.partner-site.example/cp/garvetec/sm_to_kyo_update.asp?sminfo="));
		// Restores the tutor's password so later logins with 'pw' still match; the USER_MST row
		// keeps 'new'.
		Jobs.sql("UPDATE TUTOR_MST SET PASSWD = 'pw' WHERE RAWID = 30611");
	}

	@Test
	void passwordRecheck()
	{
		// 세션이 끝난 뒤의 요청은 다시 로그인하라는 화면으로
		assertEquals("/common/end_session.jsp", Jobs.run(PATH, Jobs.request(Jobs.session(), "method=check_passwd", "passwd=pw")).getURL());
		// A matching password leads back to the profile form through LOCATION; a wrong one sets a
		// message and LOCATION "/".
		MockHttpServletRequest req = Jobs.request(academy(), "method=check_passwd", "passwd=pw");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("/member/MemberInfoAction.sme?method=modify_init", req.getAttribute("LOCATION"));
		req = Jobs.request(academy(), "method=check_passwd", "passwd=bad");
		Jobs.run(PATH, req);
		assertEquals("비밀번호가 맞지 않습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("/", req.getAttribute("LOCATION"));
	}

	@Test
	void gameNicknameIsSavedAndKeptInSession() throws Exception
	{
		MockHttpSession session = Jobs.session("user_type", "S", "user_id", "i3is", "rawid", "30622");
		// reg_gameid reports "1", stores the nickname in USER_MST and copies it into the session.
		MockHttpServletRequest req = Jobs.request(session, "method=reg_gameid", "gameid=i3nick");
		assertEquals("/member/gameid_register.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("1", req.getAttribute("gameidResult"));
		assertEquals("i3nick", Rows.one("SELECT GAME_NICKNAME FROM USER_MST WHERE RAWID = 30622").get("game_nickname"));
		assertEquals("i3nick", session.getAttribute("game_nickname"));
	}

	@Test
	void consents() throws Exception
	{
		MockHttpSession session = tutor();
		// Snapshot of open database sessions, compared at the end of this test.
		String connections = Jobs.value("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		// share_info_agree sets SHARE_YN 'Y' and leaves a session script that opens the textbook
		// site in a new window.
		MockHttpServletRequest req = Jobs.request(session, "method=share_info_agree");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("개인 정보 제공에 동의하셨습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("Y", Rows.one("SELECT SHARE_YN FROM TUTOR_MST WHERE RAWID = 30611").get("share_yn"));
		assertEquals("window.open('http://textbook-site.example/', '_blank')", session.getAttribute("vitacampus_button_act"));

		// returnUrl=home turns into a top-level redirect to "/", and efuture_yn becomes 'Y' in the
		// session.
		req = Jobs.request(session, "method=share_efuture", "returnUrl=home");
		Jobs.run(PATH, req);
		assertEquals("top.location.href='/';", req.getAttribute("ACTION"));
		assertEquals("Y", session.getAttribute("efuture_yn"));
		// info_assent with company_cd 21 records a consent with the tutor as member type 'T', the
		// academy as group and organization type 'AC'. It then sends the user to the neat test
		// info page carrying the same company code.
		req = Jobs.request(session, "method=info_assent", "company_cd=21");
		Jobs.run(PATH, req);
		assertEquals("top.location.href='/neattest/neattest_info.jsp?leftmenu=ba_07_02&company_cd=21';", req.getAttribute("ACTION"));
		assertEquals("{organization_type_cd=AC, group_rawid=30601, member_type_cd=T, provider_division_cd=21}", Rows.one(
				"SELECT ORGANIZATION_TYPE_CD, GROUP_RAWID, MEMBER_TYPE_CD, PROVIDER_DIVISION_CD FROM PI_CONSENT_TRX WHERE MEMBER_RAWID = 30611 AND PROVIDER_DIVISION_CD = '21'").toString());

		// The EF check runs after share_efuture in this test and expects "Y"; code 99, for which
		// nothing was recorded, expects "N".
		Jobs.run(PATH, Jobs.request(session, "method=info_assent_check", "company_cd=EF"));
		assertEquals("{\"share_yn\":\"Y\"}", Jobs.response.getContentAsString());
		Jobs.run(PATH, Jobs.request(session, "method=info_assent_check", "company_cd=99"));
		assertEquals("{\"share_yn\":\"N\"}", Jobs.response.getContentAsString());

		req = Jobs.request(session, "method=share_homepage");
		Jobs.run(PATH, req);
		assertEquals("Y", session.getAttribute("homepage_share_yn"));
		assertEquals("Y", Rows.one("SELECT HOMEPAGE_SHARE_YN FROM TUTOR_MST WHERE RAWID = 30611").get("homepage_share_yn"));
		assertTrue(((String) req.getAttribute("ACTION")).contains("sm_to_kyo.asp?sminfo="));
		// 동의마다 연 DB 접속은 닫힌다
		assertEquals(connections, Jobs.value("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"));
	}

	@Test
	void withdrawalStatusAndContactInfo() throws Exception
	{
		MockHttpSession session = Jobs.session("user_type", "S", "user_id", "i3is2", "rawid", "30623");
		// check_user_status on the '02' student writes "Y" to the response and invalidates the
		// session. It also marks the row with status '06' and DEL_YN 'Y'.
		Jobs.run(PATH, Jobs.request(session, "method=check_user_status", "user_rawid=30623"));
		assertEquals("Y", Jobs.response.getContentAsString());
		assertTrue(session.isInvalid());
		assertEquals("{user_status_cd=06, del_yn=Y}", Rows.one("SELECT USER_STATUS_CD, DEL_YN FROM USER_MST WHERE RAWID = 30623").toString());

		session = tutor();
		// Checking the tutor's own active account answers "N".
		Jobs.run(PATH, Jobs.request(session, "method=check_tutor_status", "user_rawid=30611"));
		assertEquals("N", Jobs.response.getContentAsString());
		// 다른 강사의 계정은 탈퇴 처리하지 않는다
		Jobs.run(PATH, Jobs.request(session, "method=check_tutor_status", "user_rawid=30612"));
		assertEquals("02", Rows.one("SELECT TUTOR_STATUS_CD FROM TUTOR_MST WHERE RAWID = 30612").get("tutor_status_cd"));

		// checkInfo answers JSON with the academy's email, and its CELL_NUMBER under the key
		// shelnum.
		Jobs.run(PATH, Jobs.request(academy(), "method=checkInfo"));
		JSONObject json = (JSONObject) JSONValue.parse(Jobs.response.getContentAsString());
		assertEquals("a@x.kr", json.get("email"));
		assertEquals("01011112222", json.get("shelnum"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void gPadOrderIsRecordedUnpaidThenListedSentOrCancelled() throws Exception
	{
		// payPad answers JSON with RESULT_CODE "1", an order id prefixed with the academy rawid,
		// and a 32-character LGD_HASHDATA.
		ActionForward forward = Jobs.run(PATH, Jobs.request(academy(), "method=payPad", "name=내학원", "user_hp=01011112222",
				"LGD_PRODUCTINFO=G pad 8.3", "LGD_AMOUNT=250000", "pay_type=SC0010", "pay_type1=SC0010", "zipcode=12345", "address1=서울"));
		JSONObject json = (JSONObject) JSONValue.parse(forward.getReturnStr());
		assertEquals("1", json.get("RESULT_CODE"));
		String oid = (String) json.get("LGD_OID");
		assertTrue(oid.startsWith("tsm_garvetec_test_30601_"), oid);
		assertEquals(32, ((String) json.get("LGD_HASHDATA")).length());
		// The order is stored unpaid with the given amount and name, and a payment status row
		// records payPad as its result method.
		assertEquals("{amount=250000, pay_yn=N, name=내학원}", Rows.one("SELECT AMOUNT, PAY_YN, NAME FROM ACADEMY_PAD_TRX WHERE LGD_OID = '" + oid + "'").toString());
		assertEquals("payPad", Rows.one("SELECT RESULT_METHOD FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = '" + oid + "'").get("result_method"));

		// An admin ('M') session listing unpaid orders must find this order id.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "M", "user_id", "i3admin", "rawid", "30001"), "method=padList", "searchPay=N", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<Map<String, String>>) req.getAttribute("list")).stream().anyMatch(r -> r.get("lgd_oid").equals(oid)));

		// The order's RAWID is read once for the send and delete checks below.
		String rawid = Rows.one("SELECT RAWID FROM ACADEMY_PAD_TRX WHERE LGD_OID = '" + oid + "'").get("rawid");
		// 목록과 발송 처리는 본사 관리자만
		assertEquals("/common/error.jsp", Jobs.run(PATH, Jobs.request(academy(), "method=padList", "returnURL=/common/view.jsp")).getURL());
		// The academy's send attempt answers "0". The admin's answers "1", and the stored number
		// is the admin's i3-777, showing the earlier attempt changed nothing.
		assertEquals("0", Jobs.run(PATH, Jobs.request(academy(), "method=sendSave", "rawid=" + rawid, "send_number=i3-666")).getReturnStr());
		assertEquals("1", Jobs.run(PATH, Jobs.request(Jobs.session("user_type", "M", "user_id", "i3admin", "rawid", "30001"), "method=sendSave", "rawid=" + rawid, "send_number=i3-777")).getReturnStr());
		assertEquals("{send_yn=Y, send_number=i3-777}", Rows.one("SELECT SEND_YN, SEND_NUMBER FROM ACADEMY_PAD_TRX WHERE RAWID = " + rawid).toString());

		// Deleting by order id answers "1". The order row is kept with DEL_YN 'Y' while its
		// payment status row is removed, so peek finds nothing.
		assertEquals("1", Jobs.run(PATH, Jobs.request(academy(), "method=deletePad", "LGD_OID=" + oid)).getReturnStr());
		assertEquals("Y", Rows.one("SELECT DEL_YN FROM ACADEMY_PAD_TRX WHERE RAWID = " + rawid).get("del_yn"));
		assertNull(Rows.all("SELECT RAWID FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = '" + oid + "'").peek());
	}
}
