package com.torbefen.json;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.json.control.JSONServlet;

/* 테스트 도우미: JSON 명령을 JSON 서블릿으로 부른다. body 가 있으면 JSON 본문, 없으면 "name=value" 폼 값 */
public class Json
{
	public static MockHttpServletResponse response;

	public static MockHttpServletRequest request(String path, MockHttpSession session, String body, String... params)
	{
		MockHttpServletRequest req = new MockHttpServletRequest("POST", path);
		req.setServletPath(path);
		if (session != null) req.setSession(session);
		if (body != null) {
			req.setContentType("application/json");
			req.setContent(body.replace('\'', '"').getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		for (String p : params) {
			int i = p.indexOf('=');
			req.addParameter(p.substring(0, i), p.substring(i + 1));
		}
		return req;
	}

	/* 응답 글 (명령이 직접 쓴 글이나 서블릿이 쓴 JSON) */
	public static String text(MockHttpServletRequest req) throws Exception
	{
		response = new MockHttpServletResponse();
		new JSONServlet().service(req, response);
		return response.getContentAsString();
	}

	/* body 의 작은따옴표는 큰따옴표로 바꾼다 */
	public static JSONObject call(String path, MockHttpSession session, String body, String... params) throws Exception
	{
		return (JSONObject) JSONValue.parse(text(request(path, session, body, params)));
	}
}
