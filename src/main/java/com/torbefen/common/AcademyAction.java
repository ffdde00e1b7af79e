/*
 * Builds SQL lookups for academies, areas, tutors and franchise codes and runs each through a DAS2
 * select under a job name; callers then read the rows back with next and getRecord using that same
 * name. The _smcall methods, getAcademyTutorList and getAcademyRawid work on a DAS2 the caller
 * passes in. getRemainSMSCount and getAcademyTelNum open their own DAS2 and return a single value.
 * The list methods open their own DAS2 and return it for the caller to read. Every method catches
 * any exception, hands it to Exception_Error_Print with err_file and a method label, and carries
 * on with whatever default it already held.
 */
package com.torbefen.common;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import javax.servlet.http.HttpServletRequest;

public class AcademyAction {
	/**
	 * Source label passed to Exception_Error_Print with a method name whenever a query here fails.
	 */
	static String err_file = "/com/mit/torbefen/common/AcademyAction.java";	
	
	/**
	 * Lists each 'AREA' code that has call_pay_trx rows from non-deleted academies created within
	 * the last 84 days (28 * 3). The inner query sorts by code_order; the outer select passes on
	 * only code and area_name. Rows stay in das under jobName.
	 */
	public static void getAcademyArea_smcall(DAS2 das, String jobName)
	{
		String sql = "";
		IHashMap columnMap = new IHashMap();
		
		sql = "select /* use:web; location:/com/mit/torbefen/common/AcademyAction.java */ code, area_name"
			+ " from " 
			+ " (" 
			+ "  select distinct " 
			+ "  cm.code_order, cm.code, cm.name area_name" 
			+ " from call_pay_trx cp" 
			+ "  inner join academy_mst am on am.rawid = cp.academy_rawid and am.del_yn = 'N'" 
			+ " inner join code_mst cm on cm.category = 'AREA' and am.area_cd = cm.code" 
			+ "  where to_char(cp.create_dt, 'yyyy-mm-dd') > to_char(sysdate - (28 * 3), 'yyyy-mm-dd')" 
			+ " order by cm.code_order" 
			+ "  )"
			+ "  ";
		
		try
		{
			das.select(jobName
					, sql
					, columnMap);
			
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getAcademyArea_smcall");
		}
	}
	
	/**
	 * Lists each academy in area_cd that appears in call_pay_trx once, with its area name, sorted
	 * by the area's code_order; the rows stay in das under jobName.
	 */
	public static void getAcademyList_smcall(DAS2 das, String area_cd, String jobName)
	{
		String sql = "";
		IHashMap columnMap = new IHashMap();
		
		sql = "select /* use:web; location:/com/mit/torbefen/common/AcademyAction.java */ rawid, name, area_name"
			+" from "
			+" ( select distinct "
			+" am.rawid, am.name, cm.code_order, cm.name area_name"
			+" from call_pay_trx cp"
			+" inner join academy_mst am on am.rawid = cp.academy_rawid"
			+" inner join code_mst cm on cm.category = 'AREA' and am.area_cd = cm.code"
			+" where am.area_cd = :area_cd"
			+" order by cm.code_order"
			+" ) ";
		
		try
		{
			columnMap.put("area_cd", area_cd);
			
			das.select(jobName
					, sql
					, columnMap);
			
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getAcademyAreaList_smcall");
		}
	}
	
	/**
	 * Builds a receiver list for one academy. The academy's own row has receiver_type 'A'. Through
	 * union all, its tutors with tutor_status_cd '01' are added, sorted by name: 'AT' when
	 * tutor_auth_cd is '01', 'T' otherwise.
	 */
	public static void getAcademyTutorList(DAS2 das, HttpServletRequest req, String academy_rawid, String jobName)
	{
		String sql = "";
		IHashMap columnMap = new IHashMap();
		
		sql = "select /* use:web; location:/com/mit/torbefen/common/AcademyAction.java */ rawid, name, 'A' receiver_type from academy_mst " + 
				" where rawid = :academy_rawid " +
				" union all " +
				" select * from " +
				" ( select rawid, name, case " +
				"	when tutor_auth_cd = '01' then 'AT' " +
				"	else 'T' " +
				"end  receiver_type " +
				" from tutor_mst " +
				" where academy_rawid = :academy_rawid2" + 
				" and tutor_status_cd = '01' " +
				" order by name " +
				" ) ";
		
		// The same id is bound under two names because each branch of the union has its own
		// placeholder, :academy_rawid and :academy_rawid2.
		columnMap.put("academy_rawid", academy_rawid);
		columnMap.put("academy_rawid2", academy_rawid);
		
		try 
		{
			das.select(jobName
					, sql
					, columnMap);
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getAcademyTutorList");
		}
	}
	
