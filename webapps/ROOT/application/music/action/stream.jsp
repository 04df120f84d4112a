<%@ page import="java.io.*,cyranex.music.*" %><%--
	Plays a music of the library by its id: stream.jsp?file=<id>.<extension> sends the file
	at its absolute path (shortcuts, playlist entries, iTunes tracks).
--%><%
	String file = request.getParameter("file");
	Music music = file == null ? null : MusicServer.getInstance().getMusic(file.lastIndexOf(".") < 0 ? file : file.substring(0, file.lastIndexOf(".")));
	File f = music == null ? null : new File(music.getAbsolutePath());
	if (f == null || !f.isFile()) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	if (application.getMimeType(f.getName()) != null)
		response.setContentType(application.getMimeType(f.getName()));
	response.setContentLength((int) f.length());
	InputStream in = new FileInputStream(f);
	OutputStream os = response.getOutputStream();
	byte[] buf = new byte[8192];
	for (int n; (n = in.read(buf)) > 0;)
		os.write(buf, 0, n);
	in.close();
%>