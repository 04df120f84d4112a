/*
 * Starts and runs a Windows desktop media server. The constructor loads the configuration,
 * prepares directories, messages and fonts, then starts an embedded Tomcat, an HSQLDB database,
 * UPnP services and an optional video converter timer, and puts an icon with a popup menu in the
 * system tray. Configured media folders are mounted as web contexts: /mydoc, /music, /video,
 * /photo, /myphoto, /dvr, plus numbered contexts for each entry of the config's WF path maps. The
 * music, video and photo mappings are kept in static maps from display name to context path, so
 * they can be removed or refreshed later. Shared state lives in static fields, above all the
 * config, the Tomcat wrapper and the encoding name, so initialize must run before message lookups
 * and startTomcat must run before any context or root-context attribute is set; restartTomcat
 * repeats that order.
 */
package cyranex.myihome.server.win;

import com.jeans.trayicon.SwingTrayPopup;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupSeparator;
import com.jeans.trayicon.TrayIconPopupSimpleItem;
import com.jeans.trayicon.WindowsTrayIcon;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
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

public class TomcatServerWin extends TomcatServer {
	private static Log log = LogFactory.getLog(TomcatServerWin.class);
	/**
	 * Read once when the class loads, so centerDialog does not see later changes in screen
	 * resolution.
	 */
	private final static Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	
	/**
	 * Starting font only; initialize replaces it with the family named by the MyiHome.FontType
	 * message, and setUIManager and the exit prompts read whatever value is current.
	 */
	private static Font APP_FONT 	= new  Font("SimHei", Font.PLAIN, 12);		
	private static UPnP myihomeupnp = null;
	/**
	 * Set only when the video path exists and a positive conversion interval is configured, so
	 * code that stops it must allow for null.
	 */
	private static Div3ConverterTask routine;
	private static JFrame ihomemain = new JFrame();
	private static ExitBox exitbox;
	private static WebXML rootwebxml;
	private static Locale _locale;
	private static String partnername = "";
	/**
	 * True while an ExitBox prompt is open; ExitListener checks it so a second prompt is not
	 * built, and ExitBox clears it when the user declines or escapes.
	 */
	private static boolean isExitPopup = false;
	
	/**
	 * Defaults that setConfiguration overwrites with the maxthumbwidth and maxthumbheight context
	 * parameters from the root web.xml.
	 */
	private static int maxThumbWidth = 63, maxThumbHeight = 42;
	/**
	 * Charset used to reinterpret message strings; initialize replaces this default with the value
	 * of the Encode.Type message, so conversions made before initialize use gb2312.
	 */
	public static  String ENCODE_TYPE = "gb2312";

	/**
	 * Each of these three maps goes from a display name to a Tomcat context path; the add methods
	 * fill them, the remove methods unregister and clear them, and the refresh methods use them to
	 * skip keys that are already registered.
	 */
	public static HashMap photoContextHsmp;
	public static HashMap musicContextHsmp;
	public static HashMap videoContextHsmp;
	
	/**
	 * Static so the nested ExitBox and every context method share the one instance created by
	 * startTomcat; it stays null until then.
	 */
	public static Tomcat tomcat;
	public static Config myiHomeConfig;

	private WindowsTrayIcon icon;
	private SwingTrayPopup popup;
	
	/**
	 * Guards initJAWT so that WindowsTrayIcon.initJAWT runs at most once per instance.
	 */
	protected boolean m_JAWTInit;
	
	static {
		photoContextHsmp = new HashMap();
		musicContextHsmp = new HashMap();
		videoContextHsmp = new HashMap();
	}
	
