/*
 * Builds three monthly report queries over book sale requests, each joining a request header to
 * its line items and book rows and returning one row per surviving line item. Each method creates
 * its own data access object, binds its arguments in placeholder order and returns the result list
 * as it comes back; any exception is logged and the empty list is returned instead. All three
 * share the same date window: rows created strictly after inquiry_dt and before the same date one
 * month later. MERGE_CNT repeats, on every line of a request, how many of that request's lines
 * passed the joins and filters.
 */
package com.torbefen.sale.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SaleBookInquiry {

    /**
     * Reassigned by every method call, so an instance only keeps the object of its latest query.
     */
    private DAS3 das = null;
    private Logger logger  = Logger.getLogger(this.getClass());
    
    
    /**
     * Lists paid, undeleted requests of one month that contain books of the given company, with
     * academy contact data per line. send_status is bound as a LIKE pattern, so "%" returns sent
     * and unsent requests while "Y" or "N" picks one kind.
     */
    public LinkedList lSendInquiryList(String inquiry_dt, String send_status, String company_cd) {
	
    	LinkedList rowset = new LinkedList();        
    	LinkedList<String> dataList = new LinkedList();    
    	
        String sql = "";
        
        try {
        
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            // this.getClass() renders as "class " plus the qualified class name, which becomes
            // part of the leading SQL comment.
            sql  = "/* USE:web ; LOCATION:" + this.getClass() +  " */  ";
            sql += "SELECT AM.NAME, AM.PRESIDENT                      ";
            sql += "     , AM.ADDRESS1, AM.ADDRESS2                   ";
            sql += "     , AM.TEL_NUMBER, AM.CELL_NUMBER              ";
            sql += "     , SB.RAWID                                   ";
            // The label is chosen from SEND_YN: the first label for 'Y' and the second for any
            // other value, including null.
            sql += "     , DECODE(SB.SEND_YN, 'Y', '발송완료', '발송대기') SEND_STATUS ";
            sql += "     , SB.SEND_YN                                 ";
            sql += "     , TO_CHAR(SB.SEND_DT, 'YYYY-MM-DD') SEND_DT  ";
            sql += "     , TO_CHAR(SB.CREATE_DT, 'YYYY-MM-DD') CREATE_DT ";
            sql += "     , TO_CHAR(SB.PAY_DT, 'YYYY-MM-DD') PAY_DT    ";
            sql += "     , BM.BOOK_NAME                               ";
            sql += "     , SBL.BUY_NUM                                ";
            sql += "     , SBL.PRICE                                  "; 
            // The window function is evaluated after the joins and WHERE, so lines for other
            // companies' books are not counted. A request with three matching lines shows 3 on
            // each of its three rows.
            sql += "     , COUNT(SBL.RAWID) OVER (PARTITION BY SBL.SALE_BOOK_TRX_RAWID) MERGE_CNT ";
            sql += "  FROM SALE_BOOK_TRX SB                           ";
            sql += " INNER JOIN ACADEMY_MST AM ON AM.RAWID = SB.ACADEMY_RAWID ";
            sql += " INNER JOIN SALE_BOOKLIST_TRX SBL ON SBL.SALE_BOOK_TRX_RAWID = SB.RAWID ";
            // Putting the company filter in the join drops every line whose book belongs to
            // another company; a request header appears only if at least one of its lines
            // survives.
            sql += " INNER JOIN BOOK_MST BM ON BM.RAWID = SBL.BOOK_RAWID AND BM.COMPANY_CD = ? ";
            sql += " WHERE SB.CREATE_DT > ?                           ";
            // TO_DATE is given no format, so inquiry_dt must match the session's default date
            // format or the query fails and an empty list is returned.
            sql += "   AND SB.CREATE_DT < ADD_MONTHS(TO_DATE(?), 1)   ";
            sql += "   AND SB.DEL_YN = ?                              ";
            sql += "   AND SB.PAY_YN = ?                              ";
            sql += "   AND SB.SEND_YN LIKE ?                          ";
            sql += "ORDER BY SB.CREATE_DT, SB.RAWID                   ";

            // Bind order must follow the placeholders exactly: company, date for the lower bound,
            // date for the upper bound, DEL_YN 'N', PAY_YN 'Y', then the send pattern.
            dataList.add(company_cd);
            dataList.add(inquiry_dt);
            dataList.add(inquiry_dt);
            dataList.add("N");
            dataList.add("Y");
            dataList.add(send_status);

            rowset = das.select(null, sql, dataList);
        }
        catch (Exception e ) {
            logger.error(e);
        }
        
        return rowset;
    }
	
	
	/**
	 * Lists undeleted requests of one month with series, academy and payment data; company_cd and
	 * pay_status are both LIKE patterns, so "%" widens either to all values. PRICE here is the
	 * line total, and EACH_TOTAL_PRICE repeats the request's sum of line totals on every line. For
	 * example, lines of 2 × 5000 and 1 × 3000 give PRICE 10000 and 3000, each row with
	 * EACH_TOTAL_PRICE 13000 and MERGE_CNT 2.
	 */
	public LinkedList lListConfirmInquiryList(String inquiry_dt, String pay_status, String company_cd) {
	
		LinkedList rowset = new LinkedList();        
		LinkedList<String> dataList = new LinkedList();    
		
		String sql = "";
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql  = "/* USE:web ; LOCATION:" + this.getClass() +  " */                                                                              ";
			sql += "SELECT SB.RAWID                                                                                                               ";
			sql += "     , SM.SERIES_NAME                                                                                                         ";
			sql += "     , BM.BOOK_NAME                                                                                                           ";
			sql += "     , SBL.BUY_NUM                                                                                                            ";
			sql += "     , SBL.BUY_NUM * SBL.PRICE  PRICE                                                                                         ";
			sql += "     , AM.NAME ACADEMY_NAME                                                                                                   ";
			sql += "     , AM.PRESIDENT                                                                                                           ";
			sql += "     , AM.REG_NUMBER                                                                                                          ";
			sql += "     , SB.DEL_YN                                                                                                              ";
			sql += "     , TO_CHAR(SB.CREATE_DT, 'YYYY-MM-DD') CREATE_DT                                                                          ";
			// Because the WHERE clause keeps only DEL_YN = 'N', this column always yields its
			// first label in this query.
			sql += "     , DECODE(SB.DEL_YN, 'N', '신청', '삭제') REQ_STATUS                                                                      ";
			sql += "     , SB.PAY_YN                                                                                                              ";
			sql += "     , TO_CHAR(SB.PAY_DT, 'YYYY-MM-DD') PAY_DT                                                                                ";
			sql += "     , DECODE(SB.PAY_YN, 'Y', '입금완료' , '입금대기') PAY_STATUS                                                           ";
			sql += "     , SB.SEND_YN                                                                                                             ";
			sql += "     , TO_CHAR(SB.SEND_DT, 'YYYY-MM-DD') SEND_DT                                                                              ";
			sql += "     , DECODE(SB.SEND_YN, 'Y', '배송완료', '배송대기') SEND_STATUS                                                            ";
			sql += "     , COUNT(SBL.RAWID) OVER (PARTITION BY SBL.SALE_BOOK_TRX_RAWID) MERGE_CNT                                                 ";
			// Summed only over lines that passed the joins, so books that are not on sale are left
			// out of the request total.
			sql += "     , SUM(SBL.BUY_NUM * SBL.PRICE) OVER (PARTITION BY SBL.SALE_BOOK_TRX_RAWID) EACH_TOTAL_PRICE                              ";
			sql += "  FROM SALE_BOOK_TRX SB                                                                                                       ";
			sql += " INNER JOIN ACADEMY_MST AM ON AM.RAWID = SB.ACADEMY_RAWID                                                                     ";
			sql += " INNER JOIN SALE_BOOKLIST_TRX SBL ON SBL.SALE_BOOK_TRX_RAWID = SB.RAWID                                                       ";
			// Books with SALE_YN other than 'Y' drop their lines, which lowers MERGE_CNT and
			// EACH_TOTAL_PRICE for the affected request.
			sql += " INNER JOIN BOOK_MST BM ON BM.RAWID = SBL.BOOK_RAWID AND BM.SALE_YN = 'Y' AND BM.COMPANY_CD LIKE ?                            ";
			sql += " INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD                                                                      ";
			sql += " WHERE SB.CREATE_DT > ?                                                                                                       "; 
			sql += "   AND SB.CREATE_DT < ADD_MONTHS(TO_DATE(?), 1)                                                                               ";
			sql += "   AND SB.DEL_YN = 'N'                                                                                                        ";
			sql += "   AND SB.PAY_YN LIKE ?                                                                                                       ";
			// Newest requests come first. All lines of one request share CREATE_DT and RAWID, so
			// they stay adjacent, although their order within the request is not fixed.
			sql += " ORDER BY SB.CREATE_DT DESC, SB.RAWID                                                                                         ";
			
		    // Same order as the placeholders: company pattern, date twice, then the payment
		    // pattern.
		    dataList.add(company_cd);
	 		dataList.add(inquiry_dt);
	 		dataList.add(inquiry_dt);
	 		dataList.add(pay_status);

	 		rowset = das.select(null, sql, dataList); 
		}
		catch(Exception e) {
			logger.error(e);
		}
	 	
		return rowset;
	}
	
	
	/**
	 * Lists one academy's requests of one month, including deleted ones because no DEL_YN filter
	 * is applied to the header. Each row carries its line total, the request's sum of line totals
	 * and its line count; pay_status is a LIKE pattern.
	 */
	public LinkedList lListBuyInquiryList(String academy_rawid, String inquiry_dt, String pay_status) {
	
		LinkedList rowset = new LinkedList();        
		LinkedList<String> dataList = new LinkedList();    
		
		String sql = "";
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql  = "/* USE:web ; LOCATION:" + this.getClass() +  " */            ";
			sql += "SELECT SB.RAWID                                               ";
			sql += "     , BM.BOOK_NAME                                           ";
			sql += "     , SBL.BUY_NUM                                            ";
			sql += "     , SBL.BUY_NUM * SBL.PRICE PRICE                          ";
			sql += "     , SB.DEL_YN                                              ";
			sql += "     , SB.PAY_YN                                              ";
			sql += "     , SB.SEND_YN                                             ";
			// User type 'A' gets a fixed label, and 'AT' or 'T' gets the tutor's name. Any other
			// type, or a tutor row that is missing or deleted, gives null because the CASE has no
			// ELSE.
			sql += "     , CASE                                                   ";
			sql += "         WHEN SB.USER_TYPE = 'A' THEN '원장님'                ";
			sql += "         WHEN SB.USER_TYPE = 'AT' OR SB.USER_TYPE = 'T' THEN TM.NAME ";
			sql += "       END BUYER_NAME                                         ";
			sql += "     , TO_CHAR(SB.CREATE_DT, 'YYYY-MM-DD') CREATE_DT          ";
			sql += "     , TO_CHAR(SB.PAY_DT, 'YYYY-MM-DD') PAY_DT                ";
			// Unlike the confirm list, deleted requests appear here, so this label really varies:
			// the first label for 'Y' and the second otherwise.
			sql += "     , DECODE(SB.DEL_YN, 'Y', '신청취소', '신청완료') REQ_STATUS ";
			sql += "     , DECODE(SB.PAY_YN, 'Y', '입금완료', '입금대기') PAY_STATUS ";
			sql += "     , DECODE(SB.SEND_YN, 'Y', '발송완료', '발송대기') SEND_STATUS ";
			sql += "     , TO_CHAR(SB.SEND_DT, 'YYYY-MM-DD') SEND_DT              ";
			sql += "     , COUNT(SBL.RAWID) OVER (PARTITION BY SBL.SALE_BOOK_TRX_RAWID) MERGE_CNT ";
			sql += "     , SUM(SBL.BUY_NUM * SBL.PRICE) OVER (PARTITION BY SBL.SALE_BOOK_TRX_RAWID) EACH_SUM_PRICE ";
			sql += "  FROM SALE_BOOK_TRX SB                                       ";
			// The DEL_YN check sits inside the ON clause of a LEFT JOIN, so requests without a
			// live tutor row are still returned, only with a null tutor name.
			sql += "  LEFT JOIN TUTOR_MST TM ON TM.DEL_YN = 'N' AND TM.RAWID = SB.USER_RAWID ";
			sql += " INNER JOIN SALE_BOOKLIST_TRX SBL ON SBL.SALE_BOOK_TRX_RAWID = SB.RAWID ";
			// Deleted or off-sale books drop their lines, and with them their share of MERGE_CNT
			// and EACH_SUM_PRICE.
			sql += " INNER JOIN BOOK_MST BM ON BM.RAWID = SBL.BOOK_RAWID AND BM.DEL_YN = 'N' AND BM.SALE_YN = 'Y' ";
			sql += " WHERE SB.ACADEMY_RAWID = ?                                   ";
			sql += "   AND SB.CREATE_DT > ?                                       ";
			sql += "   AND SB.CREATE_DT < ADD_MONTHS(TO_DATE(?), 1)               ";
			sql += "   AND SB.PAY_YN LIKE ?                                       ";
			sql += " ORDER BY SB.CREATE_DT DESC, SB.RAWID                         ";
			// Bind order: academy, date for the lower bound, date for the upper bound, payment
			// pattern.
			dataList.add(academy_rawid);
			dataList.add(inquiry_dt);
	 		dataList.add(inquiry_dt);
	 		dataList.add(pay_status);
	 		
	 		rowset = das.select(null, sql, dataList);
		}
		catch(Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
}
