/*
 * Reads home-screen lists from the database: up to five news notices filtered by user type, and up
 * to five SM_PRAISE_TRX entries. getMainNotice returns its notices, while setMainNotice writes the
 * same kind of rows into HomeAction's shared noticeObj, so callers must clear that map first and
 * hold HomeAction's lock, as HomeAction does. Each row becomes a JSON object under keys row0 to
 * row4, with titles over 90 characters cut down.
 */
package com.torbefen.json.home;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class MainNotice {
	private String sql = "";
	private Logger logger = Logger.getLogger(this.getClass());
	private String user_type = "";
	/**
	 * Holds the user-type filter appended to the notice query by the most recent notice call.
	 */
	private String where = "";
	
	public JSONObject getMainNotice(String user_type){
		JSONObject noticeObj = new JSONObject();
		DAS3 das = null;
		
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try{
			das = new DAS3 (AppConfig.getInstance().getDBName());
			// A null user_type keeps only notices whose A, AT, T, S and C flags are all Y;
			// otherwise the single TYPE_<user_type> column must be Y.
			if(user_type == null){
				where = " AND TYPE_A = 'Y'  AND TYPE_AT = 'Y'  AND TYPE_T = 'Y' AND TYPE_S = 'Y' AND TYPE_C = 'Y' ";
			} else {
				where = "AND TYPE_"+user_type+" = 'Y' ";
			}
			// The hint asks for descending primary-key order, so ROWNUM numbers the highest keys
			// first, and RN 1 to 5 keeps five of them. Both binds are N, for NEWS_TYPE_CD and
			// FRANCHISE_CD.
			sql = "SELECT * FROM (SELECT /*+ INDEX_DESC(SM_NEWS_TRX IDX_SM_NEWS_TRX_PK) */RAWID, TITLE, TO_CHAR(CREATE_DT, 'YYYY.MM.DD') CREATE_DT, ROWNUM RN "
					+"FROM SM_NEWS_TRX WHERE NEWS_TYPE_CD = ? AND FRANCHISE_CD = ?"+where+") WHERE RN >= 1 AND RN <= 5";
			
			dataList.add("N");
			dataList.add("N");
			
			rowset = das.select(null, sql, dataList);
			
			for (int i = 0; i < rowset.size(); i++){
				LinkedHashMap<Object , Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				JSONObject tObj = new JSONObject();
				
				tObj.put("rawid", temp.get("rawid"));
				tObj.put("create_dt", temp.get("create_dt"));
				tObj.put("type_all", temp.get("type_all"));
				
				String title = (String)temp.get("title");
				// Titles longer than 90 characters keep their first 90 plus four dots; for
				// example, a 120-character title becomes 94 characters.
				if(title.length()>90){
					title = title.substring(0, 90)+"....";
				}
				
				tObj.put("title", title);
				noticeObj.put("row"+i, tObj);
			}
			
		} catch (Exception e){
			logger.error(e);
		}
		
		return noticeObj;
	}
	
	public void setMainNotice(String user_type){
		DAS3 das = null;
		
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try{
			das = new DAS3 (AppConfig.getInstance().getDBName());
			
			if(user_type == null){
				where = " AND TYPE_A = 'Y'  AND TYPE_AT = 'Y'  AND TYPE_T = 'Y' AND TYPE_S = 'Y' AND TYPE_C = 'Y' ";
			} else {
				where = "AND TYPE_"+user_type+" = 'Y' ";
			}
			
			// TYPE_ALL is Y only when all six type flags, P included, are Y, and it reaches the
			// JSON as type_all.
			sql = "SELECT * FROM (\t"
					+" SELECT /*+ INDEX_DESC(SM_NEWS_TRX IDX_SM_NEWS_TRX_PK) */ RAWID, TITLE, TO_CHAR(CREATE_DT, 'YYYY.MM.DD') CREATE_DT, \t"
					+" CASE \t\t WHEN TYPE_A = 'Y' AND TYPE_AT = 'Y' AND TYPE_T = 'Y' AND TYPE_S = 'Y' AND TYPE_P = 'Y' AND TYPE_C = 'Y' THEN 'Y' \t\t ELSE 'N' \t END TYPE_ALL,  "
					+"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tROWNUM RN \t"
					+" FROM SM_NEWS_TRX \t WHERE NEWS_TYPE_CD = ? \t AND FRANCHISE_CD = ? "+where+"\t"
					+" ) WHERE RN >= 1 AND RN <= 5";
			
			dataList.add("N");
			dataList.add("N");
			
			rowset = das.select(null, sql, dataList);
			
			for (int i = 0; i < rowset.size(); i++){
				LinkedHashMap<Object , Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				JSONObject tObj = new JSONObject();
				
				tObj.put("rawid", temp.get("rawid"));
				tObj.put("create_dt", temp.get("create_dt"));
				tObj.put("type_all", temp.get("type_all"));
				
				String title = (String)temp.get("title");
				if(title.length()>90){
					title = title.substring(0, 90)+"....";
				}
				
				tObj.put("title", title);
				// Writes into the static map shared by all requests, so rows from an earlier call
				// would survive a shorter result; HomeAction clears the map before each call.
				HomeAction.noticeObj.put("row"+i, tObj);
			}
			
		} catch (Exception e){
			logger.error(e);
		}
		
	}
	
	/**
	 * These rows are ordered by ascending RAWID, so the five lowest keys with REG_TYPE PU and with
	 * DEL_YN and MAIN_YN both N are returned.
	 */
	public JSONObject getMainProgram(){
		
		DAS3 das = null;
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		JSONObject jonObj = new JSONObject();
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT * FROM  ( \t"
					+" SELECT A.*, ROWNUM RN FROM ( SELECT TITLE, TO_CHAR(CREATE_DT,'YYYY.MM.DD') CREATE_DT \t"
					+"   FROM SM_PRAISE_TRX   \t"
					+"  WHERE REG_TYPE = ? AND DEL_YN = ? AND MAIN_YN = ?    ORDER BY RAWID \t"
					+" ) A ) WHERE RN >= 1 AND RN <= 5 ";

			dataList.add("PU");
			dataList.add("N");
			dataList.add("N");
			
			rowset = das.select(null, sql, dataList);
			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				JSONObject tObj = new JSONObject();
				
				tObj.put("rawid", temp.get("rawid"));
				tObj.put("title", temp.get("title"));
				tObj.put("create_dt", temp.get("create_dt"));
				
				String title = (String)temp.get("title");
				if(title.length()>90){
					title = title.substring(0, 90)+"....";
				}
				
				// Replaces the untruncated title put a few lines earlier.
				tObj.put("title", title);
				jonObj.put("row"+i, tObj);
				
			}
						
		}catch(Exception e){
			logger.error(e);
		}
		return jonObj; 
	}
}
