/*
 * Handles admin requests about academies by checking the session, running the step named by the
 * method parameter and forwarding to a page. Only sessions whose user_type is M get past the
 * checks; any other session forwards to the error page with a message. Each method stores its data
 * as a request attribute. The forward is never a redirect, so those attributes reach the target
 * page.
 */
package com.torbefen.admin;

import com.torbefen.admin.sql.AcademyManager;
import com.torbefen.common.sql.CodeManager;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class AdminAcademyAction implements Command {
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		Logger logger = Logger.getLogger(getClass());
		
		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		// A missing user_type means no login, and any value other than M means the user is not an
		// admin.
		if(session.getAttribute("user_type")==null){
			req.setAttribute("ERROR_MSG", "로그인이 필요합니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}else if(!session.getAttribute("user_type").equals("M")){
			req.setAttribute("ERROR_MSG", "관리자만 사용할 수 있습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		// 파라미터
		String method = req.getParameter("method");
		String returnURL = req.getParameter("returnURL");
		int result = 0;
		
		// object
		AcademyManager academyMgr = new AcademyManager();
		
		
		
		// A method value that matches no branch sets no attribute and still forwards to the
		// caller-supplied returnURL.
		if(method.equals("get_brand_list")){
			
			// 브랜드 리스트 가져오기
			CodeManager codeMgr = new CodeManager();
			req.setAttribute("brand_list", codeMgr.getBrandList(req.getParameter("brand_type")));
			
		}else if(method.equals("get_academy_list")){
			
			// 학원 리스트 가져오기
			req.setAttribute("academy_list", academyMgr.getAcademyList(req.getParameter("brand_type_cd1"),
					req.getParameter("brand_list0"), 
					req.getParameter("area_cd"),
					req.getParameter("search_div"),
					req.getParameter("search_word")));
			
		}else if(method.equals("get_academy_info")){
			
			// 학원 정보 가져오기
			req.setAttribute("academy_info", academyMgr.getAcademyInfo(req.getParameter("academy_rawid")));
			
		}else if(method.equals("save_academy")){
			
			// 학원 정보 수정하기
			result = academyMgr.saveAcademyInfo(req);
			// Result 1 is reported as success, and result 2 as a coupon start date earlier than
			// today. Any other value is shown as a failure.
			if(result==1){
				req.setAttribute("RESULT_MSG", "학원 정보 수정이 완료 되었습니다.");
			}else if(result==2){
				req.setAttribute("RESULT_MSG", "쿠폰 사용 시작일은 오늘 날짜보다 작게 설정할 수 없습니다.");
			}else{
				req.setAttribute("RESULT_MSG", "학원 정보 수정 중 오류가 발생하였습니다.");
			}
			req.setAttribute("ACTION", "parent.get_academy_list()");
			
			// Saving replaces the caller's returnURL with the shared result page.
			returnURL = "/common/resultNaction.jsp";
			
		}
		
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
}
