<%@ page contentType="text/html; charset=utf-8" %><html><body>
<% String viewURL = request.getParameter("viewURL"); if (viewURL != null) { %><jsp:include page="<%= viewURL %>" /><% } %>
</body></html>
