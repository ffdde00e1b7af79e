/*
 * Tests the consultant's academy manager action: access control, listing and detail of the
 * consultant's academies, changing an academy's user limit, the usage count view and the monthly
 * settlement. Most requests name their JSP through returnURL. Results are read from request
 * attributes, or straight from ACADEMY_MST through DAS3 for the limit change.
 */
package com.torbefen.consultant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import kr.co.garvetec.das.sql.DAS3;

/* 본부장 79001(정산 비율 10%), 담당 학원 79011 (학생 2명, 강사 1명), 2024년 4월 매출 */
@SuppressWarnings("unchecked")
class ConsultantAcademyManagerTest
{
	static final String PATH = "/SCT/ConsultantAcademyManager.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CONSULTANT_MST (RAWID, NAME, USER_ID, FRANCHISE_CD, ID_PCENT, DEL_YN) VALUES (79001, '남본부', 'nam79', 'N', 10, 'N')");
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, PRESIDENT, CONSULTANT_RAWID, IS_USED, DEL_YN, USER_COUNT, CREATE_DT) VALUES (79011, '새벽학원', '남원장', 79001, 'A', 'N', 30, DATE '2023-01-02')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, TUTOR_STATUS_CD) VALUES (79021, 79011, '구강사', '01')");
		String user = "INSERT INTO USER_MST (RAWID, NAME, ACADEMY_RAWID, USER_STATUS_CD, DEL_YN, TUTOR_YN) VALUES (?, ?, 79011, '01', 'N', 'N')";
		Jobs.sql(user, 79031, "학생1");
		Jobs.sql(user, 79032, "학생2");
		Jobs.sql("INSERT INTO ACADEMY_BILL_TRX (RAWID, ACADEMY_RAWID, BILL_MM, TOTAL_BILL) VALUES (79101, 79011, '202404', 110000)");
		// Both money rows share BILL_MM 202404, the month that pay_month settles in the last test.
		Jobs.sql("INSERT INTO ACADEMY_MONEY_TRX (ACADEMY_RAWID, BILL_MM, MONEY_TYPE, IN_MONEY) VALUES (79011, '202404', 'M', 110000)");
		Jobs.sql("INSERT INTO ACADEMY_MONEY_TRX (ACADEMY_RAWID, BILL_MM, MONEY_TYPE, IN_MONEY) VALUES (79011, '202404', 'F', 2200000)");
	}

	/**
	 * Session of consultant 79001, the consultant linked to academy 79011 through
	 * CONSULTANT_RAWID.
	 */
	static MockHttpSession consultant()
	{
		return Jobs.session("rawid", "79001", "user_type", "C");
	}

	@Test
	void onlyConsultantsMayUseIt()
	{
		// An academy session of type A is sent to the common error page with the consultant-only
		// message.
		MockHttpServletRequest req = Jobs.request(Jobs.session("rawid", "1", "user_type", "A"), "method=academyList");
		assertEquals("/common/error.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("본부장만 사용할 수 있는 메뉴입니다.", req.getAttribute("ERROR_MSG"));
	}

	@Test
	void academiesAreListedShownAndTheirLimitChanged() throws Exception
	{
		// The forward URL is whatever returnURL names.
		MockHttpServletRequest req = Jobs.request(consultant(), "method=academyList", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("새벽학원", ((List<HashMap<String, String>>) req.getAttribute("academy_list")).get(0).get("name"));

		req = Jobs.request(consultant(), "method=academyInfo", "academy_rawid=79011", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// IS_USED 'A' comes back as the label 사용중, and tutor_cnt counts the one tutor row.
		// CREATE_DT comes back formatted as yyyy-MM-dd.
		HashMap<String, String> info = ((List<HashMap<String, String>>) req.getAttribute("academyInfo")).get(0);
		assertEquals("사용중", info.get("IS_USED"));
		assertEquals("1", info.get("tutor_cnt"));
		assertEquals("2023-01-02", info.get("create_dt"));

		// Raises USER_COUNT from 30 to 45 and reads the value back directly from the table.
		req = Jobs.request(consultant(), "method=modifyAcademy", "academy_rawid=79011", "user_count=45");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("수정되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("45", ((java.util.Map<String, String>) new DAS3("SM").select(null, "SELECT USER_COUNT FROM ACADEMY_MST WHERE RAWID = 79011", null).get(0)).get("user_count"));
		// A non-numeric count yields the error message instead of an update.
		req = Jobs.request(consultant(), "method=modifyAcademy", "academy_rawid=79011", "user_count=many");
		Jobs.run(PATH, req);
		assertEquals("오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));
	}

	@Test
	void usageCountsRunOnOracleOnly()
	{
		// Admin_AcademyUserAction.getAcademyUseCount: XMLAGG
		MockHttpServletRequest req = Jobs.request(consultant(), "method=academy_userInfo", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		// The usage count list is expected to be empty here.
		assertTrue(((List<?>) req.getAttribute("academyUserCount")).isEmpty());
	}

	@Test
	void settlementPaysTheRateOfMonthlyFeesAndTheJoinFeeOverTheBase()
	{
		MockHttpServletRequest req = Jobs.request(consultant(), "method=month_list", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertTrue(((List<HashMap<String, String>>) req.getAttribute("month_list")).stream().anyMatch(m -> "202404".equals(m.get("bill_mm"))));

		// c_rawid names the consultant whose month is settled, here the same 79001 as the session.
		req = Jobs.request(consultant(), "method=pay_month", "c_rawid=79001", "month=202404", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		HashMap<String, Integer> total = ((List<HashMap<String, Integer>>) req.getAttribute("total_pay")).get(0);
		// One academy and its two active students are counted, and total_pay is the sum of the two
		// parts: 10000 + 100000 = 110000.
		assertEquals(1, total.get("academy_cnt"));
		assertEquals(2, total.get("id_cnt"));
		assertEquals(10000, total.get("id_sct_pay"));
		assertEquals(100000, total.get("join_sct_pay"));
		assertEquals(110000, total.get("total_pay"));
		HashMap<String, String> academy = ((List<HashMap<String, String>>) req.getAttribute("academy_total_pay")).get(0);
		assertEquals("새벽학원", academy.get("name"));
		assertEquals("10000", academy.get("m_money_pay"));
	}
}
