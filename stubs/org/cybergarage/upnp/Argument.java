/*
 * Replacement for CyberLink for Java (org.cybergarage), the UPnP library the project was
 * written against, which no registry serves: only the members the project calls.
 */
package org.cybergarage.upnp;

public class Argument {
	private String name;
	private boolean in;
	private String value = "";

	Argument(String name, boolean in) {
		this.name = name;
		this.in = in;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Package-private here, unlike CyberLink, where setValue is public.
	 */
	void setValue(String value) {
		this.value = value;
	}

	boolean isInDirection() {
		return in;
	}
}
