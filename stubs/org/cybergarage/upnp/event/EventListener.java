/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp.event;

/** Told of GENA events; this replacement subscribes to none. */
public interface EventListener {
	public void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
