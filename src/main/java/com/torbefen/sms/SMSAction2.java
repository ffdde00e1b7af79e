/*
 * Handles the SMS menu of an academy site. The request parameter "method" chooses one handler: the
 * send screen, the product list, charge requests and their history, recipient lists, sending, send
 * history or cancelling a charge request. execute copies the session user into instance fields and
 * works out academy_rawid before any handler runs, and every handler reads those fields and the
 * shared sql field. Most handlers leave their results as request attributes for a JSP, which
 * execute reaches by a non-redirect forward. The send handlers open their own DAS3 connection and
 * group their writes in one transaction: a header row in SMS_ACADEMY_TRX, rows in EM_TRAN and
 * SMS_USER_TRX, and a decrement of REMAIN_COUNT in SMS_ACADEMY_MST.
 */
package com.torbefen.sms;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

public class SMSAction2 implements Command {
    /**
     * Holds the most recent statement text. Each handler overwrites it, and the catch blocks print
     * it so the failing SQL appears in the log.
     */
    String sql = "";
    
    /**
     * The user_* fields are filled from the session at the start of execute; every handler reads
     * them instead of the session.
     */
    String user_id = "";
    String user_rawid = "";
    /**
     * Academy key used to scope every query. execute sets it from tutor_mst for T and AT users and
     * from the user's own rawid for other user types.
     */
    String academy_rawid = "";
    String user_type = "";
    String user_name = "";

    /**
     * Label passed to Exception_Error_Print and the console messages to identify where an error
     * came from.
     */
    String file_name = "/com/mit/torbefen/sms/SMSAction2.java";
    // URL 연결
    HashMap<String, String> method2url = new HashMap<String, String>();
    private String varriables;

    public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {        
        
        // The encoding must be set before the first getParameter call, or Korean form values
        // decode wrongly. A failure is only logged and the request goes on.
        try {
            req.setCharacterEncoding("utf-8");
        } catch(UnsupportedEncodingException e) {
            System.out.println("utf-8 is not support!!");
            System.out.println("Exception Error File Name --> " + file_name);
        }
                
        ActionForward forward = new ActionForward();
        
        DAS2 das = null;
        
        String returnURL = "";
        
        // In sitemap mode the destination is fixed here: the returnURL parameter if it is
        // non-empty, otherwise the template path. method2url is not consulted in this mode.
        if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
            if(req.getParameter("returnURL") !=null && !req.getParameter("returnURL").equals("")) {
                returnURL = req.getParameter("returnURL");
            } else {
                returnURL = AppConfig.getInstance().getTemplatePath();
            }
        }
        
        HttpSession session = req.getSession();
        
        //HttpServletRequest요청 방식
        String method = CommonUtil.voidNull(req.getParameter("method"));
        // 초기화
        IHashMap columnMap = new IHashMap();

        // session 정보
        user_rawid = (String)session.getAttribute("rawid");
        // Any of these attributes can be null when there is no login. Only user_type is checked
        // below.
        user_id = (String)session.getAttribute("user_id");
        user_type = (String)session.getAttribute("user_type");
        user_name = (String)session.getAttribute("name");
        
        // session 유저 구분이 없으면 세션 종료 처리 (무료문자 전송 제외)
        if(user_type == null && !method.equals("free_req_send")) {
            // Requests without a user type go to the session-end page before any database work.
            // The free-message method is the only exception.
            forward.setRedirect(false);
            forward.setURL("/common/end_session.jsp");
            return forward;
        }
        
        try {


            // This one DAS2 is shared by the DAS2-based handlers. The handlers it opens stay
            // readable by the JSP through the "record" attribute.
            das = new DAS2(AppConfig.getInstance().getDBName());

            // The method-to-JSP table is built only in non-sitemap mode, where it supplies the
            // forward URL at the end of execute.
            if(AppConfig.getInstance().getSitemapYN().equals("N")) {
                // 개별 URL 설정 
                method2url.put("send", "/SMS/sms_send.jsp");
                method2url.put("req_student", "/SMS/sms_send_action.jsp");
                method2url.put("app", "/SMS/sms_app.jsp");
                method2url.put("req_charge", "/SMS/sms_app_action.jsp");
                method2url.put("inquiry_app", "/SMS/sms_charge_inquiry.jsp");
                method2url.put("req_send", "/SMS/sms_send_action.jsp");
                method2url.put("inquiry_send", "/SMS/sms_inquiry_send.jsp");
                method2url.put("req_cancel", "/SMS/sms_charge_inquiry_r.jsp");
            }
            
            // 무료문자 전용 전송
            if(method.equals("free_req_send")) {
                // The free-message result is reported only through the return string. Execution
                // then continues into the academy lookup and the dispatch chain, which has no
                // branch for this method.
                if(free_req_send(req) == 0) {
                    forward.setReturnStr("문자발송이 실패하였습니다.");
                } else {
                    forward.setReturnStr("문자발송이 완료되었습니다.");
                }
            }
            // 강사/관리자는 소속 학원 번호를 조회, 그 외에는 유저 고유번호 사용
            if("T".equals(user_type) || "AT".equals(user_type)) {
                // For a tutor or admin tutor the academy comes from tutor_mst. For example, tutor
                // rawid 42 whose row holds academy 7 sets academy_rawid to "7". If no row is
                // found, the user is sent to the send page with an error and no handler runs.
                sql = "SELECT academy_rawid FROM tutor_mst WHERE rawid = :tutor_rawid ";
                columnMap.put("tutor_rawid", user_rawid);
                das.select("select_academyRawid", sql, columnMap);
                if(das.next("select_academyRawid")) {
                    academy_rawid = Integer.toString(das.getRecord("select_academyRawid").getInt("ACADEMY_RAWID"));
                } else {
                    req.setAttribute("ERROR_MSG", "오류가 발생하였습니다.");
                    forward.setRedirect(false);
                    forward.setURL(method2url.get("send"));
                    return forward;
                }
            } else {
                // For every other user type the user's own rawid is the academy key.
                academy_rawid = user_rawid;
            }
            
            // 1. 보내기 초기화면, 학생,강사정보 리스트
            if(method.equals("send")) {
                // Only one branch runs. A method that matches none of them runs no handler but
                // still reaches the forward below.
                send(das, req);
                
            // 2. 충전 신청
            } else if(method.equals("app")) {
                app(das, req);
                
            // 3. 충전 신청 액션
            } else if(method.equals("req_charge")) {
                req_charge(das, req);
                
            // 4. 충전 신청 리스트
            } else if(method.equals("inquiry_app")) {
                inquiry_app(das, req);
                
            // 5. 클래스에 속해있는 학생 / 강사의 이름 리스트 (jsp에서 ajax 이용 재호출)
            } else if(method.equals("req_student")) {
                req_student(das, req);
                
            // 6. 보내기 액션
            } else if(method.equals("req_send")) {
                req_send(req);
                
            // 7. 보내기 내역 리스트
            } else if(method.equals("inquiry_send")) {
                inquiry_send(das, req);
                
            // 8. 충전 신청 취소 (해당 menu에서)
            } else if(method.equals("req_cancel")) {
                req_cancel(das, req);
            } else if(method.equals("scall_req_send")) {
                // scall_req_send returns 1 or 0, and that value picks the text returned to the
                // caller.
                if(scall_req_send(req) == 0) {
                    forward.setReturnStr("문자발송이 실패하였습니다.");
                } else {
                    forward.setReturnStr("문자발송이 완료되었습니다.");
                }
            }

        } catch (Exception e) {
            // After a failure the DAS2 is closed and the forward is still built, so the JSP
            // renders without the data the handler would have set.
            Exception_Error_Print.error_print(e, file_name, "execute");
            das.close();
        }

