/*
 * Posts user_id and passwd to the first-step login at /common/LoginAction.sme, with user_type
 * given or left out. On success it checks the hand-off attributes to toss_site.jsp. On each
 * refusal it checks the message and the redirect script on resultNaction.jsp. The seeded academies
 * differ in approval, server, franchise and LMS flag, and users differ in status, so each refusal
 * case hits one of those rules. Server 30301's DESCRIPTION is the host that successful logins are
 * redirected to.
 */
package com.torbefen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

/* common.LoginAction: 1차 로그인. 아이디/비밀번호, 서버, 가맹 확인 뒤 사용자의 서버 set_login.jsp 로 넘긴다. */
class LoginActionTest
{
	static final String PATH = "/common/LoginAction.sme";
	/**
	 * Holds a backslash followed by n, not a newline, which is how the message is put into the
	 * page.
	 */
	static final String FAIL = "로그인에 실패하였습니다.\\n아이디, 비밀번호를 다시 확인하세요.";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (30301, '198.51.100.7', 'localhost:8083')");
		// An empty DESCRIPTION gives no host, so academy i3lns on this server is refused with the
		// server message.
		Jobs.sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (30302, '198.51.100.8', '')");
		// The placeholders are RAWID, USER_ID, IS_USED, FRANCHISE_CD, SERVER_RAWID and LMS_YN. The
		// password is always "pw".
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID, PASSWD, IS_USED, DEL_YN, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, LMS_YN) VALUES (?, '학원', ?, 'pw', ?, 'N', ?, 'AC', ?, ?)";
		Jobs.sql(academy, 30311, "i3la", "A", "N", 30301, "N");
		Jobs.sql(academy, 30312, "i3lw", "W", "N", 30301, "N");
		Jobs.sql(academy, 30313, "i3lns", "A", "N", 30302, "N");
		Jobs.sql(academy, 30314, "i3lfr", "A", "FR", 30301, "N");
		Jobs.sql(academy, 30315, "i3llms", "A", "N", 30301, "Y");
		Jobs.sql(academy, 51851, "i3l51851", "A", "N", 30301, "N");
		// The placeholders are RAWID, ACADEMY_RAWID, USER_ID, USER_TYPE_CD and USER_STATUS_CD.
		// Status 01 logs in and 00 is refused.
		String user = "INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, USER_TYPE_CD, USER_STATUS_CD) VALUES (?, ?, '학생', ?, 'pw', ?, ?)";
		Jobs.sql(user, 30321, 30311, "i3ls", "S", "01");
		Jobs.sql(user, 30322, 30311, "i3lwait", "S", "00");
		Jobs.sql(user, 30323, 51851, "i3ls51851", "S", "01");
		// Shares USER_ID i3la with academy 30311.
		Jobs.sql(user, 30324, 30311, "i3la", "A", "01");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, TUTOR_STATUS_CD, DEL_YN) VALUES (30331, 30311, '강사', 'i3lt', 'pw', '01', 'N')");
	}

	@Test
	void studentIsHandedToHisServerWithTimedLoginInfo()
	{
		// With no user_type, i3ls is found as a student and forwarded with autologin passed
		// through.
		MockHttpServletRequest req = Jobs.request(null, "user_id=i3ls", "passwd=pw", "autologin=Y");
		assertEquals("/common/toss_site.jsp", Jobs.run(PATH, req).getURL());
		// The redirect is "//" plus server 30301's DESCRIPTION plus /common/set_login.jsp.
		assertEquals("//localhost:8083/common/set_login.jsp", req.getAttribute("redirectURL"));
		assertEquals("S", req.getAttribute("user_type"));
		assertEquals("", req.getAttribute("loginLink"));
		assertEquals("N", req.getAttribute("newLMS"));
		assertEquals("Y", req.getAttribute("autologin"));
		// loginInfo is Base64 of the id, password and a six-digit number, separated by spaces.
		String[] info = new String(Base64.getDecoder().decode((String) req.getAttribute("loginInfo"))).split(" ");
		assertEquals("i3ls", info[0]);
		assertEquals("pw", info[1]);
		assertTrue(info[2].matches("\\d{6}"));
	}

	@Test
	void typedLoginsAndNewLms()
	{
		MockHttpServletRequest req = Jobs.request(null, "user_type=T", "user_id=i3lt", "passwd=pw");
		assertEquals("/common/toss_site.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("T", req.getAttribute("user_type"));

		// LMS_YN Y sets newLMS to Y and loginLink to new2014, where a plain academy gets N and an
		// empty link.
		req = Jobs.request(null, "user_type=A", "user_id=i3llms", "passwd=pw");
		assertEquals("/common/toss_site.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Y", req.getAttribute("newLMS"));
		assertEquals("new2014", req.getAttribute("loginLink"));
	}

	@Test
	void refusals()
	{
		String notUsed = "사용할 수 없는 아이디입니다[학원 미승인 또는 학원 사용 불가]";
		// Each case lists user_type, user_id, passwd and the expected message: a wrong password,
		// an unapproved academy, a server without a host, franchise FR, and a user in status 00.
		String[][] cases = { { "", "i3ls", "bad", FAIL }, { "A", "i3lw", "pw", notUsed },
				{ "A", "i3lns", "pw", "로그인 서버 인증이 되지 않았습니다. 본사로 문의해주시기 바랍니다." },
				{ "A", "i3lfr", "pw", "로그인 할 수 없습니다." },
				{ "", "i3lwait", "pw", "사용중인 아이디가 아닙니다. 학원에 문의해주세요." } };
		for (String[] c : cases) {
			MockHttpServletRequest req = Jobs.request(null, "user_type=" + c[0], "user_id=" + c[1], "passwd=" + c[2]);
			assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL(), c[1]);
			assertEquals(c[3], req.getAttribute("RESULT_MSG"), c[1]);
			// Every refusal sends the top window back to the site root.
			assertEquals("top.location.href='/'", req.getAttribute("ACTION"));
		}
	}

	@Test
	void onlyAcademy5185IsTheB2cAcademy()
	{
		// 학원 51851 의 학생은 5185 (B2C) 학원이 아니므로 로그인한다
		MockHttpServletRequest req = Jobs.request(null, "user_id=i3ls51851", "passwd=pw");
		assertEquals("/common/toss_site.jsp", Jobs.run(PATH, req).getURL());
	}
}
