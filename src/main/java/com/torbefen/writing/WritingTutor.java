/*
 * Loads and saves a tutor's correction of a student's writing, in one of two tables: CALL_TIME_TRX
 * and SCALL_TIME_STUDY_TRX. execute picks a branch from the "method" parameter. Read branches
 * fetch the row with getCallTimeData or getScallTimeData, then echo ids and step back as request
 * attributes and forward to returnURL. Save branches call dataSave or scallDataSave and forward to
 * a common result page, which gets a message and a LOCATION built from returnURL. Every data
 * method replaces the shared das3 field with a new DAS3 before using it.
 */
package com.torbefen.writing;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * <pre>
 * com.torbefen.writing 
 *    |_ WritingTutor.java
 * 
 * 첨삭 튜터
 * 
 * </pre>
 *
 */
public class WritingTutor implements Command {

	/**
	 * Each data method's catch block logs its exception here and then returns its default result:
	 * 0 for saves, an empty list for reads.
	 */
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Shared by all four data methods, and each one overwrites it with a fresh DAS3 for the
	 * configured database before querying.
	 */
	private DAS3 das3 = null;
	
	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {

		ActionForward forward = new ActionForward();
		String method = req.getParameter("method");
		String returnURL;
		int value = 0;
		
		// A request attribute wins over the parameter of the same name, so a component that
		// forwards here can override what the browser sent; the same precedence holds for the id,
		// step and returnURL values below.
		String call_time_trx_rawid = (req.getAttribute("call_time_trx_rawid")==null?req.getParameter("call_time_trx_rawid"):(String)req.getAttribute("call_time_trx_rawid"));	
		String scall_time_study_trx_rawid = (req.getAttribute("scall_time_study_trx_rawid")==null?req.getParameter("scall_time_study_trx_rawid"):(String)req.getAttribute("scall_time_study_trx_rawid"));
		
		// Any checkOnload parameter, even an empty one, yields "Y"; only its absence yields "R".
		String checkOnload = (req.getParameter("checkOnload")==null?"R":"Y");
		String writingTutorStep = (req.getAttribute("writingTutorStep")==null?req.getParameter("writingTutorStep"):(String)req.getAttribute("writingTutorStep"));
		returnURL = (req.getAttribute("returnURL")==null?req.getParameter("returnURL"):(String)req.getAttribute("returnURL"));
		// A returnURL that fails the check becomes null rather than being used, so it never
		// reaches LOCATION or the forward target.
		if(returnURL != null && !isLocalReturnURL(returnURL)) {
			returnURL = null;
		}

		if(method.equals("getCallTimeData")){	
			
			req.setAttribute("getCallTimeData", getCallTimeData(call_time_trx_rawid));
			req.setAttribute("writingTutorStep", writingTutorStep);
			req.setAttribute("call_time_trx_rawid", call_time_trx_rawid);
			req.setAttribute("checkOnload", checkOnload);
		
		}
		else if (method.equals("dataSave") || method.equals("dataCommit")) {
			// Only exactly 1 counts as success; 0 from an exception or zero matched rows, or any
			// other count, takes the "Save Error" branch.
			value = dataSave(req);
			if(value == 1) {
				req.setAttribute("RESULT_MSG", "Save Complete");					
				// For example, returnURL "/w/tutor.jsp", id "17" and step "2" give
				// "/w/tutor.jsp?call_time_trx_rawid=17&writingTutorStep=2"; returnURL is then
				// replaced so the forward goes to the result page instead.
				req.setAttribute("LOCATION", returnURL + "?" 
													   + "call_time_trx_rawid=" + call_time_trx_rawid
													   +"&writingTutorStep=" + writingTutorStep);
				returnURL = "/common/resultNaction.jsp";
			}
			else {
				req.setAttribute("RESULT_MSG", "Save Error");					
				req.setAttribute("LOCATION", returnURL + "?" 
													   +"call_time_trx_rawid=" + call_time_trx_rawid
													   +"&writingTutorStep=" + writingTutorStep);
				returnURL = "/common/resultNaction.jsp";
			}
		}
		
		else if(method.equals("getScallTimeData")){	
			
			req.setAttribute("getScallTimeData", getScallTimeData(scall_time_study_trx_rawid));
			req.setAttribute("writingTutorStep", writingTutorStep);
			req.setAttribute("scall_time_study_trx_rawid", scall_time_study_trx_rawid);
			req.setAttribute("checkOnload", checkOnload);
		
		}
		
		else if (method.equals("sCallDataSave") || method.equals("sCallDataCommit")) {
			
			// Same flow as the branch above, but against SCALL_TIME_STUDY_TRX, and its LOCATION
			// carries scall_time_study_trx_rawid.
			value = scallDataSave(req);
			if(value == 1) {
				req.setAttribute("RESULT_MSG", "Save Complete");					
				req.setAttribute("LOCATION", returnURL + "?" 
													   + "scall_time_study_trx_rawid=" + scall_time_study_trx_rawid
													   +"&writingTutorStep=" + writingTutorStep);
				returnURL = "/common/resultNaction.jsp";
			}
			else {
				req.setAttribute("RESULT_MSG", "Save Error");					
				req.setAttribute("LOCATION", returnURL + "?" 
													   +"scall_time_study_trx_rawid=" + scall_time_study_trx_rawid
													   +"&writingTutorStep=" + writingTutorStep);
				returnURL = "/common/resultNaction.jsp";
			}
		}
				
		// When no branch matches, the forward goes to returnURL exactly as read and checked above.
		forward.setRedirect(false);
		forward.setURL(returnURL);

		return forward;
	}

