/*
 * Static SMS credit helpers. getChargeList runs a month's purchase-transaction query for one
 * franchise, filtered by view type. action_smsApprove marks one transaction paid and adds its call
 * count to the academy's SMS balance inside one database transaction.
 */
package com.torbefen.sms;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.ArrayList;

public class SMSAction {
	String f_cd = "";
	
	//sms거래 내역을 가져온다.
	public static DAS2 getChargeList(String viewType, String setMonth, String jobName, String f_cd){
		DAS2 das = null;
		String sql = "";
		String where = "";
		IHashMap columnMap = new IHashMap();
		
		// viewType must not be null. Any value other than complete, ready or cancel lists every
		// status for the month.
		if(viewType.equals("complete")){//승인처리된 거래내역
			where = "WHERE SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND TO_CHAR(SP.CREATE_DT, 'YYYYMM') = :setMonth ";
		}else if(viewType.equals("ready")){//승인대기 내역
			where = "WHERE SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND TO_CHAR(SP.CREATE_DT, 'YYYYMM') = :setMonth ";
		}else if(viewType.equals("cancel")){//취소된 거래내역
			where = "WHERE SP.DEL_YN = 'Y' AND TO_CHAR(SP.CREATE_DT, 'YYYYMM') = :setMonth ";
		}else{//전체거래내역
			where = "WHERE TO_CHAR(SP.CREATE_DT, 'YYYYMM') = :setMonth AND AM.ORGANIZATION_TYPE_CD = '"+AppConfig.getInstance().getOrgCd()+"' ";
		}
		// These fill the :setMonth and :f_cd bind variables. setMonth must match
		// TO_CHAR(CREATE_DT, 'YYYYMM'), a six-digit year-month.
		columnMap.put("setMonth", setMonth);
		columnMap.put("f_cd", f_cd);
		
		// APP_NAME gives labels for user types A and AT and is null for any other type. Rows are
		// ordered newest RAWID first.
		sql = "SELECT * /* use:web; location:/com/mit/torbefen/sms/SMSAction.java */ FROM (" +
			"SELECT SP.RAWID, TO_CHAR(SP.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, TO_CHAR(SP.DEL_DT, 'YYYY-MM-DD') DEL_DT, " +
			"SP.REQ_NAME, AM.NAME, SP.ACADEMY_RAWID, SP2.PRODUCT_NAME, SP2.PRICE, " +
			"SP.DEL_YN, " +
			"CASE " +
			"	WHEN SP.USER_TYPE = 'A' THEN '학원장' " +
			"	WHEN SP.USER_TYPE = 'AT' THEN '관리자' END APP_NAME, " +
			"CASE " +
			"	WHEN SP.PAY_YN = 'Y' THEN 'Y' " +
			"	WHEN SP.PAY_YN = 'N' THEN 'N' END PAY_YN " +
			"FROM SMS_PAY_TRX SP " +
			"INNER JOIN ACADEMY_MST AM ON AM.RAWID = SP.ACADEMY_RAWID AND AM.FRANCHISE_CD = :f_cd AND AM.ORGANIZATION_TYPE_CD = '"+AppConfig.getInstance().getOrgCd()+"' " +
			"INNER JOIN SMS_PRODUCT_MST SP2 ON SP2.RAWID = SP.SMS_PRODUCT_RAWID " +
					 where + "ORDER BY SP.RAWID DESC) ";
		
		try{
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.select(jobName, sql, columnMap);
		}catch (Exception e) {
			Exception_Error_Print.error_print(e, "/com/mit/torbefen/common/SMSAction.java", "reqChargeInquiry");
		}
		
		return das;
	}
	
	//sms거래 승인처리한다
	public static int action_smsApprove(String rawid, String academy_rawid){
		// Returns 1 only after a commit; every other outcome returns 0.
		DAS2 das = null;
		String sql = "";
		int result = 0;
		int result1 = 0;
		int result2 = 0;
		ArrayList<String> tempMap = new ArrayList<String>();
		IHashMap columnMap = new IHashMap();
		
		try{
			das = new DAS2(AppConfig.getInstance().getDBName());
			das.beginTrans();
			
			// A non-numeric id throws here, before any update. The catch then rolls back, and 0 is
			// returned.
			long trxRawid = Long.parseLong(rawid.trim());
			long academyRawid = Long.parseLong(academy_rawid.trim());
			
			sql = "UPDATE SMS_PAY_TRX SET PAY_YN = 'Y' WHERE RAWID = "+trxRawid;
			result1 = das.execute("update_sms_pay_trx", sql, tempMap);
			
			// Whether the academy already has an active balance row decides between adding to it
			// and inserting a new one.
			sql = "SELECT rawid FROM sms_academy_mst WHERE academy_rawid = :academy_rawid AND del_yn = 'N' ";
			columnMap.put("academy_rawid", academy_rawid);
			das.select("select_sms_academy_mst", sql, columnMap);
			if(das.next("select_sms_academy_mst")){
				// Adds the transaction's CALL_COUNT to the remaining count of the active row.
				sql = "UPDATE SMS_ACADEMY_MST SET REMAIN_COUNT = REMAIN_COUNT + ( SELECT CALL_COUNT FROM SMS_PAY_TRX WHERE RAWID = "+trxRawid+") "+
							"WHERE ACADEMY_RAWID = "+academyRawid+" AND DEL_YN = 'N' "; 
			}else{
				// Seeds a new balance row with the transaction's CALL_COUNT.
				sql = "INSERT INTO SMS_ACADEMY_MST (RAWID, ACADEMY_RAWID, REMAIN_COUNT, CREATE_DT, DEL_YN) "+
							"SELECT SEQ_SMS_ACADEMY_MST.nextval, "+academyRawid+", CALL_COUNT, SYSDATE, 'N' FROM SMS_PAY_TRX "+
							"WHERE RAWID = "+trxRawid; 
			}
			
			result2 = das.execute("apply_sms_academy_mst", sql, tempMap);
			
			// Each statement must touch exactly one row. An unknown transaction rawid gives
			// result1 0, and more than one active balance row gives result2 above 1; both roll
			// back.
			if(result1 == 1 && result2 == 1){
				das.commit();
				result = 1;
			}else{
				das.rollback();
				result = 0;
			}
		}catch (Exception e) {
			try{
				das.rollback();
			}catch (Exception j) {
				System.out.println("Das rollback error !!!");
			}
			
			Exception_Error_Print.error_print(e, "/com/mit/torbefen/common/SMSAction.java", "action_smsApprove");
		}finally{
			das.close();
		}
		
		return result;
	}
}
