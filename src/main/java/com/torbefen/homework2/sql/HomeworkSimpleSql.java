/*
 * Builds and runs Oracle report queries on homework and writing activity, grouped per student,
 * class or tutor, with filters taken from method arguments and HttpServletRequest parameters.
 * Every public method follows one pattern: it stores a new DAS3 built from AppConfig's database
 * name in the shared das field, appends a block-comment header and the SQL text to a StringBuffer,
 * fills a list of bind values in the same order as the '?' placeholders, and returns what
 * das.select yields. Any exception inside the try is logged, and the method then returns the empty
 * LinkedList it started with. Caller-supplied sort text reaches the SQL only through orderColumns
 * and orderDirection, and numeric filters only after Integer.parseInt or Long.parseLong. Homework
 * branches read USER_HOMEWORK_TRX progress values, while writing branches read WRITING_USER_TRX
 * flags.
 */
package com.torbefen.homework2.sql;

import GarveTec.Base.DBAPI.DBHandler.DBRecord;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * The das field is replaced by every query method before use, so after a call it holds the DAS3
 * from the most recent query.
 */
public class HomeworkSimpleSql {

	private String sql = "";
	/**
	 * Null until the first query method runs; each method assigns a fresh DAS3 at the start of its
	 * try block and uses it only within that call.
	 */
	DAS3 das = null;
	
	/** 로그용 Logger 선언*/
	Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Returns one row per class and student for the classes of a tutor (user_type "T") or of an
	 * academy, covering homework due from the request's temp_day through temp_day plus period
	 * days. The class_list and pass_avg parameters must be present: a null value makes the equals
	 * calls at the filter step throw, which is caught and yields an empty list. A null user_type
	 * fails the same way at the WHERE choice.
	 */
	public LinkedList getStudentRate(String academy_rawid, String period, String user_type, String user_rawid, HttpServletRequest req) {

   	 	// Stays empty if anything in the try fails, so callers get an empty list rather than an
   	 	// exception.
   	 	LinkedList rowset = new LinkedList();
   	 	LinkedList<String> dataList = new LinkedList<String>();
        
        StringBuffer query = new StringBuffer(32);
   	 	// temp_day is the start date; it is bound twice, once for each end of the date range.
   	 	String enquiry_dt = req.getParameter("temp_day");
   	 	String class_list = req.getParameter("class_list");
        String pass_avg = req.getParameter("pass_avg");
        
        try{
            // A new DAS3 per call, built from the database name held by AppConfig.
            das = new DAS3(AppConfig.getInstance().getDBName()); 
            // The leading block comment names the class inside the statement text; the database
            // ignores it when executing.
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            
            query.append("\n SELECT * FROM (");
            query.append("\n SELECT CLASS_RAWID, CLASS_NAME, DESCRIPTION , CLASS_USER_CNT, HW_CNT,");
            // Homework rows per student in the class, truncated; DECODE returns 0 for a class with
            // no users instead of dividing by zero. Example: HW_CNT 23 over CLASS_USER_CNT 5 gives
            // TRUNC(4.6) = 4.
            query.append("\n       DECODE(CLASS_USER_CNT, 0, 0, TRUNC(HW_CNT / CLASS_USER_CNT)) HW_DAY_AVG , ");
            query.append("\n       PASS_HW_CNT, PASS_COMP_CNT, ");
            // Mean progress over due homework as a whole percent: the summed PROGRESS divided by
            // 100 per due item. Example: three due items at 100, 50 and 0 give 150 / 300 * 100 =
            // 50. DECODE yields 0 when the student has nothing due yet.
            query.append("\n       DECODE(PASS_HW_CNT, 0, 0, TRUNC(SUM_PASS_PROGRESS / (PASS_HW_CNT * 100) * 100))  PASS_AVG,USER_ID,USER_NM,USER_RAWID, ");
            // Ranks students inside each class by due-homework count ascending, so ties share a
            // rank and the student with the most due items gets the highest number.
            query.append("\n       RANK() OVER (PARTITION BY CLASS_RAWID ORDER BY PASS_HW_CNT) AS RANK ");
            query.append("\n  FROM ( ");
            // The window functions give the same values for every homework row of one class and
            // student, so DISTINCT reduces the join to one row per class-student pair.
            // CLASS_USER_CNT and HW_CNT are partitioned by class only, so they repeat across that
            // class's students.
            query.append("\n       SELECT DISTINCT CM.RAWID CLASS_RAWID, CM.CLASS_NAME     , CM2.DESCRIPTION, CM2.CODE_ORDER     , UH.USER_RAWID, UM.USER_ID,UM.NAME AS USER_NM, ");
  		    query.append("\n       \t\tCOUNT(DISTINCT UH.USER_RAWID) OVER (PARTITION BY UH.CLASS_RAWID) CLASS_USER_CNT,  ");
           	query.append("\n       \t\tCOUNT(UH.RAWID) OVER (PARTITION BY UH.CLASS_RAWID) HW_CNT,   ");
            // A homework counts as due when its SUBJECT_DT is not later than today's date rendered
            // as YYYY-MM-DD; later dates are left out of all three PASS sums.
            query.append("\n      \t\tSUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ELSE 0 END) OVER (PARTITION BY UH.CLASS_RAWID,UH.USER_RAWID) PASS_HW_CNT, ");
            query.append("\n       \t\tSUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.PROGRESS = 100 THEN 1 ELSE 0 END) OVER (PARTITION BY UH.CLASS_RAWID,UH.USER_RAWID) PASS_COMP_CNT,   ");
            query.append("\n\t\t \t\tSUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS ELSE 0 END) OVER (PARTITION BY UH.CLASS_RAWID,UH.USER_RAWID) SUM_PASS_PROGRESS ");
            query.append("\n\t\t   FROM CLASS_MST CM     ");
            // Three bind values give the range: the start date, then the same date plus period
            // days through TO_DATE(?) + ?. With no format mask, TO_DATE parses enquiry_dt in the
            // session's default date format. Example: period 6 covers the start day and the six
            // days after it.
            query.append("\n   INNER JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID AND UH.SUBJECT_DT BETWEEN ? AND (TO_DATE(?) + ?)  AND UH.DEL_YN = 'N'       ");
            // Inner join: classes whose grade_cd has no GRADE_CD row in CODE_MST drop out of the
            // report.
            query.append("\n   INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = CM.grade_cd ");
            // Left join keeps homework whose user is absent from USER_MST; USER_ID and USER_NM are
            // then null.
            query.append("\n   LEFT JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID ");
            // Any user_type other than "T" filters by academy; the bind added later picks
            // user_rawid or academy_rawid by the same test, keeping placeholder and value aligned.
            query.append(user_type.equals("T") ? "\n   WHERE CM.TUTOR_RAWID = ? " : "\n   WHERE CM.ACADEMY_RAWID = ? ");
            query.append("\n   AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC'  ");
            // This ORDER BY sits inside the inline view; the final row order comes from the ORDER
            // BY appended after the outer filters.
            query.append("\n   ORDER BY CM2.CODE_ORDER, CM.CLASS_NAME ) ) ");
            
            // The outer WHERE gets its keyword when either filter is given and "and" only when
            // both are. Example: pass_avg "60" with an empty class_list gives " where pass_avg <=
            // 60"; adding a class_list gives " where pass_avg <= 60 and class_rawid = ? ".
            if(!class_list.equals("") || !pass_avg.equals(""))
                query.append("\n   where ");
            // pass_avg is inserted as a literal after Integer.parseInt, so text that is not an int
            // throws NumberFormatException, which is caught below.
            if(!pass_avg.equals(""))
                query.append(" pass_avg <= "+Integer.parseInt(pass_avg));
            if(!class_list.equals("") && !pass_avg.equals(""))
                query.append(" and ");
            // This placeholder comes after all the inner-query ones, so its value must be added
            // last.
            if(!class_list.equals(""))
                query.append(" class_rawid = ? ");
            // Within each class, RANK DESC lists students with more due homework first.
            query.append("\n ORDER BY CLASS_NAME,RANK DESC ");
        	
            // Bind order matches the placeholders. enquiry_dt is bound twice for the SUBJECT_DT
            // range, then period as the days added to the end date, then the tutor rawid (T) or the
            // academy rawid. The class id comes last because its placeholder is appended after the
            // inner query.
            dataList.add(enquiry_dt);
            dataList.add(enquiry_dt);
            dataList.add(period);
            dataList.add(user_type.equals("T") ? user_rawid : academy_rawid);
            if(!class_list.equals(""))
                dataList.add(class_list);
			
            // The query text and bind list go to das.select with null as the first argument; its
            // result replaces the empty list.
            rowset = das.select(null, query.toString(), dataList);
        } catch (Exception e) {
        	// The exception is logged with its stack trace and not rethrown.
        	logger.error(e.getMessage(), e);
        } 
		return rowset;
	}
	
