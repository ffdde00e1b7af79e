/*
 * Covers the counseling controller for an academy and its tutor. Its screens include the
 * attendance class screen, per-student counseling and phone-class history, and SMS queuing against
 * the academy's balance. They also include the tutor dashboard and the monthly reports. Setup
 * seeds one tutor with a normal class (NC) and a phone class (TC), an enrolled student 72031 and a
 * withdrawn student 72032. It also seeds three counseling rows dated 2024-04-10, one of them a
 * prospect with no user or class. No test here adds counseling rows, so the dashboard and report
 * counts rest on these three rows.
 */
package com.torbefen.attendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import kr.co.garvetec.das.sql.DAS3;

/* 학원 72001, 강사 72011(반 72021), 학생 72031(재원), 72032(퇴원) */
@SuppressWarnings("unchecked")
class CounselingActionTest
{
	static final String PATH = "/attendance/CounselingAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, TEL_NUMBER) VALUES (72001, '상담학원', '02-720-0000')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, TUTOR_STATUS_CD, DEL_YN) VALUES (72011, 72001, '박강사', '01', 'N')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, TUTOR_RAWID, CLASS_KIND_CD) VALUES (72021, '중등반', 72001, 72011, 'NC')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, TUTOR_RAWID, CLASS_KIND_CD) VALUES (72022, '전화반', 72001, 72011, 'TC')");
		String user = "INSERT INTO USER_MST (RAWID, USER_ID, NAME, ACADEMY_RAWID, USER_STATUS_CD, SHELNUM, PARENTNUM, DEL_YN) VALUES (?, ?, ?, 72001, ?, ?, ?, ?)";
		Jobs.sql(user, 72031, "choi72", "최다솜", "01", "010-7203-1000", "010-7203-1001", "N");
		// Student 72032 has status 02 and DEL_YN 'Y' and is linked to no class, yet still owns a
		// counseling row in class 72021.
		Jobs.sql(user, 72032, "han72", "한가람", "02", "010-7203-2000", "010-7203-2001", "Y");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (72021, 72031, 'NC')");
		String counsel = "INSERT INTO COUNSELING_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, USER_NAME, CLASS_RAWID, CLASS_NAME, TUTOR_RAWID, TUTOR_NAME, NEW_YN, COUSELING_TYPE_CD, "
				+ "STUDENT_PHONE, CREATE_DT) VALUES (?, 72001, ?, ?, ?, ?, 72011, '박강사', ?, ?, ?, DATE '2024-04-10')";
		Jobs.sql(counsel, 72101, 72031, "최다솜", 72021, "중등반", "N", "TEL", null);
		Jobs.sql(counsel, 72102, 72032, "한가람", 72021, "중등반", "N", "VIS", null);
		// The prospect row has NULL user and class, and the class report files it under 신규.
		Jobs.sql(counsel, 72103, null, "신입생", null, null, "Y", "TEL", "010-7299-0000");
		String code = "MERGE INTO CODE_MST (CATEGORY, CODE, NAME, USE_YN) KEY (CATEGORY, CODE) VALUES (?, ?, ?, 'Y')";
		Jobs.sql(code, "COUNSELING_TYPE_CD", "TEL", "전화");
		Jobs.sql(code, "COUNSELING_TYPE_CD", "VIS", "방문");
	}

	static MockHttpSession academy()
	{
		return Jobs.session("rawid", "72001", "user_id", "aca72", "user_type", "A");
	}

	static MockHttpSession tutor()
	{
		return Jobs.session("rawid", "72011", "user_id", "park72", "user_type", "T");
	}

	static List<Map<String, String>> rows(String sql) throws Exception
	{
		// Plain reads through DAS3 with no arguments; column keys come back in lower case.
		return new DAS3("SM").select(null, sql, null);
	}

	@Test
	void withoutLoginGoesToEndSession()
	{
		assertEquals("/common/end_session.jsp", Jobs.run(PATH, Jobs.request(new MockHttpSession(), "method=attendMng")).getURL());
	}

	@Test
	void attendanceScreenListsTheNormalClasses()
	{
		// Only classes with CLASS_KIND_CD NC are listed, so the TC phone class 전화반 is left out.
		MockHttpServletRequest req = Jobs.request(academy(), "method=attendMng");
		assertEquals("/attendance/attendanceMng.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> classes = (List<Map<String, String>>) req.getAttribute("rowset");
		assertEquals(1, classes.size());
		assertEquals("중등반", classes.get(0).get("class_name"));
	}

	@Test
	void studentHistoryShowsCounselingAndPhoneClasses() throws Exception
	{
		// new_yn=N looks up history by user_rawid within a year and month. new_yn=Y below looks up
		// a prospect by name, with no month given.
		MockHttpServletRequest req = Jobs.request(academy(), "method=counselingHis", "new_yn=N", "user_rawid=72031", "year=2024", "month=04");
		assertEquals("/counseling/counselingHis.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> his = (List<Map<String, String>>) req.getAttribute("rowset");
		assertEquals(1, his.size());
		assertEquals("전화", his.get(0).get("couseling_type_nm"));
		req = Jobs.request(academy(), "method=counselingHis", "new_yn=Y", "user_name=신입생", "year=2024");
		Jobs.run(PATH, req);
		assertEquals("72103", ((List<Map<String, String>>) req.getAttribute("rowset")).get(0).get("rawid"));

		// A paid phone-class order running from ten days ago to twenty days ahead, so today falls
		// inside it and the status reads 수강중.
		Jobs.sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, CALL_TYPE_CD, BOOKING_YN, PAY_YN, DEL_YN, START_DT, END_DT, CREATE_DT) VALUES (72501, 72001, 'P', 'N', 'Y', 'N', SYSDATE - 10, SYSDATE + 20, SYSDATE - 11)");
		Jobs.sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, USER_RAWID, CLASS_RAWID) VALUES (72502, 72501, 72031, 72022)");
		Jobs.sql("INSERT INTO SCALL_TUTOR_MST (RAWID, NAME) VALUES (72503, 'Amy')");
		Jobs.sql("INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, DEL_YN) VALUES (72504, 'BK72', 'N')");
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, CW_LEVEL_CD) VALUES (72505, 'BK72', 'Talk 1', 'A1')");
		// One session with CALL_YN 'Y' gives call_cnt 1. Its contents row links by UNIT_LEVEL to
		// BOOK_CD BK72 for the book name and level.
		Jobs.sql("INSERT INTO SCALL_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TUTOR_RAWID, CONTENTS_RAWID, START_YN, CALL_YN) VALUES (72506, 72501, 72503, 72504, 'Y', 'Y')");
		req = Jobs.request(academy(), "method=smcallHis", "user_rawid=72031", "call_type_cd=");
		assertEquals("/counseling/smcallHis.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> call = ((List<Map<String, String>>) req.getAttribute("rowset")).get(0);
		// CALL_TYPE_CD P is shown as SM CALL, and books joins the book name and level as Talk 1
		// (A1).
		assertEquals("SM CALL", call.get("call_type_cd"));
		assertEquals("수강중", call.get("status"));
		assertEquals("Amy", call.get("tutor_name"));
		assertEquals("1", call.get("call_cnt"));
		assertEquals("Talk 1 (A1)", call.get("books"));
	}

	@Test
	void homeworkHistoryRunsOnOracleOnly()
	{
		// homeworkHis: TO_DATE(?) 형식 없이, CONNECT BY
		MockHttpServletRequest req = Jobs.request(academy(), "method=homeworkHis", "user_rawid=72031", "class_rawid=72021", "reserve_date=2024-04-15");
		assertEquals("/counseling/homeworkHis.jsp", Jobs.run(PATH, req).getURL());
		// enquiry_mm is the year-month part of reserve_date, and it is set even though the
		// calendar list is empty.
		assertEquals("2024-04", req.getAttribute("enquiry_mm"));
		assertTrue(((List<?>) req.getAttribute("calendar_list")).isEmpty());
	}

	@Test
	void smsTargetListRunsOnOracleOnly() throws Exception
	{
		// counselingSendList: TO_DATE(CHECK_DT) 형식 없이
		Jobs.sql("INSERT INTO ATTENDANCE_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, ATTENDANCE_CD, CHECK_DT) VALUES (72201, 72001, 72021, 72031, 'AT', '20240410')");
		MockHttpServletRequest req = Jobs.request(academy(), "method=counselingSendList", "start_date=2024-04-01", "end_date=2024-04-30", "part=all", "stu_search=");
		assertEquals("/counseling/counselingSendList.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<?>) req.getAttribute("rowset")).isEmpty());
	}

	@Test
	void smsIsQueuedForEachPhoneAndTheBalanceLowered() throws Exception
	{
		Jobs.sql("INSERT INTO SMS_ACADEMY_MST (ACADEMY_RAWID, REMAIN_COUNT, DEL_YN) VALUES (72001, 10, 'N')");
		Jobs.run(PATH, Jobs.request(academy(), "method=remainSms"));
		assertEquals("10", Jobs.response.getContentAsString());

		// The three ck_ lists are comma separated and matched by position, so each name goes with
		// its phone.
		Jobs.run(PATH, Jobs.request(academy(), "method=sendMessage", "ck_send_rawid_list=72031,72032", "ck_send_name_list=최다솜,한가람",
				"ck_phone_list=010-7203-1001,010-7203-2001", "content=Don't forget", "receive_number=02-720-0000"));
		assertEquals("성공적으로 발송되었습니다", Jobs.response.getContentAsString());
		// Queued rows are found by TRAN_ETC2, which carries the session user_id aca72. The name
		// lands in TRAN_ETC1, and the apostrophe in the message is kept.
		List<Map<String, String>> queued = rows("SELECT TRAN_PHONE, TRAN_MSG, TRAN_ETC1, TRAN_CALLBACK FROM EM_TRAN WHERE TRAN_ETC2 = 'aca72' ORDER BY TRAN_PHONE");
		assertEquals(2, queued.size());
		assertEquals("010-7203-1001", queued.get(0).get("tran_phone"));
		assertEquals("최다솜", queued.get(0).get("tran_etc1"));
		assertEquals("Don't forget", queued.get(0).get("tran_msg"));
		assertEquals("Don't forget", rows("SELECT SEND_MSG FROM SMS_ACADEMY_TRX WHERE ACADEMY_RAWID = 72001").get(0).get("send_msg"));
		// A send writes one SMS_ACADEMY_TRX row and one SMS_USER_TRX row per phone.
		assertEquals(2, rows("SELECT * FROM SMS_USER_TRX U, SMS_ACADEMY_TRX A WHERE U.SMS_ACADEMY_TRX_RAWID = A.RAWID AND A.ACADEMY_RAWID = 72001").size());
		// The balance drops by the number of phones: 10 - 2 = 8.
		assertEquals("8", rows("SELECT REMAIN_COUNT FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = 72001").get(0).get("remain_count"));
	}

	@Test
	void tutorDashboardCountsClassesStudentsAndTrends()
	{
		MockHttpServletRequest req = Jobs.request(tutor(), "method=counselingTutorList");
		assertEquals("/counseling/counselingTutorList.jsp", Jobs.run(PATH, req).getURL());
		// user_cnt counts 72031, the only student linked to the tutor's classes. counseling_cnt
		// counts all three rows with TUTOR_RAWID 72011.
		assertEquals("1", ((List<Map<String, String>>) req.getAttribute("user_cnt")).get(0).get("user_cnt"));
		assertEquals("3", ((List<Map<String, String>>) req.getAttribute("counseling_cnt")).get(0).get("cnt"));
		List<Map<String, String>> trend = (List<Map<String, String>>) req.getAttribute("new_list");
		// new_list holds the prospect first and then 한가람, the withdrawn student. type returns two
		// rows, and the seeded counseling uses exactly two types, TEL and VIS.
		assertEquals(2, trend.size());
		assertEquals("신입생", trend.get(0).get("name"));
		assertEquals("Y", trend.get(0).get("new_yn"));
		assertEquals("한가람", trend.get(1).get("name"));
		assertEquals("N", trend.get(1).get("new_yn"));
		assertEquals(2, ((List<?>) req.getAttribute("type")).size());
	}

	@Test
	void reportsCountCasesByTutorClassAndStudent()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=report_tutor", "year=2024", "month=04");
		assertEquals("/counseling/tutor_graph.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> tutor = ((List<Map<String, String>>) req.getAttribute("tutor")).get(0);
		assertEquals("박강사", tutor.get("tutor_name"));
		// All three April 2024 rows belong to 박강사.
		assertEquals("3", tutor.get("cnt"));

		req = Jobs.request(academy(), "method=report_class", "year=2024", "month=04", "tutor_rawid=72011");
		assertEquals("/counseling/class_graph.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> classes = (List<Map<String, String>>) req.getAttribute("class");
		// Rows without a class are grouped as 신규 (the prospect, 1), and the two student rows fall
		// under 중등반.
		assertEquals("신규", classes.get(0).get("class_name"));
		assertEquals("1", classes.get(0).get("cnt"));
		assertEquals("중등반", classes.get(1).get("class_name"));
		assertEquals("2", classes.get(1).get("cnt"));

		req = Jobs.request(academy(), "method=report_student", "year=2024", "class_rawid=72021");
		assertEquals("/counseling/student_graph.jsp", Jobs.run(PATH, req).getURL());
		// Both students with counseling in class 72021 appear, including the withdrawn 72032.
		assertEquals(2, ((List<?>) req.getAttribute("user")).size());
	}

	@Test
	void yearlyReportsRunOnOracleOnly()
	{
		// report_class_year, user_year_graph: CONNECT BY
		MockHttpServletRequest req = Jobs.request(academy(), "method=report_class_year", "year=2024", "class_rawid=72021");
		assertEquals("/counseling/report_class_year.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<?>) req.getAttribute("class_year")).isEmpty());
	}
}
