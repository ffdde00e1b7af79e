package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Report queries for the academy admin screens. Each method reads its rows through a named DAS2
 * cursor and hands them back as maps of lower-case string keys.
 */
public class Admin_AcademyAction implements Command {

    /**
     * Written by noclass_student and a_student_cnt just before each select. The getMonthly*
     * methods declare a local sql that shadows it.
     */
    String sql = "";
    /**
     * Spliced into the franchise-code filters of noclass_student and a_student_cnt. Nothing in
     * this class assigns it.
     */
    String f_cd = "";
    /**
     * Passed to Exception_Error_Print as the location tag for logged errors.
     */
    String file_name = "/com/mit/torbefen/admin/action/Admin_AcademyAction.java";

    // 이달의 매출내역 합계급액
    public HashMap<String, String> getMonthlyTotal(DAS2 das, String billMM) {
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        HashMap<String, String> returnValue = new HashMap<String, String>();
        // There is no GROUP BY, so the aggregate yields exactly one row even for a month with no
        // bills, and then every SUM is NULL. TO_CHAR returns text with a leading sign position,
        // e.g. 1234567 becomes " 1,234,567". Oracle prints '#' when a value has more digits than
        // the mask allows.
        String sql = "SELECT 'TOTAL' TITLE, TO_CHAR(SUM(ABT.TOTAL_BILL), '99,999,999') TOTAL_BILL, TO_CHAR(SUM(ABT.PRE_BILL), '99,999,999') PRE_BILL,"
                + "       TO_CHAR(SUM(ABT.PRE_BILL_COUNT), '999,999') PRE_BILL_COUNT, TO_CHAR(SUM(ABT.POST_BILL), '99,999,999') POST_BILL, TO_CHAR(SUM(ABT.POST_BILL_COUNT), '999,999') POST_BILL_COUNT,"
                + "      TO_CHAR(SUM(ABT.REFUND_BILL), '99,999,999') REFUND_BILL, TO_CHAR(SUM(ABT.REFUND_COUNT), '999,999') REFUND_COUNT  FROM ACADEMY_BILL_TRX ABT "
                + " RIGHT OUTER JOIN ACADEMY_MST AM ON ABT.ACADEMY_RAWID = AM.RAWID AND AM.FRANCHISE_CD = 'VT' "
                + " WHERE ABT.BILL_MM= :BILL_MM ";
        // The month goes in as the named parameter for :BILL_MM, not as text in the statement.
        columnMap.put("bill_mm", billMM);
        try {
            das.select("select_total", sql, columnMap);
            // At most one row comes back, so the loop fills the map once.
            while (das.next("select_total")) {
                row = das.getRecord("select_total");
                returnValue.put("title", row.getValue("TITLE"));
                returnValue.put("total_bill", row.getValue("TOTAL_BILL"));
                returnValue.put("pre_bill", row.getValue("PRE_BILL"));
                returnValue.put("pre_bill_count", row.getValue("PRE_BILL_COUNT"));
                returnValue.put("post_bill", row.getValue("POST_BILL"));
                returnValue.put("post_bill_count", row.getValue("POST_BILL_COUNT"));
                returnValue.put("refund_bill", row.getValue("REFUND_BILL"));
                returnValue.put("refund_count", row.getValue("REFUND_COUNT"));
            }
        } catch (Exception e) {
            // A failure is only logged. The caller gets an empty or partly filled map and cannot
            // tell it apart from a month without data.
            Exception_Error_Print.error_print(e, file_name, "getMonthlyTotal(DAS2 das, String billMM)");
        }
        return returnValue;
    }

