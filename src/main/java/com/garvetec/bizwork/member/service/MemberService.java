/*
 * Logs an administrator in with two queries: the first finds the ADMIN_MST rawid for an id and
 * password pair in an allowed state, and the second loads that admin's web-enabled menus, linked
 * through ADMIN_MENU_LINK_MST, in display order. The result is an AdminMst that holds only the
 * menu list.
 */
package com.garvetec.bizwork.member.service;

import com.garvetec.bizwork.member.model.AdminMst;
import com.garvetec.core.config.AppConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class MemberService {
	
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * 관리자 로그인 정보와 메뉴 목록
	 * 사용(A) 또는 사용대기(N) 이고 삭제되지 않은 관리자만, 아니면 null
	 */
	public AdminMst getAdminLoginInfo(String user_id, String passwd) {
		
		AdminMst bean = null;
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT RAWID FROM ADMIN_MST "
				+ "WHERE USER_ID = ? AND PASSWD = ? AND IS_USED IN ('N', 'A') AND DEL_YN = 'N' ";
			dataList.add(user_id);
			dataList.add(passwd);
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			// No matching admin gives null, the same result as a query failure, so callers cannot
			// tell the two apart.
			if (rowset.size() == 0) {
				return null;
			}
			// If several rows match, only the first rawid is used to find menus.
			String rawid = (String) ((LinkedHashMap) rowset.get(0)).get("rawid");
			
			sql = "SELECT AM.RAWID, AM.MENU_GROUP, AM.MENU_NAME, AM.WEB_URL, AM.DISPLAY_ORDER, AM.DEPTH "
				+ "FROM ADMIN_MENU_LINK_MST AL "
				+ "INNER JOIN ADMIN_MENU_MST AM ON AM.RAWID = AL.ADMIN_MENU_RAWID AND AM.WEB_YN = 'Y' "
				+ "WHERE AL.ADMIN_RAWID = ? "
				+ "ORDER BY AM.DISPLAY_ORDER";
			// Cleared so that the menu query binds only the rawid.
			dataList.clear();
			dataList.add(rawid);
			
			rowset = das.select(null, sql, dataList);
			
			Vector<HashMap<String, String>> menuList = new Vector<HashMap<String, String>>();
			for (int i = 0; i < rowset.size(); i++) {
				// Each row is copied into a fresh map holding just these six lower-case keys.
				LinkedHashMap row = (LinkedHashMap) rowset.get(i);
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("rawid", (String) row.get("rawid"));
				temp.put("menu_group", (String) row.get("menu_group"));
				temp.put("menu_name", (String) row.get("menu_name"));
				temp.put("web_url", (String) row.get("web_url"));
				temp.put("depth", (String) row.get("depth"));
				temp.put("display_order", (String) row.get("display_order"));
				
				menuList.add(temp);
			}
			
			// Built only after both queries succeed; an admin with no linked menus still gets a
			// bean, with an empty list.
			bean = new AdminMst();
			bean.setAdminMenuList(menuList);
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return bean;
	}
}
