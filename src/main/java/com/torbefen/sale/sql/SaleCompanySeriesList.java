/*
 * Returns the distinct series of one company that have at least one book on sale and not deleted,
 * ordered by display order. The method is static, with its own data access object and logger; it
 * logs any exception and returns the empty list.
 */
package com.torbefen.sale.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SaleCompanySeriesList {
	
	public static LinkedList getSeriesList(String company_cd) {
	
		DAS3 das = null;
		Logger logger  = Logger.getLogger("getSeriesList");
		LinkedList<String> dataList = new LinkedList();
		LinkedList rowset = new LinkedList();
		String sql = "";
				
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql  = "/* USE:web ; LOCATION:com.torbefen.sale.SaleCompanySeriesList.java */  ";
            // DISTINCT collapses the one row per matching book that the join produces, and
            // DISP_ORDER is selected so it can serve as the sort key.
            sql += " SELECT DISTINCT SM.SERIES_CD, SM.SERIES_NAME, SM.DISP_ORDER ";
            sql += "   FROM SERIES_MST SM ";
            sql += "   INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' AND BM.SALE_YN = 'Y' ";
            sql += "  WHERE SM.COMPANY_CD = ? ";
            sql += "  ORDER BY SM.DISP_ORDER ";
            
            dataList.add(company_cd);
			rowset = das.select(null, sql, dataList);
		}
		catch(Exception e) {
			logger.error(e);
		}

		
		return rowset;
	}
	
}
