/*
 * Exercises the member registration handler by building mock requests whose method parameter picks
 * the action, running them with Jobs.run, then checking the forward URL or return string, request
 * and session attributes, and the rows written. A @BeforeAll step seeds one academy, one student,
 * two tutors and one zip code that later tests look up by id, name, number or dong. The mail test
 * also opens a throwaway SMTP listener on a local socket and points the handler at it through
 * system properties.
 */
package com.torbefen.member;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;
import com.torbefen.Rows;

/* member.RegisterMember: 가입, 중복 확인, 우편번호, 아이디/비밀번호 찾기, 강사 아이디 변경 */
class RegisterMemberTest
{
	static final String PATH = "/member/RegisterMember.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, CODE, USER_ID, PASSWD, IS_USED, DEL_YN, ORGANIZATION_TYPE_CD, GAME_NICKNAME, CELL_NUMBER, EMAIL) VALUES (30701, '가입학원', 'J30701', 'i3ra', 'pw', 'A', 'N', 'AC', 'i3game', '0107', 'r@x.kr')");
		// The stored JUMIN_NUMBER has no dash while checkJumin sends the dashed form; the expected
		// Y for a student shows the check still matches them.
		Jobs.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, JUMIN_NUMBER, EMAIL, SHELNUM) VALUES (30711, 30701, '찾는학생', 'i3rs', 'pw', '0101013000000', 's@x.kr', '0109')");
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD) VALUES (30721, 30701, '강사', 'i3rt', 'pw')");
		// This second tutor is the one tutorIdChangeKeepsTheSession renames, so i3rt stays in
		// place for the duplicate checks.
		Jobs.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD) VALUES (30722, 30701, '강사', 'i3rt3', 'pw')");
		Jobs.sql("INSERT INTO ZIP_CODE (RAWID, CODE, DONG, ADDRESS) VALUES (30731, '04524', 'i3동', '서울 중구 i3동')");
	}

	@Test
	void joinFormAndAgreementPage()
	{
		MockHttpServletRequest req = Jobs.request(null, "method=policy", "user_type=S");
		assertEquals("/member/S_register.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("S", req.getAttribute("user_type"));
		assertTrue(req.getAttribute("area") instanceof List);
		req = Jobs.request(null, "method=go_join_page", "returnURL=/member/A_register.jsp");
		assertEquals("/member/A_register.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Y", req.getAttribute("is_agree"));
	}

	@Test
	void duplicateChecks()
	{
		// Each case is type, id, expected flag, where Y means taken: i3rs is in USER_MST so it is
		// Y for both S and A, i3ra exists only in ACADEMY_MST so it is N for S, and i3free exists
		// nowhere.
		String[][] ids = { { "S", "i3rs", "Y" }, { "S", "i3ra", "N" }, { "A", "i3rs", "Y" }, { "T", "i3rt", "Y" }, { "T", "i3free", "N" } };
		for (String[] c : ids) {
			MockHttpServletRequest req = Jobs.request(null, "method=check_id", "user_type=" + c[0], "user_id=" + c[1]);
			assertEquals("/member/check_id.jsp", Jobs.run(PATH, req).getURL());
			assertEquals(c[2], req.getAttribute("checkId"), c[0] + c[1]);
			// dupleCheckId must give the same flag as check_id, but as a return string instead of
			// a request attribute.
			assertEquals(c[2], Jobs.run(PATH, Jobs.request(null, "method=dupleCheckId", "user_type=" + c[0], "user_id=" + c[1])).getReturnStr());
		}
		MockHttpServletRequest req = Jobs.request(null, "method=check_gameid", "gameid=i3game");
		assertEquals("/member/check_gameid.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("Y", req.getAttribute("checkgameId"));

		// The same number is Y for a student but N for a tutor, and an unseeded number is N.
		String[][] jumin = { { "S", "010101-3000000", "Y" }, { "T", "010101-3000000", "N" }, { "S", "111111-1043531", "N" } };
		for (String[] c : jumin) {
			req = Jobs.request(null, "method=checkJumin", "user_type=" + c[0], "juminNumber=" + c[1], "academy_code=J30701");
			assertEquals("/member/check_jumin_a.jsp", Jobs.run(PATH, req).getURL());
			assertEquals(c[2], req.getAttribute("checkJumin"));
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void zipSearch()
	{
		MockHttpServletRequest req = Jobs.request(null, "method=search_address", "dong=i3동");
		assertEquals("/member/search_zipcode.jsp", Jobs.run(PATH, req).getURL());
		// Each hit is rendered as code;address, so the one seeded row prints as one element.
		assertEquals("[04524;서울 중구 i3동]", req.getAttribute("addr").toString());
		req = Jobs.request(null, "method=search_address2", "dong=i3");
		assertEquals("/member/search_zipcode2.jsp", Jobs.run(PATH, req).getURL());
		assertEquals(1, ((List<String>) req.getAttribute("addr")).size());
	}

	@Test
	void studentSignUpWaitsForTheAcademy() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(null, "method=register", "user_type=S", "academyCode=J30701", "name=새학생", "sex=M",
				"birthDay=2010-03-04", "userId=i3new", "passwd=pw", "user_email=", "en_name=New", "tel_01=02", "tel_02=1", "tel_03=2",
				"userHp_01=010", "userHp_02=1", "userHp_03=2", "grade=i3g");
		assertEquals("/member/register_a.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("1", req.getAttribute("registResult"));
		Map<String, String> user = Rows.one("SELECT RAWID, ACADEMY_RAWID, USER_STATUS_CD, USER_TYPE_CD, TO_CHAR(BIRTH_DT, 'YYYY-MM-DD') BIRTH_DT FROM USER_MST WHERE USER_ID = 'i3new'");
		// The generated RAWID differs between runs, so it is cut from the map text before
		// comparing; TO_CHAR above keeps birth_dt comparable as text.
		assertEquals("{academy_rawid=30701, user_status_cd=01, user_type_cd=S, birth_dt=2010-03-04}", user.toString().replaceFirst("rawid=\\d+, ", ""));
		// Sign-up also writes one status transition row, from 00 to 01, keyed by the new user's
		// RAWID.
		assertEquals("{from_user_status_cd=00, to_user_status_cd=01}", Rows.one("SELECT FROM_USER_STATUS_CD, TO_USER_STATUS_CD FROM USER_STATUS_TRX WHERE USER_RAWID = " + user.get("rawid")).toString());
	}

	@Test
	void academyAndTutorSignUp() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(null, "method=register", "user_type=A", "academy_name=새학원", "name=원장", "userId=i3newa",
				"passwd=pw", "area=i3", "tel_01=02", "tel_02=1", "tel_03=2", "userHp_01=010", "userHp_02=1", "userHp_03=2", "user_email=",
				"juminNumber=", "server_rawid=1", "set_type=B", "signboard_name=간판", "sticker_name=스티커");
		Jobs.run(PATH, req);
		assertEquals("1", req.getAttribute("registResult"));
		Map<String, String> academy = Rows.one("SELECT RAWID, IS_USED, LMS_YN, CHARGE_TYPE_CD, TO_CHAR(TEXTBOOK_MEMBER_END, 'YYYY') TB_END FROM ACADEMY_MST WHERE USER_ID = 'i3newa'");
		// The new academy is stored with IS_USED W, unlike the seeded academy's A.
		assertEquals("W", academy.get("is_used"));
		assertEquals("Y", academy.get("lms_yn"));
		assertEquals("3000", academy.get("tb_end"));
		String rawid = academy.get("rawid");
		assertEquals("A", Rows.one("SELECT USER_TYPE_CD FROM USER_MST WHERE USER_ID = 'i3newa'").get("user_type_cd"));
		assertEquals("{sticker_yn=Y, set_type=B}", Rows.one("SELECT STICKER_YN, SET_TYPE FROM ACADEMY_SUPPORT_INFO WHERE ACADEMY_RAWID = " + rawid).toString());
		// Four active ACADEMY_TEST_MST rows are created for the new academy.
		assertEquals(4, Rows.all("SELECT RAWID FROM ACADEMY_TEST_MST WHERE USE_YN = 'Y' AND ACADEMY_RAWID = " + rawid).size());

		req = Jobs.request(null, "method=register", "user_type=T", "academyCode=J30701", "name=새강사", "userId=i3newt", "passwd=pw",
				"user_email=t", "userDomain=x.kr", "userHp_01=010", "userHp_02=1", "userHp_03=2");
		Jobs.run(PATH, req);
		assertEquals("1", req.getAttribute("registResult"));
		assertEquals("{academy_rawid=30701, tutor_status_cd=00, email=t@x.kr}", Rows.one("SELECT ACADEMY_RAWID, TUTOR_STATUS_CD, EMAIL FROM TUTOR_MST WHERE USER_ID = 'i3newt'").toString());

		// 없는 학원 코드로는 강사가 생기지 않는다
		req = Jobs.request(null, "method=register", "user_type=T", "academyCode=J30799", "name=길잃은강사", "userId=i3lost", "passwd=pw",
				"user_email=", "userHp_01=010", "userHp_02=1", "userHp_03=2");
		Jobs.run(PATH, req);
		assertEquals("0", req.getAttribute("registResult"));
		assertNull(Jobs.value("SELECT RAWID FROM TUTOR_MST WHERE USER_ID = 'i3lost'"));
	}

	@Test
	void tutorIdChangeKeepsTheSession() throws Exception
	{
		// A USER_MST twin of tutor 30722 with the same id lets the test see the rename reach both
		// tables.
		Jobs.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, USER_TYPE_CD, DEL_YN) VALUES (30723, 30701, '강사', 'i3rt3', 'pw', 'T', 'N')");
		// The request carries only the new id, so the tutor's rawid and current id come from this
		// session.
		MockHttpSession session = Jobs.session("user_type", "T", "rawid", "30722", "user_id", "i3rt3");
		assertEquals("1", Jobs.run(PATH, Jobs.request(session, "method=tutorIdUpdate", "user_id=i3rt4")).getReturnStr());
		// The session's user_id is rewritten in place, so the logged-in tutor carries on under the
		// new id.
		assertEquals("i3rt4", session.getAttribute("user_id"));
		assertEquals("i3rt4", Rows.one("SELECT USER_ID FROM TUTOR_MST WHERE RAWID = 30722").get("user_id"));
		assertEquals("i3rt4", Rows.one("SELECT USER_ID FROM USER_MST WHERE RAWID = 30723").get("user_id"));
	}

	@Test
	void findIdAndPassword() throws Exception
	{
		Jobs.run(PATH, Jobs.request(null, "method=searchInfo", "tmp_user_type=S", "tmp_user_name=찾는학생", "tmp_user_phone=0109",
				"tmp_user_email=s@x.kr", "search_type=ID"));
		// The answer is JSON written to the shared Jobs.response, not a forward URL.
		JSONObject json = (JSONObject) JSONValue.parse(Jobs.response.getContentAsString());
		assertEquals("찾는학생", json.get("user_name"));
		// The matched name comes back but the JSON has no user_id, and the password search below
		// likewise omits user_passwd.
		assertNull(json.get("user_id"));

		Jobs.run(PATH, Jobs.request(null, "method=searchInfo", "tmp_user_type=A", "tmp_user_name=가입학원", "tmp_user_phone=0107",
				"tmp_user_email=r@x.kr", "search_type=PW", "tmp_user_id=i3ra"));
		json = (JSONObject) JSONValue.parse(Jobs.response.getContentAsString());
		assertEquals("가입학원", json.get("user_name"));
		assertNull(json.get("user_passwd"));
	}

	@Test
	void mailGoesToTheSmtpServer() throws Exception
	{
		Path template = Files.createTempFile("i3mail", ".html");
		Files.write(template, "{name}님의 {label}: {user_id}".getBytes("UTF-8"));
		StringBuilder got = new StringBuilder();
		// Port 0 lets the system pick a free port, which is then handed to the handler through
		// mail.smtp.port.
		try (ServerSocket server = new ServerSocket(0)) {
			System.setProperty("mail.smtp.port", Integer.toString(server.getLocalPort()));
			// htmlPath below passes only the file name, so the template directory is set to the
			// temp file's folder.
			System.setProperty("mail.template.dir", template.getParent().toString());
			Thread smtp = new Thread(() -> {
				// Minimal SMTP dialogue: one greeting, 250 to each command, 354 after DATA, 221
				// after QUIT; exceptions land in got so a broken exchange shows in the assertion
				// message.
				try (Socket s = server.accept(); BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
						PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
					out.print("220 i3\r\n"); out.flush();
					for (String line; (line = in.readLine()) != null;) {
						got.append(line).append('\n');
						// After DATA the message lines are copied up to the lone dot; the loop
						// then falls through and answers that dot with 250.
						if (line.startsWith("DATA")) { out.print("354 go\r\n"); out.flush(); while (!(line = in.readLine()).equals(".")) got.append(line).append('\n'); }
						out.print(line.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n"); out.flush();
						if (line.startsWith("QUIT")) break;
					}
				} catch (Exception e) { got.append(e); }
			});
			smtp.start();
			Jobs.run(PATH, Jobs.request(null, "method=sendMail", "data=ID", "htmlPath=" + template.getFileName(), "from=help@x.kr",
					"user_name=Kim", "tmp_user_type=S", "tmp_user_name=찾는학생", "tmp_user_phone=0109", "tmp_user_email=s@x.kr", "search_type=ID"));
			// The five-second join bounds the wait if the handler never sends QUIT.
			smtp.join(5000);
		} finally {
			// Cleared in finally so later tests do not inherit the fake port or template
			// directory.
			System.clearProperty("mail.smtp.port");
			System.clearProperty("mail.template.dir");
		}
		assertEquals("메일이 발송되었습니다.", Jobs.response.getContentAsString());
		assertTrue(got.toString().contains("RCPT TO:<s@x.kr>"), got.toString());
		// Expected body fills {name} with Kim, {label} with the ID label for data=ID and {user_id}
		// with i3rs, the id found for the searched student; it is matched as Base64 of its UTF-8
		// bytes.
		assertTrue(got.toString().contains(java.util.Base64.getEncoder().encodeToString("Kim님의 아이디: i3rs".getBytes("UTF-8"))), got.toString());
	}
}
