/*
 * Dispatches board requests on the method parameter to a handler from com.torbefen.consultant.sql,
 * after requiring a logged-in session whose user_type is "M" or "C" as set by LoginAction. The
 * list and read methods place query results on the request and forward to the caller's returnURL.
 * The write, delete, comment_mgr, modify and add_comment methods set RESULT_MSG, build a LOCATION
 * link back into this action, and replace returnURL with /common/resultNaction.jsp. Paging and
 * category values are echoed onto the request for every method before the forward.
 */
package com.torbefen.consultant;

import com.torbefen.consultant.sql.SCTBoardCommentManager;
import com.torbefen.consultant.sql.SCTBoardDelete;
import com.torbefen.consultant.sql.SCTBoardGetContents;
import com.torbefen.consultant.sql.SCTBoardList;
import com.torbefen.consultant.sql.SCTBoardModify;
import com.torbefen.consultant.sql.SCTBoardWrite;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SCTBoardAction implements Command {

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		
		HttpSession session = req.getSession();
		
		try {
			// Must run before the first getParameter call; the servlet API ignores the encoding
			// once parameters have been parsed, so non-ASCII form text would be decoded wrongly.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/sct/webapps/desktop/error.jsp");
			
			return forward;
		}
		
		// The null check has to come first, because the next test calls equals on this attribute.
		if(session.getAttribute("user_type") == null){
			req.setAttribute("ERROR_MSG", "로그인을 해야 이용할 수 있습니다.");
			forward.setRedirect(false);
			forward.setURL("/sct/webapps/desktop/error.jsp");
			
			return forward;
		}

		if(!session.getAttribute("user_type").equals("M") && !session.getAttribute("user_type").equals("C")){
			req.setAttribute("ERROR_MSG", "현재 회원 등급으로는 이 메뉴를 이용할 수 없습니다.");
			forward.setRedirect(false);
			forward.setURL("/sct/webapps/desktop/error.jsp");
			
			return forward;
		}
		
		String returnURL		= req.getParameter("returnURL");
		String user_type		= (String)session.getAttribute("user_type");
		// The logged-in account's rawid stored by LoginAction, passed to every write-type handler
		// to identify the acting user.
		String user_rawid 		= (String)session.getAttribute("rawid");
		String method			= req.getParameter("method");
		// Absent parameters default to category "NO" and subcategory "%"; the delete, comment_mgr
		// and add_comment branches treat "%" as no subcategory and leave it out of LOCATION.
		String SCTBoardCategory = (req.getParameter("SCTBoardCategory") == null) ? "NO" : req.getParameter("SCTBoardCategory");
		String SCTBoardSubCategory	= (req.getParameter("SCTBoardSubCategory") == null) ? "%" : req.getParameter("SCTBoardSubCategory");
		
		// Defaults are 10 rows per page, 10 page numbers per block and page 1; a non-numeric value
		// makes parseInt throw NumberFormatException, which is not caught in this method.
		int rowCount 			= (req.getParameter("rowCount") == null) ? 10 : Integer.parseInt(req.getParameter("rowCount"));	// 한페이지당 글 개수
		int pageCount 			= (req.getParameter("pageCount") == null) ? 10 : Integer.parseInt(req.getParameter("pageCount"));	// 한페이지에 보여줄 번호 개수
		int nowPage 			= (req.getParameter("nowPage") == null) ? 1 : Integer.parseInt(req.getParameter("nowPage"));		// 현재 페이지
		
		// A method value outside the seven handled below runs no handler and forwards to returnURL
		// with only the echoed attributes.
		if(method.equals("list")){
			SCTBoardList sctBoardList = new SCTBoardList();
			// The getters below read state filled in by this call, so it must come first.
			sctBoardList.getSCTBoardList(user_type, SCTBoardCategory, SCTBoardSubCategory, rowCount, pageCount, nowPage);
			
			req.setAttribute("totalCount", sctBoardList.getTotalCount());
			req.setAttribute("totalPage", sctBoardList.getTotalPage());
			req.setAttribute("startNum", sctBoardList.getStartNum());
			req.setAttribute("rowset", sctBoardList.getRowset());
			req.setAttribute("notice_set", sctBoardList.getNoticeset());
		} else if(method.equals("read")){
			SCTBoardGetContents sctBoardContent = new SCTBoardGetContents();
			// The post is chosen by the select_rawid parameter, not rawid as the mutating branches
			// use.
			sctBoardContent.setSCTBoardContents(req.getParameter("select_rawid"), user_type);
			
			req.setAttribute("content_set", sctBoardContent.getContentSet());
			req.setAttribute("comment_set", sctBoardContent.getCommentSet());
		} else if(method.equals("write")) {
			SCTBoardWrite sctBoardWrite = new SCTBoardWrite();
			
			// Success is a return value of exactly 1; any other value shows the generic error
			// message.
			if(sctBoardWrite.saveSCTBoard(req, user_type, user_rawid) == 1){
				req.setAttribute("RESULT_MSG", "저장되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			
			// 새페이지(웹 사이트) 구분하기
			String newpage = (req.getParameter("newpage") == null) ? "" : req.getParameter("newpage");
			
			if(newpage.equals("Y")){
				// The write branch always appends SCTBoardSubCategory, even when it is "%", unlike
				// the delete, comment and modify branches.
				req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=list&returnURL=/sct/webapps/desktop/board/list.jsp"
																	+ "&SCTBoardCategory=" + SCTBoardCategory
																	+ "&SCTBoardSubCategory=" + SCTBoardSubCategory));
			} else {
				if(user_type.equals("M")){
					req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=list&returnURL=/admin/SCT_board/list.jsp"
							+ "&SCTBoardCategory=" + SCTBoardCategory
							+ "&SCTBoardSubCategory=" + SCTBoardSubCategory));
				} else {
					req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=list&returnURL=/sct/board/list.jsp"
							+ "&SCTBoardCategory=" + SCTBoardCategory
							+ "&SCTBoardSubCategory=" + SCTBoardSubCategory));
				}
			}
			
			// Any returnURL from the request is discarded; the shared result page receives
			// RESULT_MSG and LOCATION instead.
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("delete")){
			SCTBoardDelete sctBoardDelete = new SCTBoardDelete();
			
			// Delete passes the rawid and status parameters with the acting user's type and rawid;
			// the same exact-1 rule decides the message.
			if(sctBoardDelete.deleteSCTBoard(req.getParameter("rawid"), req.getParameter("status"), user_type, user_rawid) == 1){
				req.setAttribute("RESULT_MSG", "정상적으로 처리되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			
			// For example, subcategory "%" yields "" and subcategory "B2" yields
			// "&SCTBoardSubCategory=B2".
			String temp_SCTBoardSubCategory = (SCTBoardSubCategory.equals("%")) ? "" : "&SCTBoardSubCategory=" + SCTBoardSubCategory;
			
			// 새페이지(웹 사이트) 구분하기
			String newpage = (req.getParameter("newpage") == null) ? "" : req.getParameter("newpage");
			
			if(newpage.equals("Y")){
				req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=list&returnURL=/sct/webapps/desktop/board/list.jsp"
						+ "&SCTBoardCategory=" + SCTBoardCategory
						+ temp_SCTBoardSubCategory));
			} else {
				if(user_type.equals("M")){
					req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=list&returnURL=/admin/SCT_board/list.jsp"
							+ "&SCTBoardCategory=" + SCTBoardCategory
							+ temp_SCTBoardSubCategory));
				} else {
					req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=list&returnURL=/sct/board/list.jsp"
							+ "&SCTBoardCategory=" + SCTBoardCategory
							+ temp_SCTBoardSubCategory));
				}
			}
			
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("comment_mgr")) {
			SCTBoardCommentManager sctBoardCommentMgr = new SCTBoardCommentManager();
			
			if(sctBoardCommentMgr.updateSCTCommentManager(req.getParameter("comment_rawid"),
					req.getParameter("comment_mgr_cd"), user_type, user_rawid) == 1){
				req.setAttribute("RESULT_MSG", "정상적으로 처리되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			
			String temp_SCTBoardSubCategory = (SCTBoardSubCategory.equals("%")) ? "" : "&SCTBoardSubCategory=" + SCTBoardSubCategory;

			// 새페이지(웹 사이트) 구분하기
			String newpage = (req.getParameter("newpage") == null) ? "" : req.getParameter("newpage");
			
			if(newpage.equals("Y")){
				// Comment changes return to the read view of the same post, carrying rowCount,
				// pageCount and nowPage so the list position survives; the post comes from the
				// rawid parameter.
				req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=read&returnURL=/sct/webapps/desktop/board/view.jsp"
						+"&SCTBoardCategory=" + SCTBoardCategory
						+ temp_SCTBoardSubCategory
						+"&rowCount=" + rowCount
						+"&pageCount=" + pageCount
						+"&nowPage=" + nowPage 
						+"&select_rawid=" + req.getParameter("rawid")));
			} else {
				if(user_type.equals("M")){
					req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=read&returnURL=/admin/SCT_board/view.jsp"
							+ "&SCTBoardCategory=" + SCTBoardCategory
							+ temp_SCTBoardSubCategory
							+ "&rowCount=" + rowCount
							+ "&pageCount=" + pageCount
							+ "&nowPage=" + nowPage 
							+ "&select_rawid=" + req.getParameter("rawid")));
				} else {
					req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=read&returnURL=/sct/board/view.jsp"
							+ "&SCTBoardCategory=" + SCTBoardCategory
							+ temp_SCTBoardSubCategory
							+ "&rowCount=" + rowCount
							+ "&pageCount=" + pageCount
							+ "&nowPage=" + nowPage 
							+ "&select_rawid=" + req.getParameter("rawid")));
				}
			}
			
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("modify")) {
			SCTBoardModify sctBoardModify = new SCTBoardModify();
			
			// modifySCTBoard receives the whole request, so it reads the edited fields itself.
			if(sctBoardModify.modifySCTBoard(req, user_type, user_rawid) == 1){
				req.setAttribute("RESULT_MSG", "수정 되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			
			// 새페이지(웹 사이트) 구분하기
			String newpage = (req.getParameter("newpage") == null) ? "" : req.getParameter("newpage");
			
			if(newpage.equals("Y")){
				// Modify returns to the category and subcategory the post was listed under before
				// editing, read from the prev_ parameters; prev_SCTBoardSubCategory must be
				// present, since equals is called on it directly.
				req.setAttribute("LOCATION"	, (	"/SCT/SCTBoardAction.sme?method=list&returnURL=/sct/webapps/desktop/board/list.jsp"
								+"&SCTBoardCategory=" + req.getParameter("prev_SCTBoardCategory")
								+ ((req.getParameter("prev_SCTBoardSubCategory").equals("%")) ? "" : "&SCTBoardSubCategory=" + req.getParameter("prev_SCTBoardSubCategory"))));
			} else {
				if(user_type.equals("M")){
					req.setAttribute("LOCATION"	, (	"/SCT/SCTBoardAction.sme?method=list&returnURL=/admin/SCT_board/list.jsp"
							+"&SCTBoardCategory=" + req.getParameter("prev_SCTBoardCategory")
							+ ((req.getParameter("prev_SCTBoardSubCategory").equals("%")) ? "" : "&SCTBoardSubCategory=" + req.getParameter("prev_SCTBoardSubCategory"))));
				} else {
					req.setAttribute("LOCATION"	, (	"/SCT/SCTBoardAction.sme?method=list&returnURL=/sct/board/list.jsp"
							+"&SCTBoardCategory=" + req.getParameter("prev_SCTBoardCategory")
							+ ((req.getParameter("prev_SCTBoardSubCategory").equals("%")) ? "" : "&SCTBoardSubCategory=" + req.getParameter("prev_SCTBoardSubCategory"))));
				}
			}
			
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("add_comment")){
			SCTBoardCommentManager sctBoardCommentMgr = new SCTBoardCommentManager();
			
			// Argument order is account rawid, user type, comment text, then the post's rawid.
			if(sctBoardCommentMgr.addSCTComment(user_rawid, user_type, req.getParameter("input_comment"),
					req.getParameter("rawid")) == 1){
				req.setAttribute("RESULT_MSG", "코멘트가 저장되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			
			String temp_SCTBoardSubCategory = (SCTBoardSubCategory.equals("%")) ? "" : "&SCTBoardSubCategory=" + SCTBoardSubCategory;

			// 새페이지(웹 사이트) 구분하기
			String newpage = (req.getParameter("newpage") == null) ? "" : req.getParameter("newpage");
			
			if(newpage.equals("Y")){
				req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=read&returnURL=/sct/webapps/desktop/board/view.jsp"
						+"&SCTBoardCategory=" + SCTBoardCategory
						+ temp_SCTBoardSubCategory
						+"&rowCount=" + rowCount
						+"&pageCount=" + pageCount
						+"&nowPage=" + nowPage 
						+"&select_rawid=" + req.getParameter("rawid")));
			} else {
				if(user_type.equals("M")){
					req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=read&returnURL=/admin/SCT_board/view.jsp"
							+ "&SCTBoardCategory=" + SCTBoardCategory
							+ temp_SCTBoardSubCategory
							+ "&rowCount=" + rowCount
							+ "&pageCount=" + pageCount
							+ "&nowPage=" + nowPage 
							+ "&select_rawid=" + req.getParameter("rawid")));
				} else {
					req.setAttribute("LOCATION", ("/SCT/SCTBoardAction.sme?method=read&returnURL=/sct/board/view.jsp"
							+ "&SCTBoardCategory=" + SCTBoardCategory
							+ temp_SCTBoardSubCategory
							+ "&rowCount=" + rowCount
							+ "&pageCount=" + pageCount
							+ "&nowPage=" + nowPage 
							+ "&select_rawid=" + req.getParameter("rawid")));
				}
			}
			
			returnURL = "/common/resultNaction.jsp";
		}
		
		// Echoed for every method, so the target page can rebuild paging and category links;
		// leftmenu is passed through as received, possibly null.
		req.setAttribute("rowCount"	, rowCount);
		req.setAttribute("pageCount", pageCount);
		req.setAttribute("nowPage"	, nowPage);
		req.setAttribute("SCTBoardCategory"			, SCTBoardCategory);
		req.setAttribute("SCTBoardSubCategory"		, SCTBoardSubCategory);
		req.setAttribute("leftmenu"					, req.getParameter("leftmenu"));
		
		// Redirect stays off because the request attributes set above reach the target page only
		// through a server-side forward.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
	}
}
