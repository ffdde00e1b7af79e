/*
 * Builds and runs two Oracle report queries over USER_HOMEWORK_TRX that collapse per-student
 * homework rows into one row per homework, where shared homework is keyed by
 * CLASS_HOMEWORK_TRX_RAWID and individual homework by its own RAWID. Each row carries summed
 * progress, participant count, truncated average progress and an O/X flag for whether every
 * participant was checked. Each public method builds optional SQL fragments for the date filter,
 * homework kind and sort order. It appends bind values to dataList in the same order as their
 * placeholders in the text, then passes statement and list to DAS3.select. bindList and
 * sortDirection are shared helpers, and failures are logged with an empty list returned.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkBookEnquiry_neat {
	
	/**
	 * Holds the most recently built statement; each query method reassigns it in full before
	 * running it, so nothing carries over between calls.
	 */
	private String sql = "";
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Turns a comma-separated string into one "?" per piece and appends each trimmed piece to
	 * dataList in the same order, keeping the IN list and the binds aligned; e.g. "12, 34" yields
	 * "?, ?" and binds "12" then "34". An empty string still yields a single "?" bound to "",
	 * because split returns one element.
	 */
	private String bindList(String values, LinkedList<String> dataList) {
		StringBuilder marks = new StringBuilder();
		for (String value : values.split(",")) {
			if (marks.length() > 0) {
				marks.append(", ");
			}
			marks.append("?");
			dataList.add(value.trim());
		}
		return marks.toString();
	}
	
	/**
	 * Lets only ASC or DESC through, case-insensitive and ignoring surrounding spaces, returned in
	 * upper case; null or any other text gives "", so caller text never reaches the SQL and the
	 * database default ascending order applies.
	 */
	private String sortDirection(String direction) {
		if (direction == null) {
			return "";
		}
		String value = direction.trim();
		if (value.equalsIgnoreCase("DESC")) {
			return "DESC";
		}
		if (value.equalsIgnoreCase("ASC")) {
			return "ASC";
		}
		return "";
	}
	
	/**
	 * period_type "day" selects a single date, and any other value is read as "<n>_week". hw_type
	 * "common" keeps shared homework and "each" keeps individual homework, while any other value
	 * keeps both. period_type, hw_type and the four *_yn flags are dereferenced before the try, so
	 * a null throws to the caller instead of being logged.
	 */
	public LinkedList enquiryBookList(
			String period_type, String enquiry_dt, String hw_type, String class_rawids,
			String order_subject_yn, String order_progress_yn, String order_class_name_yn, String order_book_name_yn,
			String order_subject, String order_progress, String order_class_name, String order_book_name,
			String search_book
	) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		DAS3 das = null;
		String period = "";
		String hw_attribute = "";
		String order = "";
		
		// Bind values must follow placeholder order. In the week case enquiry_dt is bound twice,
		// for the lower bound and the TO_DATE base, and the stripped week count third; e.g.
		// "2_week" binds "2", so rows run from enquiry_dt up to, but excluding, enquiry_dt plus 14
		// days.
		if (period_type.equals("day")) {
			period = "UH.SUBJECT_DT = ? ";
			dataList.add(enquiry_dt);
		} else {
			period = "UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < TO_DATE(?) + (7 * ?) "; 
			dataList.add(enquiry_dt);
			dataList.add(enquiry_dt);
			dataList.add(period_type.replace("_week", ""));
		}
		
		if (hw_type.equals("common")) {
			hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NOT NULL ";
		} else if (hw_type.equals("each")) {
			hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NULL ";
		} 
		
		// Sort columns are appended in a fixed priority of class name, subject date, progress,
		// book name, whatever the argument order. Comparing against the bare "ORDER BY " decides
		// whether a comma is needed. E.g. subject flag with "asc" and book flag with "desc" gives
		// "ORDER BY SUBJECT_DT ASC, BOOK_NAME DESC".
		if (order_subject_yn.equals("Y") || order_progress_yn.equals("Y") || order_class_name_yn.equals("Y") || order_book_name_yn.equals("Y")) {
			order = "ORDER BY ";
			if (order_class_name_yn.equals("Y")) {
				order = order.concat("CLASS_NAME " + sortDirection(order_class_name));
			}
			if (order_subject_yn.equals("Y")) {
				order = order.concat((order.equals("ORDER BY ") ? "" : ", ") + "SUBJECT_DT " + sortDirection(order_subject));
			}
			if (order_progress_yn.equals("Y")) {
				order = order.concat((order.equals("ORDER BY ") ? "" : ", ") + "HW_TOTAL_PROGRESS " + sortDirection(order_progress));
			}
			if (order_book_name_yn.equals("Y")) {
				order = order.concat((order.equals("ORDER BY ") ? "" : ", ") + "BOOK_NAME " + sortDirection(order_book_name));
			}
		}
		
		try {				
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// The inner query yields one row per user homework with window sums partitioned by the
			// homework key. The outer query regroups by that key, and XMLAGG joins user homework
			// ids and user ids into comma lists, with SUBSTR(...,2) dropping the leading comma.
			// PART_CNT counts distinct students for shared homework and is 1 for individual
			// homework. IS_CHECKED is 'O' only when CHECK_CNT equals PART_CNT. E.g. three students
			// at 100, 50 and 30 give PROGRESS_SUM 180 and HW_TOTAL_PROGRESS 60.
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */"
					+ "SELECT HOMEWORK_RAWID, 	\n"
					+ "SUBSTR (XMLAGG(XMLELEMENT(USER_HOMEWORK_RAWID, ',' || USER_HOMEWORK_RAWID) ORDER BY USER_HOMEWORK_RAWID).EXTRACT ( '//text()').GetStringVal (),2) USER_HOMEWORK_RAWID,	\n"
					+ "SUBSTR (XMLAGG(XMLELEMENT(USER_RAWID, ',' || USER_RAWID) ORDER BY USER_RAWID).EXTRACT ( '//text()').GetStringVal (),2) USER_RAWID, 	\n"
					+ "CLASS_RAWID, CLASS_NAME, BOOK_NAME, TITLE, STUDY_TYPE, STUDY_TYPE_NAME, CONTENTS_RAWID, 	\n" 
					+ "SUBJECT_DT, CLASS_HOMEWORK_TRX_RAWID, ATTR, PROGRESS_SUM, PART_CNT, USER_NAME,	\n"
					+ "TRUNC(PROGRESS_SUM / PART_CNT) HW_TOTAL_PROGRESS, 	\n"
					+ "CASE PART_CNT WHEN CHECK_CNT THEN 'O' ELSE 'X' END IS_CHECKED 	\n"
					+ "FROM(	\n"
						+ "SELECT DISTINCT 	\n"
						+ "NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID) HOMEWORK_RAWID, 	\n"
						+ "UH.RAWID USER_HOMEWORK_RAWID,	\n"
						+ "UH.USER_RAWID, UH.CLASS_RAWID, CM.CLASS_NAME, BM.BOOK_NAME, UH.TITLE, UH.CONTENTS_RAWID,  	\n"
						+ "TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, UH.CLASS_HOMEWORK_TRX_RAWID, CM3.NAME STUDY_TYPE_NAME, CM2.STUDY_TYPE, 	\n"
						+ "NVL2(UH.CLASS_HOMEWORK_TRX_RAWID, '공통', '개인') ATTR,	\n"
						+ "SUM(UH.PROGRESS) OVER (PARTITION BY NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID)) PROGRESS_SUM,	\n"
						+ "NVL2(UH.CLASS_HOMEWORK_TRX_RAWID, COUNT(DISTINCT UH.USER_RAWID) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID), 1) PART_CNT, 	\n"
						+ "NVL2(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, UM.NAME) USER_NAME, \n"
						+ "NVL2(UH.CLASS_HOMEWORK_TRX_RAWID,"
						+		"SUM(CASE UH.CHECK_YN WHEN 'Y' THEN 1 ELSE 0 END) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID), "
						+		"SUM(CASE UH.CHECK_YN WHEN 'Y' THEN 1 ELSE 0 END) OVER (PARTITION BY UH.RAWID)"
						+ ") CHECK_CNT	\n"
						+ "FROM USER_HOMEWORK_TRX UH 	\n"
						+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID 	\n"
						+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID 	\n"
						+ "INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'STUDY_TYPE' AND CM3.CODE = CM2.STUDY_TYPE 	\n"
						+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL	\n"
						+ "INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID	\n"
						+ "WHERE UH.DEL_YN = 'N' AND " + period + hw_attribute 
						+ "\n"
						+ "AND UH.CLASS_RAWID IN (" + bindList(class_rawids, dataList) + " ) \n"
					+ ") \n";
			
			// The book filter applies to the outer query's columns, and its bind is added after
			// the class ids, matching where its "?" sits in the text.
			if (search_book != "") {
				sql = sql.concat(" WHERE UPPER(BOOK_NAME) LIKE ? ");
				dataList.add("%" + search_book + "%");
			}
			
			// HOMEWORK_RAWID follows any chosen sort columns as the final sort key.
			sql = sql.concat(" GROUP BY  \n" +
					"HOMEWORK_RAWID, CLASS_NAME, BOOK_NAME, TITLE, CONTENTS_RAWID, SUBJECT_DT, CLASS_HOMEWORK_TRX_RAWID, STUDY_TYPE_NAME, \n" +
					"STUDY_TYPE, ATTR, PROGRESS_SUM, PART_CNT, USER_NAME, CHECK_CNT, CLASS_RAWID	 \n" +
					" " + order + " ,HOMEWORK_RAWID \n");
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			// Any failure, including opening the connection, is only logged, and the caller
			// receives the empty rowset created at the start.
			logger.error(e);
		}
				
		return rowset;
	}
	
	/**
	 * Runs the same query as enquiryBookList but over an inclusive date range. to_date is bound
	 * first, so it serves as the lower bound of BETWEEN and from_date as the upper.
	 */
	public LinkedList enquiryBookList_month(
			String to_date, String from_date, String hw_type, String class_rawids,
			String order_subject_yn, String order_progress_yn, String order_class_name_yn, String order_book_name_yn,
			String order_subject, String order_progress, String order_class_name, String order_book_name,
			String search_book
	) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		DAS3 das = null;
		String hw_attribute = "";
		String order = "";
		
		if (hw_type.equals("common")) {
			hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NOT NULL ";
		} else if (hw_type.equals("each")) {
			hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NULL ";
		} 
		
		if (order_subject_yn.equals("Y") || order_progress_yn.equals("Y") || order_class_name_yn.equals("Y") || order_book_name_yn.equals("Y")) {
			order = "ORDER BY ";
			if (order_class_name_yn.equals("Y")) {
				order = order.concat("CLASS_NAME " + sortDirection(order_class_name));
			}
			if (order_subject_yn.equals("Y")) {
				order = order.concat((order.equals("ORDER BY ") ? "" : ", ") + "SUBJECT_DT " + sortDirection(order_subject));
			}
			if (order_progress_yn.equals("Y")) {
				order = order.concat((order.equals("ORDER BY ") ? "" : ", ") + "HW_TOTAL_PROGRESS " + sortDirection(order_progress));
			}
			if (order_book_name_yn.equals("Y")) {
				order = order.concat((order.equals("ORDER BY ") ? "" : ", ") + "BOOK_NAME " + sortDirection(order_book_name));
			}
		}
		
		// These two binds are added before bindList runs inside the try, so they precede the
		// class-id values just as their placeholders precede the IN list.
		dataList.add(to_date);
		dataList.add(from_date);
		
		try {				
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */"
					+ "SELECT HOMEWORK_RAWID, 	\n"
					+ "SUBSTR (XMLAGG(XMLELEMENT(USER_HOMEWORK_RAWID, ',' || USER_HOMEWORK_RAWID) ORDER BY USER_HOMEWORK_RAWID).EXTRACT ( '//text()').GetStringVal (),2) USER_HOMEWORK_RAWID,	\n"
					+ "SUBSTR (XMLAGG(XMLELEMENT(USER_RAWID, ',' || USER_RAWID) ORDER BY USER_RAWID).EXTRACT ( '//text()').GetStringVal (),2) USER_RAWID, 	\n"
					+ "CLASS_RAWID, CLASS_NAME, BOOK_NAME, TITLE, STUDY_TYPE, STUDY_TYPE_NAME, CONTENTS_RAWID, 	\n" 
					+ "SUBJECT_DT, CLASS_HOMEWORK_TRX_RAWID, ATTR, PROGRESS_SUM, PART_CNT, USER_NAME,	\n"
					+ "TRUNC(PROGRESS_SUM / PART_CNT) HW_TOTAL_PROGRESS, 	\n"
					+ "CASE PART_CNT WHEN CHECK_CNT THEN 'O' ELSE 'X' END IS_CHECKED 	\n"
					+ "FROM(	\n"
						+ "SELECT DISTINCT 	\n"
						+ "NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID) HOMEWORK_RAWID, 	\n"
						+ "UH.RAWID USER_HOMEWORK_RAWID,	\n"
						+ "UH.USER_RAWID, UH.CLASS_RAWID, CM.CLASS_NAME, BM.BOOK_NAME, UH.TITLE, UH.CONTENTS_RAWID,  	\n"
						+ "TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, UH.CLASS_HOMEWORK_TRX_RAWID, CM3.NAME STUDY_TYPE_NAME, CM2.STUDY_TYPE, 	\n"
						+ "NVL2(UH.CLASS_HOMEWORK_TRX_RAWID, '공통', '개인') ATTR,	\n"
						+ "SUM(UH.PROGRESS) OVER (PARTITION BY NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID)) PROGRESS_SUM,	\n"
						+ "NVL2(UH.CLASS_HOMEWORK_TRX_RAWID, COUNT(DISTINCT UH.USER_RAWID) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID), 1) PART_CNT, 	\n"
						+ "NVL2(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, UM.NAME) USER_NAME, \n"
						+ "NVL2(UH.CLASS_HOMEWORK_TRX_RAWID,"
						+		"SUM(CASE UH.CHECK_YN WHEN 'Y' THEN 1 ELSE 0 END) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID), "
						+		"SUM(CASE UH.CHECK_YN WHEN 'Y' THEN 1 ELSE 0 END) OVER (PARTITION BY UH.RAWID)"
						+ ") CHECK_CNT	\n"
						+ "FROM USER_HOMEWORK_TRX UH 	\n"
						+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID 	\n"
						+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID 	\n"
						+ "INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'STUDY_TYPE' AND CM3.CODE = CM2.STUDY_TYPE 	\n"
						+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL	\n"
						+ "INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID	\n"
						+ "WHERE UH.DEL_YN = 'N' AND UH.SUBJECT_DT BETWEEN ? AND ? " + hw_attribute
						+ "\n"
						+ "AND UH.CLASS_RAWID IN (" + bindList(class_rawids, dataList) + " ) \n"
					+ ") \n";
			
			if (search_book != "") {
				sql = sql.concat(" WHERE UPPER(BOOK_NAME) LIKE ? ");
				dataList.add("%" + search_book + "%");
			}
			
			sql = sql.concat(" GROUP BY  \n" +
					"HOMEWORK_RAWID, CLASS_NAME, BOOK_NAME, TITLE, CONTENTS_RAWID, SUBJECT_DT, CLASS_HOMEWORK_TRX_RAWID, STUDY_TYPE_NAME, \n" +
					"STUDY_TYPE, ATTR, PROGRESS_SUM, PART_CNT, USER_NAME, CHECK_CNT, CLASS_RAWID	 \n" +
					" " + order + " ,HOMEWORK_RAWID \n");
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
				
		return rowset;
	}
}
