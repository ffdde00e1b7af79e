/*
 * Exercises /homework/HomeworkAction.sme, the homework enquiry and management actions, with
 * academy and tutor sessions against one seeded academy. The @BeforeAll fixture builds three
 * classes, three students, a book linked to class Apple, three contents, and Apple's March
 * homework and writings, whose averages several tests assert. Tests that need more rows add them
 * under other rawids, classes or months, so those March figures stay put. run() stores the forward
 * URL on the request as forward, so a test reads it together with the lists the action sets. Some
 * tests pin an empty list or an error message where the action's query uses Oracle-specific SQL,
 * as marked beside those asserts.
 */
package com.torbefen.homework2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.control.ActionForward;

/* 학습 관리 (/homework/HomeworkAction.sme). 행 번호 905xxx: 학원 905001, 선생님 905011, 반 905021~, 학생 905031~ */
class EnquiryHomeworkActionTest
{
	/**
	 * Every call in this class goes to this one action path.
	 */
	static final String PATH = "/homework/HomeworkAction.sme";

	static MockHttpSession academy()
	{
		// The academy session: user_type A, with rawid and academy_rawid both 905001.
		return Jobs.session("user_type", "A", "rawid", "905001", "academy_rawid", "905001", "user_id", "sun905", "name", "햇살학원");
	}

	static MockHttpSession tutor()
	{
		// A tutor of that academy: user_type T, rawid 905011; checks, deletions and essay marks
		// made under this session record T and 905011.
		return Jobs.session("user_type", "T", "rawid", "905011", "academy_rawid", "905001", "user_id", "kim905", "name", "Kim");
	}

