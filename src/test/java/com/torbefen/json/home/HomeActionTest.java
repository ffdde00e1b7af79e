/*
 * Tests the home endpoint, which is called with no request body and builds its answer from the
 * session and from shared rows. One-time setup creates one academy with coupon service on and a
 * notice shown to every user type. It also adds a program-update post, a student created one day
 * ahead, a monthly ranking row, a 42-coupon pool with one coupon day used today, and one mail-box
 * entry for the academy. Tests compare guest, academy-head and student views. The ranking test
 * writes HomeAction.lastCheckTime directly to force a refresh.
 */
package com.torbefen.json.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.json.Json;

/* /HomeAction.json: 홈 화면의 공지, 랭킹, 가입자와 로그인한 사용자 정보. 행 번호 665xx */
class HomeActionTest
{
	static final String PATH = "/HomeAction.json";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, ORGANIZATION_TYPE_CD, SM_COUPON_YN) VALUES (66501, '숲 학원', 'AC', 'Y')");
		Jobs.sql("INSERT INTO SM_NEWS_TRX (RAWID, TITLE, NEWS_TYPE_CD, FRANCHISE_CD, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, TYPE_C, CREATE_DT) "
				+ "VALUES (66511, '새 학기 안내', 'N', 'N', 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', SYSDATE)");
		Jobs.sql("INSERT INTO SM_PRAISE_TRX (RAWID, TITLE, REG_TYPE, MAIN_YN, DEL_YN, CREATE_DT) VALUES (66512, '프로그램 업데이트', 'PU', 'N', 'N', SYSDATE)");
		// A creation time one day ahead makes this student the newest member, and the guest test
		// expects it first in new_join.
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, CREATE_DT, DEL_YN, TUTOR_YN) VALUES (66521, '나무', 'namu665', 66501, SYSDATE + 1, 'N', 'N')");
		// The ranking month is taken from yesterday, so on the first day of a month the row
		// belongs to the previous month.
		Jobs.sql("INSERT INTO RANK_MONTHLY2_RPT (RAWID, USER_RAWID, ACADEMY_RAWID, SM_POINT, RANK_MONTH) VALUES (66531, 66521, 66501, 900, TO_CHAR(SYSDATE - 1, 'YYYYMM'))");
		Jobs.sql("INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, REMAIN_COUPON_COUNT) VALUES (66541, 66501, 'NC', 42)");
		Jobs.sql("INSERT INTO USER_COUPON_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, APPLY_DAY, COUPON_TYPE) VALUES (66542, 66501, 66521, TO_CHAR(SYSDATE, 'YYYYMMDD'), 'NC')");
		Jobs.sql("INSERT INTO MAIL_BOX_TRX (RAWID, RECEIVER_RAWID, RECEIVER_TYPE_CD) VALUES (66551, 66501, 'A')");
	}

	@Test
	void guestsSeeNoticesNewMembersAndThePeriods() throws Exception
	{
		JSONObject json = Json.call(PATH, Jobs.session(), null);
		// A session with no attributes reports its user type as the string "NULL", not as a
		// missing value.
		assertEquals("NULL", json.get("user_type"));
		// 공지와 프로그램 소식은 다른 테스트의 행과 섞여 최대 5개
		int notices = ((JSONObject) json.get("mainNotice")).size();
		assertTrue(notices >= 1 && notices <= 5, "notices " + notices);
		assertTrue(((JSONObject) json.get("programNotice")).size() >= 1);
		// Names come back with the login id masked to its first three characters, so namu665 is
		// shown as nam***.
		assertEquals("나무[nam***]", ((JSONObject) ((JSONObject) json.get("new_join")).get("row0")).get("name"));
		assertTrue(((String) json.get("week_period")).endsWith("의 주간 누적 SM"));
		assertTrue(((String) json.get("month_period")).endsWith("월 누적 SM"));
	}

	@Test
	void anAcademyHeadSeesCouponsMemosAndTheAcademyRanking() throws Exception
	{
		MockHttpSession session = Jobs.session("user_type", "A", "rawid", "66501", "academy_rawid", "66501", "user_id", "forest665", "name", "원장",
				"user_pw", "pw", "use_acaman_yn", "Y", "demo", "N");
		JSONObject json = Json.call(PATH, session, null);
		assertEquals("A", json.get("user_type"));
		// The password stored in the session must not be copied into the answer.
		assertNull(json.get("user_pw"));
		assertEquals("Y", json.get("sm_coupon_yn"));
		// 42 is the academy pool. The single coupon day dated today gives a use count of 1, and
		// memo_cnt is the string "1" from the one mail-box row addressed to the academy (type A).
		assertEquals(42, ((Number) json.get("remain_coupon_cnt")).intValue());
		assertEquals(1, ((Number) json.get("today_use_cnt")).intValue());
		assertEquals("1", json.get("memo_cnt"));
		assertEquals("Y", json.get("use_acaman_yn"));
		assertEquals("나무[nam***]", ((JSONObject) ((JSONObject) json.get("monthRanking")).get("row0")).get("name"));
	}

	@Test
	void aStudentAfterAnAcademyHeadSeesOnlyTheStudentsNotices() throws Exception
	{
		// These notices are visible only to academy heads (TYPE_A alone is Y). They are created a
		// day ahead, and two are inserted, so they fall inside the head's list of at most five.
		String news = "INSERT INTO SM_NEWS_TRX (RAWID, TITLE, NEWS_TYPE_CD, FRANCHISE_CD, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, TYPE_C, CREATE_DT) "
				+ "VALUES (?, '원장 회의 안내', 'N', 'N', 'Y', 'N', 'N', 'N', 'N', 'N', SYSDATE + 1)";
		Jobs.sql(news, 66513);
		Jobs.sql(news, 66514);
		JSONObject json = Json.call(PATH, Jobs.session("user_type", "A", "rawid", "66501", "academy_rawid", "66501"), null);
		assertTrue(json.get("mainNotice").toString().contains("원장 회의 안내"));

		// 모바일(LoginB2CAction)로 들어온 학생의 세션에는 SMCALLRUN 이 없다
		json = Json.call(PATH, Jobs.session("user_type", "S", "rawid", "66521", "academy_rawid", "66501"), null);
		assertEquals("S", json.get("user_type"));
		// The same academy seen through a student session must not list the heads-only notices.
		assertFalse(json.get("mainNotice").toString().contains("원장 회의 안내"), json.get("mainNotice").toString());
	}

	@Test
	void theSiteRankingIsRefreshedHalfAnHourAfterTheLastRefresh() throws Exception
	{
		// The first call reads the site ranking before the high-point user below exists.
		Json.call(PATH, Jobs.session(), null);
		Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID) VALUES (66522, '별', 'byul665', 66501)");
		Jobs.sql("INSERT INTO RANK_TOTAL_RPT (USER_RAWID, ACADEMY_RAWID, SM_POINT) VALUES (66522, 66501, 99999999)");

		Calendar seventyMinutesAgo = Calendar.getInstance();
		seventyMinutesAgo.add(Calendar.MINUTE, -70);
		// Moving the last check 70 minutes into the past makes the next call rebuild the ranking,
		// which should now put the 99999999-point user first.
		HomeAction.lastCheckTime = seventyMinutesAgo;
		JSONObject json = Json.call(PATH, Jobs.session(), null);
		assertEquals("별[byu***]", ((JSONObject) ((JSONObject) json.get("totalRanking")).get("row0")).get("name"));
	}
}
