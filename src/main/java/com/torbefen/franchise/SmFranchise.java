/*
 * Serves franchise consultant and academy listings: execute reads the "method" parameter, runs
 * joinList or boss_list against one DAS2 connection, and forwards to a page. Each branch closes
 * that connection, either in its finally block or directly. Errors travel through the ERROR_MSG
 * request attribute, which execute checks last to choose between the error page and the page named
 * by the returnURL parameter.
 */
package com.torbefen.franchise;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SmFranchise implements Command {
	/**
	 * Set to the error page on failures, but execute picks its URL from ERROR_MSG and the request
	 * parameter, not from this field.
	 */
	protected String returnURL = "";
	/*
	 * method 가져오기 
	 */
	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		DAS2 das = null;
		String method = req.getParameter("method");
		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("com.mit.torbefen.franchise.SmFranchise.java");
			System.out.println("UnsupportedEncodingException");
			// No return here, so processing continues. The ERROR_MSG set below later makes execute
			// forward to the error page anyway.
			returnURL = "/common/error.jsp";
			req.setAttribute("ERROR_MSG", "처리 중 에러가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL(returnURL);
		}
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"new DAS2 Exception Error");
			req.setAttribute("ERROR_MSG", "처리 중 에러가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			// Returns at once because without a connection neither query can run.
			return forward;
		}

		if ("join_list".equals(method)) {	//가입 리스트 가져오기
			req.setAttribute("result", joinList(req, das));
		} else if ("boss_list".equals(method)) {	//본사 리스트 가져오기
			boss_list(req, das);
		} else {
			// An unknown or missing method runs no query, so the connection is closed here. The
			// other two branches close it in their own finally blocks.
			das.close();
		}

		/*
		 * leftmenu값 객체에 삽입
		 */
		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		forward.setRedirect(false);
		// Any branch that stored ERROR_MSG wins over returnURL. Forwarding rather than redirecting
		// keeps the request attributes visible to the target page.
		if (req.getAttribute("ERROR_MSG") != null) {
			forward.setURL("/common/error.jsp");
		} else {
			forward.setURL(req.getParameter("returnURL"));
		}
		return forward;
	}
	
	/**
	 * Runs two queries for one franchise's AC consultants. The first keeps rows whose AREA_NAME
	 * starts with one of three bracketed area prefixes, and the second keeps the remaining rows.
	 * The results go to the boss_list and boss_list_1 attributes.
	 */
	public void boss_list(HttpServletRequest req, DAS2 das){
		Vector<HashMap<String, String>> boss_list = new Vector<HashMap<String,String>>();
		Vector<HashMap<String, String>> boss_list_1 = new Vector<HashMap<String,String>>();
		IHashMap columnMap = new IHashMap();
		String f_cd = req.getParameter("franchise_cd");				// 가맹점 코드
		if (f_cd != null) {
			// Doubling each single quote keeps the value inside the quoted SQL literal, so O'Neil
			// becomes O''Neil. A missing parameter stays null and is concatenated as the text
			// null.
			f_cd = f_cd.replace("'", "''");
		}
		String display_yn = "Y";
		DBRecord row = null;
		String sql = "";
		try {
			sql = "SELECT * "
					+ "FROM( "
					+ "SELECT NAME,TEL_NUMBER,SHELL_NUMBER,AREA_NAME,DETAIL_AREA "
					+ "FROM CONSULTANT_MST " 
			    	+ "  WHERE DEL_YN = 'N' "
			    	+ "AND FRANCHISE_CD = '" + f_cd + "' "
			    	+ "AND ORGANIZATION_TYPE_CD = 'AC' "
			    	+ "AND DISPLAY_YN = '" + display_yn + "' "
			    	+ "ORDER BY AREA_NAME,DETAIL_AREA) "
			    	+ "WHERE  AREA_NAME LIKE '[서울]%' "
			    	+ "OR AREA_NAME LIKE '[인천]%' "
			    	+ "OR AREA_NAME LIKE '[경기]%' ";
			das.select("boss_list", sql, columnMap);
			while (das.next("boss_list")) {
				row = das.getRecord("boss_list");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("name", row.getValue("NAME"));
				temp.put("tel_number", row.getValue("TEL_NUMBER"));
				temp.put("shell_number", row.getValue("SHELL_NUMBER"));
				temp.put("area_name", row.getValue("AREA_NAME"));
				temp.put("detail_area", row.getValue("DETAIL_AREA"));
				boss_list.add(temp);
			}
			// Empties the column map before it is reused for the second select.
			columnMap.clear();
			
			// The NOT IN subquery drops every RAWID whose area matches the three prefixes,
			// whatever its franchise. This makes the second list the complement of the first
			// list's area filter.
			sql = "SELECT * "
				+ "FROM( "
				+ " SELECT NAME,TEL_NUMBER,SHELL_NUMBER,AREA_NAME,DETAIL_AREA FROM CONSULTANT_MST "
				+ "WHERE RAWID NOT IN("
				+ "      SELECT RAWID FROM CONSULTANT_MST "
				+ "WHERE AREA_NAME LIKE '[서울]%' "
				+ "OR AREA_NAME LIKE '[인천]%' "
				+ "OR AREA_NAME LIKE '[경기]%' ) "
				+ "AND DEL_YN = 'N' "
				+ "AND FRANCHISE_CD = '" + f_cd + "' "
				+ "AND ORGANIZATION_TYPE_CD = 'AC' " 
				+ "  AND DISPLAY_YN = '" + display_yn + "' "
				+ "ORDER BY AREA_NAME,DETAIL_AREA) ";
			das.select("boss_list1", sql, columnMap);
			while (das.next("boss_list1")) {
				row = das.getRecord("boss_list1");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("name", row.getValue("NAME"));
				temp.put("tel_number", row.getValue("TEL_NUMBER"));
				temp.put("shell_number", row.getValue("SHELL_NUMBER"));
				temp.put("area_name", row.getValue("AREA_NAME"));
				temp.put("detail_area", row.getValue("DETAIL_AREA"));
				boss_list_1.add(temp);
			}
			// Both attributes are set only after both loops finish, so an exception leaves neither
			// attribute set.
			req.setAttribute("boss_list", boss_list);
			req.setAttribute("boss_list_1", boss_list_1);

		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"boss_list");
			returnURL = "/common/error.jsp";
			req.setAttribute("ERROR_MSG",
					"SCT 리스트를 가져 오는 도중 오류가 발생하였습니다.");
			// The finally block still runs after this return, so the connection closes on both
			// success and failure.
			return;
		} finally {
			das.close();
		}
	}
	
