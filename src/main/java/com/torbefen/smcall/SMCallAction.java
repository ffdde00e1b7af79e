/*
 * Dispatches smcall requests on the "method" parameter. It copies the user's identity from the
 * session, opens a DAS2 on the configured database, runs the matching SMCallRunAction call and
 * forwards, without a redirect, to the JSP mapped in method2url. A session without user_type is
 * sent to the end-session page before any database work. Users whose type is neither T nor AT use
 * their own rawid as academy_rawid. An exception during the operation is logged and becomes an
 * ERROR_MSG attribute, and the forward still goes to the mapped page.
 */
package com.torbefen.smcall;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SMCallAction implements Command {
	String sql = "";
	/**
	 * Each execute call copies the session values into these fields, and later steps of the same
	 * call read them.
	 */
	String user_id = "";
	String user_type = "";
	String user_rawid = "";
	String academy_rawid = "";
	
	/**
	 * Used only as the location label passed to Exception_Error_Print.
	 */
	String file_name = "/com/mit/torbefen/smcall/SMCallAction.java";
	
	/**
	 * Keyed by method value. The map is refilled on every call, and save_reserve and req_time
	 * reuse the reserve page.
	 */
	HashMap<String, String> method2url = new HashMap<String, String>();
	
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		
		ActionForward forward = new ActionForward();
		
		try {
			// The encoding must be set before any getParameter call so that parameters decode as
			// UTF-8. If it fails, the error is logged and processing goes on.
			req.setCharacterEncoding("utf-8");
		} catch (Exception e) {
			System.out.println("utf-8 incoding not support!!");
			Exception_Error_Print.error_print(e, file_name, "execute");
		}
		
		DAS2 das = null;
		HttpSession session = req.getSession();
		
		String method = req.getParameter("method");
		
		//세션 부분
		user_rawid = (String) session.getAttribute("rawid");
		user_id = (String) session.getAttribute("user_id");
		user_type = (String) session.getAttribute("user_type");
		// Unlike the other attributes, a missing academy_rawid becomes "" instead of null.
		academy_rawid = session.getAttribute("academy_rawid") == null ? "" : (String)session.getAttribute("academy_rawid");
		
		method2url.put("start_smcall", "/call/start_smcall.jsp");
		method2url.put("view_script", "/call/start_smcall_r.jsp");
		method2url.put("reserve", "/call/reserve_r.jsp");
		method2url.put("save_reserve", "/call/reserve_r.jsp");
		method2url.put("req_time", "/call/reserve_r.jsp");
		
		IHashMap inAttr = new IHashMap();
		DBRecord row = null;
				
		
		// Only user_type is checked to decide whether the session is still logged in.
		if (user_type == null) {
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			System.out.println(req.getServletPath());
			return forward;
		}
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			
			// T and AT keep the session's academy_rawid. Any other type, for example "A" with
			// rawid "42", gets academy_rawid "42".
			if(user_type.equals("T") || user_type.equals("AT")) {
			}else {
				academy_rawid = user_rawid;
			}		
			
			//forward페이지 호출
			if(method.equals("start_smcall")) {			
				SMCallRunAction.SelectStudyList(req, das, user_rawid, "select_study");
				req.setAttribute("callMode", SMCallRunAction.getCallMode(das, user_id, user_rawid));
			} else if (method.equals("view_script"))  {
				String study_rawid = req.getParameter("study_rawid");				
				SMCallRunAction.ViewScript(req, das, study_rawid, "select_script");
            } else if (method.equals("reserve")) { 
            	String week = req.getParameter("week") == null ? "" : req.getParameter("week");
            	// Only M, A and AT get the student list. Other types, T included, get a permission
            	// message and no record.
            	if(user_type.equals("M") || user_type.equals("A") || user_type.equals("AT")){
            		SMCallRunAction.getCallStudent(das, user_type, academy_rawid, week, "CallUserList");
					// The page receives the DAS2 object together with the same name passed to
					// getCallStudent, and it looks the result up by that name.
					req.setAttribute("record", das);
					req.setAttribute("record_name", "CallUserList");
            	} else {
            		req.setAttribute("ERROR_MSG", "보강 신청할 수 있는 권한이 없습니다.");
            	}			
    		} else if (method.equals("save_reserve")) { 
    			String call_time_hst_rawid = req.getParameter("ct_rawid");
    			String to_time_rawid = req.getParameter("toTime");   			
    			// The reservation is saved first, so the list queried again below already shows
    			// the change.
    			SMCallRunAction.saveReserve(das, call_time_hst_rawid, to_time_rawid, user_type, user_rawid);    			

    			String week = req.getParameter("week") == null ? "" : req.getParameter("week");
    			if(user_type.equals("M") || user_type.equals("A") || user_type.equals("AT")){
    				SMCallRunAction.getCallStudent(das, user_type, academy_rawid, week, "CallUserList");
    				req.setAttribute("record", das);
    				req.setAttribute("record_name", "CallUserList");
    				
    				// An empty toTime gives the cancellation message, and any other value gives
    				// the completion message.
    				if(to_time_rawid.equals("")) {
    					req.setAttribute("RESULT_MSG", "보강 신청이 취소되었습니다.");
    				} else {
    					req.setAttribute("RESULT_MSG", "보강 신청이 완료되었습니다.");
    				}       			
        		} else {
        			req.setAttribute("ERROR_MSG", "보강 신청할 수 있는 권한이 없습니다.");
        		}
    		} else if (method.equals("req_time")) {    			
    			String call_time_hst_rawid = req.getParameter("ct_rawid");
    			SMCallRunAction.getSchedule(das, call_time_hst_rawid, "getChedule");
				req.setAttribute("record", das);
				req.setAttribute("record_name", "getChedule");    			
    		} else if (method.equals("save_log")) {
    			// Logs conn_url along with the client address and sets no request attributes.
    			SMCallRunAction.saveLog(das, req.getParameter("conn_url"), user_rawid, req.getRemoteAddr(), user_type);
    		}
			
		}catch (Exception e) {
			// The forward below is not skipped, so the mapped page shows ERROR_MSG.
			Exception_Error_Print.error_print(e, file_name, "execute");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생했습니다.");
		}
		
		forward.setRedirect(false);
		forward.setURL(method2url.get(method));

		return forward;
	}
	
}
