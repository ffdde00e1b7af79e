/*
 * Runs only SELECT queries over academy coupon, cash, class and partner-book tables and reshapes
 * the rows for callers. Each public method opens a new DAS3 handle for the configured database,
 * builds an SQL string with ? placeholders, binds values from a LinkedList<String> in placeholder
 * order, and reads the returned rows as LinkedHashMaps keyed by lower-case column labels. Most
 * methods copy selected columns into a JSONObject whose keys are zero-padded row-number strings
 * produced in the SQL, sometimes mixed with fixed keys such as use_type_cd. The das and sql fields
 * are overwritten at the start of every method, so no method depends on another having run first.
 * Each method wraps its database work in a try that catches Exception, logs it, and returns
 * whatever it had built so far.
 */
package com.torbefen.json.coupon.sql;

import com.garvetec.bizwork.paygate.PayGate;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.ServerTime;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class SQLCouponEnquiry {

	/**
	 * Receives every exception caught below; the methods log and swallow errors instead of
	 * rethrowing, so callers only see default or partial results.
	 */
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Replaced by a new DAS3 for the configured database name at the start of every method, before
	 * any query runs.
	 */
	private DAS3 das = null;
	/**
	 * Holds the statement of the query being run; every method overwrites it before use, and
	 * several append optional clauses to it before the bind list is built to match.
	 */
	private String sql = "";
	/**
	 * Supplies the database name, franchise code, coupon type and named properties; some methods
	 * call AppConfig.getInstance() directly instead of this field.
	 */
	private AppConfig appconfig = AppConfig.getInstance();
	
	/**
	 * Finds the academy name behind a payment order id by joining the coupon transaction to the
	 * academy master. Returns an empty string when nothing matches or the query fails; if several
	 * transactions share the id, the first row returned wins.
	 */
	public String getAcademyName(String LGD_OID) {
		
		LinkedList<String> dataList = new LinkedList<String>();
		
		String academy_name = "";
		
		try {
			das = new DAS3(appconfig.getDBName());
			sql = "SELECT AM.NAME FROM ACADEMY_COUPON_TRX AC INNER JOIN ACADEMY_MST AM ON AM.RAWID = AC.ACADEMY_RAWID WHERE AC.LGD_OID = ?";
			
			dataList.add(LGD_OID);
			
			// The select result is cast to LinkedList, and each element is later cast to
			// LinkedHashMap; every method in this class relies on that shape.
			LinkedList<Object> rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			if(rowset.size() > 0) {
				// A null NAME would throw on toString, which the catch turns into the empty-string
				// result.
				academy_name = ((LinkedHashMap)rowset.get(0)).get("name").toString();
			}
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return academy_name;
	}
	
	// 학원 명으로 rawid값 가져옴
	public String getAcademyRawid(String name) {
		
		// Returns the rawid of the first academy whose NAME matches exactly, or an empty string
		// when none does; duplicate names resolve to whichever row the database returns first.
		LinkedList<String> dataList = new LinkedList<String>();
		
		String academy_rawid = "";
		
		try {
			das = new DAS3(appconfig.getDBName());
			sql = "SELECT RAWID FROM ACADEMY_MST WHERE NAME = ?";
			
			dataList.add(name);
			
			LinkedList<Object> rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			if(rowset.size() > 0) {
				// RAWID is read back under the lower-case key "rawid" and converted to a string
				// regardless of its numeric column type.
				academy_rawid = ((LinkedHashMap)rowset.get(0)).get("rawid").toString();
			}
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return academy_rawid;
	}

	// 학원 쿠폰 단가 조회
	public int getAcademyCouponUnitPrice(String academy_rawid) {
		
		// Picks one active coupon plan price for the academy; 0 is returned when no plan matches,
		// the query fails, or the price text is not a plain integer.
		LinkedList<String> dataList = new LinkedList<String>();
		
		int unitPrice = 0;
		
		try {
			das = new DAS3(appconfig.getDBName());
			// The two CASE keys put this academy's own plan first: matching rows have a non-null
			// first key and sort ahead of the nulls under Oracle's default ASC ordering; among the
			// rest, rows with no ACADEMY_RAWID get a null second key and, under DESC's default
			// nulls-first order, come before other academies' plans, which follow by descending
			// rawid.
			sql = "SELECT RAWID, PRICE, CREATE_DT, FRANCHISE_CD, VERSION_NUM, COUPON_PLAN_CD, CHARGE_TYPE_CD, ACADEMY_RAWID " +
			" FROM COUPON_PLAN_MST " +
			" WHERE USE_YN = ? AND FRANCHISE_CD = ? AND CHARGE_TYPE_CD = ?" +
			" ORDER BY CASE WHEN ACADEMY_RAWID = ? THEN ACADEMY_RAWID END ASC, " +
			" CASE WHEN ACADEMY_RAWID <> ? THEN ACADEMY_RAWID END DESC ";
			
			// Bind order mirrors the placeholders: use flag, franchise code, charge type from the
			// coupon.chargetypecd property, then the academy rawid twice for the two ORDER BY
			// cases.
			dataList.add("Y");
			dataList.add(appconfig.getFranchiseCd());
			dataList.add(appconfig.getProperty("coupon.chargetypecd"));
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			
			// Only the first ordered row is used; an empty result makes get(0) throw, which the
			// catch turns into a price of 0.
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
			
			// The price is parsed from its string form, e.g. "12000" gives 12000, while "12000.5"
			// throws and leaves 0.
			unitPrice = Integer.parseInt(temp.get("price").toString());
		} catch (Exception e) {
			logger.error(e);
		}
		
		return unitPrice;
	}
	
	//월간조회에서 클릭한 월에 대한 구매내역을 확인하는것
	public LinkedList<Object> getSelectMonthDetailList(String academy_rawid, String select_month) {
		
		// Starts as an empty list so a failed query returns an empty list rather than null.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {

			das = new DAS3(appconfig.getDBName());
		
			// Amount, payment type label and payment date come from the COMMON_PG row when one
			// joins, else from the TEXT_PG row, else from the transaction itself with a fixed
			// label. Both PG joins accept only paytype SC0010, or SC0040 with LGD_CASFLAG 'I'. RN
			// numbers rows per academy by TP.CREATE_DT descending.
			sql = "SELECT AC.RAWID, AC.PAY_COUPON_COUNT, " + 
			" CASE " + 
			" WHEN AC.CREATE_TYPE_CD = 'A' THEN '원장' " + 
			" WHEN AC.CREATE_TYPE_CD = 'AT' THEN '관리강사'" + 
			" END BUY_USER_TYPE, AM.NAME ACADEMY_NAME, " + 
			" CASE WHEN CP.LGD_OID IS NOT NULL THEN CP.LGD_AMOUNT  " +
			"      WHEN  TP.LGD_OID IS NOT NULL THEN TO_CHAR(TP.LGD_AMOUNT)    " +
			"      ELSE TO_CHAR(AC.PAY) END LGD_AMOUNT,                     " +
			" CASE WHEN CP.LGD_OID IS NOT NULL THEN NVL(CM2.NAME, '-') " +
			"      WHEN  TP.LGD_OID IS NOT NULL THEN NVL(CM.NAME, '-')    " +
			"      ELSE '캐쉬결제'   " + 
			"      END PAYTYPE," +
			" CASE WHEN CP.LGD_OID IS NOT NULL THEN TO_CHAR(CP.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') " +
			"      WHEN  TP.LGD_OID IS NOT NULL THEN TO_CHAR(TP.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS')    " +
			"      ELSE TO_CHAR(AC.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') END PAY_DT, " + 
			" TO_CHAR(ROW_NUMBER() OVER (PARTITION BY AC.ACADEMY_RAWID ORDER BY TP.CREATE_DT DESC), '000') RN " + 
			" FROM ACADEMY_COUPON_TRX AC " + 
			" INNER JOIN ACADEMY_MST AM ON AM.RAWID = AC.ACADEMY_RAWID " +
			" LEFT JOIN TEXT_PG_STATUS_TRX TP ON TP.LGD_OID = AC.LGD_OID AND (TP.LGD_PAYTYPE = 'SC0010' OR (TP.LGD_PAYTYPE = 'SC0040' AND TP.LGD_CASFLAG = 'I')) " +
			" LEFT JOIN CODE_MST CM ON CM.CATEGORY = 'APPROVAL_TYPE_CD' AND CM.CODE = TP.LGD_PAYTYPE " +
			" LEFT JOIN COMMON_PG_STATUS_TRX CP ON CP.LGD_OID = AC.LGD_OID AND (CP.LGD_PAYTYPE = 'SC0010' OR (CP.LGD_PAYTYPE = 'SC0040' AND CP.LGD_CASFLAG = 'I')) " +
			" LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'APPROVAL_TYPE_CD' AND CM2.CODE = CP.LGD_PAYTYPE   " + 
			" WHERE AC.ACADEMY_RAWID = ? AND AC.CREATE_DT BETWEEN ? AND LAST_DAY(TO_DATE(?)) + 1 " +
			" AND AC.PAY_YN = ? AND AC.COUPON_TYPE = ? AND AC.PAY_TYPE = ? " +
			" ORDER BY TP.CREATE_DT DESC " +
									"																	";

			dataList.add(academy_rawid);
			// The same first-day string is bound twice: as the lower bound and as LAST_DAY's
			// input. For select_month in YYYY-MM form the range runs from the 1st at midnight to
			// midnight of the following month's 1st, inclusive, so the whole last day is covered.
			// TO_DATE without a format uses the session's default date format.
			dataList.add(select_month+"-01");
			dataList.add(select_month+"-01");
			// Remaining binds keep only paid rows (PAY_YN Y), the configured coupon type, and
			// PAY_TYPE N, in the order the WHERE clause lists them.
			dataList.add("Y");
			dataList.add(appconfig.getCouponType());
			dataList.add("N");
			
			rowset = das.select(null, sql, dataList);
		
		} catch(Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	//조사한 월까지의 달에 대한 구매내역 총 개수를 확인
	public LinkedList<Object> getBuyCoinMonthList(String academy_rawid, String from_dt, String to_dt) {
		// Returns one row per purchase year and month with summed coupon count and summed pay; an
		// empty list on failure.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// The inner query splits CREATE_DT into year and month strings so the outer GROUP BY
			// can total per month; RN numbers the groups in year-then-month order.
			sql = "SELECT BUY_YEAR, BUY_MONTH, " +
			"SUM(PAY_COUPON_COUNT) TOTAL_BUY_COIN, " + 
			"SUM(PAY) TOTAL_BUY, " +
			"TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BUY_YEAR, BUY_MONTH), '000') RN " +
			"FROM ( " + 
			"    SELECT TO_CHAR(CREATE_DT, 'YYYY') BUY_YEAR, TO_CHAR(CREATE_DT, 'MM') BUY_MONTH, PAY_COUPON_COUNT, PAY " +
			"    FROM ACADEMY_COUPON_TRX " + 
			"    WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ? AND PAY_TYPE = ? " + 
			"    AND PAY_YN = ? AND CREATE_DT BETWEEN ? AND LAST_DAY(TO_DATE(?)) " + 
			") " + 
			"GROUP BY BUY_YEAR, BUY_MONTH " + 
			"";

			dataList.add(academy_rawid);
			dataList.add(appconfig.getCouponType());
			dataList.add("N");
			dataList.add("Y");
			// from_dt is compared directly, while to_dt goes through LAST_DAY, so any day of the
			// end month stretches the range to that month's last day.
			dataList.add(from_dt);
			dataList.add(to_dt);
			
			rowset = das.select(null, sql, dataList);
			
		} catch(Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}

	/**
	 * Builds a JSON map of this user's coupon use rows from the last 28 days that consumed at
	 * least one coupon, keyed by RN.
	 */
	public JSONObject getSelectUserDetail(String academy_rawid, String user_rawid) {
		JSONObject jOBJ = new JSONObject();
		
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(appconfig.getDBName());
			// CREATE_DT is compared to the date 28 days before now rendered as YYYY-MM-DD; RN
			// numbers the user's rows by CREATE_DT ascending, so JSON keys follow time order.
			sql = "SELECT TO_CHAR(CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, BASE_COUPON_COUNT, COMPANY_COUPON_COUNT, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY USER_RAWID ORDER BY CREATE_DT), '000') RN FROM COUPON_USE_TRX WHERE USE_COUPON_COUNT > 0 AND CREATE_DT > TO_CHAR(SYSDATE - 28, 'YYYY-MM-DD') AND ACADEMY_RAWID = ? AND USER_RAWID = ? ";
			
			dataList.add(academy_rawid);
			dataList.add(user_rawid);
			
			LinkedList<Object> rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			for(int i=0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp =  (LinkedHashMap<Object, Object>)rowset.get(i);
				JSONObject tObj = new JSONObject();
				tObj.put("create_dt", temp.get("create_dt"));
				tObj.put("base_coupon_count", temp.get("base_coupon_count"));
				tObj.put("company_coupon_count", temp.get("company_coupon_count"));
				// The RN string becomes the key, so rows sharing a key would overwrite each other;
				// with one user per call every RN is distinct.
				jOBJ.put(temp.get("rn"), tObj);
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	public JSONObject getCoinUseDetail(String academy_rawid, String rawid, String use_type_cd, String class_rawid) {
		
		JSONObject jOBJ = new JSONObject();
		LinkedList<Object> rowset = null; 
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(appconfig.getDBName());
			
			// The equals calls are made on use_type_cd, so it must be non-null for any branch to
			// run.
			if(use_type_cd.equals("D") || use_type_cd.equals("RAC") || use_type_cd.equals("PP")) {
				
				JSONObject classJSON = new JSONObject();
				
				// Lists the academy's classes of kind NC, numbered in trimmed-name order, to fill
				// the class_list sub-object.
				sql="SELECT RAWID, CLASS_NAME, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY ACADEMY_RAWID ORDER BY TRIM(CLASS_NAME)), '000') RN FROM CLASS_MST WHERE ACADEMY_RAWID = ? AND CLASS_KIND_CD = ?";
				
				dataList.add(academy_rawid);
				dataList.add("NC");
				
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);
				
				for(int i=0; i < rowset.size(); i++) {
					
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
					JSONObject tObj = new JSONObject();
					tObj.put("class_rawid", temp.get("rawid"));
					tObj.put("class_name", temp.get("class_name"));
					classJSON.put(temp.get("rn"), tObj);
				}

				// class_list sits in the same object as the numbered user rows added below, so
				// readers must tell entries apart by key.
				jOBJ.put("class_list", classJSON);
				
				// The bind list is reused; clearing it keeps the next query's values aligned with
				// its own placeholders instead of trailing the class-list binds.
				dataList.clear();
				
					// One row per user tied to this COUPON_HST entry: COUPON_USE_TRX rows of the
					// same academy created at the entry's APPLY_DT. XMLAGG joins every class name
					// of the user into one comma list, with a fixed placeholder for users in no NC
					// class, and SUBSTR drops the leading comma.
					sql = "SELECT UM.NAME||'['||UM.USER_ID||']' USER_INFO, " +
					"SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CM.CLASS_NAME), '미편성') ) ORDER BY UM.NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, " +
					"CU.BASE_COUPON_COUNT, CU.COMPANY_COUPON_COUNT, " +
					"CU.USE_COUPON_COUNT, CU.PREV_TOTAL_USE, NVL(CU.NOW_TOTAL_USE, '-') NOW_TOTAL_USE, " +
					"CU.PREV_USE, NVL(CU.NOW_USE, '-') NOW_USE, " +
					"TO_CHAR(CH.APPLY_DT, 'YYYY-MM-DD HH24:MI:SS') APPLY_DT, " +
					"TO_CHAR(ROW_NUMBER() OVER (PARTITION BY CH.APPLY_DT ORDER BY UM.NAME), '000') RN " +
					"FROM COUPON_HST CH " +
					"INNER JOIN COUPON_USE_TRX CU ON CU.ACADEMY_RAWID = CH.ACADEMY_RAWID " +
					"LEFT JOIN CLASS_USER_LINK_MST CUL ON CUL.USER_RAWID = CU.USER_RAWID " + 
					"LEFT JOIN CLASS_MST CM ON CM.RAWID = CUL.CLASS_RAWID AND CM.CLASS_KIND_CD = ? " +
					"INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID " + 
					"AND CU.CREATE_DT = CH.APPLY_DT " + 
					"WHERE CH.RAWID = ? ";
				// The clause and its bind below use the same test, so the placeholder count stays
				// equal to the bind count with or without a class filter.
				if (!class_rawid.equals("")) {
					sql += "AND CM.RAWID = ?";
				}
					sql += "GROUP BY UM.NAME, UM.USER_ID, CU.BASE_COUPON_COUNT, CU.COMPANY_COUPON_COUNT, CU.USE_COUPON_COUNT, CU.PREV_TOTAL_USE, CU.NOW_TOTAL_USE, CU.PREV_USE, CU.NOW_USE, CH.APPLY_DT ORDER BY UM.NAME ";

				// Bind order: NC for the CLASS_MST join condition, the COUPON_HST rawid, then the
				// optional class rawid.
				dataList.add("NC");
				dataList.add(rawid);

				if(!class_rawid.equals(""))  {
					dataList.add(class_rawid);
				}
				
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);
				
				String apply_dt = "";
				
				for(int i=0; i < rowset.size(); i++) {
					
					LinkedHashMap<Object, Object> temp =  (LinkedHashMap<Object, Object>)rowset.get(i);
					JSONObject tObj = new JSONObject();
					
					// All rows share the entry's APPLY_DT, so keeping the last row's value is
					// enough; with no rows apply_dt stays an empty string.
					apply_dt = temp.get("apply_dt").toString();
					tObj.put("user_info", temp.get("user_info"));
					// The comma list becomes HTML line breaks, e.g. XMLAGG ",A,B" trimmed to "A,B"
					// becomes "A<br />B".
					tObj.put("class_name", temp.get("class_name").toString().replaceAll(",", "<br />"));
					tObj.put("base_coupon_count", temp.get("base_coupon_count"));
					tObj.put("company_coupon_count", temp.get("company_coupon_count"));
					tObj.put("use_coupon_count", temp.get("use_coupon_count"));
					tObj.put("prev_total_use", temp.get("prev_total_use"));
					tObj.put("now_total_use", temp.get("now_total_use"));
					tObj.put("prev_use", temp.get("prev_use"));
					tObj.put("now_use", temp.get("now_use"));
					jOBJ.put(temp.get("rn"), tObj);
				}
				jOBJ.put("apply_dt", apply_dt);
			} else if(use_type_cd.equals("I")) {
				// Finds the coupon purchase whose PAY_DT equals the entry's APPLY_DT, naming the
				// buyer from the academy or tutor master according to CREATE_TYPE_CD and labelling
				// the payment from the TEXT_PG paytype or the refund pay types.
				sql = "SELECT DISTINCT TO_CHAR(AC.PAY_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DT, DECODE(AC.CREATE_TYPE_CD, 'A', AM.NAME, TM.NAME) BUYER_NAME, AC.PAY_COUPON_COUNT, AC.PAY, DECODE(AC.PAY_YN, 'Y', '결제', '미결제') PAY_YN, " +
				" DECODE(AC.CREATE_TYPE_CD, 'A', '학원', 'AT', '관리자', 'T', '강사') BUYER_TYPE, " + 
				"CASE " +
			    "    WHEN TP.LGD_PAYTYPE = 'SC0010' THEN '카드결제' " +
			    "    WHEN TP.LGD_PAYTYPE = 'SC0040' THEN '무통장 입금' " + 
			    "	 WHEN TP.LGD_PAYTYPE IS NULL AND AC.PAY_TYPE = 'RC' THEN '정산환불' " + 
			    "	 WHEN AC.PAY_TYPE = 'RI' THEN '환불' " + 
			    "END PAY_TYPE, AC.LGD_OID " +
			    "FROM COUPON_HST CH " +
			    "INNER JOIN ACADEMY_COUPON_TRX AC ON AC.PAY_DT = CH.APPLY_DT " +
			    "LEFT JOIN ACADEMY_MST AM ON AM.RAWID = AC.CREATE_BY " +
			    "LEFT JOIN TUTOR_MST TM ON TM.RAWID = AC.CREATE_BY " +
			    "LEFT JOIN TEXT_PG_STATUS_TRX TP ON TP.LGD_OID = AC.LGD_OID " +
			    "WHERE CH.RAWID = ? ";
							
				dataList.add(rawid);
				
				// Only the first row is copied; with no match get(0) throws, the jump to the catch
				// skips the use_type_cd put below, and the object comes back empty.
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
								
				jOBJ.put("pay_dt", temp.get("pay_dt"));
				jOBJ.put("buyer_name", temp.get("buyer_name"));
				jOBJ.put("pay_coupon_count", temp.get("pay_coupon_count"));
				jOBJ.put("pay", temp.get("pay"));
				jOBJ.put("pay_yn", temp.get("pay_yn"));
				jOBJ.put("buyer_type", temp.get("buyer_type"));
				jOBJ.put("pay_type", temp.get("pay_type"));
				jOBJ.put("lgd_oid", temp.get("lgd_oid"));
				
			} else if(use_type_cd.equals("RF")) {
				// Lists the users in the virtual coupon transaction created at the entry's
				// APPLY_DT, each with aggregated class names and a per-timestamp RN ordered by
				// name and user id.
				sql = "SELECT UM.NAME, UM.USER_ID, " + 
						" SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CM.CLASS_NAME), '미편성') ) ORDER BY UM.NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, " + 
						"TO_CHAR(UV.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY UV.CREATE_DT ORDER BY UM.NAME, UM.USER_ID), '000') RN " + 
						"FROM COUPON_HST CH " + 
						"INNER JOIN ACADEMY_VIRTUAL_COUPON_TRX AV ON AV.ACADEMY_RAWID = CH.ACADEMY_RAWID AND AV.CREATE_DT = CH.APPLY_DT " + 
						"INNER JOIN USER_VIRTUAL_COUPON_TRX UV ON UV.ACADEMY_RAWID = CH.ACADEMY_RAWID AND UV.CREATE_DT = AV.CREATE_DT " + 
						"LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UV.USER_RAWID " + 
						"INNER JOIN USER_MST UM ON UM.RAWID = UV.USER_RAWID " + 
						"LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ? " +
						"WHERE CH.RAWID = ? GROUP BY UM.NAME, UM.USER_ID, UV.CREATE_DT ";

				dataList.add("NC");
				dataList.add(rawid);
								
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);
				
				for(int i=0; i < rowset.size(); i++) {
					
					LinkedHashMap<Object, Object> temp =  (LinkedHashMap<Object, Object>)rowset.get(i);
					JSONObject tObj = new JSONObject();
					
					tObj.put("name", temp.get("name"));
					tObj.put("user_id", temp.get("user_id"));
					tObj.put("class_name", temp.get("class_name").toString().replaceAll(",", "<br />"));
					// create_dt is a top-level key and is rewritten for every row, keeping the
					// last row's value.
					jOBJ.put("create_dt", temp.get("create_dt"));
					jOBJ.put(temp.get("rn"), tObj);
				}
			}

			// Added after whichever branch ran, including an unknown code, so callers can see
			// which layout to expect.
			jOBJ.put("use_type_cd", use_type_cd);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * Cash counterpart of getCoinUseDetail, choosing the same three branches by use_type_cd; D,
	 * RAC and PP read ACADEMY_CASH_HST and USER_MONTH_CASH_HST for the entry rawid, and any other
	 * code yields only the use_type_cd key.
	 */
	public JSONObject getCashUseDetail(String academy_rawid, String rawid, String use_type_cd, String class_rawid) {
		
		JSONObject jOBJ = new JSONObject();
		LinkedList<Object> rowset = null; 
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(appconfig.getDBName());
			
			if(use_type_cd.equals("D") || use_type_cd.equals("RAC") || use_type_cd.equals("PP")) {
				
				JSONObject classJSON = new JSONObject();
				
				// Same NC class list query as the coin version, stored under class_list.
				sql="SELECT RAWID, CLASS_NAME, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY ACADEMY_RAWID ORDER BY TRIM(CLASS_NAME)), '000') RN FROM CLASS_MST WHERE ACADEMY_RAWID = ? AND CLASS_KIND_CD = ?";
				
				dataList.add(academy_rawid);
				dataList.add("NC");
				
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);
				
				for(int i=0; i < rowset.size(); i++) {
					
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
					JSONObject tObj = new JSONObject();
					tObj.put("class_rawid", temp.get("rawid"));
					tObj.put("class_name", temp.get("class_name"));
					classJSON.put(temp.get("rn"), tObj);
				}

				jOBJ.put("class_list", classJSON);
				
				dataList.clear();
				
					// cash_use_day counts inclusive days: with no END_DT it runs from START_DT to
					// its month's last day, e.g. start on the 20th of a 30-day month gives 30-20+1
					// = 11; otherwise END_DT-START_DT+1. cash_use_type is the combined label when
					// both company coupons and apply_cash are positive, the book label when only
					// company coupons are, the publisher label when company_coupon_count is null,
					// else the enrolment label.
					sql = "SELECT UM.NAME||'<br>['||UM.USER_ID||']' USER_INFO, " +
					"SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CM.CLASS_NAME), '미편성') ) ORDER BY UM.NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, " +
						" NVL(UMMCH.NOW_TOTAL_USE, '-') NOW_TOTAL_USE ," +
					"UMMCH.PREV_USE, NVL(UMMCH.NOW_USE, '-') NOW_USE, " +
					"TO_CHAR(ACH.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') APPLY_DT, " +
					"TO_CHAR(ROW_NUMBER() OVER (PARTITION BY ACH.CREATE_DT ORDER BY UM.NAME), '000') RN ," +
					"UMMCH.apply_cash ,ummch.company_coupon_count , " +
					" to_char(UMMCH.START_DT,'yyyy-mm-dd') START_DT , " +
					" CASE  WHEN UMMCH.END_DT IS NULL THEN TO_DATE(TO_CHAR(last_day(UMMCH.START_DT),'YYYY-MM-DD'))-TO_DATE(TO_CHAR(UMMCH.START_DT,'YYYY-MM-DD'))+1 " +
					" ELSE TO_DATE(TO_CHAR(UMMCH.END_DT,'YYYY-MM-DD'))-TO_DATE(TO_CHAR(UMMCH.START_DT,'YYYY-MM-DD'))+1  END cash_use_day,  " +
					" case when ummch.company_coupon_count > 0 and nvl(ummch.apply_cash,0) > 0 then '도서차감+수강신청' when ummch.company_coupon_count > 0 then  '도서차감' when ummch.company_coupon_count is null then '출판사과금' " +
					" else '수강신청' end cash_use_type ,ummch.add_use,tot_price " +
					" FROM ACADEMY_CASH_HST ACH " +
					" JOIN USER_MONTH_CASH_HST UMMCH ON ummch.ACADEMY_RAWID = ACH.ACADEMY_RAWID  AND ACH.RAWID = ummch.academy_cash_hst_rawid   "+
					" LEFT JOIN CLASS_USER_LINK_MST CUL ON CUL.USER_RAWID = UMMCH.USER_RAWID  "+
					" LEFT JOIN CLASS_MST CM ON CM.RAWID = CUL.CLASS_RAWID AND CM.CLASS_KIND_CD = ?  "+
					" INNER JOIN USER_MST UM ON UM.RAWID = UMMCH.USER_RAWID AND ACH.RAWID = ummch.academy_cash_hst_rawid "+
					" LEFT JOIN USER_MONTH_MST UMM ON UMM.USER_RAWID = UM.RAWID "+
					" LEFT JOIN USER_MONTH_TRX UMT ON UMM.USER_MONTH_TRX_RAWID = UMT.RAWID "+
					" LEFT JOIN ACADEMY_CASH_PRODUCT_MST ACPM ON ACPM.ACADEMY_RAWID = ACH.ACADEMY_RAWID "+
					" WHERE ACH.RAWID = ? ";
					// Clause and bind are guarded by the same test so placeholders and binds stay
					// in step.
					if (!class_rawid.equals("")) {
						sql += "AND CM.RAWID = ?";
					}
					sql += "GROUP BY UM.NAME,UM.USER_ID,UMMCH.NOW_TOTAL_USE,UMMCH.PREV_USE,UMMCH.NOW_USE,ACH.CREATE_DT,UMMCH.apply_cash,ummch.company_coupon_count ,UMMCH.START_DT ,UMMCH.END_DT,ummch.add_use,acpm.tot_price  ORDER BY UM.NAME ";
				
						// Bind order: NC for the CLASS_MST join, the cash history rawid, then the
						// optional class rawid.
						dataList.add("NC");
					dataList.add(rawid);

					if(!class_rawid.equals(""))  {
						dataList.add(class_rawid);
					}

					rowset = (LinkedList<Object>) das.select(null, sql, dataList);

					String apply_dt = "";
					
					for(int i=0; i < rowset.size(); i++) {

						LinkedHashMap<Object, Object> temp =  (LinkedHashMap<Object, Object>)rowset.get(i);
						JSONObject tObj = new JSONObject();

						// Every row belongs to the same ACADEMY_CASH_HST row, so the last row's
						// formatted CREATE_DT stands for all; empty results leave an empty string.
						apply_dt = temp.get("apply_dt").toString();
						tObj.put("user_info", temp.get("user_info"));
						tObj.put("class_name", temp.get("class_name").toString().replaceAll(",", "<br />"));
						tObj.put("company_coupon_count", temp.get("company_coupon_count"));
						tObj.put("prev_total_use", temp.get("prev_total_use"));
						tObj.put("now_total_use", temp.get("now_total_use"));
						tObj.put("prev_use", temp.get("prev_use"));
						tObj.put("now_use", temp.get("now_use"));
						tObj.put("apply_cash", temp.get("apply_cash"));
						tObj.put("company_coupon_count", temp.get("company_coupon_count"));
						tObj.put("start_dt", temp.get("start_dt"));
						tObj.put("cash_use_day", temp.get("cash_use_day"));
						tObj.put("cash_use_type", temp.get("cash_use_type"));
						tObj.put("add_use", temp.get("add_use"));
						tObj.put("tot_price", temp.get("tot_price"));
						jOBJ.put(temp.get("rn"), tObj);
					}
					jOBJ.put("apply_dt", apply_dt);
			} else if(use_type_cd.equals("I")) {
				// Same purchase lookup as the coin version, reading COUPON_HST and
				// ACADEMY_COUPON_TRX by the given rawid; an empty result throws at get(0) and
				// skips the use_type_cd put.
				sql = "SELECT DISTINCT TO_CHAR(AC.PAY_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DT, DECODE(AC.CREATE_TYPE_CD, 'A', AM.NAME, TM.NAME) BUYER_NAME, AC.PAY_COUPON_COUNT, AC.PAY, DECODE(AC.PAY_YN, 'Y', '결제', '미결제') PAY_YN, " +
						" DECODE(AC.CREATE_TYPE_CD, 'A', '학원', 'AT', '관리자', 'T', '강사') BUYER_TYPE, " + 
						"CASE " +
					    "    WHEN TP.LGD_PAYTYPE = 'SC0010' THEN '카드결제' " +
					    "	 WHEN TP.LGD_PAYTYPE = 'SC0040' THEN '무통장 입금' "+
					    "	 WHEN TP.LGD_PAYTYPE IS NULL AND AC.PAY_TYPE = 'RC' THEN '정산환불' " + 
					    "	 WHEN AC.PAY_TYPE = 'RI' THEN '환불' " + 
					    "END PAY_TYPE, AC.LGD_OID " +
					    "FROM COUPON_HST CH " +
					    "INNER JOIN ACADEMY_COUPON_TRX AC ON AC.PAY_DT = CH.APPLY_DT " +
					    "LEFT JOIN ACADEMY_MST AM ON AM.RAWID = AC.CREATE_BY " +
					    "LEFT JOIN TUTOR_MST TM ON TM.RAWID = AC.CREATE_BY " +
					    "LEFT JOIN TEXT_PG_STATUS_TRX TP ON TP.LGD_OID = AC.LGD_OID " +
					    "WHERE CH.RAWID = ? ";
				
				dataList.add(rawid);
				
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
								
				jOBJ.put("pay_dt", temp.get("pay_dt"));
				jOBJ.put("buyer_name", temp.get("buyer_name"));
				jOBJ.put("pay_coupon_count", temp.get("pay_coupon_count"));
				jOBJ.put("pay", temp.get("pay"));
				jOBJ.put("pay_yn", temp.get("pay_yn"));
				jOBJ.put("buyer_type", temp.get("buyer_type"));
				jOBJ.put("pay_type", temp.get("pay_type"));
				jOBJ.put("lgd_oid", temp.get("lgd_oid"));
				
			} else if(use_type_cd.equals("RF")) {
				// Lists users linked to this cash history row with their aggregated class names,
				// period dates and refund_cash. cash_use_day subtracts day-of-month numbers
				// without adding one, e.g. start day 05 and end day 20 give 15. RN restarts for
				// each calendar day of umch.CREATE_DT.
				sql = " select UM.NAME||'('||UM.USER_ID||')' name,   " + 
						" SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CM.CLASS_NAME), '미편성') ) ORDER BY UM.NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME,  " + 
						" 	TO_CHAR(umch.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY to_char(umch.create_dt,'yyyy-MM-dd') ORDER BY UM.NAME, UM.USER_ID), '000') RN  " + 
						" ,to_char(umch.start_dt,'yyyy-mm-dd') start_dt,to_char(umch.end_dt,'yyyy-mm-dd') end_dt ,to_char(umch.end_dt,'dd') - to_char(umch.start_dt,'dd') cash_use_day ,umch.refund_cash " + 
						"		from academy_cash_hst ach " + 
						"		join user_month_cash_hst umch on umch.academy_cash_hst_rawid = ach.rawid " + 
						" 		LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = umch.USER_RAWID  " + 
						" 		INNER JOIN USER_MST UM ON UM.RAWID = umch.USER_RAWID " + 
						" 		LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ?  " + 
						" 		where ach.rawid = ? " + 
						" 		GROUP BY UM.NAME, UM.USER_ID, umch.CREATE_DT ,umch.start_dt,umch.end_dt,umch.refund_cash " + 
						"";				
				
				dataList.add("NC");
				dataList.add(rawid);
								
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);
				
				for(int i=0; i < rowset.size(); i++) {
					
					LinkedHashMap<Object, Object> temp =  (LinkedHashMap<Object, Object>)rowset.get(i);
					JSONObject tObj = new JSONObject();
					
					tObj.put("name", temp.get("name"));
					tObj.put("class_name", temp.get("class_name").toString().replaceAll(",", "<br />"));
					tObj.put("create_dt", temp.get("create_dt"));
					tObj.put("start_dt", temp.get("start_dt"));
					tObj.put("end_dt", temp.get("end_dt"));
					tObj.put("cash_use_day", temp.get("cash_use_day"));
					tObj.put("refund_cash", temp.get("refund_cash"));
					jOBJ.put(temp.get("rn"), tObj);
				}
			}

			// Set after the branch so even unknown codes return the code they were given.
			jOBJ.put("use_type_cd", use_type_cd);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}	
	
	/**
	 * Returns the academy's COUPON_HST entries for one month with the use-type name from CODE_MST,
	 * keyed by RN in APPLY_DT order.
	 */
	public JSONObject getCoinUseHistoryList(String academy_rawid, String enquiry_month) {
		
		JSONObject jOBJ = new JSONObject();
		LinkedList<Object> rowset = null; 
		LinkedList<String> dataList = new LinkedList<String>();
		
		String from_dt = "";
		String to_dt = "";
		// For enquiry_month in YYYY-MM form, from_dt is the 1st at 00:00:00 and to_dt the 1st at
		// 23:59:59; LAST_DAY keeps the time part, so the range ends at 23:59:59 on the month's
		// last day.
		from_dt = enquiry_month+"-01 00:00:00";
		to_dt = enquiry_month+"-01 23:59:59";
		
		try {
			das = new DAS3(appconfig.getDBName());
			// The INNER JOIN to CODE_MST drops entries whose USE_TYPE_CD has no USE_TYPE_CD code
			// row. APPLY_USER_CNT and REMAIN_COUPON_CNT are defaulted to 0 when null.
			sql = "SELECT  " +
				"CH.RAWID, TO_CHAR(CH.APPLY_DT, 'YYYY-MM-DD HH24:MI:SS') APPLY_DT, " +
				"CM.NAME USE_TYPE, " +
				"CH.CREATE_TYPE_CD, NVL(CH.APPLY_USER_CNT, 0) APPLY_USER_CNT, CH.APPLY_COUPON_CNT, NVL(CH.REMAIN_COUPON_CNT, 0) REMAIN_COUPON_CNT, CH.USE_TYPE_CD, " +
				"TO_CHAR(ROW_NUMBER() OVER (PARTITION BY CH.ACADEMY_RAWID ORDER BY CH.APPLY_DT), '000') RN " +
				"FROM COUPON_HST CH " +
				"INNER JOIN CODE_MST CM ON CM.CATEGORY = 'USE_TYPE_CD' AND CM.CODE = CH.USE_TYPE_CD " +
				"" +
				"WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ? AND " +
				"CH.APPLY_DT BETWEEN TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') AND LAST_DAY(TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')) " + 
				"ORDER BY CH.APPLY_DT ";
						
			dataList.add(academy_rawid);
			dataList.add(appconfig.getCouponType());
			dataList.add(from_dt);
			dataList.add(to_dt);
			
			rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			for(int i=0; i < rowset.size(); i++) {
				
				LinkedHashMap<Object, Object> temp =  (LinkedHashMap<Object, Object>)rowset.get(i);
				
				JSONObject tJOBJ = new JSONObject();
				tJOBJ.put("rawid", temp.get("rawid"));
				tJOBJ.put("apply_dt", temp.get("apply_dt"));
				tJOBJ.put("use_type", temp.get("use_type"));
				tJOBJ.put("create_type_cd", temp.get("create_type_cd"));
				tJOBJ.put("apply_user_cnt", temp.get("apply_user_cnt"));
				tJOBJ.put("apply_coupon_cnt", temp.get("apply_coupon_cnt"));
				tJOBJ.put("remain_coupon_cnt", temp.get("remain_coupon_cnt"));
				tJOBJ.put("use_type_cd", temp.get("use_type_cd"));
				
				// Each entry's rawid and use_type_cd are returned so a caller can pass them to
				// getCoinUseDetail.
				jOBJ.put(temp.get("rn"), tJOBJ);
			}

		} catch (Exception e) {
			logger.error(e);
		}	
		
		return jOBJ;
	}
	
	/**
	 * Returns the academy's cash history rows for one month, splitting amounts into saved and used
	 * cash by type code, plus an MD5 value per row; keys are RN strings.
	 */
	public JSONObject getCashUseHistoryList(String academy_rawid, String enquiry_month) {
		
		JSONObject jOBJ = new JSONObject();
		LinkedList<Object> rowset = null; 
		LinkedList<String> dataList = new LinkedList<String>();
		
		String from_dt = "";
		String to_dt = "";
		// Same month window as getCoinUseHistoryList: from the 1st at 00:00:00 to the last day at
		// 23:59:59 after LAST_DAY.
		from_dt = enquiry_month+"-01 00:00:00";
		to_dt = enquiry_month+"-01 23:59:59";
		
		try {
			das = new DAS3(appconfig.getDBName());
			// save_cash is filled only for the first code list and use_cash only for the second,
			// where free_cash is added with nulls as 0; a code in neither list leaves both null.
			// apply_user_cnt is blank for PP and MCR. Rows are ordered by rawid descending, while
			// RN counts by create_dt ascending.
			sql =  "\n" + 
					" select TO_CHAR(ach.create_dt, 'YYYY-MM-DD HH24:MI:SS') create_dt,ach.remain_cash ,  \n " + 
					"		TO_CHAR(ROW_NUMBER() OVER (PARTITION BY ach.ACADEMY_RAWID ORDER BY ach.create_dt), '000') RN ,rawid \n " + 
					"		,case when cash_use_type_cd in ('MCI','I','CR','UR','MCR','SM','MCC','CP','EC','FC','RC','BR','RR','C2C','MUR') THEN ach.use_cash  end save_cash \n " + 
					"		,case when cash_use_type_cd in ('MCU','U','UU','P2C','CC','PP','CI','MFR','MMR','MOC','MOR','PC') THEN ach.use_cash+nvl(ach.free_cash,0) end use_cash \n " + 
					"		,decode(cash_use_type_cd,'MCI','구매','MCU','차감','PP','출판사과금','MCR','환불','MFR','차감','MMR','차감','C2C','적립','MUR','환불')history_type, \n " + 
					"		case when cash_use_type_cd IN('PP','MCR') then '' \n " + 
					"		 	 	 else apply_user_cnt||'' end apply_user_cnt \n " + 
					"		from academy_cash_hst ach  \n " + 
					"		where ach.academy_rawid = ? and ach.cash_type_cd in(?,?) \n " + 
					"				and ach.create_dt BETWEEN TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') AND LAST_DAY(TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')) \n" + 
					" order by ach.rawid desc \n" + 
					"";					
						
			dataList.add(academy_rawid);
			// The two cash type codes come from the cash.cashinsertcode and cash.cashusecode
			// properties and fill the IN (?,?) pair in that order.
			dataList.add(AppConfig.getInstance().getProperty("cash.cashinsertcode"));
			dataList.add(AppConfig.getInstance().getProperty("cash.cashusecode"));
			dataList.add(from_dt);
			dataList.add(to_dt);
			
			rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			// Created once before the loop so every row's hash uses the same merchant key.
			PayGate pg = new PayGate("cash");
			for(int i=0; i < rowset.size(); i++) {
				
				LinkedHashMap<Object, Object> temp =  (LinkedHashMap<Object, Object>)rowset.get(i);
				
				JSONObject tJOBJ = new JSONObject();
				// 결제 조회용 인증값 (MID + TID + 상점키의 MD5)
				StringBuffer sb = new StringBuffer();
				// The hash input is the row's lgd_mid and lgd_tid entries followed by the merchant
				// key, as noted in the Korean comment above.
				sb.append(temp.get("lgd_mid"));
				sb.append(temp.get("lgd_tid"));
				sb.append(pg.getLGD_MERTKEY());
				byte[] bNoti = sb.toString().getBytes();
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] digest = md.digest(bNoti);
				StringBuffer strBuf = new StringBuffer();
				// Each digest byte is masked to 0-255 and written as two hex digits, with a
				// leading 0 for values up to 15, e.g. 0x0a becomes "0a"; MD5's 16 bytes give 32
				// characters.
				for (int j = 0; j < digest.length; j++) {
				 int c = digest[j] & 0xff;
				 if (c <= 15) {
				  strBuf.append("0");
				}
				strBuf.append(Integer.toHexString(c));
				}
				tJOBJ.put("rawid", temp.get("rawid"));
				tJOBJ.put("remain_cash", temp.get("remain_cash"));
				tJOBJ.put("use_cash", temp.get("use_cash"));
				
				tJOBJ.put("create_dt", temp.get("create_dt"));
				tJOBJ.put("save_cash", temp.get("save_cash"));
				tJOBJ.put("use_cash", temp.get("use_cash"));
				
				tJOBJ.put("history_type", temp.get("history_type"));
				tJOBJ.put("apply_user_cnt", temp.get("apply_user_cnt"));
				tJOBJ.put("lgd_mid", temp.get("lgd_mid"));
				tJOBJ.put("lgd_oid", temp.get("lgd_oid"));
				tJOBJ.put("authdata", strBuf.toString());
				
				// Keys come from RN, which follows create_dt order, so JSON order can differ from
				// the SQL's rawid-descending order.
				jOBJ.put(temp.get("rn"), tJOBJ);
			}

		} catch (Exception e) {
			logger.error(e);
		}	
		
		return jOBJ;
	}	
	
	/**
	 * Builds cash-alarm figures for the academy: remaining cash and this month's user counts, then
	 * how many users with book links starting by next month's 1st would exceed three partner
	 * companies.
	 */
	public JSONObject getCashAlarmData(String academy_rawid) {
		LinkedHashMap<Object, Object> temp = new LinkedHashMap<Object, Object>();
		LinkedHashMap<Object, Object> temp_new = new LinkedHashMap<Object, Object>();
		JSONObject jOBJ = new JSONObject();
		
		LinkedList<Object> rowset = null;
		LinkedList<Object> rowset_new = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<String> dataList_new = new LinkedList<String>();
		
		String sql_new = "";
		
		try {
			das = new DAS3(appconfig.getDBName());
			
			// The inner query counts users applied today with WORKED_BY 'W' as new, and users with
			// WORKED_BY 'S' applied before this month's 1st whose STOP_DT is not yet past as
			// expected automatic renewals; total_user adds the two. Grouping by the academy's cash
			// master values yields one row per distinct remain_cash and refund_cash pair.
			sql_new = 
					" select remain_cash,now_new_use_user,now_auto_use_forecast_user, now_new_use_user+now_auto_use_forecast_user as total_user from ( \n" + 
					"  \t\t\t\tselect \n" + 
					" 			\t\t\t\tsum(case  WHEN UMT.WORKED_BY ='W' AND UMT.APPLY_DT = TO_CHAR(SYSDATE,'YYYY-MM-DD')  then 1 ELSE 0 END) now_new_use_user \n" + 
					"				\t\t\t\t,sum(case  WHEN UMT.WORKED_BY ='S' AND UMT.APPLY_DT < TO_CHAR(SYSDATE,'YYYY-MM-')||'01' AND UMT.STOP_DT >= SYSDATE  then 1 ELSE 0 END) now_auto_use_forecast_user \n" + 
					"				\t\t\t\t,PC.ADD_COMPANY_COUNT \n" + 
					"				\t\t\t\t,sum(case  WHEN UMT.APPLY_DT >= to_char(last_day(sysdate)+1,'YYYY-MM-DD')  then 1 ELSE 0 END) next_new_use_user \n" + 
					"				\t\t\t\t,sum(case  WHEN UMT.APPLY_DT < to_char(last_day(sysdate)+1,'YYYY-MM-DD') AND UMT.STOP_DT IS NULL  then 1 ELSE 0 END) next_auto_use_forecast_user \n" + 
					" 			\t\t\t\t,acm.remain_cash,acm.refund_cash \n" + 
					"				\t\t\t\tfrom user_mst um \n" + 
					"				\t\t\t\tleft  join user_month_mst umm on um.rawid = umm.user_rawid  \n" + 
					"				\t\t\t\tleft  join user_month_trx umt on umt.rawid = umm.user_month_trx_rawid  \n" + 
					"				\t\t\t\tleft join academy_cash_mst acm on acm.academy_rawid = um.academy_rawid \n" + 
					"		\t\t\t\tLEFT JOIN ( \n" + 
					"						\t\t\tSELECT ACH.ACADEMY_RAWID,SUM(umch.company_coupon_count) ADD_COMPANY_COUNT \n" + 
					"						\t\t\t\tFROM  academy_cash_hst ach \n" + 
					"						\t\t\t\tLEFT JOIN user_month_cash_hst UMCH ON umch.academy_cash_hst_rawid = ACH.RAWID AND UMCH.CREATE_DT >= TO_CHAR(SYSDATE,'YYYY-MM-')||'01' \n" + 
					"						\t\t\t\tWHERE  ACH.CASH_TYPE_CD = ? AND ACH.ACADEMY_RAWID = ? \n" + 
					"						\t\t\t\tGROUP BY ACH.ACADEMY_RAWID \n" + 
					"				\t\t) PC ON PC.ACADEMY_RAWID = ACM.ACADEMY_RAWID \n" + 
					"		\t\t\t\twhere um.academy_rawid =  ? \n" + 
					"		\t\t\t\tgroup by acm.remain_cash,acm.refund_cash ,PC.ADD_COMPANY_COUNT ) \n" + 
					"";


			// Bind order follows the text: MC for the CASH_TYPE_CD in the PC subquery, the academy
			// for that subquery, then the academy for the outer WHERE.
			dataList_new.add("MC");
			dataList_new.add(academy_rawid);
			dataList_new.add(academy_rawid);
			
			rowset_new = (LinkedList<Object>) das.select(null, sql_new, dataList_new);
			
			// With no rows the four keys are simply absent and processing continues to the partner
			// count.
			if(rowset_new.size() > 0) {
				temp_new = (LinkedHashMap<Object, Object>) rowset_new.get(0);
				
				jOBJ.put("remain_cash",temp_new.get("remain_cash"));
				jOBJ.put("now_new_use_user",temp_new.get("now_new_use_user"));
				jOBJ.put("now_auto_use_forecast_user", temp_new.get("now_auto_use_forecast_user"));
				jOBJ.put("total_user", temp_new.get("total_user"));
			}
			
			// Collects each user's partner companies for the current month as a quoted list, e.g.
			// companies A and B give ",A,B", SUBSTR gives "A,B", REPLACE gives "A','B", and the
			// outer quotes make "'A','B'", ready for a NOT IN clause. COMPANY_COUNT is the number
			// of those companies.
			sql = "SELECT USER_RAWID,  ''''||REPLACE( SUBSTR( XMLAGG( XMLELEMENT( x, ','||COMPANY_CD ) ORDER BY USER_RAWID).EXTRACT( '//text()' ).GetStringVal(), 2 ), ',', ''',''' )||'''' COMPANY_LIST, COMPANY_COUNT FROM ( " +
	    			"    SELECT UC.USER_RAWID, CM.COMPANY_CD, " +
	    			"     COUNT(CM.COMPANY_CD) OVER (PARTITION BY UC.USER_RAWID) COMPANY_COUNT " +
	    			"    FROM USER_COUPON_MST UC " +
	    			"    LEFT JOIN COUPON_MONTHLY_TOTAL_TRX CM ON CM.CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') " +
	    			"    AND CM.ACADEMY_RAWID = UC.ACADEMY_RAWID AND CM.USER_RAWID = UC.USER_RAWID " +
	    			"    WHERE UC.ACADEMY_RAWID = ? AND UC.CP_APPLY_YN = ? " +
	    			"     AND UC.CP_APPLY_DT <= TO_CHAR(SYSDATE + 1, 'YYYY-MM-DD') ) GROUP BY USER_RAWID, COMPANY_COUNT ";
	    	
	    	dataList.add(academy_rawid);
	    	dataList.add("Y");
	    	
	    	// Only users with CP_APPLY_YN Y and an apply date no later than tomorrow are returned.
	    	rowset = (LinkedList<Object>) das.select(null, sql, dataList);
	    	
	    	dataList.clear();
	    	
	    	int over_count = 0;
	    	int over_user_count = 0;
	    	
	    	for(int i=0; i < rowset.size(); i++) {
	    		
	    		temp = (LinkedHashMap<Object, Object>) rowset.get(i);
	    		LinkedList<String> dataList2 = new LinkedList<String>();
	    		// The quoted list from the previous query is inserted into NOT IN, so only partner
	    		// companies the user does not already use this month come back, limited to book
	    		// links starting by next month's 1st and partners with SELECT_YN Y.
	    		sql = " SELECT PM.COMPANY_CD "
				 + " FROM USER_BOOK_LINK_MST UB "
				 + " INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID "
				 + " INNER JOIN PARTNER_MST PM ON PM.SELECT_YN = ? AND PM.COMPANY_CD = BM.COMPANY_CD "
				 + " WHERE UB.USER_RAWID = ? AND UB.START_DT <= to_char(last_day(sysdate)+1,'YYYY-MM-DD') " 
				 + " AND PM.COMPANY_CD NOT IN ("+temp.get("company_list").toString()+") " 
				 + " GROUP BY PM.COMPANY_CD ";
	    		
	    		dataList2.add("Y");
	    		dataList2.add(temp.get("user_rawid").toString());
	    		
	    		LinkedList<Object> rowset2 = das.select(null, sql, dataList2);
	    		// company_count is read as text and parsed; a user with 2 current companies and 2
	    		// new ones totals 4, which is over 3 and gets counted.
	    		int temp_use_count = Integer.parseInt(temp.get("company_count").toString());
	    		
	    		// 이용 중인 파트너사와 추가 파트너사의 합이 3개를 넘는 유저 수
	    		if(rowset2.size() > 0 && temp_use_count+rowset2.size() > 3) {
	    			over_user_count++;
	    		}
	    	}
	    	
			// next_over_user_count is the only partner figure this method returns.
			jOBJ.put("next_over_user_count", over_user_count);
			
			dataList.clear();
			dataList.clear();
			
		} catch (Exception e) {
			logger.error(e);
			
		}
		
		return jOBJ;		
	}

	/**
	 * Gathers dashboard counts for the academy: coupon application status of active users, user
	 * status totals, today's coupon work, users due after six days, users exceeding three partner
	 * companies tomorrow, and the free-coupon flag. The steps run in order, and a failure at any
	 * step leaves only the keys already put.
	 */
	public JSONObject getAlarmData(String academy_rawid) {
		LinkedHashMap<Object, Object> temp = new LinkedHashMap<Object, Object>();
		LinkedHashMap<Object, Object> temp_new = new LinkedHashMap<Object, Object>();
		JSONObject jOBJ = new JSONObject();
		
		LinkedList<Object> rowset = null;
		LinkedList<Object> rowset_new = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<String> dataList_new = new LinkedList<String>();
		
		String sql_new = "";
		
		try {
			das = new DAS3(appconfig.getDBName());
			
			// Each active, undeleted user gets one status: 01 within five days of the apply date,
			// 02 from day six on, 03 for a future apply date, 06 for N rows created after today,
			// 04 for no coupon row or other N rows, 05 for M, 07 for C. The 06 test must precede
			// 04, or 04 would absorb every N row. The outer sums give apply 01+02, delete 05+06+07
			// and no-use 03+04.
			sql_new = "SELECT COUNT(RAWID) TOTAL_COUNT, SUM(CASE WHEN USER_STATUS = '01' OR USER_STATUS = '02'  THEN 1 ELSE 0 END) APPLY_COUNT, SUM(CASE WHEN USER_STATUS = '05' OR USER_STATUS = '06' OR USER_STATUS = '07'  THEN 1 ELSE 0 END) DELETE_COUNT, SUM(CASE WHEN USER_STATUS = '03' OR USER_STATUS = '04'  THEN 1 ELSE 0 END) NO_USE_COUNT FROM ( SELECT DISTINCT RAWID, NAME, USER_ID, CASE WHEN CP_APPLY_YN = 'Y' AND TO_CHAR(SYSDATE, 'YYYY-MM-DD') BETWEEN CP_APPLY_DT AND CP_APPLY_DT + 5 THEN '01' WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT + 6 <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '02' WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '03' WHEN CP_APPLY_YN = 'N' AND CREATE_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '06' WHEN UC_RAWID IS NULL OR CP_APPLY_YN = 'N' THEN '04' WHEN CP_APPLY_YN = 'M' THEN '05' WHEN CP_APPLY_YN = 'C' THEN '07' END USER_STATUS, CP_APPLY_DT FROM ( SELECT UM.RAWID, UM.NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME,  UC.CP_APPLY_YN, UC.CP_APPLY_DT, UC.RAWID UC_RAWID, UC.CREATE_DT FROM USER_MST UM LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CU.CLASS_KIND_CD = ? LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ? LEFT JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UC.USER_RAWID = UM.RAWID AND UC.COUPON_TYPE = ?  WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? AND UM.DEL_YN = ? ) GROUP BY RAWID, NAME, USER_ID, CP_APPLY_YN, CP_APPLY_DT, UC_RAWID, CREATE_DT ) ";

			// NC is bound twice, for the class link and class master joins, followed by coupon
			// type, academy, user status 01 and DEL_YN N, in text order.
			dataList_new.add("NC");
			dataList_new.add("NC");
			dataList_new.add(appconfig.getCouponType());
			dataList_new.add(academy_rawid);
			dataList_new.add("01");
			dataList_new.add("N");
			
			rowset_new = (LinkedList<Object>) das.select(null, sql_new, dataList_new);
			
			// An aggregate with no GROUP BY returns exactly one row, so get(0) has a row to read
			// even for an academy with no users.
			temp_new = (LinkedHashMap<Object, Object>) rowset_new.get(0);
			
			jOBJ.put("user_count2", temp_new.get("total_count"));
			jOBJ.put("apply_user_count2", temp_new.get("apply_count"));
			jOBJ.put("delete_user_count2", temp_new.get("delete_count"));
			jOBJ.put("no_use_count", temp_new.get("no_use_count"));
			
			// Counts the academy's users by USER_STATUS_CD 01, 02, 03 and 05; these keys differ
			// from the coupon-status keys above, which carry a 2 suffix.
			sql = "SELECT " +
				"COUNT(RAWID) TOTAL_COUNT, " +
				"SUM( " +
				"    CASE  " +
				"        WHEN USER_STATUS_CD = '01' THEN 1  " +
				"        ELSE 0  " +
				"    END  " +
				") APPLY_COUNT, " +
				"SUM( " +
				"    CASE  " +
				"        WHEN USER_STATUS_CD = '02' THEN 1  " +
				"        ELSE 0  " +
				"    END  " +
				") DELETE_COUNT, " +
				"SUM( " +
				"    CASE  " +
				"        WHEN USER_STATUS_CD = '03' THEN 1  " +
				"        ELSE 0  " +
				"    END  " +
				") PAUSE_COUNT, " +
				"SUM( " +
				"    CASE  " +
				"        WHEN USER_STATUS_CD = '05' THEN 1  " +
				"        ELSE 0  " +
				"    END  " +
				") OUT_COUNT " +
				"FROM USER_MST " +
				"WHERE ACADEMY_RAWID = ? ";
			
			dataList.add(academy_rawid);
			
			rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			temp = (LinkedHashMap<Object, Object>) rowset.get(0);

			jOBJ.put("user_count", temp.get("total_count"));
			jOBJ.put("apply_user_count", temp.get("apply_count"));
			jOBJ.put("delete_user_count", temp.get("delete_count"));
			jOBJ.put("pause_user_count", temp.get("pause_count"));
			jOBJ.put("out_count", temp.get("out_count"));
			
			dataList.clear();
			
			// Summarises today's COUPON_USE_TRX rows: starts for S and RV, base coupons for B,
			// distinct users with nonzero company coupons for B, CM and RAC, and the absolute sum
			// of those company coupons, e.g. -2 and 3 give 5. NVL turns empty sums into 0.
			sql = "SELECT  " +
					    "NVL(SUM(  " +
					        "CASE WHEN COUPON_WORK_TYPE_CD IN ('S', 'RV') THEN 1 ELSE 0 END   " +
					    "), 0) TODAY_START_COUNT,   " +
					    "NVL(SUM(  " +
					        "CASE WHEN COUPON_WORK_TYPE_CD = 'B' THEN BASE_COUPON_COUNT ELSE 0 END  " +
					    "), 0) AUTO_EXTEND_COUNT,  " + 
					    "NVL(COUNT( " + 
					        "DISTINCT CASE WHEN COUPON_WORK_TYPE_CD IN ('B', 'CM', 'RAC') AND COMPANY_COUPON_COUNT <> 0 THEN USER_RAWID END " +
					    "), 0) ADD_COMPANY_USER_COUNT,  " + 
					    "NVL(SUM(  " +
					        "CASE  " +
					            "WHEN COUPON_WORK_TYPE_CD IN ('B', 'CM', 'RAC') AND COMPANY_COUPON_COUNT <> 0 THEN  " +
					                "CASE WHEN COMPANY_COUPON_COUNT < 0 THEN COMPANY_COUPON_COUNT * -1 ELSE COMPANY_COUPON_COUNT END  " +
					            "ELSE 0  " +
					        "END " +
					    "), 0) ADD_COMPANY_COUNT  " +
					"FROM COUPON_USE_TRX  " +
					"WHERE ACADEMY_RAWID = ? AND CREATE_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
			
			dataList.add(academy_rawid);
			
			temp = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
			
			jOBJ.put("today_start_count", temp.get("today_start_count"));
			jOBJ.put("auto_extend_count", temp.get("auto_extend_count"));
			jOBJ.put("add_company_user_count", temp.get("add_company_user_count"));
			jOBJ.put("add_company_count", temp.get("add_company_count"));
			
			dataList.clear();

			// Counts non-tutor users with status 01 whose coupon apply date is at least the bound
			// number of days ago.
			sql = "SELECT COUNT(UC.RAWID) USER_COUNT " + 
			"FROM USER_COUPON_MST UC " + 
			"INNER JOIN USER_MST UM ON UM.RAWID = UC.USER_RAWID AND UM.TUTOR_YN = ? " + 
			"WHERE UC.ACADEMY_RAWID = ? AND UC.CP_APPLY_YN = ? " +
			"AND UC.CP_APPLY_DT <= TO_CHAR(SYSDATE - ?, 'YYYY-MM-DD') " +
			"AND USER_STATUS_CD = ? ";

			
			dataList.add("N");
			dataList.add(academy_rawid);
			dataList.add("Y");
			// Bound as the string "6", so the cutoff is the date six days before now.
			dataList.add("6");
			dataList.add("01");
			
			String next_use_count = ((LinkedHashMap<Object, Object>)das.select(null, sql, dataList).get(0)).get("user_count").toString();
			jOBJ.put("next_user_count", next_use_count);
			dataList.clear();
			
			// 다음날 기준 파트너사 이용 개수가 3개를 넘는 유저 수와 초과 파트너사 수
	    	sql = "SELECT USER_RAWID,  ''''||REPLACE( SUBSTR( XMLAGG( XMLELEMENT( x, ','||COMPANY_CD ) ORDER BY USER_RAWID).EXTRACT( '//text()' ).GetStringVal(), 2 ), ',', ''',''' )||'''' COMPANY_LIST, COMPANY_COUNT FROM ( " +
	    			"    SELECT UC.USER_RAWID, CM.COMPANY_CD, " +
	    			"     COUNT(CM.COMPANY_CD) OVER (PARTITION BY UC.USER_RAWID) COMPANY_COUNT " +
	    			"    FROM USER_COUPON_MST UC " +
	    			"    LEFT JOIN COUPON_MONTHLY_TOTAL_TRX CM ON CM.CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') " +
	    			"    AND CM.ACADEMY_RAWID = UC.ACADEMY_RAWID AND CM.USER_RAWID = UC.USER_RAWID " +
	    			"    WHERE UC.ACADEMY_RAWID = ? AND UC.CP_APPLY_YN = ? " +
	    			"     AND UC.CP_APPLY_DT <= TO_CHAR(SYSDATE + 1, 'YYYY-MM-DD') ) GROUP BY USER_RAWID, COMPANY_COUNT ";
	    	
	    	// Same per-user quoted company list as in getCashAlarmData, built from this month's
	    	// totals for users applying by tomorrow.
	    	dataList.add(academy_rawid);
	    	dataList.add("Y");
	    	
	    	rowset = (LinkedList<Object>) das.select(null, sql, dataList);
	    	
	    	dataList.clear();
	    	
	    	int over_count = 0;
	    	int over_user_count = 0;
	    	
	    	for(int i=0; i < rowset.size(); i++) {
	    		
	    		temp = (LinkedHashMap<Object, Object>) rowset.get(i);
	    		LinkedList<String> dataList2 = new LinkedList<String>();
	    		// Unlike the cash alarm check, the book link must be active tomorrow, so START_DT
	    		// is on or before tomorrow and END_DT on or after it.
	    		sql = "SELECT PM.COMPANY_CD " +
	    				"FROM USER_BOOK_LINK_MST UB " +
	    				"INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " + 
	    				"INNER JOIN PARTNER_MST PM ON PM.SELECT_YN = ? AND PM.COMPANY_CD = BM.COMPANY_CD " + 
	    				"WHERE UB.USER_RAWID = ? AND UB.START_DT <= TO_CHAR(SYSDATE + 1, 'YYYY-MM-DD') AND UB.END_DT >= TO_CHAR(SYSDATE + 1, 'YYYY-MM-DD') " + 
	    				"AND PM.COMPANY_CD NOT IN ("+temp.get("company_list").toString()+") " +
	    				"GROUP BY PM.COMPANY_CD ";
	    		
	    		dataList2.add("Y");
	    		dataList2.add(temp.get("user_rawid").toString());
	    		
	    		LinkedList<Object> rowset2 = das.select(null, sql, dataList2);
	    		
	    		int temp_use_count = Integer.parseInt(temp.get("company_count").toString());
	    		
	    		// over_count gathers the extra companies of each user over the limit, e.g. users
	    		// with 2 and 1 extra companies give 3.
	    		if(rowset2.size() > 0 && temp_use_count+rowset2.size() > 3) {
	    			over_count += rowset2.size();
	    			over_user_count++;
	    		}
	    	}
	    	
			// next_over_count is three times over_count, so 3 extra companies report 9.
			jOBJ.put("next_over_count", (over_count*3));
			jOBJ.put("next_over_user_count", over_user_count);
			
			dataList.clear();
			
			// coupon_free is Y while SM_COUPON_START_DT is still in the future; the WHERE requires
			// SM_COUPON_YN Y.
			sql = "SELECT CASE WHEN SM_COUPON_START_DT > SYSDATE THEN 'Y' ELSE 'N' END COUPON_FREE FROM ACADEMY_MST WHERE SM_COUPON_YN = 'Y' AND RAWID = ? ";
			dataList.add(academy_rawid);
			
			// An academy without SM_COUPON_YN Y returns no row, get(0) throws, and coupon_free is
			// missing while all earlier keys remain.
			String coupon_free = ((LinkedHashMap<Object, Object>)das.select(null, sql, dataList).get(0)).get("coupon_free").toString();
			jOBJ.put("coupon_free", coupon_free);
			
			dataList.clear();
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	
	/**
	 * Lists the class's book links that have not ended, limited to partners with SELECT_YN Y,
	 * ordered by partner name, book name and end date; class_rawid is added as a fixed key.
	 */
	public JSONObject getClassUseBookList(String class_rawid) {
		
		JSONObject jOBJ = new JSONObject();
		
		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// END_DT is compared to today's date string, so a link ending today is still listed.
			sql = "SELECT PM.NAME, CB.RAWID, BM.BOOK_NAME, " +
					"TO_CHAR(CB.START_DT, 'YYYY-MM-DD') START_DT, " + 
					"TO_CHAR(CB.END_DT, 'YYYY-MM-DD') END_DT, " +
					"TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY PM.NAME, BM.BOOK_NAME, CB.END_DT), '000') RN " + 
					"FROM CLASS_BOOK_LINK_MST CB " +
					"INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID " + 
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
					"WHERE CB.CLASS_RAWID = ? AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') " +
					"ORDER BY PM.NAME, BM.BOOK_NAME, CB.END_DT ";
			
			
			dataList.add("Y");
			dataList.add(class_rawid);
						
			rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			for(int i=0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				JSONObject tObj = new JSONObject();
				tObj.put("class_book_rawid", temp.get("rawid"));
				tObj.put("name", temp.get("name"));
				tObj.put("book_name", temp.get("book_name"));
				tObj.put("start_dt", temp.get("start_dt"));
				tObj.put("end_dt", temp.get("end_dt"));
				jOBJ.put(temp.get("rn"), tObj);
			}
			// Put after the loop, so the class rawid appears even when no books match.
			jOBJ.put("class_rawid", class_rawid);
			
		} catch(Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * Reports, per NC class of the academy, how many distinct partner companies and how many
	 * active book links it has; an empty class_rawid means all classes.
	 */
	public JSONObject getClassUseCompanyCount(String academy_rawid, String class_rawid) {
		
		JSONObject jOBJ = new JSONObject();
		
		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// The analytic BOOK_COUNT counts every active book link of the class before grouping,
			// while grouping by company makes the outer COUNT count distinct companies, e.g. three
			// books from two companies give company_count 2 and book_count 3. Classes without an
			// active link to a selected partner are left out by the inner joins.
			sql = "SELECT RAWID, CLASS_NAME, COUNT(COMPANY_CD) COMPANY_COUNT, BOOK_COUNT, " + 
					"TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY CLASS_NAME), '000') RN " + 
					"FROM ( " + 
					"	 SELECT RAWID, CLASS_NAME, COMPANY_CD, BOOK_COUNT " + 
					"	 FROM ( " + 
	        		"    	SELECT CM.RAWID, CM.CLASS_NAME, PM.COMPANY_CD, " + 
					"        COUNT(CB.BOOK_RAWID) OVER (PARTITION BY CB.CLASS_RAWID) BOOK_COUNT " + 
	        		"    	FROM CLASS_MST CM " +
	        		"    	INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CM.RAWID " +
	        		"    	AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') " +
	        		"    	INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID " +
	        		"    	INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
	        		"    	WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = ? AND CM.CLASS_KIND_CD = ? " +
					"	 ) 	GROUP BY RAWID, CLASS_NAME, COMPANY_CD, BOOK_COUNT " + 
	        		")  " +
					"";

			// The filter lands after the closing parenthesis of the subquery, so it applies to the
			// grouped rows; its bind is added last, guarded by the same test.
			if (!class_rawid.equals("")) {
				sql += "WHERE RAWID = ? ";
			}
			
			sql += "GROUP BY RAWID, CLASS_NAME, BOOK_COUNT " + 
					"ORDER BY CLASS_NAME " + 
					""; 
			
			// Bind order: partner flag Y, academy, DEL_YN N, class kind NC, then the optional
			// class rawid.
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("N");
			dataList.add("NC");
			
			if(!class_rawid.equals(""))  {
				dataList.add(class_rawid);
			}
									
			rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			for(int i=0; i < rowset.size(); i++) {
				
				LinkedHashMap<Object, Object> temp =  (LinkedHashMap<Object, Object>)rowset.get(i);
				
				JSONObject tObj = new JSONObject();
				tObj.put("rawid", temp.get("rawid"));
				tObj.put("class_name", temp.get("class_name"));
				tObj.put("company_count", temp.get("company_count"));
				tObj.put("book_count", temp.get("book_count"));
				jOBJ.put(temp.get("rn"), tObj);
			}
			
		} catch(Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * Lists users in one virtual coupon transaction of the academy with their aggregated class
	 * names, plus a top-level select_day.
	 */
	public JSONObject getRefundUserList(String academy_rawid, String rawid) {
		JSONObject jOBJ = new JSONObject();
		
		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// The inner query joins class names with commas, and the outer REPLACE turns them into
			// line breaks, e.g. "A,B" becomes "A<BR />B"; RN follows name order.
			sql = "SELECT NAME, USER_ID, SELECT_DAY, REPLACE(CLASS_NAME, ',', '<BR />') CLASS_NAME, " + 
					"TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY NAME), '000') RN " + 
					"FROM ( " + 
			        "    SELECT  " +
			        "    SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CM.CLASS_NAME), '미편성') ) ORDER BY UM.NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, " + 
			        "    UM.NAME, UM.USER_ID, " +
			        "    TO_CHAR(TO_DATE(AV.APPLY_DAY, 'YYYY-MM-DD'), 'YYYY-MM-DD') SELECT_DAY " +
			        "    FROM ACADEMY_VIRTUAL_COUPON_TRX AV " +
			        "    INNER JOIN USER_VIRTUAL_COUPON_TRX UV ON UV.ACADEMY_RAWID = AV.ACADEMY_RAWID " +
			        "    AND UV.CREATE_DT = AV.CREATE_DT " +
			        "    INNER JOIN USER_MST UM ON UM.RAWID = UV.USER_RAWID " +
			        "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID " +
			        "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ? " +
			        "    WHERE AV.RAWID = ? AND AV.ACADEMY_RAWID = ? " +
			        "    GROUP BY UM.NAME, UM.USER_ID, AV.APPLY_DAY " +
			        ") " +
					"ORDER BY NAME " +
					"";
					
			dataList.add("NC");
			dataList.add(rawid);
			dataList.add(academy_rawid);
			
			rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			for(int i=0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				JSONObject tObj = new JSONObject();
				tObj.put("class_name", temp.get("class_name"));
				tObj.put("name", temp.get("name"));
				tObj.put("user_id", temp.get("user_id"));
				jOBJ.put(temp.get("rn"), tObj);
				// select_day is rewritten for every row; all rows share the transaction's
				// APPLY_DAY, so any row's value serves.
				jOBJ.put("select_day", temp.get("select_day"));
			}
			
		} catch(Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * Lists the academy's virtual coupon transactions created in one month with the number of user
	 * rows each has; a null or empty month falls back to the current server month.
	 */
	public JSONObject getSchoolRecordRefundList(String academy_rawid, String enquiry_mm) {
		
		JSONObject jOBJ = new JSONObject();
		ServerTime st = new ServerTime();
		
		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<String>();
		
		// The default is computed before the try block, in yyyy-MM form to match
		// TO_CHAR(AV.CREATE_DT, 'YYYY-MM').
		if(enquiry_mm == null || enquiry_mm.equals("")) {
			enquiry_mm = st.getCurrentPatternDate("yyyy-MM");
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// SAME_USE_COUNT counts the user rows sharing the academy and CREATE_DT, and RN comes
			// from ROWNUM over the ordered inner query, formatted with two digits.
			sql = "SELECT RAWID, CREATE_DT, SAME_USE_COUNT, VIRTUAL_COUPON_COUNT, REFUND_COUPON_COUNT, REMAIN_COUPON_COUNT, " + 
					"TO_CHAR(TO_DATE(APPLY_DAY, 'YYYY-MM-DD'), 'YYYY-MM-DD') APPLY_DAY, TO_CHAR(ROWNUM, '00') RN " +
					"FROM ( " + 
					"    SELECT AV.RAWID, TO_CHAR(AV.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, COUNT(UV.RAWID) SAME_USE_COUNT,  " + 
					"    AV.VIRTUAL_COUPON_COUNT, AV.REFUND_COUPON_COUNT, AV.REMAIN_COUPON_COUNT, AV.APPLY_DAY " + 
					"    FROM ACADEMY_VIRTUAL_COUPON_TRX AV " + 
					"    INNER JOIN USER_VIRTUAL_COUPON_TRX UV ON UV.ACADEMY_RAWID = AV.ACADEMY_RAWID AND UV.CREATE_DT = AV.CREATE_DT " + 
					"    WHERE AV.ACADEMY_RAWID = ? AND TO_CHAR(AV.CREATE_DT, 'YYYY-MM') = ? " + 
					"    GROUP BY AV.RAWID, AV.CREATE_DT, AV.VIRTUAL_COUPON_COUNT, AV.REFUND_COUPON_COUNT, AV.REMAIN_COUPON_COUNT, AV.APPLY_DAY " + 
					"    ORDER BY AV.RAWID, AV.CREATE_DT, AV.VIRTUAL_COUPON_COUNT, AV.REFUND_COUPON_COUNT, AV.REMAIN_COUPON_COUNT " + 
					") " + 
					"";
		
			dataList.add(academy_rawid);
			dataList.add(enquiry_mm);
			
			rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			for(int i=0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				JSONObject tObj = new JSONObject();
				tObj.put("rawid", temp.get("rawid"));
				// The create_dt key is filled from APPLY_DAY, not from the CREATE_DT column.
				tObj.put("create_dt", temp.get("apply_day"));
				tObj.put("same_use_count", temp.get("same_use_count"));
				tObj.put("virtual_coupon_count", temp.get("virtual_coupon_count"));
				tObj.put("refund_coupon_count", temp.get("refund_coupon_count"));
				tObj.put("remain_coupon_count", temp.get("remain_coupon_count"));
				jOBJ.put(temp.get("rn"), tObj);
			}
			
		} catch(Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * For each active user of the academy, counts distinct selected partner companies whose book
	 * links cover the last day of the next month, the month after, and the third month ahead. A
	 * class_rawid of "%" means all classes; any other value restricts to that class.
	 */
	public JSONObject get3MonthSchedule(String academy_rawid, String class_rawid) {
		
		JSONObject jOBJ = new JSONObject();
		
		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Subqueries A, B and C are identical except for the month offset bound into
			// ADD_MONTHS: if now falls in month M, FIRST_CNT checks the last day of M+1,
			// SECOND_CNT M+2, THIRD_CNT M+3. Users without links get 0 from NVL. Class names are
			// joined with commas, and users whose list is the unassigned placeholder sort last.
			sql = "SELECT SUBSTR(XMLAGG( XMLELEMENT(  x, ','||NVL(CLASS_NAME, '미편성') ) ORDER BY CLASS_NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME,  " +
					"NAME, USER_ID, FIRST_CNT, SECOND_CNT, THIRD_CNT " +
					"FROM ( " +
					"    SELECT DISTINCT UM.NAME, UM.USER_ID, CM.CLASS_NAME, NVL(A.USE_CNT, 0) FIRST_CNT, NVL(B.USE_CNT, 0) SECOND_CNT, " + 
					" NVL(C.USE_CNT, 0) THIRD_CNT " +
					"    FROM USER_MST UM " +
					"    LEFT JOIN ( " + 
					"        SELECT UB.USER_RAWID, COUNT(DISTINCT BM.COMPANY_CD) USE_CNT " +
					"        FROM USER_BOOK_LINK_MST UB " + 
					"        INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " +
					" INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
					"        WHERE UB.ACADEMY_RAWID = ? " + 
					"        AND UB.END_DT >= TO_CHAR(LAST_DAY(ADD_MONTHS(SYSDATE, ?)), 'YYYY-MM-DD') " + 
					"        AND UB.START_DT <= TO_CHAR(LAST_DAY(ADD_MONTHS(SYSDATE, ?)), 'YYYY-MM-DD') " + 
					"        GROUP BY UB.USER_RAWID " +
					"    ) A ON A.USER_RAWID = UM.RAWID " +
					"    LEFT JOIN ( " + 
					"        SELECT UB.USER_RAWID, COUNT(DISTINCT BM.COMPANY_CD) USE_CNT " +
					"        FROM USER_BOOK_LINK_MST UB " + 
					"        INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " +
					" INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
					"        WHERE UB.ACADEMY_RAWID = ? " + 
					"        AND UB.END_DT >= TO_CHAR(LAST_DAY(ADD_MONTHS(SYSDATE, ?)), 'YYYY-MM-DD') " + 
					"        AND UB.START_DT <= TO_CHAR(LAST_DAY(ADD_MONTHS(SYSDATE, ?)), 'YYYY-MM-DD') " + 
					"        GROUP BY UB.USER_RAWID " +
					"    ) B ON B.USER_RAWID = UM.RAWID " +
					"    LEFT JOIN ( " + 
					"        SELECT UB.USER_RAWID, COUNT(DISTINCT BM.COMPANY_CD) USE_CNT " +
					"        FROM USER_BOOK_LINK_MST UB " + 
					"        INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " +
					" INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
					"        WHERE UB.ACADEMY_RAWID = ? " + 
					"        AND UB.END_DT >= TO_CHAR(LAST_DAY(ADD_MONTHS(SYSDATE, ?)), 'YYYY-MM-DD') " + 
					"        AND UB.START_DT <= TO_CHAR(LAST_DAY(ADD_MONTHS(SYSDATE, ?)), 'YYYY-MM-DD') " + 
					"        GROUP BY UB.USER_RAWID " +
					"    ) C ON C.USER_RAWID = UM.RAWID " +
					"    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID " +
					"    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ? " +
					"    WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? :search_class " +
					") " +
					"GROUP BY NAME, USER_ID, FIRST_CNT, SECOND_CNT, THIRD_CNT " +
					"ORDER BY " +                      
					"CASE " +
					"	 WHEN CLASS_NAME = '미편성' THEN 9 " +
					"	 ELSE 0 " +
					"END ASC, CLASS_NAME, NAME " +
					"";
			
			// Each subquery needs four binds, partner flag, academy and the offset twice, so
			// twelve precede NC, the academy and status 01 for the outer query.
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("1");
			dataList.add("1");
			
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("2");
			dataList.add("2");
			
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("3");
			dataList.add("3");
			
			dataList.add("NC");
			dataList.add(academy_rawid);
			dataList.add("01");
			
			// :search_class sits right after the last outer placeholder, so appending the class
			// rawid at the end of the list keeps binds aligned; the other path just removes the
			// marker.
			if(!class_rawid.equals("%"))  {
				sql = sql.replace(":search_class", "AND CM.RAWID = ? ");
				dataList.add(class_rawid);
			} else {
				sql = sql.replace(":search_class", "");
			}
			
			rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			
			for(int i=0; i < rowset.size(); i++) {
				JSONObject tOBJ = new JSONObject();
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				tOBJ.put("class_name", temp.get("class_name"));
				tOBJ.put("user_name", temp.get("name")+"["+temp.get("user_id")+"]");
				tOBJ.put("first_cnt", temp.get("first_cnt"));
				tOBJ.put("second_cnt", temp.get("second_cnt"));
				tOBJ.put("third_cnt", temp.get("third_cnt"));
				// Keys come from the loop index rather than RN, e.g. index 7 gives "0007",
				// preserving SQL order.
				jOBJ.put(new DecimalFormat("0000").format(i), tOBJ);
			}
			
		} catch(Exception e) {
			logger.error(e);
		}
		return jOBJ;
	}
	
	/**
	 * Returns raw rows for the same three branches as getCoinUseDetail; an unknown use_type_cd or
	 * an early failure returns null, since rowset starts as null.
	 */
	public LinkedList<Object> getCoinUseDetail_excel(String academy_rawid, String rawid, String use_type_cd, String class_rawid) {
		LinkedList<Object> rowset = null; 
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(use_type_cd.equals("D") || use_type_cd.equals("RAC") || use_type_cd.equals("PP")) {
				sql="SELECT RAWID, CLASS_NAME, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY ACADEMY_RAWID ORDER BY TRIM(CLASS_NAME)), '000') RN FROM CLASS_MST WHERE ACADEMY_RAWID = ? AND CLASS_KIND_CD = ?";
				
				dataList.add(academy_rawid);
				dataList.add("NC");
				
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);
				
				dataList.clear();
				
				// Same per-user query as the JSON version, with the CREATE_DT condition placed in
				// the USER_MST join.
				sql = "SELECT UM.NAME||'['||UM.USER_ID||']' USER_INFO, " + 
				"SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CM.CLASS_NAME), '미편성') ) ORDER BY UM.NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, " + 
				"CU.BASE_COUPON_COUNT, CU.COMPANY_COUPON_COUNT, " + 
				"CU.USE_COUPON_COUNT, CU.PREV_TOTAL_USE, NVL(CU.NOW_TOTAL_USE, '-') NOW_TOTAL_USE, " + 
				"CU.PREV_USE, NVL(CU.NOW_USE, '-') NOW_USE, " + 
				"TO_CHAR(CH.APPLY_DT, 'YYYY-MM-DD HH24:MI:SS') APPLY_DT, " + 
				"TO_CHAR(ROW_NUMBER() OVER (PARTITION BY CH.APPLY_DT ORDER BY UM.NAME), '000') RN " + 
				"FROM COUPON_HST CH " + 
				"INNER JOIN COUPON_USE_TRX CU ON CU.ACADEMY_RAWID = CH.ACADEMY_RAWID " + 
				"LEFT JOIN CLASS_USER_LINK_MST CUL ON CUL.USER_RAWID = CU.USER_RAWID " + 
				"LEFT JOIN CLASS_MST CM ON CM.RAWID = CUL.CLASS_RAWID AND CM.CLASS_KIND_CD = ? " + 
				"INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND CU.CREATE_DT = CH.APPLY_DT " + 
				"WHERE CH.RAWID = ? ";
				
				// Clause and bind stay paired so the placeholder count matches the bind list.
				if (!class_rawid.equals("")) {
					sql += "AND CM.RAWID = ?";
				}
				sql += "GROUP BY UM.NAME, UM.USER_ID, CU.BASE_COUPON_COUNT, CU.COMPANY_COUPON_COUNT, CU.USE_COUPON_COUNT, CU.PREV_TOTAL_USE, CU.NOW_TOTAL_USE, CU.PREV_USE, CU.NOW_USE, CH.APPLY_DT ORDER BY UM.NAME ";
				
				dataList.add("NC");
				dataList.add(rawid);

				if(!class_rawid.equals(""))  {
					dataList.add(class_rawid);
				}
				
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			} else if(use_type_cd.equals("I")) {
				
				sql = "SELECT DISTINCT TO_CHAR(AC.PAY_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DT, DECODE(AC.CREATE_TYPE_CD, 'A', AM.NAME, TM.NAME) BUYER_NAME, AC.PAY_COUPON_COUNT, AC.PAY, DECODE(AC.PAY_YN, 'Y', '결제', '미결제') PAY_YN, " +
						" DECODE(AC.CREATE_TYPE_CD, 'A', '학원', 'AT', '관리자', 'T', '강사') BUYER_TYPE, " + 
						"CASE " +
					    "    WHEN TP.LGD_PAYTYPE = 'SC0010' THEN '카드결제' " +
					    "	 WHEN TP.LGD_PAYTYPE = 'SC0040' THEN '무통장 입금' "+
					    "	 WHEN TP.LGD_PAYTYPE IS NULL AND AC.PAY_TYPE = 'RC' THEN '정산환불' " + 
					    "	 WHEN AC.PAY_TYPE = 'RI' THEN '환불' " + 
					    "END PAY_TYPE, AC.LGD_OID " +
					    "FROM COUPON_HST CH " +
					    "INNER JOIN ACADEMY_COUPON_TRX AC ON AC.PAY_DT = CH.APPLY_DT " +
					    "LEFT JOIN ACADEMY_MST AM ON AM.RAWID = AC.CREATE_BY " +
					    "LEFT JOIN TUTOR_MST TM ON TM.RAWID = AC.CREATE_BY " +
					    "LEFT JOIN TEXT_PG_STATUS_TRX TP ON TP.LGD_OID = AC.LGD_OID " +
					    "WHERE CH.RAWID = ? ";
							
				dataList.add(rawid);
				
				// The purchase rows are returned as they come, so several matching rows are all
				// kept.
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);
				
			} else if(use_type_cd.equals("RF")) {
				sql = "SELECT UM.NAME, UM.USER_ID, " + 
				" SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CM.CLASS_NAME), '미편성') ) ORDER BY UM.NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, " + 
				"TO_CHAR(UV.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY UV.CREATE_DT ORDER BY UM.NAME, UM.USER_ID), '000') RN " + 
				"FROM COUPON_HST CH " + 
				"INNER JOIN ACADEMY_VIRTUAL_COUPON_TRX AV ON AV.ACADEMY_RAWID = CH.ACADEMY_RAWID AND AV.CREATE_DT = CH.APPLY_DT " + 
				"INNER JOIN USER_VIRTUAL_COUPON_TRX UV ON UV.ACADEMY_RAWID = CH.ACADEMY_RAWID AND UV.CREATE_DT = AV.CREATE_DT " + 
				"LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UV.USER_RAWID " + 
				"INNER JOIN USER_MST UM ON UM.RAWID = UV.USER_RAWID " + 
				"LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ? " +
				"WHERE CH.RAWID = ? GROUP BY UM.NAME, UM.USER_ID, UV.CREATE_DT ";
				
				dataList.add("NC");
				dataList.add(rawid);
								
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			}			
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		// For D, RAC and PP the result is the per-user rows; the class list rows fetched first are
		// replaced.
		return rowset;
	}
	
	/**
	 * Returns raw rows for the cash detail branches, using the same use_type_cd codes as
	 * getCashUseDetail.
	 */
	public LinkedList<Object> getCashUseDetail_excel(String academy_rawid, String rawid, String use_type_cd, String class_rawid) {
		
		JSONObject jOBJ = new JSONObject();
		LinkedList<Object> rowset = null; 
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(appconfig.getDBName());
			
			if(use_type_cd.equals("D") || use_type_cd.equals("RAC") || use_type_cd.equals("PP")) {

				JSONObject classJSON = new JSONObject();
				
				sql="SELECT RAWID, CLASS_NAME, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY ACADEMY_RAWID ORDER BY TRIM(CLASS_NAME)), '000') RN FROM CLASS_MST WHERE ACADEMY_RAWID = ? AND CLASS_KIND_CD = ?";
				
				dataList.add(academy_rawid);
				dataList.add("NC");
				
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);

				for(int i=0; i < rowset.size(); i++) {
					
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
					JSONObject tObj = new JSONObject();
					tObj.put("class_rawid", temp.get("rawid"));
					tObj.put("class_name", temp.get("class_name"));
					classJSON.put(temp.get("rn"), tObj);
				}

				jOBJ.put("class_list", classJSON);

				dataList.clear();
				
				// Unlike getCashUseDetail, this version does not compute cash_use_day or
				// cash_use_type and joins USER_MONTH_CASH_HST on academy alone, tying it to the
				// history row in the USER_MST join.
				sql = "SELECT UM.NAME||'['||UM.USER_ID||']' USER_INFO, "
					+ " SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CM.CLASS_NAME), '미편성') ) ORDER BY UM.NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, "
					+ " NVL(UMMCH.NOW_TOTAL_USE, '-') NOW_TOTAL_USE ,UMMCH.PREV_USE, NVL(UMMCH.NOW_USE, '-') NOW_USE, "
					+ "TO_CHAR(ACH.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') APPLY_DT, "
					+ "TO_CHAR(ROW_NUMBER() OVER (PARTITION BY ACH.CREATE_DT ORDER BY UM.NAME), '000') RN ,"
					+ "UMMCH.apply_cash ,ummch.company_coupon_count "
					+ " FROM ACADEMY_CASH_HST ACH "
					+ "JOIN USER_MONTH_CASH_HST UMMCH ON ummch.ACADEMY_RAWID = ACH.ACADEMY_RAWID  "
					+ " LEFT JOIN CLASS_USER_LINK_MST CUL ON CUL.USER_RAWID = UMMCH.USER_RAWID  "
					+ " LEFT JOIN CLASS_MST CM ON CM.RAWID = CUL.CLASS_RAWID AND CM.CLASS_KIND_CD = ?  "
					+ " INNER JOIN USER_MST UM ON UM.RAWID = UMMCH.USER_RAWID AND ACH.RAWID = ummch.academy_cash_hst_rawid "
					+ " WHERE ACH.RAWID = ?";
				
				// Clause and bind are added under the same test so placeholders stay aligned.
				if (!class_rawid.equals("")) {

					sql += "AND CM.RAWID = ?";
				}

				sql += "GROUP BY UM.NAME,UM.USER_ID,UMMCH.NOW_TOTAL_USE,UMMCH.PREV_USE,UMMCH.NOW_USE,ACH.CREATE_DT,UMMCH.apply_cash,ummch.company_coupon_count "
					+ "ORDER BY UM.NAME ";
				
				// Bind order: NC for the CLASS_MST join, the cash history rawid, then the optional
				// class rawid.
				dataList.add("NC");
				dataList.add(rawid);

				if(!class_rawid.equals(""))  {
					dataList.add(class_rawid);
				}

				rowset = (LinkedList<Object>) das.select(null, sql, dataList);

				String apply_dt = "";
				
				for(int i=0; i < rowset.size(); i++) {

					LinkedHashMap<Object, Object> temp =  (LinkedHashMap<Object, Object>)rowset.get(i);
					JSONObject tObj = new JSONObject();

					apply_dt = temp.get("apply_dt").toString();
					tObj.put("user_info", temp.get("user_info"));
					tObj.put("class_name", temp.get("class_name").toString().replaceAll(",", "<br />"));
					tObj.put("company_coupon_count", temp.get("company_coupon_count"));
					tObj.put("prev_total_use", temp.get("prev_total_use"));
					tObj.put("now_total_use", temp.get("now_total_use"));
					tObj.put("prev_use", temp.get("prev_use"));
					tObj.put("now_use", temp.get("now_use"));
					tObj.put("apply_cash", temp.get("apply_cash"));
					tObj.put("company_coupon_count", temp.get("company_coupon_count"));
					jOBJ.put(temp.get("rn"), tObj);
				}
				jOBJ.put("apply_dt", apply_dt);
			} else if(use_type_cd.equals("I")) {
				sql = "SELECT DISTINCT TO_CHAR(AC.PAY_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DT, DECODE(AC.CREATE_TYPE_CD, 'A', AM.NAME, TM.NAME) BUYER_NAME, AC.PAY_COUPON_COUNT, AC.PAY, DECODE(AC.PAY_YN, 'Y', '결제', '미결제') PAY_YN, " +
						" DECODE(AC.CREATE_TYPE_CD, 'A', '학원', 'AT', '관리자', 'T', '강사') BUYER_TYPE, " + 
						"CASE " +
					    "    WHEN TP.LGD_PAYTYPE = 'SC0010' THEN '카드결제' " +
					    "	 WHEN TP.LGD_PAYTYPE = 'SC0040' THEN '무통장 입금' "+
					    "	 WHEN TP.LGD_PAYTYPE IS NULL AND AC.PAY_TYPE = 'RC' THEN '정산환불' " + 
					    "	 WHEN AC.PAY_TYPE = 'RI' THEN '환불' " + 
					    "END PAY_TYPE, AC.LGD_OID " +
					    "FROM COUPON_HST CH " +
					    "INNER JOIN ACADEMY_COUPON_TRX AC ON AC.PAY_DT = CH.APPLY_DT " +
					    "LEFT JOIN ACADEMY_MST AM ON AM.RAWID = AC.CREATE_BY " +
					    "LEFT JOIN TUTOR_MST TM ON TM.RAWID = AC.CREATE_BY " +
					    "LEFT JOIN TEXT_PG_STATUS_TRX TP ON TP.LGD_OID = AC.LGD_OID " +
					    "WHERE CH.RAWID = ? ";
				
				dataList.add(rawid);
				
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
								
				jOBJ.put("pay_dt", temp.get("pay_dt"));
				jOBJ.put("buyer_name", temp.get("buyer_name"));
				jOBJ.put("pay_coupon_count", temp.get("pay_coupon_count"));
				jOBJ.put("pay", temp.get("pay"));
				jOBJ.put("pay_yn", temp.get("pay_yn"));
				jOBJ.put("buyer_type", temp.get("buyer_type"));
				jOBJ.put("pay_type", temp.get("pay_type"));
				jOBJ.put("lgd_oid", temp.get("lgd_oid"));
				
			} else if(use_type_cd.equals("RF")) {
				// Same refund-user query as getCoinUseDetail's RF branch, reading COUPON_HST and
				// the virtual coupon tables.
				sql = "SELECT UM.NAME, UM.USER_ID, " + 
						" SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CM.CLASS_NAME), '미편성') ) ORDER BY UM.NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, " + 
						"TO_CHAR(UV.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY UV.CREATE_DT ORDER BY UM.NAME, UM.USER_ID), '000') RN " + 
						"FROM COUPON_HST CH " + 
						"INNER JOIN ACADEMY_VIRTUAL_COUPON_TRX AV ON AV.ACADEMY_RAWID = CH.ACADEMY_RAWID AND AV.CREATE_DT = CH.APPLY_DT " + 
						"INNER JOIN USER_VIRTUAL_COUPON_TRX UV ON UV.ACADEMY_RAWID = CH.ACADEMY_RAWID AND UV.CREATE_DT = AV.CREATE_DT " + 
						"LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UV.USER_RAWID " + 
						"INNER JOIN USER_MST UM ON UM.RAWID = UV.USER_RAWID " + 
						"LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ? " +
						"WHERE CH.RAWID = ? GROUP BY UM.NAME, UM.USER_ID, UV.CREATE_DT ";		
				
				dataList.add("NC");
				dataList.add(rawid);
								
				rowset = (LinkedList<Object>) das.select(null, sql, dataList);
				
				for(int i=0; i < rowset.size(); i++) {
					
					LinkedHashMap<Object, Object> temp =  (LinkedHashMap<Object, Object>)rowset.get(i);
					JSONObject tObj = new JSONObject();
					
					tObj.put("name", temp.get("name"));
					tObj.put("user_id", temp.get("user_id"));
					tObj.put("class_name", temp.get("class_name").toString().replaceAll(",", "<br />"));
					jOBJ.put("create_dt", temp.get("create_dt"));
					jOBJ.put(temp.get("rn"), tObj);
				}
			}			

			jOBJ.put("use_type_cd", use_type_cd);
		} catch (Exception e) {
			logger.error(e);
		}
		
		// Returns the last rowset a branch assigned: per-user rows for D, RAC and PP, refund rows
		// for RF; other codes, including I, leave it null.
		return rowset;
	}

}
