/*
 * Static helpers around payment-gateway order records: delete by order id, test whether an order
 * id belongs to an academy, and insert a record built from a PayGate's fields.
 */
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
	
	
	// 주문번호(LGD_MID_플랫폼_학원_시각)가 이 학원의 것인지
	public static boolean isAcademyOrder(String LGD_OID, Object academy_rawid){
		// The part after the last underscore is cut off before matching. For example, "M_W_17_123"
		// becomes "M_W_17", which ends with "_17", so academy 17 matches. A null id, or one with
		// no underscore or with it first, gives false.
		int sep = LGD_OID == null ? -1 : LGD_OID.lastIndexOf('_');
		return sep > 0 && LGD_OID.substring(0, sep).endsWith("_" + academy_rawid);
	}
	
	
	public static int insertCommonPaygate(PayGate pg,String result_method){
		
		int iResult = 0;
		// An empty hash returns -2 without inserting; otherwise the insert's own result is
		// returned.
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
