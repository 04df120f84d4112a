/*
 * Represents one directory in a music library tree: it holds the directory's tracks and its child
 * categories, which are filled from outside through addMusic and addMusicCategory. Listings,
 * lookups and title searches go through getMusicFiles and getMusicFolders, which first wait for
 * the shared init routine in MusicServerUnix. When the directory's modification time has changed,
 * they prune vanished entries, rerun init and refresh the watch folders, then return copies of the
 * cached collections. The album, artist and genre searches instead filter the server-wide indexes
 * and keep entries with a track under this directory's path. When this category is the server's
 * main category, its child listing also puts watch-folder categories and UPnP AV media-server
 * categories in front of the plain folders.
 */
package cyranex.music.unix;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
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
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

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

/**
 * A folder-backed MusicCategory whose contents come from the caches below, not from reading the
 * directory at call time.
 */
public class MusicCategoryUnix extends MusicCategory {
	private static Log log = LogFactory.getLog(MusicCategoryUnix.class);

	/**
	 * Only handed on to the watch-folder categories built in getWFCategories.
	 */
	private MusicFilter mFilter;

	/**
	 * String attributes keyed by name, title, absolutepath, isplaylist, iswatchfolder, isshortcut
	 * and parentcategory. The flags are the strings "true" or "false" and are read by string
	 * comparison in isPlaylist, isShortcut and isWatchFolder.
	 */
	private Map attrs;

	/**
	 * Owner of the album, artist and genre indexes and of the ID lookup. Its mainmusiccat is
	 * compared by name to tell whether this is the main library category, and refreshWF is called
	 * after a rebuild.
	 */
	private MusicServerUnix server;

	/**
	 * The directory this category stands for. It stays null in the no-argument constructor, so
	 * getAbsolutePath guards it.
	 */
	private File absoluteFile;

	/**
	 * Returned by getMusicCategoryParent only while the parentcategory attribute is non-empty.
	 */
	private MusicCategoryUnix parentCat;

	private MusicComparator mComparator = new MusicComparator();

	private MusicCategoryComparator mCatComparator = new MusicCategoryComparator();

	private String urlroot = "music";

	/**
	 * Label given to the album, artist and genre of the placeholder track that findMusicByID
	 * returns. The constructors replace it with the re-decoded resource "Title.Others"; if that
	 * fails, "Others" stays.
	 */
	private String othersStr = "Others";

	/**
	 * Charset name from the resource "Encode.Type", used to re-decode text that was read as
	 * ISO-8859-1 bytes.
	 */
	private String encodeType;

	/**
	 * The directory timestamp seen at the last check. A mismatch in getMusicFiles or
	 * getMusicFolders triggers a rebuild.
	 */
	private long lastModified = 0;

	/**
	 * Tracks of this category in the order they were first added. Callers only ever receive copies
	 * of it.
	 */
	private ArrayList musicAL = new ArrayList();

	/**
	 * Maps nameid to Music so addMusic can skip duplicates. clean removes entries whose file is
	 * gone, so the two collections stay in step.
	 */
	private HashMap tempMusic = new HashMap();

	/**
	 * Child categories keyed by their getName value. Adding one with an existing name replaces the
	 * earlier one.
	 */
	private HashMap musicCatHsmp = new HashMap();

	/**
	 * Shared map received from the creator and kept by reference, like the map below.
	 */
	private Map mainMusicHsmp;

	private Map mainMusicIDHsmp;

	/**
	 * Builds an empty placeholder with no directory, server or parent. findMusicCategoryByID
	 * returns one of these when nothing matches, so callers get a category whose name is "" rather
	 * than null.
	 */
	public MusicCategoryUnix() {
		this.attrs = new HashMap();
		this.attrs.put("name", "");
		this.attrs.put("title", "");
		this.attrs.put("absolutepath", "");
		this.attrs.put("isplaylist", "false");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
		this.encodeType = MessageResourcesFactory.getMessageResources()
				.getMessage("Encode.Type");
	}

	/**
	 * Builds a category for a directory. The name attribute is the URL-encoded directory name and
	 * the title is the raw name.
	 */
	public MusicCategoryUnix(MusicFilter filter, File dir, MusicServerUnix server,
			Map mainMusicHsmp, Map mainMusicIDHsmp) {
		this.server = server;

		this.mFilter = filter;

		this.absoluteFile = dir;

		this.mainMusicHsmp = mainMusicHsmp;

		this.mainMusicIDHsmp = mainMusicIDHsmp;

		this.urlroot = "music";

		this.encodeType = MessageResourcesFactory.getMessageResources()
				.getMessage("Encode.Type");

		// Records the current timestamp so the first listing does not see a mismatch and rebuild
		// at once.
		lastModified = absoluteFile.lastModified();

		String name = dir.getName();
		String encodedName = name;

		// URLEncoder writes spaces as '+'. The loop turns each '+' into "%20" so the name works as
		// a URL path segment: "My Songs" becomes "My+Songs", then "My%20Songs". A real '+' in a
		// name is already encoded as "%2B" and is left alone.
		try {
			encodedName = URLEncoder.encode(encodedName, "UTF-8");

			String encodedString = "";

			for (int i = 0; i < encodedName.length(); i++) {
				if (encodedName.charAt(i) == '+') {
					encodedString += "%20";
				} else {
					encodedString += encodedName.charAt(i) + "";
				}
			}

			encodedName = encodedString;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log
						.error(
								"[MusicCategoryWin(MusicFilter filter, File dir, MusicServerWin server)]",
								e);
			}
		}

		this.attrs = new HashMap();
		this.attrs.put("name", encodedName);
		this.attrs.put("title", name);
		this.attrs.put("absolutepath", dir.getAbsolutePath());
		this.attrs.put("isplaylist", "false");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");

