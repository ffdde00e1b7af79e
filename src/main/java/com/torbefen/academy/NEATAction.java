/*
 * Finds the earliest NEAT test date, today or later, for an academy whose test entry is paid and
 * not deleted. When user_type is S, the search is narrowed to that student's own rows. Any
 * failure, including a null user_type, is logged and yields an empty string.
 */
package com.torbefen.academy;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class NEATAction {
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * 가장 가까운(오늘 이후) NEAT 시험일 (YYYY-MM-DD), 없으면 ""
	 *	- 결제(PAY_YN='Y')되고 삭제(DEL_YN)되지 않은 학원의 시험
	 *	- 학생(S)이면 그 학생이 응시할 수 있는 시험만
	 */
	public String checkTestDay(String user_type, String academy_rawid, String user_rawid) {
		
		String testdate = "";
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Dates are compared as YYYY-MM-DD strings, which sort like the dates themselves, so a
			// test later today still counts.
			sql = "SELECT TO_CHAR(NUT.TESTDATE, 'YYYY-MM-DD') TESTDATE "
				+ "FROM NEATTEST_ACA_TRX NAT "
				+ "INNER JOIN NEATTEST_USER_TRX NUT "
				+ "ON NUT.NEATTEST_ACA_TRX_RAWID = NAT.RAWID "
				+ "AND NUT.DEL_YN = ? "
				+ "WHERE NAT.ACADEMY_RAWID = ? "
				+ "AND NAT.PAY_YN = ? AND NAT.DEL_YN = ? "
				+ "AND TO_CHAR(NUT.TESTDATE, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
			
			dataList.add("N");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			
			if (user_type.equals("S")) {
				sql = sql + "AND NUT.USER_RAWID = ? ";
				dataList.add(user_rawid);
			}
			sql = sql + "ORDER BY TESTDATE ASC";
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			if (rowset.size() > 0) {
				// Rows are ascending by date, so row 0 is the nearest one; the TESTDATE alias is
				// read through its lowercase key.
				testdate = (String) ((LinkedHashMap) rowset.get(0)).get("testdate");
			}
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return testdate;
	}
}
