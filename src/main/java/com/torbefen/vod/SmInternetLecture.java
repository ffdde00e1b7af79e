/*
 * Handles one servlet command for internet lecture applications. execute checks the session user
 * type, opens one DAS2 handle and picks a worker method from the "method" request parameter. It
 * stores that method's result as a request attribute and forwards to returnURL. Read methods build
 * Oracle SQL, walk a named cursor and copy each row into a HashMap of display strings. Write
 * methods wrap their UPDATE or INSERT in beginTrans and then commit, or roll back when das.execute
 * returns -1. Every worker method closes the DAS2 handle in its finally block, and some list
 * methods repoint returnURL at the error page when their query fails.
 */
package com.torbefen.vod;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SmInternetLecture implements Command {
	/**
	 * Holds the forward target for the current request. execute loads it from the request, the
	 * save, cancel and delete branches replace it with the result page, and getClassList,
	 * getVodStudyList, getUserList and getLectureList set it to the error page when their query
	 * throws.
	 */
	protected String returnURL = "";

	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	@SuppressWarnings("rawtypes")
	public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		// Every path through execute uses this one forward with redirect off, so the target page
		// is reached by a server-side forward and still sees the request attributes set here.
		ActionForward forward = new ActionForward();
		
		// Must run before the first getParameter call, or Korean parameter values would be decoded
		// with the container default instead of UTF-8.
		try { req.setCharacterEncoding("utf-8"); }
		catch ( UnsupportedEncodingException e ){
			System.out.println(e);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"execute");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		// Stays null until the connection below is opened; each worker method receives it and
		// closes it in its own finally block.
		DAS2 das = null;
		HttpSession session = req.getSession();
		String method = req.getParameter("method");
		String user_type = (String)session.getAttribute("user_type"); // 유저 타입 (A, AT, T, P 만 접근 가능)
		String user_rawid = (String)session.getAttribute("rawid"); // 로그인 사용자 rawid
		String academy_rawid = (String)session.getAttribute("academy_rawid"); // 소속 아카데미 rawid
		returnURL = req.getParameter("returnURL");
		
		// A null session value, or any type other than these four, skips all database work and
		// goes to the error page in the else branch.
		if ( user_type != null && (user_type.equals("A")  || user_type.equals("AT") || user_type.equals("T") || user_type.equals("P")) ) {
			
			// The database name comes from the shared AppConfig singleton.
			try { das = new DAS2(AppConfig.getInstance().getDBName()); }
			catch(Exception e) {
				System.out.println("DB connecting error");
				Exception_Error_Print.error_print(e, this.getClass().getName(),"execute");				
			}
			
			/* =========================================================================================================
			 * 함수 수행부
			 * ========================================================================================================= */
			
			if ( method.equals("app_init") ) {	// 초기 실행 함수

				// The class list is filtered by user type, tutor and academy, while the study list
				// depends only on the lecture table.
				req.setAttribute("class_list", getClassList(das, req, user_type, user_rawid, academy_rawid));
				req.setAttribute("study_list", getVodStudyList(das, req));

			} else if ( method.equals("get_user_list") ) {	// 클래스에 해당하는 학생 리스트 가져오는 함수
				
				req.setAttribute("user_list", getUserList(das, req));
				
			} else if ( method.equals("get_lecture_list") ) {	// 학습 과정에 해당하는 강의 리스트 가져오는 함수
				
				req.setAttribute("lecture_list", getLectureList(das, req));
				
			} else if ( method.equals("save_app") ) {	// 신청자 저장 함수
				
				// saveApp reports failure only as -1. Any other count, including 0 when no lines
				// were inserted, is reported as success.
				if ( saveApp(das, req, academy_rawid, user_type, user_rawid) == -1 ) {
					req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
					returnURL = "/common/resultNaction.jsp";
					
				} else {
					// Both branches render the common result page. Only success adds ACTION, which
					// sends the parent window back to the page named in the request.
					req.setAttribute("RESULT_MSG", "신청이 정상적으로 처리되었습니다.");
					returnURL = "/common/resultNaction.jsp";
					// This reads the returnURL parameter directly because the field was already
					// overwritten with the result page two lines up.
					req.setAttribute("ACTION", "parent.location.href='" + scriptUrl(req.getParameter("returnURL")) + "'");
				}
				
			} else if ( method.equals("app_enquiry") ) {	// 신청자 조회 함수
				
				req.setAttribute("enquiry_list", appEnquiry(das, req, academy_rawid, user_type, user_rawid));
				
			} else if ( method.equals("app_detail") ) {	// 신청자 상세보기 함수
				
				req.setAttribute("app_detail", appDetail(das, req, academy_rawid, user_type));
				
			} else if ( method.equals("app_cancel") ) {	// 신청 건 전체 취소 함수
				
				if ( appCancel(das, req, user_rawid, user_type, academy_rawid) == -1 ) {
					req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
					
				} else {
					req.setAttribute("RESULT_MSG", "신청 취소가 정상적으로 처리되었습니다.");
				}
				// ACTION is built from the field before the next line overwrites it, so the parent
				// reloads the caller's page. With returnURL "/vod/list.do" the script becomes
				// parent.location.href = '/vod/list.do'.
				req.setAttribute("ACTION", "parent.location.href = '" + scriptUrl(returnURL) + "'");
				returnURL = "/common/resultNaction.jsp";
				
			} else if ( method.equals("app_user_del") ) { // 신청 아이디 삭제 함수
				
				if ( appUserDel(das, req, academy_rawid, user_type) == -1 ) {
					req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
					
				} else {
					req.setAttribute("RESULT_MSG", "신청 취소가 정상적으로 처리되었습니다.");
				}
				// The same order is kept here: escape the caller's returnURL first, then switch
				// the forward to the result page.
				req.setAttribute("ACTION", "parent.location.href = '" + scriptUrl(returnURL) + "'");
				returnURL = "/common/resultNaction.jsp";
				
			} else if ( method.equals("user_app_list") ) { // 사용자별 신청 현황 함수
				
				req.setAttribute("user_app_list", userAppList(das, req));
				
			} else if ( method.equals("final_check") ) {	// 최종 신청자 확인 함수
				
				req.setAttribute("final_list", finalAppCheck(das, req));
			
			}
			
			
			/* =========================================================================================================
			 * 함수 수행부 끝
			 * ========================================================================================================= */
			
			req.setAttribute("leftmenu", req.getParameter("leftmenu"));
			// When no branch matches the method value, no data attributes are set and the request
			// is forwarded to returnURL as given.
			forward.setRedirect(false);
			forward.setURL(returnURL);
			return forward;
			
		} else {
			
			// Reached for users outside the four allowed types, including sessions with no
			// user_type at all.
			req.setAttribute("ERROR_MSG", "사용할 수 없는 메뉴입니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}

	}
	
	/*
	 * 사용자 현황 삭제
	 */
	public int appUserDel(DAS2 das, HttpServletRequest req, String academy_rawid, String user_type) {
		// Returns the affected row count from das.execute, or -1 when the update fails or anything
		// throws.
		int result = -1;
		ArrayList<String> columnMap = new ArrayList<String>();
		
		String sql = "";
		// The field name is built from disp_num, so disp_num "3" reads every value of app_user_3.
		// appDetail echoes disp_num back to the page for this purpose.
		String[] temp_list = req.getParameterValues("app_user_" + req.getParameter("disp_num")); 
		String list = "";
		
		try {
			
			// Each id goes through toNumber, so the IN list holds only parsed integers. A
			// non-numeric value throws here and the catch returns -1 without running the update.
			for ( int i = 0; i < temp_list.length; i++ ) {
				list = list.concat("," + toNumber(temp_list[i]));
			}
			
			// Drops the leading comma, e.g. ["5", " 7"] builds ",5,7" and becomes "5,7". An empty
			// array makes substring(1) throw, and a missing parameter makes the loop throw, so
			// both end as -1.
			list = list.substring(1);
			
			das.beginTrans();
			
			// Rows are flagged DEL_YN = 'Y' rather than removed, and every query in this class
			// filters them out with DEL_YN = 'N'.
			sql = "UPDATE VOD_USER_PAY_TRX SET DEL_YN = 'Y' WHERE RAWID IN (" + list + ")";
			// The academy id is bound as the single positional ? from columnMap. Partners get no
			// such clause and can flag lines of any academy.
			if ( !user_type.equals("P") ) {	// 파트너가 아니면 자기 학원의 신청만
				sql = sql.concat(" AND VOD_PAY_TRX_RAWID IN (SELECT RAWID FROM VOD_PAY_TRX WHERE ACADEMY_RAWID = ?)");
				columnMap.add(academy_rawid);
			}
			
			result = das.execute("updateUserPayTrx", sql, columnMap);
			
			// Commit happens only when the update did not report -1, so a failed update leaves
			// nothing half-applied.
			if ( result == -1 ) {
				das.rollback();
				
			} else {
				das.commit();
			}
			
			
		} catch(Exception e){
			try{das.rollback();}catch(Exception j){System.out.println("Das rollback error !!!");}
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"appUserDel");
			
			return result;
		}
		finally{ das.close();}
		
		
		return result;
	}
	
	/*
	 * 신청 취소
	 */
	public int appCancel(DAS2 das, HttpServletRequest req, String user_rawid, String user_type, String academy_rawid) {
		// Cancels whole applications by flagging their VOD_PAY_TRX header rows. It returns the row
		// count or -1, like appUserDel.
		int result = -1;
		ArrayList<String> columnMap = new ArrayList<String>();
		
		String sql = "";
		String[] temp_apps = req.getParameterValues("app_rawids"); 
		String app_rawids = "";
		
		try {
			
			for ( int i = 0; i < temp_apps.length; i++ ) {
				app_rawids = app_rawids.concat("," + toNumber(temp_apps[i]));
			}
			
			// The same comma handling as appUserDel: ["12","40"] gives "12,40", and an empty or
			// missing app_rawids ends in the catch with -1.
			app_rawids = app_rawids.substring(1);
			
			das.beginTrans();
			
			// Records who cancelled through DEL_RAWID and DEL_USER_TYPE. Only the header is
			// flagged, yet appEnquiry then shows the status 신청취소 and finalAppCheck stops counting
			// its lines, since both filter on the header's DEL_YN.
			sql = "UPDATE VOD_PAY_TRX SET DEL_YN = 'Y', DEL_RAWID = " + user_rawid + ", DEL_USER_TYPE = '" + user_type + "' WHERE RAWID IN (" + app_rawids + ") ";
			if ( !user_type.equals("P") ) {	// 파트너가 아니면 자기 학원의 신청만
				sql = sql.concat("AND ACADEMY_RAWID = ? ");
				columnMap.add(academy_rawid);
			}
			
			result = das.execute("updateVodPaytrx", sql, columnMap);
			
			if ( result == -1 ) {
				das.rollback();
				
			} else {
				das.commit();
			}
			
			
		} catch(Exception e){
			try{das.rollback();}catch(Exception j){System.out.println("Das rollback error !!!");}
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"appCancel");
			
			return result;
		}
		finally{ das.close();}
		
		
		return result;
	}
	
	/*
	 * 상세보기 함수
	 */
	public Vector<HashMap<String, String>> appDetail(DAS2 das, HttpServletRequest req, String academy_rawid, String user_type) {
		// Lists the undeleted lines of one application, identified by the app_rawid parameter as a
		// VOD_PAY_TRX rawid. It returns an empty Vector if the query fails.
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String sql = "";
		String app_rawid = req.getParameter("app_rawid");
		String disp_num = req.getParameter("disp_num");
		
		try {
			
			// The inner joins drop lines whose user is not status '01', or whose class is not kind
			// 'NC', or whose lecture lacks company or study codes. DISABLED becomes 'DISABLED'
			// once the header is paid.
			sql = "SELECT * "
					+ "FROM ( "
					+ "     SELECT VU.RAWID APP_RAWID, UM.NAME, UM.USER_ID, VP.RAWID P_RAWID, VP.LECTURE_NAME, CM1.NAME VOD_COMPANY_NAME, "
					+ "     CM2.NAME VOD_CATEGORY_NAME, VP.LECTURE_COUNT, VP.TOTAL_STUDY_DAY, TRIM(TO_CHAR(VP.SALE_PRICE, '999,999')) SALE_PRICE, "
					+ "	 VU.DEL_YN, CM.CLASS_NAME, TO_CHAR(VU.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(VU.END_DT, 'YYYY-MM-DD') END_DT, "
					+ "	 DECODE(PT.PAY_YN, 'Y', 'DISABLED', '') DISABLED "
					+ "     FROM VOD_USER_PAY_TRX VU "
					+ "	 INNER JOIN VOD_PAY_TRX PT ON PT.RAWID = VU.VOD_PAY_TRX_RAWID "
					+ "     INNER JOIN LECTURE_MST VP ON VP.RAWID = VU.VOD_PRODUCT_RAWID "
					+ "     INNER JOIN USER_MST UM ON UM.RAWID = VU.USER_RAWID AND UM.USER_STATUS_CD = '01' "
					+ "	 INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = VU.CLASS_RAWID AND CU.USER_RAWID = UM.RAWID "
					+ "	 INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' "
					+ "     INNER JOIN CODE_MST CM1 ON CM1.CATEGORY = 'EP_COMPANY' AND CM1.CODE = VP.EP_COMPANY_CD "
					+ "     INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'VOD_STUDY_CD' AND CM2.CODE = VP.SEGMENT_TYPE_CD "
					+ "     WHERE VU.DEL_YN = 'N' AND VU.VOD_PAY_TRX_RAWID = " + toNumber(app_rawid)
					+ ( user_type.equals("P") ? "" : " AND PT.ACADEMY_RAWID = :academy_rawid " )	// 파트너가 아니면 자기 학원의 신청만
					+ "    ORDER BY CM.CLASS_NAME, UM.NAME, VOD_CATEGORY_NAME, VP.RAWID "
					+ ") ";
			// The named parameter is always put in the map, even for partners, whose SQL contains
			// no :academy_rawid placeholder.
			columnMap.put("academy_rawid", academy_rawid);
			
			das.select("getDetail", sql, columnMap);
			while ( das.next("getDetail") ) {
				row = das.getRecord("getDetail");
				HashMap<String,String> temp = new HashMap<String,String>();
				// Numeric columns are turned into strings so every map holds only String values
				// for the page.
				temp.put("app_rawid", Integer.toString(row.getInt("APP_RAWID")));
				temp.put("class_name", row.getValue("CLASS_NAME"));
				// Display names take the form NAME[USER_ID], e.g. "Hong[hong01]". getUserList and
				// finalAppCheck use the same form.
				temp.put("name", row.getValue("NAME") + "[" + row.getValue("USER_ID") + "]");
				temp.put("product_name", row.getValue("LECTURE_NAME"));
				temp.put("vod_company_name", row.getValue("VOD_COMPANY_NAME"));
				temp.put("vod_category_name", row.getValue("VOD_CATEGORY_NAME"));
				temp.put("lecture_count", Integer.toString(row.getInt("LECTURE_COUNT")));
				temp.put("day_count", Integer.toString(row.getInt("TOTAL_STUDY_DAY")));
				temp.put("sale_price", row.getValue("SALE_PRICE"));
				temp.put("del_yn", row.getValue("DEL_YN"));
				temp.put("start_dt", row.getValue("START_DT"));
				temp.put("end_dt", row.getValue("END_DT"));
				temp.put("disabled", row.getValue("DISABLED"));
				result.add(temp);
			}
			
			// Passed back so the page can name its checkboxes app_user_<disp_num>, the field that
			// appUserDel reads.
			req.setAttribute("disp_num", disp_num);
			
		} catch(Exception e){
			System.out.println(sql);			
			Exception_Error_Print.error_print(e, this.getClass().getName(),"");
			
			return result;
		}
		finally{ das.close();}
		
		
		return result;
	}
	
	/*
	 * 조회 함수
	 */
	public Vector<HashMap<String, String>> appEnquiry(DAS2 das, HttpServletRequest req, String academy_rawid, String user_type, String user_rawid) {
		// Lists applications for one month, one row per header, with line count, price total and
		// status. It returns an empty Vector on failure.
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		SimpleCalendar sc = new SimpleCalendar();
		String sql = "";
		// Without enquiry_mm the month defaults to the current year and month from SimpleCalendar.
		// The value is compared with TO_CHAR(PT.CREATE_DT, 'YYYYMM'), so only a six-character
		// YYYYMM string matches.
		String enquiry_mm = req.getParameter("enquiry_mm") == null ? sc.getCurrentYear() + sc.getCurrentMonth() : req.getParameter("enquiry_mm"); 
		String app_status = "";
		String ebs_where = "";
		String academy_where = "";
		
		// Non-partners may narrow by app_type: D for cancelled, Y for paid, N for awaiting
		// payment. Any other value, or none, shows every status, always limited to their own
		// academy.
		if ( !user_type.equals("P") ) {
			if ( req.getParameter("app_type") != null && req.getParameter("app_type").equals("D") ) {
				app_status = "AND PT.DEL_YN = 'Y' ";
				
			} else if ( req.getParameter("app_type") != null && req.getParameter("app_type").equals("Y") ) {
				app_status = "AND PT.DEL_YN = 'N' AND PT.PAY_YN = 'Y' ";
				
			} else if ( req.getParameter("app_type") != null && req.getParameter("app_type").equals("N") ) {
				app_status = "AND PT.DEL_YN = 'N' AND PT.PAY_YN = 'N' ";
				
			}
			
			academy_where = "AND PT.ACADEMY_RAWID = " + academy_rawid;
			
		} else if ( user_type.equals("P") ) {
			// Partners see only billed lines on paid, undeleted headers for lectures whose company
			// code matches their own PARTNER_MST row.
			ebs_where = " AND VU.BILL_FLAG_YN = 'Y' AND PM.RAWID = " + user_rawid + " AND PT.DEL_YN = 'N' AND PT.PAY_YN = 'Y' AND AM.RAWID NOT IN(1,179)"; // 아카데미 rawid 1, 179 제외
		}
				
		try {
				
			// The inner join on VU.DEL_YN = 'N' hides headers whose lines are all deleted. The
			// analytic COUNT and SUM give each header its line count and price total, and DISTINCT
			// collapses line rows to one per header, bill flag and partner company.
			sql = "SELECT * "
					+ "FROM ( "
					+ "     SELECT DISTINCT PT.RAWID, AM.NAME ACADEMY_NAME, TO_CHAR(PT.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') APP_DT "
					+ "       , COUNT(VU.RAWID) OVER (PARTITION BY VU.VOD_PAY_TRX_RAWID) APP_COUNT "
					+ "      , TRIM(TO_CHAR(SUM(VP.SALE_PRICE) OVER (PARTITION BY PT.RAWID), '9,999,999')) TOTAL_SALE_PRICE, VU.BILL_FLAG_YN "
					+ "    , PM.COMPANY_CD, PM.RAWID COMPANY_RAWID "
					+ " \t, CASE "
					+ "         WHEN PT.DEL_YN = 'Y' THEN '신청취소' "
					+ "         WHEN PT.DEL_YN = 'N' AND PT.PAY_YN = 'N' THEN '입금대기' "
					+ "         WHEN PT.DEL_YN = 'N' AND PT.PAY_YN = 'Y' THEN '입금완료' "
					+ "     END STATUS "
					+ "    FROM VOD_PAY_TRX PT "
					+ "       INNER JOIN ACADEMY_MST AM ON AM.RAWID = PT.ACADEMY_RAWID AND AM.IS_USED = 'A' "
					+ "      INNER JOIN VOD_USER_PAY_TRX VU ON VU.VOD_PAY_TRX_RAWID = PT.RAWID AND VU.DEL_YN = 'N' "
					+ "      INNER JOIN LECTURE_MST VP ON VP.RAWID = VU.VOD_PRODUCT_RAWID "
					+ "     INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = VP.EP_COMPANY_CD "
					+ "     WHERE TO_CHAR(PT.CREATE_DT, 'YYYYMM') = '" + quoteText(enquiry_mm) + "' " + app_status + academy_where + ebs_where 
					+ "    ORDER BY APP_DT DESC "
					+ ") ";
			
			das.select("getEnquiryList", sql, columnMap);
			while ( das.next("getEnquiryList") ) {
				HashMap<String,String> temp = new HashMap<String,String>();
				row = das.getRecord("getEnquiryList");
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("app_dt", row.getValue("APP_DT"));
				temp.put("academy_name", row.getValue("ACADEMY_NAME"));
				temp.put("status", row.getValue("STATUS"));
				temp.put("app_count", Integer.toString(row.getInt("APP_COUNT")));
				temp.put("total_sale_price", row.getValue("TOTAL_SALE_PRICE"));
				result.add(temp);
			}
			
			// Both filter values are echoed back so the page can show the month and status it was
			// given. A missing app_type becomes an empty string.
			req.setAttribute("enquiry_mm", enquiry_mm);
			req.setAttribute("app_status", req.getParameter("app_type") == null ? "" : req.getParameter("app_type"));
			
			
		} catch(Exception e){			
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"appEnquiry");
			
			return result;
		}
		finally{ das.close();}
		
		
		return result;
	}

	/*
	 * 신청자 저장 함수
	 */
	public int saveApp(DAS2 das, HttpServletRequest req, String academy_rawid, String user_type, String user_rawid) {
		// Starts at 0, so when userRawid holds no values the header alone is committed and 0 is
		// returned.
		int result = 0;
		ArrayList<String> columnMap = new ArrayList<String>();
		IHashMap selectMap = new IHashMap();
		String sql  = "";
		String[] user_list = req.getParameterValues("userRawid");
		String[] lecture_list = req.getParameterValues("lectureRawid");
		String[] class_list = req.getParameterValues("classRawid");
		int next_rawid = 0;
		
		try {
			
			das.beginTrans();
			
			// The header id is fetched from the sequence first because every line inserted below
			// must carry it as VOD_PAY_TRX_RAWID.
			sql = "SELECT SEQ_VOD_PAY_TRX.NEXTVAL NEXT_RAWID FROM DUAL ";
			das.select("getRawid", sql, selectMap);
			das.next("getRawid");
			next_rawid = das.getRecord("getRawid").getInt("NEXT_RAWID");
			
			// The header starts undeleted and unpaid, with the requesting user and type recorded.
			// The empty strings for the delete columns are stored by Oracle as NULL.
			sql = "INSERT INTO VOD_PAY_TRX "
					+ "(RAWID, ACADEMY_RAWID, DEL_YN, PAY_YN, CREATE_DT, REQ_RAWID, REQ_USER_TYPE, DEL_RAWID, DEL_USER_TYPE)"
					+ "VALUES "
					+ "(" + next_rawid + ", " + academy_rawid + ", 'N', 'N', SYSDATE, " + user_rawid + ", '" + user_type + "', '', '')";
			
			das.execute("insertVodPayTrx", sql, columnMap);
			
			// userRawid, lectureRawid and classRawid are read as parallel arrays by index, and
			// userRawid sets the count. A shorter lecture or class array throws
			// ArrayIndexOutOfBounds, which the catch turns into -1.
			for ( int i = 0; i < user_list.length; i++ ) {
				sql = "INSERT INTO VOD_USER_PAY_TRX "
						+ "(RAWID, VOD_PRODUCT_RAWID, VOD_PAY_TRX_RAWID, USER_RAWID, START_DT, END_DT, CREATE_DT, CLASS_RAWID) "
						+ "VALUES ( "
						+ "SEQ_VOD_USER_PAY_TRX.NEXTVAL, " + toNumber(lecture_list[i]) + ", " + next_rawid + ", " + toNumber(user_list[i]) + ", '', '', SYSDATE, " + toNumber(class_list[i]) + ")";
				
				// Each line gets its own statement name, e.g. insertVodUserTrx0,
				// insertVodUserTrx1, so cursors do not clash inside the DAS2 handle.
				result = das.execute("insertVodUserTrx" + i, sql, columnMap);
				
				// The first failed line rolls back the whole transaction, header included, and the
				// loop stops there.
				if ( result == -1 ) {
					das.rollback();
					break;
				}
			}
			
			if ( result != -1 ) das.commit();
			
			
		} catch(Exception e){
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"saveApp");
			result = -1;
			
			return result;
		}
		finally{ das.close();}
		
		
		return result;
	}
	
	/*
	 * 최종 신청자 확인 함수
	 */
	public Vector<HashMap<String, String>> finalAppCheck(DAS2 das, HttpServletRequest req) {
		// Builds the confirmation preview for the same parallel arrays that saveApp later inserts.
		// Each requested line is flagged with whether a matching line already exists.
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String sql = "";
		
		String[] user_list = req.getParameterValues("userRawid");
		String[] lecture_list = req.getParameterValues("lectureRawid");
		String[] class_list = req.getParameterValues("classRawid");
		
		try {
			
			// One SELECT per requested line returns its index i as NUM when the same user, lecture
			// and class already has an undeleted line under an undeleted header with END_DT still
			// in the future. Lines with NULL END_DT never match.
			for ( int i = 0; i < user_list.length; i++ ) {
				sql = sql.concat("SELECT " + i + " NUM FROM VOD_USER_PAY_TRX VU "
						+ "INNER JOIN VOD_PAY_TRX VP ON VP.RAWID = VU.VOD_PAY_TRX_RAWID AND VP.DEL_YN = 'N' "
						+ "WHERE VU.DEL_YN = 'N' "
						+ "AND VU.USER_RAWID = " + toNumber(user_list[i])
						+ " AND VU.VOD_PRODUCT_RAWID = " + toNumber(lecture_list[i])
						+ " AND VU.CLASS_RAWID = " + toNumber(class_list[i])
						+ " AND VU.END_DT > SYSDATE \n");
				// UNION ALL goes between the SELECTs and not after the last one, so the combined
				// statement stays valid.
				if ( (i + 1) != user_list.length ) {
					sql = sql.concat("UNION ALL \n");
				}
			}
			
			das.select("chkApp", sql, columnMap);
			
			String dupl_list = "";
			
			while ( das.next("chkApp") ) {
				row = das.getRecord("chkApp");
				dupl_list = dupl_list.concat("," + row.getInt("NUM"));
			}
			
			sql = "SELECT * FROM ( \n";
			
			for ( int i = 0; i < user_list.length; i++ ) {
				String dupl_chk = "N";
				
				// Wrapping both sides in commas keeps partial numbers from matching. With ",0,12,"
				// the index 1 looks for ",1," and is not flagged, while 12 finds ",12,".
				if ( (dupl_list + ",").indexOf("," + i + ",") != -1 ) {
					dupl_chk = "Y";
				}
				
				// Each preview row carries its flag as a literal DUPL_CHK column. A line whose
				// user, lecture, NC class or codes cannot be joined yields no row and drops out of
				// the preview.
				sql = sql.concat("SELECT UM.RAWID USER_RAWID, UM.NAME USER_NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, \n" 
						+ "CM.CLASS_NAME, CM3.NAME VOD_COMPANY_NAME, CM2.NAME VOD_STUDY_NAME, VP.RAWID PRODUCT_RAWID, VP.LECTURE_NAME, \n"
						+ "VP.LECTURE_COUNT, VP.TOTAL_STUDY_DAY, VP.TUTOR_NAME, TRIM(TO_CHAR(VP.SALE_PRICE, '999,999')) SALE_PRICE, \n" 
						+ "'" + dupl_chk + "' DUPL_CHK \n"
						+ "FROM USER_MST UM \n" 
						+ "INNER JOIN LECTURE_MST VP ON VP.RAWID = " + toNumber(lecture_list[i]) + " \n"
						+ "INNER JOIN CLASS_MST CM ON CM.RAWID = " + toNumber(class_list[i]) + " AND CM.CLASS_KIND_CD = 'NC' \n"
						+ "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'VOD_STUDY_CD' AND CM2.CODE = VP.SEGMENT_TYPE_CD \n"
						+ "INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'EP_COMPANY' AND CM3.CODE = VP.EP_COMPANY_CD \n"
						+ "WHERE UM.RAWID = " + toNumber(user_list[i]) + " \n"
						);
				if ( (i + 1) != user_list.length ) {
					sql = sql.concat("UNION ALL \n");
				}
			}
			
			// The ORDER BY sits inside the outer SELECT * so it sorts the whole union rather than
			// its last branch.
			sql = sql.concat("ORDER BY CLASS_NAME, USER_NAME, VOD_COMPANY_NAME, VOD_STUDY_NAME) ");

			das.select("finalList", sql, columnMap);
			while ( das.next("finalList") ) {
				row = das.getRecord("finalList");
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("user_rawid", Integer.toString(row.getInt("USER_RAWID")));
				temp.put("user_name", row.getValue("USER_NAME") + "[" + row.getValue("USER_ID") + "]");
				temp.put("class_rawid", Integer.toString(row.getInt("CLASS_RAWID")));
				temp.put("class_name", row.getValue("CLASS_NAME"));
				temp.put("vod_company_name", row.getValue("VOD_COMPANY_NAME"));
				temp.put("vod_study_name", row.getValue("VOD_STUDY_NAME"));
				temp.put("product_rawid", Integer.toString(row.getInt("PRODUCT_RAWID")));
				temp.put("product_name", row.getValue("LECTURE_NAME"));
				temp.put("lecture_count", Integer.toString(row.getInt("LECTURE_COUNT")));
				temp.put("day_count", Integer.toString(row.getInt("TOTAL_STUDY_DAY")));
				temp.put("tutor_name", row.getValue("TUTOR_NAME"));
				temp.put("sale_price", row.getValue("SALE_PRICE"));
				temp.put("dupl_chk", row.getValue("DUPL_CHK"));
				result.add(temp);
			}
			
		} catch(Exception e){			
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"finalAppCheck");
			
			return result;
		}
		finally{ das.close();}
		
		
		return result;
	}
	
	/*
	 * 강의 리스트 가져오는 함수
	 */
	public Vector<HashMap<String, String>> getLectureList(DAS2 das, HttpServletRequest req) {
		// Lists undeleted internet-study lectures for the study code given in the study_list
		// parameter, each with prices formatted with thousands separators.
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		String sql = "";
		String study_cd = req.getParameter("study_list");
		
		try {

			// Only the tutor linked through LECTURE_TUTOR_RAWID1 is joined, and a lecture without
			// that tutor row is left out.
			sql = "SELECT VP.RAWID, VP.LECTURE_NAME, TRIM(TO_CHAR(VP.SM_PRICE, '9,999,999')) SM_PRICE,  "
					+ "TRIM(TO_CHAR(VP.SALE_PRICE, '9,999,999')) SALE_PRICE, VP.LECTURE_COUNT, "
					+ "VP.TOTAL_STUDY_DAY, LTM.TUTOR_NAME,  CM.NAME VOD_COMPANY_NAME, VP.EP_COMPANY_CD "
					+ " FROM LECTURE_MST VP "
					+ " INNER JOIN CODE_MST CM ON CM.CATEGORY = 'EP_COMPANY' AND CM.CODE = VP.EP_COMPANY_CD "
					+ "INNER JOIN LECTURE_TUTOR_MST LTM ON VP.LECTURE_TUTOR_RAWID1 = LTM.RAWID "
					+ "WHERE VP.SEGMENT_TYPE_CD = '" + quoteText(study_cd) + "' AND VP.DEL_YN = 'N' AND VP.INTERNET_STUDY_YN = 'Y'  ";
			
			das.select("getLectureList", sql, columnMap);
			while ( das.next("getLectureList") ) {
				row = das.getRecord("getLectureList");
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				// This key is upper-case, unlike the other keys in the map, and the page must read
				// it as EP_COMPANY_CD.
				temp.put("EP_COMPANY_CD", row.getValue("EP_COMPANY_CD"));
				temp.put("product_name", row.getValue("LECTURE_NAME"));
				temp.put("sm_price", row.getValue("SM_PRICE"));
				temp.put("sale_price", row.getValue("SALE_PRICE"));
				temp.put("lecture_count", Integer.toString(row.getInt("LECTURE_COUNT")));
				temp.put("day_count", Integer.toString(row.getInt("TOTAL_STUDY_DAY")));
				temp.put("tutor_name", row.getValue("TUTOR_NAME"));
				temp.put("vod_company_name", row.getValue("VOD_COMPANY_NAME"));
				result.add(temp);
			}
		} catch(Exception e){
			// On failure the forward is repointed at the error page through the shared field, and
			// execute then forwards there.
			returnURL = "/common/error.jsp";
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");			
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"getLectureList");
			
			return result;
		}
		finally{ das.close();}

		
		return result;
	}
	
	/*
	 * 사용자별  신청현황 조회 함수
	 */
	public Vector<HashMap<String, String>> userAppList(DAS2 das, HttpServletRequest req) {
		// Lists the applied lectures of one student in one class, read from the temp_user_rawid
		// and class_list parameters.
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String sql = "";
		String user_rawid = req.getParameter("temp_user_rawid");
		String class_rawid = req.getParameter("class_list");
		
		try {

			// CU is joined on the class only, so each member link of the class repeats every line.
			// DISTINCT removes the repeats. Status is 입금대기 while the header is unpaid and 수강중 once
			// it is paid.
			sql = "SELECT * FROM "
					+ "(SELECT * FROM "
					+ "(SELECT DISTINCT CM2.NAME CATEGORY_NAME, CM3.CLASS_NAME, PM.LECTURE_NAME PRODUCT_NAME, CM.NAME COMPANY_NAME, "
					+ "VP.PAY_YN, TO_CHAR(VU.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(VU.END_DT, 'YYYY-MM-DD') END_DT, VP.CREATE_DT, "
					+ "CASE "
					+ "	WHEN VP.PAY_YN = 'N' THEN '입금대기' "
					+ "	WHEN VP.PAY_YN = 'Y' THEN '수강중' "
					+ "END STATUS "
					+ "FROM VOD_USER_PAY_TRX VU "
					+ "INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = " + toNumber(class_rawid)
					+ " INNER JOIN CLASS_MST CM3 ON CM3.RAWID = CU.CLASS_RAWID AND CM3.CLASS_KIND_CD = 'NC' "
					+ "INNER JOIN VOD_PAY_TRX VP ON VP.RAWID = VU.VOD_PAY_TRX_RAWID AND VP.DEL_YN = 'N' "
					+ "INNER JOIN LECTURE_MST PM ON PM.RAWID = VU.VOD_PRODUCT_RAWID "
					+ "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'EP_COMPANY' AND CM.CODE = PM.EP_COMPANY_CD "
					+ "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'VOD_STUDY_CD' AND CM2.CODE = PM.SEGMENT_TYPE_CD "
					+ "WHERE VU.USER_RAWID = " + toNumber(user_rawid) 
					+ " AND VU.DEL_YN = 'N' "
					+ "AND VU.CLASS_RAWID = " + toNumber(class_rawid)
					+ ") "
					+ "ORDER BY CLASS_NAME, COMPANY_NAME, CREATE_DT, CATEGORY_NAME, PRODUCT_NAME"
					+ ")";
			
			das.select("userAppList", sql, columnMap);
			while ( das.next("userAppList") ) {
				row = das.getRecord("userAppList");
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("class_name", row.getValue("CLASS_NAME"));
				temp.put("category_name", row.getValue("CATEGORY_NAME"));
				temp.put("product_name", row.getValue("PRODUCT_NAME"));
				temp.put("company_name", row.getValue("COMPANY_NAME"));
				temp.put("pay_yn", row.getValue("PAY_YN"));
				temp.put("start_dt", row.getValue("START_DT"));
				temp.put("end_dt", row.getValue("END_DT"));
				temp.put("status", row.getValue("STATUS"));
				result.add(temp);
			}
			
		} catch(Exception e){
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"userAppList");
			
			return result;
		}
		finally{ das.close();}
		
		
		return result;
	}
	
	/*
	 * 클래스에 해당하는 학생 리스트 가져오는 함수
	 */
	public Vector<HashMap<String, String>> getUserList(DAS2 das, HttpServletRequest req) {
		// Lists the members of the class in class_list and marks whether each one already has a
		// current application.
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		String sql = "";
		
		try {

			// IS_APPED is 'Y' when the left joins find an undeleted line in this class that is
			// unexpired or has no end date, under an undeleted header. Otherwise both joins yield
			// NULL and the value is 'N'.
			sql = "SELECT * FROM (SELECT DISTINCT UM.RAWID, UM.NAME, UM.USER_ID, DECODE(VP.RAWID, NULL, 'N', 'Y') IS_APPED "
					+ "FROM CLASS_USER_LINK_MST CU "
					+ "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID "
					+ "LEFT JOIN VOD_USER_PAY_TRX VU ON VU.USER_RAWID = CU.USER_RAWID AND (VU.END_DT > SYSDATE OR VU.END_DT IS NULL) AND VU.DEL_YN = 'N' AND VU.CLASS_RAWID = CU.CLASS_RAWID "
					+ "LEFT JOIN VOD_PAY_TRX VP ON VP.RAWID = VU.VOD_PAY_TRX_RAWID AND VP.DEL_YN = 'N' "
					+ "WHERE CU.CLASS_RAWID = " + toNumber(req.getParameter("class_list")) 
					+ "ORDER BY UM.RAWID)";
			
			das.select("getUserList", sql, columnMap);
			while ( das.next("getUserList") ) {
				HashMap<String,String> temp = new HashMap<String,String>();
				row = das.getRecord("getUserList");
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME") + "[" + row.getValue("USER_ID") + "]");
				temp.put("is_apped", row.getValue("IS_APPED"));
				result.add(temp);
			}
			
		} catch(Exception e){
			returnURL = "/common/error.jsp";
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");			
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"getUserList");
			
			return result;
		}
		finally{ das.close();}

		
		return result;
	}
	
	/*
	 * 학습 과정 리스트 가져오는 함수
	 */
	public Vector<HashMap<String, String>> getVodStudyList(DAS2 das, HttpServletRequest req) {
		// Lists only the study codes used by at least one undeleted internet-study lecture, in
		// CODE_ORDER order. These feed the study_list choice that getLectureList reads.
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		String sql = "";
		
		try {

			// CODE_ORDER is kept in the DISTINCT inner query so it can be sorted on, and the outer
			// query then returns only CODE and NAME.
			sql = "SELECT CODE, NAME FROM (  "
					+ "SELECT DISTINCT CM.CODE, CM.NAME, CM.CODE_ORDER "
					+ "FROM CODE_MST CM "
					+ "INNER JOIN LECTURE_MST LM ON LM.SEGMENT_TYPE_CD = CM.CODE AND CM.CATEGORY = 'VOD_STUDY_CD' AND CM.USE_YN = 'Y' "
					+ "WHERE LM.DEL_YN = 'N' AND LM.INTERNET_STUDY_YN = 'Y'  "
					+ "ORDER BY CODE_ORDER) "
					+ " ";
			
			das.select("getStudyList", sql, columnMap);
			while ( das.next("getStudyList") ) {
				HashMap<String,String> temp = new HashMap<String,String>();
				row = das.getRecord("getStudyList");
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				result.add(temp);
			}
		} catch(Exception e){
			returnURL = "/common/error.jsp";
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");			
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"getLectureList");
			
			return result;
		}
		finally{ das.close();}

		
		return result;
	}

	/*
	 * 클래스 리스트 가져오는 함수
	 */
	public Vector<HashMap<String, String>> getClassList(DAS2 das, HttpServletRequest req, String user_type, String user_rawid, String academy_rawid) {
		// Lists the academy's undeleted NC classes. A and AT users see all of them, while T and P
		// users see only those whose TUTOR_RAWID is their own rawid.
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String sql = "";
		
		try {

			sql = "SELECT RAWID, CLASS_NAME "
					+ "FROM CLASS_MST "
					+ "WHERE ACADEMY_RAWID = " + academy_rawid + " AND DEL_YN = 'N' AND CLASS_KIND_CD = 'NC' ";

			// Without this clause a tutor would get every class of the academy, including ones
			// where they are not the tutor.
			if ( !user_type.equals("A") && !user_type.equals("AT") ) {
				sql = sql.concat("AND TUTOR_RAWID = " + user_rawid);
			}
			
			das.select("getClass", sql, columnMap);
			while ( das.next("getClass") ) {
				row = das.getRecord("getClass");
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("class_name", row.getValue("CLASS_NAME"));
				result.add(temp);
			}
		} catch(Exception e){
			returnURL = "/common/error.jsp";
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");			
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"getClassList");
			
			return result;
		}
		finally{ das.close();}

		
		return result;
	}

	/**
	 * Turns a request value into a number for direct use in SQL text. null becomes the literal
	 * NULL, " 0042 " becomes "42", and a non-numeric value throws NumberFormatException, which
	 * each caller's catch turns into an empty list or -1.
	 */
	private static String toNumber(String value) {
		if ( value == null ) return "NULL";
		return Long.toString(Long.parseLong(value.trim()));
	}

	/**
	 * Doubles single quotes so the value stays inside its quoted SQL literal, e.g. "O'K" becomes
	 * "O''K". A null comes back as the text null, which compares as a string and not as SQL NULL.
	 */
	private static String quoteText(String value) {
		if ( value == null ) return "null";
		return value.replace("'", "''");
	}

	/* 스크립트 안 주소: 다른 호스트나 스킴(//host, http:, javascript: 등)으로 가는 값은 비우고 따옴표 등은 이스케이프한다 */
	private static String scriptUrl(String value) {
		// Empty is returned for values that start with two slashes or backslashes, have a colon
		// before any /, ? or #, or begin with a space or control character. So "//host/a" and
		// "javascript:x" become "", while "/vod/list.do?a=1" passes. (?s) lets .* also cover line
		// breaks.
		if ( value == null || value.matches("(?s)([/\\\\][/\\\\]|[^/?#]*:|[\\x00-\\x20]).*") ) return "";
		// Backslashes are escaped first so the escapes added after them are not doubled. For
		// example it\'s becomes it\\\'s rather than it\\\\\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("<", "\\x3C").replace(">", "\\x3E").replace("\r", "\\r").replace("\n", "\\n");
	}
}
