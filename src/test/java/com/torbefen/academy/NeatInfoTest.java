/*
 * Checks the JSON answers of /academy/NeatInfo.sme about NEAT tests. Academy 782001 has two paid
 * tests: 782101 with no partner and 782102 tied to partner company 21. Student 782031 is booked on
 * the first today and on the second ten days out. Each run writes its JSON to Jobs.response, which
 * is read right after the run that produced it.
 */
package com.torbefen.academy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

/* 학원 782001 이 결제한 NEAT 시험: 782101 (자체, 학생 782031 오늘), 782102 (업체 21, 학생 782031 열흘 뒤) */
class NeatInfoTest
{
	static final String PATH = "/academy/NeatInfo.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		Jobs.sql("INSERT INTO PARTNER_MST (RAWID, COMPANY_CD, NAME) VALUES (782201, '21', '이십일')");
		String aca = "INSERT INTO NEATTEST_ACA_TRX (RAWID, ACADEMY_RAWID, PARTNER_RAWID, PAY_YN, DEL_YN) VALUES (?, 782001, ?, 'Y', 'N')";
		Jobs.sql(aca, 782101, null);
		Jobs.sql(aca, 782102, 782201);
		// TESTDATE is today truncated to midnight plus a whole-day offset; the cast makes the
		// bound value an integer number of days, so 0 gives today and 10 gives ten days later.
		String user = "INSERT INTO NEATTEST_USER_TRX (RAWID, NEATTEST_ACA_TRX_RAWID, USER_RAWID, TESTDATE, DEL_YN) VALUES (?, ?, 782031, TRUNC(SYSDATE) + CAST(? AS INT), 'N')";
		Jobs.sql(user, 782111, 782101, 0);
		Jobs.sql(user, 782112, 782102, 10);
	}

	static MockHttpSession student(String rawid)
	{
		return Jobs.session("user_type", "S", "rawid", rawid, "academy_rawid", "782001");
	}

	@Test
	void testIsOpenForPaidAcademiesAndTheirListedStudents() throws Exception
	{
		// The owner asking about company 21 gets Y, and that company has the paid partner-linked
		// test. Student 782032, who has no NEATTEST_USER_TRX row, gets N for EF.
		Jobs.run(PATH, Jobs.request(Jobs.session("user_type", "A", "rawid", "782001", "academy_rawid", "782001"), "method=test_yn", "company_cd=21"));
		assertEquals("{\"test_yn\":\"Y\"}", Jobs.response.getContentAsString());
		Jobs.run(PATH, Jobs.request(student("782032"), "method=test_yn", "company_cd=EF"));
		assertEquals("{\"test_yn\":\"N\"}", Jobs.response.getContentAsString());

		// EF matches no PARTNER_MST row, and the answer reflects the partnerless test 782101 dated
		// today: todaytest_yn is Y and fast_testdate is today. The contains checks do not depend
		// on JSON key order.
		MockHttpServletRequest req = Jobs.request(student("782031"), "method=testdt_yn", "company_cd=EF");
		Jobs.run(PATH, req);
		String json = Jobs.response.getContentAsString();
		assertEquals(true, json.contains("\"todaytest_yn\":\"Y\"") && json.contains("\"fast_testdate\":\"" + LocalDate.now() + "\""), json);
		// Company 21 selects test 782102, ten days ahead, so todaytest_yn is N and fast_testdate
		// is today plus 10.
		Jobs.run(PATH, Jobs.request(student("782031"), "method=testdt_yn", "company_cd=21"));
		json = Jobs.response.getContentAsString();
		assertEquals(true, json.contains("\"todaytest_yn\":\"N\"") && json.contains("\"fast_testdate\":\"" + LocalDate.now().plusDays(10) + "\""), json);
	}
}
