package com.torbefen.smcall;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SMCallManagement implements Command {

    Logger logger = Logger.getLogger(this.getClass());
    String academy_rawid = "";
    // 전화영어 수업하기 검색
    public LinkedList new_app_search(ActionForward forward,
            HttpServletRequest req,
            DAS3 das,
            String user_rawid,
            String user_type) {
           
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        StringBuffer query = new StringBuffer(32);
        
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());  
            
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            query.append("        SELECT DISTINCT CM.CLASS_NAME    ");
            query.append("\n        FROM SCALL_PAY_TRX SP   ");
            query.append("\n  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
            query.append("\n  INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')     ");
            query.append("\n  INNER JOIN CLASS_USER_LINK_MST CU1 ON CU1.USER_RAWID = UM.RAWID    ");
            query.append("\n  INNER JOIN CLASS_MST CM ON CM.RAWID = CU1.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
            query.append("\n       WHERE SP.CALL_CLASS_CD = ? AND SP.ACADEMY_RAWID = ? ");
            query.append("\n    ORDER BY CLASS_NAME ");
            
            dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
            dataList.add(academy_rawid);
            
            rowset = das.select(null,query.toString(),dataList);
        } catch ( Exception e) {
            logger.equals(e);
        }
        
        return rowset;
    }

    // 전화영어 수업하기 학생 검색 
    public LinkedList new_app_search_user(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type) {
        
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        StringBuffer query = new StringBuffer(32);
        
        try {
            
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            query.append("        SELECT DISTINCT UM.NAME    ");
            query.append("\n        FROM SCALL_PAY_TRX SP   ");
            query.append("\n  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
            query.append("\n  INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')    ");
            query.append("\n       WHERE SP.CALL_CLASS_CD = ? AND SP.ACADEMY_RAWID = ? ");
            query.append("\n    ORDER BY NAME ");
            
            dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
            dataList.add(academy_rawid);
            
            rowset = das.select(null,query.toString(),dataList);
        } catch ( Exception e) {
            logger.equals(e);
        }
        
        return rowset;
    }
    
     // 전화영어 리스트   
    public LinkedList new_app_inquiry(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type) {
        
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        StringBuffer query = new StringBuffer(32);
        
        String tab = req.getParameter("tab")==null?"":req.getParameter("tab");
        String sort = req.getParameter("sort")==null?"":req.getParameter("sort");
        // 정렬 조건은 바인딩할 수 없으므로 컬럼명과 정렬 방향 형태만 허용
        String sortItem = "[\\w.]+(\\s+(?i:asc|desc))?(\\s+(?i:nulls)\\s+(?i:first|last))?";
        if (!sort.matches("\\s*(" + sortItem + "(\\s*,\\s*" + sortItem + ")*)?\\s*")
                || sort.matches("(?is).*\\b(case|when|then|else|end|is|not|null|and|or|select|from|union|for|update)\\b.*")
                    && !sort.matches("(?i)\\s*(" + "[\\w.]+(\\s+(asc|desc))?(\\s+nulls\\s+(first|last))?" + "(\\s*,\\s*" + "[\\w.]+(\\s+(asc|desc))?(\\s+nulls\\s+(first|last))?" + ")*)?\\s*")) {
            sort = "";
        }
    
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            if(tab.equals("1")){ //신청 리스트
                query.append(new_query(req, user_rawid, user_type, "app_list_n"));
                
            } else if (tab.equals("3")) { //날짜별 리스트
                query.append(new_query(req, user_rawid, user_type, "day_inquiry"));
                
            } else if (tab.equals("4")) { //완료 리스트
                query.append("\n SELECT A.RAWID, A.CALLTIME, CALL_TYPE_CD,CREATE_DT,START_DT, END_DT, CALL_TIME,TUTOR_NAME,CLASS_NAME,USER_NAME,A.USER_RAWID,TRUNC(MONTH_AVG,1) MONTH_AVG,COUNT(A.RAWID) OVER (PARTITION BY A.RAWID) ROW_CNT2 FROM (");
                query.append(new_query(req, user_rawid, user_type, "app_list_y"));
                query.append("\n          ) A, /*신청내역*/");
                query.append("\n          (");
                query.append("\n\t\t  SELECT USER_RAWID, SCALL_PAY_TRX_RAWID RAWID,TO_CHAR(EVALUATION_DT,'YYYY-MM') MONTH ,(nvl(SCORE_PRON,0)*2 +nvl(SCORE_INTON,0)*2 +nvl(SCORE_GRAMMAR,0)*2 + nvl(SCORE_VOCA,0)*2 +nvl(SCORE_COHESION,0)*2 +nvl(SCORE_RELEVANCE,0)*2 +nvl(SCORE_COMPLETE,0)*2) month_avg ");
                query.append("\n\t\t   FROM SCALL_EVALUATION_TRX SE ");
                query.append("\n\t\t   LEFT JOIN ( ");
                query.append("\n\t\t                SELECT TO_CHAR(ST.CALL_DT,'YYYY-MM') MONTH, AVG(STS.SCORE_PREPARE) SCORE_PREPARE, AVG(STS.SCORE_PART) SCORE_PART, (AVG(STS.SCORE_PREPARE)+AVG(STS.SCORE_PART))/2 MONTH_AVG ");
                query.append("\n\t\t                 FROM SCALL_PAY_TRX SP ");
                query.append("\n\t\t            INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID ");
                query.append("\n\t\t            LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID=ST.RAWID ");
                query.append("\n\t\t             GROUP BY TO_CHAR(ST.CALL_DT,'YYYY-MM') ");
                query.append("\n\t\t              ) ST ON TO_CHAR(EVALUATION_DT,'YYYY-MM') = ST.MONTH ");
                query.append("\n\t\t       ORDER BY TO_CHAR(EVALUATION_DT,'YYYY-MM') DESC ");
                query.append("\n          ) B /*월평균*/");
                query.append("\n           WHERE A.RAWID=B.RAWID(+) AND A.USER_RAWID=B.USER_RAWID(+) ");
                query.append("\n\t\t\t AND A.STATUS NOT IN ('취소','입금만료') ");
                query.append("\n\tORDER BY "+sort);
            }
            
            rowset = das.select(null,query.toString(),dataList);
        } catch ( Exception e) {
            logger.equals(e);
        }
        
        return rowset;
    }

    // 전화영어 학생 보기 / 교재변경 
    public LinkedList new_view_contents(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type, String query_gb) {
        
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        StringBuffer query = new StringBuffer(32);
        
        String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid") == null ? "" : req.getParameter("scall_pay_trx_rawid"); 
        String[] arr_book_cd = req.getParameterValues("book_cds");
        String scall_time_trx_rawid = req.getParameter("scall_time_trx_rawid");
         
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            if (query_gb.equals("count")) {
                query.append("/* use:WEB; method-name:"+this.getClass().getName()+" ; 교재변경가능횟수*/");
                query.append("\n SELECT COUNT(*) CNT FROM  SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID=? ");
                query.append(" AND START_YN = 'Y' ");
                query.append(" AND CALL_DT > TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
                
                dataList.add(scall_pay_trx_rawid);
            } else if (query_gb.equals("query1")) {
                query.append("/* use:WEB; method-name:"+this.getClass().getName()+" ; 교재보기 목록*/");
                query.append("\n \t SELECT ST.RAWID SCALL_TIME_TRX_RAWID, CONTENTS_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, BM.BOOK_NAME, CM.TITLE, ");
                query.append("\n            CASE WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') > TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '수강예정' ");
                query.append("\n                 WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '수강종료' ");
                query.append("\n                 ELSE '수업일'  END STATUS       ");
                query.append("\n\t   FROM SCALL_TIME_TRX ST ");
                query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID ");
                query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
                query.append("\n INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");
                query.append("\n  \t  WHERE SCALL_PAY_TRX_RAWID=? ");
                query.append(" AND SP.BOOKING_YN = 'N' AND START_YN = 'Y' ");
                query.append("\n  UNION ALL  ");
                query.append("\n \t SELECT ST.RAWID SCALL_TIME_TRX_RAWID, CONTENTS_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, BM.BOOK_NAME, CM.TITLE, ");
                query.append("\n            CASE WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') > TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '수강예정' ");
                query.append("\n                 WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '수강종료' ");
                query.append("\n                 ELSE '수업일'  END STATUS       ");
                query.append("\n\t   FROM SCALL_BOOKING_TIME_TRX ST ");
                query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID ");
                query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
                query.append("\n INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");
                query.append("\n  \t  WHERE SCALL_PAY_TRX_RAWID=? ");
                query.append(" AND SP.BOOKING_YN = 'Y' AND START_YN = 'Y' ");
                query.append("\n   ORDER BY CALL_DT ");
                
                dataList.add(scall_pay_trx_rawid);
                dataList.add(scall_pay_trx_rawid);
            } else if (query_gb.equals("query2")) {
                
                String[] scall_time_trx_rawids = req.getParameterValues("scall_time_trx_rawids");
                StringBuffer str = new StringBuffer();
                
                if(scall_time_trx_rawids != null && scall_time_trx_rawids.length > 0){
                    for(int i=0; i<scall_time_trx_rawids.length; i++){
                        if(i > 0) str.append(",");
                        str.append(scall_time_trx_rawids[i]);
                    }
                    scall_time_trx_rawid = str.toString();
                }
                req.setAttribute("scall_time_trx_rawid", scall_time_trx_rawid);
                
                query.append("/* use:WEB; method-name:" + this.getClass().getName()+" ; 교재설정 학급 목록*/ \n");
                query.append("SELECT DISTINCT CU.CLASS_RAWID FROM SCALL_USER_PAY_TRX SP \n");
                query.append("INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SP.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' \n");
                query.append("WHERE SP.SCALL_PAY_TRX_RAWID = ? \n");
                
                dataList.add(scall_pay_trx_rawid);
                rowset = das.select(null,query.toString(),dataList);
                dataList.clear();
                
                int class_cnt = rowset.size();
                StringBuffer class_str = new StringBuffer();
                for(int j=0; j<rowset.size(); j++){
                    if( j > 0 ) class_str.append(",");
                    class_str.append("'");
                    class_str.append(((LinkedHashMap)rowset.get(j)).get("class_rawid"));
                    class_str.append("'");
                }
                
                query.setLength(0);
                query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 교재설정 유효도서 검사 */");
                query.append("\n SELECT RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID IN ("+class_str+") " );
                query.append(" AND START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ");
                
                rowset.clear();
                rowset = das.select(null,query.toString(),dataList);
                
                query.setLength(0);
                query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; class_series_mst에서 가져오기 */");
                query.append("\n SELECT RAWID, BOOK_NAME, SM_LEVEL_CD, BOOK_CD FROM ( ");
                
                if(rowset.size() == 0 ){ //유효한 학급 도서 연결이 없는 경우
                    query.append("\n\tSELECT COUNT(CSM.CLASS_RAWID) CLASS_CNT, BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.BOOK_CD ");
                    query.append("\n\t  FROM CLASS_SERIES_MST CSM ");
                    query.append("\n INNER JOIN SERIES_MST SM ON SM.RAWID = CSM.SERIES_RAWID  ");
                    query.append("\n\t\t    AND SM.DEL_YN = ? AND SM.CALL_STUDY_YN = ?  ");
                    query.append("\n INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD ");
                    query.append("\n\t\t    AND BM.DEL_YN = ? ");
                    query.append("\n\t  WHERE CSM.CLASS_RAWID IN ("+class_str+") ");
                    query.append("\n   GROUP BY BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.BOOK_CD ");
                    
                    dataList.add("N");
                    dataList.add("Y");
                    dataList.add("N");
                } else { //class_book_link_mst에서 가져오기
                    query.append("\n     SELECT COUNT(CBL.CLASS_RAWID) CLASS_CNT, BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.BOOK_CD ");
                    query.append("\n\t   FROM CLASS_BOOK_LINK_MST CBL ");
                    query.append("\n INNER JOIN BOOK_MST BM ON BM.RAWID = CBL.BOOK_RAWID AND BM.DEL_YN = ? ");
                    query.append("\n INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD AND SM.DEL_YN = ? ");
                    query.append("\n\t\tAND SM.CALL_STUDY_YN = ? ");
                    query.append("\n\t  WHERE CBL.CLASS_RAWID IN ("+class_str+") ");
                    query.append("\n\t\tAND CBL.START_DT < SYSDATE AND CBL.END_DT >= TO_CHAR(SYSDATE) ");
                    query.append("\n   GROUP BY BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.BOOK_CD ");
                    
                    dataList.add("N");
                    dataList.add("N");
                    dataList.add("Y");
                }
                query.append("\n ) ");
                query.append("\n WHERE CLASS_CNT = ? ORDER BY BOOK_NAME ");
                
                dataList.add(Integer.toString(class_cnt));
                
            }  else if (query_gb.equals("query3")) {
                StringBuffer str = new StringBuffer();
                
                for (int i=0; i<arr_book_cd.length; i++) {
                    if (i > 0) str.append(",");
                    str.append("?");
                    dataList.add(arr_book_cd[i]);
                }
                
                query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 교재설정 컨텐츠목록*/");
                query.append("\n SELECT UNIT_LEVEL,RAWID CONTENTS_RAWID,TITLE,ROW_NUMBER() OVER (PARTITION BY UNIT_LEVEL ORDER BY CALL_STUDY_YN, UNIT_LEVEL, UNIT_ORDER) RN  ");
                query.append("\n   FROM CONTENTS_MST ");
                query.append("\n  WHERE UNIT_LEVEL IN (" + str + ") AND (DEL_YN = ? OR CALL_STUDY_YN = ?) ");
                query.append("\n  ORDER BY CALL_STUDY_YN, UNIT_LEVEL, UNIT_ORDER ");
                
                dataList.add("N");
                dataList.add("Y");
            }
            
            rowset = das.select(null,query.toString(),dataList);
        } catch ( Exception e) {
            logger.equals(e);
        }
        
        return rowset;
    }
    
   
}
