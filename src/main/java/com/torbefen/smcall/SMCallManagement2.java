/*
 * Handles the call-management screens: it reads the logged-in user from the session, works out the
 * academy id, runs one handler chosen by the "method" request parameter, and forwards to the JSP
 * mapped to that method. Handlers share the DAS2 created in execute and the user fields it fills,
 * and they hand their results to the JSP as request attributes. Errors only set ERROR_MSG, and the
 * forward to the mapped page still happens. A session with no user_id goes to the end-session page
 * before any database work.
 */
package com.torbefen.smcall;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.common.ClassAction;
import com.torbefen.common.UserAction;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SMCallManagement2 implements Command {

	/**
	 * These fields are refilled from the session on every execute call and read by the handlers,
	 * so they hold one request's values at a time and rely on execute being synchronized.
	 */
	String user_id = "";
	String user_type = "";
	String user_rawid = "";
	String academy_rawid = "";
	String fileName	=	"/com/mit/torbefen/smcall/SMCallManagement.java";
	/**
	 * Filled inside execute on every call; putting the same seven keys again overwrites them, so
	 * the map does not grow.
	 */
	HashMap<String, String> method2url = new HashMap<String, String>();

	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res) {

			try 
			{
				// Must run before the first getParameter call, otherwise the parameters are
				// decoded with the container's default encoding.
				req.setCharacterEncoding("utf-8");
			} 
			catch (UnsupportedEncodingException e) 
			{
				System.out.println("euc-8 is not supported!!");
				System.out.println("Error File Name --> /com/mit/torbefen/smcall/SMCallManagement2.java");
			}

			ActionForward	forward		= new ActionForward();
			DAS2					das 			= null;
			String 				method 		= req.getParameter("method");

			String 				sql 		= "";
			HttpSession 	session  	= null;
			IHashMap 			columnData = new IHashMap();													
			DBRecord			row 		= null;																			

			session	=	req.getSession();
			
			user_rawid = (String)session.getAttribute("rawid");
			user_id = (String)session.getAttribute("user_id");
			user_type = (String)session.getAttribute("user_type");

			if ( user_id == null )	
			{
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}

			method2url.put("init", 							"/call/call_en_write.jsp");
			method2url.put("req_student", 			"/call/makeSMCallUserList.jsp");
			method2url.put("req_enList", 				"/call/makeEnList.jsp");
			method2url.put("view_write", 				"/call/call_en_view.jsp");
			method2url.put("movie", 						"/call/call_movie_list.jsp");
			method2url.put("getMovieList", 			"/call/makeMovieList.jsp");
			method2url.put("view_evaluation", 	"/call/evaluation.jsp");

			try 
			{
				das	= new DAS2(AppConfig.getInstance().getDBName());

				// For user types T and AT the academy comes from tutor_mst by the user's rawid;
				// any other type uses its own rawid, so rawid "15" gives academy_rawid "15".
				if (user_type.equals("T") || user_type.equals("AT")){
					sql = "SELECT academy_rawid FROM tutor_mst WHERE rawid = :user_rawid";
					columnData.put("user_rawid", user_rawid);

					das.select("class_rawid",  sql, columnData);
					// Only the first returned row is read, and its ACADEMY_RAWID is stored as a
					// string for later binds.
					das.next("class_rawid");

					row 					= das.getRecord("class_rawid");

					academy_rawid = Integer.toString(row.getInt("ACADEMY_RAWID"));
				}
				else
					academy_rawid = user_rawid;

				// "init" and "movie" run the same class-list handler but forward to different
				// pages; a method value not listed here runs no handler.
				if (method.equals("init"))
					req_classList(das, req);
				else if (method.equals("req_student"))
					req_userList(das, req, method);
				else if (method.equals("req_enList"))
					req_enList(das, req);
				else if (method.equals("view_write"))
					view_write(das, req, method);
				else if (method.equals("movie"))
					req_classList(das, req);
				else if (method.equals("getMovieList"))
					getMovieList(das, req);
				else if (method.equals("view_evaluation"))
					view_evaluation(das, req, method);

				
			} 
			catch (Exception e) 
			{
				// The catch does not return, so the forward below still sends the user to the
				// mapped page with ERROR_MSG set and possibly no data.
				System.out.println(e);
				System.out.println("Exception Error!! FileName --> com/mit/torbefen/smcall/SMCallManagement2.java");
				req.setAttribute("ERROR_MSG", "처리 중 오류가 발생했습니다.");
			}

			// A server-side forward rather than a redirect, so the request attributes set by the
			// handlers reach the JSP.
			forward.setRedirect(false);
			forward.setURL(method2url.get(method));
			return forward;
	}

	/**
	 * Builds an IN list with one named bind per userRawid value, so user ids are never pasted into
	 * the SQL; if the parameter is missing, an empty list is published.
	 */
	public void getMovieList (DAS2 das, HttpServletRequest req) {
		String[] 											user_list = req.getParameterValues("userRawid");
		Vector<HashMap<String, String>> 	movieList = new Vector<HashMap<String, String>>();

		String 												userList = "", sql = "";
		IHashMap 											columnMap = new IHashMap();
		DBRecord											row 	= null;

		if (user_list == null) {
			req.setAttribute("movieList", movieList);
			return;
		}

		// one bind placeholder per requested user
		for (int i = 0; i < user_list.length; i++) {
			userList = userList.concat(":user_rawid" + i + ",");
			columnMap.put("user_rawid" + i, user_list[i]);
		}

		// Trims the trailing comma: two users give ":user_rawid0,:user_rawid1".
		userList = userList.substring(0, userList.length() - 1);
		columnMap.put("academy_rawid", academy_rawid);

		// Keeps only calls with a stream URL from the last 28 days, compared as yyyy-mm-dd
		// strings, for students of this academy in NC-kind classes; class_name is used only for
		// ordering and is not copied into the row maps.
		sql = "select distinct um.name, um.user_id, to_char(ct.call_dt, 'yyyy-mm-dd') call_dt, ct.writing_title, ct.stream_url, cm.class_name " +
				"from call_time_trx ct " +
				"inner join user_mst um on um.rawid = ct.user_rawid " +
				"inner join class_user_link_mst cu on cu.user_rawid = um.rawid " +
				"inner join class_mst cm on cm.rawid = cu.class_rawid AND CM.CLASS_KIND_CD = 'NC' " +
				"where ct.user_rawid in ( " + userList + ") and um.academy_rawid = :academy_rawid and to_char(call_dt, 'yyyy-mm-dd') >= to_char(sysdate - 28, 'yyyy-mm-dd') and stream_url is not null " +
				"order by cm.class_name, um.name ";

		try {
			das.select("getMovieList", sql, columnMap);

			while(das.next("getMovieList"))
			{
				row 								= das.getRecord("getMovieList");
				HashMap<String, String> temp = new HashMap<String, String>();

				temp.put("name", row.getValue("NAME"));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("call_dt", row.getValue("CALL_DT"));
				temp.put("writing_title", row.getValue("WRITING_TITLE"));
				temp.put("stream_url", row.getValue("STREAM_URL"));

				movieList.add(temp);
			}

			das.close();

			req.setAttribute("movieList", movieList);
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e,this.getClass().getName(),"getMovieList");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생했습니다.");
		}
	}

	/**
	 * ClassAction runs the class query on das under the job name "getClassList", and the JSP gets
	 * both das and that job name, so das is not closed here.
	 */
	public void req_classList (DAS2 das, HttpServletRequest req) {
		// user_rawid is parsed as an int; a non-numeric value throws, and the catch in execute
		// handles it.
		ClassAction.getClassList(user_type, Integer.parseInt(user_rawid), academy_rawid, "rawid, class_name", "getClassList", das);

		req.setAttribute("record", das);
		req.setAttribute("record_name", "getClassList");
	}

	public void req_userList (DAS2 das, HttpServletRequest req, String method) {
		String[] 											class_list 	= req.getParameterValues("class_rawid");
		Vector<HashMap<String, String>> 	userInfo 		= new Vector<HashMap<String, String>>();

		// A null result from UserAction counts as failure and produces ERROR_MSG instead of
		// userInfo.
		userInfo = UserAction.getClassUser_SMCall (das, class_list);

		if (userInfo == null)
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
		else
			req.setAttribute("userInfo", userInfo);

		das.close();
	}

	public void req_enList (DAS2 das, HttpServletRequest req) {
		String[] 											user_list = req.getParameterValues("userRawid");
		Vector<HashMap<String, String>> 	enList = new Vector<HashMap<String, String>>();

		enList = UserAction.getEnList(das, user_list, academy_rawid);

		if (enList == null) {
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
		}
		else
			req.setAttribute("enList", enList);

		das.close();
	}

	/**
	 * record_name is set to the same method string passed to UserAction, and das stays open for
	 * the JSP.
	 */
	public void view_write (DAS2 das, HttpServletRequest req, String method) {
		UserAction.getEnContents(das, req, method);

		req.setAttribute("record", das);
		req.setAttribute("record_name", method);
	}

	public void view_evaluation (DAS2 das, HttpServletRequest req, String method) {
		UserAction.getEvaluations(das, req, method);	

		req.setAttribute("record", das);
		req.setAttribute("record_name", method);
	}
}
