/*
 * Serves call-point and payment requests, choosing a branch by the "method" value from a JSON
 * request body or, if none, a request parameter. The academy and user identity come only from the
 * session. The payment steps fill a PayGate with buyer data from SQLSMCallPoint's sibling
 * SQLPayUserInfo, build an order id LGD_OID, copy the payment fields into the reply and record a
 * common paygate row plus a call-point transaction, and remove_pay_info later deletes by that same
 * LGD_OID. The query branches copy rowsets into JSON entries keyed by each row's rn value.
 */
package com.torbefen.json.smcall;

import com.torbefen.json.common.Request2JSONObject;
import com.torbefen.json.control.JSONCommand;
import com.torbefen.json.control.JSONWrapper;
import com.torbefen.paygate.PayGateAction;
import com.garvetec.bizwork.coupon.dao.AcademyCouponTrxDAO;
import com.garvetec.bizwork.coupon.model.AcademyCouponTrx;
import com.garvetec.bizwork.coupon.service.CouponService;
import com.garvetec.bizwork.json.smcall.sql.SQLSMCallPoint;
import com.garvetec.bizwork.paygate.PayGate;
import com.garvetec.bizwork.paygate.SQLPayUserInfo;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.json.simple.JSONObject;

public class SMCallAction implements JSONCommand {

	@Override
	public JSONWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		/**
		 * 아카데미 타입 읽어옴
		 */
		String callClassType = AppConfig.getInstance().getCallClassType(); 
		JSONWrapper wrap = new JSONWrapper();
		JSONObject jOBJ = new JSONObject();
		// When this is null, only some branches fall back to request parameters; pay_step1,
		// get_remain_point, get_use_history and application_detail_view read jsonReq alone, so
		// they need a JSON body.
		JSONObject jsonReq = Request2JSONObject.toJSON(req);
		
		String method = (jsonReq != null) ? (String)jsonReq.get("method") : req.getParameter("method");
		
		HttpSession session = req.getSession();
		String academy_rawid 	= (String)session.getAttribute("academy_rawid");
		String user_type 		= (String)session.getAttribute("user_type");
		String user_rawid 		= (String)session.getAttribute("rawid");
		String user_id			= (String)session.getAttribute("user_id");
		String user_name		= (String)session.getAttribute("name");
		
