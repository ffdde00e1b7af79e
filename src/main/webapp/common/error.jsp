<%@ page contentType="text/html; charset=utf-8" %><%@ include file="/common/msg.jspf" %><html><body>
<p class="error"><%= msg %></p>
<script><% if (!msg.isEmpty()) { %>alert("<%= msg.replace("\"", "\\\"") %>"); <% } %>history.back();</script>
</body></html>
