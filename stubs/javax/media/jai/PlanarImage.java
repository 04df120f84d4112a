/*
 * Replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), which no
 * registry serves: only the operations and members the project calls, done with Java2D and
 * javax.imageio.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class PlanarImage {
	private BufferedImage image;

	PlanarImage(BufferedImage image) {
		this.image = image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/**
	 * The held image itself, not a copy as JAI's PlanarImage gives.
	 */
	public BufferedImage getAsBufferedImage() {
		return image;
	}
}
