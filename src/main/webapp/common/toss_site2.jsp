<%@ page contentType="text/html; charset=utf-8" %><%-- 시연 학원 로그인(member.LoginAction_Demo) 뒤: 로그인 뒤 화면과 같다 --%>
<%@ include file="/common/login.jsp" %>
