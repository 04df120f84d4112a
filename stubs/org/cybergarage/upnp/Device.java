/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/** A root device, read from its description document. */
public class Device {
	private String udn;
	private String friendlyName;
	private ServiceList serviceList = new ServiceList();

	/** Fetches and reads the description at the location an SSDP packet gave. */
	Device(String location) throws Exception {
		Element root = read(location);
		Element dev = root.element("device");
		udn = dev.elementTextTrim("UDN");
		friendlyName = dev.elementTextTrim("friendlyName");
		URL base = new URL(location);
		if (root.elementTextTrim("URLBase") != null && root.elementTextTrim("URLBase").length() > 0)
			base = new URL(root.elementTextTrim("URLBase"));
		Element services = dev.element("serviceList");
		if (services != null) {
			for (Iterator iter = services.elementIterator("service"); iter.hasNext();) {
				Element s = (Element) iter.next();
				serviceList.add(new Service(this, s.elementTextTrim("serviceType"),
						new URL(base, s.elementTextTrim("SCPDURL")).toString(),
						new URL(base, s.elementTextTrim("controlURL")).toString()));
			}
		}
	}

	public String getUDN() {
		return udn;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public ServiceList getServiceList() {
		return serviceList;
	}

	/** GETs an XML document and returns its root element. */
	static Element read(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(15000);
		InputStream in = con.getInputStream();
		try {
			return new SAXReader().read(in).getRootElement();
		} finally {
			in.close();
		}
	}
}
