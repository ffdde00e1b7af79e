/*
 * Tests the franchise site login. Rows are seeded once for the whole class: a server, an approved
 * and an unapproved academy, one tutor in each academy, and a student with points and unread mail.
 * Each login sends login_info as Base64 of "id password type". The tests check the session
 * attributes after a success, and the ERROR_MSG and empty session after a refusal. Success and
 * failure both forward to the same login page.
 */
package com.branonex.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Base64;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

/* 가맹점 사이트 로그인: login_info = Base64("아이디 비밀번호 유형") */
class LoginActionTest
{
	static final String PATH = "/branonex/LoginAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (30201, '198.51.100.7', 'localhost:8083')");
		// One template serves both academies; only IS_USED differs. 30211 ('A') can log in, while
		// 30212 ('W') is the one refused as not approved.
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID, PASSWD, IS_USED, DEL_YN, FRANCHISE_CD, SERVER_RAWID, GAME_YN) VALUES (?, '가맹학원', ?, 'pw', ?, 'N', 'FR', 30201, 'Y')";
		Jobs.sql(academy, 30211, "i3fa", "A");
		Jobs.sql(academy, 30212, "i3fw", "W");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, TUTOR_STATUS_CD, GAME_NICKNAME) VALUES (30221, 30211, '강사', 'i3ft', 'pw', '01', 'tt')");
		// This tutor belongs to the 'W' academy, so its login is refused because of its academy.
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, TUTOR_STATUS_CD) VALUES (30222, 30212, '강사2', 'i3ft2', 'pw', '01')");
		// The doubled quote is SQL escaping, so the stored password is it's. The test then shows
		// that a quote survives both the login and the run parameter.
		Jobs.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, USER_STATUS_CD, GAME_NICKNAME) VALUES (30231, 30211, '학생', 'i3fs', 'it''s', '01', 'gg')");
		// The two point rows, 10 and 5, are summed into the session's sm_point of "15".
		Jobs.sql("INSERT INTO USER_SM_TRX (RAWID, USER_RAWID, SM_POINT) VALUES (30241, 30231, 10)");
		Jobs.sql("INSERT INTO USER_SM_TRX (RAWID, USER_RAWID, SM_POINT) VALUES (30242, 30231, 5)");
		// One unread mail addressed to the student gives memo_cnt "1". The tutor gets "0".
		Jobs.sql("INSERT INTO MAIL_BOX_TRX (RAWID, RECEIVER_RAWID, RECEIVER_TYPE_CD, READ_YN) VALUES (30251, 30231, 'S', 'N')");
	}

	static MockHttpServletRequest login(String info)
	{
		// Each login gets a fresh mock session, so attributes never carry over from an earlier
		// login.
		return Jobs.request(new MockHttpSession(), "login_info=" + Base64.getEncoder().encodeToString(info.getBytes()));
	}

	@Test
	void studentLoginFillsSessionWithPointsAndMemos()
	{
		MockHttpServletRequest req = login("i3fs it's S");
		assertEquals("/common/login.jsp", Jobs.run(PATH, req).getURL());
		HttpSession s = req.getSession();
		assertEquals("S", s.getAttribute("user_type"));
		assertEquals("30231", s.getAttribute("rawid"));
		assertEquals("30211", s.getAttribute("academy_rawid"));
		assertEquals("15", s.getAttribute("sm_point"));
		assertEquals("1", s.getAttribute("memo_cnt"));
		assertEquals("gg", s.getAttribute("game_nickname"));
		assertEquals("FR", s.getAttribute("f_cd"));
		// The decoded run parameter joins these fields with spaces: the server row's IP, the port
		// 9090, the user type, the id, the password, N, and the mock request's client address.
		assertEquals("198.51.100.7 9090 S i3fs it's N 127.0.0.1",
				new String(Base64.getDecoder().decode((String) s.getAttribute("programRunParam"))));
		// Only the student lacks a level test parameter; the academy login gets one.
		assertNull(s.getAttribute("LevelTestRunParam"));
	}

	@Test
	void academyAndTutorLogins()
	{
		MockHttpServletRequest req = login("i3fa pw A");
		Jobs.run(PATH, req);
		assertEquals("A", req.getSession().getAttribute("user_type"));
		assertEquals("30211", req.getSession().getAttribute("rawid"));
		assertNotNull(req.getSession().getAttribute("LevelTestRunParam"));

		req = login("i3ft pw T");
		Jobs.run(PATH, req);
		assertEquals("T", req.getSession().getAttribute("user_type"));
		assertEquals("30221", req.getSession().getAttribute("rawid"));
		// For a tutor, academy_rawid comes from the tutor's own academy row.
		assertEquals("30211", req.getSession().getAttribute("academy_rawid"));
		assertEquals("0", req.getSession().getAttribute("memo_cnt"));
	}

	@Test
	void refusedLoginsLeaveNoSession()
	{
		// The cases cover a wrong password, an unapproved academy, a tutor of an unapproved
		// academy, and info with no type. The last one gets the same message as a wrong password.
		for (String[] c : new String[][] { { "i3fa bad A", "등록되지 않은 아이디이거나 비밀번호가 맞지 않습니다." },
				{ "i3fw pw A", "승인되지 않은 아이디입니다." }, { "i3ft2 pw T", "승인되지 않은 학원에 속한 아이디입니다." },
				{ "i3fa pw", "등록되지 않은 아이디이거나 비밀번호가 맞지 않습니다." } }) {
			MockHttpServletRequest req = login(c[0]);
			assertEquals("/common/login.jsp", Jobs.run(PATH, req).getURL());
			assertEquals(c[1], req.getAttribute("ERROR_MSG"));
			assertNull(req.getSession().getAttribute("user_type"));
		}
	}
}
