/*
 * Admin-side data access for book review entries in MAIN_BOOK_REVIEW and the code lists around
 * them. Each public method opens its own DAS2 connection on the configured database name, runs its
 * SQL, copies row values into string maps and closes the connection in finally. Errors are handed
 * to Exception_Error_Print and become an empty, partial, "" or false result rather than being
 * thrown. The lookup methods chain: division code narrows study codes, both narrow partners, all
 * three narrow series, and a series code lists book codes. insertBook returns the new RAWID that
 * setShowFranchise needs, and deleteBook with a server path rebuilds main_footer.xml from the
 * reviews currently shown.
 */
package com.torbefen.admin.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.util.PageNavigation;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

public class BookManager {
	
	/**
	 * Fully qualified class name, passed to every error_print call so each log entry names this
	 * class.
	 */
	private String filename = this.getClass().getName();
	
	/**
	 * Returns the CW_LEVEL_CD codes with USE_YN 'Y', sorted by CODE_ORDER. When unit_order is
	 * non-empty, only codes whose CODE_ORDER is strictly greater are returned. Each map holds
	 * code, name and code_order.
	 */
	public Vector<HashMap<String, String>> getLevel(String unit_order) {
		DAS2 das = null;
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		String sql = "";

		// When no unit_order is given, the filter becomes a single space so "ORDER BY" still
		// follows a blank. The bind value is added only when the clause names :unit_order, so the
		// parameter map never carries an unused name.
		String where = (unit_order == null || unit_order.equals("")) ? " " : "AND CODE_ORDER > :unit_order ";
		if(unit_order != null && !unit_order.equals(""))
			columnMap.put("unit_order", unit_order);

		// The sort happens inside the subselect; the outer SELECT * only passes the ordered rows
		// through.
		sql =  "SELECT * FROM " +
				"(SELECT RAWID, CODE, NAME, CODE_ORDER " +
				"FROM CODE_MST " +
				"WHERE CATEGORY = 'CW_LEVEL_CD' " +
				"AND USE_YN = 'Y' "
				+ where + "ORDER BY CODE_ORDER )";

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("select_level", sql, columnMap);
			
			// The job name "select_level" links the select, next and getRecord calls to the same
			// result set on this connection.
			while (das.next("select_level")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_level");
				
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				// CODE_ORDER is read as an int and turned back into a string, so a stored value
				// like 3 comes out as "3".
				temp.put("code_order", Integer.toString(row.getInt("CODE_ORDER")));
				
				returnValue.add(temp);
			}
		} catch (Exception e) {
			// Rows added before the failure stay in returnValue, so the caller cannot tell a
			// partial list from a complete one.
			Exception_Error_Print.error_print(e, filename, "getLevel()");
		}
		finally {
			if(das != null) 
				das.close();
		}

