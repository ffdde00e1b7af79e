/*
 * Runs the database reads and updates behind a main screen: notices, program updates, point
 * rankings, class and student counts, academy details, an LMS flag and a to-do list. Each public
 * method builds a new DAS3 from the database name in AppConfig. It then builds SQL with ?
 * placeholders and a list of string bind values in matching order, runs it, and logs any
 * exception. On failure a method returns an empty list, null or 0 instead of throwing. The fields
 * das and sql are reassigned by every call, so they only ever hold the most recent call's values.
 */
package com.torbefen.member;

import com.garvetec.core.config.AppConfig;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 메인메뉴
 */
public class HomeActionSql {

	Logger logger = Logger.getLogger(this.getClass());
	String fileName = "com.torbefen.menber.HomeActionSql.java";
	String sql = ""; // 쿼리를 모아놓고 실제 동적으로 쿼리를 처리하기 위한 변수 선언
	/**
	 * Null until the first query; every method replaces it with a fresh DAS3 before use.
	 */
	DAS3 das = null;

	/**
	 * 메인 알림정보 조회
	 */
	public LinkedList<Object> MainNotice(HttpServletRequest req, HttpServletResponse res, String user_type) {
		// Starts as an empty list so the early return and the exception path both give callers an
		// empty list rather than null.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName()); // connection을 DAS에서 동적으로 Connection을 처리
			sql = "SELECT * FROM ( "
					+ "SELECT RAWID, NEWS_TYPE_CD, TITLE, TO_CHAR(CREATE_DT, 'YYYY.MM.DD') CREATE_DT, ROW_NUMBER() OVER(ORDER BY CREATE_DT DESC) RN "
					+ "FROM  SM_NEWS_TRX WHERE NEWS_TYPE_CD IN (?, ?) AND FRANCHISE_CD = ? ";
			// Binds in placeholder order: the two news type codes for IN (?, ?), then the
			// franchise code.
			dataList.add("N");
			dataList.add("V");
			dataList.add("N");
			// A null type keeps only notices whose six TYPE flags are all Y, meaning notices aimed
			// at every audience. Type "M" skips both branches, so it sees every N/V notice for the
			// franchise.
			if (user_type == null) {
				sql = sql + "AND TYPE_A = ?\tAND TYPE_AT = ?\tAND TYPE_T = ?\tAND TYPE_S = ?\tAND TYPE_P = ?\tAND TYPE_C = ?\t";
				dataList.add("Y");
				dataList.add("Y");
				dataList.add("Y");
				dataList.add("Y");
				dataList.add("Y");
				dataList.add("Y");
			} else if (!user_type.equals("M")) {
				// Only the six codes accepted here are pasted into the column name below. Any
				// other code returns the empty list without running a query.
				if (!isNoticeTargetType(user_type)) {
					return rowset;
				}
				// For example, user_type "AT" appends "AND TYPE_AT = ? " and binds one "Y".
				sql = sql + "AND TYPE_" + user_type + " = ? ";
				dataList.add("Y");
			}

			// RN numbers rows newest first, so org code SC gets the five latest notices and every
			// other org gets three.
			if (AppConfig.getInstance().getOrgCd().equals("SC")) {
				sql = sql + "ORDER BY CREATE_DT DESC) WHERE RN >= 1 AND RN <= 5 ";
			} else {
				sql = sql + "ORDER BY CREATE_DT DESC) WHERE RN >= 1 AND RN <= 3 ";
			}
			rowset = das.select(null, sql, dataList); // 쿼리실행
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * Exact, case-sensitive match against the six audience codes; "at" or "X" returns false.
	 */
	private static boolean isNoticeTargetType(String user_type) {
		String[] types = { "A", "AT", "T", "S", "P", "C" };
		for (String type : types) {
			if (type.equals(user_type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the three newest non-deleted "PU" rows for this org code or for 'ALL'.
	 */
	public LinkedList<Object> ProgramUpadate(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName()); // connection을 DAS에서 동적으로 Connection을 처리
			// DATE_TERM is whole days from the creation date to today with times dropped, so a row
			// created yesterday gives 1.
			sql = "SELECT * FROM("
					+ " SELECT RAWID, TITLE, TO_CHAR(CREATE_DT, 'YYYY.MM.DD') CREATE_DT, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, "
					+ "TO_DATE(TO_CHAR(SYSDATE, 'YYYYMMDD')) - TO_DATE(TO_CHAR(CREATE_DT, 'YYYYMMDD'))DATE_TERM, "
					+ "ROW_NUMBER() OVER(ORDER BY CREATE_DT DESC) RN "
					+ "FROM SM_PRAISE_TRX WHERE REG_TYPE = ? AND DEL_YN = ? AND ORGANIZATION_TYPE_CD IN (?, 'ALL') ORDER BY CREATE_DT DESC ) "
					+ "WHERE RN >= 1 AND RN <= 3 ";
			dataList.add("PU");
			dataList.add("N");
			dataList.add(AppConfig.getInstance().getOrgCd());
			rowset = das.select(null, sql, dataList); // 쿼리실행
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	public LinkedList<Object> MainRanking(HttpServletRequest req, HttpServletResponse res) {
		// Missing session attributes become "", so the null checks below never see null.
		HttpSession session = req.getSession();
		String user_type = (String) session.getAttribute("user_type") == null ? ""
				: (String) session.getAttribute("user_type");
		String academy_rawid = (String) session.getAttribute("academy_rawid") == null ? ""
				: (String) session.getAttribute("academy_rawid");

		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName()); // connection을 DAS에서 동적으로 Connection을 처리

			// Top five users by SM_POINT within this org's academies.
			sql = "SELECT * FROM( "
					+ "SELECT ROW_NUMBER() OVER(ORDER BY RT.SM_POINT DESC) RN, UM.NAME, UM.USER_ID, RT.SM_POINT "
					+ "FROM RANK_TOTAL_RPT RT INNER JOIN USER_MST UM ON UM.RAWID = RT.USER_RAWID "
					+ "JOIN ACADEMY_MST AM ON RT.ACADEMY_RAWID = AM.RAWID AND am.organization_type_cd = ? ";
			// An empty user_type ranks across every academy of the org. A set user_type limits the
			// ranking to the session's academy.
			if (!user_type.equals("")) {
				sql = sql + "WHERE RT.ACADEMY_RAWID = ?";
			}
			sql = sql + ") WHERE RN BETWEEN 1 AND 5 ";
			dataList.add(AppConfig.getInstance().getOrgCd());
			// Must test the same condition as the WHERE above so the bind count matches the
			// placeholder count.
			if (!user_type.equals("")) {
				dataList.add(academy_rawid);
			}
			// 쿼리실행
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	// --------- 이 아래는 다 플랫폼 관련임 --------------------------------
	public LinkedHashMap<Object, Object> topInfo(HttpServletRequest req, String academy_rawid, String user_rawid, String user_type, String query_id) {
		// Returns the first row (a CNT count map), or null when the query yields no row or throws.
		// getSession() creates a session if none exists; its result is not kept.
		req.getSession();
		StringBuffer query = new StringBuffer(32);
		LinkedList<Object> rowset = null;
		LinkedHashMap<Object, Object> info = null;
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName()); // connection을 DAS에서 동적으로 Connection을 처리
			// "class" counts the academy's non-deleted NC classes; a tutor (T) counts only classes
			// they teach.
			if (query_id.equals("class")) {
				query.append("\n SELECT COUNT(*) CNT FROM CLASS_MST  WHERE ACADEMY_RAWID = ? AND DEL_YN = 'N' AND CLASS_KIND_CD = 'NC' ");
				dataList.add(academy_rawid);

				if (user_type.equals("T")) { // tutor일때
					query.append("\n AND TUTOR_RAWID = ? ");
					dataList.add(user_rawid);
				}
			} else if (query_id.equals("user")) {

				// A tutor counts active students (type S, status 01) linked to their own classes.
				// A student linked to two of those classes is counted once per link. The tutor id
				// is bound first because its placeholder sits in the JOIN before the WHERE.
				if (user_type.equals("T")) { // tutor일때
					query.append("\n SELECT COUNT(*) CNT FROM USER_MST UM ");
					query.append("\n INNER JOIN CLASS_MST CM ON CM.ACADEMY_RAWID=UM.ACADEMY_RAWID AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC' AND CM.TUTOR_RAWID = ? ");
					query.append("\n INNER JOIN CLASS_USER_LINK_MST CUL ON CUL.CLASS_RAWID = CM.RAWID AND CUL.USER_RAWID=UM.RAWID ");
					query.append("\n WHERE UM.ACADEMY_RAWID = ? AND UM.USER_TYPE_CD = 'S' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' ");
					dataList.add(user_rawid);
					dataList.add(academy_rawid);
				} else {
					query.append("\n SELECT COUNT(*) CNT FROM USER_MST WHERE ACADEMY_RAWID = ? AND USER_TYPE_CD = 'S' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ");
					dataList.add(academy_rawid);
				}
			}

			rowset = das.select(null, query.toString(), dataList);
			if (rowset.size() > 0) {
				// Each row from das.select is treated as a column-to-value map.
				info = (LinkedHashMap<Object, Object>) rowset.get(0);
			}

		} catch (Exception e) {
			logger.error(e);
		}
		return info;
	}

	public LinkedList<Object> academyInfo(HttpServletRequest req, String academy_rawid, String user_rawid) {
		// Returns rows for one academy, or null if the query throws, since rowset starts as null.
		req.getSession();
		StringBuffer query = new StringBuffer(32);
		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName()); // connection을 DAS에서 동적으로 Connection을 처리

			// In Oracle '' is NULL and DECODE matches NULL to NULL, so an empty HOME_NAME falls
			// back to NAME. NVL likewise falls back to TEL_NUMBER for the phone.
			query.append("\n SELECT DECODE (HOME_NAME, '', NAME, HOME_NAME) HOME_NAME,   NVL (HOME_TEL_NUMBER, TEL_NUMBER) HOME_TEL_NUMBER, ");
			query.append("\n        SLOGAN, LOGO_USE_YN, BOARD_USE_YN, NEWS_SNS_BOARD_RAWID,PHOTO_SNS_BOARD_RAWID, DATA_SNS_BOARD_RAWID ");
			query.append("\n   FROM ACADEMY_MST  WHERE RAWID = ? ");
			dataList.add(academy_rawid);
			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * Returns up to three weekly ('W') and three monthly ('M') top scorers in one result, with no
	 * bind values.
	 */
	public LinkedList<Object> mainRankingList(HttpServletRequest req) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName()); // connection을 DAS에서 동적으로 Connection을 처리
			// 주간 상위 1,2,3 등 가져오고
			query.append("\n (SELECT rawid, user_rawid, user_id, user_name, academy_rawid, academy_name, sm_point, create_dt, ranking, 'W' gu ");
			query.append("\n   FROM (SELECT rawid, user_rawid, user_id, user_name, academy_rawid, academy_name, sm_point, create_dt, ROWNUM ranking ");
			query.append("\n           FROM (  SELECT rank_weekly2_rpt.rawid,user_rawid,user_mst.user_id,user_mst.NAME user_name,rank_weekly2_rpt.academy_rawid, ");
			query.append("\n                          academy_mst.NAME academy_name,rank_weekly2_rpt.sm_point,rank_weekly2_rpt.create_dt, ");
			// Numbering each user's rows by points and keeping RANK = 1 leaves one best row per
			// user. The outer ROWNUM over the point-sorted rows then gives rankings 1 to 3.
			query.append("\n                          ROW_NUMBER () OVER (PARTITION BY user_rawid ORDER BY rank_weekly2_rpt.sm_point DESC) RANK ");
			query.append("\n                     FROM rank_weekly2_rpt, user_mst, academy_mst ");
			query.append("\n                    WHERE rank_weekly2_rpt.academy_rawid = academy_mst.rawid ");
			query.append("\n                      AND rank_weekly2_rpt.user_rawid = user_mst.rawid ");
			// 'yyyyiw' is the year followed by the ISO week number, so only the current week's
			// rows match.
			query.append("\n                      AND rank_weekly2_rpt.rank_week = TO_CHAR (sysdate, 'yyyyiw') "); // 해당
																												// 주차만
																												// 가져옴
			query.append("\n                 ORDER BY sm_point DESC)"); // 상위
																		// 포인트
																		// 가고있는
																		// 무대필터링
																		// 끝
			query.append("\n   WHERE RANK = 1) where ranking < 4) "); // 지금
																		// 상위
																		// 3위까지만
																		// 가져옴
			query.append("\n  union ");
			query.append("\n (SELECT rawid,user_rawid,user_id,user_name,academy_rawid,academy_name,sm_point,create_dt,ranking,'M' gu ");
			query.append("\n    FROM (SELECT rawid,user_rawid,user_id,user_name,academy_rawid,academy_name,sm_point,create_dt,ROWNUM ranking ");
			query.append("\n            FROM (  SELECT rank_monthly2_rpt.rawid,user_rawid,user_mst.user_id,user_mst.NAME user_name,rank_monthly2_rpt.academy_rawid, ");
			query.append("\n                           academy_mst.NAME academy_name,rank_monthly2_rpt.sm_point,rank_monthly2_rpt.create_dt, ");
			query.append("\n                           ROW_NUMBER () OVER (PARTITION BY user_rawid ORDER BY rank_monthly2_rpt.sm_point DESC) RANK ");
			query.append("\n                      FROM rank_monthly2_rpt, user_mst, academy_mst ");
			query.append("\n                     WHERE rank_monthly2_rpt.academy_rawid = academy_mst.rawid ");
			query.append("\n                       AND rank_monthly2_rpt.user_rawid = user_mst.rawid ");
			query.append("\n                       AND rank_monthly2_rpt.rank_month = TO_CHAR (sysdate, 'yyyymm') "); // 해당
																														// 월만
																														// 가져옴
			query.append("\n                  ORDER BY sm_point DESC) ");
			query.append("\n  WHERE RANK = 1 ) where ranking < 4) ");
			// Sorting by gu puts the monthly 'M' rows before the weekly 'W' rows, each in ranking
			// order.
			query.append("\n  order by gu, ranking "); // 진짜 마지막으로
														// 정렬함
			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * Marks one academy as LMS-enabled on the given server. It commits only when exactly one row
	 * changed and rolls back otherwise, for example on 0 rows for an unknown rawid. It returns the
	 * affected count, or the 0 it started with if the update never ran.
	 */
	public int insertLMS(String academy_rawid, String server_rawid) {
		StringBuffer query = new StringBuffer(32);
		int returnNum = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans(); // commit 관리를 위해 동적으로 변수 선언
			query.append("\n UPDATE ACADEMY_MST SET SERVER_RAWID = ?, LMS_YN = 'Y' WHERE RAWID = ? ");
			dataList.add(server_rawid);
			dataList.add(academy_rawid);
			returnNum = das.execute(conn, query.toString(), dataList); // 쿼리실행

			if (returnNum == 1) {
				das.commit(conn); // commit
			} else {
				das.rollback(conn); // rollback
			}
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn); // rollback
		}
		return returnNum;
	}

