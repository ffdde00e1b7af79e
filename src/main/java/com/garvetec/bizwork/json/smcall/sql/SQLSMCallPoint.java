/*
 * Reads and writes an academy's point balance, point history and pending purchase requests through
 * DAS3, and each public method builds its own DAS3 before use. Point and pad purchases are
 * inserted unpaid (PAY_YN N) under an LGD_OID, and the cancel methods mark rows with that same
 * LGD_OID as deleted rather than removing them. Every write goes through the private insert or
 * update helper, which runs one statement in a transaction and returns 1 on commit or 0 after
 * rollback. The read methods log a failed query and return "0" or an empty list instead of
 * throwing.
 */
package com.garvetec.bizwork.json.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * SM Call 포인트(캐시): 잔액 ACADEMY_CASH_MST, 이력 ACADEMY_CASH_HST (BUSINESS_TYPE = 전화수업 구분),
 * 결제 요청 ACADEMY_CASH_TRX, 첨삭 결제 WRITING_PAY_TRX, G pad 구매 ACADEMY_PAD_TRX
 */
public class SQLSMCallPoint {
	
	/**
	 * Reassigned at the start of every database method, and nothing reads it before that.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	// 적립/사용 캐시 구분 (SQLCouponEnquiry 의 캐시 이력과 같은 목록)
	private static final String SAVED_CD = "'MCI','I','CR','UR','MCR','SM','MCC','CP','EC','FC','RC','BR','RR','C2C','MUR'";
	/**
	 * Limits getUseHistory's "used" view to these codes.
	 */
	private static final String USED_CD = "'MCU','U','UU','P2C','CC','PP','CI','MFR','MMR','MOC','MOR','PC'";
	
	/* 포인트 구매 요청 기록 (결제 전: PAY_YN N) */
	public int insertSCallPointTrx(String academy_rawid, String user_type, String user_rawid, String business_type,
			String amount, String LGD_OID, String pay_type) {
		
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		
		// RAWID and CREATE_DT are given as column+expression keys with empty values, the same form
		// every insert and update in this document uses for sequence and SYSDATE columns.
		dataMap.put("RAWID+SEQ_ACADEMY_CASH_TRX.NEXTVAL", "");
		dataMap.put("ACADEMY_RAWID", academy_rawid);
		dataMap.put("BUSINESS_TYPE", business_type);
		dataMap.put("CREATE_TYPE_CD", user_type);
		dataMap.put("CREATE_BY", user_rawid);
		dataMap.put("PAY", amount);
		dataMap.put("LGD_OID", LGD_OID);
		dataMap.put("PAY_TYPE", pay_type);
		// Rows stay N until paid; the "saved" history view lists only Y rows, and the other views
		// show N rows as waiting (결제대기).
		dataMap.put("PAY_YN", "N");
		dataMap.put("DEL_YN", "N");
		dataMap.put("CREATE_DT+SYSDATE", "");
		
		// 1 when the row is committed, 0 when anything fails.
		return insert("ACADEMY_CASH_TRX", dataMap);
	}
	
	/* 결제창을 닫은 포인트 구매 요청 취소 */
	public int deleteSCallPointTrx(String LGD_OID) {
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		// Soft delete: the row stays, but the purchase-request history filters on DEL_YN = 'N', so
		// it drops out of the list.
		dataMap.put("DEL_YN", "Y");
		// Every row with this LGD_OID is updated, and the result is 1 even when no row matches.
		return update("ACADEMY_CASH_TRX", dataMap, "LGD_OID", LGD_OID);
	}
	
	/* 결제창을 닫은 첨삭 결제 요청 취소 */
	public int deleteWritingPayTrx(String LGD_OID) {
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		dataMap.put("DEL_YN", "Y");
		// Unlike the point and pad cancels, this one also stamps the delete time.
		dataMap.put("DEL_DT+SYSDATE", "");
		return update("WRITING_PAY_TRX", dataMap, "LGD_OID", LGD_OID);
	}
	
