/*
 * Handles content-page requests. It reads the "method" parameter, fetches the matching lists or
 * records from SMContents, and stores them as request attributes for the JSP named by returnURL.
 * The template path is used when no returnURL is given. The Apple news branch also works out a
 * five-page navigation block. The get_content branch writes its JSON straight into the response.
 * Every branch then falls through to a non-redirect forward to returnURL, and an unknown method
 * forwards with only the leftmenu attribute set.
 */
package com.torbefen.contents;

import com.torbefen.contents.sql.SMContents;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;

	/******************************************************
	 * 컨텐츠 관련 JSP에 전달할 정보를 설정한다.
	 ******************************************************/
	public class SMContentsAction implements Command
	{
		public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
		{
			//리턴 ActionForward 객체
			ActionForward forward = new ActionForward();
			// The encoding has to be set before any getParameter call, or parameters would be
			// decoded with the container default.
			try {
				req.setCharacterEncoding("utf-8");
			} catch (UnsupportedEncodingException e) {
				System.out.println("Encoding Exception error");
				req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
				forward.setRedirect(false);
				forward.setURL("/common/error.jsp");
				return forward;
			}
			HttpSession session = req.getSession();
			
			String method = CommonUtil.voidNull(req.getParameter("method"));
			String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
			// An empty returnURL, for example when the parameter is absent, falls back to the
			// configured template path.
			if (returnURL.equals("")) returnURL = AppConfig.getInstance().getTemplatePath();
			String user_type = (String)session.getAttribute("user_type");
			
			/* 유틸 객체 생성 */
			SMContents smContents = new SMContents();
			
			if (method.equals("list_division")) {
				//장르별 컨텐츠 리스트 정보 설정
				req.setAttribute("contents_list", smContents.getContentsList(
						req.getParameter("division_cd"), 
						(req.getParameter("order") == null) ? "" : req.getParameter("order"),
						(req.getParameter("currentPage") == null) ? "1" : req.getParameter("currentPage")
						));
			} else if (method.equals("list_study")) {
				//학습별 컨텐츠 리스트 정보 설정
				req.setAttribute("contents_list", smContents.getContentsList(
						req.getParameter("division_cd"), 
						req.getParameter("study_cd"),
						(req.getParameter("order") == null) ? "" : req.getParameter("order"),
						(req.getParameter("currentPage") == null) ? "1" : req.getParameter("currentPage")
					));
			} else if (method.equals("cats_list")) {
				//영역별 컨텐츠 리스트 정보 설정
				req.setAttribute("division_cd", req.getParameter("division_cd"));
				// This two-argument overload takes a division code and a page, and its result is
				// stored as book_list instead of contents_list.
				req.setAttribute("book_list", smContents.getContentsList(
						req.getParameter("division_cd"),
						(req.getParameter("currentPage") == null) ? "1" : req.getParameter("currentPage")
					));
			} else if (method.equals("book_seriescd")) {
				//해당 계열의 교재 정보 설정
				req.setAttribute("book", smContents.getBookWithSeriesCode(req.getParameter("series_cd")));
			} else if (method.equals("apple_new_list")) {
				// apple 뉴스
				int page_number = (req.getParameter("page_number") == null) ? 1 : Integer.parseInt(req.getParameter("page_number"));
				// Number of page links shown in one navigation block.
				int page_count = 5;
				
				LinkedList<Object> rowset = null;
				
				rowset = smContents.getAppleNewsInfo();
				// The news info query must return at least one row. An empty result throws here,
				// the exception is not caught in this method, and the page is not built.
				@SuppressWarnings("unchecked") LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				req.setAttribute("partner_name", temp.get("name"));
				req.setAttribute("img_title",  AppConfig.getInstance().getKeyValue("fileupload.server")+"/uploadFile/book_preview/" + temp.get("img_title"));
				req.setAttribute("img_cover",  AppConfig.getInstance().getKeyValue("fileupload.server")+"/uploadFile/book_preview/" + temp.get("img_cover"));
				req.setAttribute("target", temp.get("target"));
				// Each "\n\r" pair in the note becomes two HTML line breaks. A null short_note
				// throws here.
				req.setAttribute("short_note", temp.get("short_note").toString().replace("\n\r", "<br /><br />"));

				rowset = smContents.getAppleNewsList(page_number, page_count);
				req.setAttribute("list", rowset);
				
				// This rounds down to the start of the block. With page_number 7 and page_count 5,
				// (6/5)*5+1 gives 6.
				int first_page = ((((page_number -1) / page_count) * page_count) + 1);
				// The total page count is read from the first list row, and an empty list gives 0.
				int total_page = rowset.isEmpty() ? 0 : Integer.parseInt(((LinkedHashMap<?, ?>) rowset.get(0)).get("total_page").toString());
				// The block end is capped at total_page. With first_page 6 and total_page 8,
				// 6+4=10 is cut to 8.
				int last_page = (first_page + (page_count - 1)) > total_page ? total_page : (first_page + (page_count - 1));

				req.setAttribute("start_page", Integer.toString(first_page));
				req.setAttribute("last_page", Integer.toString(last_page));
				req.setAttribute("page_number", Integer.toString(page_number));
				req.setAttribute("page_count", Integer.toString(page_count));
				req.setAttribute("total_page", Integer.toString(total_page));
				
				req.setAttribute("user_type", user_type);
			} else if (method.equals("get_content")) {
				String content_rawid = req.getParameter("content_rawid");
				// Here the JSON body is written directly instead of being left to a JSP.
				JSONObject resultJSON = smContents.getContent(content_rawid);
				
				try {
			        res.setContentType("application/x-json; charset=UTF-8");
			        PrintWriter out = res.getWriter();
			        out.print(resultJSON);
			        out.flush();
			        out.close();
			    } catch (IOException e) {
			        e.printStackTrace();
			    }
				
			} else if(method.equals("get_studyList")) {
				String group_cd = req.getParameter("group_cd");
				req.setAttribute("studyList", smContents.getStudyList(group_cd));
				
			} else if(method.equals("get_bookList")) {
				String orderMode = (req.getParameter("order") == null) ? "" : req.getParameter("order");
				String group_cd = req.getParameter("group_cd");
				String partition_cd = req.getParameter("partition_cd");
				String category_cd = (req.getParameter("category_cd") == null) ? "" : req.getParameter("category_cd");
				String viewCount = (req.getParameter("viewCount") == null) ? "" : req.getParameter("viewCount");
				req.setAttribute("contents_list", smContents.NewgetContentsList(group_cd, partition_cd, category_cd, orderMode, viewCount));
				req.setAttribute("group_cd", group_cd);
				req.setAttribute("partition_cd", partition_cd);
				req.setAttribute("category_cd", category_cd);
				req.setAttribute("viewCount", viewCount);
				req.setAttribute("orderMode", orderMode);
			}
			//좌측 메뉴 정보
			req.setAttribute("leftmenu", req.getParameter("leftmenu"));
			forward.setRedirect(false);
			forward.setURL(returnURL);
	
			return forward;
		}
	}
