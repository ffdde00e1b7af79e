/*
 * Handles admin-account and admin-menu requests, choosing an operation from the "method" request
 * parameter. It sets UTF-8 decoding, requires the session's user_type to be "M", then calls
 * AdminManager for the chosen operation and stores its results as request attributes. Every path
 * forwards rather than redirects. Read branches forward to the caller's returnURL, while most
 * write branches store RESULT_MSG plus an ACTION script or LOCATION and forward to
 * resultNaction.jsp. escapeJs prepares returnURL for placement inside the ACTION script.
 */
package com.torbefen.admin;

import com.torbefen.admin.sql.AdminManager;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminManagerAction implements Command {
	public ActionForward execute (HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		
		try {
			// Per the servlet API this must run before any parameter is read, or parameters are
			// decoded with the container's default charset.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncoding Exception Catch
			System.out.println("Encoding Exception error");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		HttpSession session = req.getSession();
		// getSession() creates a session when none exists, so a fresh session yields a null
		// user_type and fails the check below.
		String user_type = (String)session.getAttribute("user_type");
		// The session's rawid is passed as the acting user when menus are created or linked.
		String rawid = (String)session.getAttribute("rawid");
		String method = req.getParameter("method");
		// Default forward target; the write branches that reply through resultNaction.jsp
		// overwrite it.
		String returnURL = req.getParameter("returnURL");
		
		// Check User Privilege
		if(!"M".equals(user_type)){
			// "M".equals(...) tolerates a null user_type, so anyone not logged in as type "M"
			// lands on this result page before AdminManager is created.
			req.setAttribute("ERR_MSG", "정상적인 경로의 접근이 아닙니다.");
			forward.setRedirect(false);
			forward.setURL("/admin/admin_academy_result.jsp");
			return forward;
		}
		
		// Create SQLManager Instance
		AdminManager adminManager = new AdminManager();
		
		// A method value that matches no branch sets no attributes and still forwards to
		// returnURL.
		if(method.equals("admin_list")) {
			// Admin list
			req.setAttribute("admin_list", adminManager.getAdminList());
		} else if(method.equals("admin_write")) {
			// Create New Admin
			req.setAttribute("franchise", adminManager.getCodeList("FRANCHISE_CD"));
			req.setAttribute("user_level", adminManager.getCodeList("USER_LEVEL_CD"));
		} else if(method.equals("admin_check")) {
			// Check Admin ID
			if(adminManager.checkAdminId(req.getParameter("user_id"))) {
				req.setAttribute("RESULT_MSG", "중복된 아이디입니다.");
				// checkAdminId returning true means the id is taken: the script clears the parent
				// form's user_id field and sets parent.ck_flag to true; an unused id sets it to
				// false.
				req.setAttribute("ACTION", "parent.document.frm.user_id.value = '';parent.ck_flag = true;");
			} else {
				req.setAttribute("RESULT_MSG", "사용 가능한 아이디입니다.");
				req.setAttribute("ACTION", "parent.ck_flag = false;");
			}
			returnURL = "/common/resultNaction.jsp";
			
		} else if(method.equals("admin_insert")) {
			// Insert New Admin
		    HashMap<String, String> adminInfo = new HashMap<String, String>();
		    adminInfo.put("name", req.getParameter("name"));
		    adminInfo.put("user_id", req.getParameter("user_id"));
		    adminInfo.put("passwd", req.getParameter("passwd"));
		    // Absent optional fields get defaults: description becomes "" and franchise_cd becomes
		    // "N".
		    adminInfo.put("description", (req.getParameter("description") == null? "" : req.getParameter("description") ));
		    adminInfo.put("franchise_cd", (req.getParameter("franchise_cd") == null? "N" : req.getParameter("franchise_cd")));
		    adminInfo.put("user_level_cd", req.getParameter("user_level_cd"));
		    
		    if(adminManager.writeNewAdmin(adminInfo)) {
		    	req.setAttribute("RESULT_MSG", "새로운 관리자가 생성되었습니다.");
            } else {
            	req.setAttribute("RESULT_MSG", "관리자 생성에 실패했습니다.");
            }
		    // returnURL is not overwritten here, so the request forwards to the returnURL
		    // parameter, which is also passed on as LOCATION.
		    req.setAttribute("LOCATION", req.getParameter("returnURL"));
		} else if(method.equals("delete_admin")) {
			// Delete Selected Admin
		    if(adminManager.deleteAdminId( req.getParameterValues("rawid") )) {
                req.setAttribute("RESULT_MSG", "관리자를 삭제하였습니다.");
            } else {
                req.setAttribute("RESULT_MSG", "관리자 삭제에 실패하였습니다.");
            }
		    // escapeJs keeps returnURL inside the single-quoted literal; for example, a'b becomes
		    // a\'b instead of ending the string early.
		    req.setAttribute("ACTION", "parent.location.href='" + escapeJs(req.getParameter("returnURL")) + "';");
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("admin_menu_list")) {
			//Admin Menu List
			req.setAttribute("menu_list", adminManager.adminMenuList());
		} else if(method.equals("admin_menu_write")) {
			// Create New Admin Menu list
			req.setAttribute("next_order", adminManager.getNextMenuOrder());
		} else if(method.equals("admin_menu_insert")) {
			// Insert New Admin Menu
			HashMap<String, String> menuInfo = new HashMap<String, String>();
			menuInfo.put("menu_group", req.getParameter("menu_group"));
			menuInfo.put("menu_name", req.getParameter("menu_name"));
			menuInfo.put("web_url", req.getParameter("web_url"));
			menuInfo.put("display_order", req.getParameter("display_order"));
			menuInfo.put("depth", req.getParameter("depth"));
			// The creator comes from the session rather than the form.
			menuInfo.put("create_by", rawid);
			if(adminManager.writeNewAdminMenu(menuInfo)) {
                req.setAttribute("RESULT_MSG", "새로운 관리자 메뉴가 생성되었습니다.");
            } else {
                req.setAttribute("RESULT_MSG", "관리자 메뉴 생성에 실패했습니다.");
            }
			 req.setAttribute("ACTION", "parent.location.href='" + escapeJs(req.getParameter("returnURL")) + "'");
			returnURL = "/common/resultNaction.jsp";
			
		} else if(method.equals("admin_menu_delete")) {
			// Delete Selected Admin Menu
			if(adminManager.deleteAdminMenu( req.getParameterValues("rawid") )) {
                req.setAttribute("RESULT_MSG", "관리자 메뉴를 삭제하였습니다.");
            } else {
                req.setAttribute("RESULT_MSG", "관리자 메뉴 삭제에 실패하였습니다.");
            }
			
			req.setAttribute("ACTION", "parent.location.href='" + escapeJs(req.getParameter("returnURL")) + "';");
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("admin_menu_link")) {
			// 관리자 계정에 따른 메뉴 연결. 
			req.setAttribute("menu_list", adminManager.adminMenuList());
			req.setAttribute("admin_list", adminManager.getAdminList());
			// The same "2" default is applied when displaying the selected admin and when looking
			// up its linked menus, so the page and the checked menus stay in step.
			req.setAttribute("admin_rawid", (req.getParameter("admin_rawid") == null ? "2" : req.getParameter("admin_rawid")));
			req.setAttribute("linked_menu", adminManager.getLinkedMenuRawids( (req.getParameter("admin_rawid") == null ? "2" : req.getParameter("admin_rawid")) ));
			
		} else if(method.equals("modify_linked_menu")) {
			 req.setAttribute("admin_rawid",req.getParameter("admin_rawid"));
			 // Links the submitted menu_rawid values to the chosen admin, recording the session's
			 // rawid as the user who made the change; the chosen admin_rawid is also kept as an
			 // attribute for the result page.
			 if(adminManager.linkAdminMenu(req.getParameter("admin_rawid"),req.getParameterValues("menu_rawid"),rawid)){
				 req.setAttribute("RESULT_MSG", "수정되었습니다.");
			 } else {
				 req.setAttribute("RESULT_MSG", "수정에 실패하였습니다.");
			 }
			 req.setAttribute("ACTION", "parent.location.href='" + escapeJs(req.getParameter("returnURL")) + "'");
			 returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("select_admin")) {
			// Select Admin
			req.setAttribute("franchise",adminManager.getCodeList("FRANCHISE_CD"));
			req.setAttribute("user_level",adminManager.getCodeList("USER_LEVEL_CD"));
			// The code lists are loaded as in admin_write so the edit form can offer the same
			// choices.
			req.setAttribute("admin_info", adminManager.selectAdmin(req.getParameter("rawid")));
		} else if(method.equals("select_admin_menu")) {
			// Admin Menu Select;
			req.setAttribute("menu_info", adminManager.selectAdminMenu(req.getParameter("rawid")));
		} else if(method.equals("modify_admin")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", req.getParameter("name"));
			map.put("user_id", req.getParameter("user_id"));
			map.put("passwd", req.getParameter("passwd"));
			map.put("description", (req.getParameter("description") == null? "" : req.getParameter("description") ));
			map.put("franchise_cd", req.getParameter("franchise_cd"));
			map.put("user_level_cd", req.getParameter("user_level_cd"));
			map.put("rawid", req.getParameter("rawid"));
			if(adminManager.updateAdmin(map)) {
				req.setAttribute("RESULT_MSG", "수정되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "수정에 실패하였습니다.");
			}
			// Like the insert branch, this passes returnURL on as LOCATION, but it forwards to
			// resultNaction.jsp instead.
			req.setAttribute("LOCATION", req.getParameter("returnURL") );
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("modify_admin_menu")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("menu_group", req.getParameter("menu_group"));
			map.put("menu_name", req.getParameter("menu_name"));
			map.put("web_url", req.getParameter("web_url"));
			map.put("depth", req.getParameter("depth"));
			map.put("rawid", req.getParameter("rawid"));
			if(adminManager.updateAdminMenu(map)) {
				req.setAttribute("RESULT_MSG", "수정되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "수정에 실패하였습니다.");
			}
			req.setAttribute("LOCATION", req.getParameter("returnURL") );
			returnURL = "/common/resultNaction.jsp";
		}
		
		// Every branch ends here with a server-side forward, so attributes set above reach the
		// target JSP.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	static String escapeJs(String value) {
		// A null input returns null rather than an empty string.
		if(value == null) {
			return null;
		}
		// The builder starts at the input length, which is exact when nothing needs escaping.
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				// Raw line breaks are not allowed in a JavaScript string literal, so they become
				// the two-character sequences \n and \r.
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