//	가입리스트 가져오기
	public Vector<HashMap<String, String>> joinList(HttpServletRequest req, DAS2 das) {
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String sql = "";
		// The area filter is optional: a null or empty area_cd adds nothing. For example,
		// area_cd=11 appends AND AM.AREA_CD = '11' to the join condition.
		String area_cd = req.getParameter("area_cd") == null || req.getParameter("area_cd").equals("") ? "" : "AND AM.AREA_CD = '" + req.getParameter("area_cd").replace("'", "''") + "'";
		try {
			// The consultant and academy filters sit in the ON clause of the inner join, so they
			// still restrict rows. The area name comes from the CODE_MST row in category AREA
			// whose code matches the academy.
			sql = "SELECT * FROM( "
			+ "SELECT CM.NAME AREA_NAME, AM.NAME ACADEMY_NAME, AM.ADDRESS1 "
			+ " FROM CONSULTANT_MST CTM "
			+ "INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CTM.RAWID "
			+ "AND CTM.DEL_YN='N' "
			+ "AND CTM.FRANCHISE_CD = 'N' "
			+ " AND  CTM.ORGANIZATION_TYPE_CD = 'AC' "
			+ "                     " 
			+ " AND AM.DEL_YN = 'N' "
			+ "AND AM.FRANCHISE_CD = 'N' "
			+ "AND AM.ORGANIZATION_TYPE_CD = 'AC' "
			+ " AND AM.DISPLAY_YN = 'Y' " 
			+ area_cd
			+ " INNER JOIN CODE_MST CM "
			+ "ON CM.CATEGORY = 'AREA' "
			+ "AND CM.CODE = AM.AREA_CD "
			+ "WHERE AM.IS_USED = 'A' OR  AM.IS_USED = 'C' "
			+ "ORDER BY CM.NAME, AM.NAME) ";
			das.select("joinList", sql, columnMap);
			while (das.next("joinList")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("joinList");
				temp.put("area_name", row.getValue("AREA_NAME"));
				temp.put("academy_name", row.getValue("ACADEMY_NAME"));
				temp.put("address", row.getValue("ADDRESS1"));
				result.add(temp);
			}
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"joinList");
			returnURL = "/common/error.jsp";
			req.setAttribute("ERROR_MSG",
					"가입 리스트를 가져 오는 도중 오류가 발생하였습니다.");
			// Returns whatever rows were collected before the failure, possibly none. ERROR_MSG
			// then sends execute to the error page.
			return result;
		} finally {
			das.close();
		}
		return result;
	}
}
