<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<body>
<p>${msg}</p>
<p><a href="${logout}">退出登录</a></p>
</body>
</html>
