package cyranex.myihome.mac;

import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;

/**
 * Announces the server by Rendezvous (Bonjour): an "_http._tcp" service named after the
 * computer, on the server's port, on this machine's interface.
 *
 */
public class RendezvousServer {
	public static final String SERVICE_TYPE = "_http._tcp.local.";
	private static Log log = LogFactory.getLog(RendezvousServer.class);
	private JmDNS jmdns;

	public void start() {
		try {
			Config config = ConfigLoader.getConfig();
			jmdns = JmDNS.create(InetAddress.getLocalHost());
			jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, config.getComputerName(), config.getPort(), "path=/"));
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[start()]", e);
			}
		}
	}
}
