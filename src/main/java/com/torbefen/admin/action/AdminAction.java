/*
 * Serves administrator requests as a Command: execute admits only sessions whose user_type is "M",
 * opens a DAS2 database handle, dispatches on the method request parameter to one handler, and
 * forwards to the JSP mapped to that method name. Handlers either hand the DAS2 handle itself to
 * the page as the record attribute, with a record_name label naming the result set, or put lists
 * and RESULT_MSG or ERROR_MSG messages into the request. Several handlers swap the handle for one
 * returned by a static helper, and a few close it themselves. The f_cd field is reloaded from the
 * session on every call and read by the SMS charge list.
 */
package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;

import com.torbefen.common.AcademyAction;
import com.torbefen.common.ClassAction;
import com.torbefen.common.UserAction;
import com.torbefen.smcall.SMCallManager;
import com.torbefen.smcall.SMCallRunAction;
import com.torbefen.sms.SMSAction;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminAction implements Command{
	
	/**
	 * Set from the session attribute f_cd at the start of each execute call and read only by
	 * sms_appList, which passes it to SMSAction.getChargeList.
	 */
	String f_cd = "";
	
	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res){
		// Only the rejection path calls setRedirect(false); the normal path sets just the URL.
		ActionForward forward = new ActionForward();
		 
		String user_type = "";
		
		//사용자의 요청 정보가 담기게 되는 변수
		String method = req.getParameter("method");
		
		HttpSession session = req.getSession();
		  
		// Maps each method name to the JSP that renders its result and is rebuilt on every call.
		// Several names share a page, e.g. req_academy and req_smcall_list both end at
		// smcall_inquiry_r.jsp.
		HashMap<String, String> method2url = new HashMap<String, String>();
		
		DAS2 das = null;
		
		// Read before the access check, so it is refreshed even for requests that are then
		// rejected.
		f_cd = (String)session.getAttribute("f_cd");
		
		// Label handed to the error printer in the catch block to identify where the exception
		// came from.
		String err_file = "/com/mit/torbefen/admin/action/AdminAction.java";
		user_type = (String)session.getAttribute("user_type");
		
		method2url.put("smcall_init", "/admin/smcall_inquiry.jsp");
		method2url.put("req_academy", "/admin/smcall_inquiry_r.jsp");
		method2url.put("req_smcall_list", "/admin/smcall_inquiry_r.jsp");
		method2url.put("req_approve", "/admin/smcall_inquiry_result.jsp");
		
		method2url.put("academyArea", "/admin/admin_smcall_reserve.jsp");
		method2url.put("req_smcallAcademy", "/admin/admin_smcall_reserve_r.jsp");
		method2url.put("req_callStudent", "/admin/admin_smcall_reserve_r.jsp");
		method2url.put("req_reserveTime", "/admin/admin_smcall_reserve_r.jsp");
		method2url.put("save_reserve", "/admin/admin_smcall_reserve_r.jsp");
		
		method2url.put("use_inquiry", "/admin/admin_smcall_inquiry.jsp");
		
		method2url.put("admin_smcallPresence", "/call/smcall_class_inquiry.jsp");
		method2url.put("admin_getClassList", "/common/makeClassList.jsp");
		method2url.put("req_studentList", "/call/makeSMCallUserList.jsp");
		
		method2url.put("req_enList", "/call/makeEnList.jsp");
		method2url.put("view_write", "/call/call_en_view.jsp");
		
		method2url.put("sms_appList", "/admin/sms_inquiry.jsp");
		method2url.put("sms_req_academy", "/admin/sms_inquiry_r.jsp");
		method2url.put("req_sms_list", "/admin/sms_inquiry_r.jsp");
		
		method2url.put("req_sms_approve", "/admin/sms_inquiry_result.jsp");
		method2url.put("req_smsApprove", "/admin/sms_inquiry_r.jsp");
		
		// A session without user_type gives null here, and "M".equals(null) is false, so such a
		// session is rejected and sent to end_session.jsp with the message.
		if(!"M".equals(user_type)){
			req.setAttribute("ERROR_MSG", "이용할 수 없는 메뉴입니다.");
			forward.setRedirect(false);			
			forward.setURL("/common/end_session.jsp");
			return forward;
		}
		
		try{
			
			// One handle per request, opened on the database named in AppConfig; handlers that
			// leave it in the request rely on it staying open until the JSP reads it.
			das = new DAS2(AppConfig.getInstance().getDBName());
			

			// The branches mostly follow the map, but some names share a handler and still forward
			// to different pages. For example, admin_smcallPresence runs admin_getClassList yet
			// renders smcall_class_inquiry.jsp, and use_inquiry shares getAcademyAreaList with
			// academyArea.
			if(method.equals("smcall_init")){
				
				//SMCall 이용 결과 조회 대상 select박스
				smcall_init(das, req);
				
			}else if(method.equals("req_academy") 
					|| method.equals("sms_req_academy")){
			
				//센터 리스트 ajax
				req_academy(das, req);
				
			}else if(method.equals("req_smcall_list")){
					
				//SMCall 이용 결과 리스트 출력
				req_smcall_list(das, req);
				
			}else if(method.equals("req_approve")){
				
				//SMCall 이용 결과 승인처리 ajax
				req_approve(das, req);
				
			}else if(method.equals("sms_appList")){
				
				//SMS 이용료 조회/승인 
				sms_appList(das, req);
				
			}else if(method.equals("req_smsApprove") || method.equals("req_sms_approve")){	//SMS 가맹점 승인

				// Both names run the same approval, but req_sms_approve forwards to
				// sms_inquiry_result.jsp while req_smsApprove forwards to sms_inquiry_r.jsp.
				req_smsApprove(das, req);
				
			}else if(method.equals("academyArea")
					|| method.equals("use_inquiry")){
				
				//SMCall 보강 신청 센터 지역 리스트 출력
				getAcademyAreaList(das, req);

			}else if(method.equals("req_smcallAcademy")){
				
				//SMCall 보강 신청 지역별 센터 리스트 출력
				getSMCallAcademyList(das, req);
				
			}else if(method.equals("req_callStudent")){
				
				
				//보강 신청 학생 리스트
				req_callStudent(das, req);
				
			}else if(method.equals("req_reserveTime")){
				
				//보강 신청 및 변경 리스트
				req_reserveTime(das, req);
				
			}else if(method.equals("save_reserve")){
				
				//보강 신청 및 변경
				save_reserve(das, req);
				
			}else if(method.equals("admin_smcallPresence")){
				//수업 출결 확인
				admin_getClassList(das, req);
				
			}else if(method.equals("admin_getClassList")){
				//클래스SELECT BOX INTERFACE
				
				admin_getClassList(das, req);
				
			}else if(method.equals("req_studentList")){
				//학생SELECT BOX INTERFACE
				
				admin_getStudentList(das, req);
				
			}else if(method.equals("req_enList")){
				//필기 학생SELECT BOX INTERFACE
				
				req_enList(das, req);
				
			}else if(method.equals("view_write")){
				//필기 내용 확인
				
				view_write(das, req);
				
			}

		}catch (Exception e) {
			// After logging, control falls through to set the forward URL, so the mapped page
			// still renders with whatever attributes were set before the failure.
			Exception_Error_Print.error_print(e, err_file,"AdminAction.java");
		}

		// Passed through so the target page can keep the same left menu state.
		if(req.getParameter("leftmenu") != null){
			req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		}
		
		// The URL is whatever the map holds for the method name; a name with no entry makes get
		// return null.
		forward.setURL(method2url.get(method));
		
		return forward;
	}

	
	
	/********************************************************************************
	 * 필기 내용 확인 View
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void view_write(DAS2 das, HttpServletRequest req){
		
		// Loads the written contents into das under the label view_write. The handle is not closed
		// here because the page reads it through the record attribute.
		UserAction.getEnContents(das, req, "view_write");
		
		req.setAttribute("record", das);
		req.setAttribute("record_name", "view_write");

	}

	
	/********************************************************************************
	 * 필기 학생 리스트 가져오기
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void req_enList(DAS2 das, HttpServletRequest req){
		
		// getParameterValues returns null when no userRawid is sent, and that null is passed to
		// getEnList unchanged.
		String[] user_list = req.getParameterValues("userRawid");
		
		Vector<HashMap<String, String>> enList = new Vector<HashMap<String, String>>();
		
		enList = UserAction.getEnList(das, user_list, null);
		
		// A null result from the helper is the only failure signal; any returned vector, even an
		// empty one, is published as enList.
		if(enList == null){
			req.setAttribute("ERROR_MSG","처리 중 오류가 발생하였습니다.");
		}else{
			req.setAttribute("enList", enList);
		}
		
		// The page receives enList rather than the handle, so the handle is closed here.
		das.close();
		
	}
	

	
	/********************************************************************************
	 * 학생 리스트 가져오기
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void admin_getStudentList(DAS2 das, HttpServletRequest req){
		
		String[] class_list = req.getParameterValues("classRawid");
		
		Vector<HashMap<String, String>> userInfo = null;
		
		// Same pattern as req_enList: null means failure, otherwise the vector goes to the page
		// and the handle is closed.
		userInfo = UserAction.getClassUser_SMCall(das, class_list);
		
		if(userInfo == null){
			req.setAttribute("ERROR_MSG","처리 중 오류가 발생하였습니다.");
		}else{
			req.setAttribute("userInfo", userInfo);
		}
		
		das.close();
		
	}
	
	
	/********************************************************************************
	 * 클래스 리스트 가져오기
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void admin_getClassList(DAS2 das, HttpServletRequest req){
		String academy_rawid = req.getParameter("academyRawid");
		
		// When the configured organisation code is "SC", the getClassList overload with the extra
		// "S" argument is used; otherwise the shorter overload is used. Both request rawid and
		// class_name for academyRawid.
		if(AppConfig.getInstance().getOrgCd().equals("SC")){
			ClassAction.getClassList("M", 1, academy_rawid, 
					"rawid, class_name",
					"getClassList", "S", das);
		}else{
			ClassAction.getClassList("M", 1, academy_rawid, 
					"rawid, class_name",
					"getClassList", das);
		}
		
		// The handle stays open so makeClassList.jsp can read the getClassList result from it.
		req.setAttribute("record", das);
		req.setAttribute("record_name", "getClassList");
		
	}
	
	
	
	
	/********************************************************************************
	 * 보강 수업 등록
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void save_reserve(DAS2 das, HttpServletRequest req){
		
		String call_time_hst_rawid = req.getParameter("callTimeHstRawid");
		String to_time_rawid = req.getParameter("toTime");
		
		// Saves the makeup reservation for the given history row, passing the fixed values "M" and
		// "1" to SMCallRunAction.
		SMCallRunAction.saveReserve(das, call_time_hst_rawid, to_time_rawid, "M", "1");
		
		// An empty toTime is treated as a cancellation and a non-empty one as a new or changed
		// booking; only the message differs here.
		if(to_time_rawid.equals("")){
			req.setAttribute("RESULT_MSG","보강 신청이 취소되었습니다.");
		}else{
			req.setAttribute("RESULT_MSG","보강 신청이 완료되었습니다.");
		}

		
		// Runs after the save so the student list is read again, using academyRawid and week from
		// the same request, and rendered on the same page.
		req_callStudent(das, req);
		
	}
	
	
	
	/********************************************************************************
	 * 보강 신청 및 변경 리스트
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void req_reserveTime(DAS2 das, HttpServletRequest req){
		
		String callTimeHstRawid = req.getParameter("callTimeHstRawid");
		
		// Loads the schedule for one call time history row into das under the label reserveTime.
		SMCallRunAction.getSchedule(das, callTimeHstRawid, "reserveTime");
		
		req.setAttribute("record", das);
		req.setAttribute("record_name", "reserveTime");
		
	}
	
	
	/********************************************************************************
	 * 보강 신청 및 변경 학생 리스트
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void req_callStudent(DAS2 das, HttpServletRequest req){
		
		String academy_rawid = req.getParameter("academyRawid");
		String week = req.getParameter("week");
		
		// The "M" argument matches the admin user type; academyRawid and week pick which students
		// are listed.
		SMCallRunAction.getCallStudent(das, "M", academy_rawid, week, "callStudent");
		
		req.setAttribute("record", das);
		req.setAttribute("record_name", "callStudent");
		
	}
	
	
	
	/********************************************************************************
	 * 센터 리스트
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void getSMCallAcademyList(DAS2 das, HttpServletRequest req){
		
		String area_cd = req.getParameter("area_list");
		
		// area_list carries the selected area code; the matching academies are loaded under
		// select_academy.
		AcademyAction.getAcademyList_smcall(das, area_cd, "select_academy");
		
		req.setAttribute("record", das);
		req.setAttribute("record_name", "select_academy");
		
	}
	
	
	
	/********************************************************************************
	 * 센터 지역 Select Box
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void getAcademyAreaList(DAS2 das, HttpServletRequest req){
		
		// The areas are loaded under the label academyArea, and the page gets the handle as
		// record.
		AcademyAction.getAcademyArea_smcall(das, "academyArea");
		
		req.setAttribute("record", das);
	}

	
	
	/********************************************************************************
	 * 지역코드 가져오기
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void smcall_init(DAS2 das, HttpServletRequest req){
		
		// The parameter is replaced by the handle returned from getAreaList, so the page reads
		// that object; the handle opened in execute is not passed on from here.
		das = AcademyAction.getAreaList("code, name", "select_area");
		
		//Code or Message Set
		req.setAttribute("record", das);
		req.setAttribute("record_name", "select_area");
		
	}
	
	
	
	/********************************************************************************
	 * SMCall 이용 결과 조회 대상 센터 Select Box
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void req_academy(DAS2 das, HttpServletRequest req){
		
		String area_cd = req.getParameter("area_list");
		
		// As in smcall_init, the page gets the handle returned by getAcademyList, filtered by the
		// area code in area_list.
		das = AcademyAction.getAcademyList(area_cd, "rawid, name", "select_academy");
		
		//Code or Message Set
		req.setAttribute("record", das);
		req.setAttribute("record_name", "select_academy");
		
	}
	
	
	
	/********************************************************************************
	 * SMCall 이용 결과 리스트 출력
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void req_smcall_list(DAS2 das, HttpServletRequest req){
		
		String mode = req.getParameter("mode");
		
		String academy_rawid = req.getParameter("academy_rawid");
		
		// mode and academy_rawid are passed unchecked; the returned handle replaces the parameter
		// and holds smcall_inquiry.
		das = SMCallManager.getSMCallList(academy_rawid, mode, "smcall_inquiry");
		
		req.setAttribute("record", das);
		req.setAttribute("record_name", "smcall_inquiry");
		
	}
	
	
	
	/********************************************************************************
	 * SMCall 이용 결과 승인처리
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void req_approve(DAS2 das, HttpServletRequest req){
		
		String pay_trx_rawid = req.getParameter("pay_trx_rawid");
		
		// Only a return value of exactly 1 counts as success; any other value sets ERROR_MSG. The
		// das parameter is not used.
		if(SMCallManager.setSMCallApprove(pay_trx_rawid, "req_approve") == 1){
			req.setAttribute("RESULT_MSG", "승인 되었습니다.");
		}else{
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
		}
		
		
		
		
	}	
	/********************************************************************************
	 * SMS 이용 결과 출력
	 * @param das
	 * @param req
	 ********************************************************************************/
	public void sms_appList(DAS2 das, HttpServletRequest req){
		
		String viewType = "";
		String setMonth = "";
		
		// viewType defaults to an empty string when absent and is echoed back so the page can keep
		// the current filter.
		if(req.getParameter("viewType") != null){
			viewType = req.getParameter("viewType");
		}

		// Without appMonth, the month is the current year and month joined as strings from
		// SimpleCalendar.
		if(req.getParameter("appMonth") != null){
			setMonth = req.getParameter("appMonth");
		}else{
			SimpleCalendar sc = new SimpleCalendar();
			setMonth = sc.getCurrentYear() + sc.getCurrentMonth();
		}
		
		// this.f_cd limits the charge list and was set from the session earlier in the same
		// synchronized execute call.
		das = SMSAction.getChargeList(viewType, setMonth, "select_sms_pay_trx", this.f_cd);
		
		req.setAttribute("record", das);
		req.setAttribute("record_name", "select_sms_pay_trx");
		req.setAttribute("viewType", viewType);
		req.setAttribute("setMonth", setMonth);
	}
	
	/********************************************************************************
	* SMS 가맹점 승인
	* @param  das
	* @param  req
	********************************************************************************/
	public void req_smsApprove(DAS2 das, HttpServletRequest req){
		
		String rawid = req.getParameter("rawid");
		String academy_rawid = req.getParameter("academy_rawid");
		String viewType=""; 
		
		if(req.getParameter("viewType") != null){
			viewType = req.getParameter("viewType");
		}
		
		// Success is a return of exactly 1. Both outcomes report through RESULT_MSG, and viewType
		// is echoed back in either case.
		if(SMSAction.action_smsApprove(rawid, academy_rawid) == 1){
			req.setAttribute("RESULT_MSG", "승인 되었습니다.");
			req.setAttribute("viewType", viewType);
		}else{
			req.setAttribute("RESULT_MSG", "승인 처리 중 오류가 발생하였습니다.");
			req.setAttribute("viewType", viewType);
		}
		
		// Closes the handle opened in execute, since the approval result reaches the page only
		// through messages.
		das.close();
	}
}