	/**
	 * Returns per-student average completion for classes of a tutor or an academy, either for
	 * homework (enquiry_div null or starting with "H") or for writing tasks otherwise. Tutors
	 * ("T") use temp_day plus period days as the range; other users get the month from
	 * enquiry_year and enquiry_month. tutor_list and class_list are optional and null-checked, but
	 * a null pass_avg throws inside the try and gives an empty list.
	 */
	public LinkedList getCommentList(String academy_rawid, String period, String user_type, String user_rawid, HttpServletRequest req) {
   	 	LinkedList rowset = new LinkedList();
   	 	LinkedList<String> dataList = new LinkedList<String>();
        
        StringBuffer query = new StringBuffer(32);
   	 	String enquiry_dt = req.getParameter("temp_day");
        // For non-tutors the start date is rebuilt as year-month-01 from enquiry_year and
        // enquiry_month; a missing parameter is concatenated as the text null.
        if(!user_type.equals("T"))
            enquiry_dt = req.getParameter("enquiry_year")+"-"+req.getParameter("enquiry_month")+"-01";
   	 	String class_list = req.getParameter("class_list");
        String tutor_list = req.getParameter("tutor_list");
        String pass_avg = req.getParameter("pass_avg");
        String enquiry_div = req.getParameter("enquiry_div");
        
        try{
            das = new DAS3(AppConfig.getInstance().getDBName()); 
            // A missing enquiry_div falls into the homework branch.
            if(enquiry_div == null || enquiry_div.startsWith("H"))
            {
                query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            
                query.append("\n SELECT * FROM (");
                // Same whole-percent average as in getStudentRate, here computed per class and
                // student; DECODE gives 0 when nothing is due.
                query.append("\n SELECT DECODE(PASS_HW_CNT, 0, 0, TRUNC(SUM_PASS_PROGRESS / (PASS_HW_CNT * 100) * 100))  PASS_AVG,USER_ID,USER_NM,USER_RAWID,class_name ");
                query.append("\n  FROM ( ");
                // DISTINCT keeps one row per class name and student, since both sums are
                // partitioned by class and user.
                query.append("\n       SELECT DISTINCT cm.class_name,UH.USER_RAWID, UM.USER_ID,UM.NAME AS USER_NM, ");
                query.append("\n      \t\t  SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ELSE 0 END) OVER (PARTITION BY UH.CLASS_RAWID,UH.USER_RAWID) PASS_HW_CNT, ");
                query.append("\n\t\t \t  SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS ELSE 0 END) OVER (PARTITION BY UH.CLASS_RAWID,UH.USER_RAWID) SUM_PASS_PROGRESS ");
                query.append("\n\t\t FROM CLASS_MST CM     ");
                query.append("\n   INNER JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID AND UH.DEL_YN = 'N'       ");
                // For "T" the range runs from enquiry_dt to enquiry_dt plus period days. For
                // others it is the calendar month that starts at the first-of-month enquiry_dt.
                if(user_type.equals("T"))
                    query.append("                                    AND UH.SUBJECT_DT BETWEEN ? AND (TO_DATE(?) + ?)    ");
                else
                    query.append("\t\t\t\t\t\t\t\t\t  AND UH.SUBJECT_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) - 1 ");
                // Inner join on the GRADE_CD code drops classes with no matching code row, as in
                // the other reports.
                query.append("\n   INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = CM.grade_cd ");
                query.append("\n    LEFT JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID ");
                query.append("\n        WHERE CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC' ");
                if(user_type.equals("T"))
                    query.append("\n          AND CM.TUTOR_RAWID = ?");
                else
                {
                    // The academy path may narrow to one tutor; tutor_list is parsed as a long and
                    // written into the SQL as a literal, so it takes no bind value.
                    query.append("\n          AND CM.ACADEMY_RAWID = ?");

                    if(tutor_list != null && !tutor_list.equals(""))
                        query.append("\n      AND CM.TUTOR_RAWID = "+Long.parseLong(tutor_list));                        
                }
                // class_list is also a long literal with no bind; a non-numeric value throws
                // NumberFormatException, which is caught and logged.
                if(class_list != null && !class_list.equals(""))
                    query.append("\n          AND CM.RAWID = "+Long.parseLong(class_list));
                // Closes the inner and middle inline views, so the pass_avg condition below
                // applies to the computed PASS_AVG column.
                query.append("\n        ) ) ");
                    
                // pass_avg becomes an int literal after Integer.parseInt; an empty string skips
                // the filter.
                if(!pass_avg.equals(""))
                    query.append("\n   where pass_avg <= "+Integer.parseInt(pass_avg));
                query.append("\n        ORDER BY CLASS_NAME,USER_NM ");

                // The date range takes enquiry_dt twice in both cases. Tutors then supply period
                // for TO_DATE(?) + ? and user_rawid for TUTOR_RAWID = ?; other users supply only
                // academy_rawid, because the month range has no period placeholder.
                dataList.add(enquiry_dt);
                dataList.add(enquiry_dt);
                if(user_type.equals("T"))
                {
                    dataList.add(period);
                    dataList.add(user_rawid);
                }
                else
                    dataList.add(academy_rawid);
            }
            else
            {
                query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            
                query.append("\n SELECT * FROM (");
                // Writing completion percent: due tasks with WRITING_YN 'Y', times 100, over due
                // tasks, truncated. Example: 3 of 4 gives 75. DECODE tests the numerator,
                // returning 0 when nothing is written.
                query.append("\n SELECT DECODE(PASSED_WRITING_COMP_CNT, 0, 0, TRUNC(PASSED_WRITING_COMP_CNT * 100 / SUBJECT_PASSED_CNT))  PASS_AVG,USER_ID,USER_NM,USER_RAWID,class_name ");
                query.append("\n  FROM ( ");
                query.append("\n       SELECT DISTINCT CM.CLASS_NAME,WU.USER_RAWID, UM.USER_ID,UM.NAME AS USER_NM, ");
                // Writing tasks are compared with SYSDATE directly, not with a formatted date
                // string as in the homework branch.
                query.append("\n      \t\t  SUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE THEN 1 ELSE 0 END )OVER (PARTITION BY WU.CLASS_RAWID, WU.USER_RAWID) SUBJECT_PASSED_CNT, ");
                query.append("\n\t\t \t  SUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE AND WU.WRITING_YN = 'Y' THEN 1 ELSE 0 END )OVER (PARTITION BY WU.CLASS_RAWID, WU.USER_RAWID) PASSED_WRITING_COMP_CNT ");
                query.append("\n\t\t FROM CLASS_MST CM     ");
                // The writing range filters on CREATE_DT. Tutors again use start plus period days;
                // other users get ADD_MONTHS(start, 1), the first day of the next month, with no
                // day subtracted.
                if(user_type.equals("T"))
                    query.append("\n    INNER JOIN WRITING_USER_TRX WU ON WU.CLASS_RAWID = CM.RAWID AND WU.CREATE_DT BETWEEN ? AND (TO_DATE(?) + ?)    ");
                else
                    query.append("\n    INNER JOIN WRITING_USER_TRX WU ON WU.CLASS_RAWID = CM.RAWID AND WU.CREATE_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1)    ");
                query.append("\n   INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = CM.grade_cd ");
                query.append("\n    LEFT JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID  ");
                query.append("\n        WHERE CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC' ");
                if(user_type.equals("T"))
                    query.append("\n          AND CM.TUTOR_RAWID = ?");
                else
                    query.append("\n          AND CM.ACADEMY_RAWID = ?");
                // In the writing branch the tutor_list filter is appended for any user_type, not
                // only for academy users.
                if(tutor_list != null && !tutor_list.equals("")) query.append("\n      AND CM.TUTOR_RAWID = "+Long.parseLong(tutor_list));                        
                if(class_list != null && !class_list.equals(""))
                    query.append("\n        AND CM.RAWID = "+Long.parseLong(class_list));
                query.append("\n        ) ) ");
                // Same optional threshold on the computed PASS_AVG as in the homework branch.
                if(!pass_avg.equals(""))
                    query.append("\n   WHERE PASS_AVG <= "+Integer.parseInt(pass_avg));
                query.append("\n        ORDER BY CLASS_NAME,USER_NM ");

                // Same bind order as the homework branch, since both range forms and the owner
                // condition use the same placeholders.
                dataList.add(enquiry_dt);
                dataList.add(enquiry_dt);
                if(user_type.equals("T"))
                {
                    dataList.add(period);
                    dataList.add(user_rawid);
                }
                else
                    dataList.add(academy_rawid);
            }
            
            // One select runs for whichever branch was built.
            rowset = das.select(null, query.toString(), dataList);

        } 
        catch (Exception e) 
        {
        	logger.error(e.getMessage(), e);
        } 
		return rowset;
	}
	
