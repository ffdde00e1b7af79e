package com.torbefen;

import java.util.LinkedList;
import java.util.Map;

import com.garvetec.core.config.AppConfig;

import kr.co.garvetec.das.sql.DAS3;

/* 테스트 도우미: 쓴 행을 읽어 본다 (소문자 컬럼 -> 문자열, NULL 은 "") */
public class Rows
{
	@SuppressWarnings("unchecked")
	public static LinkedList<Map<String, String>> all(String sql) throws Exception
	{
		return new DAS3(AppConfig.getInstance().getDBName()).select(null, sql, null);
	}

	public static Map<String, String> one(String sql) throws Exception
	{
		return all(sql).getFirst();
	}
}
