/*
 * Builds and runs read-only queries that list homework and self-study records for a set of users
 * over a date window. Each method returns the rows from das.select, or an empty list if anything
 * throws. Every query method grows the SQL text and the bind list side by side, using inClause to
 * turn a comma-separated id string into placeholders, so each value lands in dataList in the same
 * order its "?" appears in the SQL. Homework queries keep only classes of kind NC and rows whose
 * DEL_YN is N, and the _neat variants also require a non-deleted essay row for each homework.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.util.ServerTime;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Class Name : HomeworkSelectUserEnquiry.java
 * Description : nc 숙제 선생님 확인 조회
 * </pre>
 */

public class HomeworkSelectUserEnquiry {
	/**
	 * Replaced by a new connection object on the "EN" source at the start of every query method,
	 * so it holds whichever one ran last.
	 */
	private DAS3 das					=	null;
	private Logger logger 				= Logger.getLogger(this.getClass()); 
	/**
	 * SQL comment naming this class, put in front of every query so the statement can be traced
	 * back to its caller.
	 */
	private String query_location	 	= "/* use:WEB;location:"+this.getClass().getName()+"*/";	

	/**
	 * Emits one "?" per comma-separated id and appends each trimmed id to dataList in the same
	 * order, so "10, 20,30" gives "?, ?, ?" and adds "10", "20", "30". A null ids throws
	 * NullPointerException, which the callers' catch turns into an empty result.
	 */
	private String inClause(String ids, LinkedList<String> dataList) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("?");
			dataList.add(id.trim());
		}
		return sb.toString();
	}

	/**
	 * <pre>
	 * Method Name : getSelectEnquiry
	 * Description : 커리큘럼 조회
	 * </pre>
	 */
	public LinkedList<Object> getSelectEnquiry(String class_rawids, String user_rawids, String subject_dt, String period, String chk_another_class){
		// Bind values are filled strictly in placeholder order: user ids, then class ids when
		// used, then the start date twice, the period and the delete flag.
		LinkedList<String> dataList 	= new LinkedList<String>();
		LinkedList<Object> rowset 		= new LinkedList<Object>();
		String sql						= "";
		
		ServerTime st = new ServerTime();
		// A missing date falls back to today's server date, built as year-month-day from
		// ServerTime.
		if (subject_dt == null || subject_dt.equals("")){
			subject_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-" + st.getCurrentDate();
		}
		
		try {
			das = new DAS3("EN");
			
			sql = "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, \n" +
						"BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, US.DETAIL_PROGRESS, \n" +
						"US.STUDY_TMP, US.STUDY_DATA, UH.PROGRESS, NVL(US.RECORD_SERVER_IP, 'http://203.0.113.10') RECORD_SERVER_IP,  \n" +
						"NVL(UH.QUIZ_MARK, NVL(US.QUIZ_MARK,0)) QUIZ_MARK, UH.CHECK_YN, UH.CHECK_CD, CM2.STUDY_TYPE \n" +
						"FROM USER_HOMEWORK_TRX UH \n" +
						"INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
						"AND CLASS_KIND_CD = 'NC'\t\n" +	
						"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n" +
						"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
						"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
						"INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n" +
						"LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n" +
						"WHERE UH.USER_RAWID IN (" + inClause(user_rawids, dataList) + ") AND \n";
			// Any non-null chk_another_class, whatever its value, drops the class filter, so the
			// users' homework from any NC class is returned.
			if (chk_another_class == null){
				sql = sql.concat("UH.CLASS_RAWID IN (" + inClause(class_rawids, dataList) + ") AND \n");
			}			
			// period is added to the date as a number of days, and the upper bound is inclusive:
			// period 7 keeps subjects from subject_dt through seven days later.
			sql = sql.concat("UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT <= (TO_DATE(?) + ?) AND UH.DEL_YN = ? \n");
			
			sql = sql.concat("ORDER BY CM.CLASS_NAME, UM.NAME, BM.BOOK_NAME, UH.TITLE, UH.SUBJECT_DT \n");
			
			// subject_dt goes in twice because the window uses it as the lower bound and again
			// inside TO_DATE for the upper bound.
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period);
			dataList.add("N");
			
			rowset = das.select(null, query_location + sql, dataList);	
		} catch (Exception e) {
			// Failures are only logged, and rowset then stays the empty list created above, so
			// callers see the same result as a query with no rows.
			logger.error(e);
		}
		
		return rowset;
	}

	
	/**
	 * <pre>
	 * Method Name : getSelectEnquiry_month
	 * Description : 월별 확인정보 가져오기
	 * </pre>
	 */
	public LinkedList<Object> getSelectEnquiry_month(String class_rawids, String user_rawids, String to_date, String from_date, String chk_another_class){
		LinkedList<String> dataList 	= new LinkedList<String>();
		LinkedList<Object> rowset 		= new LinkedList<Object>();
		String sql						= "";
		
		try {
			das = new DAS3("EN");
			
			sql = "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, \n" +
						"BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, US.DETAIL_PROGRESS, \n" +
						"US.STUDY_TMP, US.STUDY_DATA, UH.PROGRESS, NVL(US.RECORD_SERVER_IP, 'http://203.0.113.10') RECORD_SERVER_IP,  \n" +
						"NVL(UH.QUIZ_MARK, NVL(US.QUIZ_MARK,0)) QUIZ_MARK, UH.CHECK_YN, UH.CHECK_CD, CM2.STUDY_TYPE \n" +
						"FROM USER_HOMEWORK_TRX UH \n" +
						"INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
						"AND CLASS_KIND_CD = 'NC'\t\n" +	
						"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n" +
						"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
						"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
						"INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n" +
						"LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n" +
						"WHERE UH.USER_RAWID IN (" + inClause(user_rawids, dataList) + ") AND \n";
			if (chk_another_class == null){
				sql = sql.concat("UH.CLASS_RAWID IN (" + inClause(class_rawids, dataList) + ") AND \n");
			}
			// BETWEEN binds to_date as the lower bound and from_date as the upper, both inclusive;
			// if to_date is later than from_date, no rows match.
			sql = sql.concat("UH.SUBJECT_DT BETWEEN ? AND  ?  AND UH.DEL_YN = ? \n");
			sql = sql.concat("ORDER BY CM.CLASS_NAME, UM.NAME, BM.BOOK_NAME, UH.TITLE, UH.SUBJECT_DT \n");
			
			dataList.add(to_date);
			dataList.add(from_date);
			dataList.add("N");
			
			rowset = das.select(null, query_location + sql, dataList);	
		} catch (Exception e) {
			logger.error(e);
		}

		
		
		return rowset;
	}
	

	/**
	 * <pre>
	 * Method Name : getSelectStudy
	 * Description : 자습정보 가져오기
	 * </pre>
	 */
	public LinkedList<Object> getSelectStudy(String class_rawids, String user_rawids, String subject_dt, String period){
				
		LinkedList<String> dataList 	= new LinkedList<String>();
		LinkedList<Object> rowset 		= new LinkedList<Object>();
		String sql						= "";
		
		ServerTime st = new ServerTime();
		
		if (subject_dt == null || subject_dt.equals("")){
			subject_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-" + st.getCurrentDate();
		}
		
		try {
			das = new DAS3("EN");
			// user_rawids is expanded twice because each half of the UNION ALL needs its own
			// placeholders. The bind list is built here, before the SQL text, in this order:
			// study-half ids, date, date, period, then master-half ids, date, date, period.
			String studyUserIn = inClause(user_rawids, dataList);
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period);
			String masterUserIn = inClause(user_rawids, dataList);
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period);
			// The first half takes study records not tied to any homework, and the second takes
			// master study records joined through class membership, so a user linked to two
			// classes yields that record twice. UNION ALL keeps such duplicates, and with no ORDER
			// BY the row order is not fixed.
			sql = "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, BM.BOOK_NAME, UH.TITLE, " +
						"TO_CHAR(UH.START_DT, 'YYYY-MM-DD') START_DT, UH.DETAIL_PROGRESS, UH.STUDY_TMP, UH.RECORD_SERVER_IP " +
						"FROM USER_STUDY_TRX UH " +
						"LEFT JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID " +
						"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID " +
						"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID " + 
						"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL " +
						"WHERE UH.USER_RAWID IN (" + studyUserIn + ") " +
						"AND UH.USER_HOMEWORK_RAWID IS NULL " +
						"AND UH.START_DT BETWEEN ? AND (TO_DATE(?) + ?) " + 
						"UNION ALL\t" +
						"SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, BM.BOOK_NAME, CM2.TITLE, " +
						"TO_CHAR (UH.START_DT, 'YYYY-MM-DD') START_DT, UH.DETAIL_PROGRESS, UH.STUDY_TMP, '' RECORD_SERVER_IP " +
						"FROM USER_STUDY_MST UH " +
						"INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UH.USER_RAWID " +
						"INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID " +
						"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID " +
						"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID " + 
						"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL " +
						"WHERE UH.USER_RAWID IN (" + masterUserIn + ") " +
						"AND UH.START_DT BETWEEN ? AND (TO_DATE(?) + ?) ";
			
			rowset = das.select(null, query_location + sql, dataList);	
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	
	
	/*******************************************깔끔 확인 시작*************************************/
	
	
	/**
	 * <pre>
	 * Method Name : getSelectEnquiry_neat
	 * Description : 깔끔문제 확인
	 * </pre>
	 */
	public LinkedList<Object> getSelectEnquiry_neat(String class_rawids, String user_rawids, String subject_dt, String period, String chk_another_class){
		LinkedList<String> dataList 	= new LinkedList<String>();
		LinkedList<Object> rowset 		= new LinkedList<Object>();
		String sql						= "";
		
		ServerTime st = new ServerTime();
		if (subject_dt == null || subject_dt.equals("")){
			subject_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-" + st.getCurrentDate();
		}
		
		try {
			das = new DAS3("EN");			
			// This "N" must be bound first because the UE.DEL_YN placeholder in the essay join
			// comes before the user-id placeholders of the WHERE clause.
			dataList.add("N");
			
			// The inner join on USER_ESSAY_TRX limits results to homework that has a non-deleted
			// essay row, and a homework with several such rows is returned once per row. QUIZ_MARK
			// here comes only from the study record, defaulting to 0.
			sql = "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, \n" +
				"BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, US.DETAIL_PROGRESS, UH.PROGRESS,  \n" +
				"NVL(US.QUIZ_MARK, 0) QUIZ_MARK, UH.CHECK_YN, UH.CHECK_CD \n" +
				"FROM USER_HOMEWORK_TRX UH \n" +
				"INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"AND UE.DEL_YN = ? \n" +
				"INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
				"AND CLASS_KIND_CD = 'NC'\t\n" +	
				"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n" +
				"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
				"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
				"INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n" +
				"LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"WHERE UH.USER_RAWID IN (" + inClause(user_rawids, dataList) + ") AND \n";
			if (chk_another_class == null){
				sql = sql.concat("UH.CLASS_RAWID IN (" + inClause(class_rawids, dataList) + ") AND \n");
			}
			// Unlike getSelectEnquiry, the upper bound is exclusive, so period 1 keeps only
			// subjects before the start of the day after subject_dt.
			sql = sql.concat("UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < (TO_DATE(?) + ?) AND UH.DEL_YN = ? \n");
			sql = sql.concat("ORDER BY CM.CLASS_NAME, UM.NAME, BM.BOOK_NAME, UH.TITLE, UH.SUBJECT_DT \n");
			
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period);
			dataList.add("N");
			
			
			rowset = das.select(null, query_location + sql, dataList);	
		} catch (Exception e) {
			logger.error(e);
		}

		
		
		return rowset;
	}
	
	
	/**
	 * <pre>
	 * Method Name : getSelectEnquiry_month_neat
	 * Description : 월별 확인정보 가져오기
	 * </pre>
	 */
	public LinkedList<Object> getSelectEnquiry_month_neat(String class_rawids, String user_rawids, String to_date, String from_date, String chk_another_class){
		LinkedList<String> dataList 	= new LinkedList<String>();
		LinkedList<Object> rowset 		= new LinkedList<Object>();
		String sql						= "";
		
		try {
			das = new DAS3("EN");
			// Bound ahead of the id lists for the same reason as in getSelectEnquiry_neat: its
			// placeholder sits in the essay join.
			dataList.add("N");
			
			sql = "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, \n" +
						"BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, US.DETAIL_PROGRESS, UH.PROGRESS,  \n" +
						"NVL(US.QUIZ_MARK, 0) QUIZ_MARK, UH.CHECK_YN, UH.CHECK_CD \n" +
						"FROM USER_HOMEWORK_TRX UH \n" +
						"INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID\t\n" +
						"AND UE.DEL_YN = ? \n" +
						"INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
						"AND CLASS_KIND_CD = 'NC'\t\n" +	
						"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n" +
						"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
						"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
						"INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n" +
						"LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n" +
						"WHERE UH.USER_RAWID IN (" + inClause(user_rawids, dataList) + ") AND \n";
			if (chk_another_class == null){
				sql = sql.concat("UH.CLASS_RAWID IN (" + inClause(class_rawids, dataList) + ") AND \n");
			}
			// Uses the same inclusive to_date..from_date window as getSelectEnquiry_month.
			sql = sql.concat("UH.SUBJECT_DT BETWEEN ? AND  ?  AND UH.DEL_YN = ? \n");
			sql = sql.concat("ORDER BY CM.CLASS_NAME, UM.NAME, BM.BOOK_NAME, UH.TITLE, UH.SUBJECT_DT \n");
			
			dataList.add(to_date);
			dataList.add(from_date);
			dataList.add("N");
			
			rowset = das.select(null, query_location + sql, dataList);	
		} catch (Exception e) {
			logger.error(e);
		}

		
		
		return rowset;
	}
	
	
	/*******************************************깔끔 확인 끝*************************************/
	
}
