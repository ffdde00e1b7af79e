/*
 * Changes the status code of one or more members inside one database transaction and records what
 * follows from it. Each status change gets a history row, and depending on the target code the
 * change also flips coupon flags, removes class and book links, flags unstarted homework, and
 * writes refund, usage and cash rows. Each of the three status methods opens its own transaction
 * on the shared das field and reads every member's current rows in a loop. It then writes most
 * collected rows as batches in a fixed order before a single commit; a caught exception rolls the
 * transaction back and the method returns 0. The remaining methods are standalone queries: whether
 * listed members hold an applied coupon or belong to an NC class, and a count and JSON list of
 * members in a recent coupon window or with status 05. getTableSequence reads a sequence value
 * through das, so it depends on a status method having assigned das first.
 */
package com.torbefen.json.user.sql;

import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.bizwork.json.coupon.sql.SQLSetCoupon;
import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class UserControlManager {
	
	/**
	 * Every public method overwrites this field on entry, so after any call it points at the
	 * handle that call created; getTableSequence and the rollback calls use whatever handle the
	 * field holds at that moment.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * 멤버 상태 변경 작업 처리 
	 * @param user_list
	 * @param user_status
	 */
	public int userStatusProcessing(String academy_rawid, String user_type, String user_rawid, String user_list, String user_status) {
		// Handles codes 01 and 03 in one branch and 02 and 05 in the other. Any other code skips
		// both branches, commits and returns 1. A caught exception returns 0. Code 02 returns -2
		// when checkUseCoin reports no applied coupon among the listed ids.
		int iResult = 0;
		Connection conn = null;
		String sql = "";
		// This split runs before the try block, so a null user_list throws to the caller instead
		// of producing the 0 result.
		String user_lists[] = user_list.split(",");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Writes below pass conn so they join this transaction, while the selects pass null as
			// their first argument; create_dt, read once from the database clock, is the timestamp
			// shared by the rows of the call.
			conn = das.beginTrans();
			
			//공통시간
			String create_dt = ((LinkedHashMap<Object, Object>)das.select(null, "SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT FROM DUAL", null).get(0)).get("create_dt").toString();
			
			//수강대기 or 체험 상태로 변경할 경우
			if( user_status.equals("01") || user_status.equals("03")) {
				// The update maps and the one-element id lists are kept parallel: the n-th map and
				// the n-th id list are added in the same iteration and describe the same member.
				LinkedList<LinkedHashMap<Object, Object>> userMst = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> userMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userStatusTrx = new LinkedList<LinkedHashMap<Object, Object>>();
				
				LinkedList<LinkedHashMap<Object, Object>> userCouponMst = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<String>> userCouponMstDataList = new LinkedList<LinkedList<String>>();
				
				// Function CREATE_DT 선언
				Function funcCreateDt = new Function();
				// The create_dt string read once at the start is bound into TO_DATE through
				// funcList, so every status history and coupon row of this branch gets the same
				// CREATE_DT; the 02/05 branch uses CREATE_DT+SYSDATE keys instead.
				funcCreateDt.columnName = "CREATE_DT";
				funcCreateDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				funcCreateDt.funcList = new LinkedList<Object>();
				funcCreateDt.funcList.add(create_dt);
				
				// Each id is handled on its own; a duplicate id produces two update maps and two
				// USER_STATUS_TRX rows, both recording the same prior status, because the batch
				// writes run only after the loop.
				for(int i = 0; i < user_lists.length; i++) {
					//파라미터 초기화
					LinkedList<Object> tUserList = new LinkedList<Object>();
					
					//USER_MST 처리
					LinkedHashMap<Object, Object> tUserMst = new LinkedHashMap<Object, Object>();
					// DEL_YN is reset to N together with the new status code, so any other DEL_YN
					// value on the member is cleared by this change.
					tUserMst.put("DEL_YN", "N");
					tUserMst.put("USER_STATUS_CD", user_status);
					userMst.add(tUserMst);
					LinkedList<Object> tUserMstDataList = new LinkedList<Object>();
					tUserMstDataList.add(user_lists[i]);
					userMstDataList.add(tUserMstDataList);
					
					//USER_STATUS_TRX 처리
					LinkedHashMap<Object, Object> tUserStatusTrx = new LinkedHashMap<Object, Object>();
					tUserList.add(user_lists[i]);
					// The current code is read before any batch update runs, so
					// FROM_USER_STATUS_CD holds the value before this call; get(0) throws when the
					// id has no USER_MST row, which rolls back every member and returns 0.
					String prev_user_status = ((LinkedHashMap<Object, Object>)das.select(null, "SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = ?", tUserList).get(0)).get("user_status_cd").toString(); //이전값이 필요하므로
					// A column given as a COLUMN+expression key with a null value, here the next
					// sequence value for RAWID, is the form used throughout for SQL expressions
					// rather than bound values.
					tUserStatusTrx.put("RAWID+SEQ_USER_STATUS_TRX.NEXTVAL", null);
					tUserStatusTrx.put("USER_RAWID", user_lists[i]);
					tUserStatusTrx.put("FROM_USER_STATUS_CD", prev_user_status);
					tUserStatusTrx.put("TO_USER_STATUS_CD", user_status);
					// A Function object serves as a map key: columnName names the target column
					// and sentence with funcList supplies the bound SQL, so one instance is shared
					// by every row of the batch.
					tUserStatusTrx.put(funcCreateDt, null);
					tUserStatusTrx.put("MODIFY_USER_TYPE", user_type);
					tUserStatusTrx.put("MODIFY_USER_RAWID", user_rawid);
					userStatusTrx.add(tUserStatusTrx);
					
					//USER_COUPON_MST 처리
					LinkedList<Object> dataList = new LinkedList<Object>();
					// Reads the member's NC coupon history newest first; CP_APPLY_YN becomes Y
					// when a USER_COUPON_TRX row of the same academy, member and type has
					// APPLY_DAY equal to today as YYYYMMDD, and the left join keeps history rows
					// without such a usage.
					sql = "SELECT TO_CHAR(UCH.PRE_CP_APPLY_DT, 'YYYY-MM-DD') PRE_CP_APPLY_DT, \n";
					sql += "DECODE(UCT.RAWID, NULL, 'N', 'Y') CP_APPLY_YN \n";
					sql += "FROM USER_COUPON_HST UCH \n";
					sql += "LEFT JOIN USER_COUPON_TRX UCT ON UCT.ACADEMY_RAWID = UCH.ACADEMY_RAWID AND  \n";
					sql += "UCT.USER_RAWID = UCH.USER_RAWID AND UCT.COUPON_TYPE = UCH.COUPON_TYPE AND \n";
					sql += "UCT.APPLY_DAY = TO_CHAR(SYSDATE, 'YYYYMMDD') \n";
					sql += "WHERE UCH.ACADEMY_RAWID = ? AND UCH.USER_RAWID = ? AND UCH.COUPON_TYPE = ? \n";
					sql += "ORDER BY UCH.CREATE_DT DESC \n";
					dataList.add(academy_rawid);
					dataList.add(user_lists[i]);
					dataList.add("NC");
					LinkedList<Object> tempRowset = das.select(null, sql, dataList);
					// Only the first row counts, the newest history entry; with no history rows an
					// empty map is used, whose missing cp_apply_yn fails the Y test, so members
					// without coupon history get only the status change.
					LinkedHashMap<Object, Object> temp = tempRowset.size() > 0 ? (LinkedHashMap<Object, Object>)tempRowset.get(0) : new LinkedHashMap<Object, Object>();
					//쿠폰 적용여부가 Y 일경우에만 체크
					if("Y".equals(temp.get("cp_apply_yn"))) {
						// Sets USER_COUPON_MST for this academy and member back to CP_APPLY_YN Y
						// with CP_APPLY_DT taken from the newest history row's PRE_CP_APPLY_DT;
						// the data list holds two values for the two placeholders of the batch
						// WHERE clause.
						LinkedHashMap<Object, Object> tUserCouponMst = new LinkedHashMap<Object, Object>();
						LinkedList<String> tUserCouponMstList = new LinkedList<String>();
						tUserCouponMst.put("CP_APPLY_YN", temp.get("cp_apply_yn"));
						tUserCouponMst.put("CP_APPLY_DT", temp.get("pre_cp_apply_dt"));
						tUserCouponMst.put(funcCreateDt, null);
						userCouponMst.add(tUserCouponMst);
						tUserCouponMstList.add(academy_rawid);
						tUserCouponMstList.add(user_lists[i]);
						userCouponMstDataList.add(tUserCouponMstList);
						
						
						// dataList is reused for the next query, so it must be cleared first;
						// otherwise the three earlier bind values would precede the new ones and
						// shift every placeholder.
						dataList.clear();
						//USER_COUPON_HST 처리
						//현재 쿠폰 적용일자 조회
						sql = "SELECT TO_CHAR(CP_APPLY_DT, 'YYYY-MM-DD') CP_APPLY_DT FROM USER_COUPON_MST \n";
						sql += "WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND COUPON_TYPE = ?";
						dataList.add(academy_rawid);
						dataList.add(user_lists[i]);
						dataList.add("NC");
						// Reads the current CP_APPLY_DT before the batch update after the loop
						// rewrites it, so the history row records the date being replaced; get(0)
						// throws, rolling back the call, when no USER_COUPON_MST row exists for
						// this academy, member and NC.
						LinkedHashMap<Object, Object> temp2 = (LinkedHashMap<Object, Object>)das.select(null, sql, dataList).get(0);
						
						LinkedHashMap<Object, Object> tUserCouponHst = new LinkedHashMap<Object, Object>();
						tUserCouponHst.put("RAWID+SEQ_USER_COUPON_HST.NEXTVAL", null);
						tUserCouponHst.put("ACADEMY_RAWID", academy_rawid);
						tUserCouponHst.put("USER_RAWID", user_lists[i]);
						tUserCouponHst.put("PRE_CP_APPLY_YN", "N");
						tUserCouponHst.put("PRE_CP_APPLY_DT", temp2.get("cp_apply_dt"));
						tUserCouponHst.put(funcCreateDt, null);
						tUserCouponHst.put("CREATE_BY", user_rawid);
						tUserCouponHst.put("CREATE_TYPE_CD", user_type);
						tUserCouponHst.put("COUPON_TYPE", "NC");
						tUserCouponHst.put("TO_CP_APPLY_YN", "Y");
						// Unlike the other rows of this branch, the history row is inserted at
						// once on conn instead of being collected for a batch, so it goes through
						// the same transaction as the batches below.
						das.insert(conn, "USER_COUPON_HST", tUserCouponHst);
					}
				}
				
				// These batches run only after every member has been read, so a failure while
				// reading any member reaches the catch block before any of them; USER_MST is
				// updated before its history rows are inserted.
				das.batchUpdate(conn, "USER_MST", userMst, "WHERE RAWID = ?", userMstDataList);
				das.batchInsert(conn, "USER_STATUS_TRX", userStatusTrx);
				// userCouponMstDataList holds only members whose newest history row showed a usage
				// today, in the same order as the maps; when none qualified both lists are empty.
				das.batchUpdate(conn, "USER_COUPON_MST", userCouponMst, "WHERE ACADEMY_RAWID = ? AND USER_RAWID = ?", userCouponMstDataList);
			}
			//휴원으로 변경할 경우
			else if(user_status.equals("02") || user_status.equals("05")) {
				//상태값 처리 및 스케줄링 변경
				
				// 코인의 소모여부 체크
				if(user_status.equals("02") && !checkUseCoin(user_list)) {
					// checkUseCoin assigns a new DAS3 to the das field, so this rollback and every
					// later call of this method go through that new handle while still passing the
					// conn opened above. -2 comes back when no listed id has an applied coupon or
					// checkUseCoin hit an exception; a single id with CP_APPLY_YN Y lets the whole
					// list proceed.
					das.rollback(conn);
					return -2;
				}
				
				// Collects per member the writes of this branch: status rows, class and book link
				// history with the ids whose links are deleted, homework flags and, for code 05
				// only, coupon resets, coupon history and refund rows.
				LinkedList<LinkedHashMap<Object, Object>> userMst = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> userMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userStatusTrx = new LinkedList<LinkedHashMap<Object, Object>>();
				
				LinkedList<LinkedList<Object>> classUserLinkMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> classUserLinkHst = new LinkedList<LinkedHashMap<Object, Object>>();
				
				LinkedList<LinkedList<Object>> userBookLinkMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userBookLinkHst = new LinkedList<LinkedHashMap<Object, Object>>();

				LinkedList<LinkedHashMap<Object, Object>> userHomeworkTrx = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> userHomeworkTrxDataList = new LinkedList<LinkedList<Object>>();
				
				LinkedList<LinkedHashMap<Object, Object>> userCouponMst = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> userCouponMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userCouponHst = new LinkedList<LinkedHashMap<Object, Object>>();

				LinkedList<LinkedHashMap<Object, Object>> leaveRefundCouponTrx = new LinkedList<LinkedHashMap<Object, Object>>();
				
				// Each iteration only reads and appends to the lists; nothing is deleted until the
				// batches after the loop, so the link lookups still see every existing link of the
				// member.
				for(int i = 0; i < user_lists.length; i++) {
					LinkedList<Object> tRowset = null;
					LinkedList<Object> tUserList = new LinkedList<Object>();
					tUserList.add(user_lists[i]);
					
					// As in the other branch, a missing USER_MST row throws here and rolls back
					// the call.
					String prev_user_status = ((LinkedHashMap<Object, Object>)das.select(null, "SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = ?", tUserList).get(0)).get("user_status_cd").toString(); //이전값이 필요하므로

					//USER_MST 업데이트
					LinkedHashMap<Object, Object> tUserMst = new LinkedHashMap<Object, Object>();
					tUserMst.put("USER_STATUS_CD", user_status);
					tUserMst.put("DEL_YN", "N");
					userMst.add(tUserMst);
					LinkedList<Object> tUserMstDataList = new LinkedList<Object>();
					tUserMstDataList.add(user_lists[i]);
					userMstDataList.add(tUserMstDataList);
					
					//USER_STATUS_TRX 기록
					LinkedHashMap<Object, Object> tUserStatusTrx = new LinkedHashMap<Object, Object>();
					tUserStatusTrx.put("RAWID+SEQ_USER_STATUS_TRX.NEXTVAL", null);
					tUserStatusTrx.put("USER_RAWID", user_lists[i]);
					tUserStatusTrx.put("FROM_USER_STATUS_CD", prev_user_status);
					tUserStatusTrx.put("TO_USER_STATUS_CD", user_status);
					// This branch stamps USER_STATUS_TRX through a CREATE_DT+SYSDATE expression
					// key instead of the create_dt read at the start of the method.
					tUserStatusTrx.put("CREATE_DT+SYSDATE", null);
					tUserStatusTrx.put("MODIFY_USER_TYPE", user_type);
					tUserStatusTrx.put("MODIFY_USER_RAWID", user_rawid);
					userStatusTrx.add(tUserStatusTrx);
					
					//CLASS_USER_LINK_TRX 기록 준비 및 CLASS_USER_LINK_MST 삭제
					// => seq_class_user_link_trx.nextval
					// => 작업일자는 now
					// => create_by, user_type_cd 는 코드에서 값 주입
					// => work_type은 D로 고정.
					LinkedList<Object> tClassUserLinkMst = new LinkedList<Object>();
					// The CLASS_USER_LINK_MST delete is keyed by member only, so every class link
					// of the member is removed; each link found by the select below first gets a
					// CLASS_USER_LINK_TRX row with WORK_TYPE_CD D.
					tClassUserLinkMst.add(user_lists[i]);
					classUserLinkMstDataList.add(tClassUserLinkMst);
					// tUserList still holds only the member id here; it is cleared and refilled
					// with academy and member before the book query.
					tRowset = das.select(null, "SELECT CLASS_RAWID FROM CLASS_USER_LINK_MST WHERE USER_RAWID = ?", tUserList);
					for(int j = 0; j < tRowset.size(); j++) {
						LinkedHashMap<Object, Object> temps = (LinkedHashMap<Object, Object>)tRowset.get(j);
						
						LinkedHashMap<Object, Object> tClassUserLinkHst = new LinkedHashMap<Object, Object>();
						tClassUserLinkHst.put("RAWID+SEQ_CLASS_USER_LINK_TRX.NEXTVAL", null);
						tClassUserLinkHst.put("CLASS_RAWID", temps.get("class_rawid"));
						tClassUserLinkHst.put("USER_RAWID", user_lists[i]);
						tClassUserLinkHst.put("CREATE_DT+SYSDATE", null);
						tClassUserLinkHst.put("CREATE_BY", user_rawid);
						tClassUserLinkHst.put("USER_TYPE_CD", user_type);
						tClassUserLinkHst.put("WORK_TYPE_CD", "D");
						classUserLinkHst.add(tClassUserLinkHst);
					}
					
					//USER_BOOK_LINK_HST 기록
					// => USER_BOOK_LINK_MST 삭제를 위한 선가공
					LinkedList<Object> tUserBookLinkMst = new LinkedList<Object>();
					// Queued for the USER_BOOK_LINK_MST delete keyed by USER_RAWID; each row found
					// by the select below is first copied into USER_BOOK_LINK_HST with MODIFY_TYPE
					// D.
					tUserBookLinkMst.add(user_lists[i]);
					userBookLinkMstDataList.add(tUserBookLinkMst);	
					
					tUserList.clear();
					// START_DT and END_DT are read as YYYY-MM-DD text and written unchanged into
					// the history row.
					sql = "SELECT ACADEMY_RAWID, USER_RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM USER_BOOK_LINK_MST WHERE ACADEMY_RAWID = ? AND USER_RAWID = ?";
					tUserList.add(academy_rawid);
					tUserList.add(user_lists[i]);
					tRowset = das.select(null, sql, tUserList);
					for(int j = 0; j < tRowset.size(); j++) {
						LinkedHashMap<Object, Object> temps = (LinkedHashMap<Object, Object>)tRowset.get(j);
						
						LinkedHashMap<Object, Object> tUserBookLinkHst = new LinkedHashMap<Object, Object>();
						tUserBookLinkHst.put("RAWID+SEQ_USER_BOOK_LINK_HST.NEXTVAL", null);
						tUserBookLinkHst.put("ACADEMY_RAWID", temps.get("academy_rawid"));
						tUserBookLinkHst.put("CLASS_RAWID", temps.get("class_rawid"));
						tUserBookLinkHst.put("USER_RAWID", temps.get("user_rawid"));
						tUserBookLinkHst.put("BOOK_RAWID", temps.get("book_rawid"));
						tUserBookLinkHst.put("START_DT", temps.get("start_dt"));
						tUserBookLinkHst.put("END_DT", temps.get("end_dt"));
						tUserBookLinkHst.put("CREATE_DT+SYSDATE", null);
						tUserBookLinkHst.put("CREATE_BY", user_rawid);
						tUserBookLinkHst.put("USER_TYPE_CD", user_type);
						tUserBookLinkHst.put("MODIFY_TYPE", "D");
						userBookLinkHst.add(tUserBookLinkHst);
					}
					
					//코인 복귀를 원할 경우에 대한 처리
					if(user_status.equals("05")) {
						// Reads CP_APPLY_DT as YYYY-MM-DD, filtered by member only; get(0) throws
						// when no row exists, and with several rows the first one returned is
						// used.
						sql = "SELECT TO_CHAR(CP_APPLY_DT, 'YYYY-MM-DD') CP_APPLY_DT FROM USER_COUPON_MST WHERE USER_RAWID = ?";
						LinkedList<String> dataList = new LinkedList<String>();
						dataList.add(user_lists[i]);
						String pre_dt = ((LinkedHashMap<Object, Object>)das.select(null, sql, dataList).get(0)).get("cp_apply_dt").toString();
						dataList.clear();
						//해당 사용자의 수강예정 이용수를 체크
						sql = "SELECT COUNT(RAWID) REMAIN_COUNT FROM USER_COUPON_TRX WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND COUPON_TYPE = ? AND APPLY_DAY > TO_CHAR(SYSDATE, 'YYYYMMDD')";
						dataList.add(academy_rawid);
						dataList.add(user_lists[i]);
						dataList.add("NC");
						// COUNT without GROUP BY yields one row, so the text "0" is replaced by
						// the count. APPLY_DAY is compared as YYYYMMDD text, so only days strictly
						// after today count: usages today and on the next two days give 2.
						String remain_count = "0";
						LinkedList<Object> rowset = das.select(null, sql, dataList);
						if(rowset.size() > 0) remain_count = ((LinkedHashMap<Object, Object>)rowset.get(0)).get("remain_count").toString();
						
						// Function CREATE_DT 선언
						Function funcCreateDt = new Function();
						// A new Function is built per member, but each binds the same create_dt,
						// so the refund, coupon and history rows of every member share one
						// timestamp.
						funcCreateDt.columnName = "CREATE_DT";
						funcCreateDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
						funcCreateDt.funcList = new LinkedList<Object>();
						funcCreateDt.funcList.add(create_dt);
						
						LinkedHashMap<Object, Object> tLeaveRefundCountTrx = new LinkedHashMap<Object, Object>();
						tLeaveRefundCountTrx.put("RAWID+SEQ_LEAVE_REFUND_COUPON_TRX.NEXTVAL", null);
						tLeaveRefundCountTrx.put("ACADEMY_RAWID", academy_rawid);
						tLeaveRefundCountTrx.put("USER_RAWID", user_lists[i]);
						// REFUND_COUNT stores the text of the count of future NC usage rows found
						// above.
						tLeaveRefundCountTrx.put("REFUND_COUNT", remain_count);
						tLeaveRefundCountTrx.put(funcCreateDt, null);
						leaveRefundCouponTrx.add(tLeaveRefundCountTrx);
						
						//USER_COUPON_MST 업데이트
						LinkedHashMap<Object, Object> tUserCouponMst = new LinkedHashMap<Object, Object>();
						// Sets CP_APPLY_YN to N and CP_APPLY_DT to today's date as YYYY-MM-DD
						// text; the map takes effect only through the batch update that runs for
						// code 05.
						tUserCouponMst.put("CP_APPLY_YN", "N");
						tUserCouponMst.put("CP_APPLY_DT+TO_CHAR(SYSDATE, 'YYYY-MM-DD')", null);
						tUserCouponMst.put(funcCreateDt, null);
						userCouponMst.add(tUserCouponMst);
						LinkedList<Object> tUserCouponMstDataList = new LinkedList<Object>();
						tUserCouponMstDataList.add(user_lists[i]);
						userCouponMstDataList.add(tUserCouponMstDataList);
						
						//USER_COUPON_HST 기록
						LinkedHashMap<Object, Object> tUserCouponHst = new LinkedHashMap<Object, Object>();
						// The history row records the change from Y to N, with PRE_CP_APPLY_DT
						// holding the apply date read before the reset.
						tUserCouponHst.put("RAWID+SEQ_USER_COUPON_HST.NEXTVAL", null);
						tUserCouponHst.put("ACADEMY_RAWID", academy_rawid);
						tUserCouponHst.put("USER_RAWID", user_lists[i]);
						tUserCouponHst.put("PRE_CP_APPLY_YN", "Y");
						tUserCouponHst.put("PRE_CP_APPLY_DT", pre_dt);
						tUserCouponHst.put(funcCreateDt, null);
						tUserCouponHst.put("CREATE_BY", user_rawid);
						tUserCouponHst.put("CREATE_TYPE_CD", user_type);
						tUserCouponHst.put("COUPON_TYPE", "NC");
						tUserCouponHst.put("TO_CP_APPLY_YN", "N");
						userCouponHst.add(tUserCouponHst);
						
					}

					//USER_HOMEWORK_TRX 처리 데이터
					LinkedHashMap<Object, Object> tUserHomeworkTrx = new LinkedHashMap<Object, Object>();
					// One DEL_YN=Y map per member, applied to that member's homework rows whose
					// progress is 0; rows with any other progress keep their flag.
					tUserHomeworkTrx.put("DEL_YN", "Y");
					userHomeworkTrx.add(tUserHomeworkTrx);
					LinkedList<Object> tUserHomeworkDataList = new LinkedList<Object>();
					tUserHomeworkDataList.add(user_lists[i]);
					userHomeworkTrxDataList.add(tUserHomeworkDataList);
				}
				
				// Write order: member status, status history, class link delete then history, book
				// link delete then history, homework, coupon history, refund rows and finally the
				// coupon reset; the history lists were filled from reads made before any of these
				// writes.
				das.batchUpdate(conn, "USER_MST", userMst, "WHERE RAWID = ?", userMstDataList);
				
				das.batchInsert(conn, "USER_STATUS_TRX", userStatusTrx);
				
				das.batchDelete(conn, "CLASS_USER_LINK_MST", "WHERE USER_RAWID = ?", classUserLinkMstDataList);
				das.batchInsert(conn, "CLASS_USER_LINK_TRX", classUserLinkHst);
				das.batchDelete(conn, "USER_BOOK_LINK_MST", "WHERE USER_RAWID = ?", userBookLinkMstDataList);
				das.batchInsert(conn, "USER_BOOK_LINK_HST", userBookLinkHst);
				
				das.batchUpdate(conn, "USER_HOMEWORK_TRX", userHomeworkTrx,
						"WHERE USER_RAWID = ? AND progress = 0", userHomeworkTrxDataList);
				
				// For code 02 both lists are empty, since they are filled only inside the code 05
				// block; they are passed to batchInsert in either case.
				das.batchInsert(conn, "USER_COUPON_HST", userCouponHst);
				das.batchInsert(conn, "LEAVE_REFUND_COUPON_TRX", leaveRefundCouponTrx);
				
				if(user_status.equals("05")) {
					// userCouponMst is filled only for code 05, so the update is limited to that
					// code.
					das.batchUpdate(conn, "USER_COUPON_MST", userCouponMst, "WHERE USER_RAWID = ?", userCouponMstDataList);
				}
				
			}
			
			// iResult becomes 1 only after the commit call returns, so any exception before it
			// leaves the result at 0.
			das.commit(conn);
			iResult = 1;
		}
		catch(Exception e) {
			// Any exception, including the IndexOutOfBoundsException of a lookup that finds no
			// row, is logged and the transaction rolled back; iResult stays 0.
			das.rollback(conn);
			logger.error(e);
		}
		
		
		return iResult;
	}
	
	/**
	 * 멤버 상태 변경 작업 처리 
	 * @param req user_rawid, user_status, status_*, stop_* 파라미터
	 */
	public int userStatusProcessingLms(String academy_rawid, String user_type, String user_rawid, HttpServletRequest req) {
		// Takes its inputs from the request: every user_rawid value, one user_status code and, for
		// code 05, a status_<id> value per member choosing its coupon handling. Code 01 or 06
		// changes status and may drop refund rows; code 05 detaches members and returns coupons;
		// any other code commits without writes and returns 1.
		int iResult = 0;
		Connection conn = null;
		String sql = "";
		// With no user_rawid values this array is null and the loop of the 01/06 or 05 branch
		// throws inside the try, so the call rolls back and returns 0; a missing user_status
		// throws at its first comparison with the same result.
		String user_lists[] = req.getParameterValues("user_rawid");
		String user_status = req.getParameter("user_status");
		
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			//공통시간
			String create_dt = ((LinkedHashMap<Object, Object>)das.select(null, "SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT FROM DUAL", null).get(0)).get("create_dt").toString();
			
			// Function CREATE_DT 선언
			Function funcCreateDt = new Function();
			// Declared once for the whole call, so every branch binds the same create_dt into its
			// CREATE_DT columns.
			funcCreateDt.columnName = "CREATE_DT";
			funcCreateDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			funcCreateDt.funcList = new LinkedList<Object>();
			funcCreateDt.funcList.add(create_dt);
			
			//수강대기 or 대기 상태로 변경할 경우
			if( user_status.equals("01") || user_status.equals("06")) {
				LinkedList<LinkedHashMap<Object, Object>> userMst = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> userMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userStatusTrx = new LinkedList<LinkedHashMap<Object, Object>>();

				
				for(int i = 0; i < user_lists.length; i++) {
					//파라미터 초기화
					LinkedList<Object> tUserList = new LinkedList<Object>();
					
					//USER_MST 처리
					LinkedHashMap<Object, Object> tUserMst = new LinkedHashMap<Object, Object>();
					tUserMst.put("DEL_YN", "N");
					tUserMst.put("USER_STATUS_CD", user_status);
					// Code 06 also stamps DEL_DT with SYSDATE; code 01 leaves DEL_DT as it was,
					// while both reset DEL_YN to N.
					if(user_status.equals("06")) tUserMst.put("DEL_DT+SYSDATE", null);
					userMst.add(tUserMst);
					LinkedList<Object> tUserMstDataList = new LinkedList<Object>();
					tUserMstDataList.add(user_lists[i]);
					userMstDataList.add(tUserMstDataList);
					
					//USER_STATUS_TRX 처리
					LinkedHashMap<Object, Object> tUserStatusTrx = new LinkedHashMap<Object, Object>();
					tUserList.add(user_lists[i]);
					// Read before the batch update, so the history row keeps the prior code; a
					// missing USER_MST row rolls back the call.
					String prev_user_status = ((LinkedHashMap<Object, Object>)das.select(null, "SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = ?", tUserList).get(0)).get("user_status_cd").toString(); //이전값이 필요하므로
					tUserStatusTrx.put("RAWID+SEQ_USER_STATUS_TRX.NEXTVAL", null);
					tUserStatusTrx.put("USER_RAWID", user_lists[i]);
					tUserStatusTrx.put("FROM_USER_STATUS_CD", prev_user_status);
					tUserStatusTrx.put("TO_USER_STATUS_CD", user_status);
					tUserStatusTrx.put(funcCreateDt, null);
					tUserStatusTrx.put("MODIFY_USER_TYPE", user_type);
					tUserStatusTrx.put("MODIFY_USER_RAWID", user_rawid);
					userStatusTrx.add(tUserStatusTrx);
					
					//당일 쿠폰 적용 여부 확인
					LinkedList<Object> dataList = new LinkedList<Object>();
					// Same newest-history query as in userStatusProcessing: CP_APPLY_YN is Y when
					// the member has an NC usage row dated today.
					sql = "SELECT TO_CHAR(UCH.PRE_CP_APPLY_DT, 'YYYY-MM-DD') PRE_CP_APPLY_DT, \n";
					sql += "DECODE(UCT.RAWID, NULL, 'N', 'Y') CP_APPLY_YN \n";
					sql += "FROM USER_COUPON_HST UCH \n";
					sql += "LEFT JOIN USER_COUPON_TRX UCT ON UCT.ACADEMY_RAWID = UCH.ACADEMY_RAWID AND  \n";
					sql += "UCT.USER_RAWID = UCH.USER_RAWID AND UCT.COUPON_TYPE = UCH.COUPON_TYPE AND \n";
					sql += "UCT.APPLY_DAY = TO_CHAR(SYSDATE, 'YYYYMMDD') \n";
					sql += "WHERE UCH.ACADEMY_RAWID = ? AND UCH.USER_RAWID = ? AND UCH.COUPON_TYPE = ? \n";
					sql += "ORDER BY UCH.CREATE_DT DESC \n";
					dataList.add(academy_rawid);
					dataList.add(user_lists[i]);
					dataList.add("NC");
					LinkedList<String> rowset = das.select(null, sql, dataList);
					if(rowset.size() > 0) {
						// The query is executed a second time to read its first row; only that
						// newest history row decides the refund cleanup.
						LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)das.select(null, sql, dataList).get(0);
						//쿠폰 적용여부가 Y 일경우에만 체크
						if(temp.get("cp_apply_yn").equals("Y")) {
							
							//LEAVE_REFUND_COUPON_TRX 삭제
							LinkedList<Object> bookingApplyTrxDataList = new LinkedList<Object>();
							bookingApplyTrxDataList.add(user_lists[i]);

							if(user_status.equals("01")) {
								// Only code 01 with a usage today deletes the member's
								// LEAVE_REFUND_COUPON_TRX rows, at once on conn; code 06 reaches
								// this point but deletes nothing, and the coupon flags are not
								// changed anywhere in this branch.
								das.delete(conn, "LEAVE_REFUND_COUPON_TRX", " WHERE USER_RAWID = ? ", bookingApplyTrxDataList);
							}
						}	
					}
				}
				
				// Besides the refund deletes, this branch writes only status and status history,
				// both as batches after the loop.
				das.batchUpdate(conn, "USER_MST", userMst, "WHERE RAWID = ?", userMstDataList);
				das.batchInsert(conn, "USER_STATUS_TRX", userStatusTrx);
				
			}
			//휴원으로 변경할 경우 (쿠폰복귀)
			else if(user_status.equals("05")) {
				//상태값 처리 및 스케줄링 변경
				
				LinkedList<LinkedHashMap<Object, Object>> userMst = new LinkedList<LinkedHashMap<Object, Object>>();
				// Code 05 applies to every listed member, then varies by status_<id>: 01 records a
				// refund count, 03 removes future usages and rewrites usage summaries, 08 deletes
				// booking requests, and 02, 03 and 08 reset the coupon flag. Every member loses
				// class and book links and unstarted homework and gets DEL_DT set.
				LinkedList<LinkedList<Object>> userMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userStatusTrx = new LinkedList<LinkedHashMap<Object, Object>>();
				
				// Each entry is academy, member and NC, matching the three placeholders of the
				// delete of USER_COUPON_TRX rows whose APPLY_DAY is after today.
				LinkedList<LinkedList<Object>> userCouponTrxDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedList<Object>> classUserLinkMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> classUserLinkHst = new LinkedList<LinkedHashMap<Object, Object>>();
				
				LinkedList<LinkedList<Object>> userBookLinkMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userBookLinkHst = new LinkedList<LinkedHashMap<Object, Object>>();

				LinkedList<LinkedHashMap<Object, Object>> userHomeworkTrx = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> userHomeworkTrxDataList = new LinkedList<LinkedList<Object>>();
				
				LinkedList<LinkedHashMap<Object, Object>> userCouponMst = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> userCouponMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userCouponHst = new LinkedList<LinkedHashMap<Object, Object>>();

				LinkedList<LinkedHashMap<Object, Object>> leaveRefundCouponTrx = new LinkedList<LinkedHashMap<Object, Object>>();
				
				// cutList feeds COUPON_USE_TRX; culmInsertList and culmUpdateDataList drive a
				// delete-then-insert of COUPON_USE_LAST_MST, with delete ids and insert maps added
				// in the same iteration.
				LinkedList<LinkedHashMap<Object, Object>> cutList = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedHashMap<Object, Object>> culmInsertList = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> culmUpdateDataList = new LinkedList<LinkedList<Object>>();
				
				SQLSetCoupon couponSql = new SQLSetCoupon();
				SQLCouponCheck couponChk = new SQLCouponCheck();
				// Read once before any member is processed, so every COUPON_USE_TRX row gets the
				// same PREV_REMAIN_COUPON_COUNT and the academy total below starts from this
				// value.
				int remainCount = couponChk.getRemainCouponCount(academy_rawid);
				// status 03 으로 처리된 멤버 수
				int status03Cnt = 0;
				
				for(int i = 0; i < user_lists.length; i++) {
					// A member without a status_<id> parameter makes status null, and the first
					// comparison throws, rolling back every member.
					String status = req.getParameter("status_"+user_lists[i]);
					
					sql = "SELECT TO_CHAR(CP_APPLY_DT, 'YYYY-MM-DD') CP_APPLY_DT FROM USER_COUPON_MST WHERE USER_RAWID = ?";
					LinkedList<String> dataList = new LinkedList<String>();
					dataList.add(user_lists[i]);
					LinkedList<Object> cpRowset = das.select(null, sql, dataList);
					// pre_dt stays empty when the member has no USER_COUPON_MST row; it is used
					// only in the coupon history row for statuses 02, 03 and 08.
					String pre_dt = ""; //쿠폰 사용일자
					if(cpRowset.size() > 0) {
						pre_dt = ((LinkedHashMap<Object, Object>)cpRowset.get(0)).get("cp_apply_dt").toString();
					}
					
					// 수강대기 + 온라인 관리
					if(status.equals("01")) {
						// Counts NC usage rows dated after today and records the count in
						// LEAVE_REFUND_COUPON_TRX; for status 01 those future rows stay in place,
						// only status 03 deletes them.
						dataList.clear();
						//해당 사용자의 수강예정 이용수를 체크
						sql = "SELECT COUNT(RAWID) REMAIN_COUNT FROM USER_COUPON_TRX WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND COUPON_TYPE = ? AND APPLY_DAY > TO_CHAR(SYSDATE, 'YYYYMMDD')";
						dataList.add(academy_rawid);
						dataList.add(user_lists[i]);
						dataList.add("NC");
						String remain_count = "0";
						LinkedList<Object> rowset = das.select(null, sql, dataList);
						if(rowset.size() > 0) remain_count = ((LinkedHashMap<Object, Object>)rowset.get(0)).get("remain_count").toString();
						
						LinkedHashMap<Object, Object> tLeaveRefundCountTrx = new LinkedHashMap<Object, Object>();
						tLeaveRefundCountTrx.put("RAWID+SEQ_LEAVE_REFUND_COUPON_TRX.NEXTVAL", null);
						tLeaveRefundCountTrx.put("ACADEMY_RAWID", academy_rawid);
						tLeaveRefundCountTrx.put("USER_RAWID", user_lists[i]);
						tLeaveRefundCountTrx.put("REFUND_COUNT", remain_count);
						tLeaveRefundCountTrx.put(funcCreateDt, null);
						leaveRefundCouponTrx.add(tLeaveRefundCountTrx);
						
					}
					// 수강 예정 멤버 (일시정지 + 온라인 관리)
					else if(status.equals("03")) {
						//USER_COUPON_TRX 
						LinkedList<Object> tUserCouponTrx = new LinkedList<Object>();
						// Queues this member's future NC usages for deletion; the academy credit
						// below is a fixed 7 per such member, independent of how many rows the
						// delete removes.
						tUserCouponTrx.add(academy_rawid);
						tUserCouponTrx.add(user_lists[i]);
						tUserCouponTrx.add("NC");
						userCouponTrxDataList.add(tUserCouponTrx);
						
						//COUPON_USE_TRX
						//COUPON_USE_LAST_MST
						dataList.clear();
						// The previous NOW_TOTAL_USE and NOW_USE come from the member's
						// COUPON_USE_LAST_MST row, or stay empty strings when none exists, and
						// become PREV_TOTAL_USE and PREV_USE of the history row.
						sql = "SELECT NOW_TOTAL_USE, NOW_USE FROM COUPON_USE_LAST_MST WHERE USER_RAWID = ? AND ACADEMY_RAWID = ? ";
						dataList.add(user_lists[i]);
						dataList.add(academy_rawid);
						LinkedList<Object> rowset = das.select(null, sql, dataList);
						
						String prev_now_use_list = "";
						String prev_total_use_list = "";
						if(rowset.size() > 0) {
							LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(0);
							prev_now_use_list = temp.get("now_use").toString();
							prev_total_use_list = temp.get("now_total_use").toString();
						}
						
						//이전값 외 나머지는 값에 관련한 처리를 함수 값을 그때그때 뜯어내서 할당
						String now_total_use = couponSql.getUserAccumulateCompanyList(academy_rawid, user_lists[i], "", "");
						// Both new values are computed through SQLSetCoupon while the loop runs,
						// before the USER_COUPON_TRX delete and the other batches after the loop
						// are executed.
						String now_use_list = couponSql.getUserNowUseCompanyList(user_lists[i], academy_rawid);
						
						LinkedHashMap<Object, Object> cutMap = new LinkedHashMap<Object, Object>();
						LinkedHashMap<Object, Object> culmMap = new LinkedHashMap<Object, Object>();
						
						//쿠폰 사용이력 처리
						cutMap.put("RAWID+SEQ_COUPON_USE_TRX.NEXTVAL", null);
						// One COUPON_USE_TRX row per status 03 member with work type RL and
						// WORKED_BY W, sharing the call's create_dt.
						cutMap.put(funcCreateDt, null);
						cutMap.put("ACADEMY_RAWID", academy_rawid);
						cutMap.put("USER_RAWID", user_lists[i]);
						cutMap.put("PREV_TOTAL_USE", prev_total_use_list);
						cutMap.put("NOW_TOTAL_USE", now_total_use);
						cutMap.put("PREV_USE", prev_now_use_list);
						cutMap.put("NOW_USE", now_use_list);
						cutMap.put("WORKED_BY", "W");
						cutMap.put("CREATE_TYPE_CD", user_type);
						cutMap.put("COUPON_WORK_TYPE_CD", "RL");
						// The counts are fixed text: 7 base, 0 company, 7 used; the same 7 per
						// member is multiplied by status03Cnt for the academy credit.
						cutMap.put("BASE_COUPON_COUNT", "7");
						cutMap.put("COMPANY_COUPON_COUNT", "0");
						cutMap.put("USE_COUPON_COUNT", "7");
						cutMap.put("MINUS_COUPON_COUNT+0", null);
						cutMap.put("CREATE_BY", user_rawid);
						cutMap.put("MINUS_YN+'N'", null);
						// The same remainCount, read before the loop, goes into every member's
						// row, so it does not reflect credits of earlier members in the batch.
						cutMap.put("PREV_REMAIN_COUPON_COUNT", remainCount);
						cutList.add(cutMap);
						
						//쿠폰 사용현황 처리
						LinkedList<Object> updateDataList = new LinkedList<Object>();
						//기존 값 전체 삭제 후 인서트
						culmMap.put("RAWID+SEQ_COUPON_USE_LAST_MST.NEXTVAL", null);
						// The replacement summary row gets a new RAWID and a CREATE_DT+SYSDATE
						// key; the member's old rows are removed by the delete queued just below,
						// which runs first after the loop.
						culmMap.put("CREATE_DT+SYSDATE", null);
						culmMap.put("ACADEMY_RAWID", academy_rawid);
						culmMap.put("USER_RAWID", user_lists[i]);
						culmMap.put("NOW_TOTAL_USE", now_total_use);
						culmMap.put("NOW_USE", now_use_list);
						culmInsertList.add(culmMap);
						updateDataList.add(user_lists[i]);
						culmUpdateDataList.add(updateDataList);
						
						
						// Counts members with status 03 for the academy credit; an id listed twice
						// with 03 is counted twice.
						status03Cnt++;
					}
					
					else if(status.equals("08")) {
						// Deletes every BOOKING_APPLY_TRX row of the member at once on conn, with
						// no academy or pay-code filter.
						LinkedList<Object> bookingApplyTrxDataList = new LinkedList<Object>();
						bookingApplyTrxDataList.add(user_lists[i]);
						das.delete(conn, "BOOKING_APPLY_TRX", " WHERE USER_RAWID = ? ", bookingApplyTrxDataList);
					}
					
					// Statuses 02, 03 and 08 reset the coupon flag to N dated today and add a
					// Y-to-N history row; status 01 or any other value keeps the coupon flag.
					if(status.equals("02") || status.equals("03") || status.equals("08")) {
						//USER_COUPON_MST 업데이트
						LinkedHashMap<Object, Object> tUserCouponMst = new LinkedHashMap<Object, Object>();
						tUserCouponMst.put("CP_APPLY_YN", "N");
						tUserCouponMst.put("CP_APPLY_DT+TO_CHAR(SYSDATE, 'YYYY-MM-DD')", null);
						tUserCouponMst.put(funcCreateDt, null);
						userCouponMst.add(tUserCouponMst);
						LinkedList<Object> tUserCouponMstDataList = new LinkedList<Object>();
						tUserCouponMstDataList.add(user_lists[i]);
						userCouponMstDataList.add(tUserCouponMstDataList);

						//USER_COUPON_HST 기록
						LinkedHashMap<Object, Object> tUserCouponHst = new LinkedHashMap<Object, Object>();
						tUserCouponHst.put("RAWID+SEQ_USER_COUPON_HST.NEXTVAL", null);
						tUserCouponHst.put("ACADEMY_RAWID", academy_rawid);
						tUserCouponHst.put("USER_RAWID", user_lists[i]);
						tUserCouponHst.put("PRE_CP_APPLY_YN", "Y");
						tUserCouponHst.put("PRE_CP_APPLY_DT", pre_dt);
						tUserCouponHst.put(funcCreateDt, null);
						tUserCouponHst.put("CREATE_BY", user_rawid);
						tUserCouponHst.put("CREATE_TYPE_CD", user_type);
						tUserCouponHst.put("COUPON_TYPE", "NC");
						tUserCouponHst.put("TO_CP_APPLY_YN", "N");
						userCouponHst.add(tUserCouponHst);
					}
					

					// USER_MST 업데이트
					LinkedList<Object> tRowset = null;
					// The steps from here on run for every member, whatever its status_<id> value.
					LinkedList<Object> tUserList = new LinkedList<Object>();
					tUserList.add(user_lists[i]);
					String prev_user_status = ((LinkedHashMap<Object, Object>) das
							.select(null, "SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = ?", tUserList).get(0))
									.get("user_status_cd").toString(); // 이전값이 필요하므로
					LinkedHashMap<Object, Object> tUserMst = new LinkedHashMap<Object, Object>();
					// USER_STATUS_CD becomes user_status, which is always 05 in this branch, not
					// the per-member status_<id>; DEL_YN is reset and DEL_DT stamped with SYSDATE.
					tUserMst.put("USER_STATUS_CD", user_status);
					tUserMst.put("DEL_YN", "N");
					tUserMst.put("DEL_DT+SYSDATE", null);
					userMst.add(tUserMst);
					LinkedList<Object> tUserMstDataList = new LinkedList<Object>();
					tUserMstDataList.add(user_lists[i]);
					userMstDataList.add(tUserMstDataList);

					// USER_STATUS_TRX 기록
					LinkedHashMap<Object, Object> tUserStatusTrx = new LinkedHashMap<Object, Object>();
					tUserStatusTrx.put("RAWID+SEQ_USER_STATUS_TRX.NEXTVAL", null);
					tUserStatusTrx.put("USER_RAWID", user_lists[i]);
					tUserStatusTrx.put("FROM_USER_STATUS_CD", prev_user_status);
					tUserStatusTrx.put("TO_USER_STATUS_CD", user_status);
					tUserStatusTrx.put("CREATE_DT+SYSDATE", null);
					tUserStatusTrx.put("MODIFY_USER_TYPE", user_type);
					tUserStatusTrx.put("MODIFY_USER_RAWID", user_rawid);
					userStatusTrx.add(tUserStatusTrx);

					// CLASS_USER_LINK_TRX 기록 준비 및 CLASS_USER_LINK_MST 삭제
					// => seq_class_user_link_trx.nextval
					// => 작업일자는 now
					// => create_by, user_type_cd 는 코드에서 값 주입
					// => work_type은 D로 고정.
					LinkedList<Object> tClassUserLinkMst = new LinkedList<Object>();
					tClassUserLinkMst.add(user_lists[i]);
					classUserLinkMstDataList.add(tClassUserLinkMst);
					tRowset = das.select(null, "SELECT CLASS_RAWID FROM CLASS_USER_LINK_MST WHERE USER_RAWID = ?",
							tUserList);
					// As in userStatusProcessing, each current class link is logged with
					// WORK_TYPE_CD D before the member-wide delete after the loop.
					for (int j = 0; j < tRowset.size(); j++) {
						LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) tRowset.get(j);

						LinkedHashMap<Object, Object> tClassUserLinkHst = new LinkedHashMap<Object, Object>();
						tClassUserLinkHst.put("RAWID+SEQ_CLASS_USER_LINK_TRX.NEXTVAL", null);
						tClassUserLinkHst.put("CLASS_RAWID", temp.get("class_rawid"));
						tClassUserLinkHst.put("USER_RAWID", user_lists[i]);
						tClassUserLinkHst.put("CREATE_DT+SYSDATE", null);
						tClassUserLinkHst.put("CREATE_BY", user_rawid);
						tClassUserLinkHst.put("USER_TYPE_CD", user_type);
						tClassUserLinkHst.put("WORK_TYPE_CD", "D");
						classUserLinkHst.add(tClassUserLinkHst);
					}

					// USER_BOOK_LINK_HST 기록
					// => USER_BOOK_LINK_MST 삭제를 위한 선가공
					LinkedList<Object> tUserBookLinkMst = new LinkedList<Object>();
					tUserBookLinkMst.add(user_lists[i]);
					userBookLinkMstDataList.add(tUserBookLinkMst);

					tUserList.clear();
					sql = "SELECT ACADEMY_RAWID, USER_RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM USER_BOOK_LINK_MST WHERE ACADEMY_RAWID = ? AND USER_RAWID = ?";
					tUserList.add(academy_rawid);
					tUserList.add(user_lists[i]);
					tRowset = das.select(null, sql, tUserList);
					for (int j = 0; j < tRowset.size(); j++) {
						LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) tRowset.get(j);

						LinkedHashMap<Object, Object> tUserBookLinkHst = new LinkedHashMap<Object, Object>();
						tUserBookLinkHst.put("RAWID+SEQ_USER_BOOK_LINK_HST.NEXTVAL", null);
						tUserBookLinkHst.put("ACADEMY_RAWID", temp.get("academy_rawid"));
						tUserBookLinkHst.put("CLASS_RAWID", temp.get("class_rawid"));
						tUserBookLinkHst.put("USER_RAWID", temp.get("user_rawid"));
						tUserBookLinkHst.put("BOOK_RAWID", temp.get("book_rawid"));
						tUserBookLinkHst.put("START_DT", temp.get("start_dt"));
						tUserBookLinkHst.put("END_DT", temp.get("end_dt"));
						tUserBookLinkHst.put("CREATE_DT+SYSDATE", null);
						tUserBookLinkHst.put("CREATE_BY", user_rawid);
						tUserBookLinkHst.put("USER_TYPE_CD", user_type);
						tUserBookLinkHst.put("MODIFY_TYPE", "D");
						userBookLinkHst.add(tUserBookLinkHst);
					}
					// USER_HOMEWORK_TRX 기록
					// => progress 가 0 인 숙제는 DEL_YN = 'Y' 처리
					LinkedHashMap<Object, Object> tUserHomeworkTrx = new LinkedHashMap<Object, Object>();
					tUserHomeworkTrx.put("DEL_YN", "Y");
					userHomeworkTrx.add(tUserHomeworkTrx);
					LinkedList<Object> tUserHomeworkDataList = new LinkedList<Object>();
					tUserHomeworkDataList.add(user_lists[i]);
					userHomeworkTrxDataList.add(tUserHomeworkDataList);
				}

				// COUPON_USE_LAST_MST is deleted by member before the new rows are inserted, so
				// the inserted rows survive; the class and book link deletes touch only master
				// tables, whose history rows go to separate tables.
				das.batchUpdate(conn, "USER_MST", userMst, "WHERE RAWID = ?", userMstDataList);
				das.batchInsert(conn, "USER_STATUS_TRX", userStatusTrx);
				
				das.batchDelete(conn, "CLASS_USER_LINK_MST", "WHERE USER_RAWID = ?", classUserLinkMstDataList);
				das.batchInsert(conn, "CLASS_USER_LINK_TRX", classUserLinkHst);
				das.batchDelete(conn, "USER_BOOK_LINK_MST", "WHERE USER_RAWID = ?", userBookLinkMstDataList);
				das.batchInsert(conn, "USER_BOOK_LINK_HST", userBookLinkHst);

				das.batchInsert(conn, "LEAVE_REFUND_COUPON_TRX", leaveRefundCouponTrx);
				das.batchInsert(conn, "USER_COUPON_HST", userCouponHst);
				// All coupon resets run as one batch keyed by USER_RAWID; members with status 01
				// or other values are not in the list.
				das.batchUpdate(conn, "USER_COUPON_MST", userCouponMst, "WHERE USER_RAWID = ?", userCouponMstDataList);
				//수강권 사용 삭제
				das.batchDelete(conn, "USER_COUPON_TRX"
						, "WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND COUPON_TYPE = ? AND APPLY_DAY > TO_CHAR(SYSDATE, 'YYYYMMDD') "
						, userCouponTrxDataList);

				das.batchInsert(conn, "COUPON_USE_TRX", cutList);
				das.batchDelete(conn, "COUPON_USE_LAST_MST", "WHERE USER_RAWID = ?", culmUpdateDataList);
				das.batchInsert(conn, "COUPON_USE_LAST_MST", culmInsertList);
				
				// Homework rows with progress 0 are flagged deleted for every member of the
				// branch.
				das.batchUpdate(conn, "USER_HOMEWORK_TRX", userHomeworkTrx,
						"WHERE USER_RAWID = ? AND progress = 0", userHomeworkTrxDataList);
				
				
				/***** 아카데미 수강권 개수 반영하기 Logic *****/
				if(status03Cnt > 0) {
					// Each status 03 member credits 7 coupons back: with three such members the
					// credit is 21.
					int totalUseCoupon = (7 * status03Cnt);	//롤백된 쿠폰 갯수
					
					LinkedHashMap<Object, Object> chMap = new LinkedHashMap<Object, Object>();
					
					// Function APPLY_DT 선언
					Function funcApplyDt = new Function();
					funcApplyDt.columnName = "APPLY_DT";
					funcApplyDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
					funcApplyDt.funcList = new LinkedList<Object>();
					// APPLY_DT reuses the call's create_dt through the same TO_DATE form as
					// CREATE_DT.
					funcApplyDt.funcList.add(create_dt);
					
					chMap.put("RAWID+SEQ_COUPON_HST.NEXTVAL", null);
					chMap.put(funcApplyDt, null);
					chMap.put("ACADEMY_RAWID", academy_rawid);
					chMap.put("USE_TYPE_CD", "RL");	//쿠폰 복귀
					chMap.put("CREATE_TYPE_CD", "W");
					chMap.put("APPLY_USER_CNT", status03Cnt);	//쿠폰 복귀된 사용자수
					chMap.put("NON_APPLY_USER_CNT", "");
					chMap.put("APPLY_COUPON_CNT", totalUseCoupon);
					// REMAIN_COUPON_CNT is computed in Java from the count read before the loop:
					// remainCount 40 plus a credit of 21 gives 61.
					chMap.put("REMAIN_COUPON_CNT", (remainCount + totalUseCoupon));
					chMap.put("COUPON_TYPE", AppConfig.getInstance().getProperty("coupon.coupontypecd"));
					das.insert(conn, "COUPON_HST", chMap);
					
					
					LinkedList<Object> acmUpdateDataList = new LinkedList<Object>();
					LinkedHashMap<Object, Object> acmUpdateList = new LinkedHashMap<Object, Object>();
					
					Function funcAcmUpdate = new Function();
					funcAcmUpdate.columnName = "REMAIN_COUPON_COUNT";
					// The academy master is incremented in SQL as REMAIN_COUPON_COUNT plus the
					// credit rather than set to the Java sum, so the stored count is the current
					// column value plus 21 in the example above.
					funcAcmUpdate.sentence = "REMAIN_COUPON_COUNT + ?";
					funcAcmUpdate.funcList = new LinkedList<Object>();
					funcAcmUpdate.funcList.add(totalUseCoupon);
					
					acmUpdateDataList.add(academy_rawid);
					acmUpdateDataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
					acmUpdateList.put(funcAcmUpdate, null);
					
					// The bind values are the academy and the configured coupon type, matching the
					// two placeholders; the same property supplies COUPON_TYPE of the history row.
					das.update(conn, "ACADEMY_COUPON_MST", acmUpdateList, "WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ?", acmUpdateDataList);	
				}
			}
			
			// With no status 03 member the academy coupon tables are left unchanged; 1 is returned
			// once the commit returns.
			das.commit(conn);
			iResult = 1;
		}
		catch(Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		
		
		return iResult;
	}
	
	
	/**
	 * Monthly-cash variant: code 01 or 06 only changes status. Code 05 ends the current
	 * USER_MONTH_TRX of members with status 01 or 02, deletes M-pay booking requests and detaches
	 * every member. When any member has status 02 it also refunds their apply_cash to the academy
	 * cash balance; inputs come from user_rawid, user_status, status_<id> and stop_<id>.
	 */
	public int userStatusProcessingMonthLms(String academy_rawid, String user_type, String user_rawid, HttpServletRequest req) {
		int iResult = 0;
		Connection conn = null;
		String sql = "";
		String user_lists[] = req.getParameterValues("user_rawid");
		String user_status = req.getParameter("user_status");
		
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			//공통시간
			String create_dt = ((LinkedHashMap<Object, Object>)das.select(null, "SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT FROM DUAL", null).get(0)).get("create_dt").toString();
			
			// Function CREATE_DT 선언
			Function funcCreateDt = new Function();
			// Used by the 01/06 status history rows and the academy cash history row; the 05
			// branch stamps its other rows with CREATE_DT+SYSDATE keys.
			funcCreateDt.columnName = "CREATE_DT";
			funcCreateDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			funcCreateDt.funcList = new LinkedList<Object>();
			funcCreateDt.funcList.add(create_dt);
			
			//수강대기 or 대기 상태로 변경할 경우
			if( user_status.equals("01") || user_status.equals("06")) {
				LinkedList<LinkedHashMap<Object, Object>> userMst = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> userMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userStatusTrx = new LinkedList<LinkedHashMap<Object, Object>>();

				for(int i = 0; i < user_lists.length; i++) {
					//파라미터 초기화
					LinkedList<Object> tUserList = new LinkedList<Object>();
					
					//USER_MST 처리
					LinkedHashMap<Object, Object> tUserMst = new LinkedHashMap<Object, Object>();
					tUserMst.put("DEL_YN", "N");
					tUserMst.put("USER_STATUS_CD", user_status);
					if(user_status.equals("06")) tUserMst.put("DEL_DT+SYSDATE", null);
					userMst.add(tUserMst);
					LinkedList<Object> tUserMstDataList = new LinkedList<Object>();
					tUserMstDataList.add(user_lists[i]);
					userMstDataList.add(tUserMstDataList);
					
					//USER_STATUS_TRX 기록
					LinkedHashMap<Object, Object> tUserStatusTrx = new LinkedHashMap<Object, Object>();
					tUserList.add(user_lists[i]);
					// Read before the batch update, so FROM_USER_STATUS_CD keeps the prior code; a
					// missing USER_MST row rolls back the call.
					String prev_user_status = ((LinkedHashMap<Object, Object>)das.select(null, "SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = ?", tUserList).get(0)).get("user_status_cd").toString(); //이전값이 필요하므로
					tUserStatusTrx.put("RAWID+SEQ_USER_STATUS_TRX.NEXTVAL", null);
					tUserStatusTrx.put("USER_RAWID", user_lists[i]);
					tUserStatusTrx.put("FROM_USER_STATUS_CD", prev_user_status);
					tUserStatusTrx.put("TO_USER_STATUS_CD", user_status);
					tUserStatusTrx.put(funcCreateDt, null);
					tUserStatusTrx.put("MODIFY_USER_TYPE", user_type);
					tUserStatusTrx.put("MODIFY_USER_RAWID", user_rawid);
					userStatusTrx.add(tUserStatusTrx);
				}
				
				das.batchUpdate(conn, "USER_MST", userMst, "WHERE RAWID = ?", userMstDataList);
				das.batchInsert(conn, "USER_STATUS_TRX", userStatusTrx);
			}
			//정액제 관리 스테이터스가 5번일때 (휴원관리)
			else if(user_status.equals("05")) {
				// 상태값 처리 및 스케줄링 변경
				int academyCash = 0; // status 02 멤버의 정액제 캐시 합계 (아카데미 캐시에 반영)

				// Per member, statuses 01 and 02 close the current monthly record; every member,
				// including other statuses, gets booking deletes, link removal, homework cleanup
				// and the change to 05.
				LinkedList<LinkedHashMap<Object, Object>> userMst = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> userMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userStatusTrx = new LinkedList<LinkedHashMap<Object, Object>>();

				LinkedList<LinkedList<Object>> classUserLinkMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> classUserLinkHst = new LinkedList<LinkedHashMap<Object, Object>>();
				
				LinkedList<LinkedList<Object>> userBookLinkMstDataList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> userBookLinkHst = new LinkedList<LinkedHashMap<Object, Object>>();

				LinkedList<LinkedHashMap<Object, Object>> userHomeworkTrx = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<Object>> userHomeworkTrxDataList = new LinkedList<LinkedList<Object>>();

				
				LinkedList<LinkedHashMap<Object, Object>> cutList = new LinkedList<LinkedHashMap<Object, Object>>();

				LinkedList<LinkedHashMap<Object, Object>> ummUpdateDataList = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<String>> updateList = new LinkedList<LinkedList<String>>();
				LinkedList<LinkedHashMap<Object, Object>> stList = new LinkedList<LinkedHashMap<Object, Object>>();

				LinkedList<LinkedList<Object>> delList = new LinkedList<LinkedList<Object>>();
				LinkedList<LinkedHashMap<Object, Object>> chList = new LinkedList<LinkedHashMap<Object, Object>>();

				
				LinkedList<Object> rowset = null;
				SQLSetCoupon couponSql = new SQLSetCoupon();
				SQLCouponCheck cashChk = new SQLCouponCheck();
				// Both balances are read once before the loop through SQLCouponCheck with the
				// selectors remain and freecash; their sum is the academy total before any refund.
				int remainCount = cashChk.getRemainCashCount(academy_rawid, "remain");
				int freeCash = cashChk.getRemainCashCount(academy_rawid, "freecash");
				int calRemainSum = remainCount + freeCash; // 캐시합 (반영되기 전)
				// One ACADEMY_CASH_HST RAWID is drawn before the loop so every USER_MONTH_CASH_HST
				// row can reference it; the ACADEMY_CASH_HST row itself is inserted only when some
				// member has status 02. getTableSequence uses the das created at the top of this
				// call.
				String academy_cash_hst_sequnce = getTableSequence("seq_academy_cash_hst");
				String to_use_status_cd = "";
				int status02Cnt = 0;
				for(int i = 0; i < user_lists.length; i++) {
					// A missing status_<id> makes status null and throws at the first comparison,
					// rolling back the call; stop_<id> is read only for status 01 and throws there
					// too if absent.
					String status = req.getParameter("status_"+user_lists[i]);
					String stop_cnt = req.getParameter("stop_"+user_lists[i]);
					LinkedList<String> dataList = new LinkedList<String>();
					
					// 수강대기 + 온라인 관리
					if(status.equals("01")||status.equals("02")) {
						
						// A new USER_MONTH_TRX RAWID per member; the same value goes into
						// USER_MONTH_MST.USER_MONTH_TRX_RAWID and into the inserted USER_MONTH_TRX
						// row, linking the master to the new record.
						String user_month_trx_sequnce = getTableSequence("seq_user_month_trx");
						dataList.clear();
						//해당 사용자의 정액제 이용수를 체크 
						sql = " select user_month_trx_rawid,to_char(umt.apply_dt,'yyyy-mm-dd')apply_dt,umt.to_use_status_cd ,umt.apply_cash from user_month_mst umm  "
							+ "\t\t\tjoin user_month_trx umt on umm.user_month_trx_rawid = umt.rawid "
							+ "\t\t\twhere umm.user_rawid = ? ";
						dataList.add(user_lists[i]);
						rowset = das.select(null, sql, dataList);
						// Reads the member's current monthly record through the USER_MONTH_MST
						// link; get(0) throws, rolling back the call, when the member has none,
						// and apply_cash and apply_dt are taken as text.
						LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(0);
						String apply_cash = temp.get("apply_cash").toString(); // 예약신청된 정액제 개수
						String apply_dt = temp.get("apply_dt").toString(); //예약신청된 정액제 신청일자
						
						
						LinkedHashMap<Object, Object> ummMap = new LinkedHashMap<Object, Object>();
						LinkedList<String> ummUpdateMap = new LinkedList<String>();
						ummMap.put("USER_MONTH_TRX_RAWID", user_month_trx_sequnce);
						ummMap.put("MODIFY_USER_TYPE", user_type);
						ummMap.put("MODIFY_USER_RAWID", user_rawid);
						ummUpdateDataList.add(ummMap);				
						ummUpdateMap.add(user_lists[i]);
						updateList.add(ummUpdateMap);

						// 상태별 to_use_status_cd 결정
						if(status.equals("01")) { 
							// The new use status follows the member's status and stop_<id>: 01
							// with 1 gives 06, 01 with 0 gives 08, and 02 gives 10.
							if(stop_cnt.equals("1")) {
								to_use_status_cd = "06";
							}else if(stop_cnt.equals("0")) {
								to_use_status_cd = "08";	
							}
						}else if(status.equals("02")) {
							status02Cnt++;
							to_use_status_cd = "10";	
							// apply_cash must parse as an int: two status 02 members with 10 and
							// 15 give a refund total of 25, and a non-numeric value throws
							// NumberFormatException and rolls back the call.
							academyCash = academyCash + Integer.parseInt(apply_cash);
						}
						
						LinkedHashMap<Object, Object> stMap = new LinkedHashMap<Object, Object>();
						
						stMap.put("RAWID", user_month_trx_sequnce);
						stMap.put("ACADEMY_RAWID", academy_rawid);
						stMap.put("USER_RAWID", user_lists[i]);
						// FROM_USE_STATUS_CD is the status of the record being replaced, read from
						// the join result before temp is reused for the cash history query.
						stMap.put("FROM_USE_STATUS_CD", temp.get("to_use_status_cd").toString());
						stMap.put("TO_USE_STATUS_CD", to_use_status_cd);
						stMap.put("CREATE_DT+SYSDATE", "");
						stMap.put("MODIFY_USER_TYPE", user_type);
						stMap.put("MODIFY_USER_RAWID", user_rawid);
						stMap.put("APPLY_DT", temp.get("apply_dt").toString());
						stMap.put("APPLY_CASH", apply_cash);
						stMap.put("STOP_DT+SYSDATE", null);
						stList.add(stMap);
						
						dataList.clear();
						//정액제 사용테이블 최신값 가져옴 
						sql = " SELECT USER_rawid, NOW_TOTAL_USE, NOW_USE FROM ( \n"
							+ " \t\t\tSELECT user_rawid, NOW_TOTAL_USE, NOW_USE  \n"
							+ " \t\t\t\tFROM USER_MONTH_CASH_HST WHERE CREATE_DT >=  TO_CHAR(SYSDATE,'YYYY-MM-')||'01' \n"
							+ " \t\t\t\tAND ACADEMY_RAWID = ? AND END_DT > SYSDATE AND USER_RAWID = ? \n"
							+ " \t\t\t\tORDER BY CREATE_DT DESC  \n"
							+ " \t\t\t\t) WHERE ROWNUM = 1  \n";

						dataList.add(academy_rawid);
						dataList.add(user_lists[i]);
						// Fetches the member's newest USER_MONTH_CASH_HST row for this academy
						// created in the current month with END_DT after now; ROWNUM = 1 applied
						// outside the ordered subquery keeps only that newest row.
						rowset = das.select(null, sql, dataList);
						
						// 정액제 사용테이블 history 를 넣위한 
						String prev_total_use_list = "";
						String prev_now_use_list = "";						
						if(rowset.size() > 0) {
							temp = (LinkedHashMap<Object, Object>)rowset.get(0);
							prev_now_use_list = temp.get("now_use").toString();
							prev_total_use_list = temp.get("now_total_use").toString();
						}
						
						//정액제 사용이력 처리
						LinkedHashMap<Object, Object> cutMap = new LinkedHashMap<Object, Object>();
						cutMap.put("RAWID+SEQ_USER_MONTH_CASH_HST.NEXTVAL", null);
						// Every cash history row of this call carries the RAWID drawn before the
						// loop, whatever the member's status.
						cutMap.put("ACADEMY_CASH_HST_RAWID", academy_cash_hst_sequnce);
						cutMap.put("ACADEMY_RAWID", academy_rawid);
						cutMap.put("USER_RAWID", user_lists[i]);
						cutMap.put("PREV_TOTAL_USE", prev_total_use_list);
						// Current usage values are recomputed through SQLSetCoupon for each member
						// while the loop runs.
						cutMap.put("NOW_TOTAL_USE" , couponSql.getUserAccumulateCompanyList(academy_rawid,user_lists[i],"",""));
						cutMap.put("PREV_USE", prev_now_use_list);
						cutMap.put("NOW_USE", couponSql.getUserNowUseCompanyList(user_lists[i], academy_rawid));					
						cutMap.put("WORKED_BY", "W");	
						cutMap.put("APPLY_CASH", 0);							//이번에 추가된 정액제 개수
						cutMap.put("COMPANY_COUPON_COUNT", 0);
						// The whole apply_cash is recorded as refunded at REFUND_RATE 100, with
						// APPLY_CASH 0, START_DT the old record's apply date and END_DT now.
						cutMap.put("REFUND_CASH", apply_cash); // 환불시킨 정액제 개수
						cutMap.put("START_DT", apply_dt);					
						cutMap.put("END_DT+SYSDATE", null);
						cutMap.put("REFUND_RATE", 100);							
						cutMap.put("CREATE_BY", user_rawid);				
						cutMap.put("CREATE_DT+SYSDATE", null);				
						cutMap.put("ADD_USE", null);	
						cutList.add(cutMap);					
					}
					
					//예약 신청 삭제를 위한
					LinkedList<Object> delTempList = new LinkedList<Object>();
					// Every member, whatever its status, is queued for deletion of
					// BOOKING_APPLY_TRX rows of this academy with PAY_CD M.
					delTempList.add(academy_rawid);
					delTempList.add(user_lists[i]);
					delList.add(delTempList);

					
					LinkedList<Object> tRowset = null;
					LinkedList<Object> tUserList = new LinkedList<Object>();
					tUserList.add(user_lists[i]);
					
					// Read before the batch updates, as in the other methods; a missing USER_MST
					// row rolls back the call.
					String prev_user_status = ((LinkedHashMap<Object, Object>)das.select(null, "SELECT USER_STATUS_CD FROM USER_MST WHERE RAWID = ?", tUserList).get(0)).get("user_status_cd").toString(); //이전값이 필요하므로

					//USER_MST 업데이트
					LinkedHashMap<Object, Object> tUserMst = new LinkedHashMap<Object, Object>();
					tUserMst.put("USER_STATUS_CD", user_status);
					tUserMst.put("DEL_YN", "N");
					// USER_STATUS_CD becomes 05, the branch code, and DEL_DT is stamped with
					// SYSDATE for every member.
					tUserMst.put("DEL_DT+SYSDATE", null);
					userMst.add(tUserMst);
					LinkedList<Object> tUserMstDataList = new LinkedList<Object>();
					tUserMstDataList.add(user_lists[i]);
					userMstDataList.add(tUserMstDataList);
					
					//USER_STATUS_TRX 기록
					LinkedHashMap<Object, Object> tUserStatusTrx = new LinkedHashMap<Object, Object>();
					tUserStatusTrx.put("RAWID+SEQ_USER_STATUS_TRX.NEXTVAL", null);
					tUserStatusTrx.put("USER_RAWID", user_lists[i]);
					tUserStatusTrx.put("FROM_USER_STATUS_CD", prev_user_status);
					tUserStatusTrx.put("TO_USER_STATUS_CD", user_status);
					tUserStatusTrx.put("CREATE_DT+SYSDATE", null);
					tUserStatusTrx.put("MODIFY_USER_TYPE", user_type);
					tUserStatusTrx.put("MODIFY_USER_RAWID", user_rawid);
					userStatusTrx.add(tUserStatusTrx);
					
					//CLASS_USER_LINK_TRX 기록 준비 및 CLASS_USER_LINK_MST 삭제
					// => seq_class_user_link_trx.nextval
					// => 작업일자는 now
					// => create_by, user_type_cd 는 코드에서 값 주입
					// => work_type은 D로 고정.
					LinkedList<Object> tClassUserLinkMst = new LinkedList<Object>();
					tClassUserLinkMst.add(user_lists[i]);
					classUserLinkMstDataList.add(tClassUserLinkMst);
					tRowset = das.select(null, "SELECT CLASS_RAWID FROM CLASS_USER_LINK_MST WHERE USER_RAWID = ?", tUserList);
					for(int j = 0; j < tRowset.size(); j++) {
						LinkedHashMap<Object, Object> temps = (LinkedHashMap<Object, Object>)tRowset.get(j);
						
						LinkedHashMap<Object, Object> tClassUserLinkHst = new LinkedHashMap<Object, Object>();
						tClassUserLinkHst.put("RAWID+SEQ_CLASS_USER_LINK_TRX.NEXTVAL", null);
						tClassUserLinkHst.put("CLASS_RAWID", temps.get("class_rawid"));
						tClassUserLinkHst.put("USER_RAWID", user_lists[i]);
						tClassUserLinkHst.put("CREATE_DT+SYSDATE", null);
						tClassUserLinkHst.put("CREATE_BY", user_rawid);
						tClassUserLinkHst.put("USER_TYPE_CD", user_type);
						tClassUserLinkHst.put("WORK_TYPE_CD", "D");
						classUserLinkHst.add(tClassUserLinkHst);
					}
					
					//USER_BOOK_LINK_HST 기록
					// => USER_BOOK_LINK_MST 삭제를 위한 선가공
					LinkedList<Object> tUserBookLinkMst = new LinkedList<Object>();
					tUserBookLinkMst.add(user_lists[i]);
					userBookLinkMstDataList.add(tUserBookLinkMst);	
					
					tUserList.clear();
					sql = "SELECT ACADEMY_RAWID, USER_RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM USER_BOOK_LINK_MST WHERE ACADEMY_RAWID = ? AND USER_RAWID = ?";
					tUserList.add(academy_rawid);
					tUserList.add(user_lists[i]);
					tRowset = das.select(null, sql, tUserList);
					for(int j = 0; j < tRowset.size(); j++) {
						LinkedHashMap<Object, Object> temps = (LinkedHashMap<Object, Object>)tRowset.get(j);
						
						LinkedHashMap<Object, Object> tUserBookLinkHst = new LinkedHashMap<Object, Object>();
						tUserBookLinkHst.put("RAWID+SEQ_USER_BOOK_LINK_HST.NEXTVAL", null);
						tUserBookLinkHst.put("ACADEMY_RAWID", temps.get("academy_rawid"));
						tUserBookLinkHst.put("CLASS_RAWID", temps.get("class_rawid"));
						tUserBookLinkHst.put("USER_RAWID", temps.get("user_rawid"));
						tUserBookLinkHst.put("BOOK_RAWID", temps.get("book_rawid"));
						tUserBookLinkHst.put("START_DT", temps.get("start_dt"));
						tUserBookLinkHst.put("END_DT", temps.get("end_dt"));
						tUserBookLinkHst.put("CREATE_DT+SYSDATE", null);
						tUserBookLinkHst.put("CREATE_BY", user_rawid);
						tUserBookLinkHst.put("USER_TYPE_CD", user_type);
						tUserBookLinkHst.put("MODIFY_TYPE", "D");
						userBookLinkHst.add(tUserBookLinkHst);
					}

					//USER_HOMEWORK_TRX 기록
					// => progress 가 0 인 숙제는 DEL_YN = 'Y' 처리
					LinkedHashMap<Object, Object> tUserHomeworkTrx = new LinkedHashMap<Object, Object>();
					tUserHomeworkTrx.put("DEL_YN", "Y");
					userHomeworkTrx.add(tUserHomeworkTrx);
					LinkedList<Object> tUserHomeworkDataList = new LinkedList<Object>();
					tUserHomeworkDataList.add(user_lists[i]);
					userHomeworkTrxDataList.add(tUserHomeworkDataList);
				}
				
				// Follows the same detach order as userStatusProcessingLms, then repoints
				// USER_MONTH_MST, inserts USER_MONTH_TRX, deletes M-pay bookings, logs member cash
				// history and flags homework, all on conn before the academy cash writes.
				das.batchUpdate(conn, "USER_MST", userMst, "WHERE RAWID = ?", userMstDataList);
				das.batchInsert(conn, "USER_STATUS_TRX", userStatusTrx);
				das.batchDelete(conn, "CLASS_USER_LINK_MST", "WHERE USER_RAWID = ?", classUserLinkMstDataList);				
				das.batchInsert(conn, "CLASS_USER_LINK_TRX", classUserLinkHst);
				das.batchDelete(conn, "USER_BOOK_LINK_MST", "WHERE USER_RAWID = ?", userBookLinkMstDataList);
				das.batchInsert(conn, "USER_BOOK_LINK_HST", userBookLinkHst);
				
				//정액제 사용 업데이트
				das.batchUpdate(conn, "USER_MONTH_MST", ummUpdateDataList, "WHERE USER_RAWID = ?", updateList);	
				
				//유저 정액제 사용 이력 추가
				das.batchInsert(conn, "USER_MONTH_TRX", stList);   
				
				//예약 신청 트랜젝션 삭제
				das.batchDelete(conn, "BOOKING_APPLY_TRX", "WHERE ACADEMY_RAWID=? AND USER_RAWID=? AND PAY_CD='M'", delList); 
				
				//유저 정액제 캐시 이력 추가
				das.batchInsert(conn, "USER_MONTH_CASH_HST", cutList);
				das.batchUpdate(conn, "USER_HOMEWORK_TRX", userHomeworkTrx,
						"WHERE USER_RAWID = ? AND progress = 0", userHomeworkTrxDataList);
				//status 02 멤버가 있는 경우만 적용함.
				if(user_status.equals("05") && status02Cnt > 0) {
					// Runs only when some member had status 02; calRemainSum becomes remain plus
					// free cash plus the refund, 100 + 20 + 25 = 145 for example, recorded as
					// REMAIN_CASH of the history row.
					calRemainSum = calRemainSum + academyCash;
					LinkedHashMap<Object, Object> chMap = new LinkedHashMap<Object, Object>();
					// Uses the RAWID drawn before the loop, so the USER_MONTH_CASH_HST rows
					// inserted above point at this row.
					chMap.put("RAWID", academy_cash_hst_sequnce);
					chMap.put("BUSINESS_TYPE", AppConfig.getInstance().getProperty("scall.callclasstype"));
					chMap.put("ACADEMY_RAWID", academy_rawid);
					chMap.put("CREATE_BY", user_type);
					chMap.put("USER_RAWID", user_rawid);
					chMap.put("CASH_USE_TYPE_CD", "MUR");
					chMap.put("USE_CASH", academyCash);
					chMap.put(funcCreateDt, null);
					chMap.put("REMAIN_CASH", calRemainSum);
					chMap.put("SCALL_PAY_TRX_RAWID", 0);
					chMap.put("USE_SAMPLE_CLASS_COUNT", 0);
					chMap.put("REMAIN_SAMPLE_CLASS_COUNT", 0);
					chMap.put("CREATE_TYPE_CD", "W");
					// APPLY_USER_CNT counts every listed member, not only those with status 02.
					chMap.put("APPLY_USER_CNT", user_lists.length);
					chMap.put("NON_APPLY_USER_CNT", 0);
					chMap.put("CASH_TYPE_CD", "MC");
					chMap.put("FREE_CASH", freeCash);
					chList.add(chMap);
					das.batchInsert(conn, "ACADEMY_CASH_HST", chList);
					
					LinkedHashMap<Object, Object> cashUpdate = new LinkedHashMap<Object, Object>();
					// The master row is set rather than incremented: REMAIN_CASH becomes
					// remainCount plus the refund, 100 + 25 = 125 in the example, and FREE_CASH is
					// written back as read before the loop.
					cashUpdate.put("REMAIN_CASH", remainCount + academyCash); 
					cashUpdate.put("FREE_CASH", freeCash);
					cashUpdate.put("CREATE_DT+SYSDATE", null);
					
					LinkedList<String> dataList = new LinkedList<String>();
					dataList.add(academy_rawid);
					dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));

					// The update result is stored but replaced by 1 after the commit, so the
					// return value does not reflect how many rows were updated.
					iResult = das.update(conn, "ACADEMY_CASH_MST", cashUpdate , "WHERE  ACADEMY_RAWID = ? AND BUSINESS_TYPE = ? " 
							, dataList);	
				}
			}
			
			das.commit(conn);
			iResult = 1;
		}
		catch(Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		
		
		return iResult;
	}

	/**
	 * Returns the next value of the named sequence as text by selecting name.nextval from dual. It
	 * uses the das field, so a status method must have assigned das first; the name is
	 * concatenated into the SQL, and the callers here pass constant sequence names. An exception
	 * propagates to the caller's catch block.
	 */
	private String getTableSequence(String tableSequences) throws Exception {
		LinkedHashMap<Object, Object> temp1 = new LinkedHashMap<Object, Object>();
		temp1 = (LinkedHashMap<Object, Object>) das.select(null, "select "+tableSequences+".nextval from dual",null).get(0);
		return temp1.get("nextval").toString();
	}


	/**
	 * 코인 사용 여부 체크 
	 * @param user_list
	 * @return
	 */
	public boolean checkUseCoin(String user_list) {
		// Returns true when at least one listed id has a USER_COUPON_MST row with CP_APPLY_YN Y,
		// and false when none has or any exception occurs, including a null user_list, which is
		// split inside the try.
		boolean returnVal = false;
		
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			// Replaces the shared das field with a new handle; a caller in the middle of a
			// transaction, such as userStatusProcessing, continues with this handle afterwards.
			das = new DAS3(AppConfig.getInstance().getDBName());
			// 유저 목록을 바인드 변수로 전달
			String user_ids[] = user_list.split(",");
			String placeholders = "";
			for(int i = 0; i < user_ids.length; i++) {
				// Builds one ? per id and binds the trimmed ids: "4, 9" becomes IN (?,?) bound to
				// 4 and 9, and Y is appended last for CP_APPLY_YN.
				placeholders += (i == 0) ? "?" : ",?";
				dataList.add(user_ids[i].trim());
			}
			sql = "SELECT RAWID FROM USER_COUPON_MST WHERE USER_RAWID IN ("+placeholders+") AND CP_APPLY_YN = ? ";
			dataList.add("Y");
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			if(rowset.size() > 0) returnVal = true;
		}
		catch(Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}
	
	/**
	 * 클래스 소속 여부 확인 
	 * @param user_list
	 * @return
	 */
	public boolean checkUserInClass(String user_list) {
		// Returns true only when every listed id has at least one CLASS_USER_LINK_MST row with
		// CLASS_KIND_CD NC whose class exists in CLASS_MST.
		boolean returnVal = false;
		
		// An empty list returns false early; a null list throws here, outside the try, and reaches
		// the caller.
		if(user_list.equals("")) return false;
		
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// 유저 목록을 바인드 변수로 전달
			String user_ids[] = user_list.split(",");
			String placeholders = "";
			for(int i = 0; i < user_ids.length; i++) {
				placeholders += (i == 0) ? "?" : ",?";
				dataList.add(user_ids[i].trim());
			}
			String sql = "SELECT CU.USER_RAWID FROM CLASS_USER_LINK_MST CU \n"
						+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
							+ "WHERE CU.USER_RAWID IN ("+placeholders+") AND CU.CLASS_KIND_CD = ? \n"
								+ "GROUP BY CU.USER_RAWID \n";
			
			// 클래스 종류가 정규클래스로 되있는 자료 가져오기
			dataList.add("NC");
			/**
			 * 선택된 유저 수와 비교
			 */ 
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			// The grouped query yields one row per distinct member found, compared with the number
			// of ids given: for "3,5" both must be found, and a list repeating an id, such as
			// "3,3", has two ids but at most one row and so returns false.
			if(rowset.size() == user_ids.length) {
				returnVal = true;
			}
		}
		catch(Exception e) {
			logger.error(e);
			// Unlike checkUseCoin, a failed query returns true.
			returnVal = true;
		}
		
		return returnVal;
	}
	
	/**
	 * 회수 대기중인 쿠폰 개수 체크
	 * @param academy_rawid
	 * @return
	 */
	public int getEssentialUserCount(String academy_rawid) {
		
		// Counts the academy's USER_COUPON_MST rows with CP_APPLY_YN Y whose CP_APPLY_DT falls in
		// a window ending today; returns 0 when the query fails.
		LinkedList<Object> dataList = new LinkedList<Object>();
		int essentialCount = 0;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// CP_APPLY_DT is compared with YYYY-MM-DD strings of today and SYSDATE minus the bound
			// number of days: with 6 the window covers today and the six days before it, seven
			// days in all.
			String sql = "SELECT COUNT(RAWID) ESSENTIAL_COUNT FROM USER_COUPON_MST WHERE CP_APPLY_YN = ? AND ACADEMY_RAWID = ? AND CP_APPLY_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CP_APPLY_DT >= TO_CHAR(SYSDATE - ?, 'YYYY-MM-DD') ";
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add(6);
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)das.select(null, sql, dataList).get(0);
			essentialCount = Integer.parseInt(temp.get("essential_count").toString());
		}
		catch(Exception e) {
			logger.error(e);
		}
		
		return essentialCount;
		
	} 
	
	/**
	 * 회수 대기중인 쿠폰 사용 이력 체크 
	 * @param academy_rawid
	 * @return
	 */
	public JSONObject getEssentialUserList(String academy_rawid, String filter) {
		
		// Returns a JSONObject keyed by row number text, each value one member's fields; it is
		// empty when the query fails or finds nothing.
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = null;
		JSONObject jOBJ = new JSONObject();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Subquery A unites two member sets. The first holds coupon holders of the academy
			// with CP_APPLY_YN Y and an apply date in the window, with ESSENTIAL_END_DT as apply
			// date plus 6 and REFUND_COIN as days from today to it: applied two days ago gives 4.
			// The second holds status 05 members with a USER_COUPON_MST row, with dashes. The
			// outer query merges class names with XMLAGG, and SUBSTR drops the leading comma.
			String sql = "SELECT A.USER_RAWID, NAME, USER_ID,  \n"
									+ "SUBSTR( XMLAGG( XMLELEMENT( x, ',' || CLASS_NAME ) ORDER BY A.USER_RAWID ).EXTRACT( '//text()' ).GetStringVal(), 2 ) CLASS_NAME, \n"
									+ "CP_APPLY_DT, ESSENTIAL_END_DT, REFUND_COIN, CP_APPLY_STATUS, SP.USER_RAWID SCALL_USER_RAWID, \n"
									+ "TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY NAME), '000') RN \n"
									+ "FROM ( \n"
										+ "    SELECT UM.RAWID USER_RAWID, UM.NAME, UM.USER_ID, NVL(CM.CLASS_NAME, '미편성') CLASS_NAME, \n"
										+ "    '-' CP_APPLY_DT, TO_CHAR(UC.CP_APPLY_DT + 6, 'YYYY-MM-DD') ESSENTIAL_END_DT, \n"
										+ "    TO_CHAR((UC.CP_APPLY_DT + 6) - TO_DATE(TO_CHAR(SYSDATE, 'YYYY-MM-DD'), 'YYYY-MM-DD')) REFUND_COIN,  \n"
										+ "    UM.USER_STATUS_CD CP_APPLY_STATUS \n"
										+ "    FROM USER_COUPON_MST UC \n"
										+ "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UC.USER_RAWID \n"
										+ "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
										+ "    INNER JOIN USER_MST UM ON UM.RAWID = UC.USER_RAWID \n"
										+ "    WHERE UC.ACADEMY_RAWID = ? AND UC.CP_APPLY_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND \n"
										+ "\t UC.CP_APPLY_DT >= TO_CHAR(SYSDATE - ?, 'YYYY-MM-DD') \n"
										+ "    AND UC.CP_APPLY_YN = ? \n"
										+ "    UNION ALL \n"
										+ "    SELECT UM.RAWID USER_RAWID, UM.NAME, UM.USER_ID, '미편성' CLASS_NAME,  \n"
										+ "    TO_CHAR(UC.CP_APPLY_DT, 'YYYY-MM-DD') CP_APPLY_DT, '-' ESSENTIAL_END_DT, '-' REFUND_COIN, UM.USER_STATUS_CD \n"
										+ "    FROM USER_MST UM \n"
										+ "    INNER JOIN USER_COUPON_MST UC ON UC.USER_RAWID = UM.RAWID \n"
										+ "    WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? \n"
									+ ") A \n";
						
			// Bind values must follow the placeholder order of the text: academy and a window of 5
			// days for the first set, Y, then academy and 05 for the second, with the optional
			// filter last.
			dataList.add(academy_rawid); 
			dataList.add("5"); 
			dataList.add("Y"); 
			dataList.add(academy_rawid);
			dataList.add("05");
			
			//정액제 사용자 조인
			sql += " LEFT JOIN (SELECT SU.USER_RAWID \n";
			sql += " FROM SCALL_PAY_TRX SP \n";
			sql += " INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID=SP.RAWID \n";
			// The left join marks members who have a pay row under a current, paid, not deleted
			// SCALL_PAY_TRX; scall_user_rawid stays null for the others.
			sql += " WHERE SP.START_DT <= SYSDATE AND SYSDATE <= SP.END_DT AND SP.DEL_YN = 'N' AND SP.PAY_YN='Y') SP ON SP.USER_RAWID=A.USER_RAWID \n";
			
			
			// 파라미터 추가
			if(!filter.equals("")) {
				// Placed after the join and before GROUP BY, the filter compares USER_STATUS_CD
				// carried as CP_APPLY_STATUS; an empty filter keeps every status, and a null
				// filter throws and yields the empty result.
				sql += "WHERE CP_APPLY_STATUS = ? \n";
				dataList.add(filter);
			}
			
			// Grouping by every non-aggregated column lets XMLAGG merge a member's class names; a
			// member found by both sets differs in CP_APPLY_DT and so appears as two entries.
			sql += "GROUP BY A.USER_RAWID, NAME, USER_ID, CP_APPLY_DT, ESSENTIAL_END_DT, REFUND_COIN, CP_APPLY_STATUS,SP.USER_RAWID  \n"
				+ "ORDER BY NAME \n";

			rowset = das.select(null, sql, dataList);

			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				
				JSONObject tObj = new JSONObject();
				//정렬도 되어있기 때문에 Map 사용
				tObj.put("user_rawid", temp.get("user_rawid"));
				tObj.put("name", temp.get("name"));
				tObj.put("user_id", temp.get("user_id"));
				tObj.put("class_name", temp.get("class_name"));
				tObj.put("cp_apply_dt", temp.get("cp_apply_dt"));
				tObj.put("essential_end_dt", temp.get("essential_end_dt"));
				tObj.put("refund_coin", temp.get("refund_coin"));
				tObj.put("cp_apply_status", temp.get("cp_apply_status"));
				tObj.put("scall_user_rawid", temp.get("scall_user_rawid")); //정액제 사용자 여부 확인
				
				// rn is ROW_NUMBER in name order formatted with '000', so the keys are zero-padded
				// texts in name order; the JSONObject, a HashMap in json-simple, keeps no order
				// itself, so a reader must sort by key to recover the name order.
				jOBJ.put(temp.get("rn"), tObj);
			}
			
		}
		catch(Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
		
	}
	
}
