/*
 * Drives the tutor admin action with requests carrying a franchise I4U admin session, checking
 * forwards, DAS2 record results and the rows left in the tables. Setup seeds area I4U, three
 * academies, three tutors and a class taught by tutor 402101. The search test walks area, academy
 * and tutor lookups; modify and move change different tutors, so neither depends on the other's
 * result. The last test has two franchises' admins search one shared area at once and checks that
 * each sees only its own academy.
 */
package com.torbefen.admin.action;

import static com.torbefen.Jobs.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;
import com.torbefen.admin.Admin;

/* /admin/AdminTutorAction.sme: 강사 찾기, 수정, 이동. RAWID 402xxx, 지역과 프랜차이즈 I4U */
class Admin_TutorActionTest
{
	/**
	 * Action path that every request in this class is dispatched to.
	 */
	static final String PATH = "/admin/AdminTutorAction.sme";

	/**
	 * Builds a request with an admin session for franchise I4U.
	 */
	static MockHttpServletRequest request(String... params)
	{
		return Jobs.request(Admin.session("I4U"), params);
	}

	/**
	 * Tutors 402101 and 402102 belong to 402001 with status 01; 402103 belongs to 402003 with
	 * SEX_CD F; class C반 is taught by 402101.
	 */
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES ('AREA', 'I4U', '강사구', 41, 'Y')");
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD) VALUES (?, ?, ?, 'I4U', 'I4U', 'AC')";
		Jobs.sql(academy, 402001, "강사 학원", "i4tut_a");
		Jobs.sql(academy, 402002, "새 학원", "i4tut_b");
		Jobs.sql(academy, 402003, "목록 학원", "i4tut_c");
		String tutor = "INSERT INTO TUTOR_MST (RAWID, NAME, USER_ID, PASSWD, ACADEMY_RAWID, TUTOR_STATUS_CD) VALUES (?, ?, ?, 'pw', 402001, '01')";
		Jobs.sql(tutor, 402101, "김강사", "i4tut1");
		Jobs.sql(tutor, 402102, "이강사", "i4tut2");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, SEX_CD) VALUES (402103, '박강사', 'i4tut3', 402003, 'F')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, TUTOR_RAWID, CLASS_KIND_CD) VALUES (402201, 'C반', 402001, 402101, 'NC')");
	}

	@Test
	void searchGivesAreasAcademiesAndTutors() throws Exception
	{
		MockHttpServletRequest req = request("method=init");
		assertEquals("/admin/tutor_list.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(column(req.getAttribute("record"), "getArea", "CODE").contains("I4U"));
		req = request("method=init_s");
		assertEquals("/admin/admin_tutor_move.jsp", Jobs.run(PATH, req).getURL());

		req = request("method=request_academy", "mode=aca", "areaList=I4U");
		assertEquals("/admin/tutor_list_r.jsp", Jobs.run(PATH, req).getURL());
		// Names come back in name order, and the academy lookups below return raw ids in that same
		// order.
		assertEquals("[강사 학원, 목록 학원, 새 학원]", column(req.getAttribute("record"), "select_academy", "NAME").toString());
		req = request("method=getAcademy", "areaList=I4U");
		Jobs.run(PATH, req);
		assertEquals("getAcademy", req.getAttribute("job_name"));
		assertEquals("[402001, 402003, 402002]", column(req.getAttribute("record"), "getAcademy", "RAWID").toString());
		req = request("method=getAcademy_m1", "areaList_1=I4U");
		assertEquals("/admin/tutor_list_m.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("[402001, 402003, 402002]", column(req.getAttribute("record"), "getAcademy_m1", "RAWID").toString());

		// Only 박강사 belongs to 402003, so the getTutorList job yields the single value F.
		req = request("method=getTutorList_m", "academyRawid=402003");
		assertEquals("/admin/tutor_list_m.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("[F]", column(req.getAttribute("record"), "getTutorList", "SEX_CD").toString());
	}

	@Test
	void modifyChangesNameIdAndPassword() throws Exception
	{
		// USER_MST row with the tutor's old user id and type T; the modify is expected to rewrite
		// it along with TUTOR_MST.
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, PASSWD, USER_TYPE_CD) VALUES (402104, '이강사', 'i4tut2', 'pw', 'T')");
		MockHttpServletRequest req = request("method=modify", "rawid=402102", "user_name=이선생", "user_id=i4tut2b", "passwd=pw9");
		assertEquals("/admin/tutor_list_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("수정 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("이선생 i4tut2b pw9", Jobs.value("SELECT NAME || ' ' || USER_ID || ' ' || PASSWD FROM TUTOR_MST WHERE RAWID = 402102"));
		// 기본 로그인 창이 읽는 USER_MST 의 강사 행도 바뀐다
		assertEquals("이선생 i4tut2b pw9", Jobs.value("SELECT NAME || ' ' || USER_ID || ' ' || PASSWD FROM USER_MST WHERE RAWID = 402104"));
	}

	@Test
	void tutorMoveChangesTheAcademyAndFreesTheOldClasses() throws Exception
	{
		// Tutor_move forwards back to this action's init_s; the tutor's academy changes and class
		// C반 is left with no tutor.
		MockHttpServletRequest req = request("method=Tutor_move", "user_id=i4tut1", "ch_academyRawid=402002");
		assertEquals("/admin/AdminTutorAction.sme?method=init_s", Jobs.run(PATH, req).getURL());
		assertEquals("수정 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("402002", Jobs.value("SELECT ACADEMY_RAWID FROM TUTOR_MST WHERE RAWID = 402101"));
		assertNull(Jobs.value("SELECT TUTOR_RAWID FROM CLASS_MST WHERE RAWID = 402201"));
	}

	@Test
	void adminsOfTwoFranchisesAtOnceSeeTheirOwnAcademies() throws Exception
	{
		// Area I4W holds one academy from each franchise, so each admin's search must return only
		// its own.
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD) VALUES (?, ?, 'I4W', ?, 'AC')";
		Jobs.sql(academy, 402005, "유 학원", "I4U");
		Jobs.sql(academy, 402006, "브이 학원", "I4V");
		// The parity of i picks the franchise; results are read by index i below.
		List<String> names = Jobs.atOnce(400, i -> () -> {
			MockHttpServletRequest req = Jobs.request(Admin.session(i % 2 == 0 ? "I4U" : "I4V"), "method=request_academy", "mode=aca", "areaList=I4W");
			Jobs.run(PATH, req);
			return column(req.getAttribute("record"), "select_academy", "NAME").toString();
		});
		for (int i = 0; i < 400; i++)
			assertEquals(i % 2 == 0 ? "[유 학원]" : "[브이 학원]", names.get(i));
	}
}
