/*
 * Serves the counsel board pages: each request sets UTF-8 decoding, picks an action from the
 * method parameter, calls a new CounselBoard for it and leaves the results as request attributes.
 * Insert and update turn the form fields into a map, list and read load records, check_pass
 * verifies a password, admin_update saves a reply, and the address and excel actions look up data.
 * After the chosen action it forwards, without redirect, to the returnURL parameter or the
 * configured template path.
 */
package com.torbefen.board;

import com.torbefen.board.sql.CounselBoard;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CounselBoardAction implements Command
{
    /**
     * Set at the start of every call and read at the end, so it holds only the current request's
     * target.
     */
    private String returnURL = "";

    /**
     * 게시판 처리 
     * 1. method=list		-- 목록
     * 2. method=read		-- 보기
     * 3. method=insert		-- 입력
     * 4. method=update		-- 수정
     */
    // 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
    @Override
    public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res)
    {
        ActionForward forward = new ActionForward();

        try
        {
            // Has effect only when called before any parameter is read, since the container
            // decodes parameters on first access.
            req.setCharacterEncoding("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // On failure no action runs, and the error page receives a message attribute.
            System.out.println("Encoding Exception error");
            req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
            forward.setRedirect(false);
            forward.setURL("/common/error.jsp");

            return forward;
        }

        // method has no fallback: only the values tested below select an action.
        String method = req.getParameter("method");
        
        returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));

        // An empty returnURL falls back to the template path from AppConfig.
        if (returnURL.equals(""))
        {
            returnURL = AppConfig.getInstance().getTemplatePath();
        }

        // A new CounselBoard is made per request, so nothing from it outlives the call.
        CounselBoard counselBoard = new CounselBoard();

        if (method.equals("insert"))
        {
            // Fields read without a fallback go in as null when absent, while the optional ones
            // are stored as empty strings.
            HashMap<String, String> data = new HashMap<String, String>();

            data.put("name", req.getParameter("name"));
            data.put("type", req.getParameter("type"));
            data.put("phone_number", req.getParameter("phone_number"));
            data.put("cell_number", req.getParameter("cell_number"));
            data.put("email", (req.getParameter("email") != null) ? req.getParameter("email") : "");
            data.put("aca_name", req.getParameter("aca_name"));            
            data.put("aca_addr", req.getParameter("aca_addr"));
            data.put("aca_phone", req.getParameter("aca_phone"));            
            data.put("aca_fax", (req.getParameter("aca_fax") != null) ? req.getParameter("aca_fax") : "");            
            data.put("aca_type", (req.getParameter("aca_type") != null) ? req.getParameter("aca_type") : "" );
            data.put("franchise", (req.getParameter("franchise") != null) ? req.getParameter("franchise") : "");
            data.put("use_car", (req.getParameter("use_car") != null) ? req.getParameter("use_car") : "" );
            data.put("use_lab", (req.getParameter("use_lab") != null) ? req.getParameter("use_lab") : "" );
            data.put("counsel_dt", (req.getParameter("counsel_dt") != null) ? req.getParameter("counsel_dt") : "");
            
            // Each area joins only its non-empty parts, each followed by its own fixed suffix;
            // e.g. parts A, B and nothing give A시B구, and only a third part C gives C동.
            String open_area1 = "";
            
            if(req.getParameter("open_area_1_1") != null && !req.getParameter("open_area_1_1").equals(""))
                open_area1 = req.getParameter("open_area_1_1") + "시";                
            
            if(req.getParameter("open_area_1_2") != null && !req.getParameter("open_area_1_2").equals(""))
                open_area1 += req.getParameter("open_area_1_2") + "구";
            
            if(req.getParameter("open_area_1_3") != null && !req.getParameter("open_area_1_3").equals(""))
                open_area1 += req.getParameter("open_area_1_3") + "동";
            
            // The second area follows the same rule, using the open_area_2 fields.
            String open_area2 = "";
            
            if(req.getParameter("open_area_2_1") != null && !req.getParameter("open_area_2_1").equals(""))
                open_area2 = req.getParameter("open_area_2_1") + "시";                
            
            if(req.getParameter("open_area_2_2") != null && !req.getParameter("open_area_2_2").equals(""))
                open_area2 += req.getParameter("open_area_2_2") + "구";
            
            if(req.getParameter("open_area_2_3") != null && !req.getParameter("open_area_2_3").equals(""))
                open_area2 += req.getParameter("open_area_2_3") + "동";
            
            data.put("open_area1", open_area1);
            data.put("open_area2", open_area2);
            data.put("open_dt", (req.getParameter("open_dt") != null) ? req.getParameter("open_dt") : "");
            data.put("note", req.getParameter("note"));
            
            // Every checked path ends with #, and the 기타 choice also carries the free text from
            // counsel_req_path_etc. For example, TV and 기타 with etc text friend give
            // TV#기타#friend#; with nothing checked the result is an empty string.
            String[] counsel_req_path = req.getParameterValues("counsel_req_path");
            
            String counsel_req_path_str = "";
            
            for(String temp : (counsel_req_path != null) ? counsel_req_path : new String[0])
            {
                if(temp.equals("기타"))
                    counsel_req_path_str += temp + "#" + req.getParameter("counsel_req_path_etc") + "#";
                else
                    counsel_req_path_str += temp + "#";
            }
            
            data.put("req_path", counsel_req_path_str);            
            
            data.put("passwd",(req.getParameter("passwd") != null) ? req.getParameter("passwd") : "");
            // These two codes are fixed for every insert and are not taken from the request.
            data.put("franchise_cd", "N");
            data.put("organization_type_cd", "AC");
            
            // The boolean from insertCounsel only chooses which message the view shows.
            if (counselBoard.insertCounsel(data))
            {
                req.setAttribute("result", "입력되었습니다.");
            }
            else
            {
                req.setAttribute("result", "입력 중 문제가 발생하였습니다.");
            }
        }
        else if (method.equals("list") || method.equals("admin_list"))
        {

            // Page defaults to 1 and state to an empty filter; admin_list shares this branch with
            // list.
            String currentPage = (req.getParameter("currentPage") != null) ? req.getParameter("currentPage") : "1";
            req.setAttribute("list", counselBoard.getList(currentPage, (req.getParameter("state") != null) ? req.getParameter("state") : ""));
            req.setAttribute("currentPage", currentPage);
            req.setAttribute("state", (req.getParameter("state") != null) ? req.getParameter("state") : "");
        }
        else if (method.equals("read") || method.equals("modify") || method.equals("admin_read"))
        {
            // read, modify and admin_read load the same record by rawid.
            req.setAttribute("data", counselBoard.selectCounsel(req.getParameter("rawid")));
            req.setAttribute("currentPage", (req.getParameter("currentPage") != null) ? req.getParameter("currentPage") : "1");
        }
        else if (method.equals("check_pass"))
        {
            // rawid, page, leftmenu and next_method are passed back to the view together with the
            // check result.
            req.setAttribute("result", counselBoard.checkPass(req.getParameter("rawid"), req.getParameter("passwd")));
            req.setAttribute("rawid", req.getParameter("rawid"));
            req.setAttribute("currentPage", (req.getParameter("currentPage") != null) ? req.getParameter("currentPage") : "1");
            req.setAttribute("leftmenu", req.getParameter("leftmenu"));
            req.setAttribute("next_method", req.getParameter("next_method"));
        }
        else if (method.equals("update"))
        {
            // Builds the same map as insert but without passwd and the two fixed codes, and adds
            // rawid to select the record.
            HashMap<String, String> data = new HashMap<String, String>();

            data.put("name", req.getParameter("name"));
            data.put("type", req.getParameter("type"));
            data.put("phone_number", req.getParameter("phone_number"));
            data.put("cell_number", req.getParameter("cell_number"));
            data.put("email", (req.getParameter("email") != null) ? req.getParameter("email") : "");
            data.put("aca_name", req.getParameter("aca_name"));            
            data.put("aca_addr", req.getParameter("aca_addr"));
            data.put("aca_phone", req.getParameter("aca_phone"));            
            data.put("aca_fax", (req.getParameter("aca_fax") != null) ? req.getParameter("aca_fax") : "");            
            data.put("aca_type", (req.getParameter("aca_type") != null) ? req.getParameter("aca_type") : "" );
            data.put("franchise", (req.getParameter("franchise") != null) ? req.getParameter("franchise") : "");
            data.put("use_car", (req.getParameter("use_car") != null) ? req.getParameter("use_car") : "" );
            data.put("use_lab", (req.getParameter("use_lab") != null) ? req.getParameter("use_lab") : "" );
            data.put("counsel_dt", (req.getParameter("counsel_dt") != null) ? req.getParameter("counsel_dt") : "");
            
            String open_area1 = "";
            
            if(req.getParameter("open_area_1_1") != null && !req.getParameter("open_area_1_1").equals(""))
                open_area1 = req.getParameter("open_area_1_1") + "시";                
            
            if(req.getParameter("open_area_1_2") != null && !req.getParameter("open_area_1_2").equals(""))
                open_area1 += req.getParameter("open_area_1_2") + "구";
            
            if(req.getParameter("open_area_1_3") != null && !req.getParameter("open_area_1_3").equals(""))
                open_area1 += req.getParameter("open_area_1_3") + "동";
            
            String open_area2 = "";
            
            if(req.getParameter("open_area_2_1") != null && !req.getParameter("open_area_2_1").equals(""))
                open_area2 = req.getParameter("open_area_2_1") + "시";                
            
            if(req.getParameter("open_area_2_2") != null && !req.getParameter("open_area_2_2").equals(""))
                open_area2 += req.getParameter("open_area_2_2") + "구";
            
            if(req.getParameter("open_area_2_3") != null && !req.getParameter("open_area_2_3").equals(""))
                open_area2 += req.getParameter("open_area_2_3") + "동";
            
            data.put("open_area1", open_area1);
            data.put("open_area2", open_area2);
            data.put("open_dt", (req.getParameter("open_dt") != null) ? req.getParameter("open_dt") : "");
            data.put("note", req.getParameter("note"));
            
            
            String[] counsel_req_path = req.getParameterValues("counsel_req_path");
            
            String counsel_req_path_str = "";
            
            for(String temp : (counsel_req_path != null) ? counsel_req_path : new String[0])
            {
                if(temp.equals("기타"))
                    counsel_req_path_str += temp + "#" + req.getParameter("counsel_req_path_etc") + "#";
                else
                    counsel_req_path_str += temp + "#";
            }
            data.put("req_path", counsel_req_path_str);            
            data.put("rawid", req.getParameter("rawid"));            
            
            // The update's result is not checked; the view only gets the page and rawid, with
            // currentPage left null when absent.
            counselBoard.updateCounsel(data);
            
            req.setAttribute("currentPage", req.getParameter("currentPage"));
            req.setAttribute("rawid", req.getParameter("rawid"));
        }
        else if(method.equals("admin_update"))
        {
            // The record is reloaded after replyCounsel, so the data attribute already shows the
            // saved reply.
            HashMap<String, String> reply = new HashMap<String, String>();
            
            reply.put("reply_name", req.getParameter("reply_name"));
            reply.put("reply", req.getParameter("reply"));
            reply.put("rawid", req.getParameter("rawid"));            
            req.setAttribute("update", counselBoard.replyCounsel(reply));
            req.setAttribute("currentPage", req.getParameter("currentPage"));            
            req.setAttribute("rawid", req.getParameter("rawid"));
            req.setAttribute("data", counselBoard.selectCounsel(req.getParameter("rawid")));
        }
        else if(method.equals("select_addr"))
        {
            // sido and gugun default to empty strings, and mode and num are echoed back to the
            // view.
            req.setAttribute("result", counselBoard.getAddress(req.getParameter("mode"), (req.getParameter("sido") != null) ? req.getParameter("sido") : "", (req.getParameter("gugun") != null) ? req.getParameter("gugun") : "" ));            
            req.setAttribute("mode", req.getParameter("mode"));
            req.setAttribute("num", req.getParameter("num"));
        }
        else if(method.equals("search_address"))
        {
            // The dong search term is echoed with the results.
            req.setAttribute("result", counselBoard.searchAddress(req.getParameter("dong")));
            req.setAttribute("dong", req.getParameter("dong"));
        }
        else if(method.equals("ck_excel"))
        {
            // rawids is a #-separated list; e.g. 3#7#9# gives 3, 7 and 9, since split drops
            // trailing empty parts. The array goes to the selectCounsel overload for several
            // records.
            String[] rawids = req.getParameter("rawids").split("#");
            req.setAttribute("data", counselBoard.selectCounsel(rawids));
        }

        // Runs for every action, including an unmatched method, which sets nothing else.
        req.setAttribute("leftmenu", req.getParameter("leftmenu"));

        // A forward rather than a redirect keeps the request attributes for the view.
        forward.setRedirect(false);
        forward.setURL(returnURL);

        return forward;
    }
}
