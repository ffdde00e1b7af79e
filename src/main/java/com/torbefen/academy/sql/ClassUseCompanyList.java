/*
 * Loads, for one academy and month, a per-user list of how many companies each user used, grouped
 * by class. The constructor stores the filters and runs setClassUserUseCompanyList at once, so
 * getRowset returns finished rows right after construction. That method first reads the academy's
 * COIN_YN flag. It then picks one of two queries: a monthly coupon-total query when the flag is Y,
 * otherwise a query over daily partner reports. Both queries add MERGE_CNT, the number of rows
 * sharing each row's class, and the result replaces rowset.
 */
package com.torbefen.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 반별 업체 사용 리스트
 */
public class ClassUseCompanyList {
    private String sql = "";
    private DAS3 das = null;
    private Logger logger = Logger.getLogger(getClass());

    /**
     * Starts empty and is replaced by each select. After construction it holds the final query's
     * rows, or the single COIN_YN row if the second query fails, or stays empty if the first
     * select fails.
     */
    private LinkedList<Object> rowset = new LinkedList<Object>();

    // input
    private String academy_rawid = "";
    private String user_type = "";
    private String user_rawid = "";
    private String enquiry_mm = "";
    private String class_rawid = "";
    private String user_status = "";

    /**
     * 반별 사용자 업체 사용 리스트를 조회한다.
     */
    public ClassUseCompanyList(String academy_rawid, String user_type, String user_rawid, String user_status,  String enquiry_mm, String class_rawid) {
        this.academy_rawid = academy_rawid;
        this.user_type = user_type;
        this.user_rawid = user_rawid;
        this.user_status  = user_status;
        this.enquiry_mm = enquiry_mm;
        this.class_rawid = class_rawid;

        // The query runs inside the constructor and the method is private, so every filter must be
        // passed here; nothing can rerun it later.
        setClassUserUseCompanyList();
    }

    public LinkedList<Object> getRowset() {
        return rowset;
    }

    /**
     * Returns the same fixed success document whatever the query produced; rowset is not read.
     */
    public StringBuffer getXML() {
        StringBuffer xml = new StringBuffer();
        xml.append("<result><msg>00</msg><status>1</status></result>");
        return xml;
    }


