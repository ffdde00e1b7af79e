/*
 * Tests the internet lecture application flow for academy and tutor sessions. It covers the setup
 * lists, the final duplicate check, saving an application, enquiry with detail and cancellation by
 * the owning academy only, tutor scoping and the refused paths. BeforeAll inserts two academies,
 * two classes of academy 85001 (tutors 85009 and 85008), students 85001 and 85002 in class 85001,
 * study and company codes, and one lecture priced 40000. The app helper writes application rows
 * directly, so each test picks its own ids and month to keep its counts apart from the others.
 */
package com.torbefen.vod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

@SuppressWarnings("unchecked")
class SmInternetLectureTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, IS_USED) VALUES (85001, 'VOD 학원', 'A')");
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, IS_USED) VALUES (85002, '다른 학원', 'A')");
		// Both classes belong to academy 85001 and differ only in id, name and tutor.
		String cls = "INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, TUTOR_RAWID, CLASS_KIND_CD, DEL_YN) VALUES (?, ?, 85001, ?, 'NC', 'N')";
		Jobs.sql(cls, 85001, "초등반", 85009);
		Jobs.sql(cls, 85002, "중등반", 85008);
		for (int i = 1; i <= 2; i++) {
			Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, USER_STATUS_CD) VALUES (?, ?, ?, '01')", 85000 + i, "학생" + i, "s8500" + i);
			Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID) VALUES (85001, ?)", 85000 + i);
		}
		// I8V becomes the study code, and I8E the company code that the lecture and partner rows
		// refer to.
		String code = "INSERT INTO CODE_MST (CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES (?, ?, ?, 1, 'Y')";
		Jobs.sql(code, "VOD_STUDY_CD", "I8V", "영어듣기");
		Jobs.sql(code, "EP_COMPANY", "I8E", "이비에스");
		Jobs.sql("INSERT INTO PARTNER_MST (COMPANY_CD, RAWID, NAME) VALUES ('I8E', 85001, '이비에스')");
		Jobs.sql("INSERT INTO LECTURE_TUTOR_MST (RAWID, TUTOR_NAME) VALUES (85001, '최강사')");
		Jobs.sql("INSERT INTO LECTURE_MST (RAWID, LECTURE_NAME, EP_COMPANY_CD, SEGMENT_TYPE_CD, LECTURE_TUTOR_RAWID1, TUTOR_NAME, SM_PRICE, SALE_PRICE, "
				+ "LECTURE_COUNT, TOTAL_STUDY_DAY, INTERNET_STUDY_YN, DEL_YN) VALUES (85001, '듣기 완성', 'I8E', 'I8V', 85001, '최강사', 50000, 40000, 20, 60, 'Y', 'N')");
	}

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "85001", "academy_rawid", "85001");
	}

	/* 신청 한 건과 학생별 줄 */
	static void app(int rawid, int academy, String created, int... users) throws Exception
	{
		Jobs.sql("INSERT INTO VOD_PAY_TRX (RAWID, ACADEMY_RAWID, CREATE_DT, PAY_YN, DEL_YN) VALUES (?, ?, TO_DATE(?, 'YYYY-MM-DD'), 'N', 'N')", rawid, academy, created);
		for (int i = 0; i < users.length; i++)
			Jobs.sql("INSERT INTO VOD_USER_PAY_TRX (RAWID, VOD_PAY_TRX_RAWID, VOD_PRODUCT_RAWID, USER_RAWID, CLASS_RAWID, END_DT, DEL_YN) "
					+ "VALUES (?, ?, 85001, ?, 85001, SYSDATE + 30, 'N')", rawid + i, rawid, users[i]);
	}

	@Test
	void buildingAnApplicationListsClassesStudentsAndLectures() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=app_init", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run("/vod/SmInternetLecture.sme", req).getURL());
		// The academy sees both of its classes; the tutor below sees only the class it teaches.
		assertEquals(2, ((List<?>) req.getAttribute("class_list")).size());
		// The study list holds code I8V, found through the printed form of its maps.
		assertEquals(true, req.getAttribute("study_list").toString().contains("code=I8V"));

		req = Jobs.request(Jobs.session("user_type", "T", "rawid", "85009", "academy_rawid", "85001"), "method=app_init", "returnURL=/common/view.jsp");
		Jobs.run("/vod/SmInternetLecture.sme", req);
		List<HashMap<String, String>> classes = (List<HashMap<String, String>>) req.getAttribute("class_list");
		assertEquals(1, classes.size());
		assertEquals("초등반", classes.get(0).get("class_name"));

		req = Jobs.request(academy(), "method=get_lecture_list", "study_list=I8V", "returnURL=/common/view.jsp");
		Jobs.run("/vod/SmInternetLecture.sme", req);
		HashMap<String, String> lecture = ((List<HashMap<String, String>>) req.getAttribute("lecture_list")).get(0);
		assertEquals("듣기 완성", lecture.get("product_name"));
		// The sale price 40000, not the SM price, is shown and grouped as 40,000.
		assertEquals("40,000", lecture.get("sale_price"));
		assertEquals("최강사", lecture.get("tutor_name"));
	}

	@Test
	void finalCheckMarksAStudentWhoStillHasTheLecture() throws Exception
	{
		// Student 85002 now holds a current line for lecture 85001 through application 85031.
		app(85031, 85001, "2024-01-05", 85002);
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID) VALUES (85003, '학생3', 's85003')");
		// userRawid, lectureRawid and classRawid are parallel lists read by position, so each row
		// is one student, lecture and class.
		MockHttpServletRequest req = Jobs.request(academy(), "method=final_check", "userRawid=85003", "userRawid=85002",
				"lectureRawid=85001", "lectureRawid=85001", "classRawid=85001", "classRawid=85001", "returnURL=/common/view.jsp");
		Jobs.run("/vod/SmInternetLecture.sme", req);
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("final_list");
		assertEquals(2, list.size());
		// The row for 85002 comes first and is marked as already holding the lecture.
		assertEquals("학생2[s85002]", list.get(0).get("user_name"));
		assertEquals("Y", list.get(0).get("dupl_chk"));
		assertEquals("N", list.get(1).get("dupl_chk"));
		// The company name comes from the lecture's EP_COMPANY_CD I8E.
		assertEquals("이비에스", list.get(1).get("vod_company_name"));

		// 열한 줄 가운데 마지막(10번) 줄만 이미 수강 중이면 1번 줄은 중복이 아니다
		String[] rows = new String[35];
		for (int i = 0; i < 11; i++) {
			rows[3 * i] = "userRawid=" + (i < 10 ? 85003 : 85002);
			rows[3 * i + 1] = "lectureRawid=85001";
			rows[3 * i + 2] = "classRawid=85001";
		}
		rows[33] = "method=final_check";
		rows[34] = "returnURL=/common/view.jsp";
		req = Jobs.request(academy(), rows);
		Jobs.run("/vod/SmInternetLecture.sme", req);
		list = (List<HashMap<String, String>>) req.getAttribute("final_list");
		assertEquals(11, list.size());
		// Exactly one of the eleven rows may be marked.
		assertEquals(1, list.stream().filter(row -> row.get("dupl_chk").equals("Y")).count());

		req = Jobs.request(academy(), "method=user_app_list", "temp_user_rawid=85002", "class_list=85001", "returnURL=/common/view.jsp");
		Jobs.run("/vod/SmInternetLecture.sme", req);
		// 85002's line from application 85031 shows the waiting-for-deposit state.
		assertEquals("입금대기", ((List<HashMap<String, String>>) req.getAttribute("user_app_list")).get(0).get("status"));
	}

	@Test
	void saveAppWritesTheApplicationAndOneLinePerStudent() throws Exception
	{
		// Two students for the same lecture and class should give one header with two lines.
		MockHttpServletRequest req = Jobs.request(academy(), "method=save_app", "userRawid=85001", "userRawid=85002",
				"lectureRawid=85001", "lectureRawid=85001", "classRawid=85001", "classRawid=85001", "returnURL=/vod/app.jsp");
		assertEquals("/common/resultNaction.jsp", Jobs.run("/vod/SmInternetLecture.sme", req).getURL());
		assertEquals("신청이 정상적으로 처리되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("parent.location.href='/vod/app.jsp'", req.getAttribute("ACTION"));
		// Ids below 80000 leave out the headers made by app(), which are all 85011 or above. The
		// requester id and type come from the academy session.
		assertEquals("2", Jobs.value("SELECT COUNT(*) FROM VOD_USER_PAY_TRX VU JOIN VOD_PAY_TRX PT ON PT.RAWID = VU.VOD_PAY_TRX_RAWID "
				+ "WHERE PT.RAWID < 80000 AND PT.ACADEMY_RAWID = 85001 AND PT.REQ_RAWID = 85001 AND PT.REQ_USER_TYPE = 'A' AND PT.PAY_YN = 'N'"));
	}

	@Test
	void enquiryDetailAndCancelOfAnApplication() throws Exception
	{
		// A September header with two lines gives app_count 2 and a total of 2 × 40000 = 80,000.
		app(85011, 85001, "2024-09-05", 85001, 85002);
		MockHttpServletRequest req = Jobs.request(academy(), "method=app_enquiry", "enquiry_mm=202409", "returnURL=/common/view.jsp");
		Jobs.run("/vod/SmInternetLecture.sme", req);
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("enquiry_list");
		assertEquals(1, list.size());
		assertEquals("2", list.get(0).get("app_count"));
		assertEquals("80,000", list.get(0).get("total_sale_price"));
		assertEquals("입금대기", list.get(0).get("status"));

		// A session of academy 85002 neither sees nor changes academy 85001's application; both
		// delete flags stay N.
		MockHttpSession other = Jobs.session("user_type", "A", "rawid", "85002", "academy_rawid", "85002");
		req = Jobs.request(other, "method=app_detail", "app_rawid=85011", "disp_num=1", "returnURL=/common/view.jsp");
		Jobs.run("/vod/SmInternetLecture.sme", req);
		assertTrue(((List<?>) req.getAttribute("app_detail")).isEmpty());
		Jobs.run("/vod/SmInternetLecture.sme", Jobs.request(other, "method=app_user_del", "disp_num=1", "app_user_1=85012", "returnURL=/vod/enq.jsp"));
		Jobs.run("/vod/SmInternetLecture.sme", Jobs.request(other, "method=app_cancel", "app_rawids=85011", "returnURL=/vod/enq.jsp"));
		assertEquals("N N", Jobs.value("SELECT VU.DEL_YN || ' ' || PT.DEL_YN FROM VOD_USER_PAY_TRX VU JOIN VOD_PAY_TRX PT ON PT.RAWID = VU.VOD_PAY_TRX_RAWID WHERE VU.RAWID = 85012"));

		// The owning academy sees both lines, each with its class name.
		req = Jobs.request(academy(), "method=app_detail", "app_rawid=85011", "disp_num=1", "returnURL=/common/view.jsp");
		Jobs.run("/vod/SmInternetLecture.sme", req);
		List<HashMap<String, String>> detail = (List<HashMap<String, String>>) req.getAttribute("app_detail");
		assertEquals(2, detail.size());
		assertEquals("초등반", detail.get(0).get("class_name"));

		req = Jobs.request(academy(), "method=app_user_del", "disp_num=1", "app_user_1=85012", "returnURL=/vod/enq.jsp");
		assertEquals("/common/resultNaction.jsp", Jobs.run("/vod/SmInternetLecture.sme", req).getURL());
		assertEquals("신청 취소가 정상적으로 처리되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("Y", Jobs.value("SELECT DEL_YN FROM VOD_USER_PAY_TRX WHERE RAWID = 85012"));

		req = Jobs.request(academy(), "method=app_cancel", "app_rawids=85011", "returnURL=/vod/enq.jsp");
		Jobs.run("/vod/SmInternetLecture.sme", req);
		// The cancel ACTION has spaces around =, unlike save_app's, so the exact text is asserted.
		assertEquals("parent.location.href = '/vod/enq.jsp'", req.getAttribute("ACTION"));
		// The cancel records Y together with the session's rawid and user type.
		assertEquals("Y/85001/A", Jobs.value("SELECT DEL_YN || '/' || DEL_RAWID || '/' || DEL_USER_TYPE FROM VOD_PAY_TRX WHERE RAWID = 85011"));
	}

	@Test
	void aTutorSeesOnlyTheApplicationsOfTheTutorsAcademy() throws Exception
	{
		// Two August applications, one per academy. The tutor of academy 85001 must get only the
		// first.
		app(85041, 85001, "2024-08-05", 85001);
		app(85051, 85002, "2024-08-06", 85001);
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "T", "rawid", "85009", "academy_rawid", "85001"),
				"method=app_enquiry", "enquiry_mm=202408", "returnURL=/common/view.jsp");
		Jobs.run("/vod/SmInternetLecture.sme", req);
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("enquiry_list");
		assertEquals(1, list.size());
		assertEquals("VOD 학원", list.get(0).get("academy_name"));
	}

	@Test
	void getUserListStopsAtItsOracleOnlyQuery() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=get_user_list", "class_list=85001", "returnURL=/common/view.jsp");
		// The action forwards to the error page but still leaves an empty user_list on the
		// request.
		assertEquals("/common/error.jsp", Jobs.run("/vod/SmInternetLecture.sme", req).getURL());
		assertEquals(0, ((List<?>) req.getAttribute("user_list")).size());
	}

	@Test
	void studentsAndOthersMayNotUseIt() throws Exception
	{
		// A student session is refused with the unusable-menu message.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "S"), "method=app_init");
		assertEquals("/common/error.jsp", Jobs.run("/vod/SmInternetLecture.sme", req).getURL());
		assertEquals("사용할 수 없는 메뉴입니다.", req.getAttribute("ERROR_MSG"));
	}
}
