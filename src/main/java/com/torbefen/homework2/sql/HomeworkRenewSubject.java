/*
 * Moves the subject date of homework rows checked on a web form, all inside one transaction. For
 * each "c:" or "e:" key, a select first checks that the class's book link has not ended before the
 * new date. The code then updates the homework's SUBJECT_DT and its dependent user-homework and
 * essay rows. A failed check stops the loop and rolls back every earlier update; otherwise all are
 * committed together.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkRenewSubject {

	private Logger logger = Logger.getLogger(getClass());
	private DAS3 das = null;

	public HomeworkRenewSubject() {
	}

	/**
	 * Returns 1 when all keys were moved and committed, -1 when a check failed and everything was
	 * rolled back, and 0 after an exception or when no key was checked. Index i of each date array
	 * belongs to chk_list[i].
	 */
	public int renewHomeworkSubject(HttpServletRequest req) {

		int iResult = 0;

		String[] chk_list = req.getParameterValues("chk_renew_subject");
		String[] renew_year = req.getParameterValues("renew_subject_year");
		String[] renew_month = req.getParameterValues("renew_subject_month");
		String[] renew_date = req.getParameterValues("renew_subject_date");
		String[] ori_subject_dt = req.getParameterValues("original_subject_dt");

		String sql = "";
		LinkedList temp_rowset = new LinkedList();
		LinkedList<String> tempDataList = new LinkedList<String>();
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			for (int i = 0; i < chk_list.length; i++) {

				LinkedList<String> tempList = new LinkedList<String>();
				LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();

				String renew_subject = renew_year[i] + "-" + renew_month[i] + "-" + renew_date[i];
				String study_type = "";

				if (chk_list[i].indexOf("c") != -1) {

					// USEABLE_YN is 'N' when the link's END_DT falls before the day after the new
					// date. The select passes a null connection, so it runs apart from the
					// transaction's updates.
					sql = "SELECT CASE "
							+ "\t WHEN CB.END_DT < TO_DATE(?) + 1 THEN 'N'"
							+ "\t ELSE 'Y'"
							+ "END USEABLE_YN, "
							+ "CM.STUDY_TYPE "
							+ "FROM CLASS_HOMEWORK_TRX CH "
							+ "INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID "
							+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL "
							+ "INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID = BM.RAWID AND CB.CLASS_RAWID = CH.CLASS_RAWID "
							+ "WHERE CH.RAWID = ? ";

					tempDataList.add(renew_subject);
					tempDataList.add(chk_list[i].replace("c:", ""));

					temp_rowset = das.select(null, sql, tempDataList);
					// tempDataList is reused across keys, so it is emptied after each select.
					tempDataList.clear();

					// No row, meaning no matching book link, fails the same way as 'N'.
					if (temp_rowset.size() > 0) {

						// Row maps from das.select are read with lower-case keys.
						if (((LinkedHashMap) temp_rowset.get(0)).get("useable_yn").equals("N")) {

							iResult = -1;
							break;
						}
					} else {
						iResult = -1;
						break;
					}

					tempMap.put("SUBJECT_DT", renew_subject);
					tempList.add(chk_list[i].replace("c:", ""));
					das.update(conn, "CLASS_HOMEWORK_TRX", tempMap, "WHERE RAWID = ?", tempList);

					tempMap.clear();
					tempList.clear();
					
				
					// Bound as id then old date, so only user rows still on the original date
					// move.
					dataList.add(chk_list[i].replace("c:", ""));
					dataList.add(ori_subject_dt[i]);

					dataMap.put("SUBJECT_DT", renew_subject);

					/* 유저 교재 업데이트 */
					das.update(conn, "USER_HOMEWORK_TRX", dataMap, "WHERE CLASS_HOMEWORK_TRX_RAWID = ? AND SUBJECT_DT = ? ", dataList);
					
					/* 서술형, 서답형 교재 테이블 날짜 업데이트 */
					study_type = (String) ((LinkedHashMap) temp_rowset.get(0)).get("study_type");
					// Essay-type contents also keep a date in USER_ESSAY_TRX, moved with the same
					// binds.
					if(study_type.equals("NT2SP") || study_type.equals("NT3SP") || study_type.equals("NT2WT") || study_type.equals("NT3WT") || study_type.equals("NTSP") || study_type.equals("NTWT")) {
						das.update(conn, "USER_ESSAY_TRX", dataMap, "WHERE CLASS_HOMEWORK_TRX_RAWID = ? AND SUBJECT_DT = ? ", dataList);
					}
					
					dataMap.clear();
					dataList.clear();
					temp_rowset.clear();
					
					iResult = 1;

				} else if (chk_list[i].indexOf("e") != -1) {

					sql = "SELECT CASE "
							+ "\t WHEN CB.END_DT < TO_DATE(?) + 1 THEN 'N'"
							+ "\t ELSE 'Y'"
							+ "END USEABLE_YN, "
							+ "CM.STUDY_TYPE "
							+ "FROM USER_HOMEWORK_TRX UH "
							+ "INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID "
							+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL "
							+ "INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID = BM.RAWID AND CB.CLASS_RAWID = UH.CLASS_RAWID "
							+ "WHERE UH.RAWID = ? ";

					tempDataList.add(renew_subject);
					tempDataList.add(chk_list[i].replace("e:", ""));

					temp_rowset = das.select(null, sql, tempDataList);
					tempDataList.clear();

					if (temp_rowset.size() > 0) {

						if (((LinkedHashMap) temp_rowset.get(0)).get("useable_yn").equals("N")) {

							iResult = -1;
							break;
						}
					} else {
						iResult = -1;
						break;
					}

					tempMap.put("SUBJECT_DT", renew_subject);
					tempList.add(chk_list[i].replace("e:", ""));
					// For an individual homework only this row and, for essay types, its essay
					// rows keyed by USER_HOMEWORK_RAWID are moved.
					das.update(conn, "USER_HOMEWORK_TRX", tempMap, "WHERE RAWID = ?", tempList);

					tempMap.clear();
					tempList.clear();

					dataMap.put("SUBJECT_DT", renew_subject);

					dataList.add(chk_list[i].replace("e:", ""));
					dataList.add(ori_subject_dt[i]);
					
					/* 서술형, 서답형 교재 테이블 날짜 업데이트 */
					study_type = (String) ((LinkedHashMap) temp_rowset.get(0)).get("study_type");
					if(study_type.equals("NT2SP") || study_type.equals("NT3SP") || study_type.equals("NT2WT") || study_type.equals("NT3WT") || study_type.equals("NTSP") || study_type.equals("NTWT")) {
						das.update(conn, "USER_ESSAY_TRX", dataMap, "WHERE USER_HOMEWORK_RAWID = ? AND SUBJECT_DT = ? ", dataList);
					}
					
					dataMap.clear();
					dataList.clear();
					temp_rowset.clear();
					
					iResult = 1;
				}
			}

			// A break leaves -1 here, undoing every update made before the failing key.
			if (iResult < 0) {
				das.rollback(conn);
			} else {
				das.commit(conn);
			}

		} catch (Exception e) {
			
			// conn is null only if beginTrans failed, leaving nothing to roll back.
			if (conn != null) {
				das.rollback(conn);
			}
			iResult = 0;
			
			logger.error(e);
		}

		return iResult;
	}

}
