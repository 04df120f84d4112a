/*
 * Replacement for QuickTime for Java (quicktime.*), which no registry serves: only the
 * members the project calls, for the image import and export it is used for, done with
 * javax.imageio.
 */
package quicktime.std.image;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import quicktime.io.QTFile;
import quicktime.qd.QDRect;

/** Reads an image; its source part, when one is set, is drawn at the destination size, when one is set. */
public class GraphicsImporter {
	private BufferedImage image;
	private QDRect source;
	private QDRect dest;
	int quality = 80;

	public GraphicsImporter(QTFile file) throws IOException {
		image = ImageIO.read(file);
		if (image == null)
			throw new IOException("Not an image: " + file);
	}

	public QDRect getBoundsRect() {
		return new QDRect(image.getWidth(), image.getHeight());
	}

	public void setSourceRect(QDRect source) {
		this.source = source;
	}

	public void setDestRect(QDRect dest) {
		this.dest = dest;
	}

	/** The quality, 0 to 100, that an export to JPEG keeps. */
	public void setQuality(int quality) {
		this.quality = quality;
	}

	BufferedImage draw() {
		// Only the destination's size counts here, not its x and y as in QuickTime.
		int w = dest == null ? image.getWidth() : Math.max(1, dest.getWidth());
		int h = dest == null ? image.getHeight() : Math.max(1, dest.getHeight());
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		BufferedImage part = source == null ? image : image.getSubimage(source.getX(), source.getY(), source.getWidth(), source.getHeight());
		g.drawImage(part, 0, 0, w, h, null);
		g.dispose();
		return out;
	}
}
