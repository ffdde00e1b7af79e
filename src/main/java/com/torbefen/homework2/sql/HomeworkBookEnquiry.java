/*
 * Builds and runs a homework listing query for a set of classes and returns the result rows from
 * DAS3, either for one day or a span of weeks (enquiryBookList) or for an explicit date range
 * (enquiryBookList_month). Both methods follow the same path: normalise sort directions, build a
 * WHERE fragment for homework type and an ORDER BY from the Y flags, then append bind values to
 * dataList in exactly the order their ? marks appear in the SQL. splitIds and bindMarks read the
 * same id string, so the IN list and its bound values stay the same length. Failures are logged
 * and an empty list is returned.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkBookEnquiry {
	
	/**
	 * Instance state reassigned at the start of every query, so it holds only the text of the most
	 * recent statement.
	 */
	private String sql = "";
	private Logger logger = Logger.getLogger(this.getClass());
	
	
	
	// 쉼표로 구분된 RAWID 목록 분리
	private LinkedList<String> splitIds(String ids) {
		LinkedList<String> list = new LinkedList<String>();
		// Splits on commas, trims, and drops empty pieces; for example "'A', B,,'C'" gives A, B,
		// C.
		for (String id : ids.split(",")) {
			String value = id.trim();
			// Strips only one pair of enclosing single quotes; a lone "'" has length 1, so it is
			// kept as a value.
			if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			if (value.length() > 0) {
				list.add(value);
			}
		}
		return list;
	}
	
	// RAWID 목록 개수만큼 바인드 변수 생성
	private String bindMarks(String ids) {
		StringBuilder marks = new StringBuilder();
		// Counts through splitIds so the placeholders match the values added to dataList; "1,2,3"
		// gives "?, ?, ?", while an empty string gives no marks.
		int count = splitIds(ids).size();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				marks.append(", ");
			}
			marks.append("?");
		}
		return marks.toString();
	}
	
	// 정렬 방향
	private String sortDirection(String direction) {
		// Null, blank or any word other than DESC (case and spaces ignored) becomes ASC, so only
		// these two keywords are ever spliced into the ORDER BY text.
		return (direction != null && "DESC".equalsIgnoreCase(direction.trim())) ? "DESC" : "ASC";
	}
	
	// 날짜 기준 교재명 검색
	public LinkedList enquiryBookList(String period_type, String enquiry_dt, String hw_type, String class_rawids, 
									  String order_subject_yn, String order_progress_yn, String order_class_name_yn,
									  String order_book_name_yn, String order_subject, String order_progress, 
									  String order_class_name, String order_book_name, String search_book) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		DAS3 das = null;
		
		String period = "";
		String hw_attribute = "";
		String order = "";		
		
		// 기간 조건은 바인드 변수로 전달 (교재 검색 조건보다 먼저 추가)
		if (period_type.equals("day")) {
			// One bound value: an exact match on the date.
			period = "UH.SUBJECT_DT = ? ";
			dataList.add(enquiry_dt);
		} else {
			// Half-open range from the date to the date plus 7*N days, where N comes from
			// period_type without "_week"; "2_week" binds "2", a 14-day span. The date is bound
			// twice because it is used by both comparisons.
			period = "UH.SUBJECT_DT >= ? AND "
					+ "UH.SUBJECT_DT < TO_DATE(?) + (7 * ?) ";
			dataList.add(enquiry_dt);
			dataList.add(enquiry_dt);
			dataList.add(period_type.replace("_week",""));
		}
		// Class ids are bound after the period values because the IN clause follows the period
		// condition in the WHERE.
		dataList.addAll(splitIds(class_rawids));
		
		order_subject = sortDirection(order_subject);
		order_progress = sortDirection(order_progress);
		order_class_name = sortDirection(order_class_name);
		order_book_name = sortDirection(order_book_name);
		
		// Any other hw_type adds no condition, so both shared and individual homework are
		// returned.
		if (hw_type.equals("common")) {
			hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NOT NULL ";
		} else if (hw_type.equals("each")) {
			hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NULL ";
		}		
		
		// Every column except CLASS_NAME is prefixed with ", ", so subject alone yields "ORDER BY
		// , SUBJECT_DT ASC"; the stray comma is removed when the clause is appended.
		if (order_subject_yn.equals("Y") || order_progress_yn.equals("Y") ||
			order_class_name_yn.equals("Y") || order_book_name_yn.equals("Y")) {
			order = "ORDER BY ";
			if (order_class_name_yn.equals("Y")) {
				order = order.concat("CLASS_NAME " + order_class_name);
			}
			if (order_subject_yn.equals("Y")) {
				order = order.concat(", SUBJECT_DT " + order_subject);
			}
			if (order_progress_yn.equals("Y")) {
				order = order.concat(", HW_TOTAL_PROGRESS " + order_progress);
			}
			if (order_book_name_yn.equals("Y")) {
				order = order.concat(", BOOK_NAME " + order_book_name);
			}				
		}
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
			// The inner query keys each row by NVL(CLASS_HOMEWORK_TRX_RAWID, RAWID), so a shared
			// homework collapses to one row per class homework, while an individual one keeps its
			// own row. PART_CNT is 1 for individual work and the number of distinct students for
			// shared work. HW_TOTAL_PROGRESS is the truncated average, e.g. 100+50+0 over 3
			// students gives 50. IS_CHECKED is 'O' only when the checked count equals the
			// participant count. DISTINCT removes the duplicate per-student rows left by the
			// window functions.
			sql += "SELECT HOMEWORK_RAWID, CLASS_NAME, BOOK_NAME, TITLE, STUDY_TYPE_NAME, CONTENTS_RAWID, \n"
					+ "SUBJECT_DT, CLASS_HOMEWORK_TRX_RAWID, ATTR, PROGRESS_SUM, PART_CNT, USER_NAME, \n"
					+ "TRUNC(PROGRESS_SUM / PART_CNT) HW_TOTAL_PROGRESS, \n"
					+ "CASE \n"
					+ "	WHEN PART_CNT = CHECK_CNT THEN 'O' \n"
					+ "	ELSE 'X' \n"
					+ "END IS_CHECKED \n"					
					+ "FROM ( \n"
					+ "	SELECT DISTINCT \n"
					+ "	NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID) HOMEWORK_RAWID, CM.CLASS_NAME, BM.BOOK_NAME, UH.TITLE, UH.CONTENTS_RAWID,  \n"
					+ "	TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, UH.CLASS_HOMEWORK_TRX_RAWID, CM3.NAME STUDY_TYPE_NAME, \n"
					+ "	DECODE(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, '개인', '공통') ATTR, \n"
					+ "	SUM(UH.PROGRESS) OVER (PARTITION BY NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID)) PROGRESS_SUM, \n"
					+ "	DECODE(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, 1, COUNT(DISTINCT UH.USER_RAWID) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID)) PART_CNT, \n"
					+ "	CASE\n"
					+ "		WHEN UH.CLASS_HOMEWORK_TRX_RAWID IS NULL THEN UM.NAME \n"
					+ "		ELSE '' \n"
					+ "	END USER_NAME, \n"					
					+ "	CASE \n"
					+ "		WHEN UH.CLASS_HOMEWORK_TRX_RAWID IS NULL THEN SUM(DECODE(UH.CHECK_YN, 'Y', 1, 0)) OVER (PARTITION BY UH.RAWID) \n"
					+ "		ELSE SUM(DECODE(UH.CHECK_YN, 'Y', 1, 0)) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID) \n"
					+ "	END   CHECK_CNT \n"					
					+ "	FROM USER_HOMEWORK_TRX UH \n"
					+ "	INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n"
					+ "	INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n"
					+ "	INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'STUDY_TYPE' AND CM3.CODE = CM2.STUDY_TYPE \n"
					+ "	INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n"
					+ "	INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n"
					+ "	WHERE UH.DEL_YN = 'N' AND " + period + hw_attribute
					+ "\n	AND UH.CLASS_RAWID IN (" + bindMarks(class_rawids) + " ) \n"
					+ "	AND CM2.DEL_YN = 'N' AND BM.DEL_YN = 'N' \n"					
					+ ") \n"
					;
			// 교재 검색			
			if (!"".equals(search_book)) {
				// The filter applies to the outer result; UPPER is applied only to the column, not
				// to search_book. Its value is bound last because its ? is last.
				sql = sql.concat(" WHERE UPPER(BOOK_NAME) LIKE ? ");
				dataList.add("%" + search_book + "%");
			}
			// Always ends with HOMEWORK_RAWID. With no flags, ", HOMEWORK_RAWID " becomes "ORDER
			// BY HOMEWORK_RAWID "; "ORDER BY , SUBJECT_DT ASC, HOMEWORK_RAWID " becomes "ORDER BY
			// SUBJECT_DT ASC, HOMEWORK_RAWID "; text starting with CLASS_NAME is left unchanged.
			sql = sql.concat((order + ", HOMEWORK_RAWID ").replaceFirst("^(ORDER BY )?, ", "ORDER BY "));
			rowset = das.select(null, sql, dataList);
			
			
		} catch (Exception e) {
			// rowset keeps the empty list created at the start, so callers get no rows instead of
			// an exception.
			logger.error(e);
		}
		
		return  rowset;
	
	}
	
	
	// 기간 기준 교재명 검색
	public LinkedList enquiryBookList_month(String to_date, String from_date, String hw_type, String class_rawids, 
			  								String order_subject_yn, String order_progress_yn, String order_class_name_yn,
			  								String order_book_name_yn, String order_subject, String order_progress, 
			  								String order_class_name, String order_book_name, String search_book) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		DAS3 das = null;
	
		// Directions are normalised first because they are concatenated into the SQL as text.
		order_subject = sortDirection(order_subject);
		order_progress = sortDirection(order_progress);
		order_class_name = sortDirection(order_class_name);
		order_book_name = sortDirection(order_book_name);
		
		String hw_attribute = "";
		String order = "";		
		
		if (hw_type.equals("common")) {
			hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NOT NULL ";
		} else if (hw_type.equals("each")) {
			hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NULL ";
		}		
		
		if (order_subject_yn.equals("Y") || order_progress_yn.equals("Y") ||
			order_class_name_yn.equals("Y") || order_book_name_yn.equals("Y")) {
			order = "ORDER BY ";
			if (order_class_name_yn.equals("Y")) {
				order = order.concat("CLASS_NAME " + order_class_name);
			}
			if (order_subject_yn.equals("Y")) {
				order = order.concat(", SUBJECT_DT " + order_subject);
			}
			if (order_progress_yn.equals("Y")) {
				order = order.concat(", HW_TOTAL_PROGRESS " + order_progress);
			}
			if (order_book_name_yn.equals("Y")) {
				order = order.concat(", BOOK_NAME " + order_book_name);
			}				
		}		
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
					
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
			// Same shape as the day/week query, except that CHECK_CNT uses a single partition on
			// the combined homework key and the date filter is an inclusive BETWEEN.
			sql += "SELECT HOMEWORK_RAWID, CLASS_NAME, BOOK_NAME, TITLE, STUDY_TYPE_NAME, CONTENTS_RAWID, \n"
					+ "SUBJECT_DT, CLASS_HOMEWORK_TRX_RAWID, ATTR, PROGRESS_SUM, PART_CNT, USER_NAME, \n"
					+ "TRUNC(PROGRESS_SUM / PART_CNT) HW_TOTAL_PROGRESS, \n"
					+ "CASE \n"
					+ "	WHEN PART_CNT = CHECK_CNT THEN 'O' \n"
					+ "	ELSE 'X' \n"
					+ "END IS_CHECKED \n"					
					+ "FROM ( \n"
					+ "	SELECT DISTINCT \n"
					+ "	NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID) HOMEWORK_RAWID, CM.CLASS_NAME, BM.BOOK_NAME, UH.TITLE, UH.CONTENTS_RAWID,  \n"
					+ "	TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, UH.CLASS_HOMEWORK_TRX_RAWID, CM3.NAME STUDY_TYPE_NAME, \n"
					+ "	DECODE(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, '개인', '공통') ATTR, \n"
					+ "	SUM(UH.PROGRESS) OVER (PARTITION BY NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID)) PROGRESS_SUM, \n"
					+ "	DECODE(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, 1, COUNT(DISTINCT UH.USER_RAWID) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID)) PART_CNT, \n"
					+ "	CASE\n"
					+ "		WHEN UH.CLASS_HOMEWORK_TRX_RAWID IS NULL THEN UM.NAME \n"
					+ "		ELSE '' \n"
					+ "	END USER_NAME, \n"					
					+ "	SUM(DECODE(UH.CHECK_YN, 'Y', 1, 0)) OVER (PARTITION BY NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID)) CHECK_CNT \n"					
					+ "	FROM USER_HOMEWORK_TRX UH \n"
					+ "	INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n"
					+ "	INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n"
					+ "	INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'STUDY_TYPE' AND CM3.CODE = CM2.STUDY_TYPE \n"
					+ "	INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n"
					+ "	INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n"
					+ "	WHERE UH.DEL_YN = 'N' AND UH.SUBJECT_DT BETWEEN ? AND ? " + hw_attribute
					+ "\n	AND UH.CLASS_RAWID IN (" + bindMarks(class_rawids) + " ) \n"
					+ "	AND CM2.DEL_YN = 'N' AND BM.DEL_YN = 'N' \n"
					+ ") \n"
					;
			// Bound after the text is built but still in placeholder order: to_date fills the
			// first ? of BETWEEN (the lower bound) and from_date fills the upper bound, followed
			// by the class ids.
			dataList.add(to_date);
			dataList.add(from_date);	
			dataList.addAll(splitIds(class_rawids));
			
			// 교재 검색			
			if (!"".equals(search_book)) {
				sql = sql.concat(" WHERE UPPER(BOOK_NAME) LIKE ? ");
				dataList.add("%" + search_book + "%");
			}			
			
			// Same ORDER BY repair as the day/week query, so HOMEWORK_RAWID is always the final
			// sort key.
			sql = sql.concat((order + ", HOMEWORK_RAWID ").replaceFirst("^(ORDER BY )?, ", "ORDER BY "));
			rowset = das.select(null, sql, dataList);
		
			
		} catch (Exception e) {
			// On any failure the empty list from the start of the method is returned.
			logger.error(e);
		}
		
		return  rowset;		
	}	
	

}
