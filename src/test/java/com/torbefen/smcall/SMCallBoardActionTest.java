/*
 * Drives the counselling-board action through Jobs with mock sessions and checks the forwarded
 * page, the request attributes and, through follow-up SQL, the rows written. The static rows
 * method seeds one academy and four posts once, before any test. The list, view and save tests all
 * read those same rows. The write test and the two-user test use other writer numbers, so their
 * posts never enter the counts asserted for writer 62000. An UPDATE that sets a column to a value
 * it already has serves as a row-existence check, because Jobs.sql returns the number of rows it
 * matched.
 */
package com.torbefen.smcall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.control.ActionForward;

/* /call/SMCallBoardAction.sme: 로그인한 사용자의 SM Call 상담 게시판. 행 번호 620xx */
@SuppressWarnings("unchecked")
class SMCallBoardActionTest
{
	static final String PATH = "/call/SMCallBoardAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME) VALUES (62000, '별빛 학원')");
		// CREATE_DT is the current time minus the last bound value in days, so the day counts
		// passed below fix the list order; the CAST lets that count be bound as a parameter.
		String insert = "INSERT INTO COUNSEL_BOARD_TRX (RAWID, REMOTE_USER_TYPE_CD, WRITE_USER_RAWID, INQUIRES_TYPE_CD, TITLE, USER_NOTE, ADMIN_NOTE, ANSWER_YN, CREATE_DT, DEL_YN) "
				+ "VALUES (?, ?, ?, ?, ?, '내용', ?, ?, SYSDATE - CAST(? AS INT), ?)";
		// Only 62001 and 62002 should reach the academy's list: 62003 carries DEL_YN Y, and 62004
		// has the same writer number but was written under user type T instead of A.
		Jobs.sql(insert, 62001, "A", 62000, "TT", "강사 문의", "답변입니다", "Y", 2, "N");
		Jobs.sql(insert, 62002, "A", 62000, "SC", "시간 변경", null, "N", 1, "N");
		Jobs.sql(insert, 62003, "A", 62000, "ET", "지운 글", null, "N", 1, "Y");
		Jobs.sql(insert, 62004, "T", 62000, "ET", "다른 사람 글", null, "N", 1, "N");
	}

	static MockHttpSession academy()
	{
		return academy("62000");
	}

	static MockHttpSession academy(String rawid)
	{
		// The same number goes into both rawid and academy_rawid, so passing another number acts
		// as a different academy with no seeded posts.
		return Jobs.session("user_type", "A", "rawid", rawid, "academy_rawid", rawid, "user_id", "star" + rawid, "name", "원장");
	}

	@Test
	void listShowsTheUsersUndeletedPostsNewestFirst()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=list");
		ActionForward forward = Jobs.run(PATH, req);

		assertEquals("/sm_call/board/list.jsp", forward.getURL());
		// 62002 is one day old and 62001 two days old, so newest-first puts 62002 at index 0; the
		// size attribute is a one-row list whose count column holds the total as a string.
		LinkedList<LinkedHashMap<String, String>> list = (LinkedList<LinkedHashMap<String, String>>) req.getAttribute("list");
		assertEquals("시간 변경", list.get(0).get("title"));
		assertEquals("강사 문의", list.get(1).get("title"));
		assertEquals(2, list.size());
		assertEquals("2", ((LinkedHashMap<String, String>) ((LinkedList<?>) req.getAttribute("size")).get(0)).get("count"));

		// Only the forwarded page of the list2012 variant is checked.
		assertEquals("/sm_call2012/board/list.jsp", Jobs.run(PATH, Jobs.request(academy(), "method=list2012")).getURL());
	}

	@Test
	void readPassesThePostAndViewShowsItWithWriterAndAnswer()
	{
		MockHttpServletRequest req = Jobs.request(academy(), "method=read2012", "board_rawid=62001");
		assertEquals("/sm_call2012/board/read.jsp", Jobs.run(PATH, req).getURL());
		// read2012 is checked only for echoing board_rawid; the post contents are asserted through
		// view.
		assertEquals("62001", req.getAttribute("board_rawid"));

		req = Jobs.request(academy(), "method=view", "board_rawid=62001");
		assertEquals("/sm_call/board/view.jsp", Jobs.run(PATH, req).getURL());
		LinkedHashMap<String, String> post = (LinkedHashMap<String, String>) ((LinkedList<?>) req.getAttribute("board_read")).get(0);
		// writer equals the ACADEMY_MST name of row 62000 and re the seeded ADMIN_NOTE, while
		// inquires_type is the label that code TT maps to.
		assertEquals("별빛 학원", post.get("writer"));
		assertEquals("답변입니다", post.get("re"));
		assertEquals("강사", post.get("inquires_type"));

		// 다른 사용자(같은 번호의 강사)의 글은 보이지 않는다
		req = Jobs.request(academy(), "method=view", "board_rawid=62004");
		Jobs.run(PATH, req);
		// 62004 shares writer number 62000 but has user type T, so the academy session gets an
		// empty list, not an error.
		assertEquals(0, ((LinkedList<?>) req.getAttribute("board_read")).size());
	}

	@Test
	void writeSavesANewQuestionOfTheUser() throws Exception
	{
		// Writer 62010 has no seeded posts, which keeps this post out of writer 62000's lists; the
		// title contains an apostrophe that must be stored exactly as sent.
		MockHttpServletRequest req = Jobs.request(academy("62010"), "method=write", "write_title=Tom's 교재", "write_comment=Level 2 로 바꿔 주세요", "code=WT");
		assertEquals("/sm_call/board/write_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("성공적으로 저장되었습니다.", req.getAttribute("message"));
		// Matches one row only if every posted field was saved along with the values the action
		// must add itself: ANSWER_YN N and CALL_CLASS_CD 01.
		assertEquals(1, Jobs.sql("UPDATE COUNSEL_BOARD_TRX SET DEL_YN = 'N' WHERE WRITE_USER_RAWID = 62010 AND REMOTE_USER_TYPE_CD = 'A' "
				+ "AND TITLE = ? AND USER_NOTE = 'Level 2 로 바꿔 주세요' AND INQUIRES_TYPE_CD = 'WT' AND ANSWER_YN = 'N' AND CALL_CLASS_CD = '01'", "Tom's 교재"));
	}

	@Test
	void saveEditsThePostAndALoginIsNeeded() throws Exception
	{
		// save2012 takes the post number as rawid and stores inquire_cd, board_title and user_note
		// into the columns checked below.
		MockHttpServletRequest req = Jobs.request(academy(), "method=save2012", "rawid=62002", "inquire_cd=CT", "board_title=컴퓨터 문의", "user_note=소리가 안 나요");
		assertEquals("/sm_call2012/board/read.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("성공적으로 저장되었습니다.", req.getAttribute("message"));
		assertEquals(1, Jobs.sql("UPDATE COUNSEL_BOARD_TRX SET DEL_YN = 'N' WHERE RAWID = 62002 AND TITLE = '컴퓨터 문의' AND INQUIRES_TYPE_CD = 'CT' AND USER_NOTE = '소리가 안 나요'"));

		// 다른 사용자의 글은 고치지 않는다
		req = Jobs.request(academy(), "method=save", "rawid=62004", "inquire_cd=CT", "board_title=컴퓨터 문의", "user_note=소리가 안 나요");
		// 62004 was written under user type T, so the save reports its error, and the check after
		// it proves title and type are unchanged.
		Jobs.run(PATH, req);
		assertEquals("저장중 오류가 발생했습니다.", req.getAttribute("message"));
		assertEquals(1, Jobs.sql("UPDATE COUNSEL_BOARD_TRX SET DEL_YN = 'N' WHERE RAWID = 62004 AND TITLE = '다른 사람 글' AND INQUIRES_TYPE_CD = 'ET'"));

		// An empty session carries no user, so the action forwards to the common error page with a
		// login message.
		req = Jobs.request(Jobs.session(), "method=list");
		assertEquals("/common/error.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("로그인을 해야 사용할 수 있습니다.", req.getAttribute("RESULT_MSG"));
	}

	@Test
	void listsOfTwoUsersAtOnceShowTheirOwnPosts() throws Exception
	{
		String insert = "INSERT INTO COUNSEL_BOARD_TRX (RAWID, REMOTE_USER_TYPE_CD, WRITE_USER_RAWID, TITLE, CREATE_DT, DEL_YN) VALUES (?, 'A', ?, ?, SYSDATE, 'N')";
		Jobs.sql(insert, 62021, 62020, "교재 문의");
		Jobs.sql(insert, 62031, 62030, "수업 문의");
		Jobs.sql(insert, 62032, 62030, "숙제 문의");
		// Jobs.atOnce runs 400 tasks that alternate the two writers by parity, and its results are
		// read back by task index; titles are sorted so row order does not matter.
		List<String> titles = Jobs.atOnce(400, i -> () -> {
			MockHttpServletRequest req = Jobs.request(academy(i % 2 == 0 ? "62020" : "62030"), "method=list");
			Jobs.run(PATH, req);
			LinkedList<LinkedHashMap<String, String>> list = (LinkedList<LinkedHashMap<String, String>>) req.getAttribute("list");
			String size = ((LinkedHashMap<String, String>) ((LinkedList<?>) req.getAttribute("size")).get(0)).get("count");
			return list.stream().map(row -> row.get("title")).sorted().collect(Collectors.toList()) + " " + size;
		});
		// Even tasks belong to 62020 with one post and odd tasks to 62030 with two, so each string
		// is the sorted titles followed by the count; a result taken from the other user would
		// fail the match.
		for (int i = 0; i < 400; i++)
			assertEquals(i % 2 == 0 ? "[교재 문의] 1" : "[수업 문의, 숙제 문의] 2", titles.get(i));
	}
}
