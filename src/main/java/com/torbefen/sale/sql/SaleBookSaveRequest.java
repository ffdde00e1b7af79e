/*
 * Saves one book purchase request from the submitted form as a header row plus one line row per
 * selected book, all in one transaction. It first resolves the buyer's academy and name and draws
 * the new header id from a sequence. It then inserts the header with every status flag set to "N",
 * reads each book's current sale price and batch-inserts the lines. Any failure rolls the whole
 * request back and returns -1; success returns 0.
 */
package com.torbefen.sale.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SaleBookSaveRequest {
	
	private DAS3 das = null;
	private Logger logger  = Logger.getLogger(this.getClass());
	
	public int saveRequest(HttpServletRequest req, String user_rawid, String user_type) {
		
		int iResult = 0;
		
		LinkedList<LinkedHashMap<String, String>> batchMap = new LinkedList();
		LinkedList rowset = new LinkedList();		
		Connection conn = null;		
 		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			LinkedHashMap<String, String> saleBookMap = new LinkedHashMap();
			LinkedList dataList = new LinkedList();
			String sql = "";
			String buyer_name = "";
			String academy_rawid = "";
			String sb_rawid = "";
			// The form may repeat book_rawid, and each book's quantity is read from the field
			// "buy_num_" plus that rawid. With no book_rawid at all the array is null, so the loop
			// throws and the header insert is rolled back.
			String[] book_rawid = req.getParameterValues("book_rawid");	
			
			// Any user_type other than "A" is handled as a tutor, whose academy is found through
			// the tutor row; for "A", user_rawid is itself the academy rawid.
			if (!user_type.equals("A")) {
				sql =  "SELECT AM.RAWID, AM.NAME, SEQ_SALE_BOOK_TRX.NEXTVAL SB_RAWID ";
				sql += "  FROM TUTOR_MST TM                                          ";
				sql += " INNER JOIN ACADEMY_MST AM ON AM.RAWID = TM.ACADEMY_RAWID    ";
				sql += " WHERE TM.RAWID = ?                                          ";
				
			} else {
				sql =  "SELECT RAWID, NAME, SEQ_SALE_BOOK_TRX.NEXTVAL SB_RAWID ";
				sql += "  FROM ACADEMY_MST ";
				sql += " WHERE RAWID = ? ";
			}

			dataList.add(user_rawid);

			rowset = das.select(null, sql, dataList);
			
			// Columns are read by lower-case key. An unknown user leaves the rowset empty, so
			// get(0) throws and nothing is saved.
			buyer_name = (String) ((LinkedHashMap)rowset.get(0)).get("name");
			academy_rawid = (String) ((LinkedHashMap)rowset.get(0)).get("rawid");
			sb_rawid = (String) ((LinkedHashMap)rowset.get(0)).get("sb_rawid");

			saleBookMap.put("RAWID", sb_rawid);
			saleBookMap.put("USER_RAWID", user_rawid);
			saleBookMap.put("USER_TYPE", user_type);
			saleBookMap.put("ACCOUNT_NAME", buyer_name);
			saleBookMap.put("CREATE_DT+SYSDATE", "");
			saleBookMap.put("ACADEMY_RAWID", academy_rawid);
			saleBookMap.put("DEL_YN", "N");
			saleBookMap.put("PAY_YN", "N");
			saleBookMap.put("SEND_YN", "N");
			
			das.insert(conn, "SALE_BOOK_TRX", saleBookMap);
		
			for(int i=0; i<book_rawid.length; i++) {

				String buy_num = req.getParameter("buy_num_" + book_rawid[i]);
				// A zero, negative or non-numeric quantity throws, which rolls back the header
				// and all lines.
				if (Integer.parseInt(buy_num) <= 0) {
					throw new ArithmeticException("/ by zero");
				}

				LinkedList<String> priceParams = new LinkedList();
				priceParams.add(book_rawid[i]);
				// The price comes from the book row rather than the form and is copied onto the
				// line, so the reports compute totals from this stored value.
				LinkedList priceRows = das.select(null, "SELECT SALE_PRICE FROM BOOK_MST WHERE RAWID = ? ", priceParams);
				String unit_price = (String) ((LinkedHashMap)priceRows.get(0)).get("sale_price");

				LinkedHashMap<String, String> temp = new LinkedHashMap();
				temp.put("RAWID+SEQ_SALE_BOOKLIST_TRX.NEXTVAL", "");
				temp.put("SALE_BOOK_TRX_RAWID", sb_rawid);
				temp.put("BOOK_RAWID", book_rawid[i]);
				temp.put("BUY_NUM", buy_num);
				temp.put("PRICE", unit_price);
				batchMap.add(temp);
			}
			// The lines are inserted on the same connection as the header, after it, so both
			// commit or roll back together.
			das.batchInsert(conn, "SALE_BOOKLIST_TRX", batchMap);
			
			das.commit(conn);
		}
		catch(Exception e) {
			das.rollback(conn);
			iResult = -1;
			logger.error(e);
		}

		return iResult;
	}
}
