<%@ page import="java.io.*,cyranex.music.*" %><%--
	Plays a music of the library by its id: stream.jsp?file=<id>.<extension> sends the file
	at its absolute path (shortcuts, playlist entries, iTunes tracks).
--%><%
	String file = request.getParameter("file");
	Music music = file == null ? null : MusicServer.getInstance().getMusic(file.lastIndexOf(".") < 0 ? file : file.substring(0, file.lastIndexOf(".")));
	File f = music == null ? null : new File(music.getAbsolutePath());
%><%@ include file="/WEB-INF/send.jspf" %>