/*
 * Holds homework study data as string fields, and most activity fields from liQuiz onward are
 * paired with an int index. Every setter except setEngString and setKorString replaces its field.
 * Those two append the new value after a comma and space, so an instance builds up a list over
 * repeated calls.
 */
package com.torbefen.homework2.model;

public class HomeworkMst {
	/**
	 * String fields start as "" rather than null, so a getter returns "" until its setter stores
	 * something else, including null.
	 */
	private String smPoint = "";
	private String gameScore = "";
	private String totalTime = "";
	private String studyTime = "";
	private String subjectDt = "";
	private String startDt = "";
	private String endDt = "";
	private String studyPoint = "";
	private String lcAnswer = "";
	private String dtList = "";
	private String wordList = "";
	private String tlList = "";
	private String cpList = "";
	private String quizMark = "";
	private String studyTmp = "";
	private String serverIp = "";
	private String stepCd = "";
	private String liQuiz = "";
	private String lifolim = "";
	/**
	 * Index fields start at 0, and no setter checks them, so any int value, negative included, is
	 * stored as given.
	 */
	private int lifolimIndex = 0;
	private String lrlu = "";
	private int lrluIndex = 0;
	private String lidts = "";
	private String spse = "";
	private int spseIndex = 0;
	private int lidtsIndex = 0;
	private String lidtSs = "";
	private int lidtSsIndex = 0;
	private String wordCheckUp = "";
	private String focusListen = "";
	private String dicTation = "";
	private String wordMeanMaster = "";
	/**
	 * The field is spelled liQuizIdex while its accessors say LiQuizIndex. Bean lookups go by the
	 * accessor names, so they see the property liQuizIndex.
	 */
	private int liQuizIdex = 0;
	private int wordCheckUpIndex = 0;
	private int focusListenIndex = 0;
	private int dicTationIndex = 0;
	private int wordMeanMasterIndex = 0;
	/**
	 * engString and korString are the only fields that accumulate, and no method in the class
	 * resets them.
	 */
	private String engString = "";
	private String korString = "";
	private String woldQuiz = "";
	private int woldQuizIndex = 0;
	private String simpleListenning = "";
	private int simpleListenningIndex = 0;
	private String wordSpeaking = "";
	private int wordSpeakingIndex = 0;
	private String dicTationAndWriting = "";
	private int dicTationAndWritingIndex = 0;
	
	/**
	 * translate through sppg repeat the pattern of one content string with its own int index.
	 */
	private String translate = "";
	private int translateIndex = 0;
	private String writing = "";
	private int writingIndex = 0;
	private String sentenceSpeaking = "";
	private int sentenceSpeakingIndex = 0;
	private String translateSeeSpeaking = "";
	private int translateSeeSpeakingIndex = 0;
	private String liol = "";
	private int liolIndex = 0;
	/**
	 * onceInsertWord has no paired index, unlike its neighbouring fields.
	 */
	private String onceInsertWord = "";
	private String sppg = "";
	private int sppgIndex = 0;
	
	/**
	 * The grquiz pair is declared index first, and its accessors come first in the class. Their
	 * order has no effect on behaviour.
	 */
	private int grquizIndex = 0;
	private String grquiz = "";
	
