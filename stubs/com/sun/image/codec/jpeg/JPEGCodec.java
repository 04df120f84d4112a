/*
 * Replacement for the JPEG codec that the old JDKs shipped (com.sun.image.codec.jpeg),
 * gone from Java 17: only the members the project calls, doing the work with javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.InputStream;
import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageDecoder createJPEGDecoder(InputStream in) {
		return new JPEGImageDecoder(in);
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
