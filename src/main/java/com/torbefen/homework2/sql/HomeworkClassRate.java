/*
 * Builds and runs one Oracle-style query that summarizes homework or writing activity per class,
 * scoped to an academy or a tutor, and returns the rows that DAS3 produces. getClassRate picks one
 * of four query shapes from enquiry_type. It appends SQL text and, in step, adds each bind value
 * to dataList in the order of its ? placeholders, then passes both to das.select. HW and NT read
 * one monthly partition of USER_HOMEWORK_TRX chosen from the enquiry date, ES reads
 * WRITING_USER_TRX for a one-month window, and SS only lists classes.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkClassRate {

	/**
	 * sql and das are fields, not locals, so each call replaces them, and concurrent calls on one
	 * instance would build into the same sql string.
	 */
	private String sql = "";
	DAS3 das = null;
	Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * enquiry_type must be "HW", "NT", "ES" or "SS". Any other value leaves sql as only the
	 * leading comment, with no binds, and that is still passed to select. user_type "A" or "AT"
	 * scopes by academy_rawid, and any other value scopes by user_rawid.
	 */
	public LinkedList getClassRate(String academy_rawid, String enquiry_dt,
			String user_type, String user_rawid, String enquiry_type) {
		// Left untouched when anything throws, so callers get an empty list both for no matching
		// classes and for a failure, including a NullPointerException from a null argument.
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// The leading block comment carries this class name into the SQL text sent to the
			// database. Every branch appends to it, so it must be set first.
			sql = "/*           use:WEB; method-name:" + this.getClass().getName()  + " */";
			if (enquiry_type.equals("HW")) {
				// Reduces the date to yyyyMM, so "2020-03-15" becomes "20200315" and then
				// "202003". Input shorter than six characters after the dashes are removed makes
				// substring throw, which ends in an empty result.
				enquiry_dt = enquiry_dt.replaceAll("-", "").substring(0, 6);

				// The inner query compares each homework row's SUBJECT_DT with today's date as
				// text. Earlier rows feed the PASS_ columns, and today or later rows feed the
				// NOT_PASS_ columns. PROGRESS = 100 and CHECK_YN = 'Y' add completion and check
				// counts. PASS_AVG is summed progress over PASS_COUNT * 100: progress 100, 50 and
				// 0 give 150 / 300 * 100 = 50. DECODE yields 0 for a null or zero PASS_COUNT or
				// NOT_PASS_COUNT, and for a null USER_COUNT. Classes with no rows still appear
				// through the LEFT JOIN, with NVL turning their counts to 0.
				sql = sql.concat(
						"SELECT CM.RAWID CLASS_RAWID, CM2.DESCRIPTION, CM.CLASS_NAME  \n"
						+ ", NVL(USER_COUNT, 0) CLASS_USER_CNT, NVL(TOTAL_COUNT, 0) HW_CNT  \n"
						+ ", DECODE(USER_COUNT, NULL, 0, TRUNC(NVL(TOTAL_COUNT, 0) / USER_COUNT)) HW_DAY_AVG  \n"
						+ ", NVL(PASS_COUNT, 0) PASS_HW_CNT, NVL(PASS_COMPLETE_COUNT, 0) PASS_COMP_CNT  \n"
						+ ", NVL(NOT_PASS_COUNT, 0) NOT_PASS_HW_CNT, NVL(NOT_PASS_COMPLETE_COUNT, 0) NOT_PASS_COMP_CNT  \n"
						+ ", DECODE(PASS_COUNT, NULL, 0, 0, 0, TRUNC(PASS_PROGRESS / (NVL(PASS_COUNT, 0) * 100) * 100)) PASS_AVG  \n"
						+ ", DECODE(NOT_PASS_COUNT, NULL, 0, 0, 0, TRUNC(NOT_PASS_PROGRESS / (NVL(NOT_PASS_COUNT, 0) * 100) * 100)) NOT_PASS_AVG  \n"
						+ ", DECODE(PASS_COUNT, NULL, 0, 0, 0, TRUNC(NVL(PASS_CHECK_COUNT, 0) / NVL(PASS_COUNT, 0) * 100)) CHECK_AVG  \n"
						+ ", NVL(PASS_CHECK_COUNT, 0) CHECK_COUNT, FINAL_CHECK_DT  \n"
						+ "FROM CLASS_MST CM  \n"
						+ "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = CM.GRADE_CD  \n"
						+ "LEFT JOIN (  \n"
							+ "    SELECT A.CLASS_RAWID, COUNT(A.RAWID) TOTAL_COUNT, COUNT(DISTINCT A.USER_RAWID) USER_COUNT,  \n"
							+ "    SUM(PASS_COUNT) PASS_COUNT, SUM(NOT_PASS_COUNT) NOT_PASS_COUNT,  \n"
							+ "    SUM(PASS_PROGRESS) PASS_PROGRESS, SUM(NOT_PASS_PROGRESS) NOT_PASS_PROGRESS,  \n"
							+ "    SUM(PASS_COMPLETE_COUNT) PASS_COMPLETE_COUNT, SUM(NOT_PASS_COMPLETE_COUNT) NOT_PASS_COMPLETE_COUNT,  \n"
							+ "    SUM(PASS_CHECK_COUNT) PASS_CHECK_COUNT, COUNT(A.USER_RAWID) CLASS_USER_COUNT,  \n"
							+ "    TO_CHAR(MAX(CHECK_DT), 'YYYY-MM-DD') FINAL_CHECK_DT  \n"
							+ "    FROM (  \n"
								+ "        SELECT UH.RAWID, UH.CLASS_RAWID, UH.USER_RAWID, UH.CHECK_DT,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1  \n"
									+ "            ELSE 0  \n"
								+ "        END PASS_COUNT,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1  \n"
									+ "            ELSE 0  \n"
								+ "        END NOT_PASS_COUNT,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS  \n"
									+ "            ELSE 0  \n"
								+ "        END PASS_PROGRESS,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS  \n"
									+ "            ELSE 0  \n"
								+ "        END NOT_PASS_PROGRESS,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.PROGRESS = 100 THEN 1  \n"
									+ "            ELSE 0  \n"
								+ "        END PASS_COMPLETE_COUNT,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.PROGRESS = 100 THEN 1  \n"
									+ "            ELSE 0  \n"
								+ "        END NOT_PASS_COMPLETE_COUNT,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.CHECK_YN = 'Y' THEN 1  \n"
									+ "            ELSE 0  \n"
								+ "        END PASS_CHECK_COUNT  \n"
								+ "        FROM CLASS_MST CM  \n"
								+ "        LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n");

				// 조회기간에 따라 조회 파티션 설정
				if (enquiry_dt.equals("202001")) {
					// For both 202001 and 202002 the query reads partition P202002 and tells the
					// two months apart by subject_dt. 202001 keeps rows before 2020-02-01, and
					// 202002 keeps rows after 2020-01-31.
					sql += "        INNER JOIN USER_HOMEWORK_TRX PARTITION(P202002) UH ON UH.CLASS_RAWID = CU.CLASS_RAWID and UH.subject_dt < to_date('2020-02-01', 'YYYY-MM-DD')  \n";
				} else if (enquiry_dt.equals("202002")) {
					sql += "        INNER JOIN USER_HOMEWORK_TRX PARTITION(P202002) UH ON UH.CLASS_RAWID = CU.CLASS_RAWID and UH.subject_dt > to_date('2020-01-31', 'YYYY-MM-DD')  \n";
				} else {
					// the partition name cannot be bound, so only a yyyyMM value is accepted
					if (!enquiry_dt.matches("\\d{6}")) {
						// Caught below like any other failure, so a malformed date yields an empty
						// list rather than an error.
						throw new IllegalArgumentException("invalid enquiry_dt");
					}
					// The month is spliced into the partition name, so "202005" reads P202005,
					// with no further date filter.
					sql += "        INNER JOIN USER_HOMEWORK_TRX PARTITION(P" + enquiry_dt + ") UH ON UH.CLASS_RAWID = CU.CLASS_RAWID  \n";
				}
							
				// :searchType appears in both the inner and the outer WHERE, each followed by a ?.
				// With CLASS_KIND_CD's ?, that makes three binds in that order.
				sql = sql.concat(
						"        AND UH.USER_RAWID = CU.USER_RAWID AND UH.DEL_YN = 'N'  \n"
						+ "        WHERE :searchType = ? AND CM.DEL_YN = 'N' \n"
						+ "    ) A  \n"
						+ "    GROUP BY A.CLASS_RAWID  \n"
						+ ") A ON A.CLASS_RAWID = CM.RAWID  \n"
						+ "WHERE :searchType = ? AND CM.DEL_YN = 'N' \n"
						+ "AND CLASS_KIND_CD = ?\t\n"
						+ "ORDER BY CM2.CODE_ORDER, CM.CLASS_NAME \n");

				// replaceAll swaps both markers for the same column, and the id is added twice to
				// match the two placeholders. The last bind, NC, limits the rows to that
				// CLASS_KIND_CD.
				if (user_type.equals("A") || user_type.equals("AT")) {
					sql = sql.replaceAll(":searchType", "CM.ACADEMY_RAWID");
					dataList.add(academy_rawid);
					dataList.add(academy_rawid);
				} else {
					sql = sql.replaceAll(":searchType", "CM.TUTOR_RAWID");
					dataList.add(user_rawid);
					dataList.add(user_rawid);
				}
				dataList.add("NC");

			}

			// Starts a separate if chain rather than an else of the HW check. The type strings
			// differ, so only one query body is ever appended.
			if (enquiry_type.equals("NT")) {
				enquiry_dt = enquiry_dt.replaceAll("-", "").substring(0, 6);

				// Same text and partition rules as HW, up to the USER_ESSAY_TRX join below.
				sql = sql.concat(
						"SELECT CM.RAWID CLASS_RAWID, CM2.DESCRIPTION, CM.CLASS_NAME  \n"
						+ ", NVL(USER_COUNT, 0) CLASS_USER_CNT, NVL(TOTAL_COUNT, 0) HW_CNT  \n"
						+ ", DECODE(USER_COUNT, NULL, 0, TRUNC(NVL(TOTAL_COUNT, 0) / USER_COUNT)) HW_DAY_AVG  \n"
						+ ", NVL(PASS_COUNT, 0) PASS_HW_CNT, NVL(PASS_COMPLETE_COUNT, 0) PASS_COMP_CNT  \n"
						+ ", NVL(NOT_PASS_COUNT, 0) NOT_PASS_HW_CNT, NVL(NOT_PASS_COMPLETE_COUNT, 0) NOT_PASS_COMP_CNT  \n"
						+ ", DECODE(PASS_COUNT, NULL, 0, 0, 0, TRUNC(PASS_PROGRESS / (NVL(PASS_COUNT, 0) * 100) * 100)) PASS_AVG  \n"
						+ ", DECODE(NOT_PASS_COUNT, NULL, 0, 0, 0, TRUNC(NOT_PASS_PROGRESS / (NVL(NOT_PASS_COUNT, 0) * 100) * 100)) NOT_PASS_AVG  \n"
						+ ", DECODE(PASS_COUNT, NULL, 0, 0, 0, TRUNC(NVL(PASS_CHECK_COUNT, 0) / NVL(PASS_COUNT, 0) * 100)) CHECK_AVG  \n"
						+ ", NVL(PASS_CHECK_COUNT, 0) CHECK_COUNT, FINAL_CHECK_DT  \n"
						+ "FROM CLASS_MST CM  \n"
						+ "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = CM.GRADE_CD  \n"
						+ "LEFT JOIN (  \n"
							+ "    SELECT A.CLASS_RAWID, COUNT(A.RAWID) TOTAL_COUNT, COUNT(DISTINCT A.USER_RAWID) USER_COUNT,  \n"
							+ "    SUM(PASS_COUNT) PASS_COUNT, SUM(NOT_PASS_COUNT) NOT_PASS_COUNT,  \n"
							+ "    SUM(PASS_PROGRESS) PASS_PROGRESS, SUM(NOT_PASS_PROGRESS) NOT_PASS_PROGRESS,  \n"
							+ "    SUM(PASS_COMPLETE_COUNT) PASS_COMPLETE_COUNT, SUM(NOT_PASS_COMPLETE_COUNT) NOT_PASS_COMPLETE_COUNT,  \n"
							+ "    SUM(PASS_CHECK_COUNT) PASS_CHECK_COUNT, COUNT(A.USER_RAWID) CLASS_USER_COUNT,  \n"
							+ "    TO_CHAR(MAX(CHECK_DT), 'YYYY-MM-DD') FINAL_CHECK_DT  \n"
							+ "    FROM (  \n"
								+ "        SELECT UH.RAWID, UH.CLASS_RAWID, UH.USER_RAWID, UH.CHECK_DT,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1  \n"
									+ "            ELSE 0  \n"
								+ "        END PASS_COUNT,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1  \n"
									+ "            ELSE 0  \n"
								+ "        END NOT_PASS_COUNT,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS  \n"
									+ "            ELSE 0  \n"
								+ "        END PASS_PROGRESS,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS  \n"
									+ "            ELSE 0  \n"
								+ "        END NOT_PASS_PROGRESS,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.PROGRESS = 100 THEN 1  \n"
									+ "            ELSE 0  \n"
								+ "        END PASS_COMPLETE_COUNT,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.PROGRESS = 100 THEN 1  \n"
									+ "            ELSE 0  \n"
								+ "        END NOT_PASS_COMPLETE_COUNT,  \n"
								+ "        CASE  \n"
									+ "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UH.CHECK_YN = 'Y' THEN 1  \n"
									+ "            ELSE 0  \n"
								+ "        END PASS_CHECK_COUNT  \n"
								+ "        FROM CLASS_MST CM  \n"
								+ "        LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n");

				// 조회기간에 따라 조회 파티션 설정
				if (enquiry_dt.equals("202001")) {
					sql += "        INNER JOIN USER_HOMEWORK_TRX PARTITION(P202002) UH ON UH.CLASS_RAWID = CU.CLASS_RAWID and UH.subject_dt < to_date('2020-02-01', 'YYYY-MM-DD')  \n";
				} else if (enquiry_dt.equals("202002")) {
					sql += "        INNER JOIN USER_HOMEWORK_TRX PARTITION(P202002) UH ON UH.CLASS_RAWID = CU.CLASS_RAWID and UH.subject_dt > to_date('2020-01-31', 'YYYY-MM-DD')  \n";
				} else {
					// the partition name cannot be bound, so only a yyyyMM value is accepted
					if (!enquiry_dt.matches("\\d{6}")) {
						throw new IllegalArgumentException("invalid enquiry_dt");
					}
					sql += "        INNER JOIN USER_HOMEWORK_TRX PARTITION(P" + enquiry_dt + ") UH ON UH.CLASS_RAWID = CU.CLASS_RAWID  \n";
				}

				// This inner join keeps only homework rows that have a non-deleted essay row. A
				// homework with several such rows is counted once per row.
				sql = sql.concat(
						"        AND UH.USER_RAWID = CU.USER_RAWID AND UH.DEL_YN = 'N'  \n"
						+ "\t\t INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID AND UE.DEL_YN = 'N'\t\n"
						+ "        WHERE :searchType = ? AND CM.DEL_YN = 'N' \n"
						+ "    ) A  \n"
						+ "    GROUP BY A.CLASS_RAWID  \n"
						+ ") A ON A.CLASS_RAWID = CM.RAWID  \n"
						+ "WHERE :searchType = ? AND CM.DEL_YN = 'N' \n"
						+ "AND CLASS_KIND_CD = ?\t\n"
						+ "ORDER BY CM2.CODE_ORDER, CM.CLASS_NAME \n");

				if (user_type.equals("A") || user_type.equals("AT")) {
					sql = sql.replaceAll(":searchType", "CM.ACADEMY_RAWID");
					dataList.add(academy_rawid);
					dataList.add(academy_rawid);
				} else {
					sql = sql.replaceAll(":searchType", "CM.TUTOR_RAWID");
					dataList.add(user_rawid);
					dataList.add(user_rawid);
				}
				dataList.add("NC");

			} else if (enquiry_type.equals("ES")) {

				// Counts WRITING_USER_TRX rows per class, comparing SUBJECT_DT with SYSDATE as a
				// date. HW_DAY_AVG divides HW_CNT by the day count of the enquiry month taken from
				// LAST_DAY, so 62 rows in a 31-day month give 2. PASS_AVG and NOT_PASS_AVG are
				// completed writings over their subject counts. The CASE returns 0 when the
				// completed count is 0, and a nonzero completed count implies a nonzero
				// denominator. CHECK_AVG is 0 whenever no past writing is complete.
				sql = sql.concat(
					"SELECT CLASS_RAWID, CLASS_NAME, DESCRIPTION, HW_CNT, CLASS_USER_CNT, \n"
					+ "TRUNC(HW_CNT / TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD')) HW_DAY_AVG, \n"
					+ "SUBJECT_PASSED_CNT PASS_HW_CNT, PASSED_WRITING_COMP_CNT PASS_COMP_CNT,  \n"
					+ "SUBJECT_NOT_PASSED_CNT NOT_PASS_HW_CNT, NOT_PASSED_COMP_CNT NOT_PASS_COMP_CNT, \n"
					+ "CASE \n"
						+ "    WHEN PASSED_WRITING_COMP_CNT <> 0 THEN TRUNC(100 * (PASSED_WRITING_COMP_CNT / SUBJECT_PASSED_CNT))  \n"
						+ "    ELSE 0 \n"
					+ "END PASS_AVG, \n"
					+ "CASE \n"
						+ "    WHEN NOT_PASSED_COMP_CNT <> 0 THEN TRUNC(100 * (NOT_PASSED_COMP_CNT / SUBJECT_NOT_PASSED_CNT)) \n"
						+ "    ELSE 0 \n"
					+ "END NOT_PASS_AVG, \n"
					+ "CASE \n"
						+ "    WHEN PASSED_WRITING_COMP_CNT <> 0 THEN TRUNC(100 * (COMP_CHECK_CNT / SUBJECT_PASSED_CNT)) \n"
						+ "    ELSE 0 \n"
					+ "END CHECK_AVG, \n"
					+ "'' FINAL_CHECK_DT \n"
					+ "FROM ( \n"
						+ "    SELECT CM.RAWID CLASS_RAWID, CM.CLASS_NAME, CM2.DESCRIPTION, CM2.CODE_ORDER, \n"
						+ "    COUNT(WU.USER_RAWID) HW_CNT,  \n"
						+ "    COUNT(DISTINCT WU.USER_RAWID) CLASS_USER_CNT, \n"
						+ "    SUM ( \n"
							+ "        CASE \n"
								+ "            WHEN WU.SUBJECT_DT < SYSDATE THEN 1 \n"
								+ "            ELSE 0 \n"
							+ "        END  \n"
						+ "    ) SUBJECT_PASSED_CNT, \n"
						+ "    SUM ( \n"
							+ "        CASE \n"
								+ "            WHEN WU.SUBJECT_DT >= SYSDATE THEN 1 \n"
								+ "            ELSE 0 \n"
							+ "        END  \n"
						+ "    ) SUBJECT_NOT_PASSED_CNT, \n"
						+ "    SUM (  \n"
							+ "        CASE \n"
								+ "            WHEN WU.SUBJECT_DT < SYSDATE AND WU.WRITING_YN = 'Y' THEN 1 \n"
								+ "            ELSE 0 \n"
							+ "        END  \n"
						+ "    ) PASSED_WRITING_COMP_CNT, \n"
						+ "    SUM ( \n"
							+ "        CASE \n"
								+ "            WHEN WU.SUBJECT_DT >= SYSDATE AND WU.WRITING_YN = 'Y' THEN 1 \n"
								+ "            ELSE 0 \n"
							+ "        END  \n"
						+ "    ) NOT_PASSED_COMP_CNT, \n"
						+ "    SUM ( \n"
							+ "        CASE \n"
								+ "            WHEN WU.SUBJECT_DT < SYSDATE AND WU.WRITING_CHECK_CD = '2E' THEN 1 \n"
								+ "            ELSE 0 \n"
							+ "        END  \n"
						+ "    ) COMP_CHECK_CNT \n"
						+ "    FROM CLASS_MST CM \n"
						+ "    INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = CM.GRADE_CD \n"
						+ "\t LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
						+ "    LEFT JOIN WRITING_USER_TRX WU ON WU.CLASS_RAWID = CM.RAWID AND WU.USER_RAWID = CU.USER_RAWID  \n"
						+ "    AND WU.CREATE_DT > ? AND WU.CREATE_DT < ADD_MONTHS(TO_DATE(?), 1) \n"
						+ "    WHERE \n");
				// Binds follow placeholder order: enquiry_dt for the day count, GRADE_CD for
				// CM2.CATEGORY, then enquiry_dt for both ends of the CREATE_DT window. Here
				// enquiry_dt is not cut to yyyyMM, and TO_DATE(?) has no format mask, so parsing
				// follows the session's date format.
				dataList.add(enquiry_dt);
				dataList.add("GRADE_CD");
				dataList.add(enquiry_dt);
				dataList.add(enquiry_dt);
						
				// The scope column follows WHERE directly, so its id is the fifth bind.
				if (user_type.equals("A") || user_type.equals("AT")) {
					sql = sql.concat("CM.ACADEMY_RAWID = ? \n");
					dataList.add(academy_rawid);
				} else {
					sql = sql.concat("CM.TUTOR_RAWID = ? \n");
					dataList.add(user_rawid);
				}
				// The closing ")" ends the per-class aggregate, and the outer query sorts by grade
				// order, then class name.
				sql = sql.concat(
						 "    AND CM.DEL_YN = ? AND CM.CLASS_KIND_CD = ?  \n"
						+ "    GROUP BY CM.RAWID, CM.CLASS_NAME, CM2.DESCRIPTION, CM2.CODE_ORDER \n"
					+ ") \n"
					+ "ORDER BY CODE_ORDER, CLASS_NAME \n");
				dataList.add("N");
				dataList.add("NC");
			} else if (enquiry_type.equals("SS")) {
				
				// Lists classes without counts. Binds are GRADE_CD, the scope id, N and NC, in
				// placeholder order.
				sql = sql.concat(
						"SELECT CM.RAWID CLASS_RAWID, CM2.DESCRIPTION, CM.CLASS_NAME "
						+ "FROM CLASS_MST CM INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = CM.GRADE_CD " + "WHERE ");
				dataList.add("GRADE_CD");
				if (user_type.equals("A") || user_type.equals("AT")) {
					sql = sql.concat("CM.ACADEMY_RAWID = ?");
					dataList.add(academy_rawid);
				} else {
					sql = sql.concat("CM.TUTOR_RAWID = ?");
					dataList.add(user_rawid);
				}
				sql = sql.concat("    AND CM.DEL_YN = ? "
						+ "    AND CM.CLASS_KIND_CD = ? \t "
						+ "ORDER BY CM.CLASS_NAME ");
				dataList.add("N");
				dataList.add("NC");
			}

			// By this point every :searchType marker has been replaced, so dataList must hold
			// exactly one value per remaining ?, in order.
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			// Only the exception is logged, not the SQL or its binds, and the method then returns
			// normally.
			logger.error(e);
		}

		return rowset;
	}

}
