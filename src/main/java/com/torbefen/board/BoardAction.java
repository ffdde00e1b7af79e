/*
 * Serves the notice, Q&A, education and special boards: each request picks a table from
 * board_type, builds SQL text, runs it on a DAS2 handle and puts that handle in the request as
 * "record" with a jobName so the forwarded JSP can read the rows. execute stores the paging
 * bounds, table name, franchise code and session user in instance fields before it calls any
 * helper, and list, read, write, modify, delete and excel all read those fields. Reading a reply
 * or secret post first runs separate DAS3 queries for the writer and the thread root. write,
 * modify and delete close the handle in finally, and execute then calls list or read on that same
 * handle.
 */
package com.torbefen.board;

import GarveTec.Base.Apps.util.UltraUtil;
import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

/**
 * Every request goes through one object, so all per-request values live in the fields below. Each
 * execute call overwrites them before it uses them.
 */
public class BoardAction implements Command {
	private int rowCount = 15; //한 페이지에 출력될 레코드 개수 
	private int pageCount = 10;// 한 버튼에 출력될 페이지 개수
	/**
	 * startNum and lastNum are the 1-based, inclusive row numbers of the current page. list
	 * compares them with RN.
	 */
	private int startNum = 0;
	private int lastNum = 0;
	/**
	 * Set from board_type in execute. If the value matches no board, the field keeps whatever the
	 * previous request left in it.
	 */
	private String tblName;
	private String board_type;
	
	/**
	 * Taken from the session on each request. When it is null, list and excel resolve it from the
	 * database for this request.
	 */
	String f_cd     ="";
	/**
	 * When the session has no rawid the user is "-1". Every Integer.parseInt(user_rawid) below
	 * relies on the value being numeric.
	 */
	String user_rawid = "";
	String user_type  = "";
	
	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		
		try {
			// The encoding must be set before the first getParameter call, or it has no effect on
			// the parameters.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			req.setAttribute("ERROR_MSG", "인코딩 에러 발생");
			return forward;
		}
		
		user_rawid = (session.getAttribute("rawid")  == null ? "-1" : (String)session.getAttribute("rawid") );
		user_type  = (session.getAttribute("user_type")  == null ? "" : (String)session.getAttribute("user_type") );
		
		String  method = req.getParameter("method");
		f_cd=(String)session.getAttribute("f_cd");
		// currentPage is required. A missing or non-numeric value throws NumberFormatException out
		// of execute.
		int     currentPage = Integer.parseInt(req.getParameter("currentPage"));		
		
		HashMap<String, String> method2url = new HashMap<String,String>();
		DAS2           das = null; //커넥션을 받아서 쓸 변수
		
		// A request parameter wins over a request attribute. If neither is present, the field
		// keeps its current value, which is 15 initially or whatever an earlier request set.
		if(req.getParameter("rowCount") == null) {
			if(req.getAttribute("rowCount") != null) {
				rowCount = Integer.parseInt((String)req.getAttribute("rowCount"));
			}
		}else {
			rowCount = Integer.parseInt( req.getParameter("rowCount") );
		}
		
		if(req.getParameter("pageCount") == null) {
			if(req.getAttribute("pageCount") != null) {
				pageCount = Integer.parseInt((String)req.getAttribute("pageCount"));
			}
		}else {
			pageCount = Integer.parseInt( req.getParameter("pageCount") );
	    }
		
		// Example: currentPage 3 with rowCount 15 gives startNum 31 and lastNum 45.
		startNum = ( ( currentPage - 1 ) * rowCount ) +1; //페이지 출력될 첫번째 레코드의 번호
		lastNum  = ( startNum + rowCount ) - 1; //페이지 출력될 마지막 레코드의 번호
		
		board_type = req.getParameter("board_type");
		
		// board_type must be present. Each known value selects the table that every query in this
		// class uses.
		if(board_type.equals("notice")) {
			tblName = "BDA";
		}else if(board_type.equals("qna")) {
			tblName = "BDF";
		}else if(board_type.equals("edu")) {
			tblName = "BDC";
		}else if(board_type.equals("special")) {
			tblName = "BDH";
		}
		
