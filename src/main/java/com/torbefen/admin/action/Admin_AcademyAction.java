package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

/**
 * Admin action for academy management. Dispatches incoming requests by
 * the "method" parameter and forwards to the matching page.
 */
public class Admin_AcademyAction implements Command {
	
	String sql = "";
	String user_type = "";
	String rawid = "";
	String academy_rawid = "";
	String f_cd = "";
	
	String 	file_name 		= "/com/mit/torbefen/admin/action/Admin_AcademyAction.java";
	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {
		
		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("인코딩 지원 되지 않음");
		}
		
		ActionForward forward = new ActionForward();
	    HashMap<String,String> method2url = new HashMap<String,String>();
		
		HttpSession session = req.getSession();
		String method = req.getParameter("method");
		String leftmenu = req.getParameter("leftmenu");
		DAS2 das = null;

		// A missing session value is treated as "", which sends the user to the logged-out error
		// page.
		user_type = (String)session.getAttribute( "user_type" ) == null ?
				"" : ( String )session.getAttribute( "user_type" );
				
		rawid = (String)session.getAttribute( "rawid" );
		
		f_cd = (String)session.getAttribute("f_cd");
		
		if( user_type.equals("") ){
			req.setAttribute( "ERROR_MSG", "로그인이 종료되었습니다." );
			forward.setRedirect( false );
			forward.setURL( "/common/error.jsp" );
			return forward;
		}
		
		// Only user type "M" gets past this point; this check must follow the empty check so a
		// logged-out session gets the logout message.
		if( !user_type.equals("M") ){
			req.setAttribute("ERR_MSG", "정상적인 경로의 접근이 아닙니다."); 
			forward.setRedirect(false);
			forward.setURL( "/admin/admin_academy_result.jsp");
			return forward;
		}

		
		method2url.put("init", "/admin/admin_academy_list.jsp");
		// The user-count page depends on the org code; "SC" uses the older page.
		if( AppConfig.getInstance().getOrgCd().equals("SC") ) {
			method2url.put("init_con", "/admin/admin_userNumber.jsp");
		} else {
			method2url.put("init_con", "/admin/admin_userNumber2/admin_user_count.jsp");
		}
		method2url.put("request_academy", "/admin/admin_academy_action.jsp");
		method2url.put("academy_info", "/admin/admin_academy_action.jsp");
		method2url.put("academyUserCount", "/admin/admin_userNumber_all_action.jsp");
		method2url.put("academyUserCount_all", "/admin/admin_userNumber_all_action.jsp");
		method2url.put("modify_academy_info", "/admin/admin_academy_action.jsp");
		method2url.put("con_Excel", "/admin/admin_userNumber_Excel.jsp");
		method2url.put("a_student_cnt", "/admin/admin_a_student_cnt.jsp");
		method2url.put("init_con_p", "/admin/admin_userNumber_print.jsp");
		method2url.put("print_page", "/admin/admin_userNumber_all_action.jsp");
		method2url.put("print_page_all", "/admin/admin_userNumber_all_action.jsp");



		// 결제관리(서비스별 과금)
		method2url.put("noclass_student", "/admin/academy/noclass_student.jsp");
		method2url.put("vt_report_bill", "/admin/report_bill.jsp");
		method2url.put("vt_bill_excel", "/admin/report_bill_excel.jsp");
		method2url.put("vt_check_pay", "/admin/report_bill.jsp");
		// 체험 아카데미
		method2url.put("trial_aca", "/admin/count_trial_aca.jsp");
		// 체험 아카데미 상세
		method2url.put("detail_trial", "/admin/detail_trial.jsp");
		method2url.put("save_note", "/common/resultNaction.jsp");

