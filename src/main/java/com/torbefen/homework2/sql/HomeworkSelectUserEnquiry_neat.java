/*
 * Runs one query that lists, for NC-class homework on a single subject date, each essay row of the
 * selected classes and users together with its first answers, in an order the caller chooses. The
 * inner select yields one row per essay history entry, numbered by quiz index. The outer select
 * groups these back to one row per essay and joins the answers into one "|"-separated string. Bind
 * values are collected in placeholder order alongside the SQL text, and the caller's ordering
 * passes through orderClause before it is appended.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedList;
import java.util.regex.Pattern;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Class Name : HomeworkSelectUserEnquiry_neat.java
 * Description : nc 숙제 선생님 확인 조회
 * </pre>
 */
public class HomeworkSelectUserEnquiry_neat {

	
	private DAS3 das					=	null;
	private Logger logger 				= Logger.getLogger(this.getClass()); 
	private String query_location	 	= "/* use:WEB;location:"+this.getClass().getName()+"*/";	
	/**
	 * Accepts a blank string, or an ORDER BY list of plain column names each with optional
	 * ASC/DESC and NULLS FIRST/LAST, in any letter case. For example, "order by CLASS_NAME desc,
	 * USER_NAME" matches, while "ORDER BY 1" or anything with parentheses does not.
	 */
	private static final Pattern ORDER_PATTERN = Pattern.compile(
			"(?i)\\s*(ORDER\\s+BY\\s+[A-Z_][A-Z0-9_$#.]*(\\s+(ASC|DESC))?(\\s+NULLS\\s+(FIRST|LAST))?" +
			"(\\s*,\\s*[A-Z_][A-Z0-9_$#.]*(\\s+(ASC|DESC))?(\\s+NULLS\\s+(FIRST|LAST))?)*)?\\s*");

