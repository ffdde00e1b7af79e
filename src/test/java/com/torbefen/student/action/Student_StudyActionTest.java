/*
 * Exercises the student study action with a session for student 86001. The older screens (init,
 * request_series, detail_view, enquiry_study) hand results over as a DAS2 cursor plus a record
 * name, which rows() drains. The newer mng and list screens put lists of maps on the request. The
 * fixture has one class, one series and two contents. One study row is tied to homework, one has
 * no homework row, and there is one essay. The last test runs 400 requests for two students and
 * expects each to get back only its own essay.
 */
package com.torbefen.student.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;

/**
 * Request attributes come back as raw Object and are cast to generic lists.
 */
@SuppressWarnings("unchecked")
class Student_StudyActionTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID) VALUES (86001, '공부 학생', 's86001')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, CLASS_KIND_CD) VALUES (86001, '학생반', 'NC')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID) VALUES (86001, 86001)");
		Jobs.sql("INSERT INTO SERIES_MST (RAWID, SERIES_CD, SERIES_NAME, STUDY_CD, DEL_YN) VALUES (86001, 'I8T1', '학생 시리즈', 'I8RC', 'N')");
		Jobs.sql("INSERT INTO CLASS_SERIES_MST (CLASS_RAWID, SERIES_RAWID) VALUES (86001, 86001)");
		Jobs.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (86001, 'STUDY_CD', 'I8RC', '리딩', 'Y')");
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME) VALUES (86001, 'I8TB1', '학생 교재')");
		Jobs.sql("INSERT INTO CONTENTS_MST (RAWID, TITLE, UNIT_LEVEL) VALUES (86001, 'Unit 1', 'I8TB1')");
		Jobs.sql("INSERT INTO CONTENTS_MST (RAWID, TITLE, UNIT_LEVEL) VALUES (86002, 'Unit 2', 'I8TB1')");
		Jobs.sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, SUBJECT_DT, DEL_YN) VALUES (86001, 86001, 86001, 86001, DATE '2024-05-02', 'N')");
		// Both study rows share user, class, series code and date and differ only in content and
		// homework link.
		String study = "INSERT INTO USER_STUDY_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, USER_HOMEWORK_RAWID, SUB_CATEGORY_CD, START_DT, STUDY_POINT) "
				+ "VALUES (?, 86001, 86001, ?, ?, 'I8T1', DATE '2024-05-03', 90)";
		Jobs.sql(study, 86001, 86001, 86001);
		// A null homework link makes this the self-study row that the SS filter returns.
		Jobs.sql(study, 86002, 86002, null);
		// The recording is attached to study 86001, which detail_view shows.
		Jobs.sql("INSERT INTO USER_RECORD_TRX (USER_STUDY_TRX_RAWID, SCRIPT, PATH) VALUES (86001, 'Hello', '/rec/86001.mp3')");
		Jobs.sql("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, WRITING_TITLE, WRITING_DT, SUBJECT_DT, WRITING_YN, DEL_YN) "
				+ "VALUES (86001, 86001, 86001, 'My Day', DATE '2024-05-04', DATE '2024-05-04', 'Y', 'N')");
	}

	static MockHttpSession student()
	{
		return Jobs.session("user_type", "S", "rawid", "86001", "academy_rawid", "86000");
	}

	/**
	 * The action leaves the cursor under record and its job name under record_name. Each record of
	 * that job is collected by advancing the cursor until next returns false.
	 */
	static List<DBRecord> rows(MockHttpServletRequest req)
	{
		DAS2 das = (DAS2) req.getAttribute("record");
		String job = (String) req.getAttribute("record_name");
		List<DBRecord> rows = new ArrayList<DBRecord>();
		while (das.next(job)) rows.add(das.getRecord(job));
		return rows;
	}

	@Test
	void oldStudyEnquiryListsStudyTypesSeriesAndADetail() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(student(), "method=init");
		assertEquals("/student/student_study.jsp", Jobs.run("/student/Student_StudyAction.sme", req).getURL());
		List<DBRecord> types = rows(req);
		// Only one CODE_MST row has category STUDY_CD, so exactly one study type is listed.
		assertEquals(1, types.size());
		assertEquals("리딩", types.get(0).getValue("NAME"));

		req = Jobs.request(student(), "method=request_series", "study_type=I8RC");
		assertEquals("/student/student_study_action.jsp", Jobs.run("/student/Student_StudyAction.sme", req).getURL());
		assertEquals("학생 시리즈", rows(req).get(0).getValue("SERIES_NAME"));

		req = Jobs.request(student(), "method=detail_view", "study_rawid=86001");
		assertEquals("/student/study_detailview.jsp", Jobs.run("/student/Student_StudyAction.sme", req).getURL());
		List<DBRecord> detail = rows(req);
		assertEquals("90", detail.get(0).getValue("STUDY_POINT"));
		assertEquals("/rec/86001.mp3", detail.get(0).getValue("PATH"));
	}

	@Test
	void enquiryStudyForwardsWithoutRowsBeforeItsOracleOnlyQuery() throws Exception
	{
		// Empty study_type and series_list with a full May range; the forward and record name are
		// still set even though no rows come back.
		MockHttpServletRequest req = Jobs.request(student(), "method=enquiry_study", "study_type=", "series_list=", "study_div=A", "order_by=DESC",
				"sYear=2024", "sMonth=05", "sDay=01", "eYear=2024", "eMonth=05", "eDay=31");
		assertEquals("/student/student_study_action.jsp", Jobs.run("/student/Student_StudyAction.sme", req).getURL());
		assertEquals("enquiry_study", req.getAttribute("record_name"));
		assertEquals(0, rows(req).size());
	}

	@Test
	void studyStatusAndListShowHomeworkSelfStudyAndEssays() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(student(), "method=mng");
		assertEquals("/student/studentStudyMng.jsp", Jobs.run("/student/Student_StudyAction.sme", req).getURL());
		assertEquals("학생반", ((List<Map<String, String>>) req.getAttribute("study_class")).get(0).get("class_name"));

		req = Jobs.request(student(), "method=list", "search_class=86001");
		assertEquals("/student/studentStudyList.jsp", Jobs.run("/student/Student_StudyAction.sme", req).getURL());
		List<Map<String, String>> list = (List<Map<String, String>>) req.getAttribute("study_list");
		// The homework row, the self-study row and the essay make three entries, with homework
		// first.
		assertEquals(3, list.size());
		assertEquals("HW", list.get(0).get("gb"));
		assertEquals("2024-05-02", list.get(0).get("subject_dt"));

		// Filtering to SS in May leaves the row without homework. Its book name comes from
		// BOOK_MST where BOOK_CD equals the content's UNIT_LEVEL I8TB1.
		req = Jobs.request(student(), "method=list", "search_gb=SS", "search_dt1=2024-05-01", "search_dt2=2024-05-31");
		Jobs.run("/student/Student_StudyAction.sme", req);
		list = (List<Map<String, String>>) req.getAttribute("study_list");
		assertEquals(1, list.size());
		assertEquals("Unit 2", list.get(0).get("title"));
		assertEquals("학생 교재", list.get(0).get("book_name"));
	}

	@Test
	void aStudentWithoutAClassOrWithoutASessionIsTurnedAway() throws Exception
	{
		// User 86999 has no class link, which init turns into this error instead of the study
		// screen.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "S", "rawid", "86999"), "method=init");
		assertEquals("/common/error.jsp", Jobs.run("/student/Student_StudyAction.sme", req).getURL());
		assertEquals("학급에 배정되어 있지 않습니다. 학원에 문의 하세요.", req.getAttribute("ERROR_MSG"));

		req = Jobs.request(new MockHttpSession(), "method=init");
		assertEquals("/common/end_session.jsp", Jobs.run("/student/Student_StudyAction.sme", req).getURL());
	}

	@Test
	void twoStudentsAtOnceSeeTheirOwnStudyLists() throws Exception
	{
		// These essays belong to users with no class or study rows, so each user's list holds just
		// that essay.
		String essay = "INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, WRITING_TITLE, SUBJECT_DT, DEL_YN) VALUES (?, ?, ?, DATE '2024-05-04', 'N')";
		Jobs.sql(essay, 86002, 86002, "A Essay");
		Jobs.sql(essay, 86003, 86003, "B Essay");
		// Runs 400 tasks built from their index and returns the results in index order, as the
		// loop below relies on. Even indexes act as 86002 and odd ones as 86003.
		List<String> titles = Jobs.atOnce(400, i -> () -> {
			MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "S", "rawid", i % 2 == 0 ? "86002" : "86003"), "method=list");
			Jobs.run("/student/Student_StudyAction.sme", req);
			return ((List<Map<String, String>>) req.getAttribute("study_list")).get(0).get("writing_title");
		});
		for (int i = 0; i < 400; i++)
			assertEquals(i % 2 == 0 ? "A Essay" : "B Essay", titles.get(i));
	}
}
