/*
 * Lists one series' non-deleted books as maps of rawid and book name. It uses the DAS2 handler:
 * select, next and getRecord are tied together by the job name, and the named parameter :seriesCD
 * is filled from the columnMap field.
 */
package com.torbefen.common.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.HashMap;
import java.util.Vector;

public class BookList
{
	protected IHashMap columnMap = new IHashMap();
	protected DAS2 das = null;
	protected DBRecord row = null;
	protected String sql = "";
	protected String job = "";
	
	public Vector<HashMap<String, String>> bookListBySeriesRawid(String series_cd)
	{
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		// The same job value must reach select, next and getRecord, since it names the cursor they
		// share.
		job = "getBookList";
		
		try
		{
			das = new DAS2(AppConfig.getInstance().getDBName());
			
			sql = "SELECT RAWID, BOOK_NAME FROM BOOK_MST WHERE SERIES_CD = :seriesCD AND DEL_YN = 'N' ";
			// columnMap is a field, so entries put by earlier calls on the same instance stay in
			// it; seriesCD is overwritten each call.
			columnMap.put("seriesCD", series_cd);
			das.select(job, sql, columnMap);
			while(das.next(job))
			{
				row = das.getRecord(job);
				
				HashMap<String, String> temp = new HashMap<String, String>();
				
				// RAWID is read as an int and turned back into text for the map.
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("book_name", row.getValue("BOOK_NAME"));
				
				result.add(temp);
			}
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "bookListBySeriesRawid", sql);
		}
		finally
		{
			// Runs whether the loop finished or an exception was printed.
			das.close();
		}
		
		return result;
	}
}
