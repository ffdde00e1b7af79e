/*
 * Reads homework-related lists for a web screen, each public method building one SQL query,
 * binding values in placeholder order and running it through a DAS3 opened on the configured
 * database name. Homework keys come as "c:<id>" for a class-wide homework (CLASS_HOMEWORK_TRX) or
 * "e:<id>" for one user's homework (USER_HOMEWORK_TRX). The letter picks the table or column, and
 * the prefix is stripped to give the bound id. The methods can be called in any order; each one
 * logs any exception and returns its rowset, which stays an empty list if the query never
 * returned.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkListManager {

	/**
	 * Query text shared by getRenewSubjectList and getDeleteHomeworkList; the other methods use a
	 * local of the same name.
	 */
	private String sql = "";
	private Logger logger = Logger.getLogger(getClass());
	private DAS3 das = null;

	public HomeworkListManager() {
	}

	/**
	 * Lists students' rows for one homework key within a date window, sorted by name, with quiz
	 * mark 0 when no study row exists. enquiry_dt is a 'YYYY-MM-DD' start; enquiry_type "day"
	 * gives one day, otherwise its number before '_' counts weeks.
	 */
	public LinkedList getCheckHomeworkList(String hw_key,
			String enquiry_dt, String enquiry_type) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		String where = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(hw_key.indexOf("c") != -1) {
				//공통
				where = "WHERE UH.CLASS_HOMEWORK_TRX_RAWID = ? ";
			} else if(hw_key.indexOf("e") != -1){
				//개별
				where = "WHERE UH.RAWID = ? ";
			}
			
			// Either prefix is stripped, so "c:123" binds "123"; it goes first because the WHERE
			// placeholder precedes the date ones.
			dataList.add(hw_key.replace("c:", "").replace("e:", ""));
			
			
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
			sql += "SELECT "
					+ "UH.RAWID HW_RAWID, "
					+ "UH.USER_RAWID, "
					+ "UM.NAME, "
					+ "UM.USER_ID, "
					+ "UH.PROGRESS, "
					+ "US.DETAIL_PROGRESS, "
					+ "US.STUDY_TMP, "
					+ "NVL(US.QUIZ_MARK, 0) QUIZ_MARK, "
					+ "UH.CHECK_YN, "
					+ "UH.CHECK_CD "
					+ "FROM USER_HOMEWORK_TRX UH "
					+ "LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID "
					+ "INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID "
					+ where
					+ "AND UH.DEL_YN = 'N' ";
			if (enquiry_type.equals("day")) {
				// enquiry_dt is bound twice, so rows from that day's start up to, but not
				// including, the next day match.
				sql = sql.concat("AND UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < TO_DATE(?, 'YYYY-MM-DD') + 1 ");
				dataList.add(enquiry_dt);
				dataList.add(enquiry_dt);
			} else {
				// enquiry_type begins with the number of weeks, e.g. "4_..."
				sql = sql.concat("AND UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < TO_DATE(?, 'YYYY-MM-DD') + (7 * ?) ");
				// For enquiry_type "4_x" the third value is "4", giving a window from enquiry_dt
				// up to 28 days later.
				dataList.add(enquiry_dt);
				dataList.add(enquiry_dt);
				dataList.add(enquiry_type.split("_")[0]);
			}

			sql = sql.concat("ORDER BY UM.NAME");

			rowset = das.select(null, sql, dataList);
			
		} catch(Exception e) {
			logger.error(e);
		}
		
		
		return rowset;
	}
	

	
	/**
	 * Lists members of the homework's class, with IS_CHECKED 'CHECKED' for holders: for "c", those
	 * with a non-deleted copy of it dated within the last month; for "e", the row's owner.
	 */
	public LinkedList getUserList(String hw_key) {
		
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(hw_key.indexOf("c") != -1) {
				sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
				sql += "SELECT UM.RAWID, UM.NAME, UM.USER_ID, DECODE(AA.USER_RAWID, NULL, '', 'CHECKED') IS_CHECKED "
						+ "FROM CLASS_USER_LINK_MST CU "
						+ "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID "
						+ "LEFT JOIN ( "
						+ "    SELECT DISTINCT USER_RAWID FROM USER_HOMEWORK_TRX  "
						+ "    WHERE SUBJECT_DT > ADD_MONTHS(SYSDATE, -1) AND CLASS_HOMEWORK_TRX_RAWID = ? "
						+ "    AND DEL_YN = 'N' "
						+ ") AA ON UM.RAWID = AA.USER_RAWID "
						+ "WHERE CU.CLASS_RAWID IN  "
						+ "( "
						+ "    SELECT CLASS_RAWID FROM CLASS_HOMEWORK_TRX "
						+ "    WHERE RAWID = ? "
						+ ") "
						+ "ORDER BY UM.NAME ";
				
				// One id fills both placeholders, the checked-user subquery and the class lookup.
				dataList.add(hw_key.replace("c:", ""));
				dataList.add(hw_key.replace("c:", ""));
				
			} else if(hw_key.indexOf("e") != -1) {
				sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
				sql += "SELECT UM.RAWID, UM.NAME, UM.USER_ID, DECODE(AA.USER_RAWID, NULL, '', 'CHECKED') IS_CHECKED "
						+ "FROM CLASS_USER_LINK_MST CU "
						+ "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID "
						+ "LEFT JOIN ( "
						+ "\tSELECT USER_RAWID FROM USER_HOMEWORK_TRX "
						+ "\tWHERE RAWID = ?) AA ON UM.RAWID = AA.USER_RAWID "
						+ "WHERE CU.CLASS_RAWID IN  "
						+ "( "
						+ "    SELECT CLASS_RAWID FROM USER_HOMEWORK_TRX "
						+ "    WHERE RAWID = ? "
						+ ") "
						+ "ORDER BY UM.NAME ";
				
				dataList.add(hw_key.replace("e:", ""));
				dataList.add(hw_key.replace("e:", ""));
			}
			
			rowset = das.select(null, sql, dataList);
		} catch(Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	
	/**
	 * Lists contents at the homework content's unit level, with study-type name from CODE_MST.
	 * DISABLED is 'DISABLED' when the class already uses that content or its study type differs
	 * from the homework's (BB then has no match).
	 */
	public LinkedList getContentsList(String hw_key) {
		
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(hw_key.indexOf("c") != -1) {
				sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
				sql += "SELECT RAWID, TITLE, NAME, CASE "
						+ "    WHEN CONTENTS_RAWID IS NOT NULL OR STUDY_TYPE IS NULL THEN 'DISABLED' END DISABLED "
						+ "FROM ( "
						+ "    SELECT CM.RAWID, CM.TITLE, CM2.NAME, AA.CONTENTS_RAWID, BB.STUDY_TYPE  "
						+ "    FROM CONTENTS_MST CM "
						+ "    LEFT JOIN ( "
						+ "        SELECT DISTINCT CONTENTS_RAWID FROM CLASS_HOMEWORK_TRX "
						+ "        WHERE CLASS_RAWID IN ( "
						+ "            SELECT CLASS_RAWID FROM CLASS_HOMEWORK_TRX WHERE RAWID = ? "
						+ "        ) "
						+ "    ) AA ON AA.CONTENTS_RAWID = CM.RAWID "
						+ "    INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'STUDY_TYPE' "
						+ "    AND CM2.CODE = CM.STUDY_TYPE "
						+ "    LEFT JOIN ( "
						+ "        SELECT CM.STUDY_TYPE FROM CLASS_HOMEWORK_TRX CH "
						+ "        INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID "
						+ "        WHERE CH.RAWID = ? "
						+ "    ) BB ON BB.STUDY_TYPE = CM.STUDY_TYPE "
						+ "    WHERE UNIT_LEVEL IN ( "
						+ "        SELECT CM.UNIT_LEVEL FROM CLASS_HOMEWORK_TRX CH "
						+ "        INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID "
						+ "        WHERE CH.RAWID = ? "
						+ "    ) "
						+ "    ORDER BY UNIT_ORDER "
						+ ") ";
				
				// The class lookup, study-type and unit-level placeholders all take the same id.
				dataList.add(hw_key.replace("c:", ""));
				dataList.add(hw_key.replace("c:", ""));
				dataList.add(hw_key.replace("c:", ""));
			} else {
				// Any key without "c" comes here and runs the same query against
				// USER_HOMEWORK_TRX.
				sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
				sql += "SELECT RAWID, TITLE, NAME, CASE "
						+ "    WHEN CONTENTS_RAWID IS NOT NULL OR STUDY_TYPE IS NULL THEN 'DISABLED' END DISABLED "
						+ "FROM ( "
						+ "    SELECT CM.RAWID, CM.TITLE, CM2.NAME, AA.CONTENTS_RAWID, BB.STUDY_TYPE  "
						+ "    FROM CONTENTS_MST CM "
						+ "    LEFT JOIN ( "
						+ "        SELECT DISTINCT CONTENTS_RAWID FROM USER_HOMEWORK_TRX "
						+ "        WHERE CLASS_RAWID IN ( "
						+ "            SELECT CLASS_RAWID FROM USER_HOMEWORK_TRX WHERE RAWID = ? "
						+ "        ) "
						+ "    ) AA ON AA.CONTENTS_RAWID = CM.RAWID "
						+ "    INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'STUDY_TYPE' "
						+ "    AND CM2.CODE = CM.STUDY_TYPE "
						+ "    LEFT JOIN ( "
						+ "        SELECT CM.STUDY_TYPE FROM USER_HOMEWORK_TRX CH "
						+ "        INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID "
						+ "        WHERE CH.RAWID = ? "
						+ "    ) BB ON BB.STUDY_TYPE = CM.STUDY_TYPE "
						+ "    WHERE UNIT_LEVEL IN ( "
						+ "        SELECT CM.UNIT_LEVEL FROM USER_HOMEWORK_TRX CH "
						+ "        INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID "
						+ "        WHERE CH.RAWID = ? "
						+ "    ) "
						+ "    ORDER BY UNIT_ORDER "
						+ ") ";
				
				dataList.add(hw_key.replace("e:", ""));
				dataList.add(hw_key.replace("e:", ""));
				dataList.add(hw_key.replace("e:", ""));
			}
			
			rowset = das.select(null, sql, dataList);
		} catch(Exception e) {
			logger.error(e);
		}
		
		return rowset;
		
	}
	

	
	
	/**
	 * Merges class-wide and individual homework rows tagged TYPE 'c' or 'e'. Each list is SQL text
	 * appended after its branch's joins, and an empty one drops its branch; nothing is bound, so
	 * the values are null.
	 */
	public LinkedList getRenewSubjectList(String common_list, String each_list) {
		
		LinkedList rowset = new LinkedList();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			
			sql = "";
			if(!common_list.equals("")) {
				sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
				sql += "SELECT 'c' TYPE, CH.RAWID HW_RAWID, CM.CLASS_NAME, BM.BOOK_NAME, CH.TITLE, TO_CHAR(CH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT "
						+ "FROM CLASS_HOMEWORK_TRX CH "
						+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CH.CLASS_RAWID "
						+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = CH.CONTENTS_RAWID "
						+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL "
						+ common_list + " ";
			} 

			// UNION ALL goes in only when both branches exist; both select the same six columns in
			// the same order.
			if (!common_list.equals("") && !each_list.equals("")) {
				 sql = sql.concat("UNION ALL ");
			}
			
			if (!each_list.equals("")) {
				sql = sql.concat("/* use:WEB; method-name:" + this.getClass().getName() + " */");
				sql += "SELECT 'e' TYPE, UH.RAWID HW_RAWID, CM.CLASS_NAME, BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT "
						+ "FROM USER_HOMEWORK_TRX UH "
						+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID "
						+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID "
						+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL "
						+ each_list + " ";
			}
			
			rowset = das.select(null, sql, null);
		} catch(Exception e) {
			logger.error(e);
		}
		
		
		return rowset;
	}
	
	
	/**
	 * Lists non-deleted user homework rows, with HW_ATTR '개별' when there is no class homework id
	 * and '공통' otherwise. delete_period and common_list + each_list are spliced in as condition
	 * text. The outer SELECT lets ORDER BY use aliases such as USER_NAME.
	 */
	public LinkedList getDeleteHomeworkList(String common_list, String each_list, String order_common_each, String order_column, String delete_period) {
		LinkedList rowset = new LinkedList();
		String order = "";
		
		if(order_common_each.equals("") && order_column.equals("")) {
			order = "ORDER BY HW_ATTR, CLASS_NAME, TITLE, USER_NAME";
		} else {
			// Each piece ends in ", " and the last two characters are cut: "e" with "TITLE" gives
			// "ORDER BY HW_ATTR DESC, TITLE".
			order = "ORDER BY ";
			
			if (!order_common_each.equals("") && order_common_each.equals("c")) {
				order = order + "HW_ATTR, ";
			} else if (!order_common_each.equals("") && order_common_each.equals("e")) {
				order = order + "HW_ATTR DESC, ";
			}
			
			if (!order_column.equals("")) {
				order = order + order_column + ", ";
			}
			
			order = order.substring(0, order.length() - 2);
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
			sql += "SELECT * FROM "
					+ "("
					+ "SELECT UH.RAWID HW_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, BM.BOOK_NAME, UH.TITLE, DECODE(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, '개별', '공통') HW_ATTR "
					+ "FROM USER_HOMEWORK_TRX UH "
					+ "INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID "
					+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID "
					+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID "
					+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL "
					+ "WHERE UH.DEL_YN = 'N' "
					+ delete_period
					+ "AND (" + common_list + each_list + ") "
					+ ") "
					+ order;
			
			rowset = das.select(null, sql, null);
			
		} catch(Exception e) {
			logger.error(e);
		}
		
		
		return rowset;
	}

}
