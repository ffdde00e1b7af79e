/*
 * Sends a GET for /test.json straight to a new JSONServlet. It checks the UTF-8 JSON content type
 * and the fixed body of the test command.
 */
package com.torbefen.json.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class JSONServletTest
{
	@Test
	void testJsonAnswersThroughTheServlet() throws Exception
	{
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/test.json");
		req.setServletPath("/test.json");
		MockHttpServletResponse res = new MockHttpServletResponse();
		new JSONServlet().service(req, res);
		// Spaces are stripped so the check holds whether or not the content type is written with a
		// space after the semicolon.
		assertEquals("application/json;charset=utf-8", res.getContentType().replace(" ", ""));
		assertEquals("{\"test\":\"야야야\"}", res.getContentAsString());
	}
}
