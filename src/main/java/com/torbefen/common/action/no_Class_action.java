/*
 * Serves a popup that lists an academy's active, non-tutor students with no class link, and lets
 * the user delete students from that list. execute reads the user type and ids from the session,
 * works out the academy id, then branches on the method parameter. The no_class branch runs the
 * list query through DAS3. The delete branch runs three blocking checks, records status and
 * class-link history, marks the user deleted, then rebuilds the same list through DAS2. Both
 * branches put the list in the no_class request attribute and forward to /popup_no_class.jsp.
 */
package com.torbefen.common.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

public class no_Class_action implements Command {

	
	public no_Class_action(){}
	
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res){
		ActionForward forward=new ActionForward();

		int rawid=0;
		int academy_rawid = 0;
		String userType="";
		String method="";
		String sql="";
		
		try {
			req.setCharacterEncoding("utf-8");
		} catch (Exception e) {
			System.out.println("CharacterEncoding Exception Error!!");
		}
		DAS2 das = null;
		DAS3 das3=null;
		HttpSession session=req.getSession();
		
		// A missing user_type means no logged-in session, so the request goes to the
		// end-of-session page before any session id is parsed.
		userType=(String)session.getAttribute("user_type");
		if(userType==null){
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			return forward;
		}
		rawid=session.getAttribute("rawid")==null?0:Integer.parseInt((String)session.getAttribute("rawid"));

		// The academy id depends on the role: for "A" it is the user's own rawid, and for "AT" it
		// is the session's academy_rawid. For "M" it stays 0, so the queries below filter on
		// ACADEMY_RAWID = 0.
		if ( userType.equals("A") ) {
			academy_rawid=session.getAttribute("rawid")==null?0:Integer.parseInt((String)session.getAttribute("rawid"));
		} else if( userType.equals("AT") ) {
			academy_rawid=session.getAttribute("academy_rawid")==null?0:Integer.parseInt((String)session.getAttribute("academy_rawid"));
		}
		
		// Any other user type gets ERROR_MSG set, and the forward is returned without a URL.
		if ( !userType.equals("A") && !userType.equals("AT") && !userType.equals("M") ) {
			req.setAttribute("ERROR_MSG", "이용할 수 없는 메뉴입니다.");
			return forward;
		}
		
		try {

			// If method is absent, getParameter returns null and equals throws a
			// NullPointerException, which the catch below logs. An unrecognised value matches
			// neither branch and falls through to the final return.
			method=req.getParameter("method");
			IHashMap columnData = new IHashMap();
			
		if(method.equals("no_class")){
			LinkedList<String> dataList = new LinkedList();
			LinkedList rowset = new LinkedList();
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			ArrayList<HashMap<String, String>> no_class = new ArrayList<HashMap<String, String>>();
	   
			// The LEFT JOIN with "user_rawid is null" keeps only students with no
			// CLASS_USER_LINK_MST row. The inner join conditions limit rows to active, undeleted
			// academies and non-deleted, non-tutor users with status '01'.
			sql = "select * from( "
					+ "select * from ( " 
					+ " SELECT UM.RAWID,"
					+ " USER_RAWID,class_rawid,UM.ADDRESS1,UM.ADDRESS2,"
					+ " UM.NAME USER_NAME,"
					+ " UM.USER_ID, "
					+ "     to_char(UM.CREATE_DT,'YYYY-MM-DD') CREATE_DT,"					
					+ "UM.PARENTNUM,UM.TELNUM,UM.SHELNUM,"
					+ " AM.RAWID ACADEMY_RAWID,"
					+ " AM.NAME ACADEMY_NAME  " 
					+ " FROM USER_MST UM "
					+ "     INNER JOIN ACADEMY_MST AM "
					+ "          ON UM.ACADEMY_RAWID = AM.RAWID "
					+ "AND AM.IS_USED = 'A' "
					+ "AND AM.DEL_YN = 'N' "
					+ "AND UM.DEL_YN = 'N' "
					+ "AND UM.TUTOR_YN = 'N' "
					+ "and UM.USER_STATUS_CD='01' " //정상활동중회원으로만 나와야함.
					+ "     left JOIN CLASS_USER_LINK_MST CL "
					+ "          ON UM.RAWID = CL.USER_RAWID) "
					+ " WHERE ACADEMY_RAWID = ? " //?(파라메터)
					+ " and user_rawid is null order by user_name) ";

			columnData.put("rawid", academy_rawid);
			dataList.add(Integer.toString(academy_rawid));
			
			// DAS3 binds dataList to the ? placeholder in order. It returns rows as maps keyed by
			// lower-case column names, which the loop below reads.
			rowset = das3.select(null, sql.toString(), dataList);
		
			for(int i=0;i<rowset.size();i++){
				
				LinkedHashMap<String, String> row1 = (LinkedHashMap<String, String>)rowset.get(i);
				HashMap<String, String> temp = new HashMap<String, String>();
				// Java string concatenation turns a null address part into the text "null", so a
				// missing ADDRESS2 shows as "street null".
				String addr = row1.get("address1")+" "+row1.get("address2");
	
				temp.put("rawid", row1.get("rawid"));
				temp.put("name", row1.get("user_name"));
				temp.put("address", addr);
				temp.put("user_id", row1.get("user_id"));
				temp.put("create_dt", row1.get("create_dt"));
				temp.put("parentnum", row1.get("parentnum"));
				temp.put("telnum", row1.get("telnum"));
				temp.put("shelnum", row1.get("shelnum"));
				
				no_class.add(temp);
			}			
			req.setAttribute("no_class", no_class);
			forward.setRedirect(false);
			forward.setURL("/popup_no_class.jsp");
			return forward;

		}	
		else if(method.equals("delete")){
			das = new DAS2(AppConfig.getInstance().getDBName());
			columnData.clear();
			ArrayList<String> updateColumn = new ArrayList<String>();
			String user_rawid =req.getParameter("rawid");

			// user_rawid is concatenated into SQL below, so only digits and commas are accepted
			if ( user_rawid != null && !user_rawid.matches("[0-9,\\s]*") ) {
				return forward;
			}
			
			// CallService에 결제완료된 학생이 있으면 삭제되지 않도록
			sql= "select * from call_pay_trx "
					+"where rawid in ( "
					+"    select max(call_pay_trx_rawid) pay_trx_rawid "
					+"from call_user_pay_trx "
					+"    where user_rawid = " + user_rawid
					+"    group by user_rawid ) "
					+"and del_yn = 'N' "
					+"and pay_yn = 'Y' "
					+"and end_dt >= sysdate "; 
			
			// A row here means the student has a current paid call-service order. Deletion stops
			// and the user is sent to the student page with RESULT_MSG set.
			das.select("chkOnCall", sql, columnData);
			if( das.next("chkOnCall") ) {
				req.setAttribute("RESULT_MSG", "선택한 학생 중 SMCall에 신청되어 있는 학생이 있습니다. SMCall 취소하고 학생을 삭제하세요.");
				forward.setRedirect(false);
				forward.setURL("/academy/academy_student_d.jsp");
				return forward;
			}		
			
			// Only applies to coin-paid academies (PAY_CD 'C'): a coupon already applied for any
			// selected student blocks deletion and returns a message to the popup.
			sql = "SELECT * FROM USER_COUPON_MST UC " 
				       +"\n" 
				       +"INNER JOIN ACADEMY_MST AM ON AM.RAWID = UC.ACADEMY_RAWID AND AM.PAY_CD = 'C' " 
				       +"\n"
				       +"WHERE USER_RAWID IN ("+user_rawid+") AND ACADEMY_RAWID = "+academy_rawid+" AND CP_APPLY_YN = 'Y'"; //코인서비스
			
			das.select("chkUseCoin", sql, columnData);
			if( das.next("chkUseCoin") ) {
				forward.setRedirect(false);
				forward.setURL("/popup_no_class.jsp");
				forward.setReturnStr("선택한 학생 중 수강신청 되어있는 학생이있습니다. 수강 취소하고 학생을 삭제하세요.");
				return forward;
			}

			// For monthly-paid academies (PAY_CD 'M'), a monthly enrolment whose apply date has
			// passed and whose stop date is null or not yet reached blocks deletion.
			sql = "SELECT * FROM USER_MONTH_MST UM " 
                    +"\n"
		            +"INNER JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UM.USER_MONTH_TRX_RAWID AND SYSDATE BETWEEN UMT.APPLY_DT AND NVL(STOP_DT,SYSDATE) "
		            +"\n"
		            +"INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.PAY_CD = 'M' "
		            +"\n"
				    +"WHERE UM.USER_RAWID IN ("+user_rawid+") AND UM.ACADEMY_RAWID = "+academy_rawid;

			das.select("chkUseMonth", sql, null);
			if ( das.next("chkUseMonth") ) {
				forward.setRedirect(false);
				forward.setReturnStr("선택한 학생 중 수강신청 되어있는 학생이있습니다. 수강 취소하고 학생을 삭제하세요.");
				forward.setURL("/popup_no_class.jsp");
				return forward;
			}
			
			
			updateColumn.clear();
			das.select("chkUserStatus", "SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = " + user_rawid, columnData);

			if( das.next("chkUserStatus") ) {
				// Only a user still in status '01' is changed. Any other status skips all writes
				// but still rebuilds the list below.
				if ( das.getRecord("chkUserStatus").getValue("USER_STATUS_CD").equals("01") ) {

					// The history insert runs before the UPDATE so that FROM_USER_STATUS_CD copies
					// the old '01' value rather than the new '02'.
					sql = "INSERT INTO USER_STATUS_TRX "
						+ "(RAWID, USER_RAWID, FROM_USER_STATUS_CD, TO_USER_STATUS_CD, CREATE_DT, MODIFY_USER_TYPE, MODIFY_USER_RAWID)"
						+ "SELECT SEQ_USER_STATUS_TRX.NEXTVAL, RAWID, USER_STATUS_CD, '02', SYSDATE, '" + userType + "', " + rawid
						+ " FROM USER_MST WHERE RAWID = " + user_rawid;
					das.execute("insertTrx", sql, updateColumn);
					
					sql = "UPDATE USER_MST SET USER_STATUS_CD = '02', DEL_YN = 'Y' WHERE RAWID = " + user_rawid;
					das.execute("updateMst", sql, updateColumn);
					
			
					// The class-link history is copied from CLASS_USER_LINK_MST before the DELETE
					// below removes those rows. The 'D' work type marks them as deletions.
					sql = "INSERT INTO CLASS_USER_LINK_TRX "
						+ "(RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)"
						+ "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, " + rawid + ", '" + userType + "', 'D',OH_CODE FROM CLASS_USER_LINK_MST WHERE USER_RAWID = " + user_rawid;
					das.execute("insertClassUserTrx", sql, updateColumn);
					
					// Only links of class kind 'NC' are deleted, although history is written for
					// every link the user has.
					sql = "DELETE FROM CLASS_USER_LINK_MST WHERE CLASS_KIND_CD = 'NC' AND USER_RAWID = " + user_rawid;
					das.execute("delClassUserMst", sql, updateColumn);
					
				}
			}
			
			das.close();
			// A fresh DAS2 handle runs the refresh query. The finally block closes it.
			das = new DAS2(AppConfig.getInstance().getDBName());
			columnData.clear();
			DBRecord row = null;
			ArrayList<HashMap<String, String>> no_class = new ArrayList<HashMap<String, String>>();
	   
				// The same filter as the no_class branch, but using the :rawid named parameter
				// that DAS2 fills from columnData.
				sql = "select * from( "
						+ "select * from ( " 
						+ " SELECT UM.RAWID,"
						+ " USER_RAWID,class_rawid,UM.ADDRESS1,UM.ADDRESS2,"
						+ " UM.NAME USER_NAME,"
						+ " UM.USER_ID, "
						+ "     to_char(UM.CREATE_DT,'YYYY-MM-DD') CREATE_DT,"					
						+ "UM.PARENTNUM,UM.TELNUM,UM.SHELNUM,"
						+ " AM.RAWID ACADEMY_RAWID,"
						+ " AM.NAME ACADEMY_NAME  " 
						+ " FROM USER_MST UM "
						+ "     INNER JOIN ACADEMY_MST AM "
						+ "          ON UM.ACADEMY_RAWID = AM.RAWID "
						+ "AND AM.IS_USED = 'A' "
						+ "AND AM.DEL_YN = 'N' "
						+ "AND UM.DEL_YN = 'N' "
						+ "AND UM.TUTOR_YN = 'N' "
						+ "and UM.USER_STATUS_CD='01' " //정상활동중회원으로만 나와야함.
						+ "     left JOIN CLASS_USER_LINK_MST CL "
						+ "          ON UM.RAWID = CL.USER_RAWID) "
						+ " WHERE ACADEMY_RAWID = :rawid "
						+ " and user_rawid is null order by user_name) ";

				columnData.put("rawid", academy_rawid);
				das.select("noclass", sql, columnData);
		
				
			while( das.next("noclass") ) {	
				
				row=das.getRecord("noclass");
				
	
				HashMap<String, String> temp = new HashMap<String, String>();
				String addr = row.getValue("ADDRESS1")+" "+row.getValue("ADDRESS2");
	
				// RAWID is read as an int and turned back into a string, so the page gets the same
				// string keys as in the no_class branch.
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("USER_NAME"));
				temp.put("address", addr);
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("create_dt", row.getValue("CREATE_DT"));
				temp.put("parentnum", row.getValue("PARENTNUM"));
				temp.put("telnum", row.getValue("TELNUM"));
				temp.put("shelnum", row.getValue("SHELNUM"));
				
				no_class.add(temp);
			}
			req.setAttribute("no_class", no_class);
			forward.setRedirect(false);
			// The return string "Y" sets a completed delete apart from the blocked branches, which
			// put their message in the return string instead.
			forward.setReturnStr("Y");
			forward.setURL("/popup_no_class.jsp");
			return forward;
		}
		} catch (Exception e) {
			// The log includes whichever SQL text was built last, which points to the failing
			// query. The method then returns the forward as it was at the time of the failure.
			Exception_Error_Print.error_print(e, this.getClass().getName(), "execute", sql);
		} finally {
			// Only the DAS2 handle used by the delete branch is closed here.
			if ( das != null ) das.close();
		}
		return forward;
	}
	
}