	/**
	 * Maps a user to an academy id: for type "A" the given rawid is returned as is; "T" and "AT"
	 * read it from TUTOR_MST, "S" from USER_MST. Any other type, no matching row or a failed query
	 * returns "". user_type must not be null, since equals is called on it.
	 */
	public static String getAcademyRawid(DAS2 das, String user_type, String rawid)
	{
		String academy_rawid = "";
		IHashMap columnMap = new IHashMap();
		
		if(user_type.equals("A"))
		{
			academy_rawid = rawid;
		}
		else if(user_type.equals("T") || user_type.equals("AT"))
		{
			String sql = "SELECT ACADEMY_RAWID FROM TUTOR_MST ";
			sql = sql + "WHERE RAWID = :rawid ";
			
			columnMap.put("rawid", rawid);
			
			try
			{
				das.select("get_academy_rawid", sql, columnMap);
				
				// Only the first row is read; the int column becomes a decimal string, so 1234 is
				// returned as "1234".
				if(das.next("get_academy_rawid"))
					academy_rawid = Integer.toString(das.getRecord("get_academy_rawid").getInt("ACADEMY_RAWID"));
			}
			catch(Exception e)
			{
				Exception_Error_Print.error_print(e, err_file, "getAcademyRawid");
			}
		}
		else if(user_type.equals("S"))
		{
			String sql = "SELECT ACADEMY_RAWID FROM USER_MST ";
			sql = sql + "WHERE RAWID = :rawid ";
			
			columnMap.put("rawid", rawid);
			
			try
			{
				das.select("get_academy_rawid", sql, columnMap);
				
				if(das.next("get_academy_rawid"))
					academy_rawid = Integer.toString(das.getRecord("get_academy_rawid").getInt("ACADEMY_RAWID"));
			}
			catch(Exception e)
			{
				Exception_Error_Print.error_print(e, err_file, "getAcademyRawid");
			}
		}
		
		return academy_rawid;
	}
	
	/**
	 * 남은 SMS문자 갯수 카운트
	 */
	public static String getRemainSMSCount(String academy_rawid)
	{
		// Opens its own DAS2 on the configured database and returns REMAIN_COUNT as a string: "0"
		// when the academy has no SMS_ACADEMY_MST row, "" when the query throws.
		String count = "";
		String sql = "";
		IHashMap columnMap = new IHashMap();
		
		sql = "SELECT REMAIN_COUNT FROM SMS_ACADEMY_MST ";
		sql = sql + "WHERE ACADEMY_RAWID = :academy_rawid ";
		
		columnMap.put("academy_rawid", academy_rawid);
		
		try
		{
			DAS2 das = new DAS2(AppConfig.getInstance().getDBName());
			
			das.select("getRemainCount", sql, columnMap);
			
			if(das.next("getRemainCount"))
				count = Integer.toString(das.getRecord("getRemainCount").getInt("REMAIN_COUNT"));
			else
				count = "0";
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getRemainSMSCount");
		}
		
		return count;
	}
	
	/**
	 * 학원의 전화번호를 가져옴
	 */
	public static String getAcademyTelNum(String academy_rawid)
	{
		// Returns TEL_NUMBER of the first matching ACADEMY_MST row, "0000" when none matches, and
		// "" if the DAS2 or the query throws.
		String academy_tel = "";
		String sql = "";
		IHashMap columnMap = new IHashMap();
		
		sql = "SELECT TEL_NUMBER FROM ACADEMY_MST WHERE RAWID = :rawid ";
		
		columnMap.put("rawid", academy_rawid);
		
		try
		{
			DAS2 das = new DAS2(AppConfig.getInstance().getDBName());
			
			das.select("getTelNum", sql, columnMap);
			
			if(das.next("getTelNum"))
				academy_tel = das.getRecord("getTelNum").getValue("TEL_NUMBER");
			else
				academy_tel = "0000";
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getAcademy_TelNum");
		}
		
		return academy_tel;
	}
	
