/*
 * Supplies the application's settings on a Unix-style system. Fixed options and feature switches
 * are read once from a Properties object in the constructor, while user preferences live in a
 * preference.xml store inside a library folder under the user's home directory. Preference getters
 * go through get, which reloads the store when its file modification time changes; setters go
 * through update, which sets one key and saves the store at once. Media and library folders come
 * from user.home and web resources from the working directory, and several getters fall back to
 * defaults or write a default the first time a key is missing.
 */
package cyranex.myihome.config;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class UnixConfig extends Config{
    /**
     * Startup options read through Config.* keys; kept for later reads of the default language,
     * the default theme and the library folder name.
     */
    private Properties properties;
    /**
     * Per-user preference store at getMyiHomeLibrary()/preference.xml; every get and update below
     * goes through it.
     */
    private XMLData xmldata;

    /**
     * File time of the store at its last load. get compares it with the current time and reloads
     * on any difference, so changes made to the file outside this instance are picked up. It
     * starts at -1 and the constructor sets it.
     */
    private long dataLastModified = -1;
    /**
     * Feature switches start on. The constructor turns one off only when its property is exactly
     * "no", so a missing value or any other value, such as "No" or "false", keeps it on.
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
    private String channelbutton[];
    private String prefnode[];
    private String encodetype = "gb2312";
    private String[] languages;
    private String version;
    /**
     * Fallback for getInternetDirectoryURL when no non-empty InternetDirectoryXML preference is
     * stored.
     */
    private String internetDirURL = "http://directory.example/content/internet/directory.xml";
    /**
     * Thumbnail limits held in memory only; the setters change them for this instance and nothing
     * is written to the store.
     */
    private int maxThumbWidth = 63;
    private int maxThumbHeight = 42;

    /**
     * Order matters here: the flags and lists are read from props first, then the store is opened
     * at a path that needs properties to be set already. Config.ChannelButton, Config.PrefNode and
     * Config.Languages must be present, since split on a missing value throws
     * NullPointerException. Example: Config.Languages "English,Japanese" gives {"English",
     * "Japanese"}.
     */
    public UnixConfig(Properties props){
        properties = props;
        partner = properties.getProperty("Config.Partner");
        homeWebsite = properties.getProperty("Config.HomeWebSiteURL");
        if (("no").equals(properties.getProperty("Config.SupportAutoConvertDIV3")))
            supportAutoConvertDiv3 = false;
        if (("no").equals(properties.getProperty("Config.EnableConvertDIV3")))
            enableConvertDiv3 = false;
        if (("no").equals(properties.getProperty("Config.SupportiTunes")))
            supportiTunes = false;
        if (("no").equals(properties.getProperty("Config.SupportPlaylist")))
            supportPlaylist = false;
        if (("no").equals(properties.getProperty("Config.ShowHomeWebSite")))
            showHomeWebsite = false;
        if (("no").equals(properties.getProperty("Config.SwitchToHome")))
            switchToHome = false;
        if (("no").equals(properties.getProperty("Config.ShowLogo")))
            showLogo = false;
        if (("no").equals(properties.getProperty("Config.ShowSplashScreen")))
            showSplashScreen = false;
        if (("no").equals(properties.getProperty("Config.ShowHelp")))
            showHelp = false;
        if (("no").equals(properties.getProperty("Config.SupportMACControl")))
            supportMACControl = false;
        if (("no").equals(properties.getProperty("Config.SupportDVR")))
            supportDVR = false;
        version = properties.getProperty("Config.Version");
        channelbutton = (properties.getProperty("Config.ChannelButton")).split(",");
        prefnode = (properties.getProperty("Config.PrefNode")).split(",");
        languages =  (properties.getProperty("Config.Languages").split(","));
        xmldata = new XMLData(getMyiHomeLibrary() + "/preference.xml");
        // Recording the time now means the first get reloads only if the file changes after
        // construction.
        dataLastModified = xmldata.lastModified();
        // When the store's file does not exist yet, it is seeded with a Theme and saved, so the
        // file is created on first run. Any failure here is swallowed and the constructor still
        // completes.
        if(!xmldata.exist()){
            try{
                String theme = "";
                // theme holds the empty string at this point, so this branch is the one taken and
                // Theme comes from Config.DefaultTheme.
                if (theme == null || theme.trim().equals("")) {
                    xmldata.setData("Theme", props.getProperty("Config.DefaultTheme"));
                }
                else
                    xmldata.setData("Theme", theme);
                xmldata.save();
            }catch (Exception e) {
            }
        }
    }

    public String getVersion() {
        return version;
    }

    public void setEncodeType(String encodetype) {
        this.encodetype = encodetype;
    }

    public String getEncodeType() {
        return encodetype;
    }

    /**
     * Maps the name from getLanguage to a Locale, and any unmatched name falls back to English.
     * Example: "English_HK" gives language en with country HK, and "Hebrew" gives the language
     * code iw.
     */
    public Locale getLocale() {
        String lang = getLanguage();
        String country = Locale.getDefault().getCountry();
        Locale locale = Locale.ENGLISH;
        if(lang.equalsIgnoreCase("Japanese")) {
            locale = Locale.JAPANESE;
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
        } else if(lang.equalsIgnoreCase("English_SG")) {
            locale = new Locale("en","SG");
        } else if (lang.equalsIgnoreCase("English_HK")) {
            locale = new Locale("en","HK");
        } else if (lang.equalsIgnoreCase("Hebrew")) {
            locale = new Locale("iw");
        } else {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * Uses the same name table as getLocale but returns a code string. Example: "Chinese_Trad"
     * gives "zh_TW", "Korean" gives "ko", and an unknown name such as "Spanish" gives "en".
     */
    public String getLocaleCode(){
        String f = "en";
        String lang = getLanguage();
        String country = Locale.getDefault().getCountry();
        if(lang.equalsIgnoreCase("Japanese")) {
            f = "ja";
        } else if (lang.equalsIgnoreCase("Chinese")) {
            f = "zh";
        } else if (lang.equalsIgnoreCase("Chinese_Trad")) {
            f = "zh_TW";
        } else if (lang.equalsIgnoreCase("German")) {
            f = "de";
        } else if (lang.equalsIgnoreCase("French")) {
            f = "fr";
        } else if (lang.equals("Korean")) {
            f = "ko";
        } else if(lang.equalsIgnoreCase("English_SG")) {
            f = "en_SG";
        } else if (lang.equalsIgnoreCase("English_HK")) {
            f = "en_HK";
        } else if (lang.equalsIgnoreCase("Hebrew")) {
            f = "iw";
        } else {
            f = "en";
        }
        return f;
    };

    public String getIPforUPnP(){
        return  get("UPnPIP");
    }

    public boolean updateIPforUPnP(String ip) {
        return update("UPnPIP",ip);
    }

    /**
     * Falls back to 8000 when Port is missing or is not a whole number. A null value makes
     * parseInt throw NumberFormatException, which is caught below, and so does a value such as
     * "80a".
     */
    public int getPort() {
        int port = 8000;
        try {
            port = Integer.parseInt(get("Port"));
        } catch (Exception e) {
            port = 8000;
        }
        return port;
    };

    public boolean updatePort(int port) {
        return update("Port",String.valueOf(port));
    }

    public String getInstallPath(){
        return System.getProperty("user.dir");
    }

    /**
     * Library folder for the store and the photo and music XML files. Example: user.home /home/ann
     * and Config.MyiHomeLibrary "myihome" give /home/ann/Library/myihome where the separator is /.
     */
    public String getMyiHomeLibrary(){
        return getMyDocPath() + File.separator + "Library" + File.separator + properties.getProperty("Config.MyiHomeLibrary");
    }

    public String getMediaHomePath(){
        return getMyDocPath();
    }

    public String getSitesHomePath(){
        return getMyDocPath();
    }

    /**
     * These resource files sit under the working directory returned by getInstallPath, not under
     * the user's home.
     */
    public String getAudioExtPath(){
        return getInstallPath() + "/webapps/ROOT/xml/music.xml";
    }

    public String getVideoExtPath(){
        return getInstallPath() + "/webapps/ROOT/xml/video.xml";
    }

    public String getPhotoExtPath(){
        return get("PhotoExtPath");
    }

    public String getPhotoFrameXml(){
        return get("PhotoFrameXml");
    }

    public String getDefaultFrame(){
        return get("DefaultFrame");
    }

    public String getDefaultAudioPath(){
        return "";
    }

    public String getLanguageXml(){
        return getInstallPath() + "/webapps/ROOT/xml/index.xml";
    }

    public String getFirmwareUpdateURL(){
        return get("FirmwareUpdateURL");
    }

    /**
     * A stored non-empty InternetDirectoryXML wins. Otherwise the in-memory default is used, which
     * updateInternetDirectoryURL can replace.
     */
    public String getInternetDirectoryURL(){
        String dir = get("InternetDirectoryXML");
        if(dir == null || dir.length() == 0){
            dir = internetDirURL;
        }
        return dir;
    }

    /**
     * Changes only the fallback held by this instance. Nothing is written to the store, and a
     * stored InternetDirectoryXML still takes precedence over it.
     */
    public void updateInternetDirectoryURL(String url){
        this.internetDirURL = url;
    }

    /**
     * Stays case-sensitive unless ControlCS is exactly "false"; a missing value or any other
     * value, including "FALSE", keeps the result true.
     */
    public boolean isPasswordCaseSensitive(){
        boolean sensitive = true;
        String cs = get("ControlCS");
        if(cs != null && cs.equals("false")){
            sensitive = false;
        }
        return  sensitive;
    }

    public String getFirmwareVersion(){
        return get("FirmwareVersion");
    }

    public boolean updateFirmwareVersion(String version){
        return update("FirmwareVersion",version);
    }

    /**
     * Read directly from the Control preference, with no change made in this class.
     */
    public String getPassword(){
        return get("Control");
    }

    public boolean updatePassword(String password){
        return update("Control",password);
    }

    /**
     * The stored VideoPath is URL-decoded with UTF-16 before use. If it is missing, fails to
     * decode, or does not name an existing directory, the result is the media home plus My Videos,
     * for example /home/ann/My Videos. The fallback is computed on each call and is not written
     * back.
     */
    public String getVideoPath(){
        String vp = get("VideoPath");
        try {
            if(vp != null){
                vp = URLDecoder.decode(vp,"UTF-16");
                File f = new File(vp);
                if(!f.exists() || !f.isDirectory()){
                    vp = getMediaHomePath() + File.separator + "My Videos";
                }
            }else{
                vp = getMediaHomePath() + File.separator + "My Videos";
            }
        }
        catch (Exception e) {
            vp = getMediaHomePath() + File.separator + "My Videos";
        }
        return vp;
    }

    /**
     * Stores the string unchanged, while getVideoPath reads it back through URLDecoder with
     * UTF-16, so any % or + in the value is changed by that decoding.
     */
    public boolean updateVideoPath(String path){
        return update("VideoPath",path);
    }

    /**
     * A missing VideoWFEnable is written as "false" on first read, so this getter can save the
     * store. Only the exact string "true" yields true.
     */
    public boolean getVideoWFEnabled() {
        String videowfenable = get("VideoWFEnable");
        if (videowfenable == null) {
            update("VideoWFEnable", "false");
            videowfenable = "false";
        }
        return videowfenable.equals("true");
    }

    /**
     * Writes "true" or "false", which matches the exact "true" check in getVideoWFEnabled.
     */
    public boolean updateVideoWFEnabled(boolean enable) {
        boolean ret = false;
        try {
            ret = false;
            String enable2 = "true";
            if (enable == false)
                enable2 = "false";
            update("VideoWFEnable", enable2);
            ret = true;
        }
        catch (Exception exception) {
            return ret;
        }
        return ret;
    }

    /**
     * Each call returns a fresh map parsed from the stored VideoWFPath list, so changing the map
     * does not touch the store.
     */
    public HashMap getVideoWFPath() {
        return getWFPath("VideoWFPath");
    }

    /**
     * Adds the named entry or replaces it, then rewrites the whole VideoWFPath list.
     */
    public void updateVideoWFPath(String name, String path) {
        updateWFPath("VideoWFPath", name, path);
    }

    /**
     * An empty list parses back to an empty map in getWFPath, because its only line has no '='.
     */
    public boolean removeAllVideoWFPath() {
        return update("VideoWFPath", "");
    }

    /**
     * Follows the same decode-and-fall-back rule as getVideoPath, with My Music as the fallback
     * folder.
     */
    public String getAudioPath(){
        String ap = get("AudioPath");
        try {
            if(ap != null){
                ap = URLDecoder.decode(ap,"UTF-16");
                File f = new File(ap);
                if(!f.exists() || !f.isDirectory()){
                    ap = getMediaHomePath() + File.separator + "My Music";
                }
            }else{
                ap = getMediaHomePath() + File.separator + "My Music";
            }
        }
        catch (Exception e) {
            ap = getMediaHomePath() + File.separator + "My Music";
        }
        return ap;
    }

    public boolean updateAudioPath(String path){
        return update("AudioPath",path);
    }

    public boolean updateDefaultAudioPath(String path){
        return true;
    }

    /**
     * Built from user.home alone, so the MyAudioPath preference written by updateMyAudioPath is
     * not read here.
     */
    public String getMyAudioPath(){
        String musicPath = getMyDocPath()+"/Music";
        return musicPath;
    }

    public boolean updateMyAudioPath(String path){
        return update("MyAudioPath",path);
    }

    /**
     * A missing MusicWFEnable is saved as "false" on first read, and only the exact string "true"
     * enables it.
     */
    public boolean getMusicWFEnabled() {
        String musicwfenable = get("MusicWFEnable");
        if (musicwfenable == null) {
            update("MusicWFEnable", "false");
             musicwfenable = "false";
        }
        return musicwfenable.equals("true");
    }

   public boolean updateMusicWFEnabled(boolean enable) {
       boolean ret = false;
       try {
           ret = false;
           String enable2 = "true";
           if (enable == false)
               enable2 = "false";
           update("MusicWFEnable", enable2);
           ret = true;
       }
       catch (Exception exception) {
           return ret;
       }
       return ret;
   }

   public HashMap getMusicWFPath() {
       return getWFPath("MusicWFPath");
   }

   public void updateMusicWFPath(String name, String path) {
       updateWFPath("MusicWFPath", name, path);
   }

   public boolean removeAllMusicWFPath() {
       return update("MusicWFPath", "");
   }

    /**
     * Follows the same decode-and-fall-back rule as getVideoPath, with My Pictures as the fallback
     * folder.
     */
    public String getPhotoPath(){
        String pp = get("PhotoPath");
        try {
            if(pp != null){
                pp = URLDecoder.decode(pp,"UTF-16");
                File f = new File(pp);
                if(!f.exists() || !f.isDirectory()){
                    pp = getMediaHomePath() + File.separator + "My Pictures";
                }
            }else{
                pp = getMediaHomePath() + File.separator + "My Pictures";
            }
        }
        catch (Exception e) {
            pp = getMediaHomePath() + File.separator + "My Pictures";
        }
        return pp;
    }

    public boolean updatePhotoPath(String path){
        return update("PhotoPath",path);
    }

    /**
     * Built from user.home alone, so the MyPhotoPath preference written by updateMyPhotoPath is
     * not read here.
     */
    public String getMyPhotoPath(){
        String photoPath = getMyDocPath()+"/Pictures";
        return photoPath;
    }

    public boolean updateMyPhotoPath(String path){
        return update("MyPhotoPath",path);
    }


    /**
     * A missing PhotoWFEnable is saved as "false" on first read, and only the exact string "true"
     * enables it.
     */
    public boolean getPhotoWFEnabled() {
        String photowfenable = get("PhotoWFEnable");
        if (photowfenable == null) {
            update("PhotoWFEnable", "false");
            photowfenable = "false";
        }
        return photowfenable.equals("true");
    }

    public boolean updatePhotoWFEnabled(boolean enable) {
        boolean ret = false;
        try {
            ret = false;
            String enable2 = "true";
            if (enable == false)
                enable2 = "false";
            update("PhotoWFEnable", enable2);
            ret = true;
        }
        catch (Exception exception) {
            return ret;
        }
        return ret;
    }

    public HashMap getPhotoWFPath() {
        return getWFPath("PhotoWFPath");
    }

    public void updatePhotoWFPath(String name, String path) {
        updateWFPath("PhotoWFPath", name, path);
    }

    public boolean removeAllPhotoWFPath() {
        return update("PhotoWFPath", "");
    }

    public int getMaxThumbWidth() {
        return maxThumbWidth;
    }

    public void setMaxThumbWidth(int maxThumbWidth) {
        this.maxThumbWidth = maxThumbWidth;
    }

    public int getMaxThumbHeight() {
        return maxThumbHeight;
    }

    public void setMaxThumbHeight(int maxThumbHeight) {
        this.maxThumbHeight = maxThumbHeight;
    }

    public String getDvrPath(){
        return get("DvrPath");
    }

    public String getRecIniPath(){
        return get("RecIniPath");
    }

    /**
     * Example: with working directory /opt/server the result is
     * /opt/server/webapps/ROOT/firmware/rom.
     */
    public String getFirmwareRomPath(){
            return getInstallPath() + File.separator + "webapps" + File.separator +
                "ROOT" + File.separator + "firmware" + File.separator + "rom";
    }

    /**
     * This path and the other library paths below are rebuilt from getMyiHomeLibrary on every
     * call, so they follow user.home as it stands at that moment.
     */
    public String getPhotoAlbumXML(){
        return getMyiHomeLibrary() + File.separator + "album.xml";
    }

    public String getPhotoXML(){
        return getMyiHomeLibrary() + File.separator + "photo.xml";
    }

    public String getPhotoExportPath(){
        return getMyiHomeLibrary() + File.separator + "export";
    }

    public String getPhotoThumbPath(){
        return getMyiHomeLibrary() + File.separator + "thumb";
    }

    public String getPhotoDestPath(){
        return getMyiHomeLibrary();
    }

    public String getMusicXML(){
        return getMyiHomeLibrary() + File.separator + "music.xml";
    }

    public String getDefaultLanguage(){
        return properties.getProperty("Config.DefaultLanguage");
    }

    public String[] getLanguagesSupported(){
        return languages;
    }

    /**
     * A stored non-empty Language wins. Otherwise the name is picked from the JVM default locale:
     * ja gives Japanese, zh with country TW or HK gives Chinese_Trad, any other zh gives Chinese,
     * ko gives Korean, and anything else gives English. The inferred name is not saved. Example:
     * default locale zh_HK with nothing stored returns Chinese_Trad.
     */
    public String getLanguage(){
        String lang = get("Language");
        if(lang == null || lang.length() <= 0){
            String defLang = getDefaultLanguage();
            String lan = Locale.getDefault().getLanguage();
            String ctry = Locale.getDefault().getCountry();
            if(lan.equals("ja"))
                lang = "Japanese";
            else if(lan.equals("zh")){
                if(ctry.equals("TW")||ctry.equals("HK"))
                    lang = "Chinese_Trad";
                else
                    lang = "Chinese";
            }
            else if(lan.equals("ko"))
                lang = "Korean";
            else
                lang = "English";

        }
        return lang;
    }

    public boolean updateLanguage(String lang){
        return update("Language",lang);
    }

    public String getDefaultTheme(){
        return properties.getProperty("Config.DefaultTheme");
    }

    public String getTheme(){
        return get("Theme");
    }

    public boolean updateTheme(String theme){
        return update("Theme",theme);
    }

    public String getMusicBackground(){
        return get("MusicBackground");
    }

    public boolean updateMusicBackground(String imgbg){
        return update("MusicBackground",imgbg);
    }

    public String getIradioAlbum(){
        return get("IradioBackground");
    }

    /**
     * True only when the stored value is exactly "true". A missing PhotoScaling reads as false
     * here, while isScalePhoto reads the same missing value as true.
     */
    public boolean getPhotoScaling(){
        if("true".equals(get("PhotoScaling")))
            return true;
        else
            return false;
    }

    public boolean updatePhotoScaling(boolean scale){
        if(scale)
            return update("PhotoScaling","true");
        else
            return update("PhotoScaling","false");
    }

    public boolean updateIradioAlbum(String album){
        return update("IradioBackground",album);
    }

    /**
     * A missing VideoConversionInterval is saved as 0, and 0 is returned. A stored value that is
     * not a whole number also yields 0, because the parse error is swallowed and nothing is
     * written.
     */
    public int getVideoConversionInterval() {
        int interval = 0;
        String intervalS = get("VideoConversionInterval");
        try {
            if(intervalS == null){
                updateVideoConversionInterval(interval);
            }else{
                interval = Integer.parseInt(intervalS);
            }
        } catch (Exception e) {
        }
        return interval;
    }

    public boolean updateVideoConversionInterval(int interval) {
        return update("VideoConversionInterval",String.valueOf(interval));
    }

    /**
     * A missing RemoveVideoAfterConvert is saved as "false" on first read, and only the exact
     * string "true" yields true.
     */
    public boolean isRemoveVideoAfterConvert() {
        String autosV = get("RemoveVideoAfterConvert");
        if(autosV == null){
            autosV = "false";
            update("RemoveVideoAfterConvert",autosV);
        }
        return autosV.equals("true") ? true : false;
    }

    public boolean updateRemoveVideoAfterConvert(boolean autos) {
        try {
            String autosV = "false";
            if (autos) {
                autosV = "true";
            }
            update("RemoveVideoAfterConvert",autosV);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns null when the library file is absent or is not a regular file, so a null result
     * means no usable file was found.
     */
    public File getiTunesXMLFile(){
        String filepath = getMyDocPath() + File.separator + "My Music" + File.separator + "iTunes" + File.separator + "iTunes Music Library.xml";
        File file = new File(filepath);
        if(file.exists() && file.isFile())
            return file;
        else
            return null;
    }

    public boolean isiTunesSupported(){
        return supportiTunes;
    }

    /**
     * Only a stored "true" enables it. This is separate from isiTunesSupported, whose value comes
     * from the startup properties.
     */
    public boolean isUseiTunes(){
        boolean f = false;
        String use = get("UseiTunes");
        if(use != null && use.equals("true")){
            f = true;
        }
        return f;
    }

    public boolean updateUseiTunes(boolean use){
        if(use)
            return update("UseiTunes","true");
        else
            return update("UseiTunes","false");
    }

    public boolean updateiTunesXMLPath(String path){
        return true;
    }

    public boolean isScanSongInfo(){
        boolean f = false;
        String scan = get("ScanSong");
        if(scan != null && scan.equals("true")){
            f = true;
        }
        return  f;
    }

    public boolean updateScanSongInfo(boolean scan){
        if(scan)
            return update("ScanSong","true");
        else
            return update("ScanSong","false");
    }

    public boolean isPlaylistSupported(){
        return this.supportPlaylist;
    }

    public boolean isScanPlaylist(){
        boolean f = false;
        String scan = get("ScanPlaylist");
        if(scan != null && scan.equals("true")){
            f = true;
        }
        return  f;
    }

    public boolean updateScanPlaylist(boolean scan){
        if(scan)
            return update("ScanPlaylist","true");
        else
            return update("ScanPlaylist","false");
    }

    public String getHomeWebsiteURL(){
        return homeWebsite;
    }

    /**
     * This switch and the ones below were fixed at construction from the properties and do not
     * change afterwards.
     */
    public boolean isShowHomeWebsite(){
        return this.showHomeWebsite;
    }

    public boolean isSwitchToHome(){
        return this.switchToHome;
    }

    public boolean isShowLogo(){
        return this.showLogo;
    }

    public boolean isShowSplashScreen(){
        return this.showSplashScreen;
    }

    public boolean isShowHelp(){
        return this.showHelp;
    }

    public boolean isAutoConvertDiv3Supported(){
        return this.supportAutoConvertDiv3;
    }

    public boolean isEnableConvertDiv3(){
        return this.enableConvertDiv3;
    }

    public String getPartnerName(){
        return partner;
    }

    public String[] getChannelButton(){
        return channelbutton;
    }

    public String[] getPrefNode(){
        return prefnode;
    }

    public boolean isMACControlSupported(){
        return supportMACControl;
    }

    /**
     * updateMACControlEnable writes "true" or "false" through String.valueOf, which matches the
     * exact check here.
     */
    public boolean isMACControlEnable(){
        boolean f = false;
        String use = get("ControlMAC");
        if(use != null && use.equals("true")){
            f = true;
        }
        return f;
    }

    public boolean updateMACControlEnable(boolean enable){
        return update("ControlMAC",String.valueOf(enable));
    }

    public boolean isDVRSupported(){
        return supportDVR;
    }

    /**
     * Returns true with no stored state behind it. The update methods for RSS, web directory and
     * radio below store nothing and return true.
     */
    public boolean isRSSEnabled(){
        return true;
    }

    public boolean updateRSSEnabled(boolean enable){
        return true;
    }

    public boolean isWebDirEnabled(){
        return true;
    }

    public boolean updateWebDirEnabled(boolean enable){
        return true;
    }

    public boolean isIRadioEnabled(){
        return true;
    }

    public boolean updateIRadioEnabled(boolean enable){
        return true;
    }

    /**
     * True unless PhotoScaling is exactly "false", so a missing value reads as true here but as
     * false in getPhotoScaling.
     */
    public boolean isScalePhoto(){
        if("false".equals(get("PhotoScaling")))
            return false;
        else
            return true;
    }

    public boolean updateScalePhoto(boolean enable){
        return true;
    }

    public int getSlideTransEffect(){
        return 0;
    }

    public boolean updateTransEffect(int eff){
        return true;
    }

    /**
     * Only a stored "true" enables it; updateUPnPAVEnabled writes "true" or "false" through
     * String.valueOf.
     */
    public boolean isUPnPAVEnabled(){
        return "true".equals(get("EnableUPnPAV"));
    }

    public boolean updateUPnPAVEnabled(boolean enable){
        return update("EnableUPnPAV",String.valueOf(enable));
    }

    public boolean isMusicPlayRandom() {
        boolean f = false;
        String scan = get("MusicPlayRandom");
        if(scan != null && scan.equals("true")){
            f = true;
        }
        return  f;
    }

    public boolean updateMusicPlayRandom(boolean random) {
        if(random)
            return update("MusicPlayRandom","true");
        else
            return update("MusicPlayRandom","false");
    }

    public boolean isVideoPlayRandom() {
        boolean f = false;
        String scan = get("VideoPlayRandom");
        if(scan != null && scan.equals("true")){
            f = true;
        }
        return  f;    }

    public boolean updateVideoPlayRandom(boolean random) {
        if(random)
            return update("VideoPlayRandom","true");
        else
            return update("VideoPlayRandom","false");
    }

    public boolean isPhotoPlayRandom() {
        boolean f = false;
        String scan = get("PhotoPlayRandom");
        if(scan != null && scan.equals("true")){
            f = true;
        }
        return  f;    }

    public boolean updatePhotoPlayRandom(boolean random) {
        if(random)
            return update("PhotoPlayRandom","true");
        else
            return update("PhotoPlayRandom","false");    }

    public String getBackgroundPhoto(){
        return get("BackgroundPhoto");
    }

    public boolean updateBackgroundPhoto(String path){
        return update("BackgroundPhoto",path);
    }

    public String getBackgroundMusic(){
        return get("BackgroundMusic");
    }

    public boolean updateBackgroundMusic(String path){
        return update("BackgroundMusic",path);
    }

    public String getBrowser(){
        return get("Browser");
    }

    public boolean updateBrowser(String browser){
        return update("Browser",browser);
    }

    /**
     * A missing PhotoZoomMethod reads as "fittoscreen", and that default is not saved.
     */
    public String getPhotoZoomMethod() {
        String method = get("PhotoZoomMethod");
        if (method == null)
            method = "fittoscreen";
        return method;
    }

    public boolean updatePhotoZoomMethod(String method) {
        return update("PhotoZoomMethod",method);
    }

    public String getComputerName(){
        return  "Media Server";
    }
    /**
     *  xml Interface method
     *
     */

    protected String get(String key){
        // The store is reloaded whenever the file time differs from the cached one, in either
        // direction, before the key is read. Callers in this class compare the result with null to
        // detect a missing key.
        if(dataLastModified != xmldata.lastModified()) {
            xmldata.init();
            dataLastModified = xmldata.lastModified();
        }
        return xmldata.getData(key);
    }

    /**
     * Sets the value and saves at once, returning what save reports; any exception is printed and
     * gives false. dataLastModified is not refreshed here, so if the save changes the file time,
     * the next get reloads the file.
     */
    protected boolean update(String key,String value) {
        boolean f = false;
        try {
            xmldata.setData(key,value);
            f = xmldata.save();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Watch folders are kept as one preference, a line each: "name_index=path".
     */
    private HashMap getWFPath(String key) {
        // Each line is split at its first '='. The name is the trimmed text before it and the path
        // is the trimmed rest, so a path may contain '=' but a name may not. Lines with no '=', or
        // with '=' as the first character, are skipped, and a repeated name keeps its last path.
        // Example: "Movies=/data/mov\nbad\n=x" gives {Movies=/data/mov}.
        HashMap paths = new HashMap();
        String list = get(key);
        if (list != null) {
            String[] lines = list.split("\n");
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                if (eq > 0)
                    paths.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
            }
        }
        return paths;
    }

    private void updateWFPath(String key, String name, String path) {
        // The current list is parsed, the entry is put, and the full list is written back. Lines
        // come out in HashMap order rather than the order they were added, each ending in a
        // newline. An entry with an existing name replaces that entry's path.
        HashMap paths = getWFPath(key);
        paths.put(name, path);
        StringBuffer list = new StringBuffer();
        for (Iterator iter = paths.keySet().iterator(); iter.hasNext();) {
            String wf = (String) iter.next();
            list.append(wf).append('=').append(paths.get(wf)).append('\n');
        }
        update(key, list.toString());
    }

    /**
     * Home folder taken from user.home; every media and library path above is built from it.
     */
    protected String getMyDocPath(){
        return System.getProperty("user.home");
    }
}
