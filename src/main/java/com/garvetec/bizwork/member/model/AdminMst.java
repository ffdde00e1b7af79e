package com.garvetec.bizwork.member.model;

import java.util.HashMap;
import java.util.Vector;

/* 관리자(ADMIN_MST) 로그인 정보 */
public class AdminMst {
	
	// 관리자 메뉴 (ADMIN_MENU_LINK_MST / ADMIN_MENU_MST): rawid, menu_group, menu_name, web_url, depth, display_order
	private Vector<HashMap<String, String>> adminMenuList = new Vector<HashMap<String, String>>();
	
	public Vector<HashMap<String, String>> getAdminMenuList() {
		return adminMenuList;
	}
	
	public void setAdminMenuList(Vector<HashMap<String, String>> adminMenuList) {
		this.adminMenuList = adminMenuList;
	}
}
