/*
 * Checks a login request against one of two account tables chosen by the user_type parameter:
 * CONSULTANT_MST for "C" and ADMIN_MST for "M". On success it stores the account's identity in the
 * HTTP session and forwards to /sct/login_action.jsp. On a rejection it sets ERROR_MSG and
 * forwards to the desktop error page. The admin path also runs a second query for the admin's web
 * menus and stores them in the session as menuList. Any exception raised inside the checks is
 * logged and ends at the same error page.
 */
package com.torbefen.consultant;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

public class LoginAction implements Command  {

	/**
	 * The unchecked suppression covers the casts of rowset entries to LinkedHashMap<String,
	 * String>, whose values are read by lowercase column keys such as franchise_cd and rawid.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		DAS3 das = null;
		
		String user_id 		= req.getParameter("user_id");
		String passwd		= req.getParameter("passwd");
		String user_type	= req.getParameter("user_type");
		
		// Used only as a label for Exception_Error_Print when the catch block logs a failure.
		String fileName = "/com/mit/torbefen/consultant/LoginAction.java";
		
		HttpSession session = req.getSession();
		// 1800 seconds is 30 minutes; it is set before the credentials are checked, so a rejected
		// attempt still gets a session with this timeout.
		session.setMaxInactiveInterval(1800);
		
		try{
			String user_level_cd 	= "";
			String franchise_cd		= "";
			String rawid			= "";
			String name				= "";

			das 		= new DAS3(AppConfig.getInstance().getDBName());
			
			// 상담사가 로그인 했을 경우
			if(user_type.equals("C")){
				String sql = "";
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedList<Object> rowset 	= new LinkedList<Object>();

				sql = "SELECT RAWID, NAME, FRANCHISE_CD FROM CONSULTANT_MST "
					+ "WHERE USER_ID = ? AND PASSWD = ? AND DEL_YN = ? ";

				// Bind order must follow the placeholders: user_id, passwd, then "N" for DEL_YN,
				// so deleted consultants never match.
				dataList.add(user_id);
				dataList.add(passwd);
				dataList.add("N");

				rowset = das.select(null, sql, dataList);
				
				if(rowset.size() > 0){
					LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
					// Only the first row is read if the query returns more than one.
					temp = (LinkedHashMap<String, String>)rowset.get(0);
					
					franchise_cd	= temp.get("franchise_cd");
					name			= temp.get("name");
					rawid			= temp.get("rawid");
					
					// A consultant is accepted only when FRANCHISE_CD is exactly "N"; user_type
					// and rawid stored here are what SCTBoardAction reads to allow board calls.
					if(franchise_cd.equals("N")){
						session.setAttribute("name", name);
						session.setAttribute("user_type", user_type);
						session.setAttribute("user_id", user_id);
						session.setAttribute("rawid", rawid);
						session.setAttribute("f_cd", franchise_cd);
						
						forward.setURL("/sct/login_action.jsp");
					} else {
						req.setAttribute("ERROR_MSG", "SCT 소속이 올바르지 않습니다.");
						forward.setURL("/sct/webapps/desktop/error.jsp");
					}
				} else {
					req.setAttribute("ERROR_MSG", "아이디 또는 비밀번호가 일치하지 않습니다.");
					forward.setURL("/sct/webapps/desktop/error.jsp");
				}
			
			// 관리자가 로그인 했을 경우
			} else if(user_type.equals("M")){
				String sql = "";
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedList<Object> rowset 	= new LinkedList<Object>();

				// IS_USED and DEL_YN are not in this WHERE clause; they are checked afterwards, so
				// a known but disabled admin gets a different message than wrong credentials.
				sql = "SELECT RAWID, IS_USED, FRANCHISE_CD, USER_LEVEL_CD, DEL_YN FROM ADMIN_MST "
					+ "WHERE USER_ID = ? AND PASSWD = ? ";

				dataList.add(user_id);
				dataList.add(passwd);
				
				rowset = das.select(null, sql, dataList);
				
				// 존재하는 아이디가 없을 경우
				if(rowset.size() == 0){
					req.setAttribute("ERROR_MSG", "아이디 또는 비밀번호가 일치하지 않습니다.");
					forward.setURL("/sct/webapps/desktop/error.jsp");
				
				// 존재하는 아이디가 있을 경우
				} else {
					Vector<HashMap<String, String>> menuList = new Vector<HashMap<String, String>>();
					
					LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
					temp = (LinkedHashMap<String, String>)rowset.get(0);
					
					franchise_cd 		= temp.get("franchise_cd");
					user_level_cd 		= temp.get("user_level_cd");
					rawid				= temp.get("rawid");
					
					// 사용할 수 없는 아이디일 경우
					if(!temp.get("is_used").equals("N") && !temp.get("is_used").equals("A")){
						req.setAttribute("ERROR_MSG", "사용할 수 없는 아이디입니다.");
						forward.setURL("/sct/webapps/desktop/error.jsp");
					
					// 삭제 되어있는 아이디일 경우
					} else if(!temp.get("del_yn").equals("N")){
						req.setAttribute("ERROR_MSG", "사용할 수 없는 아이디입니다.");
						forward.setURL("/sct/webapps/desktop/error.jsp");
						
					// 그 외 정상 아이디
					} else {
						// 메뉴링크 받아오기
						sql = "SELECT AM.RAWID, AM.MENU_GROUP, AM.MENU_NAME, AM.WEB_URL, AM.DISPLAY_ORDER, AM.DEPTH FROM ADMIN_MENU_LINK_MST AL "
							+ "INNER JOIN ADMIN_MENU_MST AM ON AM.RAWID = AL.ADMIN_MENU_RAWID AND AM.WEB_YN = 'Y' "
							+ "WHERE ADMIN_RAWID = ? "
							+ "ORDER BY DISPLAY_ORDER";
						
						// The list still holds user_id and passwd from the first query; clearing
						// it leaves rawid as the only bound value.
						dataList.clear();
						dataList.add(rawid);
						
						// Returns only menus linked to this admin with WEB_YN = 'Y', sorted by
						// DISPLAY_ORDER; an admin with no such links still logs in, with an empty
						// menuList.
						rowset = das.select(null, sql, dataList);
						
						for(int i = 0; i < rowset.size(); i++){
							// Each row is copied into a fresh HashMap of six columns and appended,
							// so menuList keeps the DISPLAY_ORDER sequence.
							HashMap<String, String> temp2 = new HashMap<String, String>();
							LinkedHashMap<String, String> row_temp = new LinkedHashMap<String, String>();
							row_temp = (LinkedHashMap<String, String>)rowset.get(i);
							
							temp2.put("rawid", row_temp.get("rawid"));
							temp2.put("menu_group", row_temp.get("menu_group"));
							temp2.put("menu_name", row_temp.get("menu_name"));
							temp2.put("web_url", row_temp.get("web_url"));
							temp2.put("depth", row_temp.get("depth"));
							temp2.put("display_order", row_temp.get("display_order"));
							
							menuList.add(temp2);
						}
						
						// 세션에 값 저장하기
						session.setAttribute("user_level_cd", user_level_cd);
						session.setAttribute("f_cd", franchise_cd);
						session.setAttribute("menuList", menuList);
						session.setAttribute("rawid", rawid);
						session.setAttribute("user_type", user_type);
						session.setAttribute("user_id", user_id);
						// Admins get a fixed display name, since the admin query selects no NAME
						// column.
						session.setAttribute("name", "관리자");						
						
						forward.setURL("/sct/login_action.jsp");
					}
				}
			
			// 그 외 사용자 유형일 경우
			} else {
				req.setAttribute("ERROR_MSG", "소속이 올바르지 않습니다.");
				forward.setURL("/sct/webapps/desktop/error.jsp");
			}
		} catch(Exception e){
			// Reached by any exception thrown in the try block, including failures from DAS3 calls
			// and the row casts.
			Exception_Error_Print.error_print(e, fileName, "execute");
			req.setAttribute("ERROR_MSG", "로그인 처리 중 오류가 발생했습니다.");
			forward.setURL("/sct/webapps/desktop/error.jsp");
		}
		
		return forward;
	}

}