	/**
	 * Returns an academy's monthly tutor ranking, per tutor when searchGb is "tutor" and per
	 * tutor-class pair otherwise, for homework when enquiry_div equals "HW" and writing tasks for
	 * any other value. Each query outer-joins activity totals (A) onto a full list of tutors or
	 * classes (B), so entries with no activity still appear with null or zero figures. The final
	 * ORDER BY comes from the request's sort and orderBy values after validation. A null
	 * enquiry_div or searchGb throws inside the try and yields an empty list.
	 */
	public LinkedList getTutorRate(String academy_rawid, HttpServletRequest req, String enquiry_div) {
		
   	 	LinkedList rowset = new LinkedList();
   	 	LinkedList<String> dataList = new LinkedList<String>();
      StringBuffer query = new StringBuffer(32);
   	 	// First day of the requested month, built from enquiry_year and enquiry_month.
   	 	String enquiry_dt = req.getParameter("enquiry_year")+"-"+req.getParameter("enquiry_month")+"-01";
   	 	String searchGb = req.getParameter("searchGb");
      String sort = req.getParameter("sort");
   	 	String orderBy = req.getParameter("orderBy");
         
        try{
            das = new DAS3(AppConfig.getInstance().getDBName()); 
            // Exact match on "HW" here, while the other methods test only the first letter.
            if(enquiry_div.equals("HW"))
            {
            	if(searchGb.equals("tutor"))
            	{
                    query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 숙제,강사별 */");
                    // Ranks tutors by PASS_AVG with NVL mapping nulls to 0, so tutors without
                    // homework rank together with any tutor at 0. RANK leaves gaps: averages 90,
                    // 90, 80 rank 1, 1, 3.
                    query.append("\n SELECT CLASS_USER_CNT, CLASS_CNT, PASS_HW_CNT, PASS_COMP_CNT, PASS_AVG,TUTOR_RAWID, NAME,USER_ID,CHECK_AVG,CHECK_COUNT,SUM_PASS_PROGRESS,QUIZ_MARK,RANK() OVER (ORDER BY nvl(PASS_AVG,0) DESC) AS RANK, class_rawid_list, cnt ");
                    query.append("\n   FROM ( ");
                    // SUM_PASS_PROGRESS / PASS_HW_CNT gives the same whole-percent mean as
                    // elsewhere. Example: progress totals of 250 over 3 due items give TRUNC(83.3)
                    // = 83.
                    query.append("\n \t     SELECT CLASS_USER_CNT, CLASS_CNT, PASS_HW_CNT, PASS_COMP_CNT, DECODE(PASS_HW_CNT, 0, 0, TRUNC(SUM_PASS_PROGRESS / PASS_HW_CNT))  PASS_AVG,B.TUTOR_RAWID,B.NAME,B.USER_ID,  ");
    	            // Share of due homework with CHECK_YN 'Y', as a whole percent: 2 checked of 3
    	            // due gives TRUNC(66.6) = 66.
    	            query.append("\n  \t            DECODE(PASS_HW_CNT, 0, 0, TRUNC(CHECK_COUNT / PASS_HW_CNT * 100)) CHECK_AVG, CHECK_COUNT,SUM_PASS_PROGRESS,QUIZ_MARK, class_rawid_list, cnt ");
    	            query.append("\n  \t\t   FROM (  ");
    	            query.append("\n \t              SELECT DISTINCT UH.TUTOR_RAWID, AVG(UH.QUIZ_MARK) QUIZ_MARK,  ");
            	}
            	else
            	{
                    query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 숙제,학급별 */");
		            // The per-class variant ranks by NVL(SUM_PASS_PROGRESS, 0) with DENSE_RANK,
		            // which leaves no gaps: totals 300, 300, 200 rank 1, 1, 2.
		            query.append("\n SELECT CLASS_USER_CNT, CLASS_CNT, PASS_HW_CNT, PASS_COMP_CNT, PASS_AVG,TUTOR_RAWID, NAME,USER_ID,CHECK_AVG,CHECK_COUNT,SUM_PASS_PROGRESS,CLASS_NAME,QUIZ_MARK,DENSE_RANK() OVER (ORDER BY nvl(SUM_PASS_PROGRESS,0) DESC) AS RANK, class_rawid_list, cnt  ");
		            query.append("\n   FROM ( ");
		            query.append("\n \t     SELECT CLASS_USER_CNT, CLASS_CNT, PASS_HW_CNT, PASS_COMP_CNT, NVL(DECODE(PASS_HW_CNT, 0, 0, TRUNC(SUM_PASS_PROGRESS / PASS_HW_CNT)),0)  PASS_AVG,B.TUTOR_RAWID,B.NAME,B.USER_ID, ");
    	            query.append("\n  \t            DECODE(PASS_HW_CNT, 0, 0, TRUNC(CHECK_COUNT / PASS_HW_CNT * 100)) CHECK_AVG, CHECK_COUNT,SUM_PASS_PROGRESS, B.CLASS_NAME, QUIZ_MARK, class_rawid_list, cnt ");
    	            query.append("\n  \t\t   FROM (  ");
    	            query.append("\n \t              SELECT DISTINCT UH.TUTOR_RAWID, UH.CLASS_RAWID, AVG(UH.QUIZ_MARK) QUIZ_MARK,  ");
            	} 
	            // These are plain aggregates, grouped by the GROUP BY appended after the WHERE
	            // below, unlike the window sums in the other methods.
	            query.append("\n       \t\t \t       \t\t\t COUNT(DISTINCT UH.CLASS_RAWID) CLASS_CNT, COUNT(DISTINCT UH.USER_RAWID) CLASS_USER_CNT,  ");
	            query.append("\n       \t\t    \t   \t\t     SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ELSE 0 END) PASS_HW_CNT, ");
	            query.append("\n\t\t \t\t\t   \t\t\t SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.PROGRESS = 100 THEN 1 ELSE 0 END) PASS_COMP_CNT, ");
	            query.append("\n\t\t   \t\t\t   \t\t\t SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS ELSE 0 END) SUM_PASS_PROGRESS, ");
		        query.append("\n\t\t\t\t\t   \t\t\t SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.CHECK_YN = 'Y' THEN  1 ELSE 0 END) CHECK_COUNT, ");
                // tu_class columns are selected alongside aggregates, so they also appear in the
                // GROUP BY.
                query.append("\n\t\t\t\t\t\t tu_class.class_rawid_list, tu_class.cnt ");
		        query.append("\n   \t\t\t\t   \t\t\tFROM USER_HOMEWORK_TRX UH         ");
		        // First placeholder: academy_rawid limits homework to that academy's live classes.
		        query.append("\n   \t\t              INNER JOIN CLASS_MST CM ON UH.CLASS_RAWID=CM.RAWID AND CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N'    ");
                query.append("\n                      LEFT JOIN ( /*강사의 학급목록*/ ");
                // Builds each tutor's comma-separated class list. The inner query numbers a
                // tutor's classes 1..cnt by RAWID; CONNECT BY chains rn 1 to 2 to 3 within one
                // tutor, and SYS_CONNECT_BY_PATH collects the path. Example: classes 7, 9, 12 give
                // paths ",7", ",7,9", ",7,9,12"; only the last has level = cnt, and LTRIM removes
                // the leading comma to leave "7,9,12".
                query.append("\n        \t\t\t\t\t\tSELECT TUTOR_RAWID, ltrim(sys_connect_by_path(class_rawid,','),',') class_rawid_list, cnt ");
                query.append("\n\t\t\t\t\t              FROM ( ");
                query.append("\n                \t\t\t\t\t\tSELECT CM.RAWID CLASS_RAWID,CLASS_NAME,TM.RAWID TUTOR_RAWID, TM.NAME, TM.USER_ID, row_number() over (partition by tutor_rawid order by cm.RAWID) rn, ");
                query.append("\n                \t\t\t\t\t\t\t   count(*) over (partition by tutor_rawid) cnt ");
                query.append("\n                                          FROM CLASS_MST CM, TUTOR_MST TM ");
                // Second placeholder: academy_rawid again, for the class list.
                query.append("\n                                         WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N' and CLASS_KIND_CD = 'NC' ");
                query.append("\n                                           AND CM.TUTOR_RAWID=TM.RAWID ");
                query.append("\n                                       ) ");
                // Keeping only level = cnt leaves one full path per tutor; the shorter prefixes
                // are discarded.
                query.append("\n                                 where level = cnt ");
                query.append("\n                                       start with rn = 1 ");
                query.append("\n                                  connect by prior tutor_rawid = tutor_rawid and prior rn = rn-1 ");
                // Left join, so homework by a tutor with no qualifying class in the list keeps
                // null list columns.
                query.append("\n                     ) TU_CLASS on tu_class.tutor_rawid=uh.TUTOR_RAWID ");
        		// Third and fourth placeholders: enquiry_dt, and LAST_DAY of the same date
        		// formatted as yyyy-MM-dd, giving first through last day of the month. LAST_DAY
        		// receives a string, so it is converted with the session's default date format.
        		query.append("\n                           WHERE UH.SUBJECT_DT BETWEEN  ? AND to_char(last_day(?),'yyyy-MM-dd') AND UH.DEL_YN = 'N'    ");
            	if(searchGb.equals("tutor"))
            	{
                    // The class list columns come from one tu_class row per tutor, so grouping by
                    // them still leaves one row per tutor.
                    query.append("\n                        GROUP BY UH.TUTOR_RAWID, tu_class.class_rawid_list, tu_class.cnt ) A,  ");
		            query.append("\n                        (SELECT TM.RAWID TUTOR_RAWID, TM.NAME, TM.USER_ID ");
		            query.append("\n                           FROM TUTOR_MST TM ");
		            // Fifth placeholder: academy_rawid for the full tutor list.
		            query.append("\n                          WHERE TM.ACADEMY_RAWID = ? AND TM.DEL_YN = 'N' ) B ");
                    // Oracle's (+) marks A as the optional side, so every live tutor of the
                    // academy stays in the result.
                    query.append("\n                   WHERE A.TUTOR_RAWID(+)=B.TUTOR_RAWID");
            	}
            	else
            	{       
                    // Groups by tutor and class, giving one A row per pair.
                    query.append("\n                        GROUP BY UH.TUTOR_RAWID, UH.CLASS_RAWID, tu_class.class_rawid_list, tu_class.cnt ) A,  ");
		            query.append("\n \t\t\t\t\t\t(SELECT CM.RAWID CLASS_RAWID,CLASS_NAME,TM.RAWID TUTOR_RAWID, TM.NAME, TM.USER_ID ");
		            query.append("\n \t\t\t\t\t\t   FROM CLASS_MST CM, TUTOR_MST TM  ");
		            query.append("\n                          WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N' and CLASS_KIND_CD = 'NC' ");
		            // B lists every live class of kind 'NC' with its tutor, so classes without
		            // homework still appear.
		            query.append("\n                            AND CM.TUTOR_RAWID=TM.RAWID )B ");
                    // Matching on both class and tutor keeps an A row only for the tutor that B
                    // assigns to the class.
                    query.append("\n                   WHERE A.CLASS_RAWID(+)=B.CLASS_RAWID AND A.TUTOR_RAWID(+)=B.TUTOR_RAWID");
            	}
                // Closes the ranked view and appends validated sort text; an invalid sort or
                // orderBy throws IllegalArgumentException, caught below, so the method returns an
                // empty list.
                query.append("\n     ) ORDER BY "+orderColumns(sort)+" "+orderDirection(orderBy));

                // Bind order follows the placeholders: academy for the homework join, academy for
                // the class list, enquiry_dt twice for the month range, academy for the tutor or
                // class list B.
                dataList.add(academy_rawid);
            	dataList.add(academy_rawid);
                dataList.add(enquiry_dt);
                dataList.add(enquiry_dt);
                dataList.add(academy_rawid);
            }
            else
            {                   
            	
            	// Writing branch: same A-to-B outer join, but the totals are window sums over
            	// WRITING_USER_TRX, made unique with DISTINCT.
            	if(searchGb.equals("tutor"))
            	{
            		query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 첨삭,강사별*/");
            		// NVL(PASS_AVG, 0) both displays and ranks entries without writing tasks as 0.
            		query.append("\n SELECT CLASS_USER_CNT, CLASS_CNT, HW_CNT, PASS_HW_CNT, PASS_COMP_CNT, NVL(PASS_AVG,0) PASS_AVG,TUTOR_RAWID,CHECK_AVG,CHECK_COUNT,REWRITING_AVG, ");
            		query.append("\n   \t\tACADEMY_CHECK_AVG,ACADEMY_PASS_COMP_CNT,RANK() OVER (ORDER BY NVL(PASS_AVG,0)  DESC) AS RANK,USER_ID,NAME,class_rawid_list ");
            		query.append("\n   FROM ( ");
            		query.append("\n         SELECT CLASS_USER_CNT, CLASS_CNT, HW_CNT, PASS_HW_CNT, PASS_COMP_CNT,  B.NAME, B.USER_ID,B.TUTOR_RAWID,  ");
            		// Completion percent is tasks written times 100 over tasks due: 6 of 8 gives
            		// 75. PASS_AVG and CHECK_AVG both return 0 when PASS_COMP_CNT is 0;
            		// REWRITING_AVG returns 0 when REWRITING_COMP_CNT is 0. Example: 3 checked
            		// over 8 due gives CHECK_AVG TRUNC(37.5) = 37.
            		query.append("\n             \tDECODE(PASS_COMP_CNT, 0, 0, TRUNC(PASS_COMP_CNT * 100 /PASS_HW_CNT))  PASS_AVG, ");
            		query.append("\n \t\t\t  \tDECODE(PASS_COMP_CNT, 0, 0, TRUNC(COMP_CHECK_CNT / PASS_HW_CNT * 100)) CHECK_AVG, COMP_CHECK_CNT AS CHECK_COUNT, ");
            		query.append("\n \t\t\t  \tDECODE(REWRITING_COMP_CNT, 0, 0, TRUNC(REWRITING_COMP_CNT / PASS_HW_CNT * 100)) REWRITING_AVG, ");
            		// Academy-wide averages taken over the joined rows that share an
            		// ACADEMY_RAWID; B rows with no A match have a null ACADEMY_RAWID and form
            		// their own partition, where the averages are null. Example: check counts 4,
            		// 6, 7 in one academy average 5.67 and truncate to 5.
            		query.append("\n \t\t\t  \tTRUNC(AVG(COMP_CHECK_CNT) OVER (PARTITION BY ACADEMY_RAWID)) AS ACADEMY_CHECK_AVG, TRUNC(AVG(PASS_COMP_CNT) OVER (PARTITION BY ACADEMY_RAWID)) ACADEMY_PASS_COMP_CNT,class_rawid_list  ");
            		query.append("\n  \t\t \t   FROM (  ");
            		// DISTINCT collapses the per-task rows, whose window values repeat, to one row
            		// per tutor here, or per tutor and class in the other form.
            		query.append("\n       \t\t\t\t SELECT DISTINCT WU.TUTOR_RAWID,CM.ACADEMY_RAWID,  ");
            	}
            	else
            	{
            		query.append("/* use:WEB; method-name:"+this.getClass().getName()+" 첨삭,학급별*/");
            		query.append("\n SELECT CLASS_USER_CNT, CLASS_CNT, HW_CNT, PASS_HW_CNT, PASS_COMP_CNT, NVL(PASS_AVG,0) PASS_AVG,TUTOR_RAWID,CHECK_AVG,CHECK_COUNT,REWRITING_AVG, ");
            		query.append("\n        ACADEMY_CHECK_AVG,ACADEMY_PASS_COMP_CNT,RANK() OVER (ORDER BY NVL(PASS_AVG,0)  DESC) AS RANK,USER_ID,NAME,CLASS_RAWID,CLASS_NAME,class_rawid_list ");
            		query.append("\n   FROM ( ");
            		query.append("\n         SELECT CLASS_USER_CNT, CLASS_CNT, HW_CNT, PASS_HW_CNT, PASS_COMP_CNT,  B.NAME, B.USER_ID,B.TUTOR_RAWID,  ");
            		query.append("\n             \tDECODE(PASS_COMP_CNT, 0, 0, TRUNC(PASS_COMP_CNT * 100 /PASS_HW_CNT))  PASS_AVG, ");
            		query.append("\n \t\t\t  \tDECODE(PASS_COMP_CNT, 0, 0, TRUNC(COMP_CHECK_CNT / PASS_HW_CNT * 100)) CHECK_AVG, COMP_CHECK_CNT AS CHECK_COUNT, ");
            		query.append("\n \t\t\t  \tDECODE(REWRITING_COMP_CNT, 0, 0, TRUNC(REWRITING_COMP_CNT / PASS_HW_CNT * 100)) REWRITING_AVG, ");
            		query.append("\n \t\t\t  \tTRUNC(AVG(COMP_CHECK_CNT) OVER (PARTITION BY ACADEMY_RAWID)) AS ACADEMY_CHECK_AVG, TRUNC(AVG(PASS_COMP_CNT) OVER (PARTITION BY ACADEMY_RAWID)) ACADEMY_PASS_COMP_CNT  ");
            		query.append("\n      \t\t\t ,B.CLASS_RAWID ,B.CLASS_NAME,class_rawid_list ");
            		query.append("\n  \t\t \t   FROM (  ");
            		query.append("\n       \t\t\t\t SELECT DISTINCT WU.TUTOR_RAWID,CM.ACADEMY_RAWID, CLASS_RAWID,  ");
            		
            	}
            		// The partition text is one of two fixed strings, and it sets the grain of
            		// every window below: per tutor, or per tutor and class.
            		String partitionBy = searchGb.equals("tutor") ? "WU.TUTOR_RAWID" : "WU.TUTOR_RAWID, WU.CLASS_RAWID";
            		query.append("\n       \t\t \t       \t\tCOUNT(DISTINCT WU.CLASS_RAWID) OVER (PARTITION BY "+partitionBy+") CLASS_CNT,    ");
            		query.append("\n       \t\t\t\t   \t\tCOUNT(DISTINCT WU.USER_RAWID) OVER (PARTITION BY "+partitionBy+") CLASS_USER_CNT,   ");
            		// HW_CNT counts all tasks in the range, due or not; the PASS counts below
            		// include only tasks due by SYSDATE.
            		query.append("\n      \t\t\t\t   \t\tCOUNT(WU.RAWID) OVER (PARTITION BY "+partitionBy+") HW_CNT, ");
            		query.append("\n       \t\t    \t   \t\tSUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE THEN 1 ELSE 0 END )OVER (PARTITION BY "+partitionBy+") PASS_HW_CNT,  ");
            		query.append("\n\t\t \t\t\t   \t\tSUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE AND WU.WRITING_YN = 'Y' THEN 1 ELSE 0 END )OVER (PARTITION BY "+partitionBy+") PASS_COMP_CNT,   ");
            		query.append("\n\t\t \t\t\t   \t\tSUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE AND WU.REWRITING_YN = 'Y' THEN 1 ELSE 0 END )OVER (PARTITION BY "+partitionBy+") REWRITING_COMP_CNT,   ");
            		query.append("\n\t\t   \t\t\t  \t\tSUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE AND WU.WRITING_CHECK_CD = '2E' THEN 1 ELSE 0 END)OVER (PARTITION BY "+partitionBy+") COMP_CHECK_CNT, ");
            		query.append("\n                            tu_class.class_rawid_list  ");
            		query.append("\n   \t\t\t\t  \t   FROM CLASS_MST CM       ");
            		// First and second placeholders: enquiry_dt for the CREATE_DT range up to
            		// ADD_MONTHS(start, 1), the first day of the next month.
            		query.append("\n   \t\t\t     INNER JOIN WRITING_USER_TRX WU ON WU.CLASS_RAWID = CM.RAWID AND WU.CREATE_DT BETWEEN  ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) ");
                    query.append("\n\t\t\t\t left JOIN ( /*강사의 학급목록*/ ");
                    query.append("\n        \t\t\t\t\t\tSELECT TUTOR_RAWID, ltrim(sys_connect_by_path(class_rawid,','),',') class_rawid_list ");
                    query.append("\n\t\t\t\t\t              FROM ( ");
                    query.append("\n                \t\t\t\t\t\tSELECT CM.RAWID CLASS_RAWID,CLASS_NAME,TM.RAWID TUTOR_RAWID, TM.NAME, TM.USER_ID, row_number() over (partition by tutor_rawid order by cm.RAWID) rn, ");
                    query.append("\n                \t\t\t\t\t\t\t   count(*) over (partition by tutor_rawid) cnt ");
                    query.append("\n                                          FROM CLASS_MST CM, TUTOR_MST TM ");
                    // Third placeholder: academy_rawid for the class list.
                    query.append("\n                                         WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N' and CLASS_KIND_CD = 'NC' ");
                    query.append("\n                                           AND CM.TUTOR_RAWID=TM.RAWID ");
                    query.append("\n                                       ) ");
                    query.append("\n                                 where level = cnt ");
                    query.append("\n                                       start with rn = 1 ");
                    query.append("\n                                  connect by prior tutor_rawid = tutor_rawid and prior rn = rn-1 ");
                    query.append("\n                     ) TU_CLASS on tu_class.tutor_rawid=wu.TUTOR_RAWID ");
            		// Fourth placeholder: academy_rawid limits the writing classes.
            		query.append("\n                      WHERE CM.ACADEMY_RAWID = ?  AND CM.DEL_YN = 'N' ) A, ");
            	if(searchGb.equals("tutor"))
            	{
            		query.append("\n     \t\t\t(SELECT TM.RAWID TUTOR_RAWID, TM.NAME, TM.USER_ID  ");
            		// Fifth placeholder: academy_rawid for the tutor list.
            		query.append("\n     \t\t\t   FROM TUTOR_MST TM WHERE TM.ACADEMY_RAWID = ? AND TM.DEL_YN = 'N' ) B ");
            		query.append("\n\t\t   WHERE A.TUTOR_RAWID(+)=B.TUTOR_RAWID ");
            	}
            	else
            	{
            		query.append("\n     \t\t    (SELECT CM.RAWID CLASS_RAWID,CLASS_NAME,TM.RAWID TUTOR_RAWID, TM.NAME, TM.USER_ID  ");
            		query.append("\n     \t\t\t   FROM class_MST CM, TUTOR_MST TM ");
            		// Fifth placeholder in the per-class form.
            		query.append("\n\t\t\t\t  WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N' and CLASS_KIND_CD = 'NC' ");
            		query.append("\n\t\t\t\t    AND CM.TUTOR_RAWID=TM.RAWID )B ");
            		query.append("\n\t\t   WHERE A.CLASS_RAWID(+)=B.CLASS_RAWID AND A.TUTOR_RAWID(+)=B.TUTOR_RAWID");
            	}
            		
            	query.append("\n\t\t\t) ");
            	// Same validated ordering as the homework branch.
            	query.append("\n     ORDER BY "+orderColumns(sort)+" "+orderDirection(orderBy));
            	
                // Bind order here differs from the homework branch because the date range comes
                // first in this statement: enquiry_dt twice, then academy_rawid three times.
                dataList.add(enquiry_dt);
                dataList.add(enquiry_dt); 
                dataList.add(academy_rawid);
            	dataList.add(academy_rawid);
                dataList.add(academy_rawid);
                
            }
            rowset = das.select(null, query.toString(), dataList);

        } 
        catch (Exception e) 
        { 
        	logger.error(e.getMessage(), e);
        } 
		return rowset;
	}
	
