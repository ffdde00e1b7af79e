/*
 * Dispatches main-page, login and board requests on the method parameter. Results go into request
 * attributes for a JSP named in returnURL, or into the forward's return string for topInfo and
 * insertLMS. Session values are read once at the start and fed to the SQL helpers. execute also
 * stores user_type in an instance field that getCommonBoard and getcategoryBoard read to filter
 * manuals by content_auth, so execute must run first on the same instance. Notice and update rows
 * are held in static fields, keyed by the half-hour slot from getCurTime. The helpers build SQL
 * strings and run them through DAS3 on the MySQL database named in AppConfig.
 */
package com.torbefen.member;

import com.torbefen.academy.NEATAction;
import com.torbefen.board.PraiseAction;
import com.torbefen.mailbox.MailBoxAction;
import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.json.simple.JSONObject;

public class HomeAction implements Command {
	/**
	 * main, login, logout 담당하는 controller
	 */
	static volatile long g_nCurTime_notice = 0;
	/**
	 * Notice rows from the last query in that slot, shared by every instance of this class.
	 */
	static LinkedList g_rowset_notice = null;
	/**
	 * Same slot bookkeeping as the notice pair, for the update board.
	 */
	static volatile long g_nCurTime_update = 0;
	static LinkedList g_rowset_update = null;

	/**
	 * Session user type copied here by execute. The manual and category helpers read it instead of
	 * taking a parameter, so they see the value from the latest execute call on this instance.
	 */
	String user_type = "";

	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();

		String method = req.getParameter("method");
		// An absent or empty returnURL falls back to the configured template path. Several
		// branches below replace it; lmsTodoList, selectBoard, selectManual and the others that
		// set no URL keep it.
		String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		if (returnURL.equals("")) {
			returnURL = AppConfig.getInstance().getTemplatePath();
		}

		user_type = (String) session.getAttribute("user_type");
		String user_rawid = "";
		String academy_rawid = "";
		String user_id = "";

		// Without a session user type all three ids stay empty strings. Type P never gets an
		// academy id, so it stays empty.
		if (user_type != null) {
			/* 세션에서 유저 정보 꺼내기 */
			user_rawid = (String) session.getAttribute("rawid");
			user_id = (String) session.getAttribute("user_id");

			if (!user_type.equals("P")) {
				academy_rawid = CommonUtil.voidNull((String) session.getAttribute("academy_rawid"));
			}
		}

