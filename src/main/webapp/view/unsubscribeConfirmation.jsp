<!doctype html>
<html>
<head><title>Unsubscribed</title></head>
<body>
<p>You are unsubscribed from updates.</p>
</body>
</html>
