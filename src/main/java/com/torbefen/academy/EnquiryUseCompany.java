/*
 * Handles a servlet request about company usage per user. It reads the academy, user type and user
 * id from the session, rejects anyone who is not logged in or whose type is not A, AT or T, and
 * then branches on the "method" parameter into a monthly usage list, a class list or a per-user
 * detail. Results are stored as request attributes and the request is forwarded to returnURL.
 */
package com.torbefen.academy;

import com.torbefen.academy.sql.ClassUseCompanyList;
import com.torbefen.academy.sql.UseDetail;
import com.torbefen.common.sql.ClassManager;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.ServerTime;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EnquiryUseCompany implements Command {
	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();

		HttpSession session = req.getSession();
		String academy_rawid = (String) session.getAttribute("academy_rawid");
		String user_type = (String) session.getAttribute("user_type");
		String user_rawid = (String) session.getAttribute("rawid");
		String method = req.getParameter("method");
		String returnURL = req.getParameter("returnURL");
		
		// A missing user_type session attribute is treated as not being logged in.
		if (user_type == null) {
			req.setAttribute("ERROR_MSG", "로그인을 해야 이용할 수 있습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		} else if(!user_type.equals("A") && !user_type.equals("AT") && !user_type.equals("T")) {
			req.setAttribute("ERROR_MSG", "사용할 수 없는 메뉴입니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		// The method parameter must be present; if it is null, equals throws a
		// NullPointerException. An unknown method value skips all three branches but still
		// forwards.
		if (method.equals("list")) {
			ServerTime st = new ServerTime();
			String enquiry_mm = "";
			String class_rawid = "";
			String user_status = "";
			
			// With no month given, the current server year and month are joined with "-".
			if (req.getParameter("enquiry_mm") == null) {
				enquiry_mm = st.getCurrentYear() + "-" + st.getCurrentMonthByString();
			} else {
				enquiry_mm = req.getParameter("enquiry_mm");
			}
			
			// An absent or empty class becomes "%", which is passed on and echoed back to the
			// page.
			if(req.getParameter("class_rawid") == null	||		req.getParameter("class_rawid").equals("")) {	// 반이 설정되지 않은 경우
				class_rawid = "%";
			}else {
				class_rawid = req.getParameter("class_rawid");
			}
			
			// Only a missing status becomes "%". An empty status string is passed through
			// unchanged.
			if(req.getParameter("user_status") == null) {	// 상태를 설정하지 않은 경우
				user_status = "%";
			}else {
				user_status = req.getParameter("user_status");
			}
			
			ClassUseCompanyList useList = new ClassUseCompanyList(academy_rawid, user_type, user_rawid, user_status, enquiry_mm, class_rawid);
			
			req.setAttribute("list", useList.getRowset());
			req.setAttribute("enquiry_mm", enquiry_mm);
			req.setAttribute("class_rawid", class_rawid);
			req.setAttribute("user_status", user_status);
		} else if(method.equals("class_list")) {	// 반 목록 조회
			ClassManager classMgr = new ClassManager();
			req.setAttribute("class_list", classMgr.getAcademyClassList(user_rawid, user_type, academy_rawid));
			req.setAttribute("class_rawid", "%");
		} else if(method.equals("detail")) {
			UseDetail detail = new UseDetail(academy_rawid, req.getParameter("user_rawid"), req.getParameter("enquiry_mm"));
			req.setAttribute("rowset", detail.getRowset());
		}
		
		
		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		
		// A forward rather than a redirect keeps the request attributes set above visible to the
		// target page.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
	}
}