	/**
	 * Returns, for homework (enquiry_type starting with "H"), one row per class taught by
	 * tutor_rawid in the month starting at enquiry_dt; for writing, one row per tutor across the
	 * academy's classes, with tutor_rawid not bound. enquiry_dt must be a YYYY-MM-DD string
	 * because the range parses it with that mask. A null enquiry_type throws inside the try and
	 * gives an empty list.
	 */
	public LinkedList getTutorClass(String academy_rawid, String enquiry_dt, String tutor_rawid, String enquiry_type) {
   	 	LinkedList rowset = new LinkedList();
   	 	LinkedList<String> dataList = new LinkedList<String>();
        
        StringBuffer query = new StringBuffer(32);
         
        try{
            das = new DAS3(AppConfig.getInstance().getDBName()); 

            if(enquiry_type.startsWith("H"))
            {
                query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
		        // Ranks classes by PASS_AVG descending, and the final ORDER BY RANK DESC lists the
		        // lowest averages first. Example: 90, 70, 70 rank 1, 2, 2 and come out in the
		        // order 2, 2, 1.
		        query.append("\n SELECT TUTOR_RAWID, class_name, class_rawid, CLASS_USER_CNT,PASS_HW_CNT, PASS_COMP_CNT, PASS_AVG,  RANK() OVER (ORDER BY PASS_AVG DESC) AS RANK ");
		        query.append("\n  FROM (  ");
		        query.append("\n  \t\tSELECT TUTOR_RAWID, class_name, class_rawid,CLASS_USER_CNT,PASS_HW_CNT, PASS_COMP_CNT, DECODE(PASS_HW_CNT, 0, 0, TRUNC(SUM_PASS_PROGRESS / (PASS_HW_CNT * 100) * 100))  PASS_AVG  ");
                query.append("\n  \t\t  FROM (  ");
                query.append("\n  \t\t\t\tSELECT DISTINCT cm.class_name, UH.CLASS_RAWID, UH.TUTOR_RAWID,  ");
                // Partitions by class only, so each count covers the whole class and DISTINCT
                // leaves one row per class.
                query.append("\n  \t\t\t\t\t   COUNT(DISTINCT UH.USER_RAWID) OVER (PARTITION BY UH.CLASS_RAWID) CLASS_USER_CNT, ");
                query.append("\n\t\t\t\t\t   SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ELSE 0 END) OVER (PARTITION BY UH.CLASS_RAWID) PASS_HW_CNT, ");
                query.append("\n\t\t\t\t\t   SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.PROGRESS = 100 THEN 1 ELSE 0 END) OVER (PARTITION BY UH.CLASS_RAWID) PASS_COMP_CNT, ");
                query.append("\n \t\t\t\t\t   SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS ELSE 0 END) OVER (PARTITION BY UH.CLASS_RAWID) SUM_PASS_PROGRESS ");
                query.append("\n\t\t\t\t  FROM CLASS_MST CM       ");
                // ADD_MONTHS(start, 1) - 1 is the last day of the start month, so the range is the
                // whole calendar month; the tutor filter sits in the join.
                query.append("\n\t\t  \tINNER JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID AND UH.SUBJECT_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) - 1 AND UH.DEL_YN = 'N' and UH.TUTOR_RAWID = ? ");
                query.append("\n\t\t\tINNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = CM.grade_cd ");
                // Inner join drops homework whose tutor has no TUTOR_MST row.
                query.append("\n \t\t\tINNER JOIN TUTOR_MST TM ON TM.RAWID = UH.TUTOR_RAWID ");
                query.append("\n  \t\t\t\t WHERE CM.ACADEMY_RAWID = ? ");
                query.append("\n       \t\t\t   AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC' ) ");
                query.append("\n )  ORDER BY RANK DESC ");

                // Binds: enquiry_dt twice for the month, tutor_rawid, then academy_rawid.
                dataList.add(enquiry_dt);
                dataList.add(enquiry_dt);
                dataList.add(tutor_rawid);
                dataList.add(academy_rawid);
            }
            else
            {
                query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
                query.append("\n SELECT CLASS_USER_CNT, CLASS_CNT, HW_CNT, PASS_HW_CNT, PASS_COMP_CNT, PASS_AVG,USER_ID,TUTOR_NM,TUTOR_RAWID,CHECK_AVG,CHECK_COUNT,REWRITING_AVG,");
                query.append("\n       RANK() OVER (ORDER BY PASS_AVG DESC) AS RANK ");
                query.append("\n   FROM ( ");
                query.append("\n       SELECT CLASS_USER_CNT, CLASS_CNT, HW_CNT,  ");
                // Renames the writing counts to the homework column names, so both branches expose
                // PASS_HW_CNT and PASS_COMP_CNT.
                query.append("\n       \t\t  SUBJECT_PASSED_CNT AS PASS_HW_CNT, PASSED_WRITING_COMP_CNT AS PASS_COMP_CNT, ");
                // Example: 9 written of 12 due gives PASS_AVG 75; with none written, DECODE
                // returns 0.
                query.append("\n              DECODE(PASSED_WRITING_COMP_CNT, 0, 0, TRUNC(PASSED_WRITING_COMP_CNT * 100 / SUBJECT_PASSED_CNT))  PASS_AVG,USER_ID,TUTOR_NM,TUTOR_RAWID, ");
                query.append("\n \t\t\t  DECODE(PASSED_WRITING_COMP_CNT, 0, 0, TRUNC(COMP_CHECK_CNT / SUBJECT_PASSED_CNT * 100)) CHECK_AVG, COMP_CHECK_CNT AS CHECK_COUNT, ");
                query.append("\n \t\t\t  DECODE(PASSED_REWRITING_COMP_CNT, 0, 0, TRUNC(PASSED_REWRITING_COMP_CNT / SUBJECT_PASSED_CNT * 100)) REWRITING_AVG ");
                query.append("\n  \t\t FROM (  ");
                query.append("\n       \t\t\tSELECT DISTINCT WU.TUTOR_RAWID, TM.USER_ID,TM.NAME AS TUTOR_NM,  ");
                // Every window is partitioned by tutor, giving one row per tutor after DISTINCT.
                query.append("\n       \t\t \t       COUNT(DISTINCT WU.CLASS_RAWID) OVER (PARTITION BY WU.TUTOR_RAWID) CLASS_CNT,    ");
                query.append("\n       \t\t\t\t   COUNT(DISTINCT WU.USER_RAWID) OVER (PARTITION BY WU.TUTOR_RAWID) CLASS_USER_CNT,   ");
                query.append("\n      \t\t\t\t   COUNT(WU.RAWID) OVER (PARTITION BY WU.TUTOR_RAWID) HW_CNT, ");
                query.append("\n       \t\t    \t   SUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE THEN 1 ELSE 0 END )OVER (PARTITION BY WU.TUTOR_RAWID) SUBJECT_PASSED_CNT,  ");
                query.append("\n\t\t \t\t\t   SUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE AND WU.WRITING_YN = 'Y' THEN 1 ELSE 0 END )OVER (PARTITION BY WU.TUTOR_RAWID) PASSED_WRITING_COMP_CNT,   ");
                query.append("\n\t\t \t\t\t   SUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE AND WU.REWRITING_YN = 'Y' THEN 1 ELSE 0 END )OVER (PARTITION BY WU.TUTOR_RAWID) PASSED_REWRITING_COMP_CNT,   ");
                query.append("\n\t\t   \t\t\t   SUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE AND WU.WRITING_CHECK_CD = '2E' THEN 1 ELSE 0 END)OVER (PARTITION BY WU.TUTOR_RAWID) COMP_CHECK_CNT ");
                query.append("\n   \t\t\t\t  FROM CLASS_MST CM       ");
                // The writing range runs on CREATE_DT through the first day of the next month.
                query.append("\n   \t\t\tINNER JOIN WRITING_USER_TRX WU ON WU.CLASS_RAWID = CM.RAWID AND WU.CREATE_DT BETWEEN  ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) ");
                query.append("\n   \t\t\tINNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = CM.grade_cd ");
                query.append("\n   \t\t\tINNER JOIN TUTOR_MST TM ON TM.RAWID = WU.TUTOR_RAWID ");
                query.append("\n                 WHERE CM.ACADEMY_RAWID = ?   ");
                query.append("\n   \t\t\t\t   AND CM.DEL_YN = 'N')  ");
                query.append("\n     )  ORDER BY RANK DESC ");

                // Only three placeholders exist in this statement, so tutor_rawid is not bound
                // here.
                dataList.add(enquiry_dt);
                dataList.add(enquiry_dt);
                dataList.add(academy_rawid);
            }
            
            rowset = das.select(null, query.toString(), dataList);

        } 
        catch (Exception e) 
        {
        	logger.error(e.getMessage(), e);
        } 
		return rowset;
	}
	
