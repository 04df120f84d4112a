/*
 * Serves a theme's images, colors and strings to the rest of the program; ThemeLoader.load builds
 * it from a theme name, its properties and a locale. Images are found on disk under
 * images/<theme>, trying the full locale folder, then the language folder, then the theme root.
 * Colors are parsed from hex property values. Both images and colors are cached by name after the
 * first request.
 */
package cyranex.myihome.theme;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;

public class Theme {
	
	/**
	 * Caches keyed by the requested name. Entries are never evicted, so a changed file or property
	 * is seen only by a new Theme.
	 */
	private HashMap _imgHsmp = new HashMap();
	private HashMap _colorHsmp = new HashMap();
	private Locale _locale;
	private Properties _prop;
	private String _themename;
	
	public Theme(String themename, Properties prop, Locale locale){
		_locale = locale;
		_prop = prop;
		_themename = themename;
	}
	
	public ImageIcon getImageIcon( String name ){
		if( !_imgHsmp.containsKey( (Object)name)){
			StringBuffer themepath = new StringBuffer();
			themepath.append("images/");
			themepath.append(_themename).append("/");
			themepath.append(_locale.toString()).append("/");
			themepath.append(name);
			File file = new File(themepath.toString());
			// Falls back from the full locale folder, e.g. images/dark/fr_CA/, to the language
			// folder images/dark/fr/.
			if (!file.exists()){
				themepath = new StringBuffer();
				themepath.append("images/");
				themepath.append(_themename).append("/");
				themepath.append(_locale.getLanguage()).append("/");
				themepath.append(name);
				file = new File(themepath.toString());
			}
			// The last fallback is the theme root. This path is used without an existence check
			// and is cached like any other.
			if (!file.exists()){
				themepath = new StringBuffer();
				themepath.append("images/");
				themepath.append(_themename).append("/");
				themepath.append(name);
			}
			_imgHsmp.put(name, new ImageIcon(themepath.toString()));
		}
		return (ImageIcon)_imgHsmp.get(name);
	}
	
	public Color getColor( String name ){
		if( !_colorHsmp.containsKey( (Object)name)){
			// The property must be present, with hex digits at positions 1 to 6; otherwise
			// hexToDec throws instead of returning a color.
			String colorHexStr = _prop.getProperty(name);
			Color color = new Color(hexToDec( colorHexStr ));
			_colorHsmp.put(name, color );
		}
		return (Color)_colorHsmp.get(name);
	}
	
	public String getString( String name ){
		return _prop.getProperty(name);
	}
	
	/*******************************************************
	 * Convert a "#RRGGBB" hexadecimal string to its decimal value.
	 * 
	 * @param hexStr
	 ******************************************************/
	private static final int hexToDec(String hexStr) {
		// The first character is skipped unchecked, and each following digit is shifted into
		// place, e.g. "#1A2B3C" gives 0x1A2B3C, or 1715004. Characters after position 6 are
		// ignored.
		return (charToNibble(hexStr.charAt(1)) << 20)
			| (charToNibble(hexStr.charAt(2)) << 16)
			| (charToNibble(hexStr.charAt(3)) << 12)
			| (charToNibble(hexStr.charAt(4)) << 8) 
			| (charToNibble(hexStr.charAt(5)) << 4) 
			| (charToNibble(hexStr.charAt(6)));
	}

	/*******************************************************
	 * charToNibble - Convert a character in the range '0'-'F' to
	 * a nibble 0x00-0x0F
	 *
	 * @param		c is the character
	 ******************************************************/
	private static int charToNibble(char c) {
		if ('0' <= c && c <= '9') {
			return c - '0';
		} else if ('a' <= c && c <= 'f') {
			return c - 'a' + 0xa;
		} else if ('A' <= c && c <= 'F') {
			return c - 'A' + 0xA;
		} else {
			throw new IllegalArgumentException("Invalid hex character: " + c);
		}
	}
}
