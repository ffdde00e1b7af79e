/*
 * Loads homework progress for a month and a comma-separated set of classes from an Oracle database
 * into lists of rows, running the queries from the constructor. The four-argument constructor
 * fills a per-member monthly summary and a per-member, per-day calendar. The five-argument
 * constructor fills the essay-based `_neat` versions of both and leaves the other two lists empty.
 * Each loader opens a `DAS3` on the configured database name, builds SQL with one `?` per class
 * id, and adds bind values in the same order the placeholders appear in the text. Callers read the
 * results through the getters once construction returns.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Every query runs during construction, so an instance is a snapshot of the data at that moment
 * and is never refreshed.
 */
public class HomeworkUserEnquiry_neat {
	/**
	 * Each loader overwrites this with a new instance, so after construction it holds only the
	 * connection object from the last loader that ran.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Only one pair of lists is filled per instance, depending on which constructor was used. A
	 * loader that throws leaves its list as this initial empty list.
	 */
	private LinkedList<String> baseInfo = new LinkedList<>();
	private LinkedList<String> calendarInfo = new LinkedList<>();
	private LinkedList<String> baseInfo_neat = new LinkedList<>();
	private LinkedList<String> calendarInfo_neat = new LinkedList<>();
	/**
	 * `academy_rawid` is read only by `setCalendarList`. The other queries filter by class id
	 * alone.
	 */
	private String academy_rawid = "";
	/**
	 * Comma-separated class ids, split and trimmed by `classRawids` each time a query is built.
	 */
	private String class_rawid = "";
	/**
	 * Expected as a `YYYY-MM` month. The loaders append `-01` for the first day and `-` for the
	 * day prefix that the SQL completes with `LEVEL`.
	 */
	private String enquiry_mm = "";
	/**
	 * Matched as a substring with `LIKE '%name%'`. An empty string turns the filter off in three
	 * loaders, but `setCalendarList` still binds `%%`.
	 */
	private String name = "";
	
	/**
	 * An SQL comment naming this class. Only the two user-summary queries prepend it to their
	 * text.
	 */
	private String query_location = "/* use:WEB;location:" + this.getClass().getName() + "*/";
	
	/**
	 * Fills `baseInfo` first, then `calendarInfo`. Each loader catches its own exceptions, so a
	 * failure in the first still lets the second run.
	 */
	public HomeworkUserEnquiry_neat(String academy_rawid, String class_rawid, String enquiry_mm, String name) {
		this.academy_rawid = academy_rawid;
		this.class_rawid = class_rawid;
		this.enquiry_mm = enquiry_mm;
		this.name = name;
		this.setUserEnquiryList();
		this.setCalendarList();
	}
	
	/**
	 * The value of `neat` is never read; passing a fifth argument only selects this overload and
	 * its essay-based loaders.
	 */
	public HomeworkUserEnquiry_neat(String academy_rawid, String class_rawid, String enquiry_mm, String name, String neat) {
		this.academy_rawid = academy_rawid;
		this.class_rawid = class_rawid;
		this.enquiry_mm = enquiry_mm;
		this.name = name;
		this.setUserEnquiryList_neat();
		this.setCalendarList_neat();
	}
	
	/**
	 * Returns the field itself rather than a copy. The raw type carries whatever element type
	 * `das.select` produced.
	 */
	public LinkedList getCalendarList() {
		return calendarInfo;
	}
	
	public LinkedList getUserInfo() {
		return baseInfo;
	}
	
	public LinkedList getCalendarList_neat() {
		return calendarInfo_neat;
	}
	
	public LinkedList getUserInfo_neat() {
		return baseInfo_neat;
	}
	
