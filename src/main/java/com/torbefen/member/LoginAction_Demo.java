/*
 * Handles a login request for an academy account and sets up a fresh session on success. execute
 * sets the request encoding, reads and normalises the credentials, opens a DAS3 handle, replaces
 * any existing session with a new one and then calls demoLogin. demoLogin runs the credential
 * query and several follow-up queries through that handle, fills the session and request with the
 * results and records the page to show in returnURL. execute then forwards to that page. das, sql
 * and returnURL are instance fields shared by both methods, so demoLogin depends on execute having
 * assigned das first.
 */
package com.torbefen.member;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.ServerTime;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/*
 * 로그인 처리 클래스
 * 요청 정보를 이용하여 로그인 처리함
 * Session 관리 업무도 함께 처리됨
 */
public class LoginAction_Demo implements Command{
	/**
	 * Target page for the forward. execute resets it to the login page, demoLogin overwrites it
	 * with a result, success or error page, and execute reads it back after the call.
	 */
	private String returnURL = "" ;
	private String org_type_cd = "" ;
	/**
	 * Assigned anew on every execute call; demoLogin reads it and does not create its own.
	 */
	private DAS3 das = null ;
	private	Logger  logger = Logger.getLogger(this.getClass());
	/**
	 * Reused in turn for each query in demoLogin, so each select must run before the next query
	 * text is assigned.
	 */
	private String sql = "" ;
	/**
	 * These time fields are evaluated once, when the object is constructed, not on each request.
	 */
	ServerTime st = new ServerTime();
	int year = st.getCurrentYear();  
    
    String month = st.getCurrentMonthByString();  
    String date = st.getCurrentDateByString();

