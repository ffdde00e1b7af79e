/*
 * Loads active consultants (DEL_YN = 'N', FRANCHISE_CD = 'N', ORGANIZATION_TYPE_CD = 'AC') ordered
 * by area name through DAS3, returned as raw rows in a LinkedList.
 */
package com.torbefen.admin.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

public class ConsultantManager {

	// 컨설턴트 목록 조회
	public static LinkedList<Object> getConsultantList() {
		LinkedList<Object> rowset = new LinkedList<Object>();
		DAS3 das = null;
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT RAWID, AREA_NAME, NAME FROM CONSULTANT_MST "
			    + "WHERE DEL_YN = 'N' "
				+ "AND FRANCHISE_CD = 'N' " 
			    + "AND ORGANIZATION_TYPE_CD = 'AC' "
				+ "ORDER BY AREA_NAME ";
			rowset = das.select(null, sql, null);
		}catch(Exception e) {
			// On failure the exception is printed and the initial empty list is returned.
			System.out.println(e);
		}
		return rowset;
	}
}
