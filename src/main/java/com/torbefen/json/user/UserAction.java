/*
 * Serves JSON requests that list or change user status. It reads the method name from the parsed
 * JSON body when Request2JSONObject returns one, and otherwise from the method parameter. It takes
 * the academy, user type and user id from the session and passes them to UserControlManager. The
 * list call puts the manager's result straight into the wrapper; the status calls wrap the
 * manager's result under RESULT_CODE. A method that matches no branch returns a wrapper that
 * setJSON was never called on.
 */
package com.torbefen.json.user;

import com.torbefen.json.common.Request2JSONObject;
import com.torbefen.json.control.JSONCommand;
import com.torbefen.json.control.JSONWrapper;
import com.torbefen.json.user.sql.UserControlManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;

public class UserAction implements JSONCommand {
	/**
	 * JSONObject 만들기 위해서 Command 사용
	 */
	@Override
	public JSONWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		JSONWrapper wrap = new JSONWrapper();
		JSONObject jOBJ = new JSONObject();
		
		JSONObject jsonReq = Request2JSONObject.toJSON(req);
		// The JSON body takes precedence; the request parameter is read only when toJSON returns
		// null.
		String method = jsonReq != null ? (String) jsonReq.get("method")
				: req.getParameter("method");

		HttpSession session = req.getSession();
		String academy_rawid = (String) session.getAttribute("academy_rawid");
		String user_type = (String) session.getAttribute("user_type");
		String user_rawid = (String) session.getAttribute("rawid");
		
		UserControlManager userControlMgr = new UserControlManager();
		/* 관리자 > 메인 > 만기 유저 리스트 요청 */
		if (method.equals("get_essential_list")){
			String filter = jsonReq.get("filter").toString();
			wrap.setJSON(userControlMgr.getEssentialUserList(academy_rawid,filter));
		}
		/* 관리자 > 메인 > 만기유저 퇴원처리 */
		else if(method.equals("out_confirm")){
			String user_list = jsonReq.get("user_list").toString();
			// out_confirm and out_cancel call the same manager method with the same user_list
			// field. They differ only in the final status code argument: "05" here and "01" in
			// out_cancel.
			jOBJ.put("RESULT_CODE", userControlMgr.userStatusProcessing(academy_rawid,user_type,user_rawid,user_list,"05"));
			wrap.setJSON(jOBJ);
		}
		else if(method.equals("lms_out_confirm")){
			// The two lms variants pass the whole request, so the manager reads its own inputs
			// instead of a user_list taken from the JSON body.
			jOBJ.put("RESULT_CODE", userControlMgr.userStatusProcessingLms(academy_rawid,user_type,user_rawid,req));
			wrap.setJSON(jOBJ);
		}
		
		else if(method.equals("lms_month_out_confirm")){
			jOBJ.put("RESULT_CODE", userControlMgr.userStatusProcessingMonthLms(academy_rawid,user_type,user_rawid,req));
			wrap.setJSON(jOBJ);
		}

		/* 관리자 > 메인 > 만기유저 퇴원취소 */
		else if(method.equals("out_cancel")){
			String user_list = jsonReq.get("user_list").toString();
			jOBJ.put("RESULT_CODE", userControlMgr.userStatusProcessing(academy_rawid,user_type,user_rawid,user_list,"01"));
			wrap.setJSON(jOBJ);
		}
		return wrap;
	}
}
