/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;

public class DeviceList extends ArrayList {
	public Device getDevice(int n) {
		return (Device) get(n);
	}
}
