/*
 * Starts weekly coupon use and monthly cash plans for a comma-separated list of students of one
 * academy, refunds cash plans, and stores next-month cash bookings. Each public write method opens
 * its own transaction and reads balances and student state. It then loops over the students,
 * building insert, update and delete rows in lists, and runs those lists as batches before
 * committing. The two start methods compare the summed cost with the balance before writing
 * anything. The das field is replaced at the start of each public write method, and the private
 * helpers that query or write through das depend on that, so they must run after such a method has
 * set it.
 */
package com.garvetec.bizwork.json.coupon.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;
import com.torbefen.json.coupon.sql.SQLCouponChange;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * 학생들의 쿠폰(코인) 이용 시작과 정액제(캐시) 시작/환불, 정액제 예약.
 * 학생 목록(user_list, 쉼표 구분)과 시작일(start_dt, yyyy-MM-dd)은 JSON 본문, 없으면 요청 파라미터에서 읽는다.
 * 쓰기는 목록에 모았다가 한 트랜잭션에서 한다. 결과: 1 완료, -2 잔여 쿠폰/캐시 부족(아무것도 쓰지 않음), 0 오류.
 */
public class SQLSetCoupon {

	/**
	 * Used by every catch block to log the exception before the method returns 0.
	 */
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Shared with the private helpers: startCourses, startCoursesCash, startCoursesCashRefund and
	 * saveCashBooking each assign a fresh DAS3 here before calling getNowDt, getSequence,
	 * getUserMonth, getUserMonthCashHst or updateAcademyCash.
	 */
	private DAS3 das = null;
	/**
	 * Read once per instance from configuration; it scopes the USER_COUPON_MST lookup, the
	 * USER_COUPON_TRX delete and rows, and the ACADEMY_COUPON_MST decrement.
	 */
	private String couponType = AppConfig.getInstance().getProperty("coupon.coupontypecd");

	// 쿠폰 이용 시작: 이미 적용 중인 학생은 건너뛴다. 과금 학생은 7개, 오늘 시작이면 업체 초과분(5일부터 업체당 3개)을 더 쓴다.
	public int startCourses(String academy_rawid, String user_type, String user_rawid, JSONObject jsonReq, HttpServletRequest req) {
		int iResult = 0;
		String user_list = getParam(jsonReq, req, "user_list");
		String start_dt = getParam(jsonReq, req, "start_dt");
		ServerTime st = new ServerTime();
		// Today's date on the application server, compared with start_dt to decide whether the
		// per-company part applies.
		String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		Connection conn = null;

		LinkedList<LinkedHashMap<Object, Object>> ucmInsertList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedHashMap<Object, Object>> ucmUpdateList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedList<Object>> ucmUpdateDataList = new LinkedList<LinkedList<Object>>();
		LinkedList<LinkedHashMap<Object, Object>> uchInsertList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedList<Object>> uctDeleteDataList = new LinkedList<LinkedList<Object>>();
		LinkedList<LinkedHashMap<Object, Object>> uctInsertList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedHashMap<Object, Object>> cmttInsertList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedHashMap<Object, Object>> cutInsertList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedList<Object>> culmDeleteDataList = new LinkedList<LinkedList<Object>>();
		LinkedList<LinkedHashMap<Object, Object>> culmInsertList = new LinkedList<LinkedHashMap<Object, Object>>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// One database timestamp shared by the master, history and use rows of this call, so
			// they can be matched on equal CREATE_DT or APPLY_DT values.
			String create_dt = getNowDt();
			SQLCouponCheck couponChk = new SQLCouponCheck();
			boolean billYn = couponChk.checkAcademyBillYn(academy_rawid);
			// Balance read once before the loop; students are charged against this snapshot, and
			// the final update subtracts the total in SQL instead of writing this number back.
			int remainCouponCount = couponChk.getRemainCouponCount(academy_rawid);
			int spendCoupon = 0;
			int applyUserCount = 0;
			int skipUserCount = 0;
			Calendar startCal = Calendar.getInstance();
			// A start_dt that does not parse as yyyy-MM-dd throws here, so the call rolls back and
			// returns 0 before any student is handled.
			startCal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(start_dt));

