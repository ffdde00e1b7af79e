/*
 * Provides shared static helpers for call payment records in CALL_PAY_TRX: one marks a payment as
 * paid inside a transaction, and the other runs a status-filtered listing for an academy. Each
 * opens its own DAS2 with the database name from AppConfig. The listing returns the DAS2 that
 * holds its open result under the caller's job name, so the caller reads the rows from it.
 */
package com.torbefen.smcall;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.ArrayList;

/**
 * <pre>
 * 화상콜 부분 공통 메소드
 * </pre>
 */
public class SMCallManager {

	/**
	 * Returns the number of updated rows when no exception occurs; the change is committed only
	 * when exactly one row matched, so an unknown rawid updates 0 rows, rolls back and returns 0,
	 * and any exception returns -1.
	 */
	public static int setSMCallApprove (String pay_trx_rawid, String jobName) {

		String	sql				=	"";
		ArrayList<String>	columnMap	=	new	ArrayList<String>();
		DAS2 das = null;
		int 	result = 0;

		// Uses a positional "?" bind with an ArrayList, unlike the named binds used in
		// getSMCallList.
		sql = "UPDATE CALL_PAY_TRX SET PAY_YN = 'Y' WHERE RAWID = ?";
		columnMap.add(pay_trx_rawid);

		try
		{

			das = new DAS2 (AppConfig.getInstance().getDBName());
			das.beginTrans();

			if ((result = das.execute(jobName, sql, columnMap)) == 1)
				das.commit();
			else
				das.rollback();
		}
		catch(Exception e) 
		{
			// A failed rollback is only printed, so the original exception is still logged and the
			// method still returns -1.
			try 
			{
				 das.rollback();
			} 
			catch (Exception j) 
			{
				System.out.println("Das rollback error !!!");
			}

			Exception_Error_Print.error_print(e,"/com/torbefen/smcall/SMCallManager.java","setSMCallApprove");
			result = -1;
		}
		finally
		{
			// Runs after both the commit path and the failure path, so the connection is closed
			// either way.
			das.close();
		}

		return result;
	}

