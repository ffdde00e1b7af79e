/*
 * Builds a 28-day attendance grid ending at toDay, with one row per user per day, and loads it
 * into a caller-supplied DAS2 under jobName. getPresenceUser covers one user by rawid and
 * getPresence covers every user linked to a class; the SQL differs only in how that user set is
 * chosen. Each day is joined to the weekdays of the user's paid, not-deleted call purchases that
 * overlap the window, and to that date's call record in call_time_trx. Duplicates are then
 * collapsed to one row per user and day. Query errors are logged and swallowed, and the caller
 * owns das and reads the rows from it.
 */
package com.torbefen.common;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.util.Exception_Error_Print;

public class SMCallPresence {
    /**
     * Location label handed to the error printer by both methods.
     */
    static String err_file = "/com/mit/torbefen/common/SMCallPresence.java";
  
    // The presence column is "background color|mark" for each day of the last 28 days.
    public static void getPresenceUser(DAS2 das, String toDay, int user_rawid, String jobName) {
      // The window is built by connect by level 1..28 added to toDay minus 28, so level 1 gives
      // toDay minus 27 and level 28 gives toDay itself. Days whose tmpDate is '00' are dropped,
      // and '01' to '06' receive the Korean weekday names in dateName.
      IHashMap columnMap = new IHashMap();
      // Each placeholder in the query has its own name, so the same toDay is bound four times. It
      // is parsed by to_date with the session's default date format.
      columnMap.put("toDay1", toDay);
      columnMap.put("toDay2", toDay);
      columnMap.put("toDay3", toDay);
      columnMap.put("toDay4", toDay);
      // call_day is 'Y' when a paid schedule's day_cd equals the day's tmpDate. ct_rawid is set
      // when a call record exists for that date, and call_yn becomes 'N' when there is none. So a
      // scheduled day with call_yn 'Y' gives '#FFDAB9|O'. A scheduled day with call_yn 'N', or
      // with call_desc or writing_title 'ABSENT', gives '#FFDAB9|X'. An unscheduled day with a
      // record gives '#FFFF00|O' or '#FFFF00|X'. A day with no schedule and no record gives
      // '#FFFFFF|-'. user_rawid is an int joined into the text.
      String sql = " select rawid, name||'['||user_id||']' name, to_char(tmpDay, 'yyyy-mm-dd') tmpDay, tmpDate, minMonth, maxMonth, call_day, ct_rawid, day_avg, " + 
        " case " + 
        "     when call_day is null and ct_rawid is not null and call_yn = 'N' then '#FFFF00|X' " + 
        "    when call_day is null and call_yn = 'N' then '#FFFFFF|-' " + 
        "    when (call_day is null or call_day = 'N') and call_yn = 'Y' then '#FFFF00|O' " + 
        "    when call_day = 'Y' and (call_yn = 'N' or upper(call_desc) = 'ABSENT' or upper(writing_title) = 'ABSENT') then '#FFDAB9|X' " + 
        "    when call_day = 'Y' and (call_yn = 'Y') then '#FFDAB9|O' " + 
        "    else '#FFFFFF|-' " + 
        " end presence, " + 
        " case " + 
        "    when writing is not null and check_yn = 'Y' then 'Y' " + 
        "	 when writing is not null and check_yn = 'N' then 'N' " + 
        "	 else '' end writing_yn, " + 
        " case " + 
        "    when tmpDate = '01' then '월' " + 
        "    when tmpDate = '02' then '화' " + 
        "    when tmpDate = '03' then '수' " + 
        "    when tmpDate = '04' then '목' " + 
        "    when tmpDate = '05' then '금' " + 
        "    when tmpDate = '06' then '토' end dateName, " + 
        " check_yn, stream_url, sum(minVal) over (partition by rawid) minCount, sum(maxVal) over (partition by rawid) maxCount from ( " + 
        "	 select * from ( " + 
        "	 select rawid, name, user_id, tmpDay, tmpDate, minMonth, maxMonth, call_day, ct_rawid, call_yn, " + 
        "	 writing, check_yn, stream_url, minVal, maxVal, call_desc, writing_title, day_avg, " + 
        "	 row_number() over (partition by user_id, tmpDay order by name, call_day) cnt from ( " + 
        "    select distinct b_info.*, " + 
        "     case " + 
        "        when b_info.tmpDate = c_info.day_cd then 'Y' " + 
        "    end call_day, " + 
        "    ct.rawid ct_rawid, decode(ct.call_yn, null, 'N' , ct.call_yn) call_yn, " + 
        "    ct.writing, ct.call_desc, ct.writing_title, ct.day_avg, " + 
        "    ct.check_yn, decode(ct.stream_url, null, '', ct.stream_url) stream_url, " + 
        "    decode(b_info.minMonth, to_char(b_info.tmpDay, 'mm'), 1, 0) minVal, " + 
        "    decode(b_info.maxMonth, to_char(b_info.tmpDay, 'mm'), 1, 0) maxVal, " + 
        "	 row_number() over (partition by user_id, tmpDay order by b_info.name) cnt " + 
        "    from " + 
        "    ( " + 
         "        select um.rawid, um.name, um.user_id, td.tmpDay, td.tmpDate, " + 
         "         substr(min(to_char(tmpDay, 'yyyymm')) over (partition by um.rawid), 5, 6) minMonth, " + 
         "          substr(max(to_char(tmpDay, 'yyyymm')) over (partition by um.rawid), 5, 6) maxMonth " + 
         "         from ( " + 
         "         select (to_date(:toDay1) - 28) + level tmpDay, '0'||(to_char((to_date(:toDay2) - 28) + level, 'd') - 1) tmpDate from dual " + 
         "         connect by level <= 28 " + 
         "         ) td " + 
         "         natural join ( " + 
         "         select rawid, name, user_id from user_mst " + 
         "         where rawid = " + user_rawid + " " + 
         "       ) um " + 
         "         where td.tmpDate <> '00' " + 
         "         order by um.name, tmpDay " + 
        "     ) b_info " + 
        "    left outer join ( " + 
        "         select um.rawid, um.name, cp.start_dt, cp.end_dt, ct2.day_cd from user_mst um " + 
        "        inner join call_user_pay_trx cu on cu.user_rawid = um.rawid " + 
        "        inner join call_pay_trx cp on cp.rawid = cu.call_pay_trx_rawid and cp.del_yn = 'N' and cp.pay_yn = 'Y' " + 
        "         and (cp.start_dt >= to_date(:toDay3) - 28 or cp.end_dt >= to_date(:toDay4) - 28) " + 
        "        inner join call_time_hst ct on ct.call_pay_trx_rawid = cp.rawid " + 
        "        inner join call_time_mst ct2 on ct2.rawid = ct.call_time_rawid " + 
        "        where um.rawid = " + user_rawid + " " + 
        "        order by um.name " + 
        "    ) c_info on b_info.rawid = c_info.rawid " + 
        "    left outer join call_time_trx ct on ct.user_rawid = b_info.rawid and to_date(b_info.tmpDay, 'yyyy-mm-dd') = to_date(ct.call_dt, 'yyyy-mm-dd') " + 
        "	 ) " + 
         "	 ) where cnt = 1 " + 
         " ) order by name, rawid, tmpDay ";
    
    
      // Rows land in das under jobName; on an exception the error is printed and das holds no
      // result for jobName.
      try {
        das.select(jobName, sql, columnMap);
      } catch (Exception e) {
        Exception_Error_Print.error_print(e, err_file, "getPresence");
      } 
    }
    
