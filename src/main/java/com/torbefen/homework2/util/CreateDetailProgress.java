/*
 * Renders a student's homework progress and per-question answers as HTML fragments.
 * getDetailProgress takes one of two inputs. If study_tmp holds studyinfo XML with a study
 * element, it reads that XML through isTag, which stores the parsed tree in doc, and builds a
 * table of step headers, progress, info and recording playback links. Otherwise it reads a
 * semicolon-separated "name=percent" string. The question-level methods turn one question node and
 * a step code into a snippet, reading attributes from the node and its child elements, and number
 * items with the two instance counters, so callers reset those counters before each rendering
 * pass.
 */
package com.torbefen.homework2.util;

import com.torbefen.homework2.model.HomeworkMst;
import com.torbefen.homework2.sql.GetServerIP;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CreateDetailProgress {
	/**
	 * Both counters belong to the instance, so each rendering pass has its own, and persist across
	 * calls until setCommonZeroStartIndex and setCommonOneStartIndex reset them. The zero-based one
	 * groups sections and numbers recordings; the one-based one numbers questions.
	 */
	private int commonZeroStartIndex = 0;
	private int commonOneStartIndex = 1;
	
	/**
	 * Holds the most recently parsed document. makeDocument sets it to null when parsing fails.
	 * isTag refreshes it only when its input contains "<studyinfo>"; otherwise it keeps the
	 * previous value. The XML branch of getDetailProgress reads it right after its own isTag call.
	 */
	protected Document doc = null;
	
	/**
	 * Returns "" when the plain string yields no entries, when the XML has no step elements, or
	 * when any exception is thrown inside the XML branch. In that branch, result is assigned only
	 * after the whole table is built. detailProgress is used only in the plain branch. The XML
	 * branch replaces record_server_ip with an address derived from the document.
	 */
	public String getDetailProgress(String homework_rawid, String detailProgress, String study_tmp, String record_server_ip) {
		String div_header = "";
		String div_value = "";
		String result = "";
		
		// Matches two or three consecutive Hangul syllables. Names containing such a run are shown
		// in full, and all other names are shortened below.
		Pattern namePattern = Pattern.compile("[가-힣]{2,3}");
		// Besides answering the question, this call parses study_tmp into doc, which the XML
		// branch depends on.
		boolean isxml = isTag(study_tmp, "study");
		
		if (!isxml) {
			// Each entry needs an "=" followed by a value, or split("=")[1] below throws. For
			// example, "Reading=80;Spelling=50" gives two header/value pairs.
			String[] progress = detailProgress.split(";");
			
			for (int i=0; i<progress.length; i++) {
				
				String value = progress[i].split("=")[0];
				Matcher match = namePattern.matcher(value);
				
				// Without a Hangul match, the label is cut to its first four characters plus
				// "...", and the full name appears on mouseover. "Reading" becomes "Read...". A
				// name shorter than four characters makes substring throw.
				if (!match.find()) {
					// 4글자
					value = value.substring(0, 4) + "...";
					// i%2 alternates the class suffix between 0 and 1, so neighbouring cells get
					// different styles.
					div_header = div_header.concat("<div onmouseout=\"mouseout()\" onmouseover=\"mousemove('"+escapeJs(progress[i].split("=")[0])+"',event)\" style='border:1px solid #FFFFFF' class='detail-progress-header"+i%2+"'>"+escapeHtml(value)+"</div>");
				} else {
					div_header = div_header.concat("<div style='border:1px solid #FFFFFF' class='detail-progress-header"+i%2+"'>"+escapeHtml(value)+"</div>");
				}
				
				div_value = div_value.concat("<div style='border:1px solid #FFFFFF' class='detail-progress-value"+i%2+"'>"+escapeHtml(progress[i].split("=")[1])+"%</div>");
			}
			
			if (progress.length > 0) {
				// Headers and values go into two side-by-side 320px columns, matched by position.
				result = "<div style='width:320px;float:left;'>" + div_header + "</div><div style='width:320px;float:left;'>" + div_value + "</div>";
			}
		} else {			
			LinkedList<String> headerList = new LinkedList<String>();
			LinkedList<String> stepCodeList = new LinkedList<String>();
			LinkedList<String> progressList = new LinkedList<String>();
			LinkedList<String> infoNameList = new LinkedList<String>();
			LinkedList<String> infoValueList = new LinkedList<String>();
			LinkedList<String> recordCountList = new LinkedList<String>();
			LinkedList<String> urlList = new LinkedList<String>();
			
			try {
				// getChildNodes includes whitespace text nodes, so only element children are
				// treated as steps below.
				NodeList root = doc.getElementsByTagName("study").item(0).getChildNodes();
				
				// 녹음 서버 이름이 없으면 기본 서버를 사용
				if(doc.getElementsByTagName("study").item(0).getAttributes().getNamedItem("recordservername") == null) {
					record_server_ip = "http://203.0.113.10";
				}else{
					String srvName = doc.getElementsByTagName("study").item(0).getAttributes().getNamedItem("recordservername").getNodeValue();
					record_server_ip = "http://"+GetServerIP.getServerIP(srvName);
				}
				
				for (int i = 0; i < root.getLength(); i++) { //studystep
					Node studystepNode = root.item(i);
					
					if (studystepNode.getNodeType() == Node.ELEMENT_NODE) {
						// Each step element must carry menudescription, stepcode and progress
						// attributes. A missing one gives a null from getNamedItem, and the
						// resulting exception lands in the outer catch, leaving result "".
						headerList.add(studystepNode.getAttributes().getNamedItem("menudescription").getNodeValue());
						stepCodeList.add(studystepNode.getAttributes().getNamedItem("stepcode").getNodeValue());
						progressList.add(studystepNode.getAttributes().getNamedItem("progress").getNodeValue());
						
						NodeList childs = studystepNode.getChildNodes();
						// A step element with no children at all, not even whitespace text, gets
						// empty placeholders here, and any list a step leaves short is padded after
						// its children are read. These keep the per-step lists aligned by index
						// with headerList.
						if(childs.getLength() == 0) {
							infoNameList.add("");
							infoValueList.add("");
							recordCountList.add("");
							urlList.add("");
						}
						
						for (int j = 0; j < childs.getLength(); j++) { //studystep 하위
							Node childNode = childs.item(j);
							
							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								// An info element with attributes must have name, value and unit.
								// value and unit are joined directly, so value "3" with unit "x"
								// gives "3x". Each attributed element child of the info adds its
								// count to recordCountList.
								if (childNode.getNodeName().equals("info")) {
									if(childNode.getAttributes().getLength() > 0) {
										infoNameList.add(childNode.getAttributes().getNamedItem("name").getNodeValue());
										infoValueList.add(childNode.getAttributes().getNamedItem("value").getNodeValue() + childNode.getAttributes().getNamedItem("unit").getNodeValue());
										
										//child가 있는 info 
										if(childNode.hasChildNodes()) {
											NodeList record_childs = childNode.getChildNodes();
											
											for(int k = 0; k < record_childs.getLength(); k++) { //info 하위 // record
												if(record_childs.item(k).getNodeType() == Node.ELEMENT_NODE) {
													if(record_childs.item(k).getAttributes().getLength() > 0) {
														recordCountList.add(record_childs.item(k).getAttributes().getNamedItem("count").getNodeValue());
													}
												}
											}
										}else{
											// An info without children still adds one empty count,
											// so that list keeps pace with the others.
											recordCountList.add("");
										}
									}else{
										infoNameList.add("");
										infoValueList.add("");
										recordCountList.add("");
									}
								}
									
								// Collects the text of every element under onlyview > content >
								// record, each preceded by a comma. Two URLs a and b give ",a,b",
								// and an onlyview with none adds "".
								if(childNode.getNodeName().equals("onlyview")) {
									NodeList contentNode = childNode.getChildNodes();
									String strURL = "";
									
									for(int g=0; g < contentNode.getLength(); g++) { //onlyview 하위
										Node onlyviewSubNode = contentNode.item(g);
										
										if(onlyviewSubNode.getNodeType() == Node.ELEMENT_NODE) {
											if(onlyviewSubNode.getNodeName().equals("content")) {
												NodeList recordNode = onlyviewSubNode.getChildNodes();
												
												for(int h=0; h < recordNode.getLength(); h++) { //onlyview > content 하위
													Node contentSubNode = recordNode.item(h);
													
													if(contentSubNode.getNodeType() == Node.ELEMENT_NODE) {
														if(contentSubNode.getNodeName().equals("record")) {
															NodeList recordSubNode = contentSubNode.getChildNodes();
															
															for(int l=0; l < recordSubNode.getLength(); l++) { //onlyview > content > record 하위
																Node mediaUrlNode = recordSubNode.item(l);
																if(mediaUrlNode.getNodeType() == Node.ELEMENT_NODE) {
																	strURL += "," + mediaUrlNode.getTextContent();
																}
															}
														}
													}
												}
											}
										}
									}
									
									urlList.add(strURL);
								}
							}
						}
						
						while (infoNameList.size() < headerList.size()) infoNameList.add("");
						while (infoValueList.size() < headerList.size()) infoValueList.add("");
						while (recordCountList.size() < headerList.size()) recordCountList.add("");
						while (urlList.size() < headerList.size()) urlList.add("");
					}
				}
				
				StringBuilder strTbl = new StringBuilder();
				boolean isRow3 = false;
				boolean isRow4 = false;				
				
				// Builds four rows at once, one cell per step, so each column lines up with the
				// step at the same list index.
				if(headerList.size() > 0) {
					StringBuilder row1 = new StringBuilder();
					StringBuilder row2 = new StringBuilder();
					StringBuilder row3 = new StringBuilder();
					StringBuilder row4 = new StringBuilder();
					
					String bgColor = "";
					
					for(int i=0; i < headerList.size(); i++) {
						// Even-indexed steps get one background and odd-indexed steps the other,
						// striping the columns.
						if(i%2 == 0) {
							bgColor = "#F8E3E3";
						}else{
							bgColor = "#F8E3F8";
						}
						String strPlay = "";
						String td3 = "";
						
						row1.append("\t\t<td style='width:40px; padding:4px; text-align:center; background:"+bgColor+"; border:1px solid #FFFFFF;'>"+escapeHtml(headerList.get(i))+"</td>\n");
						row2.append("\t\t<td style='width:40px; padding:3px; text-align:center; background:"+bgColor+"; border:1px solid #FFFFFF;'>"+escapeHtml(progressList.get(i))+"%</td>\n");
						
						// isRow3 becomes true as soon as any step has an info name. Steps without
						// one get a non-breaking space, so the row stays the same width.
						if(!infoNameList.get(i).equals("")) {
							isRow3 = true;
							td3 = escapeHtml(infoNameList.get(i)) + " " + escapeHtml(infoValueList.get(i));
						}else{
							td3 = "&nbsp;";
						}
						
						row3.append("\t\t<td style='padding:3px; text-align:center; background:"+bgColor+"; border:1px solid #FFFFFF;'>"+td3+"</td>\n");
						
						// A playback link appears only when the count is neither empty nor "0".
						// The counter span starts at 0, so a count of 5 shows "(0/5)". Its id,
						// built from the step code, is presumably updated by page script.
						if(!recordCountList.get(i).equals("") && !recordCountList.get(i).equals("0")) {
							isRow4 = true;
							strPlay = "<a href='javascript:play_record(\"" + escapeJs(record_server_ip) + "\", \""+ escapeJs(urlList.get(i)) +"\", \""+ escapeJs(stepCodeList.get(i))+ "\")'><img src='/images/homework2/enquiry/play.jpg' /></a><a href='javascript:stop_play()'><img src='/images/homework2/enquiry/stop.jpg' /></a><br />(<span id='"+escapeHtml(stepCodeList.get(i))+"_record_cnt'>0</span>/"+escapeHtml(recordCountList.get(i))+")";
						}else {
							strPlay = "&nbsp;";
						}
						
						row4.append("\t\t<td style='padding:3px; text-align:center; background:"+bgColor+"; border:1px solid #FFFFFF;'>"+strPlay+"</td>\n");
					}
					
					strTbl.append("<table style='table-layout:fixed; font-size:12px; border-collapse:collapse;'>\n");
					
					strTbl.append("\t<tr>\n");
					strTbl.append(row1);
					strTbl.append("\t</tr>\n");
					
					strTbl.append("\t<tr>\n");
					strTbl.append(row2);
					strTbl.append("\t</tr>\n");
					
					// Rows three and four are emitted only when at least one step has info and at
					// least one step has a playable recording. Otherwise the table has just the
					// header and progress rows.
					if(isRow3 && isRow4) {
						strTbl.append("\t<tr>\n");
						strTbl.append(row3);
						strTbl.append("\t</tr>\n");
						
						strTbl.append("\t<tr>\n");
						strTbl.append(row4);
						strTbl.append("\t</tr>\n");
					}
					
					strTbl.append("</table>\n");
				}
				// With no step elements, strTbl stays empty and the method returns "".
				result = strTbl.toString();
				
			}catch(Exception e) {
				System.out.println(e);
			}
		}
		
		return result;
	}
	
	/**
	 * Looks for the literal "<studyinfo>" before parsing. Input without it returns false without
	 * touching doc, and null data throws. On a match, doc is replaced by the new parse result, and
	 * the method answers whether that result contains any element named tagname.
	 */
	public boolean isTag(String data, String tagname) {
		boolean isExist = false;
		if(data.indexOf("<studyinfo>")!=-1){
			doc = makeDocument(data);
			if(doc!=null){
				if(doc.getElementsByTagName(tagname).getLength()!=0){
					isExist = true;
				} 
			}
		}
		return isExist;
	}
	
	/**
	 * doc is cleared first, so a failed parse leaves null rather than an earlier document.
	 * External general and parameter entities and external DTD loading are turned off before
	 * parsing. Errors are printed and null is returned.
	 */
	public Document makeDocument(String data){
		doc = null;
		DocumentBuilder docBuilder = null;
		
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티/DTD 로딩 차단
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder = factory.newDocumentBuilder();
			doc = docBuilder.parse(new InputSource(new StringReader(data)));
		}catch (Exception e){
			System.out.println(e);
		}
		return doc;
	}
	
	/**
	 * Maps each step code to its display name. The two arrays are parallel by index and must stay
	 * the same length, because the loop runs over stepCdArr.
	 */
	public HashMap<String, String> getMakeDivision(){
		HashMap<String, String> hm = new HashMap<String, String>();
		String[] stepCdArr = {"VCCU","VCSP","VCMS","LRRD","DTCP","SPSR","SPTR","TRLT","QUIZ"};
		String[] stepName = {"단어 체크업","단어 말하기","단어 뜻-철자 익히기","읽기","받아쓰기&작문","문장 말하기","해석보고 말하기","해석","퀴즈"};
		for(int i=0; i<stepCdArr.length; i++){
			hm.put(stepCdArr[i], stepName[i]);
		}
		return hm;
	}
	
	/**
	 * The entry is removed after lookup, so asking twice for the same code returns null the second
	 * time. Each map from getMakeDivision yields each name at most once.
	 */
	public String getStepName(String stepCd, HashMap<String, String> hm){
		String returnCd = hm.get(stepCd);
		hm.remove(stepCd);
		return returnCd;
	}
	
	/**
	 * Builds the snippet for a listening-type question, reading from the question node and its
	 * answer children. Codes not listed return "". This method shares both counters with
	 * getQuestionNodeAttributeValue.
	 */
	public String getListenningQuestionNodeAttributeValue(Node questionNode, String stepCd, HomeworkMst bean, String record_server_ip) {
		String content = "";
			/** LISTENNING - START **/
			if(stepCd.equals("LIQUIZ")){
				// Numbered by the one-based counter. The first call gives " 1. O" or " 1. X" and
				// moves the counter to 2.
				content = " "+commonOneStartIndex+". " +getOX(getUserAnswerAttributeValue(questionNode,stepCd,"correct"));
				++commonOneStartIndex;
				
			}else if(stepCd.equals("VCCU") || stepCd.equals("VCMS")) {
				content = " "+escapeHtml(getAttributeValue(questionNode,"id")) +"[" +getOX(getUserAnswerAttributeValue(questionNode, stepCd,"correct"))+"]";
				
			}else if(stepCd.equals("LIFOLI") ||stepCd.equals("LISHLI") ){
				content += " 해석 사용 : "+ getOX(getUserAnswerAttributeValue(questionNode, stepCd,"koreanUse"))+"<br>";
				content += " " +escapeHtml(getAttributeValue(questionNode,"q_text"))+"<br>";
			}else if(stepCd.equals("LIDT")) {
				content = " 헬프사용 : "+escapeHtml(getUserAnswerAttributeValue(questionNode, stepCd,"userHintCount")) +"회";
				content += "<br>";
				content += " "+escapeHtml(getAttributeValue(questionNode,"q_text")) +"<br>";
			}else if(stepCd.equals("VCMS")){
			}else if(stepCd.equals("LIVCGA")){
				 // getCorrectReturnTrueFalse returns true when the correct attribute is anything
				 // other than "T", and only then is the word stored. q_text must contain a comma,
				 // or arr[1] throws.
				 if(getCorrectReturnTrueFalse(getUserAnswerAttributeValue(questionNode,stepCd,"correct"))){
					String [] arr =  getAttributeValue(questionNode,"q_text").split(",");
					if(arr[1].equals("eng")){
						bean.setEngString(arr[0]);
					}else if(arr[1].equals("kor")){
						bean.setKorString(arr[0]);
					}
				}
			}else if(stepCd.equals("LIFOLIM")){
				// The first character of id is compared with the zero-based counter. When they
				// differ, the counter goes up by one and "@" marks a new group. With the counter
				// at 0, ids "0a" then "1a" give no mark, then "@" with the counter at 1. id must
				// not be empty, or substring throws.
				String index = getAttributeValue(questionNode,"id").toString().substring(0,1);
				if(index.equals(Integer.toString(commonZeroStartIndex))) {
				}else{ commonZeroStartIndex++;content="@"; }
				content += getAreaRepeatWord(getUserAnswerAttributeValue(questionNode,stepCd,"areaRepeat"))+ escapeHtml(getAttributeValue(questionNode,"q_text"))+"<br><br>";
			}else if(stepCd.equals("LIDTSS") || stepCd.equals("LIDTS")){
				// onceInsertWord is filled only while empty, so only the first LIDTSS question
				// contributes the summary. getOnceInsertWord must not return null here.
				if(stepCd.equals("LIDTSS") && bean.getOnceInsertWord().equals("")){//검사마다 들어오는데 한개만 들어가게
					bean.setOnceInsertWord("[지문 학습" +getUserAnswerAttributeValue(questionNode,stepCd,"userPassRate")+"% 통과/듣기: "+getUserAnswerAttributeValue(questionNode,stepCd,"userPassCount")+"회]");
				}
				String index = getAttributeValue(questionNode,"id").toString().substring(0,1);
				if(index.equals(Integer.toString(commonZeroStartIndex))) {
				}else{ commonZeroStartIndex++;content +="@";
				}
				content += isclearSentence(questionNode,stepCd) + escapeHtml(getAttributeValue(questionNode,"q_text")) +"<br><br>";
			}else if(stepCd.equals("SPSE")) {
				content +="<br>1st :" + escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"oneEntry"))+ "2st :" + escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"twoEntry"));
				content +="3st :" +  escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"threeEntry"))+"<br>"+ escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"q_text")) +"<br>";
			}else if(stepCd.equals("SPSR")){
				String reMakePath = "";
				String returnURL = getUserAnswerAttributeValue(questionNode,stepCd,"recordURL");
				
				try{
					if(!returnURL.equals("")){
						// The play-all block is emitted only while the counter is still 0. The
						// counter then numbers recordings from 1, giving element ids record_list1,
						// record_list2 and so on.
						if(commonZeroStartIndex == 0){
							content = makeRecordingAllPlay("Player1", "recordList");
						}
						
						commonZeroStartIndex++;
						
						// The hidden input gets the URL minus its first five characters. A shorter
						// URL throws, and the catch below prints the error and returns whatever
						// content was built so far.
						reMakePath = returnURL.substring(5);
						content += escapeHtml(getAttributeValue(questionNode,"q_text"))+"<br />";
						content += "<a href=\"javascript:listen_record("+commonZeroStartIndex+", '"+escapeJs(returnURL)+"','record_list','recordList', '"+escapeJs(record_server_ip)+"')\">[듣기]</a><br />";
						content += "<div id=\"record_list"+commonZeroStartIndex+"\" style=\"display:none\"></div>";
						content += "<input name=\"recordList\" type=\"hidden\" value=\"http://"+escapeHtml(record_server_ip)+escapeHtml(reMakePath)+"\" />";
					}else{
						// Questions without a recording also advance the counter. Later recording
						// numbers therefore count them too, and the play-all block appears only if
						// the first SPSR question has a recording.
						commonZeroStartIndex++;
						content += escapeHtml(getAttributeValue(questionNode,"q_text"))+"<br />";
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			/** LISTENNING - END **/
		return content;
	}

	private String isclearSentence(Node questionNode, String stepCd) {
		// "T" leads to the hint-count message. Any other value, including empty, gives the fixed
		// sentence-success label.
		return getUserAnswerAttributeValue(questionNode,stepCd,"isclearSentence").equals("T")? checkUseHintCount(questionNode,stepCd):"[지문 성공]<br>";
	}

	private String checkUseHintCount(Node questionNode, String stepCd) {
		return getUserAnswerAttributeValue(questionNode,stepCd,"useHintCount").equals("0")? "[문장 성공]<br>":"[문장 성공] / [힌트 "+escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"useHintCount")) +"회 사용]<br>";
	}

	private String getAreaRepeatWord(String value) {
		return value.equals("T")? "[구간 반복 적용]<br>" : "";
	}
	
	/**
	 * Builds the snippet for the other step types. Codes not listed return "". Here the SPSR and
	 * SPTR branches advance the zero-based counter only when a recording URL is present.
	 */
	public String getQuestionNodeAttributeValue(Node questionNode, String stepCd, String record_server_ip){
		String content = "";
		if(stepCd.equals("DTCP")||stepCd.equals("DTCP_deving") ){
			content += "<br> 헬프사용 : "+escapeHtml(getUserAnswerAttributeValue(questionNode, stepCd,"userHintCount"))  + " 회";
			content += "<br />"+escapeHtml(getAttributeValue(questionNode,"q_text"));
		}else if(stepCd.equals("SPSR")){
			String returnURL = getUserAnswerAttributeValue(questionNode,stepCd,"recordURL");
			if(!returnURL.equals("")){				
				if(commonZeroStartIndex == 0){
					content = makeRecordingAllPlay("Player1", "recordList");
				}
				
				commonZeroStartIndex++;
				
				String reMakePath = returnURL.substring(5);
				content += escapeHtml(getAttributeValue(questionNode,"q_text"))+"<br />";
				content += "<a href=\"javascript:listen_record("+commonZeroStartIndex+", '"+escapeJs(returnURL)+"','record_list','recordList', '"+escapeJs(record_server_ip)+"')\">[듣기]</a><br />";
				content += "<div id=\"record_list"+commonZeroStartIndex+"\" style=\"display:none\"></div>";
				content += "<input name=\"recordList\" type=\"hidden\" value=\"http://"+escapeHtml(record_server_ip)+escapeHtml(reMakePath)+"\" />";
			}
		}else if(stepCd.equals("SPTR")){
			String returnURL = getUserAnswerAttributeValue(questionNode,stepCd,"recordURL");
			if(!returnURL.equals("")){
				if(commonZeroStartIndex == 0){
					content = makeRecordingAllPlay("Player2", "recordList1");
				}
				
				commonZeroStartIndex++;
				
				String reMakePath = returnURL.substring(5);
				// For SPTR, the hidden input uses the URL with every "/data" removed instead of
				// dropping a prefix. Its distinct ids and field name (record_listA, recordList1,
				// Player2) let it sit on the same page as SPSR output.
				String re2 = returnURL.replace("/data", "");
				
				content += escapeHtml(getAttributeValue(questionNode,"q_text"))+"<br />";
				content += "<a href=\"javascript:listen_record("+commonZeroStartIndex+", '"+escapeJs(returnURL)+"','record_listA','recordList1', '"+escapeJs(record_server_ip)+"')\">[듣기]</a><br />";
				content += "<div id=\"record_listA"+commonZeroStartIndex+"\" style=\"display:none\"></div>";
				content += "<input name=\"recordList1\" type=\"hidden\" value=\"http://"+escapeHtml(record_server_ip)+escapeHtml(re2)+"\" />";
			}
		}else if(stepCd.equals("VCMS") || stepCd.equals("VCCU")){
			content += escapeHtml(getAttributeValue(questionNode,"id"));
			content += "&nbsp;["+getOX(getUserAnswerAttributeValue(questionNode,stepCd,"correct")) +"]&nbsp;";
			
			// Adds a line break after the tenth and twentieth item, assuming the counter started
			// at 1. At 10, "<br>" is appended and the counter becomes 11.
			if((commonOneStartIndex==10)||(commonOneStartIndex==20)){ 
				content += "<br>";
			}
			commonOneStartIndex++;
		}else if(stepCd.equals("VCSP")){
			content += escapeHtml(getAttributeValue(questionNode,"id"));
			content += "&nbsp;["+getVcspStudyStatus(getUserAnswerAttributeValue(questionNode,stepCd,"study_status")) +"]&nbsp;";
		}else if(stepCd.equals("TRLT")){
			content += "<br />원문_" + escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"textEn"));
			content += "&nbsp;(" + getOX(getUserAnswerAttributeValue(questionNode,stepCd,"correct")) + ")&nbsp;<br />"; 
			content += "해석_" + escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"textKr")) + "<br />";
			content += "학생_" + escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"userTxt")) + "<br />";
		}else if(stepCd.equals("QUIZ")){
			// getTrueFalseToOX checks for lowercase "true", not "T". A wrong answer shows the
			// student's answer attribute instead of X.
			content += commonOneStartIndex+". " +escapeHtml(getTrueFalseToOX(getUserAnswerAttributeValue(questionNode,stepCd,"correct"), questionNode, stepCd))+"<br>";
			commonOneStartIndex++;
		}else if(stepCd.equals("LRLU")){
			content += "<br>시도횟수: " +escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"clickCount"));
			content += "<br>원문: "+ escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"q_text"));
			content += "<br>학생: "+escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"qSentenceAnswer")) +"<br>";
		}else if(stepCd.equals("FWRD")){
			content += "<br>시도횟수: " +escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"tryCount"));
			content += "/ 통과여부 : " +getOX(getUserAnswerAttributeValue(questionNode,stepCd,"correct"));
			content += "<br>" +escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"qText"));
		}else if(stepCd.equals("LIOR")){
			content += " 해석 사용 : "+ getOX(getUserAnswerAttributeValue(questionNode, stepCd,"koreanUse"))+"<br>";
			content += " " +escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"qText"))+"<br>";
		}else if(stepCd.equals("SPPG")){
			// getSppgStudyStatus parses score as an int, so an empty or non-numeric score throws
			// out of this method, since nothing here catches it.
			content ="문단 "+commonOneStartIndex+" - " +getSppgStudyStatus(getUserAnswerAttributeValue(questionNode,stepCd,"score"));
			content +=" / 원어민: "+escapeHtml(getAttributeValue(questionNode,"_nativeTime"))+"초, 나: "+escapeHtml(getAttributeValue(questionNode,"_studentTime"))+"초<br>";
			commonOneStartIndex++;				
		}else if(stepCd.equals("GRQUIZ")){
			content += commonOneStartIndex+". "+escapeHtml(getUserAnswerAttributeValue(questionNode,stepCd,"correct")) + " ";
			commonOneStartIndex++;
		}
		return content;
	}
	
	/**
	 * Joins the attribute from every element child that has it, not just the first. Two children
	 * with correct="T" give "TT", which getOX then reads as X. Returns "" when no child has the
	 * attribute.
	 */
	public String getUserAnswerAttributeValue(Node questionNode, String stepCd, String attributeName) {
		String content = "";
		NodeList userAnswer = questionNode.getChildNodes();
		
		for (int i = 0; i < userAnswer.getLength(); i++) {
			Node userAnswerNode = userAnswer.item(i);
			if (userAnswerNode.getNodeType() == Node.ELEMENT_NODE) {
				if(userAnswerNode.getAttributes().getNamedItem(attributeName)!=null){
					content += getAttributeValue(userAnswerNode, attributeName);
				}
			}
		}
		return content;
	}
	
	/**
	 * Returns "" when the attribute is absent. questionNode must be an element, because
	 * getAttributes returns null for other node types.
	 */
	public String getAttributeValue(Node questionNode, String attributeName) {
		String result = "";
		if (questionNode.getAttributes().getNamedItem(attributeName) != null 
				&& questionNode.getAttributes().getNamedItem(attributeName).getNodeValue()!=null) {
			result = questionNode.getAttributes().getNamedItem(attributeName).getNodeValue();
		}
		return result;
	}
	
	/**
	 * Only exactly "T" gives O. Empty, "F" or "true" all give X.
	 */
	public String getOX(String result) {
		String changeResult = "";
		if (result.equals("T")) {
			changeResult = "O";
		} else {
			changeResult = "X";
		}
		return changeResult;
	}
	
	public boolean getCorrectReturnTrueFalse(String result) {
		boolean changeResult = false;
		if (result.equals("T")) {
			changeResult = false;
		} else {
			changeResult = true;
		}
		return changeResult;
	}
	
	public String getTrueFalseToOX(String result, Node questionNode, String stepCd) {
		String changeResult = "";
		if (result.equals("true")) {
			changeResult = "O";
		} else {
			changeResult = getUserAnswerAttributeValue(questionNode, stepCd,"answer");
		}
		return changeResult;
	}
	
	/**
	 * Returns 5 for "LISTENNING", 7 for "READING", and 0 for any other type. A null argument
	 * throws.
	 */
	public int setIndex (String study_type){
		int result = 0;
		if(study_type.equals("LISTENNING")){
			result= 5; 
		}else if(study_type.equals("READING")){
			result= 7; 
		}
		return result;
	}
	
	/**
	 * Score bands: 1–26 Poor, 27–46 Not Enough, 47–56 Good, 57–66 Great, above 66 Excellent. A
	 * score of 50 gives Good, and 0 or a negative score gives "".
	 */
	public String getSppgStudyStatus(String number){
		String result= "";
		int score =  Integer.parseInt(number);
		if(score>0&&score<=26){
			result= "Poor";
		}else if(score>26&&score<=46){
			result= "Not Enough";
		}else if(score>46&&score<=56){
			result= "Good";
		}else if(score>56&&score<=66){
			result= "Great";
		}else if(score>66){
			result= "Excellent";
		}
		return result;
	}
	
	/**
	 * Maps 0–4 to the five labels. Any other number gives "", and non-numeric input throws
	 * NumberFormatException.
	 */
	public String getVcspStudyStatus(String number){
		String result= "";
		switch(Integer.parseInt(number)){
			case 0 : result = "Poor";break;
			case 1 : result = "Not Enough";break;
			case 2 : result = "Good";break;
			case 3 : result = "Great";break;
			case 4 : result = "Excellent";break;
		}
		return result;
	}
	
	/**
	 * Returns markup with play-all and stop buttons above an OBJECT element whose id is playerId.
	 * play_all receives that id and recordName, the name shared by the hidden inputs that hold
	 * recording URLs.
	 */
	public String makeRecordingAllPlay(String playerId, String recordName){
		String content = "<div style=\"position:relative; top:0px; left:0px; width:305px; padding-top:5px; padding-bottom:10px;\">"
			+ "<div style=\"position:relative; top:65px; left:46px; width:25px; height:25px; filter:alpha(opacity=90); z-index:10; border:0px solid #CCCCCFF; background-color:#ffffff;\"></div>";
			
			
			content += "<div style=\"width:210px; height:25px; float:left;\"><img id=\"btn_play\" src=\"/images/homework2/btn_readtotal_gray.png\" onclick=\"play_all('"+playerId+"','"+recordName+"')\" style=\"cursor:pointer;\"></img></div>";
			content += "<div style=\"width:90px; height:25px; float:left; padding-left:5px;\"><img id=\"btn_stop\" src=\"/images/homework2/btn_midistop_gray.png\" onclick=\"stop()\" style=\"cursor:pointer;\"></img></div>";
			content += "<div id=\"div_player\" style=\"width:300px; height:40px; display:block;\">";
			content += "<OBJECT id=\""+playerId+"\" height=\"40px\" width=\"300px\" border=\"0\" classid=\"CLSID:22D6F312-B0F6-11D0-94AB-0080C74C7E95\" style=\"z-index:9\"></OBJECT>";
			content += "</div></div>";
			
		return content;
	}
	
	/**
	 * Resetting to 0 before a new section also lets the SPSR and SPTR branches emit their play-all
	 * block again.
	 */
	public void setCommonZeroStartIndex (){
		commonZeroStartIndex = 0;
	}
	public void setCommonOneStartIndex (){
		commonOneStartIndex = 1;
	}
	
	/**
	 * Replaces the five HTML-significant characters with entities, so "a<b" becomes "a&lt;b". null
	 * comes back as null, which string concatenation then writes as "null".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
