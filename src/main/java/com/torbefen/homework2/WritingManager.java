/*
 * For method writing_detail, copies the enquiry_dt and enquiry_period parameters into the
 * select_enquiry_dt and period_type attributes. It always returns a new ActionForward without
 * setting its URL or redirect flag.
 */
package com.torbefen.homework2;

import com.torbefen.control.ActionForward;
import com.torbefen.control.Command;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WritingManager implements Command {

	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		String method = req.getParameter("method");
		if ("writing_detail".equals(method)) {
			req.setAttribute("select_enquiry_dt", req.getParameter("enquiry_dt"));
			req.setAttribute("period_type", req.getParameter("enquiry_period"));
		}
		
		return forward;
	}
}
