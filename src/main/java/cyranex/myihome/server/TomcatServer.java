/*
 * Builds the catalogue of web applications the server offers and keeps the running OS-specific
 * server instance, alongside the abstract lifecycle and media-context methods each platform
 * subclass implements. main picks a subclass from the OS name and stores it in tcServer, and
 * setTheme and the Mac volume scan in getServices rely on that instance existing. getServices and
 * its siblings scan folders, accepting a folder only when it holds a page/index.* file. Each
 * accepted folder's localized XML supplies title, id and texts for a CustomApp, which is added to
 * the result and registered in caHsmp so getCustomApp can find it by id later. On Mac, marked
 * volumes also become web contexts, and HDContextHsmp remembers which ones so each is registered
 * only once.
 */
package cyranex.myihome.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.myihome.CustomApp;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.mac.TomcatServerMac;
import cyranex.myihome.server.unix.TomcatServerUnix;
import cyranex.myihome.server.win.TomcatServerWin;

/**
* This class holds all interface methods that have to be implemented for
* each supported OS.
*/

public abstract class TomcatServer
{
	/**
	 * OS Name.
	 */
	public static final String OSNAME = System.getProperty("os.name");
	/**
	 * Flag for high definition TV.
	 */
	private static boolean _isHiDef = false;
	/**
	 * Instance for this Class.
	 */
	private static TomcatServer tcServer = null;
	/**
	 * HashMap holds list of CustomApplications added to server.
	 */
	private static HashMap caHsmp = new HashMap();
	/**
	 * HashMap holds HD contexts.
	 */
	private static HashMap HDContextHsmp = new HashMap();
	/**
	 * Resolution Height and Width
	 */
	private static String resolution = "";
	
