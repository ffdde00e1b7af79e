/*
 * Looks up a payer's name, email and phone number, from ACADEMY_MST for an academy or from
 * USER_MST for an individual member. Both lookups go through getInfo, so callers get maps with the
 * same three keys.
 */
package com.garvetec.bizwork.paygate;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/* 결제자(구매자) 정보: name, email, cell_number */
public class SQLPayUserInfo {
	
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	/* 학원 결제자 (ACADEMY_MST) */
	public LinkedHashMap<Object, Object> getAcademyPayUserInfo(String academy_rawid) {
		return getInfo("SELECT NAME, EMAIL, CELL_NUMBER FROM ACADEMY_MST WHERE RAWID = ?", academy_rawid);
	}
	
	/* 개인(B2C) 회원 결제자 (USER_MST) */
	public LinkedHashMap<Object, Object> getPayUserInfo(String user_rawid) {
		// SHELNUM is aliased to CELL_NUMBER so the map key matches the academy lookup.
		return getInfo("SELECT NAME, EMAIL, SHELNUM CELL_NUMBER FROM USER_MST WHERE RAWID = ?", user_rawid);
	}
	
	private LinkedHashMap<Object, Object> getInfo(String sql, String rawid) {
		
		// Returned empty when no row matches or the query fails.
		LinkedHashMap<Object, Object> userMap = new LinkedHashMap<Object, Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			dataList.add(rawid);
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			if (rowset.size() > 0) {
				// Hands back the first row's map itself rather than a copy of it.
				userMap = (LinkedHashMap<Object, Object>) rowset.get(0);
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return userMap;
	}
}
