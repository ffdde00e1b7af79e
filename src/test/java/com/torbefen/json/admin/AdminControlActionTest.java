/*
 * Seeds three academies and one paid coupon purchase, then calls the admin JSON action through the
 * Json helper. It checks academy search by name, the month and detail purchase lists, and academy
 * name lookups by order id and by exact name. The fixture rows use ids in the 661xx range, which
 * keeps them apart from the 670xx rows of the coupon tests.
 */
package com.torbefen.json.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torbefen.Jobs;
import com.torbefen.json.Json;

/* /AdminControlAction.json: 관리자의 학원 찾기와 코인 구매 통계. 행 번호 661xx */
class AdminControlActionTest
{
	static final String PATH = "/AdminControlAction.json";

	@BeforeAll
	static void rows() throws Exception
	{
		// One statement with placeholders inserts all three academies; only the third gets
		// FRANCHISE_CD 'F'.
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD) VALUES (?, ?, ?, 'AC')";
		Jobs.sql(academy, 66101, "가람661 학원", "N");
		Jobs.sql(academy, 66102, "나래661 학원", "N");
		Jobs.sql(academy, 66103, "가온661 학원", "F");
		// A paid coupon purchase for 가람661 학원 with order id oid-66111, used by the name lookups
		// below.
		Jobs.sql("INSERT INTO ACADEMY_COUPON_TRX (RAWID, ACADEMY_RAWID, CREATE_TYPE_CD, PAY_COUPON_COUNT, PAY, CREATE_DT, LGD_OID, PAY_YN, COUPON_TYPE, PAY_TYPE) "
				+ "VALUES (66111, 66101, 'A', 100, 50000, SYSDATE, 'oid-66111', 'Y', 'NC', 'N')");
	}

	@Test
	void academyListFindsTheFranchisesAcademiesByName() throws Exception
	{
		// All three names contain 661, yet only the two 'N' rows come back. They are keyed by a
		// space and four digits, with 66101 at ' 0001'.
		JSONObject json = Json.call(PATH, null, "{'method':'academy_list','search_name':'%661%'}");
		assertEquals(2, json.size());
		assertEquals("가람661 학원", ((JSONObject) json.get(" 0001")).get("name"));
		assertEquals("66102", ((JSONObject) json.get(" 0002")).get("rawid"));
	}

	@Test
	void monthAndDetailListsAnswerEmptyOnH2()
	{
		// 월별, 상세 구매 내역은 TO_DATE(?) (형식 없는 TO_DATE) 때문에 Oracle 에서만 돈다
		assertTrue(assertOk("{'method':'get_month_list','academy_rawid':'66101','from_dt':'2030-01','to_dt':'2030-03'}").isEmpty());
		assertTrue(assertOk("{'method':'get_detail_list','academy_rawid':'66101','select_month':'2030-01'}").isEmpty());
	}

	@Test
	void academyNameLookupsByOrderAndByName() throws Exception
	{
		assertEquals("가람661 학원", Json.call(PATH, null, "{'method':'get_academy_name','pay_div':'coupon','LGD_OID':'oid-66111'}").get("academy_name"));
		// The same order id asked as a cash payment finds no row, so the answer is an empty object
		// rather than an error.
		assertTrue(Json.call(PATH, null, "{'method':'get_academy_name','pay_div':'cash','LGD_OID':'oid-66111'}").isEmpty());
		assertEquals("66102", Json.call(PATH, null, "{'method':'get_academy_name_search','name':'나래661 학원'}").get("academy_rawid"));
	}

	/**
	 * Wraps the checked exception from Json.call in an AssertionError, so the call can sit inside
	 * assertTrue in a test method that declares no throws.
	 */
	static JSONObject assertOk(String body)
	{
		try {
			return Json.call(PATH, null, body);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