		// With no user type in the session, get_login sends the user to the logout page instead of
		// a login page.
		if (method.equals("get_login")) {
			/* main 화면에 session을 같이 넘겨줌 . 나중에 다른 정보도 넘기려면 여기에 추가 할것*/
			if (user_type == null) {
				returnURL = "/main/login/logout.jsp";
			} else {
				/* 로그인 되면 controller에서 여기로 진입 */
				String memo_cnt = "";
				String name = (String) session.getAttribute("name");
				String month_yn = (String) session.getAttribute("month_yn");

				// The memo count is fetched for every type except P, C and M; for those three
				// memo_cnt stays empty.
				if ((user_type.equals("P") || user_type.equals("C") || user_type
						.equals("M")) == false) {
					MailBoxAction mailBox = new MailBoxAction();
					memo_cnt = mailBox.mailBoxCount(user_rawid, user_type);// 메모
																			// 카운트
																			// 가져옴
				}
				if (user_type.equals("A") || user_type.equals("AT")) {
					SQLCouponCheck couponCheck = new SQLCouponCheck();
					NEATAction neat = new NEATAction();

					int remain_coupon_cnt = 0;
					int today_use_cnt = 0;
					int availableDays = 0; // 약 몇일 사용가능 개수

					String sm_coupon_yn = couponCheck
							.getCouponUseYn(academy_rawid);

					// Coupon mode (sm_coupon_yn Y, month_yn N) estimates days left by integer
					// division: 100 remaining and 30 used today give 3. A zero on either side
					// gives 0, which also keeps the division from dividing by zero. Monthly mode
					// (month_yn Y) reads cash counts instead and leaves availableDays at 0.
					if (sm_coupon_yn.equals("Y") && month_yn.equals("N")) {
						// 해당 학원의 잔여 공이수치
						remain_coupon_cnt = couponCheck
								.getRemainCouponCount(academy_rawid);

						// 오늘 접속인원
						today_use_cnt = couponCheck
								.getUseCouponCount(academy_rawid);

						// 약 몇일 사용 가능한지
						if (remain_coupon_cnt == 0 || today_use_cnt == 0) {
							availableDays = 0;
						} else {
							availableDays = remain_coupon_cnt / today_use_cnt;
						}
					} else if (month_yn.equals("Y")) {
						remain_coupon_cnt = couponCheck.getRemainCashCount(
								academy_rawid, "remain");
						today_use_cnt = couponCheck.getUseCashCount(academy_rawid);
					}

					// The NEAT test day is looked up only for A, AT and S users.
					String neat_testdate = neat.checkTestDay(user_type,
							academy_rawid, user_rawid);

					req.setAttribute("user_id", user_id);
					req.setAttribute("name", name);
					req.setAttribute("user_type", user_type);
					req.setAttribute("sm_coupon_yn", sm_coupon_yn);
					req.setAttribute("remain_coupon_cnt", remain_coupon_cnt);
					req.setAttribute("today_use_cnt", today_use_cnt);
					req.setAttribute("availableDays", availableDays);
					req.setAttribute("memo_cnt", memo_cnt);
					req.setAttribute("neat_testdate", neat_testdate);
					// AT shares the tutor page with T but gets the coupon and NEAT attributes that
					// T does not.
					if (user_type.equals("A")) {
						returnURL = "/main/login/academyLogin.jsp";
					} else if (user_type.equals("AT")) {
						returnURL = "/main/login/tutorLogin.jsp";
					}
				} else if (user_type.equals("T")) {
					req.setAttribute("user_type", user_type);
					req.setAttribute("user_id", user_id);
					req.setAttribute("name", name);
					req.setAttribute("memo_cnt", memo_cnt);
					returnURL = "/main/login/tutorLogin.jsp";

				} else if (user_type.equals("S")) {
					NEATAction neat = new NEATAction();
					String sm_point = (String) session.getAttribute("sm_point");
					String neat_testdate = neat.checkTestDay(user_type,
							academy_rawid, user_rawid);

					req.setAttribute("user_id", user_id);
					req.setAttribute("name", name);
					req.setAttribute("sm_point", sm_point);
					req.setAttribute("memo_cnt", memo_cnt);
					req.setAttribute("neat_testdate", neat_testdate);
					returnURL = "/main/login/userLogin.jsp";

				} else if (user_type.equals("P")) {
					req.setAttribute("user_type", user_type);
					req.setAttribute("user_id", user_id);
					req.setAttribute("name", name);
					returnURL = "/main/login/partnerLogin.jsp";
				} else if (user_type.equals("M")) {
					req.setAttribute("user_type", user_type);
					req.setAttribute("user_id", user_id);
					req.setAttribute("name", name);
					returnURL = "/main/login/adminLogin.jsp";
				} else if (user_type.equals("C")) {
					req.setAttribute("user_type", user_type);
					req.setAttribute("user_id", user_id);
					req.setAttribute("name", name);
					returnURL = "/main/login/sctLogin.jsp";
				}

			}

		} else if (method.equals("get_news")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList mainNotice = new LinkedList();
			LinkedList programUpdate = new LinkedList();
			mainNotice = homeSql.MainNotice(req, res, user_type);
			programUpdate = homeSql.ProgramUpadate(req, res);

			req.setAttribute("mainNotice", mainNotice);
			req.setAttribute("programUpdate", programUpdate);

			returnURL = "/main/main_notice.jsp";
		} else if (method.equals("get_popup")) {
			LinkedList imageList = new LinkedList();
			imageList = PraiseAction.get_image(req, res);

			req.setAttribute("imageList", imageList);

			returnURL = "/main/main_popup.jsp";
		} else if (method.equals("get_notice")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList mainNotice = new LinkedList();
			mainNotice = homeSql.MainNotice(req, res, user_type);

			req.setAttribute("mainNotice", mainNotice);

			returnURL = "/main/notice.jsp";
		} else if (method.equals("get_update")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList programUpdate = new LinkedList();
			programUpdate = homeSql.ProgramUpadate(req, res);

			req.setAttribute("programUpdate", programUpdate);

			returnURL = "/main/update.jsp";
		} else if (method.equals("get_ranking")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList rangking = new LinkedList();
			rangking = homeSql.MainRanking(req, res);

			req.setAttribute("mainRanking", rangking);

			returnURL = "/main/ranking.jsp";
		} else if (method.equals("lmsTodoList")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList rangking = new LinkedList();
			rangking = homeSql.MainRanking(req, res);

			req.setAttribute("mainRanking", rangking);
		} else if (method.equals("selectBoard")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList rowset_notice = null;
			LinkedList rowset_update = null;
			LinkedList rowset_EP = null;
			try {
				// An exception in any fetch skips the remaining fetches, and those lists reach the
				// page as null. Notice and update may come from the half-hour cache.
				rowset_notice = getCommonBoard("notice", "37");
				rowset_update = getCommonBoard("update", "36");
				rowset_EP = getCommonBoard("EP", "41");
			} catch (Exception e) {
				e.printStackTrace();
			}

			req.setAttribute("rowset_notice", rowset_notice);
			req.setAttribute("rowset_update", rowset_update);
			req.setAttribute("rowset_EP", rowset_EP);

			req.setAttribute("ranking", homeSql.mainRankingList(req));
		} else if (method.equals("selectManual")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList rowset = null;
			try {
				// 5185 학원은 B2C 매뉴얼을 사용
				if (academy_rawid.equals("5185") || academy_rawid == "5185") {
					req.setAttribute("category", getcategoryBoardB2C("332"));
					rowset = getB2CCommonBoard("manual", "332");
				} else {
					req.setAttribute("category", getcategoryBoard("332"));
					rowset = getCommonBoard("manual", "332");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			req.setAttribute("rowset", rowset);
		} else if (method.equals("selectTodo")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList rowset_todo = null;
			// The to-do list is keyed by user type, user id and academy. rowset_todo is not used
			// by this branch.
			req.setAttribute("todo", homeSql.todoList(user_type, user_id,
					academy_rawid));
		} else if (method.equals("selectSetting")) {
			LinkedList rowset_AN = null;
			LinkedList rowset_AP = null;
			LinkedList rowset_AD = null;

			HomeActionSql homeSql = new HomeActionSql();
			LinkedList rowset = new LinkedList();

			try {
				// Each board id is looked up per academy by service code. If a lookup fails, the
				// catch leaves that board's list and every later list null.
				rowset = homeSql.academyInfo(req, academy_rawid, user_rawid);
				rowset_AN = getCommonBoard("", getBoardRawid(academy_rawid,
						"AN"));
				rowset_AP = getCommonBoard("", getBoardRawid(academy_rawid,
						"AP"));
				rowset_AD = getCommonBoard("", getBoardRawid(academy_rawid,
						"AD"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			req.setAttribute("rowset", rowset);
			req.setAttribute("rowset_AN", rowset_AN);
			req.setAttribute("rowset_AP", rowset_AP);
			req.setAttribute("rowset_AD", rowset_AD);
		} else if (method.equals("topInfo")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList topInfo = new LinkedList();
			JSONObject jOBJ = new JSONObject();

			// Students and academy 5185 receive only msg_cnt. Others also get user and class
			// counts plus the same coupon figures as the A/AT login page.
			if (!user_type.equals("S") && !academy_rawid.equals("5185")) {

				LinkedHashMap userMap = homeSql.topInfo(req, academy_rawid,
						user_rawid, user_type, "user");

				jOBJ.put("main_user_cnt", userMap.get("cnt")); // 학생수

				userMap = homeSql.topInfo(req, academy_rawid, user_rawid,
						user_type, "class");

				jOBJ.put("main_class_cnt", userMap.get("cnt")); // 반 수

				// 쿠폰 관련
				SQLCouponCheck couponCheck = new SQLCouponCheck();

				int remain_coupon_cnt = 0;
				int today_use_cnt = 0;
				int availableDays = 0; // 약 몇일 사용가능 개수
				String month_yn = (String) session.getAttribute("month_yn");
				String sm_coupon_yn = couponCheck.getCouponUseYn(academy_rawid);
				if (sm_coupon_yn.equals("Y") && month_yn.equals("N")) {
					// 해당 학원의 잔여 공이수치
					remain_coupon_cnt = couponCheck
							.getRemainCouponCount(academy_rawid);

					// 오늘 접속인원
					today_use_cnt = couponCheck.getUseCouponCount(academy_rawid);

					// 약 몇일 사용 가능한지
					if (remain_coupon_cnt == 0 || today_use_cnt == 0) {
						availableDays = 0;
					} else {
						availableDays = remain_coupon_cnt / today_use_cnt;
					}
				} else if (month_yn.equals("Y")) {
					remain_coupon_cnt = couponCheck.getRemainCashCount(
							academy_rawid, "remain");
					today_use_cnt = couponCheck.getUseCashCount(academy_rawid);
				}
				jOBJ.put("sm_coupon_yn", sm_coupon_yn);
				jOBJ.put("remain_coupon_cnt", remain_coupon_cnt);
				jOBJ.put("today_use_cnt", today_use_cnt);
				jOBJ.put("availableDays", availableDays);

			}

			try {
				jOBJ.put("msg_cnt", getMsgCnt(user_id));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The JSON text goes back through setReturnStr; returnURL is still set on the forward
			// below.
			forward.setReturnStr(jOBJ.toString());
		} else if (method.equals("mainRoll")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList rowset = new LinkedList();
			try {
				rowset = getCommonBoard("", "39");
			} catch (Exception e) {
				e.printStackTrace();
			}

			req.setAttribute("rowset", rowset);
		} else if (method.equals("insertLMS")) {
			HomeActionSql homeSql = new HomeActionSql();
			LinkedList rowset = new LinkedList();
			String server_rawid = req.getParameter("server_rawid");
			// A return of 1 sets newLMS=Y in the session; in every case the number is sent back as
			// the response string.
			int returnNum = homeSql.insertLMS(academy_rawid, server_rawid);

			if (returnNum == 1) {
				session.setAttribute("newLMS", "Y");
			}

			forward.setReturnStr(Integer.toString(returnNum));
		}

		// Every branch forwards rather than redirects, so the request attributes set above reach
		// the JSP.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}

	/**
	 * Returns the local time as a yyyyMMddHHmm number with minutes rounded down to 00 or 30. For
	 * example, 14:47 ends in 1430 and 14:12 ends in 1400. getCommonBoard compares two of these
	 * values to tell whether a cached result is still in the current slot.
	 */
	long getCurTime() {
		Date dNow = new Date();

		String year = new SimpleDateFormat("yyyy").format(dNow);
		String month = new SimpleDateFormat("MM").format(dNow);
		String day = new SimpleDateFormat("dd").format(dNow);
		String hour = new SimpleDateFormat("HH").format(dNow);
		String min = "00";
		int nTemp = Integer.parseInt(new SimpleDateFormat("mm").format(dNow));
		if (30 <= nTemp) {
			min = "30";
		}

		// Twelve digits fit in a long. Two values are equal only within the same half hour of the
		// same day.
		return Long.parseLong(year + month + day + hour + min);
	}

	/**
	 * Builds a query on sns_board_mst left-joined to sns_board_trx for one board rawid. The filter
	 * and ordering are chosen by rawid and id, and the query runs through DAS3.
	 */
	LinkedList getCommonBoard(String id, String rawid) throws Exception {
		DAS3 das3_my = new DAS3(
				AppConfig.getInstance().getProperty("dbname.mysql"));
		LinkedList rowset = null;

		long nCurTime = getCurTime();
		// For notice and update, a call in the same half-hour slot returns the stored rows without
		// querying. A new slot queries and then records the slot. The cache key is the slot alone,
		// not rawid or user_type.
		if (id.equals("notice")) {
			if (g_nCurTime_notice == nCurTime) {
				return g_rowset_notice;
			}
		} else if (id.equals("update")) {
			if (g_nCurTime_update == nCurTime) {
				return g_rowset_update;
			}
		}

		String sql = "select b.rawid, b.sns_board_rawid, b.user_id, b.user_name, b.title, b.content, "
				+ "b.file_host, b.file_name, b.file_path, b.file_size, b.read_count, b.category_name, "
				+ "b.status_name, b.secret_yn, b.content_priority, b.content_auth, b.content_link, "
				+ "b.comment_yn, b.create_dt, b.update_dt, b.tag1, a.board_name \n "
				+ " from sns_board_mst a \n left join sns_board_trx b on a.rawid = b.sns_board_rawid  \n";

		// EP 게시판은 조인 조건에 게시 상태, 우선순위 0 글만 포함
		if (id.equals("EP")) {
			// This text is appended before WHERE, so it extends the LEFT JOIN's ON clause. A board
			// with no matching posts still yields one row with null post columns.
			sql = sql + " and status_name = '게시' and content_priority = '0' \n";
		}
		
		sql = sql + " where a.rawid = ? ";
		// Board 39 keeps only rows with the given status name and lists the newest first.
		if (rawid.equals("39")) {
			sql = sql + " and status_name = '진행중' \n";
			sql = sql + " order by b.create_dt desc ";
		}
		// 메뉴얼 가져오기 sql
		else if (rawid.equals("332")) {

			// 학생용 조작법 보이게 해야함
			if (this.user_type.equals("S")) {
				sql = sql + " and substr(b.content_auth,4,1) = 1 ";
			}
			// 원장, 원장강사는 원장 조작법가 보이게 해야함
			else if (this.user_type.equals("A") || this.user_type.equals("AT"))// 원장,원장강사
			{
				sql = sql + " and substr(content_auth,2,1) = 1 ";
			}
			// 강사는 강사 조작법이 보이게 해야함
			else if (this.user_type.equals("T")) {
				sql = sql + " and substr(content_auth,3,1) = 1 ";
			}

			// tag1 is cast to a number so that 10 sorts after 9 rather than after 1.
			sql = sql + " order by CAST(b.tag1 AS UNSIGNED) ";

		} else {
			// 메뉴얼만 tag1 순서, 나머지는 rawid 역순
			sql = sql + " order by b.rawid desc ";
		}

		LinkedList dataList = new LinkedList();
		// The only bind value is rawid, for the a.rawid placeholder.
		dataList.add(rawid);
		
		// Notice and update results replace the cached rows together with the slot; every other id
		// queries each time.
		if (id.equals("notice")) {
			rowset = das3_my.select(null, sql, dataList);
			g_rowset_notice = rowset;
			g_nCurTime_notice = nCurTime;
			return rowset;
		} else if (id.equals("update")) {
			rowset = das3_my.select(null, sql, dataList);
			g_rowset_update = rowset;
			g_nCurTime_update = nCurTime;
			return rowset;
		} else {
			rowset = das3_my.select(null, sql, dataList);
			return rowset;
		}

	}
	
	/**
	 * Manual rows for the B2C path. There is no cache and no user-type filter, only rows whose
	 * first content_auth digit is 2, ordered by numeric tag1.
	 */
	LinkedList getB2CCommonBoard(String id, String rawid) throws Exception {
		DAS3 das3_my = new DAS3(
				AppConfig.getInstance().getProperty("dbname.mysql"));
		LinkedList rowset = null;

		String sql = "select b.rawid, b.sns_board_rawid, b.user_id, b.user_name, b.title, b.content, "
				+ "b.file_host, b.file_name, b.file_path, b.file_size, b.read_count, b.category_name, "
				+ "b.status_name, b.secret_yn, b.content_priority, b.content_auth, b.content_link, "
				+ "b.comment_yn, b.create_dt, b.update_dt, b.tag1, a.board_name \n "
				+ " from sns_board_mst a \n left join sns_board_trx b on a.rawid = b.sns_board_rawid where a.rawid = ? \n";

		// The base string already ends with its WHERE clause, so this continues it with and.
		sql = sql + "and substr(content_auth,1,1) = 2 order by CAST(b.tag1 AS UNSIGNED)";

		LinkedList dataList = new LinkedList();
		dataList.add(rawid);
		rowset = das3_my.select(null, sql, dataList);
		return rowset;
	}

	// 메뉴얼 카테고리 가져오기
	LinkedList getcategoryBoard(String rawid) throws Exception {
		DAS3 das3_my = new DAS3(
				AppConfig.getInstance().getProperty("dbname.mysql"));
		LinkedList rowset = null;
		long nCurTime = getCurTime();

		// Uses the same per-type content_auth digits as the manual rows in getCommonBoard, so the
		// categories match the rows shown.
		String sql = "select distinct category_name from sns_board_trx where sns_board_rawid = ?  ";

		// 학생용 조작법 보이게 해야함
		if (this.user_type.equals("S")) {
			sql = sql + " and substr(content_auth,4,1) = 1 ";
		}
		// 원장, 원장강사는 원장 조작법가 보이게 해야함
		else if (this.user_type.equals("A") || this.user_type.equals("AT"))// 원장,원장강사
		{
			sql = sql + " and substr(content_auth,2,1) = 1 ";
		}
		// 강사는 강사 조작법이 보이게 해야함
		else if (this.user_type.equals("T")) {
			sql = sql + " and substr(content_auth,3,1) = 1 ";
		}

		LinkedList dataList = new LinkedList();
		dataList.add(rawid);
		rowset = das3_my.select(null, sql, dataList);
		return rowset;
	}
	
	
	LinkedList getcategoryBoardB2C(String rawid) throws Exception {
		DAS3 das3_my = new DAS3(
				AppConfig.getInstance().getProperty("dbname.mysql"));
		LinkedList rowset = null;
		long nCurTime = getCurTime();

		// Because tag1 is selected with distinct, a category that has several tag1 values appears
		// once per value.
		String sql = "select distinct category_name, tag1 from sns_board_trx where sns_board_rawid = ? ";
		sql += " and substr(content_auth,1,1) = 2 ";
		sql += " order by CAST(tag1 AS UNSIGNED) \n";
		

		LinkedList dataList = new LinkedList();
		dataList.add(rawid);
		rowset = das3_my.select(null, sql, dataList);
		return rowset;
	}

	/**
	 * Finds the board id for an academy and a service code. When several rows match, only the
	 * first is used, and its rawid is returned as text.
	 */
	String getBoardRawid(String academy_rawid, String sns_service_cd)
			throws Exception {
		DAS3 das3_my = new DAS3(
				AppConfig.getInstance().getProperty("dbname.mysql"));
		LinkedList rowset = null;

		String sql = "select rawid from sns_board_mst where academy_rawid = ? AND sns_service_cd = ? ";

		LinkedList dataList = new LinkedList();
		dataList.add(academy_rawid);
		dataList.add(sns_service_cd);

		rowset = das3_my.select(null, sql, dataList);
		LinkedHashMap row_sns_board_mst = (LinkedHashMap) rowset.getFirst();

		return row_sns_board_mst.get("rawid").toString();
	}

	String getMsgCnt(String user_id) throws Exception {
		DAS3 das3_my = new DAS3(
				AppConfig.getInstance().getProperty("dbname.mysql"));
		LinkedList rowset = null;

		// count(*) yields exactly one row even when nothing matches, so the first row is read
		// directly.
		String sql = "select count(*) notread_cnt from msg_board_trx where read_yn = 'N' and del_yn = 'N' and receiver_id = ? ";

		LinkedList dataList = new LinkedList();
		dataList.add(user_id);

		rowset = das3_my.select(null, sql, dataList);
		LinkedHashMap tempMap = (LinkedHashMap) rowset.getFirst();

		return tempMap.get("notread_cnt").toString();
	}

	/**
	 * Reads one user type's permission digit from content_auth: position 1 for SM, 2 for A and AT,
	 * 3 for T, 4 for S, 5 for NO. For example, "12101" gives 2 for A and 1 for T. An empty
	 * content_auth or any other type returns 1. A non-digit at the chosen position makes parseInt
	 * throw NumberFormatException.
	 */
	int getViewable(String user_type_cd, String content_auth) {
		int nViewable = 1;

		// content_auth 의 각 자리가 유저 유형별 열람 권한
		if (content_auth.equals("") == false) {
			if (user_type_cd.equals("SM")) {
				nViewable = Integer.parseInt(content_auth.substring(0, 1));
			} else if (user_type_cd.equals("A") || user_type_cd.equals("AT"))// 원장,원장강사
			{
				nViewable = Integer.parseInt(content_auth.substring(1, 2));
			} else if (user_type_cd.equals("T")) {
				nViewable = Integer.parseInt(content_auth.substring(2, 3));
			} else if (user_type_cd.equals("S")) {
				nViewable = Integer.parseInt(content_auth.substring(3, 4));
			} else if (user_type_cd.equals("NO")) {
				nViewable = Integer.parseInt(content_auth.substring(4, 5));
			}
		}

		return nViewable;
	}

}
