/*
 * Boots and runs an embedded Tomcat-based media server whose web contexts serve configured video,
 * music, photo, document and DVR folders. The constructor loads the shared Config, calls
 * initialize to set up message resources, the encoding, directories and theme, and then starts
 * Tomcat. After that it publishes the media server singletons and theme attributes in the root
 * context, registers one context per media folder, and starts UPnP. All state is held in static
 * fields: the running Tomcat, the Config, and three maps from a folder description to its context
 * path, which the add, refresh and remove methods keep in step with Tomcat's registrations.
 * restartTomcat repeats the initialize, start and register sequence on the same static state.
 */
package cyranex.myihome.server.unix;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.MusicServer;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.hsql.HSQLDB;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.theme.ThemeLoader;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.myihome.util.WebXML;
import cyranex.myihome.util.WebXMLFactory;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.video.VideoServer;

public class TomcatServerUnix extends TomcatServer{
	
	/**
	 * Static state is shared by every instance; tomcat is null until startTomcat runs, so any
	 * context method called earlier would fail.
	 */
	private static Log log = LogFactory.getLog(TomcatServerUnix.class);
	private static UPnP myihomeupnp;
	private static WebXML rootwebxml;
	private static Locale _locale;
	private static String partnername = "";
	/**
	 * These defaults of 63 by 42 hold only until setConfiguration replaces them with the
	 * maxthumbwidth and maxthumbheight context parameters from the root web.xml.
	 */
	private static int maxThumbWidth = 63; 
	private static int maxThumbHeight = 42;
	/**
	 * Charset used to reinterpret ISO-8859-1 bytes of configured paths; initialize overwrites it
	 * with the "Encode.Type" message, so the default applies only before that call.
	 */
	public static String ENCODE_TYPE = "gb2312";
	/**
	 * Each map goes from a display description or watched-folder key to the context path
	 * registered for it, such as "/video3"; the remove methods unregister every value and then
	 * clear the map.
	 */
	public static HashMap photoContextHsmp=new HashMap();
	public static HashMap musicContextHsmp = new HashMap();
	public static HashMap videoContextHsmp=new HashMap();
	
	public static Tomcat tomcat;
	public static Config myiHomeConfig;

	/**
	 * The first argument selects the mode: "STARTAPP" only checks for and launches the partner
	 * executable, and anything else (or no argument) starts the full server.
	 */
	public TomcatServerUnix(String[] args) {
		
		
		String fparam  = null;
		if (args.length > 0){
			fparam = args[0];
		}

		
		

		// Every later step reads myiHomeConfig, so a config load failure ends the process
		// immediately.
		try{
			myiHomeConfig = ConfigLoader.getConfig();
		}catch(Exception e){
			log.fatal("[main(String args[])] ConfigLoader error : ",e);
			System.exit(0);
		}
		

		partnername = myiHomeConfig.getPartnerName();
		
		if ( args.length > 0 ){ 
		}
		
		
		//delay 1 sec
		try{ Thread.sleep(1000); }catch(Exception ex){ }
		
		// In STARTAPP mode no Tomcat, database or UPnP is started; the constructor returns after
		// checkProcess.
		if ( (fparam != null) && ( fparam.equals("STARTAPP"))){
			checkProcess();
		}else{
			try{
				
				// Must run before startTomcat, because it fixes ENCODE_TYPE, the locale resources
				// and the directories that the context methods rely on.
				initialize();
				
				// Start HSQLDB if port is 8000
				try{
					// The embedded database is started only when the configured port is exactly
					// 8000; a failure here is logged and startup continues.
					if (myiHomeConfig.getPort() == 8000) {
						HSQLDB.start(myiHomeConfig.getMyiHomeLibrary());
					}
				}catch(Exception e){
					if (log.isErrorEnabled()){
						log.error("[setConfiguration()]", e);
					}
				}
				
				//start tomcat.
				startTomcat();

				new Server(this).start();

				// Publishes the video, music and photo server singletons into the root context
				// before the media contexts are registered.
				resetServletContextAttribute();
				
				runResetThemeLanguage(myiHomeConfig.getTheme().toLowerCase(),myiHomeConfig.getLanguage().toLowerCase());
				
				addMyDocContext();

				addMusicContext();

				addVideoContext();

				addPhotoContext();
				
				if (myiHomeConfig.isDVRSupported()){
					addDVRContext();
				}
				
				// Each of the four optional web application folders under the install path is
				// registered only if it exists on disk; one failure skips the rest of this block
				// but not UPnP startup.
				try{
					
					if (new File(myiHomeConfig.getInstallPath() + "/webapps/netgear").exists()){
						URL url = new URL("file:"+myiHomeConfig.getInstallPath()+"/webapps/netgear");
						tomcat.registerWAR("/netgear",url);
					}

					if (new File(myiHomeConfig.getInstallPath() + "/webapps/netgear-na").exists()){
						URL url = new URL("file:"+myiHomeConfig.getInstallPath()+"/webapps/netgear-na");
						tomcat.registerWAR("/netgear-na",url);
					}

					if (new File(myiHomeConfig.getInstallPath() + "/webapps/netgear-euj").exists()){
						URL url = new URL("file:"+myiHomeConfig.getInstallPath()+"/webapps/netgear-euj");
						tomcat.registerWAR("/netgear-euj",url);
					}
					
					if (new File(myiHomeConfig.getInstallPath() + "/webapps/netgear-aus").exists()){
						URL url = new URL("file:"+myiHomeConfig.getInstallPath()+"/webapps/netgear-aus");
						tomcat.registerWAR("/netgear-aus",url);
					}
					
				}catch(Exception e){
					if (log.isErrorEnabled()){
						log.error("[Error adding MSP Context()]", e);
					}
				}

				// UPnP is started last, after all contexts are registered; only this constructor
				// path starts it, not restartTomcat.
				myihomeupnp = new UPnP();
				myihomeupnp.start();

				if (myiHomeConfig.isUPnPAVEnabled()){
					UPnPAVServer.getInstance().start();
				}

			}catch(Exception e){
				log.fatal("[main(String args[])]",e);
				System.exit(0);
			}
		}
		
	} 

