<%@ page import="com.calderen.mail.model.User, java.util.List, org.apache.commons.lang.StringEscapeUtils" %>
<!doctype html>
<html>
<head><title>User list</title></head>
<body>
<table>
  <tr><th>Id</th><th>First name</th><th>Last name</th><th>Email</th></tr>
<% for (User user : (List<User>) request.getAttribute("userList")) { %>
  <tr><td><%= user.getId() %></td><td><%= StringEscapeUtils.escapeHtml(user.getFirstName()) %></td><td><%= StringEscapeUtils.escapeHtml(user.getLastName()) %></td><td><%= StringEscapeUtils.escapeHtml(user.getEmail()) %></td></tr>
<% } %>
</table>
</body>
</html>
