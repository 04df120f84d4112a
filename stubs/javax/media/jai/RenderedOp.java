/*
 * Replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), which no
 * registry serves: only the operations and members the project calls, done with Java2D and
 * javax.imageio.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

/** The image an operation made. */
public class RenderedOp extends PlanarImage {
	RenderedOp(BufferedImage image) {
		super(image);
	}
}