	/**
	 * Each component is stopped in its own try block so that a failure in Tomcat or UPnP still
	 * lets the database shut down, then the JVM exits.
	 */
	public void shutdownServer(){
		try{
			tomcat.stopTomcat();
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[shutdownServer()]", e);
			}
		}
		
		try{
			myihomeupnp.stop();
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[shutdownServer()]", e);
			}
		}
		
		try{
			HSQLDB.shutdown();
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[shutdownServer()]", e);
			}
		}

		System.exit(0);
		
	}
    /**
     * Only usable after initialize has called MessageResourcesFactory.createResources for the
     * current locale.
     */
    public static String getMessage(String key){ 
        return MessageResourcesFactory.getMessageResources().getMessage(key); 
    }
    
	/**
	 * Echoes the configured paths to stdout, creates any missing media folders, builds the root
	 * web.xml for the current theme and language, and copies its thumbnail limits into the Config.
	 * It returns false if any step up to the thumbnail settings throws, and true otherwise;
	 * initialize carries on with either result.
	 */
	public boolean setConfiguration() {
		
		try{
	        String iHomeHome = myiHomeConfig.getInstallPath();
	        String audioextpath = myiHomeConfig.getAudioExtPath();
	        String langxml = myiHomeConfig.getLanguageXml();
	        String videopath = myiHomeConfig.getVideoPath();
	        String audiopath = myiHomeConfig.getAudioPath();
	        String photopath = myiHomeConfig.getPhotoPath();
	        String exportpath = myiHomeConfig.getPhotoExportPath();
	        String thumbpath = myiHomeConfig.getPhotoThumbPath();

	        System.out.println(">> IHOME_HOME = " + iHomeHome);
	        System.out.println(">> audioextpath = " + audioextpath);
	        System.out.println(">> langxml = " + langxml);
	        System.out.println(">> videopath = " + videopath);
	        System.out.println(">> audiopath = " + audiopath);
	        System.out.println(">> photopath = " + photopath);
	        System.out.println(">> exportpath = " + exportpath);
	        System.out.println(">> thumbpath = " + thumbpath);
			
	
	        // A missing install path or audio extension path ends the process at once, before any
	        // folder is touched.
	        if (iHomeHome == null || 
	        		audioextpath == null || 
	        		langxml == null && true) {
	            System.exit(0);
	        }
	
	        File tmpDir = null;
	        
	
	        // A failed mkdirs is only logged at debug level; later code that uses the folder finds
	        // it missing.
	        tmpDir = new File(videopath); 				//video media path
	        if (!tmpDir.exists()){
	        	if (!tmpDir.mkdirs()){
	        		if (log.isDebugEnabled()){
						log.debug("[setConfiguration()] Create Directory videopath : " + videopath + " failed");
	        		}
	        	}	
	        }
	        
	        tmpDir = null;
	        
	        
	        tmpDir = new File(audiopath); 				//audio media path
	        if (!tmpDir.exists()){
	        	if (!tmpDir.mkdirs()){
	        		if (log.isDebugEnabled()){
						log.debug("[setConfiguration()] Create Directory audiopath : " + audiopath + " failed");
	        		}
	        	}	
	        }
	        
	        tmpDir = null;
			
	        tmpDir = new File(photopath); 				//Photo media path
	        if (!tmpDir.exists()){
	        	if (!tmpDir.mkdirs()){
	        		if (log.isDebugEnabled()){
						log.debug("[setConfiguration()] Create Directory photopath : " + photopath + " failed");
	        		}
	        	}	
		    }
	        
	        tmpDir = null;
	 
	        tmpDir = new File(exportpath); 				//Photo export media path
	        if (!tmpDir.exists()){
	        	if (!tmpDir.mkdirs()){
	        		if (log.isDebugEnabled()){
						log.debug("[setConfiguration()] Create Directory exportpath : " + exportpath + " failed");
	        		}
	        	}	
	        }else{
	        	// An existing export folder is emptied of plain files each time this runs;
	        	// subfolders and their contents are left in place.
	        	File[] list = tmpDir.listFiles();
	        	
	        	if (list != null){
					for (int i=0;i<list.length;i++){
						if (list[i].isFile()){
							list[i].delete();
						}
					}
	        	}
	        }
	        
	        tmpDir = null;
	        tmpDir = new File(thumbpath); 				//Photo thumbnail cache path
	        if (!tmpDir.exists()){
	        	if (!tmpDir.mkdirs()){
	        		if (log.isDebugEnabled()){
						log.debug("[setConfiguration()] Create Directory thumbpath : " + thumbpath + " failed");
	        		}
	        	}	
	        }
	        
	
			// The web.xml path is built from the install path, for example "/opt/app" gives
			// "/opt/app/webapps/ROOT/WEB-INF/web.xml" on Unix.
			WebXMLFactory.createWebXML(iHomeHome + File.separator + "webapps" + File.separator + "ROOT" + File.separator + "WEB-INF" + File.separator + "web.xml", 
										myiHomeConfig.getTheme(),
										myiHomeConfig.getLanguage());
	
			rootwebxml = WebXMLFactory.getWebXML();
	
			// A missing or non-numeric context parameter makes parseInt throw, so the method
			// returns false and skips the thumb.obj cleanup below.
			maxThumbWidth = Integer.parseInt(rootwebxml.getContextParam("maxthumbwidth"));
			maxThumbHeight = Integer.parseInt(rootwebxml.getContextParam("maxthumbheight"));

			
			myiHomeConfig.setMaxThumbWidth(maxThumbWidth);
			myiHomeConfig.setMaxThumbHeight(maxThumbHeight);
			
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[setConfiguration()]", e);
			}
			return false;

		}
		
		// If thumb.obj exists, empty and delete the thumb directory
		try{
			// When thumb.obj is present under the photo destination path, the files directly
			// inside the sibling "thumb" folder are deleted and then the folder itself; any error
			// in this step is swallowed and the method still returns true.
			File objfile = new File(myiHomeConfig.getPhotoDestPath() + File.separator + "thumb.obj");
			if (objfile.exists()){
				File thumbdir = new File(myiHomeConfig.getPhotoDestPath() + File.separator + "thumb");
				File thumfile[] = thumbdir.listFiles();
				for (int i=0; i<thumfile.length; i++){
					thumfile[i].delete();
				}
				thumbdir.delete();
			}
		}catch(Exception ex){}
		return true;
	}

	/**
	 * Creates a new Tomcat each time, so after restartTomcat the static field points to a fresh
	 * instance rooted at the install path and listening on the configured port.
	 */
	public boolean startTomcat(){
		
		tomcat = new Tomcat();
		
		tomcat.setPath(myiHomeConfig.getInstallPath());
		
		try {
			tomcat.startTomcat(myiHomeConfig.getPort());
		}catch (Exception ex) { 
			if (log.isFatalEnabled()){
				log.fatal("[startTomcat()]", ex);
			}
			System.exit(0);	
		}
		
		return true;
	}
	
	/**
	 * Registers the main video folder as "/video" and then one context per watched folder. Each
	 * watched folder is numbered by the text after the last underscore in its key, so a key ending
	 * in "_3" maps to "/video3".
	 */
	public void addVideoContext(){
		String rootpath = myiHomeConfig.getVideoPath();
		File f = new File(rootpath);
		FileSystemView fsv = FileSystemView.getFileSystemView();
		
		try{
			URL url = new URL("file:"+ rootpath);
			
			tomcat.registerWAR("/video",url);
				
			String desc = rootpath;
			
			// Paths longer than three characters are described by their last segment including the
			// separator ("/home/me/Videos" gives "/Videos"); shorter roots such as "C:\" use the
			// system display name when they are directories.
			if (rootpath.length() > 3){
				desc = rootpath.substring(rootpath.lastIndexOf(File.separator));
			}else{
				if (f.isDirectory()){
					desc = fsv.getSystemDisplayName(f);
				}
			}
			
			videoContextHsmp.put(desc, "/video");
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[addVideoContext()]", e);
			}
		}

		HashMap wfhsm = myiHomeConfig.getVideoWFPath();
		Iterator iter = wfhsm.keySet().iterator();
		String key = null;
		String value = null;
		String path = null; 
		int index = 0;
		while (iter.hasNext()){
			try{
				key = (String)iter.next();
				value = (String)wfhsm.get(key);
				String desc = key;
				// A key with no digits after its last underscore makes parseInt throw, and only
				// that entry is skipped and logged.
				int wfindex = Integer.parseInt(key.substring(key.lastIndexOf("_")+1));
				path = "/video" + wfindex;
				// Extra watched folders are registered whenever they are directories, regardless
				// of the watched-folder switch, and their path value is only reinterpreted in
				// ENCODE_TYPE.
				if (key.startsWith("<extra-wf>")){
					path = new String(value.getBytes("iso-8859-1"),ENCODE_TYPE) ;
					File extraWF = new File(path);
					if (extraWF.isDirectory()){
						URL url = new URL("file:"+ path);
						tomcat.registerWAR(path=new StringBuffer("/video").append(wfindex).toString(),url);
						videoContextHsmp.put(desc, path);
					}
				}else{
					if (myiHomeConfig.getVideoWFEnabled()){
						// Regular watched-folder values are first reinterpreted in ENCODE_TYPE and
						// then URL-decoded as UTF-16 to get the file path.
						path = URLDecoder.decode(encodeString(value),"UTF-16") ;
						File wffn = new File(path);
						if (wffn.isDirectory()){
							URL url = new URL("file:"+ path);
							tomcat.registerWAR("/video" + wfindex ,url);
							videoContextHsmp.put(desc, "/video" + wfindex);
						}
					}
				}
			}catch(Exception e){
				if (log.isErrorEnabled()){
					log.error("[addVideoContext()]", e);
				}
			}
			index++;
		}
	}

	public HashMap getVideoContext(){
		return videoContextHsmp;
	}
	
	/**
	 * Errors on single entries are printed and the loop continues, so the map is cleared even if
	 * some unregister calls fail.
	 */
	public void removeVideoContext(){
		try{
			Iterator iter = videoContextHsmp.keySet().iterator();
			String key=null;
			String value=null;
			while(iter.hasNext()){
				try{
					key=(String)iter.next();
					value=(String)videoContextHsmp.get(key);
					tomcat.unregisterWAR(value);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			videoContextHsmp.clear();
			
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Registers only the watched folders whose key is not yet in videoContextHsmp, leaving
	 * existing registrations untouched. Nothing happens when the watched-folder switch is off,
	 * including for extra folders.
	 */
	public void refreshVideoWF(){
		if (myiHomeConfig.getVideoWFEnabled()){
			HashMap wfhsm = myiHomeConfig.getVideoWFPath();
			Iterator iter = wfhsm.keySet().iterator();
			String key = null;
			String value = null;
			String path = null; 
			while (iter.hasNext()){
				try{
					key = (String)iter.next();
					value = (String)wfhsm.get(key);
					String desc = key;
					int wfindex = Integer.parseInt(key.substring(key.lastIndexOf("_")+1));
					path = "/video"+wfindex;
					
					// The decoding matches addVideoContext, so a folder gets the same "/videoN"
					// path whichever method registers it.
					if (key.startsWith("<extra-wf>")){
						path = new String(value.getBytes("iso-8859-1"),ENCODE_TYPE) ;
					}else{
						path = URLDecoder.decode(encodeString(value),"UTF-16") ;
					}
					
					if (videoContextHsmp.get(desc) == null){
						File wffn = new File(path);
						if (wffn.isDirectory()){
							URL url = new URL("file:"+ path);
							tomcat.registerWAR("/video" + wfindex ,url);
							videoContextHsmp.put(desc, "/video" + wfindex);
						}
					}
				}catch(Exception e){
					if (log.isErrorEnabled()){
						log.error("[refreshVideoWF()]", e);
					}
				}
			}
		}
	}
	
	/**
	 * Mirrors addVideoContext for audio: the root folder becomes "/music" and each watched folder
	 * becomes "/musicN", with N taken from the key after its last underscore.
	 */
	public void addMusicContext(){
		String rootpath = myiHomeConfig.getAudioPath();
		File f = new File(rootpath);
		FileSystemView fsv = FileSystemView.getFileSystemView();

		try{
			URL url = new URL("file:"+ rootpath);
			tomcat.registerWAR("/music",url);
				
			String desc = rootpath;
			
			if (rootpath.length() > 3){
				desc = rootpath.substring(rootpath.lastIndexOf(File.separator));
			}else{
				if (f.isDirectory()){
					desc = fsv.getSystemDisplayName(f);
				}
			}

			musicContextHsmp.put(desc, "/music");
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[addMusicContext()]", e);
			}
		}

		HashMap wfhsm = myiHomeConfig.getMusicWFPath();
		Iterator iter = wfhsm.keySet().iterator();
		String key = null;
		String value = null;
		String path = null; 
		int index = 0;
		while (iter.hasNext()){
			try {
				key = (String)iter.next();
				value = (String)wfhsm.get(key);
				String desc = key;
				int wfindex = Integer.parseInt(key.substring(key.lastIndexOf("_")+1));
				path = "/music" + wfindex;
				// Extra watched folders bypass the music watched-folder switch, as in the video
				// case.
				if (key.startsWith("<extra-wf>")){
					path = new String(value.getBytes("iso-8859-1"),ENCODE_TYPE) ;
					File extraWF = new File(path);
					if (extraWF.isDirectory()){
						URL url = new URL("file:"+ path);
						tomcat.registerWAR(path=new StringBuffer("/music").append(wfindex).toString(),url);
						musicContextHsmp.put(desc, path);
					}
				}else{
					if (myiHomeConfig.getMusicWFEnabled()){
						path = URLDecoder.decode(encodeString(value),"UTF-16") ;
						File wffn = new File(path);
						if (wffn.isDirectory()){
							URL url = new URL("file:"+ path);
							tomcat.registerWAR("/music" + wfindex , url);
							musicContextHsmp.put(desc, "/music" + wfindex);
						}
					}
				}
			}catch(Exception e){
				if (log.isErrorEnabled()){
					log.error("[addMusicContext()]", e);
				}
			}
			index++;
		}
	}

	public HashMap getMusicContext(){
		return musicContextHsmp;
	}
	
	/**
	 * Unregisters every context recorded in musicContextHsmp and then clears the map; a failure on
	 * one entry is printed and does not stop the rest.
	 */
	public void removeMusicContext(){
				
		try{
			Iterator iter = musicContextHsmp.keySet().iterator();
			String key=null;
			String value=null;
			while(iter.hasNext()){
				try{
					key=(String)iter.next();
					value=(String)musicContextHsmp.get(key);
					tomcat.unregisterWAR(value);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			musicContextHsmp.clear();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * The sites home path gets the same ENCODE_TYPE and UTF-16 URL decoding as watched folders,
	 * and "/mydoc" is registered only if the decoded path is a directory.
	 */
	public void addMyDocContext(){
		
		String rootpath = myiHomeConfig.getSitesHomePath();
		
		try{
			String path = URLDecoder.decode(encodeString(rootpath),"UTF-16");
			File tmpfile = new File (path);
			if (tmpfile.isDirectory()){
				URL url = new URL("file:"+ path);
				tomcat.registerWAR("/mydoc",url);
			}
				
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[addMyDocContext()]", e);
			}
		}
	}
	
	/**
	 * Same add-if-absent behaviour as refreshVideoWF, keyed on musicContextHsmp, so calling it
	 * again after a config change only registers new music folders.
	 */
	public void refreshMusicWF(){
		
		if (myiHomeConfig.getMusicWFEnabled()){
			HashMap wfhsm = myiHomeConfig.getMusicWFPath();
			Iterator iter = wfhsm.keySet().iterator();
			String key=null;
			String value=null;
			String path = null;
			int index=0;
			while(iter.hasNext()){
				try{
					key=(String)iter.next();
					value=(String)wfhsm.get(key);
					String desc = key;
					int wfindex = Integer.parseInt(key.substring(key.lastIndexOf("_")+1));
					path = "/music"+wfindex;
					if (key.startsWith("<extra-wf>")){
						path = new String(value.getBytes("iso-8859-1"),ENCODE_TYPE) ;
					}else{
						path = URLDecoder.decode(encodeString(value),"UTF-16") ;
					}
					
					if (musicContextHsmp.get(desc) == null){
						File wffn = new File(path);
						if (wffn.isDirectory()){
							URL url = new URL("file:"+ path);
							tomcat.registerWAR("/music" + wfindex , url);
							musicContextHsmp.put(desc, "/music" + wfindex);
						}
					}
				}catch(Exception e){
					if (log.isErrorEnabled()){
						log.error("[refreshMusicWF()]", e);
					}
				}
				index++;
			}
		}
	}	

	/**
	 * Registers two independent contexts, the library folder at "/photo" and the photo folder at
	 * "/myphoto"; a failure of the first does not prevent the second.
	 */
	public void addPhotoContext(){
		
		
		try{
			URL url = new URL("file:"+ myiHomeConfig.getMyiHomeLibrary());
			tomcat.registerWAR("/photo",url);
			photoContextHsmp.put("photo", "/photo");
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[addPhotoContext()]", e);
			}
		}
		try{
			URL url = new URL("file:"+ myiHomeConfig.getPhotoPath());
			tomcat.registerWAR("/myphoto",url);
			photoContextHsmp.put("myphoto", "/myphoto");
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[addPhotoContext()]", e);
			}
		}
	}
	
	public HashMap getPhotoContext(){
		return photoContextHsmp;
	}
	
	/**
	 * Unregisters both photo contexts recorded in photoContextHsmp and then clears the map.
	 */
	public void removePhotoContext(){
		
		try{
			Iterator iter = photoContextHsmp.keySet().iterator();
			String key=null;
			String value=null;
			while(iter.hasNext()){
				try{
					key=(String)iter.next();
					value=(String)photoContextHsmp.get(key);
					tomcat.unregisterWAR(value);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			photoContextHsmp.clear();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * The DVR context is not tracked in any map, so none of the remove methods unregister it.
	 */
	public void addDVRContext(){
		
		
		try{
			URL url = new URL("file:"+ myiHomeConfig.getDvrPath());
			tomcat.registerWAR("/dvr",url);
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[addDVRContext()]", e);
			}
		}
	}
	
	/**
	 * Takes the string's characters as ISO-8859-1 bytes and decodes them with ENCODE_TYPE; an
	 * unsupported charset is logged and the input is returned unchanged.
	 */
	private String encodeString(String string){
		String retstr = string;
		try{
			retstr = new String(string.getBytes("iso-8859-1"),ENCODE_TYPE) ;
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[encodeString(String string)]", e);
			}
		}
		return retstr;
	}
	
	/**
	 * Returns false only when stopping throws; the tomcat field still holds the stopped instance
	 * until startTomcat replaces it.
	 */
	public boolean stopTomcat(){
		try{
			tomcat.stopTomcat();
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error("[stopTomcat()]", e);
			}
			return false;
		}
		return true;
	}

	/**
	 * Runs the same initialize, start and register sequence as the constructor but does not start
	 * the database, the Server thread, UPnP or the optional web application folders. The context
	 * maps are not cleared first, so put replaces entries with the same keys. Any exception is
	 * logged and false is returned.
	 */
	public boolean restartTomcat(){
		
		if (log.isInfoEnabled()){
			log.info("RestartTomcat");
		}
		try{
			stopTomcat();
			
			initialize();
			
			startTomcat();
	
			resetServletContextAttribute();
			
			runResetThemeLanguage(myiHomeConfig.getTheme().toLowerCase(),myiHomeConfig.getLanguage().toLowerCase());
			
			addMyDocContext();

			addMusicContext();

			addVideoContext();

			addPhotoContext();
			
			if (myiHomeConfig.isDVRSupported()){
				addDVRContext();
			}
			
			return true;
		}catch(Exception e){
			log.fatal("[restartTomcat()]", e);
		}
		return false;
	}
	
	/**
	 * Order matters here: resources must exist before getMessage reads "Encode.Type", and
	 * ENCODE_TYPE must be set before setConfiguration and the context methods decode paths.
	 */
	public void initialize(){
		_locale = myiHomeConfig.getLocale();
		
		MessageResourcesFactory.createResources(_locale);
		
		ENCODE_TYPE = getMessage("Encode.Type");
		
		myiHomeConfig.setEncodeType(ENCODE_TYPE);
		
		setConfiguration();
		
		// If the configured theme fails to load, the default theme is tried; if that also fails,
		// only log messages record it.
		try{
			ThemeLoader.load(myiHomeConfig.getTheme(), _locale);
		}catch(Exception e){
			log.info("theme = " + myiHomeConfig.getTheme());
			try{
				ThemeLoader.load(myiHomeConfig.getDefaultTheme(), _locale);
			}catch(Exception ex){
				log.fatal("[initialize()]" , ex);
				log.info("default theme = " + myiHomeConfig.getDefaultTheme());
			}
		}
	}
	
	/**
	 * Sets the theme and language and replaces homeCache and templateCache with empty maps, so
	 * cached pages built under the old settings are not reused.
	 */
	public void runResetThemeLanguage(String themename, String language) {
	tomcat.setRootContextAttribute("themename", themename);
	tomcat.setRootContextSessionAttribute("language", language);
	tomcat.setRootContextAttribute("language", language);
	tomcat.setRootContextAttribute("homeCache", new HashMap());
	tomcat.setRootContextAttribute("templateCache", new HashMap()); 
	}

	public void runResetLanguage(String language){ 
		tomcat.setRootContextSessionAttribute("language", language);
		tomcat.setRootContextAttribute("language", language);
		tomcat.setRootContextAttribute("homeCache", new HashMap());
		tomcat.setRootContextAttribute("templateCache", new HashMap()); 
	}
	
	/**
	 * Removing "themeloaded" marks the theme for reloading; when a Portal is already stored in the
	 * root context, its theme object for the new name is stored under "theme".
	 */
	public void runResetTheme(String themename)
	  {
	    tomcat.setRootContextAttribute("themename", themename);
	    tomcat.removeRootContextAttribute("themeloaded");
	    
	    Object portal = tomcat.getRootContextAttribute("portal");
	    
	    if (portal == null)
	    {
	      tomcat.setRootContextAttribute("themename", themename);
	    }
	    else {
	      portal = tomcat.getRootContextAttribute("portal");
	      tomcat.setRootContextAttribute("theme", ((Portal)portal).getTheme(themename));
	      tomcat.setRootContextAttribute("themename", themename);
	    }
	  }

	  public void runDivAutoConvert(){
	  }
	  
	  public void stopDivAutoConvert(){
	  }
	
	// Starts the partner executable if procview reports it is not running
	private void checkProcess()
	  {
	    // Runs procview on the partner executable name, then counts its output lines minus one; a
	    // count below 1 is treated as the executable not running.
	    String fcheck = "procview.exe " + partnername + ".exe";
	    int lcount = 0;
	    try
	    {
	      Runtime rt = Runtime.getRuntime();
	      Process pc = rt.exec(fcheck);
	      InputStream pcis = pc.getInputStream();
	      BufferedReader pcir = new BufferedReader(new InputStreamReader(pcis));
	      
	      while (pcir.readLine() != null) {
	    	  lcount++;
	      }
	      lcount--;

	      
	      if (lcount < 1)
	      {
	        String osname = System.getProperty("os.name");
	        String option = "";
	        String cmd = "";
	        // On Windows the executable is launched through the command shell with "/C"
	        // (command.com on 95, 98 and Me, cmd.exe otherwise); on any other system it is
	        // executed directly by name.
	        if (osname.startsWith("Windows"))
	        {
	          if ((osname.endsWith("95")) || (osname.endsWith("98")) || (osname.endsWith("Me"))) {
	              cmd = "command.com";
	          } else {
	              cmd = "cmd.exe";
	          }
	          
	          option = "/C";
	        }

	          String runapp = partnername + ".exe";
	          String[] tmpcmd = new String[3];
	          tmpcmd[0] = cmd;
	          tmpcmd[1] = option;
	          tmpcmd[2] = runapp;
	          Process proc = Runtime.getRuntime().exec(osname.startsWith("Windows") ? tmpcmd : new String[] { runapp });
	          // Both output streams of the launched process are handed to their own StreamGobbler
	          // threads, which are started right away; the process is not waited for.
	          StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");
	          
	          StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");
	          
	          errorGobbler.start();
	          outputGobbler.start();
	    if (log.isInfoEnabled()){
	    	log.info("[checkProcess()] Finish");
	    }
	      }
	     
	    }
	    catch (Exception exc)
	    {
	    	if (log.isErrorEnabled()){
	    		log.error("[checkProcess()]", exc);
	    	}
	    }
	  }
	
    /**
     * Sets up the video, music and photo server singletons from the Config, stores each one in the
     * root context with a fresh cache, and logs how many milliseconds each setup took.
     */
    public void resetServletContextAttribute(){ 
        long l1 = System.currentTimeMillis();
         
        VideoServer videoserver = VideoServer.getInstance();
        videoserver.setSupportExtensionXML(myiHomeConfig.getVideoExtPath());
        videoserver.setup();
		videoserver.refreshWF();

        tomcat.setRootContextAttribute("videoServer", videoserver); 
        tomcat.setRootContextAttribute("videoCache", new HashMap()); 
         
        long l2 = System.currentTimeMillis();
         
        MusicServer musicserver = MusicServer.getInstance();
		musicserver.setSupportExtensionXML(myiHomeConfig.getAudioExtPath());
		musicserver.setup();
		musicserver.refreshWF(true);
		
		tomcat.setRootContextAttribute("musicServer", musicserver); 
		tomcat.setRootContextAttribute("musicCache", new HashMap());

        long l3 = System.currentTimeMillis();
        
		PhotoServer photoserver = PhotoServer.getInstance();
		photoserver.setPhotoPath(myiHomeConfig.getPhotoPath()); 
		photoserver.setExportPath(myiHomeConfig.getPhotoExportPath());
		photoserver.setThumbPath(myiHomeConfig.getPhotoThumbPath());
		photoserver.setup();
		// A PhotoConverterTask thread is started each time this method runs, including on every
		// restart.
		new PhotoConverterTask().start();
		
		tomcat.setRootContextAttribute("photoServer", photoserver); 
		// The "photoAlbums" attribute is set to null so that code reading it after setup finds no
		// album data.
		tomcat.setRootContextAttribute("photoAlbums", null); 

        long l4 = System.currentTimeMillis();
         
        if (log.isInfoEnabled()){ 
      	log.info("[resetServletContextAttribute()] video server setup time = " + (l2 - l1));
      	 log.info("[resetServletContextAttribute()] music server setup time = " + (l3 - l2));
      	 log.info("[resetServletContextAttribute()] photo server setup time = " + (l4 - l3));
        }
     }
}
