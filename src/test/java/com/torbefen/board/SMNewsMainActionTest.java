/*
 * Seeds two news rows on separate boards. main_Notice must return the requested board's rows as a
 * list under "record". main_Edu with flag E must render its board as an HTML string under "str",
 * holding an anchor to the row's LINK_URL that opens in a new window, plus the row's creation
 * date.
 */
package com.torbefen.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

@SuppressWarnings("unchecked")
class SMNewsMainActionTest
{
	@Test
	void homeWidgetsShowTheNewsOfTheBoardAsListOrCachedHtml() throws Exception
	{
		// The placeholders are RAWID, TITLE and NEWS_TYPE_CD. CREATE_DT is fixed so that the
		// rendered date can be matched exactly.
		String news = "INSERT INTO SM_NEWS_TRX (RAWID, TITLE, NEWS_TYPE_CD, LINK_URL, FRANCHISE_CD, CREATE_DT) VALUES (?, ?, ?, 'http://edu.example/76', 'N', DATE '2024-05-01')";
		Jobs.sql(news, 76001, "교육청 방침 안내", "E76");
		Jobs.sql(news, 76002, "학원 공지", "N76");

		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "A"), "method=main_Notice", "board_type=N76", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run("/board/SMNewsMainAction.sme", req).getURL());
		assertEquals("학원 공지", ((List<Map<String, String>>) req.getAttribute("record")).get(0).get("title"));

		req = Jobs.request(null, "method=main_Edu", "board_type=E76", "flag=E", "returnURL=/common/view.jsp");
		Jobs.run("/board/SMNewsMainAction.sme", req);
		String html = (String) req.getAttribute("str");
		assertTrue(html.contains("<a href='http://edu.example/76' target='_blank'>교육청 방침 안내</a>") && html.contains("2024-05-01"), html);
	}
}
