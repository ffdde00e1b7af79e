<%@ page contentType="text/html; charset=utf-8" %><%-- 새 LMS 로 로그인 (loginLink new2014): 로그인 뒤 화면과 같다 --%>
<%@ include file="/common/login.jsp" %>
