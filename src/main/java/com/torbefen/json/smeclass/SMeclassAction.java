/*
 * Handles a JSON request for an academy's e-Class payments, choosing the action from its "method"
 * field and reading the academy, user type and user id from the session. With no academy in the
 * session the reply holds only RESULT_CODE "S001". Otherwise the code starts at "01" and sets "0"
 * when a step fails. "pay_eclass" fills a PayGate from the academy's payer data and the request,
 * then records a common gateway row and an ECLASS_PAY_TRX row. "remove_pay_info" deletes both rows
 * for an order. "get_history" lists paid, undeleted rows.
 */
package com.torbefen.json.smeclass;

import com.torbefen.json.common.Request2JSONObject;
import com.torbefen.json.control.JSONCommand;
import com.torbefen.json.control.JSONWrapper;
import com.torbefen.json.smeclass.sql.SQLSMeclass;
import com.torbefen.paygate.PayGateAction;
import com.garvetec.bizwork.paygate.PayGate;
import com.garvetec.bizwork.paygate.SQLPayUserInfo;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;

public class SMeclassAction implements JSONCommand {

	@Override
	@SuppressWarnings("unchecked")
	public JSONWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {

		JSONWrapper wrap = new JSONWrapper();

		JSONObject jobj = new JSONObject();
		JSONObject jsonreq = Request2JSONObject.toJSON(req);

		String method = (String) jsonreq.get("method");

		HttpSession session = req.getSession();

		String academy_rawid = (String) session.getAttribute("academy_rawid");
		String user_type = (String) session.getAttribute("user_type");
		String user_rawid = (String) session.getAttribute("rawid");

		if(academy_rawid == null){
			jobj.put("RESULT_CODE", "S001");
		}else{
			jobj.put("RESULT_CODE", "01");

			// A method value matching none of the three branches leaves the reply at "01" with no
			// other fields.
			if (method.equals("pay_eclass")) {
				String config_name = "garvetec1";

				PayGate pg = new PayGate(config_name);

				SQLPayUserInfo payuser = new SQLPayUserInfo();
				LinkedHashMap<Object,Object> userMap = payuser.getAcademyPayUserInfo(academy_rawid);

				String LGD_PRODUCTINFO = (String) jsonreq.get("LGD_PRODUCTINFO");
				String LGD_AMOUNT = (String) jsonreq.get("LGD_AMOUNT");

				String LGD_MID = pg.getLGD_MID();

				String pay_type = (String) jsonreq.get("pay_type");
				String func_name = (String) jsonreq.get("func_name");

				String rule_cd = (String) jsonreq.get("rule_cd");
				String line_count = (String) jsonreq.get("line_count");
				String start_dt = (String) jsonreq.get("start_dt");
				String end_dt = (String) jsonreq.get("end_dt");

				pg.setLGD_BUYER((String) userMap.get("name"));
				pg.setLGD_BUYEREMAIL((String) userMap.get("email"));
				pg.setLGD_BUYERPHONE((String) userMap.get("cell_number"));
				// The order id joins the merchant id, platform, academy and timestamp with
				// underscores. That same string is later passed as LGD_OID to remove_pay_info and
				// to processSMElass.
				pg.setLGD_OID(LGD_MID+"_"+pg.getPlatform()+"_"+academy_rawid+"_"+pg.getLGD_TIMESTAMP());
				pg.setLGD_PRODUCTINFO(LGD_PRODUCTINFO);
				pg.setLGD_AMOUNT(LGD_AMOUNT);
				pg.setLGD_HASHDATA();				//꼭 해쉬값 생성하기 전에 금액 셋팅 해야 함.
				pg.setLGD_CUSTOM_FIRSTPAY(pay_type);
				pg.setLGD_CUSTOM_USABLEPAY(pay_type);

				jobj.put("func_name", func_name);

				pg.getPayInfo(jobj);

				SQLSMeclass smeclass  = new SQLSMeclass();

				PayGateAction pgAction = new PayGateAction();

				// The && short-circuits, so the e-Class row is inserted only after
				// insertCommonPaygate returns 1. Either call returning anything but 1 sets
				// RESULT_CODE to "0".
				if(pgAction.insertCommonPaygate(pg,"SM e-Class") == 1 && smeclass.InsertSmeclass(academy_rawid,user_rawid,user_type,pay_type,LGD_AMOUNT,pg.getLGD_OID(),rule_cd,line_count,start_dt,end_dt) == 1){

				}else {
					jobj.put("RESULT_CODE", "0");
				}
			}else if(method.equals("remove_pay_info")){
				String LGD_OID = jsonreq.get("LGD_OID").toString();
				SQLSMeclass smeclass  = new SQLSMeclass();

				// The ownership check runs first, so the delete calls run only for an order that
				// isAcademyOrder accepts for this academy. Each delete must then return 1 for the
				// result to stay "01".
				if(PayGateAction.isAcademyOrder(LGD_OID, academy_rawid) && PayGateAction.deleteCommonPayTrx(LGD_OID) == 1 && smeclass.deleteSmeclass(LGD_OID) == 1){

				}else {
					jobj.put("RESULT_CODE", "0");
				}	
			}else if(method.equals("get_history")){
				LinkedList<Object> rowset = new LinkedList<Object>();
				LinkedHashMap<Object,Object> temp = new LinkedHashMap<Object, Object>();
				JSONObject tObj;

				String func_name = (String) jsonreq.get("func_name");
				SQLSMeclass smeclass  = new SQLSMeclass();

				// getHistory returns an empty list when its query throws, so a database error
				// reaches the client as the no-data message.
				rowset = smeclass.getHistory(academy_rawid);

				if(rowset.size() > 0){
					for(int i =0; i<rowset.size();i++){
						temp = (LinkedHashMap) rowset.get(i);
						tObj = new JSONObject();
						tObj.put("pay_dt", temp.get("pay_dt"));
						tObj.put("pay_system_rule_cd", temp.get("pay_system_rule_cd"));
						tObj.put("pay_amount",temp.get("pay_amount"));
						tObj.put("pay_type_cd", temp.get("pay_type_cd"));
						tObj.put("start_dt", temp.get("start_dt"));
						tObj.put("end_dt", temp.get("end_dt"));
						tObj.put("status", temp.get("status"));
						// Rows are keyed by RN, the zero-padded row number built in the SQL, such
						// as 001. Each row therefore gets its own key beside RESULT_CODE and
						// func_name.
						jobj.put(temp.get("rn"), tObj);
					}
				}else{
					jobj.put("RESULT_MESSAGE", "데이터가 없습니다.");
				}	
				// func_name is echoed in both branches so the client can route the reply.
				jobj.put("func_name", func_name);
			}
		}



		wrap.setJSON(jobj);

		return wrap;
	}
}
