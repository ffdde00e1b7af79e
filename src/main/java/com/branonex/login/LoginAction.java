/*
 * Handles a login request. It decodes a Base64 string holding "id password type", looks the
 * account up in the academy, tutor or student tables by type, and for an account whose IS_USED is
 * A fills the session with identity fields, program launch strings and the unread mail count.
 * Every path forwards, without redirect, to the login page. ERROR_MSG is set on the request when
 * the login fails or throws. das and das2 are one DAS2 object that serves both queries and is
 * closed once in finally.
 */
package com.branonex.login;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginAction implements Command {
	
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		
		ActionForward forward = new ActionForward();
				
		DAS2 das = null;
		DAS2 das2 = null;
		DBRecord row = null;
		
		HttpSession session = req.getSession();
		IHashMap columnMap = new IHashMap();
		
		String login_param = req.getParameter("login_info");
		// A missing parameter gives null bytes, which take the same early failure path as a decode
		// that yields null.
		byte[] login_bytes = login_param == null ? null : Base64.decode(login_param);
		// Fewer than three space-separated parts fails here; for example "kim pw S" passes with
		// three parts, "kim pw" does not, and any parts after the third are ignored.
		if ( login_bytes == null || new String( login_bytes ).split(" ").length < 3 ) {
			req.setAttribute("ERROR_MSG", "등록되지 않은 아이디이거나 비밀번호가 맞지 않습니다." );
			forward.setRedirect(false);
			forward.setURL("/common/login.jsp");
			return forward;
		}
		// The bytes become text in the platform default charset; the fields are then taken by
		// position as id, password and user type.
		String login_info = new String( login_bytes );
		String user_id = login_info.split(" ")[0];
		String passwd = login_info.split(" ")[1];
		String user_type = login_info.split(" ")[2];
		
		// quotes doubled so the values stay SQL string literals
		String sql_user_id = user_id.replace("'", "''");
		String sql_passwd = passwd.replace("'", "''");
		
		String runParam = "";
		String sql = "";
		String runParam_leveltest = "";
		String remoteIp = req.getRemoteAddr();
		
		try {
			
			// Both names point to the same object, so closing das in finally also releases what
			// the mail-count query used.
			das = das2 = new DAS2( AppConfig.getInstance().getDBName() );
			
			// Type A reads ACADEMY_MST, T and AT read TUTOR_MST, and S reads USER_MST; any other
			// type leaves sql empty before the select.
			if ( user_type.equals("A") ) {
				
				// An academy logs in as its own account, so RAWID appears as both ACADEMY_RAWID
				// and RAWID, and STATUS_CD comes from DEL_YN (Y gives 02, N gives 01).
				sql = "SELECT AM.RAWID ACADEMY_RAWID, AM.RAWID, AM.IS_USED, AM.NAME, AM.GAME_NICKNAME, AM.GAME_YN, SM.IP, DECODE(AM.DEL_YN, 'Y', '02', 'N', '01') STATUS_CD, AM.FRANCHISE_CD " +
					  "FROM ACADEMY_MST AM " +
					  "INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID " +
					  "WHERE AM.USER_ID = '" + sql_user_id + "' AND AM.PASSWD = '" + sql_passwd + "' ";
			}
			else if ( user_type.equals("T") || user_type.equals("AT") ) {
				
				sql = "SELECT AM.RAWID ACADEMY_RAWID, AM.GAME_YN, AM.IS_USED, TM.RAWID, TM.NAME, TM.GAME_NICKNAME, SM.IP, TM.TUTOR_STATUS_CD STATUS_CD, AM.FRANCHISE_CD " +
					  "FROM TUTOR_MST TM " +
					  "INNER JOIN ACADEMY_MST AM ON AM.RAWID = TM.ACADEMY_RAWID " +
					  "INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID " +
					  "WHERE TM.USER_ID = '" + sql_user_id + "' AND TM.PASSWD = '" + sql_passwd + "' ";
			}
			else if ( user_type.equals("S") ) {
				
				// SM_POINT sums the student's point rows with a window over USER_RAWID and counts
				// null points as 0; the left join keeps students with no rows, and every row
				// carries the same total, so the first row is enough.
				sql = "SELECT AM.RAWID ACADEMY_RAWID, AM.GAME_YN, AM.IS_USED, UM.RAWID, UM.NAME, UM.GAME_NICKNAME, SM.IP, UM.USER_STATUS_CD STATUS_CD, SUM(DECODE(ST.SM_POINT, NULL, 0, ST.SM_POINT)) OVER (PARTITION BY USER_RAWID) SM_POINT, AM.FRANCHISE_CD " +
					  "FROM USER_MST UM " +
					  "INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID " +
					  "INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID " +
					  "LEFT OUTER JOIN USER_SM_TRX ST ON ST.USER_RAWID = UM.RAWID " +
					  "WHERE UM.USER_ID = '" + sql_user_id + "' AND UM.PASSWD = '" + sql_passwd + "' ";
			}
			
			// The name "getLoginInfo" is the key that the next and getRecord calls below use for
			// this result.
			das.select("getLoginInfo", sql, columnMap);
			
			// Only the first matching row is read; no row means the id and password did not match
			// for that type.
			if ( das.next("getLoginInfo") ) {
				
				row = das.getRecord("getLoginInfo");
				
				// IS_USED always comes from the academy row, so for tutors and students a value
				// other than A is blamed on the academy in the else branch below.
				if ( row.getValue("IS_USED").equals("A") ) {
					
					runParam_leveltest = row.getValue("IP") + " 9090 " + user_type + " " + user_id + " " + passwd + " LEVELTEST " +remoteIp;
					runParam = row.getValue("IP") + " 9090 " + user_type + " " + user_id + " " + passwd + " N " + remoteIp;
					runParam = Base64.encode( runParam.getBytes("UTF-8") );
					runParam_leveltest = Base64.encode( runParam_leveltest.getBytes("UTF-8") );
					
					// Only A and AT sessions get the level-test launch string.
					if ( user_type.equals("AT") || user_type.equals("A") ) {
						
						session.setAttribute("LevelTestRunParam", runParam_leveltest);
					}
					
					// RAWID is the academy's id for type A and the tutor's or student's id
					// otherwise, as each query selects it.
					session.setAttribute("rawid", Integer.toString(row.getInt("RAWID")));					// 사용자 RAWID
					session.setAttribute("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));	// 학원 RAWID
					session.setAttribute("user_id", user_id);												// 사용자 아이디
					session.setAttribute("name", row.getValue("NAME"));										// 사용자 명
					session.setAttribute("user_type", user_type);											// 사용자 타입 A/T/AT/S
					session.setAttribute("programRunParam", runParam);
					session.setAttribute("game_yn", row.getValue("GAME_YN"));								// 게임 사용 여부
					session.setAttribute("game_nickname", row.getValue("GAME_NICKNAME"));					// 사용자 게임 닉네임
					session.setAttribute("f_cd", row.getValue("FRANCHISE_CD"));					    		// 가맹점 코드
					
					// SM_POINT exists only in the student query, so reading it for other types
					// would fail.
					if ( user_type.equals("S") ) {
						session.setAttribute("sm_point", Integer.toString( row.getInt("SM_POINT") ) );				// 사용자 SM포인트
					}
						
					// Unread mail is matched by this user's RAWID and type; COUNT with no GROUP BY
					// always returns one row, so a single next call is enough.
					sql = "SELECT COUNT(RAWID) MEMO_CNT FROM MAIL_BOX_TRX WHERE RECEIVER_RAWID = " + row.getInt("RAWID") + " AND RECEIVER_TYPE_CD = '" + user_type + "' AND READ_YN = 'N' ";
			
					das2.select("getMailCnt", sql, columnMap);
					das2.next("getMailCnt");
							 
					session.setAttribute( "memo_cnt" , Integer.toString(das2.getRecord("getMailCnt").getInt("MEMO_CNT")) ); // 메모 개수
				}
				else {
					
					if ( user_type.equals("A") ) {
						
						req.setAttribute("ERROR_MSG", "승인되지 않은 아이디입니다." );
					}
					else {
						
						req.setAttribute("ERROR_MSG", "승인되지 않은 학원에 속한 아이디입니다." );
					}
				}
			}
			else {
				
				req.setAttribute("ERROR_MSG", "등록되지 않은 아이디이거나 비밀번호가 맞지 않습니다." );
			}
		}
		catch(Exception e) {
			
			// Any exception in the block ends here; session attributes set before it stay in
			// place, and only the generic message reaches the page.
			Exception_Error_Print.error_print(e, this.getClass().getName(), "franchise session setting error");
			req.setAttribute("ERROR_MSG", "로그인 처리 중 오류가 발생했습니다." );
		}
		finally {
			
			if ( das != null ) das.close();
		}
		
		// Success and failure share this forward; the page tells them apart by ERROR_MSG and the
		// session attributes.
		forward.setRedirect(false); 
		forward.setURL("/common/login.jsp"); 
		
		return forward;
	}

}
