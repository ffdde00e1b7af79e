/*
 * Drives the academy admin command across six areas: academy lists by area or franchise, academy
 * detail and edit with its status history, weekly user counts, student counts and students without
 * a class, the billing report with payment marking, and trial academies with notes. Requests come
 * from request(), which gives every call a session for franchise I47 unless a test builds its own,
 * and the rows from rows() are shared by all tests. Six academies are seeded so that franchise
 * I47, franchise N, the VT academy and the trial consultant's academies can each be told apart in
 * the results.
 */
package com.torbefen.admin.action;

import static com.torbefen.Jobs.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;
import com.torbefen.admin.Admin;

import GarveTec.Base.DBAPI.DBHandler.DAS2;

/* /admin/AdminAcademyAction.sme (Admin_AcademyAction): 학원 목록, 상세와 수정, 주간 사용자 수, 학생 수, 정산, 체험 학원. RAWID 470xxx, 지역과 프랜차이즈 I47 */
class Admin_AcademyActionTest
{
	static final String PATH = "/admin/AdminAcademyAction.sme";

	/**
	 * Every request made through here carries an admin session for franchise I47, which narrows
	 * several of the lists below to that franchise.
	 */
	static MockHttpServletRequest request(String... params)
	{
		return Jobs.request(Admin.session("I47"), params);
	}

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES ('AREA', 'I47', '칠구', 47, 'Y')");
		// I47 is both an area code and a franchise code, each with its own name.
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES ('FRANCHISE_CD', 'I47', '칠프랜', 470, 'Y')");
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME) VALUES ('ACADEMY_STATUS_CD', 'A', '사용')");
		// 470011 works for franchise I47 and 470012 for franchise N; only the latter has trial
		// academies.
		String con = "INSERT INTO CONSULTANT_MST (RAWID, NAME, AREA_NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD) VALUES (?, ?, '칠구', ?, 'AC')";
		Jobs.sql(con, 470011, "김컨", "I47");
		Jobs.sql(con, 470012, "체험컨", "N");
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD, CONSULTANT_RAWID, IS_USED) "
				+ "VALUES (?, ?, ?, 'I47', ?, 'AC', ?, ?)";
		// Academy 470006 is in area I47 but franchise N, and 470005 waits with IS_USED W, so each
		// list below must tell them apart from the two I47 academies.
		Jobs.sql(academy, 470001, "칠 학원", "i4seven", "I47", 470011, "A");
		Jobs.sql(academy, 470002, "칠 분원", "i4seven2", "I47", 470011, "A");
		Jobs.sql(academy, 470003, "VT 학원", "i4vt", "VT", null, "A");
		Jobs.sql(academy, 470004, "체험 학원", "i4trial", "N", 470012, "A");
		Jobs.sql(academy, 470005, "체험 대기", "i4trial2", "N", 470012, "W");
		Jobs.sql(academy, 470006, "칠 별원", "i4seven3", "N", null, "A");
		// 470001 gets two students, while 470002 and 470004 get one each; only 470102 gets a class
		// link.
		String user = "INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, USER_TYPE_CD, USER_STATUS_CD) VALUES (?, ?, ?, ?, 'S', '01')";
		Jobs.sql(user, 470101, "반없음", "i4s1", 470001);
		Jobs.sql(user, 470102, "반있음", "i4s2", 470001);
		Jobs.sql(user, 470103, "분원생", "i4s3", 470002);
		Jobs.sql(user, 470104, "체험생", "i4s4", 470004);
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID) VALUES (470201, 470102)");
	}

	@Test
	void listsGiveAreasFranchisesConsultantsAndAcademies() throws Exception
	{
		MockHttpServletRequest req = request("method=init", "leftmenu=m_1");
		assertEquals("/admin/admin_academy_list.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(column(req.getAttribute("record"), "select_area", "CODE").contains("I47"));
		assertTrue(column(req.getAttribute("record1"), "select_fran", "CODE").contains("I47"));
		// leftmenu is echoed back for the page.
		assertEquals("m_1", req.getAttribute("leftmenu"));

		req = request("method=init_con");
		assertEquals("/admin/admin_userNumber2/admin_user_count.jsp", Jobs.run(PATH, req).getURL());
		// Only the consultant of the session's franchise I47 is expected, not the trial consultant
		// of franchise N.
		assertEquals("[김컨]", column(req.getAttribute("record"), "select_con", "CON_NAME").toString());
		req = request("method=init_con_p");
		assertEquals("/admin/admin_userNumber_print.jsp", Jobs.run(PATH, req).getURL());

		req = request("method=request_academy", "mode=aca", "sel_area=I47");
		assertEquals("/admin/admin_academy_action.jsp", Jobs.run(PATH, req).getURL());
		// All six academies are in area I47, yet only the two of franchise I47 come back, in name
		// order.
		assertEquals("[칠 분원, 칠 학원]", column(req.getAttribute("record"), "select_academy", "NAME").toString());
		req = request("method=request_academy", "mode=pran", "sel_fran=I47");
		Jobs.run(PATH, req);
		// The franchise search returns the same two in the same order, which is why i4seven2 comes
		// before i4seven.
		assertEquals("[i4seven2, i4seven]", column(req.getAttribute("record"), "select_academy", "USER_ID").toString());
	}

	@SuppressWarnings("unchecked")
	@Test
	void academyInfoShowsTheAcademyAndModifyWritesTheStatusChange() throws Exception
	{
		MockHttpServletRequest req = request("method=academy_info", "academy_rawid=470001");
		assertEquals("/admin/admin_academy_action.jsp", Jobs.run(PATH, req).getURL());
		DAS2 das = (DAS2) req.getAttribute("record");
		// next must be called before getRecord can read the first row.
		assertTrue(das.next("academy_info"));
		// USER_NUM counts the academy's students, which is two for 470001.
		assertEquals("칠 학원 2", das.getRecord("academy_info").getValue("NAME") + " " + das.getRecord("academy_info").getValue("USER_NUM"));
		assertTrue(((List<Map<String, String>>) req.getAttribute("area_list")).stream().anyMatch(a -> a.get("area_cd").equals("I47")));
		assertEquals("[김컨]", column(req.getAttribute("record1"), "consul_list", "CNAME").toString());

		// 날짜가 빈 값이면 to_date(?) 는 NULL 이라 H2 에서도 돈다 (날짜를 주면 Oracle 에서만)
		req = request("method=modify_academy_info", "academy_rawid=470006", "academy_name=칠 별원2", "tel_number=02-7",
				"academy_status=C", "academy_used=A", "academy_code=C7", "display=Y", "consultant=470011", "bill_start_dt=",
				"contract_dt=", "base_price=0", "game_yn=N", "area_code=I47", "description=중지", "user_rawid=41001", "user_type=M", "del_yn=N");
		assertEquals("/admin/admin_academy_action.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("수정되었습니다.", req.getAttribute("RESULT_MSG"));
		// The edit stores the name, academy_status C as IS_USED, and the code C7.
		assertEquals("칠 별원2 C C7", Jobs.value("SELECT NAME || ' ' || IS_USED || ' ' || CODE FROM ACADEMY_MST WHERE RAWID = 470006"));
		// The status change is logged with old and new values, the description and the user type
		// M.
		assertEquals("A C 중지 M", Jobs.value("SELECT FROM_ACADEMY_IS_USED || ' ' || TO_ACADEMY_IS_USED || ' ' || DESCRIPTION || ' ' || "
				+ "UPDATE_BY_USER_TYPE_CD FROM ACADEMY_STATUS_TRX WHERE ACADEMY_RAWID = 470006"));

		// 본사(f_cd N) 는 모든 항목을 고친다; 정산 유형이 없으면 비운다
		req = Jobs.request(Admin.session("N"), "method=modify_academy_info", "academy_rawid=470006", "academy_name=칠 별원3",
				"academy_status=C", "academy_used=C", "display=Y", "bill_start_dt=", "contract_dt=", "area_code=I47", "bill_yn=Y");
		Jobs.run(PATH, req);
		assertEquals("수정되었습니다.", req.getAttribute("RESULT_MSG"));
		// bill_yn is stored and CHARGE_TYPE_CD is left NULL, shown here as '-'.
		assertEquals("칠 별원3 Y -", Jobs.value("SELECT NAME || ' ' || BILL_YN || ' ' || NVL(CHARGE_TYPE_CD, '-') FROM ACADEMY_MST WHERE RAWID = 470006"));
	}

	@Test
	void weeklyUserCountsRunOnOracleOnly() throws Exception
	{
		// academyUserCount 의 첫 SQL 부터 CONNECT BY: H2 에서는 목록 없이 화면으로 간다
		MockHttpServletRequest req = request("method=academyUserCount", "mode=aca", "sel_area=0");
		assertEquals("/admin/admin_userNumber_all_action.jsp", Jobs.run(PATH, req).getURL());
		// The count query fails on H2, so no list attribute is set, but the forward still happens.
		assertNull(req.getAttribute("academyUserCount"));
		req = request("method=con_Excel", "mode=pran", "sel_fran=0");
		assertEquals("/admin/admin_userNumber_Excel.jsp", Jobs.run(PATH, req).getURL());
	}

	@SuppressWarnings("unchecked")
	@Test
	void studentCountsPerAcademyAndStudentsWithoutAClass() throws Exception
	{
		// mode=aca 는 SELECT DISTINCT 가 별칭으로만 보이는 AREA_NAME 으로 정렬해 Oracle 에서만 돈다; 프랜차이즈별(pran)은 H2 에서도
		MockHttpServletRequest req = request("method=a_student_cnt", "mode=pran");
		assertEquals("/admin/admin_a_student_cnt.jsp", Jobs.run(PATH, req).getURL());
		// name holds the franchise code here, so filtering on I47 keeps that franchise's
		// academies; rows are sorted so the comparison does not depend on list order.
		String counts = ((List<Map<String, String>>) req.getAttribute("student_cnt")).stream().filter(r -> r.get("name").equals("I47"))
				.map(r -> r.get("academy_name") + ":" + r.get("cnt") + ":" + r.get("consultant_name") + ":" + r.get("sct_cnt"))
				.sorted().collect(Collectors.joining(", "));
		// cnt follows the seeded students: two in 칠 학원 and one in 칠 분원.
		assertEquals("칠 분원:1:칠프랜:2, 칠 학원:2:칠프랜:2", counts);
		assertEquals("pran", req.getAttribute("mode"));

		req = request("method=noclass_student");
		assertEquals("/admin/academy/noclass_student.jsp", Jobs.run(PATH, req).getURL());
		String users = ((List<Map<String, String>>) req.getAttribute("noclass")).stream().map(r -> r.get("user_name"))
				.sorted().collect(Collectors.joining(", "));
		// Both listed students lack a class link; 반있음 has one and is left out, and 체험생 of
		// franchise N academy 470004 is not listed either.
		assertEquals("반없음, 분원생", users);
		assertEquals(2, ((List<?>) req.getAttribute("all_noclass")).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	void billingReportShowsTheMonthAndMarksPayments() throws Exception
	{
		// Seeds an academy bill and one user bill for the VT academy 470003 in the month the
		// report asks for.
		Jobs.sql("INSERT INTO ACADEMY_BILL_TRX (RAWID, ACADEMY_RAWID, BILL_MM, TOTAL_BILL, PRE_BILL, PAY_YN, CHECK_DT) "
				+ "VALUES (470301, 470003, '203108', 1234567, 1000, 'N', SYSDATE)");
		Jobs.sql("INSERT INTO USER_BILL_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, BILL_MM, TOTAL_BILL, CHECK_DT) "
				+ "VALUES (470311, 470003, 470101, '203108', 5000, SYSDATE)");
		MockHttpServletRequest req = request("method=vt_report_bill", "sel_month=203108");
		assertEquals("/admin/report_bill.jsp", Jobs.run(PATH, req).getURL());
		// Amounts come back formatted with thousands separators and possibly padded, hence the
		// trim.
		assertEquals("1,234,567", ((Map<String, String>) req.getAttribute("total")).get("total_bill").trim());
		List<Map<String, String>> bills = (List<Map<String, String>>) req.getAttribute("aca_bill");
		assertEquals("VT 학원 N", bills.get(0).get("academy_name") + " " + bills.get(0).get("pay_yn"));
		assertEquals("5,000", ((List<Map<String, String>>) req.getAttribute("user_bill")).get(0).get("total_bill").trim());
		// month_list must offer the selected month in its display form.
		assertTrue(((List<Map<String, String>>) req.getAttribute("month_list")).stream().anyMatch(m -> m.get("dp_date").equals("2031년 08월")));

		req = request("method=vt_report_bill");
		Jobs.run(PATH, req);
		// Without sel_month, the report defaults to the current month in yyyyMM form.
		assertEquals(new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date()), req.getAttribute("sel_month"));

		req = request("method=vt_bill_excel", "sel_month=203108");
		assertEquals("/admin/report_bill_excel.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(1, ((List<?>) req.getAttribute("aca_bill")).size());

		// Two pay_yn values are sent, and the non-numeric one does not stop 470301 from being
		// marked paid.
		req = request("method=vt_check_pay", "pay_yn=470301", "pay_yn=x");
		assertEquals("/admin/report_bill.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("수정되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("Y", Jobs.value("SELECT PAY_YN FROM ACADEMY_BILL_TRX WHERE RAWID = 470301"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void trialAcademiesAreCountedListedAndNoted() throws Exception
	{
		// Both of the trial consultant's academies are flagged as trials, and the trial student
		// has an applied coupon.
		String support = "INSERT INTO ACADEMY_SUPPORT_INFO (RAWID, ACADEMY_RAWID, TRIAL_YN) VALUES (?, ?, 'Y')";
		Jobs.sql(support, 470401, 470004);
		Jobs.sql(support, 470402, 470005);
		Jobs.sql("INSERT INTO USER_COUPON_MST (RAWID, ACADEMY_RAWID, USER_RAWID, COUPON_TYPE, CP_APPLY_YN) VALUES (470501, 470004, 470104, 'NC', 'Y')");

		MockHttpServletRequest req = request("method=trial_aca");
		assertEquals("/admin/count_trial_aca.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> row = ((List<Map<String, String>>) req.getAttribute("result")).stream()
				.filter(r -> r.get("manager_rawid").equals("470012")).findFirst().get();
		// consultant joins the area name and the consultant name; of the two trial academies only
		// the one in use counts toward use_count, giving 1 of 2.
		assertEquals("칠구체험컨 1 2", row.get("consultant") + " " + row.get("use_count") + " " + row.get("trial_count"));

		req = request("method=detail_trial", "manager_rawid=470012");
		assertEquals("/admin/detail_trial.jsp", Jobs.run(PATH, req).getURL());
		String detail = ((List<Map<String, String>>) req.getAttribute("result")).stream()
				.map(r -> r.get("academy_name") + ":" + r.get("is_used") + ":" + r.get("user_count") + ":" + r.get("cp_apply_yn_count"))
				.sorted().collect(Collectors.joining(", "));
		// Rows are sorted by academy name, is_used is shown by status name, and only 체험 학원 has a
		// student and an applied coupon.
		assertEquals("체험 대기:중지:0:0, 체험 학원:사용:1:1", detail);

		req = request("method=save_note", "academy_rawid=470004", "note=전화 상담");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("수정되었습니다.", req.getAttribute("RESULT_MSG"));
		// After saving, ACTION holds a script that reloads the trial academy list.
		assertEquals("location.href='/admin/AdminAcademyAction.sme?method=trial_aca'", req.getAttribute("ACTION"));
		// The note is written to the academy's support row.
		assertEquals("전화 상담", Jobs.value("SELECT NOTE FROM ACADEMY_SUPPORT_INFO WHERE ACADEMY_RAWID = 470004"));
	}
}
