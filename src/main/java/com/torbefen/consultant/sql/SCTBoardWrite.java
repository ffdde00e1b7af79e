/*
 * Creates a new post in CONSULTANT_PDS_TRX from request parameters in one transaction. Up to two
 * uploaded files are recorded by their original name and by a path rebuilt to start at
 * /uploadFile. A path that normalizes outside that directory aborts the insert. Returns the
 * inserted row count, or 0 when the insert fails or throws.
 */
package com.torbefen.consultant.sql;

import com.garvetec.core.config.AppConfig;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SCTBoardWrite {

	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	private static boolean isUploadFilePath(String path) {
		Path base = Paths.get("/uploadFile");
		Path p = Paths.get(path).normalize();
		return p.startsWith(base) && !p.equals(base);
	}
	
	/**
	 * Owner and type come from the arguments, not the request. Notice defaults to "N" when absent
	 * or empty, and it is stored for any user type, as are both categories.
	 */
	public int saveSCTBoard(HttpServletRequest req, String user_type, String user_rawid){

		int iResult = 0;
  		
    	String title = req.getParameter("title");
    	String notice = (req.getParameter("notice") != null && !req.getParameter("notice").equals("")) ? 
    			req.getParameter("notice") : "N";
    	String note = req.getParameter("note");
		String SCTBoardCategory = req.getParameter("SCTBoardCategory");
		String SCTBoardSubCategory = req.getParameter("SCTBoardSubCategory");
    	
		String pds_file1 = req.getParameter("pds_file1") == null ? "" : req.getParameter("pds_file1");
		String pds_file1_originalName = req.getParameter("pds_file1_originalName") == null ? "" 
				: req.getParameter("pds_file1_originalName");
		String pds_file2 = req.getParameter("pds_file2") == null ? "" : req.getParameter("pds_file2");
		String pds_file2_originalName = req.getParameter("pds_file2_originalName") == null ? "" 
				: req.getParameter("pds_file2_originalName");
		
    	LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
    	
    	Connection conn = null;
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
	    	conn = das.beginTrans();
	    	
		    // The key joins the column name and an SQL expression with "+" and leaves the value
		    // empty, so RAWID comes from the sequence; CREATE_DT uses SYSDATE the same way.
		    dataMap.put("RAWID+"+ "SEQ_CONSULTANT_PDS_TRX.NEXTVAL", "");
		    dataMap.put("MGT_TYPE_CD", user_type);
		    dataMap.put("CONSULTANT_RAWID", user_rawid);
		    dataMap.put("TITLE", title);
		    dataMap.put("NOTE", note);
		    dataMap.put("CREATE_DT+SYSDATE", "");
		    dataMap.put("DEL_YN", "N");
		    dataMap.put("DEL_DT", "");
		    
			// File columns are set only when an original name was sent. pds_file1 must then
			// contain "/uploadFile", otherwise [1] throws and the catch returns 0.
			if (!pds_file1_originalName.equals("")) {
				System.out.println("SDLFKJHSDLFH "+pds_file1.split("/uploadFile")[0]);
		    	// Keeps the text after the first "/uploadFile": "C:/web/uploadFile/2/x.pdf"
		    	// becomes "/uploadFile/2/x.pdf", which is then checked against the base directory.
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
		    
		    dataMap.put("NOTICE_YN", notice);
		    // Posts created here always get FRANCHISE_CD "N".
		    dataMap.put("FRANCHISE_CD", "N");
		    dataMap.put("SCT_BOARD_DIV1", SCTBoardCategory);
		    dataMap.put("SCT_BOARD_DIV2", SCTBoardSubCategory);

		    iResult = das.insert(conn, "CONSULTANT_PDS_TRX", dataMap);
		    
		    // Commits only when exactly one row was inserted; any other count is rolled back.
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