	/**
	 * Returns per-student results for one class and tutor in the month from enquiry_year and
	 * enquiry_month, reading enquiry_div, tutor_rawid and class_rawids from the request.
	 * class_rawids is bound as one value to CM.RAWID = ?. Homework applies when enquiry_div starts
	 * with "H", writing otherwise; a null enquiry_div yields an empty list.
	 */
	public LinkedList getClassStudent(String academy_rawid, HttpServletRequest req) {
   	 	LinkedList rowset = new LinkedList();
   	 	LinkedList<String> dataList = new LinkedList<String>();
        
        StringBuffer query = new StringBuffer(32);
   	 	String enquiry_dt = req.getParameter("enquiry_year")+"-"+req.getParameter("enquiry_month")+"-01";
   	 	String enquiry_type = req.getParameter("enquiry_div");
   	 	String tutor_rawid = req.getParameter("tutor_rawid");
   	 	String class_rawid = req.getParameter("class_rawids");
   	 	
        try{
            das = new DAS3(AppConfig.getInstance().getDBName()); 
            if(enquiry_type.startsWith("H"))
            {
                query.append("/* use:WEB; method-name:"+this.getClass().getName()+":: getClassStudent */");
		        query.append("\n SELECT TUTOR_RAWID, class_name, class_rawid, USER_RAWID, NAME,PASS_HW_CNT, PASS_COMP_CNT, PASS_AVG,  RANK() OVER (ORDER BY PASS_AVG DESC) AS RANK ");
		        query.append("\n  FROM (  ");
		        query.append("\n  \t\tSELECT TUTOR_RAWID, class_name, class_rawid,USER_RAWID,NAME,PASS_HW_CNT, PASS_COMP_CNT, DECODE(PASS_HW_CNT, 0, 0, TRUNC(SUM_PASS_PROGRESS / (PASS_HW_CNT * 100) * 100))  PASS_AVG  ");
                query.append("\n  \t\t  FROM (  ");
                query.append("\n  \t\t\t\tSELECT DISTINCT cm.class_name, UH.CLASS_RAWID, UH.TUTOR_RAWID, UH.USER_RAWID,  UM.NAME,  ");
                // Sums are partitioned by student alone; the WHERE restricts rows to one class and
                // tutor, so each sum covers that student's homework in that class.
                query.append("\n\t\t\t\t\t   SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ELSE 0 END) OVER (PARTITION BY UH.USER_RAWID) PASS_HW_CNT, ");
                query.append("\n\t\t\t\t\t   SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.PROGRESS = 100 THEN 1 ELSE 0 END) OVER (PARTITION BY UH.USER_RAWID) PASS_COMP_CNT, ");
                query.append("\n \t\t\t\t\t   SUM(CASE WHEN UH.SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS ELSE 0 END) OVER (PARTITION BY UH.USER_RAWID) SUM_PASS_PROGRESS ");
                query.append("\n\t\t\t\t  FROM CLASS_MST CM       ");
                query.append("\n\t\t  \tINNER JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID AND UH.SUBJECT_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) - 1 AND UH.DEL_YN = 'N' and UH.TUTOR_RAWID = ? ");
                query.append("\n\t\t\tINNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = CM.grade_cd ");
                query.append("\n \t\t\t INNER JOIN user_mst UM ON um.RAWID = UH.user_RAWID ");
                query.append("\n  \t\t\t\t WHERE CM.ACADEMY_RAWID = ? ");
                // The class filter is the fifth placeholder, bound last.
                query.append("\n       \t\t\t   AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC' AND CM.RAWID= ? ) ");
                query.append("\n )  ORDER BY RANK DESC ");

                // Binds: enquiry_dt twice, tutor_rawid in the join, academy_rawid, class_rawid.
                dataList.add(enquiry_dt);
                dataList.add(enquiry_dt);
                dataList.add(tutor_rawid);
                dataList.add(academy_rawid);
                dataList.add(class_rawid);
            }
            else
            {
                query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
                query.append("\n SELECT CLASS_USER_CNT, CLASS_CNT, HW_CNT, PASS_HW_CNT, PASS_COMP_CNT, PASS_AVG,USER_ID,TUTOR_NM,TUTOR_RAWID,USER_RAWID,NAME,CHECK_AVG,CHECK_COUNT,REWRITING_AVG,");
                query.append("\n       RANK() OVER (ORDER BY PASS_AVG DESC) AS RANK ");
                query.append("\n   FROM ( ");
                query.append("\n       SELECT CLASS_USER_CNT, CLASS_CNT, HW_CNT,  ");
                query.append("\n       \t\t  SUBJECT_PASSED_CNT AS PASS_HW_CNT, PASSED_WRITING_COMP_CNT AS PASS_COMP_CNT, ");
                query.append("\n              DECODE(PASSED_WRITING_COMP_CNT, 0, 0, TRUNC(PASSED_WRITING_COMP_CNT * 100 / SUBJECT_PASSED_CNT))  PASS_AVG,USER_ID,TUTOR_NM,TUTOR_RAWID,USER_RAWID,NAME, ");
                query.append("\n \t\t\t  DECODE(PASSED_WRITING_COMP_CNT, 0, 0, TRUNC(COMP_CHECK_CNT / SUBJECT_PASSED_CNT * 100)) CHECK_AVG, COMP_CHECK_CNT AS CHECK_COUNT, ");
                query.append("\n \t\t\t  DECODE(PASSED_REWRITING_COMP_CNT, 0, 0, TRUNC(PASSED_REWRITING_COMP_CNT / SUBJECT_PASSED_CNT * 100)) REWRITING_AVG ");
                query.append("\n  \t\t FROM (  ");
                query.append("\n       \t\t\tSELECT DISTINCT WU.TUTOR_RAWID, TM.USER_ID,TM.NAME AS TUTOR_NM, WU.USER_RAWID, UM.NAME, ");
                // All windows are partitioned by student. Within one student, CLASS_USER_CNT is 1
                // whenever USER_RAWID is non-null, and CLASS_CNT counts that student's classes,
                // which the CM.RAWID filter limits to one.
                query.append("\n       \t\t \t       COUNT(DISTINCT WU.CLASS_RAWID) OVER (PARTITION BY WU.USER_RAWID) CLASS_CNT,    ");
                query.append("\n       \t\t\t\t   COUNT(DISTINCT WU.USER_RAWID) OVER (PARTITION BY WU.USER_RAWID) CLASS_USER_CNT,   ");
                query.append("\n      \t\t\t\t   COUNT(WU.RAWID) OVER (PARTITION BY WU.USER_RAWID) HW_CNT, ");
                query.append("\n       \t\t    \t   SUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE THEN 1 ELSE 0 END )OVER (PARTITION BY WU.USER_RAWID) SUBJECT_PASSED_CNT,  ");
                query.append("\n\t\t \t\t\t   SUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE AND WU.WRITING_YN = 'Y' THEN 1 ELSE 0 END )OVER (PARTITION BY WU.USER_RAWID) PASSED_WRITING_COMP_CNT,   ");
                query.append("\n\t\t \t\t\t   SUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE AND WU.REWRITING_YN = 'Y' THEN 1 ELSE 0 END )OVER (PARTITION BY WU.USER_RAWID) PASSED_REWRITING_COMP_CNT,   ");
                query.append("\n\t\t   \t\t\t   SUM (CASE WHEN WU.SUBJECT_DT <= SYSDATE AND WU.WRITING_CHECK_CD = '2E' THEN 1 ELSE 0 END)OVER (PARTITION BY WU.USER_RAWID) COMP_CHECK_CNT ");
                query.append("\n   \t\t\t\t  FROM CLASS_MST CM       ");
                // Writing range on CREATE_DT through the first day of the next month, narrowed to
                // tutor_rawid in the join.
                query.append("\n   \t\t\tINNER JOIN WRITING_USER_TRX WU ON WU.CLASS_RAWID = CM.RAWID AND WU.CREATE_DT BETWEEN  ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) AND WU.TUTOR_RAWID = ? ");
                query.append("\n   \t\t\tINNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = CM.grade_cd ");
                query.append("\n   \t\t\tINNER JOIN TUTOR_MST TM ON TM.RAWID = WU.TUTOR_RAWID ");
                // Inner join: tasks whose user has no USER_MST row are dropped.
                query.append("\n   \t\t\tINNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID ");
                query.append("\n                 WHERE CM.ACADEMY_RAWID = ?   ");
                query.append("\n   \t\t\t\t   AND CM.DEL_YN = 'N' AND CM.RAWID= ?)  ");
                query.append("\n     )  ORDER BY RANK DESC ");

                // Same five-value bind order as the homework branch.
                dataList.add(enquiry_dt);
                dataList.add(enquiry_dt);
                dataList.add(tutor_rawid);
                dataList.add(academy_rawid);
                dataList.add(class_rawid);
            }
            
            rowset = das.select(null, query.toString(), dataList);

        } 
        catch (Exception e) 
        {
        	logger.error(e.getMessage(), e);
        } 
		return rowset;
	}

