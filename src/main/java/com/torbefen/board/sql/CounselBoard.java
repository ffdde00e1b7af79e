/*
 * Handles data access for a counselling request board and the postal-address picker used with it.
 * Each public method opens its own DAS2 connection on the configured database, runs one statement
 * and closes the connection in finally. Reads return rows as Vectors or HashMaps with lower-case
 * keys. Writes take a HashMap whose values are copied into an ArrayList in placeholder order.
 * Inside each try block any exception is logged through Exception_Error_Print, and the method
 * returns what it had gathered so far, or false for writes.
 */
package com.torbefen.board.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.util.PageNavigation;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class CounselBoard {
	/**
	 * Fully qualified class name, passed to the error logger so that logged failures point at this
	 * class.
	 */
	private String filename = this.getClass().getName();
	/**
	 * Finds postal code rows whose DONG contains the given text anywhere, in RAWID order. Each row
	 * is returned as "CODE;ADDRESS", so a row with code 12345 and address X gives "12345;X". After
	 * a database error the vector holds only the rows read before the failure.
	 */
	public Vector<String> searchAddress(String dong){
		
		DAS2 das = null;
        IHashMap columnMap = new IHashMap();
        DBRecord row = null;
        Vector<String> returnValue = new Vector<String>();
        // The SQL wraps the bound text in wildcards, so callers pass plain text without percent
        // signs.
        String sql = 
        	"SELECT * FROM (SELECT CODE, ADDRESS FROM ZIP_CODE WHERE DONG LIKE '%' || :DONG || '%' ORDER BY RAWID) ";
        columnMap.put("dong", dong);
       
        try {
            das = new DAS2(AppConfig.getInstance().getDBName());
            // The statement is registered as "selectAddr", and next and getRecord must use that
            // same name to walk its rows.
            das.select("selectAddr", sql, columnMap);
            while(das.next("selectAddr")){
	           	 row = das.getRecord("selectAddr");
	           	 returnValue.add(row.getValue("CODE") + ";" + row.getValue("ADDRESS"));
            }
            
        }catch(Exception e){
        	Exception_Error_Print.error_print(e, filename, "serachAddress()");
        }finally{
        	// Closing in finally releases the connection whether the query succeeded or threw. das
        	// stays null if the constructor failed, hence the check.
        	if(das != null) das.close();
        }
        return returnValue;
	}

	 /**
	  * Feeds a three-level region picker. Mode "sido" lists all distinct SI_DO values, "gugun"
	  * lists GU_GUN within sido, and "dong" lists DONG within sido and gugun. Arguments the chosen
	  * mode does not use are ignored, and mode must be non-null because equals is called on it.
	  */
	 public Vector<String> getAddress(String mode, String sido, String gugun){
		 			
		 DAS2 das = null;
		 IHashMap columnMap = new IHashMap();
		 Vector<String> returnValue = new Vector<String>();
		 DBRecord row = null;
		 String sql = "";
		 
		 // For any mode other than these three, sql stays empty, no values are bound and the loop
		 // below adds nothing.
		 if(mode.equals("sido")){
			sql = "SELECT DISTINCT SI_DO FROM ZIP_CODE";
		 }else if(mode.equals("gugun")){
			sql = "SELECT DISTINCT GU_GUN FROM ZIP_CODE WHERE SI_DO = :SI_DO";
		    columnMap.put("si_do", sido);
		 }else if(mode.equals("dong")){
			sql = "SELECT DISTINCT DONG FROM ZIP_CODE WHERE SI_DO = :SI_DO AND GU_GUN = :GU_GUN";
			columnMap.put("si_do", sido);
			columnMap.put("gu_gun", gugun);
		 }
		 
		try {
			 das = new DAS2(AppConfig.getInstance().getDBName());
			 das.select("select_address", sql, columnMap);
			 
			 while(das.next("select_address")){
				 row = das.getRecord("select_address");
				 
				 // The column read here must match the column the mode selected, so this branch
				 // mirrors the one that built the SQL. A new mode needs a case in both places.
				 if(mode.equals("sido")){
				 	returnValue.add(row.getValue("SI_DO"));
				 }else if(mode.equals("gugun")){
				 	returnValue.add(row.getValue("GU_GUN"));
				 }else if(mode.equals("dong")){
					returnValue.add(row.getValue("DONG"));
				 }
			 }
		}catch(Exception e){
			Exception_Error_Print.error_print(e, filename, "getAddress()");
		}finally{
			if(das != null) das.close();
		}
		
		 return returnValue;
	 }
	 
	 /**
	  * Overwrites the editable fields of the row whose RAWID equals data's "rawid". Reply fields,
	  * password, CREATE_DT and the two code columns are left untouched. Returns true when execute
	  * returns without throwing.
	  */
	 public boolean updateCounsel(HashMap<String, String> data) {
		    DAS2 das = null;
	        ArrayList<String> columnMap = new ArrayList<String>();
	        boolean returnValue = false;
	        
	        String sql = 
	        	"UPDATE JOIN_COUNSELLING_TRX SET NAME=:NAME, TYPE=:TYPE, PHONE_NUMBER=:PHONE_NUMBER, CELL_NUMBER=:CELL_NUMBER, EMAIL=:EMAIL, " +
	        	"ACA_NAME=:ACA_NAME, ACA_ADDR=:ACA_ADDR, ACA_PHONE=:ACA_PHONE, ACA_FAX=:ACA_FAX, ACA_TYPE=:ACA_TYPE, FRANCHISE=:FRANCHISE, " +
	        	"USE_CAR=:USE_CAR, USE_LAB=:USE_LAB, COUNSEL_DT=:COUNSEL_DT, OPEN_AREA1=:OPEN_AREA1, OPEN_AREA2=:OPEN_AREA2, OPEN_DT=:OPEN_DT, " +
	        	"NOTE=:NOTE, COUNSEL_REQ_PATH=:COUNSEL_REQ_PATH WHERE RAWID=:RAWID ";
	        
	        // The ArrayList carries positions, not names, so values are added in exactly the order
	        // their placeholders appear in the SQL. A new column needs its value inserted at the
	        // matching spot, with RAWID kept last for the WHERE clause.
	        columnMap.add(data.get("name"));
	        columnMap.add(data.get("type"));
	        columnMap.add(data.get("phone_number"));
	        columnMap.add(data.get("cell_number"));
	        columnMap.add(data.get("email"));
	        
	        columnMap.add(data.get("aca_name"));
	        columnMap.add(data.get("aca_addr"));
	        columnMap.add(data.get("aca_phone"));
	        columnMap.add(data.get("aca_fax"));
	        columnMap.add(data.get("aca_type"));
	        
	        columnMap.add(data.get("franchise"));
	        columnMap.add(data.get("use_car"));
	        columnMap.add(data.get("use_lab"));
	        
	        columnMap.add(data.get("counsel_dt"));
	        columnMap.add(data.get("open_area1"));
	        columnMap.add(data.get("open_area2"));
	        columnMap.add(data.get("open_dt"));
	        columnMap.add(data.get("note"));
	        
	        // The map key "req_path" feeds the COUNSEL_REQ_PATH column. A missing key adds null
	        // instead of failing.
	        columnMap.add(data.get("req_path"));
	        columnMap.add(data.get("rawid"));
	        
	        
	        
	        try{
	        	das = new DAS2(AppConfig.getInstance().getDBName());
	        	das.execute("update_counsel", sql, columnMap);
	        	returnValue = true;
	        }catch(Exception e){
	        	Exception_Error_Print.error_print(e, filename, "updateCounsel()");
	        }finally{
	        	if(das != null) das.close();
	        }
	        
	        return returnValue;
	 } 
     
	
	 /**
	  * Adds a new counselling request from the form values. Of the 26 listed columns, 22 take
	  * values from data in placeholder order, and the SQL fills the other four itself. Returns
	  * true when execute returns without throwing.
	  */
	 public boolean insertCounsel(HashMap<String, String> data) {
	    DAS2 das = null;
	    ArrayList<String> columnMap = new ArrayList<String>();
	    boolean returnValue = false;
	     // CREATE_DT : system date
         // REPLY_NAME, REPLY : NULL로 입력
         // RAWID : 시퀀스에서 자동 생성
	        
	     String sql = "INSERT INTO JOIN_COUNSELLING_TRX (RAWID, NAME, TYPE, PHONE_NUMBER, CELL_NUMBER, EMAIL, ACA_NAME, " +
	        	"ACA_ADDR, ACA_PHONE, ACA_FAX, ACA_TYPE, FRANCHISE, USE_CAR, USE_LAB, COUNSEL_DT, OPEN_AREA1, OPEN_AREA2, " +
	        	"OPEN_DT, NOTE, COUNSEL_REQ_PATH, PASSWD, REPLY, REPLY_NAME, " + 
	        	"CREATE_DT, FRANCHISE_CD, ORGANIZATION_TYPE_CD ) " + 
	        	"VALUES (SEQ_JOIN_COUNSELLING_TRX.NEXTVAL, :NAME, :TYPE, :PHONE_NUMBER, :CELL_NUMBER, " +
	        	":EMAIL, :ACA_NAME, :ACA_ADDR, :ACA_PHONE, :ACA_FAX, :ACA_TYPE, :FRANCHISE, :USE_CAR, " +
	        	":USE_LAB, :COUNSEL_DT, :OPEN_AREA1, :OPEN_AREA2, :OPEN_DT, :NOTE, :COUNSEL_REQ_PATH, :PASSWD, NULL, NULL, " +
	        	"SYSDATE, :FRANCHISE_CD, :ORGANIZATION_TYPE_CD ) ";
	    
	    
	    columnMap.add(data.get("name"));
	    columnMap.add(data.get("type"));
	    columnMap.add(data.get("phone_number"));
	    columnMap.add(data.get("cell_number"));
	    columnMap.add(data.get("email"));
	    
	    columnMap.add(data.get("aca_name"));
	    columnMap.add(data.get("aca_addr"));
	    columnMap.add(data.get("aca_phone"));
	    columnMap.add(data.get("aca_fax"));
	    columnMap.add(data.get("aca_type"));
	    
	    columnMap.add(data.get("franchise"));
	    columnMap.add(data.get("use_car"));
	    columnMap.add(data.get("use_lab"));
	    
	    columnMap.add(data.get("counsel_dt"));
	    columnMap.add(data.get("open_area1"));
	    columnMap.add(data.get("open_area2"));
	    columnMap.add(data.get("open_dt"));
	    columnMap.add(data.get("note"));
	    
	    columnMap.add(data.get("req_path"));
	    // checkPass later compares against this stored password, and selectCounsel returns it
	    // under "passwd".
	    columnMap.add(data.get("passwd"));
	    // getList only shows rows with FRANCHISE_CD 'N' and ORGANIZATION_TYPE_CD 'AC'. Requests
	    // inserted with other codes are stored but never appear in that list.
	    columnMap.add(data.get("franchise_cd"));
	    columnMap.add(data.get("organization_type_cd"));
	    
	    try{
	        das = new DAS2(AppConfig.getInstance().getDBName());
	        das.execute("insert_counsel", sql, columnMap);    
	            
	        returnValue = true;
	    } catch (Exception e) {
	        Exception_Error_Print.error_print(e, filename, "insertCounsel()");
	    } finally {
	        if(das != null) das.close();
	    }  
	    return returnValue;
	    
	 }
	 
	 
	 
	 /**
	  * Records an answer by setting REPLY_NAME and REPLY on the given rawid. Once REPLY is
	  * non-null, getList marks the row as answered and includes it under the "Y" filter.
	  */
	 public boolean replyCounsel(HashMap<String, String> reply) {
		 DAS2 das = null;
		 ArrayList<String> columnMap = new ArrayList<String>();
		 boolean returnValue = false;
		 
		 String sql = "UPDATE JOIN_COUNSELLING_TRX SET REPLY_NAME=:REPLY_NAME, REPLY=:REPLY WHERE RAWID = :RAWID";
		 
		 columnMap.add(reply.get("reply_name"));
		 columnMap.add(reply.get("reply"));
		 columnMap.add(reply.get("rawid"));
		 
		 try{
			 das = new DAS2(AppConfig.getInstance().getDBName());
			 das.execute("update_reply", sql, columnMap);
			 returnValue = true;
		 }catch(Exception e){
			Exception_Error_Print.error_print(e, filename, "replyCounsel()");
		 }finally{
			if(das != null) das.close();
		 }
		 return returnValue;
	 }
	 
	 /**
	  * Returns one page of the list, newest RAWID first, 20 rows per page, followed by one extra
	  * map whose only key "paging" holds the PageNavigation string. Callers must treat that last
	  * element as navigation, not as a row. If the query throws, that entry is never added.
	  * replyState "Y" keeps answered rows, "N" keeps unanswered ones, and any other value,
	  * including "", applies no reply filter.
	  */
	 public Vector<HashMap<String, String>> getList(String currentPage, String replyState) {
		 DAS2 das = null;
		 IHashMap columnMap = new IHashMap();
		 Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		 DBRecord row = null;
		 
		 String where = "";
		 String state = "";
		 // replyState must be non-null. state carries the same filter into the page links, so
		 // paging keeps it.
		 if(!replyState.equals("")){
			 if(replyState.equals("Y")){
				 where = " AND REPLY IS NOT NULL AND FRANCHISE_CD = 'N' AND ORGANIZATION_TYPE_CD = 'AC' ";
				 state = "&state=Y";
			 }else if(replyState.equals("N")){
				 where = " AND REPLY IS NULL AND FRANCHISE_CD = 'N' AND ORGANIZATION_TYPE_CD = 'AC' ";
				 state = "&state=N";
			 }
		 }
		 
		 int perPage = 20;
		 // currentPage is parsed outside the try, so a non-numeric value throws
		 // NumberFormatException to the caller instead of being logged. For example, page 3 gives
		 // endRow 60 and startRow 41.
		 int endRow = Integer.parseInt(currentPage) * perPage;
		 int startRow = endRow - perPage + 1;
		 int startNum = 0;
		 int descNum = 0;
		 int rowCnt = 0;
		
		 // TOTAL_CNT is a window count over the whole filtered set, taken before ROWNUM trims it,
		 // so each returned row carries the full total. Only fixed filter text and two integers
		 // are spliced in, so columnMap stays empty.
		 String sql =
			"SELECT * FROM (SELECT ROWNUM RN, A.* FROM (SELECT COUNT(RAWID) OVER (PARTITION BY '') TOTAL_CNT, RAWID, NAME, CASE WHEN TYPE = 'A' THEN '원장' ELSE '강사' END TYPE, ACA_NAME,  " +
			"TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT,  CASE WHEN REPLY IS NOT NULL THEN '답변완료' ELSE '처리중' END IS_REPLY " +
			"FROM JOIN_COUNSELLING_TRX WHERE FRANCHISE_CD = 'N' AND ORGANIZATION_TYPE_CD = 'AC' " + where + "ORDER BY RAWID DESC)  A) " + 
		 	"WHERE RN >= " + 
		 	startRow + " AND RN <= " + 
		 	endRow;
		 
		 try{
			 das = new DAS2(AppConfig.getInstance().getDBName());
			 das.select("counsel_list", sql, columnMap);
			 
		     while(das.next("counsel_list")){
		    	row = das.getRecord("counsel_list");
		    	// Every row holds the same total, so rowCnt simply ends at that total. With no
		    	// rows it stays 0, and the navigation is built for zero records.
		    	rowCnt = row.getInt("TOTAL_CNT");
		    	
		    	// Display numbers count down from the total. With 45 matching rows, page 3 has
		    	// startNum 45 - 2*20 = 5, and the post-increment of descNum numbers its five rows
		    	// 5, 4, 3, 2, 1.
		    	startNum = rowCnt - (Integer.parseInt(currentPage) - 1) * perPage;
		    	
		    	HashMap<String, String> temp = new HashMap<String, String>();
		    	
		    	temp.put("no", Integer.toString(startNum - (descNum++))); 
		    	temp.put("rawid", Integer.toString(row.getInt("RAWID")));
		    	temp.put("name",row.getValue("NAME"));
		    	temp.put("type", row.getValue("TYPE"));
		    	temp.put("aca_name", row.getValue("ACA_NAME"));
		    	temp.put("create_dt", row.getValue("CREATE_DT"));
		    	temp.put("is_reply", row.getValue("IS_REPLY"));
		    	
		    	returnValue.add(temp);
		    }
		    
		    //Page Navigation 작업
		    PageNavigation paging = new PageNavigation();
		    paging.setCurrentPage(Integer.parseInt(currentPage));
		    paging.setRecordPerPage(perPage);
		    paging.setTotalRecordCount(rowCnt);
		    paging.setReturnURL("/admin/CounselBoardAction.sme?method=admin_list&returnURL=/admin/counsel_mgr/list.jsp" + state);
		    
		    HashMap<String, String> pageNavi = new HashMap<String, String>();
		    pageNavi.put("paging", paging.getPageNavigation());
		    returnValue.add(pageNavi);
		    
		 }catch(Exception e){
			 Exception_Error_Print.error_print(e, filename, "getList");
		 }finally{
			 if(das != null) das.close();
		 }
		 
		 return returnValue;
	 }
	 
	 /**
	  * Loads every column of one request, keyed in lower case. Dates come back as YYYY-MM-DD text,
	  * or empty when null. TYPE 'A' gets one label and any other value gets the other. USE_CAR and
	  * USE_LAB map 'Y' and 'N' to two labels and anything else to an empty string. The map is
	  * empty if no row matches. If several rows matched, the last row read would win, because each
	  * one overwrites the same keys.
	  */
	 public HashMap<String, String> selectCounsel(String rawid) {
		 DAS2 das = null;
		 IHashMap columnMap = new IHashMap();
		 HashMap<String, String> returnValue = new HashMap<String, String>();
		 DBRecord row = null;
	
		 String sql = "SELECT RAWID, NAME, CASE WHEN TYPE = 'A' THEN '원장' ELSE '강사' END TYPE, PHONE_NUMBER, CELL_NUMBER, " + 
 		 	"EMAIL, ACA_NAME,  ACA_ADDR, ACA_PHONE, ACA_FAX, ACA_TYPE, FRANCHISE, " + 
 		 	"CASE WHEN USE_CAR = 'Y' THEN '유' WHEN USE_CAR = 'N' THEN '무' ELSE '' END USE_CAR, " + 
 		 	"CASE WHEN USE_LAB = 'Y' THEN '유' WHEN USE_LAB = 'N' THEN '무' ELSE '' END USE_LAB, " + 
 		 	"NVL2(COUNSEL_DT, TO_CHAR(COUNSEL_DT, 'YYYY-MM-DD'), '') COUNSEL_DT, OPEN_AREA1, OPEN_AREA2, " + 
 		 	"NVL2(OPEN_DT, TO_CHAR(OPEN_DT, 'YYYY-MM-DD'), '') OPEN_DT, NOTE, COUNSEL_REQ_PATH,  " + 
 		 	"PASSWD, REPLY, REPLY_NAME, NVL(TO_CHAR(CREATE_DT, 'YYYY-MM-DD'), '') CREATE_DT " + 
 		 	" FROM JOIN_COUNSELLING_TRX " + 
 		 	" WHERE RAWID = :RAWID";
		 columnMap.put("rawid", rawid);
		 
		 try{
			 das = new DAS2(AppConfig.getInstance().getDBName());
			 das.select("select_counsel", sql, columnMap);
			 
			 while(das.next("select_counsel")){
				row = das.getRecord("select_counsel"); 
			 	
			 	returnValue.put("rawid", Integer.toString(row.getInt("RAWID")));
			 	returnValue.put("name", row.getValue("NAME"));
			 	returnValue.put("type", row.getValue("TYPE"));
			 	returnValue.put("phone_number", row.getValue("PHONE_NUMBER"));
			 	returnValue.put("cell_number", row.getValue("CELL_NUMBER"));
			 	returnValue.put("email", row.getValue("EMAIL"));
			 	
			 	returnValue.put("aca_name", row.getValue("ACA_NAME"));
			 	returnValue.put("aca_addr", row.getValue("ACA_ADDR"));
			 	returnValue.put("aca_phone", row.getValue("ACA_PHONE"));
			 	returnValue.put("aca_fax", row.getValue("ACA_FAX"));
			 	returnValue.put("aca_type", row.getValue("ACA_TYPE"));
			 	returnValue.put("franchise", row.getValue("FRANCHISE"));
			 	returnValue.put("use_car", row.getValue("USE_CAR"));
			 	returnValue.put("use_lab", row.getValue("USE_LAB"));
			 	
			 	returnValue.put("counsel_dt", row.getValue("COUNSEL_DT"));
			 	returnValue.put("open_area1", row.getValue("OPEN_AREA1"));
			 	returnValue.put("open_area2", row.getValue("OPEN_AREA2"));
			 	returnValue.put("open_dt", row.getValue("OPEN_DT"));
			 	returnValue.put("note", row.getValue("NOTE"));
			 	
			 	returnValue.put("counsel_req_path", row.getValue("COUNSEL_REQ_PATH"));
			 	returnValue.put("passwd", row.getValue("PASSWD"));
			 	returnValue.put("reply", row.getValue("REPLY"));
			 	returnValue.put("reply_name", row.getValue("REPLY_NAME"));
			 	returnValue.put("create_dt", row.getValue("CREATE_DT"));
			 }
				
		 }catch (Exception e) {
	        Exception_Error_Print.error_print(e, filename, "selectCounsel()");
		 }finally {
	        if(das != null) das.close();
		 }
		 
		 return returnValue;
	 }
	 
	 /**
	  * Same columns and key mapping as the single-id overload, but takes a set of ids and returns
	  * one map per matching row. Ids with no row are simply absent from the result.
	  */
	 public Vector<HashMap<String, String>> selectCounsel(String[] rawids) {
		 DAS2 das = null;
		 IHashMap columnMap = new IHashMap();
		 Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		 DBRecord row = null;
	
		 String sql = "SELECT RAWID, NAME, CASE WHEN TYPE = 'A' THEN '원장' ELSE '강사' END TYPE, PHONE_NUMBER, CELL_NUMBER, " + 
 		 	"EMAIL, ACA_NAME,  ACA_ADDR, ACA_PHONE, ACA_FAX, ACA_TYPE, FRANCHISE, " + 
 		 	"CASE WHEN USE_CAR = 'Y' THEN '유' WHEN USE_CAR = 'N' THEN '무' ELSE '' END USE_CAR, " + 
 		 	"CASE WHEN USE_LAB = 'Y' THEN '유' WHEN USE_LAB = 'N' THEN '무' ELSE '' END USE_LAB, " + 
 		 	"NVL2(COUNSEL_DT, TO_CHAR(COUNSEL_DT, 'YYYY-MM-DD'), '') COUNSEL_DT, OPEN_AREA1, OPEN_AREA2, " + 
 		 	"NVL2(OPEN_DT, TO_CHAR(OPEN_DT, 'YYYY-MM-DD'), '') OPEN_DT, NOTE, COUNSEL_REQ_PATH,  " + 
 		 	"PASSWD, REPLY, REPLY_NAME, NVL(TO_CHAR(CREATE_DT, 'YYYY-MM-DD'), '') CREATE_DT " + 
 		 	" FROM JOIN_COUNSELLING_TRX " + 
 		 	" WHERE RAWID IN ( ";
		 
		 // one bind variable per requested id
		 for(int i = 0; i < rawids.length; i++){
			 // Each id gets its own numbered placeholder and bind key. For example, two ids give
			 // ":RAWID0, :RAWID1, " with keys rawid0 and rawid1.
			 sql += ":RAWID" + i + ", ";
			 columnMap.put("rawid" + i, rawids[i]);
		 }
		 // The empty literal follows the last trailing comma, so two ids end as ":RAWID0, :RAWID1,
		 // ''". With an empty array, that literal is the only list member.
		 sql += " '')";
		 
		 try{
			 das = new DAS2(AppConfig.getInstance().getDBName());
			 das.select("select_counsel", sql, columnMap);
			 
			 while(das.next("select_counsel")){
				row = das.getRecord("select_counsel"); 
			 	HashMap<String, String> temp = new HashMap<String, String>();
			 	temp.put("rawid", Integer.toString(row.getInt("RAWID")));
			 	temp.put("name", row.getValue("NAME"));
			 	temp.put("type", row.getValue("TYPE"));
			 	temp.put("phone_number", row.getValue("PHONE_NUMBER"));
			 	temp.put("cell_number", row.getValue("CELL_NUMBER"));
			 	temp.put("email", row.getValue("EMAIL"));
			 	
			 	temp.put("aca_name", row.getValue("ACA_NAME"));
			 	temp.put("aca_addr", row.getValue("ACA_ADDR"));
			 	temp.put("aca_phone", row.getValue("ACA_PHONE"));
			 	temp.put("aca_fax", row.getValue("ACA_FAX"));
			 	temp.put("aca_type", row.getValue("ACA_TYPE"));
			 	temp.put("franchise", row.getValue("FRANCHISE"));
			 	temp.put("use_car", row.getValue("USE_CAR"));
			 	temp.put("use_lab", row.getValue("USE_LAB"));
			 	
			 	temp.put("counsel_dt", row.getValue("COUNSEL_DT"));
			 	temp.put("open_area1", row.getValue("OPEN_AREA1"));
			 	temp.put("open_area2", row.getValue("OPEN_AREA2"));
			 	temp.put("open_dt", row.getValue("OPEN_DT"));
			 	temp.put("note", row.getValue("NOTE"));
			 	
			 	temp.put("counsel_req_path", row.getValue("COUNSEL_REQ_PATH"));
			 	temp.put("passwd", row.getValue("PASSWD"));
			 	temp.put("reply", row.getValue("REPLY"));
			 	temp.put("reply_name", row.getValue("REPLY_NAME"));
			 	temp.put("create_dt", row.getValue("CREATE_DT"));
			 	
			 	returnValue.add(temp);
			 }
				
		 }catch (Exception e) {
	        Exception_Error_Print.error_print(e, filename, "selectCounsel()");
		 }finally {
	        if(das != null) das.close();
		 }
		 
		 return returnValue;
	 }
	 
	 /**
	  * Returns true when a row with this rawid and exactly this passwd exists. It counts matches
	  * in SQL rather than reading the stored password. Any error yields false.
	  */
	 public boolean checkPass(String rawid, String passwd){
		 DAS2 das = null;
		 IHashMap columnMap = new IHashMap();
		 DBRecord row = null;
		 boolean returnValue = false;
		
		 // CHECK is quoted because it is an SQL reserved word and would not otherwise work as the
		 // alias.
		 String sql = "SELECT COUNT(RAWID) \"CHECK\" FROM JOIN_COUNSELLING_TRX WHERE RAWID = :RAWID AND PASSWD = :PASSWD";
		 columnMap.put("rawid", rawid);
		 columnMap.put("passwd", passwd);
		
		 try{
			 das = new DAS2(AppConfig.getInstance().getDBName());
			 das.select("select_passwd", sql, columnMap);
		 
			 while(das.next("select_passwd")){
				 row = das.getRecord("select_passwd");
		 		 // COUNT yields a single row, so the loop runs once, and any non-zero count means
		 		 // the pair matched.
		 		 if(row.getInt("CHECK") != 0){
		 			 returnValue = true;
		 		 }
			 }
		 }catch(Exception e){
		 	 Exception_Error_Print.error_print(e, filename, "chesckPass()");
		 }finally{
			 if(das != null) das.close();
		 } 	 
		 return returnValue;
	 }
}
