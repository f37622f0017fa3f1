<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<body>
<p>欢迎，员工 ${sessionScope.emp_no}(域 ${sessionScope.domain_no})</p>
</body>
</html>
