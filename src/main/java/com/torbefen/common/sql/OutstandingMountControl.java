/*
 * Updates academy receivables around a payment. One method stamps a payment order id on chosen
 * receivables. The other marks receivables carrying that order id as paid, using the pay date
 * recorded in the payment status table. Each runs in its own transaction, rolls back on any error
 * and reports success only after commit.
 */
package com.torbefen.common.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class OutstandingMountControl {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	public int updateOutstandingMountPayOK(String lgd_oid)
	{
		int iResult = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// The stored pay date is parsed and reformatted in SQL so the update below can turn it
			// back into a DATE with the same format string.
			String sql = "SELECT TO_CHAR(TO_DATE(LGD_PAYDATE, 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS') PAY_DT FROM TEXT_PG_STATUS_TRX WHERE LGD_OID = ? ";
			
			dataList.add(lgd_oid);
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			
			// If no status row exists for the order id, get(0) throws, the transaction rolls back
			// and 0 is returned.
			String pay_dt = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("pay_dt").toString();
			
			// Cleared so the update's three values bind in order: paid flag, date, order id.
			dataList.clear();
			
			sql = "UPDATE ACADEMY_RECEVABLE_MST SET PAY_YN = ?, PAY_DT = TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') WHERE LGD_OID = ? ";
			
			dataList.add("Y");
			dataList.add(pay_dt);
			dataList.add(lgd_oid);
			das.execute(conn, sql, dataList);
			
			das.commit(conn);
			
			iResult = 1;
		}
		catch(Exception e)
		{
			System.out.println(e);
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
	
	public boolean updateOutstandingMountLGD_OID(String keyList, String lgd_oid)
	{
		boolean result = false;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// bind each comma-separated rawid as its own parameter
			String[] keys = (keyList == null ? "" : keyList).split(",");
			StringBuilder placeholders = new StringBuilder();
			// Keys "3,5,9" build "?, ?, ?"; lgd_oid is bound first for the SET and the trimmed
			// keys follow in order.
			for(int i = 0; i < keys.length; i++)
			{
				placeholders.append(i == 0 ? "?" : ", ?");
			}
			
			String sql = "UPDATE ACADEMY_RECEVABLE_MST SET LGD_OID = ? WHERE RAWID IN (" + placeholders + ") ";
			
			dataList.add(lgd_oid);
			for(String key : keys)
			{
				dataList.add(key.trim());
			}
			
			das.execute(conn, sql, dataList);
			
			das.commit(conn);
			
			result = true;
		}
		catch(Exception e)
		{
			das.rollback(conn);
			logger.error(e);
		}
		
		return result;
	}
}
