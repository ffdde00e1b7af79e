/*
 * Copies an existing homework, either a class homework or a user homework, onto new subject dates
 * inside one transaction. continueHomework loads the source row and checks each requested date
 * against the end date of its class book link. It then hands that row to setDataClassHomework and
 * setDataUserHomework, which build the rows it batch-inserts. The class builder must run before
 * the user builder: it fills class_homework_rawid_list with pre-drawn sequence values, and the
 * user builder reads them by content index.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class ContinueHomework {
	/**
	 * Replaced with a new instance by each of the three methods before it opens a database
	 * session.
	 */
	private DAS3 das = null;

	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Filled by setDataClassHomework with one entry per content, in content order, and read by
	 * setDataUserHomework at the same index; it stays empty when no class rows are built.
	 */
	private ArrayList<String> class_homework_rawid_list = new ArrayList<String>();

	public ContinueHomework() {
	}

	/**
	 * Returns 1 after commit, -1 after rollback when a requested date falls outside the book
	 * link's validity, and 0 after rollback when any step throws, including exceptions wrapped by
	 * the two helpers. The content array and the three date arrays are indexed together, one date
	 * per content.
	 */
	public int continueHomework(HttpServletRequest req, String user_type, String user_rawid) {
		int iResult = 0;
		String sql = "";
		String sql2 = "";
		String[] contents_list = req.getParameterValues("chk_continue_contents_rawid");
		String[] continue_year = req.getParameterValues("continue_year");
		String[] continue_month = req.getParameterValues("continue_month");
		String[] continue_date = req.getParameterValues("continue_date");
		String select_hw_key = req.getParameter("select_hw_key");
		LinkedList rowset = new LinkedList();
		LinkedList rowset2 = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// The key carries a 'c:' prefix for class homework or 'e:' for user homework; 'c' is
			// tested first, so 'c:15' reads CLASS_HOMEWORK_TRX and 'e:15' reads USER_HOMEWORK_TRX.
			if (select_hw_key.indexOf("c") != -1) {
				sql = "SELECT * FROM CLASS_HOMEWORK_TRX WHERE RAWID = ?";
			} else if (select_hw_key.indexOf("e") != -1) {
				sql = "SELECT * FROM USER_HOMEWORK_TRX WHERE RAWID = ?";
			}
			
			// Strips either prefix so only the raw id is bound, e.g. 'e:42' becomes '42'.
			dataList.add(select_hw_key.replace("c:", "").replace("e:", ""));
			rowset = das.select(null, sql, dataList);
			
			// Every requested date must pass before anything is inserted; the first failing date
			// rolls back and returns -1, so nothing from this call is kept.
			for (int i=0; i < continue_year.length; i++) {
				LinkedList<String> dataList2 = new LinkedList<String>();
				// TO_DATE(?) + 1 is midnight at the end of the requested day, so the link counts
				// as usable only if END_DT is at or after that moment; an END_DT at any time on
				// the requested day gives 'N'.
				sql2 = "SELECT CASE"
					 + "	 WHEN END_DT < TO_DATE(?) + 1 THEN 'N' "
					 + "	 ELSE 'Y' "
					 + "END USEABLE_YN FROM CLASS_BOOK_LINK_MST WHERE RAWID = ? ";
				
				// Joins the three fields with hyphens, e.g. year 7, month 4 and date 9 give
				// '7-4-9'; TO_DATE gets no format mask, so parsing follows the database's default
				// date format.
				dataList2.add(continue_year[i] + "-" + continue_month[i] + "-" + continue_date[i]);
				// Every date is checked against the book link of the one source row.
				dataList2.add(((LinkedHashMap)rowset.get(0)).get("class_book_link_mst_rawid").toString());
				rowset2 = das.select(null, sql2, dataList2);
				
				if (((LinkedHashMap)rowset2.get(0)).get("useable_yn").equals("N")) {
					das.rollback(conn);
					return -1;
				}
			}

			// Class rows are built and inserted only when set_common_hw_yn is 'Y'. This has to
			// happen before the user rows are built, so that their CLASS_HOMEWORK_TRX_RAWID can
			// point at the new class rows.
			if (req.getParameter("set_common_hw_yn").equals("Y")) {
				das.batchInsert(conn, "CLASS_HOMEWORK_TRX", setDataClassHomework(req, contents_list, user_type, user_rawid, (LinkedHashMap)rowset.get(0), req.getParameterValues("continue_year"), req.getParameterValues("continue_month"), req.getParameterValues("continue_date")));
			}
			
			// The date arrays are read from the request again here; they are the same values that
			// were validated above.
			LinkedList user_homework_list = setDataUserHomework(contents_list,req.getParameterValues("chk_continue_user_rawid"),(LinkedHashMap)rowset.get(0), user_type, user_rawid, req.getParameterValues("continue_year"), req.getParameterValues("continue_month"), req.getParameterValues("continue_date"));
			
			das.batchInsert(conn, "USER_HOMEWORK_TRX", user_homework_list);

			iResult = 1;
			das.commit(conn);
		}
		catch (Exception e) {
			// Undoes the class and user inserts together, so a failure in the user batch leaves no
			// class rows behind.
			das.rollback(conn);
			e.printStackTrace();
		}

		return iResult;
	}

	/**
	 * Builds one row per content per user. For example, 2 contents and 3 users give 6 rows,
	 * ordered by content and then by user. year, month and date are indexed by content, not by
	 * user. An exception is passed on to the caller, so no partial rows are returned.
	 */
	private LinkedList setDataUserHomework(String[] contents_list, String[] user_list, LinkedHashMap select_homework, String user_type, String user_rawid, String[] year, String[] month, String[] date) {
		LinkedList<LinkedHashMap<String, String>> eachDataList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> tempMap;
		LinkedList rowset;
		LinkedList<String> dataList;

		String sql = "";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			for (int i=0; i < contents_list.length; i++) {
				rowset = new LinkedList();
				dataList = new LinkedList<String>();
				
				// Empty when no class rows were built in this flow; otherwise it holds the class
				// row drawn for content i, so every user row for that content points at it.
				String class_homework_rawid = (class_homework_rawid_list.size() == 0) ? "" : class_homework_rawid_list.get(i);
				
				sql = "SELECT TITLE FROM CONTENTS_MST WHERE RAWID = ? ";
				dataList.add(contents_list[i]);
				// Only the first row's TITLE is used; a content id with no row makes rowset.get(0)
				// throw, and that aborts the whole continue.
				rowset = das.select(null, sql, dataList);	
				for (int j=0; j < user_list.length; j++) {
					tempMap = new LinkedHashMap<String, String>();
					tempMap.put("RAWID+SEQ_USER_HOMEWORK_TRX.NEXTVAL", null);
					tempMap.put("CATEGORY_CD", select_homework.get("category_cd").toString());
					tempMap.put("SUB_CATEGORY_CD", select_homework.get("sub_category_cd").toString());
					// Doubles single quotes, e.g. it's becomes it''s.
					tempMap.put("TITLE", ((LinkedHashMap)rowset.get(0)).get("title").toString().replaceAll("'","''"));
					tempMap.put("USER_RAWID", user_list[j]);	
					tempMap.put("CLASS_BOOK_LINK_MST_RAWID", select_homework.get("class_book_link_mst_rawid").toString());
					tempMap.put("CONTENTS_RAWID", contents_list[i]);
					tempMap.put("CREATE_DT+SYSDATE", "");
					tempMap.put("SUBJECT_DT", year[i] + "-" + month[i] + "-" + date[i]);
					tempMap.put("WORD_YN", select_homework.get("word_yn").toString());
					tempMap.put("DICTATION_LEVEL_CD", select_homework.get("dictation_level_cd").toString());
					tempMap.put("USER_TYPE", user_type);
					tempMap.put("TUTOR_RAWID", user_rawid);
					tempMap.put("DEL_YN", "N");
					tempMap.put("CLASS_RAWID", select_homework.get("class_rawid").toString());
					tempMap.put("WORD_RATE_CD", select_homework.get("word_rate_cd").toString());
					tempMap.put("STUDY_MADE_ITEM", select_homework.get("study_made_item").toString());
					tempMap.put("LC_STUDY_CD", select_homework.get("lc_study_cd").toString());
					tempMap.put("DICTATION_METHOD_CD", select_homework.get("dictation_method_cd").toString());
					tempMap.put("DICTATION_RATE", select_homework.get("dictation_rate").toString());
					tempMap.put("DICTATION_REPEAT_CNT", select_homework.get("dictation_repeat_cnt").toString());
					tempMap.put("DICTATION_HINT_CNT", select_homework.get("dictation_hint_cnt").toString());
					tempMap.put("COMPOSITION_METHOD_CD", select_homework.get("composition_method_cd").toString());
					tempMap.put("COMPOSITION_RATE", select_homework.get("composition_rate").toString());
					tempMap.put("COMPOSITION_REPEAT_CNT", select_homework.get("composition_repeat_cnt").toString());
					tempMap.put("COMPOSITION_HINT_CNT", select_homework.get("composition_hint_cnt").toString());
					tempMap.put("TRANSLATION_RATE", select_homework.get("translation_rate").toString());
					tempMap.put("TRANSLATION_HINT_CNT", select_homework.get("translation_hint_cnt").toString());
					tempMap.put("TRANSLATION_REPEAT_CNT", select_homework.get("translation_repeat_cnt").toString());
					tempMap.put("TRANSLATION_TEXTLENGTH_RATE", select_homework.get("translation_textlength_rate").toString());
					tempMap.put("OPT_HOMEWORK", select_homework.get("opt_homework").toString());
					tempMap.put("SPEAKING_METHOD_CD", select_homework.get("speaking_method_cd").toString());
					tempMap.put("SPEAKING_RATE", select_homework.get("speaking_rate").toString());
					tempMap.put("SPEAKING_REPEAT_CNT", select_homework.get("speaking_repeat_cnt").toString());
					tempMap.put("SPEAKING_HINT_CNT", select_homework.get("speaking_hint_cnt").toString());
					tempMap.put("SPEAKING_DICTATION_YN", select_homework.get("speaking_dictation_yn").toString());
					tempMap.put("CLASS_BOOK_LINK_MST_RAWID", select_homework.get("class_book_link_mst_rawid").toString());
					tempMap.put("CLASS_HOMEWORK_TRX_RAWID", class_homework_rawid);

					eachDataList.add(tempMap);
					
				}
			}
		} catch (Exception e) {
			logger.error(e);
			// Wrapped so that the catch in continueHomework rolls back the transaction and returns
			// 0.
			throw new RuntimeException(e);
		}
		return eachDataList;
	}

	/**
	 * Builds one class row per content and takes each row's RAWID from the sequence in advance, so
	 * the user rows can point at it. An exception is passed on to the caller.
	 */
	private LinkedList setDataClassHomework(HttpServletRequest req, String[] contents_list, String user_type, String user_rawid, LinkedHashMap select_homework, String[] year, String[] month, String[] date) {
		LinkedList<LinkedHashMap<String, String>> commonList = new LinkedList<LinkedHashMap<String,String>>();
		LinkedList<String> dataList;
		LinkedList rowset;
		LinkedList rawidset;
		LinkedHashMap<String, String> tempMap;

		String sql = "";
		HttpSession session = req.getSession();
		// Read once from the session and stored on every class row; getAttribute gives null if the
		// attribute is absent.
		String academyRawid = (String)session.getAttribute("academy_rawid");
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			for (int i=0; i < contents_list.length; i++) {
				dataList = new LinkedList<String>();
				rowset = new LinkedList();
				rawidset = new LinkedList();
				tempMap = new LinkedHashMap<String, String>();
				
				sql = "SELECT TITLE FROM CONTENTS_MST WHERE RAWID = ? ";
				dataList.add(contents_list[i]);
				rowset = das.select(null, sql, dataList);
				// Draws one sequence value per content before the insert; an Oracle sequence value
				// stays consumed even if the transaction later rolls back.
				rawidset = das.select(null, "SELECT SEQ_CLASS_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null);
				class_homework_rawid_list.add(((LinkedHashMap)rawidset.get(0)).get("rawid").toString());
				
				// Uses the value just drawn for this content as the row's key, which is the value
				// the user rows later look up by the same index.
				tempMap.put("RAWID", class_homework_rawid_list.get(i));
				tempMap.put("ACADEMY_RAWID", academyRawid);
				tempMap.put("CLASS_RAWID", select_homework.get("class_rawid").toString());
				tempMap.put("CATEGORY_CD", select_homework.get("category_cd").toString());
				tempMap.put("SUB_CATEGORY_CD", select_homework.get("sub_category_cd").toString());
				tempMap.put("CLASS_BOOK_LINK_MST_RAWID", select_homework.get("class_book_link_mst_rawid").toString());
				tempMap.put("TITLE", ((LinkedHashMap)rowset.get(0)).get("title").toString().replaceAll("'","''"));
				tempMap.put("CONTENTS_RAWID", contents_list[i]);
				tempMap.put("CREATE_DT+SYSDATE", "");
				tempMap.put("SUBJECT_DT", year[i] + "-" + month[i] + "-" + date[i]);
				tempMap.put("DEL_YN", "N");
				tempMap.put("CREATER_TYPE", user_type);
				tempMap.put("CREATER_RAWID", user_rawid);
				tempMap.put("WORD_YN", select_homework.get("word_yn").toString());
				tempMap.put("WORD_RATE_CD", select_homework.get("word_rate_cd").toString());
				tempMap.put("STUDY_MADE_ITEM", select_homework.get("study_made_item").toString());
				tempMap.put("LC_STUDY_CD", select_homework.get("lc_study_cd").toString());
				tempMap.put("DICTATION_LEVEL_CD", select_homework.get("dictation_level_cd").toString());
				tempMap.put("OPT_HOMEWORK", select_homework.get("opt_homework").toString());
				tempMap.put("DICTATION_METHOD_CD", select_homework.get("dictation_method_cd").toString());
				tempMap.put("DICTATION_RATE", select_homework.get("dictation_rate").toString());
				tempMap.put("DICTATION_REPEAT_CNT", select_homework.get("dictation_repeat_cnt").toString());
				tempMap.put("DICTATION_HINT_CNT", select_homework.get("dictation_hint_cnt").toString());
				tempMap.put("COMPOSITION_METHOD_CD", select_homework.get("composition_method_cd").toString());
				tempMap.put("COMPOSITION_RATE", select_homework.get("composition_rate").toString());
				tempMap.put("COMPOSITION_REPEAT_CNT", select_homework.get("composition_repeat_cnt").toString());
				tempMap.put("COMPOSITION_HINT_CNT", select_homework.get("composition_hint_cnt").toString());
				tempMap.put("TRANSLATION_RATE", select_homework.get("translation_rate").toString());
				tempMap.put("TRANSLATION_HINT_CNT", select_homework.get("translation_hint_cnt").toString());
				tempMap.put("TRANSLATION_REPEAT_CNT", select_homework.get("translation_repeat_cnt").toString());
				tempMap.put("TRANSLATION_TEXTLENGTH_RATE", select_homework.get("translation_textlength_rate").toString());
				tempMap.put("SPEAKING_METHOD_CD", select_homework.get("speaking_method_cd").toString());
				tempMap.put("SPEAKING_RATE", select_homework.get("speaking_rate").toString());
				tempMap.put("SPEAKING_REPEAT_CNT", select_homework.get("speaking_repeat_cnt").toString());
				tempMap.put("SPEAKING_HINT_CNT", select_homework.get("speaking_hint_cnt").toString());
				tempMap.put("SPEAKING_DICTATION_YN", select_homework.get("speaking_dictation_yn").toString());
				commonList.add(tempMap);
			}
		} catch (Exception e) {
			logger.error(e);
			// Wrapped so that the caller's catch rolls back everything inserted in this
			// transaction.
			throw new RuntimeException(e);
		}
		return commonList;
	}
};
