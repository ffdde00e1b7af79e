/*
 * Sums one academy's unpaid, non-deleted receivables into a map holding the comma-joined list of
 * their rawids and the total of their bills. The single static method opens its own DAS3
 * connection. It binds the academy rawid with "N" for both the paid and deleted flags, then folds
 * every returned row into the two values. On any error it logs and returns the map as it stands.
 */
package com.torbefen.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class AcademyOutstandingMount {
	
	public static LinkedHashMap<String, Object> getOutstandingMount(String academy_rawid)
	{
		LinkedHashMap<String, Object> outstandingMount = new LinkedHashMap<String, Object>();
		DAS3 das = null;
		Logger logger = Logger.getLogger("com.torbefen.common.sql.AcaddemyOutstandingMount.getOutstandingMount"); 
		
		String sql = "";
		
		LinkedList<String> dataList = new LinkedList<String>();
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT RAWID, BILL FROM ACADEMY_RECEVABLE_MST WHERE ACADEMY_RAWID = ? AND PAY_YN = ? AND DEL_YN = ?";
			
			dataList.add(academy_rawid);
			dataList.add("N");
			dataList.add("N");
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			
			String temp_rawid = "";
			int total_bill = 0;
			
			for(int i=0; i<rowset.size(); i++)
			{
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				
				// Each rawid gets a comma in front, so rows 10 and 12 build ",10,12"; substring(1)
				// below strips the leading comma to give "10,12".
				temp_rawid = temp_rawid + "," + temp.get("rawid");
				// A bill that is not a whole number makes parseInt throw, which skips the puts and
				// returns an empty map.
				total_bill = total_bill + Integer.parseInt(temp.get("bill").toString());
			}
			// An empty string means no rows matched, so the map stays empty rather than holding ""
			// and 0.
			if(!temp_rawid.equals(""))
			{
				outstandingMount.put("rawid", temp_rawid.substring(1));
				outstandingMount.put("total_bill", total_bill);
			}
		}
		catch(Exception e)
		{
			logger.error(e);
		}
		
		return outstandingMount;
	}
}
