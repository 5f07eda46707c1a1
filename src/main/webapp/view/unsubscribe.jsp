<% String action = "unsubscribe", title = "Unsubscribe"; %>
<%@ include file="subscribeForm.jspf" %>
