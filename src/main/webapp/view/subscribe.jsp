<% String action = "subscribe", title = "Subscribe"; %>
<%@ include file="subscribeForm.jspf" %>
