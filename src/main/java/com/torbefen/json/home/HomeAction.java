/*
 * Builds the JSON for the home screen: shared notice and ranking data, session-specific user
 * fields, week and month period labels, and the new-join list. Static maps hold the notice and
 * ranking data across requests and are refreshed under _lock once 30 minutes have passed.
 * MainNotice.setMainNotice writes straight into noticeObj, so each request clears and refills it,
 * then copies the maps into its response while still holding the lock. Logged-in users then get
 * fields that depend on the session's user_type, and users other than P get academy rankings that
 * replace the shared ones.
 */
package com.torbefen.json.home;

import com.torbefen.academy.NEATAction;
import com.torbefen.common.Config;
import com.torbefen.json.control.JSONCommand;
import com.torbefen.json.control.JSONWrapper;
import com.torbefen.mailbox.MailBoxAction;
import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.core.util.ServerTime;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;

public class HomeAction implements JSONCommand{

	static Object _lock = new Object();
	static JSONObject noticeObj = new JSONObject();
	static JSONObject rankingObj = new JSONObject();
	static JSONObject ranking_month = new JSONObject();
	static JSONObject ranking_week = new JSONObject();
	static JSONObject ranking_total = new JSONObject();
	static JSONObject programObj = new JSONObject();
	/**
	 * Time of the last shared refresh; it is null until the first request, which forces a refresh.
	 */
	static Calendar lastCheckTime;
	
