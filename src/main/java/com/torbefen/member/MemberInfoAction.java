/*
 * Handles member requests chosen by the "method" request parameter: it loads and saves the
 * logged-in member's profile, records consent flags, checks passwords and account status, and
 * places, lists, deletes and marks shipment of pad orders. execute reads the user type, user id
 * and rawid from the session, opens one DAS3 handle, then calls the helper for the matching
 * branch. Helpers read or write the *_MST and consent tables and return maps, row counts or flags,
 * which execute places in request attributes for a JSP; some branches write JSON or plain text
 * straight to the response instead. The session is shared state: several helpers refresh the
 * password, phone or nickname attributes after a successful update, and the "AC" org code turns on
 * an encrypted sync of credentials to an external homepage.
 */
package com.torbefen.member;

import GarveTec.Message.AlertMessage;

import com.torbefen.paygate.PayGateAction;
import com.garvetec.bizwork.json.smcall.sql.SQLSMCallPoint;
import com.garvetec.bizwork.paygate.PayGate;
import com.garvetec.bizwork.paygate.SQLPayUserInfo;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.crypto.JNIAESUtil;
import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Command implementation whose only field is the logger, so all per-request data lives in locals,
 * the request and the session.
 */
public class MemberInfoAction implements Command {

	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Returns a forward carrying either a view URL or a return string, depending on the branch. If
	 * method matches no branch, the forward goes back without any URL or return string set here.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {

		ActionForward forward = new ActionForward();
		try {
			// Must run before the first getParameter call, because the container decodes form
			// parameters on first read; later calls would leave Korean input decoded in the
			// default charset.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("CharcacterEncoding Exception Error!! FileName:"
					+ this.getClass().getName());
		}

		HttpSession session = req.getSession();

		// The session must be checked before the reads below, since they cast and compare session
		// attributes.
		if (session.getAttribute("user_type") == null) {	// 세션이 끝났으면 다시 로그인
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			return forward;
		}

		DAS3 das = null;
		String method = req.getParameter("method");
		// "AT" is folded into "T", so such members take the T branches and get the T_info.jsp view
		// name; every other value passes through unchanged.
		String user_type = (session.getAttribute("user_type").equals("AT") ? "T" : (String) session
				.getAttribute("user_type"));
		String user_id = (String) session.getAttribute("user_id");
		// rawid is the row key for the consent and status updates, while user_id is the key for
		// profile reads and writes.
		String rawid = (String) session.getAttribute("rawid");

		try {
			// One handle is created per request and passed to the helpers, though several helpers
			// open their own DAS3 before writing.
			das = new DAS3(AppConfig.getInstance().getDBName());
		} catch (Exception ex) {
			logger.error(ex);
		}

