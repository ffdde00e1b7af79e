/*
 * Serves the news board. execute reads the method parameter and sends the request to list, write,
 * read, modify, delete or simple_update, and each of these runs its SQL through the one DAS2
 * handle opened for the request. Per-request values such as the session user, board type, menu and
 * franchise code are copied into instance fields, and list and write read those fields instead of
 * parameters, so execute must set them first. For list and read, the view receives the handle and
 * a job name; the write, modify, delete and simple_update branches set a RESULT_MSG, and all but
 * simple_update also set a LOCATION for a result page. Every path that reaches the end attaches
 * the news type list and paging values and forwards to returnURL without a redirect.
 */
package com.torbefen.board;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.common.Config;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

public class SMNewsAction implements Command
{
    /**
     * Request values copied in by execute: list reads board_type and f_cd, and write reads
     * user_rawid, from these fields rather than from the request; list also fills f_cd when the
     * session has none.
     */
    private String user_rawid = "";
    private String user_type = "";
    private String board_type = "";
    private String leftmenu = "";
    private String f_cd = "";
    
    static String main_notice_str = "";
    static String main_edu_str = "";
    static String main_special_str = "";
    static int main_notice_hour;
    static int main_edu_hour;
    static int main_special_hour;
    
    // 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
    public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res)
    {
        ActionForward forward = new ActionForward();
        DAS2 das = null;
        HttpSession session = req.getSession();
        
        try
        {
            // The encoding is set before any getParameter call, because parameters read before
            // this would already be decoded with the container's default charset.
            req.setCharacterEncoding("utf-8");
        }
        catch (UnsupportedEncodingException s)
        {
            System.out.println("Set CharacterEncoding Exception");
            forward.setRedirect(false);
            forward.setURL("/common/result.jsp");
            req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
            req.setAttribute("LOCATION", "/");
        }
        
        // A missing method becomes an empty string, which matches no branch, so only the news
        // types and paging attributes are set before forwarding.
        String method = (req.getParameter("method") == null) ? "" : req.getParameter("method");
        // No default here: rawid stays null when the session lacks it, and write binds it as
        // WRITER_RAWID in one mode.
        user_rawid = (String)session.getAttribute("rawid");
        user_type = (session.getAttribute("user_type") == null) ? "" : (String)session.getAttribute("user_type");
        // A missing board_type becomes N, the one board type that list filters by audience.
        board_type = (req.getParameter("board_type") == null) ? "N" : req.getParameter("board_type");
        leftmenu = req.getParameter("leftmenu");
        f_cd = (String)session.getAttribute("f_cd");
        
        int currentPage = 0;
        int rowCount = 0;
        int pagingCount = 0;
        int startRow = 0;
        
        // Missing paging values default to page 1, 15 rows and 10 page links; a non-numeric value
        // makes parseInt throw NumberFormatException, which execute does not catch.
        currentPage = (req.getParameter("currentPage") == null) ? 1 : Integer.parseInt(req.getParameter("currentPage"));
        rowCount = (req.getParameter("rowCount") == null) ? 15 : Integer.parseInt(req.getParameter("rowCount"));
        pagingCount = (req.getParameter("pagingCount") == null) ? 10 : Integer.parseInt(req.getParameter("pagingCount"));
        // The page's first row number, counted from 1: page 3 with 15 rows gives (3-1)*15+1 = 31,
        // and list then keeps rows 31 through 45.
        startRow = ((currentPage - 1) * rowCount) + 1;
        
        String returnURL = "";
        
        // With the sitemap setting on, a request without returnURL falls back to the configured
        // template path; otherwise it stays empty.
        if (AppConfig.getInstance().getSitemapYN().equals("Y"))
        {
        	returnURL = (req.getParameter("returnURL") == null) ? AppConfig.getInstance().getTemplatePath() : req.getParameter("returnURL");
        }
        else
        {
        	returnURL = (req.getParameter("returnURL") == null) ? "" : req.getParameter("returnURL");
        }
        
        // Only this exact path is swapped for list_1.jsp; any other returnURL passes through
        // unchanged.
        if (returnURL.equals("/board/news/list.jsp"))
        {
        	returnURL = "/board/news/list_1.jsp";
        }

        try
        {
            // One DAS2 per request; if it cannot be opened, the request ends at the common result
            // page and no action runs.
            das = new DAS2(AppConfig.getInstance().getDBName());
        }
        catch (Exception e)
        {
            Exception_Error_Print.error_print(e, getClass().getName(), "execute");
            forward.setRedirect(false);
            forward.setURL("/common/result.jsp");
            req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
            req.setAttribute("LOCATION", "/");
            return forward;
        }
        
        // The view receives the handle itself together with the job name under which the page's
        // rows were selected.
        if (method.equals("list"))
        {
            list(das, req, user_type, "getList", startRow, rowCount);
            req.setAttribute("record", das);
            req.setAttribute("jobName", "getList");
        }
        else if (method.equals("write"))
        {
            // On success the result page is pointed back at the admin list on page 1; on failure
            // it is told to go back in browser history.
            if (write(das, req, user_type))
            {
                req.setAttribute("RESULT_MSG", "게시물이 정상적으로 등록되었습니다.");
                req.setAttribute("LOCATION", "/board/SMNewsAction.sme?board_type=" + board_type +
                        "&currentPage=1" +
                        "&returnURL=/admin/board_news_l.jsp" +
                        "&method=list" +
                        "&leftmenu=" + leftmenu);
            }
            else
            {
                req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
                req.setAttribute("LOCATION", "history.back()");
            }
            das.close();
        }
        else if (method.equals("read"))
        {
            read(das, req, "getRead");
            req.setAttribute("record", das);
            req.setAttribute("jobName", "getRead");
        }
        else if (method.equals("modify"))
        {
            // Success and failure both return to the edited post's admin read view with the same
            // paging, so only the message differs.
            if (modify(das, req))
            {
                req.setAttribute("RESULT_MSG", "게시물이 정상적으로 수정되었습니다.");
                req.setAttribute("LOCATION", "/board/SMNewsAction.sme?board_type=" + board_type +
                        "&currentPage=" + currentPage +
                        "&rowCount=" + rowCount +
                        "&pagingCount=" + pagingCount +
                        "&rawid=" + req.getParameter("rawid") +
                        "&returnURL=/admin/board_news_r.jsp" +
                        "&method=read" +
                        "&leftmenu=" + leftmenu);
            }
            else
            {
                req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
                req.setAttribute("LOCATION", "/board/SMNewsAction.sme?board_type=" + board_type +
                        "&currentPage=" + currentPage +
                        "&rowCount=" + rowCount +
                        "&pagingCount=" + pagingCount +
                        "&rawid=" + req.getParameter("rawid") +
                        "&returnURL=/admin/board_news_r.jsp" +
                        "&method=read" +
                        "&leftmenu=" + leftmenu);
            }
        }
        else if (method.equals("delete"))
        {
            // The flag must be exactly Y for delete to run; any other value short-circuits the
            // condition, skips delete and reports cancellation. For example, flag=N lands in the
            // inner else and returns to the read view, while flag=Y with a failing delete lands in
            // the outer else.
            if (!"Y".equals(req.getParameter("flag")) || delete(das, req))
            {
                if ("Y".equals(req.getParameter("flag")))
                {
                    req.setAttribute("RESULT_MSG", "게시물이 정상적으로 삭제되었습니다.");
                    req.setAttribute("LOCATION", "/board/SMNewsAction.sme?board_type=" + board_type +
                            "&currentPage=" + currentPage +
                            "&rowCount=" + rowCount +
                            "&pagingCount=" + pagingCount +
                            "&returnURL=/admin/board_news_l.jsp" +
                            "&method=list" +
                            "&leftmenu=" + leftmenu);
                }
                else
                {
                    req.setAttribute("RESULT_MSG", "삭제가 취소되었습니다.");
                    req.setAttribute("LOCATION", "/board/SMNewsAction.sme?board_type=" + board_type +
                            "&currentPage=" + currentPage +
                            "&rowCount=" + rowCount +
                            "&pagingCount=" + pagingCount +
                            "&rawid=" + req.getParameter("rawid") +
                            "&returnURL=/admin/board_news_r.jsp" +
                            "&method=read" +
                            "&leftmenu=" + leftmenu);
                }
            }
            else
            {
                req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
                req.setAttribute("LOCATION", "/board/SMNewsAction.sme?board_type=" + board_type +
                        "&currentPage=" + currentPage +
                        "&rowCount=" + rowCount +
                        "&pagingCount=" + pagingCount +
                        "&rawid=" + req.getParameter("rawid") +
                        "&returnURL=/admin/board_news_r.jsp" +
                        "&method=read" +
                        "&leftmenu=" + leftmenu);
            }
        }
        else if (method.equals("simple_update"))
        {
            // This branch sets only RESULT_MSG and no LOCATION.
            if (simple_update(das, req))
            {
                req.setAttribute("RESULT_MSG", "수정되었습니다.");
            }
            else
            {
                req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
            }            
        }
        // Reached for every method value, unknown ones included, so the view always gets the news
        // types and the echoed paging values.
        req.setAttribute("NewsType", getNewsType(das));
        req.setAttribute("currentPage", Integer.toString(currentPage));
        req.setAttribute("rowCount", Integer.toString(rowCount));
        req.setAttribute("pagingCount", Integer.toString(pagingCount));
        req.setAttribute("board_type", board_type);
        req.setAttribute("leftmenu", leftmenu);
        
        // A forward, not a redirect, so the request attributes set above reach returnURL.
        forward.setRedirect(false);
        forward.setURL(returnURL);
        
        return forward;
    }
    
    /**
     * Sets READ_COUNT of one post to the submitted read_count. The list order matches the
     * placeholders: read_count for :READ_COUNT, then simple_update_rawid for :RAWID. Returns true
     * only when execute reports a nonzero result, and closes das in every case.
     */
    public boolean simple_update(DAS2 das, HttpServletRequest req)
    {
        boolean returnValue = false;
        ArrayList<String> columnMap = new ArrayList<String>();
        String sql = "";
        
        try
        {       
            sql = "UPDATE SM_NEWS_TRX"
                    + " SET READ_COUNT = :READ_COUNT"
                    + " WHERE RAWID = :RAWID";
            columnMap.add(req.getParameter("read_count"));
            columnMap.add(req.getParameter("simple_update_rawid"));
            
            if (das.execute("simpleUpdate", sql, columnMap) != 0)
            {
                returnValue = true;
            }
        }
        catch (Exception e)
        {
            returnValue = false;
            Exception_Error_Print.error_print(e, getClass().getName(), "simple_update");
        }
        finally
        {
            das.close();    
        }
        return returnValue;
    }
    
    /**
     * Rewrites the editable columns of the post named by rawid. Text values are placed into the
     * SQL with each single quote doubled (O'Neil becomes O''Neil), and only RAWID is bound.
     * Returns true whenever execute does not throw, without checking its result, and closes das in
     * every case.
     */
    public boolean modify(DAS2 das, HttpServletRequest req)
    {
        boolean returnValue = false;
        ArrayList<String> columnMap = new ArrayList<String>();
        String sql = "";
        // title and note get no null default; a missing one makes replaceAll throw
        // NullPointerException before the try block is reached.
        String title = req.getParameter("title");
        String note = req.getParameter("note");
        String link_url = (req.getParameter("link_url") == null) ? "" : req.getParameter("link_url");
        String type_a = (req.getParameter("TYPE_A") == null) ? "" : req.getParameter("TYPE_A");
        String type_at = (req.getParameter("TYPE_AT") == null) ? "" : req.getParameter("TYPE_AT");
        String type_t = (req.getParameter("TYPE_T") == null) ? "" : req.getParameter("TYPE_T");
        String type_s = (req.getParameter("TYPE_S") == null) ? "" : req.getParameter("TYPE_S");
        String type_p = (req.getParameter("TYPE_P") == null) ? "" : req.getParameter("TYPE_P");
        String type_ct = (req.getParameter("TYPE_C") == null) ? "" : req.getParameter("TYPE_C");
        String rawid = req.getParameter("rawid");
        // Checkbox-style flags: any submitted value, even an empty one, gives Y; absence gives N.
        String intro_yn = (req.getParameter("intro_yn") == null) ? "N" : "Y";
        String highlight_yn = (req.getParameter("highlight_yn") == null) ? "N" : "Y";
        String summary = (req.getParameter("summary") == null) ? "" : req.getParameter("summary");
        
        sql = "UPDATE SM_NEWS_TRX SET"
                + " TITLE = '" + title.replaceAll("'", "''") + "',"
                + " NOTE = '" + note.replaceAll("'", "''") + "',"
                + " LINK_URL = '" + link_url.replaceAll("'", "''") + "',"
                + " TYPE_A = '" + type_a.replaceAll("'", "''") + "',"
                + " TYPE_AT = '" + type_at.replaceAll("'", "''") + "',"
                + " TYPE_T = '" + type_t.replaceAll("'", "''") + "',"
                + " TYPE_S = '" + type_s.replaceAll("'", "''") + "',"
                + " TYPE_P = '" + type_p.replaceAll("'", "''") + "',"
                + " TYPE_C = '" + type_ct.replaceAll("'", "''") + "',"
                + " INTRO_YN = '" + intro_yn + "',"
                + " HIGHLIGHT_YN = '" + highlight_yn + "',"
                + "SUMMARY_NOTE = '" + summary.replaceAll("'", "''") + "'" 
                + " WHERE RAWID = :RAWID";
        columnMap.add(rawid);
        
        try
        {
            das.execute("modify", sql, columnMap);
            returnValue = true;
        }
        catch (Exception e)
        {
            returnValue = false;
            Exception_Error_Print.error_print(e, getClass().getName(), "modify");
        }
        finally
        {
            das.close();
        }
        return returnValue;
    }

    /**
     * Archives a post and then removes it, both steps keyed by the rawid parameter. The same
     * one-element list binds :RAWID in both statements. If the copy throws, the delete is not
     * attempted; true means both calls returned without an exception.
     */
    public boolean delete(DAS2 das, HttpServletRequest req)
    {
        String sql = "";
        boolean returnValue = false;
        ArrayList<String> columnMap = new ArrayList<String>();

            try
            {    
                    // Copy the post into the deleted-news table before removing it
                    sql = "INSERT INTO SM_NEWS_DEL_TRX (RAWID, TITLE, NEWS_TYPE_CD, NOTE, READ_COUNT, WRITE_TYPE, WRITER, LINK_URL, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, TYPE_C, CREATE_DT, FRANCHISE_CD, INTRO_YN, SUMMARY_NOTE, HIGHLIGHT_YN, WRITER_RAWID)" 
                            + "SELECT RAWID, TITLE, NEWS_TYPE_CD, NOTE, READ_COUNT, WRITE_TYPE, WRITER, LINK_URL, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, TYPE_C, CREATE_DT, FRANCHISE_CD, INTRO_YN, SUMMARY_NOTE, HIGHLIGHT_YN, WRITER_RAWID FROM SM_NEWS_TRX WHERE RAWID = :RAWID";

                    
                    columnMap.add(req.getParameter("rawid"));        
                    das.execute("move_del", sql, columnMap);

                    sql = "DELETE FROM SM_NEWS_TRX WHERE RAWID = :RAWID";

                    das.execute("del_news", sql, columnMap);
                returnValue = true;
            }
            catch (Exception e)
            {
                Exception_Error_Print.error_print(e, getClass().getName(), "delete");
                returnValue = false;
            }
            finally
            {
                das.close();
            }

        return returnValue;
    }

    /**
     * Counts a view and loads one post. The read count is raised before the select, so the row
     * read back already includes this view. The same SELECT runs twice: once through das under
     * jobName with a named :rawid map, and once through a new DAS3 with a positional list, whose
     * result is stored as boardRead. Failures are only logged, and boardRead is then left unset.
     */
    public void read(DAS2 das, HttpServletRequest req, String jobName)
    {
        String sql = "";
        
        IHashMap columnMap = new IHashMap();
        ArrayList<String> columnMap1 = new ArrayList<String>();
        LinkedList<String> rowset = new LinkedList<String>();
        
        try
        {
            sql = "UPDATE SM_NEWS_TRX SET READ_COUNT = READ_COUNT + 1 WHERE RAWID = :RAWID";
            columnMap1.add(req.getParameter("rawid"));
            
            das.execute("updateReadCount", sql, columnMap1);
            
            sql = "SELECT RAWID, TITLE, NOTE, READ_COUNT, LINK_URL, TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT"
                 + ", TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, TYPE_T, TYPE_C, INTRO_YN, SUMMARY_NOTE, FRANCHISE_CD,HIGHLIGHT_YN FROM SM_NEWS_TRX WHERE RAWID = :rawid";
            
            columnMap.put("rawid", req.getParameter("rawid"));
            
            das.select(jobName, sql, columnMap);
            rowset.add(req.getParameter("rawid"));
            
            DAS3 das2= new DAS3(AppConfig.getInstance().getDBName());
            req.setAttribute("boardRead", das2.select(null, sql, rowset));
        }
        catch (Exception e)
        {
            Exception_Error_Print.error_print(e, getClass().getName(), "read");
        }
    }
    
    /**
     * Inserts a new post. Values are bound by position, so the columnMap order must match the
     * VALUES placeholders from :TITLE to :HIGHLIGHT_YN. RAWID comes from SEQ_SM_NEWS_TRX,
     * READ_COUNT starts at 0 and CREATE_DT is SYSDATE. When Config.getMode() is true, a
     * seventeenth value, user_rawid from the session, fills :WRITER_RAWID last.
     */
    public boolean write(DAS2 das, HttpServletRequest req, String user_type)
    {
        String sql = "";
        String title = req.getParameter("title");
        String board_type = req.getParameter("board_type");
        String note = req.getParameter("note");
        String write_type = user_type;
        // Every post gets this fixed writer label; the author is recorded only through WRITE_TYPE
        // and, in one mode, WRITER_RAWID.
        String writer = "관리자";
        String link_url = (req.getParameter("link_url") == null) ? "" : req.getParameter("link_url");
        String type_a = req.getParameter("TYPE_A");
        String type_at = req.getParameter("TYPE_AT");
        String type_t = req.getParameter("TYPE_T");
        String type_s = req.getParameter("TYPE_S");
        String type_p = req.getParameter("TYPE_P");
        String type_c = req.getParameter("TYPE_C");
        // FRANCHISE_CD defaults to N, the same value list uses when no single franchise applies.
        String f_cd = (req.getParameter("FRANCHISE_CD") == null) ? "N" : req.getParameter("FRANCHISE_CD");
        String intro_yn = (req.getParameter("intro_yn") == null) ? "N" : "Y";
        String highlight_yn  = (req.getParameter("highlight_yn") == null) ? "N" : "Y";
        String summary = "";        
                
        // The summary is stored only for intro posts; otherwise an empty string is inserted
        // whatever summary was submitted.
        if (intro_yn.equals("Y"))
        {
            summary = req.getParameter("summary"); 
        }
        boolean returnValue = false;
        ArrayList<String> columnMap = new ArrayList<String>();
        
        columnMap.add(title);
        columnMap.add(board_type);
        columnMap.add(note);
        columnMap.add(write_type);
        columnMap.add(writer);
        columnMap.add(link_url);
        columnMap.add(type_a);
        columnMap.add(type_at);
        columnMap.add(type_t);
        columnMap.add(type_s);
        columnMap.add(type_p);
        columnMap.add(type_c);
        columnMap.add(f_cd);
        columnMap.add(intro_yn);
        columnMap.add(summary);
        columnMap.add(highlight_yn);
        
        if (Config.getMode())
        {
            sql = "INSERT INTO SM_NEWS_TRX(RAWID,TITLE,NEWS_TYPE_CD,NOTE,READ_COUNT,WRITE_TYPE,WRITER,"
                    + "    \t LINK_URL,TYPE_A,TYPE_AT,TYPE_T,TYPE_S,TYPE_P,"
                    + "    \t TYPE_C,CREATE_DT,FRANCHISE_CD,INTRO_YN,SUMMARY_NOTE, HIGHLIGHT_YN, WRITER_RAWID) "
                    + " VALUES(SEQ_SM_NEWS_TRX.NEXTVAL, :TITLE, :NEWS_TYPE_CD, :NOTE"
                    + ",0, :WRITE_TYPE, :WRITER,"
                    + " \t:LINK_URL, :TYPE_A, :TYPE_AT"
                    + ", :TYPE_T, :TYPE_S, :TYPE_P,"
                    + "\t:TYPE_C,SYSDATE, :FRANCHISE_CD, :INTRO_YN"
                    + ", :SUMMARY_NOTE, :HIGHLIGHT_YN, :WRITER_RAWID)";
            columnMap.add(user_rawid);
        }
        else
        {
            sql = "INSERT INTO SM_NEWS_TRX(RAWID,TITLE,NEWS_TYPE_CD,NOTE,READ_COUNT,WRITE_TYPE,WRITER,"
                    + "    \t LINK_URL,TYPE_A,TYPE_AT,TYPE_T,TYPE_S,TYPE_P,"
                    + "    \t TYPE_C,CREATE_DT,FRANCHISE_CD,INTRO_YN,SUMMARY_NOTE, HIGHLIGHT_YN) "
                    + " VALUES(SEQ_SM_NEWS_TRX.NEXTVAL, :TITLE, :NEWS_TYPE_CD, :NOTE"
                    + ",0, :WRITE_TYPE, :WRITER,"
                    + " \t:LINK_URL, :TYPE_A, :TYPE_AT"
                    + ", :TYPE_T, :TYPE_S, :TYPE_P,"
                    + "\t:TYPE_C,SYSDATE, :FRANCHISE_CD, :INTRO_YN"
                    + ", :SUMMARY_NOTE, :HIGHLIGHT_YN)";
        }
        
        try
        {
            // true means execute did not throw; das is closed either way.
            das.execute("writeNews", sql, columnMap);    
            returnValue = true;
        }
        catch (Exception e)
        {
            returnValue = false;
            Exception_Error_Print.error_print(e, getClass().getName(), "write");
        }
        finally
        {
            das.close();
        }
        return returnValue;
    }
    
    /**
     * Selects one page of posts for the board type and franchise into das under jobName. The WHERE
     * clause depends on the board type and the viewer type, the franchise code is resolved when
     * the session had none, and the paging window comes from startRow and rowCount.
     */
    public void list(DAS2 das, HttpServletRequest req, String user_type, String jobName, int startRow, int rowCount)
    {
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        String where = "";
        String sql = "";
        String board_type_sql = board_type.replaceAll("'", "''");
        
        // Only the N board filters by audience. An empty user_type requires TYPE_A, TYPE_AT,
        // TYPE_T, TYPE_S and TYPE_C all to be Y (TYPE_P is not checked), M sees every post, and
        // any other type checks its own column, so user_type S gives TYPE_S = 'Y'.
        if (board_type.equals("N"))
        {
            if (user_type.equals("") || user_type == null)
            {
                where =  " WHERE NEWS_TYPE_CD = '" + board_type_sql + "' " +                         
                            " AND TYPE_A = 'Y' " +
                            " AND TYPE_AT = 'Y' " +
                            " AND TYPE_T = 'Y'" +
                            " AND TYPE_S = 'Y'" +
                            " AND TYPE_C = 'Y' ";
            }
            else
            {
                if (user_type.equals("M"))
                {
                    where = "WHERE NEWS_TYPE_CD = '" + board_type_sql + "' ";
                }
                else
                {
                    where = "WHERE NEWS_TYPE_CD = '" + board_type_sql + "' AND TYPE_" + user_type + " = 'Y' ";
                }
            }
        }
        else
        {
            where = "WHERE NEWS_TYPE_CD = '" + board_type_sql + "' ";
        }
        
        try
        {
            // Without a franchise code in the session, derive it from the academies on this server
            if (f_cd == null)
            {
                // Under org code SR the franchise is fixed to N without a query. The value found
                // here lives in the field only until the next execute reloads it from the session.
                if (AppConfig.getInstance().getOrgCd().equals("SR"))
                {
                    f_cd = "N";
                }
                else
                {
                    // Finds the franchises of academies whose server row matches this host's IP;
                    // the windowed count puts the number of distinct franchises on each returned
                    // row.
                    das.select("franchise_cd",
                            "select distinct franchise_cd, count(distinct franchise_cd) over()cnt from academy_mst" + 
                            " where server_rawid = (select rawid from server_mst where ip = '" + InetAddress.getLocalHost().getHostAddress() + "')", columnMap);
                    
                    if (das.next("franchise_cd"))
                    {
                        row = das.getRecord("franchise_cd");
                        
                        // Exactly one franchise on this server selects it; none or several fall
                        // back to N.
                        if (row.getInt("CNT") == 1)
                        {
                            f_cd = row.getValue("FRANCHISE_CD");
                        }
                        else
                        {
                            f_cd = "N";
                        }
                    }
                    else
                    {
                        f_cd = "N";
                    }
                }
            }
            
            // The map was used for the franchise query and is emptied so the page query runs with
            // no bound values.
            columnMap.clear();
            
            // The inner query numbers rows with ROWNUM while reading in descending order along the
            // hinted primary-key index, and TOTAL_CNT counts every row passing the filters for the
            // pager. The outer query keeps RN from startRow up to but not including startRow +
            // rowCount, and CNT renumbers the kept rows from 1. For example, startRow 31 and
            // rowCount 15 keep RN 31 to 45, with CNT 1 to 15.
            sql = "SELECT RAWID, TITLE, LINK_URL, READ_COUNT, CREATE_DT, TOTAL_CNT, RN, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY RN) CNT "
                + "FROM ( "
                + "SELECT /*+ INDEX_DESC(SM_NEWS_TRX IDX_SM_NEWS_TRX_PK) */ RAWID, TITLE, LINK_URL, READ_COUNT, TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, "
                + "COUNT(RAWID) OVER (PARTITION BY NEWS_TYPE_CD) TOTAL_CNT, ROWNUM RN "
                + "FROM SM_NEWS_TRX " + where + " "
                + "AND FRANCHISE_CD = '" + f_cd + "' "
                + ") WHERE RN >= " + startRow + " AND RN < " + (startRow + rowCount);
            
            das.select(jobName, sql, columnMap);
        }
        catch (Exception e)
        {
            // Errors are only logged, so execute still forwards to the list view.
            Exception_Error_Print.error_print(e, getClass().getName(), "list");
        }
    }
    
    /**
     * Returns the NEWS_TYPE_CD codes from CODE_MST as {CODE, DESCRIPTION} pairs in CODE_ORDER
     * order. On an exception the rows read so far are kept, so the result may be partial or empty
     * but is never null.
     */
    public Vector<String[]> getNewsType(DAS2 das)
    {
        String sql = "";
        Vector<String[]> returnValue = new Vector<String[]>();
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        
        sql = "SELECT * FROM ( " + 
                "SELECT CODE, DESCRIPTION FROM CODE_MST WHERE CATEGORY = 'NEWS_TYPE_CD' ORDER BY CODE_ORDER " +
                ")";
        
        try
        {
            das.select("getNewsTypeCd", sql, columnMap);
            
            while (das.next("getNewsTypeCd"))
            {
                row = das.getRecord("getNewsTypeCd");
                String[] temp = new String[2];
                
                temp[0] = row.getValue("CODE");
                temp[1] = row.getValue("DESCRIPTION");
                
                returnValue.add(temp);
            }
        }
        catch (Exception e)
        {
            Exception_Error_Print.error_print(e, getClass().getName(), "getNewsType");
        }
        return returnValue;
    }
}
