/*
 * Exercises the popup list action end to end. It seeds three popup rows whose date windows and
 * delete flags differ, runs the popup_list method through the Jobs helper, and checks that exactly
 * one row, the undeleted one whose window spans today, reaches the request attribute. A second
 * pass calls ActionServlet.doPost directly so that the HTTP status and the forward target can be
 * read from the mock response.
 */
package com.torbefen.popup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.torbefen.Jobs;
import com.torbefen.control.ActionForward;
import com.torbefen.control.ActionServlet;

class MainPopupActionTest
{
	@Test
	@SuppressWarnings("unchecked")
	void popupListShowsOnlyOpenUndeletedPopups() throws Exception
	{
		// START_DT and END_DT are SYSDATE plus a day offset. The offsets -1 and 1 bracket today,
		// while -3 and -1 give a window that ended yesterday.
		String insert = "INSERT INTO WEB_POPUP_MST (RAWID, POPUP_TYPE_CD, HTML_NAME, OPEN_X, OPEN_Y, OPEN_WIDTH, OPEN_HEIGHT, "
				+ "LOGIN_YN, START_DT, END_DT, DEL_YN) VALUES (?, 'H', ?, 10, 20, 300, 400, 'N', SYSDATE + CAST(? AS INT), SYSDATE + CAST(? AS INT), ?)";
		Jobs.sql(insert, 1, "열린 팝업", -1, 1, "N");
		Jobs.sql(insert, 2, "지운 팝업", -1, 1, "Y");
		Jobs.sql(insert, 3, "끝난 팝업", -3, -1, "N");

		MockHttpServletRequest req = Jobs.request(null, "method=popup_list", "returnURL=/common/view.jsp");
		ActionForward forward = Jobs.run("/MainPopupAction.sme", req);

		assertEquals("/common/view.jsp", forward.getURL());
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("popup_list");
		assertEquals(1, list.size());
		assertEquals("열린 팝업", list.get(0).get("html_name"));
		assertEquals("300", list.get(0).get("open_width"));

		// 서블릿은 WEB-INF 아래로는 보내지 않는다
		req = Jobs.request(null, "method=popup_list", "returnURL=/WEB-INF/web.xml");
		// Jobs.run is bypassed here, so the request URI that selects the action must be set by
		// hand.
		req.setRequestURI("/MainPopupAction.sme");
		MockHttpServletResponse res = new MockHttpServletResponse();
		new ActionServlet().doPost(req, res);
		// A returnURL under WEB-INF yields status 404 with no forward at all.
		assertEquals(404, res.getStatus());
		assertEquals(null, res.getForwardedUrl());
	}
}
