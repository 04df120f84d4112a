/*
 * Answers UPnP discovery traffic from a matching device on the local network by telling it this
 * server's host name, address and port. start schedules one daemon timer per non-loopback address,
 * each repeating UPnPTimerTask every 3000 ms. Each run joins the SSDP multicast group on that
 * address, blocks for one datagram, filters it by subnet, content and MAC policy, then sends an
 * HTTP GET back to the device's LOCATION URL. An exception in any run calls restart, which cancels
 * every timer in timerList and reschedules them all after 3000 ms.
 */
package cyranex.myihome.server.win;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.MACControl;
import cyranex.myihome.config.ConfigLoader;

public class UPnP {	
	private static Log log = LogFactory.getLog(UPnP.class);
	private static final int DELAY = 0;
	private static final int  PERIOD = 3000;

	/**
	 * Holds one Timer per scheduled address; stop cancels and clears them all, and start only
	 * appends.
	 */
	private ArrayList timerList = new ArrayList();
	
	static class UPnPTimerTask extends TimerTask {
		private NetworkInterface _nic = null;
		private InetAddress _inetaddress = null;
		private UPnP _upnp = null;
		
		public UPnPTimerTask(UPnP upnp, InetAddress inetaddress, NetworkInterface nic) {
			_nic = nic;
			_inetaddress = inetaddress;
			_upnp = upnp;
		}
		
		public UPnPTimerTask(UPnP upnp, InetAddress inetaddress) {
			_inetaddress = inetaddress;
			_upnp = upnp;
		}
		
		public void run() {
			String UPNP_HOST = "239.255.255.250";
			int UPNP_PORT = 1900;
			
			MulticastSocket mcastSocket = null;
			InetAddress group = null;
			
			try {
				String localhost = "127.0.0.1";
				String localhostname = "localhost";
				String myipaddreess = "";

				// The host name is URL-encoded because it travels as a query parameter; if the
				// local host lookup fails, the configured computer name, or "localhost", is used.
				try {
					InetAddress localip = InetAddress.getLocalHost();
					localhostname = URLEncoder.encode(localip.getHostName());
				} catch (Exception e) {
					if (log.isErrorEnabled())
						log.error("[run()]", e);	
					localhostname = getHostName();
				}
				
				group = InetAddress.getByName(UPNP_HOST);
				mcastSocket = new MulticastSocket(UPNP_PORT);

				mcastSocket.setReuseAddress(true);

				mcastSocket.setInterface(_inetaddress);
				myipaddreess = _inetaddress.getHostAddress();
				
				mcastSocket.joinGroup(group);
			
				if (log.isInfoEnabled())
					log.info("Join multicast group at " + UPNP_HOST + ", port "
							+ UPNP_PORT + " for nic : "
							+ myipaddreess);

				byte[] buf = new byte[1024];
				DatagramPacket recv = new DatagramPacket(buf, buf.length);

				// Blocks until one datagram arrives; anything beyond 1024 bytes is cut off.
				mcastSocket.receive(recv);

				byte[] data = null;
				String recvstr = null;

				boolean authenticated = false;

				try {
					// Check to see whether request is on the same LAN
					
					String remoteAddr = recv.getAddress().getHostAddress();
					String remoteSubnet = remoteAddr.substring(0, remoteAddr.lastIndexOf("."));
					String remoteSubnetA = remoteSubnet.substring(0, remoteSubnet.lastIndexOf("."));
					
					String myIPAddr = myipaddreess.substring(0, myipaddreess
							.lastIndexOf("."));
					String mySubnet = myIPAddr.substring(0, myIPAddr.lastIndexOf("."));
					
					// we need to be able to detect ZC IP's so we obtain the first 2 sections of the remoteSubnet string
					// and see if they are in the range 169.254.x.x
					
					if (myIPAddr.equals(remoteSubnet)) {
						authenticated = true;
					} else {
						if (mySubnet.equals(remoteSubnetA) && mySubnet.startsWith("169.254"))
							authenticated = true;
					}

				} catch (Exception e) {

				}

				if (recv.getLength() > 0 && authenticated) {
					recvstr = new String(recv.getData(), 0, recv.getLength());

					// Only messages naming both uuid:myiBoxUPnP and description.xml, each after
					// the first character, are answered.
					if (recvstr.indexOf("uuid:myiBoxUPnP") > 0 && recvstr.indexOf("description.xml") > 0) {

						if (log.isInfoEnabled())
							log.info("[run()] recvstr = " + recvstr);

						String mean = "";
						String data2;
						int serverport = 8000;

						String mac = "";

						try {
							// Takes 17 characters starting one past the end of "ETHERNET:", the
							// length of a MAC written as six colon-separated pairs; on failure mac
							// stays empty.
							mac = recvstr.substring(recvstr
									.indexOf("ETHERNET:") + 10, recvstr
									.indexOf("ETHERNET:") + 27);
							mac = mac.toUpperCase();
						} catch (Exception e) {
						}

						boolean pass = false;

						// The MAC check applies only when MAC control is both supported and
						// enabled; otherwise every sender passes.
						if (MACControl.isSupported()) {
							if (MACControl.isEnabled()) {
								if (MACControl.isAuthorised(mac)) {
									pass = true;
								}
							} else {
								pass = true;
							}
						} else {
							pass = true;
						}

						if (log.isInfoEnabled()) {
							log.info("[run()] MAC = " + mac);
							log.info("[run()] MACControl passed = " + pass); 
						}
						
						if (pass) {
							int iIndex;

							// Cuts the LOCATION value, skipping the label and one following
							// character, up to and including description.xml (15 characters), so
							// the query string below can be appended.
							iIndex = recvstr.indexOf("LOCATION:");
							mean = recvstr.substring(iIndex + 10, recvstr
									.indexOf("description.xml") + 15);

							serverport = 8000;
							try {
								// Falls back to 8000, the embedded server's connector port, if the
								// configured port cannot be read.
								serverport = ConfigLoader.getConfig().getPort();
							} catch (Exception e) {
							}

							data2 = "?POSTSyabasiBoxURLpeername="
									+ localhostname + "&peeraddr=" + myipaddreess
									+ ":" + serverport + "&";

							if (log.isInfoEnabled()) 
								log.info("[run()] Data sent to ibox = "
									+ data2);

							// random delay taken from three digits of a random fraction
							double millis = new Random(System.currentTimeMillis())
									.nextDouble();
							// Sleeps 0–999 ms taken from three decimal digits of a random
							// fraction: 0.4271 gives "427", a 427 ms wait.
							Thread.sleep(Long.parseLong(Double.toString(millis)
									.substring(2, 5)));

							UPnPResponse response = new UPnPResponse();
							response.setDestination(mean + data2);
							// run is called directly, so the HTTP request executes on this timer
							// thread before the socket is closed.
							response.run();
						}
					}
				}
				data = null;
				recv = null;
				mcastSocket.leaveGroup(group);

				mcastSocket.close();
				mcastSocket = null;
			} catch (Exception ex) {
				if (log.isErrorEnabled())
					log.error("[run()]", ex);
				if (mcastSocket != null)
					mcastSocket.close();
				// Any failure rebuilds every timer, not just this one, with the first run 3000 ms
				// later.
				_upnp.restart();
			}
		}
		