	/**
	 * 지역 리스트 가져오기
	 * @return DAS2
	 */
	public static DAS2 getAreaList(String columnNames, String jobName)
	{
		// columnNames is pasted into the select list as given, so callers pass code_mst column
		// names such as "code, name". The return is null if the DAS2 constructor throws; otherwise
		// it is the DAS2 holding the rows under jobName.
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DAS2 das = null;
		
		sql = "SELECT * FROM ( ";
		sql += "SELECT " + columnNames + " FROM code_mst ";
		sql += "WHERE category = 'AREA' AND use_yn = 'Y' ORDER BY code_order) ";
		
		try
		{
			das = new DAS2(AppConfig.getInstance().getDBName());
			
			das.select(jobName, sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getAreaList");
		}
		
		return das;
	}
	
	/**
	 * Lists non-deleted academies of the configured organization, sorted by name. The area "all"
	 * drops the area filter; any other value is bound to :area_cd. area_cd must not be null. The
	 * organization code is written into the SQL as a quoted literal.
	 */
	public static DAS2 getAcademyList(String area_cd, String columnNames, String jobName)
	{
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DAS2 das = null;
		
		// The trailing AND joins this condition to DEL_YN. For "all" the text becomes "WHERE
		// DEL_YN = 'N' AND ...", so no dangling AND is left.
		String where = "AREA_CD = :area_cd AND";
		if(area_cd.equals("all"))
			where = "";
		else
			columnMap.put("area_cd", area_cd);
		
		sql = "SELECT * FROM (SELECT " + columnNames + " FROM ACADEMY_MST ";
		sql += "WHERE " + where + " DEL_YN = 'N' AND ORGANIZATION_TYPE_CD = '" + AppConfig.getInstance().getOrgCd() + "' ORDER BY name) ";
		
		try
		{
			das = new DAS2(AppConfig.getInstance().getDBName());
			
			das.select(jobName, sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getAcademyList");
		}
		
		return das;
	}

	/**
	 * A franchise_cd of "N" also filters by area_cd. Any other franchise code ignores area_cd and
	 * lists all non-deleted academies of that franchise and organization. The query runs on a DAS2
	 * opened with "EN", not the configured database name.
	 */
	public static DAS2 getAcademyList(String franchise_cd, String area_cd, String columnNames, String jobName)
	{
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DAS2 das = null;
		
		sql = "SELECT * FROM (SELECT " + columnNames + " FROM ACADEMY_MST ";
		
		if(franchise_cd.equals("N"))
		{
			sql += " WHERE ORGANIZATION_TYPE_CD = :org_cd AND FRANCHISE_CD = :f_cd AND AREA_CD = :area_cd ";
			
			columnMap.put("org_cd", AppConfig.getInstance().getOrgCd());
			columnMap.put("f_cd", franchise_cd);
			columnMap.put("area_cd", area_cd);
		}
		else
		{
			sql += " WHERE ORGANIZATION_TYPE_CD = :org_cd AND FRANCHISE_CD = :f_cd ";
			
			columnMap.put("org_cd", AppConfig.getInstance().getOrgCd());
			columnMap.put("f_cd", franchise_cd);
		}
		
		// Both branches end without a trailing AND, so this piece opens with one.
		sql += "AND DEL_YN = 'N' ORDER BY name) ";
		
		try
		{
			das = new DAS2("EN");
			
			das.select(jobName, sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getAcademyList");
		}
		
		return das;
	}
	
	/**
	 * Lists the FRANCHISE_CD codes in use with CODE_ORDER above 500, sorted by CODE_ORDER, from a
	 * DAS2 opened on "EN"; columnNames is pasted into the select list as given.
	 */
	public static DAS2 getFranchiseList(String columnNames, String jobName)
	{
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DAS2 das = null;
		
		sql = "SELECT * FROM (SELECT " + columnNames + " FROM CODE_MST ";
		sql += "WHERE CATEGORY = 'FRANCHISE_CD' AND USE_YN = 'Y' AND CODE_ORDER > 500 ORDER BY CODE_ORDER) ";
		
		try
		{
			das = new DAS2("EN");
			
			das.select(jobName, sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getAcademyList");
		}
		
		return das;
	}
}
