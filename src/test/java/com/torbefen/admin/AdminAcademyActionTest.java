/*
 * Checks /admin/AcademyManager.sme as the head-office admin from Admin. It covers searching
 * academies by brand type, area and search column, reading one academy's details, and saving an
 * academy's settings together with the history rows written alongside. The seeded rows, all in
 * area I41, are: 410001 and 410002 in franchise I4F, 410003 and 410005 as billed non-franchise
 * academies, and 410004 as a trial academy. The save tests read single values back through
 * Jobs.value and change rows of 410001, 410003 and 410006 for good.
 */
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
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD, BILL_YN) VALUES (410003, '직영 학원', 'I41', 'N', 'AC', 'Y')");
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD, BILL_YN) VALUES (410004, '체험 학원', 'I41', 'N', 'AC', 'N')");
		Jobs.sql("INSERT INTO ACADEMY_SUPPORT_INFO (RAWID, ACADEMY_RAWID, TRIAL_YN) VALUES (410401, 410004, 'Y')");
		// The doubled quote stores the name Kim's, which the search test looks up by a word
		// containing an apostrophe.
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD, BILL_YN) VALUES (410005, 'Kim''s 학원', 'I41', 'N', 'AC', 'Y')");
	}

	@SuppressWarnings("unchecked")
	static String academies(String... params)
	{
		MockHttpServletRequest req = Admin.request(params);
		Jobs.run(PATH, req);
		// Reduces academy_list to its rawid values in returned order, giving strings such as
		// "[410005, 410003]", so each check compares both the ids and their order.
		return ((List<Map<String, String>>) req.getAttribute("academy_list")).stream().map(a -> a.get("rawid")).toList().toString();
	}

	@Test
	void academyListFiltersByBrandTypeAndIgnoresAnUnsafeSearchColumn() throws Exception
	{
		// SM with an empty search word returns the two billed non-franchise academies, with the
		// higher rawid first, and leaves out the trial academy 410004.
		assertEquals("[410005, 410003]", academies("method=get_academy_list", "brand_type_cd1=SM", "area_cd=I41", "search_word="));
		// A search word containing an apostrophe still finds 410005 by NAME.
		assertEquals("[410005]", academies("method=get_academy_list", "brand_type_cd1=SM", "area_cd=I41", "search_div=NAME", "search_word=Kim's"));
		// Trial returns 410004, the only academy with an ACADEMY_SUPPORT_INFO row whose TRIAL_YN
		// is Y.
		assertEquals("[410004]", academies("method=get_academy_list", "brand_type_cd1=Trial", "area_cd=I41", "search_word="));
		// FR with brand_list0=I4F keeps that franchise. The USER_ID search for APPLE2 matches the
		// stored apple2, so case is ignored.
		assertEquals("[410002]", academies("method=get_academy_list", "brand_type_cd1=FR", "brand_list0=I4F", "area_cd=",
				"search_div=USER_ID", "search_word=APPLE2"));
		// search_div 는 SQL 에 바로 붙으므로 열 이름 꼴이 아니면 검색 조건 없이 찾는다
		assertEquals("[410001, 410002]", academies("method=get_academy_list", "brand_type_cd1=FR", "brand_list0=I4F", "area_cd=",
				"search_div=NAME OR 1=1", "search_word=본점"));
	}

	@Test
	void saveAcademyOnMonthlyPaySetsTheCashProductAndRollsBackForAnUnknownAcademy() throws Exception
	{
		// These are the fields shared by both saves. academy_rawid and pay_cd are added per
		// request, so the same array serves both the existing academy and the unknown one.
		String[] form = { "method=save_academy", "user_rawid=41001", "user_type=M", "rdo_coupon_use_yn=N", "txt_coupon_start_dt=",
				"monthType=50000", "description=", "is_used=A", "brand_type_cd2=SM", "area_cd2=I41", "bill_yn=Y", "signboard_name=",
				"sticker_name=", "sticker_phonenumber=", "smmultipc=N", "smwing_yn=N" };
		MockHttpServletRequest req = Jobs.request(Admin.session("N"), form);
		req.addParameter("academy_rawid", "410003");
		req.addParameter("pay_cd", "M");
		// With pay_cd M and coupon choice N, the academy keeps SM_COUPON_YN N and gets a monthly
		// cash product (CASH_TYPE_CD MC) priced from monthType 50000. No coupon-use history is
		// written.
		Jobs.run(PATH, req);
		assertEquals("학원 정보 수정이 완료 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("M N N", Jobs.value("SELECT PAY_CD || ' ' || SM_COUPON_YN || ' ' || FRANCHISE_CD FROM ACADEMY_MST WHERE RAWID = 410003"));
		assertEquals("50000", Jobs.value("SELECT TOT_PRICE FROM ACADEMY_CASH_PRODUCT_MST WHERE ACADEMY_RAWID = 410003 AND CASH_TYPE_CD = 'MC'"));
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM ACADEMY_COUPON_USE_HST WHERE ACADEMY_RAWID = 410003"));

		// An academy rawid with no ACADEMY_MST row gets the error message. No ACADEMY_SUPPORT_INFO
		// row remains for it, so writes made within the save do not survive the failure.
		req = Jobs.request(Admin.session("N"), form);
		req.addParameter("academy_rawid", "419999");
		req.addParameter("pay_cd", "N");
		Jobs.run(PATH, req);
		assertEquals("학원 정보 수정 중 오류가 발생하였습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM ACADEMY_SUPPORT_INFO WHERE ACADEMY_RAWID = 419999"));
	}

	@Test
	void saveAcademyWithoutTheCouponChoiceStoresASchool() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD, BILL_YN) VALUES (410006, '사과 학교', 'I41', 'N', 'AC', 'Y')");
		// Without rdo_coupon_use_yn and with an empty pay_cd, the stored PAY_CD is N.
		// brand_type_cd2=SC becomes ORGANIZATION_TYPE_CD, and brand_list1 supplies FRANCHISE_CD
		// I4F.
		MockHttpServletRequest req = Admin.request("method=save_academy", "academy_rawid=410006", "user_rawid=41001", "user_type=M",
				"pay_cd=", "description=", "is_used=A", "brand_type_cd2=SC", "brand_list1=I4F", "area_cd2=I41", "bill_yn=Y",
				"signboard_name=", "sticker_name=", "sticker_phonenumber=", "smmultipc=N", "smwing_yn=N");
		Jobs.run(PATH, req);
		assertEquals("학원 정보 수정이 완료 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("SC I4F N", Jobs.value("SELECT ORGANIZATION_TYPE_CD || ' ' || FRANCHISE_CD || ' ' || PAY_CD FROM ACADEMY_MST WHERE RAWID = 410006"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void brandAndAcademyListsFindTheFranchiseAcademies() throws Exception
	{
		MockHttpServletRequest req = Admin.request("method=get_brand_list", "brand_type=FR", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> brands = (List<Map<String, String>>) req.getAttribute("brand_list");
		// The check filters to I4F, so other franchise codes in the list do not affect it. Exactly
		// one entry must pair that code with its name.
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
		// Of the three users of 410002, statuses 01 and 03 are counted and 02 is not, giving
		// user_cnt 2. The one tutor with status 01 gives tutor_cnt 1.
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
		// brand_type_cd is FR for this I4F academy. coupon_price 9000 comes from the academy's own
		// COUPON_PLAN_MST row, and with no consultant set the name is 미지정.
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
		// This save answers on resultNaction.jsp with an ACTION that reloads the academy list in
		// the parent frame.
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("학원 정보 수정이 완료 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("parent.get_academy_list()", req.getAttribute("ACTION"));

		// IS_USED moves from academy_used A to is_used C, and ACADEMY_STATUS_TRX logs the change
		// as A>C with the description.
		assertEquals("C", Jobs.value("SELECT IS_USED FROM ACADEMY_MST WHERE RAWID = 410001"));
		// PAY_CD becomes C because pay_cd is empty and the coupon choice is Y. By comparison, the
		// school save with no coupon choice stored N, and the monthly save kept M.
		assertEquals("C", Jobs.value("SELECT PAY_CD FROM ACADEMY_MST WHERE RAWID = 410001"));
		assertEquals("2030-03-01", Jobs.value("SELECT TO_CHAR(SM_COUPON_START_DT, 'YYYY-MM-DD') FROM ACADEMY_MST WHERE RAWID = 410001"));
		assertEquals("A>C 계약 갱신", Jobs.value("SELECT FROM_ACADEMY_IS_USED || '>' || TO_ACADEMY_IS_USED || ' ' || DESCRIPTION "
				+ "FROM ACADEMY_STATUS_TRX WHERE ACADEMY_RAWID = 410001"));
		assertEquals("Y", Jobs.value("SELECT COUPON_USE_YN FROM ACADEMY_COUPON_USE_HST WHERE ACADEMY_RAWID = 410001"));
		// The first coupon price is logged as a change from 0 to 12000, and the academy gets its
		// own COUPON_PLAN_MST row at that price.
		assertEquals("12000", Jobs.value("SELECT TO_PRICE FROM ACADEMY_COUPON_PRICE_HST WHERE ACADEMY_RAWID = 410001 AND FROM_PRICE = 0"));
		assertEquals("12000", Jobs.value("SELECT PRICE FROM COUPON_PLAN_MST WHERE ACADEMY_RAWID = 410001"));
		// With a sticker name given, STICKER_YN is Y, and TRIAL_YN is N. The same save leaves five
		// ACADEMY_TEST_MST rows for the academy.
		assertEquals("Y 스티커 N", Jobs.value("SELECT STICKER_YN || ' ' || STICKER_NAME || ' ' || TRIAL_YN FROM ACADEMY_SUPPORT_INFO WHERE ACADEMY_RAWID = 410001"));
		assertEquals("5", Jobs.value("SELECT COUNT(*) FROM ACADEMY_TEST_MST WHERE ACADEMY_RAWID = 410001"));
	}
}
