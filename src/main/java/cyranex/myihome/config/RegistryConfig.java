/*
 * Reads and writes settings for a media-serving application. It combines a Properties object,
 * which supplies fixed feature flags, registry roots and partner data, with values kept under two
 * Windows registry keys: a per-user key under HKEY_CURRENT_USER and a machine-wide key under
 * HKEY_LOCAL_MACHINE. The constructor picks a text charset from the default locale, copies the
 * properties into fields and, on first run, seeds the user key with media folder paths, language
 * and theme. Reads go through getHKCURegistryKey, which falls back to the machine key when the
 * user key lacks a value, so machine values act as defaults. Stored folder paths are URL-encoded
 * in UTF-16 and decoded on read, and many getters replace missing or unreadable values with a
 * built-in default.
 */
package cyranex.myihome.config;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;
import ca.beq.util.win32.registry.ValueType;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class RegistryConfig extends Config {
	/**
	 * Registry subkey paths for the machine-wide and per-user settings. The constructor replaces
	 * both with Config.HKLMRoot and Config.HKCURoot, so these initial values only hold until then.
	 */
	protected String HKLM_ROOT = "Software\\Cyranex Technology\\myiHome";
	protected String HKCU_ROOT = HKLM_ROOT;
	/**
	 * Source of the Config.* entries, kept for getters such as getMyiHomeLibrary and
	 * getDefaultTheme that read it after construction.
	 */
	private Properties properties;
	
	/**
	 * The feature flags default to true. The constructor turns one off only when its property is
	 * exactly "no"; any other value, or no value, leaves it on.
	 */
	private boolean supportiTunes = true;
	private boolean supportPlaylist = true;
	private boolean showHomeWebsite = true;
	private boolean showLogo = true;
	private boolean showSplashScreen = true;
	private boolean showHelp = true;
	private boolean supportAutoConvertDiv3 = true;
	private boolean enableConvertDiv3 = true;
	private boolean switchToHome = true;
	private boolean supportMACControl = true;
	private boolean supportDVR = true;
	
	private String homeWebsite;
	private String partner;
	/**
	 * Set only when the matching property contains a comma after its first character; otherwise it
	 * stays null.
	 */
	private String[] partnerUrl;
	private String[] prefnode;
	/**
	 * Charset used by encodeString and the other re-decoding steps. It changes only through
	 * setEncodeType, which keeps the old value for unsupported names.
	 */
	private String encodetype = "iso-8859-1";
	private String[] languages;
	private String version;
	/**
	 * Fallback for getInternetDirectoryURL when the registry holds no value.
	 * updateInternetDirectoryURL changes only this in-memory copy.
	 */
	private String internetDirURL = "http://directory.example/content/internet/directory.xml";
	/**
	 * Thumbnail bounds are held in memory only; their setters never reach the registry.
	 */
	private int maxThumbWidth = 63;
	private int maxThumbHeight = 42;
	
	public RegistryConfig(Properties prop) {
		// The charset follows the JVM default locale, not the configured language: ja gives
		// Shift_JIS, zh in TW or HK gives Big5, other zh gives GB2312, ko gives EUC-KR, iw gives
		// iso-8859-8 and anything else gives iso-8859-1.
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		
		if (language.equalsIgnoreCase("ja")) {
			setEncodeType("Shift_JIS");
		} else if (language.equalsIgnoreCase("zh")) {
			if (locale.getCountry().equalsIgnoreCase("TW") || locale.getCountry().equalsIgnoreCase("HK")) {
				setEncodeType("Big5");
			} else {
				setEncodeType("GB2312");
			}
		} else if (language.equalsIgnoreCase("ko")) {
            setEncodeType("EUC-KR");
        } else if (language.equalsIgnoreCase("iw")) {
			setEncodeType("iso-8859-8");
		} else {
			setEncodeType("iso-8859-1");
		}
		
		properties = prop;
		// A missing property leaves the root null here, replacing the field default.
		HKCU_ROOT = properties.getProperty("Config.HKCURoot");
		HKLM_ROOT = properties.getProperty("Config.HKLMRoot");
		partner = properties.getProperty("Config.Partner");
		homeWebsite = properties.getProperty("Config.HomeWebSiteURL");
		
		
		if ("no".equals(properties.getProperty("Config.SupportAutoConvertDIV3"))) {
			supportAutoConvertDiv3 = false;
		}
		
		if ("no".equals(properties.getProperty("Config.EnableConvertDIV3"))) {
			enableConvertDiv3 = false;
		}
		
		if ("no".equals(properties.getProperty("Config.SupportiTunes"))) {
			supportiTunes = false;
		}
		
		if ("no".equals(properties.getProperty("Config.SupportPlaylist"))) {
			supportPlaylist = false;
		}
		
		if ("no".equals(properties.getProperty("Config.ShowHomeWebSite"))) {
			showHomeWebsite = false;
		}
		
		if ("no".equals(properties.getProperty("Config.SwitchToHome"))) {
			switchToHome = false;
		}
		
		if ("no".equals(properties.getProperty("Config.ShowLogo"))) {
			showLogo = false;
		}
		
		if ("no".equals(properties.getProperty("Config.ShowSplashScreen"))) {
			showSplashScreen = false;
		}
		
		if ("no".equals(properties.getProperty("Config.ShowHelp"))) {
			showHelp = false;
		}
		
		if ("no".equals(properties.getProperty("Config.SupportMACControl"))) {
			supportMACControl = false;
		}
		
		if ("no".equals(properties.getProperty("Config.SupportDVR"))) {
			supportDVR = false;
		}
		
		version = properties.getProperty("Config.Version");
		
		// Example: "a,b" splits to {"a","b"}, but "a", or ",a" with its comma at index 0, leaves
		// partnerUrl null.
		String tempStr = properties.getProperty("Config.ChannelButton");
		if(tempStr != null){
			if(tempStr.indexOf(",") > 0) {
				partnerUrl = tempStr.split(",");
			}
		}
		tempStr = properties.getProperty("Config.PrefNode");
		if(tempStr != null){
			if(tempStr.indexOf(",") > 0) {
				// Same comma rule as the channel buttons; the property is read a second time for
				// the split.
				String[] temppriv = properties.getProperty("Config.PrefNode").split(",");
				prefnode = temppriv;
			}
		}
		tempStr = properties.getProperty("Config.Languages");
		// Without a comma, languages still becomes a one-element array holding the raw value, or
		// null when the property is absent.
		if (tempStr != null && tempStr.indexOf(",") > 0) {
			languages = tempStr.split(",");
		} else {
			languages = new String[1];
			languages[0] = tempStr;
		}
		
		// Read before the user key exists, so it comes from the machine key or from the "English"
		// fallback.
		String defLang = getDefaultLanguage();
		try {
			RegistryKey rk = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT);
			// Seeding happens only when the per-user key is missing, so a first run writes
			// defaults and later runs keep the user's choices.
			if (!rk.exists()) {
				rk.create();
				
				// Paths are URL-encoded with UTF-16 so that getVideoPath and its siblings can
				// decode them. Letters and digits stay as they are, a space becomes '+', and other
				// characters become percent escapes of their UTF-16 bytes.
				updateHKCURegistryKey("VideoPath", URLEncoder.encode(getMyDocPath() + File.separator + "My Videos", "UTF-16"));
				updateHKCURegistryKey("AudioPath", URLEncoder.encode(getMyDocPath() + File.separator + "My Music", "UTF-16"));
				updateHKCURegistryKey("PhotoPath", URLEncoder.encode(getMyDocPath() + File.separator + "My Pictures", "UTF-16"));
				updateHKCURegistryKey("Language", defLang);
                updateHKCURegistryKey("Theme", prop.getProperty("Config.DefaultTheme"));
			}
			
			RegistryKey imageMagicRK = null;
			
			// The same three module paths, each pointing at the app folder under the install path,
			// are written whether the key is new or already present. A failure on an existing key
			// is ignored, while a failure after creating the key falls through to the outer catch.
			imageMagicRK = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "SOFTWARE\\ImageMagick\\6.0.5\\Q:16");
			if (!imageMagicRK.exists()) {
				imageMagicRK.create();
				
				imageMagicRK.setValue(new RegistryValue("CoderModulesPath", ValueType.REG_SZ, getInstallPath() + File.separator + "app"));
				imageMagicRK.setValue(new RegistryValue("FilterModulesPath", ValueType.REG_SZ, getInstallPath() + File.separator + "app"));
				imageMagicRK.setValue(new RegistryValue("LibPath", ValueType.REG_SZ, getInstallPath() + File.separator + "app"));
			}
			else {
				try {
					imageMagicRK.setValue(new RegistryValue("CoderModulesPath", ValueType.REG_SZ, getInstallPath() + File.separator + "app"));
					imageMagicRK.setValue(new RegistryValue("FilterModulesPath", ValueType.REG_SZ, getInstallPath() + File.separator + "app"));
					imageMagicRK.setValue(new RegistryValue("LibPath", ValueType.REG_SZ, getInstallPath() + File.separator + "app"));
				}
				catch (Exception e) {
				}
			}
		}
		catch (Exception e) {
			// A registry failure is only printed, so it does not stop construction; the
			// property-derived fields are already set by this point.
			e.printStackTrace();
		}
	}
	
	// ///////////////////////////////////////////////////////////////////////////
	// APPLICATION PROPERTIES
	public String getVersion() {
		return this.version;
	}
	
	public void setEncodeType(String type) {
		try {
			// Illegal or null names make Charset.isSupported throw. Both that case and an
			// unsupported name keep the previous encodetype.
			if (Charset.isSupported(type)) {
				encodetype = type;
			}
		}
		catch (Exception e) {
		}
	}
	
	public String getEncodeType () {
		return this.encodetype;
	}
	
	public Locale getLocale() {
		Locale locale = Locale.ENGLISH;; 
		
		// getLanguage does not return null here, because it falls back to the default language,
		// which itself falls back to "English".
		String lang = getLanguage();

			// Names are matched ignoring case, except "Korean", which must match exactly; unknown
			// names give English. Example: "Chinese_Trad" gives Locale.TRADITIONAL_CHINESE, and
			// "Japanese_Win" gives a ja locale with country WN.
			if (lang.equalsIgnoreCase("Japanese")) {
				locale = Locale.JAPANESE;
			} else if (lang.equalsIgnoreCase("Japanese_Win")) {
				locale = new Locale("ja", "WN");
			} else if (lang.equalsIgnoreCase("Chinese")) {
				locale = Locale.CHINESE;
			} else if (lang.equalsIgnoreCase("Chinese_Trad")) {
				locale = Locale.TRADITIONAL_CHINESE;
			} else if (lang.equalsIgnoreCase("German")) {
				locale = Locale.GERMAN;
			} else if (lang.equalsIgnoreCase("French")) {
				locale = Locale.FRENCH;
			} else if (lang.equals("Korean")) {
				locale = Locale.KOREAN;
			} else if (lang.equalsIgnoreCase("English_SG")) {
				locale = new Locale("en", "SG");
			} else if (lang.equalsIgnoreCase("English_HK")) {
				locale = new Locale("en", "HK");
			} else if (lang.equalsIgnoreCase("Hebrew")) {
				locale = new Locale("iw");
			} else {
				locale = Locale.ENGLISH;
			}

		return locale;
	}
	
	
    public String getLocaleCode() {
        String code = "en";
        
        // Mirrors the table in getLocale as string codes, e.g. "Chinese_Trad" gives "zh_TW" and
        // "English_HK" gives "en_HK". Adding a language means changing both tables.
        String lang = getLanguage();

            if (lang.equalsIgnoreCase("Japanese")) {
                code = "ja";
            } else if (lang.equalsIgnoreCase("Japanese_Win")) {
                code = "ja_WN";
            } else if (lang.equalsIgnoreCase("Chinese")) {
                code = "zh";
            } else if (lang.equalsIgnoreCase("Chinese_Trad")) {
                code = "zh_TW";
            } else if (lang.equalsIgnoreCase("German")) {
                code = "de";
            } else if (lang.equalsIgnoreCase("French")) {
                code = "fr";
            } else if (lang.equals("Korean")) {
                code = "ko";
            } else if (lang.equalsIgnoreCase("English_SG")) {
                code = "en_SG";
            } else if (lang.equalsIgnoreCase("English_HK")) {
                code = "en_HK";
            } else if (lang.equalsIgnoreCase("Hebrew")) {
                code = "iw";
            } else {
                code = "en";
            }

        return code;
    }
	
	
	/*	Get / Update The IP Address For UPnP
	 */
	public String getIPforUPnP() {
		
		// Reads the user key first and the machine key second, while updateIPforUPnP writes only
		// the machine key, so a user-level UPnPIP value hides any update.
		return getHKCURegistryKey("UPnPIP");
				
	}
	
	public boolean updateIPforUPnP(String ip) {
		
		return updateHKLMRegistryKey("UPnPIP", ip);
		
	}
	
	/*	Get / Update The Server Port
	 */
	public int getPort() {
		int port = 8000;
		
		try {
			// A missing value makes parseInt(null) throw, and so does non-numeric text; both leave
			// the default 8000.
			port = Integer.parseInt(getHKLMRegistryKey("Port"));
		} catch(Exception e){}
		
		return port;
		
	}
	
	public boolean updatePort(int port) {
		
		return updateHKLMRegistryKey("Port", String.valueOf(port));
		
	}
	
	public String getInstallPath() {
		return getHKLMRegistryKey("InstallPath");
	}
	
	public String getMyiHomeLibrary() {
		// Built from the My Documents path plus the Config.MyiHomeLibrary property. The photo and
		// music XML, export and thumbnail paths further down all sit under this Cache folder.
		return getMediaHomePath() + File.separator + properties.getProperty("Config.MyiHomeLibrary") + File.separator + "Cache";
	}
	
	public String getMediaHomePath() {
		return getMyDocPath();
	}

	public String getSitesHomePath() {
		return getMediaHomePath() + File.separator + properties.getProperty("Config.MyiHomeLibrary");
	}
	
	public String getAudioExtPath() {
		return getHKLMRegistryKey("AudioExtPath");
	}
	
	public String getVideoExtPath() {
		return getHKLMRegistryKey("VideoExtPath");
	}
	
	public String getPhotoExtPath() {
		return getHKLMRegistryKey("PhotoExtPath");
	}
	
	public String getPhotoFrameXml() {
		return getHKLMRegistryKey("PhotoFrameXml");
	}
	
	public String getDefaultFrame() {
		return getHKLMRegistryKey("DefaultFrame");
	}
	
	public String getLanguageXml() {
		return getHKLMRegistryKey("LanguageXml");
	}
	
	public String getFirmwareUpdateURL() {
		return getHKLMRegistryKey("FirmwareUpdateURL");
	}
	
	/**
	 * URL of the internet directory XML; falls back to the default URL
	 * when the registry has none.
	 */
	public String getInternetDirectoryURL() {
		// The registry value wins over internetDirURL whenever it is present.
		String url = getHKLMRegistryKey("InternetDirectoryXML");
		if (url == null) {
			return internetDirURL;
		}
		return url;
	}
	
	public void updateInternetDirectoryURL(String url) {
		this.internetDirURL = url;
	}
	
	public boolean isPasswordCaseSensitive() {
		boolean caseSensitive = true; // default is case sensitive
		
		// Only the exact string "false" turns case sensitivity off; a missing value or any other
		// text keeps it on.
		String value = getHKLMRegistryKey("ControlCS");
		if (value != null) {
			if (value.equals("false")) {
				caseSensitive = false;
			}
		}
		
		return caseSensitive;
	}
	
	public String getFirmwareVersion() {
		return getHKCURegistryKey("FirmwareVersion");
	}
	
	public boolean updateFirmwareVersion(String version) {
		return updateHKCURegistryKey("FirmwareVersion", version);
	}
	
	public String getPassword() {
		return getHKCURegistryKey("Control");
	}
	
	public boolean updatePassword(String password) {
		return updateHKCURegistryKey("Control", password);
	}
	
	public String getVideoPath() {
		// The stored value is decoded through encodeString and then URL-decoded as UTF-16. If it
		// is absent, cannot be decoded or is not an existing directory, My Videos under
		// getMediaHomePath is returned instead, so the result is not null.
		String path = getHKCURegistryKey("VideoPath");
		
		try {
			if (path != null) {
				path = URLDecoder.decode(encodeString(path), "UTF-16");
					
				File dir = new File(path);
				
				if (!dir.exists() || !dir.isDirectory()) {
					path = getMediaHomePath() + File.separator + "My Videos";
				}
			} else {
				path = getMediaHomePath() + File.separator + "My Videos";
			}
		} catch (Exception e) {
			path = getMediaHomePath() + File.separator + "My Videos";
		}
		
		return path;
	}
	
	public boolean updateVideoPath(String path) {
		// Stores the string unchanged; getVideoPath URL-decodes on read, which matches the encoded
		// form the constructor seeds.
		return updateHKCURegistryKey("VideoPath", path);
	}
	
	/**
	 *	Watched Folder for Video
	 */
	public boolean getVideoWFEnabled() {
		// Reads fall back to the machine key, so a machine-level value also counts. Only when
		// neither key has a value is "false" written to the user key; anything other than "true"
		// reads as disabled.
		String value = getHKCURegistryKey("VideoWFEnable");
		
		if (value == null) {
			updateHKCURegistryKey("VideoWFEnable", "false");
			
			return false;
		}
		else {
			return value.equals("true");
		}
	}
	
	public boolean updateVideoWFEnabled(boolean enable) {
		try {
			String value = "true";
			
			if (!enable) {
				value = "false";
			}
	
			// Writes the user key directly rather than through updateHKCURegistryKey, so a failure
			// shows only as a false return, with no stack trace.
			RegistryKey root = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT);
			root.setValue(new RegistryValue("VideoWFEnable", ValueType.REG_SZ, value));
			
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	public HashMap getVideoWFPath() {
		// VideoPath is read raw, not decoded, and each watched-folder value equal to it is left
		// out of the map. If VideoPath is unset, the first comparison throws and the catch returns
		// the still-empty map.
		String currVideoPath = getHKCURegistryKey("VideoPath");
		HashMap videoPaths = new HashMap(); 

		try {
			RegistryKey rootKey = null;

			rootKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT + "\\Video");
			if (rootKey.hasValues()) {
				// Maps each value name under the Video subkey to its data string, in whatever
				// order the registry iterator yields.
				for (Iterator iter = rootKey.values(); iter.hasNext();) {
					RegistryValue value = (RegistryValue) iter.next();
					String name = value.getName();
					String path = value.getData().toString();
					if(!currVideoPath.equals(path)) {
						
						videoPaths.put(name, path);
					}
				}
			}
		}
		catch (Exception e) {
		}
		
		return videoPaths;
	}
	
	public void updateVideoWFPath(String name, String path) {
		try {
			// Adds or overwrites one named entry under the Video subkey; a repeated name replaces
			// the earlier path.
			RegistryKey rk = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT + "\\Video");
			rk.setValue(new RegistryValue(name, ValueType.REG_SZ, path));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean removeAllVideoWFPath() {
		try {
			RegistryKey rootKey = null;

			rootKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT + "\\Video");
			// Deleting and recreating the subkey clears every watched-folder entry at once and
			// leaves an empty key behind, even when none existed before.
			if (rootKey.exists()) {
				rootKey.delete();
			}
			rootKey.create();
			
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	public String getAudioPath() {
		// Same fallback chain as getVideoPath, ending in My Music.
		String path = getHKCURegistryKey("AudioPath");
		
		try {
			if (path != null) {
				path = URLDecoder.decode(encodeString(path), "UTF-16");
				File dir = new File(path);
				
				if (!dir.exists() || !dir.isDirectory()) {
					path = getMediaHomePath() + File.separator + "My Music";
				}
			} else {
				path = getMediaHomePath() + File.separator + "My Music";
			}
		}
		catch (Exception e) {
			path = getMediaHomePath() + File.separator + "My Music";
		}
		
		return path;
	}
	
	public boolean updateAudioPath(String path) {
		return updateHKCURegistryKey("AudioPath", path);
	}
	
	/**
	 *	Watched Folder for Music
	 */
	public boolean getMusicWFEnabled() {
		// Same rule as getVideoWFEnabled: "false" is written only when neither key has a value.
		String value = getHKCURegistryKey("MusicWFEnable");
		
		if (value == null) {
			updateHKCURegistryKey("MusicWFEnable", "false");
			
			return false;
		}
		else {
			return value.equals("true");
		}
	}
	
	public boolean updateMusicWFEnabled(boolean enable) {
		try {
			String value = "true";
			
			if (!enable) {
				value = "false";
			}
	
			RegistryKey root = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT);
			root.setValue(new RegistryValue("MusicWFEnable", ValueType.REG_SZ, value));
			
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	public HashMap getMusicWFPath() {
		// Same filtering as getVideoWFPath, using the raw AudioPath value and the Music subkey.
		String currAudioPath = getHKCURegistryKey("AudioPath");
		HashMap audioPaths = new HashMap(); 

		try {
			RegistryKey rootKey = null;

			rootKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT + "\\Music");
			if (rootKey.hasValues()) {
				for (Iterator iter = rootKey.values(); iter.hasNext();) {
					RegistryValue value = (RegistryValue) iter.next();
					String name = value.getName();
					String path = value.getData().toString();
					
					if(!currAudioPath.equals(path)) {
						audioPaths.put(name, path);
					}
				}
			}
		}
		catch (Exception e) {
		}
		
		return audioPaths;
	}
	
	public void updateMusicWFPath(String name, String path) {
		try {
			RegistryKey rk = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT + "\\Music");
			rk.setValue(new RegistryValue(name, ValueType.REG_SZ, path));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean removeAllMusicWFPath() {
		try {
			RegistryKey rootKey = null;

			rootKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT + "\\Music");
			// Clears the Music subkey the same way removeAllVideoWFPath clears Video.
			if (rootKey.exists()) {
				rootKey.delete();
			}
			rootKey.create();
			
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	public String getPhotoPath() {
		// Same fallback chain as getVideoPath, ending in My Pictures.
		String path = getHKCURegistryKey("PhotoPath");
		
		try {
			if (path != null) {
				path = URLDecoder.decode(encodeString(path), "UTF-16");
				File dir = new File(path);
				
				if (!dir.exists() || !dir.isDirectory()) {
					path = getMediaHomePath() + File.separator + "My Pictures";
				}
			} else {
				path = getMediaHomePath() + File.separator + "My Pictures";
			}
		}
		catch (Exception e) {
			path = getMediaHomePath() + File.separator + "My Pictures";
		}
		
		return path;
	}
	
	public boolean updatePhotoPath(String path) {
		return updateHKCURegistryKey("PhotoPath", path);
	}
	
	/**
	 *	Watched Folder for Photo
	 */
	public boolean getPhotoWFEnabled() {
		String value = getHKCURegistryKey("PhotoWFEnable");
		
		if (value == null) {
			updateHKCURegistryKey("PhotoWFEnable", "false");
			
			return false;
		}
		else {
			return value.equals("true");
		}
	}
	
	public boolean updatePhotoWFEnabled(boolean enable) {
		try {
			String value = "true";
			
			if (!enable) {
				value = "false";
			}
	
			RegistryKey root = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT);
			root.setValue(new RegistryValue("PhotoWFEnable", ValueType.REG_SZ, value));
			
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	public HashMap getPhotoWFPath() {
		// Same filtering as getVideoWFPath, using the raw PhotoPath value and the Photo subkey.
		String currPhotoPath = getHKCURegistryKey("PhotoPath");
		HashMap photoPaths = new HashMap(); 

		try {
			RegistryKey rootKey = null;

			rootKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT + "\\Photo");
			if (rootKey.hasValues()) {
				for (Iterator iter = rootKey.values(); iter.hasNext();) {
					RegistryValue value = (RegistryValue) iter.next();
					String name = value.getName();
					String path = value.getData().toString();
					if(!currPhotoPath.equals(path)) {
						photoPaths.put(name, path);
					}
				}
			}
		}
		catch (Exception e) {
		}
		
		return photoPaths;
	}
	
	public void updatePhotoWFPath(String name, String path) {
		try {
			RegistryKey rk = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT + "\\Photo");
			rk.setValue(new RegistryValue(name, ValueType.REG_SZ, path));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean removeAllPhotoWFPath() {
		try {
			RegistryKey rootKey = null;

			rootKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT + "\\Photo");
			if (rootKey.exists()) {
				rootKey.delete();
			}
			rootKey.create();
			
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
		
	public int getMaxThumbWidth() {
		return this.maxThumbWidth;
	}
	
	public void setMaxThumbWidth(int width) {
		this.maxThumbWidth = width;
	}
	
	public int getMaxThumbHeight() {
		return this.maxThumbHeight;
	}
	
	public void setMaxThumbHeight(int height) {
		this.maxThumbHeight = height; 
	}
	
	/**
	 *	DVR Path
	 */
	public String getDvrPath() {
		return getHKCURegistryKey("DvrPath");
	}
	
	/**
	 *	Path to the recorder INI file
	 */
	public String getRecIniPath() {
		return getHKCURegistryKey("RecIniPath");
	}
	
	public String getFirmwareRomPath() {
		return getInstallPath() + File.separator + "webapps" + File.separator + "ROOT" + File.separator + "firmware" + File.separator + "rom";
	}
	
	public String getPhotoAlbumXML() {
		return getMyiHomeLibrary() + File.separator + "album.xml";
	}
	
	public String getPhotoXML() {
		return getMyiHomeLibrary() + File.separator + "photo.xml";
	}
	
	public String getPhotoExportPath() {
		return getMyiHomeLibrary() + File.separator + "export";
	}
	
	public String getPhotoThumbPath() {
		return getMyiHomeLibrary() + File.separator + "thumb";
	}
	
	public String getPhotoDestPath() {
		return getMyiHomeLibrary();
	}
	
	public String getMusicXML() {
		return getMyiHomeLibrary() + File.separator + "music.xml";
	}
	
	public String getDefaultLanguage() {
		// Reads the machine key only, giving "English" when unset, which is also what getLocale
		// maps to English.
		String defLang = getHKLMRegistryKey("DefaultLanguage");
		
		if (defLang == null) {
			defLang = "English";
		}
		
		return defLang;
	}
	
	public String[] getLanguagesSupported() {
		return languages;
	}
	public String getLanguage() {
		// The user choice comes first, with the machine key as a second source inside
		// getHKCURegistryKey, and the default language comes last.
		String language = getHKCURegistryKey("Language");
		
		if (language == null) {
			language = getDefaultLanguage();
		} 
		
		return language;
	}
	
	public boolean updateLanguage(String language) {
		return updateHKCURegistryKey("Language", language);
	}

    public String getDefaultTheme() {
        // Read from the properties on each call; the constructor seeds the user Theme value from
        // the same entry.
        String defTheme = properties.getProperty("Config.DefaultTheme");
        
        return defTheme;
    }
	
	public String getTheme() {
		return getHKCURegistryKey("Theme");
	}
	
	public boolean updateTheme(String theme) {
		return updateHKCURegistryKey("Theme", theme);
	}
	
	public String getIradioAlbum() {
		return getHKCURegistryKey("IradioBackground");
	}
	
	public boolean updateIradioAlbum(String album) {
		return updateHKCURegistryKey("IradioBackground", album);
	}
	
	public int getVideoConversionInterval () {
		// A missing value writes "0" and returns 0. Text that fails to parse also returns 0 but
		// leaves the stored value as it is.
		String value = getHKCURegistryKey("VideoConversionInterval");
		int interval = 0;
		try {
			if (value == null) {
				updateVideoConversionInterval(0);
			}
			else {
				interval = Integer.parseInt(value);
			}
		}
		catch (Exception e) {
		}
		
		return interval;
	}
	
	public boolean updateVideoConversionInterval (int value) {
		return updateHKCURegistryKey("VideoConversionInterval", String.valueOf(value));
	}
	
	
	public boolean isRemoveVideoAfterConvert () {
		// Writes "false" back only when neither registry key has a value; anything other than
		// "true" reads as false.
		String value = getHKCURegistryKey("RemoveVideoAfterConvert");
		
		if (value == null) {
			updateHKCURegistryKey("RemoveVideoAfterConvert", "false");
			
			return false;
		}
		else {
			return value.equals("true");
		}
	}
	
	public boolean updateRemoveVideoAfterConvert (boolean enable) {
		try {
			String value = "false";
			
			if (enable) {
				value = "true";
			}
			
			RegistryKey root = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT);
			root.setValue(new RegistryValue("RemoveVideoAfterConvert", ValueType.REG_SZ, value));
			
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	public File getiTunesXMLFile() {
		// Unlike the media folder paths, the stored value is URL-decoded without passing through
		// encodeString first. A decoding failure keeps the raw text.
		String xmlPath = getHKCURegistryKey("iTunesXMLPath");
		File file = null;
		
		
		if (xmlPath == null) {
			xmlPath = getMyDocPath() + File.separator +  "My Music" + File.separator + "iTunes" + File.separator + "iTunes Music Library.xml";
		} 
		else {
			try {
				xmlPath = URLDecoder.decode(xmlPath, "UTF-16");
			}
			catch (Exception e) {
			}
		}
		
		file = new File(xmlPath);
		// Two locations are tried in order: the decoded or default path, then a My Documents
		// folder under user.home. A null result means neither is an existing file.
		if (file.exists() && file.isFile()) {
			return file;
		}
		xmlPath = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "My Music" + File.separator + "iTunes" + File.separator + "iTunes Music Library.xml";
		file = new File(xmlPath);
		
		if (file.exists() && file.isFile()) {
			return file;
		}
		
		return null;
	}
	
	public boolean updateiTunesXMLPath(String path) {
		try {
			// If encoding fails, the raw path is stored, and getiTunesXMLFile then tries to decode
			// it.
			path = URLEncoder.encode(path, "UTF-16");
		}
		catch (Exception e) {
		}
		return updateHKCURegistryKey("iTunesXMLPath", path);
	}
	
	public boolean isiTunesSupported() {
		return supportiTunes;
	}
	
	public boolean isUseiTunes() {
		// Only "true" enables. A missing value returns false without writing anything back, unlike
		// the watched-folder flags.
		String value = getHKCURegistryKey("UseiTunes");
		
		if (value == null) {
			return false;
		}
		else {
			if (value.equals("true")) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	public boolean updateUseiTunes(boolean val) {
		if (val) {
			return updateHKCURegistryKey("UseiTunes", "true");
		}
		else {
			return updateHKCURegistryKey("UseiTunes", "false");
		}
	}
	
	public boolean isScanSongInfo() {
		String value = getHKCURegistryKey("ScanSong");
		
		if (value == null) {
			return false;
		}
		else {
			if (value.equals("true")) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	public boolean updateScanSongInfo(boolean val) {
		if (val) {
			return updateHKCURegistryKey("ScanSong", "true");
		}
		else {
			return updateHKCURegistryKey("ScanSong", "false");
		}
	}
	
	public boolean isPlaylistSupported() {
		return supportPlaylist;
	}
	
	public boolean isScanPlaylist() {
		String value = getHKCURegistryKey("ScanPlaylist");
		
		if (value == null) {
			return false;
		}
		else {
			if (value.equals("true")) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	public boolean updateScanPlaylist(boolean val) {
		if (val) {
			return updateHKCURegistryKey("ScanPlaylist", "true");
		}
		else {
			return updateHKCURegistryKey("ScanPlaylist", "false");
		}
	}
	
	public String getHomeWebsiteURL() {
		return homeWebsite;
	}
	
	public boolean isShowHomeWebsite() {
		return showHomeWebsite;
	}
	
	public boolean isSwitchToHome() {
		return switchToHome;
	}
	
	public boolean isShowLogo() {
		return showLogo;
	}
	
	public boolean isShowSplashScreen() {
		return showSplashScreen;
	}
	
	public boolean isShowHelp() {
		return showHelp;
	}
	
	public boolean isAutoConvertDiv3Supported() {
		return supportAutoConvertDiv3;
	}
	
	public boolean isEnableConvertDiv3() {
		return enableConvertDiv3;
	}
	
	public String getPartnerName() {
		return partner;
	}
	
	public String[] getChannelButton() {
		return partnerUrl;
	}

	public String[] getPrefNode() {
		return prefnode;
	}
	
	public String getComputerName() {
		String name = "Media Server";
		
		try {
			// Reads the Windows computer name from the machine key. "Media Server" remains when
			// the value is absent or the read fails.
			RegistryKey rk = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "System\\CurrentControlSet\\Control\\ComputerName\\ComputerName");
			
			if (rk.hasValue("ComputerName")) {
				name = rk.getValue("ComputerName").getData().toString();
				// Reinterprets the characters as bytes in encodetype, as encodeString does.
				name = new String(name.getBytes("iso-8859-1"), encodetype);
			}
		}
		catch (Exception e) {
		}
		return name;
	}
	
	public boolean isMACControlSupported() {
		return supportMACControl;
	}
	
	public boolean isMACControlEnable() {
		// Machine key only, and only the exact text "true" enables.
		String value = getHKLMRegistryKey("ControlMAC");
		
		if (value == null) {
			return false;
		}
		else {
			if (value.equals("true")) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	public boolean updateMACControlEnable(boolean enabled) {
		return updateHKLMRegistryKey("ControlMAC", String.valueOf(enabled));
	}
	
	public boolean isDVRSupported() {
		return supportDVR;
	}
	
	public boolean isRSSEnabled() {
		// Defaults to true when unset, but any stored value other than "true" turns it off.
		boolean result = true;
		String value = getHKCURegistryKey("EnableRSSNews");
		
		if (value != null) {
			if (value.equals("true")) {
				result = true;
			}
			else {
				result = false;
			}
		}
		
		return result;
	}
	
	public boolean updateRSSEnabled(boolean enable) {
		if (enable) {
			return updateHKCURegistryKey("EnableRSSNews", "true");
		}
		else {
			return updateHKCURegistryKey("EnableRSSNews", "false");
		}
	}
	
	public boolean isWebDirEnabled() {
		boolean result = true;
		String value = getHKCURegistryKey("EnableWebDir");
		
		if (value != null) {
			if (value.equals("true")) {
				result = true;
			}
			else {
				result = false;
			}
		}
		
		return result;		
	}
	
	public boolean updateWebDirEnabled(boolean enable) {
		if (enable) {
			return updateHKCURegistryKey("EnableWebDir", "true");
		}
		else {
			return updateHKCURegistryKey("EnableWebDir", "false");
		}
	}
	
	public boolean isIRadioEnabled() {
		boolean result = true;
		String value = getHKCURegistryKey("EnableInternetRadio");
		
		if (value != null) {
			if (value.equals("true")) {
				result = true;
			}
			else {
				result = false;
			}
		}
		
		return result;		
	}
	
	public boolean updateIRadioEnabled(boolean enable) {
		if (enable) {
			return updateHKCURegistryKey("EnableInternetRadio", "true");
		}
		else {
			return updateHKCURegistryKey("EnableInternetRadio", "false");
		}
	}

	public boolean isScalePhoto() {
		boolean result = true;
		String value = getHKCURegistryKey("ScalePhoto");
		
		if (value != null) {
			if (value.equals("true"))
				result = true;
			else
				result = false;
		}
		
		return result;		
	}
	
	public boolean updateScalePhoto(boolean enable) {
		if (enable) {
			return updateHKCURegistryKey("ScalePhoto", "true");
		} else {
			return updateHKCURegistryKey("ScalePhoto", "false");
		}
	}
	
	public int getSlideTransEffect() {
		// Returns 0 when the value is unset or not an integer.
		int result = 0;
		
		try {
			String value = getHKCURegistryKey("SlideTransitionEffect");
			if (value != null) {
				result = Integer.parseInt(value);
			}
		}
		catch (Exception e) {
		}
		
		return result;
	}
	
	public boolean updateTransEffect(int id) {
		return updateHKCURegistryKey("SlideTransitionEffect", String.valueOf(id));
	}
	
	public boolean isUPnPAVEnabled() {
		// The rule is the reverse of isRSSEnabled: only the exact text "false" disables, so
		// unknown values count as enabled.
		boolean result = true;
		String value = getHKCURegistryKey("EnableUPnPAV");
		
		if (value != null) {
			if (value.equals("false"))
				result = false;
		}
		
		return result;		
	}
	
	public boolean updateUPnPAVEnabled(boolean enable) {
		return updateHKCURegistryKey("EnableUPnPAV", String.valueOf(enable));
	}
	
	public boolean isMusicPlayRandom() {
		boolean result = false;
		String value = getHKCURegistryKey("MusicPlayRandom");
		if (value != null) {
			if(value.equals("true")) {
				result = true;
			}
		}
		return result;
	}
	
	public boolean updateMusicPlayRandom(boolean enable) {
		return updateHKCURegistryKey("MusicPlayRandom", String.valueOf(enable));
	}
	
	public boolean isVideoPlayRandom() {
		boolean result = false;
		String value = getHKCURegistryKey("VideoPlayRandom");
		if (value != null) {
			if(value.equals("true")) {
				result = true;
			}
		}
		return result;
	}

	public boolean updateVideoPlayRandom(boolean enable) {
		return updateHKCURegistryKey("VideoPlayRandom", String.valueOf(enable));
	}
	
	public boolean isPhotoPlayRandom() {
		boolean result = false;
		String value = getHKCURegistryKey("PhotoPlayRandom");
		if (value != null) {
			if(value.equals("true")) {
				result = true;
			}
		}
		return result;
	}
	
	public boolean updatePhotoPlayRandom(boolean enable) {
		return updateHKCURegistryKey("PhotoPlayRandom", String.valueOf(enable));
	}

	/**
	 *	Photo Background
	 */
	public String getBackgroundPhoto() {
		return getHKCURegistryKey("BackgroundPhoto");
	}
	
	public boolean updateBackgroundPhoto(String photo) {
		return updateHKCURegistryKey("BackgroundPhoto", photo);
	}
	
	/**
	 *	Music Background
	 */
	public String getBackgroundMusic() {
		return getHKCURegistryKey("BackgroundMusic");
	}
	
	public boolean updateBackgroundMusic(String music) {
		return updateHKCURegistryKey("BackgroundMusic", music);
	}
	
	public String getBrowser() {
		return getHKCURegistryKey("Browser");
	}
	
	public boolean updateBrowser(String browser) {
		return updateHKCURegistryKey("Browser", browser);
	}
	
	/**
	 *	Photo Zoom Method
	 */
	public String getPhotoZoomMethod() {
		// Falls back to "fittoscreen" when neither registry key has a value.
		String method = getHKCURegistryKey("PhotoZoomMethod");
		
		if (method == null) {
			method = "fittoscreen";
		}
		
		return method;
	}
	
	public boolean updatePhotoZoomMethod(String al) {
		return updateHKCURegistryKey("PhotoZoomMethod", al);
	}
	// ///////////////////////////////////////////////////////////////////////////
	// UTILITY
	protected String encodeString(String text) {
		// Treats each char of text as one ISO-8859-1 byte and decodes those bytes with encodetype.
		// Characters above 0xFF become '?' bytes first. With the default iso-8859-1 the text comes
		// back unchanged, and on failure the input is returned as is.
		String encodedText = text;
		try {
			encodedText = new String(text.getBytes("iso-8859-1"), encodetype);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return encodedText;
	}
	
	/**
	 * Returns null when the key or value is missing or the read fails. Errors are swallowed, so
	 * callers only ever see null.
	 */
	protected String getHKLMRegistryKey(String name) {
		String value = null;
		try {
			RegistryKey rk = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, HKLM_ROOT);
			if (rk.hasValue(name)) {
				value = rk.getValue(name).getData().toString();
			}
		}
		catch (Exception e) {
		}
		
		return value;
	}
	
	/**
	 * Every value is written as REG_SZ text, which is why booleans and numbers are stored as
	 * strings and parsed on read.
	 */
	protected boolean updateHKLMRegistryKey(String name, String value) {
		try {
			RegistryKey root = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, HKLM_ROOT);
			root.setValue(new RegistryValue(name, ValueType.REG_SZ, value));
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Falls back to the machine key for any name the user key lacks, so machine values act as
	 * shared defaults for per-user settings.
	 */
	protected String getHKCURegistryKey(String name) {
		String value = null;
		try {
			RegistryKey rk = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT);
			if (rk.hasValue(name)) {
				value = rk.getValue(name).getData().toString();
			}
		}
		catch (Exception e) {
		}
		
		if (value == null) {
			value = getHKLMRegistryKey(name);
		}
		
		return value;
	}
	
	/**
	 * Writes only the user key. A machine value with the same name is left alone and stays hidden
	 * on later reads.
	 */
	protected boolean updateHKCURegistryKey(String name, String value) {
		try {
			RegistryKey root = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT);
			root.setValue(new RegistryValue(name, ValueType.REG_SZ, value));
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	protected String getMyDocPath() {
		// Returns "" when the Personal shell-folder value is missing. After an exception, mydoc
		// keeps whatever it held at that point.
		String mydoc = "";
		
		try {
			RegistryKey rk = new RegistryKey(RootKey.HKEY_CURRENT_USER, "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders");
			if (rk.hasValue("Personal")) {
				mydoc = rk.getValue("Personal").getData().toString();
				// The registry string is re-decoded through encodetype, as encodeString does,
				// before it is checked as a directory.
				mydoc = new String(mydoc.getBytes("iso-8859-1"), encodetype);
				if (!new File(mydoc).isDirectory()) {
					// Swaps the parent folder name for the current user.name. Example:
					// "C:\Documents and Settings\olduser\My Documents" gives temp_user_dir
					// "C:\Documents and Settings\" and temp_user_sub "\My Documents", with
					// user.name placed between them. A path with no backslash throws here and ends
					// in the catch.
					String temp_user = mydoc.substring(0, mydoc.lastIndexOf("\\"));
					String temp_user_dir = temp_user.substring(0, temp_user.lastIndexOf("\\")+1);
					String temp_user_sub = mydoc.substring(mydoc.lastIndexOf("\\"));
					mydoc = temp_user_dir + System.getProperty("user.name") + temp_user_sub;
					if (new File(mydoc).isDirectory()) {
					} else {
						// Rebuild the path token by token, dropping tokens that failed to decode
						StringTokenizer st = new StringTokenizer(mydoc, "\\");
						 boolean isDocAndSett = false;
						 int tokCount = 0;
						 String newMydoc = "";
						 
						 while(st.hasMoreTokens()){
						 
							 tokCount++;
							 String tempStr = (String)st.nextToken();
							 // When the second token is "Documents and Settings", the third token,
							 // the user folder, is re-decoded through encodetype once more.
							 if(tokCount == 2 && tempStr.equals("Documents and Settings")){
								 isDocAndSett = true;
							 }
							 
							 if(tokCount == 3 && isDocAndSett){
								tempStr = new String(tempStr.getBytes("iso-8859-1"), encodetype);
							 }
							 // The first token, normally the drive, is kept as it is. Later tokens
							 // containing '?' are dropped and the rest are joined with
							 // File.separator, so "C:\A\?x\B" becomes "C:\A\B" on Windows.
							 if(tokCount == 1) {
								 newMydoc = tempStr;
							 }else{
								if((tempStr.indexOf("?") < 0) && !"?".equals(tempStr.substring(0, 1))) {
									newMydoc = newMydoc + File.separator + tempStr;
								}
							 }
						 }
						 mydoc = newMydoc;
						 // Last resort when even the rebuilt path is not a directory.
						 if(!new File(mydoc).isDirectory()) {
							mydoc = System.getProperty("user.home") + File.separator + "My Documents";
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
		
		return mydoc;
	}
	
	public String getDefaultAudioPath(){
	    return null;
	}
	
	public String getMyAudioPath(){
	    return null;
	}
	
	public String getMyPhotoPath(){
	    return null;
	}
	
	public String getMusicBackground(){
	    return null;
	}
	
	public boolean updateMusicBackground(String music){
	    return true;
	}
}
