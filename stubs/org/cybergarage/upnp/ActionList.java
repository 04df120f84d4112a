/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;

/**
 * An ArrayList, so not synchronized, unlike CyberLink's Vector-based list.
 */
public class ActionList extends ArrayList {
	public Action getAction(int n) {
		return (Action) get(n);
	}
}
