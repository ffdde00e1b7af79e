/*
 * Updates an existing post from request parameters and replaces attached files when new ones are
 * sent. It reads the stored file paths first and marks an old file for deletion only where a
 * replacement arrived. It then builds the update map and deletes the marked files from disk only
 * after the update commits. Managers may also change the notice flag and categories, while other
 * users can edit only their own posts.
 */
package com.torbefen.consultant.sql;

import com.garvetec.core.config.AppConfig;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SCTBoardModify {

	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());

	private String sql = "";
	
	private static boolean isUploadFilePath(String path) {
		Path base = Paths.get("/uploadFile");
		Path p = Paths.get(path).normalize();
		return p.startsWith(base) && !p.equals(base);
	}
	
	/**
	 * Returns the updated row count. It is 0 when the post is not the caller's, when no row
	 * matches, or when an exception is caught.
	 */
	public int modifySCTBoard(HttpServletRequest req, String user_type, String user_rawid){

		int iResult = 0;
		
    	String rawid = req.getParameter("rawid");
    	String title = req.getParameter("title");
    	String notice = req.getParameter("notice");
    	String note = req.getParameter("note");
    	String SCTBoardCategory = req.getParameter("SCTBoardCategory");
		String SCTBoardSubCategory = req.getParameter("SCTBoardSubCategory");
		
		// Missing file parameters become "", so the equals checks below need no null test.
		String pds_file1 = req.getParameter("pds_file1") == null ? "" : req.getParameter("pds_file1");
		String pds_file1_originalName = req.getParameter("pds_file1_originalName") == null ? "" 
				: req.getParameter("pds_file1_originalName");
		String pds_file2 = req.getParameter("pds_file2") == null ? "" : req.getParameter("pds_file2");
		String pds_file2_originalName = req.getParameter("pds_file2_originalName") == null ? "" 
				: req.getParameter("pds_file2_originalName");
  		
  		String where = "";
  		
    	LinkedList<String> dataList = new LinkedList<String>();
    	LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
    	LinkedList rowset = new LinkedList();
    	
  		Connection conn = null;
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
    		sql = "SELECT FILE_NAME1, FILE_PATH1, FILE_NAME2, FILE_PATH2 FROM CONSULTANT_PDS_TRX WHERE RAWID = ?";
    	    dataList.add(rawid);
    	    
    	    rowset = das.select(null, sql, dataList);
    	    
    	    File delFile1 = null, delFile2 = null;
    	    // An unknown rawid leaves both delete targets null; the update then matches no row.
    	    if (rowset.size() != 0) {
	    	    LinkedHashMap temp = (LinkedHashMap) rowset.get(0);
	    	    
	    	    // An old file is scheduled for removal only when a new pds_file1 was sent and a
	    	    // file is stored, so an edit without an upload keeps it.
	    	    if (!pds_file1.equals("") && !temp.get("file_name1").equals("")) {
	    	    	File f = new File(temp.get("file_path1").toString()); // 삭제할 파일 생성
	    			if (isUploadFilePath(f.getPath()) && f.isFile()) { // 삭제할 파일이 있으면 커밋 후 삭제
	    				delFile1 = f; 
	    			}
	    		}
	    	    
	    	    if (!pds_file2.equals("") && !temp.get("file_name2").equals("")) {
	    	    	File f = new File(temp.get("file_path2").toString());
	    			if (isUploadFilePath(f.getPath()) && f.isFile()) {
	    				delFile2 = f; 
	    			}
	    		}
    	    }
                    	
		    dataMap.put("TITLE", title);
		    dataMap.put("NOTE", note);
		    
		    // Only managers get these columns in the map, so for other users the existing notice
		    // flag and categories stay untouched.
		    if (user_type.equals("M")) {
		    	dataMap.put("NOTICE_YN", (notice != null && !notice.equals("")) ? notice : "N");//관리자는 공지사항 on off 가능
		    	dataMap.put("SCT_BOARD_DIV1", SCTBoardCategory);
		    	dataMap.put("SCT_BOARD_DIV2", SCTBoardSubCategory);
		    }
			
			// File columns are overwritten only when an original name was sent.
			if (!pds_file1_originalName.equals("")) {
		    	// Keeps the text after the first "/uploadFile": "C:/web/uploadFile/2/x.pdf"
		    	// becomes "/uploadFile/2/x.pdf". Text after a second occurrence is dropped. A
		    	// value without "/uploadFile" makes [1] throw, and a rejected path throws too; the
		    	// catch then returns 0.
		    	String filePath1 = "/uploadFile"+pds_file1.split("/uploadFile")[1];
		    	if (!isUploadFilePath(filePath1))
		    		throw new IllegalArgumentException("Invalid file path: " + filePath1);
		    	dataMap.put("FILE_NAME1", pds_file1_originalName);
		    	dataMap.put("FILE_PATH1", filePath1);
		    }
			
			if (!pds_file2_originalName.equals("")) {
		    	String filePath2 = "/uploadFile"+pds_file2.split("/uploadFile")[1];
		    	if (!isUploadFilePath(filePath2))
		    		throw new IllegalArgumentException("Invalid file path: " + filePath2);
		    	dataMap.put("FILE_NAME2", pds_file2_originalName);
		    	dataMap.put("FILE_PATH2", filePath2);
    		}
		    
		    where = "WHERE RAWID = ?";
		    if (!user_type.equals("M")) {	// 관리자가 아니면 자기 글만
		    	where = where.concat(" AND MGT_TYPE_CD = ? AND CONSULTANT_RAWID = ?");
		    	// dataList still holds rawid from the first select, matching the first
		    	// placeholder.
		    	dataList.add(user_type);
		    	dataList.add(user_rawid);
		    }
		    
	    	// The transaction covers only the update; all reads and path checks happen before it
	    	// opens.
	    	conn = das.beginTrans();
	    	
		    iResult = das.update(conn, "CONSULTANT_PDS_TRX", dataMap, where, dataList);
		    
		    // Deleting after the commit means a rolled-back update never loses the old files.
		    if (iResult == 1) {
		    	das.commit(conn);
		    	if (delFile1 != null) delFile1.delete();
		    	if (delFile2 != null) delFile2.delete();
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
