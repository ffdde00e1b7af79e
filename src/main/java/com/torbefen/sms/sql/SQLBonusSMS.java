/*
 * Grants bonus SMS messages for a payment identified by its order id. One query reads the academy
 * coupon transaction, its requester and a bonus count tiered by the unbilled amount. The method
 * then records a bonus payment row in SMS_PAY_TRX and either creates or tops up the academy's SMS
 * balance in SMS_ACADEMY_MST. Both writes share the connection opened with beginTrans, so they
 * commit or roll back together.
 */
package com.torbefen.sms.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;

/*
	결제금액에 따라서 결제 장수에 보너스 문자 추가시키는 클래스
 */
public class SQLBonusSMS
{
	/**
	 * Returns 1 once the transaction commits, even when no matching coupon row exists and nothing
	 * is written, and 0 when an exception leads to a rollback.
	 */
	public int giveBonusSMS(String LGD_OID)
	{
		int iResult = 0;
		
		DAS3 das = null; 
		Logger logger = Logger.getLogger(this.getClass());
		Connection conn = null;
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>(); //DB에 들어갈 것들 묶어놓는 리스트
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// The bonus is tiered on PAY minus any receivable BILL, with a missing bill counted as
			// zero; for example PAY 5,000,000 and BILL 1,000,000 leave 4,000,000, which falls in
			// the 3,300,000 to 5,499,999 band and yields 500. Amounts under 1,100,000 yield 0.
			sql = "SELECT AC.ACADEMY_RAWID, AC.CREATE_TYPE_CD, AC.CREATE_BY, \n" + 
					"DECODE(AC.CREATE_TYPE_CD, 'A', AM.NAME, TM.NAME) REQ_NAME, \n" + 
					"CASE  \n" + 
					"     WHEN AC.PAY - NVL(AR.BILL, 0) BETWEEN 1100000 AND 3299999 THEN 150 \n" + 
					"     WHEN AC.PAY - NVL(AR.BILL, 0) BETWEEN 3300000 AND 5499999 THEN 500 \n" + 
					"     WHEN AC.PAY - NVL(AR.BILL, 0) BETWEEN 5500000 AND 7699999  THEN 750 \n" + 
					"     WHEN AC.PAY - NVL(AR.BILL, 0) BETWEEN 7700000 AND 10999999  THEN 1200 \n" + 
					"     WHEN AC.PAY - NVL(AR.BILL, 0) >= 11000000 THEN 2000 \n" + 
					"     ELSE 0 \n" + 
					"END BONUS_SMS, SA.RAWID \n" + 
					"FROM ACADEMY_COUPON_TRX AC \n" + 
					"LEFT JOIN ACADEMY_MST AM ON AM.RAWID = AC.CREATE_BY \n" + 
					"LEFT JOIN TUTOR_MST TM ON TM.RAWID = AC.CREATE_BY \n" + 
					"LEFT JOIN ACADEMY_RECEVABLE_MST AR ON AR.LGD_OID = AC.LGD_OID \n" + 
					"LEFT JOIN SMS_ACADEMY_MST SA ON SA.ACADEMY_RAWID = AC.ACADEMY_RAWID \n" + 
					"WHERE AC.LGD_OID = ? AND AC.COUPON_TYPE = ? \n";
			
			dataList.add(LGD_OID);
			// Only coupon transactions of type NC are matched, bound to the second placeholder
			// after the order id.
			dataList.add("NC");
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			if (rowset.size() > 0)
			{
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
				
				// Only the first row is used if the joins return several.
				String academy_rawid = temp.get("academy_rawid").toString();
				String bonus_sms = temp.get("bonus_sms").toString();
				String req_rawid = temp.get("create_by").toString();
				String user_type = temp.get("create_type_cd").toString();
				String req_name = temp.get("req_name").toString();
				String sms_rawid = temp.get("rawid").toString();
				
				LinkedHashMap<String, String> insert_SMS_PAY_TRX = new LinkedHashMap<String, String>();
				insert_SMS_PAY_TRX.put("RAWID+SEQ_SMS_PAY_TRX.NEXTVAL", null);
				insert_SMS_PAY_TRX.put("SMS_PRODUCT_RAWID", "-1");
				insert_SMS_PAY_TRX.put("CREATE_DT+SYSDATE", null);
				insert_SMS_PAY_TRX.put("DEL_DT", "");
				insert_SMS_PAY_TRX.put("ACADEMY_RAWID", academy_rawid);
				insert_SMS_PAY_TRX.put("REQ_RAWID", req_rawid);
				insert_SMS_PAY_TRX.put("USER_TYPE", user_type);
				insert_SMS_PAY_TRX.put("REQ_NAME", req_name);
				// The pay row stores the bonus as its call count and is written as paid and not
				// deleted.
				insert_SMS_PAY_TRX.put("CALL_COUNT", bonus_sms);
				insert_SMS_PAY_TRX.put("DEL_YN", "N");
				insert_SMS_PAY_TRX.put("PAY_YN", "Y");
				insert_SMS_PAY_TRX.put("CHARGE_SEPARATE_CD", "BC");	//보너스 문자 -> BC
				
				das.insert(conn, "SMS_PAY_TRX", insert_SMS_PAY_TRX);
				
				LinkedHashMap<Object, String> SMS_ACADEMY_MST = new LinkedHashMap<Object, String>();
				
				// The list is cleared so that it carries only the rawid bound to the update's
				// WHERE clause.
				dataList.clear();
				
				// An empty rawid leads to a new balance row that starts at the bonus count; any
				// other value updates that existing row.
				if (sms_rawid.equals(""))
				{
					SMS_ACADEMY_MST.put("RAWID+SEQ_SMS_ACADEMY_RAWID.NEXTVAL", null);
					SMS_ACADEMY_MST.put("ACADEMY_RAWID", academy_rawid);	//ACADEMY_RAWID
					SMS_ACADEMY_MST.put("REMAIN_COUNT", bonus_sms);	//sms 결제 장수
					SMS_ACADEMY_MST.put("CREATE_DT+SYSDATE", null);
					SMS_ACADEMY_MST.put("LAST_DT+SYSDATE", null);
					SMS_ACADEMY_MST.put("DEL_YN", "N");
					das.insert(conn, "SMS_ACADEMY_MST", SMS_ACADEMY_MST);
				}
				else
				{
					// REMAIN_COUNT is raised in SQL by the bound bonus value, so the existing
					// balance is added to rather than overwritten.
					Function func = new Function();
					func.columnName = "REMAIN_COUNT";
					func.sentence = "REMAIN_COUNT + ?";
					func.funcList = new LinkedList<>();
					func.funcList.add(bonus_sms);
					
					dataList.add(sms_rawid);
					
					SMS_ACADEMY_MST.put(func, null);
					SMS_ACADEMY_MST.put("LAST_DT+SYSDATE", null);
					das.update(conn, "SMS_ACADEMY_MST", SMS_ACADEMY_MST, "WHERE RAWID = ?", dataList);
				}
			}
			
			das.commit(conn);
			iResult = 1;
		}
		catch (Exception e)
		{
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
}
