/*
 * Records one payment request in COMMON_PG_STATUS_TRX in its own transaction, returning 1 on
 * commit and 0 after rollback.
 */
package com.garvetec.bizwork.paygate.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class CommonPaygateInsert {
	
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * 결제 요청 기록 (COMMON_PG_STATUS_TRX). 결제 결과 항목(LGD_PAYTYPE 등)은 비어 있다.
	 * result_method: 결제 후 처리 구분 (call_point, payPad, coin_buy ...)
	 */
	public int insertCommonPayTrx(String productInfo, String amount, String mid, String oid, String result_method) {
		
		int iResult = 0;
		Connection conn = null;
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			dataMap.put("RAWID+SEQ_COMMON_PG_STATUS_TRX.NEXTVAL", "");
			dataMap.put("LGD_PRODUCTINFO", productInfo);
			dataMap.put("LGD_AMOUNT", amount);
			dataMap.put("LGD_MID", mid);
			// getUseHistory finds this row by LGD_OID to show PAY_INFO, and deleteCommonPayTrx
			// removes it by the same key.
			dataMap.put("LGD_OID", oid);
			// Stored exactly as given; nothing in this method checks it.
			dataMap.put("RESULT_METHOD", result_method);
			dataMap.put("CREATE_DT+SYSDATE", "");
			
			das.insert(conn, "COMMON_PG_STATUS_TRX", dataMap);
			das.commit(conn);
			
			iResult = 1;
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
}