    /**
     * The class form of getPresenceUser: both the day grid and the paid-schedule join are limited
     * to users in class_user_link_mst with this class_rawid. Window functions partition by rawid,
     * so minMonth, maxMonth, minCount and maxCount are worked out per user, and the final order by
     * name, rawid and tmpDay keeps each user's days together.
     */
    public static void getPresence(DAS2 das, String toDay, int class_rawid, String jobName, String className) {
      IHashMap columnMap = new IHashMap();
      columnMap.put("toDay1", toDay);
      columnMap.put("toDay2", toDay);
      columnMap.put("toDay3", toDay);
      columnMap.put("toDay4", toDay);
      // minMonth and maxMonth are the first and last month of the user's window. minVal and maxVal
      // mark days in those months, and their sums give minCount and maxCount. So a window of 24
      // kept days split over two months divides them between the counts, while a window within one
      // month gives both counts 24. row_number by user_id and tmpDay, ordered by name and then
      // call_day, keeps a single row per day. Oracle sorts nulls last, so a 'Y' row wins over the
      // null rows made by the user's other schedule days.
      String sql = " select rawid, name||'['||user_id||']' name, to_char(tmpDay, 'yyyy-mm-dd') tmpDay, tmpDate, minMonth, maxMonth, call_day, ct_rawid, day_avg, " + 
        " case " + 
        "     when call_day is null and ct_rawid is not null and call_yn = 'N' then '#FFFF00|X' " + 
        "    when call_day is null and call_yn = 'N' then '#FFFFFF|-' " + 
        "    when (call_day is null or call_day = 'N') and call_yn = 'Y' then '#FFFF00|O' " + 
        "    when call_day = 'Y' and (call_yn = 'N' or upper(call_desc) = 'ABSENT' or upper(writing_title) = 'ABSENT') then '#FFDAB9|X' " + 
        "    when call_day = 'Y' and call_yn = 'Y' then '#FFDAB9|O' " + 
        "    else '#FFFFFF|-' " + 
        " end presence, " + 
        " case " + 
        "    when writing is not null and check_yn = 'Y' then 'Y' " + 
        "	 when writing is not null and check_yn = 'N' then 'N' " + 
        "	 else '' end writing_yn, " + 
        " case " + 
        "    when tmpDate = '01' then '월' " + 
        "    when tmpDate = '02' then '화' " + 
        "    when tmpDate = '03' then '수' " + 
        "    when tmpDate = '04' then '목' " + 
        "    when tmpDate = '05' then '금' " + 
        "    when tmpDate = '06' then '토' end dateName, " + 
        " check_yn, stream_url, sum(minVal) over (partition by rawid) minCount, sum(maxVal) over (partition by rawid) maxCount from ( " + 
        "	 select * from ( " + 
        "	 select rawid, name, user_id, tmpDay, tmpDate, minMonth, maxMonth, call_day, ct_rawid, call_yn, " + 
        "	 writing, check_yn, stream_url, minVal, maxVal, call_desc, writing_title, day_avg," + 
        "	 row_number() over (partition by user_id, tmpDay order by name, call_day) cnt from ( " + 
        "    select distinct b_info.*, " + 
        "     case " + 
        "        when b_info.tmpDate = c_info.day_cd then 'Y' " + 
        "    end call_day, " + 
        "    ct.rawid ct_rawid, decode(ct.call_yn, null, 'N' , ct.call_yn) call_yn, " + 
        "    ct.writing, ct.call_desc, ct.writing_title, ct.day_avg, " + 
        "    ct.check_yn, decode(ct.stream_url, null, '', ct.stream_url) stream_url, " + 
        "    decode(b_info.minMonth, to_char(b_info.tmpDay, 'mm'), 1, 0) minVal, " + 
        "    decode(b_info.maxMonth, to_char(b_info.tmpDay, 'mm'), 1, 0) maxVal, " + 
        "	 row_number() over (partition by user_id, tmpDay order by b_info.name) cnt " + 
        "    from " + 
        "    ( " + 
         "        select um.rawid, um.name, um.user_id, td.tmpDay, td.tmpDate, " + 
         "         substr(min(to_char(tmpDay, 'yyyymm')) over (partition by um.rawid), 5, 6) minMonth, " + 
         "          substr(max(to_char(tmpDay, 'yyyymm')) over (partition by um.rawid), 5, 6) maxMonth " + 
         "         from ( " + 
         "         select (to_date(:toDay1) - 28) + level tmpDay, '0'||(to_char((to_date(:toDay2) - 28) + level, 'd') - 1) tmpDate from dual " + 
         "         connect by level <= 28 " + 
         "         ) td " + 
         "         natural join ( " + 
         "         select um.rawid, um.name, um.user_id from class_user_link_mst cu " + 
         "		 inner join user_mst um on um.rawid = cu.user_rawid " +
         "        where cu.class_rawid = " + class_rawid + " " +  
         "       ) um " + 
         "         where td.tmpDate <> '00' " + 
         "         order by um.name, tmpDay " + 
        "     ) b_info " + 
        "    left outer join ( " + 
        "         select um.rawid, um.name, cp.start_dt, cp.end_dt, ct2.day_cd from class_user_link_mst cu " + 
        "		 inner join user_mst um on um.rawid = cu.user_rawid " +
        "        inner join call_user_pay_trx cu1 on cu1.user_rawid = um.rawid " + 
        "        inner join call_pay_trx cp on cp.rawid = cu1.call_pay_trx_rawid and cp.del_yn = 'N' and cp.pay_yn = 'Y' " + 
        "         and (cp.start_dt >= to_date(:toDay3) - 28 or cp.end_dt >= to_date(:toDay4) - 28) " + 
        "        inner join call_time_hst ct on ct.call_pay_trx_rawid = cp.rawid " + 
        "        inner join call_time_mst ct2 on ct2.rawid = ct.call_time_rawid " + 
        "        where cu.class_rawid = "+ class_rawid + " "+
        "        order by um.name " + 
        "    ) c_info on b_info.rawid = c_info.rawid " + 
        "    left outer join call_time_trx ct on ct.user_rawid = b_info.rawid and to_date(b_info.tmpDay, 'yyyy-mm-dd') = to_date(ct.call_dt, 'yyyy-mm-dd') " + 
        "	 ) " + 
         "	 ) where cnt = 1 " + 
         " ) order by name, rawid, tmpDay ";
    
      try {
        // The same swallow-and-log handling as the single-user form applies, so an empty das can
        // mean either no members or a failed query.
        das.select(jobName, sql, columnMap);
      } catch (Exception e) {
        Exception_Error_Print.error_print(e, err_file, "getPresence");
      } 
    }
}
