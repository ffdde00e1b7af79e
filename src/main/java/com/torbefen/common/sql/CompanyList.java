/*
 * Lists the distinct partner companies, by name and company code, whose series are linked to any
 * of the given classes. It reads them through the DAS2 job-named cursor. The comma-separated class
 * rawid string is split and every id gets its own named parameter. companyListByAcademy returns a
 * new empty vector.
 */
package com.torbefen.common.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;
import java.util.Vector;

public class CompanyList
{
	protected DAS2 das = null;
	protected DBRecord row = null;
	protected IHashMap columnMap = new IHashMap();
	protected String sql = "";
	
	public Vector<HashMap<String, String>> companyListByClass(String class_rawid)
	{
		String job = "companyList";
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		try
		{
			das = new DAS2(AppConfig.getInstance().getDBName());

			// bind each comma-separated class rawid as its own parameter
			String[] classRawids = (class_rawid == null ? "" : class_rawid).split(",");
			// A null input becomes one empty id, while "3, 5" yields :classRawid0_,:classRawid1_
			// bound to "3" and "5" after trimming.
			StringBuilder placeholders = new StringBuilder();
			for(int i = 0; i < classRawids.length; i++)
			{
				if(i > 0) placeholders.append(",");
				placeholders.append(":classRawid").append(i).append("_");
				// columnMap is a field, so keys from earlier calls stay in it; only keys with the
				// same index are overwritten.
				columnMap.put("classRawid" + i + "_", classRawids[i].trim());
			}

			// DISTINCT folds companies reached through several classes or series into one row,
			// ordered by name.
			sql = "SELECT * FROM ( SELECT DISTINCT PM.NAME, PM.COMPANY_CD FROM CLASS_SERIES_MST CS " +
					"INNER JOIN SERIES_MST SM ON SM.RAWID = CS.SERIES_RAWID " +
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD " +
					"WHERE CS.CLASS_RAWID IN (" + placeholders + ") "+
					"ORDER BY PM.NAME) ";
			das.select(job, sql, columnMap);
			while(das.next(job))
			{
				row = das.getRecord(job);
				
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("name", row.getValue("NAME"));
				temp.put("company_cd", row.getValue("COMPANY_CD"));
				
				result.add(temp);
			}
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "companyListByClass", sql);
		}
		finally
		{
			das.close();
		}
		
		return result;
	}
	
	public Vector<HashMap<String, String>> companyListByAcademy(String academy_rawid)
	{
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		return result;
	}
}