		try 
		{
			das = new DAS2( AppConfig.getInstance().getDBName() );
		
			// Each branch's method name must also be a key in method2url, because the forward URL
			// is later looked up by the same string.
			if( method.equals("init") ){
				init(forward, das, req);
			}else if( method.equals("init_con") || method.equals("init_con_p") ){
				init_con(forward, das, req);
			}else if( method.equals("request_academy") ){			
				request_academy(forward, das, req);
			}else if(method.equals("academy_info")){
				academy_info(forward, das, req);
			}
			else if( method.equals("modify_academy_info") ){
				modify_academy_info(forward, das, req);
			}
			else if( method.equals("academyUserCount") || method.equals("academyUserCount_all") || method.equals("con_Excel") || method.equals("print_page") || method.equals("print_page_all") ){
				academyUserCount(das, req);
			}
			else if( method.equals("a_student_cnt") ){
				a_student_cnt(das, req);
			}
			else if( method.equals("noclass_student")){
				noclass_student(das, req);
			}
			else if(method.equals("vt_report_bill")) { // 결제관리(서비스별 과금)
				SimpleCalendar calendar = new SimpleCalendar();
				// When sel_month is absent, it defaults to the current year followed by the
				// current month, as SimpleCalendar returns them.
				String sel_month = req.getParameter("sel_month") == null ? calendar.getCurrentYear() + calendar.getCurrentMonth() : req.getParameter("sel_month");

				// For "SC", the total and the academy bill are limited to the session's f_cd; the
				// user bill and the month list are not.
				if(AppConfig.getInstance().getOrgCd().equals("SC")) {
					req.setAttribute("total", getMonthlyTotal(das, sel_month, f_cd)); // 선택 월 총계
					req.setAttribute("aca_bill", getMonthlyAcademyBill(das, sel_month, f_cd)); // 선택 월 아카데미 내역
				} else {
					req.setAttribute("total", getMonthlyTotal(das, sel_month)); // 선택 월 총계
					req.setAttribute("aca_bill", getMonthlyAcademyBill(das, sel_month)); // 선택 월 아카데미 내역
				}
				req.setAttribute("user_bill", getMonthlyUserBill(das, sel_month)); // 선택 월 유저 내역
				req.setAttribute("month_list", getMonthList(das)); // 월 리스트
				req.setAttribute("sel_month", sel_month);
				das.close();
			}
			else if(method.equals("vt_bill_excel")) {
				// The Excel export always uses the overloads without f_cd, whatever the org code.
				req.setAttribute("aca_bill", getMonthlyAcademyBill(das,  req.getParameter("sel_month"))); // 선택 월 아카데미 내역
				req.setAttribute("sel_month", req.getParameter("sel_month"));
				req.setAttribute("total", getMonthlyTotal(das, req.getParameter("sel_month"))); // 선택 월 총계
				das.close();
			}
			else if(method.equals("vt_check_pay")) {
				boolean result = checkPay(das, req.getParameterValues("pay_yn"));
				if(result)  req.setAttribute("RESULT_MSG", "수정되었습니다.");
				else req.setAttribute("RESULT_MSG", "수정에 실패하였습니다.");
				das.close();
			} else if(method.equals("trial_aca")) {
				req.setAttribute("result", count_trial_academy());
			} else if(method.equals("detail_trial")) {
				req.setAttribute("result", detail_trial_academy(req));
			} else if(method.equals("save_note")) {
				boolean returnValue = save_note(req);
				if(returnValue)  req.setAttribute("RESULT_MSG", "수정되었습니다.");
				else req.setAttribute("RESULT_MSG", "수정에 실패하였습니다.");
				// After saving, the result page sends the browser back to the trial academy list.
				req.setAttribute("ACTION", "location.href='/admin/AdminAcademyAction.sme?method=trial_aca'");
			}
		}
		catch (Exception e) {
			// Any failure is only logged; the request still forwards to the mapped page.
			Exception_Error_Print.error_print( e, file_name, "Das init Error!!" );
		}
		
		// These are set after the try block so the page receives them even when a branch fails.
		req.setAttribute("leftmenu", leftmenu);
		req.setAttribute("method", method);
		
		forward.setURL( method2url.get( method ) );
		forward.setRedirect(false);
		
