package com.torbefen.admin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.garvetec.core.config.AppConfig;
import com.torbefen.Jobs;

import kr.co.garvetec.das.sql.DAS;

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

	/* 첫 행 첫 열 (없으면 null) */
	public static String one(String sql, Object... args) throws Exception
	{
		try (Connection conn = DAS.getConnection(AppConfig.getInstance().getDBName());
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? DAS.getString(rs, 1) : null;
			}
		}
	}
}