    // 월별 아카데미 사용료 Table의 list
    public Vector<HashMap<String, String>> getMonthlyAcademyBill(DAS2 das, String billMM) {
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
        // Rows are ordered by academy name. The amount and count columns arrive already formatted
        // as strings.
        String sql = "SELECT *  FROM ( SELECT ABT.RAWID, AM.NAME ACADEMY_NAME, ABT.ACADEMY_RAWID, "
                + "to_char(ABT.TOTAL_BILL, '99,999,999') total_bill, to_char(ABT.PRE_BILL, '99,999,999') pre_bill,"
                + "      to_char(ABT.PRE_BILL_COUNT, '999,999') pre_bill_count, to_char(ABT.POST_BILL, '99,999,999') post_bill, "
                + "to_char(ABT.POST_BILL_COUNT, '99,999,999') post_bill_count,"
                + "      to_char(ABT.REFUND_BILL, '99,999,999') refund_bill, to_char(ABT.REFUND_COUNT, '999,999') refund_count, ABT.BILL_MM, "
                + "ABT.CHECK_DT, ABT.PAY_YN FROM ACADEMY_BILL_TRX ABT "
                + "RIGHT OUTER JOIN ACADEMY_MST AM ON ABT.ACADEMY_RAWID = AM.RAWID AND AM.FRANCHISE_CD = 'VT' "
                + "WHERE ABT.BILL_MM= :BILL_MM "
                + "ORDER BY AM.NAME ) ";
        columnMap.put("bill_mm", billMM);
        try {
            das.select("monthly_aca_bill", sql, columnMap);
            while (das.next("monthly_aca_bill")) {
                row = das.getRecord("monthly_aca_bill");
                HashMap<String, String> temp = new HashMap<String, String>();
                // Ids are read as int and turned back into strings, so every value in the map is a
                // String.
                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
                temp.put("academy_name", row.getValue("ACADEMY_NAME"));
                temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("total_bill", row.getValue("TOTAL_BILL"));
                temp.put("pre_bill", row.getValue("PRE_BILL"));
                temp.put("pre_bill_count", row.getValue("PRE_BILL_COUNT"));
                temp.put("post_bill", row.getValue("POST_BILL"));
                temp.put("post_bill_count", row.getValue("POST_BILL_COUNT"));
                temp.put("refund_bill", row.getValue("REFUND_BILL"));
                temp.put("refund_count", row.getValue("REFUND_COUNT"));
                temp.put("bill_mm", row.getValue("BILL_MM"));
                temp.put("check_dt", row.getDate("CHECK_DT").toString());
                temp.put("pay_yn", row.getValue("PAY_YN"));
                returnValue.add(temp);
            }
        } catch (Exception e) {
            // Returns the rows collected before any failure.
            Exception_Error_Print.error_print(e, file_name, "getMonthlyAcademyBill(String billMM)");
        }
        return returnValue;
    }

    // 월별 매출금액 Detail
    public Vector<HashMap<String, String>> getMonthlyUserBill(DAS2 das, String billMM) {

        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();

        // Ordered by ACADEMY_RAWID, then student name, so all rows of one academy are adjacent.
        // JOIN_DT is formatted in SQL as YYYY-MM-DD.
        String sql = "SELECT * FROM ( SELECT UM.NAME USER_NAME, UM.USER_ID, "
                + "UBT.ACADEMY_RAWID, to_char(UBT.TOTAL_BILL, '99,999,999') total_bill, to_char(UBT.PRE_BILL, '99,999,999') pre_bill, to_char(UBT.POST_BILL, '99,999,999') post_bill,"
                + "      to_char(UBT.REFUND_BILL, '99,999,999') refund_bill, UBT.CHECK_DT, UBT.APPLY_DT, TO_CHAR(UM.CREATE_DT, 'YYYY-MM-DD') JOIN_DT "
                + "FROM USER_BILL_TRX UBT RIGHT OUTER JOIN USER_MST UM ON UM.RAWID = UBT.USER_RAWID "
                + "WHERE UBT.BILL_MM=:BILL_MM ORDER BY UBT.ACADEMY_RAWID, UM.NAME) ";
        columnMap.put("bill_mm", billMM);
        try {
            das.select("monthly_user_bill", sql, columnMap);
            while (das.next("monthly_user_bill")) {
                row = das.getRecord("monthly_user_bill");
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("user_name", row.getValue("USER_NAME"));
                temp.put("user_id", row.getValue("USER_ID"));
                temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("total_bill", row.getValue("TOTAL_BILL"));
                temp.put("pre_bill", row.getValue("PRE_BILL"));
                temp.put("post_bill", row.getValue("POST_BILL"));
                temp.put("refund_bill", row.getValue("REFUND_BILL"));
                temp.put("check_dt", row.getDate("CHECK_DT").toString());
                temp.put("apply_dt", row.getValue("APPLY_DT"));
                temp.put("class_name", row.getValue("CLASS_NAME"));
                temp.put("join_dt", row.getValue("JOIN_DT"));
                returnValue.add(temp);
            }

        } catch (Exception e) {
            Exception_Error_Print.error_print(e, file_name, "getMonthlyUserBill(String billMM)");
        }
        return returnValue;
    }

