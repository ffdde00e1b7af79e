/*
 * Handles event applications. execute rejects sessions with no user type or with type "S", opens a
 * connection, and for method=event_write records at most one application per academy. It then
 * forwards to the returnURL parameter, with the outcome message in the request attribute event_.
 * Other methods only close the connection before forwarding. Encoding or connection failures
 * forward to /common/error.jsp with ERROR_MSG set.
 */
package com.torbefen.common;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Event_Action implements Command {

	protected String returnURL = "";

	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	@Override
	public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		DAS2 das = null;
		HttpSession session = req.getSession();
		String user_type = (String) session.getAttribute("user_type");

		try {
			// The encoding must be set before the first getParameter call, so that Korean
			// parameter values decode as UTF-8.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println(e);
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하셨습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}

		String method = req.getParameter("method");

		returnURL = req.getParameter("returnURL");

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "execute");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하셨습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}

		// The rejection happens after the connection is opened, so it closes the connection here
		// before forwarding to the error page.
		if (user_type == null || user_type.equals("S")) {
			das.close();
			req.setAttribute("ERROR_MSG", "사용할 수 없는 메뉴입니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}

		// event_write closes das in its own finally block, so the else branch closes it only on
		// the path that skips event_write. Each path closes the connection exactly once.
		if ("event_write".equals(method)) { // 이벤트 신청
			req.setAttribute("event_", event_write(das, req));
		} else {
			das.close();
		}

		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;

	}

	/***
	 * 이벤트 신청
	 */
	public String event_write(DAS2 das, HttpServletRequest req) {
		// Looks up any EVENT_MST row for the session's academy. If one exists, it returns the
		// one-time message and inserts nothing. Otherwise it inserts a row with a
		// sequence-generated RAWID and the current time. Any exception returns the generic error
		// message instead.
		ArrayList<String> params = new ArrayList<String>();
		IHashMap columnMap = new IHashMap();
		String result = "";
		String sql = "";

		// 신청자는 로그인한 사용자
		HttpSession session = req.getSession();
		String academy_rawid = (String) session.getAttribute("academy_rawid");
		String user_type = (String) session.getAttribute("user_type");
		String user_rawid = (String) session.getAttribute("rawid");

		try {
			// 학원 이벤트 신청 이력 확인
			sql = "select * from event_mst where academy_rawid = :academy_rawid";
			columnMap.put("academy_rawid", academy_rawid);
			das.select("event_aca", sql, columnMap);
			if (das.next("event_aca")) {
				result = "응모는 1회만 가능합니다.";
			} else {
				result = "이벤트에 접수 되었습니다.";

				// event 데이터 storing
				sql = "INSERT INTO EVENT_MST (RAWID,ACADEMY_RAWID,REQ_TYPE,REQ_RAWID,CREATE_DT) values(SEQ_EVENT_MST.nextval,"
						+ "?,?,?,sysdate)";
				params.clear();
				params.add(academy_rawid);
				params.add(user_type);
				params.add(user_rawid);
				// The positional ? markers take params in the order they were added:
				// academy_rawid, then user_type, then user_rawid.
				das.execute("insert_event", sql, params);
			}
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "event_write");
			result = "처리 중 오류가 발생하셨습니다.";
		} finally {
			das.close();
		}
		return result;
	}

}
