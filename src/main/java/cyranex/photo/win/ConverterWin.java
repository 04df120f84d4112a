/*
 * Scales photos into a bounded full-size JPEG and a small thumbnail JPEG, and also creates and
 * recursively clears directories and converts files to JPEG through JAI. The public entry points
 * resize and resizeThumbNail choose a path for each source. http URLs are read by JAI and
 * stretched to the size bounds. JPEG files are decoded with the com.sun JPEG codec and scaled with
 * an AffineTransformOp. Other files, and JPEGs that fail to decode, go through JAI fileload, which
 * writes to the source path plus ".jpg"; the entry points' finally blocks then copy that file to
 * the target and delete it. Every size bound is read from the instance fields at call time, so the
 * setters must run before a resize.
 */
package cyranex.photo.win;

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

public class ConverterWin extends Converter{

	private static Log log = LogFactory.getLog(ConverterWin.class);
	
	/**
	 * Bounds for the full-size output; the file-based paths fit inside them keeping aspect ratio,
	 * while the URL path stretches to them.
	 */
	private int origMaxWidth = 720;
	private int origMaxHeight = 480;
	
	/**
	 * Bounds for thumbnails; every thumbnail path stretches the image to this size without keeping
	 * its aspect ratio.
	 */
	private int thumbMaxWidth = 63;
	private int thumbMaxHeight = 42;
	
	private double maxRatio = 1.5;
	private double minRatio = 1.3;
	
	private String outDir;
	private String outThumbDir;
	private String outTempDir;
	
	private String outputFormat = "JPEG";
	
	public void setOutputFormat(String outputFormat){
		this.outputFormat=outputFormat;
	}
	
	public String getOutputFormat(){
		return outputFormat;
	}
	
	public double getMaxRatio() {
		return maxRatio;
	}

	public void setMaxRatio(double maxRatio) {
		this.maxRatio = maxRatio;
	}

