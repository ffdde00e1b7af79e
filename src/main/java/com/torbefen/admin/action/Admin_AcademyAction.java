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
	
    /**
     * Written by noclass_student and a_student_cnt just before each select. The getMonthly*
     * methods declare a local sql that shadows it.
     */
	/**
	 * This field holds the last statement built. The catch blocks report it, so it names the step
	 * that failed.
	 */
	String sql = "";
	String user_type = "";
	String rawid = "";
	String academy_rawid = "";
    /**
     * Spliced into the franchise-code filters of noclass_student and a_student_cnt. execute
     * assigns it from the session.
     */
	/**
	 * This value goes inside quoted literals in every 'aca' query, so it limits all those counts
	 * to one franchise code. It is an instance field, so every call on the same instance shares
	 * it. The 'pran' queries never read it.
	 */
	String f_cd = "";
	
    /**
     * Passed to Exception_Error_Print as the location tag for logged errors.
     */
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

    // 이달의 매출내역 합계급액
    public HashMap<String, String> getMonthlyTotal(DAS2 das, String billMM) {
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        HashMap<String, String> returnValue = new HashMap<String, String>();
        // There is no GROUP BY, so the aggregate yields exactly one row even for a month with no
        // bills, and then every SUM is NULL. TO_CHAR returns text with a leading sign position,
        // e.g. 1234567 becomes " 1,234,567". Oracle prints '#' when a value has more digits than
        // the mask allows.
        String sql = "SELECT 'TOTAL' TITLE, TO_CHAR(SUM(ABT.TOTAL_BILL), '99,999,999') TOTAL_BILL, TO_CHAR(SUM(ABT.PRE_BILL), '99,999,999') PRE_BILL,"
                + "       TO_CHAR(SUM(ABT.PRE_BILL_COUNT), '999,999') PRE_BILL_COUNT, TO_CHAR(SUM(ABT.POST_BILL), '99,999,999') POST_BILL, TO_CHAR(SUM(ABT.POST_BILL_COUNT), '999,999') POST_BILL_COUNT,"
                + "      TO_CHAR(SUM(ABT.REFUND_BILL), '99,999,999') REFUND_BILL, TO_CHAR(SUM(ABT.REFUND_COUNT), '999,999') REFUND_COUNT  FROM ACADEMY_BILL_TRX ABT "
                + " RIGHT OUTER JOIN ACADEMY_MST AM ON ABT.ACADEMY_RAWID = AM.RAWID AND AM.FRANCHISE_CD = 'VT' "
                + " WHERE ABT.BILL_MM= :BILL_MM ";
        // The month goes in as the named parameter for :BILL_MM, not as text in the statement.
        columnMap.put("bill_mm", billMM);
        try {
            das.select("select_total", sql, columnMap);
            // At most one row comes back, so the loop fills the map once.
            while (das.next("select_total")) {
                row = das.getRecord("select_total");
                returnValue.put("title", row.getValue("TITLE"));
                returnValue.put("total_bill", row.getValue("TOTAL_BILL"));
                returnValue.put("pre_bill", row.getValue("PRE_BILL"));
                returnValue.put("pre_bill_count", row.getValue("PRE_BILL_COUNT"));
                returnValue.put("post_bill", row.getValue("POST_BILL"));
                returnValue.put("post_bill_count", row.getValue("POST_BILL_COUNT"));
                returnValue.put("refund_bill", row.getValue("REFUND_BILL"));
                returnValue.put("refund_count", row.getValue("REFUND_COUNT"));
            }
        } catch (Exception e) {
            // A failure is only logged. The caller gets an empty or partly filled map and cannot
            // tell it apart from a month without data.
            Exception_Error_Print.error_print(e, file_name, "getMonthlyTotal(DAS2 das, String billMM)");
        }
        return returnValue;
    }

    // 월별 아카데미 사용료 Table의 list
    public Vector<HashMap<String, String>> getMonthlyAcademyBill(DAS2 das, String billMM) {
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
        // Rows are ordered by academy name. The amount and count columns arrive already formatted
        // as strings.
        String sql = "SELECT *  FROM ( SELECT ABT.RAWID, AM.NAME ACADEMY_NAME, ABT.ACADEMY_RAWID, "
                + "to_char(ABT.TOTAL_BILL, '99,999,999') total_bill, to_char(ABT.PRE_BILL, '99,999,999') pre_bill,"
                + "      to_char(ABT.PRE_BILL_COUNT, '999,999') pre_bill_count, to_char(ABT.POST_BILL, '99,999,999') post_bill, "
                + "to_char(ABT.POST_BILL_COUNT, '99,999,999') post_bill_count,"
                + "      to_char(ABT.REFUND_BILL, '99,999,999') refund_bill, to_char(ABT.REFUND_COUNT, '999,999') refund_count, ABT.BILL_MM, "
                + "ABT.CHECK_DT, ABT.PAY_YN FROM ACADEMY_BILL_TRX ABT "
                + "RIGHT OUTER JOIN ACADEMY_MST AM ON ABT.ACADEMY_RAWID = AM.RAWID AND AM.FRANCHISE_CD = 'VT' "
                + "WHERE ABT.BILL_MM= :BILL_MM "
                + "ORDER BY AM.NAME ) ";
        columnMap.put("bill_mm", billMM);
        try {
            das.select("monthly_aca_bill", sql, columnMap);
            while (das.next("monthly_aca_bill")) {
                row = das.getRecord("monthly_aca_bill");
                HashMap<String, String> temp = new HashMap<String, String>();
                // Ids are read as int and turned back into strings, so every value in the map is a
                // String.
                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
                temp.put("academy_name", row.getValue("ACADEMY_NAME"));
                temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("total_bill", row.getValue("TOTAL_BILL"));
                temp.put("pre_bill", row.getValue("PRE_BILL"));
                temp.put("pre_bill_count", row.getValue("PRE_BILL_COUNT"));
                temp.put("post_bill", row.getValue("POST_BILL"));
                temp.put("post_bill_count", row.getValue("POST_BILL_COUNT"));
                temp.put("refund_bill", row.getValue("REFUND_BILL"));
                temp.put("refund_count", row.getValue("REFUND_COUNT"));
                temp.put("bill_mm", row.getValue("BILL_MM"));
                temp.put("check_dt", row.getDate("CHECK_DT").toString());
                temp.put("pay_yn", row.getValue("PAY_YN"));
                returnValue.add(temp);
            }
        } catch (Exception e) {
            // Returns the rows collected before any failure.
            Exception_Error_Print.error_print(e, file_name, "getMonthlyAcademyBill(String billMM)");
        }
        return returnValue;
    }

    // 월별 매출금액 Detail
    public Vector<HashMap<String, String>> getMonthlyUserBill(DAS2 das, String billMM) {

        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();

        // Ordered by ACADEMY_RAWID, then student name, so all rows of one academy are adjacent.
        // JOIN_DT is formatted in SQL as YYYY-MM-DD.
        String sql = "SELECT * FROM ( SELECT UM.NAME USER_NAME, UM.USER_ID, "
                + "UBT.ACADEMY_RAWID, to_char(UBT.TOTAL_BILL, '99,999,999') total_bill, to_char(UBT.PRE_BILL, '99,999,999') pre_bill, to_char(UBT.POST_BILL, '99,999,999') post_bill,"
                + "      to_char(UBT.REFUND_BILL, '99,999,999') refund_bill, UBT.CHECK_DT, UBT.APPLY_DT, TO_CHAR(UM.CREATE_DT, 'YYYY-MM-DD') JOIN_DT "
                + "FROM USER_BILL_TRX UBT RIGHT OUTER JOIN USER_MST UM ON UM.RAWID = UBT.USER_RAWID "
                + "WHERE UBT.BILL_MM=:BILL_MM ORDER BY UBT.ACADEMY_RAWID, UM.NAME) ";
        columnMap.put("bill_mm", billMM);
        try {
            das.select("monthly_user_bill", sql, columnMap);
            while (das.next("monthly_user_bill")) {
                row = das.getRecord("monthly_user_bill");
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("user_name", row.getValue("USER_NAME"));
                temp.put("user_id", row.getValue("USER_ID"));
                temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("total_bill", row.getValue("TOTAL_BILL"));
                temp.put("pre_bill", row.getValue("PRE_BILL"));
                temp.put("post_bill", row.getValue("POST_BILL"));
                temp.put("refund_bill", row.getValue("REFUND_BILL"));
                temp.put("check_dt", row.getDate("CHECK_DT").toString());
                temp.put("apply_dt", row.getValue("APPLY_DT"));
                temp.put("class_name", row.getValue("CLASS_NAME"));
                temp.put("join_dt", row.getValue("JOIN_DT"));
                returnValue.add(temp);
            }

        } catch (Exception e) {
            Exception_Error_Print.error_print(e, file_name, "getMonthlyUserBill(String billMM)");
        }
        return returnValue;
    }

    // 미배정된 학생들
    public void noclass_student(DAS2 das, HttpServletRequest req) {
        // Sets the request attributes "noclass" (one row per unassigned student) and "all_noclass"
        // (one row per academy). Closes das when it finishes, even on failure, so the caller must
        // not use it afterwards.
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector<HashMap<String, String>> noclass = new Vector<HashMap<String, String>>();

        // Stays empty unless the org code is SC. In that case only SC-type academies qualify. The
        // surrounding spaces keep the SQL tokens apart once it is appended.
        String orgcd_sc = "";
        if (AppConfig.getInstance().getOrgCd().equals("SC")) {
            orgcd_sc = " AND ORGANIZATION_TYPE_CD = 'SC' ";
        }

        //미배정 아카데미 개별 카운트
        sql = "SELECT * FROM(" +
                "   SELECT ACADEMY_RAWID,count(academy_rawid)over(partition by academy_rawid) user_cnt," +
                "      ACADEMY_NAME,RAWID,USER_RAWID, CLASS_RAWID,ADDRESS1,ADDRESS2,USER_NAME,USER_ID,CREATE_DT,PARENTNUM,TELNUM,SHELNUM FROM (" +
                "            SELECT AM.RAWID ACADEMY_RAWID,UM.RAWID, USER_RAWID, CLASS_RAWID,UM.ADDRESS1,UM.ADDRESS2, UM.NAME USER_NAME, UM.USER_ID," +
                "                TO_CHAR(UM.CREATE_DT,'YYYY-MM-DD') CREATE_DT,UM.PARENTNUM,UM.TELNUM,UM.SHELNUM,  AM.NAME ACADEMY_NAME" +
                "             FROM USER_MST UM" +
                "                INNER JOIN ACADEMY_MST AM" +
                "                 ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N'" +
                "                      AND UM.USER_STATUS_CD='01' and AM.FRANCHISE_CD = '" + f_cd + "'" +
                "                LEFT JOIN CLASS_USER_LINK_MST CL ON UM.RAWID = CL.USER_RAWID" +
                "                  WHERE UM.USER_TYPE_CD = 'S' )" +
                "    WHERE ACADEMY_RAWID IN(SELECT RAWID FROM ACADEMY_MST WHERE IS_USED = 'A' AND DEL_YN='N' and franchise_cd = '" + f_cd + "' " + orgcd_sc + ")" +
                "  AND USER_RAWID IS NULL ORDER BY ACADEMY_NAME,USER_NAME)   ";
        try {
            das.select("student_cnt", sql, columnMap);
            while (das.next("student_cnt")) {
                row = das.getRecord("student_cnt");
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
                temp.put("academy_name", row.getValue("ACADEMY_NAME"));
                temp.put("user_rawid", Integer.toString(row.getInt("RAWID")));
                temp.put("address1", row.getValue("ADDRESS1"));
                temp.put("address", row.getValue("ADDRESS1") + row.getValue("ADDRESS2"));
                temp.put("user_name", row.getValue("USER_NAME"));
                temp.put("user_id", row.getValue("USER_ID"));
                temp.put("create_dt", row.getValue("CREATE_DT"));
                temp.put("parentnum", row.getValue("PARENTNUM"));
                temp.put("telnum", row.getValue("TELNUM"));
                temp.put("shelnum", row.getValue("SHELNUM"));
                noclass.add(temp);
            }
            // Set before the second query runs. If the second query fails, "noclass" is still
            // present and "all_noclass" is not.
            req.setAttribute("noclass", noclass);

            Vector<HashMap<String, String>> all_noclass = new Vector<HashMap<String, String>>();
            //미배정 아카데미
            sql = "SELECT * FROM(" +
                    "   SELECT DISTINCT ACADEMY_RAWID,ACADEMY_NAME, COUNT(RAWID)OVER(PARTITION BY ACADEMY_RAWID) USER_CNT,PRESIDENT, ACADEMY_USER_ID, TEL_NUMBER," +
                    "       CELL_NUMBER,ADDRESS1,ADDRESS2" +
                    "      FROM (" +
                    "            SELECT AM.RAWID ACADEMY_RAWID,UM.RAWID, USER_RAWID, CLASS_RAWID, UM.USER_ID, AM.NAME ACADEMY_NAME,AM.PRESIDENT, AM.USER_ID ACADEMY_USER_ID, AM.TEL_NUMBER," +
                    "               AM.CELL_NUMBER,AM.ADDRESS1,AM.ADDRESS2" +
                    "             FROM USER_MST UM" +
                    "                INNER JOIN ACADEMY_MST AM" +
                    "                 ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N'" +
                    "                                             AND UM.USER_STATUS_CD='01' AND AM.FRANCHISE_CD = '" + f_cd + "'" +
                    "                LEFT JOIN CLASS_USER_LINK_MST CL" +
                    "                 ON UM.RAWID = CL.USER_RAWID)" +
                    "    WHERE ACADEMY_RAWID IN(SELECT RAWID FROM ACADEMY_MST WHERE IS_USED = 'A' AND DEL_YN='N' AND FRANCHISE_CD = '" + f_cd + "' " + orgcd_sc + ")" +
                    "  AND USER_RAWID IS NULL ORDER BY ACADEMY_NAME)   ";
            das.select("all_cnt", sql, columnMap);
            while (das.next("all_cnt")) {
                row = das.getRecord("all_cnt");
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("academy_name", row.getValue("ACADEMY_NAME"));
                temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
                temp.put("president", row.getValue("PRESIDENT"));
                temp.put("academy_user_id", row.getValue("ACADEMY_USER_ID"));
                temp.put("tel_number", row.getValue("TEL_NUMBER"));
                temp.put("cell_number", row.getValue("CELL_NUMBER"));
                temp.put("address", row.getValue("ADDRESS1") + row.getValue("ADDRESS2"));
                all_noclass.add(temp);
            }

            req.setAttribute("all_noclass", all_noclass);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, file_name, "a_student_cnt");
            // The finally block still closes das after this return.
            return;
        } finally {
            das.close();
        }
    }

    // 지역별 학생수
    public void a_student_cnt(DAS2 das, HttpServletRequest req) {
        // Sets "student_cnt" and "mode" on the request. Like noclass_student, it closes das in all
        // cases.
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector<HashMap<String, String>> student_cnt = new Vector<HashMap<String, String>>();

        // A missing mode means "aca". Any other value selects the franchise grouping.
        String mode = req.getParameter("mode") == null ? "aca" : req.getParameter("mode");
        if (mode.equals("aca")) {
            if (AppConfig.getInstance().getOrgCd().equals("SC")) {
                // SC: only used SC-type academies. The consultant is LEFT-joined, so academies
                // without one are kept with a null area and consultant. CNT counts active 'S'
                // students per academy and is 0 when there are none. AREA_CNT counts academies per
                // area, and SCT_CNT counts academies per area and consultant.
                sql = "SELECT NAME, COUNT(NAME) OVER(PARTITION BY NAME) AREA_CNT, C_RAWID, CONSULTANT_NAME,"
                        + "          COUNT(CONSULTANT_NAME) OVER(PARTITION BY NAME,CONSULTANT_NAME) SCT_CNT,ACA_RAWID, ACADEMY_NAME, CNT"
                        + "        FROM("
                        + "              SELECT RAWID ACA_RAWID,NAME,C_RAWID,CONSULTANT_NAME, ACADEMY_NAME,CNT"
                        + "             FROM ("
                        + "                     SELECT DISTINCT CS.AREA_NAME NAME, AM.RAWID, AM.NAME ACADEMY_NAME,CS.RAWID C_RAWID,CS.NAME CONSULTANT_NAME,"
                        + "                 COUNT(UM.RAWID) OVER (PARTITION BY UM.ACADEMY_RAWID) CNT"
                        + "        FROM ACADEMY_MST AM"
                        + "            LEFT OUTER JOIN USER_MST UM ON UM.USER_TYPE_CD = 'S' AND UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '" + f_cd + "'"
                        + "     LEFT JOIN CONSULTANT_MST CS ON AM.CONSULTANT_RAWID = CS.RAWID AND CS.FRANCHISE_CD = '" + f_cd + "'"
                        + "     WHERE AM.DEL_YN = 'N' AND AM.ORGANIZATION_TYPE_CD = 'SC' AND AM.IS_USED = 'A' AND AM.FRANCHISE_CD ='" + f_cd + "'"
                        + "     ORDER BY AREA_NAME,CONSULTANT_NAME))";
            } else {
                // Non-SC: the INNER JOINs drop academies without an 'AC' consultant or without a
                // status code. IS_USED is not filtered here, so academies of every status appear,
                // and ACADEMY_STATUS carries the status name.
                sql = "SELECT NAME, COUNT(NAME) OVER(PARTITION BY NAME) AREA_CNT, C_RAWID, CONSULTANT_NAME,"
                        + "           COUNT(CONSULTANT_NAME) OVER(PARTITION BY NAME,CONSULTANT_NAME) SCT_CNT,ACA_RAWID, ACADEMY_NAME, CNT,ACADEMY_STATUS"
                        + "         FROM("
                        + "               SELECT RAWID ACA_RAWID,NAME,C_RAWID,CONSULTANT_NAME, ACADEMY_NAME,CNT,ACADEMY_STATUS"
                        + "              FROM ("
                        + "                      SELECT DISTINCT CS.AREA_NAME NAME, AM.RAWID, AM.NAME ACADEMY_NAME,CS.RAWID C_RAWID,CS.NAME CONSULTANT_NAME,"
                        + "                  COUNT(UM.RAWID) OVER (PARTITION BY UM.ACADEMY_RAWID) CNT, CM.NAME ACADEMY_STATUS"
                        + "         FROM ACADEMY_MST AM"
                        + "             LEFT OUTER JOIN USER_MST UM ON UM.USER_TYPE_CD = 'S' AND UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '" + f_cd + "'"
                        + "      INNER JOIN CONSULTANT_MST CS ON AM.CONSULTANT_RAWID = CS.RAWID AND CS.FRANCHISE_CD = '" + f_cd + "'  AND CS.ORGANIZATION_TYPE_CD = 'AC'"
                        + "     INNER JOIN CODE_MST CM ON CM.CODE = AM.IS_USED AND CM.CATEGORY = 'ACADEMY_STATUS_CD'"
                        + "     WHERE AM.DEL_YN = 'N'  AND AM.FRANCHISE_CD ='" + f_cd + "'"
                        + "      ORDER BY AREA_NAME,CONSULTANT_NAME)) ";
            }
        } else {
            if (AppConfig.getInstance().getOrgCd().equals("SC")) {
                // Franchise grouping: NAME holds the franchise code, CONSULTANT_NAME the franchise
                // name, and SCT_CNT the number of used academies in that franchise. The aliases
                // match the aca queries so one loop reads either result. UC keeps only academies
                // with USER_CNT > 0, so for academies without active students CNT comes back NULL.
                sql = "SELECT * FROM("
                        + "    SELECT DISTINCT CM.CODE NAME,CM.RAWID C_RAWID, CM.NAME CONSULTANT_NAME, AM.F_CNT SCT_CNT,AM.RAWID ACA_RAWID, AM.NAME ACADEMY_NAME, UC.USER_CNT CNT"
                        + "      FROM ("
                        + "        SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD'"
                        + "        )CM"
                        + "    INNER JOIN ("
                        + "        SELECT RAWID ,FRANCHISE_CD,NAME,COUNT(RAWID)OVER(PARTITION BY FRANCHISE_CD) F_CNT"
                        + "         FROM ACADEMY_MST WHERE DEL_YN = 'N' AND FRANCHISE_CD != 'N' AND ORGANIZATION_TYPE_CD = 'SC' AND IS_USED = 'A'"
                        + "        )AM ON AM.FRANCHISE_CD = CM.CODE"
                        + "  LEFT JOIN ("
                        + "       SELECT * FROM("
                        + "     SELECT DISTINCT AM.RAWID, COUNT(UM.RAWID) OVER(PARTITION BY AM.RAWID) USER_CNT"
                        + "         FROM ACADEMY_MST AM"
                        + "        LEFT JOIN USER_MST UM ON UM.USER_TYPE_CD = 'S' AND AM.RAWID = UM.ACADEMY_RAWID AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' AND AM.FRANCHISE_CD != 'N'"
                        + "     )WHERE USER_CNT > 0 ) UC ON AM.RAWID = UC.RAWID"
                        + " ORDER BY NAME,ACADEMY_NAME"
                        + ")   ";
            } else {
                // Same as the SC query but without the ORGANIZATION_TYPE_CD filter, so academies
                // of every organisation type are counted.
                sql = "SELECT * FROM("
                        + "    SELECT DISTINCT CM.CODE NAME,CM.RAWID C_RAWID, CM.NAME CONSULTANT_NAME, AM.F_CNT SCT_CNT,AM.RAWID ACA_RAWID, AM.NAME ACADEMY_NAME, UC.USER_CNT CNT"
                        + "      FROM ("
                        + "        SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD'"
                        + "        )CM"
                        + "    INNER JOIN ("
                        + "        SELECT RAWID ,FRANCHISE_CD,NAME,COUNT(RAWID)OVER(PARTITION BY FRANCHISE_CD) F_CNT"
                        + "         FROM ACADEMY_MST WHERE DEL_YN = 'N' AND FRANCHISE_CD != 'N' AND IS_USED = 'A'"
                        + "        )AM ON AM.FRANCHISE_CD = CM.CODE"
                        + "     LEFT JOIN ("
                        + "         SELECT * FROM("
                        + "     SELECT DISTINCT AM.RAWID, COUNT(UM.RAWID) OVER(PARTITION BY AM.RAWID) USER_CNT"
                        + "         FROM ACADEMY_MST AM"
                        + "        LEFT JOIN USER_MST UM ON UM.USER_TYPE_CD = 'S' AND AM.RAWID = UM.ACADEMY_RAWID AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' AND AM.FRANCHISE_CD != 'N'"
                        + "     )WHERE USER_CNT > 0 ) UC ON AM.RAWID = UC.RAWID"
                        + " ORDER BY NAME,ACADEMY_NAME"
                        + ")    ";
            }
        }

        // All four statements expose NAME, C_RAWID, CONSULTANT_NAME, SCT_CNT, ACA_RAWID,
        // ACADEMY_NAME and CNT, which is all this loop reads.
        try {
            das.select("student_cnt", sql, columnMap);
            while (das.next("student_cnt")) {
                row = das.getRecord("student_cnt");
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("name", row.getValue("NAME"));
                temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
                temp.put("consultant_name", row.getValue("CONSULTANT_NAME"));
                temp.put("sct_cnt", Integer.toString(row.getInt("SCT_CNT")));
                temp.put("aca_rawid", Integer.toString(row.getInt("ACA_RAWID")));
                temp.put("academy_name", row.getValue("ACADEMY_NAME"));
                temp.put("cnt", Integer.toString(row.getInt("CNT")));
                student_cnt.add(temp);
            }
            req.setAttribute("student_cnt", student_cnt);
            // Returned with the list, because what name and consultant_name hold depends on the
            // mode.
            req.setAttribute("mode", mode);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, file_name, "a_student_cnt");
            return;
        } finally {
            das.close();
        }
    }
	
    /**
     * 작성목적 : 권역별 정보와 프랜차이즈 정보를 가져온다.
     */
    public void init(ActionForward forward, DAS2 das, HttpServletRequest req){	  
		// 권역별 정보 가져오기
		IHashMap columnMap = new IHashMap();
		
		sql = "SELECT code, name FROM code_mst ";
		sql += "WHERE category = 'AREA'";

		try{
			das.select("select_area", sql, columnMap);
			// Both result sets live in the same DAS2 under different names. The view reads each
			// through the name stored in record_name and record_name1.
			req.setAttribute("record", das);
			req.setAttribute("record_name", "select_area");

			// 프랜차이즈 정보 가져오기
			// AC는 CODE_ORDER가 501보다 작고, SC는 CODE_ORDER가 500보다 크다.

			sql = "select * from code_mst where category = 'FRANCHISE_CD' ";

			// AC sees franchise codes with CODE_ORDER up to 500 and SC those from 501 up. Any
			// other org code gets no CODE_ORDER filter here.
			if(AppConfig.getInstance().getOrgCd().equals("AC")){
				sql += "AND CODE_ORDER < 501 ";
			}else if(AppConfig.getInstance().getOrgCd().equals("SC")){
				sql += "AND CODE_ORDER > 500 ";
			}
			// The franchise query has no placeholders, so the map is emptied before it is reused.
			columnMap.clear();
			
			das.select("select_fran", sql, columnMap);
			req.setAttribute("record1", das);
			req.setAttribute("record_name1", "select_fran");
			
		}catch(Exception e){
			Exception_Error_Print.error_print(e, file_name, "init");
		}
	}

    /**
     * 작성목적 : 컨설턴트 정보와 프랜차이즈 정보를 가져온다.
     */
    public void init_con(ActionForward forward, DAS2 das, HttpServletRequest req){
		 // 컨설턴트 정보 가져오기

		IHashMap columnMap = new IHashMap();
		sql = "SELECT * FROM ";
		sql += "(   SELECT RAWID, AREA_NAME CODE_NAME, NAME CON_NAME, USER_ID FROM CONSULTANT_MST ";
		sql += " WHERE DEL_YN = 'N' AND FRANCHISE_CD = '" + f_cd ;
		sql += "' AND ORGANIZATION_TYPE_CD = '" + AppConfig.getInstance().getOrgCd() + "'";
		sql += " ORDER BY AREA_NAME,CON_NAME   )  ";

		try{
			das.select("select_con", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "select_con");
			
			sql = "select * from code_mst where category = 'FRANCHISE_CD' ";

			// Unlike init, any org code other than SC falls to the CODE_ORDER < 501 branch.
			if(AppConfig.getInstance().getOrgCd().equals("SC")){
				sql += "AND CODE_ORDER > 500 ";
			}else{
				sql += "AND CODE_ORDER < 501 ";
			}
			
			columnMap.clear();

			das.select("select_fran", sql, columnMap);
			req.setAttribute("record1", das);
			req.setAttribute("record_name1", "select_fran");
		
		}catch(Exception e){
			Exception_Error_Print.error_print(e, file_name, "init_con");
		}
    }

    /**
     * 작성목적 : 프랜차이즈별 혹은 권역별 아카데미에 대한 정보를 가져온다.
     */
	public void request_academy(ActionForward forward, DAS2 das, HttpServletRequest req){
		IHashMap columnMap = new IHashMap();
		
		// Only the "aca" and "pran" modes build a statement in this method.
		String mode = req.getParameter("mode");
		
		//아카데미 정보를 가져오는 부분이다.
		//area_cd(of academy_mst)와 code_mst의 code가 서로 매핑된다.
		//모드가 권역별 정보출력일 때.
		// sc의 경우 organization_type_cd(of academy_mst)로 구분한다.
		
		if(mode.equals("aca")){
			String area_cd = req.getParameter("sel_area");
			
			sql = "SELECT * FROM ";
			sql += "(";
			sql += " SELECT RAWID, NAME, USER_ID FROM ACADEMY_MST WHERE AREA_CD = :AREA_CD ";
			sql += "AND FRANCHISE_CD = '" + f_cd + "' ";
				
			if(AppConfig.getInstance().getOrgCd().equals("SC")){
				sql += "AND ORGANIZATION_TYPE_CD = 'SC' ";
			}
			
			sql += "ORDER BY NAME ASC) ";
			
			// The key must match the :AREA_CD placeholder above.
			columnMap.put("AREA_CD", area_cd);
		}
		//프랜차이즈별 정보출력일 때.
		//franchise_cd 코드마스터의 code와 아카데미마스터의 franchise_cd가 서로 매핑된다.
		else if (mode.equals("pran")){
			String fran = req.getParameter("sel_fran");
			sql = "SELECT * FROM ";
			sql += "(select * from academy_mst where franchise_cd = :FRAN ";
			if(AppConfig.getInstance().getOrgCd().equals("SC")){
				sql += "AND ORGANIZATION_TYPE_CD = 'SC' ";
			}

			sql += "ORDER BY NAME ) ";
			columnMap.put("FRAN", fran);
		}
		
		try{
			das.select("select_academy", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "select_academy");
		}catch(Exception e){
			Exception_Error_Print.error_print(e, file_name, "request_academy");
		}
	}

    /**
     * 작성목적 : 아카데미 정보를 출력하는 부분이다.
     */
	public void academy_info(ActionForward forward, DAS2 das, HttpServletRequest req){
		IHashMap columnMap = new IHashMap();
		
		String academy_rawid = req.getParameter("academy_rawid");
		String franchise = "";
		DBRecord row = null;
		if(f_cd.equals("N")){
			franchise = "";
		}else{
			// This clause is spliced in after the INNER JOIN ... ON condition and before WHERE, so
			// it narrows the join to products of one franchise. When f_cd is "N" it is empty and
			// every franchise's groups are listed.
			franchise = "AND PM.FRANCHISE_CD = '" + f_cd + "' ";
		}
		//튜터사용유무(tutor_mst의 del_yn), 유저사용유무(user_mst의 user_status_cd) 출력
		sql = "SELECT DISTINCT AM.REG_NUMBER, AM.NAME, AM.DEL_YN, AM.PRESIDENT, AM.USER_ID, AM.PASSWD, AM.TEL_NUMBER, AM.CELL_NUMBER, AM.ADDRESS1, "
			+ "   AM.ADDRESS2, AM.CODE, AM.IS_USED, AM.DESCRIPTION, AM.DISPLAY_YN, AM.SERVER_RAWID, AM.CONSULTANT_RAWID, "
			+ "TO_CHAR(AM.BILL_START_DT, 'yyyy-mm-dd') BILL_START_DT, TO_CHAR(AM.CONTRACT_DT, 'yyyy-mm-dd') CONTRACT_DT,  "
			+ " TM.TUTOR_NUM, UM.USER_NUM, MIN(TO_CHAR(UM2.CREATE_DT, 'yyyy-mm-dd')) OVER (PARTITION BY UM2.ACADEMY_RAWID) CREATE_DT,  "
			+ " AM.ACADEMY_TYPE_CD, AM.BASE_PRICE, AM.GAME_YN, AM.PRODUCT_GROUP_CD,AM.FRANCHISE_CD,AM.AREA_CD, "
			+ "TO_CHAR(AM.TEXTBOOK_MEMBER_START, 'YYYY-MM-DD') TEXTBOOK_MEMBER_START, "
			+ "TO_CHAR(AM.TEXTBOOK_MEMBER_END, 'YYYY-MM-DD') TEXTBOOK_MEMBER_END, "
			+ "AM.BUSINESS_STATUS, AM.BUSINESS_EVENT, AM.BRAND_NAME, AM.REPRESENT_NAME, AM.REAL_ADDRESS1, AM.REAL_ADDRESS2, "
			+ "AM.MANAGER_EMAIL, AM.MANAGER_HP"
			+ ", AM.BILL_YN"

			// 정산형태
			+ ", AM.CHARGE_TYPE_CD "

			+ "FROM ACADEMY_MST AM "
			+ "  LEFT JOIN ( "
			+ "      SELECT ACADEMY_RAWID, COUNT(RAWID) TUTOR_NUM FROM TUTOR_MST "
			+ "       WHERE ACADEMY_RAWID = :ACADEMY_RAIWD1 "
			+ "    AND DEL_YN = 'N' AND TUTOR_STATUS_CD = '01' "
			+ "    GROUP BY ACADEMY_RAWID "
			+ "  ) TM ON TM.ACADEMY_RAWID = AM.RAWID "
			+ "  LEFT JOIN ( "
			+ "      SELECT ACADEMY_RAWID, COUNT(RAWID) USER_NUM FROM USER_MST "
			+ "      WHERE ACADEMY_RAWID = :ACADEMY_RAIWD2 "
			+ "    AND USER_STATUS_CD = '01' "
			+ "    GROUP BY ACADEMY_RAWID "
			+ ") UM ON UM.ACADEMY_RAWID = AM.RAWID "
			+ "LEFT JOIN USER_MST UM2 ON UM2.ACADEMY_RAWID = :ACADEMY_RAIWD3 "
			+ "WHERE AM.RAWID = :ACADEMY_RAIWD4 ";

		// The same id is bound four times because each named placeholder appears once in the SQL.
		// The keys must match the ACADEMY_RAIWD spelling used there.
		columnMap.put("ACADEMY_RAIWD1", academy_rawid);
		columnMap.put("ACADEMY_RAIWD2", academy_rawid);
		columnMap.put("ACADEMY_RAIWD3", academy_rawid);
		columnMap.put("ACADEMY_RAIWD4", academy_rawid);
		
		try{
			das.select("academy_info", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "academy_info");

			// 프랜차이즈 코드 가져오기
			sql = "SELECT " + 
						"  * " + 
				" FROM" + 
			 	"   (" + 
			 	"   SELECT" + 		 	
			 	"   code, name" + 
			 	"     FROM" + 
			 	"   code_mst" + 
			 	"    WHERE" + 
			 	"   category = 'FRANCHISE_CD' AND use_yn = 'Y'" + 
				"    ORDER BY" + 
				"   name) ";
			columnMap.clear();
							
			das.select("getfranchise", sql, columnMap);
			Vector<HashMap<String, String>> f_cd_list = new Vector<HashMap<String, String>>();
			
			while(das.next("getfranchise")){
				row = das.getRecord("getfranchise");
				
				HashMap<String, String> temp = new HashMap<String, String>();				
				temp.put("f_code", row.getValue("CODE"));
		        temp.put("f_name", row.getValue("NAME"));		        
		        
		        f_cd_list.add(temp);
			}
			
			req.setAttribute("f_cd_list", f_cd_list);

			// 지역 코드 가져오기
			sql = "SELECT * FROM (SELECT CODE,NAME FROM CODE_MST WHERE CATEGORY = 'AREA' AND USE_YN = 'Y' ORDER BY CODE) ";
			columnMap.clear();
							
			das.select("getarea", sql, columnMap);
			
			Vector<HashMap<String, String>> area_list = new Vector<HashMap<String, String>>();
			
			row = null;
			
			while(das.next("getarea")){
				row = das.getRecord("getarea");
				
				HashMap<String, String> temp = new HashMap<String, String>();				
				temp.put("area_cd", row.getValue("CODE"));
		        temp.put("area_name", row.getValue("NAME"));
		        
		        area_list.add(temp);
			}
			
			req.setAttribute("area_list", area_list);

			// 프랜차이즈코드에 해당하는 상품그룹의 데이터를 가져온다.
			sql = "SELECT PRODUCT_GROUP_CD,DESCRIPTION,COUNT(RN) OVER(PARTITION BY 0) CNT FROM("
					+"   SELECT ROWNUM RN,PRODUCT_GROUP_CD,DESCRIPTION "
					+" FROM("
					+"  SELECT DISTINCT PRODUCT_GROUP_CD,PGM.DESCRIPTION FROM PRODUCT_GROUP_MST PGM "
					+"  INNER JOIN PRODUCT_MST PM ON PGM.PRODUCT_RAWID = PM.RAWID  "
					+ franchise
					+"WHERE PGM.PRODUCT_GROUP_CD != 'NA' AND PM.DEL_YN = 'N' ORDER BY PGM.DESCRIPTION))   ";

			columnMap.clear();
							
			das.select("getproduct", sql, columnMap);
			
			String[][] product_group = null;
			int rowCount_pg = 0;
			DBRecord row1 = null;
								
			while(das.next("getproduct")){
				row1 = das.getRecord("getproduct");
	
				if(rowCount_pg == 0){
					// CNT is COUNT(RN) OVER (PARTITION BY 0), so every row carries the total row
					// count. The array is sized once, on the first row. For example, three product
					// groups give CNT 3 on each row and a String[3][2]. With no rows the loop
					// never runs and the attribute is set to null.
					product_group = new String[row1.getInt("CNT")][2];
				}
	
				product_group[rowCount_pg][0] = row1.getValue("PRODUCT_GROUP_CD");
				product_group[rowCount_pg][1] = row1.getValue("DESCRIPTION");
				
				rowCount_pg++;
			}
			req.setAttribute("product_group", product_group);
						
			// 서버정보 가져오기
			sql = "SELECT * FROM (SELECT RAWID, DESCRIPTION, COUNT(rawid) OVER (PARTITION BY display_yn) cnt FROM SERVER_MST WHERE DISPLAY_YN = 'Y' ORDER BY RAWID )";
			columnMap.clear();
							
			das.select("getServer", sql, columnMap);
						
			String[][] serverInfo = null;
			int rowCount = 0;
								
			row = null;
			
			while(das.next("getServer")){
				row = das.getRecord("getServer");

				if(rowCount == 0){	
					// cnt is partitioned by display_yn, but the WHERE keeps only DISPLAY_YN = 'Y'.
					// That leaves a single partition, so cnt equals the number of rows returned.
					// With no rows, serverInfo stays null.
					serverInfo = new String[row.getInt("CNT")][2];
				}

				// RAWID is read as an int and stored as text so it fits the String[][] shared with
				// DESCRIPTION.
				serverInfo[rowCount][0] = Integer.toString(row.getInt("RAWID"));
				serverInfo[rowCount][1] = row.getValue("DESCRIPTION");
				
				rowCount++;
			}
			req.setAttribute("serverInfo", serverInfo);

			// 컨설턴트 정보 가져오기
			sql = "SELECT * FROM "
				 +"(  SELECT RAWID, AREA_NAME ANAME, NAME CNAME, USER_ID FROM CONSULTANT_MST"
				 +" WHERE DEL_YN = 'N' AND FRANCHISE_CD ='" + f_cd + "' "
				 +" AND ORGANIZATION_TYPE_CD = 'AC' ORDER BY ANAME  ) ";
			
			columnMap.clear();
			
			das.select("consul_list", sql, columnMap);
			req.setAttribute("record1" , das);
			req.setAttribute("record_name_1" , "consul_list");
		}catch(Exception e){
			// sql still holds the statement of the step that threw.
			System.out.println(sql);
			Exception_Error_Print.error_print(e, file_name, "academy_info");
		}
	}

   /**
     * 작성목적 : 아카데미 정보를 수정하고 사용상태 변경 이력을 저장한다.
     */
	public void modify_academy_info(ActionForward forward, DAS2 das, HttpServletRequest req){
		ArrayList<String> columnMap = new ArrayList<String>();
		
		//관리자가 수정하고자하는 학원의 정보를 가져오는 부분
		String game_yn = req.getParameter("game_yn");
		// A base_price of null, "" or "0" is stored as an empty value.
		String base_price = req.getParameter("base_price") != null && !req.getParameter("base_price").equals("0") && !req.getParameter("base_price").equals("") ? 
							req.getParameter("base_price") : "";
		String academy_name = req.getParameter("academy_name");
		String tel_number = req.getParameter("tel_number");
		String academy_status = req.getParameter("academy_status");
		String cell_number = req.getParameter("cell_number");
		String academy_code = req.getParameter("academy_code");
		String address1 = req.getParameter("address1");
		String address2 = req.getParameter("address2");
		String academy_rawid = req.getParameter("academy_rawid");
		String display_yn = req.getParameter("display");
		String bill_start_dt = req.getParameter("bill_start_dt");
		String contract_dt = req.getParameter("contract_dt");
		String consultant = req.getParameter("consultant");
		String f_code = req.getParameter("f_code") == null ? "" : req.getParameter("f_code");
		String product_group = req.getParameter("product_group") == null ? "" : req.getParameter("product_group");
		String serverInfo = req.getParameter("serverInfo") == null ? "" : req.getParameter("serverInfo");
		String area_code = req.getParameter("area_code") == null ? "" : req.getParameter("area_code");

		// academy_status_trx 정보 입력을 위한 부분
		String description = req.getParameter("description") == null ? "" : req.getParameter("description"); 
		String user_rawid = req.getParameter("user_rawid");
		String user_type = req.getParameter("user_type");
		String academy_status_o = req.getParameter("academy_used");
		String del_yn = req.getParameter("del_yn");
		String bill_yn = req.getParameter("bill_yn");

		//사업자 정보
		String reg_number = req.getParameter("reg_number");
		String brand_name = req.getParameter("brand_name");
		String represent_name = req.getParameter("represent_name");
		String real_address1 = req.getParameter("real_address1");
		String real_address2 = req.getParameter("real_address2");
		String business_status = req.getParameter("business_status");
		String business_event = req.getParameter("business_event");
		String manager_email = req.getParameter("manager_email");
		String manager_hp = req.getParameter("manager_hp");
		
		String textbook_member_start = req.getParameter("txt_textbook_member_start");
		String textbook_member_end = req.getParameter("txt_textbook_member_end");
		// SC일 때는 교재회원 기간을 비운다.
		if(AppConfig.getInstance().getOrgCd().equals("SC")){
			textbook_member_start = "";
			textbook_member_end = "";
		}
		//academy_mst 정산유형코드
		String charge_type_cd = req.getParameter("charge_type_cd") == null ? "''" : req.getParameter("charge_type_cd");
		
		// f_cd가 N이면 모든 항목을 수정하고, 아니면 일부 항목만 수정한다.
		if(f_cd.equals("N")){
			// The binds below must follow the ? order exactly: 31 values, with academy_rawid last
			// for the WHERE.
			sql = "UPDATE academy_mst SET name = ?, tel_number = ?, cell_number = ?, code = ?, is_used = ?, address1 = ?, address2 = ?, display_yn = ?, server_rawid = ?"
				+ ", consultant_rawid = ?, bill_start_dt = to_date(?), contract_dt = to_date(?)"
				+ ", base_price = ?, game_yn =  ?, product_group_cd = ?, reg_number = ?, franchise_cd = ?,"
				+ " area_cd = ?, textbook_member_start = to_date(?), textbook_member_end = to_date(?),"
				+ " brand_name = ?, represent_name = ?, real_address1 = ?, real_address2 = ?, business_status = ?, business_event = ?,"
				+ " manager_email = ?, manager_hp = ?, bill_yn = ?, charge_type_cd = ? where rawid = ? ";

			columnMap.add(academy_name);
			columnMap.add(tel_number);
			columnMap.add(cell_number);
			columnMap.add(academy_code);
			columnMap.add(academy_status);
			columnMap.add(address1);
			columnMap.add(address2);
			columnMap.add(display_yn);
			columnMap.add(serverInfo); // 서버 정보
			columnMap.add(consultant);
			columnMap.add(bill_start_dt);
			columnMap.add(contract_dt);
			columnMap.add(base_price);
			columnMap.add(game_yn);
			columnMap.add(product_group);
			columnMap.add(reg_number);
			columnMap.add(f_code);
			columnMap.add(area_code);
			columnMap.add(textbook_member_start);
			columnMap.add(textbook_member_end);
			columnMap.add(brand_name);
			columnMap.add(represent_name);
			columnMap.add(real_address1);
			columnMap.add(real_address2);
			columnMap.add(business_status);
			columnMap.add(business_event);
			columnMap.add(manager_email);
			columnMap.add(manager_hp);
			columnMap.add(bill_yn);
			columnMap.add(charge_type_cd);
			columnMap.add(academy_rawid);
		}else{
			// This shorter statement leaves server, product group, franchise, textbook,
			// business-info, bill_yn and charge type columns untouched. It takes 16 binds in ?
			// order.
			sql = "UPDATE academy_mst SET name = ?, tel_number = ?, cell_number = ?, code = ?, is_used = ?, address1 = ?, address2 = ?, display_yn = ?"
				+ ", consultant_rawid = ?, bill_start_dt = to_date(?), contract_dt = to_date(?)"
				+ ", base_price = ?, game_yn =  ?, reg_number = ?, area_cd = ?  where rawid = ? ";
			columnMap.add(academy_name);
			columnMap.add(tel_number);
			columnMap.add(cell_number);
			columnMap.add(academy_code);
			columnMap.add(academy_status);
			columnMap.add(address1);
			columnMap.add(address2);
			columnMap.add(display_yn);
			columnMap.add(consultant);
			columnMap.add(bill_start_dt);
			columnMap.add(contract_dt);
			columnMap.add(base_price);
			columnMap.add(game_yn);
			columnMap.add(reg_number);
			columnMap.add(area_code);
			columnMap.add(academy_rawid);
		}

		try{
			int recode_gubun = 0;
			// The update and the history insert share one transaction, so both commit together or
			// are both rolled back.
			das.beginTrans();
			recode_gubun = das.execute("update_academy", sql, columnMap);

			// A negative result from execute counts as failure. Throwing sends control to the
			// rollback in the catch.
			if(recode_gubun < 0){
				throw new Exception();
			}
			
			// academy_used carries the is_used value from before the edit. A history row is
			// written only when that value changed.
			if(!academy_status_o.equals(academy_status)){
				columnMap.clear();
				// 사용상태 변경 이력 입력
				sql = "insert into academy_status_trx (RAWID, ACADEMY_RAWID, FROM_ACADEMY_IS_USED, "
						+"TO_ACADEMY_IS_USED, FROM_ACADEMY_DEL_YN, TO_ACADEMY_DEL_YN, DESCRIPTION, CREATE_DT, "
						+"UPDATE_BY_USER_RAWID, UPDATE_BY_USER_TYPE_CD )"
						+"values(seq_academy_status_trx.nextval,?,?,?,?,'',?,sysdate,?,?) ";
				columnMap.add(academy_rawid);
				columnMap.add(academy_status_o);
				columnMap.add(academy_status);
				columnMap.add(del_yn);
				columnMap.add(description);
				columnMap.add(user_rawid);
				columnMap.add(user_type);
										
				recode_gubun = das.execute("insert_trx", sql, columnMap);

				if(recode_gubun < 0){
					throw new Exception();
				}
			}			
			
			das.commit();

			req.setAttribute("RESULT_MSG", "수정되었습니다.");
		} catch (Exception e){
			Exception_Error_Print.error_print(e, file_name, "modify_academy_info", sql);

			req.setAttribute("RESULT_MSG", "오류가 발생하였습니다.");
	
			// A failing rollback is ignored so the error message already set still reaches the
			// page.
			try{
				das.rollback();
			}catch(Exception s){
			}
		}

	}
	
	/**
	 * 권역별 아카데미의 주간 사용자 수 정보를 rn번째 최근 등록일 기준으로 조회한다.
	 */
	 public void academy_userNumber(DAS2 das, HttpServletRequest req){
		 IHashMap columnMap = new IHashMap();

		 String area_cd = req.getParameter("sel_area") == null ? "" : req.getParameter("sel_area");
		 
		 // rn must be a numeric request parameter. It is parsed before the try, so a missing or
		 // non-numeric value throws out of this method.
		 int rn = Integer.parseInt(req.getParameter("rn"));
		 
		 // rn picks the n-th most recent distinct day found anywhere in WEEKLY_USER_TRX, across
		 // all areas. With snapshots on three distinct days, rn 1 is the newest and rn 3 the
		 // oldest, and any rn above 3 returns no rows. Days are compared as 'YYYY-MM-DD' text, so
		 // several snapshots on one day count as one.
		 sql = "SELECT ROWNUM, RAWID, CON_NAME, NAME, CONTRACT_DT,BILL_START_DT, "
			 + "AM_UC,TOTAL_COUNT, USE_COUNT, NOT_USE_COUNT, MARGIN_COUNT, CREATE_DT "
			 + "FROM( "
			 + "SELECT WT.RAWID, CM.NAME CON_NAME, AM.NAME, TO_CHAR(AM.CONTRACT_DT,'YYYY-MM-DD') CONTRACT_DT, "
			 + "TO_CHAR(AM.BILL_START_DT,'YYYY-MM-DD') BILL_START_DT,  "
			 + "AM.USER_COUNT AM_UC, WT.TOTAL_COUNT, WT.USE_COUNT, WT.NOT_USE_COUNT, WT.MARGIN_COUNT, TO_CHAR(WT.CREATE_DT, 'YYYY-MM-DD') CREATE_DT   "
			 + "FROM WEEKLY_USER_TRX WT, CONSULTANT_MST CM, ACADEMY_MST AM  "
			 + "WHERE WT.CONSULTANT_RAWID = CM.RAWID "
			 + "AND WT.ACADEMY_RAWID = AM.RAWID "
			 + "AND AM.AREA_CD = :area_cd "
			 + "AND CM.ORGANIZATION_TYPE_CD = 'AC' ORDER BY WT.CREATE_DT DESC) "
			 + "where CREATE_DT = (SELECT CREATE_DT FROM( "
			 + "SELECT RN,CREATE_DT FROM  "
			 + "(SELECT ROWNUM RN,CREATE_DT FROM  "
			 + "(SELECT CREATE_DT FROM (SELECT TO_CHAR(CREATE_DT,'YYYY-MM-DD') CREATE_DT FROM WEEKLY_USER_TRX) "
			 + "GROUP BY CREATE_DT ORDER BY CREATE_DT DESC))  "
			 + "WHERE RN = :rn)) "
			 ;
		
		columnMap.put("area_cd", area_cd);
		columnMap.put("rn", rn);
		 
		 try{
				das.select("academy_userNumber", sql, columnMap);
				req.setAttribute("record", das);
				req.setAttribute("record_name", "academy_userNumber");
			}catch(Exception e){
				Exception_Error_Print.error_print(e, file_name, "academy_userNumber");
			}
	 }

	/**
	 * mode picks the grouping: "aca" groups by consultant (sel_area) and "pran" groups by
	 * franchise code (sel_fran). A selector of "0" lists everything with overall totals; any other
	 * value must be a number and narrows to one group. Results go into request attributes, and the
	 * return value is 0 on every path.
	 */
	public int academyUserCount(DAS2 das, HttpServletRequest req) {
		String mode = req.getParameter("mode");
		String sql = "";
		
		// mode must be present, since a null mode throws here before any query runs. A mode that
		// is neither "aca" nor "pran" skips both branches, sets no attributes and returns 0.
		if(mode.equals("aca")) {
			
			// 영역, 학원 combobox
			
			String con_rawid = req.getParameter("sel_area");

			// The organization code from AppConfig picks between two forms of each query. 'SC'
			// counts calls from CALL_PAY_TRX; every other code counts them from SCALL_PAY_TRX with
			// class 'AC'. Both forms must yield the same column names, because the mapping code
			// below is shared.
			if (AppConfig.getInstance().getOrgCd().equals("SC")) {
				sql = "";
				sql += "select * ";
				sql += "from(  select * ";
				// rnum is assigned before the closing ORDER BY c_name, name, so it need not follow
				// the order in which rows reach the page.
				sql += "from(   select rownum rnum,ac.rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt,service,mcnt, bill_start_dt, d1,d2,d3,d4,d5 ";
				sql += "from(   select distinct rawid, a_rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt, bill_start_dt, ";
				// This is the pivot. DECODE leaves only the row whose rn equals k non-null, so MAX
				// over the partition picks that week's value. The DISTINCT above then folds the
				// five weekly rows into one row per academy. Each dN is "mm-dd;" followed by the
				// HTML cell, and d1 is the newest week.
				sql += "  max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1, ";
				sql += "  max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2, ";
				sql += "  max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3, ";
				sql += "  max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4, ";
				sql += "  max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5  ";
				sql += "  from (   ";
				sql += "  select c_name, a_rawid, name, c_rawid, user_cnt, is_used, to_char(base_dt, 'mm-dd') base_dt, use_count, rawid,  ";
				sql += "  user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt,   ";
				// rn restarts per academy name and counts from the newest base_dt. The partition
				// key is name, not rawid, so the pivot groups rows by academy name. A null
				// margin_count becomes the bold use_count with "(-)", so no week cell is left
				// without HTML.
				sql += "  nvl(margin_count, '<b>'||use_count||'</b><br>(<b>-</b>)') margin_count, row_number() over (partition by name order by a_rawid, base_dt desc) rn  ";
				sql += "  from (   ";
				// This counts active non-tutor users per academy. Academies with no such user
				// share the null partition, and COUNT(DISTINCT null) there is 0.
				sql += "  select distinct cm.name c_name,cm.rawid c_rawid, am.rawid a_rawid, am.name, count(distinct um.rawid) over (partition by um.academy_rawid) user_cnt, ";
				sql += "  nvl(wu.use_count, 0) use_count, ";
				// This form of the status CASE has no ELSE. A live row whose is_used is not A, W,
				// C or N gets a null label. Any row with del_yn 'Y' gets the last label whatever
				// its is_used.
				sql += "  case  ";
				sql += "  when am.del_yn = 'N' and am.is_used = 'A' then '사용' ";
				sql += "  when am.del_yn = 'N' and am.is_used = 'W' then '<font color=''red''>승인대기</font>' ";
				sql += "  when am.del_yn = 'N' and am.is_used = 'C' then '<font color=''red''>사용중지</font>' ";
				sql += "  when am.del_yn = 'N' and am.is_used = 'N' then '<font color=''red''>N?</font>' ";
				sql += "  when am.del_yn = 'Y' then '<font color=''red''>미사용</font>' ";
				sql += "  end is_used, ";
				sql += "  b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid, ";
				sql += "  case ";
				// A positive margin shows in red with an up arrow. A negative one shows in blue
				// with a down arrow and keeps its own sign: use_count 12 with margin 3 gives "12
				// (▲3)", and margin -2 gives "(▼-2)". A zero or null margin matches neither branch
				// and takes the NVL default one level up.
				sql += "  when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(\u25b2<b>'||wu.margin_count||'</b>)</font>' ";
				sql += "  when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(\u25bc<b>'||wu.margin_count||'</b>)</font>' ";
				sql += "  end margin_count  ";
				sql += "  from ";
				sql += "  ( select  ";
				sql += "  case ";
				// The week dates come from TO_CHAR(date,'d'), which numbers weekdays by the
				// session territory. With Sunday as 1, day 6 is Friday. On a Wednesday (d=4),
				// sysdate-7 is last Wednesday; taking 4 days off and adding 6 gives last Friday.
				// On a Friday (d=6) the other branch gives today, and on a Saturday it gives
				// yesterday. Each level then steps back 7 more days.
				sql += "  when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7) ";
				sql += "  when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7) ";
				sql += "  end base_dt ";
				sql += "  from dual ";
				// LEVEL runs 1 to 5, so b always has five rows, newest first. Every academy joined
				// below is repeated once per week before the pivot folds the weeks back into
				// d1..d5.
				sql += "  connect by level < 6  ";
				sql += "  ) b ";
				// Only academies that have a consultant are listed. Both this join and the
				// consultant join are limited to organization 'SC' and to f_cd.
				sql += "  left join academy_mst am on am.consultant_rawid is not null and am.organization_type_cd = 'SC' and am.franchise_cd = '"+f_cd+"' ";
				sql += "  left join consultant_mst cm on cm.rawid = am.consultant_rawid and cm.organization_type_cd = 'SC' and cm.franchise_cd = '"+f_cd+"' ";
				// base_dt still carries SYSDATE's time of day. It is turned into 'yyyy-mm-dd' text
				// here so that it can match check_dt. A week with no weekly_user_trx row leaves wu
				// null, and use_count becomes 0.
				sql += "  left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd') ";
				sql += "  left join user_mst um on um.academy_rawid = am.rawid and um. user_status_cd = '01' AND UM.TUTOR_YN ='N' ";
				sql += "  ) ";
				sql += "  ) order by name   ";
				sql += "  ) ac ";
				sql += "  left join (";                
				// service counts active tutor users (TUTOR_YN 'Y') of academies in state 'A'.
				// Users whose academy fails these ON conditions come back with a null rawid, so
				// they never join back to ac.
				sql += "                     SELECT DISTINCT AM.RAWID, AM.CONSULTANT_RAWID, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) service FROM USER_MST UM ";             
				sql += "               left JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='Y' and um.user_status_cd = '01' and am.franchise_cd = '"+f_cd+"' ";
				sql += " ";                                                     
				sql += " ORDER BY AM.RAWID ";            
				sql += "         )sc on ac.rawid = sc.rawid ";                   
				sql += "                   left join( ";        
				sql += "        ";                                  
				// MCNT counts distinct users with a class link who are active, non-deleted
				// non-tutors. Links failing those tests leave ACADEMY_RAWID null and match no
				// academy.
				sql += "        SELECT DISTINCT ACADEMY_RAWID,COUNT(USER_RAWID) OVER(PARTITION BY ACADEMY_RAWID) MCNT FROM( ";        
				sql += "        SELECT DISTINCT CL.USER_RAWID,UM.ACADEMY_RAWID FROM CLASS_USER_LINK_MST CL        ";
				sql += "        LEFT JOIN USER_MST UM ON CL.USER_RAWID = UM.RAWID AND CL.CLASS_RAWID IS NOT NULL AND UM.DEL_YN = 'N' and um.user_status_cd = '01' AND UM.TUTOR_YN = 'N'))mc ";                   
				sql += "    on ac.rawid = mc.academy_rawid) con  ";
				// call_cnt counts user-plan links from paid, undeleted plans per user's academy.
				// The cutoff is today's date as 'YYYY-MM-DD', so a plan whose END_DT is today
				// still counts. One plan shared by 3 active users adds 3.
				sql += "left join (select distinct academy_rawid,count(rawid) over(partition by academy_rawid) call_cnt from( ";
				sql += " select cpt.rawid,call_pay_trx_rawid,um.academy_rawid from call_user_pay_trx cupt ";
				sql += " inner join call_pay_trx cpt on cupt.call_pay_trx_rawid = cpt.rawid and TO_CHAR(SYSDATE,'YYYY-MM-DD') <= CPT.END_DT and CPT.DEL_YN = 'N' AND PAY_YN = 'Y' ";
				sql += "  inner join user_mst um on cupt.user_rawid = um.rawid ";
				sql += " where um.user_status_cd = '01' )) ";	
				sql += "cnt on con.rawid = cnt.academy_rawid ";	            
				sql += " order by c_name, name) ";
				
			} else {
				sql = "";
				sql += "select * ";
				sql += "from(  select * ";
				sql += "from(   select rownum rnum,ac.rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt,service,mcnt, bill_start_dt, d1,d2,d3,d4,d5 ";
				sql += "from(   select distinct rawid, a_rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt, bill_start_dt, ";
				sql += "  max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1, ";
				sql += "  max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2, ";
				sql += "  max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3, ";
				sql += "  max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4, ";
				sql += "  max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5  ";
				sql += "  from (   ";
				sql += "  select c_name, a_rawid, name, c_rawid, user_cnt, is_used, to_char(base_dt, 'mm-dd') base_dt, use_count, rawid,  ";
				sql += "  user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt,   ";
				sql += "  nvl(margin_count, '<b>'||use_count||'</b><br>(<b>-</b>)') margin_count, row_number() over (partition by name order by a_rawid, base_dt desc) rn  ";
				sql += "  from (   ";
				sql += "  select distinct cm.name c_name,cm.rawid c_rawid, am.rawid a_rawid, am.name, count(distinct um.rawid) over (partition by um.academy_rawid) user_cnt, ";
				sql += "  nvl(wu.use_count, 0) use_count, ";
				sql += "  case    ";
				// Only 'A' requires del_yn 'N' here. The other codes are labelled whatever del_yn
				// holds, and the ELSE label covers deleted 'A' rows and any unlisted code.
				sql += "	when am.del_yn = 'N' and am.is_used = 'A' then '사용' ";
				sql += "	when am.is_used = 'W' then '<font color=''red''>승인대기</font>' ";
				sql += "	when am.is_used = 'C' then '<font color=''red''>사용중지</font>' ";
				sql += "	when am.is_used = 'CC' then '<font color=''red''>계약해지</font>' ";
				sql += "	when am.is_used = 'CR' then '<font color=''red''>계약철회</font>' ";
				sql += "	when am.is_used = 'UR' then '<font color=''red''>사용거절</font>' ";
				sql += "	ELSE '<font color=''red''>미사용</font>' ";
				sql += "	end is_used,   ";
				sql += "  b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid, ";
				sql += "  case ";
				sql += "  when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(\u25b2<b>'||wu.margin_count||'</b>)</font>' ";
				sql += "  when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(\u25bc<b>'||wu.margin_count||'</b>)</font>' ";
				sql += "  end margin_count  ";
				sql += "  from ";
				sql += "  ( select  ";
				sql += "  case ";
				sql += "  when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7) ";
				sql += "  when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7) ";
				sql += "  end base_dt ";
				sql += "  from dual ";
				sql += "  connect by level < 6  ";
				sql += "  ) b ";
				// Academies are not limited by organization type here; only the consultant join
				// requires 'AC'. An academy whose consultant fails that test is still listed, but
				// with null c_name and c_rawid.
				sql += "  left join academy_mst am on am.consultant_rawid is not null and am.franchise_cd = '"+f_cd+"' ";
				sql += "  left join consultant_mst cm on cm.rawid = am.consultant_rawid  and cm.franchise_cd = '"+f_cd+"'  AND CM.ORGANIZATION_TYPE_CD = 'AC' ";
				sql += "  left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd') ";
				sql += "  left join user_mst um on um.academy_rawid = am.rawid and um.user_status_cd = '01' AND UM.TUTOR_YN ='N' ";
				sql += "  ) ";
				sql += "  ) order by name   ";
				sql += "  ) ac ";
				sql += "  left join (";                
				sql += "                     SELECT DISTINCT AM.RAWID, AM.CONSULTANT_RAWID, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) service FROM USER_MST UM ";             
				sql += "               left JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='Y' and \t\t um.user_status_cd = '01'  and am.franchise_cd = '"+f_cd+"' ";
				sql += " ";                                                     
				sql += " ORDER BY AM.RAWID ";            
				sql += "         )sc on ac.rawid = sc.rawid ";                   
				sql += "                   left join( ";        
				sql += "        ";                                  
				sql += "        SELECT DISTINCT ACADEMY_RAWID,COUNT(USER_RAWID) OVER(PARTITION BY ACADEMY_RAWID) MCNT FROM( ";        
				sql += "        SELECT DISTINCT CL.USER_RAWID,UM.ACADEMY_RAWID FROM CLASS_USER_LINK_MST CL        ";
				sql += "        LEFT JOIN USER_MST UM ON CL.USER_RAWID = UM.RAWID AND CL.CLASS_RAWID IS NOT NULL AND UM.DEL_YN = 'N' and \t um.user_status_cd = '01' AND UM.TUTOR_YN = 'N'))mc ";                   
				sql += "    on ac.rawid = mc.academy_rawid) con  ";
				// In this form, calls come from SCALL_PAY_TRX with class 'AC', grouped by the
				// plan's academy rather than the user's. COUNT(SP.RAWID) runs after the join with
				// SCALL_USER_PAY_TRX, so one plan with 3 active users gives 3.
				sql += "left join (SELECT SP.ACADEMY_RAWID, COUNT(SP.RAWID) CALL_CNT  ";
				sql += " FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND UM.USER_STATUS_CD = '01' ";
				sql += " WHERE SP.CALL_CLASS_CD = 'AC' AND SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' ";
				sql += " AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
				sql += " GROUP BY SP.ACADEMY_RAWID ) ";
				sql += "cnt on con.rawid = cnt.academy_rawid ";
				sql += " order by c_name, name) ";				
			}
			
			try {   
				// "0" means all consultants. A missing sel_area throws here inside the try, so it
				// is logged and the method returns 0 with no attributes set.
				if(con_rawid.equals("0")){
	            	
	            	Vector<HashMap<String, String>> academyUser = new Vector<HashMap<String, String>>();

	    	        IHashMap columnMap = new IHashMap();
	    	        DBRecord row = null;
	    	        // sql already ends with a closed subquery, so appending this gives "select *
	    	        // from (...) order by name". The leading space of the appended text is not
	    	        // needed, because sql ends in ") ".
	    	        sql = sql.concat("order by name ");
	    	        
	    	        // The name passed to select() identifies this result set; next() and
	    	        // getRecord() must use the same name to read it.
	    	        das.select("getUserCount", sql, columnMap);
	    	        
	    	        while (das.next("getUserCount")) {
	    	            row = das.getRecord("getUserCount");
	    	            
	    	            HashMap<String, String> temp = new HashMap<String, String>();  
	    	            
	    	            // These keys are what the page reads. Both modes fill the same keys, so a
	    	            // column renamed in one query form must be renamed in all four.
	    	            temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
	    	            temp.put("c_name", row.getValue("C_NAME"));
	    	            temp.put("name", row.getValue("NAME"));
	    	            temp.put("is_used", row.getValue("IS_USED"));
	    	            temp.put("service", Integer.toString(row.getInt("SERVICE")));
	    	            temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
	    	            temp.put("user_count", Integer.toString(row.getInt("USER_COUNT")));
	    	            temp.put("mcnt", Integer.toString(row.getInt("MCNT")));
	    	            temp.put("contract_dt", row.getValue("CONTRACT_DT"));
	    	            temp.put("bill_start_dt", row.getValue("BILL_START_DT"));
	    	            temp.put("d1", row.getValue("D1"));
	    	            temp.put("d2", row.getValue("D2"));
	    	            temp.put("d3", row.getValue("D3"));
	    	            temp.put("d4", row.getValue("D4"));
	    	            temp.put("d5", row.getValue("D5"));
	    	            temp.put("call_cnt", Integer.toString(row.getInt("CALL_CNT")));
	    	            
	    	            academyUser.add(temp); 
	    	        }
	    	        
	    	        // con_rawid is handed back as it was sent, so the page can show which
	    	        // selection made these rows.
	    	        req.setAttribute("academyUserCount", academyUser);
	            	req.setAttribute("con_rawid", con_rawid);				
					IHashMap columnMap1 = new IHashMap();
			        // The totals are read through their own DAS2 instances built from the
			        // configured DB name. Only das is closed in the finally block below.
			        DAS2 das1 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row1 = null;
					
					Vector<HashMap<String, String>> academyUserall = new Vector<HashMap<String, String>>();
					String sql1 = "";
					
					if (AppConfig.getInstance().getOrgCd().equals("SC")) {
						sql1 += "SELECT * FROM(  ";
						sql1 += " SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA, NO_ACA,C_USE_C, NC_USE_C,MCNT, AREA_NAME,CALL_CNT, ACA_CNT FROM(  ";                      
						// This produces one row per consultant. TOTAL_ACA counts academies,
						// C_USE_C active users, NC_USE_C tutors, MCNT non-tutors, CALL_CNT users
						// holding a live paid call plan and ACA_CNT the academies of those plans.
						sql1 += "  SELECT DISTINCT CM.RAWID,CM.NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CM.RAWID) TOTAL_ACA,  ";
						sql1 += "  COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CM.RAWID) NO_ACA,  ";
						sql1 += "  COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CM.RAWID) C_USE_C,  ";
						sql1 += "  COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CM.RAWID) NC_USE_C,  ";
						sql1 += "  COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CM.RAWID) MCNT,  ";
						sql1 += "  CM.AREA_NAME,  ";     
						sql1 += "  COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CM.RAWID) CALL_CNT,  ";
						sql1 += "  COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CM.RAWID) ACA_CNT  ";
						                    
						sql1 += "  FROM ACADEMY_MST AM  ";                                          
						// The DEL_YN, status and FRANCHISE_CD tests sit in the ON clause of a left
						// join. A failing academy therefore keeps its row with empty user columns,
						// so it still counts in TOTAL_ACA. Only the user-based counts lose it.
						sql1 += "  LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '"+f_cd+"' ";
						                                                 
						sql1 += "  LEFT JOIN (  ";                                                   
						sql1 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql1 += "  )TN ON TN.USER_RAWID = UM.RAWID  ";                              
						                                                       
						sql1 += "  LEFT JOIN (  ";                                                   
						sql1 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql1 += "  )TY ON TY.USER_RAWID = UM.RAWID  ";

						sql1 += "  LEFT JOIN (  "; 
						sql1 += "  SELECT * FROM(  ";
						sql1 += "  SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql1 += "  LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N' AND AM.FRANCHISE_CD = '"+f_cd+"' ";
						// Any academy that is not 'A', or has no matching user, counts toward
						// NO_ACA. An academy with a null IS_USED passes only through USER_CNT = 0,
						// because != 'A' is unknown for null. In this form USER_CNT counts
						// non-tutor, non-deleted users of any status.
						sql1 += "  ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";
						sql1 += "  ) NA ON NA.NO_ACA = AM.RAWID  ";
						                                                                
						// An academy without a matching live consultant drops out of every count
						// here, since this join is inner. All counts are partitioned by
						// consultant, so DISTINCT leaves one row per consultant.
						sql1 += "  INNER JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.DEL_YN = 'N' AND CM.FRANCHISE_CD = '"+f_cd+"' ";
						                                    
						sql1 += "  LEFT JOIN (  ";                                                   
						sql1 += "  SELECT ACADEMY_RAWID CALL_ACADEMY,USER_RAWID  ";                         
						sql1 += "  FROM CALL_PAY_TRX CPT  ";                                         
						sql1 += "  INNER JOIN CALL_USER_PAY_TRX CUPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND   "; 
						sql1 += "  SYSDATE <= CPT.END_DT AND CPT.DEL_YN = 'N' AND CPT.PAY_YN = 'Y'   ";
						sql1 += "  )CC ON CC.USER_RAWID = UM.RAWID ";                                                         
						sql1 += " WHERE AM.ORGANIZATION_TYPE_CD = 'SC' ";
						sql1 += " ORDER BY AREA_NAME,NAME))  ";  	
					} else {
						sql1 += " SELECT * FROM(  ";
						sql1 += "  SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA, NO_ACA,C_USE_C, NC_USE_C,MCNT, AREA_NAME,CALL_CNT, ACA_CNT FROM(  ";                       
						sql1 += "  	SELECT DISTINCT CM.RAWID,CM.NAME, COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CM.RAWID) TOTAL_ACA,  ";
						sql1 += "  	COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CM.RAWID) NO_ACA,  ";
						sql1 += "  	COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CM.RAWID) C_USE_C,  ";
						sql1 += "  	COUNT(DISTINCT TY.RAWID)OVER(PARTITION BY CM.RAWID) NC_USE_C,  ";        
						sql1 += "  	COUNT(DISTINCT TN.RAWID)OVER(PARTITION BY CM.RAWID) MCNT,  ";
						sql1 += "  	CM.AREA_NAME,  ";     
						sql1 += "  	COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CM.RAWID) CALL_CNT,  ";
						sql1 += "  	COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CM.RAWID) ACA_CNT  ";
						                    
						sql1 += "  	FROM ACADEMY_MST AM  ";                                          
						sql1 += "  	LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '"+f_cd+"'  ";
						                                                 
						sql1 += "  	LEFT JOIN USER_MST TN ON TN.RAWID = UM.RAWID AND TN.TUTOR_YN = 'N' AND TN.DEL_YN = 'N' AND TN.USER_STATUS_CD = '01'  ";  
						   
						sql1 += "  	LEFT JOIN USER_MST TY ON TY.RAWID = UM.RAWID AND TY.TUTOR_YN = 'Y' AND TY.DEL_YN = 'N' AND TY.USER_STATUS_CD = '01'  ";

						sql1 += "   LEFT JOIN ( SELECT * FROM ( ";
						sql1 += "   		SELECT AM.RAWID NO_ACA, AM.IS_USED, COUNT(UM.RAWID) USER_CNT ";
						sql1 += "   		FROM ACADEMY_MST AM ";
						sql1 += "   		LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' ";
						sql1 += "   		WHERE AM.FRANCHISE_CD = '"+f_cd+"' ";  
						sql1 += "   		GROUP BY AM.RAWID, AM.IS_USED ";  
						sql1 += "    )  ";  
						sql1 += "   WHERE IS_USED <> 'A' OR USER_CNT = 0 ) NA ON NA.NO_ACA = AM.RAWID  ";
						                                                                
						sql1 += "  INNER JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.DEL_YN = 'N' AND CM.FRANCHISE_CD = '"+f_cd+"'  AND CM.ORGANIZATION_TYPE_CD = 'AC'  ";
						                                    
						sql1 += "  LEFT JOIN (  ";                                                   
						sql1 += "   SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						sql1 += "  )CC ON CC.USER_RAWID = UM.RAWID ";           
						
						sql1 += " WHERE AM.FRANCHISE_CD = '"+f_cd+"'  ";		                                                         
						sql1 += " ORDER BY AREA_NAME,NAME))  ";  
					}
					
					das1.select("getUserCountall", sql1, columnMap1);
					
					while (das1.next("getUserCountall")) {
						row1 = das1.getRecord("getUserCountall");
						
						HashMap<String, String> temp1 = new HashMap<String, String>();
						
						temp1.put("call_cnt", Integer.toString(row1.getInt("CALL_CNT")));
						temp1.put("aca_cnt", Integer.toString(row1.getInt("ACA_CNT")));
						temp1.put("area_name", row1.getValue("AREA_NAME"));
						// rnum is fixed before the closing ORDER BY AREA_NAME, NAME has been
						// applied to the outer SELECT *, so it need not run in display order.
						temp1.put("rnum", Integer.toString(row1.getInt("RNUM")));     
						temp1.put("name", row1.getValue("NAME"));      
						temp1.put("rawid", Integer.toString(row1.getInt("RAWID")));      
						temp1.put("total_aca", Integer.toString(row1.getInt("TOTAL_ACA")));
						temp1.put("no_aca", Integer.toString(row1.getInt("NO_ACA")));
						temp1.put("c_use_c", Integer.toString(row1.getInt("C_USE_C")));    
						temp1.put("nc_use_c", Integer.toString(row1.getInt("NC_USE_C")));    
						temp1.put("mcnt", Integer.toString(row1.getInt("MCNT")));   
						
						academyUserall.add(temp1);
					}                                        

					req.setAttribute("academyUserCountall", academyUserall);                    
										
					IHashMap columnMap2 = new IHashMap();
			        DAS2 das2 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row2 = null;
					
					Vector<HashMap<String, String>> totalall = new Vector<HashMap<String, String>>();
					String sql2 = "";
					
					if (AppConfig.getInstance().getOrgCd().equals("SC")) {
						sql2 = "";
						// This wraps the per-consultant query and sums each column into a single
						// row named 'TOTAL' with RAWID 1.
						sql2 += "SELECT 'TOTAL' NAME,1 RAWID,SUM(TOTAL_ACA) TOTAL_ACA,SUM(NO_ACA) NO_ACA,SUM(C_USE_C) C_USE_C,SUM(NC_USE_C) NC_USE_C, ";       
						sql2 += "         SUM(MCNT) MCNT,SUM(CALL_CNT) CALL_CNT,SUM(ACA_CNT) ACA_CNT FROM( ";                                                
						sql2 += " SELECT * FROM( ";
						sql2 += "  SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA, NO_ACA,C_USE_C, NC_USE_C,MCNT, AREA_NAME,CALL_CNT, ACA_CNT FROM( ";                
						sql2 += "  SELECT DISTINCT CM.RAWID,CM.NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CM.RAWID) TOTAL_ACA, ";
						sql2 += "  COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CM.RAWID) NO_ACA, ";
						sql2 += "  COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CM.RAWID) C_USE_C, ";
						sql2 += "  COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CM.RAWID) NC_USE_C, ";
						sql2 += "  COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CM.RAWID) MCNT, ";
						sql2 += "  CM.AREA_NAME, ";
						sql2 += "  COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CM.RAWID) CALL_CNT, ";  
						sql2 += "  COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CM.RAWID) ACA_CNT  ";
						sql2 += "  FROM ACADEMY_MST AM  ";
						sql2 += "  LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '"+f_cd+"'  ";                                            
						sql2 += "  LEFT JOIN (  ";                                                   
						sql2 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql2 += "  )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql2 += "  LEFT JOIN (  ";                                                    
						sql2 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql2 += "  )TY ON TY.USER_RAWID = UM.RAWID  ";
						sql2 += "  LEFT JOIN (  ";
						sql2 += "  SELECT * FROM( "; 
						sql2 += "  SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql2 += "  LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N' AND AM.FRANCHISE_CD = '"+f_cd+"' ";
						sql2 += "  ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql2 += "  ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						sql2 += "  INNER JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.DEL_YN = 'N' AND CM.FRANCHISE_CD = '"+f_cd+"' ";                                
						sql2 += "  LEFT JOIN (  ";                                       
						sql2 += "  SELECT ACADEMY_RAWID CALL_ACADEMY,USER_RAWID  ";                                                  
						sql2 += "  FROM CALL_PAY_TRX CPT  ";                                         
						sql2 += "  INNER JOIN CALL_USER_PAY_TRX CUPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND  SYSDATE <= CPT.END_DT AND CPT.DEL_YN = 'N' AND CPT.PAY_YN = 'Y'   ";        
						sql2 += "  )CC ON CC.USER_RAWID = UM.RAWID WHERE AM.ORGANIZATION_TYPE_CD = 'SC' ";
						sql2 += "  ORDER BY AREA_NAME,NAME))  ";
						sql2 += "  )  ";	
					} else {
						sql2 = "";
						sql2 += "SELECT 'TOTAL' NAME,1 RAWID,SUM(TOTAL_ACA) TOTAL_ACA,SUM(NO_ACA) NO_ACA,SUM(C_USE_C) C_USE_C,SUM(NC_USE_C) NC_USE_C, ";       
						sql2 += "         SUM(MCNT) MCNT,SUM(CALL_CNT) CALL_CNT,SUM(ACA_CNT) ACA_CNT FROM( ";                                                
						sql2 += " SELECT * FROM( ";
						sql2 += "  SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA, NO_ACA,C_USE_C, NC_USE_C,MCNT, AREA_NAME,CALL_CNT, ACA_CNT FROM( ";             
						sql2 += "  SELECT DISTINCT CM.RAWID,CM.NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CM.RAWID) TOTAL_ACA, ";
						sql2 += "  COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CM.RAWID) NO_ACA, ";
						sql2 += "  COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CM.RAWID) C_USE_C, ";
						sql2 += "  COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CM.RAWID) NC_USE_C, ";
						sql2 += "  COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CM.RAWID) MCNT, ";
						sql2 += "  CM.AREA_NAME, ";
						sql2 += "  COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CM.RAWID) CALL_CNT, ";  
						sql2 += "  COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CM.RAWID) ACA_CNT  ";
						sql2 += "  FROM ACADEMY_MST AM  ";
						sql2 += "  LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '"+f_cd+"'  ";                                            
						sql2 += "  LEFT JOIN (  ";                                                   
						sql2 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql2 += "  )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql2 += "  LEFT JOIN (  ";                                                    
						sql2 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql2 += "  )TY ON TY.USER_RAWID = UM.RAWID  ";
						sql2 += "  LEFT JOIN (  ";
						sql2 += "  SELECT * FROM( "; 
						sql2 += "  SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql2 += "  LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N' AND AM.FRANCHISE_CD = '"+f_cd+"' ";
						sql2 += "  ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql2 += "  ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						sql2 += "  INNER JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.DEL_YN = 'N' AND CM.FRANCHISE_CD = '"+f_cd+"'  AND CM.ORGANIZATION_TYPE_CD = 'AC'";                                
						sql2 += "  LEFT JOIN (  ";                                       
						sql2 += "  SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						sql2 += "  )CC ON CC.USER_RAWID = UM.RAWID WHERE AM.FRANCHISE_CD = '"+f_cd+"'   ";          
						sql2 += "  ORDER BY AREA_NAME,NAME))  ";
						sql2 += "  )  ";
					}

					das2.select("totalall", sql2, columnMap2);
					
	            	// An aggregate with no GROUP BY always returns one row, null sums included, so
	            	// totalall is set whenever this query runs without error.
	            	if (das2.next("totalall")) {
						row2 = das2.getRecord("totalall");
						
						HashMap<String, String> temp2 = new HashMap<String, String>();
						temp2.put("aca_cnt", Integer.toString(row2.getInt("ACA_CNT")));
						temp2.put("call_cnt", Integer.toString(row2.getInt("CALL_CNT")));    
						temp2.put("name", row2.getValue("NAME"));
						// RAWID is read as text because the total row carries a literal instead of
						// a real id.
						temp2.put("rawid", row2.getValue("RAWID"));
						temp2.put("total_aca", Integer.toString(row2.getInt("TOTAL_ACA")));
						temp2.put("no_aca", Integer.toString(row2.getInt("NO_ACA")));
						temp2.put("c_use_c", Integer.toString(row2.getInt("C_USE_C")));    
						temp2.put("nc_use_c", Integer.toString(row2.getInt("NC_USE_C")));    
						temp2.put("mcnt", Integer.toString(row2.getInt("MCNT")));
						
						totalall.add(temp2);
					    req.setAttribute("totalall", totalall);
					}

	            } else {      
					// only a numeric id goes into the SQL
					String con_id = Long.toString(Long.parseLong(con_rawid));

					Vector<HashMap<String, String>> academyUser = new Vector<HashMap<String, String>>();

	    	        IHashMap columnMap = new IHashMap();
	    	        DBRecord row = null;
	    	        // This wraps the whole list query and keeps only the academies whose c_rawid,
	    	        // the consultant rawid, equals con_id. Only the parsed number is appended, so
	    	        // "007" arrives as 7.
	    	        sql = "select * from(" + sql + "where c_rawid =" + con_id + " order by name) ";
	            	                
	    	        das.select("getUserCount", sql, columnMap);
	    	        
	    	        while (das.next("getUserCount")) {
	    	            row = das.getRecord("getUserCount");
	    	            
	    	            HashMap<String, String> temp = new HashMap<String, String>();  
	    	            
	    	            temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
	    	            temp.put("c_name", row.getValue("C_NAME"));
	    	            temp.put("name", row.getValue("NAME"));
	    	            temp.put("is_used", row.getValue("IS_USED"));
	    	            temp.put("service", Integer.toString(row.getInt("SERVICE")));
	    	            temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
	    	            temp.put("user_count", Integer.toString(row.getInt("USER_COUNT")));
	    	            temp.put("mcnt", Integer.toString(row.getInt("MCNT")));
	    	            temp.put("contract_dt", row.getValue("CONTRACT_DT"));
	    	            temp.put("bill_start_dt", row.getValue("BILL_START_DT"));
	    	            temp.put("d1", row.getValue("D1"));
	    	            temp.put("d2", row.getValue("D2"));
	    	            temp.put("d3", row.getValue("D3"));
	    	            temp.put("d4", row.getValue("D4"));
	    	            temp.put("d5", row.getValue("D5"));
	    	            temp.put("call_cnt", Integer.toString(row.getInt("CALL_CNT")));
	    	            
	    	            academyUser.add(temp); 
	    	        }
	    	        
	    	        req.setAttribute("academyUserCount", academyUser);
	            	req.setAttribute("con_rawid", con_rawid);	            					
					IHashMap columnMap1 = new IHashMap();
			        DAS2 das1 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row1 = null;
					
					Vector<HashMap<String, String>> totalcon = new Vector<HashMap<String, String>>();
					String sql3 = "";
	            	
	            	if (AppConfig.getInstance().getOrgCd().equals("SC")) {
	            		sql3 += " select * from(  ";
	            		sql3 += " select * from ( ";
	            		sql3 += " SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA,NO_ACA,C_USE_C,NC_USE_C, MCNT FROM( "    ;      
	            		// MCNT is summed over the per-academy rows from MC, so a consultant whose
	            		// two academies have 4 and 6 class-linked users gets 10.
	            		sql3 += "      SELECT DISTINCT RAWID,NAME,TOTAL_ACA,NO_ACA,C_USE_C,NC_USE_C,SUM(MCNT) OVER(PARTITION BY RAWID) MCNT FROM( ";       
	            		sql3 += "        SELECT RAWID,NAME,TOTAL_ACA,NO_ACA FROM( ";
	            		sql3 += "        SELECT DISTINCT CM.RAWID,CM.NAME, COUNT(CM.NAME) OVER (PARTITION BY CM.RAWID) TOTAL_ACA FROM CONSULTANT_MST CM  ";
	            		sql3 += "        INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CM.RAWID AND AM.ORGANIZATION_TYPE_CD = 'SC' and am.franchise_cd = '"+f_cd+"')AA ";			                                                                                                            
	            		sql3 += "            LEFT JOIN (SELECT * FROM( ";                                                                                              
	            		sql3 += "                           SELECT DISTINCT NRAWID,SUM(NO_ACA) OVER(PARTITION BY NRAWID) NO_ACA FROM ( ";
	            		sql3 += "                   SELECT distinct cs_r NRAWID,count(rawid) over(partition by cs_r) NO_ACA FROM( ";         
	            		sql3 += "                       SELECT   DISTINCT CS.AREA_NAME NAME, cs.rawid cs_r, AM.RAWID, CS.NAME CONSULTANT_NAME, COUNT (UM.RAWID)       ";        
	            		sql3 += "                                OVER (PARTITION BY UM.ACADEMY_RAWID) CNT FROM ACADEMY_MST AM ";
	            		sql3 += "                       LEFT OUTER JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' and am.franchise_cd = '"+f_cd+"' ";
	            		sql3 += "                      LEFT JOIN CONSULTANT_MST CS ON AM.CONSULTANT_RAWID = CS.RAWID  and cs.franchise_cd = '"+f_cd+"' ";                        
	            		sql3 += "                         WHERE   AM.DEL_YN = 'N' AND AM.IS_USED = 'A' ORDER BY   NAME ASC, CONSULTANT_NAME ASC) ";              
	            		sql3 += "                   WHERE cnt = 0 AND consultant_name IS NOT NULL ";              
	            		sql3 += "                   UNION ALL  ";                                                                              
	            		sql3 += "                    SELECT CM.RAWID NRAWID, COUNT(CM.NAME) OVER (PARTITION BY CM.NAME) NO_ACA FROM CONSULTANT_MST CM ";        
	            		sql3 += "                               INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CM.RAWID AND AM.IS_USED != 'A' and cm.franchise_cd = '"+f_cd+"') ";            
	            		sql3 += "                   )) NA ON AA.RAWID = NA.NRAWID)AC ";           
	            		sql3 += "        LEFT JOIN( ";                                                                                                 
	            		sql3 += "            SELECT DISTINCT CONSULTANT_RAWID, SUM(A_USE_C) OVER (PARTITION BY CONSULTANT_RAWID) C_USE_C  FROM( ";            
	            		sql3 += "                SELECT DISTINCT AM.RAWID, AM.CONSULTANT_RAWID, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) A_USE_C FROM USER_MST UM ";            
	            		sql3 += "                INNER JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='N' ";           
	            		sql3 += "                              AND UM.DEL_YN='N' AND UM.USER_STATUS_CD = '01' and AM.FRANCHISE_CD = '"+f_cd+"' ORDER BY AM.RAWID) UA             ";   
	            		sql3 += "                INNER JOIN CONSULTANT_MST CM ON CM.RAWID = UA.CONSULTANT_RAWID ORDER BY CONSULTANT_RAWID)SC ON AC.RAWID = SC.CONSULTANT_RAWID ";     
	            		sql3 += "       LEFT JOIN( ";           
	            		sql3 += "                SELECT DISTINCT CONSULTANT_RAWID, SUM(A_USE_C) OVER (PARTITION BY CONSULTANT_RAWID) NC_USE_C  FROM( ";            
	            		sql3 += "                SELECT DISTINCT AM.RAWID, AM.CONSULTANT_RAWID, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) A_USE_C FROM USER_MST UM ";
	            		sql3 += "                INNER JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='Y' AND UM.DEL_YN='N' AND UM.USER_STATUS_CD = '01' ORDER BY AM.RAWID) UA  ";               
	            		sql3 += "                INNER JOIN CONSULTANT_MST CM ON CM.RAWID = UA.CONSULTANT_RAWID ORDER BY CONSULTANT_RAWID)NC ON AC.RAWID = NC.CONSULTANT_RAWID  ";               
	            		// MC is joined with INNER JOIN. A consultant with no class-linked active
	            		// non-tutor user produces no row, and totalcon then stays empty.
	            		sql3 += "                       INNER JOIN(";            
	            		sql3 += "        SELECT DISTINCT ACADEMY_RAWID,CONSULTANT_RAWID,COUNT(USER_RAWID) OVER(PARTITION BY ACADEMY_RAWID) MCNT FROM( ";       
	            		sql3 += "         SELECT DISTINCT CL.USER_RAWID,AM.CONSULTANT_RAWID, UM.ACADEMY_RAWID FROM CLASS_USER_LINK_MST CL ";         
	            		sql3 += "         LEFT JOIN USER_MST UM ON CL.USER_RAWID = UM.RAWID AND CL.CLASS_RAWID IS NOT NULL AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND UM.TUTOR_YN = 'N' "; 
	            		sql3 += "          inner join academy_mst am on um.academy_rawid=am.rawid and am.consultant_rawid is not null)) MC "; 
	            		sql3 += "     ON AC.RAWID = MC.CONSULTANT_RAWID)) con  ";         
	            		// Here the plan's own academy (cpt.academy_rawid) picks the consultant,
	            		// not the user's academy. A plan counts only while today lies between
	            		// START_DT and END_DT.
	            		sql3 += "  left join (select distinct consultant_rawid, count(rawid) over(partition by consultant_rawid) call_cnt from( ";
	            		sql3 += "     select cpt.rawid,am.consultant_rawid,call_pay_trx_rawid,cpt.academy_rawid from call_user_pay_trx cupt ";      
	            		sql3 += "     inner join call_pay_trx cpt on cupt.call_pay_trx_rawid = cpt.rawid and TO_CHAR(SYSDATE,'YYYY-MM-DD') BETWEEN START_DT AND END_DT and CPT.DEL_YN = 'N' AND PAY_YN = 'Y'  ";  
	            		sql3 += "      inner join user_mst um on cupt.user_rawid = um.rawid  ";    
	            		sql3 += "     inner join academy_mst am on cpt.academy_rawid = am.rawid  and am.franchise_cd = '"+f_cd+"'    ";
	            		sql3 += "    where um.user_status_cd = '01' )) cnt on con.rawid = cnt.consultant_rawid)     ";  
	            		// Only the row of the chosen consultant is kept. The SC form of sql3
	            		// selects no AREA_NAME or ACA_CNT, so the mapping below reads only columns
	            		// that both forms provide.
	            		sql3 += "     where rawid =  ";
		    			sql3 += con_id;   
	            	} else {
	            		sql3 += "SELECT * FROM(   ";
						sql3 += " SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA, NO_ACA,C_USE_C, NC_USE_C,MCNT, AREA_NAME,CALL_CNT, ACA_CNT FROM(   ";                   
						sql3 += " 	SELECT DISTINCT CM.RAWID,CM.NAME, COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CM.RAWID) TOTAL_ACA,   ";
						sql3 += " 	COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CM.RAWID) NO_ACA,   ";
						sql3 += " 	COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CM.RAWID) C_USE_C,   ";
						sql3 += " 	COUNT(DISTINCT TY.RAWID)OVER(PARTITION BY CM.RAWID) NC_USE_C,   ";
						sql3 += " 	COUNT(DISTINCT TN.RAWID)OVER(PARTITION BY CM.RAWID) MCNT,   ";
						sql3 += " 	CM.AREA_NAME,   "; 
						sql3 += " 	COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CM.RAWID) CALL_CNT,   ";
						sql3 += " 	COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CM.RAWID) ACA_CNT   ";
                         
						sql3 += " 	FROM ACADEMY_MST AM   "; 
						sql3 += " 	LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '"+f_cd+"'  ";
                      
						sql3 += " 	LEFT JOIN USER_MST TN ON TN.RAWID = UM.RAWID AND TN.TUTOR_YN = 'N' AND TN.DEL_YN = 'N' AND TN.USER_STATUS_CD = '01'   ";  
                      
						sql3 += " 	LEFT JOIN USER_MST TY ON TY.RAWID = UM.RAWID AND TY.TUTOR_YN = 'Y' AND TY.DEL_YN = 'N' AND TY.USER_STATUS_CD = '01'   ";

						sql3 += " 	LEFT JOIN ( SELECT * FROM ( ";
						sql3 += "    		SELECT AM.RAWID NO_ACA, AM.IS_USED, COUNT(UM.RAWID) USER_CNT ";
						sql3 += "    		FROM ACADEMY_MST AM ";
						sql3 += "    		LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' ";
						sql3 += "    		WHERE AM.FRANCHISE_CD = '"+f_cd+"' ";   
						sql3 += "    		GROUP BY AM.RAWID, AM.IS_USED ";   
						sql3 += "     )  ";   
						sql3 += "   	WHERE IS_USED <> 'A' OR USER_CNT = 0 ) NA ON NA.NO_ACA = AM.RAWID   ";
                                                                                 
						sql3 += " 	INNER JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.DEL_YN = 'N' AND CM.FRANCHISE_CD = '"+f_cd+"'  AND CM.ORGANIZATION_TYPE_CD = 'AC'  ";
                                         
						sql3 += " 	LEFT JOIN (  ";                                                    
						sql3 += " 		SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						sql3 += "	)CC ON CC.USER_RAWID = UM.RAWID                                                           "; 
                                             
						sql3 += "	WHERE AM.FRANCHISE_CD = '"+f_cd+"'  ";         
						sql3 += "	ORDER BY AREA_NAME,NAME))   ";      
						sql3 += "   where rawid =  ";
		    			sql3 += con_id;     		
	            	}
							
					das1.select("totalall", sql3, columnMap1);

					// At most one row is read. Unlike totalall, totalcon is set on the request
					// even when the consultant has no row, and it is then an empty list.
					if (das1.next("totalall")) {
						row1 = das1.getRecord("totalall");

						HashMap<String, String> temp1 = new HashMap<String, String>();
										
						
						temp1.put("rnum", Integer.toString(row1.getInt("RNUM")));     
						temp1.put("name", row1.getValue("NAME"));      
						temp1.put("rawid", Integer.toString(row1.getInt("RAWID")));      
						temp1.put("total_aca", Integer.toString(row1.getInt("TOTAL_ACA")));
						temp1.put("no_aca", Integer.toString(row1.getInt("NO_ACA")));
						temp1.put("c_use_c", Integer.toString(row1.getInt("C_USE_C")));    
						temp1.put("nc_use_c", Integer.toString(row1.getInt("NC_USE_C")));    
						temp1.put("mcnt", Integer.toString(row1.getInt("MCNT")));   
						temp1.put("call_cnt", Integer.toString(row1.getInt("CALL_CNT")));   

		                totalcon.add(temp1);
					}

	    	        req.setAttribute("totalcon", totalcon);
	            	
	            }
	        } catch (Exception e) {
	            // Attributes set before the failing query stay on the request. The page can
	            // therefore see the academy list without its totals.
	            Exception_Error_Print.error_print(e, this.getClass().getName(), "academyUserCount");
	            return 0;
	        } 
	        finally {
	            // das is closed on every path, early return included, so it must not be used after
	            // this method.
	            das.close();
	        }
			return 0;			
		} else if (mode.equals("pran")) {
			
			// "pran" groups by franchise code (CODE_MST category 'FRANCHISE_CD') instead of by
			// consultant. None of its queries use f_cd.
			String fran_rawid = req.getParameter("sel_fran");
					
			if (AppConfig.getInstance().getOrgCd().equals("SC")) {
				sql = "";
				sql += "select * ";
				sql += "from(   ";
				sql += " select * ";
				sql += " from(    ";
				sql += "  select rownum rnum,ac.rawid, name, c_name, c_rawid, user_cnt, is_used, ";
				sql += " user_count, contract_dt,service,mcnt, bill_start_dt, d1,d2,d3,d4,d5 from(     ";
				sql += "  select distinct rawid, a_rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt, bill_start_dt,     ";
				sql += "  max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1,     ";
				sql += "  max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2,     ";
				sql += "  max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3,     ";
				sql += "  max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4,     ";
				sql += "  max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5, ";
				sql += " fran_code ";
				sql += "  from (     ";
				sql += " select c_name, a_rawid, name, c_rawid, user_cnt, is_used, to_char(base_dt, 'mm-dd') base_dt, ";
				sql += " use_count, rawid,    ";
				sql += " user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt,     ";
				sql += " nvl(margin_count, '<b>'||use_count||'</b><br>(<b>-</b>)') margin_count, ";
				sql += " row_number() over (partition by name order by a_rawid, base_dt desc) rn, fran_code ";
				sql += "  from (     ";
				// In this mode c_name and c_rawid hold the franchise code row, not a consultant.
				// The same keys and the same c_rawid filter therefore work for both modes.
				sql += " select distinct cdm.name c_name,cdm.rawid c_rawid, am.rawid a_rawid, am.name, ";
				sql += " count(distinct um.rawid) over (partition by um.academy_rawid) user_cnt,     ";
				sql += "  nvl(wu.use_count, 0) use_count, cdm.code fran_code, ";
				sql += " case     ";
				sql += " when am.del_yn = 'N' and am.is_used = 'A' then '사용'     ";
				sql += " when am.del_yn = 'N' and am.is_used = 'W' then '<font color=''red''>승인대기</font>'     ";
				sql += " when am.del_yn = 'N' and am.is_used = 'C' then '<font color=''red''>사용중지</font>'     ";
				sql += " when am.del_yn = 'N' and am.is_used = 'N' then '<font color=''red''>N?</font>'     ";
				sql += " when am.del_yn = 'Y' then '<font color=''red''>미사용</font>'     ";
				sql += " end is_used,     ";
				sql += " b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid,     ";
				sql += " case     ";
				sql += " when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(\u25b2<b>'||wu.margin_count||'</b>)</font>'     ";
				sql += " when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(\u25bc<b>'||wu.margin_count||'</b>)</font>'     ";
				sql += " end margin_count     ";
				sql += " from     ";
				sql += " ( select     ";
				sql += " case     ";
				sql += " when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7)     ";
				sql += " when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7)     ";
				sql += " end base_dt     ";
				sql += " from dual     ";
				sql += " connect by level < 6     ";
				sql += " ) b     ";
				// franchise_cd != 'N' also drops academies whose franchise_cd is null, since the
				// comparison is unknown for null.
				sql += " left join academy_mst am on am.franchise_cd != 'N' AND AM.ORGANIZATION_TYPE_CD = 'SC'  ";
				sql += " left join code_mst cdm   ";
				sql += " on cdm.code = am.franchise_cd and cdm.category = 'FRANCHISE_CD'   ";
				sql += " left join consultant_mst cm on cm.rawid = am.consultant_rawid   ";
				sql += " left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd')     ";
				sql += " left join user_mst um on um.academy_rawid = am.rawid and um.user_status_cd = '01' AND UM.TUTOR_YN ='N' ";
				sql += " )    ";
				sql += " ) order by name     ";
				sql += " ) ac     ";
				sql += " left join ( ";
				sql += "                        SELECT DISTINCT AM.RAWID, AM.FRANCHISE_CD, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) service FROM USER_MST UM             ";                
				sql += "                  left JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='Y' and um.user_status_cd = '01' ORDER BY AM.RAWID ";                 
				sql += "                         )sc on ac.rawid = sc.rawid ";                    
				sql += "                      left join(           "; 
				sql += "           SELECT DISTINCT ACADEMY_RAWID,COUNT(USER_RAWID) OVER(PARTITION BY ACADEMY_RAWID) MCNT FROM( ";         
				sql += "           SELECT DISTINCT CL.USER_RAWID,UM.ACADEMY_RAWID FROM CLASS_USER_LINK_MST CL";           
				sql += "           LEFT JOIN USER_MST UM ON CL.USER_RAWID = UM.RAWID AND CL.CLASS_RAWID IS NOT NULL AND UM.DEL_YN = 'N' and um.user_status_cd = '01' AND UM.TUTOR_YN = 'N'))mc     ";  
				sql += "       on ac.rawid = mc.academy_rawid) con   ";  
				sql += " left join (select distinct academy_rawid,count(rawid) over(partition by academy_rawid) call_cnt from( ";
				sql += "    select cpt.rawid,call_pay_trx_rawid,um.academy_rawid from call_user_pay_trx cupt ";
				sql += "    inner join call_pay_trx cpt on cupt.call_pay_trx_rawid = cpt.rawid and TO_CHAR(SYSDATE,'YYYY-MM-DD') <= CPT.END_DT and CPT.DEL_YN = 'N' AND PAY_YN = 'Y' ";
				sql += "     inner join user_mst um on cupt.user_rawid = um.rawid ";
				sql += "    where um.user_status_cd = '01' ";
				sql += "    ))cnt on con.rawid = cnt.academy_rawid ";
				sql += "  order by c_name, name)  ";
			} else {
				sql = "";
				sql += "select * ";
				sql += "from(   ";
				sql += " select * ";
				sql += " from(    ";
				sql += "  select rownum rnum,ac.rawid, name, c_name, c_rawid, user_cnt, is_used, ";
				sql += " user_count, contract_dt,service,mcnt, bill_start_dt, d1,d2,d3,d4,d5 from(     ";
				sql += "  select distinct rawid, a_rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt, bill_start_dt,     ";
				sql += "  max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1,     ";
				sql += "  max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2,     ";
				sql += "  max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3,     ";
				sql += "  max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4,     ";
				sql += "  max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5, ";
				sql += " fran_code ";
				sql += "  from (     ";
				sql += " select c_name, a_rawid, name, c_rawid, user_cnt, is_used, to_char(base_dt, 'mm-dd') base_dt, ";
				sql += " use_count, rawid,    ";
				sql += " user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt,     ";
				sql += " nvl(margin_count, '<b>'||use_count||'</b><br>(<b>-</b>)') margin_count, ";
				sql += " row_number() over (partition by name order by a_rawid, base_dt desc) rn, fran_code ";
				sql += "  from (     ";
				sql += " select distinct cdm.name c_name,cdm.rawid c_rawid, am.rawid a_rawid, am.name, ";
				sql += "\tcount(distinct um.rawid) over (partition by um.academy_rawid) user_cnt,     ";
				sql += "  nvl(wu.use_count, 0) use_count, cdm.code fran_code, ";
				sql += "  case  ";
				sql += "  \twhen am.del_yn = 'N' and am.is_used = 'A' then '사용' ";
				sql += "  \twhen am.is_used = 'W' then '<font color=''red''>승인대기</font>' ";
				sql += "  \twhen am.is_used = 'C' then '<font color=''red''>사용중지</font>' ";
				sql += "  \twhen am.is_used = 'CC' then '<font color=''red''>계약해지</font>' ";
				sql += "  \twhen am.is_used = 'CR' then '<font color=''red''>계약철회</font>' ";
				sql += "  \twhen am.is_used = 'UR' then '<font color=''red''>사용거절</font>' ";
				sql += "  \tELSE '<font color=''red''>미사용</font>' ";
				sql += "  \tend is_used, ";   
				sql += " b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid,     ";
				sql += " case     ";
				sql += " when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(\u25b2<b>'||wu.margin_count||'</b>)</font>'     ";
				sql += " when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(\u25bc<b>'||wu.margin_count||'</b>)</font>'     ";
				sql += " end margin_count     ";
				sql += " from     ";
				sql += " ( select     ";
				sql += " case     ";
				sql += " when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7)     ";
				sql += " when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7)     ";
				sql += " end base_dt     ";
				sql += " from dual     ";
				sql += " connect by level < 6     ";
				sql += " ) b     ";
				// This form has no organization type filter, so academies of every organization
				// with a franchise code other than 'N' are listed.
				sql += " left join academy_mst am on am.franchise_cd != 'N' ";
				sql += " left join code_mst cdm   ";
				sql += " on cdm.code = am.franchise_cd and cdm.category = 'FRANCHISE_CD'   ";
				sql += " left join consultant_mst cm on cm.rawid = am.consultant_rawid   ";
				sql += " left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd')     ";
				sql += " left join user_mst um on um.academy_rawid = am.rawid and um.user_status_cd = '01' AND UM.TUTOR_YN ='N' ";
				sql += " )    ";
				sql += " ) order by name     ";
				sql += " ) ac     ";
				sql += " left join ( ";
				sql += "                        SELECT DISTINCT AM.RAWID, AM.FRANCHISE_CD, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) service FROM USER_MST UM             ";                
				sql += "                  left JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='Y' and um.user_status_cd = '01' ORDER BY AM.RAWID ";                 
				sql += "                         )sc on ac.rawid = sc.rawid ";                    
				sql += "                      left join(           "; 
				sql += "           SELECT DISTINCT ACADEMY_RAWID,COUNT(USER_RAWID) OVER(PARTITION BY ACADEMY_RAWID) MCNT FROM( ";         
				sql += "           SELECT DISTINCT CL.USER_RAWID,UM.ACADEMY_RAWID FROM CLASS_USER_LINK_MST CL";           
				sql += "           LEFT JOIN USER_MST UM ON CL.USER_RAWID = UM.RAWID AND CL.CLASS_RAWID IS NOT NULL AND UM.DEL_YN = 'N' and um.user_status_cd = '01' AND UM.TUTOR_YN = 'N'))mc     ";  
				sql += "       on ac.rawid = mc.academy_rawid) con   ";  
				sql += " left join (SELECT SP.ACADEMY_RAWID, COUNT(SP.RAWID) CALL_CNT  ";
				sql += " FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND UM.USER_STATUS_CD = '01' ";
				sql += " WHERE SP.CALL_CLASS_CD = 'AC' AND SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' ";
				sql += " AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
				sql += " GROUP BY SP.ACADEMY_RAWID )cnt ";
				sql += " on con.rawid = cnt.academy_rawid ";
				sql += "  order by c_name, name)  ";
			}
			
			try {   
	            // "0" lists all franchises. A missing sel_fran throws inside the try, is logged,
	            // and returns 0 with nothing set.
	            if(fran_rawid.equals("0")){
	            	
	
	            	Vector<HashMap<String, String>> academyUser = new Vector<HashMap<String, String>>();
	
	    	        IHashMap columnMap = new IHashMap();
	    	        DBRecord row = null;
	    	        sql = sql.concat("order by name ");
	    	        
	    	        das.select("getUserCount", sql, columnMap);
	    	        
	    	        while (das.next("getUserCount")) {
	    	            row = das.getRecord("getUserCount");
	    	            
	    	            HashMap<String, String> temp = new HashMap<String, String>();  
	    	            
	    	            temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
	    	            temp.put("c_name", row.getValue("C_NAME"));
	    	            temp.put("name", row.getValue("NAME"));
	    	            temp.put("is_used", row.getValue("IS_USED"));
	    	            temp.put("service", Integer.toString(row.getInt("SERVICE")));
	    	            temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
	    	            temp.put("user_count", Integer.toString(row.getInt("USER_COUNT")));
	    	            temp.put("mcnt", Integer.toString(row.getInt("MCNT")));
	    	            temp.put("contract_dt", row.getValue("CONTRACT_DT"));
	    	            temp.put("bill_start_dt", row.getValue("BILL_START_DT"));
	    	            temp.put("d1", row.getValue("D1"));
	    	            temp.put("d2", row.getValue("D2"));
	    	            temp.put("d3", row.getValue("D3"));
	    	            temp.put("d4", row.getValue("D4"));
	    	            temp.put("d5", row.getValue("D5"));
	    	            temp.put("call_cnt", Integer.toString(row.getInt("CALL_CNT")));
	    	            
	    	            academyUser.add(temp); // temp데이터를 넣음
	    	        }
	    	        
	    	        req.setAttribute("academyUserCount", academyUser);
	            	req.setAttribute("con_rawid", fran_rawid);
		            	

					IHashMap columnMap1 = new IHashMap();
			        DAS2 das1 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row1 = null;
					
					Vector<HashMap<String, String>> academyUserall = new Vector<HashMap<String, String>>();
					String sql1 = "";
					
					if (AppConfig.getInstance().getOrgCd().equals("SC")) {
						sql1 += "SELECT * FROM(  ";
						// AREA_NAME carries the franchise code here, so the page's area_name key
						// holds a code in this mode. RAWID is the CODE_MST rawid.
						sql1 += "SELECT ROWNUM RNUM, FRAN_RAWID RAWID, FRAN_NAME NAME, TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_CODE AREA_NAME, CALL_CNT, ACA_CNT FROM(  ";
						sql1 += "SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA,  ";
						sql1 +=" COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA,  ";
						sql1 +=" COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C,  ";
						sql1 +=" COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C,  ";
						sql1 +=" COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT,  ";
						sql1 +=" CDM.NAME,  ";     
						sql1 +=" COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT,  ";
						sql1 +=" COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT  ";
						sql1 +=" FROM ACADEMY_MST AM  ";                                                   
						sql1 +=" LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";    
						sql1 +=" LEFT JOIN (  ";                                                   
						sql1 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql1 +=" )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql1 +=" LEFT JOIN (  ";                                                    
						sql1 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql1 +=" )TY ON TY.USER_RAWID = UM.RAWID  ";

						sql1 +=" LEFT JOIN (  ";
						sql1 +=" SELECT * FROM( ";
						sql1 +=" SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql1 +=" LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";
						sql1 +=" ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql1 +=" ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						// The RIGHT JOIN keeps every franchise code, including codes with no
						// academy, and gives those rows zero counts. It must stay after the joins
						// that hang off AM.
						sql1 +=" RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE  ";                         
						sql1 +=" LEFT JOIN (  ";                                                    
						sql1 +=" SELECT ACADEMY_RAWID CALL_ACADEMY,USER_RAWID  ";                                                  
						sql1 +=" FROM CALL_PAY_TRX CPT  ";                                         
						sql1 +=" INNER JOIN CALL_USER_PAY_TRX CUPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND  SYSDATE <= CPT.END_DT AND CPT.DEL_YN = 'N' AND CPT.PAY_YN = 'Y'   ";         
						// The WHERE on AM drops franchise codes that have no SC academy, because
						// AM is null on those rows.
						sql1 +=" )CC ON CC.USER_RAWID = UM.RAWID WHERE AM.ORGANIZATION_TYPE_CD = 'SC' ";              
						sql1 +=" ORDER BY CDM.NAME)) ";     
					} else {
						sql1 += "SELECT * FROM(  ";
						sql1 += "SELECT ROWNUM RNUM, FRAN_RAWID RAWID, FRAN_NAME NAME, TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_CODE AREA_NAME, CALL_CNT, ACA_CNT FROM(  ";
						sql1 += "SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA,  ";
						sql1 +=" COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA,  ";
						sql1 +=" COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C,  ";
						sql1 +=" COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C,  ";
						sql1 +=" COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT,  ";
						sql1 +=" CDM.NAME,  ";     
						sql1 +=" COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT,  ";
						sql1 +=" COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT  ";
						sql1 +=" FROM ACADEMY_MST AM  ";                                                   
						sql1 +=" LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";    
						sql1 +=" LEFT JOIN (  ";                                                   
						sql1 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql1 +=" )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql1 +=" LEFT JOIN (  ";                                                    
						sql1 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ";
						sql1 +=" )TY ON TY.USER_RAWID = UM.RAWID  ";

						sql1 +=" LEFT JOIN (  ";
						sql1 +=" SELECT * FROM( ";
						sql1 +=" SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql1 +=" LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";
						sql1 +=" ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql1 +=" ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						sql1 +=" RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE  ";                         
						sql1 +=" LEFT JOIN (  ";                                                    
						sql1 +=" SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						// There is no WHERE on AM here, so franchise codes with no academy still
						// appear, with all counts 0.
						sql1 +=" )CC ON CC.USER_RAWID = UM.RAWID ORDER BY CDM.NAME)) ";                                    
					}
										
					das1.select("getUserCountall", sql1, columnMap1);
					
					while (das1.next("getUserCountall")) {
						row1 = das1.getRecord("getUserCountall");
						
						HashMap<String, String> temp1 = new HashMap<String, String>();
						
						temp1.put("call_cnt", Integer.toString(row1.getInt("CALL_CNT")));
						temp1.put("aca_cnt", Integer.toString(row1.getInt("ACA_CNT")));
						temp1.put("area_name", row1.getValue("AREA_NAME"));
						temp1.put("rnum", Integer.toString(row1.getInt("RNUM")));     
						temp1.put("name", row1.getValue("NAME"));      
						temp1.put("rawid", Integer.toString(row1.getInt("RAWID")));      
						temp1.put("total_aca", Integer.toString(row1.getInt("TOTAL_ACA")));
						temp1.put("no_aca", Integer.toString(row1.getInt("NO_ACA")));
						temp1.put("c_use_c", Integer.toString(row1.getInt("C_USE_C")));    
						temp1.put("nc_use_c", Integer.toString(row1.getInt("NC_USE_C")));    
						temp1.put("mcnt", Integer.toString(row1.getInt("MCNT")));   
						
						academyUserall.add(temp1);
					}                                        

					req.setAttribute("academyUserCountall", academyUserall);
										
					IHashMap columnMap2 = new IHashMap();
			        DAS2 das2 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row2 = null;
					
					Vector<HashMap<String, String>> totalall = new Vector<HashMap<String, String>>();
					String sql2 = "";
					
					if (AppConfig.getInstance().getOrgCd().equals("SC")) {
						// This builds one summed row named 'TOTAL' with RAWID '0' and RNUM '2',
						// all as text. Only RAWID is read as a string below.
						sql2 += "SELECT TO_CHAR(2) RNUM,TO_CHAR(0) RAWID, TO_CHAR('TOTAL') NAME, SUM(TOTAL_ACA) TOTAL_ACA, SUM(NO_ACA) NO_ACA, SUM(C_USE_C) C_USE_C,SUM(NC_USE_C) NC_USE_C, ";                 
						sql2 += "        SUM(MCNT) MCNT,SUM(CALL_CNT) CALL_CNT,SUM(ACA_CNT) ACA_CNT FROM(";                                               
						sql2 += "SELECT ROWNUM RNUM, FRAN_RAWID RAWID,FRAN_NAME NAME,TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_CODE AREA_NAME, CALL_CNT, ACA_CNT FROM(";
						sql2 += "SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA, ";
						sql2 +=" COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA, ";
						sql2 +=" COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C, ";
						sql2 +=" COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C, ";
						sql2 +=" COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT, ";
						sql2 +=" CDM.NAME, ";     
						sql2 +=" COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT, ";
						sql2 +=" COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT ";
						sql2 +=" FROM ACADEMY_MST AM  ";                                                   
						sql2 +=" LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";    
						sql2 +=" LEFT JOIN ( ";                                                   
						sql2 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ";
						sql2 +=" )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql2 +=" LEFT JOIN ( ";                                                    
						sql2 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ";
						sql2 +=" )TY ON TY.USER_RAWID = UM.RAWID  ";

						sql2 +=" LEFT JOIN ( ";
						sql2 +=" SELECT * FROM( ";
						sql2 +=" SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql2 +=" LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";
						sql2 +=" ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql2 +=" ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						sql2 +=" RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE  ";                         
						sql2 +=" LEFT JOIN ( ";                                                    
						sql2 +=" SELECT ACADEMY_RAWID CALL_ACADEMY,USER_RAWID FROM CALL_PAY_TRX CPT INNER JOIN CALL_USER_PAY_TRX CUPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND ";                                         
						sql2 +=" SYSDATE <= CPT.END_DT AND CPT.DEL_YN = 'N' AND CPT.PAY_YN = 'Y'  )CC ON CC.USER_RAWID = UM.RAWID WHERE AM.ORGANIZATION_TYPE_CD = 'SC' ORDER BY CDM.NAME)) ";  
					} else {
						sql2 += "SELECT TO_CHAR(2) RNUM,TO_CHAR(0) RAWID, TO_CHAR('TOTAL') NAME, SUM(TOTAL_ACA) TOTAL_ACA, SUM(NO_ACA) NO_ACA, SUM(C_USE_C) C_USE_C,SUM(NC_USE_C) NC_USE_C, ";                 
						sql2 += "        SUM(MCNT) MCNT,SUM(CALL_CNT) CALL_CNT,SUM(ACA_CNT) ACA_CNT FROM(";                                               
						sql2 += "SELECT ROWNUM RNUM, FRAN_RAWID RAWID,FRAN_NAME NAME,TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_CODE AREA_NAME, CALL_CNT, ACA_CNT FROM(";
						sql2 += "SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA, ";
						sql2 +=" COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA, ";
						sql2 +=" COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C, ";
						sql2 +=" COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C, ";
						sql2 +=" COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT, ";
						sql2 +=" CDM.NAME, ";     
						sql2 +=" COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT, ";
						sql2 +=" COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT ";
						sql2 +=" FROM ACADEMY_MST AM  ";                                                   
						sql2 +=" LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";    
						sql2 +=" LEFT JOIN ( ";                                                   
						sql2 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ";
						sql2 +=" )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql2 +=" LEFT JOIN ( ";                                                    
						sql2 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ";
						sql2 +=" )TY ON TY.USER_RAWID = UM.RAWID  ";

						sql2 +=" LEFT JOIN ( ";
						sql2 +=" SELECT * FROM( ";
						sql2 +=" SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql2 +=" LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";
						sql2 +=" ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql2 +=" ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						sql2 +=" RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE  ";                         
						sql2 +=" LEFT JOIN ( ";                                                    
						sql2 +=" SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						sql2 +=" )CC ON CC.USER_RAWID = UM.RAWID ORDER BY CDM.NAME)) ";  			                                                  
					}

					das2.select("totalall", sql2, columnMap2);

					if (das2.next("totalall")) {
						row2 = das2.getRecord("totalall");
						
						HashMap<String, String> temp2 = new HashMap<String, String>();
						
						temp2.put("aca_cnt", Integer.toString(row2.getInt("ACA_CNT")));
						temp2.put("call_cnt", Integer.toString(row2.getInt("CALL_CNT")));    
						temp2.put("name", row2.getValue("NAME"));
						temp2.put("rawid", row2.getValue("RAWID"));
						temp2.put("total_aca", Integer.toString(row2.getInt("TOTAL_ACA")));
						temp2.put("no_aca", Integer.toString(row2.getInt("NO_ACA")));
						temp2.put("c_use_c", Integer.toString(row2.getInt("C_USE_C")));    
						temp2.put("nc_use_c", Integer.toString(row2.getInt("NC_USE_C")));    
						temp2.put("mcnt", Integer.toString(row2.getInt("MCNT")));
						
						totalall.add(temp2);
						
						req.setAttribute("totalall", totalall);
					}              

		            	
	            } else {      
					// only a numeric id goes into the SQL
					String fran_id = Long.toString(Long.parseLong(fran_rawid));
	
					Vector<HashMap<String, String>> academyUser = new Vector<HashMap<String, String>>();
	
	    	        IHashMap columnMap = new IHashMap();
	    	        DBRecord row = null;
	    	        // This keeps only academies of the chosen franchise code's rawid. The leading
	    	        // space matters, because sql ends with ") " and the appended "where" follows
	    	        // it.
	    	        sql = "select * from(" + sql + " where c_rawid =" + fran_id + " order by name) ";
	            	                
	    	        das.select("getUserCount", sql, columnMap);
	
	    	        while (das.next("getUserCount")) {
	    	            row = das.getRecord("getUserCount");
	    	            
	    	            HashMap<String, String> temp = new HashMap<String, String>();  
	    	            
	    	            temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
	    	            temp.put("c_name", row.getValue("C_NAME"));
	    	            temp.put("name", row.getValue("NAME"));
	    	            temp.put("is_used", row.getValue("IS_USED"));
	    	            temp.put("service", Integer.toString(row.getInt("SERVICE")));
	    	            temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
	    	            temp.put("user_count", Integer.toString(row.getInt("USER_COUNT")));
	    	            temp.put("mcnt", Integer.toString(row.getInt("MCNT")));
	    	            temp.put("contract_dt", row.getValue("CONTRACT_DT"));
	    	            temp.put("bill_start_dt", row.getValue("BILL_START_DT"));
	    	            temp.put("d1", row.getValue("D1"));
	    	            temp.put("d2", row.getValue("D2"));
	    	            temp.put("d3", row.getValue("D3"));
	    	            temp.put("d4", row.getValue("D4"));
	    	            temp.put("d5", row.getValue("D5"));
	    	            temp.put("call_cnt", Integer.toString(row.getInt("CALL_CNT")));
	    	            
	    	            academyUser.add(temp); // temp데이터를 넣음
	    	        }
	    	        
	    	        req.setAttribute("academyUserCount", academyUser);
	            	req.setAttribute("con_rawid", fran_rawid);
		            	
					IHashMap columnMap1 = new IHashMap();
			        DAS2 das1 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row1 = null;
					
					Vector<HashMap<String, String>> totalcon = new Vector<HashMap<String, String>>();
					String sql3 = "";
	            	
	            	if (AppConfig.getInstance().getOrgCd().equals("SC")) {
	            		sql3 +=" SELECT * FROM( SELECT * FROM( ";
	            		// RAWID is the franchise code's rawid, and it is also exposed as
	            		// CONSULTANT_RAWID. ACA_CNT is computed but not passed up, and the mapping
	            		// below does not read it.
	            		sql3 +=" 	SELECT ROWNUM RNUM, FRAN_RAWID RAWID, FRAN_NAME NAME, TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_RAWID CONSULTANT_RAWID, CALL_CNT FROM( ";
						sql3 +=" 	SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA,  ";
						sql3 +=" 	COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA,  ";
						sql3 +=" 	COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C,  ";
						sql3 +=" 	COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C,  ";
						sql3 +=" 	COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT,  ";
						sql3 +=" 	CDM.NAME,  ";     
						sql3 +=" 	COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT,  ";
						sql3 +=" 	COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT  ";
						sql3 +=" 	FROM ACADEMY_MST AM  ";                                                   
						sql3 +=" 	LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";        
						sql3 +=" 	LEFT JOIN (  ";                                                   
						sql3 +=" 	SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";        
						sql3 +=" 	)TN ON TN.USER_RAWID = UM.RAWID  ";                                                                    
						sql3 +=" 	LEFT JOIN (  ";                                                       
						sql3 +=" 	SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";     
						sql3 +=" 	)TY ON TY.USER_RAWID = UM.RAWID  ";                                                                    
						sql3 +=" 	LEFT JOIN (  ";                                                       
						sql3 +=" 	SELECT * FROM( ";                                                         
						sql3 +=" 	SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM   ";
						sql3 +=" 	LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";        
						sql3 +=" 	) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA   ";                                                             
						sql3 +=" 	) NA ON NA.NO_ACA = AM.RAWID  ";                                                                       
						sql3 +=" 	RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE   ";                            
						sql3 +=" 	LEFT JOIN (  ";                                       
						sql3 +=" 	SELECT ACADEMY_RAWID CALL_ACADEMY,USER_RAWID  ";                                                      
						sql3 +=" 	FROM CALL_PAY_TRX CPT  ";                                                                                
						sql3 +=" 	INNER JOIN CALL_USER_PAY_TRX CUPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND   ";                        
						sql3 +=" 	SYSDATE <= CPT.END_DT AND CPT.DEL_YN = 'N' AND CPT.PAY_YN = 'Y'   ";                                       
						sql3 +=" 	)CC ON CC.USER_RAWID = UM.RAWID WHERE AM.ORGANIZATION_TYPE_CD = 'SC' ";                                
						sql3 +=" 	ORDER BY CDM.NAME))  )";  
						// The filter sits outside all the window counts, so the chosen franchise
						// keeps the totals computed over its own academies.
						sql3 +="WHERE RAWID = ";
						sql3 +=fran_id;  
	            	}  else {
	            		sql3 +=" SELECT * FROM( SELECT * FROM( ";
	            		sql3 +=" 	SELECT ROWNUM RNUM, FRAN_RAWID RAWID, FRAN_NAME NAME, TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_RAWID CONSULTANT_RAWID, CALL_CNT FROM( ";
						sql3 +=" 	SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA,  ";
						sql3 +=" 	COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA,  ";
						sql3 +=" 	COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C,  ";
						sql3 +=" 	COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C,  ";
						sql3 +=" 	COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT,  ";
						sql3 +=" 	CDM.NAME,  ";     
						sql3 +=" 	COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT,  ";
						sql3 +=" 	COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT  ";
						sql3 +=" 	FROM ACADEMY_MST AM  ";                                                   
						sql3 +=" 	LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";        
						sql3 +=" 	LEFT JOIN (  ";                                                   
						sql3 +=" 	SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";        
						sql3 +=" 	)TN ON TN.USER_RAWID = UM.RAWID  ";                                                                    
						sql3 +=" 	LEFT JOIN (  ";                                                       
						sql3 +=" 	SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";     
						sql3 +=" 	)TY ON TY.USER_RAWID = UM.RAWID  ";                                                                    
						sql3 +=" 	LEFT JOIN (  ";                                                       
						sql3 +=" 	SELECT * FROM( ";                                                         
						sql3 +=" 	SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM   ";
						sql3 +=" 	LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";        
						sql3 +=" 	) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA   ";                                                             
						sql3 +=" 	) NA ON NA.NO_ACA = AM.RAWID  ";                                                                       
						sql3 +=" 	RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE   ";                            
						sql3 +=" 	LEFT JOIN (  ";                                       
						sql3 +=" 	SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						sql3 +="	)CC ON CC.USER_RAWID = UM.RAWID                                                           ";
						sql3 +="	ORDER BY CDM.NAME))  )";  
						sql3 +="WHERE RAWID = ";
						sql3 +=fran_id;  
	            	}
							
					das1.select("totalall", sql3, columnMap1);

					if (das1.next("totalall")) {
						row1 = das1.getRecord("totalall");

						HashMap<String, String> temp1 = new HashMap<String, String>();
										
						
						temp1.put("rnum", Integer.toString(row1.getInt("RNUM")));     
						temp1.put("name", row1.getValue("NAME"));      
						temp1.put("rawid", Integer.toString(row1.getInt("RAWID")));      
						temp1.put("total_aca", Integer.toString(row1.getInt("TOTAL_ACA")));
						temp1.put("no_aca", Integer.toString(row1.getInt("NO_ACA")));
						temp1.put("c_use_c", Integer.toString(row1.getInt("C_USE_C")));    
						temp1.put("nc_use_c", Integer.toString(row1.getInt("NC_USE_C")));    
						temp1.put("mcnt", Integer.toString(row1.getInt("MCNT")));   
						temp1.put("call_cnt", Integer.toString(row1.getInt("CALL_CNT")));   

		                totalcon.add(temp1);
					}

	    	        req.setAttribute("totalcon", totalcon);
	            	
	            }
	        } catch (Exception e) {
	            // A bad sel_fran fails in Long.parseLong and lands here. It is logged and the
	            // method returns 0 with no attributes set.
	            Exception_Error_Print.error_print(e, this.getClass().getName(), "academyUserCount");
	            return 0;
	        } 
	        finally {
	            das.close();
	        }		
		}
		// Both modes end here with 0.
		return 0;
	}
	
	// 학원 이번달 청구 총 금액 資
	public HashMap<String, String> getMonthlyTotal(DAS2 das, String billMM, String f_cd){
		IHashMap columnMap = new IHashMap();
		DBRecord rec = null;
		// f_cd must not be null. "N" means no franchise filter, and F_CD is then bound only when
		// this clause is added (see the columnMap.put below), so both checks must change together.
		String fCdWhere = (f_cd.equals("N")) ? "" : "AND AM.FRANCHISE_cd = :F_CD " ;
		HashMap<String, String> returnValue = new HashMap<String, String>();
		// With no GROUP BY this returns exactly one row, so the loop below runs once. TO_CHAR with
		// '99,999,999' turns 1234567 into " 1,234,567", so callers get display strings, not
		// numbers.
		String sql =
			"SELECT 'TOTAL' TITLE, "+
			"TO_CHAR(SUM(ABT.TOTAL_BILL), '99,999,999') TOTAL_BILL, "+
			"TO_CHAR(SUM(ABT.PRE_BILL), '99,999,999') PRE_BILL, "+
			"      TO_CHAR(SUM(ABT.PRE_BILL_COUNT), '999,999') PRE_BILL_COUNT, "+
			"TO_CHAR(SUM(ABT.POST_BILL), '99,999,999') POST_BILL, "+
			"TO_CHAR(SUM(ABT.POST_BILL_COUNT), '999,999') POST_BILL_COUNT, "+
			"     TO_CHAR(SUM(ABT.REFUND_BILL), '99,999,999') REFUND_BILL, "+
			"TO_CHAR(SUM(ABT.REFUND_COUNT), '999,999') REFUND_COUNT "+
			" FROM ACADEMY_BILL_TRX ABT "+
			" RIGHT OUTER JOIN ACADEMY_MST AM ON ABT.ACADEMY_RAWID = AM.RAWID "+fCdWhere+" AND AM.ORGANIZATION_TYPE_CD = 'SC' "+
			"WHERE ABT.BILL_MM= :BILL_MM ";
 		columnMap.put("bill_mm", billMM);
		if (!f_cd.equals("N")) columnMap.put("f_cd", f_cd);
		// Errors are logged and swallowed, so a failure returns an empty or partly filled map
		// rather than throwing.
		try {
			das.select("select_total", sql, columnMap);	
			while(das.next("select_total")){
				rec = das.getRecord("select_total");
 				returnValue.put("title", rec.getValue("TITLE"));
				returnValue.put("total_bill", rec.getValue("TOTAL_BILL"));
				returnValue.put("pre_bill", rec.getValue("PRE_BILL"));
				returnValue.put("pre_bill_count", rec.getValue("PRE_BILL_COUNT"));
				returnValue.put("post_bill", rec.getValue("POST_BILL"));
				returnValue.put("post_bill_count", rec.getValue("POST_BILL_COUNT"));
				returnValue.put("refund_bill", rec.getValue("REFUND_BILL"));
				returnValue.put("refund_count", rec.getValue("REFUND_COUNT")); 
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(
					e, 
					file_name,
					"getMonthlyTotal(DAS2 das, String billMM)"
					);			
		}
		return returnValue;
	}

	// 학원 월별 결제 資
	public Vector<HashMap<String, String>> getMonthlyAcademyBill(DAS2 das, String billMM, String f_cd){
		IHashMap columnMap = new IHashMap();
		DBRecord rec = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		// Same "N" rule as getMonthlyTotal; the F_CD bind below depends on it.
		String fCdWhere = (f_cd.equals("N")) ? "" : "AND AM.FRANCHISE_cd = :F_CD " ;
		// Rows come back ordered by academy name, one per bill row, with amounts as formatted
		// strings.
		String sql = 
			"SELECT * "+
			" FROM ( " +
			"SELECT ABT.RAWID, AM.NAME ACADEMY_NAME, ABT.ACADEMY_RAWID, "+ 
			"to_char(ABT.TOTAL_BILL, '99,999,999') total_bill, "+
			"to_char(ABT.PRE_BILL, '99,999,999') pre_bill, "+
			"     to_char(ABT.PRE_BILL_COUNT, '999,999') pre_bill_count, "+
			"to_char(ABT.POST_BILL, '99,999,999') post_bill, "+ 
			"to_char(ABT.POST_BILL_COUNT, '99,999,999') post_bill_count, "+
			"     to_char(ABT.REFUND_BILL, '99,999,999') refund_bill, "+
			"to_char(ABT.REFUND_COUNT, '999,999') refund_count, "+
			"ABT.BILL_MM, ABT.CHECK_DT, ABT.PAY_YN "+
			"FROM ACADEMY_BILL_TRX ABT "+
			"RIGHT OUTER JOIN ACADEMY_MST AM ON ABT.ACADEMY_RAWID = AM.RAWID "+fCdWhere+" AND AM.ORGANIZATION_TYPE_CD = 'SC'"+
			"WHERE ABT.BILL_MM= :BILL_MM "+
			"ORDER BY AM.NAME ) ";
		columnMap.put("bill_mm", billMM);
		if (!f_cd.equals("N")) columnMap.put("f_cd", f_cd);
		// An exception on any row ends the loop after logging, and the rows read so far are still
		// returned.
		try {
			das.select("monthly_aca_bill", sql, columnMap);	
			while(das.next("monthly_aca_bill")){
				rec = das.getRecord("monthly_aca_bill");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rawid", Integer.toString(rec.getInt("RAWID")));
				temp.put("academy_name", rec.getValue("ACADEMY_NAME"));
				temp.put("academy_rawid", Integer.toString(rec.getInt("ACADEMY_RAWID")));
				temp.put("total_bill", rec.getValue("TOTAL_BILL"));
				temp.put("pre_bill", rec.getValue("PRE_BILL"));
				temp.put("pre_bill_count", rec.getValue("PRE_BILL_COUNT"));
				temp.put("post_bill", rec.getValue("POST_BILL"));
				temp.put("post_bill_count", rec.getValue("POST_BILL_COUNT"));
				temp.put("refund_bill", rec.getValue("REFUND_BILL"));
				temp.put("refund_count", rec.getValue("REFUND_COUNT")); 				
				temp.put("bill_mm", rec.getValue("BILL_MM"));
				temp.put("check_dt", rec.getDate("CHECK_DT").toString());
				temp.put("pay_yn", rec.getValue("PAY_YN"));
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(
					e, 
					file_name,
					"getMonthlyAcademyBill(String billMM)"
					);			
		}
		return returnValue;
	}

}