	@Override
	public JSONWrapper wrapping(HttpServletRequest req,
				HttpServletResponse res) {

			JSONWrapper wrap= new JSONWrapper();
			JSONObject jObj = new JSONObject();
			HttpSession session = req.getSession();
			MainNotice mainNotice = new MainNotice();
			MainRanking mainRanking = new MainRanking();
			String localIp = "";
			String receive_rawid = (String)session.getAttribute("rawid");
			
			try {
				localIp = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			
			Calendar nowTime = Calendar.getInstance();
			// checkCal is reused as an elapsed-time holder: after the subtraction, its millis are
			// the time since the last refresh. While lastCheckTime is null it keeps the current
			// epoch millis, far above 30 minutes, so the first request always refreshes.
			Calendar checkCal = Calendar.getInstance();
			
			if(lastCheckTime != null){
				checkCal.setTimeInMillis(nowTime.getTimeInMillis() - lastCheckTime.getTimeInMillis());
			}
			
			// The refresh also runs whenever noticeObj is empty, for example when the previous
			// notice query returned no rows. The check sits outside the lock, so two requests can
			// both decide to refresh, and each then repeats the same clear-and-reload in turn.
			if((noticeObj.size() == 0) || checkCal.getTimeInMillis() >= 30 * 60 * 1000){
				synchronized (_lock) {
					noticeObj.clear();
					
					ranking_month.clear();
					ranking_week.clear();
					ranking_total.clear();
					
					mainRanking.setMainRanking();
					
					lastCheckTime = Calendar.getInstance();
					
					System.out.println("Main Notice & Ranking Running at " + lastCheckTime.get(Calendar.HOUR) + ":" + lastCheckTime.get(Calendar.MINUTE));
				}
			}
			
			// Placeholder for anonymous callers; it is overwritten below when the session has a
			// user_type.
			jObj.put("user_type", "NULL");
			// Notice rows depend on the caller's user_type, so noticeObj is rebuilt for every
			// request. The copies are made while the lock is held, so another request cannot clear
			// the maps halfway through.
			synchronized (_lock) {
				//Main Program Notice
				noticeObj.clear();
				mainNotice.setMainNotice((String)session.getAttribute("user_type"));
				jObj.put("mainNotice", new JSONObject(noticeObj));
				jObj.put("monthRanking", new JSONObject(ranking_month));
				jObj.put("weekRanking", new JSONObject(ranking_week));
				jObj.put("totalRanking", new JSONObject(ranking_total));
			}
			jObj.put("f_cd","NULL");
			jObj.put("programNotice", mainNotice.getMainProgram());
					
			//user info
  		if(session.getAttribute("user_type") != null) {
  			
  			String user_type = session.getAttribute("user_type").toString();
  			String academy_rawid = "";
  			
  			// P users have no academy, so academy_rawid stays empty for them, and they skip the
  			// academy rankings further down.
  			if(!user_type.equals("P")) {
  				academy_rawid = session.getAttribute("academy_rawid").toString();
  			}
  			
  			jObj.put("user_type", user_type);
  			jObj.put("user_id", session.getAttribute("user_id"));
  			jObj.put("name", session.getAttribute("name"));
  			jObj.put("academy_rawid", session.getAttribute("academy_rawid"));
  			jObj.put("user_rawid", session.getAttribute("rawid"));
  			
  			jObj.put("programRunParam", session.getAttribute("programRunParam"));
  			NEATAction neat = new NEATAction();
  			
  			if(user_type.equals("S")){
  				jObj.put("sm_point", session.getAttribute("sm_point"));
  				jObj.put("SMCALLRUN", session.getAttribute("SMCALLRUN"));
  				jObj.put("efuture_yn", session.getAttribute("efuture_yn"));
  			
  				// run_mode is sent only when SMCALLRUN is "Y", and Config.getMode() chooses
  				// between N and O.
  				if("Y".equals(session.getAttribute("SMCALLRUN"))){
  					if(Config.getMode()){
  	  					jObj.put("run_mode", "N");
  	  				}else{
  	  					jObj.put("run_mode", "O");
  	  				}
  	  			}
  				
  				jObj.put("neat_testdate", neat.checkTestDay(user_type, academy_rawid,  session.getAttribute("rawid").toString()));
  				jObj.put("smWritingParams", session.getAttribute("smWritingParams"));
  			}
  			
  			if(user_type.equals("A") || user_type.equals("AT")){
    			SQLCouponCheck couponCheck = new SQLCouponCheck();
  				jObj.put("demo", session.getAttribute("demo"));
  				jObj.put("admin_yn", session.getAttribute("admin_yn"));
  				jObj.put("sm_coupon_yn", couponCheck.getCouponUseYn(academy_rawid));
  				jObj.put("remain_coupon_cnt", couponCheck.getRemainCouponCount(academy_rawid));
  				jObj.put("today_use_cnt", couponCheck.getUseCouponCount(academy_rawid));
  				jObj.put("neat_testdate", neat.checkTestDay(user_type, academy_rawid,  session.getAttribute("rawid").toString()));
  			}
  			
  			if(user_type.equals("P")){
  				jObj.put("company_code", session.getAttribute("code"));
  			}

  			if(user_type.equals("A") || user_type.equals("AT") || user_type.equals("T")){
  				jObj.put("LevelTestRunParam", session.getAttribute("LevelTestRunParam"));
  			}

  			if(user_type.equals("A") || user_type.equals("T") || user_type.equals("AT")){
  				jObj.put("use_acaman_yn", session.getAttribute("use_acaman_yn"));
  				jObj.put("game_yn", session.getAttribute("game_yn"));
  				jObj.put("game_nickname", session.getAttribute("game_nickname"));
  			}

  			jObj.put("programRunParam", session.getAttribute("programRunParam"));
  			jObj.put("textbook_yn", session.getAttribute("textbook_use_yn"));
			jObj.put("share_yn", session.getAttribute("share_yn"));
			jObj.put("memo_cnt", new MailBoxAction().mailBoxCount(receive_rawid, user_type));
			jObj.put("game_yn", session.getAttribute("game_yn"));
			jObj.put("debug_yn", session.getAttribute("debug_yn"));
			jObj.put("admin_yn", session.getAttribute("admin_yn"));
			jObj.put("preview_yn", session.getAttribute("preview_yn"));
			jObj.put("run_yn", session.getAttribute("run_yn"));
			jObj.put("vitacampus_button_act", session.getAttribute("vitacampus_button_act"));
			jObj.put("f_cd", session.getAttribute("f_cd"));
			
			// These academy rankings overwrite the shared month, week and total entries put
			// earlier.
			if(!user_type.equals("P")){
				mainRanking.setAcademyRanking(session.getAttribute("academy_rawid").toString());
				jObj.put("monthRanking", mainRanking.getMonthRanking());
				jObj.put("weekRanking", mainRanking.getWeekRanking());
				jObj.put("totalRanking", mainRanking.getTotalRanking());
			}
  		}
  		
  		ServerTime st = new ServerTime();
		jObj.put("localIp", localIp);
		
		
		// Week label: when the day value is 1, the range goes back 7 days and then forward 6,
		// giving the seven days ending yesterday. Otherwise it runs from (day value - 1) days ago
		// to today; for example, a value of 4 steps back 3 days.
		if (st.getCurrentDayByInt() == 1){
			st.addDate(-7);
			
			String periodFrom = st.getChangePatternDate("MM/dd");
			st.addDate(6);
			String periodTo = st.getChangePatternDate("MM/dd");
			
			jObj.put("week_period", periodFrom+" ~ "+periodTo+"의 주간 누적 SM");
			
		} else {
			st.addDate((((st.getCurrentDayByInt() - 1) * -1)));
			
			jObj.put("week_period", st.getChangePatternDate("MM/dd")+" ~ "+st.getCurrentPatternDate("MM/dd")+"의 주간 누적 SM");
		}
		
		// A fresh ServerTime is needed because the week branch moved st's date.
		st = new ServerTime();	
		// On day 1 the date steps back one day before getChangeMonth is read, so the label names
		// the month of that earlier date.
		if(st.getCurrentDate() == 1){
			st.addDate(-1);
			
			jObj.put("month_period", st.getChangeMonth()+"월 누적 SM");
		} else {
			jObj.put("month_period", st.getCurrentMonth()+"월 누적 SM");
		}
		
		NewJoinList newJoin = new NewJoinList();
		jObj.put("new_join", newJoin.getNewJoin());
		
  		wrap.setJSON(jObj);
			
  		return wrap;
	}
}
