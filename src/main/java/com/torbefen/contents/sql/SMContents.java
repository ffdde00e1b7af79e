/*
 * Reads learning-content and book-review records from the configured database and shapes them into
 * JSON, row maps and page data for the site's pages. Queries run either through DAS3, which binds
 * positional ? values from a list and returns row maps, or through DAS2, which binds :NAME
 * placeholders from an IHashMap keyed by the lowercase name and reads rows by job name with next
 * and getRecord. The paged getContentsList variants rebuild the shared paging object after each
 * query and feed it the shared totalCnt field, which every list method overwrites from the rows it
 * reads. One instance therefore carries count and paging state from one call to the next.
 */
package com.torbefen.contents.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.util.PageNavigation;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.commons.net.util.Base64;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.simple.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SMContents {
	/**
	 * Class name passed to Exception_Error_Print as the source label of every error report.
	 */
	private String filename = getClass().getName();
	/**
	 * Shared navigation builder; each paged getContentsList sets page, size, total and return URL
	 * on it and then renders it, so its output reflects only the latest call.
	 */
	private PageNavigation paging = new PageNavigation();
	/**
	 * Rows per page for the getContentsList window; with 10, page 3 selects RN 21 through 30.
	 */
	private int perPage = 10;
	/**
	 * Overwritten with TOTAL_CNT on every row read; if a query returns no rows it keeps whatever
	 * an earlier call on this instance left.
	 */
	private int totalCnt = 0;
	
	/**
	 * Fetches one CONTENTS_MST row by RAWID and returns its two texts under "text_en" and
	 * "text_kr". Any exception is printed and the JSON returned as it stands, which is empty when
	 * the failure came before the final puts.
	 */
	public JSONObject getContent(String content_rawid) {
		DAS3 das = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		JSONObject jsonMap = new JSONObject();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql  = "SELECT TEXT_EN, TEXT_KR FROM CONTENTS_MST WHERE RAWID = ?";
			dataList.add(content_rawid);
			rowset = das.select(null, sql, dataList);
			
			// Only the first row is used; an empty result throws here, and the catch turns that
			// into an empty JSONObject.
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
			String text_en = temp.get("text_en").toString();
			String text_kr = temp.get("text_kr").toString();
			
			// 한글 텍스트가 비어 있으면 영문 텍스트(Base64 XML)에서 영문/한글 문장을 추출
			if (temp.get("text_kr").equals("")) {
				DocumentBuilder docBuilder = null;
				Document doc_text_en = null;
				
				// With external general entities, parameter entities and external DTD loading
				// switched off, parsing the decoded text does not read outside resources it refers
				// to.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docBuilder = factory.newDocumentBuilder();
				// In this case the English column holds Base64 of UTF-8 XML, so it is decoded to a
				// string before being parsed.
				String decode_text_en = new String(Base64.decodeBase64(text_en), "utf-8");
				doc_text_en = docBuilder.parse(new InputSource(new StringReader(decode_text_en)));
				if (doc_text_en == null) {
				} else {
					// Sentences pair up by position: the i-th TEXT_ENGLISH goes with the i-th
					// TEXT_KOREAN, and the English count sets the loop length.
					NodeList list_textEn = doc_text_en.getElementsByTagName("TEXT_ENGLISH");
					NodeList list_textKr = doc_text_en.getElementsByTagName("TEXT_KOREAN");
					
					String temp_text_en = "";
					String temp_text_kr = "";
					
					// Each sentence, the last one included, is followed by a break tag; English
					// elements "Hi" and "Bye" give "Hi<br />Bye<br />".
					for(int i=0; i<list_textEn.getLength(); i++){						
						temp_text_en = temp_text_en.concat(list_textEn.item(i).getTextContent() + "<br />");
						temp_text_kr = temp_text_kr.concat(list_textKr.item(i).getTextContent() + "<br />");						
					}
					
					// From here both JSON fields carry the joined sentences rather than the raw
					// columns, so text_en is no longer Base64.
					text_en = temp_text_en;
					text_kr = temp_text_kr;
				}
			}
			
			jsonMap.put("text_en", text_en);
			jsonMap.put("text_kr", text_kr);
			
		} catch (Exception e) {
			System.out.println(e);
		}
		
		return jsonMap;
	}
	
	// 애플 뉴스 리스트
	public LinkedList<Object> getAppleNewsList(int page_number, int page_count) {
		DAS3 das = null;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		// The inner query sorts undeleted articles by day, newest first; ROWNUM is taken one level
		// up so numbering follows that order, and the outer WHERE keeps one page. TOTAL_PAGE is
		// the CEIL of the full match count over page_count, the same on every row. With
		// page_number 3 and page_count 10 the bounds are 3*10-(10-1)=21 and 3*10=30.
		String sql = "SELECT RAWID, ARTICLE_DAY, CREATE_DT, TITLE, IMG, TOTAL_PAGE, RN \n" + 
					"FROM ( \n" + 
					"    SELECT RAWID, ARTICLE_DAY, CREATE_DT, TITLE, IMG, TOTAL_PAGE, ROWNUM RN \n" + 
					"    FROM ( \n" + 
					"        SELECT CM.RAWID, TO_CHAR(TO_DATE(KA.ARTICLE_DAY, 'YYYY-MM-DD'), 'YYYY-MM-DD (DAY)') ARTICLE_DAY,  \n" + 
					"        TO_CHAR(KA.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, CM.TITLE, \n" + 
					"        '/'||CM.CATEGORY_CD||'/'||CM.CATEGORY_CD||'_'||CM.SUB_CATEGORY_CD||'_'||CM.UNIT_LEVEL||'_'||CM.UNIT_ORDER||'.jpg' IMG \n" + 
					"        , CEIL(COUNT(CM.RAWID) OVER (PARTITION BY '') / ?) TOTAL_PAGE \n" + 
					"        FROM KT_ARTICLE_MST KA \n" + 
					"        INNER JOIN CONTENTS_MST CM ON CM.RAWID = KA.CONTENTS_RAWID AND CM.STUDY_TYPE = ? \n" + 
					"        WHERE KA.DEL_YN = ? \n" + 
					"        ORDER BY KA.ARTICLE_DAY DESC \n" + 
					"    ) \n" + 
					") \n" + 
					"WHERE RN BETWEEN ((? * ?) - (? - 1)) AND (? * ?) \n";
   		// Values are added in the order the ? marks appear: page_count as the TOTAL_PAGE divisor,
   		// study type, delete flag, then page_number, page_count, page_count for the lower bound
   		// and page_number, page_count for the upper bound.
   		dataList.add(Integer.toString(page_count));
   		dataList.add("TR");
   		dataList.add("N");
   		dataList.add(Integer.toString(page_number));
   		dataList.add(Integer.toString(page_count));
   		dataList.add(Integer.toString(page_count));
   		dataList.add(Integer.toString(page_number));
   		dataList.add(Integer.toString(page_count));

		// On failure the exception is printed and the empty list made above is returned.
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			System.out.println(e);
		}
		
		return rowset;
	}
	
	// 애플뉴스 리스트 정보(기관, 레벨, 제목)
	public LinkedList<Object> getAppleNewsInfo() {
		DAS3 das = null;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Joins each review row to its partner name and to the CODE_MST name of its first
			// level code, matching codes only within the category bound to the first ?.
			sql  = "SELECT PM.NAME, MB.IMG_COVER, CM2.NAME TARGET, MB.SHORT_NOTE, MB.IMG_TITLE \n" + 
					"FROM MAIN_BOOK_REVIEW MB \n" + 
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = MB.COMPANY_CD \n" + 
					"INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = MB.LEVEL_CD1 \n" + 
					"WHERE MB.STUDY_CD = ? \n";
			// Bound in ? order: the code category first, then the study code the reviews must
			// have.
			dataList.add("CW_LEVEL_CD");
			dataList.add("AE");
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			System.out.println(e);
		}
		
		return rowset;
	}
	
	/**
	 * Returns one page of reviews for a division, leaving out study code AE and keeping only rows
	 * linked to franchise ACN. Each row becomes a map, and a final map holding only "paging" is
	 * appended, so callers must treat the last element apart from the rows.
	 */
	public Vector<HashMap<String, String>> getContentsList(String divisionCd, String orderMode, String currentPage) {
		DAS2 das = null;
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		// orderMode goes into the SQL text, so it is used only when it is made of letters, digits,
		// underscores and dots; "MBR.CREATE_DT" gives "ORDER BY MBR.CREATE_DT DESC", while empty
		// or other text falls back to STUDY_CD ascending.
		String order = ( orderMode.equals("") || !orderMode.matches("[A-Za-z0-9_.]+") ) ? "ORDER BY STUDY_CD" : "ORDER BY "+orderMode+" DESC ";
		
		// The window bounds are computed in Java from currentPage and perPage: page 2 gives RN 11
		// to 20. The parsing happens outside the try, so a non-numeric currentPage throws
		// NumberFormatException to the caller before any query. IS_NEW is Y when the whole days
		// since CREATE_DT are 30 or fewer.
		String sql = "SELECT * FROM ( " +
			"    SELECT ROWNUM RN,  A.* FROM ( " +
			"        SELECT COUNT(MBR.RAWID) OVER (PARTITION BY '') TOTAL_CNT, MBR.RAWID, MBR.COMPANY_CD, MBR.LEVEL_CD1, CM1.NAME LEVEL_NAME1, MBR. LEVEL_CD2, CM2.NAME LEVEL_NAME2, " +
			"              MBR.IMG_COVER, MBR.DIVISION_CD, MBR.STUDY_CD, MBR.TITLE, MBR.SHORT_NOTE, CASE WHEN TRUNC(SYSDATE - MBR.CREATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW, MBR.SERIES_CD " + 
			"          FROM MAIN_BOOK_REVIEW MBR " +
			"         LEFT JOIN CODE_MST CM1 ON CM1.CODE = MBR.LEVEL_CD1 AND CM1.CATEGORY = 'CW_LEVEL_CD' " +
			"         LEFT JOIN CODE_MST CM2 ON CM2.CODE = MBR.LEVEL_CD2 AND CM2.CATEGORY = 'CW_LEVEL_CD'  " + 
			"		 INNER JOIN BOOK_FRANCHISE_LINK_MST BL ON BL.MAIN_BOOK_REVIEW_RAWID = MBR.RAWID AND BL.FRANCHISE_CD = 'ACN'" + 
			"        WHERE MBR.DIVISION_CD = :DIVISION_CD AND MBR.STUDY_CD <> 'AE'         " +
			order + " " +
			"   )A " +
			") WHERE RN BETWEEN " + (((Integer.parseInt(currentPage) - 1) * perPage) + 1) + " AND " + (Integer.parseInt(currentPage) * perPage);				
		
		// Feeds the :DIVISION_CD placeholder.
		columnMap.put("division_cd", divisionCd);
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("contents_list", sql, columnMap);
			
			while(das.next("contents_list")) {
				row = das.getRecord("contents_list");				
				HashMap<String, String> temp = new HashMap<String, String>();

				
				// TOTAL_CNT comes from a window COUNT over all matches before the RN filter, so
				// every row carries the same total and the last write is correct.
				totalCnt = row.getInt("TOTAL_CNT");
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));;
				temp.put("company_cd", row.getValue("COMPANY_CD"));
				// Looks up the logo per row, which reads and parses the logo XML file once for
				// each row.
				temp.put("company_logo", getCompanyLogo(row.getValue("COMPANY_CD")));
				temp.put("level_cd1", row.getValue("LEVEL_CD1"));
				temp.put("level_name1", row.getValue("LEVEL_NAME1"));
				temp.put("level_cd2", row.getValue("LEVEL_CD2"));
				temp.put("level_name2", row.getValue("LEVEL_NAME2"));
				temp.put("img_cover", row.getValue("IMG_COVER"));
				temp.put("division_cd", row.getValue("DIVISION_CD"));
				temp.put("study_cd", row.getValue("STUDY_CD"));
				temp.put("title", row.getValue("TITLE"));
				temp.put("short_note", row.getValue("SHORT_NOTE"));
				temp.put("is_new", row.getValue("IS_NEW"));
				temp.put("series_cd", row.getValue("SERIES_CD"));
				returnValue.add(temp);
			}		
		} catch(Exception e) {
			// Rows gathered before the failure stay in the result, and the paging entry is still
			// appended below.
			Exception_Error_Print.error_print(e, filename, "getContentsList(String, String)");
		} finally {
			das.close();
		}
		
		// Paging is set after the query so that totalCnt holds this call's count; with no rows it
		// holds the earlier value.
		paging.setCurrentPage(Integer.parseInt(currentPage));
		paging.setRecordPerPage(perPage);
		paging.setTotalRecordCount(totalCnt);
		// The return URL repeats division and order so navigation links reproduce the same list;
		// the values are concatenated as given, without encoding.
		paging.setReturnURL("/contents/SMContents.sme?method=list_division&" + 
				"division_cd=" + divisionCd + "&" + 
				"returnURL=/contents/SMContents/contents_list.jsp" +
				"&order="+orderMode);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("paging", paging.getPageNavigation());
		returnValue.add(map);
			
		return returnValue;
	}
	
	/**
	 * Same paged review list as the three-argument version, also narrowed to one study code, and
	 * it defaults to ordering by TITLE. The result again ends with a map holding only "paging".
	 */
	public Vector<HashMap<String, String>> getContentsList(String divisionCd, String studyCd, String orderMode, String currentPage) {
		DAS2 das = null;
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();	
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		// Same rule as the other variant: only letters, digits, underscores and dots are placed
		// into ORDER BY, and anything else sorts by TITLE ascending.
		String order = ( orderMode.equals("") || !orderMode.matches("[A-Za-z0-9_.]+") ) ? "ORDER BY TITLE" : "ORDER BY "+orderMode+" DESC ";
		
		String sql = "SELECT * FROM ( " +
			"    SELECT ROWNUM RN,  A.* FROM ( " +
			"        SELECT COUNT(MBR.RAWID) OVER (PARTITION BY '') TOTAL_CNT, MBR.RAWID, MBR.COMPANY_CD, MBR.LEVEL_CD1, CM1.NAME LEVEL_NAME1, MBR. LEVEL_CD2, CM2.NAME LEVEL_NAME2, " +
			"              MBR.IMG_COVER, MBR.DIVISION_CD, MBR.STUDY_CD, MBR.TITLE, MBR.SHORT_NOTE, CASE WHEN TRUNC(SYSDATE - MBR.CREATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW, MBR.SERIES_CD " + 
			"          FROM MAIN_BOOK_REVIEW MBR " +
			"         LEFT JOIN CODE_MST CM1 ON CM1.CODE = MBR.LEVEL_CD1 AND CM1.CATEGORY = 'CW_LEVEL_CD' " +
			"         LEFT JOIN CODE_MST CM2 ON CM2.CODE = MBR.LEVEL_CD2 AND CM2.CATEGORY = 'CW_LEVEL_CD'  " + 
			"		 INNER JOIN BOOK_FRANCHISE_LINK_MST BL ON BL.MAIN_BOOK_REVIEW_RAWID = MBR.RAWID AND BL.FRANCHISE_CD = 'ACN'" + 
			"        WHERE MBR.DIVISION_CD = :DIVISION_CD AND MBR.STUDY_CD = :STUDY_CD" +
			"        " +
			order + " " +
			"   )A " +
			") WHERE RN BETWEEN " + (((Integer.parseInt(currentPage) - 1) * perPage) + 1) + " AND " + (Integer.parseInt(currentPage) * perPage);
		
		// Both keys are needed because the WHERE clause uses :DIVISION_CD and :STUDY_CD.
		columnMap.put("division_cd", divisionCd);
		columnMap.put("study_cd", studyCd);
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("contents_list", sql, columnMap);
			
			while(das.next("contents_list")) {
				row = das.getRecord("contents_list");	
				totalCnt = row.getInt("TOTAL_CNT");
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));;
				temp.put("company_cd", row.getValue("COMPANY_CD"));
				temp.put("company_logo", getCompanyLogo(row.getValue("COMPANY_CD")));
				temp.put("level_cd1", row.getValue("LEVEL_CD1"));
				temp.put("level_name1", row.getValue("LEVEL_NAME1"));
				temp.put("level_cd2", row.getValue("LEVEL_CD2"));
				temp.put("level_name2", row.getValue("LEVEL_NAME2"));
				temp.put("img_cover", row.getValue("IMG_COVER"));
				temp.put("division_cd", row.getValue("DIVISION_CD"));
				temp.put("study_cd", row.getValue("STUDY_CD"));
				temp.put("title", row.getValue("TITLE"));
				temp.put("short_note", row.getValue("SHORT_NOTE"));
				temp.put("is_new", row.getValue("IS_NEW"));
				temp.put("series_cd", row.getValue("SERIES_CD"));
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getContentsList(String, String, String)");
		} finally {
			das.close();
		}
		
		paging.setCurrentPage(Integer.parseInt(currentPage));
		paging.setRecordPerPage(perPage);
		paging.setTotalRecordCount(totalCnt);
		// The study code is carried in the return URL as well, so page links stay on this study.
		paging.setReturnURL("/contents/SMContents.sme?method=list_study&" +
				"division_cd="+divisionCd+"&" +
				"study_cd="+studyCd+"&" +
				"returnURL=/contents/SMContents/contents_list.jsp" +
				"&order="+orderMode);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("paging", paging.getPageNavigation());		
		returnValue.add(map);
		
		return returnValue;
	}
	
	/**
	 * Returns the logo attribute of the child element whose code attribute equals companyCd, or an
	 * empty string when none matches or anything fails.
	 */
	private String getCompanyLogo(String companyCd) {
		String local_addr = "";
		String dataXML = "";
		String returnValue = "";
		
		try {
			// The file location depends on this host's own IP address: hosts in one private
			// subnet, except one address, read a Windows development path, and all others read the
			// server path.
			local_addr = InetAddress.getLocalHost().getHostAddress();				
			if(local_addr.indexOf("192.168.0") > -1 && local_addr.indexOf("192.168.0.241") == -1) {
				dataXML = "D:\\source\\SMEnglish\\WebContent\\contents\\SMContents\\CompanyLogo.xml";
			} else {
				dataXML = "/home/user/torbefen/www/contents/SMContents/CompanyLogo.xml";
			}
		} catch (Exception e) {
		}
		
		// If the address lookup threw, dataXML is still unset, so the build fails here and the
		// method returns the empty string.
		try {
			SAXBuilder builder = new SAXBuilder();
			org.jdom.Document doc = builder.build(dataXML);			
			Element root = doc.getRootElement();
			Iterator items = root.getChildren().iterator();
			
			// Every child is checked and the last match wins; a child without a code attribute
			// gives null, and calling equals on it throws into the catch.
			while( items.hasNext() ) {
				Element item = (Element)items.next();
				if( item.getAttributeValue("code").equals(companyCd) ) { 
					returnValue = item.getAttributeValue("logo");
				}
			}
				
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getContentsList()");
		}
		
		return returnValue;
	}
	
	/**
	 * Loads the first review with the given series code into a map of strings, adding a
	 * "parent_series" list when PARENT_SERIES is set and a "description" list parsed from the
	 * DESCRIPTION XML. With no matching row the map is empty; on an error it keeps the fields
	 * already put.
	 */
	public HashMap<String, Object> getBookWithSeriesCode(String seriesCd) {
		DAS2 das = null;
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		HashMap<String, Object> returnValue = new HashMap<String, Object>();
		String sql = "SELECT B.*, " +
			"     (SELECT NAME FROM CODE_MST WHERE CODE = B.LEVEL_CD1 AND CATEGORY = 'CW_LEVEL_CD') LEVEL1, " +
			"      (SELECT NAME FROM CODE_MST WHERE CODE = B.LEVEL_CD2 AND CATEGORY = 'CW_LEVEL_CD') LEVEL2, " +
			"      (SELECT NAME FROM CODE_MST WHERE CODE = B.COMPANY_CD AND CATEGORY = 'COMPANY_CD') COMPANY " +
			" FROM MAIN_BOOK_REVIEW B WHERE B.SERIES_CD = :SERIES_CD " ;
		columnMap.put("series_cd", seriesCd);
		
		// Entity and external-DTD features are switched off before any DESCRIPTION text is parsed.
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		org.jdom.Document doc = null;
		Element root = null;
		List child = null;
		ArrayList<HashMap<String, String>> arrDescription = null;
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("select_book", sql, columnMap);
			
			if( das.next("select_book") ) {	
				row = das.getRecord("select_book");				
				returnValue.put("rawid", Integer.toString(row.getInt("RAWID")));
				returnValue.put("company_cd", row.getValue("COMPANY_CD"));
				returnValue.put("company", row.getValue("COMPANY"));
				returnValue.put("level1", row.getValue("LEVEL1"));
				returnValue.put("level2", row.getValue("LEVEL2"));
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
				
				if( row.getValue("PARENT_SERIES") != null && !row.getValue("PARENT_SERIES").equals("") ) {
					// Sibling series come from getSeriesCdList, which opens its own connection
					// while this one is still in use.
					returnValue.put("parent_series", getSeriesCdList(row.getValue("PARENT_SERIES")));
				}
				
				if( row.getValue("DESCRIPTION") != null && !row.getValue("DESCRIPTION").equals("") ) {
					arrDescription = new ArrayList<HashMap<String, String>>();
					// Ampersands and quotes are replaced with entities so stray characters in the
					// text do not break the parse; because & is replaced first, an existing
					// "&amp;" becomes "&amp;amp;" and parses back to the literal "&amp;".
					String description = (row.getValue("DESCRIPTION")).replaceAll("&", "&amp;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
					
					doc = builder.build(new InputSource(new StringReader(description)));
					root = doc.getRootElement();
					
					child = root.getChildren();
					// Each child must have title, code and note elements; a missing one makes
					// getChild return null and the getValue call throws into the catch.
					for( int i=0; i<child.size(); i++ ) {
						Element ele = (Element)child.get(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("title", ele.getChild("title").getValue());
						// Each lookup uses its own job name (getLevelName0, getLevelName1 and so
						// on) on the shared das, which keeps it apart from the open "select_book"
						// job and from the other lookups.
						map.put("level", getLevelName(das, "getLevelName"+i, ele.getChild("code").getValue()));
						map.put("code", ele.getChild("code").getValue());
						map.put("note", ele.getChild("note").getValue());
						arrDescription.add(map);
					}			
					returnValue.put("description", arrDescription);
				} else {
					// The key is always present once a row is found, but its value is null when
					// DESCRIPTION is null or empty.
					returnValue.put("description", arrDescription);
				}				
			}		
		} catch(Exception e) {
			Exception_Error_Print.error_print(e, filename, "getBookWithSeriesCode(String)");
		} finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Finds the level name through the book's CW_LEVEL_CD in an undeleted BOOK_MST row, returning
	 * the first NAME or an empty string when nothing matches. It uses the caller's das under the
	 * given job name, leaves closing to the caller and passes exceptions up.
	 */
	private String getLevelName(DAS2 das, String jobName, String bookCd) throws Exception {
		String sql = "SELECT NAME FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND CODE = ( "+
				"SELECT CW_LEVEL_CD FROM BOOK_MST WHERE BOOK_CD = :BOOK_CD AND DEL_YN='N' ) ";
		IHashMap columnMap = new IHashMap();
		columnMap.put("book_cd", bookCd);
	
		das.select(jobName, sql, columnMap);
		
		if( das.next(jobName)) {
			return das.getRecord(jobName).getValue("NAME");
		}

		return "";
	}

	
	/**
	 * Lists distinct title and series code pairs under one parent series, sorted by series code,
	 * with its own connection. It returns an empty list when nothing matches, and the rows read so
	 * far if an error occurs.
	 */
	public ArrayList<HashMap<String, String>> getSeriesCdList(String parentSeries){
		DAS2 das = null;
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		ArrayList<HashMap<String, String>> returnValue = new ArrayList<HashMap<String, String>>();
		String sql = "SELECT * FROM (" +
			"SELECT DISTINCT TITLE, SERIES_CD FROM MAIN_BOOK_REVIEW WHERE PARENT_SERIES = :PARENT_SERIES ORDER BY SERIES_CD)";
		columnMap.put("parent_series", parentSeries);

		try {			
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("selectSeriesCd", sql, columnMap);
			
			while( das.next("selectSeriesCd") ) {
				HashMap<String, String> map = new HashMap<String, String>();
				row = das.getRecord("selectSeriesCd");
				
				map.put("title", row.getValue("TITLE"));
				map.put("series_cd", row.getValue("SERIES_CD"));				
				returnValue.add(map);
			}
		} catch(Exception e) {
			Exception_Error_Print.error_print(e, filename, "getSeriesCdList(String)");
		} finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Returns one page of reviews linked to franchise SC whose study code is in the fixed set for
	 * the division, numbered by RAWID descending. As in the other variants, a final map holding
	 * only "paging" is appended.
	 */
	public Vector<HashMap<String, String>> getContentsList(String divisionCd, String currentPage) {
		DAS2 das = null;
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();	
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		String study_cd = "";
		
		// Each division maps to a literal list placed inside IN. Any other division leaves the
		// list empty, so the IN clause has nothing in it, the query fails, and the caller gets
		// only the paging entry.
		if(divisionCd.equals("SP")) {
			study_cd = "'SP'";
		} else if(divisionCd.equals("CB")) {
			study_cd = "'CB', 'CN', 'IC', 'AA'";
		} else if(divisionCd.equals("RC")) {
			study_cd = "'RC'";
		} else if(divisionCd.equals("LC")) {
			study_cd = "'LC'";
		} else if(divisionCd.equals("GR")) {
			study_cd = "'GR'";
		} else if(divisionCd.equals("WC")) {
			study_cd = "'WC'";
		} else if(divisionCd.equals("SC")) {
			study_cd = "'SC'";
		} else if(divisionCd.equals("VC")) {
			study_cd = "'VC'";
		} else if(divisionCd.equals("TT")) {
			study_cd = "'JT', 'TP', 'TL', 'TI', 'TF'";
		} else if(divisionCd.equals("FN")) {
			study_cd = "'TM', 'IN', 'EB', 'LG', 'AN', 'MV', 'DC', 'PP'";
		}

		// ROW_NUMBER orders by RAWID itself, so the page order does not depend on the inner
		// query's ordering. No named parameters appear, so columnMap stays empty.
		String sql = "SELECT * FROM ( " +
			"    SELECT ROW_NUMBER() OVER (ORDER BY RAWID DESC) RN,  A.* FROM ( " +
			"        SELECT COUNT(MBR.RAWID) OVER (PARTITION BY '') TOTAL_CNT, MBR.RAWID, MBR.COMPANY_CD, PM.NAME, MBR.LEVEL_CD1, CM1.NAME LEVEL_NAME1, MBR. LEVEL_CD2, CM2.NAME LEVEL_NAME2, " +
			"              MBR.IMG_COVER, MBR.DIVISION_CD, MBR.STUDY_CD, MBR.TITLE, MBR.SHORT_NOTE, CASE WHEN TRUNC(SYSDATE - MBR.CREATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW, MBR.SERIES_CD " + 
			"          FROM MAIN_BOOK_REVIEW MBR " +
			"         LEFT JOIN CODE_MST CM1 ON CM1.CODE = MBR.LEVEL_CD1 AND CM1.CATEGORY = 'CW_LEVEL_CD' " +
			"         LEFT JOIN CODE_MST CM2 ON CM2.CODE = MBR.LEVEL_CD2 AND CM2.CATEGORY = 'CW_LEVEL_CD'  " + 
			"		 LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = MBR.COMPANY_CD  " +
			"		 INNER JOIN BOOK_FRANCHISE_LINK_MST BL ON BL.MAIN_BOOK_REVIEW_RAWID = MBR.RAWID AND BL.FRANCHISE_CD = 'SC'" +
			"        WHERE MBR.STUDY_CD IN ( "+study_cd+" ) " +
			"    )A " +
			") WHERE RN BETWEEN " + (((Integer.parseInt(currentPage) - 1) * perPage) + 1) + " AND " + (Integer.parseInt(currentPage) * perPage);
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("contents_list", sql, columnMap);
			
			while(das.next("contents_list")) {
				row = das.getRecord("contents_list");	
				totalCnt = row.getInt("TOTAL_CNT");
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));;
				temp.put("company_cd", row.getValue("COMPANY_CD"));
				// This variant returns the partner name from PARTNER_MST instead of a logo from
				// the XML file.
				temp.put("company_name", row.getValue("NAME"));
				temp.put("level_cd1", row.getValue("LEVEL_CD1"));
				temp.put("level_name1", row.getValue("LEVEL_NAME1"));
				temp.put("level_cd2", row.getValue("LEVEL_CD2"));
				temp.put("level_name2", row.getValue("LEVEL_NAME2"));
				temp.put("img_cover", row.getValue("IMG_COVER"));
				temp.put("division_cd", row.getValue("DIVISION_CD"));
				temp.put("study_cd", row.getValue("STUDY_CD"));
				temp.put("title", row.getValue("TITLE"));
				temp.put("short_note", row.getValue("SHORT_NOTE"));
				temp.put("is_new", row.getValue("IS_NEW"));
				temp.put("series_cd", row.getValue("SERIES_CD"));
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getContentsList(String, String)");
		} finally {
			das.close();
		}
		
		paging.setCurrentPage(Integer.parseInt(currentPage));
		paging.setRecordPerPage(perPage);
		paging.setTotalRecordCount(totalCnt);
		// Unlike the other variants, no order parameter goes into the return URL.
		paging.setReturnURL("/contents/SMContents.sme?method=cats_list&" +
				"division_cd="+divisionCd+"&" +
				"returnURL=/cats_study/studybook_sub.jsp");
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("paging", paging.getPageNavigation());		
		returnValue.add(map);
		
		return returnValue;
	}
	
	
	/**
	 * Builds a group's menu rows: one row per partition, plus a TOTAL row. Errors are logged with
	 * log4j and the empty list is returned.
	 */
	public LinkedList getStudyList(String group_cd) {
		Logger logger = Logger.getLogger(this.getClass());
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		DAS3 das = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			String sql = "";
			sql += "SELECT GROUP_CD, PARTITION_CD, CATEGORY_CD, CATEGORY_COUNT, DISP_ORDER2 ";
			sql += "FROM ";
			sql += "( ";
			sql += "SELECT GROUP_CD, PARTITION_CD, MAX(DISP_ORDER) CATEGORY_COUNT, ";
			// XMLAGG joins the partition's category codes in CODE_ORDER, each with a leading '|',
			// and SUBSTR from 2 drops the first bar, so codes X and Y give "|X|Y" and then "X|Y".
			// CATEGORY_COUNT is the largest PCM.DISP_ORDER in the partition.
			sql += "SUBSTR (XMLAGG(XMLELEMENT(CATEGORY_CD, '|' || CATEGORY_CD) ORDER BY CODE_ORDER).EXTRACT ( '//text()').GetStringVal (),2) CATEGORY_CD, ";
			sql += "DISP_ORDER2 ";
			sql += "FROM( ";
			sql += "SELECT CM.CODE GROUP_CD, PCM.PARTITION_CD, ";
			sql += "CM2.CODE CATEGORY_CD, CM2.NAME CATEGORY_NAME, ";
			sql += "CM2.CODE_ORDER, PCM.DISP_ORDER, GPM.DISP_ORDER DISP_ORDER2 ";
			sql += "FROM  GROUP_PARTITION_MST GPM  ";
			sql += "INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ";
			sql += "LEFT JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD  ";
			sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GROUP_CD' AND CM.CODE = GPM.GROUP_CD ";
			sql += "AND CM.USE_YN = 'Y' ";
			sql += "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CATEGORY_CD' AND CM2.CODE = PCM.CATEGORY_CD ";
			sql += "AND CM2.USE_YN = 'Y' ";
			sql += "AND CM.CODE = ? ";
			if(AppConfig.getInstance().getOrgCd().equals("SR")) {
				// SR 기관코드일경우 개별영역숨김
				sql += "AND PCM.PARTITION_CD NOT IN ('ML','SE','SA','ES','JT','MV','AN','DC','PP') ";
			}
			
			// The inner GROUP BY collapses the duplicate rows the SERIES_MST left join creates for
			// categories with several series, so each category is joined only once.
			sql += "GROUP BY CM.CODE, CM2.CODE, CM2.NAME, CM2.CODE_ORDER, PCM.PARTITION_CD, PCM.DISP_ORDER, GPM.DISP_ORDER ";
			sql += ") ";
			sql += "GROUP BY GROUP_CD, PARTITION_CD, DISP_ORDER2 ";
			sql += ") ";
			sql += "UNION ALL ";
			// A synthetic TOTAL row is appended with DISP_ORDER2 0, so it sorts ahead of any
			// partition with a higher display order.
			sql += "SELECT ? GROUP_CD, 'TOTAL' PARTITION_CD, 'TOTAL' CATEGORY_CD, 1 CATEGORY_COUNT, 0 DISP_ORDER2  ";
			sql += "FROM DUAL ";						
			sql += "ORDER BY DISP_ORDER2 ";
		
			
			// group_cd is bound twice: first for the CM.CODE filter, then as GROUP_CD of the TOTAL
			// row.
			dataList.add(group_cd);
			dataList.add(group_cd);

			rowset = das.select(null, sql, dataList);
		} catch(Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	
	// 카테고리 게시물
	public Vector<HashMap<String, String>> NewgetContentsList(String group_cd, String partition_cd, String category_cd, String orderMode, String viewCount) {
		DAS2 das = null;
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();	
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();

		// Caller text is mapped to one of three fixed expressions, so only those ever reach ORDER
		// BY: DATE gives newest first, LEVEL gives level code order, and anything else gives
		// category code.
		if( orderMode.equals("DATE") ){
			orderMode = "MBR.CREATE_DT DESC";
		}else if( orderMode.equals("LEVEL") ){
			orderMode = "CM3.CODE_ORDER";
		}else{
			orderMode = "CATEGORY_CD";
		}
		
		
		String sql = "";
		sql+= "SELECT * FROM ( ";	
		sql		+= "SELECT ROWNUM RN, A.* FROM ( ";
		sql			+= "SELECT ";	
		sql				+= "COUNT (MBR.RAWID) OVER (PARTITION BY '') TOTAL_CNT, ";
		sql				+= "MBR.RAWID, MBR.COMPANY_CD, MBR.LEVEL_CD1, CM3.NAME LEVEL_NAME1, MBR.LEVEL_CD2, ";
		sql				+= "CM4.NAME LEVEL_NAME2, MBR.IMG_COVER, MBR.DIVISION_CD, MBR.STUDY_CD, MBR.TITLE, MBR.SHORT_NOTE, ";
		sql				+= "CASE WHEN TRUNC (SYSDATE - MBR.CREATE_DT) <= 30 THEN 'Y' ";
		sql				+= "ELSE 'N' END IS_NEW, ";
		sql				+= "MBR.SERIES_CD, ";
		sql				+= "CM.CODE GROUP_CD, CM.NAME GROUP_NAME, CM2.CODE PARTITION_CD, CM2.NAME PARTITION_NAME, CM5.CODE CATEGORY_CD, CM5.NAME CATEGORY_NAME ";
		sql			+= "FROM MAIN_BOOK_REVIEW MBR ";
		sql			+= "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = MBR.SERIES_CD ";
		sql			+= "INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD ";
		sql			+= "INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD ";
		sql			+= "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GROUP_CD' AND CM.CODE = GPM.GROUP_CD ";
		sql			+= "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'PARTITION_CD' AND CM2.CODE = PCM.PARTITION_CD ";
		sql			+= "INNER JOIN CODE_MST CM5 ON CM5.CATEGORY = 'CATEGORY_CD' AND CM5.CODE = SM.CATEGORY_CD ";
		sql			+= "LEFT JOIN CODE_MST CM3  ON CM3.CODE = MBR.LEVEL_CD1  AND CM3.CATEGORY = 'CW_LEVEL_CD' ";
		sql			+= "LEFT JOIN CODE_MST CM4  ON CM4.CODE = MBR.LEVEL_CD2  AND CM4.CATEGORY = 'CW_LEVEL_CD' ";
		sql			+= "INNER JOIN BOOK_FRANCHISE_LINK_MST BL ON BL.MAIN_BOOK_REVIEW_RAWID = MBR.RAWID ";
		// The franchise code is the configured org code with N appended; for org SR the link must
		// be SRN.
		sql			+= "AND BL.FRANCHISE_CD = '"+AppConfig.getInstance().getOrgCd()+"N' ";
		sql			+= "WHERE CM.CODE = :GROUP_CD ";
		columnMap.put("group_cd", group_cd);
		// Filters are added only when given, and each placeholder gets its key only when its
		// clause is added: partition TOTAL means all partitions, and an empty category means all
		// categories.
		if( !partition_cd.equals("TOTAL") )	{ sql		+= "AND CM2.CODE = :PARTITION_CD "; columnMap.put("partition_cd", partition_cd); }
		if( !category_cd.equals("") )		{ sql		+= "AND CM5.CODE = :CATEGORY_CD "; columnMap.put("category_cd", category_cd); }
		if(AppConfig.getInstance().getOrgCd().equals("SR")) {
			// SR 기관코드일경우 개별영역숨김, 카테고리에서 가져오는 BG자료 숨김
			sql += "AND PCM.PARTITION_CD NOT IN ('ML','SE','SA','ES','JT','MV','AN','DC','PP') AND MBR.COMPANY_CD NOT IN('BG') ";
		}
		sql			+= "ORDER BY "+orderMode+") A ";
		sql		+= ") ";
		// Any value other than ALL is bound as the row cap; for example "8" keeps RN 1 to 8 after
		// the chosen ordering.
		if(!viewCount.equals("ALL")) { sql	+= "WHERE RN <= :VIEW_COUNT"; columnMap.put("view_count", viewCount); }
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("contents_list", sql, columnMap);
			while(das.next("contents_list")) {
				row = das.getRecord("contents_list");	
				totalCnt = row.getInt("TOTAL_CNT");
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));;
				temp.put("company_cd", row.getValue("COMPANY_CD"));
				temp.put("level_cd1", row.getValue("LEVEL_CD1"));
				temp.put("level_name1", row.getValue("LEVEL_NAME1"));
				temp.put("level_cd2", row.getValue("LEVEL_CD2"));
				temp.put("level_name2", row.getValue("LEVEL_NAME2"));
				temp.put("img_cover", row.getValue("IMG_COVER"));
				temp.put("division_cd", row.getValue("DIVISION_CD"));
				temp.put("study_cd", row.getValue("STUDY_CD"));
				temp.put("title", row.getValue("TITLE"));
				temp.put("short_note", row.getValue("SHORT_NOTE"));
				temp.put("is_new", row.getValue("IS_NEW"));
				temp.put("series_cd", row.getValue("SERIES_CD"));
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getContentsList(String, String, String)");
		} finally {
			das.close();
		}
		
		return returnValue;
	}	
}
