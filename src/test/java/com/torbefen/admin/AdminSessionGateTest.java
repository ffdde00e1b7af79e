/*
 * Checks that admin commands refuse requests whose session has no user_type, or a user_type other
 * than the admin one. It runs method=init against each command and compares the forward URL and,
 * where a row gives one, the message attribute. Commands refuse in different ways: some go to an
 * error page with ERROR_MSG, some to the session-end page, and some to an academy result page with
 * ERR_MSG.
 */
package com.torbefen.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;

/* 본사 관리자 Command 들의 세션 검사: 로그인하지 않았거나 (user_type 없음) 관리자(M)가 아니면 일을 하지 않고 안내 화면으로 간다 */
class AdminSessionGateTest
{
	/**
	 * A blank CSV column arrives as null, so a blank user type means no user_type in the session;
	 * the AdminBookManagerAction row has a blank attribute and message, so only its URL is
	 * checked.
	 */
	@ParameterizedTest
	@CsvSource({
		"/admin/AcademyManager.sme,         , /common/error.jsp,                 ERROR_MSG, 로그인이 필요합니다.",
		"/admin/AcademyManager.sme,        A, /common/error.jsp,                 ERROR_MSG, 관리자만 사용할 수 있습니다.",
		"/admin/AdminBookManagerAction.sme, , /common/end_session.jsp,           ,",
		"/admin/AdminCouponAction.sme,      , /common/error.jsp,                 ERROR_MSG, 처리 중 오류가 발생하였습니다.",
		"/admin/AdminCouponAction.sme,     A, /common/error.jsp,                 ERROR_MSG, 처리 중 오류가 발생하였습니다.",
		"/admin/AdminManagerAction.sme,    A, /admin/admin_academy_result.jsp,   ERR_MSG,   정상적인 경로의 접근이 아닙니다.",
		"/admin/AdminBookAction.sme,       T, /admin/admin_academy_result.jsp,   ERR_MSG,   정상적인 경로의 접근이 아닙니다.",
		"/admin/AdminAction.sme,            , /common/end_session.jsp,           ERROR_MSG, 이용할 수 없는 메뉴입니다.",
		"/admin/AdminAction.sme,           A, /common/end_session.jsp,           ERROR_MSG, 이용할 수 없는 메뉴입니다.",
		"/admin/AdminAcademyAction.sme,     , /common/error.jsp,                 ERROR_MSG, 로그인이 종료되었습니다.",
		"/admin/AdminAcademyAction.sme,    A, /admin/admin_academy_result.jsp,   ERR_MSG,   정상적인 경로의 접근이 아닙니다.",
		"/admin/Admin_BookAction.sme,      S, /admin/admin_academy_result.jsp,   ERR_MSG,   정상적인 경로의 접근이 아닙니다.",
		"/admin/Admin_SCTAction.sme,        , /admin/admin_academy_result.jsp,   ERR_MSG,   정상적인 경로의 접근이 아닙니다.",
		"/admin/Admin_StudentAction.sme,    , /common/error.jsp,                 ERROR_MSG, 관리자만 이용할 수 있습니다.",
		"/admin/AdminTutorAction.sme,       , /common/error.jsp,                 ERROR_MSG, 로그인이 종료 되었습니다.",
		"/admin/AdminTutorAction.sme,     AT, /common/error.jsp,                 ERROR_MSG, 관리자만 이용할 수 있습니다.",
		"/admin/InternetLecture.sme,       A, /common/error.jsp,                 ERROR_MSG, 관리자만 사용할 수 있습니다.",
	})
	void onlyAnAdminSessionGetsThrough(String path, String userType, String url, String attr, String message)
	{
		// method=init is the same for every row, so only the session decides which branch a
		// command takes.
		MockHttpServletRequest req = Jobs.request(userType == null ? Jobs.session() : Jobs.session("user_type", userType), "method=init");
		assertEquals(url, Jobs.run(path, req).getURL());
		if (attr != null) assertEquals(message, req.getAttribute(attr));
	}
}
