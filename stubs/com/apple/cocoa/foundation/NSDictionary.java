/*
 * Stand-in for the Cocoa Java bridge (com.apple.cocoa.foundation), which exists only on Mac OS X:
 * only the members the project calls. Property lists are really read, XML and binary.
 */
package com.apple.cocoa.foundation;

import java.util.HashMap;

/** A property list dictionary: its values are String, Long, Double, Boolean, Date, byte[], java.util.List or NSDictionary. */
public class NSDictionary {
	HashMap map = new HashMap();

	public Object objectForKey(Object key) {
		return map.get(key);
	}
}
