/*
 * Supplies a media server's Mac settings from three sources: flags and lists read from a
 * Properties object in the constructor, paths built from the home and working directories, and
 * per-user values kept in a preference.xml file through XMLData. Most getters and updaters go
 * through the protected get and update pair. get reloads the XML whenever its timestamp changes,
 * and update saves on every write. Several getters write a default back when their key is absent,
 * so a read can also save the file. getAudioPath instead parses the iTunes library XML with dom4j
 * to find the music folder, falling back to a fixed path.
 */
package cyranex.myihome.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MacConfig extends Config {
  private Properties properties;
  private XMLData xmldata;

  /**
   * Timestamp of preference.xml when it was last loaded. get compares it with the file's current
   * timestamp and re-initialises XMLData on any difference, so changes made to the file outside
   * this object are seen on the next read.
   */
  private long dataLastModified = -1;

  // configuration variables
  private boolean supportiTunes = true;   // enabled for MAC
  /**
   * Each feature flag here starts true. The constructor turns one off only when its property is
   * exactly "no"; a missing key or any other value, such as "No" or "false", leaves it on.
   */
  private boolean supportPlaylist = true; // enabled for MAC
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
   * Filled by splitting a comma-separated property without trimming, so a value of "a, b" yields
   * the two entries "a" and " b".
   */
  private String[] channelbutton;
  private String[] prefnode;
  /**
   * Default character encoding until setEncodeType replaces it. Within this class only
   * getEncodeType reads it.
   */
  private String encodetype = "gb2312";
  private String[] languages;

  private String version;

  /**
   * Returned by getInternetDirectoryURL until updateInternetDirectoryURL rebuilds it from a web
   * path. The new value is held only in memory and never saved to preference.xml.
   */
  private String internetDirURL = "http://directory.example/content/internet/directory.xml";

  /* Max thumbnail size */
  private int maxThumbWidth = 63;
  /**
   * Thumbnail bounds in pixels, 63 by 42 unless changed. The setters below store any int without a
   * range check.
   */
  private int maxThumbHeight = 42;

  /**
   * Fields set here stay fixed for the object's life. getDefaultLanguage, getDefaultTheme and
   * getMyiHomeLibrary instead read the stored Properties on every call.
   */
  public MacConfig(Properties prop) {
    // This must be assigned before getMyiHomeLibrary is called below, because that method reads
    // Config.MyiHomeLibrary from this field.
    properties = prop;
    
    // check configuration variables
    partner = properties.getProperty("Config.Partner");    
    homeWebsite = properties.getProperty("Config.HomeWebSiteURL");
    
    if ("no".equals(properties.getProperty("Config.SupportAutoConvertDIV3")))
      supportAutoConvertDiv3 = false;

    if ("no".equals(properties.getProperty("Config.EnableConvertDIV3")))
      enableConvertDiv3 = false;
    
    if ("no".equals(properties.getProperty("Config.SupportiTunes")))
      supportiTunes = false;

    if ("no".equals(properties.getProperty("Config.SupportPlaylist")))
      supportPlaylist = false;

    if ("no".equals(properties.getProperty("Config.ShowHomeWebSite")))
      showHomeWebsite = false;

    if ("no".equals(properties.getProperty("Config.SwitchToHome")))
      switchToHome = false;
    
    if ("no".equals(properties.getProperty("Config.ShowLogo")))
      showLogo = false;
    
    if ("no".equals(properties.getProperty("Config.ShowSplashScreen")))
      showSplashScreen = false;
    
    if ("no".equals(properties.getProperty("Config.ShowHelp")))
      showHelp = false;

    if ("no".equals(properties.getProperty("Config.SupportMACControl")))
      supportMACControl = false;

    if ("no".equals(properties.getProperty("Config.SupportDVR")))
      supportDVR = false;

    version = properties.getProperty("Config.Version");

    // split on a missing property throws NullPointerException, so Config.ChannelButton,
    // Config.PrefNode and Config.Languages must all be present. For example,
    // "English,Japanese,French" gives three language names for the locale lookups.
    channelbutton = properties.getProperty("Config.ChannelButton").split(",");
    prefnode = properties.getProperty("Config.PrefNode").split(",");
    languages = properties.getProperty("Config.Languages").split(",");

    // initialize XML data file
    xmldata = new XMLData(getMyiHomeLibrary()+"/preference.xml");
    // This timestamp is read before any default profile is saved below. If that save changes the
    // file's timestamp, the first get re-reads the file from disk.
    dataLastModified = xmldata.lastModified();
    
    // On a first run with no preference.xml, this seeds the file with a Theme entry and saves it.
    if (!xmldata.exist()) { // copy default user profile
      try {
        String data = "";
        // data is the empty string at this point, so the Theme written here is always
        // Config.DefaultTheme.
        if ((data == null) || (data.trim().equals("")))
          xmldata.setData("Theme", prop.getProperty("Config.DefaultTheme"));
        else
          xmldata.setData("Theme", data);
        // Any exception from setData or save is caught and ignored, so construction completes even
        // if the profile cannot be written.
        xmldata.save();
      }
      catch(Exception e) {
      }
    }
  }

  // getVersion()
  public String getVersion() {
   return version; 
  }  
  
  // setEncodeType
  public void setEncodeType(String encodetype) {
    this.encodetype = encodetype;
  }
  
  // getEncodeType()
  public String getEncodeType() {
    return encodetype; 
  }
  
  // getLocale()
  public Locale getLocale() {
    // Maps the JVM default locale to one of seven Locales. A non-English one is chosen only when
    // its language name appears in Config.Languages. For example, a default of zh_HK with
    // "Chinese_Trad" listed gives TRADITIONAL_CHINESE, while fr_FR without "French" listed gives
    // ENGLISH. getLocaleCode and getLanguage use the same table, so a new language must be added
    // to all three.
    String lang = Locale.getDefault().getLanguage();
    String country = Locale.getDefault().getCountry();
    
    Locale l = Locale.ENGLISH;
    List languages = Arrays.asList(getLanguagesSupported());
    if ((lang.equals("ja")) && (languages.contains("Japanese")))
      l = Locale.JAPANESE;
    else if ((lang.equals("zh")) && (languages.contains("Chinese") || languages.contains("Chinese_Trad"))) {
      // Listing either Chinese or Chinese_Trad admits both variants. The region alone then
      // decides: TW and HK give traditional Chinese, and any other region gives simplified.
      if (country.equals("TW") || country.equals("HK"))
        l = Locale.TRADITIONAL_CHINESE;
      else
        l = Locale.CHINESE;
    }
    else if ((lang.equals("ko")) && (languages.contains("Korean")))
      l = Locale.KOREAN;
    else if ((lang.equals("fr")) && (languages.contains("French")))
      l = Locale.FRENCH;
    else if ((lang.equals("de")) && (languages.contains("German")))
      l = Locale.GERMAN;
    return l;     
  }

  public String getLocaleCode() {
    // Produces the same choice as getLocale, but as a code string. A default of ja_JP with
    // "Japanese" listed gives "ja", and zh_TW gives "zh_TW" with an underscore. Anything unmatched
    // stays "en".
    String iso = "en";
    String lang = Locale.getDefault().getLanguage();
    String country = Locale.getDefault().getCountry();
    
    List languages = Arrays.asList(getLanguagesSupported());
    if ((lang.equals("ja")) && (languages.contains("Japanese")))
      iso = "ja";
    else if ((lang.equals("zh")) && (languages.contains("Chinese") || languages.contains("Chinese_Trad"))) {
      if (country.equals("TW") || country.equals("HK"))
        iso = "zh_TW";
      else
        iso = "zh";
    }
    else if ((lang.equals("ko")) && (languages.contains("Korean")))
      iso = "ko";
    else if ((lang.equals("fr")) && (languages.contains("French")))
      iso = "fr";
    else if ((lang.equals("de")) && (languages.contains("German")))
      iso = "de";
    return iso;  
  }  
  
  // getIPforUPnP()
  public String getIPforUPnP() {
    return get("UPnPIP");
  }
  
  // updateIPforUPnP()
  public boolean updateIPforUPnP(String ip) {
    return update("UPnPIP", ip);
  }
  
  // getPort()
  public int getPort() {
    // Falls back to 8000 when Port is absent, because parseInt(null) throws NumberFormatException.
    // It also falls back when the stored text is not a decimal integer, such as "80a".
    int port = 8000;
    try {
      port = Integer.parseInt(get("Port"));
    }
    catch(Exception e) {
      
    }
    
    return port;
  }
  
  // updatePort()
  public boolean updatePort(int port) {
    return update("Port", String.valueOf(port));
  }
  
  // getInstallPath()
  public String getInstallPath() {
    // Returns the process working directory. The webapps/ROOT paths below are built from it, so
    // they depend on the directory the JVM was started in.
    return System.getProperty("user.dir");
  }  

  // getMyiHomeLibrary()
  public String getMyiHomeLibrary() {
    // With user.home "/home/u" and Config.MyiHomeLibrary "myiHome", this gives
    // "/home/u/Library/myiHome". That folder holds preference.xml and the album, photo and music
    // XML files.
    return getMyDocPath() + File.separator + "Library" + File.separator + properties.getProperty("Config.MyiHomeLibrary");
  }  
  
  // getMediaHomePath
  public String getMediaHomePath() {
    return getMyDocPath();
  }
  
  // getSitesHomePath
  public String getSitesHomePath() {
    return getMyDocPath() + File.separator + "Library" + File.separator + "Media Service Plugins";
  }
  
  // getAudioExtPath()
  public String getAudioExtPath() {
    return getInstallPath()+"/webapps/ROOT/xml/music.xml";
  }
  
  // getVideoExtPath()
  public String getVideoExtPath() {
    return get("VideoExtPath");
  }
  
  // getPhotoExtPath()
  public String getPhotoExtPath() {
    return get("PhotoExtPath");
  }
  
  // getPhotoFrameXml
  public String getPhotoFrameXml() {
    return get("PhotoFrameXml");
  }
  
  // getDefaultFrame
  public String getDefaultFrame() {
    return get("DefaultFrame");
  }
  
  // getLanguageXml()
  public String getLanguageXml() {
    return getInstallPath()+"/webapps/ROOT/xml/index.xml";
  }

  // getFirmwareUpdateURL()
  public String getFirmwareUpdateURL() {
    return get("FirmwareUpdateURL");
  }  
  
  // getInternetDirectoryURL()
  public String getInternetDirectoryURL() {
    // Both returns give the field, so the result is the built-in directory URL until
    // updateInternetDirectoryURL replaces it.
    String url = internetDirURL;
    if ((url != null) && (url.length() != 0))
      return url;
    return internetDirURL; // default
  }

  // updateInternetDirectoryURL
  public void updateInternetDirectoryURL(String webpath) {
    this.internetDirURL = webpath+"/internet/directory.xml";
  }  

  public boolean isPasswordCaseSensitive() {
    String data = get("ControlCS");
    // Case sensitivity is on by default. Only a stored value of exactly "false" turns it off; an
    // absent key or any other value gives true.
    boolean cs = (data == null) || !data.equals("false");
    return cs;
  }  
  
  // getFirmwareVersion()
  public String getFirmwareVersion() {
    return get("FirmwareVersion");
  }
  
  // updateFirmwareVersion()
  public boolean updateFirmwareVersion(String version) {
    return update("FirmwareVersion", version);
  }  
  
  // getPassword()
  public String getPassword() {
    return get("Control");
  }
  
  // updatePassword()
  public boolean updatePassword(String pwd) {
    return update("Control", pwd);
  }
  
  /**
   * Video configuration functions
   * 
   */
  // getVideoPath()
  public String getVideoPath() {
    return getMyDocPath()+"/Movies";
  }  

  // updateVideoPath()
  public boolean updateVideoPath(String path) {
    return update("VideoPath", path);
  }
  
  // getVideoWFEnabled()
  public boolean getVideoWFEnabled() {
    // An absent key is written back as "false", so this read can save preference.xml. Any stored
    // value other than exactly "true" reads as false.
    String data = get("VideoWFEnable");
    if ( data == null ) 
      update("VideoWFEnable", "false");
    else
      return data.equals("true");

    return false;
  }  
  
  // updateVideoWFEnabled()
  public boolean updateVideoWFEnabled(boolean enabled) {
    try {
      update("VideoWFEnable", (enabled ? "true" : "false"));
      return true;
    }
    catch(Exception e) {
    }
    return false;
  }
  
  // getVideoWFPath()
  public HashMap getVideoWFPath() {
    HashMap pathlist = new HashMap();
    return pathlist;
  }

  // updateVideoWFPath()
  public void updateVideoWFPath(String prefix, String db) {
  }
  
  // removeAllVideoWFPath()
  public boolean removeAllVideoWFPath() {
    return true;
  }
    
  /**
   * Music configuration functions
   * 
   */  
  // getAudioPath()
  public String getAudioPath() {
    // Default result, used when the iTunes library cannot be read or has no Music Folder entry.
    // With user.home "/home/u" it is "/home/u/Music/iTunes".
    String audiopath=getMyDocPath()+"/Music/iTunes";

    
    try{
      // resolve every external entity to empty content
      EntityResolver resolver = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
          ByteArrayInputStream bais = new ByteArrayInputStream("".getBytes());
          return new InputSource(bais);
       }
      };

      // read iTunes library
      SAXReader reader = new SAXReader();
      reader.setEntityResolver(resolver);
      
      // dom4j pruning: each element matched at /plist/dict/dict/dict is detached from its parent
      // when it ends, so these deeply nested dictionaries never stay in the built tree. This keeps
      // memory low for large libraries while leaving the top-level keys for the search below.
      reader.addHandler("/plist/dict/dict/dict", new ElementHandler() {

        @Override
        public void onStart(ElementPath path) {
          // Registered once the first nested dict starts, this handler also detaches each dict
          // inside /plist/dict/array as it ends, pruning that branch in the same way.
          path.addHandler("/plist/dict/array/dict", new ElementHandler() {

            @Override
            public void onEnd(ElementPath path) {
              path.getCurrent().detach();
            }

            @Override
            public void onStart(ElementPath path) {
            }
          });

        }

        @Override
        public void onEnd(ElementPath path) {
          path.getCurrent().detach();
        } 
        
      }); 
      
      // The library path is fixed under the home directory. A missing or unreadable file throws an
      // exception that the outer catch swallows, leaving the default path.
      Document doc = reader.read(getMyDocPath()+"/Music/iTunes/iTunes Music Library.xml");
      
      Element rootElement = doc.getRootElement();
      // The root is the plist element, so this XPath finds the top-level dict that holds the
      // library's key and value pairs.
      List dirs = rootElement.selectNodes("//plist/dict");
      int countDir = dirs.size();

      for(int i =0; i<countDir; i++) {
        Element dirNode = (Element)dirs.get(i);
        
        int countNode = dirNode.nodeCount();
        // A plist dict stores each pair as a key element followed by its value element. The
        // element whose trimmed text is "Music Folder" is therefore taken to be followed by the
        // folder's file URL.
        for (int m=0; m<countNode; m++) {
          Node node = dirNode.node(m);
          if (node instanceof Element) {
            if (((Element)node).getTextTrim().equals("Music Folder")) {
              Element e = (Element)dirNode.node(m+1);
              audiopath = e.getTextTrim();              
              audiopath = URLDecoder.decode(audiopath, "UTF-8");
              audiopath = audiopath.substring("file://localhost".length());              
              // This break leaves only the inner loop. The outer loop still visits any further
              // matched dict, and a later match would overwrite audiopath.
              break;
            }
          }          
        }
      }
      
    }catch(Exception e){
    }         
    
    return audiopath;
  }
  
  // updateAudioPath()
  public boolean updateAudioPath(String path) {
    return update("AudioPath", path);
  }
  
  // getDefaultAudioPath()
  public String getDefaultAudioPath() {
    // Fixed path that does not depend on the home directory or preference.xml;
    // updateDefaultAudioPath stores its own key separately.
    return "/Applications/iPhoto.app/Contents/Resources/Music";
  }  

  // updateDefaultAudioPath()
  public boolean updateDefaultAudioPath(String path) {
    return update("DefaultAudioPath", path);
  }  

  // getMyAudioPath()
  public String getMyAudioPath() {
    return getMyDocPath()+"/Music";
  }  

  // updateMyAudioPath()
  public boolean updateMyAudioPath(String path) {
    return update("MyAudioPath", path);
  }    
  
  // getMusicWFEnabled()
  public boolean getMusicWFEnabled() {
    // Same read-with-default pattern as getVideoWFEnabled, on MusicWFEnable: an absent key is
    // saved as "false", and only "true" enables.
    String data = get("MusicWFEnable");
    
    if ( data == null ) 
      update("MusicWFEnable", "false");
    else
      return data.equals("true");

    return false;
  }  
  
  // updateMusicWFEnabled()
  public boolean updateMusicWFEnabled(boolean enabled) {
    try {
      update("MusicWFEnable", (enabled ? "true" : "false"));
      return true;
    }
    catch(Exception e) {
    }
    return false;
  }
  
  // getMusicWFPath()
  public HashMap getMusicWFPath() {
    HashMap pathlist = new HashMap();
    return pathlist;
  }

  // updateMusicWFPath()
  public void updateMusicWFPath(String prefix, String db) {
  }
  
  // removeAllMusicWFPath()
  public boolean removeAllMusicWFPath() {
    return true;
  }  
  
  /**
   * Photo configuration functions
   * 
   */  
  // getPhotoPath()
  public String getPhotoPath() {
    return getMyDocPath()+"/Library/myiHome";
  }  

  // updatePhotoPath()
  public boolean updatePhotoPath(String path) {
    return update("PhotoPath", path);
  }  
  
  // getMyPhotoPath()
  public String getMyPhotoPath() {
    return getMyDocPath()+"/Pictures";
  }  

  // updateMyPhotoPath()
  public boolean updateMyPhotoPath(String path) {
    return update("MyPhotoPath", path);
  }    

  // getPhotoWFEnabled()
  public boolean getPhotoWFEnabled() {
    // Same read-with-default pattern on PhotoWFEnable, so calling this on a fresh profile writes
    // the key.
    String data = get("PhotoWFEnable");
    
    if ( data == null ) 
      update("PhotoWFEnable", "false");
    else
      return data.equals("true");

    return false;
  }  
  
  // updatePhotoWFEnabled()
  public boolean updatePhotoWFEnabled(boolean enabled) {
    try {
      update("PhotoWFEnable", (enabled ? "true" : "false"));
      return true;
    }
    catch(Exception e) {
    }
    return false;
  }
  
  // getPhotoWFPath()
  public HashMap getPhotoWFPath() {
    HashMap pathlist = new HashMap();
    return pathlist;
  }

  // updatePhotoWFPath()
  public void updatePhotoWFPath(String prefix, String db) {
  }
  
  // removeAllPhotoWFPath()
  public boolean removeAllPhotoWFPath() {
    return true;
  }   
  
  /**
   * getMaxThumbWidth()
   * 
   */  
  public int getMaxThumbWidth() {
    return maxThumbWidth;
  }  
  
  // setMaxThumbWidth()
  public void setMaxThumbWidth(int width) {
    maxThumbWidth = width;
  }  

  /**
   * getMaxThumbHeight()
   * 
   */  
  public int getMaxThumbHeight() {
    return maxThumbHeight;
  }  
  
  // setMaxThumbHeight()
  public void setMaxThumbHeight(int height) {
    maxThumbHeight = height;
  }  

 /**
   * DVR configuration functions
   * 
   */  
  // getDvrPath()
  public String getDvrPath() {
    return getMyDocPath()+"/Library/EyeTV Archive";
  }  
  
  // getRecIniPath()
  public String getRecIniPath() {
    return get("RecIniPath");
  }  
  
  /*
   * getFirmwareRomPath
   */
  public String getFirmwareRomPath() {
    return getInstallPath() + File.separator + "webapps" + File.separator + "ROOT" + File.separator + "firmware" +  File.separator + "rom";
  }
    
  /*
  * getPhotoAlbumXML
  */
  public String getPhotoAlbumXML() {
    return getMyiHomeLibrary() + File.separator + "album.xml";     
  }

  /*
  * getPhotoXML
  */
  public String getPhotoXML() {
    return getMyiHomeLibrary() + File.separator + "photo.xml";     
  }

  /*
  * getPhotoExportPath
  */
  public String getPhotoExportPath() {
    return getMyiHomeLibrary() + File.separator + "export";
  }  
  
  /*
  * getPhotoThumbPath
  */
 public String getPhotoThumbPath() {
   return getMyiHomeLibrary() + File.separator + "thumb";
 }  

 /*
  * getPhotoDestPath
  */
 public String getPhotoDestPath() {
   return getMyiHomeLibrary();
 }  

  /*
  * getMusicXML
  */
  public String getMusicXML() {
    return getMyiHomeLibrary() + File.separator + "music.xml";     
  }  
  
  /**
   * Language configuration functions
   *
   */  
  // getDefaultLanguage()
  public String getDefaultLanguage() {
    return properties.getProperty("Config.DefaultLanguage"); // default
  }

  // getLanguagesSupported()
  public String[] getLanguagesSupported() {
    return languages;
  }  
  
  // getLanguage()
  public String getLanguage() {
    // The default from Config.DefaultLanguage is overwritten on the next line. The result is
    // decided wholly by the JVM locale and Config.Languages, and any unmatched case gives
    // "English". For example, ko_KR with "Korean" listed gives "Korean", and ko_KR without it
    // gives "English".
    String lang = getDefaultLanguage();

      lang = Locale.getDefault().getLanguage();
      String country = Locale.getDefault().getCountry();
      List languages = Arrays.asList(getLanguagesSupported());
      if ((lang.equals("ja")) && (languages.contains("Japanese")))
        lang = "Japanese";
      else if ((lang.equals("zh")) && (languages.contains("Chinese") || languages.contains("Chinese_Trad"))) {
        if (country.equals("TW") || country.equals("HK"))
          lang = "Chinese_Trad";
        else
          lang = "Chinese";
      }
      else if ((lang.equals("ko")) && (languages.contains("Korean")))
        lang = "Korean";
      else if ((lang.equals("fr")) && (languages.contains("French")))
        lang = "French";
      else if ((lang.equals("de")) && (languages.contains("German")))
        lang = "German";
      else
        lang = "English";
    
    return lang;
  }

  // updateLanguage()
  public boolean updateLanguage(String lang) {
    return update("Language", lang);
  }
  
  /**
   * Theme configuration functions
   *
   */ 
  // getDefaultTheme()
  public String getDefaultTheme() {
    return properties.getProperty("Config.DefaultTheme");
  }  
  
  // getTheme()
  public String getTheme() {
    return get("Theme");
  }
  
  // updateTheme()
  public boolean updateTheme(String theme) {
    return update("Theme", theme);
  }

  /**
   * Music configuration functions
   *
   */  
  // getMusicBackground()
  public String getMusicBackground() {
    return get("MusicBackground");
  }
  
  // updateMusicBackground()
  public boolean updateMusicBackground(String name) {
    return update("MusicBackground", name);
  }

  /**
   * Photo configuration functions
   *
   */   
  // getPhotoScaling()
  public boolean getPhotoScaling() {
    // Scaling defaults to on. Only a stored value of exactly "false" disables it, and isScalePhoto
    // reads the same key with the same rule.
    if("false".equals(get("PhotoScaling"))) return false;
    return true; // default
  }
  
  // updatePhotoScaling()
  public boolean updatePhotoScaling(boolean enabled) {
    // Stores "true" or "false", the two values getPhotoScaling distinguishes, and returns whether
    // the save succeeded.
    if (enabled)
      return update("PhotoScaling", "true");
    else
      return update("PhotoScaling", "false");
  }  
    
  /**
   * iRadio configuration functions
   *
   */    
  // getIradioAlbum()
  public String getIradioAlbum() {
    return get("IradioBackground");
  }
  
  // updateIradioAlbum()
  public boolean updateIradioAlbum(String path) {
    return update("IradioBackground", path);
  }
    
  /**
   * Video converter configuration functions
   *
   */     
  // getVideoConversionInterval()
  public int getVideoConversionInterval() {
    // An absent key stores and returns 0. A stored value that is not an integer also gives 0, but
    // stays in the file unchanged.
    String data = get("VideoConversionInterval");
    int interval=0; // default
    try {
      if ( data == null ) 
        updateVideoConversionInterval(interval);
      else
        interval = Integer.parseInt(data);
    }
    catch(Exception e) {
    }
    
    return interval;
  }
  
  // updateVideoConversionInterval()
  public boolean updateVideoConversionInterval(int interval) {
    return update("VideoConversionInterval", String.valueOf(interval));
  }
  
  // isRemoveVideoAfterConvert()
  public boolean isRemoveVideoAfterConvert() {
    // An absent key is saved as "false" and reported as false. Otherwise only an exact "true"
    // enables removal.
    String data = get("RemoveVideoAfterConvert");
    
    if ( data == null ) 
      update("RemoveVideoAfterConvert", "false");
    else
      return data.equals("true");

    return false;
  }  
  
  // updateRemoveVideoAfterConvert()
  public boolean updateRemoveVideoAfterConvert(boolean enabled) {
    try {
      update("RemoveVideoAfterConvert", (enabled ? "true" : "false"));
      return true;
    }
    catch(Exception e) {
    }
    return false;
  }   
  
  /*
  * getiTunesXMLFile
  */
  public File getiTunesXMLFile() {
    // Returns null unless the built path names an existing regular file, so callers must check for
    // null before reading it.
    String xml = getMyDocPath() + File.separator + "My Music" + File.separator + "iTunes"
    + File.separator + "iTunes Music Library.xml";
    
    File file = new File(xml);
    if (file.exists() && file.isFile())
      return file;
    return null;
  }
  
  /*
   * isiTunesSupported
   */
  public boolean isiTunesSupported() {
    return supportiTunes;
  } 
  
  // isUseiTunes()
  public boolean isUseiTunes() {
    // Off unless the stored value is exactly "true". Unlike the WF getters, an absent key is not
    // written back.
    boolean enabled = false;
    String data = get("UseiTunes");
    if ( (data != null) && (data.equals("true")) ) 
      enabled = true;
    return enabled;
  } 
  
  // updateUseiTunes()
  public boolean updateUseiTunes(boolean enabled) {
    if (enabled)
      return update("UseiTunes", "true");
    else
      return update("UseiTunes", "false");
  } 
  
  // updateiTunesXMLPath()
  public boolean updateiTunesXMLPath(String path) {
    return true;
  } 

  
  // isScanSongInfo()
  public boolean isScanSongInfo() {
    // Same rule as isUseiTunes, on the ScanSong key: absent or anything but "true" gives false,
    // and nothing is saved.
    boolean enabled = false;
    String data = get("ScanSong");
    if ( (data != null) && (data.equals("true")) ) 
      enabled = true;
    return enabled;
  } 
  
  // updateScanSongInfo()
  public boolean updateScanSongInfo(boolean enabled) {
    if (enabled)
      return update("ScanSong", "true");
    else
      return update("ScanSong", "false");
  }   
  
  /*
   * isPlaylistSupported
   */
  public boolean isPlaylistSupported() {
    return supportPlaylist;
  } 
  
  // isScanPlaylist()
  public boolean isScanPlaylist() {
    boolean enabled = false;
    // Same exact-"true" rule on ScanPlaylist. isPlaylistSupported, by contrast, comes from the
    // constructor flag rather than preference.xml.
    String data = get("ScanPlaylist");
    if ( (data != null) && (data.equals("true")) ) 
      enabled = true;
    return enabled;
  } 
  
  // updateScanPlaylist()
  public boolean updateScanPlaylist(boolean enabled) {
    if (enabled)
      return update("ScanPlaylist", "true");
    else
      return update("ScanPlaylist", "false");
  }  
  
  /*
   * getHomeWebsiteURL
   */
  public String getHomeWebsiteURL() {
    return homeWebsite;
  }

  /*
   * isShowHomeWebsite
   */
  public boolean isShowHomeWebsite() {
    return showHomeWebsite;
  }
  
  /*
   * isSwitchToHome
   */
  public boolean isSwitchToHome() {
    return switchToHome;
  } 
  
  /*
   * isShowLogo
   */
  public boolean isShowLogo() {
    return showLogo;
  } 
  
  /*
   * isShowSplashScreen
   */
  public boolean isShowSplashScreen() {
    return showSplashScreen;
  }

  /*
   * isShowHelp
   */
  public boolean isShowHelp() {
    return showHelp;
  }
  
  /*
   * isAutoConvertDiv3Supported
   */
  public boolean isAutoConvertDiv3Supported() {
    return supportAutoConvertDiv3;
  } 

  /*
   * isEnableConvertDiv3
   */
  public boolean isEnableConvertDiv3() {
    return enableConvertDiv3;
  } 
    
  /*
   * getPartnerName
   */
  public String getPartnerName() {
    return partner;
  }

  /*
   * getChannelButton
   */
  public String[] getChannelButton() {
    return channelbutton;
  }

  /*
   * getPrefNode
   */
  public String[] getPrefNode() {
    return prefnode;
  }

  /*
   * isMACControlSupported
   */
  public boolean isMACControlSupported() {
    return supportMACControl;
  }   

  // isMACControlEnable()
  public boolean isMACControlEnable() {
    boolean enabled = false;
    // Off unless ControlMAC is exactly "true". isMACControlSupported is a separate constructor
    // flag and does not affect this value.
    String data = get("ControlMAC");
    if ( (data != null) && (data.equals("true")) ) 
      enabled = true;
    return enabled;
  }
  
  // updateMACControlEnable()
  public boolean updateMACControlEnable(boolean enabled) {
    // String.valueOf on a boolean yields "true" or "false", matching the exact "true" test in
    // isMACControlEnable.
    return update("ControlMAC", String.valueOf(enabled));
  }

  /*
   * isDVRSupported
   */
  public boolean isDVRSupported() {
    return supportDVR;
  } 

  // isRSSEnabled()
  public boolean isRSSEnabled() {
    return true;
  }  
  
  // updateRSSEnabled()
  public boolean updateRSSEnabled(boolean enabled) {
    return true;
  }    

  // isWebDirEnabled()
  public boolean isWebDirEnabled() {
    return true;
  }  
  
  // updateWebDirEnabled()
  public boolean updateWebDirEnabled(boolean enabled) {
    return true;
  }    
  
  // isIRadioEnabled()
  public boolean isIRadioEnabled() {
    return true;
  }  
  
  // updateIRadioEnabled()
  public boolean updateIRadioEnabled(boolean enabled) {
    return true;
  }  
  
  // isScalePhoto()
  public boolean isScalePhoto() {
    if("false".equals(get("PhotoScaling"))) return false;
    return true; // default
  }
  
  // updateScalePhoto()
  public boolean updateScalePhoto(boolean enabled) {
    return true;
  }  
  
  // getSlideTransEffect()
  public int getSlideTransEffect() {
    return 0; 
  }
  
  // updateTransEffect()
  public boolean updateTransEffect(int effect) {
    return true;
  }  
  
  // isUPnPAVEnabled()
  public boolean isUPnPAVEnabled() {
    // "true".equals is null-safe, so an absent EnableUPnPAV key reads as false.
    return "true".equals(get("EnableUPnPAV"));
  }  
  
  // updateUPnPAVEnabled()
  public boolean updateUPnPAVEnabled(boolean enabled) {
    return update("EnableUPnPAV", String.valueOf(enabled));
  }    
  
  /**
   * Music random playing of Mp3
   * 
   */  
  // isMusicPlayRandom
  public boolean isMusicPlayRandom() {
    boolean enabled = false;
    // Off unless the stored value is exactly "true"; the Video and Photo random-play getters below
    // follow the same rule on their own keys.
    String data = get("MusicPlayRandom");
    if ( (data != null) && (data.equals("true")) ) 
      enabled = true;
    return enabled;
  } 
  
  // updateMusicPlayRandom
  public boolean updateMusicPlayRandom(boolean enabled) {
    if (enabled)
      return update("MusicPlayRandom", "true");
    else
      return update("MusicPlayRandom", "false");
  }    
  
  /**
   * Video random playing of Video
   * 
   */  
  // isVideoPlayRandom
  public boolean isVideoPlayRandom() {
    boolean enabled = false;
    String data = get("VideoPlayRandom");
    if ( (data != null) && (data.equals("true")) ) 
      enabled = true;
    return enabled;
  } 
  
  // updateVideoPlayRandom
  public boolean updateVideoPlayRandom(boolean enabled) {
    if (enabled)
      return update("VideoPlayRandom", "true");
    else
      return update("VideoPlayRandom", "false");
  }    

  /**
   * Slide show picture random view
   * 
   */  
  // isPhotoPlayRandom
  public boolean isPhotoPlayRandom() {
    boolean enabled = false;
    String data = get("PhotoPlayRandom");
    if ( (data != null) && (data.equals("true")) ) 
      enabled = true;
    return enabled;
  } 
  
  // updatePhotoPlayRandom
  public boolean updatePhotoPlayRandom(boolean enabled) {
    if (enabled)
      return update("PhotoPlayRandom", "true");
    else
      return update("PhotoPlayRandom", "false");
  }      
  
  /**
   * Background picture 
   * 
   */  
  // getBackgroundPhoto
  public String getBackgroundPhoto() {
    return get("BackgroundPhoto");
  }
  
  // updateBackgroundPhoto
  public boolean updateBackgroundPhoto(String name) {
    return update("BackgroundPhoto", name);
  }
  /**
   * Background Music 
   * 
   */  
  // getBackgroundMusic
  public String getBackgroundMusic() {
    return get("BackgroundMusic");
  }
  
  // updateBackgroundMusic
  public boolean updateBackgroundMusic(String name) {
    return update("BackgroundMusic", name);
  }  
  
  // getBrowser
  public String getBrowser() {
    return get("Browser");
  }
  
  // updateBrowser
  public boolean updateBrowser(String name) {
    return update("Browser", name);
  } 
  
  // getPhotoZoomMethod
  public String getPhotoZoomMethod() {
    String method = get("PhotoZoomMethod");
    // The "fittoscreen" fallback is returned but not stored, so the key stays absent until
    // updatePhotoZoomMethod writes it.
    if (method == null)
      method = "fittoscreen";
    return method;
  }
  
  // updatePhotoZoomMethod
  public boolean updatePhotoZoomMethod(String name) {
    return update("PhotoZoomMethod", name);
  }  
  
  /*
   * getComputerName
   */
  public String getComputerName() {
    return "Media Server";
  }  
  
  /**********************************************************************/
  
  protected String get(String name) {
    // has the data file changed
    if (dataLastModified != xmldata.lastModified()) {
      // Re-reads the file when its timestamp differs from the last one seen, then records the new
      // timestamp so that an unchanged file is not re-read on every call. update does not refresh
      // this timestamp, so the next get after a save reloads the just-written file if the save
      // moved the timestamp.
      xmldata.init();
      dataLastModified = xmldata.lastModified();
    }
    return xmldata.getData(name);
  }
  
  protected boolean update(String name, String value) {
    try {
      xmldata.setData(name, value);
      // The result is save's own success flag. An exception from setData or save is printed to
      // standard error and reported as false.
      return xmldata.save();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return false;
  }
  
  // getMyDocPath()
  protected String getMyDocPath() {
    // Base for most derived paths. Because it is protected, a subclass can override it to move
    // every home-based path at once.
    return System.getProperty("user.home");
  }
}
