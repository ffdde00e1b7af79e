/*
 * Tests the essay quiz list action. One test seeds a contents row, its script link, a script and
 * two quiz rows, then checks the XML for quiz indexes, the sound path and the answer texts. The
 * other test asks for a contents id that has no rows and expects an empty RESULT element typed as
 * UTF-8 XML.
 */
package com.garvetec.bizwork.ajax.writing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torbefen.Jobs;

/* NEAT 에세이 문제 목록 (/homework/EnquiryEssayAction.sme). 행 번호 9058xx */
class EnquiryEssayActionTest
{
	@Test
	void quizListOfAContentsItemIsAnsweredAsXml() throws Exception
	{
		Jobs.sql("INSERT INTO CONTENTS_MST (RAWID, TITLE, STUDY_TYPE, DEL_YN) VALUES (905802, 'NEAT 1', 'NTWT', 'N')");
		Jobs.sql("INSERT INTO CT_SCRIPT_LINK_MST (CONTENTS_RAWID, CT_SCRIPT_RAWID) VALUES (905802, 905801)");
		// Each text is joined with CRLF. As the assertions show, the line after "#==" becomes the
		// answer (CORRECT_TEXT), and the Korean text gives the matching answer in the same way.
		Jobs.sql("INSERT INTO CT_SCRIPT_MST (RAWID, COMPANY_CD, BOOK_CD, CHAPTER_CD, TEXT_EN, TEXT_KR, TEXT_TIME, DISP_EN) VALUES (905801, 'C905', 'B905', 'CH1', ?, ?, ?, ?)",
				String.join("\r\n", "Intro", "@==", "What do you do?", "#==", "I study English.", "@==", "Where do you go?", "#==", "I go to school."),
				String.join("\r\n", "소개", "@==", "뭐 해요?", "#==", "영어 공부해요.", "@==", "어디 가요?", "#==", "학교에 가요."),
				String.join("\r\n", "0,1", "1,2", "2,3", "3.00,5.00", "5,6", "6,7", "7,8", "8.00,9.50", "9,10"),
				String.join("\r\n", "Intro", "@==", "Q1", "@==", "Q2"));
		Jobs.sql("INSERT INTO CT_QUIZ_MST (RAWID, CT_SCRIPT_RAWID) VALUES (905811, 905801)");
		Jobs.sql("INSERT INTO CT_QUIZ_MST (RAWID, CT_SCRIPT_RAWID) VALUES (905812, 905801)");

		Jobs.run("/homework/EnquiryEssayAction.sme", Jobs.request(null, "contents_rawid=905802"));
		String xml = Jobs.response.getContentAsString();
		assertTrue(xml.startsWith("<RESULT>"));
		// Two quiz rows give two QUIZ elements, with index '0' and index '1'.
		assertTrue(xml.contains("<QUIZ index='0'>") && xml.contains("<QUIZ index='1'>"), xml);
		// The sound path is built from the company, book and chapter codes plus the script rawid.
		assertTrue(xml.contains("<SOUND_URL><![CDATA[C905/C905_B905_CH1_905801.mp3]]></SOUND_URL>"));
		assertTrue(xml.contains("<CORRECT_TEXT><![CDATA[I study English.]]></CORRECT_TEXT>"));
		assertTrue(xml.contains("<CORRECT_TEXT_KR><![CDATA[학교에 가요.]]></CORRECT_TEXT_KR>"));
	}

	@Test
	void contentsWithoutAScriptGiveAnEmptyList() throws Exception
	{
		Jobs.run("/homework/EnquiryEssayAction.sme", Jobs.request(null, "contents_rawid=905899"));
		assertEquals("<RESULT>\n</RESULT>\n", Jobs.response.getContentAsString());
		// Spaces are removed so that "text/xml; charset=utf-8" matches as well.
		assertEquals("text/xml;charset=utf-8", Jobs.response.getContentType().replace(" ", ""));
	}
}
