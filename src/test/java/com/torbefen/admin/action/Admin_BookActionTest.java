/*
 * Drives the book review admin action through mock requests against the database, checking which
 * JSP each method forwards to and what it leaves in request attributes and tables. The static
 * setup seeds one level code, partner, series and book that point at each other, so the picker
 * chain from partner to series to book can be walked by code. The second test runs one review
 * through insert, list, modify, reload and delete in that order, each step relying on the row the
 * step before left behind. Its footer XML writes go to a temporary directory passed as svrPath.
 */
package com.torbefen.admin.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;
import com.torbefen.admin.Admin;

/* /admin/Admin_BookAction.sme: 예전 도서 리뷰 관리 (BOOK_CD 기준). RAWID 480xxx, 출판사 I48P, 시리즈 I48S */
class Admin_BookActionTest
{
	/**
	 * Action path that every request in this class is dispatched to through Jobs.run.
	 */
	static final String PATH = "/admin/Admin_BookAction.sme";

	/**
	 * Runs once before the tests; raw ids 480xxx and codes I48 let the assertions pick these rows
	 * out of lists that may hold other data.
	 */
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (480001, 'LEVEL_CD', 'I4LV', '사팔레벨', 'Y')");
		Jobs.sql("INSERT INTO PARTNER_MST (COMPANY_CD, NAME, DEL_YN) VALUES ('I48P', '사팔출판', 'N')");
		Jobs.sql("INSERT INTO SERIES_MST (SERIES_CD, SERIES_NAME, COMPANY_CD) VALUES ('I48S', '사팔시리즈', 'I48P')");
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD) VALUES (480011, 'I48B1', 'Eight Book', 'I48S')");
	}

	@SuppressWarnings("unchecked")
	@Test
	void pickersListLevelsPartnersSeriesAndBooks() throws Exception
	{
		// Each picker step takes the code found by the step before as param: partner I48P yields
		// series I48S, which yields book I48B1 named Eight Book.
		MockHttpServletRequest req = Admin.request("method=init");
		assertEquals("/admin/book_mgr/book_write.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<Map<String, String>>) req.getAttribute("level_list")).stream().anyMatch(l -> l.get("rawid").equals("480001")));

		req = Admin.request("method=book_partner");
		assertEquals("/admin/book_mgr/book_code.jsp", Jobs.run(PATH, req).getURL());
		assertTrue(((List<Map<String, String>>) req.getAttribute("partner_list")).stream().anyMatch(p -> p.get("name").equals("사팔출판")));
		req = Admin.request("method=book_series", "param=I48P");
		assertEquals("/admin/book_mgr/book_code_step1.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("I48S", ((List<Map<String, String>>) req.getAttribute("series_list")).get(0).get("series_cd"));
		req = Admin.request("method=book_code", "param=I48S");
		assertEquals("/admin/book_mgr/book_code_step2.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Eight Book", ((List<Map<String, String>>) req.getAttribute("book_cd_list")).get(0).get("book_name"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void bookReviewIsInsertedListedModifiedAndDeletedWithTheFooterXml(@TempDir Path dir) throws Exception
	{
		// Seeds a footer with an item for this book and an unrelated KEEP item, so the later steps
		// can show that only the I48B1 item is rewritten.
		Files.write(dir.resolve("main_footer.xml"), "<main><item code=\"I48B1\" img=\"old\"/><item code=\"KEEP\" img=\"k\"/></main>".getBytes());
		// target2=0 means no second level, which the assertions below expect to leave LEVEL_CD2
		// null; the new row is expected with DISPLAY_YN N, the publisher code in COMPANY_NAME and
		// the apostrophe in the description kept.
		MockHttpServletRequest req = Admin.request("method=book_insert", "book_code=I48B1", "publisher=I48P", "target1=I4LV",
				"target2=0", "img_main_cover=m.jpg", "img_title=t.jpg", "img_cover=c.jpg", "description=Kim's pick", "previewType=I",
				"pre_img=p1.jpg");
		assertEquals("/admin/book_mgr/book_insert_ok.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("1", req.getAttribute("result"));
		assertEquals("I48P Kim's pick N", Jobs.value("SELECT COMPANY_NAME || ' ' || DESCRIPTION || ' ' || DISPLAY_YN FROM MAIN_BOOK_REVIEW WHERE BOOK_CD = 'I48B1'"));
		assertNull(Jobs.value("SELECT LEVEL_CD2 FROM MAIN_BOOK_REVIEW WHERE BOOK_CD = 'I48B1'"));

		req = Admin.request("method=book_list");
		assertEquals("/admin/book_mgr/book_list.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> listed = ((List<Map<String, String>>) req.getAttribute("book_list")).stream()
				.filter(b -> b.get("book_cd").equals("I48B1")).findFirst().get();
		// The list resolves the stored level and publisher codes to their names.
		assertEquals("Eight Book 사팔레벨 사팔출판", listed.get("book_name") + " " + listed.get("level1") + " " + listed.get("company_name"));

		// Three pre_img values a.jpg, 0, b.jpg are sent; the expected preview_file_name
		// a.jpg#b.jpg# shows the 0 entry dropped and each kept name followed by '#'.
		req = Admin.request("svrPath=" + dir, "method=book_modify_ok", "old_book_cd=I48B1", "book_code=I48B1", "publisher=I48P", "target1=I4LV",
				"target2=I4LV", "img_main_cover=m2.jpg", "img_title=t.jpg", "img_cover=c.jpg", "description=고침", "previewType=I",
				"pre_img=a.jpg", "pre_img=0", "pre_img=b.jpg");
		assertEquals("/admin/book_mgr/book_modify.jsp", Jobs.run(PATH, req).getURL());
		Map<String, String> book = (Map<String, String>) req.getAttribute("selected_book");
		assertEquals("I4LV 고침 a.jpg#b.jpg#", book.get("level2") + " " + book.get("description") + " " + book.get("preview_file_name"));
		// Decoded as EUC-KR, the encoding the rewritten footer is expected to use.
		String footer = new String(Files.readAllBytes(dir.resolve("main_footer.xml")), "EUC-KR");
		assertTrue(footer.contains("code=\"KEEP\"") && !footer.contains("img=\"old\""), footer);
		// The new image URL is built from the book code and the new main cover name m2.jpg.
		assertTrue(footer.contains("img=\"http://localhost:8080/uploadFile/book/I48B1/m2.jpg\""), footer);

		req = Admin.request("method=book_modify", "code=I48B1");
		assertEquals("/admin/book_mgr/book_modify.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("I48P", ((Map<String, String>) req.getAttribute("selected_book")).get("company_cd"));

		// Delete is soft: the row stays with DEL_YN Y while its footer item goes and KEEP
		// survives.
		req = Admin.request("svrPath=" + dir, "method=book_delete", "code=I48B1");
		assertEquals("/admin/book_mgr/book_list.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("1", req.getAttribute("result"));
		assertEquals("Y", Jobs.value("SELECT DEL_YN FROM MAIN_BOOK_REVIEW WHERE BOOK_CD = 'I48B1'"));
		footer = new String(Files.readAllBytes(dir.resolve("main_footer.xml")), "EUC-KR");
		assertTrue(footer.contains("code=\"KEEP\"") && !footer.contains("I48B1"), footer);
	}
}
