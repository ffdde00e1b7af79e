package com.torbefen.json.control;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/* *.json 요청: JSONCommandFactory 에서 path 로 찾은 명령의 결과를 JSON 으로 쓴다. */
public class JSONServlet extends HttpServlet
{
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		req.setCharacterEncoding("utf-8");
		JSONWrapper wrapper = JSONCommandFactory.getInstance().getWrapper(req.getServletPath()).wrapping(req, res);
		res.setContentType("application/json; charset=utf-8");
		res.getWriter().print(wrapper.getJSON());
	}
}
