/*
 * Inserts replies to board posts into CT_BOARD_REP_TRX and toggles their soft-delete flag, each
 * method opening its own DAS3 transaction. Both methods build a column map, run one statement and
 * commit only when exactly one row was affected. Otherwise they roll back. They return that row
 * count, or 0 when an exception is caught and logged.
 */
package com.torbefen.consultant.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SCTBoardCommentManager {

	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Stores a new, undeleted reply by user_rawid of type user_type under post cp_rawid.
	 */
	public int addSCTComment(String user_rawid, String user_type, String comment, String cp_rawid){

		int iResult = 0;
  		
    	LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
    	LinkedList<String> dataList = new LinkedList<String>();
    	
    	Connection conn = null;
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
	    	conn = das.beginTrans();
	    	
		    // The key joins the column name and an SQL expression with "+" and leaves the value
		    // empty, so RAWID comes from the sequence; CREATE_DT below uses SYSDATE the same way.
		    dataMap.put("RAWID+"+ "SEQ_CT_BOARD_REP_TRX.NEXTVAL", "");
		    dataMap.put("CT_BOARD_RAWID", cp_rawid);
		    dataMap.put("MGT_TYPE_CD", user_type);
		    dataMap.put("CONSULTANT_RAWID", user_rawid);
		    dataMap.put("NOTE", comment);
		    dataMap.put("CREATE_DT+SYSDATE", "");
		    dataMap.put("DEL_YN", "N");
		    dataMap.put("DEL_DT", "");
		    
		    iResult = das.insert(conn, "CT_BOARD_REP_TRX", dataMap);
		    
		    if (iResult == 1)
		    	das.commit(conn);
		    
		    else
		    	das.rollback(conn);
	    
    	} catch (Exception e) {
    		das.rollback(conn);
    		logger.error(e);
    	}
	    return iResult;
	}
	
	/**
	 * mgr_cd "delete" sets DEL_YN to Y and stamps DEL_DT, "cancel" clears both; any other value
	 * leaves dataMap empty.
	 */
	public int updateSCTCommentManager(String comment_rawid, String mgr_cd, String user_type, String user_rawid){

		int iResult = 0;
  		
    	LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
    	LinkedList<String> dataList = new LinkedList<String>();
    	
    	Connection conn = null;
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
	    	conn = das.beginTrans();
	    	
		    if (mgr_cd.equals("delete")) {
		    	dataMap.put("DEL_DT+SYSDATE", "");
		    	dataMap.put("DEL_YN", "Y");
		    } else if (mgr_cd.equals("cancel")) {
		    	dataMap.put("DEL_DT", "");
		    	dataMap.put("DEL_YN", "N");
		    }
		    
		    // Bind values follow the placeholder order: RAWID first, then type and owner only when
		    // the ownership clause is appended.
		    String where = "WHERE RAWID = ? ";
		    dataList.add(comment_rawid);
		    if (!user_type.equals("M")) {	// 관리자가 아니면 자기 코멘트만
		    	where = where.concat(" AND MGT_TYPE_CD = ? AND CONSULTANT_RAWID = ?");
		    	dataList.add(user_type);
		    	dataList.add(user_rawid);
		    }
		    
		    iResult = das.update(conn, "CT_BOARD_REP_TRX", dataMap, where, dataList);
		    
		    // A non-manager aiming at another user's reply matches 0 rows, so nothing is
		    // committed.
		    if (iResult == 1)
		    	das.commit(conn);
		    
		    else
		    	das.rollback(conn);
	    
    	} catch (Exception e) {
    		das.rollback(conn);
    		logger.error(e);
    	}
	    return iResult;		
	}
}
