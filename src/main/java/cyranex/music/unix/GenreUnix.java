/*
 * Groups one genre's tracks and derives the genre's artists from them on demand. Tracks enter
 * through the constructor, which also registers each with the server, or through addMusic, and
 * leave through removeMusic; every change sets gotNewEntry. getArtist only sees artists from the
 * last getArtists rebuild, so it returns null before getArtists has run. Each new ArtistUnix in
 * turn builds its own albums lazily.
 */
package cyranex.music.unix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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

public class GenreUnix extends Genre {
	private static final Log log = LogFactory.getLog(GenreUnix.genreUnixClass == null ? (GenreUnix.genreUnixClass = loadClass("cyranex.music.unix.GenreUnix")) : GenreUnix.genreUnixClass);

	private String id;
	private String name;
	private MusicServer server;
	private ArrayList musicList;
	private HashMap artistHsmp;
	private boolean gotNewEntry = false;

	/**
	 * Each media item becomes a MusicUnix kept here and registered with the server; the flag is
	 * set only if there was at least one.
	 */
	public GenreUnix(MediaCategory ca, MusicServer server) {
		this.id = ca.getID();
		this.name = ca.getTitle();
		this.server = server;
		musicList = new ArrayList();
		artistHsmp = new HashMap();

		List medias = ca.getMedias();
		int size = medias.size();
		for (int i = 0; i < size; i++) {
			MusicUnix ms = new MusicUnix((Media) medias.get(i), true);
			musicList.add(ms);
			gotNewEntry = true;
			this.server.addMusic(ms);
		}
	}

