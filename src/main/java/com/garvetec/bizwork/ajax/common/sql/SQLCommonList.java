/*
 * Turns one academy's Wing learning setting on or off, per category, inside a single transaction
 * on a fresh DAS3. For each chosen category it looks up the ACADEMY_TEST_MST row by academy and
 * category. If the row exists it updates USE_YN, and CREATE_DT when switching on; otherwise it
 * inserts a new row with a sequence rawid. Any exception rolls back every category and yields 0,
 * and only a full commit yields 1.
 */
package com.garvetec.bizwork.ajax.common.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLCommonList {
	
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	// 학습(Wing) 설정 구분 (ACADEMY_TEST_MST.CATEGORY)
	private static final String[] LEARNING_CATEGORY = {"NEWLEARNING", "NEWLISTENING", "NEWLEARNINGMID", "NEWLISTENINGMID"};
	
	/**
	 * 학원의 학습(Wing) 사용 설정
	 * status "start": 사용(Y), start_dt(YYYY-MM-DD) 부터. 그 밖의 값: 사용 안 함(N)
	 * category 가 "" 이면 네 가지 모두, 아니면 그 구분만
	 * 행이 없으면 만들고 있으면 고친다. 성공 1, 실패 0
	 */
	public int setLearning_YS(String academy_rawid, String start_dt, String status, String category) {
		
		int iResult = 0;
		Connection conn = null;
		String use_yn = status.equals("start") ? "Y" : "N";
		// An empty category expands to all four entries of LEARNING_CATEGORY, so one call can
		// write up to four rows in the same transaction.
		String[] categories = category.equals("") ? LEARNING_CATEGORY : new String[] {category};
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			for (int i = 0; i < categories.length; i++) {
				LinkedList<String> dataList = new LinkedList<String>();
				dataList.add(academy_rawid);
				dataList.add(categories[i]);
				
				LinkedList<Object> rowset = das.select(conn, "SELECT RAWID FROM ACADEMY_TEST_MST WHERE ACADEMY_RAWID = ? AND CATEGORY = ?", dataList);
				
				LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
				dataMap.put("USE_YN", use_yn);
				if (use_yn.equals("Y")) {
					// When switching off, CREATE_DT is left out of the map, so an update keeps the
					// start date already stored.
					dataMap.put("CREATE_DT", start_dt);
				}
				
				if (rowset.size() > 0) {
					das.update(conn, "ACADEMY_TEST_MST", dataMap, "WHERE ACADEMY_RAWID = ? AND CATEGORY = ?", dataList);
				} else {
					// Keys written as a column plus a SQL expression, with an empty value, follow
					// the form the other inserts here use for sequence and SYSDATE columns.
					dataMap.put("RAWID + SEQ_ACADEMY_TEST_MST.NEXTVAL", "");
					dataMap.put("ACADEMY_RAWID", academy_rawid);
					dataMap.put("CATEGORY", categories[i]);
					if (use_yn.equals("N")) {
						dataMap.put("CREATE_DT + SYSDATE", "");
					}
					das.insert(conn, "ACADEMY_TEST_MST", dataMap);
				}
			}
			
			das.commit(conn);
			iResult = 1;
			
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
}
