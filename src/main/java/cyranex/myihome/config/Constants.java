/*
 * Holds the property names, all prefixed "Config.", that are looked up in config.properties;
 * ConfigLoader reads STORE_TYPE and CLAZZ to choose the implementation. The fields are
 * package-private, so only classes in this package can use them.
 */
package cyranex.myihome.config;

/**
 * Defines the various keys used by configuration modules.
 * 
 */
public final class Constants {
	// property keys
	static final String STORE_TYPE = "Config.StoreType";
	static final String DEFAULT_THEME = "Config.DefaultTheme";
	static final String DEFAULT_LANGUAGE = "Config.DefaultLanguage";
	/**
	 * When this entry is non-blank, ConfigLoader uses it and ignores STORE_TYPE.
	 */
	static final String CLAZZ = "Config.Clazz";

	static final String VERSION = "Config.Version";
	static final String PARTNER = "Config.Partner";
	
	static final String MYIHOME_LIBRARY = "Config.MyiHomeLibrary";

	static final String HKLM_ROOT = "Config.HKLMRoot";
	static final String HKCU_ROOT = "Config.HKCURoot";

	static final String SHOW_HOME_WEBSITE = "Config.ShowHomeWebSite";
	static final String HOME_WEBSITE_URL = "Config.HomeWebSiteURL";
	static final String SWITCH_TO_HOME = "Config.SwitchToHome";
	static final String SHOW_LOGO = "Config.ShowLogo";
    static final String SHOW_SPLASHSCREEN = "Config.ShowSplashScreen";
	static final String SHOW_HELP = "Config.ShowHelp";

	static final String ENABLE_CONVERT_DIV3 = "Config.EnableConvertDIV3";
	static final String SUPPORT_AUTOCONVERT_DIV3 = "Config.SupportAutoConvertDIV3";
	static final String SUPPORT_ITUNES = "Config.SupportiTunes";
	static final String SUPPORT_PLAYLIST = "Config.SupportPlaylist";

	static final String SUPPORT_MACCONTROL = "Config.SupportMACControl";

	static final String CHANNEL_BUTTON = "Config.ChannelButton";

	static final String PREF_NODE = "Config.PrefNode";

	/**
	 * The key text is Config.Languages, not Config.SupportLanguages, so property files must use
	 * that name.
	 */
	static final String SUPPORT_LANGUAGES = "Config.Languages";

	static final String SUPPORT_DVR ="Config.SupportDVR";
}
