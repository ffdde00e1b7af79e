<%@ page contentType="text/html; charset=utf-8" %><%-- LMS 사이트로 보낸다 --%>
<html><body><script>top.location.href = "<%= request.getAttribute("redirectURL") %>";</script></body></html>
