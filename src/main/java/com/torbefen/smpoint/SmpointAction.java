/*
 * Serves the ranking page in one of two ways, chosen by the session's user_type. Types A, AT, T
 * and S get the top ten weekly, monthly and total point rankings of the session's academy, passed
 * to the JSP as a list of maps. All other users get site-wide top-ten tables, built once as HTML
 * strings and kept in static fields that every request and thread shares. Those strings are
 * rebuilt under the static lock when any of them is empty, or once per hour at minute 30. Either
 * way the request is forwarded to the ranking JSP.
 */
package com.torbefen.smpoint;

import com.torbefen.control.ActionForward;
import com.torbefen.control.Command;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

public class SmpointAction implements Command{
	
	/**
	 * Cached HTML tables shared by all requests; they are assigned only while holding lock, and
	 * all three are replaced together.
	 */
	static String main_point_week_str = "";
	static String main_point_month_str = "";
	static String main_point_total_str = "";
	/**
	 * Hour of day of the last rebuild; it starts at 0 and keeps the minute-30 rule from rebuilding
	 * on every request during that minute.
	 */
	static int main_point_hour;
	
	
	/**
	 * Guards the check-and-rebuild of the static cache so that only one thread runs the site-wide
	 * query at a time.
	 */
	static Object lock = new Object();
	
	@Override
	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		DAS3 das = null;
		String sql = "";
		String err_file = "/com/mit/torbefen/smpoint/SmpointAction.java";
		HttpSession session = req.getSession();
		String user_type = (String)session.getAttribute("user_type");
		String rawid = (String)session.getAttribute("academy_rawid");
		// A missing session attribute becomes "" so the equals calls here and in the catch block
		// cannot throw.
		user_type = (user_type == null) ? "" : user_type;
		// Read once per request; the cache check uses its minute and hour.
		Calendar cal = Calendar.getInstance();
		StringBuilder sb_month = new StringBuilder();
		StringBuilder sb_week = new StringBuilder();
		StringBuilder sb_total = new StringBuilder();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedList<String> columnMap = new LinkedList<String>();
			LinkedList<Object>  rowset = new LinkedList<Object>();
			// Rows seen per flag; each count numbers the rank images and shows whether a table got
			// no rows.
			int wcount = 0;
			int mcount = 0;
			int tcount = 0;
			
