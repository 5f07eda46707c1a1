<%@ page import="com.calderen.database.manager.ClassManager, java.util.Map" %>
<!doctype html>
<html>
<head><title>Classes</title></head>
<body>
<h1>Classes</h1>
<table>
<% for (Map.Entry<String, Class<?>> entry : ClassManager.classMap.entrySet()) { %>
  <tr><td><%= entry.getKey() %></td><td><%= entry.getValue().getName() %></td></tr>
<% } %>
</table>
</body>
</html>
