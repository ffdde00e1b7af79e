<%@ page contentType="text/html; charset=utf-8" %><html><body>
<% if (request.getAttribute("ERROR_MSG") != null) { %><p class="error"><%= request.getAttribute("ERROR_MSG") %></p><% } %>
<% if ("P".equals(session.getAttribute("user_type"))) { %>
<p class="login"><%= session.getAttribute("name") %> (<%= session.getAttribute("code") %>)</p>
<a href="/partner/PartnerReport.sme?method=currentResult">이번 달 시리즈 사용</a>
<% } else { %>
<form method="post" action="/partner/PartnerLoginAction.sme">
아이디 <input type="text" name="user_id"> 비밀번호 <input type="password" name="passwd"> <input type="submit" value="로그인">
</form>
<% } %>
</body></html>
