/*
 * Checks the consultant-site login for consultant (C) and admin (M) accounts. A successful login
 * forwards to the login JSP and fills the session. Each refused case forwards to the desktop error
 * page with a message and leaves user_type unset. Requests start with a null session, and each
 * test reads whatever session the request holds after the run.
 */
package com.torbefen.consultant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

/* 본부장 77001(SCT 소속 N), 77002(다른 가맹), 관리자 77101 과 그 메뉴 77201 */
@SuppressWarnings("unchecked")
class LoginActionTest
{
	static final String PATH = "/SCT/LoginAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CONSULTANT_MST (RAWID, NAME, USER_ID, PASSWD, FRANCHISE_CD, DEL_YN) VALUES (77001, '강본부', 'kang77', 'pw77', 'N', 'N')");
		// This consultant has the same password as 77001 but franchise F1, so only the franchise
		// check can refuse it.
		Jobs.sql("INSERT INTO CONSULTANT_MST (RAWID, NAME, USER_ID, PASSWD, FRANCHISE_CD, DEL_YN) VALUES (77002, '윤본부', 'yoon77', 'pw77', 'F1', 'N')");
		Jobs.sql("INSERT INTO ADMIN_MST (RAWID, NAME, USER_ID, PASSWD, FRANCHISE_CD, IS_USED, DEL_YN, USER_LEVEL_CD) VALUES (77101, '관리', 'admin77', 'pw77', 'N', 'A', 'N', '01')");
		Jobs.sql("INSERT INTO ADMIN_MENU_MST (RAWID, MENU_GROUP, MENU_NAME, WEB_URL, DISPLAY_ORDER, DEPTH, WEB_YN) VALUES (77201, 'SCT', '자료실', '/sct/board/list.jsp', 1, 1, 'Y')");
		// Links admin 77101 to menu 77201, which is the entry the admin login puts into menuList.
		Jobs.sql("INSERT INTO ADMIN_MENU_LINK_MST (RAWID, ADMIN_RAWID, ADMIN_MENU_RAWID) VALUES (77202, 77101, 77201)");
	}

	@Test
	void consultantLoginFillsTheSession()
	{
		MockHttpServletRequest req = Jobs.request(null, "user_type=C", "user_id=kang77", "passwd=pw77");
		assertEquals("/sct/login_action.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("강본부", req.getSession().getAttribute("name"));
		assertEquals("C", req.getSession().getAttribute("user_type"));
		assertEquals("77001", req.getSession().getAttribute("rawid"));
		// f_cd carries the consultant's FRANCHISE_CD, here N.
		assertEquals("N", req.getSession().getAttribute("f_cd"));
	}

	@Test
	void adminLoginLoadsTheMenu()
	{
		MockHttpServletRequest req = Jobs.request(null, "user_type=M", "user_id=admin77", "passwd=pw77");
		assertEquals("/sct/login_action.jsp", Jobs.run(PATH, req).getURL());
		// The session name is the fixed 관리자, not the row's NAME 관리.
		assertEquals("관리자", req.getSession().getAttribute("name"));
		assertEquals("01", req.getSession().getAttribute("user_level_cd"));
		List<HashMap<String, String>> menu = (List<HashMap<String, String>>) req.getSession().getAttribute("menuList");
		assertEquals("/sct/board/list.jsp", menu.get(0).get("web_url"));
	}

	@Test
	void wrongPasswordOtherFranchiseAndOtherTypesAreRefused()
	{
		// Each case is user type, id, password and expected message. The last case uses valid
		// consultant credentials with type A.
		String[][] cases = { { "C", "kang77", "x", "아이디 또는 비밀번호가 일치하지 않습니다." }, { "C", "yoon77", "pw77", "SCT 소속이 올바르지 않습니다." },
				{ "M", "admin77", "x", "아이디 또는 비밀번호가 일치하지 않습니다." }, { "A", "kang77", "pw77", "소속이 올바르지 않습니다." } };
		for (String[] c : cases) {
			MockHttpServletRequest req = Jobs.request(null, "user_type=" + c[0], "user_id=" + c[1], "passwd=" + c[2]);
			assertEquals("/sct/webapps/desktop/error.jsp", Jobs.run(PATH, req).getURL());
			assertEquals(c[3], req.getAttribute("ERROR_MSG"));
			assertEquals(null, req.getSession().getAttribute("user_type"));
		}
	}
}
