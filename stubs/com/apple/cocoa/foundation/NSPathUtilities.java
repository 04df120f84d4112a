/*
 * Stand-in for the Cocoa Java bridge (com.apple.cocoa.foundation), which exists only on Mac OS X:
 * only the members the project calls. Property lists are really read, XML and binary.
 */
package com.apple.cocoa.foundation;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class NSPathUtilities {
	/** "~" at the start stands for the user's home. */
	public static String stringByExpandingTildeInPath(String path) {
		return path.startsWith("~") ? System.getProperty("user.home") + path.substring(1) : path;
	}

	public static URL URLWithPath(String path) throws MalformedURLException {
		return new File(path).toURI().toURL();
	}
}