		try { //디비에 접속 시도	
			// Each request opens its own DAS2 handle. If that fails, the request ends on the error
			// page with no query run.
			das = new DAS2(AppConfig.getInstance().getDBName());
		}catch(Exception e) {
			System.out.println(e);
			System.out.println("DB Connection Error!!");
			System.out.println("Location --> com.mit.torbefen.board.BoardAction.java");
			req.setAttribute("ERROR_MSG", "데이터베이스 연결에 실패했습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		String returnURL = "";
				
		// In sitemap mode every method forwards to the template path. Otherwise the method2url
		// table decides the page.
		if(AppConfig.getInstance().getSitemapYN().equals("Y")){
			returnURL = AppConfig.getInstance().getTemplatePath();
		}else{
			method2url.put("list", "/board/common_l.jsp");
			method2url.put("read", "/board/common_r.jsp");
			method2url.put("modify", "/board/common_r.jsp");
			method2url.put("write", "/board/common_l.jsp");
			method2url.put("delete", "/board/common_l.jsp");
			method2url.put("qna_modify", "/board/common_l.jsp");
			method2url.put("excel", "/board/common_l_excel.jsp");
			
			// A url parameter replaces the target page of the current method only.
			if(req.getParameter("url") != null){
				method2url.put(method, req.getParameter("url"));
			}
		}
		
		
		if(method.equals("list")) {
		
			//일반적 리스트 요청
			list(req,das,user_type,"getList");
			
			req.setAttribute("record", das);
			req.setAttribute("jobName", "getList");
			
		}else if(method.equals("read")) {
			//읽기 요청
			String admin = req.getParameter("admin");
			// Only a user of type "M" who also sends admin=admin skips the secret check below. The
			// admin parameter must not be null.
			if(admin.equals("admin") && user_type.equals("M")) {
				read(req,das,user_type,"read");
				req.setAttribute("record", das);
				req.setAttribute("jobName", "read");
				
			}else {
			
			
				// getWriterRawid returns Integer.MIN_VALUE when the post cannot be read, so a
				// failed lookup does not match the session user.
				int p_seq = Integer.parseInt(req.getParameter("p_seq"));
				int writer_user_rawid = getWriterRawid(req.getParameter("num"));
				
				
				
				// p_seq identifies the thread: the root row has depth 0 and r_seq equal to p_seq.
				// If no root row is found, the request goes to the error page.
				LinkedList<Object> pa_rowset = getParentContent(p_seq);
				if(pa_rowset == null || pa_rowset.isEmpty()) {
					req.setAttribute("ERROR_MSG", "게시글을 찾을 수 없습니다.");
					forward.setRedirect(false);
					forward.setURL("/common/error.jsp");
					return forward;
				}
				LinkedHashMap pa_row = (LinkedHashMap)pa_rowset.getFirst();
				int pa_user_rawid = Integer.parseInt(UltraUtil.checkString((String)pa_row.get("user_rawid")));
				String sec_yn = UltraUtil.checkString((String)pa_row.get("sec_yn"));
				
				 
				
				// Access is refused only when all three conditions hold: the viewer did not write
				// the post, the root is marked secret, and the viewer did not write the root.
				// Example: user 7 reading user 9's reply under a secret root written by 7 passes,
				// because 7 matches the root's writer.
				if(Integer.parseInt(user_rawid) != writer_user_rawid 
				   && sec_yn.equals("Y") 
				   && Integer.parseInt(user_rawid) != pa_user_rawid ) {	
					
					req.setAttribute("ERROR_MSG",  "비밀글입니다.");
					req.setAttribute("ERROR_MSG2", "로그인한 작성자만 조회할 수 있습니다");					
					returnURL = "/support/sec_read_error.jsp?currentPage=" + currentPage;
					forward.setRedirect(false);
					forward.setURL(returnURL);
								
					return forward;
				
				}
				read(req,das,user_type,"read");
				req.setAttribute("record", das);
				req.setAttribute("jobName", "read");
			}
		}else if (method.equals("modify")) {
			// The update runs first and read then loads the same post, so the page shows the
			// edited values.
			modify(req,das);
			read(req,das,user_type,"read");
			
			req.setAttribute("record", das);
			req.setAttribute("jobName", "read");
		}else if (method.equals("write")) {
			// Writing and deleting both finish by listing with jobName "list" rather than
			// "getList", and the JSP reads the rows under that job name.
			write(req,das);
			  // 글쓰기 하고 다시 리스트 출력
			list(req,das,user_type,"list");
			req.setAttribute("record", das);
			req.setAttribute("jobName", "list");
		}else if (method.equals("delete")) {
			delete(req,das);  // 글삭제 하고 다시 리스트 출력
			list(req,das,user_type,"list");
			req.setAttribute("record", das);
			req.setAttribute("jobName", "list");
		}else if (method.equals("qna_modify")) {
			modify(req,das);  // 글수정 하고 다시 리스트 출력
			list(req,das,user_type,"list");
			
			req.setAttribute("record", das);
			req.setAttribute("jobName", "list");
		}else if (method.equals("excel")) {
			excel(req, das,user_type,"getList");
			req.setAttribute("record", das);
			req.setAttribute("jobName", "getList");
		}
		
		// These attributes are set for every method so the JSP can rebuild paging and search
		// links.
		req.setAttribute("board_type", board_type);
		req.setAttribute("currentPage", Integer.toString(currentPage));
		req.setAttribute("rowCount", Integer.toString(rowCount));
		req.setAttribute("pageCount", Integer.toString(pageCount));		
		
		req.setAttribute("search", req.getParameter("search"));
		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		
		// A write forwards with write_val=val added to the URL, and no other method does.
		if(AppConfig.getInstance().getSitemapYN().equals("Y")){
			if(method.equals("write")){
				forward.setURL(returnURL + "?write_val=val");
			}else{
				forward.setURL(returnURL);
			}
		}else {
			if(method.equals("write")){
				forward.setURL(method2url.get(method) + "?write_val=val");
			}else{
				forward.setURL(method2url.get(method));
			}
		}
		
		forward.setRedirect(false);
		
		return forward;
	}
	
	/**
	 * Inserts a new row. A root post gets its own new sequence as P_SEQ and R_SEQ at depth 0. A
	 * reply (b_seq not 0) takes b_seq as both values at depth 1. Example: with MAX(B_SEQ) 41 the
	 * new row is 42; if b_seq is 0 it stores P_SEQ=R_SEQ=42, and if b_seq is 17 it stores 17 with
	 * depth 1.
	 */
	public void write(HttpServletRequest req, DAS2 das) {
		String sql = "";
		ArrayList<String> columnMap = new ArrayList<String>();
		IHashMap  tempMap = new IHashMap();
		String title = req.getParameter("title");
		String cont = req.getParameter("cont");
		String writer = req.getParameter("writer");
		String category = req.getParameter("board_category");
		String sec_yn = "";

		try {
			// Re-reads the raw sec_yn bytes as ISO-8859-1 and decodes them as UTF-8.
			sec_yn = new String( ( UltraUtil.checkString(req.getParameter("sec_yn")) ).getBytes("8859_1"), "UTF-8"); 
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// A blank value or the text "null" becomes "N", so every stored row has a secret flag.
		if(sec_yn.equals("") || sec_yn == null || sec_yn.equals("null") || sec_yn.length() == 0) sec_yn = "N";
	
		int nextVal = 0;
		int pVal = 0;		
		int b_seq = Integer.parseInt(req.getParameter("b_seq"));
		int depth = 0;		
		
		try {			
			sql = "SELECT MAX(B_SEQ) + 1 nextval FROM " + tblName;				
			das.select("getSEQ", sql, tempMap);
			
			das.next("getSEQ");            
            nextVal = das.getRecord("getSEQ").getInt("NEXTVAL");
            
            if(req.getParameter("site_url") != null && req.getParameter("site_url").trim().matches("(?i)https?://.+") ){
            	title = "<a href='" + SMNewsMainAction.escapeHtml(req.getParameter("site_url").trim()) + "' target='_blank'>" + title + "</a>";
            }
            
            if ( b_seq == 0 ) {
            	pVal = nextVal;
            } else {
            	pVal = b_seq;
            	depth = 1;
            }       
            
            // A post without a writer parameter is saved under the name 관리자.
            if(writer == null){
                	writer="관리자";
            }
            
            // Single quotes in text values are doubled so they stay inside their SQL string
            // literals.
            sql = "INSERT INTO " + tblName + " (B_SEQ, TITLE, CONT, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, IP, FILE_CNT, READ_CNT, DEL_YN,FRANCHISE_CD,USER_RAWID, USER_TYPE , BOARD_CATEGORY , SEC_YN) VALUES ("
			+ nextVal + ", '" + title.replaceAll("'", "''") + "', '" + cont.replaceAll("'", "''")+ "', sysdate, "
			+ pVal + ", " + pVal + ", " + depth + ", '" + writer.replaceAll("'", "''") + "', '"  + req.getRemoteAddr() + "', 0, 0, 'N','"+f_cd+"','"+user_rawid+"','"+user_type+"' , '" + quoteLiteral(category) + "', '" + quoteLiteral(sec_yn)  + "')";
			
			das.execute("insert", sql.replace("0:0:0:0:0:0:0:1", "192.168.0.241"), columnMap);
		}catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),"write");
			req.setAttribute("RESULT_MSG", "등록 중 오류가 되었습니다");
		}finally {
			das.close();
		}
	}
	
	/**
	 * Updates title, delete flag, content, category and secret flag of the row whose B_SEQ is num.
	 * Users other than "M" can only update rows whose USER_RAWID is their own.
	 */
	public void modify(HttpServletRequest req, DAS2 das) {
		String sql = "";
		ArrayList<String> columnMap = new ArrayList<String>();
		String title = req.getParameter("title");
		String del_yn = req.getParameter("del_yn");
		String cont    = req.getParameter("cont");
		String num     = req.getParameter("num");
		String board_category     = req.getParameter("board_category");
		String sec_yn = "";
		try {
			sec_yn = new String( ( UltraUtil.checkString(req.getParameter("sec_yn")) ).getBytes("8859_1"), "UTF-8"); 
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Same defaulting as in write: a blank or "null" secret flag is stored as "N".
		if(sec_yn.equals("") || sec_yn == null || sec_yn.equals("null") || sec_yn.length() == 0) sec_yn = "N";
		
		sql = "UPDATE " + tblName + " SET TITLE = '" + title.replaceAll("'", "''") + "', DEL_YN = '" + quoteLiteral(del_yn) + "', cont = '" + cont.replaceAll("'", "''")+"' , board_category='"+quoteLiteral(board_category)+"' , sec_yn='"+sec_yn.replaceAll("'", "")+"' WHERE B_SEQ = " + toNumber(num)
			+ (user_type.equals("M") ? "" : " AND USER_RAWID = '" + quoteLiteral(user_rawid) + "'");
		try {
			das.execute("modify", sql, columnMap);
			req.setAttribute("RESULT_MSG", "정상적으로 수정되었습니다.");
		}catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),"modify");
			req.setAttribute("RESULT_MSG", "수정 중 오류가 되었습니다");
		}finally {
			das.close();
		}
	}
	
	/**
	 * Deletes by setting DEL_YN to 'Y' on every row whose R_SEQ equals num, which covers the root
	 * and all its replies. Example: num 42 marks every row with R_SEQ 42. Users other than "M"
	 * pass only when the row with B_SEQ num belongs to them.
	 */
	public void delete(HttpServletRequest req, DAS2 das) {
		String sql = "";
		ArrayList<String> columnMap = new ArrayList<String>();
		
		String num = req.getParameter("num");
		
		// 삭제처리는 실제적인 삭제가 아니라 읽을 수 없도록 상태값을 Y로 만들어 준다.
		sql = "UPDATE " + tblName + " SET DEL_YN = 'Y' WHERE R_SEQ = " + toNumber(num)
			+ (user_type.equals("M") ? "" : " AND EXISTS (SELECT 1 FROM " + tblName + " WHERE B_SEQ = " + toNumber(num) + " AND USER_RAWID = '" + quoteLiteral(user_rawid) + "')");
		
		try {
			das.execute("delete", sql, columnMap);
			req.setAttribute("RESULT_MSG", "정상적으로 삭제되었습니다.");
		}catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),"delete");
			req.setAttribute("RESULT_MSG", "삭제 중 오류가 되었습니다");
		}finally {
			das.close();
		}
	}
	
	/**
	 * Doubles single quotes for use inside a SQL literal. Null stays null, and string
	 * concatenation then writes the text null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns the canonical digits of a long, so " 0042 " becomes "42". Null input
	 * (NullPointerException) or non-numeric input returns the SQL word NULL. A comparison with
	 * NULL matches no row.
	 */
	private static String toNumber(String value) {
		try {
			return String.valueOf(Long.parseLong(value.trim()));
		} catch (RuntimeException e) {
			return "NULL";
		}
	}
	
	/**
	 * Accepts a name that starts with a letter or underscore and continues with letters, digits,
	 * underscores or dots, so "a.title" is kept. Anything else, such as "title;x", becomes
	 * "title".
	 */
	private static String toColumnName(String name) {
		return name.matches("[A-Za-z_][A-Za-z0-9_.]*") ? name : "title";
	}
	
	/**
	 * Binds num as a query parameter through a new DAS3 handle. No row, a null value or a
	 * non-numeric value all end in the catch and return Integer.MIN_VALUE.
	 */
	private int getWriterRawid(String num) {
		try {
			LinkedList<String> dataList = new LinkedList<String>();
			dataList.add(num);
			LinkedList<Object> rs = new DAS3(AppConfig.getInstance().getDBName()).select(null, "select user_rawid from " + tblName + " where b_seq = ?", dataList);
			return Integer.parseInt(UltraUtil.checkString((String)((LinkedHashMap)rs.getFirst()).get("user_rawid")));
		} catch(Exception e) {
			return Integer.MIN_VALUE;
		}
	}
	
