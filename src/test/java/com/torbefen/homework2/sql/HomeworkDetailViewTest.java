/*
 * Checks that each HomeworkDetailView instance numbers its questions with its own counter, so two
 * views drawn at the same time do not share numbering.
 */
package com.torbefen.homework2.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

/* 숙제 상세 보기: 한 번 그리는 동안 문제 번호는 그 보기만의 것이다 */
class HomeworkDetailViewTest
{
	@Test
	void twoDetailViewsAtOnceNumberTheirOwnQuestions()
	{
		HomeworkDetailView first = new HomeworkDetailView();
		HomeworkDetailView second = new HomeworkDetailView();
		Node question = first.makeDocument("<q><a correct=\"true\"/></q>").getDocumentElement();
		// The same question node goes through first, second and then first again. The first view
		// gives 1 and then 2, while the second view starts its own count at 1.
		assertEquals("1. O<br>", first.getQuestionNodeAttributeValue(question, "QUIZ", ""));
		assertEquals("1. O<br>", second.getQuestionNodeAttributeValue(question, "QUIZ", ""));
		assertEquals("2. O<br>", first.getQuestionNodeAttributeValue(question, "QUIZ", ""));
	}
}