	/**
	 * An unrecognised result_mode adds no status filter, so rows of every status are listed; das
	 * is returned unclosed, and it may be null if opening failed.
	 */
	public static DAS2 getSMCallList (String academy_rawid, String result_mode, String jobName) {

		String	sql				=	"";
		String create_where = "";
		IHashMap columnMap = new IHashMap();
		DAS2 	das 		= null;

		// The same academy id is bound under two names because the academy condition appears in
		// both the A and B subqueries.
		columnMap.put("academy_rawid1", academy_rawid);
		columnMap.put("academy_rawid2", academy_rawid);

		// 모두 사용(사용중/사용종료/사용대기)
		if (result_mode.equals("use")) {
			// 사용중
			// 결제한 건 기준 && 삭제 안된 건 && 하루 종료 시간인 23:59를 넘기지 않은 건
			create_where = create_where.concat("AND CP.DEL_YN = 'N' AND CP.PAY_YN = 'Y' AND CP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
		}
		else if (result_mode.equals("ready")) {
			// 사용대기
			// 결제하지 않은 건 && 삭제되지 않은 건 && 결제 대기 시간인 3시간이 지나지 않은 건(결제 대기 시간이 지나면 자동으로 사용취소로 바뀜)
			create_where = create_where.concat("AND CP.DEL_YN = 'N' AND CP.PAY_YN = 'N' AND CP.CREATE_DT + 3/24 >= SYSDATE ");
		}
		else if (result_mode.equals("notUse")) {
			// 사용종료
			// 결제한 건 기준 && 하루 종료 시간인 23:59를 넘긴 건
			create_where = create_where.concat("AND CP.PAY_YN = 'Y' AND CP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
		}
		else if (result_mode.equals("cancel")) {
			// 사용취소
			// 삭제된 건
			create_where = create_where.concat("AND CP.DEL_YN = 'Y' ");
		}


		// A gives one row per payment, with student names joined in name order, a status chosen by
		// the first matching CASE branch so deleted rows show as cancelled even when paid, a price
		// only while awaiting deposit, and a student count only for rows in use; B joins each
		// payment's appointment times with commas, and SUBSTR drops the leading separator.
		// create_where is appended to both, and 3/24 is three hours in Oracle date arithmetic, so
		// an unpaid row created at 10:00 stays awaiting deposit until 13:00.
		sql = 	"SELECT * FROM " + 
						"(SELECT A.RAWID, A.CALL_TYPE, A.CREATE_DT, A.START_DT, A.END_DT, A.STUDENT_NAME, A.STATUS, TO_CHAR(A.PRICE, '999,999') PRICE, " + 
						" MAX(DECODE(A.RAWID, B.RAWID, B.APP_TIME)) APP_TIME, B.CALL_TUTOR_NAME, " + 
						" DECODE(A.STATUS, '사용중', A.CNT, 0) CNT " +
						"FROM ( " +
						"   SELECT RAWID, CREATE_DT, START_DT, END_DT, " +
						" CASE " +
						"     WHEN CALL_TYPE_CD = 'P' THEN '전화' " +
						"     WHEN CALL_TYPE_CD = 'V' THEN '화상' " +
						" END CALL_TYPE,  " +
						" SUBSTR(XMLAGG(XMLELEMENT(x, ',<br>'||STUDENT_NAME) ORDER BY STUDENT_NAME).EXTRACT('//text()').GetStringVal(), 12) STUDENT_NAME, STATUS, PRICE, CNT " + 
						" FROM ( " +
						"     SELECT CP.RAWID, CP.CALL_TYPE_CD, UM.NAME||'('|| CM.CLASS_NAME ||')' STUDENT_NAME, " +
						"     CP.CREATE_DT, CP.START_DT, CP.END_DT, CP.ACADEMY_RAWID, " +
						"     ROW_NUMBER() OVER (PARTITION BY CP.RAWID ORDER BY UM.RAWID) RN, " +
						"    COUNT(DISTINCT UM.RAWID) OVER (PARTITION BY CP.RAWID) CNT, " +
						"    CASE " +
						"         WHEN CP.DEL_YN = 'Y' AND CP.DEL_USER_TYPE = 'A' THEN '취소<br>(학원장)' " +
						"          WHEN CP.DEL_YN = 'Y' AND CP.DEL_USER_TYPE = 'AT' THEN '취소<br>(관리자)' " +
						"          WHEN CP.PAY_YN = 'N' AND ((CP.CREATE_DT + 3/24) < SYSDATE) THEN '취소<br>(입금만료)' " +
						"         WHEN CP.PAY_YN = 'Y' AND CP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '사용종료' " +
						"         WHEN CP.PAY_YN = 'Y' AND CP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '사용중' " +
						"         WHEN CP.PAY_YN = 'N' AND (CP.CREATE_DT + 3/24) >= SYSDATE THEN '입금대기' " +
						"     END STATUS, " +
						"     CASE " +
						"         WHEN CP.PAY_YN = 'N' AND (CP.CREATE_DT + 3/24) >= SYSDATE THEN PM.PRICE " +
						"     ELSE 0 " +
						"     END PRICE " +
						"     FROM CALL_PAY_TRX CP " +
						"     INNER JOIN CALL_USER_PAY_TRX CU ON CU.CALL_PAY_TRX_RAWID = CP.RAWID " +
						"     INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID " +
						" 	 INNER JOIN CLASS_USER_LINK_MST CU1 ON CU1.USER_RAWID = UM.RAWID  " +
						"   INNER JOIN CLASS_MST CM ON CM.RAWID = CU1.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' " +
						"    INNER JOIN CALL_PRODUCT_MST PM ON PM.RAWID = CP.CALL_PRODUCT_RAWID " +
						"WHERE CP.ACADEMY_RAWID = :academy_rawid1 " +
						create_where +
						") " +
						" GROUP BY RAWID, CALL_TYPE_CD, CREATE_DT, START_DT, PRICE, END_DT, STATUS, CNT " + 
						") A " +
						" LEFT OUTER JOIN ( SELECT RAWID, " +
						" SUBSTR(XMLAGG(XMLELEMENT(x, ','||APP_TIME) ORDER BY APP_TIME).EXTRACT('//text()').GetStringVal(), 2) APP_TIME, CALL_TUTOR_NAME " +
						" FROM ( " +
						"     SELECT CP.RAWID, CM.DESCRIPTION, CT2.DAY_CD, CT2.HOUR_CD, CT2.QUETER_CD, CT3.NAME CALL_TUTOR_NAME, " +
						"     ROW_NUMBER() OVER (PARTITION BY CP.RAWID ORDER BY CT2.DAY_CD, CT2.HOUR_CD, CT2.QUETER_CD) RN," +
						"	 CM.DESCRIPTION||' '||CT2.HOUR_CD||'시 '||CT2.QUETER_CD||' '||'분' APP_TIME " +
						"     FROM CALL_PAY_TRX CP " +
						"     INNER JOIN CALL_TIME_HST CT1 ON CT1.CALL_PAY_TRX_RAWID = CP.RAWID " +
						"     INNER JOIN CALL_TIME_MST CT2 ON CT2.RAWID = CT1.CALL_TIME_RAWID " +
						"	 INNER JOIN CALL_TUTOR_MST CT3 ON CT3.RAWID = CT2.CALL_TUTOR_RAWID " +
						"     INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.USE_YN = 'Y' AND CM.CODE = CT2.DAY_CD " +
						"WHERE CP.ACADEMY_RAWID = :academy_rawid2 " +
						create_where +
						"   ORDER BY CP.RAWID " +
						" ) " +
						" GROUP BY RAWID, CALL_TUTOR_NAME " +
						") B ON A.RAWID = B.RAWID " +
						"GROUP BY A.RAWID, A.CALL_TYPE, A.CREATE_DT, A.START_DT, A.END_DT, A.STUDENT_NAME, A.STATUS, B.CALL_TUTOR_NAME, " + 
						" A.PRICE, A.CNT " + 
						"ORDER BY A.RAWID DESC) ";

		try
		{

			das = new DAS2 (AppConfig.getInstance().getDBName());

			das.select(jobName, sql, columnMap);
		}
		catch(Exception e) 
		{
			// The full SQL is printed before the error log, and das is still returned without a
			// usable result.
			System.out.println(sql);
			Exception_Error_Print.error_print(e,"/com/torbefen/smcall/SMCallManager.java","getSMCallList");
		}

		return das;
	}
}
