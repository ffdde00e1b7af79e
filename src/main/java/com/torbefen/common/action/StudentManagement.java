/*
 * Handles one student-management request: it checks the session user type, builds a status filter,
 * then picks a branch from the "method" parameter. The branches either change statuses, delete
 * rows, read one student, update phone numbers or approve students, and each returns its own
 * forward. When no branch matches, it builds the student list query instead. All branches share
 * the session's rawid and academy_rawid, one DAS2 handle opened inside the try, and the where1
 * filter built from user_status_cd before the branch is chosen. For read, num_update and the list,
 * the still-open DAS2 handle is stored as the "record" attribute so the JSP can read rows from it,
 * and toRawids turns incoming ids into plain numbers before they go into IN lists.
 */
package com.torbefen.common.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

/**
 * Implements Command: execute returns the forward to follow, except deleteToDb, which writes a
 * text reply itself and returns null.
 */
public class StudentManagement implements Command{
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		// Both ids are overwritten from the session below; rawid is later reused as a student id
		// in read and as an academy id for AT users.
		int rawid=0; int academy_rawid=0;
		String userType = ""; String method = "";
		String user_status_cd = "";
		String sql="";
		String where1="";
		
		Calendar cal = Calendar.getInstance(); //학생 복구 및 승인시 사용
		// sdf formats the END_DT values as full dates, while sdf1 gives the six-digit year and
		// month kept in PAY_MM.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM");
		
		try {
			req.setCharacterEncoding("utf-8");
		} catch (Exception e) {
			System.out.println("CharacterEncoding Exception Error!!");
		}
		// A request parameter wins over a request attribute of the same name; the value is put
		// back on the request at the end for the menu.
		String leftmenu = req.getParameter("leftmenu") == null ? (String)req.getAttribute("leftmenu") : req.getParameter("leftmenu");
		
		DAS2 das = null;
		HttpSession session = req.getSession();
		userType = (String)session.getAttribute("user_type");
		// Without a user_type in the session, the request goes to the session-end page before any
		// other session attribute is read.
		if(userType == null){
			forward.setRedirect(false);				
			forward.setURL("/common/end_session.jsp");
			return forward;
		}
		// An empty session value falls back to 1; a missing attribute makes equals throw
		// NullPointerException, and a non-numeric value throws NumberFormatException, both outside
		// the try below.
		if(session.getAttribute("rawid").equals("")){
			rawid = 1;
		} else {
			rawid = Integer.parseInt((String)session.getAttribute("rawid"));
		}
		if(session.getAttribute("academy_rawid").equals("")){
			academy_rawid = 1;
		} else {
			academy_rawid = Integer.parseInt((String)session.getAttribute("academy_rawid"));
		} 

		user_status_cd = req.getParameter("user_status_cd");
		// With no status parameter the list defaults to "04", which is not a stored status but a
		// filter meaning '01' or '03'.
		if(user_status_cd == null){
			user_status_cd = "04";
		}
		if(user_status_cd.equals("04")){
			where1 = " AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')";
		} else if(!user_status_cd.equals("")){
			where1 = " AND UM.USER_STATUS_CD = :user_status_cd ";
		} else if(user_status_cd.equals("")){
			where1 = " AND UM.USER_STATUS_CD not in ('06') ";
		}
		// The filter value is echoed back so the list page can keep the selection.
		req.setAttribute("user_status_cd", user_status_cd);
		
