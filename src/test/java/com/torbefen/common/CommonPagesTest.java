/*
 * Runs several small common commands, each through its own .sme path, and checks the forward URL
 * and request attributes. An approved and a waiting academy feed the code lookup and the ID
 * checks. Three BDA rows with future dates feed the newest-titles page. The event test reads
 * EVENT_MST through Rows.all to count stored applications.
 */
package com.torbefen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;


import com.torbefen.Jobs;
import com.torbefen.Rows;

/* common 의 작은 Command 들: 이벤트 신청, 옛 게시판 제목, 주민번호/아이디 중복, 학원 코드 찾기 */
class CommonPagesTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		// IS_USED A is the approved academy that code lookup shows. 30802, with W, is left out.
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, CODE, USER_ID, IS_USED, DEL_YN, ORGANIZATION_TYPE_CD, DISPLAY_YN, ADDRESS1, ADDRESS2, ACADEMY_TYPE_CD) VALUES (30801, '코드학원', 'K30801', 'i3ca', 'A', 'N', 'AC', 'Y', '서울', '1층', 'N')");
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, CODE, USER_ID, IS_USED, DEL_YN, ORGANIZATION_TYPE_CD) VALUES (30802, '대기학원', 'K30802', 'i3cw', 'W', 'N', 'AC')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, JUMIN_NUMBER) VALUES (30811, 30801, '학생', 'i3cs', '0202024000000')");
		// CRE_DATE is SYSDATE minus (i - 10), i.e. 9, 8 and 7 days ahead for i = 1, 2, 3. These
		// rows sort newest-first as 1, 2, 3, ahead of BDA rows created today.
		for (int i = 1; i <= 3; i++)
			Jobs.sql("INSERT INTO BDA (B_SEQ, TITLE, CRE_DATE) VALUES (?, ?, SYSDATE - CAST(? AS INT))", 30820 + i, "i3 공지 " + i, i - 10);
	}

	@Test
	void eventIsAppliedOncePerAcademy() throws Exception
	{
		// The parameters name academy 30899, but the stored row uses the session's academy and
		// rawid, 30801, as the counts below show.
		String[] params = { "method=event_write", "academy_rawid=30899", "user_type=A", "user_rawid=30899", "returnURL=/common/view.jsp" };
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "A", "rawid", "30801", "academy_rawid", "30801"), params);
		assertEquals("/common/view.jsp", Jobs.run("/common/Event_Action.sme", req).getURL());
		assertEquals("이벤트에 접수 되었습니다.", req.getAttribute("event_"));
		// A second application from the same academy is refused and the row count stays at one.
		req = Jobs.request(Jobs.session("user_type", "A", "rawid", "30801", "academy_rawid", "30801"), params);
		Jobs.run("/common/Event_Action.sme", req);
		assertEquals("응모는 1회만 가능합니다.", req.getAttribute("event_"));
		assertEquals(1, Rows.all("SELECT RAWID FROM EVENT_MST WHERE ACADEMY_RAWID = 30801 AND REQ_RAWID = 30801").size());
		assertEquals(0, Rows.all("SELECT RAWID FROM EVENT_MST WHERE ACADEMY_RAWID = 30899").size());

		// A student session cannot use the event menu and gets the error page.
		req = Jobs.request(Jobs.session("user_type", "S"), params);
		assertEquals("/common/error.jsp", Jobs.run("/common/Event_Action.sme", req).getURL());
		assertEquals("사용할 수 없는 메뉴입니다.", req.getAttribute("ERROR_MSG"));
	}

	@Test
	void newestBoardTitles()
	{
		// flag picks the JSP and dispNum caps the titles, so 2 gives the two newest.
		MockHttpServletRequest req = Jobs.request(null, "flag=event", "dispNum=2");
		assertEquals("/board/notice_main.jsp", Jobs.run("/common/NewsAction.sme", req).getURL());
		assertEquals("event", req.getAttribute("flag"));
		assertEquals("[i3 공지 1, i3 공지 2]", Jobs.column(req, "TITLE").toString());
		assertEquals("/board/eduNews_main.jsp", Jobs.run("/common/NewsAction.sme", Jobs.request(null, "flag=study", "dispNum=5")).getURL());
		assertEquals("/board/specailHighSchool_main.jsp", Jobs.run("/common/NewsAction.sme", Jobs.request(null, "flag=special", "dispNum=5")).getURL());
	}

	@Test
	void juminAndIdDuplicateChecks()
	{
		// Each case lists method, registerType, check_value, user_id and the expected RESULT_TYPE,
		// where D means duplicate and A means available. Id i3cs counts as free for type T, so the
		// ID check depends on registerType.
		String[][] cases = { { "chkJumin", "S", "0202024000000", "", "JN_D" }, { "chkJumin", "S", "0000000000000", "", "JN_A" },
				{ "chkId", "S", "", "i3cs", "ID_D" }, { "chkId", "T", "", "i3cs", "ID_A" } };
		for (String[] c : cases) {
			MockHttpServletRequest req = Jobs.request(null, "method=" + c[0], "code=K30801", "registerType=" + c[1], "check_value=" + c[2], "user_id=" + c[3]);
			assertEquals("/common/chkResult.jsp", Jobs.run("/common/RegisterAction.sme", req).getURL());
			assertEquals(c[4], req.getAttribute("RESULT_TYPE"), c[0] + c[3]);
			assertFalse(((String) req.getAttribute("RESULT_MSG")).isEmpty());
		}
		// A blank academy code gives CD_N instead of any ID result.
		MockHttpServletRequest req = Jobs.request(null, "method=chkId", "code= ", "user_id=i3cs");
		Jobs.run("/common/RegisterAction.sme", req);
		assertEquals("CD_N", req.getAttribute("RESULT_TYPE"));
	}

	@Test
	void academyCodeLookupShowsOnlyApprovedAcademies()
	{
		// The ADDRESS column joins ADDRESS1 and ADDRESS2 with a space. The waiting academy's code
		// returns no rows.
		MockHttpServletRequest req = Jobs.request(null, "academy_code=K30801");
		assertEquals("/common/search_A_Code.jsp", Jobs.run("/common/SearchAcademyCode.sme", req).getURL());
		assertEquals("[서울 1층]", Jobs.column(req, "ADDRESS").toString());
		req = Jobs.request(null, "academy_code=K30802");
		Jobs.run("/common/SearchAcademyCode.sme", req);
		assertEquals("[]", Jobs.column(req, "NAME").toString());
	}
}
