/*
 * Models one disk folder as a music category, holding the tracks and subfolder categories that
 * other code adds through addMusic and addMusicCategory, and serves them as sorted or shuffled
 * lists, searches and ID lookups. Every listing goes through getMusicFiles or getMusicFolders.
 * These wait until the server's init routine has finished, then compare the folder's modification
 * time with the cached one; on a change they prune vanished entries, rerun the init and refresh
 * watch folders. Album, artist and genre searches read the server's shared indexes and keep only
 * entries whose tracks lie under this folder's path. When this is the server's main category, its
 * child list is prefixed with watch-folder and UPnP AV server categories. Most failures are
 * swallowed and yield empty lists or placeholder objects.
 */
package cyranex.music.win;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.Artist;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicCategoryComparator;
import cyranex.music.MusicComparator;
import cyranex.music.MusicFilter;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.TomcatServer;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;

public class MusicCategoryWin extends MusicCategory {
	private static Log log = LogFactory.getLog(MusicCategoryWin.class);
	private MusicFilter mFilter;
	/**
	 * String-valued attributes: "name" (URL-encoded), "title", "absolutepath", "parentcategory",
	 * and the flags "isplaylist", "iswatchfolder" and "isshortcut" stored as "true"/"false". The
	 * is* methods cast and call equals, so a missing flag key throws NullPointerException.
	 */
	private Map attrs;
	private MusicServerWin server;
	/**
	 * Folder this category mirrors. Its absolute path is the prefix the find* methods use to limit
	 * server-wide indexes to this folder.
	 */
	private File absoluteFile;
	private MusicCategoryWin parentCat;
	private MusicComparator mComparator = new MusicComparator();
	private MusicCategoryComparator mCatComparator = new MusicCategoryComparator();
	/**
	 * Returned by getPath and passed as dirPath to getMusicFiles and getMusicFolders.
	 */
	private String urlroot = "music";
	/**
	 * Label for album, artist and genre on the placeholder track built by findMusicByID. The
	 * constructors replace it with the "Title.Others" resource when that converts without error.
	 */
	private String othersStr = "Others";
	/**
	 * Charset name from the "Encode.Type" resource, used to reinterpret ISO-8859-1 bytes in the
	 * constructors and in encodeString.
	 */
	private String encodeType;
	/**
	 * Folder timestamp seen at the last refresh; any mismatch with the folder's current
	 * lastModified triggers clean, a rerun of init and a watch-folder refresh.
	 */
	private long lastModified = 0;

	/**
	 * Tracks in insertion order. getMusicFiles hands out copies of this list, so callers may sort
	 * or clear what they get without touching the cache.
	 */
	private ArrayList musicAL = new ArrayList();
	/**
	 * Tracks keyed by their "nameid" value, used only to reject duplicates in addMusic. clean
	 * removes missing tracks from it so the same track can be added again later.
	 */
	private HashMap tempMusic = new HashMap();
	/**
	 * Child categories keyed by getName; clean drops those whose folder no longer exists.
	 */
	private HashMap musicCatHsmp = new HashMap();

	private Map mainMusicHsmp;
	private Map mainMusicIDHsmp;

	/**
	 * Builds an empty placeholder with no folder and no server. findMusicCategoryByID returns one
	 * when nothing matches, and getAbsolutePath yields "" for it because absoluteFile stays null.
	 */
	public MusicCategoryWin() {
		attrs = new HashMap();
		attrs.put("name", "");
		attrs.put("title", "");
		attrs.put("absolutepath", "");
		attrs.put("isplaylist", "false");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
		
		encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
	}

	/**
	 * Builds a category for a directory found on disk. The name attribute is the URL-encoded
	 * folder name, the title the raw folder name, and the current folder timestamp is recorded so
	 * the first listing does not rescan.
	 */
	public MusicCategoryWin(MusicFilter filter, File dir, MusicServerWin serv, Map mainHsmp, Map mainIDHsmp) {
		server = serv;
		mFilter = filter;
		absoluteFile = dir;

		mainMusicHsmp = mainHsmp;
		mainMusicIDHsmp = mainIDHsmp;

		urlroot = "music";
		encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
		lastModified = absoluteFile.lastModified();

		String displayname = dir.getName();
		String name = displayname;
		// URLEncoder writes spaces as '+', and a literal '+' as "%2B", so this loop turns only
		// spaces into "%20": "My Songs" becomes "My+Songs" and then "My%20Songs". If encoding
		// fails, name keeps the raw folder name.
		try {
			name = URLEncoder.encode(name, "UTF-8");

			String nameStr = "";
			for (int i = 0; i < name.length(); i++) {
				if (name.charAt(i) == '+') {
					nameStr += "%20";
				} else {
					nameStr += name.charAt(i);
				}
			}

			name = nameStr;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[MusicCategoryWin(MusicFilter filter, File dir, MusicServerWin server)]", e);
			}
		}

		attrs = new HashMap();
		attrs.put("name", name);
		attrs.put("title", displayname);
		attrs.put("absolutepath", dir.getAbsolutePath());
		attrs.put("isplaylist", "false");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");

