/*
 * Runs read-only Oracle queries through DAS3 and returns each result as a list of row maps. A
 * failure is logged and yields an empty list or empty string. Callers cannot tell that apart from
 * a query that found no rows. Each method creates a new DAS3 and stores it in the shared das field
 * before querying. getPay is a string helper that inserts thousands separators.
 */
package com.torbefen.json.academy.sql;

import GarveTec.Base.Apps.util.UltraUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLAcademyDetailSelector {

	/**
	 * Replaced on every query call, so it only ever holds the DAS3 created by the most recent
	 * call.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());

	@SuppressWarnings("unchecked")
	public LinkedList<Object> getCouponData(String area_code, String consultant_rawid,
	                                        String pay2, String year, String month) {
		/* month : 선택 월 */
		LinkedList<Object> coupon_rowset = new LinkedList<Object>();
		// Bind values are appended in the same order as the ? placeholders they fill. The inner
		// filters come first and pay2 comes last.
		LinkedList<String> dataList = new LinkedList<String>();

		String sql = "";
		String where = "";
		try {
			das = new DAS3("EN");

			// Each filter is added only for a non-empty argument. A null argument throws
			// NullPointerException inside the try, and the method returns the empty list.
			if (!area_code.equals("")) {
				where += "AND cm.code = TO_NUMBER(?) ";
				dataList.add(area_code);
			}
			if (!consultant_rawid.equals("")) {
				where += "AND comn.rawid = TO_NUMBER(?) ";
				dataList.add(consultant_rawid);
			}
			if (!year.equals("")) {
				where += " AND TO_CHAR(act.create_dt  , 'YYYY') = TO_NUMBER(?) ";
				dataList.add(year);
			}
			if (!month.equals("")) {
				where += " AND TO_CHAR(act.create_dt  , 'MM') = TO_NUMBER(?) ";
				dataList.add(month);
			}

			// The CASE columns prefer the COMMON_PG_STATUS_TRX match, then the TEXT_PG_STATUS_TRX
			// match, else cash. For example, with no CP row but a TPST row, lgd_paydate comes from
			// tpst.lgd_paydate and pay_name is CM2's name or '-'.
			sql = " SELECT * FROM (SELECT  cm.name as area_name ," +
					"comn.name as consultant_name , am.area_cd , am.president , am.name as academy_name , am.tel_number , am.cell_number, act.create_dt , pay_coupon_count , \n" +
					" CASE WHEN CP.LGD_OID IS NOT NULL THEN TO_CHAR(CP.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') \n" +
					" WHEN  tpst.LGD_OID IS NOT NULL THEN TO_CHAR(tpst.lgd_paydate, 'YYYY-MM-DD HH24:MI:SS') \n" +
					" ELSE TO_CHAR(ACT.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') END lgd_paydate,    \n" +
					" act.pay,act.pay_yn, coupon_type, comn.rawid, \n" +
					"CASE WHEN CP.LGD_OID IS NOT NULL THEN NVL(CM3.NAME, '-') \n" +
					"WHEN  tpst.LGD_OID IS NOT NULL THEN NVL(CM2.NAME, '-') \n" +
					"ELSE '캐쉬결제' \n" +
					"END pay_name,   \n" +
					"CASE WHEN CP.LGD_OID IS NOT NULL THEN NVL(CM3.CODE, '-')  \n" +
					"WHEN  tpst.LGD_OID IS NOT NULL THEN NVL(CM2.CODE, '-')    \n" +
					"ELSE 'CASH'                                               \n" +
					"END pay_type                                             \n" +
					" FROM academy_coupon_trx ACT \n" +
					" LEFT JOIN TEXT_PG_STATUS_TRX TPST ON TPST.LGD_OID = ACT.LGD_OID AND (TPST.LGD_PAYTYPE = 'SC0010' OR (TPST.LGD_PAYTYPE = 'SC0040' AND TPST.LGD_CASFLAG = 'I'))   \n" +
					" LEFT JOIN academy_mst AM ON am.rawid = act.academy_rawid \n" +
					" LEFT JOIN code_mst CM ON cm.code = am.area_cd and category='AREA' \n" +
					" LEFT JOIN (SELECT code , name from code_mst WHERE category='APPROVAL_TYPE_CD') CM2 ON cm2.code = tpst.lgd_paytype " +
					" LEFT JOIN consultant_mst COMN ON comn.rawid = am.consultant_rawid " +
					" LEFT JOIN COMMON_PG_STATUS_TRX CP ON CP.LGD_OID = ACT.LGD_OID AND (CP.LGD_PAYTYPE = 'SC0010' OR (CP.LGD_PAYTYPE = 'SC0040' AND CP.LGD_CASFLAG = 'I'))  \n" +
					" LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'APPROVAL_TYPE_CD' AND CM3.CODE = CP.LGD_PAYTYPE  \n" +
					" WHERE coupon_type = 'NC'  AND act.pay_yn = 'Y'  AND pay_type = 'N'  AND AM.DEL_YN ='N' " +
					where + " ) ";

			// pay_type here is the computed CASE alias from the subquery. It can only be filtered
			// in this outer WHERE, after the subquery has produced it.
			if (!pay2.equals("")) {
				sql += "WHERE pay_type = ? ";
				dataList.add(pay2);
			}

			sql += "order by create_dt desc ";

			coupon_rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			// The failure is printed and logged, and the empty list created above is returned.
			e.printStackTrace();
			logger.error(e);
		}

		return coupon_rowset;
	}

	/**
	 * 지역
	 *
	 * @param query_where query의 where절
	 * @param dataList    매핑할 데이터들
	 * @return 지역리스트
	 */
	public LinkedList<Object> getAreaList(String query_where, LinkedList<String> dataList) {
		LinkedList<Object> area_rowset = new LinkedList<Object>();

		String sql = "";

		try {
			das = new DAS3("EN");

			// query_where is appended verbatim, and its ? placeholders must match dataList in
			// count and order. The constant partition numbers all rows in one sequence by RAWID,
			// returned as text.
			sql = " SELECT name , code , TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY RAWID)) RN  FROM CODE_MST " + query_where;

			area_rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}

		return area_rowset;
	}

	/**
	 * 컨설턴트
	 *
	 * @param query_where query의 where절
	 * @param dataList    매핑할 데이터들
	 * @return 컨설턴트리스트
	 */
	public LinkedList<Object> getConsultantList(String query_where, LinkedList<String> dataList) {
		LinkedList<Object> consultant_rowset = new LinkedList<Object>();

		String sql = "";

		try {
			das = new DAS3("EN");

			// The result is distinct on the NAME and rawid pair and sorted by name. query_where
			// must not contain its own ORDER BY.
			sql = " SELECT distinct NAME , rawid  FROM CONSULTANT_MST " + query_where + " ORDER BY name ASC";

			consultant_rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return consultant_rowset;
	}

	/**
	 * 결제내역
	 *
	 * @param query_where query의 where절
	 * @param dataList    매핑할 데이터들
	 * @return 결제이름 리스트
	 */
	public LinkedList<Object> getPayNameList(String query_where, LinkedList<String> dataList) {
		LinkedList<Object> pay_name_rowset = new LinkedList<Object>();

		String sql = "";

		try {
			das = new DAS3("EN");

			sql = " SELECT name , code  FROM code_mst " + query_where;

			pay_name_rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return pay_name_rowset;
	}


	/**
	 * 결제내역 문구
	 */

	public String getPayNameText() {
		LinkedList<Object> pay_text_rowset = new LinkedList<Object>();
		String sql = "";
		String name = "";

		try {
			das = new DAS3("EN");

			// The query has no bind parameters, which is why it passes null for the data list.
			sql = " select name from code_mst  where category='APPROVAL_TYPE_CD'  and name ='무통장수동승인'";

			pay_text_rowset = das.select(null, sql, null);

			// Every row overwrites name, so the result is the last row's name. It stays empty when
			// there are no rows or the query fails.
			if (pay_text_rowset != null && pay_text_rowset.size() > 0) {
				for (int i = 0; i < pay_text_rowset.size(); i++) {
					LinkedHashMap pay_text_row = (LinkedHashMap) pay_text_rowset.get(i);
					name = UltraUtil.checkString((String) pay_text_row.get("name"));
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return name;
	}

	/**
	 * pay 문자열을 뒤에서부터 3자리마다 콤마(,)로 구분
	 */
	public String getPay(String pay) {
		// Walks from the last character backwards and inserts a comma before each fourth
		// character. Tracing "1234567": 7, 67, 567, 4,567, 34,567, 234,567, 1,234,567. An empty
		// string returns "".
		int payLen = pay.length();

		String payMsg = "";

		int no = 0;
		for (int k = payLen; k > 0; k--) {
			if (no == 3 && k != 0) {
				payMsg = pay.substring(k - 1, k) + "," + payMsg;
				// The count resets to 0 and the increment below makes it 1, so the character just
				// placed starts the next group of three.
				no = 0;
				System.out.println("payMsg : " + payMsg);
			} else {
				payMsg = pay.substring(k - 1, k) + payMsg;
				System.out.println(payMsg);
			}
			no++;
		}
		return payMsg;
	}
}
