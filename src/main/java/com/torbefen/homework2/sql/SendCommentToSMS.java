/*
 * Sends a comment by SMS to the students, the parents or both for the selected homework, all in
 * one transaction. sendSMS first compares the needed message count with the academy's REMAIN_COUNT
 * and then reads the academy's callback number. It inserts one SMS_ACADEMY_TRX header under a
 * sequence id fetched beforehand. For each target number it then builds one SMS_USER_TRX row
 * linked to that header and one EM_TRAN row. It returns 1 after the commit, -2 when the balance is
 * too small, and 0 after any exception.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SendCommentToSMS {

	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	
	public int sendSMS(HttpServletRequest req, String academy_rawid, String user_type, String user_rawid, String user_id)
	{
		int iResult = 0;
		String sql = "";
		
		String receive_num = "";
		
		// Read by the same index as send_user_rawid: position i pairs a homework rawid, which
		// names the phone number parameters, with the student rawid stored on the rows.
		String[] comment_hw_rawid = req.getParameterValues("comment_hw_rawid");
		String[] send_user_rawid = req.getParameterValues("send_user_rawid");
		String sel_number_type = req.getParameter("sel_number_type");
		
		String sms_academy_trx_rawid = "";
		int remain_cnt = 0;
		int sending_cnt = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		LinkedList<LinkedHashMap<String, String>> batchList1 = new LinkedList<LinkedHashMap<String,String>>();
		LinkedList<LinkedHashMap<String, String>> em_tranList = new LinkedList<LinkedHashMap<String,String>>();
		
		Connection conn = null;
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
			conn = das.beginTrans();
			
			sql = "SELECT REMAIN_COUNT FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = ? ";
			
			dataList.add(academy_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			// A missing SMS_ACADEMY_MST row or a non-numeric count throws here and ends in the
			// catch block, returning 0.
			remain_cnt = Integer.parseInt(((LinkedHashMap<String, String>)rowset.get(0)).get("remain_count").toString());
			// "both" needs two messages per student: 3 students give sending_cnt 6, so a
			// REMAIN_COUNT of 5 returns -2 before anything is written.
			sending_cnt = sel_number_type.equals("both") ? send_user_rawid.length*2 : send_user_rawid.length;
			
			if(sending_cnt > remain_cnt){
				das.rollback(conn);
				return -2;
			}
			
			dataList.clear();
						
			// NVL falls back to CELL_NUMBER only when TEL_NUMBER is null; the result becomes the
			// callback number on every EM_TRAN row.
			sql = "SELECT NVL(TEL_NUMBER, CELL_NUMBER) RECEIVE_NUMBER FROM ACADEMY_MST WHERE RAWID = ? ";
			
			dataList.add(academy_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			receive_num = ((LinkedHashMap<String, String>)rowset.get(0)).get("receive_number").toString();
			
			//sms_academy_trx 에 넣기 위해 SMS_ACADEMY_TRX 시퀀스 얻기
			sql = "SELECT SEQ_SMS_ACADEMY_TRX.NEXTVAL RAWID FROM DUAL";
			// The header id is fetched before the insert so that each SMS_USER_TRX row can
			// reference it.
			rowset = das.select(null, sql, null);
			
			sms_academy_trx_rawid = ((LinkedHashMap<String, String>)rowset.get(0)).get("rawid").toString();
			
			// sms_academy_trx 생성
			dataMap.put("RAWID", sms_academy_trx_rawid);
			dataMap.put("ACADEMY_RAWID", academy_rawid);
			// CALL_COUNT records the precomputed count, not the number of rows actually built
			// below.
			dataMap.put("CALL_COUNT", sending_cnt + "");
			dataMap.put("SEND_DT+SYSDATE", "");
			dataMap.put("SEND_MSG", req.getParameter("txt_comment_content"));
			dataMap.put("SENDER_RAWID", user_rawid);
			dataMap.put("USER_TYPE", user_type);
			dataMap.put("CREATE_DT+SYSDATE", "");
			das.insert(conn, "SMS_ACADEMY_TRX", dataMap);
				
			for(int i = 0; i < send_user_rawid.length; i++)
			{
				// 대상자 추가
				LinkedList send_number = new LinkedList();
				
				// Phone numbers come from request parameters named after the homework rawid with a
				// "_user" or "_parent" suffix; a selection other than the three handled values
				// adds no number, so that student gets no rows.
				if(sel_number_type.equals("both"))
				{
					send_number.add(req.getParameter(comment_hw_rawid[i]+"_user"));
					send_number.add(req.getParameter(comment_hw_rawid[i]+"_parent"));
				}
				else if(sel_number_type.equals("student"))
				{
					send_number.add(req.getParameter(comment_hw_rawid[i]+"_user"));
				}
				else if(sel_number_type.equals("parent"))
				{
					send_number.add(req.getParameter(comment_hw_rawid[i]+"_parent"));
				}
				
				for(int j = 0; j < send_number.size(); j++)
				{
					LinkedHashMap<String, String> userMap = new LinkedHashMap<String, String>();
					LinkedHashMap<String, String> em_tranMap = new LinkedHashMap<String, String>();
					
					userMap.put("RAWID+SEQ_SMS_USER_TRX.NEXTVAL", "");
					userMap.put("SMS_ACADEMY_TRX_RAWID", sms_academy_trx_rawid);
					userMap.put("USER_RAWID", send_user_rawid[i]);
					userMap.put("CALL_NUMBER", (String)send_number.get(j));
					userMap.put("CREATE_DT+SYSDATE", "");
					batchList1.add(userMap);
					
					em_tranMap.put("TRAN_PR+EM_TRAN_PR.NEXTVAL", null);
					em_tranMap.put("TRAN_PHONE", (String)send_number.get(j));
					em_tranMap.put("TRAN_CALLBACK", receive_num);
					em_tranMap.put("TRAN_STATUS", "1");
					em_tranMap.put("TRAN_DATE+SYSDATE", null);
					em_tranMap.put("TRAN_MSG", req.getParameter("txt_comment_content"));
					em_tranMap.put("TRAN_TYPE", "4");
					// TRAN_ETC1 carries the student's name, read from a parameter keyed by the
					// student rawid.
					em_tranMap.put("TRAN_ETC1", req.getParameter("send_user_name_"+send_user_rawid[i]));
					em_tranMap.put("TRAN_ETC2", user_id);
					em_tranMap.put("TRAN_ETC3", user_type);
					em_tranList.add(em_tranMap);
					
				}
			}
			
			// Both recipient batches are committed together with the header, so a failure in
			// either insert also rolls back the header.
			das.batchInsert(conn, "SMS_USER_TRX", batchList1);
			das.batchInsert(conn, "EM_TRAN", em_tranList);
			
			das.commit(conn);
			
			iResult = 1;
		}catch(Exception e){
			logger.error(e);
			das.rollback(conn);
		}
		return iResult;
	}
}
