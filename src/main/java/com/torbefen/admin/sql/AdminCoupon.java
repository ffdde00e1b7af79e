/*
 * Reads and writes academy coupon data through the DAS2 database handler. It lists one month's
 * coupon purchases with a computed total price, records a purchase and adds its count to the
 * academy's coupon balance, and lists academies with their remaining balance. Each method opens
 * its own DAS2 on the configured database name, keeps it in the shared das field, and closes it in
 * finally. Errors are logged rather than thrown: the list methods return the rows read so far, and
 * the insert returns false.
 */
package com.torbefen.admin.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AdminCoupon {
	/**
	 * Holds the statement most recently built, so each catch block can log it with the method
	 * name.
	 */
	private String sql = "";
	private String fileName = this.getClass().getName();
	/**
	 * Reused by the list loops for the current record. The handle is replaced on every call.
	 */
	private DBRecord row = null;
	private DAS2 das = null;

	/**
	 * month is compared with TO_CHAR(CREATE_DT, 'yyyymm'), so it must be a six-digit year-month
	 * string. An empty area_cd lists every area.
	 */
	public Vector<HashMap<String, String>> getCouponAppList(String month, String area_cd) {

		Vector<HashMap<String, String>> vResult = new Vector<HashMap<String, String>>();
		IHashMap columnMap = new IHashMap();

		String areaWhere = area_cd.equals("") ? "" : " AND AM.AREA_CD = :area_cd";

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			// Only academies with franchise code 'N' and organization type 'AC' are included, each
			// joined to its active plan. For plan 'T', TOTAL_PAY is the tier price whose coupon
			// count plus bonus count equals the purchased count. Otherwise it is the unit price
			// times the count, for example 1000 × 5 = 5,000, formatted as text with thousands
			// separators.
			sql = "SELECT ACT.ACADEMY_RAWID, AM.NAME, CM.NAME AREA,  ACT.PAY_COUPON_COUNT, ACT.PAY_YN, AM.PRESIDENT, "
					+ "   TO_CHAR (ACT.CREATE_DT, 'yyyy-mm-dd') CREATE_DT, AM.TEL_NUMBER, AM.CELL_NUMBER, ACT.PAY,"
					+ "       CASE"
					+ "         WHEN CP.COUPON_PLAN_CD = 'T' THEN TO_CHAR((SELECT CT.PRICE FROM COUPON_TABLE_MST CT WHERE CT.COUPON_COUNT + CT.BONUS_COUNT = ACT.PAY_COUPON_COUNT), '999,999,999')"
					+ "         ELSE TO_CHAR((CP.PRICE * ACT.PAY_COUPON_COUNT), '999,999,999')"
					+ "      END TOTAL_PAY"
					+ "   FROM ACADEMY_COUPON_TRX ACT"
					+ " INNER JOIN ACADEMY_MST AM ON AM.RAWID = ACT.ACADEMY_RAWID AND AM.FRANCHISE_CD = 'N' AND AM.ORGANIZATION_TYPE_CD = 'AC'"
					+ " INNER JOIN CODE_MST CM ON CM.CODE = AM.AREA_CD AND CM.CATEGORY = 'AREA'"
					+ " INNER JOIN COUPON_PLAN_MST CP ON AM.FRANCHISE_CD = CP.FRANCHISE_CD AND AM.CHARGE_TYPE_CD = CP.CHARGE_TYPE_CD AND CP.USE_YN = 'Y'"
					+ " WHERE TO_CHAR (ACT.CREATE_DT, 'yyyymm') = :month " + areaWhere;

			columnMap.put("month", month);
			if (!area_cd.equals("")) {
				columnMap.put("area_cd", area_cd);
			}

			// The query name passed here ties together the later calls to next and getRecord.
			das.select("getCouponAppList", sql, columnMap);

			while (das.next("getCouponAppList")) {
				row = das.getRecord("getCouponAppList");
				HashMap<String, String> temp = new HashMap<String, String>();
				// Numeric columns are read with getInt and then turned into strings. The other
				// columns are read as strings.
				temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("area", row.getValue("AREA"));
				temp.put("pay_coupon_count", Integer.toString(row.getInt("PAY_COUPON_COUNT")));
				temp.put("pay", Integer.toString(row.getInt("PAY")));
				temp.put("president", row.getValue("PRESIDENT"));
				temp.put("total_pay", row.getValue("TOTAL_PAY"));
				temp.put("create_dt", row.getValue("CREATE_DT"));
				temp.put("tel_number", row.getValue("TEL_NUMBER"));
				temp.put("cell_number", row.getValue("CELL_NUMBER"));
				temp.put("pay_yn", row.getValue("PAY_YN"));
				vResult.add(temp);
			}

		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "getCouponAppList", sql);
		} finally {
			das.close();
		}

		return vResult;
	}

	/**
	 * Records a purchase of payCouponCount coupons and credits them to the academy in one
	 * transaction. Returns true only after the commit succeeds.
	 */
	public boolean insertAcademyCoupon(String academyRawid, String userType, String userRawid, String payCouponCount) {
		boolean bResult = false;
		ArrayList<String> columnMap = new ArrayList<String>();

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.beginTrans();

			int flag = 0;
			// PAY is the unit price of the academy's active plan, found by its charge type and
			// franchise code. LGD_OID is 'VTC_' followed by the current time in milliseconds.
			sql = "INSERT INTO ACADEMY_COUPON_TRX (RAWID, ACADEMY_RAWID, CREATE_TYPE_CD, CREATE_BY, PAY_COUPON_COUNT, PAY, CREATE_DT, LGD_OID, PAY_YN) "
					+ "VALUES(SEQ_ACADEMY_COUPON_TRX.NEXTVAL, ?, ?, ?, ?, "
					+ "(SELECT PRICE FROM COUPON_PLAN_MST WHERE USE_YN = 'Y' AND CHARGE_TYPE_CD = "
					+ "(\tSELECT CHARGE_TYPE_CD FROM ACADEMY_MST WHERE RAWID = ?)" + "\tAND FRANCHISE_CD = "
					+ "(SELECT FRANCHISE_CD FROM ACADEMY_MST WHERE RAWID = ? ))" + ", SYSDATE, 'VTC_"
					+ System.currentTimeMillis() + "', 'Y')";

			// Parameters follow the order of the ? marks: academy, creator type, creator, count,
			// then the academy twice for the two subqueries.
			columnMap.add(academyRawid);
			columnMap.add(userType);
			columnMap.add(userRawid);
			columnMap.add(payCouponCount);
			columnMap.add(academyRawid);
			columnMap.add(academyRawid);

			flag = das.execute("insertAcademyCouponTrx", sql, columnMap);

			if (flag < 1)
				return false;

			// The list is emptied so it can be reused for the balance statement.
			columnMap.clear();

			//COUPON MST 테이블 유/무 확인
			sql = "SELECT RAWID FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = :academyRawid";
			IHashMap selectMap = new IHashMap();
			selectMap.put("academyRawid", academyRawid);
			das.select("selectAcademyCouponMst", sql, selectMap);

			// If a balance row exists, the count is added to it, so 10 remaining plus 5 bought
			// gives 15. Otherwise a new row starts at the bought count. The two branches add their
			// parameters in different orders to match their placeholders.
			if (das.next("selectAcademyCouponMst")) {
				sql = "UPDATE ACADEMY_COUPON_MST SET REMAIN_COUPON_COUNT = REMAIN_COUPON_COUNT + ? WHERE ACADEMY_RAWID = ?";
				columnMap.add(payCouponCount);
				columnMap.add(academyRawid);
				das.execute("updateAcademyCouponMst", sql, columnMap);

			} else {
				sql = "INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, REMAIN_COUPON_COUNT, CREATE_DT) VALUES (SEQ_ACADEMY_COUPON_MST.NEXTVAL, ?, ?, SYSDATE)";
				columnMap.add(academyRawid);
				columnMap.add(payCouponCount);

				das.execute("insertAcademyCouponMst", sql, columnMap);
			}

			// One commit covers both the transaction row and the balance change. The rollback in
			// the catch block undoes both together.
			das.commit();

			bResult = true;
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "insertAcademyCoupon", sql);
			try {
				das.rollback();
			} catch (Exception e1) {
				// A failed rollback is only printed, and the method still returns false.
				System.out.println("DAS Rollback Error !!");
			}
		} finally {
			das.close();
		}
		return bResult;
	}

	/**
	 * Lists academies matching all three codes, ordered by name.
	 */
	public Vector<HashMap<String, String>> getCouponAcademyList(String franchiseCd, String organizationCd, String areaCd) {
		Vector<HashMap<String, String>> vResult = new Vector<HashMap<String, String>>();
		IHashMap columnMap = new IHashMap();

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			// The scalar subquery gives REMAIN_COUPON_COUNT as null for an academy that has no
			// balance row.
			sql = "SELECT * FROM (SELECT AM.RAWID, AM.NAME, AM.USER_ID, AM.PRESIDENT, AM.TEL_NUMBER, AM.CELL_NUMBER,"
					+ "(SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = AM.RAWID ) REMAIN_COUPON_COUNT "
					+ "FROM ACADEMY_MST AM WHERE FRANCHISE_CD = :franchiseCd AND ORGANIZATION_TYPE_CD = :organizationCd"
					+ " AND AM.AREA_CD = :areaCd ORDER BY AM.NAME)";

			columnMap.put("franchiseCd", franchiseCd);
			columnMap.put("organizationCd", organizationCd);
			columnMap.put("areaCd", areaCd);

			das.select("getCouponAcademyList", sql, columnMap);

			while (das.next("getCouponAcademyList")) {
				row = das.getRecord("getCouponAcademyList");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("president", row.getValue("PRESIDENT"));
				temp.put("tel_number", row.getValue("TEL_NUMBER"));
				temp.put("cell_number", row.getValue("CELL_NUMBER"));
				temp.put("remain_coupon_count", Integer.toString(row.getInt("REMAIN_COUPON_COUNT")));
				vResult.add(temp);
			}

		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "getCouponAcademyList", sql);
		} finally {
			das.close();
		}

		return vResult;
	}
}
