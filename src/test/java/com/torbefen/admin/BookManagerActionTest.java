/*
 * Runs the book review command against code, series and book rows seeded once and shared by all
 * tests in the class. It covers cascading picker steps that answer with script in ACTION, an
 * insert that fails, and the full life of one review: insert, list, edit, footer rebuild, flag
 * changes and removal. Each request comes from Admin.request and runs through Jobs.run, and
 * results are read from request attributes and from the tables with Jobs.value.
 */
package com.torbefen.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

/* /admin/AdminBookAction.sme (BookManagerAction): 도서 리뷰 목록, 코드 선택, 편집. 영역 I4G, 교과 I4K, 출판사 I4P, 시리즈 4401 */
class BookManagerActionTest
{
	static final String PATH = "/admin/AdminBookAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// Every code row is marked in use so the pickers list it.
		String code = "INSERT INTO CODE_MST (CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES (?, ?, ?, ?, 'Y')";
		Jobs.sql(code, "GROUP_CD", "I4G", "사구영역", 1);
		Jobs.sql(code, "CATEGORY_CD", "I4K", "사구교과", 1);
		Jobs.sql(code, "COMPANY_CD", "I4P", "사구출판", 1);
		// The two levels differ only in CODE_ORDER, 94001 and 94002; book_target2 receives the
		// first of these before the '#' in target1.
		Jobs.sql(code, "CW_LEVEL_CD", "I4L1", "사구1단계", 94001);
		Jobs.sql(code, "CW_LEVEL_CD", "I4L2", "사구2단계", 94002);
		Jobs.sql("INSERT INTO SERIES_MST (SERIES_CD, SERIES_NAME, COMPANY_CD, CATEGORY_CD, REG_YN) VALUES ('4401', 'Phonics', 'I4P', 'I4K', 'Y')");
		// These two rows join category I4K to group I4G through partition I4T, the path the
		// study_cd step follows from division I4G to study I4K.
		Jobs.sql("INSERT INTO PARTITION_CATEGORY_MST (CATEGORY_CD, PARTITION_CD) VALUES ('I4K', 'I4T')");
		Jobs.sql("INSERT INTO GROUP_PARTITION_MST (GROUP_CD, PARTITION_CD) VALUES ('I4G', 'I4T')");
		// The book name holds angle brackets so that book_code's escaping can be checked.
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, CW_LEVEL_CD, CW_YN, DISP_ORDER) "
				+ "VALUES (450001, 'PH01', 'Phonics <1>', '4401', 'I4L1', 'Y', 1)");
	}

	@SuppressWarnings("unchecked")
	@Test
	void pickersCascadeFromDivisionToStudyCompanySeriesBookAndLevel() throws Exception
	{
		MockHttpServletRequest req = Admin.request("method=init", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<Map<String, String>>) req.getAttribute("division_cd_list")).stream().anyMatch(d -> d.get("code").equals("I4G")));
		assertTrue(((List<Map<String, String>>) req.getAttribute("level_list")).stream().anyMatch(l -> l.get("code").equals("I4L2")));

		// Each step sends the choices made so far and must answer through resultNaction.jsp with a
		// script that sets the next option; the expected option sits at the same index in options.
		String[][] steps = { { "method=study_cd", "division_cd=I4G" }, { "method=company_cd", "division_cd=I4G", "study_cd=I4K" },
				{ "method=series_cd", "company_cd=I4P", "division_cd=I4G", "study_cd=I4K" }, { "method=book_target2", "target1=94001#x" } };
		String[] options = { "obj0.value='I4K'", "obj0.value='I4P'", "obj0.value='4401'", "obj0.value='I4L2'" };
		for (int i = 0; i < steps.length; i++) {
			req = Admin.request(steps[i]);
			assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
			// The ACTION script is passed as the failure message, so a mismatch shows what came
			// back.
			assertTrue(((String) req.getAttribute("ACTION")).contains(options[i]), (String) req.getAttribute("ACTION"));
		}

		req = Admin.request("method=book_code", "series_cd=4401");
		Jobs.run(PATH, req);
		String action = (String) req.getAttribute("ACTION");
		assertTrue(action.contains("name=\"prepdf_PH01\""));
		assertTrue(action.contains("Phonics \\u0026lt;1\\u0026gt;") && action.contains("사구1단계"), action);
	}

	@Test
	void aBookThatIsNotStoredIsReportedAsFailed() throws Exception
	{
		// The store is expected to fail for this request, which carries a 4001-character
		// description and series 4402, a series with no seeded row.
		MockHttpServletRequest req = Admin.request("method=book_insert", "company_cd=I4P", "level_cd1=I4L1", "title=Long Phonics",
				"series_cd=4402", "franchise_cd=N;", "description=" + "a".repeat(4001), "returnURL=/admin/books");
		Jobs.run(PATH, req);
		assertEquals("등록에 실패하였습니다.", req.getAttribute("RESULT_MSG"));
		// No row with series 4402 may remain, so the failure leaves nothing half written.
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM MAIN_BOOK_REVIEW WHERE SERIES_CD = '4402'"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void booksAreInsertedListedEditedToggledAndDropped(@TempDir Path dir) throws Exception
	{
		// The footer starts with a series 0 item and a series 9 item; book_delete, pointed at this
		// directory by svrPath, is expected to keep the first, drop the second and add one for
		// series 4401.
		Files.write(dir.resolve("main_footer.xml"), "<main><item series_cd=\"0\" img=\"fixed\"/><item series_cd=\"9\" img=\"old\"/></main>".getBytes());
		// franchise_cd is a semicolon-separated list, so N;I4F; gives two link rows; the
		// apostrophes in title and description must be stored exactly as sent.
		MockHttpServletRequest req = Admin.request("method=book_insert", "company_cd=I4P", "level_cd1=I4L1", "title=Tom's Phonics",
				"division_cd=I4G", "study_cd=I4K", "series_cd=4401", "short_note=짧게", "previewType=P", "img_main_cover=m.jpg",
				"franchise_cd=N;I4F;", "description=Tom's book", "parent_series=4401", "returnURL=/admin/books");
		assertEquals("/common/resultNaction.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("정상적으로 등록되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("/admin/books", req.getAttribute("LOCATION"));
		String rawid = Jobs.value("SELECT RAWID FROM MAIN_BOOK_REVIEW WHERE SERIES_CD = '4401' AND PARENT_SERIES = '4401'");
		// Right after insert, DEL_YN holds Y.
		assertEquals("Tom's Phonics|Tom's book|Y", Jobs.value("SELECT TITLE || '|' || DESCRIPTION || '|' || DEL_YN FROM MAIN_BOOK_REVIEW WHERE RAWID = ?", rawid));
		assertEquals("2", Jobs.value("SELECT COUNT(*) FROM BOOK_FRANCHISE_LINK_MST WHERE MAIN_BOOK_REVIEW_RAWID = ?", rawid));

		// The search word is lower case and includes the apostrophe, yet it must still find the
		// new title.
		req = Admin.request("method=book_list", "searchWord=tom's phon", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		List<Map<String, String>> list = (List<Map<String, String>>) req.getAttribute("book_list");
		assertEquals(rawid, list.get(0).get("rawid"));
		assertEquals("사구영역 사구교과 N", list.get(0).get("group_name") + " " + list.get(0).get("category_name") + " " + list.get(0).get("dp_yn"));
		// The last list row carries the paging data instead of a book.
		assertTrue(list.get(list.size() - 1).get("paging") != null);

		// img_main_cover is not sent, so the stored cover m.jpg must survive the edit;
		// franchise_cd shrinks to I4F only.
		req = Admin.request("method=book_modify_ok", "rawid=" + rawid, "company_cd=I4P", "level_cd1=I4L2", "title=Phonics 2",
				"division_cd=I4G", "study_cd=I4K", "series_cd=4401", "previewType=P", "franchise_cd=I4F;", "description=고침",
				"parent_series=4401", "returnURL=/admin/books");
		Jobs.run(PATH, req);
		assertEquals("정상적으로 수정되었습니다.", req.getAttribute("RESULT_MSG"));
		req = Admin.request("method=book_modify", "rawid=" + rawid, "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		HashMap<String, Object> book = (HashMap<String, Object>) req.getAttribute("selected_book");
		assertEquals("Phonics 2 I4L2 m.jpg 고침", book.get("title") + " " + book.get("level1") + " " + book.get("img_main_cover") + " " + book.get("description"));
		// The franchise links are rewritten to match the new list, leaving only I4F.
		assertEquals("[I4F]", req.getAttribute("franchise_link").toString());
		assertTrue(((List<Map<String, String>>) req.getAttribute("series_list")).stream().anyMatch(s -> s.get("series_cd").equals("4401")));

		req = Admin.request("svrPath=" + dir, "method=book_delete", "sel_del=" + rawid, "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// book_delete sets DEL_YN to N and rewrites main_footer.xml in svrPath.
		assertEquals("N", Jobs.value("SELECT DEL_YN FROM MAIN_BOOK_REVIEW WHERE RAWID = ?", rawid));
		// The footer is read back as EUC-KR, the encoding book_delete is expected to write it in.
		String footer = new String(Files.readAllBytes(dir.resolve("main_footer.xml")), "EUC-KR");
		assertTrue(footer.contains("img=\"fixed\"") && !footer.contains("img=\"old\""), footer);
		// The new item's image path ends in the cover file name, and its link carries the series
		// code 4401 as the rawid parameter.
		assertTrue(footer.contains("img=\"http://localhost:8080/uploadFile/book_preview/m.jpg\" link=\"/popup_book_list/book_view.jsp?rawid=4401\" series_cd=\"4401\""), footer);

		req = Admin.request("method=book_cats", "sel_del=" + rawid, "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("Y", Jobs.value("SELECT CATS_YN FROM MAIN_BOOK_REVIEW WHERE RAWID = ?", rawid));

		req = Admin.request("method=book_drop", "sel_del=" + rawid, "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// book_drop removes the row outright.
		assertEquals("0", Jobs.value("SELECT COUNT(*) FROM MAIN_BOOK_REVIEW WHERE RAWID = ?", rawid));
	}
}
