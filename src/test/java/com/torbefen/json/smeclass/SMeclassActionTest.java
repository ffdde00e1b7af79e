/*
 * Tests the SM e-Class payment endpoint. pay_eclass returns payment-window fields built from the
 * academy row and writes a pending PG status row plus an unpaid e-Class order under the returned
 * order id. remove_pay_info must refuse another academy and then cancel the order. get_history
 * must report an empty list, show a paid period covering today as in use, and refuse a missing
 * login.
 */
package com.torbefen.json.smeclass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.json.Json;

/* /SMeclassAction.json: SM e-Class 요금 결제창 정보, 결제창 취소, 이력. 행 번호 662xx */
class SMeclassActionTest
{
	static final String PATH = "/SMeclassAction.json";

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "66201", "academy_rawid", "66201", "user_id", "sky66201", "name", "원장");
	}

	@Test
	void payEclassRecordsAnUnpaidOrderAndRemovePayInfoDropsIt() throws Exception
	{
		// The buyer name and phone in the answer come from this academy row, so it must exist
		// before the call.
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, EMAIL, CELL_NUMBER) VALUES (66201, '하늘 학원', 'sky@example.com', '010-1234-5678')");
		JSONObject json = Json.call(PATH, academy(), "{'method':'pay_eclass','LGD_PRODUCTINFO':'SM e-Class 30일','LGD_AMOUNT':'30000','pay_type':'SC0010',"
				+ "'func_name':'payEclass','rule_cd':'M','line_count':'10','start_dt':'2030-01-01 00:00:00','end_dt':'2030-01-30 23:59:59'}");

		assertEquals("01", json.get("RESULT_CODE"));
		assertEquals("하늘 학원", json.get("LGD_BUYER"));
		assertEquals("010-1234-5678", json.get("LGD_BUYERPHONE"));
		assertEquals("tsm_garvetec1", json.get("LGD_MID"));
		String oid = (String) json.get("LGD_OID");
		// The order id starts with the merchant id, a test marker and the academy id.
		assertTrue(oid.startsWith("tsm_garvetec1_test_66201_"), oid);
		// Only the length of the hash is checked: 32 characters.
		assertEquals(32, ((String) json.get("LGD_HASHDATA")).length());
		assertEquals(1, Jobs.sql("UPDATE COMMON_PG_STATUS_TRX SET LGD_TID = NULL WHERE LGD_OID = ? AND RESULT_METHOD = 'SM e-Class' AND LGD_AMOUNT = '30000'", oid));
		// The unpaid order keeps the rule code M, 10 lines, and the end time down to the second.
		assertEquals(1, Jobs.sql("UPDATE ECLASS_PAY_TRX SET DEL_YN = 'N' WHERE LGD_OID = ? AND PAY_YN = 'N' AND ACADEMY_RAWID = 66201 AND PAY_SYSTEM_RULE_CD = 'M' "
				+ "AND LINE_COUNT = 10 AND END_DT = TO_DATE('2030-01-30 23:59:59', 'YYYY-MM-DD HH24:MI:SS')", oid));

		// 다른 학원은 이 주문을 지우지 못한다
		MockHttpSession other = Jobs.session("user_type", "A", "rawid", "66202", "academy_rawid", "66202");
		assertEquals("0", Json.call(PATH, other, "{'method':'remove_pay_info','LGD_OID':'" + oid + "'}").get("RESULT_CODE"));
		assertEquals("01", Json.call(PATH, academy(), "{'method':'remove_pay_info','LGD_OID':'" + oid + "'}").get("RESULT_CODE"));
		// The owner's cancel deletes the PG row but only marks the e-Class order deleted.
		assertEquals(0, Jobs.sql("DELETE FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ?", oid));
		assertEquals(1, Jobs.sql("UPDATE ECLASS_PAY_TRX SET DEL_YN = 'Y' WHERE LGD_OID = ? AND DEL_YN = 'Y'", oid));
	}

	@Test
	void getHistoryAndALoginCheck() throws Exception
	{
		JSONObject json = Json.call(PATH, academy(), "{'method':'get_history','func_name':'showHistory'}");
		assertEquals("showHistory", json.get("func_name"));
		assertEquals("데이터가 없습니다.", json.get("RESULT_MESSAGE"));
		// This paid order runs from yesterday to 29 days ahead, so today lies inside it and its
		// status should be in use.
		Jobs.sql("INSERT INTO ECLASS_PAY_TRX (RAWID, ACADEMY_RAWID, PAY_YN, PAY_DT, PAY_SYSTEM_RULE_CD, START_DT, END_DT, DEL_YN) "
				+ "VALUES (66211, 66203, 'Y', SYSDATE - 1, 'M', SYSDATE - 1, SYSDATE + 29, 'N')");
		json = Json.call(PATH, Jobs.session("user_type", "A", "rawid", "66203", "academy_rawid", "66203"), "{'method':'get_history','func_name':'showHistory'}");
		assertTrue(json.values().stream().anyMatch(v -> v instanceof JSONObject && "사용중".equals(((JSONObject) v).get("status"))), json.toString());

		// Without a session the history answers "S001".
		assertEquals("S001", Json.call(PATH, Jobs.session(), "{'method':'get_history'}").get("RESULT_CODE"));
	}
}
