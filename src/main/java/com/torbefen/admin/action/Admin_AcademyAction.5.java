package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import java.util.HashMap;
import java.util.Vector;

public class Admin_AcademyAction implements Command {
	String file_name="/com/mit/torbefen/admin/action/Admin_AcademyAction.java";
	
	// 학원 이번달 청구 총 금액 資
	public HashMap<String, String> getMonthlyTotal(DAS2 das, String billMM, String f_cd){
		IHashMap columnMap = new IHashMap();
		DBRecord rec = null;
		// f_cd must not be null. "N" means no franchise filter, and F_CD is then bound only when
		// this clause is added (line 34), so both checks must change together.
		String fCdWhere = (f_cd.equals("N")) ? "" : "AND AM.FRANCHISE_cd = :F_CD " ;
		HashMap<String, String> returnValue = new HashMap<String, String>();
		// With no GROUP BY this returns exactly one row, so the loop below runs once. TO_CHAR with
		// '99,999,999' turns 1234567 into " 1,234,567", so callers get display strings, not
		// numbers.
		String sql =
			"SELECT 'TOTAL' TITLE, "+
			"TO_CHAR(SUM(ABT.TOTAL_BILL), '99,999,999') TOTAL_BILL, "+
			"TO_CHAR(SUM(ABT.PRE_BILL), '99,999,999') PRE_BILL, "+
			"      TO_CHAR(SUM(ABT.PRE_BILL_COUNT), '999,999') PRE_BILL_COUNT, "+
			"TO_CHAR(SUM(ABT.POST_BILL), '99,999,999') POST_BILL, "+
			"TO_CHAR(SUM(ABT.POST_BILL_COUNT), '999,999') POST_BILL_COUNT, "+
			"     TO_CHAR(SUM(ABT.REFUND_BILL), '99,999,999') REFUND_BILL, "+
			"TO_CHAR(SUM(ABT.REFUND_COUNT), '999,999') REFUND_COUNT "+
			" FROM ACADEMY_BILL_TRX ABT "+
			" RIGHT OUTER JOIN ACADEMY_MST AM ON ABT.ACADEMY_RAWID = AM.RAWID "+fCdWhere+" AND AM.ORGANIZATION_TYPE_CD = 'SC' "+
			"WHERE ABT.BILL_MM= :BILL_MM ";
 		columnMap.put("bill_mm", billMM);
		if (!f_cd.equals("N")) columnMap.put("f_cd", f_cd);
		// Errors are logged and swallowed, so a failure returns an empty or partly filled map
		// rather than throwing.
		try {
			das.select("select_total", sql, columnMap);	
			while(das.next("select_total")){
				rec = das.getRecord("select_total");
 				returnValue.put("title", rec.getValue("TITLE"));
				returnValue.put("total_bill", rec.getValue("TOTAL_BILL"));
				returnValue.put("pre_bill", rec.getValue("PRE_BILL"));
				returnValue.put("pre_bill_count", rec.getValue("PRE_BILL_COUNT"));
				returnValue.put("post_bill", rec.getValue("POST_BILL"));
				returnValue.put("post_bill_count", rec.getValue("POST_BILL_COUNT"));
				returnValue.put("refund_bill", rec.getValue("REFUND_BILL"));
				returnValue.put("refund_count", rec.getValue("REFUND_COUNT")); 
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(
					e, 
					file_name,
					"getMonthlyTotal(DAS2 das, String billMM)"
					);			
		}
		return returnValue;
	}

	// 학원 월별 결제 資
	public Vector<HashMap<String, String>> getMonthlyAcademyBill(DAS2 das, String billMM, String f_cd){
		IHashMap columnMap = new IHashMap();
		DBRecord rec = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		// Same "N" rule as getMonthlyTotal; the F_CD bind at line 81 depends on it.
		String fCdWhere = (f_cd.equals("N")) ? "" : "AND AM.FRANCHISE_cd = :F_CD " ;
		// Rows come back ordered by academy name, one per bill row, with amounts as formatted
		// strings.
		String sql = 
			"SELECT * "+
			" FROM ( " +
			"SELECT ABT.RAWID, AM.NAME ACADEMY_NAME, ABT.ACADEMY_RAWID, "+ 
			"to_char(ABT.TOTAL_BILL, '99,999,999') total_bill, "+
			"to_char(ABT.PRE_BILL, '99,999,999') pre_bill, "+
			"     to_char(ABT.PRE_BILL_COUNT, '999,999') pre_bill_count, "+
			"to_char(ABT.POST_BILL, '99,999,999') post_bill, "+ 
			"to_char(ABT.POST_BILL_COUNT, '99,999,999') post_bill_count, "+
			"     to_char(ABT.REFUND_BILL, '99,999,999') refund_bill, "+
			"to_char(ABT.REFUND_COUNT, '999,999') refund_count, "+
			"ABT.BILL_MM, ABT.CHECK_DT, ABT.PAY_YN "+
			"FROM ACADEMY_BILL_TRX ABT "+
			"RIGHT OUTER JOIN ACADEMY_MST AM ON ABT.ACADEMY_RAWID = AM.RAWID "+fCdWhere+" AND AM.ORGANIZATION_TYPE_CD = 'SC'"+
			"WHERE ABT.BILL_MM= :BILL_MM "+
			"ORDER BY AM.NAME ) ";
		columnMap.put("bill_mm", billMM);
		if (!f_cd.equals("N")) columnMap.put("f_cd", f_cd);
		// An exception on any row ends the loop after logging, and the rows read so far are still
		// returned.
		try {
			das.select("monthly_aca_bill", sql, columnMap);	
			while(das.next("monthly_aca_bill")){
				rec = das.getRecord("monthly_aca_bill");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rawid", Integer.toString(rec.getInt("RAWID")));
				temp.put("academy_name", rec.getValue("ACADEMY_NAME"));
				temp.put("academy_rawid", Integer.toString(rec.getInt("ACADEMY_RAWID")));
				temp.put("total_bill", rec.getValue("TOTAL_BILL"));
				temp.put("pre_bill", rec.getValue("PRE_BILL"));
				temp.put("pre_bill_count", rec.getValue("PRE_BILL_COUNT"));
				temp.put("post_bill", rec.getValue("POST_BILL"));
				temp.put("post_bill_count", rec.getValue("POST_BILL_COUNT"));
				temp.put("refund_bill", rec.getValue("REFUND_BILL"));
				temp.put("refund_count", rec.getValue("REFUND_COUNT")); 				
				temp.put("bill_mm", rec.getValue("BILL_MM"));
				temp.put("check_dt", rec.getDate("CHECK_DT").toString());
				temp.put("pay_yn", rec.getValue("PAY_YN"));
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(
					e, 
					file_name,
					"getMonthlyAcademyBill(String billMM)"
					);			
		}
		return returnValue;
	}

}
