/*
 * Handles one JSON request and dispatches on its "method" field. The academy list comes from
 * SQLAcademySelector, and the month, detail, name and rawid lookups come from SQLCouponEnquiry.
 * Each list branch copies selected columns of every row into a nested JSONObject keyed by that
 * row's rn. The filled object goes into a JSONWrapper. An unrecognised method returns an empty
 * object, and a missing "method" key throws NullPointerException at toString.
 */
package com.torbefen.json.admin;

import com.torbefen.json.academy.sql.SQLAcademySelector;
import com.torbefen.json.common.Request2JSONObject;
import com.torbefen.json.control.JSONCommand;
import com.torbefen.json.control.JSONWrapper;
import com.torbefen.json.coupon.sql.SQLCouponEnquiry;
import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class AdminControlAction implements JSONCommand {

    @Override
    public JSONWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
        JSONWrapper wrap = new JSONWrapper();
        JSONObject jOBJ = new JSONObject();

        JSONObject jsonReq = Request2JSONObject.toJSON(req);

        /* 파라미터 */
        String method = jsonReq.get("method").toString();
        System.out.println("AdminControlAction : " + method);
        System.out.println("jsonReq : " + jsonReq);

        if (method.equals("academy_list")) {
            SQLAcademySelector academySelect = new SQLAcademySelector();

            String search_name = jsonReq.get("search_name").toString();

            LinkedList<String> dataList = new LinkedList<String>();

            String where = "";

            where = "WHERE NAME LIKE ? AND FRANCHISE_CD = ? AND ORGANIZATION_TYPE_CD = ? ";

            // search_name is bound unchanged to LIKE, so it matches by pattern only when the
            // client includes wildcards.
            dataList.add(search_name);
            dataList.add(AppConfig.getInstance().getFranchiseCd());
            dataList.add(AppConfig.getInstance().getOrgCd());

            LinkedList<Object> rowset = academySelect.getAcademyList(where, dataList);

            for (int i = 0; i < rowset.size(); i++) {
                LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
                JSONObject tObj = new JSONObject();

                tObj.put("rawid", temp.get("rawid"));
                tObj.put("name", temp.get("name"));

                // Rows are keyed by rn, so two rows with the same rn keep only the last.
                // json-simple's JSONObject is a HashMap, so the output keeps no row order apart
                // from the rn keys.
                jOBJ.put(temp.get("rn"), tObj);
            }
        } else if (method.equals("get_month_list")) {
            String academy_rawid = jsonReq.get("academy_rawid").toString();
            // A "YYYY-MM" month becomes the first day of that month. An absent key is not rejected
            // and becomes "null-01".
            String from_dt = jsonReq.get("from_dt") + "-01";
            String to_dt = jsonReq.get("to_dt") + "-01";

            SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
            LinkedList<Object> rowset = couponEnquiry.getBuyCoinMonthList(academy_rawid, from_dt, to_dt);

            for (int i = 0; i < rowset.size(); i++) {
                LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
                JSONObject tObj = new JSONObject();

                tObj.put("buy_year", temp.get("buy_year"));
                tObj.put("buy_month", temp.get("buy_month"));
                tObj.put("total_buy_coin", temp.get("total_buy_coin"));
                tObj.put("total_buy", temp.get("total_buy"));

                jOBJ.put(temp.get("rn"), tObj);
            }
        } else if (method.equals("get_detail_list")) {
            String academy_rawid = jsonReq.get("academy_rawid").toString();
            String select_month = jsonReq.get("select_month").toString();

            SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
            LinkedList<Object> rowset = couponEnquiry.getSelectMonthDetailList(academy_rawid, select_month);

            for (int i = 0; i < rowset.size(); i++) {
                LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
                JSONObject tObj = new JSONObject();

                tObj.put("rawid", temp.get("rawid"));
                tObj.put("pay_dt", temp.get("pay_dt"));
                // Response keys are renamed from their columns: paytype to pay_type, lgd_amount to
                // pay_amount, and pay_coupon_count to buy_coupon_count.
                tObj.put("pay_type", temp.get("paytype"));
                tObj.put("pay_amount", temp.get("lgd_amount"));
                tObj.put("buy_coupon_count", temp.get("pay_coupon_count"));
                tObj.put("buy_user_type", temp.get("buy_user_type"));
                tObj.put("academy_name", temp.get("academy_name"));

                jOBJ.put(temp.get("rn"), tObj);
            }
        } else if (method.equals("get_academy_name")) {
            String pay_div = jsonReq.get("pay_div").toString();
            String LGD_OID = jsonReq.get("LGD_OID").toString();

            SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();

            // Only pay_div "coupon" looks anything up. Any other value leaves the response object
            // empty.
            if (pay_div.equals("coupon")) {
                jOBJ.put("academy_name", couponEnquiry.getAcademyName(LGD_OID));
            }
        } else if (method.equals("get_academy_name_search")) {
            String name = jsonReq.get("name").toString();

            SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();

            jOBJ.put("academy_rawid", couponEnquiry.getAcademyRawid(name));
        }

        // Every branch, including an unknown method, reaches this point, so the wrapper always
        // carries an object, possibly empty.
        wrap.setJSON(jOBJ);

        return wrap;
    }
}
