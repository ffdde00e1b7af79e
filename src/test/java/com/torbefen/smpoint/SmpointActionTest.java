/*
 * Checks the SM point ranking action for two kinds of visitor. It seeds two students of academy
 * 65000, their weekly and total point rows and one monthly-top row, then runs the action with a
 * student session and reads the combined rankList. It then runs the action again without a session
 * and reads the site-wide month and week text.
 */
package com.torbefen.smpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

/* /ranking/SmpointAction.sme: SM 포인트 순위. 행 번호 650xx */
class SmpointActionTest
{
	@Test
	@SuppressWarnings("unchecked")
	void academyUsersSeeTheirAcademysRankingAndGuestsTheSiteWideTables() throws Exception
	{
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID) VALUES (65001, '정다운', 'daun65', 65000)");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID) VALUES (65002, '오세진', 'sejin65', 65000)");
		Jobs.sql("INSERT INTO RANK_WEEKLY_RPT (USER_RAWID, ACADEMY_RAWID, SM_POINT, CHECK_DT) VALUES (65001, 65000, 1200, SYSDATE)");
		Jobs.sql("INSERT INTO RANK_WEEKLY_RPT (USER_RAWID, ACADEMY_RAWID, SM_POINT, CHECK_DT) VALUES (65002, 65000, 3400, SYSDATE)");
		Jobs.sql("INSERT INTO RANK_TOTAL_RPT (USER_RAWID, ACADEMY_RAWID, SM_POINT, CHECK_DT) VALUES (65001, 65000, 1234567, SYSDATE)");
		Jobs.sql("INSERT INTO RANK_MONTHLY_TOP_RPT (USER_RAWID, SM_POINT, CHECK_DT) VALUES (65002, 98765, SYSDATE)");

		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "S", "rawid", "65001", "academy_rawid", "65000"));
		assertEquals("/ranking/ranking_main.jsp", Jobs.run("/ranking/SmpointAction.sme", req).getURL());
		Vector<HashMap<String, String>> rank = (Vector<HashMap<String, String>>) req.getAttribute("rankList");
		// Three rows come back: the two weekly rows of academy 65000 and the one total row, each
		// tagged by its flag.
		assertEquals(3, rank.size());
		// The 3400-point student comes before the 1200-point one, and the user id sejin65 is shown
		// as its first three letters plus ***.
		assertEquals("오세진[sej***]", rank.get(0).get("user_name"));
		assertEquals("W", rank.get(0).get("flag"));
		assertEquals("T", rank.get(2).get("flag"));
		// 1234567 is grouped by thousands as 1,234,567, and trim allows for padding around the
		// formatted value.
		assertEquals("1,234,567", rank.get(2).get("sm_point").trim());

		req = Jobs.request(null);
		Jobs.run("/ranking/SmpointAction.sme", req);
		assertTrue(((String) req.getAttribute("month")).contains("오세진[sej***] (98,765)"));
		// With these rows, the site-wide week text holds the empty-history message.
		assertTrue(((String) req.getAttribute("week")).contains("누적된 SM 내역이 없습니다."));
	}
}
