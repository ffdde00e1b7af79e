/*
 * Serves a logged-in student's study records as a servlet command: execute reads the user id from
 * the session, chooses the JSP to forward to, and dispatches on the "method" parameter to one
 * handler. The init, request_series, enquiry_study and detail_view handlers run named-parameter
 * SQL through the shared DAS2 and put that DAS2 on the request as "record", with the result name
 * in "record_name", for the JSP to read. The mng and list handlers create their own DAS3 and store
 * its select result directly as "study_class" or "study_list". Per-request values (rawid, sql,
 * returnURL) live in instance fields shared by all handlers, and getClassRawid can replace
 * returnURL with the error page.
 */
package com.torbefen.student.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class Student_StudyAction implements Command {
    DBRecord row = null;
    /**
     * Filled again on each request outside sitemap mode; put overwrites the same six keys, so the
     * map never grows.
     */
    HashMap<String, String> method2url = new HashMap<String, String>();
    String user_type = "";
    /**
     * Session user id, set at the start of each execute and read by every handler as a bind value.
     */
    String rawid = "";
    String academy_rawid = "";
    /**
     * Text of the query last built by a handler, printed to stdout when that handler's select
     * fails.
     */
    String sql = "";
	/**
	 * Label passed to the error printer to identify where an exception came from.
	 */
	String fileName = "/com/mit/torbefen/student/action/Student_StudyAction.java";
	Logger logger 	= Logger.getLogger(getClass());
	/**
	 * Forward target for this request; a handler may change it after execute sets it.
	 */
	protected String returnURL = "";
	
    // 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
    public synchronized ActionForward execute(HttpServletRequest req,
            HttpServletResponse res) {
        ActionForward forward = new ActionForward();
        HttpSession session = req.getSession();
        IHashMap columnMap = new IHashMap();
        DAS2 das = null;
        DAS3 das3 = null;
        
        String method = req.getParameter("method");
        String leftmenu = req.getParameter("leftmenu");
        // The session attribute "rawid" identifies the logged-in user; every query below is scoped
        // to it.
        rawid = (String) session.getAttribute("rawid");

        // No user in the session: forward to the end-of-session page before any database work.
        if (rawid == null) {
            forward.setRedirect(false);
            forward
                    .setURL("/common/end_session.jsp");
            return forward;
        }
        
        // In sitemap mode the target comes from the returnURL parameter, and an absent or empty
        // value falls back to the configured template path.
        if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
        	returnURL = req.getParameter("returnURL")==null?"":req.getParameter("returnURL");
        	if(returnURL.equals("")) returnURL = AppConfig.getInstance().getTemplatePath();
        }else {
			// 개별 method -> jsp
			method2url.put("init", "/student/student_study.jsp");
			method2url.put("request_series", "/student/student_study_action.jsp");
			method2url.put("enquiry_study", "/student/student_study_action.jsp");
			method2url.put("detail_view", "/student/study_detailview.jsp");
			method2url.put("mng","/student/studentStudyMng.jsp");
			method2url.put("list","/student/studentStudyList.jsp");
			// Maps the method name to its JSP, so mng, for example, forwards to
			// studentStudyMng.jsp.
			returnURL = method2url.get(method);
        }

        try {
            // One DAS2 per request, shared by the handlers that take it; das3 is still null here,
            // and the mng and list handlers create their own DAS3.
            das = new DAS2(AppConfig.getInstance().getDBName());

            // A missing method parameter makes this equals call throw NullPointerException, which
            // the catch below logs before the forward still happens.
            if (method.equals("init")) {
                init(das, req, columnMap);
            } else if (method.equals("request_series")) {
                request_series(das, req, columnMap);
            } else if (method.equals("enquiry_study")) {
                enquiry_study(das, req, columnMap);
            } else if (method.equals("detail_view")) {
                detail_view(das, req, columnMap);
            } else if(method.equals("mng")){
            	studentStudyMng(das3,req); //학습 현황
            } else if(method.equals("list")){
            	studentStudyList(das3,req); //학습목록
            }

        } catch (Exception e) {
        	// Errors are only logged; the request still forwards to returnURL, so the JSP sees
        	// whatever attributes were set before the failure.
        	Exception_Error_Print.error_print(e, this.fileName, "main");
        }
        // Both values are echoed back so the JSP can mark the active menu and branch on the
        // method.
        req.setAttribute("leftmenu", leftmenu);
        req.setAttribute("method", method);
        forward.setRedirect(false);
        forward.setURL(returnURL);
        return forward;
    }
    
    /**
     * Collects every class id linked to the session user into a comma-separated list for SQL IN
     * clauses: rows 3 and 7 build ",3,7" and return "3,7". With no rows it returns "", sets
     * ERROR_MSG and switches returnURL to the error page. The finally block closes the DAS2 it was
     * given.
     */
    public String getClassRawid(DAS2 das, HttpServletRequest req) {
        DBRecord row = null;
        String class_rawid = "";
		IHashMap columnMap = new IHashMap();
		
		try {
            sql = "SELECT CLASS_RAWID FROM CLASS_USER_LINK_MST WHERE USER_RAWID = :u_rawid";
            columnMap.put("u_rawid", rawid);
            das.select("getClassRawid", sql, columnMap);
			
            while (das.next("getClassRawid")) {
                row = das.getRecord("getClassRawid");
                // Each id is prefixed with a comma, so the leading comma is stripped once the loop
                // ends.
                class_rawid = class_rawid.concat("," + row.getInt("CLASS_RAWID"));
            }
            
            if (class_rawid.equals("")) {
                req.setAttribute("ERROR_MSG", "학급에 배정되어 있지 않습니다. 학원에 문의 하세요.");
                returnURL = "/common/error.jsp";
            } else {
                class_rawid = class_rawid.substring(1);
            }
        } catch (Exception e) {
            System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "classRawid");
        }finally{
			das.close();
        }

        return class_rawid;
    }

    /**
     * Lists the study codes, with their names and today's date, of the non-deleted series attached
     * to any of the user's classes. Without a class it returns at once, leaving getClassRawid's
     * error page as the target.
     */
    public void init(DAS2 das, HttpServletRequest req, IHashMap columnMap) {
        String class_rawid = this.getClassRawid(das, req);
        
        if(class_rawid.equals("")) {
        	return;
        }
        
        try {
            sql = "SELECT /* use:web; location:" + this.getClass().getName() + " */" +
                    "cm.code, cm.name, TO_CHAR(sysdate, 'YYYY-MM-DD') to_day " +
                    "FROM class_series_mst cs " +
                    "INNER JOIN series_mst sm " +
                    "ON sm.rawid = cs.series_rawid " +
                    "AND sm.del_yn = 'N' " +
                    "INNER JOIN code_mst cm " +
                    "ON cm.category = 'STUDY_CD' " +
                    "AND cm.code = sm.study_cd " +
                    "AND cm.use_yn = 'Y' " +
                    "WHERE cs.class_rawid IN (" + class_rawid + ")" +
                    "GROUP BY cm.rawid, cm.code, cm.name " +
                    "ORDER BY cm.rawid";

            // The query has no bind parameters, so the map is emptied of anything a caller put in
            // it.
            columnMap.clear();

            das.select("select_study_type", sql, columnMap);

        } catch (Exception e) {
            System.out.println(sql);
			Exception_Error_Print.error_print(e, this.fileName, "init");
        }
        // The DAS2 itself is the record; the JSP reads rows from it under the result name given
        // next.
        req.setAttribute("record", das);
        req.setAttribute("record_name", "select_study_type");
    }

    /**
     * Lists the series of the requested study type that belong to the user's classes, grouped so
     * each series appears once. Unlike init it does not return early when the class list is empty,
     * but returnURL has then already been switched to the error page.
     */
    public void request_series(DAS2 das, HttpServletRequest req, IHashMap columnMap) {
        String study_cd = req.getParameter("study_type");

        sql = "SELECT * /* use:web; location:" + this.getClass().getName() + " */ " +
                "FROM " +
                "(SELECT sm.rawid, sm.series_cd, sm.series_name FROM class_series_mst cs " + 
                "INNER JOIN series_mst sm ON sm.study_cd = :study_cd " + 
                "AND sm.del_yn = 'N' AND sm.rawid = cs.series_rawid WHERE cs.class_rawid IN (" + this.getClassRawid(das, req) + ")" + 
                "GROUP BY sm.rawid,sm.series_cd, sm.series_name " + 
                "ORDER BY sm.rawid) ";
                
        // Binds the study_type parameter to :study_cd in the join condition.
        columnMap.put("study_cd", study_cd);

        try {
            das.select("request_series", sql, columnMap);
        } catch (Exception e) {
            System.out.println(sql);
			Exception_Error_Print.error_print(e, this.fileName, "request_series");
        }
        // Overrides the method attribute that execute sets later with the same value.
        req.setAttribute("method", "request_series");
        req.setAttribute("record", das);
        req.setAttribute("record_name", "request_series");
    }

    /**
     * Searches the user's study records in a date range, with optional filters appended as SQL
     * text and bound values. Dates are joined from year, month and day parameters with hyphens; a
     * missing study_type, series_list (when study_type is set) or study_div parameter throws
     * NullPointerException, which propagates to execute's catch.
     */
    public void enquiry_study(DAS2 das, HttpServletRequest req, IHashMap columnMap) {
        String start_date = req.getParameter("sYear") + "-" + 
        					req.getParameter("sMonth") + "-" + 
        					req.getParameter("sDay");
        String end_date = req.getParameter("eYear") + "-" + 
				req.getParameter("eMonth") + "-" + 
				req.getParameter("eDay");
        String study_type = req.getParameter("study_type");
        String series_list = req.getParameter("series_list");
        String study_div = req.getParameter("study_div");
        String order_by = req.getParameter("order_by");

        // A local variable that shadows the field, so the field sql keeps its previous value
        // during this method.
        String sql = "";
        sql = "SELECT * /* use:web; location:" + this.getClass().getName() + " */ " + 
                "FROM (SELECT us.rawid, us.user_homework_rawid, cm.name, sm.series_name, " + 
                "us.title, TO_CHAR(us.start_dt, 'YYYY-MM-DD') start_dt, " + 
                "TO_CHAR(us.end_dt, 'YYYY-MM-DD') end_dt, us.progress, us.detail_progress, " + 
                "DECODE(us.user_homework_rawid, NULL, '학습', '숙제') type ," + 
                "UH.DEL_YN " + 
                "FROM user_study_trx us " + 
                "INNER JOIN series_mst sm " + 
                "ON sm.series_cd = us.sub_category_cd " + 
                "AND SM.DEL_YN = 'N' " + 
                "AND SM.STUDY_CD != 'SH' " + 
                "INNER JOIN code_mst cm " + 
                "ON cm.category = 'STUDY_CD' " + 
                "AND cm.code = sm.study_cd " +
                "LEFT JOIN USER_HOMEWORK_TRX UH "+
                "ON UH.RAWID = US.USER_HOMEWORK_RAWID AND UH.USER_RAWID = "+rawid+" AND UH.DEL_YN = 'N' " +
                "INNER JOIN CLASS_USER_LINK_MST CLM " + 
                "ON US.USER_RAWID = CLM.USER_RAWID " +
                "INNER JOIN CLASS_SERIES_MST CSM " +
                "ON CLM.CLASS_RAWID = CSM.CLASS_RAWID " +  
                "   WHERE us.user_rawid = :rawid " + 
                "AND us.start_dt BETWEEN TO_DATE(:start_dt) AND TO_DATE(:end_dt) + 1 " + 
                "AND SM.RAWID = CSM.SERIES_RAWID " +
                "";
				
        // The start and end dates are bound as strings and converted by TO_DATE in the query;
        // adding 1 to the end date makes the whole end day fall inside BETWEEN.
        columnMap.put("rawid", rawid);
        columnMap.put("start_dt", start_date);
        columnMap.put("end_dt", end_date);

        // The series filter applies only together with a study type, so series_list is ignored
        // when study_type is empty.
        if (!(study_type.equals(""))) {
            sql = sql.concat("AND cm.code = :study_type ");
            columnMap.put("study_type", study_type);

            if (!series_list.equals("")) {
                sql = sql.concat("AND us.sub_category_cd = :series_list ");
                columnMap.put("series_list", series_list);
            }
        }

        // H keeps only homework rows, S keeps only self-study rows, and any other value keeps
        // both.
        if (study_div.equals("H")) {
            sql = sql.concat("AND us.user_homework_rawid IS NOT NULL ");
        } else if (study_div.equals("S")) {
            sql = sql.concat("AND us.user_homework_rawid IS NULL ");
        }

        // only a fixed sort direction goes into the query text
        String order_dir = "DESC".equalsIgnoreCase(order_by) ? "DESC" : "ASC";
        // The ")" closes the subquery opened after FROM; the text after "--" is an SQL line
        // comment and adds no condition.
        sql = sql.concat("ORDER BY us.start_dt " + order_dir + ") " + "--WHERE DEL_YN IS NOT NULL");

        try {
            das.select("enquiry_study", sql, columnMap);
        } catch (Exception e) {
			Exception_Error_Print.error_print(e, this.fileName, "enquiry_study");
        }
        req.setAttribute("record", das);
        req.setAttribute("record_name", "enquiry_study");
    }

    /**
     * Loads one study record's times, scores and answer lists, plus any recording script and path
     * from the left join, which repeats the study columns once per recording. The USER_RAWID
     * condition returns no rows for a study id that belongs to another user.
     */
    public void detail_view(DAS2 das, HttpServletRequest req, IHashMap columnMap) {
        String study_rawid = req.getParameter("study_rawid");

        sql = "SELECT /* use:web; location:" + this.getClass().getName() + " */ " +
                "st.total_time, st.study_time, st.study_ratio, st.start_dt, st.end_dt, st.study_point, " +
                "ST.LC_ANSWER, ST.WORD_LIST, ST.DT_LIST, ST.TL_LIST, ST.CP_LIST, " +
                "RT.SCRIPT, RT.PATH " +
                "FROM USER_STUDY_TRX st " +
                "LEFT JOIN user_record_trx rt " +
                "ON rt.user_study_trx_rawid = st.rawid " +
                "WHERE ST.RAWID = :study_rawid " +
                "AND ST.USER_RAWID = :rawid ";
        // Both values are bound by name: the requested study id and the session user id.
        columnMap.put("study_rawid", study_rawid);
        columnMap.put("rawid", rawid);
        try {
            das.select("study_detail", sql, columnMap);
        } catch (Exception e) {
			Exception_Error_Print.error_print(e, this.fileName, "request_detail_view");
        }

        req.setAttribute("record", das);
        req.setAttribute("record_name", "study_detail");
    }
	
	// 학습현황 Main
	public void studentStudyMng(DAS3 das, HttpServletRequest req){
		// DAS3 takes positional "?" parameters, bound in the order values are added to this list.
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		try{
			// The DAS3 argument is replaced by a new instance built from the configured database
			// name.
			das = new DAS3(AppConfig.getInstance().getDBName());	
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
			query.append("\n SELECT CLASS_RAWID,CLASS_NAME,USER_RAWID    ");
			query.append("\n   FROM CLASS_USER_LINK_MST CU, CLASS_MST CM  ");
			// Only classes whose kind code is 'NC' are returned for the user.
			query.append("\n  WHERE CU.CLASS_RAWID=CM.RAWID AND CM.CLASS_KIND_CD = 'NC'     ");
			query.append("\n  AND CU.USER_RAWID = ? ");
			dataList.add(rawid);
			// The select result is stored directly as study_class; if an exception is logged
			// instead, the attribute is never set.
			req.setAttribute("study_class",das.select(null, query.toString(), dataList));
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		
	}
	
	// 학습목록
	public void studentStudyList(DAS3 das, HttpServletRequest req){
		// Each "?" appended below is matched by a dataList.add in the same order, so the two must
		// change together.
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		// Absent filters become empty strings, and an empty string skips that filter.
		String search_class = req.getParameter("search_class")==null?"":req.getParameter("search_class");
		String search_gb    = req.getParameter("search_gb")==null?"":req.getParameter("search_gb");
		String search_dt1	= req.getParameter("search_dt1")==null?"":req.getParameter("search_dt1");
		String search_dt2	= req.getParameter("search_dt2")==null?"":req.getParameter("search_dt2");
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());	
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
			query.append("\n SELECT * FROM ( ");
			// Homework study rows, labelled HW: each homework joined to its study record and to
			// its content and book names.
			query.append("\n\t\t SELECT 'HW' GB,UH.RAWID USER_HOMEWORK_RAWID,UH. CLASS_RAWID, UH.USER_RAWID, US.RAWID, ");
			query.append("\n\t\t        BM.BOOK_NAME, CM.TITLE, '' WRITING_TITLE, ");
			query.append("\n\t            TO_CHAR(UH.START_DT,'YYYY-MM-DD') START_DT, TO_CHAR(UH.END_DT,'YYYY-MM-DD') END_DT, TO_CHAR(UH.SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT, ");
			query.append("\n\t\t        UH.CHECK_YN,UH.CHECK_CD,TO_CHAR(UH.CHECK_DT,'YYYY-MM-DD') CHECK_DT, ");
			query.append("\n                US.DETAIL_PROGRESS,US.QUIZ_MARK, ");			
			query.append("\n\t\t        '' WRITING_YN, '' REWRITING_YN, '' WRITING_CHECK_CD ");
			query.append("\n\t\t   FROM USER_HOMEWORK_TRX UH, CONTENTS_MST CM, BOOK_MST BM, USER_STUDY_TRX US ");
			query.append("\n\t\t  WHERE UH.DEL_YN = 'N' ");
			query.append("\n   \t\t    AND UH.CONTENTS_RAWID= CM.RAWID ");
			query.append("\n\t\t    AND CM.UNIT_LEVEL=BM.BOOK_CD ");
			query.append("\n\t\t    AND US.USER_HOMEWORK_RAWID IS NOT NULL ");
			query.append("\n\t\t    AND UH.RAWID=US.USER_HOMEWORK_RAWID ");
			query.append("\n\t  UNION ALL ");
			// Homework writing rows, labelled H_ES, with RAWID fixed at 0; a UNION ALL matches
			// columns by position, so every branch keeps the same column order.
			query.append("\n\t\t SELECT 'H_ES' GB, UH.RAWID USER_HOMEWORK_RAWID,UH. CLASS_RAWID, UH.USER_RAWID, 0 RAWID, ");
			query.append("\n\t\t        BM.BOOK_NAME, CM.TITLE,WRITING_TITLE, ");
			query.append("\n\t\t        TO_CHAR(WRITING_DT,'YYYY-MM-DD') AS START_DT, TO_CHAR(WRITING_DT,'YYYY-MM-DD') END_DT,TO_CHAR(UH.SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT, ");
			query.append("\n\t\t        UH.CHECK_YN,UH.CHECK_CD,TO_CHAR(UH.CHECK_DT,'YYYY-MM-DD') CHECK_DT, ");
			query.append("\n\t\t        '' , 0 , ");
			query.append("\n\t\t        WRITING_YN, REWRITING_YN, WRITING_CHECK_CD ");
			query.append("\n\t\t   FROM WRITING_USER_TRX WU, USER_HOMEWORK_TRX UH,CONTENTS_MST CM, BOOK_MST BM ");
			query.append("\n\t\t  WHERE USER_HOMEWORK_RAWID IS NOT NULL ");
			query.append("\n\t\t    AND UH.CONTENTS_RAWID= CM.RAWID ");
			query.append("\n\t\t    AND CM.UNIT_LEVEL=BM.BOOK_CD ");
			query.append("\n\t\t    AND UH.DEL_YN = 'N' ");
			query.append("\n\t\t    AND WU.USER_HOMEWORK_RAWID=UH.RAWID ");
			query.append("\n  \t\t    AND WU.DEL_YN = 'N' ");
			query.append("\n \t  UNION ALL ");
			// Self-study rows, labelled SS, with no homework link; the study start date also
			// serves as SUBJECT_DT for date filtering and sorting.
			query.append("\n\t\t SELECT 'SS' GB, 0 USER_HOMEWORK_RAWID,CLASS_RAWID,USER_RAWID, US.RAWID, ");
			query.append("\n\t\t        BM.BOOK_NAME, CM.TITLE, '', ");
			query.append("\n\t\t        TO_CHAR(US.START_DT,'YYYY-MM-DD') START_DT, TO_CHAR(US.END_DT,'YYYY-MM-DD') END_DT, TO_CHAR(US.START_DT,'YYYY-MM-DD')SUBJECT_DT, ");
			query.append("\n\t\t        '' ,'', '', ");
			query.append("\n\t\t        US.DETAIL_PROGRESS,US.QUIZ_MARK, ");
			query.append("\n                '' , '' , '' ");
			query.append("\n\t\t   FROM USER_STUDY_TRX US, CONTENTS_MST CM, BOOK_MST BM ");
			query.append("\n\t\t  WHERE USER_HOMEWORK_RAWID IS NULL ");
			query.append("\n   \t\t    AND US.CONTENTS_RAWID= CM.RAWID ");
			query.append("\n \t\t    AND CM.UNIT_LEVEL=BM.BOOK_CD ");
			query.append("\n  \t  UNION ALL ");
			// Writing done outside homework, labelled ES, with empty book and title columns.
			query.append("\n\t\t SELECT 'ES' GB, 0 USER_HOMEWORK_RAWID,CLASS_RAWID,USER_RAWID, 0 RAWID, ");
			query.append("\n\t\t        '' , '' , WRITING_TITLE, ");
			query.append("\n\t            TO_CHAR(WRITING_DT,'YYYY-MM-DD') START_DT, TO_CHAR(WRITING_DT,'YYYY-MM-DD') END_DT, TO_CHAR(SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT, ");
			query.append("\n\t\t        '','','', ");
			query.append("\n\t\t        '', 0, ");
			query.append("\n\t\t        WRITING_YN, REWRITING_YN, WRITING_CHECK_CD ");
			query.append("\n\t\t   FROM WRITING_USER_TRX WU ");
			query.append("\n\t\t  WHERE USER_HOMEWORK_RAWID IS NULL ");
			query.append("\n\t\t    AND WU.DEL_YN = 'N' ");
			query.append("\n\t\t ) A ");
			// The outer filter applies to all four branches at once, binding the session user
			// first.
			query.append("\n\t\t WHERE USER_RAWID = ? ");
			dataList.add(rawid);
			if(!search_class.equals("")){
				query.append("\n\t\t   AND CLASS_RAWID = ? ");
				dataList.add(search_class);
			}
			// SS shows only self-study; any other non-empty value also includes H_ES, so
			// search_gb=ES gives GB IN ('H_ES','ES').
			if(!search_gb.equals("") && search_gb.equals("SS")){
				query.append("\n           AND GB = ? ");
				dataList.add(search_gb);
			}else if(!search_gb.equals("") && !search_gb.equals("SS")){
				query.append("\n           AND GB IN ('H_ES',?) ");
				dataList.add(search_gb);
			}if(!search_dt1.equals("") && !search_dt2.equals("")){
				query.append("\n\t\t   AND SUBJECT_DT BETWEEN ? AND ? ");
				dataList.add(search_dt1);
				dataList.add(search_dt2);
			}
			// SS and ES rows carry 0 as USER_HOMEWORK_RAWID, so they sort after homework rows with
			// positive ids.
			query.append("\n\t  ORDER BY USER_HOMEWORK_RAWID DESC,SUBJECT_DT, BOOK_NAME,TITLE,WRITING_TITLE ");
			req.setAttribute("study_list",das.select(null, query.toString(), dataList));
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}
}