		// modify_init fills the edit form with the member's current row plus the area and grade
		// lookup lists.
		if (method.equals("modify_init")) {

			if (user_type.equals("A"))
				req.setAttribute("memberInfo", academyInfo(das, user_id));
			else if (user_type.equals("T") || user_type.equals("AT"))
				req.setAttribute("memberInfo", tutorInfo(das, user_id));
			else if (user_type.equals("S"))
				req.setAttribute("memberInfo", studentInfo(das, user_id));
			else if (user_type.equals("P"))
				req.setAttribute("memberInfo", partnerInfo(das, user_id));

			req.setAttribute("areaList", areaList(das));
			req.setAttribute("grade", grade(das));
			
			// With sitemap "Y" the view is wrapped in the template; for example, user_type "S"
			// gives /common/template.jsp?viewURL=/member/S_info.jsp, and otherwise the relative
			// URL "S_info.jsp".
			if (AppConfig.getInstance().getSitemapYN().equals("Y"))
				forward.setURL("/common/template.jsp?viewURL=/member/" + user_type + "_info.jsp");
			else
				forward.setURL(user_type + "_info.jsp");

		} else if (method.equals("modify")) {

			// modifyResult is the updated row count from the helper; 0 means no row matched or the
			// update failed.
			if (user_type.equals("A"))
				req.setAttribute("modifyResult", modifyAcademy(das, req, user_id));
			else if (user_type.equals("T") || user_type.equals("AT"))
				req.setAttribute("modifyResult", modifyTutor(das, req, user_id));
			else if (user_type.equals("S"))
				req.setAttribute("modifyResult", modifyStudent(das, req, user_id));
			else if (user_type.equals("P"))
				req.setAttribute("modifyResult", modifyPartner(das, req, user_id));

			// For org code "AC", after the save the member's credentials are packed into a query
			// string, encrypted and handed to the external homepage update page. The session
			// values read below already include anything modifyAcademy or modifyStudent refreshed
			// just above.
			if (AppConfig.getInstance().getOrgCd().equals("AC")) {

				// The default "20" uses the member's own user_id as group; "T" switches to "30"
				// and "S" to "50", both grouped by academy_id. For example, a T member is sent as
				// user_type=30&group=<academy_id>.
				String link_user_type = "20";
				String user_pw = (String) session.getAttribute("user_pw");
				String name = (String) session.getAttribute("name");
				String academy_id = (String) session.getAttribute("academy_id");
				String cell_number = (String) session.getAttribute("cell_number");
				String homepage_yn = (String) session.getAttribute("homepage_yn");
				String homepage_yn2 = (String) session.getAttribute("homepage_yn2");
				String homepage_share_yn = (String) session.getAttribute("homepage_share_yn");
				
				String smInfo = "user_id=" + user_id + "&passwd=" + user_pw + "&user_type="
						+ link_user_type + "&group=" + user_id + "&user_name=" + name
						+ "&user_hp=" + cell_number;
				
				if (user_type.equals("T")) {
					link_user_type = "30";
					smInfo = "user_id=" + user_id + "&passwd=" + user_pw + "&user_type="
							+ link_user_type + "&group=" + academy_id + "&user_name=" + name
							+ "&user_hp=" + cell_number;
				}else if (user_type.equals("S")) {
					link_user_type = "50";
					// Student passwords are kept under the session key "passwd", not "user_pw",
					// matching what modifyStudent stores.
					user_pw = (String) session.getAttribute("passwd");
					smInfo = "user_id=" + user_id + "&passwd=" + user_pw + "&user_type="
							+ link_user_type + "&group=" + academy_id + "&user_name=" + name
							+ "&user_hp=" + cell_number;
				}

				JNIAESUtil aesUtil = JNIAESUtil.getInstance();
				String encodedText = "";
				// Both homepage flags must be exactly "Y"; a null or any other value skips the
				// sync, and ACTION is then not set.
				if ((homepage_yn != null && homepage_yn.equals("Y")) && (homepage_share_yn != null && homepage_share_yn.equals("Y"))) {
					try {
						// The ciphertext is URL-encoded as euc-kr so it survives as the sminfo
						// query value. If encryption or encoding throws, only the stack trace is
						// printed and ACTION stays unset.
						encodedText = aesUtil.encrypt(smInfo);
						req.setAttribute("ACTION", "http://home.partner-site.example/cp/garvetec/sm_to_kyo_update.asp?sminfo="
								+ URLEncoder.encode(encodedText, "euc-kr"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			// Every modify outcome goes to modify_a.jsp, which reads modifyResult and the optional
			// ACTION.
			forward.setURL("modify_a.jsp");

		} else if (method.equals("reg_gameid")) {
			// The row count from reg_gameid is passed to the page as a string; of the two setURL
			// calls the later one wins, so the forward goes to gameid_register.jsp.
			req.setAttribute("gameidResult", Integer.toString(reg_gameid(das, req, user_id)));
			forward.setURL("/member/register_game.jsp");
			forward.setURL("/member/gameid_register.jsp");

		} else if (method.equals("share_info_agree")) {
			// The result is a row count, so both "no matching row" and a failed update (0) report
			// the error message.
			int result = updateShareYn(das, user_type, rawid);
			String textbook_use_yn = (String) session.getAttribute("textbook_use_yn");
			
			if(result <= 0)
				req.setAttribute("RESULT_MSG", AlertMessage.getOCCUR_ERROR());
			else {
				req.setAttribute("RESULT_MSG", "개인 정보 제공에 동의하셨습니다.");
				// textbook_use_yn is read from the session; when it is "Y", a window-opening
				// script is saved in the session for a later button.
				if(textbook_use_yn.equals("Y")){
					session.setAttribute("vitacampus_button_act", "window.open('http://textbook-site.example/', '_blank')");
				}
			}
			// The result page runs ACTION as script, reloading the opener window and closing this
			// popup.
			req.setAttribute("ACTION", "top.opener.location.href='/'; top.self.close();");
			forward.setURL("/common/resultNaction.jsp");
		} else if (method.equals("share_efuture")) {
			String academy_rawid = (String) session.getAttribute("academy_rawid");
			String returnUrl = req.getParameter("returnUrl");
			
			// Uses the same consent insert as info_assent, but with the provider code fixed to
			// "EF".
			String provider_division_cd = "EF";
			int result = infoAssent(das, user_type, rawid, academy_rawid, provider_division_cd) ;
			if(result == 0)
				req.setAttribute("RESULT_MSG", AlertMessage.getOCCUR_ERROR());
			else {
				req.setAttribute("RESULT_MSG", "개인정보 제3자 정보제공에 동의하셨습니다.");
				// The session flag is raised only when infoAssent reports a committed insert (1).
				session.setAttribute("efuture_yn", "Y");
			}
			// The target depends on both the sitemap setting and returnUrl; "home" sends the top
			// window to the site root in either case.
			if (AppConfig.getInstance().getSitemapYN().equals("Y")) {
				if(returnUrl.equals("home")){
					req.setAttribute("ACTION", "top.location.href='/';");
				}else{
					req.setAttribute("ACTION", "top.location.href='/common/template.jsp?leftmenu=BA_03'");
				}
			} else {
				if(returnUrl.equals("home")){
					req.setAttribute("ACTION", "top.location.href='/';");
				}else{
					req.setAttribute("ACTION", "top.location.href='/neattest/neattest_info.jsp?leftmenu=ba_07_01';");
				}
			}
			forward.setURL("/common/resultNaction.jsp");
		} else if (method.equals("info_assent")) {
			String academy_rawid = (String) session.getAttribute("academy_rawid");
			String company_cd = req.getParameter("company_cd");

			// Same as share_efuture, except that the provider code comes from the request.
			int result = infoAssent(das, user_type, rawid, academy_rawid, company_cd) ;
			
			if(result == 0)
				req.setAttribute("RESULT_MSG", AlertMessage.getOCCUR_ERROR());
			else {
				req.setAttribute("RESULT_MSG", "개인정보 제3자 정보제공에 동의하셨습니다.");
				session.setAttribute("efuture_yn", "Y");
			}
			
			// "EF" returns to the ba_07_01 page; any other code returns to the ba_07_02 page with
			// company_cd=21, whatever code was sent.
			if(company_cd.equals("EF"))
				req.setAttribute("ACTION", "top.location.href='/neattest/neattest_info.jsp?leftmenu=ba_07_01&company_cd=EF';");
			else
				req.setAttribute("ACTION", "top.location.href='/neattest/neattest_info.jsp?leftmenu=ba_07_02&company_cd=21';");
				

			forward.setURL("/common/resultNaction.jsp");
		}else if(method.equals("info_assent_check")){
			
			String company_cd = req.getParameter("company_cd");
			String share_yn = "";
			// Answers whether a consent row exists for this provider, member type and member
			// rawid: one or more rows gives share_yn "Y", none gives "N".
			LinkedList<Object> rowset = infoAssent_check(das, user_type, rawid, company_cd);
			if(rowset.size() > 0){
				share_yn = "Y";
			}else{
				share_yn = "N";
			}
			// The JSON body is written directly and no forward URL is set, so the caller gets only
			// this text.
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
			
			JSONObject result = new JSONObject();
			try{
				PrintWriter out = res.getWriter();
				result.put("share_yn", share_yn);
				out.write(result.toString());
				out.close();
			}catch(Exception ex){
				logger.error(ex);
			}
			
		} else if (method.equals("check_passwd")) {

			// On a match, the result page moves on to modify_init; otherwise it shows the mismatch
			// message and returns to the root.
			if (checkPasswd(user_type, user_id, req.getParameter("passwd")))
				req.setAttribute("LOCATION", "/member/MemberInfoAction.sme?method=modify_init");
			else {
				req.setAttribute("RESULT_MSG", "비밀번호가 맞지 않습니다.");
				req.setAttribute("LOCATION", "/");
			}

			forward.setURL("/common/resultNaction.jsp");

		} else if (method.equals("share_homepage")) {
			// Builds the same encrypted credential string as the "AC" modify branch, with the same
			// 20/30/50 type mapping.
			String homepage_share_yn = (String) session.getAttribute("homepage_share_yn");
			String link_user_type = "20";
			String user_pw = (String) session.getAttribute("user_pw");
			String name = (String) session.getAttribute("name");
			String academy_id = (String) session.getAttribute("academy_id");
			String cell_number = (String) session.getAttribute("cell_number");

			String smInfo = "user_id=" + user_id + "&passwd=" + user_pw + "&user_type="
					+ link_user_type + "&group=" + user_id + "&user_name=" + name
					+ "&user_hp=" + cell_number;

			if (user_type.equals("T")) {
				link_user_type = "30";
				smInfo = "user_id=" + user_id + "&passwd=" + user_pw + "&user_type="
						+ link_user_type + "&group=" + academy_id + "&user_name=" + name
						+ "&user_hp=" + cell_number;
			}else if (user_type.equals("S")) {
				link_user_type = "50";
				user_pw = (String) session.getAttribute("passwd");
				smInfo = "user_id=" + user_id + "&passwd=" + user_pw + "&user_type="
						+ link_user_type + "&group=" + academy_id + "&user_name=" + name
						+ "&user_hp=" + cell_number;
			}	

			JNIAESUtil aesUtil = JNIAESUtil.getInstance();
			String encodedText = "";
			
			System.out.print("homepage_share_yn===>"+homepage_share_yn);
			
			// A null, "N" or empty flag means consent has not been recorded yet: the flag is
			// written, the session is updated, and then the popup closes and opens the homepage.
			// Otherwise the homepage is only opened.
			if (homepage_share_yn == null || homepage_share_yn.equals("N") || homepage_share_yn.equals("")) {
				int result = updateHomepageShareYn(das, user_type, rawid);
				
				if(result == 0)
					req.setAttribute("RESULT_MSG", AlertMessage.getOCCUR_ERROR());
				else {
					req.setAttribute("RESULT_MSG", "개인정보 제3자 정보제공에 동의하셨습니다.");
					// The session copy is set to "Y" only after a row was updated, so the next
					// request takes the already-agreed path.
					session.setAttribute("homepage_share_yn", "Y");
				}
				
				try {
					encodedText = aesUtil.encrypt(smInfo);
					req.setAttribute("ACTION",
							"top.opener.location.href='/'; top.self.close(); window.open('http://home.partner-site.example/cp/garvetec/sm_to_kyo.asp?sminfo="
									+ URLEncoder.encode(encodedText, "euc-kr") + "', '_blank');");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					encodedText = aesUtil.encrypt(smInfo);
					req.setAttribute("ACTION",
							"window.open('http://home.partner-site.example/cp/garvetec/sm_to_kyo.asp?sminfo="
									+ URLEncoder.encode(encodedText, "euc-kr") + "', '_blank');");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			

			forward.setURL("/common/resultNaction.jsp");

		} else if(method.equals("check_user_status")){
			// Runs only for an "S" session whose rawid equals the requested one, so members can
			// act only on their own row. The helper writes "Y" or "N" to the response, and on "Y"
			// the session is invalidated.
			String user_rawid = req.getParameter("user_rawid");
			if(user_type.equals("S") && user_rawid != null && user_rawid.equals(rawid)){
				String result_msg = check_user_status(das, res, user_rawid);
				if(result_msg.equals("Y"))
					session.invalidate();
			}
		}else if(method.equals("check_tutor_status")){
			// Tutor counterpart of check_user_status: requires a "T" session (including folded
			// "AT") with a matching rawid.
			String user_rawid = req.getParameter("user_rawid");
			if(user_type.equals("T") && user_rawid != null && user_rawid.equals(rawid)){
				String result_msg = check_tutor_status(das, res, user_rawid);
				if(result_msg.equals("Y"))
					session.invalidate();
			}
		}else if(method.equals("checkInfo")){
			// Writes the member's email and phone as JSON; no forward URL is set.
			checkInfo(das, res, user_type, rawid);
		}else if(method.equals("memberInfo")){
			// Like modify_init, but without the partner and grade lookups, and the view comes from
			// the returnURL parameter.
			if (user_type.equals("A"))
				req.setAttribute("memberInfo", academyInfo(das, user_id));
			else if (user_type.equals("T") || user_type.equals("AT"))
				req.setAttribute("memberInfo", tutorInfo(das, user_id));
			else if (user_type.equals("S"))
				req.setAttribute("memberInfo", studentInfo(das, user_id));

			req.setAttribute("areaList", areaList(das));
			String returnURL = req.getParameter("returnURL");
			forward.setURL(returnURL);
		}else if(method.equals("payPad")){
			// RESULT_CODE starts as "1" and is set to "0" unless both order inserts below return
			// 1.
			JSONObject jOBJ = new JSONObject();
			jOBJ.put("RESULT_CODE", "1");
			
			String academy_rawid = (String)session.getAttribute("academy_rawid");
			String cofig_name = "garvetec";
			PayGate pg = new PayGate(cofig_name);
			SQLPayUserInfo payUser = new SQLPayUserInfo();
			payUser.getAcademyPayUserInfo(academy_rawid);
			
			String LGD_PRODUCTINFO 		= req.getParameter("LGD_PRODUCTINFO");
			String LGD_AMOUNT 			= req.getParameter("LGD_AMOUNT");
						
			String LGD_MID = pg.getLGD_MID();
			String pay_type = req.getParameter("pay_type"); 
			String pay_type1 = req.getParameter("pay_type1");
			
			// If user_hp yields an empty string, the tel parameter is used as the buyer phone.
			String phone = CommonUtil.voidNull(req.getParameter("user_hp"));
			if(phone.equals("")){
				phone = CommonUtil.voidNull(req.getParameter("tel"));
			}
			
			//결제요청 정보 입력
			pg.setLGD_BUYER(req.getParameter("name").toString());
			pg.setLGD_BUYERPHONE(phone);
			// The order id joins MID, platform, academy rawid and timestamp with underscores. For
			// example, MID "m1", platform "p" and academy rawid "42" give "m1_p_42_<timestamp>";
			// this id later ties the payment row to the pad row.
			pg.setLGD_OID( LGD_MID + "_" +  pg.getPlatform() + "_" + academy_rawid +"_"+ pg.getLGD_TIMESTAMP() );
			
			pg.setLGD_PRODUCTINFO(LGD_PRODUCTINFO); 
			pg.setLGD_AMOUNT(LGD_AMOUNT); 
			// Hash data is generated only after buyer, OID, product and amount have been set on
			// pg.
			pg.setLGD_HASHDATA(); //해쉬데이터 생성
			pg.setLGD_CUSTOM_FIRSTPAY(pay_type); //결제 창 선택
			pg.setLGD_CUSTOM_USABLEPAY(pay_type1);
			pg.getPayInfo(jOBJ);
			
			SQLSMCallPoint 	scallPoint = new SQLSMCallPoint();
			
			// && short-circuits, so the pad row is inserted only when the common payment row
			// insert returned 1; either result other than 1 yields RESULT_CODE "0".
			if(PayGateAction.insertCommonPaygate(pg, "payPad") == 1 
					&& scallPoint.insertPadTrx(req, academy_rawid, user_type, rawid, pg.getLGD_OID()) == 1){
				
			}else {
				jOBJ.put("RESULT_CODE", "0");
			}
			// The JSON is returned as the forward's return string instead of a JSP view.
			forward.setReturnStr(jOBJ.toString());
			
		}else if(method.equals("deletePad")){
			// Returns "1" only if the order belongs to the session's academy and both deletes
			// affect exactly one row. Because the ownership test comes first, neither delete runs
			// for another academy's order.
			forward.setReturnStr("1");
			String LGD_OID = req.getParameter("LGD_OID");
			SQLSMCallPoint 	scallPoint = new SQLSMCallPoint();
			if(!PayGateAction.isAcademyOrder(LGD_OID, session.getAttribute("academy_rawid"))
					|| PayGateAction.deleteCommonPayTrx(LGD_OID) != 1 
					|| scallPoint.deletePadTrx(LGD_OID) != 1)
				forward.setReturnStr("0");
			
			
		}else if(method.equals("padList")){
			// Only type "M" may list orders across all academies; everyone else gets the error
			// page.
			if(!"M".equals(user_type)) {	//모든 학원의 주문 목록은 본사 관리자만
				req.setAttribute("ERROR_MSG", "관리자만 사용할 수 있습니다.");
				forward.setURL("/common/error.jsp");
				return forward;
			}
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			String searchDt = CommonUtil.voidNull(req.getParameter("searchDt"));
			String searchPay = CommonUtil.voidNull(req.getParameter("searchPay"));
			
			// Joins undeleted pad orders to their distinct payment status rows for one product
			// info value, picking up the pay type.
			String sql = "SELECT A.*, B.LGD_PAYTYPE FROM ACADEMY_PAD_TRX A "
					+ "     INNER JOIN (SELECT DISTINCT LGD_OID,LGD_PAYTYPE "
					+ "    FROM COMMON_PG_STATUS_TRX WHERE LGD_PRODUCTINFO = 'G pad 8.3')  B ON A.LGD_OID=B.LGD_OID "
					+ "    WHERE A.DEL_YN ='N'  ";
			// Each optional filter appends one placeholder and its value in the same order, so
			// dataList stays aligned with the ? marks. searchDt is compared in YYYYMM form against
			// CREATE_DT.
			if(!searchDt.equals("")){
				sql += " AND TO_CHAR(A.CREATE_DT,'YYYYMM') = ? ";
				dataList.add(searchDt);
			}
			if(!searchPay.equals("")){
				sql += " AND A.PAY_YN = ? ";
				dataList.add(searchPay);
			}
			sql += "ORDER BY A.CREATE_DT DESC,A.NAME";
			
			try {
				// On a query error the empty list created above is sent to the view.
				rowset = das.select(null, sql, dataList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			req.setAttribute("list", rowset);
			String returnURL = req.getParameter("returnURL");
			forward.setURL(returnURL);
		}else if(method.equals("sendSave")){
			forward.setReturnStr("1");
			SQLSMCallPoint 	scallPoint = new SQLSMCallPoint();
			// The "M" check runs first, so non-admins never reach updatePadTrx and get "0".
			if(!"M".equals(user_type) || scallPoint.updatePadTrx(req) !=1){	//발송 처리는 본사 관리자만
				forward.setReturnStr("0");
			}
		}
			
		return forward;
	}
	
	/*************** 사용자 개인정보 GET ************************/
	private void checkInfo(DAS3 das, HttpServletResponse res, String user_type, String user_rawid) {
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		
		String sql = "";
		String email = "";
		String shelnum = "";
		JSONObject userInfo = new JSONObject();
		String table_name = "";
		String cell_number = "";
		
		if(user_type.equals("S")){
			table_name = "USER_MST";
			cell_number = "SHELNUM";
		}else if(user_type.equals("T") || user_type.equals("AT")){
			table_name = "TUTOR_MST";
			cell_number = "SHELNUM";			
		}else if(user_type.equals("A")){
			table_name = "ACADEMY_MST";
			cell_number = "CELL_NUMBER";
		}
			
		try{
		
			sql += "SELECT EMAIL, "+cell_number+" ";
			sql += "FROM "+table_name+" ";
			sql += "WHERE RAWID = ? ";
		
			dataList.add(user_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			// DAS3 rows are read with lower-case column names as keys, so the lookups below use
			// "email", "shelnum" and "cell_number".
			dataMap = (LinkedHashMap) rowset.get(0);
			
			email = dataMap.get("email");
			if(user_type.equals("A"))
				shelnum = dataMap.get("cell_number");	
			else
				shelnum = dataMap.get("shelnum");
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache"); 
			
			PrintWriter out = res.getWriter();
			
			userInfo.put("email", email);
			userInfo.put("shelnum", shelnum);
			
			out.write(userInfo.toString());
			out.close();
			
		}catch(Exception ex){
			logger.error(ex);
		}
		
		
		
	}

	/**
	 * Reads TUTOR_STATUS_CD by rawid. Code "02" marks the row deleted (DEL_YN "Y", status "03",
	 * DEL_DT set), and the method returns and writes "Y"; any other code gives "N". If an
	 * exception occurs before the decision, the result is "" and the caller does not invalidate
	 * the session.
	 */
	public String check_tutor_status(DAS3 das, HttpServletResponse res, String user_rawid) {
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		
		String sql = "";
		String tutor_status_cd = "";
		String result_msg = "";
		
		try{
			sql += "SELECT TM.RAWID, TM.TUTOR_STATUS_CD ";
			sql += "FROM TUTOR_MST TM ";
			sql += "WHERE TM.RAWID = ? ";
			
			dataList.add(user_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			dataMap = (LinkedHashMap) rowset.get(0);
			
			tutor_status_cd = dataMap.get("tutor_status_cd");
			
			if(tutor_status_cd.equals("02")){
				LinkedHashMap dataMap2 = new LinkedHashMap();
				LinkedList dataList2 = new LinkedList();
				
				Connection conn = null;
				das = new DAS3(AppConfig.getInstance().getDBName());
				
				dataMap2.put("DEL_YN", "Y");
				dataMap2.put("TUTOR_STATUS_CD", "03");
				// The same "COLUMN + expression" key with an empty value is used in infoAssent for
				// CREATE_DT with SYSDATE and for RAWID with a sequence.
				dataMap2.put("DEL_DT + SYSDATE", "");
				dataList2.add(user_rawid);
				
				// The update is committed on a transaction from the freshly created DAS3 handle,
				// not from the one the caller passed in.
				conn = das.beginTrans();
				das.update(conn, "TUTOR_MST", dataMap2, "WHERE RAWID = ? ", dataList2);
				das.commit(conn);
				
				result_msg = "Y";
			}else{
				result_msg = "N";
			}
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache"); 
			PrintWriter out = res.getWriter();
			out.write(result_msg);
			out.close();
			
		}catch(Exception ex){
			logger.error(ex);
		}
		return result_msg;
	}

	/**
	 * Student counterpart of check_tutor_status: USER_STATUS_CD "02" moves the row to status "06"
	 * with DEL_YN "Y" and DEL_DT set, then returns and writes "Y"; otherwise "N".
	 */
	public String check_user_status(DAS3 das, HttpServletResponse res, String user_rawid) {
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		
		String sql = "";
		String user_status_cd = "";
		String cp_apply_yn = "";
		String result_msg = "";
		
		try{
			sql += "SELECT UM.RAWID, UM.USER_STATUS_CD, UM.CP_APPLY_YN ";
			sql += "FROM USER_MST UM ";
			sql += "WHERE UM.RAWID = ? ";
			
			dataList.add(user_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			dataMap = (LinkedHashMap) rowset.get(0);
			
			user_status_cd = dataMap.get("user_status_cd");
			
			if(user_status_cd.equals("02")){
				LinkedHashMap dataMap2 = new LinkedHashMap();
				LinkedList dataList2 = new LinkedList();
				
				Connection conn = null;
				das = new DAS3(AppConfig.getInstance().getDBName());
				
				dataMap2.put("DEL_YN", "Y");
				dataMap2.put("USER_STATUS_CD", "06");
				dataMap2.put("DEL_DT + SYSDATE", "");
				dataList2.add(user_rawid);
				
				conn = das.beginTrans();
				das.update(conn, "USER_MST", dataMap2, "WHERE RAWID = ? ", dataList2);
				das.commit(conn);
				
				result_msg = "Y";
			}else{
				result_msg = "N";
			}
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache"); 
			PrintWriter out = res.getWriter();
			out.write(result_msg);
			out.close();
			
		}catch(Exception ex){
			logger.error(ex);
		}
		
		return result_msg;
	}
	
	/**
	 * Sets HOMEPAGE_SHARE_YN to "Y" and returns the updated row count, or 0 when the update
	 * throws. Type "A" writes ACADEMY_SUPPORT_INFO keyed by ACADEMY_RAWID; "T"/"AT" and "S" write
	 * their member table keyed by RAWID.
	 */
	public int updateHomepageShareYn(DAS3 das, String user_type, String user_rawid) {

		int result = 0;
		LinkedList<String> columnMap = new LinkedList<String>();
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();

		String table_name = "";
		String where = null;
		Connection conn = null;

		where = "WHERE RAWID = ? ";
		if (user_type.equals("A")) {
			table_name = "ACADEMY_SUPPORT_INFO";
			where = "WHERE ACADEMY_RAWID = ? ";
		} else if (user_type.equals("T") || user_type.equals("AT"))
			table_name = "TUTOR_MST";
		else if (user_type.equals("S"))
			table_name = "USER_MST";

		columnMap.add(user_rawid);

		dataMap.put("HOMEPAGE_SHARE_YN", "Y");

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			result = das.update(conn, table_name, dataMap, where, columnMap);
			das.commit(conn);
		} catch (Exception ex) {
			logger.error(ex);
			das.rollback(conn);
		}

		return result;

	}

	/**
	 * Sets SHARE_YN to "Y" in the member table for the type, keyed by RAWID, returning the row
	 * count, or 0 when the update throws.
	 */
	public int updateShareYn(DAS3 das, String user_type, String user_rawid) {

		int result = 0;
		LinkedList<String> columnMap = new LinkedList<String>();
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();

		String table_name = "";
		String where = null;
		Connection conn = null;

		if (user_type.equals("A"))
			table_name = "ACADEMY_MST";
		else if (user_type.equals("T") || user_type.equals("AT"))
			table_name = "TUTOR_MST";
		else if (user_type.equals("S"))
			table_name = "USER_MST";

		where = "WHERE RAWID = ? ";
		columnMap.add(user_rawid);

		dataMap.put("SHARE_YN", "Y");

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			result = das.update(conn, table_name, dataMap, where, columnMap);
			das.commit(conn);
		} catch (Exception ex) {
			logger.error(ex);
			das.rollback(conn);
		}

		return result;

	}

	/**
	 * Returns the active grade codes and descriptions ordered by RAWID, leaving out two
	 * descriptions; returns null if the query throws.
	 */
	public LinkedList grade(DAS3 das) {

		LinkedList rowset = null;
		LinkedList columnMap = new LinkedList();
		String sql = "";

		try {

			sql = "SELECT CODE, DESCRIPTION FROM CODE_MST WHERE CATEGORY='GRADE_CD' AND DESCRIPTION <> '미설정' AND DESCRIPTION <> '특목반' AND USE_YN='Y' ORDER BY RAWID";

			rowset = das.select(null, sql, columnMap);

		} catch (Exception ex) {
			logger.error(ex);
		}

		return rowset;

	}

	/**
	 * The parameter order (provider, member type, member rawid) must match the three placeholders.
	 * On error the empty list is returned, which the caller reads as "N".
	 */
	private LinkedList<Object> infoAssent_check(DAS3 das, String user_type, String user_rawid,
			String company_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		sql+="SELECT RAWID FROM PI_CONSENT_TRX ";
		sql+="WHERE PROVIDER_DIVISION_CD = ? ";
		sql+="AND MEMBER_TYPE_CD = ? ";
		sql+="AND MEMBER_RAWID = ? ";
		dataList.add(company_cd);
		dataList.add(user_type);
		dataList.add(user_rawid);
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			rowset = das.select(null, sql, dataList);

		} catch (Exception ex) {
			logger.error(ex);
		}
		
		return rowset;
	}
	
	/**
	 * Inserts one consent row, with RAWID taken from the sequence and CREATE_DT from SYSDATE, and
	 * organization type fixed to "AC". It returns 1 after commit and 0 after rollback. Existing
	 * rows are not checked, so repeated consent adds rows, while infoAssent_check only tests
	 * whether at least one exists.
	 */
	public int infoAssent(DAS3 das, String user_type, String user_rawid, String academy_rawid, String provider_division_cd) {

		int result = 0;
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();

		Connection conn = null;
		
		dataMap.put("RAWID + SEQ_PI_CONSENT_TRX.NEXTVAL", "");
		dataMap.put("ORGANIZATION_TYPE_CD", "AC");
		dataMap.put("GROUP_RAWID", academy_rawid);
		dataMap.put("MEMBER_RAWID", user_rawid);
		dataMap.put("MEMBER_TYPE_CD", user_type);
		dataMap.put("PROVIDER_DIVISION_CD", provider_division_cd);
		dataMap.put("CREATE_DT + SYSDATE", "");
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			das.insert(conn, "PI_CONSENT_TRX", dataMap);
			das.commit(conn);
			result = 1;
		} catch (Exception ex) {
			logger.error(ex);
			das.rollback(conn);
			result = 0;
		}
		return result;

	}
	

	/**
	 * The password is written only when non-blank after trimming; the address and phone columns
	 * are written as sent. Returns the PARTNER_MST row count.
	 */
	public int modifyPartner(DAS3 das, HttpServletRequest req, String user_id) {

		int resultValue = 0;
		String where = null;
		Connection conn = null;

		LinkedList<String> columnMap = new LinkedList<String>();
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();

		if (!req.getParameter("passwd").trim().equals(""))
			dataMap.put("PASSWD", req.getParameter("passwd"));

		dataMap.put("ADDRESS1", req.getParameter("addr1"));
		dataMap.put("ADDRESS2", req.getParameter("address2"));
		dataMap.put("TEL_NUMBER", req.getParameter("tel_number"));

		where = "WHERE USER_id = ? ";
		columnMap.add(user_id);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			resultValue = das.update(conn, "PARTNER_MST", dataMap, where, columnMap);
			das.commit(conn);
		} catch (Exception ex) {
			logger.error(ex);
			das.rollback(conn);
		}

		return resultValue;

	}

	/**
	 * The phone is joined from three parts with no separator, for example "010"+"1234"+"5678"
	 * becomes "01012345678", and a non-empty email local part is joined to the domain with "@". A
	 * new password is also copied to the USER_MST row of type 'T' in the same transaction, and on
	 * success the session user_pw is refreshed.
	 */
	public int modifyTutor(DAS3 das, HttpServletRequest req, String user_id) {

		int returnValue = 0;
		String where = null;
		Connection conn = null;

		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedList<String> columnMap = new LinkedList<String>();

		String shelnum = "";
		String userHp_01 = req.getParameter("userHp_01");
		String userHp_02 = req.getParameter("userHp_02");
		String userHp_03 = req.getParameter("userHp_03");

		shelnum = userHp_01 + "" + userHp_02 + "" + userHp_03;

		dataMap.put("SHELNUM", shelnum);

		if (!req.getParameter("passwd").trim().equals(""))
			dataMap.put("PASSWD", req.getParameter("passwd"));

		if (!req.getParameter("user_email").equals(""))
			dataMap.put("EMAIL", req.getParameter("user_email") + "@"
					+ req.getParameter("userDomain"));

		where = "WHERE USER_ID = ? ";
		columnMap.add(user_id);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			returnValue = das.update(conn, "TUTOR_MST", dataMap, where, columnMap);
			// Cleared so that the second update writes only PASSWD and not the tutor columns.
			dataMap.clear();

			if (!req.getParameter("passwd").trim().equals(""))
				dataMap.put("PASSWD", req.getParameter("passwd"));

			where = "WHERE USER_ID = ? AND USER_TYPE_CD = 'T' ";
			// Skipped when no new password was given, leaving USER_MST untouched.
			if (!dataMap.isEmpty())
				das.update(conn, "USER_MST", dataMap, where, columnMap);
			das.commit(conn);
		} catch (Exception ex) {
			logger.error(ex);
			das.rollback(conn);
		}

		if (returnValue != 0) {
			HttpSession session = req.getSession();
			if (!req.getParameter("passwd").trim().equals(""))
				session.setAttribute("user_pw", req.getParameter("passwd"));
		}

		return returnValue;

	}

	/**
	 * Writes GAME_NICKNAME into the table chosen by the raw session type (here "AT" still appears
	 * as sent), using the caller's DAS3 handle. The session nickname is refreshed only when
	 * exactly one row changed.
	 */
	public int reg_gameid(DAS3 das, HttpServletRequest req, String user_id) {

		int returnValue = 0;
		String tableName = "";
		String where = null;
		Connection conn = null;

		LinkedList<String> columnMap = new LinkedList<String>();
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();

		HttpSession session = req.getSession();
		String user_type = (String) session.getAttribute("user_type");

		if ("S".equals(user_type))
			tableName = "USER_MST";
		else if ("A".equals(user_type))
			tableName = "ACADEMY_MST";
		else if ("T".equals(user_type) || "AT".equals(user_type))
			tableName = "TUTOR_MST";
		// 게임 아이디 갱신
		dataMap.put("GAME_NICKNAME", req.getParameter("gameid"));

		where = "WHERE USER_ID = ? ";
		columnMap.add(user_id);

		try {
			conn = das.beginTrans();
			returnValue = das.update(conn, tableName, dataMap, where, columnMap);

			das.commit(conn);

			if (returnValue == 1) {
				// 게임 아이디 갱신 완료 후 세션 갱신
				session.setAttribute("game_nickname", req.getParameter("gameid"));
			}
		} catch (Exception ex) {
			das.rollback(conn);
			logger.error(ex);
		}

		return returnValue;

	}

	/**
	 * Updates ACADEMY_MST from the form. Under org "AC" it also stores the manager email and
	 * phone, the phone joined with hyphens (for example "010-1234-5678"), while CELL_NUMBER is
	 * joined without them. A new password is mirrored to the USER_MST row of type 'A' in the same
	 * transaction.
	 */
	public int modifyAcademy(DAS3 das, HttpServletRequest req, String user_id) {

		int returnValue = 0;
		String where = null;
		Connection conn = null;

		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedList<String> columnMap = new LinkedList<String>();

		if (!req.getParameter("passwd").trim().equals(""))
			dataMap.put("PASSWD", req.getParameter("passwd"));

		if (!req.getParameter("user_email").equals(""))
			dataMap.put("EMAIL", req.getParameter("user_email") + "@"
					+ req.getParameter("userDomain"));

		dataMap.put("AREA_CD", req.getParameter("area"));
		dataMap.put("TEL_NUMBER", req.getParameter("tel_01") + req.getParameter("tel_02")
				+ req.getParameter("tel_03"));
		dataMap.put("CELL_NUMBER", req.getParameter("userHp_01") + req.getParameter("userHp_02")
				+ req.getParameter("userHp_03"));
		dataMap.put("ADDRESS1", req.getParameter("addr1"));
		dataMap.put("ADDRESS2", req.getParameter("address2"));
		dataMap.put("REG_NUMBER", req.getParameter("reg_number"));
		dataMap.put("BRAND_NAME", req.getParameter("brand_name"));
		dataMap.put("REPRESENT_NAME", req.getParameter("represent_name"));
		dataMap.put("REAL_ADDRESS1", req.getParameter("real_addr1"));
		dataMap.put("REAL_ADDRESS2", req.getParameter("real_address2"));
		dataMap.put("BUSINESS_STATUS", req.getParameter("business_status"));
		dataMap.put("BUSINESS_EVENT", req.getParameter("business_event"));

		if (AppConfig.getInstance().getOrgCd().equals("AC")) {
			dataMap.put("MANAGER_EMAIL", req.getParameter("manager_email"));
			dataMap.put(
					"MANAGER_HP",
					req.getParameter("manager_hp1") + "-" + req.getParameter("manager_hp2") + "-"
							+ req.getParameter("manager_hp3"));
		}

		where = "WHERE USER_ID = ? ";
		columnMap.add(user_id);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			returnValue = das.update(conn, "ACADEMY_MST", dataMap, where, columnMap);
			// Cleared so that only PASSWD is carried into the USER_MST update.
			dataMap.clear();

			if (!req.getParameter("passwd").trim().equals(""))
				dataMap.put("PASSWD", req.getParameter("passwd"));
			where = "WHERE USER_ID = ? AND USER_TYPE_CD = 'A' ";
			if (!dataMap.isEmpty())
				das.update(conn, "USER_MST", dataMap, where, columnMap);
			das.commit(conn);
		} catch (Exception ex) {
			logger.error(ex);
			das.rollback(conn);
		}

		// Session refresh happens only under "AC" and only when the academy update changed a row;
		// the stored cell number uses the same unhyphenated join as the column.
		if (AppConfig.getInstance().getOrgCd().equals("AC")) {
			if (returnValue != 0) {
				HttpSession session = req.getSession();

				if (!req.getParameter("passwd").trim().equals(""))
					session.setAttribute("user_pw", req.getParameter("passwd"));

				session.setAttribute("cell_number", req.getParameter("userHp_01")
						+ req.getParameter("userHp_02") + req.getParameter("userHp_03"));
			}
		}

		return returnValue;

	}

	/**
	 * Updates USER_MST alone from the form; under "AC" a successful update refreshes the session
	 * "passwd" key, which the credential sync reads for type "S", and cell_number.
	 */
	public int modifyStudent(DAS3 das, HttpServletRequest req, String user_id) {

		int returnValue = 0;
		String where = null;
		Connection conn = null;

		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedList<String> columnMap = new LinkedList<String>();

		if (!req.getParameter("passwd").trim().equals(""))
			dataMap.put("PASSWD", req.getParameter("passwd"));

		dataMap.put("ENNAME", req.getParameter("en_name"));

		if (!req.getParameter("user_email").equals(""))
			dataMap.put("EMAIL", req.getParameter("user_email") + "@"
					+ req.getParameter("userDomain"));

		dataMap.put("TELNUM", req.getParameter("tel_01") + req.getParameter("tel_02")
				+ req.getParameter("tel_03"));
		dataMap.put("SHELNUM", req.getParameter("userHp_01") + req.getParameter("userHp_02")
				+ req.getParameter("userHp_03"));
		dataMap.put("PARENTNUM", req.getParameter("parentHp_01") + req.getParameter("parentHp_02")
				+ req.getParameter("parentHp_03"));
		dataMap.put("GRADE_CD", req.getParameter("grade"));

		where = "WHERE USER_ID = ? ";
		columnMap.add(user_id);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			returnValue = das.update(conn, "USER_MST", dataMap, where, columnMap);
			das.commit(conn);
		} catch (Exception ex) {
			logger.error(ex);
			das.rollback(conn);
		}

		if (AppConfig.getInstance().getOrgCd().equals("AC")) {
			if (returnValue != 0) {
				HttpSession session = req.getSession();

				if (!req.getParameter("passwd").trim().equals(""))
					session.setAttribute("passwd", req.getParameter("passwd"));

				session.setAttribute("cell_number", req.getParameter("userHp_01")
						+ req.getParameter("userHp_02") + req.getParameter("userHp_03"));
			}
		}

		return returnValue;

	}

	/**
	 * Returns active areas in CODE_ORDER as "code;name" strings, for example code "01" and name
	 * "X" give "01;X". The list is empty if the query throws.
	 */
	public ArrayList<String> areaList(DAS3 das) {

		ArrayList<String> returnValue = new ArrayList<String>();
		LinkedList<String> columnMap = new LinkedList<String>();
		LinkedList row = null;
		LinkedHashMap dataList = new LinkedHashMap();
		String sql = "SELECT * FROM (SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = 'AREA' AND USE_YN = 'Y' ORDER BY CODE_ORDER)";

		try {
			row = das.select(null, sql, columnMap);

			for (int i = 0; i < row.size(); i++) {
				dataList = (LinkedHashMap) row.get(i);
				returnValue.add(((String) dataList.get("code") + ";" + dataList.get("name")));
			}
		} catch (Exception ex) {
			logger.error(ex);
		}

		return returnValue;

	}

	/**
	 * The loop keeps the last row returned; with no rows, every key below is put with a null
	 * value.
	 */
	public HashMap<String, String> partnerInfo(DAS3 das, String user_id) {

		HashMap<String, String> returnValue = new HashMap<String, String>();

		LinkedList columnMap = new LinkedList();
		LinkedList row = null;
		LinkedHashMap<String, String> dataList = new LinkedHashMap<String, String>();

		String sql = "SELECT NAME, USER_ID, PASSWD, TEL_NUMBER, ADDRESS1, ADDRESS2 FROM PARTNER_MST WHERE USER_ID = ? ";

		columnMap.add(user_id);

		try {
			row = das.select(null, sql, columnMap);

			for (int i = 0; i < row.size(); i++)
				dataList = (LinkedHashMap) row.get(i);

			returnValue.put("name", dataList.get("name"));
			returnValue.put("user_id", dataList.get("user_id"));
			returnValue.put("passwd", dataList.get("passwd"));
			returnValue.put("tel_number", dataList.get("tel_number"));
			returnValue.put("address1", dataList.get("address1"));
			returnValue.put("address2", dataList.get("address2"));
		} catch (Exception ex) {
			logger.error(ex);
		}

		return returnValue;

	}

	/**
	 * Exposes RAWID under the key user_rawid; as with the other lookups, the last row wins and no
	 * rows yields null values.
	 */
	public HashMap<String, String> studentInfo(DAS3 das, String user_id) {

		HashMap<String, String> returnValue = new HashMap<String, String>();

		LinkedList columnMap = new LinkedList();
		LinkedList row = null;
		LinkedHashMap<String, String> dataList = new LinkedHashMap<String, String>();

		String sql = "SELECT RAWID, NAME, USER_ID, PASSWD, ENNAME, EMAIL, EMAIL_PARENT, TELNUM, SHELNUM, PARENTNUM, ADDRESS1, ADDRESS2, INTRO, MYMOTTO, GRADE_CD FROM USER_MST WHERE USER_ID = ? ";

		columnMap.add(user_id);

		try {
			row = das.select(null, sql, columnMap);

			for (int i = 0; i < row.size(); i++)
				dataList = (LinkedHashMap) row.get(i);

			returnValue.put("user_rawid", dataList.get("rawid"));
			returnValue.put("user_id", dataList.get("user_id"));
			returnValue.put("passwd", dataList.get("passwd"));
			returnValue.put("name", dataList.get("name"));
			returnValue.put("enname", dataList.get("enname"));
			returnValue.put("email", dataList.get("email"));
			returnValue.put("email_parent", dataList.get("email_parent"));
			returnValue.put("telnum", dataList.get("telnum"));
			returnValue.put("shelnum", dataList.get("shelnum"));
			returnValue.put("parentnum", dataList.get("parentnum"));
			returnValue.put("address1", dataList.get("address1"));
			returnValue.put("address2", dataList.get("address2"));
			returnValue.put("intro", dataList.get("intro"));
			returnValue.put("mymotto", dataList.get("mymotto"));
			returnValue.put("grade_cd", dataList.get("grade_cd"));
		} catch (Exception ex) {
			logger.error(ex);
		}

		return returnValue;

	}

	/**
	 * Same last-row and null-value behavior as studentInfo, for the TUTOR_MST columns.
	 */
	public HashMap<String, String> tutorInfo(DAS3 das, String user_id) {

		HashMap<String, String> returnValue = new HashMap<String, String>();

		LinkedList<String> columnMap = new LinkedList<String>();
		LinkedList row = null;
		LinkedHashMap<String, String> dataList = new LinkedHashMap<String, String>();

		String sql = "SELECT RAWID, NAME, USER_ID, PASSWD, EMAIL, ADDRESS1, ADDRESS2, SHELNUM FROM TUTOR_MST WHERE USER_ID = ? ";

		columnMap.add(user_id);

		try {
			row = das.select(null, sql, columnMap);

			for (int i = 0; i < row.size(); i++) {
				dataList = (LinkedHashMap) row.get(i);
			}

			returnValue.put("user_rawid", dataList.get("rawid"));
			returnValue.put("name", dataList.get("name"));
			returnValue.put("user_id", dataList.get("user_id"));
			returnValue.put("passwd", dataList.get("passwd"));
			returnValue.put("shelnum", dataList.get("shelnum"));
			returnValue.put("email", dataList.get("email"));
			returnValue.put("address1", dataList.get("address1"));
			returnValue.put("address2", dataList.get("address2"));
		} catch (Exception ex) {
			logger.error(ex);
		}

		return returnValue;

	}

	/**
	 * Copies the ACADEMY_MST columns used by the academy form, including the manager fields filled
	 * only under "AC".
	 */
	public HashMap<String, String> academyInfo(DAS3 das, String user_id) {

		HashMap<String, String> returnValue = new HashMap<String, String>();

		LinkedList<String> columnMap = new LinkedList<String>();
		LinkedList row = null;
		LinkedHashMap<String, String> dataList = new LinkedHashMap<String, String>();

		String sql = "SELECT CODE, NAME, AREA_CD, PRESIDENT, USER_ID, PASSWD, EMAIL, ADDRESS1, ADDRESS2, TEL_NUMBER, CELL_NUMBER, REG_NUMBER, BUSINESS_STATUS, BUSINESS_EVENT, BRAND_NAME, REPRESENT_NAME, REAL_ADDRESS1, REAL_ADDRESS2, MANAGER_EMAIL, MANAGER_HP FROM ACADEMY_MST WHERE USER_ID = ? ";

		columnMap.add(user_id);

		try {
			row = das.select(null, sql, columnMap);

			for (int i = 0; i < row.size(); i++)
				dataList = (LinkedHashMap) row.get(i);

			returnValue.put("code", dataList.get("code"));
			returnValue.put("name", dataList.get("name"));
			returnValue.put("area_cd", dataList.get("area_cd"));
			returnValue.put("president", dataList.get("president"));
			returnValue.put("user_id", dataList.get("user_id"));
			returnValue.put("passwd", dataList.get("passwd"));
			returnValue.put("email", dataList.get("email"));
			returnValue.put("address1", dataList.get("address1"));
			returnValue.put("address2", dataList.get("address2"));
			returnValue.put("tel_number", dataList.get("tel_number"));
			returnValue.put("cell_number", dataList.get("cell_number"));
			returnValue.put("reg_number", dataList.get("reg_number"));
			returnValue.put("business_status", dataList.get("business_status"));
			returnValue.put("business_event", dataList.get("business_event"));
			returnValue.put("brand_name", dataList.get("brand_name"));
			returnValue.put("represent_name", dataList.get("represent_name"));
			returnValue.put("real_address1", dataList.get("real_address1"));
			returnValue.put("real_address2", dataList.get("real_address2"));
			returnValue.put("manager_email", dataList.get("manager_email"));
			returnValue.put("manager_hp", dataList.get("manager_hp"));
		} catch (Exception ex) {
			logger.error(ex);
		}

		return returnValue;

	}

	/**
	 * Looks up the id and password pair in the table for the type and returns true when at least
	 * one row matches. It opens its own DAS3 and returns false if the query throws.
	 */
	public boolean checkPasswd(String usertype, String userid, String passwd) {

		boolean returnValue = false;

		LinkedList<String> columnMap = new LinkedList<String>();
		LinkedList row = null;
		DAS3 das = null;

		String tableName = "";
		if (usertype.equals("A"))
			tableName = "ACADEMY_MST";
		else if (usertype.equals("T") || usertype.equals("AT"))
			tableName = "TUTOR_MST";
		else if (usertype.equals("S"))
			tableName = "USER_MST";

		String sql = "SELECT USER_ID FROM " + tableName
				+ " WHERE USER_ID = ? AND PASSWD = ? ";

		columnMap.add(userid);
		columnMap.add(passwd);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			row = das.select(null, sql, columnMap);

			if (row.size() != 0)
				returnValue = true;
		} catch (Exception ex) {
			logger.error(ex);
		}

		return returnValue;

	}

}
