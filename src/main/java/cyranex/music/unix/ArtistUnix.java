/*
 * Groups one artist's tracks and derives that artist's albums from them on demand. Tracks enter
 * through the constructor, which also registers them with the server, or through addMusic, and
 * leave through removeMusic; each change sets gotNewEntry. getAlbum only sees albums built by the
 * last getAlbums call, so it returns null for any album before getAlbums has run. Listing methods
 * sort, shuffle or filter the tracks and stamp positions with setIndex.
 */
package cyranex.music.unix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.AlbumComparator;
import cyranex.music.Artist;
import cyranex.music.Music;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

public class ArtistUnix extends Artist {
	private static final Log log = LogFactory.getLog(ArtistUnix.artistUnixClass == null ? (ArtistUnix.artistUnixClass = loadClass("cyranex.music.unix.ArtistUnix")) : ArtistUnix.artistUnixClass);

	private String id;
	private String name;
	private MusicServer server;
	private ArrayList musicList;
	private HashMap albumHsmp;
	/**
	 * True while musicList has changed since albumHsmp was last built; it starts false, so an
	 * artist with no tracks never rebuilds.
	 */
	private boolean gotNewEntry = false;

	public ArtistUnix(MediaCategory ca, MusicServer server) {
		id = ca.getID();
		name = ca.getTitle();
		this.server = server;
		musicList = new ArrayList();
		albumHsmp = new HashMap();

		List medias = ca.getMedias();
		int size = medias.size();
		for (int i = 0; i < size; i++) {
			MusicUnix ms = new MusicUnix((Media) medias.get(i), true);
			musicList.add(ms);
			gotNewEntry = true;
			this.server.addMusic(ms);
		}
	}

	public ArtistUnix(String id, String name, MusicServer server) {
		this.id = id;
		this.name = name;
		this.server = server;
		musicList = new ArrayList();
		albumHsmp = new HashMap();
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
	 * An equal track is skipped, and a shortcut is also skipped when an existing track has its
	 * absolute path; only an actual add marks the albums stale.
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
	 * Removes only the first track with this id; the albums are marked stale only when one was
	 * found.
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

	public Album getAlbum(String albumID) {
		return (Album) albumHsmp.get(albumID);
	}

	/**
	 * Albums are grouped by album id, each seeded with the server album of that id as its
	 * reference order, and returned as a fresh list sorted by AlbumComparator.
	 */
	public List getAlbums() {
		List list = new ArrayList();
		try {
			// rebuild the albums only when the music list changed
			if (gotNewEntry) {
				// The flag is cleared before rebuilding, so if the rebuild throws, the partly
				// filled map stays in use until the next add or remove.
				gotNewEntry = false;
				albumHsmp.clear();
				int size = musicList.size();
				for (int i = 0; i < size; i++) {
					Music music = (Music) musicList.get(i);
					String albumID = music.getAlbumID();
					Album album = (Album) albumHsmp.get(albumID);
					
					// Tracks whose album id is "--" get no album.
					if ("--".equals(albumID)) continue;
					
					if (album == null) {
						album = new AlbumUnix(albumID, music.getAlbumName(), server);

						// If server.getAlbum yields null here, the resulting exception ends the
						// rebuild and getAlbums returns an empty list.
						album.setMainMusicList(server.getAlbum(albumID).getMusics());
						album.addMusic(music);
						albumHsmp.put(albumID, album);
					}
					else {
						album.addMusic(music);
					}
				}
			}
			Iterator iterator = albumHsmp.values().iterator();
			while (iterator.hasNext())
				list.add(iterator.next());

			Collections.sort(list, new AlbumComparator());
		}
		catch (Exception exception) {
			if (log.isErrorEnabled()) {
				log.error("[getArtists()]", exception);
			}
		}
		return list;
	}

	/**
	 * Sorts the stored list in place with MusicComparator and returns it, not a copy.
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
	 * Shuffles a copy, leaving musicList order untouched, though setIndex still changes the shared
	 * tracks' indices.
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
				log.error("[getMusics()]", exception);
			}
		}
		
		return list;
	}

	/**
	 * Same matching as the album search: 1 contains, 0 starts with, 2 ends with; any other option
	 * or an empty title gives an empty list, and null titles never match.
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
						if (!musicTitle.startsWith(title))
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

						if (musicTitle == null) continue;
						if (!musicTitle.endsWith(title)) continue;

						foundList.add(music);
					}
				}
			}

			// The result is sorted and reindexed, so the backward scan order above does not show.
			Collections.sort(foundList, new MusicComparator());
			int size = foundList.size();
			for (int i = 0; i < size; i++) {
				((Music) foundList.get(i)).setIndex(i);
			}

			if (log.isInfoEnabled()) {
				log.info("[findMusics, music size] " + foundList.size());
			}
		}
		catch (Exception exception) {
			if (log.isErrorEnabled())
				log.error("[findMusics(String keyword)]", exception);

		}

		return foundList;
	}

	static Class artistUnixClass;

	/**
	 * Resolves a class by name; a missing class becomes NoClassDefFoundError during static logger
	 * setup.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
