/*
 * Handles the admin book-review screens. execute checks that the session's user_type is "M", opens
 * one DAS2 connection, dispatches on the method parameter to a single handler, and forwards (no
 * redirect) to the JSP mapped for that method. Each handler runs its SQL through the das it is
 * given, stores lists or maps as request attributes for the JSP, and closes das in its finally
 * block. Writes to MAIN_BOOK_REVIEW are soft: inserts set DEL_YN 'N' and deletes set it to 'Y'.
 * Modify-confirm and delete also rewrite main_footer.xml through modifyMainList so its item
 * entries follow the changed book codes.
 */
package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The controller calls execute through the Command interface; the fields below are instance state
 * that each call to execute or to a handler overwrites.
 */
public class Admin_BookAction implements Command{
	
	/**
	 * Holds the statement about to run; every handler assigns it before passing it to das, so no
	 * handler runs a value left by an earlier one.
	 */
	String sql = "";
	String user_type = "";
	String rawid = ""; 
	String f_cd ="";
	/**
	 * Label handed to Exception_Error_Print with each logged error so log lines point back to this
	 * class.
	 */
	String file_name = "/com/mit/torbefen/admin/action/Admin_BookAction.java";
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		try {
			// Must run before any getParameter call so form values are decoded as UTF-8; if the
			// encoding is rejected the request continues with the container default.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("인코딩 지원 되지 않음");
		}
		ActionForward forward = new ActionForward();
		// Maps each dispatched method value to the JSP the request is forwarded to once the
		// handler has filled the request attributes.
		HashMap<String, String> method2url = new HashMap<String, String>();
		
		HttpSession session = req.getSession();
		String method = req.getParameter("method");
		String leftmenu = req.getParameter("leftmenu");
		DAS2 das = null;

		/* LOGIN 정보 */
		user_type = (String) session.getAttribute("user_type");
		rawid = (String) session.getAttribute("rawid"); 
		f_cd = (String) session.getAttribute("f_cd");
		