	String today = year+"-"+month+"-"+date;
	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		
		try{
			// Must run before any getParameter call, or multibyte ids and passwords would not be
			// decoded as UTF-8; on failure the request goes straight to the error page.
			req.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e){
			logger.error(e);
			req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		HttpSession session = req.getSession();
		String user_id="";
		String passwd="";
		// A missing parameter becomes an empty string, and surrounding spaces are trimmed from
		// both the id and the password before the lookup.
		user_id = (req.getParameter("user_id")!=null) ? req.getParameter("user_id").trim() : "";
		passwd = (req.getParameter("passwd")!=null) ? req.getParameter("passwd").trim() : "";
		// Not trimmed, unlike the credentials; an absent parameter defaults to "AC".
		org_type_cd = (req.getParameter("org_type")==null) ? "AC" : req.getParameter("org_type");

		session.setMaxInactiveInterval(1800);//세션 30분 유지

		returnURL = "/common/login.jsp";//기본 URL 설정

		try{
			// The database name comes from AppConfig; if the handle cannot be built, the user is
			// sent to "/" with an error message and no login is attempted.
			das = new DAS3(AppConfig.getInstance().getDBName());
		}catch(Exception e){
			logger.error(e);
			req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/");
			return forward;
		}
		// Only logs the earlier login to standard output; the old session is dropped below whether
		// or not this branch runs.
		if(session.getAttribute("user_type")!=null)
		{
			System.out.println("===================================================");
			System.out.println("This ID already logined!!");
			System.out.println("Now login user type : " + session.getAttribute("user_type"));
			System.out.println("Now login user id   : " + session.getAttribute("user_id"));
			System.out.println("A existing logined information waw invalidated!!");
			System.out.println("===================================================");
		}
		// Invalidating and calling getSession again yields a new, empty session, so no attribute
		// from an earlier login survives; the timeout is set again because it belonged to the
		// discarded session.
		session.invalidate();
		session = req.getSession();
		session.setMaxInactiveInterval(1800);//세션 30분 유지
		
		// demoLogin reports its outcome only through returnURL and request attributes; the forward
		// is server side, so those request attributes reach the page.
		demoLogin(req,session,user_id, passwd);
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
	
	/**
	 * Looks up the account, and on success fills the session with account flags, encoded launch
	 * parameters and counts; on failure it sets a message and returnURL. Any exception invalidates
	 * the session and selects the error page.
	 */
	public void demoLogin(HttpServletRequest req,HttpSession session,String user_id, String passwd)
	{

		SessionInfo sessionInfo = new SessionInfo();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();

		// The six placeholders take, in order: the debug user type, user id, password and three
		// franchise codes. A franchise also passes if it is listed in code_mst under FRANCHISE_CD
		// with code_order above 500. Example: PAY_CD 'M', SM_COUPON_YN 'N' and no coupon start
		// date give SM_COUPON_YN 'N' and SM_MONTH_YN 'Y'. A null PAY_CD never reaches the 'M'
		// branch, because a comparison with null is not true in SQL.
		sql = "SELECT AM.RAWID, AM.NAME, AM.IS_USED, AM.FRANCHISE_CD, AM.TEL_NUMBER, DU.ADMIN_YN, NVL(DU.DEBUG_YN, 'N') DEBUG_YN, NVL(DU.PREVIEW_YN, 'N') PREVIEW_YN, "
				+ "AM.PRESIDENT, CASE	" 
				+ "WHEN AM.TEXTBOOK_MEMBER_START IS NOT NULL AND SYSDATE >= AM.TEXTBOOK_MEMBER_START AND 	SYSDATE <= AM.TEXTBOOK_MEMBER_END THEN 'Y' 	ELSE 'N' END TEXTBOOK_USE_YN, " 
				+ "AM.SHARE_YN, CASE  " 
				+ "WHEN SM_COUPON_YN = 'Y' AND (AM.PAY_CD != 'M' OR AM.PAY_CD IS NULL) THEN 'Y' 	 " 
				+ "WHEN SM_COUPON_START_DT IS NOT NULL AND AM.PAY_CD != 'M' THEN 'M' 	 ELSE 'N' END SM_COUPON_YN, " 
				+ "CASE 	 WHEN AM.PAY_CD = 'M' AND SM_COUPON_YN = 'N' AND SM_COUPON_START_DT IS NULL THEN 'Y' 	 ELSE 'N' END SM_MONTH_YN,"
				+ "AM.IS_USED, AI.HOMEPAGE_YN,AI.HOMEPAGE_YN2, AI.HOMEPAGE_SHARE_YN, AM.CELL_NUMBER, DECODE (AT.RAWID,NULL,'N','Y') SMMULTIPC, "
				+ "DECODE (NR.RAWID, NULL, 'N', NR.CATEGORY) NR_USE,"
		        + "DECODE (NL.RAWID, NULL, 'N', NL.CATEGORY) NL_USE,"
		        + "TO_CHAR(NR.CREATE_DT,'YYYY-MM-DD') NR_START_DT, TO_CHAR(NL.CREATE_DT,'YYYY-MM-DD') NL_START_DT, AM.ORGANIZATION_TYPE_CD, AM.CHARGE_TYPE_CD, "
		        + "BM.RAWID NOTICE_RAWID, BM2.RAWID ALLIM_RAWID, DECODE (MIDNR.RAWID, NULL, 'N', MIDNR.CATEGORY) MID_NR_USE,"
		        + "DECODE (MIDNL.RAWID, NULL, 'N', MIDNL.CATEGORY) MID_NL_USE,"
		        + "TO_CHAR(MIDNR.CREATE_DT,'YYYY-MM-DD') MID_NR_START_DT, TO_CHAR(MIDNL.CREATE_DT,'YYYY-MM-DD') MID_NL_START_DT, AM.ACTION_YN FROM ACADEMY_MST AM LEFT JOIN DEBUG_USER_MST DU ON DU.USER_ID = AM.USER_ID "
				+ "AND DU.USER_TYPE_CD = ? LEFT JOIN ACADEMY_SUPPORT_INFO AI ON AI.ACADEMY_RAWID = AM.RAWID "
				+ "LEFT JOIN ACADEMY_TEST_MST AT ON AT.ACADEMY_RAWID = AM.RAWID AND CATEGORY = 'SMMULTIPC' AND USE_YN = 'Y' "
				+ "LEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = AM.RAWID AND NR.CATEGORY = 'NEWLEARNING' AND NR.USE_YN = 'Y' "
				+ "LEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = AM.RAWID AND NL.CATEGORY = 'NEWLISTENING' AND NL.USE_YN = 'Y' "
				+ "LEFT JOIN ACADEMY_TEST_MST MIDNR ON MIDNR.ACADEMY_RAWID = AM.RAWID AND MIDNR.CATEGORY = 'NEWLEARNINGMID' AND MIDNR.USE_YN = 'Y' "
			    + "LEFT JOIN ACADEMY_TEST_MST MIDNL ON MIDNL.ACADEMY_RAWID = AM.RAWID AND MIDNL.CATEGORY = 'NEWLISTENINGMID' AND MIDNL.USE_YN = 'Y' " 
		        + "LEFT JOIN BOARD_MST BM ON BM.ACADEMY_RAWID = AM.RAWID AND BM.BOARD_TITLE LIKE '학교공지%' "
			    + "LEFT JOIN BOARD_MST BM2 ON BM2.ACADEMY_RAWID = AM.RAWID AND BM2.BOARD_TITLE LIKE '알림장%' "
			    + "WHERE AM.USER_ID = ? AND AM.PASSWD = ?"
			    + " AND (AM.FRANCHISE_CD = ? OR AM.FRANCHISE_CD = ? OR AM.FRANCHISE_CD = ? "
			    + " OR AM.FRANCHISE_CD IN(select CODE from code_mst where category = 'FRANCHISE_CD' AND code_order >500)) ";

		// The order must match the placeholders above: "A" binds DU.USER_TYPE_CD, and the last
		// three values are the franchise codes.
		dataList.add("A");
		dataList.add(user_id);
		dataList.add(passwd);
		dataList.add("N");
		dataList.add("BB");
		dataList.add("LE");
		
		try {
			// No row means an unknown id or a wrong password; only the first row is used if the
			// joins return several. Row maps are read with lowercase column names.
			rowset = das.select(null, sql, dataList);
			if(rowset.size()==0){
				req.setAttribute("RESULT_MSG", "존재하지 않는 아이디 혹은 비밀번호가 틀렸습니다.");
				req.setAttribute("LOCATION", "/");
				returnURL = "/common/result.jsp";
			}else{
				LinkedHashMap temp = (LinkedHashMap)rowset.get(0);
				// Only status "A" may log in. A null status throws here, so the catch below shows
				// the error page.
				if(!temp.get("is_used").equals("A")){
					req.setAttribute("RESULT_MSG", "학원 미승인으로 사용할 수 없습니다.");
					req.setAttribute("LOCATION", "/");
					returnURL = "/common/result.jsp";
				}else{

					String rawid = (String)temp.get("rawid");
					String runParam = "";
					String runParam_leveltest = "";
					String action_temp = "";
					String smClassParams = "";
					String smClassParams_pm = "";
					String smWritingParams="";
					// The server's own address picks one of three branches: a specific test host,
					// any other address on the internal prefix, or everything else. Each parameter
					// string is space separated: host, port, mode letter, user id, password,
					// program code and client address.
					String local_host = InetAddress.getLocalHost().getHostAddress();
					if(local_host.indexOf("192.168.0.240")!=-1)//test
					{
						runParam = "192.168.0.240 9090 A "+user_id+" "+passwd+" N "+req.getRemoteAddr();//교재 framework
						runParam_leveltest = "192.168.0.240 9090 A "+user_id+" "+passwd+" LEVELTEST "+req.getRemoteAddr();//leveltest framework		
						smClassParams = "203.0.113.10 52001 A "+user_id+" "+passwd+" NR "+req.getRemoteAddr();//smclass 년령별 framwork
						smClassParams_pm = "203.0.113.10 52001 A "+user_id+" "+passwd+" PM "+req.getRemoteAddr();//smclass 년령별 framwork
						smWritingParams = local_host+" 9090 S "+user_id+" "+passwd+" ENGLISHWRITING "+req.getRemoteAddr();//영쓰기
					}
					else if(local_host.indexOf("192.168.0")!=-1)//meng 내부서버
					{
						runParam = local_host+" 9090 A "+user_id+" "+passwd+" N "+req.getRemoteAddr();//교재 framework
						runParam_leveltest = local_host+" 9090 A "+user_id+" "+passwd+" LEVELTEST "+req.getRemoteAddr();//leveltest framework
						smClassParams = "203.0.113.10 52001 A "+user_id+" "+passwd+" NR "+req.getRemoteAddr();//smclass 년령별 framwork
						smClassParams_pm = "203.0.113.10 52001 A "+user_id+" "+passwd+" PM "+req.getRemoteAddr();//smclass 년령별 framwork
						smWritingParams = local_host+" 9090 S "+user_id+" "+passwd+" ENGLISHWRITING "+req.getRemoteAddr();//영쓰기 	
					}
					else //real
					{
						// One server address is replaced by another before it goes into the
						// parameters. In this branch smWritingParams stays empty, so it encodes to
						// an empty string.
						local_host = local_host.equals("203.0.113.20") ? "203.0.113.21" : local_host;
						runParam = local_host+" 9090 D "+user_id+" "+passwd+" N "+req.getRemoteAddr();//교재 framework 
						runParam_leveltest =local_host+" 9090 D "+user_id+" "+passwd+" LEVELTEST "+req.getRemoteAddr();//leveltest framework			
						smClassParams = "203.0.113.10 52001 A "+user_id+" "+passwd+" NR "+req.getRemoteAddr();//smclass 년령별 framwork
						smClassParams_pm = "203.0.113.10 52001 A "+user_id+" "+passwd+" PM "+req.getRemoteAddr();//smclass 년령별 framwork
					}

					// Each string is Base64 encoded from its UTF-8 bytes; only the encoded forms
					// are stored in the session and in sessionInfo.
					runParam = Base64.encode(runParam.getBytes("UTF-8"));
					runParam_leveltest = Base64.encode(runParam_leveltest.getBytes("UTF-8"));
					smClassParams = Base64.encode(smClassParams.getBytes("UTF-8"));
					smClassParams_pm = Base64.encode(smClassParams_pm.getBytes("UTF-8"));
					smWritingParams = Base64.encode(smWritingParams.getBytes("UTF-8"));//영쓰기

					session.setAttribute("LevelTestRunParam",runParam_leveltest);
					session.setAttribute("programRunParam",runParam);
					session.setAttribute("smClassParam",smClassParams);
					session.setAttribute("smClassParams_pm",smClassParams_pm);
					session.setAttribute("user_type", "A");
					session.setAttribute("user_id", user_id);
					session.setAttribute("user_pw", passwd);
					session.setAttribute("rawid", rawid);
					session.setAttribute("academy_rawid",rawid);
					session.setAttribute("name", temp.get("name"));
					session.setAttribute("president", temp.get("president"));
					session.setAttribute("admin_yn", temp.get("admin_yn"));
					session.setAttribute("f_cd", temp.get("franchise_cd"));
					session.setAttribute("tel_number", temp.get("tel_number"));
					session.setAttribute("textbook_use_yn", temp.get("textbook_use_yn"));
					session.setAttribute("use_acaman_yn", temp.get("use_acaman_yn"));
					session.setAttribute("coupon_yn", temp.get("sm_coupon_yn"));
					session.setAttribute("month_yn", temp.get("sm_month_yn"));
					session.setAttribute("is_used", temp.get("is_used"));
					// Marks the session as created by this login path.
					session.setAttribute("demo","Y");
					
					//홈페이지 제공 여부
					session.setAttribute("homepage_yn", temp.get("homepage_yn"));
					session.setAttribute("homepage_yn2", temp.get("homepage_yn2"));
					session.setAttribute("homepage_share_yn", temp.get("homepage_share_yn"));
					
					session.setAttribute("cell_number",temp.get("cell_number"));
					session.setAttribute("smmultipc",temp.get("smmultipc"));
					
					session.setAttribute("nr_use",temp.get("nr_use"));
					session.setAttribute("nr_start_dt",temp.get("nr_start_dt"));
					session.setAttribute("nl_use",temp.get("nl_use"));
					session.setAttribute("nl_start_dt",temp.get("nl_start_dt"));
					
					session.setAttribute("mid_nr_use",temp.get("mid_nr_use"));
					session.setAttribute("mid_nr_start_dt",temp.get("mid_nr_start_dt"));
					session.setAttribute("mid_nl_use",temp.get("mid_nl_use"));
					session.setAttribute("mid_nl_start_dt",temp.get("mid_nl_start_dt"));
					
					session.setAttribute("allim_board_rawid",temp.get("allim_rawid"));
					session.setAttribute("noticeRawid",temp.get("notice_rawid"));
					

					sessionInfo.setUserId(user_id);
					sessionInfo.setUserType("A");
					sessionInfo.setUserName((String)temp.get("name"));
					// rawid must parse as an int; a non-numeric value throws into the catch and
					// ends on the error page.
					sessionInfo.setUserRawid(Integer.parseInt(rawid));
					sessionInfo.setPasswd(passwd);
					sessionInfo.setFranchiseCd((String)temp.get("franchise_cd"));
					sessionInfo.setAttachedRawid(Integer.parseInt(rawid));
					sessionInfo.setRunParam(runParam);
					sessionInfo.setCustomSession("LevelTestRunParam",runParam_leveltest);
					sessionInfo.setCustomSession("textbook_use_yn", temp.get("textbook_use_yn"));
					sessionInfo.setCustomSession("org_cd", temp.get("organization_type_cd"));
					sessionInfo.setCustomSession("cellnum", temp.get("cell_number"));
					sessionInfo.setCustomSession("charge_type_cd", temp.get("charge_type_cd"));
					
					
					sessionInfo.setCustomSession("share_yn", temp.get("share_yn"));
					// The query wraps these two columns in NVL with 'N', so they are never null
					// here; the session attribute is set only for 'Y'.
					if(temp.get("debug_yn").equals("Y"))
					{
						session.setAttribute("debug_yn", temp.get("debug_yn"));
					}
					if(temp.get("preview_yn").equals("Y"))
					{
						session.setAttribute("preview_yn", temp.get("preview_yn"));
					}
					if("Y".equals(temp.get("admin_yn")))
					{
						session.setAttribute("admin_yn", temp.get("admin_yn"));
					}
					
					// The stored text is a script call for a page to run: a consent popup when
					// sharing is 'N', otherwise a new window. A null share flag throws into the
					// catch.
					if(temp.get("share_yn").equals("N"))
					{
						action_temp = "window.open('/member/share_yn.jsp', 'vitacampusShare', 'width=600, height=400, top=100, left=300')";
					}
					else
					{
						action_temp = "window.open('http://school-portal.example/', '_blank')";
					}			
					session.setAttribute("share_yn", temp.get("share_yn"));
					session.setAttribute("vitacampus_button_act", action_temp);
					
					session.setAttribute("action_yn", temp.get("action_yn"));
					
					//get unread memo from mailbox
					sql = "SELECT COUNT(RAWID) CNT FROM MAIL_BOX_TRX "
						+ "WHERE RECEIVER_RAWID = ? "
						+ "AND RECEIVER_TYPE_CD = 'A' AND CHECK_DT IS NULL ";
					dataList.clear();
					dataList.add(rawid);
					rowset = das.select(null, sql, dataList);
					if(rowset.size()>0)
					{
						session.setAttribute("memo_cnt", ((LinkedHashMap)rowset.get(0)).get("cnt"));
					}
					else
					{
						session.setAttribute("memo_cnt", "0");
					}
					//게임 닉네임 체크
					sql = "SELECT GAME_YN, GAME_NICKNAME FROM ACADEMY_MST WHERE USER_ID = ?";
					dataList.clear();
					dataList.add(user_id);
					rowset = das.select(null, sql, dataList);
					if(rowset.size()!=0){
						session.setAttribute("game_nickname", ((LinkedHashMap)rowset.get(0)).get("game_nickname"));
						session.setAttribute("game_yn", ((LinkedHashMap)rowset.get(0)).get("game_yn"));
					}else
					{
						session.setAttribute("game_nickname", "");	
					}
					
					//반미 체크
					ArrayList<HashMap<String, String>> no_class = new ArrayList<HashMap<String, String>>();
					// The left join keeps every active, non-deleted, non-tutor student of an
					// approved academy. Filtering on a null user_rawid keeps only students with no
					// class link row, that is, students without a class.
					sql = "select * from ( "
						+ "SELECT UM.RAWID, USER_RAWID,class_rawid, UM.NAME USER_NAME, UM.USER_ID, to_char(UM.CREATE_DT,'YYYY-MM-DD') CREATE_DT,UM.TELNUM,UM.SHELNUM, AM.RAWID ACADEMY_RAWID, AM.NAME ACADEMY_NAME "
						+ " FROM USER_MST UM "
						+ "    INNER JOIN ACADEMY_MST AM "
						+ "         ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' "
						+ "		 AND UM.TUTOR_YN = 'N' and UM.USER_STATUS_CD = '01' "
						+ "    left JOIN CLASS_USER_LINK_MST CL "
						+ "         ON UM.RAWID = CL.USER_RAWID) WHERE ACADEMY_RAWID = ? and user_rawid is null ";					
					dataList.clear();
					dataList.add(rawid);
					rowset = das.select(null, sql, dataList);
					// Only user_id is copied from each row; the list is a request attribute, so it
					// lives only for this forward.
					for(int i=0;i<rowset.size();i++){
						HashMap<String, String> temp1 = new HashMap<String, String>();
						temp1.put("user_id", (String)((LinkedHashMap)rowset.get(i)).get("user_id"));
						no_class.add(temp1);
					}
					req.setAttribute("chk_no_class", no_class);
					// The success page is set before the last query, so a failure in that query
					// still replaces it with the error page in the catch.
					returnURL = "/common/toss_site2.jsp";
					
					//비타 공유 정보 확인
					String sql_shareyn = "";
					// Any matching row means a consent record exists for this academy as member
					// and group, with organisation type "AC" and provider "EF"; only the existence
					// of a row is used.
					sql_shareyn = "SELECT RAWID"    
						+"	FROM PI_CONSENT_TRX"
						+"	WHERE MEMBER_RAWID = ?"
						+"	AND MEMBER_TYPE_CD = ?"   
						+"	AND GROUP_RAWID = ?"
						+"	AND ORGANIZATION_TYPE_CD = ?"
						+"	AND PROVIDER_DIVISION_CD = ?"
						+ "	";
					dataList.clear();
					dataList.add(rawid);
					dataList.add("A");
					dataList.add(rawid);
					dataList.add("AC");
					dataList.add("EF");
					
					rowset.clear();
					rowset = das.select(null, sql_shareyn, dataList);
					if(rowset.size()>0) {
						session.setAttribute("efuture_yn", "Y");
					}else
					{
						session.setAttribute("efuture_yn", "N");
					}
					session.setAttribute("loginLink","");
					// sessionInfo is stored last, after every query has succeeded.
					session.setAttribute("sessionInfo", sessionInfo);
				}
			}
		} catch (Exception e) {
			logger.error(e);
			// Invalidating here drops the attributes already written to the session, so a failed
			// login leaves no partial session behind.
			session.invalidate();
			req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
			returnURL = "/common/error.jsp";
		}
	}//login 끝.
}
