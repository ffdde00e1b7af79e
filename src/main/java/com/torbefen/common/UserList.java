/*
 * Loads the users of one class into lists of String maps, opening its own DAS2 connection on
 * AppConfig's database name for each call and closing it in finally. The connection, current row,
 * SQL text and bind map are instance fields shared by both methods, so each call overwrites them,
 * and the bind map keeps its entries between calls. On failure, the error is logged with the SQL,
 * and any rows already read are still returned.
 */
package com.torbefen.common;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;
import java.util.Vector;

public class UserList {
	IHashMap columnMap = new IHashMap();
	DAS2 das = null;
	DBRecord row = null;
	
	String sql = "";
	
	/**
	 * APP_YN is 'N' when the user has a non-deleted TEXT_COURSE_TRX whose START_DT to END_DT span
	 * contains the current moment, and 'Y' otherwise. Because of the outer join, a user with
	 * several such courses appears once per course.
	 */
	public Vector<HashMap<String, String>> getUserListByTextbook(String class_rawid) {
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			
			sql = "SELECT UM.RAWID, UM.USER_ID, UM.NAME, CASE ";
			sql += "	WHEN TC.RAWID IS NOT NULL THEN 'N' ";
			sql += "	ELSE 'Y' END APP_YN ";
			sql += "FROM CLASS_USER_LINK_MST CU ";
			sql += "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID ";
			sql += "LEFT OUTER JOIN TEXT_COURSE_TRX TC ON TC.USER_RAWID = UM.RAWID ";
			sql += "AND TC.START_DT < SYSDATE AND TC.END_DT > SYSDATE AND TC.DEL_YN = 'N' ";
			sql += "WHERE CU.CLASS_RAWID = :classRawid ";
			
			columnMap.put("classRawid", class_rawid);
			
			das.select("getUserList", sql, columnMap);
			
			while(das.next("getUserList")) {
				row = das.getRecord("getUserList");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("name", row.getValue("NAME"));
				temp.put("app_yn", row.getValue("APP_YN"));
				
				result.add(temp);
			}
		} catch (Exception e) {
			com.garvetec.core.util.Exception_Error_Print.error_print(e, getClass().getName(), "getUserListByTextbook", sql);
		} finally {
			if (das != null) {
				das.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns every user linked to the class, with no filter on user status.
	 */
	public Vector<HashMap<String, String>> getUserList(String user_type, String class_rawid) {
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
				
			sql = "SELECT UM.RAWID, UM.USER_ID, UM.NAME ";
			sql += "FROM CLASS_USER_LINK_MST CU ";
			sql += "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID ";
			sql += "WHERE CU.CLASS_RAWID = :classRawid ";
				
			columnMap.put("classRawid", class_rawid);
			
			das.select("getUserList", sql, columnMap);
			
			while(das.next("getUserList")) {
				row = das.getRecord("getUserList");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("name", row.getValue("NAME"));
				
				result.add(temp);
			}
		} catch (Exception e) {
			com.garvetec.core.util.Exception_Error_Print.error_print(e, getClass().getName(), "getUserList(user_type class_rawid)", sql);
		} finally {
			if (das != null) {
				das.close();
			}
		}
			
		return result;
	}
}
