/*
 * Builds a JSON object of the five most recently created users who are not deleted and whose
 * academy has the configured organization type. Each user becomes a nested object with a masked
 * name, the academy name and the creation date. The nested objects are keyed row0, row1 and so on,
 * in order. Any exception is only logged, so a failed query yields an empty object.
 */
package com.torbefen.json.home;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/* 메인: 최근 가입한 학생 5명 (USER_MST.CREATE_DT 순) */
public class NewJoinList {
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * DAS3 is given a null connection, so select opens and closes its own connection. Nothing here
	 * needs closing.
	 */
	public JSONObject getNewJoin(){
		JSONObject joinObj = new JSONObject();
		DAS3 das = null;
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// ROW_NUMBER breaks ties on CREATE_DT with RAWID. The name is masked to its first
			// three id characters, so a user id of abcdef shows as NAME[abc***].
			String sql = "SELECT * FROM ( "
				+ " SELECT ROW_NUMBER() OVER (ORDER BY UM.CREATE_DT DESC, UM.RAWID DESC) RN, "
				+ "        UM.NAME||'['||SUBSTR(UM.USER_ID, 1, 3)||'***'||']' NAME, AM.NAME ACADEMY_NAME, "
				+ "        TO_CHAR(UM.CREATE_DT, 'YYYY.MM.DD') CREATE_DT "
				+ "   FROM USER_MST UM "
				+ "  INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.ORGANIZATION_TYPE_CD = ? "
				+ "  WHERE UM.DEL_YN = ? "
				+ ") WHERE RN <= 5 ORDER BY RN ";
			
			// Binds follow the order of the ? marks: the organization type for the join comes
			// first, then 'N' for DEL_YN.
			dataList.add(AppConfig.getInstance().getOrgCd());
			dataList.add("N");
			
			rowset = das.select(null, sql, dataList);
			
			for(int i = 0; i < rowset.size(); i++){
				// DAS3 keys each row by the lowercased column label with NULL stored as "", so the
				// aliases NAME, ACADEMY_NAME and CREATE_DT are read here as lowercase keys.
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				JSONObject tObj = new JSONObject();
				
				tObj.put("name", temp.get("name"));
				tObj.put("academy_name", temp.get("academy_name"));
				tObj.put("create_dt", temp.get("create_dt"));
				joinObj.put("row"+i, tObj);
			}
		} catch (Exception e){
			logger.error(e);
		}
		
		return joinObj;
	}
}
