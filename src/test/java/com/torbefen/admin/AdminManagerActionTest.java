/*
 * Exercises the admin manager command end to end: each step builds a request with Admin.request,
 * names the action in its method parameter, runs it through Jobs.run, and then checks three
 * things: the forward URL, the request attributes the action set, and the rows left behind, read
 * with Jobs.value. Within a test the steps depend on each other, because the rawid the database
 * assigns on insert is read back and fed into every later request, so their order cannot change.
 * The three tests cover admin accounts, admin menus and the per-admin menu links.
 */
package com.torbefen.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

/* /admin/AdminManagerAction.sme: 관리자 계정, 관리자 메뉴, 계정별 메뉴 권한. RAWID 440xxx */
class AdminManagerActionTest
{
	static final String PATH = "/admin/AdminManagerAction.sme";

	@SuppressWarnings("unchecked")
	@Test
	void adminAccountsAreCreatedCheckedEditedAndSoftDeleted() throws Exception
	{
		// Seeds the user level code so that admin_list can resolve I4 to a level name further
		// down.
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME) VALUES ('USER_LEVEL_CD', 'I4', '점검자')");
		MockHttpServletRequest req = Admin.request("method=admin_check", "user_id=i4_kim");
		Jobs.run(PATH, req);
		// Before the insert the id is unused, so admin_check reports it as available.
		assertEquals("사용 가능한 아이디입니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("parent.ck_flag = false;", req.getAttribute("ACTION"));

		req = Admin.request("method=admin_insert", "name=김관리", "user_id=i4_kim", "passwd=pw1",
				"user_level_cd=I4", "returnURL=/common/view.jsp");
		// On success admin_insert forwards straight to the returnURL it was given.
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("새로운 관리자가 생성되었습니다.", req.getAttribute("RESULT_MSG"));
		String rawid = Jobs.value("SELECT RAWID FROM ADMIN_MST WHERE USER_ID = 'i4_kim'");
		// The request sends no franchise, in-use or deleted flag, so the insert is expected to
		// store N for all three.
		assertEquals("N N N", Jobs.value("SELECT FRANCHISE_CD || ' ' || IS_USED || ' ' || DEL_YN FROM ADMIN_MST WHERE RAWID = ?", rawid));

		req = Admin.request("method=admin_check", "user_id=i4_kim");
		// Once the id exists, admin_check answers through resultNaction.jsp with the duplicate
		// message instead.
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("중복된 아이디입니다.", req.getAttribute("RESULT_MSG"));

		req = Admin.request("method=admin_list", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// admin_list returns every admin, so the new row is picked out by its rawid; get() throws
		// and fails the test when that row is absent.
		Map<String, String> listed = ((List<Map<String, String>>) req.getAttribute("admin_list")).stream()
				.filter(a -> a.get("rawid").equals(rawid)).findFirst().get();
		assertEquals("점검자", listed.get("user_level_name"));

		// Every field is sent again with a new name and password, and only the changed values are
		// checked back.
		req = Admin.request("method=modify_admin", "rawid=" + rawid, "name=김본부", "user_id=i4_kim", "passwd=pw2", "franchise_cd=N",
				"user_level_cd=I4", "returnURL=/admin/list");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		// modify_admin does not forward to returnURL; it hands it to resultNaction.jsp as
		// LOCATION.
		assertEquals("/admin/list", req.getAttribute("LOCATION"));
		req = Admin.request("method=select_admin", "rawid=" + rawid, "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		Map<String, String> info = (Map<String, String>) req.getAttribute("admin_info");
		assertEquals("김본부", info.get("name"));
		assertEquals("pw2", info.get("passwd"));

		req = Admin.request("method=delete_admin", "rawid=" + rawid, "returnURL=/admin/list");
		// delete_admin only flags the row, leaving it in ADMIN_MST with DEL_YN Y, and ACTION holds
		// a script that sends the parent window to returnURL.
		Jobs.run(PATH, req);
		assertEquals("관리자를 삭제하였습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("parent.location.href='/admin/list';", req.getAttribute("ACTION"));
		assertEquals("Y", Jobs.value("SELECT DEL_YN FROM ADMIN_MST WHERE RAWID = ?", rawid));
	}

	@SuppressWarnings("unchecked")
	@Test
	void adminMenusAreCreatedNumberedEditedAndDeleted() throws Exception
	{
		// With 90000 as the highest DISPLAY_ORDER, admin_menu_write is expected to offer 90001,
		// one above it; a row with a higher order would change the expected value.
		Jobs.sql("INSERT INTO ADMIN_MENU_MST (RAWID, MENU_GROUP, MENU_NAME, DISPLAY_ORDER, WEB_YN) VALUES (440001, 'I4', '기존', 90000, 'Y')");
		MockHttpServletRequest req = Admin.request("method=admin_menu_write", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("90001", req.getAttribute("next_order"));

		req = Admin.request("method=admin_menu_insert", "menu_group=I4", "menu_name=새 메뉴", "web_url=/admin/x.jsp",
				"display_order=90001", "depth=2", "returnURL=/admin/menus");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("새로운 관리자 메뉴가 생성되었습니다.", req.getAttribute("RESULT_MSG"));
		String rawid = Jobs.value("SELECT RAWID FROM ADMIN_MENU_MST WHERE MENU_NAME = '새 메뉴'");
		// No parameter carries CREATE_BY, so the 41001 it holds comes from the request
		// Admin.request builds rather than from the form.
		assertEquals("41001", Jobs.value("SELECT CREATE_BY FROM ADMIN_MENU_MST WHERE RAWID = ?", rawid));

		// display_order is left out of the modify request, and the read-back checks only name, URL
		// and depth.
		req = Admin.request("method=modify_admin_menu", "rawid=" + rawid, "menu_group=I4", "menu_name=고친 메뉴",
				"web_url=/admin/y.jsp", "depth=1", "returnURL=/admin/menus");
		Jobs.run(PATH, req);
		req = Admin.request("method=select_admin_menu", "rawid=" + rawid, "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		Map<String, String> menu = (Map<String, String>) req.getAttribute("menu_info");
		assertEquals("고친 메뉴 /admin/y.jsp 1", menu.get("menu_name") + " " + menu.get("web_url") + " " + menu.get("depth"));

		req = Admin.request("method=admin_menu_list", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// The list must include the menu under its rawid, whatever else it holds.
		assertTrue(((List<Map<String, String>>) req.getAttribute("menu_list")).stream().anyMatch(m -> m.get("rawid").equals(rawid)));

		req = Admin.request("method=admin_menu_delete", "rawid=" + rawid, "returnURL=/admin/menus");
		Jobs.run(PATH, req);
		assertEquals("관리자 메뉴를 삭제하였습니다.", req.getAttribute("RESULT_MSG"));
		// Unlike an admin account, a menu is removed outright, so no row with the rawid remains.
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM ADMIN_MENU_MST WHERE RAWID = ?", rawid));
	}

	@SuppressWarnings("unchecked")
	@Test
	void menuLinksOfAnAdminAreReplacedAsAWhole() throws Exception
	{
		// Seeds one admin, three menus and one existing link to the first menu, so
		// modify_linked_menu must replace that link rather than add to it.
		Jobs.sql("INSERT INTO ADMIN_MST (RAWID, NAME, USER_ID, DEL_YN) VALUES (440101, '권한자', 'i4_perm', 'N')");
		String menu = "INSERT INTO ADMIN_MENU_MST (RAWID, MENU_GROUP, MENU_NAME, WEB_YN) VALUES (?, 'I4', ?, 'Y')";
		Jobs.sql(menu, 440111, "메뉴1");
		Jobs.sql(menu, 440112, "메뉴2");
		Jobs.sql(menu, 440113, "메뉴3");
		Jobs.sql("INSERT INTO ADMIN_MENU_LINK_MST (RAWID, ADMIN_RAWID, ADMIN_MENU_RAWID) VALUES (440121, 440101, 440111)");

		// menu_rawid is repeated once per selected menu and arrives as a multi-valued parameter.
		MockHttpServletRequest req = Admin.request("method=modify_linked_menu", "admin_rawid=440101", "menu_rawid=440112",
				"menu_rawid=440113", "returnURL=/admin/links");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("수정되었습니다.", req.getAttribute("RESULT_MSG"));

		req = Admin.request("method=admin_menu_link", "admin_rawid=440101", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// The ids are sorted before comparing because the list order is not fixed; 440111 is
		// missing, which shows the old link was dropped rather than kept beside the new ones.
		assertEquals("[440112, 440113]", ((List<String>) req.getAttribute("linked_menu")).stream().sorted().toList().toString());
		// admin_menu_link echoes the admin rawid back for the page.
		assertEquals("440101", req.getAttribute("admin_rawid"));
		// DISTINCT yields a single value only when every new link row carries the same creator.
		assertEquals("41001", Jobs.value("SELECT DISTINCT CREATE_BY FROM ADMIN_MENU_LINK_MST WHERE ADMIN_RAWID = 440101"));

		// 메뉴를 하나도 고르지 않으면 (menu_rawid 없음) 연결이 모두 지워진다
		req = Admin.request("method=modify_linked_menu", "admin_rawid=440101", "returnURL=/admin/links");
		Jobs.run(PATH, req);
		assertEquals("수정되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM ADMIN_MENU_LINK_MST WHERE ADMIN_RAWID = 440101"));
	}
}
