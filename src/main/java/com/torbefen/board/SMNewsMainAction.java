/*
 * Serves main-page fragments chosen by the "method" request parameter and forwards, without
 * redirect, to the view named by "returnURL". Notices for visitors with no session user_type, plus
 * the edu and special boards, are rendered as HTML tables of at most five SM_NEWS_TRX rows. That
 * HTML is cached in static strings shared by all requests and refreshed hourly. Logged-in users
 * instead get the raw notice rows, queried on every request.
 */
package com.torbefen.board;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

public class SMNewsMainAction implements Command {

	/**
	 * Each cache has its own lock, so a slow rebuild of one board does not block requests for the
	 * other two.
	 */
	static Object lock1 = new Object();
	static Object lock2 = new Object();
	static Object lock3 = new Object();

	static String main_notice_str = "";
	static String main_edu_str =  "";
	static String main_special_str  = "";

	/**
	 * Holds the HOUR_OF_DAY (0 to 23) of the last rebuild; the refresh checks compare it against
	 * the current hour.
	 */
	static int main_notice_chk_hour;
	static int main_edu_chk_hour;
	static int main_special_chk_hour;

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res){
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		// A missing attribute becomes "", and that empty value is what routes a visitor to the
		// shared cached notice HTML.
		String user_type = session.getAttribute("user_type") == null ?"" : (String) session.getAttribute("user_type");
		String method = req.getParameter("method");

		Calendar cal = Calendar.getInstance();

		if(method.equals("main_Notice")){//main 공지부분
			if(user_type.equals("")){
				synchronized (lock1) {
					// cached HTML is rebuilt when empty or once per hour at minute 30
					if(main_notice_str.equals("") || (cal.get(Calendar.MINUTE) == 30 && main_notice_chk_hour != cal.get(Calendar.HOUR_OF_DAY))){
						System.out.println("Main Notice Run Time : "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
						// If the query fails the result can be "", so the next request retries the
						// rebuild.
						main_notice_str = main_Notice_new(req, user_type);
						main_notice_chk_hour = cal.get(Calendar.HOUR_OF_DAY);
					}
				}
				req.setAttribute("str", main_notice_str);
				req.setAttribute("flag", req.getParameter("flag"));
				req.setAttribute("board_type", req.getParameter("board_type"));
			}else{
				// This path skips the cache, and "record" holds row maps rather than HTML.
				req.setAttribute("record",main_Notice(req, user_type));
				req.setAttribute("flag", req.getParameter("flag"));
			}
		}else if(method.equals("main_Edu")){//main 교육법령부분
			synchronized (lock2) {
				// This cache rebuilds on the first request in each new hour, not only at minute
				// 30.
				if(main_edu_str == "" || main_edu_chk_hour != cal.get(Calendar.HOUR_OF_DAY)){
					System.out.println("Main Edu Run time : "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
					main_edu_chk_hour = cal.get(Calendar.HOUR_OF_DAY);
					main_edu_str = main_Edu(req,user_type);
				}
			}

			req.setAttribute("flag",req.getParameter("flag"));
			req.setAttribute("str", main_edu_str);

		}else if(method.equals("main_Special")){
			synchronized (lock3) {
				if(main_special_str == "" || main_special_chk_hour != cal.get(Calendar.HOUR_OF_DAY)){
					System.out.println("Main Special Run time : "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
					main_special_chk_hour = cal.get(Calendar.HOUR_OF_DAY);
					// The special board is rendered by the same builder as edu; board_type decides
					// which rows come back.
					main_special_str = main_Edu(req,user_type);
				}
			}
			req.setAttribute("flag",req.getParameter("flag"));
			req.setAttribute("str", main_special_str);
		}

		forward.setRedirect(false);
		// Forwarding rather than redirecting keeps the request attributes set above visible to the
		// view.
		forward.setURL(req.getParameter("returnURL"));
		return forward;
	}

	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	// encodes HTML special characters so stored text is shown as plain text
	static String escapeHtml(String value){
		if(value == null) return null;
		// "&" is replaced first so that the entities added by later replacements are not escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	// keeps script-capable URL schemes out of link targets
	private static String safeUrl(String url){
		if(url == null) return null;
		// Control characters and spaces are stripped and the text is lowercased only for the
		// check. "Java Script:" therefore matches "javascript:", while the untouched original is
		// what gets escaped and returned.
		String s = url.replaceAll("[\\x00-\\x20]", "").toLowerCase();
		if(s.startsWith("javascript:") || s.startsWith("vbscript:") || s.startsWith("data:")){
			return "#";
		}
		return escapeHtml(url);
	}

	public String main_Edu(HttpServletRequest req,String user_Type){
		LinkedList columnMap = new LinkedList();
		LinkedList rowset = new LinkedList();

		String sql = "";
		String where = "";
		StringBuilder sb = new StringBuilder();
		DAS3 das = null;
		int wordBreak = 13;

		// The inner query numbers rows with ROWNUM under a descending primary-key index hint, and
		// the outer filter keeps numbers 1 to 5. A missing franchise_cd is matched as 'N'.
		sql = "SELECT * FROM (SELECT /*+ INDEX_DESC(SM_NEWS_TRX IDX_SM_NEWS_TRX_PK)*/ RAWID, LINK_URL, TITLE, " +
			  "TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, ROWNUM RN " +
			  "FROM SM_NEWS_TRX " +
			  "WHERE NEWS_TYPE_CD = '"+escapeSql(req.getParameter("board_type"))+"' "+where+"AND FRANCHISE_CD = "+
			  (req.getParameter("franchise_cd") == null ? "'N'" : "'" + escapeSql(req.getParameter("franchise_cd")) + "'")+") " +
			  "WHERE RN >= 1 AND RN <= 5";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			rowset = das.select(null, sql, columnMap);
			sb.append("<table border='0' cellpadding='0' cellspacing='0' width='274'>");

			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap<String, String> row = (LinkedHashMap<String, String>)rowset.get(i);
				String tmp_title = row.get("title");
				// Example: a 20-character title becomes its first 13 characters plus "...", 16 in
				// all. Escaping happens after the cut, so the cut cannot split an entity.
				if(tmp_title.length() > wordBreak){
					tmp_title = tmp_title.substring(0, wordBreak) +"...";
				}
				sb.append("<tr>");
				sb.append("<td width='204' class='board-td9'><img src='/images/main/list_bl.gif' border='0'>");
				sb.append("<a href='"+safeUrl(row.get("link_url"))+"' target='_blank'>"+escapeHtml(tmp_title)+"</a></td>");
				sb.append("<td width='70' class='board-td11-1'>"+row.get("create_dt")+"</td>");
				sb.append("</tr>");
			}
			sb.append("</table>");
		} catch (Exception e) {
			// On failure the partly built or empty HTML is still returned and cached by the
			// caller.
			Exception_Error_Print.error_print(e, getClass().getName(), "main_list");
		}
		return sb.toString();
	}

	public LinkedList<String> main_Notice(HttpServletRequest req,String user_Type){
		LinkedList columnMap = new LinkedList();
		LinkedList rowset = new LinkedList();
		
		DAS3 das = null;
		String sql = "";
		String where = "";

		sql = "SELECT * FROM (SELECT /*+ INDEX_DESC(SM_NEWS_TRX IDX_SM_NEWS_TRX_PK) */RAWID, TITLE, " +
				  "TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, ROWNUM RN " +
				  "FROM SM_NEWS_TRX " +
				  "WHERE NEWS_TYPE_CD = '"+escapeSql(req.getParameter("board_type"))+"' "+where+"AND FRANCHISE_CD = "+
				  (req.getParameter("franchise_cd") == null ? "'N'" : "'" + escapeSql(req.getParameter("franchise_cd")) + "'")+") " +
				  "WHERE RN >= 1 AND RN <= 5";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			rowset = das.select(null, sql, columnMap);

		} catch (Exception e) {
			Exception_Error_Print.error_print(e, getClass().getName(), "main_list");
		}
		// When the query throws, the initial empty list is returned, so the view receives no rows
		// rather than null.
		return rowset;
	}

	public String main_Notice_new(HttpServletRequest req,String userType){
		LinkedList columnMap = new LinkedList();
		LinkedList rowset = new LinkedList();
		DAS3 das = null;
		String sql = "";
		String where = "";
		StringBuilder sb = new StringBuilder();
		int wordBreak = 22;

		sql = "SELECT * FROM (SELECT /*+ INDEX_DESC(SM_NEWS_TRX IDX_SM_NEWS_TRX_PK) */ RAWID, TITLE, " +
				  "TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, CASE " +
				  "	WHEN TYPE_A = 'Y' AND TYPE_AT = 'Y' AND TYPE_T = 'Y' AND TYPE_S = 'Y' AND TYPE_P = 'Y' AND TYPE_C = 'Y' THEN 'Y' " +
				  "	ELSE 'N' END TYPE_ALL, ROWNUM RN " +
				  "FROM SM_NEWS_TRX " +
				  "WHERE NEWS_TYPE_CD = '"+escapeSql(req.getParameter("board_type"))+"' "+where+"AND FRANCHISE_CD = "+
				  (req.getParameter("franchise_cd") == null ? "'N'" : "'" + escapeSql(req.getParameter("franchise_cd")) + "'")+") " +
				  "WHERE RN >= 1 AND RN <= 5";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			rowset = das.select(null, sql, columnMap);
			sb.append("<table border='0' cellpadding='0' cellspacing='0' width='274'>");

			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap<String, String> row = (LinkedHashMap<String, String>)rowset.get(i);
				String tmp_title = row.get("title");

				// Titles are cut at 22 characters here, wider than the edu list.
				if(tmp_title.length() > wordBreak){
					tmp_title = tmp_title.substring(0, wordBreak) +"...";
				}

				sb.append("<tr><td width='204' height='15' class='board-td9' title='"+escapeHtml(tmp_title)+"'><img src='/images/main/list_bl.gif' border='0'>");
				// Clicking calls the page's go_read function with the row's rawid; row keys are
				// the lowercased column names.
				sb.append("<a href='javascript:go_read("+row.get("rawid")+");'>"+escapeHtml(tmp_title)+"</a></td>");
				sb.append("<td width='70' class='board-td11-1'>"+row.get("create_dt")+"</td>");
				sb.append("</tr>");
			}

			sb.append("</table>");
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, getClass().getName(), "main_list");
		}
		return sb.toString();
	}
}
