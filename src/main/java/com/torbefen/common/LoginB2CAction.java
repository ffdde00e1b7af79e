/*
 * Signs a user in from a login form post and leaves the result in the request, the response
 * cookies and the HTTP session. execute finds the account by user id and password, using a query
 * chosen by user type. It rejects the login on several account checks, each time forwarding to a
 * message page. On success it resets the response, sets the remember-me cookies and calls one
 * helper per user type. Each helper runs its own query and fills the session. The helpers share
 * the database handle, the chosen forward target and the mobile flag through instance fields, so
 * they only work when execute has set those fields first.
 */
package com.torbefen.common;

import GarveTec.Message.LoginErrorMessage;

import com.garvetec.bizwork.member.model.AdminMst;
import com.garvetec.bizwork.member.service.MemberService;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Implements Command, whose execute is the entry point. The public login methods act as helpers
 * and pass results back through the fields below rather than through return values, so each
 * depends on execute having set das, loginLink and, for students, org_type_cd before the call.
 */
public class LoginB2CAction implements Command {


	/**
	 * Created anew by each execute call and then used by every login helper, so the helpers must
	 * only run after execute has created it.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Query text used by the helper methods, each of which assigns it before every select. execute
	 * declares a local sql of the same name, so its own queries do not touch this field.
	 */
	private String sql = "";
	/**
	 * Forward target. execute sets it per user type before calling a helper, and the helper
	 * replaces it with the result page when its own checks fail. That is why the assignment in
	 * execute must stay before the helper call.
	 */
	private String returnURL = "";
	/**
	 * Filled by execute from the account row for student logins only, and read by studentLogin
	 * into the session and the SessionInfo.
	 */
	private String org_type_cd = "";
	/**
	 * Passed by execute as the sql argument of partTimeLogin.
	 */
	String loginTime = "";
	/**
	 * The request's loginLink parameter. The value MB switches every error target to the mobile
	 * pages and makes the helpers skip the login-time check.
	 */
	String loginLink = "";