	/**
	 * Return the instance of this class.
	 * @return
	 */
	public static TomcatServer getInstance(){
		// Stays null until main has created the platform subclass, so callers must not use it
		// before startup.
		return tcServer;
	}
	/**
	 * Return <code>true</code> if it is a high definition TV.
	 * @return
	 */
	public static boolean isHiDefTV(){
		return _isHiDef;
	}
	/**
	 * Sets <code>true</code> if it is a high definition TV.
	 */
	public static void setHiDefTV(boolean flag){
		_isHiDef = flag;
	}
	/**
	 * Return ArrayList holds themes added to theme folder.
	 * @return
	 */
	public static ArrayList getThemes(){
		// Builds the theme list from the subfolder names of the install's theme folder, leaving
		// plain files out.
		ArrayList thList = new ArrayList();
		try {
			String themePath = ConfigLoader.getConfig().getInstallPath() + "/webapps/ROOT/theme";
			File thFile = new File(themePath);
			// If the theme folder is missing, list is null and the loop throws; the catch below
			// then returns whatever was collected, here an empty list.
			File[] list = thFile.listFiles();
			for(int i = 0; i < list.length ; i++){
				if(list[i].isDirectory()){
					String name = list[i].getName();
					//Filter 1280x720
					if(!(name.endsWith("-1280x720")))
					{
						// Names ending in -1280x720 were already skipped. "hitech" is moved to the
						// front whatever order the folder listing gives, so [ocean, hitech,
						// ocean-1280x720] becomes [hitech, ocean].
						if(name.equals("hitech"))
							thList.add(0,name);						
					    else 
						   thList.add(name);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thList;
	}
	/**
	 * Returns the selected theme for now.
	 * @return
	 */
	public static String getTheme(){
		// Used only when reading the config throws; a config that returns null yields null, not
		// this default.
		String theme = "hitech";
		try {
			theme = ConfigLoader.getConfig().getTheme();
		} catch (Exception e) {}
		return theme;
	}
	/**
	 * Allows to set theme.
	 */
	public static void setTheme(String theme){
		try {
			ConfigLoader.getConfig().updateTheme(theme);
			// The config is saved before the running server is told. If main has not run, tcServer
			// is null and the exception is swallowed after the new theme has already been stored.
			tcServer.runResetTheme(theme);
		} catch (Exception e) {}

	}
	
	/**
	 *  Set resolution for both width and height
	 */
	public static void setResolution(String res){
		// The string is stored as given, with no parsing or checks.
		resolution=res;
	}
	
	/**
	 * Retrieve the resolution for width and height
	 * @return
	 */
	public static String getResolution(){
		return resolution;
	}
	
	/**
	 * Scans the sites home folder and returns the list of
	 * custom applications, including the default ones.
	 * @return
	 */
	public static List getServices(){
		List apps = new ArrayList();
		Element root = null;
		try {
			// Default services come first in the result, and site apps are appended after them in
			// sorted folder order.
			List dappList = getDefaultCustomApps();
			apps.addAll(dappList);
			String siteHomePath = ConfigLoader.getConfig().getSitesHomePath();
			File siteHomeDir = new File(siteHomePath);
			if(siteHomeDir.exists()){
				File[] list = siteHomeDir.listFiles();
				if(list.length > 0){
					CustomPageFilter cpfilter = new CustomPageFilter();
					List appList = Arrays.asList(list);
					// Sorts by File order, which compares the full pathnames, so the apps are
					// listed alphabetically by folder name.
					Collections.sort(appList);
					for(int i = 0 ; i < appList.size(); i++){
						File siteDir = (File)appList.get(i);
						String siteName = siteDir.getName();
						String title = siteName;
						String id = null;
						// CustomPageFilter ignores the child name and tests siteDir/page itself,
						// so this yields every child when that folder has an index.* file and an
						// empty array otherwise; a plain file gives null and is skipped.
						File[] testList = siteDir.listFiles(cpfilter);
						if(testList != null){
							if(testList.length >=1){
								String language = "";
								// Looks for xml/<language>.xml inside the site folder, falling
								// back to xml/english.xml. If neither exists, language stays
								// empty, texts stays null and title stays the folder name.
								String userLang = ConfigLoader.getConfig().getLanguage().toLowerCase();
								
								File sxmlFile = new File(siteDir.getAbsolutePath() + File.separator +"xml"+ File.separator + userLang + ".xml");
								if(!sxmlFile.exists()){
									userLang = "english";
									sxmlFile = new File(siteDir.getAbsolutePath() + File.separator +"xml" + File.separator + userLang + ".xml");
								}
								HashMap texts = null;
								if(sxmlFile.exists()){
									language = userLang;
									try {
										SAXReader sreader = new SAXReader();
										// External general and parameter entities are turned off,
										// so parsing a site's XML does not load outside files or
										// URLs.
										sreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
										sreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
										Document sdoc = sreader.read(sxmlFile);
										root = sdoc.getRootElement();
										if(root != null){
											if(root.attributeValue("title") != null)
												title = root.attributeValue("title");
											if(root.attributeValue("id") != null)
												id = root.attributeValue("id");
											// Each text element becomes one map entry keyed by its
											// name attribute; a repeated name keeps the last
											// value.
											Iterator tl = root.elementIterator( "text");
											texts = new HashMap();
											while(tl.hasNext()){
												Element text = (Element)tl.next();
												texts.put(text.attributeValue("name"),text.getText());
											}	
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// The whole relative path is form-encoded and each '+' then
								// becomes %20. So "mydoc/My Site" becomes "mydoc%2FMy+Site" and
								// then "mydoc%2FMy%20Site"; a literal '+' was already encoded as
								// %2B, so it is not affected.
								String url = "mydoc/" + siteDir.getName();
								try {
									url = URLEncoder.encode(url, "UTF-8");
									String tmpUrl = "";
									for(int k = 0 ; k < url.length(); k++){
										if(url.charAt(k) == '+'){
											tmpUrl += "%20";
										}else tmpUrl += url.charAt(k);
									}
									url = tmpUrl;
								} catch (Exception e) {}
								
								CustomApp ca = new CustomApp();
								// Without an id attribute the encoded URL is used as the id, which
								// keeps ids distinct per folder.
								if(id == null) id = url;
								ca.setId(id);
								ca.setTitle(title);
								ca.setPath(url);
								ca.setLanguage(language);
								ca.setAbsolutePath(siteDir.getAbsolutePath());
								ca.setTexts(texts);
								
								File pagePath = new File(siteDir.getAbsolutePath() + File.separator + "page");
								if(pagePath.exists()){
									File[] plist= pagePath.listFiles();
									for(int k = 0 ; k< plist.length; k++){
										File f = plist[k];
										String name = f.getName();
										if(f.isFile())
											if(name.startsWith("index.")){
												// Only the part after "index." is kept, so
												// index.html stores "html". The first matching file
												// in listing order wins.
												ca.setIndexFile(name.substring(6));
												break;
											}
									}
								}				
								// The registry is keyed by id, so a later app with the same id
								// replaces an earlier one, including a default service.
								setCustomApp(ca); 
								apps.add(ca);
							}
						}
					}
				}
			}
		} catch (Exception ex) {}
		/*
		 * Special service for Mac Server: mounted volumes with a CYRANEX index page
		 */
		try {
			// Only the Mac subclass gets this scan. A ClassCastException cannot occur because of
			// the instanceof test, and other errors are printed and the apps gathered so far are
			// returned.
			if(tcServer instanceof TomcatServerMac){
				TomcatServerMac tcs = (TomcatServerMac) tcServer;
				FileSystemView fsv = FileSystemView.getFileSystemView(); 
				File vRoot = new File("/Volumes");
				File[] volList = vRoot.listFiles();
				for(int i = 0; i < volList.length; i++){
					File vol = volList[i];
					String volName = fsv.getSystemDisplayName(vol);
					// The display name is taken before these checks; entries that vanished or are
					// not folders are skipped.
					if(!vol.exists()) continue;
					if(!vol.isDirectory()) continue;
					boolean flag = false;
					String title = volName;
					String url = "html";
					File[] vlist = vol.listFiles();
					for(int j= 0 ; j<vlist.length; j++){
						if(("index.html".equals(vlist[j].getName())) || ("index.htm".equals(vlist[j].getName()))){
							 try {
								 BufferedReader br= new BufferedReader(new FileReader(vlist[j]));
								 String text = null ;
								 while((text = br.readLine()) != null){
									 // A volume qualifies only if its root index.html or index.htm
									 // contains this marker on a single line. The file's extension
									 // after "index." becomes the index file, defaulting to
									 // "html".
									 if(text.indexOf("<meta CYRANEX") >= 0 ){
										 flag = true;
										 url = vlist[j].getName().substring(6); 
										 break;
									 }
								 }
								 br.close();
							 } catch (IOException e) {}
							 if(flag){
								 break;
							 }
						}
					}
					if(flag){
						// The context name comes from the volume path's hash. It starts with "a"
						// and may contain a minus sign, since hashCode can be negative, for
						// example "a-1234567".
						String context = "a"+vol.getAbsolutePath().hashCode();
						CustomApp ca = new CustomApp();
						ca.setId(context);
						ca.setTitle(title);
						ca.setPath("/"+context);
						ca.setAbsolutePath(vol.getAbsolutePath());
						ca.setTexts(null);
						ca.setIndexFile(url);
						ca.setHDDisk(true);
						setCustomApp(ca);
						// Volume apps go to the front, ahead of default services and site apps.
						apps.add(0,ca);
						// HDContextHsmp persists across calls, so a volume's context is registered
						// through registerWAR only the first time it is seen. The CustomApp is
						// still rebuilt and re-registered on every call.
						if(!HDContextHsmp.containsKey(context)){
							URL wfURL = new URL("file:" + vol.getAbsolutePath());
							TomcatServerMac.tomcat.registerWAR("/"+context, wfURL);
							HDContextHsmp.put(context,vol.getAbsolutePath());
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apps;
	}
	/**
	 * Scans the given site folder and returns the list of
	 * custom applications, including the default ones.
	 * @param siteName
	 * @return
	 */
	public static List getServices(String siteName){
		// Works like getServices() but scans the subfolders of one named site under the sites
		// home, and does no Mac volume scan.
		List apps = new ArrayList();
		Element root = null;
		try {
			List dappList = getDefaultCustomApps();
			apps.addAll(dappList);
			String siteHomePath = ConfigLoader.getConfig().getSitesHomePath() + File.separator + siteName;
			File siteHomeDir = new File(siteHomePath);
			if(siteHomeDir.exists()){
				File[] list = siteHomeDir.listFiles();
				if(list.length > 0){
					CustomPageFilter cpfilter = new CustomPageFilter();
					List appList = Arrays.asList(list);
					Collections.sort(appList);
					for(int i = 0 ; i < appList.size(); i++){
						File siteDir = (File)appList.get(i);
						String name = siteDir.getName();
						String title = name;
						String id = null;
						File[] testList = siteDir.listFiles(cpfilter);
						if(testList != null){
							if(testList.length >=1){
								String language = "";
								String userLang = ConfigLoader.getConfig().getLanguage().toLowerCase();
								
								File sxmlFile = new File(siteDir.getAbsolutePath() + File.separator +"xml"+ File.separator + userLang + ".xml");
								if(!sxmlFile.exists()){
									userLang = "english";
									sxmlFile = new File(siteDir.getAbsolutePath() + File.separator +"xml" + File.separator + userLang + ".xml");
								}
								HashMap texts = null;
								if(sxmlFile.exists()){
									language = userLang;
									try {
										SAXReader sreader = new SAXReader();
										sreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
										sreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
										Document sdoc = sreader.read(sxmlFile);
										root = sdoc.getRootElement();
										if(root != null){
											if(root.attributeValue("title") != null)
												title = root.attributeValue("title");
											if(root.attributeValue("id") != null)
												id = root.attributeValue("id");
											Iterator tl = root.elementIterator( "text");
											texts = new HashMap();
											while(tl.hasNext()){
												Element text = (Element)tl.next();
												texts.put(text.attributeValue("name"),text.getText());
											}	
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// The site name is part of the path before encoding, so "mydoc/a
								// b/c" becomes "mydoc%2Fa%20b%2Fc".
								String url = "mydoc/" + siteName + "/" + siteDir.getName();
								try {
									url = URLEncoder.encode(url, "UTF-8");
									String tmpUrl = "";
									for(int k = 0 ; k < url.length(); k++){
										if(url.charAt(k) == '+'){
											tmpUrl += "%20";
										}else tmpUrl += url.charAt(k);
									}
									url = tmpUrl;
								} catch (Exception e) {}
								
								CustomApp ca = new CustomApp();
								if(id == null) id = url;
								ca.setId(id);
								ca.setTitle(title);
								ca.setPath(url);
								ca.setLanguage(language);
								ca.setAbsolutePath(siteDir.getAbsolutePath());
								ca.setTexts(texts);
								
								File pagePath = new File(siteDir.getAbsolutePath() + File.separator + "page");
								if(pagePath.exists()){
									File[] plist= pagePath.listFiles();
									for(int k = 0 ; k< plist.length; k++){
										File f = plist[k];
										String name2 = f.getName();
										if(f.isFile())
											if(name2.startsWith("index.")){
												ca.setIndexFile(name2.substring(6));
												break;
											}
									}
								}				
								setCustomApp(ca); 
								apps.add(ca);
							}
						}
					}
				}
			}
		} catch (Exception ex) {}
		return apps;
	}
	/**
	 * Returns default web applications included from the installation path.
	 * @return
	 */
	private static List getDefaultCustomApps(){
		List apps = new ArrayList();
		Element root = null;
		try {
			// Default services live under the install path rather than the sites home, and their
			// URLs start with "service/".
			String serviceDir = ConfigLoader.getConfig().getInstallPath()+ "/webapps/ROOT/service";
			File serviceHomeDir = new File(serviceDir);
			if(serviceHomeDir.exists()){
				File[] list = serviceHomeDir.listFiles();
				if(list.length > 0){
					CustomPageFilter cpfilter = new CustomPageFilter();
					// No sort is done here, so default services keep whatever order listFiles
					// returns.
					for(int i = 0 ; i < list.length; i++){
						File siteDir = list[i];
						String name = siteDir.getName();
						String title = name;
						String id = null;
						// redirect url for specified service
						String ru = null;
						File[] testList = siteDir.listFiles(cpfilter);
						if(testList != null){
							if(testList.length >=1){
								String language = "";
								String userLang = ConfigLoader.getConfig().getLanguage().toLowerCase();
								
								File sxmlFile = new File(siteDir.getAbsolutePath() + File.separator +"xml"+ File.separator + userLang + ".xml");
								if(!sxmlFile.exists()){
									userLang = "english";
									sxmlFile = new File(siteDir.getAbsolutePath() + File.separator +"xml" + File.separator + userLang + ".xml");
								}
								HashMap texts = null;
								if(sxmlFile.exists()){
									language = userLang;
									try {
										SAXReader sreader = new SAXReader();
										sreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
										sreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
										Document sdoc = sreader.read(sxmlFile);
										root = sdoc.getRootElement();
										if(root != null){
											if(root.attributeValue("title") != null)
												title = root.attributeValue("title");
											if(root.attributeValue("id") != null)
												id = root.attributeValue("id");
											// An optional url attribute is stored as a redirect
											// target for the service; it stays null when absent.
											if(root.attributeValue("url") != null)
												ru = root.attributeValue("url");
											Iterator tl = root.elementIterator( "text");
											texts = new HashMap();
											while(tl.hasNext()){
												Element text = (Element)tl.next();
												texts.put(text.attributeValue("name"),text.getText());
											}	
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								String url = "service/" + siteDir.getName();
								try {
									url = URLEncoder.encode(url, "UTF-8");
									String tmpUrl = "";
									for(int k = 0 ; k < url.length(); k++){
										if(url.charAt(k) == '+'){
											tmpUrl += "%20";
										}else tmpUrl += url.charAt(k);
									}
									url = tmpUrl;
								} catch (Exception e) {}
								
								CustomApp ca = new CustomApp();
								if(id == null) id = url;
								ca.setId(id);
								// Marks the app as a built-in service so it can be told apart from
								// site apps that share the same CustomApp type.
								ca.setDefaultCustomApp(true);
								ca.setTitle(title);
								ca.setPath(url);
								ca.setUrl(ru);
								ca.setLanguage(language);
								ca.setAbsolutePath(siteDir.getAbsolutePath());
								ca.setTexts(texts);
								
								File pagePath = new File(siteDir.getAbsolutePath() + File.separator + "page");
								if(pagePath.exists()){
									File[] plist= pagePath.listFiles();
									for(int k = 0 ; k< plist.length; k++){
										File f = plist[k];
										String name2 = f.getName();
										if(f.isFile())
											if(name2.startsWith("index.")){
												ca.setIndexFile(name2.substring(6));
												break;
											}
									}
								}				
								setCustomApp(ca); 
								apps.add(ca);
							}
						}
					}
				}
			}
		} catch (Exception ex) {}
		return apps;
	}
	/**
	 * Registers a custom application by its id.
	 * @param ca
	 */
	public static void setCustomApp(CustomApp ca){
		// A null id from getId is stored under the null key, which HashMap allows.
		caHsmp.put(ca.getId(),ca);
	}
	/**
	 * Return the custom application registered with the given id.
	 * @param id
	 * @return
	 */
	public static CustomApp getCustomApp(String id){
		// Returns null for an id that no scan has registered yet, so a lookup only works after
		// getServices or getDefaultCustomApps has run.
		return (CustomApp) caHsmp.get(id);
	}
	/*********************************************************************************************
	 *  Abstract methods
	 *********************************************************************************************/
	/**
	 * Returns <code>true</code> if configuration was successful.
	 * @return boolean
	 */
	public abstract boolean setConfiguration();
	/**
	 * Called to run initial configuration.
	 */
	public abstract void initialize();
	/**
	 * Gracefully shuts down server.
	 */
	public abstract void shutdownServer();
	/**
	 * Return <code>true</code> if server started.
	 * @return boolean
	 */
	public abstract boolean startTomcat();
	/**
	 * Return <code>true</code> if server stopped gracefully.
	 * @return boolean
	 */
	public abstract boolean stopTomcat();
	/**
	 * Return <code>true</code> if server restarted gracefully.
	 * @return boolean
	 */
	public abstract boolean restartTomcat();
	/**
	 * Adds video servlet context.
	 */
	public abstract void addVideoContext();
	/**
	 * Return HashMap of video context and watchfolders.
	 * @return HashMap
	 */
	public abstract HashMap getVideoContext();
	/**
	 * Removes video servlet context.
	 */
	public abstract void removeVideoContext();
	/**
	 * Allows to refresh video folder.
	 */
	public abstract void refreshVideoWF();
	/**
	 * Adds music servlet context.
	 */
	public abstract void addMusicContext();
	/**
	 * Return HashMap of music context and watchfolders.
	 * @return HashMap
	 */
	public abstract HashMap getMusicContext();
	/**
	 * Removes music servlet context.
	 */
	public abstract void removeMusicContext();
	/**
	 * Allows to refresh music folder.
	 */
	public abstract void refreshMusicWF();
	/**
	 * Adds photo servlet context.
	 */
	public abstract void addPhotoContext();
	/**
	 * Return HashMap of photo context and watchfolders.
	 * @return HashMap
	 */
	public abstract HashMap getPhotoContext();
	/**
	 * Removes photo servlet context.
	 */
	public abstract void removePhotoContext();
	/**
	 * Adds DVR servlet context.
	 */
	public abstract void addDVRContext();
	/**
	 * Allows to refresh theme and language.
	 * @param theme
	 * @param language
	 */
	public abstract void runResetThemeLanguage(String theme, String language);
	/**
	 * Allows to refresh language.
	 * @param language
	 */
	public abstract void runResetLanguage(String language);
	/**
	 * Allows to refresh theme.
	 * @param theme
	 */
	public abstract void runResetTheme(String theme);
	/**
	 * Allows to reconfigure conversion format and run task.
	 */
	public abstract void runDivAutoConvert();
	/**
	 * Stop auto conversion task.
	 */
	public abstract void stopDivAutoConvert();
	/**
	 * Collect Context specific attributes and set to servletContext.
	 */
	public abstract void resetServletContextAttribute();
	/*********************************************************************************************
	 *  Main
	 *********************************************************************************************/
	
	/**
	 * Creates the server implementation for the current OS.
	 * @param args
	 */
	public static void main(String[] args){
		// Matching is a case-insensitive substring test on os.name, checked in this order: "win",
		// then "mac", and anything else is treated as Unix. The constructed instance becomes the
		// one getInstance returns.
		if(OSNAME.toLowerCase().indexOf("win") >= 0) 
			tcServer = new TomcatServerWin(args);
		else if(OSNAME.toLowerCase().indexOf("mac") >= 0) 
			tcServer = new TomcatServerMac(args);
		else tcServer = new TomcatServerUnix(args);
	}

	/*********************************************************************************************
	 * Auxiliary functions
	 *********************************************************************************************/
	
	/**
	 * Accepts entries whose "page" folder contains an index file.
	 */
	static class CustomPageFilter implements FilenameFilter{
		/**
		 * Set only by the one-argument constructor and not read by accept.
		 */
		String _file ;
		
		public CustomPageFilter(){}
		
		public CustomPageFilter(String file){
			_file = file;
		}
		
		/**
		 * The result depends only on dir, never on name, so for a given folder the filter accepts
		 * either every entry or none.
		 */
		public boolean accept(File dir, String name){
			File sxmlFile = new File(dir.getAbsolutePath() + File.separator + "page");
			if(sxmlFile.exists()){
				File[] list = sxmlFile.listFiles();
				// Returns true at the first regular file whose name starts with "index.";
				// subfolders with that prefix do not count.
				for(int i = 0 ; i < list.length; i ++){
					File f = list[i];
					if(f.isFile())
						if(f.getName().startsWith("index.")){ 
							return true;						
						}
				}
			}
			// Reached when dir/page is missing or holds no index file.
			return false;
		}
	}
}
