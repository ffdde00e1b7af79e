/*
 * Marks rows of USER_HOMEWORK_TRX as checked by setting CHECK_YN to Y plus the check code and the
 * checker's type and id. Each method builds two parallel lists: one column-value map per row and
 * one list holding that row's RAWID for "WHERE RAWID = ?". Both go to a single DAS3.batchUpdate
 * inside a transaction that is committed, or rolled back on an exception. The methods differ in
 * where they read their input and in what they return, and each call replaces the das field.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkCheckSave {
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Each "chk_hw_rawid" value names a row, and its check code comes from the parameter
	 * "check_<rawid>". Returns 0 after commit and -1 after rollback; a request without
	 * chk_hw_rawid fails inside the try and also returns -1.
	 */
	public int saveHomeworkCheck2(HttpServletRequest req, String user_type, String user_rawid) {		
		int iResult = 0;
		String[] hw_rawid = req.getParameterValues("chk_hw_rawid");
		LinkedList<LinkedHashMap<String, String>> batchDataMap = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<LinkedList<String>> batchDataList = new LinkedList<LinkedList<String>>();
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			for(int i=0; i<hw_rawid.length; i++) {	
				String temp_pass_faile = req.getParameter("check_" + hw_rawid[i]);
				LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
				LinkedList<String> tempList = new LinkedList<String>();
				
				tempMap.put("CHECK_YN", "Y");
				tempMap.put("CHECK_CD", temp_pass_faile);
				tempMap.put("CHECK_USER_TYPE", user_type);
				tempMap.put("CHECK_USER_RAWID", user_rawid);
				tempMap.put("CHECK_DT+SYSDATE", null);
				
				tempList.add(hw_rawid[i]);
				
				batchDataMap.add(tempMap);
				batchDataList.add(tempList);
			}
			
			das.batchUpdate(conn, "USER_HOMEWORK_TRX", batchDataMap, "WHERE RAWID = ?", batchDataList);
			das.commit(conn);
		} catch (Exception e) {
			das.rollback(conn);
			iResult = -1;
			logger.error(e);
		}
		
		return iResult;
	}
	
	/**
	 * value is a comma list of "rawid:code" pairs; e.g. "101:P,102:N,103:F" updates rows 101 and
	 * 103 with codes P and F and skips 102, because code N adds no update. Returns 1 when the
	 * batch commits or nothing needed updating, and 0 when the update fails. A pair without ":"
	 * throws before any database work, straight to the caller.
	 */
	public int saveHomeworkCheck3(String value, String user_rawid, String user_type) {		
		int iResult = 0;
		String[] values = value.split(",");
		LinkedList<LinkedHashMap<String , String>> updateList = new LinkedList<LinkedHashMap<String , String>>();
		LinkedList<LinkedList<String>> updateDataList = new LinkedList<LinkedList<String>>();
		Connection conn = null;
					
		for(int i=0; i<values.length; i++) {	
			LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
			LinkedList<String> tempList = new LinkedList<String>();
			
			if(!values[i].split(":")[1].equals("N")) {
				tempMap.put("CHECK_YN", "Y");
				tempMap.put("CHECK_CD", values[i].split(":")[1]);
				tempMap.put("CHECK_USER_TYPE", user_type);
				tempMap.put("CHECK_USER_RAWID", user_rawid);
				
				tempList.add(values[i].split(":")[0]);
				
				updateList.add(tempMap);
				updateDataList.add(tempList);
			}
		}
		
		if(updateList.size() > 0) {
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				conn = das.beginTrans();
					
				das.batchUpdate(conn, "USER_HOMEWORK_TRX", updateList, "WHERE RAWID = ?", updateDataList);
					
				iResult = 1;
				das.commit(conn);
			} catch (Exception e) {
				das.rollback(conn);
				logger.error(e);
			}
		} else {
			iResult = 1;
		}
		return iResult;
	}
	
	/**
	 * Non-empty select_tutor_check values are compacted in order into check_cd and then paired by
	 * index with homework_rawid, so the i-th non-empty selection goes to the i-th homework and
	 * unmatched positions stay null. More non-empty selections than homework ids overflow check_cd
	 * and cause a rollback. A missing homework_rawid parameter throws before the try.
	 */
	public int saveHomeworkCheck(HttpServletRequest req, String user_type, String user_rawid) {				
		int iResult = 0;
		String[] hw_rawid = req.getParameterValues("homework_rawid");
		String[] select_tutor_check = req.getParameterValues("select_tutor_check");
		String[] check_cd = new String[hw_rawid.length];
		int k = 0;
		String where = "";
		LinkedList<LinkedHashMap<String, String>> batchDataMap = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<LinkedList<String>> batchDataList = new LinkedList<LinkedList<String>>();
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			for(int j=0; j<select_tutor_check.length; j++) {
				if(select_tutor_check[j] != null && !select_tutor_check[j].equals("")) {
					check_cd[k++] = select_tutor_check[j];
				}
			}
			
			for(int i=0; i<hw_rawid.length; i++) {					
				LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
				LinkedList<String> tempList = new LinkedList<String>();
				
				tempMap.put("CHECK_YN", "Y");
				tempMap.put("CHECK_CD", check_cd[i]);
				tempMap.put("CHECK_USER_TYPE", user_type);
				tempMap.put("CHECK_USER_RAWID", user_rawid);
				tempMap.put("CHECK_DT+SYSDATE", "");
				
				tempList.add(hw_rawid[i]);
				
				batchDataMap.add(tempMap);
				batchDataList.add(tempList);
			}
				
			where = "WHERE RAWID = ?";
			das.batchUpdate(conn, "USER_HOMEWORK_TRX", batchDataMap, where, batchDataList);
			das.commit(conn);
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
}
