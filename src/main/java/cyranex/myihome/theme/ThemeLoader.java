/*
 * Loads a theme's properties and publishes the resulting Theme through a static field. load must
 * run before getTheme returns anything but null, and both methods are synchronized on the class.
 */
package cyranex.myihome.theme;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.Properties;

public class ThemeLoader {
	
	private static Theme _theme;
	static Class themeLoaderClass;
	
	public static synchronized Theme getTheme(){
		return _theme;
	}
	
	public static synchronized void load(String themename, Locale locale) throws IOException{
		
		Properties prop = new Properties();
		try {
			// A <theme>.properties file relative to the working directory takes precedence. Any
			// failure opening or reading it falls back to the same name on the classpath.
			File f = new File(themename + ".properties");
			FileChannel channel = new RandomAccessFile(f, "r").getChannel();
			InputStream is = Channels.newInputStream(channel);
			prop.load(is);
			is.close();
			channel.close();
		} catch (Exception e) {
			// fall back to the properties bundled on the classpath
			ClassLoader loader = (themeLoaderClass == null ? (themeLoaderClass = classForName("cyranex.myihome.theme.ThemeLoader")) : themeLoaderClass).getClassLoader();
			prop.load(loader.getResourceAsStream(themename + ".properties"));
		}
		_theme = new Theme(themename, prop, locale);
	}
	
	static Class classForName(String s){
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
