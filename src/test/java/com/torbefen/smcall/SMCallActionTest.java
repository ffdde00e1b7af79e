/*
 * Covers the student-facing phone lesson screens at /call/SMCallAction.sme: the start page,
 * reserving a make-up lesson, and logging a connection. The seed gives one student in academy
 * 61000, and two studies, one started three days ago and one forty days ago. It also gives tutor
 * Cathy, one slot whose day code is taken from yesterday, two more slots on day 06, and a paid
 * booking that ties the student to the first slot. For queries that run only on Oracle, the tests
 * check the forward page and record name rather than the returned rows.
 */
package com.torbefen.smcall;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.control.ActionForward;

/* /call/SMCallAction.sme: 학생의 전화수업 시작 화면, 보강 예약, 접속 기록. 행 번호 610xx */
class SMCallActionTest
{
	static final String PATH = "/call/SMCallAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// Fills DAY_CD codes 01 to 07 with one character of the seven-character string plus a
		// suffix: for example, d=3 gives code "03" and the third character. MERGE with KEY updates
		// an existing code instead of adding a duplicate.
		for (int d = 1; d <= 7; d++)
			Jobs.sql("MERGE INTO CODE_MST (CATEGORY, CODE, DESCRIPTION, CODE_ORDER) KEY (CATEGORY, CODE) VALUES ('DAY_CD', ?, ?, ?)",
					"0" + d, "월화수목금토일".substring(d - 1, d) + "요일", d);
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, ENNAME, USER_ID, ACADEMY_RAWID) VALUES (61001, '김수민', 'Sumin', 'sumin', 61000)");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD) VALUES (61011, 61000, '달반', 'NC')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (61012, 61011, 61001)");
		Jobs.sql("INSERT INTO SERIES_MST (RAWID, SERIES_CD, SERIES_NAME) VALUES (61041, 'SR61', 'Reading Star')");
		Jobs.sql("INSERT INTO USER_STUDY_TRX (RAWID, USER_RAWID, TITLE, START_DT, SUB_CATEGORY_CD, CONTENTS_RAWID, PROGRESS) VALUES (61021, 61001, 'Lesson 1', SYSDATE - 3, 'SR61', 61031, 50)");
		Jobs.sql("INSERT INTO USER_STUDY_TRX (RAWID, USER_RAWID, TITLE, START_DT, SUB_CATEGORY_CD, CONTENTS_RAWID, PROGRESS) VALUES (61022, 61001, 'Old lesson', SYSDATE - 40, 'SR61', 61032, 100)");
		Jobs.sql("INSERT INTO CALL_TUTOR_MST (RAWID, NAME, CALL_TYPE_CD) VALUES (61051, 'Cathy', 'P')");
		// 오늘의 수업: 요일 코드는 어제의 'D' (SMCallRunAction.getCallMode)
		Jobs.sql("INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, DAY_CD, HOUR_CD, QUETER_CD) VALUES (61061, 61051, 'P', LPAD(TO_CHAR(SYSDATE - 1, 'D'), 2, '0'), '23', '00')");
		// Slots 61062 (10:00) and 61063 (10:15) on day 06 serve as make-up targets.
		Jobs.sql("INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, DAY_CD, HOUR_CD, QUETER_CD) VALUES (61062, 61051, 'P', '06', '10', '00')");
		Jobs.sql("INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, DAY_CD, HOUR_CD, QUETER_CD) VALUES (61063, 61051, 'P', '06', '10', '15')");
		Jobs.sql("INSERT INTO CALL_PAY_TRX (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, ACADEMY_RAWID, START_DT, END_DT, PAY_YN, CREATE_DT, DEL_YN) "
				+ "VALUES (61071, 61051, 'P', 61000, SYSDATE - 3, SYSDATE + 20, 'Y', SYSDATE - 4, 'N')");
		Jobs.sql("INSERT INTO CALL_USER_PAY_TRX (RAWID, CALL_PAY_TRX_RAWID, USER_RAWID) VALUES (61072, 61071, 61001)");
		// Ties the paid booking to slot 61061. Its key, 61073, is the ct_rawid that the reserve
		// requests pass.
		Jobs.sql("INSERT INTO CALL_TIME_HST (RAWID, CALL_PAY_TRX_RAWID, CALL_TIME_RAWID) VALUES (61073, 61071, 61061)");
	}

	static MockHttpSession student()
	{
		return Jobs.session("user_type", "S", "rawid", "61001", "user_id", "sumin", "academy_rawid", "61000", "name", "김수민", "SMCALLRUN", "Y");
	}

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "61000", "user_id", "moon61000", "academy_rawid", "61000", "name", "원장");
	}

	@Test
	void startSmcallListsRecentStudiesAndTodaysLesson()
	{
		MockHttpServletRequest req = Jobs.request(student(), "method=start_smcall");
		ActionForward forward = Jobs.run(PATH, req);

		assertEquals("/call/start_smcall.jsp", forward.getURL());
		// Only "Lesson 1" is listed; the study started 40 days ago is left out.
		assertEquals(Arrays.asList("Lesson 1"), Jobs.column(req, "TITLE"));
		// callMode is a String array holding the call type at index 0, the tutor's name at index 2
		// and the student's English name at index 3.
		String[] mode = (String[]) req.getAttribute("callMode");
		assertEquals("P", mode[0]);
		assertEquals("Cathy", mode[2]);
		assertEquals("Sumin", mode[3]);
	}

	@Test
	void viewScriptForwardsToTheScriptPage()
	{
		// 대본 조회(DBMS_LOB.GETLENGTH)는 Oracle 에서만 돈다
		MockHttpServletRequest req = Jobs.request(student(), "method=view_script", "study_rawid=61031");
		assertEquals("/call/start_smcall_r.jsp", Jobs.run(PATH, req).getURL());
	}

	@Test
	void reserveListsTheAcademysPaidLessonsAndOnlyStaffMayReserve()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=reserve", "week=");
		ActionForward forward = Jobs.run(PATH, req);

		// 목록 조회(getCallStudent)는 Oracle 에서만 돈다: H2 는 ON 절의 day_cd 를 뒤에 조인한 ct4 와 겹친다고 본다
		assertEquals("/call/reserve_r.jsp", forward.getURL());
		assertEquals("CallUserList", req.getAttribute("record_name"));

		// A student session gets the no-permission message, and no record attribute is set.
		req = Jobs.request(student(), "method=reserve");
		Jobs.run(PATH, req);
		assertEquals("보강 신청할 수 있는 권한이 없습니다.", req.getAttribute("ERROR_MSG"));
		assertNull(req.getAttribute("record"));
	}

	@Test
	void saveReserveMovesTheLessonOfThisWeekAndReqTimeListsTheTutorsSlots() throws Exception
	{
		// 이번 주 첫날 0시에 만든 예약은 새 예약으로 바뀐다
		Jobs.sql("INSERT INTO CALL_RESERVE_TRX (RAWID, CALL_TUTOR_RAWID, USER_RAWID, FROM_CALL_TIME_RAWID, TO_CALL_TIME_RAWID, CREATE_DT, DEL_YN) "
				+ "VALUES (61081, 61051, 61001, 61061, 61063, TRUNC(SYSDATE) - (TO_CHAR(SYSDATE, 'D') - 1), 'N')");
		// ct_rawid names the CALL_TIME_HST link and toTime names the new slot. The saved row
		// records the academy as the requester, with REQ_USER_TYPE A and REQ_RAWID 61000.
		MockHttpServletRequest req = Jobs.request(academy(), "method=save_reserve", "ct_rawid=61073", "toTime=61062");
		assertEquals("/call/reserve_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("보강 신청이 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals(1, Jobs.sql("UPDATE CALL_RESERVE_TRX SET DEL_YN = 'N' WHERE USER_RAWID = 61001 AND CALL_TUTOR_RAWID = 61051 "
				+ "AND FROM_CALL_TIME_RAWID = 61061 AND TO_CALL_TIME_RAWID = 61062 AND REQ_USER_TYPE = 'A' AND REQ_RAWID = 61000"));
		// This count of one covers the seeded row 61081 together with the new request, so the week
		// keeps a single reservation for the student.
		assertEquals(1, Jobs.sql("UPDATE CALL_RESERVE_TRX SET DEL_YN = 'N' WHERE USER_RAWID = 61001"));

		// 강사 시간표(getSchedule)는 Oracle 에서만 돈다: H2 는 DISTINCT, ORDER BY 인라인 뷰의 조인 조건에서 SYSDATE 를 찾지 못한다
		req = Jobs.request(academy(), "method=req_time", "ct_rawid=61073");
		assertEquals("/call/reserve_r.jsp", Jobs.run(PATH, req).getURL());
		// The expected record_name "getChedule" is spelled exactly as the action sets it.
		assertEquals("getChedule", req.getAttribute("record_name"));

		// 보강할 시간 없이 저장하면 이번 주 예약을 지운다
		req = Jobs.request(academy(), "method=save_reserve", "ct_rawid=61073", "toTime=");
		Jobs.run(PATH, req);
		assertEquals("보강 신청이 취소되었습니다.", req.getAttribute("RESULT_MSG"));
	}

	@Test
	void saveLogRecordsTheConnectionOfTheUser() throws Exception
	{
		// The URL contains & and single quotes, and the stored CONN_URL must match it exactly,
		// with the quotes doubled in the SQL literal below.
		MockHttpServletRequest req = Jobs.request(student(), "method=save_log", "conn_url=http://call.example/run?a=1&b='2'");
		req.setRemoteAddr("10.0.0.7");
		// save_log returns a forward that has no URL.
		assertNull(Jobs.run(PATH, req).getURL());
		// CLIENT_IP comes from setRemoteAddr and CALL_USER_TYPE_CD from the session's user_type,
		// S.
		assertEquals(1, Jobs.sql("UPDATE SMCALL_CONN_LOG_TRX SET ENNAME = ENNAME WHERE USER_RAWID = 61001 AND ENNAME = 'Sumin' "
				+ "AND CONN_URL = 'http://call.example/run?a=1&b=''2''' AND CLIENT_IP = '10.0.0.7' AND CALL_USER_TYPE_CD = 'S'"));
	}
}
