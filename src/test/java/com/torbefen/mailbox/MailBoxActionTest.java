/*
 * Exercises the mailbox action end to end against rows seeded once per class: an academy, a tutor,
 * a class and two students, one with status '01' and one with status '02'. Each test builds a
 * session from a user type and rawid and adds request parameters, including a method that picks
 * the handler. It then runs the request through PATH and checks the forwarded JSP and request
 * attributes. It also reads MAIL_BOX_TRX back through memos. The queries narrow by sender, title
 * or RAWID so each test finds only the memos it wrote or inserted.
 */
package com.torbefen.mailbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import kr.co.garvetec.das.sql.DAS3;

/* 학원 786001, 강사 786011, 반 786021 에 학생 786031(재원), 786032(퇴원) */
class MailBoxActionTest
{
	/**
	 * Every request goes to this one action path, and the method parameter chooses the handler.
	 */
	static final String PATH = "/mailbox/MailBoxAction.sme";

	/**
	 * Runs once before all tests, so every test shares these rows and must not rely on deleting
	 * them.
	 */
	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME) VALUES (786001, '쪽지학원')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, TUTOR_STATUS_CD, TUTOR_AUTH_CD) VALUES (786011, 786001, '조강사', '01', '00')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, TUTOR_RAWID, CLASS_KIND_CD, DEL_YN) VALUES (786021, '화목반', 786001, 786011, 'NC', 'N')");
		// The academy is fixed at 786001, while rawid, user id, name and status are bound per row.
		// The second student's status '02' is what the refusal test depends on.
		String user = "INSERT INTO USER_MST (RAWID, USER_ID, NAME, ACADEMY_RAWID, USER_STATUS_CD) VALUES (?, ?, ?, 786001, ?)";
		Jobs.sql(user, 786031, "jin86", "진솔", "01");
		Jobs.sql(user, 786032, "ha86", "하람", "02");
		// Both students are linked to the class, yet req_student lists only the '01' student, so
		// that listing filters by student status.
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (786021, 786031, 'NC')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (786021, 786032, 'NC')");
	}

	/**
	 * Builds a session holding rawid, user type and a user id made from the rawid; session("A",
	 * "786001") gives user_id "id786001".
	 */
	static MockHttpSession session(String type, String rawid)
	{
		return Jobs.session("rawid", rawid, "user_id", "id" + rawid, "user_type", type);
	}

	static List<Map<String, String>> memos(String where) throws Exception
	{
		// The condition text is spliced straight into the query, so callers pass literal SQL.
		// Ordering by RAWID makes get(0) the earliest matching memo. Result maps are read with
		// lowercase keys such as "title" and "note".
		return new DAS3("SM").select(null, "SELECT * FROM MAIL_BOX_TRX WHERE " + where + " ORDER BY RAWID", null);
	}

	@Test
	void academyWritesToTheStudentsOfAClass() throws Exception
	{
		// The academy's write form lists its classes, and the class name is read back from the
		// request's CLASS_NAME column.
		MockHttpServletRequest req = Jobs.request(session("A", "786001"), "method=write");
		assertEquals("/mailbox/mailbox_t_w.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("화목반"), Jobs.column(req, "CLASS_NAME"));
		req = Jobs.request(session("A", "786001"), "method=req_student", "class_rawid1=786021");
		assertEquals("/mailbox/mailbox_t_w_a.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("진솔"), Jobs.column(req, "NAME"));

		// The title and body contain apostrophes, so the stored values check that quotes pass
		// through to the row unchanged.
		req = Jobs.request(session("A", "786001"), "method=send_memo", "studentRawid=786031", "memo_title=It's Friday", "memo_contents=Don't forget");
		assertEquals("/mailbox/mailbox_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("메모 전송이 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		Map<String, String> memo = memos("SENDER_RAWID = 786001 AND RECEIVER_RAWID = 786031").get(0);
		assertEquals("It's Friday", memo.get("title"));
		assertEquals("Don't forget", memo.get("note"));
		// The receiver is a student, so the stored receiver type must be 'S'.
		assertEquals("S", memo.get("receiver_type_cd"));

		// A tutor session sending with send_memo_homework forwards to its own result page. The
		// stored sender type follows the session's 'T'.
		req = Jobs.request(session("T", "786011"), "method=send_memo_homework", "studentRawid=786031", "memo_title=과제", "memo_contents=3쪽까지");
		assertEquals("/mailbox/mailbox_result_homework.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("T", memos("SENDER_RAWID = 786011 AND TITLE = '과제'").get(0).get("sender_type_cd"));
	}

	@Test
	void studentWritesToATutorAndALeftStudentCannot() throws Exception
	{
		// The student's write form lists the academy first and then the tutor, as the expected
		// order shows.
		MockHttpServletRequest req = Jobs.request(session("S", "786031"), "method=write");
		assertEquals("/mailbox/mailbox_s_w.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("쪽지학원", "조강사"), Jobs.column(req, "NAME"));

		// Receiver choices arrive as repeated "type|rawid" values, here both the academy and the
		// tutor. The assertion takes the first stored memo by RAWID for this sender and title and
		// expects the tutor type.
		req = Jobs.request(session("S", "786031"), "method=send_memo", "tutor_rawid=786011", "receiver_type=A|786001", "receiver_type=T|786011", "memo_title=질문", "memo_contents=숙제");
		Jobs.run(PATH, req);
		assertEquals("T", memos("SENDER_RAWID = 786031 AND TITLE = '질문'").get(0).get("receiver_type_cd"));

		// Student 786032 has status '02'. The action answers with its refusal message, and no memo
		// from that sender may exist afterwards.
		req = Jobs.request(session("S", "786032"), "method=send_memo", "tutor_rawid=786011", "receiver_type=T|786011", "memo_title=안녕", "memo_contents=하세요");
		Jobs.run(PATH, req);
		assertEquals("사용할 수 없습니다.", req.getAttribute("RESULT_MSG"));
		assertTrue(memos("SENDER_RAWID = 786032").isEmpty());
	}

	@Test
	void inboxReadAndReply() throws Exception
	{
		// The memo goes from the student to the tutor with READ_YN and REPLY_YN at 'N', so the
		// later steps can see each flag turn to 'Y'.
		Jobs.sql("INSERT INTO MAIL_BOX_TRX (RAWID, SENDER_RAWID, SENDER_TYPE_CD, RECEIVER_RAWID, RECEIVER_TYPE_CD, TITLE, NOTE, READ_YN, REPLY_YN, SEND_DT) "
				+ "VALUES (786101, 786031, 'S', 786011, 'T', '결석 알림', '내일 결석합니다', 'N', 'N', SYSDATE)");
		// With receiveOnly the tutor's inbox shows the sender as the student's name followed by
		// the class name in brackets.
		MockHttpServletRequest req = Jobs.request(session("T", "786011"), "method=read", "viewFilter=receiveOnly");
		assertEquals("/mailbox/mailbox.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("진솔[화목반]"), Jobs.column(req, "TARGET_NAME"));

		// view(memoRead): 읽음 표시까지. 그 SELECT 는 Oracle 에서만 (숫자 뒤에 키워드가 붙어 있다: "= 786011LEFT OUTER JOIN")
		req = Jobs.request(session("T", "786011"), "method=view", "readRawid=786101");
		assertEquals("/mailbox/mailbox_read.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Y", memos("RAWID = 786101").get(0).get("read_yn"));

		// parent_rawid ties the reply to memo 786101. Saving it sets the parent's reply flag and
		// stores a new row whose receiver type is 'S', because to_rawid is the student.
		req = Jobs.request(session("T", "786011"), "method=save_reply", "parent_rawid=786101", "to_rawid=786031", "title=Re: 결석 알림", "contents=알겠어요");
		assertEquals("/mailbox/mailbox_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("답장이 저장되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("Y", memos("RAWID = 786101").get(0).get("reply_yn"));
		Map<String, String> reply = memos("PARENT_RAWID = 786101").get(0);
		assertEquals("알겠어요", reply.get("note"));
		assertEquals("S", reply.get("receiver_type_cd"));
	}

	@Test
	void chosenMemosAreDeleted() throws Exception
	{
		// The academy itself sent this memo, so its session may delete it.
		Jobs.sql("INSERT INTO MAIL_BOX_TRX (RAWID, SENDER_RAWID, SENDER_TYPE_CD, RECEIVER_RAWID, RECEIVER_TYPE_CD, TITLE) VALUES (786201, 786001, 'A', 786031, 'S', '지울 쪽지')");
		MockHttpServletRequest req = Jobs.request(session("A", "786001"), "method=del", "rawids=786201");
		assertEquals("/mailbox/mailbox_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("삭제 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertTrue(memos("RAWID = 786201").isEmpty());

		// 남이 주고받은 쪽지는 지우지 않는다
		Jobs.sql("INSERT INTO MAIL_BOX_TRX (RAWID, SENDER_RAWID, SENDER_TYPE_CD, RECEIVER_RAWID, RECEIVER_TYPE_CD, TITLE) VALUES (786202, 786011, 'T', 786031, 'S', '남의 쪽지')");
		// The academy neither sent nor received memo 786202, so the delete must fail and leave
		// exactly one row.
		req = Jobs.request(session("A", "786001"), "method=del", "rawids=786202");
		Jobs.run(PATH, req);
		// The error text is compared character for character with the action's message.
		assertEquals("삭제 중 오류가 발생하였습니.", req.getAttribute("RESULT_MSG"));
		assertEquals(1, memos("RAWID = 786202").size());
	}
}
