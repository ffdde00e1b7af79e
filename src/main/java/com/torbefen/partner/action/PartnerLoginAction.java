/*
 * Checks a partner's id and password against the partner table and, on a match, replaces the
 * session with a new one holding the partner's record and a Base64-encoded launch parameter
 * string. On no match or on any exception it sets ERROR_MSG on the request instead. Every path
 * forwards, without redirect, to the partner login page, which reads the outcome from these
 * request and session attributes.
 */
package com.torbefen.partner.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PartnerLoginAction implements Command{

	@Override
	public ActionForward execute(
			HttpServletRequest req, 
			HttpServletResponse res) {
		
		ActionForward forward = new ActionForward();
		DAS2 das = null;

		
		String partner_uid = req.getParameter("user_id"); // 아이디
		String passwd = req.getParameter("passwd"); // 패스워드
		String remoteIp = req.getRemoteAddr();
		
		HttpSession session = req.getSession();
		// The idle timeout is 60*10 = 600 seconds, so a session with no requests for ten minutes
		// expires.
		session.setMaxInactiveInterval(60*10);
		
		try {
			
			das = new DAS2(AppConfig.getInstance().getDBName());
			
			//파트너 정보 확인
			String sql = "SELECT RAWID, NAME, COMPANY_CD " +
						 "FROM partner_mst WHERE user_id = :user_id AND passwd = :passwd " +
						 "AND del_yn = 'N' ";
			
			IHashMap columnData = new IHashMap();
			columnData.put("user_id", partner_uid);
			columnData.put("passwd", passwd);
			
			das.select("partnerLogin", sql, columnData);
			
			DBRecord row = null;
			// No row comes back when the id is unknown, the password differs, or the partner's
			// del_yn is not 'N', so all three cases give the same message.
			if(das.next("partnerLogin") == false) {
				req.setAttribute("ERROR_MSG", "아이디가 없거나 비밀번호가 틀렸습니다.");
			} else {
				//접속
				String local_host = InetAddress.getLocalHost().getHostAddress();
				// runParam is a space-separated string of host, port 9090, user type P, id,
				// password, N and client IP. The host depends on this server's own address: one
				// fixed internal host is used as is, other hosts in that private prefix use their
				// own address, and one public address is swapped for another.
				String runParam = "";
				if(local_host.indexOf("192.168.0.240") != -1) {
					runParam = "192.168.0.240"+" 9090 P "+partner_uid+" "+passwd+" N "+remoteIp;
				} else if(local_host.indexOf("192.168.0") != -1) {
					runParam = local_host+" 9090 P "+partner_uid+" "+passwd+" N "+remoteIp;
				} else  {
					if(local_host.equals("203.0.113.5")){
						local_host = "203.0.113.8";
					}
					runParam = local_host+" 9090 P "+partner_uid+" "+passwd+" N "+remoteIp;
				}
				
				// Base64 is applied to the UTF-8 bytes of the whole string, so the page receives
				// one token with no spaces.
				runParam = Base64.encode(runParam.getBytes("UTF-8"));
				
				// Attributes from the pre-login session do not carry over, and the timeout must be
				// set again because it belongs to each session, not to the request.
				session.invalidate();	// 로그인 전 세션은 버리고 새 세션을 쓴다.
				session = req.getSession();
				session.setMaxInactiveInterval(60*10);
				session.setAttribute("programRunParam", runParam);
				
				// The record is available here because the das.next call above already moved to
				// the first matching row.
				row = das.getRecord("partnerLogin");
				
				// rawid is stored as a String, which is the type SaleBookAction casts it to. The
				// "P" user type below is one of the two types SaleBookAction lets approve deposits
				// and mark deliveries.
				session.setAttribute("rawid", Integer.toString(row.getInt("RAWID")));
				session.setAttribute("user_id", partner_uid);
				session.setAttribute("user_pw", passwd);
				session.setAttribute("user_type", "P");
				session.setAttribute("name", row.getValue("NAME"));
				session.setAttribute("code", row.getValue("COMPANY_CD"));
				
			}
			
			das.close();
			
		} catch (Exception e) {
			System.out.println("Partner Login Exception Error");
			System.out.println(e);
			if (das != null) das.close();
			// This drops whichever session is current, including the new one if the failure came
			// after it was created.
			session.invalidate();
			req.setAttribute("ERROR_MSG", "로그인 처리 중 오류가 발생했습니다.");
		}
		
		forward.setRedirect(false);
		forward.setURL("/partner/partner_login.jsp");
		
		return forward;
	
	}
}
