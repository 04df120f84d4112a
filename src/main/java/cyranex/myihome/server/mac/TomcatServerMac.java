package cyranex.myihome.server.mac;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.dvr.DVRServer;
import cyranex.music.MusicServer;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.mac.RendezvousServer;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.theme.ThemeLoader;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.myihome.util.WebXML;
import cyranex.myihome.util.WebXMLFactory;
import cyranex.photo.PhotoServer;
import cyranex.portal.Portal;
import cyranex.video.VideoServer;

public class TomcatServerMac extends TomcatServer {
	private static Log log = LogFactory.getLog(TomcatServerMac.class);
	/**
	 * Read once when the class loads.
	 */
	public static final String OSNAME = System.getProperty("os.name");
	/**
	 * Charset name that encodeString and the extra working-folder paths use to reinterpret text;
	 * initialize replaces this default with the "Encode.Type" message before any context is
	 * registered.
	 */
	public static String ENCODE_TYPE = "gb2312";

	/**
	 * Maps a display alias to the context path registered for it; removePhotoContext unregisters
	 * each value and then clears the map.
	 */
	public static HashMap photoContextHsmp = new HashMap();
	public static HashMap musicContextHsmp = new HashMap();

	private static Locale _locale;

	/**
	 * Scratch holder for encodeString's result, shared by every call because it is static.
	 */
	private static String encodeRegistryString = null;

	/**
	 * Set by the constructor and read by nearly every method here.
	 */
	public static Config myiHomeConfig = null;
	/**
	 * Stays null until startTomcat creates it; the add, remove, reset and stop methods all
	 * dereference it.
	 */
	public static Tomcat tomcat = null;

	/**
	 * Filled by setConfiguration from install path/webapps/ROOT/WEB-INF/web.xml; its context
	 * params supply the thumbnail limits and directory URL.
	 */
	public static WebXML rootwebxml = null;

	/**
	 * Keys are display or root aliases, values are context paths such as "/video" or "/video3".
	 */
	public static HashMap videoContextHsmp = new HashMap();

	/**
	 * A config that cannot be loaded stops the JVM with exit status 0 before any other setup runs.
	 */
	public TomcatServerMac(String args[]) {
		try {
			myiHomeConfig = ConfigLoader.getConfig();
		} catch (Exception e) {
			log.fatal("[main(String args[])] ConfigLoader error : ", e);
			System.exit(0);
		}

		// Must run before startTomcat so that ENCODE_TYPE, the media directories and the theme are
		// ready before contexts are registered.
		initialize();
		// only start when nothing is answering on the configured port yet
		if (!runTestConnect()) {

			// Any exception during the startup sequence is logged as fatal and ends the JVM.
			try {
				// Launch tomcat instance for resources
				startTomcat();
				// Save the instances inside ServletContext
				resetServletContextAttribute();

				// The language is lowercased before being stored on the root context and session.
				runResetThemeLanguage(myiHomeConfig.getTheme(),
						myiHomeConfig.getLanguage().toLowerCase());

				// Rendezvous is started unconditionally; UPnP AV only when the config enables it.
				RendezvousServer rendezvousServer = new RendezvousServer();
				rendezvousServer.start();

				if (myiHomeConfig.isUPnPAVEnabled()) {
					UPnPAVServer.getInstance().start();
				}

				Server server = new Server();
				server.start();

			} catch (Exception e) {
				log.fatal("[TomcatServerMac()]", e);
				System.exit(0);
			}
		}
	}

