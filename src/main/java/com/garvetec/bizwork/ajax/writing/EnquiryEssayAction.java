/*
 * Answers an ajax request with an XML list of the quizzes that Parsing_neat.GetQuizList returns
 * for the contents_rawid parameter. Each SMQuiz_neat becomes one QUIZ element. ResponseWriter
 * sends the text as text/xml because it starts with '<'. The returned ActionForward is left empty
 * because the body is already written.
 */
package com.garvetec.bizwork.ajax.writing;

import com.torbefen.ajax.writing.sql.Parsing_neat;
import com.garvetec.bizwork.ajax.writing.sql.SMQuiz_neat;
import com.garvetec.bizwork.common.ResponseWriter;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** NEAT 에세이: 컨텐츠의 문제 목록을 XML 로 응답
 * 파라미터 contents_rawid
 */
public class EnquiryEssayAction implements Command {

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		StringBuilder sb = new StringBuilder();
		
		ArrayList quizList = new Parsing_neat().GetQuizList(req.getParameter("contents_rawid"));
		
		sb.append("<RESULT>\n");
		// A null list produces only an empty RESULT element.
		for(int i = 0; quizList != null && i < quizList.size(); i++){
			SMQuiz_neat quiz = (SMQuiz_neat)quizList.get(i);
			sb.append("\t<QUIZ index='" + quiz.QuizIndex + "'>\n");
			// Text fields go inside CDATA, and nvl turns null into an empty string so the word
			// null never appears in the output.
			sb.append("\t\t<SOUND_URL><![CDATA[" + nvl(quiz.SoundUrl) + "]]></SOUND_URL>\n");
			sb.append("\t\t<QUIZ_EN><![CDATA[" + nvl(quiz.Quiz) + "]]></QUIZ_EN>\n");
			sb.append("\t\t<QUIZ_KR><![CDATA[" + nvl(quiz.QuizKR) + "]]></QUIZ_KR>\n");
			sb.append("\t\t<QUIZ_DISP><![CDATA[" + nvl(quiz.QuizDisp) + "]]></QUIZ_DISP>\n");
			sb.append("\t\t<QUIZ_TIME><![CDATA[" + nvl(quiz.QuizTime) + "]]></QUIZ_TIME>\n");
			sb.append("\t\t<CORRECT_TEXT><![CDATA[" + nvl(quiz.CorrectText) + "]]></CORRECT_TEXT>\n");
			sb.append("\t\t<CORRECT_TEXT_KR><![CDATA[" + nvl(quiz.CorrectTextKR) + "]]></CORRECT_TEXT_KR>\n");
			// The two time fields are written as plain element text, without CDATA.
			sb.append("\t\t<CORRECT_START_TIME>" + nvl(quiz.CorrectStartTime) + "</CORRECT_START_TIME>\n");
			sb.append("\t\t<CORRECT_END_TIME>" + nvl(quiz.CorrectEndTime) + "</CORRECT_END_TIME>\n");
			sb.append("\t</QUIZ>\n");
		}
		sb.append("</RESULT>\n");
		
		new ResponseWriter().writeResponse(res, sb);
		return forward;
	}
	
	private String nvl(String str) {
		return str == null ? "" : str;
	}
}
