/*
 * Checks the tutor screen /academy/TutorManagement.sme for academy owner 783001: listing tutors by
 * status, changing status and authority, checking class duties before deletion, and deleting.
 * Three tutors of 783001 and one of 783002 are seeded once, with classes for the first two, and
 * tutor() reads a tutor row back straight from TUTOR_MST through DAS3. The tests share and change
 * these rows: the status change to 783012 and the deletion of 783013 persist, so what one test
 * sees can depend on which tests ran before it.
 */
package com.torbefen.academy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import kr.co.garvetec.das.sql.DAS3;

/* 학원 783001 의 강사 783011(승인, 전화반 담당), 783012(대기, 일반반 담당), 783013(대기, 반 없음), 다른 학원 783002 의 강사 783014 */
@SuppressWarnings("unchecked")
class TutorManagementTest
{
	static final String PATH = "/academy/TutorManagement.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		String tutor = "INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, TUTOR_STATUS_CD, TUTOR_AUTH_CD, DEL_YN) VALUES (?, 783001, ?, ?, ?, '00', 'N')";
		Jobs.sql(tutor, 783011, "가강사", "ga83", "01");
		Jobs.sql(tutor, 783012, "나강사", "na83", "00");
		Jobs.sql(tutor, 783013, "다강사", "da83", "00");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, TUTOR_STATUS_CD, TUTOR_AUTH_CD, DEL_YN) VALUES (783014, 783002, '라강사', 'ra83', '00', '00', 'N')");
		// This user shares USER_ID da83 with tutor 783013 and is expected to be gone once that
		// tutor is deleted.
		Jobs.sql("INSERT INTO USER_MST (RAWID, USER_ID, NAME, ACADEMY_RAWID, TUTOR_YN) VALUES (783023, 'da83', '다강사', 783001, 'Y')");
		String cls = "INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, TUTOR_RAWID, CLASS_KIND_CD, DEL_YN) VALUES (?, ?, 783001, ?, ?, 'N')";
		Jobs.sql(cls, 783031, "전화반", 783011, "TC");
		Jobs.sql(cls, 783032, "일반반", 783012, "NC");
	}

	static MockHttpSession owner()
	{
		return Jobs.session("user_type", "A", "rawid", "783001", "academy_rawid", "783001");
	}

	static Map<String, String> tutor(String rawid) throws Exception
	{
		// The rawid is concatenated into the SQL, so callers pass digit strings only. Column keys
		// come back lowercase, as in tutor_status_cd. The helper returns null when no row matches,
		// which the delete test uses to confirm removal.
		List<Map<String, String>> rows = new DAS3("SM").select(null, "SELECT * FROM TUTOR_MST WHERE RAWID = " + rawid, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Test
	void onlyTheOwnerAndManagersGetIn()
	{
		// A tutor session (type T) reaches the error page, and no tutorList attribute is set.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "T", "rawid", "783011", "academy_rawid", "783001"), "method=list", "returnURL=/common/view.jsp");
		assertEquals("/common/error.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(null, req.getAttribute("tutorList"));
	}

	@Test
	void tutorsAreListedByStatusAndApproved() throws Exception
	{
		// status=status:00 selects waiting tutors, and 783012 and 783013 are the two 00 rows of
		// 783001. 783014, also 00, belongs to academy 783002 and is not counted. tutor_status
		// holds the code name 대기 rather than the code.
		MockHttpServletRequest req = Jobs.request(owner(), "method=list", "status=status:00", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("tutorList");
		assertEquals(2, list.size());
		assertEquals("대기", list.get(0).get("tutor_status"));

		// flag S writes change_status into TUTOR_STATUS_CD, and flag A writes it into
		// TUTOR_AUTH_CD. On success, the result page carries returnURL back as LOCATION.
		req = Jobs.request(owner(), "method=modify_status", "tutor_rawid=783012", "flag=S", "change_status=01", "returnURL=/academy/TutorManagement.sme?method=list");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("정상적으로 수정되었습니다", req.getAttribute("RESULT_MSG"));
		assertEquals("/academy/TutorManagement.sme?method=list", req.getAttribute("LOCATION"));
		assertEquals("01", tutor("783012").get("tutor_status_cd"));
		Jobs.run(PATH, Jobs.request(owner(), "method=modify_status", "tutor_rawid=783011", "flag=A", "change_status=01", "returnURL=/common/view.jsp"));
		assertEquals("01", tutor("783011").get("tutor_auth_cd"));
	}

	@Test
	void deleteChecksClassesThenRemovesTheTutorAndItsUser() throws Exception
	{
		// delrawid is a comma-separated list, and the reply is a single letter. Tutors 783011 and
		// 783012 together (a TC class and an NC class) give M, 783012 alone (NC class) gives Y,
		// and 783013 (no class) gives N.
		Jobs.run(PATH, Jobs.request(owner(), "method=classResponsibilityCheck", "delrawid=783011,783012"));
		assertEquals("M", Jobs.response.getContentAsString());
		Jobs.run(PATH, Jobs.request(owner(), "method=classResponsibilityCheck", "delrawid=783012"));
		assertEquals("Y", Jobs.response.getContentAsString());
		Jobs.run(PATH, Jobs.request(owner(), "method=classResponsibilityCheck", "delrawid=783013"));
		assertEquals("N", Jobs.response.getContentAsString());

		// Deleting 783013, which has no class, replies with the done message and removes both its
		// TUTOR_MST row and the USER_MST row 783023.
		Jobs.run(PATH, Jobs.request(owner(), "method=tutorDeleteDb", "delrawid=783013"));
		assertEquals("요청하신작업이 완료되었습니다.", Jobs.response.getContentAsString());
		assertEquals(null, tutor("783013"));
		assertTrue(new DAS3("SM").select(null, "SELECT * FROM USER_MST WHERE RAWID = 783023", null).isEmpty());
	}

	@Test
	void tutorsOfAnotherAcademyAreNeitherChangedNorDeleted() throws Exception
	{
		// Both calls target 783014 of academy 783002 from owner 783001's session. Afterwards its
		// status is still 00.
		Jobs.run(PATH, Jobs.request(owner(), "method=modify_status", "tutor_rawid=783014", "flag=S", "change_status=01", "returnURL=/common/view.jsp"));
		Jobs.run(PATH, Jobs.request(owner(), "method=tutorDeleteDb", "delrawid=783014"));
		assertEquals("00", tutor("783014").get("tutor_status_cd"));
	}
}