    @SuppressWarnings("unchecked")
    private void setClassUserUseCompanyList() {

        LinkedList<String> dataList = new LinkedList<String>();

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            // COIN_YN is Y when PAY_CD is M, or when the coupon flag is Y and its start time has
            // already passed; every other case, including a future start, gives N.
            sql = "SELECT \n"
                + "CASE WHEN PAY_CD = 'M' THEN 'Y' \n"
                +"\tWHEN SM_COUPON_YN = 'Y' AND SM_COUPON_START_DT < SYSDATE THEN 'Y' \n"
                +"\tELSE 'N' \n"
                +"END COIN_YN \n"
                +"FROM ACADEMY_MST WHERE RAWID = ? \n"
                +"";
            dataList.add(academy_rawid);
            // query
            rowset = das.select(null, sql, dataList);
            dataList.clear();

            // Only the first row is read, since RAWID selects one academy. With no row, get(0)
            // throws and the catch logs it, so no list query runs.
            if( ((LinkedHashMap<String, String>)rowset.get(0)).get("coin_yn").equals("Y") ) {
                // Counts each user's COUPON_MONTHLY_TOTAL_TRX rows for the month. The left joins
                // keep users with no class (name shown as 미배정) or no usage (count 0). The CODE_MST
                // join is inner, so a user whose status code has no USER_STATUS_CD entry is left
                // out.
                sql = "SELECT CLASS_RAWID, CLASS_NAME, RAWID, NAME, USER_ID, \n"
                    + "USER_STATUS, COMPANY_COUNT CNT,  \n"
                    + "COUNT(RAWID) OVER (PARTITION BY CLASS_RAWID) MERGE_CNT \n"
                    + "FROM ( \n"
                    + "    SELECT CM.RAWID CLASS_RAWID, NVL(CM.CLASS_NAME, '미배정') CLASS_NAME, UM.RAWID, \n"
                    + "    UM.NAME, UM.USER_ID, CM3.NAME USER_STATUS, \n"
                    + "    NVL(COUNT(CM2.COMPANY_CD), 0) COMPANY_COUNT \n"
                    + "    FROM ACADEMY_MST AM \n"
                    + "    INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID \n"
                    + "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID \n"
                    + "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
                    + "    LEFT JOIN COUPON_MONTHLY_TOTAL_TRX CM2 ON CM2.ACADEMY_RAWID = AM.RAWID \n"
                    + "    AND CM2.USER_RAWID = UM.RAWID AND CM2.CHECK_MONTH = ? \n"
                    + "    INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'USER_STATUS_CD' AND CM3.CODE = UM.USER_STATUS_CD \n"
                    + "    WHERE AM.RAWID = ? \n"
                    + "    GROUP BY CM.RAWID, CM.CLASS_NAME, UM.RAWID, UM.NAME, CM3.NAME, UM.USER_ID \n"
                    + ") \n"
                    ;
                // CHECK_MONTH is compared without the hyphen, so a YYYY-MM value becomes YYYYMM.
                // Bind order is month, then academy, then the optional class.
                dataList.add(enquiry_mm.replace("-", ""));
                dataList.add(academy_rawid);
                // -1 selects users with no class link, % keeps every class, and any other value is
                // matched exactly and adds a third bind.
                if( class_rawid.equals("-1") ) {
                    sql += "WHERE CLASS_RAWID IS NULL \n";
                }else if( !class_rawid.equals("%") ){
                    sql += "WHERE CLASS_RAWID = ? \n";
                    dataList.add(class_rawid);
                }
                sql += "ORDER BY NAME \n";

            }else{
                
                // Counts distinct companies per user for the month, because the inner query groups
                // by user and company first, so repeat days count once. Here enquiry_mm is bound
                // as is against TO_CHAR(..., 'YYYY-MM'), so it must keep its hyphen. NVL maps a
                // missing class to -1 so that the outer filter can select unassigned users.
                sql = "/* use:WEB; method-name:"+getClass().getName()+" */" +
                        "SELECT CLASS_RAWID, NVL(CLASS_NAME, '미배정') CLASS_NAME, RAWID, NAME, USER_ID, USER_STATUS, NVL (CNT, 0) CNT, "
                    + "COUNT (RAWID) OVER (PARTITION BY CLASS_RAWID) MERGE_CNT "
                    + "FROM ( "
                    + "      SELECT UM.RAWID, UM.USER_ID, UM.NAME, NVL(B.CLASS_RAWID, -1) CLASS_RAWID, "
                    + "    B.CLASS_NAME, A.CNT, UM.USER_STATUS_CD, "
                    + "\t CASE "
                    + "\t\t WHEN UM.USER_STATUS_CD = '00' THEN '승인대기' "
                    + "\t\t WHEN UM.USER_STATUS_CD = '01' THEN '사용중' "
                    + "\t\t WHEN UM.USER_STATUS_CD = '02' THEN '삭제' "
                    + "\t\t WHEN UM.USER_STATUS_CD = '03' THEN '사용중지' "
                    + "\t END USER_STATUS "
                    + "    FROM USER_MST UM "
                    + "    LEFT JOIN ( "
                    + "  \t\t SELECT RAWID, COUNT(COMPANY_CD) CNT FROM ( "
                    + "\t         SELECT UM.RAWID, UD.COMPANY_CD"
                    + "    \t     FROM USER_DAILY_PARTNER_REPORT UD "
                    + "\t\t\t INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID LIKE ? AND CU.USER_RAWID = UD.USER_RAWID "
                    + "       \t INNER JOIN USER_MST UM ON UM.RAWID = UD.USER_RAWID "
                    + "\t\t\t AND UM.USER_STATUS_CD LIKE ? "
                    + "\t         AND UM.ACADEMY_RAWID = ? "
                    + "\t         WHERE TO_CHAR(UD.CHECK_DT, 'YYYY-MM') = ? "
                    + "\t         GROUP BY UM.RAWID, UD.COMPANY_CD "
                    + "\t \t )"
                    + "\t \t GROUP BY RAWID "
                    + "    ) A ON A.RAWID = UM.RAWID "
                    + "    LEFT JOIN ( "
                    + "        SELECT CU.USER_RAWID, CM.RAWID CLASS_RAWID, "
                    + "        CM.CLASS_NAME "
                    + "        FROM CLASS_MST CM "
                    + "        INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID "
                    + "        WHERE ";
                    // "A" and "AT" filter classes by academy, all other types by tutor. The bind
                    // below must pick the same value.
                    if( user_type.equals("A") || user_type.equals("AT") ) {
                        sql += "CM.ACADEMY_RAWID = ? ";
                    }else{
                        sql += "CM.TUTOR_RAWID = ? ";
                    }
                    sql += "AND CM.CLASS_KIND_CD = ? ";
                    // "%" and "-1" both skip the class filter in subquery B. The bind below must use the
                    // same test.
                    if( !class_rawid.equals("%") && !class_rawid.equals("-1")) {
                        sql += "        AND CM.RAWID = ? ";
                    }
                    sql += "    ) B ON B.USER_RAWID = UM.RAWID "
                    + "    WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD LIKE ? "
                    + "    ORDER BY CNT DESC "
                    + ") ";
                    // Only "%" drops the outer filter; "-1" keeps it to match the NVL value. The
                    // last bind below mirrors this.
                    if( !class_rawid.equals("%") ) {
                        sql += "WHERE CLASS_RAWID = ? ";
                    }
                    sql += "ORDER BY CLASS_NAME, NAME, CNT ASC ";


                    // Binds follow placeholder order. Subquery A takes class LIKE, status LIKE,
                    // academy and month. B takes the owner and class kind NC, then the outer
                    // select takes academy and status, then the optional filters. Example: % gives
                    // 8 binds, -1 gives 9 and a class id such as 12 gives 10.
                    dataList.add(class_rawid);
                    dataList.add(user_status);
                    dataList.add(academy_rawid);
                    dataList.add(enquiry_mm);
                    dataList.add( (user_type.equals("A") || user_type.equals("AT")) ? academy_rawid  : user_rawid );
                    dataList.add("NC");
                    if( !class_rawid.equals("%") && !class_rawid.equals("-1"))
                        dataList.add(class_rawid);
                    dataList.add(academy_rawid);
                    dataList.add(user_status);
                    if( !class_rawid.equals("%") )
                        dataList.add(class_rawid);
            }

            // Runs whichever query was built; on failure the exception is only logged and rowset
            // keeps its previous value.
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
