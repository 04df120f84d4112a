/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp;

import org.cybergarage.xml.Parser;

public class UPnP {
	public static Parser getXMLParser() {
		return new Parser();
	}
}
