/*
 * Stand-in for the Cocoa Java bridge (com.apple.cocoa.foundation), which exists only on Mac OS X:
 * only the members the project calls. Property lists are really read, XML and binary.
 */
package com.apple.cocoa.foundation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** The bytes at a URL. */
public class NSData {
	byte[] bytes;

	public NSData(URL url) throws IOException {
		InputStream in = url.openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		bytes = out.toByteArray();
	}
}
