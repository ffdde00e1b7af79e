<%@ page contentType="text/html; charset=utf-8" %><html><body>
<%@ include file="/common/attrs.jspf" %>
</body></html>
