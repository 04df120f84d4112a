/*
 * Serves a minimal UPnP AV media server on loopback for the tests, on a UDP socket and an HTTP
 * server that both take free ports. The socket's thread answers each M-SEARCH with a LOCATION
 * pointing at /desc.xml. That description names /cd.xml as the ContentDirectory SCPD and /control
 * for SOAP calls. Browse on /control returns DIDL-Lite for object ids 0 to 3 and a 701 fault for
 * any other, and every item's URL leads back to /media/ on the same server. The constructor starts
 * both endpoints and stop closes them.
 */
package cyranex.myihome.upnpav;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A small UPnP AV media server on 127.0.0.1 for the tests: it answers M-SEARCH, serves its
 * description and ContentDirectory SCPD, answers Browse (containers Music, Video, Pictures,
 * each with one item; error 701 for any other object) and serves the items' bytes.
 */
public class TestMediaServer implements HttpHandler {
	DatagramSocket ssdp;
	HttpServer http;

	public TestMediaServer() throws Exception {
		// Port 0 lets the system pick a free port, which url reads back, so the HTTP server starts
		// before the search thread can build an answer.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
		http.start();
		// The socket binds to loopback only; clients reach it through the port that ssdpPort
		// reports.
		ssdp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[2048];
				// The loop ends once stop closes the socket: the blocked receive throws, the empty
				// catch swallows it, and isClosed then ends the loop.
				while (!ssdp.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						ssdp.receive(p);
						// Only the received length is decoded, since buf is reused and may still
						// hold bytes from a longer earlier packet.
						if (new String(p.getData(), 0, p.getLength()).startsWith("M-SEARCH")) {
							byte[] answer = ("HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\nUSN: uuid:test-media::upnp:rootdevice\r\n"
									+ "LOCATION: " + url("/desc.xml") + "\r\n\r\n").getBytes();
							// The answer goes unicast back to the sender's address and port, as an
							// HTTP-style response carrying ST, USN and LOCATION.
							ssdp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
						}
					} catch (Exception e) {
					}
				}
			}
		};
		// As a daemon thread it never keeps the JVM running after the tests end.
		t.setDaemon(true);
		t.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	public int ssdpPort() {
		return ssdp.getLocalPort();
	}

	public void stop() {
		ssdp.close();
		http.stop(0);
	}

	static String didl(String body) {
		return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
				+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" + body + "</DIDL-Lite>";
	}

	String item(String id, String title, String protection) {
		return "<item id=\"" + id + "\" parentID=\"0\"><dc:title>" + title + "</dc:title><res protocolInfo=\"http-get:*:*:*\""
				+ (protection == null ? "" : " protection=\"" + protection + "\"") + ">" + url("/media/" + title) + "</res></item>";
	}

	public void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream req = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The whole request body is read before any answer is sent, until read returns -1.
		while ((n = in.read(buf)) > 0)
			req.write(buf, 0, n);
		int status = 200;
		String body;
		if (path.equals("/desc.xml")) {
			body = "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
					+ "<friendlyName>Test Media</friendlyName><UDN>uuid:test-media</UDN><serviceList><service>"
					+ "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
					+ "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId><SCPDURL>/cd.xml</SCPDURL>"
					+ "<controlURL>/control</controlURL><eventSubURL>/events</eventSubURL></service></serviceList></device></root>";
		} else if (path.equals("/cd.xml")) {
			StringBuffer args = new StringBuffer();
			String[] in_ = { "ObjectID", "BrowseFlag", "Filter", "StartingIndex", "RequestedCount", "SortCriteria" };
			for (int i = 0; i < in_.length; i++)
				args.append("<argument><name>").append(in_[i]).append("</name><direction>in</direction></argument>");
			String[] out = { "Result", "NumberReturned", "TotalMatches", "UpdateID" };
			for (int i = 0; i < out.length; i++)
				args.append("<argument><name>").append(out[i]).append("</name><direction>out</direction></argument>");
			body = "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList><action><name>Browse</name><argumentList>"
					+ args + "</argumentList></action></actionList></scpd>";
		} else if (path.equals("/control")) {
			String soap = req.toString("UTF-8");
			// The id lies between the tags, and 10 is the length of "<ObjectID>"; a request
			// without those tags throws here.
			String id = soap.substring(soap.indexOf("<ObjectID>") + 10, soap.indexOf("</ObjectID>"));
			String result = null;
			// The tree: 0 holds containers 1, 2 and 3; 1 holds container 11 and two items, the
			// second with a protection attribute; 2 and 3 hold one item each.
			if (id.equals("0"))
				result = didl("<container id=\"1\" parentID=\"0\"><dc:title>Music</dc:title></container>"
						+ "<container id=\"2\" parentID=\"0\"><dc:title>Video</dc:title></container>"
						+ "<container id=\"3\" parentID=\"0\"><dc:title>Pictures</dc:title></container>");
			else if (id.equals("1"))
				result = didl("<container id=\"11\" parentID=\"1\"><dc:title>Albums</dc:title></container>" + item("12", "song.mp3", null)
						+ item("13", "locked.wma", "Microsoft WM DRM"));
			else if (id.equals("2"))
				result = didl(item("21", "film.avi", null));
			else if (id.equals("3"))
				result = didl(item("31", "pic.jpg", null));
			// Any other id gets status 500 with UPnP error 701.
			if (result == null) {
				status = 500;
				body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
						+ "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
						+ "<errorCode>701</errorCode><errorDescription>No such object</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>";
			} else {
				body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
						+ "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>"
						+ result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						+ "</Result><NumberReturned>1</NumberReturned><TotalMatches>1</TotalMatches><UpdateID>1</UpdateID>"
						+ "</u:BrowseResponse></s:Body></s:Envelope>";
			}
		} else if (path.startsWith("/media/")) {
			// For example /media/song.mp3 answers "bytes of song.mp3", since substring(7) drops
			// "/media/".
			body = "bytes of " + path.substring(7);
		} else {
			status = 404;
			body = "";
		}
		// The length is taken from the UTF-8 bytes, not the chars; the 404 sends an empty body of
		// length 0.
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
