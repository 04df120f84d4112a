/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Iterator;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * A UPnP control point: searches for root devices by SSDP M-SEARCH, listens for their
 * NOTIFY messages, and reads the description of each device that answers.
 * SSDP goes to 239.255.255.250:1900 unless the system properties "upnp.ssdp.address"
 * and "upnp.ssdp.port" point it elsewhere (a test's own SSDP responder, say).
 */
public class ControlPoint {
	private ArrayList notifyListeners = new ArrayList();
	private ArrayList searchListeners = new ArrayList();
	private ArrayList eventListeners = new ArrayList();
	private ArrayList deviceListeners = new ArrayList();
	private DeviceList deviceList = new DeviceList();
	private DatagramSocket searchSocket;
	private MulticastSocket notifySocket;

	public void addNotifyListener(NotifyListener l) {
		notifyListeners.add(l);
	}

	public void addSearchResponseListener(SearchResponseListener l) {
		searchListeners.add(l);
	}

	/**
	 * Listeners added here are only stored: nothing in this stub ever calls them, because it has
	 * no event subscription or event server. CyberLink instead passes each EventListener the
	 * state-variable events of services it has subscribed to.
	 */
	public void addEventListener(EventListener l) {
		eventListeners.add(l);
	}

	public void addDeviceChangeListener(DeviceChangeListener l) {
		deviceListeners.add(l);
	}

	public DeviceList getDeviceList() {
		synchronized (deviceList) {
			DeviceList copy = new DeviceList();
			copy.addAll(deviceList);
			return copy;
		}
	}

	private static InetAddress ssdpAddress() throws Exception {
		return InetAddress.getByName(System.getProperty("upnp.ssdp.address", "239.255.255.250"));
	}

	private static int ssdpPort() {
		return Integer.parseInt(System.getProperty("upnp.ssdp.port", "1900"));
	}

	/** Opens the SSDP sockets, starts listening and sends a first search. */
	public boolean start() {
		try {
			if (searchSocket == null) {
				searchSocket = new DatagramSocket();
				listen(searchSocket);
				InetAddress group = ssdpAddress();
				if (group.isMulticastAddress()) {
					try {
						notifySocket = new MulticastSocket(ssdpPort());
						notifySocket.joinGroup(group);
						listen(notifySocket);
					} catch (Exception e) {
						notifySocket = null;
					}
				}
			}
			search();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void stop() {
		if (searchSocket != null)
			searchSocket.close();
		if (notifySocket != null)
			notifySocket.close();
		searchSocket = null;
		notifySocket = null;
	}

	/** Sends an M-SEARCH for root devices; the answers come in on the listening thread. */
	public void search() {
		if (searchSocket == null)
			return;
		try {
			byte[] msg = ("M-SEARCH * HTTP/1.1\r\n"
					+ "HOST: 239.255.255.250:1900\r\n"
					+ "MAN: \"ssdp:discover\"\r\n"
					+ "MX: 3\r\n"
					+ "ST: upnp:rootdevice\r\n\r\n").getBytes("US-ASCII");
			searchSocket.send(new DatagramPacket(msg, msg.length, ssdpAddress(), ssdpPort()));
		} catch (Exception e) {
		}
	}

	private void listen(final DatagramSocket socket) {
		Thread t = new Thread("SSDP " + socket.getLocalPort()) {
			public void run() {
				byte[] buf = new byte[8192];
				while (!socket.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						socket.receive(p);
						received(new SSDPPacket(new String(p.getData(), 0, p.getLength(), "UTF-8")));
					} catch (Exception e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	void received(SSDPPacket packet) {
		if (packet.isSearchResponse()) {
			addDevice(packet);
			for (Iterator iter = new ArrayList(searchListeners).iterator(); iter.hasNext();)
				((SearchResponseListener) iter.next()).deviceSearchResponseReceived(packet);
		} else if (packet.isAlive() || packet.isByeBye() || packet.isDiscover()) {
			if (packet.isAlive())
				addDevice(packet);
			else if (packet.isByeBye())
				removeDevice(packet.getUDN());
			for (Iterator iter = new ArrayList(notifyListeners).iterator(); iter.hasNext();)
				((NotifyListener) iter.next()).deviceNotifyReceived(packet);
		}
	}

	private Device findDevice(String udn) {
		synchronized (deviceList) {
			for (int n = 0; n < deviceList.size(); n++) {
				if (deviceList.getDevice(n).getUDN().equals(udn))
					return deviceList.getDevice(n);
			}
		}
		return null;
	}

	private void addDevice(SSDPPacket packet) {
		if (packet.getLocation().length() == 0 || findDevice(packet.getUDN()) != null)
			return;
		Device dev;
		try {
			dev = new Device(packet.getLocation());
		} catch (Exception e) {
			return;
		}
		synchronized (deviceList) {
			if (findDevice(dev.getUDN()) != null)
				return;
			deviceList.add(dev);
		}
		for (Iterator iter = new ArrayList(deviceListeners).iterator(); iter.hasNext();)
			((DeviceChangeListener) iter.next()).deviceAdded(dev);
	}

	private void removeDevice(String udn) {
		Device dev = findDevice(udn);
		if (dev == null)
			return;
		synchronized (deviceList) {
			deviceList.remove(dev);
		}
		for (Iterator iter = new ArrayList(deviceListeners).iterator(); iter.hasNext();)
			((DeviceChangeListener) iter.next()).deviceRemoved(dev);
	}
}
