package com.garvetec.core.dao;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

/* DAO 의 부모. conn 이 null 이면 조회마다 접속을 열고 닫고, 있으면 그 트랜잭션 안에서 조회한다. */
public class ObjectDAO
{
	protected DAS3 das;
	protected Connection conn;
	
	public ObjectDAO()
	{
		this(new DAS3(AppConfig.getInstance().getDBName()), null);
	}
	
	public ObjectDAO(DAS3 das, Connection conn)
	{
		this.das = das;
		this.conn = conn;
	}
	
	public LinkedList select(String sql, LinkedList dataList) throws SQLException
	{
		return das.select(conn, sql, dataList);
	}
}