	public GenreUnix(String id, String name, MusicServer server) {
		this.id = id;
		this.name = name;
		this.server = server;
		musicList = new ArrayList();
		artistHsmp = new HashMap();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void addMusic(Music music, boolean newEntry) {
		musicList.add(music);
		gotNewEntry = true;
	}

	/**
	 * Adds unless an equal track is held or, for a shortcut, a held track shares its absolute
	 * path; only a real add marks the artists stale.
	 */
	public void addMusic(Music music) {
		boolean flag = false;
		if (musicList.contains(music)) 
			flag = true;
		else {
			// check if is shortcut
			if (music.isShortcut()) {
				// if shortcut check if the music exists
				int size = musicList.size();
				for (int i = 0; i < size; i++) {
					if (((Music) musicList.get(i)).getAbsolutePath().equals(music.getAbsolutePath()))
						flag = true;
				}
			}
		}

		if (!flag) {
			musicList.add(music);
			gotNewEntry = true;
		}
	}

	/**
	 * Removes only the first track with this id; nothing changes, flag included, when no id
	 * matches.
	 */
	public void removeMusic(String id) {
		int size = musicList.size();
		int i = 0;
		for (i = 0; i < size; i++) {
			Music aMusic = (Music) musicList.get(i);
			if (aMusic.getId().equals(id))
				break;
		}

		if (i < size) {
			gotNewEntry = true;
			musicList.remove(i);
		}
	}

	public Artist getArtist(String artistID) {
		return (Artist) artistHsmp.get(artistID);
	}

	/**
	 * Artists are grouped by artist id and returned as a fresh list sorted by ArtistComparator;
	 * the map itself is kept for getArtist.
	 */
	public List getArtists() {
		List list = new ArrayList();
		try {
			// rebuild the artists only when the music list changed
			if (gotNewEntry) {
				// Cleared before rebuilding, so a rebuild that throws leaves a partial map in use
				// until the next change.
				gotNewEntry = false;
				artistHsmp.clear();

				int size = musicList.size();
				for (int i = 0; i < size; i++) {
					Music music = (Music) musicList.get(i);
					// A null artist id is a valid HashMap key, so such tracks form one group;
					// unlike albums, no id is skipped.
					String artistID = music.getArtistID();
					Artist artist = (Artist) artistHsmp.get(artistID);
					if (artist == null) {
						// The new artist gets tracks through the checking addMusic, so duplicates
						// by that rule are dropped, and its gotNewEntry is set so its albums build
						// on first request.
						artist = new ArtistUnix(artistID, music.getArtist(), server);
						artist.addMusic(music);
						artistHsmp.put(artistID, artist);
					}
					else {
						artist.addMusic(music);
					}
				}
			}

			Collection artists = artistHsmp.values();
			Iterator iterator = artists.iterator();
			while (iterator.hasNext()) {
				list.add(iterator.next());
			}
			Collections.sort(list, new ArtistComparator());
		}
		catch (Exception exception) {
			if (log.isErrorEnabled()) {
				log.error("[getArtists()]", exception);
			}
		}
		
		return list;
	}

	/**
	 * Sorts the stored list in place and returns it, not a copy, with indices matching that order.
	 */
	public List getMusics() {
		try {
			Collections.sort(musicList, new MusicComparator());
			int size = musicList.size();
			for (int i = 0; i < size; i++) {
				((Music) musicList.get(i)).setIndex(i);
			}
		}
		catch (Exception exception) {
			if (log.isErrorEnabled()) {
				log.error("[getMusics()]", exception);
			}
		}
		
		return musicList;
	}

	/**
	 * The copy is shuffled and indexed; musicList keeps its order, but the shared tracks' indices
	 * now follow the shuffle.
	 */
	public List getRandomMusics() {
		ArrayList list = new ArrayList();
		try {
			list.addAll(musicList);
			Collections.shuffle(list);
			
			int size = list.size();
			for (int i = 0; i < size; i++) {
				((Music) list.get(i)).setIndex(i);
			}
		}
		catch (Exception exception) {
			if (log.isErrorEnabled()) {
				log.error("[getRandomMusics()]", exception);
			}
		}
		
		return list;
	}

	/**
	 * Example with ignoreCase and title "Lo": option 0 matches "Love Song", option 2 matches
	 * "Hello", option 1 matches both; other options return an empty list.
	 */
	public List findMusicsByTitle(boolean ignoreCase, String title, int matchOption) {
		List foundList = new ArrayList();
		if (title == null || (title.length() == 0))
			return foundList;
		
		if (ignoreCase) {
			title = title.toLowerCase();
		}
		
		try {
			Music music = null;
			String musicTitle = null;

			// 1: contains, 0: starts with, 2: ends with
			if (matchOption == 1) {
				int i = musicList.size() - 1;
				for (; i >= 0; i--) {
					music = (Music) musicList.get(i);
					musicTitle = music.getTitle();
					if (ignoreCase && musicTitle != null) {
						musicTitle = musicTitle.toLowerCase();
					}

					if (musicTitle == null)
						continue;
					if (musicTitle.indexOf(title) < 0)
						continue;

					foundList.add(music);
				}
			}
			else {
				if (matchOption == 0) {
					int i = musicList.size() - 1;
					for (; i >= 0; i--) {
						music = (Music) musicList.get(i);
						musicTitle = music.getTitle();
						if (ignoreCase && musicTitle != null) {
							musicTitle = musicTitle.toLowerCase();
						}

						if (musicTitle == null)
							continue;
						if (!(musicTitle.startsWith(title)))
							continue;

						foundList.add(music);
					}
				}
				else if (matchOption == 2) {
					int i = musicList.size() - 1;
					for (; i >= 0; i--) {
						music = (Music) musicList.get(i);
						musicTitle = music.getTitle();
						if (ignoreCase && musicTitle != null) {
							musicTitle = musicTitle.toLowerCase();
						}

						if (musicTitle == null)
							continue;
						if (!(musicTitle.endsWith(title)))
							continue;

						foundList.add(music);
					}
				}
			}

			// Sorting here makes the result independent of the backward scan.
			Collections.sort(foundList, new MusicComparator());
			int size = foundList.size();
			for (int i = 0; i < size; i++) {
				((Music) foundList.get(i)).setIndex(i);
			}
		}
		catch (Exception exception) {
			if (log.isErrorEnabled()) {
				log.error("[findMusics(String keyword)]", exception);
			}
		}

		return foundList;
	}

	static Class genreUnixClass;

	/**
	 * A missing class surfaces as NoClassDefFoundError while the static logger is created.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
