/*
 * Reads and writes admin accounts, admin menus, the links between them and code lookups in an
 * Oracle database through DAS2. Every public method opens its own DAS2 connection for AppConfig's
 * database name, runs its statement (or, in linkAdminMenu, one transaction), and closes the
 * connection in finally. Errors are caught and passed to Exception_Error_Print with the SQL text,
 * so callers only see a default result: false, an empty string, or an empty or partly filled
 * collection. The only shared state is the class-name text spliced into statements, and
 * numericLiteral guards ids that are concatenated into SQL text.
 */
package com.torbefen.admin.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/********************
 * 01. 어드민 추가용 쿼리
 * 02. 어드민 권한 메뉴 얻어오는 쿼리
 *
 */
public class AdminManager {
	/**
	 * Fully qualified class name, passed to the error printer as the source of each failure and
	 * wrapped into classname.
	 */
	private String filename = this.getClass().getName();
	private String classname = " /* " + filename + " */ ";
	
	/**
	 * Lists admins that are not soft-deleted, one map per row with lowercase keys; PASSWD is not
	 * selected here.
	 */
	public Vector<HashMap<String, String>> getAdminList() {
		DAS2 das = null;
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		HashMap<String, String> map;
		
		// Both joins are LEFT joins, so an admin whose franchise or level code has no CODE_MST
		// match is still listed with a null name; USER_LEVEL_CD is trimmed so a padded stored
		// value still matches its code, and CREATE_DT comes back as yyyy-mm-dd text.
		String sql = "SELECT"
		           + classname + "AD.RAWID, AD.NAME, AD.USER_LEVEL_CD, AD.FRANCHISE_CD, CM1.NAME FRANCHISE_NAME, "
		           + "CM2.NAME USER_LEVEL_NAME, AD.USER_ID, TO_CHAR(AD.CREATE_DT, 'yyyy-mm-dd') CREATE_DT "
		           + "FROM ADMIN_MST AD LEFT JOIN CODE_MST CM1 ON CM1.CATEGORY = 'FRANCHISE_CD' AND AD.FRANCHISE_CD = CM1.CODE " 
		           + "LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'USER_LEVEL_CD' AND TRIM(AD.USER_LEVEL_CD) = CM2.CODE WHERE AD.DEL_YN = 'N'";
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("selectAdminMst", sql, columnMap);
			
			while (das.next("selectAdminMst")) {
				row = das.getRecord("selectAdminMst");
				
				map = new HashMap<String, String>();
				// RAWID is read as an int and turned back into a string, so every map value is a
				// String.
				map.put("rawid", Integer.toString(row.getInt("RAWID")));
				map.put("name", row.getValue("NAME"));
				map.put("user_level_cd", row.getValue("USER_LEVEL_CD"));
				map.put("franchise_cd", row.getValue("FRANCHISE_CD"));
				map.put("create_dt", row.getValue("CREATE_DT"));
				map.put("franchise_name", row.getValue("FRANCHISE_NAME"));
				map.put("user_level_name", row.getValue("USER_LEVEL_NAME"));
				map.put("user_id", row.getValue("USER_ID"));
				
				returnValue.add(map);
			}
		}
		catch (Exception e) {
			// A failure mid-loop stops reading, and the rows already added are still returned.
			Exception_Error_Print.error_print(e, filename, "getAdminList()", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Inserts one admin; RAWID comes from SEQ_ADMIN_MST, CREATE_DT from SYSDATE, and IS_USED and
	 * DEL_YN are fixed to 'N'. Returns true only when execute does not throw.
	 */
	public boolean writeNewAdmin(HashMap<String, String> adminInfo) {
		DAS2 das = null;
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = false;
		
		String sql = "INSERT"
				   + classname + "INTO ADMIN_MST (RAWID, NAME, USER_ID, PASSWD, DESCRIPTION, "
				   + "CREATE_DT, FRANCHISE_CD, IS_USED, DEL_YN, USER_LEVEL_CD) VALUES (SEQ_ADMIN_MST.NEXTVAL, "
				   + ":NAME, :USER_ID, :PASSWD, :DESCRIPTION, SYSDATE, :FRANCHISE_CD, 'N', "
				   + "'N', :USER_LEVEL_CD)";
		
		// Values must be added in the same order as the named placeholders appear in the SQL; a
		// missing map key adds null for that column.
		columnMap.add(adminInfo.get("name")); 			// name
		columnMap.add(adminInfo.get("user_id")); 		// user_id
		columnMap.add(adminInfo.get("passwd")); 		// passwd
		columnMap.add(adminInfo.get("description")); 	// description
		columnMap.add(adminInfo.get("franchise_cd")); 	// franchise_cd
		columnMap.add(adminInfo.get("user_level_cd")); 	// user_level_cd
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.execute("insertAdminMst", sql, columnMap);
			
			returnValue = true;
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "writeNewAdmin(HashMap<String, String>)", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Returns true when at least one ADMIN_MST row has this USER_ID, soft-deleted rows included
	 * since DEL_YN is not filtered; a query failure also gives false. For example O'Neil is sent
	 * as 'O''Neil'.
	 */
	public boolean checkAdminId(String adminId) {
		DAS2 das = null;
		boolean returnValue = false;
		
		// 작은따옴표를 이스케이프하여 SQL 문자열 리터럴 밖으로 나가지 않도록 함
		String sql = "SELECT USER_ID FROM ADMIN_MST WHERE USER_ID = '"
				   + (adminId == null ? null : adminId.replace("'", "''")) + "'";
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("selectAdminId", sql, new IHashMap());
			
			if (das.next("selectAdminId")) {
				returnValue = true;
			}
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "checkAdminId(String)", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Soft-deletes admins by setting DEL_YN = 'Y' for each given RAWID, so getAdminList and
	 * selectAdmin no longer return them.
	 */
	public boolean deleteAdminId(String[] rawid) {
		DAS2 das = null;
		boolean returnValue = false;
		
		ArrayList<String> columnMap = new ArrayList<String>();
		
		String sql = "UPDATE ADMIN_MST SET DEL_YN = 'Y' WHERE RAWID IN ( ";
		
		// One numbered placeholder per id, each followed by a comma; for {"3","5"} the text
		// becomes "... IN ( :RAWID0, :RAWID1,  '')", with the ids added in the same order.
		for (int i = 0; i < rawid.length; i++) {
			sql += ":RAWID" + i + ", ";
			columnMap.add(rawid[i]);
		}
		
		// The closing literal follows the last comma, so the list stays well-formed for any array
		// length.
		sql += " '')";
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.execute("deleteAdminId", sql, columnMap);
			
			returnValue = true;
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "deleteAdminId(String[])", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Removes menu rows outright with DELETE, unlike the soft delete of admins; the IN list is
	 * built as in deleteAdminId. Link rows in ADMIN_MENU_LINK_MST are not touched here.
	 */
	public boolean deleteAdminMenu(String[] rawid) {
		DAS2 das = null;
		boolean returnValue = false;
		
		ArrayList<String> columnMap = new ArrayList<String>();
		
		String sql = "DELETE ADMIN_MENU_MST WHERE RAWID IN ( ";
		
		for (int i = 0; i < rawid.length; i++) {
			sql += ":RAWID" + i + ", ";
			columnMap.add(rawid[i]);
		}
		
		sql += " '')";
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.execute("deleteAdminMenu", sql, columnMap);
			
			returnValue = true;
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "deleteAdminId(String[])", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Updates group, name, URL and depth of one menu by rawid; DISPLAY_ORDER, WEB_YN and the
	 * create columns keep their values.
	 */
	public boolean updateAdminMenu(HashMap<String, String> menuInfo) {
		DAS2 das = null;
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = false;
		
		String sql = "UPDATE"
				   + classname + "ADMIN_MENU_MST SET "
				   + "	MENU_GROUP = :MENU_GROUP, MENU_NAME = :MENU_NAME, "
				   + "WEB_URL=:WEB_URL, DEPTH=:DEPTH"
				   + "	WHERE RAWID = :RAWID";
		
		columnMap.add(menuInfo.get("menu_group"));
		columnMap.add(menuInfo.get("menu_name"));
		columnMap.add(menuInfo.get("web_url"));
		columnMap.add(menuInfo.get("depth"));
		// rawid is added last because :RAWID is the last placeholder, in the WHERE clause.
		columnMap.add(menuInfo.get("rawid"));
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.execute("updateAdminMenuMst", sql, columnMap);
			
			returnValue = true;
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "updateAdminMenu(HashMap<String, String>)", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Every column is set from the map, so the caller must supply all seven keys, not only the
	 * changed ones.
	 */
	public boolean updateAdmin(HashMap<String, String> adminInfo) {
		DAS2 das = null;
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = false;
		
		String sql = "UPDATE"
		           + classname + "ADMIN_MST SET "
		           + "	NAME=:NAME, USER_ID=:USER_ID, PASSWD=:PASSWD, DESCRIPTION=:DESCRIPTION, "
		           + "	FRANCHISE_CD=:FANCHISE_CD, USER_LEVEL_CD=:USER_LEVEL_CD"
		           + "	WHERE RAWID = :RAWID";
		
		columnMap.add(adminInfo.get("name"));
		columnMap.add(adminInfo.get("user_id"));
		columnMap.add(adminInfo.get("passwd"));
		columnMap.add(adminInfo.get("description"));
		columnMap.add(adminInfo.get("franchise_cd"));
		columnMap.add(adminInfo.get("user_level_cd"));
		// The seven values follow the placeholder order, with rawid last for the WHERE clause.
		columnMap.add(adminInfo.get("rawid"));
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.execute("updateAdminMst", sql, columnMap);
			
			returnValue = true;
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "updateAdmin(HashMap<String, String>)", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Returns the next display order as text: the inner query sorts menus by DISPLAY_ORDER
	 * descending and ROWNUM = 1 keeps the top row, so a highest order of 12 gives "13". With no
	 * menu rows, or on failure, the result stays the empty string.
	 */
	public String getNextMenuOrder() {
		String returnValue = "";
		DAS2 das = null;
		DBRecord row = null;
		
		String sql =  "SELECT DISPLAY_ORDER + 1 NEXT_ORDER "
				 	+ "	FROM (SELECT DISPLAY_ORDER FROM ADMIN_MENU_MST ORDER BY DISPLAY_ORDER DESC)"
				 	+ "	WHERE ROWNUM = 1";
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("selectNextOrder", sql, new IHashMap());
			
			if (das.next("selectNextOrder")) {
				row = das.getRecord("selectNextOrder");
			
				returnValue = Integer.toString(row.getInt("NEXT_ORDER"));
			}
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getNextMenuOrder()", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Returns code/name pairs of one CODE_MST category, such as the FRANCHISE_CD and USER_LEVEL_CD
	 * categories the admin joins use; no ORDER BY is given, so rows come in database order.
	 */
	public Vector<HashMap<String, String>> getCodeList(String category) {
		DAS2 das = null;
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		HashMap<String, String> map;
		
		// 작은따옴표를 이스케이프하여 SQL 문자열 리터럴 밖으로 나가지 않도록 함
		String sql = "SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = '"
				   + (category == null ? null : category.replace("'", "''")) + "'";
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("selectFranchise", sql, new IHashMap());
			
			while (das.next("selectFranchise")) {
				row = das.getRecord("selectFranchise");
				
				map = new HashMap<String, String>();
				map.put("code", row.getValue("CODE"));
				map.put("name", row.getValue("NAME"));
				
				returnValue.add(map);
			}
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getCodeList(String)", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	/**
	 * Inserts a menu with WEB_YN = 'Y', so it shows up in adminMenuList and selectAdminMenu; RAWID
	 * comes from SEQ_ADMIN_MENU_MST and CREATE_DT from SYSDATE. display_order is taken as given,
	 * and getNextMenuOrder yields one past the current highest.
	 */
	public boolean writeNewAdminMenu(HashMap<String, String> menuInfo) {
		DAS2 das = null;
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = false;
		
		String sql = "INSERT"
				   + classname + "INTO ADMIN_MENU_MST (RAWID, MENU_GROUP, MENU_NAME, WEB_URL, "
				   + "DISPLAY_ORDER, DEPTH, CREATE_DT, CREATE_BY, WEB_YN) VALUES (SEQ_ADMIN_MENU_MST.NEXTVAL, "
				   + ":MENU_GROUP, :MENU_NAME, :WEB_URL, :DISPLAY_ORDER, :DEPTH, SYSDATE, :CREATE_BY, 'Y')";
		
		columnMap.add(menuInfo.get("menu_group")); 		// menu group
		columnMap.add(menuInfo.get("menu_name")); 		// menu name
		columnMap.add(menuInfo.get("web_url")); 		// web url
		columnMap.add(menuInfo.get("display_order"));	// display order
		columnMap.add(menuInfo.get("depth"));			// menu depth
		columnMap.add(menuInfo.get("create_by"));		// create by
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.execute("insertAdminMenuMst", sql, columnMap);
			
			returnValue = true;
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "writeNewAdminMenu(HashMap<String, String>)", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Replaces the menu set of one admin: in one transaction it deletes every link row of
	 * adminRawid, inserts one link per menu rawid with userRawid as CREATE_BY, and commits only
	 * after all inserts succeed. A null or empty menuRawids leaves the admin with no links.
	 */
	public boolean linkAdminMenu(String adminRawid, String[] menuRawids, String userRawid) {
		DAS2 das = null;
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = false;
		
		// sql holds the statement being run, so a failure logs whichever of the delete or insert
		// threw.
		String sql = "";
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			
			das.beginTrans();
			// 링크 테이블 데이터 삭제
			sql = "DELETE" + classname + "FROM ADMIN_MENU_LINK_MST WHERE ADMIN_RAWID = :ADMIN_RAWID";
			columnMap.add(adminRawid);
			das.execute("deleteLinkedMenu", sql, columnMap);
			// The same parameter list is reused for every statement, so it must be cleared after
			// each execute or the next call would get stale values ahead of its own.
			columnMap.clear();
			
			// 권한 메뉴들 링크 테이블에 추가
			sql = "INSERT" + classname + "INTO ADMIN_MENU_LINK_MST (RAWID, ADMIN_RAWID, ADMIN_MENU_RAWID, CREATE_DT, CREATE_BY) "
		        + "VALUES(SEQ_ADMIN_MENU_LINK_MST.NEXTVAL, :ADMIN_RAWID, :ADMIN_MENU_RAWID, SYSDATE, :CREATE_BY)";
			
			// For menuRawids {"4","9"} the insert runs twice, each time with adminRawid, the menu
			// id and userRawid in placeholder order.
			for (String menuRawid : menuRawids == null ? new String[0] : menuRawids) {
				columnMap.add(adminRawid);
				columnMap.add(menuRawid);
				columnMap.add(userRawid);
				das.execute("insertAdminMenuLinkMst", sql, columnMap);
				columnMap.clear();
			}
			
			// Reached only if the delete and every insert succeeded; an exception skips the commit
			// and goes to the catch with returnValue still false.
			das.commit();
			
			returnValue = true;
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "linkAdminMenu(String, String[], String)", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Returns the menu rawids linked to one admin as strings; a non-numeric adminRawid becomes
	 * NULL, which matches no row, so the result is empty.
	 */
	public Vector<String> getLinkedMenuRawids(String adminRawid) {
		DAS2 das = null;
		DBRecord row = null;
		Vector<String> returnValue = new Vector<String>();
		
		String sql = "SELECT ADMIN_MENU_RAWID FROM ADMIN_MENU_LINK_MST WHERE ADMIN_RAWID = " + numericLiteral(adminRawid);
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			
			das.select("selectLinkedMenu", sql, new IHashMap());
			
			while (das.next("selectLinkedMenu")) {
				row = das.getRecord("selectLinkedMenu");
				
				returnValue.add(Integer.toString(row.getInt("ADMIN_MENU_RAWID")));
			}
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getLinkedMenuRawids(String)", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Lists menus with WEB_YN = 'Y' ordered by MENU_GROUP; the outer SELECT * only wraps the
	 * ordered query. DISPLAY_ORDER and DEPTH are read as ints and converted back to strings.
	 */
	public Vector<HashMap<String, String>> adminMenuList() {
		DAS2 das = null;
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		
		HashMap<String, String> map;
		
		String sql = "SELECT * FROM (SELECT" 
				   + classname + "RAWID, MENU_GROUP, MENU_NAME, WEB_URL, DISPLAY_ORDER, DEPTH, "
				   + "TO_CHAR(CREATE_DT, 'yyyy-mm-dd') CREATE_DT FROM ADMIN_MENU_MST WHERE WEB_YN = 'Y' ORDER BY MENU_GROUP)";
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("selectAdminMenuMst", sql, columnMap);
			
			while (das.next("selectAdminMenuMst")) {
				row = das.getRecord("selectAdminMenuMst");
				
				map = new HashMap<String, String>();
				map.put("rawid", Integer.toString(row.getInt("RAWID")));
				map.put("menu_group", row.getValue("MENU_GROUP"));
				map.put("menu_name", row.getValue("MENU_NAME"));
				map.put("web_url", row.getValue("WEB_URL"));
				map.put("display_order", Integer.toString(row.getInt("DISPLAY_ORDER")));
				map.put("depth", Integer.toString(row.getInt("DEPTH")));
				map.put("create_dt", row.getValue("CREATE_DT"));
				
				returnValue.add(map);
			}
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "adminMenuList()", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Loads one non-deleted admin by rawid, including PASSWD and DESCRIPTION; the id passes
	 * through numericLiteral before it is spliced into the SQL. Returns an empty map when no row
	 * matches or the query fails.
	 */
	public HashMap<String, String> selectAdmin(String rawid) {
		DAS2 das = null;
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		HashMap<String, String> returnValue = new HashMap<String, String>();
		
		String sql = "SELECT"
		+ classname + "AD.RAWID, AD.NAME, AD.USER_LEVEL_CD, AD.FRANCHISE_CD, CM1.NAME FRANCHISE_NAME, "
		+ "CM2.NAME USER_LEVEL_NAME, NVL(AD.DESCRIPTION, '') DESCRIPTION, AD.USER_ID, "
		+ "TO_CHAR(AD.CREATE_DT, 'yyyy-mm-dd') CREATE_DT, AD.PASSWD "
		+ "FROM ADMIN_MST AD LEFT JOIN CODE_MST CM1 ON CM1.CATEGORY = 'FRANCHISE_CD' AND AD.FRANCHISE_CD = CM1.CODE "
		+ "LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'USER_LEVEL_CD' AND TRIM(AD.USER_LEVEL_CD) = CM2.CODE "
		+ "WHERE AD.DEL_YN = 'N' AND AD.RAWID = " + numericLiteral(rawid);
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("selectAdminMst", sql, columnMap);
			
			// If several rows matched, each pass overwrites the same keys and the last row wins.
			while (das.next("selectAdminMst")) {
				row = das.getRecord("selectAdminMst");
				
				returnValue.put("rawid", Integer.toString(row.getInt("RAWID")));
				returnValue.put("name", row.getValue("NAME"));
				returnValue.put("passwd", row.getValue("PASSWD"));
				// A null level code is stored as null.
				String userLevelCd = row.getValue("USER_LEVEL_CD");
				// Trimmed to match the TRIM used in the join, so a stored "A1  " comes back as
				// "A1".
				returnValue.put("user_level_cd", userLevelCd == null ? null : userLevelCd.trim());
				returnValue.put("franchise_cd", row.getValue("FRANCHISE_CD"));
				returnValue.put("create_dt", row.getValue("CREATE_DT"));
				returnValue.put("description", row.getValue("DESCRIPTION"));
				returnValue.put("franchise_cd", row.getValue("FRANCHISE_CD"));
				returnValue.put("user_id", row.getValue("USER_ID"));
				
			}
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "selectAdmin(String)", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Loads one menu with WEB_YN = 'Y' by rawid, using the same columns and conversions as
	 * adminMenuList; an unknown, hidden or non-numeric id gives an empty map.
	 */
	public HashMap<String, String> selectAdminMenu(String rawid) {
		DAS2 das = null;
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();
		HashMap<String, String> returnValue = new HashMap<String, String>();

		String sql = "SELECT" 
				   + classname + "RAWID, MENU_GROUP, MENU_NAME, WEB_URL, DISPLAY_ORDER, DEPTH, "
				   + "TO_CHAR(CREATE_DT, 'yyyy-mm-dd') CREATE_DT FROM ADMIN_MENU_MST WHERE WEB_YN = 'Y' AND RAWID = " + numericLiteral(rawid);
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select("selectAdminMenuMst", sql, columnMap);
			
			while (das.next("selectAdminMenuMst")) {
				row = das.getRecord("selectAdminMenuMst");
				
				returnValue.put("rawid", Integer.toString(row.getInt("RAWID")));
				returnValue.put("menu_group", row.getValue("MENU_GROUP"));
				returnValue.put("menu_name", row.getValue("MENU_NAME"));
				returnValue.put("web_url", row.getValue("WEB_URL"));
				returnValue.put("display_order", Integer.toString(row.getInt("DISPLAY_ORDER")));
				returnValue.put("depth", Integer.toString(row.getInt("DEPTH")));
				returnValue.put("create_dt", row.getValue("CREATE_DT"));
			}
		}
		catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "selectAdminMenu(String)", sql);
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Turns an id into SQL number text: " 007 " parses to 7 and is returned as "7", so only an
	 * optionally signed integer reaches the query. null, "abc", "1.5" or a value beyond the long
	 * range all yield NULL.
	 */
	private static String numericLiteral(String value) {
		if (value != null) {
			try {
				return Long.toString(Long.parseLong(value.trim()));
			}
			catch (NumberFormatException e) {
				// 숫자가 아닌 값은 어떤 행과도 일치하지 않도록 NULL 로 처리
			}
		}
		return "NULL";
	}
	
}