		return returnValue;
	}

	/**
	 * Replaces every franchise link of one review: it deletes all existing links, then inserts one
	 * row per code, all inside one transaction. Returns true only after the commit succeeds.
	 */
	public boolean setShowFranchise(String bookRawid, String[] franchiseCd) {
		DAS2 das = null;
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = false;
		String sql = "";
		
		// Only the empty string is rejected here. A null bookRawid goes on to the SQL.
		if("".equals(bookRawid))		// insertBook 실패
			return false;
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			// The transaction starts before the DELETE, so a failed insert rolls back the delete
			// too and the old links remain.
			das.beginTrans();
		
			sql = "DELETE BOOK_FRANCHISE_LINK_MST WHERE MAIN_BOOK_REVIEW_RAWID = :MAIN_BOOK_REVIEW_RAWID";
			// The ArrayList binds by position, so its single value fills :MAIN_BOOK_REVIEW_RAWID.
			columnMap.add(bookRawid);
			das.execute("deleteBookFranchiseLink", sql, columnMap);

			sql = "INSERT INTO BOOK_FRANCHISE_LINK_MST" +
			"(RAWID, MAIN_BOOK_REVIEW_RAWID, FRANCHISE_CD, CREATE_DT) VALUES " +
			"(SEQ_BOOK_FRANCHISE_LINK_MST.NEXTVAL, :MAIN_BOOK_REVIEW_RAWID, :FRANCHISE_CD, SYSDATE )";
			
			// The list is cleared and refilled on each pass so it holds exactly two values, in
			// placeholder order. An empty array deletes all links, commits and returns true. A
			// null array throws inside the try, which rolls back and returns false.
			for(int i = 0; i < franchiseCd.length; i++) {
				columnMap.clear();
				columnMap.add(bookRawid);
				columnMap.add(franchiseCd[i]);
			
				das.execute("insertBookFranchiseLink", sql, columnMap);
			}
			das.commit();
			returnValue = true;
		} catch (Exception e) {
			// The extra sql argument holds whichever statement was assigned last: the DELETE if
			// that failed, otherwise the INSERT.
			Exception_Error_Print.error_print(e, filename, "setShowFranchise(String, String[]))", sql);
			try {
				// A failed rollback is only printed to standard output, and the method still
				// returns false.
				das.rollback();
			} catch(Exception e2) {
				System.out.println("Das Rollback Error !!");
			}
		}
		finally {
			if(das != null) 
				das.close();
		}
		return returnValue;
	}
	
	/**
	 * Lists the distinct COMPANY_CD entries that have a registered (REG_YN 'Y'), non-deleted
	 * series in the given group and category. The joins go from series to partition category, then
	 * to group partition, then to CODE_MST three times: group, category and company.
	 */
	public Vector<HashMap<String, String>> getPartnerList(String divisionCd, String studyCd) {
		DAS2 das = null; 
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		String sql = "";
		
		// The SM, CM and CM2 filters are placed in the last join's ON clause. With inner joins
		// this filters the same way a WHERE clause would. GROUP BY removes the duplicates caused
		// by several series per company.
		sql += "SELECT CM3.CODE, CM3.NAME ";
		sql += "FROM  SERIES_MST SM ";
		sql += "INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD ";
		sql += "INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD ";
		sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GROUP_CD' AND CM.CODE = GPM.GROUP_CD ";
		sql += "AND CM.USE_YN = 'Y' ";
		sql += "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CATEGORY_CD' AND CM2.CODE = SM.CATEGORY_CD ";
		sql += "AND CM2.USE_YN = 'Y' ";
		sql += "INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'COMPANY_CD' AND CM3.CODE = SM.COMPANY_CD ";
		sql += "AND CM3.USE_YN = 'Y'";
		sql += "AND SM.DEL_YN = 'N' AND SM.REG_YN = 'Y' ";
		sql += "AND CM.CODE = :division_cd ";
		sql += "AND CM2.CODE = :study_cd ";
		sql += "GROUP BY CM3.CODE, CM3.NAME ";
		// division_cd is compared with the group code (CM.CODE) and study_cd with the category
		// code (CM2.CODE).
		columnMap.put("division_cd", divisionCd);
		columnMap.put("study_cd", studyCd);

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("select_partner", sql, columnMap);
			
			while (das.next("select_partner")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_partner");
				
				temp.put("name", row.getValue("NAME"));
				temp.put("code", row.getValue("CODE"));
				
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getPartnerList()");
		}
		finally {
			das.close();
		}

		return returnValue;
	}
	
	/**
	 * Same join and filters as getPartnerList, plus a company filter. It returns one
	 * series_cd/series_name map per distinct series of that company in the given group and
	 * category.
	 */
	public Vector<HashMap<String, String>> getSeriesList(String partnerCode, String divisionCd, String studyCd) {
		DAS2 das = null; 
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		String sql = "";
		
		sql += "SELECT SM.SERIES_CD, SM.SERIES_NAME ";
		sql += "FROM  SERIES_MST SM ";
		sql += "INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD ";
		sql += "INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD ";
		sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GROUP_CD' AND CM.CODE = GPM.GROUP_CD ";
		sql += "AND CM.USE_YN = 'Y' ";
		sql += "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CATEGORY_CD' AND CM2.CODE = SM.CATEGORY_CD ";
		sql += "AND CM2.USE_YN = 'Y' ";
		sql += "INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'COMPANY_CD' AND CM3.CODE = SM.COMPANY_CD ";
		sql += "AND CM3.USE_YN = 'Y'";
		sql += "AND SM.DEL_YN = 'N' AND SM.REG_YN = 'Y' ";
		sql += "AND CM.CODE = :division_cd ";
		sql += "AND CM2.CODE = :study_cd ";
		sql += "AND CM3.CODE = :partner_code ";
		sql += "GROUP BY SM.SERIES_CD, SM.SERIES_NAME ";
		columnMap.put("division_cd", divisionCd);
		columnMap.put("study_cd", studyCd);
		columnMap.put("partner_code", partnerCode);

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("select_series", sql, columnMap);
			
			while (das.next("select_series")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_series");
				
				temp.put("series_cd", row.getValue("SERIES_CD"));
				temp.put("series_name", row.getValue("SERIES_NAME"));
				
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getSeriesList()");
		}
		finally {
			das.close();
		}

		return returnValue;
	}
	
	/**
	 * Lists the books of one series that have CW_YN 'Y', in DISP_ORDER, each with its level name.
	 * The inner join to CODE_MST drops any book whose CW_LEVEL_CD has no matching CW_LEVEL_CD
	 * code.
	 */
	public Vector<HashMap<String, String>> getBookCodeList(String seriesCode) {
		DAS2 das = null; 
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		String sql = "";

		sql = "    SELECT * FROM (SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD, BM.CW_LEVEL_CD, CM.NAME LEVEL_NAME FROM BOOK_MST BM " + 
    	" INNER JOIN CODE_MST CM ON BM.CW_LEVEL_CD = CM.CODE AND CATEGORY= 'CW_LEVEL_CD' AND BM.CW_YN = 'Y' " + 
    	" WHERE BM.SERIES_CD = :series_code " + 
    	" ORDER BY BM.DISP_ORDER )"; 
		
		columnMap.put("series_code", seriesCode);
		try {	
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("select_book", sql, columnMap);
			
			while (das.next("select_book")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_book");
				
				temp.put("book_cd", row.getValue("BOOK_CD"));
				temp.put("book_name", row.getValue("BOOK_NAME"));
				temp.put("level_name", row.getValue("LEVEL_NAME"));
				temp.put("cw_level_cd", row.getValue("CW_LEVEL_CD"));
				
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getBookCodeList");
		}
		finally {
			das.close();
		}

		return returnValue;
	}
	
	/**
	 * Returns one page of up to 10 reviews whose title contains searchWord, ignoring case, newest
	 * RAWID first. A final map holding only a "paging" key follows the rows.
	 */
	public Vector<HashMap<String, String>> getBookList(String currentPage, String searchWord) {
		DAS2 das = null; 
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		int totalRecord = 0;
		// Page size, kept as a string and parsed wherever it is needed.
		String rowNum = "10";
		
		// COUNT(...) OVER (PARTITION BY 0) puts the total match count on every row before ROWNUM
		// slicing, so one query yields both the page and the total. DP_YN is the inverse of
		// DEL_YN. For currentPage "3" the range is (3-1)*10+1 = 21 to 3*10 = 30. A non-numeric
		// currentPage throws from parseInt here, outside the try, to the caller.
		String sql = "SELECT * FROM ( " + 
			" SELECT ROWNUM RN, A.* FROM(  " +
			" SELECT COUNT(MBR.RAWID) OVER (PARTITION BY 0) CNT, MBR.RAWID, MBR.COMPANY_CD, " + 
			"  PM.NAME COMPANY_NAME, MBR.IMG_MAIN_COVER, " + 
			" CASE WHEN MBR.DEL_YN = 'Y' THEN 'N' WHEN MBR.DEL_YN = 'N' THEN 'Y' END DP_YN, " +
			" MBR.CREATE_DT, MBR.DIVISION_CD, CM1.NAME DIVISION, MBR.STUDY_CD, CM2.NAME STUDY, " +
			" MBR.TITLE, MBR.SERIES_CD, " + 
			"  CM3.CODE GROUP_CD, CM3.NAME GROUP_NAME, CM4.CODE CATEGORY_CD,  CM4.NAME CATEGORY_NAME " + 
	        " FROM MAIN_BOOK_REVIEW MBR " + 
	        "  LEFT JOIN SERIES_MST SM ON SM.SERIES_CD = MBR.SERIES_CD " + 
	        "  LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD " + 
	        "  LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD " + 
	        "  LEFT JOIN CODE_MST CM3 ON CM3.CODE = GPM.GROUP_CD AND CM3.CATEGORY='GROUP_CD' " + 
	        "  LEFT JOIN CODE_MST CM4 ON CM4.CODE = PCM.CATEGORY_CD AND CM4.CATEGORY='CATEGORY_CD' " + 
			" LEFT JOIN CODE_MST CM1 ON CM1.CATEGORY='DIVISION_CD' AND CM1.CODE = MBR.DIVISION_CD  " +
			" LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY='STUDY_CD' AND CM2.CODE = MBR.STUDY_CD  " +
			" LEFT JOIN CODE_MST PM ON MBR.COMPANY_CD = PM.CODE AND PM.CATEGORY = 'COMPANY_CD' " + 
	        " WHERE UPPER(MBR.TITLE) LIKE UPPER('%' || :search_word || '%')   " +
			" ORDER BY RAWID DESC) " +
			" A )" +
			" WHERE RN BETWEEN " + ((Integer.parseInt(currentPage) - 1) * Integer.parseInt(rowNum) + 1) + " AND " + Integer.parseInt(currentPage) * Integer.parseInt(rowNum) ; 
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			// The search word is bound and wrapped in '%' by the SQL, so an empty word matches
			// every non-null title.
			columnMap.put("search_word", searchWord);
			das.select("select_book_list", sql, columnMap);
			
			while (das.next("select_book_list")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_book_list");
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("title", row.getValue("TITLE"));
				temp.put("company_cd", row.getValue("COMPANY_CD"));
				temp.put("company_name", row.getValue("COMPANY_NAME"));
				temp.put("img_main_cover", row.getValue("IMG_MAIN_COVER"));
				temp.put("dp_yn", row.getValue("DP_YN"));
				temp.put("create_dt", row.getDate("CREATE_DT").toString());
				temp.put("division_cd", row.getValue("DIVISION_CD"));
				temp.put("division", row.getValue("DIVISION"));
				temp.put("study_cd", row.getValue("STUDY_CD"));
				temp.put("study", row.getValue("STUDY"));
				// Every row carries the same CNT, so each map repeats the total as total_row.
				temp.put("total_row", Integer.toString(row.getInt("CNT")));
				temp.put("series_cd", row.getValue("SERIES_CD"));
				
				temp.put("group_name", row.getValue("GROUP_NAME"));
				temp.put("category_name", row.getValue("CATEGORY_NAME"));
				
				// Overwritten on every row. Since all rows share CNT, the last value is the total.
				// With no rows it stays 0.
				totalRecord = row.getInt("CNT");
				returnValue.add(temp);
			}
			// Navigation is built from the current page, the total count and the page size. The
			// return URL carries searchWord so page links keep the same filter.
			PageNavigation paging = new PageNavigation();
			paging.setCurrentPage(Integer.parseInt(currentPage));
			paging.setTotalRecordCount(totalRecord);
			paging.setRecordPerPage(Integer.parseInt(rowNum));
			paging.setReturnURL("/admin/AdminBookAction.sme?method=book_list&returnURL=/admin/book_mgr/book_list.jsp&searchWord=" + searchWord);
			
			HashMap<String, String> pageNavi = new HashMap<String, String>();
			pageNavi.put("paging", paging.getPageNavigation());
			// Appended after the book rows, so callers must treat the last element as navigation,
			// not a book. If the query fails, this map is not added.
			returnValue.add(pageNavi);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getBookList()");
		}
		finally {
			das.close();
		}

		return returnValue;
	}
	
	/**
	 * Reserves the review's RAWID from SEQ_MAIN_BOOK_REVIEW first, so the caller learns the id,
	 * for example to pass it to setShowFranchise. It then inserts the row. Returns the id as a
	 * string, or "" on failure. No transaction is opened here, and a sequence value is consumed
	 * even when the insert fails.
	 */
	public String insertBook(HashMap<String, String> bookData) {
		DAS2 das = null; 
		ArrayList<String> columnMap = new ArrayList<String>();
		String returnValue = "";
		String sql = ""; 

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			
			sql = "SELECT SEQ_MAIN_BOOK_REVIEW.NEXTVAL RAWID FROM DUAL";
			// An empty IHashMap is passed because the sequence query has no binds.
			das.select("selectBookRawid", sql, new IHashMap());
			if(das.next("selectBookRawid"))
				returnValue = Integer.toString(das.getRecord("selectBookRawid").getInt("RAWID"));

			// A new review is stored with DEL_YN 'Y' and DEL_DT set. It therefore shows as DP_YN
			// 'N' in getBookList and is left out of the main footer until deleteBook toggles it.
			sql = 	"INSERT INTO MAIN_BOOK_REVIEW (RAWID, COMPANY_CD, LEVEL_CD1, LEVEL_CD2 , " +
					"IMG_MAIN_COVER, IMG_TITLE, IMG_COVER, DESCRIPTION,  PREVIEW_TYPE, PREVIEW_FILE_NAME, DEL_YN, " +
					"DEL_DT, CREATE_DT, DIVISION_CD, STUDY_CD, TITLE, SHORT_NOTE, SERIES_CD, PARENT_SERIES)" +
					"VALUES (:RAWID, :COMPANY_CD, :LEVEL_CD1, :LEVEL_CD2" +
					", :IMG_MAIN_COVER, :IMG_TITLE, :IMG_COVER, :DESCRIPTION" +
					", :PREVIEW_TYPE, :PREVIEW_FILE_NAME, 'Y'" +
					", SYSDATE, SYSDATE, :DIVISION_CD, :STUDY_CD, :TITLE, :SHORT_NOTE, :SERIES_CD, :PARENT_SERIES" +
					")";

			// Sixteen values are bound by position, in the same order as the sixteen placeholders,
			// starting with the reserved RAWID.
			columnMap.add(returnValue);
			columnMap.add(bookData.get("company_cd"));
			columnMap.add(bookData.get("level_cd1"));
			// Of all the fields, only level_cd2 has a default: a missing value becomes "".
			columnMap.add((bookData.get("level_cd2") == null) ? "" : bookData.get("level_cd2"));
			columnMap.add(bookData.get("img_main_cover"));
			columnMap.add(bookData.get("img_title"));
			columnMap.add(bookData.get("img_cover"));
			columnMap.add(bookData.get("description"));
			// Read from the key "previewType", unlike the snake_case keys around it, so callers
			// must fill that exact key.
			columnMap.add(bookData.get("previewType"));
			columnMap.add(bookData.get("preview_file_name"));
			columnMap.add(bookData.get("division_cd"));
			columnMap.add(bookData.get("study_cd"));
			columnMap.add(bookData.get("title"));
			columnMap.add(bookData.get("short_note"));
			columnMap.add(bookData.get("series_cd"));
			columnMap.add(bookData.get("parent_series"));
			
			das.execute("insert_book", sql, columnMap);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "insertBook");
			// Reset so that a sequence id obtained before the failure is not returned.
			// setShowFranchise then rejects the resulting "".
			returnValue = "";
		}
		finally {
			das.close();
		}

		return returnValue;
	}	
	
	/**
	 * Loads one review into a map. division_cd and study_cd come from the group and category codes
	 * reached through the series (CM3/CM4), not from the review's own columns. "description" holds
	 * either the raw text or, for XML text, a list of note maps.
	 */
	public HashMap<String, Object> getBook(String rawid) {
		
		DAS2 das = null;
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String description = "";
		HashMap<String, Object> returnValue = new HashMap<String, Object>();
		Document doc = null;
		SAXBuilder builder = new SAXBuilder();
		String sql =
			"SELECT MBR.RAWID, MBR.COMPANY_CD, MBR.LEVEL_CD1,  MBR.LEVEL_CD2, MBR.IMG_MAIN_COVER, " +
			"	MBR.IMG_TITLE, MBR.IMG_COVER, MBR.DESCRIPTION, MBR.PREVIEW_TYPE, MBR.PREVIEW_FILE_NAME, " +
			"	MBR.CREATE_DT,  CM3.CODE DIVISION_CD, CM4.CODE STUDY_CD, MBR.TITLE, " +
			"	MBR.SHORT_NOTE, MBR.SERIES_CD, MBR.PARENT_SERIES " +
			"	FROM MAIN_BOOK_REVIEW MBR " +
			"	LEFT JOIN SERIES_MST SM ON SM.SERIES_CD = MBR.SERIES_CD " +
			"	LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD " +
			"	LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD " +
			"	LEFT JOIN CODE_MST CM3 ON CM3.CODE = GPM.GROUP_CD AND CM3.CATEGORY='GROUP_CD' " +
			"	LEFT JOIN CODE_MST CM4 ON CM4.CODE = PCM.CATEGORY_CD AND CM4.CATEGORY='CATEGORY_CD' " +
			"	WHERE MBR.RAWID = :rawid";
		columnMap.put("rawid", rawid);
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("select_book", sql, columnMap);
			
			// If no row matches, the map gets no field keys and description stays "", which is
			// stored as-is. If several rows matched, later rows would overwrite earlier keys.
			while (das.next("select_book")) {
				row = das.getRecord("select_book");

				returnValue.put("rawid", Integer.toString(row.getInt("RAWID")));
				returnValue.put("company_cd", row.getValue("COMPANY_CD"));
				returnValue.put("level1", row.getValue("LEVEL_CD1"));
				returnValue.put("level2", row.getValue("LEVEL_CD2"));
				returnValue.put("img_main_cover", row.getValue("IMG_MAIN_COVER"));
				returnValue.put("img_title", row.getValue("IMG_TITLE"));
				returnValue.put("img_cover", row.getValue("IMG_COVER"));
				returnValue.put("preview_type", row.getValue("PREVIEW_TYPE"));
				returnValue.put("preview_file_name", row.getValue("PREVIEW_FILE_NAME"));
				returnValue.put("create_dt", row.getDate("CREATE_DT").toString());
				returnValue.put("division_cd", row.getValue("DIVISION_CD"));
				returnValue.put("study_cd", row.getValue("STUDY_CD"));
				returnValue.put("title", row.getValue("TITLE"));
				returnValue.put("short_note", row.getValue("SHORT_NOTE"));
				returnValue.put("series_cd", row.getValue("SERIES_CD"));
				returnValue.put("parent_series", row.getValue("PARENT_SERIES"));
				
				description = row.getValue("DESCRIPTION");
			}
			
			// An XML description holds one note per linked book
			if(description != null && description.startsWith("<")) {
				// "&" is escaped first, so the ampersands of the &apos; and &quot; entities added
				// next are not escaped a second time. The text is read again from the last fetched
				// row.
				doc = builder.build(new InputSource(new StringReader(row.getValue("DESCRIPTION").
						replaceAll("&", "&amp;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;"))));
				
				Element rootElement = doc.getRootElement();
				// Each child element of the root is one note with title, code and note children.
				// If a child is missing, getChild returns null and the exception ends parsing,
				// leaving the map without a description key.
				List<Object> descriptions = rootElement.getChildren();
				HashMap<String, String> map;
				ArrayList<HashMap<String, String>> noteList = new ArrayList<HashMap<String, String>>();
				
				Element descriptionNode;
				for(int i = 0; i < descriptions.size(); i++) {
					descriptionNode = (Element)descriptions.get(i);
					map = new HashMap<String, String>(); 

					map.put("title", descriptionNode.getChild("title").getText());
					map.put("code", descriptionNode.getChild("code").getText());
					// The job name gets the loop index so each level lookup uses its own result
					// set name on the shared connection.
					map.put("level", this.getLevelName(das, "getLevel" + i, descriptionNode.getChild("code").getText()));
					map.put("note", descriptionNode.getChild("note").getText());
					
					noteList.add(map);
				}
				
				// Callers must check the value's type: an ArrayList of maps in the XML case, a
				// String otherwise.
				returnValue.put("description", noteList);
			}
			else {
				returnValue.put("description", description);
			}
			
		} catch(Exception e) {
			Exception_Error_Print.error_print(e, filename, "getBook()");
		}
		finally {
			das.close();
		}
		
		return returnValue; 
	}
	
	/**
	 * Looks up the level name of a non-deleted book through its CW_LEVEL_CD, using the caller's
	 * connection. Returns "" when nothing matches. It throws instead of logging, so a failure here
	 * aborts getBook's note parsing.
	 */
	private String getLevelName(DAS2 das, String jobName, String bookCd) throws Exception {
		String sql ="SELECT NAME FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND CODE = ( SELECT CW_LEVEL_CD FROM BOOK_MST WHERE BOOK_CD = :book_cd AND DEL_YN = 'N' ) ";
		IHashMap columnMap = new IHashMap();
		columnMap.put("book_cd", bookCd);
		
		das.select(jobName, sql, columnMap);
		
		if(das.next(jobName)) {
			return das.getRecord(jobName).getValue("NAME");
		}
		return "";
	}
	
	/**
	 * Returns the FRANCHISE_CD values currently linked to a review, the rows setShowFranchise
	 * writes. The list is empty when there are none or on error.
	 */
	public ArrayList<String> getLinkFranchise(String bookRawid) {
		
		DAS2 das = null;
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		ArrayList<String> returnValue = new ArrayList<String>();

		String sql = "SELECT FRANCHISE_CD FROM BOOK_FRANCHISE_LINK_MST WHERE MAIN_BOOK_REVIEW_RAWID = :book_rawid"; 
		columnMap.put("book_rawid", bookRawid);
		
		try {
		    das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("select_franchise", sql, columnMap);
			
			while (das.next("select_franchise")) {
				row = das.getRecord("select_franchise");
				
				returnValue.add(row.getValue("FRANCHISE_CD"));
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getLinkFranchise(String)");
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Updates a review by rawid and returns that rawid, or "" on failure. The keys img_main_cover,
	 * img_title, img_cover and preview_file_name must be present ("" meaning unchanged). A null
	 * one throws while the SQL is built, outside the try, to the caller.
	 */
	public String modifyBook(HashMap<String, String> bookData) {
		DAS2 das = null; 
		ArrayList<String> columnMap = new ArrayList<String>();
		String returnValue = "";
		// Image and preview file columns are only updated when a new value was given
		String sql = 
					"UPDATE MAIN_BOOK_REVIEW SET " +
					"COMPANY_CD = :COMPANY_CD, " +
					"LEVEL_CD1 = :LEVEL_CD1, " +
					"LEVEL_CD2 = :LEVEL_CD2, " +
					"TITLE = :TITLE, " +
					"DIVISION_CD = :DIVISION_CD, " +
					"STUDY_CD = :STUDY_CD, " +
					"SERIES_CD = :SERIES_CD, " +
					"SHORT_NOTE = :SHORT_NOTE, " +
					"PREVIEW_TYPE = :PREVIEW_TYPE, " +
					
					(bookData.get("img_main_cover").equals("") ? "" : "IMG_MAIN_COVER = :IMG_MAIN_COVER, ") +
					(bookData.get("img_title").equals("") ? "" : "IMG_TITLE = :IMG_TITLE, ") +
					(bookData.get("img_cover").equals("") ? "" : "IMG_COVER = :IMG_COVER, ") +
					(bookData.get("preview_file_name").equals("") ? "" : "PREVIEW_FILE_NAME = :PREVIEW_FILE_NAME, ") +
					
					"PARENT_SERIES = :PARENT_SERIES, " +
					"DESCRIPTION = :DESCRIPTION WHERE RAWID = :RAWID";
		
		// The same four empty checks decide both whether a placeholder appears and whether its
		// value is added, so the positional list always matches the SQL. Example: with only
		// img_title given there are 13 values, and img_title is the 10th.
		columnMap.add(bookData.get("company_cd"));
		columnMap.add(bookData.get("level_cd1"));
		columnMap.add(bookData.get("level_cd2"));
		columnMap.add(bookData.get("title"));
		columnMap.add(bookData.get("division_cd"));
		columnMap.add(bookData.get("study_cd"));
		columnMap.add(bookData.get("series_cd"));
		columnMap.add(bookData.get("short_note"));
		columnMap.add(bookData.get("previewType"));
		if(!bookData.get("img_main_cover").equals(""))
			columnMap.add(bookData.get("img_main_cover"));
		if(!bookData.get("img_title").equals(""))
			columnMap.add(bookData.get("img_title"));
		if(!bookData.get("img_cover").equals(""))
			columnMap.add(bookData.get("img_cover"));
		if(!bookData.get("preview_file_name").equals(""))
			columnMap.add(bookData.get("preview_file_name"));
		columnMap.add(bookData.get("parent_series"));
		columnMap.add(bookData.get("description"));
		columnMap.add(bookData.get("rawid"));
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());

			das.execute("update_book", sql, columnMap);

			// Set only after execute returns, so any failure leaves "".
			returnValue = bookData.get("rawid");
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "modifyBook()", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * SET expressions read the row's old values, so DEL_DT's CASE sees DEL_YN before the toggle. A
	 * row going from N to Y gets SYSDATE, and one going from Y to N gets NULL. Afterwards the main
	 * footer XML under svrPath is rebuilt.
	 */
	public boolean deleteBook(String[] rawids, String svrPath) {
		DAS2 das = null; 
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = false;
		// Toggles the display state of the given books
		String sql = "UPDATE MAIN_BOOK_REVIEW SET " +
				"DEL_YN = (" +
				"    CASE " +
				"        WHEN DEL_YN = 'Y' THEN 'N' " +
				"        WHEN DEL_YN = 'N' THEN 'Y' " +
				"    END " +
				"    ), " +
				"DEL_DT = (" +
				"    CASE " +
				"        WHEN DEL_YN = 'N' THEN SYSDATE" +
				"        WHEN DEL_YN = 'Y' THEN NULL" +
				"    END " +
				"    ) " +
				"WHERE RAWID IN (";
		
		// One placeholder is added per id. For {"5","9"} the clause becomes "IN (:RAWID0, :RAWID1,
		// '')". The trailing '' absorbs the last comma and keeps "IN ('')" valid for an empty
		// array.
		for(int i = 0; i < rawids.length; i++) {
			sql = sql + ":RAWID" + i + ", ";
			columnMap.add(rawids[i]);
		}
		sql = sql + "'')";

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());

			das.execute("delete_book", sql, columnMap);
			
			returnValue = true; 
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "deleteBook()");
			returnValue = false; 
		}
		finally {
			das.close();
		}
		
		// Runs whether or not the update succeeded. Its result is ignored, so the return value
		// reflects only the update.
		this.writeMainFooter(svrPath);
		
		return returnValue;
	}

	/**
	 * Removes the given reviews' rows outright. All deletes share one transaction, so either every
	 * id is deleted or none is.
	 */
	public boolean deleteBook(String[] rawids) {
		DAS2 das = null; 
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = false;
		String sql = "DELETE MAIN_BOOK_REVIEW WHERE RAWID = :rawid";
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.beginTrans();

			for(int i = 0; i < rawids.length; i++) {
				columnMap.clear();
				columnMap.add(rawids[i]);
			 
				// Each statement gets its own job name by appending the loop index.
				das.execute("delete_book" + i, sql, columnMap);
			}

			das.commit();
			returnValue = true; 
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "deleteBook()");
			
			try {
				das.rollback();
				returnValue = false; 
			} catch (Exception e1) {
				System.out.println("Das Rollback Error!!");
				returnValue = false; 
			}
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}

	/**
	 * Flips CATS_YN between Y and N for the given reviews, building the IN list the same way
	 * deleteBook does. Because the CASE has no ELSE, a value other than Y or N, including NULL,
	 * becomes NULL.
	 */
	public boolean useCatsBook(String[] rawids) {
		DAS2 das = null; 
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = false;
		
		String sql = "UPDATE MAIN_BOOK_REVIEW SET " +
				"CATS_YN = (" +
				"    CASE " +
				"        WHEN CATS_YN = 'Y' THEN 'N' " +
				"        WHEN CATS_YN = 'N' THEN 'Y' " +
				"    END " +
				"    ) " +
				"WHERE RAWID IN (";
		
		for(int i = 0; i < rawids.length; i++) {
			sql += ":RAWID" + i + ", ";
			columnMap.add(rawids[i]);
		}
		sql += "'')";
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.execute("use_cats", sql, columnMap);
			
			returnValue = true; 
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "deleteBook()");
			returnValue = false; 
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}

	/**
	 * Lists the group codes that have at least one registered, non-deleted series. CODE_ORDER is
	 * selected and grouped so the outer query can sort the distinct codes by it.
	 */
	public Vector<HashMap<String, String>> getDivisionCodeList() {
		DAS2 das = null; 
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		String sql = "";

		sql += "SELECT * FROM (";
		sql += "SELECT CM.CODE, CM.NAME, CM.CODE_ORDER  ";
		sql += "FROM  SERIES_MST SM\t";
		sql += "INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD\t";
		sql += "INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD  ";
		sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GROUP_CD' AND CM.CODE = GPM.GROUP_CD ";
		sql += "AND CM.USE_YN = 'Y' ";
		sql += "AND SM.DEL_YN = 'N' AND SM.REG_YN = 'Y' ";
		sql += "GROUP BY CM.CODE, CM.NAME, CM.CODE_ORDER) ";
		sql += "ORDER BY CODE_ORDER";
		
		try {	
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("selectFranchiseCd", sql, columnMap);
			
			while (das.next("selectFranchiseCd")) {
				row = das.getRecord("selectFranchiseCd");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getStudyCodeList()");
		}
		finally {
			das.close();
		}

		return returnValue;
	}
	
	/**
	 * Lists the distinct category codes that have registered, non-deleted series within one group
	 * code. No ORDER BY is applied, so the row order is whatever the database returns.
	 */
	public Vector<HashMap<String, String>> getStudyCodeList(String divisionCd) {
		DAS2 das = null; 
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		String sql = "";

		sql += "SELECT CM2.CODE, CM2.NAME ";
		sql += "FROM  SERIES_MST SM ";
		sql += "INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD ";
		sql += "INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD ";
		sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GROUP_CD' AND CM.CODE = GPM.GROUP_CD ";
		sql += "AND CM.USE_YN = 'Y' ";
		sql += "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CATEGORY_CD' AND CM2.CODE = SM.CATEGORY_CD ";
		sql += "AND CM2.USE_YN = 'Y' ";
		sql += "AND SM.DEL_YN = 'N' AND SM.REG_YN = 'Y' ";
		sql += "AND CM.CODE = :division_cd ";
		sql += "GROUP BY CM2.CODE, CM2.NAME ";
		columnMap.put("division_cd", divisionCd);
		
		try {	
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("select_studycd", sql, columnMap);
			
			while (das.next("select_studycd")) {
				row = das.getRecord("select_studycd");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getStudyCodeList()");
		}
		finally {
			das.close();
		}

		return returnValue;
	}

	/**
	 * Rebuilds svrPath/main_footer.xml. Items whose series_cd is "0" are kept, all others are
	 * removed, and one item is appended per review with DEL_YN 'N'. Returns true once the file is
	 * written; a missing or unparsable file, or any other error, gives false and leaves the file
	 * unwritten.
	 */
	private boolean writeMainFooter(String svrPath) {
		DAS2 das = null; 
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		boolean returnValue = false;
		String main_footer = "";
		main_footer = svrPath + "/main_footer.xml";
		String sql = "SELECT SERIES_CD, IMG_MAIN_COVER FROM MAIN_BOOK_REVIEW WHERE DEL_YN = 'N' ";
		try {
			SAXBuilder builder = new SAXBuilder();
			Document doc;
			
			doc = builder.build(main_footer);	
			Element root = doc.getRootElement();
			List<Object> items = root.getChildren();
			
			// Drop every book entry; items with series_cd "0" are kept
			for(int i = 0; i < items.size(); i++) {
				Element item = (Element)items.get(i);
				
				// A child without a series_cd attribute yields null here, so the exception ends
				// the rebuild. getChildren is a live list, so a removal shifts later children down
				// and i-- re-checks the same index. Example: for [A(1), B(0)], A is removed and B
				// is then examined at index 0.
				if(!item.getAttributeValue("series_cd").equals("0")) {
					root.removeContent(item);
					i--;
				}
			}
			
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("select_main", sql, columnMap);
			while (das.next("select_main")) {
				row = das.getRecord("select_main");
				 
				// The image URL joins the "fileupload.server" config value, a fixed upload folder
				// and the stored cover file name.
				Attribute attrImg = new Attribute("img", AppConfig.getInstance().getKeyValue("fileupload.server") + "/uploadFile/book_preview/" + row.getValue("IMG_MAIN_COVER"));
				// The link's rawid parameter takes SERIES_CD read through getInt, while the
				// series_cd attribute keeps the string form.
				Attribute attrLink = new Attribute("link", "/popup_book_list/book_view.jsp?rawid=" + row.getInt("SERIES_CD"));
				
				Attribute attrCode = new Attribute("series_cd", row.getValue("SERIES_CD"));
				
				Element item = new Element("item");
			
					item.setAttribute(attrImg);
					item.setAttribute(attrLink);
					item.setAttribute(attrCode);
				
				root.addContent(item);
			}
			// The outputter's format is taken, changed (euc-kr, tab indent, CRLF, trimmed text)
			// and set back so the changes apply.
			XMLOutputter xo = new XMLOutputter();
			Format fo = xo.getFormat();
			fo.setEncoding("euc-kr");
			fo.setIndent("\t");
			fo.setLineSeparator("\r\n");
			fo.setTextMode(Format.TextMode.TRIM);
			xo.setFormat(fo);
			
			// The file is opened only after the new document is fully built. The inner finally
			// closes the stream even if writing fails.
			FileOutputStream fos = new FileOutputStream(main_footer);
			try {
				xo.output(doc, fos);
			} finally {
				fos.close();
			}
			
			returnValue = true;
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "writeMainFooter()");
		}
		finally {
			if(das != null) 
				das.close();
		}
		return returnValue;
	}
	
	/**
	 * Returns the FRANCHISE_CD codes with USE_YN 'Y', as code/name maps. The subselect applies the
	 * CODE_ORDER sort.
	 */
	public Vector<HashMap<String, String>> getFranchiseCd() {
		DAS2 das = null; 
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		String sql = "SELECT * FROM ( SELECT CODE, NAME FROM CODE_MST   WHERE CATEGORY = 'FRANCHISE_CD'  AND USE_YN = 'Y' ORDER BY CODE_ORDER)";

		try {	
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("selectFranchiseCd", sql, columnMap);
			
			while (das.next("selectFranchiseCd")) {
				row = das.getRecord("selectFranchiseCd");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getStudyCodeList()");
		}
		finally {
			das.close();
		}

		return returnValue;
	}
	
}