	/* 잔여 포인트 */
	public String getRemainCallPoint(String academy_rawid, String business_type) {
		
		// Returned unchanged when the academy has no balance row for this business type or the
		// query fails.
		String remain = "0";
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			dataList.add(academy_rawid);
			dataList.add(business_type);
			
			// NVL turns a null balance into 0, so a row that exists never yields null.
			LinkedList<Object> rowset = das.select(null, "SELECT NVL(REMAIN_CASH, 0) REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?", dataList);
			if (rowset.size() > 0) {
				// Rows come back as maps keyed by the lower-case column alias, read as a String as
				// the other lookups here do.
				remain = (String) ((LinkedHashMap) rowset.get(0)).get("remain_cash");
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return remain;
	}
	
	/**
	 * 포인트 이력 (from_dt ~ to_dt, YYYY-MM-DD)
	 * view_option: all(적립+사용), used(사용) -> ACADEMY_CASH_HST
	 *              saved(결제된 구매), buy(구매 요청 전체) -> ACADEMY_CASH_TRX
	 * how: "asc" 이면 오래된 순, 아니면 최근 순. range: 숫자이면 그 건수까지
	 */
	public LinkedList<Object> getUseHistory(String academy_rawid, String business_type, String from_dt, String to_dt,
			String view_option, String how, String range) {
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		// Any value other than "asc", in any case, gives DESC; how, view_option and range are read
		// outside the try, so a null among them throws to the caller.
		String order = how.equalsIgnoreCase("asc") ? "ASC" : "DESC";
		String sql = "";
		
		// Only "all" and "used" read ACADEMY_CASH_HST; every other value, "saved", "buy" or
		// anything else, reads purchase requests.
		if (view_option.equals("all") || view_option.equals("used")) {
			// RAWID as the second sort key keeps RN fixed when two rows share a CREATE_DT, so the
			// range cut below stays stable.
			sql = "SELECT ROW_NUMBER() OVER (ORDER BY ACH.CREATE_DT " + order + ", ACH.RAWID " + order + ") RN, "
				+ "TO_CHAR(ACH.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, ACH.USE_CASH, ACH.SCALL_PAY_TRX_RAWID, "
				+ "CASE WHEN ACH.CASH_USE_TYPE_CD IN (" + SAVED_CD + ") THEN ACH.USE_CASH END SAVED_POINT, "
				+ "ACH.REMAIN_CASH, ACH.CASH_USE_TYPE_CD, NVL(CM.NAME, ACH.CASH_USE_TYPE_CD) USE_TYPE, "
				+ "TO_CHAR(SP.UPDATE_DT, 'YYYY-MM-DD HH24:MI:SS') UPDATE_DT "
				+ "FROM ACADEMY_CASH_HST ACH "
				+ "LEFT JOIN CODE_MST CM ON CM.CATEGORY = 'CASH_USE_TYPE_CD' AND CM.CODE = ACH.CASH_USE_TYPE_CD "
				+ "LEFT JOIN SCALL_PAY_TRX SP ON SP.RAWID = ACH.SCALL_PAY_TRX_RAWID "
				+ "WHERE ACH.ACADEMY_RAWID = ? AND ACH.BUSINESS_TYPE = ? "
				+ "AND TO_CHAR(ACH.CREATE_DT, 'YYYY-MM-DD') BETWEEN ? AND ? ";
			if (view_option.equals("used")) {
				sql += "AND ACH.CASH_USE_TYPE_CD IN (" + USED_CD + ") ";
			}
		} else {
			// PAY is aliased to USE_CASH as well, so both branches return a USE_CASH column.
			sql = "SELECT ROW_NUMBER() OVER (ORDER BY ACT.CREATE_DT " + order + ", ACT.RAWID " + order + ") RN, "
				+ "TO_CHAR(ACT.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, "
				+ "TO_CHAR(NVL(ACT.PAY_DT, ACT.CREATE_DT), 'YYYY-MM-DD HH24:MI:SS') PAY_DATE, "
				+ "ACT.PAY USE_CASH, ACT.PAY, "
				+ "CASE WHEN ACT.CREATE_TYPE_CD = 'A' THEN '원장' "
				+ "WHEN ACT.CREATE_TYPE_CD = 'AT' THEN '관리강사' "
				+ "WHEN ACT.CREATE_TYPE_CD = 'T' THEN '강사' END BUYER, "
				+ "NVL(CM.NAME, ACT.PAY_TYPE) PAY_TYPE, "
				+ "CASE WHEN ACT.PAY_YN = 'Y' THEN '결제완료' ELSE '결제대기' END PAY_STATUS, "
				+ "(SELECT MAX(CP.LGD_PRODUCTINFO) FROM COMMON_PG_STATUS_TRX CP WHERE CP.LGD_OID = ACT.LGD_OID) PAY_INFO "
				+ "FROM ACADEMY_CASH_TRX ACT "
				+ "LEFT JOIN CODE_MST CM ON CM.CATEGORY = 'APPROVAL_TYPE_CD' AND CM.CODE = ACT.PAY_TYPE "
				+ "WHERE ACT.ACADEMY_RAWID = ? AND ACT.BUSINESS_TYPE = ? AND ACT.DEL_YN = 'N' "
				+ "AND TO_CHAR(ACT.CREATE_DT, 'YYYY-MM-DD') BETWEEN ? AND ? ";
			if (view_option.equals("saved")) {
				sql += "AND ACT.PAY_YN = 'Y' ";
			}
		}
		
		// Bind order must match the placeholders: academy, business type, from date, to date, then
		// the range bound if one is added.
		dataList.add(academy_rawid);
		dataList.add(business_type);
		dataList.add(from_dt);
		dataList.add(to_dt);
		
		// The wrap lets the outer WHERE filter on RN, which the inner query cannot use in its own
		// WHERE.
		sql = "SELECT * FROM (" + sql + ") ";
		// With range "20" and how "desc", RN 1 to 20 are kept, which are the 20 newest rows;
		// "all", an empty string or "-5" adds no limit.
		if (range.matches("[0-9]+")) {
			sql += "WHERE RN <= ? ";
			dataList.add(range);
		}
		// Restores the chosen direction, since the wrapped result carries no order of its own.
		sql += "ORDER BY RN";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/* 전화수업 신청 한 건의 학생별 내역 (SCALL_PAY_TRX / SCALL_USER_PAY_TRX) */
	public LinkedList<Object> getApplicationHistory(String academy_rawid, String call_class_cd, String scall_pay_trx_rawid) {
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		// One row per student in the application, with RN ordered by class name and then user
		// name.
		String sql = "SELECT ROW_NUMBER() OVER (ORDER BY CM.CLASS_NAME, UM.NAME) RN, SU.RAWID, "
			+ "PM.CALL_TIME, "
			+ "TO_CHAR(SP.START_DT, 'YYYY-MM-DD') || ' ~ ' || TO_CHAR(SP.END_DT, 'YYYY-MM-DD') CALL_PERIOD, "
			+ "(SELECT MAX(STU.NAME) FROM SCALL_TIME_TRX ST INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID = ST.SCALL_TUTOR_RAWID "
			+ "WHERE ST.SCALL_PAY_TRX_RAWID = SP.RAWID) CALL_TUTOR_NAME, "
			+ "CM.CLASS_NAME, UM.NAME || '(' || UM.USER_ID || ')' USER_INFO, "
			+ "(SELECT COUNT(DISTINCT SU2.CLASS_RAWID) FROM SCALL_USER_PAY_TRX SU2 WHERE SU2.SCALL_PAY_TRX_RAWID = SP.RAWID) APP_CLASS_COUNT, "
			+ "COUNT(*) OVER () APP_USER_COUNT, "
			+ "SP.TOT_PRICE USE_CASH, TO_CHAR(SP.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DT, "
			+ "TO_CHAR(SP.UPDATE_DT, 'YYYY-MM-DD HH24:MI:SS') UPDATE_DT "
			+ "FROM SCALL_PAY_TRX SP "
			+ "INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID "
			+ "INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID "
			+ "LEFT JOIN CLASS_MST CM ON CM.RAWID = SU.CLASS_RAWID "
			+ "LEFT JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID "
			+ "WHERE SP.RAWID = ? AND SP.ACADEMY_RAWID = ? AND SP.CALL_CLASS_CD = ? "
			+ "ORDER BY RN";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Bind order follows the WHERE clause: application rawid, academy, then call class
			// code.
			dataList.add(scall_pay_trx_rawid);
			dataList.add(academy_rawid);
			dataList.add(call_class_cd);
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/* G pad 구매 요청 기록 (결제 전: PAY_YN N). 받는 사람, 연락처, 주소는 요청 값 */
	public int insertPadTrx(HttpServletRequest req, String academy_rawid, String user_type, String user_rawid, String LGD_OID) {
		
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		// Taken from user_hp, with tel used instead when user_hp gives an empty string.
		String phone = CommonUtil.voidNull(req.getParameter("user_hp"));
		if (phone.equals("")) {
			phone = CommonUtil.voidNull(req.getParameter("tel"));
		}
		
		dataMap.put("RAWID+SEQ_ACADEMY_PAD_TRX.NEXTVAL", "");
		dataMap.put("ACADEMY_RAWID", academy_rawid);
		dataMap.put("USER_TYPE_CD", user_type);
		dataMap.put("USER_RAWID", user_rawid);
		dataMap.put("NAME", req.getParameter("name"));
		dataMap.put("PHONE", phone);
		dataMap.put("ZIP_CODE", req.getParameter("zipcode"));
		dataMap.put("ADDRESS1", req.getParameter("address1"));
		dataMap.put("ADDRESS2", req.getParameter("address2"));
		// The amount comes from the request's LGD_AMOUNT parameter, not from a method argument.
		dataMap.put("AMOUNT", req.getParameter("LGD_AMOUNT"));
		dataMap.put("LGD_OID", LGD_OID);
		dataMap.put("PAY_YN", "N");
		// Stays N until updatePadTrx records the shipment.
		dataMap.put("SEND_YN", "N");
		dataMap.put("DEL_YN", "N");
		dataMap.put("CREATE_DT+SYSDATE", "");
		
		return insert("ACADEMY_PAD_TRX", dataMap);
	}
	
	/* 결제창을 닫은 G pad 구매 요청 취소 */
	public int deletePadTrx(String LGD_OID) {
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		dataMap.put("DEL_YN", "Y");
		return update("ACADEMY_PAD_TRX", dataMap, "LGD_OID", LGD_OID);
	}
	
	/* G pad 발송 저장: rawid 의 송장번호(send_number), 발송일 */
	public int updatePadTrx(HttpServletRequest req) {
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		dataMap.put("SEND_YN", "Y");
		dataMap.put("SEND_NUMBER", req.getParameter("send_number"));
		dataMap.put("SEND_DT+SYSDATE", "");
		// The row is chosen by the request's rawid, and send_number is stored exactly as sent.
		return update("ACADEMY_PAD_TRX", dataMap, "RAWID", req.getParameter("rawid"));
	}
	
	private int insert(String table, LinkedHashMap<String, String> dataMap) {
		
		int iResult = 0;
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			// One statement per transaction; any exception rolls it back and the method returns 0.
			das.insert(conn, table, dataMap);
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			// conn is still null here when DAS3 construction or beginTrans threw.
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
	
	/* key_column 이 value 인 행을 고친다 (key_column 은 이 클래스의 상수 이름) */
	private int update(String table, LinkedHashMap<String, String> dataMap, String key_column, String value) {
		
		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			dataList.add(value);
			// key_column goes into the WHERE text while value is bound, and every matching row is
			// updated.
			das.update(conn, table, dataMap, "WHERE " + key_column + " = ?", dataList);
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
}
