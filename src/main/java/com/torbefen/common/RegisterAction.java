/*
 * Answers sign-up checks for whether the number sent as check_value is already registered at an
 * academy, or whether a user id is taken. The result goes to chkResult.jsp as a code and a Korean
 * message. execute chooses the table from registerType: absent means ACADEMY_MST, S means USER_MST
 * and T means TUTOR_MST. It then calls one of two lookup methods, and each opens its own DAS2
 * handle and closes it in finally. A blank academy code skips both lookups and yields CD_N.
 */
package com.torbefen.common;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegisterAction implements Command {
    /**
     * Used only as the location label passed to the error printer by both lookup methods.
     */
    String fileName = "/com/mit/torbefen/common/RegisterAction.java";
  
    public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
      ActionForward forward = new ActionForward();
      HashMap<String, String> method2url = new HashMap<>();
      String method = req.getParameter("method");
      String academyCode = req.getParameter("code");
      String juminNumber = req.getParameter("check_value");
      String userId = req.getParameter("user_id");
      String MSG = "";
      String resultCode = "";
      String tabName = "";
      // Only these two method values have a page, so any other method yields a null URL from get.
      method2url.put("chkJumin", "/common/chkResult.jsp");
      method2url.put("chkId", "/common/chkResult.jsp");
      // A code that is empty after trimming yields CD_N with no query, but the forward still
      // targets the page for method.
      if (academyCode.trim().equals("")) {
        resultCode = "CD_N";
        MSG = "학원 코드 검색을 먼저 하세요.";
      } else {
        if (req.getParameter("registerType") == null) {
          tabName = "ACADEMY_MST";
        } else if (req.getParameter("registerType").equals("S")) {
          tabName = "USER_MST";
        } else if (req.getParameter("registerType").equals("T")) {
          tabName = "TUTOR_MST";
        } 
        if (method.equals("chkJumin")) {
          if (chkDuplicateJuminNumber(tabName, academyCode, juminNumber)) {
            resultCode = "JN_D";
            MSG = "이미 가입되어 있는 주민등록 번호입니다.";
          } else {
            resultCode = "JN_A";
            MSG = "가입할 수 있는 주민등록 번호입니다.";
          } 
        } else if (method.equals("chkId")) {
          // "ID_D" means the id is already taken; "ID_A" means it is free to use.
          if (chkDuplicateUserId(userId, tabName)) {
            resultCode = "ID_D";
            MSG = "이미 사용 중인 아이디입니다.";
          } else {
            resultCode = "ID_A";
            MSG = "사용할 수 있는 아이디입니다.";
          } 
        } 
      } 
      // Both attributes are set on every path, including CD_N, so the page always receives a code
      // and a message.
      req.setAttribute("RESULT_TYPE", resultCode);
      req.setAttribute("RESULT_MSG", MSG);
      forward.setRedirect(false);
      forward.setURL(method2url.get(method));
      return forward;
    }
    
    /**
     * Finds rows of searchTabName whose academy_rawid belongs to an academy with the given code
     * and whose jumin_number matches. It returns das.next, which is true when at least one row
     * exists. Any exception is logged and leaves false, which execute reports as JN_A.
     */
    public boolean chkDuplicateJuminNumber(String searchTabName, String academyCode, String juminNumber) {
      boolean returnValue = false;
      IHashMap columnMap = new IHashMap();
      DAS2 das = null;
      // The table name is joined into the text; code and number are bound by name.
      String sql = "select rawid from " + searchTabName + " where academy_rawid in ( select rawid from academy_mst where code = :code ) and " + "jumin_number = :juminNumber";
      System.out.println(sql);
      columnMap.put("code", academyCode);
      columnMap.put("juminNumber", juminNumber);
      try {
        das = new DAS2(AppConfig.getInstance().getDBName());
        das.select("chkDupJumin", sql, columnMap);
        returnValue = das.next("chkDupJumin");
      } catch (Exception e) {
        Exception_Error_Print.error_print(e, this.fileName, "chkDuplicateJuminNumber");
      } finally {
        // Closing in finally releases the handle whether the select succeeds or throws.
        if (das != null) das.close();
      } 
      return returnValue;
    }
    
    /**
     * Same pattern as the number check, but not limited to an academy, so an id counts as taken if
     * any row of the table has it. An exception leaves false, which execute reports as ID_A.
     */
    public boolean chkDuplicateUserId(String userId, String searchTabName) {
      boolean returnValue = false;
      IHashMap columnMap = new IHashMap();
      DAS2 das = null;
      String sql = "select rawid from " + searchTabName + " where user_id = :userId";
      columnMap.put("userId", userId);
      try {
        das = new DAS2(AppConfig.getInstance().getDBName());
        das.select("chkDupleId", sql, columnMap);
        returnValue = das.next("chkDupleId");
      } catch (Exception e) {
        Exception_Error_Print.error_print(e, this.fileName, "chkDuplicateUserId");
      } finally {
        if (das != null) das.close();
      } 
      return returnValue;
    }
}
