/*
 * Covers /sale/SaleBook_Management.sme, the flow in which an academy picks books, confirms and
 * saves an order, and a manager later confirms payment and shipping. @BeforeAll seeds one academy
 * in franchise I8F, publisher I8M with series I8MA and two of its books, and a third book in that
 * series under company VT. order() writes ready-made orders with fixed creation dates so that the
 * monthly filters can be checked. Each test runs requests through Jobs.run and reads the results
 * from request attributes or through Jobs.value queries. Amounts come back formatted with
 * thousands separators.
 */
package com.torbefen.sale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

@SuppressWarnings("unchecked")
class SaleBook_ManagementTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, PRESIDENT, FRANCHISE_CD, ADDRESS1) VALUES (82101, '관리 학원', '박원장', 'I8F', '서울시')");
		Jobs.sql("INSERT INTO PARTNER_MST (COMPANY_CD, NAME, DEL_YN) VALUES ('I8M', '문법 출판', 'N')");
		Jobs.sql("INSERT INTO SERIES_MST (SERIES_CD, SERIES_NAME, COMPANY_CD) VALUES ('I8MA', '문법 시리즈', 'I8M')");
		String book = "INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, COMPANY_CD, SERIES_CD, PRICE, SALE_PRICE, SALE_YN) VALUES (?, ?, ?, ?, 'I8MA', 12000, 10000, 'Y')";
		Jobs.sql(book, 82101, "I8MB1", "문법 1", "I8M");
		Jobs.sql(book, 82102, "I8MB2", "문법 2", "I8M");
		// Book 82103 is in series I8MA but belongs to company VT, yet getBookList for I8MA returns
		// only two rows.
		Jobs.sql(book, 82103, "I8MB3", "비티 문법", "VT");
	}

	static MockHttpSession academy()
	{
		// Besides its ids, the session carries f_cd, name and president. Saving with
		// account_name=P stores the president's name.
		return Jobs.session("user_type", "A", "rawid", "82101", "academy_rawid", "82101", "f_cd", "I8F", "name", "관리 학원", "president", "박원장");
	}

	/* 신청 한 건: 만든 달, 입금/발송 여부, 교재 줄 (교재 rawid, 수량) */
	static void order(int rawid, String created, String pay, String send, int... lines) throws Exception
	{
		Jobs.sql("INSERT INTO SALE_BOOK_TRX (RAWID, USER_RAWID, USER_TYPE, ACCOUNT_NAME, ACADEMY_RAWID, CREATE_DT, PAY_YN, DEL_YN, SEND_YN) "
				+ "VALUES (?, 82101, 'A', '관리 학원', 82101, TO_DATE(?, 'YYYY-MM-DD'), ?, 'N', ?)", rawid, created, pay, send);
		// lines holds pairs of book rawid and quantity, so i steps by two.
		for (int i = 0; i < lines.length; i += 2)
			Jobs.sql("INSERT INTO SALE_BOOKLIST_TRX (RAWID, SALE_BOOK_TRX_RAWID, BOOK_RAWID, BUY_NUM, PRICE) VALUES (?, ?, ?, ?, 10000)", rawid * 10 + i, rawid, lines[i], lines[i + 1]);
	}

	@Test
	void orderFormListsCompaniesBooksAndTheChosenBooks() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=init", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run("/sale/SaleBook_Management.sme", req).getURL());
		// Each companyList entry is a map with a code key. The check looks for I8M in the list's
		// toString output.
		assertTrue(((List<HashMap<String, String>>) req.getAttribute("companyList")).toString().contains("code=I8M"));

		req = Jobs.request(academy(), "method=getBookList", "series=I8MA", "returnURL=/common/view.jsp");
		Jobs.run("/sale/SaleBook_Management.sme", req);
		List<HashMap<String, String>> books = (List<HashMap<String, String>>) req.getAttribute("bookList");
		assertEquals(2, books.size());
		// The list PRICE of 12000 comes back formatted as "12,000".
		assertEquals("12,000", books.get(0).get("price"));

		// app_confirm turns one chosen book and quantity into a confirm row that shows the book's
		// sale price.
		req = Jobs.request(academy(), "method=app_confirm", "book_rawid=82102", "buy_num=4", "returnURL=/common/view.jsp");
		Jobs.run("/sale/SaleBook_Management.sme", req);
		List<HashMap<String, String>> confirm = (List<HashMap<String, String>>) req.getAttribute("confirm");
		assertEquals("문법 2", confirm.get(0).get("book_name"));
		assertEquals("10,000", confirm.get(0).get("sale_price"));
		assertEquals("4", confirm.get(0).get("buy_num"));
	}

	@Test
	void saveWritesTheOrderUnderTheChosenAccountName() throws Exception
	{
		// Each book_rawid is sent as "rawid|name" and is paired with the buy_num in the same
		// position.
		MockHttpServletRequest req = Jobs.request(academy(), "method=save", "book_rawid=82101|문법 1", "buy_num=2",
				"book_rawid=82102|문법 2", "buy_num=1", "account_name=P", "returnURL=/sale/app.jsp");
		// Saving forwards to result.jsp, not to resultNaction.jsp as SaleBookAction does.
		assertEquals("/common/result.jsp", Jobs.run("/sale/SaleBook_Management.sme", req).getURL());
		assertEquals("구매 신청이 정상적으로 처리되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("/sale/app.jsp", req.getAttribute("LOCATION"));
		// RAWID < 80000 excludes the 821xx orders made by order(), so only the saved order is
		// read. Its total is 2×10000 + 1×10000 = 30000 at the 10000 sale price.
		assertEquals("박원장", Jobs.value("SELECT ACCOUNT_NAME FROM SALE_BOOK_TRX WHERE ACADEMY_RAWID = 82101 AND RAWID < 80000"));
		assertEquals("30000", Jobs.value("SELECT SUM(SBL.BUY_NUM * SBL.PRICE) FROM SALE_BOOKLIST_TRX SBL JOIN SALE_BOOK_TRX SB ON SB.RAWID = SBL.SALE_BOOK_TRX_RAWID "
				+ "WHERE SB.ACADEMY_RAWID = 82101 AND SB.RAWID < 80000"));
	}

	@Test
	void confirmListShowsTheFranchisesMonthAndModifyApplyMarksAllPaid() throws Exception
	{
		// Both orders fall in August 2024 and are unpaid, which matches month_by=202408 and
		// pay_flag=N.
		order(82111, "2024-08-03", "N", "N", 82101, 2);
		order(82112, "2024-08-04", "N", "N", 82102, 1);
		MockHttpSession manager = Jobs.session("user_type", "M", "f_cd", "I8F");

		MockHttpServletRequest req = Jobs.request(manager, "method=confirm_list", "month_by=202408", "pay_flag=N", "returnURL=/common/view.jsp");
		Jobs.run("/sale/SaleBook_Management.sme", req);
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("confirmList");
		assertEquals(2, list.size());
		// Order 82111 has one line of 2 at 10000, so its total_price is "20,000". The row is
		// picked by rawid because the order of the list is not asserted.
		assertEquals("20,000", list.get(0).get("rawid").equals("82111") ? list.get(0).get("total_price") : list.get(1).get("total_price"));
		assertEquals("N", req.getAttribute("pay_flag"));

		req = Jobs.request(academy(), "method=modify_apply", "modify_to=Y", "app_rawid=82111", "returnURL=/sale/confirm.jsp");
		// An academy session cannot change payment: the request goes to the error page and no row
		// becomes paid.
		assertEquals("/common/error.jsp", Jobs.run("/sale/SaleBook_Management.sme", req).getURL());
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM SALE_BOOK_TRX WHERE RAWID = 82111 AND PAY_YN = 'Y'"));

		// A manager passes several app_rawid values, and both orders get PAY_YN Y and a PAY_DT.
		req = Jobs.request(manager, "method=modify_apply", "modify_to=Y", "app_rawid=82111", "app_rawid=82112", "returnURL=/sale/confirm.jsp");
		assertEquals("/common/result.jsp", Jobs.run("/sale/SaleBook_Management.sme", req).getURL());
		assertEquals("정상적으로 처리되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("2", Jobs.value("SELECT COUNT(*) FROM SALE_BOOK_TRX WHERE RAWID IN (82111, 82112) AND PAY_YN = 'Y' AND PAY_DT IS NOT NULL"));
	}

	@Test
	void academyApplyListJoinsTheLinesOfAnOrderAndCancelAppCancelsThem() throws Exception
	{
		order(82121, "2024-06-03", "N", "N", 82101, 2, 82102, 3);
		order(82122, "2024-06-05", "N", "N", 82101, 100);

		MockHttpServletRequest req = Jobs.request(academy(), "method=academyApplyList", "month_by=202406", "returnURL=/common/view.jsp");
		Jobs.run("/sale/SaleBook_Management.sme", req);
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("appList");
		assertEquals(2, list.size());
		// Order 82122, created two days after 82121, is listed first. Its single line is 100 ×
		// 10000 = "1,000,000".
		assertEquals("82122", list.get(0).get("rawid"));
		assertEquals("1,000,000", list.get(0).get("price"));
		// The lines of one order are joined with <br>. For 82121 the total is 2×10000 + 3×10000 =
		// 50,000, and an order with USER_TYPE 'A' shows app_type 원장.
		assertEquals("문법 1<br>문법 2", list.get(1).get("book_name"));
		assertEquals("2<br>3", list.get(1).get("buy_num"));
		assertEquals("50,000", list.get(1).get("total_price"));
		assertEquals("원장", list.get(1).get("app_type"));

		// A session of another academy, 82199, cannot cancel order 82121: an error message is set
		// and DEL_YN stays N.
		req = Jobs.request(Jobs.session("user_type", "A", "academy_rawid", "82199"), "method=cancel_app", "app_rawid=82121", "returnURL=/sale/app.jsp");
		Jobs.run("/sale/SaleBook_Management.sme", req);
		assertEquals("처리 중 오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("N", Jobs.value("SELECT DEL_YN FROM SALE_BOOK_TRX WHERE RAWID = 82121"));

		req = Jobs.request(academy(), "method=cancel_app", "app_rawid=82121", "app_rawid=82122", "returnURL=/sale/app.jsp");
		Jobs.run("/sale/SaleBook_Management.sme", req);
		assertEquals("정상적으로 취소되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("2", Jobs.value("SELECT COUNT(*) FROM SALE_BOOK_TRX WHERE RAWID IN (82121, 82122) AND DEL_YN = 'Y'"));
	}

	@Test
	void sendListShowsPaidOrdersAndSendOkMarksThemSent() throws Exception
	{
		// Order 82133 is unpaid, so sendList with send_flag=N returns only the two paid orders.
		order(82131, "2024-07-03", "Y", "N", 82101, 1);
		order(82132, "2024-07-04", "Y", "N", 82102, 2);
		order(82133, "2024-07-05", "N", "N", 82102, 2);
		MockHttpSession manager = Jobs.session("user_type", "M", "f_cd", "I8F");

		MockHttpServletRequest req = Jobs.request(manager, "method=sendList", "month_by=202407", "send_flag=N", "returnURL=/common/view.jsp");
		Jobs.run("/sale/SaleBook_Management.sme", req);
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("confirmList");
		assertEquals(2, list.size());
		// address1 comes from the academy row.
		assertEquals("서울시", list.get(0).get("address1"));

		// sendOk takes repeated rawid parameters and sets SEND_YN to Y on each of them.
		req = Jobs.request(manager, "method=sendOk", "rawid=82131", "rawid=82132", "returnURL=/sale/send.jsp");
		Jobs.run("/sale/SaleBook_Management.sme", req);
		assertEquals("정상적으로 처리 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("2", Jobs.value("SELECT COUNT(*) FROM SALE_BOOK_TRX WHERE RAWID IN (82131, 82132) AND SEND_YN = 'Y'"));
	}

	@Test
	void withoutALoginItShowsTheError() throws Exception
	{
		// A missing login forwards to error.jsp with a message, whereas SMCallAcademyTutor ends
		// the session instead.
		MockHttpServletRequest req = Jobs.request(new MockHttpSession(), "method=init");
		assertEquals("/common/error.jsp", Jobs.run("/sale/SaleBook_Management.sme", req).getURL());
		assertEquals("로그인을 해야 이용할 수 있습니다.", req.getAttribute("ERROR_MSG"));
	}
}
