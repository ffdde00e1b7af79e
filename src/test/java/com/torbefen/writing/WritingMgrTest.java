/*
 * Exercises the academy side of buying correction counts: the shop and request screens, making and
 * cancelling a purchase request, payment, usage and refund history, and approval of pending
 * requests. Requests go through run with a session built by academy or inline, and each test
 * checks forward URLs, list attributes read with col, and columns read back with Jobs.value.
 * rows() seeds four academies, two products owned by the first academy and one owned by none, plus
 * a count account and a cash balance for the first academy only. Rows a test inserts are not
 * removed, so listings that other rows could join are checked with contains rather than equality.
 */
package com.torbefen.writing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.control.ActionForward;

/* 첨삭 건수 구매 (/writing/WritingMgr.sme). 행 번호 9056xx: 학원 905601~905604 */
class WritingMgrTest
{
	/**
	 * The academy id serves as both the session rawid and academy_rawid, so the academy is its own
	 * requester.
	 */
	static MockHttpSession academy(int rawid)
	{
		return Jobs.session("user_type", "A", "rawid", "" + rawid, "academy_rawid", "" + rawid, "name", "별학원", "user_id", "star905");
	}

	static MockHttpServletRequest run(MockHttpSession session, String... params)
	{
		MockHttpServletRequest req = Jobs.request(session, params);
		ActionForward forward = Jobs.run("/writing/WritingMgr.sme", req);
		// The forward URL is kept as an attribute so assertions read it with the others.
		req.setAttribute("forward", forward.getURL());
		return req;
	}

	@SuppressWarnings("unchecked")
	static List<String> col(Object rows, String column)
	{
		List<String> values = new ArrayList<String>();
		// Reads every row of whichever list attribute is passed, in the action's order, without
		// filtering.
		for (Map<String, String> row : (List<Map<String, String>>) rows) values.add(row.get(column));
		return values;
	}

	static void pay(int rawid, int academy, int product, int count, String payYn, String day) throws Exception
	{
		// Each payment row is requested by the academy itself as user type A, and its LGD_OID is
		// "oid" plus the rawid, which a cash row must carry to be matched to it in the usage
		// history.
		Jobs.sql("INSERT INTO WRITING_PAY_TRX (RAWID, WRITING_PRODUCT_RAWID, ACADEMY_RAWID, REQ_RAWID, USER_TYPE, REQ_NAME, WRITING_CHECK_COUNT, PAY_YN, DEL_YN, "
				+ "LGD_OID, CREATE_DT) VALUES (?, ?, ?, ?, 'A', '별학원', ?, ?, 'N', ?, DATE '" + day + "')", rawid, product, academy, academy, count, payYn, "oid" + rawid);
	}

