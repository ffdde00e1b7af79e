package com.garvetec.bizwork.ajax.writing.sql;

/* NEAT 스크립트의 문제 하나 (Parsing_neat 이 채운다) */
public class SMQuiz_neat
{
	public int QuizIndex;
	public String SoundUrl;
	public String Quiz;
	public String QuizKR;
	public String QuizDisp;
	public String QuizTime;
	public String CorrectText;
	public String CorrectTextKR;
	public String CorrectStartTime;
	public String CorrectEndTime;
}
