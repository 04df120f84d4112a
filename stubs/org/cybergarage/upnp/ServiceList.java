/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;

public class ServiceList extends ArrayList {
	public Service getService(int n) {
		return (Service) get(n);
	}
}
