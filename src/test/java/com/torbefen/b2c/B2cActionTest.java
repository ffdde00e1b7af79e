/*
 * Exercises the B2C coupon JSON endpoint through Json.call, using a mocked student session for
 * each seeded member. The first test runs a fixed sequence: status, then register, then confirm.
 * It feeds the lStart and lEnd values from the register response into the confirm call, so
 * register must come before confirm. Member 66701 works only with the unowned coupon, while member
 * 66702 owns the used coupon and is the one who chooses books. The coupon and book tests therefore
 * touch different members' rows.
 */
package com.torbefen.b2c;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.json.Json;

/* /B2cAction.json: 개인(B2C) 회원의 기간 쿠폰번호 등록, 교재 선택, 쿠폰 내역. 행 번호 667xx */
class B2cActionTest
{
	static final String PATH = "/B2cAction.json";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID) VALUES (66701, '개인일', 'b2c66701', 5185)");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID) VALUES (66702, '개인이', 'b2c66702', 5185)");
		// The five placeholders are RAWID, COUPON_ID, PERIOD_MONTH, USE_YN and USER_RAWID. Every
		// coupon gets START_DT yesterday and END_DT sixty days ahead, so the period covers today.
		String coupon = "INSERT INTO B2C_COUPON_MST (RAWID, COUPON_ID, PERIOD_MONTH, PAY_TYPE, PRICE, USE_YN, USER_RAWID, USE_DT, START_DT, END_DT, DEL_YN) "
				+ "VALUES (?, ?, ?, 'CARD', 30000, ?, ?, SYSDATE, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 60, 'N')";
		// Unused coupon with a null USER_RAWID. Member 66701 registers it below.
		Jobs.sql(coupon, 66711, "B2C-66711", 3, "N", null);
		// Already used by member 66702, so another member registering it gets code 2. It is also
		// the only row in 66702's coupon list.
		Jobs.sql(coupon, 66712, "B2C-66712", 1, "Y", 66702);
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_NAME, COMPANY_CD) VALUES (66721, 'Story Town 667', 'C667')");
	}

	/**
	 * Student session at academy 5185 whose user_id is "b2c" plus the rawid, e.g. "66701" gives
	 * "b2c66701", matching the seeded USER_MST rows.
	 */
	static MockHttpSession member(String rawid)
	{
		return Jobs.session("user_type", "S", "rawid", rawid, "user_id", "b2c" + rawid, "academy_rawid", "5185");
	}

	@Test
	void aMemberChecksRegistersAndConfirmsAPeriodCoupon() throws Exception
	{
		// Before any registration the member has no active coupon, so status answers use_yn N.
		assertEquals("N", Json.call(PATH, member("66701"), null, "method=status_b2c_coupon").get("use_yn"));

		// Register only checks the coupon here: RESULT_CODE 1 means usable, and the answer carries
		// the dates that confirm needs.
		JSONObject check = Json.call(PATH, member("66701"), null, "method=register_b2c_coupon", "coupon_id=B2C-66711");
		assertEquals("1", check.get("RESULT_CODE"));
		// start_dt is today's date in yyyy-MM-dd, not the seeded START_DT of yesterday, so the
		// period starts from the day of registration.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, check.get("start_dt"));
		// RESULT_CODE is 2 for a coupon already used by another member and 0 for an unknown coupon
		// id.
		assertEquals("2", Json.call(PATH, member("66701"), null, "method=register_b2c_coupon", "coupon_id=B2C-66712").get("RESULT_CODE"));
		assertEquals("0", Json.call(PATH, member("66701"), null, "method=register_b2c_coupon", "coupon_id=NONE-667").get("RESULT_CODE"));

		// Passing the check step's lStart and lEnd makes confirm store the same end date that
		// register showed, which the next assertion checks.
		JSONObject confirm = Json.call(PATH, member("66701"), null, "method=confirm_b2c_coupon", "coupon_id=B2C-66711",
				"lStart=" + check.get("lStart"), "lEnd=" + check.get("lEnd"));
		assertEquals("1", confirm.get("RESULT_CODE"));
		assertEquals(check.get("end_dt"), confirm.get("end_dt"));
		// After confirm, status turns to use_yn Y and reports the registered coupon id.
		JSONObject status = Json.call(PATH, member("66701"), null, "method=status_b2c_coupon");
		assertEquals("Y", status.get("use_yn"));
		assertEquals("B2C-66711", status.get("coupon_id"));
	}

	@Test
	void aMemberChoosesBooksForTheCouponPeriod() throws Exception
	{
		// The period answer's period_list is passed back unchanged to book_b2c_register.
		JSONObject period = Json.call(PATH, member("66702"), null, "method=book_b2c_period");
		assertEquals("1", period.get("RESULT_CODE"));
		String periodList = (String) period.get("period_list");

		// A successful book registration answers with an empty JSON object, compared as raw text
		// through Json.request.
		assertEquals("{}", Json.text(Json.request(PATH, member("66702"), null, "method=book_b2c_register", "chk_right_rawid=66721", "period_list=" + periodList)));
		period = Json.call(PATH, member("66702"), null, "method=book_b2c_period");
		// book_list is a JSON object keyed row0, row1 and so on, each row holding book_name.
		assertEquals("Story Town 667", ((JSONObject) ((JSONObject) period.get("book_list")).get("row0")).get("book_name"));
	}

	@Test
	void getCouponListShowsTheMembersRegisteredCoupons() throws Exception
	{
		// Empty start_date and end_date leave the list unnarrowed. CARD matches the seeded
		// PAY_TYPE, so count is 1.
		JSONObject list = Json.call(PATH, member("66702"), null, "method=get_coupon_list", "payment=CARD", "start_date=", "end_date=");
		assertEquals("1", list.get("count"));
		assertEquals("B2C-66712", ((JSONObject) list.get("row0")).get("coupon_id"));
	}
}
