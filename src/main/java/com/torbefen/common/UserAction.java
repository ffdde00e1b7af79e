/*
 * Builds and runs SQL over the user, class-link, call, payment and homework tables through a DAS2
 * handle that the caller supplies. Methods that return a Vector read each result row into a
 * String-keyed HashMap and collect them in order, returning null if any query throws. Void methods
 * only issue das.select under the caller's jobName, so the caller reads the rows with das.next and
 * das.getRecord under that same name. Lists of ids become named placeholders with their values put
 * in an IHashMap, built inline from request parameters or through bindList. Errors are logged
 * through Exception_Error_Print and are not rethrown.
 */
package com.torbefen.common;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * All members are static, and the methods share no mutable state with one another.
 */
public class UserAction {
	/**
	 * Passed as the location argument to every error_print call in this class.
	 */
	static String fileName = "/com/mit/torbefen/common/UserAcation.java";
	/**
	 * Not read by the methods below; each of them declares its own local sql.
	 */
	static String sql = "";
	
	/**
	 * Runs the same query once per class id and appends that class's students with the given
	 * status to one list, following the order of class_list and, within a class, ordered by NAME.
	 * A student linked to two listed classes therefore appears twice. An empty class_list returns
	 * an empty, non-null Vector.
	 */
	public static Vector<HashMap<String, String>> getStudentList(DAS2 das, String[] class_list, String user_status_cd ) {
		String sql = "";
		HashMap<String, String> studentInfo = null;
		Vector<HashMap<String, String>> returnVal = new Vector<HashMap<String, String>>();
		DBRecord row = null;
		
		sql = "SELECT /* Use:WEB; Location: /com/mit/torbefen/common/UserAction.java; method:getStudentList */ * ";
		sql += "FROM (SELECT * FROM USER_MST ";
		// An IN subquery is used rather than a join, so a user linked to the same class more than
		// once still gives one row per query.
		sql += "WHERE RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = :classRawid) AND USER_STATUS_CD = :user_status_cd ";
		sql += "ORDER BY NAME) ";
		
		for(int i = 0; i < class_list.length; i++) {
			IHashMap columnMap = new IHashMap();
			columnMap.put("classRawid", class_list[i]);
			columnMap.put("user_status_cd", user_status_cd);
			
			try {
				// The fixed job name is reused on every pass; the inner loop drains that job's
				// rows before the next class selects under the same name.
				das.select("getStudentList", sql, columnMap);
				
				while(das.next("getStudentList")) {
					row = das.getRecord("getStudentList");
					
					studentInfo = new HashMap<String, String>();
					
					// RAWID is read as an int and turned back into a decimal string, so every
					// value in the map is a String.
					studentInfo.put("RAWID", Integer.toString(row.getInt("RAWID")));
					studentInfo.put("NAME", row.getValue("NAME"));
					studentInfo.put("ENNAME", row.getValue("ENNAME"));
					studentInfo.put("USER_ID", row.getValue("USER_ID"));
					studentInfo.put("TELNUM", row.getValue("TELNUM"));
					studentInfo.put("SHELNUM", row.getValue("SHELNUM") );
					
					returnVal.add(studentInfo);
				}
			} catch (Exception e) {
				com.garvetec.core.util.Exception_Error_Print.error_print(e, fileName, "getStudentList");
				// Rows already collected for earlier classes are dropped and the loop stops, so
				// callers must handle a null result.
				returnVal = null;
				break;
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Selects the writing fields of the CALL_TIME_TRX row whose RAWID is the request's en_rawid,
	 * with WRITING_DT formatted as text, and leaves the result in das under jobName.
	 */
	public static void getEnContents(DAS2 das, HttpServletRequest req, String jobName) {
		String en_rawid = req.getParameter("en_rawid");
		String sql="";
		IHashMap columnMap = new IHashMap();
		
		sql = "SELECT WRITING, WRITING_CHECK, NVL(TO_CHAR(WRITING_DT, 'YYYY-MM-dd'), '') WRITING_DT, WRITING_TITLE FROM CALL_TIME_TRX ";
		sql += "WHERE RAWID = :en_rawid ";
		
		columnMap.put("en_rawid", en_rawid);
		
		try {
			das.select(jobName, sql, columnMap);
		} catch (Exception e) {
			com.garvetec.core.util.Exception_Error_Print.error_print(e, fileName, "getEnContents");
		}
	}
	
	/**
	 * Collects, per user id, the calls whose call_dt is within 28 days of now. sysdate carries the
	 * time of day, so this is a rolling 28×24 hours, not calendar days. A non-null academy_rawid
	 * keeps only that academy's users. Returns null on any failure.
	 */
	public static Vector<HashMap<String, String>> getEnList(DAS2 das, String[] user_list, String academy_rawid) {
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		
		String sql = "";
		DBRecord row = null;
		
		sql = "select /* Use:Web; Location:/com/mit/torbefen/common/UserAction.java; Method:getEnList(DAS2 das, HttpServletRequest req, String jobName) */ um.name, ct.rawid, to_char(ct.call_dt, 'yyyy-mm-dd') call_dt, to_char(ct.writing_dt, 'yyyy-mm-dd') writing_dt, ct.writing_title ";
		sql += "from user_mst um ";
		// sysdate - 28 subtracts a number of days from a date; at 10:00 on day D, calls from 10:00
		// on D-28 onward qualify.
		sql += "inner join call_time_trx ct on ct.user_rawid = um.rawid and  ct.call_dt >= sysdate - 28 where um.rawid = :user_rawid ";
		// The academy condition is appended only for a non-null id, yet the key is put in every
		// per-user map, holding null when the filter is off.
		if (academy_rawid != null) sql += "and um.academy_rawid = :academy_rawid ";
		
		// One query per user id, so results follow the order of user_list; within one user, rows
		// come in whatever order the database returns, since there is no ORDER BY.
		for(int i = 0; i < user_list.length; i++) {
			IHashMap columnMap = new IHashMap();
			columnMap.put("user_rawid", user_list[i]);
			columnMap.put("academy_rawid", academy_rawid);
			
			try {
				das.select("getEnList", sql, columnMap);
				
				while(das.next("getEnList")) {
					HashMap<String, String> temp = new HashMap<String, String>();
					row = das.getRecord("getEnList");
					
					temp.put("name", row.getValue("NAME"));
					// Here rawid is the call row's id (ct.rawid), not the user's.
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("call_dt", row.getValue("CALL_DT"));
					temp.put("writing_dt", row.getValue("WRITING_DT"));
					temp.put("title", row.getValue("WRITING_TITLE"));
					
					returnValue.add(temp);
				}
			} catch (Exception e) {
				com.garvetec.core.util.Exception_Error_Print.error_print(e, fileName, "getEnList");
				// As in getStudentList, earlier users' rows are discarded and null is returned.
				returnValue = null;
				break;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * For the userRawid request values, selects each user's latest call per writing title from the
	 * last 28 days and leaves the rows in das under jobName.
	 */
	public static void getEnList(DAS2 das, HttpServletRequest req, String jobName) {
		String sql = "";
		String user_list = "";
		IHashMap columnMap = new IHashMap();
		
		// getParameterValues returns null when the parameter is absent; the else branch then puts
		// one empty literal in the IN list so the statement still parses.
		if(req.getParameterValues("userRawid") != null) {
			for(int i = 0; i < req.getParameterValues("userRawid").length; i++) {
				// each requested id is bound as its own parameter
				user_list += ":userRawid" + i + ",";
				columnMap.put("userRawid" + i, req.getParameterValues("userRawid")[i]);
			}
			
			// Drops the trailing comma; two ids give ":userRawid0,:userRawid1," and then
			// ":userRawid0,:userRawid1".
			user_list = user_list.substring(0,user_list.length() -1);
		} else {
			user_list = "''";
		}
		
		sql = "SELECT * /* Use:WEB; Location: /com/mit/torbefen/common/UserAction.java; method:getEnList(DAS2 das, HttpServletRequest req, String jobName) */ ";
		sql += "FROM ( ";
		sql += " SELECT UM.RAWID USER_RAWID, UM.NAME, CT.RAWID, NVL(TO_CHAR(CT.CALL_DT, 'YYYY-MM-DD'), '') CALL_DT, CT.WRITING_TITLE, "; 
		sql += " NVL(TO_CHAR(CT.WRITING_DT, 'YYYY-MM-DD'), '') WRITING_DT, ";
		// The numbering restarts for each (user, title) pair and counts from the newest call, so
		// the outer rn = 1 keeps one row per pair. For example, three calls titled X on days 1, 5
		// and 9 leave only the day-9 row.
		sql += " row_number() over (partition by ct.user_rawid, ct.writing_title order by ct.call_dt desc) rn ";
		sql += "FROM USER_MST UM ";
		sql += " INNER JOIN CALL_TIME_TRX CT ON CT.USER_RAWID = UM.RAWID AND CT.CALL_DT > SYSDATE - 28 ";
		sql += " WHERE UM.RAWID IN (" + user_list + ") ";
		// This ORDER BY sits inside the inline view; the outer query filters on rn and adds no
		// ordering of its own.
		sql += "ORDER BY NAME, CALL_DT DESC ";
		sql += " )  ";
		sql += "where rn = 1 ";
		
		try {
			das.select(jobName, sql, columnMap);
		} catch (Exception e) {
			com.garvetec.core.util.Exception_Error_Print.error_print(e, fileName, "getEnList");
		}
	}
	
	/**
	 * For each class id, lists active users (status '01') who have a paid, non-deleted pay record
	 * ending no earlier than 14 days ago. Each name is tagged (N) if the latest such end date has
	 * already passed, and (Y) otherwise. Users with no qualifying pay record are dropped by the
	 * inner joins. Results are appended across classes, with null returned on the first failure.
	 */
	public static Vector<HashMap<String, String>> getClassUser_SMCall(DAS2 das, String[] class_list) {
		String sql = "";
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		
		DBRecord row = null;
		sql = "select /* Use:WEB; Location: /com/mit/torbefen/common/UserAction.java; method:getStudentList */ rawid, user_id, ";
		sql += " case ";
		// For example, a latest end_dt 10 days ago passes the 14-day filter but is before sysdate,
		// so "ABC" becomes "ABC(N)"; one ending tomorrow gives "ABC(Y)".
		sql += "    when end_dt < sysdate then name ||'(N)' ";
		sql += "    else name ||'(Y)' end name ";
		sql += "from ";
		sql += "( ";
		// max(cp.end_dt) per grouped user picks the latest qualifying pay record, and that record
		// alone decides the tag.
		sql += "select um.rawid, um.name, um.user_id, max(cp.end_dt) end_dt from class_user_link_mst cu ";
		sql += "inner join user_mst um on um.rawid = cu.user_rawid and um.user_status_cd = '01' ";
		sql += "inner join call_user_pay_trx cu1 on cu1.user_rawid = um.rawid ";
		sql += "inner join call_pay_trx cp on cp.rawid = cu1.call_pay_trx_rawid and cp.del_yn = 'N' and cp.pay_yn = 'Y' and cp.end_dt >= (sysdate - 14) ";
		sql += "where cu.class_rawid = :class_rawid group by um.rawid, um.name, um.user_id ";
		sql += ") ";
		
		for(int i = 0; i < class_list.length; i++) {
			IHashMap columnMap = new IHashMap();
			columnMap.put("class_rawid", class_list[i]);
			
			try {
				das.select("getSMCallUserList", sql, columnMap);
				while(das.next("getSMCallUserList")) {
					HashMap<String, String> tempUser = new HashMap<String, String>();
					row = das.getRecord("getSMCallUserList");
					
					tempUser.put("rawid", Integer.toString(row.getInt("RAWID")));
					tempUser.put("user_id", row.getValue("USER_ID"));
					tempUser.put("name", row.getValue("NAME"));
					
					returnValue.add(tempUser);
				}
			} catch (Exception e) {
				com.garvetec.core.util.Exception_Error_Print.error_print(e, fileName, "getClassUser_SMCall");
				returnValue = null;
				break;
			}
		}
		return returnValue;
	}
	
	/**
	 * Applies the same (Y)/(N) tagging to users of all class_rawid request values in one query,
	 * but takes only pay records of the given academy, matched to users through CALL_USER_PAY_TRX.
	 * Rows are left in das under jobName.
	 */
	public static void getClassUser_SMCall(DAS2 das, HttpServletRequest req, String jobName, String academy_rawid) {
		String sql = "";
		String class_list = "";
		IHashMap columnMap = new IHashMap();
		
		if(req.getParameterValues("class_rawid") != null) {
			for(int i = 0; i < req.getParameterValues("class_rawid").length; i++) {
				// each requested id is bound as its own parameter
				class_list += ":classRawid" + i + ",";
				columnMap.put("classRawid" + i, req.getParameterValues("class_rawid")[i]);
			}
			
			class_list = class_list.substring(0,class_list.length() -1);
		} else {
			class_list = "''";
		}
		
		sql = "SELECT * /* Use:WEB; Location: /com/mit/torbefen/common/UserAction.java; method:getStudentList */ ";
		sql += "FROM (SELECT RAWID, CASE ";
		sql += "    WHEN END_DT < SYSDATE THEN NAME ||'(N)' ";
		sql += "    ELSE NAME || '(Y)' END NAME, USER_ID ";
		sql += "FROM ( ";
		sql += "SELECT UL.RAWID, UL.NAME, UL.USER_ID, MAX(CP.END_DT) END_DT FROM ";
		sql += " (SELECT UM.RAWID, NAME, USER_ID FROM CLASS_USER_LINK_MST CU INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.USER_STATUS_CD = '01' ";
		sql += "WHERE CU.CLASS_RAWID IN (" + class_list + ") ";
		sql += ") UL INNER JOIN CALL_PAY_TRX CP ON CP.ACADEMY_RAWID = :academy_rawid AND CP.DEL_YN = 'N' AND CP.PAY_YN = 'Y' AND CP.END_DT >= (SYSDATE - 14) ";
		sql += "INNER JOIN CALL_USER_PAY_TRX CU ON CU.CALL_PAY_TRX_RAWID = CP.RAWID ";
		// Grouping by user collapses someone who is in several of the requested classes, or who
		// has several pay records, into one row.
		sql += "WHERE UL.RAWID = CU.USER_RAWID GROUP BY UL.RAWID, UL.NAME, UL.USER_ID ";
		sql += ") ORDER BY NAME ) ";
		
		columnMap.put("academy_rawid", academy_rawid);
		
		try {
			das.select(jobName, sql, columnMap);
		} catch (Exception e) {
			com.garvetec.core.util.Exception_Error_Print.error_print(e, fileName, "getClassUser");
		}
	}
	
	/**
	 * Selects every USER_MST column for users of the requested classes who have the given status,
	 * ordered by name, and leaves the rows in das under jobName. With no DISTINCT, a user linked
	 * to several requested classes comes back once per link.
	 */
	public static void getClassUser(DAS2 das, HttpServletRequest req, String user_status_cd, String jobName) {
		String sql = "";
		String class_list = "";
		IHashMap columnMap = new IHashMap();
		
		if(req.getParameterValues("class_rawid") != null) {
			for(int i = 0; i < req.getParameterValues("class_rawid").length; i++) {
				// each requested id is bound as its own parameter
				class_list += ":classRawid" + i + ",";
				columnMap.put("classRawid" + i, req.getParameterValues("class_rawid")[i]);
			}
			
			class_list = class_list.substring(0,class_list.length() -1);
		} else {
			class_list = "''";
		}
		
		sql = "SELECT * ";
		sql += "FROM (SELECT UM.* FROM CLASS_USER_LINK_MST CU ";
		sql += "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.USER_STATUS_CD = :user_status_cd ";
		sql += "WHERE CU.CLASS_RAWID IN (" + class_list + ") ";
		sql += "ORDER BY UM.NAME) ";
		
		columnMap.put("user_status_cd", user_status_cd);
		
		try {
			das.select(jobName, sql, columnMap);
		} catch (Exception e) {
			com.garvetec.core.util.Exception_Error_Print.error_print(e, fileName, "getClassUser");
		}
	}
	
	/**
	 * Splits a comma-separated string, trims each value and binds it as prefix0, prefix1, and so
	 * on in columnMap, returning the matching placeholder list for an IN clause. For example,
	 * ("12, 34", "rawid") puts rawid0=12 and rawid1=34 and returns ":rawid0,:rawid1". A distinct
	 * prefix is needed whenever one map holds two lists, or the later keys would overwrite the
	 * earlier ones. String.split drops trailing empty strings, so "1,2," yields two values.
	 */
	private static String bindList(String list, String prefix, IHashMap columnMap) {
		String[] values = list.split(",");
		StringBuilder placeholders = new StringBuilder();
		for(int i = 0; i < values.length; i++) {
			if(i > 0) {
				placeholders.append(",");
			}
			placeholders.append(":").append(prefix).append(i);
			columnMap.put(prefix + i, values[i].trim());
		}
		return placeholders.toString();
	}
	
	/**
	 * Selects RAWID, NAME, SHELNUM and PARENTNUM for the comma-separated ids in rawids and leaves
	 * the rows in das under jobName.
	 */
	public static void getUserList(String rawids, DAS2 das, String jobName) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		
		sql = "SELECT RAWID, NAME, SHELNUM, PARENTNUM FROM ";
		sql += "USER_MST WHERE RAWID IN (" + bindList(rawids, "rawid", columnMap) + ") ";
		
		try {
			das.select(jobName, sql, columnMap);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "getUserList(rawids, jobName)");
		}
	}
	
	/**
	 * Lists distinct active users, either of one academy or, when academy_rawid is empty, of the
	 * comma-separated class_rawid list. The academy takes precedence when both are given. DISTINCT
	 * collapses a user linked to several classes.
	 */
	public static void getUserList(String academy_rawid, String class_rawid, String jobName, String del_yn,  DAS2 das) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		
		sql = "SELECT distinct * /* Use:WEB; Location: /com/mit/torbefen/common/UserAction.java; method:getStudentList */ FROM (";
		sql += "SELECT UM.* FROM CLASS_USER_LINK_MST CU ";
		sql += "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID ";
		
		if(!academy_rawid.equals("")) {
			sql += "WHERE UM.ACADEMY_RAWID = :academy_rawid ";
			
			columnMap.put("academy_rawid", academy_rawid);
		} else if(!class_rawid.equals("")) {
			sql += "WHERE CU.CLASS_RAWID IN (" + bindList(class_rawid, "classRawid", columnMap) + ") "; 
		}
		
		sql += "AND UM.USER_STATUS_CD = '01' ";
		sql += "ORDER BY UM.NAME) ";
		
		try {
			das.select(jobName, sql, columnMap);
		} catch (Exception e) {
			// On failure, the exception and the full SQL text are also printed to standard output.
			System.out.println(e);
			Exception_Error_Print.error_print(e, fileName, "getUserList");
			System.out.println(sql);
		}
	}
	
	/**
	 * For active users in NC-kind classes from the list, sets PERFORM, the average PROGRESS of
	 * homework dated in the past before_day days, beside PRE_PERFORM, the average for homework
	 * dated from now on. Both values are rounded to whole numbers, and the rows are left in das
	 * under jobName.
	 */
	public static void getUserRate(String class_rawid, String before_day, String jobName, DAS2 das) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		
		// Accepts '|' as a separator as well; "3|7" becomes "3,7" before bindList splits it.
		class_rawid = class_rawid.replace("|", ",");
		
		sql = "SELECT * /* Use:WEB; Location: /com/mit/torbefen/common/UserAction.java; method:getUserRate */ FROM (";
		sql += "SELECT RS1.RAWID USER_RAWID, RS1.CLASS_NAME, RS1.USER_NAME NAME, RS1.USER_ID, RS1.CNT, RS1.TOTAL, ";
		sql += "CASE ";
		// COUNT(UH.RAWID) counts only joined homework rows, so a user with none gets CNT 0 and
		// this CASE returns 0 instead of dividing by zero. For example, TOTAL 250 over CNT 3 gives
		// ROUND(83.33) = 83.
		sql += "    WHEN RS1.CNT = 0 THEN 0 ";
		sql += "    ELSE ROUND((RS1.TOTAL / RS1.CNT), 0) END PERFORM, ";
		sql += " CASE ";
		sql += "    WHEN RS2.CNT = 0 THEN 0 ";
		sql += "    ELSE ROUND((RS2.TOTAL / RS2.CNT), 0) END PRE_PERFORM, RS1.CNT CNT1, RS2.CNT CNT2 ";
		sql += "FROM ( ";
		sql += "SELECT UM.RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, SUM(NVL(UH.PROGRESS, 0)) TOTAL, UM.USER_ID, COUNT(UH.RAWID) CNT ";
		sql += "FROM CLASS_USER_LINK_MST CU ";
		sql += "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID ";
		sql += "LEFT OUTER JOIN USER_HOMEWORK_TRX UH ";
		// The date limits sit in the ON clause rather than in WHERE, so users without homework in
		// the window are kept with CNT 0 instead of dropped. With before_day "7", the window holds
		// homework dated after sysdate - 7 and before now.
		sql += " ON UH.USER_RAWID = CU.USER_RAWID AND UH.SUBJECT_DT > SYSDATE - TO_NUMBER(:before_day) AND UH.SUBJECT_DT < SYSDATE AND UH.DEL_YN = 'N' AND UH.CLASS_RAWID = CU.CLASS_RAWID ";
		sql += "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ";
		// The classRawidA and classRawidB prefixes let the same class list be bound twice in one
		// map without the keys colliding.
		sql += "WHERE CU.CLASS_RAWID IN (" + bindList(class_rawid, "classRawidA", columnMap) + ") AND UM.USER_STATUS_CD = '01' ";
		sql += "GROUP BY UM.RAWID, CM.CLASS_NAME, UM.USER_ID, UM.NAME ";
		sql += ") RS1, ";
		sql += " ( ";
		sql += "SELECT UM.RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, SUM(NVL(UH.PROGRESS, 0)) TOTAL, UM.USER_ID, COUNT(UH.RAWID) CNT ";
		sql += "FROM CLASS_USER_LINK_MST CU ";
		sql += "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.USER_STATUS_CD = '01' ";
		sql += "LEFT OUTER JOIN USER_HOMEWORK_TRX UH ";
		sql += " ON UH.USER_RAWID = CU.USER_RAWID AND UH.SUBJECT_DT >= SYSDATE AND UH.DEL_YN = 'N' AND UH.CLASS_RAWID = CU.CLASS_RAWID ";
		sql += "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ";
		sql += "WHERE CU.CLASS_RAWID IN (" + bindList(class_rawid, "classRawidB", columnMap) + ") ";
		sql += "GROUP BY UM.RAWID, CM.CLASS_NAME, UM.USER_ID, UM.NAME ";
		// The comma join pairs each user's past and upcoming figures on user id and class name, so
		// a user in two listed classes gets one row per class.
		sql += ") RS2 WHERE RS1.RAWID = RS2.RAWID AND RS1.CLASS_NAME = RS2.CLASS_NAME ORDER BY RS1.CLASS_NAME, RS1.USER_NAME)";
		
		columnMap.put("before_day", before_day);
		
		try {
			das.select(jobName, sql, columnMap);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "getUserRate");
		}
	}
	
	/**
	 * Loads one CALL_TIME_TRX row by en_rawid, together with its user, tutor, call-time slot and
	 * the user's classes. Because every class link is joined, a user in n classes yields n rows
	 * that differ only in CLASS_NAME.
	 */
	public static void getEvaluations(DAS2 das, HttpServletRequest req, String jobName) {
		String rawid = req.getParameter("en_rawid");
		String sql="";
		IHashMap columnMap = new IHashMap();
		
		System.out.println("rawid : " + rawid);
		
		sql = "SELECT CTT.RAWID CTT_RAWID, CTT.USER_RAWID USER_RAWID, CTT.CALL_DT CALL_DT, CTT.DAY_AVG, CTT.LC, CT.DAY_CD, CT.HOUR_CD, CT.QUETER_CD,  ";
		sql += "CTT.WC, CTT.AC, CTT.GR, CTT.SC, CTT.PC, CTT.VC, CTT.NEED_STUDY_AREA,  ";
		sql += "CM.CLASS_NAME, UM.NAME, CTM.NAME TUTOR, CTT.TUTOR_COMMENT  FROM CALL_TIME_TRX CTT  INNER JOIN USER_MST UM ON UM.RAWID = CTT.USER_RAWID  ";
		sql += "INNER JOIN CLASS_USER_LINK_MST CULM ON UM.RAWID = CULM.USER_RAWID  INNER JOIN CLASS_MST CM ON CM.RAWID = CULM.CLASS_RAWID  ";
		sql += "INNER JOIN CALL_TUTOR_MST CTM ON CTM.RAWID = CTT.CALL_TUTOR_RAWID  INNER JOIN CALL_TIME_MST CT ON CT.RAWID = CTT.CALL_TIME_RAWID  ";
		sql += "WHERE CTT.RAWID = :rawid ";
		
		columnMap.put("rawid", rawid);
		
		try {
			das.select(jobName, sql, columnMap);
		} catch (Exception e) {
			com.garvetec.core.util.Exception_Error_Print.error_print(e, fileName, "getEvaluation");
		}
	}
}
