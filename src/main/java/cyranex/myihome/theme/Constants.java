/*
 * Holds the shared string constants of the theme package. Image file names are resolved by
 * Theme.getImageIcon under the images folder of the active theme, and property keys are looked up
 * by Theme.getColor in the loaded theme properties, which must map each key to a "#RRGGBB" value.
 * Callers pass these constants rather than literals, so renaming a value here means renaming the
 * matching file or property in every theme.
 */
package cyranex.myihome.theme;

/**
 * Final, with no state and only static constants. Each value is a compile-time constant that the
 * compiler inlines into the classes using it, so changing one requires recompiling those callers.
 */
public final class Constants {
	// Resource image file names //
	
	public static final String IMG_ALBUM = "album.png";
	/**
	 * Each image name is a bare file name. Theme.getImageIcon prefixes it with images/<theme>/ and
	 * possibly a locale folder, so the same file name may exist once per theme and once per
	 * locale.
	 */
	public static final String IMG_BLANK = "blank.jpg";
	public static final String IMG_SLIDE = "slide.jpg";
	public static final String IMG_CONVERTER = "convertor.png";
	public static final String IMG_CHANNEL_HOME = "home.png";
	public static final String IMG_CHANNEL_HOME_H = "home_h.png";
	public static final String IMG_IHOME_16 = "ihome.gif";
	public static final String IMG_IHOME_48 = "ihome48.png";
	public static final String IMG_SPALSH = "ihome_starting.gif";
	public static final String IMG_IHOME_TRAY = "ihome_tray.gif";
	public static final String IMG_INFO = "info_label.png";
	public static final String IMG_TITLEBAR_MUSIC = "label_music.png";
	public static final String IMG_TITLEBAR_PHOTO = "label_photo.png";
	public static final String IMG_TITLEBAR_VIDEO = "label_video.png";
	public static final String IMG_LOGO_TOP = "logo1.png";
	public static final String IMG_CHANNEL_MUSIC = "music.png";
	public static final String IMG_MUSIC_BG = "music_bg.png";
	public static final String IMG_CHANNEL_MUSIC_H = "music_h.png";
	public static final String IMG_MAIN_BG = "myihome-window.jpg";
	public static final String IMG_MYMUSIC_ICON = "my_music.png";
	public static final String IMG_MYPICTURE_ICON = "my_picture.png";
	public static final String IMG_MYVIDEO_ICON = "my_video.png";
	public static final String IMG_CHANNEL_PHOTO = "photo.png";
	public static final String IMG_PHOTO_BG = "photo_bg.png";
	public static final String IMG_CHANNEL_PHOTO_H = "photo_h.png";
	public static final String IMG_MUSIC_PLAYLIST = "playlist.png";
	public static final String IMG_PREF_GENERAL = "pre_general.png";
	public static final String IMG_PREF_IRADIO = "pre_iradio.png";
	public static final String IMG_PREF_LANG = "pre_language.png";
	public static final String IMG_PREF_MUSIC = "pre_music.png";
	public static final String IMG_PREF_PHOTO = "pre_photo.png";
	public static final String IMG_PREF_SECURITY = "pre_security.png";
	public static final String IMG_PREF_THEME = "pre_theme.png";
	public static final String IMG_PREF_VIDEO = "pre_video.png";
	public static final String IMG_MUSIC_SONG = "songs.png";
	public static final String IMG_LOGO_BOTTOM = "cyranex.png";
	public static final String IMG_ITUNES_BG = "sync_itune.jpg";
	public static final String IMG_CHANNEL_VIDEO = "video.png";
	public static final String IMG_VIDEO_MOVIE = "videos.png";
	public static final String IMG_VIDEO_BG = "video_bg.png";
	public static final String IMG_CHANNEL_VIDEO_H = "video_h.png";
	public static final String IMG_VIDEO_PLAYLIST = "video_playlist.png";
	public static final String IMG_WELCOME = "welcome.jpg";
	
	// Theme color
	
	public static final String COLOR_MAIN_BG = "Theme.BackGround";
	/**
	 * Color keys are property names, not colors. The theme properties file must map each one to a
	 * seven-character string, e.g. Theme.LeftPane=#1A2B3C, because Theme.getColor reads the six
	 * digits after the first character.
	 */
	public static final String COLOR_LEFTPANE_BG = "Theme.LeftPane";
	public static final String COLOR_LEFTPANE_HIGHLIGHT_BG = "Theme.LeftPaneHighlight";
	public static final String COLOR_LEFTPANE_HIGHLIGHT_TXT = "Theme.LeftPaneHighlightText";
	public static final String COLOR_LEFTPANE_TXT = "Theme.LeftPaneText";
	public static final String COLOR_RIGHTPANE_BG = "Theme.RightPane";
	public static final String COLOR_RIGHTPANE_ROW1_BG = "Theme.RightPaneRow1";
	public static final String COLOR_RIGHTPANE_ROW2_BG = "Theme.RightPaneRow2";
	public static final String COLOR_RIGHTPANE_HIGHLIGHT_BG = "Theme.RightPaneHighlight";
	public static final String COLOR_RIGHTPANE_HIGHLIGHT_TXT = "Theme.RightPaneHighlightText";
	public static final String COLOR_RIGHTPANE_TXT = "Theme.RightPaneText";
	public static final String COLOR_WELCOME_TXT = "Theme.WelcomeText";
	public static final String COLOR_PREVIEWPIC_FRAME = "Theme.PreviewFrame";
	public static final String COLOR_BOTTOMPANE_TXT = "Theme.BottomPaneText";
	public static final String COLOR_BOTTOMPANE_BG = "Theme.BottomPane";
	public static final String COLOR_INDEX_BG = "Theme.IndexBackGround";
}