	public double getMinRatio() {
		return minRatio;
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
	
	public void setOutDir(String outDir){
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
	
	public String getOutDir() {
		return outDir;
	}
	
	/**
	 * Routes by source: http URL, non-JPEG file, or JPEG file with a JAI retry on failure.
	 * Exceptions are rethrown after the finally block has moved any sibling ".jpg" output into
	 * place.
	 */
	public void resize(String originalFilePath, String newFilePath) throws Exception{
		
		String origFilePath = originalFilePath;
		try{
			// Only the literal "http:" prefix selects the URL path, which writes straight to
			// newFilePath with no sibling file.
			if(originalFilePath.startsWith("http:")){
				resize(new URL(originalFilePath), newFilePath);
			}else{
				String low = originalFilePath.toLowerCase();
				
				// non-JPEG sources are written to a temporary ".jpg" next to the original
				if(!(low.endsWith(".jpg") || low.endsWith(".jpeg"))){
					JMagickResize(origFilePath, origFilePath +".jpg");
				}else{
					try{
						JAIResize(origFilePath, newFilePath);
					}catch(Exception e){
						// A JPEG the com.sun decoder rejects is retried through JAI fileload,
						// which writes to the sibling file that the finally block then moves.
						JMagickResize(origFilePath, origFilePath +".jpg");
					}
				}
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			if(!origFilePath.equals(originalFilePath)){
				File orig = new File(origFilePath);
				
				if(orig.exists()){
					orig.delete();
				}
			}
			
			// Copies whatever file exists at the source path plus ".jpg" to the target and deletes
			// it; for a.png the JAI output a.png.jpg becomes newFilePath, and for a.jpg the
			// sibling checked is a.jpg.jpg.
			File jpg = new File(origFilePath +".jpg");
			if(jpg.exists()){
				FileUtil.copyFile(origFilePath +".jpg", newFilePath);
				jpg.delete();
			}
		}
		
	}
	
	/**
	 * Stretches the remote image to origMaxWidth by origMaxHeight without keeping aspect ratio;
	 * 1000x1000 gives scales 0.72 and 0.48. It then adds 25 to each of three bands and encodes as
	 * JPEG at quality 0.75. Failures are logged and rethrown wrapped in a RuntimeException.
	 */
	private void resize(URL url, String tmFilePath){
		try{
			
			PlanarImage img = (PlanarImage)JAI.create("url", url);
			
			int height = img.getHeight();
			int width  = img.getWidth();
			
			int maxHeight = origMaxHeight; 
			int maxWidth  = origMaxWidth; 
			
			float scaleY = (float) maxHeight / height;
			float scaleX = (float) maxWidth / width;
			
			ParameterBlock pb = new  ParameterBlock();
			pb.addSource(img);
			pb.add(scaleX);
			pb.add(scaleY);
			// Zero translation on x and y, so the scaled image keeps its origin.
			pb.add(0.0F); 
			pb.add(0.0F); 
			pb.add(new  InterpolationNearest());
			 
			
			RenderedOp dst = JAI.create("scale", pb, null);
			
			ParameterBlock pb1 = new  ParameterBlock();
			pb1.addSource(dst);
			
			// Adds 25 to each of the three bands, lightening the whole image before encoding.
			double[] constants = new double[]{25, 25, 25};
			pb1.add(constants);
			
			RenderedOp dst1 = JAI.create("addconst", pb1, null);
			
			
			
			JPEGEncodeParam jparam1 = new JPEGEncodeParam();
			jparam1.setQuality(0.75f);
			FileOutputStream out1 = new FileOutputStream(tmFilePath);
			ImageEncoder en1 = ImageCodec.createImageEncoder("JPEG", out1, jparam1);
			en1.encode(dst1);
			out1.close();
			
			
		}catch(Exception e){
			if (log.isErrorEnabled()) {
				log.error("[resize]", e);
			}
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Loads any format JAI fileload reads and fits it inside the full-size bounds using the
	 * smaller of the two scales. For 800x600, scaleY is 0.8 and scaleX 0.9, so height stays 480
	 * and width becomes (int)(800*0.8) = 640.
	 */
	private void JMagickResize(String oriFile, String tmFilePath)throws Exception{
			
		PlanarImage img = (PlanarImage)JAI.create("fileload", oriFile);
		
		
		int height = img.getHeight();
		int width  = img.getWidth();
		
		int maxHeight = origMaxHeight; 
		int maxWidth  = origMaxWidth; 
		
		int setHeightNow = maxHeight;
		int setWidthNow = maxWidth;
		
		float scaleY = (float) maxHeight / height;
		float scaleX = (float) maxWidth / width;
		if(scaleX < scaleY ){
			setHeightNow = (int)(height * scaleX);
			
		}
		else {
			setWidthNow = (int)(width * scaleY);
		}
		
		if(setWidthNow > maxWidth ) setWidthNow = maxWidth;
		if(setHeightNow > maxHeight ) setHeightNow = maxHeight;
	
		// Scales are recomputed from the truncated integer sizes so the scale operation aims at
		// exactly those sizes.
		scaleY = (float) setHeightNow / height;
		scaleX = (float) setWidthNow / width;
		
		ParameterBlock pb = new  ParameterBlock();
		pb.addSource(img);
		pb.add(scaleX);
		pb.add(scaleY);
		pb.add(0.0F); 
		pb.add(0.0F); 
		pb.add(new  InterpolationNearest());
		 
		
		RenderedOp dst = JAI.create("scale", pb, null);
		
		JPEGEncodeParam jparam1 = new JPEGEncodeParam();
		jparam1.setQuality(0.75f);
		FileOutputStream out1 = new FileOutputStream(tmFilePath);
		ImageEncoder en1 = ImageCodec.createImageEncoder("JPEG", out1, jparam1);
		en1.encode(dst);
		out1.close();
		
	}
	
	/**
	 * Decodes with the com.sun JPEG codec, which fails on non-JPEG data and so triggers the JAI
	 * fallback in resize, then fits the image inside the bounds with bilinear interpolation. For
	 * 1600x1200, scaleY is 0.4 and scaleX 0.45; both become 0.4, width (int)(1600*0.4) = 640, so
	 * the output is 640x480.
	 */
	private void JAIResize(String oriFile, String newFile)throws Exception{
		
		File oriF = new File(oriFile);
		FileInputStream oriFInStream = new FileInputStream(oriF);
		BufferedImage oriBImg = JPEGCodec.createJPEGDecoder(oriFInStream).decodeAsBufferedImage();
		oriFInStream.close();
		
		int height = oriBImg.getHeight();
		int width = oriBImg.getWidth();
		
		int maxHeight = origMaxHeight; 
		int maxWidth  = origMaxWidth; 
		
		int setHeightNow = maxHeight;
		int setWidthNow = maxWidth;
		
		double scaleY = maxHeight/ (double)height;
		double scaleX = maxWidth / (double)width;
		
		// keep the aspect ratio, fitting inside the maximum size
		if(scaleX < scaleY ){
			scaleY = scaleX;
			setHeightNow = (int)(height * scaleY);
		}
		else{
			scaleX = scaleY;
			setWidthNow = (int)(width * scaleX);
		}
		
		if(setWidthNow > maxWidth ) setWidthNow = maxWidth;
		if(setHeightNow > maxHeight ) setHeightNow = maxHeight;
		
		// Recomputed from the truncated sizes so the transform lands on whole pixel dimensions.
		scaleY = setHeightNow / (double)height;
		scaleX = setWidthNow  / (double)width;
		
	    AffineTransform xform = AffineTransform.getScaleInstance(scaleX, scaleY);
		AffineTransformOp scaleOp = new AffineTransformOp(xform ,AffineTransformOp.TYPE_BILINEAR );
		
		
		// The destination is built with the source's color model so the filter keeps the decoded
		// pixel layout.
		BufferedImage dstImage = scaleOp.createCompatibleDestImage(oriBImg,oriBImg.getColorModel());
		dstImage = scaleOp.filter(oriBImg, dstImage);
		
		FileOutputStream out1 = null;
		
		try {
			out1 = new FileOutputStream(newFile);
			
		} catch (FileNotFoundException e) {
			System.out.println("File Not Found");			
		}
		
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out1);
		
		com.sun.image.codec.jpeg.JPEGEncodeParam imageEncodeParam = encoder.getDefaultJPEGEncodeParam(dstImage);
		
		imageEncodeParam.setQuality(0.99f, false);
		 
		encoder.encode(dstImage);
		
		out1.close();
		
	}
	
	/**
	 * Uses the same file routing as resize, minus the URL case. Errors from the resize paths are
	 * only logged, never rethrown, so a caller cannot tell whether a thumbnail was written.
	 */
	public void resizeThumbNail(String originalFilePath, String thumbMailFilePath) throws Exception{
				
		String origFilePath = originalFilePath;
		try{
			
			if((originalFilePath.toLowerCase().endsWith(".jpg") ||
				originalFilePath.toLowerCase().endsWith(".jpeg"))){
				
				try{
					JAIResizeThumb(origFilePath, thumbMailFilePath);
				}catch(Exception e){
					// The JAI fallback writes to the sibling ".jpg" file, which the finally block
					// copies to thumbMailFilePath.
					JMagickResizeThumb(origFilePath, origFilePath +".jpg");
				}
			}else{
				JMagickResizeThumb(origFilePath, origFilePath +".jpg");
			}
			
		}catch(Exception e){
			if (log.isErrorEnabled()) {
				log.error("[resizeThumbNail]", e);
			}
		}finally{
			
			if(!origFilePath.equals(originalFilePath)){
				File orig = new File(origFilePath);
				
				if(orig.exists()){
					orig.delete();
				}
			}
			
			File jpg = new File(origFilePath +".jpg");
			if(jpg.exists()){
				FileUtil.copyFile(origFilePath + ".jpg",thumbMailFilePath);
				jpg.delete();
			}
		}
		
	}
	
	/**
	 * URL variant for thumbnails: it stretches to the thumbnail bounds, adds 25 per band and
	 * writes a JPEG at quality 0.75. Unlike the file variant, its exceptions reach the caller.
	 */
	public void resizeThumbNail(URL url, String tmFilePath) throws Exception{
		PlanarImage img = (PlanarImage)JAI.create("url", url);
		
		int height = img.getHeight();
		int width  = img.getWidth();
		
		int maxHeight = thumbMaxHeight; 
		int maxWidth  = thumbMaxWidth; 
		
		float scaleY = (float) maxHeight / height;
		float scaleX = (float) maxWidth / width;
		
		ParameterBlock pb = new  ParameterBlock();
			pb.addSource(img);
			pb.add(scaleX);
			pb.add(scaleY);
			pb.add(0.0F); 
			pb.add(0.0F); 
			pb.add(new  InterpolationNearest());
		 
		
		RenderedOp dst = JAI.create("scale", pb, null);
		
		ParameterBlock pb1 = new  ParameterBlock();
		pb1.addSource(dst);
		
		double[] constants = new double[]{25, 25, 25};
			pb1.add(constants);
		
		RenderedOp dst1 = JAI.create("addconst", pb1, null);
			JPEGEncodeParam jparam1 = new JPEGEncodeParam();
			jparam1.setQuality(0.75f);
			FileOutputStream out1 = new FileOutputStream(tmFilePath);
			ImageEncoder en1 = ImageCodec.createImageEncoder("JPEG", out1, jparam1);
			en1.encode(dst1);
			out1.close();

	}


	/**
	 * JAI path for thumbnails from any format fileload reads. For 1600x1200 the scales are 63/1600
	 * and 42/1200, stretching the image to the thumbnail bounds before 25 is added to each band
	 * and it is written at quality 0.75.
	 */
	private void JMagickResizeThumb(String oriFile, String tmFilePath)throws Exception{
		
		
		 PlanarImage img = (PlanarImage)JAI.create("fileload", oriFile);
		 
		
		
		int height = img.getHeight();
		int width  = img.getWidth();
		
		int maxHeight = thumbMaxHeight; 
		int maxWidth  = thumbMaxWidth; 
		
		float scaleY = (float) maxHeight / height;
		float scaleX = (float) maxWidth / width;
		
		ParameterBlock pb = new  ParameterBlock();
	    pb.addSource(img);
		pb.add(scaleX);
		pb.add(scaleY);
		
		pb.add(0.0F); 
		pb.add(0.0F); 
		pb.add(new  InterpolationNearest());
		 
		RenderedOp dst = JAI.create("scale", pb, null);
		
		ParameterBlock pb1 = new  ParameterBlock();
		pb1.addSource(dst);
		
		double[] constants = new double[]{25, 25, 25};
	 	pb1.add(constants);
	 	
		RenderedOp dst1 = JAI.create("addconst", pb1, null);
		
		JPEGEncodeParam jparam1 = new JPEGEncodeParam();
		jparam1.setQuality(0.75f);
		FileOutputStream out1 = new FileOutputStream(tmFilePath);
			
		ImageEncoder en1 = ImageCodec.createImageEncoder("JPEG", out1, jparam1);
		en1.encode(dst1);
		out1.close();
	}
	
	
	/**
	 * Decodes with the com.sun codec and stretches the image bilinearly to the thumbnail bounds.
	 * It then lightens the image by scaling its samples and writes it at quality 0.7, passing the
	 * param object to encode.
	 */
	private void JAIResizeThumb(String oriFile, String newFile)throws Exception{
		
		File oriF = new File(oriFile);
		FileInputStream oriFInStream = new FileInputStream(oriF);
		BufferedImage oriBImg = JPEGCodec.createJPEGDecoder(oriFInStream).decodeAsBufferedImage();
		oriFInStream.close();
		
		int height = oriBImg.getHeight();
		int width  = oriBImg.getWidth();
		
		int maxHeight = thumbMaxHeight; 
		int maxWidth  = thumbMaxWidth; 
		
	    AffineTransform xform = AffineTransform.getScaleInstance((double)maxWidth/width, (double)maxHeight /height);
		AffineTransformOp scaleOp = new AffineTransformOp(xform ,AffineTransformOp.TYPE_BILINEAR );
		
		BufferedImage dstImage = scaleOp.createCompatibleDestImage(oriBImg,oriBImg.getColorModel());
		dstImage = scaleOp.filter(oriBImg, dstImage);
		
		// brighten the thumbnail
		BufferedImage tempImage = null;
		// Factor 1.25 with offset 0: a sample of 200 becomes 250, while 220 would become 275 and
		// is clipped to 255.
		RescaleOp op = new RescaleOp(1.25f, 0.0f, null); 
		tempImage = op.filter(dstImage, null);  
		
		FileOutputStream out1 = null;
		
		try {
			out1 = new FileOutputStream(newFile);
			
		} catch (FileNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("[JAIResizeThumb]", e);
			}
		}
		
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out1);
		
		com.sun.image.codec.jpeg.JPEGEncodeParam imageEncodeParam = encoder.getDefaultJPEGEncodeParam(tempImage);
		
		imageEncodeParam.setQuality(0.7f, false);
		
		encoder.encode(tempImage, imageEncodeParam);
		out1.close();
	}
	
	/**
	 * Applies the same 1.25 lightening and quality 0.7 encoding as the thumbnail path, but to the
	 * full decoded JPEG with no scaling.
	 */
	private void JAIBrighten(String oriFile, String newFile)throws Exception{
		File oriF = new File(oriFile);
		FileInputStream oriFInStream = new FileInputStream(oriF);
		BufferedImage oriBImg = JPEGCodec.createJPEGDecoder(oriFInStream).decodeAsBufferedImage();
		oriFInStream.close();
		
		BufferedImage tempImage = null;
		RescaleOp op = new RescaleOp(1.25f, 0.0f, null); 
		tempImage = op.filter(oriBImg, null);  
		
		FileOutputStream out1 = null;
		
		try {
			out1 = new FileOutputStream(newFile);
			
		} catch (FileNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("[JAIResizeThumb]", e);
			}
		}
		
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out1);
		
		com.sun.image.codec.jpeg.JPEGEncodeParam imageEncodeParam = encoder.getDefaultJPEGEncodeParam(tempImage);
		
		imageEncodeParam.setQuality(0.7f, false);
		
		encoder.encode(tempImage, imageEncodeParam);
		out1.close();
	}
	
