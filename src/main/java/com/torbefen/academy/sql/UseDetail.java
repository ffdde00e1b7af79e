/*
 * Loads one user's day-by-day list of used companies for a month. The constructor stores the
 * inputs and calls setResult. setResult reads the academy's COIN_YN flag and then queries one of
 * three sources: coupon use rows for Y, monthly cash history for M, and daily partner reports
 * otherwise. The chosen query's rows replace rowset, which getRowset returns.
 */
package com.torbefen.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 사용자 사용내역 조회
 */
public class UseDetail {
    private DAS3 das = null;
    private Logger logger = Logger.getLogger(getClass());

    private LinkedList<Object> rowset = new LinkedList<Object>();

    // input
    private String sql = "";
    private String user_rawid = "";
    private String enquiry_mm = "";
    private String academy_rawid = "";

    /**
     * 사용자 사용내역
     * @param academy_rawid 학원 아이디
     * @param user_rawid 사용자 아이디
     * @param enquiry_mm 조회 월
     */
    public UseDetail(String academy_rawid, String user_rawid, String enquiry_mm) {

        this.user_rawid = user_rawid;
        this.enquiry_mm = enquiry_mm;
        this.academy_rawid = academy_rawid;

        setResult();
    }

    public void setResult() {

        LinkedList<String> dataList = new LinkedList<String>();

        try{
            das = new DAS3(AppConfig.getInstance().getDBName());

            // PAY_CD M yields its own value M and is tested before the coupon condition, so an
            // academy with PAY_CD M takes the cash-history branch even when a coupon is active.
            sql = "SELECT \n"
                +"CASE WHEN PAY_CD = 'M' THEN 'M' \n"
                +"\tWHEN SM_COUPON_YN = 'Y' AND SM_COUPON_START_DT < SYSDATE THEN 'Y' \n"
                +"\tELSE 'N' \n"
                +"END COIN_YN \n"
                +"FROM ACADEMY_MST WHERE RAWID = ? \n"
                +"";
            dataList.add(academy_rawid);
            // query
            rowset = das.select(null, sql, dataList);
            dataList.clear();
            // With no academy row, get(0) throws and the catch logs it, leaving rowset as the
            // empty result of the flag query.
            if( ((LinkedHashMap<String, String>)rowset.get(0)).get("coin_yn").equals("Y") ) {
                sql = "SELECT TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CHECK_DT, NOW_TOTAL_USE COMPANY_LIST \n"
                        + "FROM COUPON_USE_TRX \n"
                        + "WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND TO_CHAR(CREATE_DT, 'YYYY-MM') = ? "
                        + "AND NOW_TOTAL_USE IS NOT NULL \n"
                        + "ORDER BY CREATE_DT \n"
                        + "";

                dataList.add(academy_rawid);
                dataList.add(user_rawid);
                dataList.add(enquiry_mm);


            }else if( ((LinkedHashMap<String, String>)rowset.get(0)).get("coin_yn").equals("M") ){
                sql = "SELECT TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CHECK_DT, NOW_TOTAL_USE COMPANY_LIST \n"
                + "FROM USER_MONTH_CASH_HST \n"
                + "WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND TO_CHAR(CREATE_DT, 'YYYY-MM') = ? AND NOW_TOTAL_USE IS NOT NULL \n"
                + "ORDER BY CREATE_DT \n";
                dataList.add(academy_rawid);
                dataList.add(user_rawid);
                dataList.add(enquiry_mm);
            }else {
            
                // Builds one row per report day. XMLAGG joins partner names as ",name" pieces
                // sorted by name, SUBSTR from position 2 drops the leading comma, and USE_CNT
                // counts the day's rows. Only the user is bound here, not the academy.
                sql = "/* use:WEB; method-name:"+getClass().getName()+" */" +
                        "SELECT TO_CHAR(UD.CHECK_DT, 'YYYY-MM-DD') CHECK_DT, SUBSTR(XMLAGG( XMLELEMENT(  x, ','||PM.NAME ) ORDER BY PM.NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_LIST, COUNT(UD.COMPANY_CD) USE_CNT FROM USER_DAILY_PARTNER_REPORT UD "
                        + "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = UD.COMPANY_CD "
                        + "WHERE UD.CHECK_DT BETWEEN ?||'-01' AND (ADD_MONTHS(TO_DATE(?||'-01', 'YYYY-MM-DD'), 1) -1) "
                        + "AND UD.USER_RAWID = ? "
                        + "GROUP BY CHECK_DT ";
    
                // The same month fills both date placeholders. With a YYYY-MM value the range runs
                // from day 01 to one day before the next month's first day, covering the whole
                // month.
                dataList.add(enquiry_mm);
                dataList.add(enquiry_mm);
                dataList.add(user_rawid);
            
            }
            
            rowset = das.select(null, sql, dataList);

        } catch (Exception e) {
            // Errors are only logged; callers see whatever rowset held when the exception
            // occurred.
            logger.error(e);
        }
    }

    public LinkedList<Object> getRowset() {
        return rowset;
    }
}
