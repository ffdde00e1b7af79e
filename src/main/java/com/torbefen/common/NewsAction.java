/*
 * Shows the newest titles from one of four boards, chosen by the "flag" request parameter. execute
 * opens one DAS2 handle and getTitle fills it with a ranked query. The open handle is then put in
 * the request as "record", with the job name "getTitle" as "record_name", so the forwarded JSP can
 * read the rows from it. The flags notice and event both read table BDA and use the same page.
 * study reads BDC and special reads BDH, and each has its own page.
 */
package com.torbefen.common;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NewsAction implements Command {
    public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
      ActionForward forward = new ActionForward();
      // A missing parameter becomes "", so the equals checks below cannot throw, and a missing or
      // unknown flag matches no branch.
      String dispNum = (req.getParameter("dispNum") == null) ? "" : req.getParameter("dispNum");
      String flag = (req.getParameter("flag") == null) ? "" : req.getParameter("flag");
      DAS2 das = null;
      try {
        // If the handle cannot be opened, the error page gets a message and the method returns
        // before any query runs.
        das = new DAS2(AppConfig.getInstance().getDBName());
      } catch (Exception e) {
        Exception_Error_Print.error_print(e, getClass().getName(), "init");
        req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하셨습니다.");
        forward.setRedirect(false);
        forward.setURL("/common/error.jsp");
        return forward;
      } 
      // A forward rather than a redirect keeps the request attributes set below visible to the
      // JSP.
      forward.setRedirect(false);
      if (flag.equals("notice")) {
        getTitle(das, "getTitle", "BDA", dispNum);
        req.setAttribute("record_name", "getTitle");
        req.setAttribute("record", das);
        req.setAttribute("flag", flag);
        forward.setURL("/board/notice_main.jsp");
      } else if (flag.equals("event")) {
        getTitle(das, "getTitle", "BDA", dispNum);
        req.setAttribute("record_name", "getTitle");
        req.setAttribute("record", das);
        req.setAttribute("flag", flag);
        forward.setURL("/board/notice_main.jsp");
      } else if (flag.equals("study")) {
        getTitle(das, "getTitle", "BDC", dispNum);
        req.setAttribute("record_name", "getTitle");
        req.setAttribute("record", das);
        req.setAttribute("flag", flag);
        forward.setURL("/board/eduNews_main.jsp");
      } else if (flag.equals("special")) {
        getTitle(das, "getTitle", "BDH", dispNum);
        req.setAttribute("record_name", "getTitle");
        req.setAttribute("record", das);
        req.setAttribute("flag", flag);
        forward.setURL("/board/specailHighSchool_main.jsp");
      } 
      return forward;
    }
    
    /**
     * Ranks every row of tableName by cre_date, newest first, with row_number, and keeps ranks up
     * to dispNum, so dispNum "5" yields the five newest rows with b_seq, title and a yyyy-mm-dd
     * create_dt. The table name is joined into the text, while dispNum is bound by name. The rows
     * are stored in das under jobName. A failure is logged and swallowed, so the caller sees no
     * rows instead of an exception.
     */
    public void getTitle(DAS2 das, String jobName, String tableName, String dispNum) {
      String sql = "";
      IHashMap columnMap = new IHashMap();
      sql = "select * from (select b_seq, title, to_char(cre_date, 'yyyy-mm-dd') create_dt, row_number() over (order by cre_date desc) rn from " + 
        tableName + 
        ") where rn <= :dispNum";
      columnMap.put("dispNum", dispNum);
      try {
        das.select(jobName, sql, columnMap);
      } catch (Exception e) {
        Exception_Error_Print.error_print(e, getClass().getName(), "getTitle");
      } 
    }
}
