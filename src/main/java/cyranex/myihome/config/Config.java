/*
 * Declares, only as abstract methods, every setting the rest of the program reads and changes: the
 * network port and UPnP address, paths for media, themes, languages, firmware and libraries,
 * per-media options and feature switches. ConfigLoader builds one concrete subclass, chosen from
 * config.properties, and hands it out through getConfig, so callers depend on this type and never
 * on the storage behind it. Most settings pair a get or is query with an update method that
 * returns a boolean, while a few setters return nothing and several queries have no writer at all.
 */
package cyranex.myihome.config;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base class for configuration, itSHOULD get/manage individual feature.
 *
 */
public abstract class Config {

    /**
     * getPort pairs with updatePort; each subclass decides what the boolean result of updatePort
     * means, and the same get/update shape repeats through the rest of the class.
     */
    public abstract String getVersion();
    public abstract int getPort();
    public abstract boolean updatePort(int port);
    public abstract String getIPforUPnP();
    public abstract boolean updateIPforUPnP(String value);
    /**
     * setEncodeType uses set rather than update and returns void, so a caller has no result to
     * check after changing the encoding.
     */
    public abstract void setEncodeType(String encode);
    public abstract String getEncodeType();

    /**
     * getLocale and getLocaleCode give the same setting as an object and as a string, and neither
     * has an updater, unlike getLanguage and updateLanguage further down.
     */
    public abstract Locale getLocale();
    public abstract String getLocaleCode();

    /**
     * The install, library and home paths below can only be read through this type.
     */
    abstract public String getInstallPath();


    abstract public String getMyiHomeLibrary();

	public abstract String getMediaHomePath();
	public abstract String getSitesHomePath();
    public abstract String getAudioExtPath();
    public abstract String getVideoExtPath();
    public abstract String getPhotoExtPath();

    public abstract String getDefaultLanguage();
    public abstract String[] getLanguagesSupported();
    public abstract String getPhotoFrameXml();
    public abstract String getDefaultFrame();


    public abstract String getLanguageXml();
    public abstract String getFirmwareUpdateURL();
    public abstract String getFirmwareRomPath();
    public abstract String getFirmwareVersion();
    public abstract boolean updateFirmwareVersion(String version);

    public abstract String getInternetDirectoryURL();
    /**
     * updateInternetDirectoryURL returns void, unlike most update methods here.
     */
    public abstract void updateInternetDirectoryURL(String url);

    public abstract String getVideoPath();
    public abstract boolean updateVideoPath(String path);
    public abstract boolean getVideoWFEnabled();
    public abstract boolean updateVideoWFEnabled(boolean enabled);
    /**
     * Video, music and photo each get the same group of methods: a path, an enabled flag, a raw
     * HashMap, an updater taking a name and a path, and a remove-all call. The raw HashMap leaves
     * key and value types unchecked, so callers must cast what they take out.
     */
    public abstract HashMap getVideoWFPath();
    public abstract void updateVideoWFPath(String name, String path);
    public abstract boolean removeAllVideoWFPath();

    public abstract String getAudioPath();
    public abstract boolean updateAudioPath(String path);
    public abstract boolean getMusicWFEnabled();
    public abstract boolean updateMusicWFEnabled(boolean enabled);
    public abstract HashMap getMusicWFPath();
    public abstract void updateMusicWFPath(String name, String path);
    public abstract boolean removeAllMusicWFPath();

    public abstract String getPhotoPath();
    public abstract boolean updatePhotoPath(String path);
    public abstract boolean getPhotoWFEnabled();
    public abstract boolean updatePhotoWFEnabled(boolean enabled);
    public abstract HashMap getPhotoWFPath();
    public abstract void updatePhotoWFPath(String name, String path);
    public abstract boolean removeAllPhotoWFPath();

    public abstract String getDvrPath();
    public abstract String getRecIniPath();

    public abstract String getPhotoAlbumXML();
    public abstract String getPhotoXML();
    public abstract String getPhotoExportPath();
    public abstract String getPhotoThumbPath();
    public abstract String getPhotoDestPath();
    public abstract String getMusicXML();

    public abstract String getPassword();
    public abstract boolean isPasswordCaseSensitive();
    public abstract boolean updatePassword(String value);
    public abstract String getLanguage();
    public abstract boolean updateLanguage(String language);
	public abstract String getDefaultTheme();
	public abstract String getTheme();
	public abstract boolean updateTheme(String theme);
    public abstract String getIradioAlbum();
    public abstract boolean updateIradioAlbum(String value);
    
