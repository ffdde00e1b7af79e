/*
 * Exercises the student management action for listing, reading, phone updates, status changes and
 * deletes. The seed data is one academy with coupon stock, two classes under different tutors and
 * six students in distinct states. Sessions are built per request, mostly through academy(). Each
 * result is checked either through request attributes read with Jobs.column or by querying the
 * tables afterwards with Rows. Rows written by rows() are shared by all tests in the class.
 */
package com.torbefen.common.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;


import com.torbefen.Jobs;
import com.torbefen.Rows;

/* common.action.StudentManagement: 학원/강사의 학생 목록과 상태 바꾸기 */
class StudentManagementTest
{
	static final String PATH = "/common/StudentManagement.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, IS_USED, DEL_YN) VALUES (30901, '관리학원', 'A', 'N')");
		Jobs.sql("INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, REMAIN_COUPON_COUNT) VALUES (30902, 30901, 'NC', 10)");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID) VALUES (30911, 30901, '담임', 'i3mt')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (30921, 30901, 30911, '가반', 'NC', 'N')");
		// Class 30922 belongs to tutor 30912, not 30911, so a plain tutor session for 30911 does
		// not see its student 이나.
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (30922, 30901, 30912, '나반', 'NC', 'N')");
		// The last parameter is added to SYSDATE as days: 0 sets CP_APPLY_DT to now, and 3 sets it
		// three days ahead, as for student 30935.
		String user = "INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, ENNAME, USER_ID, USER_STATUS_CD, CP_APPLY_DT, DEL_YN, TELNUM) VALUES (?, 30901, ?, 'en', ?, ?, SYSDATE + CAST(? AS INT), 'N', '02')";
		Jobs.sql(user, 30931, "김가", "i3m1", "01", 0);
		Jobs.sql(user, 30932, "이나", "i3m2", "01", 0);
		Jobs.sql(user, 30933, "박정지", "i3m3", "03", 0);
		Jobs.sql(user, 30934, "최대기", "i3m4", "00", 0);
		Jobs.sql(user, 30935, "삭제할", "i3m5", "01", 3);
		Jobs.sql(user, 30936, "지울", "i3m6", "02", 0);
		// Student 30931 sits in class 30921, 30932 in 30922 and 30935 in 30921; the other three
		// students have no class link.
		String link = "INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (?, ?, ?, 'NC')";
		Jobs.sql(link, 30941, 30921, 30931);
		Jobs.sql(link, 30942, 30922, 30932);
		Jobs.sql(link, 30943, 30921, 30935);
	}

	/**
	 * Academy session whose rawid and academy_rawid are both 30901, the academy every seeded
	 * student belongs to.
	 */
	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "30901", "academy_rawid", "30901");
	}

	@Test
	void studentListOfAcademyTutorAndManagingTutor()
	{
		// With no status filter the list reports user_status_cd 04. It shows students in states 01
		// and 03 but not 최대기 in 00, and renders names as NAME[ENNAME].
		MockHttpServletRequest req = Jobs.request(academy(), "method=list");
		assertEquals("/academy/academy_student_l.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("04", req.getAttribute("user_status_cd"));
		List<String> names = Jobs.column(req, "record", "recordName", "NAME");
		assertEquals(true, names.containsAll(List.of("김가[en]", "이나[en]", "박정지[en]")), names.toString());
		assertEquals(false, names.contains("최대기[en]"));

		// Passing 00 explicitly narrows the list to the single student in that state.
		req = Jobs.request(academy(), "method=list", "user_status_cd=00");
		Jobs.run(PATH, req);
		assertEquals(List.of("최대기[en]"), Jobs.column(req, "record", "recordName", "NAME"));

		// A class-name search for 나반 returns only the one row linked to that class.
		req = Jobs.request(academy(), "method=list", "searchType=class_name", "search=나반");
		Jobs.run(PATH, req);
		assertEquals(List.of("나반"), Jobs.column(req, "record", "recordName", "CLASS_NAME"));

		// Tutor session 30911 of type T sees 김가 from its own class 30921 but not 이나 from tutor
		// 30912's class.
		req = Jobs.request(Jobs.session("user_type", "T", "rawid", "30911", "academy_rawid", "30901"), "method=list");
		Jobs.run(PATH, req);
		names = Jobs.column(req, "record", "recordName", "NAME");
		assertEquals(true, names.contains("김가[en]") && !names.contains("이나[en]"), names.toString());

		// With user_type AT, the same tutor rawid finds 이나 by name, so this type is not limited to
		// the tutor's own classes.
		req = Jobs.request(Jobs.session("user_type", "AT", "rawid", "30911", "academy_rawid", "30901"), "method=list", "searchType=name", "search=이나");
		Jobs.run(PATH, req);
		assertEquals(List.of("이나[en]"), Jobs.column(req, "record", "recordName", "NAME"));
	}

	@Test
	void onlyAcademyTutorAndAdminSessions()
	{
		// A session with no user_type is sent to the end-of-session page.
		assertEquals("/common/end_session.jsp", Jobs.run(PATH, Jobs.request(new MockHttpSession())).getURL());
		// A student session still lands on the list JSP, but it carries an ERROR_MSG instead of
		// data.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "S", "rawid", "30931", "academy_rawid", "30901"), "method=list");
		assertEquals("/academy/academy_student_l.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("이용할 수 없는 메뉴입니다.", req.getAttribute("ERROR_MSG"));
	}

	@Test
	void statusChanges() throws Exception
	{
		// Stopping 30932 moves it from 01 to 03 and logs the from and to codes, with modifier type
		// A, in USER_STATUS_TRX.
		MockHttpServletRequest req = Jobs.request(academy(), "method=use_stop", "rawid=30932");
		assertEquals("/academy/academy_student_d.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("03", Rows.one("SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = 30932").get("user_status_cd"));
		assertEquals("{from_user_status_cd=01, to_user_status_cd=03, modify_user_type=A}",
				Rows.one("SELECT FROM_USER_STATUS_CD, TO_USER_STATUS_CD, MODIFY_USER_TYPE FROM USER_STATUS_TRX WHERE USER_RAWID = 30932").toString());

		// Delete runs before undo on the same student, because undo restores what delete changed.
		req = Jobs.request(academy(), "method=delete", "rawid=30935");
		Jobs.run(PATH, req);
		// Oracle 전용 TRUNC(SYSDATE - CP_APPLY_DT) 갱신에서 멈춘다: 그 앞까지만 본다
		assertEquals("요청을 처리하는데 에러가 발생하였습니다.", req.getAttribute("ERROR_MSG"));
		// Status 02 and the coupon refund are already stored although the request ended in an
		// error, so the later failure does not roll back those earlier steps.
		assertEquals("02", Rows.one("SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = 30935").get("user_status_cd"));
		// 쿠폰 적용일 전에 지운 학생: 학원 쿠폰 7개를 돌려준다
		assertEquals("17", Rows.one("SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE RAWID = 30902").get("remain_coupon_count"));

		// Undo returns 30935 to 01 with DEL_YN N and records a USER_PAY_TRX row with CHARGE_YN Y.
		req = Jobs.request(academy(), "method=undo", "rawid=30935");
		Jobs.run(PATH, req);
		assertEquals("정상적으로 복구되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("{user_status_cd=01, del_yn=N}", Rows.one("SELECT USER_STATUS_CD, DEL_YN FROM USER_MST WHERE RAWID = 30935").toString());
		assertEquals("Y", Rows.one("SELECT CHARGE_YN FROM USER_PAY_TRX WHERE USER_RAWID = 30935").get("charge_yn"));

		// Recognize moves 최대기 from 00 to 01.
		req = Jobs.request(academy(), "method=recognize", "rawid=30934");
		Jobs.run(PATH, req);
		assertEquals("정상적으로 승인되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("01", Rows.one("SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = 30934").get("user_status_cd"));
	}

	@Test
	void deleteBlockedWhileOnPhoneLessons() throws Exception
	{
		// A paid, undeleted phone-lesson payment ending ten days from now is linked to 김가 through
		// CALL_USER_PAY_TRX, and this link blocks the delete.
		Jobs.sql("INSERT INTO CALL_PAY_TRX (RAWID, PAY_YN, DEL_YN, END_DT) VALUES (30951, 'Y', 'N', SYSDATE + 10)");
		Jobs.sql("INSERT INTO CALL_USER_PAY_TRX (RAWID, CALL_PAY_TRX_RAWID, USER_RAWID) VALUES (30952, 30951, 30931)");
		MockHttpServletRequest req = Jobs.request(academy(), "method=delete", "rawid=30931");
		Jobs.run(PATH, req);
		assertEquals("선택한 학생 중 SMCall에 신청되어 있는 학생이 있습니다. SMCall 취소하고 학생을 삭제하세요.", req.getAttribute("RESULT_MSG"));
		// The refusal leaves the student's status at 01.
		assertEquals("01", Rows.one("SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = 30931").get("user_status_cd"));
	}

	@Test
	void readUpdatePhonesAndHardDelete() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=read", "rawid=30933");
		assertEquals("/academy/academy_student_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(List.of("i3m3"), Jobs.column(req, "record", "recordName", "USER_ID"));

		// num_update identifies the student through student_num rather than rawid, and forwards
		// back to the read page, which shows the new numbers.
		req = Jobs.request(academy(), "method=num_update", "student_num=30933", "telnum=021", "shelnum=010", "parentnum=011");
		assertEquals("/academy/academy_student_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(List.of("010"), Jobs.column(req, "record", "recordName", "SHELNUM"));

		// deleteToDb writes its message to the response body instead of forwarding, and removes
		// student 30936, which was in state 02.
		Jobs.run(PATH, Jobs.request(academy(), "method=deleteToDb", "delrawid=30936"));
		assertEquals("요청하신작업이 완료되었습니다.", Jobs.response.getContentAsString());
		assertEquals(0, Rows.all("SELECT RAWID FROM USER_MST WHERE RAWID = 30936").size());
	}

	@Test
	void hardDeleteLeavesAnotherAcademysStudent() throws Exception
	{
		// This student belongs to academy 30999, not the session academy 30901, so the hard delete
		// has to leave the row in place.
		Jobs.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, USER_STATUS_CD, DEL_YN) VALUES (30937, 30999, '남의', 'i3m7', '02', 'N')");
		Jobs.run(PATH, Jobs.request(academy(), "method=deleteToDb", "delrawid=30937"));
		assertEquals(1, Rows.all("SELECT RAWID FROM USER_MST WHERE RAWID = 30937").size());
	}
}
