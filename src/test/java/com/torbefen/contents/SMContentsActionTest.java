/*
 * Calls /contents/SMContents.sme, the public catalogue and review pages, with no session, and
 * checks the request attributes or the JSON it writes to Jobs.response. The seed adds one partner,
 * two level codes, one book and three reviews. Review 83001 has an XML description naming that
 * book, 83002 shares its parent series, and 83003 is of study AE with a two-line short note.
 */
package com.torbefen.contents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

@SuppressWarnings("unchecked")
class SMContentsActionTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO PARTNER_MST (COMPANY_CD, NAME) VALUES ('I8C', '콘텐츠 출판')");
		String code = "INSERT INTO CODE_MST (CATEGORY, CODE, NAME) VALUES (?, ?, ?)";
		Jobs.sql(code, "CW_LEVEL_CD", "I8L1", "초급");
		Jobs.sql(code, "CW_LEVEL_CD", "I8L2", "중급");
		Jobs.sql(code, "COMPANY_CD", "I8C", "콘텐츠 출판");
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, CW_LEVEL_CD, DEL_YN) VALUES (83001, 'I8CB1', '소개 1권', 'I8L2', 'N')");
		String review = "INSERT INTO MAIN_BOOK_REVIEW (RAWID, COMPANY_CD, SERIES_CD, PARENT_SERIES, STUDY_CD, LEVEL_CD1, LEVEL_CD2, TITLE, SHORT_NOTE, "
				+ "IMG_COVER, IMG_TITLE, DESCRIPTION, CREATE_DT) VALUES (?, 'I8C', ?, 'I8CP', ?, 'I8L1', 'I8L2', ?, ?, 'c.jpg', 't.jpg', ?, DATE '2024-05-01')";
		Jobs.sql(review, 83001, "I8CS", "RC", "소개 책", "짧은 글",
				"<list><book><title>1권</title><code>I8CB1</code><note>쉬움 & 재미</note></book></list>");
		Jobs.sql(review, 83002, "I8CT", "RC", "형제 책", "", null);
		// The \n\r pair in this short note becomes two <br /> tags on apple_new_list, one for each
		// character.
		Jobs.sql(review, 83003, "I8CN", "AE", "애플 뉴스", "첫 줄\n\r둘째 줄", null);
	}

	@Test
	void catalogueListsKeepOnlyThePagingBeforeTheirOracleOnlyQuery() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(null, "method=list_division", "division_cd=RC");
		assertEquals("/common/template.jsp", Jobs.run("/contents/SMContents.sme", req).getURL());
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("contents_list");
		assertEquals(1, list.size());
		// contents_list is expected to hold one entry, and that entry carries the paging key.
		assertEquals(true, list.get(0).containsKey("paging"));
	}

	@Test
	void bookSeriescdReadsTheReviewItsLevelsAndItsDescription() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(null, "method=book_seriescd", "series_cd=I8CS", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run("/contents/SMContents.sme", req).getURL());
		Map<String, Object> book = (Map<String, Object>) req.getAttribute("book");
		assertEquals("소개 책", book.get("title"));
		assertEquals("초급", book.get("level1"));
		assertEquals("콘텐츠 출판", book.get("company"));
		assertEquals("2024-05-01", book.get("create_dt"));
		// All three reviews share PARENT_SERIES I8CP, so the series list for I8CS holds three
		// entries.
		assertEquals(3, ((List<?>) book.get("parent_series")).size());
		Map<String, String> first = ((List<Map<String, String>>) book.get("description")).get(0);
		assertEquals("1권", first.get("title"));
		// The level reads 중급, the name of code I8L2, which is both the book's CW_LEVEL_CD and the
		// review's LEVEL_CD2.
		assertEquals("중급", first.get("level"));
		assertEquals("쉬움 & 재미", first.get("note"));
	}

	@Test
	void appleNewListSetsTheReviewAndNoPagesForItsOracleOnlyList() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(null, "method=apple_new_list", "page_number=1");
		assertEquals("/common/template.jsp", Jobs.run("/contents/SMContents.sme", req).getURL());
		assertEquals("0", req.getAttribute("total_page"));
		assertEquals("콘텐츠 출판", req.getAttribute("partner_name"));
		// The cover file name gets the upload folder's URL in front of it.
		assertEquals("http://localhost:8080/uploadFile/book_preview/c.jpg", req.getAttribute("img_cover"));
		assertEquals("초급", req.getAttribute("target"));
		assertEquals("첫 줄<br /><br />둘째 줄", req.getAttribute("short_note"));
	}

	@Test
	void getContentAnswersTheSentenceTextsAsJson() throws Exception
	{
		Jobs.sql("INSERT INTO CONTENTS_MST (RAWID, TEXT_EN, TEXT_KR) VALUES (83001, 'Hello', '안녕')");
		MockHttpServletRequest req = Jobs.request(null, "method=get_content", "content_rawid=83001");
		Jobs.run("/contents/SMContents.sme", req);
		// Spaces are stripped before comparing, so the check does not depend on how the charset
		// part is spaced.
		assertEquals("application/x-json;charset=UTF-8", Jobs.response.getContentType().replace(" ", ""));
		String json = Jobs.response.getContentAsString();
		// Both texts come straight from the TEXT_EN and TEXT_KR columns.
		assertEquals(true, json.contains("\"text_en\":\"Hello\"") && json.contains("\"text_kr\":\"안녕\""), json);
	}

	@Test
	void getContentTakesBothTextsFromTheEncodedXmlWhenTheKoreanIsEmpty() throws Exception
	{
		String xml = "<ROOT><S><TEXT_ENGLISH>Hi.</TEXT_ENGLISH><TEXT_KOREAN>안녕.</TEXT_KOREAN></S>"
				+ "<S><TEXT_ENGLISH>Bye.</TEXT_ENGLISH><TEXT_KOREAN>잘 가.</TEXT_KOREAN></S></ROOT>";
		// TEXT_KR is left null, and TEXT_EN holds the sentences as Base64 of UTF-8 XML; each
		// TEXT_ENGLISH and each TEXT_KOREAN is decoded and followed by <br />.
		Jobs.sql("INSERT INTO CONTENTS_MST (RAWID, TEXT_EN) VALUES (83002, ?)", Base64.getEncoder().encodeToString(xml.getBytes("UTF-8")));
		MockHttpServletRequest req = Jobs.request(null, "method=get_content", "content_rawid=83002");
		Jobs.run("/contents/SMContents.sme", req);
		String json = Jobs.response.getContentAsString();
		// The JSON writer escapes / as \/, so <br /> appears as <br \/>.
		assertEquals(true, json.contains("\"text_en\":\"Hi.<br \\/>Bye.<br \\/>\""), json);
		assertEquals(true, json.contains("\"text_kr\":\"안녕.<br \\/>잘 가.<br \\/>\""), json);
	}
}
