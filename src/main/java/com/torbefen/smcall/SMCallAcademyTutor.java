/*
 * Handles requests from academy and tutor users who book phone (P) or video (V) call slots for
 * their students. execute checks the session, fills usefulData, resolves the caller's academy,
 * opens one DAS2 and dispatches on the "method" request parameter to a single handler. It then
 * forwards to the JSP that method2url holds for that method. Handlers read request parameters, run
 * SQL through that DAS2 and put records or messages on the request as attributes. Per-request
 * state sits in instance fields that execute fills before any handler runs. init, request_student
 * and request_schedule leave das open on the request, while every other path closes it.
 */
package com.torbefen.smcall;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.control.ActionForward;
import com.torbefen.control.Command;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet command whose fields carry the state of one execute call; handlers depend on execute
 * having filled usefulData first.
 */
public class SMCallAcademyTutor implements Command {
	/**
	 * Maps a method name to the JSP it forwards to; init, request_student and request_schedule
	 * write or overwrite their own entry from call_type or on error.
	 */
	HashMap<String, String> method2url = new HashMap<String, String>();
	/**
	 * Holds method, user_type, rawid and the resolved academy_rawid for the current request;
	 * handlers read these instead of the session.
	 */
	HashMap<String, String> usefulData = new HashMap<String, String>();
	/**
	 * Single forward object returned on every path of execute; its URL and redirect flag are set
	 * just before each return.
	 */
	ActionForward forward = new ActionForward();
	/**
	 * Last record read from a named result set, reused by execute, call_time_save and
	 * chk_vod_user.
	 */
	DBRecord row = null;
	/**
	 * Named-parameter map for das.select calls that use :name placeholders; it is cleared before
	 * each new query so keys from the previous statement do not carry over.
	 */
	IHashMap columnData = new IHashMap();
	/**
	 * Text of the statement being built; each handler rebuilds it, and some error printers receive
	 * it for logging.
	 */
	String sql = "";
	/**
	 * Source path passed to Exception_Error_Print so that logged errors name this class.
	 */
	String fileName = "com/torbefen/smcall/SMCallAcademyTutor.java";
	/**
	 * academy_rawid taken straight from the session; only request_schedule reads it, while the
	 * other handlers use the one in usefulData.
	 */
	String academy_rawid = "";
	
	/**
	 * Validates the session, fills usefulData and resolves academy_rawid for the user type, then
	 * opens a DAS2 on the configured database. It calls the handler named by the method parameter
	 * and forwards to the mapped JSP. An exception from the lookup or from a handler closes das
	 * and forwards to /common/error.jsp with the exception in ERROR_MSG. A missing method
	 * parameter makes the first equals call throw, so that case also ends on the error page.
	 */
	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		try {
			// Setting UTF-8 has to come before the first getParameter call below; otherwise
			// parameters are decoded with the container default.
			req.setCharacterEncoding("utf-8");
		}
		catch (UnsupportedEncodingException e) {
			System.out.println("euc-8 is not supported!!");
			System.out.println("Error File Name --> /com/mit/torbefen/smcall/SMCallManagement.java");
		}

		DAS2 das = null;

		HttpSession session = req.getSession();
		academy_rawid = (String)session.getAttribute("academy_rawid");
		usefulData.put("method", req.getParameter("method"));
		usefulData.put("user_type", (String)session.getAttribute("user_type"));
		usefulData.put("rawid", (String)session.getAttribute("rawid"));
		// Starts empty; only user types AT and A get a value below, so for any other type it stays
		// empty.
		usefulData.put("academy_rawid", "");
		
		// No user_type in the session means no login, so the user is sent to the end-of-session
		// page before any database work.
		if (session.getAttribute("user_type") == null) {
			this.forward.setRedirect(false);
			this.forward.setURL("/common/end_session.jsp");
			return this.forward;
		}
		
		/*
		 * 해당 method와 맞는 JSP 페이지를 연결하는 map
		 */
		method2url.put("request_student", "/call/call_Academy_Tutor_Result.jsp");
		// init and request_schedule have no entry here, because their handlers add one based on
		// call_type; request_student's entry above is overwritten by its handler.
		method2url.put("modify_userInfo", "/call/update_userInfo.jsp");
		method2url.put("request_save", "/call/call_Academy_Tutor_r.jsp");
		method2url.put("request_modify", "/call/call_Academy_Tutor_r.jsp");
		method2url.put("chk_vod_user", "/call/call_Academy_Tutor_Result.jsp");
		method2url.put("delete_app", "/call/call_Academy_Tutor_r.jsp");
		
		method2url.put("request_tel_schedule", "/call/smcall_tel_app_r.jsp");
		method2url.put("request_vod_schedule", "/call/smcall_vod_app_r.jsp");
		method2url.put("req_save_tel", "/call/smcall_r.jsp");//request_tel_schedule에서 tel/vod정보입력
		method2url.put("req_save_vod", "/call/smcall_r.jsp");//request_vod_schedule에서 tel/vod정보입력
		try {
			// One DAS2 per request, shared by the academy lookup and by the handler.
			das = new DAS2(AppConfig.getInstance().getDBName());
			columnData.clear();
			// AT users are looked up in tutor_mst to find their academy, and A users are the
			// academy, so their own rawid is used. Example: an AT user whose tutor_mst row has
			// ACADEMY_RAWID 7 gets "7".
			if(usefulData.get("user_type").equals("AT")){
				columnData.put("rawid", usefulData.get("rawid"));
				das.select("academy_rawid", "SELECT academy_rawid FROM tutor_mst WHERE rawid = :rawid", columnData);
				das.next("academy_rawid");
				row = das.getRecord("academy_rawid");
				usefulData.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
			}else if(usefulData.get("user_type").equals("A")){
				usefulData.put("academy_rawid", usefulData.get("rawid"));
			}
			
			// Exactly one handler runs per request. The save, modify and delete branches close das
			// here after their handler. modify_userInfo, req_save_tel, req_save_vod and
			// chk_vod_user close it inside the handler. init, request_student and request_schedule
			// leave it open, because das itself is stored on the request for the view.
			if (this.usefulData.get("method").equals("init")) {
				init(das, req);
			}
			else if (this.usefulData.get("method").equals("request_student")) {
				request_student(das, req);
			}
			else if (this.usefulData.get("method").equals("request_schedule")) {
				request_schedule(das, req);
			}
			else if (this.usefulData.get("method").equals("modify_userInfo")) {
				modify_userInfo(das, req);
			}
			else if (this.usefulData.get("method").equals("req_save_tel")) {
				req_save_tel(das, req);
			}
			else if (this.usefulData.get("method").equals("req_save_vod")) {
				req_save_vod(das, req);
			}
			else if (this.usefulData.get("method").equals("request_save")) {
				request_save(das, req);
				das.close();
			}
			else if (this.usefulData.get("method").equals("request_modify")) {
				request_modify(das, req);
				das.close();
			}
			else if (this.usefulData.get("method").equals("chk_vod_user")) {
				chk_vod_user(das, req);
			}
			else if (this.usefulData.get("method").equals("delete_app")) {
				delete_app(das, req);
				das.close();
			}
			else {
				// Unknown method: no handler runs and das is closed.
				das.close();
			}
		}
		catch (Exception e) {
			System.out.println(e);
			System.out.println("Exception Error!! File Name --> com.mit.torbefen.smcall.SMCallAcademyTutor.java");
			if (das != null) {
				das.close();
			}
			// The exception object itself, not a message string, is placed in ERROR_MSG.
			req.setAttribute("ERROR_MSG", e);
			this.forward.setRedirect(false);
			this.forward.setURL("/common/error.jsp");
			return this.forward;
		}

