/*
 * Serves the attendance and counseling screens behind one web command. execute reads the logged-in
 * user from the session, resolves the academy rawid, then dispatches on the request parameter
 * method to one of the handlers below and forwards to the JSP that method2url names for that
 * method. Read handlers build Oracle SQL with a matching bind list and return rows as LinkedLists,
 * which execute stores as request attributes. Write handlers run their statements in a DAS3
 * transaction, commit or roll back, and write a short text body straight to the response. Most
 * handlers read academy_rawid, and some read user_rawid and user_type, from instance fields that
 * execute fills first, so they depend on being reached through execute.
 */
package com.torbefen.attendance;

import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.Arrays;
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

/**
 * Command's execute is the entry point; the instance fields below carry the session values it
 * reads over to the handler methods.
 */
public class AttendanceAction implements Command {
	
	DBRecord row = null;
	IHashMap columnData = new IHashMap();
	Logger logger = Logger.getLogger(this.getClass());
	
	String sql = "";
	/**
	 * Filled from the session at the start of execute. academy_rawid scopes nearly every query
	 * below to one academy, and user_rawid and user_type record who creates or changes a record.
	 */
	String user_id = "", user_type = "", user_rawid = "", academy_rawid="";
	
	/**
	 * Appended to the console messages in execute so a printed failure can be traced to this
	 * class.
	 */
	String fileName = "com.torbefen.attendance.AttendanceAction.java";
	