	/**
	 * Lists, per tutor and class in the academy, the distinct book and study-type combinations
	 * used by homework due in the requested month. Placeholders appear as academy, start date,
	 * start date, and the values are added in that order.
	 */
	public LinkedList getBookList(String academy_rawid, HttpServletRequest req) {
   	 	LinkedList rowset = new LinkedList();
   	 	LinkedList<String> dataList = new LinkedList<String>();
        
        StringBuffer query = new StringBuffer(32);
         
        DBRecord row = null;
        
   	 	String enquiry_dt = req.getParameter("enquiry_year")+"-"+req.getParameter("enquiry_month")+"-01";
   	 	
        try{
	            das = new DAS3(AppConfig.getInstance().getDBName()); 
		        query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
		        query.append("\n SELECT TUTOR_RAWID,CLASS_RAWID,TUTOR_NAME,CLASS_NAME,CLASS_LEVEL,CLASS_USER_CNT,CREATE_DT,BOOK_NAME,STUDY_TYPE_NAME, ");
		        // ROW_CNT counts the distinct rows sharing one tutor and class. Example: a class
		        // that used two books under one study type yields two rows, each with ROW_CNT 2.
		        query.append("\n        COUNT(TUTOR_RAWID) OVER (PARTITION BY TUTOR_RAWID,CLASS_RAWID) ROW_CNT ");
		        query.append("\n   FROM (");
		        query.append("\n  \t\t SELECT DISTINCT UH.TUTOR_RAWID,UH.CLASS_RAWID,TM.NAME AS TUTOR_NAME,CM.CLASS_NAME, DL.DESCRIPTION AS CLASS_LEVEL,");
		        // Students per class, counted over the class's joined homework rows before
		        // DISTINCT removes duplicates.
		        query.append("\n  \t\t        COUNT(DISTINCT UH.USER_RAWID) OVER (PARTITION BY UH.CLASS_RAWID) CLASS_USER_CNT,");
		        query.append("\n  \t\t        TO_char(CM.CREATE_DT,'YYYY-MM-DD') as CREATE_DT,BM.BOOK_NAME, CM3.NAME STUDY_TYPE_NAME ");
		        query.append("\n  \t\t   FROM USER_HOMEWORK_TRX UH   ");
		        query.append("\n     INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID AND ACADEMY_RAWID = ? ");
		        // Added right after its placeholder, before the two date binds, so list order
		        // follows placeholder order.
		        dataList.add(academy_rawid);
		        query.append("\n     INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID  ");
		        query.append("\n     INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'STUDY_TYPE' AND CM3.CODE = CM2.STUDY_TYPE  ");
		        query.append("\n     INNER JOIN CODE_MST DL ON DL.CATEGORY = 'GRADE_CD' AND DL.CODE = CM.GRADE_CD  ");
		        // Every join here is inner, so homework missing contents, a code row, a book or a
		        // tutor row is excluded.
		        query.append("\n     INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL  ");
		        query.append("\n     INNER JOIN TUTOR_MST TM ON TM.RAWID = UH.TUTOR_RAWID  ");
		        // Month range: first day through ADD_MONTHS(start, 1) - 1, the last day of that
		        // month.
		        query.append("\n          WHERE UH.DEL_YN = 'N' AND UH.SUBJECT_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) - 1 ");
		        query.append("\n     )ORDER BY TUTOR_NAME,CLASS_NAME");
		        
		        dataList.add(enquiry_dt);
		        dataList.add(enquiry_dt);
		        
		        rowset = das.select(null, query.toString(), dataList);

        }
        catch (Exception e)
        {
        	logger.error(e.getMessage(), e);
        }
		return rowset;
	}	