		// The resource text is turned back into bytes one character per byte (ISO-8859-1) and
		// decoded with encodeType. This recovers a value stored in the configured charset but read
		// as single-byte text.
		try {
			this.othersStr = new String(MessageResourcesFactory
					.getMessageResources().getMessage("Title.Others")
					.getBytes("iso-8859-1"), encodeType);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log
						.error(
								"[MusicCategoryWin(MusicFilter filter, File dir, MusicServerWin server)]",
								e);
			}
		}
	}

	/**
	 * Builds a category from a prepared attribute map, which is stored by reference and must hold
	 * absolutepath. Any exception in this block is swallowed, and the fields after the failing
	 * step stay unset. For example, a missing absolutepath leaves server and encodeType null.
	 */
	public MusicCategoryUnix(String urlroot, MusicFilter filter, Map attrs,
			MusicCategoryUnix parentCat, MusicServerUnix server, Map mainMusicHsmp,
			Map mainMusicIDHsmp) {
		try {
			this.urlroot = urlroot;

			this.mFilter = filter;

			this.attrs = attrs;

			this.parentCat = parentCat;

			this.mainMusicHsmp = mainMusicHsmp;

			this.mainMusicIDHsmp = mainMusicIDHsmp;

			this.absoluteFile = new File((String) attrs.get("absolutepath"));

			this.server = server;

			this.encodeType = MessageResourcesFactory.getMessageResources()
					.getMessage("Encode.Type");

			lastModified = absoluteFile.lastModified();
		} catch (Exception e) {
		}

		try {
			this.othersStr = new String(MessageResourcesFactory
					.getMessageResources().getMessage("Title.Others")
					.getBytes("iso-8859-1"), encodeType);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[MusicCategoryWin()]", e);
			}
		}
	}

	/**
	 * Adds a track unless one with the same nameid is already present. The first track added keeps
	 * its place, and later duplicates are dropped.
	 */
	public void addMusic(Music music) {
		if (!tempMusic.containsKey(music.get("nameid"))) {
			tempMusic.put(music.get("nameid"), music);
			musicAL.add(music);
		}
	}

	/**
	 * Keyed by getName, so a child with a duplicate name replaces the earlier one.
	 */
	public void addMusicCategory(MusicCategory musicCategory) {
		musicCatHsmp.put(musicCategory.getName(), musicCategory);
	}

	public boolean isPlaylist() {
		if (((String) this.attrs.get("isplaylist")).equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isShortcut() {
		if (((String) this.attrs.get("isshortcut")).equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isWatchFolder() {
		if (((String) this.attrs.get("iswatchfolder")).equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This category type reports false for this check and the four kinds that follow.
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
	 * Counts through getMusicCategories, so the main category also counts watch folders and media
	 * servers, and the call can trigger a refresh.
	 */
	public int getCategoryCount() {
		return getMusicCategories().size();
	}

	public String getName() {
		return (String) this.attrs.get("name");
	}

	public String getAbsolutePath() {
		return this.absoluteFile == null ? "" : this.absoluteFile
				.getAbsolutePath();
	}

	/**
	 * Returns the title attribute unless isCustomApp is true. In that case it reads
	 * xml/<language>.xml under the folder, falls back to the default-language file, and uses the
	 * title attribute of the first "custom" child of the root. Missing files or parse errors leave
	 * the attribute title in place.
	 */
	public String getTitle() {
		String title = (String) this.attrs.get("title");

		if (isCustomApp()) {
			try {
				File customXmlFile = new File(getAbsolutePath()
						+ File.separator + "xml" + File.separator
						+ ConfigLoader.getConfig().getLanguage().toLowerCase()
						+ ".xml");

				if (!customXmlFile.exists()) {
					customXmlFile = new File(getAbsolutePath() + File.separator
							+ "xml" + File.separator
							+ ConfigLoader.getConfig().getDefaultLanguage().toLowerCase() + ".xml");
				}

				if (customXmlFile.exists()) {
					try {
						SAXReader xmlReader = new SAXReader();
						Document xmlDocument = xmlReader.read(customXmlFile);
						Element root = xmlDocument.getRootElement();

						for (Iterator iter = root.elementIterator(); iter
								.hasNext();) {
							Element element = (Element) iter.next();

							if ("custom".equals(element.getName())) {
								title = element.attributeValue("title");
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}

		return title;
	}

	/**
	 * False here, so getTitle never takes its XML branch for this class.
	 */
	public boolean isCustomApp() {
		return false;
	}

	public String getPath() {
		return this.urlroot;
	}

	public Music getMusic(String id) {
		return findMusicByID(id);
	}

	/**
	 * Copies the cached tracks and sorts them with MusicComparator unless this is a playlist,
	 * which keeps insertion order. It then numbers them 0..n-1. setIndex changes the shared Music
	 * objects, so a track's index reflects the last list that included it. On any exception, the
	 * list built so far is returned.
	 */
	public List getMusics() {
		List musicList = new ArrayList();

		try {
			musicList = getMusicFiles(absoluteFile, this.urlroot);

			if (!isPlaylist()) {
				Collections.sort(musicList, mComparator);
			}

			for (int i = 0, max = musicList.size(); i < max; i++) {
				((Music) musicList.get(i)).setIndex(i);
			}
		} catch (Exception e) {
		}

		return musicList;
	}

	/**
	 * Own tracks come first, sorted as in getMusics. Then each plain subfolder's recursive list is
	 * appended, with the subfolders taken in MusicCategoryComparator order. Indices are then
	 * renumbered over the whole result: 3 own tracks get 0-2 and a first child's 2 tracks get 3-4.
	 * Watch folders and media servers are not included, because only getMusicFolders is consulted.
	 */
	public List getMusics(boolean recursive) {
		List musicList = new ArrayList();

		try {
			musicList = getMusicFiles(absoluteFile, this.urlroot);

			if (!isPlaylist()) {
				Collections.sort(musicList, mComparator);
			}

			if (recursive) {
				List musicCatList = new ArrayList();
				Iterator it = getMusicFolders(absoluteFile, this.urlroot)
						.values().iterator();

				while (it.hasNext()) {
					musicCatList.add(it.next());
				}

				Collections.sort(musicCatList, mCatComparator);

				for (int i = 0, max = musicCatList.size(); i < max; i++) {
					musicList.addAll(((MusicCategory) musicCatList.get(i)).getMusics(recursive));
				}
			}

			for (int i = 0, max = musicList.size(); i < max; i++) {
				((Music) musicList.get(i)).setIndex(i);
			}
		} catch (Exception e) {
		}

		return musicList;
	}

	/**
	 * Sorts even for playlists, unlike getMusics, and renumbers the indices afterwards.
	 */
	public List getSortedMusics() {
		List musicList = this.getMusics();

		Collections.sort(musicList, mComparator);

		for (int i = 0, max = musicList.size(); i < max; i++) {
			((Music) musicList.get(i)).setIndex(i);
		}

		return musicList;
	}

	/**
	 * Shuffles the list from getMusics without renumbering, so each track keeps the index
	 * getMusics just gave it.
	 */
	public List getRandomMusics() {
		List musicList=this.getMusics();

		Collections.shuffle(musicList);

		return musicList;
	}

	/**
	 * Each child's list is already shuffled on its own and then shuffled again as part of the
	 * whole. The children are not sorted first, since the order is random anyway. Indices are
	 * renumbered after the final shuffle.
	 */
	public List getRandomMusics(boolean recursive) {
		List musicList = new ArrayList();

		try {
			musicList = getMusicFiles(absoluteFile, this.urlroot);

			if (recursive) {
				List musicCatList = new ArrayList();
				Iterator it = getMusicFolders(absoluteFile, this.urlroot)
						.values().iterator();

				while (it.hasNext()) {
					musicCatList.add(it.next());
				}

				for (int i = 0, max = musicCatList.size(); i < max; i++) {
					musicList.addAll(((MusicCategory) musicCatList.get(i)).getRandomMusics(recursive));
				}
			}

			Collections.shuffle(musicList);

			for (int i = 0, max = musicList.size(); i < max; i++) {
				((Music) musicList.get(i)).setIndex(i);
			}
		} catch (Exception e) {
		}

		return musicList;
	}

	/**
	 * Looks only among the plain subfolders, after the usual refresh check. It returns null for an
	 * unknown name or for a watch-folder or media-server name.
	 */
	public MusicCategory getMusicCategory(String name) {
		return (MusicCategory) getMusicFolders(absoluteFile, this.urlroot).get(name);
	}

	/**
	 * Plain subfolders are sorted first. For the main category, the sorted watch folders are
	 * inserted at the front, and then the sorted media servers are inserted before them. The final
	 * order is media servers, watch folders, then folders. An exception returns whatever was
	 * gathered so far.
	 */
	public List getMusicCategories() {
		List musicCatList = new ArrayList();

		try {
			Iterator it = getMusicFolders(absoluteFile, this.urlroot).values()
					.iterator();

			while (it.hasNext()) {
				musicCatList.add(it.next());
			}

			Collections.sort(musicCatList, mCatComparator);

			// Only for main media library
			if (server.mainmusiccat.getName().equals(getName())) {
				HashMap musicCatHsmp = getWFCategories();
				List entryList = new ArrayList();
				it = musicCatHsmp.values().iterator();

				while (it.hasNext()) {
					entryList.add(it.next());
				}

				Collections.sort(entryList, mCatComparator);

				musicCatList.addAll(0, entryList);

				musicCatHsmp = getUPnPAVMediaServers();
				entryList = new ArrayList();
				it = musicCatHsmp.values().iterator();

				while (it.hasNext()) {
					entryList.add(it.next());
				}

				Collections.sort(entryList, mCatComparator);

				musicCatList.addAll(0, entryList);
			}
		} catch (Exception e) {
		}

		return musicCatList;
	}

	/**
	 * Builds the same list, in the same order, as getMusicCategories.
	 */
	public List getSortedMusicCategories() {
		List musicCatList = new ArrayList();

		try {
			Iterator it = getMusicFolders(absoluteFile, this.urlroot).values()
					.iterator();

			while (it.hasNext()) {
				musicCatList.add(it.next());
			}

			Collections.sort(musicCatList, mCatComparator);

			// Only for main media library
			if (server.mainmusiccat.getName().equals(getName())) {
				HashMap musicCatHsmp = getWFCategories();
				List entryList = new ArrayList();
				it = musicCatHsmp.values().iterator();

				while (it.hasNext()) {
					entryList.add(it.next());
				}

				Collections.sort(entryList, mCatComparator);

				musicCatList.addAll(0, entryList);

				musicCatHsmp = getUPnPAVMediaServers();
				entryList = new ArrayList();
				it = musicCatHsmp.values().iterator();

				while (it.hasNext()) {
					entryList.add(it.next());
				}

				Collections.sort(entryList, mCatComparator);

				musicCatList.addAll(0, entryList);
			}
		} catch (Exception e) {
		}

		return musicCatList;
	}

	/**
	 * Returns null whenever the parentcategory attribute is empty, even if parentCat was given.
	 */
	public MusicCategory getMusicCategoryParent() {
		if (((String) this.attrs.get("parentcategory")).equals("")) {
			return null;
		} else {
			return this.parentCat;
		}
	}

	/**
	 * Type 1 matches names that contain the keyword, 0 names that start with it and 2 names that
	 * end with it. Any other type returns an empty list. The keyword and the names are lowercased
	 * only when blnIgnoreCase is set.
	 */
	public List findAlbums(boolean blnIgnoreCase, String keyword, int type) {
		List albumList = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			if (blnIgnoreCase) {
				keyword = keyword.toLowerCase();
			}

			Map albumMap = server.getAlbums();
			List entryList = new ArrayList();

			// type: 1 = contains, 0 = starts with, 2 = ends with
			if (type == 1) {
				Iterator it = albumMap.values().iterator();

				while (it.hasNext()) {
					Album album = (Album) it.next();
					String albumName = album.getName();

					if (blnIgnoreCase) {
						albumName = albumName.toLowerCase();
					}

					if (albumName.indexOf(keyword) >= 0) {
						entryList.add(album);
					}
				}
			} else if (type == 0) {
				Iterator it = albumMap.values().iterator();

				while (it.hasNext()) {
					Album album = (Album) it.next();
					String albumName = album.getName();

					if (blnIgnoreCase) {
						albumName = albumName.toLowerCase();
					}

					if (albumName.startsWith(keyword)) {
						entryList.add(album);
					}
				}
			} else if (type == 2) {
				Iterator it = albumMap.values().iterator();

				while (it.hasNext()) {
					Album album = (Album) it.next();
					String albumName = album.getName();

					if (blnIgnoreCase) {
						albumName = albumName.toLowerCase();
					}

					if (albumName.endsWith(keyword)) {
						entryList.add(album);
					}
				}
			}

			// An album is kept if one of its tracks has an absolute path starting with this
			// folder's path, or is a shortcut whose shortcut path starts with it. The break makes
			// sure each album is added at most once. The test is a plain string prefix, so a
			// folder /a/b also matches tracks under /a/bc.
			if (entryList.size() > 0) {
				String absolutePath = this.absoluteFile.getAbsolutePath();

				for (int i = 0, maxAlbum = entryList.size(); i < maxAlbum; i++) {
					Album album = (Album) entryList.get(i);
					List musicList = album.getMusics();

					for (int j = 0, maxMusic = musicList.size(); j < maxMusic; j++) {
						Music music = (Music) musicList.get(j);

						if (music.getAbsolutePath().startsWith(absolutePath)) {
							albumList.add(album);
							break;
						} else {
							if (music.isShortcut()) {
								if (music.getShortcutPath()
										.startsWith(absolutePath)) {
									albumList.add(album);
									break;
								}
							}
						}
					}
				}
			}
		}

		return albumList;
	}

	/**
	 * Same matching and path filter as findAlbums, applied to the server's artist index.
	 */
	public List findArtists(boolean blnIgnoreCase, String keyword, int type) {
		List artistList = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			if (blnIgnoreCase) {
				keyword = keyword.toLowerCase();
			}

			Map artistMap = server.getArtists();
			List entryList = new ArrayList();

			// type: 1 = contains, 0 = starts with, 2 = ends with
			if (type == 1) {
				Iterator it = artistMap.values().iterator();

				while (it.hasNext()) {
					Artist artist = (Artist) it.next();
					String artistName = artist.getName();

					if (blnIgnoreCase) {
						artistName = artistName.toLowerCase();
					}

					if (artistName.indexOf(keyword) >= 0) {
						entryList.add(artist);
					}
				}
			} else if (type == 0) {
				Iterator it = artistMap.values().iterator();

				while (it.hasNext()) {
					Artist artist = (Artist) it.next();
					String artistName = artist.getName();

					if (blnIgnoreCase) {
						artistName = artistName.toLowerCase();
					}

					if (artistName.startsWith(keyword)) {
						entryList.add(artist);
					}
				}
			} else if (type == 2) {
				Iterator it = artistMap.values().iterator();

				while (it.hasNext()) {
					Artist artist = (Artist) it.next();
					String artistName = artist.getName();

					if (blnIgnoreCase) {
						artistName = artistName.toLowerCase();
					}

					if (artistName.endsWith(keyword)) {
						entryList.add(artist);
					}
				}
			}

			if (entryList.size() > 0) {
				String absolutePath = this.absoluteFile.getAbsolutePath();

				for (int i = 0, max = entryList.size(); i < max; i++) {
					Artist artist = (Artist) entryList.get(i);
					List musicList = artist.getMusics();

					for (int j = 0, maxMusic = musicList.size(); j < maxMusic; j++) {
						Music music = (Music) musicList.get(j);

						if (music.getAbsolutePath().startsWith(absolutePath)) {
							artistList.add(artist);
							break;
						} else {
							if (music.isShortcut()) {
								if (music.getShortcutPath()
										.startsWith(absolutePath)) {
									artistList.add(artist);
									break;
								}
							}
						}
					}
				}
			}
		}

		return artistList;
	}

	/**
	 * Same matching and path filter as findAlbums, applied to the server's genre index.
	 */
	public List findGenres(boolean blnIgnoreCase, String keyword, int type) {
		List genreList = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			if (blnIgnoreCase) {
				keyword = keyword.toLowerCase();
			}

			Map genreMap = server.getGenres();
			List entryList = new ArrayList();

			// type: 1 = contains, 0 = starts with, 2 = ends with
			if (type == 1) {
				Iterator it = genreMap.values().iterator();

				while (it.hasNext()) {
					Genre genre = (Genre) it.next();
					String genreName = genre.getName();

					if (blnIgnoreCase) {
						genreName = genreName.toLowerCase();
					}

					if (genreName.indexOf(keyword) >= 0) {
						entryList.add(genre);
					}
				}
			} else if (type == 0) {
				Iterator it = genreMap.values().iterator();

				while (it.hasNext()) {
					Genre genre = (Genre) it.next();
					String genreName = genre.getName();

					if (blnIgnoreCase) {
						genreName = genreName.toLowerCase();
					}

					if (genreName.startsWith(keyword)) {
						entryList.add(genre);
					}
				}
			} else if (type == 2) {
				Iterator it = genreMap.values().iterator();

				while (it.hasNext()) {
					Genre genre = (Genre) it.next();
					String genreName = genre.getName();

					if (blnIgnoreCase) {
						genreName = genreName.toLowerCase();
					}

					if (genreName.endsWith(keyword)) {
						entryList.add(genre);
					}
				}
			}

			if (entryList.size() > 0) {
				String absolutePath = this.absoluteFile.getAbsolutePath();

				for (int i = 0, max = entryList.size(); i < max; i++) {
					Genre genre = (Genre) entryList.get(i);
					List musicList = genre.getMusics();

					for (int j = 0, maxMusic = musicList.size(); j < maxMusic; j++) {
						Music music = (Music) musicList.get(j);

						if (music.getAbsolutePath().startsWith(absolutePath)) {
							genreList.add(genre);
							break;
						} else {
							if (music.isShortcut()) {
								if (music.getShortcutPath()
										.startsWith(absolutePath)) {
									genreList.add(genre);
									break;
								}
							}
						}
					}
				}
			}
		}

		return genreList;
	}

	/**
	 * Matches titles case-insensitively by substring, and a null title counts as "". An empty
	 * keyword matches every title, because indexOf("") is 0. IDs are deduplicated only among this
	 * folder's own tracks.
	 */
	public List findMusics(String keyword) {
		List musicList = new ArrayList();
		Set musicIDset = new HashSet();

		if (keyword != null) {
			String cKeyword = keyword.toLowerCase();
			List entryList = this.getMusics();
			Music music;
			String title;
			String id;
			Iterator it = entryList.iterator();

			while (it.hasNext()) {
				music = (Music) it.next();
				title = music.getTitle();

				if (title == null) {
					title = "";
				}

				if (title.toLowerCase().indexOf(cKeyword) >= 0) {
					id = music.getId();

					if (!musicIDset.contains(id)) {
						musicIDset.add(id);
						musicList.add(music);
					}
				}
			}

			// This clears the copy returned by getMusics, not the cached track list.
			entryList.clear();

			MusicCategory musicCategory;
			// Recurses into every entry of getMusicCategories, including watch folders and media
			// servers on the main category. It passes the already-lowercased keyword, and the
			// child results are appended without ID deduplication before the final sort.
			entryList = this.getMusicCategories();
			it = entryList.iterator();

			while (it.hasNext()) {
				musicCategory = (MusicCategory) it.next();

				musicList.addAll(musicCategory.findMusics(cKeyword));
			}

			Collections.sort(musicList, mComparator);
		}

		return musicList;
	}

	/**
	 * Works like findMusics, but children that are watch folders or are named genre, artist or
	 * album are skipped. An error in either stage is printed, and the method still returns what it
	 * has.
	 */
	public List findMusicsByTitle(String keyword) {
		List musicList = new ArrayList();
		Set musicIDset = new HashSet();

		if (keyword != null) {
			String cKeyword = keyword.toLowerCase();
			List entryList = this.getMusics();
			Music music;
			String title;
			String id;

			try {
				Iterator it = entryList.iterator();
				while (it.hasNext()) {
					music = (Music) it.next();
					title = music.getTitle();

					if (title == null) {
						title = "";
					}

					if (title.toLowerCase().indexOf(cKeyword) >= 0) {
						id = music.getId();

						if (!musicIDset.contains(id)) {
							musicIDset.add(id);
							musicList.add(music);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			entryList.clear();

			MusicCategory musicCategory;
			entryList = this.getMusicCategories();

			try {
				Iterator it = entryList.iterator();
				while (it.hasNext()) {
					musicCategory = (MusicCategory) it.next();

					if (!musicCategory.isWatchFolder() && !musicCategory.getName().equals("genre")
							&& !musicCategory.getName().equals("artist")
							&& !musicCategory.getName().equals("album")) {
						musicList.addAll(musicCategory.findMusicsByTitle(cKeyword));
					}
				}

				Collections.sort(musicList, mComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return musicList;
	}

	/**
	 * Returns an empty list at once for a null or empty keyword. Own tracks are scanned from last
	 * to first, and tracks with a null title never match. Matching uses the same type codes as
	 * findAlbums.
	 */
	public List findMusicsByTitle(boolean blnIgnoreCase, String keyword, int type) {
		List musicList = new ArrayList();

		if (keyword == null || keyword.length() == 0) {
			return musicList;
		}

		try {
			if (blnIgnoreCase) {
				keyword = keyword.toLowerCase();
			}

			List dirList = getMusicFiles(absoluteFile, this.urlroot);
			Music music;
			String title;

			// type: 1 = contains, 0 = starts with, 2 = ends with
			if (type == 1) {
				for (int i = dirList.size() - 1; i >= 0; i--) {
					music = (Music) dirList.get(i);

					title = music.getTitle();

					if (blnIgnoreCase && title != null) {
						title = title.toLowerCase();
					}

					if (title != null && title.indexOf(keyword) >= 0) {
						musicList.add(music);
					}
				}
			} else if (type == 0) {
				for (int i = dirList.size() - 1; i >= 0; i--) {
					music = (Music) dirList.get(i);

					title = music.getTitle();

					if (blnIgnoreCase && title != null) {
						title = title.toLowerCase();
					}

					if (title != null && title.startsWith(keyword)) {
						musicList.add(music);
					}
				}
			} else if (type == 2) {
				for (int i = dirList.size() - 1; i >= 0; i--) {
					music = (Music) dirList.get(i);

					title = music.getTitle();

					if (blnIgnoreCase && title != null) {
						title = title.toLowerCase();
					}

					if (title != null && title.endsWith(keyword)) {
						musicList.add(music);
					}
				}
			}

			dirList.clear();

			// Applies the same child filter as the other findMusicsByTitle and passes the possibly
			// lowercased keyword down. A failure while visiting children is logged, and the sort
			// and renumbering still happen.
			List entryList = this.getMusicCategories();
			try {
				Iterator it = entryList.iterator();
				while (it.hasNext()) {
					MusicCategory musicCategory = (MusicCategory) it.next();

					if (!musicCategory.isWatchFolder() && !musicCategory.getName().equals("genre")
							&& !musicCategory.getName().equals("artist")
							&& !musicCategory.getName().equals("album")) {
						musicList.addAll(musicCategory.findMusicsByTitle(
								blnIgnoreCase, keyword, type));
					}
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[findMusicsByTitle()]", e);
				}
			}

			Collections.sort(musicList, mComparator);

			for (int i = 0, max = musicList.size(); i < max; i++) {
				((Music) musicList.get(i)).setIndex(i);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[findMusics()]", e);
			}
		}

		return musicList;
	}

	/**
	 * Finds artists whose name contains the keyword, ignoring case. It then collects every track
	 * of those artists that lies under this folder, or whose shortcut points under it. The result
	 * is not sorted and its indices are left unchanged.
	 */
	public List findMusicsByArtist(String keyword) {
		List musicList = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			String cKeyword = keyword.toLowerCase();
			Map artistMap = server.getArtists();
			List entryList = new ArrayList();
			Iterator it = artistMap.values().iterator();

			while (it.hasNext()) {
				Artist artist = (Artist) it.next();

				if (artist.getName().toLowerCase().indexOf(cKeyword) >= 0) {
					entryList.add(artist);
				}
			}

			if (entryList.size() > 0) {
				String absolutePath = this.absoluteFile.getAbsolutePath();

				for (int i = 0, max = entryList.size(); i < max; i++) {
					List entryMusicList = ((Artist) entryList.get(i))
							.getMusics();

					for (int j = 0, maxMusic = entryMusicList.size(); j < maxMusic; j++) {
						Music music = (Music) entryMusicList.get(j);

						if (music.getAbsolutePath().startsWith(absolutePath)) {
							musicList.add(music);
						} else {
							if (music.isShortcut()) {
								if (music.getShortcutPath().startsWith(
										absolutePath)) {
									musicList.add(music);
								}
							}
						}
					}
				}
			}
		}

		return musicList;
	}

	/**
	 * Uses the type codes and the optional case folding of findAlbums, then collects the matching
	 * artists' tracks under this folder.
	 */
	public List findMusicsByArtist(boolean blnIgnoreCase, String keyword, int type) {
		List musicList = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			if (blnIgnoreCase) {
				keyword = keyword.toLowerCase();
			}

			Map artistMap = server.getArtists();
			List entryList = new ArrayList();

			// type: 1 = contains, 0 = starts with, 2 = ends with
			if (type == 1) {
				Iterator it = artistMap.values().iterator();

				while (it.hasNext()) {
					Artist artist = (Artist) it.next();
					String artistName = artist.getName();

					if (blnIgnoreCase) {
						artistName = artistName.toLowerCase();
					}

					if (artistName.indexOf(keyword) >= 0) {
						entryList.add(artist);
					}
				}
			} else if (type == 0) {
				Iterator it = artistMap.values().iterator();

				while (it.hasNext()) {
					Artist artist = (Artist) it.next();
					String artistName = artist.getName();

					if (blnIgnoreCase) {
						artistName = artistName.toLowerCase();
					}

					if (artistName.startsWith(keyword)) {
						entryList.add(artist);
					}
				}
			} else if (type == 2) {
				Iterator it = artistMap.values().iterator();

				while (it.hasNext()) {
					Artist artist = (Artist) it.next();
					String artistName = artist.getName();

					if (blnIgnoreCase) {
						artistName = artistName.toLowerCase();
					}

					if (artistName.endsWith(keyword)) {
						entryList.add(artist);
					}
				}
			}

			if (entryList.size() > 0) {
				String absolutePath = this.absoluteFile.getAbsolutePath();

				for (int i = 0, max = entryList.size(); i < max; i++) {
					List entryMusicList = ((Artist) entryList.get(i))
							.getMusics();

					for (int j = 0, maxMusic = entryMusicList.size(); j < maxMusic; j++) {
						Music music = (Music) entryMusicList.get(j);

						if (music.getAbsolutePath().startsWith(absolutePath)) {
							musicList.add(music);
						} else {
							if (music.isShortcut()) {
								if (music.getShortcutPath().startsWith(
										absolutePath)) {
									musicList.add(music);
								}
							}
						}
					}
				}
			}
		}

		return musicList;
	}

	/**
	 * Works like findMusicsByArtist(String), using the album index.
	 */
	public List findMusicsByAlbum(String keyword) {
		List musicList = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			String cKeyword = keyword.toLowerCase();
			Map albumMap = server.getAlbums();
			List entryList = new ArrayList();
			Iterator it = albumMap.values().iterator();

			while (it.hasNext()) {
				Album album = (Album) it.next();

				if (album.getName().toLowerCase().indexOf(cKeyword) >= 0) {
					entryList.add(album);
				}
			}

			if (entryList.size() > 0) {
				String absolutePath = this.absoluteFile.getAbsolutePath();

				for (int i = 0, max = entryList.size(); i < max; i++) {
					List entryMusicList = ((Album) entryList.get(i))
							.getMusics();

					for (int j = 0, maxMusic = entryMusicList.size(); j < maxMusic; j++) {
						Music music = (Music) entryMusicList.get(j);

						if (music.getAbsolutePath().startsWith(absolutePath)) {
							musicList.add(music);
						} else {
							if (music.isShortcut()) {
								if (music.getShortcutPath().startsWith(
										absolutePath)) {
									musicList.add(music);
								}
							}
						}
					}
				}
			}
		}

		return musicList;
	}

	/**
	 * Works like findMusicsByArtist with a type, using the album index.
	 */
	public List findMusicsByAlbum(boolean blnIgnoreCase, String keyword, int type) {
		List musicList = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			if (blnIgnoreCase) {
				keyword = keyword.toLowerCase();
			}

			Map albumMap = server.getAlbums();
			List entryList = new ArrayList();

			// type: 1 = contains, 0 = starts with, 2 = ends with
			if (type == 1) {
				Iterator it = albumMap.values().iterator();

				while (it.hasNext()) {
					Album album = (Album) it.next();
					String albumName = album.getName();

					if (blnIgnoreCase) {
						albumName = albumName.toLowerCase();
					}

					if (albumName.indexOf(keyword) >= 0) {
						entryList.add(album);
					}
				}
			} else if (type == 0) {
				Iterator it = albumMap.values().iterator();

				while (it.hasNext()) {
					Album album = (Album) it.next();
					String albumName = album.getName();

					if (blnIgnoreCase) {
						albumName = albumName.toLowerCase();
					}

					if (albumName.startsWith(keyword)) {
						entryList.add(album);
					}
				}
			} else if (type == 2) {
				Iterator it = albumMap.values().iterator();

				while (it.hasNext()) {
					Album album = (Album) it.next();
					String albumName = album.getName();

					if (blnIgnoreCase) {
						albumName = albumName.toLowerCase();
					}

					if (albumName.endsWith(keyword)) {
						entryList.add(album);
					}
				}
			}

			if (entryList.size() > 0) {
				String absolutePath = this.absoluteFile.getAbsolutePath();

				for (int i = 0, max = entryList.size(); i < max; i++) {
					List entryMusicList = ((Album) entryList.get(i))
							.getMusics();

					for (int j = 0, maxMusic = entryMusicList.size(); j < maxMusic; j++) {
						Music music = (Music) entryMusicList.get(j);

						if (music.getAbsolutePath().startsWith(absolutePath)) {
							musicList.add(music);
						} else {
							if (music.isShortcut()) {
								if (music.getShortcutPath().startsWith(
										absolutePath)) {
									musicList.add(music);
								}
							}
						}
					}
				}
			}
		}

		return musicList;
	}

	/**
	 * Works like findMusicsByArtist(String), using the genre index.
	 */
	public List findMusicsByGenre(String keyword) {
		List musicList = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			String cKeyword = keyword.toLowerCase();
			Map genreMap = server.getGenres();
			List entryList = new ArrayList();
			Iterator it = genreMap.values().iterator();

			while (it.hasNext()) {
				Genre genre = (Genre) it.next();

				if (genre.getName().toLowerCase().indexOf(cKeyword) >= 0) {
					entryList.add(genre);
				}
			}

			if (entryList.size() > 0) {
				String absolutePath = this.absoluteFile.getAbsolutePath();

				for (int i = 0, max = entryList.size(); i < max; i++) {
					List entryMusicList = ((Genre) entryList.get(i))
							.getMusics();

					for (int j = 0, maxMusic = entryMusicList.size(); j < maxMusic; j++) {
						Music music = (Music) entryMusicList.get(j);

						if (music.getAbsolutePath().startsWith(absolutePath)) {
							musicList.add(music);
						} else {
							if (music.isShortcut()) {
								if (music.getShortcutPath().startsWith(
										absolutePath)) {
									musicList.add(music);
								}
							}
						}
					}
				}
			}
		}

		return musicList;
	}

	/**
	 * Works like findMusicsByArtist with a type, using the genre index.
	 */
	public List findMusicsByGenre(boolean blnIgnoreCase, String keyword, int type) {
		List musicList = new ArrayList();

		if (keyword != null && keyword.length() > 0) {
			if (blnIgnoreCase) {
				keyword = keyword.toLowerCase();
			}

			Map genreMap = server.getGenres();
			List entryList = new ArrayList();

			// type: 1 = contains, 0 = starts with, 2 = ends with
			if (type == 1) {
				Iterator it = genreMap.values().iterator();

				while (it.hasNext()) {
					Genre genre = (Genre) it.next();
					String genreName = genre.getName();

					if (blnIgnoreCase) {
						genreName = genreName.toLowerCase();
					}

					if (genreName.indexOf(keyword) >= 0) {
						entryList.add(genre);
					}
				}
			} else if (type == 0) {
				Iterator it = genreMap.values().iterator();

				while (it.hasNext()) {
					Genre genre = (Genre) it.next();
					String genreName = genre.getName();

					if (blnIgnoreCase) {
						genreName = genreName.toLowerCase();
					}

					if (genreName.startsWith(keyword)) {
						entryList.add(genre);
					}
				}
			} else if (type == 2) {
				Iterator it = genreMap.values().iterator();

				while (it.hasNext()) {
					Genre genre = (Genre) it.next();
					String genreName = genre.getName();

					if (blnIgnoreCase) {
						genreName = genreName.toLowerCase();
					}

					if (genreName.endsWith(keyword)) {
						entryList.add(genre);
					}
				}
			}

			if (entryList.size() > 0) {
				String absolutePath = this.absoluteFile.getAbsolutePath();

				for (int i = 0, max = entryList.size(); i < max; i++) {
					List entryMusicList = ((Genre) entryList.get(i))
							.getMusics();

					for (int j = 0, maxMusic = entryMusicList.size(); j < maxMusic; j++) {
						Music music = (Music) entryMusicList.get(j);

						if (music.getAbsolutePath().startsWith(absolutePath)) {
							musicList.add(music);
						} else {
							if (music.isShortcut()) {
								if (music.getShortcutPath().startsWith(
										absolutePath)) {
									musicList.add(music);
								}
							}
						}
					}
				}
			}
		}

		return musicList;
	}

	/**
	 * Tries the server's ID lookup, then this folder's own tracks, then every child except those
	 * named genre, artist or album. This method never returns null. On a miss or any exception it
	 * builds a placeholder track with empty identifiers and othersStr labels.
	 */
	public Music findMusicByID(String id) {
		try {
			if (id != null) {
				Music music = server.getMusic(id);

				if (music != null) {
					return music;
				}

				List entryList = this.getMusics();
				String cID;
				Iterator it = entryList.iterator();

				while (it.hasNext()) {
					music = (Music) it.next();

					cID = music.getId();

					if (cID == null) {
						cID = "";
					}

					if (cID.equals(id)) {
						return music;
					}
				}

				entryList.clear();

				MusicCategory musicCategory;
				entryList = this.getMusicCategories();
				it = entryList.iterator();

				while (it.hasNext()) {
					musicCategory = (MusicCategory) it.next();

					if (!musicCategory.getName().equals("genre")
							&& !musicCategory.getName().equals("artist")
							&& !musicCategory.getName().equals("album")) {
						music = musicCategory.findMusicByID(id);

						// A child of this class returns a placeholder instead of null, so
						// comparing IDs here is what rejects that placeholder.
						if (music != null && music.getId().equals(id)) {
							return music;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		// Placeholder fields: identifiers and paths are empty and the album, artist and genre
		// labels use othersStr. Callers can spot it by its empty ID.
		HashMap map = new HashMap();

		map.put("name", "");
		map.put("nameid", "");
		map.put("musicid", "");
		map.put("title", "");
		map.put("extension", "");
		map.put("path", "");
		map.put("absolutepath", "");
		map.put("isshortcut", "");
		map.put("parentcategory", "");
		map.put("albumname", this.othersStr);
		map.put("albumid", "--");
		map.put("artist", "--");
		map.put("artistName", this.othersStr);
		map.put("year", "");
		map.put("genre", this.othersStr);
		map.put("genreid", "126");

		return new MusicUnix(map, server);
	}

	/**
	 * Pre-order walk where each child is followed by all its descendants. With children A (holding
	 * A1) and B, the result is A, A1, B.
	 */
	public List getAllMusicCategories() {
		ArrayList musicCategories = new ArrayList();
		Iterator it = this.getMusicCategories().iterator();

		while (it.hasNext()) {
			MusicCategory musicCategory = (MusicCategory) it.next();

			musicCategories.add(musicCategory);

			musicCategories.addAll(musicCategory.getAllMusicCategories());
		}

		return musicCategories;
	}

	/**
	 * Checks for an exact name match among the direct children first. Otherwise it descends into
	 * each child whose name is a prefix of the ID.
	 */
	public MusicCategory findMusicCategoryByID(String categoryID) {
		if (categoryID != null) {
			List entryList = this.getMusicCategories();
			MusicCategory musicCategory;
			String cID;
			int size;
			Iterator it = entryList.iterator();

			while (it.hasNext()) {
				musicCategory = (MusicCategory) it.next();
				cID = musicCategory.getName();

				if (cID == null) {
					cID = "";
				}

				if (cID.equals(categoryID)) {
					return musicCategory;
				}
			}

			size = entryList.size();

			for (int i = 0; i < size; i++) {
				musicCategory = (MusicCategory) entryList.get(i);

				if (categoryID.startsWith(musicCategory.getName())) {
					MusicCategory mc = musicCategory
							.findMusicCategoryByID(categoryID);

					// Children also return an empty placeholder rather than null, so the name
					// check tells a real hit from a miss. On a hit, the search runs a second time
					// to produce the returned value.
					if (mc != null && mc.getName().equals(categoryID)) {
						return musicCategory.findMusicCategoryByID(categoryID);
					}
				}
			}
		}

		// A null ID or no match yields an empty placeholder category, never null.
		return new MusicCategoryUnix();
	}

	/**
	 * Collects the configured watch-folder paths as maps holding name and path. Entries whose key
	 * starts with "<extra-wf>" are always taken. The others are taken only while watch folders are
	 * enabled. An exception keeps the entries gathered before it.
	 */
	private ArrayList getMusicPath() {
		ArrayList pathAL = new ArrayList();

		try {
			HashMap musicWFPathHsmp = ConfigLoader.getConfig().getMusicWFPath();

			if (musicWFPathHsmp != null && musicWFPathHsmp.size() > 0) {
				Iterator it = musicWFPathHsmp.keySet().iterator();

				while (it.hasNext()) {
					String name = (String) it.next();
					String wfPath = (String) musicWFPathHsmp.get(name);
					HashMap map = new HashMap();

					if (name.startsWith("<extra-wf>")) {
						// The stored path is re-decoded through encodeString and then
						// percent-decoded with UTF-16 as the byte charset.
						wfPath = URLDecoder.decode(encodeString(wfPath), "UTF-16");
						map.put("name", name);
						map.put("path", wfPath);

						// Extra entries whose path lacks the marker text get a fixed display
						// title, which getWFCategories uses in place of the folder name.
						if (wfPath.indexOf("AVeL Link") < 0) {
							map.put("extrawftitle", "Music@MediaSink");
						}

						pathAL.add(map);
					} else {
						if (getWFEnabled()) {
							wfPath = URLDecoder.decode(encodeString(wfPath), "UTF-16");
							map.put("name", name);
							map.put("path", wfPath);

							pathAL.add(map);
						}
					}
				}
			}
		} catch (Exception e) {
		}

		if (pathAL.size() > 0) {
			// Orders entries by the last component of the path. For a root path File.getName gives
			// "", so roots sort first.
			Collections.sort(pathAL, new Comparator() {
				public int compare(Object o1, Object o2) {
					File file1 = new File((String) ((HashMap) o1).get("path"));
					File file2 = new File((String) ((HashMap) o2).get("path"));

					String name1 = file1.getName();
					String name2 = file2.getName();

					name1 = name1 != null ? name1 : "";
					name2 = name2 != null ? name2 : "";
					return name1.compareTo(name2);
				}
			});
		}

		return pathAL;
	}

	/**
	 * Any configuration error counts as disabled.
	 */
	private boolean getWFEnabled() {
		try {
			return ConfigLoader.getConfig().getMusicWFEnabled();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * While the shared init task is still running, this polls every 2 seconds and then returns the
	 * cache without checking the timestamp. Once init is done, a changed directory timestamp
	 * triggers an update, clean, a full init rerun and a watch-folder refresh. A directory's time
	 * changes when entries are added, removed or renamed directly inside it.
	 */
	private ArrayList getMusicFiles(File dir, String urlroot) {
		ArrayList musicAL = new ArrayList();

		try {
			if (!MusicServerUnix.routine.isInitTaskFinish()) {
				while (!MusicServerUnix.routine.isInitTaskFinish()) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}
			} else {
				if (lastModified != dir.lastModified()) {
					// update category's & music's last modified time
					lastModified = dir.lastModified();

					clean();

					MusicServerUnix.routine.runInit();

					// refresh watch folders
					server.refreshWF(false);
				}
			}
		} catch (Exception e) {
		}

		// Returns a fresh list, so callers may sort, shuffle or clear it without touching the
		// cache.
		musicAL.addAll(this.musicAL);

		return musicAL;
	}

	/**
	 * Same wait and rebuild rules as getMusicFiles. When the timestamp is unchanged it still calls
	 * clean, so a deleted subfolder drops out of every listing.
	 */
	private Map getMusicFolders(File dir, String urlroot) {
		Map musicCatHsmp = new HashMap();

		try {
			if (!MusicServerUnix.routine.isInitTaskFinish()) {
				while (!MusicServerUnix.routine.isInitTaskFinish()) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}
			} else {
				if (lastModified != dir.lastModified()) {
					// update category's & music's last modified time
					lastModified = dir.lastModified();

					clean();

					MusicServerUnix.routine.runInit();

					// refresh watch folders
					server.refreshWF(false);
				} else {
					// update category folder if any removed category
					clean();
				}
			}
		} catch (Exception e) {
		}

		musicCatHsmp.putAll(this.musicCatHsmp);

		return musicCatHsmp;
	}

	/**
	 * Drops each cached track whose file no longer exists. It removes that track's ID from the
	 * server's album, genre and artist entries, and its nameid from tempMusic so the same track
	 * can be added again later. The remaining tracks keep their order.
	 */
	private void clean() {
		try {
			ArrayList results = new ArrayList();

			for (int i = 0, max = musicAL.size(); i < max; i++) {
				// This local shadows the field, which is why the nameid removal further down goes
				// through this.tempMusic.
				Music tempMusic = (Music) musicAL.get(i);

				if (tempMusic.getMusicFile().exists()) {
					results.add(tempMusic);
				} else {
					// remove from album
					Album album = server.getAlbum(tempMusic.getAlbumID());

					if (album != null) {
						album.removeMusic(tempMusic.getId());
					}

					// remove from genre
					Genre genre = server.getGenre(tempMusic.getGenreID());

					if (genre != null) {
						genre.removeMusic(tempMusic.getId());
					}

					// remove from artist
					Artist artist = server.getArtist(tempMusic.getArtistID());

					if (artist != null) {
						artist.removeMusic(tempMusic.getId());
					}

					// remove from temp musics
					this.tempMusic.remove(tempMusic.get("nameid"));
				}
			}

			musicAL.clear();
			musicAL.addAll(results);

			// Keeps only the child categories whose directory still exists and rebuilds the map
			// under their current names. An exception here leaves the track pruning already done.
			results = new ArrayList();
			MusicCategory tempCat;
			Iterator it = musicCatHsmp.values().iterator();

			while (it.hasNext()) {
				tempCat = (MusicCategory) it.next();

				if (new File(tempCat.getAbsolutePath()).exists()) {
					results.add(tempCat);
				}
			}

			HashMap musicCatHsmp = new HashMap();

			for (int i = 0, max = results.size(); i < max; i++) {
				tempCat = (MusicCategory) results.get(i);
				musicCatHsmp.put(tempCat.getName(), tempCat);
			}

			this.musicCatHsmp.clear();
			this.musicCatHsmp.putAll(musicCatHsmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns watch-folder categories only for the main library category, keyed by their context
	 * name. Any other category gets an empty map.
	 */
	private HashMap getWFCategories() {
		HashMap result = new HashMap();

		if (server.mainmusiccat.getName().equals(getName())) {
			try {
				ArrayList musicPath = getMusicPath();
				int size = musicPath.size();

				if (size > 0) {
					// refresh music watch folder context
					TomcatServer.getInstance().refreshMusicWF();

					for (int i = 0; i < size; i++) {
						HashMap hsmp = (HashMap) musicPath.get(i);
						String name = (String) hsmp.get("name");
						String wfPath = (String) hsmp.get("path");
						File wfPathFile = new File(wfPath);
						String extraTitle = null;

						if (hsmp.containsKey("extrawftitle")) {
							extraTitle = (String) hsmp.get("extrawftitle");
						}

						String musicNameString = wfPathFile.getName();

						// A path without a parent, such as a filesystem root, has an empty
						// getName, so its absolute path is used instead.
						if (wfPathFile.getParentFile() == null) {
							musicNameString = wfPathFile.getAbsolutePath();
						}

						String encodedName = "";

						// URL-encodes the folder name, writing spaces as "%20" as the folder
						// constructor does.
						try {
							encodedName = URLEncoder.encode(musicNameString, "UTF-8");

							String encodedString = "";

							for (int j = 0; j < encodedName.length(); j++) {
								if (encodedName.charAt(j) == '+') {
									encodedString += "%20";
								} else {
									encodedString += encodedName.charAt(j) + "";
								}
							}

							encodedName = encodedString;
						} catch (Exception e) {
							e.printStackTrace();
						}

						String context = "";
						HashMap contextHsmp = TomcatServer.getInstance().getMusicContext();
						Iterator it = contextHsmp.keySet().iterator();

						while (it.hasNext()) {
							String key = (String) it.next();

							if (name.equals(key)) {
								context = (String) contextHsmp.get(key);
								break;
							}
						}

						// Only entries that have a registered context and point at an existing
						// directory become categories.
						if (!context.equals("") && wfPathFile.isDirectory()) {
							String title = "";

							if (extraTitle == null) {
								// A root path has no folder name, so it is shown with the
								// platform's display name, falling back to its absolute path.
								if (wfPathFile.getParentFile() == null) {
									FileSystemView view = FileSystemView.getFileSystemView();

									try {
										title = view.getSystemDisplayName(wfPathFile);
									} catch (Exception e) {
										title = wfPathFile.getAbsolutePath();
									}
								} else {
									title = wfPathFile.getName();
								}
							} else {
								title = extraTitle;
							}

							HashMap map = new HashMap();

							// The category name is the context path without its first character,
							// so "/wf1" gives "wf1". The same value is used as the map key.
							map.put("name", context.substring(1));
							map.put("title", title);
							map.put("absolutepath", wfPathFile.getAbsolutePath());
							map.put("isplaylist", "false");
							map.put("iswatchfolder", "true");
							map.put("isshortcut", "false");
							map.put("parentcategory", "");

							MusicCategoryUnixWF watchFolderCat = new MusicCategoryUnixWF(context.substring(1), mFilter, map, null, server);

							result.put(context.substring(1), watchFolderCat);
						}
					}
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[getWFCategories()]", e);
				}
			}
		}

		return result;
	}

	/**
	 * Builds one category per discovered media server, keyed by the server ID, so a repeated ID
	 * keeps the later server. Servers whose name starts with a certain prefix get a dedicated
	 * category class. All others get MusicCategoryUPnPAV.
	 */
	private HashMap getUPnPAVMediaServers() {
		HashMap result = new HashMap();

		List servers = UPnPAVServer.getInstance().getMediaServers();
		for (int i = 0; i < servers.size(); i++) {
			MediaServer mediaServer = (MediaServer) servers.get(i);
			if (mediaServer.getName().startsWith("Rhapsody")) {
				result.put(mediaServer.getID(), new MusicCategoryRhapsody(mediaServer, server));
			} else {
				result.put(mediaServer.getID(), new MusicCategoryUPnPAV(mediaServer, server));
			}
		}

		return result;
	}

	/**
	 * Turns the text into bytes one character per byte and decodes them with encodeType.
	 * Characters above U+00FF become '?' in the byte step. If the charset fails, the input is
	 * returned unchanged.
	 */
	private String encodeString(String str) {
		String encodedString = str;

		try {
			encodedString = new String(str.getBytes("iso-8859-1"), encodeType);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[encodeString]", e);
			}
		}

		return encodedString;
	}
	
	/**
	 * Accepts "index.html" when built without a name, and otherwise only the exact, case-sensitive
	 * file name given.
	 */
	class CustomPageFilter implements FilenameFilter {
		String _file;

		public CustomPageFilter() {
		}

		public CustomPageFilter(String file) {
			_file = file;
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
				}

				return false;
			}
		}
	}
}
