/*
 * Replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), which no
 * registry serves: only the operations and members the project calls, done with Java2D and
 * javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.OutputStream;

public class ImageCodec {
	/** An encoder for "JPEG". */
	public static ImageEncoder createImageEncoder(String format, OutputStream out, JPEGEncodeParam param) {
		if (!"JPEG".equalsIgnoreCase(format))
			throw new IllegalArgumentException("Format not supported: " + format);
		return new ImageEncoder(out, param);
	}
}
