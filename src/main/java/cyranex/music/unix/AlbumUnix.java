/*
 * Holds one album's tracks for a music server and returns them sorted, in a reference order,
 * shuffled or filtered by title. Tracks come from a media category, each also registered with the
 * server, or one at a time through addMusic. Every listing method stamps each returned track with
 * its position via setIndex, so a shared track keeps the index of the last listing. In iTunes
 * mode, getMusics and getRandomMusics follow the list given to setMainMusicList.
 */
package cyranex.music.unix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.Music;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

public class AlbumUnix extends Album {
	private static final Log log = LogFactory.getLog(AlbumUnix.albumUnixClass == null ? (AlbumUnix.albumUnixClass = loadClass("cyranex.music.unix.AlbumUnix")) : AlbumUnix.albumUnixClass);

	private String id;
	private String name;
	private MusicServer server;
	/**
	 * Tracks of this album; getMusics and getSortedMusics reorder it in place and return this same
	 * list, not a copy.
	 */
	private ArrayList musicList;
	private List mainMusicList;

	/**
	 * Wraps each media item of the category as a MusicUnix, kept here and also registered with the
	 * server.
	 */
	public AlbumUnix(MediaCategory ca, MusicServer server) {
		id = ca.getID();
		name = ca.getTitle();
		this.server = server;
		musicList = new ArrayList();

		List medias = ca.getMedias();
		int size = medias.size();
		for (int i = 0; i < size; i++) {
			MusicUnix ms = new MusicUnix((Media) medias.get(i), true);
			musicList.add(ms);
			this.server.addMusic(ms);
		}
	}

	public AlbumUnix(String id, String name, MusicServer server) {
		this.id = id;
		this.name = name;
		this.server = server;
		musicList = new ArrayList();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setMainMusicList(List l) {
		this.mainMusicList = l;
	}

	public void addMusic(Music music, boolean newEntry) {
		musicList.add(music);
	}

	/**
	 * Skips a track that equals one already held, and for a shortcut also one whose absolute path
	 * matches an existing track; a non-shortcut with a matching path is still added.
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
					if (((MusicUnix) musicList.get(i)).getAbsolutePath().equals(music.getAbsolutePath()))
						flag = true;
				}
			}
		}

		if (!flag) {
			musicList.add(music);
		}
	}

	/**
	 * Removes only the first track with this id and ignores an unknown id; every stored item must
	 * be a MusicUnix.
	 */
	public void removeMusic(String id) {
		int size = musicList.size();
		for (int i = 0; i < size; i++) {
			MusicUnix aMusic = (MusicUnix) musicList.get(i);
			if (aMusic.getId().equals(id)) {
				musicList.remove(i);
				break;
			}
		}
	}

	/**
	 * Outside iTunes mode the tracks are sorted with MusicComparator; in iTunes mode they are
	 * rebuilt in mainMusicList order, or left as they are when that list is null or empty.
	 */
	public List getMusics() {
		try {
			if (!server.isiTunes()) {
				Collections.sort(musicList, new MusicComparator());
			}
			else {
				// keep the order of the main music list
				if (mainMusicList != null && mainMusicList.size() > 0) {
					// For main ids [a, b, c] and album tracks [c, a], temp becomes [a, c]; album
					// tracks absent from mainMusicList are dropped from musicList for good.
					ArrayList temp = new ArrayList();
					int size = mainMusicList.size();
					for (int i = 0; i < size; i++) {
						MusicUnix mus = (MusicUnix) mainMusicList.get(i);
						int size1 = musicList.size();
						for (int j = 0; j < size1; j++) {
							MusicUnix music = (MusicUnix) musicList.get(j);
							if (mus.getId().equals(music.getId())) {
								temp.add(music);
								break;
							}
						}
					}
					musicList.clear();
					musicList.addAll(temp);
				}
			}
			int size = musicList.size();
			for (int i = 0; i < size; i++) {
				((MusicUnix) musicList.get(i)).setIndex(i);
			}
		}
		catch (Exception exception) {
			if (log.isErrorEnabled()) {
				log.error("[getMusics()]", exception);
			}
		}
		
		return musicList;
	}

	public List getSortedMusics() {
		try {
			Collections.sort(musicList, new MusicComparator());
			int size = musicList.size();
			for (int i = 0; i < size; i++) {
				((MusicUnix) musicList.get(i)).setIndex(i);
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
	 * Returns a shuffled copy, so musicList order is untouched except that iTunes mode first
	 * narrows it to mainMusicList order as in getMusics.
	 */
	public List getRandomMusics() {
		ArrayList list = new ArrayList();
		try {
			if (server.isiTunes()) {
				if (mainMusicList != null && mainMusicList.size() > 0) {
					ArrayList temp = new ArrayList();
					int size = mainMusicList.size();
					for (int i = 0; i < size; i++) {
						MusicUnix mus = (MusicUnix) mainMusicList.get(i);
						int size1 = musicList.size();
						for (int j = 0; j < size1; j++) {
							MusicUnix music = (MusicUnix) musicList.get(j);
							if (mus.getId().equals(music.getId())) {
								temp.add(music);
								break;
							}
						}
					}
					musicList.clear();
					musicList.addAll(temp);
				}
			}
			
			list.addAll(musicList);
			Collections.shuffle(list);
			
			int size = list.size();
			for (int i = 0; i < size; i++) {
				((MusicUnix) list.get(i)).setIndex(i);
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
	 * Returns matching tracks sorted by MusicComparator; a null or empty title, or a matchOption
	 * other than 0, 1 or 2, gives an empty list.
	 */
	public List findMusicsByTitle(boolean ignoreCase, String title, int matchOption) {
		List foundList = new ArrayList();
		if (title == null || (title.length() == 0))
			return foundList;
		
		if (ignoreCase) {
			title = title.toLowerCase();
		}
		
		try {
			MusicUnix music = null;
			String musicTitle = null;

			// 1: contains, 0: starts with, 2: ends with
			if (matchOption == 1) {
				// Example with ignoreCase and title "Lo": "Love Song" matches under options 1 and
				// 0, "Hello" under options 1 and 2; tracks with null titles never match.
				int i = musicList.size() - 1;
				for (; i >= 0; i--) {
					music = (MusicUnix) musicList.get(i);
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
						music = (MusicUnix) musicList.get(i);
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
						music = (MusicUnix) musicList.get(i);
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

			Collections.sort(foundList, new MusicComparator());
			int size = foundList.size();
			for (int i = 0; i < size; i++) {
				((MusicUnix) foundList.get(i)).setIndex(i);
			}
		}
		catch (Exception exception) {
			if (log.isErrorEnabled())
				log.error("[findMusics]", exception);

		}

		return foundList;
	}

	static Class albumUnixClass;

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
