/*
 * Front controller for the mapped URIs. Each request is handed to the Command that CommandFactory
 * maps to its path. The returned ActionForward then decides the outcome. A returnStr is written as
 * text/html. A URL is redirected or forwarded internally. Any exception becomes a 500 if the
 * response is not yet committed.
 */
package com.torbefen.control;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionServlet extends HttpServlet
{
	public void doGet(HttpServletRequest req, HttpServletResponse res)  throws IOException, ServletException
	{
		doPost(req, res);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse res)  throws IOException
	{
		req.setCharacterEncoding("utf-8");
		String path = req.getRequestURI();
		/* 사용자 요청 path 에 따라 반환 되어 질 Action 객체를 생성한다. */
		CommandFactory factory = CommandFactory.getInstance();
		// An unmapped path gives null, so execute throws and the request ends with a 500.
		Command command = factory.getCommand(path);
		try {
			ActionForward forward = command.execute(req, res);
			if (forward.getReturnStr() != null) {
				res.setContentType("text/html; charset=utf-8");
				res.getWriter().print(forward.getReturnStr());
			} else if ((forward.getURL() != null) && (!forward.getURL().equals(""))) {
				if (forward.getRedirect()) {
					res.sendRedirect(forward.getURL());
				} else if (forward.getURL().split("\\?")[0].toUpperCase().matches("(?s).*(-INF|%).*")) {	// WEB-INF, META-INF 는 내보내지 않는다.
					res.sendError(HttpServletResponse.SC_NOT_FOUND);
				} else {
					RequestDispatcher rd = req.getRequestDispatcher(forward.getURL());
					try {
						rd.forward(req, res);
					} catch(Exception e) {
						System.out.println(e);
						if (!res.isCommitted()) {
							res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						}
					}
				}
			}
		} catch (Exception e)  {
			System.out.println(e);
			if (!res.isCommitted()) {
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
}
