/*
 * Returns the series name, codes, name, sale price (as PRICE) and description of each book whose
 * rawid appears in a comma-separated list. It runs one parameterized IN query over the books
 * joined to their series.
 */
package com.torbefen.sale.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SaleBookBuyList {
	
	private DAS3 das = null;
	private Logger logger  = Logger.getLogger(this.getClass());	
	

	public LinkedList getBuyList(String select_book_rawid) {
		
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList();
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// bind each comma-separated rawid instead of concatenating it into the IN clause
			String[] rawids = (select_book_rawid == null) ? new String[] { null } : select_book_rawid.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < rawids.length; i++) {
				placeholders.append(i == 0 ? "?" : ", ?");
				dataList.add(rawids[i] == null ? null : rawids[i].trim());
			}
			
			sql  = "/* USE:web ; LOCATION:com.torbefen.sale.SaleBookBuyList.java */ ";
			sql += " SELECT SM.SERIES_NAME, BM.RAWID, BM.COMPANY_CD, BM.SERIES_CD, BM.BOOK_CD     ";
			sql += "      , BM.BOOK_NAME, BM.SALE_PRICE PRICE, BM.DESCRIPTION                     ";
			sql += "   FROM BOOK_MST BM                                                           ";
			sql += "  INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD                    ";
			sql += "  WHERE BM.RAWID IN (" + placeholders + ")                                    ";

			// Any exception from connecting or querying is only logged, so the caller then gets
			// the empty list created above.
			rowset = das.select(null, sql, dataList);
		}
		catch(Exception e) {
			logger.error(e);
		}	
		
		return rowset;
	}
	
}
