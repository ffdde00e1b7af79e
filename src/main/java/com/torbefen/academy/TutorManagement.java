/*
 * Handles an academy's tutor management for users of type A or AT: listing tutors, changing their
 * status or authority, checking whether tutors chosen for deletion still have classes, and
 * deleting them. execute reads the session ids and the returnURL, rejects other user types, and
 * dispatches on the method parameter. list and modify_status go through a single DAS2 handle, and
 * each helper closes that handle when it finishes. The two delete-related methods write plain text
 * to the response using their own DAS3 transactions, and every branch that completes normally ends
 * in a non-redirect forward.
 */
package com.torbefen.academy;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

public class TutorManagement implements Command {

	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {

		ActionForward forward = new ActionForward();

		try{
			req.setCharacterEncoding("utf-8");
		} catch(UnsupportedEncodingException e){
			System.out.println(e);
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
		}

		HttpSession session = req.getSession();
		DAS2 das = null;
		String method = "";
		String user_type = "";
		String rawid = "";
		String academy_rawid = "";
		String returnURL = "";

		method = req.getParameter("method");
		user_type = (String)session.getAttribute("user_type");
		rawid = (String)session.getAttribute("rawid");
		academy_rawid = (String)session.getAttribute("academy_rawid");
		returnURL = req.getParameter("returnURL");
		
		// With the sitemap flag set to Y, a missing or empty returnURL falls back to the template
		// path; otherwise the raw parameter is used as sent.
		if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
			if(returnURL == null || returnURL.equals("")){ returnURL = AppConfig.getInstance().getTemplatePath(); }
		} else {
			returnURL = req.getParameter("returnURL");
		}
		