	public String getGrquiz() {
		return grquiz;
	}
	public void setGrquiz(String grquiz) {
		this.grquiz = grquiz;
	}
	public int getGrquizIndex() {
		return grquizIndex;
	}
	public void setGrquizIndex(int grquizIndex) {
		this.grquizIndex = grquizIndex;
	}
	public String getSmPoint() {
		return smPoint;
	}
	public void setSmPoint(String smPoint) {
		this.smPoint = smPoint;
	}
	public String getGameScore() {
		return gameScore;
	}
	public void setGameScore(String gameScore) {
		this.gameScore = gameScore;
	}
	public String getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}
	public String getStudyTime() {
		return studyTime;
	}
	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}
	public String getSubjectDt() {
		return subjectDt;
	}
	public void setSubjectDt(String subjectDt) {
		this.subjectDt = subjectDt;
	}
	public String getStartDt() {
		return startDt;
	}
	public void setStartDt(String startDt) {
		this.startDt = startDt;
	}
	public String getEndDt() {
		return endDt;
	}
	public void setEndDt(String endDt) {
		this.endDt = endDt;
	}
	public String getStudyPoint() {
		return studyPoint;
	}
	public void setStudyPoint(String studyPoint) {
		this.studyPoint = studyPoint;
	}
	public String getLcAnswer() {
		return lcAnswer;
	}
	public void setLcAnswer(String lcAnswer) {
		this.lcAnswer = lcAnswer;
	}
	public String getDtList() {
		return dtList;
	}
	public void setDtList(String dtList) {
		this.dtList = dtList;
	}
	public String getWordList() {
		return wordList;
	}
	public void setWordList(String wordList) {
		this.wordList = wordList;
	}
	public String getTlList() {
		return tlList;
	}
	public void setTlList(String tlList) {
		this.tlList = tlList;
	}
	public String getCpList() {
		return cpList;
	}
	public void setCpList(String cpList) {
		this.cpList = cpList;
	}
	public String getQuizMark() {
		return quizMark;
	}
	public void setQuizMark(String quizMark) {
		this.quizMark = quizMark;
	}
	public String getStudyTmp() {
		return studyTmp;
	}
	public void setStudyTmp(String studyTmp) {
		this.studyTmp = studyTmp;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public String getStepCd() {
		return stepCd;
	}
	public void setStepCd(String stepCd) {
		this.stepCd = stepCd;
	}
	public String getLiQuiz() {
		return liQuiz;
	}
	public void setLiQuiz(String liQuiz) {
		this.liQuiz = liQuiz;
	}
	public String getWordCheckUp() {
		return wordCheckUp;
	}
	public void setWordCheckUp(String wordCheckUp) {
		this.wordCheckUp = wordCheckUp;
	}
	public String getFocusListen() {
		return focusListen;
	}
	public void setFocusListen(String focusListen) {
		this.focusListen = focusListen;
	}
	public String getDicTation() {
		return dicTation;
	}
	public void setDicTation(String dicTation) {
		this.dicTation = dicTation;
	}
	/**
	 * Reads and writes the differently spelled liQuizIdex field.
	 */
	public int getLiQuizIndex() {
		return liQuizIdex;
	}
	public void setLiQuizIndex(int liQuizIdex) {
		this.liQuizIdex = liQuizIdex;
	}
	public int getWordCheckUpIndex() {
		return wordCheckUpIndex;
	}
	public void setWordCheckUpIndex(int wordCheckUpIndex) {
		this.wordCheckUpIndex = wordCheckUpIndex;
	}
	public int getFocusListenIndex() {
		return focusListenIndex;
	}
	public void setFocusListenIndex(int focusListenIndex) {
		this.focusListenIndex = focusListenIndex;
	}
	public int getDicTationIndex() {
		return dicTationIndex;
	}
	/**
	 * The parameter name dicTationIdex differs from the field, but the value lands in
	 * dicTationIndex.
	 */
	public void setDicTationIndex(int dicTationIdex) {
		this.dicTationIndex = dicTationIdex;
	}
	public String getWordMeanMaster() {
		return wordMeanMaster;
	}
	public void setWordMeanMaster(String wordMeanMaster) {
		this.wordMeanMaster = wordMeanMaster;
	}
	public int getWordMeanMasterIndex() {
		return wordMeanMasterIndex;
	}
	public void setWordMeanMasterIndex(int wordMeanMasterIndex) {
		this.wordMeanMasterIndex = wordMeanMasterIndex;
	}
	public String getEngString() {
		return engString;
	}
	/**
	 * Appends rather than replaces, so the first call leaves a leading separator: calling with "a"
	 * and then "b" yields ", a, b". A null argument appends the text null.
	 */
	public void setEngString(String engString) {
		this.engString = this.engString + ", " + engString;
	}
	public String getKorString() {
		return korString;
	}
	/**
	 * Builds korString the same way as engString, so it also begins with ", ". Its entries line up
	 * with engString's only if both setters are called equally often.
	 */
	public void setKorString(String korString) {
		this.korString = this.korString + ", " + korString;
	}
	
	public String getWoldQuiz() {
		return woldQuiz;
	}
	
	/**
	 * Plain replacement, unlike the two accumulating setters just above.
	 */
	public void setWoldQuiz(String woldQuiz) {
		this.woldQuiz = woldQuiz;
	}
	public int getWoldQuizIndex() {
		return woldQuizIndex;
	}
	public void setWoldQuizIndex(int woldQuizIndex) {
		this.woldQuizIndex = woldQuizIndex;
	}
	public String getSimpleListenning() {
		return simpleListenning;
	}
	public void setSimpleListenning(String simpleListenning) {
		this.simpleListenning = simpleListenning;
	}
	public int getSimpleListenningIndex() {
		return simpleListenningIndex;
	}
	public void setSimpleListenningIndex(int simpleListenningIndex) {
		this.simpleListenningIndex = simpleListenningIndex;
	}
	public String getWordSpeaking() {
		return wordSpeaking;
	}
	public void setWordSpeaking(String wordSpeaking) {
		this.wordSpeaking = wordSpeaking;
	}
	public int getWordSpeakingIndex() {
		return wordSpeakingIndex;
	}
	public void setWordSpeakingIndex(int wordSpeakingIndex) {
		this.wordSpeakingIndex = wordSpeakingIndex;
	}
	public String getDicTationAndWriting() {
		return dicTationAndWriting;
	}
	public void setDicTationAndWriting(String dicTationAndWriting) {
		this.dicTationAndWriting = dicTationAndWriting;
	}
	public int getDicTationAndWritingIndex() {
		return dicTationAndWritingIndex;
	}
	public void setDicTationAndWritingIndex(int dicTationAndWritingIndex) {
		this.dicTationAndWritingIndex = dicTationAndWritingIndex;
	}
	public String getTranslate() {
		return translate;
	}
	public void setTranslate(String translate) {
		this.translate = translate;
	}
	public int getTranslateIndex() {
		return translateIndex;
	}
	public void setTranslateIndex(int translateIndex) {
		this.translateIndex = translateIndex;
	}
	public String getWriting() {
		return writing;
	}
	public void setWriting(String writing) {
		this.writing = writing;
	}
	public int getWritingIndex() {
		return writingIndex;
	}
	public void setWritingIndex(int writingIndex) {
		this.writingIndex = writingIndex;
	}
	public String getSentenceSpeaking() {
		return sentenceSpeaking;
	}
	public void setSentenceSpeaking(String sentenceSpeaking) {
		this.sentenceSpeaking = sentenceSpeaking;
	}
	public int getSentenceSpeakingIndex() {
		return sentenceSpeakingIndex;
	}
	public void setSentenceSpeakingIndex(int sentenceSpeakingIndex) {
		this.sentenceSpeakingIndex = sentenceSpeakingIndex;
	}
	public String getTranslateSeeSpeaking() {
		return translateSeeSpeaking;
	}
	public void setTranslateSeeSpeaking(String translateSeeSpeaking) {
		this.translateSeeSpeaking = translateSeeSpeaking;
	}
	public int getTranslateSeeSpeakingIndex() {
		return translateSeeSpeakingIndex;
	}
	public void setTranslateSeeSpeakingIndex(int translateSeeSpeakingIndex) {
		this.translateSeeSpeakingIndex = translateSeeSpeakingIndex;
	}
	public String getLifolim() {
		return lifolim;
	}
	/**
	 * The parameter is named content, but the value is stored in lifolim.
	 */
	public void setLifolim(String content) {
		this.lifolim = content;
	}
	public int getLifolimIndex() {
		return lifolimIndex;
	}
	public void setLifolimIndex(int lifolimIndex) {
		this.lifolimIndex = lifolimIndex;
	}
	public String getLidtSs() {
		return lidtSs;
	}
	/**
	 * lidtSs and lidts are separate properties whose names differ only in their last letters, so
	 * each has its own getter, setter and index.
	 */
	public void setLidtSs(String lidtSs) {
		this.lidtSs = lidtSs;
	}
	public int getLidtSsIndex() {
		return lidtSsIndex;
	}
	public void setLidtSsIndex(int lidtSsIndex) {
		this.lidtSsIndex = lidtSsIndex;
	}
	public String getLidts() {
		return lidts;
	}
	public void setLidts(String lidts) {
		this.lidts = lidts;
	}
	public int getLidtsIndex() {
		return lidtsIndex;
	}
	public void setLidtsIndex(int lidtsIndex) {
		this.lidtsIndex = lidtsIndex;
	}
	public String getLrlu() {
		return lrlu;
	}
	public void setLrlu(String lrlu) {
		this.lrlu = lrlu;
	}
	public int getLrluIndex() {
		return lrluIndex;
	}
	public void setLrluIndex(int lrluIndex) {
		this.lrluIndex = lrluIndex;
	}
	public String getOnceInsertWord() {
		return onceInsertWord;
	}
	/**
	 * Replaces the stored value and touches no index field.
	 */
	public void setOnceInsertWord(String onceInsertWord) {
		this.onceInsertWord = onceInsertWord;
	}
	public String getSpse() {
		return spse;
	}
	public void setSpse(String spse) {
		this.spse = spse;
	}
	public int getSpseIndex() {
		return spseIndex;
	}
	public void setSpseIndex(int spseIndex) {
		this.spseIndex = spseIndex;
	}
	public String getLiol() {
		return liol;
	}
	public void setLiol(String liol) {
		this.liol = liol;
	}
	public int getLiolIndex() {
		return liolIndex;
	}
	public void setLiolIndex(int liolIndex) {
		this.liolIndex = liolIndex;
	}
	public String getSppg() {
		return sppg;
	}
	/**
	 * The last pair in the class uses the same plain get and set pattern as the others.
	 */
	public void setSppg(String sppg) {
		this.sppg = sppg;
	}
	public int getSppgIndex() {
		return sppgIndex;
	}
	public void setSppgIndex(int sppgIndex) {
		this.sppgIndex = sppgIndex;
	}
	
}
