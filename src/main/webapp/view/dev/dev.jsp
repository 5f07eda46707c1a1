<!doctype html>
<html>
<head><title>Dev</title></head>
<body>
<h1>Dev</h1>
<ul>
  <li><a href="<%= request.getContextPath() %>/dev?taskId=classes">Classes</a></li>
  <li><a href="<%= request.getContextPath() %>/dev?taskId=compileAllJSPs">Compile all JSPs</a></li>
  <li><a href="<%= request.getContextPath() %>/dev/logout">Log out</a></li>
</ul>
</body>
</html>
