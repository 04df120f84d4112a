<%@ page import="java.io.*,cyranex.video.*" %><%--
	Plays a video of the library by its id: stream.jsp?file=<id>.<extension> sends the file
	at its absolute path (shortcuts).
--%><%
	String file = request.getParameter("file");
	Video video = file == null ? null : VideoServer.getInstance().getVideo(file.lastIndexOf(".") < 0 ? file : file.substring(0, file.lastIndexOf(".")));
	File f = video == null ? null : new File(video.getAbsolutePath());
%><%@ include file="/WEB-INF/send.jspf" %>