	@BeforeAll
	static void rows() throws Exception
	{
		// Academies 905601 to 905604 each get a distinct name; only 905601 gets products, a count
		// account and cash.
		for (int academy = 905601; academy <= 905604; academy++)
			Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME) VALUES (?, ?)", academy, "별학원" + academy);
		String product = "INSERT INTO WRITING_PRODUCT_MST (RAWID, ACADEMY_RAWID, DESCRIPTION, WRITING_TYPE_CD, WRITING_CHECK_COUNT, PRICE, DEL_YN) VALUES (?, ?, ?, 'B', ?, ?, 'N')";
		Jobs.sql(product, 905611, 905601, "첨삭 10회", 10, 22000);
		Jobs.sql(product, 905612, 905601, "첨삭 20회", 20, 40000);
		// A null academy makes this a product owned by no academy.
		Jobs.sql(product, 905613, null, "기본 첨삭 5회", 5, 12500);
		// The first academy starts with 5 remaining basic counts and 1 remaining call count.
		Jobs.sql("INSERT INTO WRITING_ACADEMY_MST (RAWID, ACADEMY_RAWID, BE_REMAIN_CNT, SMCALL_REMAIN_CNT, DEL_YN) VALUES (905621, 905601, 5, 1, 'N')");
		Jobs.sql("INSERT INTO ACADEMY_CASH_MST (ACADEMY_RAWID, BUSINESS_TYPE, REMAIN_CASH) VALUES (905601, '01', 30000)");
	}

	@Test
	void aStudentCannotBuy()
	{
		// A student session is refused with the error page rather than the result page.
		MockHttpServletRequest req = run(Jobs.session("user_type", "S"), "method=writing_app");
		assertEquals("/common/error.jsp", req.getAttribute("forward"));
		assertEquals("사용할 수 없는 메뉴입니다.", req.getAttribute("ERROR_MSG"));
	}

	@Test
	void shopShowsTheProductsCountsAndCash() throws Exception
	{
		MockHttpServletRequest req = run(academy(905601), "method=writingShop", "leftmenu=w_01", "returnURL=/writing/shop.jsp");
		assertEquals("/writing/shop.jsp", req.getAttribute("forward"));
		// Only the academy's own two products are listed, not the one without an academy.
		assertEquals(List.of("905611", "905612"), col(req.getAttribute("result"), "rawid"));
		assertEquals(List.of("22,000", "40,000"), col(req.getAttribute("result"), "price"));
		// The per-check price is price divided by count: 22000 / 10 = 2200 and 40000 / 20 = 2000,
		// while price itself comes with thousands separators.
		assertEquals(List.of("2200", "2000"), col(req.getAttribute("result"), "ac_price"));
		assertEquals(List.of("5"), col(req.getAttribute("writingCount"), "be_remain_cnt"));
		// Remaining cash comes back as an Integer, not a String.
		assertEquals(30000, req.getAttribute("remainCash"));
		req = run(academy(905602), "method=writing_app", "returnURL=/writing/app.jsp");
		// An academy with no products of its own is offered the product owned by no academy.
		assertTrue(col(req.getAttribute("result"), "rawid").contains("905613"));
	}

	@Test
	void aRequestIsMadeAndCancelled() throws Exception
	{
		// The request stores the product, the count sent and the session's name as requester,
		// unpaid and not deleted.
		MockHttpServletRequest req = run(academy(905602), "method=reqApp", "product_rawid=905613", "writing_check_count=5", "returnURL=/writing/app.jsp");
		assertEquals("/writing/app.jsp", req.getAttribute("forward"));
		// One query checks every stored column at once and yields the new row's rawid for the
		// cancel steps.
		String rawid = Jobs.value("SELECT RAWID FROM WRITING_PAY_TRX WHERE ACADEMY_RAWID = 905602 AND WRITING_PRODUCT_RAWID = 905613 AND REQ_RAWID = 905602 "
				+ "AND USER_TYPE = 'A' AND REQ_NAME = '별학원' AND WRITING_CHECK_COUNT = 5 AND PAY_YN = 'N' AND DEL_YN = 'N' AND CREATE_DT IS NOT NULL");
		// Another academy cannot cancel the request: it gets the error page, and DEL_YN stays N.
		req = run(academy(905603), "method=del_app", "app_rawid=" + rawid, "returnURL=/writing/app.jsp");
		assertEquals("/common/error.jsp", req.getAttribute("forward"));
		assertEquals("N", Jobs.value("SELECT DEL_YN FROM WRITING_PAY_TRX WHERE RAWID = " + rawid));
		// The owning academy's cancel marks the row deleted with a DEL_DT and answers with a
		// script action that reloads the parent at the returnURL.
		req = run(academy(905602), "method=del_app", "app_rawid=" + rawid, "returnURL=/writing/app.jsp");
		assertEquals("/common/resultNaction.jsp", req.getAttribute("forward"));
		assertEquals("신청 취소가 정상적으로 이루어졌습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("parent.location='/writing/app.jsp'", req.getAttribute("ACTION"));
		assertEquals("Y", Jobs.value("SELECT DEL_YN FROM WRITING_PAY_TRX WHERE RAWID = " + rawid + " AND DEL_DT IS NOT NULL"));
		// Cancelling a rawid that has no row reports the error message instead.
		req = run(academy(905602), "method=del_app", "app_rawid=905699", "returnURL=/writing/app.jsp");
		assertEquals("신청 취소 처리 중 오류가 발생하였습니다.", req.getAttribute("ERROR_MSG"));
	}

	@Test
	void historyListsPaymentsAndRefunds() throws Exception
	{
		pay(905631, 905601, 905611, 10, "Y", "2024-03-05");
		pay(905632, 905601, 905612, 20, "N", "2024-03-06");
		// The cash row carries the first payment's LGD_OID, which supplies that payment's pay type
		// below.
		Jobs.sql("INSERT INTO ACADEMY_CASH_TRX (RAWID, ACADEMY_RAWID, LGD_OID, PAY_TYPE, PAY_DT) VALUES (905641, 905601, 'oid905631', 'SC0010', DATE '2024-03-05')");
		Jobs.sql("INSERT INTO WRITING_COUNT_TRX (RAWID, ACADEMY_RAWID, CREATE_DT) VALUES (905651, 905601, DATE '2024-03-20')");
		MockHttpServletRequest req = run(academy(905601), "method=pay_enquiry", "app_month=202403", "returnURL=/writing/pay.jsp");
		// The month's payments are listed with the later, unpaid request before the earlier, paid
		// one, and the status labels follow PAY_YN.
		assertEquals(List.of("905632", "905631"), col(req.getAttribute("rs"), "rawid"));
		assertEquals(List.of("승인대기", "승인완료"), col(req.getAttribute("rs"), "status"));
		assertEquals(List.of("원장", "원장"), col(req.getAttribute("rs"), "user_type"));
		// The remaining basic count is returned as an Integer.
		assertEquals(5, req.getAttribute("be_remain"));
		assertEquals("202403", req.getAttribute("pay_month"));
		req = run(academy(905601), "method=writing_enquiry", "start_dt=2024-03-01", "end_dt=2024-03-31", "returnURL=/writing/pay.jsp");
		assertEquals(List.of("결제대기", "결제완료"), col(req.getAttribute("rs"), "status"));
		// The unpaid request has no matching cash row, so its pay type is an empty string.
		assertEquals(List.of("", "SC0010"), col(req.getAttribute("rs"), "pay_type"));
		assertEquals(30000, req.getAttribute("remainCash"));
		req = run(academy(905601), "method=writing_refund", "start_dt=2024-03-01", "end_dt=2024-03-31", "returnURL=/writing/refund.jsp");
		// Refund history lists the count transaction rows created in the date range.
		assertEquals(List.of("905651"), col(req.getAttribute("rs"), "rawid"));
	}

	@Test
	void approvalAddsTheCountsAndOpensAnAccountForEachAcademy() throws Exception
	{
		pay(905661, 905603, 905611, 10, "N", "2024-04-05");
		pay(905662, 905604, 905612, 20, "N", "2024-04-06");
		MockHttpServletRequest req = run(academy(905601), "method=writing_confirm", "app_month=202404", "status=N", "returnURL=/writing/confirm.jsp");
		List<String> waiting = col(req.getAttribute("rs"), "rawid");
		// containsAll is used because other pending rows of the month may be listed too.
		assertTrue(waiting.containsAll(List.of("905661", "905662")));
		assertEquals("N", req.getAttribute("status"));
		// An academy session cannot approve: the error message is shown, and the payment stays
		// unpaid.
		req = run(academy(905603), "method=select_confirm", "app_rawid=905661", "returnURL=/writing/confirm.jsp");
		assertEquals("처리 중 오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM WRITING_PAY_TRX WHERE RAWID = 905661 AND PAY_YN = 'Y'"));
		// A session of user type M approves both requests, sent as a repeated app_rawid.
		req = run(Jobs.session("user_type", "M", "rawid", "41001"), "method=select_confirm", "app_rawid=905661", "app_rawid=905662", "returnURL=/writing/confirm.jsp");
		assertEquals("/common/result.jsp", req.getAttribute("forward"));
		assertEquals("정상적으로 처리되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("/writing/confirm.jsp", req.getAttribute("LOCATION"));
		// Neither academy had a count account, so one is created holding the bought count in both
		// the basic and call columns; the casts keep the joined text to whole numbers.
		assertEquals("10 10", Jobs.value("SELECT CAST(BE_REMAIN_CNT AS INT) || ' ' || CAST(SMCALL_REMAIN_CNT AS INT) FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = 905603"));
		assertEquals("20 20", Jobs.value("SELECT CAST(BE_REMAIN_CNT AS INT) || ' ' || CAST(SMCALL_REMAIN_CNT AS INT) FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = 905604"));
		assertEquals("2", Jobs.value("SELECT COUNT(*) FROM WRITING_PAY_TRX WHERE RAWID IN (905661, 905662) AND PAY_YN = 'Y'"));
		// Once approved, both requests are listed under status Y.
		req = run(academy(905601), "method=writing_confirm", "app_month=202404", "status=Y", "returnURL=/writing/confirm.jsp");
		assertTrue(col(req.getAttribute("rs"), "rawid").containsAll(List.of("905661", "905662")));
	}
}
