/*
 * Replacement for QuickTime for Java (quicktime.*), which no registry serves: only the
 * members the project calls, for the image import and export it is used for, done with
 * javax.imageio.
 */
package quicktime.std.image;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import quicktime.io.QTFile;

/** Writes the importer's image in a format named by its QuickTime type code ('JPEG', 'PNGf', ...). */
public class GraphicsExporter {
	private int format;
	private GraphicsImporter importer;
	private QTFile file;

	public GraphicsExporter(int format) {
		this.format = format;
	}

	public void setDepth(int depth) {
	}

	public void setInputGraphicsImporter(GraphicsImporter importer) {
		this.importer = importer;
	}

	public void setOutputFile(QTFile file) {
		this.file = file;
	}

	public void doExport() throws IOException {
		String code = new String(new byte[] { (byte) (format >> 24), (byte) (format >> 16), (byte) (format >> 8), (byte) format }, "ISO-8859-1");
		FileOutputStream out = new FileOutputStream(file);
		try {
			if ("JPEG".equals(code)) {
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
				JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(null);
				param.setQuality(Math.min(100, importer.quality) / 100f, false);
				encoder.encode(importer.draw(), param);
			} else if (!ImageIO.write(importer.draw(), code.substring(0, 3).trim().toLowerCase(), out))
				throw new IOException("Format not supported: " + code);
		} finally {
			out.close();
		}
	}
}
