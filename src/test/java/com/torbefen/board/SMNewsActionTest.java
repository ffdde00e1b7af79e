/*
 * Covers /board/SMNewsAction.sme for franchise F75, using sessions that differ only in user_type.
 * The two seeded notices differ only in TYPE_A, so an academy session sees one and an admin
 * session sees both. Stored rows are checked through the news helper, which runs a raw WHERE
 * clause against SM_NEWS_TRX. The write test creates a post on its own board type W75 and then
 * modifies it, sets its read count and deletes it by the same rawid, so its steps depend on that
 * order.
 */
package com.torbefen.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import kr.co.garvetec.das.sql.DAS3;

/* 가맹 'F75' 의 공지(N): 75001 은 모두에게, 75002 는 관리자와 학생에게만 */
@SuppressWarnings("unchecked")
class SMNewsActionTest
{
	static final String PATH = "/board/SMNewsAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// The placeholders are RAWID, TITLE and TYPE_A. READ_COUNT starts at 3 so that reading can
		// be seen to add one.
		String news = "INSERT INTO SM_NEWS_TRX (RAWID, TITLE, NEWS_TYPE_CD, NOTE, READ_COUNT, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, TYPE_C, FRANCHISE_CD, CREATE_DT) "
				+ "VALUES (?, ?, 'N', '본문', 3, ?, 'Y', 'Y', 'Y', 'Y', 'Y', 'F75', SYSDATE)";
		Jobs.sql(news, 75001, "전체 공지", "Y");
		Jobs.sql(news, 75002, "학생 공지", "N");
	}

	static MockHttpSession session(String type)
	{
		// Every session uses user rawid 75100 and franchise F75. Only the user type changes.
		return Jobs.session("rawid", "75100", "user_type", type, "f_cd", "F75");
	}

	static Map<String, String> news(String where) throws Exception
	{
		// The where text is appended as written. A null return, rather than an exception, means no
		// row matched, which the delete check relies on.
		List<Map<String, String>> rows = new DAS3("SM").select(null, "SELECT * FROM SM_NEWS_TRX WHERE " + where, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Test
	void listShowsThePostsForTheUserTypeAndReadCountsTheVisit() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(session("A"), "method=list", "board_type=N", "returnURL=/board/news/list.jsp");
		// The list forwards to list_1.jsp, not the list.jsp given as returnURL.
		assertEquals("/board/news/list_1.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("전체 공지"), Jobs.column(req, "record", "jobName", "TITLE"));
		req = Jobs.request(session("M"), "method=list", "board_type=N", "returnURL=/board/news/list.jsp");
		Jobs.run(PATH, req);
		assertEquals(2, Jobs.column(req, "record", "jobName", "TITLE").size());

		// Reading 75002 by rawid works for an academy even though its list hides that notice, and
		// it raises read_count from 3 to 4.
		req = Jobs.request(session("A"), "method=read", "rawid=75002", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("학생 공지", ((List<Map<String, String>>) req.getAttribute("boardRead")).get(0).get("title"));
		assertEquals("4", news("RAWID = 75002").get("read_count"));
	}

	@Test
	void adminWritesEditsAndDeletesANews() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(session("M"), "method=write", "board_type=W75", "title=새 교재 출시", "note=It's here", "TYPE_A=Y", "TYPE_AT=Y",
				"TYPE_T=Y", "TYPE_S=N", "TYPE_P=N", "TYPE_C=N", "returnURL=/common/result.jsp");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("게시물이 정상적으로 등록되었습니다.", req.getAttribute("RESULT_MSG"));
		// LOCATION leads back to page 1 of the list for the same board_type.
		assertTrue(((String) req.getAttribute("LOCATION")).startsWith("/board/SMNewsAction.sme?board_type=W75&currentPage=1&returnURL=/admin/board_news_l.jsp&method=list"));
		Map<String, String> row = news("NEWS_TYPE_CD = 'W75'");
		assertEquals("It's here", row.get("note"));
		assertEquals("N", row.get("franchise_cd"));	// 글쓰기는 FRANCHISE_CD 파라미터, 없으면 N
		String rawid = row.get("rawid");

		// The checkbox value intro_yn=on is stored as Y.
		req = Jobs.request(session("M"), "method=modify", "board_type=W75", "rawid=" + rawid, "title=새 교재 출시 (수정)", "note=It's here", "TYPE_A=Y", "intro_yn=on", "summary=요약", "returnURL=/common/result.jsp");
		Jobs.run(PATH, req);
		assertEquals("게시물이 정상적으로 수정되었습니다.", req.getAttribute("RESULT_MSG"));
		row = news("RAWID = " + rawid);
		assertEquals("새 교재 출시 (수정)", row.get("title"));
		assertEquals("Y", row.get("intro_yn"));

		// simple_update sets read_count directly to the given value, here 50.
		req = Jobs.request(session("M"), "method=simple_update", "simple_update_rawid=" + rawid, "read_count=50", "returnURL=/common/result.jsp");
		Jobs.run(PATH, req);
		assertEquals("수정되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("50", news("RAWID = " + rawid).get("read_count"));

		// With flag=Y the row leaves SM_NEWS_TRX and exactly one copy lands in SM_NEWS_DEL_TRX.
		req = Jobs.request(session("M"), "method=delete", "board_type=W75", "rawid=" + rawid, "flag=Y", "returnURL=/common/result.jsp");
		Jobs.run(PATH, req);
		assertEquals("게시물이 정상적으로 삭제되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals(null, news("RAWID = " + rawid));
		assertEquals(1, new DAS3("SM").select(null, "SELECT * FROM SM_NEWS_DEL_TRX WHERE RAWID = " + rawid, null).size());
	}

	@Test
	void deleteWithoutTheFlagIsCancelledAndKeepsThePost() throws Exception
	{
		// flag=N cancels the delete, and the notice keeps its title.
		MockHttpServletRequest req = Jobs.request(session("M"), "method=delete", "board_type=N", "rawid=75001", "flag=N", "returnURL=/common/result.jsp");
		Jobs.run(PATH, req);
		assertEquals("삭제가 취소되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("전체 공지", news("RAWID = 75001").get("title"));
	}

	@Test
	void listsOfTwoFranchisesAtOnceKeepTheirOwnNotices() throws Exception
	{
		// A notice of franchise F76, so the two franchises' lists differ.
		Jobs.sql("INSERT INTO SM_NEWS_TRX (RAWID, TITLE, NEWS_TYPE_CD, NOTE, READ_COUNT, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, TYPE_C, FRANCHISE_CD, CREATE_DT) "
				+ "VALUES (75003, '다른 가맹 공지', 'N', '본문', 0, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'F76', SYSDATE)");
		// Even indices use an F75 academy session and odd ones F76. F75 sees only 75001, because
		// 75002 has TYPE_A N, and F76 sees only 75003.
		List<List<String>> titles = Jobs.atOnce(400, i -> () -> {
			MockHttpServletRequest req = Jobs.request(Jobs.session("rawid", "75100", "user_type", "A", "f_cd", i % 2 == 0 ? "F75" : "F76"), "method=list", "board_type=N", "returnURL=/board/news/list.jsp");
			Jobs.run(PATH, req);
			return Jobs.column(req, "record", "jobName", "TITLE");
		});
		for (int i = 0; i < 400; i++)
			assertEquals(Arrays.asList(i % 2 == 0 ? "전체 공지" : "다른 가맹 공지"), titles.get(i));
	}
}
