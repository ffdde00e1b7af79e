/*
 * Covers the phone-lesson management action across two sets of tables: the older CALL_* tables
 * (product, tutor time slot, payment, per-student payment and time history) and the newer SCALL_*
 * tables (cash balance, booked lessons, study scores, monthly evaluation). The static rows method
 * builds one academy with a tutor and a class of two students. It also gives the first student one
 * paid application in each set, and the tests read or change those rows in turn. Each write is
 * confirmed by an UPDATE whose WHERE clause restates the expected values, since Jobs.sql returns
 * the matched row count; one of them also writes the original value back for later tests. Sessions
 * for the academy, a second academy, a tutor and the student decide which rows a method may see or
 * change.
 */
package com.torbefen.smcall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

/* /call/SMCallManagement.sme: 학원의 전화수업 신청, 출석, 교재, 평가와 학생 마이페이지. 행 번호 630xx */
@SuppressWarnings("unchecked")
class SMCallManagementTest
{
	static final String PATH = "/call/SMCallManagement.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// MERGE with KEY updates a code row that already exists instead of failing on its
		// duplicate key.
		Jobs.sql("MERGE INTO CODE_MST (CATEGORY, CODE, NAME, USE_YN) KEY (CATEGORY, CODE) VALUES ('CALL_TYPE_CD', 'P', '전화', 'Y')");
		// Codes 01 to 07 get one weekday character each from the seven-character string, so DAY_CD
		// 02 is described as 화요일; the lesson times asserted below are built from these
		// descriptions.
		for (int d = 1; d <= 7; d++)
			Jobs.sql("MERGE INTO CODE_MST (CATEGORY, CODE, DESCRIPTION, CODE_ORDER) KEY (CATEGORY, CODE) VALUES ('DAY_CD', ?, ?, ?)",
					"0" + d, "월화수목금토일".substring(d - 1, d) + "요일", d);
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, ACADEMY_CALL_CD) VALUES (63000, '나무 학원', 'N')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME) VALUES (63005, 63000, '정강사')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, ENNAME, USER_ID, ACADEMY_RAWID, USER_STATUS_CD) VALUES (63001, '이민호', 'Minho', 'minho', 63000, '01')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, USER_STATUS_CD) VALUES (63002, '최유리', 'yuri', 63000, '01')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, CLASS_KIND_CD) VALUES (63011, 63000, 63005, '별반', 'NC')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (63012, 63011, 63001, 'NC')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (63013, 63011, 63002, 'NC')");
		// 예전 전화수업: 이민호가 Eve 의 월요일 18:00 을 결제해 이용 중
		Jobs.sql("INSERT INTO CALL_PRODUCT_MST (RAWID, PRODUCT_NAME, CALL_TYPE, CALL_COUNT, PRICE, DEL_YN) VALUES (63201, '전화 주1회 63', 'P', 1, 50000, 'N')");
		Jobs.sql("INSERT INTO CALL_TUTOR_MST (RAWID, NAME, CALL_TYPE_CD) VALUES (63202, 'Eve', 'P')");
		Jobs.sql("INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, DAY_CD, HOUR_CD, QUETER_CD) VALUES (63203, 63202, 'P', '02', '18', '00')");
		// The older application is paid, runs from three days back to 24 days ahead and was
		// created four days ago; app_inquiry builds its month from that creation day, and
		// app_extension starts its copy the day after END_DT.
		Jobs.sql("INSERT INTO CALL_PAY_TRX (RAWID, CALL_TUTOR_RAWID, CALL_PRODUCT_RAWID, CALL_TYPE_CD, ACADEMY_RAWID, REQ_RAWID, USER_TYPE, START_DT, END_DT, PAY_YN, CREATE_DT, DEL_YN) "
				+ "VALUES (63204, 63202, 63201, 'P', 63000, 63000, 'A', TRUNC(SYSDATE) - 3, TRUNC(SYSDATE) + 24, 'Y', SYSDATE - 4, 'N')");
		Jobs.sql("INSERT INTO CALL_USER_PAY_TRX (RAWID, CALL_PAY_TRX_RAWID, USER_RAWID) VALUES (63205, 63204, 63001)");
		Jobs.sql("INSERT INTO CALL_TIME_HST (RAWID, CALL_PAY_TRX_RAWID, CALL_TIME_RAWID) VALUES (63206, 63204, 63203)");
		// 새 전화수업(SCall): 이민호의 결제 63051, 수업 두 번 (지난 수업 63062 은 출석, 평가 있음)
		Jobs.sql("INSERT INTO ACADEMY_CASH_MST (ACADEMY_RAWID, BUSINESS_TYPE, REMAIN_CASH, REMAIN_SAMPLE_CLASS_COUNT) VALUES (63000, '01', 1000, 0)");
		Jobs.sql("INSERT INTO SCALL_PRODUCT_MST (RAWID, CALL_TYPE_CD, CALL_TIME, USER_COUNT) VALUES (63021, 'P', 20, 1)");
		Jobs.sql("INSERT INTO SCALL_TUTOR_MST (RAWID, NAME) VALUES (63031, 'Diana')");
		Jobs.sql("INSERT INTO SCALL_TIME_MST (TIMEID, DAY_CD, HOUR_CD, MINUTE_CD) VALUES (63041, '02', '17', '00')");
		Jobs.sql("INSERT INTO CONTENTS_MST (RAWID, TITLE, UNIT_LEVEL, UNIT_ORDER, CALL_STUDY_YN, DEL_YN) VALUES (63071, 'Greetings', 'BK63', 1, 'Y', 'N')");
		Jobs.sql("INSERT INTO CONTENTS_MST (RAWID, TITLE, UNIT_LEVEL, UNIT_ORDER, CALL_STUDY_YN, DEL_YN) VALUES (63072, 'Family', 'BK63', 2, 'Y', 'N')");
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, SM_LEVEL_CD, DEL_YN) VALUES (63081, 'BK63', 'Talk Book 1', 'SR63', 'L1', 'N')");
		Jobs.sql("INSERT INTO SERIES_MST (RAWID, SERIES_CD, SERIES_NAME, CALL_STUDY_YN, DEL_YN) VALUES (63091, 'SR63', 'Talk', 'Y', 'N')");
		Jobs.sql("INSERT INTO CLASS_SERIES_MST (CLASS_RAWID, SERIES_RAWID) VALUES (63011, 63091)");
		// The newer application covers ten days back to twenty ahead and is paid and displayed, so
		// the 수강중 status filter and the student's my-page both return it.
		Jobs.sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, CALL_CLASS_CD, CALL_TYPE_CD, SCALL_PRODUCT_RAWID, START_DT, END_DT, TOT_PRICE, PAY_YN, DEL_YN, BOOKING_YN, DISPLAY_YN, SAMPLE_YN, CREATE_DT) "
				+ "VALUES (63051, 63000, '01', 'P', 63021, TRUNC(SYSDATE) - 10, TRUNC(SYSDATE) + 20, 300, 'Y', 'N', 'N', 'Y', 'N', SYSDATE - 11)");
		Jobs.sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, USER_RAWID, CLASS_RAWID, DEL_YN) VALUES (63052, 63051, 63001, 63011, 'N')");
		// Each lesson falls at 17:00 on today's date plus the bound day offset, always with slot
		// 63041 (code 02, 17:00) and contents 63071.
		String time = "INSERT INTO SCALL_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT, SCALL_TUTOR_RAWID, CALL_YN, CHANGE_YN, START_YN, CONTENTS_RAWID) "
				+ "VALUES (?, ?, 63041, TRUNC(SYSDATE) + CAST(? AS INT) + 17/24, 63031, ?, 'N', 'Y', 63071)";
		// 63061 lies two days ahead and has not been held, while 63062 was three days ago and
		// attended; only 63062 gets a study row, and call_cnt counts both lessons.
		Jobs.sql(time, 63061, 63051, 2, "N");
		Jobs.sql(time, 63062, 63051, -3, "Y");
		// The study row of lesson 63062 holds two scores, 8 and 6, a writing and CHECK_YN N.
		Jobs.sql("INSERT INTO SCALL_TIME_STUDY_TRX (RAWID, SCALL_TIME_TRX_RAWID, USER_RAWID, SCORE_PREPARE, SCORE_PART, WRITING_YN, WRITING_TITLE, WRITING, COMMENT_PRON, CHECK_YN) "
				+ "VALUES (63101, 63062, 63001, 8, 6, 'Y', 'My day', 'I played.', 'Good', 'N')");
		// 4 attended of 5 total days gives the attend_rate of 80 asserted by new_month_evaluation.
		Jobs.sql("INSERT INTO SCALL_EVALUATION_TRX (RAWID, SCALL_PAY_TRX_RAWID, USER_RAWID, EVALUATION_DT, SCALL_ATTEND_DAY, SCALL_TOTAL_DAY, SCORE_PRON, COMMENT_OVERALL) "
				+ "VALUES (63111, 63051, 63001, SYSDATE - 1, 4, 5, 4, 'Well done')");
	}

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "63000", "academy_rawid", "63000", "user_id", "tree63000", "name", "원장");
	}

	static MockHttpSession otherAcademy()
	{
		return Jobs.session("user_type", "A", "rawid", "63900", "academy_rawid", "63900", "user_id", "other63900", "name", "원장");
	}

	static MockHttpSession student()
	{
		return Jobs.session("user_type", "S", "rawid", "63001", "academy_rawid", "63000", "user_id", "minho", "name", "이민호");
	}

	static List<LinkedHashMap<String, String>> list(MockHttpServletRequest req, String name)
	{
		// Casts a request attribute to a list of string maps; an absent attribute comes back as
		// null.
		return (List<LinkedHashMap<String, String>>) req.getAttribute(name);
	}

	@Test
	void listShowsTheCallProductsWithTheirCallType()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=list");
		assertEquals("/call/smcall_product_l.jsp", Jobs.run(PATH, req).getURL());
		// Only membership is asserted, so other product rows may also appear.
		List<String> names = Jobs.column(req, "PRODUCT_NAME");
		assertTrue(names.contains("전화 주1회 63"));
	}

	@Test
	void inquiryListsTheAcademysPhoneLessonsByStudentName()
	{
		// studentName holds part of the name; the single TIME is slot 63203, code 02 at 18:00,
		// shown as the day description, hour and minutes.
		MockHttpServletRequest req = Jobs.request(academy(), "method=inquiry", "call_type=P", "studentName=민호");
		assertEquals("/call/smcall_use_inquiry_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(Arrays.asList("화요일 18시 00분"), Jobs.column(req, "TIME"));
		Jobs.run(PATH, Jobs.request(academy(), "method=list"));
		// No older application of call type V exists, so no record attribute is set.
		req = Jobs.request(academy(), "method=inquiry", "call_type=V");
		Jobs.run(PATH, req);
		assertNull(req.getAttribute("record"));
	}

	@Test
	void appInquiryListsThisMonthsPhoneApplications()
	{
		// The month is taken from four days ago, the CREATE_DT of 63204, so near a month boundary
		// it still names that application's month.
		String month = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date(System.currentTimeMillis() - 4L * 86400000));
		MockHttpServletRequest req = Jobs.request(academy(), "method=app_inquiry", "call_type=P", "req_month=" + month, "viewType=use");
		assertEquals("/call/app_inquiry_r.jsp", Jobs.run(PATH, req).getURL());
		// 63204 is paid and today lies between its start and end, which with viewType use is
		// reported as 사용중.
		assertEquals(Arrays.asList("사용중"), Jobs.column(req, "STATUS"));
	}

	@Test
	void tutorsOfTwoAcademiesAtOnceSeeTheirOwnApplications() throws Exception
	{
		// Extra slot 63300 (code 03, 19:00) is shared by the two applications created in the loop.
		Jobs.sql("INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, DAY_CD, HOUR_CD, QUETER_CD) VALUES (63300, 63202, 'P', '03', '19', '00')");
		// 학원 63310, 63320 마다 강사, 학급, 학생 하나와 신청 하나
		for (int a = 63310; a <= 63320; a += 10) {
			// For a = 63310 and 63320: tutor a + 7, student a + 1, class a + 2 taught by that
			// tutor, link a + 3, unpaid application a + 4, its student row a + 5 and slot history
			// a + 6.
			Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME) VALUES (?, ?, '강사')", a + 7, a);
			Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, USER_STATUS_CD) VALUES (?, '학생', ?, ?, '01')", a + 1, "call" + a, a);
			Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, CLASS_KIND_CD) VALUES (?, ?, ?, '달반', 'NC')", a + 2, a, a + 7);
			Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (?, ?, ?, 'NC')", a + 3, a + 2, a + 1);
			Jobs.sql("INSERT INTO CALL_PAY_TRX (RAWID, CALL_TUTOR_RAWID, CALL_PRODUCT_RAWID, CALL_TYPE_CD, ACADEMY_RAWID, PAY_YN, CREATE_DT, DEL_YN) VALUES (?, 63202, 63201, 'P', ?, 'N', SYSDATE, 'N')", a + 4, a);
			Jobs.sql("INSERT INTO CALL_USER_PAY_TRX (RAWID, CALL_PAY_TRX_RAWID, USER_RAWID) VALUES (?, ?, ?)", a + 5, a + 4, a + 1);
			Jobs.sql("INSERT INTO CALL_TIME_HST (RAWID, CALL_PAY_TRX_RAWID, CALL_TIME_RAWID) VALUES (?, ?, 63300)", a + 6, a + 4);
		}
		// These applications are created now, so the current month is the one to query.
		String month = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date());
		// Tasks alternate tutors 63317 and 63327, and each must get back only its own academy's
		// application, 63314 or 63324.
		List<String> rawids = Jobs.atOnce(400, i -> () -> {
			String tutor = i % 2 == 0 ? "63317" : "63327";
			MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "T", "rawid", tutor, "user_id", "call" + tutor), "method=app_inquiry", "call_type=P", "req_month=" + month);
			Jobs.run(PATH, req);
			return Jobs.column(req, "RAWID").toString();
		});
		for (int i = 0; i < 400; i++)
			assertEquals(i % 2 == 0 ? "[63314]" : "[63324]", rawids.get(i));
	}

	@Test
	void deleteAppCancelsTheApplicationInTheNameOfTheUser() throws Exception
	{
		// A separate unpaid application of academy 63000, so cancelling it leaves the seeded 63204
		// untouched.
		Jobs.sql("INSERT INTO CALL_PAY_TRX (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, ACADEMY_RAWID, PAY_YN, CREATE_DT, DEL_YN) VALUES (63207, 63202, 'P', 63000, 'N', SYSDATE, 'N')");
		// 다른 학원의 신청은 취소하지 않는다
		Jobs.run(PATH, Jobs.request(otherAcademy(), "method=delete_app", "delete_rawid=63207"));
		// Still DEL_YN N with no DEL_DT, so the other academy's request changed nothing.
		assertEquals(1, Jobs.sql("UPDATE CALL_PAY_TRX SET DEL_YN = 'N' WHERE RAWID = 63207 AND DEL_YN = 'N' AND DEL_DT IS NULL"));

		MockHttpServletRequest req = Jobs.request(academy(), "method=delete_app", "delete_rawid=63207");
		assertEquals("/call/app_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("신청이 취소되었습니다.", req.getAttribute("RESULT_MSG"));
		// The cancel stamps DEL_YN Y, the session's rawid as DEL_RAWID, user type A and a DEL_DT.
		assertEquals(1, Jobs.sql("UPDATE CALL_PAY_TRX SET DEL_YN = 'Y' WHERE RAWID = 63207 AND DEL_YN = 'Y' AND DEL_RAWID = 63000 AND DEL_USER_TYPE = 'A' AND DEL_DT IS NOT NULL"));
	}

	@Test
	void appExtensionCopiesTheApplicationForTheNext28Days() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=app_extension", "cp_rawid=63204");
		assertEquals("/call/app_inquiry_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("연장 신청이 완료 되었습니다.", req.getAttribute("RESULT_MSG"));
		// 새 신청: 끝난 다음 날부터 28일, 입금 대기(학원의 자동 승인 N), 같은 학생과 시간
		assertEquals(1, Jobs.sql("UPDATE CALL_PAY_TRX SET DEL_YN = 'N' WHERE ACADEMY_RAWID = 63000 AND RAWID <> 63204 AND CALL_TUTOR_RAWID = 63202 "
				+ "AND START_DT = TRUNC(SYSDATE) + 25 AND END_DT = TRUNC(SYSDATE) + 52 AND PAY_YN = 'N' AND REQ_RAWID = 63000 AND USER_TYPE = 'A'"));
		// END_DT of 63204 is today + 24, so the copy starts at + 25 and ends at + 52, 28 days
		// counting both ends; two rows each for student 63001 and slot 63203 show the student and
		// time history were copied once.
		assertEquals(2, Jobs.sql("UPDATE CALL_USER_PAY_TRX SET USER_RAWID = USER_RAWID WHERE USER_RAWID = 63001"));
		assertEquals(2, Jobs.sql("UPDATE CALL_TIME_HST SET CALL_TIME_RAWID = CALL_TIME_RAWID WHERE CALL_TIME_RAWID = 63203"));
	}

	@Test
	void reqClassListsTheTutorsClassesAndReqPresenceForwardsToTheAttendance()
	{
		// Tutor 63005 teaches class 63011, its only class.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "T", "rawid", "63005", "user_id", "jung"), "method=req_class");
		assertEquals("/call/smcall_class_inquiry.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(Arrays.asList("별반"), Jobs.column(req, "CLASS_NAME"));

		// 출석표(SMCallPresence, CONNECT BY)는 Oracle 에서만 돈다
		req = Jobs.request(academy(), "method=req_presence", "toDay=2030-01-07", "class_list=63011", "class_name=별반");
		// Presence and its excel variant are checked only for the page they forward to.
		assertEquals("/call/smcall_class_inquiry_r.jsp", Jobs.run(PATH, req).getURL());
		req = Jobs.request(academy(), "method=toExcel", "toDay=2030-01-07", "class_list=63011", "class_name=별반");
		assertEquals("/call/presence_toExcel.jsp", Jobs.run(PATH, req).getURL());
	}

	@Test
	void newAppSearchListsClassesAndStudentsWithSCallLessonsAndNewAppInquiryTheApplications()
	{
		// The class and student lists reach 63011 and 63001 through SCALL_USER_PAY_TRX 63052,
		// which links the student and class to application 63051.
		MockHttpServletRequest req = Jobs.request(academy(), "method=new_app_search");
		assertEquals("/new_smcall/app_inquiry.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("별반", list(req, "rowset").get(0).get("class_name"));
		assertEquals("이민호", list(req, "user_list").get(0).get("name"));

		// call_time joins the description of code 02 to 17:00, and call_cnt counts the two lessons
		// of 63051.
		req = Jobs.request(academy(), "method=new_app_inquiry", "tab=1", "status=수강중");
		assertEquals("/new_smcall/app_inquiry_r.jsp", Jobs.run(PATH, req).getURL());
		LinkedHashMap<String, String> row = list(req, "list").get(0);
		assertEquals("63051", row.get("rawid"));
		assertEquals("Diana", row.get("tutor_name"));
		assertEquals("화요일17:00", row.get("call_time"));
		assertEquals("1", row.get("re_call"));
		assertEquals("2", row.get("call_cnt"));

		// 날짜별(tab 3), 완료(tab 4) 목록은 (+) 조인이라 Oracle 에서만 돈다
		req = Jobs.request(academy(), "method=new_app_inquiry", "tab=4", "excel=Y");
		// With excel Y the tab 4 listing forwards to the excel page.
		assertEquals("/new_smcall/month_inquiry_excel.jsp", Jobs.run(PATH, req).getURL());
	}

	@Test
	void newDeleteAppCancelsTheLessonsAndGivesTheCashBack() throws Exception
	{
		// A follow-on to 63051 (PARENT_RAWID, CONTINUE_YN Y) priced 200 and starting in 21 days;
		// its single future lesson is what the cancel must move.
		Jobs.sql("INSERT INTO SCALL_PAY_TRX (RAWID, PARENT_RAWID, ACADEMY_RAWID, CALL_CLASS_CD, CALL_TYPE_CD, SCALL_PRODUCT_RAWID, START_DT, END_DT, TOT_PRICE, PAY_YN, DEL_YN, SAMPLE_YN, CONTINUE_YN, CREATE_DT) "
				+ "VALUES (63151, 63051, 63000, '01', 'P', 63021, TRUNC(SYSDATE) + 21, TRUNC(SYSDATE) + 48, 200, 'Y', 'N', 'N', 'Y', SYSDATE)");
		// The parent is marked as continued first, so the check below can see the cancel set it
		// back to N.
		Jobs.sql("UPDATE SCALL_PAY_TRX SET CONTINUE_YN = 'Y' WHERE RAWID = 63051");
		Jobs.sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, USER_RAWID, CLASS_RAWID, DEL_YN) VALUES (63152, 63151, 63001, 63011, 'N')");
		Jobs.sql("INSERT INTO SCALL_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT, SCALL_TUTOR_RAWID, CALL_YN, START_YN, CONTENTS_RAWID) "
				+ "VALUES (63161, 63151, 63041, TRUNC(SYSDATE) + 22, 63031, 'N', 'Y', 63071)");

		// 다른 학원의 신청은 취소하지 않고 그 학원에 캐시도 주지 않는다
		Jobs.sql("INSERT INTO ACADEMY_CASH_MST (ACADEMY_RAWID, BUSINESS_TYPE, REMAIN_CASH, REMAIN_SAMPLE_CLASS_COUNT) VALUES (63900, '01', 0, 0)");
		// Academy 63900's cash starts at 0, so a refund sent to the wrong academy would change it.
		Jobs.run(PATH, Jobs.request(otherAcademy(), "method=new_delete_app", "delete_rawid=63151"));
		assertEquals(1, Jobs.sql("UPDATE ACADEMY_CASH_MST SET REMAIN_CASH = REMAIN_CASH WHERE ACADEMY_RAWID = 63900 AND REMAIN_CASH = 0"));

		MockHttpServletRequest req = Jobs.request(academy(), "method=new_delete_app", "delete_rawid=63151");
		assertEquals("/new_smcall/app_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("신청이 취소되었습니다.", req.getAttribute("RESULT_MSG"));
		// The cancel stamps DEL_YN Y, the academy as DEL_RAWID, user type A and an UPDATE_DT.
		assertEquals(1, Jobs.sql("UPDATE SCALL_PAY_TRX SET DEL_YN = 'Y' WHERE RAWID = 63151 AND DEL_YN = 'Y' AND DEL_RAWID = 63000 AND DEL_USER_TYPE = 'A' AND UPDATE_DT IS NOT NULL"));
		assertEquals(1, Jobs.sql("UPDATE SCALL_PAY_TRX SET DEL_YN = 'N' WHERE RAWID = 63051 AND CONTINUE_YN = 'N'"));
		assertEquals(1, Jobs.sql("UPDATE SCALL_USER_PAY_TRX SET DEL_YN = 'Y' WHERE RAWID = 63152 AND DEL_YN = 'Y'"));
		// 수업은 지운 수업으로 옮기고, 캐시 200 을 돌려준다
		assertEquals(0, Jobs.sql("UPDATE SCALL_TIME_TRX SET CALL_YN = 'N' WHERE RAWID = 63161"));
		assertEquals(1, Jobs.sql("UPDATE SCALL_TIME_DEL_TRX SET CALL_YN = 'N' WHERE SCALL_TIME_TRX_RAWID = 63161 AND SCALL_PAY_TRX_RAWID = 63151"));
		// 1000 + TOT_PRICE 200 = 1200; the history row records the refund as type CR with the new
		// balance and the academy as user.
		assertEquals(1, Jobs.sql("UPDATE ACADEMY_CASH_MST SET REMAIN_CASH = REMAIN_CASH WHERE ACADEMY_RAWID = 63000 AND REMAIN_CASH = 1200"));
		assertEquals(1, Jobs.sql("UPDATE ACADEMY_CASH_HST SET USE_CASH = USE_CASH WHERE ACADEMY_RAWID = 63000 AND SCALL_PAY_TRX_RAWID = 63151 "
				+ "AND CASH_USE_TYPE_CD = 'CR' AND USE_CASH = 200 AND REMAIN_CASH = 1200 AND USER_RAWID = 63000"));

		// 다시 보낸 취소는 캐시를 또 돌려주지 않는다
		Jobs.run(PATH, Jobs.request(academy(), "method=new_delete_app", "delete_rawid=63151"));
		// A second cancel of the already deleted application leaves the balance at 1200.
		assertEquals(1, Jobs.sql("UPDATE ACADEMY_CASH_MST SET REMAIN_CASH = REMAIN_CASH WHERE ACADEMY_RAWID = 63000 AND REMAIN_CASH = 1200"));
	}

	@Test
	void newReqPresenceListsTheStudentsLessonsAndNewViewEsayShowsTheWriting() throws Exception
	{
		// 날짜(CONNECT BY)와 수업 내용((+) 조인)은 Oracle 에서만 돈다
		MockHttpServletRequest req = Jobs.request(academy(), "method=new_req_presence", "toDay=2030-01-07", "call_type=P20");
		// The seeded application 63051 comes first in the list.
		assertEquals("/new_smcall/smcall_class_inquiry_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("63051", list(req, "list").get(0).get("rawid"));
		// 입금하지 않고 기한이 지난 신청(입금만료)은 출석 목록에 없다
		Jobs.sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, CALL_CLASS_CD, CALL_TYPE_CD, SCALL_PRODUCT_RAWID, START_DT, END_DT, TOT_PRICE, PAY_YN, DEL_YN, BOOKING_YN, DISPLAY_YN, CREATE_DT) "
				+ "VALUES (63171, 63000, '01', 'P', 63021, TRUNC(SYSDATE) + 1, TRUNC(SYSDATE) + 28, 300, 'N', 'N', 'N', 'Y', SYSDATE - 1)");
		// 63171 is unpaid, was created yesterday and starts tomorrow, and belongs to the second
		// student, 63002.
		Jobs.sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, USER_RAWID, CLASS_RAWID, DEL_YN) VALUES (63172, 63171, 63002, 63011, 'N')");
		req = Jobs.request(academy(), "method=new_req_presence", "toDay=2030-01-07", "call_type=P20");
		Jobs.run(PATH, req);
		for (LinkedHashMap<String, String> row : list(req, "list"))
			assertTrue(!row.get("rawid").equals("63171"), row.toString());

		// The study row is found by lesson and student; class_name comes through the payment's
		// class 63011 and call_tutor_name through the lesson's tutor 63031.
		req = Jobs.request(academy(), "method=new_view_esay", "scall_time_trx_rawid=63062", "user_rawid=63001");
		assertEquals("/new_smcall/essay_enquiry.jsp", Jobs.run(PATH, req).getURL());
		LinkedHashMap<String, String> row = list(req, "rowset").get(0);
		assertEquals("My day", row.get("writing_title"));
		assertEquals("I played.", row.get("writing"));
		assertEquals("별반", row.get("class_name"));
		assertEquals("Diana", row.get("call_tutor_name"));
	}

	@Test
	void contentsJobsListTheLessonsBooksAndContentsAndUpdateTheLessonContents() throws Exception
	{
		// rowset holds past lesson 63062 first, as ended, and future lesson 63061 second, as
		// planned.
		MockHttpServletRequest req = Jobs.request(academy(), "method=new_view_contents", "scall_pay_trx_rawid=63051");
		assertEquals("/new_smcall/contentsList.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("1", list(req, "count").get(0).get("cnt"));
		assertEquals(Arrays.asList("수강종료", "수강예정"), Arrays.asList(list(req, "rowset").get(0).get("status"), list(req, "rowset").get(1).get("status")));

		// 학급에 유효한 교재 연결이 없으면 학급 시리즈의 전화수업 교재를 준다
		req = Jobs.request(academy(), "method=new_contentsList", "scall_pay_trx_rawid=63051", "scall_time_trx_rawids=63061");
		// The book reaches class 63011 through CLASS_SERIES_MST to series 63091, whose code SR63
		// is that of book BK63; the chosen lesson number is echoed back.
		assertEquals("/new_smcall/contentsListCmd.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Talk Book 1", list(req, "rowset").get(0).get("book_name"));
		assertEquals("63061", req.getAttribute("scall_time_trx_rawid"));

		// The contents of BK63 follow UNIT_ORDER, so index 1 is unit 2.
		req = Jobs.request(academy(), "method=new_contentsList2", "book_cds=BK63");
		assertEquals("/new_smcall/contentsListCmd2.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Family", list(req, "content_list").get(1).get("title"));

		req = Jobs.request(academy(), "method=new_contentsUpdate", "scall_time_trx_rawid=63061", "contents_rawids=63072");
		assertEquals("/new_smcall/app_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("재설정 되었습니다.", req.getAttribute("RESULT_MSG"));
		// Matching 63072 proves the update, and writing 63071 back restores the contents the other
		// tests expect.
		assertEquals(1, Jobs.sql("UPDATE SCALL_TIME_TRX SET CONTENTS_RAWID = 63071 WHERE RAWID = 63061 AND CONTENTS_RAWID = 63072"));
	}

	@Test
	void evaluationsShowTheDayAndMonthScores()
	{
		// call_dt is today's date in yyyy-MM-dd.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		MockHttpServletRequest req = Jobs.request(academy(), "method=new_day_evaluation", "scall_time_trx_rawid=63062", "user_rawid=63001", "call_dt=" + day);
		assertEquals("/new_smcall/day_evaluation.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Good", list(req, "view").get(0).get("comment_pron"));
		// call_txt O marks the attended lesson 63062, and comment_pron comes from its study row.
		assertEquals("O", list(req, "view").get(0).get("call_txt"));
		// 최근 3일 점수는 Oracle 에서만 돈다: H2 에서 DAY 는 예약어다

		req = Jobs.request(academy(), "method=new_month_evaluation", "scall_pay_trx_rawid=63051", "user_rawid=63001");
		assertEquals("/new_smcall/month_evaluation.jsp", Jobs.run(PATH, req).getURL());
		// calltime joins the description of code 02 to the slot's 17:00.
		assertEquals("80", list(req, "view").get(0).get("attend_rate"));
		assertEquals("화요일17:00", list(req, "view").get(0).get("calltime"));
		// 최근 3달 영역별 평가는 Oracle 에서만 돈다: H2 에서 MONTH 는 예약어다
		assertEquals("/new_smcall/month_evaluation_excel.jsp", Jobs.run(PATH, Jobs.request(academy(), "method=new_month_evaluation_excel")).getURL());
	}

	@Test
	void userMyPageShowsTheStudentsCurrentLessonAndTheStudyLists()
	{
		// 강의실 입장(SYSDATE - CALL_DT 를 수와 비교), 학습 날짜와 내역(CONNECT BY, (+))은 Oracle 에서만 돈다
		MockHttpServletRequest req = Jobs.request(student(), "method=user_myPageList");
		// search_rawid is the student's current application 63051, and book_name comes through
		// contents 63071, whose UNIT_LEVEL is book code BK63.
		assertEquals("/new_smcall/user/myPageList.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("63051", req.getAttribute("search_rawid"));
		LinkedHashMap<String, String> view = list(req, "view").get(0);
		assertEquals("Talk Book 1", view.get("book_name"));
		assertEquals("전화영어 1:1 (20분) 주1회", view.get("product_name"));
		assertEquals("1", view.get("re_call"));

		// 수강 이력의 쪽 나누기 CEIL(ROWNUM/5) 는 H2 에서 정수 나눗셈(0)이 되어 빈 목록이다
		req = Jobs.request(student(), "method=user_studyList1");
		assertEquals("/new_smcall/user/userStudyList1.jsp", Jobs.run(PATH, req).getURL());

		// 상세: 녹화가 있는 수업의 TO_DATE(CALL_DT) 는 Oracle 에서만 돈다 (이 수업에는 녹화가 없다)
		req = Jobs.request(student(), "method=user_studyList2", "scall_pay_trx_rawid=63051");
		// list2 holds attended lesson 63062, whose writing has CHECK_YN N and is reported as WAIT.
		assertEquals("/new_smcall/user/userStudyList2.jsp", Jobs.run(PATH, req).getURL());
		LinkedHashMap<String, String> lesson = list(req, "list2").get(0);
		assertEquals("출석", lesson.get("presence"));
		// 7 is the mean of the two seeded scores, 8 and 6.
		assertEquals("7", lesson.get("day_avg"));
		assertEquals("WAIT", lesson.get("writing_status"));
	}

	@Test
	void saveLogRecordsTheConnectionAndWithoutALoginTheSessionEnds() throws Exception
	{
		// The check finds the new log row by the student's number together with conn_url.
		MockHttpServletRequest req = Jobs.request(student(), "method=save_log", "conn_url=http://call.example/room");
		Jobs.run(PATH, req);
		assertEquals(1, Jobs.sql("UPDATE SMCALL_CONN_LOG_TRX SET ENNAME = ENNAME WHERE USER_RAWID = 63001 AND CONN_URL = 'http://call.example/room'"));

		// Without a login this action forwards to the end-session page.
		assertEquals("/common/end_session.jsp", Jobs.run(PATH, Jobs.request(Jobs.session(), "method=list")).getURL());
	}
}
