/*
 * Exercises the login action for admins (M), writing and call tutors (TT) and part-time users (R)
 * against seeded rows. Each test checks the forward URL, the session left behind and, on refusal,
 * the message and LOCATION. The admins cover the active, IS_USED 'D' and DEL_YN 'Y' cases. The
 * part-time users expire one day ahead or one day behind. One test sets the org.cd system property
 * and clears it in finally. Another runs 400 logins at once to check that each request gets its
 * own page and rawid.
 */
package com.torbefen.member;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

/* member.LoginAction: 관리자(M), 첨삭/전화 강사(TT), 재택(R) 로그인. 학생/학원/강사는 Oracle 에서만 (글자-글자 SQL). */
class LoginActionTest
{
	/**
	 * Single action path for every login request here.
	 */
	static final String PATH = "/member/LoginAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// Binds rawid, user id, IS_USED and DEL_YN; each seeded admin has the password 'pw' and
		// level '01'.
		String admin = "INSERT INTO ADMIN_MST (RAWID, NAME, USER_ID, PASSWD, FRANCHISE_CD, IS_USED, DEL_YN, USER_LEVEL_CD) VALUES (?, '관리', ?, 'pw', 'N', ?, ?, '01')";
		Jobs.sql(admin, 30001, "i3admin", "A", "N");
		Jobs.sql(admin, 30002, "i3stop", "D", "N");
		Jobs.sql(admin, 30003, "i3del", "A", "Y");
		// Admin 30001 is linked to two menus. The second has WEB_YN 'N', so the session menu list
		// must hold only the first.
		Jobs.sql("INSERT INTO ADMIN_MENU_MST (RAWID, MENU_GROUP, MENU_NAME, WEB_URL, DISPLAY_ORDER, DEPTH, WEB_YN) VALUES (30011, 'A', '학원', '/admin/AdminAction.sme', 1, 1, 'Y')");
		Jobs.sql("INSERT INTO ADMIN_MENU_MST (RAWID, MENU_GROUP, MENU_NAME, WEB_URL, DISPLAY_ORDER, DEPTH, WEB_YN) VALUES (30012, 'A', '숨김', '/x', 2, 1, 'N')");
		Jobs.sql("INSERT INTO ADMIN_MENU_LINK_MST (RAWID, ADMIN_RAWID, ADMIN_MENU_RAWID) VALUES (30021, 30001, 30011)");
		Jobs.sql("INSERT INTO ADMIN_MENU_LINK_MST (RAWID, ADMIN_RAWID, ADMIN_MENU_RAWID) VALUES (30022, 30001, 30012)");
		// Writing tutors log in by EN_NAME, since the user_id i3writer matches that column here.
		Jobs.sql("INSERT INTO WRITING_TUTOR_MST (RAWID, NAME, EN_NAME, PASSWD, WRITING_TUTOR_TYPE, DEL_YN) VALUES (30031, '첨삭', 'i3writer', 'pw', 'W', 'N')");
		Jobs.sql("INSERT INTO CALL_TUTOR_MST (RAWID, NAME, USER_ID, PASSWD, DEL_YN) VALUES (30032, '전화', 'i3caller', 'pw', 'N')");
		// EXPIRE_DT is SYSDATE plus the bound number of days: +1 leaves the id usable, -1 makes it
		// expired.
		String pt = "INSERT INTO PARTTIME_USER_MST (RAWID, NAME, USER_ID, PASSWD, WORK_PLACE_CD, EXPIRE_DT, DEL_YN) VALUES (?, '재택', ?, 'pw', 'HO', SYSDATE + CAST(? AS INT), 'N')";
		Jobs.sql(pt, 30041, "i3home", 1);
		Jobs.sql(pt, 30042, "i3expired", -1);
	}

	/**
	 * Each login starts from a fresh session carrying only the request parameters.
	 */
	static MockHttpServletRequest login(String... params)
	{
		return Jobs.request(new MockHttpSession(), params);
	}

	@Test
	@SuppressWarnings("unchecked")
	void adminLoginFillsSessionWithMenu()
	{
		MockHttpServletRequest req = login("user_type=M", "user_id=i3admin", "passwd=pw");
		// The pre-login session is held so the test can see it invalidated after a successful
		// login.
		MockHttpSession before = (MockHttpSession) req.getSession();
		assertEquals("/admin_index.html", Jobs.run(PATH, req).getURL());
		assertTrue(before.isInvalid());	// 로그인 전 세션은 버린다
		HttpSession s = req.getSession();
		assertEquals("M", s.getAttribute("user_type"));
		// Session values are Strings: rawid "30001", and f_cd copied from FRANCHISE_CD 'N'.
		assertEquals("30001", s.getAttribute("rawid"));
		assertEquals("i3admin", s.getAttribute("user_id"));
		assertEquals("01", s.getAttribute("user_level_cd"));
		assertEquals("N", s.getAttribute("f_cd"));
		assertNotNull(s.getAttribute("sessionInfo"));
		List<java.util.Map<String, String>> menu = (List<java.util.Map<String, String>>) s.getAttribute("menuList");
		assertEquals(1, menu.size());
		assertEquals("/admin/AdminAction.sme", menu.get(0).get("web_url"));
	}

	@Test
	void adminLoginOfTheSrOrganizationTakesTheMenuFromMemberService()
	{
		// org.cd 'SR' changes where the admin menu comes from. Only sessionInfo is checked, and
		// the property is cleared so later tests see the default.
		System.setProperty("org.cd", "SR");
		try {
			MockHttpServletRequest req = login("user_type=M", "user_id=i3admin", "passwd=pw");
			assertEquals("/admin_index.html", Jobs.run(PATH, req).getURL());
			assertNotNull(req.getSession().getAttribute("sessionInfo"));
		} finally {
			System.clearProperty("org.cd");
		}
	}

	@Test
	void adminLoginRefusesWrongPasswordAndUnusableIds()
	{
		// Each case gives an id, a password and the expected message. The wrong password and the
		// two unusable ids all go to the result page with LOCATION /admin and no user_type in the
		// session.
		for (String[] c : new String[][] { { "i3admin", "bad", "아이디 또는 비밀번호가 틀렸습니다." },
				{ "i3stop", "pw", "사용할 수 없는 아이디입니다." }, { "i3del", "pw", "사용할 수 없는 아이디입니다." } }) {
			MockHttpServletRequest req = login("user_type=M", "user_id=" + c[0], "passwd=" + c[1]);
			assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
			assertEquals(c[2], req.getAttribute("RESULT_MSG"));
			assertEquals("/admin", req.getAttribute("LOCATION"));
			assertNull(req.getSession().getAttribute("user_type"));
		}
	}

	@Test
	void writingAndCallTutorsLogInAsTT()
	{
		MockHttpServletRequest req = login("user_type=TT", "user_id=i3writer", "passwd=pw");
		assertEquals("/wt/index.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("TT", req.getSession().getAttribute("user_type"));
		// tutor_type follows WRITING_TUTOR_TYPE 'W' for the writing tutor; the call tutor below
		// gets 'S'.
		assertEquals("W", req.getSession().getAttribute("tutor_type"));
		assertEquals("30031", req.getSession().getAttribute("rawid"));

		req = login("user_type=TT", "user_id=i3caller", "passwd=pw");
		Jobs.run(PATH, req);
		assertEquals("S", req.getSession().getAttribute("tutor_type"));
		assertEquals("30032", req.getSession().getAttribute("rawid"));

		req = login("user_type=TT", "user_id=i3caller", "passwd=bad");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		// A failed TT login points LOCATION at /wt.
		assertEquals("/wt", req.getAttribute("LOCATION"));
	}

	@Test
	void partTimeLoginNeedsUnexpiredId()
	{
		MockHttpServletRequest req = login("user_type=R", "user_id=i3home", "passwd=pw");
		assertEquals("/pt/index.jsp", Jobs.run(PATH, req).getURL());
		HttpSession s = req.getSession();
		assertEquals("R", s.getAttribute("user_type"));
		assertEquals("30041", s.getAttribute("rawid"));
		assertEquals("Y", s.getAttribute("run_yn"));
		// programRunParam is Base64 of space-separated fields. After the server address and port
		// come the user type, id, password and 'N'; the rest is not checked.
		String run = new String(Base64.getDecoder().decode((String) s.getAttribute("programRunParam")));
		assertTrue(run.startsWith("203.0.113.10 9090 R i3home pw N "), run);

		// The id expired a day ago, so the login is refused with LOCATION /pt.
		req = login("user_type=R", "user_id=i3expired", "passwd=pw");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("/pt", req.getAttribute("LOCATION"));
	}

	@Test
	void studentAcademyTutorLoginDropsTheOldSessionBeforeTheOracleOnlyCheck()
	{
		// 학생/학원/강사 확인 SQL (TO_CHAR(SYSDATE,'HH24MISS') - ?) 은 H2 에서 돌지 않는다: 그 앞까지만
		MockHttpSession old = Jobs.session("user_type", "M", "user_id", "i3admin");
		// loginInfo is Base64 of "id password time" separated by spaces. loginLink AM selects the
		// call-menu admin page as the forward.
		String info = Base64.getEncoder().encodeToString("i3student pw 235959".getBytes());
		MockHttpServletRequest req = Jobs.request(old, "user_type=S", "loginInfo=" + info, "loginLink=AM");
		assertEquals("/sm_call2012/smCallMenuAdmin.jsp", Jobs.run(PATH, req).getURL());
		// The old admin session is invalidated even though this login cannot finish, and the new
		// session holds no user_type.
		assertTrue(old.isInvalid());
		assertNull(req.getSession().getAttribute("user_type"));
	}

	@Test
	void anAdminAndATutorLoggingInAtOnceGetTheirOwnPages() throws Exception
	{
		Jobs.sql("INSERT INTO ADMIN_MST (RAWID, NAME, USER_ID, PASSWD, FRANCHISE_CD, IS_USED, DEL_YN, USER_LEVEL_CD) VALUES (30004, '관리', 'i3atonce', 'pw', 'N', 'A', 'N', '01')");
		Jobs.sql("INSERT INTO WRITING_TUTOR_MST (RAWID, NAME, EN_NAME, PASSWD, WRITING_TUTOR_TYPE, DEL_YN) VALUES (30033, '첨삭', 'i3atonce_t', 'pw', 'W', 'N')");
		// Even tasks log in the admin and odd tasks the tutor, 400 in all. Each task returns its
		// URL plus the rawid in its own session.
		List<String> pages = Jobs.atOnce(400, i -> () -> {
			MockHttpServletRequest req = i % 2 == 0 ? login("user_type=M", "user_id=i3atonce", "passwd=pw") : login("user_type=TT", "user_id=i3atonce_t", "passwd=pw");
			String url = Jobs.run(PATH, req).getURL();
			return url + " " + req.getSession().getAttribute("rawid");
		});
		// The i-th result must match task i's user type, so no request picks up another's page or
		// rawid.
		for (int i = 0; i < 400; i++)
			assertEquals(i % 2 == 0 ? "/admin_index.html 30004" : "/wt/index.jsp 30033", pages.get(i));
	}
}
