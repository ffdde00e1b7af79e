/*
 * Drives the admin board controller for experience and praise posts through mock requests. Each
 * test checks the forwarded JSP, the request attributes that are set and the rows left in
 * SM_PRAISE_TRX. One setup method seeds posts once for the class, and both tests read those rows;
 * the second test also writes a new post and reorders two seeded VM posts. Each call goes through
 * Jobs.run with a request from Admin.request, whose name=value strings become parameters. JSON
 * output is read back from Jobs.response.
 */
package com.torbefen.admin.action;

import static com.torbefen.Jobs.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;
import com.torbefen.admin.Admin;

/* /admin/ExperienceAction.sme: 체험/칭찬 게시판 관리. RAWID 403xxx */
class ExperienceActionTest
{
	static final String PATH = "/admin/ExperienceAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// Seeded posts start with READ_COUNT 4 and DEL_YN 'N', so the read below can be checked as
		// 4 plus 1. The last two placeholders supply the view order and the image path.
		String post = "INSERT INTO SM_PRAISE_TRX (RAWID, TITLE, REG_TYPE, NOTE, READ_COUNT, VIEW_YN, VIEW_ORDER, IMAGE_PATH, DEL_YN, CREATE_DT) "
				+ "VALUES (?, ?, ?, '본문', 4, 'Y', ?, ?, 'N', SYSDATE)";
		// The EX post has no view order and no image, and it is the post that the EX list and the
		// read checks look for.
		Jobs.sql(post, 403001, "체험 후기", "EX", null, null);
		Jobs.sql(post, 403011, "행사 1", "VM", 40301, "/upload/vm1.jpg");
		Jobs.sql(post, 403012, "행사 2", "VM", 40302, "/upload/vm2.jpg");
		// 403013 and 403014 carry no image; the second test swaps their view orders and then hides
		// 403013.
		Jobs.sql(post, 403013, "행사 3", "VM", 40313, null);
		Jobs.sql(post, 403014, "행사 4", "VM", 40314, null);
		// Story rows get explicit creation dates one day apart, so the paged SP list below has a
		// predictable order.
		String story = "INSERT INTO SM_PRAISE_TRX (RAWID, TITLE, REG_TYPE, DEL_YN, CREATE_DT) VALUES (?, ?, ?, 'N', TO_DATE(?, 'YYYY-MM-DD'))";
		Jobs.sql(story, 403021, "칭찬 1", "SP", "2024-05-01");
		Jobs.sql(story, 403022, "사연 1", "SE", "2024-05-02");
		Jobs.sql(story, 403023, "칭찬 2", "SP", "2024-05-03");
	}

	@SuppressWarnings("unchecked")
	@Test
	void listReadAndPickersShowThePosts() throws Exception
	{
		MockHttpServletRequest req = Admin.request("method=list", "board_type=EX", "returnURL=/admin/experience_l.jsp");
		assertEquals("/admin/experience_l.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<Map<String, String>>) req.getAttribute("rowset")).stream().anyMatch(r -> r.get("title").equals("체험 후기")));
		assertEquals("EX", req.getAttribute("board_type"));
		// Two rows per page gives 칭찬 2 (403023) and then 사연 1 (403022), which pushes 칭찬 1 (403021)
		// to page 2. The SE row in the result shows that the SP list also takes SE posts.
		req = Admin.request("method=list", "board_type=SP", "currentPage=1", "rowCount=2", "returnURL=/admin/experience_l.jsp");
		Jobs.run(PATH, req);
		assertEquals("[칭찬 2, 사연 1]", column(req.getAttribute("record"), "getExperienceList", "TITLE").toString());

		req = Admin.request("method=read", "rawid=403001", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		// Reading 403001 raises its seeded count from 4 to 5, and the record attribute carries the
		// raised value.
		assertEquals("[5]", column(req.getAttribute("record"), "read", "READ_COUNT").toString());
		// Without a returnURL, modify_init forwards to the edit JSP and hands the rawid back as a
		// request attribute.
		req = Admin.request("method=modify_init", "rawid=403001");
		assertEquals("/admin/experience_m.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("403001", req.getAttribute("rawid"));

		req = Admin.request("method=get_image", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// The imageList rows expose image_path, and the seeded VM image /upload/vm2.jpg must be
		// among them.
		assertTrue(((List<Map<String, String>>) req.getAttribute("imageList")).stream().anyMatch(r -> r.get("image_path").equals("/upload/vm2.jpg")));
		req = Admin.request("method=get_viewOrder", "board_type=VM");
		Jobs.run(PATH, req);
		// get_viewOrder writes JSON instead of forwarding. The regex expects the VM orders as
		// quoted strings with 40301 and 40302 next to each other, and the raw content doubles as
		// the failure message.
		assertTrue(Jobs.response.getContentAsString().matches("\\{\"orderList\":\\[.*\"40301\",\"40302\".*\\]\\}"), Jobs.response.getContentAsString());
	}

	@Test
	void postsAreWrittenEditedDeletedRestoredAndReordered() throws Exception
	{
		MockHttpServletRequest req = Admin.request("method=write", "board_type=EX", "title=새 후기", "writer_type=M", "writer=본사",
				"set_main=N", "note=좋아요");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("파일이 정상적으로 등록되었습니다.", req.getAttribute("RESULT_MSG"));
		// After a write, the result page redirects to page 1 of the same board's list, with
		// board_type EX carried into LOCATION.
		assertEquals("/admin/ExperienceAction.sme?board_type=EX&currentPage=1&returnURL=/admin/experience_l.jsp&method=list&leftmenu=m_7",
				req.getAttribute("LOCATION"));
		// The action generates the new rawid, so it is looked up by title. The image path is then
		// set directly in SQL so the edit can be checked against it.
		String rawid = Jobs.value("SELECT RAWID FROM SM_PRAISE_TRX WHERE TITLE = '새 후기'");
		Jobs.sql("UPDATE SM_PRAISE_TRX SET IMAGE_PATH = '/upload/ex.jpg' WHERE RAWID = ?", rawid);

		req = Admin.request("method=modify_write", "board_type=EX", "rawid=" + rawid, "title=고친 후기", "note=더 좋아요", "set_main=N",
				"writer_type=M", "writer=본사");
		assertEquals("/common/result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("게시물이 정삭적으로 수정되었습니다.", req.getAttribute("RESULT_MSG"));
		// The edit replaces the title and the note but leaves IMAGE_PATH as it was, because no
		// file comes with the request.
		assertEquals("고친 후기 더 좋아요 /upload/ex.jpg", Jobs.value("SELECT TITLE || ' ' || NOTE || ' ' || IMAGE_PATH FROM SM_PRAISE_TRX WHERE RAWID = ?", rawid));

		// delete only flags DEL_YN 'Y' and delCancel sets it back to 'N', so the row stays in the
		// table the whole time.
		req = Admin.request("method=delete", "rawid=" + rawid);
		Jobs.run(PATH, req);
		assertEquals("Y", Jobs.value("SELECT DEL_YN FROM SM_PRAISE_TRX WHERE RAWID = ?", rawid));
		req = Admin.request("method=delCancel", "rawid=" + rawid);
		Jobs.run(PATH, req);
		assertEquals("게시물이 정삭적으로 복구 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("N", Jobs.value("SELECT DEL_YN FROM SM_PRAISE_TRX WHERE RAWID = ?", rawid));

		// simple_update reads the new count from a parameter named read_count_ plus the rawid
		// given in simple_update_rawid, here read_count_<rawid>=50.
		req = Admin.request("method=simple_update", "simple_update_rawid=" + rawid, "read_count_" + rawid + "=50", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("게시물이 정삭적으로 수정되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("50", Jobs.value("SELECT READ_COUNT FROM SM_PRAISE_TRX WHERE RAWID = ?", rawid));

		// Repeated view_order and view_rawid values pair up by position: 403013 gets 40316 and
		// 403014 gets 40315.
		req = Admin.request("method=modify_viewOrder", "view_order=40316", "view_order=40315", "view_rawid=403013", "view_rawid=403014",
				"returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("게시물이 정삭적으로 수정되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("40315", Jobs.value("SELECT VIEW_ORDER FROM SM_PRAISE_TRX WHERE RAWID = 403014"));
		// Giving both posts order 1 is refused with the duplicate-order message.
		req = Admin.request("method=modify_viewOrder", "view_order=1", "view_order=1", "view_rawid=403013", "view_rawid=403014",
				"returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("노출 순서가 중복되었습니다.", req.getAttribute("RESULT_MSG"));

		// Hiding a post with view_yn=N also clears its VIEW_ORDER, so the query prints the NVL
		// fallback 'null'.
		req = Admin.request("method=modify_viewValue", "rawid=403013", "view_yn=N", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("N null", Jobs.value("SELECT VIEW_YN || ' ' || NVL(TO_CHAR(VIEW_ORDER), 'null') FROM SM_PRAISE_TRX WHERE RAWID = 403013"));
	}
}
