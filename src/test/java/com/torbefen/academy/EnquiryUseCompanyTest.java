/*
 * Checks /academy/EnquiryUseCompany.sme, which counts the partner companies students used in a
 * month, for two academies seeded once. The normal academy 781001 has one student with two
 * USER_DAILY_PARTNER_REPORT rows dated now, and the coin academy 781002 has its use recorded in
 * the coupon tables. The rows are dated by SYSDATE while the month is taken from LocalDate.now(),
 * so the checks line up only when the JVM and the database agree on the current month. Every
 * request passes returnURL=/common/view.jsp, and results are read as lists of maps left on the
 * request.
 */
package com.torbefen.academy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

/* 일반 학원 781001 (반 781021, 학생 781031 이 이번 달 업체 2곳 사용), 코인 학원 781002 (학생 781032) */
@SuppressWarnings("unchecked")
class EnquiryUseCompanyTest
{
	static final String PATH = "/academy/EnquiryUseCompany.sme";
	/**
	 * This is the yyyy-MM prefix of today's ISO date; for example, 2024-04-17 gives 2024-04. The
	 * coupon row stores it without the dash (202404), while the enquiry_mm parameter and attribute
	 * use the dashed form.
	 */
	static final String MONTH = LocalDate.now().toString().substring(0, 7);

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, SM_COUPON_YN) VALUES (781001, '일반학원', 'N')");
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, SM_COUPON_YN, SM_COUPON_START_DT) VALUES (781002, '코인학원', 'Y', DATE '2020-01-01')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, CLASS_KIND_CD, DEL_YN) VALUES (781021, '월수반', 781001, 'NC', 'N')");
		String user = "INSERT INTO USER_MST (RAWID, USER_ID, NAME, ACADEMY_RAWID, USER_STATUS_CD) VALUES (?, ?, ?, ?, '01')";
		Jobs.sql(user, 781031, "ko81", "고은비", 781001);
		Jobs.sql(user, 781032, "do81", "도하늘", 781002);
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (781021, 781031, 'NC')");
		// COMPANY_CD is the only placeholder. Both inserts use SYSDATE, so they fall in MONTH and
		// give student 781031 two different companies, EF and WB.
		String use = "INSERT INTO USER_DAILY_PARTNER_REPORT (USER_RAWID, COMPANY_CD, CHECK_DT) VALUES (781031, ?, SYSDATE)";
		Jobs.sql(use, "EF");
		Jobs.sql(use, "WB");
		// MERGE with KEY updates the row when (CATEGORY, CODE) already exists and inserts it
		// otherwise, so seeding does not fail on an existing USER_STATUS_CD 01 row.
		Jobs.sql("MERGE INTO CODE_MST (CATEGORY, CODE, NAME, USE_YN) KEY (CATEGORY, CODE) VALUES ('USER_STATUS_CD', '01', '재원', 'Y')");
		// The coin academy's monthly row for student 781032 names one company, EF. CHECK_MONTH
		// gets MONTH with the dash removed.
		Jobs.sql("INSERT INTO COUPON_MONTHLY_TOTAL_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, CHECK_MONTH, COMPANY_CD) VALUES (781101, 781002, 781032, ?, 'EF')", MONTH.replace("-", ""));
		Jobs.sql("INSERT INTO COUPON_USE_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, NOW_TOTAL_USE, CREATE_DT) VALUES (781102, 781002, 781032, 'EF,WB', SYSDATE)");
	}

	static MockHttpSession session(String academy, String type, String rawid)
	{
		return Jobs.session("academy_rawid", academy, "user_type", type, "rawid", rawid);
	}

	@Test
	void monthlyUseIsCountedPerStudentOfEachClass()
	{
		// For the normal academy, the first row is the class 월수반. Its cnt of 2 equals the two
		// companies its one student used this month, and the action also returns the month it used
		// as enquiry_mm.
		MockHttpServletRequest req = Jobs.request(session("781001", "A", "781001"), "method=list", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(MONTH, req.getAttribute("enquiry_mm"));
		Map<String, String> row = ((List<Map<String, String>>) req.getAttribute("list")).get(0);
		assertEquals("월수반", row.get("class_name"));
		assertEquals("2", row.get("cnt"));

		// For the coin academy, the first row carries the student name, and cnt is 1 even though
		// COUPON_USE_TRX lists EF,WB for that student.
		req = Jobs.request(session("781002", "A", "781002"), "method=list", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		row = ((List<Map<String, String>>) req.getAttribute("list")).get(0);
		assertEquals("도하늘", row.get("name"));
		assertEquals("1", row.get("cnt"));

		req = Jobs.request(session("781001", "A", "781001"), "method=class_list", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("월수반", ((List<Map<String, String>>) req.getAttribute("class_list")).get(0).get("class_name"));

		// In the coin academy's detail, company_list equals the stored NOW_TOTAL_USE string EF,WB.
		req = Jobs.request(session("781002", "A", "781002"), "method=detail", "user_rawid=781032", "enquiry_mm=" + MONTH, "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("EF,WB", ((List<Map<String, String>>) req.getAttribute("rowset")).get(0).get("company_list"));
	}

	@Test
	void withoutLoginOrForStudentsItShowsTheErrorPage()
	{
		// A session without academy or user type gets the login message. A student session (type
		// S) is logged in but gets the menu message, so the two cases differ only in ERROR_MSG.
		MockHttpServletRequest req = Jobs.request(new MockHttpSession(), "method=list", "returnURL=/common/view.jsp");
		assertEquals("/common/error.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("로그인을 해야 이용할 수 있습니다.", req.getAttribute("ERROR_MSG"));
		req = Jobs.request(session("781001", "S", "781031"), "method=list", "returnURL=/common/view.jsp");
		assertEquals("/common/error.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("사용할 수 없는 메뉴입니다.", req.getAttribute("ERROR_MSG"));
	}

	@Test
	void dailyDetailOfANormalAcademyRunsOnOracleOnly()
	{
		// UseDetail: XMLAGG
		MockHttpServletRequest req = Jobs.request(session("781001", "A", "781001"), "method=detail", "user_rawid=781031", "enquiry_mm=" + MONTH, "returnURL=/common/view.jsp");
		// Only coin_yn of the first rowset row is checked, and its N agrees with SM_COUPON_YN N of
		// academy 781001.
		Jobs.run(PATH, req);
		assertEquals("N", ((List<Map<String, String>>) req.getAttribute("rowset")).get(0).get("coin_yn"));	// 학원 조회 결과만 남는다
	}
}
