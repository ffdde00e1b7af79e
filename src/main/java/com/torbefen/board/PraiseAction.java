/*
 * Runs the SQL behind a board stored in SM_PRAISE_TRX, where REG_TYPE marks which board a row
 * belongs to. It covers insert, edit, soft delete and restore, single-row read with a view-count
 * bump, and paged listing, plus the visibility and display order of VM rows. The static methods
 * receive the request and a DAS2 handle. Most of them close that handle in finally, so one DAS2
 * serves one call. experience_read, getBoardType and the default branch of experience_list leave
 * it open so the caller can read rows under the job name. The remaining paths open their own DAS3
 * from the configured database name. Request values are passed through sqlText or sqlNumber before
 * being concatenated into SQL text.
 */
package com.torbefen.board;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/*******************************************************************
 * 이 름 : PraiseAction 
 * 설 명 : 칭찬합니다 게시판 테이블 (TABLE:SM_PRAISE_TRX RAWID NUMBER) TITLE VARCHAR2(200) //제목
 * READ_COUNT NUMBER(10,0) DEFAULT 0 NOT NULL //조회수
 * REG_TYPE VARCHAR2(5) NOT NULL //저장타입 (SP : Smeng방송, SE : 샘English) 
 * NOTE VARCHAR2(4000) //설명 
 * IMAGE_PATH VARCHAR2(2000) //이미지경로 
 * STREAM_PATH VARCHAR2(2000) //동영상경로 
 * WRITE_TYPE VARCHAR2(20) NOT NULL //작성자타입(teacher, manager, college...)
 * WRITER VARCHAR2(20) NOT NULL //작성자 
 * CREATE_DT DATE DEFAULT sysdate NOT NULL //작성일 
 * DEL_YN CHAR(1) DEFAULT 'N' //삭제 여부(Y : 삭제) 
 *******************************************************************/

public class PraiseAction {
	
