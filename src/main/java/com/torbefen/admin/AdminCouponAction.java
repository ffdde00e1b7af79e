/*
 * Serves coupon administration pages to users whose session user_type is "M"; everyone else is
 * forwarded to the error page. The method parameter chooses between three operations. coupon_app
 * lists coupon applications for a month and area. insert_coupon grants coupons to an academy and
 * shows a result page that sends the parent window to returnURL. coupon_init lists academies for
 * an area. All data passes to the views through request attributes.
 */
package com.torbefen.admin;

import com.torbefen.admin.sql.AdminCoupon;
import com.torbefen.common.sql.CodeList;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.SimpleCalendar;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminCouponAction implements Command {

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
	{
		
		ActionForward forward = new ActionForward();
		
		String user_type = "";
		String rawid = "";
		String returnURL = "";
		
		HttpSession session = req.getSession();
		// "M".equals also rejects a null session value. This check runs before any parameter is
		// read.
		if (!"M".equals(session.getAttribute("user_type")))
		{
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		try
		{
			req.setCharacterEncoding("utf-8");
		}
		catch (UnsupportedEncodingException ueex)
		{
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		// 기본 변수 정의... ----------------------------------------------------------------------------------
		user_type = (String) session.getAttribute("user_type");
		rawid = (String) session.getAttribute("rawid");
		returnURL = req.getParameter("returnURL");
		
		String leftmenu = req.getParameter("leftmenu");
		String method = req.getParameter("method");
		
		CodeList codeList = new CodeList();
		AdminCoupon adminCoupon = new AdminCoupon();
		
		if(method.equals("coupon_app")){
			SimpleCalendar calendar = new SimpleCalendar();

			// When no month is given, it defaults to the current year followed by the current
			// month, both from SimpleCalendar.
			String month = req.getParameter("month") == null ? calendar.getCurrentYear()+calendar.getCurrentMonth() : req.getParameter("month");
			String area_cd = req.getParameter("area_cd") == null ? "" : req.getParameter("area_cd");
			
			req.setAttribute("area_list", codeList.getAreaList());
			req.setAttribute("month_list", codeList.getMonthList(0,12));
			req.setAttribute("month", month);
			req.setAttribute("area_cd", area_cd);
			req.setAttribute("coupon_list", adminCoupon.getCouponAppList(month,area_cd));
		}else if(method.equals("insert_coupon")){
			// The "rawid" request parameter names the academy receiving coupons, and the session
			// rawid identifies the granting user.
			boolean result = adminCoupon.insertAcademyCoupon(req.getParameter("rawid"), user_type, rawid, req.getParameter("add_coupon"));
			
			if(result){
				req.setAttribute("RESULT_MSG", "쿠폰이 정상적으로 지급되었습니다.");
				// returnURL is placed inside a single-quoted JavaScript string, so it is escaped
				// first. On failure, no ACTION is set and the page does not navigate.
				req.setAttribute("ACTION", "parent.location.href = '"+AdminManagerAction.escapeJs(returnURL)+"'");
			}else{
				req.setAttribute("RESULT_MSG", "쿠폰 지급에 실패하였습니다.");				
			}
			returnURL = "/common/resultNaction.jsp";
		}else if(method.equals("coupon_init")){
			// The area defaults to code "02" when none is given.
			String area_cd = req.getParameter("area_cd") == null ? "02" : req.getParameter("area_cd");
			req.setAttribute("area_list", codeList.getAreaList());
			req.setAttribute("academy_list", adminCoupon.getCouponAcademyList("N", "AC",area_cd));
			req.setAttribute("area_cd", area_cd);
			req.setAttribute("aca_rawid", req.getParameter("rawid") == null ? "" : req.getParameter("rawid"));
		}
		
		req.setAttribute("leftmenu", leftmenu);
		
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
}