	/**
	 * Three start modes follow from the arguments. With no arguments, checkProcess is queued on
	 * the event thread and the full startup then runs. With STARTAPP as the first argument, only
	 * checkProcess runs and no server is started. With any other first argument, the full startup
	 * runs without that queued check. Any exception during startup is logged as fatal and ends the
	 * process.
	 */
	public TomcatServerWin(String args[]) {
		String cmdStr = null;		
		if (args.length > 0)
			cmdStr = args[0];
		
		try {
			// A configuration failure ends the process at once, because every later step reads
			// myiHomeConfig.
			myiHomeConfig = ConfigLoader.getConfig();	
		} catch (Exception se) {
			log.fatal("[main(String args[])] ConfigLoader error : ", se);
			System.exit(0);
		}		
		partnername = myiHomeConfig.getPartnerName();
				
		// Only the no-argument launch queues a partner-process check; it runs later on the Swing
		// event thread, not inline.
		if (args.length <= 0) { 
			SwingUtilities.invokeLater(new Runnable()
		    { 
		      public void run() { 
		        checkProcess();
		      }
		    });
		}
		// Pauses one second before choosing between the partner-only mode and the full startup; an
		// interrupt is ignored.
		try { Thread.sleep(1000); }  catch (Exception e) {} 		
		if (cmdStr != null && cmdStr.equals("STARTAPP")) {
			checkProcess();
		}
		else {
			// Clears any earlier tray-icon state before a new icon is created; failures here do
			// not stop startup.
			try { WindowsTrayIcon.cleanUp();} catch (Exception e) {}			
			
			try {
				// Must come first: it loads the locale messages, ENCODE_TYPE, fonts, directories
				// and theme that the title, icon image and menus below depend on.
				initialize();				
				try {
					// A database start failure is logged but does not stop the server from
					// starting.
					HSQLDB.start(myiHomeConfig.getMyiHomeLibrary());
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("[setConfiguration()]", e);
					}
				}
			
				ihomemain.setTitle(TomcatServerWin.getMessage("MyiHome.Title"));
				ihomemain.setIconImage(ThemeLoader.getTheme().getImageIcon("ihome.gif").getImage());
				ihomemain.setResizable(false);
				
				// Tomcat must be running before the root-context attributes and web contexts below
				// are set, because those calls go through the static tomcat field.
				startTomcat();
				new Server(this).start();
				
				final String trayText = TomcatServerWin.getMessage("MyiHome.Title");
				// The native tray support is initialised before initComponents creates the
				// WindowsTrayIcon itself.
				WindowsTrayIcon.initTrayIcon(trayText);
				initComponents();
				
				resetServletContextAttribute();	
			    // Theme and language are lower-cased before being stored as root-context
			    // attributes.
			    runResetThemeLanguage(myiHomeConfig.getTheme().toLowerCase(),
									  myiHomeConfig.getLanguage().toLowerCase());
	
				addMyDocContext();
				addMusicContext();
		    	addVideoContext();
		    	addPhotoContext();
		    	if (myiHomeConfig.isDVRSupported()) {
		    		addDVRContext();
		    	}
		    	
		    	myihomeupnp = new UPnP();				
		    	myihomeupnp.start();
				
				// UPnPAVServer is started later on the Swing event thread instead of inline in the
				// constructor.
				SwingUtilities.invokeLater(new Runnable()
			    { 
					public void run() { 
						UPnPAVServer.getInstance().start();
					}
				});
				
		    	File videopathfd = new File(myiHomeConfig.getVideoPath());
		    	int convert_interval = myiHomeConfig.getVideoConversionInterval();
		    	// The converter timer starts only when the video folder exists and the interval is
		    	// above zero; an interval of 0 or less leaves routine null.
		    	if (videopathfd.exists() && convert_interval > 0) {		    			    	
		    		routine = new Div3ConverterTask();
		    		routine.setRemoveAfterConvert(myiHomeConfig.isRemoveVideoAfterConvert());
		    		routine.setPath(myiHomeConfig.getVideoPath());
		    		routine.setPeriod(convert_interval);
		    		routine.startTimer();
		    	}
		    			
			} catch(Exception e) {
				log.fatal("[main(String args[])]", e);
				System.exit(0);				
			}
		}
	}
  	
  	/**
  	 * Registers the close handler on the main frame, then builds the tray icon with its tooltip,
  	 * listeners and AWT popup. A failure while fetching the tooltip only leaves it empty, but a
  	 * failure while building the icon skips the rest of the setup and is logged.
  	 */
  	private void initComponents() {
		ihomemain.addWindowListener(new TomcatServerWinCloseHandler(this));
		
		String strTip = "";
	  	try {
	  		try {
	  			strTip = TomcatServerWin.getMessage("MyiHomeServer.ToolTips");
	  			// Getting the bytes as ISO-8859-1 maps each char from 0 to 255 back to one byte,
	  			// and decoding those bytes with ENCODE_TYPE turns a message read as Latin-1 into
	  			// the intended multibyte text; the menus and dialogs below repeat this step.
	  			strTip = new String(strTip.getBytes("iso-8859-1"), ENCODE_TYPE);		
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[initComponents()]", e);
				}
			}
		    	
	  		icon = new WindowsTrayIcon(ThemeLoader.getTheme().getImageIcon("ihome_tray.gif").getImage(), 16, 16);
	  		icon.setToolTipText(strTip);
		    		
		    // RestoreListener is built with false and its actionPerformed has an empty body, so
		    // actions on the icon itself do nothing; double-clicks go through TestMouseListener
		    // instead.
		    RestoreListener l = new RestoreListener(false);
		    TestMouseListener l2 = new TestMouseListener(this);
		    
		    icon.addActionListener(l);
		    icon.addMouseListener(l2);
		    icon.setPopup(makeAWTPopup()); 
		    icon.setVisible(true);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[initComponents()]", e);
			}
		}
  	}
  	
  	/**
  	 * Centres the window on the screen size captured at class load; for example, a 1024x768 screen
  	 * and a 300x200 dialog give the location (512-150, 384-100) = (362, 284).
  	 */
  	public static void centerDialog(Window dlg)  {
		Dimension dlgSize  = dlg.getSize();
		dlg.setLocation(screenSize.width/2 - dlgSize.width/2, screenSize.height/2 - dlgSize.height/2);
	}
  	
    /**
     * Builds the Swing variant of the tray menu (About, a separator, Manage, a separator, Exit)
     * and attaches it with setTrayIcon. An earlier popup has its items removed and is replaced. If
     * a label lookup or conversion throws, that label and any later ones keep their English
     * defaults.
     */
    public void makePopup() {    	
    	String strAbout = "About";
    	String strExit  = "Exit";
    	String strMgr   = "Manage Media Files...";
     	 
    	if (popup == null) {
    		popup = new SwingTrayPopup();
    	}
    	else {
    		popup.removeAll();
    		popup = null;
    		popup = new SwingTrayPopup();
    	}
    	
    	try {
    		strAbout = new String(TomcatServerWin.getMessage("About.Title").getBytes("iso-8859-1"), ENCODE_TYPE);
    		strExit  = new String(TomcatServerWin.getMessage("FileMenu.exit_label").getBytes("iso-8859-1"), ENCODE_TYPE);
    		strMgr   = new String(TomcatServerWin.getMessage("PrefButton.Manage").getBytes("iso-8859-1"), ENCODE_TYPE);
	  	} catch (Exception e) {
	  		if (log.isErrorEnabled()) {
	  			log.error("[makePopup()]", e);
	  		}
	  	}
    		
    	JMenuItem item = new JMenuItem(strAbout);    	
	   	item.addActionListener(new AboutListener());
		item.setMnemonic('A');		
		popup.add(item);
		
		popup.addSeparator();
		
        item = new JMenuItem(strMgr);
		item.addActionListener(new OpenAppListener());
		item.setMnemonic('M');
		item.setSelected(true);
		popup.add(item);
		
		popup.addSeparator();
		
		item = new JMenuItem(strExit);
		item.addActionListener(new ExitListener());
		item.setMnemonic('X');
		popup.add(item);	
		
		popup.setTrayIcon(icon);
    }

    /**
     * Builds the native tray popup with the same three items and listeners as makePopup. It
     * returns a new object each time, so runResetLanguage can call it again to pick up re-fetched
     * labels.
     */
    public TrayIconPopup makeAWTPopup() {
    	TrayIconPopup popup;
    	
    	String strAbout = "About";
    	String strExit  = "Exit";
    	String strMgr   = "Manage Media Files...";
     	
    	try {
    		strAbout = new String(TomcatServerWin.getMessage("About.Title").getBytes("iso-8859-1"), ENCODE_TYPE);
    		strExit  = new String(TomcatServerWin.getMessage("FileMenu.exit_label").getBytes("iso-8859-1"), ENCODE_TYPE);
    		strMgr   = new String(TomcatServerWin.getMessage("PrefButton.Manage").getBytes("iso-8859-1"), ENCODE_TYPE);
	  	} catch (Exception e) {
	  		if (log.isErrorEnabled()) {
	  			log.error("[makePopup()]", e);
	  		}
	  	}
    	
    	popup = new TrayIconPopup();
 		   	
        TrayIconPopupSimpleItem menuItem = new TrayIconPopupSimpleItem(strAbout);
        menuItem.addActionListener(new AboutListener());
        popup.addMenuItem(menuItem);
        
        popup.addMenuItem(new TrayIconPopupSeparator());        
		menuItem = new TrayIconPopupSimpleItem(strMgr);
		menuItem.addActionListener(new OpenAppListener());
		popup.addMenuItem(menuItem);
		
		popup.addMenuItem(new TrayIconPopupSeparator());
		menuItem = new TrayIconPopupSimpleItem(strExit);
		menuItem.addActionListener(new ExitListener());
        popup.addMenuItem(menuItem);
    	
    	return popup;
    }
    
    /**
     * Both the Manage menu item and a double-click on the tray icon arrive here, so they launch
     * the partner executable the same way checkProcess does.
     */
    private void startApp() {
    	checkProcess();
    }
    
    public void initJAWT() {
		if (!m_JAWTInit) {
			WindowsTrayIcon.initJAWT();
			m_JAWTInit = true;
		}
	}
    
    /**
     * Toggles the main frame against the tray icon: while the icon is visible the frame is hidden;
     * otherwise the frame is shown, and if bHideApp is also true the exit prompt follows.
     */
    public void doHide(boolean bHideApp) {
		boolean bVisible = true;
		if (icon.isVisible()) {
			bVisible = false;
		}
		ihomemain.setVisible(bVisible);
		if (bVisible && bHideApp) {
			doExit();
		}
	}

    /**
     * With DEFAULT_OPTION and a two-item options array, showOptionDialog returns the chosen index:
     * 0 for Yes, which equals YES_OPTION, 1 for No, which equals NO_OPTION, and -1 when the dialog
     * is closed. Only Yes stops Tomcat, cleans up the tray icon and ends the process; the other
     * results just return.
     */
    public void doExit() {
    	String[] buttons = { "Yes", "No" };
    	String title     = "Exit";
	    String message   = "Are you sure you want to quit myiHome Server now?";
	    	
	    try {
		    title   = new String(TomcatServerWin.getMessage("FileMenu.exit_label").getBytes("iso-8859-1"), ENCODE_TYPE);
		    message = new String(TomcatServerWin.getMessage("Msg.ConfirmExitServer").getBytes("iso-8859-1"), ENCODE_TYPE);
		} catch (Exception e) {}
	    	
	    UIManager.put("OptionPane.font", APP_FONT);
    	int res = JOptionPane.showOptionDialog(ihomemain, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
	    switch (res) {
	    	case JOptionPane.YES_OPTION:	
	    		try {
	    			tomcat.stopTomcat();
	    		} catch (Exception e) {}
	    		
	    		String tempString = "";
	    		
	    		Runtime rt = Runtime.getRuntime();
	    		// Runs procview for the partner executable and writes at most its first two output
	    		// lines to the debug log. Failures are only logged, and the exit still goes ahead.
	    		String fcheck = "procview " + partnername + ".exe";
	    		try {
	    			Process pp = rt.exec(fcheck);
	    			InputStream ins = pp.getInputStream();
	    			BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
	    			
	    			for (int lcount = 0; ( tempString = reader.readLine()) != null; ) {
	    				if (lcount >= 2) break;
	    				lcount++;
	    				
	    				if (log.isDebugEnabled()) {
	    					log.debug("[doExit()] " + tempString);
	    				}
	    			}
	    		}
	    		catch (Exception e) {
	    			if (log.isErrorEnabled()) {
	    				log.error("[doExit()]", e);
	    			}
	    		}
			    	
	    		WindowsTrayIcon.cleanUp();
				System.exit(0);
				break;
			case JOptionPane.NO_OPTION:
	    		break;
	    	default:
	    		
	    		break;
		}
    }
    
	/**
	 * Stops Tomcat, then UPnP and the converter timer, then the database, each inside its own try
	 * so that one failure does not skip the later groups. A failure in myihomeupnp.stop does skip
	 * the stopTimer call, since both share a try. The tray cleanup and the process exit always run
	 * at the end.
	 */
	public void shutdownServer() {
		try {
			tomcat.stopTomcat();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[shutdownServer()]", e);
			}
		}	
		
		try {
			myihomeupnp.stop();
			
			if (routine != null) 
				routine.stopTimer();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[shutdownServer()]", e);
			}
		}
		
		try {
			HSQLDB.shutdown();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[shutdownServer()]", e);
			}
		}
		
		WindowsTrayIcon.cleanUp();
		System.exit(0);
	}

    // properties
    public static String getMessage(String key) {
    	return MessageResourcesFactory.getMessageResources().getMessage(key);
    }

    /**
     * Reads the configured paths, creates any missing media, export and thumbnail folders, and
     * deletes the top-level files of an existing export folder. It then writes the root web.xml
     * and copies its thumbnail size limits into the config. It returns false if any of that
     * throws, for example when a size parameter is not an integer. A null install, audio extension
     * or language XML path shows an error dialog and ends the process.
     */
    public boolean setConfiguration() {
		try {	
			String installPath 		= myiHomeConfig.getInstallPath();
			String mediaPath   		= myiHomeConfig.getMediaHomePath();
			String extXMLPath  		= myiHomeConfig.getAudioExtPath();
			String webinfXMLPath 	= myiHomeConfig.getLanguageXml();
    		String videopath 		= myiHomeConfig.getVideoPath();
    		String audiopath 		= myiHomeConfig.getAudioPath();
    		String photopath 		= myiHomeConfig.getPhotoPath();
    		String exportpath 		= myiHomeConfig.getPhotoExportPath();
    		String thumbpath 		= myiHomeConfig.getPhotoThumbPath();    		    		
    	
    		File tmpfile = null;
    		if (installPath == null || extXMLPath == null || webinfXMLPath == null) {			
    			JOptionPane.showMessageDialog(ihomemain, TomcatServerWin.getMessage("Msg.IhomeError5"), "System error", JOptionPane.ERROR_MESSAGE);
    			System.exit(0);
    		}
    		
    		tmpfile = new File(videopath); 
    		if(!(tmpfile.exists())) { 
    			// A failed mkdirs is only written to the debug log; startup carries on without the
    			// folder.
    			if (!tmpfile.mkdirs() && log.isDebugEnabled()) {
    				log.debug("[setConfiguration()] Create Directory videopath : "+ videopath +" failed");
    			}
    		}
    		
    		tmpfile = new File(audiopath); 
    		if(!(tmpfile.exists())) { 
    			if (!tmpfile.mkdirs() && log.isDebugEnabled()) {
    				log.debug("[setConfiguration()] Create Directory audiopath : "+ audiopath +" failed");
    			}
    		}
    		
    		tmpfile = new File(photopath); 
    		if(!(tmpfile.exists())) { 
    			if (!tmpfile.mkdirs() && log.isDebugEnabled()) {
    				log.debug("[setConfiguration()] Create Directory photopath : "+ photopath +" failed");
    			}
    		}
    		
    		tmpfile = new File(exportpath); 
    		if(!(tmpfile.exists())) { 
    			if (!tmpfile.mkdirs() && log.isDebugEnabled()) {
    				log.debug("[setConfiguration()] Create Directory exportpath : "+ exportpath +" failed");
    			}
    		} 
    		else {
    			// Only plain files are deleted, so subfolders of the export folder survive each
    			// start.
    			File[] flist = tmpfile.listFiles();
    			if (flist != null) {    		
    				for (int i = 0; i < flist.length; i++){
    					if (flist[i].isFile())
    						flist[i].delete();		
    				}
    			}
    		} 
    		
    		tmpfile = new File(thumbpath); 
    		if(!(tmpfile.exists())) { 
    			if (!tmpfile.mkdirs() && log.isDebugEnabled()) {
    				log.debug("[setConfiguration()] Create Directory thumbpath : "+ thumbpath +" failed");
    			}
    		}
    		    
    		// With an install path of C:\App this gives C:\App\webapps\ROOT\WEB-INF\web.xml, and
    		// the factory builds it for the configured theme and language.
    		String webxmlPath = installPath + File.separator + "webapps" + File.separator + "ROOT"
    												+ File.separator + "WEB-INF" + File.separator + "web.xml";
    		WebXMLFactory.createWebXML(webxmlPath, myiHomeConfig.getTheme(), myiHomeConfig.getLanguage());
				
    		rootwebxml = WebXMLFactory.getWebXML();
			maxThumbWidth  = Integer.parseInt(rootwebxml.getContextParam("maxthumbwidth"));
			maxThumbHeight = Integer.parseInt(rootwebxml.getContextParam("maxthumbheight"));
			    			    			
			myiHomeConfig.setMaxThumbWidth(maxThumbWidth);
			myiHomeConfig.setMaxThumbHeight(maxThumbHeight);				
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[setConfiguration()]", e);
			}
			return false;				
		}
		
		try {
			// When thumb.obj exists in the photo destination folder, the files in its thumb
			// subfolder and then the folder itself are removed. If the subfolder is missing,
			// listFiles returns null and the loop throws; that exception is swallowed and true is
			// still returned.
			File fDestObj = new File(myiHomeConfig.getPhotoDestPath() + File.separator + "thumb.obj");
			if (fDestObj.exists()) {
				File fthumbdir = new File(myiHomeConfig.getPhotoDestPath() + File.separator + "thumb" );
				File[] fdele = fthumbdir.listFiles();
				for (File f: fdele) {
					f.delete();
				}
				fthumbdir.delete();
			}
		} catch (Exception e) {}
			
		return true;	
	}

	/**
	 * Creates a new Tomcat wrapper on the install path and replaces the shared static one. A start
	 * failure ends the process, so the method returns only true.
	 */
	public boolean startTomcat() {		
		tomcat = new Tomcat(); 
		tomcat.setPath(myiHomeConfig.getInstallPath());

		try {
		    tomcat.startTomcat();
		} catch(Exception e) {
			if (log.isFatalEnabled()) {
				log.fatal("[startTomcat()]", e);
			}
			System.exit(0);
		}
		
		return true;	
	}
	
	
	/**
	 * Registers the main video folder as /video, then one numbered context per entry of the video
	 * WF map. Entries whose keys start with <extra-wf> are registered whether or not WF is
	 * enabled; the others only when getVideoWFEnabled is true. An entry is mounted only if its
	 * decoded path is an existing directory.
	 */
	public void addVideoContext() {		
		String videopath = myiHomeConfig.getVideoPath();
		File fchk = new File(videopath);
		
    	FileSystemView view = FileSystemView.getFileSystemView();
    		    	    
		try {
			URL url = new URL("file:" + videopath);
	    	tomcat.registerWAR("/video", url);
	    			    	
	    	String displayName = videopath;
	    	// A path longer than three characters is shown by its last segment, separator
	    	// included, so C:\Media\Video becomes \Video. A short root such as D:\ uses the
	    	// system's display name for the drive when it is a directory.
	    	if (videopath.length() > 3) {
	    		displayName = videopath.substring(videopath.lastIndexOf(File.separator));
	    	}
	    	else if (fchk.isDirectory()) {
	    		displayName = view.getSystemDisplayName(fchk);
	    	}
	    	
	    	videoContextHsmp.put(displayName, "/video");	    	
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addVideoContext()]", e);
			}
		}

    	HashMap videoWFPath = myiHomeConfig.getVideoWFPath();	
    	int wfpathno = 0;
		Iterator iterator = videoWFPath.keySet().iterator();
		while(iterator.hasNext()){	
			try {
	    			String key 			= (String) iterator.next();
	    			String wfpath 		= (String) videoWFPath.get(key);
	    			String keyDisplay 	= key;
	    			// The context number is the text after the last underscore, so a key like
	    			// <extra-wf>_3 maps to /video3. A key without an underscore parses whole,
	    			// throws NumberFormatException, and that entry is logged and skipped.
	    			int index 			= Integer.parseInt(key.substring(key.lastIndexOf("_")+1));
	    			String keyContext	= "/video" + String.valueOf(index);
	    		
	    			if (key.startsWith("<extra-wf>")) {
	    				// Extra entries are stored as Latin-1 bytes of ENCODE_TYPE text, so they
	    				// only need the charset reinterpretation.
	    				wfpath = new String(wfpath.getBytes("iso-8859-1"), ENCODE_TYPE);
	    				
		    			File fwf = new File(wfpath);
		    			if (fwf.isDirectory()) {
		        			URL url = new URL("file:" + wfpath);
		    		    	tomcat.registerWAR(keyContext, url);		    
		    		    	videoContextHsmp.put(keyDisplay, keyContext);
		    			} 
	    			}
	    			else if (myiHomeConfig.getVideoWFEnabled()) {
	    				// Other entries are first reinterpreted with ENCODE_TYPE and then
	    				// percent-decoded as UTF-16 before being used as a file path.
	    				wfpath = URLDecoder.decode(encodeString(wfpath), "UTF-16");
	    				
		    			File fwf = new File(wfpath);
		    			if (fwf.isDirectory()) {
		        			URL url = new URL("file:" + wfpath);
		    		    	tomcat.registerWAR(keyContext, url);		    
		    		    	videoContextHsmp.put(keyDisplay, keyContext);
		    			} 
	    			}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[addVideoContext()]", e);
				}
			}
			wfpathno++;
    	}  	
	}
	
	public HashMap getVideoContext() {
		return videoContextHsmp;
	}
	
	/**
	 * Unregisters every context path in the video map and then empties the map. Failure on one
	 * entry is printed and the loop goes on with the next.
	 */
	public void removeVideoContext() {
		try {
	    	    String keyDisplay   = null;
	    	    String keyContext   = null;	
	    	    
	    	    Iterator iterator = videoContextHsmp.keySet().iterator();
	    	    while(iterator.hasNext()) {
	    		try {
    	    			keyDisplay = (String) iterator.next();
    	    			keyContext = (String) videoContextHsmp.get(keyDisplay);

    	    			tomcat.unregisterWAR(keyContext);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}	  
	    	    } 
	    	    videoContextHsmp.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mounts WF entries that are not in the video map yet, so repeated calls do not register the
	 * same key twice. Unlike addVideoContext, a disabled WF setting returns before any entry,
	 * including <extra-wf> ones, is looked at.
	 */
	public void refreshVideoWF() {
		if (!myiHomeConfig.getVideoWFEnabled())
			return;
		
		HashMap videoWFPath = myiHomeConfig.getVideoWFPath();		
		Iterator iterator = videoWFPath.keySet().iterator();
    	    while(iterator.hasNext()) {	    	
    	    	try {
    	    		String key        = (String) iterator.next();
    	    		String wfpath     = (String) videoWFPath.get(key);
    	    		String keyDisplay = key;
    	    		int index         = Integer.parseInt(key.substring(key.lastIndexOf("_")+1));
    	    		String keyContext = "/video" + String.valueOf(index);
    	    		
    	    		// The path is decoded the same way as in addVideoContext, picked by whether
    	    		// the key starts with <extra-wf>.
    	    		if (key.startsWith("<extra-wf>")) {
    	    			wfpath = new String(wfpath.getBytes("iso-8859-1"), ENCODE_TYPE);	    			
    	    		} else {
    	    			wfpath = URLDecoder.decode(encodeString(wfpath), "UTF-16");
    	    		}
    	    		
    	    		if (videoContextHsmp.get(keyDisplay) == null) {
		    			File fwf = new File(wfpath);
		    			if (fwf.isDirectory()) {
		        			URL url = new URL("file:" + wfpath);
		    		    	tomcat.registerWAR(keyContext, url);		    
		    		    	videoContextHsmp.put(keyDisplay, keyContext);
		    			}
    	    		}
    	    	} catch (Exception e) {
    	    		if (log.isErrorEnabled()) {
    	    			log.error("[refreshVideoWF()]", e);
    	    		}
    	    	}
    	}
	}
	
	/**
	 * Same flow as addVideoContext for the audio folder, /music and the music WF map; the enabled
	 * check here reads getMusicWFEnabled.
	 */
	public void addMusicContext() {
		String audiopath = myiHomeConfig.getAudioPath();
		File fchk = new File(audiopath);
		
    	FileSystemView view = FileSystemView.getFileSystemView();    	
    	
    	try {	
    		URL url = new URL("file:" + audiopath);
	    	tomcat.registerWAR("/music", url);
	    			    	
	    	String displayName = audiopath;
	    	// As with video, C:\Media\Music is shown as \Music, and a short root path uses the
	    	// system display name when it is a directory.
	    	if (audiopath.length() > 3) {
	    		displayName = audiopath.substring(audiopath.lastIndexOf(File.separator));
	    	}
	    	else if (fchk.isDirectory()) {
	    		displayName = view.getSystemDisplayName(fchk);
	    	}
	    	
	    	musicContextHsmp.put(displayName, "/music");
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addMusicContext()]", e);
			}
		}

    	HashMap musicWFPath = myiHomeConfig.getMusicWFPath();

    	int wfpathno = 0;
    	Iterator iterator = musicWFPath.keySet().iterator();
    	while(iterator.hasNext()){
    		try {
    			String key 			= (String) iterator.next();
    			String wfpath 		= (String) musicWFPath.get(key);
    			String keyDisplay 	= key;
    			// A key ending in _2 becomes /music2; a key that fails to parse is logged and
    			// skipped.
    			int index 			= Integer.parseInt(key.substring(key.lastIndexOf("_")+1));
    			String keyContext	= "/music" + String.valueOf(index); 
    			
    			if (key.startsWith("<extra-wf>")) {
    				wfpath = new String(wfpath.getBytes("iso-8859-1"), ENCODE_TYPE);
    				
	    			File fwf = new File(wfpath);
	    			if (fwf.isDirectory()) {
	        			URL url = new URL("file:" + wfpath);
	    		    	tomcat.registerWAR(keyContext, url);		    
	    		    	musicContextHsmp.put(keyDisplay, keyContext);
	    			} 
    			}
    			else if (myiHomeConfig.getMusicWFEnabled()) {
    				wfpath = URLDecoder.decode(encodeString(wfpath), "UTF-16");
    				
	    			File fwf = new File(wfpath);
	    			if (fwf.isDirectory()) {
	        			URL url = new URL("file:" + wfpath);
	    		    	tomcat.registerWAR(keyContext, url);		    
	    		    	musicContextHsmp.put(keyDisplay, keyContext);
	    			} 
    			}
    		} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[addMusicContext()]", e);
				}
			}
    		
    		wfpathno++;
    	}      	
	}
	
	public HashMap getMusicContext() {
		return musicContextHsmp;
	}
	
	/**
	 * Unregisters each music context path, then clears the map so that later refreshMusicWF calls
	 * register every entry again.
	 */
	public void removeMusicContext() {
		try {
    	    String keyDisplay = null;
    	    String keyContext = null;	
    	    
    	    Iterator iterator = musicContextHsmp.keySet().iterator();
    	    while(iterator.hasNext()) {
    	    	try {
	    	    	keyDisplay = (String) iterator.next();
	    	    	keyContext = (String) musicContextHsmp.get(keyDisplay);
	    	    	tomcat.unregisterWAR(keyContext);
    	    	} catch (Exception e) {
    	    		e.printStackTrace();
    	    	}
    	    }
    	    
    	    musicContextHsmp.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mounts the media home folder as /mydoc after the same reinterpret-then-UTF-16
	 * percent-decoding used for WF paths, and only when the result is an existing directory. It is
	 * not recorded in any map, so none of the remove methods unregister it.
	 */
	public void addMyDocContext() {
		String mediaPath = myiHomeConfig.getMediaHomePath();
    	try {
    		String wfpath = URLDecoder.decode(encodeString(mediaPath), "UTF-16");    			
    		File fwf = new File(wfpath);
    		if (fwf.isDirectory()) {
    			URL url = new URL("file:" + wfpath);
    			tomcat.registerWAR("/mydoc", url);		    
    		} 
    	} catch (Exception e) {
    		if (log.isErrorEnabled()) {
    			log.error("[addMyDocContext()]", e);
    		}
    	}
	}
	
	/**
	 * Music counterpart of refreshVideoWF: it does nothing when music WF is disabled, and
	 * otherwise registers only keys missing from musicContextHsmp.
	 */
	public void refreshMusicWF() {
		if (!myiHomeConfig.getMusicWFEnabled())
			return;
		
		HashMap musicWFPath = myiHomeConfig.getMusicWFPath();
		
		int wfpathno = 0;
		Iterator iterator = musicWFPath.keySet().iterator();
    	    while(iterator.hasNext()) {    	    	
    	    	try {
    	    		String key        = (String) iterator.next();
    	    		String wfpath     = (String) musicWFPath.get(key);
    	    		String keyDisplay = key;
    	    		int index         = Integer.parseInt(key.substring(key.lastIndexOf("_")+1));
    	    		String keyContext = "/music" + String.valueOf(index);
    	    		
    	    		if (key.startsWith("<extra-wf>")) {
    	    			wfpath = new String(wfpath.getBytes("iso-8859-1"), ENCODE_TYPE);
    	    		} else {
    	    			wfpath = URLDecoder.decode(encodeString(wfpath), "UTF-16");
    	    		}
    	    		
    	    		if (musicContextHsmp.get(keyDisplay) == null) {
    	    			File fwf = new File(wfpath);
		    			if (fwf.isDirectory()) {
		        			URL url = new URL("file:" + wfpath);
		    		    	tomcat.registerWAR(keyContext, url);		    
		    		    	musicContextHsmp.put(keyDisplay, keyContext);
		    			}	    	    			
    	    		}
		    		
    	    	} catch (Exception e) {
    	    		if (log.isErrorEnabled()) {
    	    			log.error("[refreshMusicWF()]", e);
    	    		}
    	    	}
    	    	wfpathno++;
    	}
	}
	
	/**
	 * Mounts the library folder as /photo and the photo folder as /myphoto. Each is in its own
	 * try, so a failure on the first still lets the second register. They are recorded under the
	 * fixed keys photo and myphoto.
	 */
	public void addPhotoContext() {	
		String photoFullPath 	  = myiHomeConfig.getMyiHomeLibrary();
		String photosmallPath 	  = myiHomeConfig.getPhotoPath();
		
		try {
			URL url = new URL("file:" + photoFullPath);
	    	tomcat.registerWAR("/photo", url);
	    	photoContextHsmp.put("photo", "/photo");	    	
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addPhotoContext()]", e);
			}
		}
		
		try {
			URL url = new URL("file:" + photosmallPath);
			tomcat.registerWAR("/myphoto", url);
			photoContextHsmp.put("myphoto", "/myphoto");
			
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addPhotoContext()]", e);
			}
		}
		
	}
	
	public HashMap getPhotoContext() {
		return photoContextHsmp;
	}
	
	public void removePhotoContext() {
		try {
	    	    String keyDisplay   = null;
	    	    String keyContext   = null;	
	    	    
	    	    Iterator iterator = photoContextHsmp.keySet().iterator();
	    	    while(iterator.hasNext()) {
	    	    	try {
		    	    	keyDisplay = (String) iterator.next();
		    	    	keyContext = (String) photoContextHsmp.get(keyDisplay);
		
		    	    	tomcat.unregisterWAR(keyContext);
	    	    	} catch (Exception e) {
	    	    		e.printStackTrace();
	    	    	}	      
	    	    }
	    	    
	    	    photoContextHsmp.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers /dvr from the configured DVR path; the constructor and restartTomcat call this
	 * only when isDVRSupported is true. No map records it.
	 */
	public void addDVRContext() {
		String dvrPath = myiHomeConfig.getDvrPath();
		
		try {
			URL url = new URL("file:" + dvrPath);
	    	tomcat.registerWAR("/dvr", url);
		} catch (Exception e) {			
			if (log.isErrorEnabled()) {
				log.error("[addDVRContext()]", e);
			}
		}		
	}

	/**
	 * Reinterprets the string's Latin-1 bytes in ENCODE_TYPE; if the charset name is not
	 * supported, the input is returned unchanged.
	 */
	private String encodeString(String string) {
		String newStr = string;
		try {
			newStr = new String(string.getBytes("iso-8859-1"), ENCODE_TYPE);
		} catch(Exception e) {
  			if (log.isErrorEnabled()) {
  				log.error("[encodeString(String string)]", e);
  			}
  		}
  		return newStr;
	}
	
	/**
	 * Returns false instead of throwing, so callers such as restartTomcat go on even when the stop
	 * fails.
	 */
	public boolean stopTomcat() {
		try {
			tomcat.stopTomcat();    
			return true;
		} catch(Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[stopTomcat()]", e);
			}
			return false;
		}
	}
	
	/**
	 * Replays the constructor's server steps in the same order: stop, initialize, start a new
	 * Tomcat, reset the root-context attributes and mount the contexts again. It does not restart
	 * the database, UPnP, the tray icon or the converter. An exception is logged as fatal and
	 * gives false, while a Tomcat start failure still ends the process.
	 */
	public boolean restartTomcat() {
		if (log.isInfoEnabled()) {
			log.info("RestartTomcat");
		}		
		
		try {
			stopTomcat();
		    initialize();
		    startTomcat();
		    resetServletContextAttribute();
		    
		    runResetThemeLanguage(myiHomeConfig.getTheme().toLowerCase(),
		    						  myiHomeConfig.getLanguage().toLowerCase());
	
		    addMyDocContext();
	    	addMusicContext();
	    	addVideoContext();
	    	addPhotoContext();
	    	if (myiHomeConfig.isDVRSupported()) {
	    		addDVRContext();
	    	}
		    	    	
		    return true;
		} catch (Exception ioe) {
			log.fatal("[restartTomcat()]", ioe);
			return false;
		}
	}
	
	/**
	 * Order matters: messages for the configured locale are created first, because ENCODE_TYPE and
	 * the font family are read from them. setConfiguration needs ENCODE_TYPE and the messages for
	 * its error dialog, and setUIManager must follow the new APP_FONT. The return value of
	 * setConfiguration is ignored here.
	 */
	public void initialize() {		
		_locale = myiHomeConfig.getLocale();
		MessageResourcesFactory.createResources(_locale);
			
		ENCODE_TYPE = TomcatServerWin.getMessage("Encode.Type");
		myiHomeConfig.setEncodeType(ENCODE_TYPE);

		String welFont  = "11";
		String newtitle = TomcatServerWin.getMessage("MyiHome.WelFontSizeS");
		String fontType = "PMingLiu";
		if (newtitle.length() > 5) {
			welFont = "11";
		}
		try {
			fontType = TomcatServerWin.getMessage("MyiHome.FontType");
		}
		catch (Exception e) {} 
		
		APP_FONT = new Font(fontType, Font.PLAIN, 12);
    	
		setConfiguration();
			
		// If the configured theme fails to load, the default theme is tried. If that also fails,
		// the failure is only logged and initialization carries on.
		try { // current theme
			ThemeLoader.load(myiHomeConfig.getTheme(), _locale);
		} catch(Exception e) { 
			log.info("theme = " + myiHomeConfig.getTheme());
			try { // default theme
				ThemeLoader.load(myiHomeConfig.getDefaultTheme(), _locale);
			} catch(Exception ee) {
				log.fatal("[initialize()]", ee);
				log.info("default theme = " + myiHomeConfig.getDefaultTheme());
			}
		}

		setUIManager();
	}
	
	/**
	 * Stores the theme name and language as root-context attributes and the language as a session
	 * attribute. New empty maps replace homeCache and templateCache, so cached pages built for the
	 * old settings are dropped.
	 */
	public void runResetThemeLanguage(String themename, String language) {
    	tomcat.setRootContextAttribute("themename" ,themename);
    	tomcat.setRootContextSessionAttribute("language" ,language);
    	tomcat.setRootContextAttribute("language" ,language);
    	tomcat.setRootContextAttribute("homeCache",new HashMap());
    	tomcat.setRootContextAttribute("templateCache",new HashMap());    	    	    	
	}
	
	/**
	 * Rebuilds the tray popup so its labels are fetched again, then updates the language
	 * attributes and replaces both caches, as runResetThemeLanguage does.
	 */
	public void runResetLanguage(String language) {
		icon.setPopup(makeAWTPopup());
    	tomcat.setRootContextSessionAttribute("language" ,language);
    	tomcat.setRootContextAttribute("language" ,language);
    	tomcat.setRootContextAttribute("homeCache",new HashMap());
    	tomcat.setRootContextAttribute("templateCache",new HashMap());
	}
	
	/**
	 * Removing themeloaded comes before anything else. When a portal object is stored in the root
	 * context, its theme for the new name is also stored under the theme attribute.
	 */
	public void runResetTheme(String themename) {
		tomcat.setRootContextAttribute("themename" ,themename);
		tomcat.removeRootContextAttribute("themeloaded");
		 	
		if (tomcat.getRootContextAttribute("portal") == null) {
			tomcat.setRootContextAttribute("themename" ,themename);
		} else { 
			Portal webCustomPortal = (Portal) tomcat.getRootContextAttribute("portal");
			
		 	tomcat.setRootContextAttribute("theme", webCustomPortal.getTheme(themename));
		 	tomcat.setRootContextAttribute("themename"	, themename);
    	}
	}
	
	/**
	 * Starts a new converter timer under the same conditions as at startup: the video folder must
	 * exist and the interval must be above zero. The new task is assigned to routine.
	 */
	public void runDivAutoConvert() {
		int convert_interval = myiHomeConfig.getVideoConversionInterval();
    	String videopath = myiHomeConfig.getVideoPath();
	
		File videopathfd = new File(videopath);
		if (videopathfd.exists() && convert_interval > 0) {
			routine = new Div3ConverterTask();
			routine.setRemoveAfterConvert(myiHomeConfig.isRemoveVideoAfterConvert());
	    	routine.setPath(videopath);
	    	routine.setPeriod(convert_interval);
	    	routine.startTimer();
		}		
	}
	
	public void stopDivAutoConvert() {
		if (routine == null) 
			return;
		
		routine.stopTimer();
	}
		
	/**
	 * Runs procview.exe for the partner executable and counts the lines it prints. One line is
	 * taken off the count, so launching happens when the output has zero or one line. The
	 * executable is then started through the Windows shell. If the OS name does not start with
	 * Windows, the command and option stay empty strings.
	 */
	private void checkProcess() {
		int lcount = 0;		
				
        String fcheck = "procview.exe "+ partnername +".exe"; 		
        String tempString = "";
		Runtime rt = Runtime.getRuntime();
		
		try	{	
			Process pp = rt.exec(fcheck); 		
			InputStream ins = pp.getInputStream(); 		
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins));		
						
			for (lcount = 0; ( tempString = reader.readLine()) != null; ) {				
				lcount++;
			}
			lcount--;
			
			// no running instance listed besides the header line
	 		if (lcount < 1) {				
				String osname = System.getProperty("os.name"); 
				String option = ""; 
				String cmd    = ""; 
				if (osname.startsWith("Windows")) { 
					option = "/C"; 
					// Windows 95, 98 and Me use command.com as the shell; every other Windows name
					// uses cmd.exe, and both get /C.
					if (!(osname.endsWith("95") || osname.endsWith("98") || osname.endsWith("Me"))) {
						cmd = "cmd.exe"; 
					} 
					else { 
						cmd = "command.com"; 
					} 
				} 
				
				String runapp  = TomcatServerWin.partnername + ".exe";
				String [] tmpcmd = {cmd, option, runapp}; 		
				// Both streams of the child process are handed to separate StreamGobbler instances
				// that are started at once, since an unread output buffer can block a child
				// process on many platforms.
				Process proc = Runtime.getRuntime().exec(tmpcmd); 		
				
				// any error message? 		
				StreamGobbler errorGobbler  = new StreamGobbler(proc.getErrorStream(), "ERROR"); 				
				// any output? 		
				StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT"); 						
					
				// kick them off 		
				errorGobbler.start(); 		
				outputGobbler.start(); 	
				
				if (log.isInfoEnabled()) {
					log.info("[checkProcess()] Finish");
				}					
	  		}
		}
		catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[checkProcess()]", e);
			}
		}
	} 

    /**
     * Sets up the video, music and photo singletons in that order and stores each as a
     * root-context attribute with a fresh cache. photoAlbums is reset to null and a
     * PhotoConverterTask is started. The video server reads its extension XML from getVideoExtPath
     * and the music server from getAudioExtPath. The three timing logs give milliseconds per
     * stage, so readings of 1000, 1250 and 1600 would log 250 and 350 for video and music.
     */
    public void resetServletContextAttribute() {
		long time1 = System.currentTimeMillis();
		
		// VideoServer
		VideoServer videoServer = VideoServer.getInstance(); 
    	videoServer.setSupportExtensionXML(myiHomeConfig.getVideoExtPath());
    	videoServer.setup();
    
		videoServer.refreshWF();
		tomcat.setRootContextAttribute("videoServer", videoServer);
		tomcat.setRootContextAttribute("videoCache", new HashMap());

		long time2 = System.currentTimeMillis();
		
		// MusicServer
		MusicServer musicServer = MusicServer.getInstance(); 
    	musicServer.setSupportExtensionXML(myiHomeConfig.getAudioExtPath());
    	musicServer.setup();
    	musicServer.refreshWF(true);
        tomcat.setRootContextAttribute("musicServer",musicServer);
    	tomcat.setRootContextAttribute("musicCache",new HashMap());
    	    	
    	long time3 = System.currentTimeMillis();
		
    	// PhotoServer
    	PhotoServer photoServer = PhotoServer.getInstance(); 
    	photoServer.setPhotoPath(myiHomeConfig.getPhotoPath());
    	photoServer.setExportPath(myiHomeConfig.getPhotoExportPath());
    	photoServer.setThumbPath(myiHomeConfig.getPhotoThumbPath());
    	photoServer.setup();
    	new PhotoConverterTask().start();
    	tomcat.setRootContextAttribute("photoServer", photoServer);
    	tomcat.setRootContextAttribute("photoAlbums",null);
    	    	
    	long time4 = System.currentTimeMillis();
    	    	
        if (log.isInfoEnabled()) { 
        	log.info("[resetServletContextAttribute()] video server setup time = " + (time2-time1));
        	log.info("[resetServletContextAttribute()] music server setup time = " + (time3-time2));
        	log.info("[resetServletContextAttribute()] photo server setup time = " + (time4-time3)); 
        }    	
    } 
    
	/**
	 * Switches Swing to the system look and feel and then sets APP_FONT for each listed component
	 * key, so it must run after initialize has chosen the font. Exceptions here are swallowed and
	 * leave the default fonts.
	 */
	public static void setUIManager() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			UIManager.put("Button.font",		APP_FONT);
			UIManager.put("ToggleButton.font",	APP_FONT);
			UIManager.put("RadioButton.font",	APP_FONT);
			UIManager.put("CheckBox.font",		APP_FONT);
			UIManager.put("ColorChooser.font",	APP_FONT);
			UIManager.put("ToggleButton.font",	APP_FONT);
			UIManager.put("ComboBox.font",		APP_FONT);
			UIManager.put("ComboBoxItem.font",  APP_FONT);
			UIManager.put("InternalFrame.titleFont",    APP_FONT);
			UIManager.put("Label.font",         APP_FONT);
			UIManager.put("List.font",          APP_FONT);
			UIManager.put("MenuBar.font",       APP_FONT);
			UIManager.put("Menu.font",          APP_FONT);
			UIManager.put("MenuItem.font",      APP_FONT);
			UIManager.put("RadioButtonMenuItem.font",   APP_FONT);
			UIManager.put("CheckBoxMenuItem.font",      APP_FONT);
			UIManager.put("PopupMenu.font",     APP_FONT);
			UIManager.put("OptionPane.font",    APP_FONT);
			UIManager.put("Panel.font",         APP_FONT);
			UIManager.put("ProgressBar.font",   APP_FONT);
			UIManager.put("ScrollPane.font",    APP_FONT);
			UIManager.put("Viewport.font",      APP_FONT);
			UIManager.put("TabbedPane.font",    APP_FONT);
			UIManager.put("TableHeader.font",   APP_FONT);
			UIManager.put("TextField.font",     APP_FONT);
			UIManager.put("PasswordFiled.font", APP_FONT);
			UIManager.put("TextArea.font",      APP_FONT);
			UIManager.put("TextPane.font",      APP_FONT);
			UIManager.put("EditorPane.font",    APP_FONT);
			UIManager.put("TitledBorder.font",  APP_FONT);
			UIManager.put("ToolBar.font",       APP_FONT);
			UIManager.put("ToolTip.font",       APP_FONT);
			UIManager.put("Tree.font",          APP_FONT);
			UIManager.put("Table.font",         APP_FONT);
		}
		catch(Exception e) {}
	}
  	
	/**
	 * Launches the partner app only on a left-button press whose click count is 2; single clicks
	 * and other buttons are ignored.
	 */
	public static class TestMouseListener extends MouseAdapter {
		private final TomcatServerWin outer;
	    	public TestMouseListener(TomcatServerWin outer) {
	    		this.outer = outer;
	    	}
	  	public void mousePressed(MouseEvent e) {
			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && e.getClickCount() == 2) {
				outer.startApp();
			}
		}
	};
  	
  	private class OpenAppListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {			
	    		startApp();
		}
    	};
    	    	
    	/**
    	 * Shows the About dialog with the theme's 48-pixel icon. MessageFormat fills the
    	 * placeholders in the About text with the configured version, and if any lookup or
    	 * conversion throws, both strings stay as About.
    	 */
    	private class AboutListener implements ActionListener {
    		public void actionPerformed(ActionEvent ae) {
    			String strHelpAbout = "About";
    			String strAbout 	= "About";
    	    		    			
    			try {
    				strHelpAbout = new String(TomcatServerWin.getMessage("About.Text").getBytes("iso-8859-1"), ENCODE_TYPE);
    				strAbout     = new String(TomcatServerWin.getMessage("About.Title").getBytes("iso-8859-1"), ENCODE_TYPE);
    				strHelpAbout = MessageFormat.format(strHelpAbout, ConfigLoader.getConfig().getVersion());
    			} catch (Exception e) {
    				if (log.isErrorEnabled()) {
    					log.error("[actionPerformed]", e);
    				}
    			}	   
    			
    			JOptionPane.showMessageDialog(ihomemain, strHelpAbout, strAbout, JOptionPane.INFORMATION_MESSAGE, ThemeLoader.getTheme().getImageIcon("ihome48.png"));
    		}
    	}
    	
    	private class RestoreListener implements ActionListener {
    		protected boolean from_menu;
    		    		
    		public RestoreListener(boolean from_menu) {
    			this.from_menu = from_menu;
    		}
    	    		
    		public void actionPerformed(ActionEvent ae) {    					
    		}
    	};
    	
    	/**
    	 * Builds a new ExitBox only while no exit prompt is open; the flag is set inside
    	 * ExitBox.showexit.
    	 */
    	private class ExitListener implements ActionListener {   	    		
		    public void actionPerformed(ActionEvent  e) {			    		    	
			    if (!isExitPopup) {
					exitbox = new ExitBox(TomcatServerWin.this,ihomemain);
		            centerDialog(exitbox);			    	
			    }			    					
		   	}
		}
  	
  	/**
  	 * The constructor calls showexit, so creating an ExitBox shows the confirmation prompt right
  	 * away and blocks until the user answers.
  	 */
  	static class ExitBox extends JDialog {
		private final TomcatServerWin outer;
	    	public ExitBox(TomcatServerWin outer, JFrame parent) {
	    		super(parent, "Exit", true);
	    		this.outer = outer;
	    		
			showexit();		
		}
	    	    		    
	    /**
	     * Same confirmation and shutdown steps as doExit, but the isExitPopup flag is set first
	     * and cleared again on No or a closed dialog (result -1), and the ExitBox is disposed in
	     * those cases. Yes stops Tomcat, writes at most two procview lines to the debug log,
	     * cleans up the tray and ends the process.
	     */
	    public void showexit() {	    	
	    	isExitPopup = true;
	    	String[] buttons = { "Yes", "No" };
	    	String title     = "Exit";
		    String message   = "Are you sure you want to quit myiHome Server now?";																
		    	
		    try {
			    title   = new String(TomcatServerWin.getMessage("FileMenu.exit_label").getBytes("iso-8859-1"), ENCODE_TYPE);
			    message = new String(TomcatServerWin.getMessage("Msg.ConfirmExitServer").getBytes("iso-8859-1"), ENCODE_TYPE);
			} catch (Exception e) {}
		    	
		    UIManager.put("OptionPane.font", APP_FONT);
	    	int res = JOptionPane.showOptionDialog(ihomemain, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
		    switch (res) {   	
		    	case JOptionPane.YES_OPTION:
		    		try {
		    			tomcat.stopTomcat();
		    		} catch (Exception e) {}

		    		String tempString = "";
		    		
		    		Runtime rt = Runtime.getRuntime();
		    		String fcheck = "procview " + partnername + ".exe";
		    		try {
		    			Process pp = rt.exec(fcheck);
		    			InputStream ins = pp.getInputStream();
		    			BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
		    			
		    			for (int lcount = 0; ( tempString = reader.readLine()) != null; ) {
		    				if (lcount >= 2) break;
		    				lcount++;
		    				
		    				if (log.isDebugEnabled()) {
		    					log.debug("[ExitBox.showexit()]" + tempString);
		    				}
		    			}
		    		}
		    		catch (Exception e) {
		    			if (log.isErrorEnabled()) {
		    				log.error("[ExitBox.showexit()]", e);
		    			}
		    		}
		    		
		    		WindowsTrayIcon.cleanUp();
	    			System.exit(0);
					break;
				case JOptionPane.NO_OPTION:
	    			isExitPopup = false;
					dispose();
					break;
	    		default://escaped by pressing Escape Key
	    			isExitPopup = false;
	    			dispose();
		    		break;
		    }
		}
    };	
}
