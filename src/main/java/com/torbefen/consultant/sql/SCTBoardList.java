/*
 * Fetches one page of regular posts plus all notice posts for the board list, filtered by category
 * and sub-category. getSCTBoardList runs a paged query through pageSelect and a plain select for
 * notices. It stores the rows and paging numbers in fields that the getters return afterwards. For
 * callers whose type is not "M", deleted posts are hidden and deleted replies are not counted.
 */
package com.torbefen.consultant.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.PageVO;

import org.apache.log4j.Logger;

public class SCTBoardList {

	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	private String sql = "";
	
	private int totalCount = 0;		//페이징 처리에 필요한 값
	private int totalPage = 0;
	private int startnum = 0;

	private LinkedList rowset = new LinkedList();		//마찬가지로 리스트와 맵으로 구성
	
	private LinkedList notice_set = new LinkedList();

	public LinkedList getNoticeset() {
		return notice_set;
	}

	public LinkedList getRowset() {
		return rowset;
	}

	public int getStartNum() {
		return startnum;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Both category arguments are matched with LIKE, so they may carry wildcards. Exceptions are
	 * only logged, leaving the fields as they were.
	 */
	public void getSCTBoardList(String user_type, String SCTBoardCategory, String SCTBoardSubCategory, int rowCount, 
			int pageCount, int nowPage) {
    	LinkedList<String> dataList = new LinkedList<String>();
	    
	    try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
    		String table_fields = "";

		    // Sub-category codes live under the parent code appended to "SCT_BOARD_DIV2_", e.g.
		    // parent "A" gives "SCT_BOARD_DIV2_A".
		    String category_name = "SCT_BOARD_DIV2_"+SCTBoardCategory;
		    
		    String del_check = "";
		    String rep_del_check = "";
		    
		    // rep_del_check lands in the reply LEFT JOIN's ON clause rather than WHERE, so deleted
		    // replies drop out of REPLY_COUNT without hiding posts that have no replies.
		    if (!user_type.equals("M")) {
		    	del_check = "AND CP.DEL_YN = 'N' ";
		    	rep_del_check = "AND BR.DEL_YN = 'N' ";
		    }
		    
		    table_fields = "RAWID, CATEGORY_NAME, TITLE, WRITER, CREATE_DT, REPLY_COUNT, DEL_YN ";
		    String table_fields2 = "RAWID, CATEGORY_NAME, TITLE, WRITER, CREATE_DT, REPLY_COUNT, DEL_YN ";
		    
		    // The reply join yields one row per reply. DISTINCT folds these back to one row per
		    // post, while the window COUNT keeps each post's reply total. A post without replies
		    // has null BR columns and counts 0. The INNER JOIN drops posts whose sub-category code
		    // is missing or not in use.
		    String tableName = "(SELECT DISTINCT CP.RAWID RAWID, CM.NAME CATEGORY_NAME, CP.TITLE TITLE, "
		    		+ "DECODE(CP.MGT_TYPE_CD, 'M', AM.NAME, CO.NAME) WRITER, "
		    		+ "TO_CHAR(CP.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, "						//PARTITION BY로 자료실 글 번호당 댓글 있고 없음 추출
		    		+ "COUNT(BR.RAWID) OVER (PARTITION BY BR.CT_BOARD_RAWID) REPLY_COUNT, CP.DEL_YN "	//파티션 바이 첫번째 인자가 파티션으로 만들 그룹 기준임, 여기서는 댓글의 마스터 PK인 자료실 글번호로 생성
		    		+ "FROM CONSULTANT_PDS_TRX CP LEFT JOIN CONSULTANT_MST CO ON CO.RAWID = CP.CONSULTANT_RAWID "
		    		+ "LEFT JOIN ADMIN_MST AM ON AM.RAWID = CP.CONSULTANT_RAWID "
					+ "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = CP.SCT_BOARD_DIV2 AND CM.USE_YN = 'Y' "
		    		+ "LEFT JOIN CT_BOARD_REP_TRX BR ON BR.CT_BOARD_RAWID = CP.RAWID "
		    		+ rep_del_check
		    		+ "WHERE CP.NOTICE_YN = 'N' "
		    		+ "AND CP.SCT_BOARD_DIV1 LIKE ? AND CP.SCT_BOARD_DIV2 LIKE ? "
		    		+ del_check
		    		+ "ORDER BY CREATE_DT DESC"
		    		+ ")";

		    // Bind order follows the placeholders: the code category in the join first, then the
		    // two LIKE patterns.
		    dataList.add(category_name);
		    dataList.add(SCTBoardCategory);
		    dataList.add(SCTBoardSubCategory);
		    
		    String orderBy = "";
		    String reverse = "ORDER BY CREATE_DT ASC";
		    
		    // The subquery is passed as the table with its field lists and a reverse ordering;
		    // paging numbers and rows are copied out of the returned PageVO.
		    PageVO pageVO = das.pageSelect(null, tableName, table_fields, table_fields2, sql, orderBy, reverse, rowCount, 
		    		nowPage, dataList);
		    
			totalCount = pageVO.totalcount;
			totalPage = pageVO.totalpage;
			startnum = pageVO.startnum;
			rowset = pageVO.rowset;
			
			// Notices reuse the same filters and bind list but are not paged. For manager posts
			// WRITER here is a fixed label instead of the admin's name.
			sql = "SELECT DISTINCT CP.RAWID RAWID, CM.NAME CATEGORY_NAME, CP.TITLE TITLE, DECODE(CP.MGT_TYPE_CD, 'M', '관리자', CO.NAME) WRITER, "
		    		+ "TO_CHAR(CP.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, "
		    		+ "COUNT(BR.RAWID) OVER (PARTITION BY BR.CT_BOARD_RAWID) REPLY_COUNT, CP.DEL_YN "
		    		+ "FROM CONSULTANT_PDS_TRX CP LEFT JOIN CONSULTANT_MST CO ON CO.RAWID = CP.CONSULTANT_RAWID "
					+ "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = CP.SCT_BOARD_DIV2 AND CM.USE_YN = 'Y' "
		    		+ "LEFT JOIN CT_BOARD_REP_TRX BR ON BR.CT_BOARD_RAWID = CP.RAWID "
		    		+ rep_del_check
		    		+ "WHERE CP.NOTICE_YN = 'Y' "
		    		+ "AND CP.SCT_BOARD_DIV1 LIKE ? AND CP.SCT_BOARD_DIV2 LIKE ? "
		    		+ del_check
		    		+ "ORDER BY CREATE_DT DESC";
			
			notice_set = das.select(null, sql, dataList);
    		
	    } catch (Exception e) {
    		logger.error(e);
    	}
	}
}
