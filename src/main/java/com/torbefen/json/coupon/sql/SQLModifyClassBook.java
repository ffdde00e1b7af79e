/*
 * Deletes class-book links together with the per-user book links under them, first copying each
 * row into a history table marked as a delete. deleteClassBook reads both master tables with IN
 * lists built by bindInList and turns each row into a history map. It then runs the history
 * inserts and the master deletes on one transaction connection and commits only after all four
 * batch calls succeed.
 */
package com.torbefen.json.coupon.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLModifyClassBook {
	
private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * class_book_rawids is a comma-separated list of CLASS_BOOK_LINK_MST keys, and user_rawid and
	 * user_type are stamped on every history row as its creator. Returns 1 after the commit, or 0
	 * if anything threw and the transaction was rolled back.
	 */
	public int deleteClassBook (String user_rawid, String user_type, String class_book_rawids){
		int iResult = 0;
		
		Connection conn = null;
		LinkedList<Object> rowset = null;
		LinkedList<LinkedHashMap<Object, Object>> userBookLinkHstList = new LinkedList<LinkedHashMap<Object,Object>>();
		LinkedList<LinkedHashMap<Object, Object>> classBookLinkHstList = new LinkedList<LinkedHashMap<Object,Object>>();
		LinkedList<LinkedList<String>> deleteDataList = new LinkedList<LinkedList<String>>();
		
		String sql = "";
		
		try{
//INSERT USER_BOOK_LINK_HST
			
	 		das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			LinkedList<String> userBookParams = new LinkedList<String>();
			// User links are matched by their parent class-book key, so every user row under a
			// listed class-book gets a history record.
			sql = "SELECT ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT " +
					"FROM USER_BOOK_LINK_MST " +
					"WHERE CLASS_BOOK_LINK_MST_RAWID IN (" + bindInList(class_book_rawids, userBookParams) + ") ";
			
			rowset = das.select(null, sql, userBookParams);
			
			for(int i = 0 ; i < rowset.size(); i++){
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				LinkedHashMap<Object, Object> userBookLinkHst = new LinkedHashMap<Object, Object>();
				
				userBookLinkHst.put("RAWID+SEQ_USER_BOOK_LINK_HST.NEXTVAL", null);
				userBookLinkHst.put("ACADEMY_RAWID", temp.get("academy_rawid"));
				userBookLinkHst.put("CLASS_RAWID", temp.get("class_rawid"));
				userBookLinkHst.put("USER_RAWID", temp.get("user_rawid"));
				userBookLinkHst.put("BOOK_RAWID", temp.get("book_rawid"));
				userBookLinkHst.put("START_DT", temp.get("start_dt"));
				userBookLinkHst.put("END_DT", temp.get("end_dt"));
				
				userBookLinkHst.put("CREATE_DT+SYSDATE", null);
				userBookLinkHst.put("CREATE_BY", user_rawid);
				userBookLinkHst.put("USER_TYPE_CD", user_type);
				userBookLinkHst.put("MODIFY_TYPE", "D");
				
				userBookLinkHstList.add(userBookLinkHst);
			}
			
			
//INSERT CLASS_BOOK_LINK_HST
			
			LinkedList<String> classBookParams = new LinkedList<String>();
			sql = "SELECT RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, WEEKDAYS, STUDYTIME_BY_DAYS, MAIN_YN " +
					"FROM CLASS_BOOK_LINK_MST " +
					"WHERE RAWID IN (" + bindInList(class_book_rawids, classBookParams) + ") ";
			
			rowset = das.select(null, sql, classBookParams);
			
			for(int i = 0 ; i < rowset.size(); i++){
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				LinkedHashMap<Object, Object> classBookLinkHst = new LinkedHashMap<Object, Object>();
				
				// Each delete parameter set is a one-element list, so the batch deletes run once
				// per class-book row read here.
				LinkedList<String> tempDataList = new LinkedList<String>();
				
				classBookLinkHst.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.NEXTVAL", null);
				classBookLinkHst.put("ACADEMY_RAWID", temp.get("academy_rawid"));
				classBookLinkHst.put("CLASS_RAWID", temp.get("class_rawid"));
				classBookLinkHst.put("BOOK_RAWID", temp.get("book_rawid"));
				classBookLinkHst.put("START_DT", temp.get("start_dt"));
				classBookLinkHst.put("END_DT", temp.get("end_dt"));
				
				classBookLinkHst.put("CREATE_DT+SYSDATE", null);
				classBookLinkHst.put("CREATE_BY", user_rawid);
				classBookLinkHst.put("USER_TYPE_CD", user_type);
				
				classBookLinkHst.put("WEEKDAYS", temp.get("weekdays"));
				classBookLinkHst.put("STUDYTIME_BY_DAYS", temp.get("studytime_by_days"));
				classBookLinkHst.put("MAIN_YN", temp.get("main_yn"));
				classBookLinkHst.put("CLASS_BOOK_LINK_MST_RAWID", temp.get("rawid"));
				classBookLinkHst.put("ACTION_CD", "D");
				
				classBookLinkHstList.add(classBookLinkHst);
				
				tempDataList.add(temp.get("rawid").toString());
				
				// The same deleteDataList feeds both deletes below, where it is matched against
				// USER_BOOK_LINK_MST.CLASS_BOOK_LINK_MST_RAWID and CLASS_BOOK_LINK_MST.RAWID.
				// Delete keys come from the rows actually found, not from the raw input.
				deleteDataList.add(tempDataList);
			}
			
			
//HST테이블에 데이터 입력
			
			das.batchInsert(conn, "USER_BOOK_LINK_HST", userBookLinkHstList);
			das.batchInsert(conn, "CLASS_BOOK_LINK_HST", classBookLinkHstList);
			
			// A failure in any of the four batch calls rolls back the history inserts as well, so
			// the history and master tables change together.
			das.batchDelete(conn, "USER_BOOK_LINK_MST", "WHERE CLASS_BOOK_LINK_MST_RAWID = ?", deleteDataList);
			das.batchDelete(conn, "CLASS_BOOK_LINK_MST", "WHERE RAWID = ?", deleteDataList);
						
			das.commit(conn);
			iResult = 1;

		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		
		
		return iResult;
	}
	
	/**
	 * Builds the placeholder text for a SQL IN list and appends the matching trimmed values to
	 * params; for example, "5, 7 ,9" gives "?, ?, ?" with params 5, 7 and 9. A null list yields
	 * the literal NULL and no params, so IN (NULL) matches no row. String.split drops trailing
	 * empty pieces, so "5,7," gives two placeholders, while an empty string still gives one
	 * placeholder bound to an empty value.
	 */
	private String bindInList(String values, LinkedList<String> params) {
		if (values == null) {
			return "NULL";
		}
		StringBuilder sb = new StringBuilder();
		for (String v : values.split(",")) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("?");
			params.add(v.trim());
		}
		return sb.toString();
	}
}
