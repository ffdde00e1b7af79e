/*
 * Checks the public franchise pages at /franchise/SmFranchise.sme. The seed adds area code I8Z and
 * three consultants: a Jeju one with FRANCHISE_CD N, and two under I8FR in Seoul and Busan. It
 * also adds two I8Z academies, only one of them with DISPLAY_YN Y.
 */
package com.torbefen.franchise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

@SuppressWarnings("unchecked")
class SmFranchiseTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME) VALUES ('AREA', 'I8Z', '제주')");
		String consultant = "INSERT INTO CONSULTANT_MST (RAWID, NAME, TEL_NUMBER, AREA_NAME, DETAIL_AREA, FRANCHISE_CD, ORGANIZATION_TYPE_CD, DISPLAY_YN, DEL_YN) "
				+ "VALUES (?, ?, '02-000-0000', ?, ?, ?, 'AC', 'Y', 'N')";
		Jobs.sql(consultant, 87101, "제주 지사", "[제주] 제주시", "제주시", "N");
		Jobs.sql(consultant, 87102, "강남 지사", "[서울] 강남", "강남구", "I8FR");
		Jobs.sql(consultant, 87103, "해운대 지사", "[부산] 해운대", "해운대구", "I8FR");
		String academy = "INSERT INTO ACADEMY_MST (RAWID, NAME, ADDRESS1, CONSULTANT_RAWID, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD, DISPLAY_YN, DEL_YN, IS_USED) "
				+ "VALUES (?, ?, '제주시 1', 87101, 'I8Z', 'N', 'AC', ?, 'N', 'A')";
		Jobs.sql(academy, 87101, "한라 학원", "Y");
		// DISPLAY_YN N keeps this academy out of the join list.
		Jobs.sql(academy, 87102, "숨은 학원", "N");
	}

	@Test
	void joinListShowsTheAreasDisplayedMemberAcademies() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(null, "method=join_list", "area_cd=I8Z", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run("/franchise/SmFranchise.sme", req).getURL());
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("result");
		assertEquals(1, list.size());
		// area_name matches the code name for I8Z rather than the consultant's bracketed AREA_NAME
		// [제주] 제주시.
		assertEquals("제주", list.get(0).get("area_name"));
		assertEquals("한라 학원", list.get(0).get("academy_name"));
		assertEquals("제주시 1", list.get(0).get("address"));
	}

	@Test
	void bossListSplitsTheCapitalAreaFromTheRest() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(null, "method=boss_list", "franchise_cd=I8FR", "returnURL=/common/view.jsp");
		Jobs.run("/franchise/SmFranchise.sme", req);
		// The Jeju consultant has FRANCHISE_CD N, so only the two I8FR consultants are split: [서울]
		// 강남 goes into boss_list and [부산] 해운대 into boss_list_1.
		List<HashMap<String, String>> capital = (List<HashMap<String, String>>) req.getAttribute("boss_list");
		List<HashMap<String, String>> others = (List<HashMap<String, String>>) req.getAttribute("boss_list_1");
		assertEquals(1, capital.size());
		assertEquals("강남 지사", capital.get(0).get("name"));
		assertEquals(1, others.size());
		assertEquals("해운대구", others.get(0).get("detail_area"));
	}
}
