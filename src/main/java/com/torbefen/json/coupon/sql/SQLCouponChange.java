/*
 * Applies coupon and cash enrolment changes for a comma-separated list of students of one academy
 * to the database through DAS3. Each public method opens a DAS3 on the configured database and
 * starts a transaction. It queues insert, update and delete rows as lists of column maps, runs
 * them as batches on that one connection, and commits; on an exception it rolls back and returns 0
 * (or -1 in changeStartDt). The das field is shared state: every public method and getStartInfo
 * replace it, and the private helpers query through whatever it holds. changeStartDt calls
 * getStartInfo per student to price newly used companies; the cash methods fill a userInfo map
 * with setInsertCashInfo before calling userBeforeInfo, getTableSequence and insertUserMonthTrx.
 */
package com.torbefen.json.coupon.sql;

import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.bizwork.json.coupon.sql.SQLSetCoupon;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class SQLCouponChange {
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Reassigned to a new DAS3 at the start of each public method and inside getStartInfo; the
	 * private helpers read it, so they only work after one of those has set it.
	 */
	private DAS3 das = null;

	// 수강중지 학생 상태 변경
	public int undoStopClass(String academy_rawid, String user_type, String user_rawid, String user_list) {

		// Returns 1 only after the commit; any exception leaves it at 0.
		int iResult = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// 학생 목록은 바인드 변수로 전달
			String[] arrUserList = user_list.split(",");
			// One placeholder per id, so the IN list always matches arrUserList: "11,12,13" gives
			// "?, ?, ?". An empty user_list still splits into one empty id and yields a single
			// "?".
			StringBuilder userPlaceholders = new StringBuilder();
			for(int i=0; i<arrUserList.length; i++) {
				userPlaceholders.append(i == 0 ? "?" : ", ?");
			}

			// UC is the student's master row, UC2 the history row with PRE_CP_APPLY_YN 'Y' written
			// at the master's current CREATE_DT, and UC3 the master row of the configured coupon
			// type, giving the current flag and date.
			String sql = "SELECT UC2.USER_RAWID, " +
					"     TO_CHAR(UC2.PRE_CP_APPLY_DT, 'YYYY-MM-DD') PRE_CP_APPLY_DT, " +
					"     UC3.CP_APPLY_YN, " +
					"     TO_CHAR(UC3.CP_APPLY_DT, 'YYYY-MM-DD') CP_APPLY_DT " +
					"FROM USER_COUPON_MST UC " +
					"INNER JOIN USER_COUPON_HST UC2 ON UC2.ACADEMY_RAWID = UC.ACADEMY_RAWID AND UC2.COUPON_TYPE = ? " +
					"     AND UC2.USER_RAWID = UC.USER_RAWID " +
					"     AND UC2.PRE_CP_APPLY_YN = ? " +
					"     AND UC2.CREATE_DT = UC.CREATE_DT " +
					"INNER JOIN USER_COUPON_MST UC3 ON UC3.ACADEMY_RAWID = UC.ACADEMY_RAWID AND UC3.COUPON_TYPE = ? " +
					"     AND UC3.USER_RAWID = UC.USER_RAWID " +
					"WHERE UC.ACADEMY_RAWID = ? " +
					"AND UC.USER_RAWID IN (" + userPlaceholders + ") " + 
					" AND UC.COUPON_TYPE = ? ";

			// Values must follow the order of the ? marks in sql: UC2 coupon type, the 'Y' flag,
			// UC3 coupon type, academy, every user id, then UC coupon type. Any other order binds
			// values to the wrong columns.
			dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
			dataList.add("Y");
			dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
			dataList.add(academy_rawid);
			for(String tempUser : arrUserList) {
				// Trimming lets a list such as "11, 12" still match stored ids.
				dataList.add(tempUser.trim());
			}
			dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));

			LinkedList<Object> rowset = this.das.select(null, sql, dataList);
			LinkedList<LinkedHashMap<Object, Object>> userCouponMstUpdateList = new LinkedList<LinkedHashMap<Object, Object>>();
			LinkedList<LinkedList<String>> userCouponMstUpdateDataList = new LinkedList<LinkedList<String>>();
			LinkedList<LinkedHashMap<Object, Object>> userCouponHstInsertList = new LinkedList<LinkedHashMap<Object, Object>>();

			// Each returned row yields one history insert that records the state before the undo,
			// plus one master update. The n-th map in the update list pairs with the n-th data
			// list.
			for(int i=0; i<rowset.size(); i++) {

				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);

				// 쿠폰 적용 이력
				LinkedHashMap<Object, Object> userCouponHstInsertMap = new LinkedHashMap<Object, Object>();

				// USER_COUPON_MST
				LinkedHashMap<Object, Object> userCouponMstUpdateMap = new LinkedHashMap<Object, Object>();
				LinkedList<String> userCouponMstUpdateData = new LinkedList<>();

				// 쿠폰 적용 이력 데이터 위에서 받아왔으니 그 데이터만 가지고 INSERT
				userCouponHstInsertMap.put("RAWID+SEQ_USER_COUPON_HST.NEXTVAL", null);
				userCouponHstInsertMap.put("ACADEMY_RAWID", academy_rawid);
				userCouponHstInsertMap.put("USER_RAWID", temp.get("user_rawid"));
				// The current flag and date from UC3 go into the PRE_ columns, so the history
				// keeps the state that this undo replaces.
				userCouponHstInsertMap.put("PRE_CP_APPLY_YN", temp.get("cp_apply_yn"));
				userCouponHstInsertMap.put("PRE_CP_APPLY_DT", temp.get("cp_apply_dt"));
				userCouponHstInsertMap.put("CREATE_DT+SYSDATE", null);
				userCouponHstInsertMap.put("CREATE_BY", user_rawid);
				userCouponHstInsertMap.put("CREATE_TYPE_CD", user_type);
				userCouponHstInsertMap.put("COUPON_TYPE", AppConfig.getInstance().getProperty("coupon.coupontypecd"));

				userCouponHstInsertList.add(userCouponHstInsertMap);

				userCouponMstUpdateMap.put("CP_APPLY_YN", "Y");
				// Restores the apply date saved in the UC2 history row before the stop.
				userCouponMstUpdateMap.put("CP_APPLY_DT", temp.get("pre_cp_apply_dt"));
				userCouponMstUpdateMap.put("CREATE_DT+SYSDATE", null);

				userCouponMstUpdateList.add(userCouponMstUpdateMap);

				// Where values in the order of the batch update's WHERE clause: user id, then
				// coupon type.
				userCouponMstUpdateData.add(temp.get("user_rawid").toString());
				userCouponMstUpdateData.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));

				userCouponMstUpdateDataList.add(userCouponMstUpdateData);
			}

			// Both batches use conn, so they commit or roll back together. An empty rowset sends
			// empty lists and changes nothing.
			das.batchInsert(conn, "USER_COUPON_HST", userCouponHstInsertList);
			das.batchUpdate(conn, "USER_COUPON_MST", userCouponMstUpdateList, "WHERE USER_RAWID = ? AND COUPON_TYPE = ?", userCouponMstUpdateDataList);
			
			das.commit(conn);

			iResult = 1;

		} catch(Exception e) {

			logger.error(e);
			das.rollback(conn);

		}

		return iResult;
	}

	// 쿠폰 적용일 변경
	public int changeStartDt(String academy_rawid, String user_rawid, String user_type, String user_list, String change_dt) {
		// Moves each student's coupon start to change_dt. Per student it queues a history insert,
		// a master update and seven daily reservation rows that replace those from today on. When
		// change_dt is today it also records newly used companies and charges coupons. Returns 1
		// after commit, -2 when the academy has too few coupons (nothing written), and -1 on an
		// exception.
		int iResult = 0;
		ServerTime st = new ServerTime();
		// Compared with change_dt through CommonUtil.compareDate; a result of 0 selects the
		// start-today branch.
		String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		Connection conn = null;
		// All of these lists collect rows across every student and are written only after the loop
		// and the remaining-coupon check.
		LinkedList<LinkedHashMap<Object, Object>> userMstUpdateList = new LinkedList<>();
		LinkedList<LinkedList<String>> userMstUpdateDataList = new LinkedList<>();
		LinkedList<LinkedHashMap<Object, Object>> userCouponHstInsertList = new LinkedList<>();
		LinkedList<LinkedHashMap<Object, Object>> userCouponMstUpdateList = new LinkedList<>();
		LinkedList<LinkedList<String>> userCouponMstUpdateDataList = new LinkedList<>();
		LinkedList<LinkedList<String>> userCouponTrxDeleteDataList = new LinkedList<>();
		LinkedList<LinkedHashMap<Object, Object>> userCouponTrxInsertList = new LinkedList<>();
		LinkedList<LinkedHashMap<Object, Object>> culmInsertList = new LinkedList<>();
		LinkedList<LinkedList<Object>> culmUpdateDataList = new LinkedList<>();
		LinkedList<LinkedHashMap<Object, Object>> couponMonthlyTotalTrxInsertList = new LinkedList<>();
		LinkedList<LinkedHashMap<Object, Object>> couponUseTrxInsertList = new LinkedList<>();
		
		// Supplies the accumulated and current company lists stored in the use records.
		SQLSetCoupon setCoupon = new SQLSetCoupon();
		
		// USER_MST, USER_COUPON_HST INSERT, USER_COUPON_MST, USER_COUPON_TRX

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// 차감해야 하는 쿠폰 수를 구하는 로직
			int spendCoupon = 0;
			// 재계산으로 이용개시하는 학생 수
			int applyUserCount = 0;
			
			// 쿠폰 사용 이력에서 학생 별로 모든 업체의 OPEN 회수를 구해서 더해줌
			// 모든 업체의 OPEN 회수가 3회를 넘는다면 해당 로직에 따라서 차감해줌
			// 매월 5일 이후에는 (OPEN 수 - 3) * 3 만큼 차감

			String nowSystemDate = "";
			
			// Nothing is written inside this loop. If the remaining-coupon check after it fails,
			// the whole call returns -2 with no changes.
			for(String tempUser : user_list.split(",")) {
				// ALL INSERT, UPDATE LIST
				LinkedHashMap<Object, Object> userCouponHstMap = new LinkedHashMap<>();
				LinkedHashMap<Object, Object> userCouponMstMap = new LinkedHashMap<>();
				LinkedList<String> userCouponMstDataList = new LinkedList<>();
				LinkedList<String> userCouponTrxDataList = new LinkedList<>();

				userCouponHstMap.put("RAWID+SEQ_USER_COUPON_HST.NEXTVAL", null);
				userCouponHstMap.put("ACADEMY_RAWID", academy_rawid);
				userCouponHstMap.put("USER_RAWID", tempUser);
				// Writes 'Y' and change_dt as the previous state of this history row.
				userCouponHstMap.put("PRE_CP_APPLY_YN", "Y");
				userCouponHstMap.put("PRE_CP_APPLY_DT", change_dt);
				userCouponHstMap.put("CREATE_DT+SYSDATE", null);
				userCouponHstMap.put("CREATE_BY", user_rawid);
				userCouponHstMap.put("CREATE_TYPE_CD", user_type);
				userCouponHstMap.put("COUPON_TYPE", AppConfig.getInstance().getProperty("coupon.coupontypecd"));
					
				userCouponHstInsertList.add(userCouponHstMap);
				
				String tempCreateDt = "";
				String userCouponMstRawid = "";
				LinkedList<String> dataList = new LinkedList<>();
				
				// get(0) on the result throws when the student has no master row of this coupon
				// type, which ends the call in the catch with -1.
				String sql = "SELECT RAWID, TO_CHAR(CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT FROM USER_COUPON_MST WHERE COUPON_TYPE = ? AND USER_RAWID = ?";
				
				dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
				dataList.add(tempUser);
				
				LinkedHashMap<Object, Object> tempMap = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
				
				tempCreateDt = tempMap.get("create_dt").toString();
				userCouponMstRawid = tempMap.get("rawid").toString();

				// The database clock is read once per student, so every row for a student shares
				// one timestamp. Students in the same call can get different seconds.
				sql = "SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT FROM DUAL";

				nowSystemDate = ((LinkedHashMap<Object, Object>) das.select(null, sql, null).get(0)).get("create_dt").toString();
				
				// Each ? in sentence is filled from funcList in order, so the master's CREATE_DT
				// takes the exact text of nowSystemDate.
				Function funcCreateDt = new Function();
				funcCreateDt.columnName = "CREATE_DT";
				funcCreateDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				funcCreateDt.funcList = new LinkedList<>();
				funcCreateDt.funcList.add(nowSystemDate);
				
				// HST_DT of the reservation rows gets the same timestamp as the master's
				// CREATE_DT. stopCourses later matches reservation rows on HST_DT against the
				// master's CREATE_DT.
				Function funcHstDt = new Function();
				funcHstDt.columnName = "HST_DT";
				funcHstDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				funcHstDt.funcList = new LinkedList<>();
				funcHstDt.funcList.add(nowSystemDate);
				
				userCouponMstMap.put("CP_APPLY_DT", change_dt);
				userCouponMstMap.put(funcCreateDt, null);
				
				userCouponMstUpdateList.add(userCouponMstMap);
				// The master is updated by its RAWID, read from the lookup above.
				userCouponMstDataList.add(userCouponMstRawid);
				
				userCouponMstUpdateDataList.add(userCouponMstDataList);
				
				// 7일 날짜를 생성해서 USER_COUPON_TRX에 그 날짜에 적용되는 쿠폰이라고 INSERT 해준다. 이전 쿠폰 수강 예약 이력은 삭제시켜준다.
				userCouponTrxDataList.add(tempUser);
				// Delete key for the student's reservations: user and coupon type, in the order of
				// the batch delete's WHERE clause.
				userCouponTrxDataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
				userCouponTrxDeleteDataList.add(userCouponTrxDataList);
				
				// k runs from 0 to 6, so a change_dt of day D gives APPLY_DAY rows for D through
				// D+6, each formatted YYYYMMDD.
				for(int k=0; k<7; k++) {
					LinkedHashMap<Object, Object> userCouponTrxMap = new LinkedHashMap<>();
					Function funcApplyDt = new Function();
					funcApplyDt.columnName = "APPLY_DAY";
					funcApplyDt.sentence = "TO_CHAR(TO_DATE(?, 'YYYY-MM-DD') + ?, 'YYYYMMDD')";
					funcApplyDt.funcList = new LinkedList<>();
					funcApplyDt.funcList.add(change_dt);
					// The second ? receives k as an Integer, which Oracle adds as whole days.
					funcApplyDt.funcList.add(k);

					userCouponTrxMap.put("RAWID+SEQ_USER_COUPON_TRX.NEXTVAL", null);
					userCouponTrxMap.put("ACADEMY_RAWID", academy_rawid);
					userCouponTrxMap.put("USER_RAWID", tempUser);
					userCouponTrxMap.put("APPLY_TYPE_CD", "W");
					userCouponTrxMap.put(funcApplyDt, null);
					userCouponTrxMap.put("CREATE_DT+SYSDATE", null);
					userCouponTrxMap.put(funcHstDt, null);
					userCouponTrxMap.put("COUPON_TYPE", AppConfig.getInstance().getProperty("coupon.coupontypecd"));

					userCouponTrxInsertList.add(userCouponTrxMap);
				}
				
				// 오늘부터 시작하는 경우 OPEN 처리 해주기
				if(CommonUtil.compareDate(now_dt, change_dt) == 0) {
					// 오늘 적용대상이 됐을때만 새로 OPEN 되는 업체를 계산한다.

					LinkedHashMap<String, Object> _info = getStartInfo(tempUser);
					// getStartInfo puts a new DAS3 into das and queries outside conn. new_use
					// lists companies with a current book link and no record this month; usedCount
					// counts those already recorded this month.
					LinkedList<Object> newUseList = (LinkedList<Object>) _info.get("new_use");
					// usedCount arrives as a database value, so it is parsed from text.
					int usedCount = Integer.parseInt(_info.get("usedCount").toString());
					SQLCouponCheck couponChk = new SQLCouponCheck();

					// Only students with at least one newly used company get monthly, use and
					// last-use rows, so couponMonthlyTotalTrxInsertList is non-empty exactly when
					// some such student exists.
					if(newUseList.size() > 0) {

						LinkedHashMap<Object, Object> couponUseTrxMap = new LinkedHashMap<>();
						LinkedHashMap<Object, Object> culmMap = new LinkedHashMap<>();
						int userSpendCoupon = 0;

						// 쿠폰 모니토링 내역에 INSERT 진행하기
						for(int j=0; j<newUseList.size(); j++) {

							// One row per new company for the month TO_CHAR(SYSDATE, 'YYYYMM').
							// Later getStartInfo calls in the same month count these rows in
							// usedCount and leave the companies out of new_use.
							LinkedHashMap<Object, Object> couponMonthlyTotalTrxMap = new LinkedHashMap<>();

							LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) newUseList.get(j);

							couponMonthlyTotalTrxMap.put("RAWID+SEQ_COUPON_MONTHLY_TOTAL_TRX.NEXTVAL", null);
							couponMonthlyTotalTrxMap.put("ACADEMY_RAWID", academy_rawid);
							couponMonthlyTotalTrxMap.put("USER_RAWID", tempUser);
							couponMonthlyTotalTrxMap.put("CHECK_MONTH+TO_CHAR(SYSDATE, 'YYYYMM')", null);
							couponMonthlyTotalTrxMap.put("COMPANY_CD", temp.get("company_cd"));
							couponMonthlyTotalTrxMap.put(funcCreateDt, null);
							
							couponMonthlyTotalTrxInsertList.add(couponMonthlyTotalTrxMap);

						}
						
						// 이번 달 이용 업체 수가 3개를 넘으면 초과분만큼 차감
						if(newUseList.size() > 0 && usedCount + newUseList.size() > 3) {

							// The first 3 companies of the month are free, and each company beyond
							// them costs 3 coupons. Example: usedCount 2 and 3 new companies give
							// 5, so (5-3)*3 = 6 coupons. A charge is added only when
							// checkAcademyBillYn is true, checkUserTutorYn is false and
							// st.getCurrentDate() is above 4; otherwise userSpendCoupon stays 0.
							if(couponChk.checkAcademyBillYn(academy_rawid) == true && couponChk.checkUserTutorYn(tempUser) == false && st.getCurrentDate() > 4) {
								userSpendCoupon = (usedCount + newUseList.size() - 3) * 3;
								spendCoupon += userSpendCoupon;
							}

							// Counts every student past the threshold, charged or not. This count
							// drives the single COUPON_HST row written after the loop.
							applyUserCount++;

						}

						// Reads this student's previous company lists for this academy. With no
						// row, both previous values stay empty strings.
						sql = "SELECT NOW_TOTAL_USE, NOW_USE FROM COUPON_USE_LAST_MST WHERE USER_RAWID = ? AND ACADEMY_RAWID = ? ";
						
						dataList = new LinkedList<>();
						dataList.add(tempUser);
						dataList.add(academy_rawid);
						
						LinkedList<Object> rowset = (LinkedList<Object>) das.select(null, sql, dataList);
						
						String prev_total_use = "";
						String prev_use = "";
						
						if(rowset.size() > 0) {
							LinkedHashMap<Object, Object> temp2 = (LinkedHashMap<Object, Object>) rowset.get(0);

							prev_total_use = temp2.get("now_total_use").toString();
							prev_use = temp2.get("now_use").toString();
						}

						// These run before any batch of this call executes, so they cannot see the
						// rows queued above.
						String now_total_use = setCoupon.getUserAccumulateCompanyList(academy_rawid, tempUser, "", "");
						String now_use_list = setCoupon.getUserNowUseCompanyList(tempUser, academy_rawid);
						
						couponUseTrxMap.put("RAWID+SEQ_COUPON_USE_TRX.NEXTVAL", null);
						couponUseTrxMap.put(funcCreateDt, null);
						couponUseTrxMap.put("ACADEMY_RAWID", academy_rawid);
						couponUseTrxMap.put("USER_RAWID", tempUser);
						couponUseTrxMap.put("PREV_TOTAL_USE", prev_total_use);
						couponUseTrxMap.put("NOW_TOTAL_USE", now_total_use);
						couponUseTrxMap.put("PREV_USE", prev_use);
						couponUseTrxMap.put("NOW_USE", now_use_list);
						couponUseTrxMap.put("WORKED_BY", "W");
						couponUseTrxMap.put("CREATE_TYPE_CD", user_type);
						couponUseTrxMap.put("COUPON_WORK_TYPE_CD", "RVTS");
						// userSpendCoupon is this student's own share of the charge, not the
						// running total of the call.
						couponUseTrxMap.put("USE_COUPON_COUNT", userSpendCoupon);
						couponUseTrxMap.put("BASE_COUPON_COUNT", "0");
						// The whole charge is booked as company coupons, with 0 base coupons, so
						// USE and COMPANY counts are equal.
						couponUseTrxMap.put("COMPANY_COUPON_COUNT", userSpendCoupon);
						couponUseTrxMap.put("MINUS_COUPON_COUNT+0", null);
						couponUseTrxMap.put("CREATE_BY", user_rawid);
						couponUseTrxMap.put("MINUS_YN+'N'", null);
						
						couponUseTrxInsertList.add(couponUseTrxMap);

						LinkedList<Object> updateDataList = new LinkedList<>();

						// Replaces the student's last-use row: the batch delete removes the old
						// one first, then this row is inserted with the new lists.
						culmMap.put("RAWID+SEQ_COUPON_USE_LAST_MST.NEXTVAL", null);
						culmMap.put("CREATE_DT+SYSDATE", null);
						culmMap.put("ACADEMY_RAWID", academy_rawid);
						culmMap.put("USER_RAWID", tempUser);
						culmMap.put("NOW_TOTAL_USE", now_total_use);
						culmMap.put("NOW_USE", now_use_list);

						culmInsertList.add(culmMap);

						// The delete that uses this list matches on USER_RAWID only.
						updateDataList.add(tempUser);

						culmUpdateDataList.add(updateDataList);

					}
				}
				
			}
			
			// Read after the loop, so the check compares the academy's balance with the total
			// charge of every student in the call.
			SQLCouponCheck couponChk = new SQLCouponCheck();
			int remainCouponCount = couponChk.getRemainCouponCount(academy_rawid);

			if(remainCouponCount < spendCoupon) {
				// 남은 쿠폰을 확인하고 현재 재계산을 돌리려는 쿠폰 수보다 적을 경우 중단시킨다.
				das.rollback(conn);
				return -2;
			}else {
				// The reservation delete runs before the seven-day insert, so it only removes rows
				// that existed before this call.
				das.batchUpdate(conn, "USER_MST", userMstUpdateList, "WHERE RAWID = ?", userMstUpdateDataList);
				das.batchInsert(conn, "USER_COUPON_HST", userCouponHstInsertList);
				das.batchUpdate(conn, "USER_COUPON_MST", userCouponMstUpdateList, "WHERE RAWID = ? ", userCouponMstUpdateDataList);
				das.batchDelete(conn, "USER_COUPON_TRX", "WHERE USER_RAWID = ? AND TO_DATE(APPLY_DAY,'YYYY-MM-DD') >= TO_CHAR(SYSDATE,'YYYY-MM-DD') AND COUPON_TYPE = ?", userCouponTrxDeleteDataList);
				das.batchInsert(conn, "USER_COUPON_TRX", userCouponTrxInsertList);
				
				// The old last-use rows are deleted before the new ones are inserted, so each
				// student in the list ends with exactly the row built in this call.
				if(couponMonthlyTotalTrxInsertList.size() > 0) {
					
					das.batchInsert(conn, "COUPON_MONTHLY_TOTAL_TRX", couponMonthlyTotalTrxInsertList); 
					das.batchInsert(conn, "COUPON_USE_TRX", couponUseTrxInsertList);
					das.batchDelete(conn, "COUPON_USE_LAST_MST", "WHERE USER_RAWID = ?", culmUpdateDataList);
					das.batchInsert(conn, "COUPON_USE_LAST_MST", culmInsertList);
					
				}
				
				// Writes one summary row for the whole call. Example: 20 remaining coupons and
				// spendCoupon 6 store APPLY_COUPON_CNT 6 and REMAIN_COUPON_CNT 14.
				if(applyUserCount > 0) {

					LinkedHashMap<Object, Object> couponHstMap = new LinkedHashMap<>();

					Function funcApplyDt = new Function();
					funcApplyDt.columnName = "APPLY_DT";
					funcApplyDt.sentence = "APPLY_DT";
					funcApplyDt.funcList = new LinkedList<>();
					funcApplyDt.funcList.add(nowSystemDate);
					
					couponHstMap.put("RAWID+SEQ_COUPON_HST.NEXTVAL", null);
					couponHstMap.put("APPLY_DT+SYSDATE", null);
					couponHstMap.put("ACADEMY_RAWID", academy_rawid);
					couponHstMap.put("USE_TYPE_CD", "D");
					couponHstMap.put("CREATE_TYPE_CD", "W");
					couponHstMap.put("APPLY_USER_CNT", applyUserCount);
					couponHstMap.put("NON_APPLY_USER_CNT", "");
					couponHstMap.put("APPLY_COUPON_CNT", spendCoupon);
					couponHstMap.put("REMAIN_COUPON_CNT", remainCouponCount - spendCoupon);
					couponHstMap.put("COUPON_TYPE", AppConfig.getInstance().getProperty("coupon.coupontypecd"));

					das.insert(conn, "COUPON_HST", couponHstMap);
					
				}

				// The balance is lowered inside SQL (REMAIN_COUPON_COUNT - ?), so the stored value
				// is reduced at execution time instead of being overwritten from
				// remainCouponCount.
				if(spendCoupon > 0) {

					Function funcAcademyCouponMst = new Function();
					funcAcademyCouponMst.columnName = "REMAIN_COUPON_COUNT";
					funcAcademyCouponMst.sentence = "REMAIN_COUPON_COUNT - ?";
					funcAcademyCouponMst.funcList = new LinkedList<>();
					funcAcademyCouponMst.funcList.add(spendCoupon);

					LinkedHashMap<Object, Object> academyCouponMstUpdateMap = new LinkedHashMap<>();
					LinkedList<String> academyCouponMstUpdateList = new LinkedList<>();

					academyCouponMstUpdateMap.put(funcAcademyCouponMst, null);
					academyCouponMstUpdateList.add(academy_rawid);
					academyCouponMstUpdateList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
					
					das.update(conn, "ACADEMY_COUPON_MST", academyCouponMstUpdateMap, "WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ?", academyCouponMstUpdateList);

				}
				
				das.commit(conn);
				iResult = 1;

			}
		} catch(Exception e) {
			// -1 tells an exception apart from the -2 returned for too few coupons.
			iResult = -1;
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}

	// 학원 캐시 정보 조회
	public JSONObject getAcademyCashInfo(String academy_rawid) {
		// Returns remain_cash, free_cash and free_dt for the academy. The object stays empty when
		// no row matches, and an exception only prints a stack trace and returns whatever was
		// filled.
		JSONObject jst 			= new JSONObject();					// 데이터를 넣어줄 JSONObject
		LinkedList<Object> rowset = null;
		LinkedHashMap<Object, Object> temp = new LinkedHashMap<>();
		LinkedList<String> dataList	= new LinkedList<>();
		String sql = "";
		try {
			das		= new DAS3(AppConfig.getInstance().getDBName());		
			
			// free_cash counts only while free_dt + 3 months is still ahead, and that date is what
			// free_dt returns. forecast_cash = days left in the month × ac_price × students in
			// status '01'; 10 days, price 100 and 5 students give 5000. lack_cash is the shortfall
			// against remain_cash.
			sql = " select remain_cash,free_cash,free_dt,refund_cash,month,forecast_cash, \n "
				+ " 	case when forecast_cash = 0 then 0\n "
				+ " 	when (remain_cash - forecast_cash) > 0 then 0 \n "
				+ " 	when (remain_cash - forecast_cash) < 0 then forecast_cash - remain_cash \n "
				+ " 	end as lack_cash ,cash_sms_yn \n "
				+ " 	from( \n "
				+ " 		select acm.remain_cash,case when add_months(acm.free_dt,3) > sysdate then nvl(acm.free_cash,0) else 0 end free_cash,to_char(add_months(acm.free_dt,3),'yyyy-mm-dd') free_dt ,acm.refund_cash,to_char(sysdate,'mm')month,   \n "
				+ " 		 	nvl((to_char(last_day(sysdate),'dd') - to_char(sysdate,'dd'))*acpm.ac_price*uuc.use_user_count,0)  forecast_cash ,am.cash_sms_yn \n "
				+ " 		 	from academy_cash_mst acm \n "
				+ " 			join academy_mst am on am.rawid = acm.academy_rawid \n "
				+ " 			left join academy_cash_product_mst acpm on acpm.academy_rawid = acm.academy_rawid \n "
	  			+ " 			left join ( \n "
	  			+ " 					select count(USE_STATUS) use_user_count,academy_rawid from( \n "
	  			+ " 						select 	CASE WHEN UMT.APPLY_DT is null then '03'  \n "
	  			+ " 									WHEN UMT.STOP_DT < to_char(SYSDATE,'yyyy-mm-dd')  then '06'  \n "
	  			+ " 									WHEN UMT.APPLY_DT > SYSDATE  then '02'  \n "
	  			+ " 									WHEN UMT.APPLY_DT <= SYSDATE   then '01' \n "
	  			+ " 									END AS USE_STATUS ,umm.academy_rawid \n "
	  			+ " 								from user_mst um  \n "
	  			+ " 								join user_month_mst umm on um.rawid = umm.user_rawid \n "
	  			+ " 								join user_month_trx umt on umt.rawid = umm.user_month_trx_rawid \n "
	  			+ " 								where umm.academy_rawid = ? \n "
	  			+ " 			) where USE_STATUS = ? group by academy_rawid \n "
	  			+ " 	)uuc on uuc.academy_rawid = acm.academy_rawid \n "
	  			+ " where acm.business_type = ? and acm.academy_rawid = ? \n "
	  			+ " ) \n ";

			// Bind order: academy for the student subquery, status '01', the configured business
			// type, then the academy again.
			dataList.add(academy_rawid);
			dataList.add("01");
			dataList.add(AppConfig.getInstance().getProperty("cash.business_type"));
			dataList.add(academy_rawid);
			rowset = das.select(null, sql, dataList);
			// When the left joins yield several rows, each row overwrites the keys, so the last
			// row's values remain.
			for(int j = 0 ; j < rowset.size(); j++){
				temp = (LinkedHashMap<Object, Object>) rowset.get(j);

				// A null column makes toString throw. The catch then returns the fields put before
				// it, for example only remain_cash and free_cash when free_dt is null.
				jst.put("remain_cash", temp.get("remain_cash").toString());
				jst.put("free_cash",temp.get("free_cash").toString());
				jst.put("free_dt",temp.get("free_dt").toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return jst;
	}

	// 재계산 관련한 데이터를 가져오는 쿼리
	public LinkedHashMap<String, Object> getStartInfo(String user_rawid) {
		// 재계산 시에 사용할 쿠폰 수를 구할 때 필요한 조건들
		LinkedHashMap<String, Object> returnVal = new LinkedHashMap<>();
		// Always returns the map, even after an exception. Keys missing at that point make
		// changeStartDt fail when it reads them.
		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<>();
		String sql = "";

		try {
			// Replaces the shared das, so a caller holding a connection from the previous das
			// keeps using conn while das now points here.
			das = new DAS3(AppConfig.getInstance().getDBName());

			// An aggregate without GROUP BY returns one row, so usedCount normally comes from this
			// count, and 0 when the student has no rows this month.
			sql = "SELECT COUNT(COMPANY_CD) NOW_USE_CNT FROM COUPON_MONTHLY_TOTAL_TRX WHERE USER_RAWID = ? AND CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') ";
			dataList.add(user_rawid);

			rowset = (LinkedList<Object>) das.select(null, sql, dataList);

			if(rowset.size() > 0) {
				returnVal.put("usedCount", ((LinkedHashMap<Object, Object>) rowset.get(0)).get("now_use_cnt"));
			}else {
				returnVal.put("usedCount", 0);
			}

			// 신규로 이용한 업체 - 코드와 업체명
			sql = "SELECT PM.COMPANY_CD, PM.NAME FROM USER_BOOK_LINK_MST UB INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? WHERE UB.USER_RAWID = ? AND UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND BM.COMPANY_CD NOT IN (" + 
					"    SELECT COMPANY_CD FROM COUPON_MONTHLY_TOTAL_TRX" + 
					"    WHERE USER_RAWID = ? AND CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM')" + 
					") GROUP BY PM.COMPANY_CD, PM.NAME ";
			// The list is cleared and reused. Binds 'Y' for the partner's SELECT_YN, the user for
			// the book links and the user again for the NOT IN subquery.
			dataList.clear();
			dataList.add("Y");
			dataList.add(user_rawid);
			dataList.add(user_rawid);

			// The query returns one row per company whose book link covers today, grouped so that
			// several books of one company count once.
			rowset = (LinkedList<Object>) das.select(null, sql, dataList);
			returnVal.put("new_use", rowset);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;

	}

	// 적용 누가 취소
	public int stopCourses(String academy_rawid, String user_type, String user_rawid, String user_list) {
		// For master rows with CP_APPLY_YN 'Y', writes history with TO_CP_APPLY_YN 'N' and sets
		// the flag to 'N'. A row whose apply date is after today also loses its reservation and
		// use rows and its dates, and can earn a refund of 7 coupons. Any other stopped row gets
		// today as its apply date. Returns 1 after commit, 0 on an exception.
		int iResult = 0;
		String[] arrUserList = user_list.split(",");
		ServerTime st = new ServerTime();
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<>();
		LinkedList<Object> rowset = null;
		String sql = "";
		st.getCurrentPatternDate("yyyy-MM-dd");
		SQLCouponCheck couponChk = new SQLCouponCheck();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			LinkedList<LinkedHashMap<Object, Object>> ucmUpdateList = new LinkedList<>();
			LinkedList<LinkedList<String>> ucmUpdateDataList = new LinkedList<>();
			LinkedList<LinkedList<String>> uctDeleteDataList = new LinkedList<>();
			LinkedList<LinkedHashMap<Object, Object>> uchInsertList = new LinkedList<>();
			LinkedList<LinkedList<Object>> cutDeleteDataList = new LinkedList<>();

			// 쿠폰 이용 내역 INSERT
			Function fn_now_dt;
			int refundCount = 0; // 환불 대상 학생 수

			// One database timestamp serves every history and master row of the call.
			String create_dt = ((LinkedHashMap<Object, Object>) das.select(null, "SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') NOW_DT FROM DUAL", null).get(0)).get("now_dt").toString();

			fn_now_dt = new Function();
			fn_now_dt.columnName = "CREATE_DT";
			fn_now_dt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			fn_now_dt.funcList = new LinkedList<>();
			fn_now_dt.funcList.add(create_dt);

			for(String tempUser : arrUserList) {

				dataList.clear();

				// reserve_yn is 'Y' only when CP_APPLY_DT is strictly after today as text, which
				// means the coupon had not started yet.
				sql = "SELECT RAWID, TO_CHAR(CP_APPLY_DT, 'YYYY-MM-DD') CP_APPLY_DT, CP_APPLY_YN, TO_CHAR(CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, CASE " + 
						"	WHEN CP_APPLY_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'Y' " + 
						"	ELSE 'N' END RESERVE_YN FROM USER_COUPON_MST WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND COUPON_TYPE = ?";

				dataList.add(academy_rawid);
				dataList.add(tempUser);
				dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));

				rowset = das.select(null, sql, dataList);

				for(int i=0; i<rowset.size(); i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);

					// 적용 중인 쿠폰만 CP_APPLY_YN을 N으로 바꾸고 이력을 남긴다.
					if(temp.get("cp_apply_yn").equals("Y")) {

						LinkedHashMap<Object, Object> ucmUpdateMap = new LinkedHashMap<>();
						LinkedList<String> ucmList = new LinkedList<>();
						LinkedHashMap<Object, Object> uchInsertMap = new LinkedHashMap<>();

						// The master is updated by RAWID. ucmUpdateDataList and ucmUpdateList gain
						// one entry each in both branches below, so they stay paired by position.
						ucmList.add(temp.get("rawid").toString());
						ucmUpdateDataList.add(ucmList);

						uchInsertMap.put("RAWID+SEQ_USER_COUPON_HST.NEXTVAL", null);
						uchInsertMap.put("ACADEMY_RAWID", academy_rawid);
						uchInsertMap.put("USER_RAWID", tempUser);
						uchInsertMap.put("PRE_CP_APPLY_YN", "Y");
						uchInsertMap.put("PRE_CP_APPLY_DT", temp.get("cp_apply_dt"));
						uchInsertMap.put(fn_now_dt, null);
						uchInsertMap.put("CREATE_BY", user_rawid);
						uchInsertMap.put("CREATE_TYPE_CD", user_type);
						uchInsertMap.put("COUPON_TYPE", AppConfig.getInstance().getProperty("coupon.coupontypecd"));
						uchInsertMap.put("TO_CP_APPLY_YN", "N");
						
						uchInsertList.add(uchInsertMap);

						// 예약 상태이면 예약 내역을 삭제하고 환불 대상으로 처리
						if(temp.get("reserve_yn").equals("Y")) {

							LinkedList<String> uctDeleteList = new LinkedList<>();
							LinkedList<Object> cutDeleteList = new LinkedList<>();

							uctDeleteList.add(tempUser);
							// The master's CREATE_DT is the key for the reservation and use rows.
							// changeStartDt writes the master CREATE_DT, reservation HST_DT and
							// use-row CREATE_DT from one timestamp, so these deletes find the rows
							// that call wrote.
							uctDeleteList.add(temp.get("create_dt").toString());
							uctDeleteList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));

							uctDeleteDataList.add(uctDeleteList);

							// Only a billed academy with a non-tutor student earns the refund,
							// which mirrors the charging rule in changeStartDt.
							if(couponChk.checkAcademyBillYn(academy_rawid) == true && couponChk.checkUserTutorYn(tempUser) == false) {
								refundCount++;
							}

							ucmUpdateMap.put("CP_APPLY_YN", "N");
							// Empty strings are given for both dates of a coupon that never
							// started.
							ucmUpdateMap.put("CP_APPLY_DT", "");
							ucmUpdateMap.put("CREATE_DT", "");

							ucmUpdateList.add(ucmUpdateMap);

							cutDeleteList.add(tempUser);
							cutDeleteList.add(temp.get("create_dt"));

							cutDeleteDataList.add(cutDeleteList);
						}else {
							ucmUpdateMap.put("CP_APPLY_YN", "N");
							// The key carries the SQL expression, so CP_APPLY_DT becomes today's
							// date text.
							ucmUpdateMap.put("CP_APPLY_DT+TO_CHAR(SYSDATE, 'YYYY-MM-DD')", "");
							ucmUpdateMap.put(fn_now_dt, null);

							ucmUpdateList.add(ucmUpdateMap);

						}

					}

				}

			}

			// The batches that use fn_now_dt as CREATE_DT run before its columnName is changed
			// below. Every map holds the same object, so changing it earlier would also retarget
			// those rows.
			das.batchUpdate(conn, "USER_COUPON_MST", ucmUpdateList, "WHERE RAWID = ?", ucmUpdateDataList);
			das.batchDelete(conn, "USER_COUPON_TRX", "WHERE USER_RAWID = ? AND HST_DT = TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') AND COUPON_TYPE = ?", uctDeleteDataList);
			das.batchInsert(conn, "USER_COUPON_HST", uchInsertList);
			das.batchDelete(conn, "COUPON_USE_TRX", "WHERE USER_RAWID = ? AND CREATE_DT = TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') ", cutDeleteDataList);
			

			if(refundCount > 0) {
				LinkedHashMap<Object, Object> chInsertMap = new LinkedHashMap<>();
				LinkedHashMap<Object, Object> acmUpdateMap = new LinkedHashMap<>();
				LinkedList<Object> acmUpdateDataList = new LinkedList<>();

				// 쿠폰 이력 내역에 INSERT 해주고, 해당 쿠폰 수를 ACADEMY_COUPON_MST에 업데이트해 준다.
				fn_now_dt.columnName = "APPLY_DT";

				chInsertMap.put("RAWID+SEQ_COUPON_HST.NEXTVAL", null);
				chInsertMap.put(fn_now_dt, null);
				chInsertMap.put("ACADEMY_RAWID", academy_rawid);
				chInsertMap.put("USE_TYPE_CD", "R");
				chInsertMap.put("CREATE_TYPE_CD", "W");
				chInsertMap.put("APPLY_USER_CNT", refundCount);
				chInsertMap.put("NON_APPLY_USER_CNT", "0");
				// 7 coupons per refunded student: 3 students give 21, stored with the current
				// balance + 21. The balance is read before the update below adds the refund.
				chInsertMap.put("APPLY_COUPON_CNT", refundCount * 7);
				chInsertMap.put("REMAIN_COUPON_CNT", couponChk.getRemainCouponCount(academy_rawid) + refundCount * 7);
				chInsertMap.put("COUPON_TYPE", AppConfig.getInstance().getProperty("coupon.coupontypecd"));

				das.insert(conn, "COUPON_HST", chInsertMap);

				Function funcRemainCount = new Function();
				funcRemainCount.columnName = "REMAIN_COUPON_COUNT";
				// The refund is added in SQL, so the balance grows from its value at execution
				// time.
				funcRemainCount.sentence = "REMAIN_COUPON_COUNT + ? * 7";
				funcRemainCount.funcList = new LinkedList<>();
				funcRemainCount.funcList.add(refundCount);

				acmUpdateMap.put(funcRemainCount, null);

				acmUpdateDataList.add(academy_rawid);
				acmUpdateDataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));

				das.update(conn, "ACADEMY_COUPON_MST", acmUpdateMap, "WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ?", acmUpdateDataList);
				
			}

			das.commit(conn);

			iResult = 1;

		} catch(Exception e) {
			iResult = 0;

			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

	// 쿠폰 중지 예약
	public int stopCouponBooking(String academy_rawid, String user_type, String user_rawid, String user_list, String pay_cd, String apply_dt) {
		// Queues one BOOKING_APPLY_TRX row per student with APPLY_YN 'N', the given pay_cd and
		// apply_dt. Returns 1 after commit, 0 on an exception.
		int iResult = 0;
		String[] arrUserList = user_list.split(",");
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// BOOKING_APPLY_TRX에 넣어주고
			LinkedList<LinkedHashMap<Object, Object>> insertList = new LinkedList<>();

			for(String tempUser : arrUserList) {
				LinkedHashMap<Object, Object> insertMap = new LinkedHashMap<>();
				insertMap.put("RAWID+SEQ_BOOKING_APPLY_TRX.NEXTVAL", null);
				insertMap.put("ACADEMY_RAWID", academy_rawid);
				insertMap.put("USER_RAWID", tempUser);
				insertMap.put("PAY_CD", pay_cd);
				insertMap.put("APPLY_YN", "N");
				insertMap.put("APPLY_DT", apply_dt);
				insertMap.put("CREATE_DT+SYSDATE", null);
				insertMap.put("CREATE_BY", user_rawid);
				insertMap.put("CREATE_TYPE_CD", user_type);
				insertMap.put("COUPON_TYPE", AppConfig.getInstance().getProperty("coupon.coupontypecd"));

				insertList.add(insertMap);
			}

			das.batchInsert(conn, "BOOKING_APPLY_TRX", insertList);


			das.commit(conn);

			iResult = 1;

		} catch(Exception e) {
			iResult = 0;

			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

	// 예약된 쿠폰 수정
	public int stopCouponUpdate(String academy_rawid, String user_type, String user_rawid, String user_list, String pay_cd, String apply_dt) {
		// Sets the new apply_dt on every BOOKING_APPLY_TRX row of each student in the academy,
		// whatever its pay_cd. Returns 1 after commit, 0 on an exception.
		int iResult = 0;
		String[] arrUserList = user_list.split(",");
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// BOOKING_APPLY_TRX->APPLY_DT 변경
			LinkedList<LinkedHashMap<Object, Object>> batUpdateList = new LinkedList<>();
			LinkedList<LinkedList<String>> batUpdateDataList = new LinkedList<>();

			for(String tempUser : arrUserList) {
				LinkedHashMap<Object, Object> batUpdateMap = new LinkedHashMap<>();

				batUpdateMap.put("APPLY_DT", apply_dt);
				batUpdateMap.put("CREATE_DT+SYSDATE", null);
				batUpdateMap.put("CREATE_BY", user_rawid);
				batUpdateMap.put("CREATE_TYPE_CD", user_type);

				batUpdateList.add(batUpdateMap);

				LinkedList<String> batList = new LinkedList<>();

				// Values follow the WHERE clause order: user, then academy.
				batList.add(tempUser);
				batList.add(academy_rawid);

				batUpdateDataList.add(batList);
			}

			das.batchUpdate(conn, "BOOKING_APPLY_TRX", batUpdateList, "WHERE USER_RAWID = ? AND ACADEMY_RAWID = ? ", batUpdateDataList);

			das.commit(conn);

			iResult = 1;

		} catch(Exception e) {
			iResult = 0;

			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

	// 예약된 쿠폰 삭제
	public int stopCouponDelete(String academy_rawid, String user_type, String user_rawid, String user_list) {
		// Deletes every BOOKING_APPLY_TRX row of each student in the academy, whatever its pay_cd.
		// Returns 1 after commit, 0 on an exception.
		int iResult = 0;
		String[] arrUserList = user_list.split(",");
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// BOOKING_APPLY_TRX 삭제
			LinkedList<LinkedList<String>> batUpdateDataList = new LinkedList<>();

			for(String tempUser : arrUserList) {

				LinkedList<String> batList = new LinkedList<>();

				batList.add(tempUser);
				batList.add(academy_rawid);

				batUpdateDataList.add(batList);
			}
			
			das.batchDelete(conn, "BOOKING_APPLY_TRX", "WHERE USER_RAWID = ? AND ACADEMY_RAWID = ? ", batUpdateDataList);

			das.commit(conn);

			iResult = 1;

		} catch(Exception e) {
			iResult = 0;

			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

	// 월 결제 수강생의 중지일 변경 및 중지 예약 삭제
	public int changeMonthStop(String academy_rawid, String user_type, String user_rawid, String user_list, String stop_dt, String user_month_trx_rawid) {
		// Sets stop_dt on each USER_MONTH_TRX row and deletes the matching student's 'M' bookings.
		// Trx ids and user ids pair by position: "t1,t2" with "u1,u2" pairs t1 with u1. If
		// user_list has fewer entries than user_month_trx_rawid, indexing throws and everything
		// rolls back; extra users are ignored.
		int iResult = 0;
		String[] arrTrxRawid = user_month_trx_rawid.split(",");
		String[] arrUserRawid = user_list.split(",");
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			LinkedList<LinkedHashMap<Object, Object>> ummUpdateDataList = new LinkedList<>();		// USER_MONTH_TRX Update
			LinkedList<LinkedList<String>> updateList = new LinkedList<>();							// USER_MONTH_TRX Where Data
			LinkedList<LinkedList<Object>> delList = new LinkedList<>();								// Booking Trx Where Data
			
			int i = 0;	// arrUserRawid 인덱스
			
			for(String tempRawid : arrTrxRawid) {
				LinkedHashMap<Object, Object> ummUpdateDataMap = new LinkedHashMap<>();				// USER_MONTH_TRX Update data
				LinkedList<String> ummUpdateMap = new LinkedList<>();								// USER_MONTH_TRX Where data
				
				ummUpdateDataMap.put("STOP_DT", stop_dt);											// 중지날짜
				ummUpdateDataMap.put("CREATE_DT+SYSDATE", null);
				ummUpdateDataMap.put("MODIFY_USER_TYPE", user_type);								// 수정자타입
				ummUpdateDataMap.put("MODIFY_USER_RAWID", user_rawid);								// 수정자RAWID
				
				ummUpdateDataList.add(ummUpdateDataMap);
				
				ummUpdateMap.add(tempRawid);
				ummUpdateMap.add(academy_rawid);
				
				updateList.add(ummUpdateMap);
				
				LinkedList<Object> delTempList = new LinkedList<>();
				
				delTempList.add(academy_rawid);
				delTempList.add(arrUserRawid[i]);
				
				delList.add(delTempList);
				
				i++;
			}
			
			das.batchUpdate(conn, "USER_MONTH_TRX", ummUpdateDataList, "WHERE RAWID = ? AND ACADEMY_RAWID = ?", updateList);
			// Deletes only bookings with PAY_CD 'M'.
			das.batchDelete(conn, "BOOKING_APPLY_TRX", "WHERE ACADEMY_RAWID=? AND USER_RAWID=? AND PAY_CD='M'", delList);
			
			das.commit(conn);
			iResult = 1;
		} catch(Exception e) {
			iResult = 0;
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
	
	// 현금 결제 수강생 중지 처리
	public int setCashCancleReservation(String academy_rawid, String user_type, String user_rawid, String user_list, String stop_dt, String haveCash) {
		// Per student it draws a new USER_MONTH_TRX id, points USER_MONTH_MST at it, and inserts a
		// trx row moving the current status to '06' with stop_dt. It then deletes the student's
		// 'M' bookings. Returns 1 after commit, 0 on an exception.
		int iResult = 0;
		String[] arrUserList = user_list.split(",");
		ServerTime st = new ServerTime();
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<>();
		LinkedList<Object> rowset = null;
		String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			LinkedList<LinkedHashMap<Object, Object>> ummUpdateDataList = new LinkedList<>();
			LinkedList<LinkedList<String>> updateList = new LinkedList<>();
			LinkedList<LinkedHashMap<Object, Object>> stList = new LinkedList<>();
			LinkedList<LinkedList<Object>> delList = new LinkedList<>();
			
			String create_dt = ((LinkedHashMap<Object, Object>) das.select(null, "SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') NOW_DT FROM DUAL", null).get(0)).get("now_dt").toString();
			
			LinkedHashMap<String, String> userInfo = new LinkedHashMap<>();
			// userInfo holds the values shared by all students. Per-student keys are added at the
			// top of each pass and removed at the end, so one map serves the whole list.
			userInfo = setInsertCashInfo(user_type, academy_rawid, user_rawid, now_dt, userInfo, stop_dt, arrUserList.length, haveCash, create_dt);
			
			for(String tempUser : arrUserList) {
				userInfo.put("tempUser", tempUser);
				// Sequence values are drawn per student. Oracle sequences do not roll back, so a
				// failed call still consumes them.
				userInfo.put("user_month_trx_sequnce", getTableSequence(dataList, "seq_user_month_trx"));
				userInfo.put("academy_cash_hst_sequnce", getTableSequence(dataList, "seq_academy_cash_hst"));
				LinkedHashMap<Object, Object> ummUpdateDataMap = new LinkedHashMap<>();		//USER_MONTH_MST Update Data
				LinkedList<String> ummUpdateMap = new LinkedList<>();			//Where Data
				
				// The master points at the trx RAWID that insertUserMonthTrx gives the new row, so
				// both use the same sequence value.
				ummUpdateDataMap.put("USER_MONTH_TRX_RAWID", userInfo.get("user_month_trx_sequnce"));
				
				ummUpdateDataList.add(ummUpdateDataMap);
				
				ummUpdateMap.add(userInfo.get("tempUser"));
				ummUpdateMap.add(userInfo.get("academy_rawid"));
				
				updateList.add(ummUpdateMap);	
				
				// Returns the current trx reached through the master with WORKED_BY 'W'.
				// insertUserMonthTrx reads get(0), so a student without such a row throws and the
				// whole call rolls back.
				rowset = userBeforeInfo(userInfo, rowset, dataList,"getUserStatus");
				stList = insertUserMonthTrx(userInfo, rowset, stList);

				LinkedList<Object> delTempList = new LinkedList<>();
				
				delTempList.add(userInfo.get("academy_rawid"));
				delTempList.add(userInfo.get("tempUser"));
				
				delList.add(delTempList);
				
				userInfo.remove("academy_cash_hst_sequnce");
				userInfo.remove("user_month_trx_sequnce");
				userInfo.remove("tempUser");
			}
			// The master update, trx insert and booking delete all run on conn inside one
			// transaction.
			das.batchUpdate(conn,"USER_MONTH_MST", ummUpdateDataList, "WHERE USER_RAWID = ? AND ACADEMY_RAWID = ?", updateList);
			das.batchInsert(conn,"USER_MONTH_TRX", stList);
			das.batchDelete(conn,"BOOKING_APPLY_TRX", "WHERE ACADEMY_RAWID=? AND USER_RAWID=? AND PAY_CD='M'", delList);
			
			
			das.commit(conn);
			iResult = 1;
		}catch(Exception e) {
			iResult = 0;
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
		
	}
	
	// 현금 수강 중지 취소
	public int setCashStopCancle(String academy_rawid, String user_type, String user_rawid, String user_list) {
		// Undoes a cash stop for each student. USER_MONTH_MST goes back to the trx before the
		// newest, the newest trx row is deleted, and the 'M' bookings are removed. Returns 1 after
		// commit, 0 on an exception.
		int iResult = 0;
		
		String[] arrUserList = user_list.split(",");
		ServerTime st = new ServerTime();
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<>();
		LinkedList<Object> rowset = null;
		String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// USER_MONTH_MST.user_month_trx_rawid를 직전 user_month_trx의 rawid로 변경
			// user_month_trx 가장 최신 데이터 삭제
			// delete From BOOKING_APPLY_TRX
			
			LinkedList<LinkedHashMap<Object, Object>> ummUpdateDataList = new LinkedList<>();
			LinkedList<LinkedList<String>> updateList = new LinkedList<>();
			LinkedList<LinkedList<String>> userMonthTrxDeleteDataList = new LinkedList<>();
			LinkedList<LinkedList<Object>> delList = new LinkedList<>();
			
			String create_dt = ((LinkedHashMap<Object, Object>) das.select(null, "SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') NOW_DT FROM DUAL", null).get(0)).get("now_dt").toString();
			
			LinkedHashMap<String, String> userInfo = new LinkedHashMap<>();
			userInfo = setInsertCashInfo(user_type, academy_rawid, user_rawid, now_dt, userInfo, "", arrUserList.length, "", create_dt);
			
			for(String tempUser : arrUserList) {
				userInfo.put("tempUser", tempUser);
				
				// getRawid returns the newest trx only when its status is '06', plus the one
				// before it. With no '06' on top, only one row comes back and get(1) throws,
				// rolling everything back.
				rowset = userBeforeInfo(userInfo, rowset, dataList, "getRawid");
				
				LinkedHashMap<Object, Object> ummUpdateDataMap = new LinkedHashMap<>();		//USER_MONTH_MST Update Data
				LinkedList<String> userMonthTrxDataList = new LinkedList<>();
				LinkedList<String> ummUpdateMap = new LinkedList<>();			//Where Data
				
				// Index 1 is read as the earlier trx that the master returns to. Newest rows A
				// ('06') and B give a master pointing to B.
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(1);
				
				ummUpdateDataMap.put("USER_MONTH_TRX_RAWID", (String) temp.get("rawid"));
				ummUpdateDataList.add(ummUpdateDataMap);
				
				ummUpdateMap.add(tempUser);
				ummUpdateMap.add(academy_rawid);
				updateList.add(ummUpdateMap);
				
				LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object>) rowset.get(0);
				
				// Index 0 is read as the newest, stopped trx, which is deleted.
				userMonthTrxDataList.add((String) temp1.get("rawid"));
				userMonthTrxDataList.add(academy_rawid);
				userMonthTrxDeleteDataList.add(userMonthTrxDataList);
				
				LinkedList<Object> delTempList = new LinkedList<>();
				
				delTempList.add(academy_rawid);
				delTempList.add(tempUser);
				
				delList.add(delTempList);
			}
			// The master is repointed before the trx row it referenced is deleted.
			das.batchUpdate(conn,"USER_MONTH_MST", ummUpdateDataList, "WHERE USER_RAWID = ? AND ACADEMY_RAWID = ?", updateList);
			das.batchDelete(conn, "USER_MONTH_TRX", "WHERE RAWID = ? AND ACADEMY_RAWID = ?", userMonthTrxDeleteDataList);
			das.batchDelete(conn,"BOOKING_APPLY_TRX", "WHERE ACADEMY_RAWID=? AND USER_RAWID=? AND PAY_CD='M'", delList);
			
			das.commit(conn);
			iResult = 1;
			
		}catch(Exception e) {
			iResult = 0;
			
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;	
	}
	
	// 현금 결제 처리에 공통으로 필요한 정보를 userInfo에 담는다
	private LinkedHashMap<String, String> setInsertCashInfo(String user_type, String academy_rawid, String user_rawid
			, String now_dt, LinkedHashMap<String, String> userInfo, String stop_dt, int length, String haveCash, String create_dt) {
		
		// Fills the given map and returns that same map. user_count is stored as text.
		userInfo.put("user_type", user_type);
		userInfo.put("academy_rawid", academy_rawid);
		userInfo.put("user_rawid", user_rawid);
		userInfo.put("now_dt", now_dt);
		userInfo.put("stop_dt", stop_dt);
		userInfo.put("user_count", Integer.toString(length));
		userInfo.put("haveCash", haveCash);
		userInfo.put("create_dt", create_dt);
		
		return userInfo;
	}
	
	// 사용자의 수강과 관련한 상태
	// getUserStatus: 현재 월 수강 정보, getRawid: 최신(중지 상태) 및 직전 user_month_trx
	private LinkedList<Object> userBeforeInfo(LinkedHashMap<String, String> Info
			, LinkedList<Object> rowset, LinkedList<String> dataList, String infoType) throws Exception {
		// Clears the caller's list, which is reused. The student id is always the first bind
		// value.
		dataList.clear();
		String sql = "";
		
		dataList.add(Info.get("tempUser"));
        
		if(infoType.equals("getUserStatus")) {
			sql = " select user_month_trx_rawid,to_char(umt.apply_dt,'yyyy-mm-dd')apply_dt,umt.to_use_status_cd ,umt.apply_cash from user_month_mst umm " 
			+ " 			join user_month_trx umt on umm.user_month_trx_rawid = umt.rawid "
        	+ " 			where umm.user_rawid = ? AND UMM.WORKED_BY = ? ";
			// Second bind value, for WORKED_BY.
			dataList.add("W");
		}else if(infoType.equals("getRawid")) {
			// Rows are numbered by newest CREATE_DT first. The outer filter keeps row 1 only when
			// its TO_USE_STATUS_CD is '06', and always keeps row 2.
			sql = " SELECT * FROM ( \n "
				+ " 	SELECT rawid,createDt ,user_rawid,from_use_status_cd,to_use_status_cd,create_dt,ROWNUM rowcount FROM ( \n "
				+ "			select rawid,to_char(create_dt,'yyyy-mm-dd hh24:mi:ss')createDt ,user_rawid,from_use_status_cd,to_use_status_cd,create_dt  \n "
				+ " 				from user_month_trx where user_rawid = ? order by create_dt DESC \n "
				+ " 			  ) \n "
				+ " )WHERE ((rowcount = 1 and to_use_status_cd = '06') or (rowcount = 2 )) \n";
		}
		
		// An infoType other than the two handled leaves sql empty.
		rowset = (LinkedList<Object>) das.select(null, sql, dataList);
		
        return rowset;
	}

	// tableSequences -> 테이블의 시퀀스명
	private String getTableSequence(LinkedList<String> dataList, String tableSequences) throws Exception {
		// The sequence name is joined into the SQL text, and callers pass fixed names. Returns the
		// next value as text from the "nextval" column.
		dataList.clear();
		LinkedHashMap<Object, Object> temp1 = new LinkedHashMap<>();
		temp1 = (LinkedHashMap<Object, Object>) das.select(null,"select "+tableSequences+".nextval from dual",dataList).get(0);
		
		return temp1.get("nextval").toString();
	}
	
	// ↓현금 관련 테이블의 데이터 Insert List화 함수들----------------------------------------------------------------
	// 전달받은 updateList를 그대로 반환
	private LinkedList<LinkedHashMap<Object, Object>> updateUserMonthMst(LinkedList<LinkedHashMap<Object, Object>> ummUpdateDataList, LinkedList<LinkedHashMap<Object, Object>> updateList, LinkedHashMap<String, String> userInfo) {
		
		
		// Returns updateList as it was passed; the other parameters are not read.
		return updateList;
	}

	// USER_MONTH_CASH_HST의 데이터를 List화
	private LinkedList<LinkedHashMap<Object, Object>> insertUserMonthCashHst(LinkedHashMap<String, String> userInfo
			, LinkedList<LinkedHashMap<Object, Object>> cutList) {
		// Reads academy_cash_hst_sequnce, deduction_unit_price and start_dt from userInfo, so
		// callers must put them there first. Appends one row to cutList and returns that list.
		LinkedHashMap<Object, Object> cutMap = new LinkedHashMap<Object, Object>();
		
		cutMap.put("RAWID+SEQ_USER_MONTH_CASH_HST.NEXTVAL",null);
		// Links this row to the ACADEMY_CASH_HST row that insertAcademyCashHst creates with the
		// same sequence value.
		cutMap.put("ACADEMY_CASH_HST_RAWID",userInfo.get("academy_cash_hst_sequnce"));
		cutMap.put("ACADEMY_RAWID",userInfo.get("academy_rawid"));
		cutMap.put("USER_RAWID",userInfo.get("tempUser"));
		cutMap.put("PREV_TOTAL_USE","");
		cutMap.put("NOW_TOTAL_USE","");
		cutMap.put("PREV_USE","");
		cutMap.put("NOW_USE","");
		cutMap.put("WORKED_BY","W");
		cutMap.put("APPLY_CASH",userInfo.get("deduction_unit_price"));
		cutMap.put("COMPANY_COUPON_COUNT",0);
		cutMap.put("REFUND_CASH",0);
		cutMap.put("START_DT",userInfo.get("start_dt"));
		cutMap.put("END_DT","");
		cutMap.put("REFUND_RATE",0);
		cutMap.put("CREATE_BY",userInfo.get("user_rawid"));
		cutMap.put("CREATE_DT+SYSDATE","");
		
		cutList.add(cutMap);
		
		return cutList;
	}

	// ACADEMY_CASH_HST의 데이터를 List화
	private LinkedList<LinkedHashMap<Object, Object>> insertAcademyCashHst(LinkedHashMap<String, String> userInfo
			, LinkedList<LinkedHashMap<Object, Object>> chList) {
		// RAWID is the sequence value drawn beforehand, not NEXTVAL in SQL, so related rows can
		// reference it. Counts all user_count students as not applied, with zero cash.
		LinkedHashMap<Object, Object> chMap = new LinkedHashMap<Object, Object>();
		
		chMap.put("RAWID", userInfo.get("academy_cash_hst_sequnce"));
		chMap.put("BUSINESS_TYPE", AppConfig.getInstance().getProperty("cash.business_type"));
		chMap.put("ACADEMY_RAWID",userInfo.get("academy_rawid"));
		chMap.put("CREATE_BY",userInfo.get("user_rawid"));
		chMap.put("USER_RAWID",userInfo.get("user_rawid"));
		chMap.put("CASH_USE_TYPE_CD","U");
		chMap.put("CREATE_TYPE_CD","W");
		chMap.put("APPLY_USER_CNT",0);
		chMap.put("NON_APPLY_USER_CNT",userInfo.get("user_count"));
		chMap.put("USE_CASH",0);
		chMap.put("REMAIN_CASH",0);
		chMap.put("CREATE_DT+SYSDATE","");
		chMap.put("SCALL_PAY_TRX_RAWID",0);
		chMap.put("USE_SAMPLE_CLASS_COUNT",0);
		chMap.put("REMAIN_SAMPLE_CLASS_COUNT",0);
		chMap.put("CASH_TYPE_CD","MC");

		chList.add(chMap);
		
		return chList;
	}
	
	// USER_MONTH_TRX Insert 함수
	private LinkedList<LinkedHashMap<Object, Object>> insertUserMonthTrx(LinkedHashMap<String, String> userInfo
			, LinkedList<Object> rowset, LinkedList<LinkedHashMap<Object, Object>> stList) {
		
		// Reads the current trx from get(0); an empty rowset throws. Appends one row that moves
		// the student from the current status to '06', keeps apply_dt and apply_cash, and stores
		// stop_dt.
		LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
		LinkedHashMap<Object, Object> stMap = new LinkedHashMap<Object, Object>();
		
			// Uses the sequence value already given to the master's USER_MONTH_TRX_RAWID.
			stMap.put("RAWID",userInfo.get("user_month_trx_sequnce"));
			stMap.put("ACADEMY_RAWID",userInfo.get("academy_rawid"));
			stMap.put("USER_RAWID",userInfo.get("tempUser"));
			stMap.put("FROM_USE_STATUS_CD",temp.get("to_use_status_cd"));
			stMap.put("TO_USE_STATUS_CD","06");
			stMap.put("CREATE_DT+SYSDATE","");
			stMap.put("MODIFY_USER_TYPE",userInfo.get("user_type"));
			stMap.put("MODIFY_USER_RAWID",userInfo.get("user_rawid"));
			stMap.put("APPLY_DT",temp.get("apply_dt"));
			stMap.put("APPLY_CASH",temp.get("apply_cash"));
			stMap.put("STOP_DT",userInfo.get("stop_dt"));
			
			stList.add(stMap);
		
		return  stList;
	}
}
