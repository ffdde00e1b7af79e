/*
 * Builds the data behind admin reports on academy usage: per-academy student and coin counts with
 * weekly use cells, per-consultant and per-franchise totals, and lists of consultants, franchises
 * and their academies. The constructor opens a DAS3 handle for the database named in AppConfig and
 * reads the configured codes. Every method then builds one Oracle SQL string, binds any values in
 * the order of its ? placeholders and returns das.select's rows. getConsultantList,
 * getConAcademyList and getConFranList reuse the instance's dataList and clear it first, while
 * getAcademyUseCount and getTotalAcademyCount build their own lists. Every method catches any
 * exception, logs it and returns its starting value, an empty list or an empty string.
 */
package com.torbefen.admin.action;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class Admin_AcademyUserAction {
    /**
     * Query handle for the database named in AppConfig, created once in the constructor and used
     * by every method. If the constructor's lookup throws, it stays null; each later select then
     * fails inside its method's try block, is logged, and the method returns its empty default.
     */
    private DAS3 das = null;
    private Logger logger = Logger.getLogger(this.getClass());
    private String franchise_cd = "";
    /**
     * Configured organization type code, read once in the constructor and bound by
     * getTotalAcademyCount. getAcademyUseCount does not read this field; it asks AppConfig again
     * through a local variable of the same name.
     */
    private String organization_type_cd = "";
    /**
     * Bind list shared by getConsultantList, getConAcademyList and getConFranList. It lives as
     * long as the instance, so each of those methods clears it before adding values, and its
     * contents after a call are that call's binds. The clear-then-add sequence assumes no other
     * call on this instance is filling it at the same moment.
     */
    private LinkedList dataList = new LinkedList();

    /**
     * Looks up the database name, franchise code and organization code in that order. An exception
     * at any step is logged and leaves the remaining fields at their initial values, so the object
     * is still created and later queries return their defaults.
     */
    public Admin_AcademyUserAction() {
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            franchise_cd = AppConfig.getInstance().getFranchiseCd();
            organization_type_cd = AppConfig.getInstance().getOrgCd();
        } catch (Exception e) {
            logger.error(e);
        }
    } // Admin_AcademyUserAction

    /*
    * 전체 학원장 리스트 및 학원과 사용학생 데이터
    * */
    public LinkedList<Object> getAcademyUseCount(String franchise_cd, String con_rawid, String from_dt, String end_dt) {
        // Returned as an empty list when building or running the query throws.
        LinkedList<Object> rowset = new LinkedList<Object>();

        // A local list shadowing the shared field, so this method's binds do not touch the
        // dataList that the other methods clear and refill.
        LinkedList<String> dataList = new LinkedList<String>();
        // Read from AppConfig on every call rather than taken from the field; it becomes the
        // second bind value, for AM.ORGANIZATION_TYPE_CD.
        String organization_type_cd = AppConfig.getInstance().getOrgCd();
        String sql = "";

        String where_franchise = "";
        String where_consultant = "";
        String where_period = "";

        // con_rawid "%" means any consultant, so no filter is added. "" means only academies with no
        // consultant assigned. Any other value is bound as the consultant RAWID. The bind below
        // follows the same test, and the two must stay in step.
        if(con_rawid.equals("%") || con_rawid.equals("")){
            where_consultant = "";
            if(con_rawid.equals("")){
                where_consultant = "AND AM.CONSULTANT_RAWID IS NULL";
            }
        }else {
            where_consultant = "AND AM.CONSULTANT_RAWID = ?";
        }

        // The bound value is always "N" (see the binds below). "N" therefore selects academies whose code
        // equals "N", and any other franchise_cd selects every academy whose code is not "N".
        if(franchise_cd.equals("N")){
            where_franchise = "AM.FRANCHISE_CD = ? ";
        }else {
            where_franchise = "AM.FRANCHISE_CD <> ? ";
        }

        // An empty from_dt falls back to a window computed in SQL, from 35 days before today
        // (exclusive) up to today, adds no placeholders, and ignores end_dt. A non-empty from_dt
        // adds two placeholders, filled later with from_dt and end_dt, giving the half-open range
        // (from_dt, end_dt]. The SQL fallback builds both bounds as 'YYYY-MM-DD' text.
        if(from_dt.equals("")){
            where_period = "CHECK_DT > TO_CHAR(SYSDATE - 35, 'YYYY-MM-DD') AND CHECK_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD')";
        }else {
            where_period = "CHECK_DT > ? AND CHECK_DT <= ? ";
        }
        // The query joins two parts on academy RAWID: A, one row per academy with its counts, and
        // B, the academy's weekly rows from WEEKLY_USER_TRX folded into two strings of table
        // cells. B is left-joined, so academies with no weekly rows in the period still appear,
        // with null TD_WEEK and TD_CONTENT.
        try {
            // In A, the LEFT JOINs keep academies with no students or coupons; their UM and UC
            // columns are null, fail every CASE and add 0. COIN_* sums count today's 'NC' coupon
            // rows, NOTCOIN_* sums count active students of non-coupon academies, and CALL_CNT
            // counts user rows on paid, undeleted 'AC' call purchases whose range includes today.
            // In B, a positive MARGIN_COUNT gives a red cell with ▲ and a negative one a blue cell
            // with ▼, while zero or null gives a plain '-'. Cells are concatenated newest week
            // first.
            sql = "SELECT A.*, B.TD_WEEK, B.TD_CONTENT \n" +
                    "FROM ( \n" +
                    "    SELECT /*+ USE_HASH(SCC,UC,UM) */ NVL(CM.AREA_NAME, '미편성') AREA_NAME, NVL(CM.NAME, '미편성') NAME,  \n" +
                    "    CM.RAWID CON_RAWID, AM.NAME ACADEMY_NAME, AM.RAWID, AM.IS_USED, \n" +
                    "\t TO_CHAR(AM.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, TO_CHAR(AM.SM_COUPON_START_DT, 'YYYY-MM-DD') SM_COUPON_START_DT, \n" +
                    "\t NVL(AM.USER_COUNT, 0) USER_TOTAL, \n" +
                    "   /* 현재 코인 사용중인 모든 학생(학원이 사용중, 쿠폰사용, user_coupon_trx에 현재날짜로 있는것) */ \n" +
                    "    SUM( \n" +
                    "        CASE \n" +
                    "            WHEN AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND AM.SM_COUPON_YN = 'Y' \n" +
                    "            AND UC.APPLY_DAY = TO_CHAR(SYSDATE, 'YYYYMMDD') \n" +
                    "            THEN 1 \n" +
                    "            ELSE 0 \n" +
                    "        END  \n" +
                    "    ) COIN_USE_CNT, \n" +
                    "    /* 코인 무료 사용 학생(학원이 사용중, 쿠폰사용, user_coupon_trx에 현재날짜로 있는것, TUTOR_YN = 'Y') */ \n" +
                    "    SUM( \n" +
                    "        CASE \n" +
                    "            WHEN AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND AM.SM_COUPON_YN = 'Y' \n" +
                    "            AND UM.TUTOR_YN = 'Y' \n" +
                    "            AND UC.APPLY_DAY = TO_CHAR(SYSDATE, 'YYYYMMDD') \n" +
                    "            THEN 1 \n" +
                    "            ELSE 0 \n" +
                    "        END  \n" +
                    "    )COIN_FREE_CNT, \n" +
                    "    /* 코인 무료사용 기간 학생(학원이 사용중, 쿠폰사용, user_coupon_trx에 현재날짜로 있는것, TUTOR_YN = 'N', SM_COUPON_START_DT가 현재날짜보다 큰것) */ \n" +
                    "    SUM( \n" +
                    "        CASE \n" +
                    "            WHEN AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND AM.SM_COUPON_YN = 'Y' AND AM.SM_COUPON_START_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
                    "            AND UC.APPLY_DAY = TO_CHAR(SYSDATE, 'YYYYMMDD') \n" +
                    "            AND UM.TUTOR_YN = 'N' \n" +
                    "            THEN 1 \n" +
                    "            ELSE 0 \n" +
                    "        END \n" +
                    "    ) COIN_FREE_PERIOD_CNT, \n" +
                    "    /* 코인 환불학생(학원이 사용중, 쿠폰사용, user_coupon_trx에 현재날짜로 있는것, 필수사용상태인데 학생상태가 퇴원인경우)  */ \n" +
                    "    SUM( \n" +
                    "        CASE \n" +
                    "            WHEN AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND AM.SM_COUPON_YN = 'Y' \n" +
                    "            AND UC.APPLY_DAY = TO_CHAR(SYSDATE, 'YYYYMMDD') \n" +
                    "\t\t\t AND UM.USER_STATUS_CD = '05' \n" +
                    "            THEN 1 \n" +
                    "            ELSE 0 \n" +
                    "        END \n" +
                    "    ) COIN_REFUND_CNT, \n" +
                    "    /* 구 과금제 사용 학생 */ \n" +
                    "    SUM( \n" +
                    "        CASE \n" +
                    "            WHEN AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND AM.SM_COUPON_YN = 'N' \n" +
                    "            AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' THEN 1 \n" +
                    "            ELSE 0 \n" +
                    "        END \n" +
                    "    ) NOTCOIN_USE_CNT, \n" +
                    "    /*  구 과금제 무료 사용 학생 TUTOR_YN = 'Y' */ \n" +
                    "    SUM( \n" +
                    "        CASE \n" +
                    "            WHEN AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND AM.SM_COUPON_YN = 'N' \n" +
                    "            AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'Y' THEN 1 \n" +
                    "            ELSE 0 \n" +
                    "        END \n" +
                    "    ) NOTCOIN_FREE_USE_CNT, \n" +
                    "    NVL(SCC.CALL_CNT, 0) CALL_CNT \n" +
                    "    FROM ACADEMY_MST AM \n" +
                    "    LEFT JOIN CONSULTANT_MST CM ON CM.RAWID = AM.CONSULTANT_RAWID \n" +
                    "    LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_TYPE_CD = 'S' \n" +
                    "    LEFT JOIN (SELECT * FROM USER_COUPON_TRX WHERE APPLY_DAY = TO_CHAR(SYSDATE, 'YYYYMMDD'))UC ON UC.ACADEMY_RAWID = AM.RAWID  \n" +
                    "    AND UC.USER_RAWID = UM.RAWID \n" +
                    "\t AND UC.COUPON_TYPE = 'NC' \n" +
                    "    LEFT JOIN ( \n" +
                    "        SELECT SP.ACADEMY_RAWID, COUNT(SU.USER_RAWID) CALL_CNT \n" +
                    "\t\t FROM ( SELECT * FROM SCALL_PAY_TRX WHERE CALL_CLASS_CD = 'AC' AND PAY_YN = 'Y' AND DEL_YN = 'N' \n" +
                    "\t\t AND START_DT <= TO_CHAR(SYSDATE,'YYYY-MM-DD') AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD'))SP \n" +
                    "        INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID \n" +
                    "        GROUP BY SP.ACADEMY_RAWID \n" +
                    "    ) SCC ON SCC.ACADEMY_RAWID = AM.RAWID \n" +
                    "    WHERE " + where_franchise + " AND AM.ORGANIZATION_TYPE_CD = ? \n" +
                    "    AND AM.BILL_YN = ? \n" + where_consultant +
                    "    GROUP BY CM.AREA_NAME, CM.NAME, AM.NAME, AM.RAWID, AM.IS_USED, CM.RAWID, SCC.CALL_CNT, \n" +
                    "\t AM.CREATE_DT, AM.SM_COUPON_START_DT, AM.USER_COUNT \n" +
                    "    ORDER BY CM.AREA_NAME, AM.IS_USED, AM.NAME \n" +
                    ") A \n" +
                    "LEFT JOIN ( \n" +
                    "    SELECT ACADEMY_RAWID, \n" +
                    "    TO_CHAR(XMLAGG(XMLELEMENT(x, '<TD CLASS=''date_style''>'||WEEK||'</TD>') ORDER BY ACADEMY_RAWID, WEEK DESC).EXTRACT('//text()').GetStringVal()) TD_WEEK, \n" +
                    "    XMLAGG(XMLELEMENT(x, '<TD CLASS=''date_style''>'||DAY_CONTENT||'</TD>') ORDER BY ACADEMY_RAWID, WEEK DESC).EXTRACT('//text()').GetStringVal() TD_CONTENT \n" +
                    "    FROM ( \n" +
                    "        SELECT ACADEMY_RAWID, \n" +
                    "        TO_CHAR(CHECK_DT, 'MM-DD') WEEK,  \n" +
                    "        CASE \n" +
                    "            WHEN MARGIN_COUNT > 0 THEN '<FONT COLOR=''RED''><B>'||USE_COUNT||'</B><BR />(▲<B>'||MARGIN_COUNT||'</B>)</FONT>' \n" +
                    "            WHEN MARGIN_COUNT < 0 THEN '<FONT COLOR=''BLUE''><B>'||USE_COUNT||'</B><BR />(▼<B>'||MARGIN_COUNT||'</B>)</FONT>' \n" +
                    "            ELSE '<B>'||USE_COUNT||'</B><BR />(<B>-</B>)' \n" +
                    "        END DAY_CONTENT \n" +
                    "        FROM (SELECT * FROM WEEKLY_USER_TRX \n" +
                    "\t\t WHERE " + where_period + " \n" +
                    "    ))WU \n" +
                    "    GROUP BY ACADEMY_RAWID \n" +
                    ") B ON B.ACADEMY_RAWID = A.RAWID \n" +
                    "ORDER BY A.AREA_NAME, A.IS_USED, A.NAME \n";

            // Binds follow the ? order in the text: franchise, organization, BILL_YN, then the
            // optional consultant, then the optional period. For example, con_rawid '%' with
            // from_dt set gives ['N', org, 'Y', from_dt, end_dt], and con_rawid '12' with from_dt
            // empty gives ['N', org, 'Y', '12'].
            dataList.add("N");//학원 코드(본부)
            dataList.add(organization_type_cd);//기/은/중/초 구분
            dataList.add("Y");//계약서 유무
            // Must mirror the test above. If a consultant value is bound when no placeholder was
            // added, or the reverse, every later bind shifts by one.
            if(!con_rawid.equals("%") && !con_rawid.equals("")){
                dataList.add(con_rawid);
            }
            // 조회 기간은 쿼리 뒤쪽에 있으므로 마지막에 바인딩
            if(!from_dt.equals("")){
                dataList.add(from_dt);
                dataList.add(end_dt);
            }
            // Rows are sorted by the NVL'd area name, IS_USED and consultant name, so academies
            // without a consultant sort under the fixed label that NVL supplies.
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }
        return rowset;
    }

    /**
     * Counts contracted (BILL_YN 'Y') academies of the configured organization type whose
     * franchise code matches franchise_cd as a LIKE pattern. '%' counts every franchise, and 'N'
     * counts only code 'N'. Returns the count as text, or an empty string if the query or the
     * reading of its result throws.
     */
    public String getTotalAcademyCount(String franchise_cd) {
        String total_count = "";
        try {
            LinkedList<String> dataList = new LinkedList<String>();
            String sql = "SELECT COUNT(*) TOTAL_CNT FROM ACADEMY_MST \n" +
                    "WHERE BILL_YN = ? AND FRANCHISE_CD LIKE ? AND ORGANIZATION_TYPE_CD = ? \n";
            dataList.add("Y");//계약서 유무
            dataList.add(franchise_cd);
            dataList.add(organization_type_cd);
            // COUNT(*) without GROUP BY returns exactly one row, so get(0) finds it. The row is
            // read as a LinkedHashMap, and the value is fetched by the lower-case label
            // 'total_cnt'.
            total_count = ((LinkedHashMap) (das.select(null, sql, dataList).get(0))).get("total_cnt").toString();
        } catch (Exception e) {
            logger.error(e);
        }
        return total_count;
    }

    /**
     * One row per consultant of franchise 'N' and type 'AC', with academy and student totals.
     * Exceptions are logged and give an empty list.
     */
    public LinkedList<Object> getAcademyList(){
        LinkedList<Object> academy_rowset = new LinkedList<Object>();
        // The main query starts from CONSULTANT_MST and left-joins four per-consultant aggregates,
        // A to D. A consultant with no academies or calls therefore still gets a row, with zeros
        // from NVL.
        try {
            // A counts each 'N'/'AC' academy that has a consultant. It is used when the UNION
            // finds at least one active student for it, through an applied coupon for coupon
            // academies or directly for the others. Otherwise, including every academy whose
            // IS_USED is not 'A', it counts as not used. B adds up free (TUTOR_YN 'Y') and paid
            // (TUTOR_YN 'N') active students of active academies by the same two routes, then sums
            // the two UNION branches per consultant. C and D count distinct academies and distinct
            // active students on paid, undeleted 'AC' call purchases whose dates include today.
            String sql = "SELECT CM.AREA_NAME, CM.NAME, CM.RAWID,   \n" +
                    "NVL(A.USE_COUNT, 0) USE_ACADEMY, NVL(A.NOT_USE_COUNT, 0) NO_USE_ACADEMY  \n" +
                    ", NVL(B.FREE_COUNT, 0) NO_USER_TOTAL, NVL(B.PAYED_COUNT, 0) USER_TOTAL  \n" +
                    ", NVL(C.USE_CALL_ACADEMY_COUNT, 0) CALL_ACA_CNT  \n" +
                    ", NVL(D.USE_CALL_USER_COUNT, 0) CALL_USER_CNT  \n" +
                    ", CM.FRANCHISE_CD, CM.ORGANIZATION_TYPE_CD \n" +
                    "FROM CONSULTANT_MST CM  \n" +
                    "LEFT JOIN (  \n" +
                    "    SELECT AM.CONSULTANT_RAWID \n" +
                    "    , SUM(DECODE(A.USE_COUNT, NULL, 1, 0)) NOT_USE_COUNT \n" +
                    "    , SUM(DECODE(A.USE_COUNT, NULL, 0, 1)) USE_COUNT \n" +
                    "    FROM ACADEMY_MST AM \n" +
                    "    LEFT JOIN ( \n" +
                    "        SELECT AM.RAWID, AM.CONSULTANT_RAWID, COUNT(UM.RAWID) USE_COUNT \n" +
                    "        FROM ACADEMY_MST AM \n" +
                    "        INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID \n" +
                    "        AND UM.USER_STATUS_CD = '01' \n" +
                    "        INNER JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = AM.RAWID \n" +
                    "        AND UC.USER_RAWID = UM.RAWID AND UC.CP_APPLY_YN = 'Y' \n" +
                    "        WHERE AM.SM_COUPON_YN = 'Y' AND AM.IS_USED = 'A' \n" +
                    "        AND AM.FRANCHISE_CD = 'N' AND AM.ORGANIZATION_TYPE_CD = 'AC' \n" +
                    "        /* 본부장 미편성 학원 제외 */AND AM.CONSULTANT_RAWID IS NOT NULL \n" +
                    "        GROUP BY AM.RAWID, AM.CONSULTANT_RAWID \n" +
                    "        UNION ALL \n" +
                    "        SELECT AM.RAWID, AM.CONSULTANT_RAWID, COUNT(UM.RAWID) USE_COUNT \n" +
                    "        FROM ACADEMY_MST AM \n" +
                    "        INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID \n" +
                    "        AND UM.USER_STATUS_CD = '01' \n" +
                    "        WHERE AM.SM_COUPON_YN = 'N' AND AM.IS_USED = 'A' \n" +
                    "        AND AM.FRANCHISE_CD = 'N' AND AM.ORGANIZATION_TYPE_CD = 'AC' \n" +
                    "        /* 본부장 미편성 학원 제외 */AND AM.CONSULTANT_RAWID IS NOT NULL \n" +
                    "        GROUP BY AM.RAWID, AM.CONSULTANT_RAWID \n" +
                    "    ) A ON A.RAWID = AM.RAWID \n" +
                    "    WHERE AM.FRANCHISE_CD = 'N' AND AM.ORGANIZATION_TYPE_CD = 'AC' \n" +
                    "    AND AM.CONSULTANT_RAWID IS NOT NULL \n" +
                    "    GROUP BY AM.CONSULTANT_RAWID \n" +
                    ") A ON A.CONSULTANT_RAWID = CM.RAWID  \n" +
                    "LEFT JOIN (  \n" +
                    "    SELECT CONSULTANT_RAWID, SUM(FREE_COUNT) FREE_COUNT, SUM(PAYED_COUNT) PAYED_COUNT  \n" +
                    "    FROM (  \n" +
                    "        /* 본부장별 코인 사용 학원의 유/무료 학생 수 */  \n" +
                    "        SELECT CONSULTANT_RAWID, SUM(FREE) FREE_COUNT, SUM(PAYED) PAYED_COUNT  \n" +
                    "        FROM (  \n" +
                    "            SELECT AM.CONSULTANT_RAWID  \n" +
                    "            , CASE  \n" +
                    "            /* 무료 사용 */  \n" +
                    "                WHEN UM.USER_STATUS_CD = '01' AND UC.CP_APPLY_YN = 'Y' AND UM.TUTOR_YN = 'Y' THEN 1  \n" +
                    "                ELSE 0  \n" +
                    "            END FREE  \n" +
                    "            , CASE  \n" +
                    "            /* 유료 사용 */  \n" +
                    "                WHEN UM.USER_STATUS_CD = '01' AND UC.CP_APPLY_YN = 'Y' AND UM.TUTOR_YN = 'N' THEN 1  \n" +
                    "                ELSE 0  \n" +
                    "            END PAYED  \n" +
                    "            FROM ACADEMY_MST AM  \n" +
                    "            INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID  \n" +
                    "            INNER JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = AM.RAWID  \n" +
                    "            AND UC.USER_RAWID = UM.RAWID  \n" +
                    "            WHERE AM.FRANCHISE_CD = 'N' AND AM.ORGANIZATION_TYPE_CD = 'AC'  \n" +
                    "            AND AM.SM_COUPON_YN = 'Y' AND AM.IS_USED = 'A'  \n" +
                    "            /* 본부장 키가 없으면 제외 */AND AM.CONSULTANT_RAWID IS NOT NULL  \n" +
                    "        )  \n" +
                    "        GROUP BY CONSULTANT_RAWID  \n" +
                    "        UNION ALL  \n" +
                    "        /* 본부장 별 코인 미사용 학원의 유/무료 학생 수  */  \n" +
                    "        SELECT CONSULTANT_RAWID  \n" +
                    "        , SUM(FREE) FREE_COUNT, SUM(PAYED) PAYED_COUNT  \n" +
                    "        FROM (  \n" +
                    "            SELECT AM.CONSULTANT_RAWID  \n" +
                    "            , CASE  \n" +
                    "                WHEN UM.USER_STATUS_CD = '01' AND UM.TUTOR_YN = 'Y' THEN 1  \n" +
                    "                ELSE 0  \n" +
                    "            END FREE  \n" +
                    "            , CASE  \n" +
                    "                WHEN UM.USER_STATUS_CD = '01' AND UM.TUTOR_YN = 'N' THEN 1  \n" +
                    "                ELSE 0  \n" +
                    "            END PAYED  \n" +
                    "            FROM ACADEMY_MST AM  \n" +
                    "            INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID  \n" +
                    "            WHERE AM.FRANCHISE_CD = 'N' AND AM.ORGANIZATION_TYPE_CD = 'AC'  \n" +
                    "            AND AM.SM_COUPON_YN = 'N' AND AM.IS_USED = 'A'  \n" +
                    "             /* 본부장 키가 없으면 제외 */AND AM.CONSULTANT_RAWID IS NOT NULL  \n" +
                    "        )  \n" +
                    "        GROUP BY CONSULTANT_RAWID  \n" +
                    "    )  \n" +
                    "    GROUP BY CONSULTANT_RAWID  \n" +
                    ") B ON B.CONSULTANT_RAWID = CM.RAWID  \n" +
                    "LEFT JOIN (  \n" +
                    "    /* 본부장별 SM 콜 사용 학원의 수 */  \n" +
                    "    SELECT AM.CONSULTANT_RAWID, COUNT(DISTINCT SP.ACADEMY_RAWID) USE_CALL_ACADEMY_COUNT  \n" +
                    "    FROM SCALL_PAY_TRX SP  \n" +
                    "    INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID  \n" +
                    "    INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID  \n" +
                    "    AND UM.USER_STATUS_CD = '01'  \n" +
                    "    INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID  \n" +
                    "    WHERE SP.PAY_YN = 'Y' AND SP.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')  \n" +
                    "    AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' /* 본부장 미편성 학원 제외 */ AND AM.CONSULTANT_RAWID IS NOT NULL  \n" +
                    "    GROUP BY AM.CONSULTANT_RAWID  \n" +
                    ") C ON C.CONSULTANT_RAWID = CM.RAWID  \n" +
                    "LEFT JOIN (  \n" +
                    "    /*  본부장 별 SMCALL 사용 학생 수  */  \n" +
                    "    SELECT AM.CONSULTANT_RAWID, COUNT(DISTINCT UM.RAWID) USE_CALL_USER_COUNT   \n" +
                    "    FROM SCALL_PAY_TRX SP  \n" +
                    "    INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID  \n" +
                    "    INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID  \n" +
                    "    AND UM.USER_STATUS_CD = '01'  \n" +
                    "    INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID  \n" +
                    "    WHERE SP.PAY_YN = 'Y' AND SP.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')  \n" +
                    "    AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' /* 본부장 미편성 학원 제외 */ AND AM.CONSULTANT_RAWID IS NOT NULL  \n" +
                    "    GROUP BY AM.CONSULTANT_RAWID  \n" +
                    ") D ON D.CONSULTANT_RAWID = CM.RAWID  \n" +
                    "WHERE CM.ORGANIZATION_TYPE_CD = 'AC' AND FRANCHISE_CD = 'N' AND CM.DEL_YN = 'N'  \n" +
                    "ORDER BY CM.AREA_NAME  \n";
            // The SQL has no placeholders, so no bind list is passed.
            academy_rowset = das.select(null, sql, null);
        } catch (Exception e) {
            logger.error(e);
        }
        return academy_rowset;
    }//getAcademyList

    /**
     * Lists undeleted 'AC' consultants of franchise f_cd, ordered by area. Failures are logged and
     * return an empty list.
     */
    public LinkedList<Object> getConsultantList(String f_cd){
        LinkedList<Object> con_rowset = new LinkedList<Object>();
        try {
            String sql = " SELECT RAWID , AREA_NAME , NAME , USER_ID  FROM CONSULTANT_MST  WHERE DEL_YN ='N' " +
                    " AND FRANCHISE_CD = ?  AND ORGANIZATION_TYPE_CD ='AC'  ORDER BY AREA_NAME ";

            // dataList is the instance's shared list, and clearing it first leaves f_cd as the
            // only bind, matching the single placeholder. Without the clear, values left by an
            // earlier getConsultantList, getConAcademyList or getConFranList call would be bound
            // ahead of it.
            dataList.clear();

            dataList.add(f_cd);
            con_rowset = das.select(null, sql, dataList);
        }catch (Exception e){
            logger.error(e);
        }

        return con_rowset;
    }//getConsultantList

    /**
     * Lists every academy assigned to consultant con_rawid, ordered by name. Each row has a status
     * label, dates, paid and free student counts, the current call user count and five weekly
     * cells, D1 to D5. con_rawid fills all three placeholders.
     */
    public LinkedList<Object> getConAcademyList(String con_rawid){
        // Returned empty on any failure. USER_TOTAL and NO_USER_TOTAL have no NVL, so an academy
        // without students returns them as null, while CALL_USER_CNT defaults to 0.
        LinkedList<Object> aca_rowset = new LinkedList<Object>();
        // IS_USED is replaced by a display label. The first CASE branch also needs DEL_YN 'N', so
        // a deleted 'A' academy and any unlisted code fall to the ELSE label. SM_COUPON_START_DT
        // falls back to BILL_START_DT. A counts each active student of an active academy once, as
        // paid (TUTOR_YN 'N') or free (TUTOR_YN 'Y'); for coupon academies the coupon also needs
        // CP_APPLY_YN 'Y'. A's self-comparison on CONSULTANT_RAWID is true only when the value is
        // not null, so A spans all academies with a consultant, and the outer filter narrows the
        // result to one.
        try {
            // C pivots weekly use into D1 to D5. The CONNECT BY source yields levels 1 to 5. For
            // each level, base_dt is the day numbered 6 by TO_CHAR(...,'d') in a reference week,
            // minus 0, 7, 14, 21 or 28 days. While today's number is below 6, the reference week
            // is last week: on day 3, (sysdate-7) - 3 + 6 = sysdate-4. From day 6 on, it is this
            // week: sysdate - 6 + 6 = sysdate. Each base_dt is matched to CHECK_DT as 'yyyy-mm-dd'
            // text, which drops the time of day.
            String sql = "SELECT AM.RAWID, AM.NAME, AM.CONSULTANT_RAWID \n" +
                    ", CASE \n" +
                    "    WHEN AM.DEL_YN = 'N' AND AM.IS_USED = 'A' THEN '사용' \n" +
                    "    WHEN AM.IS_USED = 'W' THEN '<font color=\"red\">승인대기</font>' \n" +
                    "    WHEN AM.IS_USED = 'C' THEN '<font color=\"red\">사용중지</font>' \n" +
                    "    WHEN AM.IS_USED = 'CC' THEN '<font color=\"red\">사용거절</font>' \n" +
                    "    WHEN AM.IS_USED = 'CR' THEN '<font color=\"red\">계약철회</font>' \n" +
                    "    WHEN AM.IS_USED = 'UR' THEN '<font color=\"red\">계약해지</font>' \n" +
                    "    ELSE '<font color=\"red\">승인대기</font>' \n" +
                    "END IS_USED \n" +
                    ", TO_CHAR(AM.CREATE_DT, 'YYYY-MM-DD') CREATE_DT \n" +
                    ", TO_CHAR(NVL(SM_COUPON_START_DT, BILL_START_DT), 'YYYY-MM-DD') SM_COUPON_START_DT \n" +
                    ", A.PAYED USER_TOTAL, A.FREE NO_USER_TOTAL \n" +
                    ", NVL(B.SCALL_COUNT, 0) CALL_USER_CNT \n" +
                    ", C.D1, C.D2, C.D3, C.D4, C.D5 \n" +
                    "FROM ACADEMY_MST AM \n" +
                    "LEFT JOIN ( \n" +
                    "    /*학생의 유무료 구분 */ \n" +
                    "    SELECT AM.RAWID \n" +
                    "    , SUM( \n" +
                    "    CASE \n" +
                    "        WHEN AM.IS_USED = 'A' AND AM.SM_COUPON_YN = 'Y' AND UM.USER_STATUS_CD = '01' AND UC.CP_APPLY_YN = 'Y' AND UM.TUTOR_YN = 'N' THEN 1 \n" +
                    "        WHEN AM.IS_USED = 'A' AND AM.SM_COUPON_YN = 'N' AND UM.USER_STATUS_CD = '01' AND UM.TUTOR_YN = 'N' THEN 1 \n" +
                    "        ELSE 0 \n" +
                    "    END ) PAYED \n" +
                    "    , SUM( \n" +
                    "    CASE \n" +
                    "        WHEN AM.IS_USED = 'A' AND AM.SM_COUPON_YN = 'Y' AND UM.USER_STATUS_CD = '01' AND UC.CP_APPLY_YN = 'Y' AND UM.TUTOR_YN = 'Y' THEN 1 \n" +
                    "        WHEN AM.IS_USED = 'A' AND AM.SM_COUPON_YN = 'N' AND UM.USER_STATUS_CD = '01' AND UM.TUTOR_YN = 'Y' THEN 1 \n" +
                    "        ELSE 0 \n" +
                    "    END ) FREE \n" +
                    "    FROM ACADEMY_MST AM \n" +
                    "    INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID \n" +
                    "    LEFT JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = AM.RAWID \n" +
                    "    AND UC.USER_RAWID = UM.RAWID \n" +
                    "    WHERE AM.CONSULTANT_RAWID = AM.CONSULTANT_RAWID \n" +
                    "    GROUP BY AM.RAWID \n" +
                    ") A ON A.RAWID = AM.RAWID \n" +
                    "LEFT JOIN ( \n" +
                    "    /* SMCALL 사용수 */ \n" +
                    "    SELECT SP.ACADEMY_RAWID, COUNT(UM.RAWID) SCALL_COUNT \n" +
                    "    FROM SCALL_PAY_TRX SP \n" +
                    "    INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID \n" +
                    "    INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID \n" +
                    "    WHERE SP.PAY_YN = 'Y' AND \n" +
                    "    ( SP.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ) \n" +
                    "    AND SP.ACADEMY_RAWID IN ( \n" +
                    "        SELECT RAWID FROM ACADEMY_MST WHERE CONSULTANT_RAWID = ? \n" +
                    "    ) \n" +
                    "    GROUP BY SP.ACADEMY_RAWID \n" +
                    ") B ON B.ACADEMY_RAWID = AM.RAWID \n" +
                    "LEFT JOIN ( \n" +
                    "    select a_rawid , d1,d2,d3,d4,d5 \n" +
                    "    from \n" +
                    "    ( \n" +
                    "       select distinct rawid, a_rawid, name,c_name,c_rawid, user_cnt,  user_count, contract_dt, bill_start_dt, \n" +
                    "       max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1, \n" +
                    "       max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2, \n" +
                    "       max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3, \n" +
                    "       max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4, \n" +
                    "       max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5 \n" +
                    "       from  \n" +
                    "       ( \n" +
                    "           select c_name, a_rawid, name, c_rawid, user_cnt,  to_char(base_dt, 'mm-dd') base_dt, use_count, rawid, \n" +
                    "           user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt, \n" +
                    "           nvl(margin_count, '<b>'||use_count||'</b><br>(<b>-</b>)') margin_count, row_number() over (partition by name order by a_rawid, base_dt desc) rn \n" +
                    "           from  \n" +
                    "           ( \n" +
                    "               select distinct cm.name c_name,cm.rawid c_rawid, am.rawid a_rawid, am.name, count(distinct um.rawid) over (partition by um.academy_rawid) user_cnt, \n" +
                    "               nvl(wu.use_count, 0) use_count, \n" +
                    "               b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid, \n" +
                    "               case \n" +
                    "               when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(▲<b>'||wu.margin_count||'</b>)</font>' \n" +
                    "               when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(▼<b>'||wu.margin_count||'</b>)</font>' \n" +
                    "               end margin_count \n" +
                    "               from  \n" +
                    "               ( \n" +
                    "                   select \n" +
                    "                   case \n" +
                    "                   when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7) \n" +
                    "                   when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7) \n" +
                    "                   end base_dt \n" +
                    "                   from dual \n" +
                    "                   connect by level < 6 \n" +
                    "               ) b \n" +
                    "               left join academy_mst am on am.consultant_rawid is not null and am.franchise_cd = 'N' \n" +
                    "               left join consultant_mst cm on cm.rawid = am.consultant_rawid  and cm.franchise_cd = 'N'  AND CM.ORGANIZATION_TYPE_CD = 'AC' \n" +
                    "               left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd') \n" +
                    "               left join user_mst um on um.academy_rawid = am.rawid and um.user_status_cd = '01' AND UM.TUTOR_YN ='N' \n" +
                    "               WHERE AM.CONSULTANT_RAWID = ?  \n" +
                    "           ) \n" +
                    "       ) \n" +
                    "    ) \n" +
                    ") C ON C.A_RAWID = AM.RAWID \n" +
                    "WHERE AM.CONSULTANT_RAWID = ? \n" +
                    "ORDER BY AM.NAME \n";
            System.out.println("con_rawid : " + con_rawid);
            // Clears the shared list so that only this call's three values are bound.
            dataList.clear();
            // In text order, the placeholders are B's IN list, the WHERE in C's innermost query
            // and the outer WHERE. All three take the same consultant, so their order among
            // themselves does not change the result, but the list must hold exactly three values.
            dataList.add(con_rawid);
            dataList.add(con_rawid);
            dataList.add(con_rawid);
            // Inside C, row_number ranks each academy name's weeks newest first, and D1 holds the
            // newest. Each Dn is 'MM-DD;' followed by an HTML cell. For example, use_count 40 with
            // margin_count 5 gives a red cell showing 40 and ▲5, and a zero or missing margin
            // gives 40 over '-'.
            aca_rowset = das.select(null,sql, dataList);
        }catch (Exception e){
            logger.error(e);
        }

        return aca_rowset;
    }//getConAcademyList

    /**
     * Returns the code and name of every CODE_MST row in category FRANCHISE_CD with USE_YN 'Y',
     * sorted by name. The query has no binds, and failures give an empty list.
     */
    public LinkedList<Object> getFranSelList(){
        LinkedList<Object> fran_rowset = new LinkedList<Object>();
        try {
            String sql = "SELECT   *  FROM   (   SELECT   code, name     FROM   code_mst    WHERE   category = 'FRANCHISE_CD' AND use_yn = 'Y'    ORDER BY   name) ";
            fran_rowset = das.select(null, sql, null);
        } catch (Exception e) {
            logger.error(e);
        }
        return fran_rowset;
    }//getFranSelList

    /**
     * Returns one row per franchise code in use, ordered by name, with academy, student and call
     * totals. The query has no binds, and failures give an empty list.
     */
    public LinkedList<Object> getFranList(){
        LinkedList<Object> academy_rowset = new LinkedList<Object>();
        try {
            // USE_ACADEMY counts every academy with the code whatever its status, NO_USE_ACADEMY
            // those whose IS_USED is not 'A', and NO_USE_ACADEMY2 those with no active ('01')
            // student. USER_TOTAL counts active students, NO_USER_TOTAL counts students with
            // TUTOR_YN 'Y' of any status, and CALL_ACA_CNT counts distinct academies with an
            // undeleted call purchase ending today or later. These last three come from LEFT JOINs
            // without NVL, so they are null rather than 0 for a franchise with no matches. The
            // unqualified RAWID is CODE_MST's key.
            String sql = " SELECT  DISTINCT CM.CODE , CM.NAME , RAWID ,  (SELECT COUNT(*) FROM ACADEMY_MST WHERE FRANCHISE_CD = CM.CODE) AS USE_ACADEMY , "+
                    " (SELECT COUNT(*) FROM ACADEMY_MST WHERE FRANCHISE_CD = CM.CODE AND IS_USED != 'A') AS NO_USE_ACADEMY , "+
                    "(SELECT COUNT(*) FROM  "+
                    "(        SELECT RAWID , NAME,FRANCHISE_CD ,(SELECT COUNT(*) FROM USER_MST WHERE USER_STATUS_CD ='01' AND ACADEMY_RAWID = AM.RAWID ) AS USER_TOTAL "+
                    "      FROM ACADEMY_MST AM   )"+
                    " AM2   WHERE AM2.FRANCHISE_CD = CM.CODE   AND AM2.USER_TOTAL = 0  ) AS  NO_USE_ACADEMY2 , "+
                    " USER_TOTAL , NO_USER_TOTAL , CALL_ACA_CNT "+
                    " FROM CODE_MST CM  "+
                    " LEFT JOIN  "+
                    " (  SELECT AM.FRANCHISE_CD ,COUNT(*) AS USER_TOTAL  "+
                    " FROM USER_MST UM "+
                    " INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID  "+
                    " WHERE UM.USER_STATUS_CD = '01'  "+
                    " GROUP BY AM.FRANCHISE_CD  "+
                    " ) UM2  "+
                    " ON UM2.FRANCHISE_CD = CM.CODE  "+
                    " LEFT JOIN  "+
                    " (  SELECT AM.FRANCHISE_CD ,COUNT(*) AS NO_USER_TOTAL  "+
                    " FROM USER_MST UM "+
                    " INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID  "+
                    " WHERE TUTOR_YN='Y'  "+
                    " GROUP BY AM.FRANCHISE_CD  "+
                    " ) UM3  "+
                    " ON UM3.FRANCHISE_CD = CM.CODE  "+
                    " LEFT JOIN  "+
                    " (  SELECT AM.FRANCHISE_CD ,COUNT(DISTINCT AM.RAWID) AS CALL_ACA_CNT  "+
                    " FROM SCALL_PAY_TRX SPT "+
                    " INNER JOIN ACADEMY_MST AM ON AM.RAWID = SPT.ACADEMY_RAWID "+
                    " WHERE END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') "+
                    " AND SPT.DEL_YN = 'N' "+
                    " GROUP BY AM.FRANCHISE_CD  )  CALL_TBL "+
                    " ON  CALL_TBL.FRANCHISE_CD = CM.CODE "+
                    " LEFT JOIN "+
                    " ( "+
                    " SELECT AM.FRANCHISE_CD , COUNT(*) AS CALL_USER_CNT "+
                    " FROM SCALL_PAY_TRX SP "+
                    " INNER JOIN SCALL_USER_PAY_TRX SU "+
                    " ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID "+
                    " INNER JOIN USER_MST UM "+
                    " ON UM.RAWID = SU.USER_RAWID "+
                    " INNER JOIN ACADEMY_MST AM "+
                    " ON AM.RAWID = SP.ACADEMY_RAWID "+
                    " AND UM.USER_STATUS_CD = '01' "+
                    " WHERE SP.CALL_CLASS_CD = 'AC' "+
                    " AND SP.DEL_YN = 'N' "+
                    " AND SP.PAY_YN = 'Y' "+
                    " AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') "+
                    " GROUP BY AM.FRANCHISE_CD "+
                    " ) CALL_CNT "+
                    " ON CALL_CNT.FRANCHISE_CD = CM.CODE "+
                    " WHERE CATEGORY='FRANCHISE_CD' "+
                    " AND USE_YN ='Y' "+
                    " ORDER BY NAME ";


            academy_rowset = das.select(null,sql, null);
        }catch (Exception e){
            logger.error(e);
        }

        return academy_rowset;
    }//getFranList

    /**
     * Lists the academies of franchise f_cd, each with a status label, creation and billing start
     * dates, student counts, a franchise-wide call user count and five weekly cells, D1 to D5.
     * f_cd is the only bind, and failures give an empty list.
     */
    public LinkedList<Object> getConFranList(String f_cd){
        LinkedList<Object> aca_rowset = new LinkedList<Object>();
        try {
            // CALL_USER_CNT is joined on franchise code, so every academy row of one franchise
            // carries the same total of active users on paid, undeleted 'AC' call purchases ending
            // today or later. The INNER JOIN to the weekly pivot is what limits the rows to f_cd.
            // The pivot keeps only academies whose code equals f_cd and is not 'N', so f_cd 'N'
            // returns no rows. The pivot's dates and cells are built the same way as in
            // getConAcademyList.
            String sql = " SELECT RAWID ,  case  \t" +
                    "when am.del_yn = 'N' and am.is_used = 'A' then '사용'    " +
                    "when am.is_used = 'W' then '<font color=''red''>승인대기</font>' " +
                    "    when am.is_used = 'C' then '<font color=''red''>사용중지</font>' " +
                    "   when am.is_used = 'CC' then '<font color=''red''>계약해지</font>' " +
                    "   when am.is_used = 'CR' then '<font color=''red''>계약철회</font>' " +
                    "   when am.is_used = 'UR' then '<font color=''red''>사용거절</font>' " +
                    "   ELSE '<font color=''red''>미사용</font>'  end is_used , NAME ,  TO_CHAR(CREATE_DT,'YYYY-MM-DD') AS CREATE_DT ,  TO_CHAR(BILL_START_DT , 'YYYY-MM-DD') AS SM_COUPON_START_DT , " +
                    " (SELECT COUNT(*) FROM USER_MST WHERE USER_STATUS_CD ='01' AND ACADEMY_RAWID = AM.RAWID ) AS USER_TOTAL , " +
                    " (SELECT COUNT(*) FROM USER_MST WHERE TUTOR_YN='Y' AND ACADEMY_RAWID = AM.RAWID ) AS NO_USER_TOTAL , " +
                    " CALL_USER_CNT ,D1 , D2 , D3 ,D4 ,D5 " +
                    " FROM ACADEMY_MST AM " +
                    " LEFT JOIN " +
                    " ( " +
                    " SELECT AM.FRANCHISE_CD , COUNT(*) AS CALL_USER_CNT " +
                    " FROM SCALL_PAY_TRX SP " +
                    " INNER JOIN SCALL_USER_PAY_TRX SU " +
                    " ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID " +
                    " INNER JOIN USER_MST UM " +
                    " ON UM.RAWID = SU.USER_RAWID " +
                    " INNER JOIN ACADEMY_MST AM " +
                    " ON AM.RAWID = SP.ACADEMY_RAWID " +
                    " AND UM.USER_STATUS_CD = '01' " +
                    " WHERE SP.CALL_CLASS_CD = 'AC' " +
                    " AND SP.DEL_YN = 'N' " +
                    " AND SP.PAY_YN = 'Y' " +
                    " AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') " +
                    " GROUP BY AM.FRANCHISE_CD " +
                    " ) CALL_CNT " +
                    " ON CALL_CNT.FRANCHISE_CD = AM.FRANCHISE_CD " +
                    " INNER JOIN " +
                    " ( " +
                    "   select a_rawid , d1,d2,d3,d4,d5 " +
                    "   from " +
                    "   ( " +
                    "      select distinct rawid, a_rawid, name, fran_code , " +
                    "          max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1, " +
                    "          max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2, " +
                    "          max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3, " +
                    "          max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4, " +
                    "          max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5 " +
                    "          from " +
                    "          ( " +
                    "              select c_name, a_rawid, name, c_rawid, user_cnt,  to_char(base_dt, 'mm-dd') base_dt, use_count, rawid, " +
                    "              user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt, " +
                    "              nvl(margin_count, '<b>'||use_count||'</b><br>(<b>-</b>)') margin_count, row_number() over (partition by name order by a_rawid, base_dt desc) rn, fran_code " +
                    "              from " +
                    "          ( " +
                    "              select distinct cdm.name c_name,cdm.rawid c_rawid, am.rawid a_rawid, am.name, count(distinct um.rawid) over (partition by um.academy_rawid) user_cnt, " +
                    "              nvl(wu.use_count, 0) use_count, cdm.code fran_code, " +
                    "              b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid, " +
                    "               case " +
                    "               when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(▲<b>'||wu.margin_count||'</b>)</font>' " +
                    "               when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(▼<b>'||wu.margin_count||'</b>)</font>' " +
                    "               end margin_count " +
                    "               from " +
                    "           ( " +
                    "                select " +
                    "               case " +
                    "                  when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7) " +
                    "               when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7) " +
                    "               end base_dt " +
                    "               from dual connect by level < 6 " +
                    "           ) b  " +
                    "           left join academy_mst am on am.franchise_cd != 'N' " +
                    "           left join code_mst cdm " +
                    "           on cdm.code = am.franchise_cd and cdm.category = 'FRANCHISE_CD' " +
                    "           left join consultant_mst cm on cm.rawid = am.consultant_rawid " +
                    "           left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd') " +
                    "           left join user_mst um on um.academy_rawid = am.rawid and um.user_status_cd = '01' AND UM.TUTOR_YN ='N' " +
                    "           where am.franchise_cd = ? " +
                    "           ) " +
                    "       ) order by name " +
                    "   ) " +
                    " ) " +
                    " ON A_RAWID = AM.RAWID " +
                    " ORDER BY NAME ";

            // Clears the shared bind list so that f_cd is the only value, matching the single
            // placeholder inside the pivot.
            dataList.clear();

            dataList.add(f_cd);

            aca_rowset = das.select(null, sql, dataList);
        }catch (Exception e){
            logger.error(e);
        }

        return aca_rowset;
    }//getConFranList
}
