<%@ page contentType="text/html; charset=utf-8" %><%@ include file="/common/msg.jspf" %><html><body>
<p class="result"><%= msg %></p>
<script>
<% if (!msg.isEmpty()) { %>alert("<%= msg.replace("\"", "\\\"") %>");<% } %>
<% if (location != null) { %>location.href = "<%= location %>";<% } %>
<%= request.getAttribute("ACTION") == null ? "" : request.getAttribute("ACTION") %>
</script>
</body></html>