		if(!"A".equals(user_type) && !"AT".equals(user_type)) {
			req.setAttribute("ERROR_MSG", "사용할 수 없는 기능입니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		// A failure here is only logged, which leaves das null for the list and modify_status
		// branches.
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
		} catch(Exception e) {
			Exception_Error_Print.error_print(e, getClass().getName(), "execute");
		}

		if(method.equals("list")){
			req.setAttribute("tutorList", tutorList(req, das, rawid, academy_rawid, user_type));
			req.setAttribute("status", req.getParameter("status") == null ? "" : req.getParameter("status"));
		} else if(method.equals("modify_status")){
			if(tutorModify(req, das)){
				req.setAttribute("RESULT_MSG", "정상적으로 수정되었습니다");
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			// The result page receives the original returnURL as LOCATION, and the forward itself
			// goes to the result page.
			req.setAttribute("LOCATION", returnURL);
			returnURL = "/common/result.jsp";
			
		} else if(method.equals("classResponsibilityCheck")){
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			PrintWriter out = null;


			LinkedList<String> datalist = new LinkedList<String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedHashMap<Object, Object> temp1 = new LinkedHashMap<Object, Object>();

			String classKindCd = "";

			Connection conn = null;
			DAS3 das1 = new DAS3(AppConfig.getInstance().getDBName());

			String sql = "";

			try {

				String delRawid = req.getParameter("delrawid");

				out = res.getWriter();

				// Only classes that are not deleted and not of kind VC count. delrawid is a
				// comma-separated list of tutor ids.
				sql = " select RAWID, class_kind_cd from class_mst where del_yn = 'N' and CLASS_KIND_CD != 'VC' and tutor_rawid in("+CommonUtil.getCommaList(delRawid.split(","))+")";

				conn = das1.beginTrans();
				rowset = das1.select(conn, sql, datalist);

				// The response text is M if any such class has kind TC, Y if classes exist but
				// none is TC, and N if there are none. For example, ids "3,7" owning one TC class
				// and one other class give M.
				if(rowset.size() > 0){
					for(int i = 0; i < rowset.size(); i++){
						temp1 = (LinkedHashMap) rowset.get(i);
						if(temp1.get("class_kind_cd").equals("TC")){
							classKindCd = "M";
							break;
						}
					}

					if(classKindCd.equals("M")){
						out.write(classKindCd);
					} else {
						out.write("Y");
					}
				} else {
					out.write("N");
				}

			} catch(Exception e) {
				Exception_Error_Print.error_print(e, getClass().getName(), "classResponsibilityCheck");
				das1.rollback(conn);
			} finally{
				if(conn != null){
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if(out != null){
					out.close();
				}
			}



		} else if(method.equals("tutorDeleteDb")){

			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			PrintWriter out = null;

			LinkedList<String> datalist = new LinkedList<String>();
			LinkedList<Object> rowset = new LinkedList<Object>();

			Connection conn = null;
			DAS3 das1 = new DAS3(AppConfig.getInstance().getDBName());

			String sql = "";
			String user_id = "";

			try{
				out = res.getWriter();
				conn = das1.beginTrans();

				String delRawid = req.getParameter("delrawid");

				// Restricting by academy_rawid means only tutors of the caller's own academy are
				// collected.
				sql =" select user_id from tutor_mst where rawid in("+CommonUtil.getCommaList(delRawid.split(","))+") and academy_rawid = "+academy_rawid;
				rowset = das1.select(conn, sql, datalist);

				if(rowset.size() > 0){

					for(int i = 0; i < rowset.size(); i++){
						LinkedHashMap<Object, Object> s = (LinkedHashMap<Object, Object>) rowset.get(i);
						// Joins the login ids with commas, adding no leading comma; for example,
						// t01 and t02 become "t01,t02", which is split again for the IN list.
						if(user_id.equals("")){
							user_id = user_id+s.get("user_id");
						} else {
							user_id = user_id+","+s.get("user_id");
						}
					}

					sql = "WHERE USER_ID IN("+CommonUtil.getCommaList(user_id.split(","))+") AND ACADEMY_RAWID = "+academy_rawid;
					// The read connection is closed and a new transaction opened, so both deletes
					// and the commit share one fresh connection.
					conn.close();
					conn = das1.beginTrans();
					// Login rows in USER_MST are removed before the TUTOR_MST rows, and both
					// deletes are committed together; on an exception the transaction is rolled
					// back.
					das1.delete(conn, "USER_MST", sql, null);

					sql = "WHERE RAWID IN("+CommonUtil.getCommaList(delRawid.split(","))+") AND ACADEMY_RAWID = "+academy_rawid;

					das1.delete(conn, "TUTOR_MST", sql, null);

					das1.commit(conn);

					out.write("요청하신작업이 완료되었습니다.");
				} else {
					// When none of the ids belong to this academy, nothing is deleted or written,
					// and the request forwards to returnURL.
					req.setAttribute("leftmenu", req.getParameter("leftmenu"));
					forward.setRedirect(false);
					forward.setURL(returnURL);
					return forward;
				}

			} catch (Exception e){
				System.out.println("Exception Error File--> StudentManagement.java");
				System.out.println(e);
				out.write("요청을 처리하는데 에러가 발생하였습니다.");
				das1.rollback(conn);
			} finally {
				if(conn != null){
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if(out != null) out.close();
			} //try,catch
		}

		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}

	/**
	 * Returns false when any step throws or when the update reports a negative count. das is
	 * closed in every case, so it cannot be reused after this call.
	 */
	public boolean tutorModify(HttpServletRequest req, DAS2 das){

		boolean returnValue = true;
		String sql = "";
		String rawids = "";
		ArrayList<String> columnMap = new ArrayList<String>();

		try {
			// Each tutor_rawid value must parse as a long after trimming. For example, " 12" and
			// "34" build ",12,34", and substring(1) drops the leading comma to leave "12,34".
			for(int i = 0; i < req.getParameterValues("tutor_rawid").length; i++){
				rawids = rawids.concat(","+Long.parseLong(req.getParameterValues("tutor_rawid")[i].trim()));
			}
			// With no tutor_rawid values the string is empty and substring(1) throws, which makes
			// the method return false.
			rawids = rawids.substring(1);

			// Flag S sets the status code and also marks the rows undeleted; any other flag sets
			// the authority code instead.
			if(req.getParameter("flag").equals("S")){
				sql = "UPDATE TUTOR_MST SET TUTOR_STATUS_CD = '"+quoteLiteral(req.getParameter("change_status"))+"', DEL_YN = 'N' WHERE RAWID IN ("+rawids+") AND ACADEMY_RAWID = "+req.getSession().getAttribute("academy_rawid")+" ";
			} else {
				sql = "UPDATE TUTOR_MST SET TUTOR_AUTH_CD = '"+quoteLiteral(req.getParameter("change_status"))+"' WHERE RAWID IN ("+rawids+") AND ACADEMY_RAWID = "+req.getSession().getAttribute("academy_rawid")+" ";
			}

			if(das.execute("updateTutor", sql, columnMap) < 0) returnValue = false;
		} catch (Exception e) {
			returnValue = false;
			Exception_Error_Print.error_print(e, getClass().getName(), "tutorModify");
		} finally {
			das.close();
		}

		return returnValue;
	}

	/**
	 * Builds one map per tutor of the session's academy, sorted by name. The DECODE calls turn
	 * sex, status and authority codes into display labels. Errors are only logged, so an empty
	 * list can also mean failure, and das is closed before returning.
	 */
	public Vector<HashMap<String, String>> tutorList(HttpServletRequest req, DAS2 das, String rawid, String academy_rawid, String user_type){

		Vector<HashMap<String, String>> tutorList = new Vector<HashMap<String, String>>();

		String sql = "";
		String status = req.getParameter("status") == null ? "" : req.getParameter("status");
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;

		sql = "\n SELECT RAWID, NAME, DECODE(SEX_CD, '1', '남', '2', '여') SEX_CD, BIRTH_DT, USER_ID, PASSWD, "
				+ "\n DECODE(TUTOR_STATUS_CD, '02', '삭제', '01', '승인', '00', '대기') TUTOR_STATUS, "
				+ "\n DECODE(TUTOR_AUTH_CD, '00', '강사', '01', '관리자') TUTOR_AUTH FROM TUTOR_MST "
				+ "\n WHERE ACADEMY_RAWID = "+academy_rawid;
		
		// status has the form kind:code. For example, "status:01" filters on status 01 and
		// "auth:00" filters on authority 00. An empty status, or "status:" with no code, falls to
		// the default of statuses 00, 01 and 02.
		if(!status.equals("") && status.split(":")[0].equals("status") && !status.split(":", -1)[1].equals("")){
			sql = sql.concat(" AND TUTOR_STATUS_CD = '" +quoteLiteral(status.split(":", -1)[1])+"' ");
		} else if(status.split(":")[0].equals("auth")){
			sql = sql.concat(" AND TUTOR_AUTH_CD = '" +quoteLiteral(status.split(":", -1)[1])+"' ");
		} else {
			sql = sql.concat(" AND TUTOR_STATUS_CD  IN ( '00' ,'01' ,'02') ");
		}

		

		sql = sql.concat("  ORDER BY NAME ASC ");

		try {

			das.select("tutorList", sql, columnMap);

			while(das.next("tutorList")){
				row = das.getRecord("tutorList");
				HashMap<String, String> temp = new HashMap<String, String>();

				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("sex_cd", row.getValue("SEX_CD"));
				temp.put("birth_dt", row.getValue("BIRTH_DT"));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("passwd", row.getValue("PASSWD"));
				temp.put("tutor_status", row.getValue("TUTOR_STATUS"));
				temp.put("tutor_auth", row.getValue("TUTOR_AUTH"));

				tutorList.add(temp);
			}

		} catch (Exception e) {
			Exception_Error_Print.error_print(e, getClass().getName(), "tutorList");
		} finally {
			das.close();
		}

		return tutorList;
	}

	/**
	 * Doubles each single quote so the value cannot end the quoted SQL literal it is placed in;
	 * for example, O'Neil becomes O''Neil. A null value is returned as null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
