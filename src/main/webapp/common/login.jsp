<%@ page contentType="text/html; charset=utf-8" %><%-- 로그인(세션 만들기) 뒤: 오류면 알리고, 반 배정이 안 된 학생이 있으면 그 창을 띄운 뒤 메인으로 --%>
<% Object error = request.getAttribute("ERROR_MSG"); Object noClass = request.getAttribute("chk_no_class"); %>
<html><body>
<p class="result"><%= error == null ? "로그인: " + session.getAttribute("user_type") + " " + session.getAttribute("user_id") : error %></p>
<script>
<% if (error != null) { %>alert("<%= String.valueOf(error).replace("\"", "\\\"") %>");
<% } else if (noClass instanceof java.util.List && !((java.util.List<?>) noClass).isEmpty()) { %>window.open("/common/no_Class_action.sme?method=no_class", "noClass", "width=700, height=500");
<% } %>top.location.href = "/";
</script>
</body></html>
