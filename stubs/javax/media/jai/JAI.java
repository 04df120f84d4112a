/*
 * Replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), which no
 * registry serves: only the operations and members the project calls, done with Java2D and
 * javax.imageio.
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.JPEGEncodeParam;

/**
 * The operations: "fileload" (a file path), "url" (a URL), "scale" (source, x and y
 * factors, x and y translation, interpolation), "addconst" (source, a constant a band)
 * and "filestore" (source, file path, format).
 */
public class JAI {

	/** "fileload" or "url": reads an image. */
	public static RenderedOp create(String op, Object source) {
		try {
			BufferedImage image = "url".equals(op) ? ImageIO.read((URL) source) : ImageIO.read(new File((String) source));
			if (image == null)
				throw new IOException("Not an image: " + source);
			return new RenderedOp(image);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** "scale" or "addconst" on the block's first source. */
	public static RenderedOp create(String op, ParameterBlock pb, RenderingHints hints) {
		BufferedImage src = rgb(((PlanarImage) pb.getSource(0)).getAsBufferedImage());
		if ("scale".equals(op)) {
			float sx = pb.getFloatParameter(0);
			float sy = pb.getFloatParameter(1);
			AffineTransform t = new AffineTransform(sx, 0, 0, sy, pb.getFloatParameter(2), pb.getFloatParameter(3));
			int type = pb.getObjectParameter(4) instanceof InterpolationNearest
					? AffineTransformOp.TYPE_NEAREST_NEIGHBOR : AffineTransformOp.TYPE_BILINEAR;
			BufferedImage dst = new BufferedImage(Math.max(1, Math.round(src.getWidth() * sx)),
					Math.max(1, Math.round(src.getHeight() * sy)), BufferedImage.TYPE_INT_RGB);
			new AffineTransformOp(t, type).filter(src, dst);
			return new RenderedOp(dst);
		}
		if ("addconst".equals(op)) {
			double[] c = (double[]) pb.getObjectParameter(0);
			float[] scales = new float[3];
			float[] offsets = new float[3];
			for (int i = 0; i < 3; i++) {
				scales[i] = 1f;
				offsets[i] = (float) c[Math.min(i, c.length - 1)];
			}
			return new RenderedOp(new RescaleOp(scales, offsets, null).filter(src, null));
		}
		throw new IllegalArgumentException("Operation not supported: " + op);
	}

	/** "filestore": writes the image to a file in the given format (JPEG). */
	public static RenderedOp create(String op, Object source, Object path, Object format, Object param) {
		try {
			FileOutputStream out = new FileOutputStream((String) path);
			try {
				ImageCodec.createImageEncoder((String) format, out, new JPEGEncodeParam()).encode((PlanarImage) source);
			} finally {
				out.close();
			}
			return (RenderedOp) source;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The image as 8-bit RGB, as JPEG keeps it. */
	private static BufferedImage rgb(BufferedImage image) {
		if (image.getType() == BufferedImage.TYPE_INT_RGB)
			return image;
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.createGraphics().drawImage(image, 0, 0, null);
		return rgb;
	}
}
