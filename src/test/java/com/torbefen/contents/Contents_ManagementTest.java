package com.torbefen.contents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.torbefen.Jobs;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;

@SuppressWarnings("unchecked")
class Contents_ManagementTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		for (int i = 1; i <= 5; i++)
			Jobs.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, ORGANIZATION_TYPE_CD, ADDRESS1) VALUES (?, ?, 'AC', '부산시')", 84000 + i, "DVD 학원 " + i);
		Jobs.sql("INSERT INTO CODE_MST (CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES ('BE_DVD_GROUP_CD', 'I8D', '초등', 1, 'Y')");
		String dvd = "INSERT INTO BE_DVD_MST (RAWID, BE_DVD_GROUP_CD, TITLE, PRICE, CREATE_DT, DEL_YN) VALUES (?, 'I8D', ?, ?, SYSDATE, ?)";
		Jobs.sql(dvd, 84001, "파닉스 DVD", 30000, "N");
		Jobs.sql(dvd, 84002, "리딩 DVD", 20000, "N");
		Jobs.sql(dvd, 84003, "지운 DVD", 10000, "Y");
	}

	static MockHttpSession academy(int rawid)
	{
		return Jobs.session("user_type", "A", "rawid", "" + rawid, "academy_rawid", "" + rawid);
	}

	static void trx(int rawid, int dvd, int academy, int num, String created, String pay) throws Exception
	{
		Jobs.sql("INSERT INTO BE_DVD_TRX (RAWID, BE_DVD_RAWID, ACADEMY_RAWID, BUY_NUM, APPLY_MONTH, CREATE_DT, PAY_YN, PAY_DT, SEND_YN) "
				+ "VALUES (?, ?, ?, ?, '202405', TO_DATE(?, 'YYYY-MM-DD HH24:MI'), ?, NULL, 'N')", rawid, dvd, academy, num, created, pay);
	}

	static List<DBRecord> rows(Object das, String job)
	{
		List<DBRecord> rows = new ArrayList<DBRecord>();
		while (((DAS2) das).next(job)) rows.add(((DAS2) das).getRecord(job));
		return rows;
	}

	static String count(String where) throws Exception
	{
		List<Map<String, String>> r = new kr.co.garvetec.das.sql.DAS3("SM").select(null, "SELECT COUNT(*) CNT FROM BE_DVD_TRX WHERE " + where, null);
		return r.get(0).get("cnt");
	}

	@Test
	void dvdListShowsTheGroupsDvdsAndWhatTheAcademyBought() throws Exception
	{
		Jobs.sql("INSERT INTO BE_DVD_TRX (RAWID, BE_DVD_RAWID, ACADEMY_RAWID, BUY_NUM, PAY_YN, PAY_DT) VALUES (84001, 84001, 84001, 1, 'Y', DATE '2024-03-02')");
		MockHttpServletRequest req = Jobs.request(academy(84001), "method=get_dvdList", "group_cd=I8D", "returnURL=/common/view.jsp");
		assertEquals("/common/view.jsp", Jobs.run("/contents/Contents_Management.sme", req).getURL());
		assertEquals("getList", req.getAttribute("jobName"));
		List<DBRecord> dvds = rows(req.getAttribute("record"), "getList");
		assertEquals(2, dvds.size());
		Map<String, DBRecord> byTitle = new HashMap<String, DBRecord>();
		for (DBRecord r : dvds) byTitle.put(r.getValue("TITLE"), r);
		assertEquals("Y", byTitle.get("파닉스 DVD").getValue("IS_BUY"));
		assertEquals("2024-03-02", byTitle.get("파닉스 DVD").getValue("BUY_DT"));
		assertEquals("N", byTitle.get("리딩 DVD").getValue("IS_BUY"));
		assertEquals("30,000", byTitle.get("파닉스 DVD").getValue("PRICE").trim());
		assertEquals(true, req.getAttribute("groupList").toString().contains("code=I8D"));
	}

	@Test
	void appSaveOrdersEachCheckedDvd() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(academy(84002), "method=app_save", "chk_dvd2=84001", "chk_dvd2=84002",
				"buy_num84001=2", "buy_num84002=1", "apply_month=202412", "returnURL=/contents/dvd.jsp");
		assertEquals("/common/result.jsp", Jobs.run("/contents/Contents_Management.sme", req).getURL());
		assertEquals("신청 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("/contents/dvd.jsp", req.getAttribute("LOCATION"));
		assertEquals("2", count("ACADEMY_RAWID = 84002 AND APPLY_MONTH = '202412' AND PAY_YN = 'N' AND SEND_YN = 'N'"));
		assertEquals("1", count("ACADEMY_RAWID = 84002 AND BE_DVD_RAWID = 84001 AND BUY_NUM = 2"));
	}

	@Test
	void enquiryJoinsTheDvdsOrderedAtOnce() throws Exception
	{
		trx(84011, 84001, 84003, 2, "2024-05-03 10:00", "N");
		trx(84012, 84002, 84003, 1, "2024-05-03 10:00", "N");
		MockHttpServletRequest req = Jobs.request(academy(84003), "method=enquiry", "returnURL=/common/view.jsp");
		Jobs.run("/contents/Contents_Management.sme", req);
		List<DBRecord> rows = rows(req.getAttribute("record"), "getEnquiry");
		assertEquals(1, rows.size());
		assertEquals("3", rows.get(0).getValue("BUY_NUM"));
		assertEquals("80,000", rows.get(0).getValue("PRICE").trim());
		assertEquals(true, rows.get(0).getValue("TITLE").contains("[초등]파닉스 DVD"));
		assertEquals(true, rows.get(0).getValue("TITLE").contains("<BR>[초등]"));
		assertEquals(2, rows.get(0).getValue("RAWID").split(",").length);
	}

	@Test
	void confirmListTogglePaymentAndDelete() throws Exception
	{
		trx(84021, 84001, 84004, 1, "2024-04-10 09:00", "N");
		trx(84022, 84002, 84004, 1, "2024-04-11 09:00", "N");
		trx(84023, 84002, 84004, 1, "2024-04-12 09:00", "N");
		MockHttpSession admin = academy(84004);

		MockHttpServletRequest req = Jobs.request(admin, "method=confirm_list", "select_month=202404", "returnURL=/common/view.jsp");
		Jobs.run("/contents/Contents_Management.sme", req);
		List<DBRecord> rows = rows(req.getAttribute("record"), "getList");
		assertEquals(3, rows.size());
		assertEquals("84023", rows.get(0).getValue("RAWID"));
		assertEquals("DVD 학원 4", rows.get(0).getValue("NAME"));

		req = Jobs.request(admin, "method=toggle_confirm", "rawids=84021", "rawids=84022", "pay_yn=Y", "returnURL=/contents/confirm.jsp");
		assertEquals("/common/result.jsp", Jobs.run("/contents/Contents_Management.sme", req).getURL());
		assertEquals("수정 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("2", count("RAWID IN (84021, 84022) AND PAY_YN = 'Y' AND PAY_DT IS NOT NULL"));

		req = Jobs.request(admin, "method=del_app", "rawid=84023", "returnURL=/contents/confirm.jsp");
		Jobs.run("/contents/Contents_Management.sme", req);
		assertEquals("신청이 삭제 되었습니다.", req.getAttribute("RESULT_MSG"));
		assertEquals("0", count("RAWID = 84023"));
	}

	@Test
	void confirmListWithoutAMonthTakesTheDatesFromStartToEnd() throws Exception
	{
		trx(84031, 84001, 84004, 1, "2023-02-10 09:00", "N");
		MockHttpServletRequest req = Jobs.request(academy(84004), "method=confirm_list", "start_dt=2023-02-01", "end_dt=2023-02-28", "returnURL=/common/view.jsp");
		Jobs.run("/contents/Contents_Management.sme", req);
		List<DBRecord> rows = rows(req.getAttribute("record"), "getList");
		assertEquals(1, rows.size());
		assertEquals("2023-02-10", rows.get(0).getValue("CREATE_DT"));
	}

	@Test
	void sendListJoinsAnAcademysPaidOrdersAndSaveSendStopsAtItsOracleOnlyDate() throws Exception
	{
		trx(84041, 84001, 84005, 1, "2024-03-05 09:00", "Y");
		trx(84042, 84002, 84005, 2, "2024-03-04 09:00", "Y");
		trx(84043, 84002, 84005, 2, "2024-03-04 09:00", "N");
		MockHttpServletRequest req = Jobs.request(academy(84005), "method=send_list", "send_flag=N", "enquiry_month=202403", "returnURL=/common/view.jsp");
		Jobs.run("/contents/Contents_Management.sme", req);
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) req.getAttribute("sendList");
		assertEquals(1, list.size());
		assertEquals("84041,84042", list.get(0).get("rawid"));
		assertEquals("파닉스 DVD(1)<br>리딩 DVD(2)", list.get(0).get("title"));
		assertEquals("부산시", list.get(0).get("address1"));

		req = Jobs.request(academy(84005), "method=save_send", "rawid=84041", "send_dt=2024-03-20", "returnURL=/contents/send.jsp");
		assertEquals("/common/result.jsp", Jobs.run("/contents/Contents_Management.sme", req).getURL());
		assertEquals("/contents/send.jsp", req.getAttribute("LOCATION"));
		assertEquals("0", count("RAWID = 84041 AND SEND_YN = 'Y'"));
	}

	@Test
	void withoutALoginItShowsTheError() throws Exception
	{
		MockHttpServletRequest req = Jobs.request(new MockHttpSession(), "method=enquiry");
		assertEquals("/common/error.jsp", Jobs.run("/contents/Contents_Management.sme", req).getURL());
		assertEquals("로그인이 끊어졌습니다.", req.getAttribute("ERROR_MSG"));
	}
}