	/**
	 * Stops Tomcat, logs a failure if one occurs, and exits the JVM in both cases.
	 */
	public void shutdownServer() {
		try {
			tomcat.stopTomcat();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[shutdownServer()]", e);
			}
		}
		System.exit(0);
	}

	/**
	 * Looks up the key in the resources that initialize creates for the configured locale.
	 */
	public static String getMessage(String message_key) {
		return MessageResourcesFactory.getMessageResources().getMessage(
				message_key);
	}

	/**
	 * Checks the configured paths, creates missing directories, clears the
	 * photo export and thumbnail directories and reads the root web.xml.
	 * 
	 * @return true on success, false on error
	 */
	public boolean setConfiguration() {
		try {

			String ihome_path = myiHomeConfig.getInstallPath();
			String audioext_path = myiHomeConfig.getAudioExtPath();
			String lang_path = myiHomeConfig.getLanguageXml();

			String video_path = myiHomeConfig.getVideoPath();
			String audio_path = myiHomeConfig.getAudioPath();
			String defaultaudio_path = myiHomeConfig.getDefaultAudioPath();

			String photo_path = myiHomeConfig.getPhotoPath();
			String export_path = myiHomeConfig.getPhotoExportPath();
			String thumb_path = myiHomeConfig.getPhotoThumbPath();

			String dvr_path = myiHomeConfig.getDvrPath();

			String mediasvc_path = myiHomeConfig.getSitesHomePath();

			if (log.isInfoEnabled()) {
				log.info("[setConfiguration()] IHOME_HOME = " + ihome_path);
				log.info("[setConfiguration()] audioextpath = "
						+ audioext_path);
				log.info("[setConfiguration()] langxml = " + lang_path);
				log.info("[setConfiguration()] videopath = " + video_path);
				log.info("[setConfiguration()] audiopath = " + audio_path);
				log.info("[setConfiguration()] defaultaudiopath = "
						+ defaultaudio_path);
				log.info("[setConfiguration()] photopath = " + photo_path);
				log.info("[setConfiguration()] exportpath = " + export_path);
				log.info("[setConfiguration()] thumbpath = " + thumb_path);
				log.info("[setConfiguration()] dvrpath = " + dvr_path);
			}

			// Only these three paths are checked for null, and a missing one exits the JVM; a null
			// among the other paths makes new File throw NullPointerException, which the catch
			// below turns into a false return.
			if ((ihome_path == null) || (audioext_path == null)
					|| (lang_path == null)) {
				if (log.isErrorEnabled()) {
					log.error("[setConfiguration()] Configurations not found.");
				}
				System.exit(0);

			}

			File f = null;
			// The DVR directory is only created when DVR is supported; here and below a failed
			// mkdirs is logged at debug level and setup continues.
			if (myiHomeConfig.isDVRSupported()) {

				// check the dvr directory
				f = null;
				f = new File(dvr_path);
				if (!f.exists()) {
					boolean bol = f.mkdirs();
					if (!bol) {
						if (log.isDebugEnabled()) {
							log.debug("[setConfiguration()] Create Directory videopath : "
									+ dvr_path + " failed");
						}
					}
				}

			}

			// check the mediasvc directory
			f = null;
			f = new File(mediasvc_path);
			if (!f.exists()) {
				boolean bol = f.mkdirs();
				if (!bol) {
					if (log.isDebugEnabled()) {
						log
								.debug("[setConfiguration()] Create Directory mediasvcpath : "
										+ mediasvc_path + " failed");
					}
				}
			}

			// check the video directory
			f = null;
			f = new File(video_path);
			if (!f.exists()) {
				boolean bol = f.mkdirs();
				if (!bol) {
					if (log.isDebugEnabled()) {
						log
								.debug("[setConfiguration()] Create Directory videopath : "
										+ video_path + " failed");
					}
				}

			}

			// check the audio directory
			f = null;
			f = new File(audio_path);
			if (!f.exists()) {
				boolean bol = f.mkdirs();
				if (!bol) {
					if (log.isDebugEnabled()) {
						log
								.debug("[setConfiguration()] Create Directory audiopath : "
										+ audio_path + " failed");
					}
				}
			}

			// check the photo directory
			f = null;
			f = new File(photo_path);
			if (!f.exists()) {
				boolean bol = f.mkdirs();
				if (!bol) {
					if (log.isDebugEnabled()) {
						log
								.debug("[setConfiguration()] Create Directory photopath : "
										+ photo_path + " failed");
					}
				}
			}

			// check the export directory
			f = null;
			f = new File(export_path);
			if (!f.exists()) {
				boolean bol = f.mkdirs();
				if (!bol) {
					if (log.isDebugEnabled()) {
						log
								.debug("[setConfiguration()] Create Directory exportpath : "
										+ export_path + " failed");
					}
				}
			} else {
				// An existing export directory is emptied of plain files directly inside it;
				// subdirectories are kept, and a null listing (unreadable directory) is skipped.
				File[] files = f.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile())
							files[i].delete();
					}
				}
			}

			// check the thumbs directory
			f = null;
			f = new File(thumb_path);
			if (!f.exists()) {
				boolean bol = f.mkdirs();
				if (!bol) {
					if (log.isDebugEnabled()) {
						log
								.debug("[setConfiguration()] Create Directory thumbpath : "
										+ thumb_path + " failed");
					}
				}
			} else {
				// The thumbnail directory is cleared the same way, so thumbnails are rebuilt after
				// each start.
				File[] files = f.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile())
							files[i].delete();
					}
				}
			}

			// parsing the config file
			rootwebxml = WebXMLFactory.createWebXML(ihome_path + File.separator + "webapps"
					+ File.separator + "ROOT" + File.separator + "WEB-INF"
					+ File.separator + "web.xml", myiHomeConfig.getTheme(),
					myiHomeConfig.getLanguage());

			// A missing or non-numeric maxthumbwidth/maxthumbheight throws here, so the catch
			// returns false and the thumbnail limits and directory URL are left unchanged.
			int thumbwidth = Integer.parseInt(rootwebxml
					.getContextParam("maxthumbwidth"));
			int thumbheight = Integer.parseInt(rootwebxml
					.getContextParam("maxthumbheight"));

			myiHomeConfig.setMaxThumbWidth(thumbwidth);
			myiHomeConfig.setMaxThumbHeight(thumbheight);

			myiHomeConfig.updateInternetDirectoryURL(rootwebxml
					.getContextParam("directory"));

			return true;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("[setConfiguration()]", ex);
			}
			return false;
		}

	}

	/**
	 * Launch tomcat configuration and create the root configuration struct.
	 * 
	 * @return Return setup status
	 */
	public boolean startTomcat() {
		// A new Tomcat replaces any previous one in the static field, and its path is set before
		// it starts; a start failure exits the JVM, so the method returns true whenever it returns
		// at all.
		tomcat = new Tomcat(); // Launch tomcat instance
		tomcat.setPath(myiHomeConfig.getInstallPath());

		try {
			tomcat.startTomcat();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[startTomcat()]", e);
			}
			System.exit(0);
		}

		// add default context
		addMyDocContext();
		// Contexts are registered in this order: mydoc, music, video, photo, then DVR only when
		// supported, followed by DVR server setup.
		addMusicContext();
		addVideoContext();
		addPhotoContext();

		if (myiHomeConfig.isDVRSupported()) {
			addDVRContext();
			DVRServer dvrServer = DVRServer.getInstance();
			dvrServer.setDVRPath();
			dvrServer.processDVRXml();
		}

		return true;
	}

	/**
	 * Add context to video
	 */

	public void addVideoContext() {

		String video_path = myiHomeConfig.getVideoPath();
		File f = new File(video_path);
		URL urldvc = null;
		String alias = "";

		FileSystemView filesystemview = FileSystemView.getFileSystemView();

		try {

			// The URL is "file:" plus the raw path, e.g. "/Users/a/Movies" gives
			// "file:/Users/a/Movies"; if registration throws, no alias is stored for /video.
			urldvc = new URL("file:" + video_path);
			tomcat.registerWAR("/video", urldvc);

			// Paths longer than three characters take the alias from the last separator on,
			// separator included: "/Users/a/Movies" gives "/Movies". Shorter paths such as "/" use
			// the system display name when they are directories, otherwise the path itself.
			if (video_path.length() > 3) {
				alias = video_path
						.substring(video_path.lastIndexOf(File.separator));
			} else if (f.isDirectory()) {
				alias = filesystemview.getSystemDisplayName(f);
			} else {
				alias = video_path;
			}
			videoContextHsmp.put(alias, "/video");

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addVideoContext()]", e);
			}
		}

		// Each key ends in "_N" and N becomes the context number: key "Films_2" registers
		// "/video2" under root alias "Films". A non-numeric suffix throws NumberFormatException,
		// which is logged per entry so the loop moves on.
		HashMap videoWFPathHsmp = new HashMap();
		int index = 0;

		videoWFPathHsmp = myiHomeConfig.getVideoWFPath();
		String videoWFPath = "";
		for (Iterator i1 = videoWFPathHsmp.keySet().iterator(); i1.hasNext();) {
			try {
				alias = (String) i1.next();
				videoWFPath = (String) videoWFPathHsmp.get(alias);
				String rootAlias = "";
				index = Integer.parseInt(alias.substring(alias.lastIndexOf("_") + 1));

				String newAlias = "/video" + index;
				// "<extra-wf>" is ten characters, so "<extra-wf>Clips_3" yields root alias "Clips"
				// and context "/video3"; these extra entries are registered even when working
				// folders are disabled.
				if (alias.startsWith("<extra-wf>")) {
					rootAlias = alias.substring(10, alias.lastIndexOf("_"));
					// The path's characters are turned back into ISO-8859-1 bytes and decoded as
					// ENCODE_TYPE, and the folder is only registered when the result is an
					// existing directory.
					String folder = new String(videoWFPath.getBytes("iso-8859-1"), ENCODE_TYPE);
					f = new File(folder);
					if (f.isDirectory()) {
						urldvc = new URL("file:" + folder);
						tomcat.registerWAR(newAlias, urldvc);
						videoContextHsmp.put(rootAlias, newAlias);
					}
				} else {

					if (myiHomeConfig.getVideoWFEnabled()) {
						rootAlias = alias.substring(0, alias.lastIndexOf("_"));
						String encodeString1 = encodeString(rootAlias);
						String encodeString2 = encodeString(videoWFPath);

						// After encodeString, URL decoding turns "+" into a space and reads %xx
						// escapes as UTF-16 bytes; a malformed escape throws
						// IllegalArgumentException, which the per-entry catch logs.
						String finalString1 = URLDecoder.decode(encodeString1, "UTF-16");
						String finalString2 = URLDecoder.decode(encodeString2, "UTF-16");
						f = new File(finalString2);
						if (f.isDirectory()) {
							urldvc = new URL("file:" + finalString2);
							tomcat.registerWAR(newAlias, urldvc);
							// Keyed by root alias, so a later entry with the same root alias
							// overwrites the stored context path.
							videoContextHsmp.put(rootAlias, newAlias);
						}
					}
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[addVideoContext()]", e);
				}
			}
			index++;
		}

	}

	public HashMap getVideoContext() {
		// Returns the shared static map itself, so changes by a caller affect what
		// removeVideoContext unregisters.
		return videoContextHsmp;
	}

	/**
	 * Removing Video Context
	 */

	public void removeVideoContext() {

		// A failed unregister is printed and the loop continues; the map is cleared afterwards
		// even if some entries failed.
		try {
			for (Iterator i1 = videoContextHsmp.keySet().iterator(); i1
					.hasNext();) {
				try {

					String nonDecodeString = (String) i1.next();
					String alias = (String) videoContextHsmp
							.get(nonDecodeString);
					tomcat.unregisterWAR(alias);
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
	 * Refresh video working folder
	 */

	public void refreshVideoWF() {
		// When working folders are disabled nothing is refreshed, including "<extra-wf>" entries,
		// unlike addVideoContext.
		if (myiHomeConfig.getVideoWFEnabled()) {
			HashMap videoWFPathHsmp = new HashMap();
			int index = 0;

			videoWFPathHsmp = myiHomeConfig.getVideoWFPath();
			String videoWFPath = "";
			String alias = "";
			for (Iterator i1 = videoWFPathHsmp.keySet().iterator(); i1
					.hasNext();) {
				try {
					alias = (String) i1.next();

					videoWFPath = (String) videoWFPathHsmp.get(alias);
					String rootAlias = "";

					index = Integer.parseInt(alias.substring(alias.lastIndexOf("_") + 1));

					String newAlias = "/video" + index;
					File f = null;
					String finalString2 = "";
					URL urldvc = null;
					if (alias.startsWith("<extra-wf>")) {
						rootAlias = alias.substring(10, alias.lastIndexOf("_"));
						String folder = new String(videoWFPath.getBytes("iso-8859-1"), ENCODE_TYPE);
						finalString2 = folder;
					} else {

						rootAlias = alias.substring(0, alias.lastIndexOf("_"));
						String encodeString1 = encodeString(rootAlias);
						String encodeString2 = encodeString(videoWFPath);

						String finalString1 = URLDecoder.decode(encodeString1,
								"UTF-16");
						finalString2 = URLDecoder.decode(encodeString2,
								"UTF-16");

					}

					// Only root aliases not already in the map are registered, so repeated
					// refreshes add only new folders and never re-register an existing alias even
					// if its path changed.
					if (videoContextHsmp.get(rootAlias) == null) {
						f = new File(finalString2);
						if (f.isDirectory()) {
							urldvc = new URL("file:" + finalString2);
							tomcat.registerWAR(newAlias, urldvc);
							videoContextHsmp.put(rootAlias, newAlias);
						}
					}

				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("[refreshVideoWF()()]", e);
					}
				}
			}
		}
	}

	/**
	 * Add context to music
	 */

	public void addMusicContext() {

		String audio_path = myiHomeConfig.getAudioPath();

		String defaultaudio_path = myiHomeConfig.getDefaultAudioPath();

		String myaudio_path = myiHomeConfig.getMyAudioPath();
		File f = new File(audio_path);
		URL urldvc = null;
		String alias = "";

		FileSystemView filesystemview = FileSystemView.getFileSystemView();

		try {
			urldvc = new URL("file:" + audio_path);
			// The main audio folder is registered at /music and its alias is derived as in
			// addVideoContext, e.g. "/Users/a/Music" gives "/Music".
			tomcat.registerWAR("/music", urldvc);
			if (audio_path.length() > 3) {
				alias = audio_path.substring(audio_path
						.lastIndexOf(File.separator));
			} else if (f.isDirectory()) {
				alias = filesystemview.getSystemDisplayName(f);
			} else {
				alias = audio_path;
			}

			musicContextHsmp.put(alias, "/music");

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addMusicContext()]", e);
			}
		}

		// default audio

		try {
			// The default and personal audio folders each have their own try, so a failure in one
			// does not stop the other; neither is recorded in musicContextHsmp, so
			// removeMusicContext leaves them registered.
			urldvc = new URL("file:" + defaultaudio_path);
			tomcat.registerWAR("/music/default", urldvc);

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addDefaultMusicContext()]", e);
			}
		}

		// my music
		try {
			urldvc = new URL("file:" + myaudio_path);
			tomcat.registerWAR("/mymainmusicfolder", urldvc);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addMyMusicContext()]", e);
			}
		}

		HashMap musicWFPathHsmp = new HashMap();
		int index = 0;

		// Keys are parsed as in addVideoContext: "Songs_4" registers "/music4" under root alias
		// "Songs", and "<extra-wf>" entries are registered even when music working folders are
		// disabled.
		musicWFPathHsmp = myiHomeConfig.getMusicWFPath();
		String musicWFPath = "";
		String rootAlias = "";
		for (Iterator i1 = musicWFPathHsmp.keySet().iterator(); i1.hasNext();) {
			try {
				alias = (String) i1.next();

				musicWFPath = (String) musicWFPathHsmp.get(alias);

				index = Integer.parseInt(alias.substring(alias.lastIndexOf("_") + 1));
				rootAlias = "";

				String newAlias = "/music" + index;
				if (alias.startsWith("<extra-wf>")) {
					rootAlias = alias.substring(10, alias.lastIndexOf("_"));
					// Same byte reinterpretation as the video extra folders; only an existing
					// directory is registered.
					String folder = new String(musicWFPath.getBytes("iso-8859-1"), ENCODE_TYPE);
					f = new File(folder);
					if (f.isDirectory()) {

						urldvc = new URL("file:" + folder);
						tomcat.registerWAR(newAlias, urldvc);
						musicContextHsmp.put(rootAlias, newAlias);
					}
				} else {

					if (myiHomeConfig.getMusicWFEnabled()) {
						rootAlias = alias.substring(0, alias.lastIndexOf("_"));
						String encodeString1 = encodeString(rootAlias);
						String encodeString2 = encodeString(musicWFPath);

						// Same encodeString then UTF-16 URL decoding as the video working folders;
						// a malformed escape is caught per entry.
						String finalString1 = URLDecoder.decode(encodeString1,
								"UTF-16");
						String finalString2 = URLDecoder.decode(encodeString2,
								"UTF-16");
						f = new File(finalString2);
						if (f.isDirectory()) {
							urldvc = new URL("file:" + finalString2);
							tomcat.registerWAR(newAlias, urldvc);
							musicContextHsmp.put(rootAlias, newAlias);
						}
					}
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[addMusicContext()]", e);
				}
			}
			index++;
		}

	}

	public HashMap getMusicContext() {
		// Returns the shared static map itself, not a copy.
		return musicContextHsmp;
	}

	/**
	 * Removing Music Context
	 */

	public void removeMusicContext() {

		// Unregisters only what the map records, so /music/default and /mymainmusicfolder are not
		// removed here.
		try {
			for (Iterator i1 = musicContextHsmp.keySet().iterator(); i1
					.hasNext();) {
				try {

					String nonDecodeString = (String) i1.next();
					String alias = (String) musicContextHsmp
							.get(nonDecodeString);
					tomcat.unregisterWAR(alias);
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
	 * Add context to mydoc
	 */

	public void addMyDocContext() {

		// The sites home path goes through the same encodeString and UTF-16 URL decoding as the
		// working folders before the directory check; setConfiguration has already tried to create
		// it.
		String mydoc_path = myiHomeConfig.getSitesHomePath();
		String encodeRegisryString = null;
		URL urldent = null;
		try {
			encodeRegisryString = encodeString(mydoc_path);
			String finalString1 = URLDecoder.decode(encodeRegisryString,
					"UTF-16");
			File f = new File(finalString1);
			// only add the context if the path is a directory and exists
			if (f.isDirectory()) {
				urldent = new URL("file:" + finalString1);
				tomcat.registerWAR("/mydoc", urldent);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addMyDocContext()]", e);
			}
		}

	}

	/**
	 * Refresh music working folder
	 * 
	 * 
	 */
	public void refreshMusicWF() {

		// Same parsing as addMusicContext, but the whole refresh is skipped when music working
		// folders are disabled.
		if (myiHomeConfig.getMusicWFEnabled()) {
			HashMap musicWFPathHsmp = new HashMap();
			int index = 0;

			musicWFPathHsmp = myiHomeConfig.getMusicWFPath();
			String musicWFPath = "";
			String alias = "";

			for (Iterator i1 = musicWFPathHsmp.keySet().iterator(); i1
					.hasNext();) {
				try {
					alias = (String) i1.next();

					musicWFPath = (String) musicWFPathHsmp.get(alias);
					String rootAlias = "";

					index = Integer.parseInt(alias.substring(alias.lastIndexOf("_") + 1));

					String newAlias = "/music" + index;
					File f = null;
					String finalString2 = "";
					URL urldvc = null;
					if (alias.startsWith("<extra-wf>")) {
						rootAlias = alias.substring(10, alias.lastIndexOf("_"));
						String folder = new String(musicWFPath.getBytes("iso-8859-1"), ENCODE_TYPE);
						finalString2 = folder;
					} else {

						rootAlias = alias.substring(0, alias.lastIndexOf("_"));

						String encodeString1 = encodeString(rootAlias);
						String encodeString2 = encodeString(musicWFPath);

						String finalString1 = URLDecoder.decode(encodeString1,
								"UTF-16");
						finalString2 = URLDecoder.decode(encodeString2,
								"UTF-16");
					}
					// check hash
					if (musicContextHsmp.get(rootAlias) == null) {
						f = new File(finalString2);
						if (f.isDirectory()) {
							urldvc = new URL("file:" + finalString2);
							tomcat.registerWAR(newAlias, urldvc);
							musicContextHsmp.put(rootAlias, newAlias);

						}
					}

				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("[refreshMusicWF()]", e);
					}
				}
				index++;
			}
		}
	}

	/**
	 * Add context to photo
	 */
	public void addPhotoContext() {

		// Two contexts with fixed aliases: "photo" at /photo from the library path and "myphoto"
		// at /myphoto; each has its own try, so one failing leaves the other in place.
		URL urldph = null;
		String alias = "";
		try {
			urldph = new URL("file:" + myiHomeConfig.getMyiHomeLibrary());
			tomcat.registerWAR("/photo", urldph);
			alias = "photo";
			photoContextHsmp.put(alias, "/photo");

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addPhotoContext()]", e);
			}
		}
		try {

			urldph = new URL("file:" + myiHomeConfig.getMyPhotoPath());
			tomcat.registerWAR("/myphoto", urldph);
			alias = "myphoto";
			photoContextHsmp.put(alias, "/myphoto");
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addPhotoContext()]", e);
			}

		}

	}

	public HashMap getPhotoContext() {
		// Returns the shared static map itself, not a copy.
		return photoContextHsmp;
	}

	/**
	 * Removing Photo Context
	 */

	public void removePhotoContext() {

		// Failures per entry are printed and skipped, and the map is cleared afterwards in every
		// case.
		try {
			for (Iterator i1 = photoContextHsmp.keySet().iterator(); i1
					.hasNext();) {
				try {

					String nonDecodeString = (String) i1.next();
					String alias = (String) photoContextHsmp
							.get(nonDecodeString);
					tomcat.unregisterWAR(alias);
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
	 * Add context for DVR
	 */
	public void addDVRContext() {
		// The DVR context is not recorded in any alias map, so no remove method here unregisters
		// it.
		URL urldvr = null;
		try {
			urldvr = new URL("file:" + myiHomeConfig.getDvrPath());
			tomcat.registerWAR("/dvr", urldvr);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[addDVRContext()]", e);
			}
		}
	}

	/**
	 * Encoding the registry value
	 */

	public static String encodeString(String registryString) {
		// The input is stored first, so if ENCODE_TYPE is unsupported the input comes back
		// unchanged; a null input is caught, logged and returned as null. Characters up to U+00FF
		// each become one byte before decoding, so under a multi-byte charset two such characters
		// can form one character, while characters above U+00FF become "?".
		encodeRegistryString = registryString;
		try {
			encodeRegistryString = new String(
					registryString.getBytes("iso-8859-1"), ENCODE_TYPE);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[encodeString]", e);
			}
		}
		return encodeRegistryString;

	}

	/**
	 * Stop tomcat configuration
	 * 
	 * @return Stop status
	 */
	public boolean stopTomcat() {
		// Unlike shutdownServer, a failure returns false and the JVM keeps running.
		try {
			tomcat.stopTomcat();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[stopTomcat()]", e);
			}
			return false;
		}
		return true;
	}

	/**
	 * Restart tomcat configuration
	 * 
	 * @return Restart status
	 */
	public boolean restartTomcat() {

		// A failure in removeRoot or addRoot is only logged; the attributes are still reset and
		// true is always returned.
		try {
			// remove all the contexts
			tomcat.removeRoot();

			tomcat.addRoot();

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[restartTomcat()]", e);
			}

		}
		// saving it in servlet context
		resetServletContextAttribute();
		return true;
	}

	/**
	 * To check whether port in used
	 * 
	 */

	public static boolean runTestConnect() {
		HttpClient httpClient = new HttpClient();
		httpClient.setTimeout(3000);

		try {
			HttpMethod get = new GetMethod("http://localhost:"
					+ myiHomeConfig.getPort());
			get.setFollowRedirects(false);
			httpClient.executeMethod(get);
			get.getResponseBody();
			get.releaseConnection();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Setup myihome . . .
	 * 
	 */

	public void initialize() {
		// set the locale value

		_locale = myiHomeConfig.getLocale();
		// Initialize the String Resources.
		MessageResourcesFactory.createResources(_locale);

		// Must follow createResources, and must come before setConfiguration and startTomcat so
		// that every later conversion uses the localized charset.
		ENCODE_TYPE = getMessage("Encode.Type");

		// Set standard configuration
		setConfiguration();

		try {

			// check whether theme exist or not
			ThemeLoader.load(myiHomeConfig.getTheme(), _locale);

		} catch (Exception ex) {
			// A theme that fails to load falls back to the default theme, which is then written
			// back to the config; if the default fails too, it is logged and startup still
			// continues.
			log.info("theme = " + myiHomeConfig.getTheme());
			// ignore the error and continue to launch with default theme
			try {
				ThemeLoader.load(myiHomeConfig.getDefaultTheme(), _locale);
				// reset the theme in config
				myiHomeConfig.updateTheme(myiHomeConfig.getDefaultTheme());
			} catch (Exception ex1) {
				log.fatal("[initialize()]", ex1);
				log.info("default theme = " + myiHomeConfig.getDefaultTheme());
			}
		}
	}

	public void runDivAutoConvert() {
	}

	public void stopDivAutoConvert() {
	}

	/**
	 * Stores the theme name and language, the language on both the root context and the session,
	 * and replaces homeCache and templateCache with empty maps, discarding whatever they held.
	 */
	public void runResetThemeLanguage(String inTheme, String inLanguage) {
		tomcat.setRootContextAttribute("themename", inTheme);
		tomcat.setRootContextSessionAttribute("language", inLanguage);
		tomcat.setRootContextAttribute("language", inLanguage);
		tomcat.setRootContextAttribute("homeCache", new HashMap());
		tomcat.setRootContextAttribute("templateCache", new HashMap());
	}

	/**
	 * Same as runResetThemeLanguage but leaves the theme name unchanged.
	 */
	public void runResetLanguage(String inLanguage) {

		tomcat.setRootContextSessionAttribute("language", inLanguage);
		tomcat.setRootContextAttribute("language", inLanguage);
		tomcat.setRootContextAttribute("homeCache", new HashMap());
		tomcat.setRootContextAttribute("templateCache", new HashMap());

	}

	/**
	 * When a "portal" attribute exists, the Portal's theme object for this name is also stored
	 * under "theme"; unlike the language resets, the caches are not cleared.
	 */
	public void runResetTheme(String inTheme) {

		tomcat.setRootContextAttribute("themename", inTheme);
		if (tomcat.getRootContextAttribute("portal") == null) {
			tomcat.setRootContextAttribute("themename", inTheme);

		} else {
			Portal p = (Portal) tomcat.getRootContextAttribute("portal");
			tomcat.setRootContextAttribute("theme", p.getTheme(inTheme));
			tomcat.setRootContextAttribute("themename", inTheme);
		}
	}

	/**
	 * Each media server singleton is configured from the config, set up, and stored on the root
	 * context under a fixed name with a new empty cache; e.g. install path "/opt/ih" gives
	 * "/opt/ih/webapps/ROOT/application/video/xml/extension.xml". Requires tomcat to exist.
	 */
	public void resetServletContextAttribute() {

		long current_time = System.currentTimeMillis();

		VideoServer vServer = VideoServer.getInstance();
		vServer.setSupportExtensionXML(myiHomeConfig.getInstallPath()
				+ File.separator + "webapps" + File.separator + "ROOT"
				+ File.separator + "application" + File.separator + "video"
				+ File.separator + "xml" + File.separator + "extension.xml");
		vServer.setVideoPath(myiHomeConfig.getVideoPath());
		vServer.setup();
		vServer.refreshWF();

		tomcat.setRootContextAttribute("videoServer", vServer);
		tomcat.setRootContextAttribute("videoCache", new HashMap());

		current_time = System.currentTimeMillis();

		MusicServer aServer = MusicServer.getInstance();
		aServer.setSupportExtensionXML(myiHomeConfig.getInstallPath()
				+ File.separator + "webapps" + File.separator + "ROOT"
				+ File.separator + "application" + File.separator + "music"
				+ File.separator + "xml" + File.separator + "audioext.xml");
		// Music gets no audio path setter here, unlike video and photo, before setup and the
		// working-folder refresh.
		aServer.setup();
		aServer.refreshWF();

		tomcat.setRootContextAttribute("musicServer", aServer);
		tomcat.setRootContextAttribute("musicCache", new HashMap());

		current_time = System.currentTimeMillis();
		PhotoServer pServer = PhotoServer.getInstance();
		pServer.setPhotoPath(myiHomeConfig.getPhotoPath());
		pServer.setExportPath(myiHomeConfig.getPhotoExportPath());
		pServer.setThumbPath(myiHomeConfig.getPhotoThumbPath());
		pServer.setup();
		tomcat.setRootContextAttribute("photoServer", pServer);
		// Clears any album data stored earlier, so it starts empty after each reset.
		tomcat.setRootContextAttribute("photoAlbums", null);
		current_time = System.currentTimeMillis();

	}

	public void doMacMyiHome() {

	}

}
