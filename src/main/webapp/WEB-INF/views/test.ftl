<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${BASE_HREF}">
<title>test</title>
</head>
<body>
<table>
<tr><th>username</th><th>pwd</th></tr>
<#list list as user>
<tr><td>${user.username}</td><td>${user.pwd}</td></tr>
</#list>
</table>
</body>
</html>
