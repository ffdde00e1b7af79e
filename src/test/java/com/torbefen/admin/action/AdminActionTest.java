/*
 * Drives the admin action command through four areas: call-lesson payment approval, SMS charge
 * listing and approval, make-up lesson booking, and the class, student and writing pickers. rows()
 * seeds data once, shared by every test: one academy in area I46 with a call tutor, two call
 * payments of which one is unapproved, two time slots with a history entry on the first, and one
 * student in one class. It also seeds three SMS charges: two for that academy and one for a second
 * academy under franchise I46B. Results come from request attributes, often through Jobs.column,
 * which collects one column of a named result held in a record attribute, and from the tables via
 * Jobs.value.
 */
package com.torbefen.admin.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;
import com.torbefen.admin.Admin;


/* /admin/AdminAction.sme: SM Call 결과 승인, SMS 이용료 승인, 보강 예약, 반/학생 선택. RAWID 460xxx, 지역 I46 */
class AdminActionTest
{
	static final String PATH = "/admin/AdminAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES ('AREA', 'I46', '콜구', 46, 'Y')");
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, DESCRIPTION, CODE_ORDER, USE_YN) VALUES ('DAY_CD', '06', '토', '토', 6, 'Y')");
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD) VALUES (460001, '콜 학원', 'I46', 'N', 'AC')");
		Jobs.sql("INSERT INTO CALL_PRODUCT_MST (RAWID, PRICE) VALUES (460011, 30000)");
		Jobs.sql("INSERT INTO CALL_TUTOR_MST (RAWID, NAME) VALUES (460021, '콜튜터')");
		// Both payments run from a day before to thirty days after creation; 460031 is unpaid and
		// 460032 paid.
		String pay = "INSERT INTO CALL_PAY_TRX (RAWID, ACADEMY_RAWID, CALL_PRODUCT_RAWID, CALL_TUTOR_RAWID, PAY_YN, START_DT, END_DT, CREATE_DT) "
				+ "VALUES (?, 460001, 460011, 460021, ?, SYSDATE - 1, SYSDATE + 30, SYSDATE)";
		Jobs.sql(pay, 460031, "N");
		Jobs.sql(pay, 460032, "Y");
		// Creates two slots of the tutor on day code 06, at hour 15 quarter 00 and hour 16 quarter
		// 30; save_reserve later moves the booking from the first to the second.
		String time = "INSERT INTO CALL_TIME_MST (RAWID, CALL_TUTOR_RAWID, DAY_CD, HOUR_CD, QUETER_CD) VALUES (?, 460021, '06', ?, ?)";
		Jobs.sql(time, 460041, "15", "00");
		Jobs.sql(time, 460042, "16", "30");
		// This history row ties paid payment 460032 to slot 460041, and it is what
		// callTimeHstRawid=460051 points at.
		Jobs.sql("INSERT INTO CALL_TIME_HST (RAWID, CALL_PAY_TRX_RAWID, CALL_TIME_RAWID) VALUES (460051, 460032, 460041)");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, USER_STATUS_CD) VALUES (460061, '콜학생', 'i4call', 460001, '01')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, CLASS_KIND_CD) VALUES (460071, 'A반', 460001, 'NC')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (460071, 460061, 'NC')");
		// Links the student to the paid payment, which is how the booking and student lists find
		// them.
		Jobs.sql("INSERT INTO CALL_USER_PAY_TRX (RAWID, CALL_PAY_TRX_RAWID, USER_RAWID) VALUES (460081, 460032, 460061)");
		Jobs.sql("INSERT INTO SMS_PRODUCT_MST (RAWID, PRODUCT_NAME, PRICE) VALUES (460101, 'SMS 1000건', 10000)");
		// Both charges of academy 460001 are created in the same month and left unapproved; their
		// CALL_COUNT values, 1000 and 500, are what approval adds to the balance.
		String sms = "INSERT INTO SMS_PAY_TRX (RAWID, ACADEMY_RAWID, SMS_PRODUCT_RAWID, CALL_COUNT, USER_TYPE, CREATE_DT) "
				+ "VALUES (?, 460001, 460101, ?, 'A', TO_DATE('2031-07-15', 'YYYY-MM-DD'))";
		Jobs.sql(sms, 460111, 1000);
		Jobs.sql(sms, 460112, 500);
		// The second academy belongs to franchise I46B, so its charge 460113 must appear only for
		// an admin of that franchise.
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD) VALUES (460002, '둘 학원', 'I46B', 'AC')");
		Jobs.sql("INSERT INTO SMS_PAY_TRX (RAWID, ACADEMY_RAWID, SMS_PRODUCT_RAWID, CALL_COUNT, USER_TYPE, CREATE_DT) VALUES (460113, 460002, 460101, 300, 'A', DATE '2031-07-16')");
	}

	@Test
	void smcallResultsListAreasAndAcademiesAndApprovePayments() throws Exception
	{
		MockHttpServletRequest req = Admin.request("method=smcall_init");
		assertEquals("/admin/smcall_inquiry.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(Jobs.column(req.getAttribute("record"), "select_area", "CODE").contains("I46"));

		req = Admin.request("method=req_academy", "area_list=I46");
		assertEquals("/admin/smcall_inquiry_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("[콜 학원]", Jobs.column(req.getAttribute("record"), "select_academy", "NAME").toString());

		// getSMCallList 의 XMLAGG 는 Oracle 에서만 돈다: H2 에서는 빈 목록
		req = Admin.request("method=req_smcall_list", "academy_rawid=460001", "mode=use");
		assertEquals("/admin/smcall_inquiry_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("smcall_inquiry", req.getAttribute("record_name"));

		// Payment 460031 was seeded unpaid, so approval shows up as PAY_YN turning from N to Y.
		req = Admin.request("method=req_approve", "pay_trx_rawid=460031");
		assertEquals("/admin/smcall_inquiry_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("승인 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("Y", Jobs.value("SELECT PAY_YN FROM CALL_PAY_TRX WHERE RAWID = 460031"));
	}

	@Test
	void smsChargesAreListedAndApprovedIntoTheAcademyBalance() throws Exception
	{
		// Only the two charges of academy 460001 are expected, in this order, and setMonth echoes
		// the month asked for.
		MockHttpServletRequest req = Admin.request("method=sms_appList", "viewType=ready", "appMonth=203107");
		assertEquals("/admin/sms_inquiry.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("[460112, 460111]", Jobs.column(req.getAttribute("record"), "select_sms_pay_trx", "RAWID").toString());
		assertEquals("203107", req.getAttribute("setMonth"));

		req = Admin.request("method=req_smsApprove", "rawid=460111", "academy_rawid=460001", "viewType=ready");
		assertEquals("/admin/sms_inquiry_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("승인 되었습니다.", req.getAttribute("RESULT_MSG"));
		// No balance row was seeded, so after approving 460111 REMAIN_COUNT equals its count of
		// 1000.
		assertEquals("1000", Jobs.value("SELECT REMAIN_COUNT FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = 460001"));

		// req_sms_approve (결과 화면 sms_inquiry_result.jsp) 도 승인한다
		req = Admin.request("method=req_sms_approve", "rawid=460112", "academy_rawid=460001");
		assertEquals("/admin/sms_inquiry_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("승인 되었습니다.", req.getAttribute("RESULT_MSG"));
		// Approving 460112 then adds its 500, giving 1000 + 500 = 1500.
		assertEquals("1500", Jobs.value("SELECT REMAIN_COUNT FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = 460001"));
		assertEquals("Y", Jobs.value("SELECT PAY_YN FROM SMS_PAY_TRX WHERE RAWID = 460112"));
	}

	@Test
	void adminsOfTwoFranchisesAtOnceListTheirOwnSmsCharges() throws Exception
	{
		// Jobs.atOnce runs 400 requests and returns their results by index; even indexes use a
		// franchise N session and odd ones use I46B.
		List<String> lists = Jobs.atOnce(400, i -> () -> {
			MockHttpServletRequest req = Jobs.request(Admin.session(i % 2 == 0 ? "N" : "I46B"), "method=sms_appList", "viewType=all", "appMonth=203107");
			Jobs.run(PATH, req);
			return Jobs.column(req.getAttribute("record"), "select_sms_pay_trx", "RAWID").toString();
		});
		// Each result must list only its own franchise's charges, so no request may pick up
		// another's franchise while they overlap.
		for (int i = 0; i < 400; i++)
			assertEquals(i % 2 == 0 ? "[460112, 460111]" : "[460113]", lists.get(i));
	}

	@Test
	void failedApprovalsReportAnError() throws Exception
	{
		// No payment 469999 exists, so approval fails and ERROR_MSG carries the general error.
		MockHttpServletRequest req = Admin.request("method=req_approve", "pay_trx_rawid=469999");
		Jobs.run(PATH, req);
		assertEquals("처리 중 오류가 발생하였습니다.", req.getAttribute("ERROR_MSG"));
		// A non-numeric rawid makes the SMS approval fail, and the failure is reported in
		// RESULT_MSG.
		req = Admin.request("method=req_smsApprove", "rawid=x", "academy_rawid=460001");
		Jobs.run(PATH, req);
		assertEquals("승인 처리 중 오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));
	}

	@Test
	void makeUpLessonsAreListedAndReserved() throws Exception
	{
		MockHttpServletRequest req = Admin.request("method=academyArea");
		assertEquals("/admin/admin_smcall_reserve.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(Jobs.column(req.getAttribute("record"), "academyArea", "CODE").contains("I46"));
		req = Admin.request("method=use_inquiry");
		assertEquals("/admin/admin_smcall_inquiry.jsp", Jobs.run(PATH, req).getURL());

		req = Admin.request("method=req_smcallAcademy", "area_list=I46");
		assertEquals("/admin/admin_smcall_reserve_r.jsp", Jobs.run(PATH, req).getURL());
		// Only academy 460001 lies in area I46.
		assertEquals("[460001]", Jobs.column(req.getAttribute("record"), "select_academy", "RAWID").toString());

		// Moves the booking behind history 460051 from slot 460041 to slot 460042 in week 06.
		req = Admin.request("method=save_reserve", "callTimeHstRawid=460051", "toTime=460042", "academyRawid=460001", "week=06");
		assertEquals("/admin/admin_smcall_reserve_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("보강 신청이 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		// Joins tutor, from slot, to slot, requester type M and requester rawid 1 from the reserve
		// row into one string.
		assertEquals("460021 460041 460042 M 1", Jobs.value("SELECT CALL_TUTOR_RAWID || ' ' || FROM_CALL_TIME_RAWID || ' ' || "
				+ "TO_CALL_TIME_RAWID || ' ' || REQ_USER_TYPE || ' ' || REQ_RAWID FROM CALL_RESERVE_TRX WHERE USER_RAWID = 460061"));
		// 다시 읽는 getCallStudent (조인 조건의 DAY_CD 가 CALL_TIME_MST 두 번 중 어느 것인지 H2 는 가리지 못한다) 는 Oracle 에서만 돈다
		assertEquals("callStudent", req.getAttribute("record_name"));

		// getSchedule (인라인 뷰 안 외부 조인 조건의 SYSDATE 를 H2 는 열 이름으로 본다) 도 Oracle 에서만 돈다
		req = Admin.request("method=req_reserveTime", "callTimeHstRawid=460051");
		assertEquals("/admin/admin_smcall_reserve_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("reserveTime", req.getAttribute("record_name"));

		// An empty toTime cancels the booking and deletes the reserve row again.
		req = Admin.request("method=save_reserve", "callTimeHstRawid=460051", "toTime=", "academyRawid=460001", "week=06");
		Jobs.run(PATH, req);
		assertEquals("보강 신청이 취소되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM CALL_RESERVE_TRX WHERE USER_RAWID = 460061"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void pickersListClassesStudentsAndWritings() throws Exception
	{
		// Adds a writing for the student, dated after its call day, for req_enList and view_write
		// to find.
		Jobs.sql("INSERT INTO CALL_TIME_TRX (RAWID, USER_RAWID, CALL_DT, WRITING, WRITING_TITLE, WRITING_DT) "
				+ "VALUES (460091, 460061, SYSDATE - 1, 'Hello', '일기', SYSDATE)");
		MockHttpServletRequest req = Admin.request("method=admin_getClassList", "academyRawid=460001");
		assertEquals("/common/makeClassList.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("[A반]", Jobs.column(req.getAttribute("record"), "getClassList", "CLASS_NAME").toString());
		req = Admin.request("method=admin_smcallPresence", "academyRawid=460001");
		assertEquals("/call/smcall_class_inquiry.jsp", Jobs.run(PATH, req).getURL());

		req = Admin.request("method=req_studentList", "classRawid=460071");
		assertEquals("/call/makeSMCallUserList.jsp", Jobs.run(PATH, req).getURL());
		// The student's name comes back with (Y) appended.
		assertEquals("콜학생(Y)", ((List<Map<String, String>>) req.getAttribute("userInfo")).get(0).get("name"));

		req = Admin.request("method=req_enList", "userRawid=460061");
		assertEquals("/call/makeEnList.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("460091 일기", ((List<Map<String, String>>) req.getAttribute("enList")).get(0).get("rawid") + " "
				+ ((List<Map<String, String>>) req.getAttribute("enList")).get(0).get("title"));

		req = Admin.request("method=view_write", "en_rawid=460091");
		assertEquals("/call/call_en_view.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("[Hello]", Jobs.column(req.getAttribute("record"), "view_write", "WRITING").toString());
	}
}
