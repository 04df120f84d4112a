/*
 * Turns source images into JPEG files that fit configured size limits: a full-size version capped
 * at origMaxWidth by origMaxHeight, and a thumbnail stretched to thumbMaxWidth by thumbMaxHeight.
 * Sources whose name ends in .jpg or .jpeg are decoded first with the com.sun JPEG codec and a
 * Java2D affine transform. Any other source, or one that fails that decode, is loaded through JAI
 * and written beside the source as source + ".jpg". The finally block of resize and
 * resizeThumbNail copies that file to the target and deletes it. Directory helpers, a JAI format
 * conversion and several no-op hooks complete the Converter methods.
 */
package cyranex.photo.unix;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.util.FileUtil;
import cyranex.photo.Converter;

/**
 * This is the photo converter class.
 */
public class ConverterUnix extends Converter {
	/**
	 * The Class object is looked up once through classForName and cached in converterUnixClass,
	 * then used to name this logger.
	 */
	private static Log log = LogFactory
			.getLog(ConverterUnix.converterUnixClass == null ? (converterUnixClass = classForName("cyranex.photo.unix.ConverterUnix"))
					: ConverterUnix.converterUnixClass);

	/**
	 * The aspect-preserving resize paths fit output within these bounds, while the URL path
	 * stretches output to exactly this size.
	 */
	private int origMaxWidth = 720;

	private int origMaxHeight = 480;

	/**
	 * Every thumbnail method scales each axis on its own to these values, so thumbnails always
	 * come out 63 by 42 unless these are changed.
	 */
	private int thumbMaxWidth = 63;

	private int thumbMaxHeight = 42;

	private double maxRatio = 1.50;

	private double minRatio = 1.30;

	private String outDir;

  private String outThumbDir;

	private String outTempDir;

