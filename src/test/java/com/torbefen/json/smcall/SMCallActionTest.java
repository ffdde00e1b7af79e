/*
 * Tests the SM Call payment and point endpoint for one academy with a balance of 700. Its cash
 * history holds a 1000-point charge followed by a 300-point use, and the use is tied to a call
 * order for one student in one class. Each payment step returns an order id (LGD_OID) and leaves
 * two rows: a pending PG status row and an unpaid order row in the table for that product kind.
 * remove_pay_info must refuse another academy's order and cancel each kind in its own way. The
 * enquiry methods return their numbers as strings.
 */
package com.torbefen.json.smcall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.json.Json;

/* /SMCall/CallPoint.json: SM Call 포인트, 코인, 첨삭의 결제창 정보와 포인트 내역. 행 번호 664xx */
class SMCallActionTest
{
	static final String PATH = "/SMCall/CallPoint.json";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, EMAIL, CELL_NUMBER) VALUES (66401, '바다 학원', 'sea@example.com', '010-2222-3333')");
		Jobs.sql("INSERT INTO ACADEMY_CASH_MST (ACADEMY_RAWID, BUSINESS_TYPE, REMAIN_CASH) VALUES (66401, '01', 700)");
		// The bound values, in order, are the rawid, use type, used amount, remaining balance,
		// linked call order (null for a charge) and creation time.
		String hst = "INSERT INTO ACADEMY_CASH_HST (RAWID, ACADEMY_RAWID, BUSINESS_TYPE, CASH_USE_TYPE_CD, USE_CASH, REMAIN_CASH, SCALL_PAY_TRX_RAWID, CREATE_DT) "
				+ "VALUES (?, 66401, '01', ?, ?, ?, ?, TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS'))";
		Jobs.sql(hst, 66411, "I", 1000, 1000, null, "2030-01-02 10:00:00");
		// The use of 300 leaves 700 and is linked to call order 66421, which the detail view below
		// reads.
		Jobs.sql(hst, 66412, "U", 300, 700, 66421, "2030-01-05 10:00:00");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID) VALUES (66431, '윤서', 'yoonseo')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME) VALUES (66441, 66401, '파도반')");
		Jobs.sql("INSERT INTO SCALL_PRODUCT_MST (RAWID, CALL_TYPE_CD, CALL_TIME, USER_COUNT) VALUES (66451, 'P', 20, 1)");
		Jobs.sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, CALL_CLASS_CD, SCALL_PRODUCT_RAWID, START_DT, END_DT, TOT_PRICE, CREATE_DT) "
				+ "VALUES (66421, 66401, '01', 66451, DATE '2030-01-07', DATE '2030-02-03', 300, DATE '2030-01-05')");
		Jobs.sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, USER_RAWID, CLASS_RAWID) VALUES (66422, 66421, 66431, 66441)");
	}

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "66401", "academy_rawid", "66401", "user_id", "sea66401", "name", "원장");
	}

	@Test
	void payStep1RecordsAnUnpaidPointOrder() throws Exception
	{
		// A point purchase answers "01" with merchant id tsm_smcall and the buyer phone taken from
		// the academy row.
		JSONObject json = Json.call(PATH, academy(), "{'method':'pay_step1','LGD_PRODUCTINFO':'SM Call 포인트 1000','LGD_AMOUNT':'11000','pay_type':'SC0010','func_name':'payPoint'}");
		assertEquals("01", json.get("RESULT_CODE"));
		assertEquals("payPoint", json.get("func_name"));
		assertEquals("tsm_smcall", json.get("LGD_MID"));
		assertEquals("010-2222-3333", json.get("LGD_BUYERPHONE"));
		String oid = (String) json.get("LGD_OID");
		assertEquals(1, Jobs.sql("UPDATE COMMON_PG_STATUS_TRX SET LGD_TID = NULL WHERE LGD_OID = ? AND RESULT_METHOD = 'call_point'", oid));
		// The unpaid cash order keeps the full 11000, business type '01', and the academy as its
		// creator.
		assertEquals(1, Jobs.sql("UPDATE ACADEMY_CASH_TRX SET DEL_YN = 'N' WHERE LGD_OID = ? AND PAY_YN = 'N' AND PAY = 11000 AND BUSINESS_TYPE = '01' AND CREATE_BY = 66401", oid));
	}

	@Test
	void payStep2RecordsACoinOrderAndAWritingOrderAndRemovePayInfoCancelsThem() throws Exception
	{
		// A coin purchase uses merchant id tsm_cash and records 100 coins for 50000 in the coupon
		// transaction table.
		JSONObject coin = Json.call(PATH, academy(), "{'method':'pay_step2','LGD_PRODUCTINFO':'코인 100','LGD_AMOUNT':'50000','pay_type':'SC0010','pay_type1':'SC0010',"
				+ "'func_name':'payCoin','total_pay_coin':'100','total_coin_price':'50000'}");
		assertEquals("01", coin.get("RESULT_CODE"));
		assertEquals("tsm_cash", coin.get("LGD_MID"));
		String oid = (String) coin.get("LGD_OID");
		assertEquals(1, Jobs.sql("UPDATE COMMON_PG_STATUS_TRX SET LGD_TID = NULL WHERE LGD_OID = ? AND RESULT_METHOD = 'coin_buy'", oid));
		assertEquals(1, Jobs.sql("UPDATE ACADEMY_COUPON_TRX SET PAY_YN = 'N' WHERE LGD_OID = ? AND PAY_YN = 'N' AND PAY_COUPON_COUNT = 100 AND PAY = 50000 AND ACADEMY_RAWID = 66401", oid));

		// 다른 학원은 이 주문을 지우지 못한다
		assertEquals("0", Json.call(PATH, Jobs.session("user_type", "A", "rawid", "66402", "academy_rawid", "66402"), "{'method':'remove_pay_info','LGD_OID':'" + oid + "'}").get("RESULT_CODE"));
		assertEquals("01", Json.call(PATH, academy(), "{'method':'remove_pay_info','LGD_OID':'" + oid + "'}").get("RESULT_CODE"));
		// After cancelling, the coin order and its PG row are deleted outright. The cash row with
		// the same order id stays but is marked DEL_YN Y.
		assertEquals(0, Jobs.sql("DELETE FROM ACADEMY_COUPON_TRX WHERE LGD_OID = ?", oid));
		assertEquals(0, Jobs.sql("DELETE FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ?", oid));
		assertEquals(1, Jobs.sql("UPDATE ACADEMY_CASH_TRX SET DEL_YN = 'Y' WHERE LGD_OID = ? AND DEL_YN = 'Y'", oid));

		Thread.sleep(1100);	// 주문번호는 초 단위 시각으로 만든다
		// The writing order is sent as form parameters, not as a JSON body.
		JSONObject writing = Json.call(PATH, academy(), null, "method=pay_step2", "LGD_PRODUCTINFO=첨삭 10회", "LGD_AMOUNT=20000", "pay_type=SC0030",
				"pay_type1=SC0030", "func_name=payWriting", "writing_check_count=10", "product_rawid=3", "writing_pay=20000");
		oid = (String) writing.get("LGD_OID");
		assertEquals(1, Jobs.sql("UPDATE COMMON_PG_STATUS_TRX SET LGD_TID = NULL WHERE LGD_OID = ? AND RESULT_METHOD = 'writing_buy'", oid));
		// The writing order stores the requester's name and user type from the session.
		assertEquals(1, Jobs.sql("UPDATE WRITING_PAY_TRX SET DEL_YN = 'N' WHERE LGD_OID = ? AND PAY_YN = 'N' AND WRITING_CHECK_COUNT = 10 AND REQ_NAME = '원장' AND USER_TYPE = 'A'", oid));
		Json.call(PATH, academy(), null, "method=remove_pay_info", "LGD_OID=" + oid);
		// Cancelling a writing order keeps the row, marks it deleted and sets DEL_DT.
		assertEquals(1, Jobs.sql("UPDATE WRITING_PAY_TRX SET DEL_YN = 'Y' WHERE LGD_OID = ? AND DEL_YN = 'Y' AND DEL_DT IS NOT NULL", oid));
	}

	@Test
	void pointEnquiriesShowTheBalanceTheHistoryAndOneApplication() throws Exception
	{
		JSONObject json = Json.call(PATH, academy(), "{'method':'get_remain_point','func_name':'remain'}");
		assertEquals("700", json.get("remain_point"));

		// With how=desc, key "1" is the newest entry, the 300 use that left 700, and key "2" is
		// the earlier 1000 charge.
		json = Json.call(PATH, academy(), "{'method':'get_use_history','from_dt':'2030-01-01','to_dt':'2030-01-31','view_option':'all','func_name':'hist','how':'desc','range':'10'}");
		JSONObject first = (JSONObject) json.get("1");
		assertEquals("300", first.get("use_point"));
		assertEquals("700", first.get("remain_call_point"));
		assertEquals("1000", ((JSONObject) json.get("2")).get("saved_point"));

		// The detail view reports the order's TOT_PRICE of 300 as use_point. Each row joins the
		// student name with the login id in parentheses, and joins the start and end dates with a
		// tilde.
		json = Json.call(PATH, academy(), "{'method':'application_detail_view','func_name':'detail','scall_pay_trx_rawid':'66421'}");
		assertEquals("300", json.get("use_point"));
		JSONObject row = (JSONObject) json.get("1");
		assertEquals("윤서(yoonseo)", row.get("user_info"));
		assertEquals("2030-01-07 ~ 2030-02-03", row.get("call_period"));

		// Without a session the point enquiry answers "S001".
		assertEquals("S001", Json.call(PATH, Jobs.session(), "{'method':'get_remain_point'}").get("RESULT_CODE"));
	}
}