    // 미배정된 학생들
    public void noclass_student(DAS2 das, HttpServletRequest req) {
        // Sets the request attributes "noclass" (one row per unassigned student) and "all_noclass"
        // (one row per academy). Closes das when it finishes, even on failure, so the caller must
        // not use it afterwards.
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector<HashMap<String, String>> noclass = new Vector<HashMap<String, String>>();

        // Stays empty unless the org code is SC. In that case only SC-type academies qualify. The
        // surrounding spaces keep the SQL tokens apart once it is appended.
        String orgcd_sc = "";
        if (AppConfig.getInstance().getOrgCd().equals("SC")) {
            orgcd_sc = " AND ORGANIZATION_TYPE_CD = 'SC' ";
        }

        //미배정 아카데미 개별 카운트
        sql = "SELECT * FROM(" +
                "   SELECT ACADEMY_RAWID,count(academy_rawid)over(partition by academy_rawid) user_cnt," +
                "      ACADEMY_NAME,RAWID,USER_RAWID, CLASS_RAWID,ADDRESS1,ADDRESS2,USER_NAME,USER_ID,CREATE_DT,PARENTNUM,TELNUM,SHELNUM FROM (" +
                "            SELECT AM.RAWID ACADEMY_RAWID,UM.RAWID, USER_RAWID, CLASS_RAWID,UM.ADDRESS1,UM.ADDRESS2, UM.NAME USER_NAME, UM.USER_ID," +
                "                TO_CHAR(UM.CREATE_DT,'YYYY-MM-DD') CREATE_DT,UM.PARENTNUM,UM.TELNUM,UM.SHELNUM,  AM.NAME ACADEMY_NAME" +
                "             FROM USER_MST UM" +
                "                INNER JOIN ACADEMY_MST AM" +
                "                 ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N'" +
                "                      AND UM.USER_STATUS_CD='01' and AM.FRANCHISE_CD = '" + f_cd + "'" +
                "                LEFT JOIN CLASS_USER_LINK_MST CL ON UM.RAWID = CL.USER_RAWID" +
                "                  WHERE UM.USER_TYPE_CD = 'S' )" +
                "    WHERE ACADEMY_RAWID IN(SELECT RAWID FROM ACADEMY_MST WHERE IS_USED = 'A' AND DEL_YN='N' and franchise_cd = '" + f_cd + "' " + orgcd_sc + ")" +
                "  AND USER_RAWID IS NULL ORDER BY ACADEMY_NAME,USER_NAME)   ";
        try {
            das.select("student_cnt", sql, columnMap);
            while (das.next("student_cnt")) {
                row = das.getRecord("student_cnt");
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
                temp.put("academy_name", row.getValue("ACADEMY_NAME"));
                temp.put("user_rawid", Integer.toString(row.getInt("RAWID")));
                temp.put("address1", row.getValue("ADDRESS1"));
                temp.put("address", row.getValue("ADDRESS1") + row.getValue("ADDRESS2"));
                temp.put("user_name", row.getValue("USER_NAME"));
                temp.put("user_id", row.getValue("USER_ID"));
                temp.put("create_dt", row.getValue("CREATE_DT"));
                temp.put("parentnum", row.getValue("PARENTNUM"));
                temp.put("telnum", row.getValue("TELNUM"));
                temp.put("shelnum", row.getValue("SHELNUM"));
                noclass.add(temp);
            }
            // Set before the second query runs. If the second query fails, "noclass" is still
            // present and "all_noclass" is not.
            req.setAttribute("noclass", noclass);

            Vector<HashMap<String, String>> all_noclass = new Vector<HashMap<String, String>>();
            //미배정 아카데미
            sql = "SELECT * FROM(" +
                    "   SELECT DISTINCT ACADEMY_RAWID,ACADEMY_NAME, COUNT(RAWID)OVER(PARTITION BY ACADEMY_RAWID) USER_CNT,PRESIDENT, ACADEMY_USER_ID, TEL_NUMBER," +
                    "       CELL_NUMBER,ADDRESS1,ADDRESS2" +
                    "      FROM (" +
                    "            SELECT AM.RAWID ACADEMY_RAWID,UM.RAWID, USER_RAWID, CLASS_RAWID, UM.USER_ID, AM.NAME ACADEMY_NAME,AM.PRESIDENT, AM.USER_ID ACADEMY_USER_ID, AM.TEL_NUMBER," +
                    "               AM.CELL_NUMBER,AM.ADDRESS1,AM.ADDRESS2" +
                    "             FROM USER_MST UM" +
                    "                INNER JOIN ACADEMY_MST AM" +
                    "                 ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N'" +
                    "                                             AND UM.USER_STATUS_CD='01' AND AM.FRANCHISE_CD = '" + f_cd + "'" +
                    "                LEFT JOIN CLASS_USER_LINK_MST CL" +
                    "                 ON UM.RAWID = CL.USER_RAWID)" +
                    "    WHERE ACADEMY_RAWID IN(SELECT RAWID FROM ACADEMY_MST WHERE IS_USED = 'A' AND DEL_YN='N' AND FRANCHISE_CD = '" + f_cd + "' " + orgcd_sc + ")" +
                    "  AND USER_RAWID IS NULL ORDER BY ACADEMY_NAME)   ";
            das.select("all_cnt", sql, columnMap);
            while (das.next("all_cnt")) {
                row = das.getRecord("all_cnt");
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("academy_name", row.getValue("ACADEMY_NAME"));
                temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
                temp.put("president", row.getValue("PRESIDENT"));
                temp.put("academy_user_id", row.getValue("ACADEMY_USER_ID"));
                temp.put("tel_number", row.getValue("TEL_NUMBER"));
                temp.put("cell_number", row.getValue("CELL_NUMBER"));
                temp.put("address", row.getValue("ADDRESS1") + row.getValue("ADDRESS2"));
                all_noclass.add(temp);
            }

            req.setAttribute("all_noclass", all_noclass);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, file_name, "a_student_cnt");
            // The finally block still closes das after this return.
            return;
        } finally {
            das.close();
        }
    }

    // 지역별 학생수
    public void a_student_cnt(DAS2 das, HttpServletRequest req) {
        // Sets "student_cnt" and "mode" on the request. Like noclass_student, it closes das in all
        // cases.
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector<HashMap<String, String>> student_cnt = new Vector<HashMap<String, String>>();

        // A missing mode means "aca". Any other value selects the franchise grouping.
        String mode = req.getParameter("mode") == null ? "aca" : req.getParameter("mode");
        if (mode.equals("aca")) {
            if (AppConfig.getInstance().getOrgCd().equals("SC")) {
                // SC: only used SC-type academies. The consultant is LEFT-joined, so academies
                // without one are kept with a null area and consultant. CNT counts active 'S'
                // students per academy and is 0 when there are none. AREA_CNT counts academies per
                // area, and SCT_CNT counts academies per area and consultant.
                sql = "SELECT NAME, COUNT(NAME) OVER(PARTITION BY NAME) AREA_CNT, C_RAWID, CONSULTANT_NAME,"
                        + "          COUNT(CONSULTANT_NAME) OVER(PARTITION BY NAME,CONSULTANT_NAME) SCT_CNT,ACA_RAWID, ACADEMY_NAME, CNT"
                        + "        FROM("
                        + "              SELECT RAWID ACA_RAWID,NAME,C_RAWID,CONSULTANT_NAME, ACADEMY_NAME,CNT"
                        + "             FROM ("
                        + "                     SELECT DISTINCT CS.AREA_NAME NAME, AM.RAWID, AM.NAME ACADEMY_NAME,CS.RAWID C_RAWID,CS.NAME CONSULTANT_NAME,"
                        + "                 COUNT(UM.RAWID) OVER (PARTITION BY UM.ACADEMY_RAWID) CNT"
                        + "        FROM ACADEMY_MST AM"
                        + "            LEFT OUTER JOIN USER_MST UM ON UM.USER_TYPE_CD = 'S' AND UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '" + f_cd + "'"
                        + "     LEFT JOIN CONSULTANT_MST CS ON AM.CONSULTANT_RAWID = CS.RAWID AND CS.FRANCHISE_CD = '" + f_cd + "'"
                        + "     WHERE AM.DEL_YN = 'N' AND AM.ORGANIZATION_TYPE_CD = 'SC' AND AM.IS_USED = 'A' AND AM.FRANCHISE_CD ='" + f_cd + "'"
                        + "     ORDER BY AREA_NAME,CONSULTANT_NAME))";
            } else {
                // Non-SC: the INNER JOINs drop academies without an 'AC' consultant or without a
                // status code. IS_USED is not filtered here, so academies of every status appear,
                // and ACADEMY_STATUS carries the status name.
                sql = "SELECT NAME, COUNT(NAME) OVER(PARTITION BY NAME) AREA_CNT, C_RAWID, CONSULTANT_NAME,"
                        + "           COUNT(CONSULTANT_NAME) OVER(PARTITION BY NAME,CONSULTANT_NAME) SCT_CNT,ACA_RAWID, ACADEMY_NAME, CNT,ACADEMY_STATUS"
                        + "         FROM("
                        + "               SELECT RAWID ACA_RAWID,NAME,C_RAWID,CONSULTANT_NAME, ACADEMY_NAME,CNT,ACADEMY_STATUS"
                        + "              FROM ("
                        + "                      SELECT DISTINCT CS.AREA_NAME NAME, AM.RAWID, AM.NAME ACADEMY_NAME,CS.RAWID C_RAWID,CS.NAME CONSULTANT_NAME,"
                        + "                  COUNT(UM.RAWID) OVER (PARTITION BY UM.ACADEMY_RAWID) CNT, CM.NAME ACADEMY_STATUS"
                        + "         FROM ACADEMY_MST AM"
                        + "             LEFT OUTER JOIN USER_MST UM ON UM.USER_TYPE_CD = 'S' AND UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '" + f_cd + "'"
                        + "      INNER JOIN CONSULTANT_MST CS ON AM.CONSULTANT_RAWID = CS.RAWID AND CS.FRANCHISE_CD = '" + f_cd + "'  AND CS.ORGANIZATION_TYPE_CD = 'AC'"
                        + "     INNER JOIN CODE_MST CM ON CM.CODE = AM.IS_USED AND CM.CATEGORY = 'ACADEMY_STATUS_CD'"
                        + "     WHERE AM.DEL_YN = 'N'  AND AM.FRANCHISE_CD ='" + f_cd + "'"
                        + "      ORDER BY AREA_NAME,CONSULTANT_NAME)) ";
            }
        } else {
            if (AppConfig.getInstance().getOrgCd().equals("SC")) {
                // Franchise grouping: NAME holds the franchise code, CONSULTANT_NAME the franchise
                // name, and SCT_CNT the number of used academies in that franchise. The aliases
                // match the aca queries so one loop reads either result. UC keeps only academies
                // with USER_CNT > 0, so for academies without active students CNT comes back NULL.
                sql = "SELECT * FROM("
                        + "    SELECT DISTINCT CM.CODE NAME,CM.RAWID C_RAWID, CM.NAME CONSULTANT_NAME, AM.F_CNT SCT_CNT,AM.RAWID ACA_RAWID, AM.NAME ACADEMY_NAME, UC.USER_CNT CNT"
                        + "      FROM ("
                        + "        SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD'"
                        + "        )CM"
                        + "    INNER JOIN ("
                        + "        SELECT RAWID ,FRANCHISE_CD,NAME,COUNT(RAWID)OVER(PARTITION BY FRANCHISE_CD) F_CNT"
                        + "         FROM ACADEMY_MST WHERE DEL_YN = 'N' AND FRANCHISE_CD != 'N' AND ORGANIZATION_TYPE_CD = 'SC' AND IS_USED = 'A'"
                        + "        )AM ON AM.FRANCHISE_CD = CM.CODE"
                        + "  LEFT JOIN ("
                        + "       SELECT * FROM("
                        + "     SELECT DISTINCT AM.RAWID, COUNT(UM.RAWID) OVER(PARTITION BY AM.RAWID) USER_CNT"
                        + "         FROM ACADEMY_MST AM"
                        + "        LEFT JOIN USER_MST UM ON UM.USER_TYPE_CD = 'S' AND AM.RAWID = UM.ACADEMY_RAWID AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' AND AM.FRANCHISE_CD != 'N'"
                        + "     )WHERE USER_CNT > 0 ) UC ON AM.RAWID = UC.RAWID"
                        + " ORDER BY NAME,ACADEMY_NAME"
                        + ")   ";
            } else {
                // Same as the SC query but without the ORGANIZATION_TYPE_CD filter, so academies
                // of every organisation type are counted.
                sql = "SELECT * FROM("
                        + "    SELECT DISTINCT CM.CODE NAME,CM.RAWID C_RAWID, CM.NAME CONSULTANT_NAME, AM.F_CNT SCT_CNT,AM.RAWID ACA_RAWID, AM.NAME ACADEMY_NAME, UC.USER_CNT CNT"
                        + "      FROM ("
                        + "        SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD'"
                        + "        )CM"
                        + "    INNER JOIN ("
                        + "        SELECT RAWID ,FRANCHISE_CD,NAME,COUNT(RAWID)OVER(PARTITION BY FRANCHISE_CD) F_CNT"
                        + "         FROM ACADEMY_MST WHERE DEL_YN = 'N' AND FRANCHISE_CD != 'N' AND IS_USED = 'A'"
                        + "        )AM ON AM.FRANCHISE_CD = CM.CODE"
                        + "     LEFT JOIN ("
                        + "         SELECT * FROM("
                        + "     SELECT DISTINCT AM.RAWID, COUNT(UM.RAWID) OVER(PARTITION BY AM.RAWID) USER_CNT"
                        + "         FROM ACADEMY_MST AM"
                        + "        LEFT JOIN USER_MST UM ON UM.USER_TYPE_CD = 'S' AND AM.RAWID = UM.ACADEMY_RAWID AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' AND AM.FRANCHISE_CD != 'N'"
                        + "     )WHERE USER_CNT > 0 ) UC ON AM.RAWID = UC.RAWID"
                        + " ORDER BY NAME,ACADEMY_NAME"
                        + ")    ";
            }
        }

        // All four statements expose NAME, C_RAWID, CONSULTANT_NAME, SCT_CNT, ACA_RAWID,
        // ACADEMY_NAME and CNT, which is all this loop reads.
        try {
            das.select("student_cnt", sql, columnMap);
            while (das.next("student_cnt")) {
                row = das.getRecord("student_cnt");
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("name", row.getValue("NAME"));
                temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
                temp.put("consultant_name", row.getValue("CONSULTANT_NAME"));
                temp.put("sct_cnt", Integer.toString(row.getInt("SCT_CNT")));
                temp.put("aca_rawid", Integer.toString(row.getInt("ACA_RAWID")));
                temp.put("academy_name", row.getValue("ACADEMY_NAME"));
                temp.put("cnt", Integer.toString(row.getInt("CNT")));
                student_cnt.add(temp);
            }
            req.setAttribute("student_cnt", student_cnt);
            // Returned with the list, because what name and consultant_name hold depends on the
            // mode.
            req.setAttribute("mode", mode);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, file_name, "a_student_cnt");
            return;
        } finally {
            das.close();
        }
    }

}
