<!doctype html>
<html>
<head>
<title>Welcome to the cloud</title>
</head>
<body>
<p>Dear %#FIRST_NAME#% %#LAST_NAME#%,</p>
<p>Welcome, and thank you for subscribing to our updates.</p>
<p>If you wish to unsubscribe from future mailings, click <a href="<%= application.getAttribute("cloudUrl") %>/unsubscribe/%#USER_ID#%">here</a>.</p>
</body>
</html>
