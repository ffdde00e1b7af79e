/*
 * Drives /board/BoardAction.sme by building a request with Jobs.request, running it with Jobs.run
 * and checking the forward URL. Titles are read from the DAS2 "record" attribute with Jobs.column.
 * The Q&A tests share three seeded BDF rows: a secret academy question, an admin reply one level
 * deeper in the same thread, and a public student question. The special-board test chains write,
 * list, read, modify and delete on one post, taking its B_SEQ from the admin list. The last test
 * issues 400 list requests split between two boards and checks each answer against its own board.
 */
package com.torbefen.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import GarveTec.Base.DBAPI.DBHandler.DAS2;

/* 질문과 답(BDF) 73001: 학원 73011 의 비밀글, 73002: 그 답글, 73003: 학생 73031 의 공개글 */
class BoardActionTest
{
	static final String PATH = "/board/BoardAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// The placeholders are B_SEQ, TITLE, P_SEQ, R_SEQ, DEPTH, USER_RAWID, USER_TYPE and
		// SEC_YN. A thread root carries its own B_SEQ as P_SEQ and R_SEQ, with DEPTH 0.
		String post = "INSERT INTO BDF (B_SEQ, TITLE, CONT, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, FRANCHISE_CD, USER_RAWID, USER_TYPE, SEC_YN) "
				+ "VALUES (?, ?, '내용', SYSDATE, ?, ?, ?, '작성자', 'N', 'N', ?, ?, ?)";
		Jobs.sql(post, 73001, "교재 문의", 73001, 73001, 0, 73011, "A", "Y");
		// The reply shares P_SEQ and R_SEQ 73001 with the secret question and sits at DEPTH 1. It
		// is written by user 1 of type M and is not itself secret.
		Jobs.sql(post, 73002, "답변입니다", 73001, 73001, 1, 1, "M", "N");
		Jobs.sql(post, 73003, "숙제 질문", 73003, 73003, 0, 73031, "S", "N");
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, USER_ID) VALUES (73011, '게시학원', 'aca73')");
	}

	/**
	 * f_cd N matches the FRANCHISE_CD of every seeded post, so lists return them.
	 */
	static MockHttpSession session(String type, String rawid)
	{
		return Jobs.session("rawid", rawid, "user_type", type, "f_cd", "N");
	}

	@Test
	void listShowsThreadsAndExcelFiltersByTitle()
	{
		MockHttpServletRequest req = Jobs.request(session("A", "73011"), "method=list", "board_type=qna", "currentPage=1");
		assertEquals("/board/common_l.jsp", Jobs.run(PATH, req).getURL());
		List<String> titles = Jobs.column(req, "record", "jobName", "TITLE");
		// containsAll rather than equality, because another test adds its own question to BDF.
		assertTrue(titles.containsAll(java.util.Arrays.asList("교재 문의", "답변입니다", "숙제 질문")), titles.toString());

		// Excel with search filters by title. Of the seeded titles only "교재 문의" contains "문의", so
		// exactly one row remains.
		req = Jobs.request(session("M", "1"), "method=excel", "board_type=qna", "currentPage=1", "search=문의");
		assertEquals("/board/common_l_excel.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("교재 문의"), Jobs.column(req, "record", "jobName", "TITLE"));
	}

	@Test
	void secretPostIsReadOnlyByItsWriterAndTheThreadOwner()
	{
		// Student 73031 reading reply 73002 is refused because the thread root 73001 is secret.
		// The error page URL carries the request's currentPage.
		MockHttpServletRequest req = Jobs.request(session("S", "73031"), "method=read", "board_type=qna", "currentPage=2", "admin=", "num=73002", "p_seq=73001", "writer_user_rawid=1");
		assertEquals("/support/sec_read_error.jsp?currentPage=2", Jobs.run(PATH, req).getURL());
		assertEquals("비밀글입니다.", req.getAttribute("ERROR_MSG"));

		// Academy 73011 wrote the secret root, so it may read the reply in that thread even though
		// the reply's writer is user 1.
		req = Jobs.request(session("A", "73011"), "method=read", "board_type=qna", "currentPage=1", "admin=", "num=73002", "p_seq=73001", "writer_user_rawid=1");
		assertEquals("/board/common_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("답변입니다"), Jobs.column(req, "record", "jobName", "TITLE"));
	}

	@Test
	void writerEditsHisQuestionAndGetsTheList() throws Exception
	{
		// The edited question is a fresh row, 73004, so the modify does not change titles that
		// other tests assert on.
		Jobs.sql("INSERT INTO BDF (B_SEQ, TITLE, CONT, CRE_DATE, P_SEQ, R_SEQ, DEPTH, WRITER, DEL_YN, FRANCHISE_CD, USER_RAWID, USER_TYPE, SEC_YN) VALUES (73004, '단어 질문', '내용', SYSDATE, 73004, 73004, 0, '학생', 'N', 'N', 73031, 'S', 'N')");
		// A writer's qna_modify goes back to the list page, unlike the admin modify below, which
		// returns to the read page.
		MockHttpServletRequest req = Jobs.request(session("S", "73031"), "method=qna_modify", "board_type=qna", "currentPage=1", "num=73004", "title=단어 질문 (수정)", "cont=내용", "del_yn=N", "board_category=Q");
		assertEquals("/board/common_l.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("정상적으로 수정되었습니다.", req.getAttribute("RESULT_MSG"));
		assertTrue(Jobs.column(req, "record", "jobName", "TITLE").contains("단어 질문 (수정)"));
	}

	@Test
	void adminWritesEditsAndDeletesASpecialPostThatAcademiesSee()
	{
		// An admin write forwards to the list with write_val=val appended. The apostrophe in cont
		// is read back unchanged after modify.
		MockHttpServletRequest req = Jobs.request(session("M", "1"), "method=write", "board_type=special", "currentPage=1", "title=방학 안내", "cont=It's 휴원", "b_seq=0", "board_category=G");
		assertEquals("/board/common_l.jsp?write_val=val", Jobs.run(PATH, req).getURL());
		// No special-board rows are seeded, so the list after writing holds only the new post.
		assertEquals(java.util.Arrays.asList("방학 안내"), Jobs.column(req, "record", "jobName", "TITLE"));

		req = Jobs.request(session("A", "73011"), "method=list", "board_type=special", "currentPage=1");
		Jobs.run(PATH, req);
		assertEquals(java.util.Arrays.asList("방학 안내"), Jobs.column(req, "record", "jobName", "TITLE"));

		req = Jobs.request(session("M", "1"), "method=list", "board_type=special", "currentPage=1");
		Jobs.run(PATH, req);
		// The DAS2 cursor must be advanced with next on job getList before getRecord gives the
		// first row's B_SEQ.
		DAS2 das = (DAS2) req.getAttribute("record");
		das.next("getList");
		String num = das.getRecord("getList").getValue("B_SEQ");
		req = Jobs.request(session("A", "73011"), "method=read", "board_type=special", "currentPage=1", "admin=", "num=" + num, "p_seq=" + num);
		assertEquals("/board/common_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("방학 안내"), Jobs.column(req, "record", "jobName", "TITLE"));

		// An admin modify forwards to the read page, whose record holds job "read" with the
		// updated TITLE and CONT.
		req = Jobs.request(session("M", "1"), "method=modify", "board_type=special", "currentPage=1", "num=" + num, "title=겨울 방학 안내", "cont=It's 휴원", "del_yn=N", "board_category=G");
		assertEquals("/board/common_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("정상적으로 수정되었습니다.", req.getAttribute("RESULT_MSG"));
		das = (DAS2) req.getAttribute("record");
		das.next("read");
		assertEquals("겨울 방학 안내", das.getRecord("read").getValue("TITLE"));
		assertEquals("It's 휴원", das.getRecord("read").getValue("CONT"));

		// After deletion the post drops out of the academy's special list.
		req = Jobs.request(session("M", "1"), "method=delete", "board_type=special", "currentPage=1", "num=" + num);
		assertEquals("/board/common_l.jsp", Jobs.run(PATH, req).getURL());
		req = Jobs.request(session("A", "73011"), "method=list", "board_type=special", "currentPage=1");
		Jobs.run(PATH, req);
		assertFalse(Jobs.column(req, "record", "jobName", "TITLE").contains("겨울 방학 안내"));
	}

	@Test
	void listsOfTwoBoardsAtOnceShowTheirOwnPosts() throws Exception
	{
		Jobs.sql("INSERT INTO BDA (B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, DEL_YN, FRANCHISE_CD) VALUES (73005, '휴원 공지', SYSDATE, 73005, 73005, 0, 'N', 'N')");
		Jobs.sql("INSERT INTO BDC (B_SEQ, TITLE, CRE_DATE, P_SEQ, R_SEQ, DEPTH, DEL_YN, FRANCHISE_CD) VALUES (73006, '교육 소식', SYSDATE, 73006, 73006, 0, 'N', 'N')");
		// Even indices list board notice and odd ones list edu. Each task returns its titles as a
		// string, and the list keeps them at their task index.
		List<String> titles = Jobs.atOnce(400, i -> () -> {
			MockHttpServletRequest req = Jobs.request(session("A", "73011"), "method=list", "board_type=" + (i % 2 == 0 ? "notice" : "edu"), "currentPage=1");
			Jobs.run(PATH, req);
			return Jobs.column(req, "record", "jobName", "TITLE").toString();
		});
		// Each answer must be exactly its board's single seeded title, e.g. index 0 gives "[휴원
		// 공지]" from BDA and index 1 gives "[교육 소식]" from BDC, so any mix-up between requests
		// fails.
		for (int i = 0; i < 400; i++)
			assertEquals(i % 2 == 0 ? "[휴원 공지]" : "[교육 소식]", titles.get(i));
	}
}
