<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="jj" uri="/jj-layout" %>
<jj:override name="title">First <%= 1 + 1 %></jj:override><jj:override name="title">Second</jj:override>
[${requestScope.__jsp_override__title}]
