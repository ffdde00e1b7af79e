/*
 * Checks the partner login action: a right id and password replace the incoming session with a
 * fresh one holding the partner's data, while a wrong password or a partner marked deleted gets an
 * error message and no session values. Two PARTNER_MST rows are seeded once for both tests.
 */
package com.torbefen.partner.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

class PartnerLoginActionTest
{
	@BeforeAll
	static void partners() throws Exception
	{
		// The placeholders are bound in order from the arguments after the SQL; the second partner
		// has DEL_YN Y.
		String insert = "INSERT INTO PARTNER_MST (COMPANY_CD, RAWID, NAME, USER_ID, PASSWD, PARTNER_TYPE_CD, DEL_YN) VALUES (?, ?, ?, ?, ?, 'SM', ?)";
		Jobs.sql(insert, "I8L", 81001, "런 출판", "i8login", "pw81", "N");
		Jobs.sql(insert, "I8X", 81002, "지운 출판", "i8gone", "pw82", "Y");
	}

	@Test
	void loginFillsThePartnerSession() throws Exception
	{
		MockHttpSession before = new MockHttpSession();
		MockHttpServletRequest req = Jobs.request(before, "user_id=i8login", "passwd=pw81");
		assertEquals("/partner/partner_login.jsp", Jobs.run("/partner/PartnerLoginAction.sme", req).getURL());
		// The session passed in is invalidated, and req.getSession(false) returns the new one the
		// action made.
		assertTrue(before.isInvalid());
		HttpSession session = req.getSession(false);

		assertNull(req.getAttribute("ERROR_MSG"));
		assertEquals("P", session.getAttribute("user_type"));
		assertEquals("81001", session.getAttribute("rawid"));
		assertEquals("i8login", session.getAttribute("user_id"));
		assertEquals("런 출판", session.getAttribute("name"));
		assertEquals("I8L", session.getAttribute("code"));
		assertEquals(600, session.getMaxInactiveInterval());
		// programRunParam is Base64 of UTF-8 text; decoded, it must be one non-space token
		// followed by 9090, type P, id, password, N and the mock request's default address
		// 127.0.0.1.
		String run = new String(Base64.getDecoder().decode((String) session.getAttribute("programRunParam")), "UTF-8");
		assertTrue(run.matches("\\S+ 9090 P i8login pw81 N 127\\.0\\.0\\.1"), run);
	}

	@Test
	void wrongPasswordOrDeletedPartnerGetsNoSession() throws Exception
	{
		// Both cases expect the same message, so a deleted partner looks the same as a bad
		// password.
		for (String[] login : new String[][] { { "i8login", "nope" }, { "i8gone", "pw82" } }) {
			MockHttpSession session = new MockHttpSession();
			MockHttpServletRequest req = Jobs.request(session, "user_id=" + login[0], "passwd=" + login[1]);
			assertEquals("/partner/partner_login.jsp", Jobs.run("/partner/PartnerLoginAction.sme", req).getURL());
			assertEquals("아이디가 없거나 비밀번호가 틀렸습니다.", req.getAttribute("ERROR_MSG"));
			assertNull(session.getAttribute("user_type"));
		}
	}
}
