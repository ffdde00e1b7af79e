/*
 * Looks up one academy by code among rows that are not deleted, have is_used 'A' and match the
 * organization type from AppConfig, and forwards to search_A_Code.jsp. The open DAS2 handle is
 * passed under the record name "academy_code". The address is two joined address lines when
 * display_yn is 'Y', and empty otherwise. Any failure prints to standard output and forwards to
 * the error page.
 */
package com.torbefen.common;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchAcademyCode implements Command {
    public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
      ActionForward forward = new ActionForward();
      try {
        // Set before the first getParameter so parameters are decoded as UTF-8; the servlet API
        // ignores it once the request body has been read.
        req.setCharacterEncoding("UTF-8");
        String academy_code = req.getParameter("academy_code");
        String sql = "";
        DAS2 das = new DAS2(AppConfig.getInstance().getDBName());
        IHashMap columnData = new IHashMap();
        sql = "SELECT code, academy_type_cd, name, decode(display_yn, 'Y', address1 || ' ' || address2, '') address FROM academy_mst ";
        sql = sql + "WHERE del_yn = :del_yn and is_used = :is_used AND code = :academy_code AND ORGANIZATION_TYPE_CD = :org_cd ";
        columnData.put("del_yn", "N");
        columnData.put("is_used", "A");
        columnData.put("academy_code", academy_code);
        columnData.put("org_cd", AppConfig.getInstance().getOrgCd());
        das.select("academy_code", sql, columnData);
        // The handle stays open in the request so the page can step through the rows; an unknown
        // code simply gives no rows.
        req.setAttribute("record", das);
        req.setAttribute("record_name", "academy_code");
        req.setAttribute("academy_code", academy_code);
      } catch (Exception e) {
        System.out.println("Exception Error File Name --> /student/SearchAcademyCode.java");
        System.out.println(e);
        req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
        forward.setRedirect(false);
        forward.setURL("/common/error.jsp");
        return forward;
      } 
      forward.setRedirect(false);
      forward.setURL("/common/search_A_Code.jsp");
      return forward;
    }
}