		// Only user_type "M" passes; any other value, including a missing attribute, forwards
		// straight to the academy result page with ERR_MSG and skips both the dispatch and the
		// leftmenu/method attributes.
		if(!"M".equals(user_type)) {
			req.setAttribute("ERR_MSG", "정상적인 경로의 접근이 아닙니다.");
			forward.setRedirect(false);
			forward.setURL("/admin/admin_academy_result.jsp");
			return forward;
		}else {
			// Keys match the method values tested below; book_modify_ok reuses the modify page
			// because modifyOKBook reloads the same attributes, and book_delete reuses the list
			// page because deleteBook ends with a fresh book_list.
			method2url.put("init",			 		 "/admin/book_mgr/book_write.jsp");
			method2url.put("book_insert",		 	 "/admin/book_mgr/book_insert_ok.jsp");
			method2url.put("book_partner",	 		 "/admin/book_mgr/book_code.jsp");
			method2url.put("book_series",			 "/admin/book_mgr/book_code_step1.jsp");
			method2url.put("book_code",				 "/admin/book_mgr/book_code_step2.jsp");
			
			method2url.put("book_list",				 "/admin/book_mgr/book_list.jsp");
			method2url.put("book_modify",			 "/admin/book_mgr/book_modify.jsp");
			method2url.put("book_modify_ok",		 "/admin/book_mgr/book_modify.jsp");
			method2url.put("book_delete",			 "/admin/book_mgr/book_list.jsp");

			try {
				// One DAS2 is opened per request on the configured database; the chosen handler
				// closes it in its finally block.
				das = new DAS2(AppConfig.getInstance().getDBName());

				if(method.equals("init")) {
					init(forward, das, req);
				}else if(method.equals("book_insert")) {
					insertBook(forward, das, req);
				}else if(method.equals("book_partner")) {
					getPartnerList(forward, das, req);
				}else if(method.equals("book_series")) {
					getSeriesList(forward, das, req);
				}else if(method.equals("book_code")) {
					getBookCodeList(forward, das, req);
					
				}else if(method.equals("book_list")) {
					getBookList(forward, das, req);
				}else if(method.equals("book_modify")) {
					modifyBook(forward, das, req);
				}else if(method.equals("book_modify_ok")) {
					modifyOKBook(forward, das, req);
				}else if(method.equals("book_delete")) {
					deleteBook(forward, das, req);
				}
			} catch(Exception e) {
				Exception_Error_Print.error_print(e, file_name, "Das init Error!!");
			}
		}
		req.setAttribute("leftmenu", leftmenu);
		req.setAttribute("method", method);
		// A method value with no entry in the map leaves the forward URL null.
		forward.setURL(method2url.get(method));
		forward.setRedirect(false);
		return forward;
	}
	
	/* Doubles single quotes so a value can be embedded in an SQL string literal */
	private static String escapeSql(String value) {
		// For O'Brien the literal becomes O''Brien; null passes through, and string concatenation
		// then writes it as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * METHOD NAME 		: init(ActionForward forward, DAS2 das, HttpServletRequest req)
	 * ACCESS MODIFIER	: public
	 * RETURN TYPE		: void
	 * @param forward
	 * @param das
	 * @param req
	 */
	public void init(ActionForward forward, DAS2 das,
			HttpServletRequest req) {
		// Loads the active LEVEL_CD codes for the write form as a list of maps with rawid, code
		// and name; an empty code table yields an empty list, which the JSP still receives.
		IHashMap columnMap = new IHashMap();
		sql =" SELECT RAWID, CODE, NAME FROM CODE_MST WHERE CATEGORY = 'LEVEL_CD' AND USE_YN = 'Y'";
		DBRecord row = null;
		Vector<HashMap<String, String>> level_list = new Vector<HashMap<String, String>>();
		
		try {
			// The label passed to select is the handle that next and getRecord use to walk this
			// particular result set.
			das.select("select_level", sql, columnMap);
			while(das.next("select_level")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_level");
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				
				level_list.add(temp);
			}
			
			req.setAttribute("level_list", level_list);
		}catch(Exception e) {
			Exception_Error_Print.error_print(e, file_name, "init");
		}finally {
			das.close();
		}
	}

	/**
	 * METHOD NAME 		: getPartnerList(ActionForward forward, DAS2 das,
			HttpServletRequest req)
	 * ACCESS MODIFIER	: public
	 * RETURN TYPE		: void
	 * @param forward
	 * @param das
	 * @param req
	 */
	public void getPartnerList(ActionForward forward, DAS2 das,
			HttpServletRequest req) {
		// DISTINCT collapses partner rows that share both name and company code, so each publisher
		// appears once in partner_list.
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> partner_list = new Vector<HashMap<String, String>>();
		
		try {
			sql = " SELECT DISTINCT NAME, COMPANY_CD FROM PARTNER_MST WHERE DEL_YN = 'N'";
			das.select("select_partner", sql, columnMap);
			while(das.next("select_partner")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_partner");
				temp.put("name", row.getValue("NAME"));
				temp.put("company_cd", row.getValue("COMPANY_CD"));
				
				partner_list.add(temp);
			}
			
			req.setAttribute("partner_list", partner_list);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, file_name, "getPartnerList");
		}finally {
			das.close();
		}		
	}

	/**
	 * METHOD NAME 		: getSeriesList(ActionForward forward, DAS2 das,
			HttpServletRequest req)
	 * ACCESS MODIFIER	: public
	 * RETURN TYPE		: void
	 * @param forward
	 * @param das
	 * @param req
	 */
	public void getSeriesList(ActionForward forward, DAS2 das,
			HttpServletRequest req) {
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> series_list = new Vector<HashMap<String, String>>();
		// param carries the partner COMPANY_CD picked on the partner page; the series codes
		// returned here are what getBookCodeList later receives as its own param.
		String partner_cd = req.getParameter("param");
		
		try {
			sql = " SELECT SERIES_CD, SERIES_NAME FROM SERIES_MST WHERE COMPANY_CD = '"+escapeSql(partner_cd)+"' AND DEL_YN = 'N'";
			das.select("select_series", sql, columnMap);
			while(das.next("select_series")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_series");
				temp.put("series_cd", row.getValue("SERIES_CD"));
				temp.put("series_name", row.getValue("SERIES_NAME"));
				
				series_list.add(temp);
			}
			
			req.setAttribute("series_list", series_list);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, file_name, "getSeriesList");
		}finally {
			das.close();
		}		
	}

	/**
	 * METHOD NAME 		: getBookCodeList(ActionForward forward, DAS2 das,
			HttpServletRequest req)
	 * ACCESS MODIFIER	: public
	 * RETURN TYPE		: void
	 * @param forward
	 * @param das
	 * @param req
	 */
	public void getBookCodeList(ActionForward forward, DAS2 das,
			HttpServletRequest req) {
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> book_code_list = new Vector<HashMap<String, String>>();
		// param is a SERIES_CD chosen from the list that getSeriesList built.
		String series_cd = req.getParameter("param");
		
		try {
			sql = " SELECT BOOK_CD, BOOK_NAME FROM BOOK_MST WHERE SERIES_CD = '"+escapeSql(series_cd)+"' AND DEL_YN = 'N'";
			das.select("select_book", sql, columnMap);
			while(das.next("select_book")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_book");
				temp.put("book_cd", row.getValue("BOOK_CD"));
				temp.put("book_name", row.getValue("BOOK_NAME"));
				
				book_code_list.add(temp);
			}
			
			// Stored as book_cd_list, not under the local variable's name, so the JSP must read
			// that key.
			req.setAttribute("book_cd_list", book_code_list);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, file_name, "getBookCodeList");
		}finally {
			das.close();
		}
	}
	
	/**
	 * METHOD NAME 		: getBookList(ActionForward forward, DAS2 das,
			HttpServletRequest req)
	 * ACCESS MODIFIER	: public
	 * RETURN TYPE		: void
	 * @param forward
	 * @param das
	 * @param req
	 */
	public void getBookList(ActionForward forward, DAS2 das,
			HttpServletRequest req) {
		
		/* Paging */
		IHashMap  columnMap = new IHashMap();
		DBRecord row = null;

		// A missing pageNum means the first page.
		String pageNum = req.getParameter("pageNum");
		// Fixed page size of seven rows, kept as text and parsed where the row range is built.
		String rowNum = "7";

		if(pageNum == null){
			pageNum = "1";
		}
		int totalPage = 0;
		Vector<HashMap<String, String>> book_list = new Vector<HashMap<String, String>>();
		
		try {
			
			sql  = " SELECT * FROM ";
			// RN numbers the non-deleted reviews by book name. CNT is a window count over the
			// DEL_YN partition, and because the inner WHERE keeps only DEL_YN 'N' rows, it equals
			// the total number of non-deleted reviews on every row.
			sql += " (SELECT ROW_NUMBER() OVER (ORDER BY BM.BOOK_NAME) RN, COUNT(MBR.RAWID) OVER (PARTITION BY MBR.DEL_YN) CNT, MBR.RAWID, MBR.BOOK_CD, BM.BOOK_NAME, CM1.NAME LEVEL1, CM2.NAME LEVEL2, PM.NAME COMPANY_NAME, MBR.IMG_MAIN_COVER, MBR.CREATE_DT, MBR.DISPLAY_YN ";
			sql += "  FROM MAIN_BOOK_REVIEW MBR ";
			// LEFT JOINs keep a review even when its level, partner or book code has no match; the
			// joined name columns are then null.
			sql += "  LEFT JOIN CODE_MST CM1 ON CM1.CATEGORY = 'LEVEL_CD' AND CM1.CODE = MBR.LEVEL_CD1 ";
			sql += "  LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'LEVEL_CD' AND CM2.CODE = MBR.LEVEL_CD2 ";
			// MAIN_BOOK_REVIEW.COMPANY_NAME holds the partner's COMPANY_CD, which is why it is
			// joined to that column.
			sql += " LEFT JOIN PARTNER_MST PM ON MBR.COMPANY_NAME = PM.COMPANY_CD ";
			sql += " LEFT JOIN BOOK_MST BM ON MBR.BOOK_CD = BM.BOOK_CD ";
			sql += " WHERE MBR.DEL_YN = 'N') ";  
			// Page n covers RN from (n-1)*7+1 to n*7, so pageNum 3 selects rows 15 to 21. A
			// non-numeric pageNum makes parseInt throw, and the catch leaves book_list and
			// totalPage unset.
			sql += " WHERE RN BETWEEN "+((Integer.parseInt(pageNum)-1)*Integer.parseInt(rowNum) + 1)+" AND "+(Integer.parseInt(pageNum)*Integer.parseInt(rowNum));
			
			das.select("select_book_list", sql, columnMap);
			while(das.next("select_book_list")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_book_list");
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("book_cd", row.getValue("BOOK_CD"));
				temp.put("book_name", row.getValue("BOOK_NAME"));
				temp.put("level1", row.getValue("LEVEL1"));
				temp.put("level2", row.getValue("LEVEL2"));
				temp.put("company_cd", row.getValue("COMPANY_CD"));
				temp.put("company_name", row.getValue("COMPANY_NAME"));
				temp.put("img_main_cover", row.getValue("IMG_MAIN_COVER"));
				temp.put("create_dt", row.getDate("CREATE_DT").toString());
				temp.put("display_yn", row.getValue("DISPLAY_YN"));
				
				// Receives the row total from CNT, not a page count. The value is the same on
				// every row, so the last assignment is enough, and it stays 0 when the requested
				// page is empty.
				totalPage = row.getInt("CNT");
				book_list.add(temp);
			}
			
			req.setAttribute("book_list", book_list);
			req.setAttribute("totalPage", totalPage);
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, file_name, "getBookList");
		}finally {
			das.close();
		}
	}

	/**
	 * METHOD NAME 		: insertBook(ActionForward forward, DAS2 das,
			HttpServletRequest req)
	 * ACCESS MODIFIER	: public
	 * RETURN TYPE		: void
	 * @param forward
	 * @param das
	 * @param req
	 */
	public void insertBook(ActionForward forward, DAS2 das,
			HttpServletRequest req) {
		// Passed empty because every value is written directly into the SQL text.
		ArrayList<String> columnMap = new ArrayList<String>();
		// Stays "0" unless das.execute returns normally, so the result page can tell success from
		// failure.
		String result = "0";
		
		// RAWID comes from the sequence and CREATE_DT from the database clock. A target2 of "0" is
		// stored as an empty string, and new rows start with both DEL_YN and DISPLAY_YN set to
		// 'N'.
		sql = " INSERT INTO MAIN_BOOK_REVIEW (RAWID, BOOK_CD, COMPANY_NAME, LEVEL_CD1, LEVEL_CD2, IMG_MAIN_COVER, IMG_TITLE, IMG_COVER, DESCRIPTION, PREVIEW_TYPE, PREVIEW_FILE_NAME, DEL_YN, CREATE_DT, DISPLAY_YN) "
				+" VALUES (SEQ_MAIN_BOOK_REVIEW.nextval, '"+escapeSql(req.getParameter("book_code"))+"', '"+escapeSql(req.getParameter("publisher"))+"', '"+escapeSql(req.getParameter("target1"))+"', '"+(req.getParameter("target2").equals("0") ? "" : escapeSql(req.getParameter("target2")))+"', '"+escapeSql(req.getParameter("img_main_cover"))+"', '"+escapeSql(req.getParameter("img_title"))+"', '"+escapeSql(req.getParameter("img_cover"))+"', '"+escapeSql(req.getParameter("description"))+"', '"+escapeSql(req.getParameter("previewType"))+"','"+escapeSql(req.getParameter("pre_img"))+"', 'N', SYSDATE, 'N')";
		
		try {
			
			das.execute("insert_book", sql, columnMap);
			result = "1";
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, file_name, "insertBook");
		} finally {
			das.close();
		}
		// Set after das is closed; it reads "1" only when the insert did not throw.
		req.setAttribute("result", result);
	}

	/**
	 * Prepares the edit form. It loads the level list as init does, then copies the review row
	 * whose BOOK_CD equals the code parameter into selected_book. If several rows match, the last
	 * one overwrites the map; if none match, the map stays empty.
	 */
	public void modifyBook(ActionForward forward, DAS2 das, HttpServletRequest req) {
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> level_list = new Vector<HashMap<String, String>>();
		HashMap<String, String> seleted_book = new HashMap<String, String>();
		String book_code = req.getParameter("code");
		
		try {
			sql =" SELECT RAWID, CODE, NAME FROM CODE_MST WHERE CATEGORY = 'LEVEL_CD' AND USE_YN = 'Y'";
			
			das.select("select_level", sql, columnMap);
			while(das.next("select_level")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_level");
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				
				level_list.add(temp);
			}
			
			req.setAttribute("level_list", level_list);
			
			// Cleared before the second select so the first query's column settings do not carry
			// over.
			columnMap.clear();
			sql = " SELECT * FROM MAIN_BOOK_REVIEW WHERE BOOK_CD = '"+escapeSql(book_code)+"'";
			
			das.select("select_book", sql, columnMap);
			while(das.next("select_book")) {
				row = das.getRecord("select_book");
				
				seleted_book.put("rawid", Integer.toString(row.getInt("RAWID")));
				// Read from COMPANY_NAME because that column stores the partner code, the same
				// value getBookList joins on.
				seleted_book.put("company_cd", row.getValue("COMPANY_NAME"));
				seleted_book.put("book_cd", row.getValue("BOOK_CD"));
				seleted_book.put("level1", row.getValue("LEVEL_CD1"));
				seleted_book.put("level2", row.getValue("LEVEL_CD2"));
				seleted_book.put("img_main_cover", row.getValue("IMG_MAIN_COVER"));
				seleted_book.put("img_title", row.getValue("IMG_TITLE"));
				seleted_book.put("img_cover", row.getValue("IMG_COVER"));
				seleted_book.put("description", row.getValue("DESCRIPTION"));
				seleted_book.put("preview_type", row.getValue("PREVIEW_TYPE"));
				seleted_book.put("preview_file_name", row.getValue("PREVIEW_FILE_NAME"));
				seleted_book.put("create_dt", row.getDate("CREATE_DT").toString());
				
			}
			
			req.setAttribute("selected_book", seleted_book);
		}catch(Exception e) {
			Exception_Error_Print.error_print(e, file_name, "modifyBook");
		}finally {
			das.close();
		}
	}

	/**
	 * Saves the edit form, then rebuilds what modifyBook would show. The row is matched by
	 * old_book_cd, and its BOOK_CD may change to book_code. The main_footer.xml entry is then
	 * swapped, and the level list and the row under its new code are reloaded.
	 */
	public void modifyOKBook(ActionForward forward, DAS2 das,
			HttpServletRequest req) {
		IHashMap columnMap = new IHashMap();
		ArrayList<String> columnMap1 = new ArrayList<String>();
		DBRecord row = null;
		Vector<HashMap<String, String>> level_list = new Vector<HashMap<String, String>>();
		HashMap<String, String> seleted_book = new HashMap<String, String>();
		// Identifies the row as it was before the edit; book_code holds the possibly new value
		// written by the update.
		String book_code = req.getParameter("old_book_cd");
		String preview_file = "";
		try {
			// Values of "0" are skipped and the rest are joined with a trailing "#":
			// {"a.jpg","0","b.jpg"} becomes "a.jpg#b.jpg#".
			String[] images = req.getParameterValues("pre_img");
			for(String temp : images) {
				if(!temp.equals("0"))
					preview_file = preview_file + temp + "#";
			}	
			
			sql = " UPDATE MAIN_BOOK_REVIEW SET " 
				+ " BOOK_CD = '"+escapeSql(req.getParameter("book_code"))+"'"
				+", COMPANY_NAME = '"+escapeSql(req.getParameter("publisher"))+"'"
				+", LEVEL_CD1 = '"+escapeSql(req.getParameter("target1"))+"'"
				+", LEVEL_CD2 = '"+escapeSql(req.getParameter("target2"))+"'"
				+", IMG_MAIN_COVER = '"+escapeSql(req.getParameter("img_main_cover"))+"'"
				+", IMG_TITLE = '"+escapeSql(req.getParameter("img_title"))+"'"
				+", IMG_COVER = '"+escapeSql(req.getParameter("img_cover"))+"'"
				+", DESCRIPTION = '"+escapeSql(req.getParameter("description"))+"'"
				+", PREVIEW_TYPE = '"+escapeSql(req.getParameter("previewType"))+"'"
				+", PREVIEW_FILE_NAME = '"+escapeSql(preview_file)+"'"
				+"WHERE BOOK_CD = '"+escapeSql(book_code)+"'";
			
			das.execute("update_book", sql, columnMap1);
			
			HashMap<String, String> forXML = new HashMap<String, String>();
			forXML.put("old_code", book_code);
			// For book_code B1 and cover c.jpg this gives /uploadFile/book/B1/c.jpg;
			// modifyMainList prefixes it with the fileupload.server setting.
			forXML.put("img", "/uploadFile/book/"+req.getParameter("book_code")+"/"+req.getParameter("img_main_cover"));
			forXML.put("link", "/popup_book_list/book_view.jsp?code="+req.getParameter("book_code"));
			forXML.put("code", req.getParameter("book_code"));
			
			// Mode 2 removes the items carrying the old code and appends one for the new code. Its
			// failures are logged inside modifyMainList and do not stop the reload below.
			modifyMainList(2, req.getParameter("svrPath"), forXML);
			
			sql =" SELECT RAWID, CODE, NAME FROM CODE_MST WHERE CATEGORY = 'LEVEL_CD' AND USE_YN = 'Y'";
			
			das.select("select_level", sql, columnMap);
			while(das.next("select_level")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_level");
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				
				level_list.add(temp);
			}
			
			req.setAttribute("level_list", level_list);
			
			columnMap.clear();
			// Reloads by the new book_code so the form shows the row as it now stands.
			sql = " SELECT * FROM MAIN_BOOK_REVIEW WHERE BOOK_CD = '"+escapeSql(req.getParameter("book_code"))+"'";
			
			das.select("select_book", sql, columnMap);
			while(das.next("select_book")) {
				row = das.getRecord("select_book");
				
				seleted_book.put("rawid", Integer.toString(row.getInt("RAWID")));
				seleted_book.put("company_cd", row.getValue("COMPANY_NAME"));
				seleted_book.put("book_cd", row.getValue("BOOK_CD"));
				seleted_book.put("level1", row.getValue("LEVEL_CD1"));
				seleted_book.put("level2", row.getValue("LEVEL_CD2"));
				seleted_book.put("img_main_cover", row.getValue("IMG_MAIN_COVER"));
				seleted_book.put("img_title", row.getValue("IMG_TITLE"));
				seleted_book.put("img_cover", row.getValue("IMG_COVER"));
				seleted_book.put("description", row.getValue("DESCRIPTION"));
				seleted_book.put("preview_type", row.getValue("PREVIEW_TYPE"));
				seleted_book.put("preview_file_name", row.getValue("PREVIEW_FILE_NAME"));
				seleted_book.put("create_dt", row.getDate("CREATE_DT").toString());
				
			}
			
			req.setAttribute("selected_book", seleted_book);
		}catch(Exception e) {
			Exception_Error_Print.error_print(e, file_name, "modifyBook");
		}finally {
			das.close();
		}
	}
	
	/**
	 * Soft-deletes every review whose code appears in the "#"-separated code parameter. It then
	 * drops those codes from main_footer.xml, sets result, and rebuilds the list page.
	 */
	public void deleteBook(ActionForward forward, DAS2 das, HttpServletRequest req) {
		ArrayList<String> columnMap1 = new ArrayList<String>();
		String result = "0";
		// "A#B" splits into {"A","B"}; each element becomes one quoted entry in the IN list.
		String[] code = req.getParameter("code").split("#");
		/* Paging */
		IHashMap  columnMap2 = new IHashMap();
		DBRecord row = null;

		String pageNum = req.getParameter("pageNum");
		String rowNum = "7";

		if(pageNum == null){
			pageNum = "1";
		}
		int totalPage = 0;
		Vector<HashMap<String, String>> book_list = new Vector<HashMap<String, String>>();
		
		sql = " UPDATE MAIN_BOOK_REVIEW SET DEL_YN = 'Y', DEL_DT = SYSDATE WHERE BOOK_CD IN (";
		for(String str : code) {
			sql = sql +"'"+escapeSql(str)+"',";
		}
		// Every entry ends with a comma, so a final empty literal closes the list: "A#B" produces
		// IN ('A','B','').
		sql = sql + "'')";
		
		try {
			das.execute("delete_book", sql, columnMap1);
			
			HashMap<String, String> forXML = new HashMap<String, String>();
			// The unsplit string is passed on; modifyMainList splits it on "#" again.
			forXML.put("code", req.getParameter("code"));
			modifyMainList(3, req.getParameter("svrPath"), forXML);
			
			// Set only after the update and the XML call return, though XML errors are already
			// caught inside modifyMainList.
			result = "1";
			
			sql  = " SELECT * FROM ";
			// Same paging query as getBookList except that DISPLAY_YN is not selected.
			sql += " (SELECT ROW_NUMBER() OVER (ORDER BY BM.BOOK_NAME) RN, COUNT(MBR.RAWID) OVER (PARTITION BY MBR.DEL_YN) CNT, MBR.RAWID, MBR.BOOK_CD, BM.BOOK_NAME, CM1.NAME LEVEL1, CM2.NAME LEVEL2, PM.NAME COMPANY_NAME, MBR.IMG_MAIN_COVER, MBR.CREATE_DT ";
			sql += "  FROM MAIN_BOOK_REVIEW MBR ";
			sql += "  LEFT JOIN CODE_MST CM1 ON CM1.CATEGORY = 'LEVEL_CD' AND CM1.CODE = MBR.LEVEL_CD1 ";
			sql += "  LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'LEVEL_CD' AND CM2.CODE = MBR.LEVEL_CD2 ";
			sql += " LEFT JOIN PARTNER_MST PM ON MBR.COMPANY_NAME = PM.COMPANY_CD ";
			sql += " LEFT JOIN BOOK_MST BM ON MBR.BOOK_CD = BM.BOOK_CD ";
			sql += " WHERE MBR.DEL_YN = 'N') ";  
			sql += " WHERE RN BETWEEN "+((Integer.parseInt(pageNum)-1)*Integer.parseInt(rowNum) + 1)+" AND "+(Integer.parseInt(pageNum)*Integer.parseInt(rowNum));
			
			das.select("select_book_list", sql, columnMap2);
			while(das.next("select_book_list")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				row = das.getRecord("select_book_list");
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("book_cd", row.getValue("BOOK_CD"));
				temp.put("book_name", row.getValue("BOOK_NAME"));
				temp.put("level1", row.getValue("LEVEL1"));
				temp.put("level2", row.getValue("LEVEL2"));
				temp.put("company_cd", row.getValue("COMPANY_CD"));
				temp.put("company_name", row.getValue("COMPANY_NAME"));
				temp.put("img_main_cover", row.getValue("IMG_MAIN_COVER"));
				temp.put("create_dt", row.getDate("CREATE_DT").toString());
				
				totalPage = row.getInt("CNT");
				book_list.add(temp);
			}
			
			req.setAttribute("book_list", book_list);
			req.setAttribute("totalPage", totalPage);
		} catch(Exception e) {
			Exception_Error_Print.error_print(e, file_name, "deleteBook");
		}finally {
			das.close();
		}
		
		
		req.setAttribute("result", result);
		// Runs the list query again with the same das. When that query succeeds, it replaces
		// book_list and totalPage, and its rows also carry display_yn.
		getBookList(forward, das, req);
	}
	
	/**
	 * Keeps main_footer.xml in svrPath in step with the database. Mode 1 appends an item element,
	 * mode 2 replaces the items whose code equals old_code, and mode 3 removes the items whose
	 * code is in a "#"-separated list. The file is rewritten in EUC-KR with tab indents and CRLF
	 * line ends.
	 */
	private void modifyMainList(int mode, String svrPath, HashMap<String, String> data) {
		String main_footer = svrPath+"/main_footer.xml";
		Document doc = null;
		Element root = null;
		
		try {
			SAXBuilder builder = new SAXBuilder();
			// External general and parameter entities are turned off, so parsing reads only
			// main_footer.xml itself.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If parsing fails, doc and root stay null; each case then throws inside its own try
			// before the file is opened, so the file is left untouched.
			doc = builder.build(main_footer);
			root = doc.getRootElement();
		}catch (Exception e) {
			Exception_Error_Print.error_print(e, file_name, "modifyMainList");
		}
		
		switch(mode) {
			case 1:		// INSERT
				try {
					Element item = new Element("item");
					// The configured fileupload.server value is prepended, so img holds the server
					// prefix followed by the relative upload path.
					Attribute attrImg = new Attribute("img", AppConfig.getInstance().getKeyValue("fileupload.server")+data.get("img"));
					Attribute attrLink = new Attribute("link", data.get("link"));
					Attribute attrCode = new Attribute("code", data.get("code"));
					item.setAttribute(attrImg);
					item.setAttribute(attrLink);
					item.setAttribute(attrCode);
					
					root.addContent(item);
					XMLOutputter xo = new XMLOutputter();
					Format fo = xo.getFormat();
					
					fo.setEncoding("euc-kr");
					fo.setIndent("	");
					fo.setLineSeparator("\r\n");
					fo.setTextMode(Format.TextMode.TRIM);
					xo.setFormat(fo);
					// Opening the stream truncates the file; the finally block closes it even when
					// output throws partway.
					FileOutputStream fos = new FileOutputStream(main_footer);
					try {
						xo.output(doc, fos);
					} finally {
						fos.close();
					}
				}catch(Exception e) {
					Exception_Error_Print.error_print(e, file_name, "modifyMainList_case1");
				}
				break;
			case 2:		// UPDATE
				try {
					String old_code = data.get("old_code");
					// JDOM's getChildren returns a live list, so removing an element from root
					// also removes it from items.
					List<Object> items = root.getChildren();
					
					for(int i=0;i<items.size();i++) {
						Element item = (Element) items.get(i);
						if(item.getAttributeValue("code").equals(old_code)) {			// Code 값이 일치하는 Element 위치를 찾아
							root.removeContent(item);									// old 값이 일치하는 Element를 제거.
							// Removal shifts the next element down into index i, and stepping back
							// makes the loop check that index again instead of skipping it.
							i--;
						}
					}
					
					// The replacement is appended after the remaining items, so an edited book
					// moves to the end of the footer list.
					Element item = new Element("item");			// 새로운 item 요소를 만들어 추가한다.
					Attribute attrImg = new Attribute("img", AppConfig.getInstance().getKeyValue("fileupload.server")+data.get("img"));
					Attribute attrLink = new Attribute("link", data.get("link"));
					Attribute attrCode = new Attribute("code", data.get("code"));
					item.setAttribute(attrImg);
					item.setAttribute(attrLink);
					item.setAttribute(attrCode);
					
					root.addContent(item);
					XMLOutputter xo = new XMLOutputter();
					Format fo = xo.getFormat();
					
					fo.setEncoding("euc-kr");
					fo.setIndent("	");
					fo.setLineSeparator("\r\n");
					fo.setTextMode(Format.TextMode.TRIM);
					xo.setFormat(fo);
					FileOutputStream fos = new FileOutputStream(main_footer);
					try {
						xo.output(doc, fos);
					} finally {
						fos.close();
					}
				}catch(Exception e) {
					Exception_Error_Print.error_print(e, file_name, "modifyMainList_case2");
				}
				break;
			case 3:		// DELETE
				try {
					// Same "#" format built by deleteBook; a trailing "#" adds no empty code
					// because split drops trailing empty strings.
					String[] codes = data.get("code").split("#");
					List<Object> items = root.getChildren();
					
					for(int i=0;i<items.size();i++) {
						Element item = (Element) items.get(i);
						for(int j=0;j<codes.length;j++) {
							if(item.getAttributeValue("code").equals(codes[j])) {			// Code 값이 일치하는 Element 위치를 찾아
								root.removeContent(item);									// 해당 Element를 제거.
								i--;
								// Stops comparing codes once this element is removed, because
								// index i now refers to the next element.
								break;
							}
						}
						
					}
					
					// Only removals happen in this mode, so the document is written back without
					// any new item.
					XMLOutputter xo = new XMLOutputter();
					Format fo = xo.getFormat();
					
					fo.setEncoding("euc-kr");
					fo.setIndent("	");
					fo.setLineSeparator("\r\n");
					fo.setTextMode(Format.TextMode.TRIM);
					xo.setFormat(fo);
					FileOutputStream fos = new FileOutputStream(main_footer);
					try {
						xo.output(doc, fos);
					} finally {
						fos.close();
					}
				}catch(Exception e) {
					Exception_Error_Print.error_print(e, file_name, "modifyMainList_case3");
				}
				break;
		}
	}
}
