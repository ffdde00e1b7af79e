/*
 * Drives the student admin action with requests carrying a franchise I40 admin session, checking
 * forwards, the DAS2 record results and the rows left in the tables. Setup seeds area I40, two
 * academies and three students in the first one, two of them in a class and one holding a coupon.
 * The search test walks area, academy and student lookups; the modify and move tests change
 * different students, so their results hold in any test order. The last test runs 400 concurrent
 * modifies from two franchises and checks that each status history row names the admin who made
 * it.
 */
package com.torbefen.admin.action;

import static com.torbefen.Jobs.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.admin.Admin;

import GarveTec.Base.DBAPI.DBHandler.DAS2;

/* /admin/Admin_StudentAction.sme: 학생 찾기, 수정, 전학. RAWID 401xxx, 지역과 프랜차이즈 I40 */
class Admin_StudentActionTest
{
	/**
	 * Action path that every request in this class is dispatched to.
	 */
	static final String PATH = "/admin/Admin_StudentAction.sme";

	/**
	 * Builds a request with an admin session for franchise I40.
	 */
	static MockHttpServletRequest request(String... params)
	{
		return Jobs.request(Admin.session("I40"), params);
	}

	/**
	 * Students 401101 and 401102 are linked to class B반; 401103 has no class, only a coupon with
	 * CP_APPLY_YN Y.
	 */
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES ('AREA', 'I40', '영구', 40, 'Y')");
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD) VALUES (?, ?, ?, 'I40', 'I40', 'AC')";
		Jobs.sql(academy, 401001, "학생 학원", "i4stu_a");
		Jobs.sql(academy, 401002, "이사 학원", "i4stu_b");
		String user = "INSERT INTO USER_MST (RAWID, NAME, USER_ID, PASSWD, ACADEMY_RAWID, USER_TYPE_CD, USER_STATUS_CD) VALUES (?, ?, ?, 'pw', 401001, 'S', '01')";
		Jobs.sql(user, 401101, "일학생", "i4stu1");
		Jobs.sql(user, 401102, "이학생", "i4stu2");
		Jobs.sql(user, 401103, "삼학생", "i4stu3");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, CLASS_KIND_CD) VALUES (401201, 'B반', 401001, 'NC')");
		String link = "INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (401201, ?, 'NC')";
		Jobs.sql(link, 401101);
		Jobs.sql(link, 401102);
		Jobs.sql("INSERT INTO USER_COUPON_MST (RAWID, ACADEMY_RAWID, USER_RAWID, COUPON_TYPE, CP_APPLY_YN) VALUES (401301, 401001, 401103, 'NC', 'Y')");
	}

	@Test
	void searchGivesAreasAcademiesAndStudents() throws Exception
	{
		MockHttpServletRequest req = request("method=init");
		assertEquals("/admin/student_list.jsp", Jobs.run(PATH, req).getURL());
		// The record attribute holds DAS2 results by job name; column gathers one column from the
		// named job, here the area codes of getArea.
		assertTrue(column(req.getAttribute("record"), "getArea", "CODE").contains("I40"));
		assertEquals("getArea", req.getAttribute("job_name"));
		req = request("method=init_s");
		assertEquals("/admin/admin_student_move.jsp", Jobs.run(PATH, req).getURL());

		req = request("method=request_academy", "mode=aca", "areaList=I40");
		assertEquals("/admin/student_list_r.jsp", Jobs.run(PATH, req).getURL());
		// Academy names come back in name order, and the next call returns the raw ids in that
		// same order, 401002 before 401001.
		assertEquals("[이사 학원, 학생 학원]", column(req.getAttribute("record"), "select_academy", "NAME").toString());
		req = request("method=getAcademy_m", "areaList=I40");
		assertEquals("/admin/student_list_m.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("[401002, 401001]", column(req.getAttribute("record"), "getAcademy", "RAWID").toString());
		req = request("method=getAcademy_m1", "areaList_1=I40");
		Jobs.run(PATH, req);
		assertEquals("[401002, 401001]", column(req.getAttribute("record"), "getAcademy_m1", "RAWID").toString());

		req = request("method=getUserList", "academyRawid=401001");
		assertEquals("/admin/student_list_r.jsp", Jobs.run(PATH, req).getURL());
		DAS2 das = (DAS2) req.getAttribute("record");
		StringBuilder users = new StringBuilder();
		// Walks the getUserList rows; the expected strings show i4stu1 with class B반 and no coupon
		// value, and i4stu3 with no class and coupon Y.
		while (das.next("getUserList"))
			users.append(das.getRecord("getUserList").getValue("USER_ID")).append(':').append(das.getRecord("getUserList").getValue("CLASS_NAME"))
					.append(':').append(das.getRecord("getUserList").getValue("CP_APPLY_YN")).append(' ');
		assertTrue(users.toString().contains("i4stu1:B반: ") && users.toString().contains("i4stu3::Y "), users.toString());
	}

	@Test
	void modifyRecordsTheStatusChangeAndLeavesTheClass() throws Exception
	{
		// Status 02 is expected to mark the user deleted, log 01>02 in USER_STATUS_TRX with
		// modifier type M and raw id 41001, log a class link D entry and drop the class link rows.
		MockHttpServletRequest req = request("method=modify", "rawid=401102", "user_name=이퇴원", "user_id=i4stu2", "passwd=pw2", "user_status_cd=02");
		assertEquals("/admin/student_list_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("수정 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("이퇴원 pw2 02 Y", Jobs.value("SELECT NAME || ' ' || PASSWD || ' ' || USER_STATUS_CD || ' ' || DEL_YN FROM USER_MST WHERE RAWID = 401102"));
		assertEquals("01>02 M 41001", Jobs.value("SELECT FROM_USER_STATUS_CD || '>' || TO_USER_STATUS_CD || ' ' || MODIFY_USER_TYPE || ' ' || "
				+ "MODIFY_USER_RAWID FROM USER_STATUS_TRX WHERE USER_RAWID = 401102"));
		assertEquals("M D", Jobs.value("SELECT USER_TYPE_CD || ' ' || WORK_TYPE_CD FROM CLASS_USER_LINK_TRX WHERE USER_RAWID = 401102"));
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM CLASS_USER_LINK_MST WHERE USER_RAWID = 401102"));

		// 00, 01, 02 밖의 상태 (03 휴원) 도 저장된다
		req = request("method=modify", "rawid=401102", "user_name=이휴원", "user_id=i4stu2", "passwd=pw2", "user_status_cd=03");
		Jobs.run(PATH, req);
		// Going from 02 to 03 sets DEL_YN back to N.
		assertEquals("이휴원 03 N", Jobs.value("SELECT NAME || ' ' || USER_STATUS_CD || ' ' || DEL_YN FROM USER_MST WHERE RAWID = 401102"));
	}

	@Test
	void studentMoveChangesTheAcademyAndLeavesTheClass() throws Exception
	{
		// Moves i4stu1 by user id from 401001 to 401002; the move is logged from>to, a class link
		// history row with type A is written, and the B반 link is removed.
		MockHttpServletRequest req = request("method=student_move", "user_id=i4stu1", "ch_academyRawid=401002");
		assertEquals("/admin/student_list_m.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("수정 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("401002", Jobs.value("SELECT ACADEMY_RAWID FROM USER_MST WHERE RAWID = 401101"));
		assertEquals("401001>401002", Jobs.value("SELECT FROM_ACADEMY_RAWID || '>' || TO_ACADEMY_RAWID FROM USER_MOVE_TRX WHERE USER_RAWID = 401101"));
		assertEquals("A", Jobs.value("SELECT USER_TYPE_CD FROM CLASS_USER_LINK_TRX WHERE USER_RAWID = 401101"));
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM CLASS_USER_LINK_MST WHERE USER_RAWID = 401101"));
	}

	@Test
	void adminsOfTwoFranchisesAtOnceRecordTheirOwnStatusChanges() throws Exception
	{
		// Students without an academy, used only here, so their status history does not mix with
		// rows the other tests change.
		String user = "INSERT INTO USER_MST (RAWID, NAME, USER_ID, PASSWD, USER_TYPE_CD, USER_STATUS_CD) VALUES (?, ?, ?, 'pw', 'S', '01')";
		Jobs.sql(user, 401105, "오학생", "i4stu5");
		Jobs.sql(user, 401106, "육학생", "i4stu6");
		// Even i uses I40 with rawid 41001 on 401105, odd i uses I40V with 41002 on 401106; i/2%2
		// alternates status 03 and 01, e.g. i=0 sets 401105 to 03 and i=2 back to 01, so the runs
		// keep changing status and writing history.
		List<Object> msgs = Jobs.atOnce(400, i -> () -> {
			MockHttpSession session = Admin.session(i % 2 == 0 ? "I40" : "I40V");
			session.setAttribute("rawid", i % 2 == 0 ? "41001" : "41002");
			MockHttpServletRequest req = Jobs.request(session, "method=modify", "rawid=" + (401105 + i % 2), "user_name=학생", "user_id=i4stu" + (5 + i % 2),
					"passwd=pw", "user_status_cd=" + (i / 2 % 2 == 0 ? "03" : "01"));
			Jobs.run(PATH, req);
			return req.getAttribute("RESULT_MSG");
		});
		assertTrue(msgs.stream().allMatch("수정 되었습니다."::equals), msgs.toString());
		// 상태 바뀐 이력은 바꾼 관리자의 것으로 남는다
		assertEquals("41001 41001", Jobs.value("SELECT MIN(MODIFY_USER_RAWID) || ' ' || MAX(MODIFY_USER_RAWID) FROM USER_STATUS_TRX WHERE USER_RAWID = 401105"));
		// Equal MIN and MAX means every history row for 401106 names 41002, none the concurrent
		// I40 admin.
		assertEquals("41002 41002", Jobs.value("SELECT MIN(MODIFY_USER_RAWID) || ' ' || MAX(MODIFY_USER_RAWID) FROM USER_STATUS_TRX WHERE USER_RAWID = 401106"));
	}
}
