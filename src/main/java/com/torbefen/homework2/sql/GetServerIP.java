/*
 * Looks up a server's IP address by server name in SERVER_MST.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class GetServerIP {

	public GetServerIP() {
	}
	
	/**
	 * Uses only the first matching row and returns an empty string when no row matches; errors are
	 * logged and not thrown, so an empty result also covers a failed query.
	 */
	public static String getServerIP(String srvName) {
		DAS3 das = null;
		Logger logger = Logger.getLogger("com.torbefen.homework2.sql.GetServerIP");
		
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		String ip = "";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT IP FROM SERVER_MST WHERE SERVER = ?";
			dataList.add(srvName);
			
			LinkedList rowset = das.select(null, sql, dataList);
			if (rowset.size() > 0) {
				ip = ((LinkedHashMap)rowset.get(0)).get("ip").toString();
			}
		}
		catch (Exception e) {
			logger.error(e);
		}

		return ip;
	}
}
