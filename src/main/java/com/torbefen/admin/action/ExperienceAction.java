/*
 * Handles admin requests for experience board posts, choosing the work by the "method" request
 * parameter. It checks returnURL with forwardablePath, opens a DAS2 handle, and reads the paging
 * values. It then hands the work to PraiseAction and puts the results and messages into request
 * attributes. Failures at any stage forward to /common/error.jsp with an error code. Otherwise the
 * request is forwarded, never redirected, to the page that method2url holds for the method.
 */
package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;

import com.torbefen.board.PraiseAction;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ExperienceAction implements Command {

	/**
	 * Returns the path exactly as given, query included, or null if it is null, malformed or not
	 * allowed. For the check only, it drops the query, URL-decodes as UTF-8, treats backslashes as
	 * slashes and resolves "." and "..". For example "/a/../WEB-INF/x.jsp?y=1" resolves to
	 * [WEB-INF, x.jsp] and is rejected, while "/admin/x.jsp?p=1" comes back unchanged.
	 */
	private static String forwardablePath(String path) {
		if (path == null) {
			return null;
		}
		int q = path.indexOf('?');
		String p = (q >= 0 ? path.substring(0, q) : path);
		try {
			// Decoding before splitting makes encoded dots and slashes count as real segments; a
			// bad percent escape throws IllegalArgumentException and yields null.
			p = URLDecoder.decode(p, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return null;
		}
		LinkedList<String> segments = new LinkedList<String>();
		for (String s : p.replace('\\', '/').split("/")) {
			// Cutting at ';' turns a segment like "..;x" into "..", so it is resolved like any
			// other parent step.
			int sc = s.indexOf(';');
			if (sc >= 0) {
				s = s.substring(0, sc);
			}
			if (s.isEmpty() || s.equals(".")) {
				continue;
			}
			if (s.equals("..")) {
				// A ".." with nothing left to pop would climb above the root, so the path is
				// rejected.
				if (segments.isEmpty()) {
					return null;
				}
				segments.removeLast();
				continue;
			}
			segments.add(s);
		}
		if (!segments.isEmpty()
				&& (segments.getFirst().equalsIgnoreCase("WEB-INF") || segments.getFirst().equalsIgnoreCase("META-INF"))) {
			return null;
		}
		return path;
	}

	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		try {
			// This must run before any getParameter call so that parameter values decode as UTF-8.
			req.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println(e);
			
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다\nError-code : ch-000");
    		forward.setURL("/common/error.jsp");
    		forward.setRedirect(false);
    		return forward;
		}
		
		// Filled below and read once at the end; a method with no entry here, such as
		// get_viewOrder, gets a null forward URL from HashMap.get.
		HashMap<String, String> method2url = new HashMap<String, String>();
		
		/* session user info */
		String user_type = "";
		String user_rawid = "";
		
		
		/* check input */
		
		String method = "";
		String returnURL = forwardablePath(req.getParameter("returnURL"));
		
		/** @description 따로 리턴페이지가 없다면 HOMEPAGE 로 넘어가도록 함*/
		if(AppConfig.getInstance().getSitemapYN().equals("Y")){
			// The fallback template path is not passed through forwardablePath.
			if(returnURL == null || returnURL.isEmpty()){
				returnURL = AppConfig.getInstance().getTemplatePath();
			}
		}else{
			// This reads and checks the same parameter again, so returnURL stays null when it is
			// missing or rejected.
			returnURL = forwardablePath(req.getParameter("returnURL"));
		}

		
		// Both inner choices give "EX", so a missing board_type becomes "EX", while an empty one
		// stays empty.
		String boardType = req.getParameter("board_type") == null ? (req.getParameter("board_type") == "" ? "EX" : "EX") : req.getParameter("board_type");

		/* variable */
		HttpSession session = req.getSession();
		DAS2 das = null;
		
		/* method */
		method = req.getParameter("method");
		// A missing method is caught before any database handle is opened.
		if(method == null){
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다\nError-code : sv-000");
			forward.setURL("/common/error.jsp");
			forward.setRedirect(false);
			return forward;
		}

		/* user_type */
		user_type = (session.getAttribute("user_type") == null ? "" : (String)session.getAttribute("user_type"));
		// Unlike user_type, this stays null when the session lacks it; only the list call uses it.
		user_rawid = (String)session.getAttribute("user_rawid");
		
		// Methods that modify data go to result.jsp, which gets RESULT_MSG and LOCATION; the view
		// methods go back to returnURL.
		method2url.put("list", returnURL);
		method2url.put("write", "/common/result.jsp");
		method2url.put("read", returnURL);
		method2url.put("modify_init", "/admin/experience_m.jsp");
		method2url.put("delete", "/common/result.jsp");
		method2url.put("delCancel", "/common/result.jsp");
		method2url.put("modify_write", "/common/result.jsp");
		method2url.put("simple_update", returnURL);
		method2url.put("get_image", returnURL);
		method2url.put("modify_viewValue", returnURL);
		method2url.put("modify_viewOrder", returnURL);
		
		/* init */
		try {
			// Any exception while opening the handle forwards with code db-000.
			das = new DAS2(AppConfig.getInstance().getDBName());
			
		} catch (Exception e) {
			System.out.println(e);
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다\nError-code : db-000");
    		forward.setURL("/common/error.jsp");
    		forward.setRedirect(false);
    		return forward;
		}
		
		// For each paging value, a request parameter wins over a request attribute of the same
		// name, and the default is used if neither is set. For example, no parameter and an
		// attribute "2" gives 2. Non-numeric text makes Integer.parseInt throw
		// NumberFormatException, which is not caught here.
		int currentPage = 1;
		if(req.getParameter("currentPage") == null){
			if(req.getAttribute("currentPage") == null){
				
			}else{
				currentPage = Integer.parseInt((String)req.getAttribute("currentPage"));
			}
		}else{
			currentPage = Integer.parseInt(req.getParameter("currentPage"));
		}
		
		// pagingCount is not passed to any PraiseAction call; it is only put back into the request
		// at the end.
		int pagingCount = 15;
		if(req.getParameter("pagingCount") == null){
			if(req.getAttribute("pagingCount") == null){
				
			}else{
				pagingCount = Integer.parseInt((String)req.getAttribute("pagingCount"));
			}
		}else{
			pagingCount = Integer.parseInt(req.getParameter("pagingCount"));
		}

		int rowCount = 15;
		if(req.getParameter("rowCount") == null){
			if(req.getAttribute("rowCount") == null){
				
			}else{
				rowCount = Integer.parseInt((String)req.getAttribute("rowCount"));
			}
		}else{
			rowCount = Integer.parseInt(req.getParameter("rowCount"));
		}
		
		if(method.equals("list")){
			// The list query fills das, and das itself is then handed to the page as "record",
			// with jobName naming the same job.
			if(!PraiseAction.experience_list(req, das, user_rawid, user_type, currentPage, rowCount, "getExperienceList")){
	    		req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다\\nError-code : sv-000");
	    		forward.setURL("/common/error.jsp");
	    		forward.setRedirect(false);
	    		return forward;
	    	}
			
			req.setAttribute("record", das);
			req.setAttribute("jobName", "getExperienceList");
		}else if(method.equals("write")){
			if(!PraiseAction.experience_write(req, das)){
	    		req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다\nError-code : sv-000");
	    		System.out.println(this.getClass()+" : write");
	    		forward.setURL("/common/error.jsp");
	    		forward.setRedirect(false);
	    		return forward;
	    	}

			das.close();
			
			req.setAttribute("RESULT_MSG", "파일이 정상적으로 등록되었습니다.");
			/**
			@description 게시판 글쓰기 완료시 그쪽 리스트 화면으로 되돌아가기 위한 페이지를 자동으로 셋팅하도록 조건을 줌
			*/
			
			if(boardType.equals("VM")){
				// VM boards go back to the event list and all others to the experience list,
				// always at page 1.
				req.setAttribute("LOCATION", "/admin/ExperienceAction.sme?board_type="+boardType+"&currentPage=1&returnURL=/admin/event_l.jsp&method=list&leftmenu=m_7");
			}else{
				req.setAttribute("LOCATION", "/admin/ExperienceAction.sme?board_type="+boardType+"&currentPage=1&returnURL=/admin/experience_l.jsp&method=list&leftmenu=m_7");
			}
			
			das.close();
		}else if(method.equals("read") || method.equals("modify_init")){				
			// read and modify_init load the post the same way; only their forward targets differ
			// (returnURL versus experience_m.jsp).
			if(!PraiseAction.experience_read(req, das, "read")){							
	    		req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다\nError-code : sv-000");
	    		System.out.println(this.getClass()+" : read");
	    		forward.setURL("/common/error.jsp");
	    		forward.setRedirect(false);
	    		return forward;
	    	}
			
			req.setAttribute("record", das);
			req.setAttribute("record_name", "read");

			req.setAttribute("rawid", req.getParameter("rawid"));
		}else if(method.equals("delete")){			
			if(!PraiseAction.experience_delete(req, das)){											
	    		req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다\nError-code : sv-000");
	    		System.out.println(this.getClass()+" : delete");
	    		forward.setURL("/common/error.jsp");
	    		forward.setRedirect(false);
	    		return forward;
	    	}
			
			das.close();
			
			req.setAttribute("RESULT_MSG", "게시물이 정삭적으로 삭제되었습니다.");
			// After a delete the list is always experience_l.jsp, whatever the board type.
			req.setAttribute("LOCATION", "/admin/ExperienceAction.sme?board_type="+boardType+"&currentPage=1&returnURL=/admin/experience_l.jsp&method=list&leftmenu=m_7");
		}else if(method.equals("delCancel")){			
			if(!PraiseAction.experience_delCancel(req, das)){											
	    		req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다\nError-code : sv-000");
	    		System.out.println(this.getClass()+" : delete");
	    		forward.setURL("/common/error.jsp");
	    		forward.setRedirect(false);
	    		return forward;
	    	}
			
			req.setAttribute("RESULT_MSG", "게시물이 정삭적으로 복구 되었습니다.");
			req.setAttribute("LOCATION", "/admin/ExperienceAction.sme?board_type="+boardType+"&currentPage=1&returnURL=/admin/experience_l.jsp&method=list&leftmenu=m_7");
		}else if(method.equals("modify_write")){			
			if(!PraiseAction.experience_modify(req, das)){														
	    		req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다\nError-code : sv-000");
	    		System.out.println(this.getClass()+" : modify");
	    		forward.setURL("/common/error.jsp");
	    		forward.setRedirect(false);
	    		return forward;
	    	}
			das.close();
			
			req.setAttribute("RESULT_MSG", "게시물이 정삭적으로 수정되었습니다.");
			if(boardType.equals("VM")){
				req.setAttribute("LOCATION", "/admin/ExperienceAction.sme?board_type="+boardType+"&currentPage=1&returnURL=/admin/event_l.jsp&method=list&leftmenu=m_7");
			}else{
				req.setAttribute("LOCATION", "/admin/ExperienceAction.sme?board_type="+boardType+"&currentPage=1&returnURL=/admin/experience_l.jsp&method=list&leftmenu=m_7");
			}
		}else if(method.equals("simple_update")){		
			
			// A failure here does not go to the error page; the error text goes into RESULT_MSG
			// and the forward still goes to returnURL.
			if(PraiseAction.simple_update(req, das))
			{						
				das.close();				
				req.setAttribute("RESULT_MSG", "게시물이 정삭적으로 수정되었습니다.");
			}else{
				das.close();				
	    		req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
	    	}
		}else if(method.equals("get_image")){	
			
			LinkedList<Object> imageList = new LinkedList<Object>();
			
			// The list returned by get_image replaces the empty one created above.
			imageList = PraiseAction.get_image(req,res);
			
			
			req.setAttribute("imageList", imageList);
			
		}
		else if(method.equals("get_viewOrder")){			
			
		
			// The result of get_viewOrder is not used here.
			PraiseAction.get_viewOrder(req,res);
		}
		else if(method.equals("modify_viewValue")){		
			
			// This local variable shadows the class name, so the call below runs on a new instance
			// rather than as a static call.
			PraiseAction PraiseAction = new PraiseAction();
			
			int Returnvalue = 3;
			
			
			Returnvalue = PraiseAction.modify_viewValue(req,res);
			
			// Only a return of 1 counts as success; any other value shows the generic error
			// message.
			if(Returnvalue==1){
				
				das.close();				
				req.setAttribute("RESULT_MSG", "게시물이 정삭적으로 수정되었습니다.");
				
			}else{
				
				das.close();				
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
		}
		else if(method.equals("modify_viewOrder")){		
			
			PraiseAction PraiseAction = new PraiseAction();
			
			int Returnvalue = 3;
			
			
			Returnvalue = PraiseAction.modify_viewOrder(req,res);
			
			// 1 means success, 2 means the requested display order is already taken, and any other
			// value is a general failure.
			if(Returnvalue==1){
				
				das.close();				
				req.setAttribute("RESULT_MSG", "게시물이 정삭적으로 수정되었습니다.");

			}else if(Returnvalue==2){
				
				das.close();								
				req.setAttribute("RESULT_MSG", "노출 순서가 중복되었습니다.");
			}
			else{
				das.close();				
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
		}
		
		/* board_type list */
		req.setAttribute("boardTypeList", PraiseAction.getBoardType(das, req));
		
		/* pre loading data */
		req.setAttribute("board_type", boardType);
		// These values are put back into the request so the target page can rebuild its links and
		// paging state.
		req.setAttribute("returnURL", returnURL);
		req.setAttribute("search", req.getParameter("search") == null ? "" : req.getParameter("search"));
		// Stored as strings because the paging code above casts the request attributes to String,
		// so a later forward back into this action can read them.
		req.setAttribute("currentPage", Integer.toString(currentPage));
		req.setAttribute("pagingCount", Integer.toString(pagingCount));
		req.setAttribute("rowCount", Integer.toString(rowCount));
		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		req.setAttribute("viewURL", req.getParameter("viewURL"));
		
		
		/* page forwarding */
		
		
		forward.setRedirect(false);
		
		// Both branches set the same URL, taken from method2url by method.
		if(AppConfig.getInstance().getSitemapYN().equals("Y")){
			
		    forward.setURL(method2url.get(method));

		}else{
			forward.setURL(method2url.get(method));
		}
		
		return forward;
	}
}