	@Override
	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res) throws java.lang.IllegalStateException {

		System.out.println("LoginB2CAction ---> A");
		
		try {
			// Must run before the first getParameter call, because the container decodes the form
			// parameters once; set afterwards, the charset no longer affects the values read.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println(e);
		}

		ActionForward forward = new ActionForward();
		String ip_address = "";
		Logger logger = Logger.getLogger(this.getClass());
		AppConfig appconfig = AppConfig.getInstance();

		// An empty user_type is resolved later by a lookup in USER_MST; S, A, T, M, TT and R each
		// select their own path below.
		String user_type = CommonUtil.voidNull(req.getParameter("user_type"));
		String user_id = req.getParameter("user_id").trim();   // 공백 입력 방지
		String passwd = CommonUtil.voidNull(req.getParameter("passwd")).trim();		// 공백 입력 방지
		// Stored in the field as well as used here, because the helpers read loginLink to choose
		// between mobile and desktop error targets.
		loginLink = CommonUtil.voidNull(req.getParameter("loginLink"));
		String autologin = CommonUtil.voidNull(req.getParameter("autologin"));
		String idsave = CommonUtil.voidNull(req.getParameter("idsave"));
		CommonUtil.voidNull(req.getParameter("lmsLink"));
		// Always passed on as N here; the student, academy and tutor helpers later put the
		// account's own LMS_YN into the session under the same name.
		String newLMS = "N";
		String loginInfo = "";
		String sql = "";
		String row = "";

		System.out.println("/**********************************************");
		System.out.println("user_id:" + user_id);
		System.out.println("loginLink:" + loginLink);



		// Bind values for the lookups in execute, in placeholder order: user id first, then
		// password. Every query in execute uses exactly these two placeholders in this order.
		LinkedList<String> dataMap = new LinkedList<String>();
		LinkedList rowset = new LinkedList();

		try {
			// The handle is kept in the field so every helper called later in this request reuses
			// the same database access object.
			das = new DAS3(appconfig.getDBName());
			dataMap.add(user_id);
			dataMap.add(passwd);
			//user_type 없어서 추가한 쿼리
			if(user_type.equals("")){
				// This assigns the local sql, not the field, so the type lookup does not disturb
				// the helpers' query text.
				sql = "SELECT USER_TYPE_CD FROM USER_MST WHERE USER_ID = ? AND PASSWD = ? ";
				rowset = das.select(null, sql, dataMap);
				if (rowset.size() == 0) {

					req.setAttribute("RESULT_MSG",LoginErrorMessage.getMessage("id_pwd_type_error"));
					if(loginLink.equals("MB")){
						req.setAttribute("ACTION", "top.location.href='/mobile'");
					}else{
						req.setAttribute("ACTION", "top.location.href='/'");
					}
					forward.setRedirect(false);
					forward.setURL("/common/resultNaction.jsp");
					return forward;
				}
				// The same query runs a second time, and its first row supplies the type. Rows
				// come back as maps keyed by the lower-case column name, which every lookup in
				// this class relies on.
				LinkedHashMap temp =  (LinkedHashMap) das.select(null, sql, dataMap).get(0);

				user_type = temp.get("user_type_cd").toString();
			}
			/**
			 * 학생 로그인
			 * */
			if(user_type.equals("S")){

				// Student query. It links USER_MST to the academy and its server, and it is the
				// only one of the three that also returns MOBILE_YN, defaulted to Y when null. All
				// three queries alias their columns identically, so the checks after the select
				// can read one row shape.
				sql = "SELECT SM.IP, SM.DESCRIPTION, AM.IS_USED, UM.DEL_YN, TO_CHAR(SYSDATE + (1/(24*60)), 'HH24MISS') LOGINTIME, "
						+ "UM.USER_STATUS_CD STATUS_CD, AM.FRANCHISE_CD, AM.ORGANIZATION_TYPE_CD, AM.RAWID "
						+ ", DECODE(CM.CODE, null, 'N', 'Y') FRANCHISE_CODE, NVL(MOBILE_YN,'Y') MOBILE_YN, AM.LMS_YN  "
						+ "FROM USER_MST UM "
						+ "INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID "
						+ "INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID "
						+ "LEFT JOIN CODE_MST CM ON CM.CODE = AM.FRANCHISE_CD AND CM.CODE_ORDER > 500 "
						+ "WHERE UM.USER_ID = ? "
						+ "AND UM.PASSWD = ? ";
			}else if(user_type.equals("A")){
				// Academy accounts have no status column, so one is derived: DEL_YN N gives 01 and
				// any other value gives 02. LOGINTIME is SYSDATE plus 1/(24*60) of a day, which is
				// one minute ahead, formatted HH24MISS, e.g. 14:30:05 becomes 143105.
				sql = "SELECT SM.IP, SM.DESCRIPTION, AM.IS_USED, AM.DEL_YN, TO_CHAR(SYSDATE + (1/(24*60)), 'HH24MISS') LOGINTIME, "
						+ "DECODE(AM.DEL_YN, 'N', '01', '02') STATUS_CD, AM.FRANCHISE_CD, AM.ORGANIZATION_TYPE_CD, AM.RAWID "
						+ ", DECODE(CM.CODE, null, 'N', 'Y') FRANCHISE_CODE, AM.LMS_YN "
						+ "FROM ACADEMY_MST AM "
						+ "INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID "
						+ "LEFT JOIN CODE_MST CM ON CM.CODE = AM.FRANCHISE_CD AND CM.CODE_ORDER > 500 "
						+ "WHERE AM.USER_ID = ? "
						+ "AND AM.PASSWD = ? ";
			}else if(user_type.equals("T")){
				// Tutors in status 03 are filtered out by the query itself, so they reach the
				// not-found branch instead of the status check below.
				sql = "SELECT SM.IP, SM.DESCRIPTION, AM.IS_USED, TM.DEL_YN, TO_CHAR(SYSDATE + (1/(24*60)), 'HH24MISS') LOGINTIME, "
						+ "TM.TUTOR_STATUS_CD STATUS_CD, AM.FRANCHISE_CD, AM.ORGANIZATION_TYPE_CD, AM.RAWID "
						+ ",DECODE(CM.CODE, null, 'N', 'Y') FRANCHISE_CODE, AM.LMS_YN "
						+ "FROM TUTOR_MST TM "
						+ "INNER JOIN ACADEMY_MST AM ON AM.RAWID = TM.ACADEMY_RAWID "
						+ "INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID "
						+ "LEFT JOIN CODE_MST CM ON CM.CODE = AM.FRANCHISE_CD AND CM.CODE_ORDER > 500 "
						+ "WHERE TM.USER_ID = ? "
						+ "AND TM.PASSWD = ? "
						+ "AND TM.TUTOR_STATUS_CD <> '03'";
			}
			rowset = das.select(null, sql, dataMap);

			// No row covers a wrong id, a wrong password and a wrong type alike; all three get the
			// same message, and the ACTION script sends the browser to the mobile or desktop start
			// page.
			if (rowset.size() == 0) {

				req.setAttribute("RESULT_MSG",LoginErrorMessage.getMessage("id_pwd_type_error"));
				if(loginLink.equals("MB")){
					req.setAttribute("ACTION", "top.location.href='/mobile'");
				}else{
					req.setAttribute("ACTION", "top.location.href='/'");
				}
				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;
			}
			// The select is run again, and only its first row feeds every check that follows.
			LinkedHashMap temp =  (LinkedHashMap) das.select(null, sql, dataMap).get(0);
			// An empty or null server description counts as a server that is not approved. This
			// test comes before the academy state, so it is the message shown when both fail.
			if(temp.get("description")==null || temp.get("description").equals("")){

				req.setAttribute("RESULT_MSG",LoginErrorMessage.getMessage("server_not_approve"));
				if(loginLink.equals("MB")){
					req.setAttribute("ACTION", "top.location.href='/mobile'");
				}else{
					req.setAttribute("ACTION", "top.location.href='/'");
				}
				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;
			}
			// Only academy state A passes. For this case the mobile target is the mobile login
			// page rather than /mobile.
			if(!temp.get("is_used").equals("A")){

				req.setAttribute("RESULT_MSG",LoginErrorMessage.getMessage("academy_not_use"));
				if(loginLink.equals("MB")){
					req.setAttribute("ACTION", "top.location.href='/mobile/login.jsp'");
				}else{
					req.setAttribute("ACTION", "top.location.href='/'");
				}

				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;
			}
			// Either condition lets the login through. First, franchise N or BB together with an
			// organization type equal to the configured one. Second, any other franchise code that
			// CODE_MST lists with CODE_ORDER above 500, which gives FRANCHISE_CODE Y. For example,
			// with a configured code X, BB with X passes, K1 with a listed code passes, and N with
			// type Y fails both.
			if(!((temp.get("franchise_cd").equals("N") || temp.get("franchise_cd").equals("BB")) &&
					temp.get("organization_type_cd").equals(appconfig.getOrgCd())) &&
					!(!temp.get("franchise_cd").equals("N") && temp.get("franchise_code").equals("Y"))){
				req.setAttribute("RESULT_MSG","로그인 할 수 없습니다.");
				if(loginLink.equals("MB")){
					req.setAttribute("ACTION", "top.location.href='/mobile'");
				}else{
					req.setAttribute("ACTION", "top.location.href='/'");
				}
				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;
			}
			// A deleted account or status 00 is refused. For academies the derived status is only
			// ever 01 or 02, so only DEL_YN can stop them here.
			if(temp.get("del_yn").equals("Y") || temp.get("status_cd").equals("00")){
				req.setAttribute("RESULT_MSG","사용중인 아이디가 아닙니다. 학원에 문의해주세요.");

				if(loginLink.equals("MB")){
					req.setAttribute("ACTION", "top.location.href='/mobile/login.jsp'");
				}else{
					req.setAttribute("ACTION", "top.location.href='/'");
				}

				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;

			}
			// Student accounts switched off for mobile are refused on the mobile path. The
			// user_type check comes first so that mobile_yn, which only the student query returns,
			// is never read from an academy or tutor row.
			if(loginLink.equals("MB") && user_type.equals("S") && temp.get("mobile_yn").equals("N")){

				req.setAttribute("RESULT_MSG","모바일 사용중인 아이디가 아닙니다. 학원에 문의해주세요.");
				req.setAttribute("ACTION", "top.location.href='/mobile/login.jsp'");

				forward.setRedirect(false);
				forward.setURL("/common/resultNaction.jsp");
				return forward;

			}

			// This is the server's own address, not the client's, and it is matched by substring.
			String host_ip = InetAddress.getLocalHost().getHostAddress();
			if(host_ip.indexOf("192.168.")!= -1)
				ip_address = 	"";

			if(host_ip.indexOf("192.168.") != -1 || host_ip.indexOf("203.0.113.10") != -1 || host_ip.indexOf("169.254.156.215") != -1 )
				ip_address ="";

			// Gives a space-separated id, password and one-minute-ahead clock, e.g. id abc,
			// password p1 at 14:30:05 gives "abc p1 143105".
			loginInfo = user_id + " "+ passwd + " " + temp.get("logintime");

			// ip_address starts empty and is only ever set to empty, so redirectURL is the bare
			// path /common/set_login.jsp.
			ip_address =  ip_address.concat("/common/set_login.jsp");

			// Clears any buffered headers and status before the cookies are added; the cookies
			// below must be added after this call or they would be wiped. Request attributes are
			// not affected. On an already committed response this throws IllegalStateException.
			res.reset();

			req.setAttribute("redirectURL", ip_address);
			req.setAttribute("user_type", user_type);
			req.setAttribute("loginLink", loginLink);
			req.setAttribute("loginInfo", loginInfo);
			req.setAttribute("autologin", autologin);
			req.setAttribute("idsave", idsave);
			req.setAttribute("newLMS", newLMS);

			// A negative max age makes a cookie last only for the browser session. These defaults
			// are replaced whenever the matching flag is Y.
			int expiry = -1;
			int idsave_expiry = -1;
			int autologin_expiry = -1;

			if( autologin.equals("Y")){

				// 60 * 60 * 24 * 30 = 2,592,000 seconds, i.e. 30 days, for the login cookies.
				expiry = 60 * 60 * 24 * 30 ; //한달
				autologin_expiry = 60 * 60 * 24 * 30 ; //한달

			}

			if(idsave.equals("Y")){

				idsave_expiry = 60 * 60 * 24 * 30 ; //한달

				// Only the flag is stored here. Its value is the submitted idsave, which is Y in
				// this branch.
				setCookieValue(res, idsave_expiry, "idsave_cookie", idsave);
			}

			if( autologin.equals("Y")){
				// With autologin, three cookies share the same 30-day life: the flag, the user id
				// and the password. setCookieValue URL-encodes each of them.
				setCookieValue(res, autologin_expiry, "autologin_cookie", autologin);
				setCookieValue(res, expiry, "user_id", user_id);
				setCookieValue(res, expiry, "passwd", passwd);
			}

			// Creates a session when none exists; the helper chosen below fills it with the
			// account data.
			HttpSession session = req.getSession();

			// For students, academies and tutors the target is set before the helper runs, and the
			// helper replaces it with /common/result.jsp when its own checks fail.
			if(user_type.equals("S")){
				returnURL ="/MobileNewWebIntro.sme";
				returnURL = returnURL+"?method=getPatitionCd&returnURL=/mobile/academy/webIntroMain_preview.jsp";
				// Must be assigned before studentLogin, which copies this field into the session
				// and the SessionInfo.
				org_type_cd = (String)temp.get("organization_type_cd");

				// The array order is fixed: 0 is the user id, 1 the password and 2 the
				// one-minute-ahead clock that the helper compares with the database time.
				studentLogin(req, session, new String[]{user_id, passwd, String.valueOf(temp.get("logintime"))});

			}
			else if(user_type.equals("A")){

				returnURL ="/MobileNewWebIntro.sme";
				returnURL = returnURL+"?method=getPatitionCd&returnURL=/mobile/academy/webIntroMain.jsp";

				academyLogin(req, session, new String[]{user_id, passwd, String.valueOf(temp.get("logintime"))});

			}
			else if(user_type.equals("T")){
				returnURL ="/MobileNewWebIntro.sme";
				returnURL = returnURL+"?method=mobileClass&returnURL=/mobile/tutor/classList.jsp";

				tutorLogin(req, session, new String[]{user_id, passwd, String.valueOf(temp.get("logintime"))});

			}
			else if(user_type.equals("M")){  //스탭(M)회원 관리자 로그인

				// execute sets no target for admins; adminLogin picks /admin_index.html or the
				// result page itself.
				adminLogin(req, session, user_id, passwd);

			}
			else if(user_type.equals("TT")){

				returnURL = "/wt/index.jsp";

				// Writing and call tutors share /wt/index.jsp; teachingTutor switches to the
				// result page when no row matches.
				teachingTutor(req, user_id, passwd, session);
			}else if(user_type.equals("R")){

				returnURL = "/pt/index.jsp";
				// The loginTime field is passed as the sql argument; partTimeLogin assigns its own
				// query to that parameter before use.
				partTimeLogin(req, loginTime, user_id, passwd, session);
			}


			// A forward keeps the request, so request attributes the helpers set, such as
			// RESULT_MSG, LOCATION and chk_no_class, reach the target page.
			forward.setRedirect(false); //포워드 방식
			forward.setURL(returnURL);

			return forward;
		}
		catch(Exception e) {

			// Any exception in execute, including a failed select, ends on the site root with no
			// message attribute.
			logger.error(e);
			forward.setRedirect(false); //포워드 방식
			forward.setURL("/");

			return forward;
		}
	}


	/**
	 * Adds a site-wide cookie (path /) with the given life in seconds. The single-argument
	 * URLEncoder.encode uses the platform default charset, so a space becomes + and reserved
	 * characters become %XX escapes, e.g. "a b" is stored as "a+b". A null value throws at
	 * toString.
	 */
	private void setCookieValue(HttpServletResponse response, int expiry, String name, Object oValue) {

		String value = oValue.toString();
		Cookie cookie = new Cookie(name, URLEncoder.encode(value));
		cookie.setMaxAge(expiry);
		cookie.setPath("/");
		response.addCookie(cookie);
	}


	/**
	 * @param loginInfo : 0-user_id 1-passwd 2-logintime
	 */



	/*********************************************************************************************************
	 *  STUDENT LOGIN
	 *********************************************************************************************************/
	public void studentLogin(HttpServletRequest req, HttpSession session, String[] loginInfo){

		// Fills the session for a student. It runs one query that gathers the account, academy
		// options and feature flags, checks academy approval and the login-time window, then
		// writes the session attributes and a SessionInfo. Failure is reported through RESULT_MSG,
		// LOCATION and returnURL.
		SessionInfo sessionInfo = new SessionInfo();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		new ServerTime();

		// The loginTime column compares the database clock, as an HHMMSS number, with the value
		// passed in. Passed 143105 and run at 14:30:20, it computes 143020 - 143105 = -85, not
		// above zero, so Y. Run after 14:31:05 it gives N. Passed 000030 from a first query at
		// 23:59:30, it computes 235931 - 30 > 0, so N.
		sql = "SELECT DISTINCT AM.RAWID ACADEMY_RAWID, AM.IS_USED, AM.FRANCHISE_CD, UM.RAWID, UM.NAME,UM.USER_TYPE_CD,UM.SCHOOL_RAWID, "
				+ "CASE WHEN TO_CHAR(SYSDATE, 'HH24MISS') - ? > 0 THEN 'N' ELSE 'Y' END loginTime, "
				+ "CASE " 
				+ "\tWHEN AM.TEXTBOOK_MEMBER_START IS NOT NULL AND SYSDATE >= AM.TEXTBOOK_MEMBER_START AND "
				+ "\tSYSDATE <= AM.TEXTBOOK_MEMBER_END THEN 'Y' "
				+ "\tELSE 'N' END TEXTBOOK_USE_YN, "
				+ "UM.SHARE_YN, NVL(DU.DEBUG_YN, 'N') DEBUG_YN, NVL(DU.PREVIEW_YN, 'N') PREVIEW_YN, CASE "
				+ "\tWHEN UM.USER_STATUS_CD = '03' OR UM.USER_STATUS_CD = '02' THEN 'M' "
				+ "\tWHEN AM.SM_COUPON_YN = 'N' AND AM.PAY_CD != 'M' AND AM.IS_USED = 'A' AND UM.USER_STATUS_CD = '01' THEN 'Y' "
				+ "\tWHEN AM.SM_COUPON_YN = 'Y' AND AM.PAY_CD != 'M' AND AM.IS_USED = 'A' AND UM.USER_STATUS_CD = '01' AND UC.RAWID IS NOT NULL THEN 'Y' "
				+ "\tWHEN AM.SM_COUPON_YN = 'Y' AND AM.PAY_CD != 'M' AND AM.IS_USED = 'A' AND UM.USER_STATUS_CD = '01' AND UM2.CP_APPLY_YN = 'Y' THEN 'Y' "
				+ "\tWHEN AM.PAY_CD = 'M' AND AM.SM_COUPON_YN = 'N' AND AM.IS_USED = 'A' AND UM.USER_STATUS_CD = '01' THEN 'Y' "
				+ "\tWHEN AM.RAWID = 5185\t"
				+ "THEN 'Y' "
				+ "\tELSE 'N' " 
				+" END RUN_YN, " 
				+" CASE WHEN UM.USER_STATUS_CD = '02' THEN 'Y' ELSE 'N' END DELETE_USER_CHECK, "  
				+"DECODE( " 
				+"MAX(SPT.END_DT) OVER (PARTITION BY SPT.RAWID), " 
				+"NULL, 'N', 'Y' " 
				+") CALL_USE_YN, AI.HOMEPAGE_YN,AI.HOMEPAGE_YN2,UM.HOMEPAGE_SHARE_YN,UM.SHELNUM, AM.USER_ID ACADEMY_ID, "  
				+"DECODE (AT.RAWID,NULL,'N','Y') SMMULTIPC, DECODE (NR.RAWID, NULL, 'N', NR.CATEGORY) NR_USE, "   
				+"DECODE (NL.RAWID, NULL, 'N', NL.CATEGORY) NL_USE," 
				+"TO_CHAR(NR.CREATE_DT,'YYYY-MM-DD') NR_START_DT,TO_CHAR(NL.CREATE_DT,'YYYY-MM-DD') NL_START_DT, " 
				+"CASE WHEN TO_CHAR (NR.CREATE_DT, 'YYYY-MM-DD') "
				+"<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END NR_START_YN, "
				+"CASE WHEN TO_CHAR (NL.CREATE_DT, 'YYYY-MM-DD') "
				+"<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END NL_START_YN, " 
				+"DECODE (MIDNR.RAWID, NULL, 'N', MIDNR.CATEGORY) MID_NR_USE, DECODE (MIDNL.RAWID, " 
				+ "NULL, 'N', MIDNL.CATEGORY) MID_NL_USE,"
				+"TO_CHAR(MIDNR.CREATE_DT,'YYYY-MM-DD') MID_NR_START_DT," 
				+"TO_CHAR(MIDNL.CREATE_DT,'YYYY-MM-DD') MID_NL_START_DT,"  
				+" CASE WHEN TO_CHAR (MIDNR.CREATE_DT, 'YYYY-MM-DD') " 
				+"<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END MID_NR_START_YN,"  
				+" CASE WHEN TO_CHAR (MIDNL.CREATE_DT, 'YYYY-MM-DD') "
				+"<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END MID_NL_START_YN," 
				+" BM.RAWID NOTICE_RAWID, BM2.RAWID ALLIM_RAWID ,AM.PAY_CD, AM.BUSINESS_CD, AM.LMS_YN, AM.LOGO_USE_YN, NVL(AM.FREE_MENU_YN,'Y') FREE_MENU_YN, NVL(AM.ACTION_YN,'N') ACTION_YN, "
								+"\nAM.PRODUCT_GROUP_CD \nFROM USER_MST UM"
								+" LEFT JOIN DEBUG_USER_MST DU ON DU.USER_ID = UM.USER_ID AND DU.USER_TYPE_CD = ? "
								+"INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID AND "
								+"(AM.FRANCHISE_CD = ? OR AM.FRANCHISE_CD = ? OR AM.FRANCHISE_CD = ? "
								+ " OR AM.FRANCHISE_CD IN(select CODE from code_mst where category = 'FRANCHISE_CD' AND code_order >500) ) " 
								/* 메인화면 학교공지 */
								+"LEFT JOIN ACADEMY_SUPPORT_INFO AI ON AI.ACADEMY_RAWID = AM.RAWID "
								/* 멀티피시 사용 여부 */
								+"\nLEFT JOIN ACADEMY_TEST_MST AT ON AT.ACADEMY_RAWID = AM.RAWID AND CATEGORY = 'SMMULTIPC' AND USE_YN = 'Y' "
								
								+"LEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = AM.RAWID AND NR.CATEGORY = 'NEWLEARNING' AND NR.USE_YN = 'Y' " 
								+"LEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = AM.RAWID AND NL.CATEGORY = 'NEWLISTENING' AND NL.USE_YN = 'Y' "
								+"LEFT JOIN ACADEMY_TEST_MST MIDNR ON MIDNR.ACADEMY_RAWID = AM.RAWID AND MIDNR.CATEGORY = 'NEWLEARNINGMID' AND MIDNR.USE_YN = 'Y' "
								+"LEFT JOIN ACADEMY_TEST_MST MIDNL ON MIDNL.ACADEMY_RAWID = AM.RAWID AND MIDNL.CATEGORY = 'NEWLISTENINGMID' AND MIDNL.USE_YN = 'Y' "
								+"LEFT JOIN BOARD_MST BM ON BM.ACADEMY_RAWID = AM.RAWID AND BM.BOARD_TITLE LIKE '학교공지%' "
								+"LEFT JOIN BOARD_MST BM2 ON BM2.ACADEMY_RAWID = AM.RAWID AND BM2.BOARD_TITLE LIKE '알림장%' "
								+"LEFT JOIN USER_COUPON_TRX UC ON UC.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UC.USER_RAWID = UM.RAWID AND UC.APPLY_DAY = TO_CHAR(SYSDATE, 'YYYYMMDD') "
								+ "AND UC.COUPON_TYPE = ? "
								+"LEFT JOIN USER_COUPON_MST UM2 ON UM2.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UM2.USER_RAWID = UM.RAWID "
								+"LEFT JOIN SCALL_USER_PAY_TRX SUP ON SUP.USER_RAWID = UM.RAWID  "  // 처방콜 적용 YN 체크
								+ "\nLEFT JOIN SCALL_PAY_TRX SPT ON SPT.RAWID = SUP.SCALL_PAY_TRX_RAWID AND SPT.PAY_YN = 'Y' AND SPT.DEL_YN = 'N' "
								+ "\nAND SPT.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND SPT.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') "
								+ "\nWHERE UM.USER_ID = ? AND UM.PASSWD = ? ";

		// The bind order must follow the placeholders in the query text: clock, debug user type S,
		// the three franchise codes N, BB and LE, the coupon type, then user id and password.
		// Reordering either side silently binds values to the wrong conditions.
		dataList.add(loginInfo[2]);
		dataList.add("S");
		dataList.add("N");
		dataList.add("BB");
		dataList.add("LE");
		// The coupon type comes from configuration, so UC only matches today's coupon (APPLY_DAY
		// in YYYYMMDD form) of that configured type.
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		dataList.add(loginInfo[0]);
		dataList.add(loginInfo[1]);

		try {
				// Only the first row is used; the LEFT JOINs, such as the LIKE matches on board
				// titles, can return more than one row per student.
				rowset = das.select(null, sql, dataList);

				if (rowset.size() == 0) {

					req.setAttribute("RESULT_MSG","존재하지 않는 아이디 혹은 비밀번호가 틀렸습니다.");
					if(loginLink.equals("MB")){
						req.setAttribute("LOCATION", "/mobile");
					}else{
						req.setAttribute("LOCATION", "/");
					}
					returnURL = "/common/result.jsp";

				} else {

					LinkedHashMap temp = (LinkedHashMap)rowset.get(0);

					// Repeats the academy approval check inside the student helper and uses the
					// simpler LOCATION-based result page.
					if(!temp.get("is_used").equals("A")){

						req.setAttribute("RESULT_MSG","미승인 학원입니다.");
						if(loginLink.equals("MB")){
							req.setAttribute("LOCATION", "/mobile");
						}else{
							req.setAttribute("LOCATION", "/");
						}
						returnURL = "/common/result.jsp";

					}
					else if(temp.get("logintime").equals("N") && !loginLink.equals("MB"))   // mobile에선 logintime 사용 안함
					{

						// Reached when the database clock has passed the one-minute-ahead value,
						// on the desktop path only; mobile logins never enter this branch.
						req.setAttribute("RESULT_MSG","올바른 경로로 로그인 해주세요.");
						if(loginLink.equals("MB")){
							req.setAttribute("LOCATION", "/mobile");
						}else{
							req.setAttribute("LOCATION", "/");
						}
						returnURL = "/common/result.jsp";

					} else {

						InetAddress.getLocalHost().getHostAddress();

						String runParam = "";
						String rawid = "";
						String runParam_leveltest = "";
						String action_temp = "";
						String essayParam = "";
						String remoteAddr = "";

						String smClassParams = "";
						String smClassParams_pm = "";
						String smWritingParams = "";

						// The client address as the container reports it, kept in the session next
						// to the server's own address.
						remoteAddr = req.getRemoteAddr();		// RemoteIp 파라미터

						String academy_rawid = (String)temp.get("academy_rawid");

						// The RUN_YN the query computed is replaced before it is copied to the
						// session, so every student who reaches this branch gets run_yn Y.
						temp.put("run_yn", "Y");

						rawid = (String)temp.get("rawid");

						// 5185번 학원 레벨테스트 예외 처리
						if (academy_rawid.equals("5185") || academy_rawid == "5185"){
							runParam_leveltest = Base64.encode(runParam_leveltest.getBytes("UTF-8"));
							session.setAttribute("LevelTestRunParam", runParam_leveltest);
						}

						// For students, the launch parameters that the academy and tutor helpers
						// build and Base64-encode stay empty strings here.
						session.setAttribute("programRunParam", runParam);
						session.setAttribute("smClassParam", smClassParams);
						session.setAttribute("smClassParams_pm", smClassParams_pm);
						session.setAttribute("user_type", "S");
						// Students keep their password under passwd, while the academy and tutor
						// helpers use user_pw.
						session.setAttribute("user_id", loginInfo[0]);
						session.setAttribute("passwd", loginInfo[1]);
						session.setAttribute("rawid", rawid);
						session.setAttribute("academy_rawid", temp.get("academy_rawid"));
						session.setAttribute("f_cd", temp.get("franchise_cd"));
						session.setAttribute("name", temp.get("name"));
						// Comes from the field execute set, not from this query, which does not
						// select ORGANIZATION_TYPE_CD.
						session.setAttribute("org_type", org_type_cd);
						session.setAttribute("textbook_use_yn", temp.get("textbook_use_yn"));
						session.setAttribute("run_yn", temp.get("run_yn"));
						session.setAttribute("delete_user_check", temp.get("delete_user_check"));  //회원상태 체크 삭제회원 or 테스트아이디
						session.setAttribute("localIp", InetAddress.getLocalHost().getHostAddress());
						session.setAttribute("remoteAddr", remoteAddr);
						session.setAttribute("call_use_yn", temp.get("call_use_yn"));	// 처방콜 사용 여부
						session.setAttribute("essayParam", essayParam);
						session.setAttribute("smWritingParams", smWritingParams);
						session.setAttribute("homepage_yn", temp.get("homepage_yn"));
						session.setAttribute("homepage_yn2", temp.get("homepage_yn2"));
						session.setAttribute("cell_number", temp.get("shelnum"));

						session.setAttribute("academy_id", temp.get("academy_id"));  // 멀티피시 테스트
						session.setAttribute("smmultipc", temp.get("smmultipc")); // 멀티피시 테스트
						session.setAttribute("share_yn", temp.get("share_yn")); // 동기화 테스트
						session.setAttribute("nr_use", temp.get("nr_use"));  //신개념 리딩 사용 여부
						session.setAttribute("nr_start_dt", temp.get("nr_start_dt"));  //신개념 리딩 사용 시작 일자
						session.setAttribute("nl_use", temp.get("nl_use"));  //신개념 리스닝 사용 여부
						session.setAttribute("nl_start_dt", temp.get("nl_start_dt"));  //신개념 리스닝 사용 시작일자
						session.setAttribute("mid_nr_use", temp.get("mid_nr_use"));  //중등 신개념 리딩 사용 여부
						session.setAttribute("mid_nr_start_dt", temp.get("mid_nr_start_dt"));  //중등 신개념 리딩 사용 시작 일자
						session.setAttribute("mid_nl_use", temp.get("mid_nl_use"));  //중등 신개념 리스닝 사용 여부
						session.setAttribute("mid_nl_start_dt", temp.get("mid_nl_start_dt"));  //중등 신개념 리스닝 사용 시작 일자
						session.setAttribute("allim_board_rawid", temp.get("allim_rawid")); // 알림장 게시판 rawid
						session.setAttribute("noticeRawid", temp.get("notice_rawid")); //공지사항 rawid

						session.setAttribute("nr_start_yn", temp.get("nr_start_yn"));  //신개념 리딩 사용
						session.setAttribute("nl_start_yn", temp.get("nl_start_yn"));  //신개념 리스닝 사용
						session.setAttribute("mid_nr_start_yn", temp.get("mid_nr_start_yn"));  //중등신개념 리딩 사용
						session.setAttribute("mid_nl_start_yn", temp.get("mid_nl_start_yn"));  //중등신개념 리스닝 사용
						session.setAttribute("business_cd", temp.get("business_cd")); //비즈니스 구분
						session.setAttribute("newLMS",temp.get("lms_yn"));
						session.setAttribute("logo_use_yn", temp.get("logo_use_yn")); // 원퍼플, 로고 사용 여부 (응용부 nav바 활용)
						session.setAttribute("free_menu_yn", temp.get("free_menu_yn"));
						session.setAttribute("action_yn", temp.get("action_yn"));
						session.setAttribute("product_group_cd", temp.get("product_group_cd"));
						session.setAttribute("school_rawid", temp.get("school_rawid"));
						
						sessionInfo.setRunParam(runParam);
						sessionInfo.setUserType("S");
						sessionInfo.setUserId(loginInfo[0]);
						// Integer.parseInt throws on a non-numeric rawid. The catch below then
						// invalidates the session, so no half-filled login remains.
						sessionInfo.setUserRawid(Integer.parseInt(temp.get("rawid").toString()));
						sessionInfo.setPasswd(loginInfo[1]);
						sessionInfo.setAttachedRawid(Integer.parseInt(temp.get("academy_rawid").toString()));
						sessionInfo.setFranchiseCd((String)temp.get("franchise_cd"));
						sessionInfo.setUserName((String)temp.get("name"));

						sessionInfo.setCustomSession("LevelTestRunParam", runParam_leveltest);
						sessionInfo.setCustomSession("shelnum", temp.get("shelnum"));
						sessionInfo.setCustomSession("org_cd", org_type_cd); 


						// 학생 관리자 권한이 있을 경우 세션 활성화
						if(temp.get("debug_yn").equals("Y")) {
							session.setAttribute("debug_yn", temp.get("debug_yn"));
						}
						
						if(temp.get("preview_yn").equals("Y")) {
							session.setAttribute("preview_yn", temp.get("preview_yn"));
						}

						// SessionInfo is stored last, after every attribute it depends on has been
						// set.
						session.setAttribute("sessionInfo", sessionInfo);

					}

				}

			}

		catch(Exception e) {

			logger.error(e);
			// Invalidating drops any attributes already written in this call and moves the request
			// to the result page with a generic internal-error message.
			session.invalidate();
			req.setAttribute("RESULT_MSG","내부 처리 중 오류가 발생하였습니다.");
			req.setAttribute("LOCATION", loginLink.equals("MB") ? "/mobile" : "/");
			returnURL = "/common/result.jsp";
		}
	}






	/*********************************************************************************************************
	 *  ACADEMY LOGIN
	 *********************************************************************************************************/
	public void academyLogin(HttpServletRequest req, HttpSession session, String[] loginInfo){


		// Fills the session for an academy account. It runs the main query, checks approval and
		// the login-time window, and builds Base64 launch strings. It then runs four more lookups:
		// unread mail, game settings, active students without a class and a consent record.
		SessionInfo sessionInfo = new SessionInfo();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();


		// SM_COUPON_YN has three values. Y means coupons on and pay code not M or null. M means a
		// coupon start date exists with pay code not M. N covers the rest. SM_MONTH_YN is Y only
		// for pay code M with coupons off.
		sql = "SELECT AM.RAWID, DECODE(ACPM.TOT_PRICE,NULL,'0',ACPM.TOT_PRICE) TOT_PRICE , AM.NAME, AM.IS_USED, AM.FRANCHISE_CD, AM.TEL_NUMBER, "
				+ "CASE WHEN TO_CHAR(SYSDATE, 'HH24MISS') - ? > 0 THEN 'N' ELSE 'Y' END loginTime, "
				+ "DU.ADMIN_YN, NVL(DU.DEBUG_YN, 'N') DEBUG_YN, NVL(DU.PREVIEW_YN, 'N') PREVIEW_YN, "
				+ "AM.PRESIDENT, CASE"
				+ "\tWHEN AM.TEXTBOOK_MEMBER_START IS NOT NULL AND SYSDATE >= AM.TEXTBOOK_MEMBER_START AND "
				+ "\tSYSDATE <= AM.TEXTBOOK_MEMBER_END THEN 'Y' "
				+ "\tELSE 'N' END TEXTBOOK_USE_YN, AM.SHARE_YN, CASE "
				+ " WHEN SM_COUPON_YN = 'Y' AND (AM.PAY_CD != 'M' OR AM.PAY_CD IS NULL) THEN 'Y' "
				+ "\t WHEN SM_COUPON_START_DT IS NOT NULL AND AM.PAY_CD != 'M' THEN 'M' "
				+ "\t ELSE 'N' END SM_COUPON_YN, CASE "
				+ "\t WHEN AM.PAY_CD = 'M' AND SM_COUPON_YN = 'N' THEN 'Y'"
				+ "\t ELSE 'N' END SM_MONTH_YN,AM.IS_USED, AI.HOMEPAGE_YN,AI.HOMEPAGE_YN2, "
				+"AI.HOMEPAGE_SHARE_YN, AM.CELL_NUMBER, DECODE (AT.RAWID,NULL,'N','Y') SMMULTIPC," 
				+" DECODE (NR.RAWID, NULL, 'N', NR.CATEGORY) NR_USE,"  
				+"DECODE (NL.RAWID, NULL, 'N', NL.CATEGORY) NL_USE," 
				+"TO_CHAR(NR.CREATE_DT,'YYYY-MM-DD') NR_START_DT,"
				+ " TO_CHAR(NL.CREATE_DT,'YYYY-MM-DD') NL_START_DT, "
				+ "CASE WHEN TO_CHAR (NR.CREATE_DT, 'YYYY-MM-DD') "
				+"<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END NR_START_YN,"
				+" CASE WHEN TO_CHAR (NL.CREATE_DT, 'YYYY-MM-DD') "
				+"<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END NL_START_YN,"
				+" AM.ORGANIZATION_TYPE_CD, AM.CHARGE_TYPE_CD, "
				+"BM.RAWID NOTICE_RAWID, BM2.RAWID ALLIM_RAWID,"
				+" DECODE (MIDNR.RAWID, NULL, 'N', MIDNR.CATEGORY) MID_NR_USE,"
				+"DECODE (MIDNL.RAWID, NULL, 'N', MIDNL.CATEGORY) MID_NL_USE," 
				+"TO_CHAR(MIDNR.CREATE_DT,'YYYY-MM-DD') MID_NR_START_DT,"
				+" TO_CHAR(MIDNL.CREATE_DT,'YYYY-MM-DD') MID_NL_START_DT," 
				+" CASE WHEN TO_CHAR (MIDNR.CREATE_DT, 'YYYY-MM-DD') "
				+"<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END MID_NR_START_YN,"
				+" CASE WHEN TO_CHAR (MIDNL.CREATE_DT, 'YYYY-MM-DD') "
				+"<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END MID_NL_START_YN," 
				+" AM.BUSINESS_CD, AM.LOGO_USE_YN, AM.BOARD_USE_YN, AM.NEWS_SNS_BOARD_RAWID, AM.SERVER_RAWID, AM.LMS_YN, NVL(AM.FREE_MENU_YN,'Y') FREE_MENU_YN, NVL(AM.BOOK_FREE_YN,'Y') BOOK_FREE_YN, NVL(AM.ACTION_YN,'N') ACTION_YN, "
				+"\nAM.PRODUCT_GROUP_CD \nFROM ACADEMY_MST AM "
				+" LEFT JOIN ACADEMY_CASH_PRODUCT_MST ACPM ON ACPM.ACADEMY_RAWID = AM.RAWID"
				+" LEFT JOIN DEBUG_USER_MST DU ON DU.USER_ID = AM.USER_ID AND DU.USER_TYPE_CD = ? "
				/* 메인화면 학교공지 */
				+"LEFT JOIN ACADEMY_SUPPORT_INFO AI ON AI.ACADEMY_RAWID = AM.RAWID "
				/* 멀티피시 사용 여부 */
				+"LEFT JOIN ACADEMY_TEST_MST AT ON AT.ACADEMY_RAWID = AM.RAWID AND CATEGORY = 'SMMULTIPC' AND AT.USE_YN = 'Y' "
				+"LEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = AM.RAWID AND NR.CATEGORY = 'NEWLEARNING' AND NR.USE_YN = 'Y' "
				+"LEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = AM.RAWID AND NL.CATEGORY = 'NEWLISTENING' AND NL.USE_YN = 'Y' "
				+"LEFT JOIN ACADEMY_TEST_MST MIDNR ON MIDNR.ACADEMY_RAWID = AM.RAWID AND MIDNR.CATEGORY = 'NEWLEARNINGMID' AND MIDNR.USE_YN = 'Y' "
				+"LEFT JOIN ACADEMY_TEST_MST MIDNL ON MIDNL.ACADEMY_RAWID = AM.RAWID AND MIDNL.CATEGORY = 'NEWLISTENINGMID' AND MIDNL.USE_YN = 'Y' "
				+"LEFT JOIN BOARD_MST BM ON BM.ACADEMY_RAWID = AM.RAWID AND BM.BOARD_TITLE LIKE '학교공지%' "
				+"LEFT JOIN BOARD_MST BM2 ON BM2.ACADEMY_RAWID = AM.RAWID AND BM2.BOARD_TITLE LIKE '알림장%' "
				+"WHERE AM.USER_ID = ? AND AM.PASSWD = ? AND (AM.FRANCHISE_CD = ? OR AM.FRANCHISE_CD = ? OR AM.FRANCHISE_CD = ?  OR AM.FRANCHISE_CD IN(select CODE from code_mst where category = 'FRANCHISE_CD' AND code_order >500)) ";

		// Placeholder order differs from the other helpers because the franchise filter sits after
		// the password in WHERE: clock, debug type A, user id, password, then N, BB and LE.
		dataList.add(loginInfo[2]);
		dataList.add("A");
		dataList.add(loginInfo[0]);
		dataList.add(loginInfo[1]);
		dataList.add("N");
		dataList.add("BB");
		dataList.add("LE");

		try {
		rowset = das.select(null, sql, dataList);
		// Logs only the query text, not the bound values.
		logger.debug(sql);

		if (rowset.size() == 0) {

			req.setAttribute("RESULT_MSG","존재하지 않는 아이디 혹은 비밀번호가 틀렸습니다.");
			if(loginLink.equals("MB")){
				req.setAttribute("LOCATION", "/mobile");
			}else{
				req.setAttribute("LOCATION", "/");
			}

			returnURL = "/common/result.jsp";

		} else {

			LinkedHashMap temp = (LinkedHashMap)rowset.get(0);
			if(!temp.get("is_used").equals("A")){

				req.setAttribute("RESULT_MSG","학원 미승인으로 사용할 수 없습니다.");
				if(loginLink.equals("MB")){
					req.setAttribute("LOCATION", "/mobile");
				}else{
					req.setAttribute("LOCATION", "/");
				}
				returnURL = "/common/result.jsp";

			}
			else if(temp.get("logintime").equals("N") && !loginLink.equals("MB"))  // mobile에선 logintime 사용 안함
			{

				// Same clock rule as for students, skipped on the mobile path.
				req.setAttribute("RESULT_MSG","올바른 경로로 로그인 해주세요.");
				returnURL = "/common/result.jsp";

			} else {
				// An academy's own row id serves as both its user rawid and its academy rawid
				// below.
				String rawid = (String)temp.get("rawid");

				String runParam = "";
				String runParam_leveltest = "";
				String action_temp = "";

				String smClassParams = "";
				String smClassParams_pm = "";

				InetAddress ia = InetAddress.getLocalHost();
				String local_host = ia.getHostAddress();

				if (local_host.indexOf("192.168.0.240")!= -1){
					runParam = "192.168.0.240 9090 A " + loginInfo[0] + " " + loginInfo[1] + " N " + req.getRemoteAddr();
					runParam_leveltest = "192.168.0.240 9090 A " + loginInfo[0] + " " + loginInfo[1] + " LEVELTEST "+ req.getRemoteAddr();
					smClassParams = "203.0.113.20 52001 A " + loginInfo[0] + " " + loginInfo[1] + " NR " + req.getRemoteAddr();
					smClassParams_pm = "203.0.113.20 52001 A " + loginInfo[0] + " " + loginInfo[1] + " PM " + req.getRemoteAddr();

				}else if (local_host.indexOf("192.168.0") != -1){
					runParam = local_host + " 9090 A " + loginInfo[0] + " " + loginInfo[1] + " N " + req.getRemoteAddr();
					runParam_leveltest = local_host + " 9090 A " + loginInfo[0] + " " + loginInfo[1] + " LEVELTEST "+ req.getRemoteAddr();
					smClassParams = "203.0.113.20 52001 A " + loginInfo[0] + " " + loginInfo[1] + " NR " + req.getRemoteAddr();
					smClassParams_pm = "203.0.113.20 52001 A " + loginInfo[0] + " " + loginInfo[1] + " PM " + req.getRemoteAddr();

				}
				else {
					// One server address is swapped for another; every other host puts its own
					// address into the strings.
					String host = local_host.equals("203.0.113.30") ? "203.0.113.31" : local_host;

					runParam = host + " 9090 A " + loginInfo[0] + " " + loginInfo[1] + " N " + req.getRemoteAddr();
					runParam_leveltest = host + " 9090 A " + loginInfo[0] + " " + loginInfo[1] + " LEVELTEST "+ req.getRemoteAddr();
					smClassParams = "203.0.113.20 52001 A " + loginInfo[0] + " " + loginInfo[1] + " NR " + req.getRemoteAddr();
					smClassParams_pm = "203.0.113.20 52001 A " + loginInfo[0] + " " + loginInfo[1] + " PM " + req.getRemoteAddr();


				}
				// Each string is Base64-encoded from its UTF-8 bytes before it goes into the
				// session, e.g. "ab" becomes "YWI=".
				runParam = Base64.encode(runParam.getBytes("UTF-8"));

				runParam_leveltest = Base64.encode(runParam_leveltest.getBytes("UTF-8"));
				smClassParams = Base64.encode(smClassParams.getBytes("UTF-8"));
				smClassParams_pm = Base64.encode(smClassParams_pm.getBytes("UTF-8"));

				session.setAttribute("LevelTestRunParam", runParam_leveltest);
				session.setAttribute("programRunParam", runParam);
				session.setAttribute("smClassParam", smClassParams);
				session.setAttribute("smClassParams_pm", smClassParams_pm);

				// The password is stored under user_pw here, and also in SessionInfo.
				session.setAttribute("user_type", "A");
				session.setAttribute("user_id", loginInfo[0]);
				session.setAttribute("user_pw", loginInfo[1]);
				session.setAttribute("rawid", rawid);
				session.setAttribute("academy_rawid", rawid);
				session.setAttribute("price", temp.get("tot_price"));
				session.setAttribute("product_group_cd", temp.get("product_group_cd"));
				session.setAttribute("name", temp.get("name"));
				session.setAttribute("president", temp.get("president"));
				session.setAttribute("admin_yn", temp.get("admin_yn"));
				session.setAttribute("f_cd", temp.get("franchise_cd"));
				session.setAttribute("tel_number",temp.get("tel_number"));
				session.setAttribute("textbook_use_yn", temp.get("textbook_use_yn")); // OZ 교재 사용 여부 (응용부 메뉴바 활용)
				session.setAttribute("use_acaman_yn", temp.get("use_acaman_yn"));
				session.setAttribute("coupon_yn", temp.get("sm_coupon_yn"));
				session.setAttribute("month_yn", temp.get("sm_month_yn"));
				session.setAttribute("is_used", temp.get("is_used"));
				// Marks the session as a regular login rather than a demo one.
				session.setAttribute("demo", "N");

				session.setAttribute("homepage_yn", temp.get("homepage_yn"));
				session.setAttribute("homepage_yn2", temp.get("homepage_yn2"));
				session.setAttribute("homepage_share_yn", temp.get("homepage_share_yn"));
				session.setAttribute("cell_number", temp.get("cell_number"));

				session.setAttribute("smmultipc", temp.get("smmultipc")); // 멀티피시 테스트
				session.setAttribute("nr_use", temp.get("nr_use")); // 신개념 리딩 사용 여부
				session.setAttribute("nr_start_dt", temp.get("nr_start_dt")); // 신개념 리딩 사용 시작일자
				session.setAttribute("nl_use", temp.get("nl_use")); // 신개념 리스닝 사용 여부
				session.setAttribute("nl_start_dt", temp.get("nl_start_dt")); // 신개념 리스닝 사용 시작일자
				session.setAttribute("mid_nr_use", temp.get("mid_nr_use"));//중등 신개념 리딩 사용 여부
				session.setAttribute("mid_nr_start_dt", temp.get("mid_nr_start_dt"));//중등 신개념 리딩 사용 시작 일자
				session.setAttribute("mid_nl_use", temp.get("mid_nl_use"));//중등 신개념 리스닝 사용 여부
				session.setAttribute("mid_nl_start_dt", temp.get("mid_nl_start_dt"));//중등 신개념 리스닝 사용 시작 일자

				session.setAttribute("allim_board_rawid", temp.get("allim_rawid")); // 알림장 게시판 rawid
				session.setAttribute("noticeRawid", temp.get("notice_rawid")); // 공지사항rawid

				session.setAttribute("nr_start_yn", temp.get("nr_start_yn"));//신개념 리딩 시작 여부
				session.setAttribute("nl_start_yn", temp.get("nl_start_yn"));//신개념 리스닝 시작 여부
				session.setAttribute("mid_nr_start_yn", temp.get("mid_nr_start_yn"));//중등 신개념 리딩 시작 여부
				session.setAttribute("mid_nl_start_yn", temp.get("mid_nl_start_yn"));//중등 신개념 리스닝 시작 여부

				session.setAttribute("business_cd", temp.get("business_cd")); //비즈니스 구분
				session.setAttribute("logo_use_yn", temp.get("logo_use_yn")); //원퍼플, 로고 사용 여부 (응용부 nav바 활용)
				session.setAttribute("board_use_yn", temp.get("board_use_yn"));
				session.setAttribute("news_sns_board_rawid", temp.get("news_sns_board_rawid")); // news_sns rawid
				session.setAttribute("org_type", temp.get("organization_type_cd"));
				session.setAttribute("free_menu_yn", temp.get("free_menu_yn"));
				session.setAttribute("book_free_yn", temp.get("book_free_yn"));
				
				
				sessionInfo.setUserId(loginInfo[0]);
				sessionInfo.setUserType("A");
				sessionInfo.setUserName((String)temp.get("name"));
				sessionInfo.setUserRawid(Integer.parseInt(rawid));
				sessionInfo.setPasswd(loginInfo[1]);
				sessionInfo.setFranchiseCd((String)temp.get("franchise_cd"));
				sessionInfo.setAttachedRawid(Integer.parseInt(rawid));
				sessionInfo.setRunParam(runParam);
				sessionInfo.setCustomSession("LevelTestRunParam", runParam_leveltest);
				sessionInfo.setCustomSession("textbook_use_yn", temp.get("textbook_use_yn"));
				sessionInfo.setCustomSession("org_cd",  temp.get("organization_type_cd"));
				sessionInfo.setCustomSession("cellnum", temp.get("cell_number"));
				sessionInfo.setCustomSession("charge_type_cd", temp.get("charge_type_cd"));
				sessionInfo.setCustomSession("share_yn", temp.get("share_yn"));
				sessionInfo.setCustomSession("loginLink", loginLink);

				// Like the student path, debug and preview flags only appear in the session when
				// Y.
				if(temp.get("debug_yn").equals("Y")) {
					session.setAttribute("debug_yn", temp.get("debug_yn"));
				}
				
				if(temp.get("preview_yn").equals("Y")) {
					session.setAttribute("preview_yn", temp.get("preview_yn"));	
				}
				

				if(temp.get("admin_yn").equals("Y")) {
					session.setAttribute("admin_yn", temp.get("admin_yn"));
				}
				
				// Stores a JavaScript snippet for a page button. With share_yn N it opens a
				// consent popup; otherwise it opens an external site in a new tab.
				if(temp.get("share_yn").equals("N")){
					action_temp = "window.open('/member/share_yn.jsp', 'vitacampusShare', 'width=600, height=400, top=100, left=300')";
				}else{
					action_temp = "window.open('http://campus.example/', '_blank')";
				}
				session.setAttribute("share_yn", temp.get("share_yn"));


				session.setAttribute("vitacampus_button_act", action_temp);


				// Counts mail addressed to this academy (receiver type A) that has no CHECK_DT,
				// i.e. is unread.
				sql = "SELECT COUNT(RAWID) CNT FROM MAIL_BOX_TRX WHERE RECEIVER_RAWID = ? AND RECEIVER_TYPE_CD = 'A' AND CHECK_DT IS NULL ";
				dataList.clear();
				dataList.add(rawid);
				rowset = das.select(null, sql, dataList);
				if(rowset.size() > 0){
					session.setAttribute("memo_cnt", ((LinkedHashMap)rowset.get(0)).get("cnt"));
				}else{
					session.setAttribute("memo_cnt", "0");
				}


				// Looked up by user id; when no row exists, game_nickname is set to an empty
				// string and game_yn is left unset.
				sql="SELECT GAME_YN, GAME_NICKNAME FROM ACADEMY_MST WHERE USER_ID = ?";
				dataList.clear();
				dataList.add(loginInfo[0]);
				rowset = das.select(null, sql, dataList);

				if(rowset.size()!=0){
					session.setAttribute("game_nickname", ((LinkedHashMap)rowset.get(0)).get("game_nickname"));
					session.setAttribute("game_yn", ((LinkedHashMap)rowset.get(0)).get("game_yn"));
				}else{
					session.setAttribute("game_nickname","");
				}

				// 학원 관리자 로그인 시 학생등록 여부 확인 //
				ArrayList<HashMap<String, String>> no_class = new ArrayList();
				// Lists this academy's active, undeleted, non-tutor students that have no
				// CLASS_USER_LINK_MST row; the outer user_rawid IS NULL keeps only the LEFT JOIN
				// misses.
				sql = "select * from ( SELECT UM.RAWID, USER_RAWID,class_rawid, UM.NAME USER_NAME, UM.USER_ID, to_char(UM.CREATE_DT,'YYYY-MM-DD') CREATE_DT,UM.TELNUM,UM.SHELNUM, AM.RAWID ACADEMY_RAWID, AM.NAME ACADEMY_NAME "
						+ " FROM USER_MST UM     INNER JOIN ACADEMY_MST AM "
						+ "         ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' "
						+ "\t\t AND UM.TUTOR_YN = 'N' and UM.USER_STATUS_CD = '01'     left JOIN CLASS_USER_LINK_MST CL "
						+ "         ON UM.RAWID = CL.USER_RAWID) WHERE ACADEMY_RAWID = ? and user_rawid is null ";
				dataList.clear();
				dataList.add(rawid);
				rowset = das.select(null, sql, dataList);
				// Only user_id is copied into each map, so chk_no_class holds a list of ids for
				// the target page.
				for (int i = 0; i < rowset.size(); i++) {
					HashMap<String, String> temp1 = new HashMap();
					temp1.put("user_id", (String)((LinkedHashMap)rowset.get(i)).get("user_id"));
					no_class.add(temp1);
				}
				req.setAttribute("chk_no_class", no_class);

				// 개인정보 제공 동의 여부 확인
				String sql_shareyn = "";
				// Checks for a consent record whose member and group are both this academy and
				// whose type codes are fixed; its presence alone sets efuture_yn.
				sql_shareyn = "SELECT RAWID"
						+"\tFROM PI_CONSENT_TRX"
						+"\tWHERE MEMBER_RAWID = ?"
						+"\tAND MEMBER_TYPE_CD = ?"
						+"\tAND GROUP_RAWID = ?"
						+"\tAND ORGANIZATION_TYPE_CD = ?"
						+"\tAND PROVIDER_DIVISION_CD = ?"
						+"\t";
				dataList.clear();
				dataList.add(rawid);
				dataList.add("A");
				dataList.add(rawid);
				dataList.add("AC");
				dataList.add("EF");
				rowset.clear();
				rowset = das.select(null, sql_shareyn, dataList);
				if(rowset.size() > 0){
					session.setAttribute("efuture_yn", "Y");
				}else{
					session.setAttribute("efuture_yn", "N");
				}

				session.setAttribute("loginLink",loginLink);
				
				// SessionInfo is stored after all the lookups above have succeeded.
				session.setAttribute("sessionInfo", sessionInfo);
				session.setAttribute("newLMS",temp.get("lms_yn"));
				session.setAttribute("action_yn", temp.get("action_yn"));
			}

		}

	}catch(Exception e) {

		// Any exception is only logged. returnURL keeps the value execute gave it, and attributes
		// already written stay in the session.
		logger.error(e);
	}


	}


	/*********************************************************************************************************
	 *  (파트타임) 관리자,원장 PartTimeLogin
	 *********************************************************************************************************/
	public void partTimeLogin (HttpServletRequest req, String sql, String user_id, String passwd, HttpSession session){

		// Signs in a part-time user from PARTTIME_USER_MST by id and password, builds one Base64
		// launch string for type R and sets a short session record.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();

		// TRUNC drops the time of day on both sides, so an account whose EXPIRE_DT is today at
		// 09:00 can still sign in at 18:00 the same day.
		sql = "SELECT RAWID, NAME, 'Y' RUN_YN FROM PARTTIME_USER_MST WHERE DEL_YN = 'N' AND WORK_PLACE_CD = 'HO' AND TRUNC(EXPIRE_DT) >= TRUNC(SYSDATE) AND USER_ID = ? AND PASSWD = ? ";

		dataList.add(user_id);
		dataList.add(passwd);
		try {
			rowset = das.select(null, sql, dataList);
			String runParam = "";
			if (rowset.size() != 0) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(0);

				// The launch string uses a fixed host and port with type R and mode N, followed by
				// the client address.
				runParam = "203.0.113.50 9090 R " + user_id + " " + passwd + " N " + req.getRemoteAddr();
				runParam = Base64.encode(runParam.getBytes("UTF-8"));

				session.setAttribute("programRunParam", runParam);
				session.setAttribute("user_type", "R");
				session.setAttribute("user_id", user_id);
				session.setAttribute("passwd", passwd);
				session.setAttribute("rawid", temp.get("rawid"));
				session.setAttribute("name", temp.get("name"));
				session.setAttribute("run_yn", temp.get("run_yn"));

			} else {

				// A failed match sends the user to the /pt start page through the result page.
				req.setAttribute("RESULT_MSG","로그인 정보가 올바르지 않거나 재택근무 아이디가 아닙니다.");
				req.setAttribute("LOCATION", "/pt");

				returnURL = "/common/result.jsp";
			}

		}catch (Exception e) {
			logger.error(e);
		}

	}

	/*********************************************************************************************************
	 *  (WT) TeachingTutorLogin
	 *********************************************************************************************************/
	/*
	 * CALL_TUTOR_MST.USER_ID, WRITING_TUTOR_MST.EN_NAME
	 *
	 * WT 회원 Table 이 이원화 되어있으므로, UNION ALL 해서 가져옵니다.
	 */

	public void teachingTutor(HttpServletRequest req, String user_id, String passwd, HttpSession session){

		// Signs in a writing or call tutor by searching two tables at once and storing the first
		// matching row in the session.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		LinkedHashMap temp;

		// Writing tutors are matched by EN_NAME and call tutors by USER_ID. The call tutor branch
		// returns NAME as EN_NAME and S as the tutor type, so both halves have the same four
		// columns for UNION ALL.
		sql = "SELECT RAWID, NAME, EN_NAME, WRITING_TUTOR_TYPE FROM WRITING_TUTOR_MST WHERE EN_NAME = ? AND PASSWD = ? AND DEL_YN = 'N' "   // 라이팅 회원
				+ "UNION ALL "
				+ "SELECT RAWID, NAME, NAME EN_NAME, 'S' FROM CALL_TUTOR_MST WHERE USER_ID = ? AND PASSWD = ? AND DEL_YN = 'N' "; // 콜 회원

		// Four binds, in order: id and password for the writing tutor half, then the same pair for
		// the call tutor half.
		dataList.add(user_id);
		dataList.add(passwd);
		dataList.add(user_id);
		dataList.add(passwd);

		try{
			rowset = das.select(null, sql, dataList);
			if( rowset.size() > 0 ){
				temp = (LinkedHashMap)rowset.get(0);

				session.setAttribute("user_type", "TT");
				session.setAttribute("tutor_type", temp.get("writing_tutor_type")); // WT 회원 구분
				// The session user_id is the row's en_name, so a call tutor's session id is its
				// NAME rather than the id typed in.
				session.setAttribute("user_id", temp.get("en_name"));
				session.setAttribute("rawid", temp.get("rawid"));
				session.setAttribute("name", temp.get("name"));

			}else{

				// The error page returns to /wt.
				req.setAttribute("RESULT_MSG","등록되지 않은 아이디거나 비밀번호가 일치하지 않습니다.");
				req.setAttribute("LOCATION", "/wt");
				returnURL = "/common/result.jsp";
			}


		}
		catch (Exception e) {
			logger.error(e);
		}

	}
	/*********************************************************************************************************
	 *  (관리자) adminLogin
	 *********************************************************************************************************/
	public void adminLogin(HttpServletRequest req, HttpSession session, String user_id, String passwd){

		// Signs in an admin from ADMIN_MST. It accepts usage state N or A only when the row is not
		// deleted, then loads the admin's menu list into the session and points returnURL at the
		// admin index.
		LinkedList<String> dataList = new LinkedList();
		LinkedList rowset = new LinkedList();

		try{
			sql = "SELECT RAWID, IS_USED, FRANCHISE_CD, USER_LEVEL_CD, DEL_YN FROM ADMIN_MST WHERE USER_ID = ? AND PASSWD = ? ";

			dataList.add(user_id);
			dataList.add(passwd);

			rowset = das.select(null, sql, dataList);
			if( rowset.size() == 0 ){

				req.setAttribute("RESULT_MSG","아이디 또는 비밀번호가 틀렸습니다.");
				req.setAttribute("LOCATION", "/admin");
				returnURL = "/common/result.jsp";

			}else{

				Vector<HashMap<String, String>> menuList = new Vector<HashMap<String, String>>();
				// The first row's franchise, level and rawid are read before rowset is reused for
				// the menu query.
				String franchise_cd = (String)((LinkedHashMap)rowset.get(0)).get("franchise_cd");
				String user_level_cd = (String)((LinkedHashMap)rowset.get(0)).get("user_level_cd");
				String rawid = (String)((LinkedHashMap)rowset.get(0)).get("rawid");

				// Usage states N and A are both accepted; any other value gets the unusable-id
				// message.
				if(((LinkedHashMap)rowset.get(0)).get("is_used").equals("N") || ((LinkedHashMap)rowset.get(0)).get("is_used").equals("A")){

					if(((LinkedHashMap)rowset.get(0)).get("del_yn").equals("N")){

						// Menus linked to this admin and marked WEB_YN Y, ordered by
						// DISPLAY_ORDER; that order is kept in menuList.
						sql = "SELECT AM.RAWID, AM.MENU_GROUP, AM.MENU_NAME, AM.WEB_URL, AM.DISPLAY_ORDER, AM.DEPTH FROM ADMIN_MENU_LINK_MST AL " +
								"INNER JOIN ADMIN_MENU_MST AM ON AM.RAWID = AL.ADMIN_MENU_RAWID AND AM.WEB_YN = 'Y' " +
								"WHERE ADMIN_RAWID = ? " +
								"ORDER BY DISPLAY_ORDER";


						dataList.clear();
						dataList.add(rawid);

						rowset = das.select(null, sql, dataList);

						// Each row is copied into a plain String map with six keys, so the session
						// list does not hold the database row objects.
						for(int i=0;i<rowset.size();i++){

							HashMap<String, String> temp = new HashMap<String, String>();
							LinkedHashMap row_temp = (LinkedHashMap)rowset.get(i);

							temp.put("rawid", (String)row_temp.get("rawid"));
							temp.put("menu_group", (String)row_temp.get("menu_group"));
							temp.put("menu_name", (String)row_temp.get("menu_name"));
							temp.put("web_url", (String)row_temp.get("web_url"));
							temp.put("depth", (String)row_temp.get("depth"));
							temp.put("display_order", (String)row_temp.get("display_order"));

							menuList.add(temp);
						}

						session.setAttribute("user_level_cd", user_level_cd);
						session.setAttribute("f_cd", franchise_cd);
						session.setAttribute("menuList", menuList);
						session.setAttribute("rawid", rawid);
						session.setAttribute("user_type", "M");
						session.setAttribute("user_id", user_id);
						session.setAttribute("name", "관리자");
						// SessionInfo takes the admin level and the fixed display name used in the
						// session attributes.
						SessionInfo sessionInfo = new SessionInfo();
						sessionInfo.setAdminLevelCd(user_level_cd);
						sessionInfo.setUserId(user_id);
						sessionInfo.setUserType("M");
						sessionInfo.setUserName("관리자");
						sessionInfo.setUserRawid(Integer.parseInt(rawid));
						sessionInfo.setFranchiseCd(franchise_cd);
						// Only when the configured organization code is SR, the menu list from
						// MemberService for this id and password is also kept in SessionInfo.
						if (AppConfig.getInstance().getOrgCd().equals("SR")) {
							MemberService service = new MemberService();
							AdminMst bean = service.getAdminLoginInfo(user_id, passwd);
							sessionInfo.setCustomSession("menuList", bean.getAdminMenuList());
						}
						session.setAttribute("sessionInfo", sessionInfo);

						// Set only on success; both refusals below use the result page with
						// LOCATION /admin.
						returnURL = "/admin_index.html";

					}else{

						req.setAttribute("RESULT_MSG","사용할 수 없는 아이디입니다.");
						req.setAttribute("LOCATION", "/admin");
						returnURL = "/common/result.jsp";
					}
				}else{

					req.setAttribute("RESULT_MSG","사용할 수 없는 아이디입니다.");
					req.setAttribute("LOCATION", "/admin");
					returnURL = "/common/result.jsp";
				}
			}
		}catch(Exception e){
			 logger.error(e);
		}

	}
	/*********************************************************************************************************
	 *  (트리 강사, 팀장) TutorLogin
	 *********************************************************************************************************/

	public void tutorLogin(HttpServletRequest req, HttpSession session, String[] loginInfo){

		// Signs in a tutor. The authority code splits tutors into AT (01) and T, and only AT
		// logins also collect the academy's students without a class. The method then builds
		// launch strings, session flags, mail and game data and a flag for ids shared with other
		// account types.
		LinkedList<String> dataList = new LinkedList();
		LinkedList rowset = new LinkedList();

		// DEBUG_USER_MST is matched with LIKE '%T', so no placeholder is needed for it. RUN_YN is
		// Y only for an approved academy and tutor status 01. SM_COUPON_YN also depends on
		// TUTOR_AUTH_CD.
		sql = "SELECT AM.RAWID ACADEMY_RAWID, DECODE (ACPM.TOT_PRICE, NULL, '0', ACPM.TOT_PRICE) TOT_PRICE, AM.IS_USED, AM.USE_ACAMAN_YN, AM.TEMP_ACAMAN_YN, TM.RAWID, TM.NAME, TM.TUTOR_AUTH_CD, "
				+ "CASE WHEN TO_CHAR(SYSDATE, 'HH24MISS') - ? > 0 THEN 'N' ELSE 'Y' END loginTime, AM.FRANCHISE_CD, CASE "
				+ "\tWHEN AM.TEXTBOOK_MEMBER_START IS NOT NULL AND SYSDATE >= AM.TEXTBOOK_MEMBER_START AND "
				+ "\tSYSDATE <= AM.TEXTBOOK_MEMBER_END THEN 'Y' "
				+ "\tELSE 'N' END TEXTBOOK_USE_YN, TM.SHARE_YN, NVL(DU.DEBUG_YN, 'N') DEBUG_YN, NVL(DU.PREVIEW_YN, 'N') PREVIEW_YN, CASE"
				+ "\tWHEN AM.IS_USED = 'A' AND TM.TUTOR_STATUS_CD = '01' THEN 'Y' "
				+ "\tELSE 'N' END RUN_YN, CASE "
				+ "\t WHEN AM.SM_COUPON_YN = 'Y' AND AM.PAY_CD != 'M' AND (TM.TUTOR_AUTH_CD = '01' OR TM.TUTOR_AUTH_CD = '00') THEN 'Y' "
				+ "\t WHEN AM.SM_COUPON_START_DT IS NOT NULL AND AM.PAY_CD != 'M' AND TM.TUTOR_AUTH_CD = '01' THEN 'M' "
				+ "\t ELSE 'N' END SM_COUPON_YN, CASE "
				+ "\t WHEN AM.PAY_CD = 'M' AND AM.SM_COUPON_YN = 'N' THEN 'Y' "
				+ "\t ELSE 'N' END SM_MONTH_YN,"
				+ "AM.IS_USED, AI.HOMEPAGE_YN, AI.HOMEPAGE_YN2, TM.HOMEPAGE_SHARE_YN, TM.SHELNUM, AM.USER_ID ACADEMY_ID, "
				+ "DECODE (AT.RAWID,NULL,'N','Y') SMMULTIPC,  "
				+ "DECODE (NR.RAWID, NULL, 'N', NR.CATEGORY) NR_USE, "
				+ "DECODE (NL.RAWID, NULL, 'N', NL.CATEGORY) NL_USE, "
				+ "TO_CHAR(NR.CREATE_DT,'YYYY-MM-DD') NR_START_DT,TO_CHAR(NL.CREATE_DT,'YYYY-MM-DD') NL_START_DT, "
				+ "CASE WHEN TO_CHAR (NR.CREATE_DT, 'YYYY-MM-DD') "
				+ "<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END NR_START_YN,"
				+ " CASE WHEN TO_CHAR (NL.CREATE_DT, 'YYYY-MM-DD') "
				+ "<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END NL_START_YN,"
				+ " DECODE (MIDNR.RAWID, NULL, 'N', MIDNR.CATEGORY) MID_NR_USE,"
				+ " DECODE (MIDNL.RAWID, NULL, 'N', MIDNL.CATEGORY) MID_NL_USE,"
				+ " TO_CHAR(MIDNR.CREATE_DT,'YYYY-MM-DD') MID_NR_START_DT,"
				+ "TO_CHAR(MIDNL.CREATE_DT,'YYYY-MM-DD') MID_NL_START_DT,"
				+ " CASE WHEN TO_CHAR (MIDNR.CREATE_DT, 'YYYY-MM-DD') "
				+ "<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END MID_NR_START_YN,"
				+ " CASE WHEN TO_CHAR (MIDNL.CREATE_DT, 'YYYY-MM-DD') "
				+ "<= TO_CHAR (SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END MID_NL_START_YN,"
				+ " AM.ORGANIZATION_TYPE_CD, AM.CHARGE_TYPE_CD, "
				+ "BM.RAWID NOTICE_RAWID, BM2.RAWID ALLIM_RAWID,"
				+ " NVL(AD.USER_ID,'') AD_USER_ID, NVL(UD.USER_ID,'') UD_USER_ID,"
				+ " AM.BUSINESS_CD,AM.LOGO_USE_YN, AM.BOARD_USE_YN, AM.NEWS_SNS_BOARD_RAWID, AM.LMS_YN, NVL(AM.FREE_MENU_YN,'Y') FREE_MENU_YN, NVL(AM.BOOK_FREE_YN,'Y') BOOK_FREE_YN, "
				+ " NVL(AD.ACTION_YN,'N') ACTION_YN, "
				+"\nAM.PRODUCT_GROUP_CD \nFROM TUTOR_MST TM"
				+ " LEFT JOIN DEBUG_USER_MST DU ON DU.USER_ID = TM.USER_ID AND DU.USER_TYPE_CD LIKE '%T'" 
				+ "INNER JOIN ACADEMY_MST AM ON AM.RAWID = TM.ACADEMY_RAWID AND "
				+ "(AM.FRANCHISE_CD = ? OR AM.FRANCHISE_CD = ? OR AM.FRANCHISE_CD = ?  "
				+ "OR AM.FRANCHISE_CD IN(select CODE from code_mst where category = 'FRANCHISE_CD' AND code_order >500)) "
				/* 메인화면 학교공지 */
				+ "LEFT JOIN ACADEMY_SUPPORT_INFO AI ON AI.ACADEMY_RAWID = AM.RAWID "
				/* 멀티피시 사용 여부 */
				+ "LEFT JOIN ACADEMY_TEST_MST AT ON AT.ACADEMY_RAWID = AM.RAWID AND CATEGORY = 'SMMULTIPC' AND USE_YN = 'Y' "
				/* 신개념 리딩, 리스닝 사용 여부 */
				+ "LEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = AM.RAWID AND NR.CATEGORY = 'NEWLEARNING' AND NR.USE_YN = 'Y' "
				+ "LEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = AM.RAWID AND NL.CATEGORY = 'NEWLISTENING' AND NL.USE_YN = 'Y' "
				+ "LEFT JOIN ACADEMY_TEST_MST MIDNR ON MIDNR.ACADEMY_RAWID = AM.RAWID AND MIDNR.CATEGORY = 'NEWLEARNINGMID' AND MIDNR.USE_YN = 'Y' "
				+ "LEFT JOIN ACADEMY_TEST_MST MIDNL ON MIDNL.ACADEMY_RAWID = AM.RAWID AND MIDNL.CATEGORY = 'NEWLISTENINGMID' AND MIDNL.USE_YN = 'Y' "
				+ "LEFT JOIN BOARD_MST BM ON BM.ACADEMY_RAWID = AM.RAWID AND BM.BOARD_TITLE LIKE '학교공지%' "
				+ "LEFT JOIN BOARD_MST BM2 ON BM2.ACADEMY_RAWID = AM.RAWID AND BM2.BOARD_TITLE LIKE '알림장%' "
				/* 같은 아이디의 학원/학생 계정 */
				+ "LEFT JOIN ACADEMY_MST AD ON AD.USER_ID = TM.USER_ID "
				+ "LEFT JOIN USER_MST UD ON UD.USER_ID = TM.USER_ID "
				/*캐시 및 과금 여부*/
				+ "LEFT JOIN ACADEMY_CASH_PRODUCT_MST ACPM ON ACPM.ACADEMY_RAWID = AM.RAWID "
				+ "WHERE TM.USER_ID = ? AND TM.PASSWD = ? ";

		// Bind order: clock, the franchise codes N, BB and LE, then user id and password.
		dataList.add(loginInfo[2]);
		dataList.add("N");
		dataList.add("BB");
		dataList.add("LE");
		dataList.add(loginInfo[0]);
		dataList.add(loginInfo[1]);

		try {
			rowset = das.select(null, sql, dataList);
			if(rowset.size() == 0){
				req.setAttribute("RESULT_MSG","존재하지 않는 아이디 혹은 비밀번호가 틀렸습니다.");
				if(loginLink.equals("MB")){
					req.setAttribute("LOCATION", "/mobile");
				}else{
					req.setAttribute("LOCATION", "/");
				}
				returnURL = "/common/result.jsp";
			} else {
				LinkedHashMap temp = (LinkedHashMap)rowset.get(0);

				if(!temp.get("is_used").equals("A")){

					req.setAttribute("RESULT_MSG","학원 미승인으로 사용할 수 없습니다.");
					if(loginLink.equals("MB")){
						req.setAttribute("LOCATION", "/mobile");
					}else{
						req.setAttribute("LOCATION", "/");
					}
					returnURL = "/common/result.jsp";

				}
				else if(temp.get("logintime").equals("N") && !loginLink.equals("MB"))  // mobile에선 logintime 사용 안함
				{
					// The clock check is skipped on the mobile path, but this message always
					// returns to /, even for mobile users.
					req.setAttribute("RESULT_MSG","올바른 경로로 로그인 해주세요.");
					req.setAttribute("LOCATION", "/");
					returnURL = "/common/result.jsp";
				} else {

					// Read before rowset and dataList are reused for the class lookup; these
					// values feed the session and SessionInfo.
					String academy_rawid = (String)temp.get("academy_rawid");
					String rawid = (String)temp.get("rawid");

					String user_type = "";
					String runParam = "";
					String runParam_leveltest = ""; // 레벨테스트
					String action_temp = "";


					String smClassParams = ""; // smclass
					String smClassParams_pm = ""; // smclass

					InetAddress ia = InetAddress.getLocalHost();
					String local_host = ia.getHostAddress();

					// 강사, 팀장회원 구분
					if(temp.get("tutor_auth_cd").equals("01")){

						// Only tutors with authority 01 get user type AT and the no-class student
						// list; all others stay T.
						ArrayList<HashMap<String, String>> no_class = new ArrayList();
						user_type = "AT";
						sql = "select * from ( SELECT UM.RAWID, USER_RAWID,class_rawid, UM.NAME USER_NAME, UM.USER_ID, to_char(UM.CREATE_DT,'YYYY-MM-DD') CREATE_DT,UM.TELNUM,UM.SHELNUM, AM.RAWID ACADEMY_RAWID, AM.NAME ACADEMY_NAME "
								+ " FROM USER_MST UM     INNER JOIN ACADEMY_MST AM "
								+ "         ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' "
								+ "\t\t AND UM.TUTOR_YN = 'N' and UM.USER_STATUS_CD= '01'     left JOIN CLASS_USER_LINK_MST CL "
								+ "         ON UM.RAWID = CL.USER_RAWID) WHERE ACADEMY_RAWID = ? and user_rawid is null ";
						dataList.clear();
						dataList.add(academy_rawid);
						rowset = das.select(null, sql, dataList);
						// Unlike the academy helper, whole rows go into chk_no_class, so the
						// target page sees every selected column, not just user_id.
						for (int i = 0; i < rowset.size(); i++) {
							LinkedHashMap temp1 = (LinkedHashMap)rowset.get(i);
							temp1.put("user_id", (String)temp1.get("user_id"));
							no_class.add(temp1);
						}
						req.setAttribute("chk_no_class", no_class);

					} else{
						user_type = "T";
					}


					if (local_host.indexOf("192.168.0.240")!= -1){
						runParam = "203.0.113.40 9090 " + user_type + " " + loginInfo[0] + " " + loginInfo[1] + " N " + req.getRemoteAddr();
						runParam_leveltest = "192.168.0.240 9090 " + user_type + " " + loginInfo[0] + " " + loginInfo[1] + " LEVELTEST "+ req.getRemoteAddr();
						// The class launch strings always carry T, even when user_type is AT.
						smClassParams = "203.0.113.20 52001 T " + loginInfo[0] + " " + loginInfo[1] + " NR " + req.getRemoteAddr();
						smClassParams_pm = "203.0.113.20 52001 T " + loginInfo[0] + " " + loginInfo[1] + " PM " + req.getRemoteAddr();

					}else if (local_host.indexOf("192.168.0") != -1)
					{
						runParam = local_host + " 9090 "+ user_type + " " + loginInfo[0] + " " + loginInfo[1] + " N " + req.getRemoteAddr();
						runParam_leveltest = "203.0.113.40 9090 " + user_type + " " + loginInfo[0] + " " + loginInfo[1] + " LEVELTEST "+ req.getRemoteAddr();
						smClassParams = "203.0.113.20 52001 T " + loginInfo[0] + " " + loginInfo[1] + " NR " + req.getRemoteAddr();
						smClassParams_pm = "203.0.113.20 52001 T " + loginInfo[0] + " " + loginInfo[1] + " PM " + req.getRemoteAddr();
					}
					else {
						// Outside the 192.168.0 range both strings use the local address, with one
						// address swapped as in academyLogin.
						String host = local_host.equals("203.0.113.30") ? "203.0.113.31" : local_host;

						runParam = host + " 9090 "+ user_type + " " + loginInfo[0] + " " + loginInfo[1] + " N " + req.getRemoteAddr();
						runParam_leveltest = host + " 9090 " + user_type + " " + loginInfo[0] + " " + loginInfo[1] + " LEVELTEST "+ req.getRemoteAddr();
						smClassParams = "203.0.113.20 52001 T " + loginInfo[0] + " " + loginInfo[1] + " NR " + req.getRemoteAddr();
						smClassParams_pm = "203.0.113.20 52001 T " + loginInfo[0] + " " + loginInfo[1] + " PM " + req.getRemoteAddr();
					}

					runParam = Base64.encode(runParam.getBytes("UTF-8"));
					runParam_leveltest = Base64.encode(runParam_leveltest.getBytes("UTF-8"));
					smClassParams = Base64.encode(smClassParams.getBytes("UTF-8"));
					smClassParams_pm = Base64.encode(smClassParams_pm.getBytes("UTF-8"));

					session.setAttribute("programRunParam", runParam);
					session.setAttribute("LevelTestRunParam", runParam_leveltest);
					session.setAttribute("smClassParam", smClassParams);
					session.setAttribute("smClassParams_pm", smClassParams_pm);

					session.setAttribute("user_id", loginInfo[0]);
					session.setAttribute("user_pw", loginInfo[1]);
					session.setAttribute("rawid", rawid);
					session.setAttribute("name", temp.get("name"));
					session.setAttribute("academy_rawid", academy_rawid);
					// Stores AT or T as decided above, matching the type written into the launch
					// strings.
					session.setAttribute("user_type", user_type);
					session.setAttribute("f_cd", temp.get("franchise_cd"));
					session.setAttribute("textbook_use_yn", temp.get("textbook_use_yn")); // OZ 교재 사용 여부 (응용부 메뉴바 활용)
					session.setAttribute("run_yn", temp.get("run_yn"));
					session.setAttribute("use_acaman_yn", temp.get("use_acaman_yn"));

					session.setAttribute("coupon_yn", temp.get("sm_coupon_yn"));
					session.setAttribute("month_yn", temp.get("sm_month_yn"));
					session.setAttribute("is_used", temp.get("is_used"));
					session.setAttribute("demo", "N");
					session.setAttribute("temp_acaman_yn", temp.get("temp_acaman_yn")); // 임시 아카맨 사용여부
					
					session.setAttribute("price", temp.get("tot_price"));
					session.setAttribute("product_group_cd", temp.get("product_group_cd"));

					session.setAttribute("homepage_yn", temp.get("homepage_yn"));
					session.setAttribute("homepage_yn2", temp.get("homepage_yn2"));
					session.setAttribute("homepage_share_yn", temp.get("homepage_share_yn"));
					// Tutors have no separate cell column, so SHELNUM fills cell_number.
					session.setAttribute("cell_number", temp.get("shelnum"));//tutor는 핸드폰번호로...

					/* 멀티피시 테스트 */
					session.setAttribute("academy_id", temp.get("academy_id"));//멀티피시 1:1
					session.setAttribute("smmultipc", temp.get("smmultipc"));
					/* 신개념 리딩, 리스닝 사용 여부 */
					session.setAttribute("nr_use", temp.get("nr_use"));// 신개념  리딩  사용 여부
					session.setAttribute("nr_start_dt", temp.get("nr_start_dt"));//신개념  리딩 사용 시작일자
					session.setAttribute("nl_use", temp.get("nl_use"));// 신개념 리스닝 사용 여부
					session.setAttribute("nl_start_dt", temp.get("nl_start_dt"));//신개념 리스닝 사용 시작일자
					session.setAttribute("mid_nr_use", temp.get("mid_nr_use"));//중등 신개념 리딩 사용 여부
					session.setAttribute("mid_nr_start_dt", temp.get("mid_nr_start_dt"));//중등 신개념 리딩 사용 시작 일자
					session.setAttribute("mid_nl_use", temp.get("mid_nl_use"));//중등 신개념 리스닝 사용 여부
					session.setAttribute("mid_nl_start_dt", temp.get("mid_nl_start_dt"));//중등 신개념 리스닝 사용 시작 일자
					session.setAttribute("allim_board_rawid", temp.get("allim_rawid")); // 알림장 게시판 rawid
					session.setAttribute("noticeRawid", temp.get("notice_rawid")); // 공지사항 rawid

					session.setAttribute("nr_start_yn", temp.get("nr_start_yn"));//신개념 리딩 시작 여부
					session.setAttribute("nl_start_yn", temp.get("nl_start_yn"));//신개념 리스닝 시작 여부
					session.setAttribute("mid_nr_start_yn", temp.get("mid_nr_start_yn"));//중등 신개념 리딩 시작 여부
					session.setAttribute("mid_nl_start_yn", temp.get("mid_nl_start_yn"));//중등 신개념 리스닝 시작 여부

					session.setAttribute("business_cd", temp.get("business_cd")); //비즈니스 구분
					session.setAttribute("logo_use_yn", temp.get("logo_use_yn")); //원퍼플, 로고 사용 여부 (응용부 nav바 활용)
					session.setAttribute("board_use_yn", temp.get("board_use_yn"));
					session.setAttribute("news_sns_board_rawid", temp.get("news_sns_board_rawid")); // news_sns rawid
					session.setAttribute("org_type", temp.get("organization_type_cd"));
					session.setAttribute("newLMS", temp.get("lms_yn"));
					session.setAttribute("free_menu_yn", temp.get("free_menu_yn"));
					session.setAttribute("loginLink",loginLink);
					session.setAttribute("book_free_yn", temp.get("book_free_yn"));
					
					SessionInfo sessionInfo = new SessionInfo();
					sessionInfo.setRunParam(runParam);
					sessionInfo.setUserId(loginInfo[0]);
					sessionInfo.setUserType(user_type);
					sessionInfo.setUserName((String)temp.get("name"));
					sessionInfo.setUserRawid(Integer.parseInt(rawid));
					sessionInfo.setFranchiseCd((String)temp.get("franchise_cd"));
					sessionInfo.setAttachedRawid(Integer.parseInt(academy_rawid));
					sessionInfo.setPasswd(loginInfo[1]);
					sessionInfo.setCustomSession("textbook_use_yn", temp.get("textbook_use_yn"));
					sessionInfo.setCustomSession("org_cd", temp.get("organization_type_cd"));
					sessionInfo.setCustomSession("shelnum", temp.get("shelnum"));
					sessionInfo.setCustomSession("charge_type_cd", temp.get("charge_type_cd"));

					if(temp.get("debug_yn").equals("Y")) {
						session.setAttribute("debug_yn", temp.get("debug_yn"));
					}

					if(temp.get("preview_yn").equals("Y")) {
						session.setAttribute("preview_yn", temp.get("preview_yn"));	
					}
					

					if(temp.get("share_yn").equals("N")){
						action_temp = "window.open('/member/share_yn.jsp', 'vitacampusShare', 'width=600, height=400, top=100, left=300')";
					}else{
						action_temp = "window.open('http://campus.example/', '_blank')";
					}
					session.setAttribute("share_yn", temp.get("share_yn"));


					session.setAttribute("vitacampus_button_act", action_temp);
					sessionInfo.setCustomSession("share_yn", temp.get("share_yn"));

					// Same unread-mail count as for academies, but for receiver type T.
					sql = "SELECT COUNT(RAWID) CNT FROM MAIL_BOX_TRX WHERE RECEIVER_RAWID = ? AND RECEIVER_TYPE_CD = 'T'  AND CHECK_DT IS NULL ";
					dataList.clear();
					dataList.add(rawid);

					rowset = das.select(null, sql, dataList);
					if(rowset.size() != 0){
						session.setAttribute("memo_cnt", ((LinkedHashMap)rowset.get(0)).get("cnt"));
					}else{
						session.setAttribute("memo_cnt", "0");
					}


					// Game settings come from the tutor's own nickname and the academy's GAME_YN;
					// with no row, only an empty nickname is set.
					sql="SELECT AM.GAME_YN, TM.GAME_NICKNAME FROM TUTOR_MST TM "
							+" INNER JOIN ACADEMY_MST AM ON TM.ACADEMY_RAWID =AM.RAWID WHERE TM.USER_ID = ?";
					dataList.clear();
					dataList.add(loginInfo[0]);
					rowset = das.select(null, sql, dataList);


					if(rowset.size()!=0){
						session.setAttribute("game_nickname",	((LinkedHashMap)rowset.get(0)).get("game_nickname"));
						session.setAttribute("game_yn",	((LinkedHashMap)rowset.get(0)).get("game_yn"));
					}else{
						session.setAttribute("game_nickname","");
					}
					
					session.setAttribute("sessionInfo", sessionInfo);
					
					// deple is Y when an ACADEMY_MST or USER_MST row uses the same USER_ID as this
					// tutor, as the AD and UD joins report.
					if(!temp.get("ad_user_id").equals("") || !temp.get("ud_user_id").equals("")) {
						session.setAttribute("deple", "Y");
					}else {
						session.setAttribute("deple", "N");
					}
					
					session.setAttribute("action_yn", temp.get("action_yn"));
				}

			}

		}catch(Exception e){
			// Any exception is only logged; returnURL and the session keep whatever this call had
			// set so far.
			logger.error(e);
		}

	}


}
