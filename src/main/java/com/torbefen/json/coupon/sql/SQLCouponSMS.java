/*
 * Stores and reads an academy's coupon SMS flag, the COUPON_SMS_YN column of the ACADEMY_MST row
 * whose RAWID is given: saveCouponSMS writes it in its own transaction, and getCouponSMS reads it
 * back as JSON.
 */
package com.torbefen.json.coupon.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class SQLCouponSMS {
	
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
		
	public int saveCouponSMS(String academy_rawid, String sms_yn){
		
		LinkedHashMap<String, String> academyMstMap = new LinkedHashMap<String, String>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		Connection conn = null;
		int iResult = 0;
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			academyMstMap.put("COUPON_SMS_YN", sms_yn);
			
			dataList.add(academy_rawid);
			
			// One column is set, and the single value in dataList fills the RAWID placeholder; the
			// update's return value is not checked, so a result of 1 only means no exception was
			// thrown.
			das.update(conn, "ACADEMY_MST", academyMstMap, "WHERE RAWID = ?", dataList);
			
			das.commit(conn);
			
			iResult = 1;
		} catch (Exception e) {
			das.rollback(conn);
			iResult = 0;
			logger.error(e);
		}
		 
		return iResult;
	}

	public JSONObject getCouponSMS(String academy_rawid) {
		
		JSONObject jObj = new JSONObject();
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT COUPON_SMS_YN FROM ACADEMY_MST WHERE RAWID = ?";
			
			dataList.add(academy_rawid);
			
			// If no row matches, get(0) on the empty result throws, and the catch returns an empty
			// object with no sms_yn key.
			LinkedHashMap<Object, Object> tempMap = (LinkedHashMap<Object, Object>)das.select(null, sql, dataList).get(0);

			jObj.put("sms_yn", tempMap.get("coupon_sms_yn"));
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jObj;
	}

}
