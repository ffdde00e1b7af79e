/*
 * Runs the coupon action endpoint against real database rows and checks the rows it leaves behind.
 * A one-time setup creates three billing academies, each with 1000 cash and a daily price of 10.
 * It also creates coupon pools of 20 (academy 67100) and 5 (academy 67200), and seven students.
 * Each test posts a method name and a user list through Json.call under an academy-head session,
 * then reads the database through count. Setup rows are shared by all tests, and academy 67300's
 * cash balance is changed by both cash tests.
 */
package com.torbefen.json.coupon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.json.Json;

/* /CouponAction.json: 쿠폰 이용 시작, 중지, 되돌리기와 정액제(캐시) 시작, 환불, 예약. 행 번호 671xx ~ 673xx */
class CouponStartStopTest
{
	static final String PATH = "/CouponAction.json";

	/**
	 * Returns today plus the given number of days as yyyy-MM-dd, the form that start_dt and the
	 * checks' TO_DATE expect. The int offset is multiplied by a long literal, so the arithmetic is
	 * done in long and cannot overflow. It adds whole 24-hour blocks to the current instant, so
	 * day(2) is the calendar date two days from now.
	 */
	static String day(int plus)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plus * 86400000L));
	}

	@BeforeAll
	static void rows() throws Exception
	{
		// Every academy gets the same cash setup: a balance of 1000 and a product price of 10 per
		// day. The cash test's 120, 880 and 930 come from these values.
		for (int a : new int[] { 67100, 67200, 67300 }) {
			Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, BILL_YN) VALUES (?, '과금 학원', 'Y')", a);
			Jobs.sql("INSERT INTO ACADEMY_CASH_MST (ACADEMY_RAWID, BUSINESS_TYPE, REMAIN_CASH, FREE_CASH) VALUES (?, '01', 1000, 0)", a);
			Jobs.sql("INSERT INTO ACADEMY_CASH_PRODUCT_MST (ACADEMY_RAWID, AC_PRICE) VALUES (?, 10)", a);
		}
		// Academy 67100 has 20 coupons, enough for the seven-day booking below; academy 67200 has
		// only 5, which is why its set_start is refused.
		Jobs.sql("INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, REMAIN_COUPON_COUNT) VALUES (67101, 67100, 'NC', 20)");
		Jobs.sql("INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, REMAIN_COUPON_COUNT) VALUES (67201, 67200, 'NC', 5)");
		// Integer division maps each student to an academy: 67111 / 100 * 100 is 67100 and 67211
		// becomes 67200. The login id is "u" followed by the number.
		for (int u : new int[] { 67111, 67112, 67113, 67211, 67311, 67312, 67313 })
			Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, TUTOR_YN) VALUES (?, '학생', ?, ?, 'N')", u, "u" + u, u / 100 * 100);
	}

	/**
	 * Builds an academy-head session (user_type A) whose rawid and academy_rawid are both the
	 * given academy id.
	 */
	static MockHttpSession academy(String rawid)
	{
		return Jobs.session("user_type", "A", "rawid", rawid, "academy_rawid", rawid, "user_id", "a" + rawid, "name", "원장");
	}

	/**
	 * Prepends UPDATE and returns the number of affected rows. Callers write updates that keep
	 * each value as it is and put the real condition in WHERE, so the result is the count of rows
	 * matching that condition; 0 means none matched.
	 */
	static int count(String sql, Object... args) throws Exception
	{
		return Jobs.sql("UPDATE " + sql, args);
	}

	@Test
	void setStartBooksSevenDaysAndStopCouponGivesTheCouponsBack() throws Exception
	{
		// Booking from two days ahead should consume seven coupons. The expected rows are seven
		// pending day rows (W), one start record of 7, a pool reduced from 20 to 13, and a
		// deduction history row (D) that carries both numbers.
		JSONObject json = Json.call(PATH, academy("67100"), "{'method':'set_start','user_list':'67111','start_dt':'" + day(2) + "'}");
		assertEquals(1L, json.get("RESULT_CODE"));
		assertEquals(1, count("USER_COUPON_MST SET CP_APPLY_YN = 'Y' WHERE USER_RAWID = 67111 AND CP_APPLY_YN = 'Y' AND CP_APPLY_DT = TO_DATE(?, 'YYYY-MM-DD')", day(2)));
		assertEquals(7, count("USER_COUPON_TRX SET APPLY_TYPE_CD = 'W' WHERE USER_RAWID = 67111"));
		assertEquals(1, count("COUPON_USE_TRX SET USE_COUPON_COUNT = 7 WHERE USER_RAWID = 67111 AND USE_COUPON_COUNT = 7 AND COUPON_WORK_TYPE_CD = 'S'"));
		assertEquals(1, count("ACADEMY_COUPON_MST SET REMAIN_COUPON_COUNT = 13 WHERE ACADEMY_RAWID = 67100 AND REMAIN_COUPON_COUNT = 13"));
		assertEquals(1, count("COUPON_HST SET USE_TYPE_CD = 'D' WHERE ACADEMY_RAWID = 67100 AND USE_TYPE_CD = 'D' AND APPLY_COUPON_CNT = 7 AND REMAIN_COUPON_CNT = 13"));

		// 아직 시작 전인 예약을 중지하면 예약일을 지우고 7개를 돌려준다
		assertEquals(1L, Json.call(PATH, academy("67100"), "{'method':'stop_coupon','user_list':'67111'}").get("RESULT_CODE"));
		// The stop clears the booking: the apply date becomes null and the flag N, the day rows
		// and the use record are gone, and the pool is back to 20. A history row of type R records
		// the returned 7.
		assertEquals(1, count("USER_COUPON_MST SET CP_APPLY_YN = 'N' WHERE USER_RAWID = 67111 AND CP_APPLY_YN = 'N' AND CP_APPLY_DT IS NULL"));
		assertEquals(0, count("USER_COUPON_TRX SET APPLY_TYPE_CD = 'W' WHERE USER_RAWID = 67111"));
		assertEquals(0, count("COUPON_USE_TRX SET USE_COUPON_COUNT = 7 WHERE USER_RAWID = 67111"));
		assertEquals(1, count("ACADEMY_COUPON_MST SET REMAIN_COUPON_COUNT = 20 WHERE ACADEMY_RAWID = 67100 AND REMAIN_COUPON_COUNT = 20"));
		assertEquals(1, count("COUPON_HST SET USE_TYPE_CD = 'R' WHERE ACADEMY_RAWID = 67100 AND USE_TYPE_CD = 'R' AND APPLY_COUPON_CNT = 7 AND REMAIN_COUPON_CNT = 20"));
	}

	@Test
	void stopEndsAnActiveCouponTodayAndUndoStopRestoresItsStart() throws Exception
	{
		// This coupon started three days ago and is already running. A stop moves its apply date
		// to today with flag N. undo_stop must bring back the start date from three days ago.
		Jobs.sql("INSERT INTO USER_COUPON_MST (RAWID, ACADEMY_RAWID, USER_RAWID, COUPON_TYPE, CP_APPLY_YN, CP_APPLY_DT, CREATE_DT) VALUES (67121, 67100, 67112, 'NC', 'Y', TRUNC(SYSDATE) - 3, SYSDATE - 3)");
		assertEquals(1L, Json.call(PATH, academy("67100"), "{'method':'stop_coupon','user_list':'67112'}").get("RESULT_CODE"));
		assertEquals(1, count("USER_COUPON_MST SET CP_APPLY_YN = 'N' WHERE RAWID = 67121 AND CP_APPLY_YN = 'N' AND CP_APPLY_DT = TRUNC(SYSDATE)"));

		assertEquals(1L, Json.call(PATH, academy("67100"), "{'method':'undo_stop','user_list':'67112'}").get("RESULT_CODE"));
		assertEquals(1, count("USER_COUPON_MST SET CP_APPLY_YN = 'Y' WHERE RAWID = 67121 AND CP_APPLY_YN = 'Y' AND CP_APPLY_DT = TRUNC(SYSDATE) - 3"));
	}

	@Test
	void setStartIsRefusedWhenTheAcademyHasTooFewCoupons() throws Exception
	{
		// With only 5 coupons in the pool the action answers -2 and writes no coupon row for the
		// student. An empty session gets -3 for the same request.
		assertEquals(-2L, Json.call(PATH, academy("67200"), "{'method':'set_start','user_list':'67211','start_dt':'" + day(1) + "'}").get("RESULT_CODE"));
		assertEquals(0, count("USER_COUPON_MST SET CP_APPLY_YN = 'Y' WHERE USER_RAWID = 67211"));
		assertEquals(-3L, Json.call(PATH, Jobs.session(), "{'method':'set_start','user_list':'67211','start_dt':'" + day(1) + "'}").get("RESULT_CODE"));
	}

	@Test
	void cashStartChargesTheDaysLeftInTheMonthAndCancelRefundsThem() throws Exception
	{
		// 2030-01-20 부터 말일까지 12일 x 10 = 120 캐시, 시작 전이라 예약('02')
		assertEquals(1L, Json.call(PATH, academy("67300"), "{'method':'set_start_cash','user_list':'67311','start_dt':'2030-01-20'}").get("RESULT_CODE"));
		// Only the booking charge is taken: 1000 - 120 = 880. The month row is in reserved status
		// '02' and the history row has type MCU.
		assertEquals(1, count("ACADEMY_CASH_MST SET REMAIN_CASH = 880 WHERE ACADEMY_RAWID = 67300 AND REMAIN_CASH = 880"));
		assertEquals(1, count("USER_MONTH_TRX SET APPLY_CASH = 120 WHERE USER_RAWID = 67311 AND TO_USE_STATUS_CD = '02' AND APPLY_CASH = 120 AND APPLY_DT = DATE '2030-01-20'"));
		assertEquals(1, count("ACADEMY_CASH_HST SET USE_CASH = 120 WHERE ACADEMY_RAWID = 67300 AND CASH_USE_TYPE_CD = 'MCU' AND USE_CASH = 120 AND REMAIN_CASH = 880"));

		// 시작일을 바꾸면 환불하고 새로 시작한다: 2030-01-25 부터 7일 x 10
		assertEquals(1L, Json.call(PATH, academy("67300"), "{'method':'modify_start_cash','user_list':'67311','start_dt':'2030-01-25'}").get("RESULT_CODE"));
		// The old 120 is refunded and the new 7 x 10 = 70 is charged: 880 + 120 - 70 = 930.
		assertEquals(1, count("ACADEMY_CASH_MST SET REMAIN_CASH = 930 WHERE ACADEMY_RAWID = 67300 AND REMAIN_CASH = 930"));

		// 시작 전에 취소하면 모두 돌려준다
		assertEquals(1L, Json.call(PATH, academy("67300"), "{'method':'cancel_start_cash','user_list':'67311'}").get("RESULT_CODE"));
		// Cancelling refunds the remaining 70, giving 930 + 70 = 1000. The month row moves from
		// '02' to '10' carrying 70, and a refund history row of type MUR carries 70.
		assertEquals(1, count("ACADEMY_CASH_MST SET REMAIN_CASH = 1000 WHERE ACADEMY_RAWID = 67300 AND REMAIN_CASH = 1000"));
		assertEquals(1, count("USER_MONTH_TRX SET APPLY_CASH = 70 WHERE USER_RAWID = 67311 AND FROM_USE_STATUS_CD = '02' AND TO_USE_STATUS_CD = '10' AND APPLY_CASH = 70"));
		assertEquals(1, count("ACADEMY_CASH_HST SET USE_CASH = 70 WHERE ACADEMY_RAWID = 67300 AND CASH_USE_TYPE_CD = 'MUR' AND USE_CASH = 70"));
	}

	@Test
	void cashBookingsAndStopsChangeTheMonthlyPlan() throws Exception
	{
		// Sets the day to 1 before adding a month, so the result is always the first day of next
		// month. Adding the month first on the 31st would land on the last day of the next month
		// instead.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DATE, 1);
		next.add(Calendar.MONTH, 1);
		String nextMonth = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());

		assertEquals(1L, Json.call(PATH, academy("67300"), "{'method':'saveCashBooking','user_list':'67312','apply_yn':'Y'}").get("RESULT_CODE"));
		// A booking with apply_yn Y is expected as a monthly-plan row (PAY_CD M) starting on the
		// first of next month; the date is bound as a yyyy-MM-dd string.
		assertEquals(1, count("BOOKING_APPLY_TRX SET APPLY_YN = 'Y' WHERE USER_RAWID = 67312 AND PAY_CD = 'M' AND APPLY_YN = 'Y' AND APPLY_DT = ?", nextMonth));

		// 쿠폰 중지 예약: 만들고, 날짜를 바꾸고, 지운다
		assertEquals(1L, Json.call(PATH, academy("67300"), "{'method':'stop_couponBooking','user_list':'67313','pay_cd':'C','apply_dt':'2030-02-01'}").get("RESULT_CODE"));
		assertEquals(1L, Json.call(PATH, academy("67300"), "{'method':'changeCouponStop','user_list':'67313','pay_cd':'C','apply_dt':'2030-03-01'}").get("RESULT_CODE"));
		// The changed booking carries the new date with APPLY_YN N. The delete call is sent with
		// an empty apply_dt and still leaves no row for the student.
		assertEquals(1, count("BOOKING_APPLY_TRX SET APPLY_YN = 'N' WHERE USER_RAWID = 67313 AND PAY_CD = 'C' AND APPLY_YN = 'N' AND APPLY_DT = '2030-03-01'"));
		assertEquals(1L, Json.call(PATH, academy("67300"), "{'method':'stopCouponDelete','user_list':'67313','pay_cd':'C','apply_dt':''}").get("RESULT_CODE"));
		assertEquals(0, count("BOOKING_APPLY_TRX SET APPLY_YN = 'N' WHERE USER_RAWID = 67313"));

		// 정액제 이용 중인 학생(67312)의 중지 예약을 취소하면 앞의 이용 기록으로 돌아간다
		// (중지 예약 setCashCancleReservation 은 Oracle 에서만 돈다: 시퀀스 값을 NEXTVAL 이라는 이름으로 읽는데 H2 는 이름이 다르다)
		assertEquals(1L, Json.call(PATH, academy("67300"), "{'method':'set_start_cash','user_list':'67312','start_dt':'" + day(0) + "'}").get("RESULT_CODE"));
		// The stop booking is inserted by hand as a change from '01' to '06', created one day
		// later than the start row. The master row is then pointed at it.
		Jobs.sql("INSERT INTO USER_MONTH_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, FROM_USE_STATUS_CD, TO_USE_STATUS_CD, STOP_DT, CREATE_DT) VALUES (67322, 67300, 67312, '01', '06', DATE '2030-12-31', SYSDATE + 1)");
		Jobs.sql("UPDATE USER_MONTH_MST SET USER_MONTH_TRX_RAWID = 67322 WHERE USER_RAWID = 67312");
		assertEquals(1L, Json.call(PATH, academy("67300"), "{'method':'setCashStopCancle','user_list':'67312'}").get("RESULT_CODE"));
		// The cancel removes the stop-booking row. It points the master back at the '01' row, as
		// checked by the subquery.
		assertEquals(0, count("USER_MONTH_TRX SET STOP_DT = STOP_DT WHERE RAWID = 67322"));
		assertEquals(1, count("USER_MONTH_MST SET WORKED_BY = 'W' WHERE USER_RAWID = 67312 AND USER_MONTH_TRX_RAWID = (SELECT RAWID FROM USER_MONTH_TRX WHERE USER_RAWID = 67312 AND TO_USE_STATUS_CD = '01')"));

		// 중지일 바꾸기
		Jobs.sql("INSERT INTO USER_MONTH_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, TO_USE_STATUS_CD, STOP_DT) VALUES (67321, 67300, 67313, '06', DATE '2030-05-01')");
		// The stop date moves to the new value, and MODIFY_USER_TYPE records that an academy head
		// (A) made the change.
		assertEquals(1L, Json.call(PATH, academy("67300"), "{'method':'changeMonthStop','user_list':'67313','stop_dt':'2030-06-01','user_month_trx_rawid':'67321'}").get("RESULT_CODE"));
		assertEquals(1, count("USER_MONTH_TRX SET STOP_DT = STOP_DT WHERE RAWID = 67321 AND STOP_DT = DATE '2030-06-01' AND MODIFY_USER_TYPE = 'A'"));
	}

	@Test
	void modifyStartNeedsACouponRowOfTheStudent() throws Exception
	{
		// 새 예약일 7개를 만드는 TO_DATE(?, 'YYYY-MM-DD') + ? 는 Oracle 에서만 돈다 (H2 는 바인드 값과 날짜의 덧셈 형을 모른다)
		assertEquals(-1L, Json.call(PATH, academy("67100"), "{'method':'modify_start','user_list':'67211','start_dt':'" + day(3) + "'}").get("RESULT_CODE"));
	}
}
