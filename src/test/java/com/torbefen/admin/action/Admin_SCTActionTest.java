/*
 * Drives the consultant admin action with requests that carry a franchise I49 admin session,
 * checking forwards, RESULT_MSG texts and the rows left in the tables. One test adds a consultant,
 * then checks its id, edits it and its commission share, and lists it, each step using the raw id
 * from the insert. Another walks academy deposits from search through entry, month list and
 * deletion. The commission test seeds the 203109 month's bill, deposits, call and writing sales
 * and expects the same figures from the list and the detail view. The last two tests cover the
 * head office list and 400 concurrent adds from two franchises.
 */
package com.torbefen.admin.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;
import com.torbefen.admin.Admin;

/* /admin/Admin_SCTAction.sme: 컨설턴트 관리, 학원 입금, 컨설턴트 수수료. RAWID 490xxx, 프랜차이즈 I49, 정산월 203109/203110 */
class Admin_SCTActionTest
{
	/**
	 * Action path that every request in this class is dispatched to.
	 */
	static final String PATH = "/admin/Admin_SCTAction.sme";

	/**
	 * Builds a request with an admin session for franchise I49; the tests send no franchise
	 * parameter, so the I49 they expect in the rows comes from this session.
	 */
	static MockHttpServletRequest request(String... params)
	{
		return Jobs.request(Admin.session("I49"), params);
	}

