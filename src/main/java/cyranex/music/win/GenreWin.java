/*
 * Keeps one genre's tracks in a list and groups them by artist only when asked. Tracks come from a
 * MediaCategory, where each one is also registered with the server, or are added later. The add
 * and remove methods set gotNewEntry, and getArtists rebuilds the artist map only when that flag
 * is set, so getArtist sees changes only after getArtists runs again. Each listing or search
 * method renumbers the index of the tracks it returns.
 */
package cyranex.music.win;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Artist;
import cyranex.music.ArtistComparator;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

public class GenreWin extends Genre {
	private static Log log = LogFactory.getLog(GenreWin.class);

	private String id, name;
	private MusicServer server;
	/**
	 * The one source of tracks; artistMap is built from it.
	 */
	private ArrayList musicList;
	private HashMap artistMap;
	/**
	 * Set by every change to musicList and cleared when getArtists rebuilds artistMap.
	 */
	private boolean gotNewEntry = false;

	public GenreWin(MediaCategory mediaCategory, MusicServer _server) {
		id = mediaCategory.getID();
		name = mediaCategory.getTitle();
		server = _server;
		musicList = new ArrayList();
		artistMap = new HashMap();

		List mediaList = mediaCategory.getMedias();

		int size = mediaList.size(), i = 0;

		MusicWin music = null;

		for (i = 0; i < size; i++) {
			music = new MusicWin((Media) mediaList.get(i), true);
			musicList.add(music);
			// Only this constructor registers tracks with the server; the id/name constructor
			// starts empty.
			server.addMusic(music);
			gotNewEntry = true;
		}
	}

	public GenreWin(String _id, String _name, MusicServer _server) {
		id = _id;
		name = _name;
		server = _server;
		musicList = new ArrayList();
		artistMap = new HashMap();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * remoteMedia is ignored, and this overload appends without the duplicate check below.
	 */
	public void addMusic(Music music, boolean remoteMedia) {
		musicList.add(music);
		gotNewEntry = true;
	}

    public void addMusic(Music music) {
        boolean found = false;

        if (musicList.contains(music)) {
            found = true;
        } else if (music.isShortcut()) {
            int size = musicList.size();
            for (int i=0; i<size; i++) {
                if (((Music)musicList.get(i)).getAbsolutePath().equals(music.getAbsolutePath())) {
                    found = true;
                }
            }
        }

        if (!found) {
            musicList.add(music);
            gotNewEntry = true;
        }
    }

	/**
	 * The parameter hides the id field. Only the first track with that id is removed; if none
	 * matches, i ends at size and nothing changes.
	 */
	public void removeMusic(String id) {
		boolean found = false;

		int size = musicList.size(), i = 0;

		for (i = 0; i < size; i++) {
			if (((Music) musicList.get(i)).getId().equals(id)) {
				break;
			}
		}

		if (i < size) {
			gotNewEntry = true;
			musicList.remove(i);
		}
	}

	public Artist getArtist(String artistId) {
		return (Artist) artistMap.get(artistId);
	}

	public List getArtists() {
		List artistList = new ArrayList();

		try {
			// Rebuild the artist map only when the music list has changed
			if (gotNewEntry) {
				gotNewEntry = false;

				artistMap.clear();

                int i = 0;
				Music music = null;
				String artistID = null;
				Artist artist = null;

				int size = musicList.size();

				for (i = 0; i < size; i++) {
					music = (Music) musicList.get(i);
					artistID = music.getArtistID();

					artist = (Artist) artistMap.get(artistID);

					// The first track seen for an artist ID supplies the artist's name. For
					// example, tracks with IDs A, B, A give two artists, and A holds two tracks.
					if (artist == null) {
						artist = new ArtistWin(artistID, music.getArtist(),
								server);
						artist.addMusic(music);

						artistMap.put(artistID, artist);
					} else {
						artist.addMusic(music);
					}
				}
			}

			// Copies the values into a new list so that sorting does not touch the map.
			for (Object o:artistMap.values()) {
                artistList.add(o);
            }

			Collections.sort(artistList, new ArtistComparator());
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getArtists()]", e);
			}
		}

		return artistList;
	}

	public List getMusics() {
		try {
			// Sorts the shared list in place and returns that same list, not a copy.
			Collections.sort(musicList, new MusicComparator());

			int size = musicList.size();

			for (int i = 0; i < size; i++) {
				((Music) musicList.get(i)).setIndex(i);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getMusics()]", e);
			}
		}

		return musicList;
	}

	public List getRandomMusics() {
		ArrayList randomMusicList = new ArrayList();

		try {
			randomMusicList.addAll(musicList);

			// Shuffles a copy, so musicList keeps its order, but setIndex below still changes the
			// shared Music objects.
			Collections.shuffle(randomMusicList);

			int size = randomMusicList.size();

			for (int i = 0; i < size; i++) {
				((Music) randomMusicList.get(i)).setIndex(i);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getRandomMusics()]", e);
			}
		}

		return randomMusicList;
	}

	// findMode: 0 = title starts with keyword, 1 = title contains keyword, 2 = title ends with keyword
	public List findMusicsByTitle(boolean ignoreCase, String keyword, int findMode) {
		List groupList = new ArrayList();

		// A null or empty keyword returns an empty list without scanning.
		if (keyword == null || keyword.length() == 0) {
			return groupList;
		}

		// The keyword and each title are lowered together, so the match ignores case. Tracks with
		// a null title are skipped.
		if (ignoreCase) {
		    keyword = keyword.toLowerCase();
        }

		try {
			int i = 0;
			Music music = null;
			String title = null;

			// Any findMode other than 0, 1 or 2 matches nothing. The reverse scan order has no
			// effect because the result is sorted below.
			if (findMode == 1) {
				for (i = musicList.size() - 1; i >= 0; i--) {
					music = (Music) musicList.get(i);

					title = music.getTitle();
					if (ignoreCase && title != null)  {
					    title = title.toLowerCase();
                    }

					if (title != null && title.indexOf(keyword) >= 0) {
						groupList.add(music);
					}
				}
			} else if (findMode == 0) {
				for (i = musicList.size() - 1; i >= 0; i--) {
					music = (Music) musicList.get(i);

					title = music.getTitle();
					if (ignoreCase && title != null) {
					    title = title.toLowerCase();
					}

					if (title != null && title.startsWith(keyword)) {
						groupList.add(music);
					}
				}
			} else if (findMode == 2) {
				for (i = musicList.size() - 1; i >= 0; i--) {
					music = (Music) musicList.get(i);

					title = music.getTitle();
					if (ignoreCase && title != null) {
					    title = title.toLowerCase();
					}

					if (title != null && title.endsWith(keyword)) {
						groupList.add(music);
					}
				}
			}

			Collections.sort(groupList, new MusicComparator());

			int size = groupList.size();

			// The indexes give each track's place in this result, so they replace any earlier
			// numbering.
			for (i = 0; i < size; i++) {
				((Music) groupList.get(i)).setIndex(i);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[findMusics(String keyword)]", e);
			}
		}

		return groupList;
	}
}
