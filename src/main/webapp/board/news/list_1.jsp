<%@ page contentType="text/html; charset=utf-8" %><% request.setAttribute("record_name", request.getAttribute("jobName")); %><%@ include file="/common/attrs.jspf" %>
