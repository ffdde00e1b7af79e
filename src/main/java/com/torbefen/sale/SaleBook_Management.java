/*
 * Handles textbook purchase requests in a servlet app through a single execute entry point, which
 * reads the method parameter, checks the session's user_type, opens one DAS2 per request and
 * dispatches to one handler. Read handlers run Oracle SELECTs, fold joined rows into one HashMap
 * per purchase request and store the lists as request attributes for the JSP at returnURL. Write
 * handlers update SALE_BOOK_TRX, or insert into it and SALE_BOOKLIST_TRX, and report through
 * /common/result.jsp. Each handler closes the DAS2 it receives except getApplyMonth, which runs
 * first on the same connection. Request parameters put into SQL text pass through sqlNumber or
 * sqlText first.
 */
package com.torbefen.sale;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SaleBook_Management  implements Command{
	
	/**
	 * Copied from the session at the start of each execute call and read only by confirmList,
	 * which places it in its FRANCHISE_CD filter, so it must be set before that method runs.
	 */
	String f_cd = ""; //프렌차이즈 코드
	/*
	 * TABLE : SALE_BOOK_TRX, SALE_BOOKLIST_TRX
	 * 
	 * 교재 구매신청, 관리자 입금 확인, 학원별 구매신청목록(신청취소), 교재 발송 처리
	 * */
	
	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	@Override
	public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res){
		
		// Error paths below fill this forward and return early; normal paths reach the end, where
		// it points at returnURL without a redirect, so request attributes set here stay visible
		// to the JSP.
		ActionForward forward = new ActionForward();
		
		// 모든 한글 처리
		try{ 
			// Must run before any getParameter call, otherwise Korean parameter values would be
			// decoded with the container's default charset.
			req.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e){
			System.out.println(e);
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
	  		forward.setRedirect(false);
	  		forward.setURL("/common/error.jsp"); 
		}
		
		HttpSession session = req.getSession();
		String method = req.getParameter("method");
		String returnURL = req.getParameter("returnURL"); 
		// A null user_type means there is no logged-in session, which is checked first below.
		String user_type = (String)session.getAttribute("user_type");
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		f_cd = (String)session.getAttribute("f_cd"); //프렌차이즈 코드
		DAS2 das = null;
		
		if( user_type == null ) {
  			req.setAttribute("ERROR_MSG", "로그인을 해야 이용할 수 있습니다.");
  			forward.setRedirect(false);
  			forward.setURL("/common/error.jsp"); 
  			return forward;
  		}
		// For example user_type 'A' calling sendOk stops here, while the same user may still call
		// cancel_app, which limits itself to the user's own academy.
		if( !user_type.equals("M") && (method.equals("modify_apply") || method.equals("sendOk")) ) {	// 입금 확인, 발송 처리는 관리자만
  			req.setAttribute("ERROR_MSG", "사용할 수 없는 기능입니다.");
  			forward.setRedirect(false);
  			forward.setURL("/common/error.jsp"); 
  			return forward;
  		}
		
		try{
			// One DAS2 is built per request from the configured database name; if that fails the
			// request ends on the error page before any handler runs.
			das = new DAS2((AppConfig.getInstance()).getDBName()); 
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "execute"); 
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
	  		forward.setRedirect(false);
	  		forward.setURL("/common/error.jsp"); 
	  		return forward;
		}
		// Each branch compares the whole method string; an unknown method matches none and falls
		// through to a plain forward to returnURL with no list attributes.
		if(method.equals("init")){ 
			//초기화면    거래처 selectbox를 위해 거래처 리스트 가지고 오기
			req.setAttribute("companyList", init(das));
			
		}else if(method.equals("getBookList")){
			
			//시리즈 별 교재리스트 가지고 오기
			req.setAttribute("bookList", getBookList(das, req));
		}else if(method.equals("app_confirm")){
			
			//결제할 교재 확인 리스트
			req.setAttribute("confirm", app_confirm(das, req)); 
		}else if(method.equals("save")){
			
			//교재 구매신청 저장
			int result = save(das, req, session, academy_rawid) ;
			// save returns the row count of its last item insert, so success here means exactly
			// one row was inserted by that statement.
			if(result == 1 ){
				req.setAttribute("RESULT_MSG", "구매 신청이 정상적으로 처리되었습니다.");	
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			// Every write action forwards to /common/result.jsp and passes on LOCATION plus the
			// current month and payment filters as attributes.
			req.setAttribute("LOCATION", req.getParameter("returnURL"));
			req.setAttribute("month_by", req.getParameter("month_by")); 
			req.setAttribute("pay_flag", req.getParameter("pay_flag")); 
			returnURL = "/common/result.jsp";
		}else if(method.equals("confirm_list")){
			
			//교재 구매신청 확인 리스트
			req.setAttribute("applyMonth", getApplyMonth(das)); 
			req.setAttribute("confirmList", confirmList(das, req)); 
		}else if(method.equals("modify_apply")){
			
			//교재 구매신청 입금 상태 변경
			int result = modify_apply(das, req); 
			// modify_apply returns the number of updated rows, so any positive count, such as 3
			// for three selected requests, counts as success.
			if(result > 0 ){
				req.setAttribute("RESULT_MSG", "정상적으로 처리되었습니다.");	
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			req.setAttribute("LOCATION", req.getParameter("returnURL"));
			req.setAttribute("month_by", req.getParameter("month_by")); 
			req.setAttribute("pay_flag", req.getParameter("pay_flag")); 
			returnURL = "/common/result.jsp";
		}else if(method.equals("academyApplyList")){
			
			//학원별 교재 구매신청 리스트
			req.setAttribute("applyMonth", getApplyMonth(das)); 
			req.setAttribute("appList", academyApplyList(das, req, academy_rawid)); 
		}else if(method.equals("cancel_app")){
			
			//결제할 교재 취소
			int result = cancel_app(das, req, user_type, academy_rawid); 
			if(result > 0 ){
				req.setAttribute("RESULT_MSG", "정상적으로 취소되었습니다.");	
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			req.setAttribute("LOCATION", req.getParameter("returnURL"));
			req.setAttribute("month_by", req.getParameter("month_by")); 
			req.setAttribute("pay_flag", req.getParameter("pay_flag")); 
			returnURL = "/common/result.jsp";
		}else if(method.equals("sendList")){
			
			//교재 발송 리스트
			req.setAttribute("applyMonth", getApplyMonth(das)); 
			req.setAttribute("confirmList", sendList(das, req)); 
		}else if(method.equals("sendOk")){
			
			//교재 발송완료
			int result = sendOk(das, req); 
			if(result > 0 ){
				req.setAttribute("RESULT_MSG", "정상적으로 처리 되었습니다.");	
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			req.setAttribute("LOCATION", req.getParameter("returnURL"));
			returnURL = "/common/result.jsp";
		}
		// leftmenu is echoed back for every method, with a missing parameter turned into an empty
		// string.
		req.setAttribute("leftmenu",((req.getParameter("leftmenu") == null) ? "" :req.getParameter("leftmenu"))); 
		forward.setRedirect(false);
  		// For read methods returnURL is the caller's parameter; write methods replaced it above
  		// with /common/result.jsp.
  		forward.setURL(returnURL); 
		 
		return forward;
	}
	
	/**
	 * Marks the selected requests as shipped: each rawid goes through sqlNumber and is joined into
	 * an IN list, e.g. rawid=5 and rawid=9 build ",5,9", cut to "5,9". SEND_DT is set to the
	 * database time. Returns the updated row count from das.execute, or 0 when no rawid was sent
	 * or the update threw.
	 */
	public int sendOk(DAS2 das, HttpServletRequest req){
		int result = 0 ;
		String sql = "";
		String[] temp_rawid = req.getParameterValues("rawid"); 
		// das is closed before this early return too, since execute never closes it itself.
		if(temp_rawid == null){
			das.close();
			return 0;
		}
		String rawids = "";
		// Stays empty: every value is already inlined in the SQL text.
		ArrayList<String> columnMap = new ArrayList<String>();
		for(int i=0; i < temp_rawid.length; i++){
			rawids = rawids.concat("," + sqlNumber(temp_rawid[i]));
		}
		rawids = rawids.substring(1);
		try{
			sql = "UPDATE SALE_BOOK_TRX SET "
					+ "SEND_YN = 'Y', "
					+ "SEND_DT = SYSDATE "
					+ "WHERE RAWID IN ("+ rawids +") ";
			result = das.execute("updateSend", sql, columnMap);
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "sendOk"); 
			result = 0;
		}finally{
			das.close();
		}
		return result;
	}

	/**
	 * Builds the shipping list for one month of paid, non-cancelled requests, one map per
	 * SALE_BOOK_TRX row with the academy's address and phone numbers. Each joined row carries one
	 * book, so rows of the same RAWID are merged: the first sets all fields and later ones append
	 * "<br>" plus book name and quantity.
	 */
	public Vector<HashMap<String, String>> sendList(DAS2 das, HttpServletRequest req) {
		Vector<HashMap<String, String>> confirmList = new Vector<HashMap<String, String>>();
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		String sql = "";
		// With no month_by, the SQL expression for the current month is inlined, and that
		// expression text is also what goes back into the month_by attribute. A non-numeric
		// month_by becomes NULL, and comparing with NULL matches no row, so the list is empty.
		String month_by = req.getParameter("month_by") == null ?  "TO_CHAR(SYSDATE, 'YYYYMM')" : sqlNumber(req.getParameter("month_by")) ;
		// A missing or empty send_flag becomes '%', which under LIKE matches every SEND_YN value;
		// 'Y' or 'N' selects shipped or waiting requests.
		String send_flag = req.getParameter("send_flag") == null || req.getParameter("send_flag").equals("")
				? "%" : req.getParameter("send_flag");
		try{
			// DECODE turns SEND_YN into display text with an HTML line break; ORDER BY RAWID DESC
			// keeps all rows of one request next to each other, which the merge loop below depends
			// on.
			sql = "SELECT * "
					+ "FROM (SELECT DISTINCT SB.RAWID, "
					+ "AM.NAME, "
					+ "AM.ADDRESS1, "
					+ "AM.ADDRESS2, "
					+ "BM.BOOK_NAME, "
					+ "BL.BUY_NUM, "
					+ "AM.TEL_NUMBER, "
					+ "AM.CELL_NUMBER, "
					+ "DECODE(SB.SEND_YN, 'Y', '발송<BR>완료', 'N', '발송<BR>대기') SEND_YN, "
					+ "DECODE(SB.SEND_DT, NULL, '', TO_CHAR(SB.SEND_DT, 'YYYY-MM-DD')) SEND_DT, "
					+ "TO_CHAR(SB.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, "
					+ "TO_CHAR(SB.PAY_DT, 'YYYY-MM-DD') PAY_DT "
					+ "FROM SALE_BOOK_TRX SB "
					+ "INNER JOIN ACADEMY_MST AM ON AM.RAWID = SB.ACADEMY_RAWID "
					+ "INNER JOIN SALE_BOOKLIST_TRX BL ON BL.SALE_BOOK_TRX_RAWID = SB.RAWID "
					+ "INNER JOIN BOOK_MST BM ON BM.RAWID = BL.BOOK_RAWID "
					+ "WHERE "
					+ "TO_CHAR(SB.CREATE_DT, 'YYYYMM') = " + month_by + " "
					+ "AND SB.DEL_YN = 'N' "
					+ "AND SB.SEND_YN LIKE '" + sqlText(send_flag) + "' "
					+ "AND SB.PAY_YN = 'Y' "
					+ "ORDER BY RAWID DESC "
					+ ")" ;
			das.select("getSendList", sql, columnMap);
			HashMap<String, String> temp = null;
			// 0 marks that no row has been read yet; afterwards it holds the RAWID of the map
			// being built.
			int temp_rawid = 0;
			while(das.next("getSendList")){
				row = das.getRecord("getSendList");
				if(temp_rawid == 0){
					temp = new HashMap<String, String>(); 
					temp_rawid = row.getInt("RAWID");
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("academy_name", row.getValue("NAME"));
					temp.put("address1", row.getValue("ADDRESS1"));
					temp.put("address2", row.getValue("ADDRESS2"));
					temp.put("tel_number", row.getValue("TEL_NUMBER"));
					temp.put("cell_number", row.getValue("CELL_NUMBER"));
					temp.put("book_name", row.getValue("BOOK_NAME"));
					temp.put("buy_num", Integer.toString(row.getInt("BUY_NUM")));
					temp.put("app_dt", row.getValue("CREATE_DT"));
					temp.put("pay_dt", row.getValue("PAY_DT"));
					temp.put("send_yn", row.getValue("SEND_YN"));
					temp.put("send_dt", row.getValue("SEND_DT"));
				} else if(temp_rawid != row.getInt("RAWID")){
					confirmList.add(temp);
					temp = new HashMap<String, String>(); 
					temp_rawid = row.getInt("RAWID");
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("academy_name", row.getValue("NAME"));
					temp.put("address1", row.getValue("ADDRESS1"));
					temp.put("address2", row.getValue("ADDRESS2"));
					temp.put("tel_number", row.getValue("TEL_NUMBER"));
					temp.put("cell_number", row.getValue("CELL_NUMBER"));
					temp.put("book_name", row.getValue("BOOK_NAME"));
					temp.put("buy_num", Integer.toString(row.getInt("BUY_NUM")));
					temp.put("app_dt", row.getValue("CREATE_DT"));
					temp.put("pay_dt", row.getValue("PAY_DT"));
					temp.put("send_yn", row.getValue("SEND_YN"));
					temp.put("send_dt", row.getValue("SEND_DT"));
				} else {
					// Same RAWID as before, so only book_name and buy_num grow. Example: rows (12,
					// Book A, 2), (12, Book B, 1), (9, Book C, 3) give two maps, rawid 12 with
					// "Book A<br>Book B" and "2<br>1", then rawid 9.
					temp.put("book_name", temp.get("book_name").concat("<br>" + row.getValue("BOOK_NAME")));
					temp.put("buy_num", temp.get("buy_num").concat("<br>" + Integer.toString(row.getInt("BUY_NUM"))));
				}
			}
			// The loop adds a map only when the next RAWID starts, so the last one is added here;
			// temp stays null only when the query returned no rows.
			if(temp != null){
				confirmList.add(temp);
			}
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "sendList"); 
		}finally{
			das.close();
		}
		// Set after close, so the page gets the filters even when the query failed and the list is
		// empty.
		req.setAttribute("send_flag", send_flag);
		req.setAttribute("month_by", month_by);
		return confirmList; 
	}
	
	/**
	 교재 구매신청 취소 class
	 */
	public int cancel_app(DAS2 das, HttpServletRequest req, String user_type, String academy_rawid){
		int result = 0 ;
		String sql = "";
		String[] temp = req.getParameterValues("app_rawid"); 
		if(temp == null){
			das.close();
			return 0;
		}
		String rawids = "";
		ArrayList<String> columnMap = new ArrayList<String>();
		for(int i=0; i < temp.length; i++){
			rawids = rawids.concat("," + sqlNumber(temp[i]));
		}
		rawids = rawids.substring(1);
		try{
			sql = "UPDATE SALE_BOOK_TRX SET "
					+ "DEL_YN = 'Y', "
					+ "DEL_DT = SYSDATE "
					+ "WHERE RAWID IN ("+ rawids +") ";
			// The academy check is the only bound value in columnMap; for user_type 'M' the list
			// stays empty and any listed request can be cancelled.
			if(!user_type.equals("M")){	// 관리자가 아니면 자기 학원의 신청만 취소
				sql = sql.concat("AND ACADEMY_RAWID = ? ");
				columnMap.add(academy_rawid);
			}
			result = das.execute("updateDel", sql, columnMap);
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "cancel_app"); 
			result = 0;
		}finally{
			das.close();
		}
		return result;
	}
	
	/**
	 * 학원별 교재 구매신청 리스트
	 */
	public Vector<HashMap<String, String>> academyApplyList(DAS2 das, HttpServletRequest req, String academy_rawid){
		Vector<HashMap<String, String>> app_list = new Vector<HashMap<String, String>>();
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String sql = "";
		// Filters work as in sendList: no month_by means the current month, and an empty pay_flag
		// becomes '%' for any PAY_YN.
		String month_by = req.getParameter("month_by") == null ?  "TO_CHAR(SYSDATE, 'YYYYMM')" : sqlNumber(req.getParameter("month_by")) ;
		String pay_flag = req.getParameter("pay_flag") == null || req.getParameter("pay_flag").equals("")
							? "%" : req.getParameter("pay_flag");
		try{
			// USER_TYPE 'A' takes the applicant name from ACADEMY_MST, other types from TUTOR_MST,
			// both joined on USER_RAWID. Ordering by creation date and then RAWID keeps the lines
			// of one request adjacent, since they share a creation date.
			sql = "SELECT * "
					+ "FROM (SELECT SB.RAWID, AM1.NAME ACADEMY_NAME, "
					+ "CASE "
					+ "    WHEN SB.USER_TYPE = 'A' THEN '원장' "
					+ "    WHEN SB.USER_TYPE <> 'A' THEN '관리자' "
					+ "END APP_TYPE, "
					+ "DECODE(SB.USER_TYPE, 'A', AM2.NAME, TM.NAME) NAME, "
					+ "DECODE(SB.PAY_YN, 'Y' , '입금<BR>완료', 'N', '입금<BR>대기') PAY_FLAG, "
					+ "SB.ACCOUNT_NAME, "
					+ "TO_CHAR(SB.PAY_DT, 'YYYY-MM-DD') PAY_DT, "
					+ "DECODE(SB.DEL_YN, 'Y', '취소', '신청') APP_STATUS, "
					+ "TO_CHAR(SL.BUY_NUM * SL.PRICE, '9,999,999') PRICE, "
					+ "DECODE(SB.SEND_YN, 'Y', '발송<BR>완료', 'N', '발송<BR>대기') SEND_FLAG, "
					+ "TO_CHAR(SUM(SL.BUY_NUM * SL.PRICE) OVER (PARTITION BY SB.RAWID), '9,999,999') TOTAL_PRICE, "
					+ "TO_CHAR(SB.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, "
					+ "BM.BOOK_NAME, "
					+ "SL.BUY_NUM, "
					+ "TO_CHAR(SB.SEND_DT, 'YYYY-MM-DD') SEND_DT "
					+ "FROM SALE_BOOK_TRX SB "
					+ "LEFT JOIN ACADEMY_MST AM1 ON AM1.RAWID = SB.ACADEMY_RAWID "
					+ "LEFT JOIN ACADEMY_MST AM2 ON AM2.RAWID = SB.USER_RAWID "
					+ "LEFT JOIN TUTOR_MST TM ON TM.RAWID = SB.USER_RAWID "
					+ "INNER JOIN SALE_BOOKLIST_TRX SL ON SL.SALE_BOOK_TRX_RAWID = SB.RAWID "
					+ "INNER JOIN BOOK_MST BM ON BM.RAWID = SL.BOOK_RAWID "
					+ "WHERE "
					+ "TO_CHAR(SB.CREATE_DT, 'YYYYMM') = " + month_by + " "
					+ "AND SB.PAY_YN LIKE '" + sqlText(pay_flag) + "' "
					+ "AND SB.ACADEMY_RAWID = " + academy_rawid + " "
					+ "ORDER BY CREATE_DT DESC, RAWID DESC "
					+ ")" ;
			das.select("getList", sql, columnMap);
			HashMap<String, String> temp = null;
			// An empty string marks that no row has been read yet; RAWIDs are compared as decimal
			// strings.
			String temp_rawid = "";
			while(das.next("getList")){
				row = das.getRecord("getList");
				if(temp_rawid.equals("")){
					temp = new HashMap<String, String>(); 
					temp_rawid = Integer.toString(row.getInt("RAWID"));
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("name", row.getValue("ACADEMY_NAME"));
					temp.put("app_type", row.getValue("APP_TYPE"));
					temp.put("pay_flag", row.getValue("PAY_FLAG"));
					temp.put("pay_dt", row.getValue("PAY_DT"));
					temp.put("account_name", row.getValue("ACCOUNT_NAME"));
					temp.put("app_status", row.getValue("APP_STATUS"));
					temp.put("send_flag", row.getValue("SEND_FLAG"));
					temp.put("book_name", row.getValue("BOOK_NAME"));
					temp.put("create_dt", row.getValue("CREATE_DT"));
					temp.put("buy_num", Integer.toString(row.getInt("BUY_NUM")));
					// TO_CHAR with a numeric format reserves a leading position for the sign,
					// filled with a space for positive values, so the value is trimmed before
					// storing.
					temp.put("price", row.getValue("PRICE").trim());
					temp.put("total_price", row.getValue("TOTAL_PRICE").trim());
					temp.put("send_dt", row.getValue("SEND_DT"));
				} else if(!temp_rawid.equals(Integer.toString(row.getInt("RAWID")))){
					app_list.add(temp);
					temp = new HashMap<String, String>();
					temp_rawid = Integer.toString(row.getInt("RAWID"));
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("name", row.getValue("ACADEMY_NAME"));
					temp.put("app_type", row.getValue("APP_TYPE"));
					temp.put("pay_flag", row.getValue("PAY_FLAG"));
					temp.put("pay_dt", row.getValue("PAY_DT"));
					temp.put("account_name", row.getValue("ACCOUNT_NAME"));
					temp.put("app_status", row.getValue("APP_STATUS"));
					temp.put("send_flag", row.getValue("SEND_FLAG"));
					temp.put("book_name", row.getValue("BOOK_NAME"));
					temp.put("create_dt", row.getValue("CREATE_DT"));
					temp.put("buy_num", Integer.toString(row.getInt("BUY_NUM")));
					temp.put("price", row.getValue("PRICE").trim());
					temp.put("total_price", row.getValue("TOTAL_PRICE").trim());
					temp.put("send_dt", row.getValue("SEND_DT"));
				} else {
					temp.put("book_name", temp.get("book_name") + "<br>" + row.getValue("BOOK_NAME"));
					temp.put("buy_num", temp.get("buy_num") + "<br>" + Integer.toString(row.getInt("BUY_NUM")));
					// Later lines of the same request append book, quantity and line price;
					// total_price and the other fields keep their first-row values.
					temp.put("price", temp.get("price") + "<br>" + row.getValue("PRICE").trim());
				}
			}
			// Adds the last request, which the loop never closes itself.
			if(temp != null) app_list.add(temp);
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "academyApplyList"); 
		}finally{
			das.close();
		}
		req.setAttribute("pay_flag", pay_flag);
		req.setAttribute("month_by", month_by);
		return app_list;
	}
	
	/********************************************************************************
	 * 교재 구매신청 건들의 입금 상태(PAY_YN)를 modify_to 값에 따라 UPDATE 해줌
	 * 교재 구매신청 테이블 : SALE_BOOK_TRX
	 ********************************************************************************/
	public int modify_apply(DAS2 das, HttpServletRequest req){
		String sql = "";
		String modify_to = req.getParameter("modify_to");
		String temp_rawids[] = req.getParameterValues("app_rawid"); 
		String rawids = "";
		int returnValue = 0;
		if(temp_rawids == null){
			das.close();
			return 0;
		}
		ArrayList<String> columnMap = new ArrayList<String>();
		for(int i=0; i<temp_rawids.length; i++){
			rawids = rawids.concat("," + sqlNumber(temp_rawids[i]));
		}
		rawids = rawids.substring(1);
		try{
			sql = "UPDATE SALE_BOOK_TRX ";
			if(modify_to.equals("Y"))
				sql = sql.concat("SET PAY_YN = 'Y', PAY_DT = SYSDATE "); 
			else
				sql = sql.concat("SET PAY_YN = 'N', PAY_DT = '' "); 
			sql = sql.concat("WHERE RAWID IN (" + rawids + ") ");
			returnValue = das.execute("updateApp", sql, columnMap);
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "modify_apply"); 
			returnValue = 0;
		}finally{
			das.close();
		}
		return returnValue;
	}
	
	
	/******************************************************************************
	 * 교재 구매신청 리스트 class 호출
	 * 교재 구매신청 테이블 :  SALE_BOOK_TRX / SALE_BOOKLIST_TRX
	 ******************************************************************************/
	public Vector<HashMap<String, String>> confirmList(DAS2 das, HttpServletRequest req){
		Vector<HashMap<String, String>> confirm_list = new Vector<HashMap<String, String>>();
		String month_by = req.getParameter("month_by") == null ?  "TO_CHAR(SYSDATE, 'YYYYMM')" : sqlNumber(req.getParameter("month_by")) ;
		String pay_flag = req.getParameter("pay_flag") == null || req.getParameter("pay_flag").equals("")
				? "%" : req.getParameter("pay_flag") ;
		String sql = "";
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		try{
			// Rows are ordered by SB.RAWID DESC so the lines of one request are adjacent; the
			// inner join to SERIES_MST drops any line whose book has no matching series row.
			sql = "SELECT SB.RAWID, AM1.NAME ACADEMY_NAME, "
					+ "CASE "
					+ "    WHEN SB.USER_TYPE = 'A' THEN '원장' "
					+ "    WHEN SB.USER_TYPE <> 'A' THEN '관리자' "
					+ "END APP_TYPE, "
					+ "DECODE(SB.USER_TYPE, 'A', AM2.NAME, TM.NAME) NAME, "
					+ "DECODE(SB.PAY_YN, 'Y' , '입금<BR>완료', 'N', '입금<BR>대기') PAY_FLAG, "
					+ "SB.ACCOUNT_NAME, "
					+ "DECODE(SB.DEL_YN, 'Y', '취소', '신청') APP_STATUS, "
					+ "TO_CHAR(SL.PRICE, '999,999') PRICE, "
					+ "TO_CHAR(SUM(SL.BUY_NUM * SL.PRICE) OVER (PARTITION BY SB.RAWID), '9,999,999') TOTAL_PRICE, "
					+ "TO_CHAR(SB.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, "
					+ "BM.BOOK_NAME, "
					+ "SL.BUY_NUM, "
					+ "BM.SALE_PRICE, "
					+ "TO_CHAR(SB.SEND_DT, 'YYYY-MM-DD') SEND_DT, "
					+ "AM1.REG_NUMBER  " 
					+ "FROM SALE_BOOK_TRX SB "
					+ "LEFT JOIN ACADEMY_MST AM1 ON AM1.RAWID = SB.ACADEMY_RAWID "
					+ "LEFT JOIN ACADEMY_MST AM2 ON AM2.RAWID = SB.USER_RAWID "
					+ "LEFT JOIN TUTOR_MST TM ON TM.RAWID = SB.USER_RAWID "
					+ "INNER JOIN SALE_BOOKLIST_TRX SL ON SL.SALE_BOOK_TRX_RAWID = SB.RAWID "
					+ "INNER JOIN BOOK_MST BM ON BM.RAWID = SL.BOOK_RAWID "
					+ "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD "
					+ "WHERE SB.DEL_YN = 'N' "
					+ "AND AM1.FRANCHISE_CD = '" + f_cd + "' "
					+ " AND TO_CHAR(SB.CREATE_DT, 'YYYYMM') = " + month_by + " "
					+ "AND SB.PAY_YN LIKE '" + sqlText(pay_flag) + "' "
					+ "ORDER BY SB.RAWID DESC ";
			das.select("getConfirmList", sql, columnMap);
			String temp_rawid = "";
			HashMap<String, String> temp = null;
			while(das.next("getConfirmList")){
				row = das.getRecord("getConfirmList");
				if(temp_rawid.equals("")){
					temp = new HashMap<String, String>();
					temp_rawid = Integer.toString(row.getInt("RAWID"));
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("reg_number", row.getValue("REG_NUMBER"));
					temp.put("name", row.getValue("ACADEMY_NAME"));
					temp.put("pay_flag", row.getValue("PAY_FLAG"));
					temp.put("account_name", row.getValue("ACCOUNT_NAME"));
					temp.put("app_status", row.getValue("APP_STATUS"));
					temp.put("book_name", row.getValue("BOOK_NAME"));
					temp.put("create_dt", row.getValue("CREATE_DT"));
					temp.put("send_dt", row.getValue("SEND_DT"));
					temp.put("buy_num", Integer.toString(row.getInt("BUY_NUM")));
					temp.put("price", row.getValue("PRICE").trim());
					// Taken from the first book of the request; later books of the same request do
					// not change it.
					temp.put("sale_price", Integer.toString(row.getInt("SALE_PRICE")));
					temp.put("total_price", row.getValue("TOTAL_PRICE").trim());
				} else if(!temp_rawid.equals(Integer.toString(row.getInt("RAWID")))){
					confirm_list.add(temp);
					temp = new HashMap<String, String>();
					temp_rawid = Integer.toString(row.getInt("RAWID"));
					temp_rawid = Integer.toString(row.getInt("RAWID"));
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("reg_number", row.getValue("REG_NUMBER"));
					temp.put("name", row.getValue("ACADEMY_NAME"));
					temp.put("pay_flag", row.getValue("PAY_FLAG"));
					temp.put("account_name", row.getValue("ACCOUNT_NAME"));
					temp.put("app_status", row.getValue("APP_STATUS"));
					temp.put("book_name", row.getValue("BOOK_NAME"));
					temp.put("create_dt", row.getValue("CREATE_DT"));
					temp.put("send_dt", row.getValue("SEND_DT"));
					temp.put("buy_num", Integer.toString(row.getInt("BUY_NUM")));
					temp.put("price", row.getValue("PRICE").trim());
					temp.put("sale_price", Integer.toString(row.getInt("SALE_PRICE")));
					temp.put("total_price", row.getValue("TOTAL_PRICE").trim());
				} else {
					// Lines after the first append their book name, quantity and unit price, each
					// after "<br>".
					temp.put("book_name", temp.get("book_name") + "<br>" + row.getValue("BOOK_NAME"));
					temp.put("buy_num", temp.get("buy_num") + "<br>" + Integer.toString(row.getInt("BUY_NUM")));
					temp.put("price", temp.get("price") + "<br>" + row.getValue("PRICE").trim());
				}
			}
			if(temp != null){
				confirm_list.add(temp);
			}	
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "confirmList"); 
		}finally{
			das.close();
		}
		req.setAttribute("pay_flag", pay_flag);
		req.setAttribute("month_by", month_by);
		return confirm_list; 
	}
	
	/**
	 * Returns the distinct YYYYMM months of non-cancelled requests created after the date three
	 * months back, newest first, each as a map with key app_month. Because the cut falls
	 * mid-month, up to four calendar months can appear, the oldest only partly. Unlike the other
	 * handlers it does not close das, so the list method called after it can reuse the connection.
	 */
	public Vector<HashMap<String, String>> getApplyMonth(DAS2 das){
		Vector<HashMap<String, String>> app_month = new Vector<HashMap<String, String>>();
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		try{
			sql = "SELECT * "
					+ "FROM (SELECT DISTINCT TO_CHAR(CREATE_DT, 'YYYYMM') APP_MONTH FROM SALE_BOOK_TRX "
					+ "WHERE DEL_YN = 'N' AND CREATE_DT > ADD_MONTHS(SYSDATE, -3) "
					+ "ORDER BY APP_MONTH DESC) ";
			das.select("getAppMonth", sql, columnMap);
			while(das.next("getAppMonth")){
				row = das.getRecord("getAppMonth");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("app_month", row.getValue("APP_MONTH"));
				app_month.add(temp);
			}
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "getApplyMonth"); 
		}
		return app_month;
	}
	
	/**********************************************************************************
	 * 교재 구매신청 저장 class
	 * 교재 구매신청 TABLE : SALE_BOOK_TRX, SALE_BOOKLIST_TRX
	 **********************************************************************************/
	public int save(DAS2 das, HttpServletRequest req, HttpSession session, String academy_rawid){
		int result = 0 ;
		String sql = "";
		ArrayList<String> columnMap = new ArrayList<String>();
		String[] temp_book_rawid = req.getParameterValues("book_rawid"); 
		String[] buy_num = req.getParameterValues("buy_num");
		String accountName = "";
		IHashMap columnMap2 = new IHashMap();
		int tempRawid = 0;
		// account_name 'A' takes the session's name, any other value takes its president; the
		// chosen name is inlined through sqlText.
		if(req.getParameter("account_name").equals("A")) accountName = (String)session.getAttribute("name");
		else accountName = (String)session.getAttribute("president");
		try{
			// Started before the sequence read, so the header and item inserts are committed or
			// rolled back together in the finally block.
			das.beginTrans();
			das.select("getRawid", "SELECT SEQ_SALE_BOOK_TRX.NEXTVAL rawid FROM DUAL", columnMap2);
			das.next("getRawid");
			tempRawid = das.getRecord("getRawid").getInt("RAWID");
			sql = "INSERT INTO SALE_BOOK_TRX (RAWID, USER_RAWID, USER_TYPE, ACCOUNT_NAME, "
					+ "CREATE_DT, PAY_YN, PAY_DT, "
					+ "DEL_YN, DEL_DT, SEND_YN, DELIVER_NUMBER, SEND_DT, ACADEMY_RAWID) "
					+ "VALUES (" + tempRawid + ", "
					+ session.getAttribute("rawid") + ", '"
					+ session.getAttribute("user_type") + "', '"
					+ sqlText(accountName)	+ "', SYSDATE, 'N', '', 'N', '', 'N', '', '', "
					+ academy_rawid + ") ";
			das.execute("insertBookTrx1", sql, columnMap);
		
			// buy_num[i] belongs to temp_book_rawid[i] by position; only the part of each
			// book_rawid before the first '|' is used, e.g. "57|A" yields book 57.
			for(int i=0; i<temp_book_rawid.length; i++){
				// INSERT ... SELECT copies SALE_PRICE from BOOK_MST at save time, so later price
				// changes in BOOK_MST do not alter saved lines; a book id with no BOOK_MST row
				// inserts nothing and returns 0.
				sql = "INSERT INTO SALE_BOOKLIST_TRX (RAWID, SALE_BOOK_TRX_RAWID, BOOK_RAWID, BUY_NUM, PRICE)"
						+ "SELECT SEQ_SALE_BOOKLIST_TRX.NEXTVAL, "
						+ tempRawid + ", "
						+ sqlNumber(temp_book_rawid[i].split("\\|")[0]) + ", "
						+ sqlNumber(buy_num[i]) + ", SALE_PRICE FROM BOOK_MST WHERE RAWID = " + sqlNumber(temp_book_rawid[i].split("\\|")[0]);
				// result is overwritten by each item insert, so after the loop it holds the count
				// of the last one; that value decides commit or rollback below and is what execute
				// compares with 1.
				result = das.execute("insertBookTrx2"+i, sql, columnMap);
			}
		}catch(Exception e){
			try{
				das.rollback();
	  		}catch (Exception j){ 
	  			System.out.println("Das rollback error !!!"); 
	  		}
			Exception_Error_Print.error_print(e, this.getClass().getName(), "save"); 
			result = 0;
		}finally{
			try {
				// A zero result, from an exception or from a last item insert that added no row,
				// rolls back the header as well.
				if(result == 0){
					das.rollback();
				}else{
					das.commit();
				}
			} catch (Exception e) {
				System.out.println("Exception "+this.getClass().getName()+". method=save; DAS commit or rollback error.");
			}
			das.close();
		}
		return result;
	}
	/**
	 * Builds the confirmation list for the chosen books before saving: each book_rawid is looked
	 * up in BOOK_MST with its series, sorted by name, and paired with the buy_num sent at the same
	 * position. The quantity map is keyed by the raw parameter and read back with the decimal form
	 * of RAWID, so book_rawid "57" with buy_num "3" gives buy_num "3" on the row for book 57.
	 */
	public Vector<HashMap<String, String>> app_confirm(DAS2 das, HttpServletRequest req) {
		Vector<HashMap<String, String>> confirmList =  new Vector<HashMap<String, String>>();
		String sql = "";
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		String[] book_rawid = req.getParameterValues("book_rawid");
		String[] temp_buy_num = req.getParameterValues("buy_num");
		HashMap<String, String> buy_num = new HashMap<String, String>();
		String rawids = "";
		for(int i=0; i<book_rawid.length; i++){
			rawids = rawids.concat("," + sqlNumber(book_rawid[i]));
			buy_num.put(book_rawid[i], temp_buy_num[i]);
		}
		rawids = rawids.substring(1);
		
		try{
			sql = "SELECT * FROM (SELECT BM.RAWID, "
					+ "BM.BOOK_CD, BM.BOOK_NAME, "
					+ "TO_CHAR(BM.PRICE, '999,999') PRICE, "
					+ "TO_CHAR(BM.SALE_PRICE, '999,999') SALE_PRICE, "
					+ "DESCRIPTION, "
					+ "SM.SERIES_CD, SM.SERIES_NAME "
					+ "FROM BOOK_MST BM "
					+ "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD "
					+ "WHERE BM.RAWID IN (" + rawids + ")"
					+ "ORDER BY BOOK_NAME) ";
			das.select("confirm", sql, columnMap);
			while(das.next("confirm")){
				row = das.getRecord("confirm");	
				HashMap<String, String> temp = new HashMap<String, String>(); 
				temp.put("rawid",Integer.toString(row.getInt("RAWID")));
				temp.put("book_cd",row.getValue("BOOK_CD"));
				temp.put("book_name",row.getValue("BOOK_NAME"));
				temp.put("series_cd",row.getValue("SERIES_CD"));
				temp.put("series_name",row.getValue("SERIES_NAME"));
				temp.put("price",row.getValue("PRICE").trim());
				temp.put("sale_price",row.getValue("SALE_PRICE").trim());
				temp.put("description",row.getValue("DESCRIPTION"));
				temp.put("buy_num", buy_num.get(Integer.toString(row.getInt("RAWID"))));
				confirmList.add(temp);
			}		
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "app_confirm"); 
		}finally{
			das.close();
		}
		return confirmList;
	}
	/**
	 * Lists books with SALE_YN 'Y', excluding COMPANY_CD 'VT', whose series code contains the
	 * series parameter; a missing or empty series gives LIKE '%%', which returns every series.
	 * Prices get a thousands separator and are trimmed.
	 */
	public Vector<HashMap<String, String>> getBookList(DAS2 das, HttpServletRequest req){
		Vector<HashMap<String, String>> bookList = new Vector<HashMap<String, String>>();
		String sql = "";
		String series_cd = req.getParameter("series") == null ?	"" : req.getParameter("series");
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		try{
			sql = "SELECT * FROM "
					+ "( SELECT BM.RAWID, BOOK_NAME, TO_CHAR(PRICE, '999,999') PRICE, DESCRIPTION,"
					+ "SM.SERIES_CD, SM.SERIES_NAME "
					+ "FROM BOOK_MST BM "
					+ "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD "
					+ "WHERE BM.SERIES_CD LIKE '%"+sqlText(series_cd)+"%' "
					+ "AND BM.SALE_YN = 'Y'"
					+ "AND BM.COMPANY_CD != 'VT' "
					+ "ORDER BY BM.BOOK_NAME)";
			das.select("getBookList", sql, columnMap);
			while(das.next("getBookList")){
				row = das.getRecord("getBookList");
				HashMap<String, String> temp = new HashMap<String, String>(); 
				temp.put("rawid",Integer.toString(row.getInt("RAWID")));
				temp.put("series_cd",row.getValue("SERIES_CD"));
				temp.put("series_name",row.getValue("SERIES_NAME"));
				temp.put("book_name",row.getValue("BOOK_NAME"));
				temp.put("price",row.getValue("PRICE").trim());
				temp.put("description",row.getValue("DESCRIPTION"));
				bookList.add(temp);
			}	
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "getBookList"); 
		}finally{
			das.close();
		}
		return bookList;
	}
	
	/*****************************************************************************
	 *	init class : 거래처 리스트를 vector 형태로 만들어서 return
	 *	TABLE : PARTNER_MST
	 ****************************************************************************/
	public Vector<HashMap<String, String>> init(DAS2 das){
		Vector<HashMap<String, String>> companyList = new Vector<HashMap<String, String>>();
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		try{
			sql = "SELECT * FROM (SELECT COMPANY_CD, NAME FROM PARTNER_MST "
					+ "WHERE DEL_YN = 'N'"
					+ "ORDER BY NAME) ";
			das.select("getCompany", sql, columnMap);
			while(das.next("getCompany")){
				row = das.getRecord("getCompany");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("code", row.getValue("COMPANY_CD"));
				temp.put("name", row.getValue("NAME"));
				companyList.add(temp);
			}
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "init"); 
		}finally{
			das.close();
		}
		return companyList; 
	}
	
	// 숫자 값만 SQL에 그대로 넣고, 그 외의 값은 NULL로 바꿈
	private static String sqlNumber(String value){
		if(value == null || !value.matches("-?\\d+")) return "NULL";
		return value;
	}
	
	// SQL 문자열 리터럴 안에 들어갈 값의 작은따옴표를 escape
	private static String sqlText(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
