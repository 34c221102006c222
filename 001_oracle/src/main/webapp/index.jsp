<%-- The example applications under apps/ (AppsBrowser), each opened through the SdkTranscoder filter. --%>
<%@ page contentType="text/html; charset=UTF-8" import="oracle.wireless.sdk.util.AppsBrowser" %>
<html>
  <head><title>Applications</title></head>
  <body>
    <h1>Applications in <%= new AppsBrowser().getAbsolutePath() %></h1>
    <ul>
<% String[] apps = new AppsBrowser().getApplications();
   for (int i = 0; i < apps.length; i++) { %>
      <li><a href="apps/<%= apps[i] %>"><%= apps[i] %></a></li>
<% } %>
    </ul>
  </body>
</html>
