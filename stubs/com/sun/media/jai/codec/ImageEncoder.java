/*
 * Replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), which no
 * registry serves: only the operations and members the project calls, done with Java2D and
 * javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;

import javax.media.jai.PlanarImage;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

/** Encodes images as JPEG, the one format the project asks for. */
public class ImageEncoder {
	private OutputStream out;
	private JPEGEncodeParam param;

	ImageEncoder(OutputStream out, JPEGEncodeParam param) {
		this.out = out;
		this.param = param;
	}

	public void encode(PlanarImage image) throws IOException {
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		com.sun.image.codec.jpeg.JPEGEncodeParam p = encoder.getDefaultJPEGEncodeParam(image.getAsBufferedImage());
		p.setQuality(param.quality, false);
		encoder.encode(image.getAsBufferedImage(), p);
	}
}
