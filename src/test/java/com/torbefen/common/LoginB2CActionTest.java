/*
 * Drives the B2C login action with mock requests against seeded server, academy and student rows.
 * Each test checks where the request is forwarded, which request attributes carry the outcome and
 * which cookies land on the shared mock response. The rows from rows() are shared by every test.
 * The concurrency test seeds its own academy and student, so its outcome does not depend on the
 * mobile flag of the first academy.
 */
package com.torbefen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

/* common.LoginB2CAction: 모바일/B2C 로그인. 확인과 쿠키 뒤 세션 로그인 (학생/학원/강사 세션 SQL 은 Oracle 에서만) */
class LoginB2CActionTest
{
	static final String PATH = "/common/LoginB2CAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// The academy row points at this server through SERVER_RAWID 30401, and the student row
		// points at the academy through ACADEMY_RAWID 30411, tying the three rows together.
		Jobs.sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (30401, '198.51.100.7', 'localhost:8083')");
		// MOBILE_YN 'N' on this academy is what the second request in typedLoginIsCheckedToo runs
		// into when it asks for the mobile login link.
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID, PASSWD, IS_USED, DEL_YN, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, MOBILE_YN) VALUES (30411, '학원', 'i3ba', 'pw', 'A', 'N', 'N', 'AC', 30401, 'N')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, USER_TYPE_CD, USER_STATUS_CD) VALUES (30421, 30411, '학생', 'i3bs', 'pw', 'S', '01')");
	}

	@Test
	void checkedStudentGetsAutologinCookiesAndNoIntroWhenTheSessionQueryFails()
	{
		// 학생 세션 SQL 은 H2 에서 실패하므로, 소개 화면 대신 오류 안내로 간다
		MockHttpServletRequest req = Jobs.request(new MockHttpSession(), "user_id=i3bs", "passwd=pw", "autologin=Y", "idsave=Y");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("내부 처리 중 오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("/common/set_login.jsp", req.getAttribute("redirectURL"));
		// Cookies are read from the static Jobs.response, so each check has to follow the run it
		// belongs to.
		assertEquals("i3bs", Jobs.response.getCookie("user_id").getValue());
		assertEquals("pw", Jobs.response.getCookie("passwd").getValue());
		// Thirty days in seconds: 60 * 60 * 24 * 30 = 2,592,000.
		assertEquals(60 * 60 * 24 * 30, Jobs.response.getCookie("passwd").getMaxAge());
		assertEquals("Y", Jobs.response.getCookie("idsave_cookie").getValue());
	}

	@Test
	void typedLoginIsCheckedToo()
	{
		// A wrong password with loginLink=MB sends the browser back to /mobile through the ACTION
		// script instead of showing a message.
		MockHttpServletRequest req = Jobs.request(new MockHttpSession(), "user_type=S", "user_id=i3bs", "passwd=bad", "loginLink=MB");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("top.location.href='/mobile'", req.getAttribute("ACTION"));

		// With the right password the check passes, but the academy's mobile flag refuses the
		// login and no user_id cookie is written.
		req = Jobs.request(new MockHttpSession(), "user_type=S", "user_id=i3bs", "passwd=pw", "loginLink=MB");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("모바일 사용중인 아이디가 아닙니다. 학원에 문의해주세요.", req.getAttribute("RESULT_MSG"));
		assertNull(Jobs.response.getCookie("user_id"));
	}

	@Test
	void aStudentAndAnAcademyLoggingInAtOnceGetTheirOwnPages() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID, PASSWD, IS_USED, DEL_YN, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID) VALUES (30412, '동시 학원', 'i3bc', 'pw', 'A', 'N', 'N', 'AC', 30401)");
		Jobs.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, USER_TYPE_CD, USER_STATUS_CD) VALUES (30422, 30412, '동시 학생', 'i3bt', 'pw', 'S', '01')");
		// Four hundred requests alternate by index: even ones log in as the student and odd ones
		// as the academy. Each result is compared with urls.get(i), so the list has to come back
		// in index order.
		List<String> urls = Jobs.atOnce(400, i -> () -> {
			MockHttpServletRequest req = Jobs.request(new MockHttpSession(), i % 2 == 0 ? "user_type=S" : "user_type=A", i % 2 == 0 ? "user_id=i3bt" : "user_id=i3bc", "passwd=pw");
			return Jobs.run(PATH, req).getURL();
		});
		// Even indices expect the same error page the student reaches in the first test, and odd
		// ones expect the academy intro URL. Any crossed result means one request saw another
		// request's state.
		for (int i = 0; i < 400; i++)
			assertEquals(i % 2 == 0 ? "/common/result.jsp" : "/MobileNewWebIntro.sme?method=getPatitionCd&returnURL=/mobile/academy/webIntroMain.jsp", urls.get(i));
	}
}
