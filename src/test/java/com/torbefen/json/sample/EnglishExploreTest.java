/*
 * Checks that an academy, identified only by the session's academy_rawid, can apply for English
 * Explore once with a gender choice. A second request gets an already-applied message, and a
 * session without an academy is refused.
 */
package com.torbefen.json.sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torbefen.Jobs;
import com.torbefen.json.Json;

/* /ExploreAction.json: 학원마다 한 번 English Explore 신청. 행 번호 660xx */
class EnglishExploreTest
{
	@Test
	void anAcademyAppliesOnceAndALoginIsNeeded() throws Exception
	{
		assertEquals("신청 완료되었습니다.", Json.call("/ExploreAction.json", Jobs.session("academy_rawid", "66001"), null, "gender_type=F").get("msg"));
		// The first request must store exactly one row for the academy with the chosen gender F.
		assertEquals(1, Jobs.sql("UPDATE ACADEMY_EXPLORE SET GENDER_TYPE = GENDER_TYPE WHERE ACADEMY_RAWID = 66001 AND GENDER_TYPE = 'F'"));

		// The repeat request asks for M, and its message must end with the already-applied
		// wording.
		String again = (String) Json.call("/ExploreAction.json", Jobs.session("academy_rawid", "66001"), null, "gender_type=M").get("msg");
		assertTrue(again.endsWith("에 이미 신청하셨습니다."), again);
		assertEquals("로그인이 되어있지 않습니다.", Json.call("/ExploreAction.json", Jobs.session(), null).get("msg"));
	}
}