	/**
	 * Maps each value of the method request parameter to the JSP that renders its result. execute
	 * puts the entries again on every call, so an Excel page swapped in for one request is
	 * replaced by the normal page at the start of the next.
	 */
	HashMap<String, String> method2url = new HashMap<String, String>();
	
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res){
		try{
			// Has to run before any getParameter call so that form values are decoded as UTF-8; if
			// the encoding is refused, only a console message is printed and the request goes on.
			req.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e){
			System.out.println("utf-8 is not supported!!");
			System.out.println("Error File Name --> "+fileName);
		}
		
		ActionForward forward = new ActionForward();
		DAS3 das = null;
		
		method2url.put("attendList", "/attendance/attendanceList.jsp");
		method2url.put("studentList", "/attendance/studentList.jsp");
		method2url.put("attendCheckList", "/attendance/attendCheckList.jsp");
		method2url.put("smsList", "/attendance/smsList.jsp");
		
		method2url.put("counselingStudentList", "/counseling/counselingStudentList.jsp");
		method2url.put("counselingList", "/counseling/counselingList.jsp");
		method2url.put("counselingView", "/counseling/counselingView.jsp");
		// ck_new_yn chooses the counseling form: Y gets the insert page, and any other value gets
		// the update page together with the attendance detail page. When the sitemap setting is Y,
		// each of these pages is wrapped as template.filepath?viewURL=page so that it renders
		// inside the site template.
		if(CommonUtil.voidNull(req.getParameter("ck_new_yn")).equals("Y")) {
			if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
				method2url.put("view", AppConfig.getInstance().getProperty("template.filepath")+"?viewURL=/counseling/counselingInsert.jsp");
			} else {
				method2url.put("view", "/counseling/counselingInsert.jsp");
			}
		} else {
			if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
				method2url.put("view", AppConfig.getInstance().getProperty("template.filepath")+"?viewURL=/counseling/counselingUpdate.jsp");
				method2url.put("attendView", AppConfig.getInstance().getProperty("template.filepath")+"?viewURL=/attendance/attendanceView.jsp");
			} else {
				method2url.put("view", "/counseling/counselingUpdate.jsp");
				method2url.put("attendView", "/attendance/attendanceView.jsp");
			}
		}
		method2url.put("counselingMonth", "/counseling/counselingMonth.jsp");
		method2url.put("counselingDay", "/counseling/counselingDay.jsp");
		method2url.put("counselingTab1", "/counseling/counselingTab1.jsp");
		method2url.put("counselingTab2_all", "/counseling/counselingTab2.jsp"); //교재보기
		method2url.put("counselingTab2", "/counseling/counselingTab2.jsp"); //학습교재
		method2url.put("counselingTab2_searchbook", "/counseling/counselingTab2.jsp");
		method2url.put("counselingTab2_class", "/counseling/counselingTab2_1.jsp");
		method2url.put("StudentList_sync", "/counseling/StudentList_sync.jsp");
		method2url.put("SyncList", "/counseling/SyncList.jsp");
		method2url.put("SyncDetail", "/counseling/SyncDetail.jsp");
		
		// These session attributes are set at login; only user_type decides below whether the
		// session still counts as logged in.
		HttpSession session = req.getSession();
		String method = req.getParameter("method");
		
		user_rawid = (String)session.getAttribute("rawid");
		user_id =(String)session.getAttribute("user_id");
		user_type = (String)session.getAttribute("user_type");
		
		// A missing user_type ends the request at the session-end page before any database work is
		// done.
		if(user_type == null){
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			return forward;
		}
		
		try{
			// One DAS3 is created per request and passed to every handler; the attendance and
			// counseling insert and update handlers replace it with their own instance.
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			LinkedList rowset = new LinkedList();
			LinkedList<String> dataList = new LinkedList<String>();
			// Tutor users (T and AT) have their academy looked up in tutor_mst, and the first row
			// is taken. Any other user type uses its own rawid as the academy rawid. If the lookup
			// returns no row, get(0) throws and the catch below handles it, so no handler runs.
			if(user_type.equals("T") || user_type.equals("AT")) {
				sql = "SELECT academy_rawid FROM tutor_mst WHERE rawid = ? ";
				dataList.add(user_rawid);
				rowset = das.select(null, sql, dataList);
				LinkedHashMap temp = (LinkedHashMap)rowset.get(0);
				academy_rawid = (String)temp.get("academy_rawid");
			} else {
				academy_rawid = user_rawid;
			}
			
			// Each branch stores the handler's result under the attribute name its page reads.
			// classList, attendInsert, attendUpdate, counselingInsert, counselingUpdate,
			// counselingSync and cancelSync have no method2url entry: their handlers write the
			// response body themselves, and the forward URL set below is null.
			if(method.equals("classList")){
				req.setAttribute("rowset",classList(forward, req, res, das));
			}else if(method.equals("attendList")){
				req.setAttribute("rowset",attendList(forward, req, das));
				// With excel=Y, the same rows are rendered by the spreadsheet page instead of the
				// list page.
				if(req.getParameter("excel").equals("Y")) method2url.put("attendList", "/attendance/attendanceListExcel.jsp");
				
			}else if(method.equals("attendView")){
				// attendView runs twice: the non-empty query_gb returns the count per attendance
				// code, and the empty one returns the day-by-day calendar for the month.
				req.setAttribute("attendCnt",attendView(forward, req, das, "cnt"));
				req.setAttribute("attendView",attendView(forward, req, das, ""));
				if(req.getParameter("excel").equals("Y")) method2url.put("attendView", "/attendance/attendanceViewExcel.jsp");
				
			}else if(method.equals("studentList")){
				req.setAttribute("studentList",studentList(forward, req, das));
				
			}else if(method.equals("attendCheckList")){
				req.setAttribute("attendCheckList",attendCheckList(forward, req, das));
				
			}else if(method.equals("attendInsert")){
				req.setAttribute("attendInsert",attendInsert(forward, req, res, das));

			}else if(method.equals("attendUpdate")){
				req.setAttribute("attendUpdate",attendUpdate(forward, req, res, das));
				
			}else if(method.equals("smsList")){
				req.setAttribute("smsList",smsList(forward, req, das));
				// The SMS page also needs the academy's remaining message balance.
				req.setAttribute("remainSms",remainSms(forward, req, das));
						
			}else if(method.equals("counselingStudentList")){
				req.setAttribute("studentList",counselingStudentList(forward, req, das));
			}else if(method.equals("counselingList")){
				req.setAttribute("counselingList",counselingList(forward, req, das));
			}else if(method.equals("counselingView")){
				req.setAttribute("counselingView",counselingView(forward, req, das));
			}else if(method.equals("counselingInsert")){
				// Both counseling insert and update store their result under attendInsert, the
				// same attribute name the attendance insert uses.
				req.setAttribute("attendInsert",counselingInsert(forward, req, res, das));
			}else if(method.equals("view")){
				// The counseling form gets its five dropdown code lists from CODE_MST, plus the
				// record or student data that counselingView returns.
				req.setAttribute("grade_cd",codeList(forward, req, "GRADE_CD", das));
				req.setAttribute("couseling_type_cd",codeList(forward, req, "COUNSELING_TYPE_CD", das));
				req.setAttribute("couseling_kind_cd",codeList(forward, req, "COUNSELING_KIND_CD", das));
				req.setAttribute("couseling_short_cd",codeList(forward, req, "COUNSELING_SHORT_CD", das));
				req.setAttribute("couseling_status_cd",codeList(forward, req, "COUNSELING_STATUS_CD", das));
				req.setAttribute("view",counselingView(forward, req, das));
			}else if(method.equals("counselingUpdate")){
				req.setAttribute("attendInsert",counselingUpdate(forward, req, res, das));
			}else if(method.equals("counselingMonth")){
				req.setAttribute("rowset",counselingMonth(forward, req, das));
			}else if(method.equals("counselingDay")){
				req.setAttribute("rowset",counselingDay(forward, req, das));
			}else if(method.equals("counselingTab1")){
				req.setAttribute("rowset",counselingTabList(forward, req, das, "t1")); //성적추이
			}else if(method.equals("counselingTab2")){
				req.setAttribute("classList",counselingTabList(forward, req, das, "classList")); // 학습교재 학급정보
				req.setAttribute("rowset",counselingTabList(forward, req, das, "t2")); // 학습교재
			}else if(method.equals("counselingTab2_all")){
				
				req.setAttribute("rowset",counselingTabList(forward, req, das, "t2")); // 학습교재 전체
			}else if(method.equals("counselingTab2_class")){
				req.setAttribute("classList",counselingTabList(forward, req, das, "classList")); 	// 학습교재 학급정보
			}else if(method.equals("counselingTab2_searchbook")){
				req.setAttribute("rowset",counselingTabList(forward, req, das, "t2")); // 학습교재 검색
			}else if(method.equals("StudentList_sync")){
				req.setAttribute("studentList",StudentList_sync(forward, req, res, das)); 	// 상담관리 동기화정보 찾기							
			}else if(method.equals("counselingSync")){
				req.setAttribute("counselingSync",counselingSync(forward, req, res, das)); 	// 상담관리 동기화하기
			}else if(method.equals("SyncList")){
				req.setAttribute("synclist",counselingSyncList(forward, req, res, das));
			}else if(method.equals("SyncDetail")){
				req.setAttribute("SyncDetail",counselingSyncDetail(forward, req, res, das));
			}else if(method.equals("cancelSync")){
				req.setAttribute("cancelSync",counselingCancelSync(forward, req, res, das));
			}

		}catch(Exception e){
			// A failure that escapes a handler, or that comes from the academy lookup, is only
			// printed; the request still forwards below with whatever attributes were already set.
			System.out.println(e);
			System.out.println("Exception Error!! FileName --> "+fileName);
		}
		
		// The lookup runs after dispatch, so an Excel page put into method2url by a branch above
		// takes effect here.
		forward.setURL(method2url.get(method));
		forward.setRedirect(false);
		
		return forward;
	}
	
	/**
	 * Builds a comma-separated run of bind markers for an SQL IN list, one per value: three values
	 * give "?,?,?", and an empty array gives an empty string. Callers add the same array to their
	 * bind list at every place these markers appear, so the marker count and the bind count stay
	 * equal.
	 */
	private String placeholders(String[] values) {
		StringBuffer marks = new StringBuffer();
		for(int i = 0; i < values.length; i++) {
			if(i > 0) marks.append(",");
			marks.append("?");
		}
		return marks.toString();
	}
	
	/**
	 * Reverses counselingSync for one counseling record of this academy. It blanks the student,
	 * class and tutor links and UPDATE_DT and sets NEW_YN back to Y, so the record is listed again
	 * among new prospects in counselingStudentList. It returns 1 after the commit and writes a
	 * fixed confirmation text; on failure it rolls back, logs, returns 0 and writes no body.
	 */
	public int counselingCancelSync(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		int result = 0;
		StringBuffer query = new StringBuffer(32);
		LinkedList<String> dataList = new LinkedList<String>();
		
		String counseling_rawid = CommonUtil.voidNull(req.getParameter("counseling_rawid"));
		
		Connection conn = null;
		try {
			conn = das.beginTrans();
			// Every query opens with an SQL comment that carries the class name and a label; the
			// comment does not change the result.
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 동기화취소하기*/");
			query.append("\n	UPDATE COUNSELING_TRX	");
			query.append("\n		SET USER_RAWID = '', CLASS_RAWID = '', CLASS_NAME = '', TUTOR_RAWID = '', TUTOR_NAME = '', UPDATE_DT = '', NEW_YN = 'Y'	");
			// The ACADEMY_RAWID condition stops a rawid that belongs to another academy from
			// matching. Binds follow the marker order: academy first, then the record rawid.
			query.append("\n	WHERE ACADEMY_RAWID = ? AND RAWID = ?		");
			dataList.add(academy_rawid);
			
			dataList.add(counseling_rawid);
			
			das.execute(conn, query.toString(), dataList);
			das.commit(conn);
			result = 1;
			
			// The plain-text body is written only after the commit has succeeded.
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
			
			PrintWriter out = res.getWriter();
			out.write("동기화가 취소되었습니다");
			out.close();
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e.getMessage(), e);
		}
		
		return result;
	}	
	
	/**
	 * Loads one counseling record with the student's USER_MST data. get_code_name and
	 * GET_USER_TYPE_NAME resolve the code and user-type names. Because of the inner join on
	 * USER_RAWID, the query returns a row only while the record is linked to an existing student.
	 */
	public LinkedList counselingSyncDetail(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		String counseling_rawid = CommonUtil.voidNull(req.getParameter("counseling_rawid"));

		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 동기화리스트_detail*/");
			query.append("\n	SELECT CT.CLASS_RAWID,CT.USER_RAWID,CLASS_NAME,UM.NAME USER_NAME,UM.SEX_CD,	");
			query.append("\n	get_code_name('GRADE_CD',ct.GRADE_CD,'') GRADE_NM,UM.GRADE_CD,UM.SHELNUM,UM.PARENTNUM,	");	
			query.append("\n	TO_CHAR (CT.CREATE_DT,'YYYY-MM-DD') CREATE_DT, UM.BIRTH_DT,UM.USER_ID,UM.TELNUM,UM.EMAIL,UM.ADDRESS1,	");	 
			query.append("\n	UM.ADDRESS2,TUTOR_NAME,TUTOR_RAWID,get_code_name('USER_STATUS_CD',um.USER_STATUS_cd,'') USER_STATUS_NM,GET_USER_TYPE_NAME(CONSULTANT_TYPE_CD,CONSULTANT_RAWID,CT.ACADEMY_RAWID) CONSULTANT_NAME,	");  
			query.append("\n	get_code_name('COUNSELING_TYPE_CD',ct.COUSELING_TYPE_CD,'') COUSELING_TYPE_nm,  get_code_name('COUNSELING_KIND_CD', ct.COUSELING_KIND_CD,'')  COUSELING_KIND_NM, get_code_name('COUNSELING_SHORT_CD', ct.COUSELING_SHORT_CD,'') COUSELING_SHORT_NM,	");	
			query.append("\n	get_code_name('COUNSELING_STATUS_CD',COUSELING_STATUS_CD,'') COUSELING_STATUS_NM,GET_USER_TYPE_NAME(RECEIVER_TYPE_CD, RECEIVER_RAWID, CT.ACADEMY_RAWID) RECEIVER_NAME, couseling_user_type, summary	");
			query.append("\n	FROM USER_MST UM, COUNSELING_TRX CT  	");
			query.append("\n	WHERE CT.ACADEMY_RAWID = ?	");
			query.append("\n	AND UM.RAWID = CT.USER_RAWID	");
			query.append("\n	AND CT.RAWID = ?	");
			
			dataList.add(academy_rawid);
			dataList.add(counseling_rawid);
			rowset = das.select(null, query.toString(), dataList);
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}
	
	/**
	 * Lists this academy's counseling records that have been synced (UPDATE_DT is set) and were
	 * created between search_dt1 and search_dt2. CREATE_DT is compared as a 'YYYY-MM-DD' string,
	 * so both bounds must use that form. BETWEEN includes both end days, so passing the same date
	 * twice returns that single day.
	 */
	public LinkedList counselingSyncList(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		String start_dt = CommonUtil.voidNull(req.getParameter("search_dt1"));
		String end_dt = CommonUtil.voidNull(req.getParameter("search_dt2"));
		
		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 동기화리스트*/");
			query.append("\n	SELECT RAWID, CLASS_NAME, CREATE_DT, RESERVE_DATE, USER_NAME, USER_RAWID, 	");
			query.append("\n	get_code_name('GRADE_CD', GRADE_CD,'') GRADE_CD,  STUDENT_PHONE,  PARENT_PHONE1, TUTOR_NAME,	");
			query.append("\n	get_code_name('COUNSELING_STATUS_CD', COUSELING_STATUS_CD, '') COUSELING_STATUS_CD, UPDATE_DT,	");
			query.append("\n	get_user_type_name(CONSULTANT_TYPE_CD,CONSULTANT_RAWID,ACADEMY_RAWID) CONSULTANT_NM	");
			query.append("\n	FROM COUNSELING_TRX	");
			query.append("\n	WHERE ACADEMY_RAWID = ?	");
			query.append("\n	AND  UPDATE_DT IS NOT NULL	");
			query.append("\n	AND TO_CHAR(CREATE_DT,'YYYY-MM-DD') BETWEEN ? AND ?	");
			
			dataList.add(academy_rawid);
			dataList.add(start_dt);
			dataList.add(end_dt);
			rowset = das.select(null, query.toString(), dataList);
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}

	/**
	 * Links a counseling record that was taken for a new prospect to an existing student. It
	 * stores the chosen student, class and tutor, stamps UPDATE_DT with SYSDATE and sets NEW_YN to
	 * N. That moves the record out of the prospect branch of counselingStudentList and into
	 * counselingSyncList. The local user_rawid is the student chosen in the request and shadows
	 * the session field of the same name.
	 */
	public int counselingSync(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		int result = 0;
		StringBuffer query = new StringBuffer(32);
		LinkedList<String> dataList = new LinkedList<String>();
		
		String counseling_rawid = CommonUtil.voidNull(req.getParameter("counseling_rawid"));
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String class_name = CommonUtil.voidNull(req.getParameter("class_name"));
		String tutor_rawid = CommonUtil.voidNull(req.getParameter("tutor_rawid"));
		String tutor_name = CommonUtil.voidNull(req.getParameter("tutor_name"));
		String user_rawid = CommonUtil.voidNull(req.getParameter("user_rawid"));
		
		Connection conn = null;
		try {
			conn = das.beginTrans();
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 동기화하기*/");
			query.append("\n	UPDATE COUNSELING_TRX	");
			// The five SET markers come first, then RAWID and ACADEMY_RAWID, matching the order of
			// the seven binds added below.
			query.append("\n		SET USER_RAWID = ? , CLASS_RAWID = ? , CLASS_NAME = ? , TUTOR_RAWID = ? , TUTOR_NAME = ?, UPDATE_DT = SYSDATE, NEW_YN = 'N'	");
			query.append("\n	WHERE RAWID = ? AND ACADEMY_RAWID = ?		");
			
			dataList.add(user_rawid);
			dataList.add(class_rawid);
			dataList.add(class_name);
			dataList.add(tutor_rawid);
			dataList.add(tutor_name);
			dataList.add(counseling_rawid);
			dataList.add(academy_rawid);
			
			das.execute(conn, query.toString(), dataList);
			das.commit(conn);
			result = 1;
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
			
			PrintWriter out = res.getWriter();
			out.write("동기화되었습니다");
			out.close();
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e.getMessage(), e);
		}
		
		return result;
	}	

	/**
	 * Search used to pick the student for a sync: this academy's students enrolled in NC classes,
	 * with their class and tutor names.
	 */
	public LinkedList StudentList_sync(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String user_name = CommonUtil.voidNull(req.getParameter("user_name"));
		// Wraps the name for a contains match: "ab" becomes %ab%. An empty name becomes %%, which
		// matches any non-null name.
		user_name = '%'+user_name+'%'; 
		
		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 동기화정보*/");
			query.append("\n SELECT CU.CLASS_RAWID,CU.USER_RAWID,CM.CLASS_NAME,UM.NAME USER_NAME, UM.USER_ID, TM.RAWID TUTOR_RAWID, get_code_name('GRADE_CD',UM.GRADE_CD,'') GRADE_NM,UM.SHELNUM,UM.PARENTNUM, TM.NAME TUTOR_NAME,get_code_name('USER_STATUS_CD',UM.USER_STATUS_CD,'')  USER_STATUS_NM, 'N' NEW_YN  ");
			query.append("\n   FROM CLASS_USER_LINK_MST CU, USER_MST UM, CLASS_MST CM,  TUTOR_MST TM ");
			query.append("\n  WHERE CU.CLASS_KIND_CD = 'NC' ");
			query.append("\n    AND CU.CLASS_RAWID=CM.RAWID AND CM.ACADEMY_RAWID = ? ");
			// The academy rawid is bound twice because both the class and the student must belong
			// to this academy.
			query.append("\n    AND CU.USER_RAWID = UM.RAWID AND UM.ACADEMY_RAWID = ? ");
			query.append("\n    AND CM.TUTOR_RAWID=TM.RAWID ");
			query.append("\n    AND UM.NAME LIKE ? ");
			
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			dataList.add(user_name);
			
			query.append("\n  ORDER BY CLASS_NAME,USER_NAME,GRADE_NM ");
			rowset = das.select(null, query.toString(), dataList);
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}
	
	
	/**
	 * Returns the academy's NC classes, sorted by name, as the JSON object
	 * {"classList":[{"rawid":..,"class_name":..}]} written straight to the response. The same rows
	 * are also returned to execute.
	 */
	public LinkedList classList(ActionForward forward,HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 학급목록*/");
			query.append("\n       SELECT RAWID, CLASS_NAME    ");
			query.append("\n        FROM CLASS_MST   ");
			query.append("\n       WHERE academy_rawid = ? and CLASS_KIND_CD = 'NC' ");
			dataList.add(academy_rawid);
			// Tutors of type T see only the classes they teach; AT tutors and other users see
			// every class.
			if(user_type.equals("T")) {
				query.append("\n    AND TUTOR_RAWID = ? ");
				dataList.add(user_rawid);
			}
			query.append("\n    ORDER BY CLASS_NAME ");
			rowset = das.select(null, query.toString(), dataList);

			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
			
			//out 객체 생성
			PrintWriter out = res.getWriter();
			JSONArray aList = new JSONArray();
			JSONObject result = new JSONObject();
			
			for(int i = 0; i < rowset.size(); i++){
				// Each row is a map, and the column values are read from it under lowercase keys.
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				JSONObject obj = new JSONObject();
				obj.put("rawid", temp.get("rawid"));
				obj.put("class_name", temp.get("class_name"));
				aList.add(obj);
			}
			result.put("classList", aList);
			out.write(result.toString());
			out.close();
			
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}

	/**
	 * Lists students enrolled in the selected classes who have no attendance record yet on the
	 * chosen day. The first SELECT gives the enrolment, and MINUS removes every student-class row
	 * already present in ATTENDANCE_TRX for that CHECK_DT. Both SELECT lists must keep the same
	 * columns in the same order for MINUS to compare the rows.
	 */
	public LinkedList studentList(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String select_class_list = req.getParameter("select_class_list")==null?"":req.getParameter("select_class_list");
		// select_class_list is a comma-separated list of class rawids; its length sets how many
		// markers each IN list gets.
		String select_class_rawid[] = CommonUtil.split(select_class_list,",");
		String class_marks = placeholders(select_class_rawid);
		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 학생목록*/");
			query.append("\n    SELECT CU.CLASS_RAWID,CM.ACADEMY_RAWID,CU.USER_RAWID,UM.USER_ID,UM.NAME USER_NM,CM.CLASS_NAME ");
			query.append("\n	  FROM CLASS_USER_LINK_MST CU, USER_MST UM, CLASS_MST CM ");
			query.append("\n	 WHERE CU.CLASS_RAWID IN ("+class_marks+") ");
			query.append("\n       AND UM.ACADEMY_RAWID=? AND CM.ACADEMY_RAWID =? ");
			query.append("\n	   AND CU.USER_RAWID=UM.RAWID AND CU.CLASS_RAWID=CM.RAWID ");
			query.append("\n     MINUS ");
			query.append("\n    SELECT CLASS_RAWID, CM.ACADEMY_RAWID,USER_RAWID,UM.USER_ID,UM.NAME USER_NM,CM.CLASS_NAME ");
			query.append("\n      FROM ATTENDANCE_TRX AT, USER_MST UM, CLASS_MST CM ");
			query.append("\n	 WHERE AT.CLASS_RAWID IN ("+class_marks+") ");
			query.append("\n	   AND UM.ACADEMY_RAWID=? AND CM.ACADEMY_RAWID =? ");
			query.append("\n       AND AT.USER_RAWID=UM.RAWID AND AT.CLASS_RAWID=CM.RAWID ");
			query.append("\n       AND AT.CHECK_DT  = ? ");
			
			// The bind order mirrors the markers: class list, academy twice, class list again,
			// academy twice, then the day.
			dataList.addAll(Arrays.asList(select_class_rawid));
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			dataList.addAll(Arrays.asList(select_class_rawid));
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);			
			// CHECK_DT is the plain concatenation of year, month and day. It matches stored values
			// only when month and day arrive zero-padded, giving the YYYYMMDD form that attendView
			// compares against TO_CHAR(...,'YYYYMMDD').
			dataList.add(req.getParameter("year")+req.getParameter("month")+req.getParameter("day"));
			rowset = das.select(null, query.toString(), dataList);
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}
	
	/**
	 * Lists the attendance records of the selected classes for one day, with each code's name from
	 * CODE_MST. AT.RAWID is returned so that the chosen records can be passed to attendUpdate as
	 * ck_rawid_list.
	 */
	public LinkedList attendCheckList(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String select_class_list = req.getParameter("select_class_list")==null?"":req.getParameter("select_class_list");
		String select_class_rawid[] = CommonUtil.split(select_class_list,",");
		String class_marks = placeholders(select_class_rawid);
		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 출결확인목록*/");
			query.append("\n    SELECT AT.RAWID,USER_RAWID,UM.USER_ID,UM.NAME USER_NM,CM.NAME CODE_NM ");
			query.append("\n	  FROM USER_MST UM, ATTENDANCE_TRX AT, CODE_MST CM  ");
			query.append("\n	 WHERE UM.RAWID=AT.USER_RAWID ");
			query.append("\n	   AND AT.ATTENDANCE_CD=CM.CODE ");
			query.append("\n 	   AND CM.CATEGORY='ATTENDANCE_CD' ");
			query.append("\n	   AND AT.CLASS_RAWID IN ("+class_marks+") ");
			query.append("\n	   AND AT.ACADEMY_RAWID = ? ");
			query.append("\n       AND AT.CHECK_DT  = ? ");
			query.append("\n  ORDER BY CLASS_RAWID,UM.NAME  ");
			
			dataList.addAll(Arrays.asList(select_class_rawid));
			dataList.add(academy_rawid);			
			dataList.add(req.getParameter("year")+req.getParameter("month")+req.getParameter("day"));
			rowset = das.select(null, query.toString(), dataList);
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}

	/**
	 * Builds the monthly attendance grid: one row per day of the month for every student-class
	 * pair. That day's attendance name (T3) and the month's totals per code (T2) are outer-joined
	 * on, and rows are ordered by class, student and day.
	 */
	public LinkedList attendList(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String year = req.getParameter("year")==null?"":req.getParameter("year");
		String month = req.getParameter("month")==null?"":req.getParameter("month");
		String select_class_list = req.getParameter("select_class_list")==null?"":req.getParameter("select_class_list");
		String select_class_rawid[] = CommonUtil.split(select_class_list,",");
		String class_marks = placeholders(select_class_rawid);
		
		try {
			// The first three binds feed the day generator and the next two the enrolment branch.
			// The remaining binds are added as the SQL grows, because the optional IN lists shift
			// the marker positions.
			dataList.add(year+month);
			dataList.add(year+month);
			dataList.add(year+month);
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 출결조회*/");
			query.append("\n    SELECT T1.*,T3.CODE_NM, T2.AT,T2.AB, T2.S_LT, T2.EL,   ");
			// RN numbers each pair's rows by day (1, 2, ...), and DAY_CNT is that pair's total row
			// count, so RN = DAY_CNT marks the pair's last row.
			query.append("\n		    ROW_NUMBER() OVER(PARTITION BY T1.CLASS_RAWID,T1.USER_RAWID ORDER BY DAYS) RN,COUNT(*) OVER(PARTITION BY T1.CLASS_RAWID,T1.USER_RAWID) DAY_CNT  ");
			query.append("\n 	  FROM (  ");
			query.append("\n              SELECT * FROM (  ");
			// CONNECT BY LEVEL emits one date per day, from the first of the month through
			// LAST_DAY: a 30-day month runs LEVEL from 1 to 30 and so yields 30 rows.
			query.append("\n 				             SELECT TRUNC(TO_DATE(?, 'YYYYMM'))+LEVEL-1 DAYS ");
			query.append("\n 			                   FROM DUAL   ");
			query.append("\n 		                 CONNECT BY TRUNC(TO_DATE(?, 'YYYYMM'),'MM')+LEVEL-1 <= LAST_DAY(TO_DATE(?, 'YYYYMM')) ");
			query.append("\n          					     ) A, ");
			// The student set is the enrolled students UNION the students with any attendance
			// record in these classes, so a student with records still appears after leaving a
			// class. UNION also drops duplicate pairs.
			query.append("\n     				 (SELECT CLASS_RAWID,USER_RAWID,UM.USER_ID,UM.NAME USER_NM,CM.CLASS_NAME ");
			query.append("\n						    FROM CLASS_USER_LINK_MST CU, USER_MST UM, CLASS_MST CM ");
			query.append("\n						   WHERE UM.ACADEMY_RAWID=? AND CM.ACADEMY_RAWID = ? ");
			// With no class selected, the IN filter and its binds are left out of both UNION
			// branches.
			if(!class_marks.equals("")) {
				query.append("\n								 AND CU.CLASS_RAWID IN ("+class_marks+") ");
				dataList.addAll(Arrays.asList(select_class_rawid));
			}
			query.append("\n							     AND CU.USER_RAWID=UM.RAWID ");		
			query.append("\n								 AND CU.CLASS_RAWID=CM.RAWID ");
			query.append("\n							   UNION ");
			query.append("\n							  SELECT CLASS_RAWID,USER_RAWID,UM.USER_ID,UM.NAME USER_NM,CM.CLASS_NAME ");	
			query.append("\n								FROM ATTENDANCE_TRX AR, USER_MST UM, CLASS_MST CM ");
			query.append("\n							   WHERE AR.USER_RAWID = UM.RAWID ");
			query.append("\n								 AND AR.CLASS_RAWID = CM.RAWID ");
			query.append("\n							     AND UM.ACADEMY_RAWID = ? AND CM.ACADEMY_RAWID = ? ");
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			if(!class_marks.equals("")) {
				query.append("\n								 AND AR.CLASS_RAWID IN ("+class_marks+") ");
				dataList.addAll(Arrays.asList(select_class_rawid));
			}
			query.append("\n							 ) B ");
			query.append("\n 	    	  ) T1, ");
			// T2 counts the records of each pair by code using DECODE: each AT, AB, LT or EL
			// record adds 1 to its column, so two AB records give AB = 2. The LT count is exposed
			// as S_LT.
			query.append("\n 	     (SELECT CLASS_RAWID,USER_RAWID,SUM(DECODE(ATTENDANCE_CD,'AT',1,0)) AT, SUM(DECODE(ATTENDANCE_CD,'AB',1,0)) AB,  SUM(DECODE(ATTENDANCE_CD,'LT',1,0)) S_LT, SUM(DECODE(ATTENDANCE_CD,'EL',1,0)) EL  ");
			query.append("\n				FROM ATTENDANCE_TRX AT ");
			query.append("\n 			   WHERE AT.CLASS_RAWID IN ("+class_marks+") AND AT.ACADEMY_RAWID = ? ");
			// TO_DATE(CHECK_DT) has no format mask, so the session's default date format parses it
			// before the YYYYMM comparison with year+month.
			query.append("\n             AND TO_CHAR(TO_DATE(CHECK_DT),'YYYYMM') = ? ");
			query.append("\n        GROUP BY CLASS_RAWID,USER_RAWID ");
			query.append("\n 		  ) T2, ");
			query.append("\n         (SELECT CHECK_DT,CLASS_RAWID,USER_RAWID,ATTENDANCE_CD,CM.NAME CODE_NM ");
			query.append("\n            FROM ATTENDANCE_TRX AT, CODE_MST CM ");
			query.append("\n           WHERE CM.CATEGORY = 'ATTENDANCE_CD' AND AT.ATTENDANCE_CD=CM.CODE ");
			query.append("\n             AND AT.CLASS_RAWID IN ("+class_marks+") AND AT.ACADEMY_RAWID = ? ) T3 ");
			// The (+) markers make T2 and T3 optional, so days without a record, and pairs without
			// any record in the month, still produce rows with null code columns.
			query.append("\n	 WHERE T1.USER_RAWID=T2.USER_RAWID(+) AND T1.CLASS_RAWID=T2.CLASS_RAWID(+) ");
			query.append("\n       AND T1.USER_RAWID=T3.USER_RAWID(+) AND T1.CLASS_RAWID=T3.CLASS_RAWID(+) AND T1.DAYS = T3.CHECK_DT(+) ");
			query.append("\n  ORDER BY T1.CLASS_RAWID,T1.USER_RAWID,T1.DAYS ");
			
			// These binds serve T2 (class list, academy, month) and T3 (class list, academy). They
			// are added unconditionally, just as the IN lists in T2 and T3 are.
			dataList.addAll(Arrays.asList(select_class_rawid));
			dataList.add(academy_rawid);
			dataList.add(req.getParameter("year")+req.getParameter("month"));
			dataList.addAll(Arrays.asList(select_class_rawid));
			dataList.add(academy_rawid);
			rowset = das.select(null, query.toString(), dataList);
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}
	
	/**
	 * Returns either one student's calendar for a month (query_gb empty) or that student's count
	 * of records per attendance code (any other query_gb). select_class_list is bound to
	 * CLASS_RAWID = ?, so here it has to hold a single class rawid.
	 */
	public LinkedList attendView(ActionForward forward, HttpServletRequest req, DAS3 das, String query_gb) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		String year = CommonUtil.voidNull(req.getParameter("year"));
		String month = CommonUtil.voidNull(req.getParameter("month"));
		String select_user_rawid = CommonUtil.voidNull(req.getParameter("select_user_rawid"));
		String select_class_list =CommonUtil.voidNull(req.getParameter("select_class_list"));

		try {
			if(query_gb.equals("")) {
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 출결조회 > 학생달력*/");
				query.append("\n SELECT * FROM ( ");
				query.append("\n 			    SELECT TO_CHAR(DAYS, 'YYYY') YYYY ,TO_CHAR(DAYS, 'MM') MM ,TO_CHAR(DAYS, 'DD') DD ,TO_CHAR(DAYS, 'D') DAY_OF_WEEK_NUM,  "); 
				// WEEK_OF_MONTH_BY_ROW places a day in its calendar row: CEIL((day + weekday
				// number of the 1st - 1) / 7). If the 1st has weekday number 4, day 10 gives
				// CEIL(13/7) = 2 and day 4 gives CEIL(7/7) = 1. The 'D' weekday number follows the
				// session's territory setting.
				query.append("\n 					     CEIL((TO_NUMBER(TO_CHAR(DAYS, 'DD'))+TO_NUMBER(TO_CHAR(TRUNC(DAYS, 'MM'),'D'))-1)/7) WEEK_OF_MONTH_BY_ROW, ");
				query.append("\n 					     TO_CHAR(DAYS,'YYYYMMDD') TO_DAYS ");
				query.append("\n 					FROM ( ");
				query.append("\n 	    				  SELECT TRUNC(TO_DATE(?, 'YYYYMM'))+LEVEL-1 DAYS ");
				query.append("\n 	     				    FROM DUAL        ");
				query.append("\n 				  CONNECT BY TRUNC(TO_DATE(?, 'YYYYMM'),'MM')+LEVEL-1 <= LAST_DAY(TO_DATE(?, 'YYYYMM')) ");
				query.append("\n 						  )  ");
				query.append("\n 				  )DT,( SELECT GET_CODE_NAME('ATTENDANCE_CD',ATTENDANCE_CD,'') ATTENDANCE_NM,CHECK_DT ");
				query.append("\n                        FROM ATTENDANCE_TRX ");
				query.append("\n 		  			     WHERE ACADEMY_RAWID = ? ");
				query.append("\n 							AND USER_RAWID = ? ");
				query.append("\n 							AND CLASS_RAWID = ? ");
				query.append("\n 							AND TO_CHAR(TO_DATE(CHECK_DT),'YYYYMM') = ?) AT ");
				// The outer join keeps every day of the month, with ATTENDANCE_NM null where no
				// record matches.
				query.append("\n 			WHERE DT.TO_DAYS=AT.CHECK_DT(+)      ");
				query.append("\n 		 ORDER BY TO_DAYS, WEEK_OF_MONTH_BY_ROW ");

				dataList.add(year+month);
				dataList.add(year+month);
				dataList.add(year+month);
				
				dataList.add(academy_rawid);
				dataList.add(select_user_rawid);
				dataList.add(select_class_list);
				dataList.add(year+month);
			} else {
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 출결조회 > 학생달력 Count*/");
				// Grouping by ATTENDANCE_CD gives one row per code used in the month: 18 records
				// of one code and 2 of another give two rows, with CNT 18 and 2.
				query.append("\n  SELECT GET_USER_TYPE_NAME('S',USER_RAWID,ACADEMY_RAWID) USER_NAME,GET_CODE_NAME('ATTENDANCE_CD',ATTENDANCE_CD,'') ATTENDANCE_NM,COUNT(*) CNT ");  
				query.append("\n    FROM ATTENDANCE_TRX ");
				query.append("\n   WHERE ACADEMY_RAWID = ? ");
				query.append("\n 	 AND USER_RAWID = ? ");
				query.append("\n 	 AND CLASS_RAWID = ? ");
				query.append("\n 	 AND TO_CHAR(TO_DATE(CHECK_DT),'YYYYMM') = ? ");
				query.append("\n GROUP BY USER_RAWID,ACADEMY_RAWID,ATTENDANCE_CD ");

				dataList.add(academy_rawid);
				dataList.add(select_user_rawid);
				dataList.add(select_class_list);
				dataList.add(year+month);
			}
			rowset = das.select(null, query.toString(), dataList);
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}
	
	
	/**
	 * Inserts one ATTENDANCE_TRX row per checked student for the given day and code. All inserts
	 * share one transaction that is committed after the loop, and any failure rolls back every
	 * row. The confirmation is written only when the last insert reported 1, so an empty selection
	 * commits nothing and writes no body.
	 */
	public int attendInsert(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		int result = 0;
		Connection conn = null;
		LinkedHashMap temp = new LinkedHashMap();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String ck_user_list = req.getParameter("ck_user_list")==null?"" : req.getParameter("ck_user_list");
		// Each ck_user_list entry has the form user_class: 12_34 inserts USER_RAWID 12 with
		// CLASS_RAWID 34. An entry without an underscore makes arr[1] throw, which rolls back the
		// whole batch.
		String ck_user_rawid[] = CommonUtil.split(ck_user_list,",");
		String attendance_cd = req.getParameter("attendance_cd");
		
		try {
			// A new DAS3 replaces the one passed in, and the transaction connection comes from it.
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			for(int i=0; i<ck_user_rawid.length;i++) {
				String arr[] = ck_user_rawid[i].split("_");
				dataList.add(academy_rawid);
				dataList.add(arr[0]);
				dataList.add(attendance_cd);
				dataList.add(req.getParameter("year")+req.getParameter("month")+req.getParameter("day"));
				// The session user's type and rawid are stored as the creator of the record.
				dataList.add(user_type);
				dataList.add(user_rawid);
				dataList.add(arr[1]);
				query.setLength(0);
				query.append("   INSERT INTO ATTENDANCE_TRX (RAWID,ACADEMY_RAWID,USER_RAWID,ATTENDANCE_CD,CHECK_DT,USER_TYPE_CD,CREATE_BY,CREATE_DT,CLASS_RAWID) ");
				query.append("\n      VALUES (SEQ_ATTENDANCE_TRX.NEXTVAL,?,?,?,?,?,?,SYSDATE,? )");
				result = das.execute(conn,query.toString(), dataList);
				// A fresh bind list is needed for each row, because one statement consumes its
				// list whole; reusing the list would pass 14 values for 7 markers on the second
				// row.
				dataList = new LinkedList<String>();
			}
			das.commit(conn);
			
			if(result == 1) {
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");
				PrintWriter out = res.getWriter();
				out.write("저장되었습니다");
				out.close();
				
			}
		}catch(Exception e){
			das.rollback(conn);
			logger.error(e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * Applies update_attendance_cd to every record rawid in ck_rawid_list within one transaction.
	 * Code D deletes the records; any other code rewrites the code, the day and the recorder.
	 * After the commit it returns 1 and writes the confirmation; on failure everything rolls back
	 * and 0 is returned.
	 */
	public int attendUpdate(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		int result = 0;
		Connection conn = null;
		LinkedHashMap temp = new LinkedHashMap();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		String ck_rawid_list = CommonUtil.voidNull( req.getParameter("ck_rawid_list"));
		String ck_rawid[] = CommonUtil.split(ck_rawid_list,",");
		String attendance_cd = CommonUtil.voidNull(req.getParameter("update_attendance_cd"));

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			conn = das.beginTrans();
			for(int i=0; i<ck_rawid.length;i++) {
				query.setLength(0);
				if(attendance_cd.equals("D")) {
					// The delete statement needs only the two WHERE binds that are added after
					// this if/else.
					query.append("   DELETE ATTENDANCE_TRX WHERE RAWID = ? AND ACADEMY_RAWID = ? ");
				} else {
					query.append("   UPDATE ATTENDANCE_TRX SET ATTENDANCE_CD = ?,CHECK_DT = ?,USER_TYPE_CD = ?,CREATE_BY = ? ");
					query.append("\n      WHERE RAWID = ? AND ACADEMY_RAWID = ? ");
					dataList.add(attendance_cd);
					dataList.add(req.getParameter("year")+req.getParameter("month")+req.getParameter("day"));
					dataList.add(user_type);
					dataList.add(user_rawid);
				}
				// Shared by both statements: the record rawid and then the academy fill the last
				// two markers of either one.
				dataList.add(ck_rawid[i]);
				dataList.add(academy_rawid);
				das.execute(conn,query.toString(), dataList);
				dataList = new LinkedList<String>();
			}
			das.commit(conn);
			result = 1;
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
			PrintWriter out = res.getWriter();
			out.write("저장되었습니다");
			out.close();
		}catch(Exception e){
			das.rollback(conn);
			logger.error(e.getMessage(), e);
		}
		return result;
	}
	
	
	/**
	 * Lists the records for one day and one code of the checked students, with their phone numbers
	 * and the academy's TEL_NUMBER for composing SMS. ck_user_list entries are split into separate
	 * user and class arrays. The two IN lists are matched independently, so a record matches when
	 * its user is any listed user and its class is any listed class.
	 */
	public LinkedList smsList(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String ck_user_list = CommonUtil.voidNull(req.getParameter("ck_user_list"));
		String ck_user_rawid[] = CommonUtil.split(ck_user_list,",");
		String user_rawid[] = new String[ck_user_rawid.length];
		String class_rawid[] = new String[ck_user_rawid.length];
		String where_class_rawid = "";
		String where_user_rawid = "";
		for(int i=0; i<ck_user_rawid.length; i++) {
			String arr[] = CommonUtil.split(ck_user_rawid[i],"_");
			user_rawid[i] = arr[0];
			class_rawid[i] = arr[1];
		}
		 where_user_rawid = placeholders(user_rawid); 
		 where_class_rawid = placeholders(class_rawid);
		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"SMS전송목록*/");
			query.append("\n SELECT AT.CLASS_RAWID,CM.ACADEMY_RAWID,AT.USER_RAWID,UM.USER_ID,UM.NAME USER_NM ");
			query.append("\n          , CM.CLASS_NAME, UM.SHELNUM,UM.PARENTNUM, AT.ATTENDANCE_CD,CO.NAME CODE_NM , AM.TEL_NUMBER ");
			query.append("\n FROM ATTENDANCE_TRX AT, USER_MST UM, CLASS_MST CM, CODE_MST CO , ACADEMY_MST AM ");
			query.append("\n WHERE AT.CLASS_RAWID IN ("+where_class_rawid+")  AND AT.USER_RAWID IN ("+where_user_rawid+")  ");
			// The academy rawid is bound three times: for the student, for the class, and for the
			// ACADEMY_MST row itself.
			query.append("\n	AND UM.ACADEMY_RAWID=? AND CM.ACADEMY_RAWID = ?  AND AM.RAWID = ? ");
			query.append("\n AND AT.USER_RAWID=UM.RAWID AND AT.CLASS_RAWID=CM.RAWID  ");
			query.append("\n	AND AT.ATTENDANCE_CD=CO.CODE "); 
			query.append("\n	AND CO.CATEGORY='ATTENDANCE_CD' ");
			query.append("\n	AND AT.ATTENDANCE_CD = ? ");
			query.append("\n	AND AT.CHECK_DT = ? ");
			dataList.addAll(Arrays.asList(class_rawid));
			dataList.addAll(Arrays.asList(user_rawid));
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			dataList.add(req.getParameter("attendance_cd"));
			dataList.add(req.getParameter("year")+req.getParameter("month")+req.getParameter("day"));
			rowset = das.select(null, query.toString(), dataList);

		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}
	
	/**
	 * Lists counseling candidates: enrolled students (NEW_YN 'N') UNION the prospects in
	 * COUNSELING_TRX still marked NEW_YN 'Y'. An empty search_all limits the first branch to the
	 * selected classes, and search_user_nm filters both branches by name prefix. A T tutor sees
	 * only students of their own classes; the prospect branch has no class or tutor filter.
	 */
	public LinkedList counselingStudentList(ActionForward forward, HttpServletRequest req, DAS3 das ) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String search_all = CommonUtil.voidNull(req.getParameter("search_all"));
		String select_class_list = CommonUtil.voidNull(req.getParameter("select_class_list"));
		
		String select_class_rawid[] = CommonUtil.split(select_class_list,",");
		String search_user_nm = CommonUtil.voidNull(req.getParameter("search_user_nm"));
		
		String where_class_rawid ="";
		where_class_rawid = placeholders(select_class_rawid);
		
		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 학생목록*/");
			query.append("\n SELECT CU.CLASS_RAWID,CU.USER_RAWID,CM.CLASS_NAME,UM.NAME USER_NAME,get_code_name('GRADE_CD',UM.GRADE_CD,'') GRADE_NM,UM.SHELNUM,UM.PARENTNUM, TM.NAME TUTOR_NAME,get_code_name('USER_STATUS_CD',UM.USER_STATUS_CD,'')  USER_STATUS_NM, 'N' NEW_YN  ");
			query.append("\n   FROM CLASS_USER_LINK_MST CU, USER_MST UM, CLASS_MST CM,  TUTOR_MST TM ");
			query.append("\n  WHERE CU.CLASS_KIND_CD = 'NC' ");
			query.append("\n    AND CU.CLASS_RAWID=CM.RAWID AND CM.ACADEMY_RAWID = ? ");
			query.append("\n    AND CU.USER_RAWID = UM.RAWID AND UM.ACADEMY_RAWID = ? ");
			if(search_all.equals("")) {
				query.append("\n    AND CU.CLASS_RAWID IN ("+where_class_rawid+") ");
			}
			if(!search_user_nm.equals("")) {
				query.append("\n    AND UM.NAME LIKE ? ");
			}
			query.append("\n    AND CM.TUTOR_RAWID=TM.RAWID ");
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			if(search_all.equals("")) {
				dataList.addAll(Arrays.asList(select_class_rawid));
			}
			if(!search_user_nm.equals("")) {
				// Prefix match: a search for ab binds ab% and matches names that start with ab.
				dataList.add(search_user_nm+"%");
			}
			if(user_type.equals("T")) {
				// This filter is appended before UNION, so it applies to the enrolment branch
				// only. Its bind comes after the name bind, which matches the marker order.
				query.append("\n 	AND CM.TUTOR_RAWID = ? ");
				dataList.add(user_rawid);
			}
			query.append("\n  UNION ");
			query.append("\n SELECT CT.CLASS_RAWID,CT.USER_RAWID,CLASS_NAME,USER_NAME,get_code_name('GRADE_CD',ct.GRADE_CD,'') GRADE_NM, STUDENT_PHONE SHELNUM, PARENT_PHONE1 PARENTNUM, TUTOR_NAME, '신규' USER_STATUS_NM,'Y' NEW_YN  ");  
			query.append("\n   FROM COUNSELING_TRX CT ");
			query.append("\n  WHERE ACADEMY_RAWID = ? ");
			query.append("\n    AND NEW_YN = 'Y' ");
			if(!search_user_nm.equals("")) {
				query.append("\n    AND CT.USER_NAME LIKE ? ");
			}
			// ORDER BY sorts the whole UNION using the first branch's column names.
			query.append("\n  ORDER BY CLASS_NAME,USER_NAME,GRADE_NM ");
			dataList.add(academy_rawid);
			if(!search_user_nm.equals("")) {
				dataList.add(search_user_nm+"%");
			}
			rowset = das.select(null, query.toString(), dataList);

		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}
	
	/**
	 * Loads one student's counseling history. With ck_new_yn N, it reads the records joined to
	 * USER_MST by student and class rawid. Otherwise ck_user_list carries the prospect's name, and
	 * records are matched on USER_NAME with NEW_YN 'Y'. Both branches then share the CREATE_DT
	 * range, compared as 'YYYY-MM-DD' strings.
	 */
	public LinkedList counselingList(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		String where_user_rawid = CommonUtil.voidNull(req.getParameter("ck_user_list"));
		String ck_new_yn = CommonUtil.voidNull(req.getParameter("ck_new_yn"));
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid2"));
		String search_dt1 = CommonUtil.voidNull(req.getParameter("search_dt1"));
		String search_dt2 = CommonUtil.voidNull(req.getParameter("search_dt2"));
		
		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 이력*/");
			if(ck_new_yn.equals("N")) {
				// RESERVE_DATE is rebuilt as one display string from the reservation date, hour
				// and minute columns.
				query.append("\n SELECT CT.RAWID,CT.CLASS_RAWID,CT.USER_RAWID,CLASS_NAME,CT.CREATE_DT, CT.RESERVE_DATE ||' '|| CT.RESERVE_TI ||'시 '|| CT.RESERVE_MI ||'분' RESERVE_DATE, UM.NAME USER_NAME, get_code_name('GRADE_CD',ct.GRADE_CD,'') GRADE_NM, UM. SHELNUM,    ");
				query.append("\n        UM.PARENTNUM, get_code_name('COUNSELING_TYPE_CD',ct.COUSELING_TYPE_CD,'') COUSELING_TYPE_nm,  get_code_name('COUNSELING_KIND_CD',ct.COUSELING_KIND_CD,'')  COUSELING_KIND_NM, ");
				query.append("\n        get_code_name('COUNSELING_SHORT_CD',ct.COUSELING_SHORT_CD,'') COUSELING_SHORT_NM,get_code_name('USER_STATUS_CD',UM.USER_STATUS_CD,'') USER_STATUS_NM, ");
				query.append("\n        TUTOR_NAME, get_user_type_name(CONSULTANT_TYPE_CD,CONSULTANT_RAWID,CT.ACADEMY_RAWID) CONSULTANT_NM,get_code_name('COUNSELING_STATUS_CD',COUSELING_STATUS_CD,'') COUSELING_STATUS_NM,COUSELING_STATUS_CD ");
				query.append("\n   FROM COUNSELING_TRX CT,USER_MST UM ");
				query.append("\n  WHERE CT.USER_RAWID=UM.RAWID ");
				query.append("\n	AND CT.ACADEMY_RAWID = ? ");
				query.append("\n	AND CT.USER_RAWID = ? ");
				query.append("\n	AND CT.CLASS_RAWID = ? ");
				query.append("\n	AND CT.NEW_YN = 'N' ");
				dataList.add(academy_rawid);
				dataList.add(where_user_rawid);
				dataList.add(class_rawid);
			} else {
				query.append("\n  SELECT CT.RAWID,CT.CLASS_RAWID,CT.USER_RAWID,CLASS_NAME,CT.CREATE_DT, CT.RESERVE_DATE ||' '|| CT.RESERVE_TI ||'시 '|| CT.RESERVE_MI ||'분' RESERVE_DATE, USER_NAME,get_code_name('GRADE_CD',ct.GRADE_CD,'') GRADE_NM, STUDENT_PHONE SHELNUM, ");
				query.append("\n         PARENT_PHONE1 PARENTNUM, get_code_name('COUNSELING_TYPE_CD',ct.COUSELING_TYPE_CD,'') COUSELING_TYPE_nm, get_code_name('COUNSELING_KIND_CD',ct.COUSELING_KIND_CD,'')  COUSELING_KIND_NM,get_code_name('COUNSELING_SHORT_CD',ct.COUSELING_SHORT_CD,'') COUSELING_SHORT_NM,'신규' USER_STATUS_NM, ");
				query.append("\n         TUTOR_NAME, get_user_type_name(CONSULTANT_TYPE_CD,CONSULTANT_RAWID,CT.ACADEMY_RAWID) CONSULTANT_NM,get_code_name('COUNSELING_STATUS_CD',COUSELING_STATUS_CD,'') COUSELING_STATUS_NM,COUSELING_STATUS_CD ");
				query.append("\n    FROM COUNSELING_TRX CT ");
				query.append("\n   WHERE CT.ACADEMY_RAWID = ? ");
				query.append("\n     AND CT.USER_NAME = ? ");
				query.append("\n	 AND CT.NEW_YN = 'Y' ");
				dataList.add(academy_rawid);
				dataList.add(where_user_rawid);
			}

			// Appended after either branch, so its two date binds always come last.
			query.append("\n	 AND TO_CHAR(CT.CREATE_DT,'YYYY-MM-DD') BETWEEN ? AND ? ");
			query.append("\n	ORDER BY CLASS_NAME,USER_NAME,GRADE_NM ");

			dataList.add(search_dt1);
			dataList.add(search_dt2);
			
			rowset = das.select(null, query.toString(), dataList);

		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}

	/**
	 * Returns the data behind the counseling form in one of three shapes. With no counseling rawid
	 * and ck_new_yn N, it returns the student's profile from the master tables. With a rawid and
	 * N, it returns that counseling record joined to the student. Otherwise it returns the
	 * counseling record alone, as stored for a prospect. The chosen branch sets both the columns
	 * and the bind order.
	 */
	public LinkedList counselingView(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		String ck_rawid = CommonUtil.voidNull(req.getParameter("ck_rawid_list"));
		String ck_new_yn = CommonUtil.voidNull(req.getParameter("ck_new_yn"));
		String ck_user_rawid = CommonUtil.voidNull(req.getParameter("ck_user_list"));
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		
		try {
			if(ck_rawid.equals("") && ck_new_yn.equals("N")) {
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 기존학생 상세조회*/");
				query.append("\n SELECT CU.CLASS_RAWID,CU.USER_RAWID,CM.CLASS_NAME,UM.NAME USER_NAME,UM.SEX_CD, ");  
				query.append("\n        get_code_name('GRADE_CD',UM.GRADE_CD,'') GRADE_NM,UM.GRADE_CD,UM.SHELNUM,UM.PARENTNUM, ");
				query.append("\n        TO_CHAR (UM.CREATE_DT,'YYYY-MM-DD') USER_CREATE_DT, TO_CHAR (UM.BIRTH_DT, 'YYYY-MM-DD') BIRTH_DT, UM.USER_ID,UM.PASSWD,UM.TELNUM,UM.EMAIL,UM.ADDRESS1, ");
				query.append("\n	UM.ADDRESS2,TM.NAME TUTOR_NAME,TM.RAWID TUTOR_RAWID,get_code_name('USER_STATUS_CD',um.USER_STATUS_cd,'') USER_STATUS_NM ");
				query.append("\n   FROM CLASS_USER_LINK_MST CU, USER_MST UM, CLASS_MST CM,TUTOR_MST TM  ");
				query.append("\n  WHERE CU.CLASS_KIND_CD = 'NC' ");
				query.append("\n    AND CU.CLASS_RAWID=CM.RAWID AND CM.ACADEMY_RAWID = ? ");
				query.append("\n    AND CU.USER_RAWID = UM.RAWID AND UM.ACADEMY_RAWID = ? ");
				query.append("\n    AND CM.TUTOR_RAWID=TM.RAWID ");
				query.append("\n    AND UM.RAWID = ? ");
				query.append("\n    AND CU.CLASS_RAWID = ? ");
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(ck_user_rawid);
				dataList.add(class_rawid);
			} else if(!ck_rawid.equals("") && ck_new_yn.equals("N")){
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 기존학생 상담정보 상세조회*/");
				query.append("\n SELECT CT.CLASS_RAWID,CT.USER_RAWID,CLASS_NAME,UM.NAME USER_NAME,UM.SEX_CD,  ");  
				query.append("\n        get_code_name('GRADE_CD',ct.GRADE_CD,'') GRADE_NM,UM.GRADE_CD,UM.SHELNUM,UM.PARENTNUM,  ");
				query.append("\n        TO_CHAR (UM.CREATE_DT,'YYYY-MM-DD') USER_CREATE_DT, TO_CHAR (CT.CREATE_DT,'YYYY-MM-DD') CREATE_DT, CT.RESERVE_DATE, CT.RESERVE_TI, CT.RESERVE_MI, TO_CHAR (UM.BIRTH_DT, 'YYYY-MM-DD') BIRTH_DT, UM.USER_ID,UM.TELNUM,UM.EMAIL,UM.ADDRESS1,  ");
				query.append("\n	UM.ADDRESS2,TUTOR_NAME,TUTOR_RAWID,get_code_name('USER_STATUS_CD',um.USER_STATUS_cd,'') USER_STATUS_NM,GET_USER_TYPE_NAME(CONSULTANT_TYPE_CD,CONSULTANT_RAWID,CT.ACADEMY_RAWID) CONSULTANT_NAME,  ");  
				query.append("\n        get_code_name('COUNSELING_TYPE_CD',ct.COUSELING_TYPE_CD,'') COUSELING_TYPE_nm,  get_code_name('COUNSELING_KIND_CD',ct.COUSELING_KIND_CD,'')  COUSELING_KIND_NM, get_code_name('COUNSELING_SHORT_CD',ct.COUSELING_SHORT_CD,'') COUSELING_SHORT_NM, ");	
				query.append("\n        get_code_name('COUNSELING_STATUS_CD',COUSELING_STATUS_CD,'') COUSELING_STATUS_NM,GET_USER_TYPE_NAME(RECEIVER_TYPE_CD,RECEIVER_RAWID,CT.ACADEMY_RAWID) RECEIVER_NAME,couseling_user_type,summary ");
				query.append("\n   FROM USER_MST UM, COUNSELING_TRX CT   ");
				query.append("\n  WHERE CT.ACADEMY_RAWID = ? ");
				query.append("\n    AND UM.RAWID = CT.USER_RAWID ");
				query.append("\n    AND CT.RAWID = ? ");
				dataList.add(academy_rawid);
				dataList.add(ck_rawid);
			} else {
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 신규 상담 상세조회*/");
				query.append("\n SELECT CT.RAWID,CT.CLASS_RAWID,CT.USER_RAWID,CLASS_NAME,CT.CREATE_DT, CT.RESERVE_DATE, CT.RESERVE_TI, CT.RESERVE_MI, USER_NAME,get_code_name('GRADE_CD',ct.GRADE_CD,'') GRADE_NM, STUDENT_PHONE SHELNUM,  ");  
				query.append("\n        PARENT_PHONE1 PARENTNUM, get_code_name('COUNSELING_TYPE_CD',ct.COUSELING_TYPE_CD,'') COUSELING_TYPE_nm, get_code_name('COUNSELING_KIND_CD',ct.COUSELING_KIND_CD,'')  COUSELING_KIND_NM, get_code_name('COUNSELING_SHORT_CD',ct.COUSELING_SHORT_CD,'') COUSELING_SHORT_NM,'신규' USER_STATUS_NM, ");
				query.append("\n        TUTOR_NAME, GET_USER_TYPE_NAME(CONSULTANT_TYPE_CD,CONSULTANT_RAWID,ACADEMY_RAWID) CONSULTANT_NAME,get_code_name('COUNSELING_STATUS_CD',COUSELING_STATUS_CD,'') COUSELING_STATUS_NM,COUSELING_STATUS_CD, SUMMARY,GET_USER_TYPE_NAME(RECEIVER_TYPE_CD,RECEIVER_RAWID,ACADEMY_RAWID) RECEIVER_NAME,  ");
				query.append("\n        TELNUM,ADDRESS,EMAIL ");
				query.append("\n   FROM COUNSELING_TRX CT ");
				query.append("\n  WHERE CT.RAWID = ? ");
				query.append("\n    AND CT.ACADEMY_RAWID = ? ");
				dataList.add(ck_rawid);
				dataList.add(academy_rawid);
			}

			rowset = das.select(null, query.toString(), dataList);

		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}
	
	/**
	 * Creates a counseling record from the form fields in one transaction. The session user is
	 * stored as both consultant and receiver, and CREATE_DT and RECEIVE_DT take SYSDATE. After the
	 * commit it returns 1 and writes a confirmation; on failure it rolls back and returns 0.
	 */
	public int counselingInsert(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		int result = 0;
		Connection conn = null;
		LinkedHashMap temp = new LinkedHashMap();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"상담관리 등록*/");
			query.append("\n   INSERT INTO COUNSELING_TRX (RAWID,ACADEMY_RAWID,CONSULTANT_RAWID,CONSULTANT_TYPE_CD, ");
			query.append("\n                               USER_RAWID,USER_NAME,GRADE_CD,STUDENT_PHONE,PARENT_PHONE1,");
			query.append("\n                               COUSELING_TYPE_CD,COUSELING_KIND_CD,COUSELING_SHORT_CD,COUSELING_STATUS_CD,SUMMARY,");
			query.append("\n                               SEX_CD,CREATE_DT,RECEIVER_RAWID,RECEIVER_TYPE_CD,RECEIVE_DT, ");
			query.append("\n								RESERVE_DATE,RESERVE_TI,RESERVE_MI,COUSELING_USER_TYPE,CLASS_RAWID,CLASS_NAME,TUTOR_RAWID, ");
			query.append("\n								TUTOR_NAME,NEW_YN, ADDRESS, EMAIL, TELNUM )");
			// RAWID comes from the sequence and two columns come from SYSDATE, which leaves 28
			// markers; the 28 binds below are added in column-list order.
			query.append("\n                       VALUES (SEQ_COUNSELING_TRX.NEXTVAL,?,?,?, ");
			query.append("\n                               ?,?,?,?,?,");
			query.append("\n                               ?,?,?,?,?,");
			query.append("\n                               ?,SYSDATE,?,?,SYSDATE, ");
			query.append("\n								?,?,?,?,?,?,?, ");
			query.append("\n								?,?,?,?,? )");
			
			dataList.add(academy_rawid);
			dataList.add(user_rawid);
			dataList.add(user_type);
			dataList.add(CommonUtil.voidNull(req.getParameter("user_rawid")));
			dataList.add(CommonUtil.voidNull(req.getParameter("user_name")));
			dataList.add(CommonUtil.voidNull(req.getParameter("grade_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("student_phone")));
			dataList.add(CommonUtil.voidNull(req.getParameter("parent_phone1")));
			dataList.add(CommonUtil.voidNull(req.getParameter("couseling_type_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("couseling_kind_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("couseling_short_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("couseling_status_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("summary")));
			dataList.add(CommonUtil.voidNull(req.getParameter("sex_cd")));
			dataList.add(user_rawid);
			dataList.add(user_type);
			
			dataList.add(CommonUtil.voidNull(req.getParameter("reserve_date")));
			dataList.add(CommonUtil.voidNull(req.getParameter("reserve_ti")));
			dataList.add(CommonUtil.voidNull(req.getParameter("reserve_mi")));
			dataList.add(CommonUtil.voidNull(req.getParameter("couseling_user_type")));
			dataList.add(CommonUtil.voidNull(req.getParameter("class_rawid")));
			dataList.add(CommonUtil.voidNull(req.getParameter("class_name")));
			dataList.add(CommonUtil.voidNull(req.getParameter("tutor_rawid")));
			dataList.add(CommonUtil.voidNull(req.getParameter("tutor_name")));
			dataList.add(CommonUtil.voidNull(req.getParameter("new_yn")));
			dataList.add(CommonUtil.voidNull(req.getParameter("address")));
			dataList.add(CommonUtil.voidNull(req.getParameter("email")));
			dataList.add(CommonUtil.voidNull(req.getParameter("telnum")));
			
			das.execute(conn,query.toString(), dataList);
			das.commit(conn);
			result = 1;
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
			
			//out 객체 생성
			PrintWriter out = res.getWriter();
			out.write("저장되었습니다");
			out.close();
			
		}catch(Exception e){
			das.rollback(conn);
			logger.error(e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * Rewrites every editable field of one counseling record, found by the rawid parameter within
	 * this academy. CREATE_DT is reset to SYSDATE on each save, which moves the record to the
	 * current day for the CREATE_DT range filters in counselingList and counselingSyncList.
	 */
	public int counselingUpdate(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		int result = 0;
		Connection conn = null;
		LinkedHashMap temp = new LinkedHashMap();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			query.append("   UPDATE COUNSELING_TRX SET USER_NAME = ?,SEX_CD = ?,GRADE_CD = ?,STUDENT_PHONE = ?,PARENT_PHONE1 = ?, TELNUM = ?, ADDRESS = ?, EMAIL = ?, ");
			query.append("\n                           RESERVE_DATE = ?,RESERVE_TI = ?,RESERVE_MI = ?,COUSELING_USER_TYPE = ?, ");
			query.append("\n							COUSELING_TYPE_CD = ?,COUSELING_KIND_CD = ?,COUSELING_SHORT_CD = ?,COUSELING_STATUS_CD = ?,SUMMARY = ?, ");
			query.append("\n							USER_RAWID = ?, CLASS_RAWID = ?, TUTOR_RAWID = ?, CLASS_NAME = ?, TUTOR_NAME = ?, CREATE_DT = SYSDATE ");
			// The 22 SET binds come before the two WHERE binds, so the bind list below ends with
			// the rawid and then the academy.
			query.append("\n      WHERE RAWID = ? AND ACADEMY_RAWID = ? ");
			
			dataList.add(CommonUtil.voidNull(req.getParameter("user_name")));
			dataList.add(CommonUtil.voidNull(req.getParameter("sex_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("grade_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("student_phone")));
			dataList.add(CommonUtil.voidNull(req.getParameter("parent_phone1")));
			dataList.add(CommonUtil.voidNull(req.getParameter("telnum")));
			dataList.add(CommonUtil.voidNull(req.getParameter("address")));
			dataList.add(CommonUtil.voidNull(req.getParameter("email")));
			dataList.add(CommonUtil.voidNull(req.getParameter("reserve_date")));
			dataList.add(CommonUtil.voidNull(req.getParameter("reserve_ti")));
			dataList.add(CommonUtil.voidNull(req.getParameter("reserve_mi")));
			dataList.add(CommonUtil.voidNull(req.getParameter("couseling_user_type")));
			dataList.add(CommonUtil.voidNull(req.getParameter("couseling_type_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("couseling_kind_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("couseling_short_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("couseling_status_cd")));
			dataList.add(CommonUtil.voidNull(req.getParameter("summary")));
			dataList.add(CommonUtil.voidNull(req.getParameter("user_rawid")));
			dataList.add(CommonUtil.voidNull(req.getParameter("class_rawid")));
			dataList.add(CommonUtil.voidNull(req.getParameter("tutor_rawid")));
			dataList.add(CommonUtil.voidNull(req.getParameter("class_name")));
			dataList.add(CommonUtil.voidNull(req.getParameter("tutor_name")));
			dataList.add(CommonUtil.voidNull(req.getParameter("rawid")));
			dataList.add(academy_rawid);
			das.execute(conn,query.toString(), dataList);
			
			das.commit(conn);
			result = 1;
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
			
			//out 객체 생성
			PrintWriter out = res.getWriter();
			out.write("저장되었습니다");
			out.close();
			
		}catch(Exception e){
			das.rollback(conn);
			logger.error(e.getMessage(), e);
		}
		return result;
	}
	/**
	 * Returns the active codes of one CODE_MST category in CODE_ORDER order, as CODE, DESCRIPTION
	 * and NAME, for the counseling form's dropdowns.
	 */
	public LinkedList codeList(ActionForward forward, HttpServletRequest req, String category, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);

		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 코드목록*/");
			query.append("\n SELECT CODE,DESCRIPTION,NAME FROM CODE_MST WHERE CATEGORY = ? AND USE_YN = 'Y' ORDER BY CODE_ORDER ");
			
			dataList.add(CommonUtil.voidNull(category));
			
			rowset = das.select(null, query.toString(), dataList);

		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}

		return rowset;
	}
	
	/**
	 * Sums remain_count over the academy's non-deleted sms_academy_mst rows and adds today's date
	 * as yyyy-mm-dd. With no matching rows, SUM still returns one row, with a null count.
	 */
	public LinkedList remainSms(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);

		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" SMS잔여 */");
			query.append("\n       SELECT SUM(remain_count) remain_count, TO_CHAR(sysdate, 'yyyy-mm-dd') to_day    ");
			query.append("\n        FROM sms_academy_mst   ");
			query.append("\n       WHERE academy_rawid = ? AND DEL_YN = 'N' ");
			dataList.add(academy_rawid);
			
			rowset = das.select(null, query.toString(), dataList);

		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}

		return rowset;
	}
	
	/**
	 * Builds a month calendar of counseling reservations: one row per day, where LIST_TXT joins an
	 * icon tag and a count for each counseling kind reserved that day.
	 */
	public LinkedList counselingMonth(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		String year = CommonUtil.voidNull(req.getParameter("year"));
		String month = CommonUtil.voidNull(req.getParameter("month"));
		String search1 = CommonUtil.voidNull(req.getParameter("search1"));
		String search3 = CommonUtil.voidNull(req.getParameter("search3"));
		
		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"월별캘린더*/");
			// LISTAGG joins a day's kinds with commas. CE and LT get their image tag before the
			// count; any other kind gets only a space and the count.
			query.append("\n SELECT YYYY,MM,DD,DAY_OF_WEEK_NUM,WEEK_OF_MONTH_BY_ROW, TO_DAYS,LISTAGG(CASE WHEN COUSELING_KIND_CD = 'CE' THEN '<img src=\"/images/attendance/btn_talk.gif\"/>' WHEN COUSELING_KIND_CD = 'LT' THEN '<img src=\"/images/attendance/btn_test.gif\"/>' END||' '||CNT, ',')  WITHIN GROUP (ORDER BY ROWNUM) LIST_TXT ");
			query.append("\n   FROM ( ");
			query.append("\n         SELECT TO_CHAR(DAYS, 'YYYY') YYYY ,TO_CHAR(DAYS, 'MM') MM ,TO_CHAR(DAYS, 'DD') DD ,TO_CHAR(DAYS, 'D') DAY_OF_WEEK_NUM, ");
			query.append("\n                CEIL((TO_NUMBER(TO_CHAR(DAYS, 'DD'))+TO_NUMBER(TO_CHAR(TRUNC(DAYS, 'MM'),'D'))-1)/7) WEEK_OF_MONTH_BY_ROW, ");
			query.append("\n                TO_CHAR(DAYS,'YYYYMMDD') TO_DAYS ");
			query.append("\n           FROM ( ");
			query.append("\n                SELECT TRUNC(TO_DATE(?, 'YYYYMM'))+LEVEL-1 DAYS ");
			query.append("\n                  FROM DUAL ");
			query.append("\n               CONNECT BY TRUNC(TO_DATE(?, 'YYYYMM'),'MM')+LEVEL-1 <= LAST_DAY(TO_DATE(?, 'YYYYMM')) ");
			query.append("\n                ) ");
			// DISTINCT together with COUNT OVER leaves one row per reservation day and kind,
			// carrying its count: three CE reservations on one day become a single row with CNT 3.
			query.append("\n         )DT,( SELECT DISTINCT TO_DATE(RESERVE_DATE,'YYYY-MM-DD') CREATE_DT,COUSELING_KIND_CD, COUNT(*) OVER (PARTITION BY TO_CHAR(TO_DATE(RESERVE_DATE,'YYYY-MM-DD'),'YYYYMMDD'),COUSELING_KIND_CD) CNT ");
			query.append("\n                 FROM COUNSELING_TRX ");
			// This fourth year+month bind limits the reservations to the month; the first three
			// feed the day generator.
			query.append("\n                WHERE TO_CHAR(TO_DATE(RESERVE_DATE,'YYYY-MM-DD'),'YYYYMM') = ? ");
			query.append("\n 				  AND ACADEMY_RAWID = ? ");
			dataList.add(year+month);
			dataList.add(year+month);
			dataList.add(year+month);
			dataList.add(year+month);
			dataList.add(academy_rawid);
			// search1=Y keeps only the reservations whose tutor is the session user.
			if(search1.equals("Y")) {
				query.append("\n 				  AND TUTOR_RAWID = ? ");
				dataList.add(user_rawid);
			}
			if(!search3.equals("")) {
				query.append("\n 				  AND COUSELING_KIND_CD = ? ");
				dataList.add(search3);
			}
			query.append("\n 		 ) AT ");
			query.append("\n WHERE DT.TO_DAYS=AT.CREATE_DT(+) ");
			query.append("\n GROUP BY YYYY,MM,DD,DAY_OF_WEEK_NUM,WEEK_OF_MONTH_BY_ROW, TO_DAYS ");
			query.append("\n ORDER BY TO_DAYS, WEEK_OF_MONTH_BY_ROW ");
			
			rowset = das.select(null, query.toString(), dataList);

		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}

		return rowset;
	}
	
	/**
	 * Lists reservations for a whole month when day is empty, otherwise for the single day
	 * year+month+day, optionally limited to one counseling kind by search3. RESERVE_DATE goes
	 * through TO_DATE without a format mask, so the session's default date format decides how it
	 * is parsed.
	 */
	public LinkedList counselingDay(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		String year = CommonUtil.voidNull(req.getParameter("year"));
		String month = CommonUtil.voidNull(req.getParameter("month"));
		String day = CommonUtil.voidNull(req.getParameter("day"));
		String search3 = CommonUtil.voidNull(req.getParameter("search3"));
		
		try {
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"일일캘린더*/");
			query.append("\n SELECT RESERVE_DATE,TO_CHAR(TO_DATE(RESERVE_DATE),'DD') DAYS,TO_CHAR(TO_DATE(RESERVE_DATE),'AM') AM, TO_CHAR(TO_DATE(RESERVE_DATE),'HH:MI') TIME, ");
			query.append("\n        GET_CODE_NAME('COUNSELING_TYPE_CD',COUSELING_TYPE_CD,'') COUSELING_TYPE_NM, ");
			query.append("\n        GET_CODE_NAME('COUNSELING_KIND_CD',COUSELING_KIND_CD,'') COUSELING_KIND_NM, ");
			query.append("\n        GET_CODE_NAME('COUNSELING_SHORT_CD',COUSELING_SHORT_CD,'') COUSELING_SHORT_NM,USER_NAME,STUDENT_PHONE, ");
			query.append("\n        GET_USER_TYPE_NAME(CONSULTANT_TYPE_CD,CONSULTANT_RAWID,ACADEMY_RAWID) CONSULTANT_NM, ");
			query.append("\n        GET_USER_TYPE_NAME(RECEIVER_TYPE_CD,RECEIVER_RAWID, ACADEMY_RAWID) RECEIVER_NM, TO_CHAR(RECEIVE_DT,'YYYY-MM-DD') RECEIVE_DT, GET_CODE_NAME('COUNSELING_STATUS_CD',COUSELING_STATUS_CD,'') COUSELING_STATUS_NM ");
			query.append("\n  FROM COUNSELING_TRX  ");
			query.append("\n WHERE ACADEMY_RAWID = ? ");
			dataList.add(academy_rawid);
			
			if(day.equals("")) {
				query.append("\n    AND TO_CHAR(TO_DATE(RESERVE_DATE),'YYYYMM') = ? ");
				dataList.add(year+month);
			} else if(!day.equals("")){
				query.append("\n   AND TO_CHAR(TO_DATE(RESERVE_DATE),'YYYYMMDD') = ? ");
				dataList.add(year+month+day);
			}
			if(!search3.equals("")) {
				query.append("\n   AND COUSELING_KIND_CD = ? ");
				dataList.add(search3);
			}
			rowset = das.select(null, query.toString(), dataList);

		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}

		return rowset;
	}
	
	/**
	 * Feeds the counseling tabs; query_gb and the request flags pick the query. t1 with tab_gb
	 * empty or 1 averages level-test marks per month across the academy. t1 with tab_gb 2 sums the
	 * student's quiz marks per month. classList lists the student's NC classes. t2 lists the book
	 * contents of those classes, or of tab_class_rawid alone.
	 */
	public LinkedList counselingTabList(ActionForward forward, HttpServletRequest req, DAS3 das, String query_gb) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		// The student here is the user_rawid request parameter, which shadows the session field of
		// the same name.
		String user_rawid = CommonUtil.voidNull(req.getParameter("user_rawid"));
		String tab1_gb = CommonUtil.voidNull(req.getParameter("tab_gb"));
		String class_gb = CommonUtil.voidNull(req.getParameter("class_gb"));
		String tab_class_rawid = CommonUtil.voidNull(req.getParameter("tab_class_rawid"));
		
		try {
			if(query_gb.equals("t1") && (tab1_gb.equals("") || tab1_gb.equals("1") )){// 레벨 테스트 
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"성적추이(레벨테스트)*/");
				// TRUNC(AVG(..),1) cuts the average to one decimal without rounding: 87.46 becomes
				// 87.4.
				query.append("\n SELECT TRUNC(AVG(OT.TOTAL_MARK),1) TOTAL_MARK, TO_CHAR(LT.CREATE_DT,'YYYY-MM') CREATE_DT  FROM LT_TEST_TRX LT ");
				query.append("\n  INNER JOIN LT_TEST_OBJECT_TRX OT ON LT.RAWID=OT.LT_TEST_TRX_RAWID ");
				query.append("\n  WHERE LT.ACADEMY_RAWID= ? AND LT.SMLEVEL_TYPE_CD='SLT' ");
				query.append("\n  GROUP BY TO_CHAR(LT.CREATE_DT,'YYYY-MM') ");
				dataList.add(academy_rawid);
				if(!user_type.equals("AT") && user_type.equals("T")){
					
				}
				query.append("\n  ORDER BY CREATE_DT ");
			}else if(query_gb.equals("t1") && tab1_gb.equals("2")) {//성취도 평가 
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"성적추이(성취도평가)*/");
				// POINT adds the five mark columns of each quiz and sums them over the month:
				// quizzes totalling 40 and 45 give 85.
				query.append("\n SELECT TO_CHAR(CREATE_DT,'YYYY-MM') CREATE_DT,SUM(VOCA_MARK+ORDER_MARK+BLANK_MARK+COMPOSITION_MARK+LISTENING_MARK) POINT FROM TESTWIZARD_QUIZ_TRX ");
				query.append("\n  WHERE USER_RAWID=? AND TEST_YN='Y' ");
				query.append("\n  GROUP BY TO_CHAR(CREATE_DT,'YYYY-MM') ");
				query.append("\n  ORDER BY CREATE_DT ");
				dataList.add(user_rawid);
			}else if(query_gb.equals("classList") ) { //학급정보
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"학습교재(학급)*/");
				query.append("\n SELECT DISTINCT CM.CLASS_NAME, CM.RAWID FROM CLASS_USER_LINK_MST CU, COUNSELING_TRX CT,CLASS_MST CM ");
				query.append("\n  WHERE CU.USER_RAWID = ? AND CU.CLASS_KIND_CD = 'NC' ");
				// The outer join to COUNSELING_TRX keeps students who have no counseling record;
				// DISTINCT removes the repeated classes it produces when a student has several
				// records.
				query.append("\n    AND CT.USER_RAWID(+) = CU.USER_RAWID ");
				query.append("\n    AND CU.CLASS_RAWID=CM.RAWID ");
				query.append("\n    AND CM.ACADEMY_RAWID = ? "); 
				dataList.add(user_rawid);
				dataList.add(academy_rawid);
			}else if(query_gb.equals("t2"))  { // 학습교재 학급별
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"학습교재*/");
				query.append("\n SELECT DISTINCT CL.CLASS_NAME, CB.CLASS_RAWID, GET_CODE_NAME('COMPANY_CD',SM.COMPANY_CD,'') COMPANY_NM, ");
                query.append("\n        GET_CODE_NAME('STUDY_TYPE',CM.STUDY_TYPE,'N') STUDY_NM,BM.BOOK_NAME, CM.TITLE,");
                query.append("\n        TO_CHAR(CB.START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(CB.END_DT,'YYYY-MM-DD') END_DT  ");
                query.append("\n   FROM CONTENTS_MST CM, BOOK_MST BM, CLASS_BOOK_LINK_MST CB, SERIES_MST SM, CLASS_MST CL  ");
                query.append("\n  WHERE CM.UNIT_LEVEL= BM.BOOK_CD AND CM.DEL_YN = 'N' ");
                query.append("\n    AND BM.RAWID = CB.BOOK_RAWID AND BM.DEL_YN = 'N' ");
                query.append("\n    AND SM.SERIES_CD = BM.SERIES_CD AND SM.DEL_YN = 'N' ");
                query.append("\n    AND CB.ACADEMY_RAWID = ? ");
                query.append("\n    AND CB.CLASS_RAWID = CL.RAWID ");
				dataList.add(academy_rawid);
				// class_gb empty or 1 selects every class the student is enrolled in, through the
				// subquery; any other value selects the single tab_class_rawid.
				if(!class_gb.equals("") && !class_gb.equals("1")) {
					query.append("\n    AND CLASS_RAWID = ? ");
					dataList.add(tab_class_rawid);
				}else {
					query.append("\n    AND CLASS_RAWID IN ( ");
					query.append("\n SELECT CM.RAWID FROM CLASS_USER_LINK_MST CU, COUNSELING_TRX CT,CLASS_MST CM ");
					query.append("\n  WHERE CU.USER_RAWID = ? AND CU.CLASS_KIND_CD = 'NC' ");
					query.append("\n    AND CT.USER_RAWID(+) = CU.USER_RAWID ");
					query.append("\n    AND CU.CLASS_RAWID=CM.RAWID ");
					query.append("\n    AND CM.ACADEMY_RAWID = ? ");
					query.append("\n    ) ");
					dataList.add(user_rawid);
					dataList.add(academy_rawid);
				}
				query.append("\n  ORDER BY CLASS_RAWID ");
			}
			
			
			rowset = das.select(null, query.toString(), dataList);
		} catch(Exception e){
			logger.error(e.getMessage(), e);
		}

		return rowset;
	}
	
}
