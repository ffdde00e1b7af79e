package com.torbefen.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

/* /admin/AcademyManager.sme (AdminAcademyAction): 학원 찾기, 상세, 수정. RAWID 410xxx, 지역 I41, 프랜차이즈 I4F */
class AdminAcademyActionTest
{
	static final String PATH = "/admin/AcademyManager.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, USE_YN) VALUES ('FRANCHISE_CD', 'I4F', '사과어학원', 'Y')");
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, USE_YN) VALUES ('AREA', 'I41', '사구', 'Y')");
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD, BILL_YN, IS_USED) "
				+ "VALUES (?, ?, ?, 'I41', 'I4F', 'AC', 'Y', 'A')";
		Jobs.sql(academy, 410001, "사과 본점", "apple1");
		Jobs.sql(academy, 410002, "사과 분점", "apple2");
	}

	@SuppressWarnings("unchecked")
	@Test
	void brandAndAcademyListsFindTheFranchiseAcademies() throws Exception
	{
		MockHttpServletRequest req = Admin.request("method=get_brand_list", "brand_type=FR", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> brands = (List<Map<String, String>>) req.getAttribute("brand_list");
		assertEquals(1, brands.stream().filter(b -> "I4F".equals(b.get("code")) && "사과어학원".equals(b.get("name"))).count());

		req = Admin.request("method=get_academy_list", "brand_type_cd1=FR", "brand_list0=I4F", "area_cd=", "search_div=NAME",
				"search_word=본점", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		List<Map<String, String>> academies = (List<Map<String, String>>) req.getAttribute("academy_list");
		assertEquals(1, academies.size());
		assertEquals("410001", academies.get(0).get("rawid"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void academyInfoCountsActiveUsersAndTutors() throws Exception
	{
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, ACADEMY_RAWID, USER_STATUS_CD) VALUES (410101, '학생1', 410002, '01')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, ACADEMY_RAWID, USER_STATUS_CD) VALUES (410102, '학생2', 410002, '03')");
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, ACADEMY_RAWID, USER_STATUS_CD) VALUES (410103, '퇴원생', 410002, '02')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, NAME, ACADEMY_RAWID, TUTOR_STATUS_CD) VALUES (410201, '강사', 410002, '01')");
		Jobs.sql("INSERT INTO COUPON_PLAN_MST (RAWID, PRICE, FRANCHISE_CD, COUPON_PLAN_CD, CHARGE_TYPE_CD, COUPON_TYPE, ACADEMY_RAWID) "
				+ "VALUES (410301, 9000, 'N', 'P', 'SM', 'NC', 410002)");

		MockHttpServletRequest req = Admin.request("method=get_academy_info", "academy_rawid=410002", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		Map<String, String> info = (Map<String, String>) req.getAttribute("academy_info");
		assertEquals("사과 분점", info.get("name"));
		assertEquals("2", info.get("user_cnt"));
		assertEquals("1", info.get("tutor_cnt"));
		assertEquals("FR", info.get("brand_type_cd"));
		assertEquals("9000", info.get("coupon_price"));
		assertEquals("미지정", info.get("consultant_name"));
	}

	@Test
	void saveAcademyUpdatesTheAcademyAndWritesItsHistory() throws Exception
	{
		MockHttpServletRequest req = Admin.request("method=save_academy", "academy_rawid=410001", "user_rawid=41001", "user_type=M",
				"rdo_coupon_use_yn=Y", "txt_coupon_start_dt=2030-03-01", "sel_coupon_price=12000", "pay_cd=", "monthType=",
				"description=계약 갱신", "is_used=C", "academy_used=A", "brand_type_cd2=FR", "brand_list1=I4F", "address1=서울",
				"address2=1층", "tel_number=02-111", "area_cd2=I41", "bill_yn=Y", "base_price=30000", "bill_start_dt=2030-01-01",
				"contract_period=12", "signboard_name=사과", "sticker_name=스티커", "sticker_phonenumber=010", "set_type=B",
				"homepage_yn=Y", "smmultipc=Y", "smwing_yn=N", "smwing_dt=");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("학원 정보 수정이 완료 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("parent.get_academy_list()", req.getAttribute("ACTION"));

		assertEquals("C", Admin.one("SELECT IS_USED FROM ACADEMY_MST WHERE RAWID = 410001"));
		assertEquals("C", Admin.one("SELECT PAY_CD FROM ACADEMY_MST WHERE RAWID = 410001"));
		assertEquals("2030-03-01", Admin.one("SELECT TO_CHAR(SM_COUPON_START_DT, 'YYYY-MM-DD') FROM ACADEMY_MST WHERE RAWID = 410001"));
		assertEquals("A>C 계약 갱신", Admin.one("SELECT FROM_ACADEMY_IS_USED || '>' || TO_ACADEMY_IS_USED || ' ' || DESCRIPTION "
				+ "FROM ACADEMY_STATUS_TRX WHERE ACADEMY_RAWID = 410001"));
		assertEquals("Y", Admin.one("SELECT COUPON_USE_YN FROM ACADEMY_COUPON_USE_HST WHERE ACADEMY_RAWID = 410001"));
		assertEquals("12000", Admin.one("SELECT TO_PRICE FROM ACADEMY_COUPON_PRICE_HST WHERE ACADEMY_RAWID = 410001 AND FROM_PRICE = 0"));
		assertEquals("12000", Admin.one("SELECT PRICE FROM COUPON_PLAN_MST WHERE ACADEMY_RAWID = 410001"));
		assertEquals("Y 스티커 N", Admin.one("SELECT STICKER_YN || ' ' || STICKER_NAME || ' ' || TRIAL_YN FROM ACADEMY_SUPPORT_INFO WHERE ACADEMY_RAWID = 410001"));
		assertEquals("5", Admin.one("SELECT COUNT(*) FROM ACADEMY_TEST_MST WHERE ACADEMY_RAWID = 410001"));
	}
}
