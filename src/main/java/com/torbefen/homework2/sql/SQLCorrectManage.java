/*
 * Reads and saves tutor evaluations of student homework through a DAS3 handle that the constructor
 * opens from the configured database name. Each query method builds SQL text with positional
 * placeholders and collects the bind values in a list whose order must match the order of the
 * placeholders in the final text. bindList turns a comma-separated id string into an IN list and
 * appends the ids to that list. Evaluation rows use the type code "SW" for essay corrections and
 * "PT" for study comments. The save methods run in a transaction and commit only when rows
 * changed, while the read methods log any error and return the empty list they started with.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLCorrectManage
{
	/**
	 * Stays null if the constructor fails to open it, so every later call depends on a successful
	 * construction.
	 */
	private DAS3 das = null;
	private Logger logger = null;
	
	/**
	 * A failure to open the database handle is only logged and is not thrown to the caller.
	 */
	public SQLCorrectManage()
	{
		logger = Logger.getLogger(getClass());
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	/**
	 * Returns the "SW" evaluation and comment rows for one homework. The result is empty when
	 * there is no such row and also when the query fails.
	 */
	public LinkedList<Object> viewSimpleCorrect(String hw_rawid)
	{
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		
		try
		{
			sql = "SELECT TUTOR_EVALUATION, TUTOR_COMMENT FROM NEAT_TUTOR_COMMENT \n" +
					"WHERE USER_HOMEWORK_RAWID = ? AND EVALUATION_TYPE_CD = ? \n";
			dataList.add(hw_rawid);
			dataList.add("SW");
			
			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * Marks the essays of every listed homework as confirmed and then adds one "SW" comment row
	 * per homework, with both steps in one transaction. hw_rawids is a comma-separated id list.
	 * academy_rawid is not used.
	 */
	public int saveSimpleCorrect(String academy_rawid, String hw_rawids, String evaluation, String comment)
	{
		int iResult = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<String> updateList = new LinkedList<String>();
		Connection conn = null;
		
		try
		{
			// Both statements share this connection, so the commit or rollback below covers the
			// update and the insert together.
			conn = das.beginTrans();

			// USER_ESSAY_TRX
			updateList.add("CONFIRM");
			// The two status values go in first because their placeholders come before the IN list
			// that bindList fills with the ids.
			updateList.add("Y");
			String updateSql = "UPDATE USER_ESSAY_TRX SET STATUS = ?, CORRECT_YN = ? \n" +
					"WHERE USER_HOMEWORK_RAWID IN ("+ bindList(hw_rawids, updateList) +") \n";
			iResult = das.execute(conn, updateSql, updateList);
			
			// NEAT_TUTOR_COMMENT
			dataList.add("SW");
			// The order "SW", comment, evaluation fills the three SELECT placeholders from left to
			// right. The homework ids follow for the IN list.
			dataList.add(comment);
			dataList.add(evaluation);
			String sql = "INSERT INTO NEAT_TUTOR_COMMENT \n" +
					"SELECT SEQ_NEAT_TUTOR_COMMENT.NEXTVAL, USER_RAWID, RAWID, SUBJECT_DT, ?, ?, ?, 'N', SYSDATE FROM USER_HOMEWORK_TRX \n" +
					"WHERE RAWID IN ("+ bindList(hw_rawids, dataList) +") \n";
			// The insert runs only when the status update touched at least one row. The commit
			// happens only when the insert added rows. The value returned is the row count of the
			// last statement that finished, or 0 after an error.
			if (iResult > 0)
				iResult = das.execute(conn, sql, dataList);
			
			
			if (iResult > 0) das.commit(conn);
			else das.rollback(conn);
		}
		catch (Exception e)
		{
			iResult = 0;
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
	
	/**
	 * Inserts one "PT" comment row per listed homework, copying the user, id and subject date from
	 * USER_HOMEWORK_TRX. It commits only when at least one row was inserted and returns the
	 * insert's row count.
	 */
	public int saveTutorComment(String academy_rawid, String hw_rawids, String evaluation, String comment)
	{
		int iResult = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;
		dataList.add("PT");
		dataList.add(comment);
		dataList.add(evaluation);
		// The SQL is built outside the try block, so an error raised while splitting hw_rawids
		// reaches the caller instead of being logged.
		String sql = "INSERT INTO NEAT_TUTOR_COMMENT \n" +
				"SELECT SEQ_NEAT_TUTOR_COMMENT.NEXTVAL, USER_RAWID, RAWID, SUBJECT_DT, ?, ?, ?, 'N', SYSDATE FROM USER_HOMEWORK_TRX \n" +
				"WHERE RAWID IN ("+ bindList(hw_rawids, dataList) +") \n";
		
		try
		{
			conn = das.beginTrans();
			
			iResult = das.execute(conn, sql, dataList);
			
			if (iResult > 0) das.commit(conn);
			else das.rollback(conn);
		}
		catch (Exception e)
		{
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
	
	/**
	 * Lists essay homework, either for one class homework assignment or for one student homework,
	 * within a date window. It skips essays whose status is WAIT or EDITING and attaches the "SW"
	 * comment id when one exists.
	 */
	public LinkedList<Object> getSWData2(String hw_rawid, String hw_type, String subject_dt, String period_type, 
			String from_dt, String to_dt, String filter)
	{
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		// XMLAGG joins each FIRST_SPEECH with a leading comma in QUIZ_INDEX order, and SUBSTR(...,
		// 2) drops the first comma. For example, "a" and "b" become ",a,b" and then "a,b". The
		// aggregate is why the GROUP BY below must list every other selected column.
		sql = "SELECT UH.RAWID UH_RAWID, UM.NAME, UM.USER_ID, CM.CLASS_NAME, \n" +
				"BM.BOOK_NAME, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, UH.TITLE, \n" +
				"UE.STATUS, EH.FIRST_ESSAY, NT.RAWID NT_RAWID, CM2.RAWID CONTENTS_RAWID, \n" +
				"SUBSTR(XMLAGG(XMLELEMENT(x, ','||EH.FIRST_SPEECH) ORDER BY EH.QUIZ_INDEX).EXTRACT('//text()').GetStringVal(), 2) FIRST_SPEECH \n" +
				"FROM USER_HOMEWORK_TRX UH \n" +
				"INNER JOIN (SELECT DISTINCT USER_HOMEWORK_RAWID FROM USER_STUDY_TRX) US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
				"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n" +
				"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
				"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
				"INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"    AND UE.STATUS NOT IN ('WAIT', 'EDITING') \n" +
				"LEFT JOIN USER_ESSAY_HISTORY_TRX EH ON EH.USER_ESSAY_RAWID = UE.RAWID \n" +
				"LEFT JOIN NEAT_TUTOR_COMMENT NT ON NT.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"    AND NT.EVALUATION_TYPE_CD = 'SW' \n" +
				"WHERE ";
		
		// "c" selects every student copy of a class homework assignment. Any other value matches a
		// single homework row.
		if (hw_type.equals("c")) {
			sql += "UH.CLASS_HOMEWORK_TRX_RAWID = ? ";
			dataList.add(hw_rawid);
		} else {
			sql += "UH.RAWID = ? ";
			dataList.add(hw_rawid);
		}
		
		if (period_type.equals("day")) {	// 일간
			sql += "AND UH.SUBJECT_DT = ? \n";
			dataList.add(subject_dt);
		} else if (period_type.indexOf("week") != -1) { // 주간
			// For period_type "2_week", the third value is "2", so the window runs from subject_dt
			// through subject_dt plus 14 days. Any value containing "week" takes this branch.
			sql += "AND UH.SUBJECT_DT BETWEEN ? AND TO_DATE(?, 'YYYY-MM-DD') + (7 * ?) \n";
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period_type.replace("_week", ""));
		} else {
			sql += "AND UH.SUBJECT_DT BETWEEN ? AND ? \n";
			dataList.add(from_dt);
			dataList.add(to_dt);
		}
			
		// "Y" narrows the list to submitted essays only.
		if (filter.equals("Y")) {
			sql += "AND UE.STATUS = ? \n";
			dataList.add("SUBMIT");
		}
		
		// Study rows only require that a study exists; they do not split or repeat a homework row.
		sql += "GROUP BY UH.RAWID, UM.NAME, UM.USER_ID, CM.CLASS_NAME, BM.BOOK_NAME, UH.SUBJECT_DT, UH.TITLE, \n" +
				"UE.STATUS, EH.FIRST_ESSAY, NT.RAWID, CM2.RAWID \n";
		
		try
		{
			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * Lists study homework for one class homework assignment or one homework within a date window,
	 * joined to its "PT" comment when present. Each matching USER_STUDY_TRX row produces its own
	 * output row, and a missing record server address becomes a fixed default.
	 */
	public LinkedList<Object> getPatternData2(String hw_rawid, String hw_type, String subject_dt, String period_type, 
			String from_dt, String to_dt, String filter)
	{
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		sql = "SELECT UH.RAWID HW_RAWID, UM.NAME USER_NAME, UM.USER_ID, CM.CLASS_NAME, UH.TITLE, \n" +
				"BM.BOOK_NAME, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, \n" +
				"US.STUDY_TMP, NT.TUTOR_COMMENT, NT.TUTOR_EVALUATION \n" +
				", NVL(US.RECORD_SERVER_IP, 'http://record.example') RECORD_SERVER_IP \n" +
				"FROM USER_HOMEWORK_TRX UH \n" +
				"INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
				"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n" +
				"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
				"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
				"LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"LEFT JOIN NEAT_TUTOR_COMMENT NT ON NT.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"    AND NT.EVALUATION_TYPE_CD = ? \n" +
				"WHERE ";
		// "PT" is bound first because the comment-join placeholder appears before the WHERE
		// clause.
		dataList.add("PT");
		
		if (hw_type.equals("c")) {
			sql += "UH.CLASS_HOMEWORK_TRX_RAWID = ? ";
			dataList.add(hw_rawid);
		} else {
			sql += "UH.RAWID = ? ";
			dataList.add(hw_rawid);
		}
		
		if (period_type.equals("day")) {	// 일간
			sql += "AND UH.SUBJECT_DT = ? \n";
			dataList.add(subject_dt);
		} else if (period_type.indexOf("week") != -1) { // 주간
			sql += "AND UH.SUBJECT_DT BETWEEN ? AND TO_DATE(?, 'YYYY-MM-DD') + (7 * ?) \n";
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period_type.replace("_week", ""));
		} else {
			sql += "AND UH.SUBJECT_DT BETWEEN ? AND ? \n";
			dataList.add(from_dt);
			dataList.add(to_dt);
		}
			
		// "Y" keeps only homework that has no "PT" comment yet.
		if (filter.equals("Y")) {
			sql += "AND NT.RAWID IS NULL \n";
		}
		
		try
		{
			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * Returns the progress and quiz data of homework that is not deleted, selected by assignment
	 * or homework id and by the same three kinds of date window as the methods above.
	 */
	public LinkedList<Object> getHomeworkList(String hw_rawid, String hw_type, String subject_dt, String period_type, 
			String from_dt, String to_dt)
	{
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		try
		{
			sql = "SELECT UH.RAWID, UH.TITLE, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, UH.CHECK_YN, \n" +
					"BM.BOOK_NAME, US.PROGRESS, US.STUDY_TMP, US.DETAIL_PROGRESS, US.QUIZ_MARK, UH.CHECK_CD \n" +
					", NVL(US.RECORD_SERVER_IP, 'http://record.example') RECORD_SERVER_IP \n" +
					"FROM USER_HOMEWORK_TRX UH \n" +
					"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n" +
					"INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
					"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
					"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
					"LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n";
			if (hw_type.equals("c")) {
				sql += "WHERE UH.CLASS_HOMEWORK_TRX_RAWID = ? ";
			} else {
				sql += "WHERE UH.RAWID = ? ";
			}
			// The id is bound once because only one of the two WHERE clauses is ever added.
			dataList.add(hw_rawid);
			
			if (period_type.equals("day")) {	// 일간
				sql += "AND UH.SUBJECT_DT = ? \n";
				dataList.add(subject_dt);
			} else if (period_type.indexOf("week") != -1) { // 주간
				sql += "AND UH.SUBJECT_DT BETWEEN ? AND TO_DATE(?, 'YYYY-MM-DD') + (7 * ?)";
				dataList.add(subject_dt);
				dataList.add(subject_dt);
				dataList.add(period_type.replace("_week", ""));
			} else {
				sql += "AND UH.SUBJECT_DT BETWEEN ? AND ?";
				dataList.add(from_dt);
				dataList.add(to_dt);
			}
			
			// The leading space is required because the week and range clauses above end without a
			// newline.
			sql += " AND UH.DEL_YN = 'N' AND BM.DEL_YN = 'N' AND CM2.DEL_YN = 'N' ";
			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * Lists essay homework for the listed students and classes over a day, a month or a number of
	 * weeks, with the essay status, the joined first speeches and any "SW" comment id.
	 * academy_rawid is not used.
	 */
	public LinkedList<Object> getSWData(String academy_rawid, String class_rawids, String user_rawids, 
			String period_type, String subject_dt, String today, String from_day, String order, String filter)
	{
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		// The bind order is "SW", user ids, class ids, period values, "N" and then the optional
		// status. This matches the order of the placeholders in the text.
		dataList.add("SW");
		String user_in = bindList(user_rawids, dataList);
		String class_in = bindList(class_rawids, dataList);
		
		String sql = "SELECT UH.RAWID UH_RAWID, UH.CONTENTS_RAWID, BM.BOOK_NAME, UH.TITLE, \n" +
				"UM.NAME, UM.USER_ID, CM.CLASS_NAME, \n" +
				"TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, UE.STATUS, EH.FIRST_ESSAY, \n" +
				"SUBSTR(XMLAGG(XMLELEMENT(x, ','||EH.FIRST_SPEECH) ORDER BY EH.QUIZ_INDEX).EXTRACT('//text()').GetStringVal(), 2) FIRST_SPEECH, \n" +
				"NT.RAWID NT_RAWID \n" +
				"FROM USER_HOMEWORK_TRX UH \n" +
				"INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
				"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n" +
				"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
				"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
				"INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"LEFT JOIN USER_ESSAY_HISTORY_TRX EH ON EH.USER_ESSAY_RAWID = UE.RAWID \n" +
				"LEFT JOIN NEAT_TUTOR_COMMENT NT ON NT.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"\t AND NT.EVALUATION_TYPE_CD = ? \n" +
				"WHERE UH.USER_RAWID IN ("+ user_in +") AND UH.CLASS_RAWID IN ("+ class_in +") \n" +
				"AND :subject_dt AND UH.DEL_YN = ? \n";
		
		if (period_type.equals("day")) {	// 일간
			sql = sql.replace(":subject_dt", "UH.SUBJECT_DT = ?");
			dataList.add(subject_dt);
		} else if (period_type.equals("month")) {	// 월간
			// today is bound as the lower bound and from_day as the upper bound of the range.
			sql = sql.replace(":subject_dt", "UH.SUBJECT_DT BETWEEN ? AND ?");
			dataList.add(today);
			dataList.add(from_day);
		} else {	// 일주일
			// Any period_type other than "day" or "month" lands here. For example, "3_week" gives
			// a window of subject_dt plus 21 days.
			sql = sql.replace(":subject_dt", "UH.SUBJECT_DT BETWEEN ? AND TO_DATE(?) + (7 * ?)");
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period_type.replace("_week", ""));
		}
		// "N" fills the UH.DEL_YN placeholder, which comes after the period clause in the text.
		dataList.add("N");
		
		if (filter.equals("Y")) {
			sql += "AND UE.STATUS = ? \n";
			dataList.add("SUBMIT");
		}
		
		sql += "GROUP BY UH.RAWID, UH.CONTENTS_RAWID, BM.BOOK_NAME, UH.TITLE, UM.NAME, UM.USER_ID, CM.CLASS_NAME, UH.SUBJECT_DT, \n" +
				"UE.STATUS, EH.FIRST_ESSAY, NT.RAWID \n";
		// "Q" sorts by book and title first. Any other value sorts by student name first.
		if (order.equals("Q"))
			sql += "ORDER BY BM.BOOK_NAME, UH.TITLE, UM.NAME \n";
		else
			sql += "ORDER BY UM.NAME, BM.BOOK_NAME, UH.TITLE \n";
		
		try
		{
			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * Lists homework with study records for the listed students in the listed classes of one
	 * academy, along with any "PT" comment. Rows are ordered by subject date and then by title or
	 * name.
	 */
	public LinkedList<Object> getPatternData(String academy_rawid, String class_rawids, String user_rawids, 
			String period_type, String subject_dt, String today, String from_day, String order, String filter)
	{
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		String where_filter = "";
		
		if (filter.equals("Y")) {
			where_filter = "AND NT.RAWID IS NULL";
		}
		
		// User ids go straight into dataList because their IN list is the first placeholder in the
		// text.
		String user_in = bindList(user_rawids, dataList);
		LinkedList<String> classIds = new LinkedList<String>();
		// Class ids are held in a separate list and appended last, since their IN list comes after
		// every other placeholder in the text.
		String class_in = bindList(class_rawids, classIds);
		
		sql = "SELECT CM.CLASS_NAME, UM.NAME, UM.USER_ID, UH.RAWID HW_RAWID, UH.TITLE, \n" +
				"TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, BM.BOOK_NAME, UH.TITLE, UH.SUB_CATEGORY_CD, US.STUDY_TMP, \n" +
				"NT.TUTOR_COMMENT, NT.TUTOR_EVALUATION, NVL(US.RECORD_SERVER_IP, 'http://record.example') RECORD_SERVER_IP \n" +
				"FROM CLASS_MST CM \n" +
				"INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID  \n" +
				"    AND CU.USER_RAWID IN ("+ user_in +") \n" +
				"INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n" +
				"INNER JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID \n" +
				"    AND UH.USER_RAWID = CU.USER_RAWID AND UH.DEL_YN = ? \n" +
				"    AND :period_where \n" +
				"INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
				"INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
				"INNER JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"LEFT JOIN NEAT_TUTOR_COMMENT NT ON NT.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"    AND NT.EVALUATION_TYPE_CD = ? \n" +
				"WHERE CM.ACADEMY_RAWID = ? AND CM.RAWID IN ("+ class_in +") "+ where_filter +" \n" +
				"ORDER BY UH.SUBJECT_DT, :order_by \n";
		// The order placeholder is filled before the period placeholder, but the two replacements
		// do not interact.
		if (order.equals("Q"))
			sql = sql.replace(":order_by", "UH.TITLE, UM.NAME");
		else
			sql = sql.replace(":order_by", "UM.NAME, UH.TITLE");
		// The order of values here is "N", period values, "PT", academy id and then class ids,
		// matching the placeholder order after the user ids.
		dataList.add("N");
		
		if (period_type.equals("day")) {	// 일간
			sql = sql.replace(":period_where", "UH.SUBJECT_DT = ?");
			dataList.add(subject_dt);
		} else if (period_type.indexOf("week") != -1) { // 주간
			sql = sql.replace(":period_where", "UH.SUBJECT_DT BETWEEN ? AND TO_DATE(?, 'YYYY-MM-DD') + (? * 7) ");
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period_type.replace("_week", ""));
		} else if (period_type.equals("month")) {	// 월간
			sql = sql.replace(":period_where", "UH.SUBJECT_DT BETWEEN ? AND ? ");
			dataList.add(today);
			dataList.add(from_day);
		}
		dataList.add("PT");
		dataList.add(academy_rawid);
		dataList.addAll(classIds);
		
		try
		{
			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * Splits ids on commas, appends each trimmed id to dataList and returns a matching placeholder
	 * list. For example, "10, 20,30" returns "?, ?, ?" and appends "10", "20" and "30".
	 */
	private String bindList(String ids, LinkedList<String> dataList)
	{
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) sb.append(", ");
			sb.append("?");
			// Trimming lets ids written with spaces after the commas bind as plain values.
			dataList.add(id.trim());
		}
		return sb.toString();
	}
}