/**
 * Shared by getParentContent and getListCount. Each call assigns a new DAS3 to it before querying.
 */
private DAS3 das = null;
	
	/**
	 * Returns the root row of thread p_seq with its writer, content and secret flag. Any exception
	 * is swallowed and the empty list built above is returned, which execute treats as a post that
	 * was not found.
	 */
	public LinkedList<Object> getParentContent(int p_seq) {
		LinkedList<Object>   rowset = new LinkedList<Object>();
		LinkedList<String>   dataList = new LinkedList<String>();
		String sql    = "";
	
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
		
			sql = " select user_rawid , cont, sec_yn from " + tblName + " "
				+ " where depth = 0 "
				+ " and r_seq = " + p_seq;
			
			rowset = das.select(null, sql, dataList);
		}catch(Exception e) {						
		}		
		return rowset;
	}
	
	/**
	 * Loads one post by B_SEQ = num. The CASE expressions pick the academy name, a role label and
	 * the user id from the master table that matches USER_TYPE. The left joins keep the post even
	 * when no user row matches, and those columns are then empty. An error is logged and not
	 * thrown back to execute.
	 */
	public void read(HttpServletRequest req, DAS2 das,String user_type,String jobName) {
		
		IHashMap columnMap = new IHashMap();
		String sql = "";
		
		sql = " SELECT B_SEQ, P_SEQ , TITLE, CONT, CRE_DATE, WRITER, DEL_YN, USER_RAWID, USER_TYPE,BOARD_CATEGORY, SEC_YN, DEPTH, CASE USER_TYPE " + 
			"\t WHEN 'A' THEN A_ACADEMY_NAME" + 
			"\t WHEN 'AT' THEN T_ACADEMY_NAME" + 
			"\t WHEN 'T' THEN T_ACADEMY_NAME" + 
			"\t WHEN 'S' THEN U_ACADEMY_NAME" + 
			"\t WHEN 'P' THEN  PARTNER_NAME" + 
			"\t ELSE ''" + 
			"\t END ACADEMY_NAME," + 
			"\t CASE USER_TYPE " + 
			"\t WHEN 'A' THEN '학원'" + 
			"\t WHEN 'AT' THEN '강사'" + 
			"\t WHEN 'T' THEN '강사'" + 
			"\t WHEN 'S' THEN '학생'" + 
			"\t WHEN 'P' THEN  '파트너'" + 
			"\t ELSE ''" + 
			"\t END WRITING," + 
			"\t CASE USER_TYPE " + 
			"\t WHEN 'A' THEN A_USER_ID" + 
			"\t WHEN 'AT' THEN T_USER_ID" + 
			"\t WHEN 'T' THEN T_USER_ID" + 
			"\t WHEN 'S' THEN U_USER_ID" + 
			"\t WHEN 'P' THEN  P_USER_ID" + 
			"\t ELSE ''" + 
			"\t END USER_ID" + 
			"\t FROM(" + 
			"\t SELECT" + 
			"\t BD.B_SEQ,BD.P_SEQ,BD.DEPTH, BD.TITLE, BD.CONT, BD.CRE_DATE, BD.WRITER, BD.DEL_YN," + 
			"\t BD.USER_RAWID, BD.USER_TYPE, BD.BOARD_CATEGORY, BD.SEC_YN," + 
			"\t AM.NAME A_ACADEMY_NAME, AM.USER_ID A_USER_ID," + 
			"\t TS.T_ACADEMY_NAME, TS.USER_ID T_USER_ID," + 
			"\t US.U_ACADEMY_NAME, US.USER_ID U_USER_ID," + 
			"\t PM.NAME PARTNER_NAME, PM.USER_ID P_USER_ID" + 
			"\t FROM " + tblName + " BD" + 
			"\t LEFT JOIN ACADEMY_MST AM ON AM.RAWID = BD.USER_RAWID" + 
			"\t LEFT JOIN(" + 
			"\t SELECT TM.RAWID, TM.USER_ID, AM.NAME T_ACADEMY_NAME FROM TUTOR_MST TM" + 
			"\t INNER JOIN ACADEMY_MST AM ON AM.RAWID = TM.ACADEMY_RAWID" + 
			"\t )TS ON TS.RAWID = BD.USER_RAWID" + 
			"\t LEFT JOIN(" + 
			"\t SELECT UM.RAWID, UM.USER_ID, AM.NAME U_ACADEMY_NAME FROM USER_MST UM" + 
			"\t INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID" + 
			"\t )US ON US.RAWID = BD.USER_RAWID" + 
			"\t LEFT JOIN PARTNER_MST PM ON PM.RAWID = BD.USER_RAWID" + 
			"\t WHERE B_SEQ = " + toNumber(req.getParameter("num"))+" )\t";
		try {			
			das.select(jobName, sql, columnMap);
		}catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),"read");
		}
	}
	
	/**
	 * Builds the paged list for jobName. Each WHERE fragment ends in "AND " so the FRANCHISE_CD
	 * condition always completes it. Example: a non-"M" user with search_1=title and search_2=abc
	 * gets "WHERE DEL_YN = 'N' AND title LIKE '%abc%' AND FRANCHISE_CD = ...".
	 */
	public void list(HttpServletRequest req, DAS2 das,String user_type,String jobName) {
		String sql = "";
		DBRecord row = null;
		String search 	 = (req.getParameter("search") == null ? "" : req.getParameter("search")  );
		
		String where1    = "where ";
		String search_1  = (req.getParameter("search_1") == null ? "title" : req.getParameter("search_1")  );
		String search_2  = (req.getParameter("search_2") == null ? "" : req.getParameter("search_2")  );
		
		String start_dt  = (req.getParameter("start_dt") == null ? "" : req.getParameter("start_dt") );
		String end_dt    = (req.getParameter("end_dt") == null ? "" : req.getParameter("end_dt") );
		
		// Dates are expected as three dash-separated parts. The parts are joined into YYYYMMDD
		// numbers below. A date with fewer parts throws inside the try, so the query is skipped
		// and the error is logged.
		String[] start_dt_arr = start_dt.split("-");
		String[] end_dt_arr   = end_dt.split("-");
		
		IHashMap columnMap = new IHashMap();
		
		if(!user_type.equals("M")) {
			where1 = "  WHERE   DEL_YN = 'N' AND " + toColumnName(search_1) + " LIKE '%" + search_2.replaceAll("'", "''") + "%' AND ";
		}
		
		if(!search.trim().equals("")) {
			if( where1.equals("") ) {
				where1 = " WHERE TITLE LIKE '%" + search.replaceAll("'", "''") + "%' AND ";
			}else {
				where1 = where1.concat( " TITLE LIKE '%" + search.replaceAll("'", "''") + "%' AND " );
			}
		}
		
		try {	
			// With no franchise code in the session, looks up the codes of academies on the server
			// whose ip equals this host's address. Exactly one distinct code is used as is; none
			// or several give "N".
			if(f_cd == null) {
				das.select("franchise_cd", "select distinct franchise_cd, count(distinct franchise_cd) over()cnt from academy_mst where server_rawid = (select rawid from server_mst where ip = '"+InetAddress.getLocalHost().getHostAddress()+"')", columnMap);
				if(das.next("franchise_cd")) {
					row = das.getRecord("franchise_cd");
						if(row.getInt("CNT")==1) {
							f_cd = row.getValue("FRANCHISE_CD");
						}else{
							f_cd = "N";
						}
					}else{
						f_cd = "N";
					}
			}
			
			// The same map was used for the franchise lookup, so it is cleared before the list
			// query.
			columnMap.clear();
					
			// Users of type "M" see every row, deleted ones included, filtered by a date range
			// when both dates are given and otherwise limited to rows created within the last 8
			// days.
			if(user_type.equals("M")) {	
				if(!start_dt.equals("") && !end_dt.equals("")) {
					// ROW_NUMBER orders by P_SEQ descending, then depth, so replies follow their
					// root. TOTAL counts the whole filtered set for paging, and RN BETWEEN keeps
					// only the current page.
					sql = "SELECT * FROM (" + 
							"	SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID, BOARD_CATEGORY , SEC_YN, " + 
							"	ROW_NUMBER() OVER (PARTITION BY REG ORDER BY P_SEQ DESC, DEPTH ASC) RN, " + 
							"	COUNT(*) OVER (PARTITION BY REG) TOTAL FROM ( " + 
							"		SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID,  BOARD_CATEGORY ,  SEC_YN,'A' reg, franchise_cd FROM "
											+ tblName  + " " +  where1 
											+ " FRANCHISE_CD = '"+f_cd+"'  AND TO_CHAR(CRE_DATE ,'YYYYMMDD') BETWEEN "+toNumber(start_dt_arr[0]+start_dt_arr[1]+start_dt_arr[2] )+"  AND " +toNumber(end_dt_arr[0]+end_dt_arr[1]+end_dt_arr[2])+ " ))" 
											+ " WHERE RN BETWEEN "+startNum+" AND "+lastNum;
					req.setAttribute("search_date", "search_date");
					req.setAttribute("start_dt", start_dt);
					req.setAttribute("end_dt", end_dt);
				}else {
					sql = "SELECT * FROM (" + 
							"	SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID, BOARD_CATEGORY , SEC_YN, " + 
							"	ROW_NUMBER() OVER (PARTITION BY REG ORDER BY P_SEQ DESC, DEPTH ASC) RN, " + 
							"	COUNT(*) OVER (PARTITION BY REG) TOTAL FROM ( " + 
							"		SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID,  BOARD_CATEGORY , SEC_YN,'A' reg, franchise_cd FROM "
											+ tblName  + " " + where1
											+ "	 FRANCHISE_CD = '"+f_cd+"' AND CRE_DATE >= SYSDATE - 8) ) WHERE RN BETWEEN "+startNum+" AND "+lastNum;
				}
			}else {
				// For other users the filters apply only to root rows (B, DEPTH=0). Rows in A join
				// to those roots through R_SEQ, so replies appear with a matching root whatever
				// their own title or flag. USER_RAWID_TEMP is the root's writer for a reply and 0
				// for a root.
				sql = "SELECT * FROM (" + 
				"	SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID, BOARD_CATEGORY , SEC_YN,  USER_RAWID_TEMP," + 
				"	ROW_NUMBER() OVER (PARTITION BY REG ORDER BY P_SEQ DESC, DEPTH ASC) RN, " + 
				"	COUNT(*) OVER (PARTITION BY REG) TOTAL FROM ( "
				+ " SELECT A.B_SEQ,A.TITLE,A.CRE_DATE,A.P_SEQ,B.R_SEQ,A.DEPTH,A.WRITER,A.DEL_YN,A.USER_RAWID,A.BOARD_CATEGORY,A.SEC_YN,'A' reg,A.FRANCHISE_CD,"
				+ " CASE WHEN A.DEPTH > 0 THEN (SELECT USER_RAWID FROM " + tblName + " WHERE B_SEQ=B.R_SEQ) ELSE 0 END USER_RAWID_TEMP"
				+ " FROM " + tblName + " A,(SELECT * FROM " + tblName + " "+ where1 + " FRANCHISE_CD = '"+f_cd+"' AND DEPTH=0) B"
				+ " WHERE A.R_SEQ=B.B_SEQ)"
				+ " ) WHERE RN BETWEEN "+startNum+" AND "+lastNum;

			}
			
			das.select(jobName, sql, columnMap);
			req.setAttribute("search_1", search_1);
			req.setAttribute("search_2", search_2);
		}catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),"list");
		}
	}


