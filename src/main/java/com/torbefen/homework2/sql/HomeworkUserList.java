/*
 * Lists the learners behind homework records from USER_HOMEWORK_TRX joined to USER_MST.
 * getCommomHomeworkUserList returns distinct names and ids for one class homework, subject date
 * and content. getEachHomeworkUser returns the single name for one homework row. Both log failures
 * instead of throwing.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkUserList {
	private DAS3 das = null;
	private Logger logger = Logger.getLogger( this.getClass() );
	/**
	 * 공통학습자용 확인 : 학습자 명단 출력
	 */ 
	public LinkedList getCommomHomeworkUserList(String cHomeworkRawid, String subject_dt, String contents_rawid){
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		String sql = "";
		
		try{
			das = new DAS3( AppConfig.getInstance().getDBName() );
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */"+
				"SELECT DISTINCT UM.NAME, UM.USER_ID " +
				"FROM USER_HOMEWORK_TRX UH " +
				"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID " +
				"WHERE UH.CLASS_HOMEWORK_TRX_RAWID = ? " +
				"AND SUBJECT_DT = ?  " +
				"AND CONTENTS_RAWID = ? " +
				"AND UH.DEL_YN ='N' " +
				"ORDER BY UM.NAME " ;
			
			dataList.add(cHomeworkRawid);
			dataList.add(subject_dt);
			dataList.add(contents_rawid);
		
			rowset = das.select(null, sql, dataList);
			// The bound-value trace is logged only after the select succeeds, so a failed query
			// leaves no debug line.
			logger.debug( CommonUtil.mappingKey(sql, dataList) );
		}catch(Exception e){ 
			logger.error(e);
	  	}
		
		return rowset;
	}
	
	
	/**
	 * 특수학습자용 확인 : 학습자 명단 출력
	 */ 
	public String getEachHomeworkUser(String homeworkRawid){
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		String sql = "";
		String sResult = "";
		
		try{
			das = new DAS3( AppConfig.getInstance().getDBName() );
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */"+
				"SELECT UM.NAME " +
				"FROM USER_HOMEWORK_TRX UH " +
				"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID " +
				"WHERE UH.RAWID = ? " ;
			
			dataList.add(homeworkRawid);
		
			rowset = das.select(null, sql, dataList);
			// Reads the first row's name under the lowercase key. With no matching row, get(0)
			// throws, the error is logged and the empty sResult is returned.
			sResult = (String)((LinkedHashMap)rowset.get(0)).get("name");
		}catch(Exception e){ 
			logger.error(e);
	  	}
		
		return sResult;
	}
}
