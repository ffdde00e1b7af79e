/*
 * Answers asynchronous checks on whether the logged-in user's academy has a paid, undeleted test
 * booking and, for one of the checks, which upcoming test date is nearest. execute reads the user
 * type and ids from the session, picks a handler by the method parameter, and each handler writes
 * a small JSON object straight to the response. Any failure inside a handler is logged and
 * answered with test_yn N through answerNoTest. After the JSON is written, execute still returns a
 * non-redirect forward to the returnURL parameter.
 */
package com.torbefen.academy;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.ServerTime;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class NeatInfo implements Command {
	
	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {

		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		
		// If the request encoding cannot be set, the user is sent to the shared error page and no
		// handler runs.
		try{
			req.setCharacterEncoding("utf-8");
		} catch(UnsupportedEncodingException e){
			req.setAttribute("ERROR_MSG", "처리중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		String user_type		= (String) session.getAttribute("user_type");
		String user_rawid		= (String) session.getAttribute("rawid");
		String academy_rawid	= (String) session.getAttribute("academy_rawid");
	
		// method must be present: only "test_yn" and "testdt_yn" produce output, and any other
		// value just forwards to returnURL.
		String method = req.getParameter("method");
		String returnURL = req.getParameter("returnURL");
		
		if(method.equals("test_yn")) {
			getTestYn(req, res, user_type, user_rawid, academy_rawid);
			
		} else if(method.equals("testdt_yn")) {
			getTestdt_yn(req, res, user_rawid, academy_rawid);
		}

		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
	
	/**
	 * Replies with test_yn Y when at least one matching booking row exists. A student (user type
	 * S) must also be the booked user on that row, while other user types see every booking of the
	 * academy.
	 */
	private void getTestYn(HttpServletRequest req, HttpServletResponse res, String user_type, String user_rawid, String academy_rawid) {
		DAS3 das = null;
		Logger logger = Logger.getLogger(this.getClass());
		
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		String company_cd = req.getParameter("company_cd");

		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// 테스트 가능 학원 찾기
			//	- 결제(PAY_YN='Y')되고, 삭제(DEL_YN)되지 않아야 함
			//	- 해당 학원에 소속된 학생(ACADEMY_RAWID)이어야 함
			sql = sql + "SELECT NUT.TESTDATE ";
			sql = sql + "FROM NEATTEST_ACA_TRX NAT ";
			sql = sql + "INNER JOIN NEATTEST_USER_TRX NUT ";
			sql = sql + "ON NUT.NEATTEST_ACA_TRX_RAWID = NAT.RAWID ";
			sql = sql + "AND NUT.DEL_YN = ? ";
			sql = sql + "WHERE NAT.ACADEMY_RAWID = ? ";
			sql = sql + "AND NAT.PAY_YN = ? AND NAT.DEL_YN = ? ";
			
			// EF이면 파트너 없는 테스트, 아니면 해당 회사코드의 파트너 테스트 찾기
			if(company_cd.equals("EF")) {
				sql = sql + "AND NAT.PARTNER_RAWID IS NULL ";
			} else {
				sql = sql + "AND NAT.PARTNER_RAWID IN( ";
				sql = sql + "SELECT RAWID FROM PARTNER_MST WHERE COMPANY_CD = ?) ";
			}
			
			// Bind values must follow the order of the ? marks: user-row DEL_YN N, academy id,
			// PAY_YN Y, academy-row DEL_YN N, then company_cd for non-EF codes. The student id is
			// added last because its clause is appended after the partner clause.
			dataList.add("N");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			if(!company_cd.equals("EF")) {
				dataList.add(company_cd);
			}
			
			// For example, a student from a non-EF company binds six values, while an EF staff
			// user binds four.
			if (user_type.equals("S")) {	// 학생이면, 테스트 응시할 수 있는 계정(USER_RAWID)인지 확인
				sql = sql.concat("AND NUT.USER_RAWID = ? ");
				dataList.add(user_rawid);
			}
			
			rowset = das.select(null, sql, dataList);

			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			JSONObject result = new JSONObject();
			PrintWriter out = res.getWriter();

			if (rowset.size() > 0) {
				result.put("test_yn", "Y");

			} else {
				result.put("test_yn", "N");

			}

			out.write(result.toString());
			out.close();

		} catch (Exception e) { // 예외처리
			logger.error(e);
			answerNoTest(res, logger);

		}
	}
	
	/**
	 * Finds the user's nearest booking on or after today and reports it as test_yn, fast_testdate
	 * and todaytest_yn. Both dates are zero-padded yyyy-MM-dd text, so comparing them as strings
	 * keeps calendar order.
	 */
	private void getTestdt_yn(HttpServletRequest req, HttpServletResponse res, String user_rawid, String academy_rawid) {
		DAS3 das = null;
		Logger logger = Logger.getLogger(this.getClass());
		
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		String company_cd = req.getParameter("company_cd");

		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// 테스트 가능 학원 찾기
			//	- 결제(PAY_YN='Y')되고, 삭제(DEL_YN)되지 않아야 함
			//	- 해당 학원에 소속된 학생(ACADEMY_RAWID)이어야 함
			sql = sql + "SELECT TO_CHAR(NUT.TESTDATE, 'YYYY-MM-DD') TESTDATE ";
			sql = sql + "FROM NEATTEST_ACA_TRX NAT ";
			sql = sql + "INNER JOIN NEATTEST_USER_TRX NUT ";
			sql = sql + "ON NUT.NEATTEST_ACA_TRX_RAWID = NAT.RAWID ";
			sql = sql + "AND NUT.DEL_YN = ? ";
			sql = sql + "WHERE NAT.ACADEMY_RAWID = ? ";
			sql = sql + "AND NAT.PAY_YN = ? AND NAT.DEL_YN = ? ";
			sql = sql + "AND TO_CHAR(NUT.TESTDATE, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')";	// 가장 가까운(최신) 테스트 날짜 찾기 위해
			sql = sql + "AND NUT.USER_RAWID = ? ";	// 테스트 응시할 수 있는 계정(USER_RAWID)인지 확인
			
			// EF이면 파트너 없는 테스트, 아니면 해당 회사코드의 파트너 테스트 찾기
			if(company_cd.equals("EF")) {
				sql = sql + "AND NAT.PARTNER_RAWID IS NULL ";
			} else {
				sql = sql + "AND NAT.PARTNER_RAWID IN( ";
				sql = sql + "SELECT RAWID FROM PARTNER_MST WHERE COMPANY_CD = ?) ";
			}
			
			// Ascending order puts the earliest qualifying date in row 0, which is the only row
			// read below.
			sql = sql + "ORDER BY TESTDATE ASC ";
			
			// Here user_rawid goes before company_cd because its ? is placed ahead of the partner
			// clause.
			dataList.add("N");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			dataList.add(user_rawid);
			if(!company_cd.equals("EF")) {
				dataList.add(company_cd);
			}
			
			rowset = das.select(null, sql, dataList);

			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			JSONObject result = new JSONObject();
			PrintWriter out = res.getWriter();

			if (rowset.size() > 0) {
				result.put("test_yn", "Y");
				
				// 가장 가까운 날짜 확인 > 서버 날짜 기준 오늘 날짜와 같으면 todaytest_yn = Y
				String testdate = "";
				testdate = (String)((LinkedHashMap) rowset.get(0)).get("testdate");
				result.put("fast_testdate", testdate);
				
				ServerTime st = new ServerTime();
				String today = st.getChangePatternDate("yyyy-MM-dd");
				
				// A booking dated on the server's current day gives todaytest_yn Y. A later
				// booking gives N, with fast_testdate holding that later day.
				if(today.equals(testdate)) {
					result.put("todaytest_yn", "Y");							
				} else {
					result.put("todaytest_yn", "N");						
				}
				
			} else {
				result.put("test_yn", "N");

			}

			out.write(result.toString());
			out.close();

		} catch (Exception e) { // 예외처리
			logger.error(e);
			answerNoTest(res, logger);

		}
	}
	
	// 오류일 때도 테스트 없음(N)으로 답한다.
	private void answerNoTest(HttpServletResponse res, Logger logger) {
		// Writes only test_yn N and does not close the writer. Any error raised while replying is
		// logged and swallowed, so the caller never sees it.
		try {
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			JSONObject result = new JSONObject();
			result.put("test_yn", "N");
			res.getWriter().write(result.toString());
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

}