/**
 * Uses the same filters and franchise resolution as list, but with no RN bounds and no branch for
 * "M", so every matching row is returned. The date branch keeps only depth-0 rows; without dates
 * all depths are returned, with no 8-day limit. Errors are logged under the name "list".
 */
public void excel(HttpServletRequest req, DAS2 das,String user_type,String jobName) {
	String sql = "";
	DBRecord row = null;
	String search 	 = (req.getParameter("search") == null ? "" : req.getParameter("search")  );
	
	String where1    = "where ";
	String search_1  = (req.getParameter("search_1") == null ? "title" : req.getParameter("search_1")  );
	String search_2  = (req.getParameter("search_2") == null ? "" : req.getParameter("search_2")  );
	
	String start_dt  = (req.getParameter("start_dt") == null ? "" : req.getParameter("start_dt") );
	String end_dt    = (req.getParameter("end_dt") == null ? "" : req.getParameter("end_dt") );
	
	String[] start_dt_arr = start_dt.split("-");
	String[] end_dt_arr   = end_dt.split("-");
	
	IHashMap columnMap = new IHashMap();
	
	if(!user_type.equals("M")) {
		where1 = "  WHERE   DEL_YN = 'N' AND " + toColumnName(search_1) + " LIKE '%" + search_2.replaceAll("'", "''") + "%' AND ";
	}
	
	if(!search.trim().equals("")) {
		if( where1.equals("") ) {
			where1 = " WHERE TITLE LIKE '%" + search.replaceAll("'", "''") + "%' AND ";
		}else {
			where1 = where1.concat( " TITLE LIKE '%" + search.replaceAll("'", "''") + "%' AND " );
		}
	}
	
	try {
		
		if(f_cd == null) {
			das.select("franchise_cd", "select distinct franchise_cd, count(distinct franchise_cd) over()cnt from academy_mst where server_rawid = (select rawid from server_mst where ip = '"+InetAddress.getLocalHost().getHostAddress()+"')", columnMap);
			if(das.next("franchise_cd")) {
				row = das.getRecord("franchise_cd");
					if(row.getInt("CNT")==1) {
						f_cd = row.getValue("FRANCHISE_CD");
					}else{
						f_cd = "N";
					}
				}else{
					f_cd = "N";
				}
		}
		
		columnMap.clear();
		if(!start_dt.equals("") && !end_dt.equals("")) {
			sql = "SELECT * FROM (" + 
					"	SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID, BOARD_CATEGORY , SEC_YN, " + 
					"	ROW_NUMBER() OVER (PARTITION BY REG ORDER BY P_SEQ DESC, DEPTH ASC) RN, " + 
					"	COUNT(*) OVER (PARTITION BY REG) TOTAL FROM ( " + 
					"		SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID,  BOARD_CATEGORY , SEC_YN,'A' reg, franchise_cd FROM "
									+ tblName  + " " +  where1 
									+ "\t FRANCHISE_CD = '"+f_cd+"'          AND TO_CHAR(CRE_DATE ,'YYYYMMDD') BETWEEN "+toNumber(start_dt_arr[0]+start_dt_arr[1]+start_dt_arr[2] )+"         AND " +toNumber(end_dt_arr[0]+end_dt_arr[1]+end_dt_arr[2])+ " AND DEPTH = 0 )) ";
			req.setAttribute("search_date", "search_date");
			req.setAttribute("start_dt", start_dt);
			req.setAttribute("end_dt", end_dt);
		}else {
			sql = "SELECT * FROM (" + 
					"	SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID, BOARD_CATEGORY , SEC_YN, " + 
					"	ROW_NUMBER() OVER (PARTITION BY REG ORDER BY P_SEQ DESC, DEPTH ASC) RN, " + 
					"	COUNT(*) OVER (PARTITION BY REG) TOTAL FROM ( " + 
					"		SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID,  BOARD_CATEGORY , SEC_YN,'A' reg, franchise_cd FROM "
									+ tblName  + " " + where1
									+ "	 FRANCHISE_CD = '"+f_cd+"') ) ";
		}
		das.select(jobName, sql, columnMap);
		req.setAttribute("search_1", search_1);
		req.setAttribute("search_2", search_2);
	}catch(Exception e) {
		Exception_Error_Print.error_print(e, this.getClass().getName(),"list");
	}
}

	/**
	 * Counts BDF rows whose FRANCHISE_CD is 'N', whatever the current board. With search "Y" it
	 * also applies the start/end date range and keeps only depth-0 rows, and both dates then need
	 * three dash-separated parts. On error it prints the trace and returns the empty list.
	 */
	public LinkedList getListCount(String search, String start_dt, String end_dt) {
		
		LinkedList rowset = new LinkedList();		
		String sql = "";
				
		try {
	
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(search.equals("Y")) {
				sql = " SELECT count(*) as cnt FROM  (  SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID,  BOARD_CATEGORY , SEC_YN,'A' reg, franchise_cd  FROM BDF  where   "
						+ "   FRANCHISE_CD = 'N'  AND TO_CHAR(CRE_DATE ,'YYYYMMDD') BETWEEN "+toNumber(start_dt.split("-")[0]+start_dt.split("-")[1]+start_dt.split("-")[2] )+"  AND " +toNumber(end_dt.split("-")[0]+end_dt.split("-")[1]+end_dt.split("-")[2])+ " AND DEPTH = 0  )";
						
			}else {
				sql = " SELECT count(*) as cnt " + 
						" FROM  (  SELECT B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, USER_RAWID,  BOARD_CATEGORY , SEC_YN,'A' reg, franchise_cd" + 
						"  FROM BDF  where   "
						+ "   FRANCHISE_CD = 'N')";
			}

			rowset = das.select(null, sql, null);
			
		}catch(Exception e) {						
			e.printStackTrace();
		}				
		return rowset;
	}
	
	
}
