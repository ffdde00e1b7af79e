/*
 * Builds top-five SM point rankings for month, week and total from three report tables, either
 * across the organization or for one academy. setMainRanking merges the overall lists into
 * HomeAction's static ranking maps. setAcademyRanking stores one academy's lists in this instance
 * for the getters, which return empty objects until it runs. Each list maps row0, row1 and so on
 * to objects holding rn, name, academy_name and sm_point.
 */
package com.torbefen.json.home;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * 메인 SM 포인트 랭킹 (상위 5명): 월간(rank_monthly2_rpt), 주간(rank_weekly2_rpt), 누적(RANK_TOTAL_RPT).
 * 월/주는 어제 날짜의 달/주차(매월 1일에는 지난달: HomeAction 의 month_period 문구와 같다).
 */
public class MainRanking {
	private Logger logger = Logger.getLogger(this.getClass());
	private JSONObject monthRanking = new JSONObject();
	private JSONObject weekRanking = new JSONObject();
	private JSONObject totalRanking = new JSONObject();
	
	/* 전체 랭킹: HomeAction 이 30분마다 비우는 공유 객체를 채운다 */
	public void setMainRanking(){
		// putAll replaces same-named keys and keeps any others, so a shorter new list leaves the
		// earlier higher-numbered rows in place unless the maps were emptied beforehand.
		HomeAction.ranking_month.putAll(getRanking("M", null));
		HomeAction.ranking_week.putAll(getRanking("W", null));
		HomeAction.ranking_total.putAll(getRanking("T", null));
	}
	
	/* 학원 랭킹 */
	public void setAcademyRanking(String academy_rawid){
		monthRanking = getRanking("M", academy_rawid);
		weekRanking = getRanking("W", academy_rawid);
		totalRanking = getRanking("T", academy_rawid);
	}
	
	public JSONObject getMonthRanking(){ return monthRanking; }
	public JSONObject getWeekRanking(){ return weekRanking; }
	public JSONObject getTotalRanking(){ return totalRanking; }
	
	/* flag M/W/T, academy_rawid 가 null 이면 전체. 한 학생은 가장 높은 행 하나만 센다. */
	private JSONObject getRanking(String flag, String academy_rawid){
		JSONObject rankObj = new JSONObject();
		DAS3 das = null;
		String sql = "";
		String where = "";
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Month and week filter on yesterday (SYSDATE - 1), so on the first of a month the
			// previous month is ranked. YYYYIW pairs the calendar year with the ISO week number.
			if(flag.equals("M")){
				sql = "RANK_MONTHLY2_RPT";
				where = "WHERE RANK_MONTH = TO_CHAR(SYSDATE - 1, 'YYYYMM') ";
			} else if(flag.equals("W")){
				sql = "RANK_WEEKLY2_RPT";
				where = "WHERE RANK_WEEK = TO_CHAR(SYSDATE - 1, 'YYYYIW') ";
			} else {
				sql = "RANK_TOTAL_RPT";
				where = "WHERE 1 = 1 ";
			}
			// This condition sits in the inner query, before the organization-type join, so its ?
			// comes first; dataList adds academy_rawid ahead of the organization code to match.
			if(academy_rawid != null){
				where += "AND ACADEMY_RAWID = ? ";
			}
			
			// The inner ROW_NUMBER keeps each user's single highest-point row. The outer one then
			// ranks users by points, with USER_RAWID breaking ties so that equal points still get
			// distinct rn values. The shown name is the name plus the first three ID characters
			// and ***.
			sql = "SELECT * FROM ( "
				+ " SELECT ROW_NUMBER() OVER (ORDER BY RT.SM_POINT DESC, RT.USER_RAWID) RN, "
				+ "        UM.NAME||'['||SUBSTR(UM.USER_ID, 1, 3)||'***'||']' NAME, AM.NAME ACADEMY_NAME, RT.SM_POINT "
				+ "   FROM (SELECT USER_RAWID, ACADEMY_RAWID, SM_POINT, "
				+ "                ROW_NUMBER() OVER (PARTITION BY USER_RAWID ORDER BY SM_POINT DESC) USER_RN "
				+ "           FROM " + sql + " " + where + ") RT "
				+ "  INNER JOIN USER_MST UM ON UM.RAWID = RT.USER_RAWID "
				+ "  INNER JOIN ACADEMY_MST AM ON AM.RAWID = RT.ACADEMY_RAWID AND AM.ORGANIZATION_TYPE_CD = ? "
				+ "  WHERE RT.USER_RN = 1 "
				+ ") WHERE RN <= 5 ORDER BY RN ";
			
			if(academy_rawid != null){
				dataList.add(academy_rawid);
			}
			dataList.add(AppConfig.getInstance().getOrgCd());
			
			rowset = das.select(null, sql, dataList);
			
			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				JSONObject tObj = new JSONObject();
				
				tObj.put("rn", temp.get("rn"));
				tObj.put("name", temp.get("name"));
				tObj.put("academy_name", temp.get("academy_name"));
				tObj.put("sm_point", temp.get("sm_point"));
				rankObj.put("row"+i, tObj);
			}
		} catch (Exception e){
			// On error the method returns whatever rows were added before the failure, which may
			// be none.
			logger.error(e);
		}
		
		return rankObj;
	}
}