    public abstract int getVideoConversionInterval();
    public abstract boolean updateVideoConversionInterval(int value);
    public abstract boolean isRemoveVideoAfterConvert();
    public abstract boolean updateRemoveVideoAfterConvert(boolean value);

    /**
     * getiTunesXMLFile returns a File while updateiTunesXMLPath takes a String, so converting
     * between the two is left to the subclass.
     */
    public abstract File getiTunesXMLFile();
    public abstract boolean updateiTunesXMLPath(String value);
    /**
     * isiTunesSupported has no updater while isUseiTunes has one; playlists and MAC control follow
     * the same split.
     */
    public abstract boolean isiTunesSupported();
    public abstract boolean isUseiTunes();
    public abstract boolean updateUseiTunes(boolean value);
	public abstract boolean isScanSongInfo();
    public abstract boolean updateScanSongInfo(boolean value);

    public abstract boolean isPlaylistSupported();
    public abstract boolean isScanPlaylist();
    public abstract boolean updateScanPlaylist(boolean value);

	public abstract boolean isRSSEnabled();
	public abstract boolean updateRSSEnabled(boolean value);
	public abstract boolean isWebDirEnabled();
	public abstract boolean updateWebDirEnabled(boolean value);

    public abstract boolean isIRadioEnabled();
    public abstract boolean updateIRadioEnabled(boolean value);

    public abstract boolean isScalePhoto();
    public abstract boolean updateScalePhoto(boolean value);

    /**
     * getSlideTransEffect pairs with updateTransEffect, whose name drops the Slide prefix; both
     * carry an int.
     */
    public abstract int getSlideTransEffect();
    public abstract boolean updateTransEffect(int value);

    /**
     * Thumbnail limits use void setters, so unlike the boolean update methods they report nothing
     * back.
     */
    public abstract int getMaxThumbWidth();
    public abstract void setMaxThumbWidth(int value);

    public abstract int getMaxThumbHeight();
    public abstract void setMaxThumbHeight(int value);

    /**
     * The home website, logo, splash screen and help flags can only be read here.
     */
    public abstract String getHomeWebsiteURL();
    public abstract boolean isShowHomeWebsite();
    public abstract boolean isSwitchToHome();
    public abstract boolean isShowLogo();
    public abstract boolean isShowSplashScreen();
    public abstract boolean isShowHelp();

    public abstract boolean isMACControlSupported();
    public abstract boolean isMACControlEnable();
    public abstract boolean updateMACControlEnable(boolean value);

	public abstract boolean isDVRSupported();

	public abstract boolean isUPnPAVEnabled();
	public abstract boolean updateUPnPAVEnabled(boolean value);


    public abstract boolean isMusicPlayRandom();
    public abstract boolean updateMusicPlayRandom(boolean value);
    public abstract boolean isVideoPlayRandom();
    public abstract boolean updateVideoPlayRandom(boolean value);
    public abstract boolean isPhotoPlayRandom();
    public abstract boolean updatePhotoPlayRandom(boolean value);

    public abstract String getBackgroundPhoto();
    public abstract boolean updateBackgroundPhoto(String value);
    public abstract String getBackgroundMusic();
    public abstract boolean updateBackgroundMusic(String value);
    public abstract String getBrowser();
	public abstract boolean updateBrowser(String value);

	public abstract String getPhotoZoomMethod();
	public abstract boolean updatePhotoZoomMethod(String value);

    public abstract boolean isAutoConvertDiv3Supported();
    public abstract boolean isEnableConvertDiv3();
    /**
     * getChannelButton and getPrefNode return String arrays and have no writers.
     */
    public abstract String[] getChannelButton();
	public abstract String[] getPrefNode();
	public abstract String getPartnerName();

    public abstract String getComputerName();

	public abstract String getDefaultAudioPath();
	public abstract String getMyAudioPath();
	public abstract String getMyPhotoPath();

	/**
	 * These methods are separate from getBackgroundMusic and updateBackgroundMusic above, so a
	 * subclass may back the two pairs with different values.
	 */
	public abstract String getMusicBackground();
	public abstract boolean updateMusicBackground(String value);




}
