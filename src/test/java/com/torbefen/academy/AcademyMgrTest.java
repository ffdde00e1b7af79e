/*
 * Checks the academy sales screen at /academy/AcademyMgr.sme for academy 780001, whose rows are
 * seeded once before all tests: two monthly bill totals (202403 and 202404) and one student bill
 * for 202404. Each test runs the path with a mocked session and reads the records the action
 * leaves on the request. The access test needs no rows. The sales test depends on the seeded
 * 202404 figures, which come back as comma-grouped strings, so 1250000 is read as "1,250,000".
 */
package com.torbefen.academy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;

/* 학원 780001 의 2024년 3, 4월 매출과 4월 학생 780031 의 매출 */
class AcademyMgrTest
{
	static final String PATH = "/academy/AcademyMgr.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, BILL_START_DT) VALUES (780001, '매출학원', DATE '2024-03-01')");
		// The placeholders are RAWID, BILL_MM, TOTAL_BILL and PRE_BILL, in that order.
		// PRE_BILL_COUNT is fixed at 2 and every other count at 0, which matches the TOTAL_COUNT
		// of 2 expected for 202404.
		String bill = "INSERT INTO ACADEMY_BILL_TRX (RAWID, ACADEMY_RAWID, BILL_MM, TOTAL_BILL, PRE_BILL, PRE_BILL_COUNT, POST_BILL, POST_BILL_COUNT, REFUND_BILL, REFUND_COUNT, CHECK_DT) "
				+ "VALUES (?, 780001, ?, ?, ?, 2, 0, 0, 0, 0, DATE '2024-05-01')";
		Jobs.sql(bill, 780101, "202403", 90000, 90000);
		Jobs.sql(bill, 780102, "202404", 1250000, 1250000);
		Jobs.sql("INSERT INTO USER_MST (RAWID, USER_ID, NAME, ACADEMY_RAWID, CREATE_DT) VALUES (780031, 'yu80', '유학생', 780001, DATE '2024-01-15')");
		Jobs.sql("INSERT INTO PRODUCT_MST (RAWID, PRODUCT_NAME) VALUES (780201, '월정액')");
		Jobs.sql("INSERT INTO USER_BILL_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, BILL_MM, CLASS_NAME, PRODUCT_RAWID, TOTAL_BILL, PRE_BILL) VALUES (780301, 780001, 780031, '202404', '고등반', 780201, 1250000, 1250000)");
	}

	static MockHttpSession academy()
	{
		return Jobs.session("rawid", "780001", "user_type", "A");
	}

	/**
	 * The action stores a DAS2 under "record" and puts the name of each result set in the request
	 * attribute named by job. This helper advances that named set once and returns its current
	 * row, so it only ever sees the first row.
	 */
	static DBRecord first(MockHttpServletRequest req, String job)
	{
		DAS2 das = (DAS2) req.getAttribute("record");
		das.next((String) req.getAttribute(job));
		return das.getRecord((String) req.getAttribute(job));
	}

	@Test
	void onlyTheAcademyOwnerSeesSales()
	{
		// A fresh session with no attributes is sent to the end-session page, while a logged-in
		// session of type T reaches the error page with a message. The type A session from
		// academy() is admitted in the other test.
		assertEquals("/common/end_session.jsp", Jobs.run(PATH, Jobs.request(new MockHttpSession(), "method=cash")).getURL());
		MockHttpServletRequest req = Jobs.request(Jobs.session("rawid", "1", "user_type", "T"), "method=cash");
		assertEquals("/common/error.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("사용할 수 없는 기능입니다.", req.getAttribute("ERROR_MSG"));
	}

	@Test
	void salesStatementsByMonthAndInDetail()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=cash", "year=2024");
		assertEquals("/academy/academy_cash.jsp", Jobs.run(PATH, req).getURL());
		// The first month row returned is 202404, not 202403. Its total is padded as well as
		// comma-grouped, so trim() is needed before comparing.
		DBRecord month = first(req, "record_name");
		assertEquals("202404", month.getValue("BILL_MM"));
		assertEquals("1,250,000", month.getValue("TOTAL_BILL").trim());
		assertEquals("2", month.getValue("TOTAL_COUNT").trim());

		// The excel export takes bill_mm rather than year and fills two named sets. record_name1
		// holds the academy bill for that month, and record_name2 holds the student rows, where
		// NAME joins the user name and USER_ID as name[id] and PRODUCT_NAME is looked up through
		// PRODUCT_RAWID 780201.
		req = Jobs.request(academy(), "method=export_excel_cashDetail", "bill_mm=202404");
		assertEquals("/academy/academy_detail_cash_excel.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("1,250,000", first(req, "record_name1").getValue("PRE_BILL").trim());
		DBRecord user = first(req, "record_name2");
		assertEquals("유학생[yu80]", user.getValue("NAME"));
		assertEquals("월정액", user.getValue("PRODUCT_NAME"));
	}
}
