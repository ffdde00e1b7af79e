/*
 * Covers the academy attendance and counseling controller. Its screens include tutor class lists,
 * daily roll call, attendance edits and absence SMS targets. They also handle counseling records
 * for students and prospects, and linking a prospect's counseling to an existing student. Setup
 * seeds one academy, two tutors with one class each, two students in the first tutor's class, and
 * the code names the screens print. Most calls use an academy session with rawid 71001. Write
 * actions reply with plain text in Jobs.response, while read actions forward to a JSP and leave
 * lists in request attributes.
 */
package com.torbefen.attendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.control.ActionForward;

import kr.co.garvetec.das.sql.DAS3;

/* 학원 71001, 강사 71011(반 71021), 다른 강사의 반 71022, 학생 71031, 71032 */
@SuppressWarnings("unchecked")
class AttendanceActionTest
{
	static final String PATH = "/AttendanceAction.sme";
	/**
	 * Counseling rows get today's date on insert, so the counseling list and sync list searches
	 * use today as both bounds.
	 */
	static final String TODAY = LocalDate.now().toString();

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, TEL_NUMBER) VALUES (71001, '출결학원', '02-700-1000')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME) VALUES (71011, 71001, '김강사')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME) VALUES (71012, 71001, '이강사')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, TUTOR_RAWID, CLASS_KIND_CD) VALUES (71021, '초등A', 71001, 71011, 'NC')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, TUTOR_RAWID, CLASS_KIND_CD) VALUES (71022, '중등B', 71001, 71012, 'NC')");
		// Both students share the academy, grade E3 and status 01. SHELNUM and PARENTNUM hold
		// different phones, so the SMS list can be checked for the parent number.
		String user = "INSERT INTO USER_MST (RAWID, USER_ID, NAME, ACADEMY_RAWID, GRADE_CD, USER_STATUS_CD, SHELNUM, PARENTNUM) VALUES (?, ?, ?, 71001, 'E3', '01', ?, ?)";
		Jobs.sql(user, 71031, "kim71", "김하나", "010-7103-1000", "010-7103-1001");
		Jobs.sql(user, 71032, "lee71", "이두리", "010-7103-2000", "010-7103-2001");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (71021, 71031, 'NC')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (71021, 71032, 'NC')");
		// MERGE with KEY updates a code row that already exists instead of failing on the
		// duplicate key.
		String code = "MERGE INTO CODE_MST (CATEGORY, CODE, NAME, USE_YN, CODE_ORDER) KEY (CATEGORY, CODE) VALUES (?, ?, ?, 'Y', ?)";
		Jobs.sql(code, "ATTENDANCE_CD", "AT", "출석", 1);
		Jobs.sql(code, "ATTENDANCE_CD", "AB", "결석", 2);
		Jobs.sql(code, "GRADE_CD", "E3", "초3", 1);
		Jobs.sql(code, "USER_STATUS_CD", "01", "재원", 1);
		Jobs.sql(code, "COUNSELING_TYPE_CD", "TEL", "전화", 1);
		Jobs.sql(code, "COUNSELING_KIND_CD", "CE", "입학상담", 1);
		Jobs.sql(code, "COUNSELING_STATUS_CD", "01", "상담중", 1);
	}

	/**
	 * This is the session of the academy itself; its rawid 71001 is what the insert test finds in
	 * CREATE_BY.
	 */
	static MockHttpSession academy()
	{
		return Jobs.session("rawid", "71001", "user_id", "aca71", "user_type", "A");
	}

	/**
	 * Reads rows back through DAS3 on the SM pool with positional arguments. Column keys come back
	 * in lower case, which the assertions rely on.
	 */
	static List<Map<String, String>> rows(String sql, Object... args) throws Exception
	{
		return new DAS3("SM").select(null, sql, java.util.Arrays.asList(args));
	}

	@Test
	void withoutLoginGoesToEndSession()
	{
		// A session without login attributes sends classList to the end-session page.
		assertEquals("/common/end_session.jsp", Jobs.run(PATH, Jobs.request(new MockHttpSession(), "method=classList")).getURL());
	}

	@Test
	void classListWritesTheTutorsOwnClassesAsJson() throws Exception
	{
		// A tutor session (user_type T, rawid 71011) must see its own class 71021 and not the
		// other tutor's 중등B.
		MockHttpServletRequest req = Jobs.request(Jobs.session("rawid", "71011", "user_id", "kim", "user_type", "T"), "method=classList");
		ActionForward forward = Jobs.run(PATH, req);
		// classList writes JSON to the response itself, so the forward carries no URL.
		assertEquals(null, forward.getURL());
		String json = Jobs.response.getContentAsString();
		assertTrue(json.startsWith("{\"classList\":[{") && json.contains("\"class_name\":\"초등A\"") && json.contains("\"rawid\":\"71021\""), json);
		assertTrue(!json.contains("중등B"), json);
	}

	@Test
	void monthlyGridRunsOnOracleOnly()
	{
		// attendList: CONNECT BY, (+), TRUNC(date,'MM'): H2 에서는 빈 목록
		MockHttpServletRequest req = Jobs.request(academy(), "method=attendList", "year=2024", "month=03", "select_class_list=71021", "excel=Y");
		// With excel=Y, attendList forwards to the Excel JSP.
		assertEquals("/attendance/attendanceListExcel.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<?>) req.getAttribute("rowset")).isEmpty());
	}

	@Test
	void studentCalendarRunsOnOracleOnly()
	{
		// attendView: CONNECT BY, (+), TO_DATE(CHECK_DT) 형식 없이
		MockHttpServletRequest req = Jobs.request(academy(), "method=attendView", "year=2024", "month=03", "select_user_rawid=71031", "select_class_list=71021", "excel=N");
		// With excel=N, attendView forwards to the normal view JSP even though its list is empty.
		assertEquals("/attendance/attendanceView.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<?>) req.getAttribute("attendView")).isEmpty());
	}

	@Test
	void rollCallSavesTheCheckedStudentsAndLeavesTheOthersToCheck() throws Exception
	{
		String day[] = { "year=2024", "month=03", "day=04" };
		// Each ck_user_list entry is a user_class pair, here student 71031 in class 71021. The
		// year, month and day are joined into CHECK_DT '20240304'.
		MockHttpServletRequest req = Jobs.request(academy(), "method=attendInsert", "ck_user_list=71031_71021", "attendance_cd=AT", day[0], day[1], day[2]);
		Jobs.run(PATH, req);
		assertEquals("저장되었습니다", Jobs.response.getContentAsString());
		assertEquals(1, rows("SELECT * FROM ATTENDANCE_TRX WHERE USER_RAWID = 71031 AND CHECK_DT = '20240304' AND ATTENDANCE_CD = 'AT' AND CLASS_RAWID = 71021 AND CREATE_BY = 71001").size());

		req = Jobs.request(academy(), "method=attendCheckList", "select_class_list=71021", day[0], day[1], day[2]);
		assertEquals("/attendance/attendCheckList.jsp", Jobs.run(PATH, req).getURL());
		// attendCheckList shows who already has a record that day, with the code name for
		// ATTENDANCE_CD.
		List<Map<String, String>> checked = (List<Map<String, String>>) req.getAttribute("attendCheckList");
		assertEquals(1, checked.size());
		assertEquals("출석", checked.get(0).get("code_nm"));

		req = Jobs.request(academy(), "method=studentList", "select_class_list=71021", day[0], day[1], day[2]);
		assertEquals("/attendance/studentList.jsp", Jobs.run(PATH, req).getURL());
		// studentList returns the class members still unmarked for the day, so only 이두리 remains.
		List<Map<String, String>> left = (List<Map<String, String>>) req.getAttribute("studentList");
		assertEquals(1, left.size());
		assertEquals("이두리", left.get(0).get("user_nm"));
	}

	@Test
	void updateChangesTheCodeAndDDeletes() throws Exception
	{
		Jobs.sql("INSERT INTO ATTENDANCE_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, ATTENDANCE_CD, CHECK_DT) VALUES (71101, 71001, 71021, 71032, 'AT', '20240305')");
		Jobs.sql("INSERT INTO ATTENDANCE_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, ATTENDANCE_CD, CHECK_DT) VALUES (71102, 71001, 71021, 71031, 'AT', '20240305')");
		// attendUpdate rewrites the code and also moves CHECK_DT to the year, month and day sent,
		// here from 0305 to 0306.
		Jobs.run(PATH, Jobs.request(academy(), "method=attendUpdate", "ck_rawid_list=71101", "update_attendance_cd=AB", "year=2024", "month=03", "day=06"));
		assertEquals("저장되었습니다", Jobs.response.getContentAsString());
		assertEquals("AB", rows("SELECT ATTENDANCE_CD, CHECK_DT FROM ATTENDANCE_TRX WHERE RAWID = 71101").get(0).get("attendance_cd"));
		assertEquals("20240306", rows("SELECT CHECK_DT FROM ATTENDANCE_TRX WHERE RAWID = 71101").get(0).get("check_dt"));
		// The code D is not stored; it deletes the listed row instead.
		Jobs.run(PATH, Jobs.request(academy(), "method=attendUpdate", "ck_rawid_list=71102", "update_attendance_cd=D"));
		assertTrue(rows("SELECT * FROM ATTENDANCE_TRX WHERE RAWID = 71102").isEmpty());
	}

	@Test
	void absenceSmsListShowsPhonesAndTheRemainingCount() throws Exception
	{
		// Only 71032 is absent on 2024-03-07, and the academy has 40 messages left.
		Jobs.sql("INSERT INTO ATTENDANCE_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, ATTENDANCE_CD, CHECK_DT) VALUES (71103, 71001, 71021, 71032, 'AB', '20240307')");
		Jobs.sql("INSERT INTO SMS_ACADEMY_MST (ACADEMY_RAWID, REMAIN_COUNT, DEL_YN) VALUES (71001, 40, 'N')");
		// ck_user_list is comma separated here. 71031 has no AB record that day, so the list holds
		// one row.
		MockHttpServletRequest req = Jobs.request(academy(), "method=smsList", "ck_user_list=71032_71021,71031_71021", "attendance_cd=AB", "year=2024", "month=03", "day=07");
		assertEquals("/attendance/smsList.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> list = (List<Map<String, String>>) req.getAttribute("smsList");
		assertEquals(1, list.size());
		assertEquals("010-7103-2001", list.get(0).get("parentnum"));
		assertEquals("결석", list.get(0).get("code_nm"));
		assertEquals("02-700-1000", list.get(0).get("tel_number"));
		assertEquals("40", ((List<Map<String, String>>) req.getAttribute("remainSms")).get(0).get("remain_count"));
	}

	@Test
	void counselingOfANewProspectIsSavedListedAndShown() throws Exception
	{
		// new_yn=Y saves a prospect by name, with no student rawid. The reservation is sent as
		// separate date, hour and minute fields.
		MockHttpServletRequest req = Jobs.request(academy(), "method=counselingInsert", "user_name=박새봄", "grade_cd=E3", "student_phone=010-7199-0000",
				"couseling_type_cd=TEL", "couseling_kind_cd=CE", "couseling_status_cd=01", "summary=입학 문의", "new_yn=Y", "reserve_date=2024-03-08", "reserve_ti=15", "reserve_mi=30");
		Jobs.run(PATH, req);
		assertEquals("저장되었습니다", Jobs.response.getContentAsString());

		// The prospect is found by the name fragment 박 and labelled 신규 instead of getting a
		// USER_STATUS_CD name.
		req = Jobs.request(academy(), "method=counselingStudentList", "select_class_list=71021", "search_user_nm=박");
		assertEquals("/counseling/counselingStudentList.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> students = (List<Map<String, String>>) req.getAttribute("studentList");
		assertEquals(1, students.size());
		assertEquals("신규", students.get(0).get("user_status_nm"));

		// For prospects, ck_user_list carries the name instead of a rawid.
		req = Jobs.request(academy(), "method=counselingList", "ck_new_yn=Y", "ck_user_list=박새봄", "search_dt1=" + TODAY, "search_dt2=" + TODAY);
		assertEquals("/counseling/counselingList.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> row = ((List<Map<String, String>>) req.getAttribute("counselingList")).get(0);
		// reserve_date joins the three reservation fields as 2024-03-08 15시 30분. The consultant is
		// the academy's name because an academy session saved the row.
		assertEquals("2024-03-08 15시 30분", row.get("reserve_date"));
		assertEquals("전화", row.get("couseling_type_nm"));
		assertEquals("출결학원", row.get("consultant_nm"));

		// view with ck_new_yn=Y opens the insert form for a prospect; with N, further down, it
		// opens the update form for a student.
		req = Jobs.request(academy(), "method=view", "ck_new_yn=Y", "ck_rawid_list=" + row.get("rawid"));
		assertEquals("/counseling/counselingInsert.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("입학 문의", ((List<Map<String, String>>) req.getAttribute("view")).get(0).get("summary"));
		// view also loads code lists, here the counseling kind names.
		assertEquals("입학상담", ((List<Map<String, String>>) req.getAttribute("couseling_kind_cd")).get(0).get("name"));
	}

	@Test
	void counselingOfAStudentIsUpdatedAndViewedWithTheStudentsRecord() throws Exception
	{
		// The seeded student counseling row has the summary 처음, so the update can be seen
		// replacing it.
		Jobs.sql("INSERT INTO COUNSELING_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, CLASS_RAWID, NEW_YN, SUMMARY, CREATE_DT) VALUES (71201, 71001, 71031, 71021, 'N', '처음', SYSDATE)");
		Jobs.run(PATH, Jobs.request(academy(), "method=counselingUpdate", "rawid=71201", "user_rawid=71031", "class_rawid=71021", "class_name=초등A",
				"tutor_rawid=71011", "tutor_name=김강사", "summary=성적 상담", "couseling_status_cd=01", "grade_cd=E3"));
		assertEquals("저장되었습니다", Jobs.response.getContentAsString());

		MockHttpServletRequest req = Jobs.request(academy(), "method=counselingView", "ck_new_yn=N", "ck_rawid_list=71201");
		assertEquals("/counseling/counselingView.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> view = ((List<Map<String, String>>) req.getAttribute("counselingView")).get(0);
		assertEquals("성적 상담", view.get("summary"));
		// user_name comes from the linked student 71031, because the counseling row was seeded
		// without a name.
		assertEquals("김하나", view.get("user_name"));
		assertEquals("상담중", view.get("couseling_status_nm"));

		// For a student, view takes the user and class rawids and returns the class's tutor.
		req = Jobs.request(academy(), "method=view", "ck_new_yn=N", "ck_user_list=71031", "class_rawid=71021");
		assertEquals("/counseling/counselingUpdate.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("김강사", ((List<Map<String, String>>) req.getAttribute("view")).get(0).get("tutor_name"));
	}

	@Test
	void counselingCalendarRunsOnOracleOnly()
	{
		// counselingMonth: CONNECT BY, (+); counselingDay: TO_DATE(RESERVE_DATE) 형식 없이
		MockHttpServletRequest req = Jobs.request(academy(), "method=counselingMonth", "year=2024", "month=03");
		assertEquals("/counseling/counselingMonth.jsp", Jobs.run(PATH, req).getURL());
		// counselingMonth and counselingDay forward to their own JSPs with an empty rowset.
		assertTrue(((List<?>) req.getAttribute("rowset")).isEmpty());
		req = Jobs.request(academy(), "method=counselingDay", "year=2024", "month=03", "day=08");
		assertEquals("/counseling/counselingDay.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<?>) req.getAttribute("rowset")).isEmpty());
	}

	@Test
	void counselingTabsShowTestMarksAndTheClassBooks() throws Exception
	{
		// point adds the five marks, 10 + 20 + 30 + 15 + 5 = 80, and create_dt is cut to
		// year-month.
		Jobs.sql("INSERT INTO TESTWIZARD_QUIZ_TRX (RAWID, USER_RAWID, TEST_YN, VOCA_MARK, ORDER_MARK, BLANK_MARK, COMPOSITION_MARK, LISTENING_MARK, CREATE_DT) VALUES (71301, 71031, 'Y', 10, 20, 30, 15, 5, DATE '2024-02-10')");
		MockHttpServletRequest req = Jobs.request(academy(), "method=counselingTab1", "tab_gb=2", "user_rawid=71031");
		assertEquals("/counseling/counselingTab1.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> mark = ((List<Map<String, String>>) req.getAttribute("rowset")).get(0);
		assertEquals("2024-02", mark.get("create_dt"));
		assertEquals("80", mark.get("point"));

		// The class book row relies on the book, its series, and a contents row whose UNIT_LEVEL
		// equals BOOK_CD BK71.
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, DEL_YN) VALUES (71311, 'BK71', '파닉스 1', 'SR71', 'N')");
		Jobs.sql("INSERT INTO SERIES_MST (SERIES_CD, COMPANY_CD, DEL_YN) VALUES ('SR71', 'EF', 'N')");
		Jobs.sql("INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, STUDY_TYPE, TITLE, DEL_YN) VALUES (71312, 'BK71', 'R', 'Unit 1', 'N')");
		Jobs.sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (71313, 71001, 71021, 71311, DATE '2024-03-01', DATE '2024-06-30')");
		req = Jobs.request(academy(), "method=counselingTab2_all", "user_rawid=71031", "class_gb=2", "tab_class_rawid=71021");
		assertEquals("/counseling/counselingTab2.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> book = ((List<Map<String, String>>) req.getAttribute("rowset")).get(0);
		assertEquals("파닉스 1", book.get("book_name"));
		assertEquals("2024-06-30", book.get("end_dt"));
	}

	@Test
	void prospectIsSyncedToAStudentAndTheSyncCancelled() throws Exception
	{
		// Prospect counseling under the name 이두리 with no user yet; the fragment 두리 below finds the
		// matching student.
		Jobs.sql("INSERT INTO COUNSELING_TRX (RAWID, ACADEMY_RAWID, USER_NAME, NEW_YN, CREATE_DT) VALUES (71401, 71001, '이두리', 'Y', SYSDATE)");
		MockHttpServletRequest req = Jobs.request(academy(), "method=StudentList_sync", "user_name=두리");
		assertEquals("/counseling/StudentList_sync.jsp", Jobs.run(PATH, req).getURL());
		// Candidate student 71032 comes with the tutor of class 71021, where that student is
		// enrolled.
		Map<String, String> student = ((List<Map<String, String>>) req.getAttribute("studentList")).get(0);
		assertEquals("71032", student.get("user_rawid"));
		assertEquals("김강사", student.get("tutor_name"));

		// Sync attaches the counseling row to student 71032 together with the class and tutor
		// sent.
		Jobs.run(PATH, Jobs.request(academy(), "method=counselingSync", "counseling_rawid=71401", "user_rawid=71032", "class_rawid=71021", "class_name=초등A", "tutor_rawid=71011", "tutor_name=김강사"));
		assertEquals("동기화되었습니다", Jobs.response.getContentAsString());

		req = Jobs.request(academy(), "method=SyncList", "search_dt1=" + TODAY, "search_dt2=" + TODAY);
		assertEquals("/counseling/SyncList.jsp", Jobs.run(PATH, req).getURL());
		// SyncList finds the synced row by today's creation date; SyncDetail then shows the linked
		// student's login id.
		assertEquals("71401", ((List<Map<String, String>>) req.getAttribute("synclist")).get(0).get("rawid"));
		req = Jobs.request(academy(), "method=SyncDetail", "counseling_rawid=71401");
		assertEquals("/counseling/SyncDetail.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("lee71", ((List<Map<String, String>>) req.getAttribute("SyncDetail")).get(0).get("user_id"));

		// cancelSync clears USER_RAWID, which reads back as an empty string, and turns the row
		// back into a prospect with NEW_YN 'Y'.
		Jobs.run(PATH, Jobs.request(academy(), "method=cancelSync", "counseling_rawid=71401"));
		assertEquals("동기화가 취소되었습니다", Jobs.response.getContentAsString());
		Map<String, String> back = rows("SELECT USER_RAWID, NEW_YN, UPDATE_DT FROM COUNSELING_TRX WHERE RAWID = 71401").get(0);
		assertEquals("", back.get("user_rawid"));
		assertEquals("Y", back.get("new_yn"));
	}
}
