/*
 * Checks /admin/AdminCouponAction.sme: the monthly list of coupon purchases, and the head-office
 * grant of coupons to academy 430001 in area I42. The coupon plan priced 15000 carries
 * CHARGE_TYPE_CD I4, the same as the academy's, and the grant test expects that price on each
 * recorded purchase.
 */
package com.torbefen.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

/* /admin/AdminCouponAction.sme: 본사 쿠폰 구매 내역과 지급. RAWID 430xxx, 지역 I42, 정산 유형 I4 */
class AdminCouponActionTest
{
	static final String PATH = "/admin/AdminCouponAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, USE_YN) VALUES ('AREA', 'I42', '쿠폰구', 'Y')");
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD, CHARGE_TYPE_CD) "
				+ "VALUES (430001, '쿠폰 학원', 'I42', 'N', 'AC', 'I4')");
		Jobs.sql("INSERT INTO COUPON_PLAN_MST (RAWID, PRICE, FRANCHISE_CD, COUPON_PLAN_CD, CHARGE_TYPE_CD, USE_YN) "
				+ "VALUES (430101, 15000, 'N', 'U', 'I4', 'Y')");
	}

	@SuppressWarnings("unchecked")
	@Test
	void couponAppListsTheMonthsPurchasesWithTheirTotal() throws Exception
	{
		// The two purchases are dated 2031-05-10 and 2031-06-01, so the month=203105 filter keeps
		// only the first.
		String trx = "INSERT INTO ACADEMY_COUPON_TRX (RAWID, ACADEMY_RAWID, PAY_COUPON_COUNT, PAY, PAY_YN, CREATE_DT) "
				+ "VALUES (?, 430001, 3, 15000, 'Y', TO_DATE(?, 'YYYY-MM-DD'))";
		Jobs.sql(trx, 430201, "2031-05-10");
		Jobs.sql(trx, 430202, "2031-06-01");

		MockHttpServletRequest req = Admin.request("method=coupon_app", "month=203105", "area_cd=I42", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> list = (List<Map<String, String>>) req.getAttribute("coupon_list");
		assertEquals(1, list.size());
		assertEquals("쿠폰구", list.get(0).get("area"));
		assertEquals("3", list.get(0).get("pay_coupon_count"));
		// total_pay equals pay_coupon_count times PAY, 3 × 15000 = 45,000, comma-grouped and
		// padded, so trim() is needed.
		assertEquals("45,000", list.get(0).get("total_pay").trim());
		assertEquals("2031-05-10", list.get(0).get("create_dt"));
		// month_list has 13 entries; their values are not checked here.
		assertEquals(13, ((List<?>) req.getAttribute("month_list")).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	void insertCouponRecordsThePurchaseAndAddsToTheBalance() throws Exception
	{
		// The same grant of 5 coupons runs twice so the balance shows adding rather than
		// overwriting: 5 + 5 = 10 in REMAIN_COUPON_COUNT.
		for (int i = 0; i < 2; i++) {
			MockHttpServletRequest req = Admin.request("method=insert_coupon", "rawid=430001", "add_coupon=5",
					"returnURL=/admin/AdminCouponAction.sme?method=coupon_init");
			assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
			assertEquals("쿠폰이 정상적으로 지급되었습니다.", req.getAttribute("RESULT_MSG"));
			assertEquals("parent.location.href = '/admin/AdminCouponAction.sme?method=coupon_init'", req.getAttribute("ACTION"));
		}
		assertEquals("10", Jobs.value("SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = 430001"));
		// Each grant also logs a purchase at the plan price 15000, with CREATE_TYPE_CD M,
		// CREATE_BY as the admin rawid 41001, and an LGD_OID starting with VTC_.
		assertEquals("2", Jobs.value("SELECT COUNT(*) FROM ACADEMY_COUPON_TRX WHERE ACADEMY_RAWID = 430001 AND PAY = 15000 "
				+ "AND CREATE_TYPE_CD = 'M' AND CREATE_BY = 41001 AND LGD_OID LIKE 'VTC_%'"));

		// coupon_init lists the academies of area I42 with their remaining coupon count.
		MockHttpServletRequest req = Admin.request("method=coupon_init", "area_cd=I42", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		List<Map<String, String>> academies = (List<Map<String, String>>) req.getAttribute("academy_list");
		assertEquals(1, academies.size());
		assertEquals("10", academies.get(0).get("remain_coupon_count"));
	}

	@Test
	void insertCouponReportsAFailureWithoutAction() throws Exception
	{
		// A non-numeric add_coupon fails the grant. The same result page is shown with the failure
		// message but no ACTION, so nothing redirects the parent.
		MockHttpServletRequest req = Admin.request("method=insert_coupon", "rawid=430001", "add_coupon=다섯", "returnURL=/admin/x");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("쿠폰 지급에 실패하였습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals(null, req.getAttribute("ACTION"));
	}
}