        // A forward rather than a redirect keeps the request attributes the handler set, which the
        // JSP needs.
        forward.setRedirect(false);

        if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
            forward.setURL(returnURL);
        } else {
            // A method with no entry in method2url yields a null URL.
            forward.setURL(method2url.get(method));
        }

        return forward;
    }
    
    
    
    // 1. 보내기 초기화면, 학생 강사정보 리스트
    public void send(DAS2 das, HttpServletRequest req) {        
        // The same bind map serves the phone and remaining-count queries. It is cleared before the
        // class query.
        IHashMap columnMap = new IHashMap();
        columnMap.put("academy_rawid", academy_rawid);
        
        String tellNum = "";
        // NVL turns a missing phone number into an empty string, so tellNum is never stored as a
        // null column value.
        sql = "SELECT NVL(TEL_NUMBER, '') TEL_NUMBER FROM ACADEMY_MST WHERE RAWID = :academy_rawid ";
        try {
            das.select("select_telNum", sql, columnMap);
            das.next("select_telNum");
            // The academy phone is exposed to the JSP as "tellNum".
            tellNum = das.getRecord("select_telNum").getValue("TEL_NUMBER");
            req.setAttribute("tellNum", tellNum);
        } catch(Exception e) {   
            Exception_Error_Print.error_print(e, file_name, "send");
        }        
        
        // The query sums the remaining count over all active rows and formats it with a thousands
        // separator, so rows holding 1200 and 300 show as 1,500. An aggregate without GROUP BY
        // returns one row even when nothing matches, and its empty value is turned into "0" below.
        sql = "SELECT TO_CHAR(SUM(remain_count), '999,999') remain_count, TO_CHAR(sysdate, 'yyyy-mm-dd') to_day FROM sms_academy_mst WHERE academy_rawid = :academy_rawid AND DEL_YN = 'N' ";
                
        try {
            das.select("select_remain_count", sql, columnMap);
            
            if(das.next("select_remain_count")){
                // An empty REMAIN_COUNT means the academy has no active SMS rows, so "0" is shown
                // instead of a blank.
                if(das.getRecord("select_remain_count").getValue("REMAIN_COUNT").equals("")) {
                    req.setAttribute("remain_count", "0");
                } else {
                    req.setAttribute("remain_count", das.getRecord("select_remain_count").getValue("REMAIN_COUNT"));    
                }
                req.setAttribute("to_day", das.getRecord("select_remain_count").getValue("TO_DAY"));    
                
            } else {
                req.setAttribute("remain_count", "0");
            }

        }catch (Exception e) {
            Exception_Error_Print.error_print(e, file_name, "send");
        }
        // Cleared so the class query carries only the one parameter its WHERE clause names.
        columnMap.clear();

        
        // Class scope depends on the user type. T sees its own classes, AT and A see every class
        // of the academy, and S gets an error and no list. For example, a T user with rawid 42
        // gets "WHERE tutor_rawid = :user_rawid" bound to 42.
        sql = "SELECT rawid, class_name FROM class_mst ";
        if(user_type.equals("T")) {
            sql = sql.concat("WHERE tutor_rawid = :user_rawid ");
            columnMap.put("user_rawid", user_rawid);
        } else if(user_type.equals("AT") || user_type.equals("A")) {
            sql = sql.concat("WHERE academy_rawid = :academy_rawid ");
            columnMap.put("academy_rawid", academy_rawid);
        } else if(user_type.equals("S")) {
            req.setAttribute("ERROR_MSG", "이용할 수 없는 메뉴입니다.");
            return;
        }
        // The trailing conditions are appended after whichever WHERE clause was chosen above. Only
        // undeleted classes of kind NC are listed.
        sql = sql.concat("AND DEL_YN = 'N' AND CLASS_KIND_CD = 'NC' ");

        try {
            das.select("select_class", sql, columnMap);
            // The DAS2 itself is handed to the JSP, and record_name names the result set to
            // iterate. The connection therefore has to stay open after this method returns.
            req.setAttribute("record", das);
            req.setAttribute("record_name", "select_class");

        }catch (Exception e) {
            Exception_Error_Print.error_print(e, file_name, "send");
        System.out.println(sql);

        }
    }
    
    
    
    // 2. 충전 신청
    public void app(DAS2 das, HttpServletRequest req) {
        // Teachers and students cannot open the charge menu. The method returns before any query
        // runs.
        if(user_type.equals("T") || user_type.equals("S")) {
            req.setAttribute("ERROR_MSG", "이용할 수 없는 메뉴입니다.");
            return;
        }
        
        IHashMap columnMap = new IHashMap();
        // Lists undeleted products in rawid order, with count and price already formatted for
        // display, for example 10000 as 10,000.
        sql = "SELECT rawid, product_name, description, TO_CHAR(call_count, '9,999,999') call_count, TO_CHAR(price, '9,999,999') price, del_yn FROM (SELECT * FROM sms_product_mst WHERE del_yn = 'N' ORDER BY rawid )";
                
        try {
            das.select("select_product", sql, columnMap);
            req.setAttribute("record", das);
            req.setAttribute("record_name", "select_product");
                
            
        }catch (Exception e) {
            Exception_Error_Print.error_print(e, file_name, "app");
        }
    }
    
    
    // 3. 충전 신청 액션
    public void req_charge(DAS2 das, HttpServletRequest req) {
        // Values are bound to the ? marks by position, so the add calls must follow the column
        // order of the INSERT.
        ArrayList<String> columnMap = new ArrayList<String>();
        IHashMap tempMap = new IHashMap();

        // product_rawid is expected as "rawid|count". For example "3|1,000" stores product 3 with
        // a call_count of 1000. The split runs before the try, so a value without "|" throws out
        // to execute's catch.
        String product_rawid = req.getParameter("product_rawid");
        
        DBRecord row = null;
        // A new request starts with pay_yn 'N' and del_yn 'N'. inquiry_app shows such a row as
        // waiting for deposit until payment is applied.
        sql = "INSERT INTO sms_pay_trx (rawid, sms_product_rawid, create_dt, del_dt, del_yn, " +
                                        "pay_yn, academy_rawid, req_rawid, user_type, req_name, call_count) " +
                                "VALUES (SEQ_SMS_PAY_TRX.nextval, ?, sysdate, '', 'N', 'N', ?, ?, ?, ?, ?) ";
        // sms product mst rawid 값
        columnMap.add(product_rawid.split("\\|")[0]);
        // 학원 고유 번호
        columnMap.add(academy_rawid);
        // 유저의 유니크 번호, 유저 구분 및 이름
        columnMap.add(user_rawid);
        columnMap.add(user_type);
        columnMap.add(user_name);
        
        // 유저가 충전 신청한 call_count 의 양

        columnMap.add(product_rawid.split("\\|")[1].trim().replace(",",""));        

        try {
            // After the insert, the product row is read again so the confirmation page can show
            // its formatted count and price.
            das.execute("insert_sms_charge", sql, columnMap);

            sql = "SELECT TO_CHAR(call_count, '999,999') call_count, TO_CHAR(price, '999,999') price FROM sms_product_mst WHERE rawid = :product_rawid";
            tempMap.put("product_rawid", product_rawid.split("\\|")[0]);
            
            das.select("select_chargeInfo", sql, tempMap);
            das.next("select_chargeInfo");
            
            row = das.getRecord("select_chargeInfo");
            
            req.setAttribute("call_count", row.getValue("CALL_COUNT"));
            req.setAttribute("price", row.getValue("PRICE"));

            // The DAS2 is closed here on success, because no later step of this request reads from
            // it.
            das.close();

            req.setAttribute("RESULT_MSG", "정상적으로 처리되었습니다.");
            
        }catch (Exception e) {
            // Failures log the statement and each bound value in order, then set a generic error
            // for the page.
            Exception_Error_Print.error_print(e, file_name, "req_charge");
        System.out.println(sql);
        for(int i = 0; i < columnMap.size(); i++) {
            System.out.println(columnMap.get(i));
        }
            
            req.setAttribute("ERROR_MSG", "오류가 발생하였습니다.");
        }
    }    

    
    // 4. 충전 신청 리스트
    public void inquiry_app(DAS2 das, HttpServletRequest req) {
        // Same user-type gate as app: teachers and students are refused.
        if(user_type.equals("T") || user_type.equals("S")) {
            req.setAttribute("ERROR_MSG", "이용할 수 없는 메뉴입니다.");
            return;
        }
            
            IHashMap columnMap = new IHashMap();
            // The state column is derived per row. Cancelled rows come first, then paid rows are
            // marked applied, and all others are waiting for deposit. The requester label
            // distinguishes A users from everyone else, and the newest requests come first.
            sql = "SELECT * /* use:web; location:" + getClass().getName() + " */ FROM (SELECT pt.rawid, pm.product_name, pm.description, pt.create_dt, TO_CHAR(pt.call_count, '9,999,999') call_count, pt.req_name, " +
                        "CASE WHEN pt.del_yn = 'Y' THEN '취소' " +
                             "WHEN pt.del_yn = 'N' AND pt.pay_yn = 'Y' THEN '적용' " +
                             "ELSE '입금대기' END state, CASE WHEN pt.user_type = 'A' THEN '원장님' ELSE '관리자' END as user_type " +
                 "FROM sms_pay_trx pt LEFT JOIN sms_product_mst pm ON pm.rawid = pt.sms_product_rawid " +
                 "WHERE pt.academy_rawid = :academy_rawid ORDER BY pt.create_dt DESC) ";
            
            // Only this academy's requests are listed, whoever submitted them.
            columnMap.put("academy_rawid", academy_rawid);
            
            try {
                das.select("sms_charge_inquiry", sql, columnMap);
                req.setAttribute("record", das);
                req.setAttribute("record_name", "sms_charge_inquiry");
            
            }catch (Exception e) {
                Exception_Error_Print.error_print(e, file_name, "inquiry_app");
            }
    }

        // 5. 클래스에 속해있는 학생 / 강사의 이름 리스트 (jsp에서 ajax 이용 재호출)
        public void req_student(DAS2 das, HttpServletRequest req) {
            // class_list may repeat, once per selected class. send_rawid lists recipients already
            // sent to and starts with a separator character.
            String[] class_rawid_arr = req.getParameterValues("class_list");
            String send_rawid = req.getParameter("send_rawid");
            
            String select_receiver = "";
            String class_rawid = "";
            IHashMap columnMap = new IHashMap();
            
            // The receiver value is spliced into the SELECT list as a column name, so only
            // identifier-shaped text is accepted. Anything else, or a missing value, falls back to
            // PARENTNUM.
            if(req.getParameter("select_receiver") == null || !req.getParameter("select_receiver").matches("[A-Za-z_][A-Za-z0-9_]*")) {
                select_receiver = "PARENTNUM";
            } else {
                select_receiver = req.getParameter("select_receiver");
            }
            
            if(class_rawid_arr != null) {
                // One named placeholder is built per class. For example, classes "5" and "9" give
                // ":class_rawid0,:class_rawid1", bound to 5 and 9.
                for(int i = 0; i < class_rawid_arr.length; i++) {
                    class_rawid += ":class_rawid" + i + ",";
                    columnMap.put("class_rawid" + i, class_rawid_arr[i].trim());
                }
                
                // Drops the trailing comma left by the loop.
                class_rawid = class_rawid.substring(0, class_rawid.length() - 1);                
                sql = "SELECT * FROM (  SELECT um.rawid, um.name, " + select_receiver + " FROM class_user_link_mst cu  " +
                        "inner join user_mst um on um.rawid = cu.user_rawid  " +
                        "WHERE cu.class_rawid IN (" + class_rawid + ") AND um.del_yn = 'N' " +
                        " ORDER BY UM.NAME) " ;
            } else {
                // With no classes selected, the WHERE 1 = 0 query returns no rows but keeps the
                // same columns, so the JSP can still render an empty list.
                sql = "SELECT * FROM (SELECT um.rawid, um.name, " + select_receiver + " FROM user_mst um WHERE 1 = 0) ";
            }
            
            // 이미 발송이 완료된 애들이면 제거해준다.
            if(send_rawid.trim().length() > 0) {
                send_rawid = send_rawid.substring(1, send_rawid.length());
                String[] send_rawid_arr = send_rawid.split(",");
                String send_rawid_binds = "";
                for(int i = 0; i < send_rawid_arr.length; i++) {
                    send_rawid_binds += ":send_rawid" + i + ",";
                    columnMap.put("send_rawid" + i, send_rawid_arr[i].trim());
                }
                send_rawid_binds = send_rawid_binds.substring(0, send_rawid_binds.length() - 1);
                sql += "WHERE rawid NOT IN (" + send_rawid_binds +")" ;
            }
            System.out.println(sql);
            try {
                das.select("select_student", sql, columnMap);
                req.setAttribute("record", das);
                req.setAttribute("record_name", "select_student");
                // The JSP needs the chosen column name to read each recipient's number from the
                // row.
                req.setAttribute("select_receiver", select_receiver);
                
            }catch (Exception e) {
                Exception_Error_Print.error_print(e, file_name, "req_student");
            }
        }
        
        
        // 6. 보내기 액션
        public void req_send(HttpServletRequest req) {
            // Sending uses its own DAS3 connection rather than the DAS2 opened in execute, so its
            // transaction is separate.
            DAS3 das = null;
            Connection conn = null;

            // call_list, send_rawid and send_names are read by the same index i below, so entry i
            // of each must describe the same recipient.
            String[] call_list = req.getParameterValues("send_tel_num");        // to 는 단수 from과 N 수 관계 테이블 
            String receive_number = req.getParameter("receive_number");         // 발송자 폰번
            String reservation = req.getParameter("reservation_time");          // 예약 날자
            String msg = req.getParameter("msg");                               // 보낼 메세지
            String send_rawid_str, send_names_str;
            // Both recipient strings are used only when both are present. Otherwise placeholders
            // are built with one entry per phone number.
            if(req.getParameter("send_rawid") != null && req.getParameter("send_names") != null) {
                send_rawid_str = req.getParameter("send_rawid");
                send_names_str = req.getParameter("send_names");
            } else {
                // For 3 numbers the placeholder ids become "0000,000,000". After the first
                // character is dropped below, this gives three "000" entries. The names are built
                // the same way, so both arrays match the phone count.
                send_rawid_str = "0000";
                send_names_str = "임의";
                for(int i = 1; call_list != null && i < call_list.length; i++) { send_rawid_str += ",000"; send_names_str += ",의"; }
            }
            String[] send_rawid = send_rawid_str.substring(1, send_rawid_str.length()).split(",");
            String[] send_names = send_names_str.substring(1, send_names_str.length()).split(",");
            
                                                                                // 시작부분에 넣어놓은 , 공백 데이터를 제거해준다. 그리고 , 단위로 split해준다.
            String send_type = "0";     // 기본 보내기
            String send_day = "";
            int sms_academy_rawid = 0;
            
            String select_receiver = "";
            
            // The receiver column is only passed back to the page after a successful send.
            if(req.getParameter("select_receiver") == null) {
                select_receiver = "PARENTNUM";
            } else {
                select_receiver = req.getParameter("select_receiver");
            }
            
            ArrayList<Object> columnList = new ArrayList<Object>();
            LinkedList<Object> columnMap2 = new LinkedList<Object>();   // select 문을 위한 변수
                        
            // 예약 날자를 설정안했을시 즉시 발송
            if(reservation != null && !reservation.equals("")) {
                send_type = "1";    // 1이면 예약
                send_day = reservation.split(" ")[0] + " " + reservation.split(" ")[1] + ":00";
                
            } else {
                // "sysdate" is used only as text in sendDate's immediate case, which builds keys
                // such as "TRAN_DATE+sysdate".
                send_day = "sysdate";
            }

            try {
                
                das = new DAS3(AppConfig.getInstance().getDBName());
                
                // 아카데미의 전송 가능한 sms 총 갯수
                sql = "SELECT SUM(REMAIN_COUNT) cnt FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = " + academy_rawid + " AND DEL_YN = 'N' ";
                
                LinkedList<Object> rowset = das.select(null, sql, columnMap2);
                if(rowset.size() == 0) {
                    req.setAttribute("record_name", "send");
                    req.setAttribute("ERROR_MSG", "SMS 발송 횟수를 모두 소진하였습니다.");
                    
                } else {
                    LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(0);
                    // 보내리려는 메세지의 수가 보유한 sms수보다 많다면 
                    if(Integer.parseInt(temp.get("cnt").toString()) < call_list.length ) {
                        req.setAttribute("record_name", "send");
                        req.setAttribute("ERROR_MSG", "남은 SMS 횟수가 부족합니다.");
                        
                    // 충분할때 - 여기서 밑에 들어가는 rawid를 가져와 sms_user_trx rawid에 넣어야 한다.
                    } else {
                        // oracle sequence 값
                        sql = "SELECT SEQ_SMS_ACADEMY_TRX.nextval rawid FROM DUAL";
                        
                        // The sequence value is taken before the transaction so the header row and
                        // every SMS_USER_TRX row below share the same key.
                        sms_academy_rawid = Integer.parseInt(((LinkedHashMap<Object, Object>)das.select(null, sql, null).get(0)).get("rawid").toString());
                        
                        // 자동 커밋 종료
                        conn = das.beginTrans();
                        
                        // sms_academy_trx의 rawid값을 넣어주고 충전정보 갱신
                        LinkedHashMap<Object, Object> sms_academy_trxMap = new LinkedHashMap<Object, Object>();
                        sms_academy_trxMap.put("RAWID", sms_academy_rawid);
                        sms_academy_trxMap.put("ACADEMY_RAWID", academy_rawid);
                        sms_academy_trxMap.put("CALL_COUNT", call_list.length);
                        // An immediate send stores SYSDATE. A reservation stores the bound TO_DATE
                        // expression from sendDate.
                        if(send_type.equals("0")) {
                            sms_academy_trxMap.put("SEND_DT+SYSDATE", null);
                        } else {
                            sms_academy_trxMap.put(sendDate("SEND_DT", send_type, send_day), null);
                        }
                        sms_academy_trxMap.put("SEND_MSG", msg);
                        sms_academy_trxMap.put("SENDER_RAWID", user_rawid);
                        sms_academy_trxMap.put("user_type", user_type);
                        sms_academy_trxMap.put("CREATE_DT+SYSDATE", null);

                        // sms_user_trx 의 rawid와 em_tran 의 tran_pr 값을 넣는다.
                        // 매칭 및 시퀀스와 관련된 테이블 삽입
                        if(das.insert(conn, "SMS_ACADEMY_TRX", sms_academy_trxMap) != 1) {
                            throw new Exception();
                        }
                        
                        LinkedList<LinkedHashMap<Object, Object>> em_tranList = new LinkedList<LinkedHashMap<Object, Object>>();
                        LinkedList<LinkedHashMap<Object, Object>> sms_user_trxList = new LinkedList<LinkedHashMap<Object, Object>>();
                        // batch insert 목록 구성
                        for(int i=0; i<call_list.length; i++) {
                            LinkedHashMap<Object, Object> em_tranMap = new LinkedHashMap<Object, Object>();
                            LinkedHashMap<Object, Object> sms_user_trxMap = new LinkedHashMap<Object, Object>();
                            
                            // The EM_TRAN key comes from the EM_TRAN_PR sequence. Each row carries
                            // status "1" and type 4, with the recipient name, sender id and sender
                            // type in the extra columns.
                            em_tranMap.put("TRAN_PR+EM_TRAN_PR.NEXTVAL", null);
                            em_tranMap.put("TRAN_PHONE", call_list[i]);
                            em_tranMap.put("TRAN_CALLBACK", receive_number);
                            em_tranMap.put("TRAN_STATUS", "1");
                            em_tranMap.put(sendDate("TRAN_DATE", send_type, send_day), null);
                            em_tranMap.put("TRAN_MSG", msg);
                            em_tranMap.put("TRAN_TYPE", 4);
                            em_tranMap.put("TRAN_ETC1", send_names[i]);
                            em_tranMap.put("TRAN_ETC2", user_id);
                            em_tranMap.put("TRAN_ETC3", user_type);
                            em_tranList.add(em_tranMap);
                            
                            sms_user_trxMap.put("RAWID+SEQ_SMS_USER_TRX.NEXTVAL", null);
                            sms_user_trxMap.put("SMS_ACADEMY_TRX_RAWID", sms_academy_rawid);
                            sms_user_trxMap.put("USER_RAWID", send_rawid[i]);
                            sms_user_trxMap.put("CALL_NUMBER", call_list[i]);
                            sms_user_trxMap.put("CREATE_DT+SYSDATE", null);
                            sms_user_trxList.add(sms_user_trxMap);
                        }
                        // Both batches run inside the same transaction as the header row, before
                        // the balance is reduced.
                        das.batchInsert(conn, "EM_TRAN", em_tranList);
                        das.batchInsert(conn, "SMS_USER_TRX", sms_user_trxList);
                        
                        // sms_academy_mst sms남은 카운트를 까준다.
                        // 여기서 컬럼네임 이딴식으로 줘야한다.
                        LinkedHashMap<Object, Object> sms_academy_mstMap = new LinkedHashMap<Object, Object>();
                        LinkedList<Object> updateList = new LinkedList<Object>();
                        // The Function sets REMAIN_COUNT = REMAIN_COUNT - ? with the number count
                        // bound, so 6 numbers subtract 6. The subtraction runs on the stored value
                        // at update time.
                        Function func = new Function();
                        func.columnName = "REMAIN_COUNT";
                        func.sentence = "REMAIN_COUNT - ?";
                        func.funcList = new LinkedList<>();
                        func.funcList.add(call_list.length);
                        sms_academy_mstMap.put(func, null);
                        sms_academy_mstMap.put("LAST_DT+SYSDATE", null);
                        updateList.add(academy_rawid);
                        // The commit happens only if the decrement touched at least one row. If it
                        // touched none, everything is rolled back and no message is set.
                        if(das.update(conn, "SMS_ACADEMY_MST", sms_academy_mstMap, "WHERE ACADEMY_RAWID = ?", updateList) > 0) {
                            das.commit(conn);
                            req.setAttribute("record_name", "send");
                            req.setAttribute("RESULT_MSG", "성공적으로 발송되었습니다.");
                            req.setAttribute("select_receiver", select_receiver);
                            
                        } else {
                            // 머지막 else로 같이 처리는 안되빈다.
                            das.rollback(conn);
                        }
                    }
                }
            } catch (Exception e) {
                // A rollback error is only printed, so the user message below is still set.
                try {
                    das.rollback(conn);
                } catch (Exception re) {
                    System.out.println(re);
                    System.out.println("rollback Error");
                }
                Exception_Error_Print.error_print(e, file_name, "req_send", sql);
                
                req.setAttribute("record_name", "send");
                
                // Every exception in this method ends with this same error message on the send
                // page.
                req.setAttribute("ERROR_MSG", "SMS 충전이 필요합니다.");
                
            }
        }
        
        
        
        // 7. 보내기 액션_SCALL
        public int scall_req_send(HttpServletRequest req) {
            // This is the single-recipient form of req_send. send_tel_num, send_rawid and
            // send_names are single values used as given, without stripping a leading character.
            // The result is 1 for success and 0 for failure, which execute turns into its message.
            DAS3 das = null;
            Connection conn = null;

            String call_list = req.getParameter("send_tel_num");        // to 는 단수 from과 N 수 관계 테이블 
            String receive_number = req.getParameter("receive_number");         // 발송자 폰번
            String reservation = req.getParameter("reservation_time");          // 예약 날자
            String msg = req.getParameter("msg");                               // 보낼 메세지
            String send_rawid = req.getParameter("send_rawid");
            String send_names = req.getParameter("send_names");	
            String send_type = "0";     // 기본 보내기
            String send_day = "";
            int sms_academy_rawid = 0;
            
            String select_receiver = "";
            
            if(req.getParameter("select_receiver") == null) {
                select_receiver = "PARENTNUM";
            } else {
                select_receiver = req.getParameter("select_receiver");
            }
            
            ArrayList<Object> columnList = new ArrayList<Object>();
            LinkedList<Object> columnMap2 = new LinkedList<Object>();   // select 문을 위한 변수
                        
            // 예약 날자를 설정안했을시 즉시 발송
            if(reservation != null && !reservation.equals("")) {
                send_type = "1";    // 1이면 예약
                send_day = reservation.split(" ")[0] + " " + reservation.split(" ")[1] + ":00";
                
            } else {
                send_day = "sysdate";
            }

            try {
                
                das = new DAS3(AppConfig.getInstance().getDBName());
                
                // 아카데미의 전송 가능한 sms 총 갯수
                sql = "SELECT SUM(REMAIN_COUNT) cnt FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = " + academy_rawid + " AND DEL_YN = 'N' ";
                
                LinkedList<Object> rowset = das.select(null, sql, columnMap2);
                if(rowset.size() == 0) {
                    req.setAttribute("record_name", "send");
                    req.setAttribute("ERROR_MSG", "SMS 발송 횟수를 모두 소진하였습니다.");
                    
                } else {
                    LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(0);
                    // 보내리려는 메세지의 수가 보유한 sms수보다 많다면 
                    if(Integer.parseInt(temp.get("cnt").toString()) < 1 ) {
                        req.setAttribute("record_name", "send");
                        req.setAttribute("ERROR_MSG", "남은 SMS 횟수가 부족합니다.");
                        return 0;
                        
                    // 충분할때 - 여기서 밑에 들어가는 rawid를 가져와 sms_user_trx rawid에 넣어야 한다.
                    } else {
                        // oracle sequence 값
                        sql = "SELECT SEQ_SMS_ACADEMY_TRX.nextval rawid FROM DUAL";
                        
                        // Taken before beginTrans so the header and the SMS_USER_TRX row share
                        // this key.
                        sms_academy_rawid = Integer.parseInt(((LinkedHashMap<Object, Object>)das.select(null, sql, null).get(0)).get("rawid").toString());
                        
                        // 자동 커밋 종료
                        conn = das.beginTrans();
                        
                        // sms_academy_trx의 rawid값을 넣어주고 충전정보 갱신
                        LinkedHashMap<Object, Object> sms_academy_trxMap = new LinkedHashMap<Object, Object>();
                        sms_academy_trxMap.put("RAWID", sms_academy_rawid);
                        sms_academy_trxMap.put("ACADEMY_RAWID", academy_rawid);
                        // The header always records a count of 1.
                        sms_academy_trxMap.put("CALL_COUNT", 1);
                        if(send_type.equals("0")) {
                            sms_academy_trxMap.put("SEND_DT+SYSDATE", null);
                        } else {
                            sms_academy_trxMap.put(sendDate("SEND_DT", send_type, send_day), null);
                        }
                        sms_academy_trxMap.put("SEND_MSG", msg);
                        sms_academy_trxMap.put("SENDER_RAWID", user_rawid);
                        sms_academy_trxMap.put("user_type", user_type);
                        sms_academy_trxMap.put("CREATE_DT+SYSDATE", null);

                        // sms_user_trx 의 rawid와 em_tran 의 tran_pr 값을 넣는다.
                        // 매칭 및 시퀀스와 관련된 테이블 삽입
                        if(das.insert(conn, "SMS_ACADEMY_TRX", sms_academy_trxMap) != 1) {
                            throw new Exception();
                        }
                        
                        LinkedList<LinkedHashMap<Object, Object>> em_tranList = new LinkedList<LinkedHashMap<Object, Object>>();
                        LinkedList<LinkedHashMap<Object, Object>> sms_user_trxList = new LinkedList<LinkedHashMap<Object, Object>>();
                        // batch insert 목록 구성
                        
                        LinkedHashMap<Object, Object> em_tranMap = new LinkedHashMap<Object, Object>();
                        LinkedHashMap<Object, Object> sms_user_trxMap = new LinkedHashMap<Object, Object>();
                        
                        // Builds the single EM_TRAN row with the same status, type and extra
                        // columns as req_send.
                        em_tranMap.put("TRAN_PR+EM_TRAN_PR.NEXTVAL", null);
                        em_tranMap.put("TRAN_PHONE", call_list);
                        em_tranMap.put("TRAN_CALLBACK", receive_number);
                        em_tranMap.put("TRAN_STATUS", "1");
                        em_tranMap.put(sendDate("TRAN_DATE", send_type, send_day), null);
                        em_tranMap.put("TRAN_MSG", msg);
                        em_tranMap.put("TRAN_TYPE", 4);
                        em_tranMap.put("TRAN_ETC1",  send_names);
                        em_tranMap.put("TRAN_ETC2", user_id);
                        em_tranMap.put("TRAN_ETC3", user_type);
                        em_tranList.add(em_tranMap);
  
                        sms_user_trxMap.put("RAWID+SEQ_SMS_USER_TRX.NEXTVAL", null);
                        sms_user_trxMap.put("SMS_ACADEMY_TRX_RAWID", sms_academy_rawid);
                        sms_user_trxMap.put("USER_RAWID",  send_rawid);
                        sms_user_trxMap.put("CALL_NUMBER", call_list);
                        sms_user_trxMap.put("CREATE_DT+SYSDATE", null);
                        sms_user_trxList.add(sms_user_trxMap);						
                        
                        
                        
                        das.batchInsert(conn, "EM_TRAN", em_tranList);
                        das.batchInsert(conn, "SMS_USER_TRX", sms_user_trxList);
                        
                        // sms_academy_mst sms남은 카운트를 까준다.
                        // 여기서 컬럼네임 이딴식으로 줘야한다.
                        LinkedHashMap<Object, Object> sms_academy_mstMap = new LinkedHashMap<Object, Object>();
                        LinkedList<Object> updateList = new LinkedList<Object>();
                        Function func = new Function();
                        func.columnName = "REMAIN_COUNT";
                        func.sentence = "REMAIN_COUNT - ?";
                        func.funcList = new LinkedList<>();
                        // Subtracts exactly one from the remaining count, matching the single row
                        // written.
                        func.funcList.add(1);
                        sms_academy_mstMap.put(func, null);
                        sms_academy_mstMap.put("LAST_DT+SYSDATE", null);
                        updateList.add(academy_rawid);
                        // The commit happens only after the decrement succeeds. If no row matches,
                        // the rollback returns 0.
                        if(das.update(conn, "SMS_ACADEMY_MST", sms_academy_mstMap, "WHERE ACADEMY_RAWID = ?", updateList) > 0) {
                            das.commit(conn);
                            req.setAttribute("record_name", "send");
                            req.setAttribute("RESULT_MSG", "성공적으로 발송되었습니다.");
                            req.setAttribute("select_receiver", select_receiver);
                            
                        } else {
                            // 머지막 else로 같이 처리는 안되빈다.
                            das.rollback(conn);
                            return 0;
                        }
                    }
                }
                // Reached after a committed send.
                return 1;
            } catch (Exception e) {
                try {
                	  // Any exception rolls back and returns 0. A failing rollback also returns 0.
                	  das.rollback(conn);
                    return 0;  
                } catch (Exception re) {
                    System.out.println(re);
                    System.out.println("rollback Error");
                    return 0;
                }
            }
        }        
        
        
     // 7. 무료문자 보내기 액션
        public int free_req_send(HttpServletRequest req) {
            // The free send writes one EM_TRAN row and nothing else. It does not check the
            // remaining count, writes no SMS_ACADEMY_TRX or SMS_USER_TRX rows and leaves
            // REMAIN_COUNT unchanged. It can run without a logged-in user.
            DAS3 das = null;
            Connection conn = null;

            String send_tel_num = req.getParameter("send_tel_num");        // to 는 단수 from과 N 수 관계 테이블 
            String reservation = req.getParameter("reservation_time");          // 예약 날자
            int tran_etc4 = 0;
            String tran_callback = "";
            
            // The org code from AppConfig chooses the TRAN_ETC4 value and the callback number. Any
            // other code leaves them as 0 and an empty string.
            if(AppConfig.getInstance().getOrgCd().equals("AC")) {
                tran_etc4 = 118621;
                tran_callback = "020000001";
                
            } else if(AppConfig.getInstance().getOrgCd().equals("SR")) {
                tran_etc4 = 129121;
                tran_callback = "020000002";
            }
            
            String send_type = "0";     // 기본 보내기
            String send_day = "";
            String select_receiver = "";
            
            if(req.getParameter("select_receiver") == null) {
                select_receiver = "PARENTNUM";
            } else {
                select_receiver = req.getParameter("select_receiver");
            }
            
            ArrayList<Object> columnList = new ArrayList<Object>();
            LinkedList<Object> columnMap2 = new LinkedList<Object>();
                        
            // 예약 날자를 설정안했을시 즉시 발송
            if(reservation != null && !reservation.equals("")) {
                // Same reservation handling as req_send: a date and time gain ":00" and are bound
                // through sendDate.
                send_type = "1";    // 1이면 예약
                send_day = reservation.split(" ")[0] + " " + reservation.split(" ")[1] + ":00";
                
            } else {
                send_day = "sysdate";
            }

            try {
                
                das = new DAS3(AppConfig.getInstance().getDBName());
                

                        
                        // 자동 커밋 종료
                        conn = das.beginTrans();
                        
                        // Only one row is queued, but the batch insert call is reused.
                        LinkedList<LinkedHashMap<Object, Object>> em_tranList = new LinkedList<LinkedHashMap<Object, Object>>();
                        // batch insert 목록 구성

                            LinkedHashMap<Object, Object> em_tranMap = new LinkedHashMap<Object, Object>();
                            
                            // The row has an empty message and type 6, and TRAN_ETC4 holds the
                            // value chosen by org code. No sender details are recorded.
                            em_tranMap.put("TRAN_PR+EM_TRAN_PR.NEXTVAL", null);
                            em_tranMap.put("TRAN_PHONE", send_tel_num);
                            em_tranMap.put("TRAN_CALLBACK", tran_callback);
                            em_tranMap.put("TRAN_STATUS", "1");
                            em_tranMap.put(sendDate("TRAN_DATE", send_type, send_day), null);
                            em_tranMap.put("TRAN_MSG", "");
                            em_tranMap.put("TRAN_TYPE", 6);
                            em_tranMap.put("TRAN_ETC1", "");
                            em_tranMap.put("TRAN_ETC2", "");
                            em_tranMap.put("TRAN_ETC3", "");
                            em_tranMap.put("TRAN_ETC4", tran_etc4);
                            em_tranList.add(em_tranMap);
                            
                        das.batchInsert(conn, "EM_TRAN", em_tranList);
                        // This transaction has only the one insert, so the commit follows it
                        // directly.
                        das.commit(conn);
                        req.setAttribute("record_name", "send");
                        req.setAttribute("RESULT_MSG", "성공적으로 발송되었습니다.");
                        req.setAttribute("select_receiver", select_receiver);
                // Reached only when the insert and commit both succeed.
                return 1;
                
            } catch (Exception e) {
                try {
                    // Any exception rolls back and returns 0. A failing rollback also returns 0.
                    das.rollback(conn);
                    return 0;                
                } catch (Exception re) {
                    System.out.println(re);
                    System.out.println("rollback Error");
                    return 0;
                }
            }
            
        }        
    

        
    // 예약 발송 시각(send_day)은 바인드 값으로 넣는다.
    private Object sendDate(String column, String send_type, String send_day) {
        // The result is used as a map key whose value is null. An immediate send gives the text
        // "COLUMN+sysdate". A reservation gives a Function that writes the column as TO_DATE(?,
        // 'YYYY-MM-DD HH24:MI:SS') with send_day bound. For example, SEND_DT with a reserved "date
        // 14:30:00" string binds that string as the single parameter.
        if(send_type.equals("0")) {
            return column + "+" + send_day;
        }
        Function func = new Function();
        func.columnName = column;
        func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
        func.funcList = new LinkedList<Object>();
        func.funcList.add(send_day);
        return func;
    }

    // 8. 발송 리스트
    public void inquiry_send(DAS2 das, HttpServletRequest req) {
        // Only the month filter may add a bind. The academy, user and type values are written into
        // the text.
        IHashMap columnMap = new IHashMap();
        
        String inquiry_date = req.getParameter("inquiry_date");
        String where_date = "";

        // Without inquiry_date, the current month is shown. A given value is compared with SEND_DT
        // formatted as YYYYMM, so it must be a six-digit year-month.
        if(inquiry_date == null) {
            where_date = "AND TO_CHAR(SA.SEND_DT, 'YYYYMM') = TO_CHAR(SYSDATE, 'YYYYMM') ";
            
        } else {
            where_date = "AND TO_CHAR(SA.SEND_DT, 'YYYYMM') = :inquiry_date ";
            columnMap.put("inquiry_date", inquiry_date);
        }
        
        
        // FLAG is the constant 0, so SUM OVER (PARTITION BY FLAG) puts the total CALL_COUNT of all
        // returned rows on every row. The sender name comes from ACADEMY_MST for type A and from
        // TUTOR_MST for AT and T, and the join with SMS_ACADEMY_MST adds the academy's remaining
        // count to each row.
        sql = "SELECT * /* use:web; location:" + getClass().getName() + " */ FROM (SELECT CALL_COUNT, SUM(CALL_COUNT) OVER (PARTITION BY FLAG) TOTAL_COUNT, SEND_DT, SEND_MSG, SENDER_NAME, REMAIN_COUNT, USER_TYPE " +
        		      "FROM (SELECT SA.CALL_COUNT, SA.SEND_DT, SA.SEND_MSG, " +
                        "CASE " + 
                            "\tWHEN SA.USER_TYPE = 'A' THEN AM.NAME " +
                            "\tWHEN SA.USER_TYPE = 'AT' THEN TM.NAME " +
                            "\tWHEN SA.USER_TYPE = 'T' THEN TM.NAME END SENDER_NAME, " +
                            "CASE " + 
                            "\tWHEN SA.USER_TYPE = 'A' THEN '학원장' " +
                            "\tWHEN SA.USER_TYPE = 'AT' THEN '관리자' " +
                            "\tWHEN SA.USER_TYPE = 'T' THEN '강사' END USER_TYPE, " +                            
                            "0 FLAG, SA2.REMAIN_COUNT " +
                    "FROM SMS_ACADEMY_TRX SA LEFT OUTER JOIN ACADEMY_MST AM ON AM.RAWID = SA.SENDER_RAWID " +
                                             "LEFT OUTER JOIN TUTOR_MST TM ON TM.RAWID = SA.SENDER_RAWID " +
                                             "INNER JOIN SMS_ACADEMY_MST SA2 ON SA2.ACADEMY_RAWID = " + academy_rawid + " AND SA2.DEL_YN = 'N' ";
        
        // A and AT users see every send of the academy. Other users see only sends they made
        // themselves under their own user type.
        if(user_type.equals("A") || user_type.equals("AT")) {
            sql = sql.concat("WHERE SA.ACADEMY_RAWID = " + academy_rawid + " " + where_date);
        }  else {
            sql = sql.concat("WHERE SA.SENDER_RAWID = " + user_rawid + " AND SA.USER_TYPE = '" + user_type + "' AND SA.ACADEMY_RAWID = " + academy_rawid + " " + where_date);
        }
        // Closes the inner and outer subqueries and lists the newest sends first.
        sql = sql.concat(")ORDER BY SEND_DT DESC) ");
                
        try {
            das.select("select_send_list", sql, columnMap);
            req.setAttribute("record", das);
            req.setAttribute("record_name", "select_send_list");
            // The month filter is returned to the page as received. It is null when the current
            // month was used.
            req.setAttribute("inquiry_date", inquiry_date);

        }catch (Exception e) {
            Exception_Error_Print.error_print(e, file_name, "inquiry_send");
        }

    }
    
    
    // 9. 충전 신청 취소 (해당 menu에서)
    public void req_cancel(DAS2 das, HttpServletRequest req) {
        // The rawid of the sms_pay_trx row to cancel comes straight from the request.
        String pt_rawid = req.getParameter("rawid");

        ArrayList<String> columnMap = new ArrayList<String>();
     
        // Cancelling marks the row deleted and sets del_dt rather than removing it. inquiry_app
        // then shows it as cancelled.
        sql = "UPDATE sms_pay_trx SET del_yn = 'Y', del_dt = sysdate WHERE rawid = ?";
        
        columnMap.add(pt_rawid);

        try {
            // The change is committed only when exactly one row was updated. Zero rows, or more
            // than one, roll back with an error message.
            das.beginTrans();
            if(das.execute("update_sms_pay_trx", sql, columnMap) == 1){
                das.commit();
                req.setAttribute("RESULT_MSG", "SMS 추가 요청이 취소되었습니다.");
            } else {
                das.rollback();
                req.setAttribute("ERROR_MSG", "취소 요청 처리 중 오류가 발생하였습니다.");
                
            }
            
            das.close();
            
        }catch (Exception e) {
            // On an exception a rollback is attempted, and a failing rollback is only printed.
            try { das.rollback();}
            catch(Exception j) { System.out.println("Das rollback error !!!"); }
            
            Exception_Error_Print.error_print(e, file_name, "req_cancel");
        
        System.out.println(sql);
      
        } finally {
        	// The finally block closes the DAS2 whether or not the update succeeded.
        	das.close();
        }
    }

   
        
}
