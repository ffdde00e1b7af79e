/*
 * Looks up learner names, ids and the two phone columns for a set of keys. getHPNumber2 treats the
 * keys as USER_MST rawids. getHPNumber treats them as homework rawids and joins to the owning
 * learner. Both log any error and return an empty list.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkUserHP {
	private DAS3 das = null;
	private Logger logger = Logger.getLogger( this.getClass() );
	
	/**
	 * 학부모 핸드폰 번호 가져오기
	 */
	public LinkedList getHPNumber2(String[] hw_key){
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		 
	    String hw_rawids = "";
	    String sql = "";
	    
	    // one bind placeholder per key
	    for(int i = 0; i < hw_key.length; i++){
	      hw_rawids = hw_rawids.concat( ",?" );
	      dataList.add(hw_key[i]);
	    }
    
	    // Drops the leading comma, turning ",?,?" into "?,?". An empty hw_key makes substring(1)
	    // throw StringIndexOutOfBoundsException outside the try, so callers must pass at least one
	    // key.
	    hw_rawids = hw_rawids.substring(1);
		
		try{
			das = new DAS3( AppConfig.getInstance().getDBName() );
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */"+
				"SELECT RAWID, NAME, USER_ID, SHELNUM, PARENTNUM " +
				"FROM USER_MST " +
				"WHERE RAWID IN ("+hw_rawids+") " +
				"ORDER BY NAME ";
		
			rowset = das.select(null, sql, dataList);
		}catch(Exception e){   	
			logger.error(e);
    	}
		
		return rowset;
	}
	
	/**
	 * 학부모 핸드폰 번호 가져오기
	 */
	public LinkedList getHPNumber(String[] hw_key){
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		 
	    String hw_rawids = "";
	    String sql = "";
	    
	    // one bind placeholder per key
	    for(int i = 0; i < hw_key.length; i++){
	      hw_rawids = hw_rawids.concat( ",?" );
	      dataList.add(hw_key[i]);
	    }
    
	    hw_rawids = hw_rawids.substring(1);
		
		try{
			// Homework rows for one learner each give their own result row, carrying UH.USER_RAWID
			// for grouping.
			das = new DAS3( AppConfig.getInstance().getDBName() );
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */"+
				"SELECT UH.RAWID, UM.NAME, UM.USER_ID, UM.SHELNUM, UM.PARENTNUM, UH.USER_RAWID " +
				"FROM USER_HOMEWORK_TRX UH " +
				"INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID " +
				"WHERE UH.RAWID IN ("+hw_rawids+") " +
				"ORDER BY UM.NAME ";
		
			rowset = das.select(null, sql, dataList);
		}catch(Exception e){   	
			logger.error(e);
    	}
		
		return rowset;
	}
}