		// Only types A, T, AT and M get past here; any other type gets ERROR_MSG and the list
		// page.
		if(userType.equals("A") || userType.equals("T") || userType.equals("AT") || userType.equals("M")){
			try {
				method = req.getParameter("method") == null ? "" : req.getParameter("method");
				// This one handle serves every branch; the mutating branches close it, but read,
				// num_update and the list leave it open for the JSP.
				das = new DAS2(AppConfig.getInstance().getDBName());
				IHashMap columnData = new IHashMap();
				
				// 다른 학원의 학생은 상태를 바꾸지 않는다
				if(!userType.equals("M") && req.getParameterValues("rawid") != null
						&& (method.equals("use_stop") || method.equals("delete") || method.equals("undo") || method.equals("recognize"))){
					IHashMap academyData = new IHashMap();
					academyData.put("academy_rawid", academy_rawid);
					// A returned row means at least one selected id belongs to another academy, so
					// nothing is changed for any of them; type M skips this check, and deleteToDb
					// relies on its own WHERE clause instead.
					das.select("chkAcademy", "SELECT RAWID FROM USER_MST WHERE RAWID IN (" + CommonUtil.getCommaList(toRawids(req.getParameterValues("rawid"))) + ") AND ACADEMY_RAWID <> :academy_rawid", academyData);
					if(das.next("chkAcademy")){
						das.close();
						req.setAttribute("RESULT_MSG", "이용할 수 없는 메뉴입니다.");
						forward.setRedirect(false);
						forward.setURL("/academy/academy_student_d.jsp");
						return forward;
					}
				}
				
				if(method.equals("use_stop")){//이용정지버튼
					ArrayList<String> updateColumn = new ArrayList<String>();
					// If no rawid parameter is sent, toRawids returns null, the loop throws, and
					// the outer catch sets ERROR_MSG.
					String[] rawids = toRawids(req.getParameterValues("rawid"));
					String tempRawid = "";
					for(int i=0;i<rawids.length;i++){
						tempRawid = tempRawid.concat(rawids[i]+",");
					}
					// Drops the trailing comma, so ids 12 and 15 become "12,15".
					tempRawid = tempRawid.substring(0,tempRawid.length()-1);
					
					updateColumn.clear();
					// 삭제 상태인 학생이 없으면
					sql = "SELECT RAWID FROM USER_MST WHERE RAWID IN ("+tempRawid+") AND USER_STATUS_CD = '02' ";
					das.select("checkDel", sql, columnData);
					// If any selected student is already in status '02', no one is changed, but
					// the success message below is still set.
					if(!das.next("checkDel")){
						// The history row is written first because it copies the current
						// USER_STATUS_CD as FROM; running the update first would record '03' as
						// both FROM and TO.
						sql = "INSERT INTO USER_STATUS_TRX (RAWID, USER_RAWID, FROM_USER_STATUS_CD, TO_USER_STATUS_CD, CREATE_DT, MODIFY_USER_TYPE, MODIFY_USER_RAWID) SELECT SEQ_USER_STATUS_TRX.NEXTVAL, RAWID, USER_STATUS_CD, '03', SYSDATE, '"+userType+"', "+rawid+" FROM USER_MST WHERE RAWID IN ("+tempRawid+")";
						das.execute("insertTrx",sql,updateColumn);
						sql = "UPDATE USER_MST SET USER_STATUS_CD = '03' WHERE RAWID IN ("+tempRawid+")";
						das.execute("updateMst",sql,updateColumn);									
					}
					das.close();
					
					req.setAttribute("RESULT_MSG", "정상적으로 처리되었습니다.");
					forward.setRedirect(false);				
					forward.setURL("/academy/academy_student_d.jsp");					
					return forward;
				}
				
				else if(method.equals("deleteToDb")){
					// This branch writes a plain-text reply straight to the response instead of
					// forwarding to a page.
					res.setContentType("text/text;charset=UTF-8");
					res.setCharacterEncoding("UTF-8");
					res.setHeader("Cache-control", "no-cache");
					PrintWriter out = null;
					out = res.getWriter();
					
					Connection conn = null;
					// Uses DAS3 with an explicit transaction, so the delete is committed or rolled
					// back as one unit.
					DAS3 das1 = new DAS3(AppConfig.getInstance().getDBName());
					sql = "";
					String delRawid ="";
					try{
						
					delRawid = req.getParameter("delrawid");
					
					// A missing delrawid makes split throw, which the inner catch turns into the
					// error reply and a rollback.
					sql = "WHERE RAWID IN(" + CommonUtil.getCommaList(toRawids(delRawid.split(","))) + ")";
					// Non-M users can only delete rows of their own academy; ids from other
					// academies simply match nothing.
					if(!userType.equals("M")) sql = sql + " AND ACADEMY_RAWID = " + academy_rawid;
					
					conn = das1.beginTrans();
					das1.delete(conn, "USER_MST", sql, null);
				
					das1.commit(conn);
					out.write("요청하신작업이 완료되었습니다.");
					}catch(Exception e){
						System.out.println("Exception Error File--> StudentManagement.java");
						
						System.out.println(e);
						out.write("요청을 처리하는데 에러가 발생하였습니다.");
						das1.rollback(conn);
					} finally {
						// The connection and writer are closed whether the delete succeeded or
						// failed.
						if(conn != null)
							conn.close();						
						if(out != null)
							out.close();
					}										
					// Returns null instead of a forward, since the text reply above is the whole
					// response.
					return null;
				} else if(method.equals("delete")){
					ArrayList<String> updateColumn = new ArrayList<String>();
					String[] rawids = toRawids(req.getParameterValues("rawid"));//RAWID 복수처리
					String tempRawid = "";
					for(int i=0;i<rawids.length;i++){
						tempRawid = tempRawid.concat(rawids[i]+",");
					}
					tempRawid = tempRawid.substring(0,tempRawid.length()-1);
					
					//Call 회원인지 체크
					sql = "select * from call_pay_trx where rawid in ( "+
							"    select max(call_pay_trx_rawid) pay_trx_rawid from call_user_pay_trx "+
						    "    where user_rawid in ( "+tempRawid+") "+
						    "    group by user_rawid " + 
						    ") and del_yn = 'N' and pay_yn = 'Y' and end_dt >= sysdate ";
					// The subquery takes each user's highest call_user_pay_trx id, and a match
					// means that payment is not deleted, is paid and has not ended yet; any such
					// student blocks the whole delete.
					das.select("chkOnCall", sql, columnData);
					if (das.next("chkOnCall")) {
						req.setAttribute("RESULT_MSG", "선택한 학생 중 SMCall에 신청되어 있는 학생이 있습니다. SMCall 취소하고 학생을 삭제하세요.");
						forward.setRedirect(false);				
						forward.setURL("/academy/academy_student_d.jsp");
						return forward;
					}
					
					updateColumn.clear();
					sql = "SELECT RAWID FROM USER_MST WHERE RAWID IN ("+tempRawid+") AND USER_STATUS_CD = '02' ";
					das.select("checkDel", sql, columnData);
					// Uses the same rule as use_stop: if any selected student is already '02',
					// nothing below runs.
					if(!das.next("checkDel")){
						sql = "INSERT INTO USER_STATUS_TRX (RAWID, USER_RAWID, FROM_USER_STATUS_CD, TO_USER_STATUS_CD, CREATE_DT, MODIFY_USER_TYPE, MODIFY_USER_RAWID)"+
							"SELECT SEQ_USER_STATUS_TRX.NEXTVAL, RAWID, USER_STATUS_CD, '02', SYSDATE, '"+userType+"', "+rawid+" FROM USER_MST WHERE RAWID IN ("+tempRawid+")";
						// Written before the status update so FROM_USER_STATUS_CD holds the old
						// status.
						das.execute("insertTrx",sql,updateColumn);
						
						// 쿠폰 적용일이 아직 지나지 않은 학생이면 학원 쿠폰 수 복원
						for(int i=0; i<tempRawid.split(",").length; i++) {
							das.select("checkRefund", "SELECT ACADEMY_RAWID, CASE WHEN CP_APPLY_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'Y' ELSE 'N' END REFUND_YN FROM USER_MST WHERE RAWID = "+tempRawid.split(",")[i], columnData);
							das.next("checkRefund");
							if (das.getRecord("checkRefund").getValue("REFUND_YN").equals("Y")) {
								sql = "UPDATE ACADEMY_COUPON_MST SET REMAIN_COUPON_COUNT = REMAIN_COUPON_COUNT + 7 WHERE ACADEMY_RAWID = " + das.getRecord("checkRefund").getInt("ACADEMY_RAWID");	
								das.execute("updateUserMst", sql, updateColumn);
							}
						}
						sql = "UPDATE USER_MST SET USER_STATUS_CD = '02' WHERE RAWID IN ("+tempRawid+")";
						das.execute("updateMst",sql,updateColumn);					
						// Clears the coupon fields only where the apply date is more than 7 days
						// past; students with a future apply date keep it.
						sql = "UPDATE USER_MST SET CP_APPLY_DT = '', CP_APPLY_YN = 'N' WHERE RAWID IN ("+tempRawid+") AND TRUNC(SYSDATE - CP_APPLY_DT) > 7  ";
						das.execute("updateMst", sql, updateColumn);
						
						// History rows with work type 'D' are copied for every class link before
						// the delete, but the delete below removes only 'NC' links.
						sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)"+
								"SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, "+rawid+", '"+userType+"', 'D', '' FROM CLASS_USER_LINK_MST WHERE USER_RAWID IN ("+tempRawid+")";
						das.execute("insertClassUserTrx",sql,updateColumn);
					
						sql = "DELETE FROM CLASS_USER_LINK_MST WHERE CLASS_KIND_CD = 'NC' AND USER_RAWID IN ("+tempRawid+") ";
						das.execute("delClassUserMst",sql,updateColumn);
					}
					das.close();
					
					
					req.setAttribute("RESULT_MSG", "정상적으로 삭제되었습니다.");
					forward.setRedirect(false);				
					forward.setURL("/academy/academy_student_d.jsp");					
					return forward;
				} else if(method.equals("undo")){
					ArrayList<String> updateColumn = new ArrayList<String>();
					String[] rawids = toRawids(req.getParameterValues("rawid"));
					// The IN list gets one placeholder per id, and updateColumn collects the ids
					// in the same order, so both stay aligned for the single update at the end.
					sql = "UPDATE user_mst SET user_status_cd = '01',  del_yn = 'N' WHERE rawid IN (";
					for(int i=0; i<rawids.length;i++){
						// cal is reset for each student because the add below moves it forward a
						// month.
						cal = Calendar.getInstance();
						sql = sql + "?";
						ArrayList<String> insertColumn = new ArrayList<String>();
						insertColumn.add(rawids[i]);
						updateColumn.add(rawids[i]);

						// The history insert runs per student before the final update, so it
						// records each student's status before restoring to '01'.
						das.execute("insertTrx","INSERT INTO USER_STATUS_TRX (RAWID, USER_RAWID, FROM_USER_STATUS_CD, TO_USER_STATUS_CD, CREATE_DT, MODIFY_USER_TYPE, MODIFY_USER_RAWID)"+
								"select SEQ_USER_STATUS_TRX.nextval, rawid, user_status_cd, '01', sysdate, '"+userType+"', "+rawid+" FROM user_mst WHERE rawid = ?",insertColumn);
						
						//결제정보 입력/수정
						if (i < rawids.length-1)
							sql = sql + ", ";
							
							// Despite its indentation, this lookup runs for every id, not only
							// under the comma check, and looks for a payment row for the current
							// year and month.
							das.select("user_pay_trx_select","SELECT rawid FROM user_pay_trx WHERE pay_mm = '"+sdf1.format(cal.getTime())+"' AND user_rawid = "+rawids[i],columnData);
							if(!das.next("user_pay_trx_select")){	// 당월데이터가 없으면 
									ArrayList<String> tempColumn = new ArrayList<String>();
									String pay_dt = sdf1.format(cal.getTime());
									// END_DT becomes day 1 of the next month; in December the
									// month add rolls over into January of the next year.
									cal.add(Calendar.MONTH, 1);
									cal.set(Calendar.DATE, 1);		
									String end_dt = sdf.format(cal.getTime());  
									das.execute("user_pay_trx_insert","INSERT INTO user_pay_trx (RAWID, USER_RAWID, REQUEST_DT, PAY_DT, END_DT, PAY_MM, CHARGE_YN)"+
											"VALUES (USER_PAY_TRX_SEQ.nextval, "+rawids[i]+", sysdate, sysdate, '"+end_dt+"', '"+pay_dt+"', 'Y')",tempColumn);
							}
							else {	// 데이터가 이전에 있으면 rawid를 이용해 종료일을 업데이트
								// When a row for this month exists, only its END_DT is moved to
								// day 1 of next month, found by that row's RAWID.
								ArrayList<String> tempColumn = new ArrayList<String>();
								DBRecord row = null;
								row = das.getRecord("user_pay_trx_select");							
								tempColumn.add(Integer.toString(row.getInt("RAWID")));								
								cal.add(Calendar.MONTH, 1);
								cal.set(Calendar.DATE, 1);							
								das.execute("update_pay_trx","UPDATE user_pay_trx SET END_DT = '"+sdf.format(cal.getTime())+"' WHERE rawid = ?",tempColumn);
							}
					}
					
					sql = sql + ")"; 
					// One update restores every selected student at once after the per-student
					// work is done.
					das.execute("user_mst_update", sql ,updateColumn);
					das.close();
					req.setAttribute("RESULT_MSG", "정상적으로 복구되었습니다.");
					forward.setRedirect(false);				
					forward.setURL("/academy/academy_student_d.jsp");					
					return forward;
				} else if(method.equals("read")){
					// rawid now holds the student being read; a missing or non-numeric parameter
					// throws and lands in the outer catch.
					rawid = Integer.parseInt(req.getParameter("rawid"));
					
					sql = "SELECT rawid, name, sex_cd, user_id, passwd, to_char(birth_dt, 'yyyy-mm-dd')birth_dt, telnum, shelnum, parentnum, address1, address2, intro, mymotto " +
							" FROM user_mst WHERE rawid = :rawid";
		
					columnData.put("rawid",rawid);
					// Non-M users see the row only if the student is in their academy; otherwise
					// the result set is empty.
					if(!userType.equals("M")){
						sql = sql + " AND academy_rawid = :academy_rawid";
						columnData.put("academy_rawid", academy_rawid);
					}

					das.select("studentInfo",sql,columnData);
					
					req.setAttribute("recordName", "studentInfo");
					req.setAttribute("record", das);
					
					forward.setRedirect(false);				
					forward.setURL("/academy/academy_student_r.jsp");					
					return forward;					
				} else if(method.equals("num_update")){
					ArrayList<String> updateColumn = new ArrayList<String>();
					String student_num = req.getParameter("student_num");
					// Missing phone numbers are stored as empty strings, and student_num is bound
					// as given.
					String telnum = (req.getParameter("telnum") == null) ? "" : req.getParameter("telnum");
					String shelnum = (req.getParameter("shelnum") == null) ? "" : req.getParameter("shelnum");
					String parentnum = (req.getParameter("parentnum") == null) ? "" : req.getParameter("parentnum");
					sql = "UPDATE USER_MST SET TELNUM = ?, SHELNUM = ?, PARENTNUM = ? WHERE RAWID = ?";
					updateColumn.add(telnum);
					updateColumn.add(shelnum);
					updateColumn.add(parentnum);
					updateColumn.add(student_num);
					if(!userType.equals("M")){
						sql = sql + " AND ACADEMY_RAWID = ?";
						updateColumn.add(String.valueOf(academy_rawid));
					}
					
					das.execute("num_update",sql,updateColumn);
					
					columnData.clear();
					// Re-reads the student after the update so the detail page shows the new
					// numbers.
					sql = "SELECT * FROM user_mst WHERE rawid = :rawid";
					columnData.put("rawid", student_num);
					if(!userType.equals("M")){
						sql = sql + " AND academy_rawid = :academy_rawid";
						columnData.put("academy_rawid", academy_rawid);
					}
					das.select("studentInfo",sql,columnData);
					
					req.setAttribute("recordName", "studentInfo");
					req.setAttribute("record", das);
					forward.setURL("/academy/academy_student_r.jsp");
					return forward;
				} else if(method.equals("recognize")){//승인처리
					ArrayList<String> updateColumn = new ArrayList<String>();
					// Mirrors undo: each id gets a placeholder, a history row and the same payment
					// insert or END_DT update, then one update sets '01' for all.
					String[] rawids = toRawids(req.getParameterValues("rawid")); // 가입 대기 학생 체크 박스 선택된 rawid
					
					sql = "UPDATE user_mst SET user_status_cd = '01', del_yn = 'N' WHERE rawid IN (";
					for(int i=0;i<rawids.length;i++){
						cal = Calendar.getInstance();
						sql = sql + "?";
						updateColumn.add(rawids[i]);
						ArrayList<String> insertColumn = new ArrayList<String>();
						
						// The id is written into the SQL text here, so insertColumn stays empty.
						das.execute("insert_user_trx",
								"INSERT INTO user_status_trx (RAWID, USER_RAWID, FROM_USER_STATUS_CD, TO_USER_STATUS_CD, CREATE_DT, MODIFY_USER_TYPE, MODIFY_USER_RAWID) "+
								"SELECT SEQ_USER_STATUS_TRX.NEXTVAL, RAWID, USER_STATUS_CD, '01', SYSDATE, '"+userType+"', "+rawid+" FROM USER_MST WHERE RAWID = "+rawids[i],insertColumn);
						
						//결제정보 입력/수정
							das.select("user_pay_trx_select","SELECT rawid FROM user_pay_trx WHERE pay_mm = '"+sdf1.format(cal.getTime())+"' AND user_rawid = "+rawids[i],columnData);
							if(!das.next("user_pay_trx_select")){	// 당월데이터가 없으면 추가
									ArrayList<String> tempColumn = new ArrayList<String>();
									String pay_dt = sdf1.format(cal.getTime());							
									cal.add(Calendar.MONTH, 1);
									cal.set(Calendar.DATE, 1);		
									String end_dt = sdf.format(cal.getTime());  
									das.execute("user_pay_trx_insert","INSERT INTO user_pay_trx (RAWID, USER_RAWID, REQUEST_DT, PAY_DT, END_DT, PAY_MM, CHARGE_YN)"+
											"VALUES (USER_PAY_TRX_SEQ.nextval, "+rawids[i]+", sysdate, sysdate, '"+end_dt+"', '"+pay_dt+"', 'Y')",tempColumn);
											
							}
							else {	// 데이터가 이전에 있으면 rawid를 이용해 종료일을 업데이트
								ArrayList<String> tempColumn = new ArrayList<String>();
								DBRecord row = null;
								row = das.getRecord("user_pay_trx_select");							
								tempColumn.add(Integer.toString(row.getInt("RAWID")));								
								cal.add(Calendar.MONTH, 1);
								cal.set(Calendar.DATE, 1);							
								das.execute("update_pay_trx","UPDATE user_pay_trx SET END_DT = '"+sdf.format(cal.getTime())+"' WHERE rawid = ?",tempColumn);
							}
	
							// The comma is added after the payment work, which gives the same IN
							// list as in undo.
							if (i < rawids.length-1)
								sql = sql + ", ";
					}
					sql = sql + ")"; 
					das.execute("user_mst_update", sql ,updateColumn);//가입승인
					das.close();
					
					req.setAttribute("RESULT_MSG", "정상적으로 승인되었습니다.");
					forward.setRedirect(false);				
					forward.setURL("/academy/academy_student_d.jsp");					
					return forward;					
				}
				
				// Reached only when no method branch returned; for AT users, rawid is replaced by
				// the tutor's academy_rawid, which then fills :rawid in the academy join.
				if(userType.equals("AT")){
					DBRecord row = null;
					
					// 아이디 rawid 테이블에서 아카데미 rawid를  가져옴 
					columnData.clear();
					columnData.put("rawid", rawid);
					sql = "SELECT academy_rawid FROM tutor_mst WHERE rawid = :rawid";
					das.select("a_rawid",sql,columnData);
					das.next("a_rawid");
					row = das.getRecord("a_rawid");
					rawid = row.getInt("ACADEMY_RAWID");				
				}

				String search = "";
				String where = "";
				// Without a searchType the search matches class names; any other value searches
				// student names.
				String searchType = (req.getParameter("searchType") == null)?"class_name":req.getParameter("searchType");
				search = (req.getParameter("search") == null)?"":req.getParameter("search").trim();
				// The coupon type from configuration selects which USER_COUPON_MST row supplies
				// CP_APPLY_YN.
				String couponType = AppConfig.getInstance().getCouponType();
				if(!search.equals("")){
					if(searchType.equals("class_name")){
						where = " AND cm.class_name like '%' || :search || '%' ";
					}
					else{	// name
						where = " AND um.name like '%' || :search || '%' ";
					}
				}
				
				//클래스에 속해있지 않은 학생도 리스트화시키기 위해
				sql =  "\n SELECT * FROM (\n SELECT distinct rawid, name, user_id, passwd, birth_dt, sex_cd, user_status_cd, shelnum, telnum, \n" +
						" CP_APPLY_YN, grade_cd, \n" +
						" max(decode(rn, 1, class_name)) over (partition by rawid) || \n" + 
						" max(decode(rn, 2, '<br>'||class_name)) over (partition by rawid) || \n" + 
						" max(decode(rn, 3, '<br>'||class_name)) over (partition by rawid) || \n" + 
						" max(decode(rn, 4, '<br>'||class_name)) over (partition by rawid) || \n" + 
						" max(decode(rn, 5, '<br>'||class_name)) over (partition by rawid) class_name,MONTH_YN" + 
						" \n , NAESIN_CP_APPLY_YN" +
						" \n , SHARE_YN" +
						" \n FROM ( \n" +
						"     SELECT um.rawid, um.NAME || '[' || um.enname || ']' NAME, \n" +
						"     um.user_id, um.passwd, um.birth_dt, um.sex_cd, \n"+
						"     um.user_status_cd, UC.CP_APPLY_YN, CM2.DESCRIPTION grade_cd, \n" +
						"     DECODE (cm.class_name, NULL, '', cm.class_name) class_name, \n" +
						"     DECODE (um.shelnum, NULL, '', um.shelnum) shelnum, \n" +
						"     DECODE (um.telnum, NULL, '', um.telnum) telnum, MO.MONTH_YN,\n" +
						"     ROW_NUMBER () OVER (PARTITION BY um.rawid ORDER BY um.name, cm.class_name) rn \n" +
						"     , UM.CP_APPLY_YN AS NAESIN_CP_APPLY_YN \n" +
						"     , UM.SHARE_YN \n" +			
						"     FROM user_mst um  \n"+
						"     LEFT JOIN class_user_link_mst cu ON cu.user_rawid = um.rawid \n" +
						" \t LEFT JOIN USER_COUPON_MST UC ON UC.USER_RAWID = UM.RAWID AND UC.ACADEMY_RAWID = UM.ACADEMY_RAWID \n" +
						" \t AND UC.COUPON_TYPE = '"+couponType+"' \n " +
						"\t LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY='GRADE_CD' AND CM2.CODE = UM.GRADE_CD ";
					// MONTH_YN is 'Y' when the linked month transaction is '01' and applied in the
					// current month, or is '06' with today between APPLY_DT and STOP_DT; every
					// other case gives 'N'.
					sql = sql.concat("\n  LEFT JOIN (SELECT CASE WHEN B.TO_USE_STATUS_CD = '01' AND TO_CHAR(B.APPLY_DT,'YYYY-MM') =  TO_CHAR(SYSDATE,'YYYY-MM') THEN 'Y' \n" +
					"    WHEN B.TO_USE_STATUS_CD = '06' AND TO_CHAR(SYSDATE,'YYYY-MM-DD') BETWEEN TO_CHAR(B.APPLY_DT,'YYYY-MM-DD') AND TO_CHAR(B.STOP_DT,'YYYY-MM-DD') THEN 'Y' \n" +
					"   ELSE 'N' \n" +
				   "    END MONTH_YN,A.USER_RAWID \n" +
				   "    FROM USER_MONTH_MST A, USER_MONTH_TRX B \n" +
				   "    WHERE A.ACADEMY_RAWID = :academy_rawid \n" +
				   "    AND A.USER_RAWID=B.USER_RAWID \n" +
				   "    AND A.USER_MONTH_TRX_RAWID=B.RAWID) MO ON MO.USER_RAWID=UM.RAWID ");
				   
				// For A and AT, every student of the academy bound to :rawid is listed, with their
				// 'NC' class names when they have any.
				if(userType.equals("A") || userType.equals("AT")){  //학원관리자, 작은학원관리자
					sql = sql.concat("\n " +
							"LEFT JOIN academy_mst am ON am.rawid = :rawid \n " +
							"LEFT OUTER JOIN class_mst cm ON cm.rawid = cu.class_rawid AND CM.CLASS_KIND_CD = 'NC' \n " +
							"WHERE um.ACADEMY_RAWID = am.rawid" + where1 + where +
							" ORDER BY cm.class_name, um.name");
				} else { //선생님: 본인 담당 클래스만 포함
					// For T and M, the WHERE on CU.CLASS_RAWID keeps only students linked to an
					// 'NC' class whose tutor is :rawid, so students with no class are left out.
					sql = sql.concat("\n left join class_mst cm on cm.tutor_rawid = :rawid AND CM.CLASS_KIND_CD = 'NC' \n " +
							"where CU.CLASS_RAWID = cm.RAWID" + where1 + where + 
							"\n  ORDER BY cm.class_name, um.name");
				}

				// The inner ROW_NUMBER joins up to five class names per student with <br>, so a
				// sixth class is not shown; the outer query sorts by that joined text and name.
				sql = sql.concat( "\n ) order by class_name, name )" );
				
				columnData.put("academy_rawid", academy_rawid);
				columnData.put("rawid", rawid);
				// Only names the query actually uses are bound: user_status_cd only when where1
				// holds the placeholder, and search only when a search term is given.
				if(!user_status_cd.equals("") && !user_status_cd.equals("04")) columnData.put("user_status_cd", user_status_cd);
				if(!search.equals("")) columnData.put("search", search);

				// The open handle is kept on the request so the list JSP can read the "studentMng"
				// rows.
				das.select("studentMng",sql,columnData);

				req.setAttribute("record", das);
				req.setAttribute("recordName", "studentMng");
				req.setAttribute("user_status_cd", user_status_cd);
				req.setAttribute("search",search);
				req.setAttribute("searchType",searchType);
			} catch (Exception e) {
				// Errors are printed and reported through ERROR_MSG, and the request still falls
				// through to the list page below.
				System.out.println("Exception Error File--> StudentManagement.java");
				
				System.out.println(e);
				req.setAttribute("ERROR_MSG", "요청을 처리하는데 에러가 발생하였습니다.");

			}			
		} else {
			req.setAttribute("ERROR_MSG", "이용할 수 없는 메뉴입니다.");
		}
		req.setAttribute("leftmenu", leftmenu);
		forward.setRedirect(false);
		// The template path is used only when the sitemap flag is "Y" and the org code is not
		// "AC"; otherwise the plain list page is used.
		if ( AppConfig.getInstance().getSitemapYN().equals("Y") && !AppConfig.getInstance().getOrgCd().equals("AC") )
			forward.setURL(AppConfig.getInstance().getTemplatePath());
		else
			forward.setURL("/academy/academy_student_l.jsp");
		return forward;
	}

	/**
	 * Each value is trimmed, parsed as a long and turned back into text, so " 0042 " becomes "42"
	 * and a non-numeric value throws NumberFormatException. A null input returns null, and an
	 * empty array returns an empty array.
	 */
	private static String[] toRawids(String[] values) {
		if (values == null) return null;
		String[] ids = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			ids[i] = String.valueOf(Long.parseLong(values[i].trim()));
		}
		return ids;
	}

}
