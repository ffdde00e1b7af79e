/*
 * Drives the methods of /sale/SaleBookAction.sme against rows seeded once for the class: one
 * academy, one tutor of that academy, two series of company I8S and three books, one of them not
 * on sale. Each test builds a request with Jobs.request from a session carrying user_type, rawid
 * and academy_rawid, runs it with Jobs.run, and then checks the forward URL and request
 * attributes. For methods that write, it also checks the rows read back through DAS3. The seeded
 * keys use the 820xx range. The order-writing tests filter their checks by user and academy rawid.
 */
package com.torbefen.sale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.garvetec.core.util.ServerTime;
import com.torbefen.Jobs;

import kr.co.garvetec.das.sql.DAS3;

@SuppressWarnings("unchecked")
class SaleBookActionTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME) VALUES (82001, '판매 학원')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, NAME, ACADEMY_RAWID) VALUES (82002, '김강사', 82001)");
		String series = "INSERT INTO SERIES_MST (SERIES_CD, SERIES_NAME, COMPANY_CD, DISP_ORDER) VALUES (?, ?, 'I8S', ?)";
		// The two series are inserted in the reverse of their DISP_ORDER, so I8SA (order 1) is
		// inserted after I8SB (order 2).
		Jobs.sql(series, "I8SB", "둘째 시리즈", 2);
		Jobs.sql(series, "I8SA", "첫째 시리즈", 1);
		String book = "INSERT INTO BOOK_MST (RAWID, BOOK_NAME, COMPANY_CD, SERIES_CD, PRICE, SALE_PRICE, DISP_ORDER, SALE_YN, DEL_YN) VALUES (?, ?, 'I8S', ?, 10000, ?, 1, ?, 'N')";
		Jobs.sql(book, 82001, "M1 파닉스", "I8SA", 8000, "Y");
		Jobs.sql(book, 82002, "M2 리딩", "I8SB", 9000, "Y");
		// Book 82003 has SALE_YN 'N', which is why book_list returns two of the three I8S books.
		Jobs.sql(book, 82003, "M1 절판", "I8SA", 7000, "N");
	}

	/**
	 * This is an academy user whose own rawid equals its academy_rawid, 82001. The save checks
	 * below filter SALE_BOOK_TRX on both columns with that value.
	 */
	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "82001", "academy_rawid", "82001");
	}

	/**
	 * Reads rows straight from the "SM" source with positional binds. As the get calls show, the
	 * returned maps are keyed by lower-case column names.
	 */
	static List<Map<String, String>> select(String sql, Object... binds) throws Exception
	{
		return new DAS3("SM").select(null, sql, java.util.Arrays.asList(binds));
	}

	@Test
	void bookListShowsTheCompanysBooksOnSaleInSeriesOrder() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=book_list", "company_cd=I8S", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run("/sale/SaleBookAction.sme", req).getURL());
		List<Map<String, String>> books = (List<Map<String, String>>) req.getAttribute("book_list");
		assertEquals(2, books.size());
		assertEquals("M1 파닉스", books.get(0).get("book_name"));
		assertEquals("첫째 시리즈", books.get(0).get("series_name"));

		// Adding month_cd=M2 narrows the list so that the M2 book comes first.
		req = Jobs.request(academy(), "method=book_list", "company_cd=I8S", "month_cd=M2", "returnURL=/common/view.jsp");
		Jobs.run("/sale/SaleBookAction.sme", req);
		assertEquals("M2 리딩", ((List<Map<String, String>>) req.getAttribute("book_list")).get(0).get("book_name"));
	}

	@Test
	void buyListShowsTheChosenBooksAtTheirSalePrice() throws Exception
	{
		// Each book id is a repeat of the book_rawid parameter, and its quantity travels in a
		// parameter named buy_num_ followed by that id.
		MockHttpServletRequest req = Jobs.request(academy(), "method=buy_list", "book_rawid=82001", "book_rawid=82002",
				"buy_num_82001=3", "buy_num_82002=1", "returnURL=/common/view.jsp");
		Jobs.run("/sale/SaleBookAction.sme", req);
		List<Map<String, String>> books = (List<Map<String, String>>) req.getAttribute("buy_list");
		assertEquals(2, books.size());
		// The expected price of 8000 is the SALE_PRICE of book 82001, not its list PRICE of 10000.
		assertEquals("8000", books.get(0).get("price"));
		// buy_num is exposed as a LinkedHashMap from book id to quantity string, so 82001 maps to
		// "3".
		assertEquals("3", ((LinkedHashMap<String, String>) req.getAttribute("buy_num")).get("82001"));
	}

	@Test
	void saveRequestWritesTheOrderWithBookPrices() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=save_request", "book_rawid=82001", "book_rawid=82002",
				"buy_num_82001=3", "buy_num_82002=1", "returnURL=/sale/list.jsp");
		// Writing methods forward to resultNaction.jsp with RESULT_MSG set, and pass returnURL on
		// as LOCATION.
		assertEquals("/common/resultNaction.jsp", Jobs.run("/sale/SaleBookAction.sme", req).getURL());
		assertEquals("교재 구매 신청이 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("/sale/list.jsp", req.getAttribute("LOCATION"));
		// Joins the one header row to its line rows. Ordering by BOOK_RAWID puts 82001 (3 at 8000)
		// before 82002 (at 9000).
		List<Map<String, String>> lines = select("SELECT SB.ACCOUNT_NAME, SB.USER_TYPE, SB.PAY_YN, SBL.BOOK_RAWID, SBL.BUY_NUM, SBL.PRICE FROM SALE_BOOK_TRX SB "
				+ "JOIN SALE_BOOKLIST_TRX SBL ON SBL.SALE_BOOK_TRX_RAWID = SB.RAWID WHERE SB.ACADEMY_RAWID = 82001 AND SB.USER_RAWID = 82001 ORDER BY SBL.BOOK_RAWID");
		assertEquals(2, lines.size());
		// The order's account_name is taken from the academy's NAME, and the order starts out with
		// pay_yn N.
		assertEquals("판매 학원", lines.get(0).get("account_name"));
		assertEquals("N", lines.get(0).get("pay_yn"));
		assertEquals("3", lines.get(0).get("buy_num"));
		assertEquals("8000", lines.get(0).get("price"));
		assertEquals("9000", lines.get(1).get("price"));
	}

	@Test
	void tutorOrdersForTheTutorsAcademyAndAZeroQuantityRollsBack() throws Exception
	{
		// A tutor session (user_type T) has its own rawid, 82002, but belongs to academy 82001.
		MockHttpSession tutor = Jobs.session("user_type", "T", "rawid", "82002", "academy_rawid", "82001");
		MockHttpServletRequest req = Jobs.request(tutor, "method=save_request", "book_rawid=82002", "buy_num_82002=2");
		Jobs.run("/sale/SaleBookAction.sme", req);
		assertEquals("교재 구매 신청이 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		// The tutor's order is stored under the tutor's academy, with the academy name as its
		// account name.
		assertEquals("판매 학원", select("SELECT ACCOUNT_NAME FROM SALE_BOOK_TRX WHERE USER_RAWID = 82002 AND ACADEMY_RAWID = 82001").get(0).get("account_name"));

		// A quantity of zero makes the save fail. The tutor still has only the one earlier order
		// afterwards, so nothing from the failed request remained.
		req = Jobs.request(tutor, "method=save_request", "book_rawid=82001", "buy_num_82001=0");
		Jobs.run("/sale/SaleBookAction.sme", req);
		assertEquals("교재 구매 신청 중 오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals(1, select("SELECT RAWID FROM SALE_BOOK_TRX WHERE USER_RAWID = 82002").size());
	}

	@Test
	void buyInquiryDefaultsToThisMonthBeforeItsOracleOnlyQuery() throws Exception
	{
		// With no filters given, buy_inquiry fills in inquiry_dt and pay_status itself. The test
		// name marks its list query as Oracle-only, and here only an empty list is expected.
		MockHttpServletRequest req = Jobs.request(academy(), "method=buy_inquiry", "returnURL=/common/view.jsp");
		Jobs.run("/sale/SaleBookAction.sme", req);
		ServerTime st = new ServerTime();
		// The expected date is built from ServerTime's current year and month followed by "-01".
		assertEquals(st.getCurrentYear() + "-" + st.getCurrentMonth() + "-01", req.getAttribute("inquiry_dt"));
		assertEquals("%", req.getAttribute("pay_status"));
		assertTrue(((List<?>) req.getAttribute("buy_inquiry")).isEmpty());
	}

	@Test
	void reqCancelMarksTheRequestsDeleted() throws Exception
	{
		Jobs.sql("INSERT INTO SALE_BOOK_TRX (RAWID, ACADEMY_RAWID, CREATE_DT, DEL_YN) VALUES (82011, 82001, SYSDATE, 'N')");
		Jobs.sql("INSERT INTO SALE_BOOK_TRX (RAWID, ACADEMY_RAWID, CREATE_DT, DEL_YN) VALUES (82012, 82001, SYSDATE, 'N')");
		// A cancel from a session whose academy_rawid is 82099 does not touch row 82011 of academy
		// 82001, so DEL_YN stays N.
		Jobs.run("/sale/SaleBookAction.sme", Jobs.request(Jobs.session("user_type", "A", "academy_rawid", "82099"), "method=req_cancel", "sb_rawid=82011"));
		assertEquals("N", select("SELECT DEL_YN FROM SALE_BOOK_TRX WHERE RAWID = 82011").get(0).get("del_yn"));
		// Repeated sb_rawid values cancel together. Both rows end with DEL_YN Y, and DEL_DT is
		// filled in.
		MockHttpServletRequest req = Jobs.request(academy(), "method=req_cancel", "sb_rawid=82011", "sb_rawid=82012", "returnURL=/sale/list.jsp");
		assertEquals("/common/resultNaction.jsp", Jobs.run("/sale/SaleBookAction.sme", req).getURL());
		assertEquals("신청이 취소되었습니다.", req.getAttribute("RESULT_MSG"));
		List<Map<String, String>> rows = select("SELECT DEL_YN, DEL_DT FROM SALE_BOOK_TRX WHERE RAWID IN (82011, 82012)");
		assertEquals("Y", rows.get(0).get("del_yn"));
		assertEquals("Y", rows.get(1).get("del_yn"));
		assertTrue(!rows.get(0).get("del_dt").equals(""));
	}

	@Test
	void confirmInquiryDefaultsToEveryCompanyAndReqConfirmMarksPaid() throws Exception
	{
		// A manager session (user_type M) that gives no company_cd gets "%", which stands for
		// every company.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "M"), "method=confirm_inquiry", "returnURL=/common/view.jsp");
		Jobs.run("/sale/SaleBookAction.sme", req);
		assertEquals("%", req.getAttribute("company_cd"));
		assertTrue(((List<?>) req.getAttribute("inquiry_list")).isEmpty());

		Jobs.sql("INSERT INTO SALE_BOOK_TRX (RAWID, ACADEMY_RAWID, CREATE_DT, PAY_YN) VALUES (82021, 82001, SYSDATE, 'N')");
		req = Jobs.request(academy(), "method=req_confirm", "sb_rawid=82021", "returnURL=/sale/confirm.jsp");
		// An academy user may not confirm a payment: the request forwards to error.jsp and PAY_YN
		// stays N. The same request from a manager then sets PAY_YN to Y and fills PAY_DT.
		assertEquals("/common/error.jsp", Jobs.run("/sale/SaleBookAction.sme", req).getURL());
		assertEquals("N", select("SELECT PAY_YN FROM SALE_BOOK_TRX WHERE RAWID = 82021").get(0).get("pay_yn"));
		req = Jobs.request(Jobs.session("user_type", "M"), "method=req_confirm", "sb_rawid=82021", "returnURL=/sale/confirm.jsp");
		Jobs.run("/sale/SaleBookAction.sme", req);
		assertEquals("입금 승인 처리가 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("Y", select("SELECT PAY_YN FROM SALE_BOOK_TRX WHERE RAWID = 82021 AND PAY_DT IS NOT NULL").get(0).get("pay_yn"));
	}

	@Test
	void sendCompleteMarksTheRequestsSentAndNoneGivenIsAnError() throws Exception
	{
		Jobs.sql("INSERT INTO SALE_BOOK_TRX (RAWID, ACADEMY_RAWID, CREATE_DT, PAY_YN, SEND_YN) VALUES (82031, 82001, SYSDATE, 'Y', 'N')");
		// A partner session (user_type P) marks the order with SEND_YN Y and a SEND_DT.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "P"), "method=send_complete", "sb_rawid=82031");
		Jobs.run("/sale/SaleBookAction.sme", req);
		assertEquals("배송 처리가 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("Y", select("SELECT SEND_YN FROM SALE_BOOK_TRX WHERE RAWID = 82031 AND SEND_DT IS NOT NULL").get(0).get("send_yn"));

		// With no sb_rawid at all, the action sets ERROR_MSG rather than RESULT_MSG.
		req = Jobs.request(Jobs.session("user_type", "P"), "method=send_complete");
		Jobs.run("/sale/SaleBookAction.sme", req);
		assertEquals("처리 중 오류가 발생하였습니다.", req.getAttribute("ERROR_MSG"));
	}

	@Test
	void onlyAcademyStaffManagersAndPartnersMayUseIt() throws Exception
	{
		// An empty session gets the login-needed message. A session with user_type S passes that
		// check but gets the not-available message.
		MockHttpServletRequest req = Jobs.request(new MockHttpSession(), "method=book_list");
		assertEquals("/common/error.jsp", Jobs.run("/sale/SaleBookAction.sme", req).getURL());
		assertEquals("로그인이 필요한 기능입니다.", req.getAttribute("ERROR_MSG"));

		req = Jobs.request(Jobs.session("user_type", "S"), "method=book_list");
		assertEquals("/common/error.jsp", Jobs.run("/sale/SaleBookAction.sme", req).getURL());
		assertEquals("사용할 수 없는 기능입니다.", req.getAttribute("ERROR_MSG"));
	}
}
