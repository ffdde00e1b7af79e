/*
 * Tests the partner handoff action. method=encode turns values into hex ciphertext under
 * neat.aes128.key. decode reverses this and escapes the text for HTML. insert decodes callback
 * values into a NEATTEST_ACA_TRX row. hex recomputes the expected ciphertext independently of the
 * action. Company 21 with crypt.use on sends the president's details as JNIAESUtil Base64 output
 * instead.
 */
package com.torbefen.academy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.garvetec.core.config.AppConfig;
import com.torbefen.Jobs;

import kr.co.garvetec.crypto.JNIAESUtil;
import kr.co.garvetec.das.sql.DAS3;

/* NEAT 업체 연동: 값은 설정의 neat.aes128.key 로 AES-128 암호화한 16진수 */
class AESTestTest
{
	static final String PATH = "/academy/AESTest.sme";

	static String hex(String text) throws Exception
	{
		// ECB mode with no IV gives the same hex for the same plaintext, which is why the
		// assertions can compare ciphertexts exactly.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ByteUtils.toBytes(AppConfig.getInstance().getProperty("neat.aes128.key"), 16), "AES"));
		return ByteUtils.toHexString(cipher.doFinal(text.getBytes("UTF-8")));
	}

	@Test
	void handoffEncodesForThePartnerAndDecodesItsAnswer() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(null, "method=encode", "test_company_cd=EF", "academy_name=해솔학원", "academy_id=haesol", "academy_attr=784001", "users=a<1>", "controlId=c1", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		// returnURL becomes the forward URL. controlId is passed through unencrypted.
		assertEquals(hex("해솔학원"), req.getAttribute("academy_name"));
		assertEquals("c1", req.getAttribute("controlId"));

		req = Jobs.request(null, "method=decode", "academy_name=" + hex("해솔학원"), "academy_id=" + hex("haesol"), "academy_attr=" + hex("784001"), "users=" + hex("김 & 이\r\n박"), "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals("해솔학원", req.getAttribute("academy_name"));
		assertEquals("784001", req.getAttribute("academy_attr"));
		// Decoding also escapes & as &amp; and turns CRLF into <br>.
		assertEquals("김 &amp; 이<br>박", req.getAttribute("users"));
	}

	@Test
	void handoffTo21SendsThePresidentEncryptedWhenCryptIsOn() throws Exception
	{
		Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, PRESIDENT, CELL_NUMBER, EMAIL) VALUES (784002, '누리학원', '문원장', '010-8400-2000', 'nuri@example.com')");
		// The property is cleared in finally, so later tests run with crypt.use unset even if an
		// assertion fails.
		System.setProperty("crypt.use", "Y");
		try {
			MockHttpServletRequest req = Jobs.request(null, "method=encode", "test_company_cd=21", "academy_name=누리학원", "academy_attr=784002", "returnURL=/common/view.jsp");
			Jobs.run(PATH, req);
			assertEquals(JNIAESUtil.getInstance().encrypt("문원장"), req.getAttribute("president_name"));
			assertEquals(JNIAESUtil.getInstance().encrypt("nuri@example.com"), req.getAttribute("president_email"));
		} finally {
			System.clearProperty("crypt.use");
		}
	}

	@Test
	void orderCallbackIsStoredDecoded() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(null, "method=insert", "academy_id=" + hex("haesol"), "academy_attr=" + hex("784001"), "receiptnumber=" + hex("R-8400"),
				"pay_yn=" + hex("Y"), "pay_type=" + hex("CARD"), "testkind=" + hex("NEAT2"), "testset=" + hex("A"), "level=" + hex("3"), "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		// The table is read back through DAS3, which lowercases keys and turns NULL into "". A
		// non-empty create_dt therefore shows the column was filled.
		Map<String, String> row = (Map<String, String>) new DAS3("SM").select(null, "SELECT * FROM NEATTEST_ACA_TRX WHERE RECEIPT_NUMBER = 'R-8400'", null).get(0);
		assertEquals("784001", row.get("academy_rawid"));
		assertEquals("haesol", row.get("user_id"));
		assertEquals("NEAT2", row.get("testkind"));
		assertEquals("3", row.get("testlevel"));
		assertTrue(!row.get("create_dt").isEmpty());

		// The H2 session count is compared before and after an insert whose academy_attr decodes
		// to a non-number. An equal count shows that this call leaves no extra connection open.
		String connections = Jobs.value("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		Jobs.run(PATH, Jobs.request(null, "method=insert", "academy_attr=" + hex("haesol"), "returnURL=/common/view.jsp"));
		assertEquals(connections, Jobs.value("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"));
	}
}
