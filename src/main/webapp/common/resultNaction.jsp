<%@ page contentType="text/html; charset=utf-8" %><html><body>
<p class="result"><%= request.getAttribute("RESULT_MSG") %></p>
<script>
<% if (request.getAttribute("RESULT_MSG") != null && !"".equals(request.getAttribute("RESULT_MSG"))) { %>alert("<%= String.valueOf(request.getAttribute("RESULT_MSG")).replace("\"", "\\\"") %>");<% } %>
<% if (request.getAttribute("LOCATION") != null) { %>location.href = "<%= request.getAttribute("LOCATION") %>";<% } %>
<%= request.getAttribute("ACTION") == null ? "" : request.getAttribute("ACTION") %>
</script>
</body></html>
