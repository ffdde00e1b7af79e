/*
 * Tests how a tutor corrects writings attached to phone lessons and to call study rows through the
 * WritingTutor action, sending each request with no session. Each flow loads a writing, saves the
 * correction in one or two steps and reads the stored columns back with Jobs.value. For phone
 * lessons, a step 1 save leaves the check open, while the step 2 commit sets the check flag and
 * releases the second tutor.
 */
package com.torbefen.writing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;
import com.torbefen.control.ActionForward;

/* 전화수업 쓰기 첨삭 (/writing/WritingTutor.sme). 행 번호 9057xx */
class WritingTutorTest
{
	static MockHttpServletRequest run(String... params)
	{
		// Requests carry no session, so these methods run without any login attributes.
		MockHttpServletRequest req = Jobs.request(null, params);
		ActionForward forward = Jobs.run("/writing/WritingTutor.sme", req);
		req.setAttribute("forward", forward.getURL());
		return req;
	}

	@Test
	void phoneLessonWritingIsCorrectedInTwoSteps() throws Exception
	{
		Jobs.sql("INSERT INTO CALL_TIME_TRX (RAWID, CALL_TIME_RAWID, WRITING_TITLE, WRITING, WRITING_YN, CALL_TUTOR_RAWID2, CHECK_YN) "
				+ "VALUES (905701, 905700, 'My Dog', 'He is big.', 'Y', 7, 'N')");
		MockHttpServletRequest req = run("method=getCallTimeData", "call_time_trx_rawid=905701", "writingTutorStep=1", "returnURL=/tutor/writing.jsp");
		assertEquals("/tutor/writing.jsp", req.getAttribute("forward"));
		assertEquals("He is big.", ((List<Map<?, ?>>) req.getAttribute("getCallTimeData")).get(0).get("writing"));
		assertEquals("1", req.getAttribute("writingTutorStep"));
		// checkOnload is R when the request sends none, and the step is echoed as sent.
		assertEquals("R", req.getAttribute("checkOnload"));
		// A step 1 save stores the corrected HTML, comment and code and sets WRITE_CHECK_DT1, but
		// CHECK_YN stays N.
		req = run("method=dataSave", "call_time_trx_rawid=905701", "writingTutorStep=1", "writing_check_css=He is <b>very</b> big.",
				"write_check_comment=Good", "write_check_cd=1", "returnURL=/tutor/writing.jsp");
		assertEquals("/common/resultNaction.jsp", req.getAttribute("forward"));
		assertEquals("Save Complete", req.getAttribute("RESULT_MSG"));
		// LOCATION is the returnURL with the row id and step appended as query parameters.
		assertEquals("/tutor/writing.jsp?call_time_trx_rawid=905701&writingTutorStep=1", req.getAttribute("LOCATION"));
		assertEquals("Good 1 N", Jobs.value("SELECT WRITE_CHECK_COMMENT || ' ' || WRITE_CHECK_CD || ' ' || CHECK_YN FROM CALL_TIME_TRX WHERE RAWID = 905701 AND WRITE_CHECK_DT1 IS NOT NULL"));
		// The step 2 commit overwrites comment and code, sets WRITE_CHECK_DT2 and CHECK_YN to Y,
		// and clears CALL_TUTOR_RAWID2.
		run("method=dataCommit", "call_time_trx_rawid=905701", "writingTutorStep=2", "writing_check_css=x", "write_check_comment=OK", "write_check_cd=2",
				"returnURL=/tutor/writing.jsp");
		assertEquals("OK 2 Y", Jobs.value("SELECT WRITE_CHECK_COMMENT || ' ' || WRITE_CHECK_CD || ' ' || CHECK_YN FROM CALL_TIME_TRX WHERE RAWID = 905701 "
				+ "AND WRITE_CHECK_DT2 IS NOT NULL AND CALL_TUTOR_RAWID2 IS NULL"));
		// A rawid that has no row gives Save Error.
		req = run("method=dataSave", "call_time_trx_rawid=905799", "writingTutorStep=1", "returnURL=/tutor/writing.jsp");
		assertEquals("Save Error", req.getAttribute("RESULT_MSG"));
	}

	@Test
	void smCallWritingIsCorrectedInTwoSteps() throws Exception
	{
		Jobs.sql("INSERT INTO SCALL_TIME_STUDY_TRX (RAWID, SCALL_TIME_TRX_RAWID, WRITING_TITLE, WRITING, WRITING_YN) VALUES (905711, 905710, 'Trip', 'We went.', 'Y')");
		MockHttpServletRequest req = run("method=getScallTimeData", "scall_time_study_trx_rawid=905711", "writingTutorStep=2", "checkOnload=Y",
				"returnURL=/tutor/scall.jsp");
		assertEquals("Trip", ((List<Map<?, ?>>) req.getAttribute("getScallTimeData")).get(0).get("writing_title"));
		// A checkOnload sent with the request is passed back unchanged.
		assertEquals("Y", req.getAttribute("checkOnload"));
		req = run("method=sCallDataCommit", "scall_time_study_trx_rawid=905711", "writingTutorStep=2", "writing_check_css=We <i>went</i>.",
				"write_check_comment=Nice", "write_check_cd=2", "returnURL=/tutor/scall.jsp");
		assertEquals("Save Complete", req.getAttribute("RESULT_MSG"));
		assertEquals("/tutor/scall.jsp?scall_time_study_trx_rawid=905711&writingTutorStep=2", req.getAttribute("LOCATION"));
		// A step 2 commit works without a prior step 1 save, so WRITE_CHECK_DT1 stays null.
		assertEquals("Nice 2", Jobs.value("SELECT WRITE_CHECK_COMMENT || ' ' || WRITE_CHECK_CD FROM SCALL_TIME_STUDY_TRX WHERE RAWID = 905711 "
				+ "AND WRITE_CHECK_DT2 IS NOT NULL AND WRITE_CHECK_DT1 IS NULL"));
	}
}
