/*
 * Exercises the partner report handler, where a session of type P with company code I8R decides
 * which rows each report may show. A @BeforeAll step seeds one partner with its series and book,
 * one area code, two academies in that area and three monthly usage rows, one of them for another
 * company, I8Q, that the reports must leave out. Each test runs one method and reads DAS2 cursors
 * or lists of string maps back from request attributes. The last test checks that other user types
 * and empty sessions are turned away.
 */
package com.torbefen.partner.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;

@SuppressWarnings("unchecked")
class PartnerReportTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO PARTNER_MST (COMPANY_CD, RAWID, NAME, PARTNER_TYPE_CD, DEL_YN) VALUES ('I8R', 81101, '리포트 출판', 'SM', 'N')");
		Jobs.sql("INSERT INTO SERIES_MST (SERIES_CD, SERIES_NAME, COMPANY_CD, REG_YN, DEL_YN) VALUES ('I8R1', '리포트 시리즈', 'I8R', 'Y', 'N')");
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, COMPANY_CD, SERIES_CD, PRICE, DEL_YN) VALUES (81101, 'I8RB1', '리포트 1권', 'I8R', 'I8R1', 9000, 'N')");
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES ('AREA', 'I8A', '서울', 1, 'Y')");
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, AREA_CD) VALUES (?, ?, 'N', 'AC', 'I8A')";
		Jobs.sql(academy, 81101, "가 학원");
		Jobs.sql(academy, 81102, "나 학원");
		String use = "INSERT INTO MONTHLY_USE_COUNT_TRX (CHK_DT, ACADEMY_RAWID, AREA_CD, CODE_ORDER, COMPANY_CD, SERIES_CD, SERIES_CNT, BOOK_CD, BOOK_CNT, USER_COUNT, BILL_YN) "
				+ "VALUES ('202411', ?, 'I8A', 1, ?, 'I8R1', 1, 'I8RB1', ?, ?, 'Y')";
		Jobs.sql(use, 81101, "I8R", 5, 7);
		Jobs.sql(use, 81102, "I8R", 3, 4);
		// This I8Q row belongs to another company; its 9s must not appear in any I8R total below.
		Jobs.sql(use, 81102, "I8Q", 9, 9);
	}

	/**
	 * Partner sessions here carry only the type and company code, no rawid.
	 */
	static MockHttpSession partner()
	{
		return Jobs.session("user_type", "P", "code", "I8R");
	}

	/**
	 * Drains the DAS2 cursor stored under a job name, adding the current record after each
	 * successful next(job).
	 */
	static List<DBRecord> rows(Object das, String job)
	{
		List<DBRecord> rows = new ArrayList<DBRecord>();
		while (((DAS2) das).next(job)) rows.add(((DAS2) das).getRecord(job));
		return rows;
	}

	@Test
	void currentResultCountsThisMonthsHomeworkPerSeries() throws Exception
	{
		// Four homework rows for series I8R1: three stamped now, one with a fixed old timestamp.
		String hw = "INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CATEGORY_CD, SUB_CATEGORY_CD, CREATE_DT) VALUES (?, ?, 'I8R', 'I8R1', ?)";
		Jobs.sql(hw, 81101, 1, new java.sql.Timestamp(System.currentTimeMillis()));
		Jobs.sql(hw, 81102, 1, new java.sql.Timestamp(System.currentTimeMillis()));
		Jobs.sql(hw, 81103, 2, new java.sql.Timestamp(System.currentTimeMillis()));
		Jobs.sql(hw, 81104, 2, java.sql.Timestamp.valueOf("2020-01-01 10:00:00"));

		MockHttpServletRequest req = Jobs.request(partner(), "method=currentResult");
		assertEquals("/partner/series_result.jsp", Jobs.run("/partner/PartnerReport.sme", req).getURL());
		assertEquals("getResult", req.getAttribute("record_name"));
		List<DBRecord> rows = rows(req.getAttribute("record"), "getResult");
		assertEquals(1, rows.size());
		assertEquals("리포트 시리즈", rows.get(0).getValue("SERIES_NAME"));
		// CNT is 3, the three rows from this month: not 2 distinct users and not all 4 rows; trim
		// drops any padding around the number.
		assertEquals("3", rows.get(0).getValue("CNT").trim());
	}

	@Test
	void prevResultReadsTheStoredMonthOfTheSessionPartner() throws Exception
	{
		// PARTNER_RAWID 81101 is the rawid of the I8R partner, which is all the session
		// identifies.
		Jobs.sql("INSERT INTO PARTNER_USE_RPT (PARTNER_RAWID, SERIES_CD, USE_MONTH, STUDY_COUNT, USER_COUNT) VALUES (81101, 'I8R1', '202410', 1234, 10)");
		MockHttpServletRequest req = Jobs.request(partner(), "method=prev_result", "period=202410");
		assertEquals("/partner/prev_result.jsp", Jobs.run("/partner/PartnerReport.sme", req).getURL());
		List<DBRecord> rows = rows(req.getAttribute("record"), "prevResult");
		assertEquals(1, rows.size());
		// The stored 1234 comes back grouped as 1,234.
		assertEquals("1,234", rows.get(0).getValue("STUDY_COUNT").trim());
		assertEquals("202410", req.getAttribute("period"));
	}

	@Test
	void usePrintListsOnlyThePartnersBooksPerAcademy() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(partner(), "method=use_print", "chk_dt=202411");
		assertEquals("/partner/use_print.jsp", Jobs.run("/partner/PartnerReport.sme", req).getURL());
		List<HashMap<String, String>> use = (List<HashMap<String, String>>) req.getAttribute("useCount");
		// Two rows, one per academy, since 81102's I8Q row is dropped; area_cnt 2 equals the
		// number of I8R rows in area I8A.
		assertEquals(2, use.size());
		assertEquals("가 학원", use.get(0).get("academy_name"));
		assertEquals("5", use.get(0).get("book_cnt"));
		assertEquals("7", use.get(0).get("user_cnt"));
		assertEquals("2", use.get(0).get("area_cnt"));
		assertEquals("나 학원", use.get(1).get("academy_name"));
		assertEquals("202411", req.getAttribute("chk_dt"));
	}

	@Test
	void selMonthSumsEachBookOverAcademies() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(partner(), "method=sel_month", "month_list=202411");
		assertEquals("/partner/monthly_useCount_book_action.jsp", Jobs.run("/partner/PartnerReport.sme", req).getURL());
		List<HashMap<String, String>> books = (List<HashMap<String, String>>) req.getAttribute("sel_month");
		assertEquals(1, books.size());
		assertEquals("리포트 1권", books.get(0).get("book_name"));
		// use_cnt 8 is 5 + 3 and user_cnt 11 is 7 + 4 across academies 81101 and 81102, with the
		// I8Q 9s left out; aca_cnt counts those two academies.
		assertEquals("8", books.get(0).get("use_cnt"));
		assertEquals("2", books.get(0).get("aca_cnt"));
		assertEquals("11", books.get(0).get("user_cnt"));
		assertEquals(2, ((List<?>) req.getAttribute("sel_month_a")).size());
	}

	@Test
	void payMonthListsTheSelectedMonthWithSums() throws Exception
	{
		String pay = "INSERT INTO MONTHLY_PAY_CNT_TRX (ACADEMY_RAWID, PARTNER_CD, CHECK_MM, USER_COUNT, BILL) VALUES (?, 'I8R', ?, ?, ?)";
		Jobs.sql(pay, 81101, "202411", 12, 1200000);
		Jobs.sql(pay, 81102, "202411", 3, 300000);
		// This row is for a month other than the one requested and must not enter the sums.
		Jobs.sql(pay, 81102, "202410", 50, 5000000);

		MockHttpServletRequest req = Jobs.request(partner(), "method=pay_month", "month=202411");
		assertEquals("/partner/monthly_payCount.jsp", Jobs.run("/partner/PartnerReport.sme", req).getURL());
		List<HashMap<String, String>> pay_count = (List<HashMap<String, String>>) req.getAttribute("pay_count");
		assertEquals(2, pay_count.size());
		// area is the CODE_MST name for the academies' AREA_CD I8A.
		assertEquals("서울", pay_count.get(0).get("area"));
		// user_sum 15 is 12 + 3 and bill_sum is 1,200,000 + 300,000, both returned as formatted
		// strings.
		assertEquals("15", req.getAttribute("user_sum"));
		assertEquals("1,500,000", req.getAttribute("bill_sum"));
		assertEquals(8, ((List<?>) req.getAttribute("month_list")).size());
	}

	@Test
	void smpsDataKeepsTheRequestedPartitionBeforeItsOracleOnlyQuery() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(partner(), "method=smps_data", "month_list=(p202411)", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run("/partner/PartnerReport.sme", req).getURL());
		// dateval echoes the partition string unchanged, even though the result list is empty with
		// this data.
		assertEquals("(p202411)", req.getAttribute("dateval"));
		assertTrue(((List<?>) req.getAttribute("smps_data")).isEmpty());
	}

	@Test
	void smstoreBuyListCountsPurchasesByKind() throws Exception
	{
		// All four purchases are for book 81101 by academy 81101 within the requested month; the
		// EA row has BUY_YN N.
		String buy = "INSERT INTO WS_BUYBOOK_MST (BOOK_RAWID, ACADEMY_RAWID, BUY_CD, BUY_YN, BUY_DT) VALUES (81101, 81101, ?, ?, DATE '2024-11-05')";
		Jobs.sql(buy, "DB", "Y");
		Jobs.sql(buy, "DB", "Y");
		Jobs.sql(buy, "AA", "Y");
		Jobs.sql(buy, "EA", "N");

		MockHttpServletRequest req = Jobs.request(partner(), "method=smstore_buy_list", "buy_list_cd=book_buy_list", "month_list=202411");
		assertEquals("/partner/smstore_buy_list.jsp", Jobs.run("/partner/PartnerReport.sme", req).getURL());
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("smstore_buy_list");
		assertEquals(1, list.size());
		assertEquals("리포트 1권", list.get(0).get("book_name"));
		// a_sum 2 comes from the two DB rows, b_sum 1 from the AA row, and c_sum stays 0 with the
		// only other row marked N; the sum list repeats the a_sum total.
		assertEquals("2", list.get(0).get("a_sum"));
		assertEquals("1", list.get(0).get("b_sum"));
		assertEquals("0", list.get(0).get("c_sum"));
		assertEquals("2", ((List<HashMap<String, String>>) req.getAttribute("smstore_buy_list_sum")).get(0).get("a_sum"));
	}

	@Test
	void onlyPartnersAndManagersGetReports() throws Exception
	{
		// A student session with the right company code still gets the error message and no
		// record, on the same page.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "S", "code", "I8R"), "method=currentResult");
		assertEquals("/partner/series_result.jsp", Jobs.run("/partner/PartnerReport.sme", req).getURL());
		assertEquals("올바른 경로가 아닙니다.", req.getAttribute("ERROR_MSG"));
		assertNull(req.getAttribute("record"));

		req = Jobs.request(new MockHttpSession(), "method=currentResult");
		// With no user_type in the session, the request goes to end_session.jsp instead.
		assertEquals("/common/end_session.jsp", Jobs.run("/partner/PartnerReport.sme", req).getURL());
	}
}