	public LinkedList<Object> todoList(String user_type, String user_id, String academy_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);

		Connection conn = null;
		CallableStatement cstmt = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName()); // connection을 DAS에서 동적으로 Connection을 처리

			try {
				conn = das.beginTrans(); // commit 관리를 위해 동적으로 변수 선언
				cstmt = conn.prepareCall("{call TO_DO_LIST(?,?,?)}");
				cstmt.setString(1, user_type);
				// A non-numeric academy_rawid throws NumberFormatException. The outer catch
				// handles it after finally closes the connection, so the SELECT is skipped and the
				// list is empty.
				cstmt.setInt(2, Integer.parseInt(academy_rawid));
				cstmt.setString(3, user_id);

				cstmt.execute();
				das.commit(conn);
			} catch(SQLException se) {
				logger.error(se.getMessage());
			} finally {
				// Closes the statement and the transaction connection here, because the SELECT
				// passes null to das.select instead of reusing conn.
				try {
					if (cstmt != null)
						cstmt.close();
					if (conn != null)
						conn.close();
				} catch (SQLException se) {
					System.out.println(se.getMessage());
				}
			}

			query.append("\n SELECT A.DESCRIPTION, A.TODOJOB_CD,A.ADD_INFO, B.URL, B.IMAGE_NAME, B.MENU_GROUP ");
			query.append("\n   FROM TODO_LIST_TRX  A, TODO_LIST_MST B ");
			query.append("\n WHERE ACADEMY_RAWID = ? AND USER_ID = ?  ");
			query.append("\n   AND A.TODOJOB_CD=B.TODOJOB_CD ");
			dataList.add(academy_rawid);
			dataList.add(user_id);
			
			rowset = das.select(null, query.toString(), dataList); // 쿼리실행
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
}
