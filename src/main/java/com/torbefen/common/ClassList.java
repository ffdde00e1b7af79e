/*
 * Loads the not-deleted classes of kind 'NC' for one academy from CLASS_MST, sorted by name, and
 * returns each as a map with keys rawid and class_name. The four-argument overload opens and
 * closes a connection but runs no query, so it returns an empty vector. Both overloads keep the
 * connection, SQL text and bind map in instance fields, so state is shared across calls on one
 * instance.
 */
package com.torbefen.common;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;
import java.util.Vector;

public class ClassList {

	/**
	 * Named bind values for sql. As a field, it keeps the entries put by earlier calls on the same
	 * instance.
	 */
	private IHashMap columnMap = new IHashMap(); // INPUT DATA 담기
	private String sql = "";
	private DBRecord row = null;
	private DAS2 das = null;

	public ClassList() {

	}

	/**
	 * User type "A" or "AT" lists every class of the academy. Any other type also filters by
	 * TUTOR_RAWID = rawid. A null user_type throws inside the try and is logged, giving an empty
	 * vector.
	 */
	public Vector<HashMap<String, String>> getClassList(String user_type, String academy_rawid, String rawid) {
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();

		try {

			das = new DAS2(AppConfig.getInstance().getDBName());

			sql = "SELECT * FROM ( SELECT RAWID, CLASS_NAME FROM CLASS_MST ";

			if (user_type.equals("A") || user_type.equals("AT")) { // 학원
				sql = sql.concat(
						"WHERE DEL_YN = 'N' AND ACADEMY_RAWID = :aca_rawid AND CLASS_KIND_CD = 'NC' ");
				columnMap.put("aca_rawid", academy_rawid);
			} else {
				sql = sql.concat(
						"WHERE DEL_YN = 'N' AND ACADEMY_RAWID = :aca_rawid AND TUTOR_RAWID = :tutorRawid AND CLASS_KIND_CD = 'NC' ");
				columnMap.put("aca_rawid", academy_rawid);
				columnMap.put("tutorRawid", rawid);
			}

			// The closing parenthesis ends the ordered subquery that the outer SELECT * wraps.
			sql = sql.concat("ORDER BY CLASS_NAME) ");

			das.select("getClassList", sql, columnMap);
			while (das.next("getClassList")) {
				row = das.getRecord("getClassList");
				HashMap<String, String> temp = new HashMap<String, String>();
				// RAWID is read as an int and stored back as text, so 12 becomes "12".
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("class_name", row.getValue("CLASS_NAME"));
				result.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, getClass().getName(), "getClassList(user_type, rawid)", sql);
		} finally {
			if (das != null) das.close();
		}
		return result;
	}

	public Vector<HashMap<String, String>> getClassList(String user_type, String academy_rawid, String rawid,
			String where) {
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, getClass().getName(), "getClassList(user_type, rawid, where)", sql);
		} finally {
			das.close();
		}
		return result;
	}
}