		// With no academy in the session, "S001" is the whole answer and no branch runs.
		if(academy_rawid == null){
			jOBJ.put("RESULT_CODE", "S001");
		}
		else{
			// "01" is the default success code; any branch that sees a failed write replaces it
			// with "0".
			jOBJ.put("RESULT_CODE", "01");
			if(method.equals("pay_step1")){ //SMcallpoint 개별 구매
				String cofig_name = "smcall";
				PayGate pg = new PayGate(cofig_name); 						//결제 기본 정보
				SQLPayUserInfo payUser = new SQLPayUserInfo();
				
				LinkedHashMap<Object,Object> userMap = payUser.getAcademyPayUserInfo(academy_rawid);		//user 정보
				System.out.print("userMap====>"+userMap);
				String LGD_PRODUCTINFO 	= jsonReq.get("LGD_PRODUCTINFO").toString();	
				String LGD_AMOUNT		= jsonReq.get("LGD_AMOUNT").toString();
				String LGD_MID			= pg.getLGD_MID();
				String pay_type			= jsonReq.get("pay_type").toString();
				String func_name		= jsonReq.get("func_name").toString();
				
				pg.setLGD_BUYER(userMap.get("name").toString());
				pg.setLGD_BUYEREMAIL(userMap.get("email").toString());
				pg.setLGD_BUYERPHONE(userMap.get("cell_number").toString());
				
				// The order id joins MID, platform, academy and timestamp with underscores, e.g.
				// MID "m1", platform "service", academy 42 and timestamp T give "m1_service_42_T".
				pg.setLGD_OID(LGD_MID+"_"+pg.getPlatform()+"_"+academy_rawid+"_"+pg.getLGD_TIMESTAMP());	// rawid
				pg.setLGD_PRODUCTINFO(LGD_PRODUCTINFO);													// 상품정보
				pg.setLGD_AMOUNT(LGD_AMOUNT);															// 상품가격
				// Kept after the OID, product and amount setters so the hash is made once those
				// values are in place.
				pg.setLGD_HASHDATA();
				pg.setLGD_CUSTOM_FIRSTPAY(pay_type);													// 결제방법
				pg.setLGD_CUSTOM_USABLEPAY(pay_type);													// 결제방법
				jOBJ.put("func_name", func_name);
				// Copies the prepared payment fields into the reply so the client can start the
				// payment.
				pg.getPayInfo(jOBJ);
				SQLSMCallPoint scallPoint = new SQLSMCallPoint();
				// Both writes must return exactly 1; because of the short-circuit, a failed
				// paygate insert skips the call-point insert. The paygate row is filed under
				// "call_point", not the "smcall" config name.
				if(PayGateAction.insertCommonPaygate(pg, "call_point") != 1
						|| scallPoint.insertSCallPointTrx(academy_rawid, user_type, user_rawid, callClassType, LGD_AMOUNT, pg.getLGD_OID(), pay_type) != 1){
					jOBJ.put("RESULT_CODE", "0");
				}
				
			}
			else if(method.equals("pay_step2")){ // 결제 정보 생성 및 거래 기록
				String cofig_name = "cash";
				// Academy 5185 uses the "b2c_cash" config and, below, buyer data keyed by the user
				// instead of the academy.
				if(academy_rawid.equals("5185") || academy_rawid == "5185"){
					cofig_name = "b2c_cash";
				}
				PayGate pg 				    = new PayGate(cofig_name);
				
				// For this user the platform is forced to "test", and a "service" MID gets a "t"
				// prefix ("m1" becomes "tm1"); the MID is read after this, so the order id carries
				// the changed value.
				if(user_id.equals("b2cdev01")){
					if(pg.getPlatform().equals("service")){
						pg.setLGD_MID("t"+pg.getLGD_MID());
					}
					pg.setPlatform("test");
				}
				
				// B2C 회원은 별도의 회원정보 테이블에서 가져온다.
				SQLPayUserInfo payUser = new SQLPayUserInfo();
				LinkedHashMap<Object,Object> userMap = null;
				
				if(academy_rawid.equals("5185") || academy_rawid == "5185"){
					userMap = payUser.getPayUserInfo(user_rawid); 	//user 정보
				}
				else{
					userMap = payUser.getAcademyPayUserInfo(academy_rawid);		//user 정보
				}
				
				
				String LGD_PRODUCTINFO 	= (jsonReq != null)	? jsonReq.get("LGD_PRODUCTINFO").toString()	: req.getParameter("LGD_PRODUCTINFO");
				System.out.println(LGD_PRODUCTINFO);
				String LGD_AMOUNT		= (jsonReq != null)	? jsonReq.get("LGD_AMOUNT").toString()		: req.getParameter("LGD_AMOUNT");
				String LGD_MID			= pg.getLGD_MID();
				String pay_type			= (jsonReq != null)	? jsonReq.get("pay_type").toString()		: req.getParameter("pay_type");
				String pay_type1		= (jsonReq != null)	? jsonReq.get("pay_type1").toString()		: req.getParameter("pay_type1");
				String func_name		= (jsonReq != null)	? jsonReq.get("func_name").toString()		: req.getParameter("func_name");
				String total_pay_coin	= (jsonReq != null)	?	
											CommonUtil.objectNull(jsonReq.get("total_pay_coin")).toString()			: 
											CommonUtil.voidNull(req.getParameter("total_pay_coin"));
				String total_coin_price	= (jsonReq != null)	?	
											CommonUtil.objectNull(jsonReq.get("total_coin_price")).toString()	: 
											CommonUtil.voidNull(req.getParameter("total_coin_price"));
				
				// Changing cofig_name here does not change the PayGate already built with "cash"
				// or "b2c_cash"; the new name only reaches insertCommonPaygate and the follow-up
				// branch below.
				if(!total_pay_coin.equals("")){
					cofig_name = "coin_buy";
				}
				
				// 첨삭결제 정보
				String writing_check_count = (jsonReq != null)? 
												CommonUtil.objectNull(jsonReq.get("writing_check_count")).toString()	: 
												CommonUtil.voidNull(req.getParameter("writing_check_count"));
				String product_rawid = (jsonReq != null)?
										CommonUtil.objectNull(jsonReq.get("product_rawid")).toString()			:
										CommonUtil.voidNull(req.getParameter("product_rawid"));
				String writing_pay = (jsonReq != null)?
										CommonUtil.objectNull(jsonReq.get("writing_pay")).toString()			: 
										CommonUtil.voidNull(req.getParameter("writing_pay"));
				
				// Checked after the coin test, so a request with both a coin count and a writing
				// count ends up as "writing_buy".
				if(!writing_check_count.equals("")){
					cofig_name = "writing_buy";
				}

				pg.setLGD_BUYER(userMap.get("name").toString());
				pg.setLGD_BUYEREMAIL(userMap.get("email").toString());
				pg.setLGD_BUYERPHONE(userMap.get("cell_number").toString());
				
				pg.setLGD_OID(LGD_MID+"_"+pg.getPlatform()+"_"+academy_rawid+"_"+pg.getLGD_TIMESTAMP());	// rawid
				pg.setLGD_PRODUCTINFO(LGD_PRODUCTINFO);													// 상품정보
				pg.setLGD_AMOUNT(LGD_AMOUNT);															// 상품가격
				pg.setLGD_HASHDATA();																	// 해시값 생성
				
				pg.setLGD_CUSTOM_FIRSTPAY(pay_type);													// 결제방법
				// Unlike pay_step1, the first payment method and the usable methods come from two
				// separate fields, pay_type and pay_type1.
				pg.setLGD_CUSTOM_USABLEPAY(pay_type1);													// 결제방법
				jOBJ.put("func_name", func_name);
				pg.getPayInfo(jOBJ);
				SQLSMCallPoint scallPoint = new SQLSMCallPoint();
				// The paygate row is filed under the final cofig_name: "cash", "b2c_cash",
				// "coin_buy" or "writing_buy".
				if(PayGateAction.insertCommonPaygate(pg, cofig_name) != 1
						|| scallPoint.insertSCallPointTrx(academy_rawid, user_type, user_rawid, callClassType, LGD_AMOUNT, pg.getLGD_OID(), pay_type) != 1){
					jOBJ.put("RESULT_CODE", "0");
				}
				/**
				 * 코인구매 건일 경우 구매 테이블에 기록한다.
				 */
				if(cofig_name.equals("coin_buy")){
					AcademyCouponTrx bean = new AcademyCouponTrx();
					bean.setCreateBy(Integer.parseInt(user_rawid));
					bean.setCreateTypeCd(user_type);
					bean.setPayCouponCount(Integer.parseInt(total_pay_coin));
					bean.setPay(Integer.parseInt(total_coin_price));
					bean.setAcademyRawid(Integer.parseInt(academy_rawid));
					bean.setLgdOid(pg.getLGD_OID());
					bean.setPayYn("N"); // 거래 생성 시 N
					
					CouponService service = new CouponService();
					if(!service.buyCoupon2014(bean)) jOBJ.put("RESULT_CODE", "0");
				}
				// 첨삭에 대한 결제처리
				else if(cofig_name.equals("writing_buy")){
					AcademyCouponTrxDAO dao = new AcademyCouponTrxDAO();
					// The list is positional, so adding or reordering values changes which column
					// each one lands in inside insertWritingPayTrx.
					LinkedList<String> dataList = new LinkedList<String>();
					dataList.add(product_rawid);
					dataList.add(academy_rawid);
					dataList.add(user_rawid);
					dataList.add(user_type);
					dataList.add(user_name);
					dataList.add(writing_check_count);
					dataList.add(pg.getLGD_OID());
					dataList.add("N");
					dataList.add(writing_pay);
					
					try{
						if(!dao.insertWritingPayTrx(dataList)) jOBJ.put("RESULT_CODE", "0");
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			else if(method.equals("get_remain_point")){ //잔고 확인
				SQLSMCallPoint callPoint = new SQLSMCallPoint();
				String func_name	= jsonReq.get("func_name").toString();
				
				// The balance is read for the session's academy under callClassType; the client
				// cannot pick another academy.
				jOBJ.put("remain_point", callPoint.getRemainCallPoint(academy_rawid, callClassType));
				jOBJ.put("func_name", func_name);				
			}
			else if(method.equals("get_use_history")){
				String from_dt 		= jsonReq.get("from_dt").toString();
				String to_dt 		= jsonReq.get("to_dt").toString();
				String view_option	= jsonReq.get("view_option").toString();
				String func_name 	= jsonReq.get("func_name").toString();
				String how			= jsonReq.get("how").toString();
				String range 		= jsonReq.get("range").toString();
				
				SQLSMCallPoint smcallPoint = new SQLSMCallPoint();
				LinkedList<Object> rowset = smcallPoint.getUseHistory(academy_rawid, callClassType, from_dt, to_dt, view_option, how, range);
				
				// create_dt and use_point are copied for every row; view_option adds more fields
				// and renames columns (use_cash to use_point, remain_cash to remain_call_point).
				// An unknown option returns just those two fields.
				for(int i=0; i<rowset.size(); i++){
					LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
					JSONObject tObj = new JSONObject();
					tObj.put("create_dt", temp.get("create_dt"));
					tObj.put("use_point", temp.get("use_cash"));
					if( view_option.equals("all") ){
						tObj.put("scall_pay_trx_rawid", temp.get("scall_pay_trx_rawid"));
						tObj.put("saved_point", temp.get("saved_point"));
						tObj.put("remain_call_point", temp.get("remain_cash"));
						tObj.put("pay_type", temp.get("pay_type"));
						tObj.put("use_type", temp.get("use_type"));
						tObj.put("callpoint_use_type_cd", temp.get("cash_use_type_cd"));
					}
					else if( view_option.equals("saved")){
						tObj.put("pay_type", temp.get("pay_type"));
						tObj.put("pay_info", temp.get("pay_info"));					
					}
					else if( view_option.equals("used") ){
						tObj.put("rawid", temp.get("scall_pay_trx_rawid"));
						tObj.put("use_type", temp.get("use_type"));
						tObj.put("update_dt", temp.get("update_dt"));
						tObj.put("create_dt", temp.get("create_dt"));
						tObj.put("callpoint_use_type_cd", temp.get("cash_use_type_cd"));
					}
					else if( view_option.equals("buy") ){
						tObj.put("pay_dt", temp.get("pay_date"));
						tObj.put("buyer_name", temp.get("buyer"));
						tObj.put("call_point", temp.get("pay"));
						tObj.put("pay_type", temp.get("pay_type"));
						tObj.put("pay_status", temp.get("pay_status"));
						tObj.put("pay_info", temp.get("pay_info"));
					}
					// Rows are keyed by rn in the same object as RESULT_CODE and func_name, so two
					// rows with the same rn overwrite each other.
					jOBJ.put(temp.get("rn"), tObj);
				}
				jOBJ.put("func_name", func_name);
			}
			else if(method.equals("remove_pay_info")){
				String LGD_OID 	= (jsonReq != null)	? jsonReq.get("LGD_OID").toString() : CommonUtil.voidNull(req.getParameter("LGD_OID"));
				SQLSMCallPoint scallPoint = new SQLSMCallPoint();
				
				// Deleting only goes ahead when isAcademyOrder confirms the order id belongs to
				// the session's academy.
				if(!PayGateAction.isAcademyOrder(LGD_OID, academy_rawid)){	// 다른 학원의 주문은 지우지 않는다.
					jOBJ.put("RESULT_CODE", "0");
				}else{
					DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
					Connection conn = null;
					AcademyCouponTrxDAO couponTrxDao = new AcademyCouponTrxDAO(das, conn);
					// A failed coupon delete is only printed; the finally block still deletes the
					// paygate and call-point rows. Only those two results set "0", and the result
					// of the writing-payment delete is ignored.
					try {
						couponTrxDao.deleteAcademyCouponTrx(LGD_OID);
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(PayGateAction.deleteCommonPayTrx(LGD_OID) != 1 || scallPoint.deleteSCallPointTrx(LGD_OID) != 1){
							jOBJ.put("RESULT_CODE", "0");
						}
					
						scallPoint.deleteWritingPayTrx(LGD_OID);
					}
				}
			}
			else if(method.equals("application_detail_view")){
				String func_name = jsonReq.get("func_name").toString();
				String scall_pay_trx_rawid = jsonReq.get("scall_pay_trx_rawid").toString();
				SQLSMCallPoint scallPoint = new SQLSMCallPoint();
				// Rows are read for the session's academy and callClassType, so another academy's
				// transaction rawid returns nothing.
				LinkedList<Object> rowset = scallPoint.getApplicationHistory(academy_rawid, callClassType, scall_pay_trx_rawid);
				for(int i=0; i<rowset.size(); i++){
					LinkedHashMap<Object, Object> temp =(LinkedHashMap)rowset.get(i);
					JSONObject tObj = new JSONObject();
					tObj.put("rawid", temp.get("rawid"));
					tObj.put("call_time", temp.get("call_time"));
					tObj.put("call_period", temp.get("call_period"));
					tObj.put("call_tutor_name", temp.get("call_tutor_name"));
					tObj.put("class_name", temp.get("class_name"));
					tObj.put("user_info", temp.get("user_info"));
					tObj.put("app_class_count", temp.get("app_class_count"));
					tObj.put("app_user_count", temp.get("app_user_count"));
					// These three values sit at the top level and are overwritten on each pass, so
					// the reply keeps the last row's values, while per-row details go under rn
					// keys.
					jOBJ.put("use_point", temp.get("use_cash"));
					jOBJ.put("pay_dt", temp.get("pay_dt"));
					jOBJ.put("update_dt", temp.get("update_dt"));
					jOBJ.put(temp.get("rn"), tObj);
				}
				jOBJ.put("func_name", func_name);
			}
		}
		wrap.setJSON(jOBJ);
		return wrap;
	}
}
