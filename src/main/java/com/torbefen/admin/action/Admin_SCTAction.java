/*
 * Serves an admin back office for consultants and the academies assigned to them, along with the
 * money records those academies pay in. execute lets a request through only when the session's
 * user_type is "M". It then opens one DAS2 on the configured database and passes it to a single
 * handler, chosen by the method parameter. Each handler builds SQL strings, reads rows by a named
 * result key, copies every row into a HashMap of strings and publishes the lists as request
 * attributes for the JSP named by returnURL. Request parameters reach the SQL only through quote
 * or number, and the franchise code f_cd passes from execute to the handlers through a field.
 */
package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Admin_SCTAction implements Command {

    String sql = "";
    /**
     * Reloaded from the session at the start of every execute, and checked only there: any value
     * other than "M", including a missing attribute, stops the request before a database object is
     * created.
     */
    String user_type = "";
    String rawid = "";
    String academy_rawid = "";
    /**
     * Franchise code from the session, reloaded at the start of each execute. add_sct writes it
     * into FRANCHISE_CD and the sct_list branch filters on it, so both depend on execute having
     * set it earlier in the same synchronized call.
     */
    String f_cd = "";
    String file_name = "/com/mit/torbefen/admin/action/Admin_SCTAction.java";

    @Override
    // 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
    public synchronized ActionForward execute(HttpServletRequest req,
            HttpServletResponse res) {

        try {
            // Must run before the first getParameter call, because the servlet container decodes
            // parameters only once; reading method or returnURL first would fix their encoding. A
            // failure here is only printed, and the request continues.
            req.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e) {
            System.out.println(e);
        }
        ActionForward forward = new ActionForward();
        HttpSession session = req.getSession();

        // method selects the handler, and returnURL is the page the forward goes to. Neither is
        // checked for null here.
        String method = req.getParameter("method");
        String returnURL = req.getParameter("returnURL");

        DAS2 das = null;
        // These session reads overwrite whatever the previous request left in the fields, so a
        // handler never sees another user's franchise code.
        user_type = (String) session.getAttribute("user_type");
        rawid = (String) session.getAttribute("rawid");
        f_cd = (String) session.getAttribute("f_cd");

        // "M".equals(...) rather than user_type.equals(...) makes a session without user_type fail
        // the check. The error path returns before a DAS2 is created, so no connection is opened
        // for rejected requests.
        if (!"M".equals(user_type)) {
            req.setAttribute("ERR_MSG", "정상적인 경로의 접근이 아닙니다.");
            forward.setRedirect(false);
            forward.setURL("/admin/admin_academy_result.jsp");
            return forward;
        }
        try {
            // This one DAS2 instance goes to every handler. Most handlers close it in their
            // finally block, so an instance serves exactly one request. A construction failure is
            // only logged.
            das = new DAS2(AppConfig.getInstance().getDBName());
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "Admin_SCTAction_execute");
        }

        // Matching is by exact string. An unknown method runs no handler but still forwards to
        // returnURL with leftmenu set.
        if (method.equals("search_aca")) {
            search_aca(req, das);
        } else if (method.equals("in_money")) {
            // The caller's returnURL is stored as LOCATION before it is replaced. Swapping these
            // two lines would make LOCATION point at /common/result.jsp itself. That page then
            // receives both LOCATION and the RESULT_MSG written by in_money.
            in_money(req, das);
            req.setAttribute("LOCATION", returnURL);
            returnURL = "/common/result.jsp";
        } else if (method.equals("init")) {
            init(req, das);
        } else if (method.equals("pay_init")) {
            pay_init(req, das);
        } else if (method.equals("sel_bill")) {
            sel_bill(req, das);
        } else if (method.equals("del_money")) {
            del_money(req, das);
        } else if (method.equals("sct_money_list")) {
            sct_money_list(req, das);
        } else if (method.equals("sct_list") || method.equals("sct_list_a")) {
            sct_list(req, das, method);
        } else if (method.equals("sct_pay_detail")) {
            sct_pay_detail(req, das);
        } else if (method.equals("sct_pcent_update")) {
            sct_pcent_update(req, das);
        } else if (method.equals("add_sct")) {
            // Same LOCATION hand-off as in_money: the previous returnURL is saved before the
            // forward is switched to the common result page.
            add_sct(req, das);
            req.setAttribute("LOCATION", returnURL);
            returnURL = "/common/result.jsp";
        } else if (method.equals("sct_modify")) {
            sct_modify(req, das);
        } else if (method.equals("check_id")) {
            check_id(req, das);
        }

        // Echoed for every path that gets past the user_type check, whether or not a handler ran.
        req.setAttribute("leftmenu", req.getParameter("leftmenu"));
        // Redirect stays off on every path. This fits the handlers, which hand all their data to
        // the target page through request attributes.
        forward.setRedirect(false);
        forward.setURL(returnURL);
        return forward;

    }

    /**
     * Doubles each single quote so the value stays inside one SQL string literal: O'Neil becomes
     * O''Neil. A null passes through as null, and Java concatenation then writes it as the four
     * letters null.
     */
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Trims the value, parses it as a long and prints it back, so " 0042 " becomes "42" and "-7"
     * stays "-7". Empty or non-numeric text, or a number beyond the long range, throws
     * NumberFormatException, and null throws NullPointerException. Every caller invokes it while
     * building SQL inside its try block, so no statement runs and the caller's catch takes over.
     */
    private static String number(String value) {
        return Long.toString(Long.parseLong(value.trim()));
    }

    /**
     * Reports whether a consultant login id already exists. It sets check_id to "Y" when at least
     * one CONSULTANT_MST row has exactly this USER_ID and to "N" otherwise, and echoes the id
     * back. On an exception neither attribute is set.
     */
    public void check_id(HttpServletRequest req, DAS2 das) {
        IHashMap columnMap = new IHashMap();
        String sql = "";
        String ck = "N";
        String user_id = req.getParameter("user_id");

        try {
            sql = "SELECT USER_ID FROM CONSULTANT_MST WHERE USER_ID = '" + quote(user_id) + "'";
            das.select("check_id", sql, columnMap);

            // A single next() is enough, because only existence matters. When there are no rows,
            // ck keeps its initial "N".
            if (das.next("check_id")) {
                ck = "Y";
            }

            req.setAttribute("check_id", ck);
            req.setAttribute("user_id", user_id);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "check_id");
        } finally {
            das.close();
        }
    }

    /**
     * Overwrites all eight editable columns of the consultant row whose RAWID is con_rawid. Any
     * parameter left out of the request becomes "" and so blanks that column instead of keeping
     * its old value. The area comes from parameter area_name, while add_sct reads parameter area.
     */
    public void sct_modify(HttpServletRequest req, DAS2 das) {
        ArrayList columnMap = new ArrayList();
        String sql = "";
        int ck = 0;
        String con_rawid = req.getParameter("con_rawid");
        String sct_name = req.getParameter("sct_name") == null ? "" : req.getParameter("sct_name");
        String passwd = req.getParameter("passwd") == null ? "" : req.getParameter("passwd");
        String tel_num = req.getParameter("tel_num") == null ? "" : req.getParameter("tel_num");
        String cel_num = req.getParameter("cel_num") == null ? "" : req.getParameter("cel_num");
        String del_yn = req.getParameter("del_yn") == null ? "" : req.getParameter("del_yn");
        String area = req.getParameter("area_name") == null ? "" : req.getParameter("area_name");
        String detail_area = req.getParameter("detail_area") == null ? "" : req.getParameter("detail_area");
        String display_yn = req.getParameter("display_yn") == null ? "" : req.getParameter("display_yn");

        try {
            sql = "UPDATE CONSULTANT_MST SET NAME = '" + quote(sct_name) + "',"
                    + "PASSWD = '" + quote(passwd) + "',"
                    + "TEL_NUMBER = '" + quote(tel_num) + "',"
                    + "SHELL_NUMBER = '" + quote(cel_num) + "',"
                    + "DEL_YN='" + quote(del_yn) + "',"
                    + "AREA_NAME = '" + quote(area) + "',"
                    + "DETAIL_AREA = '" + quote(detail_area) + "' ,"
                    + "DISPLAY_YN = '" + quote(display_yn) + "' "
                    + "WHERE RAWID = " + number(con_rawid);

            // Success means exactly one row reported. An unknown con_rawid gives 0 and the error
            // message, and a non-numeric con_rawid never gets here because number throws.
            ck = das.execute("sct_modify", sql, columnMap);

            if (ck == 1) {
                req.setAttribute("RESULT_MSG", "수정 되었습니다.");
            } else {
                req.setAttribute("RESULT_MSG", "수정 중 오류가 발생하였습니다.");
            }

        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "sct_modify");
            req.setAttribute("RESULT_MSG", "수정 중 오류가 발생하였습니다.");
        } finally {
            das.close();
        }
    }

    /**
     * Inserts a consultant with RAWID from SEQ_CONSULTANT_MST, DEL_YN 'N', CREATE_DT SYSDATE, both
     * percentages '0', an empty AREA_CD, ORGANIZATION_TYPE_CD 'AC' and the session's f_cd. It does
     * not look up USER_ID itself; check_id is the separate method that does. A missing parameter
     * is stored as "".
     */
    public void add_sct(HttpServletRequest req, DAS2 das) {
        ArrayList columnMap = new ArrayList();
        String sql = "";
        int ck = 0;
        String sct_name = req.getParameter("sct_name") == null ? "" : req.getParameter("sct_name");
        String user_id = req.getParameter("user_id") == null ? "" : req.getParameter("user_id");
        String passwd = req.getParameter("passwd") == null ? "" : req.getParameter("passwd");
        String tel_num = req.getParameter("tel_num") == null ? "" : req.getParameter("tel_num");
        String cel_num = req.getParameter("cel_num") == null ? "" : req.getParameter("cel_num");
        String area = req.getParameter("area") == null ? "" : req.getParameter("area");
        String detail_area = req.getParameter("detail_area") == null ? "" : req.getParameter("detail_area");

        try {
            // The sct_list query filters ORGANIZATION_TYPE_CD on AppConfig's org code, so a
            // consultant inserted here appears in that list only when that code is AC.
            sql = "INSERT INTO CONSULTANT_MST ("
                    + "RAWID,"
                    + "NAME,"
                    + "USER_ID,"
                    + "PASSWD,"
                    + "AREA_CD,"
                    + "TEL_NUMBER,"
                    + "SHELL_NUMBER,"
                    + "DEL_YN,"
                    + "CREATE_DT,"
                    + "AREA_NAME,"
                    + "JOIN_PCENT,"
                    + "ID_PCENT,"
                    + "DETAIL_AREA,"
                    + "FRANCHISE_CD, "
                    + "ORGANIZATION_TYPE_CD)  "
                    + "VALUES(SEQ_CONSULTANT_MST.NEXTVAL,"
                    + "'" + quote(sct_name) + "',"
                    + "'" + quote(user_id) + "',"
                    + "'" + quote(passwd) + "',"
                    + "'',"
                    + "'" + quote(tel_num) + "',"
                    + "'" + quote(cel_num) + "',"
                    + "'N',"
                    + "SYSDATE,"
                    + "'" + quote(area) + "',"
                    + "'0',"
                    + "'0',"
                    + "'" + quote(detail_area) + "',"
                    + "'" + quote(f_cd) + "', "
                    + "'AC')  ";
            ck = das.execute("add_sct", sql, columnMap);

            // A result of 1 counts as success. execute then forwards to /common/result.jsp, where
            // this message is shown.
            if (ck == 1) {
                req.setAttribute("RESULT_MSG", "등록  되었습니다.");
            } else {
                req.setAttribute("RESULT_MSG", "등록 중 오류가 발생하였습니다.");
            }

        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "add_sct");
            req.setAttribute("RESULT_MSG", "등록 중 오류가 발생하였습니다.");
        } finally {
            das.close();
        }
    }

    /**
     * Changes only ID_PCENT for one consultant. The pay queries later read it as ID_PCENT/100, so
     * a stored 30 pays 30 percent of the net monthly amount. The value is quoted as text and not
     * checked as a number here. An empty con_rawid makes number throw, so nothing is updated and
     * the catch sets the error message.
     */
    public void sct_pcent_update(HttpServletRequest req, DAS2 das) {
        ArrayList columnMap = new ArrayList();
        String sql = "";
        int ck = 0;
        String con_rawid = req.getParameter("con_rawid") == null ? "" : req.getParameter("con_rawid");
        String id_pcent = req.getParameter("id_pcent") == null ? "" : req.getParameter("id_pcent");

        try {
            sql = "UPDATE CONSULTANT_MST SET ID_PCENT = '" + quote(id_pcent) + "'"
                    + " WHERE RAWID = " + number(con_rawid);

            ck = das.execute("sct_pcent_update", sql, columnMap);

            if (ck == 1) {
                req.setAttribute("RESULT_MSG", "수정 되었습니다.");
            } else {
                req.setAttribute("RESULT_MSG", "수정 중 오류가 발생하였습니다.");
            }

        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "sct_pcent_update");
            req.setAttribute("RESULT_MSG", "수정 중 오류가 발생하였습니다.");
        } finally {
            das.close();
        }
    }

    /**
     * Lists consultants as a Vector of string maps under attribute sct_list. RAWID and ID_PCENT
     * are read as ints and turned into text, and the other columns are copied as returned. The
     * method argument picks one of two queries; any other value leaves sql empty.
     */
    public void sct_list(HttpServletRequest req, DAS2 das, String method) {
        Vector sct_list = new Vector();
        HashMap temp;
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        String sql = "";

        try {
            if (method.equals("sct_list")) {
                // Active consultants (DEL_YN 'N') of the session's franchise and the configured
                // organization type, sorted by area and then by name.
                sql = "SELECT * FROM ("
                        + "  SELECT RAWID,NAME,AREA_NAME,USER_ID,PASSWD, TEL_NUMBER,SHELL_NUMBER,DEL_YN,DETAIL_AREA,ID_PCENT, DISPLAY_YN FROM CONSULTANT_MST "
                        + "   WHERE DEL_YN = 'N' "
                        + "AND FRANCHISE_CD = '" + quote(f_cd) + "' "
                        + "AND ORGANIZATION_TYPE_CD ='" + AppConfig.getInstance().getOrgCd() + "' "
                        + "AND DEL_YN = 'N' "
                        + "AND (DEL_YN='N' OR NAME NOT IN ('본사')) "
                        + "ORDER BY AREA_NAME,NAME)  ";

            } else if (method.equals("sct_list_a")) {
                // Consultants whose FRANCHISE_CD is literally 'N' and that have the configured
                // organization type. The first branch takes active rows, the second takes deleted
                // rows named 본사, and UNION also drops exact duplicates. Ordering by DEL_YN first
                // puts all 'N' rows before the 'Y' rows.
                sql = "\tSELECT * FROM ( "
                        + "\tSELECT RAWID,NAME,AREA_NAME,USER_ID,PASSWD, TEL_NUMBER,SHELL_NUMBER,DEL_YN,DETAIL_AREA,ID_PCENT, DISPLAY_YN  "
                        + " FROM CONSULTANT_MST "
                        + " WHERE FRANCHISE_CD = 'N' "
                        + " AND ORGANIZATION_TYPE_CD ='" + AppConfig.getInstance().getOrgCd() + "' "
                        + "AND DEL_YN = 'N'    "
                        + " union  "
                        + " SELECT RAWID,NAME,AREA_NAME,USER_ID,PASSWD, TEL_NUMBER,SHELL_NUMBER,DEL_YN,DETAIL_AREA,ID_PCENT, DISPLAY_YN "
                        + "\t FROM CONSULTANT_MST "
                        + " WHERE FRANCHISE_CD = 'N' "
                        + " AND ORGANIZATION_TYPE_CD ='" + AppConfig.getInstance().getOrgCd() + "' "
                        + "AND (DEL_YN='Y' AND NAME  IN ('본사')) "
                        + " \t)  "
                        + "ORDER BY DEL_YN,AREA_NAME, NAME ";

            }
            // Rows are read by the key "sct_list", which has to match the key passed to next and
            // getRecord below.
            das.select("sct_list", sql, columnMap);

            while (das.next("sct_list")) {
                row = das.getRecord("sct_list");
                temp = new HashMap();

                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
                temp.put("name", row.getValue("NAME"));
                temp.put("area_name", row.getValue("AREA_NAME"));
                temp.put("user_id", row.getValue("USER_ID"));
                temp.put("passwd", row.getValue("PASSWD"));
                temp.put("tel_number", row.getValue("TEL_NUMBER"));
                temp.put("shell_number", row.getValue("SHELL_NUMBER"));
                temp.put("del_yn", row.getValue("DEL_YN"));
                temp.put("detail_area", row.getValue("DETAIL_AREA"));
                temp.put("id_pcent", Integer.toString(row.getInt("ID_PCENT")));
                temp.put("display_yn", row.getValue("DISPLAY_YN"));
                sct_list.add(temp);
            }
            // Set only after the loop finishes, so a failure part way through leaves the attribute
            // unset and not partly filled.
            req.setAttribute("sct_list", sct_list);

        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "sct_list");
        } finally {
            das.close();
        }
    }

    /**
     * For one consultant (c_rawid) and one month (bill_mm) it produces three lists: a one-row
     * summary, the three latest billing months and a per-academy breakdown. bill_mm is compared
     * with TO_CHAR(...,'YYYYMM') in the call and writing parts, so it must be the six-digit
     * year-month text. All three queries run on the same das before the finally closes it.
     */
    public void sct_pay_detail(HttpServletRequest req, DAS2 das) {
        Vector pay_init = new Vector();
        Vector sct_pay_detail = new Vector();
        Vector sct_pay_detail_list = new Vector();
        HashMap temp;
        IHashMap columnMap = new IHashMap();
        String bill_mm_param = req.getParameter("bill_mm") == null ? "" : req.getParameter("bill_mm");
        String bill_mm = quote(bill_mm_param);
        String c_rawid = req.getParameter("c_rawid") == null ? "" : req.getParameter("c_rawid");
        DBRecord row = null;
        String sql = "";

        try {
            // Part A joins each active consultant's academies with active non-tutor users (status
            // '01'), that month's bill and that month's money rows. Per academy and month it sums
            // distinct 'M' amounts (M_MONEY), distinct 'F' amounts (F_MONEY), and the part of each
            // 'F' amount above 2100000 (F_MONEY_1). Then ID_SCT_PAY = TRUNC(sum of M_MONEY / 1.1 ×
            // ID_PCENT/100): 1,100,000 with ID_PCENT 30 gives 1,000,000 × 0.3 = 300,000. An 'F'
            // amount of 2,500,000 adds 400,000 to JOIN_SCT_PAY. Because of SUM(DISTINCT), two
            // equal amounts in one academy-month add only once.
            sql = "SELECT * FROM("
                    + " SELECT A.CONSULTANT_RAWID,A.CONSULTANT_NAME,A.ACADEMY_CNT,A.USER_CNT,A.TOTAL_BILL,A.SUM_TOTAL_BILL,A.ID_SCT_PAY,"
                    + "        B.PRICE CALL_TOTAL,B.SCT_PAY CALL_SCT_PAY,"
                    + "        C.PRICE WRITING_TOTAL, C.SCT_PAY WRITING_SCT_PAY,"
                    + "        A.SUM_JOIN_BILL,A.JOIN_SCT_PAY, "
                    + "        (NVL(A.ID_SCT_PAY,0)+NVL(B.SCT_PAY,0)+NVL(C.SCT_PAY,0)+NVL(A.JOIN_SCT_PAY,0)) TOTAL_PAY FROM("
                    + "    SELECT DISTINCT CONSULTANT_RAWID,CONSULTANT_NAME,ACADEMY_CNT,"
                    + "            SUM(USER_CNT) OVER(PARTITION BY CONSULTANT_RAWID) USER_CNT,"
                    + "           SUM(TOTAL_BILL) OVER (PARTITION BY CONSULTANT_RAWID) TOTAL_BILL, "
                    + "             SUM(M_MONEY) OVER (PARTITION BY CONSULTANT_RAWID) SUM_TOTAL_BILL,"
                    + "            TRUNC((SUM(M_MONEY) OVER (PARTITION BY CONSULTANT_RAWID)/1.1) *(ID_PCENT/100),0) ID_SCT_PAY, "
                    + "             SUM(F_MONEY) OVER (PARTITION BY CONSULTANT_RAWID) SUM_JOIN_BILL,"
                    + "            SUM(F_MONEY_1) OVER(PARTITION BY CONSULTANT_RAWID) JOIN_SCT_PAY"
                    + "       FROM ("
                    + "          SELECT DISTINCT AM.RAWID ACADEMY_RAWID, COUNT(DISTINCT AM.RAWID) OVER (PARTITION BY CM.RAWID) ACADEMY_CNT "
                    + "           , COUNT(DISTINCT UM.RAWID) OVER (PARTITION BY CM.RAWID, AM.RAWID) USER_CNT"
                    + "          , NVL(AB.TOTAL_BILL, 0) TOTAL_BILL"
                    + "          , CM.ID_PCENT"
                    + "          , SUM(DISTINCT"
                    + "                  CASE"
                    + "                      WHEN AMT.MONEY_TYPE = 'F' THEN AMT.IN_MONEY"
                    + "                      ELSE 0"
                    + "                  END"
                    + "               ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) F_MONEY"
                    + "          , SUM(DISTINCT"
                    + "                  CASE"
                    + "                      WHEN AMT.MONEY_TYPE = 'M' THEN AMT.IN_MONEY"
                    + "                      ELSE 0"
                    + "                  END"
                    + "               ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) M_MONEY,"
                    + "              SUM(DISTINCT"
                    + "                  CASE"
                    + "                      WHEN AMT.MONEY_TYPE = 'F' AND (AMT.IN_MONEY-2100000) >0 THEN (AMT.IN_MONEY-2100000)"
                    + "                      ELSE 0"
                    + "                  END"
                    + "               ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) F_MONEY_1, "
                    + "                       CM.RAWID CONSULTANT_RAWID,CM.NAME  CONSULTANT_NAME "
                    + "        FROM CONSULTANT_MST CM "
                    + "          INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CM.RAWID   AND CM.DEL_YN = 'N' "
                    + "        LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' "
                    + "          LEFT JOIN ACADEMY_BILL_TRX AB ON AB.ACADEMY_RAWID = AM.RAWID AND AB.BILL_MM = '" + bill_mm + "' "
                    + "          LEFT JOIN ACADEMY_MONEY_TRX AMT ON AMT.ACADEMY_RAWID = AM.RAWID AND AMT.BILL_MM = '" + bill_mm + "'"
                    + "         )) A "
                    + " LEFT JOIN("
                    + "     SELECT DISTINCT CONSULTANT_RAWID,SUM(PRICE)OVER(PARTITION BY CONSULTANT_RAWID) PRICE,"
                    + "         SUM(SCT_PAY)OVER(PARTITION BY CONSULTANT_RAWID) SCT_PAY"
                    + "        FROM(SELECT DISTINCT AM.RAWID,CPM.PRICE,CPM.SCT_PAY,TO_CHAR(CUPT.CREATE_DT,'YYYY-MM-DD')||'-'||CUPT.CALL_PAY_TRX_RAWID CHK, "
                    + "                 AM.CONSULTANT_RAWID"
                    + "           FROM CALL_USER_PAY_TRX CUPT "
                    + "              INNER JOIN CALL_PAY_TRX CPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND CPT.PAY_YN = 'Y' AND CPT.DEL_YN = 'N'"
                    + "             INNER JOIN CALL_PRODUCT_MST CPM ON CPM.RAWID = CPT.CALL_PRODUCT_RAWID "
                    + "              INNER JOIN ACADEMY_MST AM ON AM.RAWID = CPT.ACADEMY_RAWID         "
                    + "       WHERE TO_CHAR(CUPT.CREATE_DT,'YYYYMM') = '" + bill_mm + "'"
                    + "        ))B ON A.CONSULTANT_RAWID = B.CONSULTANT_RAWID"
                    + " LEFT JOIN("
                    + "      SELECT DISTINCT CONSULTANT_RAWID,SUM(PRICE)OVER(PARTITION BY CONSULTANT_RAWID) PRICE,"
                    + "             SUM(SCT_PAY)OVER(PARTITION BY CONSULTANT_RAWID) SCT_PAY"
                    + "        FROM(SELECT AM.RAWID,WPM.SCT_PAY,WPM.PRICE,AM.CONSULTANT_RAWID,WPT.CREATE_DT"
                    + "                     FROM WRITING_PAY_TRX WPT "
                    + "                       INNER JOIN WRITING_PRODUCT_MST WPM ON WPT.WRITING_PRODUCT_RAWID = WPM.RAWID "
                    + "                       INNER JOIN ACADEMY_MST AM ON WPT.ACADEMY_RAWID = AM.RAWID "
                    + "                 )WHERE TO_CHAR(CREATE_DT,'YYYYMM') = '" + bill_mm + "') C ON A.CONSULTANT_RAWID = C.CONSULTANT_RAWID"
                    + " ORDER BY CONSULTANT_NAME ASC ) "
                    + "WHERE CONSULTANT_RAWID = " + number(c_rawid);

            // Parts B and C add call and writing sales per consultant. B counts paid, undeleted
            // call orders through their CALL_USER_PAY_TRX rows created in the month, one per order
            // per day. C counts every writing payment row created in the month. TOTAL_PAY adds the
            // four pay parts with NVL, so a consultant with no call or writing sales still gets a
            // total.
            das.select("sct_pay_detail", sql, columnMap);

            while (das.next("sct_pay_detail")) {
                row = das.getRecord("sct_pay_detail");
                temp = new HashMap();

                temp.put("consultant_rawid", Integer.toString(row.getInt("CONSULTANT_RAWID")));
                temp.put("consultant_name", row.getValue("CONSULTANT_NAME"));
                temp.put("academy_cnt", Integer.toString(row.getInt("ACADEMY_CNT")));
                temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
                temp.put("total_bill", Integer.toString(row.getInt("TOTAL_BILL")));
                temp.put("sum_total_bill", Integer.toString(row.getInt("SUM_TOTAL_BILL")));
                temp.put("id_sct_pay", Integer.toString(row.getInt("ID_SCT_PAY")));
                temp.put("call_total", Integer.toString(row.getInt("CALL_TOTAL")));
                temp.put("call_sct_pay", Integer.toString(row.getInt("CALL_SCT_PAY")));
                temp.put("writing_total", Integer.toString(row.getInt("WRITING_TOTAL")));
                temp.put("writing_sct_pay", Integer.toString(row.getInt("WRITING_SCT_PAY")));
                temp.put("sum_join_bill", Integer.toString(row.getInt("SUM_JOIN_BILL")));
                temp.put("join_sct_pay", Integer.toString(row.getInt("JOIN_SCT_PAY")));
                temp.put("total_pay", Integer.toString(row.getInt("TOTAL_PAY")));
                sct_pay_detail.add(temp);
            }
            // Cleared so each later select gets an empty map, just like the first one.
            columnMap.clear();
            // ROWNUM is assigned after the inner ORDER BY, so rn 1 is the newest distinct BILL_MM
            // in ACADEMY_BILL_TRX. The outer filter keeps the three newest.
            sql = "select rn,bill_mm from(     "
                    + "select rownum rn,bill_mm from(  "
                    + "select distinct bill_mm from academy_bill_trx order by bill_mm desc))"
                    + "where rn <= 3";

            das.select("pay_init", sql, columnMap);

            while (das.next("pay_init")) {
                row = das.getRecord("pay_init");
                temp = new HashMap();

                temp.put("bill_mm", row.getValue("BILL_MM"));
                temp.put("rn", Integer.toString(row.getInt("RN")));
                pay_init.add(temp);
            }

            // Same formulas as the summary, but the outer sums are partitioned by ACADEMY_RAWID,
            // giving one row per academy. ACADEMY_CNT is still counted per consultant, so it
            // repeats the consultant's total on every academy row. B and C are grouped and joined
            // by academy here, and the final WHERE keeps only this consultant's academies, sorted
            // by academy name.
            sql = "SELECT * FROM("
                    + "  SELECT A.CONSULTANT_RAWID,A.ACADEMY_RAWID,A.ACA_NAME,A.ACADEMY_CNT,A.USER_CNT,A.TOTAL_BILL,A.SUM_TOTAL_BILL,A.ID_SCT_PAY, "
                    + "         B.PRICE CALL_TOTAL,B.SCT_PAY CALL_SCT_PAY, "
                    + "         C.PRICE WRITING_TOTAL, C.SCT_PAY WRITING_SCT_PAY, "
                    + "         A.SUM_JOIN_BILL,A.JOIN_SCT_PAY,  "
                    + "         (NVL(A.ID_SCT_PAY,0)+NVL(B.SCT_PAY,0)+NVL(C.SCT_PAY,0)+NVL(A.JOIN_SCT_PAY,0)) TOTAL_PAY FROM( "
                    + "            SELECT DISTINCT ACADEMY_RAWID,ACA_NAME,CONSULTANT_RAWID,ACADEMY_CNT, "
                    + "             SUM(USER_CNT) OVER(PARTITION BY ACADEMY_RAWID) USER_CNT, "
                    + "            SUM(TOTAL_BILL) OVER (PARTITION BY ACADEMY_RAWID) TOTAL_BILL, "
                    + "             SUM(M_MONEY) OVER (PARTITION BY ACADEMY_RAWID) SUM_TOTAL_BILL, "
                    + "             TRUNC((SUM(M_MONEY) OVER (PARTITION BY ACADEMY_RAWID)/1.1) *(ID_PCENT/100),0) ID_SCT_PAY,  "
                    + "              SUM(F_MONEY) OVER (PARTITION BY ACADEMY_RAWID) SUM_JOIN_BILL, "
                    + "             SUM(F_MONEY_1) OVER(PARTITION BY ACADEMY_RAWID) JOIN_SCT_PAY "
                    + "        FROM (  "
                    + "           SELECT DISTINCT AM.RAWID ACADEMY_RAWID,AM.NAME ACA_NAME, COUNT(DISTINCT AM.RAWID) OVER (PARTITION BY CM.RAWID) ACADEMY_CNT  "
                    + "            , COUNT(DISTINCT UM.RAWID) OVER (PARTITION BY CM.RAWID, AM.RAWID) USER_CNT "
                    + "           , NVL(AB.TOTAL_BILL, 0) TOTAL_BILL "
                    + "           , CM.ID_PCENT "
                    + "           , SUM(DISTINCT "
                    + "                   CASE "
                    + "                       WHEN AMT.MONEY_TYPE = 'F' THEN AMT.IN_MONEY "
                    + "                       ELSE 0 "
                    + "                   END "
                    + "                ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) F_MONEY "
                    + "           , SUM(DISTINCT "
                    + "                   CASE "
                    + "                       WHEN AMT.MONEY_TYPE = 'M' THEN AMT.IN_MONEY "
                    + "                        ELSE 0 "
                    + "                   END "
                    + "                ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) M_MONEY, "
                    + "               SUM(DISTINCT "
                    + "                   CASE "
                    + "                       WHEN AMT.MONEY_TYPE = 'F' AND (AMT.IN_MONEY-2100000) >0 THEN (AMT.IN_MONEY-2100000) "
                    + "                       ELSE 0 "
                    + "                   END "
                    + "                ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) F_MONEY_1,        "
                    + "                        CM.RAWID CONSULTANT_RAWID,CM.NAME  CONSULTANT_NAME  "
                    + "        FROM CONSULTANT_MST CM "
                    + "           INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CM.RAWID   AND CM.DEL_YN = 'N' "
                    + "         LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' "
                    + "           LEFT JOIN ACADEMY_BILL_TRX AB ON AB.ACADEMY_RAWID = AM.RAWID AND AB.BILL_MM = '" + bill_mm + "' "
                    + "            LEFT JOIN ACADEMY_MONEY_TRX AMT ON AMT.ACADEMY_RAWID = AM.RAWID AND AMT.BILL_MM = '" + bill_mm + "'"
                    + "          ))"
                    + "  A  "
                    + "  LEFT JOIN( "
                    + "      SELECT DISTINCT ACADEMY_RAWID, CONSULTANT_RAWID,SUM(PRICE)OVER(PARTITION BY ACADEMY_RAWID) PRICE, "
                    + "          SUM(SCT_PAY)OVER(PARTITION BY ACADEMY_RAWID) SCT_PAY "
                    + "         FROM(SELECT DISTINCT AM.RAWID ACADEMY_RAWID,CPM.PRICE,CPM.SCT_PAY,TO_CHAR(CUPT.CREATE_DT,'YYYY-MM-DD')||'-'||CUPT.CALL_PAY_TRX_RAWID CHK,  "
                    + "                 AM.CONSULTANT_RAWID"
                    + "            FROM CALL_USER_PAY_TRX CUPT  "
                    + "                INNER JOIN CALL_PAY_TRX CPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND CPT.PAY_YN = 'Y' AND CPT.DEL_YN = 'N' "
                    + "                INNER JOIN CALL_PRODUCT_MST CPM ON CPM.RAWID = CPT.CALL_PRODUCT_RAWID  "
                    + "                INNER JOIN ACADEMY_MST AM ON AM.RAWID = CPT.ACADEMY_RAWID "
                    + "        WHERE TO_CHAR(CUPT.CREATE_DT,'YYYYMM') = '" + bill_mm + "' "
                    + "         ))B ON A.ACADEMY_RAWID = B.ACADEMY_RAWID"
                    + " LEFT JOIN( "
                    + "       SELECT DISTINCT ACADEMY_RAWID, CONSULTANT_RAWID,SUM(PRICE)OVER(PARTITION BY ACADEMY_RAWID) PRICE, "
                    + "              SUM(SCT_PAY)OVER(PARTITION BY ACADEMY_RAWID) SCT_PAY  "
                    + "        FROM(SELECT AM.RAWID ACADEMY_RAWID,WPM.SCT_PAY,WPM.PRICE,AM.CONSULTANT_RAWID,WPT.CREATE_DT "
                    + "                    FROM WRITING_PAY_TRX WPT  "
                    + "                        INNER JOIN WRITING_PRODUCT_MST WPM ON WPT.WRITING_PRODUCT_RAWID = WPM.RAWID "
                    + "                        INNER JOIN ACADEMY_MST AM ON WPT.ACADEMY_RAWID = AM.RAWID "
                    + "                  )WHERE TO_CHAR(CREATE_DT,'YYYYMM') = '" + bill_mm + "') C ON A.ACADEMY_RAWID = C.ACADEMY_RAWID "
                    + " ORDER BY ACA_NAME ASC ) "
                    + "WHERE CONSULTANT_RAWID =  " + number(c_rawid);
            columnMap.clear();

            das.select("sct_pay_detail_list", sql, columnMap);

            while (das.next("sct_pay_detail_list")) {
                row = das.getRecord("sct_pay_detail_list");
                temp = new HashMap();

                // Each row carries both ids, so the page can link an academy line back to its
                // consultant.
                temp.put("consultant_rawid", Integer.toString(row.getInt("CONSULTANT_RAWID")));
                temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("aca_name", row.getValue("ACA_NAME"));
                temp.put("academy_cnt", Integer.toString(row.getInt("ACADEMY_CNT")));
                temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
                temp.put("total_bill", Integer.toString(row.getInt("TOTAL_BILL")));
                temp.put("sum_total_bill", Integer.toString(row.getInt("SUM_TOTAL_BILL")));
                temp.put("id_sct_pay", Integer.toString(row.getInt("ID_SCT_PAY")));
                temp.put("call_total", Integer.toString(row.getInt("CALL_TOTAL")));
                temp.put("call_sct_pay", Integer.toString(row.getInt("CALL_SCT_PAY")));
                temp.put("writing_total", Integer.toString(row.getInt("WRITING_TOTAL")));
                temp.put("writing_sct_pay", Integer.toString(row.getInt("WRITING_SCT_PAY")));
                temp.put("sum_join_bill", Integer.toString(row.getInt("SUM_JOIN_BILL")));
                temp.put("join_sct_pay", Integer.toString(row.getInt("JOIN_SCT_PAY")));
                temp.put("total_pay", Integer.toString(row.getInt("TOTAL_PAY")));
                sct_pay_detail_list.add(temp);
            }

            req.setAttribute("pay_init", pay_init);
            req.setAttribute("sct_pay_detail_list", sct_pay_detail_list);
            req.setAttribute("sct_pay_detail", sct_pay_detail);
            // The raw parameter is echoed, not the quote() form, so the page shows what the user
            // sent, without doubled quotes.
            req.setAttribute("bill_mm", bill_mm_param);
            req.setAttribute("c_rawid", c_rawid);

        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "sct_pay_detail");
        } finally {
            das.close();
        }
    }

    /**
     * Runs only the three-latest-billing-months query used by sct_pay_detail and sct_money_list,
     * and publishes it as pay_init for a page that first asks the user for a month.
     */
    public void pay_init(HttpServletRequest req, DAS2 das) {
        Vector pay_init = new Vector();
        HashMap temp;
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        String sql = "";

        try {
            sql = "select rn,bill_mm from(     "
                    + "select rownum rn,bill_mm from(  "
                    + "select distinct bill_mm from academy_bill_trx order by bill_mm desc))"
                    + "where rn <= 3";

            das.select("pay_init", sql, columnMap);

            while (das.next("pay_init")) {
                row = das.getRecord("pay_init");
                temp = new HashMap();

                temp.put("bill_mm", row.getValue("BILL_MM"));
                temp.put("rn", Integer.toString(row.getInt("RN")));
                pay_init.add(temp);
            }
            req.setAttribute("pay_init", pay_init);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "pay_init");
        }
    }

    /**
     * Monthly pay table for every active consultant who has at least one academy, using the same
     * part A formulas as sct_pay_detail's summary but without a consultant filter. Part B differs:
     * it counts paid, undeleted CALL_PAY_TRX orders created in the month directly, with CHK (order
     * date and RAWID) making each order count once. sct_pay_detail instead counts through
     * CALL_USER_PAY_TRX rows created in the month.
     */
    public void sct_money_list(HttpServletRequest req, DAS2 das) {
        Vector pay_init = new Vector();
        Vector sct_money_list = new Vector();
        HashMap temp;
        IHashMap columnMap = new IHashMap();
        String bill_mm_param = req.getParameter("bill_mm") == null ? "" : req.getParameter("bill_mm");
        String bill_mm = quote(bill_mm_param);
        DBRecord row = null;
        String sql = "";

        try {
            sql = "SELECT * FROM("
                    + " SELECT A.CONSULTANT_RAWID,A.CONSULTANT_NAME,A.ACADEMY_CNT,A.USER_CNT,A.TOTAL_BILL,A.SUM_TOTAL_BILL,A.ID_SCT_PAY,"
                    + "        B.PRICE CALL_TOTAL,B.SCT_PAY CALL_SCT_PAY,"
                    + "        C.PRICE WRITING_TOTAL, C.SCT_PAY WRITING_SCT_PAY,"
                    + "        A.SUM_JOIN_BILL,A.JOIN_SCT_PAY, "
                    + "        (NVL(A.ID_SCT_PAY,0)+NVL(B.SCT_PAY,0)+NVL(C.SCT_PAY,0)+NVL(A.JOIN_SCT_PAY,0)) TOTAL_PAY FROM("
                    + "    SELECT DISTINCT CONSULTANT_RAWID,CONSULTANT_NAME,ACADEMY_CNT,"
                    + "            SUM(USER_CNT) OVER(PARTITION BY CONSULTANT_RAWID) USER_CNT,"
                    + "           SUM(TOTAL_BILL) OVER (PARTITION BY CONSULTANT_RAWID) TOTAL_BILL, "
                    + "             SUM(M_MONEY) OVER (PARTITION BY CONSULTANT_RAWID) SUM_TOTAL_BILL,"
                    + "            TRUNC((SUM(M_MONEY) OVER (PARTITION BY CONSULTANT_RAWID)/1.1)*(ID_PCENT/100),0) ID_SCT_PAY, "
                    + "             SUM(F_MONEY) OVER (PARTITION BY CONSULTANT_RAWID) SUM_JOIN_BILL,"
                    + "            SUM(F_MONEY_1) OVER(PARTITION BY CONSULTANT_RAWID) JOIN_SCT_PAY"
                    + "       FROM ("
                    + "          SELECT DISTINCT AM.RAWID ACADEMY_RAWID, COUNT(DISTINCT AM.RAWID) OVER (PARTITION BY CM.RAWID) ACADEMY_CNT "
                    + "           , COUNT(DISTINCT UM.RAWID) OVER (PARTITION BY CM.RAWID, AM.RAWID) USER_CNT"
                    + "          , NVL(AB.TOTAL_BILL, 0) TOTAL_BILL"
                    + "          , CM.ID_PCENT"
                    + "          , SUM(DISTINCT"
                    + "                  CASE"
                    + "                      WHEN AMT.MONEY_TYPE = 'F' THEN AMT.IN_MONEY"
                    + "                      ELSE 0"
                    + "                  END"
                    + "               ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) F_MONEY"
                    + "          , SUM(DISTINCT"
                    + "                  CASE"
                    + "                      WHEN AMT.MONEY_TYPE = 'M' THEN AMT.IN_MONEY"
                    + "                      ELSE 0"
                    + "                  END"
                    + "               ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) M_MONEY,"
                    + "              SUM(DISTINCT"
                    + "                  CASE"
                    + "                      WHEN AMT.MONEY_TYPE = 'F' AND (AMT.IN_MONEY-2100000) >0 THEN (AMT.IN_MONEY-2100000)"
                    + "                      ELSE 0"
                    + "                  END"
                    + "               ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) F_MONEY_1, "
                    + "                       CM.RAWID CONSULTANT_RAWID,CM.NAME  CONSULTANT_NAME "
                    + "        FROM CONSULTANT_MST CM "
                    + "          INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CM.RAWID   AND CM.DEL_YN = 'N' "
                    + "        LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' "
                    + "          LEFT JOIN ACADEMY_BILL_TRX AB ON AB.ACADEMY_RAWID = AM.RAWID AND AB.BILL_MM = '" + bill_mm + "' "
                    + "          LEFT JOIN ACADEMY_MONEY_TRX AMT ON AMT.ACADEMY_RAWID = AM.RAWID AND AMT.BILL_MM = '" + bill_mm + "'"
                    + "         )) A "
                    + " LEFT JOIN("
                    + "     SELECT DISTINCT CONSULTANT_RAWID,SUM(PRICE)OVER(PARTITION BY CONSULTANT_RAWID) PRICE,"
                    + "         SUM(SCT_PAY)OVER(PARTITION BY CONSULTANT_RAWID) SCT_PAY"
                    + "        FROM(SELECT DISTINCT AM.RAWID,CPM.PRICE,CPM.SCT_PAY,TO_CHAR(CPT.CREATE_DT,'YYYY-MM-DD')||'-'||CPT.RAWID CHK, "
                    + "                 AM.CONSULTANT_RAWID"
                    + "           FROM CALL_PAY_TRX CPT "
                    + "            INNER JOIN CALL_PRODUCT_MST CPM ON CPM.RAWID = CPT.CALL_PRODUCT_RAWID "
                    + "              INNER JOIN ACADEMY_MST AM ON AM.RAWID = CPT.ACADEMY_RAWID         "
                    + "       WHERE TO_CHAR(CpT.CREATE_DT,'YYYYMM') = '" + bill_mm + "' and cpt.del_yn = 'N' and CPT.PAY_YN = 'Y'"
                    + "        ))B ON A.CONSULTANT_RAWID = B.CONSULTANT_RAWID"
                    + " LEFT JOIN("
                    + "      SELECT DISTINCT CONSULTANT_RAWID,SUM(PRICE)OVER(PARTITION BY CONSULTANT_RAWID) PRICE,"
                    + "             SUM(SCT_PAY)OVER(PARTITION BY CONSULTANT_RAWID) SCT_PAY"
                    + "        FROM(SELECT AM.RAWID,WPM.SCT_PAY,WPM.PRICE,AM.CONSULTANT_RAWID,WPT.CREATE_DT"
                    + "                     FROM WRITING_PAY_TRX WPT "
                    + "                       INNER JOIN WRITING_PRODUCT_MST WPM ON WPT.WRITING_PRODUCT_RAWID = WPM.RAWID "
                    + "                       INNER JOIN ACADEMY_MST AM ON WPT.ACADEMY_RAWID = AM.RAWID "
                    + "                 )WHERE TO_CHAR(CREATE_DT,'YYYYMM') = '" + bill_mm + "') C ON A.CONSULTANT_RAWID = C.CONSULTANT_RAWID"
                    + " ORDER BY CONSULTANT_NAME ASC ) ";

            // Missing figures such as TOTAL_BILL come back as 0 through NVL in part A. CALL_TOTAL
            // and WRITING_TOTAL are not wrapped, so they can be null when a consultant had no such
            // sales.
            das.select("sct_money_list", sql, columnMap);

            while (das.next("sct_money_list")) {
                row = das.getRecord("sct_money_list");
                temp = new HashMap();

                temp.put("consultant_rawid", Integer.toString(row.getInt("CONSULTANT_RAWID")));
                temp.put("consultant_name", row.getValue("CONSULTANT_NAME"));
                temp.put("academy_cnt", Integer.toString(row.getInt("ACADEMY_CNT")));
                temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
                temp.put("total_bill", Integer.toString(row.getInt("TOTAL_BILL")));
                temp.put("sum_total_bill", Integer.toString(row.getInt("SUM_TOTAL_BILL")));
                temp.put("id_sct_pay", Integer.toString(row.getInt("ID_SCT_PAY")));
                temp.put("call_total", Integer.toString(row.getInt("CALL_TOTAL")));
                temp.put("call_sct_pay", Integer.toString(row.getInt("CALL_SCT_PAY")));
                temp.put("writing_total", Integer.toString(row.getInt("WRITING_TOTAL")));
                temp.put("writing_sct_pay", Integer.toString(row.getInt("WRITING_SCT_PAY")));
                temp.put("sum_join_bill", Integer.toString(row.getInt("SUM_JOIN_BILL")));
                temp.put("join_sct_pay", Integer.toString(row.getInt("JOIN_SCT_PAY")));
                temp.put("total_pay", Integer.toString(row.getInt("TOTAL_PAY")));
                sct_money_list.add(temp);
            }
            columnMap.clear();
            // The same three-month query as pay_init. It runs after the main list so the month
            // picker is filled on this page too.
            sql = "select rn,bill_mm from(     "
                    + "select rownum rn,bill_mm from(  "
                    + "select distinct bill_mm from academy_bill_trx order by bill_mm desc))"
                    + "where rn <= 3";

            das.select("pay_init", sql, columnMap);

            while (das.next("pay_init")) {
                row = das.getRecord("pay_init");
                temp = new HashMap();

                temp.put("bill_mm", row.getValue("BILL_MM"));
                temp.put("rn", Integer.toString(row.getInt("RN")));
                pay_init.add(temp);
            }
            req.setAttribute("pay_init", pay_init);

            req.setAttribute("sct_money_list", sct_money_list);
            req.setAttribute("bill_mm", bill_mm_param);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "sct_money_list");
        } finally {
            das.close();
        }
    }

    /**
     * Deletes one ACADEMY_MONEY_TRX row by amt_rawid and then rebuilds the five-month list that
     * init and sel_bill also publish. The transaction list itself is not reloaded here. If
     * amt_rawid is not numeric, number throws before the delete, so neither RESULT_MSG nor init is
     * set.
     */
    public void del_money(HttpServletRequest req, DAS2 das) {
        Vector get_month = new Vector();
        ArrayList columnMap = new ArrayList();
        IHashMap columnMap1 = new IHashMap();
        DBRecord row = null;
        String amt_rawid = req.getParameter("amt_rawid");
        String sql = "";
        String bill_mm = req.getParameter("bill_mm") == null ? "" : req.getParameter("bill_mm");

        int ck = 0;
        try {
            sql = "DELETE FROM ACADEMY_MONEY_TRX WHERE RAWID = " + number(amt_rawid);
            ck = das.execute("del_money", sql, columnMap);

            // Only exactly one deleted row counts as success. The month list below is rebuilt
            // either way.
            if (ck == 1) {
                req.setAttribute("RESULT_MSG", "삭제 되었습니다.");
            } else {
                req.setAttribute("RESULT_MSG", "삭제 중 오류가 발생하였습니다.");
            }

            columnMap.clear();
            // Months come from ACADEMY_MONEY_TRX, not ACADEMY_BILL_TRX as in pay_init, and five
            // are kept instead of three.
            sql = "SELECT * FROM( "
                    + "SELECT ROWNUM RN,BILL_MM FROM(  "
                    + "SELECT DISTINCT BILL_MM FROM ACADEMY_MONEY_TRX ORDER BY BILL_MM DESC) "
                    + ")"
                    + "WHERE RN <= 5 ";

            das.select("get_month", sql, columnMap1);
            while (das.next("get_month")) {
                row = das.getRecord("get_month");
                HashMap temp = new HashMap();

                temp.put("bill_mm", row.getValue("BILL_MM"));
                get_month.add(temp);
            }
            req.setAttribute("init", get_month);
            req.setAttribute("bill_mm", bill_mm);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "del_money");
        } finally {
            das.close();
        }
    }

    /**
     * Lists every money transaction whose BILL_MM equals bill_mm, joined with its academy's
     * details, newest RAWID first. It then adds the five latest months so the page can switch
     * months. The SQL is built before the try block; quote cannot throw there, because bill_mm has
     * already been defaulted to "".
     */
    public void sel_bill(HttpServletRequest req, DAS2 das) {
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector sel_bill = new Vector();
        Vector get_month = new Vector();
        String sql = "";
        String bill_mm = req.getParameter("bill_mm") == null ? "" : req.getParameter("bill_mm");

        sql = "SELECT * FROM ( "
                + "   SELECT   AMT.RAWID, AMT.ACADEMY_RAWID, AM.NAME, AM.REG_NUMBER, AMT.MONEY_TYPE, "
                + "            AM.PRESIDENT, AM.TEL_NUMBER, AM.CELL_NUMBER, AMT.IN_MONEY, TO_CHAR(AMT.CREATE_DT,'YYYY-MM-DD')CREATE_DT "
                + "     FROM      ACADEMY_MONEY_TRX AMT "
                + "            INNER JOIN  ACADEMY_MST AM ON AMT.ACADEMY_RAWID = AM.RAWID "
                + "     WHERE BILL_MM = '" + quote(bill_mm) + "'  ORDER BY  RAWID DESC) "
                + " ";

        try {
            das.select("sel_bill", sql, columnMap);

            while (das.next("sel_bill")) {
                row = das.getRecord("sel_bill");
                HashMap temp = new HashMap();

                // amt_rawid is the id del_money expects later, so a row shown here can be deleted
                // by sending it back.
                temp.put("amt_rawid", Integer.toString(row.getInt("RAWID")));
                temp.put("aca_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("aca_name", row.getValue("NAME"));
                temp.put("reg_number", row.getValue("REG_NUMBER"));
                temp.put("money_type", row.getValue("MONEY_TYPE"));
                temp.put("president", row.getValue("PRESIDENT"));
                temp.put("tel_number", row.getValue("TEL_NUMBER"));
                temp.put("cell_number", row.getValue("CELL_NUMBER"));
                // IN_MONEY goes through getInt. in_money stores the amount as quoted text, so how
                // the value reads back depends on how the column converts it.
                temp.put("in_money", Integer.toString(row.getInt("IN_MONEY")));
                temp.put("create_dt", row.getValue("CREATE_DT"));
                sel_bill.add(temp);
            }

            columnMap.clear();
            sql = "SELECT * FROM( "
                    + "SELECT ROWNUM RN,BILL_MM FROM(  "
                    + "SELECT DISTINCT BILL_MM FROM ACADEMY_MONEY_TRX ORDER BY BILL_MM DESC) "
                    + ")"
                    + "WHERE RN <= 5 ";

            das.select("get_month", sql, columnMap);
            while (das.next("get_month")) {
                row = das.getRecord("get_month");
                HashMap temp = new HashMap();

                temp.put("bill_mm", row.getValue("BILL_MM"));
                get_month.add(temp);
            }
            req.setAttribute("init", get_month);
            req.setAttribute("sel_bill", sel_bill);
            req.setAttribute("bill_mm", bill_mm);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "sel_bill");
        } finally {
            das.close();
        }
    }

    /**
     * Publishes only the five latest BILL_MM values from ACADEMY_MONEY_TRX, newest first, as init.
     * It is the entry view before any month is chosen.
     */
    public void init(HttpServletRequest req, DAS2 das) {
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector get_month = new Vector();
        String sql = "";

        sql = "SELECT * FROM( "
                + "    SELECT ROWNUM RN,BILL_MM FROM(  "
                + "    SELECT DISTINCT BILL_MM FROM ACADEMY_MONEY_TRX ORDER BY BILL_MM DESC) "
                + ")"
                + "WHERE RN <= 5 ";

        try {
            das.select("get_month", sql, columnMap);
            while (das.next("get_month")) {
                row = das.getRecord("get_month");
                HashMap temp = new HashMap();

                temp.put("bill_mm", row.getValue("BILL_MM"));
                get_month.add(temp);
            }
            req.setAttribute("init", get_month);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "init");
        } finally {
            das.close();
        }
    }

    /**
     * Inserts one money row with RAWID from SEQ_ACADEMY_MONEY_TRX and CREATE_DT SYSDATE. The pay
     * queries count MONEY_TYPE 'M' toward ID_SCT_PAY and 'F' toward the join sums, while any other
     * type adds 0 to both. money is quoted as text and not checked as a number. Parameters are not
     * defaulted here, so a missing academy_rawid makes number throw and takes the error path.
     */
    public void in_money(HttpServletRequest req, DAS2 das) {
        ArrayList columnMap = new ArrayList();
        String sql = "";
        int ck = 0;
        String academy_rawid = req.getParameter("academy_rawid");
        String bill_mm = req.getParameter("bill_mm");
        String money = req.getParameter("money");
        String money_type = req.getParameter("money_type");

        try {
            sql = "INSERT INTO ACADEMY_MONEY_TRX (RAWID,ACADEMY_RAWID,MONEY_TYPE,IN_MONEY,BILL_MM,CREATE_DT)  "
                    + "VALUES(SEQ_ACADEMY_MONEY_TRX.NEXTVAL," + number(academy_rawid) + ",'" + quote(money_type) + "','" + quote(money) + "','" + quote(bill_mm) + "',SYSDATE) ";

            ck = das.execute("in_money", sql, columnMap);

            if (ck == 1) {
                req.setAttribute("RESULT_MSG", "등록이 완료 되었습니다.");
            } else {
                req.setAttribute("RESULT_MSG", "등록 중 오류가 발생하였습니다.");
            }
            // Echoed only after the insert has run; the catch path does not set it.
            req.setAttribute("bill_mm", bill_mm);

        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "in_money");
            req.setAttribute("RESULT_MSG", "등록 중 오류가 발생하였습니다.");
        } finally {
            das.close();
        }
    }

    /**
     * Searches non-deleted academies by name, president, phone or registration number, sorted by
     * name. An empty s_value, or a category outside these four, adds no filter and lists every
     * academy that is not deleted.
     */
    public void search_aca(HttpServletRequest req, DAS2 das) {
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector select_academy = new Vector();
        String s_value = req.getParameter("s_value") == null ? "" : req.getParameter("s_value");
        String category = req.getParameter("category");
        String where = "";
        String sql = "";

        // Each fragment ends in "AND ", so it joins straight onto DEL_YN='N'. For s_value kim and
        // category president the WHERE becomes PRESIDENT LIKE '%kim%' AND DEL_YN='N'. quote
        // doubles only single quotes, so a % or _ in s_value keeps its LIKE meaning.
        if (!s_value.equals("")) {
            if (category.equals("aca_name")) {
                where = "NAME LIKE '%" + quote(s_value) + "%' AND ";
            } else if (category.equals("president")) {
                where = "PRESIDENT LIKE '%" + quote(s_value) + "%' AND ";
            } else if (category.equals("tel_number")) {
                where = "TEL_NUMBER LIKE '%" + quote(s_value) + "%' AND ";
            } else if (category.equals("reg_number")) {
                where = "REG_NUMBER LIKE '%" + quote(s_value) + "%' AND ";
            }
        }

        sql = "SELECT * FROM (SELECT RAWID ACADEMY_RAWID,NAME,PRESIDENT,TEL_NUMBER,REG_NUMBER,ADDRESS1 FROM ACADEMY_MST WHERE " + where + " DEL_YN='N' ORDER BY NAME ASC )";
        try {
            das.select("select_aca", sql, columnMap);
            while (das.next("select_aca")) {
                row = das.getRecord("select_aca");
                HashMap temp = new HashMap();

                // ACADEMY_RAWID is the aliased RAWID, the id in_money expects as academy_rawid.
                temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
                temp.put("name", row.getValue("NAME"));
                temp.put("president", row.getValue("PRESIDENT"));
                temp.put("tel_number", row.getValue("TEL_NUMBER"));
                temp.put("reg_number", row.getValue("REG_NUMBER"));
                temp.put("address1", row.getValue("ADDRESS1"));
                select_academy.add(temp);
            }
            req.setAttribute("select_academy", select_academy);
            // category and s_value are echoed so the search form can show the last query again;
            // s_value has been defaulted to "".
            req.setAttribute("category", category);
            req.setAttribute("s_value", s_value);
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, getClass().getName(), "search_aca");
        } finally {
            das.close();
        }
    }
}
