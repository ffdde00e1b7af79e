package com.torbefen.smcall;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.Command;

import javax.servlet.http.HttpServletRequest;
import java.util.regex.Pattern;

public class SMCallManagement implements Command {
    String academy_rawid = "";

    private static final Pattern ORDER_BY_ITEM = Pattern.compile(
            "[A-Za-z0-9_$#.]+(\\s+(ASC|DESC))?(\\s+NULLS\\s+(FIRST|LAST))?", Pattern.CASE_INSENSITIVE);

    /**
     * 정렬조건 확인 (컬럼명[ ASC|DESC][ NULLS FIRST|LAST] 목록만 허용)
     */
    private static String orderByOrDefault(String sort, String defaultSort) {
        if (sort == null) {
            return defaultSort;
        }
        for (String item : sort.split(",", -1)) {
            if (!ORDER_BY_ITEM.matcher(item.trim()).matches()) {
                return defaultSort;
            }
        }
        return sort;
    }

    /**
     * 쿼리생성
     */
    public StringBuffer new_query(HttpServletRequest req, String user_rawid, String user_type, String query_gb) {
        StringBuffer query = new StringBuffer(32);

        String method_name = this.getClass().getName();

        // Request values are placed inside SQL string literals, so single quotes are doubled.
        String search_key = (req.getParameter("search_key") == null ? "" : req.getParameter("search_key"));
        String search_value = (req.getParameter("search_value") == null ? ""
                : req.getParameter("search_value").replace("'", "''"));
        String call_type = (req.getParameter("call_type") == null || req.getParameter("call_type").equals("") ? ""
                : req.getParameter("call_type").substring(0, 1).replace("'", "''"));
        String call_time = (req.getParameter("call_type") == null || req.getParameter("call_type").equals("") ? ""
                : req.getParameter("call_type").substring(1, 3).replace("'", "''"));
        String toDay = (req.getParameter("toDay") == null ? "" : req.getParameter("toDay").replace("'", "''"));
        String fromDay = (req.getParameter("fromDay") == null ? "" : req.getParameter("fromDay").replace("'", "''"));
        String searchToDay = (req.getParameter("searchToDay") == null ? ""
                : req.getParameter("searchToDay").replace("'", "''"));
        String searchFromDay = (req.getParameter("searchFromDay") == null ? ""
                : req.getParameter("searchFromDay").replace("'", "''"));
        String status = (req.getParameter("status") == null ? "" : req.getParameter("status").replace("'", "''"));
        String search_class = (req.getParameter("search_class") == null ? ""
                : req.getParameter("search_class").replace("'", "''"));
        String search_user = (req.getParameter("search_user") == null ? ""
                : req.getParameter("search_user").replace("'", "''"));
        String sort = orderByOrDefault(req.getParameter("sort"), "CREATE_DT DESC,RAWID,CLASS_NAME,USER_NAME");
        String search_writing_status = (req.getParameter("search_writing_status") == null ? ""
                : req.getParameter("search_writing_status").replace("'", "''"));

        if (query_gb.startsWith("app_list")) { // 신청내용

            query.append("/* use:WEB; method-name:" + method_name + " >> 신청내용 */");
            query.append("\n SELECT * FROM (");
            query.append("\n\t    SELECT * FROM ( ");
            query.append("\n\t\t\t   SELECT SP.RAWID, SP.CALL_TYPE_CD,TO_CHAR(SP.CREATE_DT,'YYYY-MM-DD') CREATE_DT,TO_CHAR(SP.START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(SP.END_DT,'YYYY-MM-DD') END_DT, ");
            query.append("\n                      CASE WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN END_TIME.CALLTIME ELSE  CT2.CALLTIME END CALL_TIME, ");
            query.append("\n                      TU.TUTOR_NAME, SU.USER_RAWID, UM.NAME||'<BR>('||UM.USER_ID||')' USER_NAME,SP.SCALL_PRODUCT_RAWID, PM.CALL_TIME CALLTIME, SP.DEL_YN,  ");
            query.append("\n                      CASE ");
            query.append("\n                      \t WHEN CM.RAWID IS NULL THEN '학급삭제' ");
            query.append("\n                      \t WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' ");
            query.append("\n                      \t --WHEN CU.CLASS_RAWID <> SU.CLASS_RAWID THEN CM.CLASS_NAME||'(학급변경)' ");
            query.append("\n                      \t ELSE CM.CLASS_NAME ");
            query.append("\n                      END CLASS_NAME, ");
            query.append("\n        \t\t\t  CASE WHEN SP.DEL_YN = 'Y' THEN '취소'     ");
            query.append("\n        \t\t\t\t   WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) < SYSDATE THEN '입금만료'     ");
            query.append("\n        \t\t\t\t   WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강종료' ");
            query.append("\n        \t\t\t\t   WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.START_DT < SYSDATE AND SP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강중'    ");
            query.append("\n\t\t\t\t\t       WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN '입금대기'    ");
            query.append("\n        \t\t\t\t   WHEN SP.PAY_YN = 'Y' AND SP.START_DT > SYSDATE THEN '입금완료' END STATUS, ");
            query.append("\n        \t\t\t  CNT.RE_CALL, CNT.CALL_CNT, DECODE(SP.SAMPLE_YN, 'Y', '샘플수업', TO_CHAR(SP.TOT_PRICE, '999,999')) PRICE, SP.BOOKING_YN, ");
            query.append("\n   \t\t\t\t\t  CASE WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN SP.TOT_PRICE ELSE 0 END SUM_PRICE, ");
            query.append("\n\t\t\t\t\t  COUNT(SP.RAWID) OVER (PARTITION BY SP.RAWID) ROW_CNT ");
            query.append("\n    \t\t\t FROM SCALL_PAY_TRX SP ");
            query.append("\n\t\t   INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
            query.append("\n           INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')    ");
            query.append("\n\t\t   INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID AND PM.CALL_TIME LIKE '%"
                    + call_time + "%' ");
            query.append("\n           LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' /*AND CU.CLASS_RAWID = SU.CLASS_RAWID*/ ");
            query.append("\n           LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC'  ");
            query.append("\n\t  LEFT OUTER JOIN ( ");
            query.append("\n\t\t\t\t\t\tSELECT RAWID,  MAX(DECODE(RN, 1, DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 2, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 3, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || "
                    + "    MAX(DECODE(RN, 4, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||MAX(DECODE(RN, 5, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) CALLTIME ");
            query.append("\n\t\t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\tSELECT SP.RAWID, CM.DESCRIPTION, STM.HOUR_CD, STM.MINUTE_CD, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TIME_TIMEID) RN ");
            query.append("\n\t\t\t  \t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\t\t\tSELECT * FROM ( ");
            query.append("\n        \t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
            query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP ");
            query.append("\n     \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
            query.append("\n          \t\t\t\t\t\t\t\t\t\tWHERE BOOKING_YN = 'N' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' /*and st.change_yn = 'N'*/ AND ST.CALL_DT >= SYSDATE");
            query.append("\n      \t\t\t\t\t\t\t\t\t\t\tUNION ");
            query.append("\n     \t\t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
            query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP  ");
            query.append("\n   \t\t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n    \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_DEL_TRX STD ON STD.SCALL_TIME_TRX_RAWID=ST.RAWID AND STD.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n       \t\t\t\t\t\t\t\t\t\t    WHERE BOOKING_YN = 'N' AND SP.DISPLAY_YN = 'Y' AND ST.START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' /*and st.change_yn = 'N'*/ AND ST.CALL_DT >= SYSDATE ");
            query.append("\n      \t\t\t\t\t\t\t\t\t) ");
            if (query_gb.equals("app_list_n")) {
                query.append("\n\t\t\t\t\t\t\t \t\t UNION ALL           ");
                query.append("\n\t\t\t  \t\t\t\t    \t\tSELECT DISTINCT SP.RAWID,SBT.SCALL_TIME_TIMEID ");
                query.append("\n\t\t\t  \t\t\t\t\t  \t\t  FROM SCALL_PAY_TRX SP     ");
                query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
                query.append("\n\t\t\t\t   \t\t\t             WHERE BOOKING_YN = 'Y' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                        + academy_rawid + "' AND SBT.CALL_DT >= SYSDATE");
            }
            query.append("\n\t\t\t\t\t\t\t\t\t    ) SP ");
            query.append("\n\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =SP.SCALL_TIME_TIMEID ");
            query.append("\n\t\t\t\t\t\t\t   INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD   ");
            query.append("\n\t\t\t \t\t\t\t) GROUP BY RAWID  )     CT2 ON CT2.RAWID = SP.RAWID /* 신청 시간 */\t");
            query.append("\n\t  LEFT OUTER JOIN ( ");
            query.append("\n\t\t\t\t\t\tSELECT RAWID,  MAX(DECODE(RN, 1, DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 2, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 3, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || "
                    + "    MAX(DECODE(RN, 4, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||MAX(DECODE(RN, 5, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) CALLTIME ");
            query.append("\n\t\t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\tSELECT SP.RAWID, CM.DESCRIPTION, STM.HOUR_CD, STM.MINUTE_CD, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TIME_TIMEID) RN ");
            query.append("\n\t\t\t  \t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\t\t\tSELECT * FROM ( ");
            query.append("\n        \t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
            query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP ");
            query.append("\n     \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
            query.append("\n          \t\t\t\t\t\t\t\t\t\tWHERE BOOKING_YN = 'N' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' and st.change_yn = 'N' ");
            query.append("\n\t\t\t\t\t\t\t\t\t\t\t\t  AND SP.DEL_YN = 'N' AND SP.DISPLAY_YN = 'Y' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
            query.append("\n      \t\t\t\t\t\t\t\t\t\t\tUNION ");
            query.append("\n     \t\t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
            query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP  ");
            query.append("\n   \t\t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n    \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_DEL_TRX STD ON STD.SCALL_TIME_TRX_RAWID=ST.RAWID AND STD.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n       \t\t\t\t\t\t\t\t\t\t    WHERE BOOKING_YN = 'N' AND SP.DISPLAY_YN = 'Y' AND ST.START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' and st.change_yn = 'N' ");
            query.append("\n\t\t\t\t\t\t\t\t\t\t\t\t  AND SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
            query.append("\n      \t\t\t\t\t\t\t\t\t) ");
            if (query_gb.equals("app_list_n")) {
                query.append("\n\t\t\t\t\t\t\t \t\t UNION ALL           ");
                query.append("\n\t\t\t  \t\t\t\t    \t\tSELECT DISTINCT SP.RAWID,SBT.SCALL_TIME_TIMEID ");
                query.append("\n\t\t\t  \t\t\t\t\t  \t\t  FROM SCALL_PAY_TRX SP     ");
                query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
                query.append("\n\t\t\t\t   \t\t\t             WHERE BOOKING_YN = 'Y' AND SP.DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                        + academy_rawid + "' ");
                query.append("\n                                           AND  SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
            }
            query.append("\n\t\t\t\t\t\t\t\t\t    ) SP ");
            query.append("\n\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =SP.SCALL_TIME_TIMEID ");
            query.append("\n\t\t\t\t\t\t\t   INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD   ");
            query.append("\n\t\t\t \t\t\t\t) GROUP BY RAWID  ) END_TIME ON END_TIME.RAWID = SP.RAWID /*수강종료 신청시간*/\t");
            query.append("\n\t  LEFT OUTER JOIN ( ");
            query.append("\n\t\t\t\t\t\tSELECT RAWID, MAX(DECODE(RN, 1, TUTOR_NAME)) || MAX(DECODE(RN, 2, '<BR>'||TUTOR_NAME)) || MAX(DECODE(RN, 3, '<BR>'||TUTOR_NAME)) || "
                    + "    MAX(DECODE(RN, 4, '<BR>'||TUTOR_NAME)) ||MAX(DECODE(RN, 5, '<BR>'||TUTOR_NAME)) TUTOR_NAME ");
            query.append("\n\t\t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\tSELECT SP.RAWID, SP.TUTOR_NAME, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TUTOR_RAWID) RN  ");
            query.append("\n\t\t\t  \t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\t\t\tSELECT DISTINCT SP.RAWID,ST.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME ");
            query.append("\n\t\t\t\t\t\t\t\t\t\t  FROM SCALL_PAY_TRX SP    ");
            query.append("\n\t\t\t\t\t\t    \t\tINNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
            query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
            query.append("\n\t\t\t \t\t\t\t\t \t\t WHERE BOOKING_YN = 'N' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' ");
            if (query_gb.equals("app_list_n")) {
                query.append("\n\t\t\t\t\t\t\t \t\t UNION ALL           ");
                query.append("\n\t\t\t  \t\t\t\t    \t\tSELECT DISTINCT SP.RAWID,SBT.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME ");
                query.append("\n\t\t\t  \t\t\t\t\t  \t\t  FROM SCALL_PAY_TRX SP     ");
                query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
                query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=SBT.SCALL_TUTOR_RAWID ");
                query.append("\n\t\t\t\t   \t\t\t     \t\t WHERE BOOKING_YN = 'Y' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                        + academy_rawid + "' ");
            }
            query.append("\n\t\t\t\t\t\t\t\t   \t\t) SP ");
            query.append("\n\t\t\t \t\t\t\t) GROUP BY RAWID  ) TU ON TU.RAWID = SP.RAWID /* 강사 */\t");
            query.append("\n\t\t    LEFT OUTER JOIN ( ");
            query.append("\n\t\t\t\t\t\tSELECT RAWID, SUM(DECODE(CALL_YN,'N',1,0)) RE_CALL,COUNT(*) CALL_CNT ");
            query.append("\n\t\t\t\t\t\t  FROM ( SELECT SP.RAWID, CALL_DT,CALL_YN   ");
            query.append("\n                  \t\t\t\t   FROM SCALL_PAY_TRX SP  ");
            query.append("\n                \t\t\t INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID      ");
            query.append("\n               \t\t\t\t\t  WHERE BOOKING_YN = 'N' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' ");
            if (query_gb.equals("app_list_n")) {
                query.append("\n\t\t\t\t\t\t\t  UNION ALL           ");
                query.append("\n                  \t\t\t\t SELECT SP.RAWID, CALL_DT,CALL_YN     ");
                query.append("\n                  \t\t\t\t   FROM SCALL_PAY_TRX SP  ");
                query.append("\n\t\t\t                 INNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID         ");
                query.append("\n                 \t\t\t\t  WHERE BOOKING_YN = 'Y' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                        + academy_rawid + "' ");
            }
            query.append("\n                \t\t\t\t) GROUP BY RAWID ) CNT ON CNT.RAWID= SP.RAWID /* 잔여강의*/  ");

            if (!search_class.equals("")) {
                search_value = search_class;
                search_key = "class_nm";
            }
            if (!search_user.equals("")) {
                search_value = search_user;
                search_key = "user_nm";
            }

            if (!search_value.equals("")) {
                query.append("\n\t\t\tINNER JOIN ( ");
                query.append("\n\t\t\t\t\t     SELECT DISTINCT SP.RAWID ");
                query.append("\n                \t\t   FROM SCALL_PAY_TRX SP  ");
                query.append("\n                \t INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID   ");
                if (search_key.equals("user_nm")) {
                    query.append("\n                \t INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') /*학생명검색*/    AND UM.NAME LIKE '"
                            + search_value + "%' ");
                } else if (search_key.equals("class_nm")) {
                    query.append("\n \t\t\t\t\t INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID ");
                    query.append("\n \t\t\t\t\t INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' /*학급명검색*/  AND TRIM(CM.CLASS_NAME) LIKE '"
                            + search_value + "%' ");
                }
                query.append("\n                \t   ) SEARCH ON SEARCH.RAWID = SP.RAWID  /*학급,학생 검색조건*/  ");
            }

            query.append("\n                WHERE SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND SP.DISPLAY_YN = 'Y' AND SP.ACADEMY_RAWID = '" + academy_rawid + "' ");
            if (!searchToDay.equals("") && !searchFromDay.equals("")) {
                if (query_gb.equals("app_list_n")) { // 신청내용
                    query.append("\n\t\t          AND TO_CHAR(SP.CREATE_DT,'YYYY-MM-DD') BETWEEN '" + searchFromDay
                            + "' AND '" + searchToDay + "' /*신청일 검색조건*/ "); // 신청일 검색조건
                } else { // 수강내용
                    query.append("\n\t\t          AND TO_CHAR(SP.START_DT,'YYYY-MM-DD') BETWEEN '" + searchFromDay
                            + "' AND '" + searchToDay + "' /*수강기간 검색조건*/ "); // 수강기간 검색조건
                }
            }
            if (!call_type.equals("")) {
                query.append("\n\t\t\t\t  AND SP.CALL_TYPE_CD = '" + call_type + "' /* 수강유형 검색조건*/ "); // 수강유형 검색조건
            }
            query.append("\n\t\t\t\t\t) ) ");
            if (!status.equals("")) {
                query.append("\n\t\t WHERE STATUS = '" + status + "' /*수강상태 검색조건*/ "); // 수강상태 검색조건
            }
            query.append("\n      ORDER BY " + sort);

        } else if (query_gb.equals("study_list")) { // 수업내용

            query.append("\n SELECT RAWID, SCALL_TIME_TRX_RAWID, USER_RAWID, TO_CHAR(TMPDAY, 'YYYY-MM-DD') TMPDAY, TMPDATE, CALL_DAY, ");
            query.append("\n\t    CASE WHEN CALL_DAY = 'Y' AND OFF_DAY = 'Y'  THEN '휴강' ");
            query.append("\n\t\t\t WHEN CALL_DAY = 'Y' AND CALL_DT < SYSDATE AND ABSENT_YN = 'Y' THEN '결석' ");
            query.append("\n\t\t\t WHEN CALL_DAY = 'Y' AND CALL_DT < SYSDATE AND CALL_YN = 'Y' THEN '출석' ");
            query.append("\n\t\t\t WHEN CHANGE_YN = 'Y' AND CALL_DAY = 'Y' THEN '보강' ");
            query.append("\n\t         WHEN CALL_DAY = 'Y' AND CALL_DT >= SYSDATE  THEN '수업'  ");
            query.append("\n              END PRESENCE_TXT,  ");
            query.append("\n \t\tWRITING_YN, STREAM_URL ,CALL_DT, CHANGE_YN, OFF_DAY, CHANGE_DT_YN, CALL_TIME_B,   ");
            query.append("\n\t\tCASE WHEN WRITING_YN='N' THEN 'WRITE' ");
            query.append("\n\t\t     WHEN WRITING_YN='Y' AND (WRITE_CHECK_CD IS NULL OR WRITE_CHECK_CD != '2E') THEN 'WAIT' ");
            query.append("\n\t\t     WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'N' THEN 'REWRITE' ");
            query.append("\n\t\t\t WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'Y' THEN 'END' ");
            query.append("\n\t\t     ELSE '' END WRITING_STATUS,   ");
            query.append("\n\t\tCASE WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE <  ADD_MONTHS(TO_DATE(TMPDAY),2) THEN '재생'  ");
            query.append("\n\t\t\t WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE >  ADD_MONTHS(TO_DATE(TMPDAY),2)  THEN '만료' ELSE '' END VOD_TXT, ");
            query.append("\n        CALL_TYPE_CD, PHONE, DAY_TUTOR_NAME ");
            query.append("\n   FROM ( ");
            query.append("\n\t\tSELECT DISTINCT A.*,    ");
            query.append("\n               CASE WHEN A.TMPDAY = B.CALL_DT THEN 'Y' ELSE 'N' END CALL_DAY, DECODE(B.CALL_YN, NULL, 'N' , B.CALL_YN) CALL_YN,    ");
            query.append("\n\t\t\t   CASE WHEN SO.DAY_OFF = B.CALL_DT THEN 'Y' ELSE 'N' END OFF_DAY,CASE WHEN A.TMPDAY = b.CHANG_CALL_DT THEN 'Y' ELSE 'N' END CHANGE_DT_YN, ");
            query.append("\n               B.WRITING_YN, B.WRITING,B.CALL_DESC, B.WRITING_TITLE, DECODE(B.STREAM_URL, NULL, '', B.STREAM_URL) STREAM_URL, ");
            query.append("\n \t\t\t   B.CALL_DT, DECODE(CHANGE_YN, NULL, 'N' , CHANGE_YN)  CHANGE_YN, B. CALL_TIME_B, B.SCALL_TIME_TRX_RAWID, B.WRITE_FINISH_YN ,B.WRITE_CHECK_CD, ");
            query.append("\n               B.CALL_TYPE_CD, B.PHONE, B.DAY_TUTOR_NAME,B.ABSENT_YN  ");
            query.append("\n   \t\t  FROM (  SELECT UM.RAWID, UM.USER_RAWID, TD.TMPDAY, TD.TMPDATE ");
            query.append("\n                    FROM ( SELECT (TO_DATE('" + toDay + "') - 29) + LEVEL TMPDAY, '0'||(TO_CHAR((TO_DATE('" + toDay + "') - 29) + LEVEL, 'D') - 1) TMPDATE  FROM DUAL CONNECT BY LEVEL <= 29 ) TD ");
            query.append("\n            NATURAL JOIN (  SELECT A.RAWID,B.CLASS_RAWID,B.USER_RAWID ");
            query.append("\n\t\t\t\t\t\t\t  FROM SCALL_PAY_TRX A ");
            query.append("\n\t\t\t\t\t\tINNER JOIN SCALL_USER_PAY_TRX B ON A.RAWID = B.SCALL_PAY_TRX_RAWID     ");
            query.append("\n\t\t\t\t\t\t\t WHERE A.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND A.ACADEMY_RAWID = '" + academy_rawid + "'  ");
            query.append("\n\t\t\t\t\t\t\t   AND A.START_DT BETWEEN '" + fromDay + "' AND '" + toDay + "' ) UM  ");
            query.append("\n                   WHERE TD.TMPDATE <> '00' ORDER BY UM.RAWID, TMPDAY     ) A /* 전체 날짜 */");
            query.append("\n LEFT OUTER JOIN ( ");
            query.append("\n                  SELECT ST.SCALL_PAY_TRX_RAWID,ST.RAWID SCALL_TIME_TRX_RAWID,ST.SCALL_TIME_TIMEID,TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, ST.CALL_YN, ST.CHANGE_YN, SU.USER_RAWID, STS.CALL_DESC, STS.WRITING_YN,  ");
            query.append("\n\t\t\t\t\t\t STS.STREAM_URL,SD.CALL_DT CHANG_CALL_DT,STS.WRITING_TITLE,STS.WRITING, CM.DESCRIPTION||STM.HOUR_CD||':'||STM.MINUTE_CD CALL_TIME_B,   ");
            query.append("\n\t\t\t\t\t\t STS.WRITE_FINISH_YN ,STS.WRITE_CHECK_CD, ");
            query.append("\n\t\t\t\t\t\t SP.CALL_TYPE_CD, ");
            query.append("\n                         CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
            query.append("\n                              WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
            query.append("\n                              ELSE SP.EMERGENCY_NUMBER END PHONE, STU.NAME DAY_TUTOR_NAME, STS.ABSENT_YN ");
            query.append("\n\t\t\t\t    FROM SCALL_TIME_TRX ST ");
            query.append("\n              INNER JOIN SCALL_TUTOR_MST STU ON ST.SCALL_TUTOR_RAWID = STU.RAWID ");
            query.append("\n              INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID AND BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "'  ");
            query.append("\n              INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =ST.SCALL_TIME_TIMEID ");
            query.append("\n              INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD  ");
            query.append("\n\t\t\t  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID= SP.RAWID ");
            query.append("\n               LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID AND STS.USER_RAWID = SU.USER_RAWID ");
            query.append("\n               LEFT JOIN SCALL_DEL_TIME_TRX SD ON SD.SCALL_TIME_TRX_RAWID=ST.RAWID  AND SD.START_YN = 'Y'  ");
            query.append("\n                   WHERE ST.START_YN = 'Y' ");
            query.append("\n   \t\t\t\t  ) B ON A.TMPDAY= B.CALL_DT AND A.USER_RAWID = B.USER_RAWID AND A.RAWID=B.SCALL_PAY_TRX_RAWID /*학습현황*/ ");
            query.append("\n \t    LEFT JOIN SCALL_OFF_MST SO ON SO.DAY_OFF = B.CALL_DT /*콜휴일*/ ");
            query.append("\n        ) ");
            query.append("\n ORDER BY RAWID,USER_RAWID,TMPDAY ");

        } else if (query_gb.equals("month_avg")) { // 월평균

            query.append("\n  SELECT DISTINCT RAWID, USER_RAWID,MONTH,AVG(FINISH_GRADE) OVER(PARTITION BY RAWID,USER_RAWID,MONTH) MONTH_AVG,EVALUATION_DT ");
            query.append("\n    FROM ( ");
            query.append("\n          SELECT SP.RAWID, SE.USER_RAWID, ST.RAWID SCALL_TIME_TRX_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM') MONTH,SE.FINISH_GRADE, SE.EVALUATION_DT  ");
            query.append("\n            FROM SCALL_PAY_TRX SP ");
            query.append("\n      INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n       LEFT JOIN SCALL_EVALUATION_TRX SE ON SE.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n           WHERE BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND SP.ACADEMY_RAWID = '" + academy_rawid + "' ");
            query.append("\n         ) ");
            query.append("\n ORDER BY RAWID, USER_RAWID, MONTH ");

        } else if (query_gb.equals("day_avg")) { // 일평균

            query.append("\n  SELECT DISTINCT RAWID, USER_RAWID,SCALL_TIME_TRX_RAWID,DAY,AVG(SCORE_PREPARE+SCORE_PART) OVER(PARTITION BY RAWID,USER_RAWID,DAY)/2 DAY_AVG, SM_POINT_CONTENTS, SM_POINT_LENGTH, SM_POINT_ERROR, SM_POINT_TOTAL ");
            query.append("\n    FROM ( ");
            query.append("\n          SELECT SP.RAWID, STS.USER_RAWID, ST.RAWID SCALL_TIME_TRX_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') DAY,SCORE_PREPARE,SCORE_PART, STS.SM_POINT_CONTENTS, STS.SM_POINT_LENGTH, STS.SM_POINT_ERROR, STS.SM_POINT_TOTAL\t ");
            query.append("\n            FROM SCALL_PAY_TRX SP ");
            query.append("\n      INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n       LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID ");
            query.append("\n           WHERE BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND SP.ACADEMY_RAWID = '" + academy_rawid + "' ");
            query.append("\n         ) ");
            query.append("\n ORDER BY RAWID, USER_RAWID, DAY ");

        } else if (query_gb.equals("day_inquiry")) {

            query.append("\n SELECT DISTINCT A.* FROM ( ");
            query.append("\n\t    SELECT A.CREATE_DT,A.RAWID,A.CALL_TYPE_CD,A.CALLTIME,CLASS_NAME,USER_NAME,CALL_DT,CALL_TIME_B,PRESENCE_TXT,B.SCALL_TIME_TRX_RAWID ,B.WRITING_STATUS,B.STREAM_URL,B.VOD_TXT,C.DAY_AVG,A.USER_RAWID, B.PHONE, B.DAY_TUTOR_NAME, NVL(C.SM_POINT_CONTENTS, 0) SM_POINT_CONTENTS, NVL(C.SM_POINT_LENGTH, 0) SM_POINT_LENGTH, NVL(C.SM_POINT_ERROR, 0) SM_POINT_ERROR, NVL(C.SM_POINT_TOTAL, 0) SM_POINT_TOTAL  ");
            query.append("\n\t      FROM ( ");
            query.append("\n\t               SELECT SP.RAWID, SP.CALL_TYPE_CD,TO_CHAR(SP.CREATE_DT,'YYYY-MM-DD') CREATE_DT,TO_CHAR(SP.START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(SP.END_DT,'YYYY-MM-DD') END_DT, ");
            query.append("\n\t                      SU.USER_RAWID, UM.NAME||'<BR>('||UM.USER_ID||')' USER_NAME,CM.CLASS_NAME, PM.CALL_TIME CALLTIME, ");
            query.append("\n CASE WHEN SP.DEL_YN = 'Y' THEN '취소'     ");
            query.append("\n      WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) < SYSDATE THEN '입금만료' ");
            query.append("\n WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강종료' ");
            query.append("\n WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.START_DT < SYSDATE AND SP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강중' ");
            query.append("\n  WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN '입금대기' ");
            query.append("\n  WHEN SP.PAY_YN = 'Y' AND SP.START_DT > SYSDATE THEN '입금완료' END STATUS ");
            query.append("\n\t                 FROM SCALL_PAY_TRX SP ");
            query.append("\n\t           INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n\t           INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ");
            query.append("\n\t           INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID AND PM.CALL_TIME LIKE '%" + call_time + "%' ");
            query.append("\n\t           LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_RAWID = SU.CLASS_RAWID AND CU.CLASS_KIND_CD = 'NC' ");
            query.append("\n\t           LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
            query.append("\n\t                WHERE SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND SP.ACADEMY_RAWID = '" + academy_rawid + "' ");

            if (!searchToDay.equals("") && !searchFromDay.equals("")) {
                query.append("\n\t\t          AND TO_CHAR(SP.START_DT,'YYYY-MM-DD') BETWEEN '" + searchFromDay + "' AND '" + searchToDay + "' /*수강기간 검색조건*/ "); // 수강기간
            }
            if (!call_type.equals("")) {
                query.append("\n\t\t\t\t  AND SP.CALL_TYPE_CD = '" + call_type + "' /* 수강유형 검색조건*/ ");
            }

            query.append("\n\t             ) A, ");
            query.append("\n\t    ( ");
            query.append("\n\t   SELECT RAWID, SCALL_TIME_TRX_RAWID, USER_RAWID, ");
            query.append("\n\t        CASE WHEN  CALL_DT <= SYSDATE AND ABSENT_YN = 'Y' THEN '결석' ");
            query.append("\n\t             WHEN  CALL_DT <= SYSDATE AND CALL_YN = 'Y' THEN '출석' ");
            query.append("\n\t             ELSE '' ");
            query.append("\n\t              END PRESENCE_TXT, ");
            query.append("\n\t         WRITING_YN,  ");
            query.append("\n\t\t\tREPLACE(STREAM_URL, 'mms://vod.example/call_video/', 'http://vod.example:8050/') ");
            query.append("\n \t\t\tSTREAM_URL ,CALL_DT, CHANGE_YN,CALL_TIME_B, ");
            query.append("\n\t        CASE WHEN WRITING_YN='N' THEN 'WRITE' ");
            query.append("\n\t             WHEN WRITING_YN='Y' AND (WRITE_CHECK_CD IS NULL OR WRITE_CHECK_CD != '2E') THEN 'WAIT' ");
            query.append("\n\t             WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'N' THEN 'REWRITE' ");
            query.append("\n\t             WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'Y' THEN 'END' ");
            query.append("\n\t             ELSE '' END WRITING_STATUS, ");
            query.append("\n\t        CASE WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE <  ADD_MONTHS(TO_DATE(CALL_DT),2) THEN '재생' ");
            query.append("\n\t             WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE >  ADD_MONTHS(TO_DATE(CALL_DT),2)  THEN '만료' ELSE '' END VOD_TXT, ");
            query.append("\n\t        CALL_TYPE_CD, PHONE, DAY_TUTOR_NAME ");
            query.append("\n\t   FROM ( ");
            query.append("\n\t       SELECT SP.RAWID, ST.SCALL_PAY_TRX_RAWID,ST.RAWID SCALL_TIME_TRX_RAWID,ST.SCALL_TIME_TIMEID,TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, ST.CALL_YN, ST.CHANGE_YN, SU.USER_RAWID, STS.CALL_DESC, STS.WRITING_YN, ");
            query.append("\n \t                         STS.STREAM_URL,SD.CALL_DT CHANG_CALL_DT,STS.WRITING_TITLE,STS.WRITING, CM.DESCRIPTION||STM.HOUR_CD||':'||STM.MINUTE_CD CALL_TIME_B, ");
            query.append("\n\t                         STS.WRITE_FINISH_YN ,STS.WRITE_CHECK_CD, ");
            query.append("\n\t                         SP.CALL_TYPE_CD, ");
            query.append("\n\t                         CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
            query.append("\n\t                              WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
            query.append("\n\t                              ELSE SP.EMERGENCY_NUMBER END PHONE, STU.NAME DAY_TUTOR_NAME, STS.ABSENT_YN ");
            query.append("\n\t                    FROM SCALL_TIME_TRX ST ");
            query.append("\n\t              INNER JOIN SCALL_TUTOR_MST STU ON ST.SCALL_TUTOR_RAWID = STU.RAWID ");
            query.append("\n\t              INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID AND BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
            query.append("\n\t              INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =ST.SCALL_TIME_TIMEID ");
            query.append("\n\t              INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD ");
            query.append("\n\t              INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID= SP.RAWID ");
            query.append("\n\t               LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID AND STS.USER_RAWID = SU.USER_RAWID AND STS.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
            query.append("\n\t               LEFT JOIN SCALL_DEL_TIME_TRX SD ON SD.SCALL_TIME_TRX_RAWID=ST.RAWID  AND SD.START_YN = 'Y' ");
            query.append("\n\t                  WHERE ST.START_YN = 'Y' ");
            query.append("\n\t        ) ");
            query.append("\n\t )B, ");
            query.append("\n          (");
            query.append(new_query(req, user_rawid, user_type, "day_avg"));
            query.append("\n          ) C /*일평균*/");
            query.append("\n           WHERE A.RAWID=B.RAWID AND A.USER_RAWID=B.USER_RAWID "); // 출석, 결석만 나오게
            query.append("\n             AND B.CALL_DT < SYSDATE AND B.PRESENCE_TXT IN ('출석','결석') ");
            query.append("\n\t\t\t AND A.RAWID=C.RAWID(+) AND A.USER_RAWID=C.USER_RAWID(+) AND B.SCALL_TIME_TRX_RAWID=C.SCALL_TIME_TRX_RAWID");

            if (!search_writing_status.equals("")) {
                query.append("\n\tAND WRITING_STATUS = '" + search_writing_status + "' ");
            }
            if (!search_class.equals("")) {
                search_value = search_class;
                search_key = "class_nm";
            }
            if (!search_user.equals("")) {
                search_value = search_user;
                search_key = "user_nm";
            }
            if (!search_value.equals("")) {
                if (search_key.equals("user_nm")) {
                    query.append("\n\t\t\tAND TRIM(A.USER_NAME) LIKE '" + search_value + "%' ");
                } else if (search_key.equals("class_nm")) {
                    query.append("\n\t\t\tAND TRIM(A.CLASS_NAME) LIKE '" + search_value + "%' ");
                }
            }
            if (!status.equals("")) {
                query.append("\n\t\t AND STATUS = '" + status + "' /*수강상태 검색조건*/ "); // 수강상태 검색조건
            }

            query.append("\n  ) A ");
            query.append("\n\tORDER BY " + sort);
        }

        return query;
    }

}
