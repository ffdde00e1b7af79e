/*
 * Deletes an order's COMMON_PG_STATUS_TRX rows in one transaction.
 */
package com.garvetec.bizwork.paygate.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class CommonPaygateDelete {
	
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	/* 결제창을 닫은 주문의 결제 요청 기록 삭제 (COMMON_PG_STATUS_TRX) */
	public int deleteCommonPayTrx(String LGD_OID) {
		
		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			dataList.add(LGD_OID);
			// Every row with this LGD_OID is removed outright, unlike the DEL_YN cancels in
			// SQLSMCallPoint.
			das.delete(conn, "COMMON_PG_STATUS_TRX", "WHERE LGD_OID = ?", dataList);
			das.commit(conn);
			
			// 1 after commit even if nothing matched; any exception rolls back and leaves 0.
			iResult = 1;
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
}
