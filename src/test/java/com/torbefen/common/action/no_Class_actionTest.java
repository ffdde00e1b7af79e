/*
 * Checks the popup action that lists an academy's students with no class link and marks such
 * students deleted. Four active students are seeded: only 31013 has a class link, and only 31014
 * has an applied coupon. Tests read back both the popup list in the request and the affected
 * tables.
 */
package com.torbefen.common.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.Rows;
import com.torbefen.control.ActionForward;

/* common.action.no_Class_action: 반 배정이 안 된 학생 창과 그 학생 지우기 */
class no_Class_actionTest
{
	static final String PATH = "/common/no_Class_action.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, IS_USED, DEL_YN, PAY_CD) VALUES (31001, '반학원', 'A', 'N', 'C')");
		String user = "INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, USER_STATUS_CD, TUTOR_YN, DEL_YN, ADDRESS1, ADDRESS2) VALUES (?, 31001, ?, ?, '01', 'N', 'N', '서울', '1층')";
		Jobs.sql(user, 31011, "가나", "i3n1");
		Jobs.sql(user, 31012, "다라", "i3n2");
		Jobs.sql(user, 31013, "반있음", "i3n3");
		Jobs.sql(user, 31014, "쿠폰중", "i3n4");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (31021, 31031, 31013, 'NC')");
		Jobs.sql("INSERT INTO USER_COUPON_MST (RAWID, ACADEMY_RAWID, USER_RAWID, COUPON_TYPE, CP_APPLY_YN) VALUES (31041, 31001, 31014, 'NC', 'Y')");
	}

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "31001", "academy_rawid", "31001");
	}

	@Test
	@SuppressWarnings("unchecked")
	void studentsWithoutClassForAcademyAndManagingTutor()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=no_class");
		assertEquals("/popup_no_class.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> list = (List<Map<String, String>>) req.getAttribute("no_class");
		// User ids are sorted before comparing, so the check does not depend on row order; i3n3 is
		// missing because of its class link.
		assertEquals("[i3n1, i3n2, i3n4]", list.stream().map(r -> r.get("user_id")).sorted().toList().toString());
		// The address value joins ADDRESS1 and ADDRESS2 with a space. Every seeded row has the
		// same address, so get(0) holds for any row order.
		assertEquals("서울 1층", list.get(0).get("address"));

		// An AT session whose rawid matches no seeded row still gets the same three students.
		req = Jobs.request(Jobs.session("user_type", "AT", "rawid", "31051", "academy_rawid", "31001"), "method=no_class");
		Jobs.run(PATH, req);
		assertEquals(3, ((List<?>) req.getAttribute("no_class")).size());

		assertEquals("/common/end_session.jsp", Jobs.run(PATH, Jobs.request(new MockHttpSession(), "method=no_class")).getURL());
		// A T session is refused with a null forward URL and an ERROR_MSG, unlike the empty
		// session, which goes to end_session.jsp.
		req = Jobs.request(Jobs.session("user_type", "T", "rawid", "31051"), "method=no_class");
		assertNull(Jobs.run(PATH, req).getURL());
		assertEquals("이용할 수 없는 메뉴입니다.", req.getAttribute("ERROR_MSG"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void deleteMarksTheStudentDeletedAndReloadsTheList() throws Exception
	{
		// Delete reports Y in the forward's return string and sets status 02 with DEL_YN Y. It
		// logs the change with the session rawid 31001 as modifier, then reloads no_class without
		// i3n2.
		MockHttpServletRequest req = Jobs.request(academy(), "method=delete", "rawid=31012");
		ActionForward forward = Jobs.run(PATH, req);
		assertEquals("Y", forward.getReturnStr());
		assertEquals("{user_status_cd=02, del_yn=Y}", Rows.one("SELECT USER_STATUS_CD, DEL_YN FROM USER_MST WHERE RAWID = 31012").toString());
		assertEquals("{to_user_status_cd=02, modify_user_rawid=31001}", Rows.one("SELECT TO_USER_STATUS_CD, MODIFY_USER_RAWID FROM USER_STATUS_TRX WHERE USER_RAWID = 31012").toString());
		List<Map<String, String>> list = (List<Map<String, String>>) req.getAttribute("no_class");
		assertEquals(0, list.stream().filter(r -> r.get("user_id").equals("i3n2")).count());

		// 반이 있는 학생: 반 연결을 지우고 그 이력을 남긴다
		Jobs.run(PATH, Jobs.request(academy(), "method=delete", "rawid=31013"));
		assertEquals("{class_rawid=31031, work_type_cd=D}", Rows.one("SELECT CLASS_RAWID, WORK_TYPE_CD FROM CLASS_USER_LINK_TRX WHERE USER_RAWID = 31013").toString());
		assertEquals(0, Rows.all("SELECT RAWID FROM CLASS_USER_LINK_MST WHERE USER_RAWID = 31013").size());

		// 코인(쿠폰) 수강 중인 학생은 지우지 않는다
		forward = Jobs.run(PATH, Jobs.request(academy(), "method=delete", "rawid=31014"));
		// The refusal message comes back in the return string, and the student's status stays 01.
		assertEquals("선택한 학생 중 수강신청 되어있는 학생이있습니다. 수강 취소하고 학생을 삭제하세요.", forward.getReturnStr());
		assertEquals("01", Rows.one("SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = 31014").get("user_status_cd"));
	}
}
