<%@ page contentType="text/html; charset=utf-8" %><html><body>
<p class="error"><%= request.getAttribute("ERROR_MSG") %></p>
<script>alert("<%= String.valueOf(request.getAttribute("ERROR_MSG")).replace("\"", "\\\"") %>"); location.href = "/mobile";</script>
</body></html>
