<%@ page contentType="text/html; charset=utf-8" %><%@ include file="/common/attrs.jspf" %>
