package com.torbefen.homework2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
	static final String PATH = "/homework/HomeworkAction.sme";

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "905001", "academy_rawid", "905001", "user_id", "sun905", "name", "햇살학원");
	}

	static MockHttpSession tutor()
	{
		return Jobs.session("user_type", "T", "rawid", "905011", "academy_rawid", "905001", "user_id", "kim905", "name", "Kim");
	}

	static MockHttpServletRequest run(MockHttpSession session, String... params) throws Exception
	{
		MockHttpServletRequest req = Jobs.request(session, params);
		ActionForward forward = Jobs.run(PATH, req);
		req.setAttribute("forward", forward.getURL());
		return req;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> rows(MockHttpServletRequest req, String name)
	{
		return (List<Map<String, String>>) req.getAttribute(name);
	}

	static List<String> col(List<Map<String, String>> rows, String column)
	{
		List<String> values = new ArrayList<String>();
		for (Map<String, String> row : rows) values.add(row.get(column));
		return values;
	}

	static String one(String sql, Object... args) throws Exception
	{
		try (java.sql.Connection c = kr.co.garvetec.das.sql.DAS.getConnection("SM");
				java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			java.sql.ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/* 숙제 한 건: rawid, 반 공통 숙제(null 이면 개별), 반, 학생, 컨텐츠, 제출일, 진도, 검사 */
	static void hw(int rawid, Integer classHw, int cls, int user, int contents, String subject, int progress, String check) throws Exception
	{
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
		Jobs.sql(link, 905021, 905031);
		Jobs.sql(link, 905021, 905032);
		Jobs.sql(link, 905021, 905033);
		Jobs.sql(link, 905023, 905031);
		Jobs.sql(link, 905023, 905032);
		Jobs.sql("INSERT INTO SERIES_MST (SERIES_CD) VALUES ('S905')");
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, DEL_YN) VALUES (905041, 'B905', 'Story Book', 'S905', 'N')");
		Jobs.sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (905045, 905021, 905041, DATE '2024-01-01', DATE '2099-12-31')");
		String contents = "INSERT INTO CONTENTS_MST (RAWID, TITLE, STUDY_TYPE, UNIT_LEVEL, UNIT_ORDER, DEL_YN) VALUES (?, ?, ?, 'B905', ?, 'N')";
		Jobs.sql(contents, 905051, "Unit 1", "ST905", 1);
		Jobs.sql(contents, 905052, "Unit 2", "ST905", 2);
		Jobs.sql(contents, 905053, "Essay 1", "NTWT", 3);
		// 반 Apple 의 3월 숙제: 공통 숙제 905061 (세 학생 모두 100, 가학생만 검사), 가학생 개별 숙제 (50)
		Jobs.sql("INSERT INTO CLASS_HOMEWORK_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, CLASS_BOOK_LINK_MST_RAWID, DEL_YN) "
				+ "VALUES (905061, 905001, 905021, 905051, 'Unit 1', DATE '2024-03-04', 905045, 'N')");
		hw(905071, 905061, 905021, 905031, 905051, "2024-03-04", 100, "Y");
		hw(905072, 905061, 905021, 905032, 905051, "2024-03-04", 100, "N");
		hw(905073, 905061, 905021, 905033, 905051, "2024-03-04", 100, "N");
		hw(905074, null, 905021, 905031, 905052, "2024-03-04", 50, "Y");
		hw(905075, null, 905021, 905032, 905052, "2024-03-04", 30, "N");
		// 반 Apple 의 3월 첨삭: 가학생 2건 중 1건, 나학생 1건 제출
		String writing = "INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, TUTOR_RAWID, WRITING_YN, CREATE_DT, SUBJECT_DT, DEL_YN) "
				+ "VALUES (?, ?, 905021, 905011, ?, DATE '2024-03-05', DATE '2024-03-10', 'N')";
		Jobs.sql(writing, 905081, 905031, "Y");
		Jobs.sql(writing, 905082, 905031, "N");
		Jobs.sql(writing, 905083, 905032, "Y");
	}


	@Test
	void withoutALoginOrAsAStudentTheMenuIsRefused() throws Exception
	{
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
		assertEquals("/homework2/homework_enquiry/student_rate.jsp", req.getAttribute("forward"));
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
		assertEquals(List.of("75", "65", "100"), col(rows, "pass_avg"));
		req = run(academy(), "method=getCommentList", "enquiry_year=2024", "enquiry_month=03",
				"class_list=905021", "tutor_list=", "pass_avg=70", "enquiry_div=HW", "returnURL=/comment.jsp");
		assertEquals(List.of("65"), col(rows(req, "rowset"), "pass_avg"));
	}

	@Test
	void commentListOfWritingsIsAPercentPerStudent() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=getCommentList", "enquiry_year=2024", "enquiry_month=03",
				"class_list=905021", "tutor_list=", "pass_avg=", "enquiry_div=WR", "returnURL=/comment.jsp");
		List<Map<String, String>> rows = rows(req, "rowset");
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
		assertEquals(List.of("나학생", "가학생", "다학생"), col(rows, "name"));
		assertEquals(List.of("65", "75", "100"), col(rows, "pass_avg"));
		assertEquals(List.of("3", "2", "1"), col(rows, "rank"));
	}

	@Test
	void classStudentOfWritingsGivesTheTutorsPercent() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=getClassStudent", "enquiry_year=2024", "enquiry_month=03",
				"enquiry_div=WR", "tutor_rawid=905011", "class_rawids=905021", "returnURL=/class_student.jsp");
		Map<String, String> row = rows(req, "rowset").get(0);
		assertEquals("3", row.get("pass_hw_cnt"));
		assertEquals("66", row.get("pass_avg"));
	}

	@Test
	void reportIsOracleOnly() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=getReport", "enquiry_year=2024", "enquiry_month=03",
				"searchGb=class", "sort=PASS_AVG", "orderBy=desc", "returnURL=/report.jsp");
		assertEquals("/homework2/homework_enquiry/report.jsp", req.getAttribute("forward"));
		for (String list : new String[] { "rowset", "passCntList", "passAvgList", "checkAvgList", "writingList" })
			assertEquals(0, rows(req, list).size(), list);
	}

	@Test
	void classRateListsTheClassesOfTheAcademy() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=get_class_rate", "enquiry_year=2024", "enquiry_month=03",
				"enquiry_div=SS", "class_list=905021", "returnURL=/class_rate.jsp");
		assertEquals(List.of("Apple", "Banana", "Cherry"), col(rows(req, "rowset"), "class_name"));
		assertEquals("5학년", rows(req, "rowset").get(0).get("description"));
		assertEquals(",905021", req.getAttribute("class_list"));
		req = run(academy(), "method=get_class_rate", "enquiry_year=2024", "enquiry_month=03", "enquiry_div=HW", "class_list=905021", "returnURL=/r.jsp");
		assertEquals(0, rows(req, "rowset").size());	// PARTITION(P202403)
	}

	@Test
	void bookProgressShowsEachHomeworkOfTheDay() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=go_enquiry_book", "class_rawid=905021", "class_rawid=905023", "returnURL=/book.jsp");
		assertEquals("905021,905023", req.getAttribute("class_rawid"));
		req = run(academy(), "method=enquiry_book_detail", "rdo_period_by=day", "temp_day=2024-03-04",
				"rdo_homework_type=all", "class_rawids=905021", "search_book=", "returnURL=/book.jsp");
		List<Map<String, String>> rows = rows(req, "book_enquiry_list");
		assertEquals(List.of("905061", "905074", "905075"), col(rows, "homework_rawid"));
		assertEquals(List.of("100", "50", "30"), col(rows, "hw_total_progress"));
		assertEquals(List.of("3", "1", "1"), col(rows, "part_cnt"));
		assertEquals(List.of("X", "O", "X"), col(rows, "is_checked"));
		assertEquals(List.of("공통", "개인", "개인"), col(rows, "attr"));
	}

	@Test
	void bookProgressOfAPeriodSortsFiltersAndChecksEachHomework() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=enquiry_book_detail_month", "to_date=2024-03-01", "from_date=2024-03-31",
				"rdo_homework_type=each", "order_progress_yn=Y", "order_progress=DESC", "class_rawids=905021", "search_book=story", "returnURL=/book.jsp");
		List<Map<String, String>> rows = rows(req, "book_enquiry_list");
		assertEquals(List.of("905074", "905075"), col(rows, "homework_rawid"));
		assertEquals(List.of("50", "30"), col(rows, "hw_total_progress"));
		assertEquals(List.of("O", "X"), col(rows, "is_checked"));
		req = run(academy(), "method=enquiry_book_detail_month", "to_date=2024-03-01", "from_date=2024-03-31",
				"rdo_homework_type=common", "order_class_name_yn=Y", "class_rawids=905021", "search_book=none", "returnURL=/book.jsp");
		assertEquals(0, rows(req, "book_enquiry_list").size());
	}

	@Test
	void neatBookProgressKeepsTheClassesAndIsOracleOnly() throws Exception
	{
		MockHttpServletRequest req = run(academy(), "method=go_enquiry_book_neat", "selected_class=905021,905023", "returnURL=/neat.jsp");
		assertEquals("905021,905023", req.getAttribute("class_rawid"));
		assertEquals("905021,905023", req.getAttribute("selected_class"));
		req = run(academy(), "method=enquiry_book_detail_neat", "rdo_period_by=day", "temp_day=2024-03-04",
				"rdo_homework_type=all", "selected_class=905021", "search_book=", "returnURL=/neat.jsp");
		assertEquals(0, rows(req, "book_enquiry_list").size());	// XMLAGG
	}
}