	/**
	 * Returns one row per class and tutor with the month's homework figures, academy-wide
	 * averages, and a rank on a caller-chosen column. orderby goes through orderColumns before
	 * being used as the RANK ordering; invalid text throws, is caught, and yields an empty list.
	 */
	public LinkedList getHwStatsList(String academy_rawid, HttpServletRequest req, String orderby) {
   	 	LinkedList rowset = new LinkedList();
   	 	LinkedList<String> dataList = new LinkedList<String>();
        
        StringBuffer query = new StringBuffer(32);
         
        DBRecord row = null;
        
   	 	String enquiry_dt = req.getParameter("enquiry_year")+"-"+req.getParameter("enquiry_month")+"-01";
   	 	
        try{
            das = new DAS3(AppConfig.getInstance().getDBName()); 
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            query.append("\n SELECT CLASS_NAME,CLASS_USER_CNT, CLASS_CNT, PASS_HW_CNT, PASS_COMP_CNT, PASS_AVG,USER_ID,TUTOR_NM,TUTOR_RAWID, ");
            // The validated column list is followed by desc, so higher values rank first; the
            // outer ORDER BY RANK lists rank 1 first.
            query.append("\n        RANK() OVER (ORDER BY "+orderColumns(orderby)+" desc) AS RANK,CHECK_AVG,CHECK_COUNT, QUIZ_AVG,ACADEMY_HW_CNT_AVG,ACADEMY_PASS_AVG,ACADEMY_QUIZ_AVG,ACADEMY_CHECK_AVG ");
            query.append("\n   FROM (");
            query.append("\n  \t\t SELECT CLASS_NAME,CLASS_USER_CNT, CLASS_CNT,PASS_HW_CNT, PASS_COMP_CNT, SUM_PASS_PROGRESS,");
            // Whole-percent mean progress over due homework, as in the other methods: progress 100
            // and 60 over two due items give 80.
            query.append("\n  \t\t        DECODE(PASS_HW_CNT, 0, 0, TRUNC(SUM_PASS_PROGRESS / (PASS_HW_CNT * 100) * 100)) PASS_AVG, ");
            query.append("\n  \t\t        USER_ID,TUTOR_NM,TUTOR_RAWID,  ");
            query.append("\n  \t\t        DECODE(PASS_HW_CNT, 0, 0, TRUNC(CHECK_COUNT / PASS_HW_CNT * 100)) CHECK_AVG, CHECK_COUNT,   ");
            // '' is NULL in Oracle, and DECODE matches NULL to NULL, so a class with no quiz
            // points gets QUIZ_AVG 0. Otherwise it is the summed points divided by due homework,
            // truncated: 170 over 2 gives 85.
            query.append("\n  \t\t        DECODE(PASS_HW_CNT, 0, 0, DECODE(QUIZ_POINT, '', 0, TRUNC(QUIZ_POINT / PASS_HW_CNT))) QUIZ_AVG,   ");
            // Averages across all class rows of the academy in the month. Example: PASS_HW_CNT 10,
            // 12 and 15 average 12.33, truncated to 12.
            query.append("\n\t\t\t\tTRUNC(avg(PASS_HW_CNT)OVER (PARTITION by ACADEMY_rawid)) ACADEMY_HW_CNT_AVG, ");
            query.append("\n  \t\t        TRUNC(avg(DECODE(PASS_HW_CNT, 0, 0, TRUNC(SUM_PASS_PROGRESS / (PASS_HW_CNT * 100) * 100)))OVER (PARTITION by ACADEMY_rawid)) ACADEMY_PASS_AVG, ");
            // QUIZ_POINT / (PASS_HW_CNT * 100) * 100 equals QUIZ_POINT / PASS_HW_CNT before
            // truncation, so this averages the same per-class quiz value as QUIZ_AVG.
            query.append("\n  \t\t        TRUNC(avg(DECODE(PASS_HW_CNT, 0, 0, DECODE(QUIZ_POINT, '', 0, TRUNC(QUIZ_POINT / (PASS_HW_CNT * 100) * 100))))OVER (PARTITION by ACADEMY_rawid)) ACADEMY_QUIZ_AVG, ");
            query.append("\n  \t\t        TRUNC(avg(DECODE(PASS_HW_CNT, 0, 0, TRUNC(CHECK_COUNT / PASS_HW_CNT * 100)))OVER (PARTITION by ACADEMY_rawid)) ACADEMY_CHECK_AVG ");
            query.append("\n  \t\t   FROM (   ");
            query.append("\n  \t\t   \t\tSELECT CLASS_NAME,ACADEMY_RAWID,class_rawid,TUTOR_RAWID, USER_ID,TUTOR_NM,  ");
            // class_rawid is a grouping column, so CLASS_CNT is 1 for each group with a non-null
            // class.
            query.append("\n  \t\t   \t\t\t   COUNT(DISTINCT CLASS_RAWID) CLASS_CNT, COUNT(DISTINCT USER_RAWID) CLASS_USER_CNT, ");
            query.append("\n  \t\t   \t\t\t   SUM(CASE WHEN SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ELSE 0 END) PASS_HW_CNT, ");
            query.append("\n  \t\t   \t\t\t   SUM(CASE WHEN SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND PROGRESS = 100 THEN 1 ELSE 0 END) PASS_COMP_CNT,  ");
            query.append("\n  \t\t   \t\t\t   SUM(CASE WHEN SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN PROGRESS ELSE 0 END) SUM_PASS_PROGRESS,  ");
            query.append("\n  \t\t   \t\t\t   SUM(CASE WHEN SUBJECT_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CHECK_YN = 'Y' THEN  1 ELSE 0 END) CHECK_COUNT,  ");
            // Keeps the text before the first ';' and sums it as a number. Example: a value
            // beginning "85;" contributes 85. With no ';', INSTR returns 0, SUBSTR gets length -1
            // and returns NULL, which SUM ignores.
            query.append("\n  \t\t   \t\t\t   SUM(substr(quiz_point,1,instr(quiz_point,';')-1)) quiz_point ");
            query.append("\n  \t\t          FROM (   ");
            query.append("\n  \t\t          \t\tSELECT CM.CLASS_NAME,UH.RAWID,CM.ACADEMY_RAWID,UH.class_rawid,UH.TUTOR_RAWID,UH.USER_RAWID,TM.USER_ID,TM.NAME AS TUTOR_NM, UH.SUBJECT_DT,UH.PROGRESS,UH.CHECK_YN,     ");
            // Finds the marker text in DETAIL_PROGRESS, keeps seven characters from its start, and
            // REPLACE removes the marker followed by '=', leaving up to four characters after it.
            // Without the marker the value is '' (NULL).
            query.append("\n  \t\t   \t\t\t\t\t   REPLACE(DECODE(INSTR(US.DETAIL_PROGRESS,'퀴즈'),0,'',SUBSTR(US.DETAIL_PROGRESS,INSTR(US.DETAIL_PROGRESS,'퀴즈'),7)),'퀴즈=','') QUIZ_POINT    ");
            query.append("\n  \t\t          \t\t  FROM CLASS_MST CM    ");
            query.append("\n  \t\t            INNER JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID AND UH.SUBJECT_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) - 1 AND UH.DEL_YN = 'N'     ");
            query.append("\n  \t\t   \t\t\tINNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = CM.grade_cd    ");
            query.append("\n  \t\t   \t\t\tINNER JOIN TUTOR_MST TM ON TM.RAWID = UH.TUTOR_RAWID    ");
            // Left join: homework with no USER_STUDY_TRX row is kept, with a null QUIZ_POINT.
            query.append("\n  \t\t   \t\t\t LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID    ");
            query.append("\n  \t\t   \t\t\t     WHERE CM.ACADEMY_RAWID = ?     ");
            query.append("\n          \t\t\t\t   AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC'  ) ");
            // One group per class and tutor; ACADEMY_RAWID is constant because the WHERE fixes a
            // single academy.
            query.append("\n  \t\t  \t   GROUP BY CLASS_NAME,ACADEMY_RAWID,class_rawid,TUTOR_RAWID, USER_ID,TUTOR_NM   ");
            query.append("\n     \t   ) ");
            query.append("\n   )ORDER BY RANK ");
        
            // Binds: enquiry_dt twice for the month, then academy_rawid.
            dataList.add(enquiry_dt);
            dataList.add(enquiry_dt);
            dataList.add(academy_rawid);
            
            rowset = das.select(null, query.toString(), dataList);

        }
        catch (Exception e)
        {
        	logger.error(e.getMessage(), e);
        }
		return rowset;
	}	
	
