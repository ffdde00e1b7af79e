/*
 * Runs monthly per-class learner report queries through DAS3 once, in the constructor, and keeps
 * the rows for the getters. The three-argument constructor fills the homework summary and the
 * homework calendar, returned by getUserInfo and getCalendarList. The two-argument constructor
 * fills the study-point summary and the study calendar, returned by getStudyInfo and
 * getCalendarList_study. Each query splits class_rawid on commas and emits one placeholder per id.
 * Values are bound strictly in the order the ? marks appear, so any change to a statement must
 * move its dataList entries with it.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkUserEnquiry { 
	/**
	 * Replaced by a new DAS3 on the configured database at the start of every query method, so
	 * each query runs on its own instance.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Each result list starts empty and stays empty when its query throws or when the other
	 * constructor was used, so getters never return null.
	 */
	private LinkedList baseInfo = new LinkedList();
	private LinkedList  studyInfo = new LinkedList();
	private LinkedList calendarInfo = new LinkedList();
	private LinkedList calendarInfo_study = new LinkedList();
	
	private String class_rawid = "";
	private String enquiry_mm = "";
	private String name = "";
	/**
	 * Prefixed only to the two summary statements; both calendar statements are sent without it.
	 */
	private String query_location = "/* use:WEB;location:"+this.getClass().getName()+"*/";
	  
	/**
	 * An empty name means no name filter. A null name makes name.equals throw inside both try
	 * blocks, so the error is logged and baseInfo and calendarInfo stay empty.
	 */
	public HomeworkUserEnquiry(String class_rawid, String enquiry_mm, String name){
		this.class_rawid = class_rawid;
		this.enquiry_mm = enquiry_mm;  
		this.name = name;
		setUserEnquiryList();
		setCalendarList();
	}
	
	/**
	 * name keeps its empty default here, and neither study query reads it.
	 */
	public HomeworkUserEnquiry(String class_rawid, String enquiry_mm){
		this.class_rawid = class_rawid;
		this.enquiry_mm = enquiry_mm;    
		setStudyEnquiryList();
		setCalendarList_study();
	}
	  
	/**
	 * Gives one row per class member with EARN_POINT as the sum of two parts. Part A is the
	 * USER_STUDY_TRX points not tied to homework. Part B is the USER_STUDY_MST points, counted
	 * only for classes whose kind code is NC. For example, A = 120 with no B row gives NVL(120,0)
	 * + NVL(null,0) = 120.
	 */
	private void setStudyEnquiryList(){
		LinkedList<String> dataList = new LinkedList<String>();
		
		  
		String sql = "";
	    try{
	      das = new DAS3( AppConfig.getInstance().getDBName() );
	      LinkedList<String> classRawids = getClassRawidList();
	      String classIn = getPlaceholders(classRawids.size());
	      sql = "SELECT CU.CLASS_RAWID, CM.CLASS_NAME, CU.USER_RAWID, UM.NAME USER_NAME, UM.USER_ID ,  NVL(EARN_POINT,0) + NVL(STUDY_POINT,0) EARN_POINT"+
					" FROM CLASS_USER_LINK_MST CU "+
					" INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID "+
					" INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID "+
					" LEFT JOIN ( SELECT SUM(US.STUDY_POINT) EARN_POINT, US.CLASS_RAWID, US.USER_RAWID "+
					" FROM CLASS_USER_LINK_MST CU "+
					" INNER JOIN USER_STUDY_TRX US ON US.START_DT BETWEEN ? "+
					" AND ADD_MONTHS(TO_DATE(?), 1) "+
					" WHERE CU.CLASS_RAWID IN ("+classIn+") "+
					" AND US.USER_RAWID = CU.USER_RAWID "+
					" AND US.USER_HOMEWORK_RAWID IS NULL "+
					" GROUP BY US.CLASS_RAWID, US.USER_RAWID "+
					" )A ON A.CLASS_RAWID = CU.CLASS_RAWID "+
					" AND A.USER_RAWID = CU.USER_RAWID "+
					" LEFT JOIN ( SELECT CU.CLASS_RAWID, SM.USER_RAWID, SUM(SM.STUDY_POINT) STUDY_POINT "+
					" FROM CLASS_USER_LINK_MST CU"+
					"\t INNER JOIN USER_STUDY_MST SM ON SM.USER_RAWID = CU.USER_RAWID"+
					"\t AND SM.START_DT BETWEEN ? "+
					" AND ADD_MONTHS(TO_DATE(?),1)"+
					"\t WHERE CU.CLASS_RAWID IN ("+classIn+") "+
					" AND CU.CLASS_KIND_CD = ?"+
					"\t GROUP BY CU.CLASS_RAWID, SM.USER_RAWID"+
					"\t )B ON B.CLASS_RAWID = CU.CLASS_RAWID"+
					"\t AND B.USER_RAWID = CU.USER_RAWID"+
					"\t WHERE CU.CLASS_RAWID IN ("+classIn+") "+ 
					" ORDER BY CU.USER_RAWID, CM.CLASS_NAME, UM.NAME";
		 
	      // The bind order follows the SQL: the A date pair, the A class ids, the B date pair, the
	      // B class ids, then NC, then the outer class ids. Appending -01 assumes enquiry_mm is a
	      // year-month, so it names the month's first day.
	      dataList.add(enquiry_mm+"-01");
	      dataList.add(enquiry_mm+"-01");
	      dataList.addAll(classRawids);
	      dataList.add(enquiry_mm+"-01");
	      dataList.add(enquiry_mm+"-01");
	      dataList.addAll(classRawids);
	      dataList.add("NC");
	      dataList.addAll(classRawids);
    		  
	      studyInfo = das.select(null, query_location+sql, dataList);
	    }catch(Exception e){ 
	      logger.error(e);
	    }
			
	}	
	
	/**
	 * Builds one row per member, class and calendar day, adding the day's non-homework
	 * USER_STUDY_TRX rows to its USER_STUDY_MST rows.
	 */
	private void setCalendarList_study(){
		LinkedList<String> dataList = new LinkedList<String>(); 
		
		String sql = "";
		try{   
			das = new DAS3( AppConfig.getInstance().getDBName() );
			  
	        LinkedList<String> classRawids = getClassRawidList();
	        String classIn = getPlaceholders(classRawids.size());
	        // DECODE turns a zero day count into 1, so a day with no rows gets DAY_PROGRESS 0
	        // rather than a division by zero. Totals are summed per user and day before the joins,
	        // and DISTINCT keeps one row per user, class and day. The BETWEEN upper bound reaches the
	        // next month's first day, but the equality with CAL.DATES keeps those rows off the
	        // calendar.
	        sql = " SELECT DISTINCT USER_RAWID, CLASS_RAWID, CLASS_NAME, NAME,  TO_CHAR(DATES, 'YYYY-MM-DD') DATES,  "+
					" DAY_CNT1 + DAY_CNT2 DAY_CNT,"+
					"\t TRUNC((PROGRESS1 + PROGRESS2) / DECODE ( (DAY_CNT1 + DAY_CNT2), 0, 1, (DAY_CNT1 + DAY_CNT2))) DAY_PROGRESS,"+ 
					"\t COMP_CNT1 + COMP_CNT2 COMP_CNT,"+
					"\t TO_CHAR(DATES, 'D') DAY_INT"+
					"\t FROM ("+
					"\t SELECT CU.USER_RAWID, CU.CLASS_RAWID, UM.NAME, CM.CLASS_NAME, DATES, NVL (UH.CNT, 0) DAY_CNT1,"+
					"\t NVL (SM.CNT, 0) DAY_CNT2,"+
					"\t NVL (UH.PROGRESS, 0) PROGRESS1,"+
					"\t NVL (SM.PROGRESS, 0) PROGRESS2,"+
					"\t NVL (UH.COMP_CNT, 0) COMP_CNT1,"+
					"\t NVL (SM.COMP_CNT, 0) COMP_CNT2"+
					"\t FROM CLASS_USER_LINK_MST CU "+
					" INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID "+
					" INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID "+
					" NATURAL JOIN ( "+
					" SELECT TO_DATE(?||LEVEL) DATES FROM DUAL "+
					" CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD') "+
					" ) CAL "+
					" LEFT JOIN ( SELECT USER_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') DAY_STR, COUNT(RAWID) CNT, SUM(PROGRESS) PROGRESS,"+
					" SUM(CASE WHEN PROGRESS = ? THEN 1 ELSE 0 END) COMP_CNT FROM USER_STUDY_TRX "+
					" WHERE START_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?), 1) AND USER_HOMEWORK_RAWID IS NULL "+
					" GROUP BY USER_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') "+
					" ) UH ON UH.USER_RAWID = CU.USER_RAWID "+
					" AND UH.DAY_STR = TO_CHAR(CAL.DATES, 'YYYY-MM-DD') "+
					" LEFT JOIN ( SELECT USER_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') DAY_STR, COUNT(RAWID) CNT, SUM(PROGRESS) PROGRESS,"+
					" SUM(CASE WHEN PROGRESS = ? THEN 1 ELSE 0 END) COMP_CNT FROM USER_STUDY_MST "+
					"\t WHERE START_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?), 1) "+
					" GROUP BY USER_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') "+
					" ) SM ON SM.USER_RAWID = CU.USER_RAWID "+
					" AND SM.DAY_STR = TO_CHAR(CAL.DATES, 'YYYY-MM-DD') "+
					" WHERE CU.CLASS_RAWID IN ("+classIn+") "+
					" )"+
					" ORDER BY USER_RAWID, CLASS_NAME, NAME, DATES "; 
			    
			    // TO_DATE(?||LEVEL) extends this prefix with 1 up to the month's last day, giving
			    // one row per day; a 30-day month gives 30 rows. The next value feeds LAST_DAY.
			    dataList.add(enquiry_mm+"-");
			    dataList.add(enquiry_mm+"-01");
			    // Each "100" is the progress counted as complete, in COMP_CNT1 and COMP_CNT2,
			    // and is followed by the pair that bounds the UH or SM range.
			    dataList.add("100");
			    dataList.add(enquiry_mm+"-01");
			    dataList.add(enquiry_mm+"-01");
			    dataList.add("100");
			    dataList.add(enquiry_mm+"-01");
			    dataList.add(enquiry_mm+"-01");
		        
		    // The class ids go last because the IN list is the final placeholder in this
		    // statement.
		    dataList.addAll(classRawids);
		    calendarInfo_study = das.select(null, sql, dataList);
		}catch(Exception e){ 
			logger.error(e);
		}
	}

	public LinkedList getCalendarList(){
		return calendarInfo;
	}  
	
	public LinkedList getCalendarList_study(){
		return calendarInfo_study;
	}    
	
	/**
	 * Builds one row per member, class and day from that class's undeleted USER_HOMEWORK_TRX rows.
	 * Progress 100, 50 and 0 give DAY_CNT 3, DAY_PROGRESS TRUNC(150/3) = 50, DAY_FIGURE △ and
	 * COMP_CNT 1. On a day with no homework the SUM is null, so NVL makes DAY_PROGRESS 0 and
	 * DAY_FIGURE X.
	 */
	private void setCalendarList(){   
		LinkedList<String> dataList = new LinkedList<String>(); 
		
		String sql = "";
		try{   
			das = new DAS3( AppConfig.getInstance().getDBName() );
			    
	        LinkedList<String> classRawids = getClassRawidList();
	        String classIn = getPlaceholders(classRawids.size());
	        sql = "SELECT DISTINCT CU.USER_RAWID, CU.CLASS_RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, \n"+
					"TO_CHAR(CAL.DATES, 'YYYY-MM-DD') DATES,  \n"+
					"COUNT(UH.RAWID) DAY_CNT, \n"+
					"NVL(TRUNC(SUM(UH.PROGRESS) / COUNT(UH.RAWID)), 0) DAY_PROGRESS, \n"+
					"CASE \n"+
					"\t WHEN NVL( TRUNC( SUM( UH.PROGRESS ) / COUNT( UH.RAWID ) ), 0 ) = 0 THEN 'X' \n"+
					"\t WHEN NVL( TRUNC( SUM( UH.PROGRESS ) / COUNT( UH.RAWID ) ), 0 ) = 100 THEN 'O' \n"+
					"\t ELSE '△' \n"+
					"END DAY_FIGURE, \n"+
					"SUM( \n"+
					"    CASE \n"+
					"        WHEN UH.PROGRESS = ? THEN 1 \n"+
					"        ELSE 0 \n"+
					"    END \n"+
					") COMP_CNT, \n"+
					"TO_CHAR(CAL.DATES, 'D') DAY_INT \n"+
					"FROM CLASS_USER_LINK_MST CU \n"+
					"INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n"+
					"INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"+
					"NATURAL JOIN ( \n"+ 
					"    SELECT TO_DATE(?||LEVEL) DATES FROM DUAL \n"+
					"    CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD') \n"+
					") CAL \n"+
					"LEFT JOIN USER_HOMEWORK_TRX UH ON UH.USER_RAWID = CU.USER_RAWID \n"+
					"AND UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT <= ADD_MONTHS(TO_DATE(?), 1) \n"+
					"AND UH.DEL_YN = ? AND UH.SUBJECT_DT =  CAL.DATES AND UH.CLASS_RAWID = CU.CLASS_RAWID \n"+
					"WHERE CU.CLASS_RAWID IN ("+classIn+") \n"; 

			    // The 100 comes first because the COMP_CNT test in the select list is the
			    // statement's first placeholder. It is followed by the day prefix, the LAST_DAY
			    // value, the SUBJECT_DT bounds, N for DEL_YN and then the class ids.
			    dataList.add("100");
			    dataList.add(enquiry_mm+"-");  
			    dataList.add(enquiry_mm+"-01");
			    dataList.add(enquiry_mm+"-01");
			    dataList.add(enquiry_mm+"-01");
			    dataList.add("N");      
			    dataList.addAll(classRawids);
			     
 			    // The name condition is added after the IN list, so its value binds last. The
 			    // %name% pattern matches the name anywhere, and % or _ inside name also act as
 			    // wildcards.
 			    if( !name.equals("") ){
			    	sql = sql.concat( "AND UM.NAME LIKE ? " );
			    	dataList.add("%"+name+"%");
			    }
			    
			    // GROUP BY is appended only after the optional filter, because WHERE conditions
			    // must come before it. The grouping produces one row per calendar day.
			    sql = sql.concat("GROUP BY CU.USER_RAWID, CU.CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES \n"+
					     		"ORDER BY CM.CLASS_NAME, UM.NAME, UM.USER_ID, DATES \n");
			    	
			    calendarInfo = das.select(null, sql, dataList);
		}catch(Exception e){   
			logger.error(e);
		}
	}
	
	public LinkedList getUserInfo(){
		return baseInfo;
	} 
	
	/**
	 * "12, 34" gives ["12", "34"]. An empty string gives one empty id and one placeholder. A null
	 * class_rawid throws inside the caller's try, leaving that result empty.
	 */
	private LinkedList<String> getClassRawidList(){
		LinkedList<String> ids = new LinkedList<String>();
		for(String id : class_rawid.split(",")){
			ids.add(id.trim());
		}
		return ids;
	}
	
	/**
	 * A count of 3 gives "?,?,?" and a count of 0 gives an empty string.
	 */
	private String getPlaceholders(int count){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < count; i++){
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
	
	public LinkedList getStudyInfo(){
		return studyInfo;
	} 
	
	/**
	 * Gives one row per member of the listed classes, built from the month's undeleted homework.
	 * PASS counts cover subject dates before today and NOT_PASS counts cover today onward.
	 * PASS_CNT 4 with SUM_PASS_PROGRESS 350 gives PASS_AVG TRUNC(87.5) = 87.
	 */
	private void setUserEnquiryList(){
		LinkedList<String> dataList = new LinkedList<String>();
		
		  
		String sql = "";
	    try{    
	      das = new DAS3( AppConfig.getInstance().getDBName() );
	      LinkedList<String> classRawids = getClassRawidList();
	      String classIn = getPlaceholders(classRawids.size());
	      // EARN_POINT reports SM_POINT, which takes the USER_SM_TRX point when a matching HW row
	      // exists and the study point otherwise. Study rows count from the month's first day with
	      // no upper bound. A member with no homework has no A row, so the counts are 0 through
	      // NVL but both averages come out null.
	      sql = "SELECT CU.CLASS_RAWID, CM.CLASS_NAME, CU.USER_RAWID, UM.NAME USER_NAME, UM.USER_ID, NVL (A.SM_POINT, 0) EARN_POINT"+
	    		  "\t, NVL(PASS_CNT, 0) PASS_CNT, NVL(SUM_PASS_PROGRESS, 0) SUM_PASS_PROGRESS, NVL(NOT_PASS_CNT, 0) NOT_PASS_CNT, NVL(SUM_NOT_PASS_PROGRESS, 0) SUM_NOT_PASS_PROGRESS, NVL(TOTAL_CNT, 0) TOTAL_CNT" +
	    		  " , CASE " +
	    		  "\t WHEN PASS_CNT = 0 THEN 0 " +
	    		  "\t ELSE TRUNC(SUM_PASS_PROGRESS / PASS_CNT) END PASS_AVG" +
	    		  " , CASE " +
	    		  "\t WHEN NOT_PASS_CNT = 0 THEN 0 " +
	    		  "\t ELSE TRUNC(SUM_NOT_PASS_PROGRESS / NOT_PASS_CNT) END NOT_PASS_AVG " +
	    		  "FROM CLASS_USER_LINK_MST CU " +
	    		  "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID " +
	    		  "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID " +
	    		  "LEFT JOIN ( " +
	    		  "    SELECT UH.CLASS_RAWID, UH.USER_RAWID " +
	    		  "    , SUM( " +
	    		  "        CASE " +
	    		  "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 " +
	    		  "            ELSE 0 " +
	    		  "        END " +
	    		  "    ) PASS_CNT " +
	    		  "    , SUM ( " +
	    		  "        CASE " +
	    		  "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS " +
	    		  "            ELSE 0 " +
	    		  "        END " +
	    		  "    ) SUM_PASS_PROGRESS " +
	    		  "    , SUM ( " +
	    		  "        CASE " +
	    		  "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 " +
	    		  "            ELSE 0 " +
	    		  "        END " +
	    		  "    ) NOT_PASS_CNT " +
	    		  "    , SUM ( " +
	    		  "        CASE " +
	    		  "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS " +
	    		  "            ELSE 0 " +
	    		  "        END " +
	    		  "    ) SUM_NOT_PASS_PROGRESS " +
	    		  "    , COUNT(UH.RAWID) TOTAL_CNT, SUM(P.EARN_POINT) EARN_POINT " +
	    		  "    , SUM(P.SM_POINT) SM_POINT " +
	    		  "    FROM CLASS_USER_LINK_MST CU " +
	    		  "    INNER JOIN USER_HOMEWORK_TRX UH ON  UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < ADD_MONTHS(TO_DATE(?), 1) " +
	    		  "    AND UH.DEL_YN = 'N' AND UH.CLASS_RAWID = CU.CLASS_RAWID AND UH.USER_RAWID = CU.USER_RAWID " +
	    		  "    LEFT JOIN ( SELECT UP.RAWID, SUM(US.STUDY_POINT) EARN_POINT, SUM(NVL(UT.SM_POINT, US.STUDY_POINT)) SM_POINT " +
	    		  "    FROM USER_HOMEWORK_TRX UP " +
	    		  "    INNER JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UP.RAWID AND US.START_DT >= ? " +
	    		  "    LEFT JOIN USER_SM_TRX UT ON UT.USER_RAWID = UP.USER_RAWID " +
		      "\t AND UT.USER_STUDY_RAWID = US.RAWID " +
	    		  "    AND UT.CREATE_DT >= ? AND UT.CREATE_DT < ADD_MONTHS(TO_DATE(?),1) " +
	    		  "    AND SM_POINT_CD = ? " +
	    		  "    GROUP BY UP.RAWID " +
	    		  "    ) P ON P.RAWID = UH.RAWID " +
	    		  "    WHERE CU.CLASS_RAWID IN ("+classIn+")  " +
	    		  "    GROUP BY UH.CLASS_RAWID, UH.USER_RAWID " +
	    		  ") A ON A.CLASS_RAWID = CU.CLASS_RAWID " +
	    		  "AND A.USER_RAWID = CU.USER_RAWID " +
	    		  "WHERE CU.CLASS_RAWID IN ("+classIn+") ";
		 
	      // The first two dates bound SUBJECT_DT, the third bounds US.START_DT and the next two
	      // bound UT.CREATE_DT. HW fills SM_POINT_CD, then the inner and outer IN lists each get
	      // the class ids.
	      dataList.add(enquiry_mm+"-01");
	      dataList.add(enquiry_mm+"-01");
	      dataList.add(enquiry_mm+"-01");
	      dataList.add(enquiry_mm+"-01");
	      dataList.add(enquiry_mm+"-01");
	      dataList.add("HW");
	      dataList.addAll(classRawids);
	      dataList.addAll(classRawids);
	      
		// The optional name value binds after both class lists, matching where its ? is appended.
		if( !name.equals("") ){
			sql = sql.concat(" AND UM.NAME LIKE ? ");
			dataList.add("%"+name+"%");
		}

		// ORDER BY is appended after the optional name filter, so the filter stays inside the
		// WHERE clause.
		sql = sql.concat("ORDER BY CM.CLASS_NAME, UM.NAME, UM.USER_ID ");
    		  
	      baseInfo = das.select(null, query_location+sql, dataList);
	    }catch(Exception e){  
	      logger.error(e);
	    }
	}
}