	// 저장 뒤 이동할 주소(LOCATION)가 다른 호스트나 스킴(//host, http:, javascript: 등)이면 쓰지 않는다
	private boolean isLocalReturnURL(String url) {
		return !url.matches("(?s)([/\\\\][/\\\\]|[^/?#]*:|[\\x00-\\x20]).*");
	}

	/**
	 * Builds an ordered column-to-value map from request parameters and updates the
	 * SCALL_TIME_STUDY_TRX row whose rawid is given, returning das3.update's result, or 0 if
	 * anything throws.
	 */
	public int scallDataSave(HttpServletRequest req){
		int value =0;
		String writing_check_css = req.getParameter("writing_check_css");
		String write_check_comment = req.getParameter("write_check_comment");
		String write_check_cd = req.getParameter("write_check_cd");
		String scall_time_study_trx_rawid = req.getParameter("scall_time_study_trx_rawid");
		String writingTutorStep = req.getParameter("writingTutorStep");
		
		String where = "where rawid = ?";
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			dataMap.put("writing_check_css", writing_check_css);
			dataMap.put("write_check_comment", write_check_comment);
			dataMap.put("write_check_cd", write_check_cd);
			// A step other than "1" or "2" adds no step keys, so only the three check columns are
			// sent; a null step throws here, and the catch turns that into 0.
			if(writingTutorStep.equals("1")) {
				dataMap.put("write_check_dt1+sysdate","");				
			}
			else if(writingTutorStep.equals("2")) {
				// Unlike dataSave, step 2 here sets no check_yn key.
				dataMap.put("write_check_dt2+sysdate","");
				dataMap.put("scall_tutor_rawid2","");
			}  
			// Supplies the single value bound to the one placeholder in where.
			dataList.add(scall_time_study_trx_rawid);
			
			value = das3.update(null, "SCALL_TIME_STUDY_TRX",  dataMap, where, dataList);
		} 
		catch (Exception e) { 		logger.error(e); 		}
		return value;
	}
	
	
	/**
	 * Selects the row with the given RAWID; the returned list stays the empty one created here if
	 * select throws.
	 */
	public LinkedList getScallTimeData(String scall_time_study_trx_rawid){
		
		LinkedList<LinkedHashMap> getScallTimeData = new LinkedList<LinkedHashMap>();
		LinkedList<String> lDataList = new LinkedList<String>();
		String sql = "";
		try {			
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT RAWID, SCALL_TIME_TRX_RAWID, WRITING_TITLE,WRITING,WRITING_YN,WRITING_DT, "
					+"     WRITING_SUBMIT_DT,WRITE_FINISH, WRITE_FINISH_YN,writing_check_css, WRITE_CHECK_COMMENT, "
					+"     WRITE_CHECK_DT1,WRITE_CHECK_DT2,WRITE_CHECK_CD, sCALL_TUTOR_RAWID2 "
					+"FROM SCALL_TIME_STUDY_TRX "
					+"WHERE RAWID = ?";
			lDataList.add(scall_time_study_trx_rawid);
			
			getScallTimeData = das3.select(null,sql,lDataList);			
		} 
		catch (Exception e) { 		logger.error(e); 		}
		return getScallTimeData;
	}
	
	/**
	 * Same update as scallDataSave, but keyed by call_time_trx_rawid against CALL_TIME_TRX.
	 */
	public int dataSave(HttpServletRequest req){
		int value =0;
		String writing_check_css = req.getParameter("writing_check_css");
		String write_check_comment = req.getParameter("write_check_comment");
		String write_check_cd = req.getParameter("write_check_cd");
		String call_time_trx_rawid = req.getParameter("call_time_trx_rawid");
		String writingTutorStep = req.getParameter("writingTutorStep");
		
		String where = "where rawid = ?";
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			dataMap.put("writing_check_css", writing_check_css);
			dataMap.put("write_check_comment", write_check_comment);
			dataMap.put("write_check_cd", write_check_cd);
			if(writingTutorStep.equals("1")) {
				dataMap.put("write_check_dt1+sysdate","");				
			}
			else if(writingTutorStep.equals("2")) {
				dataMap.put("write_check_dt2+sysdate","");
				dataMap.put("call_tutor_rawid2","");
				// Marks the row checked only when step 2 is saved; a step 1 save leaves check_yn
				// as it was.
				dataMap.put("check_yn","Y");
			}  
			dataList.add(call_time_trx_rawid);
			
			value = das3.update(null, "CALL_TIME_TRX",  dataMap, where, dataList);
		} 
		catch (Exception e) { 		logger.error(e); 		}
		return value;
	}
	
	
	/**
	 * Same read as getScallTimeData, against CALL_TIME_TRX; this select also returns
	 * CALL_TIME_RAWID and CALL_DT.
	 */
	public LinkedList getCallTimeData(String call_time_trx_rawid){
		
		LinkedList<LinkedHashMap> getCallTimeData = new LinkedList<LinkedHashMap>();
		LinkedList<String> lDataList = new LinkedList<String>();
		String sql = "";
		try {
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT RAWID, CALL_TIME_RAWID, CALL_DT, WRITING_TITLE,WRITING,WRITING_YN,WRITING_DT,"
				 +"     WRITING_SUBMIT_DT,WRITE_FINISH, WRITE_FINISH_YN,writing_check_css, WRITE_CHECK_COMMENT,"
				 +"     WRITE_CHECK_DT1,WRITE_CHECK_DT2,WRITE_CHECK_CD, CALL_TUTOR_RAWID2 "
				 +"FROM CALL_TIME_TRX "
				 +"WHERE RAWID = ?";
			lDataList.add(call_time_trx_rawid);
			
			getCallTimeData = das3.select(null,sql,lDataList);			
		} 
		catch (Exception e) { 		logger.error(e); 		}
		return getCallTimeData;
	}


}