	private String outputFormat = "JPEG";

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}
	
	public String getOutputFormat() {
		return this.outputFormat;
	}
	
	public double getMaxRatio() {
		return this.maxRatio;
	}

	public void setMaxRatio(double maxRatio) {
		this.maxRatio = maxRatio;
	}

	public double getMinRatio() {
		return this.minRatio;
	}

	public void setMinRatio(double minRatio) {
		this.minRatio = minRatio;
	}

	public int getOrigMaxWidth() {
		return origMaxWidth;
	}

	public void setOrigMaxWidth(int origMaxWidth) {
		this.origMaxWidth = origMaxWidth;
	}

	public int getOrigMaxHeight() {
		return origMaxHeight;
	}

	public void setOrigMaxHeight(int origMaxHeight) {
		this.origMaxHeight = origMaxHeight;
	}

	public void setOutDir(String outDir) {
		this.outDir = outDir;
	}
	public int getThumbMaxWidth() {
		return thumbMaxWidth;
	}

	public void setThumbMaxWidth(int thumbMaxWidth) {
		this.thumbMaxWidth = thumbMaxWidth;
	}

	public int getThumbMaxHeight() {
		return thumbMaxHeight;
	}

	public void setThumbMaxHeight(int thumbMaxHeight) {
		this.thumbMaxHeight = thumbMaxHeight;
	}
	
	public String getOutThumbDir() {
		return outThumbDir;
	}

	public void setOutThumbDir(String outThumbDir) {
		this.outThumbDir = outThumbDir;
	}

	public String getOutTempDir() {
		return outTempDir;
	}

	public void setTempDir(String outTempDir) {
		this.outTempDir = outTempDir;
	}

	/**
	 * Returns the output dir.
	 */
	public String getOutDir() {
		return outDir;
	}
	
	/**
	 * implements resize methods
	 */
	public void resize(String sourcePath, String targetPath) throws Exception {
		// Sources are routed by prefix and extension. Errors from either JPEG path are passed on
		// to the caller after the finally block has moved any file left by the JAI path.
		String origPath = sourcePath;	
		try {
			// Only a lowercase "http:" prefix takes the URL path; any other string is treated as a
			// file path.
			if(sourcePath.startsWith("http:")) {
				resize(new URL(sourcePath), targetPath);
			} else {
				if(sourcePath.toLowerCase().endsWith(".jpg") || sourcePath.toLowerCase().endsWith(".jpeg")) {
					try {
						JAIResize(sourcePath, targetPath);
					} catch (Exception e) {
						// The JAI path writes to sourcePath + ".jpg" instead of targetPath, and
						// the finally block moves that file into place.
						JMagickResize(sourcePath, sourcePath + ".jpg");
					}			
				}
				else {
						JMagickResize(sourcePath, sourcePath +  ".jpg");
				}
			}
		} catch (Exception e) {
			// Rethrowing keeps the failure visible to the caller; the finally block still runs
			// first.
			throw e;
		} finally {
			if(!origPath.equals(sourcePath)) {
				//original file is not jpg
				File delFile = new File(origPath);
				if(delFile.exists()) {
					delFile.delete();
				}
			}
			// move the intermediate jpg produced by the fallback to the target
			File delFile = new File(sourcePath + ".jpg");
			// If the JPEG path succeeded, no intermediate file exists and nothing is copied.
			if(delFile.exists()) {
				FileUtil.copyFile(sourcePath + ".jpg", targetPath);
				delFile.delete();
			}			
		}
	}

	/**
	 * Width and height are scaled separately, so the output is always exactly origMaxWidth by
	 * origMaxHeight. For example, 1440x1440 gives factors 0.5 and 0.333 and a 720x480 result
	 * whatever the source shape. Checked failures are wrapped in RuntimeException.
	 */
	private void resize(URL url, String targetFile) {
		try {
			RenderedOp image2;
			int h1;
			int w1;
			float heightRatio;
			float widthRatio;
			PlanarImage image1 = JAI.create("url", url);
			h1 = image1.getHeight();
			w1 = image1.getWidth();

			heightRatio = (float) origMaxHeight / h1;
			widthRatio = (float) origMaxWidth / w1;

			ParameterBlock pb = new ParameterBlock();
			pb.addSource(image1);
			pb.add(widthRatio);
			pb.add(heightRatio);
			pb.add(0.0F);
			pb.add(0.0F);
			pb.add(new InterpolationNearest());
			image1 = JAI.create("scale", pb, null);

			pb = new ParameterBlock();
			pb.addSource(image1);
			// Adds 25 to each of three bands, which brightens the result.
			pb.add(new double[] { 25d, 25d, 25d });
			image2 = JAI.create("addconst", pb, null);

			JPEGEncodeParam encodeParam = new JPEGEncodeParam();
			encodeParam.setQuality(0.75f);
			FileOutputStream out = new FileOutputStream(targetFile);
			ImageEncoder encoder = ImageCodec.createImageEncoder(
					"JPEG", out, encodeParam);

			encoder.encode(image2);
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	private void JMagickResize(String sourceFile, String targetFile)
			throws Exception {

		int h1;
		int w1;
		float heightRatio;
		float widthRatio;
		PlanarImage image1 = JAI.create("fileload", sourceFile);
		h1 = image1.getHeight();
		w1 = image1.getWidth();

		heightRatio = (float) origMaxHeight / h1;
		widthRatio = (float) origMaxWidth / w1;

		// Scales by the smaller ratio so the image fits both bounds. For 1600x1200, the height
		// ratio 480/1200 = 0.4 is below the width ratio 0.45, giving 640x480. Smaller images are
		// enlarged: 360x240 gives ratios 2 and 2 and a 720x480 result.
		if (widthRatio < heightRatio) {
			w1 = origMaxWidth;
			h1 = (int) (h1 * widthRatio);
		} else {
			w1 = (int) (w1 * heightRatio);
			h1 = origMaxHeight;
		}

		// Clamps so that float rounding cannot push a side past its bound.
		if (w1 > origMaxWidth) {
			w1 = origMaxWidth;
		}
		if (h1 > origMaxHeight) {
			h1 = origMaxHeight;
		}

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(image1);
		// Scale factors are derived from the target size divided by the source size, because JAI's
		// scale operation takes factors, not pixel sizes.
		pb.add((float) w1 / image1.getWidth());
		pb.add((float) h1 / image1.getHeight());
		pb.add(0.0F);
		pb.add(0.0F);
		pb.add(new InterpolationNearest());
		image1 = JAI.create("scale", pb, null);

		JPEGEncodeParam encodeParam = new JPEGEncodeParam();
		encodeParam.setQuality(0.75f);
		FileOutputStream out = new FileOutputStream(targetFile);
		ImageEncoder encoder = ImageCodec.createImageEncoder(
				"JPEG", out, encodeParam);

		encoder.encode(image1);
		out.close();
	}

	/**
	 * Uses the same fit rule as JMagickResize, in double precision with bilinear filtering. Only
	 * files the com.sun JPEG decoder can read succeed here; any exception sends resize to the JAI
	 * path.
	 */
	private void JAIResize(String sourceFile, String targetFile)
			throws Exception {
		File file = new File(sourceFile);
		FileInputStream fis = new FileInputStream(file);
		BufferedImage image1 = JPEGCodec.createJPEGDecoder(fis)
				.decodeAsBufferedImage();
		fis.close();

		int h1;
		int w1;
		double heightRatio;
		double widthRatio;

		// Create an AffineTransformOp to scale the image.
		
		h1 = image1.getHeight();
		w1 = image1.getWidth();
		heightRatio = (double) origMaxHeight / h1;
		widthRatio = (double) origMaxWidth / w1;

		if (widthRatio < heightRatio) {
			w1 = origMaxWidth;
			h1 = (int) (h1 * widthRatio);
		} else {
			w1 = (int) (w1 * heightRatio);
			h1 = origMaxHeight;
		}

		if (w1 > origMaxWidth) {
			w1 = origMaxWidth;
		}
		if (h1 > origMaxHeight) {
			h1 = origMaxHeight;
		}

		AffineTransform transform = AffineTransform.getScaleInstance(
				(double) w1 / image1.getWidth(), (double) h1
						/ image1.getHeight());
		AffineTransformOp ato = new AffineTransformOp(transform,
				AffineTransformOp.TYPE_BILINEAR);
		BufferedImage image2 = ato.filter(image1,
				ato.createCompatibleDestImage(image1, image1.getColorModel()));

		// write the scaled image to output file

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(targetFile);
		} catch (FileNotFoundException e) {
			System.out.println("File Not Found");
		}
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		encoder.getDefaultJPEGEncodeParam(image2).setQuality(0.99f, false);
		encoder.encode(image2);
		out.close();

	}

	/**
	 * Uses the same routing and intermediate-file handling as resize, but has no URL branch.
	 * Failures are logged rather than thrown, so callers get no signal that the thumbnail was not
	 * written.
	 */
	public void resizeThumbNail(String sourceFile, String targetFile) throws Exception {
		String orig = sourceFile;
		
		try {
			if(sourceFile.toLowerCase().endsWith(".jpg") || sourceFile.toLowerCase().endsWith(".jpeg")) {
				try {
					JAIResizeThumb(sourceFile, targetFile);
				} catch (Exception e) {
					JMagickResizeThumb(sourceFile, sourceFile + ".jpg");
				}			
			}
			else {
				JMagickResizeThumb(sourceFile, sourceFile + ".jpg");
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[resizeThumbNail]", e);
			}
		} finally {
			if(!orig.equals(sourceFile)) {
				//original file is not jpg
				File delFile = new File(orig);
				if(delFile.exists()) {
					delFile.delete();
				}
			}
			File delFile = new File(sourceFile + ".jpg");
			if(delFile.exists()) {
				FileUtil.copyFile(sourceFile + ".jpg", targetFile);
				delFile.delete();
			}			
		}
	}
	
	/**
	 * Stretches the URL image to exactly the thumbnail size and adds 25 to each of three bands
	 * before writing at quality 0.75. Errors are thrown to the caller.
	 */
	public void resizeThumbNail(URL url, String targetFile) throws Exception {		
		RenderedOp image2;
		int h1;
		int w1;
		float heightRatio;
		float widthRatio;
		PlanarImage image1 = JAI.create("url", url);
		h1 = image1.getHeight();
		w1 = image1.getWidth();

		heightRatio = (float) this.thumbMaxHeight / h1;
		widthRatio = (float) this.thumbMaxWidth / w1;

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(image1);
		pb.add(widthRatio);
		pb.add(heightRatio);
		pb.add(0.0F);
		pb.add(0.0F);
		pb.add(new InterpolationNearest());
		image1 = JAI.create("scale", pb, null);

		pb = new ParameterBlock();
		pb.addSource(image1);
		pb.add(new double[] { 25d, 25d, 25d });
		image2 = JAI.create("addconst", pb, null);

		JPEGEncodeParam encodeParam = new JPEGEncodeParam();
		encodeParam.setQuality(0.75f);
		FileOutputStream out = new FileOutputStream(targetFile);
		ImageEncoder encoder = ImageCodec.createImageEncoder(
				"JPEG", out, encodeParam);

		encoder.encode(image2);
		out.close();
	}
	
	private void JMagickResizeThumb(String sourceFile, String targetFile)
			throws Exception {
		
		int h1;
		int w1;
		float heightRatio;
		float widthRatio;

		
		PlanarImage image1 = JAI.create("fileload", sourceFile);
		h1 = image1.getHeight();
		w1 = image1.getWidth();

		// Each axis gets its own ratio, so a 640x480 source scales by about 0.098 and 0.0875 and
		// comes out 63x42, changing the aspect from 4:3 to 3:2.
		heightRatio = (float) thumbMaxHeight / h1;
		widthRatio = (float) thumbMaxWidth / w1;

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(image1);
		pb.add(widthRatio);
		pb.add(heightRatio);
		pb.add(0.0F);
		pb.add(0.0F);
		pb.add(new InterpolationNearest());
		image1 = JAI.create("scale", pb, null);

		pb = new ParameterBlock();
		pb.addSource(image1);
		pb.add(new double[] { 25d, 25d, 25d });
		RenderedOp image2 = JAI.create("addconst", pb, null);

		JPEGEncodeParam encodeParam = new JPEGEncodeParam();
		encodeParam.setQuality(0.75f);
		FileOutputStream out = new FileOutputStream(targetFile);
		ImageEncoder encoder = ImageCodec.createImageEncoder(
				"JPEG", out, encodeParam);

		encoder.encode(image2);
		out.close();		
	}
	
	private void JAIResizeThumb(String sourceFile, String targetFile)
			throws Exception {
		// Create an AffineTransformOp to scale the image.
		
		File file = new File(sourceFile);
		FileInputStream fis = new FileInputStream(file);
		BufferedImage image1 = JPEGCodec.createJPEGDecoder(fis)
				.decodeAsBufferedImage();
		fis.close();

		int h1;
		int w1;
		double heightRatio;
		double widthRatio;					

		h1 = image1.getHeight();
		w1 = image1.getWidth();

		heightRatio = (double) thumbMaxHeight / h1;
		widthRatio = (double) thumbMaxWidth / w1;

		// Applies separate x and y factors, so the result is exactly the thumbnail size whatever
		// the source shape.
		AffineTransform transform = AffineTransform.getScaleInstance(widthRatio, heightRatio);
		AffineTransformOp ato = new AffineTransformOp(transform,
				AffineTransformOp.TYPE_BILINEAR);
		image1 = ato.filter(image1, ato.createCompatibleDestImage(image1,
				image1.getColorModel()));

		// Brightning the image
		BufferedImage image2 = new RescaleOp(1.25f, 0, null).filter(image1, null);

		// write the scaled image to output file

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(targetFile);
		} catch (FileNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("[JAIResizeThumb]", e);
			}

		}
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		com.sun.image.codec.jpeg.JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image2);
		// The quality setting takes effect because the param object is passed to encode.
		param.setQuality(0.70f, false);
		encoder.encode(image2, param);
		out.close();
	}

	/**
	 * Decodes a JPEG, multiplies every sample by 1.25 with no resizing, and writes the result at
	 * quality 0.70.
	 */
	private void JAIBrighten(String sourceFile, String targetFile)
			throws Exception {
		File file = new File(sourceFile);
		FileInputStream fis = new FileInputStream(file);
		BufferedImage orig = JPEGCodec.createJPEGDecoder(fis)
				.decodeAsBufferedImage();
		fis.close();

		// Brightning the image
		BufferedImage newImage = new RescaleOp(1.25f, 0, null).filter(orig, null);

		// write the brightened image to output file

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(targetFile);
		} catch (FileNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("[JAIResizeThumb]", e);
			}

		}
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		com.sun.image.codec.jpeg.JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(newImage);
		param.setQuality(0.70f, false);
		encoder.encode(newImage, param);
		out.close();
	}

	/**
	 * Creates a new directory if it does not exist.
	 */
	public boolean createNewDir(String sDir) {
		boolean retval = false;
		File fDir = new File(sDir);
		// Returns true only when nothing exists at the path and mkdir succeeds. An existing
		// directory returns false, and because mkdir creates a single level, the parent must
		// already exist.
		if ((fDir.isDirectory() == false) && (fDir.isFile() == false)) {
			if (fDir.mkdir() == true) {
				retval = true;
			}
		}
		return retval;
	}
	public static void convertImage(String sourceFile, String destFile, String thumbFile) {
	}
	
	public void importPhotosAlbum(String source, String tempfile, String sDestDirectory, String tempDir)
			throws Exception {
		// Equal byte and char counts mean that every character encodes to one byte in the platform
		// charset. Other paths are first copied to tempfile and converted from there, and a failed
		// copy returns without converting.
		if(source.getBytes().length==source.length()){
			convertImage(source, sDestDirectory, tempDir);
		}else{
			if(!FileUtil.copyFile(source,tempfile)){
				return;
			}else{
				convertImage(tempfile, sDestDirectory, tempDir);
			}
		}	
	}
	public boolean clearDir(String sDestDirectory) throws IOException,
	FileNotFoundException {
		File dir = new File(sDestDirectory);
		if (dir == null)
			return false;
		// The path must name an existing directory; a missing path throws FileNotFoundException.
		if (!dir.exists())
			throw new FileNotFoundException(dir.getPath());
		File[] files = dir.listFiles();
		ArrayList tmpList = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			// Subdirectories are removed through removeDir, which calls back into clearDir, so the
			// whole tree is emptied depth first.
			if (f.isDirectory()) {
				removeDir(f.toString());
			} else
				tmpList.add(f);
		}
		for (int i = 0; i < tmpList.size(); i++) {

			File f = (File) tmpList.get(i);
			boolean b = false;
			int j = 0;
			// Each file delete is tried up to 1000 times; a file that still will not go is left in
			// place, and true is returned anyway.
			while (!b) {
				b = f.delete();
				j++;
				if (j == 1000)
					break;
			}
		}
		return true;
	}

	public boolean removeDir(String sDestDirectory) throws IOException,
			FileNotFoundException {
		File dir = new File(sDestDirectory);
		// The contents must be cleared first, because File.delete removes only an empty directory.
		// The result is true whether or not the delete succeeded.
		clearDir(sDestDirectory);
		boolean b = dir.delete();
		return true;
	}

	public boolean convert(String source,String target){
		try{
			// The nested fileload is evaluated by filestore, so load and encode errors surface
			// inside this try. They are logged and reported as false.
			JAI.create("filestore", JAI.create("fileload",source),target,"JPEG",null);
			return true;
		}catch(Exception e){
			if (log.isErrorEnabled()) {
			log.error("[convert]",e);
			}
			return false;
		}
	
	}
	static Class converterUnixClass;
	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError, so a failed lookup surfaces as
	 * an error during class initialization.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	public void openQTSession() {
		
	}

	public void closeQTSession() {
		
	}

	public void setOrigQuality(int quality) {
		
	}

	public void setThumbQuality(int quality) {
		
	}
	
}
