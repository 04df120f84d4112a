<%@ page contentType="text/html; charset=UTF-8" import="java.io.File,java.net.URLEncoder,java.util.*,cyranex.music.*,cyranex.video.*,cyranex.photo.*,cyranex.myihome.CustomApp,cyranex.myihome.server.TomcatServer" %>
<%--
	The ROOT page: what the server publishes in the ROOT context (musicServer, videoServer,
	photoServer, themename, language) and the services, with links into the media contexts.
--%>
<%
	MusicServer musicServer = (MusicServer) application.getAttribute("musicServer");
	VideoServer videoServer = (VideoServer) application.getAttribute("videoServer");
	PhotoServer photoServer = (PhotoServer) application.getAttribute("photoServer");
	List list;
	// a photo is shown through its export, sized for the screen: index.jsp?photo=<id>
	if (request.getParameter("photo") != null) {
		Photo photo = photoServer == null ? null : photoServer.getPhoto(request.getParameter("photo"));
		if (photo == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String export = photoServer.getExportPath() + "/" + photo.getPath();
		if (!new File(export).exists())
			photoServer.convertPhoto(photo.getAbsolutePath(), export);
		response.sendRedirect("/photo/export/" + photo.getPath());
		return;
	}
%><%!
	/** The link of an item: its path where that is a URL already (UPnP AV), else the page given. */
	static String link(String path, String page) {
		return path.indexOf("://") > 0 ? path : page;
	}

	/** The link of a video: a shortcut plays through the stream page. */
	static String link(Video v) {
		return link(v.getPath(), v.isShortcut() ? v.getPlayShortcutPath() : "/" + v.getPath());
	}

	/** The thumbnails of photos, each linked to its export. */
	static String thumbnails(List photos) throws java.io.UnsupportedEncodingException {
		StringBuffer html = new StringBuffer();
		for (int j = 0; j < photos.size(); j++) {
			Photo p = (Photo) photos.get(j);
			html.append("\t<a href=\"" + link(p.getPath(), "/index.jsp?photo=" + URLEncoder.encode(p.getId(), "UTF-8")) + "\"><img src=\"" + p.getThumbnailPath() + "\" alt=\"" + p.getTitle() + "\"></a>\n");
		}
		return html.toString();
	}
%>
<html>
<head>
<title>myiHome</title>
<link rel="stylesheet" type="text/css" href="/theme/<%= application.getAttribute("themename") %>/theme.css">
</head>
<body>
<h1>myiHome</h1>
<p>Theme: <%= application.getAttribute("themename") %>, language: <%= application.getAttribute("language") %></p>

<h2>Music</h2>
<% if (musicServer != null) { %>
<ul>
<% list = musicServer.getSortedMusicCategories(); for (int i = 0; i < list.size(); i++) { MusicCategory c = (MusicCategory) list.get(i); %>
	<li><%= c.getTitle() %> (<%= c.getMusics().size() %>)</li>
<% } %>
</ul>
<ul>
<% list = musicServer.getSortedMusics(); for (int i = 0; i < list.size(); i++) { Music m = (Music) list.get(i); %>
	<li><a href="<%= link(m.getPath(), m.isShortcut() ? m.getPlayShortcutPath() : "/" + m.getPath()) %>"><%= m.getTitle() %></a> - <%= m.getArtist() %> - <%= m.getAlbumName() %> - <%= m.getGenre() %></li>
<% } %>
</ul>
<% } %>

<h2>Video</h2>
<% if (videoServer != null) { %>
<ul>
<% list = videoServer.getSortedVideoCategories(); for (int i = 0; i < list.size(); i++) { VideoCategory c = (VideoCategory) list.get(i); List videos = c.getVideos(true); %>
	<li><%= c.getTitle() %> (<%= videos.size() %>)
	<ul>
<% for (int j = 0; j < videos.size(); j++) { Video v = (Video) videos.get(j); %>
		<li><a href="<%= link(v) %>"><%= v.getTitle() %></a> (<%= v.getExtension() %>)</li>
<% } %>
	</ul></li>
<% } %>
</ul>
<ul>
<% list = videoServer.getSortedVideos(); for (int i = 0; i < list.size(); i++) { Video v = (Video) list.get(i); %>
	<li><a href="<%= link(v) %>"><%= v.getTitle() %></a> (<%= v.getExtension() %>)</li>
<% } %>
</ul>
<% } %>

<h2>Photo</h2>
<% if (photoServer != null) { %>
<% list = photoServer.getSortedPhotoCategories(); boolean folders = false; for (int i = 0; i < list.size(); i++) folders |= !((PhotoCategory) list.get(i)).isUPnPAVFolder(); %>
<% if (!folders) { %>
<p>
<%= thumbnails(photoServer.getPhotoCategory("main").getSortedPhotos()) %></p>
<% } %>
<% for (int i = 0; i < list.size(); i++) { PhotoCategory c = (PhotoCategory) list.get(i); %>
<h3><%= c.getTitle() %></h3>
<p>
<%= thumbnails(c.getPhotos(true)) %></p>
<% } %>
<% } %>

<h2>Services</h2>
<ul>
<% list = TomcatServer.getServices(); for (int i = 0; i < list.size(); i++) { CustomApp ca = (CustomApp) list.get(i); %>
	<li><a href="/<%= ca.getPath().replaceAll("%2F", "/") %>/page/index.<%= ca.getIndexFile() %>"><%= ca.getTitle() %></a></li>
<% } %>
</ul>
</body>
</html>
