/*
 * Exercises the older phone-lesson management action under an academy session and tutor sessions,
 * checking forwarded pages and the rows placed in request attributes. The seeded rows build
 * academy 64000 with a class, a student, a paid period and one finished lesson. That lesson holds
 * a writing, a recording and a tutor comment. A second academy, 64060, has its own class, student
 * and recorded lesson, which must never show up in academy 64000's results. Several methods
 * receive both students' numbers at once, so the size checks show that results are filtered by
 * academy and not just by the numbers sent.
 */
package com.torbefen.smcall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

/* /call/SMCallManagement2.sme: 예전 전화수업의 학급, 학생, 영어 글쓰기, 녹화, 평가. 행 번호 640xx */
@SuppressWarnings("unchecked")
class SMCallManagement2Test
{
	static final String PATH = "/call/SMCallManagement2.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (64011, 64000, '꽃반', 'NC', 'N')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, USER_STATUS_CD) VALUES (64001, '한별', 'hanbyul', 64000, '01')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (64012, 64011, 64001)");
		// The paid period runs from 20 days back to 5 days ahead, so it still covers today when
		// req_student marks the student.
		Jobs.sql("INSERT INTO CALL_PAY_TRX (RAWID, CALL_TYPE_CD, ACADEMY_RAWID, START_DT, END_DT, PAY_YN, DEL_YN) VALUES (64021, 'P', 64000, SYSDATE - 20, SYSDATE + 5, 'Y', 'N')");
		Jobs.sql("INSERT INTO CALL_USER_PAY_TRX (RAWID, CALL_PAY_TRX_RAWID, USER_RAWID) VALUES (64022, 64021, 64001)");
		Jobs.sql("INSERT INTO CALL_TUTOR_MST (RAWID, NAME, CALL_TYPE_CD) VALUES (64031, 'Fay', 'P')");
		Jobs.sql("INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, CALL_TYPE_CD, DAY_CD, HOUR_CD, QUETER_CD) VALUES (64041, 64031, 'P', '03', '15', '00')");
		// This lesson, two days old and held (CALL_YN Y), feeds every later check: its writing for
		// req_enList and view_write, its stream URL for getMovieList and its tutor comment for
		// view_evaluation.
		Jobs.sql("INSERT INTO CALL_TIME_TRX (RAWID, CALL_PAY_TRX_RAWID, CALL_TIME_RAWID, CALL_TUTOR_RAWID, USER_RAWID, CALL_DT, CALL_YN, WRITING_TITLE, WRITING, WRITING_DT, "
				+ "STREAM_URL, DAY_AVG, LC, TUTOR_COMMENT) VALUES (64051, 64021, 64041, 64031, 64001, SYSDATE - 2, 'Y', 'Trip', 'I went to Busan.', SYSDATE - 2, "
				+ "'http://vod.example/64051', 85, 4, 'Nice pronunciation')");
		// 다른 학원의 학생과 그 수업
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (64061, 64060, '별반', 'NC', 'N')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, USER_STATUS_CD) VALUES (64062, '남별', 'otherstar', 64060, '01')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (64063, 64061, 64062)");
		// Only a day old and recorded, this lesson falls inside getMovieList's date range; its
		// student belongs to academy 64060.
		Jobs.sql("INSERT INTO CALL_TIME_TRX (RAWID, USER_RAWID, CALL_DT, CALL_YN, WRITING_TITLE, STREAM_URL) VALUES (64064, 64062, SYSDATE - 1, 'Y', 'Other', 'http://vod.example/64064')");
	}

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "64000", "academy_rawid", "64000", "user_id", "flower64000", "name", "원장");
	}

	@Test
	void initAndMovieListTheAcademyClasses()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=init");
		assertEquals("/call/call_en_write.jsp", Jobs.run(PATH, req).getURL());
		// Class 64061 belongs to the other academy, so the list holds exactly one class name.
		assertEquals(Arrays.asList("꽃반"), Jobs.column(req, "CLASS_NAME"));
		assertEquals("/call/call_movie_list.jsp", Jobs.run(PATH, Jobs.request(academy(), "method=movie")).getURL());
	}

	@Test
	void tutorsOfTwoAcademiesAtOnceSeeTheirOwnClasses() throws Exception
	{
		// For a = 64070 and 64080, creates tutor a + 2 and class a + 1 named after a, so tutor
		// 64072 owns only class 64070반.
		for (int a = 64070; a <= 64080; a += 10) {
			Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME) VALUES (?, ?, '강사')", a + 2, a);
			Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (?, ?, ?, ?, 'NC', 'N')", a + 1, a, a + 2, a + "반");
		}
		// Tasks alternate tutors 64072 and 64082 by parity; tutor sessions carry no academy_rawid,
		// yet each task must see only its own tutor's class.
		List<String> names = Jobs.atOnce(400, i -> () -> {
			String tutor = i % 2 == 0 ? "64072" : "64082";
			MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "T", "rawid", tutor, "user_id", "class" + tutor), "method=init");
			Jobs.run(PATH, req);
			return Jobs.column(req, "CLASS_NAME").toString();
		});
		for (int i = 0; i < 400; i++)
			assertEquals(i % 2 == 0 ? "[64070반]" : "[64080반]", names.get(i));
	}

	@Test
	void reqStudentListsCallStudentsAndReqEnListTheirWritingsAndViewWriteOneWriting()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=req_student", "class_rawid=64011");
		assertEquals("/call/makeSMCallUserList.jsp", Jobs.run(PATH, req).getURL());
		// 아직 수업 기간이 남았으면 (Y)
		assertEquals("한별(Y)", ((Vector<HashMap<String, String>>) req.getAttribute("userInfo")).get(0).get("name"));

		// One userRawid comes from each academy; only the writing of lesson 64051 may come back.
		req = Jobs.request(academy(), "method=req_enList", "userRawid=64001", "userRawid=64062");
		assertEquals("/call/makeEnList.jsp", Jobs.run(PATH, req).getURL());
		Vector<HashMap<String, String>> enList = (Vector<HashMap<String, String>>) req.getAttribute("enList");
		assertEquals("Trip", enList.get(0).get("title"));
		assertEquals(1, enList.size());	// 다른 학원 학생의 글은 없다

		// view_write loads the lesson by en_rawid and exposes its WRITING column.
		req = Jobs.request(academy(), "method=view_write", "en_rawid=64051");
		assertEquals("/call/call_en_view.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(Arrays.asList("I went to Busan."), Jobs.column(req, "WRITING"));
	}

	@Test
	void getMovieListListsTheRecordedLessonsOfTheLast28Days()
	{
		// Lesson 64051 is two days old, inside the 28 days, so it is the one row left once the
		// other academy's lesson is dropped.
		MockHttpServletRequest req = Jobs.request(academy(), "method=getMovieList", "userRawid=64001", "userRawid=64062");
		assertEquals("/call/makeMovieList.jsp", Jobs.run(PATH, req).getURL());
		Vector<HashMap<String, String>> movies = (Vector<HashMap<String, String>>) req.getAttribute("movieList");
		assertEquals(1, movies.size());	// 다른 학원 학생의 녹화는 없다
		HashMap<String, String> movie = movies.get(0);
		assertEquals("http://vod.example/64051", movie.get("stream_url"));
		// user_id is the USER_MST login of the lesson's student 64001, not the session's.
		assertEquals("hanbyul", movie.get("user_id"));
	}

	@Test
	void viewEvaluationShowsTheTutorsEvaluationAndALoginIsNeeded()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=view_evaluation", "en_rawid=64051");
		assertEquals("/call/evaluation.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(Arrays.asList("Nice pronunciation"), Jobs.column(req, "TUTOR_COMMENT"));

		// Without a login this action forwards to the end-session page, where the board action
		// shows its error page.
		assertEquals("/common/end_session.jsp", Jobs.run(PATH, Jobs.request(Jobs.session(), "method=init")).getURL());
	}
}
