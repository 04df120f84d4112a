/*
 * Converts image files to JPEG and produces a size-bounded normal copy and a cropped, brightened
 * thumbnail of each, using QuickTime graphics importers and exporters. The constructor opens the
 * QuickTime session that the convert and resize calls run in, and closeQTSession ends it. The
 * directory form of importPhotosAlbum walks a folder. For each file it calls convert into the temp
 * directory, then resize and resizeThumbNail from that temp copy into outDir and outThumbDir,
 * naming outputs photoN.jpg from the shared count field. Limits, qualities, directories and ratio
 * bounds are plain fields set through setters before importing, and the returned list mirrors the
 * album tree.
 */
package cyranex.photo.mac;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import quicktime.QTSession;
import quicktime.io.QTFile;
import quicktime.qd.QDRect;
import quicktime.std.StdQTConstants;
import quicktime.std.StdQTConstants4;
import quicktime.std.image.GraphicsExporter;
import quicktime.std.image.GraphicsImporter;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.util.FileUtil;
import cyranex.photo.Converter;

public class ConverterMac extends Converter implements
                                            StdQTConstants,
                                            StdQTConstants4 {
    /** Quality percentage of image (0-100). Standard is 80. */
    int quality  = 80;

    /** Maximum width allowable. */
    int maxOrigWidth    = 720;

    /** Maximum height allowable. Standard is 480. */
    int maxOrigHeight   = 480;
    
    /**
     * Quality handed to the importer when resize produces the normal copy.
     */
    int origQuality = 80;

    /**
     * Bounding box for a thumbnail; resizeThumbNail either fits the image inside it or fills it
     * and crops the overflow.
     */
    int maxThumbWidth    = 84;
    int maxThumbHeight   = 56;
    /**
     * Quality handed to the importer in resizeThumbNail.
     */
    int thumbQuality = 100;

    /**
     * Running number for output names, incremented before each file is named, so a new converter's
     * first output is photo2.jpg; it is never reset, so numbers keep rising across calls.
     */
    int count = 1;

    /**
     * Width/height band, exclusive at both ends, in which resizeThumbNail fills the thumbnail box
     * instead of fitting inside it.
     */
    private double maxRatio = 1.5;
    private double minRatio = 1.3;
    
    /**
     * Output and intermediate directories; importPhotosAlbum joins them to file names with "/", so
     * they should not end in a separator.
     */
    String outDir;
    String outThumbDir;
    String outTempDir;
    // QuickTime file type codes ('JPEG', 'PNGf', 'TIFF', 'GIFf', 'BMPf').
    public static final int JPEG   = 1246774599;
    public static final int PNG    = 1347307366;
    public static final int TIFF   = 1414088262;
    public static final int GIF    = 1195984486;
    public static final int BMP    = 1112363110;
    /**
     * Exporter file type used by convert, resize and resizeThumbNail.
     */
    private int outputFormat = JPEG;  // set default to JPEG

    /**
     * Opening the session here means the QuickTime calls made by convert and the resize methods
     * run inside it.
     */
    public ConverterMac(){
        // Open the QuickTime session.
        openQTSession();
    }

    public void setMaxRatio(double maxRatio) {
      this.maxRatio = maxRatio;
    }    

    public double getMaxRatio() {
      return maxRatio;
    }    

    public void setMinRatio(double minRatio) {
      this.minRatio = minRatio;
    }    

    public double getMinRatio() {
      return minRatio;
    }    

    private void setQuality(int quality) {
        this.quality = quality;
    }

    public void setOrigMaxWidth(int maxOrigWidth){
      this.maxOrigWidth = maxOrigWidth;
    }

    public void setOrigMaxHeight(int maxOrigHeight){
      this.maxOrigHeight = maxOrigHeight;
    }

    public void setOrigQuality(int origQuality){
      this.origQuality = origQuality;
    }
    
    public void setOutDir(String outDir){
		this.outDir = outDir;
    }

    public void setThumbMaxWidth(int maxThumbWidth){
      this.maxThumbWidth = maxThumbWidth;
    }

    public void setThumbMaxHeight(int maxThumbHeight){
      this.maxThumbHeight = maxThumbHeight;
    }

    public void setThumbQuality(int thumbQuality){
      this.thumbQuality = thumbQuality;
    }

    public void setOutThumbDir(String outThumbDir){
		this.outThumbDir = outThumbDir;
    }

    public void setTempDir(String outTempDir){
		this.outTempDir = outTempDir;
    }

    public int getOrigMaxWidth(){
		return maxOrigWidth;
    }

    public int getOrigMaxHeight(){
		return maxOrigHeight;
    }

    public int getOrigQuality(){
		return origQuality;
    }

    public String getOutDir(){
		return outDir;
    }

    public int getThumbMaxWidth(){
		return maxThumbWidth;
    }

    public int getThumbMaxHeight(){
		return maxThumbHeight;
    }

    public int getThumbQuality(){
		return thumbQuality;
    }

    public String getOutThumbDir(){
		return outThumbDir;
    }

    public String getOutTempDir(){
		return outTempDir;
    }
    
    /**
     * Scales sourceFile according to the configured zoom method and the maxOrigWidth by
     * maxOrigHeight box, then exports to a fixed "newphoto.jpg" in destFile's directory and
     * renames it onto destFile. destFile must contain "/", since its directory is taken from the
     * last slash.
     */
    public void resize(String sourceFile, String destFile) throws IOException {
		try{
		    QTFile inputQTFile = null;
		    GraphicsImporter inputImporter  = null;
		    String tempFileName = null;
		    boolean bTempCreated = false;
		    
		    String resizeFile = destFile;
		  
		    // Parent directory of destFile with its trailing slash, e.g. "/a/b/c.jpg" gives
		    // "/a/b/".
		    String tempImageDir = new StringBuffer().append(destFile.substring(0,destFile.lastIndexOf("/"))).append("/").toString();
		
		    // Temporary file the exporter writes to before it is renamed to the destination.
		    String exportFileName = new StringBuffer()
		                .append(tempImageDir).append("newphoto").append(".jpg").toString();
		
		    // Open the source image; on failure retry from a temporary copy.
		    try{
			inputQTFile = new QTFile(sourceFile);
			inputImporter = new GraphicsImporter(inputQTFile);
		    }catch ( Exception e ){
				// The copy's name carries the current time in milliseconds, so separate fallbacks
				// get distinct names; it is deleted once the export is done.
				tempFileName = new StringBuffer()
						.append(tempImageDir).append("photo")
				    .append(System.currentTimeMillis()).append(".jpg").toString();
				FileUtil.copyFile(sourceFile, tempFileName);
				sourceFile = tempFileName;
				bTempCreated = true;
		
				try{
				    inputQTFile = new QTFile(sourceFile);
				    inputImporter = new GraphicsImporter(inputQTFile);
				}catch ( Exception e3 ){
				}
		    }
		
		    int currentWidth = maxOrigWidth;
		    int currentHeight = maxOrigHeight;
		
		    int srcWidth = inputImporter.getBoundsRect().getWidth();
		    int srcHeight = inputImporter.getBoundsRect().getHeight();
		
		    int newOWidth = 0;
		    int newOHeight = 0;
		
		    // ratio of 1 or more means landscape or square; each scale is the factor that would
		    // make that dimension equal its limit.
		    double ratio = (double)srcWidth / (double) srcHeight;
		    double vscale = (double) maxOrigHeight / (double)srcHeight;
		    double hscale = (double) maxOrigWidth / (double)srcWidth;
		
		    String photoSize = ConfigLoader.getConfig().getPhotoZoomMethod();
		    // "actualsize" keeps the source dimensions only for files of at most 2,000,000 bytes;
		    // larger files fall through to the fit scaling below.
		    if ( ("actualsize".equals( photoSize )) && new File(sourceFile).length() <= 2000000) {
				newOWidth = srcWidth;
				newOHeight = srcHeight;
		    }
		    else
		    {
				if("fullscreen".equals(photoSize))
				{
				    // Fullscreen stretches any landscape image to the whole box regardless of
				    // aspect, while a portrait is scaled to full height: 1000x1500 gives vscale
				    // 0.32, so 320x480.
				    if(ratio >= 1.0f){ // landscape
						newOWidth = maxOrigWidth;
						newOHeight = maxOrigHeight;
				    }
				    else { // portrait
						newOWidth = (int)(srcWidth * vscale);
						newOHeight = (int)maxOrigHeight;
				    }
				} else {
					// Fit uses the smaller scale so both sides stay inside the box: 1600x900 gives
					// hscale 0.45 and vscale 0.533, so 720x405.
					if(hscale < vscale){
					    newOWidth = maxOrigWidth;
					    newOHeight = (int) (srcHeight * hscale);
					}else{
					    newOWidth = (int)(srcWidth * vscale);
					    newOHeight = maxOrigHeight;
					}
				}
				// Guard keeping either result within the box whatever branch produced it.
				if(newOWidth > maxOrigWidth){
				    newOWidth = maxOrigWidth;
				}
		
				if(newOHeight > maxOrigHeight){
				    newOHeight = maxOrigHeight;
				}
		    }
		
		    // A rectangle at the origin; setting it as the destination makes the importer draw the
		    // image scaled to exactly these pixel dimensions.
		    QDRect newODim = new QDRect(newOWidth, newOHeight);
		
		    inputImporter.setDestRect(newODim);
		    inputImporter.setQuality(origQuality);
		
		    QTFile exportFile = new QTFile(exportFileName);
		    GraphicsExporter exporter = new GraphicsExporter(outputFormat);
		    exporter.setDepth(32);
		    exporter.setInputGraphicsImporter(inputImporter);
		    exporter.setOutputFile(exportFile);
		
		    exporter.doExport();
		    // The temporary copy is removed only after doExport, because the importer reads it
		    // during the export.
		    if(bTempCreated==true){
		    	new File(tempFileName).delete();
		    	bTempCreated = false;
		    }
		
		    File fOut = new File(exportFileName);
		    File fResize  = new File(resizeFile);
		
		    // The export is written under a fixed name in the destination directory and only then
		    // moved onto destFile.
		    fOut.renameTo(fResize);
		}catch(Exception ex){
		}
	}

	/**
	 * Scales into the thumbnail box, center-crops any overflow through the importer's source
	 * rectangle, exports and renames onto destFile, then brightens the result in place. Exceptions
	 * are printed, not rethrown.
	 */
	public void resizeThumbNail(String sourceFile, String destFile) throws IOException {
		try{
		    QTFile inputQTFile = null;
		    GraphicsImporter inputImporter  = null;
		    String tempFileName = null;
		    boolean bTempCreated = false;
		    
		    String resizeFile = destFile;
		  
		    String tempImageDir = new StringBuffer().append(destFile.substring(0,destFile.lastIndexOf("/"))).append("/").toString();
		
		    // Temporary file the exporter writes to before it is renamed to the destination.
		    String exportFileName = new StringBuffer()
		                .append(tempImageDir).append("newthumb").append(".jpg").toString();
		
		    // Open the source image; on failure retry from a temporary copy.
		    try{
			inputQTFile = new QTFile(sourceFile);
			inputImporter = new GraphicsImporter(inputQTFile);
		    }catch ( Exception e ){
				tempFileName = new StringBuffer()
						.append(tempImageDir).append("thumb")
				    .append(System.currentTimeMillis()).append(".jpg").toString();
				FileUtil.copyFile(sourceFile, tempFileName);
				sourceFile = tempFileName;
				bTempCreated = true;
		
				try{
				    inputQTFile = new QTFile(sourceFile);
				    inputImporter = new GraphicsImporter(inputQTFile);
				}catch ( Exception e3 ){
				}
		    }
		
		    int currentWidth = maxThumbWidth;
		    int currentHeight = maxThumbHeight;
		
		    int srcWidth = inputImporter.getBoundsRect().getWidth();
		    int srcHeight = inputImporter.getBoundsRect().getHeight();
		
		    int newOWidth = 0;
		    int newOHeight = 0;
		
		    double ratio = (double)srcWidth / (double) srcHeight;
		    double vscale = (double) maxThumbHeight / (double)srcHeight;
		    double hscale = (double) maxThumbWidth / (double)srcWidth;
		
		    // Inside the ratio band the larger scale fills the box and one side overflows; outside
		    // it the smaller scale fits the whole image. With the 84x56 box, 1400x1000 has ratio
		    // 1.4, hscale 0.06 and vscale 0.056, so it becomes 84x60.
		    if(ratio > minRatio && ratio < maxRatio){
		        if(hscale > vscale){
				    newOWidth = (int)(srcWidth * hscale);
				    newOHeight = (int)(srcHeight * hscale);
		      	}
		      	else{
				    newOWidth = (int)(srcWidth * vscale);
				    newOHeight = (int)(srcHeight * vscale);
		        }
		    }else{
		        if(hscale < vscale){
				    newOWidth = (int)(srcWidth * hscale);
				    newOHeight = (int)(srcHeight * hscale);
		        }else{
				    newOWidth = (int)(srcWidth * vscale);
				    newOHeight = (int)(srcHeight * vscale);
		        }
		    }
		
		    int newX = 0;
		    int newY = 0;
		
		    // Overflow becomes a centered offset: in the example, height 60 gives newY (60-56)/2 =
		    // 2 and a height of 56.
		    if(newOWidth > maxThumbWidth){
				newX = (newOWidth - maxThumbWidth) / 2;
				newOWidth = maxThumbWidth;
		    }
		    if(newOHeight > maxThumbHeight){
				newY = (newOHeight - maxThumbHeight) / 2;
				newOHeight = maxThumbHeight;
		    }
		
		    // Offsets and sizes are divided by the scale to get back to source pixels. The larger
		    // scale matches the fill branch, the only one that overflows. In the example, scale
		    // 0.06 gives the source rectangle x 0, y 33, width 1400, height 933.
		    if(newX > 0 || newY > 0){
				double scale = Math.max(hscale, vscale);
				inputImporter.setSourceRect(new QDRect((int)(newX / scale), (int)(newY / scale),
						(int)(newOWidth / scale), (int)(newOHeight / scale)));
		    }
		
		    QDRect newODim = new QDRect(newOWidth, newOHeight);
		
		  inputImporter.setDestRect(newODim);
		  inputImporter.setQuality(thumbQuality);
		
		    QTFile exportFile = new QTFile(exportFileName);
		    GraphicsExporter exporter = new GraphicsExporter(outputFormat);
		    exporter.setDepth(32);
		    exporter.setInputGraphicsImporter(inputImporter);
		    exporter.setOutputFile(exportFile);
		
				exporter.doExport();
		
			if(bTempCreated==true){
		    	new File(tempFileName).delete();
				bTempCreated = false;
			}
		
		    File fOut = new File(exportFileName);
		    File fResize  = new File(resizeFile);
		
		    fOut.renameTo(fResize);
		    // Brightening reads and overwrites the final thumbnail file.
		    JAIBrighten(resizeFile, resizeFile);
		} catch(Exception ex){
		    ex.printStackTrace();
		}
    }

	public void resizeThumbNail(URL url, String dstFileName) throws Exception {
		// Not implemented.
	}
    
	/**
	 * Decodes the JPEG, multiplies every sample by 1.25 with no offset, and re-encodes at full
	 * quality; a missing file is left alone. RescaleOp clips at the maximum, so a sample of 200
	 * becomes 250 and one of 220 becomes 255.
	 */
	private void JAIBrighten(String sourceFile, String destFile) throws Exception {
		File inputFile = new File(sourceFile);

		if(!inputFile.exists()){
			return;
		}

		FileInputStream fis = new FileInputStream(inputFile);
		BufferedImage src = JPEGCodec.createJPEGDecoder(fis).decodeAsBufferedImage();
		fis.close();

		src.getHeight();
		src.getWidth();

		BufferedImage dst = (new RescaleOp(1.25f, 0f, null)).filter(src, null);

		FileOutputStream fos = null;
		try{
		   fos = new FileOutputStream(destFile);
		}catch (FileNotFoundException err){
		   System.out.println("File Not Found");
		}
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fos);  
		JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(dst); 
		// Quality 1.0 is the highest; false leaves the encoder free to use non-baseline tables.
		param.setQuality(1f, false);
		encoder.encode(dst, param); 
		fos.close();
	}
    
    /**
     * Returns true only when a new directory was made. It returns false when anything already
     * exists at the path or mkdir fails, and parent directories are not created.
     */
    public boolean createNewDir(String dirPath){
        File dirFile = new File(dirPath);
        boolean done = false;

        // Create the directory only if nothing exists at that path.
        if(!dirFile.isDirectory() && !dirFile.isFile()){
            done = dirFile.mkdir();
        }

        return done;
    }

    /**
     * Works by index up to sourceFiles.size(), so the other three lists must be at least as long.
     * Each source is converted into destFiles[i], which then feeds both the normal and the
     * thumbnail resize.
     */
    public void importPhotosAlbum(ArrayList sourceFiles, ArrayList destFiles, ArrayList normalFiles, ArrayList thumbFiles) throws Exception
    {
		for (int i=0; i<sourceFiles.size();i++){
			
    		String destFile = (String)destFiles.get(i);
	    	// Convert to JPEG in Temp directory.
    		convert((String)sourceFiles.get(i), destFile);
    		
    		// Resize normal from Temp directory and resize to normal.
    		setOrigMaxWidth(maxOrigWidth);
    		setOrigMaxHeight(maxOrigHeight);
    		setQuality(origQuality);
    		resize(destFile, (String)normalFiles.get(i));
    		
    		// Resize to thumbnail.
    		setThumbMaxWidth(maxThumbWidth);
    		setThumbMaxHeight(maxThumbHeight);
    		setQuality(thumbQuality);
    		resizeThumbNail(destFile, (String)thumbFiles.get(i));
    	}
    }
    
    /**
     * Runs the same convert, resize and thumbnail chain for a single file.
     */
    public void importPhotosAlbum(String sourceFile, String destFile, String normalFile, String thumbFile) throws Exception
    {
	    // Convert to JPEG in Temp directory.
		convert(sourceFile, destFile);
		
		// Resize normal from Temp directory and resize to normal.
		setOrigMaxWidth(maxOrigWidth);
		setOrigMaxHeight(maxOrigHeight);
		setQuality(origQuality);
		resize(destFile, normalFile);
		
		// Resize to thumbnail.
		setThumbMaxWidth(maxThumbWidth);
		setThumbMaxHeight(maxThumbHeight);
		setQuality(thumbQuality);
		resizeThumbNail(destFile, thumbFile);
    }
    
    /*
     * ARGUMENT:
     * 		albumName - Album name "Holiday 2003" or ""
     * 		sourcePath - Album path "D:/Photos/Holiday 2003" or "D:/Photos"
     */
    public ArrayList importPhotosAlbum(String albumName, String sourcePath) throws IOException, FileNotFoundException
    {
        // With an empty albumName, subdirectories are recursed into using their own names as album
        // names. Inside an album, subdirectories are skipped. Each file becomes a photoN.jpg
        // entry, added straight to the list for an album and collected under "---" at the root.
        File srcDir = new File(sourcePath);
        if(srcDir == null) return null;

        if (!srcDir.exists()){
            throw new FileNotFoundException(srcDir.getPath());
        }

        // @todo Fix this and not hardcoded
        if(srcDir.getName().equals("myiHome Library")) return null;

        // Only entries accepted by SupportFileFilter are processed; none at all gives null rather
        // than an empty list.
        File[] files = srcDir.listFiles(new SupportFileFilter());
        if(files.length ==0) return null;

        ArrayList list = new ArrayList();
        ArrayList root = new ArrayList();

        // Creates only the last level of each path; existing directories are left as they are.
        createNewDir(outDir);
        createNewDir(outThumbDir);
		
 		// @todo Fix in case if backslash is used instead!!!
    	for (int i=0; i<files.length;i++){
            File photoLibrary = files[i];
            
            String fileName = photoLibrary.getName();

            if (fileName != null){
	            if(photoLibrary.isDirectory() && albumName.equals("")){
					// It's a collection of albums.
		            ArrayList subAlbum = importPhotosAlbum(fileName, photoLibrary.toString());

    	            // Each subdirectory adds one map from its name to its result, left empty when
    	            // the recursion returned null.
    	            HashMap hm = new HashMap();
        	        if(subAlbum!=null)
            	    		hm.put(fileName, subAlbum);
            		list.add(hm);
				} else if (!photoLibrary.isDirectory()) {
					count++;
					
					// The temp name keeps everything before the first dot, so "a.b.png" becomes
					// "a.jpg"; a name with no dot makes substring throw and ends the whole import.
					fileName = new StringBuffer()
							.append(fileName.substring(0,fileName.indexOf(".")))
							.append(".jpg")
							.toString();					

					String destFile = new StringBuffer()
												.append(outTempDir)
												.append("/")
												.append(fileName)
												.toString();

			    	String sourceFile = photoLibrary.toString();
					
					// fileName is reused here as the normal-size output path in outDir.
					fileName = new StringBuffer()
							.append(outDir)
							.append("/")
							.append("photo")
							.append(count)
							.append(".jpg")
							.toString();	

					String thumbFile = new StringBuffer()
							.append(outThumbDir)
							.append("/")
							.append("photo")
							.append(count)
							.append(".jpg")
							.toString();

		
    		    	// Convert to JPEG in Temp directory.
		    		convert(sourceFile, destFile);

		    		// Resize normal from Temp directory and resize to normal.
					setOrigMaxWidth(maxOrigWidth);
					setOrigMaxHeight(maxOrigHeight);
					setQuality(origQuality);
					resize(destFile, fileName);


		    		// Resize to thumbnail.
					setThumbMaxWidth(maxThumbWidth);
					setThumbMaxHeight(maxThumbHeight);
					setQuality(thumbQuality);
					resizeThumbNail(destFile, thumbFile);

					// Both branches build the same name; only the list that receives it differs.
					if(!albumName.equals("")){
						// Files of an album are assumed to be in one layer.
			    		fileName = new StringBuffer()
								.append("photo")
								.append(count)
								.append(".jpg")
								.toString();							
						list.add(fileName);
					}else{
						// Remaining pictures under the current directory
			    		fileName = new StringBuffer()
								.append("photo")
								.append(count)
								.append(".jpg")
								.toString();							
						root.add(fileName);
					}
	            }
	        }
		}
        
        // Root-level photos are appended last as one map under the key "---".
        if(root.size()>0){
            HashMap hm1 = new HashMap();
            hm1.put("---", root);
            list.add(hm1);
        }
    	return list;
	}
	
    /**
     * Deletes every plain file in the directory and recursively removes its subdirectories,
     * leaving the directory itself. Each file delete is retried up to 1000 times, and the method
     * returns true unless it throws.
     */
    public boolean clearDir(String sourcePath) throws IOException, FileNotFoundException
	{
	    File srcDir = new File(sourcePath);
	    if(srcDir == null) return false;

        if (!srcDir.exists()){
		    throw new FileNotFoundException(srcDir.getPath());
        }

        File[] files = srcDir.listFiles();
        // Files are gathered first and deleted only after every subdirectory has been handled.
        ArrayList list = new ArrayList();

	    for (int i=0; i<files.length;i++){
		    File photoLibrary = files[i];

			if(photoLibrary.isDirectory()){
				// Remove sub-directories recursively.
				removeDir(photoLibrary.toString());
			}else{
	        	list.add(photoLibrary);
	        }
		}

        for (int i=0; i<list.size();i++){
            File file = (File)list.get(i);

	        // Retry the delete up to 1000 times.
	        int count = 0;
	        boolean deleted = false;
	        while(!deleted) {
	        	deleted = file.delete();
				count++;
				if(count==1000)
					break;
			}
        }

        return true;
    }

    /**
     * Empties the directory first, because File.delete removes only empty directories.
     */
    public boolean removeDir(String sourcePath) throws IOException, FileNotFoundException
	{
	    File srcDir = new File(sourcePath);

	    clearDir(sourcePath);
        srcDir.delete();
        return true;
    }

    /**
     * Re-exports sourceFile to destFile in outputFormat at 32-bit depth without scaling; any
     * exception gives false.
     */
    public boolean convert( String sourceFile, String destFile) {
		try {
		    QTFile inputQTFile = new QTFile(sourceFile);
		    GraphicsImporter inputImporter = new GraphicsImporter(inputQTFile);
		    QTFile exportFile = new QTFile(destFile);
		    GraphicsExporter exporter = new GraphicsExporter(outputFormat);
		    exporter.setDepth(32);
		    exporter.setInputGraphicsImporter(inputImporter);
		    exporter.setOutputFile(exportFile);
		
		    exporter.doExport();
		    return true;
		} catch (Exception ex) {
			return false;
        }
	}

    /**
     * QuickTime requires an open session before importers or exporters are created; a failure to
     * open is ignored here.
     */
    public void openQTSession() {
		try {
		    QTSession.open();
		}catch(Exception e){
       }
	}

    /**
     * Ends the session opened by the constructor; later QuickTime calls need openQTSession again.
     */
    public void closeQTSession() {
		try{
		    QTSession.close();
		}catch(Exception e){
        }
	}

    public void setOutputFormat(String format){
	}

    public String getOutputFormat(){
		return null;
	}

    /**
     * Builds a converter and makes one thumbnail from a fixed path, printing a marker before and
     * after.
     */
    public static void main(String[] args) {
		try {
		    ConverterMac converter = new ConverterMac();

			System.out.println("It's here!(1)");
		    converter.resizeThumbNail("/Users/user/Pictures/iPhoto Library/2003/09/10/sample photo.jpg", "/Users/user/Library/myiHome/thumb/English%20Pr%A8%A8mi%A8%A8r%20L%A8%A6%3Fgu%A8%A611null.jpg");
			System.out.println("It's here!(2)");
		} catch(Exception ex) {
			ex.printStackTrace();
        }
	}
}
