/*
 * Marks homework records as deleted by setting DEL_YN to 'Y' through a DAS3 data-access object,
 * inside one database transaction per call. There are two public methods. The first batch-updates
 * each given homework row and the essay rows linked to it. The second updates all given rows with
 * one IN-list statement. It then flags each class homework whose user homework rows in the given
 * period are all deleted, and flags the essays of NEAT study-type homework. The das field is
 * replaced on every call and is used by the catch blocks to roll back.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkDeleteManager {

	private DAS3 das = null;
	private Logger logger;
	
	public HomeworkDeleteManager()
	{
		logger = Logger.getLogger(this.getClass());
	}
	

	/*
	 * HW 삭제 (호출될때마다 해당 rawid들의 값을 바꿈)
	 * 1. USER_HOMEWORK_TRX DEL_YN = 'Y' batch update
	 * 2. 해당 HW의 USER_ESSAY_TRX DEL_YN = 'Y' batch update
	 */
	public int updateHomeworkDelete2(String[] hw_rawid, String user_type, String user_rawid) {

		 // Set to 1 after the commit, or -1 when an exception reaches the catch.
		 int iResult = 0;
		 LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
		 LinkedList<String> tempList = new LinkedList<String>();
		 LinkedHashMap<String, String> essayMap = new LinkedHashMap<String, String>();
		 LinkedList<String> essayList = new LinkedList<String>();
		 LinkedList<LinkedHashMap<String,String>> batchMap = new LinkedList<LinkedHashMap<String,String>>();
		 LinkedList<LinkedHashMap<String,String>> essaybatchMap = new LinkedList<LinkedHashMap<String,String>>();
		 LinkedList<LinkedList<String>> batchList = new LinkedList<LinkedList<String>>();
		 LinkedList<LinkedList<String>> essaybatchList = new LinkedList<LinkedList<String>>();
		 
		 Connection conn = null;
				 
		 try 
		 {	    
			        das = new DAS3(AppConfig.getInstance().getDBName());
			        
				    conn = das.beginTrans();
				    
				    // Each rawid adds one column map and one parameter list per table, which keeps
				    // the batchMap and batchList entries aligned by index. For input {"10","11"},
				    // each table gets two batch entries.
				    for (int i = 0; i < hw_rawid.length; i++) {
				   		
				    	// New instances are made on each pass, so every batch entry holds its own
				    	// map and list.
				    	tempMap = new LinkedHashMap<String, String>();
				    	tempList = new LinkedList<String>();
				    	essayMap = new LinkedHashMap<String, String>();
				    	essayList = new LinkedList<String>();
				    	
						tempMap.put("CLASS_HOMEWORK_TRX_RAWID", "");
						tempMap.put("DEL_YN", "Y");
						tempMap.put("DEL_USER_TYPE", user_type);
						tempMap.put("DEL_USER_RAWID", user_rawid);
						tempMap.put("DEL_DT + SYSDATE", "");

						tempList.add(hw_rawid[i]);

						batchMap.add(tempMap);
						batchList.add(tempList);
						
						essayMap.put("DEL_YN", "Y");
						
						essayList.add(hw_rawid[i]);
						
						essaybatchMap.add(essayMap);
						essaybatchList.add(essayList);
					
				      }

				    // Both tables are updated on conn, so the single commit applies both batches
				    // and a rollback undoes both.
				    das.batchUpdate(conn, "USER_HOMEWORK_TRX", batchMap, "WHERE RAWID = ?", batchList);
				    das.batchUpdate(conn, "USER_ESSAY_TRX", essaybatchMap, "WHERE USER_HOMEWORK_RAWID = ?", essaybatchList);
				    das.commit(conn);
				    iResult = 1;
			}

	     catch (Exception e) {
	    	 iResult = -1;
	    	 
	    	 das.rollback(conn);
	         logger.error(e);

		}		

		return iResult;

	}
	
	/**
	 * Returns 1 after a commit and 0 after a failure. period is pasted verbatim inside the class
	 * homework subquery, after its WHERE clause, so it must be empty or a fragment that starts
	 * with AND.
	 */
	public int updateHomeworkDelete(String[] hw_key, String period, String user_type, String user_rawid) {
		int iResult = 0;
		String sql = "";
		String where = "";
		String sql_neat = "";
		String where_neat = "";
		String key_list="" ;
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> dataMap_neat = new LinkedHashMap<String, String>();
		LinkedList dataList = new LinkedList<String>();
		LinkedList<String> keyParams = new LinkedList<String>();
		String homework_rawid = "";
		
		Connection conn = null;
		// Builds one placeholder per key. For three keys, key_list becomes ",?,?,?", and
		// substring(1) then drops the leading comma. An empty array makes substring(1) throw
		// before any transaction opens.
		for (int i = 0; i < hw_key.length; i++) 
		{
			key_list = key_list.concat(",?");
			keyParams.add(hw_key[i]);
		}
		key_list = key_list.substring(1);

		try 
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans(); //트랜잭션 시작
			
			//HW 삭제
			dataMap.put("DEL_YN", "Y");
			dataMap.put("DEL_USER_TYPE", user_type);
			dataMap.put("DEL_USER_RAWID", user_rawid);
			dataMap.put("DEL_DT + SYSDATE","");
		
			where = "WHERE RAWID IN ("+key_list+") ";
			// A copy of keyParams is passed here and in the next select. keyParams itself is later
			// added to the NEAT query parameters.
			das.update(conn, "USER_HOMEWORK_TRX", dataMap, where, new LinkedList<String>(keyParams));
			iResult = 1;
			//HW 삭제 끝
			
			//클래스 HW 삭제 시작
			if(iResult == 1) {
				//HW 중 다 같이 삭제되야 하는 클래스 HW 목록 선정. (동일 기간에 모든 학생의 HW가 삭제되어지는 클래스 HW면 다 같이 삭제 되어야 하므로)
				String class_hw_key = "";
				LinkedList rowset = new LinkedList();
				
				sql = "SELECT DISTINCT CLASS_HOMEWORK_TRX_RAWID FROM USER_HOMEWORK_TRX WHERE CLASS_HOMEWORK_TRX_RAWID IS NOT NULL AND RAWID IN ("+ key_list +")";
				rowset = das.select(null, sql, new LinkedList<String>(keyParams));
				
				if(rowset.size() > 0) { //클래스 HW가 있을 경우만 실행
					

					// Clearing dataMap means the class homework update sets only DEL_YN, not the
					// user deletion columns.
					dataMap.clear();
					
					// Joins the returned rawids into a comma list that is put straight into the
					// next SQL. Rows 5 and 7 give "5,7". Result maps are keyed by lowercase column
					// names.
					for (int i = 0; i < rowset.size(); i++) {
						LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
						class_hw_key = class_hw_key.concat("," + temp.get("class_homework_trx_rawid"));
					}
					class_hw_key = class_hw_key.substring(1);
							
						/*클래스 HW별 전체 HW 개수와 삭제된 HW 개수를 비교하여, 동일 기간에 해당하는 HW가 몽땅 삭제된 클래스 HW 선정
					 		= 클래스 HW에 해당하는 전체 HW 숫자 = 삭제된 HW 숫자 의 비교..*/
					sql = "SELECT CLASS_HOMEWORK_TRX_RAWID FROM ( "
					+ "    SELECT DISTINCT "
					+ "     COUNT(RAWID) OVER (PARTITION BY CLASS_HOMEWORK_TRX_RAWID) CLASS_HW_CNT, "
					+ "    SUM( "
					+ "        CASE "
					+ "            WHEN DEL_YN = 'Y' THEN 1 "
					+ "            ELSE 0 "
					+ "        END "
					+ "    ) OVER (PARTITION BY CLASS_HOMEWORK_TRX_RAWID) CLASS_HW_DEL_CNT "
					+ "    , CLASS_HOMEWORK_TRX_RAWID "
					+ "    FROM USER_HOMEWORK_TRX UH "
					+ "    WHERE CLASS_HOMEWORK_TRX_RAWID IN ("+ class_hw_key +") "
					+ period
					+ " ) "
					+ "	WHERE CLASS_HW_CNT = CLASS_HW_DEL_CNT ";
					// For each class homework, the window sums compare the count of all rows with
					// the count of rows where DEL_YN = 'Y'. This query runs on conn, so it sees
					// the update made earlier in this transaction. With 3 rows and 3 deleted, the
					// class homework is selected; with 3 rows and 2 deleted, it is skipped.
					rowset = das.select(conn, sql, null);

										
					if(rowset.size() > 0) {

						class_hw_key = "";
						
						for (int i = 0; i < rowset.size(); i++) {
							LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
							class_hw_key = class_hw_key.concat("," + temp.get("class_homework_trx_rawid"));
						}
						class_hw_key = class_hw_key.substring(1);
							
						//삭제(update) 진행
						where = "WHERE RAWID IN ("+class_hw_key+")";
						dataMap.put("DEL_YN", "Y"); //DEL_YN값만 입력해서 update.. 해당 class_homework의 rawid보고 업뎃 쳐버림.
						// The parameters are null because the rawids are already inlined in the
						// WHERE clause.
						das.update(conn, "CLASS_HOMEWORK_TRX", dataMap, where, null);

						iResult = 1;
					}	
	
				}
				
				//클래스 HW 삭제 끝
				

				//NEAT 유형 HW 삭제시 essay 삭제하는 부분
				sql_neat =
					"SELECT " +
					"UH.RAWID, CM.STUDY_TYPE " +
					"FROM USER_HOMEWORK_TRX UH " +
					"INNER JOIN CONTENTS_MST CM " +
					"ON CM.RAWID = UH.CONTENTS_RAWID " +
					"WHERE UH.RAWID IN ("+key_list+") " +
					"AND (CM.STUDY_TYPE = ? OR CM.STUDY_TYPE = ? " +
					"OR CM.STUDY_TYPE = ? OR CM.STUDY_TYPE = ? " +
					"OR CM.STUDY_TYPE = ? OR CM.STUDY_TYPE = ? ) ";
			
					// The order matches the placeholders: the homework keys fill the IN list
					// first, then the six STUDY_TYPE comparisons follow.
					dataList.addAll(keyParams);
					dataList.add("NT2SP");
					dataList.add("NT3SP");
					dataList.add("NTSP");
					dataList.add("NT2WT");
					dataList.add("NT3WT");
					dataList.add("NTWT");
					
					LinkedList neatList = new LinkedList();
					
					neatList = das.select(null, sql_neat, dataList);
					
					if(neatList.size() > 0) { //NEAT 유형 HW가 있을 경우만 실행
								
								homework_rawid = "";
								
								for (int i = 0; i < neatList.size(); i++) {
									
									// Each matching homework rawid is appended to the inline IN
									// list of the essay update.
									homework_rawid = homework_rawid + "," + ((LinkedHashMap)neatList.get(i)).get("rawid").toString();
								
								}
								
								homework_rawid = homework_rawid.substring(1);
								
								where_neat = "WHERE USER_HOMEWORK_RAWID IN ( "+ homework_rawid +" ) ";	
								dataMap_neat.put("DEL_YN", "Y");
								das.update(conn, "USER_ESSAY_TRX", dataMap_neat, where_neat, null); //essay 업데이트 진행
				
								iResult = 1;

					}
				// The enclosing if always runs, because iResult was set to 1 right after the first
				// update. This single commit covers the homework, class homework and essay updates
				// together.
				das.commit(conn);
				//End- NEAT 유형 HW 삭제시 essay 삭제하는 부분

			} 
			
			
		} 
		catch (Exception e) 
		{
			// A failure here returns 0, while updateHomeworkDelete2 returns -1.
			iResult = 0;
			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

}
