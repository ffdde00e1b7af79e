/*
 * Serves an academy's counseling, homework, SMS and counseling-report screens behind one command
 * entry point. execute reads the logged-in user from the session and resolves the academy id. It
 * then picks work by the "method" request parameter, stores each helper's rows as request
 * attributes, and forwards to the page mapped for that method. The helpers read the instance
 * fields user_rawid, user_type and academy_rawid that execute fills, so execute must run first on
 * the same instance. The list-returning helpers build Oracle SQL with bind placeholders, add
 * values in placeholder order and run it through DAS3.select; on any exception they log it and
 * return the empty list they started with. The two SMS helpers write plain text straight into the
 * response instead.
 */
package com.torbefen.attendance;

import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class CounselingAction implements Command {

	DBRecord row = null;
	IHashMap columnData = new IHashMap();
	Logger logger = Logger.getLogger(this.getClass());	
	/**
	 * SQL text shared by execute and sendMessage; each assignment replaces the previous statement,
	 * and the list helpers use their own local buffers instead.
	 */
	String sql = "";

	/**
	 * Identity of the logged-in user, copied from the session attributes user_id, user_type and
	 * rawid at the start of every execute and read later by the helpers.
	 */
	String user_id = "";
	String user_type = "";
	String user_rawid = "";
	/**
	 * Academy that scopes the queries: for user types T and AT it is looked up in tutor_mst, for
	 * every other type it equals user_rawid.
	 */
	String academy_rawid = "";
    /**
     * Printed to the console alongside encoding and dispatch errors in execute.
     */
    String fileName = "com.torbefen.attendance.CounselingAction.java";
    /**
     * Maps each screen's method value to the JSP that execute forwards to; refilled on every
     * request.
     */
    HashMap<String,String> method2url = new HashMap<String,String>();
	
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res){	
		
		try{
			// Must run before any getParameter call, or the parameter values would already be
			// decoded with the container's default charset.
			req.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e){
			System.out.println("utf-8 is not supported!!");
			System.out.println("Error File Name --> "+ fileName);
		}
		
		ActionForward forward = new ActionForward();	
		DAS3 das = null;
		
		// put replaces an existing key, so refilling on each request keeps the map at these
		// thirteen entries. year_report_class has a page here but no query branch below, so it
		// forwards without any row attribute.
		method2url.put("attendMng", "/attendance/attendanceMng.jsp");
		method2url.put("counselingHis", "/counseling/counselingHis.jsp");
		method2url.put("counselingSendList", "/counseling/counselingSendList.jsp");
		method2url.put("counselingTutorList", "/counseling/counselingTutorList.jsp");
		method2url.put("smcallHis", "/counseling/smcallHis.jsp");
		method2url.put("homeworkHis", "/counseling/homeworkHis.jsp");
		method2url.put("report_tutor", "/counseling/tutor_graph.jsp");
		method2url.put("report_class", "/counseling/class_graph.jsp");
		method2url.put("report_student", "/counseling/student_graph.jsp");
		method2url.put("year_report_class", "/counseling/year_report_class.jsp");
		method2url.put("report_class_year", "/counseling/report_class_year.jsp");
		method2url.put("report_user_year", "/counseling/report_user_year.jsp");
		method2url.put("user_year_graph", "/counseling/user_year_graph.jsp");
		
		HttpSession session = req.getSession();

		// A request with no method parameter makes the first method.equals below throw; the catch
		// prints it and the forward then receives the null lookup for a null key.
		String method = req.getParameter("method");
		user_rawid   =  (String) session.getAttribute("rawid");
		user_id   =  (String) session.getAttribute("user_id");
		user_type =  (String) session.getAttribute("user_type");
		
		String start_dt = req.getParameter("start_date");
		String end_dt = req.getParameter("end_date");
		String code = req.getParameter("part");
		String user_name = req.getParameter("stu_search");
	
		// Checked before any database work, so a session without a user type never opens a DAS3.
		if(user_type == null){
			// 로그인 안했을경우
			forward.setRedirect(false);			
			forward.setURL("/common/end_session.jsp");
			return forward;
		}

		try {
			// One data-access object is shared by all helpers for this request, except
			// sendMessage, which opens its own.
			das = new DAS3(AppConfig.getInstance().getDBName());
				
			LinkedList rowset = new LinkedList() ;
			LinkedList<String> dataList = new LinkedList<String>();
		
			// Tutor accounts belong to an academy, so its rawid is read from tutor_mst.
			// rowset.get(0) needs a matching row; with none it throws, the catch below handles it,
			// and no helper runs.
			if(user_type.equals("T") || user_type.equals("AT")){
				sql = "SELECT academy_rawid FROM tutor_mst WHERE rawid = ? ";
				dataList.add(user_rawid);
				rowset  =  das.select(null, sql, dataList);
				LinkedHashMap  temp  =  (LinkedHashMap)rowset.get(0);
				academy_rawid = (String) temp.get("academy_rawid");
			}else{
				academy_rawid = user_rawid;
			}
			
			// These are separate if statements, not an else-if chain; the method values are
			// distinct, so at most one branch runs per request.
			if(method.equals("attendMng")) req.setAttribute("rowset", classList(forward, req, das));
			if(method.equals("counselingHis")) req.setAttribute("rowset", counselingHis(forward, req, das));
			if(method.equals("smcallHis")) req.setAttribute("rowset", smcallHis(forward, req, das));
			// Both helpers parse reserve_date on their own and each sets the enquiry_mm attribute
			// to the same month.
			if(method.equals("homeworkHis")) {
				req.setAttribute("enquiry_user", homeworkHis_user(forward, req, das));
				req.setAttribute("calendar_list", homeworkHis_cal(forward, req, das));
			}
			if(method.equals("counselingSendList")) req.setAttribute("rowset", counselingSendList(forward, req, das, start_dt, end_dt, code, user_name));
			// These two write their plain-text answer straight into the response; their return
			// values still land in the rowset attribute, and with no method2url entry the forward
			// URL is null.
			if(method.equals("remainSms")) req.setAttribute("rowset", remainSms(forward, req, res, das));
			if(method.equals("sendMessage")) req.setAttribute("rowset", sendMessage(forward, req, res, das));
			
			// Eight separate queries are run, each limited to the logged-in tutor through the
			// user_rawid field.
			if(method.equals("counselingTutorList")){
				req.setAttribute("class", counselingTutorList(forward, req,  das, "class")); // 강사소속반
				req.setAttribute("user_cnt", counselingTutorList(forward, req,  das, "user_cnt")); // 강사소속 학생
				// Rows for new contacts come first, and rows for existing students with the status
				// codes filtered in counselingTutorList follow in the same list.
				LinkedList new_list = counselingTutorList(forward, req,  das, "new_y"); // 학생동향
				new_list.addAll(counselingTutorList(forward, req,  das, "new_n")); // 학생동향
				req.setAttribute("new_list", new_list);
				req.setAttribute("counseling_cnt", counselingTutorList(forward, req,  das, "counseling_cnt")); // 상담건수
				req.setAttribute("type", counselingTutorList(forward, req,  das, "type")); // 상담형태
				req.setAttribute("kind", counselingTutorList(forward, req,  das, "kind")); // 상담종류
				req.setAttribute("short", counselingTutorList(forward, req,  das, "short")); // 상담유형
			}
			
			// Each report screen maps to a chartList query kind. report_user_year reuses the
			// "user" kind under a different attribute name, and user_year_graph uses "user_year".
			if(method.equals("report_tutor")){
				req.setAttribute("tutor", chartList(forward, req,  das, "tutor"));
			}
			
			if(method.equals("report_class")){
				req.setAttribute("class", chartList(forward, req,  das, "class"));
			}
			
			if(method.equals("report_student")){
				req.setAttribute("user", chartList(forward, req,  das, "user"));
			}
			
			if(method.equals("report_class_year")){
				req.setAttribute("class_year", chartList(forward, req,  das, "class_year"));
			}
			
			if(method.equals("report_user_year")){
				req.setAttribute("user_year", chartList(forward, req,  das, "user"));
			}
			
			if(method.equals("user_year_graph")){
				req.setAttribute("user_year2", chartList(forward, req,  das, "user_year"));
			}
	
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("Exception Error!! FileName --> "+fileName);	
		}
		// The page is chosen only by the method value, whether or not the queries succeeded.
		forward.setURL(method2url.get(method));
		forward.setRedirect(false);			
		return forward;
	}
	
	/**
	 * Returns one summary row for a student in one class for the month of reserve_date. It gives
	 * counts and truncated average progress for homework dated before today and from today on,
	 * plus the total count and earned study points.
	 */
	public LinkedList homeworkHis_user(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		String rawid = CommonUtil.voidNull(req.getParameter("user_rawid"));
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String date = CommonUtil.voidNull(req.getParameter("reserve_date"));
		
		String enquiry_mm = "";
		
		// Keeps the first two dash-separated parts, so "YYYY-MM-DD" becomes "YYYY-MM". A non-empty
		// value without a dash makes date1[1] throw here, outside the try, and the error reaches
		// execute's catch. An empty value leaves enquiry_mm empty, and "-01" is bound below.
		if(!date.equals("")){
			String[] date1 = date.split("-");
			enquiry_mm = date1[0] + "-" + date1[1];
			req.setAttribute("enquiry_mm", enquiry_mm);
		}else{
			enquiry_mm = "";
		}
		
		try {
			query.append("/* use:WEB; method-name:"+getClass().getName()+" 숙제내역1 */");
			query.append("\n	SELECT CU.CLASS_RAWID, CM.CLASS_NAME, CU.USER_RAWID, UM.NAME USER_NAME, UM.USER_ID	");
			query.append("\n	, NVL(EARN_POINT, 0) EARN_POINT	");
			query.append("\n	, NVL(PASS_CNT, 0) PASS_CNT	");
			query.append("\n	, NVL(SUM_PASS_PROGRESS, 0) SUM_PASS_PROGRESS	");
			query.append("\n	, NVL(NOT_PASS_CNT, 0) NOT_PASS_CNT	");
			query.append("\n	, NVL(SUM_NOT_PASS_PROGRESS, 0) SUM_NOT_PASS_PROGRESS	");
			query.append("\n	, NVL(TOTAL_CNT, 0) TOTAL_CNT	");
			// Integer average progress of the homework dated before today. For example, progress
			// 80 and 95 gives TRUNC(175 / 2) = 87. If the student has no homework that month, the
			// left join finds no row and PASS_CNT is null rather than 0, so the CASE takes the
			// ELSE branch and yields null.
			query.append("\n	, CASE	");
			query.append("\n	     WHEN PASS_CNT = 0 THEN 0	");
			query.append("\n	     ELSE TRUNC(SUM_PASS_PROGRESS / PASS_CNT) 	");
			query.append("\n	END PASS_AVG	");
			query.append("\n	, CASE	");
			query.append("\n	     WHEN NOT_PASS_CNT = 0 THEN 0	");
			query.append("\n	     ELSE TRUNC(SUM_NOT_PASS_PROGRESS / NOT_PASS_CNT)	");
			query.append("\n	END NOT_PASS_AVG	");
			query.append("\n	FROM CLASS_USER_LINK_MST CU	");
			query.append("\n	INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID	");
			query.append("\n	INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID	");
			// Subquery A totals homework per class and student. Rows whose SUBJECT_DT is before
			// today's "YYYY-MM-DD" count as passed, and rows dated today or later count as not
			// passed.
			query.append("\n	LEFT JOIN (	");
			query.append("\n	    SELECT UH.CLASS_RAWID, UH.USER_RAWID	");
			query.append("\n	    , SUM(	");
			query.append("\n	        CASE	");
			query.append("\n	            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1	");
			query.append("\n	            ELSE 0	");
			query.append("\n	        END	");
			query.append("\n	    ) PASS_CNT	");
			query.append("\n	    , SUM (	");
			query.append("\n	        CASE	");
			query.append("\n	            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS	");
			query.append("\n	            ELSE 0	");
			query.append("\n	        END	");
			query.append("\n	    ) SUM_PASS_PROGRESS	");
			query.append("\n	    , SUM (	");
			query.append("\n	        CASE	");
			query.append("\n	            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 	");
			query.append("\n	            ELSE 0	");
			query.append("\n	        END	");
			query.append("\n	    ) NOT_PASS_CNT	");
			query.append("\n	    , SUM (	");
			query.append("\n	        CASE	");
			query.append("\n	            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS	");
			query.append("\n	            ELSE 0	");
			query.append("\n	        END	");
			query.append("\n	    ) SUM_NOT_PASS_PROGRESS	");
			// The left join keeps homework rows that have no study record; their STUDY_POINT is
			// null, and SUM skips it.
			query.append("\n	    , COUNT(UH.RAWID) TOTAL_CNT, SUM(US.STUDY_POINT) EARN_POINT	");
			query.append("\n	    FROM CLASS_USER_LINK_MST CU	");
			// The window starts on the first day of the month and ends on the first day of the
			// next month. The upper bound is excluded. The unformatted TO_DATE depends on the
			// session date format accepting "YYYY-MM-01".
			query.append("\n	    INNER JOIN USER_HOMEWORK_TRX UH ON  UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < ADD_MONTHS(TO_DATE(?), 1) ");
			query.append("\n	    AND UH.DEL_YN = 'N' AND UH.CLASS_RAWID = CU.CLASS_RAWID AND UH.USER_RAWID = CU.USER_RAWID	");
			query.append("\n	    LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID	");
			// The inner filter narrows the aggregation to the one student before grouping, and the
			// outer WHERE then picks the class and the academy.
			query.append("\n	    WHERE CU.USER_RAWID = ?	");
			query.append("\n	    GROUP BY UH.CLASS_RAWID, UH.USER_RAWID	");
			query.append("\n	) A ON A.CLASS_RAWID = CU.CLASS_RAWID AND A.USER_RAWID = CU.USER_RAWID	");
			query.append("\n	   WHERE CU.USER_RAWID = ?	");
			query.append("\n	   AND CU.CLASS_RAWID = ?	");
			query.append("\n	   AND CM.ACADEMY_RAWID = ?	");
			query.append("\n	ORDER BY CM.CLASS_NAME, UM.NAME, UM.USER_ID	");
			
			// Binds the six placeholders in order: month start twice for the window bounds, the
			// student for the inner and outer filters, then the class and the academy.
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm + "-01");
			dataList.add(rawid);
			dataList.add(rawid);
			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			
			rowset  =  das.select(null, query.toString(), dataList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}
	
	/**
	 * Returns one row per calendar day of the reserve_date month for a student in one class. Each
	 * row holds the homework count, truncated average progress, the number of items at progress
	 * 100, and the weekday number.
	 */
	public LinkedList homeworkHis_cal(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		String rawid = CommonUtil.voidNull(req.getParameter("user_rawid"));
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String date = CommonUtil.voidNull(req.getParameter("reserve_date"));
		
		String enquiry_mm = "";
		
		// Same month parsing as homeworkHis_user, with the same failure outside the try when the
		// value has no dash.
		if(!date.equals("")){
			String[] date1 = date.split("-");
			enquiry_mm = date1[0] + "-" + date1[1];
			req.setAttribute("enquiry_mm", enquiry_mm);
		}else{
			enquiry_mm = "";
		}
	
		
		try {
			query.append("/* use:WEB; method-name:"+getClass().getName()+" 숙제내역2 */");
			query.append("\n	SELECT DISTINCT CU.USER_RAWID, CU.CLASS_RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID,	");
			query.append("\n	TO_CHAR(CAL.DATES, 'YYYY-MM-DD') DATES,	");
			query.append("\n	COUNT(UH.RAWID) DAY_CNT,	");
			// On a day with no homework SUM is null, so the division gives null, and NVL turns it
			// into 0. With progress 100 and 50 on one day the result is TRUNC(150 / 2) = 75.
			query.append("\n	NVL(TRUNC(SUM(UH.PROGRESS) /	");
			query.append("\n	COUNT(UH.RAWID)), 0) DAY_PROGRESS,	");
			query.append("\n	SUM(	");
			query.append("\n	    CASE	");
			query.append("\n	        WHEN UH.PROGRESS = ? THEN 1	");
			query.append("\n	        ELSE 0	");
			query.append("\n	    END	");
			query.append("\n	) COMP_CNT,	");
			// The 'D' format gives the weekday number, and the day counted as 1 follows the
			// session's NLS territory setting.
			query.append("\n	TO_CHAR(CAL.DATES, 'D') DAY_INT	");
			query.append("\n	FROM CLASS_USER_LINK_MST CU	");
			query.append("\n	INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID	");	
			query.append("\n	INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID 	");
			// CAL's only column is DATES, and a natural join matches same-named columns. Where
			// none are shared, every generated day pairs with each class-link row, so days without
			// homework still appear.
			query.append("\n	NATURAL JOIN (	");
			// Appends LEVEL to the "YYYY-MM-" prefix to build each day, and stops at the day
			// number of LAST_DAY. A 30-day month yields LEVEL 1 to 30, so 30 dates. This depends
			// on the session date format accepting a value such as "YYYY-MM-1".
			query.append("\n	    SELECT TO_DATE(?||LEVEL) DATES FROM DUAL	");
			query.append("\n	    CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD')	");
			query.append("\n	) CAL	");
			query.append("\n	LEFT JOIN USER_HOMEWORK_TRX UH ON UH.USER_RAWID = CU.USER_RAWID	");
			// The upper bound is inclusive here, but the equality with CAL.DATES on the next line
			// already limits matches to days of the month.
			query.append("\n	AND UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT <= ADD_MONTHS(TO_DATE(?), 1)	");
			query.append("\n	AND UH.DEL_YN = ? AND UH.SUBJECT_DT =  CAL.DATES AND UH.USER_RAWID = ?	");
			query.append("\n	WHERE CU.USER_RAWID = ?	");	
			query.append("\n	AND CU.CLASS_RAWID = ?	");	
			query.append("\n	AND CM.ACADEMY_RAWID = ?	");
			query.append("\n	GROUP BY CU.USER_RAWID, CU.CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES	");	
			query.append("\n	ORDER BY CM.CLASS_NAME, UM.NAME, UM.USER_ID, DATES	");
			
			// Binds the ten placeholders in order: 100 for COMP_CNT, the "YYYY-MM-" prefix for the
			// day generator, month start for LAST_DAY, month start twice for the window, "N" for
			// DEL_YN, the student twice, then the class and the academy.
			dataList.add("100");
			dataList.add(enquiry_mm + "-");
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm + "-01");
			dataList.add("N");
			dataList.add(rawid);
			dataList.add(rawid);
			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			
			rowset  =  das.select(null, query.toString(), dataList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}
	
	/**
	 * Sends one SMS per phone number in ck_phone_list and logs it in sms_academy_trx and
	 * sms_user_trx. It also lowers the academy's remaining count and writes a single text reply.
	 * The rawid, name and phone lists are comma-separated and are read position by position, so
	 * they must line up.
	 */
	public int sendMessage(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		int result = 0;
		LinkedList rowset = new LinkedList() ;
		LinkedList<String> dataList = new LinkedList<String>();

		String receive_type = CommonUtil.voidNull(req.getParameter("receive_type"));
		String ck_send_rawid_list = req.getParameter("ck_send_rawid_list");
		String ck_send_name_list = req.getParameter("ck_send_name_list");
		String ck_phone_list = req.getParameter("ck_phone_list");
		String msg = req.getParameter("content");
		String[] call_list = CommonUtil.split(ck_phone_list, ",");
		String receive_number = req.getParameter("receive_number");
		String reservation_time = req.getParameter("reservation_time");
		
		String [] send_rawid= CommonUtil.split(ck_send_rawid_list, ",");
		String [] send_names= CommonUtil.split(ck_send_name_list, ",");
		String send_type = "0";
		String send_day = "";
		String send_day2 = "";
		String make_send_num = "";
		int sms_academy_rawid = 0;
		String select_receiver = "";
		ArrayList<IHashMap> receiver_list = new ArrayList<IHashMap>();
		IHashMap receiver = new IHashMap();
		Connection conn = null;

		// Builds "name^phone|" per recipient, and the last "|" is then cut off, so names A and B
		// with phones 1 and 2 give "A^1|B^2". An empty name list makes substring(0, -1) throw
		// before the try, and the phone list must be at least as long as the name list.
		for(int i=0; i<send_names.length; i++){
			make_send_num += (send_names[i].trim() + "^" + call_list[i].trim() + "|");
		}
		
		make_send_num = make_send_num.substring(0, make_send_num.length()-1);
		
		try{
		// Opens a fresh DAS3 in place of the one passed in, and that object runs the transaction
		// below.
		das = new DAS3(AppConfig.getInstance().getDBName());
		// The reply is one short plain-text message, so caching is disabled and the page reads it
		// directly.
		res.setContentType("text/text;charset=UTF-8");
		res.setCharacterEncoding("UTF-8");
		res.setHeader("Cache-control", "no-cache");
		PrintWriter out = res.getWriter();
		
			// [1] 보내기전 잔액이 남아 있는지 체크한다.
			sql = "SELECT SUM(REMAIN_COUNT) cnt FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = " + academy_rawid + " AND DEL_YN = 'N' ";
			// academy_rawid is placed directly in the text, so dataList is still empty for this
			// select and the sequence select after it.
			rowset  =  das.select(null, sql, dataList);
			int cnt = 0;
			if(rowset.size() > 0){
				LinkedHashMap  temp  =  (LinkedHashMap)rowset.get(0);
				// A null sum comes back as an empty string, the same way remainSms reads it, and
				// counts as zero remaining.
				if(CommonUtil.voidNull(temp.get("cnt").toString()).equals("")){
					cnt = 0;
				}else{
					cnt = Integer.parseInt(temp.get("cnt").toString());
				}
			}
			
			// With 5 remaining and 3 phones the send goes ahead; with 2 remaining and 3 phones the
			// shortage message is returned and nothing is written.
			if(cnt == 0){
				out.write("SMS 발송 횟수를 모두 소진하였습니다.");
				out.close();
			}else if(cnt < call_list.length){
				out.write("남은 SMS 횟수가 부족합니다.");
				out.close();
			}else{
			
				// [2] 남겨야하는 정보하나씩 넣고
				sql = "SELECT SEQ_SMS_ACADEMY_TRX.nextval RAWID FROM DUAL";
				// The sequence value is taken before the transaction so that the same id links the
				// master log row and every per-recipient row.
				rowset  =  das.select(null, sql, dataList);
				if(rowset.size() > 0){
					LinkedHashMap  temp  =  (LinkedHashMap)rowset.get(0);
					sms_academy_rawid = Integer.parseInt(temp.get("rawid").toString());
				}
				
				// Every write from here to the commit uses conn, so the log insert, the send
				// batch, the per-recipient rows and the count update are committed or rolled back
				// together.
				conn = das.beginTrans();
				sql = "INSERT INTO sms_academy_trx (rawid, academy_rawid, call_count, send_dt, send_msg, sender_rawid, user_type, create_dt) VALUES (?, ?, ?, sysdate, ?, ?, ?, sysdate)";
				dataList.add(Integer.toString(sms_academy_rawid)); // 아카데미 로그 pk
				dataList.add(academy_rawid);
				dataList.add(Integer.toString(call_list.length));
				dataList.add(msg); // 내용
				dataList.add(user_rawid);
				dataList.add(user_type);
				das.execute(conn, sql, dataList);
				
				// [3] 실제 보내고
				LinkedList<LinkedHashMap<String, String>> em_tran_list = new LinkedList<LinkedHashMap<String, String>>();
				// One EM_TRAN row per phone number. Each row carries the message, the callback
				// number from receive_number, and the sender's id and type, and all rows go in one
				// batch.
				for (int i = 0; i < call_list.length; i++) {
					LinkedHashMap<String, String> em_tran_map = new LinkedHashMap<String, String>();
					
					em_tran_map.put("TRAN_PR+EM_TRAN_PR.NEXTVAL", null);
					em_tran_map.put("TRAN_PHONE", call_list[i]);// 수신자
					em_tran_map.put("TRAN_CALLBACK", receive_number);// 발신자
					em_tran_map.put("TRAN_STATUS", "1");
					em_tran_map.put("TRAN_DATE+SYSDATE", null);
					em_tran_map.put("TRAN_MSG", msg);
					em_tran_map.put("TRAN_TYPE", "4");
					em_tran_map.put("TRAN_ETC1", send_names[i]); // 실제 보내는 명단 학생 or 학부모
					em_tran_map.put("TRAN_ETC2", user_id); // 보낸사람 id
					em_tran_map.put("TRAN_ETC3", user_type); // 보낸사람 type

					em_tran_list.add(em_tran_map);
				}
				das.batchInsert(conn, "EM_TRAN",em_tran_list);

				// [4] 보낸 내용을 삽입하는데
				for(int i=0; i<send_names.length; i++){
					// A new list per statement, because the bindings must be exactly the three
					// values for this insert and not keep the previous ones.
					dataList = new LinkedList<String>();
					sql = "INSERT INTO sms_user_trx (rawid, sms_academy_trx_rawid, user_rawid, call_number, create_dt) VALUES (SEQ_SMS_USER_TRX.nextval, ?, ?, ?, sysdate)";
					dataList.add(Integer.toString(sms_academy_rawid));
					dataList.add(send_rawid[i]);
					dataList.add(call_list[i]);

					das.execute(conn, sql, dataList);
				}

				// [5] 최종적으로 잔액업데이트 하고
				dataList = new LinkedList<String>();
				// Subtracts the recipient count from every sms_academy_mst row of the academy, so
				// a row with 10 left and 3 phones ends with 7.
				sql = "UPDATE sms_academy_mst SET remain_count = remain_count - " + call_list.length + ",LAST_DT = sysdate WHERE academy_rawid = " + academy_rawid;
				das.execute(conn, sql, dataList);

				das.commit(conn);

				out.write("성공적으로 발송되었습니다");
				out.close();
			}

		}catch (Exception e) {
			// Undoes whatever ran on conn, then tries to write the generic error text to the
			// response.
			das.rollback(conn);
			logger.error(e.getMessage(), e);
			try{
				res.getWriter().write("SMS 발송 중 오류가 발생하였습니다.");
			}catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}

		// The outcome is reported to the client as text only; the value returned is 0 on every
		// path.
		return result;
	}

	/**
	 * Writes the academy's remaining SMS count as plain text, and "0" when the sum is empty.
	 */
	public LinkedList remainSms(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das){	
		LinkedList rowset = new LinkedList() ;
		LinkedList<String> dataList = new LinkedList<String>();			
		StringBuffer query = new StringBuffer(32);	
		
		try {
			query.append("/* use:WEB; method-name:"+getClass().getName()+" SMS잔여 */");			
			query.append("\n       SELECT SUM(remain_count) remain_count, TO_CHAR(sysdate, 'yyyy-mm-dd') to_day    ");			
			query.append("\n        FROM sms_academy_mst   ");			
			query.append("\n       WHERE academy_rawid = ? AND DEL_YN = 'N' ");			
			
			dataList.add(academy_rawid); 
			rowset  =  das.select(null, query.toString(), dataList);
			// The headers are set before getWriter so that the text body uses UTF-8.
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
			PrintWriter out = res.getWriter();
			// SUM without GROUP BY always returns exactly one row, so get(0) is present even when
			// the academy has no SMS rows. The sum is then null, which is read as "".
			LinkedHashMap temp = (LinkedHashMap)rowset.get(0);
			out.write(temp.get("remain_count").equals("") ? "0" : temp.get("remain_count").toString());
			out.close();
		} catch (Exception e) {			
			logger.error(e.getMessage(), e);
		}		
		return rowset;
	}
	
	/**
	 * Lists a student's call and video purchases created in the last three months, filtered by
	 * call_type_cd when given. Each row carries the tutors, call counts, books and a derived
	 * status.
	 */
	public LinkedList smcallHis(ActionForward forward, HttpServletRequest req, DAS3 das){	
		LinkedList rowset = new LinkedList() ;
		LinkedList dataList = new LinkedList();			
		StringBuffer query = new StringBuffer(32);	
		
		String call_type_cd = req.getParameter("call_type_cd");
		String rawid = req.getParameter("user_rawid");
		
		try {
			
			query.append("/* use:WEB; method-name:"+getClass().getName()+" 상담이력 */");
			query.append("\n	SELECT ROW_NUMBER() OVER (ORDER BY SP.RAWID ) NO, SP.RAWID,	");
			query.append("\n	CASE WHEN SP.CALL_TYPE_CD ='V' THEN 'SM 화상'	");
			query.append("\n		 WHEN SP.CALL_TYPE_CD = 'P' THEN 'SM CALL'	");
			query.append("\n		 END CALL_TYPE_CD,	");
			query.append("\n	TO_CHAR(SP.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, TO_CHAR(SP.START_DT,'YYYY-MM-DD') START_DT, TO_CHAR(SP.END_DT,'YYYY-MM-DD') END_DT,	");
			query.append("\n	TU.TUTOR_NAME, SU.USER_RAWID, UM.NAME, CM.CLASS_NAME, SP.SCALL_PRODUCT_RAWID, SP.DEL_YN,	");
			// The CASE takes the first true branch, so a deleted purchase always gets the first
			// label. Otherwise payment state and dates pick the label, where CREATE_DT + 3/24
			// means three hours after creation in Oracle date arithmetic.
			query.append("\n	CASE WHEN SP.DEL_YN = 'Y' THEN '취소'	");
			query.append("\n		 WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) < SYSDATE THEN '입금만료'	");
			query.append("\n	   	 WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강종료'	");
			query.append("\n		 WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.START_DT < SYSDATE AND SP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강중'	");
			query.append("\n		 WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN '입금대기'	");
			query.append("\n		 WHEN SP.PAY_YN = 'Y' AND SP.START_DT > SYSDATE THEN '입금완료' END STATUS,	");
			query.append("\n	CNT.RE_CALL, CNT.CALL_CNT,BK.BOOKS	");
			query.append("\n		FROM SCALL_PAY_TRX SP	");
			query.append("\n		INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID	");
			query.append("\n		INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID	");
			query.append("\n		INNER JOIN CLASS_MST CM ON CM.RAWID = SU.CLASS_RAWID	");
			query.append("\n		LEFT OUTER JOIN(	");
			// Numbers each purchase's distinct tutors by tutor id and joins up to five names with
			// "<BR>", so RN 1 and 2 give "name1<BR>name2". Tutors beyond the fifth are not
			// included.
			query.append("\n\t\t\tSELECT RAWID, MAX(DECODE(RN, 1, TUTOR_NAME)) || MAX(DECODE(RN, 2, '<BR>'||TUTOR_NAME)) || MAX(DECODE(RN, 3, '<BR>'||TUTOR_NAME)) ||     MAX(DECODE(RN, 4, '<BR>'||TUTOR_NAME)) ||MAX(DECODE(RN, 5, '<BR>'||TUTOR_NAME)) TUTOR_NAME\t");
			query.append("\n			FROM ( 	");
			query.append("\n					SELECT SP.RAWID, SP.TUTOR_NAME, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TUTOR_RAWID) RN	");
			query.append("\n						FROM (	");
			query.append("\n							SELECT DISTINCT SP.RAWID,ST.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME	");
			query.append("\n								FROM SCALL_PAY_TRX SP   ");
			query.append("\n								INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID	");
			query.append("\n								INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID	");
			query.append("\n								WHERE BOOKING_YN = 'N' AND START_YN = 'Y'	");
			query.append("\n							UNION ALL	");
			query.append("\n							SELECT DISTINCT SP.RAWID,SBT.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME	");
			query.append("\n								FROM SCALL_PAY_TRX SP	");
			query.append("\n								INNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID	");
			query.append("\n								INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=SBT.SCALL_TUTOR_RAWID	");
			query.append("\n								WHERE BOOKING_YN = 'Y' AND START_YN = 'Y' ) SP	");
			query.append("\n				) GROUP BY RAWID	");
			query.append("\n		)TU ON TU.RAWID = SP.RAWID	");
			// CNT counts started time rows per purchase, and RE_CALL counts those with CALL_YN
			// 'Y'. Because this is an inner join, a purchase with no started time rows does not
			// appear in the list.
			query.append("\n		INNER JOIN (	");
			query.append("\n			SELECT RAWID, SUM(DECODE(CALL_YN,'Y',1,0)) RE_CALL,COUNT(*) CALL_CNT	");
			query.append("\n				FROM (	");
			query.append("\n					SELECT SP.RAWID, CALL_DT,CALL_YN	");
			query.append("\n						FROM SCALL_PAY_TRX SP	");
			query.append("\n						INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID	");
			query.append("\n						WHERE BOOKING_YN = 'N' AND START_YN = 'Y'	");
			query.append("\n					UNION ALL	");
			query.append("\n					SELECT SP.RAWID, CALL_DT,CALL_YN	");
			query.append("\n						FROM SCALL_PAY_TRX SP	");
			query.append("\n						INNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID	");
			query.append("\n						WHERE BOOKING_YN = 'Y' AND START_YN = 'Y'	");
			query.append("\n				) GROUP BY RAWID	");
			query.append("\n			)CNT ON CNT.RAWID = SP.RAWID	");
			query.append("\n		LEFT OUTER JOIN(	");
			// LISTAGG used as an analytic function repeats the joined "BOOK (LEVEL)" text on every
			// row, and DISTINCT collapses that to one row per purchase.
			query.append("\n			SELECT DISTINCT SCALL_PAY_TRX_RAWID, LISTAGG(BOOK_LEVEL,',') OVER(PARTITION BY SCALL_PAY_TRX_RAWID) AS BOOKS FROM(	");
			query.append("\n				SELECT SCALL_PAY_TRX_RAWID, BOOK_NAME ||' ('|| LEVEL_CD ||')' BOOK_LEVEL	");
			query.append("\n					FROM (	");
			query.append("\n						SELECT DISTINCT BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, ST.SCALL_PAY_TRX_RAWID	");
			query.append("\n							FROM SCALL_TIME_TRX ST	");
			query.append("\n							INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID	");
			query.append("\n							INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID	");
			query.append("\n							INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD	");
			query.append("\n							WHERE SP.BOOKING_YN = 'N' AND START_YN = 'Y'	");
			query.append("\n						UNION ALL	");
			query.append("\n						SELECT DISTINCT BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, ST.SCALL_PAY_TRX_RAWID	");
			query.append("\n							FROM SCALL_BOOKING_TIME_TRX ST	");
			query.append("\n							INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID	");
			query.append("\n							INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID	");
			query.append("\n							INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD	");
			query.append("\n							WHERE SP.BOOKING_YN = 'Y' AND START_YN = 'Y'	");
			query.append("\n							ORDER BY BOOK_NAME )	");
			query.append("\n						)	");
			query.append("\n					)BK ON BK.SCALL_PAY_TRX_RAWID = SP.RAWID	");
			query.append("\n	WHERE UM.ACADEMY_RAWID = ?	");
			query.append("\n	AND UM.RAWID = ?	");
			// The academy is added between appends, but the order of adds still matches the
			// placeholders: academy first, then student.
			dataList.add(academy_rawid);
			query.append("\n	AND SP.ACADEMY_RAWID = UM.ACADEMY_RAWID	");
			query.append("\n	AND SP.CREATE_DT BETWEEN ADD_MONTHS(SYSDATE,-3) AND SYSDATE	");
			
			dataList.add(rawid);				
			
			// An empty call_type_cd keeps both types. The P branch and the other branch append the
			// same filter and bind the given code.
			if(!call_type_cd.equals("")){
				
				if(call_type_cd.equals("P")){
					query.append("\n	AND SP.CALL_TYPE_CD = ?	");
					dataList.add(call_type_cd); 
				}else{
					query.append("\n	AND SP.CALL_TYPE_CD = ?	");
					dataList.add(call_type_cd);		
				}
			}
						
			rowset  =  das.select(null, query.toString(), dataList);			
		} catch (Exception e) {			
			logger.error(e.getMessage(), e);
		}	
		return rowset;
	}
	
	
	/**
	 * Lists counseling records of the academy for one person in a year or a month, with code names
	 * resolved by database functions.
	 */
	public LinkedList counselingHis(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		String new_yn = req.getParameter("new_yn");
		String name = req.getParameter("user_name");
		String rawid = req.getParameter("user_rawid");
		
		String year = CommonUtil.voidNull(req.getParameter("year"));
		String month = CommonUtil.voidNull(req.getParameter("month"));
		
		try {
			query.append("/* use:WEB; method-name:"+getClass().getName()+" 상담이력 */");
			query.append("\n	select rawid, to_char(receive_dt, 'yyyy-mm-dd') receive_dt, get_code_name('COUNSELING_TYPE_CD',couseling_type_cd,'') couseling_type_nm, get_code_name('COUNSELING_SHORT_CD',couseling_short_cd,'') couseling_short_nm, get_code_name('COUNSELING_KIND_CD', couseling_kind_cd,'') couseling_kind_nm, ");
			query.append("\n           summary, get_code_name('COUNSELING_STATUS_CD',COUSELING_STATUS_CD,'') COUSELING_STATUS_NM, GET_USER_TYPE_NAME(RECEIVER_TYPE_CD,RECEIVER_RAWID,ACADEMY_RAWID) RECEIVER_NAME  ");
			query.append("\n	from counseling_trx ");
			query.append("\n    where academy_rawid = ? ");
			dataList.add(academy_rawid);
			// New contacts have no user record, so they are matched by the name typed in, and
			// existing students are matched by rawid.
			if(new_yn.equals("Y")){
				query.append("\n    and user_name = ? ");
				query.append("\n    and new_yn = 'Y' ");
				dataList.add(name);
			}else{
				query.append("\n    and user_rawid = ? ");
				dataList.add(rawid);
			}
			
			// year + month must match TO_CHAR's "YYYYMM", so month needs two digits. An empty year
			// binds an empty string, which Oracle treats as NULL, and the filter then matches no
			// rows.
			if(!year.equals("") && !month.equals("")){
				query.append("\n             AND TO_CHAR(CREATE_DT,'YYYYMM') = ? ");
				dataList.add(year+month);
			}else{
				query.append("\n             AND TO_CHAR(CREATE_DT,'YYYY') = ? ");
				dataList.add(year);
			}
			
			rowset  =  das.select(null, query.toString(), dataList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}

	/**
	 * Lists counseling records created between start_dt and end_dt, with the person's phones,
	 * status, per-person record count and attendance totals over the same period. It can be
	 * filtered by enrollment state and a name fragment.
	 */
	public LinkedList counselingSendList(ActionForward forward, HttpServletRequest req, DAS3 das, String start_dt, String end_dt, String code, String user_name) {
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String code_value = code;
		
		// "in" and "out" become DEL_YN values N and Y, and "all" becomes empty for no filter. Any
		// other value, such as "new", passes through unchanged.
		if(code_value.equals("in")){
			code_value = "N";
		}else if(code_value.equals("out")){
			code_value = "Y";
		}else if(code_value.equals("all")){
			code_value = "";
		}
		
		// Wraps the search text for LIKE, so "kim" becomes "%kim%", and an empty search becomes
		// "%%", which matches any non-null name.
		if(user_name.equals("")){
			user_name = "%%";
		}else{
			user_name = "%" + user_name + "%";
		}
		
		try {
			query.append("/* use:WEB; method-name:"+getClass().getName()+" 메세지보내기 목록 */ ");
			// DECODE on NEW_YN takes the name and phones from the counseling record for new
			// contacts and from USER_MST otherwise. The COUNT window gives how many records share
			// the same name and user.
			query.append("\n	SELECT CT.RAWID, CT.CLASS_NAME, DECODE(NEW_YN,'Y','',UM.RAWID) USER_RAWID, CT.SEX_CD, get_code_name('GRADE_CD',CT.GRADE_CD,'') GRADE_CD, DECODE(NEW_YN,'Y',CT.STUDENT_PHONE,UM.SHELNUM) AS STUDENT_PHONE, DECODE(NEW_YN,'Y',CT.PARENT_PHONE1,UM.PARENTNUM)  AS PARENT_PHONE1,  UM.DEL_YN , CT.TUTOR_NAME, TO_CHAR (CT.CREATE_DT , 'YYYY-MM-DD') CREATE_DT, ");
			query.append("\n		   DECODE(NEW_YN,'Y','신규',get_code_name('USER_STATUS_CD',UM.USER_STATUS_CD,'')) USER_STATUS_NM, NEW_YN,  DECODE(NEW_YN,'Y',CT.USER_NAME,UM.NAME) USER_NAME,COUNT(*) OVER (PARTITION BY USER_NAME,CT.USER_RAWID) CNT, AT.S_AT, AT.S_AB, AT.S_LT, AT.S_EL ");
			query.append("\n\t       , AM.TEL_NUMBER ");
			query.append("\n	FROM COUNSELING_TRX CT ");
			query.append("\n	LEFT JOIN USER_MST UM ON UM.RAWID = CT.USER_RAWID ");
			query.append("\n    left join ( SELECT USER_RAWID,SUM(AT) S_AT , SUM(AB) S_AB, SUM(LT) S_LT, SUM(EL) S_EL FROM ( ");
			query.append("\n	    SELECT USER_RAWID,DECODE(ATTENDANCE_CD,'AT',1,0) AT, DECODE(ATTENDANCE_CD,'AB',1,0) AB, DECODE(ATTENDANCE_CD,'LT',1,0) LT, DECODE(ATTENDANCE_CD,'EL',1,0) EL ");
			query.append("\n	    FROM attendance_trx ");
			query.append("\n	    WHERE ACADEMY_RAWID = ? ");
			// Both sides are "YYYY-MM-DD" strings, which sort the same way as dates, so the
			// inclusive BETWEEN keeps whole days from start to end.
			query.append("\n	    AND TO_CHAR(TO_DATE(CHECK_DT) , 'YYYY-MM-DD') BETWEEN ? AND ? ");
			query.append("\n	    ) ");
			query.append("\n	    GROUP BY USER_RAWID) at on ct.user_rawid=at.user_rawid ");
			// The join condition does not involve CT, so the academy's phone number is attached to
			// every row.
			query.append("\n	 LEFT JOIN ACADEMY_MST AM ON AM.RAWID = ? ");
			query.append("\n	WHERE CT.ACADEMY_RAWID = ? ");
			query.append("\n	AND TO_CHAR(CT.CREATE_DT , 'YYYY-MM-DD') BETWEEN ? AND ? ");
			
			// Binds the seven fixed placeholders in order: academy, start and end for the
			// attendance subquery, academy for the phone join, then academy, start and end for the
			// main filter.
			dataList.add(academy_rawid);
			dataList.add(start_dt);
			dataList.add(end_dt);
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			dataList.add(start_dt);
			dataList.add(end_dt);

			
			if(!code_value.equals("")){
				if(code_value.equals("new")){
					// Through the left join, a counseling row with no matching user has a null
					// DEL_YN, so "new" keeps only those rows.
					query.append("\n	AND UM.DEL_YN IS NULL ");
				}else if(code_value.equals("N") || code_value.equals("Y")){
					query.append("\n	AND UM.DEL_YN = ? ");
					dataList.add(code_value);
				}
			}
			
			// After the wrapping above the name is never empty, so the LIKE filter is always
			// added.
			if(!user_name.equals("")){
				query.append("\n	AND CT.USER_NAME LIKE ? ");
				dataList.add(user_name);
			}
			
			rowset  =  das.select(null, query.toString(), dataList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return rowset;
	}

	/**
	 * Returns id and name of the academy's classes of kind 'NC', sorted by name, for the
	 * attendance page.
	 */
	public LinkedList classList(ActionForward forward, HttpServletRequest req, DAS3 das) {
		LinkedList rowset = new LinkedList() ;
		LinkedList<String> dataList = new LinkedList<String>();			
		StringBuffer query = new StringBuffer(32);	
		
		try {
			query.append("/* use:WEB; method-name:"+getClass().getName()+" 학급목록*/");
			query.append("\n       SELECT RAWID, CLASS_NAME    ");			
			query.append("\n        FROM CLASS_MST   ");			
			query.append("\n       WHERE academy_rawid = ? and CLASS_KIND_CD = 'NC' ");
			query.append("\n    ORDER BY CLASS_NAME ");
			
			dataList.add(academy_rawid); 
			
			rowset  =  das.select(null, query.toString(), dataList);
		} catch (Exception e) {			
			logger.error(e.getMessage(), e);
		}		
		return rowset;
	}
	
	/**
	 * Runs one of eight tutor summary queries chosen by query_gb. Each is limited to the academy
	 * and to the logged-in user's rawid as tutor. An unmatched query_gb adds no SQL text.
	 */
	public LinkedList counselingTutorList(ActionForward forward, HttpServletRequest req, DAS3 das, String query_gb) {
		LinkedList rowset = new LinkedList() ;
		LinkedList<String> dataList = new LinkedList<String>();			
		StringBuffer query = new StringBuffer(32);	
		
		try {
			
			if(query_gb.equals("class")){
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 강사결재용 > 학급명*/");
				// The window count repeats the tutor's class total on each row, so three classes
				// give CNT 3 on every row.
				query.append("\n       SELECT CLASS_NAME, COUNT(*) OVER (PARTITION BY TUTOR_RAWID) CNT    ");			
				query.append("\n        FROM CLASS_MST   ");			
				query.append("\n       WHERE academy_rawid = ? and CLASS_KIND_CD = 'NC' ");
				query.append("\n		AND TUTOR_RAWID = ? ");
				query.append("\n    ORDER BY CLASS_NAME ");
				
				dataList.add(academy_rawid); 
				dataList.add(user_rawid); 
			}else if(query_gb.equals("user_cnt")){
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 강사결재용 > 학생인원*/");
				query.append("\n   SELECT COUNT(*) USER_CNT FROM CLASS_USER_LINK_MST CU, CLASS_MST CM    ");			
				query.append("\n    WHERE CU.CLASS_KIND_CD = 'NC'   ");
				query.append("\n      AND CU.CLASS_RAWID=CM.RAWID ");
				query.append("\n	  AND CM.ACADEMY_RAWID = ? AND TUTOR_RAWID = ? ");
				
				dataList.add(academy_rawid); 
				dataList.add(user_rawid); 
			}else if(query_gb.equals("new_n")){
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 강사결재용 > 학급동향*/");
				// The inner query has one NEW_YN value per branch, so the window count is the
				// number of distinct names, repeated on each row.
				query.append("\n SELECT COUNT(*) OVER (PARTITION BY NEW_YN) CNT , NAME, NEW_YN FROM ( ");
				query.append("\n   SELECT DISTINCT UM.NAME, 'N' NEW_YN    ");			
				query.append("\n     FROM COUNSELING_TRX CT, USER_MST UM ");			
				query.append("\n    WHERE CT.ACADEMY_RAWID = ? AND CT.TUTOR_RAWID = ? ");
				query.append("\n      AND CT.USER_RAWID = UM.RAWID AND CT.NEW_YN = 'N' ");
				query.append("\n      AND UM.USER_STATUS_CD IN ('02','03') ");
				query.append("\n  ) ");
				
				dataList.add(academy_rawid); 
				dataList.add(user_rawid); 
			}else if(query_gb.equals("new_y")){
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 강사결재용 > 학급동향*/");
				query.append("\n SELECT COUNT(*) OVER (PARTITION BY NEW_YN) CNT , NAME, NEW_YN FROM ( ");
				query.append("\n   SELECT DISTINCT USER_NAME NAME, 'Y' NEW_YN ");			
				query.append("\n     FROM COUNSELING_TRX ");			
				query.append("\n    WHERE ACADEMY_RAWID = ? AND TUTOR_RAWID = ? ");
				query.append("\n      AND NEW_YN = 'Y' ");
				query.append("\n  ) ");
				
				dataList.add(academy_rawid); 
				dataList.add(user_rawid); 
			}else if(query_gb.equals("counseling_cnt")){
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 강사결재용 > 상담건수*/");
				query.append("\n SELECT COUNT(*) CNT ");			
				query.append("\n   FROM COUNSELING_TRX ");			
				query.append("\n  WHERE ACADEMY_RAWID = ? AND TUTOR_RAWID = ? ");
				
				dataList.add(academy_rawid); 
				dataList.add(user_rawid); 
			}else if(query_gb.equals("type")){
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 강사결재용 > 상담형태*/");
				// DISTINCT over a window count leaves one row per type code with its count, so
				// codes A, A and B give (2, name of A) and (1, name of B).
				query.append("\n SELECT DISTINCT COUNT(COUSELING_TYPE_CD) OVER (PARTITION BY COUSELING_TYPE_CD) CNT, GET_CODE_NAME('COUNSELING_TYPE_CD',COUSELING_TYPE_CD,'')  COUSELING_TYPE_NM ");			
				query.append("\n   FROM COUNSELING_TRX ");			
				query.append("\n  WHERE ACADEMY_RAWID = ? AND TUTOR_RAWID = ? ");
				
				
				dataList.add(academy_rawid); 
				dataList.add(user_rawid); 
			}else if(query_gb.equals("kind")){
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 강사결재용 > 상담종류*/");
				query.append("\n SELECT DISTINCT  COUNT(COUSELING_KIND_CD) OVER (PARTITION BY COUSELING_KIND_CD) CNT, GET_CODE_NAME('COUNSELING_KIND_CD',COUSELING_KIND_CD,'') COUSELING_KIND_NM ");			
				query.append("\n   FROM COUNSELING_TRX ");			
				query.append("\n  WHERE ACADEMY_RAWID = ? AND TUTOR_RAWID = ? ");
				
				dataList.add(academy_rawid); 
				dataList.add(user_rawid); 
			}else if(query_gb.equals("short")){
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 강사결재용 > 상담유형*/");
				query.append("\n SELECT DISTINCT  COUNT(COUSELING_SHORT_CD) OVER (PARTITION BY COUSELING_SHORT_CD) CNT, GET_CODE_NAME('COUNSELING_SHORT_CD',COUSELING_SHORT_CD,'') COUSELING_SHORT_NM ");			
				query.append("\n   FROM COUNSELING_TRX ");			
				query.append("\n  WHERE ACADEMY_RAWID = ? AND TUTOR_RAWID = ? ");
				
				dataList.add(academy_rawid); 
				dataList.add(user_rawid); 
			}
			
			
			rowset  =  das.select(null, query.toString(), dataList);
		} catch (Exception e) {			
			logger.error(e.getMessage(), e);
		}		
		return rowset;
	}
	
	/**
	 * Builds the counseling-report data selected by query_gb: counts per tutor, per class, per
	 * student, or per month of a year. Periods use the year and optional month parameters, and the
	 * chosen year and month go back to the request for some kinds.
	 */
	public LinkedList chartList(ActionForward forward, HttpServletRequest req, DAS3 das, String query_gb) {
		LinkedList rowset = new LinkedList() ;
		LinkedList<String> dataList = new LinkedList<String>();			
		StringBuffer query = new StringBuffer(32);	
		
		String year = CommonUtil.voidNull(req.getParameter("year"));
		String month = CommonUtil.voidNull(req.getParameter("month"));
		
		String tutor_rawid = this.user_rawid;
		
		// Admin types A and AT pick any tutor through the request, while other users see their own
		// data. An empty tutor_rawid here selects the new-contact branch under "class".
		if(user_type.equals("A") || user_type.equals("AT")){
			tutor_rawid = CommonUtil.voidNull(req.getParameter("tutor_rawid"));
		}
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String new_yn = CommonUtil.voidNull(req.getParameter("new_yn"));
		// This local variable hides the user_rawid field, so in this method the name means the
		// request parameter; the field's value is in tutor_rawid.
		String user_rawid = CommonUtil.voidNull(req.getParameter("user_rawid"));
		String user_name = CommonUtil.voidNull(req.getParameter("user_name"));
		
		try {
			
			// Counts per tutor are unioned with a zero row for each active tutor and then summed,
			// so a tutor with 4 records shows 4 and a tutor with none shows 0. Records without a
			// tutor name get the fixed label.
			if(query_gb.equals("tutor")){
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 상담리포트 > 강사별*/");
				query.append("\n  SELECT TUTOR_RAWID,TUTOR_NAME,SUM(CNT) CNT    ");	
				query.append("\n    FROM ( ");	
				query.append("\n 		  SELECT TUTOR_RAWID, NVL(TUTOR_NAME,'신규') TUTOR_NAME,COUNT(*) CNT ");	
				query.append("\n			FROM COUNSELING_TRX ");			
				query.append("\n		   WHERE ACADEMY_RAWID = ? ");
				
				dataList.add(academy_rawid); 
				
				if(!year.equals("") && !month.equals("")){
					query.append("\n             AND TO_CHAR(CREATE_DT,'YYYYMM') = ? ");
					dataList.add(year+month);
					
					req.setAttribute("year", year);
					req.setAttribute("month", month);
				}else{
					query.append("\n             AND TO_CHAR(CREATE_DT,'YYYY') = ? ");
					dataList.add(year);
				}
				
				query.append("\n           GROUP BY TUTOR_RAWID, TUTOR_NAME ");
				query.append("\n		   UNION ");
				query.append("\n 		  SELECT RAWID TUTOR_RAWID, NAME TUTOR_NAME,0 CNT ");	
				query.append("\n		    FROM TUTOR_MST ");			
				query.append("\n		   WHERE ACADEMY_RAWID = ? ");
				query.append("\n		     AND TUTOR_STATUS_CD = '01' AND DEL_YN = 'N' ");
				query.append("\n		 ) ");
				
				query.append("\n    GROUP BY  TUTOR_RAWID,TUTOR_NAME ");
				
				query.append("\n	ORDER BY TUTOR_NAME ");
				
				dataList.add(academy_rawid); 
				
			}else if(query_gb.equals("class")){
				// Without a tutor, only new-contact records are counted, grouped by class rawid
				// under the fixed label. With a tutor, that tutor's counts are unioned with zero
				// rows for the tutor's classes so empty classes still appear.
				if(tutor_rawid.equals("")){
					
					query.append("/* use:WEB; method-name:"+getClass().getName()+" 상담리포트 > 학급별(신규건)*/");
					query.append("\n SELECT CLASS_RAWID,'신규' CLASS_NAME,COUNT(*) CNT ");			
					query.append("\n   FROM COUNSELING_TRX ");			
					query.append("\n  WHERE ACADEMY_RAWID = ? ");
					query.append("\n    AND NEW_YN = 'Y' ");
					dataList.add(academy_rawid);
					
					if(!year.equals("") && !month.equals("")){
						query.append("\n             AND TO_CHAR(CREATE_DT,'YYYYMM') = ? ");
						dataList.add(year+month);
						req.setAttribute("year", year);
						req.setAttribute("month", month);
					}else{
						query.append("\n             AND TO_CHAR(CREATE_DT,'YYYY') = ? ");
						dataList.add(year);
					}
					
					query.append("\n  GROUP BY CLASS_RAWID ");
					
				}else{
					
					query.append("/* use:WEB; method-name:"+getClass().getName()+" 상담리포트 > 학급별*/");
					query.append("\n  SELECT NVL(CLASS_NAME,'신규') CLASS_NAME, CLASS_RAWID,SUM(CNT) CNT    ");	
					query.append("\n    FROM ( ");	
					query.append("\n		  SELECT CLASS_NAME, CLASS_RAWID,COUNT(*) CNT ");	
					query.append("\n		    FROM COUNSELING_TRX ");			
					query.append("\n		   WHERE ACADEMY_RAWID = ? ");
					query.append("\n		     AND TUTOR_RAWID = ? ");					
					// Binds in order: academy and tutor, the period, then academy and tutor again
					// for the zero-count part.
					dataList.add(academy_rawid); 
					dataList.add(tutor_rawid); 
					
					if(!year.equals("") && !month.equals("")){
						query.append("\n             AND TO_CHAR(CREATE_DT,'YYYYMM') = ? ");
						dataList.add(year+month);
						req.setAttribute("year", year);
						req.setAttribute("month", month);
					}else{
						query.append("\n             AND TO_CHAR(CREATE_DT,'YYYY') = ? ");
						dataList.add(year);
					}
					
					query.append("\n		   GROUP BY CLASS_NAME,CLASS_RAWID ");
					query.append("\n		   UNION ");
					query.append("\n		  SELECT CLASS_NAME,RAWID CLASS_RAWID,0 CNT ");
					query.append("\n		    FROM CLASS_MST ");
					query.append("\n		   WHERE ACADEMY_RAWID = ? ");
					query.append("\n		     AND TUTOR_RAWID = ? ");
					query.append("\n		     AND CLASS_KIND_CD = 'NC' ");
					query.append("\n		) GROUP BY CLASS_NAME,CLASS_RAWID ");
					query.append("\n		ORDER BY CLASS_NAME ");
					
					dataList.add(academy_rawid); 
					dataList.add(tutor_rawid); 
				}
			}else if(query_gb.equals("user")){
				
				// Without a class, only new-contact records are counted, grouped by name. With a
				// class, counts are unioned with zero rows for each linked student, whose names
				// come from GET_USER_TYPE_NAME.
				if(class_rawid.equals("")){
					query.append("/* use:WEB; method-name:"+getClass().getName()+" 상담리포트 > 학생별(신규건)*/");
					query.append("\n  SELECT USER_RAWID, USER_NAME, NEW_YN, COUNT(*) CNT ");			
					query.append("\n    FROM COUNSELING_TRX ");			
					query.append("\n   WHERE ACADEMY_RAWID = ? ");
					query.append("\n     AND NEW_YN = 'Y' ");
					dataList.add(academy_rawid); 
					
					if(!year.equals("") && !month.equals("")){
						query.append("\n             AND TO_CHAR(CREATE_DT,'YYYYMM') = ? ");
						dataList.add(year+month);
					}else{
						query.append("\n             AND TO_CHAR(CREATE_DT,'YYYY') = ? ");
						dataList.add(year);
					}
					
					query.append("\n   GROUP BY USER_RAWID, USER_NAME, NEW_YN ");
					
				}else{
					
					query.append("/* use:WEB; method-name:"+getClass().getName()+" 상담리포트 > 학생별*/");
					query.append("\n  SELECT USER_RAWID,USER_NAME,NEW_YN,SUM(CNT) CNT ");	
					query.append("\n    FROM ( ");	
					query.append("\n          SELECT NEW_YN, USER_RAWID, USER_NAME,COUNT(*) CNT ");	
					query.append("\n            FROM COUNSELING_TRX ");			
					query.append("\n 		   WHERE ACADEMY_RAWID = ? ");
					query.append("\n 			 AND CLASS_RAWID = ? ");

					// Binds in order: academy and class, the period, then the academy for the name
					// function and the class for the zero-count part.
					dataList.add(academy_rawid); 
					dataList.add(class_rawid); 
					
					if(!year.equals("") && !month.equals("")){
						query.append("\n             AND TO_CHAR(CREATE_DT,'YYYYMM') = ? ");
						dataList.add(year+month);
					}else{
						query.append("\n             AND TO_CHAR(CREATE_DT,'YYYY') = ? ");
						dataList.add(year);
					}
					
					
					query.append("\n 		   GROUP BY USER_RAWID,USER_NAME, NEW_YN ");
					query.append("\n 		   UNION ");
					query.append("\n 		  SELECT 'N' NEW_YN, USER_RAWID,GET_USER_TYPE_NAME('S',USER_RAWID,?) USER_NAME,0 CNT ");
					query.append("\n 			FROM CLASS_USER_LINK_MST ");			
					query.append("\n 		   WHERE CLASS_RAWID = ? ");
					query.append("\n 			 AND CLASS_KIND_CD = 'NC' ");
					query.append("\n          ) GROUP BY USER_RAWID,USER_NAME, NEW_YN ");
					query.append("\n    ORDER BY USER_NAME ");
					
					dataList.add(academy_rawid); 
					dataList.add(class_rawid); 
				}
			}else if(query_gb.equals("class_year")){
				// Counts per month of the year, unioned with twelve zero rows "01" to "12" from
				// LPAD(LEVEL, 2, '0'). Every month appears, so records only in month 03 give 03 a
				// count and the other eleven months 0. An empty class selects new-contact records
				// only.
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 상담리포트 > 학급 년간*/");
				query.append("\n SELECT MONTH || '월' AS MONTH, SUM(CNT) AS CNT ");
				query.append("\n   FROM ( ");
				query.append("\n     	 SELECT TO_CHAR(CREATE_DT,'MM') MONTH, COUNT(*) CNT ");
				query.append("\n           FROM COUNSELING_TRX ");
				query.append("\n          WHERE ACADEMY_RAWID = ? ");
				query.append("\n            AND TO_CHAR(CREATE_DT,'YYYY') = ? ");
				
				dataList.add(academy_rawid); 
				dataList.add(year); 
				
				if(class_rawid.equals("")){
					query.append("\n            AND NEW_YN = 'Y' ");
				}else{
					query.append("\n            AND CLASS_RAWID = ? ");
					dataList.add(class_rawid); 
				}
				
				query.append("\n          GROUP BY TO_CHAR(CREATE_DT,'MM') ");
				query.append("\n          UNION ");
				query.append("\n         SELECT  LPAD(LEVEL,2,'0')  MONTH, 0 CNT ");
				query.append("\n           FROM DUAL ");
				query.append("\n        CONNECT BY LEVEL <= 12 ");
				
				query.append("\n        ) GROUP BY MONTH ");
				query.append("\n  ORDER BY MONTH ");
				
			}else if(query_gb.equals("user_year")){
				query.append("/* use:WEB; method-name:"+getClass().getName()+" 상담리포트 > 학생 년간*/");
				query.append("\n SELECT MONTH || '월' AS MONTH, SUM(CNT) AS CNT ");
				query.append("\n   FROM ( ");
				query.append("\n     	 SELECT TO_CHAR(CREATE_DT,'MM') MONTH, COUNT(*) CNT ");
				query.append("\n           FROM COUNSELING_TRX ");
				query.append("\n          WHERE ACADEMY_RAWID = ? ");
				query.append("\n            AND TO_CHAR(CREATE_DT,'YYYY') = ? ");
				
				dataList.add(academy_rawid); 
				dataList.add(year); 
				
				// New contacts are matched by name, and existing students by class and by the
				// user_rawid request parameter. Month buckets are filled the same way as
				// class_year.
				if(new_yn.equals("Y")){
					query.append("\n            AND USER_NAME = ? ");
					dataList.add(user_name); 
				}else{
					query.append("\n            AND CLASS_RAWID = ? ");
					query.append("\n            AND USER_RAWID = ? ");
					dataList.add(class_rawid); 
					dataList.add(user_rawid); 
				}
				
				query.append("\n          GROUP BY TO_CHAR(CREATE_DT,'MM') ");
				query.append("\n          UNION ");
				query.append("\n         SELECT  LPAD(LEVEL,2,'0')  MONTH, 0 CNT ");
				query.append("\n           FROM DUAL ");
				query.append("\n        CONNECT BY LEVEL <= 12 ");
				
				query.append("\n        ) GROUP BY MONTH ");
				query.append("\n  ORDER BY MONTH ");
				
			}
			
			
			// When query_gb matched no branch, the query text is empty here.
			rowset  =  das.select(null, query.toString(), dataList);
		} catch (Exception e) {			
			logger.error(e.getMessage(), e);
		}		
		return rowset;
	}

	
}
