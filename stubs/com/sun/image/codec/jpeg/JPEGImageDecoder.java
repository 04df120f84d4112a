/*
 * Replacement for the JPEG codec that the old JDKs shipped (com.sun.image.codec.jpeg),
 * gone from Java 17: only the members the project calls, doing the work with javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGImageDecoder {
	private InputStream in;

	JPEGImageDecoder(InputStream in) {
		this.in = in;
	}

	public BufferedImage decodeAsBufferedImage() throws IOException {
		BufferedImage image = ImageIO.read(in);
		if (image == null)
			throw new IOException("Not an image");
		// as the JDK's codec did: colour JPEGs decode to packed RGB
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.createGraphics().drawImage(image, 0, 0, null);
		return rgb;
	}
}
