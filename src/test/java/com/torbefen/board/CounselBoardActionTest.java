/*
 * Tests /admin/CounselBoardAction.sme with no session, reading results from request attributes.
 * Stored rows are checked directly through DAS3 on the "SM" source. The two seeded inquiries
 * differ in whether REPLY is filled, which drives the reply-state filter, and two ZIP_CODE rows
 * feed the address lookups. The submit test inserts through form, finds the new row by name to get
 * its rawid, and then runs the password check and the update against that rawid.
 */
package com.torbefen.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

import kr.co.garvetec.das.sql.DAS3;

/* 가맹 상담글 74001(답변 없음), 74002(답변 있음) */
@SuppressWarnings("unchecked")
class CounselBoardActionTest
{
	static final String PATH = "/admin/CounselBoardAction.sme";

	@BeforeAll
	static void rows() throws Exception
	{
		// The placeholders are RAWID, NAME, TYPE, ACA_NAME and REPLY. The seeded password is 7400,
		// so the test's own row, with 7401, is the one checked.
		String counsel = "INSERT INTO JOIN_COUNSELLING_TRX (RAWID, NAME, TYPE, ACA_NAME, PASSWD, REPLY, FRANCHISE_CD, ORGANIZATION_TYPE_CD, CREATE_DT) VALUES (?, ?, ?, ?, '7400', ?, 'N', 'AC', SYSDATE)";
		// A null REPLY leaves 74001 unanswered, so the state N list shows it as 처리중.
		Jobs.sql(counsel, 74001, "정원장", "A", "해오름학원", null);
		Jobs.sql(counsel, 74002, "오강사", "T", "달빛학원", "연락드리겠습니다");
		String zip = "INSERT INTO ZIP_CODE (RAWID, CODE, SI_DO, GU_GUN, DONG, ADDRESS) VALUES (?, ?, '서울', ?, ?, ?)";
		Jobs.sql(zip, 74101, "06234", "강남구", "역삼동", "서울 강남구 역삼동");
		Jobs.sql(zip, 74102, "04524", "중구", "명동", "서울 중구 명동");
	}

	/**
	 * Returns the first row whose NAME matches, as a map with lower-case keys such as rawid and
	 * open_area1. It throws if no row matches.
	 */
	static Map<String, String> saved(String name) throws Exception
	{
		return (Map<String, String>) new DAS3("SM").select(null, "SELECT * FROM JOIN_COUNSELLING_TRX WHERE NAME = ?", java.util.Arrays.asList(name)).get(0);
	}

	static MockHttpServletRequest form(String method, String... more)
	{
		// A full inquiry form with returnURL set. counsel_req_path appears twice, and with the etc
		// text the three values are stored as "인터넷#기타#전단#", each followed by '#'.
		MockHttpServletRequest req = Jobs.request(null, "method=" + method, "returnURL=/common/view.jsp", "name=문원장", "type=A", "phone_number=02-740-0000",
				"cell_number=010-7400-0000", "aca_name=새싹학원", "aca_addr=서울 마포구", "aca_phone=02-740-0001", "note=가맹 문의", "passwd=7401",
				"open_area_1_1=서울", "open_area_1_2=마포", "open_area_1_3=합정", "counsel_dt=2024-05-02", "counsel_req_path=인터넷", "counsel_req_path=기타", "counsel_req_path_etc=전단");
		// Each extra "name=value" is split at its first '=' and replaces every earlier value of
		// that name. So counsel_req_path=지인 drops both earlier paths and is stored as "지인#".
		for (String p : more) req.setParameter(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		return req;
	}

	@Test
	void inquiryIsSubmittedEditedAndCheckedByPassword() throws Exception
	{
		MockHttpServletRequest req = form("insert");
		assertEquals("/common/view.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("입력되었습니다.", req.getAttribute("result"));
		Map<String, String> row = saved("문원장");
		// The three open_area_1 parts are joined with suffixes: 서울, 마포, 합정 become 서울시마포구합정동.
		assertEquals("서울시마포구합정동", row.get("open_area1"));
		assertEquals("인터넷#기타#전단#", row.get("counsel_req_path"));

		String rawid = row.get("rawid");
		// check_pass sets a Boolean result: true for the row's password and false for any other.
		req = Jobs.request(null, "method=check_pass", "rawid=" + rawid, "passwd=7401", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals(true, req.getAttribute("result"));
		req = Jobs.request(null, "method=check_pass", "rawid=" + rawid, "passwd=0000", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals(false, req.getAttribute("result"));

		req = form("update", "rawid=" + rawid, "open_area_1_3=서교", "counsel_req_path=지인");
		Jobs.run(PATH, req);
		row = saved("문원장");
		assertEquals("서울시마포구서교동", row.get("open_area1"));
		assertEquals("지인#", row.get("counsel_req_path"));
	}

	@Test
	void listsFilterByReplyAndExportChosenRows()
	{
		// state=N lists only unanswered inquiries. The last element of the vector carries the
		// paging entry rather than a row.
		MockHttpServletRequest req = Jobs.request(null, "method=admin_list", "state=N", "returnURL=/admin/counsel_mgr/list.jsp");
		assertEquals("/admin/counsel_mgr/list.jsp", Jobs.run(PATH, req).getURL());
		Vector<HashMap<String, String>> list = (Vector<HashMap<String, String>>) req.getAttribute("list");
		assertTrue(list.stream().anyMatch(r -> "74001".equals(r.get("rawid")) && "처리중".equals(r.get("is_reply"))));
		assertTrue(list.stream().noneMatch(r -> "74002".equals(r.get("rawid"))));
		assertTrue(list.lastElement().get("paging") != null);

		// read forwards to the template page and turns type code T into its label 강사.
		req = Jobs.request(null, "method=read", "rawid=74002");
		assertEquals("/common/template.jsp", Jobs.run(PATH, req).getURL());
		assertEquals("강사", ((Map<String, String>) req.getAttribute("data")).get("type"));

		// rawids are '#'-separated, so two ids give two exported rows.
		req = Jobs.request(null, "method=ck_excel", "rawids=74001#74002", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals(2, ((List<?>) req.getAttribute("data")).size());
	}

	@Test
	void adminReplyIsSavedAndShown()
	{
		// admin_update sets update to true and puts the saved row, with its new reply, into data.
		MockHttpServletRequest req = Jobs.request(null, "method=admin_update", "rawid=74002", "reply_name=본사", "reply=방문 예정", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals(true, req.getAttribute("update"));
		assertEquals("방문 예정", ((Map<String, String>) req.getAttribute("data")).get("reply"));
	}

	@Test
	void addressLookupNarrowsBySidoGugunAndDong()
	{
		// gugun mode lists every district of the sido. containsAll is used because other ZIP_CODE
		// rows may share 서울.
		MockHttpServletRequest req = Jobs.request(null, "method=select_addr", "mode=gugun", "sido=서울", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertTrue(((List<?>) req.getAttribute("result")).containsAll(java.util.Arrays.asList("강남구", "중구")));
		req = Jobs.request(null, "method=select_addr", "mode=dong", "sido=서울", "gugun=중구", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals(java.util.Arrays.asList("명동"), req.getAttribute("result"));
		// search_address matches a partial dong name and returns "code;address" strings.
		req = Jobs.request(null, "method=search_address", "dong=역삼", "returnURL=/common/view.jsp");
		Jobs.run(PATH, req);
		assertEquals(java.util.Arrays.asList("06234;서울 강남구 역삼동"), req.getAttribute("result"));
	}
}
