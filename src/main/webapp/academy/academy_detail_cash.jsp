<%@ page contentType="text/html; charset=utf-8" %><% request.setAttribute("record_name", request.getAttribute("record_name1")); %><%@ include file="/common/attrs.jspf" %><%
GarveTec.Base.DBAPI.DBHandler.DAS2 das = (GarveTec.Base.DBAPI.DBHandler.DAS2) request.getAttribute("record");
String job2 = (String) request.getAttribute("record_name2");
if (das != null && job2 != null) {
	out.println("<table border=\"1\" id=\"" + job2 + "\">");
	while (das.next(job2)) out.println("<tr><td>" + das.getRecord(job2) + "</td></tr>");
	out.println("</table>");
}
%>
