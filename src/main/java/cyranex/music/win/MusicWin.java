package cyranex.music.win;

import java.util.Map;

import cyranex.music.MusicServer;
import cyranex.music.unix.MusicUnix;
import cyranex.myihome.upnpav.Media;

/**
 * The Windows music: built, as on Linux, from the map of its tags and file
 * attributes, or from a UPnP AV media.
 *
 */
public class MusicWin extends MusicUnix {

	public MusicWin(Map attrs, MusicServer server) {
		super(attrs, server);
	}

	public MusicWin(Media media, boolean isStream) {
		super(media, isStream);
	}
}
