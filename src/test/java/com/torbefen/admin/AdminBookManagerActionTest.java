/*
 * Checks /admin/AdminBookManagerAction.sme, the head-office list of books offered for sale. One
 * publisher I4C with series I4S1 and three books is seeded once. The tests read the publisher
 * list, the books not yet on sale and the books on sale, then take book 420003 through insert,
 * update and delete. The list test puts 420002 on sale itself. The edit test needs 420003 not to
 * be on sale beforehand, and it removes the row again at the end.
 */
package com.torbefen.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

/* /admin/AdminBookManagerAction.sme: 판매 도서 목록과 편집. RAWID 420xxx, 출판사 I4C */
class AdminBookManagerActionTest
{
	static final String PATH = "/admin/AdminBookManagerAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, USE_YN) VALUES ('COMPANY_CD', 'I4C', '사과출판', 'Y')");
		Jobs.sql("INSERT INTO SERIES_MST (SERIES_CD, SERIES_NAME, COMPANY_CD) VALUES ('I4S1', 'Apple Series', 'I4C')");
		String book = "INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, COMPANY_CD, SERIES_CD) VALUES (?, ?, ?, 'I4C', 'I4S1')";
		Jobs.sql(book, 420001, "I4B1", "Apple Reader 1");
		Jobs.sql(book, 420002, "I4B2", "Apple Reader 2");
		Jobs.sql(book, 420003, "I4B3", "Apple Reader 3");
	}

	@SuppressWarnings("unchecked")
	@Test
	void listsShowBooksOnSaleAndBooksNotYetOnSale() throws Exception
	{
		Jobs.sql("INSERT INTO ON_SALE_BOOK_MST (RAWID, COMPANY_CD, SERIES_NAME, BOOK_RAWID, BOOK_NAME, PRICE, SALE_YN, CREATE_DT) "
				+ "VALUES (420101, 'I4C', 'Apple Series', 420002, 'Apple Reader 2', 7000, 'Y', SYSDATE)");

		MockHttpServletRequest req = Admin.request("method=init");
		Jobs.run(PATH, req);
		// init writes JSON to the response, and the two contains checks accept either key order of
		// the I4C entry.
		assertTrue(Jobs.response.getContentAsString().contains("{\"company_cd\":\"I4C\",\"company_name\":\"사과출판\"}")
				|| Jobs.response.getContentAsString().contains("{\"company_name\":\"사과출판\",\"company_cd\":\"I4C\"}"));

		// Lower-case apple and reader find the titles Apple Series and Apple Reader, so matching
		// ignores case. 420002 is left out because it is already in ON_SALE_BOOK_MST. The ids are
		// sorted so the check does not depend on returned order.
		req = Admin.request("method=getNewbooklist", "sel_company=I4C", "series_name=apple", "book_name=reader", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> fresh = (List<Map<String, String>>) req.getAttribute("rowset");
		assertEquals("[420001, 420003]", fresh.stream().map(b -> b.get("book_rawid")).sorted().toList().toString());

		req = Admin.request("method=bookList", "company_cd=I4C", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		List<Map<String, String>> onSale = (List<Map<String, String>>) req.getAttribute("rowset");
		assertEquals(1, onSale.size());
		assertEquals("Apple Reader 2", onSale.get(0).get("book_name"));
		// The company_cd parameter comes back as a request attribute.
		assertEquals("I4C", req.getAttribute("company_cd"));
	}

	@Test
	void insertUpdateAndDeleteAnOnSaleBook() throws Exception
	{
		// Insert takes book_rawid and sel_company, while update and delete take the
		// ON_SALE_BOOK_MST rawid and company_cd.
		MockHttpServletRequest req = Admin.request("method=insertBook", "book_rawid=420003", "sel_company=I4C", "online_yn=Y",
				"sale_yn=Y", "price=5000", "soldout_yn=N", "pay_month_yn=Y", "price_1month=900", "price_6month=5000",
				"price_12month=9000", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("도서가 입력되었습니다.", req.getAttribute("msg"));
		// The new row's rawid is found by BOOK_RAWID and used by the later calls. The insert fills
		// the company name, series name and BOOK_CD from the master rows, and stamps CREATE_BY
		// with the session's user_type M and USER_RAWID with its rawid 41001.
		String rawid = Jobs.value("SELECT RAWID FROM ON_SALE_BOOK_MST WHERE BOOK_RAWID = 420003");
		assertEquals("사과출판 Apple Series I4B3 M 41001", Jobs.value("SELECT COMPANY_NAME || ' ' || SERIES_NAME || ' ' || BOOK_CD "
				+ "|| ' ' || CREATE_BY || ' ' || TO_CHAR(USER_RAWID) FROM ON_SALE_BOOK_MST WHERE RAWID = ?", rawid));

		req = Admin.request("method=updateBook", "rawid=" + rawid, "company_cd=I4C", "online_yn=N", "sale_yn=Y", "price=6000",
				"soldout_yn=Y", "pay_month_yn=N", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("도서가 수정되었습니다.", req.getAttribute("msg"));
		assertEquals("6000", Jobs.value("SELECT PRICE FROM ON_SALE_BOOK_MST WHERE RAWID = ?", rawid));
		// The update keeps the price from before the change, 5000, in ON_SALE_BOOK_PREV_HST, while
		// the book row holds 6000.
		assertEquals("5000", Jobs.value("SELECT PRICE FROM ON_SALE_BOOK_PREV_HST WHERE BOOK_RAWID = 420003"));

		req = Admin.request("method=deleteBook", "rawid=" + rawid, "company_cd=I4C", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("도서가 삭제되었습니다.", req.getAttribute("msg"));
		// Jobs.value gives null when no row matches, which shows the row is gone.
		assertNull(Jobs.value("SELECT RAWID FROM ON_SALE_BOOK_MST WHERE RAWID = ?", rawid));
	}
}