	/**
	 * Instance logger; only modify_viewValue writes to it, when an exception is caught.
	 */
	private  Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * 문자열 값을 SQL 문자열 리터럴 안에 넣을 수 있도록 작은따옴표를 이스케이프
	 */
	private static String sqlText(String value) {
		// Doubles each single quote so the value can sit inside '...' in the SQL, e.g. O'Neil
		// becomes O''Neil. Null is returned unchanged, and string concatenation then writes it as
		// the four letters null between the quotes.
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * 정수 형태의 값만 그대로 사용하고, 그 외의 값은 NULL 로 처리
	 */
	private static String sqlNumber(String value) {
		// Accepts only an optional minus sign followed by digits: "42" stays 42, while "42a", ""
		// or null become the SQL keyword NULL. RAWID = NULL matches no row, so a malformed id
		// updates or selects nothing instead of breaking the statement.
		return (value != null && value.matches("-?\\d+")) ? value : "NULL";
	}
	
    /**
     * 게시물의 조회수 간단모드 수정
     * @param req 요청 파라미터
     * @param das 데이터베이스 접근 모듈
     * @return 작업의 결과
     */
    public static boolean simple_update(HttpServletRequest req, DAS2 das) {
        boolean returnValue = true;
        String modify_rawid = req.getParameter("simple_update_rawid"); // 갱신할 내용의 rawid값
        // The count is read from a parameter whose name is built from the rawid, e.g.
        // simple_update_rawid=42 reads read_count_42.
        String modify_value = req.getParameter("read_count_"+modify_rawid); // 갱신할 조회수값
        String sql = "";
        ArrayList<String> columnMap = new ArrayList<String>();
        try{
            // Both the count and the rawid go through sqlNumber, so a non-numeric value turns into
            // NULL in the statement.
            sql = "UPDATE SM_PRAISE_TRX SET READ_COUNT = "
                    + sqlNumber(modify_value)
                    + "WHERE RAWID = " + sqlNumber(modify_rawid);
            // The value returned by execute is not checked; only an exception makes this method
            // return false.
            das.execute("updateReadCount", sql, columnMap);
        }catch(Exception e){
            returnValue = false;
            Exception_Error_Print.error_print(e, "/com/torbefen/board/PraiseAction.java", "simple_update");
            
        }finally{
          // The handle is closed even on success, so the caller cannot reuse this DAS2 afterwards.
          das.close();
        }
        return returnValue;
    } //simple_update(...)
    
	 /*
	 * 이 름 : experience_modify 설 명 : 칭찬합니다 관리자 수정
	 * return: modify (데이터 수정 테이블 sql 실행의 결과 값)
	 */
	
	public static boolean experience_modify(HttpServletRequest req, DAS2 das){
		
		
		boolean returnValue = true;
		
		String sql = "";
		
		// set_main may be absent; sqlText then passes null through and MAIN_YN is written as the
		// text null.
		String set_main = req.getParameter("set_main");
		String movieName = "";
		// A missing originalFileName is stored as an empty FILE_NAME rather than keeping the old
		// one.
		String originalFileName = (req.getParameter("originalFileName") == null)? "" :req.getParameter("originalFileName");
		ArrayList<String> columnMap = new ArrayList<String>();
		
		// board_type must be present. This check runs before the try, so a missing board_type
		// throws a NullPointerException straight to the caller.
		if(!req.getParameter("board_type").equals("TO") && !req.getParameter("board_type").equals("EC") && !req.getParameter("board_type").equals("EP") ){
			
			if(req.getParameter("board_type").equals("EM")){
				
			} else {
				
			}
		}else{
		
		}
		
         
		
		// When movie_name is sent, a fixed stream base is put in front of it. When it is absent,
		// the empty string is still written to STREAM_PATH by the PU and default branches, which
		// clears any stored stream.
		if(req.getParameter("movie_name") != null){
			movieName = "mms://media.example/webUpload/SP/" + req.getParameter("movie_name");
		}else{
			movieName = "";
		}
		
		try{
			
			// File parameters arrive as full paths, and only the part after the first occurrence
			// of this marker is stored. For example, "/srv/www/upload/a.jpg" split on "www" gives
			// "/upload/a.jpg". If the marker appears twice, as in "/www/a/www/b", only "/a/" is
			// kept. A path without the marker makes [1] throw, and the catch then returns false.
			String split_str  = "www";
			
			// The marker depends on the local host address: WebContent for one address prefix,
			// www_qa for one fixed address, and www otherwise.
			if(InetAddress.getLocalHost().getHostAddress().indexOf("192.168.0.") != -1) {
				split_str  = "WebContent";
			} else if(InetAddress.getLocalHost().getHostAddress().indexOf("203.0.113.21") != -1) {
				split_str  = "www_qa";
			}
			
			String imgName  = "";
			String thumbName = "";
			String downName  = "";
			
			if(req.getParameter("imgName") != null) { imgName  = req.getParameter("imgName").split(split_str)[1]; }
			if(req.getParameter("thumbName") != null) { thumbName = req.getParameter("thumbName").split(split_str)[1]; }
			if(req.getParameter("downName") != null) { downName  = req.getParameter("downName").split(split_str)[1]; }
			
			String note = (req.getParameter("note") == null)? "" :req.getParameter("note");
			
			// The VM branch does not touch NOTE, MAIN_YN, STREAM_PATH or the writer columns. It
			// writes only the title, the link, visibility and the five TYPE flags.
			if(req.getParameter("board_type").equals("VM")){
				
				String view_yn = req.getParameter("view_yn");
				String detail_path = req.getParameter("detail_url");
				
				String TYPE_A = req.getParameter("TYPE_A");
				String TYPE_AT = req.getParameter("TYPE_AT");
				String TYPE_T = req.getParameter("TYPE_T");
				String TYPE_S = req.getParameter("TYPE_S");
				String TYPE_P = req.getParameter("TYPE_P");
				
				// == compares references. It is true only while imgName still refers to the
				// initial literal, that is, when no imgName parameter was sent; a value produced
				// by split takes the else branch.
				if(imgName == ""){ //이미지 파일을 바꾸지 않을 때
					
					// title and detail_url must be present, or the method returns false from the
					// catch. Straight quotes in the title become typographic ones rather than
					// being doubled, and & in the URL is stored as &amp;.
					sql = "UPDATE SM_PRAISE_TRX " +
					      "SET TITLE = '" + req.getParameter("title").replaceAll("'", "’") + "', DETAIL_PATH = '" + sqlText(detail_path.replaceAll("&", "&amp;")) + "' " +
					      ", VIEW_YN = '" + sqlText(view_yn) + "' " +
					      ", TYPE_A = '" + sqlText(TYPE_A) + "' " +
					      ", TYPE_AT = '" + sqlText(TYPE_AT) + "' " +
					      ", TYPE_T = '" + sqlText(TYPE_T) + "' " +
					      ", TYPE_S = '" + sqlText(TYPE_S) + "' " +
					      ", TYPE_P = '" + sqlText(TYPE_P) + "' " +
					      "WHERE rawid = " + sqlNumber(req.getParameter("rawid"));
					
				}else{ //다른 사진으로 바꾸게 될 경우
					// Same as the update above, but IMAGE_PATH is also replaced with the newly
					// uploaded image.
					sql = "UPDATE SM_PRAISE_TRX " +
					      "SET TITLE = '" + req.getParameter("title").replaceAll("'", "’") + "', DETAIL_PATH = '" + sqlText(detail_path.replaceAll("&", "&amp;")) + "' " +
					      ", IMAGE_PATH = '" + sqlText(imgName) + "'" +
					      ", VIEW_YN = '" + sqlText(view_yn) + "' " +
					      ", TYPE_A = '" + sqlText(TYPE_A) + "' " +
					      ", TYPE_AT = '" + sqlText(TYPE_AT) + "' " +
					      ", TYPE_T = '" + sqlText(TYPE_T) + "' " +
					      ", TYPE_S = '" + sqlText(TYPE_S) + "' " +
					      ", TYPE_P = '" + sqlText(TYPE_P) + "' " +
					      "WHERE rawid = " + sqlNumber(req.getParameter("rawid"));
					
				}
			}else if(req.getParameter("board_type").equals("PU")){
				
				String TYPE_A = req.getParameter("TYPE_A");
				String TYPE_AT = req.getParameter("TYPE_AT");
				String TYPE_T = req.getParameter("TYPE_T");
				String TYPE_S = req.getParameter("TYPE_S");
				String TYPE_P = req.getParameter("TYPE_P");
				
				// A missing organization code is stored as an empty ORGANIZATION_TYPE_CD.
				String organization_type_cd = (req.getParameter("organization_type_cd") == null)? "" :req.getParameter("organization_type_cd");
				
				// With no new image, THUMB_PATH and FILE_PATH are written only when their
				// parameters were sent; otherwise the stored paths stay.
				if(imgName == ""){ //그림 파일을 바꾸지 않을 때
					
					sql = "UPDATE SM_PRAISE_TRX " +
					      "SET TITLE = '" + req.getParameter("title").replaceAll("'", "’") + "', NOTE = '" + sqlText(note)  + "'" +
					      ", TYPE_A = '" + sqlText(TYPE_A) + "' " +
					      ", TYPE_AT = '" + sqlText(TYPE_AT) + "' " +
					      ", TYPE_T = '" + sqlText(TYPE_T) + "' " +
					      ", TYPE_S = '" + sqlText(TYPE_S) + "' " +
					      ", TYPE_P = '" + sqlText(TYPE_P) + "'" +
					      ", MAIN_YN = '" + sqlText(set_main) + "'" +
					      (thumbName.equals("") ? "" : ", THUMB_PATH = '" + sqlText(thumbName) + "'") +
					      (downName.equals("") ? "" : ", FILE_PATH = '" + sqlText(downName)  + "'") +
					      ", STREAM_PATH = '" + sqlText(movieName) + "'" +
					      ", WRITE_TYPE = '" + sqlText(req.getParameter("writer_type")) + "'" +
					      ", WRITER = '" + sqlText(req.getParameter("writer")) + "'" +
					      ", FILE_NAME = '" + sqlText(originalFileName) + "'" +
					      ", ORGANIZATION_TYPE_CD = '" + sqlText(organization_type_cd) + "'" +
					      " WHERE rawid = " + sqlNumber(req.getParameter("rawid"));
					
				}else{ //다른 그림 파일로 바꾸게 될 때
					// With a new image, THUMB_PATH and FILE_PATH are always written. A thumbnail
					// or download that was not sent therefore overwrites the stored path with an
					// empty string.
					sql = "UPDATE SM_PRAISE_TRX " +
					      "SET TITLE = '" + req.getParameter("title").replaceAll("'", "’") + "', NOTE = '" + sqlText(note)  + "'" +
					      ", TYPE_A = '" + sqlText(TYPE_A) + "' " +
					      ", TYPE_AT = '" + sqlText(TYPE_AT) + "' " +
					      ", TYPE_T = '" + sqlText(TYPE_T) + "' " +
					      ", TYPE_S = '" + sqlText(TYPE_S) + "' " +
					      ", TYPE_P = '" + sqlText(TYPE_P) + "', " +
					      "MAIN_YN = '" + sqlText(set_main) + "'" +
					      ", IMAGE_PATH = '" + sqlText(imgName) + "'" +
					      ", THUMB_PATH = '" + sqlText(thumbName) + "'" +
					      ", FILE_PATH = '" + sqlText(downName)  + "'" +
					      ", STREAM_PATH = '" + sqlText(movieName) + "'" +
					      ", WRITE_TYPE = '" + sqlText(req.getParameter("writer_type")) + "'" +
					      ", WRITER = '" + sqlText(req.getParameter("writer")) + "'" +
					      ", FILE_NAME = '" + sqlText(originalFileName) + "'" +
					      ", ORGANIZATION_TYPE_CD = '" + sqlText(organization_type_cd) + "'" +
					      " WHERE rawid = " + sqlNumber(req.getParameter("rawid"));
					
				}
				
			}else{
				// A file parameter that was not sent leaves IMAGE_PATH, THUMB_PATH or FILE_PATH as
				// stored. note must be present here, unlike the branches above that default it to "".
				sql = "UPDATE SM_PRAISE_TRX " +
                      "SET TITLE = '" + req.getParameter("title").replaceAll("'", "’") + "', NOTE = '" + req.getParameter("note").replaceAll("'", "’") + "', MAIN_YN = '" + sqlText(set_main) + "'" +
                      (imgName.equals("") ? "" : ", IMAGE_PATH = '" + sqlText(imgName) + "'") +
                      (thumbName.equals("") ? "" : ", THUMB_PATH = '" + sqlText(thumbName) + "'") +
                      (downName.equals("") ? "" : ", FILE_PATH = '" + sqlText(downName)  + "'") +
                      ", STREAM_PATH = '" + sqlText(movieName) + "'" +
                      ", WRITE_TYPE = '" + sqlText(req.getParameter("writer_type")) + "'" +
                      ", WRITER = '" + sqlText(req.getParameter("writer")) + "'" +
                      ", FILE_NAME = '" + sqlText(originalFileName) + "'" +
                      " WHERE rawid = " + sqlNumber(req.getParameter("rawid"));
			}
			
			// Any result from execute other than 1 makes the method return false. The finally
			// block still closes das.
			if(das.execute("modify", sql, columnMap) != 1) returnValue = false; //실행 결과가 1이 아닌경우 false리턴
			
		}catch(Exception e){
			returnValue = false;
			Exception_Error_Print.error_print(e, "/com/torbefen/board/PraiseAction.java", "experience_modify");
			// The return inside catch still runs the finally block, so das is closed on the
			// failure path as well.
			return returnValue;
		}finally{
		  das.close();
		}
		return returnValue;
		
		  
	}//end experience_modify
	
	
    /**
     * 칭찬합니다 삭제 취소
     * @param req 요청 파라미터
     * @param das 데이터베이스 접근 모듈
     * @return 작업의 성공 여부
     */
    public static boolean experience_delCancel(HttpServletRequest req, DAS2 das){
        
        String  rawid     = req.getParameter("rawid");
        String  sql       = "";
        ArrayList<String> columnMap = new ArrayList<String>();
        boolean returnValue = true;
        
        // Restoring sets DEL_YN back to N but also stamps DEL_DT with the current time, so after a
        // restore DEL_DT holds the restore time.
        sql = "UPDATE SM_PRAISE_TRX " +
        "SET DEL_YN = 'N', DEL_DT = SYSDATE " +
        "WHERE RAWID = " + sqlNumber(rawid);
        
        try{
            // Success requires execute to return exactly 1; any other value reports failure
            // without raising an error.
            if(das.execute("experience_delCancel", sql, columnMap) != 1){
                returnValue = false;
            }
        }catch(Exception e){
            returnValue = false;
            Exception_Error_Print.error_print(e, "/com/torbefen/board/PraiseAction.java", "experience_delCancel");
            return returnValue;            
        }finally{
          das.close();
        }
        return returnValue;   
        
    }//end experience_delCancel
    
    /**
     * 칭찬합니다 삭제
     * @param req 요청 파라미터
     * @param das 데이터베이스 접근 모듈
     * @return 작업의 성공 여부
     */
    public static boolean experience_delete(HttpServletRequest req, DAS2 das){
        
        String  rawid     = req.getParameter("rawid");
        String  sql       = "";
        ArrayList<String> columnMap = new ArrayList<String>();
        boolean returnValue = true;
        
        // A soft delete: the row stays in the table with DEL_YN = 'Y' and the deletion time.
        // Non-manager listings in experience_list filter such rows out.
        sql = "UPDATE SM_PRAISE_TRX " +
        "SET DEL_YN = 'Y', DEL_DT = SYSDATE " +
        "WHERE RAWID = " + sqlNumber(rawid);
        
        try{
            // This uses the same job name as experience_delCancel.
            if(das.execute("experience_delCancel", sql, columnMap) != 1){
                returnValue = false;
            }
        }catch(Exception e){
            returnValue = false;
            Exception_Error_Print.error_print(e, "/com/torbefen/board/PraiseAction.java", "experience_delete");
            return returnValue;            
        }finally{
          das.close();
        }
        return returnValue;   
        
    }//end experience_delete
	
    /**
	 * 이 름 : experience_read 설 명 : 칭찬합니다 관리자,유저 자세히보기
	 * return: read (데이터 보기 table sql 실행의 결과 값)
	 */
	public static boolean experience_read(HttpServletRequest req, DAS2 das,
			String jobName) {
		
		
		boolean returnValue = true;
		String rawid = req.getParameter("rawid");
		String sql = "";
		IHashMap columnMap = new IHashMap();
		
		ArrayList<String> columnMap1 = new ArrayList<String>();

		try {
			// The count is incremented before the select, so the READ_COUNT loaded below already
			// includes this view.
			sql = "UPDATE SM_PRAISE_TRX " + "SET READ_COUNT = READ_COUNT + "
					+ 1 + " WHERE RAWID = " + sqlNumber(rawid);
			// The result of the increment is not checked, so a missing row still goes on to the
			// select.
			das.execute("updateReadCount", sql,columnMap1);

			// The CASE turns the organization codes AC, SR and ALL into display labels; any other
			// code, or NULL, becomes an empty string.
			sql = "SELECT TITLE, NOTE, READ_COUNT, MAIN_YN, IMAGE_PATH, STREAM_PATH, WRITE_TYPE, WRITER, "
					+ "THUMB_PATH, FILE_PATH, TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, DEL_YN, TO_CHAR(DEL_DT, 'YYYY-MM-DD') DEL_DT, FILE_NAME, DETAIL_PATH, VIEW_YN, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P," +
					"CASE WHEN ORGANIZATION_TYPE_CD = 'AC' THEN '학원' " +
					"WHEN ORGANIZATION_TYPE_CD = 'SR' THEN '영신' " +
					"WHEN ORGANIZATION_TYPE_CD = 'ALL' THEN '전체' ELSE '' END ORGANIZATION_TYPE_CD  " +
					"FROM SM_PRAISE_TRX WHERE RAWID = " + sqlNumber(rawid);
			// das is left open so the caller can read the selected row under jobName; the caller
			// is responsible for closing it.
			das.select(jobName, sql, columnMap);

		} catch (Exception e) {
			// The exception is only logged. returnValue is never set to false, so this method
			// always returns true.
			Exception_Error_Print.error_print(e,
					"/com/torbefen/board/PraiseAction.java",
					"experience_read");
		} 
		
		return returnValue;
	} // end experience_read

    /**
     * 칭찬합니다 글쓰기
     * @param req 요청 파라미터
     * @param das 데이터베이스 접근 모듈
     * @return 글쓰기 성공 여부
     */
	public static boolean experience_write(HttpServletRequest req, DAS2 das){
		
		boolean returnValue = true;
		
		String title       =req.getParameter("title");
		String writer_type =req.getParameter("writer_type");
		String writer	   =req.getParameter("writer");
		// set_main must be present unless board_type is VM, because the equals call below runs
		// only for board types other than VM.
		String set_main	   =req.getParameter("set_main");
		String note        =req.getParameter("note");
		String originalName    = req.getParameter("originalFileName");
		
		String sql         ="";
		String movieName   = "";
		// board_type must be present. It is first dereferenced before the try, so a missing value
		// throws to the caller.
		String board_type  = req.getParameter("board_type");
		ArrayList<String> columnMap = new ArrayList<String>();
		DBRecord row       = null;
		
		// Only these types get a stream URL. If movie_name is missing, the stream path is left
		// empty.
		if(board_type.equals("SA") || board_type.equals("SP") || board_type.equals("SE") || board_type.equals("SS") || board_type.equals("SD")) {
			movieName   = (req.getParameter("movie_name") == null) ? "" : "mms://media.example/webUpload/SP/" + req.getParameter("movie_name");
		} else {
			movieName   = "";
		}
		
		try{
			
			String split_str  = "www";
			
			if(InetAddress.getLocalHost().getHostAddress().indexOf("192.168.0.") != -1) {
				split_str  = "WebContent";
			} else if(InetAddress.getLocalHost().getHostAddress().indexOf("203.0.113.21") != -1) {
				split_str  = "www_qa";
			}
			
			// Keeps at most two rows marked as main. When exactly two exist, the one with the
			// smaller rawid is cleared first. For example, with mains 10 and 15, row 10 is set to
			// N and the new row joins 15. With no main rows the inner query is empty and next
			// returns false. With one or three mains, nothing is changed. This update runs before
			// the transaction begins below.
			if(!board_type.equals("VM") && set_main.equals("Y")){
				IHashMap tempMap = new IHashMap();
				
				sql = "SELECT MIN(RAWID) RAWID, CNT " +
						"FROM ( " +
						    "SELECT RAWID, COUNT(RAWID) OVER (PARTITION BY MAIN_YN) CNT " +
						    "FROM SM_PRAISE_TRX " +
						    "WHERE MAIN_YN = 'Y' " +
						") " +
						"GROUP BY CNT ";
				das.select("chk_main", sql, tempMap);
				
				if(das.next("chk_main")){
					row = das.getRecord("chk_main");
					
					if(row.getInt("CNT") == 2) {
						sql = "UPDATE SM_PRAISE_TRX SET MAIN_YN = 'N' WHERE RAWID = " + row.getInt("RAWID");
						das.execute("update_main", sql, columnMap);
					}
				}		
				
			}
			
			// This insert needs both title and note, since replaceAll is called on each. Straight
			// quotes in them become typographic quotes, and REG_TYPE is inserted as sent.
			if(board_type.equals("SA") || board_type.equals("EX") || board_type.equals("SP") || board_type.equals("SS") || board_type.equals("SE") || board_type.equals("SD")) { 
				
				String imgName   = "";
				
				if(req.getParameter("imgName") != null) imgName = req.getParameter("imgName").split(split_str)[1];
				
				sql ="INSERT INTO SM_PRAISE_TRX " +
				     "(RAWID, TITLE, REG_TYPE, NOTE, MAIN_YN, IMAGE_PATH," +
				     " STREAM_PATH, WRITE_TYPE, WRITER, CREATE_DT, DEL_YN) " +
				" VALUES (SEQ_SM_PRAISE_TRX.nextval," + 
				        "'" + title.replaceAll("'", "’") + "', '" + req.getParameter("board_type") + "'" + 
				        ", '" + note.replaceAll("'", "’") + "', '" + sqlText(set_main) + "'" +
				        ", '" + sqlText(imgName)  + "'" +
				        ", '" + sqlText(movieName)  + "'" +
				        ", '" + sqlText(writer_type)  + "'" +
				        ", '" + sqlText(writer)  + "'" +
				        ", SYSDATE, 'N')";
			}else if(board_type.equals("PA") || board_type.equals("PB") || board_type.equals("PN") || board_type.equals("PE") || board_type.equals("PP")) { 
				
				String imgName   = "";
				String thumbName = "";
				String downName  = "";
				
				if(req.getParameter("imgName") != null) imgName = req.getParameter("imgName").split(split_str)[1];
				if(req.getParameter("thumbName") != null) thumbName  = req.getParameter("thumbName").split(split_str)[1];
				if(req.getParameter("downName") != null) downName = req.getParameter("downName").split(split_str)[1];
				
				sql ="INSERT INTO SM_PRAISE_TRX " +
					 "(RAWID, TITLE, REG_TYPE, NOTE, MAIN_YN, IMAGE_PATH, THUMB_PATH, FILE_PATH, WRITE_TYPE, WRITER, CREATE_DT, DEL_YN, FILE_NAME) " +
				" VALUES (SEQ_SM_PRAISE_TRX.nextval," +
						 "'" + title.replaceAll("'", "’") + "', '" + req.getParameter("board_type") + "'" +
						 ", '" + sqlText(note) + "', '" + sqlText(set_main) + "'" +
						 ", '" + sqlText(imgName)  + "'" +
						 ", '" + sqlText(thumbName)  + "'" +
						 ", '" + sqlText(downName)  + "'" +
						 ", '" + sqlText(writer_type)  + "'" +
						 ", '" + sqlText(writer)  + "'" +
						 ", SYSDATE, 'N', '" + sqlText(originalName) + "')";
			}else if(board_type.equals("EC") || board_type.equals("EP") || board_type.equals("EM") || board_type.equals("TO") || board_type.equals("CM") || board_type.equals("CT") || board_type.equals("CD")) {
				String downName = "";
				
				if(req.getParameter("downName") != null) downName = req.getParameter("downName").split(split_str)[1];

				sql ="INSERT INTO SM_PRAISE_TRX " +
					 "(RAWID, TITLE, REG_TYPE, NOTE, MAIN_YN, FILE_PATH, WRITE_TYPE, WRITER, CREATE_DT, DEL_YN, FILE_NAME) " +
				" VALUES (SEQ_SM_PRAISE_TRX.nextval," +
						 "'" + title.replaceAll("'", "’") + "', '" + req.getParameter("board_type") + "'" +
						 ", '" + note.replaceAll("'", "’") + "', '" + sqlText(set_main) + "'" +
						 ", '" + sqlText(downName)  + "'" +
						 ", '" + sqlText(writer_type)  + "'" +
						 ", '" + sqlText(writer)  + "'" +
						 ", SYSDATE, 'N', '" + sqlText(originalName) + "')";
			}else if(board_type.equals("VM")) { 

				HttpSession session = req.getSession();

				String imgName   = "";

				if(req.getParameter("imgName") != null) imgName = req.getParameter("imgName").split(split_str)[1];


				String view_yn = req.getParameter("view_yn");
				String detail_url = req.getParameter("detail_url");
				
				String user_type = (String)session.getAttribute("user_type");
				String user_rawid = (String)session.getAttribute("rawid");
				
				String TYPE_A = req.getParameter("TYPE_A");
				String TYPE_AT = req.getParameter("TYPE_AT");
				String TYPE_T = req.getParameter("TYPE_T");
				String TYPE_S = req.getParameter("TYPE_S");
				String TYPE_P = req.getParameter("TYPE_P");
				
				
				sql ="INSERT INTO SM_PRAISE_TRX " +
				"(RAWID, TITLE, REG_TYPE, IMAGE_PATH," +
				" WRITE_TYPE, WRITER, CREATE_DT, DEL_YN, VIEW_YN, DETAIL_PATH, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P) VALUES (SEQ_SM_PRAISE_TRX.nextval," +
				"'" + title.replaceAll("'", "’") + "', '" + req.getParameter("board_type") + "'" +
				", '" + sqlText(imgName)  + "'" +
				", '" + sqlText(user_type)  + "'" +
				", '" + sqlText(user_rawid)  + "'" +
				", SYSDATE, 'N', '" + sqlText(view_yn) + "' " + ", '" + sqlText(detail_url.replaceAll("&", "&amp;")) + "'" + 
				", '" + sqlText(TYPE_A) + "'" +
				", '" + sqlText(TYPE_AT) + "'" +
				", '" + sqlText(TYPE_T) + "'" +
				", '" + sqlText(TYPE_S) + "'" +
				", '" + sqlText(TYPE_P) + "')";
			}else if(board_type.equals("PU")) { 
				
				String imgName   = "";
	            String thumbName = "";
	            String downName  = "";
	            
	            String TYPE_A = req.getParameter("TYPE_A");
				String TYPE_AT = req.getParameter("TYPE_AT");
				String TYPE_T = req.getParameter("TYPE_T");
				String TYPE_S = req.getParameter("TYPE_S");
				String TYPE_P = req.getParameter("TYPE_P");
	            
	            if(req.getParameter("imgName") != null) { imgName  = req.getParameter("imgName").split(split_str)[1]; }
	            if(req.getParameter("thumbName") != null) { thumbName = req.getParameter("thumbName").split(split_str)[1]; }
	            if(req.getParameter("downName") != null) { downName  = req.getParameter("downName").split(split_str)[1]; }
	            
	            String organization_type_cd = (req.getParameter("organization_type_cd") == null)? "" :req.getParameter("organization_type_cd");
				
				sql ="INSERT INTO SM_PRAISE_TRX " +
					 "(RAWID, TITLE, REG_TYPE, NOTE, MAIN_YN, IMAGE_PATH, THUMB_PATH, FILE_PATH, TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, WRITE_TYPE, WRITER, CREATE_DT, DEL_YN, FILE_NAME, ORGANIZATION_TYPE_CD) " +
				" VALUES (SEQ_SM_PRAISE_TRX.nextval," +
						 "'" + title.replaceAll("'", "’") + "', '" + req.getParameter("board_type") + "'" +
						 ", '" + sqlText(note) + "', '" + sqlText(set_main) + "'" +
						 ", '" + sqlText(imgName)  + "'" +
						 ", '" + sqlText(thumbName)  + "'" +
						 ", '" + sqlText(downName)  + "'" +
						 ", '" + sqlText(TYPE_A) + "'" +
						 ", '" + sqlText(TYPE_AT) + "'" +
						 ", '" + sqlText(TYPE_T) + "'" +
						 ", '" + sqlText(TYPE_S) + "'" +
						 ", '" + sqlText(TYPE_P) + "'" +
						 ", '" + sqlText(writer_type)  + "'" +
						 ", '" + sqlText(writer)  + "'" +
						 ", SYSDATE, 'N', '" + sqlText(originalName) + "' " + ", '" + sqlText(organization_type_cd) + "')";
			}
			
			// For a board type not listed above, no INSERT is built, and sql still holds either an
			// empty string or the main-check query.
			das.beginTrans();
			
			// The insert is committed only when execute returns exactly 1; any other value rolls
			// back and reports false.
			if(das.execute("insert_sm_praise_trx", sql, columnMap) != 1){
				returnValue = false;
				das.rollback();
			}else{
				das.commit();
			}
			
		}catch(Exception e){
			// A rollback failure is only printed, so the original exception is the one that gets
			// logged.
			try {
				das.rollback();
			} catch (Exception j) {
				System.out.println("Das rollback error !!!");
			}
			returnValue = false;
			Exception_Error_Print.error_print(e, "/com/torbefen/board/PraiseAction.java", "experience_write");
			return returnValue;
		}finally{
		  das.close();
		}

		return returnValue;
		
	}//end experience_write

	/**
	 * 이 름 : experience_list 설 명 : 칭찬합니다 게시판 리스트
	 * return: list (데이터 출력 table sql 실행의 결과 값)
	 */

	public static boolean experience_list(HttpServletRequest req, DAS2 das, String user_rawid, String user_type, int currentPage, int rowCount, String jobName){		
		
		String sql = "";
		String sql_event = "";
		boolean returnValue = true;
		IHashMap columnMap = new IHashMap();
		
		// board_type is quote-doubled here because it is placed directly inside REG_TYPE = '...'
		// literals below.
		String board_type = (req.getParameter("board_type") == null)? "" :sqlText(req.getParameter("board_type"));
		
		// 시작 열과 끝 열을 미리 계산
		int startNum = (currentPage - 1)*rowCount + 1;
		int endNum = startNum+(rowCount-1);
		String where_board = "";
		// By default, numbering restarts for each REG_TYPE. With no board type, the CNT window
		// therefore picks rows 21–30 of every type, not of the whole table.
		String partition = "PARTITION BY REG_TYPE ";
		if(!board_type.equals("")){ //게시판 타입이 있을경우
			// SP and SE are shown together in one list, numbered and counted as one.
			if(board_type.equals("SP") || board_type.equals("SE") ){
				
				where_board = "WHERE REG_TYPE IN ('SP', 'SE') ";
				partition = "";
				
			}else{
				if(board_type.equals("PU")){
					
					// Manager users (user_type M) see PU rows of every organization. Everyone else
					// sees only rows whose ORGANIZATION_TYPE_CD equals the configured organization
					// code. user_type must not be null.
					if(user_type.equals("M")){
						where_board = "WHERE REG_TYPE = '" + board_type + "' ";						
					}else{
						where_board = "WHERE REG_TYPE = '" + board_type + "' AND ORGANIZATION_TYPE_CD = '" + AppConfig.getInstance().getOrgCd() + "' ";						
					}
					
				}else{
					where_board = "WHERE REG_TYPE = '" + board_type + "' ";	
				}
			}			
			
			// Only managers see soft-deleted rows.
			if(!user_type.equals("M")) where_board = where_board.concat("AND DEL_YN = 'N' "); //관리자가 아닌경우 삭제값 'N'인 경우만
			
		}else{ //게시판 타입이 없을경우
			// With no board type, a manager gets no WHERE clause at all, so every row of every
			// type is listed.
			if(!user_type.equals("M")){
				where_board = "WHERE DEL_YN = 'N' "; //관리자가 아닌경우 즉 일반유저는 DEL_YN 값이 'N' 인경우만 수행
			}    
		}
		
		// CNT numbers rows newest first within each REG_TYPE (SP and SE together) and is the value
		// the page window filters on. RN numbers the same rows oldest first.
		sql = "SELECT RAWID, TITLE, REG_TYPE, READ_COUNT, MAIN_YN, TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, DEL_YN, " +
				"IMAGE_PATH, TOTAL_CNT, RN, CNT, WRITE_TYPE, WRITER, FILE_NAME, THUMB_PATH, FILE_PATH, " +
				"VIEW_YN, DETAIL_PATH, " +
				"TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, ORGANIZATION_TYPE_CD " +
				"FROM ( " +
				"SELECT RAWID, TITLE, REG_TYPE, READ_COUNT, MAIN_YN, CREATE_DT, DEL_YN, IMAGE_PATH, COUNT(RAWID) OVER (" + partition + ") TOTAL_CNT, " +
				       "ROW_NUMBER() OVER (" + partition + "ORDER BY CREATE_DT) RN, " +
				       "ROW_NUMBER() OVER (" + partition + "ORDER BY CREATE_DT DESC) CNT, " +
				       "WRITE_TYPE, WRITER, FILE_NAME, THUMB_PATH, FILE_PATH, " +
				       "VIEW_YN, DETAIL_PATH," +
				       "TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, " +
				       "CASE WHEN ORGANIZATION_TYPE_CD = 'AC' THEN '학원'  " +
				       "WHEN ORGANIZATION_TYPE_CD = 'SR' THEN '영신' " +
				       "WHEN ORGANIZATION_TYPE_CD = 'ALL' THEN '전체' ELSE '' END ORGANIZATION_TYPE_CD " +
				"FROM SM_PRAISE_TRX  " +
				where_board +
				"ORDER BY CREATE_DT DESC " +
				") WHERE CNT BETWEEN " + startNum + " AND " + endNum; //시작 열과 끝 열 사이만 조회
		
		try{
			
			 // EX and PU do not read through das. The handle is closed, the same paged sql runs
			 // through a new DAS3, and the rows go into the request attribute rowset. Callers must
			 // read the request, not das.
			 if(board_type.equals("EX") || board_type.equals("PU")){
	                das.close();
	                
	                DAS3 das2 = new DAS3(AppConfig.getInstance().getDBName());
	                
	                req.setAttribute("rowset", das2.select(null, sql, null));
	                req.setAttribute("board_type", board_type);
			 }else if(board_type.equals("VM")){
			        // VM ignores paging. It lists every undeleted VM row through bound parameters,
			        // with VIEW_YN values sorting first in descending order and then by
			        // VIEW_ORDER. The rows go into the request attribute boardList.
			        LinkedList<String> dataList = new LinkedList<String>();
	                    
			        sql_event =    "SELECT RAWID, TITLE, REG_TYPE, READ_COUNT, TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, \n" + 
                                        "DEL_YN, IMAGE_PATH, WRITE_TYPE, WRITER, VIEW_YN, DETAIL_PATH, VIEW_ORDER, \n" +
                                        "TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P, \n" +
                                        "COUNT (RAWID) OVER (PARTITION BY REG_TYPE) TOTAL_CNT, \n" + 
                                        "ROW_NUMBER() OVER (PARTITION BY REG_TYPE ORDER BY VIEW_YN DESC, CREATE_DT DESC) RN \n" +
                                        "FROM SM_PRAISE_TRX \n" +
                                        "WHERE REG_TYPE = ? \n" +
                                        "AND DEL_YN = ? \n" + 
                                        "ORDER BY VIEW_YN DESC, VIEW_ORDER ASC, CREATE_DT DESC \n";
			        
			        dataList.add("VM");
			        dataList.add("N");
			        das.close();
			        
			        DAS3 das2 = new DAS3(AppConfig.getInstance().getDBName());
	                
	                req.setAttribute("boardList", das2.select(null, sql_event, dataList));
	                req.setAttribute("board_type", board_type);
			     
			 }else if(board_type.equals("UL")){
			        LinkedList<String> dataList = new LinkedList<String>();
                    
			        // UL reads SM_NEWS_TRX, not SM_PRAISE_TRX, with fixed type and franchise
			        // filters. ROWNUM is assigned inside the inner query and then filtered to
			        // startNum–endNum, which are bound as strings.
			        sql_event =  " SELECT RAWID, TITLE, LINK_URL, READ_COUNT, CREATE_DT, TOTAL_CNT, RN, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY RN) CNT1   \n" +
			                     "  FROM ( \n" +
			                     "  SELECT /*+ INDEX_DESC(SM_NEWS_TRX IDX_SM_NEWS_TRX_PK) */ RAWID, TITLE, LINK_URL, READ_COUNT, TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT,   \n" + 
			                     " COUNT(RAWID) OVER (PARTITION BY NEWS_TYPE_CD) TOTAL_CNT, ROWNUM RN FROM SM_NEWS_TRX WHERE NEWS_TYPE_CD = 'V'  AND FRANCHISE_CD = 'N'  \n" +
			                     " ) WHERE RN BETWEEN  ? AND  ? ";
			        
			        dataList.add(Integer.toString(startNum));
			        dataList.add(Integer.toString(endNum));
			        das.close();
			        
			        DAS3 das2 = new DAS3(AppConfig.getInstance().getDBName());
	                
	                req.setAttribute("boardList", das2.select(null, sql_event, dataList));
	                req.setAttribute("board_type", board_type);
			 }else{
			        // Default path: das stays open, and the caller reads the page under jobName.
			        das.select(jobName, sql, columnMap);
			 }
			
		}catch(Exception e){
			// Any exception, including one from the DAS3 paths, makes the method return false.
			Exception_Error_Print.error_print(e, "com.mit.torbefen.board.ParaiseAction.java", "experience_list");
			returnValue = false;
		}
		return returnValue;
	}

    /**
     * @param das 데이터베이스 접근 모듈
     * @param req 요청 파라미터
     * @return 게시판 타입 목록 (코드, 설명)
     */
	public static Vector<String[]> getBoardType(DAS2 das, HttpServletRequest req) {

		String sql = "";
		IHashMap columnMap = new IHashMap();
        Vector<String[]> returnValue = new Vector<String[]>();
        DBRecord row       = null;
		
		// Reads the active BOARD_TYPE codes in CODE_ORDER order.
		sql ="SELECT * FROM (" +
		     "SELECT CODE, DESCRIPTION FROM CODE_MST WHERE CATEGORY = 'BOARD_TYPE' AND USE_YN = 'Y' ORDER BY CODE_ORDER" +
		     ") ";
		
		try{
			das.select("getBoardType", sql, columnMap);
            // Each row becomes a two-element array holding code and description, in query order.
            while(das.next("getBoardType")){
            	row = das.getRecord("getBoardType");
            	String[] temp = new String[2];
            	temp[0] = row.getValue("CODE");
            	temp[1] = row.getValue("DESCRIPTION");
            	returnValue.add(temp);
            }
		}catch(Exception e){
			// On error the vector returned holds whatever rows were added before the failure,
			// possibly none. das is not closed here in either case.
			Exception_Error_Print.error_print(e, "com.mit.torbefen.board.ParaiseAction.java", "getBoardType");
		}
		
		return returnValue;
	}
	
	/**
	 * Returns the visible, undeleted VM rows ordered by VIEW_ORDER. The rows come from DAS3, and
	 * an empty list is returned if the select throws.
	 */
	public static LinkedList get_image(HttpServletRequest req, HttpServletResponse res){
		
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
        DAS3 das3 = null;
		
		try{
		      das3 = new DAS3(AppConfig.getInstance().getDBName());
		        
		    sql =  "SELECT RAWID, IMAGE_PATH, VIEW_ORDER, DETAIL_PATH, VIEW_AUTH," +
		    		"TYPE_A, TYPE_AT, TYPE_T, TYPE_S, TYPE_P " +
		            "FROM SM_PRAISE_TRX " +
		            "WHERE REG_TYPE = ? AND VIEW_YN = ? AND DEL_YN = ? " +
		            "ORDER BY VIEW_ORDER ASC ";
		        
			dataList.add("VM");
			dataList.add("Y");
			dataList.add("N");
			
			rowset = das3.select(null, sql, dataList);
			
			
		}catch(Exception e){
			Exception_Error_Print.error_print(e, "com.mit.torbefen.board.ParaiseAction.java", "getBoardType");
		}
		
		return rowset;
	}
	
	/**
	 * Writes {"orderList":[...]} to the response, listing the VIEW_ORDER values already used by
	 * visible, undeleted rows of the requested board_type, in ascending order. Rows with no order
	 * are excluded.
	 */
	public static void get_viewOrder(HttpServletRequest req, HttpServletResponse res){
		
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
        LinkedHashMap<Object, Object> temp = new LinkedHashMap<Object, Object>();
        DAS3 das3 = null;
        String board_type = req.getParameter("board_type");
		
		try{
		      das3 = new DAS3(AppConfig.getInstance().getDBName());
		        
		      sql =           "SELECT VIEW_ORDER FROM SM_PRAISE_TRX \n" +
		              "WHERE REG_TYPE = ? \n" +
		              "AND DEL_YN = ? \n" +
		              "AND VIEW_YN = ? \n" +
		              "AND VIEW_ORDER IS NOT NULL \n" +
		              "ORDER BY VIEW_ORDER ASC \n";
		              
            // The bind values follow the order of the placeholders: REG_TYPE, then DEL_YN, then
            // VIEW_YN.
            dataList.add(board_type);
            dataList.add("N");
            dataList.add("Y");
            
            rowset = das3.select(null, sql, dataList);
            res.setContentType("text/text;charset=UTF-8");
    		res.setCharacterEncoding("UTF-8");
    		res.setHeader("Cache-control", "no-cache");
    		  
    		JSONObject result = new JSONObject();
    		JSONArray orderList = new JSONArray();
    		PrintWriter out = res.getWriter();
            
    		if(rowset.size() > 0){
      	      for(int i = 0; i < rowset.size(); i++) {
      	    	  temp = (LinkedHashMap)rowset.get(i);
            	  // Each row is a LinkedHashMap, and the value is read with the lower-case key
            	  // view_order.
            	  orderList.add(temp.get("view_order"));
      	      }
    		}

          result.put("orderList", orderList);
          out.write(result.toString());
          out.close();            
			
		}catch(Exception e){
			Exception_Error_Print.error_print(e, "com.mit.torbefen.board.ParaiseAction.java", "getBoardType");
		}		
	}
	
	//1:성공 0:실패
    public int modify_viewValue(HttpServletRequest req, HttpServletResponse res){

		// Returns 1 after the update is committed, and 0 when an exception was caught.
		int returnValue = 0;
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<Object, Object> dataMap = new LinkedHashMap<Object, Object>();
        DAS3 das3 = null;
        Connection conn = null;
		
        try{
        	das3 = new DAS3(AppConfig.getInstance().getDBName());
        	conn = das3.beginTrans();
        	
        	String rawid = req.getParameter("rawid");
        	String view_yn = req.getParameter("view_yn");
        	
        	dataMap.put("VIEW_YN", view_yn);
        	// Hiding a row (N) also clears VIEW_ORDER with an empty value, so it drops out of the
        	// ordered lists; showing a row leaves its order unchanged.
        	if(view_yn.equals("N")){
        		dataMap.put("VIEW_ORDER", "");
        	}
        	dataList.add(rawid);
        	
        	das3.update(conn, "SM_PRAISE_TRX", dataMap, "WHERE RAWID = ?", dataList);
            
        	// returnValue is set to 1 right after update, so the commit branch is taken whenever
        	// update does not throw.
        	returnValue = 1;
        	
        	if(returnValue == 1){
    			das3.commit(conn);
    		}else{
    			das3.rollback(conn);
    		}
			
		}catch(Exception e){
			logger.error(e);
			returnValue = 0;
			Exception_Error_Print.error_print(e, "/com/torbefen/board/PraiseAction.java", "experience_modify");
			das3.rollback(conn);
		}
		
		return returnValue;
	}
    
    //1:성공 0:실패 2:순서 값에 중복 있음
    public int modify_viewOrder(HttpServletRequest req, HttpServletResponse res){

		int returnValue = 0;
		
		LinkedList<LinkedHashMap<Object, Object>> batchDataMap = new LinkedList<LinkedHashMap<Object, Object>>();
		LinkedList<LinkedList<String>> batchDataList = new LinkedList<LinkedList<String>>();
        DAS3 das3 = null;
        Connection conn = null;
		
        try{
        	das3 = new DAS3(AppConfig.getInstance().getDBName());
        	conn = das3.beginTrans();
        	
        	String[] view_order = req.getParameterValues("view_order");
        	String[] view_rawid = req.getParameterValues("view_rawid");
        	
        	int checkValue = 0;
        	// Compares every pair of submitted orders as text, counting each equal pair. For
        	// example, ["1","2","1"] gives checkValue 1 and the method returns 2 without updating.
        	// "1" and "01" count as different.
        	for(int i = 0; i < view_order.length - 1; i++){
        		for(int j = i+1; j < view_order.length; j++){
        			String a = view_order[i];
        			String b = view_order[j];
        			
        			if(a.equals(b)){
        				checkValue++;
        			}
        		}
        	}

        	if(checkValue > 0){
        		returnValue = 2;
        	}else{
        		// Positions pair the arrays: view_rawid[i] receives view_order[i]. If view_order
        		// is shorter, the loop throws and the method returns 0. A missing parameter array
        		// throws earlier, in the duplicate check.
        		for(int i = 0; i < view_rawid.length; i++){
                	LinkedList<String> dataList = new LinkedList<String>();
            		LinkedHashMap<Object, Object> dataMap = new LinkedHashMap<Object, Object>();
                	
                	dataMap.put("view_order", view_order[i]);
                	dataList.add(view_rawid[i]);
                	
                	batchDataMap.add(dataMap);
    				batchDataList.add(dataList);
            	}
            	
        		// All rows are updated in one batch on the same connection and committed together.
        		das3.batchUpdate(conn, "SM_PRAISE_TRX", batchDataMap, "WHERE RAWID = ?", batchDataList);
                
        		returnValue = 1;
        		
        		if(returnValue == 1){
        			das3.commit(conn);
        		}else{
        			das3.rollback(conn);
        		}
                
        	}
        	
			
		}catch(Exception e){
			// Any exception results in 0, and the transaction on conn is rolled back.
			returnValue = 0;
			Exception_Error_Print.error_print(e, "/com/torbefen/board/PraiseAction.java", "experience_modify");
			das3.rollback(conn);
		}
		
		return returnValue;
	}
}