	static MockHttpServletRequest run(MockHttpSession session, String... params) throws Exception
	{
		MockHttpServletRequest req = Jobs.request(session, params);
		ActionForward forward = Jobs.run(PATH, req);
		// Keeps the forward URL beside the action's own attributes, because the ActionForward
		// itself is not returned.
		req.setAttribute("forward", forward.getURL());
		return req;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> rows(MockHttpServletRequest req, String name)
	{
		// Unchecked cast of a list attribute; it gives null when the action set nothing under that
		// name.
		return (List<Map<String, String>>) req.getAttribute(name);
	}

	static List<String> col(List<Map<String, String>> rows, String column)
	{
		List<String> values = new ArrayList<String>();
		// A missing column yields a null entry, which keeps the list aligned with the rows.
		for (Map<String, String> row : rows) values.add(row.get(column));
		return values;
	}

	/* 숙제 한 건: rawid, 반 공통 숙제(null 이면 개별), 반, 학생, 컨텐츠, 제출일, 진도, 검사 */
	static void hw(int rawid, Integer classHw, int cls, int user, int contents, String subject, int progress, String check) throws Exception
	{
		// INSERT ... SELECT copies TITLE from the contents row, so an unknown contents rawid
		// inserts nothing. subject is pasted into a DATE literal and must read YYYY-MM-DD; tutor
		// 905011 and book link 905045 are fixed.
		Jobs.sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, CLASS_HOMEWORK_TRX_RAWID, CLASS_RAWID, USER_RAWID, TUTOR_RAWID, CONTENTS_RAWID, TITLE, "
				+ "SUBJECT_DT, PROGRESS, CHECK_YN, CLASS_BOOK_LINK_MST_RAWID, DEL_YN) SELECT ?, ?, ?, ?, 905011, RAWID, TITLE, DATE '" + subject
				+ "', ?, ?, 905045, 'N' FROM CONTENTS_MST WHERE RAWID = ?", rawid, classHw, cls, user, progress, check, contents);
	}

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, TEL_NUMBER) VALUES (905001, '햇살학원', '02-905-0001')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, DEL_YN) VALUES (905011, 905001, 'Kim', 'kim905', 'N')");
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, DESCRIPTION, CODE_ORDER) VALUES ('GRADE_CD', 'G905', '초5', '5학년', 1)");
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME) VALUES ('STUDY_TYPE', 'ST905', '읽기')");
		String cls = "INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, CLASS_KIND_CD, GRADE_CD, CREATE_DT, DEL_YN) VALUES (?, 905001, 905011, ?, 'NC', 'G905', DATE '2024-02-01', 'N')";
		Jobs.sql(cls, 905021, "Apple");
		Jobs.sql(cls, 905022, "Banana");
		Jobs.sql(cls, 905023, "Cherry");
		String user = "INSERT INTO USER_MST (RAWID, NAME, USER_ID, SHELNUM, PARENTNUM, ACADEMY_RAWID, DEL_YN) VALUES (?, ?, ?, ?, ?, 905001, 'N')";
		Jobs.sql(user, 905031, "가학생", "ga905", "010-905-0031", "010-905-1031");
		Jobs.sql(user, 905032, "나학생", "na905", "010-905-0032", "010-905-1032");
		Jobs.sql(user, 905033, "다학생", "da905", "010-905-0033", "010-905-1033");
		String link = "INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (?, ?, 'NC')";
		// Apple holds all three students, Cherry the first two, and Banana none.
		Jobs.sql(link, 905021, 905031);
		Jobs.sql(link, 905021, 905032);
		Jobs.sql(link, 905021, 905033);
		Jobs.sql(link, 905023, 905031);
		Jobs.sql(link, 905023, 905032);
		Jobs.sql("INSERT INTO SERIES_MST (SERIES_CD) VALUES ('S905')");
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, DEL_YN) VALUES (905041, 'B905', 'Story Book', 'S905', 'N')");
		// The book link runs to 2099, so it covers every date used here.
		Jobs.sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (905045, 905021, 905041, DATE '2024-01-01', DATE '2099-12-31')");
		String contents = "INSERT INTO CONTENTS_MST (RAWID, TITLE, STUDY_TYPE, UNIT_LEVEL, UNIT_ORDER, DEL_YN) VALUES (?, ?, ?, 'B905', ?, 'N')";
		Jobs.sql(contents, 905051, "Unit 1", "ST905", 1);
		Jobs.sql(contents, 905052, "Unit 2", "ST905", 2);
		Jobs.sql(contents, 905053, "Essay 1", "NTWT", 3);
		// 반 Apple 의 3월 숙제: 공통 숙제 905061 (세 학생 모두 100, 가학생만 검사), 가학생 개별 숙제 (50)
		Jobs.sql("INSERT INTO CLASS_HOMEWORK_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, CLASS_BOOK_LINK_MST_RAWID, DEL_YN) "
				+ "VALUES (905061, 905001, 905021, 905051, 'Unit 1', DATE '2024-03-04', 905045, 'N')");
		// March figures per student: 가학생 has 100 and 50 (average 75), 나학생 has 100 and 30 (average
		// 65), 다학생 has 100 alone (average 100).
		hw(905071, 905061, 905021, 905031, 905051, "2024-03-04", 100, "Y");
		hw(905072, 905061, 905021, 905032, 905051, "2024-03-04", 100, "N");
		hw(905073, 905061, 905021, 905033, 905051, "2024-03-04", 100, "N");
		hw(905074, null, 905021, 905031, 905052, "2024-03-04", 50, "Y");
		hw(905075, null, 905021, 905032, 905052, "2024-03-04", 30, "N");
		// 반 Apple 의 3월 첨삭: 가학생 2건 중 1건, 나학생 1건 제출
		String writing = "INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, TUTOR_RAWID, WRITING_YN, CREATE_DT, SUBJECT_DT, DEL_YN) "
				+ "VALUES (?, ?, 905021, 905011, ?, DATE '2024-03-05', DATE '2024-03-10', 'N')";
		// Writings per student: 가학생 has one done out of two (50%), 나학생 one of one (100%), and 다학생
		// none.
		Jobs.sql(writing, 905081, 905031, "Y");
		Jobs.sql(writing, 905082, 905031, "N");
		Jobs.sql(writing, 905083, 905032, "Y");
	}


	@Test
	void withoutALoginOrAsAStudentTheMenuIsRefused() throws Exception
	{
		// An empty session is refused with the login message, and a student session (user_type S)
		// with the message that the menu is not for this account.
		MockHttpServletRequest req = run(new MockHttpSession(), "method=get_student_rate");
		assertEquals("/common/error.jsp", req.getAttribute("forward"));
		assertEquals("로그인을 해야 사용할 수 있습니다.", req.getAttribute("ERROR_MSG"));
		req = run(Jobs.session("user_type", "S", "rawid", "905031"), "method=get_student_rate");
		assertEquals("현재 계정으로 사용할 수 없는 메뉴입니다.", req.getAttribute("ERROR_MSG"));
	}

	@Test
	void studentRateListsTheClassesAndLeavesTheOracleOnlyRateEmpty() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=get_student_rate", "rdo_period_by=1_week", "temp_day=2024-03-04",
				"class_list=", "pass_avg=", "returnURL=/student_rate.jsp");
		// The returnURL /student_rate.jsp comes back under /homework2/homework_enquiry/, the same
		// prefix every enquiry page in these tests gets.
		assertEquals("/homework2/homework_enquiry/student_rate.jsp", req.getAttribute("forward"));
		// classList holds the academy's three classes in the order Apple, Banana, Cherry, even
		// though class_list is empty.
		assertEquals(List.of("Apple", "Banana", "Cherry"), col(rows(req, "classList"), "class_name"));
		assertEquals(0, rows(req, "rowset").size());	// getStudentRate: TO_DATE(?) (Oracle)
	}

	@Test
	void commentListAveragesTheDueHomeworkOfEachStudent() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=getCommentList", "enquiry_year=2024", "enquiry_month=03",
				"class_list=905021", "tutor_list=905011", "pass_avg=", "enquiry_div=HW", "returnURL=/comment.jsp");
		List<Map<String, String>> rows = rows(req, "rowset");
		assertEquals(List.of("가학생", "나학생", "다학생"), col(rows, "user_nm"));
		// The figures are the same whether tutor_list is 905011 or empty.
		assertEquals(List.of("75", "65", "100"), col(rows, "pass_avg"));
		req = run(academy(), "method=getCommentList", "enquiry_year=2024", "enquiry_month=03",
				"class_list=905021", "tutor_list=", "pass_avg=70", "enquiry_div=HW", "returnURL=/comment.jsp");
		// pass_avg 70 keeps only the students below it: 나학생 at 65 stays, while 75 and 100 drop
		// out.
		assertEquals(List.of("65"), col(rows(req, "rowset"), "pass_avg"));
	}

	@Test
	void commentListOfAMonthLeavesOutTheNextMonthsFirstDay() throws Exception
	{
		// An April 1 homework with progress 0 for 다학생; if it were counted in March, her average
		// would fall from 100 to (100 + 0) / 2 = 50.
		hw(905076, null, 905021, 905033, 905052, "2024-04-01", 0, "N");
		MockHttpServletRequest req = run(academy(), "method=getCommentList", "enquiry_year=2024", "enquiry_month=03",
				"class_list=905021", "tutor_list=", "pass_avg=", "enquiry_div=HW", "returnURL=/comment.jsp");
		assertEquals(List.of("75", "65", "100"), col(rows(req, "rowset"), "pass_avg"));
	}

	@Test
	void commentListOfWritingsIsAPercentPerStudent() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=getCommentList", "enquiry_year=2024", "enquiry_month=03",
				"class_list=905021", "tutor_list=", "pass_avg=", "enquiry_div=WR", "returnURL=/comment.jsp");
		List<Map<String, String>> rows = rows(req, "rowset");
		// 다학생 has no writings, so she gets no row.
		assertEquals(List.of("가학생", "나학생"), col(rows, "user_nm"));
		assertEquals(List.of("50", "100"), col(rows, "pass_avg"));
	}

	@Test
	void tutorRateIsOracleOnly() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=get_tutor_rate", "enquiry_year=2024", "enquiry_month=03", "enquiry_div=HW",
				"searchGb=tutor", "sort=PASS_AVG", "orderBy=desc", "returnURL=/tutor_rate.jsp");
		assertEquals("/homework2/homework_enquiry/tutor_rate.jsp", req.getAttribute("forward"));
		assertEquals("HW", req.getAttribute("enquiry_div"));
		assertEquals("PASS_AVG", req.getAttribute("sort"));
		assertEquals(0, rows(req, "rowset").size());	// CONNECT BY, (+)
	}

	@Test
	void classStudentRanksTheStudentsOfOneClass() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=getClassStudent", "enquiry_year=2024", "enquiry_month=03",
				"enquiry_div=HW", "tutor_rawid=905011", "class_rawids=905021", "returnURL=/class_student.jsp");
		List<Map<String, String>> rows = rows(req, "rowset");
		// The rows are sorted by average ascending, while rank 1 goes to the highest: 65 ranks 3,
		// 75 ranks 2 and 100 ranks 1.
		assertEquals(List.of("나학생", "가학생", "다학생"), col(rows, "name"));
		assertEquals(List.of("65", "75", "100"), col(rows, "pass_avg"));
		assertEquals(List.of("3", "2", "1"), col(rows, "rank"));
	}

	@Test
	void classStudentOfWritingsGivesEachStudentsPercent() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=getClassStudent", "enquiry_year=2024", "enquiry_month=03",
				"enquiry_div=WR", "tutor_rawid=905011", "class_rawids=905021", "returnURL=/class_student.jsp");
		List<Map<String, String>> rows = rows(req, "rowset");
		assertEquals(List.of("가학생", "나학생"), col(rows, "name"));
		// pass_hw_cnt counts each student's writings, 2 and 1, and pass_avg is the share done: 1
		// of 2 gives 50, 1 of 1 gives 100.
		assertEquals(List.of("2", "1"), col(rows, "pass_hw_cnt"));
		assertEquals(List.of("50", "100"), col(rows, "pass_avg"));
	}

	@Test
	void reportIsOracleOnly() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=getReport", "enquiry_year=2024", "enquiry_month=03",
				"searchGb=class", "sort=PASS_AVG", "orderBy=desc", "returnURL=/report.jsp");
		assertEquals("/homework2/homework_enquiry/report.jsp", req.getAttribute("forward"));
		// Each of the five lists the report sets must be present and empty.
		for (String list : new String[] { "rowset", "passCntList", "passAvgList", "checkAvgList", "writingList" })
			assertEquals(0, rows(req, list).size(), list);
	}

	@Test
	void classRateListsTheClassesOfTheAcademy() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=get_class_rate", "enquiry_year=2024", "enquiry_month=03",
				"enquiry_div=SS", "class_list=905021", "returnURL=/class_rate.jsp");
		assertEquals(List.of("Apple", "Banana", "Cherry"), col(rows(req, "rowset"), "class_name"));
		// description is the grade code's DESCRIPTION, 5학년 for G905.
		assertEquals("5학년", rows(req, "rowset").get(0).get("description"));
		// class_list is echoed back with a leading comma.
		assertEquals(",905021", req.getAttribute("class_list"));
		// With enquiry_div HW instead of SS, the rate query runs and returns no rows.
		req = run(academy(), "method=get_class_rate", "enquiry_year=2024", "enquiry_month=03", "enquiry_div=HW", "class_list=905021", "returnURL=/r.jsp");
		assertEquals(0, rows(req, "rowset").size());	// PARTITION(P202403)
	}

	@Test
	void bookProgressShowsEachHomeworkOfTheDay() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=go_enquiry_book", "class_rawid=905021", "class_rawid=905023", "returnURL=/book.jsp");
		// The repeated class_rawid values are joined with commas.
		assertEquals("905021,905023", req.getAttribute("class_rawid"));
		req = run(academy(), "method=enquiry_book_detail", "rdo_period_by=day", "temp_day=2024-03-04",
				"rdo_homework_type=all", "class_rawids=905021", "search_book=", "returnURL=/book.jsp");
		List<Map<String, String>> rows = rows(req, "book_enquiry_list");
		// The common homework 905061 is one row for its three students (part_cnt 3), listed before
		// the two individual homeworks.
		assertEquals(List.of("905061", "905074", "905075"), col(rows, "homework_rawid"));
		assertEquals(List.of("100", "50", "30"), col(rows, "hw_total_progress"));
		assertEquals(List.of("3", "1", "1"), col(rows, "part_cnt"));
		// is_checked reads O or X; 905061 shows X even though one of its three students was
		// checked.
		assertEquals(List.of("X", "O", "X"), col(rows, "is_checked"));
		assertEquals(List.of("공통", "개인", "개인"), col(rows, "attr"));
	}

	@Test
	void bookProgressOfAPeriodSortsFiltersAndChecksEachHomework() throws Exception
	{
		// to_date carries the first day of the period and from_date the last.
		MockHttpServletRequest req = run(academy(), "method=enquiry_book_detail_month", "to_date=2024-03-01", "from_date=2024-03-31",
				"rdo_homework_type=each", "order_progress_yn=Y", "order_progress=DESC", "class_rawids=905021", "search_book=story", "returnURL=/book.jsp");
		List<Map<String, String>> rows = rows(req, "book_enquiry_list");
		// The each type keeps individual homework only; search_book story matches Story Book
		// despite the case, and order_progress DESC puts 50 before 30.
		assertEquals(List.of("905074", "905075"), col(rows, "homework_rawid"));
		assertEquals(List.of("50", "30"), col(rows, "hw_total_progress"));
		assertEquals(List.of("O", "X"), col(rows, "is_checked"));
		req = run(academy(), "method=enquiry_book_detail_month", "to_date=2024-03-01", "from_date=2024-03-31",
				"rdo_homework_type=common", "order_class_name_yn=Y", "class_rawids=905021", "search_book=none", "returnURL=/book.jsp");
		// No book title matches none, so nothing is listed, even for common homework.
		assertEquals(0, rows(req, "book_enquiry_list").size());
	}

	@Test
	void neatBookProgressKeepsTheClassesAndIsOracleOnly() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=go_enquiry_book_neat", "selected_class=905021,905023", "returnURL=/neat.jsp");
		assertEquals("905021,905023", req.getAttribute("class_rawid"));
		// selected_class comes back both as class_rawid and as selected_class.
		assertEquals("905021,905023", req.getAttribute("selected_class"));
		req = run(academy(), "method=enquiry_book_detail_neat", "rdo_period_by=day", "temp_day=2024-03-04",
				"rdo_homework_type=all", "selected_class=905021", "search_book=", "returnURL=/neat.jsp");
		assertEquals(0, rows(req, "book_enquiry_list").size());	// XMLAGG
	}

	static void essay(int rawid, int homework, String type) throws Exception
	{
		// Builds the essay from its homework row, copying the student and the subject date, with
		// STATUS SUBMIT and CORRECT_YN N.
		Jobs.sql("INSERT INTO USER_ESSAY_TRX (RAWID, ACADEMY_RAWID, USER_HOMEWORK_RAWID, USER_RAWID, ESSAY_TYPE_CD, SUBJECT_DT, STATUS, CORRECT_YN, DEL_YN) "
				+ "SELECT ?, 905001, RAWID, USER_RAWID, ?, SUBJECT_DT, 'SUBMIT', 'N', 'N' FROM USER_HOMEWORK_TRX WHERE RAWID = ?", rawid, type, homework);
	}

	@Test
	void deleteListsTheChosenHomeworkAndDeletesIt() throws Exception
	{
		// A Cherry class homework on April 2 for two students, plus an individual essay homework
		// for 가학생 with its own essay row.
		Jobs.sql("INSERT INTO CLASS_HOMEWORK_TRX (RAWID, CLASS_RAWID, CONTENTS_RAWID, SUBJECT_DT, DEL_YN) VALUES (905062, 905023, 905051, DATE '2024-04-02', 'N')");
		hw(905101, 905062, 905023, 905031, 905051, "2024-04-02", 0, "N");
		hw(905102, 905062, 905023, 905032, 905051, "2024-04-02", 0, "N");
		hw(905103, null, 905023, 905031, 905053, "2024-04-02", 0, "N");
		essay(905111, 905103, "ESSAY");
		// Each hw_key value is c: followed by a class homework rawid, or e: followed by an
		// individual homework rawid.
		MockHttpServletRequest req = run(academy(), "method=hw_delete_list", "hw_key=c:905062", "hw_key=e:905103", "delete_period=m",
				"enquiry_today=2024-04-01", "enquiry_fromday=2024-04-30", "delete_order_common_each=", "delete_order_column=", "returnURL=/delete.jsp");
		// The individual homework 905103 is listed first, then the two student rows of the common
		// homework.
		assertEquals(List.of("905103", "905101", "905102"), col(rows(req, "delete_list"), "hw_rawid"));
		assertEquals(List.of("개별", "공통", "공통"), col(rows(req, "delete_list"), "hw_attr"));
		// common_list and each_list come back as SQL fragments, and the delete call takes them
		// back as parameters.
		assertEquals("UH.CLASS_HOMEWORK_TRX_RAWID IN (905062)", req.getAttribute("common_list"));
		assertEquals(" OR UH.RAWID IN (905103)", req.getAttribute("each_list"));

		req = run(academy(), "method=hw_delete", "common_list=" + req.getAttribute("common_list"), "each_list=" + req.getAttribute("each_list"),
				"delete_key=905101", "delete_key=905102", "delete_key=905103", "delete_period=m", "enquiry_today=2024-04-01", "enquiry_fromday=2024-04-30",
				"returnURL=/delete.jsp");
		// Deleting every listed key soft-deletes each row with the deleter's type and rawid, marks
		// the class homework deleted once none of its rows remain, and marks the essay of 905103
		// deleted; the list then reloads empty.
		assertEquals("선택한 숙제가 삭제되었습니다.", req.getAttribute("msg"));
		assertEquals(0, rows(req, "delete_list").size());
		assertEquals("Y A 905001", Jobs.value("SELECT DEL_YN || ' ' || DEL_USER_TYPE || ' ' || DEL_USER_RAWID FROM USER_HOMEWORK_TRX WHERE RAWID = 905102"));
		assertEquals("Y", Jobs.value("SELECT DEL_YN FROM CLASS_HOMEWORK_TRX WHERE RAWID = 905062"));
		assertEquals("Y", Jobs.value("SELECT DEL_YN FROM USER_ESSAY_TRX WHERE RAWID = 905111"));
	}

	@Test
	void aClassHomeworkStaysWhileOneOfItsStudentsKeepsIt() throws Exception
	{
		Jobs.sql("INSERT INTO CLASS_HOMEWORK_TRX (RAWID, CLASS_RAWID, CONTENTS_RAWID, SUBJECT_DT, DEL_YN) VALUES (905063, 905023, 905051, DATE '2024-04-03', 'N')");
		hw(905104, 905063, 905023, 905031, 905051, "2024-04-03", 0, "N");
		hw(905105, 905063, 905023, 905032, 905051, "2024-04-03", 0, "N");
		// Only 905104 of the two student rows is deleted.
		MockHttpServletRequest req = run(academy(), "method=hw_delete", "common_list=UH.CLASS_HOMEWORK_TRX_RAWID IN (905063)", "each_list=",
				"delete_key=905104", "delete_period=m", "enquiry_today=2024-04-01", "enquiry_fromday=2024-04-30", "returnURL=/delete.jsp");
		assertEquals(List.of("905105"), col(rows(req, "delete_list"), "hw_rawid"));
		// One student row still stands, so the class homework keeps DEL_YN N.
		assertEquals("N", Jobs.value("SELECT DEL_YN FROM CLASS_HOMEWORK_TRX WHERE RAWID = 905063"));
		// delete_single_hw, called by the tutor, answers through resultNaction.jsp with a script
		// for the parent page.
		req = run(tutor(), "method=delete_single_hw", "chk_hw_rawid=905105");
		assertEquals("/common/resultNaction.jsp", req.getAttribute("forward"));
		assertEquals("선택한 숙제가 삭제되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("parent.view_select_detail();", req.getAttribute("ACTION"));
		// The tutor's delete records T and 905011 and clears the row's link to the class homework.
		assertEquals("Y T 905011 null", Jobs.value("SELECT DEL_YN || ' ' || DEL_USER_TYPE || ' ' || DEL_USER_RAWID || ' ' || NVL(TO_CHAR(CLASS_HOMEWORK_TRX_RAWID), 'null') "
				+ "FROM USER_HOMEWORK_TRX WHERE RAWID = 905105"));
	}

	@Test
	void renewListsTheHomeworkAndTheDueDateChangeIsOracleOnly() throws Exception
	{
		// The rows follow the keys: c for the class homework and e for the individual one.
		MockHttpServletRequest req = run(academy(), "method=hw_renew_subject_list", "hw_key=c:905061", "hw_key=e:905074", "returnURL=/renew.jsp");
		List<Map<String, String>> rows = rows(req, "renew_subject_list");
		assertEquals(List.of("c", "e"), col(rows, "type"));
		assertEquals(List.of("905061", "905074"), col(rows, "hw_rawid"));
		assertEquals(List.of("2024-03-04", "2024-03-04"), col(rows, "subject_dt"));
		// common_list here is a full WHERE clause over the class homework rawids.
		assertEquals("WHERE CH.DEL_YN = 'N' AND CH.RAWID IN (905061)", req.getAttribute("common_list"));
		req = run(academy(), "method=hw_renew_subject", "chk_renew_subject=e:905074", "renew_subject_year=2024", "renew_subject_month=03",
				"renew_subject_date=08", "original_subject_dt=2024-03-04");
		assertEquals("/common/resultNaction.jsp", req.getAttribute("forward"));
		// The date change fails, and the ACTION script shows an alert and then hides the layer.
		assertEquals("alert('처리 중 오류가 발생하였습니다.');\ntop.hide_layer();", req.getAttribute("ACTION"));	// TO_DATE(?) (Oracle)
	}

	@Test
	void continueListsTheStudentsAndBooksAndTheNewHomeworkIsOracleOnly() throws Exception
	{
		// The homework is dated today, so it is current on whatever day the test runs.
		String today = java.time.LocalDate.now().toString();
		Jobs.sql("INSERT INTO CLASS_HOMEWORK_TRX (RAWID, CLASS_RAWID, CONTENTS_RAWID, SUBJECT_DT, CLASS_BOOK_LINK_MST_RAWID, DEL_YN) VALUES (905064, 905023, 905051, DATE '" + today + "', 905045, 'N')");
		hw(905106, 905064, 905023, 905031, 905051, today, 0, "N");
		MockHttpServletRequest req = run(academy(), "method=hw_continue_list", "hw_key=c:905064", "returnURL=/continue.jsp");
		// Cherry's two students are listed, and only 905031, who has this homework, is CHECKED.
		assertEquals(List.of("905031", "905032"), col(rows(req, "user_list"), "rawid"));
		assertEquals(List.of("CHECKED", ""), col(rows(req, "user_list"), "is_checked"));
		List<Map<String, String>> contents = rows(req, "contents_list");
		// Only the two contents rows the asserts need are kept, because the list may hold other
		// contents rows.
		contents.removeIf(row -> !row.get("rawid").equals("905051") && !row.get("rawid").equals("905052"));
		// Contents already set in this homework (905051) is DISABLED, while 905052 is still free.
		assertEquals(List.of("DISABLED", ""), col(contents, "disabled"));
		assertEquals("c:905064", req.getAttribute("select_hw_key"));
		req = run(academy(), "method=set_homework_continue", "select_hw_key=c:905064", "chk_continue_contents_rawid=905052", "continue_year=2099",
				"continue_month=01", "continue_date=05", "set_common_hw_yn=Y", "chk_continue_user_rawid=905031");
		assertEquals("숙제 출제 중 오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));	// TO_DATE(?) (Oracle)
		assertEquals("top.hide_layer();", req.getAttribute("ACTION"));
	}

	@Test
	void checkListsAndSavesTheChecks() throws Exception
	{
		// Day view of 905061: its three students with their check flags, Y only for 가학생.
		MockHttpServletRequest req = run(tutor(), "method=hw_check_list", "hw_key=c:905061", "temp_day=2024-03-04", "enquiry_type=day", "returnURL=/check.jsp");
		assertEquals(List.of("가학생", "나학생", "다학생"), col(rows(req, "check_list"), "name"));
		assertEquals(List.of("Y", "N", "N"), col(rows(req, "check_list"), "check_yn"));
		// Five individual June rows, 905121 to 905125, for the three check calls below.
		for (int i = 0; i < 5; i++) hw(905121 + i, null, 905023, 905031, 905052, "2024-06-03", 100, "N");
		// Three select_tutor_check values meet two rawids; 905121 ends with P and 905122 with F,
		// so the checks pair with the rawids after the first, empty value.
		req = run(tutor(), "method=save_homework_check", "homework_rawid=905121", "homework_rawid=905122", "select_tutor_check=",
				"select_tutor_check=P", "select_tutor_check=F", "returnURL=/check.jsp");
		assertEquals("/homework2/homework_enquiry/check.jsp", req.getAttribute("forward"));
		// A check sets CHECK_YN Y, the check code, the checker's type and rawid, and CHECK_DT.
		assertEquals("Y P T 905011", Jobs.value("SELECT CHECK_YN || ' ' || CHECK_CD || ' ' || CHECK_USER_TYPE || ' ' || CHECK_USER_RAWID FROM USER_HOMEWORK_TRX WHERE RAWID = 905121"));
		assertEquals("F", Jobs.value("SELECT CHECK_CD FROM USER_HOMEWORK_TRX WHERE RAWID = 905122 AND CHECK_DT IS NOT NULL"));
		// save_homework_check2 reads each checked rawid's code from check_ followed by that rawid.
		req = run(tutor(), "method=save_homework_check2", "chk_hw_rawid=905123", "check_905123=G");
		assertEquals("숙제 검사가 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("G", Jobs.value("SELECT CHECK_CD FROM USER_HOMEWORK_TRX WHERE RAWID = 905123"));
		// check_value holds rawid:code pairs split by commas; the code N leaves CHECK_YN N, and
		// the reply body is Y.
		run(tutor(), "method=new_tutor_check", "check_value=905124:P,905125:N");
		assertEquals("Y", Jobs.response.getContentAsString());
		assertEquals("Y P", Jobs.value("SELECT CHECK_YN || ' ' || CHECK_CD FROM USER_HOMEWORK_TRX WHERE RAWID = 905124"));
		assertEquals("N", Jobs.value("SELECT CHECK_YN FROM USER_HOMEWORK_TRX WHERE RAWID = 905125"));
	}

	@Test
	void checkListOfSomeWeeksIsTheWeeksFromTheDay() throws Exception
	{
		// A week counts forward from temp_day: 2024-02-27 plus six days is 03-04 in this leap
		// year, which takes in the due date of 905075, while a week from 02-26 ends on 03-03.
		MockHttpServletRequest req = run(tutor(), "method=hw_check_list", "hw_key=e:905075", "temp_day=2024-02-27", "enquiry_type=1_week", "returnURL=/check.jsp");
		assertEquals(List.of("905075"), col(rows(req, "check_list"), "hw_rawid"));
		req = run(tutor(), "method=hw_check_list", "hw_key=e:905075", "temp_day=2024-02-26", "enquiry_type=1_week", "returnURL=/check.jsp");
		assertEquals(0, rows(req, "check_list").size());
	}

	@Test
	void resetIsOracleOnly() throws Exception
	{
		// The new date comes from reset_year_, reset_month_ and reset_date_, each followed by the
		// homework rawid.
		MockHttpServletRequest req = run(tutor(), "method=reset_homework", "reset_hw_rawid=905074", "reset_year_905074=2024",
				"reset_month_905074=05", "reset_date_905074=02");
		assertEquals("/common/resultNaction.jsp", req.getAttribute("forward"));
		assertEquals("숙제 재출제 중 오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));	// TO_DATE(?) (Oracle)
		assertEquals("top.reset_homework_close();", req.getAttribute("ACTION"));
		// reset_homework2 writes the same failure message into the response body.
		run(tutor(), "method=reset_homework2", "reset_hw_rawid=905074", "reset_year_905074=2024", "reset_month_905074=05", "reset_date_905074=02");
		assertEquals("숙제 재출제 중 오류가 발생하였습니다.", Jobs.response.getContentAsString());
	}

	@Test
	void messagesGoToTheMailboxAndTheSmsQueue() throws Exception
	{
		// The rows come back in rawid order, 905071 before 905072, whatever order they were sent
		// in.
		MockHttpServletRequest req = run(academy(), "method=get_hp_number", "comment_hw_rawid=905072", "comment_hw_rawid=905071", "returnURL=/hp.jsp");
		assertEquals(List.of("905071", "905072"), col(rows(req, "hp_list"), "rawid"));
		assertEquals(List.of("010-905-1031", "010-905-1032"), col(rows(req, "hp_list"), "parentnum"));
		run(academy(), "method=get_hp_number2", "comment_hw_rawid=905071");
		// get_hp_number2 answers as XML, one USER element per student, with the homework rawid as
		// uh_rawid.
		assertEquals("<RESULT>\n\t<USER rawid='905031' name='가학생' user_id='ga905' shelnum='010-905-0031' parentnum='010-905-1031' uh_rawid='905071'></USER>\n</RESULT>\n",
				Jobs.response.getContentAsString());
		// Here the value 905033 is a student's rawid, and that student's details come back.
		req = run(academy(), "method=get_number", "comment_hw_rawid=905033", "returnURL=/hp.jsp");
		assertEquals(List.of("da905"), col(rows(req, "hp_list"), "user_id"));

		// With pageMode B the value is a homework row, 905072, and the mail goes to its student
		// 905032 with receiver type S.
		req = run(tutor(), "method=send_comment", "pageMode=B", "comment_hw_rawid=905072", "txt_comment_title=칭찬", "txt_comment_content=잘했어요");
		assertEquals("도란도란 전송이 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("905011 T 칭찬 잘했어요 N", Jobs.value("SELECT SENDER_RAWID || ' ' || SENDER_TYPE_CD || ' ' || TITLE || ' ' || NOTE || ' ' || REPLY_YN "
				+ "FROM MAIL_BOX_TRX WHERE RECEIVER_RAWID = 905032 AND RECEIVER_TYPE_CD = 'S' AND SEND_DT IS NOT NULL"));
		// With pageMode U the value is the student's own rawid, 905033, and the title comes from
		// txt_subject.
		run(tutor(), "method=send_comment2", "pageMode=U", "comment_hw_rawid=905033", "txt_subject=공지", "txt_comment_content=내일 시험");
		assertEquals("도란도란 전송이 완료되었습니다.", Jobs.response.getContentAsString());
		assertEquals("공지", Jobs.value("SELECT TITLE FROM MAIL_BOX_TRX WHERE RECEIVER_RAWID = 905033"));

		// The academy gets three SMS coupons.
		Jobs.sql("INSERT INTO SMS_ACADEMY_MST (ACADEMY_RAWID, REMAIN_COUNT) VALUES (905001, 3)");
		// Sending to both numbers of one student gives CALL_COUNT 2, two SMS_USER_TRX rows and two
		// EM_TRAN rows. Each EM_TRAN row has the academy's phone as callback and the student's
		// name and the academy login in the extra fields.
		req = run(academy(), "method=send_sms", "pageMode=B", "comment_hw_rawid=905071", "send_user_rawid=905031", "sel_number_type=both",
				"905071_user=010-905-0031", "905071_parent=010-905-1031", "send_user_name_905031=가학생", "txt_comment_content=숙제 완료");
		assertEquals("SMS 전송이 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		String trx = Jobs.value("SELECT RAWID FROM SMS_ACADEMY_TRX WHERE ACADEMY_RAWID = 905001 AND CALL_COUNT = 2 AND SEND_MSG = '숙제 완료'");
		assertEquals("2", Jobs.value("SELECT COUNT(*) FROM SMS_USER_TRX WHERE SMS_ACADEMY_TRX_RAWID = ? AND USER_RAWID = 905031", trx));
		assertEquals("010-905-0031,010-905-1031", Jobs.value("SELECT LISTAGG(TRAN_PHONE, ',') WITHIN GROUP (ORDER BY TRAN_PHONE) FROM EM_TRAN "
				+ "WHERE TRAN_CALLBACK = '02-905-0001' AND TRAN_ETC1 = '가학생' AND TRAN_ETC2 = 'sun905' AND TRAN_STATUS = '1' AND TRAN_MSG = '숙제 완료'"));
		// Two students with both numbers need four messages, more than the three coupons loaded,
		// so send_sms2 answers with the shortage message.
		run(academy(), "method=send_sms2", "pageMode=B", "comment_hw_rawid=905071", "comment_hw_rawid=905072", "send_user_rawid=905031",
				"send_user_rawid=905032", "sel_number_type=both", "txt_comment_content=x");
		assertEquals("보유한 SMS 쿠폰 수량이 부족합니다.", Jobs.response.getContentAsString());
	}

	@Test
	void calendarsKeepTheChoiceAndAreOracleOnly() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=go_enquiry_user", "class_rawid=905021", "class_rawid=905023", "enquiry_year=2024",
				"enquiry_month=03", "returnURL=/user.jsp");
		// enquiry_year and enquiry_month become enquiry_mm 2024-03, the classes are joined with
		// commas, stu_name defaults to empty and chk_toggle_calendar to Y.
		assertEquals("2024-03", req.getAttribute("enquiry_mm"));
		assertEquals("905021,905023", req.getAttribute("selected_class"));
		assertEquals("", req.getAttribute("stu_name"));
		assertEquals("Y", req.getAttribute("chk_toggle_calendar"));
		assertEquals(0, rows(req, "enquiry_user").size());	// TO_DATE(?)
		assertEquals(0, rows(req, "calendar_list").size());	// CONNECT BY
		req = run(academy(), "method=go_enquiry_user_neat", "enquiry_div=NT", "selected_class=905021", "enquiry_mm=2024-03", "stu_name=가",
				"chk_toggle_calendar=N", "returnURL=/user.jsp");
		// The neat calendar echoes enquiry_div, stu_name and the toggle as they were sent.
		assertEquals("NT", req.getAttribute("enquiry_div"));
		assertEquals("가", req.getAttribute("stu_name"));
		assertEquals("N", req.getAttribute("chk_toggle_calendar"));
		assertEquals(0, rows(req, "calendar_list").size());
		req = run(academy(), "method=go_study_user", "selected_class=905021", "enquiry_mm=2024-03", "returnURL=/study.jsp");
		assertEquals("905021", req.getAttribute("selected_class"));
		assertEquals(0, rows(req, "calendar_list_study").size());
	}

	@Test
	void detailOfAPeriodListsTheStudentsHomework() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=view_detail_month", "class_rawids=905021", "user_rawids=905031,905032",
				"to_date=2024-03-01", "from_date=2024-03-31", "period_type=month", "returnURL=/detail.jsp");
		List<Map<String, String>> rows = rows(req, "result");
		// The rows come student by student: 가학생's 905071 and 905074 first, then 나학생's.
		assertEquals(List.of("905071", "905074", "905072", "905075"), col(rows, "uh_rawid"));
		assertEquals(List.of("100", "50", "100", "30"), col(rows, "progress"));
		// quiz_mark reads 0 for these rows.
		assertEquals("0", rows.get(0).get("quiz_mark"));
		assertEquals("month", req.getAttribute("period_type"));
		// The period view sets chk_toggle_calendar to N.
		assertEquals("N", req.getAttribute("chk_toggle_calendar"));
		req = run(academy(), "method=view_detail", "class_rawids=905021", "user_rawids=905031", "temp_day=2024-03-04", "rdo_period_by=day", "returnURL=/d.jsp");
		assertEquals("2024-03-04", req.getAttribute("subject_dt"));
		assertEquals(0, rows(req, "result").size());	// TO_DATE(?)
	}

	@Test
	void detailOfAnotherClassDropsTheClassFilter() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=view_detail_month", "class_rawids=905022", "user_rawids=905033",
				"to_date=2024-03-01", "from_date=2024-03-31", "returnURL=/detail.jsp");
		// Banana has no students, so with the class filter on, 다학생's rows are not found.
		assertEquals(0, rows(req, "result").size());
		req = run(academy(), "method=view_detail_month", "class_rawids=905022", "user_rawids=905033", "chk_another_class=Y",
				"to_date=2024-03-01", "from_date=2024-03-31", "returnURL=/detail.jsp");
		// chk_another_class Y drops the class filter and finds 다학생's March homework in Apple; her
		// April row falls outside the period.
		assertEquals(List.of("905073"), col(rows(req, "result"), "uh_rawid"));
	}

	@Test
	void neatDetailListsOnlyHomeworkWithAnEssay() throws Exception
	{
		hw(905126, null, 905023, 905032, 905053, "2024-07-01", 100, "N");
		hw(905127, null, 905023, 905032, 905052, "2024-07-01", 100, "N");
		// Only 905126 gets an essay, so of the two July rows only that one is listed.
		essay(905128, 905126, "ESSAY");
		MockHttpServletRequest req = run(academy(), "method=view_detail_month_neat", "class_rawids=905023", "user_rawids=905032",
				"to_date=2024-07-01", "from_date=2024-07-31", "returnURL=/detail.jsp");
		assertEquals(List.of("905126"), col(rows(req, "result"), "uh_rawid"));
		req = run(academy(), "method=view_detail_neat", "class_rawids=905023", "user_rawids=905032", "subject_dt=2024-07-01", "returnURL=/d.jsp");
		assertEquals(0, rows(req, "result").size());	// TO_DATE(?)
	}

	@Test
	void essayCorrectionSavesCommentsScoresAndCorrections() throws Exception
	{
		hw(905141, null, 905023, 905031, 905053, "2024-05-07", 100, "N");
		hw(905142, null, 905023, 905032, 905053, "2024-05-07", 100, "N");
		essay(905131, 905141, "ESSAY");
		essay(905132, 905142, "SPEECH");
		// attr and class_homework_rawid are sent as the text null.
		MockHttpServletRequest req = run(tutor(), "method=view_detail_essay", "sort=user", "attr=null", "class_homework_rawid=null",
				"temp_day=2024-05-07", "class_rawids=905023", "user_rawids=", "returnURL=/essay.jsp");
		// enquiry_mm takes the full temp_day date.
		assertEquals("2024-05-07", req.getAttribute("enquiry_mm"));
		assertEquals(0, rows(req, "result").size());	// XMLAGG
		// essay_rawids is a comma list, and the comment is written to both essays.
		req = run(tutor(), "method=save_comment", "essay_comment=잘했어요", "essay_rawids=905131,905132", "returnURL=/essay.jsp");
		assertEquals("성공적으로 저장되었습니다.", req.getAttribute("message"));
		assertEquals("2", Jobs.value("SELECT COUNT(*) FROM USER_ESSAY_TRX WHERE RAWID IN (905131, 905132) AND TUTOR_COMMENT = '잘했어요'"));

		// The score is saved first with score_yn N, then again with Y and new marks. After that
		// the score row reads 14 with task and content marks of 4 and user type T, and the essay's
		// SCORE is 14.
		req = run(tutor(), "method=save_score", "essay_rawid=905131", "essay_type=ESSAY", "essay_tast=3", "essay_content=4", "essay_language=3",
				"essay_discourse=2", "total=12", "score_yn=N", "returnURL=/essay.jsp");
		assertEquals("성공적으로 저장되었습니다.", req.getAttribute("message"));
		run(tutor(), "method=save_score", "essay_rawid=905131", "essay_type=ESSAY", "essay_tast=4", "essay_content=4", "essay_language=3",
				"essay_discourse=3", "total=14", "score_yn=Y", "returnURL=/essay.jsp");
		assertEquals("14 4 4 T", Jobs.value("SELECT SCORE || ' ' || TAST_COMPLETION_MARK || ' ' || CONTENT_MARK || ' ' || USER_TYPE FROM ESSAY_SCORE_TRX WHERE USER_ESSAY_RAWID = 905131"));
		assertEquals("14", Jobs.value("SELECT SCORE FROM USER_ESSAY_TRX WHERE RAWID = 905131"));

		// save_type 1 with FINALEDITING sets the status, CORRECT_YN Y, CORRECT_DT and the total as
		// SCORE; the speech marks go to the score row.
		req = run(tutor(), "method=save_correction", "essay_rawid=905132", "essay_type=SPEECH", "save_type=1", "set_finalediting=FINALEDITING",
				"comment=발음 90@percent; @amp; 억양", "speech_tast=2", "speech_fluency=2", "speech_language=1", "speech_discourse=1",
				"speech_pronunciation=2", "total=8", "returnURL=/essay.jsp");
		assertEquals("성공적으로 저장되었습니다.", req.getAttribute("message"));
		assertEquals("발음 90% & 억양 Y FINALEDITING 8", Jobs.value("SELECT CORRECT_COMMENT || ' ' || CORRECT_YN || ' ' || STATUS || ' ' || SCORE FROM USER_ESSAY_TRX "
				+ "WHERE RAWID = 905132 AND CORRECT_DT IS NOT NULL"));
		assertEquals("8 2", Jobs.value("SELECT SCORE || ' ' || PRONUNCIATION_MARK FROM ESSAY_SCORE_TRX WHERE USER_ESSAY_RAWID = 905132"));
		// save_type 0 stores the draft in CORRECT and leaves CORRECT_YN N and STATUS SUBMIT.
		run(tutor(), "method=save_correction", "essay_rawid=905131", "essay_type=ESSAY", "save_type=0", "draft=I <u>am</u>", "comment=draft",
				"total=14", "returnURL=/essay.jsp");
		assertEquals("I <u>am</u> N SUBMIT", Jobs.value("SELECT CORRECT || ' ' || CORRECT_YN || ' ' || STATUS FROM USER_ESSAY_TRX WHERE RAWID = 905131"));

		// save_correct marks the essay as corrected.
		req = run(tutor(), "method=save_correct", "correct_essay_rawid=905131", "returnURL=/essay.jsp");
		assertEquals("성공적으로 저장되었습니다.", req.getAttribute("message"));
		assertEquals("Y", Jobs.value("SELECT CORRECT_YN FROM USER_ESSAY_TRX WHERE RAWID = 905131"));
	}

	@Test
	void tutorEvaluationIsSavedAndShown() throws Exception
	{
		// 905143 has no essay row, while 905144 gets one.
		hw(905143, null, 905023, 905031, 905053, "2024-05-08", 100, "N");
		hw(905144, null, 905023, 905032, 905053, "2024-05-08", 100, "N");
		essay(905133, 905144, "ESSAY");
		// The comment row takes the student and the subject date from homework 905143, with type
		// PT, and the reply body is S.
		run(tutor(), "method=save_tutor_comment", "hw_rawids=905143", "evaluation=A", "comment=Good");
		assertEquals("S", Jobs.response.getContentAsString());
		assertEquals("905031 PT Good A N 2024-05-08", Jobs.value("SELECT USER_RAWID || ' ' || EVALUATION_TYPE_CD || ' ' || TUTOR_COMMENT || ' ' || TUTOR_EVALUATION "
				+ "|| ' ' || DEL_YN || ' ' || TO_CHAR(SUBJECT_DT, 'YYYY-MM-DD') FROM NEAT_TUTOR_COMMENT WHERE USER_HOMEWORK_RAWID = 905143"));
		// For a homework with an essay, the simple correction sets the essay to CONFIRM and marks
		// it corrected.
		run(tutor(), "method=save_simple_correct", "hw_rawids=905144", "evaluation=B", "comment=Nice");
		assertEquals("S", Jobs.response.getContentAsString());
		assertEquals("CONFIRM Y", Jobs.value("SELECT STATUS || ' ' || CORRECT_YN FROM USER_ESSAY_TRX WHERE RAWID = 905133"));
		// show_simple_correct returns the saved grade and comment as XML.
		run(tutor(), "method=show_simple_correct", "hw_rawid=905144");
		assertEquals("<RESULT>\n\t<GRADE>B</GRADE>\n\t<COMMENT>Nice</COMMENT>\n</RESULT>\n", Jobs.response.getContentAsString());
		run(tutor(), "method=save_simple_correct", "hw_rawids=905143", "evaluation=B", "comment=Nice");
		assertEquals("F", Jobs.response.getContentAsString());	// 에세이가 없는 숙제
	}
}
