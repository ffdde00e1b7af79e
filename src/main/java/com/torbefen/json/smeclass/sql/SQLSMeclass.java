/*
 * Reads and writes ECLASS_PAY_TRX through DAS3: it inserts an unpaid order, marks the order paid
 * from COMMON_PG_STATUS_TRX, soft-deletes it, and lists an academy's paid history. Every method
 * first assigns a new DAS3 for the configured database to the shared das field. Each write method
 * opens a transaction, commits and returns 1, or logs the exception, rolls back and returns 0.
 * Rows are matched on LGD_OID, the order id set by InsertSmeclass.
 */
package com.torbefen.json.smeclass.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSMeclass {

	DAS3 das = null;
	/**
	 * Only InsertSmeclass uses this field. The other methods keep their connection in a local
	 * variable.
	 */
	Connection conn  = null;
	Logger logger = Logger.getLogger(this.getClass());

	// keeps only digits so request values cannot inject SQL into the to_date expression
	private static String toDigits(String value){
		return value == null ? null : value.replaceAll("[^0-9]", "");
	}

	/**
	 * Inserts the row with pay_yn "N" and an empty pay_dt. processSMElass later fills both once
	 * the gateway status exists.
	 */
	public int InsertSmeclass(String academy_rawid, String user_rawid, String user_type,
			String pay_type, String amount, String lgd_oid, String rule_cd, String line_count, String start_dt, String end_dt){

		int iResult = 0;
		LinkedHashMap dataMap = new LinkedHashMap();

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// The key pairs a column with an SQL expression and leaves the value empty. The same
			// form is used below for start_dt, end_dt and create_dt.
			dataMap.put("rawid + SEQ_ECLASS_PAY_TRX.NEXTVAL", "");
			dataMap.put("academy_rawid", academy_rawid);
			dataMap.put("user_rawid", user_rawid);
			dataMap.put("user_type_cd", user_type);
			dataMap.put("pay_yn","N");
			dataMap.put("pay_dt", "");
			dataMap.put("pay_type_cd", pay_type);
			dataMap.put("pay_amount", amount);
			dataMap.put("lgd_oid", lgd_oid);
			dataMap.put("pay_system_rule_cd", rule_cd);
			dataMap.put("line_count", line_count);
			// Stripping separators lets a value written with dashes, spaces and colons still reach
			// the 14-digit YYYYMMDDHH24MISS mask.
			dataMap.put("start_dt + to_date('"+toDigits(start_dt)+"','YYYYMMDDHH24MISS')", "");
			dataMap.put("end_dt + to_date('"+toDigits(end_dt)+"','YYYYMMDDHH24MISS')", "");
			dataMap.put("create_dt + SYSDATE", "");
			dataMap.put("del_yn", "N");

			das.insert(conn, "ECLASS_PAY_TRX", dataMap);
			das.commit(conn);

			iResult = 1;

		} catch (Exception e) {
			logger.error(e);
			iResult = 0;
			das.rollback(conn);

		}

		return iResult;
	}

	/**
	 * Reads the gateway status row for the order and copies its LGD_PAYDATE into PAY_DT, setting
	 * PAY_YN "Y". With no status row it returns 0 and changes nothing.
	 */
	public int processSMElass(String LGD_OID){

		int iResult = 0;

		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		LinkedHashMap<Object, Object> dataMap = new LinkedHashMap<Object, Object>();
		LinkedHashMap<Object, Object> EclassdataMap = new LinkedHashMap<Object, Object>();

		Connection conn = null;
		String sql = "";
		String paydate= "";

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT LGD_PAYTYPE, "
					+ " LGD_CASFLAG, LGD_PAYDATE"
					+ "	FROM COMMON_PG_STATUS_TRX"
					+ "	WHERE LGD_OID = ?"
					+ "	";

			dataList.add(LGD_OID);

			// The lookup passes a null connection and runs before the transaction is opened.
			rowset = das.select(null, sql, dataList);

			if(rowset.size() > 0){

				dataList.clear();

				dataMap = (LinkedHashMap<Object, Object>) rowset.get(0);

				paydate = (String)dataMap.get("lgd_paydate");

				// paydate must already be in YYYY-MM-DD HH24:MI:SS form to match this mask.
				EclassdataMap.put("PAY_DT + TO_DATE('"+paydate+"', 'YYYY-MM-DD HH24:MI:SS')", "");
				EclassdataMap.put("PAY_YN", "Y");

				dataList.add(LGD_OID);

				conn = das.beginTrans();

				das.update(conn, "ECLASS_PAY_TRX", EclassdataMap, "WHERE LGD_OID = ?", dataList);

				das.commit(conn);

				iResult = 1;
			}

		} catch (Exception e) {
			logger.error(e);
			// Rollback happens only if beginTrans had returned a connection, since a failure in
			// the select leaves conn null.
			if (conn != null) {
				das.rollback(conn);
			}
		}

		return iResult;
	}

	/**
	 * This is a soft delete that sets DEL_YN to "Y". It returns 1 after commit whatever number of
	 * rows the update matched.
	 */
	public int deleteSmeclass(String LGD_OID){

		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String, String> SMeclass = new LinkedHashMap<String, String>();

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			SMeclass.put("DEL_YN", "Y");

			dataList.add(LGD_OID);

			das.update(conn, "ECLASS_PAY_TRX", SMeclass, "WHERE LGD_OID = ?", dataList);

			das.commit(conn);

			iResult = 1;

		} catch (Exception e) {
			logger.error(e);

			das.rollback(conn);
		}
		return iResult;
	}

	/**
	 * Returns an empty list if the query throws.
	 */
	public LinkedList<Object> getHistory(String academy_rawid){
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		String sql="";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// ROW_NUMBER numbers the academy's rows by PAY_DT newest first, and TO_CHAR pads the
			// number to three digits, so ORDER BY RN lists the newest as 001. STATUS compares
			// START_DT and END_DT with SYSDATE. Timestamps exactly equal to SYSDATE fall to the
			// empty ELSE.
			sql = "SELECT TO_CHAR(PAY_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DT,\t"
					+ "\n"
					+ "CASE\t"
					+ "\n"
					+ "WHEN PAY_SYSTEM_RULE_CD = 'M' THEN '30일정액'\t"
					+ "\n"
					+ "WHEN PAY_SYSTEM_RULE_CD = 'D' THEN '5일정액'\t"
					+ "\n"
					+ "ELSE ''\t"
					+ "\n"
					+ "END PAY_SYSTEM_RULE_CD,\t"
					+ "\n"
					+ "PAY_AMOUNT,\t"
					+ "\n"
					+ "CASE\t"
					+ "\n"
					+ "WHEN PAY_TYPE_CD = 'SC0030' THEN '계좌이체'\t"
					+ "\n"
					+ "WHEN PAY_TYPE_CD = 'SC0010' THEN '신용카드'\t"
					+ "\n"
					+ "ELSE '' "
					+ "\n"
					+ "END PAY_TYPE_CD, "
					+ "\n"
					+ "TO_CHAR(START_DT, 'YYYY-MM-DD HH24:MI:SS') START_DT,  "
					+ "\n"
					+ "TO_CHAR(END_DT, 'YYYY-MM-DD HH24:MI:SS') END_DT,\t"
					+ "\n"
					+ "CASE "
					+ "\n"
					+ "WHEN\t"
					+ "\n"
					+ " (START_DT < SYSDATE "
					+ "\n"
					+ " AND SYSDATE < END_DT "
					+ "\n" + " ) THEN '사용중' "
					+ "\n"
					+ "WHEN "
					+ "\n"
					+ "END_DT < SYSDATE "
					+ "\n" + "THEN '사용완료' "
					+ "\n"
					+ "WHEN "
					+ "\n"
					+ "START_DT > SYSDATE "
					+ "\n"
					+ "THEN '사용전' "
					+ "\n"
					+ "ELSE '' "
					+ "\n"
					+ "END STATUS, "
					+ "\n"
					+ "TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY PAY_DT DESC), '000') RN "
					+ "\n" + "FROM ECLASS_PAY_TRX  " + "\n"
					+ "WHERE ACADEMY_RAWID = ?  " + "\n"
					+ "AND DEL_YN = ?  " + "\n" + "AND PAY_YN = ? " + "\n"
					+ "ORDER BY RN " + "\n" + "";
			
			// The binds follow the placeholders: academy, DEL_YN "N", PAY_YN "Y".
			dataList.add(academy_rawid);
			dataList.add("N");
			dataList.add("Y");
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
			
		}

		return rowset;
	}
}
