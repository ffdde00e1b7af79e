/*
 * Exercises the home-screen action, which fills the login box, notices, ranking, popup, to-do
 * list, LMS switch, top bar and board lists. @BeforeAll seeds one academy (30501) with a coupon
 * balance, two students who each used a coupon today, one class, a neat test, one memo to the
 * academy, ranking points, notices, a praise image and a to-do row. Most tests use the main
 * database only. The top-bar and board tests first write into a separate MariaDB connection
 * through boards, which skips the test when that connection cannot be opened. ownTitles keeps only
 * titles starting with "i3", so rows already in the shared board tables do not disturb the
 * assertions.
 */
package com.torbefen.member;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.garvetec.core.config.AppConfig;
import com.torbefen.Jobs;
import com.torbefen.Rows;
import com.torbefen.control.ActionForward;

import kr.co.garvetec.das.sql.DAS;

/* member.HomeAction: 메인 화면 조각들. 게시판(공지, 업데이트, 매뉴얼, 학원 게시판, 쪽지)은 MariaDB (.ci/mariadb 가 띄운 곳에서만) */
class HomeActionTest
{
	/**
	 * All requests go to this path, and the method parameter picks the fragment to build.
	 */
	static final String PATH = "/member/HomeAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// SM_COUPON_YN 'Y' comes back as sm_coupon_yn. HOME_NAME is NULL here, yet selectSetting
		// is expected to report the academy name as home_name.
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, IS_USED, DEL_YN, SM_COUPON_YN, ORGANIZATION_TYPE_CD, SERVER_RAWID, LMS_YN, HOME_NAME, TEL_NUMBER) VALUES (30501, '홈학원', 'A', 'N', 'Y', 'AC', 1, 'N', NULL, '0212345678')");
		// A balance of 25 is what both the login box and the top bar report as remain_coupon_cnt.
		Jobs.sql("INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, REMAIN_COUPON_COUNT) VALUES (30502, 30501, 'NC', 25)");
		String user = "INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, USER_TYPE_CD, USER_STATUS_CD, TUTOR_YN, DEL_YN) VALUES (?, 30501, ?, ?, 'S', '01', 'N', 'N')";
		Jobs.sql(user, 30511, "일등", "i3h1");
		Jobs.sql(user, 30512, "이등", "i3h2");
		// Inserts coupon uses 30521 for student 30511 and 30522 for student 30512, both dated
		// today, so today_use_cnt comes to 2.
		for (int i = 0; i < 2; i++)
			Jobs.sql("INSERT INTO USER_COUPON_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, APPLY_DAY, COUPON_TYPE) VALUES (?, 30501, ?, TO_CHAR(SYSDATE, 'YYYYMMDD'), 'NC')", 30521 + i, 30511 + i);
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (30531, 30501, 30541, '초급반', 'NC', 'N')");
		// Only student 30511 is in the class, which is the student with a neat test.
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (30532, 30531, 30511)");
		Jobs.sql("INSERT INTO NEATTEST_ACA_TRX (RAWID, ACADEMY_RAWID, PAY_YN, DEL_YN) VALUES (30551, 30501, 'Y', 'N')");
		// The test date lies far ahead, so it stays upcoming whenever the suite runs.
		// neat_testdate is expected in yyyy-MM-dd form.
		Jobs.sql("INSERT INTO NEATTEST_USER_TRX (RAWID, NEATTEST_ACA_TRX_RAWID, USER_RAWID, TESTDATE, DEL_YN) VALUES (30552, 30551, 30511, DATE '2099-05-02', 'N')");
		// One memo addressed to the academy, reported as memo_cnt "1".
		Jobs.sql("INSERT INTO MAIL_BOX_TRX (RAWID, RECEIVER_RAWID, RECEIVER_TYPE_CD) VALUES (30561, 30501, 'A')");
		// Points 90 and 70 fix the ranking order: student 30511 comes first.
		Jobs.sql("INSERT INTO RANK_TOTAL_RPT (USER_RAWID, ACADEMY_RAWID, SM_POINT) VALUES (30511, 30501, 90)");
		Jobs.sql("INSERT INTO RANK_TOTAL_RPT (USER_RAWID, ACADEMY_RAWID, SM_POINT) VALUES (30512, 30501, 70)");
		// The TYPE_A value is bound per notice. The notice with 'Y' is shown to academies and the
		// one with 'N' is not. Both have TYPE_S 'Y', so a student sees both.
		String news = "INSERT INTO SM_NEWS_TRX (RAWID, NEWS_TYPE_CD, TITLE, FRANCHISE_CD, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, TYPE_C, CREATE_DT) VALUES (?, 'N', ?, 'N', ?, 'Y', 'Y', 'Y', 'Y', 'Y', SYSDATE)";
		Jobs.sql(news, 30571, "i3 모두 공지", "Y");
		Jobs.sql(news, 30572, "i3 학생 공지", "N");
		Jobs.sql("INSERT INTO SM_PRAISE_TRX (RAWID, REG_TYPE, IMAGE_PATH, VIEW_ORDER, VIEW_YN, DEL_YN) VALUES (30581, 'VM', '/img/i3.png', 1, 'Y', 'N')");
		Jobs.sql("INSERT INTO TODO_LIST_MST (TODOJOB_CD, URL, IMAGE_NAME, MENU_GROUP) VALUES ('i3', '/academy/x.jsp', 'x.png', 'A')");
		Jobs.sql("INSERT INTO TODO_LIST_TRX (ACADEMY_RAWID, USER_ID, TODOJOB_CD, DESCRIPTION) VALUES (30501, 'i3home', 'i3', '반 배정')");
	}

	/**
	 * Academy session reused by most tests; rawid and academy_rawid are both the academy's own
	 * RAWID.
	 */
	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "30501", "academy_rawid", "30501", "user_id", "i3home", "name", "홈학원", "month_yn", "N");
	}

	@Test
	void loginBoxOfAnAcademyCountsCouponsMemosAndNeatDay()
	{
		// assertEquals compares objects, so remain_coupon_cnt and today_use_cnt must be stored as
		// Integers. memo_cnt is expected as the String "1".
		MockHttpServletRequest req = Jobs.request(academy(), "method=get_login");
		assertEquals("/main/login/academyLogin.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Y", req.getAttribute("sm_coupon_yn"));
		assertEquals(25, req.getAttribute("remain_coupon_cnt"));
		assertEquals(2, req.getAttribute("today_use_cnt"));
		assertEquals(12, req.getAttribute("availableDays"));
		assertEquals("1", req.getAttribute("memo_cnt"));
		assertEquals("2099-05-02", req.getAttribute("neat_testdate"));
	}

	@Test
	void loginBoxPerUserType()
	{
		// A session with no attributes gets the logged-out box.
		assertEquals("/main/login/logout.jsp", Jobs.run(PATH, Jobs.request(new MockHttpSession(), "method=get_login")).getURL());
		// A student's sm_point comes from the session, not from RANK_TOTAL_RPT, and is echoed back
		// as the String "90".
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "S", "rawid", "30511", "academy_rawid", "30501",
				"user_id", "i3h1", "name", "일등", "sm_point", "90"), "method=get_login");
		assertEquals("/main/login/userLogin.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("90", req.getAttribute("sm_point"));
		assertEquals("2099-05-02", req.getAttribute("neat_testdate"));
		// 관리자 세션에는 academy_rawid 가 없다
		req = Jobs.request(Jobs.session("user_type", "M", "rawid", "30001", "user_id", "i3admin", "name", "관리자"), "method=get_login");
		assertEquals("/main/login/adminLogin.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("관리자", req.getAttribute("name"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void noticesFollowTheUserType()
	{
		// For an academy, mainNotice must include the notice with TYPE_A 'Y' and exclude the one
		// with 'N'.
		MockHttpServletRequest req = Jobs.request(Jobs.session("user_type", "A", "rawid", "30501", "academy_rawid", "30501"), "method=get_news");
		assertEquals("/main/main_notice.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> notice = (List<Map<String, String>>) req.getAttribute("mainNotice");
		assertTrue(notice.stream().anyMatch(r -> r.get("title").equals("i3 모두 공지")));
		assertTrue(notice.stream().noneMatch(r -> r.get("title").equals("i3 학생 공지")));
		// 업데이트 목록의 한 인자 TO_DATE 는 Oracle 에서만: H2 에서는 빈 목록
		assertEquals(0, ((List<?>) req.getAttribute("programUpdate")).size());

		// get_notice for a student includes the student-visible notice.
		req = Jobs.request(Jobs.session("user_type", "S", "rawid", "30511", "academy_rawid", "30501"), "method=get_notice");
		assertEquals("/main/notice.jsp", Jobs.run(PATH, req).getURL());
		notice = (List<Map<String, String>>) req.getAttribute("mainNotice");
		assertTrue(notice.stream().anyMatch(r -> r.get("title").equals("i3 학생 공지")));
		// get_update needs no logged-in attributes to forward to its page.
		assertEquals("/main/update.jsp", Jobs.run(PATH, Jobs.request(new MockHttpSession(), "method=get_update")).getURL());
	}

	@Test
	@SuppressWarnings("unchecked")
	void rankingPopupAndTodo()
	{
		// mainRanking holds both students, highest points first, with sm_point as a String.
		MockHttpServletRequest req = Jobs.request(academy(), "method=get_ranking");
		assertEquals("/main/ranking.jsp", Jobs.run(PATH, req).getURL());
		List<Map<String, String>> rank = (List<Map<String, String>>) req.getAttribute("mainRanking");
		assertEquals(2, rank.size());
		assertEquals("일등", rank.get(0).get("name"));
		assertEquals("90", rank.get(0).get("sm_point"));

		// lmsTodoList forwards to the given returnURL and also fills mainRanking.
		req = Jobs.request(academy(), "method=lmsTodoList", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(2, ((List<?>) req.getAttribute("mainRanking")).size());

		// The popup is requested with no session argument, so it must work without login data.
		req = Jobs.request(null, "method=get_popup");
		assertEquals("/main/main_popup.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<Map<String, String>>) req.getAttribute("imageList")).stream().anyMatch(r -> r.get("image_path").equals("/img/i3.png")));

		// TO_DO_LIST 프로시저는 H2 에 없다: 할 일 표를 그대로 읽는다
		req = Jobs.request(academy(), "method=selectTodo", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		List<Map<String, String>> todo = (List<Map<String, String>>) req.getAttribute("todo");
		// Exactly one to-do row exists for this academy and user id.
		assertEquals(1, todo.size());
		assertEquals("/academy/x.jsp", todo.get(0).get("url"));
	}

	@Test
	void switchToNewLms() throws Exception
	{
		// The session is kept so the test can see the flag the action sets in it.
		MockHttpSession session = academy();
		// insertLMS answers "1" in the forward's return string. It sets newLMS in the session and
		// writes the server rawid and LMS_YN 'Y' into the academy row; toString shows lowercase
		// keys in select order.
		ActionForward forward = Jobs.run(PATH, Jobs.request(session, "method=insertLMS", "server_rawid=7"));
		assertEquals("1", forward.getReturnStr());
		assertEquals("Y", session.getAttribute("newLMS"));
		assertEquals("{server_rawid=7, lms_yn=Y}", Rows.one("SELECT SERVER_RAWID, LMS_YN FROM ACADEMY_MST WHERE RAWID = 30501").toString());
	}

	/* MariaDB 게시판: 접속되지 않으면 건너뛴다 */
	static void boards(String... sql) throws Exception
	{
		// The connection name comes from the dbname.mysql property. If connecting throws,
		// assumeTrue(false) aborts the test as skipped rather than failed, so conn is never null
		// below.
		Connection conn = null;
		try {
			conn = DAS.getConnection(AppConfig.getInstance().getProperty("dbname.mysql"));
		} catch (Exception e) {
			assumeTrue(false, "MariaDB (db.MYSQL) 없음: " + e.getMessage());
		}
		// Each statement runs as an update in order. The finally block closes the connection even
		// when a statement fails.
		try (Statement stmt = conn.createStatement()) {
			for (String s : sql) stmt.executeUpdate(s);
		} finally {
			conn.close();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void topBarCountsStudentsClassesCouponsAndMessages() throws Exception
	{
		// The delete within 30500 to 30599 runs first so reruns do not hit duplicate keys. Of the
		// two messages for i3home, only one is unread, giving msg_cnt "1".
		boards("DELETE FROM msg_board_trx WHERE rawid BETWEEN 30500 AND 30599",
				"INSERT INTO msg_board_trx (rawid, receiver_id, read_yn, del_yn) VALUES (30591, 'i3home', 'N', 'N'), (30592, 'i3home', 'Y', 'N')");
		ActionForward forward = Jobs.run(PATH, Jobs.request(academy(), "method=topInfo"));
		JSONObject json = (JSONObject) JSONValue.parse(forward.getReturnStr());
		// Counts come back as strings: 2 students and 1 class. remain_coupon_cnt is a JSON number,
		// which json-simple parses as Long, hence 25L.
		assertEquals("2", json.get("main_user_cnt"));
		assertEquals("1", json.get("main_class_cnt"));
		assertEquals(25L, json.get("remain_coupon_cnt"));
		assertEquals("1", json.get("msg_cnt"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void lmsBoardsManualAndAcademySettings() throws Exception
	{
		// The shared board masters with fixed rawids may already exist, so they go in with INSERT
		// IGNORE. The academy's own boards use service codes AN, AP and AD.
		boards("DELETE FROM sns_board_trx WHERE rawid BETWEEN 30500 AND 30599",
				"DELETE FROM sns_board_mst WHERE rawid BETWEEN 30500 AND 30599",
				"INSERT IGNORE INTO sns_board_mst (rawid, board_name, academy_rawid, sns_service_cd) VALUES (37, '공지', NULL, NULL), (36, '업데이트', NULL, NULL), "
						+ "(41, 'EP', NULL, NULL), (39, '롤링', NULL, NULL), (332, '매뉴얼', NULL, NULL), "
						+ "(30541, '학원 공지', 30501, 'AN'), (30542, '학원 사진', 30501, 'AP'), (30543, '학원 자료', 30501, 'AD')",
				"INSERT INTO sns_board_trx (rawid, sns_board_rawid, title, status_name, content_priority, content_auth, category_name, tag1, create_dt) VALUES "
						+ "(30501, 37, 'i3 공지', '게시', '1', '11111', NULL, NULL, NOW()), (30502, 41, 'i3 EP 숨김', '대기', '0', '11111', NULL, NULL, NOW()), "
						+ "(30503, 41, 'i3 EP', '게시', '0', '11111', NULL, NULL, NOW()), (30504, 39, 'i3 진행중', '진행중', '0', '11111', NULL, NULL, NOW()), "
						+ "(30505, 332, 'i3 원장 10', NULL, NULL, '11000', '시작', '10', NOW()), (30506, 332, 'i3 원장 9', NULL, NULL, '11000', '시작', '9', NOW()), "
						+ "(30507, 332, 'i3 학생', NULL, NULL, '10011', '학습', '1', NOW()), (30508, 30541, 'i3 학원 공지', NULL, NULL, NULL, NULL, NULL, NOW())");

		MockHttpServletRequest req = Jobs.request(academy(), "method=selectBoard", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		// Of the two EP posts, only the one with status '게시' is listed; the '대기' post is left out.
		assertEquals("[i3 EP]", ownTitles(req, "rowset_EP").toString());
		assertEquals("[i3 공지]", ownTitles(req, "rowset_notice").toString());

		req = Jobs.request(academy(), "method=mainRoll", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// The rolling list shows the post whose status is '진행중'.
		assertEquals("[i3 진행중]", ownTitles(req, "rowset").toString());

		req = Jobs.request(academy(), "method=selectManual", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// The post with content_auth '10011' is not listed for the academy session. The manual
		// posts are expected with tag1 '9' before '10', which plain text ordering would reverse.
		assertEquals("[i3 원장 9, i3 원장 10]", ownTitles(req, "rowset").toString());
		assertTrue(((List<Map<String, String>>) req.getAttribute("category")).stream().anyMatch(r -> r.get("category_name").equals("시작")));

		req = Jobs.request(academy(), "method=selectSetting", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// home_name is read from the first settings row, and rowset_AN lists posts of the
		// academy's AN board.
		assertEquals("홈학원", ((List<Map<String, String>>) req.getAttribute("rowset")).get(0).get("home_name"));
		assertEquals("[i3 학원 공지]", ownTitles(req, "rowset_AN").toString());
	}

	/* 이 테스트가 넣은 글(제목 i3 ...)만 */
	@SuppressWarnings("unchecked")
	static List<String> ownTitles(MockHttpServletRequest req, String name)
	{
		// Every row must carry a non-null title, or startsWith throws. toList returns an
		// unmodifiable list.
		return ((List<Map<String, String>>) req.getAttribute(name)).stream().map(r -> r.get("title")).filter(t -> t.startsWith("i3")).toList();
	}
}
