/*
 * Lists the textbook course records of one academy whose start date falls in a given month. Each
 * row carries the user's name with the user id in brackets and all of the user's 'NC' class names
 * joined together. Each call opens a DAS2 connection, binds the named parameters and turns every
 * fetched row into a string map. The connection is closed in the finally block. Any exception is
 * logged with the SQL, and the rows collected so far are returned, which is an empty list if the
 * query failed.
 */
package com.torbefen.textbook.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;
import java.util.Vector;

public class EnquiryTextbookApp {
	/**
	 * This is a field, so one instance reuses the same map, and each call overwrites the same
	 * three keys.
	 */
	private IHashMap columnMap = new IHashMap();

	private DAS2 das = null;
	private DBRecord row = null;
	private String sql = "";

	public Vector<HashMap<String, String>> getTextbookAppList(String academy_rawid, String enquiry_mm) {
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());

			// The inner query keeps records after the enquiry month's "-01" day and before the
			// first day of the next month. ROW_NUMBER numbers each user's class names, CONNECT BY
			// chains rows 1..n, and MAX of SYS_CONNECT_BY_PATH keeps the longest path. For classes
			// A and B the path is "||A||B", and SUBSTR(...,2) yields "|A||B".
			sql = "SELECT RAWID, USER_NAME||'['||USER_ID||']' USER_NAME , SUBSTR(MAX(SYS_CONNECT_BY_PATH(CLASS_NAME, '||')), 2) CLASS_NAME , START_DT, END_DT "
					+ "FROM ( "
					+ "SELECT TC.RAWID , TC.START_DT, TC.END_DT , CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, UM.RAWID USER_RAWID "
					+ ",ROW_NUMBER() OVER (PARTITION BY UM.RAWID ORDER BY CLASS_NAME)RNUM "
					+ "FROM USER_MST UM "
					+ "INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID=UM.RAWID "
					+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CLM.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' "
					+ "INNER JOIN ( "
					+ "SELECT TC.RAWID, ROW_NUMBER() OVER (ORDER BY TC.START_DT DESC, TC.USER_RAWID) RN , TO_CHAR(TC.START_DT, 'YYYY-MM-DD') START_DT , TO_CHAR(TC.END_DT, 'YYYY-MM-DD') END_DT, TC.USER_RAWID "
					+ "FROM TEXT_COURSE_TRX TC "
					+ "WHERE TC.ACADEMY_RAWID = :aca_rawid "
					+ "AND TC.START_DT > :enquiry_mm1||'-01' AND TC.START_DT < ADD_MONTHS(TO_DATE(:enquiry_mm2||'-01') , 1) "
					+ ") TC ON TC.USER_RAWID=UM.RAWID "
					+ "GROUP BY TC.RAWID , TC.START_DT, TC.END_DT , CM.CLASS_NAME, UM.RAWID,UM.NAME, UM.USER_ID "
					+ ") START WITH RNUM = 1 CONNECT BY PRIOR RNUM = RNUM - 1 AND PRIOR USER_RAWID =USER_RAWID "
					+ "GROUP BY RAWID , START_DT, END_DT, USER_NAME, USER_ID ";
			
			columnMap.put("aca_rawid", academy_rawid);
			// The same month is bound twice because the statement uses two separate placeholders
			// for it.
			columnMap.put("enquiry_mm1", enquiry_mm);
			columnMap.put("enquiry_mm2", enquiry_mm);

			das.select("getEnquiryList", sql, columnMap);

			// num numbers the rows 1..n in fetch order, separately from the RN column in the SQL.
			int num = 1;
			while (das.next("getEnquiryList")) {
				row = das.getRecord("getEnquiryList");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("rn", Integer.toString(num));
				// Continuing the example, substring(1) drops the leading "|" to give "A||B", and
				// the replacement yields "A<br>B" for display.
				temp.put("class_name", row.getValue("CLASS_NAME").substring(1).replaceAll("\\|\\|", "<br>"));
				temp.put("name", row.getValue("USER_NAME"));
				temp.put("start_dt", row.getValue("START_DT"));
				temp.put("end_dt", row.getValue("END_DT"));
				
				result.add(temp);
				num++;
			}
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "getTextbookAppList", sql);
		} finally {
			das.close();
		}

		return result;
	}
}
