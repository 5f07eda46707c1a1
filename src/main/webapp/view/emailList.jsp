<%@ page import="java.util.List, org.apache.commons.lang.StringEscapeUtils" %>
<!doctype html>
<html>
<head><title>Email list</title></head>
<body>
<ul>
<% for (String email : (List<String>) request.getAttribute("emailList")) { %>
  <li><%= StringEscapeUtils.escapeHtml(email) %></li>
<% } %>
</ul>
</body>
</html>
