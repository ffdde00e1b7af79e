/*
 * Soft-deletes a post in CONSULTANT_PDS_TRX and removes its attached files from disk. It first
 * reads the post's two stored file paths. In one transaction it then sets DEL_YN, stamps DEL_DT
 * and blanks the file columns. Only after that commit does it delete the old files that lie under
 * /uploadFile.
 */
package com.torbefen.consultant.sql;

import com.garvetec.core.config.AppConfig;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SCTBoardDelete {

	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	private String sql = "";

	/**
	 * True only for a normalized path strictly inside /uploadFile: "/uploadFile/a/../b.pdf"
	 * becomes "/uploadFile/b.pdf" and passes, while "/uploadFile" itself and "/uploadFile/../etc"
	 * (normalized to "/etc") fail.
	 */
	private static boolean isUploadFilePath(String path) {
		Path base = Paths.get("/uploadFile");
		Path p = Paths.get(path).normalize();
		return p.startsWith(base) && !p.equals(base);
	}

	/**
	 * status is written to DEL_YN as given; returns the updated row count, or 0 after a caught
	 * exception.
	 */
	public int deleteSCTBoard(String rawid, String status, String user_type, String user_rawid){

		int iResult = 0;
  		
    	LinkedList<String> dataList = new LinkedList<String>();
    	LinkedList rowset = new LinkedList();
    	LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
    	
    	Connection conn = null;
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
    		sql = "SELECT FILE_PATH1, FILE_NAME1, FILE_PATH2, FILE_NAME2 FROM CONSULTANT_PDS_TRX WHERE RAWID = ?";
    	    dataList.add(rawid);
    	    
    	    // Read before the update because the update blanks the very columns needed here; the
    	    // result map is read with lower-case keys below.
    	    rowset = das.select(null, sql, dataList);
    	    
    	    LinkedHashMap temp = (LinkedHashMap) rowset.get(0);
    	    
	    	conn = das.beginTrans();
	    	
	    	
	    	dataMap.put("DEL_YN", status);
	    	dataMap.put("DEL_DT+SYSDATE", "");
	    	dataMap.put("FILE_NAME1", "");
	    	dataMap.put("FILE_PATH1", "");
	    	dataMap.put("FILE_NAME2", "");
	    	dataMap.put("FILE_PATH2", "");
	    	
		    String where = "WHERE RAWID = ?";
		    if (!user_type.equals("M")) {	// 관리자가 아니면 자기 글만
		    	where = where.concat(" AND MGT_TYPE_CD = ? AND CONSULTANT_RAWID = ?");
		    	// dataList still holds rawid from the select, so these values follow it in
		    	// placeholder order.
		    	dataList.add(user_type);
		    	dataList.add(user_rawid);
		    }
		    
		    iResult = das.update(conn, "CONSULTANT_PDS_TRX", dataMap, where, dataList);
		    
		    // Files are removed only after the commit, so a rolled-back or unmatched update leaves
		    // them on disk.
		    if (iResult == 1) {
		    	das.commit(conn);
		    	
		    	if (!temp.get("file_name1").equals("")) {
		    		File f = new File(temp.get("file_path1").toString()); // 파일 생성
		    		if (isUploadFilePath(f.getPath()) && f.isFile()) { // 파일 삭제
		    			f.delete(); 
		    		}
		    	}
		    	
		    	if (!temp.get("file_name2").equals("")) {
		    		File f = new File(temp.get("file_path2").toString()); // 파일 생성
		    		if (isUploadFilePath(f.getPath()) && f.isFile()) { // 파일 삭제
		    			f.delete(); 
		    		}
		    	}
		    }
		    
		    else
		    	das.rollback(conn);
    	} catch (Exception e) {
    		das.rollback(conn);
    		logger.error(e);
    	}
	    return iResult;
	}
}