		private String getHostName() {
			try {
				return ConfigLoader.getConfig().getComputerName();
			} catch (Exception e) {
				return "localhost";
			}
		}
	}
	
	public void start() {
		start(DELAY);
	}
	
	/**
	 * delay is the wait before each timer's first run: 0 from start, 3000 ms from restart.
	 */
	private void start(long delay) {
		try {  
			List networkInterfaces = getNetworkInterfaces();
			
			for (int i=0; i<networkInterfaces.size(); i++) {
				NetworkInterface nic = 
					(NetworkInterface) networkInterfaces.get(i);
				
				Enumeration addresses = nic.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress inetaddress = (InetAddress) addresses.nextElement();
					
					if (log.isInfoEnabled())
						log.info("IP address detected : " + inetaddress.getHostAddress());
					
					// Loopback addresses are skipped; each remaining address gets its own daemon
					// timer, which does not keep the JVM alive.
					if (!inetaddress.isLoopbackAddress()) {					
						if (log.isInfoEnabled())
							log.info("Setup timer no : " + i + " for " + inetaddress.getHostAddress());
						
						Timer timer = new Timer(true);
						timer.schedule(new UPnPTimerTask(this, inetaddress, nic),
										delay, PERIOD);
						timerList.add(timer);
					}
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("start()" + e);
		}
	}
	
	public void stop() {
		int size = timerList.size();
		
		// A failure cancelling one timer is logged and the rest are still cancelled before the
		// list is cleared.
		for (int i=0; i<size; i++) {
			try { 
				Timer timer = (Timer) timerList.get(i);
				timer.cancel();
			} catch (Exception e) {
				if (log.isErrorEnabled())
					log.error("[stop()]", e);
			}
		}
		timerList.clear();
	}
	
	public void restart() {
		stop();
		start(PERIOD);
	}
	
	/**
	 * Returns every interface the platform reports, or an empty or partial list if enumeration
	 * throws.
	 */
	public static List getNetworkInterfaces() {
		ArrayList networkInterfaces = new ArrayList();
		
		try {
			Enumeration nics = NetworkInterface.getNetworkInterfaces();
			while (nics.hasMoreElements()) {
				networkInterfaces.add(nics.nextElement());
			}
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("[getNetworkInterfaces()]", e);
		}
		
		return networkInterfaces;
	}
	
	public static List getInetAddresses() {
		ArrayList addresses = new ArrayList();
		
		try {
			Enumeration nics = NetworkInterface.getNetworkInterfaces();
			while (nics.hasMoreElements()) {
				NetworkInterface nic = (NetworkInterface) nics.nextElement();
				Enumeration inetaddresses = nic.getInetAddresses();
				while (inetaddresses.hasMoreElements()) {
					addresses.add(inetaddresses.nextElement());
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("[getInetAddresses()]", e);
		}
		
		return addresses;
	}
	
    /**
     * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
