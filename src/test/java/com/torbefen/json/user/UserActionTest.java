/*
 * Tests the user endpoint's withdrawal and LMS status changes for academy 68000. One-time setup
 * creates three active students. Student 68011 also has a class link, a book link that covers
 * today, an active coupon and two booked coupon days after today. The tests check the rows the
 * actions change: the user status, status history, removed links with their D history, coupon
 * refund rows, and the exact body of a form POST.
 */
package com.torbefen.json.user;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.json.Json;

/* /UserAction.json: 관리자 홈의 만기 학생 목록, 퇴원 처리와 취소, LMS 상태 변경. 행 번호 680xx */
class UserActionTest
{
	static final String PATH = "/UserAction.json";

	@BeforeAll
	static void rows() throws Exception
	{
		// All three students start in status '01' with DEL_YN N.
		for (int u = 68011; u <= 68013; u++)
			Jobs.sql("INSERT INTO USER_MST (RAWID, NAME, USER_ID, ACADEMY_RAWID, USER_STATUS_CD, DEL_YN) VALUES (?, '학생', ?, 68000, '01', 'N')", u, "s" + u);
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD) VALUES (68021, 68000, '바람반', 'NC')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (68022, 68000, 68021, 68011, 'NC')");
		Jobs.sql("INSERT INTO USER_BOOK_LINK_MST (ACADEMY_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (68000, 68011, 68031, TRUNC(SYSDATE) - 5, TRUNC(SYSDATE) + 20)");
		Jobs.sql("INSERT INTO USER_COUPON_MST (RAWID, ACADEMY_RAWID, USER_RAWID, COUPON_TYPE, CP_APPLY_YN, CP_APPLY_DT) VALUES (68041, 68000, 68011, 'NC', 'Y', TRUNC(SYSDATE) - 2)");
		for (int d = 1; d <= 2; d++)
			Jobs.sql("INSERT INTO USER_COUPON_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, APPLY_TYPE_CD, APPLY_DAY, COUPON_TYPE) VALUES (?, 68000, 68011, 'W', TO_CHAR(SYSDATE + CAST(? AS INT), 'YYYYMMDD'), 'NC')", 68050 + d, d);
	}

	static MockHttpSession academy()
	{
		return Jobs.session("user_type", "A", "rawid", "68000", "academy_rawid", "68000", "user_id", "wind68000", "name", "원장");
	}

	@Test
	void outConfirmWithdrawsTheStudentAndOutCancelTakesHimBack() throws Exception
	{
		// Withdrawal sets status '05' but keeps DEL_YN N. It records a '01' to '05' history row
		// and removes the class and book links, leaving a D history row for each.
		assertEquals(1L, Json.call(PATH, academy(), "{'method':'out_confirm','user_list':'68011'}").get("RESULT_CODE"));
		assertEquals(1, Jobs.sql("UPDATE USER_MST SET DEL_YN = 'N' WHERE RAWID = 68011 AND USER_STATUS_CD = '05'"));
		assertEquals(1, Jobs.sql("UPDATE USER_STATUS_TRX SET MODIFY_USER_TYPE = 'A' WHERE USER_RAWID = 68011 AND FROM_USER_STATUS_CD = '01' AND TO_USER_STATUS_CD = '05'"));
		assertEquals(0, Jobs.sql("DELETE FROM CLASS_USER_LINK_MST WHERE USER_RAWID = 68011"));
		assertEquals(1, Jobs.sql("UPDATE CLASS_USER_LINK_TRX SET WORK_TYPE_CD = 'D' WHERE USER_RAWID = 68011 AND CLASS_RAWID = 68021 AND WORK_TYPE_CD = 'D'"));
		assertEquals(0, Jobs.sql("DELETE FROM USER_BOOK_LINK_MST WHERE USER_RAWID = 68011"));
		assertEquals(1, Jobs.sql("UPDATE USER_BOOK_LINK_HST SET MODIFY_TYPE = 'D' WHERE USER_RAWID = 68011 AND BOOK_RAWID = 68031"));
		// 남은 예약일 2개를 환불 대상으로 남기고 쿠폰 적용을 끝낸다
		assertEquals(1, Jobs.sql("UPDATE LEAVE_REFUND_COUPON_TRX SET REFUND_COUNT = 2 WHERE USER_RAWID = 68011 AND REFUND_COUNT = 2"));
		assertEquals(1, Jobs.sql("UPDATE USER_COUPON_MST SET CP_APPLY_YN = 'N' WHERE RAWID = 68041 AND CP_APPLY_YN = 'N' AND CP_APPLY_DT = TRUNC(SYSDATE)"));

		// Cancelling the withdrawal records the reverse change from '05' to '01' and restores
		// status '01'.
		assertEquals(1L, Json.call(PATH, academy(), "{'method':'out_cancel','user_list':'68011'}").get("RESULT_CODE"));
		assertEquals(1, Jobs.sql("UPDATE USER_STATUS_TRX SET MODIFY_USER_TYPE = 'A' WHERE USER_RAWID = 68011 AND FROM_USER_STATUS_CD = '05' AND TO_USER_STATUS_CD = '01'"));
		assertEquals(1, Jobs.sql("UPDATE USER_MST SET DEL_YN = 'N' WHERE RAWID = 68011 AND USER_STATUS_CD = '01'"));
	}

	@Test
	void lmsStatusChangesWriteTheStatusAndItsHistory() throws Exception
	{
		// 폼 POST: Jetty 는 폼 값을 읽은 요청의 getReader 에서 IllegalStateException 을 던진다. 그때도 폼 값으로 처리한다
		MockHttpServletRequest form = new MockHttpServletRequest("POST", PATH) {
			@Override
			public BufferedReader getReader()
			{
				throw new IllegalStateException("STREAMED");
			}
		};
		form.setServletPath(PATH);
		form.setSession(academy());
		form.addParameter("method", "lms_out_confirm");
		form.addParameter("user_rawid", "68012");
		form.addParameter("user_status", "06");
		// Json.text returns the raw response body, which must be exactly this JSON with a numeric
		// code.
		assertEquals("{\"RESULT_CODE\":1}", Json.text(form));
		// Status '06' also sets DEL_DT while DEL_YN stays N.
		assertEquals(1, Jobs.sql("UPDATE USER_MST SET DEL_YN = 'N' WHERE RAWID = 68012 AND USER_STATUS_CD = '06' AND DEL_DT IS NOT NULL"));
		assertEquals(1, Jobs.sql("UPDATE USER_STATUS_TRX SET MODIFY_USER_TYPE = 'A' WHERE USER_RAWID = 68012 AND TO_USER_STATUS_CD = '06'"));

		Jobs.sql("INSERT INTO USER_BOOK_LINK_MST (ACADEMY_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (68000, 68013, 68032, TRUNC(SYSDATE) - 5, TRUNC(SYSDATE) + 20)");
		// status_68013 carries the student's current status '01' next to the target '05'. The book
		// link created just before must end with a D history row.
		assertEquals(1L, Json.call(PATH, academy(), null, "method=lms_out_confirm", "user_rawid=68013", "user_status=05", "status_68013=01").get("RESULT_CODE"));
		assertEquals(1, Jobs.sql("UPDATE USER_BOOK_LINK_HST SET MODIFY_TYPE = 'D' WHERE USER_RAWID = 68013 AND BOOK_RAWID = 68032"));

		// 정액제 휴원(05)은 시퀀스 값을 NEXTVAL 이라는 이름으로 읽어 Oracle 에서만 돌고, 되돌리기(01)는 H2 에서도 돈다
		assertEquals(1L, Json.call(PATH, academy(), null, "method=lms_month_out_confirm", "user_rawid=68012", "user_status=01").get("RESULT_CODE"));
		// Student 68012 was moved to '06' earlier in this test, so the month revert is expected to
		// record a change from '06' to '01'.
		assertEquals(1, Jobs.sql("UPDATE USER_STATUS_TRX SET MODIFY_USER_TYPE = 'A' WHERE USER_RAWID = 68012 AND FROM_USER_STATUS_CD = '06' AND TO_USER_STATUS_CD = '01'"));
	}

	@Test
	void essentialListIsOracleOnly() throws Exception
	{
		// 만기 학생 목록은 XMLAGG 라 Oracle 에서만 돈다
		assertEquals("{}", Json.call(PATH, academy(), "{'method':'get_essential_list','filter':''}").toString());
	}
}
