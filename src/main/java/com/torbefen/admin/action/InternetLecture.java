/*
 * Serves the admin screens for VOD course payments: a monthly list of payments, the per-student
 * detail of one payment, and approval of selected payments. execute checks that the session user
 * type is "M", opens one DAS2 handle and hands it to the helper chosen by the "method" parameter.
 * Every helper closes that handle before returning. execute puts each helper's output into request
 * attributes and forwards to the page named by the returnURL parameter. For approvals it forwards
 * to a result page that sends the parent window back to that URL instead.
 */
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class InternetLecture implements Command{
	 /**
	  * 공통 요소
	  */
	protected String returnURL = "";	 // 페이지 이동할 URL
	
	
	/**
	 * Every branch forwards rather than redirects. An encoding failure, a database connection
	 * failure or a non-admin user each forward to /common/error.jsp with ERROR_MSG set, before any
	 * helper runs.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res){
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		
		/**
		 * @ Local 
		 */
		DAS2 das				= null;
		
		String user_type 		= (String)session.getAttribute("user_type");
		String method 			= req.getParameter("method");
				
		try{
			req.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e){
			System.out.println(e);
			
			req.setAttribute("ERROR_MSG","처리 중 오류가 발생하였습니다.");
			
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			
			return forward;
		}
		
		try{
			// The handle is opened once per request. The chosen helper closes it, so it must not
			// be reused after the dispatch below.
			das	= new DAS2(AppConfig.getInstance().getDBName());
		}catch(Exception e){
			Exception_Error_Print.error_print(e, getClass().getName(), "execute");
			System.out.println(e);
			
			req.setAttribute("ERROR_MSG","처리 중 오류가 발생하였습니다.");
			
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");

			return forward;
		}
		
		// 관리자만 사용가능 합니다.
		if("M".equals(user_type)) {
			// Kept in the instance field so the app_confirm branch can first embed the caller's
			// page in the script and then replace the forward target.
			returnURL = req.getParameter("returnURL");

			if(method.equals("app_list")) {
				req.setAttribute("app_list", appList(req, das));
			}else if(method.equals("app_detail")) {
				req.setAttribute("app_detail", appDetail(das, req));
			}else if(method.equals("app_confirm")) {
				if(appConfirm(das, req) == -1)
					req.setAttribute("RESULT_MSG","처리 중 오류가 발생하였습니다.");
				else
					req.setAttribute("RESULT_MSG","승인이 정상적으로 처리되었습니다.");
				
				// The return URL is placed inside a single-quoted JavaScript literal, so it is
				// escaped first. The result page then reloads the parent window with it.
				req.setAttribute("ACTION","parent.location='"+escapeJsString(returnURL)+"'");
				returnURL ="/common/resultNaction.jsp";
			}
			
		}else {
			req.setAttribute("ERROR_MSG","관리자만 사용할 수 있습니다.");
			
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			
			return forward;
		}
		
		// Echoes the menu selection so the forwarded page can highlight it.
		req.setAttribute("leftmenu", req.getParameter("left_menu"));
		
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
	
	
	/**
	 * 자바스크립트 문자열 리터럴 안에 넣을 값을 이스케이프합니다
	 */
	private static String escapeJsString(String value) {
		// A null value becomes the text "null" rather than throwing.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			if(c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
				sb.append(String.format("\\u%04x", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
	
	
	/**
	 * VOD 수강 결제 목록 -> 승인하기
	 */
	public int appConfirm(DAS2 das, HttpServletRequest req) {
		// -1 means failure. Otherwise it holds the return value of the last execute call.
		int result = -1;
		ArrayList<String> columnMap = new ArrayList<String>();
		String sql = "";
		String[] temp_list = req.getParameterValues("app_rawids");
		String list = "";
		
		// With no selected ids the handle is closed and -1 returned, so execute reports the error
		// message.
		if(temp_list == null) {
			das.close();
			return result;
		}
		
		for(int i=0; i<temp_list.length; i++) {
			// 숫자 ID만 SQL에 넣습니다
			if(temp_list[i] == null || !temp_list[i].matches("\\d+")) {
				das.close();
				return result;
			}
			list = list.concat(","+temp_list[i]);
		}
		
		list = list.substring(1);
		
		try {
			// The master update and every detail update share one transaction, so an approval is
			// either fully applied or fully rolled back.
			das.beginTrans();
			
			// 결제 승인 시
			sql = "UPDATE VOD_PAY_TRX SET "
					+ "PAY_YN = 'Y' "
					+ "WHERE RAWID IN ("+list+") ";
			result = das.execute("updateVodPayTrx", sql, columnMap);
			
			// 결제 내역 상세 정보 업데이트
			if (result != -1) {
				for(int i=0; i<temp_list.length; i++) {
					// Starts each active enrolment now and ends it after the lecture's
					// TOTAL_STUDY_DAY days. For example, a 30-day lecture ends 30 days after
					// approval. Deleted rows (DEL_YN other than 'N') are untouched.
					sql = "UPDATE VOD_USER_PAY_TRX SET "
							+ "START_DT = SYSDATE, "
							+ " END_DT = "
							+ "     (SELECT SYSDATE + TOTAL_STUDY_DAY FROM LECTURE_MST "
							+ "     WHERE RAWID = VOD_USER_PAY_TRX.VOD_PRODUCT_RAWID "
							+ "    ) "
							+ "WHERE VOD_PAY_TRX_RAWID = "+temp_list[i]+" AND DEL_YN = 'N' ";
					// The index is appended to give each statement its own name within the handle.
					result = das.execute("updateVodUserPayTrx"+i, sql, columnMap);
					
					// The first failing detail update stops the loop so the rollback below
					// discards everything.
					if(result == -1)
						break;
				}
			}
			
			if (result == -1) {
				das.rollback();
			}else {
				das.commit();
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "appConfirm", sql);
			result = -1;
			
			try{
				das.rollback();
			}catch(Exception j){
				System.out.println("Das rollback error !!!");
			}
		}finally {
			// Closes the handle on success, failure and exception alike.
			das.close();
		}
		
		return result;
	}
	
	
	/**
	 * VOD 수강 결제 목록 -> 상세보기
	 */
	public Vector<HashMap<String, String>> appDetail(DAS2 das, HttpServletRequest req) {
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        String sql = "";
		String app_rawid = req.getParameter("app_rawid");
		String disp_num 	= req.getParameter("disp_num");
		
		
		try {
			// 숫자 ID만 SQL에 넣습니다
			if(app_rawid == null || !app_rawid.matches("\\d+"))
				return result;
			
			// Class membership is left-joined so students without a class still appear. The
			// company and category codes are inner-joined, so a lecture whose code has no CODE_MST
			// row drops out.
			sql = "SELECT * FROM ( "
					+ "    SELECT VU.RAWID APP_RAWID, UM.NAME, UM.USER_ID, VP.RAWID P_RAWID, VP.LECTURE_NAME, CM1.NAME VOD_COMPANY_NAME,"
					+ "     CM2.NAME VOD_CATEGORY_NAME, VP.LECTURE_COUNT, VP.TOTAL_STUDY_DAY, TRIM(TO_CHAR(VP.SALE_PRICE, '999,999')) SALE_PRICE, "
					+ "\t VU.DEL_YN, CM.CLASS_NAME, TO_CHAR(VU.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(VU.END_DT, 'YYYY-MM-DD') END_DT "
					+ "    FROM VOD_USER_PAY_TRX VU "
					+ "    INNER JOIN LECTURE_MST VP ON VP.RAWID = VU.VOD_PRODUCT_RAWID "
					+ "    INNER JOIN USER_MST UM ON UM.RAWID = VU.USER_RAWID "
					+ "\t LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID "
					+ "\t LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID "
					+ "    INNER JOIN CODE_MST CM1 ON CM1.CATEGORY = 'EP_COMPANY' AND CM1.CODE = VP.EP_COMPANY_CD "
					+ "    INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'VOD_STUDY_CD' AND CM2.CODE = VP.SEGMENT_TYPE_CD "
					+ "    WHERE VU.VOD_PAY_TRX_RAWID = "+app_rawid
					+ "    ORDER BY CM.CLASS_NAME, UM.NAME, VOD_CATEGORY_NAME, VP.RAWID ) ";
			
			das.select("getDetail", sql, columnMap);
			
			while(das.next("getDetail")) {
				row = das.getRecord("getDetail");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("app_rawid", Integer.toString(row.getInt("APP_RAWID")));
				temp.put("class_name", row.getValue("CLASS_NAME"));
				// Shown as NAME[USER_ID], for example Kim[kim01].
				temp.put("name", row.getValue("NAME")+"["+row.getValue("USER_ID")+"]");
				temp.put("product_name", row.getValue("LECTURE_NAME"));
				temp.put("vod_company_name", row.getValue("VOD_COMPANY_NAME"));
				temp.put("vod_category_name", row.getValue("VOD_CATEGORY_NAME"));
				temp.put("lecture_count", Integer.toString(row.getInt("LECTURE_COUNT")));
				temp.put("day_count", Integer.toString(row.getInt("TOTAL_STUDY_DAY")));
				temp.put("sale_price", row.getValue("SALE_PRICE"));
				temp.put("del_yn", row.getValue("DEL_YN"));
				temp.put("start_dt", row.getValue("START_DT"));
				temp.put("end_dt", row.getValue("END_DT"));
				
				result.add(temp);
			}
			
			// Echoes disp_num back unchanged for the detail page.
			req.setAttribute("disp_num", disp_num);
		} catch(Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(),"");
		}finally {
			das.close();
		}
		
		return result;
	}
	
	
	/**
	 * VOD 수강 결제 목록을 가져옵니다
	 * 현재 신청건 / 입금완료 건 / 신청취소 건
	 */
	public Vector<HashMap<String, String>> appList(HttpServletRequest req, DAS2 das){
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        SimpleCalendar sc = new SimpleCalendar();
        String sql = "";
        
        // 월 체크 
        String enquiry_mm 	= req.getParameter("enquiry_mm") == null ? sc.getCurrentYear()+sc.getCurrentMonth() : req.getParameter("enquiry_mm");
        String app_status = "";
        
		// 신청취소 리스트, 입금완료 리스트, 입금대기 리스트
		if(req.getParameter("app_type") != null &&  req.getParameter("app_type").equals("D")) {
			app_status = "AND PT.DEL_YN = 'Y' ";
		}else if(req.getParameter("app_type") != null && req.getParameter("app_type").equals("Y")) {
			app_status = "AND PT.DEL_YN = 'N' AND PT.PAY_YN = 'Y' ";
		}else if(req.getParameter("app_type") != null && req.getParameter("app_type").equals("N")) {
			app_status = "AND PT.DEL_YN = 'N' AND PT.PAY_YN = 'N' ";
		}
		
        try {
        	
        	// Each payment row is joined to its active detail rows. The window functions count
        	// those rows and sum their sale prices per payment, and DISTINCT then collapses the
        	// repeated rows to one per payment. For example, two details at 10000 and 20000 give
        	// app_count 2 and total_sale_price "30,000". Only academies with IS_USED = 'A' are
        	// included. Single quotes in the month are doubled for the SQL literal.
        	sql = "SELECT * FROM ( "
        			+ "    SELECT DISTINCT PT.RAWID, AM.NAME ACADEMY_NAME, TO_CHAR(PT.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') APP_DT "
        			+ "     , CASE"
        			+ "         WHEN PT.DEL_YN = 'Y' THEN '신청취소'"
        			+ "         WHEN PT.DEL_YN = 'N' AND PT.PAY_YN = 'N' THEN '입금대기'"
        			+ "         WHEN PT.DEL_YN = 'N' AND PT.PAY_YN = 'Y' THEN '입금완료'"
        			+ "     END STATUS"
        			+ "     , COUNT(VU.RAWID) OVER (PARTITION BY VU.VOD_PAY_TRX_RAWID) APP_COUNT"
        			+ "     , TRIM(TO_CHAR(SUM(VP.SALE_PRICE) OVER (PARTITION BY PT.RAWID), '9,999,999')) TOTAL_SALE_PRICE"
        			+ "     FROM VOD_PAY_TRX PT "
					+ "\t INNER JOIN ACADEMY_MST AM ON AM.RAWID = PT.ACADEMY_RAWID AND AM.IS_USED = 'A'"
        			+ "     INNER JOIN VOD_USER_PAY_TRX VU ON VU.VOD_PAY_TRX_RAWID = PT.RAWID AND VU.DEL_YN = 'N'"
        			+ "     INNER JOIN LECTURE_MST VP ON VP.RAWID = VU.VOD_PRODUCT_RAWID"
        			+ "     WHERE TO_CHAR(PT.CREATE_DT, 'YYYYMM') = '"+enquiry_mm.replace("'", "''")+"' "+app_status
        			+ "    ORDER BY APP_DT DESC ) ";
        	
        	das.select("getEnquiryList", sql, columnMap);
        	
        	while(das.next("getEnquiryList")) {
        		HashMap<String, String> temp = new HashMap<String, String>();
        		row = das.getRecord("getEnquiryList");
        		temp.put("rawid", Integer.toString(row.getInt("RAWID")));
        		temp.put("academy_name", row.getValue("ACADEMY_NAME"));
        		temp.put("app_dt", row.getValue("APP_DT"));
        		temp.put("status", row.getValue("STATUS"));
        		temp.put("app_count", Integer.toString(row.getInt("APP_COUNT")));
        		temp.put("total_sale_price", row.getValue("TOTAL_SALE_PRICE"));
        		
        		result.add(temp);
        	}
        	
        	// Returns the chosen month and status filter so the list page can keep its search
        	// controls set.
        	req.setAttribute("enquiry_mm", enquiry_mm);
        	req.setAttribute("app_status", req.getParameter("app_type") == null ? "" : req.getParameter("app_type"));
        	
        }catch(Exception e) {
        	System.out.println(sql);
        	Exception_Error_Print.error_print(e, this.getClass().getName(),"appEnquiry");
        }finally {
        	das.close();
        }
		
        return result;
	}
	
}
