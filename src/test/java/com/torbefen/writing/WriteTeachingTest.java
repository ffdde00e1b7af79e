/*
 * Drives the tutor-side writing correction action through its list, select, save_item, teaching,
 * save_writing and monthly_cnt methods against seeded database rows, checking forwards, request
 * attributes and stored columns. Each test builds a mock session with the tutor helpers, fires one
 * request through run, then reads back the forward URL and attributes, or a column via Jobs.value.
 * The student, academy and area code seeded once are shared by every writing row the writing
 * helper inserts. Writing rows stay in the database across tests, so list checks go through col,
 * which keeps only rows in this class's range.
 */
package com.torbefen.writing;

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

/* 첨삭 강사 화면 (/writing/Teaching.sme). 행 번호 9055xx */
class WriteTeachingTest
{
	/**
	 * Uses a fixed default tutor id, so tests that need a second tutor pass their own id.
	 */
	static MockHttpSession tutor(String type)
	{
		return tutor(type, "Jane905");
	}

	static MockHttpSession tutor(String type, String id)
	{
		// Every tutor session has user type TT, and the id is also stored as the name, so
		// whichever of the two the action records as the assigned tutor, the stored value equals
		// the id passed here.
		return Jobs.session("user_type", "TT", "tutor_type", type, "user_id", id, "rawid", "905550", "name", id);
	}

	static MockHttpServletRequest run(MockHttpSession session, String... params)
	{
		MockHttpServletRequest req = Jobs.request(session, params);
		ActionForward forward = Jobs.run("/writing/Teaching.sme", req);
		// The forward URL is kept as a request attribute so a test can assert it alongside the
		// attributes the action set.
		req.setAttribute("forward", forward.getURL());
		return req;
	}

	@SuppressWarnings("unchecked")
	static List<String> col(MockHttpServletRequest req, String column)
	{
		List<String> values = new ArrayList<String>();
		// Reads the "list" attribute the action set and keeps only rows whose rawid starts with
		// 9055, so rows seeded elsewhere don't shift the expected lists; the action's row order is
		// kept.
		for (Map<String, String> row : (List<Map<String, String>>) req.getAttribute("list"))
			if (row.get("rawid").startsWith("9055")) values.add(row.get(column));
		return values;
	}

	static void writing(int rawid, String type, String checkCd, String tutor1, String day, String text) throws Exception
	{
		// Every writing belongs to the student seeded in rows() and is marked written and not
		// deleted; day is spliced into a DATE literal, so it must be yyyy-mm-dd, and a null tutor1
		// leaves the writing unassigned.
		Jobs.sql("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, WRITING_TYPE_CD, WRITING_TITLE, WRITING, WRITING_YN, WRITING_DT, WRITING_CHECK_CD, "
				+ "WRITING_TUTOR1_NAME, DEL_YN) VALUES (?, 905511, ?, ?, ?, 'Y', DATE '" + day + "', ?, ?, 'N')", rawid, type, "Title " + rawid, text, checkCd, tutor1);
	}

