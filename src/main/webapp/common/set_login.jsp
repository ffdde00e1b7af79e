<%@ page contentType="text/html; charset=utf-8" %><%-- 사용자의 서버에서: 넘겨받은 로그인 정보로 세션을 만든다 (member.LoginAction) --%>
<% request.setCharacterEncoding("utf-8"); %>
<html><body onload="document.login.submit()">
<form name="login" method="post" action="/member/LoginAction.sme">
<% for (String name : new String[] {"user_type", "loginInfo", "loginLink", "autologin", "idsave"}) { String value = request.getParameter(name); %>
<input type="hidden" name="<%= name %>" value="<%= value == null ? "" : value.replace("\"", "&quot;") %>">
<% } %>
</form>
</body></html>