			if(user_type != null && !user_type.equals("")
					&& (user_type.equals("A") || user_type.equals("AT") || user_type.equals("T") || user_type.equals("S"))){//학원일 경우 
					Vector<HashMap<String, String>> rankList = new Vector<HashMap<String,String>>();
					// Three ranked blocks joined by union all, tagged W, M and T. row_number per
					// academy keeps ranks 1 to 10. Weekly and monthly ranks order by the latest
					// check_dt first, then points; the total block orders by points only. Names
					// come back as name[first three characters of user_id***].
					sql = "select * from ( "+
					"\t select * from ( "+
					"   select um.name||'['||substr(um.user_id, 1, 3)||'***'||']' name, to_char(rt.sm_point, '9,999,999') sm_point, 'W' flag, "+
					"\t row_number() over (partition by rt.academy_rawid order by rt.check_dt desc, rt.sm_point desc) rank "+
					"    from rank_weekly_rpt rt "+
					"    inner join user_mst um on um.rawid = rt.user_rawid "+
					"\t where rt.academy_rawid = "+rawid+
					"\t order by check_dt desc, sm_point desc ) where rank between 1 and 10) "+
					"union all select * from ( "+
					"\t select * from ( "+
					"   select um.name||'['||substr(um.user_id, 1, 3)||'***'||']' name, to_char(rt.sm_point, '9,999,999') sm_point, 'M' flag, "+
					"\t row_number() over (partition by rt.academy_rawid order by rt.check_dt desc, rt.sm_point desc) rank "+
					"    from rank_monthly_rpt rt "+
					"    inner join user_mst um on um.rawid = rt.user_rawid "+
					"\t where rt.academy_rawid = "+rawid+
					"\t order by check_dt desc, sm_point desc ) where rank between 1 and 10) "+
					"union all select * from ( "+
					"\t select * from ( "+
					"   select um.name||'['||substr(um.user_id, 1, 3)||'***'||']' name, to_char(rt.sm_point, '9,999,999') sm_point, 'T' flag, "+
					"\t row_number() over (partition by rt.academy_rawid order by rt.sm_point desc) rank "+
					"    from rank_total_rpt rt "+
					"    inner join user_mst um on um.rawid = rt.user_rawid "+
					"\t where rt.academy_rawid = "+rawid+
					"\t order by sm_point desc ) where rank between 1 and 10) ";
					
					// Each row comes back as a LinkedHashMap keyed by the lowercase column aliases
					// read below.
					rowset = das.select(null, sql, columnMap);
						
					for(int i=0; i<rowset.size(); i++){
						LinkedHashMap<String, String> temp = (LinkedHashMap<String, String>)rowset.get(i);
						// The name is copied under the key user_name. Rows stay in query order
						// with all three flags mixed, so the page must split them by flag.
						HashMap<String, String> datalist = new HashMap<String, String>(); 
						datalist.put("user_name", temp.get("name"));
						datalist.put("sm_point", temp.get("sm_point"));
						datalist.put("flag", temp.get("flag"));
						rankList.add(datalist);
					}
					req.setAttribute("rankList", rankList);
					
			}else{//회원일경우
				
				synchronized(lock){
					// Example: the first request at 14:30 finds main_point_hour 13, rebuilds and
					// stores 14. Later requests during 14:30 match 14 and skip. The next rebuild
					// comes at 15:30, unless a string is empty.
					if(main_point_week_str.equals("") || main_point_month_str.equals("") || main_point_total_str.equals("")
							|| (cal.get(Calendar.MINUTE) == 30 && main_point_hour != cal.get(Calendar.HOUR_OF_DAY))){//캐시가 비었거나 매시 30분에 한 번 갱신한다.
						// The hour is stored before the query runs. If the query then fails while
						// the cache is filled, no retry happens until minute 30 of a later hour.
						main_point_hour = cal.get(Calendar.HOUR_OF_DAY);
						System.out.println("Main Point Run time : "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE) );
						//######################### W 주단위    M 월단위    T 전체합계   ########################
						
						sql = "select * from ( "+
						"    select um.name||'['||substr(um.user_id, 1, 3)||'***'||']' name, to_char(rt.sm_point, '9,999,999') sm_point, 'W' flag "+
						"    , row_number() over (order by rt.sm_point desc, rt.user_rawid) rn from rank_weekly_top_rpt rt "+
						"    inner join user_mst um on um.rawid = rt.user_rawid "+
						"    order by rt.sm_point desc ) where rn < 11 "+
						"union all select * from ( "+
						"    select um.name||'['||substr(um.user_id, 1, 3)||'***'||']' name, to_char(rt.sm_point, '9,999,999') sm_point, 'M' flag "+
						"    , row_number() over (order by rt.sm_point desc, rt.user_rawid) rn from rank_monthly_top_rpt rt "+
						"    inner join user_mst um on um.rawid = rt.user_rawid "+
						"    order by rt.sm_point desc ) where rn < 11 "+
						"union all select * from ( "+
						"    select um.name||'['||substr(um.user_id, 1, 3)||'***'||']' name, to_char(rt.sm_point, '9,999,999') sm_point, 'T' flag "+
						"    , row_number() over (order by rt.sm_point desc, rt.user_rawid) rn from rank_total_top_rpt rt "+
						"    inner join user_mst um on um.rawid = rt.user_rawid "+
						"\t order by rt.sm_point desc) where rn < 11 ";
						
						rowset = das.select(null, sql, columnMap);
						
						// Each builder opens a 205-wide table with a 4-pixel spacer row.
						sb_week.append("<table border='0' cellpadding='0' cellspacing='0' width='205' height=''>");
						sb_week.append("<tr><td height='4'></td></tr>");
						sb_month.append("<table border='0' cellpadding='0' cellspacing='0' width='205' height=''>");
						sb_month.append("<tr><td height='4'></td></tr>");
						sb_total.append("<table border='0' cellpadding='0' cellspacing='0' width='205' height=''>");
						sb_total.append("<tr><td height='4'></td></tr>");
						// Each row goes to the table for its flag. The running count plus one
						// names the rank image: the third W row uses /images/main/3.PNG. sm_point
						// is trimmed because to_char pads the formatted number with leading
						// blanks.
						for(int i=0; i<rowset.size(); i++){
							LinkedHashMap<String, String> temp = (LinkedHashMap<String, String>)rowset.get(i);
							if(temp.get("flag").equals("W")){
								sb_week.append("<tr>");
								sb_week.append("<td height='22' class='board-td9' style='padding:0 0 0 15' valign='middle'><img src='/images/main/"+(wcount+1)+".PNG' border='0' align='absmiddle'>");
								// The name is passed through escapeHtml before it goes into the
								// markup.
								sb_week.append(escapeHtml(temp.get("name"))+" ("+temp.get("sm_point").toString().trim()+")</td>");
								sb_week.append("<td width='10'></td>");
								sb_week.append("</tr>");
								wcount = wcount+1;
							}
							if(temp.get("flag").equals("M")){
								sb_month.append("<tr>");
								sb_month.append("<td height='22' class='board-td9' style='padding:0 0 0 15' valign='middle'><img src='/images/main/"+(mcount+1)+".PNG' border='0' align='absmiddle'>");
								sb_month.append(escapeHtml(temp.get("name"))+" ("+temp.get("sm_point").toString().trim()+")</td>");
								sb_month.append("<td width='10'></td>");
								sb_month.append("</tr>");
								mcount = mcount+1;
							}
							if(temp.get("flag").equals("T")){
								sb_total.append("<tr>");
								sb_total.append("<td height='22' class='board-td9' style='padding:0 0 0 15' valign='middle'><img src='/images/main/"+(tcount+1)+".PNG' border='0' align='absmiddle'>");
								sb_total.append(escapeHtml(temp.get("name"))+" ("+temp.get("sm_point").toString().trim()+")</td>");
								sb_total.append("<td width='10'></td>");
								sb_total.append("</tr>");
								tcount = tcount+1;
							}
							
						}
						
						// A flag with no rows gets one message row instead, so the table still has
						// a body.
						if(wcount == 0){
							sb_week.append("<tr>");
							sb_week.append("<td class='board-td9' style='padding:0 0 0 15' valign='middle'>누적된 SM 내역이 없습니다.</td>");
							sb_week.append("</tr>");
						}
						if(mcount == 0){
							sb_month.append("<tr>");
							sb_month.append("<td class='board-td9' style='padding:0 0 0 15' valign='middle'>누적된 SM 내역이 없습니다.</td>");
							sb_month.append("</tr>");
						}
						if(tcount == 0){
							sb_total.append("<tr>");
							sb_total.append("<td class='board-td9' style='padding:0 0 0 15' valign='middle'>누적된 SM 내역이 없습니다.</td>");
							sb_total.append("</tr>");
						}
						sb_week.append("</table>");
						sb_month.append("</table>");
						sb_total.append("</table>");
						
						// The static fields change only after all three tables are finished. An
						// exception partway through leaves the previous cache as it was.
						main_point_week_str = sb_week.toString();
						main_point_month_str = sb_month.toString();
						main_point_total_str = sb_total.toString();
					}
				}
				// These are read after the lock is released, from whatever the static fields hold
				// at that moment.
				req.setAttribute("week", main_point_week_str);
				req.setAttribute("month", main_point_month_str);
				req.setAttribute("total", main_point_total_str);
			}
				
		} catch (Exception e) {
			// On any failure the SQL is printed and the page is still forwarded. The site-wide
			// branch still gets the previously cached tables when they exist.
			System.out.println(sql);
			Exception_Error_Print.error_print(e, err_file, "main");
			// Only the total string is tested because the three strings are assigned together.
			if(!user_type.equals("A") && !user_type.equals("AT") && !user_type.equals("T") && !user_type.equals("S") && !main_point_total_str.equals("")){
				req.setAttribute("week", main_point_week_str);
				req.setAttribute("month", main_point_month_str);
				req.setAttribute("total", main_point_total_str);
			}
		}
		// A forward, not a redirect, so the request attributes set above reach the JSP.
		forward.setRedirect(false);
		forward.setURL("/ranking/ranking_main.jsp");
		return forward;
	}
	
	/**
	 * & is replaced first so the ampersands in the entities added later are not escaped again;
	 * null is returned as null. Example: a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String s){
		return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
