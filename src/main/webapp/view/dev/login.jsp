<!doctype html>
<html>
<head><title>Log in</title></head>
<body>
<h1>Log in</h1>
<form method="post" action="<%= request.getContextPath() %>/dev/login">
  <p><label>Username <input type="text" name="username"></label></p>
  <p><label>Password <input type="password" name="password"></label></p>
  <p><input type="submit" value="Log in"></p>
</form>
</body>
</html>