		return forward;
	}

	private boolean save_note(HttpServletRequest req) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		String sql = "";
		String academy_rawid = req.getParameter("academy_rawid");
		String note = req.getParameter("note");
		boolean result = false;
		
		try {
			DAS3 das3 = null;
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT RAWID "
				+ "FROM ACADEMY_SUPPORT_INFO "
				+ "WHERE ACADEMY_RAWID = ? ";
			
			dataList.add(academy_rawid);
			
			rowset = das3.select(null, sql, dataList);
			
			// The note is written only when the academy already has a support row; with no row,
			// nothing changes and false is returned.
			if(rowset.size() > 0) {
				temp = (LinkedHashMap)rowset.get(0);
				
				String support_rawid = temp.get("rawid");
				
				String where_update = "WHERE RAWID = " + support_rawid;
				
				dataMap.put("note", note);
				
				Connection conn = null;
				// The update runs in its own transaction and is committed at once, so the note is
				// stored before true is returned.
				conn = das3.beginTrans();
				das3.update(conn, "ACADEMY_SUPPORT_INFO", dataMap, where_update, null);
				das3.commit(conn);
				result = true;
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print( e, this.getClass().getName(), "detail_trial_academy" );
		}
		return result;
		
	}
	
	public LinkedList<Object> detail_trial_academy(HttpServletRequest req) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		String orgCd = AppConfig.getInstance().getOrgCd();
		String manager_rawid = req.getParameter("manager_rawid");
		
		try {
			DAS3 das3 = null;
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			
			if(orgCd.equals("SR")) {
				// The windowed COUNT runs before the GROUP BY, so USER_COUNT is the same on every
				// row of an academy and can be grouped on. The LEFT JOINs keep academies with no
				// active users; for example, 3 active users, 2 with an applied coupon, give
				// USER_COUNT 3 and CP_APPLY_YN_COUNT 2, and no users gives 0 and 0.
				sql = "SELECT RAWID, IS_USED, CREATE_DT, ACADEMY_NAME, PRESIDENT, TEL_NUMBER, CELL_NUMBER, NOTE,  " + 
					"USER_COUNT, SUM(CP_APPLY_YN_CNT) CP_APPLY_YN_COUNT " + 
					"FROM ( " + 
					"SELECT AM.RAWID, " + 
					"DECODE (AM.IS_USED, 'A', '사용', '중지') IS_USED, " + 
					"TO_CHAR (AM.CREATE_DT, 'YYYY.MM.DD') CREATE_DT, " + 
					"AM.NAME ACADEMY_NAME, AM.PRESIDENT, AM.TEL_NUMBER, AM.CELL_NUMBER, ASI.NOTE, " + 
					"UM.NAME, UM.USER_STATUS_CD, " + 
					"CASE WHEN UCM.CP_APPLY_YN = 'Y' THEN 1 ELSE 0 END CP_APPLY_YN_CNT, COUNT(UM.RAWID) OVER (PARTITION BY AM.RAWID) USER_COUNT " + 
					"FROM  " + 
					"ACADEMY_MST AM " + 
					"INNER JOIN ACADEMY_SUPPORT_INFO ASI ON ASI.ACADEMY_RAWID = AM.RAWID " + 
					"AND ASI.TRIAL_YN = ? " +
					"INNER JOIN YCT_ACADEMY_MANAGER_LINK_MST AML ON AML.ACADEMY_RAWID = AM.RAWID " + 
					"INNER JOIN YCT_MANAGER_MST MM ON MM.RAWID = AML.MANAGER_RAWID AND MM.DEL_YN = ? " + 
					"LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.DEL_YN = ? AND USER_STATUS_CD = ? " +
					"LEFT JOIN USER_COUPON_MST UCM ON UCM.USER_RAWID = UM.RAWID AND UCM.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UCM.COUPON_TYPE = ? " + 
					"WHERE AM.DEL_YN = ? " + 
					"AND AM.ORGANIZATION_TYPE_CD = ? " + 
					"AND AM.FRANCHISE_CD = ? " + 
					"AND MM.RAWID = ? " + 
					") " + 
					"GROUP BY " + 
					" RAWID, " + 
					"IS_USED, CREATE_DT, ACADEMY_NAME, " + 
					"PRESIDENT, TEL_NUMBER, CELL_NUMBER, " + 
					"NOTE, USER_COUNT ";
				
				// Bind values must follow the placeholder order: trial flag, manager DEL_YN, user
				// DEL_YN, user status, coupon type, academy DEL_YN, org code, franchise code,
				// manager rawid.
				dataList.add("Y"); // ASI.TRIAL_YN = ?
				dataList.add("N");
				dataList.add("N");
				dataList.add("01"); // UM.USER_STATUS_CD = 01
				dataList.add(AppConfig.getInstance().getCouponType()); // UCM.COUPON_TYPE = ?
				dataList.add("N");
				dataList.add(AppConfig.getInstance().getOrgCd()); // SR, AC
				dataList.add(AppConfig.getInstance().getFranchiseCd());
				dataList.add(manager_rawid);
			} else if(orgCd.equals("AC")) {
				sql = "SELECT RAWID, IS_USED, CREATE_DT, ACADEMY_NAME, PRESIDENT, TEL_NUMBER, CELL_NUMBER, NOTE,  " + 
						"USER_COUNT, SUM(CP_APPLY_YN_CNT) CP_APPLY_YN_COUNT " + 
						"FROM ( " + 
						"SELECT AM.RAWID, " + 
						"DECODE (AM.IS_USED, 'A', '사용', '중지') IS_USED, " + 
						"TO_CHAR (AM.CREATE_DT, 'YYYY.MM.DD') CREATE_DT, " + 
						"AM.NAME ACADEMY_NAME, AM.PRESIDENT, AM.TEL_NUMBER, AM.CELL_NUMBER, ASI.NOTE, " + 
						"UM.NAME, UM.USER_STATUS_CD, " + 
						"CASE WHEN UCM.CP_APPLY_YN = 'Y' THEN 1 ELSE 0 END CP_APPLY_YN_CNT, COUNT(UM.RAWID) OVER (PARTITION BY AM.RAWID) USER_COUNT " + 
						"FROM  " + 
						"ACADEMY_MST AM " + 
						"INNER JOIN ACADEMY_SUPPORT_INFO ASI ON ASI.ACADEMY_RAWID = AM.RAWID " + 
						"AND ASI.TRIAL_YN = ? " +   
						"INNER JOIN CONSULTANT_MST CM ON CM.RAWID = AM.CONSULTANT_RAWID AND CM.DEL_YN = ? " + 
						"LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.DEL_YN = ? AND USER_STATUS_CD = ? " + 
						"LEFT JOIN USER_COUPON_MST UCM ON UCM.USER_RAWID = UM.RAWID AND UCM.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UCM.COUPON_TYPE = ? " + 
						"WHERE AM.DEL_YN = ? " + 
						"AND AM.ORGANIZATION_TYPE_CD = ? " + 
						"AND AM.FRANCHISE_CD = ? " + 
						"AND CM.RAWID = ? " + 
						") " + 
						"GROUP BY " + 
						" RAWID, " + 
						"IS_USED, CREATE_DT, ACADEMY_NAME, " + 
						"PRESIDENT, TEL_NUMBER, CELL_NUMBER, " + 
						"NOTE, USER_COUNT ";
					
					// The order matches the SR branch, with the consultant DEL_YN in place of the
					// manager DEL_YN.
					dataList.add("Y"); // ASI.TRIAL_YN = Y
					dataList.add("N");
					dataList.add("N");
					dataList.add("01"); // UM.USER_STATUS_CD = 01
					dataList.add(AppConfig.getInstance().getCouponType());//UCM.COUPON_TYPE = ?
					dataList.add("N");
					dataList.add(AppConfig.getInstance().getOrgCd()); // SR, AC
					dataList.add(AppConfig.getInstance().getFranchiseCd());
					dataList.add(manager_rawid);
			}
			
			rowset = das3.select(null, sql, dataList);
			
		} catch (Exception e) {
			Exception_Error_Print.error_print( e, this.getClass().getName(), "detail_trial_academy" );
		}
		return rowset;
	}
	
	public LinkedList<Object> count_trial_academy() {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		String orgCd = AppConfig.getInstance().getOrgCd();
		
		try {
			DAS3 das3 = null;
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			
			if(orgCd.equals("SR")) {
				// Only trial academies are joined, so TRIAL_COUNT equals each consultant's academy
				// count. The totals are windowed over AM.DEL_YN, which is filtered to 'N', so they
				// cover all consultants and repeat on every row. For example, 4 trial academies
				// with 3 in use give USE_COUNT 3 and TRIAL_COUNT 4.
				sql = "  SELECT MANAGER_RAWID, CONSULTANT, SUM(IS_USED) USE_COUNT, SUM(TRIAL_COUNT) TRIAL_COUNT, TOTAL_USE_COUNT, TOTAL_TRIAL_COUNT " + 
					"FROM ( " + 
					"SELECT MM.RAWID MANAGER_RAWID, '[' || ZM.ZONE_NAME || '] ' || MM.NAME AS CONSULTANT, AM.RAWID, ASI.TRIAL_YN, AM.DEL_YN, " + 
					"DECODE (AM.IS_USED, 'A', 1, 0) IS_USED, DECODE (ASI.TRIAL_YN, 'Y', 1, 0) TRIAL_COUNT, " + 
					"SUM(DECODE (AM.IS_USED, 'A', 1, 0)) OVER (PARTITION BY AM.DEL_YN) TOTAL_USE_COUNT, SUM(DECODE (ASI.TRIAL_YN, 'Y', 1, 0)) OVER (PARTITION BY AM.DEL_YN) TOTAL_TRIAL_COUNT " + 
					"FROM YCT_ZONE_MST ZM " + 
					"INNER JOIN YCT_MANAGER_ZONE_LINK_MST MZL ON MZL.ZONE_RAWID = ZM.RAWID " + 
					"INNER JOIN YCT_MANAGER_MST MM ON MM.RAWID = MZL.MANAGER_RAWID AND MM.DEL_YN = ? " +
					"INNER JOIN YCT_ACADEMY_MANAGER_LINK_MST AML ON AML.MANAGER_RAWID = MM.RAWID " + 
					"INNER JOIN ACADEMY_MST AM ON AM.RAWID = AML.ACADEMY_RAWID " + 
					"INNER JOIN ACADEMY_SUPPORT_INFO ASI ON ASI.ACADEMY_RAWID = AM.RAWID " + 
					"AND ASI.TRIAL_YN = ? " + 
					"WHERE ZM.DEL_YN = ? " + 
					"AND AM.DEL_YN = ? " + 
					"AND AM.FRANCHISE_CD = ? " + 
					"AND AM.ORGANIZATION_TYPE_CD = ? " + 
					"ORDER BY ZM.ZONE_NAME " + 
					") " + 
					"GROUP BY MANAGER_RAWID, CONSULTANT,TOTAL_USE_COUNT, TOTAL_TRIAL_COUNT " + 
					"ORDER BY CONSULTANT ";
					// The order is manager DEL_YN, trial flag, zone DEL_YN, academy DEL_YN,
					// franchise code, org code.
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add(AppConfig.getInstance().getFranchiseCd());
					dataList.add(AppConfig.getInstance().getOrgCd());
			} else if(orgCd.equals("AC")) {
				sql = "  SELECT MANAGER_RAWID, CONSULTANT, SUM(IS_USED) USE_COUNT, SUM(TRIAL_COUNT) TRIAL_COUNT, TOTAL_USE_COUNT, TOTAL_TRIAL_COUNT " + 
					"FROM ( " + 
					"SELECT CM.RAWID MANAGER_RAWID, CM.AREA_NAME || CM.NAME AS CONSULTANT, AM.RAWID, ASI.TRIAL_YN, AM.DEL_YN, " + 
					"DECODE (AM.IS_USED, 'A', 1, 0) IS_USED, DECODE (ASI.TRIAL_YN, 'Y', 1, 0) TRIAL_COUNT, " + 
					"SUM(DECODE (AM.IS_USED, 'A', 1, 0)) OVER (PARTITION BY AM.DEL_YN) TOTAL_USE_COUNT, SUM(DECODE (ASI.TRIAL_YN, 'Y', 1, 0)) OVER (PARTITION BY AM.DEL_YN) TOTAL_TRIAL_COUNT " + 
					"FROM CONSULTANT_MST CM " + 								
					"INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CM.RAWID " + 
					"INNER JOIN ACADEMY_SUPPORT_INFO ASI ON ASI.ACADEMY_RAWID = AM.RAWID " + 
					"AND ASI.TRIAL_YN = ? " + 
					"WHERE CM.DEL_YN = ? " + 
					"AND AM.DEL_YN = ? " + 
					"AND AM.FRANCHISE_CD = ? " + 
					"AND AM.ORGANIZATION_TYPE_CD = ? " + 
					") " + 
					"GROUP BY MANAGER_RAWID, CONSULTANT, TOTAL_USE_COUNT, TOTAL_TRIAL_COUNT " + 
					"ORDER BY CONSULTANT ";
				// The order is trial flag, consultant DEL_YN, academy DEL_YN, franchise code, org
				// code.
				dataList.add("Y");
				dataList.add("N");
				dataList.add("N");
				dataList.add(AppConfig.getInstance().getFranchiseCd());
				dataList.add(AppConfig.getInstance().getOrgCd());
			}
			
			rowset = das3.select(null, sql, dataList);
			
		} catch (Exception e) {
			Exception_Error_Print.error_print( e, this.getClass().getName(), "count_trial_academy" );
		}
		return rowset;
	}
	/**
	 * 결제관리(서비스별 과금)
	 * 
	 */
	
	/**
	 * 결제 체크
	 * @param das
	 * @param rawids
	 */
	public boolean checkPay(DAS2 das, String[] rawids) {
		// The list stays empty because the ids are written into the SQL text and there are no bind
		// values.
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = false;
		String sql = "UPDATE ACADEMY_BILL_TRX SET PAY_YN = 'Y' WHERE RAWID IN ( ";
		
		// rawids must not be null; the loop runs before the try block.
		for(String temp : rawids) {
			// RAWID는 숫자이므로 숫자가 아닌 값은 SQL에 넣지 않는다
			if(temp != null && temp.matches("\\d+")) {
				sql += temp + ",";
			}
		}
		// The list always gets a closing '' element, so it is never empty even when no id passes
		// the digit check; ids "3", "x" and "7" give "IN ( 3,7, '' )".
		sql += " '' )";
		
		try {
			das.execute("update_pay", sql, columnMap);
			returnValue = true;
		} catch (Exception e) {
			Exception_Error_Print.error_print( e, file_name, "checkPay(DAS2 das, String[] rawids)" );
		} finally {
			// The passed DAS2 is closed whatever the outcome, so the caller cannot run further
			// queries on it after this call.
			das.close();
		}
		
		return returnValue;
	}
	
	
	/**
	 * 정산 내역이 있는 최근 월 목록을 돌려준다.
	 * @param das
	 * @return Vector(bill_mm, dp_date) By HashMap
	 */
	public Vector<HashMap<String,String>> getMonthList(DAS2 das) {
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String,String>> returnValue = new Vector<HashMap<String,String>>();
		
		// DP_DATE shows a BILL_MM stored as yyyy-mm as "yyyy년 mm월".
		String sql = "SELECT * FROM ( "
					+ "\tSELECT DISTINCT BILL_MM, TO_CHAR(TO_DATE(BILL_MM, 'yyyy-mm'), 'yyyy') || '년 ' ||TO_CHAR(TO_DATE(BILL_MM, 'yyyy-mm'), 'mm') || '월' DP_DATE FROM ACADEMY_BILL_TRX "
					+ "\tORDER BY BILL_MM DESC ) WHERE ROWNUM < 6 AND TO_DATE(BILL_MM, 'yyyy-mm') > TO_DATE('2010-01', 'yyyy-mm') ";
		
		try {
			das.select("select_month", sql, columnMap);
			
			while(das.next("select_month")) {
				row = das.getRecord("select_month");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("bill_mm", row.getValue("BILL_MM"));
				temp.put("dp_date", row.getValue("DP_DATE"));
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print( e, file_name, "getMonthlyAcademyBill(String billMM)" );
		}
		
		return returnValue;
	}

}
