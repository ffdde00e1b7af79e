<%@ page contentType="text/html; charset=utf-8" %><%@ include file="/common/msg.jspf" %><html><body>
<p class="result"><%= request.getAttribute("RESULT_MSG") %></p>
<script>alert("<%= String.valueOf(request.getAttribute("RESULT_MSG")).replace("\"", "\\\"") %>");<% if (location != null) { %> top.location.href = "<%= location %>";<% } %></script>
</body></html>