			for(String tempUser : CommonUtil.split(user_list, ",")) {
				tempUser = tempUser.trim();
				LinkedList<Object> dataList = new LinkedList<Object>();
				dataList.add(academy_rawid);
				dataList.add(tempUser);
				dataList.add(couponType);
				LinkedList<Object> rowset = das.select(null, "SELECT RAWID, CP_APPLY_YN, TO_CHAR(CP_APPLY_DT, 'YYYY-MM-DD') CP_APPLY_DT FROM USER_COUPON_MST WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND COUPON_TYPE = ? ", dataList);
				// At most one master row is used per student; the first row returned decides
				// whether this becomes an insert or an update.
				LinkedHashMap<Object, Object> ucm = rowset.size() > 0 ? (LinkedHashMap<Object, Object>) rowset.get(0) : null;

				if(ucm != null && "Y".equals(ucm.get("cp_apply_yn"))) {
					skipUserCount++;
					continue;
				}
				applyUserCount++;

				// A student is charged only when the academy is billed and checkUserTutorYn is
				// false for the student, so a non-billed academy still writes every row but with
				// coupon counts of 0.
				boolean charge = billYn && !couponChk.checkUserTutorYn(tempUser);
				int baseCoupon = charge ? 7 : 0;
				int companyCoupon = 0;

				// USER_COUPON_MST: CREATE_DT 는 이용 기록들과 같은 시각이라 stopCourses 가 예약을 찾아 지울 수 있다.
				LinkedHashMap<Object, Object> ucmMap = new LinkedHashMap<Object, Object>();
				if(ucm == null) {
					ucmMap.put("RAWID+SEQ_USER_COUPON_MST.NEXTVAL", null);
					ucmMap.put("ACADEMY_RAWID", academy_rawid);
					ucmMap.put("USER_RAWID", tempUser);
					ucmMap.put("COUPON_TYPE", couponType);
				}
				ucmMap.put("CP_APPLY_YN", "Y");
				// The key is a Function whose bound value fills the column, so the map value stays
				// null, as with the string keys that carry an expression after '+'.
				ucmMap.put(dateFunc("CP_APPLY_DT", start_dt), null);
				ucmMap.put(timeFunc("CREATE_DT", create_dt), null);
				if(ucm == null) {
					ucmInsertList.add(ucmMap);
				} else {
					ucmUpdateList.add(ucmMap);
					LinkedList<Object> ucmData = new LinkedList<Object>();
					// The existing row's rawid becomes the bind value of the batch update's "WHERE
					// RAWID = ?", one list per row, in the same order as ucmUpdateList.
					ucmData.add(ucm.get("rawid"));
					ucmUpdateDataList.add(ucmData);
				}

				LinkedHashMap<Object, Object> uchMap = new LinkedHashMap<Object, Object>();
				uchMap.put("RAWID+SEQ_USER_COUPON_HST.NEXTVAL", null);
				uchMap.put("ACADEMY_RAWID", academy_rawid);
				uchMap.put("USER_RAWID", tempUser);
				// 한 batch 의 행들은 같은 칸을 가져야 하므로 이전 적용일이 없으면 ""(NULL)을 넣는다.
				uchMap.put("PRE_CP_APPLY_YN", ucm == null || ucm.get("cp_apply_yn") == null ? "N" : ucm.get("cp_apply_yn"));
				uchMap.put(dateFunc("PRE_CP_APPLY_DT", ucm == null ? "" : CommonUtil.objectNull(ucm.get("cp_apply_dt")).toString()), null);
				uchMap.put(timeFunc("CREATE_DT", create_dt), null);
				uchMap.put("CREATE_BY", user_rawid);
				uchMap.put("CREATE_TYPE_CD", user_type);
				uchMap.put("COUPON_TYPE", couponType);
				uchMap.put("TO_CP_APPLY_YN", "Y");
				uchInsertList.add(uchMap);

				// 시작일부터 7일. 시작일 이후에 남은 예약일은 지우고 새로 넣는다.
				LinkedList<Object> uctDelete = new LinkedList<Object>();
				uctDelete.add(tempUser);
				uctDelete.add(couponType);
				// APPLY_DAY is a yyyyMMdd string, and the batch delete removes rows whose
				// APPLY_DAY is on or after the start day for this user and coupon type.
				uctDelete.add(new SimpleDateFormat("yyyyMMdd").format(startCal.getTime()));
				uctDeleteDataList.add(uctDelete);
				// Seven consecutive days from the start date; Calendar.add rolls across month
				// ends, so a start on the 28th of a 30-day month writes the 28th, 29th, 30th and
				// the 1st to 4th of the next month.
				for(int k=0; k<7; k++) {
					Calendar day = (Calendar) startCal.clone();
					day.add(Calendar.DATE, k);
					LinkedHashMap<Object, Object> uctMap = new LinkedHashMap<Object, Object>();
					uctMap.put("RAWID+SEQ_USER_COUPON_TRX.NEXTVAL", null);
					uctMap.put("ACADEMY_RAWID", academy_rawid);
					uctMap.put("USER_RAWID", tempUser);
					uctMap.put("APPLY_TYPE_CD", "W");
					uctMap.put("APPLY_DAY", new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
					uctMap.put("CREATE_DT+SYSDATE", null);
					uctMap.put(timeFunc("HST_DT", create_dt), null);
					uctMap.put("COUPON_TYPE", couponType);
					uctInsertList.add(uctMap);
				}

				// These stay empty when the student has no COUPON_USE_LAST_MST row, and they
				// become PREV_TOTAL_USE and PREV_USE of the use record.
				String prev_total_use = "";
				String prev_use = "";
				dataList = new LinkedList<Object>();
				dataList.add(tempUser);
				dataList.add(academy_rawid);
				rowset = das.select(null, "SELECT NOW_TOTAL_USE, NOW_USE FROM COUPON_USE_LAST_MST WHERE USER_RAWID = ? AND ACADEMY_RAWID = ? ", dataList);
				if(rowset.size() > 0) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
					prev_total_use = CommonUtil.objectNull(temp.get("now_total_use")).toString();
					prev_use = CommonUtil.objectNull(temp.get("now_use")).toString();
				}
				// Both lists are read through a separate DAS3 instance with no connection, so they
				// reflect the database as it stands, not this call's pending rows.
				String now_total_use = getUserAccumulateCompanyList(academy_rawid, tempUser, "", "");
				String now_use = getUserNowUseCompanyList(tempUser, academy_rawid);

				// 오늘 시작하면 오늘 열리는 업체를 이번 달 이용 업체로 기록하고 초과분을 차감한다.
				if(CommonUtil.compareDate(now_dt, start_dt) == 0) {
					LinkedHashMap<String, Object> info = new SQLCouponChange().getStartInfo(tempUser);
					LinkedList<Object> newUseList = (LinkedList<Object>) info.get("new_use");
					// usedCount and new_use come from SQLCouponChange.getStartInfo; each entry of
					// new_use needs a company_cd key.
					int usedCount = Integer.parseInt(info.get("usedCount").toString());

					for(int j=0; j<newUseList.size(); j++) {
						LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) newUseList.get(j);
						LinkedHashMap<Object, Object> cmttMap = new LinkedHashMap<Object, Object>();
						cmttMap.put("RAWID+SEQ_COUPON_MONTHLY_TOTAL_TRX.NEXTVAL", null);
						cmttMap.put("ACADEMY_RAWID", academy_rawid);
						cmttMap.put("USER_RAWID", tempUser);
						cmttMap.put("CHECK_MONTH+TO_CHAR(SYSDATE, 'YYYYMM')", null);
						cmttMap.put("COMPANY_CD", temp.get("company_cd"));
						cmttMap.put(timeFunc("CREATE_DT", create_dt), null);
						cmttInsertList.add(cmttMap);
					}
					// Extra coupons are charged only to a charged student, only when
					// getCurrentDate() is above 4, and only when the month's companies would
					// exceed 3. Example: usedCount 2 and 3 new companies give (2 + 3 - 3) * 3 = 6
					// extra coupons, 13 in total with the base of 7.
					if(charge && st.getCurrentDate() > 4 && newUseList.size() > 0 && usedCount + newUseList.size() > 3) {
						companyCoupon = (usedCount + newUseList.size() - 3) * 3;
					}

					// The delete is keyed on the user alone, so it removes that user's
					// COUPON_USE_LAST_MST rows for every academy before the new row is inserted.
					LinkedList<Object> culmDelete = new LinkedList<Object>();
					culmDelete.add(tempUser);
					culmDeleteDataList.add(culmDelete);

					LinkedHashMap<Object, Object> culmMap = new LinkedHashMap<Object, Object>();
					culmMap.put("RAWID+SEQ_COUPON_USE_LAST_MST.NEXTVAL", null);
					culmMap.put("CREATE_DT+SYSDATE", null);
					culmMap.put("ACADEMY_RAWID", academy_rawid);
					culmMap.put("USER_RAWID", tempUser);
					culmMap.put("NOW_TOTAL_USE", now_total_use);
					culmMap.put("NOW_USE", now_use);
					culmInsertList.add(culmMap);
				}

