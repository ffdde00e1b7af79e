/*
 * Covers assigning textbook courses. A tutor's class list is limited to the tutor's own classes,
 * and the academy's student list flags who already has a running course. Saving creates a 30-day
 * course, the application list comes back empty, and a missing login shows an error. The fixture
 * has two classes in academy 87001 tutored by 87009 and 87008, two students in the first class,
 * and a course for 87002 from yesterday to 29 days ahead.
 */
package com.torbefen.textbook;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

@SuppressWarnings("unchecked")
class TextbookActionTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		String cls = "INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, TUTOR_RAWID, CLASS_KIND_CD, DEL_YN) VALUES (?, ?, 87001, ?, 'NC', 'N')";
		Jobs.sql(cls, 87001, "교재반", 87009);
		Jobs.sql(cls, 87002, "다른반", 87008);
		for (int i = 1; i <= 2; i++) {
			Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID) VALUES (?, ?, ?)", 87000 + i, "교재 학생" + i, "t8700" + i);
			Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID) VALUES (87001, ?)", 87000 + i);
		}
		Jobs.sql("INSERT INTO TEXT_COURSE_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, START_DT, END_DT, DEL_YN) VALUES (87001, 87001, 87001, 87002, SYSDATE - 1, SYSDATE + 29, 'N')");
	}

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "87001", "academy_rawid", "87001");
	}

	@Test
	void assigningStudentsListsClassesAndStudentsThenSavesA30DayCourse() throws Exception
	{
		// returnURL decides the forward, and tutor 87009 gets only the class it tutors.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "T", "rawid", "87009", "academy_rawid", "87001"), "method=get_class_list", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run("/textbook/TextbookAction.sme", req).getURL());
		List<HashMap<String, String>> classes = (List<HashMap<String, String>>) req.getAttribute("vClass_list");
		assertEquals(1, classes.size());
		assertEquals("교재반", classes.get(0).get("class_name"));

		req = Jobs.request(academy(), "method=get_user_list", "chk_class_rawid=87001", "returnURL=/common/view.jsp");
		Jobs.run("/textbook/TextbookAction.sme", req);
		List<HashMap<String, String>> users = (List<HashMap<String, String>>) req.getAttribute("vUser_list");
		assertEquals(2, users.size());
		// 87002's course is still running, so it cannot be applied for again (N); 87001 can (Y).
		for (HashMap<String, String> u : users) assertEquals(u.get("rawid").equals("87002") ? "N" : "Y", u.get("app_yn"));

		// Each selection joins two ids with a colon; here both the class and the user are 87001.
		req = Jobs.request(academy(), "method=req_save", "chk_class_rawid=87001", "chk_select_rawid=87001:87001", "returnURL=/textbook/app.jsp");
		// On save the forward is the common result page, and returnURL moves into LOCATION
		// instead.
		assertEquals("/common/result.jsp", Jobs.run("/textbook/TextbookAction.sme", req).getURL());
		assertEquals("신청이 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("/textbook/app.jsp", req.getAttribute("LOCATION"));
		// The creator type and id come from the academy session, and the end date is 30 days after
		// the start. All three are folded into one string so a single compare checks them.
		assertEquals("A/87001/30", Jobs.value("SELECT CREATE_TYPE_CD || '/' || CREATE_BY || '/' || CASE WHEN END_DT = START_DT + 30 THEN '30' END FROM TEXT_COURSE_TRX "
				+ "WHERE USER_RAWID = 87001 AND CLASS_RAWID = 87001 AND ACADEMY_RAWID = 87001"));
	}

	@Test
	void appListForwardsWithoutRowsBeforeItsOracleOnlyQuery() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=get_app_list", "enquiry_mm=2024-05", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run("/textbook/TextbookAction.sme", req).getURL());
		// The list attribute is set, though empty, so the view can still iterate it.
		assertEquals(0, ((List<?>) req.getAttribute("vEnquiry_list")).size());
	}

	@Test
	void withoutALoginItShowsTheError() throws Exception
	{
		// An empty session gets the error page with a login message rather than the end-of-session
		// page.
		MockHttpServletRequest req = Jobs.request(new MockHttpSession(), "method=get_class_list");
		assertEquals("/common/error.jsp", Jobs.run("/textbook/TextbookAction.sme", req).getURL());
		assertEquals("로그인을 해야 이용할 수 있습니다.", req.getAttribute("ERROR_MSG"));
	}
}
