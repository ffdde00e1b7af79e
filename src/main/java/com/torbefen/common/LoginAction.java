/*
 * Authenticates a login form and forwards to /common/toss_site.jsp with a target URL and an
 * encoded login token. First it looks up the id and password in USER_MST and applies the site-mode
 * academy rule. Next it resolves the user type if none was given and runs a per-type join to get
 * the academy's server, usage, franchise and status data. It rejects on any failed check, then
 * picks the target host from the local machine address and the LMS flags. Each rejection forwards
 * to /common/resultNaction.jsp with RESULT_MSG and a script in ACTION. Any exception forwards to
 * /.
 */
package com.torbefen.common;

import GarveTec.Message.LoginErrorMessage;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 로그인 관련
 *
 */
public class LoginAction implements Command {
    /**
     * A failed encoding setup is only printed, and processing continues with the default encoding.
     */
    public ActionForward execute(HttpServletRequest req, HttpServletResponse res) throws IllegalStateException {
		try {
		    req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
		    System.out.println(e);
		}

		ActionForward forward = new ActionForward();
		DAS3 das = null;
		String ip_address = "";
	
		Logger logger = Logger.getLogger(this.getClass());
		AppConfig appconfig = AppConfig.getInstance();

		String user_type = CommonUtil.voidNull(req.getParameter("user_type"));
		String user_id = CommonUtil.voidNull(req.getParameter("user_id")).trim();
		String passwd = CommonUtil.voidNull(req.getParameter("passwd")).trim();
		String loginLink = CommonUtil.voidNull(req.getParameter("loginLink"));
		String autologin = CommonUtil.voidNull(req.getParameter("autologin"));
		String idsave = CommonUtil.voidNull(req.getParameter("idsave"));
		String lmsLink = CommonUtil.voidNull(req.getParameter("lmsLink")); 
		String newLMS = "N";
		String loginInfo = "";
		String sql = "";
		String row = "";
		
		System.out.println("/**********************************************");
		System.out.println("user_id:" + user_id);
		System.out.println("loginLink:" + loginLink);

		LinkedList datalist = new LinkedList();
		LinkedList rowset = new LinkedList();

		try {
		    das = new DAS3(appconfig.getDBName());
	
			datalist.add(user_id);
			datalist.add(passwd);
			
			sql = "SELECT ACADEMY_RAWID, RAWID FROM USER_MST WHERE USER_ID = ? AND PASSWD = ? ";
			rowset = das.select(null, sql, datalist);
			
			if( rowset.size() != 0){
				// row is the text form of the first result map, such as "{academy_rawid=5185,
				// rawid=7}". The trailing comma in the checks below keeps 51850 from matching.
				// When no user matches, row stays "".
				row = rowset.get(0).toString();
			}
			
			// B2C 사이트인지 여부 체크후 예외처리 부분
			String isB2CorTorbefen = AppConfig.getInstance().getIsB2CorTorbefen();
			// In B2C mode, only users of that academy pass, and an unmatched login ("" row) is
			// refused here. In any other mode, that academy's users are refused unless user_id is
			// b2cacademy.
			if(isB2CorTorbefen.equals("B2C")){
				if( !row.contains("academy_rawid=5185,")){
					req.setAttribute("RESULT_MSG", LoginErrorMessage.getMessage("id_pwd_type_error"));
					if(loginLink.equals("MB")){
						req.setAttribute("ACTION", "top.location.href='/mobile'");
					}else{
						req.setAttribute("ACTION", "top.location.href='/'");
					}
					forward.setRedirect(false);
					forward.setURL("/common/resultNaction.jsp");
					return forward;
				}
			}else{
				if( row.contains("academy_rawid=5185,") ){
					if ( !user_id.equals("b2cacademy") ){
						req.setAttribute("RESULT_MSG", LoginErrorMessage.getMessage("id_pwd_type_error"));
						if(loginLink.equals("MB")){
							req.setAttribute("ACTION", "top.location.href='/mobile'");
						}else{
							req.setAttribute("ACTION", "top.location.href='/'");
						}
						forward.setRedirect(false);
						forward.setURL("/common/resultNaction.jsp");
						return forward;
					}
				}
			}
			
			// The two lmsLink checks for an empty user_id come before the empty-result check. So
			// an empty id with lmsLink Y or N is sent to toss_site_lms.jsp rather than shown the
			// error.
			if (user_type.equals("")) {
				sql = "SELECT USER_TYPE_CD FROM USER_MST WHERE USER_ID = ? AND PASSWD = ? ";
				rowset = das.select(null, sql, datalist);
				
				if (lmsLink.equals("Y") && user_id.equals("")) {
					req.setAttribute("redirectURL", "http://www.site.example/");
					forward.setRedirect(false);
					forward.setURL("/common/toss_site_lms.jsp");
					return forward;
				} else if (lmsLink.equals("N") && user_id.equals("")) {
					req.setAttribute("redirectURL", "//www7.site.example");
					forward.setRedirect(false);
					forward.setURL("/common/toss_site_lms.jsp");
					return forward;
				} else if (rowset.size() == 0) {
					ServerTime servertime = new ServerTime();
					logger.info("USE_ACTION_CD => WL :" + servertime.getCurrentPatternDate("yyyy-MM-dd HH:mm:ss"));
					logger.info("user_id :" + user_id);
					req.setAttribute("RESULT_MSG", LoginErrorMessage.getMessage("id_pwd_type_error"));
					if(loginLink.equals("MB")){
						req.setAttribute("ACTION", "top.location.href='/mobile'");
					}else{
						req.setAttribute("ACTION", "top.location.href='/'");
					}
					forward.setRedirect(false);
					forward.setURL("/common/resultNaction.jsp");
					return forward;
				}
				// This runs the same query again to take its first row. Result keys are lowercase,
				// hence user_type_cd.
				LinkedHashMap temp = (LinkedHashMap) das.select(null, sql, datalist).get(0);
				user_type = temp.get("user_type_cd").toString();
			}

			// Each branch returns the same column aliases so the checks below work for every type;
			// only the "S" query adds mobile_yn. LOGINTIME is one minute ahead (1/(24*60) of a
			// day) as HH24MISS, so 14:05:09 gives "140609". For "A", STATUS_CD is '01' when DEL_YN
			// is 'N', otherwise '02'. Any other type leaves sql as the earlier lookup, whose row
			// has no description, so it stops at the server_not_approve branch.
			if(user_type.equals("S")){
				sql = "SELECT SM.IP, SM.DESCRIPTION, AM.IS_USED, UM.DEL_YN, TO_CHAR(SYSDATE + (1/(24*60)), 'HH24MISS') LOGINTIME, UM.USER_STATUS_CD STATUS_CD, AM.FRANCHISE_CD, AM.ORGANIZATION_TYPE_CD, AM.RAWID " +
						", DECODE(CM.CODE, null, 'N', 'Y') FRANCHISE_CODE, NVL(MOBILE_YN,'Y') MOBILE_YN, AM.LMS_YN  " +
						"FROM USER_MST UM INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID " +
						"INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID " +
						"LEFT JOIN CODE_MST CM ON CM.CODE = AM.FRANCHISE_CD AND CM.CODE_ORDER > 500 " +
						"WHERE UM.USER_ID = ? AND UM.PASSWD = ? ";
			}
			else if(user_type.equals("A")){
				sql = "SELECT SM.IP, SM.DESCRIPTION, AM.IS_USED, AM.DEL_YN, TO_CHAR(SYSDATE + (1/(24*60)), 'HH24MISS') LOGINTIME, DECODE(AM.DEL_YN, 'N', '01', '02') STATUS_CD, AM.FRANCHISE_CD, AM.ORGANIZATION_TYPE_CD, AM.RAWID " +
						", DECODE(CM.CODE, null, 'N', 'Y') FRANCHISE_CODE, AM.LMS_YN " +
						"FROM ACADEMY_MST AM INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID " +
						"LEFT JOIN CODE_MST CM ON CM.CODE = AM.FRANCHISE_CD AND CM.CODE_ORDER > 500 " +
						"WHERE AM.USER_ID = ? AND AM.PASSWD = ? ";
			}
			else if(user_type.equals("T")){
				sql = "SELECT SM.IP, SM.DESCRIPTION, AM.IS_USED, TM.DEL_YN, TO_CHAR(SYSDATE + (1/(24*60)), 'HH24MISS') LOGINTIME, TM.TUTOR_STATUS_CD STATUS_CD, AM.FRANCHISE_CD, AM.ORGANIZATION_TYPE_CD, AM.RAWID " + 
						",DECODE(CM.CODE, null, 'N', 'Y') FRANCHISE_CODE, AM.LMS_YN "+
						"FROM TUTOR_MST TM INNER JOIN ACADEMY_MST AM ON AM.RAWID = TM.ACADEMY_RAWID " +
						"INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID " +
						"LEFT JOIN CODE_MST CM ON CM.CODE = AM.FRANCHISE_CD AND CM.CODE_ORDER > 500 " +
						"WHERE TM.USER_ID = ? AND TM.PASSWD = ? AND TM.TUTOR_STATUS_CD <> '03'";
			}

			rowset = das.select(null, sql, datalist);

			if (rowset.size() == 0) {
				req.setAttribute("RESULT_MSG", LoginErrorMessage.getMessage("id_pwd_type_error"));
				if(loginLink.equals("MB")){
					req.setAttribute("ACTION", "top.location.href='/mobile'");
				}else{
					req.setAttribute("ACTION", "top.location.href='/'");
				}
				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;
			}
			LinkedHashMap temp = (LinkedHashMap) das.select(null, sql, datalist).get(0);

			
			if(( temp.get("description") == null) || (temp.get("description").equals(""))){
				req.setAttribute("RESULT_MSG", LoginErrorMessage.getMessage("server_not_approve"));
				if(loginLink.equals("MB")){
					req.setAttribute("ACTION", "top.location.href='/mobile'");
				}else{
					req.setAttribute("ACTION", "top.location.href='/'");
				}
				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;
			}
			else if(!temp.get("is_used").equals("A")){
				req.setAttribute("RESULT_MSG", LoginErrorMessage.getMessage("academy_not_use"));
				if(loginLink.equals("MB")){
					req.setAttribute("ACTION", "top.location.href='/mobile/login.jsp'");
				}else{
					req.setAttribute("ACTION", "top.location.href='/'");
				}
				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;	
			}
			else if((!temp.get("franchise_cd").equals("N") && !temp.get("franchise_cd").equals("BB") || !temp.get("organization_type_cd").equals(appconfig.getOrgCd()))
					&&(temp.get("franchise_cd").equals("N") || !temp.get("franchise_code").equals("Y"))){
				req.setAttribute("RESULT_MSG", "로그인 할 수 없습니다.");
				if(loginLink.equals("MB")){
					req.setAttribute("ACTION", "top.location.href='/mobile'");
				}else{
					req.setAttribute("ACTION", "top.location.href='/'");
				}
				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;
			}
			
			// A deleted record or status "00" blocks login for every user type.
			if(temp.get("del_yn").equals("Y") || temp.get("status_cd").equals("00")){
				req.setAttribute("RESULT_MSG", "사용중인 아이디가 아닙니다. 학원에 문의해주세요.");
				if(loginLink.equals("MB")){
					req.setAttribute("ACTION", "top.location.href='/mobile/login.jsp'");
				}else{
					req.setAttribute("ACTION", "top.location.href='/'");
				}
				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;
			}
			else if(loginLink.equals("MB") && user_type.equals("S") && temp.get("mobile_yn").equals("N")){
				req.setAttribute("RESULT_MSG", "모바일 사용중인 아이디가 아닙니다. 학원에 문의해주세요.");
				req.setAttribute("ACTION", "top.location.href='/mobile/login.jsp'");
				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;
			}

			// Later assignments override earlier ones, so the order of these host checks decides
			// the target. An empty ip_address makes the final URL the relative path
			// /common/set_login.jsp on this host.
			String host_ip = java.net.InetAddress.getLocalHost().getHostAddress();
			if(host_ip.indexOf("192.168.0.") != -1 || host_ip.indexOf("192.168.56.1") != -1) ip_address = "";
			else if(host_ip.equals("203.0.113.10")){
				ip_address = "//camp.site.example";
			}else{
				ip_address = "//"+temp.get("description");
				if(temp.get("lms_yn").toString().equals("Y")) {
					newLMS = "Y";
				}
				if(AppConfig.getInstance().getKeyValue("webserver.https.yn").equals("Y"))
					ip_address = "https://"+temp.get("description");
			}

			// Organization type AC on a mobile login goes to a fixed host, except on 192.168.0.
			// addresses.
			if(host_ip.indexOf("192.168.0.") == -1 && temp.get("organization_type_cd").equals("AC") && loginLink.equals("MB")){
				ip_address = "//www8.site.example";
			}

			if( host_ip.equals("203.0.113.21") || host_ip.equals("203.0.113.19") || host_ip.equals("203.0.113.41") || host_ip.equals("203.0.113.42") || host_ip.equals("203.0.113.99")) 
				ip_address = "";

			System.out.println("lmsLink:"+lmsLink);
			// For non-mobile logins, lmsLink Y or the new LMS sets loginLink to "new2014" and
			// keeps the host. lmsLink N or empty resets the host to //description, which drops any
			// https prefix or earlier override, and clears loginLink.
			if(!loginLink.equals("MB")) {
				if(lmsLink.equals("Y") || newLMS.equals("Y")) {
					loginLink = "new2014";
				} else if(lmsLink.equals("N") || lmsLink.equals("")) {
					ip_address = "//"+temp.get("description");
					loginLink = "";
				}
			}

			// These address checks run after the LMS step, so they can still clear the host that
			// step set.
			if(host_ip.indexOf("192.168.0.")!= -1 ||host_ip.indexOf("203.0.113.21")!= -1||host_ip.indexOf("169.254.156.215")!= -1) 
				ip_address = "";

			if(host_ip.indexOf("169.254.54.35")!= -1 || host_ip.indexOf("192.168.56.1") != -1) 
				ip_address = "";
			
			if("192.168.29.153".equals(host_ip)) 
				ip_address = "";

			
			System.out.println("loginLink:"+loginLink);
			// The token is id, password and the one-minute-ahead time joined by spaces and then
			// Base64-encoded. For example, "user1 pw 140609".
			loginInfo = user_id + " " + passwd + " " + temp.get("logintime");			
			loginInfo = Base64.encode(loginInfo.getBytes());
			ip_address = ip_address.concat("/common/set_login.jsp");

			logger.debug(ip_address);
			System.out.println(ip_address);
			System.out.println("**********************************************/");

			// reset discards anything buffered in the response. It throws IllegalStateException if
			// the response was already committed, which the catch below turns into a forward to /.
			res.reset();
			req.setAttribute("redirectURL", ip_address);
			req.setAttribute("user_type", user_type);
			req.setAttribute("loginLink", loginLink);
			req.setAttribute("loginInfo", loginInfo);
			req.setAttribute("autologin", autologin);
			req.setAttribute("idsave", idsave);
			req.setAttribute("newLMS", newLMS);
			forward.setRedirect(false);
			forward.setURL("/common/toss_site.jsp");
			return forward;
		} catch (Exception e) {
			// Every failure, including a lookup with no rows reaching get(0), is only logged. The
			// user lands on / without a message.
			logger.error(e);
		    forward.setRedirect(false);
		    forward.setURL("/");
		    return forward;
		}
	}
}
