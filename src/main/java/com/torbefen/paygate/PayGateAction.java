package com.torbefen.paygate;

import com.garvetec.bizwork.paygate.PayGate;
import com.garvetec.bizwork.paygate.sql.CommonPaygateDelete;
import com.garvetec.bizwork.paygate.sql.CommonPaygateInsert;

public class PayGateAction {

	public static int deleteCommonPayTrx(String LGD_OID){
		
		int iResult = 0;
		
		CommonPaygateDelete commonPaygateDelete = new CommonPaygateDelete();
		
		iResult =  commonPaygateDelete.deleteCommonPayTrx(LGD_OID);
		
		return iResult;
	}
	
	
	public static int insertCommonPaygate(PayGate pg,String result_method){
		
		int iResult = 0;
		if (pg.getLGD_HASHDATA().equals("")) {
			/**
			 *  해쉬데이터가 없는 경우: 
			 */
			iResult = -2;
		} else {

			String productInfo = pg.getLGD_PRODUCTINFO();
			String amount = pg.getLGD_AMOUNT();
			String mid = pg.getLGD_MID();
			String oid = pg.getLGD_OID();
			
			CommonPaygateInsert commonPaygate = new CommonPaygateInsert();
			iResult = commonPaygate.insertCommonPayTrx(productInfo, amount,mid,oid,result_method);
			}
		
		return iResult;
	}
}
