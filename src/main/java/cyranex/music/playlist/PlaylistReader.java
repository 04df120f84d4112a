package cyranex.music.playlist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the music paths of a playlist file. Its type: 0 = asx, 1 = b4s, 2 = m3u, 3 = wpl.
 * A relative path is taken from the playlist's folder; entries written on Windows
 * (sub\three.mp3) and file: URLs (%20) are read as the files they name.
 *
 */
public class PlaylistReader {
	private static Log log = LogFactory.getLog(PlaylistReader.class);
	private static final int M3U = 2;
	/** The attribute that holds an entry's path in the XML playlists, by type. */
	private static final String[] PATH_ATTRIBUTE = { "href", "Playstring", null, "src" };

	private int type;
	private File file;
	private ArrayList paths = new ArrayList();

	private PlaylistReader(int type) {
		this.type = type;
	}

	public static PlaylistReader getInstance(int type) {
		return new PlaylistReader(type);
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Reads the playlist; a playlist that cannot be read gives no paths.
	 */
	public void read() {
		paths.clear();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			StringBuffer text = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (type == M3U) {
					if (line.length() > 0 && !line.startsWith("#"))
						add(line);
				} else
					text.append(line).append('\n');
			}
			in.close();
			if (type != M3U) {
				Matcher m = Pattern.compile(PATH_ATTRIBUTE[type] + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(text);
				while (m.find())
					add(m.group(1).replaceAll("&amp;", "&"));
			}
		} catch (IOException e) {
			if (log.isErrorEnabled()) {
				log.error("[read()] " + file, e);
			}
		}
	}

	/** Adds an entry: a path (Windows' separators too) or a file: URL. */
	private void add(String path) {
		if (path.startsWith("file:")) {
			try {
				path = URLDecoder.decode(path.substring(5).replaceAll("\\+", "%2B"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		path = path.replace('\\', File.separatorChar);
		File f = new File(path);
		if (!f.isAbsolute())
			f = new File(file.getParentFile(), path);
		paths.add(f.getAbsolutePath());
	}

	public List getMusicsPath() {
		return paths;
	}
}
