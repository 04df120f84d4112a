<%@ page import="java.io.*,cyranex.video.*" %><%--
	Plays a video of the library by its id: stream.jsp?file=<id>.<extension> sends the file
	at its absolute path (shortcuts).
--%><%
	String file = request.getParameter("file");
	Video video = file == null ? null : VideoServer.getInstance().getVideo(file.lastIndexOf(".") < 0 ? file : file.substring(0, file.lastIndexOf(".")));
	File f = video == null ? null : new File(video.getAbsolutePath());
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