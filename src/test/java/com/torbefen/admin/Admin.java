/*
 * Builds the head-office admin session (user_type M, rawid 41001) and requests that carry it, for
 * the admin action tests. f_cd is the only value that varies, and request() fixes it at N.
 */
package com.torbefen.admin;

import java.util.Vector;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

/* 본사 관리자 테스트: member.LoginAction.adminLogin 이 만드는 세션 (user_type M) 과 요청 */
public class Admin
{
	public static MockHttpSession session(String fCd)
	{
		return Jobs.session("user_type", "M", "rawid", "41001", "user_id", "i4admin", "name", "본사", "user_level_cd", "01",
				"f_cd", fCd, "menuList", new Vector<Object>());
	}

	public static MockHttpServletRequest request(String... params)
	{
		return Jobs.request(session("N"), params);
	}
}
