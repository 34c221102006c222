<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//WAPFORUM//DTD XHTML Mobile 1.0//EN" "http://www.wapforum.org/DTD/xhtml-mobile10.dtd">
<!-- Example XHTML Mobile Profile page. -->
<html xmlns="http://www.w3.org/1999/xhtml">
  <head><title>News</title></head>
  <body>
    <h1>News</h1>
    <p>Sunny today.</p>
    <p><a href="index.xhtml">Home</a></p>
  </body>
</html>
