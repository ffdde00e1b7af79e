/*
 * Dispatches textbook sales requests by the method parameter: book and purchase lists, saving
 * purchase requests, listing and cancelling an academy's requests, and listing, approving and
 * shipping requests. Permissions come from session attributes set at login. Write operations put
 * their message and the original returnURL on the request and forward to a shared result page;
 * listings forward straight to returnURL. All branches forward without redirect.
 */
package com.torbefen.sale;

import com.torbefen.sale.sql.SaleBookBuyList;
import com.torbefen.sale.sql.SaleBookInquiry;
import com.torbefen.sale.sql.SaleBookList;
import com.torbefen.sale.sql.SaleBookRequestManager;
import com.torbefen.sale.sql.SaleBookSaveRequest;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SaleBookAction implements Command {

	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		
		ActionForward forward = new ActionForward();
		
		HttpSession session = req.getSession();
		// PartnerLoginAction sets rawid and user_type but not academy_rawid, so for a partner this
		// value is whatever other code has stored, possibly null.
		String user_type = (String)session.getAttribute("user_type");
		String user_rawid = (String)session.getAttribute("rawid");
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		String method = req.getParameter("method");
		String returnURL = req.getParameter("returnURL");
		
		//교재 판매 권한 체크
		if(user_type == null) {
			req.setAttribute("ERROR_MSG", "로그인이 필요한 기능입니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		} else if((!user_type.equals("A") && !user_type.equals("AT") && !user_type.equals("T") 
				|| method.equals("req_confirm") || method.equals("send_complete"))	// 입금 승인, 배송 처리는 관리자와 파트너만
				&& !user_type.equals("M") && !user_type.equals("P")) {
			req.setAttribute("ERROR_MSG", "사용할 수 없는 기능입니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		
		//교재 리스트
		if(method.equals("book_list")) {
			
			SaleBookList bookList = new SaleBookList();
			
			String company_cd = req.getParameter("company_cd");
			String series_cd = req.getParameter("series_cd");
			String month_cd = req.getParameter("month_cd");
			
			// Missing series and month reach the query as empty strings, but the attributes set
			// below keep the raw values, possibly null.
			req.setAttribute("book_list", bookList.getSaleBookList(
										company_cd, 
										series_cd==null?"":series_cd, 
										month_cd==null?"":month_cd));
			
			//해당 교재가 활성화 될 때 필요한 request data
			req.setAttribute("company_cd", company_cd);
			req.setAttribute("series_cd", series_cd);
			req.setAttribute("month_cd", month_cd);
			
		}
		
		//구매리스트
		else if(method.equals("buy_list")) {
			
			SaleBookBuyList buyList = new SaleBookBuyList();
			
			String select_book = "";
			String[] book_rawids = req.getParameterValues("book_rawid");
			// getParameterValues gives null when no book_rawid was submitted, which would
			// otherwise fail in the loop.
			if(book_rawids == null) {
				req.setAttribute("ERROR_MSG", "선택된 교재가 없습니다.");
				forward.setRedirect(false);
				forward.setURL("/common/error.jsp");
				return forward;
			}
			LinkedHashMap<String, String> buy_num = new LinkedHashMap<String, String>();
			
			// For ids ["3","7"] the loop builds ",3,7", and the substring below trims it to "3,7".
			// buy_num keeps submission order, and each quantity is read from buy_num_<id>; a
			// repeated id keeps only the last value.
			for(int i=0; i<book_rawids.length; i++) {
				select_book = select_book.concat(","+book_rawids[i]);
				buy_num.put(book_rawids[i], req.getParameter("buy_num_"+book_rawids[i]));
			}
			
			select_book = select_book.substring(1);
			
			req.setAttribute("buy_list", buyList.getBuyList(select_book));
			req.setAttribute("buy_num", buy_num);
			
		}
		
		//교재 구매신청 저장
		else if(method.equals("save_request")) {
			
			SaleBookSaveRequest saveReq = new SaleBookSaveRequest();
			
			// A return of 0 counts as success; any other value reports an error.
			if(saveReq.saveRequest(req, user_rawid, user_type) == 0) {
				req.setAttribute("RESULT_MSG", "교재 구매 신청이 완료되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "교재 구매 신청 중 오류가 발생하였습니다.");
			}
			
			// The listing page is stored as LOCATION, and the forward goes to the result page
			// instead.
			req.setAttribute("LOCATION", returnURL);
			returnURL = "/common/resultNaction.jsp";
			
		}
		
		//구매예정 내역
		else if(method.equals("buy_inquiry")) {

			SaleBookInquiry inquiry = new SaleBookInquiry();
			
			String inquiry_dt = req.getParameter("inquiry_dt");
			// A missing status becomes "%", and that same value is sent back to the page.
			String pay_status = req.getParameter("pay_status")==null?"%":req.getParameter("pay_status");
			
			if(inquiry_dt == null || inquiry_dt.equals("")) {
				ServerTime st = new ServerTime();
				// The default is day 01 of the current year and month as ServerTime gives them.
				inquiry_dt = st.getCurrentYear()+"-"+st.getCurrentMonth()+"-01";
			}
			
			req.setAttribute("buy_inquiry", 
					inquiry.lListBuyInquiryList(academy_rawid, inquiry_dt, pay_status));
			
			req.setAttribute("inquiry_dt", inquiry_dt);
			req.setAttribute("pay_status", pay_status);
			
		}
		
		//구매 신청 취소
		else if(method.equals("req_cancel")) {
			
			SaleBookRequestManager reqManager = new SaleBookRequestManager();
			
			// Only the academy from the session is passed with the ids. Success here is any result
			// other than -1, unlike the == 0 test on the other write operations.
			if(reqManager.iRequestCancel(req.getParameterValues("sb_rawid"), academy_rawid) != -1) {
				req.setAttribute("RESULT_MSG", "신청이 취소되었습니다.");
			} else {
				req.setAttribute("ERROR_MSG", "신청 취소 중 오류가 발생하였습니다.");
			}
			
			req.setAttribute("LOCATION", returnURL);
			returnURL = "/common/resultNaction.jsp";
			
		}
		
		//교재(교재,DVD) 입금 신청 내역 리스트
		else if(method.equals("confirm_inquiry")) {
			
			SaleBookInquiry inquiry = new SaleBookInquiry();
			ServerTime st = new ServerTime();
			
			String inquiry_dt = req.getParameter("inquiry_dt");
			String pay_status = req.getParameter("pay_status")==null?"%":req.getParameter("pay_status");
			String company_cd = req.getParameter("company_cd")==null?"%":req.getParameter("company_cd");
			
			if(inquiry_dt == null || inquiry_dt.equals("")) {
				inquiry_dt = st.getCurrentYear()+"-"+st.getCurrentMonth()+"-01";
			}
			
			req.setAttribute("inquiry_list", 
					inquiry.lListConfirmInquiryList(inquiry_dt, pay_status, company_cd));
			
			req.setAttribute("inquiry_dt", inquiry_dt);
			req.setAttribute("pay_status", pay_status);
			req.setAttribute("company_cd", company_cd);

		}
		
		//교재(DVD) 입금 신청 승인 SUBMIT
		else if(method.equals("req_confirm")) {
			
			SaleBookRequestManager reqManager = new SaleBookRequestManager();
			
			if(reqManager.iRequestConfirm(req.getParameterValues("sb_rawid")) == 0) {
				req.setAttribute("RESULT_MSG", "입금 승인 처리가 완료되었습니다.");
			} else {
				req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			}
			
			req.setAttribute("LOCATION", returnURL);
			returnURL = "/common/resultNaction.jsp";
			
		}
		
		//교재(DVD) 배송 상태 관리 리스트
		else if(method.equals("send_inquiry")) {
			
			String inquiry_dt = req.getParameter("inquiry_dt");
			String send_status = req.getParameter("send_status")==null?"%":req.getParameter("send_status");
			// Unlike confirm_inquiry, a missing company_cd stays null rather than becoming "%".
			String company_cd = req.getParameter("company_cd");
			
			SaleBookInquiry inquiry = new SaleBookInquiry();
			
			if(inquiry_dt == null || inquiry_dt.equals("")) {
				ServerTime st = new ServerTime();
				inquiry_dt = st.getCurrentYear()+"-"+st.getCurrentMonth()+"-01";
			}
			
			req.setAttribute("send_inquiry", 
					inquiry.lSendInquiryList(inquiry_dt, send_status, company_cd));
			
			req.setAttribute("company_cd", company_cd);
			req.setAttribute("inquiry_dt", inquiry_dt);
			req.setAttribute("send_status", send_status);
			
		}
		
		//배송 완료 처리
		else if(method.equals("send_complete")) {
			
			SaleBookRequestManager reqManager = new SaleBookRequestManager();
			
			if(reqManager.iSendComplete(req.getParameterValues("sb_rawid")) == 0) {
				req.setAttribute("RESULT_MSG", "배송 처리가 완료되었습니다.");
			} else {
				req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			}
			
			req.setAttribute("LOCATION", returnURL);
			returnURL = "/common/resultNaction.jsp";
			
		}
		
		// This is set for every method, including the write operations that forward to the result
		// page.
		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		
		forward.setRedirect(false);
		// An unknown method skips every branch and forwards to the given returnURL with only
		// leftmenu set.
		forward.setURL(returnURL);
		
		return forward;		
		
	}

}
