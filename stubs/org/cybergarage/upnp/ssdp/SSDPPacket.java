/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp.ssdp;

import java.util.HashMap;

/** An SSDP message (M-SEARCH, NOTIFY or a search response) and its headers. */
public class SSDPPacket {
	private String firstLine;
	private HashMap headers = new HashMap();

	public SSDPPacket(String text) {
		String[] lines = text.split("\r?\n");
		firstLine = lines[0].trim();
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0)
				headers.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
		}
	}

	private String header(String name) {
		String value = (String) headers.get(name);
		return value == null ? "" : value;
	}

	public boolean isDiscover() {
		return firstLine.startsWith("M-SEARCH") && header("MAN").indexOf("ssdp:discover") >= 0;
	}

	public boolean isAlive() {
		return firstLine.startsWith("NOTIFY") && "ssdp:alive".equals(header("NTS"));
	}

	public boolean isByeBye() {
		return firstLine.startsWith("NOTIFY") && "ssdp:byebye".equals(header("NTS"));
	}

	public boolean isSearchResponse() {
		return firstLine.startsWith("HTTP/");
	}

	public String getST() {
		return header("ST");
	}

	public String getUSN() {
		return header("USN");
	}

	public String getNT() {
		return header("NT");
	}

	public String getLocation() {
		return header("LOCATION");
	}

	/** The device's UDN: the USN up to its "::". */
	public String getUDN() {
		String usn = getUSN();
		int sep = usn.indexOf("::");
		return sep < 0 ? usn : usn.substring(0, sep);
	}
}