	@BeforeAll
	static void rows() throws Exception
	{
		// Academy, area code and student are linked so that the select list can join the student
		// to an area name and an English name.
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, AREA_CD) VALUES (905501, '바다학원', 'A905')");
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME) VALUES ('AREA', 'A905', '부산905')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, ENNAME, ACADEMY_RAWID, DEL_YN) VALUES (905511, '톰', 'Tom', 905501, 'N')");
	}

	@Test
	void withoutATutorTypeTheMenuIsRefused()
	{
		// A session that is not a tutor (user type A) gets the result page with the refusal
		// message and a way back to /wt.
		MockHttpServletRequest req = run(Jobs.session("user_type", "A"), "method=list");
		assertEquals("/common/result.jsp", req.getAttribute("forward"));
		assertEquals("사용할 수 없는 메뉴입니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("/wt", req.getAttribute("LOCATION"));
		// A tutor session whose tutor type is empty is refused the same way.
		req = run(tutor(""), "method=list", "type=N", "returnURL=/wt/teaching_list.jsp");
		assertEquals("/common/result.jsp", req.getAttribute("forward"));
	}

	@Test
	void ownQueueListsTheTutorsWritingsByState() throws Exception
	{
		writing(905531, "B", "1M", "Jane905", "2024-03-05", "a");
		writing(905532, "B", "N", "Jane905", "2024-03-04", "a");
		writing(905533, "B", "1E", "Jane905", "2024-03-03", "a");
		MockHttpServletRequest req = run(tutor("P"), "method=list", "type=N", "list_type=mine", "leftmenu=wt_02", "returnURL=/wt/teaching_list.jsp");
		assertEquals("/wt/teaching_list.jsp", req.getAttribute("forward"));
		// Of three writings, only the N and 1M rows are in the N queue, shown as Ready and
		// Teaching; the 1E row is left out, and total_num counts the two shown.
		assertEquals(List.of("905532", "905531"), col(req, "rawid"));
		assertEquals(List.of("Ready", "Teaching"), col(req, "status"));
		assertEquals("2", req.getAttribute("total_num"));
		assertEquals("mine", req.getAttribute("list_type"));
		assertEquals("wt_02", req.getAttribute("leftmenu"));
		// The same 1E row turns up under type C with the END status.
		req = run(tutor("P"), "method=list", "type=C", "returnURL=/wt/teaching_list.jsp");
		assertEquals(List.of("END"), col(req, "status"));
	}

	@Test
	void aTutorTakesUnassignedWritingsOnce() throws Exception
	{
		writing(905521, "B", "N", null, "2024-03-02", "a");
		writing(905522, "B", "N", null, "2024-03-01", "a");
		writing(905523, "S", "N", null, "2024-03-01", "a");
		writing(905524, "B", "N", "Other905", "2024-03-01", "a");
		MockHttpServletRequest req = run(tutor("P"), "method=select", "returnURL=/wt/select_teaching_list.jsp");
		// Only unassigned rows of type B are offered: 905523 is type S and 905524 already has a
		// tutor.
		assertEquals(List.of("905521", "905522"), col(req, "rawid"));
		assertEquals(List.of("부산905", "부산905"), col(req, "area_name"));
		assertEquals(List.of("Tom", "Tom"), col(req, "enname"));
		// Both rawid values go in one repeated parameter, and both rows are assigned to the second
		// tutor id.
		req = run(tutor("P", "Ann905"), "method=save_item", "rawid=905521", "rawid=905522");
		assertEquals("/common/top_result.jsp", req.getAttribute("forward"));
		assertEquals("save ok!", req.getAttribute("RESULT_MSG"));
		assertEquals("/writing/Teaching.sme?method=select&leftmenu=wt_01&returnURL=/wt/select_teaching_list.jsp", req.getAttribute("LOCATION"));
		assertEquals("2", Jobs.value("SELECT COUNT(*) FROM WRITING_USER_TRX WHERE RAWID IN (905521, 905522) AND WRITING_TUTOR1_NAME = 'Ann905'"));
		// One already-taken row refuses the whole batch: 905523, though free, keeps a null tutor.
		req = run(tutor("S"), "method=save_item", "rawid=905523", "rawid=905524");
		assertEquals("another teacher saved item", req.getAttribute("RESULT_MSG"));
		assertEquals(null, Jobs.value("SELECT WRITING_TUTOR1_NAME FROM WRITING_USER_TRX WHERE RAWID = 905523"));
		// With no rawid at all, the save reports an error on the same top result page.
		req = run(tutor("P"), "method=save_item");
		assertEquals("/common/top_result.jsp", req.getAttribute("forward"));
		assertEquals("Error!", req.getAttribute("RESULT_MSG"));
	}

	@Test
	void aTutorCorrectsOneWriting() throws Exception
	{
		writing(905541, "B", "N", "Bob905", "2024-03-06", "I go to school.\nIt is fun.");
		// A writing assigned to another tutor can still be opened for correction.
		MockHttpServletRequest req = run(tutor("P"), "method=teaching", "rawid=905541", "returnURL=/wt/teaching.jsp");
		@SuppressWarnings("unchecked")
		Map<String, String> output = (Map<String, String>) req.getAttribute("output");
		assertEquals("I go to school.\nIt is fun.", output.get("output"));
		// The count splits on whitespace including the newline: I, go, to, school., It, is, fun
		// gives 7.
		assertEquals("7", output.get("word_count"));
		assertEquals("N", output.get("check"));
		// Save type M is a first-step save: the code becomes 1M, the comment is stored, CHECK1_DT
		// is set and the returnURL becomes LOCATION.
		req = run(tutor("P"), "method=save_writing", "rawid=905541", "draft=I <b>went</b> to Tom's school.", "comment=It's past tense", "save_type=M",
				"returnURL=/writing/Teaching.sme?method=teaching&rawid=905541");
		assertEquals("/common/result.jsp", req.getAttribute("forward"));
		assertEquals("save ok!", req.getAttribute("RESULT_MSG"));
		assertEquals("/writing/Teaching.sme?method=teaching&rawid=905541", req.getAttribute("LOCATION"));
		assertEquals("1M It's past tense", Jobs.value("SELECT WRITING_CHECK_CD || ' ' || WRITING_CHECK_COMMENT FROM WRITING_USER_TRX WHERE RAWID = 905541 AND CHECK1_DT IS NOT NULL"));
		req = run(tutor("P"), "method=teaching", "rawid=905541", "returnURL=/wt/teaching.jsp");
		// After a save, the view shows the draft with its markup and apostrophe as sent, not the
		// original text.
		assertEquals("I <b>went</b> to Tom's school.", ((Map<?, ?>) req.getAttribute("output")).get("output"));
		// After the first step, a type K tutor's E save sets 2E and CHECK2_DT and answers with a
		// different message.
		req = run(tutor("K"), "method=save_writing", "rawid=905541", "draft=Done", "comment=OK", "save_type=E", "returnURL=/wt/x.jsp");
		assertEquals("subject ok!", req.getAttribute("RESULT_MSG"));
		assertEquals("2E", Jobs.value("SELECT WRITING_CHECK_CD FROM WRITING_USER_TRX WHERE RAWID = 905541 AND CHECK2_DT IS NOT NULL"));
	}

	@Test
	void monthlyCountIsOracleOnly()
	{
		// Only checks that the month is echoed back and that the result list is empty on the
		// database the tests run on.
		MockHttpServletRequest req = run(tutor("P"), "method=monthly_cnt", "enquiry_mm=2024-03", "returnURL=/wt/monthly.jsp");
		assertEquals("2024-03", req.getAttribute("enquiry_mm"));
		assertEquals(0, ((List<?>) req.getAttribute("result")).size());	// CONNECT BY LEVEL
	}
}