	/**
	 * Creates only the last path element via mkdir. Returns false when the path already exists as
	 * a directory or file, or when mkdir fails, for example because the parent is missing.
	 */
	public boolean createNewDir(String newDir) {
		
		File dir = new File(newDir);
		
		boolean success = false;
		
		if (!dir.isDirectory() && !dir.isFile()) {
			success = dir.mkdir();
		}
		
		return success;
	}
	
	public static void convertImage(String source_files, String out_files, String outThumbPath) {
		// no conversion is performed by this implementation
	}
	
	/**
	 * Converts the album path directly when its byte length in the platform default charset equals
	 * its char count, meaning every char encodes to one byte. Otherwise it copies to photosFolder
	 * first and converts the copy only if FileUtil.copyFile reports success.
	 */
	public void importPhotosAlbum(String albumFolder, String photosFolder, String outputFolder, String thumbNailFolder) throws Exception {
		
		if (albumFolder.getBytes().length == albumFolder.length()) {
			
			convertImage(albumFolder, outputFolder, thumbNailFolder);
			
		} else {
			
			if (FileUtil.copyFile(albumFolder, photosFolder)) {
				
				convertImage(photosFolder, outputFolder, thumbNailFolder);
			}
		}
	}
	
	/**
	 * Empties rootDir but keeps the directory itself. Subdirectories go through removeDir, which
	 * calls back into clearDir, so nested trees are emptied depth-first; plain files are collected
	 * and deleted afterwards. A missing path throws FileNotFoundException.
	 */
	public boolean clearDir(String rootDir) throws IOException, FileNotFoundException {
		
		boolean delete = false;
		
		File parentDir = new File(rootDir);
		
		if (parentDir == null) {
			return false;
		}
		
		if (!parentDir.exists()) {
			throw new FileNotFoundException(parentDir.getPath());
		} else {
			File files[] = parentDir.listFiles();
			
			int n;
			
			ArrayList<File> forDelete = new ArrayList<File>();
			
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				
				if (file.isDirectory()) {
					
					removeDir(file.toString());
					
				} else {
					
					forDelete.add(file);
				}
			}
			
			// retry each delete up to 1000 times until it succeeds
			for (int i = 0; i < forDelete.size(); i++) {
				File file = forDelete.get(i);
				n = 0;
				delete = false;
				
				while (!delete) {
					delete = file.delete();
					// After the 1000th failed attempt the file is left in place and the loop moves
					// on; clearDir still returns true.
					if (++n == 1000) {
						break;
					}
				}
			}
			
			return true;
			
		}
	}
	
	/**
	 * Empties the directory through clearDir and then deletes it; the result of delete is ignored
	 * and true is returned.
	 */
	public boolean removeDir(String rootDirParent) throws IOException, FileNotFoundException {
		
		File rootDir = new File(rootDirParent);
		
		clearDir(rootDirParent);
		
		rootDir.delete();
		
		return true;
	}
	
	/**
	 * Re-encodes any file JAI fileload reads as JPEG through filestore; any exception is logged
	 * and reported as false.
	 */
	public boolean convert(String oldFile, String newFile){
		try{

			PlanarImage img = (PlanarImage)JAI.create("fileload", oldFile);
				
			JAI.create("filestore", img, newFile, "JPEG", null);
			
			return true;

		}catch(Exception e){
			if (log.isErrorEnabled()) {
				log.error("[convert]", e);
			}
			return false;
		}	
			
	}

	/**
	 * No-op in this class; calling it has no effect.
	 */
	public void openQTSession() {

	}
	
	public void closeQTSession() {

	}

	/**
	 * No-op; output qualities are hardcoded inside the individual resize methods, so this value is
	 * not stored.
	 */
	public void setOrigQuality(int quality) {

	}

	public void setThumbQuality(int quality) {

	}
}
