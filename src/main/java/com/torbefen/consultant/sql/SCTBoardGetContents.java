/*
 * Loads one post and its replies for the detail view. setSCTBoardContents runs two selects with
 * the same bind list and stores the results in fields. getContentSet and getCommentSet return
 * those fields, so the setter must be called first. getContentSet returns the first row of the
 * post query.
 */
package com.torbefen.consultant.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SCTBoardGetContents {

	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	private String sql = "";
	
	private LinkedList content_set = new LinkedList();	//받아오는 리스트
	private LinkedList comment_set = new LinkedList();	//댓글이 있기도 해서 따로 받아줌

	public LinkedList getCommentSet() {
		return comment_set;
	}

	public LinkedHashMap getContentSet() {
		return (LinkedHashMap) content_set.get(0);	//맵 들어있는 리스트의 인덱스 0 뽑아옴
	}
	
	/**
	 * The post is fetched whatever its DEL_YN. Callers whose type is not "M" only see undeleted
	 * replies. Failures are logged and rethrown unchecked.
	 */
	public void setSCTBoardContents(String rawid, String user_type) {
    	LinkedList<String> dataList = new LinkedList<String>();
    	
	    try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
		    // CONSULTANT_RAWID may point at ADMIN_MST or CONSULTANT_MST, so both are joined and
		    // DECODE picks the admin name as WRITER when MGT_TYPE_CD is 'M'. Sub-category codes
		    // are looked up under 'SCT_BOARD_DIV2_' plus the parent code.
		    sql = "SELECT CP.RAWID, CP.CONSULTANT_RAWID, CP.TITLE, CP.NOTE, TO_CHAR(CP.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, "
		    		+ "TO_CHAR(CP.DEL_DT, 'YYYY-MM-DD') DEL_DT, "
		    		+ "CP.DEL_YN, DECODE(CP.MGT_TYPE_CD, 'M', AM.NAME, CM.NAME) WRITER, CP.FILE_NAME1, CP.FILE_PATH1, "
		    		+ "CP.FILE_NAME2, CP.FILE_PATH2, "
		    		+ "CP.NOTICE_YN, CM1.CODE CATEGORY_CD, CM2.CODE SUB_CATEGORY_CD, CM1.NAME CATEGORY_NAME, "
		    		+ "CM2.NAME SUB_CATEGORY_NAME, CP.NOTICE_YN "
		    		+ "FROM CONSULTANT_PDS_TRX CP LEFT JOIN ADMIN_MST AM ON AM.RAWID = CP.CONSULTANT_RAWID\t"
	    			+ "LEFT JOIN CONSULTANT_MST CM ON CM.RAWID = CP.CONSULTANT_RAWID "
		    		+ "LEFT JOIN CODE_MST CM1 ON CM1.CATEGORY = 'SCT_BOARD_DIV1' AND CM1.CODE = CP.SCT_BOARD_DIV1 "
		    		+ "LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'SCT_BOARD_DIV2_'||CM1.CODE AND CM2.CODE = CP.SCT_BOARD_DIV2 "
		    		+ "WHERE CP.RAWID = ? ";
		    
		    dataList.add(rawid);
		    
		    content_set = das.select(null, sql, dataList);
		    
		    String del_check = "";
		    
		    if (!user_type.equals("M"))
		    	del_check = "AND CB.DEL_YN = 'N' ";
		    
		    sql = "SELECT CB.RAWID, DECODE(CB.MGT_TYPE_CD, 'M', AM.NAME, CM.NAME) COMMENTER, CB.DEL_YN, CB.NOTE, "
		    		+ "CB.CREATE_DT CREATE_DT, TO_CHAR(CB.DEL_DT, 'YYYY-MM-DD') DEL_DT, CB.CONSULTANT_RAWID "
			    	+ "FROM CT_BOARD_REP_TRX CB LEFT JOIN CONSULTANT_MST CM ON CM.RAWID = CB.CONSULTANT_RAWID AND CM.DEL_YN = 'N' "
			    	+ "LEFT JOIN ADMIN_MST AM ON AM.RAWID = CB.CONSULTANT_RAWID\t"
			    	+ "WHERE CB.CT_BOARD_RAWID = ? "
			    	+  del_check + "ORDER BY CB.CREATE_DT ";
		    
		    // dataList still holds only rawid, which fills the single CT_BOARD_RAWID placeholder;
		    // replies come oldest first.
		    comment_set = das.select(null, sql, dataList);
		    
	    } catch (Exception e) {
    		logger.error(e);
    		throw new RuntimeException(e);
    	}
	}
}
