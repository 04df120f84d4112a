/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;

/**
 * An ArrayList, so not synchronized, unlike CyberLink's Vector-based list.
 */
public class ArgumentList extends ArrayList {
	public Argument getArgument(int n) {
		return (Argument) get(n);
	}

	/** The argument of that name, or null. */
	public Argument getArgument(String name) {
		for (int n = 0; n < size(); n++) {
			if (getArgument(n).getName().equals(name))
				return getArgument(n);
		}
		return null;
	}
}