		try {
			// Takes the resource text as ISO-8859-1 bytes and decodes them with encodeType. If
			// this fails, the default "Others" stays.
			byte[] buf = MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1");
			othersStr = new String(buf, encodeType);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[MusicCategoryWin(MusicFilter filter, File dir, MusicServerWin server)]", e);
			}
		}
	}

	/**
	 * Builds a category from an existing attribute map, which is stored by reference, not copied.
	 * If "absolutepath" is missing, new File throws, and absoluteFile, server, encodeType and
	 * lastModified stay unset because the exception is swallowed.
	 */
	public MusicCategoryWin(String urlroot, MusicFilter filter, Map attributes, MusicCategoryWin parentCat, MusicServerWin serv, Map mainHsmp, Map mainIDHsmp) {
		try {
			this.urlroot = urlroot;
			mFilter = filter;
			attrs = attributes;
			this.parentCat = parentCat;

			mainMusicHsmp = mainHsmp;
			mainMusicIDHsmp = mainIDHsmp;

			absoluteFile = new File((String) attrs.get("absolutepath"));
			server = serv;
			encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
			lastModified = absoluteFile.lastModified();
		} catch (Exception e) {
		}

		try {
			// With encodeType still null after a failure above, this conversion throws, is logged,
			// and "Others" is kept.
			byte[] buf = MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1");
			othersStr = new String(buf, encodeType);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[MusicCategoryWin()]", e);
			}
		}
	}

	/**
	 * Ignores a track whose "nameid" is already present, so the first one added wins and insertion
	 * order is kept for playlists.
	 */
	public void addMusic(Music music) {
		if (!tempMusic.containsKey(music.get("nameid"))) {
			tempMusic.put(music.get("nameid"), music);
			musicAL.add(music);
		}
	}

	/**
	 * A category with a name already present replaces the earlier one.
	 */
	public void addMusicCategory(MusicCategory mCategory) {
		musicCatHsmp.put(mCategory.getName(), mCategory);
	}

	public boolean isPlaylist() {
		if (((String) attrs.get("isplaylist")).equals("true")) {
			return true;
		}
		return false;
	}

	public boolean isShortcut() {
		if (((String) attrs.get("isshortcut")).equals("true")) {
			return true;
		}
		return false;
	}

	public boolean isWatchFolder() {
		if (((String) attrs.get("iswatchfolder")).equals("true")) {
			return true;
		}
		return false;
	}

	/**
	 * The fixed false values from here through isiTunesSharing apply to this class; none of these
	 * conditions depends on the folder.
	 */
	public boolean isRootWatchFolder() {
		return false;
	}

	public boolean isUPnPAVFolder() {
		return false;
	}

	public boolean isNetworkFolder() {
		return false;
	}

	public boolean isWMC() {
		return false;
	}

	public boolean isiTunesSharing() {
		return false;
	}

	/**
	 * True only when the folder exists and directly contains a file named exactly "index.html".
	 * CustomPageFilter is created without a file name, so it falls back to that name. If listFiles
	 * returns null on an I/O error, the resulting exception is caught and the result is false.
	 */
	public boolean isCustomApp() {
		try {
			if (absoluteFile.exists()) {
				File f[] = absoluteFile.listFiles(new CustomPageFilter());
				if (f.length < 1) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Costs a full getMusicCategories call: a refresh check and, for the main category, building
	 * watch-folder and UPnP AV categories.
	 */
	public int getCategoryCount() {
		return getMusicCategories().size();
	}

	public String getName() {
		return (String) attrs.get("name");
	}

	public String getAbsolutePath() {
		return (absoluteFile == null ? "" : absoluteFile.getAbsolutePath());
	}

	public String getTitle() {
		return (String) attrs.get("title");
	}

	public String getPath() {
		return urlroot;
	}

	public Music getMusic(String id) {
		return findMusicByID(id);
	}

	/**
	 * Sorts the refreshed cached tracks with MusicComparator unless this is a playlist, where
	 * insertion order is kept. It then stamps each track with its position. Track objects are
	 * shared, so this overwrites indices set by earlier listings. An exception returns whatever
	 * list was built so far, possibly empty.
	 */
	public List getMusics() {
		List musicsList = new ArrayList();
		try {
			musicsList = getMusicFiles(absoluteFile, urlroot);
			if (isPlaylist() == false) {
				Collections.sort(musicsList, mComparator);
			}

			int size = musicsList.size();
			for (int i = 0; i < size; i++) {
				Music music = (Music) musicsList.get(i);
				music.setIndex(i);
			}
		} catch (Exception e) {
		}
		return musicsList;
	}

	/**
	 * Own tracks come first, then each child's recursive list, with children sorted by
	 * MusicCategoryComparator. Indices are renumbered over the combined list: 3 own tracks and 2
	 * in a child give indices 0 to 4.
	 */
	public List getMusics(boolean recursive) {
		List musicsList = new ArrayList();
		try {
			musicsList = getMusicFiles(absoluteFile, urlroot);
			if (isPlaylist() == false) {
				Collections.sort(musicsList, mComparator);
			}
			if (recursive) {
				List catsList = new ArrayList();
				Map musicFolders = getMusicFolders(absoluteFile, urlroot);
				Iterator itr = musicFolders.values().iterator();
				while (itr.hasNext()) {
					catsList.add(itr.next());
				}
				Collections.sort(catsList, mCatComparator);
				int size = catsList.size();
				for (int i = 0; i < size; i++) {
					MusicCategory mCategory = (MusicCategory) catsList.get(i);
					musicsList.addAll(mCategory.getMusics(recursive));
				}
			}

			int size = musicsList.size();
			for (int i = 0; i < size; i++) {
				Music music = (Music) musicsList.get(i);
				music.setIndex(i);
			}
		} catch (Exception e) {
		}
		return musicsList;
	}

	/**
	 * Unlike getMusics, this sorts playlists too, then renumbers the indices to match the new
	 * order.
	 */
	public List getSortedMusics() {
		List musicsList = getMusics();
		Collections.sort(musicsList, mComparator);

		int size = musicsList.size();
		for (int i = 0; i < size; i++) {
			Music music = (Music) musicsList.get(i);
			music.setIndex(i);
		}
		return musicsList;
	}

	/**
	 * Indices are not reassigned after the shuffle, so each track keeps the index from getMusics'
	 * ordering.
	 */
	public List getRandomMusics() {
		List musicsList = getMusics();
		Collections.shuffle(musicsList);
		return musicsList;
	}

	/**
	 * Children are not sorted here because the combined list is shuffled anyway. Each child's list
	 * is already shuffled and renumbered, and the whole list is shuffled and renumbered again.
	 */
	public List getRandomMusics(boolean recursive) {
		List musicsList = new ArrayList();
		try {
			musicsList = getMusicFiles(absoluteFile, urlroot);
			if (recursive) {
				List catsList = new ArrayList();
				Map musicFolders = getMusicFolders(absoluteFile, urlroot);
				Iterator itr = musicFolders.values().iterator();
				while (itr.hasNext()) {
					catsList.add(itr.next());
				}
				int size = catsList.size();
				for (int i = 0; i < size; i++) {
					MusicCategory mCategory = (MusicCategory) catsList.get(i);
					musicsList.addAll(mCategory.getRandomMusics(recursive));
				}
			}
			Collections.shuffle(musicsList);

			int size = musicsList.size();
			for (int i = 0; i < size; i++) {
				Music music = (Music) musicsList.get(i);
				music.setIndex(i);
			}
		} catch (Exception e) {
		}
		return musicsList;
	}

	/**
	 * Looks only among the folder children in musicCatHsmp, not the watch-folder or UPnP AV
	 * entries; it returns null when the name is absent.
	 */
	public MusicCategory getMusicCategory(String name) {
		return (MusicCategory) getMusicFolders(absoluteFile, urlroot).get(name);
	}

	/**
	 * Final order: UPnP AV servers, then watch folders, then subfolders containing index.html,
	 * then other subfolders, each group sorted by MusicCategoryComparator. Each group is inserted
	 * at index 0, so the group added last ends up first. Only the main category, matched by name
	 * against server.mainmusiccat, gets the first two groups.
	 */
	public List getMusicCategories() {
		List catsList = new ArrayList();
		try {
			Map musicFolders = getMusicFolders(absoluteFile, urlroot);
			List catsList2 = new ArrayList();

			Iterator itr = musicFolders.values().iterator();
			while (itr.hasNext()) {
				MusicCategory mc = (MusicCategory) itr.next();
				if (mc.isCustomApp()) {
					catsList2.add(mc);
				} else {
					catsList.add(mc);
				}
			}
			Collections.sort(catsList, mCatComparator);
			Collections.sort(catsList2, mCatComparator);

			catsList.addAll(0, catsList2);

			if (server.mainmusiccat.getName().equals(getName())) {
				HashMap wfCats = getWFCategories();
				List catsList3 = new ArrayList();
				itr = wfCats.values().iterator();
				while (itr.hasNext()) {
					catsList3.add(itr.next());
				}
				Collections.sort(catsList3, mCatComparator);
				catsList.addAll(0, catsList3);

				HashMap aviMSHsmp = getUPnPAVMediaServers();
				List catsList4 = new ArrayList();
				itr = aviMSHsmp.values().iterator();
				while (itr.hasNext()) {
					catsList4.add(itr.next());
				}
				Collections.sort(catsList4, mCatComparator);
				catsList.addAll(0, catsList4);
			}
		} catch (Exception e) {
		}
		return catsList;
	}

	/**
	 * Builds exactly the same list and order as getMusicCategories.
	 */
	public List getSortedMusicCategories() {
		List catsList = new ArrayList();
		try {
			Map musicFolders = getMusicFolders(absoluteFile, urlroot);			
			List catsList2 = new ArrayList();

			Iterator itr = musicFolders.values().iterator();
			while (itr.hasNext()) {
				MusicCategory mc = (MusicCategory) itr.next();
				if (mc.isCustomApp()) {
					catsList2.add(mc);
				} else {
					catsList.add(mc);
				}
			}
			Collections.sort(catsList, mCatComparator);
			Collections.sort(catsList2, mCatComparator);

			catsList.addAll(0, catsList2);

			if (server.mainmusiccat.getName().equals(getName())) {
				HashMap wfCats = getWFCategories();
				List catsList3 = new ArrayList();
				itr = wfCats.values().iterator();
				while (itr.hasNext()) {
					catsList3.add(itr.next());
				}
				Collections.sort(catsList3, mCatComparator);
				catsList.addAll(0, catsList3);

				HashMap aviMSHsmp = getUPnPAVMediaServers();
				List catsList4 = new ArrayList();
				itr = aviMSHsmp.values().iterator();
				while (itr.hasNext()) {
					catsList4.add(itr.next());
				}
				Collections.sort(catsList4, mCatComparator);
				catsList.addAll(0, catsList4);
			}
		} catch (Exception e) {
		}
		return catsList;
	}

	/**
	 * Returns parentCat only while the "parentcategory" attribute is non-empty. With an empty
	 * attribute it returns null even when a parent object was passed in.
	 */
	public MusicCategory getMusicCategoryParent() {
		if (((String) attrs.get("parentcategory")).equals("")) {
			return null;
		} else {
			return parentCat;
		}
	}

	/**
	 * searchOption 0 matches a name prefix, 1 a substring and 2 a suffix; any other value matches
	 * nothing. ignoreCase lowercases both the term and each name, and a null or empty term returns
	 * an empty list.
	 */
	public List findAlbums(boolean ignoreCase, String toBeFind, int searchOption) {
		List albums = new ArrayList();
		if (toBeFind != null && toBeFind.length() > 0) {
			if (ignoreCase) {
				toBeFind = toBeFind.toLowerCase();
			}
			
			Map allAlbums = server.getAlbums();
			List list = new ArrayList();
			
			if (searchOption == 1) {
				Iterator itr = allAlbums.values().iterator();
				while (itr.hasNext()) {
					Album album = (Album) itr.next();
					String name = album.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.indexOf(toBeFind) >= 0) {
						list.add(album);
					}
				}
			} else if (searchOption == 0) {
				Iterator itr = allAlbums.values().iterator();
				while (itr.hasNext()) {
					Album album = (Album) itr.next();
					String name = album.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.startsWith(toBeFind)) {
						list.add(album);
					}
				}
			} else if (searchOption == 2) {
				Iterator itr = allAlbums.values().iterator();
				while (itr.hasNext()) {
					Album album = (Album) itr.next();
					String name = album.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.endsWith(toBeFind)) {
						list.add(album);
					}
				}
			}
			
			// Keeps an album if any of its tracks has a path, or for shortcuts a shortcut path,
			// starting with this folder's absolute path. The break adds each album at most once.
			// The test is a plain string prefix.
			if (list.size() > 0) {
				String absolutePath = absoluteFile.getAbsolutePath();
				int size = list.size();
				
				for (int i = 0; i < size; i++) {
					Album album = (Album) list.get(i);
					List musics = album.getMusics();
					
					int size2 = musics.size();
					for (int j = 0; j < size2; j++) {
						Music music = (Music) musics.get(j);
						if (music.getAbsolutePath().startsWith(absolutePath)) {
							albums.add(album);
							break;
						} else if (music.isShortcut()) {
							if (music.getShortcutPath().startsWith(absolutePath)) {
								albums.add(album);
								break;
							}
						}
					}
				}
			}
		}
		
		return albums;
	}
	
	/**
	 * Works like findAlbums: same option codes and folder-prefix test, applied to the server's
	 * artist index.
	 */
	public List findArtists(boolean ignoreCase, String toBeFind, int searchOption) {
		List artists = new ArrayList();
		if (toBeFind != null && toBeFind.length() > 0) {
			if (ignoreCase) {
				toBeFind = toBeFind.toLowerCase();
			}
			
			Map allArtists = server.getArtists();
			List list = new ArrayList();
			
			if (searchOption == 1) {
				Iterator itr = allArtists.values().iterator();
				while (itr.hasNext()) {
					Artist artist = (Artist) itr.next();
					String name = artist.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.indexOf(toBeFind) >= 0) {
						list.add(artist);
					}
				}
			} else if (searchOption == 0) {
				Iterator itr = allArtists.values().iterator();
				while (itr.hasNext()) {
					Artist artist = (Artist) itr.next();
					String name = artist.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.startsWith(toBeFind)) {
						list.add(artist);
					}
				}
			} else if (searchOption == 2) {
				Iterator itr = allArtists.values().iterator();
				while (itr.hasNext()) {
					Artist artist = (Artist) itr.next();
					String name = artist.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.endsWith(toBeFind)) {
						list.add(artist);
					}
				}
			}
			
			if (list.size() > 0) {
				String absolutePath = absoluteFile.getAbsolutePath();
				int size = list.size();
				
				for (int i = 0; i < size; i++) {
					Artist artist = (Artist) list.get(i);
					List musics = artist.getMusics();
					
					int size2 = musics.size();
					for (int j = 0; j < size2; j++) {
						Music music = (Music) musics.get(j);
						if (music.getAbsolutePath().startsWith(absolutePath)) {
							artists.add(artist);
							break;
						} else if (music.isShortcut()) {
							if (music.getShortcutPath().startsWith(absolutePath)) {
								artists.add(artist);
								break;
							}
						}
					}
				}
			}
		}
		
		return artists;
	}
	
	/**
	 * Works like findAlbums: same option codes and folder-prefix test, applied to the server's
	 * genre index.
	 */
	public List findGenres(boolean ignoreCase, String toBeFind, int searchOption) {
		List genres = new ArrayList();
		if (toBeFind != null && toBeFind.length() > 0) {
			if (ignoreCase) {
				toBeFind = toBeFind.toLowerCase();
			}
			
			Map allGenres = server.getGenres();
			List list = new ArrayList();
			
			if (searchOption == 1) {
				Iterator itr = allGenres.values().iterator();
				while (itr.hasNext()) {
					Genre genre = (Genre) itr.next();
					String name = genre.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.indexOf(toBeFind) >= 0) {
						list.add(genre);
					}
				}
			} else if (searchOption == 0) {
				Iterator itr = allGenres.values().iterator();
				while (itr.hasNext()) {
					Genre genre = (Genre) itr.next();
					String name = genre.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.startsWith(toBeFind)) {
						list.add(genre);
					}
				}
			} else if (searchOption == 2) {
				Iterator itr = allGenres.values().iterator();
				while (itr.hasNext()) {
					Genre genre = (Genre) itr.next();
					String name = genre.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.endsWith(toBeFind)) {
						list.add(genre);
					}
				}
			}
			
			if (list.size() > 0) {
				String absolutePath = absoluteFile.getAbsolutePath();
				int size = list.size();
				
				for (int i = 0; i < size; i++) {
					Genre genre = (Genre) list.get(i);
					List musics = genre.getMusics();
					
					int size2 = musics.size();
					for (int j = 0; j < size2; j++) {
						Music music = (Music) musics.get(j);
						if (music.getAbsolutePath().startsWith(absolutePath)) {
							genres.add(genre);
							break;
						} else if (music.isShortcut()) {
							if (music.getShortcutPath().startsWith(absolutePath)) {
								genres.add(genre);
								break;
							}
						}
					}
				}
			}
		}
		
		return genres;
	}
	
	/**
	 * Matches a case-insensitive substring against titles, treating a null title as "". Duplicate
	 * IDs are removed only among this folder's own tracks; children's results are appended
	 * unchecked, then everything is sorted. A null term returns an empty list, while "" matches
	 * every title.
	 */
	public List findMusics(String toBeFind) {
		List list = new ArrayList();
		Set idSet = new HashSet();
		if (toBeFind != null) {
			String toBeFind1 = toBeFind.toLowerCase();

			List musicList = getMusics();
			Iterator itr = musicList.iterator();
			while (itr.hasNext()) {
				Music m = (Music) itr.next();

				String name = m.getTitle();
				name = name == null ? "" : name;
				name = name.toLowerCase();

				if (name.indexOf(toBeFind1) >= 0) {
					String id = m.getId();
					if (!idSet.contains(id)) {
						idSet.add(id);
						list.add(m);
					}
				}
			}
			// Clears only the copy returned by getMusics, not the cached musicAL.
			musicList.clear();

			List catList = getMusicCategories();
			itr = catList.iterator();
			while (itr.hasNext()) {
				MusicCategory mc = (MusicCategory) itr.next();
				list.addAll(mc.findMusics(toBeFind1));
			}

			Collections.sort(list, mComparator);
		}
		return list;
	}

	/**
	 * Like findMusics, but it skips watch-folder children and children named "genre", "artist" or
	 * "album". Exceptions are printed and the partial list is kept.
	 */
	public List findMusicsByTitle(String toBeFind) {
		List list = new ArrayList();
		Set idSet = new HashSet();
		if (toBeFind != null) {
			String toBeFind1 = toBeFind.toLowerCase();

			List musicList = getMusics();
			try {
				Iterator itr = musicList.iterator();
				while (itr.hasNext()) {
					Music m = (Music) itr.next();

					String name = m.getTitle();
					name = name == null ? "" : name;
					name = name.toLowerCase();

					if (name.indexOf(toBeFind1) >= 0) {
						String id = m.getId();
						if (!idSet.contains(id)) {
							idSet.add(id);
							list.add(m);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			musicList.clear();

			List catList = getMusicCategories();
			try {
				Iterator itr = catList.iterator();
				while (itr.hasNext()) {
					MusicCategory mc = (MusicCategory) itr.next();
					if (!mc.isWatchFolder() && !mc.getName().equals("genre") && !mc.getName().equals("artist") && !mc.getName().equals("album")) {
						list.addAll(mc.findMusicsByTitle(toBeFind1));
					}
				}
				Collections.sort(list, mComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * Reads the unsorted cache directly, walking it in reverse. Option codes are as in findAlbums,
	 * and null titles never match. Children are searched with the same exclusions as the
	 * one-argument form, then the whole list is sorted and reindexed.
	 */
	public List findMusicsByTitle(boolean ignoreCase, String toBeFind, int searchOption) {
		List list = new ArrayList();
		if (toBeFind != null && toBeFind.length() != 0) {
			if (ignoreCase) {
				toBeFind = toBeFind.toLowerCase();
			}
			
			try {
				List musicList = getMusicFiles(absoluteFile, urlroot);
				if (searchOption == 1) {
					for (int i = musicList.size() - 1; i >= 0; i--) {
						Music music = (Music) musicList.get(i);
						String title = music.getTitle();
						if (ignoreCase && title != null) {
							title = title.toLowerCase();
						}
						
						if (title != null) {
							if (title.indexOf(toBeFind) >= 0) {
								list.add(music);
							}
						}
					}
				} else if (searchOption == 0) {
					for (int i = musicList.size() - 1; i >= 0; i--) {
						Music music = (Music) musicList.get(i);
						String title = music.getTitle();
						if (ignoreCase && title != null) {
							title = title.toLowerCase();
						}
						
						if (title != null) {
							if (title.startsWith(toBeFind)) {
								list.add(music);
							}
						}
					}
				} else if (searchOption == 2) {
					for (int i = musicList.size() - 1; i >= 0; i--) {
						Music music = (Music) musicList.get(i);
						String title = music.getTitle();
						if (ignoreCase && title != null) {
							title = title.toLowerCase();
						}
						
						if (title != null) {
							if (title.endsWith(toBeFind)) {
								list.add(music);
							}
						}
					}
				}

				musicList.clear();
				List catList = getMusicCategories();
				try {
					Iterator itr = catList.iterator();
					while (itr.hasNext()) {
						MusicCategory mc = (MusicCategory) itr.next();
						if (!mc.isWatchFolder() && !mc.getName().equals("genre") && !mc.getName().equals("artist") && !mc.getName().equals("album")) {
							list.addAll(mc.findMusicsByTitle(ignoreCase, toBeFind, searchOption));
						}
					}
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
						log.error("[findMusicsByTitle()]", e);
					}
				}

				Collections.sort(list, mComparator);

				int size = list.size();
				for (int i = 0; i < size; i++) {
					Music music = (Music) list.get(i);
					music.setIndex(i);
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[findMusics()]", e);
				}
			}
		}
		
		return list;
	}

	/**
	 * Every track of each artist whose name contains the term, ignoring case, is returned when it
	 * lies under this folder by path or shortcut path. Results are not sorted or deduplicated, and
	 * a null or empty term returns an empty list.
	 */
	public List findMusicsByArtist(String toBeFind) {
		List list = new ArrayList();
		if (toBeFind != null && toBeFind.length() > 0) {
			String toBeFind1 = toBeFind.toLowerCase();

			Map allArtists = server.getArtists();
			List artists = new ArrayList();

			Iterator itr = allArtists.values().iterator();
			while (itr.hasNext()) {
				Artist artist = (Artist) itr.next();
				String name = artist.getName();
				name = name.toLowerCase();

				if (name.indexOf(toBeFind1) >= 0) {
					artists.add(artist);
				}
			}

			if (artists.size() > 0) {
				String absolutePath = absoluteFile.getAbsolutePath();
				int size = artists.size();
				for (int i = 0; i < size; i++) {
					Artist artist = (Artist) artists.get(i);
					List musics = artist.getMusics();

					int size2 = musics.size();
					for (int j = 0; j < size2; j++) {
						Music m = (Music) musics.get(j);
						if (m.getAbsolutePath().startsWith(absolutePath)) {
							list.add(m);
						} else if (m.isShortcut()) {
							if (m.getShortcutPath().startsWith(absolutePath)) {
								list.add(m);
							}
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * Same as the one-argument form, but with findAlbums' option codes and optional case folding.
	 */
	public List findMusicsByArtist(boolean ignoreCase, String toBeFind, int searchOption) {
		List list = new ArrayList();
		if (toBeFind != null && toBeFind.length() > 0) {
			if (ignoreCase) {
				toBeFind = toBeFind.toLowerCase();
			}
			
			Map allArtists = server.getArtists();
			List artists = new ArrayList();

			if (searchOption == 1) {
				Iterator itr = allArtists.values().iterator();
				while (itr.hasNext()) {
					Artist artist = (Artist) itr.next();
					String name = artist.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.indexOf(toBeFind) >= 0) {
						artists.add(artist);
					}
				}
			} else if (searchOption == 0) {
				Iterator itr = allArtists.values().iterator();
				while (itr.hasNext()) {
					Artist artist = (Artist) itr.next();
					String name = artist.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.startsWith(toBeFind)) {
						artists.add(artist);
					}
				}
			} else if (searchOption == 2) {
				Iterator itr = allArtists.values().iterator();
				while (itr.hasNext()) {
					Artist artist = (Artist) itr.next();
					String name = artist.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.endsWith(toBeFind)) {
						artists.add(artist);
					}
				}
			}

			if (artists.size() > 0) {
				String absolutePath = absoluteFile.getAbsolutePath();
				int size = artists.size();
				for (int i = 0; i < size; i++) {
					Artist artist = (Artist) artists.get(i);
					List musics = artist.getMusics();

					int size2 = musics.size();
					for (int j = 0; j < size2; j++) {
						Music m = (Music) musics.get(j);
						if (m.getAbsolutePath().startsWith(absolutePath)) {
							list.add(m);
						} else if (m.isShortcut()) {
							if (m.getShortcutPath().startsWith(absolutePath)) {
								list.add(m);
							}
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * Album counterpart of findMusicsByArtist(String): case-insensitive substring, folder-prefix
	 * filter, no sorting.
	 */
	public List findMusicsByAlbum(String toBeFind) {
		List list = new ArrayList();
		if (toBeFind != null && toBeFind.length() > 0) {
			String toBeFind1 = toBeFind.toLowerCase();

			Map allAlbums = server.getAlbums();
			List albums = new ArrayList();

			Iterator itr = allAlbums.values().iterator();
			while (itr.hasNext()) {
				Album album = (Album) itr.next();
				String name = album.getName();
				name = name.toLowerCase();

				if (name.indexOf(toBeFind1) >= 0) {
					albums.add(album);
				}
			}

			if (albums.size() > 0) {
				String absolutePath = absoluteFile.getAbsolutePath();
				int size = albums.size();
				for (int i = 0; i < size; i++) {
					Album album = (Album) albums.get(i);
					List musics = album.getMusics();

					int size2 = musics.size();
					for (int j = 0; j < size2; j++) {
						Music m = (Music) musics.get(j);
						if (m.getAbsolutePath().startsWith(absolutePath)) {
							list.add(m);
						} else if (m.isShortcut()) {
							if (m.getShortcutPath().startsWith(absolutePath)) {
								list.add(m);
							}
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Album counterpart of findMusicsByArtist with search options.
	 */
	public List findMusicsByAlbum(boolean ignoreCase, String toBeFind, int searchOption) {
		List list = new ArrayList();
		if (toBeFind != null && toBeFind.length() > 0) {
			if (ignoreCase) {
				toBeFind = toBeFind.toLowerCase();
			}
			
			Map allAlbums = server.getAlbums();
			List albums = new ArrayList();

			if (searchOption == 1) {
				Iterator itr = allAlbums.values().iterator();
				while (itr.hasNext()) {
					Album album = (Album) itr.next();
					String name = album.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.indexOf(toBeFind) >= 0) {
						albums.add(album);
					}
				}
			} else if (searchOption == 0) {
				Iterator itr = allAlbums.values().iterator();
				while (itr.hasNext()) {
					Album album = (Album) itr.next();
					String name = album.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.startsWith(toBeFind)) {
						albums.add(album);
					}
				}
			} else if (searchOption == 2) {
				Iterator itr = allAlbums.values().iterator();
				while (itr.hasNext()) {
					Album album = (Album) itr.next();
					String name = album.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.endsWith(toBeFind)) {
						albums.add(album);
					}
				}
			}

			if (albums.size() > 0) {
				String absolutePath = absoluteFile.getAbsolutePath();
				int size = albums.size();
				for (int i = 0; i < size; i++) {
					Album album = (Album) albums.get(i);
					List musics = album.getMusics();

					int size2 = musics.size();
					for (int j = 0; j < size2; j++) {
						Music m = (Music) musics.get(j);
						if (m.getAbsolutePath().startsWith(absolutePath)) {
							list.add(m);
						} else if (m.isShortcut()) {
							if (m.getShortcutPath().startsWith(absolutePath)) {
								list.add(m);
							}
						}
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Genre counterpart of findMusicsByArtist(String).
	 */
	public List findMusicsByGenre(String toBeFind) {
		List list = new ArrayList();
		if (toBeFind != null && toBeFind.length() > 0) {
			String toBeFind1 = toBeFind.toLowerCase();

			Map allGenres = server.getGenres();
			List genres = new ArrayList();

			Iterator itr = allGenres.values().iterator();
			while (itr.hasNext()) {
				Genre genre = (Genre) itr.next();
				String name = genre.getName();
				name = name.toLowerCase();

				if (name.indexOf(toBeFind1) >= 0) {
					genres.add(genre);
				}
			}

			if (genres.size() > 0) {
				String absolutePath = absoluteFile.getAbsolutePath();
				int size = genres.size();
				for (int i = 0; i < size; i++) {
					Genre genre = (Genre) genres.get(i);
					List musics = genre.getMusics();

					int size2 = musics.size();
					for (int j = 0; j < size2; j++) {
						Music m = (Music) musics.get(j);
						if (m.getAbsolutePath().startsWith(absolutePath)) {
							list.add(m);
						} else if (m.isShortcut()) {
							if (m.getShortcutPath().startsWith(absolutePath)) {
								list.add(m);
							}
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Genre counterpart of findMusicsByArtist with search options.
	 */
	public List findMusicsByGenre(boolean ignoreCase, String toBeFind, int searchOption) {
		List list = new ArrayList();
		if (toBeFind != null && toBeFind.length() > 0) {
			if (ignoreCase) {
				toBeFind = toBeFind.toLowerCase();
			}
			
			Map allGenres = server.getGenres();
			List genres = new ArrayList();

			if (searchOption == 1) {
				Iterator itr = allGenres.values().iterator();
				while (itr.hasNext()) {
					Genre genre = (Genre) itr.next();
					String name = genre.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.indexOf(toBeFind) >= 0) {
						genres.add(genre);
					}
				}
			} else if (searchOption == 0) {
				Iterator itr = allGenres.values().iterator();
				while (itr.hasNext()) {
					Genre genre = (Genre) itr.next();
					String name = genre.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.startsWith(toBeFind)) {
						genres.add(genre);
					}
				}
			} else if (searchOption == 2) {
				Iterator itr = allGenres.values().iterator();
				while (itr.hasNext()) {
					Genre genre = (Genre) itr.next();
					String name = genre.getName();
					if (ignoreCase) {
						name = name.toLowerCase();
					}
					
					if (name.endsWith(toBeFind)) {
						genres.add(genre);
					}
				}
			}

			if (genres.size() > 0) {
				String absolutePath = absoluteFile.getAbsolutePath();
				int size = genres.size();
				for (int i = 0; i < size; i++) {
					Genre genre = (Genre) genres.get(i);
					List musics = genre.getMusics();

					int size2 = musics.size();
					for (int j = 0; j < size2; j++) {
						Music m = (Music) musics.get(j);
						if (m.getAbsolutePath().startsWith(absolutePath)) {
							list.add(m);
						} else if (m.isShortcut()) {
							if (m.getShortcutPath().startsWith(absolutePath)) {
								list.add(m);
							}
						}
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Never returns null. It tries the server's global lookup first, then this folder's tracks (a
	 * null ID compares as ""), then children other than those named genre, artist or album. A
	 * child that finds nothing returns its own placeholder, so the ID check below keeps
	 * placeholders from being passed up.
	 */
	public Music findMusicByID(String musicID) {
		try {
			if (musicID != null) {
				Music music = server.getMusic(musicID);
				if (music != null) {
					return music;
				}

				List musicList = getMusics();
				Iterator itr = musicList.iterator();
				while (itr.hasNext()) {
					Music m = (Music) itr.next();
					String id = m.getId();
					id = (id == null ? "" : id);

					if (id.equals(musicID)) {
						return m;
					}
				}
				musicList.clear();

				List catList = getMusicCategories();
				itr = catList.iterator();
				while (itr.hasNext()) {
					MusicCategory mc = (MusicCategory) itr.next();
					if (!mc.getName().equals("genre") && !mc.getName().equals("artist") && !mc.getName().equals("album")) {
						Music m = mc.findMusicByID(musicID);
						if (m != null) {
							if (m.getId().equals(musicID)) {
								return m;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}

		// Placeholder track returned when the ID is null, not found, or a lookup throws. Its IDs
		// are empty and its album, artist and genre names use othersStr.
		HashMap values = new HashMap();
		values.put("name", "");
		values.put("nameid", "");
		values.put("musicid", "");
		values.put("title", "");
		values.put("extension", "");
		values.put("path", "");
		values.put("absolutepath", "");
		values.put("isshortcut", "");
		values.put("parentcategory", "");
		values.put("albumname", othersStr);
		values.put("albumid", "--");
		values.put("artist", "--");
		values.put("artistName", othersStr);
		values.put("year", "");
		values.put("genre", othersStr);
		values.put("genreid", "126");

		return new MusicWin(values, server);
	}

	/**
	 * Depth-first, pre-order: each child is followed immediately by all of its descendants.
	 */
	public List getAllMusicCategories() {
		List allCats = new ArrayList();
		
		List catList = getMusicCategories();
		int size = catList.size();
		for (int i = 0; i < size; i++) {
			MusicCategory mCategory = (MusicCategory) catList.get(i);
			allCats.add(mCategory);
			allCats.addAll(mCategory.getAllMusicCategories());
		}
		
		return allCats;
	}
	
	/**
	 * Checks for an exact name match among direct children first. It then descends only into
	 * children whose name is a prefix of catID. A child that finds nothing returns a placeholder
	 * named "", so the name check filters it out, and a match triggers a second identical lookup.
	 * It returns a new placeholder, never null, when nothing matches.
	 */
	public MusicCategory findMusicCategoryByID(String catID) {
		if (catID != null) {
			List catList = getMusicCategories();
			Iterator itr = catList.iterator();
			while (itr.hasNext()) {
				MusicCategory mc = (MusicCategory) itr.next();
				String id = mc.getName();
				id = (id == null ? "" : id);

				if (id.equals(catID)) {
					return mc;
				}
			}

			int size = catList.size();
			for (int i = 0; i < size; i++) {
				MusicCategory mc = (MusicCategory) catList.get(i);
				if (catID.startsWith(mc.getName())) {
					MusicCategory mc2 = mc.findMusicCategoryByID(catID);
					if (mc2 != null) {
						if (mc2.getName().equals(catID)) {
							return mc.findMusicCategoryByID(catID);
						}
					}
				}
			}
		}
		return new MusicCategoryWin();
	}

	/**
	 * Reads the configured watch folders as name-to-path pairs. Keys starting with "<extra-wf>"
	 * are always included; the others only while watch folders are enabled. Each path is
	 * reinterpreted with encodeString and then URL-decoded as UTF-16. An exception stops
	 * collection and keeps the entries gathered so far.
	 */
	private ArrayList getMusicPath() {
		ArrayList paths = new ArrayList();
		try {
			HashMap map = ConfigLoader.getConfig().getMusicWFPath();
			if (map != null && map.size() > 0) {
				Set set = map.keySet();
				Iterator itr = set.iterator();
				while (itr.hasNext()) {
					String key = (String) itr.next();
					String path = (String) map.get(key);

					HashMap hsmp = new HashMap();
					
					if (key.startsWith("<extra-wf>")) {
						String path2 = URLDecoder.decode(encodeString(path), "UTF-16");
						hsmp.put("name", key);
						hsmp.put("path", path2);
						// Entries whose path lacks this marker get a fixed display title, which
						// getWFCategories uses instead of the folder name.
						if (path2.indexOf("AVeL Link") < 0) {
							hsmp.put("extrawftitle", "Music@MediaSink");
						}
						paths.add(hsmp);
					} else {
						if (getWFEnabled()) {
							String path2 = URLDecoder.decode(encodeString(path), "UTF-16");
							hsmp.put("name", key);
							hsmp.put("path", path2);
							paths.add(hsmp);
						}
					}
				}
			}
		} catch (Exception e) {
		}

		if (paths.size() > 0) {
			// Orders entries by the last element of their path; a root path has an empty name and
			// sorts first.
			Collections.sort(paths, new Comparator() {
				public int compare(Object o1, Object o2) {
					HashMap hsmp1 = (HashMap) o1;
					HashMap hsmp2 = (HashMap) o2;

					File file1 = new File((String) hsmp1.get("path"));
					File file2 = new File((String) hsmp2.get("path"));

					String name1 = file1.getName();
					String name2 = file2.getName();

					name1 = name1 == null ? "" : name1;
					name2 = name2 == null ? "" : name2;

					return name1.compareTo(name2);
				}
			});
		}

		return paths;
	}

	/**
	 * Treats any configuration failure as disabled.
	 */
	private boolean getWFEnabled() {
		try {
			return ConfigLoader.getConfig().getMusicWFEnabled();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * If the server's init has not finished, this blocks the caller, polling every 2 seconds, and
	 * skips the timestamp check on that call. Otherwise a changed folder timestamp prunes, reruns
	 * init and refreshes watch folders. Either way it returns a fresh copy of the cache as it
	 * stands afterwards.
	 */
	private ArrayList getMusicFiles(File dir, String dirPath) {
		ArrayList files = new ArrayList();
		
		try {
			if (!MusicServerWin.routine.isInitTaskFinish()) {
				while (!MusicServerWin.routine.isInitTaskFinish()) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) { }
				}
			} else {
				if (lastModified != dir.lastModified()) {
					lastModified = dir.lastModified();
					clean();

					MusicServerWin.routine.runInit();
					server.refreshWF(false);
				}
			}
		} catch (Exception e) {
		}
		
		files.addAll(musicAL);
		return files;
	}

	/**
	 * Same wait and rescan as getMusicFiles, except clean also runs when the timestamp is
	 * unchanged, so deleted subfolders disappear on every listing. It returns a new map, so
	 * callers can change it freely.
	 */
	private Map getMusicFolders(File dir, String dirPath) {
		HashMap map = new HashMap();
		try {
			if (!MusicServerWin.routine.isInitTaskFinish()) {
				while (!MusicServerWin.routine.isInitTaskFinish()) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) { }
				}
			} else {
				if (lastModified != dir.lastModified()) {
					lastModified = dir.lastModified();
					clean();

					MusicServerWin.routine.runInit();
					server.refreshWF(false);
				} else {
					clean();
				}
			}
		} catch (Exception e) {
		}

		map.putAll(musicCatHsmp);
		return map;
	}

	/**
	 * Keeps the tracks whose file still exists. Each missing one is removed from its album, genre
	 * and artist in the server's indexes and from the duplicate map. Subcategories are then kept
	 * only if their folder exists. Both collections are rebuilt in place so existing references
	 * see the result.
	 */
	private void clean() {
		try {
			ArrayList tempAL = new ArrayList();
			
			int size = musicAL.size();
			for (int i = 0; i < size; i++) {
				Music m = (Music) musicAL.get(i);
				if (m.getMusicFile().exists()) {
					tempAL.add(m);
				} else {
					Album album = server.getAlbum(m.getAlbumID());
					if (album != null) {
						album.removeMusic(m.getId());
					}
					
					Genre garn = server.getGenre(m.getGenreID());
					if (garn != null) {
						garn.removeMusic(m.getId());
					}
					
					Artist artist = server.getArtist(m.getArtistID());
					if (artist != null) {
						artist.removeMusic(m.getId());
					}
					
					tempMusic.remove(m.get("nameid"));
				}
			}
			
			musicAL.clear();
			musicAL.addAll(tempAL);

			
			HashMap tempHsmp = new HashMap();
			
			Collection set = musicCatHsmp.values();
			Iterator itr = set.iterator();
			while (itr.hasNext()) {
				MusicCategory mCategory = (MusicCategory) itr.next();
				if (new File(mCategory.getAbsolutePath()).exists()) {
					tempHsmp.put(mCategory.getName(), mCategory);
				}
			}
			
			musicCatHsmp.clear();
			musicCatHsmp.putAll(tempHsmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a watch-folder category for each configured path, only for the main category.
	 * Tomcat's music contexts are refreshed first so the lookup below sees current context paths.
	 */
	private HashMap getWFCategories() {
		HashMap musicWFHsmp = new HashMap();
		if (server.mainmusiccat.getName().equals(getName())) {
			try {
				ArrayList WFPathAL = getMusicPath();
				int size = WFPathAL.size();
				if (size > 0) {
					TomcatServer.getInstance().refreshMusicWF();

					for (int i = 0; i < size; i++) {
						HashMap hsmp = (HashMap) WFPathAL.get(i);
						String name = (String) hsmp.get("name");
						String path = (String) hsmp.get("path");
						File file = new File(path);

						String extraTitle = null;
						if (hsmp.containsKey("extrawftitle")) {
							extraTitle = (String) hsmp.get("extrawftitle");
						}

						// A drive root has no parent and an empty getName, so its absolute path is
						// used instead.
						String displayname = file.getName();
						if (file.getParentFile() == null) {
							displayname = file.getAbsolutePath();
						}

						String urlName = displayname;
						try {
							urlName = URLEncoder.encode(urlName, "UTF-8");

							String nameStr = "";
							for (int j = 0; j < urlName.length(); j++) {
								if (urlName.charAt(j) == '+') {
									nameStr += "%20";
								} else {
									nameStr += urlName.charAt(j);
								}
							}

							urlName = nameStr;
						} catch (Exception e) {
							e.printStackTrace();
						}

						String wfPath = "";
						HashMap musicContextPath = TomcatServer.getInstance().getMusicContext();
						Set musicContextSet = musicContextPath.keySet();
						Iterator itr = musicContextSet.iterator();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							// A watch folder is served only when a context is registered under its
							// config name and the path is an existing directory. Otherwise it is
							// left out of the result.
							if (name.equals(key)) {
								wfPath = (String) musicContextPath.get(key);
								break;
							}
						}

						if (!wfPath.equals("") && file.isDirectory()) {
							String displayTitle = "";

							// The title comes from the configured title if present, else the
							// system display name for a drive root (falling back to its path),
							// else the folder name.
							if (extraTitle == null) {
								if (file.getParentFile() == null) {
									FileSystemView fsv = FileSystemView.getFileSystemView();
									try {
										displayTitle = fsv.getSystemDisplayName(file);
									} catch (Exception e) {
										displayTitle = file.getAbsolutePath();
									}
								} else {
									displayTitle = file.getName();
								}
							} else {
								displayTitle = extraTitle;
							}

							HashMap categories = new HashMap();
							// The category name is the context path without its first character; a
							// context "/wf1" gives "wf1". This name is also the map key.
							categories.put("name", wfPath.substring(1));
							categories.put("title", displayTitle);
							categories.put("absolutepath", file.getAbsolutePath());
							categories.put("isplaylist", "false");
							categories.put("iswatchfolder", "true");
							categories.put("isshortcut", "false");
							categories.put("parentcategory", "");

							MusicCategoryWinWF create = new MusicCategoryWinWF(wfPath.substring(1), mFilter, categories, null, server);
							musicWFHsmp.put(wfPath.substring(1), create);
						}
					}
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[getWFCategories()]", e);
				}
			}
		}
		return musicWFHsmp;
	}

	/**
	 * Creates one category per UPnP AV media server, keyed by server ID. Servers whose name starts
	 * with the prefix below get MusicCategoryRhapsody, all others MusicCategoryUPnPAV.
	 */
	private HashMap getUPnPAVMediaServers() {
		HashMap hsmp = new HashMap();
		
		List aviAllMS = UPnPAVServer.getInstance().getMediaServers();
		int size = aviAllMS.size();
		for (int i = 0; i < size; i++) {
			MediaServer uPnPAVMS = (MediaServer) aviAllMS.get(i);
			
			if (uPnPAVMS.getName().startsWith("Rhapsody")) {
				MusicCategoryRhapsody mcr = new MusicCategoryRhapsody(uPnPAVMS, server);
				hsmp.put(uPnPAVMS.getID(), mcr);
			} else {
				MusicCategoryUPnPAV mcu = new MusicCategoryUPnPAV(uPnPAVMS, server);
				hsmp.put(uPnPAVMS.getID(), mcu);
			}
		}
		
		return hsmp;
	}

	/**
	 * Accepts only a file whose name equals the given one exactly, case included, or "index.html"
	 * when no name was given.
	 */
	class CustomPageFilter implements FilenameFilter {
		String _file;

		public CustomPageFilter() {
			super();
		}

		public CustomPageFilter(String file) {
			super();
			this._file = file;
		}

		public boolean accept(File dir, String name) {
			if (_file == null) {
				if (name.equals("index.html")) {
					return true;
				} else {
					return false;
				}
			} else {
				if (name.equals(_file)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Turns the string into ISO-8859-1 bytes and decodes them with encodeType, so text read byte
	 * for byte as Latin-1 gets its intended characters. Characters outside Latin-1 become '?' in
	 * getBytes. On failure the input is returned unchanged.
	 */
	private String encodeString(String oriStr) {
		String newStr = oriStr;
		try {
			byte[] buf = oriStr.getBytes("iso-8859-1");
			newStr = new String(buf, encodeType);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[encodeString(String string)]", e);
			}
		}

		return newStr;
	}
}
