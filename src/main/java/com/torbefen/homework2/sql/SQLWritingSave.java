/*
 * Assigns writing topics to a class's students in one transaction and returns a message for the
 * user. saveWriting reads the class's tutor, then builds one WRITING_USER_TRX row per topic per
 * student, plus one WRITING_CLASS_TRX row per topic when class_homework_yn is "Y". While building
 * the rows it counts student rows of proof types "S" and "B". If either count is positive, it
 * checks and deducts the academy's remaining balances before both batch inserts and the commit.
 * The topic, subject, proofType, minLength and maxLength lists are read by the same index, so each
 * must be at least as long as topic.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLWritingSave {
	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	private String sql = "";
	/**
	 * Incremented once per student for every "B" topic in saveWriting; the total is both the
	 * threshold in the balance check and the amount deducted.
	 */
	private int be_count = 0;
	private int smcall_count = 0;
	
	@SuppressWarnings("unchecked")
	public String saveWriting(ArrayList<String> topic, ArrayList<String> subject, ArrayList<String> proofType
			,ArrayList<String> minLength, ArrayList<String> maxLength,ArrayList<String> user_list, String academy_rawid
			,String class_rawid, String user_rawid,String class_homework_yn)
	{
		int iResult = 0;
		String msg = "";
		LinkedList<LinkedHashMap<String, String>> batchList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<LinkedHashMap<String, String>> llClassWritingList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		String tutor_name = ""; 
		String tutor_rawid = "";
		String tutor_type = "";
		
		Connection conn = null;
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// 반 담당 선생님 조회
				sql =  "SELECT TM.RAWID, TM.NAME, DECODE(TM.TUTOR_AUTH_CD, '00', 'T', '01', 'AT') TUTOR_TYPE "
						+ "FROM CLASS_MST CM "
						+ "INNER JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID "
						+ "WHERE CM.RAWID = ? ";
				
				dataList.add(class_rawid);
				
				// Only the first row is read, and the inner join needs a matching tutor: a class
				// with no tutor row makes get(0) throw, which leads to the catch block and the
				// generic error message.
				rowset = das.select(null, sql, dataList);
				
				tutor_name = ((LinkedHashMap<String, String>)rowset.get(0)).get("name").toString();
				tutor_rawid = ((LinkedHashMap<String, String>)rowset.get(0)).get("rawid").toString();
				tutor_type = ((LinkedHashMap<String, String>)rowset.get(0)).get("tutor_type").toString();
				
				String writing_class_trx_rawid;
				for(int i = 0; i < topic.size(); i++)
				{
					writing_class_trx_rawid = "";
					
					// For class homework the class row id is taken from the sequence in advance,
					// so every student row for the same topic can carry it in
					// WRITING_CLASS_TRX_RAWID; otherwise that column stays empty.
					if(class_homework_yn.equals("Y"))
					{
						writing_class_trx_rawid = ((LinkedHashMap<String, String>)das.select(null, "SELECT SEQ_WRITING_CLASS_TRX.NEXTVAL RAWID FROM DUAL", null).get(0)).get("rawid").toString();
						// 클래스 컬럼값 넣기
						LinkedHashMap<String, String> lhMap = new LinkedHashMap<String, String>();
						lhMap.put("RAWID", writing_class_trx_rawid);
						lhMap.put("TUTOR_RAWID", tutor_rawid);
						lhMap.put("TUTOR_TYPE", tutor_type);
						lhMap.put("CLASS_RAWID", class_rawid);
						lhMap.put("CLASS_HOMEWORK_RAWID", "");
						lhMap.put("WRITING_TITLE", topic.get(i));
						lhMap.put("WRITING_TYPE_CD", proofType.get(i));
						lhMap.put("SUBJECT_DT", subject.get(i));
						lhMap.put("CREATE_DT+SYSDATE", "");
						lhMap.put("ESSAY_CD", "TPC");
						lhMap.put("MIN_TEXT_LENGTH", minLength.get(i));
						lhMap.put("MAX_TEXT_LENGTH", maxLength.get(i));
						lhMap.put("SCRIPT_PICTURE_YN", "N");
						llClassWritingList.add(lhMap);
					}
					
					// One row is built per student per topic: 2 topics and 3 students give 6 rows,
					// and if both topics are "B" then be_count ends at 6.
					for(int j = 0; j < user_list.size(); j++)
					{
						LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
						
						// Unlike the class row, the student row id is not fetched in advance; the
						// key joins the column name to the sequence and carries an empty value.
						tempMap.put("RAWID+SEQ_WRITING_USER_TRX.NEXTVAL", "");
						if(proofType.get(i).equals("A")){		// 원어민이면 
							tempMap.put("WRITING_TUTOR1_NAME", tutor_name);
						}else{
							if(proofType.get(i).equals("S")){  //  SMCall 추가
								smcall_count++;
							}else if(proofType.get(i).equals("B")){  // BE 추가
								be_count++;
							}
							tempMap.put("WRITING_TUTOR1_NAME", "");		// 모국어 교정쌤
						}
						tempMap.put("WRITING_TUTOR2_NAME", "");		// 영어 교정쌤
						tempMap.put("TUTOR_RAWID", tutor_rawid); //  쌤 rawid
						tempMap.put("TUTOR_TYPE", tutor_type); // 쌤 타입
						tempMap.put("USER_RAWID", user_list.get(j));
						tempMap.put("CLASS_RAWID", class_rawid);
						tempMap.put("USER_HOMEWORK_RAWID", "");
						tempMap.put("WRITING_TITLE", topic.get(i)); // 주제
						tempMap.put("WRITING_DT", "");
						tempMap.put("WRITING", ""); 
						tempMap.put("WRITING_CHECK", "");
						tempMap.put("WRITING_CHECK_COMMENT", "");
						tempMap.put("WRITING_CHECK_CD", "N"); 
						tempMap.put("CHECK1_DT", "");
						tempMap.put("WRITING_TYPE_CD", proofType.get(i)); // 교정 종류 
						tempMap.put("SUBJECT_DT", subject.get(i)); // 주제 마감 날짜
						tempMap.put("REWRITING", "");
						tempMap.put("CREATE_DT+SYSDATE", "");
						tempMap.put("CHECK2_DT", "");
						tempMap.put("WRITING_YN", "N");
						tempMap.put("REWRITING_YN", "N");
						tempMap.put("DEL_YN", "N");
						tempMap.put("ESSAY_CD", "TPC");
						tempMap.put("MIN_TEXT_LENGTH", minLength.get(i));
						tempMap.put("MAX_TEXT_LENGTH", maxLength.get(i));
						tempMap.put("SCRIPT_PICTURE_YN", "N");
						tempMap.put("WITH_HOMEWORK_YN", "N"); 
						tempMap.put("WRITING_CLASS_TRX_RAWID", writing_class_trx_rawid);
						batchList.add(tempMap);
					}
				}
				
				if(be_count > 0 || smcall_count > 0)
				{
					LinkedList<String> dataList_sm = new LinkedList<String>();
					LinkedList rowset_sm = null;
					
					// Each flag is 'N' when the remaining balance is below the needed count, e.g.
					// BE_REMAIN_CNT 5 against be_count 6 gives BE_YN 'N'.
					String sql_sm = "SELECT " +
										"\t CASE WHEN BE_REMAIN_CNT < ? THEN 'N' "
										+"\t ELSE 'Y' " 
										+"END BE_YN, "
										+"\t CASE WHEN SMCALL_REMAIN_CNT < ? THEN 'N' " 
										+"\tELSE 'Y'" 
										+"END SMCALL_YN " 
										+"FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = ? ";
					
					dataList_sm.add(Integer.toString(be_count));
					dataList_sm.add(Integer.toString(smcall_count));
					dataList_sm.add(academy_rawid);
					
					rowset_sm = das.select(null, sql_sm, dataList_sm);
					
					// 교정권 가지고 있는지 확인
					if (rowset_sm.size() == 0){		// 교정권 없을 경우
						msg = "첨삭권을 구매해야 첨삭 숙제를 출제할 수 있습니다.";
						return msg;
					}
					
					LinkedHashMap temp = (LinkedHashMap)rowset_sm.get(0);
					// BE is checked before SMCall, so when both balances are short the caller sees
					// only the BE message.
					if(temp.get("be_yn").equals("N"))
					{
						msg = "첨삭권을 구매해야 첨삭 숙제를 출제할 수 있습니다.";
						return msg;
					}
					
					if(temp.get("smcall_yn").equals("N"))
					{
						msg = "SMCall 첨삭권이 부족합니다.";
						return msg;
					}
					
					LinkedHashMap<String, String> update_coupon = new LinkedHashMap<String, String>();
					LinkedList<String> aca_rawid = new LinkedList<String>();
					// The deduction reuses the counts that passed the check, e.g. be_count 6 gives
					// the key BE_REMAIN_CNT+BE_REMAIN_CNT-6.
					update_coupon.put("BE_REMAIN_CNT+BE_REMAIN_CNT-"+be_count, null);
					update_coupon.put("SMCALL_REMAIN_CNT+SMCALL_REMAIN_CNT-"+smcall_count, null);
					
					aca_rawid.add(academy_rawid);
					
					das.update(conn, "WRITING_ACADEMY_MST", update_coupon, "WHERE ACADEMY_RAWID = ? ", aca_rawid);
				}
				
				// The balance update and both inserts share conn, so the commit below applies them
				// together.
				das.batchInsert(conn, "WRITING_USER_TRX", batchList);
				das.batchInsert(conn, "WRITING_CLASS_TRX", llClassWritingList);
			
			iResult = 1;
			
			if(iResult == 1){
				// The reported count is topics times students, the same as the number of
				// WRITING_USER_TRX rows built.
				msg = (topic.size() * user_list.size()) + "건의 첨삭이 출제되었습니다";
				das.commit(conn);
			}
		}catch(Exception e){
			logger.error(e);
			das.rollback(conn);
			msg = "첨삭 저장 중 오류가 발생하였습니다";
		}
		
		return msg;
	}
}
