<%@ page contentType="text/html; charset=utf-8" %><html><body>
<p class="result"><%= request.getAttribute("RESULT_MSG") %></p>
<script>alert("<%= String.valueOf(request.getAttribute("RESULT_MSG")).replace("\"", "\\\"") %>"); top.location.href = "<%= request.getAttribute("LOCATION") %>";</script>
</body></html>