	private String inClause(String ids, LinkedList<String> dataList) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("?");
			dataList.add(id.trim());
		}
		return sb.toString();
	}

	/**
	 * Returns the text unchanged only when the whole of it matches ORDER_PATTERN; null or any
	 * other text becomes an empty string, which leaves the query without a final ORDER BY.
	 */
	private String orderClause(String order) {
		if (order == null || !ORDER_PATTERN.matcher(order).matches()) {
			return "";
		}
		return order;
	}

	/**
	 * <pre>
	 * Method Name : getSelectEnquiry
	 * Description : 커리큘럼 조회
	 * </pre>
	 */
	public LinkedList getSelectEnquiry(String class_rawids, String user_rawids, String subject_dt, String order, String attr, String class_homework_rawid){
		LinkedList<String> dataList 	= new LinkedList<String>();
		LinkedList<String> rowset 		= new LinkedList<String>();
		String sql						= "";
		
		ServerTime st = new ServerTime();
		if (subject_dt == null || subject_dt.equals("")){
			subject_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-" + st.getCurrentDate();
		}
		
		try {
			// The data source name comes from the application config rather than a fixed name.
			das = new DAS3(AppConfig.getInstance().getDBName());
			// First bind value, for the CLASS_KIND_CD placeholder in the class join.
			dataList.add("NC");
			
			
			// Speech essays take the first recorded speech, and all others take the first written
			// essay. XMLAGG joins these in RNUM order, each with a leading "|", and SUBSTR from
			// position 2 drops the first one, so answers "a" and "b" give "|a|b" and then "a|b".
			sql = " SELECT UH_RAWID, CLASS_NAME, USER_NAME, USER_ID, CONTENTS_RAWID, \t\n" + 
						" BOOK_NAME, TITLE, SUBJECT_DT, TO_CHAR(FIRST_RECORD_DT,'YYYY-MM-DD')FIRST_RECORD_DT, SCORE, ESSAY_RAWID, CORRECT_YN, CORRECT_COMMENT,  \t\n" + 
						" ESSAY_TYPE_CD, TUTOR_COMMENT, DECODE(LENGTH(TUTOR_COMMENT),'','N','Y')TUTOR_COMMENT_YN, FIRST_RECORD_YN, \t\n" +
						" SUBSTR (XMLAGG(XMLELEMENT(FIRST_RECORD, '|' || FIRST_RECORD) ORDER BY RNUM).EXTRACT ( '//text()').GetStringVal (),2) FIRST_RECORD\t\n" +
						" FROM(\t\n" + 
						" SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, UH.CONTENTS_RAWID, \t\n" + 
						" BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, UE.FIRST_RECORD_DT, UE.SCORE, \n" +
						" UE.RAWID ESSAY_RAWID, UE.CORRECT_YN, TO_CHAR(UE.CORRECT_COMMENT) CORRECT_COMMENT, \n" +
						" UE.ESSAY_TYPE_CD, TO_CHAR(UE.TUTOR_COMMENT) TUTOR_COMMENT, \n" +
						" EH.RAWID ESSAY_DETAIL_RAWID, EH.QUIZ_INDEX, UE.FIRST_RECORD_YN,  \n" +
						" CASE  \n" +
						" WHEN UE.ESSAY_TYPE_CD = 'SPEECH' THEN EH.FIRST_SPEECH \n"+
						" ELSE EH.FIRST_ESSAY \n"+
						" END FIRST_RECORD, \n" +
						" ROW_NUMBER() OVER(PARTITION BY EH.USER_ESSAY_RAWID ORDER BY QUIZ_INDEX)RNUM   \n" +
						" FROM USER_HOMEWORK_TRX UH \t\n" +
						" INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID AND CLASS_KIND_CD = ? \t\n" +	
						" INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \t\n" +
						" INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \t\n" +
						" INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \t\n" +
						" INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \t\n" +
						" INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID \t\n" +
						" LEFT JOIN USER_ESSAY_HISTORY_TRX EH ON EH.USER_ESSAY_RAWID = UE.RAWID \t\n" ;
			
			// An empty user_rawids keeps every user of the given classes; a null one throws and is
			// logged.
			if(!user_rawids.equals("")){
				sql = sql.concat(" WHERE UH.CLASS_RAWID IN (" + inClause(class_rawids, dataList) + ") \t\n" +
								" AND UH.USER_RAWID IN (" + inClause(user_rawids, dataList) + ") \t\n" ); 
			}
			else{
				sql = sql.concat("WHERE UH.CLASS_RAWID IN (" + inClause(class_rawids, dataList) + ") \t\n");
			}
			
			// attr "C" filters on the class homework id, and any other non-empty value filters on
			// the single homework id; both bind class_homework_rawid. An empty attr adds no
			// filter.
			if (!attr.equals("")){
				if (attr.equals("C")){
					sql = sql.concat(" AND UH.CLASS_HOMEWORK_TRX_RAWID = ? \n");
				}else{
					sql = sql.concat(" AND UH.RAWID = ? \n");
				}
				dataList.add(class_homework_rawid);
			}
			// SUBJECT_DT must equal the date exactly, and the rows the caller sees are ordered
			// only by orderClause's result, applied after the GROUP BY.
			sql = sql.concat(" AND UH.SUBJECT_DT = ? \n" +
							" AND UH.DEL_YN = ? \t\n" + 
							" AND UE.DEL_YN = ?\t\t\n" +
							" ORDER BY CM.CLASS_NAME, UM.NAME, BM.BOOK_NAME, UH.TITLE, UH.SUBJECT_DT \t\n" +
							" ) \t\n" +
							" GROUP BY UH_RAWID, CLASS_NAME, USER_NAME, USER_ID, \t\n" +
							" BOOK_NAME, TITLE, SUBJECT_DT, CONTENTS_RAWID,\tFIRST_RECORD_YN,\t\n" +
							" ESSAY_RAWID, CORRECT_YN, CORRECT_COMMENT, ESSAY_TYPE_CD, TUTOR_COMMENT, FIRST_RECORD_DT, SCORE  \t\n" +
							" " + orderClause(order) + " ");
			dataList.add(subject_dt);
			dataList.add("N");
			dataList.add("N");
			rowset = das.select(null, query_location + sql, dataList);	
		} catch (Exception e) {
			logger.error(e);
		}

		
		
		return rowset;
	}
}
