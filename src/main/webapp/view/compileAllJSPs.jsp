<%@ page import="com.calderen.mail.util.HttpUtil, java.util.ArrayList, java.util.List, java.util.Set, java.util.TreeSet" %>
<%!
   // Adds the path of every JSP under path, in name order
   private void findJsps(ServletContext application, String path, List<String> jsps)
   {
      Set<String> paths = application.getResourcePaths(path);
      if (paths == null) return;
      for (String p : new TreeSet<String>(paths))
      {
         if (p.endsWith("/")) findJsps(application, p, jsps);
         else if (p.endsWith(".jsp")) jsps.add(p);
      }
   }
%>
<%
   List<String> jsps = new ArrayList<String>();
   findJsps(application, "/", jsps);
   String contextUrl = (String) application.getAttribute("contextUrl");
%>
<!doctype html>
<html>
<head><title>Compile all JSPs</title></head>
<body>
<h1>Compile all JSPs</h1>
<table>
<% for (String jsp : jsps) { %>
  <tr><td><%= jsp %></td><td><%= HttpUtil.getRequestString(contextUrl + jsp + "?jsp_precompile") != null ? "compiled" : "failed" %></td></tr>
<% } %>
</table>
</body>
</html>
