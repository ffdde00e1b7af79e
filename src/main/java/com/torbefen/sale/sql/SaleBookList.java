/*
 * Lists the books of one company that are on sale and not deleted, with their series name,
 * filtered by series code and by the start of the book name. Results are ordered by series display
 * order, then by book display order.
 */
package com.torbefen.sale.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SaleBookList {
	
	private DAS3 das = null;
	private Logger logger  = Logger.getLogger(this.getClass());
	
	public LinkedList getSaleBookList(String company_cd, String series_cd, String month_cd) {
	
		LinkedList<String> dataList = new LinkedList();
		LinkedList rowset = new LinkedList();
		String sql = "";
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			
            sql  = "/* USE:web ; LOCATION:com.torbefen.sale.SaleBookList.java */ ";
            sql += " SELECT SM.SERIES_NAME, BM.RAWID, BM.COMPANY_CD, BM.SERIES_CD, BM.BOOK_CD    ";
            // Selects the BM.PRICE column, whereas the buy list reads SALE_PRICE under the name
            // PRICE.
            sql += "      , BM.BOOK_NAME, BM.PRICE, BM.DESCRIPTION                                ";
            sql += "   FROM SERIES_MST SM                                                         ";
            sql += "  INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' AND BM.SALE_YN = 'Y' ";
            sql += "  WHERE SM.COMPANY_CD = ? AND /*SM.DEL_YN = 'N' AND*/ SM.SERIES_CD LIKE ?        ";
            sql += "    AND BM.BOOK_NAME LIKE ?                                                 ";
            sql += "  ORDER BY SM.DISP_ORDER, BM.DISP_ORDER                                     ";
            
            dataList.add(company_cd);
            // An empty series_cd becomes "%", which matches every series. A null series_cd throws
            // on equals, so the error is logged and the empty list is returned.
            dataList.add(((series_cd.equals(""))? "%" : series_cd));
            // month_cd is matched as a prefix of BOOK_NAME: "abc" binds "abc%". A null value
            // becomes "null%", and any LIKE wildcards inside month_cd keep their meaning.
            dataList.add(month_cd + "%");
            
            rowset = das.select(null, sql, dataList);
		}
		catch(Exception e) {
			logger.error(e);
		}
		
	    return rowset;
	}
}
