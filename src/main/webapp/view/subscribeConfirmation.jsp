<!doctype html>
<html>
<head><title>Subscribed</title></head>
<body>
<p>You are subscribed to updates.</p>
</body>
</html>