	/**
	 * Consultant 490011 has ID_PCENT 10 and owns one academy with one student of status 01; the
	 * commission test counts exactly that academy and student.
	 */
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CONSULTANT_MST (RAWID, NAME, USER_ID, AREA_NAME, ID_PCENT, FRANCHISE_CD, ORGANIZATION_TYPE_CD) "
				+ "VALUES (490011, '구컨', 'i4sct', '구구', 10, 'I49', 'AC')");
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, PRESIDENT, CONSULTANT_RAWID, FRANCHISE_CD) VALUES (490001, '사구구 학원', '구원장', 490011, 'I49')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, ACADEMY_RAWID, USER_STATUS_CD) VALUES (490101, '구학생', 490001, '01')");
	}

	@SuppressWarnings("unchecked")
	@Test
	void consultantsAreAddedCheckedListedAndEdited() throws Exception
	{
		// No franchise or organization parameter is sent, yet the row must carry I49, AC and
		// DEL_YN N; returnURL comes back as LOCATION for result.jsp.
		MockHttpServletRequest req = request("method=add_sct", "sct_name=새컨", "user_id=i4sct2", "passwd=pw", "tel_num=02-9",
				"cel_num=010-9", "area=구구", "detail_area=동", "returnURL=/admin/scts");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("등록  되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("/admin/scts", req.getAttribute("LOCATION"));
		// Raw id assigned by the insert, fetched by user id so the later steps can address the
		// row.
		String rawid = Jobs.value("SELECT RAWID FROM CONSULTANT_MST WHERE USER_ID = 'i4sct2'");
		assertEquals("I49 AC N", Jobs.value("SELECT FRANCHISE_CD || ' ' || ORGANIZATION_TYPE_CD || ' ' || DEL_YN FROM CONSULTANT_MST WHERE RAWID = ?", rawid));

		// For the user id just added, check_id is expected to set Y and forward straight to
		// returnURL.
		req = request("method=check_id", "user_id=i4sct2", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Y", req.getAttribute("check_id"));

		// sct_modify and sct_pcent_update each report success through RESULT_MSG; their combined
		// effect is checked once in the list below.
		req = request("method=sct_modify", "con_rawid=" + rawid, "sct_name=고친컨", "passwd=pw2", "area_name=구구", "del_yn=N",
				"display_yn=Y", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("수정 되었습니다.", req.getAttribute("RESULT_MSG"));
		req = request("method=sct_pcent_update", "con_rawid=" + rawid, "id_pcent=15", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("수정 되었습니다.", req.getAttribute("RESULT_MSG"));

		req = request("method=sct_list", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		Map<String, String> sct = ((List<Map<String, String>>) req.getAttribute("sct_list")).stream()
				.filter(s -> s.get("rawid").equals(rawid)).findFirst().get();
		assertEquals("고친컨 pw2 15 Y", sct.get("name") + " " + sct.get("passwd") + " " + sct.get("id_pcent") + " " + sct.get("display_yn"));
		// Only 490011 and the added consultant have franchise I49; the other tests insert under N,
		// I49A and I49B, so the count stays 2 in any test order.
		assertEquals(2, ((List<?>) req.getAttribute("sct_list")).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	void headOfficeListAddsTheDeletedHeadOfficeRow() throws Exception
	{
		// Three consultants under franchise code N: a deleted one named 본사, an active one and
		// another deleted one.
		String con = "INSERT INTO CONSULTANT_MST (RAWID, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, DEL_YN, DISPLAY_YN) VALUES (?, ?, 'N', 'AC', ?, 'Y')";
		Jobs.sql(con, 490021, "본사", "Y");
		Jobs.sql(con, 490022, "직영컨", "N");
		Jobs.sql(con, 490023, "퇴사컨", "Y");
		MockHttpServletRequest req = request("method=sct_list_a", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// Keeps raw ids starting 4900 to drop other tests' rows; the expected list keeps the
		// active row, adds the deleted 본사 row after it and leaves out the other deleted row.
		String list = ((List<Map<String, String>>) req.getAttribute("sct_list")).stream().filter(c -> c.get("rawid").startsWith("4900"))
				.map(c -> c.get("name") + ":" + c.get("del_yn") + ":" + c.get("display_yn")).toList().toString();
		assertEquals("[직영컨:N:Y, 본사:Y:Y]", list);
	}

	@SuppressWarnings("unchecked")
	@Test
	void academyPaymentsAreSearchedEnteredListedAndDeleted() throws Exception
	{
		MockHttpServletRequest req = request("method=search_aca", "category=president", "s_value=구원장", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// A search by president name resolves to academy 490001.
		assertEquals("490001", ((List<Map<String, String>>) req.getAttribute("select_academy")).get(0).get("academy_rawid"));

		// 쉼표를 넣은 금액은 저장되지 않고, 그렇다고 알린다
		req = request("method=in_money", "academy_rawid=490001", "bill_mm=203110", "money=55,000", "money_type=M", "returnURL=/admin/money");
		Jobs.run(PATH, req);
		assertEquals("등록 중 오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));
		// The same deposit without the comma is accepted; its bill month 203110 then shows in the
		// month list from init and in sel_bill.
		req = request("method=in_money", "academy_rawid=490001", "bill_mm=203110", "money=55000", "money_type=M", "returnURL=/admin/money");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("등록이 완료 되었습니다.", req.getAttribute("RESULT_MSG"));

		req = request("method=init", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertTrue(((List<Map<String, String>>) req.getAttribute("init")).stream().anyMatch(m -> m.get("bill_mm").equals("203110")));

		req = request("method=sel_bill", "bill_mm=203110", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		Map<String, String> bill = ((List<Map<String, String>>) req.getAttribute("sel_bill")).get(0);
		assertEquals("사구구 학원 M 55000", bill.get("aca_name") + " " + bill.get("money_type") + " " + bill.get("in_money"));

		// Deleting by the amt_rawid read from sel_bill removes the only 203110 deposit, so the
		// lookup below finds nothing.
		req = request("method=del_money", "amt_rawid=" + bill.get("amt_rawid"), "bill_mm=203110", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("삭제 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertNull(Jobs.value("SELECT RAWID FROM ACADEMY_MONEY_TRX WHERE BILL_MM = '203110'"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void commissionAddsMonthlyFeeShareJoinFeeCallsAndWritings() throws Exception
	{
		// Month 203109 gets a bill of 50000, a monthly fee deposit M of 110000 and a join fee
		// deposit F of 2200000, plus one paid call and one writing sale, each product paying the
		// consultant a fixed SCT_PAY.
		Jobs.sql("INSERT INTO ACADEMY_BILL_TRX (RAWID, ACADEMY_RAWID, BILL_MM, TOTAL_BILL) VALUES (490201, 490001, '203109', 50000)");
		String money = "INSERT INTO ACADEMY_MONEY_TRX (RAWID, ACADEMY_RAWID, MONEY_TYPE, IN_MONEY, BILL_MM) VALUES (?, 490001, ?, ?, '203109')";
		Jobs.sql(money, 490211, "M", 110000);
		Jobs.sql(money, 490212, "F", 2200000);
		Jobs.sql("INSERT INTO CALL_PRODUCT_MST (RAWID, PRICE, SCT_PAY) VALUES (490301, 30000, 3000)");
		Jobs.sql("INSERT INTO CALL_PAY_TRX (RAWID, ACADEMY_RAWID, CALL_PRODUCT_RAWID, PAY_YN, DEL_YN, CREATE_DT) "
				+ "VALUES (490311, 490001, 490301, 'Y', 'N', TO_DATE('2031-09-05', 'YYYY-MM-DD'))");
		Jobs.sql("INSERT INTO CALL_USER_PAY_TRX (RAWID, CALL_PAY_TRX_RAWID, USER_RAWID, CREATE_DT) VALUES (490321, 490311, 490101, TO_DATE('2031-09-05', 'YYYY-MM-DD'))");
		Jobs.sql("INSERT INTO WRITING_PRODUCT_MST (RAWID, PRICE, SCT_PAY) VALUES (490401, 20000, 2000)");
		Jobs.sql("INSERT INTO WRITING_PAY_TRX (RAWID, WRITING_PRODUCT_RAWID, ACADEMY_RAWID, CREATE_DT) VALUES (490411, 490401, 490001, TO_DATE('2031-09-07', 'YYYY-MM-DD'))");

		MockHttpServletRequest req = request("method=pay_init", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertTrue(((List<Map<String, String>>) req.getAttribute("pay_init")).size() > 0);

		// 월 수수료 110000/1.1 의 10% = 10000, 가입비 2200000 중 2100000 넘는 100000, 전화 3000, 첨삭 2000
		String expected = "1 1 50000 110000 10000 3000 2000 100000 115000";
		req = request("method=sct_money_list", "bill_mm=203109", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		Map<String, String> pay = ((List<Map<String, String>>) req.getAttribute("sct_money_list")).stream()
				.filter(p -> p.get("consultant_rawid").equals("490011")).findFirst().get();
		assertEquals(expected, commission(pay));

		// The detail view must match the list row for the same consultant and month, and its
		// per-academy list carries the same 115000 for the one academy.
		req = request("method=sct_pay_detail", "bill_mm=203109", "c_rawid=490011", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals(expected, commission(((List<Map<String, String>>) req.getAttribute("sct_pay_detail")).get(0)));
		Map<String, String> academy = ((List<Map<String, String>>) req.getAttribute("sct_pay_detail_list")).get(0);
		assertEquals("사구구 학원 115000", academy.get("aca_name") + " " + academy.get("total_pay"));
	}

	@Test
	void adminsOfTwoFranchisesAtOnceAddConsultantsToTheirOwnFranchise() throws Exception
	{
		// 400 tasks alternate between franchises I49A and I49B by the parity of i, each adding a
		// consultant with its own user id; the checks below read the results by index i.
		List<Object> msgs = Jobs.atOnce(400, i -> () -> {
			MockHttpServletRequest req = Jobs.request(Admin.session(i % 2 == 0 ? "I49A" : "I49B"), "method=add_sct", "sct_name=새컨", "user_id=i49c" + i,
					"passwd=pw", "area=구구", "returnURL=/admin/scts");
			Jobs.run(PATH, req);
			return req.getAttribute("RESULT_MSG");
		});
		// Each row must carry the franchise of the session that added it, so no request picks up
		// the other admin's franchise.
		for (int i = 0; i < 400; i++) {
			assertEquals("등록  되었습니다.", msgs.get(i));
			assertEquals(i % 2 == 0 ? "I49A" : "I49B", Jobs.value("SELECT FRANCHISE_CD FROM CONSULTANT_MST WHERE USER_ID = ?", "i49c" + i));
		}
	}

	/**
	 * Joins the commission fields in a fixed order so a list row and a detail row compare as one
	 * string.
	 */
	static String commission(Map<String, String> p)
	{
		return p.get("academy_cnt") + " " + p.get("user_cnt") + " " + p.get("total_bill") + " " + p.get("sum_total_bill") + " "
				+ p.get("id_sct_pay") + " " + p.get("call_sct_pay") + " " + p.get("writing_sct_pay") + " " + p.get("join_sct_pay") + " " + p.get("total_pay");
	}
}
