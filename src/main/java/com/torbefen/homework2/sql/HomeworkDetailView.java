/*
 * Loads one homework study record, turns its stored study XML into per-step HTML summaries, and
 * forwards the result to a detail JSP. getHomeworkDetail runs the main query and picks a READING
 * or LISTENNING layout from the first row. returnForward then copies row fields into a HomeworkMst
 * bean through getHomeworkData and walks the XML. Each step's text goes through saveViewText into
 * the bean slot for that step code. The rowset, study type and bean become request attributes for
 * the JSP; the other queries return raw rows for callers.
 */
package com.torbefen.homework2.sql;

import com.torbefen.homework2.model.HomeworkMst;
import com.torbefen.homework2.util.CreateDetailProgress;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Inherits the XML helpers used here (makeDocument, setIndex, the question formatters and the
 * index resets) from CreateDetailProgress, so returnForward makes an instance only to reach them.
 */
public class HomeworkDetailView extends CreateDetailProgress{
	/**
	 * Queries the detail rows for one USER_HOMEWORK_TRX rawid and may forward the request from
	 * inside this method, so the response can already be committed when the rowset is returned.
	 */
	public static LinkedList getHomeworkDetail(String homework_rawid, HttpServletRequest request, HttpServletResponse response){
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		DAS3 das = null;
		Logger logger = Logger.getLogger(HomeworkDetailView.class);
		String sql ="";
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			// A study with several recordings yields one row per USER_RECORD_TRX row, ordered by
			// its rawid; later code reads only the first row. STUDY_POINT falls back to the SM
			// point when it is 0, and the SM join only accepts rows created within one day after
			// END_DT. start_dt_check is 'Y' or 'N' depending on which side of a fixed cutoff
			// START_DT falls.
			sql ="/* use:WEB; method-name:com.torbefen.homework2.sql.HomeworkDetailView.java */ \n"
				+"SELECT CM.STUDY_TYPE, US.RAWID US_RAWID, US.TOTAL_TIME, US.STUDY_TIME, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, \n"
				+"TO_CHAR(US.START_DT, 'YYYY-MM-DD HH24:MI:SS') START_DT, TO_CHAR(US.END_DT, 'YYYY-MM-DD HH24:MI:SS') END_DT, \n"
				+"US.LC_ANSWER, US.WORD_LIST, US.DT_LIST, US.TL_LIST, US.CP_LIST, US.STUDY_TMP, \n"
				+"NVL(US.RECORD_SERVER_IP, 'http://203.0.113.10') RECORD_SERVER_IP, RT.SCRIPT, RT.PATH, \n"
				+"NVL(UH.QUIZ_MARK, NVL(US.QUIZ_MARK,0)) QUIZ_MARK,DECODE(US.STUDY_POINT, 0, UST.SM_POINT, US.STUDY_POINT) STUDY_POINT "
				+" ,NVL(qgm.game_score,0) game_score \n"
				+",case when us.start_dt >= '2013-05-07' then 'Y' when us.start_dt <= '2013-05-06' then 'N' end start_dt_check "
				+"FROM USER_HOMEWORK_TRX UH \n"
				+" left join QUIZ_GAMESCORE_MST qgm on uh.user_rawid = qgm.user_rawid \n"
				+"INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID \n"
				+"INNER JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n"
				+"LEFT JOIN USER_RECORD_TRX RT ON RT.USER_STUDY_TRX_RAWID = US.RAWID \n"
				+"LEFT JOIN USER_SM_TRX UST ON UST.USER_STUDY_RAWID  = US.RAWID \n"
				+"AND UH.USER_RAWID = UST.USER_RAWID \n"
				+"AND UST.CREATE_DT BETWEEN US.END_DT AND (US.END_DT + 1) \n"
				+"WHERE UH.RAWID = ? \n"
				+"ORDER BY RT.RAWID\t\n";
			dataList.add(homework_rawid);
			rowset = das.select(null, sql, dataList);
			
			AppConfig appconfig = AppConfig.getInstance();
			// Each key holds a list of study types checked by substring search, and voidNull wraps
			// the raw config value before indexOf runs on it.
			String nr_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nr_study_type"));
			String nl_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nl_study_type"));
			
			// If the query returns no rows, get(0) throws, the catch below logs it, and the empty
			// rowset is returned without any forward.
			String study_tmp = ((LinkedHashMap) rowset.get(0)).get("study_tmp").toString();
			String study_type= ((LinkedHashMap) rowset.get(0)).get("study_type").toString();
			
			// The READING test runs first, so a type listed under both keys forwards as READING.
			// Rows without "StudyInfo" in study_tmp, or with an unlisted type, are returned with
			// no forward.
			if(study_tmp.indexOf("StudyInfo")!=-1 && nr_study_type.indexOf(study_type)!=-1){
				returnForward("/homework2/homework_inspect/homework_detail_view.jsp",rowset, request, response,"READING");
			}else if(study_tmp.indexOf("StudyInfo")!=-1 && nl_study_type.indexOf(study_type)!=-1){
				returnForward("/homework2/homework_inspect/homework_detail_view.jsp",rowset, request, response,"LISTENNING");
			}
		}catch(Exception e){
			// Exceptions from the query, the config lookup or the forward are only logged, so
			// callers see either an empty rowset or the rows fetched before the failure.
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Filters on US.RAWID, so the argument is matched against a USER_STUDY_TRX rawid. START_DT and
	 * END_DT come from the homework row here, and an extra SM_POINT column defaults to 0. This
	 * query has no start_dt_check column.
	 */
	public static LinkedList getHomeworkDetailUserHomeWorkRawidType(String homework_rawid){
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		DAS3 das = null;
		Logger logger = Logger.getLogger(HomeworkDetailView.class);
		String sql ="";
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql ="/* use:WEB; method-name:com.torbefen.homework2.sql.HomeworkDetailView.java */ \n"
				+"SELECT CM.STUDY_TYPE, US.RAWID US_RAWID, US.TOTAL_TIME, US.STUDY_TIME, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, \n"
				+"TO_CHAR(UH.START_DT, 'YYYY-MM-DD HH24:MI:SS') START_DT, TO_CHAR(UH.END_DT,  'YYYY-MM-DD HH24:MI:SS') END_DT, \n"
				+"US.LC_ANSWER, US.WORD_LIST, US.DT_LIST, US.TL_LIST, US.CP_LIST, US.STUDY_TMP, \n"
				+"NVL(US.RECORD_SERVER_IP, 'http://203.0.113.10') RECORD_SERVER_IP, RT.SCRIPT, RT.PATH, \n"
				+"DECODE(US.STUDY_POINT, 0, UST.SM_POINT, US.STUDY_POINT) STUDY_POINT "
				+",NVL(UH.QUIZ_MARK, NVL(US.QUIZ_MARK,0)) QUIZ_MARK "
				+",NVL(qgm.game_score,0) game_score "
				+",NVL(UST.SM_POINT,0) SM_POINT\n"
				+"FROM USER_HOMEWORK_TRX UH \n"
				+" left join QUIZ_GAMESCORE_MST qgm on uh.user_rawid = qgm.user_rawid \n"
				+"INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID \n"
				+"INNER JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n"
				+"LEFT JOIN USER_RECORD_TRX RT ON RT.USER_STUDY_TRX_RAWID = US.RAWID \n"
				+"LEFT JOIN USER_SM_TRX UST ON UST.USER_STUDY_RAWID  = US.RAWID \n"
				+"AND UH.USER_RAWID = UST.USER_RAWID \n"
				+"AND UST.CREATE_DT BETWEEN US.END_DT AND (US.END_DT + 1) \n"
				+"WHERE US.RAWID = ? \n"
				+"ORDER BY RT.RAWID\t\n";
			dataList.add(homework_rawid);
			rowset = das.select(null, sql, dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Returns the student's name, rawid, login id and class name for one homework rawid. No row
	 * comes back when either inner join finds no match.
	 */
	public static LinkedList getStudentInfo(String homework_rawid){
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		DAS3 das = null;
		Logger logger = Logger.getLogger(HomeworkDetailView.class);
		String sql ="";
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql ="/* use:WEB; method-name:com.torbefen.homework2.sql.HomeworkDetailView.java */"
				+"SELECT UM.NAME, UM.RAWID, UM.USER_ID, CL.CLASS_NAME FROM USER_HOMEWORK_TRX UH "
				+"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID "
				+"INNER JOIN CLASS_MST CL ON CL.RAWID = UH.CLASS_RAWID "
				+"WHERE UH.RAWID = ? ";
			dataList.add(homework_rawid);
			rowset = das.select(null, sql, dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Builds one bean from the first row, then walks each child of the Contents element in
	 * study_tmp. It sums each child's sm attribute into the bean's SM point. For each step under a
	 * child it concatenates formatted question markup and stores it as that step's view text under
	 * the next ordinal from index.
	 */
	public static void returnForward(String returnURL, LinkedList rowset, HttpServletRequest req, HttpServletResponse res, String study_type) throws ServletException, IOException{
		HomeworkDetailView makeXml = new HomeworkDetailView();
		Document doc = null;
		String content = "";
		int smpoint = 0;
		// The starting ordinal depends on study_type and is raised once for every step text that
		// is saved.
		int index = makeXml.setIndex(study_type);
		
		HomeworkMst bean = new HomeworkMst();
		bean = getHomeworkData(bean, rowset);
		doc = makeXml.makeDocument(bean.getStudyTmp());
		// If the XML cannot be parsed or has no Contents element, the bean holds only the row
		// fields and its SM point stays unset.
		if (doc!=null && doc.getElementsByTagName("Contents").getLength()!=0) {
			NodeList root = doc.getElementsByTagName("Contents").item(0).getChildNodes();
			for (int i = 0; i < root.getLength(); i++) {
				Node ContentsNode = root.item(i);
				if(ContentsNode.getNodeType() == Node.ELEMENT_NODE){
					// The sm attribute is summed before the progress filter, so skipped menus
					// still count toward the SM point.
					smpoint = smpoint + Integer.parseInt(ContentsNode.getAttributes().getNamedItem("sm").getNodeValue());
					
					double preogress = Double.parseDouble(ContentsNode.getAttributes().getNamedItem("progress").getNodeValue());
					String menucd = ContentsNode.getAttributes().getNamedItem("menucd").getNodeValue();
					
					// Menus with zero progress and the three listed menu codes add no step text.
					if(preogress > 0 && !menucd.equals("MVCVW") && !menucd.equals("MLIQT") && !menucd.equals("MGRQT")){
						NodeList ContentsList = ContentsNode.getChildNodes();
						for (int a = 0; a < ContentsList.getLength(); a++) { //스텝이름 가져오기
							Node StudyStepNode = ContentsList.item(a);
							// Only steps that have children are formatted from their questions; an
							// empty LRRD step falls to the speed branch below.
							if(StudyStepNode.getNodeType() == Node.ELEMENT_NODE && StudyStepNode.getFirstChild()!=null){
								bean.setStepCd(StudyStepNode.getAttributes().getNamedItem("stepcd").getNodeValue());
								NodeList StudyStepList = StudyStepNode.getChildNodes();
								for (int b = 0; b < StudyStepList.getLength(); b++) {//스텝 아래에 문제들이 나옴 
									Node StudyResultNode = StudyStepList.item(b);
									if(StudyResultNode.getFirstChild()!=null){
										if(StudyResultNode.getNodeType() == Node.ELEMENT_NODE){
											if (StudyResultNode.hasChildNodes()){
												NodeList QuestionList = StudyResultNode.getChildNodes();
												for (int c = 0; c < QuestionList.getLength(); c++) {
													Node QuestionNode = QuestionList.item(c);
														// The question formatter is chosen by study_type; a
														// question element that has no children adds
														// nothing.
														if(QuestionNode.getNodeType() == Node.ELEMENT_NODE && study_type.equals("LISTENNING") && QuestionNode.getFirstChild()!=null){
															content = content + makeXml.getListenningQuestionNodeAttributeValue(QuestionNode, bean.getStepCd(), bean, bean.getServerIp());
														}else if(QuestionNode.getNodeType() == Node.ELEMENT_NODE && study_type.equals("READING") && QuestionNode.getFirstChild()!=null){
															content = content + makeXml.getQuestionNodeAttributeValue(QuestionNode, bean.getStepCd(), bean.getServerIp());
														}
												}
											}
										}
									}
								}
								// A step whose questions produced no markup is not saved and uses
								// no ordinal. After a save, the inherited counters are reset for
								// the next step.
								if(!content.equals("")){
									bean = saveViewText(bean, bean.getStepCd() , content, index++, study_type);
									content="";
									initStaticIndex(makeXml);
								}
							}else if(StudyStepNode.getNodeType() == Node.ELEMENT_NODE && StudyStepNode.getAttributes().getNamedItem("stepcd").getNodeValue().equals("LRRD") && StudyStepNode.getAttributes().getNamedItem("original_speed")!=null){
								bean.setStepCd(StudyStepNode.getAttributes().getNamedItem("stepcd").getNodeValue());
								content="원어민 속도 : "+escapeHtml(StudyStepNode.getAttributes().getNamedItem("original_speed").getNodeValue()) +"나의 읽기 속도 :"+escapeHtml(StudyStepNode.getAttributes().getNamedItem("my_speed").getNodeValue())
								+ "<br>- "+escapeHtml(StudyStepNode.getAttributes().getNamedItem("result_desc").getNodeValue());
								bean = saveViewText(bean, bean.getStepCd(), content, index++, study_type);
								content="";
							}
						}
					}
				}
				// Resets the counters after every Contents child, including text nodes between
				// elements.
				initStaticIndex(makeXml);
			}
			bean.setSmPoint(Integer.toString(smpoint));
		
		}
    	
		// The JSP reads these three request attributes; the forward throws if the response has
		// already been committed.
		req.setAttribute("rowset", rowset);
		req.setAttribute("study_type", study_type);
		req.setAttribute("bean", bean);
		RequestDispatcher requestDispatcher = req.getRequestDispatcher(returnURL);
		requestDispatcher.forward(req,res);
	}
	
	/**
	 * Replaces the five HTML-special characters with entities and returns null unchanged, so "a<b"
	 * becomes "a&lt;b".
	 */
	private static String escapeHtml(String value){
		if(value == null){
			return value;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch(ch){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Both inherited counters are reset together so numbering starts fresh in each step.
	 */
	public static void initStaticIndex(HomeworkDetailView makeXml){
		makeXml.setCommonZeroStartIndex();
		makeXml.setCommonOneStartIndex();
	}
	
	/**
	 * Any study_type other than the two layouts leaves the bean unchanged.
	 */
	public static HomeworkMst saveViewText(HomeworkMst bean, String stepCd ,String contents, int index, String study_type){		
		if(study_type.equals("LISTENNING")){
			bean = listenningSaveViewText(bean, stepCd, contents, index);
		}else if(study_type.equals("READING")){
			bean = readingSaveViewText(bean, stepCd, contents, index);
		}
		return bean;
	}
	
	/**
	 * Step codes that match no branch are dropped.
	 */
	public static HomeworkMst readingSaveViewText(HomeworkMst bean, String stepCd ,String contents, int index){
		if(stepCd.equals("VCCU")){//단어체크업
			bean.setWordCheckUp(contents);
			bean.setWordCheckUpIndex(index);
		}else if(stepCd.equals("VCSP")) {//단어스피킹
			bean.setWordSpeaking(contents);
			bean.setWordSpeakingIndex(index);
		}else if(stepCd.equals("VCMS")){//단어 MEANMASTER
			bean.setWordMeanMaster(contents);
			bean.setWordMeanMasterIndex(index);
		}else if(stepCd.equals("DTCP") || stepCd.equals("DTCP_deving")){//받아쓰기
			bean.setDicTationAndWriting(contents);
			bean.setDicTationAndWritingIndex(index);
		}else if(stepCd.equals("TRLT")){//번역하기
			bean.setTranslate(contents);
			bean.setTranslateIndex(index);
		}else if(stepCd.equals("SPSR")){//문장 스피킹
			bean.setSentenceSpeaking(contents);
			bean.setSentenceSpeakingIndex(index);
		}else if(stepCd.equals("SPTR")){//번역 스피킹
			bean.setTranslateSeeSpeaking(contents);
			bean.setTranslateSeeSpeakingIndex(index);
		}else if(stepCd.equals("LRRD")){//읽기와 말하기
			bean.setWriting(contents);
			bean.setWritingIndex(index);
		}else if(stepCd.equals("QUIZ")){//퀴즈
			bean.setLiQuiz(contents);	
			bean.setLiQuizIndex(index);
		}else if(stepCd.equals("LRLU")){
			bean.setLrlu(contents);
			bean.setLrluIndex(index);
		}
		else if(stepCd.equals("FWRD") ){
			bean.setWriting(contents);
			bean.setWritingIndex(index);
		}else if(stepCd.equals("LIOR")){
			bean.setLiol(contents);
			bean.setLiolIndex(index);
		}
		else if(stepCd.equals("SPPG")){			
			bean.setSppg(contents);
			bean.setSppgIndex(index);
		}
		else if(stepCd.equals("GRQUIZ")){
			bean.setGrquiz(contents);
			bean.setGrquizIndex(index);
		}
		
		return bean;
	}
	
	/**
	 * Maps listening step codes to bean slots; the three middle-dictation codes are first split
	 * into numbered scripts.
	 */
	public static HomeworkMst listenningSaveViewText(HomeworkMst bean, String stepCd ,String contents, int index){
		if(stepCd.equals("LIQUIZ")) {
			bean.setLiQuiz(contents);	
			bean.setLiQuizIndex(index);
		}else if(stepCd.equals("LIFOLI")){
			bean.setFocusListen(contents);	
			bean.setFocusListenIndex(index);
		}else if(stepCd.equals("LIDT")){
			bean.setDicTation(contents);
			bean.setDicTationIndex(index);
		}else if(stepCd.equals("LIVCGA")){
			// The given contents are discarded and rebuilt from the bean's English and Korean word
			// strings, where substring(1) drops each string's first character. An empty English
			// string clears the prefix built so far, and an empty Korean string clears the whole
			// text.
			contents = "영단어<br>오답/미확인 단어 : ";
			if(!bean.getEngString().equals("")){
				contents= contents+bean.getEngString().substring(1);
			}else{
				contents = "";
			}
			contents = contents+"<br>한글단어<br>오답/미확인 단어 :";
			if(!bean.getKorString().equals("")){
				contents = contents+bean.getKorString().substring(1);
			}else{
				contents = "";
			}
			bean.setWoldQuiz(contents);
			bean.setWoldQuizIndex(index);
		}else if(stepCd.equals("LISHLI")){
			bean.setSimpleListenning(contents);	
			bean.setSimpleListenningIndex(index);
		}else if(stepCd.equals("VCMS")){
			bean.setWordMeanMasterIndex(index);
			bean.setWordMeanMaster(contents);
		}else if(stepCd.equals("VCCU")){//단어체크업
			bean.setWordCheckUp(contents);
			bean.setWordCheckUpIndex(index);
		}else if(stepCd.equals("LIFOLIM")){
			contents = makeMidDictationAndFocusedListening(contents, stepCd, bean);
			bean.setLifolim(contents);
			bean.setLifolimIndex(index);
		}else if(stepCd.equals("LIDTSS")){
			contents = makeMidDictationAndFocusedListening(contents, stepCd, bean);
			bean.setLidtSs(contents);
			bean.setLidtSsIndex(index);
		}else if(stepCd.equals("LIDTS")){
			contents = makeMidDictationAndFocusedListening(contents, stepCd, bean);
			bean.setLidts(contents);
			bean.setLidtsIndex(index);
		}else if(stepCd.equals("SPSE")){
			bean.setSpse(contents);
			bean.setSpseIndex(index);
		}else if(stepCd.equals("SPSR")){//문장 스피킹
			bean.setSentenceSpeaking(contents);
			bean.setSentenceSpeakingIndex(index);
		}
		
		return bean;
	}
	
	/**
	 * Splits contents on '@' and numbers each part, so "a@b" becomes "Script 1<br><br>aScript
	 * 2<br><br>b". Trailing empty parts are dropped by split.
	 */
	public static String makeMidDictationAndFocusedListening(String contents, String stepCd, HomeworkMst bean){
		String[] arr = contents.split("@");
		contents = "";
		int a = 1;
		for (int i = 0; i < arr.length; i++) {
			contents =contents+"Script "+ a++;
			// For LIDTSS the bean's once-insert word goes only after the first script label,
			// because it is cleared right after use.
			if(stepCd.equals("LIDTSS") && !bean.getOnceInsertWord().equals("")){
				contents = contents + bean.getOnceInsertWord();
				bean.setOnceInsertWord("");
			}
			contents =contents+"<br><br>" + arr[i];
		}
		
		return contents;
	}
	
	/**
	 * Copies the first row into the bean; the casts rely on the data layer returning column values
	 * as strings keyed by lowercase column name.
	 */
	public static HomeworkMst getHomeworkData(HomeworkMst bean, LinkedList<Object> rowset){
		LinkedHashMap<Object, Object> temp = (LinkedHashMap) rowset.get(0);
		// total_time is parsed as an integer, so a non-numeric or null value throws here before
		// anything is copied.
		int total_time = Integer.parseInt((String) (temp).get("total_time"));
		String remake_total_time = "";
		
		// With the 'Y' flag, total_time is divided by 60 before the minute label is added, so 3600
		// becomes "60"; with 'N' it is shown as stored.
		if(temp.get("start_dt_check").equals("Y")){
			remake_total_time = Integer.toString(total_time/60) +" 분";
		}else if(temp.get("start_dt_check").equals("N")){
			remake_total_time = Integer.toString(total_time) +" 분";
		}
		
		bean.setGameScore((String) temp.get("game_score"));
		bean.setTotalTime(remake_total_time);
		bean.setStudyTime((String) temp.get("study_time"));
		bean.setSubjectDt((String) temp.get("subject_dt"));
		bean.setStartDt((String) temp.get("start_dt"));
		bean.setEndDt((String) temp.get("end_dt"));
		bean.setStudyPoint((String) temp.get("study_point"));
		bean.setLcAnswer((String) temp.get("lc_answer"));
		bean.setQuizMark((String) temp.get("quiz_mark"));
		bean.setStudyTmp((String) temp.get("study_tmp"));
		bean.setServerIp((String) temp.get("record_server_ip"));
		bean.setGameScore((String) temp.get("game_score"));
		
		
		return bean;
	}
	
    /**
     * Rounds half up at pos decimal places by adding half a unit and truncating with an int cast;
     * with pos 0, half stays 0.5 and n stays 1, so 2.5 gives 3.0.
     */
    public static double MyRound(double num, int pos){
        double result = 0.0d;
        double half=0.5d, n=1.0d; 
        //n,반올림 할 숫자를 만들기 위해서 곱해줄 값
        //       half = 0.5 -> 0.05 -> 0.005... pos값에 따라 값이 변경된다. 
        //       n = 1->10->100... pos값에 따라 값이 변경된다.
  
        for(int i=0; i<pos; i++){
        half *= 0.1;
        n *=10;
  
        }
        // The int cast limits the scaled value to the int range, so very large num or pos values
        // lose their digits.
        result = (int)((num+half)*n)/n;
       
        //result는 입력받은 실수값에 반올림할 값을 더해준다.
        //result의 값을 정수화 시켜준다.
        //명시적 형 변환을 통해, 소수점아래 값을 삭제
        //ex 123.556 에서 n이 100이기 때문에 (123.556+0.005)*100 = 12356.1
        //정수화하면 12356이되고 소수점을 버려버림
        //그 값을 다시 n으로 나눠서 결과값 만듬
        return result;
    }
}