	/**
	 * Returns RAWID and CLASS_NAME of live classes of kind 'NC' for a tutor (user_type "T") or for
	 * an academy otherwise, sorted by name. user_type is null-checked here, so a null value
	 * selects the academy filter.
	 */
	public LinkedList getClassList(String user_type, String academy_rawid, String user_rawid) {
		
   	 	LinkedList rowset = new LinkedList();
   	 	LinkedList<String> dataList = new LinkedList<String>();
        
        StringBuffer query = new StringBuffer(32);
         
        DBRecord row = null;
        
        try{
            das = new DAS3(AppConfig.getInstance().getDBName());
        	query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            // The header has no trailing newline; the block comment closes before SELECT, so the
            // statement still parses.
            query.append(" SELECT * FROM (SELECT RAWID, CLASS_NAME FROM CLASS_MST ");
            if (user_type != null && user_type.equals("T")) {
                query.append(" WHERE TUTOR_RAWID = ?");
                // Exactly one bind value, matching the single placeholder of whichever filter was
                // chosen.
                dataList.add(user_rawid);
            } else {
                query.append(" WHERE ACADEMY_RAWID = ?");
                dataList.add(academy_rawid);
            }
            query.append(" AND CLASS_KIND_CD = 'NC' AND DEL_YN = 'N' ORDER BY CLASS_NAME )");

            rowset = das.select(null, query.toString(), dataList);
        } 
        catch (Exception e) {
        	logger.error(e.getMessage(), e);
        }
        return rowset;
	}

	/**
	 * Returns RAWID and NAME of the academy's live tutors ordered by name, with academy_rawid as
	 * the only bind value.
	 */
	public LinkedList getTutorList(String academy_rawid) {
		
   	 	LinkedList rowset = new LinkedList();
   	 	LinkedList<String> dataList = new LinkedList<String>();
        
        StringBuffer query = new StringBuffer(32);
         
        DBRecord row = null;
        
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
        	query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            query.append(" SELECT * FROM (SELECT RAWID, NAME FROM TUTOR_MST ");
            query.append(" WHERE ACADEMY_RAWID = ?");
            dataList.add(academy_rawid);
            query.append(" AND DEL_YN = 'N' ORDER BY NAME )");
           
            rowset = das.select(null, query.toString(), dataList);
        }
        catch (Exception e) {
        	logger.error(e.getMessage(), e);
        }
        return rowset;
	}

	/**
	 * Accepts a comma-separated list of column names, each optionally table-qualified and
	 * optionally followed by ASC or DESC in any case, and returns the text unchanged. Anything
	 * else, including null, throws IllegalArgumentException, which the query methods catch.
	 * Example: "CLASS_NAME, t.RANK desc" passes; "RANK; x" or "1+1" fail.
	 */
	private static String orderColumns(String columns) {
		// \w covers letters, digits and underscore, so names like PASS_AVG or A.TUTOR_RAWID each
		// match one item.
		String item = "\\w+(\\.\\w+)?(\\s+(?i:asc|desc))?";
		// String.matches must match the whole string, allowing whitespace at both ends and around
		// commas.
		if (columns == null || !columns.matches("\\s*" + item + "(\\s*,\\s*" + item + ")*\\s*"))
			throw new IllegalArgumentException("order column: " + columns);
		return columns;
	}

	/**
	 * Accepts null, blank, or ASC/DESC in any case with surrounding spaces. Anything else throws
	 * IllegalArgumentException. The untrimmed original value is returned, or an empty string for null.
	 */
	private static String orderDirection(String direction) {
		// An empty trimmed value still matches because the group is optional, which lets blank
		// pass; the ORDER BY then uses the database's default ascending order.
		if (direction != null && !direction.trim().matches("(?i:asc|desc)?"))
			throw new IllegalArgumentException("order direction: " + direction);
		// Returning "" for null keeps the word null out of the SQL when the direction is
		// concatenated.
		return direction == null ? "" : direction;
	}

}
