/*
 * Handles the book-administration screens: one command receives every request, checks that the
 * session belongs to a manager, and branches on the "method" parameter to list, load, insert,
 * modify, delete or flag books through a BookManager. Read-style branches put lists on the request
 * and forward to returnURL. Write-style branches put a result message and LOCATION on the request
 * and forward to a shared result page. The cascading dropdown and table branches build a
 * JavaScript snippet in ACTION that rewrites elements of the parent document. The two private
 * helpers escape database text before it is placed in that snippet.
 */
package com.torbefen.admin;

import com.torbefen.admin.sql.BookManager;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A stateless command: a new BookManager is created per request, so no data is shared between
 * calls.
 */
public class BookManagerAction implements Command {

	/**
	 * Always returns a non-redirect forward. Any branch that does not overwrite returnURL forwards
	 * to the returnURL parameter itself.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();

		// 전송한 FORM의 ENCODING TYPE 재설정
		try {
			// This must run before the first getParameter call, because the servlet container
			// decodes parameters only once with whatever encoding is set at that point. Korean
			// form text would otherwise be decoded with the default charset.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("Encoding Exception error");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
				
		// This is the default forward target. Insert and modify branches move it into LOCATION and
		// replace it with the result page.
		String returnURL = req.getParameter("returnURL");
		HttpSession session = req.getSession();
		
		// The role comes from the session, not from the request, so a client cannot supply it as a
		// parameter. Only "M" reaches the book branches.
		String user_type = (String) session.getAttribute("user_type");
		String method = req.getParameter("method");
	

		//관리자 -----------------------------------------------------
		if("M".equals(user_type)) {
			BookManager bookManager = new BookManager();
			
			// 리스트 가져오기
			if(method.equals("init")) {
				req.setAttribute("level_list", bookManager.getLevel(""));
				req.setAttribute("division_cd_list", bookManager.getDivisionCodeList());
				req.setAttribute("franchise_cd", bookManager.getFranchiseCd());
				
			// 등록하기	
			} else if(method.equals("book_insert")) {
				// Keys must match what insertBook reads. Putting the same key twice keeps the
				// second value, which here equals the first.
				HashMap<String, String> bookData = new HashMap<String, String> ();
				bookData.put("company_cd", req.getParameter("company_cd"));					//제휴사 코드
				bookData.put("level_cd1", req.getParameter("level_cd1"));						//레벨코드1
				bookData.put("level_cd2", req.getParameter("level_cd2"));						//레벨코드2
				bookData.put("title", req.getParameter("title"));									//도서명
				bookData.put("division_cd", req.getParameter("division_cd"));				//영역코드
				bookData.put("study_cd", req.getParameter("study_cd"));						//교과코드(부분교과코드)
				bookData.put("series_cd", req.getParameter("series_cd"));					//시리즈코드
				bookData.put("short_note", req.getParameter("short_note"));					//짧은설명
				bookData.put("previewType", req.getParameter("previewType"));				//페이지형식
				bookData.put("img_main_cover", req.getParameter("img_main_cover"));	//메인 표지 이미지
				bookData.put("img_title", req.getParameter("img_title"));							//도서타이틀
				bookData.put("img_cover", req.getParameter("img_cover"));					//표지 이미지
				bookData.put("preview_file_name", req.getParameter("preview_file_name"));	//미리보기 파일명
				bookData.put("img_main_cover", req.getParameter("img_main_cover"));	//메인 표지 이미지
				bookData.put("franchise_cd", req.getParameter("franchise_cd"));				//가맹점 코드 (;로 구분)
				bookData.put("short_note", req.getParameter("short_note"));					//짧은설명
				bookData.put("description", req.getParameter("description"));				//상세 설명
				bookData.put("parent_series", req.getParameter("parent_series"));	//상위 시리즈
		
				// insertBook runs first, and its return value identifies the new book for
				// setShowFranchise. The result message depends only on the boolean from
				// setShowFranchise. franchise_cd "A01;B02" splits into {"A01","B02"}.
				if(bookManager.setShowFranchise(bookManager.insertBook(bookData), bookData.get("franchise_cd").split(";"))) {
					req.setAttribute("RESULT_MSG", "정상적으로 등록되었습니다.");
				} else {
					req.setAttribute("RESULT_MSG", "등록에 실패하였습니다.");
				}
				req.setAttribute("LOCATION", returnURL);
				// The result page shows RESULT_MSG and then moves on to LOCATION, which is the
				// caller's original returnURL.
				returnURL = "/common/resultNaction.jsp";
				
			} else if(method.equals("series_cd")) {
				// Repopulates the series dropdown for the chosen partner, area and subject.
				Vector<HashMap<String, String>> series_list = bookManager.getSeriesList(req.getParameter("company_cd"), req.getParameter("division_cd"),req.getParameter("study_cd"));
				
				StringBuffer action = new StringBuffer();
				
				// Removes options from the end until one remains, so the first placeholder option
				// survives while every earlier series is cleared.
				action.append("var select = parent.document.getElementById('series_cd');\n");
				action.append(" var option = select.options;\n");
				action.append(" while(option.length > 1){\n");
				action.append("		select.removeChild(option[option.length-1]);\n");
				action.append(" } \n");
				
				for(int i=0; i<series_list.size(); i++){
					HashMap<String, String> map = series_list.get(i);
					
					// The index suffix gives each generated variable a unique name (obj0, obj1, …)
					// within the single snippet.
					action.append("var obj"+i+"=parent.document.createElement('OPTION');\n");
					// innerText sits in a double-quoted literal and value in a single-quoted one.
					// toJsString escapes both quote kinds, so either delimiter holds.
					action.append("obj"+i+".innerText=\""+toJsString(map.get("series_name"))+"\";\n");
					action.append("obj"+i+".value='"+toJsString(map.get("series_cd"))+"';\n");
					action.append("select.appendChild(obj"+i+");\n");
					
				}
				req.setAttribute("ACTION", action.toString());
				returnURL = "/common/resultNaction.jsp";
				
			// 시리즈 선택시 교재코드 얻어오기
			} else if(method.equals("book_code")) {
				// Series selection: rebuilds two tables, one with a preview-file input per book
				// code and one with title, level and detail inputs per book code.
				Vector<HashMap<String, String>> bookList = bookManager.getBookCodeList(req.getParameter("series_cd"));
				
				StringBuffer action = new StringBuffer();
				
				//학습미리보기 파일선택 테이블 생성
				action.append(" var tab = parent.document.getElementById('preview_tbl');\n");
				action.append(" var tabRows = tab.rows;\n");
				
				// Unlike the dropdowns, this loop deletes every row, so the table ends up holding
				// only the rows generated below.
				action.append(" while(tabRows.length > 0){\n");
				action.append("		tab.deleteRow(tabRows[tabRows.length-1]); \n");
				action.append(" } \n");
				
				for(int i=0; i<bookList.size(); i++){
					HashMap<String, String> map = bookList.get(i);
					
					// insertRow with no argument appends at the end, so rows follow the order of
					// bookList.
					action.append("var tr1"+i+"=tab.insertRow();\n");
					action.append("tr1"+i+".height=25;\n");
					action.append("var td11_"+i+"=tr1"+i+".insertCell();\n");
					action.append("td11_"+i+".innerHTML=\""+toJsString(toHtmlText(map.get("book_name")))+"\";\n");
					action.append("td11_"+i+".className='text-td2';\n");
					action.append("td11_"+i+".width=250;\n");
					action.append("var td12_"+i+"=tr1"+i+".insertCell();\n");
					// Each file input is named prepdf_ plus the book code, so the form handler can
					// match an uploaded PDF to its book.
					action.append("td12_"+i+".innerHTML='<input type=\"file\" name=\"prepdf_"+toJsString(toHtmlText(map.get("book_cd")))+"\" size=\"20\"\">';\n");
					action.append("td12_"+i+".className='text-td2';\n");
				}
			
				//도서별 제목, 레벨, 상세설명 입력 테이블 생성
				action.append(" var tab2 = parent.document.getElementById('detail_tbl');\n");
				action.append(" var tabRows2 = tab2.rows;\n");
				
				action.append(" while(tabRows2.length > 0){\n");
				action.append("		tab2.deleteRow(tabRows2[tabRows2.length-1]); \n");
				action.append(" } \n");
				
				// Iterates the same bookList a second time, so the detail table has one row per
				// preview row, in the same order.
				for(int i=0; i<bookList.size(); i++){
					HashMap<String, String> map = bookList.get(i);
					//태그 생성 구간
					action.append("var tr2"+i+"=tab2.insertRow();\n");
					action.append("tr2"+i+".height=25;\n");
					// toHtmlText has already turned every apostrophe into &#39;, so the string can
					// be spliced into the single-quoted innerHTML below.
					action.append("var strtd21_"+i+"=\""+toJsString(toHtmlText(map.get("book_name")))+"\".replace(\"'\", \"\\'\");\n");
					action.append("var td21_"+i+"=tr2"+i+".insertCell();\n");
					// Every row uses the same name book_title, so the submitted titles arrive as a
					// list in row order.
					action.append("td21_"+i+".innerHTML='<input type=\"text\" name=\"book_title\" value=\"'+strtd21_"+i+"+'\">';\n");
					action.append("td21_"+i+".className='text-td2';\n");
					action.append("td21_"+i+".width=250;\n");
					
					
					action.append("var td22_"+i+"=tr2"+i+".insertCell();\n");
					// The hidden book_cd input shares that row order, which pairs each book_title
					// with its code on submit.
					action.append("td22_"+i+".innerHTML=\""+toJsString(toHtmlText(map.get("level_name")))+"<input type='hidden' name='book_cd' value='"+toJsString(toHtmlText(map.get("book_cd")))+"'>\";\n");
					action.append("td22_"+i+".className='text-td2';\n");
					action.append("td22_"+i+".width=70;\n");
						
					action.append("var td23_"+i+"=tr2"+i+".insertCell();\n");
					// The textarea name carries the book code, as the file inputs do, so each
					// detail text is keyed per book.
					action.append("td23_"+i+".innerHTML=\"<textarea name='book_detail_"+toJsString(toHtmlText(map.get("book_cd")))+"' cols='50' rows='5'></textarea>\";\n");
					action.append("td23_"+i+".className=\"text-td2\";\n");
				}
	
				req.setAttribute("ACTION", action.toString());
				returnURL = "/common/resultNaction.jsp";
	
			// 리스트 가져오기	
			} else if(method.equals("book_list")) {
				// A missing page defaults to "1" and a missing search word to "", so getBookList
				// never receives null for either.
				req.setAttribute("book_list", bookManager.getBookList(req.getParameter("currentPage")==null?"1":req.getParameter("currentPage"), req.getParameter("searchWord")==null?"":req.getParameter("searchWord")));
				// This stores the raw parameter, which may be null, for the list page to echo back
				// into its search box.
				req.setAttribute("searchWord", req.getParameter("searchWord"));
				req.setAttribute("currentPage", req.getParameter("currentPage")!=null?req.getParameter("currentPage"):"1");
	
				
				// 한권 가져오기
			} else if(method.equals("book_modify")) {
				// Loads one book by rawid. Its stored area, subject and partner codes then drive
				// the dependent lists below, so the edit form opens with the saved selections
				// already available.
				HashMap<String, Object> result = bookManager.getBook(req.getParameter("rawid"));
				
				req.setAttribute("level_list", bookManager.getLevel(""));
				req.setAttribute("division_cd_list", bookManager.getDivisionCodeList());
				req.setAttribute("franchise_cd", bookManager.getFranchiseCd());
				
				req.setAttribute("selected_book", result);
				req.setAttribute("study_cd_list", bookManager.getStudyCodeList((String)result.get("division_cd")));
				req.setAttribute("company_list", bookManager.getPartnerList((String)result.get("division_cd"), (String)result.get("study_cd")));
				req.setAttribute("series_list", bookManager.getSeriesList((String)result.get("company_cd"), (String)result.get("division_cd"), (String)result.get("study_cd")));
				req.setAttribute("currentPage", req.getParameter("currentPage")!=null?req.getParameter("currentPage"):"1");
				
				// Franchises currently linked to the book, for pre-checking on the edit form.
				req.setAttribute("franchise_link", bookManager.getLinkFranchise(req.getParameter("rawid")));
	
				
			// 수정하기
			} else if(method.equals("book_modify_ok")) {
				// Same fields as insert plus rawid. Here the image and preview-file fields become
				// "" when absent instead of null.
				HashMap<String, String> bookData = new HashMap<String,String>();
				bookData.put("rawid",req.getParameter("rawid"));													
				bookData.put("company_cd", req.getParameter("company_cd"));					//제휴사 코드
				bookData.put("level_cd1", req.getParameter("level_cd1"));						//레벨코드1
				bookData.put("level_cd2", req.getParameter("level_cd2"));						//레벨코드2
				bookData.put("title", req.getParameter("title"));									//도서명
				bookData.put("division_cd", req.getParameter("division_cd"));				//영역코드
				bookData.put("study_cd", req.getParameter("study_cd"));						//교과코드(부분교과코드)
				bookData.put("series_cd", req.getParameter("series_cd"));					//시리즈코드
				bookData.put("short_note", req.getParameter("short_note"));					//짧은설명
				bookData.put("previewType", req.getParameter("previewType"));				//페이지형식
				bookData.put("img_main_cover", req.getParameter("img_main_cover")==null?"":req.getParameter("img_main_cover"));	//메인 표지 이미지
				bookData.put("img_title", req.getParameter("img_title")==null?"":req.getParameter("img_title"));							//도서타이틀
				bookData.put("img_cover", req.getParameter("img_cover")==null?"":req.getParameter("img_cover"));					//표지 이미지
				bookData.put("preview_file_name", req.getParameter("preview_file_name")==null?"":req.getParameter("preview_file_name"));	//미리보기 파일명
				bookData.put("img_main_cover", req.getParameter("img_main_cover")==null?"":req.getParameter("img_main_cover"));	//메인 표지 이미지
				bookData.put("franchise_cd", req.getParameter("franchise_cd"));				//가맹점 코드 (;로 구분)
				bookData.put("short_note", req.getParameter("short_note"));					//짧은설명
				bookData.put("description", req.getParameter("description"));				//상세 설명
				bookData.put("parent_series", req.getParameter("parent_series"));	//상위 시리즈
			
				// Same two-step pattern as insert: modifyBook's result feeds setShowFranchise, and
				// only the latter's boolean decides the message.
				if(bookManager.setShowFranchise(bookManager.modifyBook(bookData), bookData.get("franchise_cd").split(";"))) {
					req.setAttribute("RESULT_MSG", "정상적으로 수정되었습니다.");
				} else {
					req.setAttribute("RESULT_MSG", "수정에 실패하였습니다.");
				}
				req.setAttribute("LOCATION", returnURL);
				returnURL = "/common/resultNaction.jsp";
				
				
			// 삭제하기	
			} else if(method.equals("book_delete")) {
				// sel_del is the array of checked list rows. This variant also passes svrPath, the
				// server path parameter; book_drop below does not.
				bookManager.deleteBook(req.getParameterValues("sel_del"), req.getParameter("svrPath"));
				
				// After the change, the list is reloaded for the same page and search, so the
				// admin stays where they were.
				req.setAttribute("book_list", bookManager.getBookList(req.getParameter("currentPage")==null?"1":req.getParameter("currentPage"), req.getParameter("searchWord")==null?"":req.getParameter("searchWord")));
				req.setAttribute("currentPage", req.getParameter("currentPage")!=null?req.getParameter("currentPage"):"1");
	
			// 선택 도서 삭제
			}else if(method.equals("book_drop")) {
				// Deletes the selected books through the single-argument overload, then reloads
				// the list exactly as book_delete does.
				bookManager.deleteBook(req.getParameterValues("sel_del"));
	
				req.setAttribute("book_list", bookManager.getBookList(req.getParameter("currentPage")==null?"1":req.getParameter("currentPage"), req.getParameter("searchWord")==null?"":req.getParameter("searchWord")));
				req.setAttribute("currentPage", req.getParameter("currentPage")!=null?req.getParameter("currentPage"):"1");
				
			} else if(method.equals("book_target2")) {
				Vector<HashMap<String, String>> levelList = null;
				
				// Only the part before the first '#' is used as the parent level. "L1#Basic" gives
				// "L1", and a value without '#' is passed whole.
				levelList = bookManager.getLevel(req.getParameter("target1").split("#")[0]);
				
				StringBuffer action = new StringBuffer();
				
				// Same clear-and-refill pattern as the series dropdown, but target2 is filled from
				// the level list with name and code keys.
				action.append("var select = parent.document.getElementById('target2');\n");
				action.append(" var option = select.options;\n");
				action.append(" while(option.length > 1){\n");
				action.append("		select.removeChild(option[option.length-1]);\n");
				action.append(" } \n");
				
				for(int i=0; i<levelList.size(); i++){
					HashMap<String, String> map = levelList.get(i);
					
					action.append("var obj"+i+"=parent.document.createElement('OPTION');\n");
					action.append("obj"+i+".innerText=\""+toJsString(map.get("name"))+"\";\n");
					action.append("obj"+i+".value='"+toJsString(map.get("code"))+"';\n");
					action.append("select.appendChild(obj"+i+");\n");
					
				}
				req.setAttribute("ACTION", action.toString());
				returnURL = "/common/resultNaction.jsp";
			
			} else if(method.equals("study_cd")) {
				// Refills the subject dropdown for the chosen area.
				Vector<HashMap<String, String>> study_cd = bookManager.getStudyCodeList(req.getParameter("division_cd"));
				
				StringBuffer action = new StringBuffer();
				
				action.append("var select = parent.document.getElementById('study_cd');\n");
				action.append(" var option = select.options;\n");
				action.append(" while(option.length > 1){\n");
				action.append("		select.removeChild(option[option.length-1]);\n");
				action.append(" } \n");
				
				for(int i=0; i<study_cd.size(); i++){
					HashMap<String, String> map = study_cd.get(i);
					
					action.append("var obj"+i+"=parent.document.createElement('OPTION');\n");
					action.append("obj"+i+".innerText=\""+toJsString(map.get("name"))+"\";\n");
					action.append("obj"+i+".value='"+toJsString(map.get("code"))+"';\n");
					action.append("select.appendChild(obj"+i+");\n");
					
				}
				req.setAttribute("ACTION", action.toString());
				returnURL = "/common/resultNaction.jsp";
				
				
			} else if(method.equals("company_cd")) {
				// Refills the partner dropdown for the chosen area and subject.
				Vector<HashMap<String, String>> companyList = bookManager.getPartnerList(req.getParameter("division_cd"), req.getParameter("study_cd"));
				
				StringBuffer action = new StringBuffer();
				
				action.append("var select = parent.document.getElementById('company_cd');\n");
				action.append(" var option = select.options;\n");
				action.append(" while(option.length > 1){\n");
				action.append("		select.removeChild(option[option.length-1]);\n");
				action.append(" } \n");
				
				for(int i=0; i<companyList.size(); i++){
					HashMap<String, String> map = companyList.get(i);
					
					action.append("var obj"+i+"=parent.document.createElement('OPTION');\n");
					action.append("obj"+i+".innerText=\""+toJsString(map.get("name"))+"\";\n");
					action.append("obj"+i+".value='"+toJsString(map.get("code"))+"';\n");
					action.append("select.appendChild(obj"+i+");\n");
					
				}
				req.setAttribute("ACTION", action.toString());
				returnURL = "/common/resultNaction.jsp";
				
				
			// 사용 선택시	
			}else if(method.equals("book_cats")) {
				// Applies useCatsBook to the checked books, then reloads the list like the delete
				// branches.
				bookManager.useCatsBook(req.getParameterValues("sel_del"));
				
				req.setAttribute("book_list", bookManager.getBookList(req.getParameter("currentPage")==null?"1":req.getParameter("currentPage"), req.getParameter("searchWord")==null?"":req.getParameter("searchWord")));
				req.setAttribute("currentPage", req.getParameter("currentPage")!=null?req.getParameter("currentPage"):"1");
				
			}
			// Passed through so the forwarded page can highlight the same left menu entry.
			req.setAttribute("leftmenu",req.getParameter("leftmenu"));
			forward.setRedirect(false);
			forward.setURL(returnURL);
			
		} else {
			// Any session without user_type "M", including one with no user_type at all, gets this
			// message and the academy result page.
			req.setAttribute("ERR_MSG", "정상적인 경로의 접근이 아닙니다.");
			forward.setRedirect(false);
			forward.setURL("/admin/admin_academy_result.jsp");
			return forward;
		}

		return forward;
	}

	/**
	 * Escapes text for placement inside a single- or double-quoted JavaScript string literal.
	 * String.valueOf turns null into the four characters "null".
	 */
	private static String toJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': case '>': case '&': sb.append(String.format("\\u%04X", (int) c)); break;
				default:
					// Control characters and U+2028/U+2029 are escaped because a raw line
					// terminator inside a string literal would break the generated script.
					if (c < 0x20 || c == 0x2028 || c == 0x2029) {
						sb.append(String.format("\\u%04X", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes the five HTML-significant characters so text placed through innerHTML is shown as
	 * text. A null input also becomes "null" here.
	 */
	private static String toHtmlText(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				// The ampersand is handled in the same single pass as the other characters, so the
				// entities produced for the rest are never escaped again.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
