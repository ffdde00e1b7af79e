/*
 * Gathers lookup helpers: code-table lists, a month picker list, program-version rows for this
 * server, and the use-action log. The two code-table methods use DAS2 with a job-named cursor and
 * share the das and sql fields, turning rows into code/name maps. The DAS3 methods return raw row
 * lists. addUseAction takes a sequence value and inserts inside one transaction. getMonthList
 * builds its entries from a SimpleCalendar without touching the database.
 */
package com.torbefen.common.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class CodeList {

	private IHashMap columnMap = new IHashMap();
	private DAS2 das = null;
	private DBRecord row = null;
	private String sql = "";
	/**
	 * Passed to the error printer as the source name.
	 */
	private String fileName = this.getClass().getName();
	
	private Logger logger = Logger.getLogger(this.getClass());

	public Vector<HashMap<String, String>> getAreaList()
	{
		Vector<HashMap<String, String>> vResult = new Vector<HashMap<String, String>>();
		// These locals shadow the row and columnMap fields, so each call starts with an empty
		// parameter map.
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		
		try
		{
			das = new DAS2(AppConfig.getInstance().getDBName());
			// The outer SELECT * wraps a subquery ordered by CODE_ORDER, and the rows come back in
			// that order.
			sql = "SELECT * FROM (SELECT CODE, NAME FROM CODE_MST " +
					" WHERE CATEGORY = 'AREA' " +
					"AND USE_YN = 'Y' " +
					" ORDER BY CODE_ORDER )";
			
			das.select("getAreaList", sql, columnMap);
			while(das.next("getAreaList"))
			{
				row = das.getRecord("getAreaList");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				
				vResult.add(temp);
			}
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.fileName, "getAreaList", sql);
		}
		finally
		{
			das.close();
		}
		
		return vResult;
	}
	
	public Vector<HashMap<String, String>> getUserStatusList()
	{
		Vector<HashMap<String, String>> vResult = new Vector<HashMap<String, String>>();
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		
		try
		{
			das = new DAS2(AppConfig.getInstance().getDBName());
			sql = "SELECT * FROM (SELECT CODE, NAME FROM CODE_MST " +
					" WHERE CATEGORY = 'USER_STATUS_CD' " +
					"AND USE_YN = 'Y' " +
					"AND DEFAULT_VALUE = 'Y' " +
					"ORDER BY CODE_ORDER )";
			
			// This method reuses the job name "getAreaList" and reports errors under that name;
			// the job only has to match across this method's select, next and getRecord.
			das.select("getAreaList", sql, columnMap);
			while(das.next("getAreaList"))
			{
				row = das.getRecord("getAreaList");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				
				vResult.add(temp);
			}
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.fileName, "getAreaList", sql);
		}
		finally
		{
			das.close();
		}
		
		return vResult;
	}
	public Vector<HashMap<String, String>> getMonthList(int plusMonth, int minusMonth)
	{
		Vector<HashMap<String, String>> vResult = new Vector<HashMap<String, String>>();
		SimpleCalendar calendar = new SimpleCalendar();
		
		// Runs minusMonth + plusMonth + 1 times; for example (2, 1) gives i = -1, 0, 1, 2 and four
		// entries.
		for(int i = -minusMonth; i <= plusMonth; i++)
		{
			calendar.addMonth(i);
			HashMap<String, String> map = new HashMap<String, String>();
			
			// "month" joins year and month text directly, while "month_str" puts the Korean year
			// and month markers after them, separated by a space.
			map.put("month", calendar.getChangeYear() + calendar.getChangeMonth());
			map.put("month_str", calendar.getChangeYear() + "년" + " " + calendar.getChangeMonth() + "월");
			
			vResult.add(map);
		}
		
		return vResult;
	}
	
	/**
	 * Exceptions from the connection, host lookup or query are not caught here; they reach the
	 * caller.
	 */
	public static LinkedList<Object> getVersionList() throws Exception {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String query = "";
		
		DAS3 das3 = new DAS3(AppConfig.getInstance().getDBName());
		
		query = " SELECT P.* \n" +
				"   FROM PROGRAM_VERSION_MST P, VERSION_CATEGORY_MST V \n"+
				"  WHERE P.VERSION_CD=V.VERSION_CD \n"+
				"    AND V.SERVER_IP = ? " ;
		// Rows are matched on this host's IP address from InetAddress.getLocalHost, so each server
		// gets only its own version categories.
		dataList.add(InetAddress.getLocalHost().getHostAddress());
		
		rowset = das3.select(null, query, dataList);
		
		return rowset;
	}
	
	public int addUseAction(LinkedHashMap<String,String> addMap) {
		
		int iResult = 0;
		Connection conn = null;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> rowset2 = new LinkedList<Object>();
		String sql = "";
		
		DAS3 das3 = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			
			conn = das3.beginTrans();

			
			// The next sequence value is read inside the same transaction and becomes the new
			// row's RAWID; DAS3 returns the column under the lower-case key "rawid".
			rowset2 = das3.select(null, "SELECT SEQ_USE_ACTION_TRX.NEXTVAL RAWID FROM DUAL", null);
			
			String rawid = (String)( (LinkedHashMap<Object,Object>) rowset2.get(0)).get("rawid");
			
			LinkedHashMap<String,String> insertMap = new LinkedHashMap<String,String>();
			
			insertMap.put("RAWID",rawid);
			insertMap.put("USE_RAWID",addMap.get("use_rawid"));
			insertMap.put("USE_ACTION_CD",addMap.get("use_action_cd"));
			insertMap.put("ACTION_DATA",addMap.get("action_data"));
			insertMap.put("CREATE_DT+SYSDATE","");				
							
			// iResult keeps the insert's return value; if any step throws, the transaction is
			// rolled back and 0 is returned.
			iResult = das3.insert(conn, "USE_ACTION_TRX", insertMap);
			
			das3.commit(conn);
		} catch (Exception e) {
			e.printStackTrace();
			das3.rollback(conn);
		}
		
		return iResult;
		
	}

	/**
	 * Unlike addUseAction, exceptions propagate to the caller.
	 */
	public static LinkedList<Object> getUseAction(String use_action_cd) throws Exception{
	
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String query = "";
		
		DAS3 das3 = new DAS3(AppConfig.getInstance().getDBName());
		
		query = " SELECT * \n" +
				"   FROM USE_ACTION_TRX \n";
				
		// An empty code returns every row, and any other code adds a bound filter; a null code
		// throws on equals.
		if( !use_action_cd.equals("")){
			query+= "WHERE USE_ACTION_CD=?";
			dataList.add(use_action_cd);
		}	
				
		
		rowset = das3.select(null, query, dataList);
		
		return rowset;
}
	

	
}
