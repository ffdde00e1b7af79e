/*
 * Handles one request by the "method" parameter: it loads class lists, user lists or textbook
 * application lists, or saves selected users, and stores each result as a request attribute. It
 * then forwards, never redirects, to the page named by the "returnURL" parameter. A session
 * without user_type goes to the error page before any parameter is read. For "req_save" the
 * caller's returnURL becomes the LOCATION attribute and the forward goes to the common result page
 * instead.
 */
package com.torbefen.textbook;

import com.torbefen.common.ClassList;
import com.torbefen.common.UserList;
import com.torbefen.textbook.sql.EnquiryTextbookApp;
import com.torbefen.textbook.sql.SaveTextbookUsers;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TextbookAction implements Command {
	/**
	 * Shared by every call on this instance, and each path assigns it before it is read.
	 */
	String returnURL = "";
	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	public synchronized ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {

		ActionForward forward = new ActionForward();
		String academy_rawid = "";
		String rawid = "";
		String user_type = "";
		String leftmenu = "";
		String method = "";
		HttpSession session = req.getSession();
		// The presence of user_type in the session serves as the login check, so user_type,
		// academy_rawid and rawid are all read from the session.
		if (session.getAttribute("user_type") == null) {
			req.setAttribute("ERROR_MSG", "로그인을 해야 이용할 수 있습니다.");
			returnURL = "/common/error.jsp";
			forward.setRedirect(false);
			forward.setURL(returnURL);
			return forward;
		}
		
		try {
			// The encoding must be set before the first getParameter call, because parameters
			// already decoded are not decoded again; this is why it comes before the reads below.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			returnURL = "/common/error.jsp";
			forward.setRedirect(false);
			forward.setURL(returnURL);
			return forward;
		}
		academy_rawid = (String) session.getAttribute("academy_rawid");
		rawid = (String) session.getAttribute("rawid");
		user_type = (String) session.getAttribute("user_type");
		leftmenu = req.getParameter("leftmenu");
		method = req.getParameter("method");
		returnURL = req.getParameter("returnURL");
		
		// A method value that matches no branch sets no data attribute, but the request is still
		// forwarded to returnURL.
		if(method.equals("get_class_list")){
			ClassList cl = new ClassList();
			req.setAttribute("vClass_list",cl.getClassList(user_type, academy_rawid, rawid));
		}else if(method.equals("get_user_list")){
			UserList ul = new UserList();
			req.setAttribute("vUser_list", ul.getUserListByTextbook(req.getParameter("chk_class_rawid")));
		}else if(method.equals("req_save")){
			SaveTextbookUsers saveTextbook = new SaveTextbookUsers();
			// Each chk_select_rawid value is a "class:user" pair that SaveTextbookUsers splits on
			// the colon.
			req.setAttribute("RESULT_MSG", saveTextbook.saveTextbookUsers(academy_rawid, user_type, rawid, req.getParameter("chk_class_rawid"), req.getParameterValues("chk_select_rawid")));
			// LOCATION must take the caller's URL before returnURL is replaced with the result
			// page on the next line.
			req.setAttribute("LOCATION", returnURL);
			returnURL = "/common/result.jsp";
		}else if(method.equals("get_app_list")){
			EnquiryTextbookApp enquiryTextbook = new EnquiryTextbookApp();
			req.setAttribute("vEnquiry_list", enquiryTextbook.getTextbookAppList(academy_rawid, req.getParameter("enquiry_mm")));
		}
		// leftmenu is echoed back for every method so that the target page can keep its menu
		// state.
		req.setAttribute("leftmenu", leftmenu);
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
	}
}
