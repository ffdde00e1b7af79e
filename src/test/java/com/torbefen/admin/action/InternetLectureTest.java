/*
 * Exercises the admin screen that approves academies' VOD course purchases: monthly application
 * lists, per-application detail, and the confirm step that marks payment and sets each item's
 * study window. Setup seeds one lecture, one academy with two students, and two unpaid
 * applications from October 2031, which enquiry_mm 203110 selects as year and month. The confirm
 * test changes only 404032, so 404031 stays unpaid for the list and filter checks whatever order
 * the tests run in.
 */
package com.torbefen.admin.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;
import com.torbefen.admin.Admin;

/* /admin/InternetLecture.sme: 학원의 VOD 강좌 구매 승인. RAWID 404xxx, 신청월 203110 */
class InternetLectureTest
{
	static final String PATH = "/admin/InternetLecture.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME) VALUES ('EP_COMPANY', 'I4E', '이포출판')");
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME) VALUES ('VOD_STUDY_CD', 'I4V', '듣기')");
		// TOTAL_STUDY_DAY 30 and SALE_PRICE 15000 drive the study end date and the price totals
		// checked below.
		Jobs.sql("INSERT INTO LECTURE_MST (RAWID, LECTURE_NAME, EP_COMPANY_CD, SEGMENT_TYPE_CD, LECTURE_COUNT, TOTAL_STUDY_DAY, SALE_PRICE) "
				+ "VALUES (404001, 'VOD 강좌', 'I4E', 'I4V', 10, 30, 15000)");
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, IS_USED) VALUES (404011, 'VOD 학원', 'A')");
		String user = "INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID) VALUES (?, ?, ?, 404011)";
		Jobs.sql(user, 404021, "가학생", "i4vod1");
		Jobs.sql(user, 404022, "나학생", "i4vod2");
		String pay = "INSERT INTO VOD_PAY_TRX (RAWID, ACADEMY_RAWID, PAY_YN, CREATE_DT) VALUES (?, 404011, 'N', TO_DATE(?, 'YYYY-MM-DD'))";
		Jobs.sql(pay, 404031, "2031-10-03");
		Jobs.sql(pay, 404032, "2031-10-04");
		// Application 404031 holds two items, one per student, and 404032 holds one, which gives
		// the app_count of 2.
		String item = "INSERT INTO VOD_USER_PAY_TRX (RAWID, VOD_PAY_TRX_RAWID, VOD_PRODUCT_RAWID, USER_RAWID) VALUES (?, ?, 404001, ?)";
		Jobs.sql(item, 404041, 404031, 404021);
		Jobs.sql(item, 404042, 404031, 404022);
		Jobs.sql(item, 404043, 404032, 404021);
	}

	@SuppressWarnings("unchecked")
	@Test
	void applicationsAreListedByMonthAndShownInDetail() throws Exception
	{
		MockHttpServletRequest req = Admin.request("method=app_list", "enquiry_mm=203110", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> app = ((List<Map<String, String>>) req.getAttribute("app_list")).stream()
				.filter(a -> a.get("rawid").equals("404031")).findFirst().get();
		// The status 입금대기 reflects PAY_YN 'N'. total_sale_price is 2 items × 15000 = 30000,
		// formatted with a thousands separator.
		assertEquals("VOD 학원 입금대기 2 30,000", app.get("academy_name") + " " + app.get("status") + " " + app.get("app_count") + " " + app.get("total_sale_price"));
		assertEquals("203110", req.getAttribute("enquiry_mm"));

		req = Admin.request("method=app_detail", "app_rawid=404031", "disp_num=3", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		String detail = ((List<Map<String, String>>) req.getAttribute("app_detail")).stream()
				.map(d -> d.get("name") + " " + d.get("product_name") + " " + d.get("vod_company_name") + " " + d.get("sale_price"))
				.collect(Collectors.joining(", "));
		// Detail names are shown as name[user_id], and the lecture's company code is resolved to
		// its CODE_MST name.
		assertEquals("가학생[i4vod1] VOD 강좌 이포출판 15,000, 나학생[i4vod2] VOD 강좌 이포출판 15,000", detail);
		assertEquals("3", req.getAttribute("disp_num"));
	}

	@Test
	void confirmMarksPaidAndStartsTheStudyPeriod() throws Exception
	{
		MockHttpServletRequest req = Admin.request("method=app_confirm", "app_rawids=404032", "returnURL=/admin/vod");
		// Confirm forwards to a page that runs the ACTION script, which is built as
		// parent.location pointing at the returnURL.
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("승인이 정상적으로 처리되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("parent.location='/admin/vod'", req.getAttribute("ACTION"));
		assertEquals("Y", Jobs.value("SELECT PAY_YN FROM VOD_PAY_TRX WHERE RAWID = 404032"));
		// The study period check requires START_DT within the last day and END_DT exactly 30 days
		// later, matching TOTAL_STUDY_DAY.
		assertEquals("1", Jobs.value("SELECT COUNT(*) FROM VOD_USER_PAY_TRX WHERE RAWID = 404043 AND START_DT > SYSDATE - 1 "
				+ "AND TO_CHAR(END_DT, 'YYYY-MM-DD') = TO_CHAR(START_DT + 30, 'YYYY-MM-DD')"));
		assertEquals("N", Jobs.value("SELECT PAY_YN FROM VOD_PAY_TRX WHERE RAWID = 404031"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void listFiltersByStatusAndOnlyNumericIdsAreTakenIntoSql() throws Exception
	{
		// Only the N filter finds the unpaid 404031; the Y and D filters leave it out.
		String[] types = { "N", "Y", "D" };
		String[] found = { "true", "false", "false" };
		for (int i = 0; i < types.length; i++) {
			MockHttpServletRequest req = Admin.request("method=app_list", "enquiry_mm=203110", "app_type=" + types[i], "returnURL=/common/view.jsp");
			Jobs.run(PATH, req);
			assertEquals(found[i], "" + ((List<Map<String, String>>) req.getAttribute("app_list")).stream().anyMatch(a -> a.get("rawid").equals("404031")));
		}
		// A non-numeric app_rawid yields an empty detail list instead of matching extra rows.
		MockHttpServletRequest req = Admin.request("method=app_detail", "app_rawid=404031 OR 1=1", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals(0, ((List<?>) req.getAttribute("app_detail")).size());
		// One non-numeric id in app_rawids fails the whole confirm: the error message is set and
		// 404031, listed first, is still unpaid.
		req = Admin.request("method=app_confirm", "app_rawids=404031", "app_rawids=1x", "returnURL=/admin/vod");
		Jobs.run(PATH, req);
		assertEquals("처리 중 오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("N", Jobs.value("SELECT PAY_YN FROM VOD_PAY_TRX WHERE RAWID = 404031"));
	}
}
