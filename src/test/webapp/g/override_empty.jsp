<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="jj" uri="/jj-layout" %>
<jj:override name="side"></jj:override><jj:override name="side">Second</jj:override>
[${requestScope.__jsp_override__side}]
