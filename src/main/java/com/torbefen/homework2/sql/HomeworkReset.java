/*
 * Copies existing homework assignments onto a new subject date inside one database transaction,
 * driven by homework ids and date fields posted in the request. Each of the two entry points reads
 * each selected homework row joined to its class-book link and content, and rejects the whole
 * request with -1 when the link's end date does not fall after the chosen day. Otherwise each copy
 * gets a fresh id from SEQ_USER_HOMEWORK_TRX, and speaking or writing content also gets a
 * companion essay row that points at that id. Rows are queued in lists and inserted in two batches
 * after the loop, then committed; any exception rolls back and yields 0.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkReset {

	/**
	 * Replaced with a new handle at the start of each call, so the instance only keeps the one
	 * used by the most recent reset.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Works on the ids checked in "chk_reset_hw_rawid" and returns 1 after commit, -1 when a book
	 * link has expired, or 0 on any exception, including a request with no ids, where the null
	 * array fails on its length.
	 */
	public int resetHomework2(HttpServletRequest req, String user_type,
			String user_rawid) {

		int iResult = 0;
		int iResult1 = 0;

		// Both lists are filled in the loop and written only after every id has passed the date
		// check, so a -1 return leaves nothing inserted.
		LinkedList<LinkedHashMap<String, String>> batchMapList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<LinkedHashMap<String, String>> essayBatchList = new LinkedList<LinkedHashMap<String, String>>();
		String sql = "";

		Connection conn = null;
		// The session supplies the academy id that is stamped on every essay row.
		HttpSession session = req.getSession();

		try {
			LinkedList rowset = new LinkedList();
			LinkedHashMap<String, String> resultMap = new LinkedHashMap<String, String>();

			das = new DAS3(AppConfig.getInstance().getDBName());

			String[] hw_rawid = req.getParameterValues("chk_reset_hw_rawid");

			// The transaction starts before the loop so that the early -1 return and the catch
			// block both have a connection to roll back.
			conn = das.beginTrans();

			for (int i = 0; i < hw_rawid.length; i++) {
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();

				resultMap = new LinkedHashMap<String, String>();

				// For id 7 this joins reset_year_7, reset_month_7 and reset_date_7 with hyphens; a
				// missing parameter is concatenated as the text "null", and TO_DATE then fails in
				// the query, which ends in the catch path.
				String temp_subject = req.getParameter("reset_year_"
						+ hw_rawid[i])
						+ "-"
						+ req.getParameter("reset_month_" + hw_rawid[i])
						+ "-"
						+ req.getParameter("reset_date_" + hw_rawid[i]);

				rowset = new LinkedList();

				String homework_rawid = "";

				// 과제 정보 가져오기
				sql = " SELECT UH.*,"
						+ " 	CASE"
						+ " 	 WHEN CB.END_DT < TO_DATE(?) + 1 THEN 'N'"
						+ " 	 ELSE 'Y'"
						+ "END USEABLE_YN, CM.STUDY_TYPE"
						+ " FROM USER_HOMEWORK_TRX UH"
						+ " LEFT JOIN CLASS_BOOK_LINK_MST CB"
						+ " ON CB.RAWID = UH.CLASS_BOOK_LINK_MST_RAWID"
						+ " INNER JOIN CONTENTS_MST CM"
						+ " ON CM.RAWID = UH.CONTENTS_RAWID"
						+ "	WHERE UH.RAWID = ? ";

				// 날짜 체크를 위해
				dataList.add(temp_subject);
				// Bind order follows the placeholders: the date first, then the homework id.
				dataList.add(hw_rawid[i]);

				// Only the first row is used; the id is matched by UH.RAWID.
				resultMap = (LinkedHashMap<String, String>) das.select(
						null, sql, dataList).get(0);

				String study_type = resultMap.get("study_type");

				// 날짜 체크 : N 일 경우 예외 처리
				if (resultMap.get("useable_yn").equals("N")) {
					// Nothing has been inserted yet, so the rollback only closes the transaction;
					// sequence values already drawn for earlier ids are not returned.
					das.rollback(conn);
					return -1;
				}

				// The id is drawn here, not left to the insert, because the essay row below must
				// carry the same value in USER_HOMEWORK_RAWID.
				rowset = das.select(null,
						"SELECT SEQ_USER_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null);
				homework_rawid = ((LinkedHashMap<String, String>) rowset.get(0))
						.get("rawid").toString();

				tempMap.put("RAWID", homework_rawid);
				tempMap.put("CATEGORY_CD", resultMap.get("category_cd"));
				tempMap.put("SUB_CATEGORY_CD",
						resultMap.get("sub_category_cd"));
				tempMap.put("TITLE", resultMap.get("title"));
				tempMap.put("USER_RAWID", resultMap.get("user_rawid"));
				tempMap.put("CONTENTS_RAWID",
						resultMap.get("contents_rawid"));
				// The copy starts with no progress; settings such as dictation, composition,
				// translation and speaking are carried over from the source row.
				tempMap.put("PROGRESS", "0");
				tempMap.put("CREATE_DT+SYSDATE", "");
				tempMap.put("SUBJECT_DT", temp_subject);
				tempMap.put("WORD_YN", resultMap.get("word_yn"));
				tempMap.put("DICTATION_LEVEL_CD", resultMap.get("dictation_level_cd"));
				tempMap.put("USER_TYPE", user_type);
				tempMap.put("TUTOR_RAWID", user_rawid);
				tempMap.put("DEL_YN", "N");
				tempMap.put("CLASS_RAWID",
						resultMap.get("class_rawid"));
				tempMap.put("WORD_RATE_CD",
						resultMap.get("word_rate_cd"));
				tempMap.put("STUDY_MADE_ITEM",
						resultMap.get("study_made_item"));
				tempMap.put("LC_STUDY_CD", resultMap.get("lc_study_cd"));
				tempMap.put("DICTATION_METHOD_CD",
						resultMap.get("dictation_method_cd"));
				tempMap.put("DICTATION_RATE",
						resultMap.get("dictation_rate"));
				tempMap.put("DICTATION_REPEAT_CNT",
						resultMap.get("dictation_repeat_cnt"));
				tempMap.put("DICTATION_HINT_CNT",
						resultMap.get("dictation_hint_cnt"));
				tempMap.put("COMPOSITION_METHOD_CD",
						resultMap.get("composition_method_cd"));
				tempMap.put("COMPOSITION_RATE",
						resultMap.get("composition_rate"));
				tempMap.put("COMPOSITION_REPEAT_CNT",
						resultMap.get("composition_repeat_cnt"));
				tempMap.put("COMPOSITION_HINT_CNT",
						resultMap.get("composition_hint_cnt"));
				tempMap.put("TRANSLATION_RATE",
						resultMap.get("translation_rate"));
				tempMap.put("TRANSLATION_HINT_CNT",
						resultMap.get("translation_hint_cnt"));
				tempMap.put("TRANSLATION_REPEAT_CNT",
						resultMap.get("translation_repeat_cnt"));
				tempMap.put("TRANSLATION_TEXTLENGTH_RATE",
						resultMap.get("translation_textlength_rate"));
				tempMap.put("OPT_HOMEWORK", resultMap.get("opt_homework"));
				// Speaking 말하기
				tempMap.put("SPEAKING_METHOD_CD", resultMap.get("speaking_method_cd"));
				tempMap.put("SPEAKING_RATE", resultMap.get("speaking_rate"));
				tempMap.put("SPEAKING_REPEAT_CNT", resultMap.get("speaking_repeat_cnt"));
				tempMap.put("SPEAKING_HINT_CNT", resultMap.get("speaking_hint_cnt"));
				tempMap.put("SPEAKING_DICTATION_YN", resultMap.get("speaking_dictation_yn"));

				tempMap.put("CLASS_BOOK_LINK_MST_RAWID",
						resultMap.get("class_book_link_mst_rawid"));
				tempMap.put("SPEAKING_HINT_CNT",
						resultMap.get("speaking_hint_cnt"));

				batchMapList.add(tempMap);

				// Only these six study types produce an essay row; every other type is copied as
				// homework alone.
				if (study_type.equals("NT2SP")
						|| study_type.equals("NT3SP")
						|| study_type.equals("NT2WT")
						|| study_type.equals("NT3WT")
						|| study_type.equals("NTWT")
						|| study_type.equals("NTSP")
						) {
					LinkedHashMap essayMap = new LinkedHashMap<String, String>();

					String academy_rawid = (String) session.getAttribute("academy_rawid");
					essayMap.put("RAWID + SEQ_USER_ESSAY_TRX.NEXTVAL", "");
					essayMap.put("ACADEMY_RAWID", academy_rawid);
					essayMap.put("USER_HOMEWORK_RAWID", homework_rawid);
					essayMap.put("USER_RAWID", resultMap.get("user_rawid"));

					// The three SP types become a SPEECH row with code NTSP, and the three WT
					// types become an ESSAY row with code NTWT.
					if ( study_type.equals("NT2SP") || study_type.equals("NT3SP") || study_type.equals("NTSP"))
					{
						essayMap.put("ESSAY_TYPE_CD", "SPEECH");
						essayMap.put("ESSAY_CD", "NTSP");
					} else {
						essayMap.put("ESSAY_TYPE_CD", "ESSAY");
						essayMap.put("ESSAY_CD", "NTWT");
					}

					essayMap.put("SUBJECT_DT", temp_subject);
					essayMap.put("STATUS", "EDITING");
					// A new essay starts in editing with nothing recorded or corrected.
					essayMap.put("FIRST_RECORD_YN", "N");
					essayMap.put("SECOND_RECORD_YN", "N");
					essayMap.put("CORRECT_YN", "N");
					essayMap.put("TUTOR_TYPE", user_type);
					essayMap.put("TUTOR_RAWID", user_rawid);
					essayMap.put("CREATE_DT+SYSDATE", "");
					essayMap.put("DEL_YN", "N");

					essayBatchList.add(essayMap);
				}

			}

			// Homework rows go in before essay rows on the same connection, and the commit follows
			// both, so either every copy is saved or none is.
			das.batchInsert(conn, "USER_HOMEWORK_TRX", batchMapList);
			das.batchInsert(conn, "USER_ESSAY_TRX", essayBatchList);

			iResult1 = 1;
			if (iResult1 == 1) {
				das.commit(conn);
				iResult = 1;
			}

		} catch (Exception e) {
			// Rolls back everything queued or inserted for this request and leaves the result at
			// 0.
			das.rollback(conn);
			logger.error(e);
		}

		return iResult;

	}

	/**
	 * Same copy process driven by "reset_hw_rawid"; unlike resetHomework2 it can check the date
	 * against a separate "reset_subject" value, requires a book link, and also copies
	 * LC_QUIZVIEW_YN and sets CHECK_YN.
	 */
	public int resetHomework(HttpServletRequest req, String user_type,
			String user_rawid) {

		int iResult = 0;
		int iResult1 = 0;

		LinkedList<LinkedHashMap<String, String>> batchMapList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<LinkedHashMap<String, String>> essayBatchList = new LinkedList<LinkedHashMap<String, String>>();
		String sql = "";
		String[] reset_hw_list = req.getParameterValues("reset_hw_rawid");
		// When present, this array is read by the same index as reset_hw_list, so the two must be
		// posted in the same order and length.
		String[] reset_subject = req.getParameterValues("reset_subject");

		Connection conn = null;
		HttpSession session = req.getSession();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			for (int i = 0; i < reset_hw_list.length; i++) {
				LinkedList rowset = new LinkedList();
				LinkedHashMap resultMap = new LinkedHashMap();
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();

				String temp_date = "";
				String homework_rawid = "";

				temp_date = req.getParameter("reset_year_" + reset_hw_list[i])
						+ "-"
						+ req.getParameter("reset_month_" + reset_hw_list[i])
						+ "-"
						+ req.getParameter("reset_date_" + reset_hw_list[i]);

				// 과제 정보 가져오기
				sql = " SELECT UH.*,";
				sql += "	CASE";
				sql += "	 WHEN CB.END_DT < TO_DATE(?) + 1 THEN 'N'";
				sql += "	 ELSE 'Y' END USEABLE_YN, CM.STUDY_TYPE";
				sql += " FROM USER_HOMEWORK_TRX UH";
				// With an INNER JOIN a homework that has no book link yields no row, so get(0)
				// below throws and the request rolls back with 0.
				sql += " INNER JOIN CLASS_BOOK_LINK_MST CB";
				sql += " ON CB.RAWID = UH.CLASS_BOOK_LINK_MST_RAWID";
				sql += " INNER JOIN CONTENTS_MST CM";
				sql += " ON CM.RAWID = UH.CONTENTS_RAWID";
				sql += "	WHERE UH.RAWID = ? ";

				// reset_subject 가 넘어오지 않으면 입력된 날짜로 체크
				if (reset_subject != null) {
					dataList.add(reset_subject[i]);
				} else {
					dataList.add(temp_date);
				}

				dataList.add(reset_hw_list[i]);

				rowset = das.select(null, sql, dataList);

				resultMap = (LinkedHashMap) rowset.get(0);

				String study_type = (String) resultMap.get("study_type");

				// 날짜 체크 : N 일 경우 예외 처리
				if (resultMap.get("useable_yn").equals("N")) {
					das.rollback(conn);
					return -1;
				}

				rowset = das.select(null,
						"SELECT SEQ_USER_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null);
				homework_rawid = ((LinkedHashMap) rowset.get(0)).get("rawid").toString();

				temp.put("RAWID", homework_rawid);
				temp.put("CATEGORY_CD", (String) resultMap.get("category_cd"));
				temp.put("SUB_CATEGORY_CD", (String) resultMap.get("sub_category_cd"));
				temp.put("TITLE", (String) resultMap.get("title"));
				temp.put("USER_RAWID", (String) resultMap.get("user_rawid"));
				temp.put("CONTENTS_RAWID", (String) resultMap.get("contents_rawid"));
				// Passed as null here, where resetHomework2 passes an empty string.
				temp.put("CREATE_DT+SYSDATE", null);
				temp.put("SUBJECT_DT", temp_date);
				temp.put("WORD_YN", (String) resultMap.get("word_yn"));
				temp.put("DICTATION_LEVEL_CD", (String) resultMap.get("dictation_level_cd"));
				temp.put("USER_TYPE", user_type);
				temp.put("TUTOR_RAWID", user_rawid);
				temp.put("DEL_YN", "N");

				temp.put("CLASS_RAWID", (String) resultMap.get("class_rawid"));
				temp.put("WORD_RATE_CD", (String) resultMap.get("word_rate_cd"));
				temp.put("STUDY_MADE_ITEM", (String) resultMap.get("study_made_item"));
				temp.put("LC_STUDY_CD", (String) resultMap.get("lc_study_cd"));
				temp.put("DICTATION_METHOD_CD", (String) resultMap.get("dictation_method_cd"));
				temp.put("DICTATION_RATE", (String) resultMap.get("dictation_rate"));
				temp.put("DICTATION_REPEAT_CNT", (String) resultMap.get("dictation_repeat_cnt"));
				temp.put("DICTATION_HINT_CNT", (String) resultMap.get("dictation_hint_cnt"));
				temp.put("COMPOSITION_METHOD_CD", (String) resultMap.get("composition_method_cd"));
				temp.put("COMPOSITION_RATE", (String) resultMap.get("composition_rate"));
				temp.put("COMPOSITION_REPEAT_CNT", (String) resultMap.get("composition_repeat_cnt"));
				temp.put("COMPOSITION_HINT_CNT", (String) resultMap.get("composition_hint_cnt"));
				temp.put("TRANSLATION_RATE", (String) resultMap.get("translation_rate"));
				temp.put("TRANSLATION_HINT_CNT", (String) resultMap.get("translation_hint_cnt"));
				temp.put("TRANSLATION_REPEAT_CNT", (String) resultMap.get("translation_repeat_cnt"));
				temp.put("TRANSLATION_TEXTLENGTH_RATE", (String) resultMap.get("translation_textlength_rate"));
				temp.put("OPT_HOMEWORK", (String) resultMap.get("opt_homework"));
				// Speaking 말하기
				temp.put("SPEAKING_METHOD_CD", (String) resultMap.get("speaking_method_cd"));
				temp.put("SPEAKING_RATE", (String) resultMap.get("speaking_rate"));
				temp.put("SPEAKING_REPEAT_CNT", (String) resultMap.get("speaking_repeat_cnt"));
				temp.put("SPEAKING_HINT_CNT", (String) resultMap.get("speaking_hint_cnt"));
				temp.put("SPEAKING_DICTATION_YN", (String) resultMap.get("speaking_dictation_yn"));
				temp.put("LC_QUIZVIEW_YN", (String) resultMap.get("lc_quizview_yn"));

				temp.put("CLASS_BOOK_LINK_MST_RAWID", (String) resultMap.get("class_book_link_mst_rawid"));
				// New copies start unchecked.
				temp.put("CHECK_YN", "N");

				batchMapList.add(temp);

				// Essay 테이블에 넣기
				if (study_type.equals("NT2SP")
						|| study_type.equals("NT3SP")
						|| study_type.equals("NT2WT")
						|| study_type.equals("NT3WT")
						|| study_type.equals("NTWT")
						|| study_type.equals("NTSP")
						) {

					LinkedHashMap essayMap = new LinkedHashMap();

					String academy_rawid = (String) session.getAttribute("academy_rawid");
					essayMap.put("RAWID + SEQ_USER_ESSAY_TRX.NEXTVAL", "");
					essayMap.put("ACADEMY_RAWID", academy_rawid);
					essayMap.put("USER_HOMEWORK_RAWID", homework_rawid);
					essayMap.put("USER_RAWID", resultMap.get("user_rawid"));

					if (study_type.equals("NT2SP") || study_type.equals("NT3SP") ||	study_type.equals("NTSP"))
					{
						essayMap.put("ESSAY_TYPE_CD", "SPEECH");
						essayMap.put("ESSAY_CD", "NTSP");
					} else {
						essayMap.put("ESSAY_TYPE_CD", "ESSAY");
						essayMap.put("ESSAY_CD", "NTWT");
					}
					essayMap.put("SUBJECT_DT", temp_date);
					essayMap.put("STATUS", "EDITING");
					essayMap.put("FIRST_RECORD_YN", "N");
					essayMap.put("SECOND_RECORD_YN", "N");
					essayMap.put("CORRECT_YN", "N");
					essayMap.put("TUTOR_TYPE", user_type);
					essayMap.put("TUTOR_RAWID", user_rawid);
					essayMap.put("CREATE_DT+SYSDATE", "");
					essayMap.put("DEL_YN", "N");

					essayBatchList.add(essayMap);
				}

			}

			// Written only after all ids pass the date check, so the -1 return never leaves
			// partial copies.
			das.batchInsert(conn, "USER_HOMEWORK_TRX", batchMapList);
			das.batchInsert(conn, "USER_ESSAY_TRX", essayBatchList);

			iResult1 = 1;
			if (iResult1 == 1) {
				das.commit(conn);
				iResult = 1;
			}

		} catch (Exception e) {
			das.rollback(conn);
			// Resets the result so that a failure after a successful commit step would still
			// report 0.
			iResult = 0;
			logger.error(e);
		}

		return iResult;
	}

}
