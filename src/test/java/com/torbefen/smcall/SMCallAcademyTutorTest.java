/*
 * Tests the academy-side booking of phone and video lessons at /call/SMCallAcademyTutor.sme. The
 * seeded rows build one academy with a class of two students, a phone product, a phone tutor and a
 * video tutor, and their weekly slots in CALL_TIME_MST. They also add a paid booking linked
 * through CALL_TIME_HST to one phone slot, and a video slot shared by both students. Each test
 * sends one method through Jobs.run and checks the forward page, the result or error message, and
 * the rows written. Written rows are read back with Jobs.value or with UPDATE statements whose
 * affected-row count shows whether a matching row exists.
 */
package com.torbefen.smcall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.control.ActionForward;

/* /call/SMCallAcademyTutor.sme: 학원장(A)이 학생의 전화(P)/화상(V) 수업을 신청한다. 행 번호 600xx */
class SMCallAcademyTutorTest
{
	/**
	 * Every test posts to this one action path and selects its behaviour with the method
	 * parameter.
	 */
	static final String PATH = "/call/SMCallAcademyTutor.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, ACADEMY_TYPE_CD) VALUES (60001, '해오름 학원', 'NM')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (60011, 60001, '햇살반', 'NC', 'N')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, ENNAME, USER_ID, TELNUM, DEL_YN) VALUES (60021, '김하나', 'Hana', 'hana', '02-111-2222', 'N')");
		// The second student has a name and user id only.
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, DEL_YN) VALUES (60022, '박둘', 'dul', 'N')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (60031, 60011, 60021)");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (60032, 60011, 60022)");
		Jobs.sql("INSERT INTO CALL_PRODUCT_MST (RAWID, PRODUCT_NAME, CALL_TYPE, CALL_COUNT) VALUES (60041, '전화 주2회', 'P', 2)");
		Jobs.sql("INSERT INTO CALL_TUTOR_MST (RAWID, NAME, CALL_TYPE_CD, CALL_TUTOR_CLASS_CD, DEL_YN) VALUES (60051, 'Amy', 'P', 'AC', 'N')");
		Jobs.sql("INSERT INTO CALL_TUTOR_MST (RAWID, NAME, CALL_TYPE_CD, CALL_TUTOR_CLASS_CD, DEL_YN) VALUES (60052, 'Ben', 'V', 'AC', 'N')");
		// 김하나는 Amy 의 화요일 15:00 을 결제해 이용 중
		Jobs.sql("INSERT INTO CALL_PAY_TRX (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, ACADEMY_RAWID, START_DT, END_DT, PAY_YN, CREATE_DT, DEL_YN) "
				+ "VALUES (60061, 60051, 'P', 60001, SYSDATE - 5, SYSDATE + 10, 'Y', SYSDATE - 6, 'N')");
		// Links the first student to paid booking 60061, which is what gives that student APP Y in
		// request_student.
		Jobs.sql("INSERT INTO CALL_USER_PAY_TRX (RAWID, CALL_PAY_TRX_RAWID, USER_RAWID) VALUES (60062, 60061, 60021)");
		// REGISTER_YN Y marks a taken slot. Slots 60072 (09:00) and 60074 (day 04, 16:00) are free
		// and are used by the schedule and save tests.
		Jobs.sql("INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, DAY_CD, HOUR_CD, QUETER_CD, REGISTER_YN, DEL_YN) VALUES (60071, 60051, 'P', '02', '15', '00', 'Y', 'N')");
		Jobs.sql("INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, DAY_CD, HOUR_CD, QUETER_CD, REGISTER_YN, DEL_YN) VALUES (60072, 60051, 'P', '02', '09', '00', 'N', 'N')");
		Jobs.sql("INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, DAY_CD, HOUR_CD, QUETER_CD, REGISTER_YN, DEL_YN) VALUES (60073, 60052, 'V', '03', '16', '00', 'Y', 'N')");
		Jobs.sql("INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, DAY_CD, HOUR_CD, QUETER_CD, REGISTER_YN, DEL_YN) VALUES (60074, 60051, 'P', '04', '16', '00', 'N', 'N')");
		Jobs.sql("INSERT INTO CALL_TIME_HST (RAWID, CALL_PAY_TRX_RAWID, CALL_TIME_RAWID) VALUES (60081, 60061, 60071)");
		// 두 학생이 Ben 의 수요일 16:00 화상 수업을 같이 듣는다
		Jobs.sql("INSERT INTO VOD_USER_LINK_MST (RAWID, USER_RAWID, CALL_TIME_RAWID) VALUES (60091, 60021, 60073)");
		Jobs.sql("INSERT INTO VOD_USER_LINK_MST (RAWID, USER_RAWID, CALL_TIME_RAWID) VALUES (60092, 60022, 60073)");
	}

	static MockHttpSession academy()
	{
		// An academy session whose rawid equals its academy_rawid, 60001.
		return Jobs.session("user_type", "A", "rawid", "60001", "academy_rawid", "60001", "user_id", "sun60001", "name", "원장");
	}

	@Test
	void initListsTheAcademyClassesAndTheProductTutors()
	{
		// call_type=tel selects smcall_tel_app.jsp. Only the phone tutor is listed, because the
		// other tutor's CALL_TYPE_CD is V.
		MockHttpServletRequest req = Jobs.request(academy(), "method=init", "product_rawid=60041", "call_type=tel");
		ActionForward forward = Jobs.run(PATH, req);

		assertEquals("/call/smcall_tel_app.jsp", forward.getURL());
		assertEquals(Arrays.asList("햇살반"), Jobs.column(req, "CLASS_NAME"));
		assertEquals(Arrays.asList("Amy"), Jobs.column(req, "tutor_record", "tutor_record_name", "NAME"));
	}

	@Test
	void requestStudentMarksWhoAlreadyHasALessonAndWhoLacksPhoneOrEnglishName()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=request_student", "class_rawid=60011", "call_type=P");
		ActionForward forward = Jobs.run(PATH, req);

		assertEquals("/call/smcall_tel_app_r.jsp", forward.getURL());
		// APP is Y for the student with the paid booking and N for the other student.
		assertEquals(Arrays.asList("Y", "N"), Jobs.column(req, "APP"));
		// 박둘은 전화번호와 영어 이름이 없다
		req = Jobs.request(academy(), "method=request_student", "class_rawid=60011", "call_type=P");
		Jobs.run(PATH, req);
		assertEquals(Arrays.asList("Y", "N"), Jobs.column(req, "PHONE"));
	}

	@Test
	void requestScheduleShowsTheTutorsAfternoonSlotsWithTheirState()
	{
		// tutor_rawid is sent as "name|rawid". The OPEN entry expected below is the free 16:00
		// slot 60074.
		MockHttpServletRequest req = Jobs.request(academy(), "method=request_schedule", "tutor_rawid=Amy|60051", "call_type=P");
		ActionForward forward = Jobs.run(PATH, req);

		assertEquals("/call/smcall_tel_app_r.jsp", forward.getURL());
		// 09:00 은 오후만 여는 학원에서 빠지고, 결제되어 열흘 남은 15:00 은 닫혀 있다
		assertEquals(Arrays.asList("CLOSE", "OPEN"), Jobs.column(req, "STATUS"));
	}

	@Test
	void chkVodUserNamesTheStudentsSharingTheLastStudentsSlotWithTheirClass()
	{
		// student_rawid is a comma list whose last entry is "60022|Y". Both students share video
		// slot 60073 through VOD_USER_LINK_MST, so both come back, prefixed with their class
		// names, and app_num is 2.
		MockHttpServletRequest req = Jobs.request(academy(), "method=chk_vod_user", "student_rawid=,60022|Y");
		ActionForward forward = Jobs.run(PATH, req);

		assertEquals("/call/call_Academy_Tutor_Result.jsp", forward.getURL());
		assertEquals("60021,60022", req.getAttribute("rawids"));
		assertEquals("(햇살반)김하나,(햇살반)박둘", req.getAttribute("sel_name"));
		assertEquals("2", req.getAttribute("app_num"));
	}

	@Test
	void modifyUserInfoSavesThePhoneAndEnglishNameAndMarksTheStudentReady() throws Exception
	{
		// user_rawid arrives as "1|60022|N". After the save, its last flag becomes Y, which is
		// returned as "1|60022|Y".
		MockHttpServletRequest req = Jobs.request(academy(), "method=modify_userInfo", "user_rawid=1|60022|N", "tel=02-333-4444",
				"shel=010-5555-6666", "call_type=P", "name=박둘", "enname=Dul");
		ActionForward forward = Jobs.run(PATH, req);

		assertEquals("/call/update_userInfo.jsp", forward.getURL());
		assertEquals("1|60022|Y", req.getAttribute("user_rawid"));
		// Setting DEL_YN to 'N' leaves the row as it was seeded. The call returns 1 only if a row
		// with the new numbers and English name exists.
		assertEquals(1, Jobs.sql("UPDATE USER_MST SET DEL_YN = 'N' WHERE RAWID = 60022 AND TELNUM = '02-333-4444' AND SHELNUM = '010-5555-6666' AND ENNAME = 'Dul'"));
	}

	@Test
	void reqSaveVodRefusesATimeSomeoneHasAlreadyPaidFor() throws Exception
	{
		// A second paid booking now holds the video slot 60073, so choosing that slot must be
		// refused.
		Jobs.sql("INSERT INTO CALL_PAY_TRX (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, ACADEMY_RAWID, START_DT, END_DT, PAY_YN, CREATE_DT, DEL_YN) "
				+ "VALUES (60063, 60052, 'V', 60001, SYSDATE - 5, SYSDATE + 10, 'Y', SYSDATE - 6, 'N')");
		Jobs.sql("INSERT INTO CALL_TIME_HST (RAWID, CALL_PAY_TRX_RAWID, CALL_TIME_RAWID) VALUES (60082, 60063, 60073)");

		MockHttpServletRequest req = Jobs.request(academy(), "method=req_save_vod", "select_rawid=,x|60022", "tutor_rawid=Ben|60052",
				"selected_times=,60073", "call_product_rawid=60041", "start_dt=2030년 01월 07일", "end_dt=2030년 02월 03일");
		ActionForward forward = Jobs.run(PATH, req);

		assertEquals("/call/smcall_r.jsp", forward.getURL());
		assertEquals("선택한 시간 중 다른 사람이 먼저 신청한 시간이 존재합니다.", req.getAttribute("ERROR_MSG"));
		// The refused request left no other CALL_PAY_TRX row for the video tutor, so the update
		// affects zero rows.
		assertEquals(0, Jobs.sql("UPDATE CALL_PAY_TRX SET DEL_YN = 'N' WHERE CALL_TUTOR_RAWID = 60052 AND RAWID <> 60063"));

		// 빈 시간: 저장이 실패하면 (H2 에서는 TO_DATE(?)) 신청을 취소하고 넣은 행을 지운다
		req = Jobs.request(academy(), "method=req_save_vod", "select_rawid=,x|60022", "tutor_rawid=Ben|60052",
				"selected_times=,60079", "call_product_rawid=60041", "start_dt=2030년 01월 07일", "end_dt=2030년 02월 03일");
		Jobs.run(PATH, req);
		assertEquals("오류가 발생하여 신청이 취소되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM CALL_USER_PAY_TRX WHERE USER_RAWID = 60022"));
	}

	@Test
	void requestSaveRegistersTheFreeSlotAndTheCallUser() throws Exception
	{
		// 60074 is a free phone slot. After the save it carries the student and REGISTER_YN Y, and
		// a CALL_USER_MST row records the product and the call type.
		MockHttpServletRequest req = Jobs.request(academy(), "method=request_save", "save_rawid=60074", "student_rawid=60021|Y",
				"product_rawid=60041", "call_type=P");
		ActionForward forward = Jobs.run(PATH, req);

		assertEquals("/call/call_Academy_Tutor_r.jsp", forward.getURL());
		assertEquals("신청이 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals(1, Jobs.sql("UPDATE CALL_TIME_MST SET DEL_YN = 'N' WHERE RAWID = 60074 AND USER_RAWID = 60021 AND REGISTER_YN = 'Y'"));
		assertEquals(1, Jobs.sql("UPDATE CALL_USER_MST SET DEL_YN = 'N' WHERE USER_RAWID = 60021 AND CALL_TYPE_CD = 'P' AND CALL_PRODUCT_RAWID = 60041"));

		// 이미 등록된 시간을 고르면 거절한다
		req = Jobs.request(academy(), "method=request_modify", "save_rawid=60071", "student_rawid=60022|Y", "product_rawid=60041", "call_type=P");
		Jobs.run(PATH, req);
		assertEquals("중복된 예약 시간이 생겼습니다. 시간을 다시 선택해 주세요.", req.getAttribute("ERROR_MSG"));

		// 거절된 변경은 학생의 기존 시간을 지우지도, 빈 시간을 잡지도 않는다
		req = Jobs.request(academy(), "method=request_modify", "save_rawid=60072,60071", "student_rawid=60021|Y", "product_rawid=60041", "call_type=P");
		Jobs.run(PATH, req);
		assertEquals("중복된 예약 시간이 생겼습니다. 시간을 다시 선택해 주세요.", req.getAttribute("ERROR_MSG"));
		// The expected "60021 Y" depends on the request_save made earlier in this same test.
		assertEquals("60021 Y", Jobs.value("SELECT USER_RAWID || ' ' || REGISTER_YN FROM CALL_TIME_MST WHERE RAWID = 60074"));
		assertEquals("N", Jobs.value("SELECT REGISTER_YN FROM CALL_TIME_MST WHERE RAWID = 60072"));
	}

	@Test
	void deleteAppOnlyReportsTheCancellation()
	{
		// delete_app takes no parameters and only sets RESULT_MSG.
		MockHttpServletRequest req = Jobs.request(academy(), "method=delete_app");
		ActionForward forward = Jobs.run(PATH, req);

		assertEquals("/call/call_Academy_Tutor_r.jsp", forward.getURL());
		assertEquals("신청이 취소되었습니다.", req.getAttribute("RESULT_MSG"));
	}

	@Test
	void withoutALoginItEndsTheSessionAndAnUnknownTutorGoesToTheErrorPage()
	{
		// A session with no attributes forwards to end_session.jsp.
		assertEquals("/common/end_session.jsp", Jobs.run(PATH, Jobs.request(Jobs.session(), "method=init")).getURL());

		Jobs.run(PATH, Jobs.request(academy(), "method=delete_app"));
		// user_type AT with academy 69999, which has no rows, goes to error.jsp with no RESULT_MSG
		// set.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "AT", "rawid", "69999", "academy_rawid", "69999"), "method=init");
		assertEquals("/common/error.jsp", Jobs.run(PATH, req).getURL());
		assertNull(req.getAttribute("RESULT_MSG"));
	}
}
