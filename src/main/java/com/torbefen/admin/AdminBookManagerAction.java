/*
 * Administers the list of books offered for sale: the "method" request parameter picks one
 * operation, and the results are set as request attributes and forwarded to returnURL. The
 * operations list books on sale, list BOOK_MST books not yet on sale, insert a sale row built from
 * BOOK_MST details, update one (copying the old row to a history table first) or delete one. The
 * "init" method instead writes a JSON company list straight to the response. execute reads the
 * session into instance fields, opens one DAS3 per request and hands it to the private helpers.
 * The insert, update and delete helpers each run in their own transaction.
 */
package com.torbefen.admin;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AdminBookManagerAction implements Command{

	Logger			logger		= Logger.getLogger(this.getClass());
	String			fileName	= "com.torbefen.admin.adminBookManagerAction.java";
	HashMap<String, String>	method2url	= new HashMap<String, String>();
	
	/**
	 * Overwritten from the session on every execute call; because they are fields rather than
	 * locals, they hold the last request's values between calls.
	 */
	String			user_rawid	="";
	String			user_id		= "";
	String			user_type	= "";
	/**
	 * Set by the insert, update and delete branches: 1 after a commit, 0 after a rollback.
	 */
	int returnValue				=	0;
	
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			// Must run before the first getParameter call so that request parameters are decoded
			// as UTF-8.
			req.setCharacterEncoding("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			System.out.println("utf-8 is not supported!!");
			System.out.println("Error File Name --> " + fileName);
			
		}
		ActionForward forward = new ActionForward();
		
		DAS3 das = null;
		
		// Http Session checking....
		HttpSession session = req.getSession();
		
		// 기본 변수 정의...
        String method		= req.getParameter("method");
        String returnURL	= req.getParameter("returnURL");
		
		// Session 값 셋팅......
		user_rawid = (String)session.getAttribute("rawid");
		user_id = (String)session.getAttribute("user_id");
		user_type = (String) session.getAttribute("user_type");
		
		// Only user_type is checked; without it the session is treated as ended, and the database
		// is never touched.
		if (user_type == null)
		{
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			return forward;
		}// endif Session Check
		
		// DB 연동..
		
		try
		{
			
			// This DAS3 is passed to every helper, but Updatebook and Insertbook replace it with a
			// new instance of their own.
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// A missing method parameter makes equals throw here, and the catch below then sets
			// the generic error message.
			if(method.equals("init")){
				LinkedList companyList = new LinkedList();
				companyList = this.Companylist2(forward, req, das);
				req.setAttribute( "company_list", companyList );
				
				// The JSON is written only when at least one company exists, for example
				// {"company_list":[{"company_cd":..,"company_name":..}]}; with no companies,
				// nothing is written.
				if(companyList.size() > 0){
					res.setContentType("text/text;charset=UTF-8");
					res.setCharacterEncoding("UTF-8");
					res.setHeader("Cache-control", "no-cache");
					JSONObject result = new JSONObject();
					JSONArray company_list = new JSONArray();
					PrintWriter out = res.getWriter();
				
					for(int i =0;i<companyList.size();i++)
					{
						// Rows from das.select are maps keyed by lower-case column names, which is
						// why company_cd and company_name are read in lower case.
						LinkedHashMap temp = (LinkedHashMap)companyList.get(i);
						JSONObject obj = new JSONObject();
						obj.put("company_cd", temp.get("company_cd"));
						obj.put("company_name", temp.get("company_name"));
						
						company_list.add(obj);
					}
					result.put("company_list", company_list);
					out.write(result.toString());
					out.close();
				}
					
			}
			
			if(method.equals("bookList")){
				req.setAttribute( "rowset", this.Booklist(forward, req, das) );				
				req.setAttribute( "company_list", this.Companylist(forward, req, das) );
			}
			
			if(method.equals("getNewbooklist")){
				req.setAttribute( "rowset", this.NewBooklist(forward, req, das) );				
			}
			
			if(method.equals("insertBook")){
				String company_cd = req.getParameter("sel_company");
				// The page's company selection is echoed back as company_cd so that the view can
				// keep the same filter after the insert.
				returnValue = this.Insertbook(forward, req, das, user_rawid, user_type);
				if(returnValue==1) req.setAttribute("msg", "도서가 입력되었습니다.");
				else req.setAttribute("msg", "도서 입력 중 오류가 발생하였습니다.");
				
				req.setAttribute("company_cd", company_cd);
			}
			
			if(method.equals("updateBook")){
				returnValue = this.Updatebook(forward, req, das);
								
				if(returnValue==1) req.setAttribute("msg", "도서가 수정되었습니다.");
				else req.setAttribute("msg", "도서 수정 중 오류가 발생하였습니다.");
				
				req.setAttribute("company_cd", req.getParameter("company_cd"));
			}
			
			if(method.equals("deleteBook")){
				returnValue = this.Deletebook(forward, req, das);
				
				if(returnValue==1) req.setAttribute("msg", "도서가 삭제되었습니다.");
				else req.setAttribute("msg", "도서 삭제 중 오류가 발생하였습니다.");
				
				req.setAttribute("company_cd", req.getParameter("company_cd"));
			}

			
			
		}
		catch (Exception e)
		{
			System.out.println(e);
			System.out.println("Exception Error!! FileName --> " + fileName);
			req.setAttribute("msg", "처리 중 오류가 발생하였습니다.");
		}
		
		// Every path that passes the session check ends here, including the error path, so
		// returnURL always comes from the request.
		forward.setURL(returnURL);
		forward.setRedirect(false);
		return forward;
	}// end Execute Method

	/**
	 * Deletes the sale row whose RAWID is the "rawid" parameter. It writes no history row. It
	 * returns 1 after the commit, or 0 after logging the error and rolling back.
	 */
	private int Deletebook(ActionForward forward, HttpServletRequest req, DAS3 das) {
		int resultValue = 0;
		String book_rawid = req.getParameter("rawid");
		
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;
		
		try
		{
			conn = das.beginTrans();
				
			dataList.add(book_rawid);
			das.delete(conn, "ON_SALE_BOOK_MST", "WHERE RAWID = ?", dataList);
			
			das.commit(conn);
			resultValue = 1;
		}
		catch (Exception e)
		{
			logger.error(e);
			das.rollback(conn);
		}
		
		return resultValue;
	}

	/**
	 * Used by "init". It returns the companies that still have at least one BOOK_MST book missing
	 * from ON_SALE_BOOK_MST, with names from CODE_MST category COMPANY_CD. The LEFT JOIN on
	 * SERIES_MST does not drop any books. On error it logs and returns an empty list.
	 */
	private LinkedList Companylist2(ActionForward forward,
			HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		
		LinkedList<String> dataList = new LinkedList<String>();
		
		String sql = "";
		try{
			sql = " SELECT DISTINCT "
				+ " CM.NAME COMPANY_NAME, BM.COMPANY_CD"
				+ "	 FROM BOOK_MST BM"
				+ "	 LEFT JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD"
				+ "	 INNER JOIN CODE_MST CM ON CM.CATEGORY= ?"
				+ "	 AND CM.CODE = BM.COMPANY_CD"
				+ "	 WHERE BM.RAWID NOT IN"
				+ "	 ("
				+ "	 SELECT BOOK_RAWID FROM ON_SALE_BOOK_MST"
				+ "	 )"
				+ "	 ORDER BY COMPANY_NAME"
				+ "	";
				
			dataList.add("COMPANY_CD");
			
			rowset = das.select(null, sql, dataList);
		}catch (Exception e)
		{
			logger.error(e);
		}
		// 회사리스트 호출..
		return rowset;
	}

	/**
	 * Returns the companies that already have books on sale, limited to codes whose USE_YN is 'Y'.
	 * Bind order follows the placeholders: category first, then the flag.
	 */
	private LinkedList Companylist(ActionForward forward,
			HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		
		LinkedList<String> dataList = new LinkedList<String>();
		
		String sql = "";
		try{
			sql = " SELECT DISTINCT CM.NAME COMPANY_NAME, OB.COMPANY_CD"
				+ "	 FROM ON_SALE_BOOK_MST OB"
				+ "	 INNER JOIN CODE_MST CM ON CM.CATEGORY = ?"
				+ "	 AND CM.CODE = OB.COMPANY_CD"
				+ "	 AND CM.USE_YN = ?"
				+ "	 ORDER BY COMPANY_NAME"
				+ "	";
			
			dataList.add("COMPANY_CD");
			dataList.add("Y");
			
			rowset = das.select(null, sql, dataList);
		}catch (Exception e)
		{
			logger.error(e);
		}
		// 회사리스트 호출..
		return rowset;
	}

	/**
	 * Updates one sale row in a single transaction: it reads the current row, inserts a copy into
	 * ON_SALE_BOOK_PREV_HST, then overwrites the sale fields. It returns 1 on commit and 0 on
	 * rollback.
	 */
	private int Updatebook(ActionForward forward, HttpServletRequest req, DAS3 das){
		LinkedList rowset = new LinkedList();
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedHashMap<String, String> dataMap = new LinkedHashMap();
		LinkedHashMap temp = new LinkedHashMap();
		LinkedHashMap tempMap = new LinkedHashMap();
		Connection conn = null;
		
		String sql = "";
		String rawid = req.getParameter("rawid");
		String online_yn = req.getParameter("online_yn");
		String sale_yn = req.getParameter("sale_yn");
		String price = req.getParameter("price");
		String soldout_yn = req.getParameter("soldout_yn");
		
		String pay_month_yn = req.getParameter("pay_month_yn");
		String price_1month	="";
		String price_6month ="";
		String price_12month="";
		
		// A missing pay_month_yn throws here, outside the try, so the exception reaches execute's
		// catch with no rollback needed. When the flag is not "Y", the three monthly prices are
		// left blank.
		if(pay_month_yn.equals("Y")){
			price_1month = req.getParameter("price_1month");
			price_6month = req.getParameter("price_6month");
			price_12month =req.getParameter("price_12month");
		}
		
		int iResult = 0;
		
		try
		{
			das= new DAS3(AppConfig.getInstance().getDBName());
			// 기존 도서 정보를 조회하여 이력 테이블에 저장한 뒤
			// 현재 값으로 update 진행..

			conn = das.beginTrans();
			
			sql = " SELECT"
				+ " COMPANY_CD, COMPANY_NAME, SERIES_CD, SERIES_NAME, BOOK_RAWID,"
				+ "	 BOOK_NAME, ONLINE_YN, SALE_YN, PRICE, BONUS_RATIO, SOLD_OUT_YN,"
				+ "	 CREATE_DT, CREATE_BY, USER_RAWID, BOOK_CD,"
				+ "	 PAY_MONTH_YN, PRICE_1MONTH, PRICE_6MONTH, PRICE_12MONTH"
				+ "	 FROM ON_SALE_BOOK_MST WHERE RAWID = ?"
				+ "	";
				
			
			dataList.add(rawid);
			rowset = das.select(null,sql,dataList);
			
			temp = new LinkedHashMap();
			// If no row matches rawid, get(0) throws, and the transaction is rolled back with a
			// result of 0.
			temp = (LinkedHashMap)rowset.get(0);
			// The RAWID and CREATE_DT keys hold SQL expressions with empty values, in the same
			// form Insertbook uses for its new row.
			tempMap.put("RAWID + SEQ_ON_SALE_BOOK_PREV_HST.NEXTVAL", "");
			tempMap.put("COMPANY_CD", temp.get("company_cd"));
			tempMap.put("COMPANY_NAME", temp.get("company_name"));
			tempMap.put("SERIES_CD", temp.get("series_cd"));
			tempMap.put("SERIES_NAME", temp.get("series_name"));
			tempMap.put("BOOK_RAWID", temp.get("book_rawid"));
			tempMap.put("BOOK_NAME", temp.get("book_name"));
			tempMap.put("ONLINE_YN", temp.get("online_yn"));
			tempMap.put("SALE_YN", temp.get("sale_yn"));
			tempMap.put("PRICE", temp.get("price"));
			tempMap.put("BONUS_RATIO", temp.get("bonus_ratio"));
			tempMap.put("SOLD_OUT_YN", temp.get("sold_out_yn"));
			tempMap.put("CREATE_DT + SYSDATE","");
			tempMap.put("CREATE_BY", temp.get("create_by"));
			tempMap.put("USER_RAWID", temp.get("user_rawid"));
			tempMap.put("BOOK_CD", temp.get("book_cd"));
			tempMap.put("PAY_MONTH_YN", temp.get("pay_month_yn"));
			tempMap.put("PRICE_1MONTH", temp.get("price_1month"));
			tempMap.put("PRICE_6MONTH", temp.get("price_6month"));
			tempMap.put("PRICE_12MONTH", temp.get("price_12month"));
			
			String where = "WHERE RAWID = ?";
			LinkedList<String> whereList = new LinkedList<String>();
			whereList.add(rawid);
			
			dataMap.put("ONLINE_YN", online_yn);
			dataMap.put("SALE_YN", sale_yn);
			dataMap.put("PRICE", price);
			dataMap.put("SOLD_OUT_YN", soldout_yn);
			dataMap.put("PAY_MONTH_YN", pay_month_yn);
			
			// Monthly prices are written only when the flag is "Y"; otherwise the row keeps its
			// previous monthly prices.
			if(pay_month_yn.equals("Y")){
				dataMap.put("PRICE_1MONTH", price_1month);
				dataMap.put("PRICE_6MONTH", price_6month);
				dataMap.put("PRICE_12MONTH", price_12month);
			}
			
			// CREATE_DT is reset on every update, so it records the latest change rather than the
			// first insert.
			dataMap.put("CREATE_DT + SYSDATE", "");
			
			
			// The history insert runs before the update, so the history row holds the values from
			// before the change.
			das.insert(conn , "ON_SALE_BOOK_PREV_HST", tempMap);
			das.update(conn, "ON_SALE_BOOK_MST", dataMap, where, whereList);
		
			
			das.commit(conn);
			
			iResult = 1;
		}
		catch (Exception e)
		{
			logger.error(e);
			das.rollback(conn);
			iResult = 0;
		}
		return iResult;
	}

	/**
	 * Adds a book to ON_SALE_BOOK_MST using the company, series and name details looked up from
	 * BOOK_MST. The sale fields come from the request, and CREATE_BY is set to the user type. It
	 * returns 1 on commit and 0 on rollback.
	 */
	private int Insertbook(ActionForward forward, HttpServletRequest req,
			DAS3 das, String user_rawid, String user_type) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;
		
		String sql = "";
		String book_rawid = req.getParameter("book_rawid");
		String online_yn = req.getParameter("online_yn");
		String sale_yn = req.getParameter("sale_yn");
		String price = req.getParameter("price");
		String soldout_yn = req.getParameter("soldout_yn");
		String pay_month_yn = req.getParameter("pay_month_yn");
		int iResult = 0;
		
		try
		{
			// This replaces the DAS3 passed in, so the transaction runs on this new instance.
			das= new DAS3(AppConfig.getInstance().getDBName());
			
			// 세부 정보 호출
			// 회사 코드,회사명, 시리즈 코드, 시리즈 명, 도서 RAWID, 도서명 ,도서코드
			conn = das.beginTrans();
			
			sql = " SELECT BM.RAWID BOOK_RAWID, BM.COMPANY_CD, CM.NAME COMPANY_NAME, BM.SERIES_CD,"
				+ "	 SM.SERIES_NAME,  BM.BOOK_CD, BM.BOOK_NAME"
				+ "	 FROM BOOK_MST BM"
				+ "	 INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD"
				+ "	 INNER JOIN CODE_MST CM ON CM.CATEGORY = ?"
				+ "	 AND BM.COMPANY_CD = CM.CODE"
				+ "	 WHERE BM.RAWID = ?"
				+ "	";
				
			dataList.add("COMPANY_CD");
			dataList.add(book_rawid);
			rowset = das.select(null,sql,dataList);
			
			
			LinkedHashMap dataMap = new LinkedHashMap();
			dataMap.put("RAWID+SEQ_ON_SALE_BOOK_MST.NEXTVAL", "");
			// A null column here makes toString throw, and the insert is rolled back.
			dataMap.put("COMPANY_CD", ((LinkedHashMap)rowset.get(0)).get("company_cd").toString() );
			dataMap.put("COMPANY_NAME", ((LinkedHashMap)rowset.get(0)).get("company_name").toString() );
			dataMap.put("SERIES_CD",  ((LinkedHashMap)rowset.get(0)).get("series_cd").toString());
			dataMap.put("SERIES_NAME",  ((LinkedHashMap)rowset.get(0)).get("series_name").toString());
			// BOOK_RAWID is parsed to an Integer, so a value that is not numeric also leads to a
			// rollback.
			dataMap.put("BOOK_RAWID",  Integer.parseInt(((LinkedHashMap)rowset.get(0)).get("book_rawid").toString()) );
			dataMap.put("BOOK_NAME", ((LinkedHashMap)rowset.get(0)).get("book_name").toString());
			dataMap.put("BOOK_CD",((LinkedHashMap)rowset.get(0)).get("book_cd").toString() );
			dataMap.put("ONLINE_YN", online_yn);
			dataMap.put("SALE_YN", sale_yn);
			dataMap.put("PRICE", price);
			dataMap.put("SOLD_OUT_YN", soldout_yn);
			dataMap.put("PAY_MONTH_YN", pay_month_yn);
			dataMap.put("CREATE_DT+SYSDATE","");
			dataMap.put("CREATE_BY", user_type);
			dataMap.put("USER_RAWID", user_rawid);
			
			if(pay_month_yn.equals("Y")){
				dataMap.put("PRICE_1MONTH", req.getParameter("price_1month"));
				dataMap.put("PRICE_6MONTH", req.getParameter("price_6month"));
				dataMap.put("PRICE_12MONTH", req.getParameter("price_12month"));
			}
			
			das.insert(conn , "ON_SALE_BOOK_MST", dataMap);
			
			das.commit(conn);
			iResult = 1;
		}
		catch (Exception e)
		{
			logger.error(e);
			das.rollback(conn);
			iResult = 0;
		}
		return iResult;
	}

	/**
	 * Lists BOOK_MST books not yet on sale for the insert screen, optionally filtered by company,
	 * series name and book name.
	 */
	private LinkedList NewBooklist(ActionForward forward,
			HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		// sel_company must be present: a null value throws here, outside the try, and the
		// exception reaches execute.
		String	sel_company = req.getParameter("sel_company").equals("")?"":req.getParameter("sel_company");
		String sql = "";
		String series_name;
		String book_name;
		
		// The raw input is echoed back to the view, and an upper-cased copy is used so that
		// matching ignores case.
		if(req.getParameter("series_name")!=null
				&&req.getParameter("series_name")!=""){
			series_name	= req.getParameter("series_name");
			req.setAttribute( "series_name", series_name );
			series_name = series_name.toUpperCase();
		} else	series_name = "";
		
		if(req.getParameter("book_name")!=null
				&&req.getParameter("book_name")!=""){
			book_name = req.getParameter("book_name");
			req.setAttribute( "book_name", book_name );
			book_name = book_name.toUpperCase();
		}else	book_name ="";
		try{
			sql = " SELECT BM.RAWID BOOK_RAWID, CM.NAME COMPANY_NAME, SM.SERIES_NAME,"
				+ "	 BM.BOOK_CD, BM.BOOK_NAME "
				+ " FROM BOOK_MST BM"
				+ "	 INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD"
				+ "	 INNER JOIN CODE_MST CM ON CM.CATEGORY= ?"
				+ "	 AND CM.CODE = BM.COMPANY_CD"
				+ "	 WHERE BM.RAWID NOT IN"
				+ "	 ("
				+ "	 SELECT BOOK_RAWID FROM ON_SALE_BOOK_MST"
				+ "	 )"
				+ "	";
				
			dataList.add("COMPANY_CD");
			// When any filter is given, all three LIKE conditions are added. For example, series
			// "abc" binds "%ABC%", while an empty filter binds "%%", which still excludes rows
			// where that column is NULL.
			if(!sel_company.equals("")||!series_name.equals("")||!book_name.equals("")){
				sql = sql.concat(" AND BM.COMPANY_CD LIKE ? AND UPPER(SM.SERIES_NAME) LIKE ? AND UPPER(BM.BOOK_NAME) LIKE ?"
						+ "	");
				dataList.add("%"+sel_company+"%");
				dataList.add("%"+series_name+"%");
				dataList.add("%"+book_name+"%");
			}
			
			sql = sql.concat(" ORDER BY COMPANY_NAME, SM.SERIES_NAME, BOOK_NAME"
					+ "	");
			
			rowset = das.select(null, sql, dataList);
		}catch (Exception e)
		{
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * Lists books on sale for companies whose code is active, with the same optional three-way
	 * LIKE filter as NewBooklist.
	 */
	private LinkedList Booklist(ActionForward forward,
			HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		String company_cd = "";
		String series_name;
		String book_name;
		// The literal string "null" counts as "no company"; a missing parameter makes equals throw
		// outside the try.
		if(!req.getParameter("company_cd").equals("null")){
			company_cd = req.getParameter("company_cd");
		}
		
		if(req.getParameter("series_name")!=null
				&&req.getParameter("series_name")!=""){
			series_name = req.getParameter("series_name");
			req.setAttribute( "series_name", series_name );
			series_name = series_name.toUpperCase();
		}else	series_name ="";
		
		if(req.getParameter("book_name")!=null
				&&req.getParameter("book_name")!=""){
			book_name = req.getParameter("book_name");
			req.setAttribute( "book_name", book_name );
			book_name = book_name.toUpperCase();
		}else	book_name = "";
		try{
			sql = " SELECT OB.RAWID, CM.NAME COMPANY_NAME, OB.SERIES_NAME, OB.BOOK_NAME, TO_CHAR(OB.CREATE_DT, 'YYYY-MM-DD')CREATE_DT, OB.ONLINE_YN,"
				+ "	 OB.SALE_YN, OB.PRICE, OB.BONUS_RATIO, OB.SOLD_OUT_YN,"
				+ "	 PAY_MONTH_YN, PRICE_1MONTH, PRICE_6MONTH, PRICE_12MONTH "
				+ " FROM ON_SALE_BOOK_MST OB"
				+ "	 INNER JOIN CODE_MST CM ON CM.CATEGORY = ?"
				+ "	 AND CM.CODE = OB.COMPANY_CD"
				+ "	 AND CM.USE_YN = ?"
				+ "	";
			dataList.add("COMPANY_CD");
			dataList.add("Y");
			// Here the filter starts a WHERE clause, because the base query has no WHERE.
			if(!company_cd.equals("")||!series_name.equals("")||!book_name.equals("")){
				sql = sql.concat(" WHERE OB.COMPANY_CD LIKE ? AND UPPER(SERIES_NAME) LIKE ? AND UPPER(BOOK_NAME) LIKE ?"
								+ "	");
				dataList.add("%"+company_cd+"%");
				dataList.add("%"+series_name+"%");
				dataList.add("%"+book_name+"%");
			}
			sql = sql.concat(" ORDER BY COMPANY_NAME, OB.SERIES_NAME, OB.BOOK_NAME    ");
			rowset = das.select(null, sql, dataList);
			
			// Set only when the query succeeds, so the view can reselect the company.
			req.setAttribute("company_cd", company_cd);
		}catch (Exception e)
		{
			logger.error(e);
		}
		return rowset;
	}
	
}
