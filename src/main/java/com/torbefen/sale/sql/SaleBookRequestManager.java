/*
 * Changes the status of sale request headers in one transaction per call: marks them sent, paid or
 * deleted. Each method clears the shared batch lists and builds one column map and one parameter
 * list per rawid. It then runs them as a single batch update on SALE_BOOK_TRX and commits,
 * returning 0; on any exception it rolls back and returns -1. The batch lists and the connection
 * are instance fields, so calls on one instance must not overlap.
 */
package com.torbefen.sale.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SaleBookRequestManager {
	
	private DAS3 das = null;
	private Logger logger  = Logger.getLogger(this.getClass());	
	private Connection conn = null;
	
	/**
	 * These two lists run in parallel: entry i of batchMap holds the columns set for a row, and
	 * entry i of batchList holds that row's WHERE parameters.
	 */
	private LinkedList<LinkedHashMap<String, String>> batchMap = new LinkedList();
	private LinkedList<LinkedList<String>> batchList = new LinkedList();
	
	public int iSendComplete(String[] sb_rawid) {
		// Clearing first keeps rows from an earlier call on this instance out of this batch.
		batchMap.clear();
		batchList.clear();

		int iResult = 0;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			// An empty array still begins and commits a transaction, with empty batches.
			for(int i=0; i<sb_rawid.length; i++) {
				 
				LinkedHashMap<String, String> tempMap  = new LinkedHashMap();
				LinkedList<String> tempList = new LinkedList();
				
				tempMap.put("SEND_YN", "Y");
				tempMap.put("SEND_DT+SYSDATE", "");
				tempList.add(sb_rawid[i]);
	
				batchMap.add(tempMap);
				batchList.add(tempList);
			}
			das.batchUpdate(conn, "SALE_BOOK_TRX", batchMap, "WHERE RAWID = ? ", batchList);
			das.commit(conn);
		}
		catch(Exception e) {
			das.rollback(conn);
			iResult = -1;
			logger.error(e);
		}
		
		return iResult;
	}
	
	
	public int iRequestConfirm(String[] sb_rawid) {
		batchMap.clear();
		batchList.clear();
		
		int iResult = 0;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			for(int i=0; i<sb_rawid.length; i++) {
				 
				LinkedHashMap<String, String> tempMap  = new LinkedHashMap();
				LinkedList<String> tempList = new LinkedList();
				
				tempMap.put("PAY_YN", "Y");
				tempMap.put("PAY_DT+SYSDATE", "");
				tempList.add(sb_rawid[i]);
	
				batchMap.add(tempMap);
				batchList.add(tempList);
			}
			das.batchUpdate(conn, "SALE_BOOK_TRX", batchMap, "WHERE RAWID = ? ", batchList);
			das.commit(conn);
		}
		catch(Exception e) {
			iResult = -1;
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
	
	
	/**
	 * Marks the given requests as deleted; with an academy, only that academy's requests.
	 */
	public int iRequestCancel(String[] sb_rawid, String academy_rawid) {
		batchMap.clear();
		batchList.clear();
		
		int iResult = 0;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			for(int i=0; i<sb_rawid.length; i++) {
				 
				LinkedHashMap<String, String> tempMap  = new LinkedHashMap();
				LinkedList<String> tempList = new LinkedList();
				
				tempMap.put("DEL_YN", "Y");
				tempMap.put("DEL_DT+SYSDATE", "");
				tempList.add(sb_rawid[i]);
				// With an academy, each row gets a second parameter and the WHERE clause gains
				// ACADEMY_RAWID = ?, so rawids belonging to other academies are left unchanged.
				if(academy_rawid != null) tempList.add(academy_rawid);
	
				batchMap.add(tempMap);
				batchList.add(tempList);
			}
			das.batchUpdate(conn, "SALE_BOOK_TRX", batchMap, academy_rawid == null ? "WHERE RAWID = ?" : "WHERE RAWID = ? AND ACADEMY_RAWID = ?", batchList);
			das.commit(conn);
		}
		catch(Exception e) {
			iResult = -1;
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
}
