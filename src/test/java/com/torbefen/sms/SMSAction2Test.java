/*
 * Drives the SMS action through its method parameter. It covers the free send without a login, the
 * compose screen and the student lookup, paid sends queued in EM_TRAN, the failure on a zero
 * balance, and credit requests with their cancellation. The BeforeAll rows are inserted once and
 * shared, so academy 785001's balance carries across tests. The send test expects it to fall 10,
 * 8, 7 in step. The compose test reads the live balance instead of a constant, because running the
 * send test first would already have lowered it.
 */
package com.torbefen.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.control.ActionForward;

import kr.co.garvetec.das.sql.DAS3;

/* 학원 785001 (잔여 10건, 반 785021 에 학생 785031, 785032), 문자 잔여가 없는 학원 785002, 충전 상품 785101 */
class SMSAction2Test
{
	/**
	 * Every test posts to this one action and picks the branch with method=.
	 */
	static final String PATH = "/sms/SMSAction2.sme";

	/**
	 * Academy 785002 gets a zero balance and no phone or classes, so it serves only the failing
	 * phone-class send.
	 */
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, TEL_NUMBER) VALUES (785001, '문자학원', '02-850-0000')");
		Jobs.sql("INSERT INTO SMS_ACADEMY_MST (ACADEMY_RAWID, REMAIN_COUNT, DEL_YN) VALUES (785001, 10, 'N')");
		Jobs.sql("INSERT INTO SMS_ACADEMY_MST (ACADEMY_RAWID, REMAIN_COUNT, DEL_YN) VALUES (785002, 0, 'N')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, CLASS_KIND_CD, DEL_YN) VALUES (785021, '토요반', 785001, 'NC', 'N')");
		String user = "INSERT INTO USER_MST (RAWID, NAME, ACADEMY_RAWID, PARENTNUM, DEL_YN) VALUES (?, ?, 785001, ?, 'N')";
		Jobs.sql(user, 785031, "송하나", "010-8503-1001");
		Jobs.sql(user, 785032, "안두리", "010-8503-2001");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (785021, 785031, 'NC')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (785021, 785032, 'NC')");
		Jobs.sql("INSERT INTO SMS_PRODUCT_MST (RAWID, PRODUCT_NAME, CALL_COUNT, PRICE, DEL_YN) VALUES (785101, 'SMS 1000건', 1000, 20000, 'N')");
	}

	/**
	 * The session name 문원장 is what req_charge stores as REQ_NAME.
	 */
	static MockHttpSession academy(String rawid)
	{
		return Jobs.session("rawid", rawid, "user_id", "sms85", "user_type", "A", "name", "문원장");
	}

	/**
	 * Rows come back as maps keyed by lower-case column names, as the assertions below read them.
	 */
	static List<Map<String, String>> rows(String sql) throws Exception
	{
		return new DAS3("SM").select(null, sql, null);
	}

	@Test
	void withoutLoginOnlyTheFreeSmsIsSent() throws Exception
	{
		// Without a session, the paid compose screen ends the session, but the free send below
		// still runs.
		assertEquals("/common/end_session.jsp", Jobs.run(PATH, Jobs.request(new MockHttpSession(), "method=send")).getURL());
		ActionForward forward = Jobs.run(PATH, Jobs.request(new MockHttpSession(), "method=free_req_send", "send_tel_num=010-8500-9999"));
		assertEquals("문자발송이 완료되었습니다.", forward.getReturnStr());
		Map<String, String> tran = rows("SELECT * FROM EM_TRAN WHERE TRAN_PHONE = '010-8500-9999'").get(0);
		// The free send is queued as type 6 with a fixed callback value rather than an academy
		// number.
		assertEquals("6", tran.get("tran_type"));
		assertEquals("020000001", tran.get("tran_callback"));
	}

	@Test
	void composeShowsTheBalanceClassesAndTheirStudents() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy("785001"), "method=send");
		assertEquals("/SMS/sms_send.jsp", Jobs.run(PATH, req).getURL());
		// Compared with the current table value because other tests in this class may already have
		// spent part of the balance.
		assertEquals(rows("SELECT REMAIN_COUNT FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = 785001").get(0).get("remain_count"), ((String) req.getAttribute("remain_count")).trim());
		assertEquals("02-850-0000", req.getAttribute("tellNum"));
		assertEquals(java.util.Arrays.asList("토요반"), Jobs.column(req, "CLASS_NAME"));

		// send_rawid is a comma-led list of students already chosen. Class 785021 holds 785031 and
		// 785032, so leaving out 785031 returns only 785032's parent number.
		req = Jobs.request(academy("785001"), "method=req_student", "class_list=785021", "send_rawid=,785031");
		assertEquals("/SMS/sms_send_action.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("010-8503-2001"), Jobs.column(req, "PARENTNUM"));
	}

	@Test
	void sendQueuesEachPhoneAndLowersTheBalance() throws Exception
	{
		// Phones, rawids and names line up by position; the rawid and name lists start with a
		// comma, as the compose screen sends them.
		MockHttpServletRequest req = Jobs.request(academy("785001"), "method=req_send", "send_tel_num=010-8503-1001", "send_tel_num=010-8503-2001",
				"receive_number=02-850-0000", "msg=Don't be late", "send_rawid=,785031,785032", "send_names=,송하나,안두리");
		assertEquals("/SMS/sms_send_action.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("성공적으로 발송되었습니다.", req.getAttribute("RESULT_MSG"));
		// One unit is taken per phone, so 10 - 2 = 8.
		assertEquals("8", rows("SELECT REMAIN_COUNT FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = 785001").get(0).get("remain_count"));
		// Paid sends are type 4, unlike the free type 6. Ordering by phone puts 010-8503-2001
		// (안두리) at index 1.
		List<Map<String, String>> queued = rows("SELECT * FROM EM_TRAN WHERE TRAN_CALLBACK = '02-850-0000' AND TRAN_TYPE = 4 ORDER BY TRAN_PHONE");
		assertEquals(2, queued.size());
		assertEquals("안두리", queued.get(1).get("tran_etc1"));
		// The apostrophe reaches both the queue row and the academy history row unchanged.
		assertEquals("Don't be late", queued.get(0).get("tran_msg"));
		assertEquals("Don't be late", rows("SELECT SEND_MSG FROM SMS_ACADEMY_TRX WHERE ACADEMY_RAWID = 785001").get(0).get("send_msg"));

		// scall_req_send answers with a return string instead of a page, and its single phone
		// lowers the balance from 8 to 7.
		ActionForward forward = Jobs.run(PATH, Jobs.request(academy("785001"), "method=scall_req_send", "send_tel_num=010-8503-1001", "receive_number=02-850-0000", "msg=It's time", "send_rawid=785031", "send_names=송하나"));
		assertEquals("문자발송이 완료되었습니다.", forward.getReturnStr());
		assertEquals("It's time", rows("SELECT TRAN_MSG FROM EM_TRAN WHERE TRAN_PHONE = '010-8503-1001' AND TRAN_MSG LIKE 'It%time'").get(0).get("tran_msg"));
		assertEquals("7", rows("SELECT REMAIN_COUNT FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = 785001").get(0).get("remain_count"));

		// The current month as yyyyMM, for example 2024-05-17 gives 2024-05 and then 202405.
		req = Jobs.request(academy("785001"), "method=inquiry_send", "inquiry_date=" + java.time.LocalDate.now().toString().substring(0, 7).replace("-", ""));
		assertEquals("/SMS/sms_inquiry_send.jsp", Jobs.run(PATH, req).getURL());
		// Both sends made so far this month are listed under the academy's name.
		assertEquals(java.util.Arrays.asList("문자학원", "문자학원"), Jobs.column(req, "SENDER_NAME"));

		// 받는 이 이름 없이 두 번호로 예약 발송
		req = Jobs.request(academy("785001"), "method=req_send", "send_tel_num=010-8503-3001", "send_tel_num=010-8503-3002",
				"receive_number=02-850-0000", "msg=보강 안내", "reservation_time=2030-01-05 10:30");
		// With no send_rawid or send_names, the send still goes through, and the reservation time
		// becomes the queue date.
		Jobs.run(PATH, req);
		assertEquals("성공적으로 발송되었습니다.", req.getAttribute("RESULT_MSG"));
		// Both numbers are queued for the reserved minute.
		assertEquals(2, rows("SELECT * FROM EM_TRAN WHERE TRAN_PHONE LIKE '010-8503-300%' AND TO_CHAR(TRAN_DATE, 'YYYY-MM-DD HH24:MI') = '2030-01-05 10:30'").size());
	}

	@Test
	void phoneClassSmsFailsWithoutBalance() throws Exception
	{
		// Academy 785002 has a remaining count of 0, so the send is refused before anything is
		// queued.
		ActionForward forward = Jobs.run(PATH, Jobs.request(academy("785002"), "method=scall_req_send", "send_tel_num=010-8502-0000", "receive_number=02-850-0002", "msg=수업 안내", "send_rawid=1", "send_names=학생"));
		assertEquals("문자발송이 실패하였습니다.", forward.getReturnStr());
		assertEquals(0, rows("SELECT * FROM EM_TRAN WHERE TRAN_PHONE = '010-8502-0000'").size());
	}

	@Test
	void creditIsRequestedListedAndCancelled() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy("785001"), "method=app");
		assertEquals("/SMS/sms_app.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(true, Jobs.column(req, "PRODUCT_NAME").contains("SMS 1000건"));

		// product_rawid carries the product id and its count joined by a bar, with the count
		// already formatted.
		req = Jobs.request(academy("785001"), "method=req_charge", "product_rawid=785101|1,000");
		assertEquals("/SMS/sms_app_action.jsp", Jobs.run(PATH, req).getURL());
		// The product's price 20000 comes back grouped as 20,000.
		assertEquals("20,000", ((String) req.getAttribute("price")).trim());
		Map<String, String> pay = rows("SELECT * FROM SMS_PAY_TRX WHERE ACADEMY_RAWID = 785001").get(0);
		assertEquals("1000", pay.get("call_count"));
		assertEquals("문원장", pay.get("req_name"));

		req = Jobs.request(academy("785001"), "method=inquiry_app");
		assertEquals("/SMS/sms_charge_inquiry.jsp", Jobs.run(PATH, req).getURL());
		// The new request is listed in its waiting-for-deposit state.
		assertEquals(java.util.Arrays.asList("입금대기"), Jobs.column(req, "STATE"));

		// Cancelling keeps the row and sets DEL_YN to Y, as the query below checks.
		req = Jobs.request(academy("785001"), "method=req_cancel", "rawid=" + pay.get("rawid"));
		assertEquals("/SMS/sms_charge_inquiry_r.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("SMS 추가 요청이 취소되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("Y", rows("SELECT DEL_YN FROM SMS_PAY_TRX WHERE RAWID = " + pay.get("rawid")).get(0).get("del_yn"));
	}
}