				// 쿠폰 사용 이력 (작업 'S' 시작)
				LinkedHashMap<Object, Object> cutMap = new LinkedHashMap<Object, Object>();
				cutMap.put("RAWID+SEQ_COUPON_USE_TRX.NEXTVAL", null);
				cutMap.put(timeFunc("CREATE_DT", create_dt), null);
				cutMap.put("ACADEMY_RAWID", academy_rawid);
				cutMap.put("USER_RAWID", tempUser);
				cutMap.put("PREV_TOTAL_USE", prev_total_use);
				cutMap.put("NOW_TOTAL_USE", now_total_use);
				cutMap.put("PREV_USE", prev_use);
				cutMap.put("NOW_USE", now_use);
				cutMap.put("WORKED_BY", "W");
				cutMap.put("CREATE_TYPE_CD", user_type);
				cutMap.put("COUPON_WORK_TYPE_CD", "S");
				cutMap.put("BASE_COUPON_COUNT", baseCoupon);
				cutMap.put("COMPANY_COUPON_COUNT", companyCoupon);
				cutMap.put("USE_COUPON_COUNT", baseCoupon + companyCoupon);
				cutMap.put("MINUS_COUPON_COUNT+0", null);
				cutMap.put("CREATE_BY", user_rawid);
				cutMap.put("MINUS_YN+'N'", null);
				// The balance before this student is the start balance minus what earlier students
				// in the list used. Example: a balance of 30 with a first student at 13 gives the
				// second student 17.
				cutMap.put("PREV_REMAIN_COUPON_COUNT", remainCouponCount - spendCoupon);
				cutInsertList.add(cutMap);

