/*
 * Serves admin requests on student records: it lets through only admin sessions, picks a handler
 * by the "method" parameter and forwards to the JSP mapped to that method. Every handler shares
 * one DAS2 object. Query handlers store result sets in it under set names. The DAS2 itself then
 * goes into request attributes ("record", "record_1", "record2"), and "job_name" or "record_name1"
 * tells the page which set to read. modify and student_move write history rows before changing
 * USER_MST and class links, then close the DAS2. The franchise code and admin id are copied from
 * the session into fields on each call and read later by the handlers.
 */
package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Admin_StudentAction implements Command
{
	/**
	 * Franchise code from the session "f_cd", reset on each execute and placed into the academy
	 * queries of request_academy, getAcademy and getAcademy_1.
	 */
	String f_cd = "";
	/**
	 * Session "rawid" of the logged-in admin, written by modify as MODIFY_USER_RAWID in the status
	 * history row.
	 */
	String admin_rawid = "";

	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	public synchronized ActionForward execute(HttpServletRequest request, HttpServletResponse response)
	{
		ActionForward forward = new ActionForward();		

		HttpSession session = request.getSession();

		// Only user_type "M" passes; a missing attribute also fails, because "M".equals(null) is
		// false, so no database work is done for other users.
		if(!"M".equals(session.getAttribute("user_type")))
		{
			request.setAttribute("ERROR_MSG", "관리자만 이용할 수 있습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		try
		{
			// Must run before any getParameter call, since the encoding only applies to parameters
			// read after it is set.
			request.setCharacterEncoding("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			System.out.println("Location : " + this.getClass().getName());
			request.setAttribute("ERROR_MSG", "처리 중 오류가 발생했습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}

		String methodName = "";

		HashMap<String, String> method = new HashMap<String,String>();
		DAS2 das = null;
		admin_rawid = (String) session.getAttribute("rawid");
		f_cd = (String)session.getAttribute("f_cd");	
		methodName = request.getParameter("method");

		// Several methods share one page, for example getAcademy_m, getAcademy_m1, getUserList_m
		// and student_move all forward to student_list_m.jsp.
		method.put("init", "/admin/student_list.jsp");
		method.put("init_s", "/admin/admin_student_move.jsp");
		method.put("getAcademy", "/admin/student_list_r.jsp");
		method.put("getAcademy_m", "/admin/student_list_m.jsp");
		method.put("getAcademy_m1", "/admin/student_list_m.jsp");
		method.put("getUserList", "/admin/student_list_r.jsp");
		method.put("getUserList_m", "/admin/student_list_m.jsp");
		method.put("modify", "/admin/student_list_r.jsp");
		method.put("student_move", "/admin/student_list_m.jsp");
		method.put("request_academy", "/admin/student_list_r.jsp");
		
		try
		{
			// If creation fails the error is only logged and das stays null for the handler that
			// follows.
			das = new DAS2(AppConfig.getInstance().getDBName());
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "execute");
		}		
		
		// init and init_s load the same lists; only the page they forward to differs.
		if(methodName.equals("init") || methodName.equals("init_s"))
		{
			init(request, das);			
		}
		/********** 학생 산하 검색 *************/
		else if(methodName.equals("request_academy")){
			request_academy(request,das);
		}
		/********** 학생 정보 수정 함수 *************/
		else if(methodName.equals("modify"))
		{
			modify(request, das);
			// Handlers set RESULT_MSG only when they catch an error, so null here means the work
			// finished and the success message is used.
			if(request.getAttribute("RESULT_MSG") == null)
				request.setAttribute("RESULT_MSG", "수정 되었습니다.");	// 수정 완료 메세지
		}
		else if(methodName.equals("student_move"))
		{
			student_move(request, das);
			if(request.getAttribute("RESULT_MSG") == null)
				request.setAttribute("RESULT_MSG", "수정 되었습니다.");	// 수정 완료 메세지
		}
		/********** 학원 정보 검색 *************/
		/** 학원 정보만 뿌려주기 **/
		else if(methodName.equals("getAcademy") || methodName.equals("getAcademy_m"))
		{
			getAcademy(request, das);
			// getAcademy only runs the select; this branch publishes the DAS2 and its set name,
			// unlike getAcademy_1, which sets both itself.
			request.setAttribute("record", das);
			request.setAttribute("job_name", "getAcademy");
		}
		else if(methodName.equals("getAcademy_m1"))
		{
			getAcademy_1(request, das);
			// 두번째 지역 리스트 
		}
		/** 학생 리스트 뿌려주기 **/
		else if(methodName.equals("getUserList") || methodName.equals("getUserList_m"))
		{
			getUserList(request, das);
			request.setAttribute("record", das);
			request.setAttribute("job_name", "getUserList");
		}

		// Passed through for every method so the page can mark its left menu.
		request.setAttribute("leftmenu", request.getParameter("leftmenu"));

		forward.setRedirect(false);
		forward.setURL(method.get(methodName));
		return forward;
	}
	
	/**
	 * 학생 산하 학원 찾기 
	 * @param request
	 * @param das
	 */
	public void request_academy(HttpServletRequest request, DAS2 das){
		
		IHashMap map = new IHashMap();
		String query = "";
		// "aca" searches academies by area within the session franchise and organization, "pran"
		// by the franchise code in sel_fran; any other mode leaves query empty and still calls
		// select.
		String mode = request.getParameter("mode");
		
		if(mode.equals("aca")){ //지역으로 검색 
			String code  =request.getParameter("areaList"); //구분되는 학원 지역 
			query = "SELECT * FROM ( SELECT RAWID, NAME, USER_ID FROM ACADEMY_MST WHERE AREA_CD = :AREA_CD AND FRANCHISE_CD = '"+f_cd+"' AND ORGANIZATION_TYPE_CD = '"+AppConfig.getInstance().getOrgCd()+"'\tORDER BY NAME ASC) ";
			map.put("AREA_CD",code);
		}
		else if(mode.equals("pran")){ //프랜차이즈 검색 
			String fran_value = request.getParameter("sel_fran");
			query = "select * from academy_mst where franchise_cd = :FRAN ";
			map.put("FRAN",fran_value);
		}
		
		try {
			das.select("select_academy", query, map);
			request.setAttribute("record", das); // das 넘김. 
			request.setAttribute("job_name", "select_academy");
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "request_academy");
		}
		

	}
	
	/**
	 * 학생 수정 
	 * @param request
	 * @param das
	 */

	public void modify(HttpServletRequest request, DAS2 das)
	{
		String query = "";

		// The ArrayList feeds positional ? parameters in list order, while the IHashMap feeds the
		// named :parameters of the status check.
		ArrayList<String> map = new ArrayList<String>();
		
		IHashMap map2 = new IHashMap();
		
		
		String user_rawid = request.getParameter("rawid");
		
		try
		{		
			query = "SELECT RAWID FROM USER_MST WHERE RAWID = :user_rawid AND USER_STATUS_CD = :user_status_cd";
			map2.put("user_rawid", request.getParameter("rawid"));
			map2.put("user_status_cd", request.getParameter("user_status_cd"));
			// Returns the user's row only when the stored status already equals the submitted one.
			das.select("checkUserStatus", query, map2);
			
		
			// 상태가 바뀌는 경우에만 이력을 남기고 수강반 정보를 정리한다
			if(!das.next("checkUserStatus"))
			{
				// FROM_USER_STATUS_CD is read from the current USER_MST row, so this insert must
				// run before the UPDATE that overwrites the status.
				query ="INSERT INTO USER_STATUS_TRX " + 
					"(RAWID, USER_RAWID, " +
					"FROM_USER_STATUS_CD, TO_USER_STATUS_CD, CREATE_DT, MODIFY_USER_TYPE, MODIFY_USER_RAWID)" +
					"SELECT " + 
			   		"SEQ_USER_STATUS_TRX.NEXTVAL, RAWID, TO_CHAR(USER_STATUS_CD), " +
			   		"?" +
			   		", SYSDATE, 'M', "+admin_rawid+" " +
					"FROM USER_MST " +
					"WHERE RAWID = ?";
				map.add(request.getParameter("user_status_cd"));
				map.add(request.getParameter("rawid"));
				das.execute("insertStatusTrx", query, map);
				// The same list is reused for every statement, so it is cleared after each execute
				// to keep the parameter count matching the next query.
				map.clear();

				/* 수강반정보 백업 */

				query = "INSERT INTO CLASS_USER_LINK_TRX " + 
						"(RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, " +
						"USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
						"SELECT" + 
						" SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, 1, 'M', 'D', '' " +
						"FROM CLASS_USER_LINK_MST " +
						"WHERE USER_RAWID = ?";
				map.add(user_rawid);
				das.execute("insertClassUserLinkTrx", query, map);
				map.clear();

				query = "DELETE FROM CLASS_USER_LINK_MST" + 
						" WHERE CLASS_KIND_CD = 'NC' AND USER_RAWID = ?";
				map.add(user_rawid);
				das.execute("deleteClassUserLinkMst", query, map);
				map.clear();
			}
			
			query = "UPDATE USER_MST SET NAME = ?, USER_ID = ?, PASSWD = ?, " +
					"USER_STATUS_CD = ?, DEL_YN = ? " +
					"WHERE RAWID = ?";
			
			map.add(request.getParameter("user_name"));
			map.add(request.getParameter("user_id"));
			map.add(request.getParameter("passwd"));
			map.add(request.getParameter("user_status_cd"));
			// Status "02" stores DEL_YN 'Y'; every other status stores 'N'.
			if( request.getParameter( "user_status_cd" ).equals( "02" ) ) 
				map.add("Y");
			else
				map.add("N");
			map.add(request.getParameter("rawid"));
			das.execute("updateUser", query, map);
			
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "modify");
			request.setAttribute("RESULT_MSG", "처리 중 오류가 발생했습니다.");
		}
		finally
		{
			// Runs on success and failure alike; execute only sets the message after this returns.
			das.close();
		}
	}

	/**
	 * 학생 전학
	 * @param request
	 * @param das
	 */
	public void student_move(HttpServletRequest request, DAS2 das)
	{
		String query = "";

		int i=0;
		try
		{
			// Each selected user_id is moved to the academy in ch_academyRawid by four statements
			// run in order.
			String[] user_id = request.getParameterValues("user_id");
		
			for (i=0; i< user_id.length; i++) {
				ArrayList<String> map = new ArrayList<String>();
				// The history row reads the old ACADEMY_RAWID from USER_MST, so it must be written
				// before the UPDATE below changes it.
				query = "INSERT INTO USER_MOVE_TRX (RAWID, USER_RAWID, FROM_ACADEMY_RAWID, TO_ACADEMY_RAWID, CREATE_DT)" +
						"SELECT SEQ_USER_MOVE_TRX.NEXTVAL, RAWID, ACADEMY_RAWID, " +
						"?" +
						", SYSDATE FROM USER_MST WHERE USER_ID = ? " ;
				
				map.add(request.getParameter("ch_academyRawid"));
				map.add(user_id[i]);
				das.execute("insertMoveTrx", query, map);
				map.clear();
	
				query = "UPDATE USER_MST SET ACADEMY_RAWID = ? WHERE USER_ID = ?";
				map.add(request.getParameter("ch_academyRawid"));
				map.add(user_id[i]);

				das.execute("updateUser", query, map);
				
				// NC links are copied with work type 'D' before the delete below removes them.
				query = "INSERT INTO CLASS_USER_LINK_TRX " + 
						"(RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, " +
						"USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
						"SELECT" + 
						" SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, 1, 'A', 'D', '' " +
						"FROM CLASS_USER_LINK_MST " +
						"WHERE CLASS_KIND_CD = 'NC' AND USER_RAWID = (SELECT RAWID FROM USER_MST WHERE USER_ID = ?)";
				map.clear();
				map.add(user_id[i]);
				das.execute("insertTrx", query, map);
				
				query = "DELETE FROM CLASS_USER_LINK_MST" + 
						" WHERE CLASS_KIND_CD = 'NC' AND USER_RAWID =" +
							     "(SELECT RAWID FROM USER_MST WHERE USER_ID = ?)";
				
				// map still holds only user_id from the insert above, matching the delete's single
				// parameter.
				das.execute("delMst", query, map);
			}
			
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "student_move");
			request.setAttribute("RESULT_MSG", "처리 중 오류가 발생했습니다.");
		}
		finally
		{
			das.close();
		}
	}

	
	
	/**
	 * 학생 리스트 디비에서 가져오기
	 * @param request
	 * @param das
	 */
	public void getUserList(HttpServletRequest request, DAS2 das)
	{
		String query = "";
		String academyRawid = request.getParameter("academyRawid");
		
		IHashMap map2 = new IHashMap();
		
		// ROW_NUMBER orders students by name; the LEFT JOINs keep students with no NC class or no
		// coupon, and a student with several matching link or coupon rows appears once per
		// combination.
		query = "SELECT * " + 
				"FROM ( " +
					"SELECT ROW_NUMBER() OVER (ORDER BY NAME) RN, um.RAWID, um.NAME, um.USER_ID, um.PASSWD, um.TELNUM, um.SHELNUM, um.USER_STATUS_CD, cm.CLASS_NAME , UCM.COUPON_TYPE , UCM.CP_APPLY_YN " +
					"FROM USER_MST um " +
					" LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CU.CLASS_KIND_CD = 'NC'" +  
					" LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC'" + 
					" LEFT JOIN  USER_COUPON_MST UCM ON UM.RAWID = UCM.USER_RAWID " +
					"WHERE um.ACADEMY_RAWID = :academyRawid " +
					"AND UM.USER_TYPE_CD = 'S' " +
					"ORDER BY RN) ";
	
		try
		{
			map2.put("academyRawid", academyRawid);
			das.select("getUserList", query, map2);
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "getUserList");
		}
	}

	/**
	 * 전학용으로 두번째 지역의 학원 리스트 가져오기
	 * @param request
	 * @param das
	 */
	public void getAcademy_1(HttpServletRequest request, DAS2 das)
	{
		String query = "";
		String areaCode = request.getParameter("areaList_1");
		
		IHashMap map = new IHashMap();

		// Same query as getAcademy but reads areaList_1, giving the second area's academies for
		// the transfer page.
		query = "SELECT * " + 
				"FROM (" +
					"SELECT RAWID, NAME FROM ACADEMY_MST " +
					"WHERE AREA_CD = :AREA_CD " +
					"AND DEL_YN = 'N' AND FRANCHISE_CD = '"+f_cd+"' AND ORGANIZATION_TYPE_CD = '"+AppConfig.getInstance().getOrgCd()+"'\tORDER BY NAME) ";

		try
		{
			map.put("AREA_CD", areaCode);
			das.select("getAcademy_m1", query, map);
			request.setAttribute("record", das);
			request.setAttribute("job_name", "getAcademy_m1");
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "getAcademy");
		}
	}
	
	/**
	 * 학원 정보 디비에서 가져오기 
	 * @param request
	 * @param das
	 */
	public void getAcademy(HttpServletRequest request, DAS2 das)
	{
		String query = "";
		String areaCode = request.getParameter("areaList");
		
		IHashMap map = new IHashMap();
		
		query = "SELECT * " + 
				"FROM (" +
					"SELECT RAWID, NAME FROM ACADEMY_MST " +
					"WHERE AREA_CD = :AREA_CD " +
					"AND DEL_YN = 'N' AND FRANCHISE_CD = '"+f_cd+"' AND ORGANIZATION_TYPE_CD = '"+AppConfig.getInstance().getOrgCd()+"'\tORDER BY NAME) ";
							
		try
		{
			map.put("AREA_CD", areaCode);
			das.select("getAcademy", query, map);
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "getAcademy");
		}
	}
	
	/**
	 * 지역정보 가져오기
	 * @param request
	 * @param das
	 */
	public void init(HttpServletRequest request, DAS2 das)
	{
		String query = "";
		String orgcd_sc  = "";		
		if(AppConfig.getInstance().getOrgCd().equals("SC"))
			orgcd_sc = " and code_order > 500 "; // SC 조직은 code_order 500 초과 코드만 사용
		
		IHashMap map = new IHashMap();
		
		query = "SELECT * " + 
				"FROM (" +
					"SELECT CODE, NAME FROM CODE_MST " +
						"WHERE CATEGORY = 'AREA' AND USE_YN = 'Y' " +
						"ORDER BY CODE_ORDER) ";
		try
		{
			// The same area query runs twice under two set names so the page can step through two
			// lists on one DAS2; "record" and "record_1" hold the same object.
			das.select("getArea", query, map);
			request.setAttribute("record", das);
			request.setAttribute("job_name", "getArea");
			// 두번째 지역 리스트
			das.select("getArea_1", query, map);
			request.setAttribute("record_1", das);
			
			// orgcd_sc is appended only to this franchise query, so the area lists are never
			// filtered by it.
			query = "select * from code_mst where category = 'FRANCHISE_CD' "+orgcd_sc;
			map.clear();
			das.select("select_fran", query, map);
			
			// record_name1 gives the page the set name for record2, as job_name does for record.
			request.setAttribute("record2", das);
			request.setAttribute("record_name1", "select_fran");
			
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "init");
		}
		
	}
}
