/*
 * Lists a company's non-deleted series, sorted by name, as maps of rawid, series name and series
 * code. It reads them through the DAS2 cursor named by the job field, with :companyCD filled from
 * the columnMap field. seriesListByClassRawid only sets the sql field and returns an empty vector.
 */
package com.torbefen.common.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;
import java.util.Vector;

public class SeriesList
{
	protected IHashMap columnMap = new IHashMap();
	protected DAS2 das = null;
	protected DBRecord row = null;
	protected String sql = "";
	protected String job = "";
	
	public Vector<HashMap<String, String>> seriesListByCompanyCode(String company_cd)
	{
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		// The same job value must reach select, next and getRecord, since it names the cursor they
		// share.
		job = "getSeries";
		
		try
		{
			das = new DAS2(AppConfig.getInstance().getDBName());
			
			sql = "SELECT RAWID, SERIES_NAME, SERIES_CD FROM SERIES_MST WHERE COMPANY_CD = :companyCD AND DEL_YN = 'N' ORDER BY SERIES_NAME ";
			// columnMap is a field, so entries from earlier calls stay; companyCD is overwritten
			// on each call.
			columnMap.put("companyCD", company_cd);
			das.select(job, sql, columnMap);
			while(das.next(job))
			{
				row = das.getRecord(job);
				
				HashMap<String, String> temp = new HashMap<String, String>();
				
				// RAWID is read as an int and turned back into text for the map.
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("series_name", row.getValue("SERIES_NAME"));
				temp.put("series_cd", row.getValue("SERIES_CD"));
				
				result.add(temp);
			}
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "seriesListByCompanyCode", sql);
		}
		finally
		{
			// Runs whether rows were read or an exception was printed.
			das.close();
		}
		
		return result;
	}
	
	public Vector<HashMap<String, String>> seriesListByClassRawid(String class_rawid)
	{
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		sql = "SELECT ";
		
		return result;
	}
}