				spendCoupon += baseCoupon + companyCoupon;
			}

			// The check runs after every student has been priced, so a shortfall rolls back with
			// nothing written and -2 returned, even for students who could have been covered
			// alone.
			if(remainCouponCount < spendCoupon) {
				das.rollback(conn);
				return -2;
			}

			// Each delete runs before the insert into the same table, so the rows just built for
			// the start date onward, and the new COUPON_USE_LAST_MST rows, are not removed by
			// their own delete.
			das.batchInsert(conn, "USER_COUPON_MST", ucmInsertList);
			das.batchUpdate(conn, "USER_COUPON_MST", ucmUpdateList, "WHERE RAWID = ?", ucmUpdateDataList);
			das.batchInsert(conn, "USER_COUPON_HST", uchInsertList);
			das.batchDelete(conn, "USER_COUPON_TRX", "WHERE USER_RAWID = ? AND COUPON_TYPE = ? AND APPLY_DAY >= ?", uctDeleteDataList);
			das.batchInsert(conn, "USER_COUPON_TRX", uctInsertList);
			das.batchInsert(conn, "COUPON_MONTHLY_TOTAL_TRX", cmttInsertList);
			das.batchInsert(conn, "COUPON_USE_TRX", cutInsertList);
			das.batchDelete(conn, "COUPON_USE_LAST_MST", "WHERE USER_RAWID = ?", culmDeleteDataList);
			das.batchInsert(conn, "COUPON_USE_LAST_MST", culmInsertList);

			// When every listed student was skipped, no COUPON_HST row is written, but the call
			// still commits and returns 1.
			if(applyUserCount > 0) {
				// 학원 쿠폰 이력: APPLY_DT 가 COUPON_USE_TRX.CREATE_DT 와 같아 상세 조회가 학생별 내역을 찾는다.
				LinkedHashMap<Object, Object> chMap = new LinkedHashMap<Object, Object>();
				chMap.put("RAWID+SEQ_COUPON_HST.NEXTVAL", null);
				chMap.put(timeFunc("APPLY_DT", create_dt), null);
				chMap.put("ACADEMY_RAWID", academy_rawid);
				chMap.put("USE_TYPE_CD", "D");
				chMap.put("CREATE_TYPE_CD", "W");
				chMap.put("APPLY_USER_CNT", applyUserCount);
				chMap.put("NON_APPLY_USER_CNT", skipUserCount);
				chMap.put("APPLY_COUPON_CNT", spendCoupon);
				chMap.put("REMAIN_COUPON_CNT", remainCouponCount - spendCoupon);
				chMap.put("COUPON_TYPE", couponType);
				das.insert(conn, "COUPON_HST", chMap);
			}

			// The decrement is done in SQL with spendCoupon bound, so nothing is written when the
			// total is 0, for example for a non-billed academy.
			if(spendCoupon > 0) {
				Function funcRemain = new Function();
				funcRemain.columnName = "REMAIN_COUPON_COUNT";
				funcRemain.sentence = "REMAIN_COUPON_COUNT - ?";
				funcRemain.funcList = new LinkedList<Object>();
				funcRemain.funcList.add(spendCoupon);

				LinkedHashMap<Object, Object> acmMap = new LinkedHashMap<Object, Object>();
				acmMap.put(funcRemain, null);
				LinkedList<Object> acmData = new LinkedList<Object>();
				acmData.add(academy_rawid);
				acmData.add(couponType);
				das.update(conn, "ACADEMY_COUPON_MST", acmMap, "WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ?", acmData);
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

	// 정액제 시작: 과금 학생마다 시작일부터 그 달 말일까지 하루 단가만큼. 무료 캐시를 먼저 쓴다. 이미 이용 중('01','02')인 학생은 건너뛴다.
	public int startCoursesCash(String academy_rawid, String user_type, String user_rawid, JSONObject jsonReq, HttpServletRequest req) {
		int iResult = 0;
		String user_list = getParam(jsonReq, req, "user_list");
		String start_dt = getParam(jsonReq, req, "start_dt");
		ServerTime st = new ServerTime();
		String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		Connection conn = null;

		LinkedList<LinkedHashMap<Object, Object>> umtInsertList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedHashMap<Object, Object>> ummInsertList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedHashMap<Object, Object>> ummUpdateList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedList<Object>> ummUpdateDataList = new LinkedList<LinkedList<Object>>();
		LinkedList<LinkedHashMap<Object, Object>> umchInsertList = new LinkedList<LinkedHashMap<Object, Object>>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			String create_dt = getNowDt();
			SQLCouponCheck cashChk = new SQLCouponCheck();
			boolean billYn = cashChk.checkAcademyBillYn(academy_rawid);
			int remainCash = cashChk.getRemainCashCount(academy_rawid, "remain");
			int freeCash = cashChk.getRemainCashCount(academy_rawid, "freecash");

			Calendar startCal = Calendar.getInstance();
			startCal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(start_dt));
			// The days charged run from the start day through the month's last day. Example:
			// starting on the 20th of a 30-day month gives 30 - 20 + 1 = 11 days.
			int useDay = startCal.getActualMaximum(Calendar.DATE) - startCal.get(Calendar.DATE) + 1;
			LinkedList<Object> priceData = new LinkedList<Object>();
			priceData.add(academy_rawid);
			// NVL(MAX(...), 0) always returns one row, so get(0) cannot fail, and an academy
			// without a product gets a price of 0.
			LinkedList<Object> priceRowset = das.select(null, "SELECT NVL(MAX(AC_PRICE), 0) AC_PRICE FROM ACADEMY_CASH_PRODUCT_MST WHERE ACADEMY_RAWID = ? ", priceData);
			// The casted price drops any fraction before multiplying. Example: a price of 1000
			// over 11 days gives a unitCash of 11000 for each charged student.
			int unitCash = useDay * (int) Double.parseDouble(((LinkedHashMap<Object, Object>) priceRowset.get(0)).get("ac_price").toString());

			// The history rawid is taken before the loop so every USER_MONTH_CASH_HST row can
			// point to the one ACADEMY_CASH_HST row inserted after the loop.
			String academy_cash_hst_rawid = getSequence("SEQ_ACADEMY_CASH_HST");
			int totalCash = 0;
			int applyUserCount = 0;
			int skipUserCount = 0;

			for(String tempUser : CommonUtil.split(user_list, ",")) {
				tempUser = tempUser.trim();
				LinkedHashMap<Object, Object> umm = getUserMonth(academy_rawid, tempUser);
				String status = umm == null ? "" : CommonUtil.objectNull(umm.get("to_use_status_cd")).toString();
				// With no master row, or no linked transaction, status and stop_dt are empty
				// strings.
				String stop_dt = umm == null ? "" : CommonUtil.objectNull(umm.get("stop_dt")).toString();

				// A student counts as already in use when the status is '01' or '02' and the stop
				// date is empty or not before today; any other status, including refunded '10', is
				// started again.
				if((status.equals("01") || status.equals("02")) && (stop_dt.equals("") || CommonUtil.compareDate(stop_dt, now_dt) >= 0)) {
					skipUserCount++;
					continue;
				}
				applyUserCount++;
				int applyCash = billYn && !cashChk.checkUserTutorYn(tempUser) ? unitCash : 0;
				totalCash += applyCash;

				// The transaction rawid is fetched up front because the master row must reference
				// it through USER_MONTH_TRX_RAWID in the same batch run.
				String user_month_trx_rawid = getSequence("SEQ_USER_MONTH_TRX");
				LinkedHashMap<Object, Object> umtMap = new LinkedHashMap<Object, Object>();
				umtMap.put("RAWID", user_month_trx_rawid);
				umtMap.put("ACADEMY_RAWID", academy_rawid);
				umtMap.put("USER_RAWID", tempUser);
				// A student with no previous status is recorded as moving from "03".
				umtMap.put("FROM_USE_STATUS_CD", status.equals("") ? "03" : status);
				// 오늘까지 시작하면 이용('01'), 뒤면 예약('02')
				umtMap.put("TO_USE_STATUS_CD", CommonUtil.compareDate(start_dt, now_dt) <= 0 ? "01" : "02");
				umtMap.put(timeFunc("CREATE_DT", create_dt), null);
				umtMap.put("MODIFY_USER_TYPE", user_type);
				umtMap.put("MODIFY_USER_RAWID", user_rawid);
				umtMap.put(dateFunc("APPLY_DT", start_dt), null);
				umtMap.put("APPLY_CASH", applyCash);
				umtMap.put("WORKED_BY", "W");
				umtInsertList.add(umtMap);

				LinkedHashMap<Object, Object> ummMap = new LinkedHashMap<Object, Object>();
				if(umm == null) {
					ummMap.put("RAWID+SEQ_USER_MONTH_MST.NEXTVAL", null);
					ummMap.put("ACADEMY_RAWID", academy_rawid);
					ummMap.put("USER_RAWID", tempUser);
					ummMap.put(timeFunc("CREATE_DT", create_dt), null);
				}
				ummMap.put("USER_MONTH_TRX_RAWID", user_month_trx_rawid);
				ummMap.put("WORKED_BY", "W");
				ummMap.put("MODIFY_USER_TYPE", user_type);
				ummMap.put("MODIFY_USER_RAWID", user_rawid);
				if(umm == null) {
					ummInsertList.add(ummMap);
				} else {
					ummUpdateList.add(ummMap);
					LinkedList<Object> ummData = new LinkedList<Object>();
					ummData.add(umm.get("rawid"));
					ummUpdateDataList.add(ummData);
				}

				// Each student's cash history records the start date and an empty end date, with
				// no refund and a rate of 0.
				umchInsertList.add(getUserMonthCashHst(academy_rawid, tempUser, user_rawid, academy_cash_hst_rawid, create_dt, applyCash, 0, 0, start_dt, ""));
			}

			// Free and paid cash are added for the check, so 5000 free and 20000 paid cover a
			// total of up to 25000; beyond that, -2 is returned with nothing written.
			if(remainCash + freeCash < totalCash) {
				das.rollback(conn);
				return -2;
			}

			if(applyUserCount > 0) {
				// Free cash is used first. Example: free 5000, paid 20000 and total 12000 give
				// useFree 5000 and useRemain 7000, leaving paid 13000 and free 0.
				int useFree = Math.min(freeCash, totalCash);
				int useRemain = totalCash - useFree;

				das.batchInsert(conn, "USER_MONTH_TRX", umtInsertList);
				das.batchInsert(conn, "USER_MONTH_MST", ummInsertList);
				das.batchUpdate(conn, "USER_MONTH_MST", ummUpdateList, "WHERE RAWID = ?", ummUpdateDataList);
				// The last argument is the combined balance after this charge, 13000 + 0 in the
				// example above.
				das.insert(conn, "ACADEMY_CASH_HST", getAcademyCashHst(academy_rawid, user_rawid, academy_cash_hst_rawid, create_dt, "MCU",
						applyUserCount, skipUserCount, useRemain, useFree, remainCash - useRemain + freeCash - useFree));
				das.batchInsert(conn, "USER_MONTH_CASH_HST", umchInsertList);
				// The new balances are absolute values computed from the amounts read at the start
				// of this call, not a decrement done in SQL.
				updateAcademyCash(conn, academy_rawid, remainCash - useRemain, freeCash - useFree);
			}

			// When no student was applied, nothing is written and the call still returns 1.
			das.commit(conn);
			iResult = 1;
		} catch(Exception e) {
			iResult = 0;
			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

	/**
	 * 정액제 시작 취소와 환불: 이용('01')이나 예약('02') 중인 학생을 환불('10')로 바꾸고 정액제 예약을 지운다.
	 * 아직 시작 전이면 전액, 이용 중이면 오늘 다음 날부터 그 달 말일까지의 몫을 REMAIN_CASH 로 돌려준다.
	 */
	public int startCoursesCashRefund(String academy_rawid, String user_type, String user_rawid, JSONObject jsonReq, HttpServletRequest req) {
		int iResult = 0;
		String user_list = getParam(jsonReq, req, "user_list");
		ServerTime st = new ServerTime();
		String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		Connection conn = null;

		LinkedList<LinkedHashMap<Object, Object>> umtInsertList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedHashMap<Object, Object>> ummUpdateList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedList<Object>> ummUpdateDataList = new LinkedList<LinkedList<Object>>();
		LinkedList<LinkedHashMap<Object, Object>> umchInsertList = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedList<Object>> batDeleteDataList = new LinkedList<LinkedList<Object>>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			String create_dt = getNowDt();
			SQLCouponCheck cashChk = new SQLCouponCheck();
			int remainCash = cashChk.getRemainCashCount(academy_rawid, "remain");
			int freeCash = cashChk.getRemainCashCount(academy_rawid, "freecash");
			String academy_cash_hst_rawid = getSequence("SEQ_ACADEMY_CASH_HST");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			int refundTotal = 0;
			int refundUserCount = 0;

			for(String tempUser : CommonUtil.split(user_list, ",")) {
				tempUser = tempUser.trim();
				LinkedHashMap<Object, Object> umm = getUserMonth(academy_rawid, tempUser);
				// Students with no master row, or with a status other than '01' or '02', are
				// passed over without being counted or written.
				if(umm == null) continue;
				String status = CommonUtil.objectNull(umm.get("to_use_status_cd")).toString();
				if(!status.equals("01") && !status.equals("02")) continue;
				refundUserCount++;

				// apply_dt must be present for a student in '01' or '02'; a null here throws, so
				// the whole call rolls back and returns 0.
				String apply_dt = umm.get("apply_dt").toString();
				// An empty APPLY_CASH is read as 0, and any fraction is dropped.
				int applyCash = (int) Double.parseDouble(CommonUtil.objectNull(umm.get("apply_cash")).toString().equals("") ? "0" : umm.get("apply_cash").toString());
				Calendar applyCal = Calendar.getInstance();
				applyCal.setTime(sdf.parse(apply_dt));
				int monthEnd = applyCal.getActualMaximum(Calendar.DATE);
				// chargedDay repeats the count used when the plan started, from the apply day to
				// its month's end, so the refund is a share of what was charged.
				int chargedDay = monthEnd - applyCal.get(Calendar.DATE) + 1;
				int unusedDay = 0;
				String stop_dt = apply_dt;
				// A start date after today means the plan has not begun, so every charged day is
				// refunded and the stop date equals the apply date.
				if(CommonUtil.compareDate(apply_dt, now_dt) > 0) {
					unusedDay = chargedDay;
				} else {
					stop_dt = now_dt;
					Calendar nowCal = Calendar.getInstance();
					// Once the plan has begun, only days after today in the same month as the
					// apply date are refunded; in a later month unusedDay stays 0 and nothing is
					// returned.
					if(sdf.format(nowCal.getTime()).substring(0, 7).equals(apply_dt.substring(0, 7))) {
						unusedDay = monthEnd - nowCal.get(Calendar.DATE);
					}
				}
				// Integer arithmetic truncates. Example: 20000 charged for 20 days (the 11th to
				// the 30th of a 30-day month), refunded on the 21st, gives 9 unused days and 20000
				// * 9 / 20 = 9000.
				int refundCash = applyCash * unusedDay / chargedDay;
				refundTotal += refundCash;

				String user_month_trx_rawid = getSequence("SEQ_USER_MONTH_TRX");
				LinkedHashMap<Object, Object> umtMap = new LinkedHashMap<Object, Object>();
				umtMap.put("RAWID", user_month_trx_rawid);
				umtMap.put("ACADEMY_RAWID", academy_rawid);
				umtMap.put("USER_RAWID", tempUser);
				umtMap.put("FROM_USE_STATUS_CD", status);
				umtMap.put("TO_USE_STATUS_CD", "10");
				umtMap.put(timeFunc("CREATE_DT", create_dt), null);
				umtMap.put("MODIFY_USER_TYPE", user_type);
				umtMap.put("MODIFY_USER_RAWID", user_rawid);
				umtMap.put(dateFunc("APPLY_DT", apply_dt), null);
				umtMap.put("APPLY_CASH", applyCash);
				umtMap.put(dateFunc("STOP_DT", stop_dt), null);
				umtMap.put("WORKED_BY", "W");
				umtInsertList.add(umtMap);

				LinkedHashMap<Object, Object> ummMap = new LinkedHashMap<Object, Object>();
				ummMap.put("USER_MONTH_TRX_RAWID", user_month_trx_rawid);
				ummMap.put("MODIFY_USER_TYPE", user_type);
				ummMap.put("MODIFY_USER_RAWID", user_rawid);
				ummUpdateList.add(ummMap);
				LinkedList<Object> ummData = new LinkedList<Object>();
				ummData.add(umm.get("rawid"));
				ummUpdateDataList.add(ummData);

				// The refund rate is a whole percentage, 9 * 100 / 20 = 45 in the example above.
				umchInsertList.add(getUserMonthCashHst(academy_rawid, tempUser, user_rawid, academy_cash_hst_rawid, create_dt, 0, refundCash, unusedDay * 100 / chargedDay, apply_dt, stop_dt));

				// The student's cash booking ('M') for this academy is deleted along with the
				// refund.
				LinkedList<Object> batDelete = new LinkedList<Object>();
				batDelete.add(academy_rawid);
				batDelete.add(tempUser);
				batDeleteDataList.add(batDelete);
			}

			if(refundUserCount > 0) {
				das.batchInsert(conn, "USER_MONTH_TRX", umtInsertList);
				das.batchUpdate(conn, "USER_MONTH_MST", ummUpdateList, "WHERE RAWID = ?", ummUpdateDataList);
				// Refunded cash is added to paid cash only, and the history's balance is the
				// paid-plus-free total after the refund.
				das.insert(conn, "ACADEMY_CASH_HST", getAcademyCashHst(academy_rawid, user_rawid, academy_cash_hst_rawid, create_dt, "MUR",
						refundUserCount, 0, refundTotal, 0, remainCash + refundTotal + freeCash));
				das.batchInsert(conn, "USER_MONTH_CASH_HST", umchInsertList);
				das.batchDelete(conn, "BOOKING_APPLY_TRX", "WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND PAY_CD = 'M'", batDeleteDataList);
				// The free cash is written back unchanged, while paid cash grows by the whole
				// refund total.
				updateAcademyCash(conn, academy_rawid, remainCash + refundTotal, freeCash);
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

	// 다음 달 정액제 예약(PAY_CD 'M'): 학생마다 예전 예약을 지우고 다음 달 1일자 예약을 apply_yn 으로 남긴다.
	public int saveCashBooking(String academy_rawid, String user_type, String user_rawid, String user_list, String apply_yn) {
		int iResult = 0;
		Connection conn = null;
		LinkedList<LinkedList<Object>> deleteDataList = new LinkedList<LinkedList<Object>>();
		LinkedList<LinkedHashMap<Object, Object>> insertList = new LinkedList<LinkedHashMap<Object, Object>>();

		// The booking date is the first day of next month, computed from the server clock: the day
		// is set to 1, then one month is added.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		cal.add(Calendar.MONTH, 1);
		String apply_dt = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// No balance or status is checked here; every listed student gets a booking replaced,
			// with apply_yn stored as given.
			for(String tempUser : CommonUtil.split(user_list, ",")) {
				LinkedList<Object> deleteData = new LinkedList<Object>();
				deleteData.add(academy_rawid);
				deleteData.add(tempUser.trim());
				deleteDataList.add(deleteData);

				LinkedHashMap<Object, Object> insertMap = new LinkedHashMap<Object, Object>();
				insertMap.put("RAWID+SEQ_BOOKING_APPLY_TRX.NEXTVAL", null);
				insertMap.put("ACADEMY_RAWID", academy_rawid);
				insertMap.put("USER_RAWID", tempUser.trim());
				insertMap.put("PAY_CD", "M");
				insertMap.put("APPLY_YN", apply_yn);
				insertMap.put("APPLY_DT", apply_dt);
				insertMap.put("CREATE_DT+SYSDATE", null);
				insertMap.put("CREATE_BY", user_rawid);
				insertMap.put("CREATE_TYPE_CD", user_type);
				insertList.add(insertMap);
			}

			// Old bookings are deleted before the insert so each student is left with only the new
			// PAY_CD 'M' row.
			das.batchDelete(conn, "BOOKING_APPLY_TRX", "WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND PAY_CD = 'M'", deleteDataList);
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

	/**
	 * 이번 달 누적 이용 업체명(쉼표 구분): 이번 달 기록된 업체(COUPON_MONTHLY_TOTAL_TRX)와 기준일에 이용 중인 교재의 업체.
	 * check_month(yyyyMM)가 ""이면 이번 달, base_dt(yyyy-MM-dd)가 ""이면 오늘.
	 */
	public String getUserAccumulateCompanyList(String academy_rawid, String user_rawid, String check_month, String base_dt) {
		ServerTime st = new ServerTime();
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(user_rawid);
		// The bind values follow the placeholders in order: user and month for the monthly
		// records, "Y" for SELECT_YN, then user, academy and the base date twice for the book
		// period.
		dataList.add(check_month.equals("") ? st.getCurrentPatternDate("yyyyMM") : check_month);
		dataList.add("Y");
		dataList.add(user_rawid);
		dataList.add(academy_rawid);
		dataList.add(base_dt.equals("") ? st.getCurrentPatternDate("yyyy-MM-dd") : base_dt);
		dataList.add(base_dt.equals("") ? st.getCurrentPatternDate("yyyy-MM-dd") : base_dt);

		// A partner appears if it was recorded for the month or if it is selectable and linked to
		// a book whose period covers the base date; names come out sorted.
		String sql = "SELECT PM.NAME FROM PARTNER_MST PM WHERE PM.COMPANY_CD IN ( " +
				"    SELECT COMPANY_CD FROM COUPON_MONTHLY_TOTAL_TRX WHERE USER_RAWID = ? AND CHECK_MONTH = ? " +
				") OR (PM.SELECT_YN = ? AND PM.COMPANY_CD IN ( " +
				"    SELECT BM.COMPANY_CD FROM USER_BOOK_LINK_MST UB INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " +
				"    WHERE UB.USER_RAWID = ? AND UB.ACADEMY_RAWID = ? AND UB.START_DT <= TO_DATE(?, 'YYYY-MM-DD') AND UB.END_DT >= TO_DATE(?, 'YYYY-MM-DD') " +
				")) ORDER BY PM.NAME ";

		return joinNames(sql, dataList);
	}

	// 오늘 이용 중인 교재의 업체명(쉼표 구분)
	public String getUserNowUseCompanyList(String user_rawid, String academy_rawid) {
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add("Y");
		dataList.add(user_rawid);
		dataList.add(academy_rawid);

		// Same book-period rule as the accumulated list, but fixed to today's database date and
		// without the monthly records.
		String sql = "SELECT PM.NAME FROM PARTNER_MST PM WHERE PM.SELECT_YN = ? AND PM.COMPANY_CD IN ( " +
				"    SELECT BM.COMPANY_CD FROM USER_BOOK_LINK_MST UB INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " +
				"    WHERE UB.USER_RAWID = ? AND UB.ACADEMY_RAWID = ? AND UB.START_DT <= TRUNC(SYSDATE) AND UB.END_DT >= TRUNC(SYSDATE) " +
				") ORDER BY PM.NAME ";

		return joinNames(sql, dataList);
	}

	/**
	 * Runs the name query on its own DAS3 with a null connection and joins names with commas, for
	 * example "A,B,C". Any exception is logged and the names collected so far are returned,
	 * possibly an empty string.
	 */
	private String joinNames(String sql, LinkedList<Object> dataList) {
		StringBuilder names = new StringBuilder();
		try {
			DAS3 nameDas = new DAS3(AppConfig.getInstance().getDBName());
			LinkedList<Object> rowset = nameDas.select(null, sql, dataList);
			for(int i=0; i<rowset.size(); i++) {
				names.append(i == 0 ? "" : ",").append(((LinkedHashMap<Object, Object>) rowset.get(i)).get("name"));
			}
		} catch(Exception e) {
			logger.error(e);
		}
		return names.toString();
	}

	// 학생의 정액제 상태: USER_MONTH_MST 와 그것이 가리키는 USER_MONTH_TRX (없으면 null)
	private LinkedHashMap<Object, Object> getUserMonth(String academy_rawid, String user_rawid) throws Exception {
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(academy_rawid);
		dataList.add(user_rawid);
		// A LEFT JOIN keeps a master row that has no linked transaction; its status and dates then
		// come back null.
		LinkedList<Object> rowset = das.select(null, "SELECT UMM.RAWID, UMT.TO_USE_STATUS_CD, TO_CHAR(UMT.APPLY_DT, 'YYYY-MM-DD') APPLY_DT, UMT.APPLY_CASH, TO_CHAR(UMT.STOP_DT, 'YYYY-MM-DD') STOP_DT " +
				"FROM USER_MONTH_MST UMM LEFT JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID " +
				"WHERE UMM.ACADEMY_RAWID = ? AND UMM.USER_RAWID = ? ", dataList);
		return rowset.size() > 0 ? (LinkedHashMap<Object, Object>) rowset.get(0) : null;
	}

	private LinkedHashMap<Object, Object> getUserMonthCashHst(String academy_rawid, String tempUser, String user_rawid, String academy_cash_hst_rawid,
			String create_dt, int applyCash, int refundCash, int refundRate, String start_dt, String end_dt) throws Exception {
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(academy_rawid);
		dataList.add(tempUser);
		// The most recent earlier cash history for the student gives the PREV values; ties on
		// CREATE_DT are broken by the larger rawid.
		LinkedList<Object> rowset = das.select(null, "SELECT NOW_TOTAL_USE, NOW_USE FROM USER_MONTH_CASH_HST WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? ORDER BY CREATE_DT DESC, RAWID DESC ", dataList);
		// Without an earlier row an empty map is used, so both PREV fields take objectNull's value
		// for a missing key.
		LinkedHashMap<Object, Object> prev = rowset.size() > 0 ? (LinkedHashMap<Object, Object>) rowset.get(0) : new LinkedHashMap<Object, Object>();

		LinkedHashMap<Object, Object> umchMap = new LinkedHashMap<Object, Object>();
		umchMap.put("RAWID+SEQ_USER_MONTH_CASH_HST.NEXTVAL", null);
		umchMap.put("ACADEMY_CASH_HST_RAWID", academy_cash_hst_rawid);
		umchMap.put("ACADEMY_RAWID", academy_rawid);
		umchMap.put("USER_RAWID", tempUser);
		umchMap.put("PREV_TOTAL_USE", CommonUtil.objectNull(prev.get("now_total_use")).toString());
		// The NOW values are read at this moment and become the PREV values of the student's next
		// cash history.
		umchMap.put("NOW_TOTAL_USE", getUserAccumulateCompanyList(academy_rawid, tempUser, "", ""));
		umchMap.put("PREV_USE", CommonUtil.objectNull(prev.get("now_use")).toString());
		umchMap.put("NOW_USE", getUserNowUseCompanyList(tempUser, academy_rawid));
		umchMap.put("WORKED_BY", "W");
		umchMap.put("APPLY_CASH", applyCash);
		umchMap.put("COMPANY_COUPON_COUNT", 0);
		umchMap.put("REFUND_CASH", refundCash);
		umchMap.put(dateFunc("START_DT", start_dt), null);
		umchMap.put(dateFunc("END_DT", end_dt), null);
		umchMap.put("REFUND_RATE", refundRate);
		umchMap.put("CREATE_BY", user_rawid);
		umchMap.put(timeFunc("CREATE_DT", create_dt), null);
		return umchMap;
	}

	// 학원 캐시 이력: USE_CASH 는 유료 캐시, FREE_CASH 는 무료 캐시 몫, REMAIN_CASH 는 처리 뒤 두 캐시의 합
	private LinkedHashMap<Object, Object> getAcademyCashHst(String academy_rawid, String user_rawid, String academy_cash_hst_rawid, String create_dt,
			String cash_use_type_cd, int applyUserCount, int nonApplyUserCount, int useCash, int useFreeCash, int remainCash) {
		// The rawid is the one reserved by the caller, so the student rows already built can
		// reference it.
		LinkedHashMap<Object, Object> chMap = new LinkedHashMap<Object, Object>();
		chMap.put("RAWID", academy_cash_hst_rawid);
		chMap.put("BUSINESS_TYPE", AppConfig.getInstance().getProperty("cash.business_type"));
		chMap.put("ACADEMY_RAWID", academy_rawid);
		chMap.put("CREATE_BY", user_rawid);
		chMap.put("USER_RAWID", user_rawid);
		chMap.put("CASH_USE_TYPE_CD", cash_use_type_cd);
		chMap.put("CREATE_TYPE_CD", "W");
		chMap.put("APPLY_USER_CNT", applyUserCount);
		chMap.put("NON_APPLY_USER_CNT", nonApplyUserCount);
		chMap.put("USE_CASH", useCash);
		chMap.put("FREE_CASH", useFreeCash);
		chMap.put("REMAIN_CASH", remainCash);
		chMap.put(timeFunc("CREATE_DT", create_dt), null);
		// The pay transaction and sample-class fields are fixed at 0 for these monthly-cash
		// records.
		chMap.put("SCALL_PAY_TRX_RAWID", 0);
		chMap.put("USE_SAMPLE_CLASS_COUNT", 0);
		chMap.put("REMAIN_SAMPLE_CLASS_COUNT", 0);
		chMap.put("CASH_TYPE_CD", "MC");
		return chMap;
	}

	/**
	 * Overwrites both balances for the academy and business type, so callers pass the final
	 * amounts; the CREATE_DT column is also reset to the current database time.
	 */
	private void updateAcademyCash(Connection conn, String academy_rawid, int remainCash, int freeCash) throws Exception {
		LinkedHashMap<Object, Object> cashUpdate = new LinkedHashMap<Object, Object>();
		cashUpdate.put("REMAIN_CASH", remainCash);
		cashUpdate.put("FREE_CASH", freeCash);
		cashUpdate.put("CREATE_DT+SYSDATE", null);
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(academy_rawid);
		dataList.add(AppConfig.getInstance().getProperty("cash.business_type"));
		das.update(conn, "ACADEMY_CASH_MST", cashUpdate, "WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?", dataList);
	}

	// 한 호출의 모든 기록이 같은 시각을 갖도록 DB 시각을 초 단위 문자열로 한 번 읽는다.
	private String getNowDt() throws Exception {
		// Requires das to have been set by a public method; the value is formatted to match the
		// pattern used by timeFunc.
		return ((LinkedHashMap<Object, Object>) das.select(null, "SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') NOW_DT FROM DUAL", null).get(0)).get("now_dt").toString();
	}

	// 시퀀스 이름은 바인드할 수 없어 이 클래스의 상수 이름만 붙인다.
	private String getSequence(String sequence) throws Exception {
		// The returned value is a string and is put into RAWID fields as is.
		return ((LinkedHashMap<Object, Object>) das.select(null, "SELECT " + sequence + ".NEXTVAL RAWID FROM DUAL", null).get(0)).get("rawid").toString();
	}

	/**
	 * Builds a column value that binds a "yyyy-MM-dd HH:mm:ss" text, as produced by getNowDt, into
	 * TO_DATE.
	 */
	private Function timeFunc(String column, String value) {
		Function func = new Function();
		func.columnName = column;
		func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
		func.funcList = new LinkedList<Object>();
		func.funcList.add(value);
		return func;
	}

	/**
	 * The date-only form, for yyyy-MM-dd values such as start_dt and the apply and stop dates.
	 */
	private Function dateFunc(String column, String value) {
		Function func = new Function();
		func.columnName = column;
		func.sentence = "TO_DATE(?, 'YYYY-MM-DD')";
		func.funcList = new LinkedList<Object>();
		func.funcList.add(value);
		return func;
	}

	private String getParam(JSONObject jsonReq, HttpServletRequest req, String key) {
		// When a JSON body is given, request parameters are not consulted at all, even for a key
		// the body lacks.
		return jsonReq != null ? CommonUtil.objectNull(jsonReq.get(key)).toString() : CommonUtil.voidNull(req.getParameter(key));
	}
}
