/*
 * Tests the consultant board action: who may enter, and a list that keeps notices apart. It also
 * covers reading a post with its sub-category and comments, writing, editing and deleting a post
 * with a file, and deleting and restoring a comment. Owner checks repeat edits and deletes from
 * consultant 78002, whose attempts must leave the rows unchanged. Outcomes are read back from
 * CONSULTANT_PDS_TRX or CT_BOARD_REP_TRX through row().
 */
package com.torbefen.consultant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import kr.co.garvetec.das.sql.DAS3;

/* 본부장 78001, 자료실 분류 DV78 / 세부 S1, 글 78101(공지), 78102 */
@SuppressWarnings("unchecked")
class SCTBoardActionTest
{
	static final String PATH = "/SCT/SCTBoardAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CONSULTANT_MST (RAWID, NAME, USER_ID, FRANCHISE_CD, DEL_YN) VALUES (78001, '서본부', 'seo78', 'N', 'N')");
		// MERGE with KEY inserts or replaces by (CATEGORY, CODE), so codes that already exist do
		// not break the setup.
		String code = "MERGE INTO CODE_MST (CATEGORY, CODE, NAME, USE_YN) KEY (CATEGORY, CODE) VALUES (?, ?, ?, 'Y')";
		Jobs.sql(code, "SCT_BOARD_DIV1", "DV78", "영업 자료");
		// The sub-category code is filed under SCT_BOARD_DIV2_ followed by the parent code DV78,
		// and read looks up the name 계약서 from it.
		Jobs.sql(code, "SCT_BOARD_DIV2_DV78", "S1", "계약서");
		String post = "INSERT INTO CONSULTANT_PDS_TRX (RAWID, MGT_TYPE_CD, CONSULTANT_RAWID, TITLE, NOTE, NOTICE_YN, SCT_BOARD_DIV1, SCT_BOARD_DIV2, DEL_YN, CREATE_DT) "
				+ "VALUES (?, 'C', 78001, ?, '본문', ?, 'DV78', 'S1', 'N', SYSDATE)";
		Jobs.sql(post, 78101, "필독 공지", "Y");
		Jobs.sql(post, 78102, "표준 계약서", "N");
		// One comment on 78102, which gives that post reply_count 1 in the list.
		Jobs.sql("INSERT INTO CT_BOARD_REP_TRX (RAWID, CT_BOARD_RAWID, MGT_TYPE_CD, CONSULTANT_RAWID, NOTE, DEL_YN, CREATE_DT) VALUES (78201, 78102, 'C', 78001, '감사합니다', 'N', SYSDATE)");
	}

	static MockHttpSession consultant()
	{
		return Jobs.session("rawid", "78001", "user_type", "C", "user_id", "seo78");
	}

	/**
	 * Returns the first row of the query; get(0) throws IndexOutOfBoundsException when nothing
	 * matches, which fails the calling test.
	 */
	static Map<String, String> row(String sql) throws Exception
	{
		List<Map<String, String>> rows = new DAS3("SM").select(null, sql, null);
		return rows.get(0);
	}

	@Test
	void onlyConsultantsAndAdminsGetIn()
	{
		// A session with no user is refused with the login message, and an academy session of type
		// A gets the same error page.
		MockHttpServletRequest req = Jobs.request(new MockHttpSession(), "method=list");
		assertEquals("/sct/webapps/desktop/error.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("로그인을 해야 이용할 수 있습니다.", req.getAttribute("ERROR_MSG"));
		req = Jobs.request(Jobs.session("user_type", "A", "rawid", "1"), "method=list");
		assertEquals("/sct/webapps/desktop/error.jsp", Jobs.run(PATH, req).getURL());
	}

	@Test
	void listPagesPostsApartFromNoticesAndReadShowsComments()
	{
		MockHttpServletRequest req = Jobs.request(consultant(), "method=list", "SCTBoardCategory=DV78", "returnURL=/sct/board/list.jsp");
		assertEquals("/sct/board/list.jsp", Jobs.run(PATH, req).getURL());
		// totalCount 1 counts only 78102: the notice 78101 is left out of the paged rowset and
		// appears in notice_set instead.
		assertEquals(1, req.getAttribute("totalCount"));
		Map<String, String> post = ((List<Map<String, String>>) req.getAttribute("rowset")).get(0);
		assertEquals("표준 계약서", post.get("title"));
		assertEquals("서본부", post.get("writer"));
		assertEquals("1", post.get("reply_count"));
		assertEquals("필독 공지", ((List<Map<String, String>>) req.getAttribute("notice_set")).get(0).get("title"));

		req = Jobs.request(consultant(), "method=read", "select_rawid=78102", "returnURL=/sct/board/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("계약서", ((Map<String, String>) req.getAttribute("content_set")).get("sub_category_name"));
		assertEquals("감사합니다", ((List<Map<String, String>>) req.getAttribute("comment_set")).get(0).get("note"));
	}

	@Test
	void postIsWrittenWithItsFileEditedAndDeleted() throws Exception
	{
		// The file URL is stored without scheme and host, as /uploadFile/sct/a78.pdf, and the note
		// containing an apostrophe is stored unchanged.
		MockHttpServletRequest req = Jobs.request(consultant(), "method=write", "title=지역 현황", "note=It's new", "SCTBoardCategory=DV78", "SCTBoardSubCategory=S1",
				"pds_file1=http://localhost/uploadFile/sct/a78.pdf", "pds_file1_originalName=현황.pdf");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("저장되었습니다.", req.getAttribute("RESULT_MSG"));
		// LOCATION sends the browser back to the list with the category and sub-category just
		// written.
		assertEquals("/SCT/SCTBoardAction.sme?method=list&returnURL=/sct/board/list.jsp&SCTBoardCategory=DV78&SCTBoardSubCategory=S1", req.getAttribute("LOCATION"));
		Map<String, String> post = row("SELECT * FROM CONSULTANT_PDS_TRX WHERE TITLE = '지역 현황'");
		assertEquals("It's new", post.get("note"));
		assertEquals("/uploadFile/sct/a78.pdf", post.get("file_path1"));
		assertEquals("78001", post.get("consultant_rawid"));
		// The new rawid is found by title, so that title must match only this post.
		String rawid = post.get("rawid");

		MockHttpSession other = Jobs.session("rawid", "78002", "user_type", "C");
		// Edit and delete by another consultant must leave the title and DEL_YN as written, which
		// the next line checks.
		Jobs.run(PATH, Jobs.request(other, "method=modify", "rawid=" + rawid, "title=남의 글", "note=x", "prev_SCTBoardCategory=DV78", "prev_SCTBoardSubCategory=%"));
		Jobs.run(PATH, Jobs.request(other, "method=delete", "rawid=" + rawid, "status=Y", "SCTBoardCategory=DV78"));
		assertEquals("지역 현황 N", row("SELECT TITLE || ' ' || DEL_YN T FROM CONSULTANT_PDS_TRX WHERE RAWID = " + rawid).get("t"));

		// The owner's edit replaces both title and note, including Hangul text and an apostrophe.
		req = Jobs.request(consultant(), "method=modify", "rawid=" + rawid, "title=지역 현황 5월", "note=It's 5월", "prev_SCTBoardCategory=DV78", "prev_SCTBoardSubCategory=%");
		Jobs.run(PATH, req);
		assertEquals("수정 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("지역 현황 5월", row("SELECT TITLE FROM CONSULTANT_PDS_TRX WHERE RAWID = " + rawid).get("title"));
		assertEquals("It's 5월", row("SELECT NOTE FROM CONSULTANT_PDS_TRX WHERE RAWID = " + rawid).get("note"));

		// The owner's delete sets DEL_YN to Y and clears file_path1.
		req = Jobs.request(consultant(), "method=delete", "rawid=" + rawid, "status=Y", "SCTBoardCategory=DV78");
		Jobs.run(PATH, req);
		assertEquals("정상적으로 처리되었습니다.", req.getAttribute("RESULT_MSG"));
		post = row("SELECT * FROM CONSULTANT_PDS_TRX WHERE RAWID = " + rawid);
		assertEquals("Y", post.get("del_yn"));
		assertEquals("", post.get("file_path1"));
	}

	@Test
	void commentIsAddedThenDeletedAndRestored() throws Exception
	{
		// nowPage=2 and the post rawid are carried into LOCATION, so the browser returns to the
		// same page and post.
		MockHttpServletRequest req = Jobs.request(consultant(), "method=add_comment", "rawid=78101", "input_comment=I'll check", "nowPage=2");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("코멘트가 저장되었습니다.", req.getAttribute("RESULT_MSG"));
		assertTrue(((String) req.getAttribute("LOCATION")).endsWith("&nowPage=2&select_rawid=78101"));
		// Post 78101 had no comments before this, so the first matching row is the comment just
		// added.
		String rawid = row("SELECT RAWID, NOTE FROM CT_BOARD_REP_TRX WHERE CT_BOARD_RAWID = 78101").get("rawid");
		assertEquals("I'll check", row("SELECT NOTE FROM CT_BOARD_REP_TRX WHERE RAWID = " + rawid).get("note"));

		// A different consultant's delete leaves DEL_YN at N.
		Jobs.run(PATH, Jobs.request(Jobs.session("rawid", "78002", "user_type", "C"), "method=comment_mgr", "rawid=78101", "comment_rawid=" + rawid, "comment_mgr_cd=delete"));
		assertEquals("N", row("SELECT DEL_YN FROM CT_BOARD_REP_TRX WHERE RAWID = " + rawid).get("del_yn"));
		Jobs.run(PATH, Jobs.request(consultant(), "method=comment_mgr", "rawid=78101", "comment_rawid=" + rawid, "comment_mgr_cd=delete"));
		assertEquals("Y", row("SELECT DEL_YN FROM CT_BOARD_REP_TRX WHERE RAWID = " + rawid).get("del_yn"));
		// cancel undoes the owner's delete and returns DEL_YN to N, so it has to come after that
		// delete.
		req = Jobs.request(consultant(), "method=comment_mgr", "rawid=78101", "comment_rawid=" + rawid, "comment_mgr_cd=cancel");
		Jobs.run(PATH, req);
		assertEquals("정상적으로 처리되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("N", row("SELECT DEL_YN FROM CT_BOARD_REP_TRX WHERE RAWID = " + rawid).get("del_yn"));
	}
}
