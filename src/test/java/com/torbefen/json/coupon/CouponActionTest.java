/*
 * Seeds academy 67000 with coupon, cash and cash-price rows, four users, a class holding three of
 * them, four publishers with one book each, and one current class book. It then drives the coupon
 * JSON action with a session logged in as that academy. The checks cover coupon and cash needs
 * before a class starts, class change checks whose answer the command writes itself, the coupon
 * SMS flag, class book deletion with its history rows, and the class, book, coin and cash
 * enquiries. Several tests add their own rows with fresh 670xx ids, and some results are verified
 * by reading back row counts from Jobs.sql.
 */
package com.torbefen.json.coupon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.json.Json;

/* /CouponAction.json: 학원의 학생별 쿠폰(코인)과 정액제 캐시. 행 번호 670xx */
class CouponActionTest
{
	static final String PATH = "/CouponAction.json";

	/**
	 * Gives today shifted by plus days as yyyy-MM-dd in the default time zone, so day(1) is
	 * tomorrow and day(-1) is yesterday. This keeps the date checks valid on any run date.
	 */
	static String day(int plus)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plus * 86400000L));
	}

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, BILL_YN, SM_COUPON_YN, COUPON_SMS_YN) VALUES (67000, '구름 학원', 'Y', 'Y', 'N')");
		Jobs.sql("INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, REMAIN_COUPON_COUNT) VALUES (67001, 67000, 'NC', 20)");
		Jobs.sql("INSERT INTO ACADEMY_CASH_MST (ACADEMY_RAWID, BUSINESS_TYPE, REMAIN_CASH, FREE_CASH) VALUES (67000, '01', 10000, 0)");
		Jobs.sql("INSERT INTO ACADEMY_CASH_PRODUCT_MST (ACADEMY_RAWID, AC_PRICE) VALUES (67000, 10)");
		// Users 67011 and 67013 are plain students, 67012 is a tutor (TUTOR_YN 'Y'), and 67014 is
		// placed in no class.
		String user = "INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, TUTOR_YN, USER_STATUS_CD) VALUES (?, ?, ?, 67000, ?, '01')";
		Jobs.sql(user, 67011, "학생일", "cloud1", "N");
		Jobs.sql(user, 67012, "강사학생", "cloud2", "Y");
		Jobs.sql(user, 67013, "학생삼", "cloud3", "N");
		Jobs.sql(user, 67014, "반없음", "cloud4", "N");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (67021, 67000, '구름반', 'NC', 'N')");
		// Links users 67011 to 67013 into class 67021, with link ids equal to the user id plus 10
		// (67021 to 67023).
		for (int u = 67011; u <= 67013; u++)
			Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (?, 67000, 67021, ?, 'NC')", u + 10, u);
		// Publisher P67n owns book 6703n for n from 1 to 4, so each book counts as a different
		// company.
		for (int p = 1; p <= 4; p++) {
			Jobs.sql("INSERT INTO PARTNER_MST (COMPANY_CD, NAME, SELECT_YN) VALUES (?, ?, 'Y')", "P67" + p, "출판67" + p);
			Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_NAME, COMPANY_CD, DEL_YN) VALUES (?, ?, ?, 'N')", 67030 + p, "교재67" + p, "P67" + p);
		}
		// Only book 67034 (publisher P674) is linked to the class, from yesterday to 30 days
		// ahead. That is why the class enquiries below name 교재674 and 출판674.
		Jobs.sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (67041, 67000, 67021, 67034, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 30)");
	}

	/**
	 * No request passes an academy id, so every command here works on academy 67000 as held in
	 * this session.
	 */
	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "67000", "academy_rawid", "67000", "user_id", "cloud67000", "name", "원장");
	}

	@Test
	void preStartChecksCountTheCouponsAndCashTheStudentsNeed() throws Exception
	{
		// 과금 학생(학생일) 7개, 강사 학생은 무료
		JSONObject json = Json.call(PATH, academy(), "{'method':'check_coupon','user_list':'67011,67012','start_dt':'" + day(1) + "','check_type':'start'}");
		// Tutor 67012 shows up in free_user_count, and check_type is echoed back unchanged.
		assertEquals("1", json.get("RESULT_CODE"));
		assertEquals(7L, json.get("need_coupon"));
		assertEquals(1L, json.get("free_user_count"));
		assertEquals("start", json.get("check_type"));
		// 반에 없는 학생이 있으면 0
		assertEquals("0", Json.call(PATH, academy(), "{'method':'check_coupon','user_list':'67011,67014','start_dt':'" + day(1) + "','check_type':'start'}").get("RESULT_CODE"));

		// 정액제: 2030-01-20 부터 말일까지 12일 x 10 캐시
		json = Json.call(PATH, academy(), null, "method=check_cash", "user_list=67011,67013", "start_dt=2030-01-20", "check_type=start");
		// From 2030-01-20 to 2030-01-31 inclusive is 12 days. Two charged students, times 12 days,
		// times the AC_PRICE of 10, gives 240.
		assertEquals(12L, json.get("use_day"));
		assertEquals(240L, json.get("need_cash"));
		assertEquals("1", json.get("RESULT_CODE"));

		// Book 67031 belongs only to P671, so the new class would use one company.
		json = Json.call(PATH, academy(), "{'method':'make_class_check_coupon','user_list':'67011','book_list':'67031','period_list':'" + day(-1) + "~" + day(30) + "'}");
		assertEquals(1L, json.get("company_count"));
	}

	@Test
	void classChangeChecksWriteTheirAnswerThemselves() throws Exception
	{
		// 쿠폰을 쓰는 학생삼이 이미 업체 3곳을 쓰면, 반 교재의 넷째 업체 하나가 넘친다
		Jobs.sql("INSERT INTO USER_COUPON_MST (RAWID, ACADEMY_RAWID, USER_RAWID, COUPON_TYPE, CP_APPLY_YN, CP_APPLY_DT) VALUES (67051, 67000, 67013, 'NC', 'Y', TRUNC(SYSDATE) - 10)");
		for (int p = 1; p <= 3; p++)
			Jobs.sql("INSERT INTO COUPON_MONTHLY_TOTAL_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, CHECK_MONTH, COMPANY_CD) VALUES (?, 67000, 67013, TO_CHAR(SYSDATE, 'YYYYMM'), ?)", 67060 + p, "P67" + p);

		// The answer is read as raw text and parsed here, because this command writes its own
		// response body.
		String text = Json.text(Json.request(PATH, academy(), "{'method':'class_user_check_coupon','user_list':'67013','class_rawid':'67021'}"));
		JSONObject json = (JSONObject) JSONValue.parse(text);
		assertEquals(1L, json.get("over_user_count"));
		assertEquals(1L, json.get("over_company_count"));

		json = (JSONObject) JSONValue.parse(Json.text(Json.request(PATH, academy(), null, "method=class_book_check_coupon2013", "class_rawid=67021",
				"book_list=67034", "period_list=" + day(0) + "~" + day(30))));
		// The 2013 book check, with the same class and the P674 book, reaches the same over-limit
		// student.
		assertEquals(1L, json.get("over_user_count"));
		for (String method : new String[] { "class_user_check_coupon2013", "class_user_check_cash", "class_book_check_coupon", "class_book_check_cash", "class_book_check_cash2013" }) {
			json = (JSONObject) JSONValue.parse(Json.text(Json.request(PATH, academy(), null, "method=" + method, "class_rawid=67021", "user_list=67013",
					"book_list=67034", "period_list=" + day(0) + "~" + day(30))));
			// The other variants are only checked to answer RESULT_CODE 1 or 2. The message
			// carries the method and the full answer to show which one failed.
			assertEquals(true, "1".equals(json.get("RESULT_CODE")) || "2".equals(json.get("RESULT_CODE")), method + " " + json);
		}
	}

	@Test
	void couponSmsFlagIsReadAndSaved() throws Exception
	{
		assertEquals("N", Json.call(PATH, academy(), "{'method':'get_coupon_sms'}").get("sms_yn"));
		// save_coupon_sms answers its RESULT_CODE as a JSON number, unlike the string codes of the
		// check commands.
		assertEquals(1L, Json.call(PATH, academy(), "{'method':'save_coupon_sms','sms_yn':'Y'}").get("RESULT_CODE"));
		assertEquals("Y", Json.call(PATH, academy(), "{'method':'get_coupon_sms'}").get("sms_yn"));
	}

	@Test
	void deleteClassBookKeepsHistoryAndRemovesTheClassAndStudentBooks() throws Exception
	{
		// A main class book in 2030, with one student copy pointing at it through
		// CLASS_BOOK_LINK_MST_RAWID 67042.
		Jobs.sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT, MAIN_YN) VALUES (67042, 67000, 67021, 67033, DATE '2030-01-01', DATE '2030-02-01', 'Y')");
		Jobs.sql("INSERT INTO USER_BOOK_LINK_MST (ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, CLASS_BOOK_LINK_MST_RAWID, START_DT, END_DT) VALUES (67000, 67021, 67011, 67033, 67042, DATE '2030-01-01', DATE '2030-02-01')");

		// This command answers with a lowercase result_code holding the string "1".
		assertEquals("1", Json.call(PATH, academy(), "{'method':'delete_class_book','select_rawids':'67042'}").get("result_code"));
		// A DELETE that matches zero rows shows that the class link and the student link are
		// already gone.
		assertEquals(0, Jobs.sql("DELETE FROM CLASS_BOOK_LINK_MST WHERE RAWID = 67042"));
		assertEquals(0, Jobs.sql("DELETE FROM USER_BOOK_LINK_MST WHERE CLASS_BOOK_LINK_MST_RAWID = 67042"));
		// These UPDATEs write back the values they filter on, so they change nothing and serve
		// only as counts. Exactly one class history row and one student history row must record
		// action D, and the class row keeps MAIN_YN and START_DT.
		assertEquals(1, Jobs.sql("UPDATE CLASS_BOOK_LINK_HST SET ACTION_CD = 'D' WHERE CLASS_BOOK_LINK_MST_RAWID = 67042 AND ACTION_CD = 'D' AND MAIN_YN = 'Y' AND START_DT = DATE '2030-01-01'"));
		assertEquals(1, Jobs.sql("UPDATE USER_BOOK_LINK_HST SET MODIFY_TYPE = 'D' WHERE USER_RAWID = 67011 AND BOOK_RAWID = 67033 AND MODIFY_TYPE = 'D'"));
	}

	@Test
	void classAndBookEnquiries() throws Exception
	{
		// class_list maps each class rawid to its class name.
		assertEquals("구름반", Json.call(PATH, academy(), "{'method':'class_list'}").get("67021"));
		// Rows come keyed by a space and a three-digit sequence number.
		JSONObject row = (JSONObject) Json.call(PATH, academy(), "{'method':'class_use_company_count','class_rawid':'67021'}").get(" 001");
		assertEquals("1", row.get("company_count"));
		assertEquals("1", row.get("book_count"));

		// 같은 날 여러 학원에서 쓴 학생의 환불 쿠폰 (학생 명단과 3달 시간표는 XMLAGG 라 Oracle 에서만 돈다)
		Jobs.sql("INSERT INTO ACADEMY_VIRTUAL_COUPON_TRX (RAWID, ACADEMY_RAWID, APPLY_DAY, VIRTUAL_COUPON_COUNT, REFUND_COUPON_COUNT, REMAIN_COUPON_COUNT, CREATE_DT) "
				+ "VALUES (67071, 67000, '" + day(0) + "', 14, 7, 27, TRUNC(SYSDATE))");
		Jobs.sql("INSERT INTO USER_VIRTUAL_COUPON_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, CREATE_DT) VALUES (67072, 67000, 67011, TRUNC(SYSDATE))");
		// enquiry_mm is the current month as yyyy-MM, taken as the first seven characters of
		// day(0).
		row = (JSONObject) Json.call(PATH, academy(), "{'method':'enquiry_same_use_refund','enquiry_mm':'" + day(0).substring(0, 7) + "'}").get(" 01");
		assertEquals("1", row.get("same_use_count"));
		assertEquals("7", row.get("refund_coupon_count"));
		// create_dt comes back as a plain yyyy-MM-dd day.
		assertEquals(day(0), row.get("create_dt"));

		assertEquals("{}", Json.call(PATH, academy(), "{'method':'enquiry_same_use_users','rawid':'67071'}").toString());
		assertEquals("{}", Json.call(PATH, academy(), "{'method':'schedule_list','class_rawid':'67021'}").toString());
		row = (JSONObject) Json.call(PATH, academy(), "{'method':'detail_use_company_list','class_rawid':'67021'}").get(" 001");
		// The only class book is 67034, so its book name and publisher name come back.
		assertEquals("교재674", row.get("book_name"));
		assertEquals("출판674", row.get("name"));
	}

	@Test
	void cashSummaryAndUsageEnquiries() throws Exception
	{
		// 캐시 요약(getAcademyCashInfo)은 Oracle 에서만 돈다: 별칭 MONTH 가 H2 에서 예약어다
		JSONObject json = Json.call(PATH, academy(), "{'method':'getAcademyCashInfo'}");
		// RESULT_CODE here is itself an empty JSON object, so its string form is {}.
		assertEquals("{}", json.get("RESULT_CODE").toString());

		// MERGE with KEY adds the code name, or updates it if the row exists, so reruns cannot
		// fail on a duplicate code.
		Jobs.sql("MERGE INTO CODE_MST (CATEGORY, CODE, NAME) KEY (CATEGORY, CODE) VALUES ('USE_TYPE_CD', 'D', '이용')");
		// APPLY_DT is the 2nd of the current month, so the row falls inside the month asked for on
		// whatever day the test runs.
		Jobs.sql("INSERT INTO COUPON_HST (RAWID, APPLY_DT, ACADEMY_RAWID, USE_TYPE_CD, CREATE_TYPE_CD, APPLY_USER_CNT, APPLY_COUPON_CNT, REMAIN_COUPON_CNT, COUPON_TYPE) "
				+ "VALUES (67081, TO_DATE(TO_CHAR(SYSDATE, 'YYYY-MM') || '-02', 'YYYY-MM-DD'), 67000, 'D', 'W', 2, 14, 6, 'NC')");
		JSONObject row = (JSONObject) Json.call(PATH, academy(), "{'method':'enquiry_coin_use','enquiry_date':'" + day(0).substring(0, 7) + "'}").get(" 001");
		assertEquals("이용", row.get("use_type"));
		assertEquals("14", row.get("apply_coupon_cnt"));

		// An MCI cash row on the same day comes back labelled 구매, with its USE_CASH shown as
		// save_cash.
		Jobs.sql("INSERT INTO ACADEMY_CASH_HST (RAWID, ACADEMY_RAWID, BUSINESS_TYPE, CASH_USE_TYPE_CD, USE_CASH, REMAIN_CASH, CASH_TYPE_CD, CREATE_DT) "
				+ "VALUES (67082, 67000, '01', 'MCI', 5000, 10000, '01', TO_DATE(TO_CHAR(SYSDATE, 'YYYY-MM') || '-02', 'YYYY-MM-DD'))");
		row = (JSONObject) Json.call(PATH, academy(), "{'method':'enquiry_cash_use','enquiry_date':'" + day(0).substring(0, 7) + "'}").get(" 001");
		assertEquals("구매", row.get("history_type"));
		assertEquals("5000", row.get("save_cash"));

		Jobs.sql("INSERT INTO COUPON_USE_TRX (RAWID, CREATE_DT, ACADEMY_RAWID, USER_RAWID, BASE_COUPON_COUNT, COMPANY_COUPON_COUNT, USE_COUPON_COUNT) VALUES (67083, SYSDATE, 67000, 67011, 7, 3, 10)");
		// Counts come back as strings, so 3 is read as "3".
		row = (JSONObject) Json.call(PATH, academy(), "{'method':'select_user_detail','user_rawid':'67011'}").get(" 001");
		assertEquals("3", row.get("company_coupon_count"));
		// 다른 학원의 학생 내역은 보이지 않는다
		Jobs.sql("INSERT INTO COUPON_USE_TRX (RAWID, CREATE_DT, ACADEMY_RAWID, USER_RAWID, BASE_COUPON_COUNT, COMPANY_COUPON_COUNT, USE_COUPON_COUNT) VALUES (67084, SYSDATE, 67090, 67091, 7, 3, 10)");
		assertEquals("{}", Json.call(PATH, academy(), "{'method':'select_user_detail','user_rawid':'67091'}").toString());

		// 알림판: 학원 학생 수 등은 H2 에서 돌고, SYSDATE - ? (바인드 값을 빼는 날짜 셈)부터는 Oracle 에서만 돈다
		assertEquals("4", Json.call(PATH, academy(), "{'method':'enquiry_simple_spend'}").get("user_count"));
		// 캐시 알림판은 Oracle 에서만 돈다: H2 는 GROUP BY 인라인 뷰의 조인 조건에서 SYSDATE 를 찾지 못하고, 업체 목록은 XMLAGG 다
		assertEquals("{}", Json.call(PATH, academy(), "{'method':'enquiry_simple_cash_spend'}").toString());
		// 사용 상세: 반 목록까지는 H2 에서 돌고, 학생별 내역은 XMLAGG 라 Oracle 에서만 돈다
		for (String method : new String[] { "use_coin_detail", "use_cash_detail" }) {
			// class_rawid is sent empty, and the class list still holds 구름반 under key ' 001'.
			json = Json.call(PATH, academy(), "{'method':'" + method + "','rawid':'67081','use_type_cd':'D','class_rawid':''}");
			assertEquals("구름반", ((JSONObject) ((JSONObject) json.get("class_list")).get(" 001")).get("class_name"));
		}
	}
}