		// The URL is read after the handler has run, so entries the handler put into method2url
		// take effect here.
		this.forward.setURL(this.method2url.get(this.usefulData.get("method")));
		this.forward.setRedirect(false);
		return this.forward;
	}

	/**
	 * 
	 * @param e 예외처리 객체 exception
	 * @param method_name 예외가 발생한 메서드 이름
	 * 
	 * 예외가 발생했을 경우 예외가 발생한 위치(파일과 메서드)를 콘솔에 출력함.
	 */
	public void exception_err_print(Exception e, String method_name) {
		// Prints a fixed file label, the method name and the exception to standard output; nothing
		// is returned or rethrown.
		System.out.println("Exception Error to com/mit/torbefen/smcall/SMCallAcademyTutor.java");
		System.out.println(method_name);
		System.out.println(e);
	}
	
	/**
	 * 
	 * @param das DAS2 객체 db연결 및 오류제어
	 * @param req HttpServletRequest객체 파라미터값을 받아오기위한 객체
	 * 
	 * request의 파라미터값인 product_rawid, call_type를 HttpServletRequest 객체 req로 받아옴
	 * class_list는 사용자 유형에 해당되는 클래스들의 명단을 받아옴
	 * tutor_list는 해당 상품에 해당되는 선생님들의 정보를 받아옴
	 */
	public void init(DAS2 das, HttpServletRequest req) {
		// Loads the class list and a product's tutor list into two named result sets on the same
		// das, and picks the tel or vod application page from call_type. A null call_type throws
		// before any query and reaches execute's error handling.
		columnData.clear();

		String product_rawid = req.getParameter("product_rawid");
		String call_type = req.getParameter("call_type");
		
		if(call_type.equals("tel")){
			method2url.put("init", "/call/smcall_tel_app.jsp");
		}else{
			method2url.put("init", "/call/smcall_vod_app.jsp");
		}
		
		// The class query's WHERE depends on user type: AT and A see their academy's classes, and
		// T sees only the classes they teach. Only undeleted classes of kind NC are listed,
		// ordered by name.
		sql  = "SELECT * FROM(SELECT rawid, class_name FROM class_mst ";
		if(usefulData.get("user_type").equals("AT")||usefulData.get("user_type").equals("A")) {
			sql += "WHERE academy_rawid = :academy_rawid ";
			columnData.put("academy_rawid", usefulData.get("academy_rawid"));
		}else if(usefulData.get("user_type").equals("T")){
			sql += "WHERE tutor_rawid = :rawid ";
			columnData.put("rawid", usefulData.get("rawid"));
		}
		sql += "AND del_yn = 'N' AND CLASS_KIND_CD = 'NC' ORDER BY CLASS_NAME)";
		
		try {
			das.select("class_list", sql, columnData);
			// das is stored with the result name so that the view can go through class_list; the
			// second select below uses a different name, tutor_list, on the same object.
			req.setAttribute("record", das);
			req.setAttribute("record_name", "class_list");
			req.setAttribute("product_rawid", product_rawid);
			req.setAttribute("leftmenu", "g-01");

			columnData.clear();
			// Tutor query: each undeleted AC tutor whose call type matches the product's
			// call_type, except four fixed tutor rawids, paired with the product's name and
			// call_count and ordered by tutor rawid.
			sql = "SELECT * /* use:web; location:" + this.getClass().getName() + " */ FROM (";
			sql += "SELECT pm.call_count, pm.product_name, tm.rawid, tm.name, pm.call_type FROM call_product_mst pm ";
			sql += "INNER JOIN call_tutor_mst tm ON TM.RAWID NOT IN (186, 432, 209, 213) AND tm.call_type_cd = pm.call_type AND tm.del_yn = 'N' and tm.call_tutor_class_cd = 'AC' ";
			sql += "WHERE pm.rawid = :product_rawid ";
			sql += "ORDER BY tm.rawid"
					+ ") ";
			columnData.put("product_rawid", product_rawid);
			das.select("tutor_list", sql, columnData);
			
			
		} catch (Exception e) {
			// On failure the init page is swapped for the error page and das is closed; the
			// attributes below are still set.
			Exception_Error_Print.error_print(e, fileName, "init");
			req.setAttribute("ERROR_MSG", e);
			method2url.put("init", "/common/error.jsp");
			das.close();
		}
		req.setAttribute("product_rawid", product_rawid);
		req.setAttribute("tutor_record", das);
		req.setAttribute("tutor_record_name", "tutor_list");//리절트 이름 tutor_list
	}

	/**
	 * 
	 * @param das DAS2 객체 db연결 및 오류제어
	 * @param req HttpServletRequest객체 파라미터값을 받아오기위한 객체
	 * 
	 * request의 파라미터값을 받아오기위한 값인 class_rawid, call_type를 HttpServletRequest 객체 req로 받아옴
	 * student_select는 해당 클래스 명단과 학생별 신청 여부, 전화번호 입력 여부를 가져옴
	 */
	public void request_student(DAS2 das, HttpServletRequest req) {
		// Lists one class's undeleted students, showing whether each has contact data and an
		// active application of the requested call type. It picks the tel result page for P and
		// the vod page otherwise.
		String class_rawid = req.getParameter("class_rawid");
		String call_type = req.getParameter("call_type");
		columnData.clear();
		
		if(call_type.equals("P")){
			method2url.put("request_student", "/call/smcall_tel_app_r.jsp");//request_student에서 학생리스트 뿌리기하면서 페이지변환
		}else{
			method2url.put("request_student", "/call/smcall_vod_app_r.jsp");
		}
		sql = "SELECT * /* use:web; location:" + this.getClass().getName() + " */ FROM (";
		// CALL_TUTOR_RAWID is 0 for students with no active application.
		sql += "SELECT UM.RAWID, UM.USER_ID, UM.NAME, UM.ENNAME, NVL(RS.CALL_TUTOR_RAWID, 0) CALL_TUTOR_RAWID, ";
		// PHONE is 'N' when both phone numbers are missing or the English name is empty, and 'Y'
		// otherwise.
		sql += "CASE WHEN (UM.TELNUM IS NULL AND UM.SHELNUM IS NULL) OR UM.ENNAME IS NULL THEN 'N' ELSE 'Y' END PHONE, ";
		// APP is 'Y' when the student matched a row of RS below.
		sql += "DECODE(RS.USER_RAWID, NULL, 'N', 'Y') APP ";
		sql += "FROM class_user_link_mst cu ";
		sql += "inner join user_mst um on um.rawid = cu.user_rawid ";
		sql += "LEFT OUTER JOIN ( ";
			sql += "SELECT USER_RAWID, CALL_TUTOR_RAWID FROM CALL_PAY_TRX CP ";
			sql += "LEFT JOIN CALL_USER_PAY_TRX CU ON CU.CALL_PAY_TRX_RAWID = CP.RAWID ";
			sql += "WHERE CALL_TYPE_CD = :call_type AND DEL_YN = 'N' AND ";
			// An application is active while unpaid for up to 3 hours after creation (3/24 of a
			// day in Oracle date arithmetic), or while paid with END_DT still in the future.
			sql += "(((CP.CREATE_DT + 3/24) >= SYSDATE AND PAY_YN = 'N') OR (PAY_YN = 'Y' AND CP.END_DT > SYSDATE)) ";
		sql += ") RS ON RS.USER_RAWID = UM.RAWID ";
		sql += "WHERE CU.CLASS_RAWID = :class_rawid AND UM.DEL_YN = 'N' ";
		sql += "ORDER BY rawid"
				+ ") ";
		
		columnData.put("call_type", call_type);
		columnData.put("class_rawid", class_rawid);
		
		try {
			das.select("student_select", sql, columnData);
			req.setAttribute("record", das);
		} catch (Exception e) {
			// Errors are only logged with the SQL; the request still forwards with record_name set
			// but no record attribute.
			Exception_Error_Print.error_print(e, fileName, "request_student", sql);
		}
		
		req.setAttribute("record_name", "student_select");//리절트 이름 student_select
		req.setAttribute("method", this.usefulData.get("method"));
	}
	
	/**
	 * 
	 * @param das DAS2 객체 db연결 및 오류제어
	 * @param req HttpServletRequest객체 파라미터값을 받아오기위한 객체
	 * 
	 * request의 파라미터값을 받아오기위한 값인 tutor_rawid, call_type를 HttpServletRequest 객체 req로 받아옴
	 * req_schedule은 해당 선생님의 스케줄을 받아오는 객체
	 * 
	 */
	public void request_schedule(DAS2 das, HttpServletRequest req) {
		// tutor_rawid arrives as two values joined by '|', and the second one is used, so "x|42"
		// gives "42". A missing parameter gives an empty string. A value without '|' throws here,
		// outside the try, so execute sends the user to the error page.
		String tutor_rawid =  req.getParameter("tutor_rawid") == null ? "" : req.getParameter("tutor_rawid").split("\\|")[1];
		String call_type = req.getParameter("call_type");
		IHashMap columnMap = new IHashMap();
		
		// P selects the tel result page; every other call_type gets the vod page.
		if(call_type.equals("P")){
			method2url.put("request_schedule", "/call/smcall_tel_app_r.jsp");
		}else{
			method2url.put("request_schedule", "/call/smcall_vod_app_r.jsp");
		}

		try {
			String time_filter = "";
			columnMap.put("academy_rawid", this.academy_rawid);
			// The academy type is fetched on every request but read only when academy_rawid
			// matches none of the fixed values below.
			das.select("getAcademyType", "SELECT ACADEMY_TYPE_CD FROM ACADEMY_MST WHERE RAWID = :academy_rawid", columnMap);
			das.next("getAcademyType");
			
			// time_filter sets the earliest slot shown: four fixed academy_rawid values get their
			// own start, IJ-type academies start at HOUR_CD 13, and all others at 14 with
			// QUETER_CD 30. Example: under the default filter HOUR_CD 14 with QUETER_CD 30 passes,
			// and QUETER_CD 00 in that hour does not.
			if (this.academy_rawid.equals("1626")) {
				time_filter = "WHERE HOUR_CD >= 10 ";
			}
			else if (this.academy_rawid.equals("1235")) {
				time_filter = "WHERE HOUR_CD > 10 OR (HOUR_CD = 10 AND QUETER_CD >= 30) ";
			}
			else if (this.academy_rawid.equals("299")) {
				time_filter = "WHERE HOUR_CD >= 14 ";
			}
			else if (this.academy_rawid.equals("1600")) {
				time_filter = "WHERE HOUR_CD > 9 OR (HOUR_CD = 9 AND QUETER_CD >= 30) ";
			}
			else {
				if (das.getRecord("getAcademyType").getValue("ACADEMY_TYPE_CD").equals("IJ")) {
					time_filter = "WHERE HOUR_CD >= 13 ";
				}
				else {
					time_filter = "WHERE HOUR_CD > 14 OR (HOUR_CD = 14 AND QUETER_CD >= 30) ";
				}
			}
			
			sql = "SELECT * /* use:web; location:" + this.getClass().getName() + " */ FROM (";
			sql = sql.concat("SELECT  RAWID, DAY_CD, HOUR_CD, QUETER_CD, END_DT, PAY_YN, CALL_TIME_RAWID, STATUS, NOW_TIME, CALL_TIME_DT, NOW, ");
			// CNT is the number of slots sharing the same HOUR_CD divided by 5; for example, 10
			// slots in one hour give 2.
			sql = sql.concat("CASE WHEN CALL_TYPE_CD = 'P' THEN COUNT(QUETER_CD) OVER (PARTITION BY HOUR_CD) / 5 ELSE COUNT(QUETER_CD) OVER (PARTITION BY HOUR_CD) / 5 END CNT ");
			sql = sql.concat("FROM (SELECT CT.RAWID, DAY_CD, HOUR_CD, QUETER_CD, RS.END_DT, RS.PAY_YN, RS.CALL_TIME_RAWID, CT.CALL_TYPE_CD, ");
			// STATUS per slot: with no booking it is OPEN. An unpaid booking under 3 hours old is
			// 입금대기, and an older unpaid one is OPEN again. A paid booking ending more than 2 days
			// from now is CLOSE, and otherwise 예약가능.
			sql = sql.concat("CASE WHEN RS.PAY_YN IS NULL THEN 'OPEN' ");
			sql = sql.concat("WHEN RS.PAY_YN = 'N' AND (RS.CREATE_DT + (3/24) >= SYSDATE) AND RS.DEL_YN = 'N' THEN '입금대기' ");
			sql = sql.concat("WHEN RS.PAY_YN = 'N' AND (RS.CREATE_DT + (3/24) < SYSDATE) AND RS.DEL_YN = 'N' THEN 'OPEN' ");
			sql = sql.concat("WHEN RS.PAY_YN = 'Y' AND RS.DEL_YN = 'N' AND END_DT - 2 > SYSDATE THEN 'CLOSE' ");
			sql = sql.concat("WHEN RS.PAY_YN = 'Y' AND RS.DEL_YN = 'N' AND END_DT - 2 <= SYSDATE THEN '예약가능' END STATUS, ");
			sql = sql.concat("TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI') now_time , DAY_CD || HOUR_CD || QUETER_CD call_time_dt, ");//예약버튼 클릭시 넘겨줄 값
		    // now is a two-digit weekday index followed by HHMI: the current time for open slots,
		    // or the day after END_DT for paid slots near their end; other cases leave it null.
		    sql = sql.concat("CASE WHEN RS.PAY_YN IS NULL OR RS.PAY_YN = 'N' AND (RS.CREATE_DT + (3/24) < SYSDATE) AND RS.DEL_YN = 'N' THEN LPAD(TO_CHAR(SYSDATE, 'D')-1, 2, '0') || TO_CHAR(SYSDATE, 'HH24MI') ");
		    sql = sql.concat("WHEN RS.PAY_YN = 'Y' AND RS.DEL_YN = 'N' AND END_DT - 2 <= SYSDATE THEN LPAD(TO_CHAR(RS.END_DT + 1, 'D')-1, 2, '0') || TO_CHAR(RS.END_DT + 1, 'HH24MI') END now ");
		    sql = sql.concat("FROM CALL_TIME_MST CT ");
		    sql = sql.concat("LEFT OUTER JOIN ( ");
			sql = sql.concat("SELECT * FROM ( ");
				// ROW_NUMBER per time slot, ordered by END_DT descending, keeps only the booking
				// that ends last, so each CALL_TIME_MST row joins at most one booking.
				sql = sql.concat("SELECT cp.rawid, cp.end_dt, cp.pay_yn, ct.call_time_rawid, cp.create_dt, cp.del_yn, ROW_NUMBER() OVER (PARTITION BY CT.CALL_TIME_RAWID ORDER BY CP.END_DT DESC) RN ");
				sql = sql.concat("FROM call_pay_trx cp ");
				sql = sql.concat("LEFT OUTER JOIN call_time_hst ct ON ct.call_pay_trx_rawid = cp.rawid ");
				sql = sql.concat("WHERE ((PAY_YN = 'N' AND (CP.CREATE_DT + 3/24) >= SYSDATE AND DEL_YN = 'N') ");
				sql = sql.concat("OR (PAY_YN = 'Y' AND CP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')) AND DEL_YN = 'N') AND CP.CALL_TUTOR_RAWID = :tutor_rawid1 ");
				sql = sql.concat("ORDER BY RAWID DESC ");
			sql = sql.concat(") WHERE RN = 1 ");
		    sql = sql.concat(") RS ON RS.CALL_TIME_RAWID = CT.RAWID ");
			
			sql = sql.concat("WHERE CT.CALL_TUTOR_RAWID = :tutor_rawid2 AND CT.del_yn = 'N' ");
			
			// Video schedules show only quarters 00 and 30.
			if(call_type.equals("V")){
				sql = sql.concat("AND (CT.QUETER_CD = '00' OR CT.QUETER_CD = '30') ");
			}
			// time_filter applies to the outer query, after CNT is computed, so CNT still counts
			// the quarters of an hour that the filter drops.
			sql = sql.concat(") " + time_filter + " ORDER BY HOUR_CD, QUETER_CD, DAY_CD)");
			columnMap.clear();
			// The same tutor id is bound under two names because the statement has two separate
			// placeholders.
			columnMap.put("tutor_rawid1", tutor_rawid);
			columnMap.put("tutor_rawid2", tutor_rawid);
			das.select("req_schedule", sql,columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "req_schedule");
			// method is set to request_tel_schedule for both call types.
			req.setAttribute("method", "request_tel_schedule");
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "request_schedule", sql);
		}
	}

	/**
	 * 
	 * @param das DAS2 객체 db연결 및 오류제어
	 * @param req HttpServletRequest객체 파라미터값을 받아오기위한 객체
	 * 
	 * request의 파라미터값을 받아오기위한 값인 user_rawid, tel, shel, call_type를 HttpServletRequest 객체 req로 받아옴
	 * 해당 학생의 전화번호 업데이트와 업데이트 유무를 파싱하여 Y로 변경시켜줌
	 * 
	 */
	public void modify_userInfo(DAS2 das, HttpServletRequest req) {
		// Updates a student's phone numbers and English name. The subquery limits the update to
		// students in the caller's classes: the tutor's own classes for T, and the academy's
		// classes otherwise. It then hands the student list back to the view with one N flag
		// switched to Y. das is closed in the finally block.
		ArrayList<String> al_column = new ArrayList<String>();
		
		String student_rawid = req.getParameter("user_rawid");
		String tel = req.getParameter("tel");
		String shel = req.getParameter("shel");
		String call_type = req.getParameter("call_type");
		String name = req.getParameter("name");
		String enname = req.getParameter("enname");

		// Positional parameters are bound in order: tel, shel, enname, the student id, then the
		// owner id.
		sql = "UPDATE user_mst SET telnum = ?, shelnum = ?, enname = ? WHERE rawid = ? ";
		sql += "AND rawid IN (SELECT cu.user_rawid FROM class_user_link_mst cu INNER JOIN class_mst cm ON cm.rawid = cu.class_rawid WHERE ";
		sql += usefulData.get("user_type").equals("T") ? "cm.tutor_rawid = ?) " : "cm.academy_rawid = ?) ";

		al_column.add(tel);
		al_column.add(shel);
		al_column.add(enname);
		
		// For non-P calls the leading comma is dropped, and the first entry with an 'N' after its
		// first character supplies the part after '|'. For P the part after '|' of the single
		// value is used.
		if(!call_type.equals("P")){
			String temp_studentRawid[] = student_rawid.substring(1, student_rawid.length()).split(",");
			for(int i = 0; i < temp_studentRawid.length; i++){
				if(temp_studentRawid[i].indexOf("N") > 0){
					al_column.add(temp_studentRawid[i].split("\\|")[1]);
					break;
				}
			}
		}else{
			al_column.add(student_rawid.split("\\|")[1]);
		}
		// The last bind value matches the subquery chosen above: the caller's rawid for T, and the
		// resolved academy_rawid otherwise.
		al_column.add(usefulData.get("user_type").equals("T") ? usefulData.get("rawid") : usefulData.get("academy_rawid"));
		
		try {
			das.execute("update_phonenumber", sql, al_column);

			if(call_type.equals("P")){
				// For P, every N in the value becomes Y.
				req.setAttribute("user_rawid", student_rawid.replace("N", "Y"));
				req.setAttribute("user_name", "");
				req.setAttribute("call_type", call_type);
			}else{
				// Rebuilds the list with only the first matching entry switched from N to Y, so
				// ",5|N,6|N" becomes ",5|Y,6|N". Each entry is prefixed with a comma, which
				// restores the leading comma.
				String temp_studentRawid[] = student_rawid.substring(1, student_rawid.length()).split(",");
				student_rawid = "";
				boolean change = false;
				
				for(int i = 0; i < temp_studentRawid.length; i++){
					if(temp_studentRawid[i].indexOf("N") > 0 && !change){
						student_rawid += "," + temp_studentRawid[i].replace("N", "Y");
						change = true;
					}else{
						student_rawid += "," + temp_studentRawid[i];
					}
				}
				
				req.setAttribute("user_rawid", student_rawid);
				req.setAttribute("user_name", name);
				req.setAttribute("call_type", call_type);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "modify_userInfo");
		} finally {
			das.close();
		}
	}
	
	/**
	 * 
	 * @param das DAS2 객체 db연결 및 오류제어
	 * @param req HttpServletRequest객체 파라미터값을 받아오기위한 객체
	 * 
	 * 전화 신청을 저장함
	 * is_app은 선택한 시간 중 이미 신청된 시간이 있는지 확인함
	 * 없으면 call_pay_trx, call_user_pay_trx, call_time_hst에 등록하고 오류가 나면 등록한 내용을 삭제함
	 */
	public void req_save_tel(DAS2 das, HttpServletRequest req) {
		// Books a tel application. It is rejected if any chosen slot is already held for the same
		// start date. Otherwise it inserts one call_pay_trx row, one call_user_pay_trx row for the
		// student and one call_time_hst row per slot, all sharing one rawid from a sequence. On an
		// exception it deletes the rows with that rawid. das is closed in finally.
		String student_rawid = req.getParameter("select_rawid");
		String tutor_rawid = req.getParameter("tutor_rawid");
		String selected_times = req.getParameter("selected_times");
		String product_rawid = req.getParameter("call_product_rawid");
		// Turns the Korean date form "YYYY년 MM월 DD일" into "YYYY-MM-DD" for TO_DATE.
		String start_dt = req.getParameter("start_dt").replace("년 ", "-").replace("월 ", "-").replace("일", "");
		String end_dt = req.getParameter("end_dt").replace("년 ", "-").replace("월 ", "-").replace("일", "");

		ArrayList<String> columnMap = new ArrayList<String>();
		IHashMap temp_columnMap = new IHashMap();//insert용 다른 columnmap 사용하기 위해서 다른 객체 생성
		String rawid = "";
		
		// Drops the leading comma, so ",11,12" becomes "11,12".
		selected_times = selected_times.substring(1, selected_times.length());
		
		try {
			sql = "SELECT /* use:web; location:" + this.getClass().getName() + " */ call_time_rawid FROM call_time_hst WHERE call_pay_trx_rawid IN ( ";
			// A slot counts as taken when it belongs to a paid, undeleted application or to an
			// unpaid one created within the last 2 hours, and START_DT equals the requested start
			// date.
			sql += "SELECT RAWID FROM CALL_PAY_TRX WHERE CALL_TYPE_CD = 'P' AND ((TO_CHAR(SYSDATE, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND PAY_YN = 'Y' AND DEL_YN = 'N') OR (PAY_YN = 'N' AND (CREATE_DT + 2/24) >= SYSDATE AND DEL_YN = 'N')) ";
			sql += "AND START_DT = TO_DATE(:start_dt) ";
			sql += ") ";
			// Only digits and commas are kept before the id list is joined into the SQL text.
			sql += "AND call_time_rawid IN (" + selected_times.replaceAll("[^0-9,]", "") + ") ";
			
			temp_columnMap.put("start_dt", start_dt);
			das.select("is_app", sql, temp_columnMap);
			
			if(das.next("is_app")){
				req.setAttribute("ERROR_MSG", "선택한 시간 중 다른 사람이 먼저 신청한 시간이 존재합니다.");
			}else{
				// The sequence value is read first so that the same rawid can be bound in all
				// three inserts and in the cleanup deletes.
				sql = "SELECT SEQ_CALL_PAY_TRX.nextval rawid FROM DUAL"; 
				das.select("rawid_select", sql, temp_columnMap);
				das.next("rawid_select");//값받아옴
				rawid = Integer.toString(das.getRecord("rawid_select").getInt("RAWID"));

				sql = "INSERT INTO call_pay_trx ";
				sql += "(rawid, call_tutor_rawid, call_product_rawid, call_type_cd, create_dt, start_dt, end_dt, del_yn, pay_yn, academy_rawid, req_rawid, user_type, call_class_cd) ";
				sql += "VALUES (?, ?, ?, 'P', SYSDATE, ";
				sql += "TO_DATE(?), TO_DATE(?), 'N', ?, ?, ?, ?, 'AC') "; 

				columnMap.add(rawid);
				columnMap.add(tutor_rawid.split("\\|")[1]);
				columnMap.add(product_rawid);
				columnMap.add(start_dt);
				columnMap.add(end_dt);
				// pay_yn starts as N; academy_rawid, the requester's rawid and user_type come from
				// usefulData.
				columnMap.add("N");
				columnMap.add(this.usefulData.get("academy_rawid"));
				columnMap.add(this.usefulData.get("rawid"));
				columnMap.add(this.usefulData.get("user_type"));
				
				das.execute("insert_call_pay_trx", sql, columnMap);
				columnMap.clear();

				sql = "INSERT INTO call_user_pay_trx (rawid, call_pay_trx_rawid, user_rawid, create_dt) VALUES (SEQ_CALL_USER_PAY_TRX.nextval, ?, ?, SYSDATE) ";
				columnMap.add(rawid);
				columnMap.add(student_rawid.split("\\|")[1]);

				das.execute("insert_call_user_pay_trx", sql, columnMap);
								
				// Each slot id gets its own call_time_hst row; selected_times is split again on
				// every pass.
				for(int i = 0; i < selected_times.split(",").length; i++){
					columnMap.clear();
					sql = "INSERT INTO call_time_hst (rawid, call_pay_trx_rawid, call_time_rawid, create_dt) VALUES (SEQ_CALL_TIME_HST.nextval, ?, ?, SYSDATE)";
					columnMap.add(rawid);
					columnMap.add(selected_times.split(",")[i]);
					
					das.execute("insert_call_time_hst", sql, columnMap);
				}
				req.setAttribute("RESULT_MSG", "신청이 완료되었습니다.");
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "req_save_tel");
			req.setAttribute("RESULT_MSG", "오류가 발생하여 신청이 취소되었습니다.");
			// Cleanup deletes the parent row and its child rows by the shared rawid; errors during
			// cleanup are only printed.
			try{
				columnMap.clear();
				columnMap.add(rawid);
				
				sql = "DELETE FROM call_pay_trx WHERE rawid = ?";
				das.execute("delete_call_pay_trx", sql, columnMap);
				
				sql = "DELETE FROM call_user_pay_trx WHERE call_pay_trx_rawid = ?";
				das.execute("delete_call_user_pay_trx", sql, columnMap);
				
				sql = "DELETE FROM call_time_hst WHERE call_pay_trx_rawid = ?";
				das.execute("delete_call_time_hst", sql, columnMap);
			}catch(Exception e1){System.out.println(e1); System.out.println("오류");
			}
		} finally {
			das.close();
		}
	}

	/**
	 * 
	 * @param das DAS2 객체 db연결 및 오류제어
	 * @param req HttpServletRequest객체 파라미터값을 받아오기위한 객체
	 * 
	 * 비디오 신청을 저장함
	 * is_app은 선택한 시간 중 이미 신청된 시간이 있는지 확인함
	 * 없으면 call_pay_trx, 선택한 학생마다 call_user_pay_trx, call_time_hst에 등록하고 오류가 나면 등록한 내용을 삭제함
	 */
	public void req_save_vod(DAS2 das, HttpServletRequest req){
		// Same flow as req_save_tel but for video, where several students may be chosen: one
		// call_user_pay_trx row is inserted per student, and the conflict check does not look at
		// the start date.
		String student_rawid = req.getParameter("select_rawid");
		String tutor_rawid = req.getParameter("tutor_rawid");
		String selected_times = req.getParameter("selected_times");
		String product_rawid = req.getParameter("call_product_rawid");
		String start_dt = req.getParameter("start_dt").replace("년 ", "-").replace("월 ", "-").replace("일", "");
		String end_dt = req.getParameter("end_dt").replace("년 ", "-").replace("월 ", "-").replace("일", "");

		ArrayList<String> columnMap = new ArrayList<String>();
		IHashMap temp_columnMap = new IHashMap();
		String rawid = "";
		
		selected_times = selected_times.substring(1, selected_times.length());//콤마 없애줌
		// The student list also starts with a comma, which is dropped.
		student_rawid = student_rawid.substring(1, student_rawid.length());
		
		try {
			sql = "SELECT call_time_rawid FROM call_time_hst WHERE call_pay_trx_rawid IN ( ";
			// Taken slots are those of video applications that are paid, undeleted and ending
			// after today, or of any unpaid, undeleted application created within the last 2
			// hours. The second case covers any call type because the OR sits outside the
			// CALL_TYPE_CD condition.
			sql += "SELECT RAWID FROM CALL_PAY_TRX WHERE CALL_TYPE_CD = 'V' AND (TO_CHAR(END_DT, 'YYYY-MM-DD') > TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND PAY_YN = 'Y' AND DEL_YN = 'N') OR (PAY_YN = 'N' AND (CREATE_DT + 2/24) >= SYSDATE AND DEL_YN = 'N') ";
			sql += ") AND call_time_rawid IN (" + selected_times.replaceAll("[^0-9,]", "") + ") ";
			das.select("is_app", sql, temp_columnMap);

			if(das.next("is_app")){
				req.setAttribute("ERROR_MSG", "선택한 시간 중 다른 사람이 먼저 신청한 시간이 존재합니다.");
			}else{
				sql = "SELECT SEQ_CALL_PAY_TRX.nextval rawid FROM DUAL"; 
				das.select("rawid_select", sql, temp_columnMap);
				das.next("rawid_select");

				rawid = Integer.toString(das.getRecord("rawid_select").getInt("RAWID"));

				sql = "INSERT INTO call_pay_trx ";
				sql += "(rawid, call_tutor_rawid, call_product_rawid, call_type_cd, create_dt, start_dt, end_dt, del_yn, pay_yn, academy_rawid, req_rawid, user_type, call_class_cd) ";
				sql += "VALUES (?, ?, ?, 'V', SYSDATE, ";
				sql += "TO_DATE(?), TO_DATE(?), 'N', ?, ?, ?, ?, 'AC') "; 

				columnMap.add(rawid);
				columnMap.add(tutor_rawid.split("\\|")[1]);
				columnMap.add(product_rawid);
				columnMap.add(start_dt);
				columnMap.add(end_dt);
				columnMap.add("N");
				columnMap.add(this.usefulData.get("academy_rawid"));
				columnMap.add(this.usefulData.get("rawid"));
				columnMap.add(this.usefulData.get("user_type"));
				
				das.execute("insert_call_pay_trx", sql, columnMap);
				
				// One row per student from the part after '|' of each entry, so "a|5,b|6" inserts
				// user_rawid 5 and 6.
				for(int i = 0; i < student_rawid.split(",").length; i++){
					columnMap.clear();
					sql = "INSERT INTO call_user_pay_trx (rawid, call_pay_trx_rawid, user_rawid, create_dt) VALUES (SEQ_CALL_USER_PAY_TRX.nextval, ?, ?, SYSDATE) ";
					columnMap.add(rawid);
					columnMap.add(student_rawid.split(",")[i].split("\\|")[1]);

					das.execute("insert_call_user_pay_trx", sql, columnMap);
				}				
				
				for(int i = 0; i < selected_times.split(",").length; i++){
					columnMap.clear();
					sql = "INSERT INTO call_time_hst (rawid, call_pay_trx_rawid, call_time_rawid, create_dt) VALUES (SEQ_CALL_TIME_HST.nextval, ?, ?, SYSDATE)";
					columnMap.add(rawid);
					columnMap.add(selected_times.split(",")[i]);
					
					das.execute("insert_call_time_hst", sql, columnMap);
				}
				req.setAttribute("RESULT_MSG", "신청이 완료되었습니다.");
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "req_save_vod");
			req.setAttribute("RESULT_MSG", "오류가 발생하여 신청이 취소되었습니다.");
			// The last statement text is also printed.
			System.out.println(sql);
			try{
				columnMap.clear();
				columnMap.add(rawid);
				
				sql = "DELETE FROM call_pay_trx WHERE rawid = ?";
				das.execute("delete_call_pay_trx", sql, columnMap);
				
				sql = "DELETE FROM call_user_pay_trx WHERE call_pay_trx_rawid = ?";
				das.execute("delete_call_user_pay_trx", sql, columnMap);
				
				sql = "DELETE FROM call_time_hst WHERE call_pay_trx_rawid = ?";
				das.execute("delete_call_time_hst", sql, columnMap);
			}catch(Exception e1){System.out.println(e1); System.out.println("오류");
			}
		} finally {
			das.close();
		}
	}
	
	/**
	 * 
	 * @param das DAS2 객체 db연결 및 오류제어
	 * @param req HttpServletRequest객체 파라미터값을 받아오기위한 객체
	 * 
	 * call_time_save를 save 모드로 호출함
	 * call_time_save 메소드의 리턴값으로 결과 메시지를 request에 담음
	 */
	public void request_save(DAS2 das, HttpServletRequest req) {
		// Passes the request parameters to call_time_save in save mode, then stores its message
		// under the attribute name it returns, RESULT_MSG or ERROR_MSG.
		String save_rawid = req.getParameter("save_rawid");
		String student_rawid = req.getParameter("student_rawid");
		String product_rawid = req.getParameter("product_rawid");
		String call_type = req.getParameter("call_type");
		String before_user = req.getParameter("before_user_rawids");
		String before_call_time_rawid = req.getParameter("before_call_time_rawids");
		HashMap<String, String> result_set = new HashMap<String, String>();
		
		result_set = call_time_save(das, "save", save_rawid, student_rawid, product_rawid, call_type, before_user, before_call_time_rawid);
		
		req.setAttribute(result_set.get("result"), result_set.get("msg"));
	}
	
	/**
	 * 
	 * @param das DAS2 객체 db연결 및 오류제어
	 * @param req HttpServletRequest객체 파라미터값을 받아오기위한 객체
	 * 
	 * call_time_save를 modify 모드로 호출함
	 * call_time_save 메소드의 리턴값으로 결과 메시지를 request에 담음
	 */
	public void request_modify(DAS2 das, HttpServletRequest req) {
		// Same as request_save but in modify mode, which skips adding call_user_mst rows.
		String save_rawid = req.getParameter("save_rawid");
		String student_rawid = req.getParameter("student_rawid");
		String product_rawid = req.getParameter("product_rawid");
		String call_type = req.getParameter("call_type");
		String before_user = req.getParameter("before_user_rawids");
		String before_call_time_rawid = req.getParameter("before_call_time_rawids");
		HashMap<String, String> result_set = new HashMap<String, String>();
		
		result_set = call_time_save(das, "modify", save_rawid, student_rawid, product_rawid, call_type, before_user, before_call_time_rawid);
		
		req.setAttribute(result_set.get("result"), result_set.get("msg"));
	}
	
	/**
	 * 
	 * @param das DAS2 객체 db연결 및 오류제어
	 * @param mode save 또는 modify
	 * 
	 * 전화(P)인 경우 해당 학생의 기존 call_time_mst 등록을 초기화하고 요청된 시간으로 다시 등록함
	 * 비디오인 경우 해당 학생들의 vod_user_link_mst를 삭제하고 요청된 시간으로 다시 등록함
	 * save 모드이면 call_user_mst에 없는 학생을 추가함
	 * 결과 메시지의 키(result)와 내용(msg)을 반환함
	 */
	public HashMap<String, String> call_time_save(DAS2 das, String mode, String save_rawid, String student_rawid, String product_rawid, String call_type, String before_user, String before_call_time_rawid) {
		// Runs inside a transaction begun here and committed at the end of the try, whether the
		// outcome is success or conflict. It returns a map whose result key holds the request
		// attribute name and whose msg key holds the text. das is closed in finally.
		ArrayList<String> al_column = new ArrayList<String>();
		HashMap<String, String> result_set = new HashMap<String, String>();
		
		boolean save_ok = true;
		try {
			das.beginTrans();
			// For P, the part of student_rawid before '|' is the student id.
			if(call_type.equals("P")){
				columnData.clear();
				columnData.put("user_rawid", student_rawid.split("\\|")[0]);
				// Conflict if any requested slot is already registered to another student, or
				// registered with no user.
				sql = "SELECT rawid FROM call_time_mst WHERE rawid IN (" + save_rawid.replaceAll("[^0-9,]", "") + ") AND register_yn = 'Y' AND (user_rawid IS NULL OR user_rawid <> :user_rawid) ";
				das.select("check_regist", sql, columnData);
				
				
				if(das.next("check_regist")){
					save_ok = false;
				}
				
				if(save_ok){
					// Releasing this student's current slots of the same type first lets slots
					// they already held be claimed again by the second update. The register_yn =
					// 'N' guard leaves slots held by others untouched.
					sql = "UPDATE call_time_mst SET user_rawid = '', register_yn = 'N' WHERE user_rawid = ? AND call_type_cd = ?";

					al_column.add(student_rawid.split("\\|")[0]);
					al_column.add(call_type);
					
					das.execute("init_call_time_mst", sql, al_column);

					al_column.clear();
					
					sql = "UPDATE call_time_mst SET user_rawid = ?, register_yn = 'Y' WHERE rawid IN (" + save_rawid.replaceAll("[^0-9,]", "") + ") AND register_yn = 'N'";
					al_column.add(student_rawid.split("\\|")[0]);
					
					das.execute("update_call_time_mst", sql, al_column);
				}

				if(save_ok){
					al_column.clear();
					columnData.clear();
					// Only save mode registers the student in call_user_mst, and only when no row
					// exists yet for this user and call type.
					if(mode.equals("save")){
						sql = "SELECT COUNT(rawid) cnt FROM call_user_mst WHERE user_rawid = :user_rawid AND call_type_cd = :call_type_cd ";
						columnData.put("user_rawid", student_rawid.split("\\|")[0]);
						columnData.put("call_type_cd", call_type);
						das.select("select_user", sql, columnData);
						das.next("select_user");
						row = das.getRecord("select_user");				
						if(row.getInt("CNT") == 0){
							sql = "INSERT INTO call_user_mst (rawid, user_rawid, call_product_rawid, create_dt, request_dt, del_yn, call_type_cd) VALUES (SEQ_CALL_USER_MST.nextval, ?, ?, sysdate, sysdate, 'N', ?) ";

							al_column.add(student_rawid.split("\\|")[0]);
							al_column.add(product_rawid);
							al_column.add(call_type);

							das.execute("update_userInfo", sql, al_column);
							al_column.clear();
						}
						
					}
					result_set.put("result", "RESULT_MSG");
					result_set.put("msg", "신청이 완료되었습니다.");
					
				}else{
					result_set.put("result", "ERROR_MSG");
					result_set.put("msg", "중복된 예약 시간이 생겼습니다. 시간을 다시 선택해 주세요.");

				}
			}else{
				columnData.clear();
				al_column.clear();

				// For video, the leading comma is removed and '|Y' markers are stripped, so
				// ",5|Y,6|Y" becomes "5,6".
				if(student_rawid.substring(0, 1).equals(",")){
					student_rawid = student_rawid.substring(1, student_rawid.length()).replace("|Y", "");
				}else{
					student_rawid = student_rawid.replace("|Y", "");
				}
				String arr_call_time[] = save_rawid.split(",");
				String arr_student[] = student_rawid.split(",");

				// Counts requested slots that are registered, undeleted and not linked to any of
				// these students; any count above zero is a conflict.
				sql = "SELECT COUNT(rawid) cnt FROM call_time_mst WHERE rawid NOT IN (SELECT call_time_rawid FROM vod_user_link_mst WHERE user_rawid IN ("  + student_rawid.replaceAll("[^0-9,]", "") + ")) " +
				"AND rawid IN (" + save_rawid.replaceAll("[^0-9,]", "") + ") AND register_yn = 'Y' AND del_yn = 'N' ";

				das.select("check_regist", sql, columnData);
				
				
				das.next("check_regist");
				row = das.getRecord("check_regist");
				
				if(row.getInt("CNT") == 0){
					if(mode.equals("save")){
						// Students already in call_user_mst for video are blanked out of
						// arr_student, so that only the rest get a new row.
						sql = "SELECT user_rawid FROM call_user_mst WHERE user_rawid IN (" + student_rawid.replaceAll("[^0-9,]", "") + ") AND call_type_cd = 'V'";

						das.select("is_member", sql, columnData);
						
					
						while(das.next("is_member")){
							row = das.getRecord("is_member");
							
							for(int i = 0; i < arr_student.length ; i++){
								if(arr_student[i].equals(Integer.toString(row.getInt("USER_RAWID")))){
									arr_student[i] = "";
								}
							}
						}

						for(int i = 0; i < arr_student.length; i++){
							if(!arr_student[i].equals("")){

								sql = "INSERT INTO call_user_mst (rawid, user_rawid, call_product_rawid, create_dt, request_dt, del_yn, call_type_cd) VALUES (SEQ_CALL_USER_MST.nextval, ?, ?, sysdate, sysdate, 'N', 'V') ";

								al_column.add(arr_student[i]);
								al_column.add(product_rawid);

								das.execute("update_userInfo", sql, al_column);
								al_column.clear();
							}
						}
					}
					// arr_student is split again because save mode may have blanked entries above,
					// and every student needs new links.
					arr_student = student_rawid.split(",");
					
					al_column.clear();
					// Unregisters all slots these students are linked to and deletes every link on
					// those slots, including links of other students sharing them, before the
					// requested slots are registered.
					sql = "UPDATE call_time_mst SET register_yn = 'N' WHERE rawid IN (SELECT call_time_rawid FROM vod_user_link_mst WHERE user_rawid IN ("  + student_rawid.replaceAll("[^0-9,]", "") + ")) ";
					das.execute("update_call_time_mst", sql, al_column);

					sql = "DELETE FROM vod_user_link_mst WHERE call_time_rawid IN ( SELECT call_time_rawid FROM vod_user_link_mst WHERE user_rawid IN (" + student_rawid.replaceAll("[^0-9,]", "") + "))";
					das.execute("delete_vod_user_link_mst", sql, al_column);

					sql = "UPDATE call_time_mst SET register_yn = 'Y' WHERE rawid IN (" + save_rawid.replaceAll("[^0-9,]", "") + ")";
					das.execute("update_call_time_mst", sql, al_column);

					// Links every student to every requested slot; for example, 2 students and 3
					// slots insert 6 rows.
					for(int i = 0; i < arr_student.length; i++){
						for(int j = 0; j < arr_call_time.length ; j++){
							sql = "INSERT INTO vod_user_link_mst (rawid, user_rawid, call_time_rawid, create_dt) VALUES (SEQ_VOD_USER_LINK_MST.nextval, ?, ?, sysdate)";
							
							al_column.add(arr_student[i]);
							al_column.add(arr_call_time[j]);
							
							das.execute("insert_vod_user_link_mst", sql, al_column);
							al_column.clear();
						}
					}

					result_set.put("result", "RESULT_MSG");
					result_set.put("msg", "신청이 완료되었습니다.");
				}else{
					result_set.put("result", "ERROR_MSG");
					result_set.put("msg", "중복된 예약 시간이 생겼습니다. 시간을 다시 선택해 주세요.");
				}
			}
			// Commit also runs when a conflict message was set; in that case no update was made.
			das.commit();
		}catch(Exception e){
			// On an exception this error message replaces any earlier result, and commit is
			// skipped.
			Exception_Error_Print.error_print(e, fileName, "call_time_save");
			result_set.put("result", "ERROR_MSG");
			result_set.put("msg", "오류가 발생했습니다. 다시 시도해 주세요.");

		} finally {
			das.close();
		}
		
		
		return result_set;
	}
	
	/**
	 * 
	 * @param das DAS2 객체 db연결 및 오류제어
	 * @param req HttpServletRequest객체 파라미터값을 받아오기위한 객체
	 * 
	 * 마지막으로 선택한 학생과 같은 시간에 등록된 학생들의 rawid, 이름과 시간 정보를 가져옴
	 */
	public void chk_vod_user(DAS2 das, HttpServletRequest req) {
		// Finds every student linked to any video slot of the last student in the list. It returns
		// comma lists of their ids, names and slot ids, plus the number of distinct students. The
		// parameter's leading comma is dropped, and the part before '|' of the last entry is the
		// user id.
		String student_rawid = req.getParameter("student_rawid").substring(1, req.getParameter("student_rawid").length());
		String arr_rawid[] = student_rawid.split(",");
		String sel_rawid = "";
		String time_rawid = "";
		String app_num = "";
		String sel_name = "";
		
		columnData.clear();
		
		// rn is 1 on the first row of each user and 0 otherwise, so summing it over the constant
		// dist column gives the number of distinct users, repeated on every row.
		sql = "SELECT /* use:web; location:" + this.getClass().getName() + " */ SUM(rn) OVER (PARTITION BY dist) cnt, user_rawid, call_time_rawid, '('||class_name||')'|| name sel_name FROM ( ";
		sql += "SELECT DECODE (row_number() OVER (PARTITION BY vu.user_rawid ORDER BY vu.user_rawid), 1, 1, 0) rn, vu.user_rawid, call_time_rawid, '' dist, um.name, cm.class_name FROM vod_user_link_mst vu "; 
		sql += "INNER JOIN user_mst um ON um.rawid = vu.user_rawid ";
		sql += "INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID ";
		sql += "INNER JOIN class_mst cm ON cm.rawid = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ";
		sql += "WHERE call_time_rawid IN (SELECT call_time_rawid FROM vod_user_link_mst WHERE user_rawid = :user_rawid) ";
		sql += ") a ORDER BY user_rawid, call_time_rawid ";
		
		columnData.put("user_rawid", arr_rawid[arr_rawid.length - 1].split("\\|")[0]);
		
		try {
			das.select("select_group", sql, columnData);

			while(das.next("select_group")){
				row = das.getRecord("select_group");
				
				// Wrapping both sides in commas keeps an id like 6 from matching inside 16:
				// ",5,16" plus "," does not contain ",6,".
				if((sel_rawid + ",").indexOf("," + row.getInt("USER_RAWID") + ",") == -1){
					sel_rawid += "," + row.getInt("USER_RAWID");
				}
				// Names are deduplicated by a plain substring search.
				if(sel_name.indexOf(row.getValue("SEL_NAME")) == -1){
					sel_name += "," + row.getValue("SEL_NAME");
				}

				// Slot ids are added for every row, so a slot shared by several students repeats.
				time_rawid += "," + row.getInt("CALL_TIME_RAWID");
				// CNT is the same on every row, so the last row's value is kept.
				app_num = Integer.toString(row.getInt("CNT"));
			}

			// Leading commas are removed only when a row was found; otherwise all lists stay
			// empty.
			if(sel_rawid.length() > 0){
				sel_rawid = sel_rawid.substring(1, sel_rawid.length());
				time_rawid = time_rawid.substring(1, time_rawid.length());
				sel_name = sel_name.substring(1, sel_name.length());
			}
			
			req.setAttribute("rawids", sel_rawid);
			req.setAttribute("sel_name", sel_name);
			req.setAttribute("call_time_rawid", time_rawid);
			req.setAttribute("method", "chk_vod_user");
			req.setAttribute("app_num", app_num);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "chk_vod_user");
		} finally {
			das.close();
		} 
	}
	
	/**
	 * Sets only the cancellation message; no statement runs here, and execute closes das after it
	 * returns.
	 */
	public void delete_app(DAS2 das, HttpServletRequest req) {

		req.setAttribute("RESULT_MSG", "신청이 취소되었습니다.");
	}
}
