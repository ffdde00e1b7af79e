/*
 * Exercises the demo academy login: a user id and password found in ACADEMY_MST replace the
 * session with academy attributes and forward to the toss page. Students without a class are
 * listed in chk_no_class. Seeded rows cover an approved academy ('A'), one waiting for approval
 * ('W'), a NEWLEARNING test entry, one student in a class and one not, and one memo. Refusals
 * forward to the result page with a message. A concurrency test checks that 400 interleaved logins
 * each keep their own rawid and memo count.
 */
package com.torbefen.member;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

/* member.LoginAction_Demo: 시연 학원 로그인 */
class LoginAction_DemoTest
{
	static final String PATH = "/member/LoginAction_Demo.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// Binds rawid, user id and IS_USED; every academy has the password 'pw' and is not
		// deleted.
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID, PASSWD, IS_USED, DEL_YN, FRANCHISE_CD, SHARE_YN, PRESIDENT, ORGANIZATION_TYPE_CD) VALUES (?, '시연학원', ?, 'pw', ?, 'N', 'N', 'Y', '원장', 'AC')";
		Jobs.sql(academy, 30101, "i3demo", "A");
		Jobs.sql(academy, 30102, "i3wait", "W");
		// The NEWLEARNING entry yields nr_use and an nr_start_dt formatted yyyy-MM-dd, while
		// nl_use stays 'N'.
		Jobs.sql("INSERT INTO ACADEMY_TEST_MST (RAWID, ACADEMY_RAWID, CATEGORY, USE_YN, CREATE_DT) VALUES (30111, 30101, 'NEWLEARNING', 'Y', DATE '2020-03-01')");
		String user = "INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, USER_STATUS_CD, TUTOR_YN, DEL_YN) VALUES (?, 30101, '학생', ?, '01', 'N', 'N')";
		Jobs.sql(user, 30121, "i3noclass");
		Jobs.sql(user, 30122, "i3inclass");
		// Only the link row matters: it removes student 30122 from the no-class list, even though
		// class 30141 has no CLASS_MST row.
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (30131, 30141, 30122)");
		Jobs.sql("INSERT INTO MAIL_BOX_TRX (RAWID, RECEIVER_RAWID, RECEIVER_TYPE_CD) VALUES (30151, 30101, 'A')");
	}

	@Test
	@SuppressWarnings("unchecked")
	void demoLoginFillsAcademySessionAndListsStudentsWithoutClass()
	{
		// The old session says user_type 'S'; a successful login must replace it with 'A'.
		MockHttpSession old = Jobs.session("user_type", "S");
		MockHttpServletRequest req = Jobs.request(old, "user_id=i3demo", "passwd=pw");
		assertEquals("/common/toss_site2.jsp", Jobs.run(PATH, req).getURL());
		HttpSession s = req.getSession();
		assertEquals("A", s.getAttribute("user_type"));
		assertEquals("Y", s.getAttribute("demo"));
		assertEquals("30101", s.getAttribute("rawid"));
		assertEquals("30101", s.getAttribute("academy_rawid"));
		assertEquals("시연학원", s.getAttribute("name"));
		assertEquals("NEWLEARNING", s.getAttribute("nr_use"));
		assertEquals("2020-03-01", s.getAttribute("nr_start_dt"));
		assertEquals("N", s.getAttribute("nl_use"));
		assertEquals("1", s.getAttribute("memo_cnt"));
		assertEquals("N", s.getAttribute("efuture_yn"));
		// loginLink is the empty String when the request gives none.
		assertEquals("", s.getAttribute("loginLink"));
		List<java.util.Map<String, String>> noClass = (List<java.util.Map<String, String>>) req.getAttribute("chk_no_class");
		// Only the student without a class link is listed.
		assertEquals(1, noClass.size());
		assertEquals("i3noclass", noClass.get(0).get("user_id"));
	}

	@Test
	void demoLoginRefusesWrongPasswordAndUnapprovedAcademy()
	{
		MockHttpServletRequest req = Jobs.request(new MockHttpSession(), "user_id=i3demo", "passwd=bad");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("존재하지 않는 아이디 혹은 비밀번호가 틀렸습니다.", req.getAttribute("RESULT_MSG"));

		// IS_USED 'W' means not approved: the login is refused and no user_type is set.
		req = Jobs.request(new MockHttpSession(), "user_id=i3wait", "passwd=pw");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("학원 미승인으로 사용할 수 없습니다.", req.getAttribute("RESULT_MSG"));
		assertNull(req.getSession().getAttribute("user_type"));
	}

	@Test
	void twoDemoAcademiesLoggingInAtOnceGetTheirOwnSessions() throws Exception
	{
		// Two more academies, only the first of which gets a memo, so their memo_cnt values differ
		// ("1" and "0").
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID, PASSWD, IS_USED, DEL_YN, FRANCHISE_CD, SHARE_YN, ORGANIZATION_TYPE_CD) VALUES (?, ?, ?, 'pw', 'A', 'N', 'N', 'Y', 'AC')";
		Jobs.sql(academy, 30103, "첫학원", "i3demo_a");
		Jobs.sql(academy, 30104, "둘학원", "i3demo_b");
		Jobs.sql("INSERT INTO MAIL_BOX_TRX (RAWID, RECEIVER_RAWID, RECEIVER_TYPE_CD) VALUES (30152, 30103, 'A')");
		// Even tasks use the first academy and odd tasks the second. Each returns URL, rawid and
		// memo_cnt from its own session.
		List<String> sessions = Jobs.atOnce(400, i -> () -> {
			MockHttpServletRequest req = Jobs.request(new MockHttpSession(), "user_id=" + (i % 2 == 0 ? "i3demo_a" : "i3demo_b"), "passwd=pw");
			String url = Jobs.run(PATH, req).getURL();
			HttpSession s = req.getSession();
			return url + " " + s.getAttribute("rawid") + " " + s.getAttribute("memo_cnt");
		});
		// The i-th result must match its task's academy, so sessions never mix under concurrent
		// logins.
		for (int i = 0; i < 400; i++)
			assertEquals(i % 2 == 0 ? "/common/toss_site2.jsp 30103 1" : "/common/toss_site2.jsp 30104 0", sessions.get(i));
	}
}
