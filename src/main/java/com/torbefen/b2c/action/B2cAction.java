/*
 * Handles the coupon and book actions of one JSON request. It reads the action name, takes the
 * user's rawid and id from the session, hands the work to a new B2cProgress and places the
 * returned JSON in the wrapper.
 */
package com.torbefen.b2c.action;

import GarveTec.Base.Apps.util.UltraUtil;

import com.torbefen.b2c.sql.B2cProgress;
import com.torbefen.json.common.Request2JSONObject;
import com.torbefen.json.control.JSONCommand;
import com.torbefen.json.control.JSONWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;

public class B2cAction implements JSONCommand
{
    @Override
    public JSONWrapper wrapping(HttpServletRequest req, HttpServletResponse res)
    {
        JSONWrapper wrap = new JSONWrapper();
        JSONObject jsonReq  = Request2JSONObject.toJSON(req);
        
        // The action name comes from the JSON body when one could be built, otherwise from the
        // request parameter; the other inputs below are always read as plain request parameters.
        String method = (String)(jsonReq != null ? jsonReq.get("method") : req.getParameter("method"));
            
        // getSession creates a session when none exists, and in that case both attributes are
        // null.
        HttpSession session = req.getSession();
        String user_rawid   = (String)session.getAttribute("rawid");
        String user_id      = (String)session.getAttribute("user_id");
        
        B2cProgress b2cProgress = new B2cProgress();
        
        if(method.equals("status_b2c_coupon")) {
            
            wrap.setJSON(b2cProgress.checkUserStatus(user_rawid));  
            
        //ajax로 쿠폰번호 등록   
        }else if(method.equals("register_b2c_coupon")) {
            
            String coupon_id = UltraUtil.enToUtf(UltraUtil.checkString(req.getParameter("coupon_id"),""));
            wrap.setJSON(b2cProgress.checkPeriodCouponNumber(coupon_id, user_rawid));  
            
        }else if(method.equals("confirm_b2c_coupon")) {
            
            String coupon_id = UltraUtil.enToUtf(UltraUtil.checkString(req.getParameter("coupon_id"),""));
            String lStart = req.getParameter("lStart");
            String lEnd   = req.getParameter("lEnd");
            wrap.setJSON(b2cProgress.checkRegisterCouponNumber(coupon_id, user_rawid, lStart, lEnd));
            
        }else if(method.equals("book_b2c_register")){
            
            String[] chk_right_rawid = req.getParameterValues("chk_right_rawid");
            String period_list = req.getParameter("period_list");
            // Registration returns no data, so the wrapper goes back without JSON; an unmatched
            // action name does the same.
            b2cProgress.b2c_book_register(user_rawid, chk_right_rawid, period_list);
            
        }else if(method.equals("book_b2c_period")){
                        
            wrap.setJSON(b2cProgress.b2c_book_period(user_rawid));
        
        }else if (method.equals("get_coupon_list"))
        {
            String payment = req.getParameter("payment");
            String start_date = req.getParameter("start_date");
            String end_date = req.getParameter("end_date");
            
            // The coupon list is keyed by the login id, not the rawid used by the other actions.
            wrap.setJSON(b2cProgress.get_coupon_list(user_id, payment, start_date, end_date));
        }
        else if (method.equals("get_referenceRoom_list"))
        {
            // The whole request is passed on, so this action reads its own parameters.
            wrap.setJSON(b2cProgress.get_referenceRoom_list(req));
        }
            
        return wrap;
    }
}
