<%@ page contentType="text/html; charset=utf-8" %><%-- 1차 로그인(common.LoginAction) 뒤: 로그인 정보를 사용자의 서버(redirectURL: //서버/common/set_login.jsp)로 넘긴다 --%>
<html><body onload="document.toss.submit()">
<form name="toss" method="post" action="<%= request.getAttribute("redirectURL") %>" target="_top">
<% for (String name : new String[] {"user_type", "loginInfo", "loginLink", "autologin", "idsave", "newLMS"}) { Object value = request.getAttribute(name); %>
<input type="hidden" name="<%= name %>" value="<%= value == null ? "" : value %>">
<% } %>
</form>
</body></html>