	/**
	 * Splits on commas and trims each part, so `"3, 7"` becomes `3` and `7`. An empty
	 * `class_rawid` yields one empty id, and trailing commas are dropped by `split`.
	 */
	private String[] classRawids() {
		String[] ids = class_rawid.split(",");
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
		}
		return ids;
	}
	
	/**
	 * Builds one placeholder per id, so three ids give `?,?,?`. It must count the same way as
	 * `addClassRawids`, so the number of `?` matches the number of bound values.
	 */
	private String classPlaceholders() {
		int count = classRawids().length;
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		return placeholders.toString();
	}
	
	/**
	 * Call this once for each `IN (...)` list, at the point where that list falls in the SQL text,
	 * so the ids line up with their placeholders.
	 */
	private void addClassRawids(LinkedList<String> dataList) {
		for (String id : classRawids()) {
			dataList.add(id);
		}
	}
	
	/**
	 * Builds one row per active member, class and calendar day for the month, in two kinds. `C`
	 * rows average homework `PROGRESS` for that day. `T` rows score essays on `NT%` study types as
	 * 100 for `SUBMIT`, `END`, `FINALEDITING` or `CONFIRM` and 0 otherwise, then average them. In
	 * the `T` branch `DECODE` swaps a zero count for 1 to avoid dividing by zero. `DAY_FIGURE`
	 * maps a progress of 100 to one mark, 1 to 99 to another, and anything else to `X`.
	 */
	private void setCalendarList() {
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		try {
			// A new `DAS3` is created on every call and replaces the shared field.
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			//과제 라인업
			sql = "SELECT TYPE, USER_RAWID, CLASS_RAWID, CLASS_NAME, NAME, USER_ID, TO_CHAR(DATES, 'YYYY-MM-DD') DATES, \n"
				+ "DAY_CNT, DAY_PROGRESS, CORRECT_YN, COMP_CNT, DAY_INT, \n"
				+ "CASE \n"
				+ "	WHEN DAY_PROGRESS = 100 THEN '○' \n"
				+ "	WHEN DAY_PROGRESS BETWEEN 1 AND 99 THEN '△' \n"
				+ "	ELSE 'X' \n"
				+ "END DAY_FIGURE \n"
				+ "FROM ( \n"
				+ "    SELECT 'C' TYPE, UM.RAWID USER_RAWID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, \n"
				+ "    UM.USER_ID, CAL.DATES, COUNT(UH.RAWID) DAY_CNT, \n"
				+ "    NVL(TRUNC(SUM(UH.PROGRESS) / COUNT(UH.RAWID)), 0) DAY_PROGRESS, \n"
				+ "    0 CORRECT_YN, \n"
				+ "    SUM(      \n"
				+ "        CASE      \n"
				+ "            WHEN UH.PROGRESS = '100' THEN 1      \n"
				+ "            ELSE 0      \n"
				+ "        END      \n"
				+ "    ) COMP_CNT, TO_CHAR(CAL.DATES, 'D') DAY_INT \n"
				+ "    FROM CLASS_MST CM  \n"
				+ "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
				+ "    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID  \n"
				+ "        AND UM.DEL_YN = 'N' \n"
				+ "    NATURAL JOIN ( \n"
				+ "        SELECT TO_DATE(?||LEVEL, 'YYYY-MM-DD') DATES FROM DUAL \n"
				+ "        CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?, 'YYYY-MM-DD')), 'DD') \n"
				+ "    ) CAL \n"
				+ "    LEFT JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID \n"
				+ "        AND UH.USER_RAWID = UM.RAWID AND UH.SUBJECT_DT = CAL.DATES AND UH.DEL_YN = 'N' \n"
				+ "    WHERE CM.ACADEMY_RAWID = ? AND CM.RAWID IN ("+classPlaceholders()+") \n"
				+ "    GROUP BY UM.RAWID, CM.RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES \n"
				+ "    UNION ALL \n"
				+ "    SELECT 'T' TYPE, UM.RAWID USER_RAWID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, \n"
				+ "    UM.USER_ID, CAL.DATES, COUNT(UE.RAWID) DAY_CNT, \n"
				+ "	 TRUNC( \n"
				+ "		 SUM( \n"
				+ "    	 	 CASE \n"
				+ "        	 	 WHEN UE.STATUS IN ('SUBMIT', 'END', 'FINALEDITING', 'CONFIRM') THEN 100 \n"
				+ "       	  	 ELSE 0 \n"
				+ "    	 	 END \n"
				+ "		 ) / DECODE(COUNT( UE.RAWID ), 0, 1, COUNT( UE.RAWID )) \n"
				+ "	 ) DAY_PROGRESS, \n"
				+ "    SUM(DECODE(UE.CORRECT_YN, 'Y', 1, 0)) CORRECT_YN, \n"
				+ "    SUM(DECODE(UE.STATUS, 'SUBMIT', 1, 0)) COMP_CNT, TO_CHAR(CAL.DATES, 'D') DAY_INT \n"
				+ "    FROM CLASS_MST CM \n"
				+ "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
				+ "    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n"
				+ "        AND UM.DEL_YN = 'N' \n"
				+ "    NATURAL JOIN ( \n"
				+ "        SELECT TO_DATE(?||LEVEL, 'YYYY-MM-DD') DATES FROM DUAL \n"
				+ "        CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?, 'YYYY-MM-DD')), 'DD') \n"
				+ "    ) CAL \n"
				+ "    LEFT JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID \n"
				+ "        AND UH.USER_RAWID = UM.RAWID AND UH.DEL_YN = 'N' AND UH.SUBJECT_DT = CAL.DATES \n"
				+ "    LEFT JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n"
				+ "        /* 학습 타입이 NEAT인 것만 가져오기 위해. NT로 시작하는 것은 NEAT로 간주 */"
				+ "AND CM2.STUDY_TYPE LIKE 'NT%' \n"
				+ "    LEFT JOIN USER_ESSAY_TRX UE ON UE.USER_RAWID = UM.RAWID AND UE.USER_HOMEWORK_RAWID = UH.RAWID \n"
				+ "        AND UE.DEL_YN = 'N' AND CM2.RAWID IS NOT NULL \n"
				+ "    WHERE CM.ACADEMY_RAWID = ? AND CM.RAWID IN ("+classPlaceholders()+") \n"
				+ "    GROUP BY UM.RAWID, CM.RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES \n"
				+ ") \n"
				+ "WHERE NAME LIKE ? \n"
				+ "ORDER BY CLASS_NAME, NAME, USER_ID, TYPE, DATES \n";
			
			// Bind order repeats for each branch of the `UNION ALL`: day prefix, first day of the
			// month, academy id, then class ids. With a 30-day month, `LAST_DAY` of `YYYY-MM-01`
			// yields `30`, so `LEVEL` runs from 1 to 30 and produces the dates `YYYY-MM-1` through
			// `YYYY-MM-30`.
			dataList.add(enquiry_mm+"-");
			dataList.add(enquiry_mm+"-01");
			dataList.add(academy_rawid);
			addClassRawids(dataList);
			dataList.add(enquiry_mm+"-");
			dataList.add(enquiry_mm+"-01");
			dataList.add(academy_rawid);
			addClassRawids(dataList);
			// The outer `WHERE NAME LIKE ?` is always in this SQL, so an empty name binds `%%`,
			// which matches every non-null name.
			dataList.add("%"+name+"%");
			// Unlike the summary queries, this text is sent without the `query_location` prefix.
			calendarInfo = das.select(null, sql, dataList);
		} catch (Exception e) {
			// Any failure, including a bad month string, is only logged, and `calendarInfo` keeps
			// its empty list.
			logger.error(e);
		}
	}
	
	/**
	 * Summarises each class member's homework in the month. Items dated before today count as
	 * passed, and items dated today or later count as not yet passed. Each group's average is
	 * truncated and falls back to 0 when its count is 0, so a passed count of 3 with progress
	 * summing to 250 gives a `PASS_AVG` of 83. `EARN_POINT` is filled from `SM_POINT`, which takes
	 * the `USER_SM_TRX` point when a row matches and otherwise the study point.
	 */
	private void setUserEnquiryList() {
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT CU.CLASS_RAWID, CM.CLASS_NAME, CU.USER_RAWID, UM.NAME USER_NAME, UM.USER_ID \n"
				+ ", NVL (A.SM_POINT, 0) EARN_POINT	 \n"
				+ ", NVL(PASS_CNT, 0) PASS_CNT  \n"
				+ ", NVL(SUM_PASS_PROGRESS, 0) SUM_PASS_PROGRESS  \n"
				+ ", NVL(NOT_PASS_CNT, 0) NOT_PASS_CNT \n"
				+ ", NVL(SUM_NOT_PASS_PROGRESS, 0) SUM_NOT_PASS_PROGRESS \n"
				+ ", NVL(TOTAL_CNT, 0) TOTAL_CNT  \n"
				+ ", CASE  \n"
				+ "	 WHEN PASS_CNT = 0 THEN 0  \n"
				+ "	 ELSE TRUNC(SUM_PASS_PROGRESS / PASS_CNT)  \n"
				+ "END PASS_AVG  \n"
				+ ", CASE  \n"
				+ "	 WHEN NOT_PASS_CNT = 0 THEN 0  \n"
				+ "	 ELSE TRUNC(SUM_NOT_PASS_PROGRESS / NOT_PASS_CNT)  \n"
				+ "END NOT_PASS_AVG  \n"
				+ "FROM CLASS_USER_LINK_MST CU  \n"
				+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID  \n"
				+ "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID  \n"
				+ "LEFT JOIN (  \n"
				+ "    SELECT UH.CLASS_RAWID, UH.USER_RAWID  \n"
				+ "    , SUM(  \n"
				+ "        CASE  \n"
				+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1  \n"
				+ "            ELSE 0  \n"
				+ "        END  \n"
				+ "    ) PASS_CNT  \n"
				+ "    , SUM (  \n"
				+ "        CASE  \n"
				+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS  \n"
				+ "            ELSE 0  \n"
				+ "        END  \n"
				+ "    ) SUM_PASS_PROGRESS  \n"
				+ "    , SUM (  \n"
				+ "        CASE  \n"
				+ "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1  \n"
				+ "            ELSE 0  \n"
				+ "        END  \n"
				+ "    ) NOT_PASS_CNT  \n"
				+ "    , SUM (  \n"
				+ "        CASE  \n"
				+ "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS  \n"
				+ "            ELSE 0  \n"
				+ "        END  \n"
				+ "    ) SUM_NOT_PASS_PROGRESS  \n"
				+ "    , COUNT(UH.RAWID) TOTAL_CNT, SUM(P.EARN_POINT) EARN_POINT  \n"
				+ "    , SUM(P.SM_POINT) SM_POINT  \n"
				+ "    FROM CLASS_USER_LINK_MST CU  \n"
				+ "    INNER JOIN USER_HOMEWORK_TRX UH ON  UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < ADD_MONTHS(TO_DATE(?), 1)  \n"
				+ "    AND UH.DEL_YN = 'N' AND UH.CLASS_RAWID = CU.CLASS_RAWID AND UH.USER_RAWID = CU.USER_RAWID  \n"
				+ "    LEFT JOIN ( SELECT UP.RAWID, SUM(US.STUDY_POINT) EARN_POINT, SUM(NVL(UT.SM_POINT, US.STUDY_POINT)) SM_POINT  \n"
				+ "    FROM USER_HOMEWORK_TRX UP  \n"
				+ "    INNER JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UP.RAWID AND US.START_DT >= ?  \n"
				+ "    LEFT JOIN USER_SM_TRX UT ON UT.USER_RAWID = UP.USER_RAWID  \n"
				+ "	 AND UT.USER_STUDY_RAWID = US.RAWID  \n"
				+ "    AND UT.CREATE_DT >= ? AND UT.CREATE_DT < ADD_MONTHS(TO_DATE(?),1)  \n"
				+ "    AND SM_POINT_CD = ?  \n"
				+ "    GROUP BY UP.RAWID  \n"
				+ "    ) P ON P.RAWID = UH.RAWID  \n"
				+ "    WHERE CU.CLASS_RAWID IN ("+classPlaceholders()+")   \n"
				+ "    GROUP BY UH.CLASS_RAWID, UH.USER_RAWID  \n"
				+ ") A ON A.CLASS_RAWID = CU.CLASS_RAWID AND A.USER_RAWID = CU.USER_RAWID  \n"
				+ "WHERE CU.CLASS_RAWID IN ("+classPlaceholders()+")  \n";
			
			// Five month-start values fill, in order: the homework lower bound, the `ADD_MONTHS`
			// upper bound, the study start bound, and the two `CREATE_DT` bounds. `HW` fills
			// `SM_POINT_CD`, then class ids fill the inner `IN` list and the outer `IN` list.
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add("HW");
			addClassRawids(dataList);
			addClassRawids(dataList);
			
			// The `AND` attaches to the outer `WHERE CU.CLASS_RAWID IN`, so this must be appended
			// before `ORDER BY`. A null name throws here and is caught below, leaving `baseInfo`
			// empty.
			if(!name.equals("")) {
				sql = sql.concat(" AND UM.NAME LIKE ?  \n");
				dataList.add("%"+name+"%");
			}
			
			sql = sql.concat("ORDER BY CM.CLASS_NAME, UM.NAME, UM.USER_ID  \n");
			// The `query_location` comment is placed in front so the executed text carries this
			// class name.
			baseInfo = das.select(null, query_location+sql, dataList);
		} catch(Exception e) {
			logger.error(e);
		}
	}
	
	/**
	 * Builds one row per member, class and day for the month from homework that has a non-deleted
	 * essay. `C` rows average `PROGRESS`. `T` rows score essays with `FIRST_RECORD_YN` set to `Y`
	 * as 100: three essays with two first records give `PROGRESS` 200 and `DAY_PROGRESS` 200/3,
	 * left untruncated, so the figure is `△`. `T` days with no essays show `-`. Dates here are
	 * parsed by `TO_DATE` without a format mask, so they follow the session's default date format.
	 */
	private void setCalendarList_neat() {
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		try {
			// Each call replaces the shared `das` with a fresh instance.
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			//과제 라인업
			sql = " SELECT * FROM(	\n"
				+ " 	SELECT 	\n"
				+ " 	'C' TYPE, CU.USER_RAWID, CU.CLASS_RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID,	\n"
				+ " 	TO_CHAR(CAL.DATES, 'YYYY-MM-DD') DATES,  	\n"
				+ " 	COUNT(UH.RAWID) DAY_CNT,	\n"
				+ " 	NVL(TRUNC(SUM(UH.PROGRESS) / COUNT(UH.RAWID)), 0) DAY_PROGRESS, 	\n"
				+ " 	CASE 	\n"
				+ " 		WHEN NVL( TRUNC( SUM( UH.PROGRESS ) / COUNT( UH.RAWID ) ), 0 ) = 0 THEN 'X' 	\n"
				+ " 		WHEN NVL( TRUNC( SUM( UH.PROGRESS ) / COUNT( UH.RAWID ) ), 0 ) = 100 THEN 'O' 	\n"
				+ " 		ELSE '△' 	\n"
				+ " 	END DAY_FIGURE, 	\n"
				+ " 	SUM( 	\n"
				+ "    	CASE 	\n"
				+ "        	WHEN UH.PROGRESS = ? THEN 1 	\n"
				+ "        	ELSE 0 	\n"
				+ "    	END 	\n"
				+ " 	) COMP_CNT, 	\n"
				+ " 	TO_CHAR(CAL.DATES, 'D') DAY_INT 	\n"
				+ " 	FROM CLASS_USER_LINK_MST CU 	\n"
				+ " 	INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID 	\n"
				+ " 	INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID 	\n"
				+ " 	NATURAL JOIN ( 	\n"
				+ "    	SELECT TO_DATE(? || LEVEL) DATES FROM DUAL 	\n"
				+ "    	CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD') 	\n"
				+ " 	) CAL 	\n"
				+ " 	LEFT JOIN ( 	\n"
				+ " 		SELECT UHT.RAWID, UHT.CLASS_RAWID, UHT.USER_RAWID, UHT.SUBJECT_DT, UHT.PROGRESS FROM USER_HOMEWORK_TRX UHT 	\n"
				+ " 	 	INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UHT.RAWID AND UE.DEL_YN = ?	\n"
				+ "   	WHERE UHT.SUBJECT_DT >= ? AND UHT.SUBJECT_DT <= ADD_MONTHS(TO_DATE(?), 1) \n"
				+ "    	AND UHT.DEL_YN = ? ) UH ON UH.USER_RAWID = CU.USER_RAWID \n"
				+ "	AND UH.SUBJECT_DT = CAL.DATES	\n"
				+ "	AND UH.CLASS_RAWID = CU.CLASS_RAWID	\n"
				+ " 	WHERE CU.CLASS_RAWID IN ("+classPlaceholders()+")	\n"
				+ " 	GROUP BY CU.USER_RAWID, CU.CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES	\n"
				+ " UNION ALL	\n"
				+ " 	SELECT 'T' TYPE, USER_RAWID, CLASS_RAWID, CLASS_NAME, NAME, USER_ID, DATES, DAY_CNT,	\n"
				+ "	 	CASE	\n"
				+ " 		WHEN DAY_CNT = 0 THEN 0 	\n"
				+ "		ELSE PROGRESS / DAY_CNT 	\n"
				+ " 	END DAY_PROGRESS,	\n"
				+ " 	CASE	\n"
				+ " 		WHEN DAY_CNT = 0 THEN '-'	\n"
				+ "		WHEN PROGRESS / DAY_CNT = '0' THEN 'X'	\n"
				+ "		WHEN PROGRESS / DAY_CNT = ? THEN 'O'	\n"
				+ "		ELSE '△'	\n"
				+ " 	END DAY_FIGURE,	\n"
				+ " 	COMP_CNT, DAY_INT	\n"
				+ " 	FROM (  	\n"
				+ " 		SELECT 	\n"
				+ " 		CU.USER_RAWID, CU.CLASS_RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID,	\n"
				+ " 		TO_CHAR(CAL.DATES, 'YYYY-MM-DD') DATES, 	\n"
				+ " 		COUNT(UH2.RAWID) DAY_CNT, 	\n"
				+ " 		SUM ( 			CASE 	\n"
				+ "  	   			WHEN UH2.FIRST_RECORD_YN = 'Y' THEN 100	\n"
				+ "  	   			ELSE 0 	\n"
				+ " 		END )PROGRESS,	\n"
				+ " 		SUM( 	\n"
				+ "  	  		CASE 	\n"
				+ "   			WHEN UH2.FIRST_RECORD_YN = 'Y' THEN 1 	\n"
				+ "       		ELSE 0 	\n"
				+ "  	  		END) COMP_CNT, 	\n"
				+ " 		TO_CHAR(CAL.DATES, 'D') DAY_INT 	\n"
				+ " 		FROM CLASS_USER_LINK_MST CU 	\n"
				+ " 		INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID 	\n"
				+ " 		INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID 	\n"
				+ " 		NATURAL JOIN ( 	\n"
				+ "    		SELECT TO_DATE(?||LEVEL) DATES FROM DUAL 	\n"
				+ "    		CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD') 	\n"
				+ " 		) CAL 	\n"
				+ " 		LEFT JOIN( 	\n"
				+ "    		SELECT UH.RAWID, UH.CLASS_RAWID, UH.USER_RAWID, UH.SUBJECT_DT, UH.PROGRESS, UE.FIRST_RECORD_YN  \n"
				+ "			FROM USER_HOMEWORK_TRX UH  	\n"
				+ "    		INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID AND UE.DEL_YN = ?	\n"
				+ "    		WHERE UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT <= ADD_MONTHS(TO_DATE(?), 1)	\n"
				+ "    		AND UH.DEL_YN = ?	\n"
				+ "    		AND UH.CLASS_RAWID IN ("+classPlaceholders()+") 	\n"
				+ " 		)UH2 ON UH2.USER_RAWID = CU.USER_RAWID	\n"
				+ " 		AND UH2.SUBJECT_DT =  CAL.DATES 	\n"
				+ " 		AND UH2.CLASS_RAWID = CU.CLASS_RAWID	\n"
				+ " 		WHERE CU.CLASS_RAWID IN ("+classPlaceholders()+") 	\n"
				+ " 		GROUP BY CU.USER_RAWID, CU.CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES	\n"
				+ " 		)	\n"
				+ " )	\n";
			
			// The `C` branch binds: `100` for `COMP_CNT`, the day prefix and first day for the
			// calendar, `N` for the essay `DEL_YN`, two month starts for the date range, `N` for
			// the homework `DEL_YN`, then class ids. The `T` branch repeats the same values with
			// `100` first for its `O` test, then class ids for the `UH2` subquery and again for
			// the outer `IN`.
			dataList.add("100");
			dataList.add(enquiry_mm+"-");
			dataList.add(enquiry_mm+"-01");
			dataList.add("N");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add("N");
			addClassRawids(dataList);
			// This `100` feeds the `DAY_FIGURE` comparison in the outer select of the `T` branch,
			// which comes before its calendar placeholders.
			dataList.add("100");
			dataList.add(enquiry_mm+"-");
			dataList.add(enquiry_mm+"-01");
			dataList.add("N");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add("N");
			addClassRawids(dataList);
			addClassRawids(dataList);
			
			// Appended after the closing parenthesis of `SELECT * FROM(...)`, so it filters rows
			// from both branches. It must come before `ORDER BY`, and with an empty name it is
			// left out entirely.
			if(!name.equals("")) {
				sql = sql.concat(" WHERE NAME LIKE ? \n");
				dataList.add("%"+name+"%");
			}
			sql = sql.concat("ORDER BY CLASS_NAME, NAME, USER_ID, TYPE, DATES \n");
			// Sent without the `query_location` prefix, the same as `setCalendarList`.
			calendarInfo_neat = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	/**
	 * Same monthly summary as `setUserEnquiryList`, except an inner join to non-deleted
	 * `USER_ESSAY_TRX` rows keeps only homework that has an essay. Each matching essay row adds to
	 * the counts and progress sums, so a homework with two essays is counted twice.
	 */
	private void setUserEnquiryList_neat() {
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CU.CLASS_RAWID, CM.CLASS_NAME, CU.USER_RAWID, UM.NAME USER_NAME, UM.USER_ID \n"
				+ ", NVL (A.SM_POINT, 0) EARN_POINT \n"
				+ ", NVL(PASS_CNT, 0) PASS_CNT \n"
				+ ", NVL(SUM_PASS_PROGRESS, 0) SUM_PASS_PROGRESS \n"
				+ ", NVL(NOT_PASS_CNT, 0) NOT_PASS_CNT \n"
				+ ", NVL(SUM_NOT_PASS_PROGRESS, 0) SUM_NOT_PASS_PROGRESS \n"
				+ ", NVL(TOTAL_CNT, 0) TOTAL_CNT  \n"
				+ ", CASE  \n"
				+ "	 WHEN PASS_CNT = 0 THEN 0  \n"
				+ "	 ELSE TRUNC(SUM_PASS_PROGRESS / PASS_CNT)  \n"
				+ "END PASS_AVG  \n"
				+ ", CASE  \n"
				+ "	 WHEN NOT_PASS_CNT = 0 THEN 0  \n"
				+ "	 ELSE TRUNC(SUM_NOT_PASS_PROGRESS / NOT_PASS_CNT)  \n"
				+ "END NOT_PASS_AVG  \n"
				+ "FROM CLASS_USER_LINK_MST CU  \n"
				+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID  \n"
				+ "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID  \n"
				+ "LEFT JOIN (  \n"
				+ "    SELECT UH.CLASS_RAWID, UH.USER_RAWID  \n"
				+ "    , SUM(  \n"
				+ "        CASE  \n"
				+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1  \n"
				+ "            ELSE 0  \n"
				+ "        END  \n"
				+ "    ) PASS_CNT  \n"
				+ "    , SUM (  \n"
				+ "        CASE  \n"
				+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS  \n"
				+ "            ELSE 0  \n"
				+ "        END  \n"
				+ "    ) SUM_PASS_PROGRESS  \n"
				+ "    , SUM (  \n"
				+ "        CASE  \n"
				+ "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1  \n"
				+ "            ELSE 0  \n"
				+ "        END  \n"
				+ "    ) NOT_PASS_CNT  \n"
				+ "    , SUM (  \n"
				+ "        CASE  \n"
				+ "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS  \n"
				+ "            ELSE 0  \n"
				+ "        END  \n"
				+ "    ) SUM_NOT_PASS_PROGRESS  \n"
				+ "    , COUNT(UH.RAWID) TOTAL_CNT, SUM(P.EARN_POINT) EARN_POINT  \n"
				+ "    , SUM(P.SM_POINT) SM_POINT  \n"
				+ "    FROM CLASS_USER_LINK_MST CU  \n"
				+ "    INNER JOIN USER_HOMEWORK_TRX UH ON  UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < ADD_MONTHS(TO_DATE(?), 1)  \n"
				+ "    AND UH.DEL_YN = 'N' AND UH.CLASS_RAWID = CU.CLASS_RAWID AND UH.USER_RAWID = CU.USER_RAWID  \n"
				+ "	 INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID AND UE.DEL_YN = 'N'  \n"
				+ "    LEFT JOIN ( SELECT UP.RAWID, SUM(US.STUDY_POINT) EARN_POINT, SUM(NVL(UT.SM_POINT, US.STUDY_POINT)) SM_POINT  \n"
				+ "    FROM USER_HOMEWORK_TRX UP  \n"
				+ "    INNER JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UP.RAWID AND US.START_DT >= ?  \n"
				+ "    LEFT JOIN USER_SM_TRX UT ON UT.USER_RAWID = UP.USER_RAWID  \n"
				+ "	 AND UT.USER_STUDY_RAWID = US.RAWID  \n"
				+ "    AND UT.CREATE_DT >= ? AND UT.CREATE_DT < ADD_MONTHS(TO_DATE(?),1)  \n"
				+ "    AND SM_POINT_CD = ?  \n"
				+ "    GROUP BY UP.RAWID  \n"
				+ "    ) P ON P.RAWID = UH.RAWID  \n"
				+ "    WHERE CU.CLASS_RAWID IN ("+classPlaceholders()+") \n"
				+ "    GROUP BY UH.CLASS_RAWID, UH.USER_RAWID  \n"
				+ ") A ON A.CLASS_RAWID = CU.CLASS_RAWID AND A.USER_RAWID = CU.USER_RAWID  \n"
				+ "WHERE CU.CLASS_RAWID IN ("+classPlaceholders()+")  \n";
			
			// Same bind order as `setUserEnquiryList`: five month-start values, `HW` for
			// `SM_POINT_CD`, then class ids for the inner and then the outer `IN` list.
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add("HW");
			addClassRawids(dataList);
			addClassRawids(dataList);
			
			// Adds to the outer class filter with `AND`, so it has to precede `ORDER BY`. A null
			// name throws, is logged, and leaves `baseInfo_neat` empty.
			if(!name.equals("")) {
				sql = sql.concat(" AND UM.NAME LIKE ?  \n");
				dataList.add("%"+name+"%");
			}
			
			sql = sql.concat("ORDER BY CM.CLASS_NAME, UM.NAME, UM.USER_ID  \n");
			baseInfo_neat = das.select(null, query_location+sql, dataList);
		} catch(Exception e) {
			// Only logged, so a caller sees an empty list and cannot tell it apart from a month
			// with no matching members.
			logger.error(e);
		}
	}
}
