package com.torbefen.mailbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import kr.co.garvetec.das.sql.DAS3;

/* 학원 86001, 강사 86011, 반 86021 에 학생 86031(재원), 86032(퇴원) */
class MailBoxActionTest
{
	static final String PATH = "/mailbox/MailBoxAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME) VALUES (86001, '쪽지학원')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, TUTOR_STATUS_CD, TUTOR_AUTH_CD) VALUES (86011, 86001, '조강사', '01', '00')");
		Jobs.sql("INSERT INTO CLASS_MST (RAWID, CLASS_NAME, ACADEMY_RAWID, TUTOR_RAWID, CLASS_KIND_CD, DEL_YN) VALUES (86021, '화목반', 86001, 86011, 'NC', 'N')");
		String user = "INSERT INTO USER_MST (RAWID, USER_ID, NAME, ACADEMY_RAWID, USER_STATUS_CD) VALUES (?, ?, ?, 86001, ?)";
		Jobs.sql(user, 86031, "jin86", "진솔", "01");
		Jobs.sql(user, 86032, "ha86", "하람", "02");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (86021, 86031, 'NC')");
		Jobs.sql("INSERT INTO CLASS_USER_LINK_MST (CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (86021, 86032, 'NC')");
	}

	static MockHttpSession session(String type, String rawid)
	{
		return Jobs.session("rawid", rawid, "user_id", "id" + rawid, "user_type", type);
	}

	static List<String> records(MockHttpServletRequest req, String column)
	{
		DAS2 das = (DAS2) req.getAttribute("record");
		String job = (String) req.getAttribute("record_name");
		List<String> values = new ArrayList<String>();
		while (das.next(job)) values.add(das.getRecord(job).getValue(column));
		return values;
	}

	static List<Map<String, String>> memos(String where) throws Exception
	{
		return new DAS3("SM").select(null, "SELECT * FROM MAIL_BOX_TRX WHERE " + where + " ORDER BY RAWID", null);
	}

	@Test
	void academyWritesToTheStudentsOfAClass() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(session("A", "86001"), "method=write");
		assertEquals("/mailbox/mailbox_t_w.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("화목반"), records(req, "CLASS_NAME"));
		req = Jobs.request(session("A", "86001"), "method=req_student", "class_rawid1=86021");
		assertEquals("/mailbox/mailbox_t_w_a.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("진솔"), records(req, "NAME"));

		req = Jobs.request(session("A", "86001"), "method=send_memo", "studentRawid=86031", "memo_title=It's Friday", "memo_contents=Don't forget");
		assertEquals("/mailbox/mailbox_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("메모 전송이 완료되었습니다.", req.getAttribute("RESULT_MSG"));
		Map<String, String> memo = memos("SENDER_RAWID = 86001 AND RECEIVER_RAWID = 86031").get(0);
		assertEquals("It's Friday", memo.get("title"));
		assertEquals("Don't forget", memo.get("note"));
		assertEquals("S", memo.get("receiver_type_cd"));

		req = Jobs.request(session("T", "86011"), "method=send_memo_homework", "studentRawid=86031", "memo_title=과제", "memo_contents=3쪽까지");
		assertEquals("/mailbox/mailbox_result_homework.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("T", memos("SENDER_RAWID = 86011 AND TITLE = '과제'").get(0).get("sender_type_cd"));
	}

	@Test
	void studentWritesToATutorAndALeftStudentCannot() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(session("S", "86031"), "method=write");
		assertEquals("/mailbox/mailbox_s_w.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("쪽지학원", "조강사"), records(req, "NAME"));

		req = Jobs.request(session("S", "86031"), "method=send_memo", "tutor_rawid=86011", "receiver_type=A|86001", "receiver_type=T|86011", "memo_title=질문", "memo_contents=숙제");
		Jobs.run(PATH, req);
		assertEquals("T", memos("SENDER_RAWID = 86031 AND TITLE = '질문'").get(0).get("receiver_type_cd"));

		req = Jobs.request(session("S", "86032"), "method=send_memo", "tutor_rawid=86011", "receiver_type=T|86011", "memo_title=안녕", "memo_contents=하세요");
		Jobs.run(PATH, req);
		assertEquals("사용할 수 없습니다.", req.getAttribute("RESULT_MSG"));
		assertTrue(memos("SENDER_RAWID = 86032").isEmpty());
	}

	@Test
	void inboxReadAndReply() throws Exception
	{
		Jobs.sql("INSERT INTO MAIL_BOX_TRX (RAWID, SENDER_RAWID, SENDER_TYPE_CD, RECEIVER_RAWID, RECEIVER_TYPE_CD, TITLE, NOTE, READ_YN, REPLY_YN, SEND_DT) "
				+ "VALUES (86101, 86031, 'S', 86011, 'T', '결석 알림', '내일 결석합니다', 'N', 'N', SYSDATE)");
		MockHttpServletRequest req = Jobs.request(session("T", "86011"), "method=read", "viewFilter=receiveOnly");
		assertEquals("/mailbox/mailbox.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(java.util.Arrays.asList("진솔[화목반]"), records(req, "TARGET_NAME"));

		// view(memoRead): 읽음 표시까지. 그 SELECT 는 Oracle 에서만 (숫자 뒤에 키워드가 붙어 있다: "= 86011LEFT OUTER JOIN")
		req = Jobs.request(session("T", "86011"), "method=view", "readRawid=86101");
		assertEquals("/mailbox/mailbox_read.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Y", memos("RAWID = 86101").get(0).get("read_yn"));

		req = Jobs.request(session("T", "86011"), "method=save_reply", "parent_rawid=86101", "to_rawid=86031", "title=Re: 결석 알림", "contents=알겠어요");
		assertEquals("/mailbox/mailbox_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("답장이 저장되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("Y", memos("RAWID = 86101").get(0).get("reply_yn"));
		Map<String, String> reply = memos("PARENT_RAWID = 86101").get(0);
		assertEquals("알겠어요", reply.get("note"));
		assertEquals("S", reply.get("receiver_type_cd"));
	}

	@Test
	void chosenMemosAreDeleted() throws Exception
	{
		Jobs.sql("INSERT INTO MAIL_BOX_TRX (RAWID, SENDER_RAWID, SENDER_TYPE_CD, RECEIVER_RAWID, RECEIVER_TYPE_CD, TITLE) VALUES (86201, 86001, 'A', 86031, 'S', '지울 쪽지')");
		MockHttpServletRequest req = Jobs.request(session("A", "86001"), "method=del", "rawids=86201");
		assertEquals("/mailbox/mailbox_result.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("삭제 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertTrue(memos("RAWID = 86201").isEmpty());
	}
}
