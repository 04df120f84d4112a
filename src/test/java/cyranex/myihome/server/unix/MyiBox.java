package cyranex.myihome.server.unix;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A myiBox for the discovery test, run in the test's network namespace:
 * MyiBox address port mac. It announces itself by SSDP, as the box does, and prints the
 * request the server then makes to its description.xml ("none" after ten seconds).
 */
public class MyiBox {
	public static void main(String[] args) throws Exception {
		// The one-element array is both the lock and the slot the handler thread fills.
		final String[] request = new String[1];
		HttpServer http = HttpServer.create(new InetSocketAddress(args[0], Integer.parseInt(args[1])), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				synchronized (request) {
					request[0] = exchange.getRequestURI().toString();
					request.notifyAll();
				}
				// A length of -1 sends the headers with no body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		http.start();
		String packet = "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n"
				+ "LOCATION: http://" + args[0] + ":" + args[1] + "/description.xml\r\n"
				+ "NT: upnp:rootdevice\r\nNTS: ssdp:alive\r\nUSN: uuid:myiBoxUPnP::upnp:rootdevice\r\n"
				+ "ETHERNET: " + args[2] + "\r\n\r\n";
		MulticastSocket socket = new MulticastSocket();
		// Sends from the interface that owns args[0], so the NOTIFY leaves through the namespace's
		// link.
		socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName(args[0])));
		long end = System.currentTimeMillis() + 10000;
		synchronized (request) {
			// The NOTIFY is repeated every second until a request arrives or 10 s pass. wait
			// releases the lock, so the handler can set the slot.
			while (request[0] == null && System.currentTimeMillis() < end) {
				byte[] data = packet.getBytes("US-ASCII");
				socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 1900));
				request.wait(1000);
			}
		}
		System.out.println(request[0] == null ? "none" : request[0]);
		http.stop(0);
		System.exit(0);
	}
}
