/*
 * Presents a UPnP AV media server's category tree through the MusicCategory interface. The
 * server-level instance searches the server's categories for the one titled exactly "Music", and
 * child instances each wrap one sub-MediaCategory. No contents are kept in this class: every
 * listing call builds new MusicMac wrappers from mediaCat.getMedias() and new child wrappers from
 * getMediaCategories(), and registers each one with the MusicServer so that later ID lookups can
 * be answered from the server first. The search methods filter this category's own tracks, recurse
 * into the child wrappers and sort the combined result with the shared MusicComparator.
 */
package cyranex.music.mac;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;
import cyranex.myihome.upnpav.MediaServer;

public class MusicCategoryUPnPAV extends MusicCategory {
	/**
	 * Set only by the server-level constructor, which reads its categories, ID and name from it.
	 */
	private MediaServer _mediaServer = null;
	/**
	 * The wrapped category. It stays null when the server has no category titled "Music" or when
	 * the no-argument constructor is used; getMusicFiles then returns an empty list and
	 * getMusicFolders returns an empty list after catching the failure.
	 */
	private MediaCategory mediaCat = null;
	private MusicCategory parentCat = null;
	private MusicServer server = null;
	/**
	 * True only for the server-level instance. getMusicFolders uses it to hide the Album, Artist
	 * and Genre children at the top level only.
	 */
	private boolean isMaster = false;
	/**
	 * No constructor or method here assigns it, so getAbsolutePath returns an empty string.
	 */
	private File absoluteFile = null;
	private boolean isFolder = false;
	/**
	 * String attributes read by getName, getTitle and get. Every constructor fills the same six
	 * keys.
	 */
	private Map attrs = null;

	/**
	 * Leaves mediaCat, parentCat and server null and sets name and title to empty strings.
	 */
	public MusicCategoryUPnPAV() {
		super();
		this.attrs = new HashMap();
		this.attrs.put("name", "");
		this.attrs.put("title", "");
		this.attrs.put("absolutepath", "");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
	}

	/**
	 * The first category whose title equals "Music" exactly (case-sensitive) becomes mediaCat. If
	 * none matches, the category lists no tracks and no children. The server ID becomes the name
	 * and the server's display name becomes the title.
	 */
	public MusicCategoryUPnPAV(MediaServer mediaServer, MusicServer server, MusicCategory mainParent) {
		this._mediaServer = mediaServer;
		this.parentCat = mainParent;
		this.server = server;
		this.isMaster = true;

		List mediaCats = _mediaServer.getMediaCategories();
		int cnt = mediaCats.size();
		for (int i = 0; i < cnt; i++) {
			MediaCategory mc = (MediaCategory) mediaCats.get(i);
			if ("Music".equals(mc.getTitle())) {
				mediaCat = mc;
				break;
			}
		}

		this.attrs = new HashMap();
		this.attrs.put("name", _mediaServer.getID());
		this.attrs.put("title", _mediaServer.getName());
		this.attrs.put("absolutepath", "");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
	}

	/**
	 * The category ID becomes the name, which getMusicCategory and findMusicCategoryByID compare
	 * against. isMaster stays false, so none of this wrapper's children are filtered out.
	 */
	public MusicCategoryUPnPAV(MediaCategory mediaCategory, MusicCategoryUPnPAV mainParent, MusicServer server) {
		this.attrs = new HashMap();
		this.attrs.put("name", mediaCategory.getID());
		this.attrs.put("title", mediaCategory.getTitle());
		this.attrs.put("absolutepath", "");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");

		this.parentCat = mainParent;
		this.mediaCat = mediaCategory;
		this.server = server;
	}

	/**
	 * Does nothing. Contents come only from the media server, so addMusic and addMusicCategory
	 * cannot change what is listed.
	 */
	public void addMusic(Music music) {

	}

	public void addMusicCategory(MusicCategory cat) {

	}

	public boolean isFolder() {
		return isFolder;
	}

	public boolean isUPnPAVFolder() {
		return true;
	}

	public boolean isNetworkFolder() {
		return true;
	}

	/**
	 * Builds and registers the full child list just to count it, so every call repeats the media
	 * server traversal.
	 */
	public int getCategoryCount() {
		return getMusicCategories().size();
	}

	public boolean isWMC() {
		return false;
	}

	/**
	 * The catch only covers a value that is not a String. A missing key yields null from the
	 * HashMap, not "".
	 */
	public String getName() {
		try {
			return (String) attrs.get("name");
		} catch (Exception e) {
			return "";
		}
	}

	public String getAbsolutePath() {
		return absoluteFile == null ? "" : absoluteFile.getAbsolutePath();
	}

	public String getTitle() {
		try {
			return (String) attrs.get("title");
		} catch (Exception e) {
			return "";
		}
	}

	public boolean isCustomApp() {
		return false;
	}

	/**
	 * Returns null rather than an empty string, unlike getAbsolutePath.
	 */
	public String getPath() {
		return null;
	}

	/**
	 * An unknown attribute name returns null. Only a non-String value falls back to "".
	 */
	public String get(String attr) {
		try {
			return (String) attrs.get(attr);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Tries the server's registry first. On a miss, getMusicFiles rebuilds and registers the
	 * direct tracks, then they are scanned linearly. A null track ID counts as "" and so never
	 * equals a non-null MusicId. Child categories are not searched, unlike findMusicByID.
	 */
	public Music getMusic(String MusicId) {
		if (MusicId != null) {
			// getMusicFiles adds every music to the server cache, so check the cache first
			Music music = server.getMusic(MusicId);
			if (music != null)
				return music;

			List musics = getMusicFiles();
			int cnt = musics.size();

			for (int i = 0; i < cnt; i++) {
				MusicMac m = (MusicMac) musics.get(i);
				String id = m.getId();
				if (id == null)
					id = "";
				if (id.equals(MusicId))
					return m;
			}
		}
		return null;
	}

	/**
	 * Each call returns a newly built list, so callers may sort, shuffle or clear it without
	 * affecting other callers.
	 */
	public List getMusics() {
		return getMusicFiles();
	}

	/**
	 * includeSubLevel is ignored, so only this category's own tracks are returned.
	 */
	public List getMusics(boolean includeSubLevel) {
		return getMusics();
	}

	/**
	 * After sorting, each wrapper's index is set to its position, 0 to n-1. The wrappers are
	 * created in this call, so the indexes describe only this list.
	 */
	public List getSortedMusics() {
		List musics = getMusics();
		Collections.sort(musics, mComparator);
		int cnt = musics.size();
		for (int i = 0; i < cnt; i++)
			((MusicMac) musics.get(i)).setIndex(i);

		return musics;
	}

	/**
	 * Same as getSortedMusics but in shuffled order. For three tracks, the indexes 0, 1 and 2
	 * follow the shuffled positions.
	 */
	public List getRandomMusics() {
		List musics = getMusics();
		Collections.shuffle(musics);
		int cnt = musics.size();
		for (int i = 0; i < cnt; i++)
			((MusicMac) musics.get(i)).setIndex(i);

		return musics;
	}

	/**
	 * includeSubFolder is ignored.
	 */
	public List getRandomMusics(boolean includeSubFolder) {
		return getRandomMusics();
	}

	/**
	 * Looks in the server registry first, then in the direct children only, matching on getName
	 * (the MediaCategory ID for child wrappers). A null name returns null.
	 */
	public MusicCategory getMusicCategory(String name) {
		if (name != null) {
			MusicCategory maccat = server.getMusicCategory(name);
			if (maccat != null)
				return maccat;

			List cats = getMusicFolders();
			int cnt = cats.size();

			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				if (mc == null)
					continue;

				if (mc.getName().equals(name))
					return mc;
			}
		}
		return null;
	}

	public List getMusicCategories() {
		return getMusicFolders();
	}

	/**
	 * Returns children in the media server's order. No sort is applied.
	 */
	public List getSortedMusicCategories() {
		return getMusicFolders();
	}

	public MusicCategory getMusicCategoryParent() {
		return parentCat;
	}

	/**
	 * start_mode 1 matches names that contain the criteria, 0 matches a prefix and 2 a suffix. Any
	 * other value matches nothing here but still recurses into the children. When matched is true,
	 * both sides are lowercased, so "Rock" finds "rocket man" with mode 0 and "hard rock" with
	 * mode 2. An empty criteria matches every album in all three modes.
	 */
	public List findAlbums(boolean matched, String criteria, int start_mode) {
		List albums = new ArrayList();
		// Holds album IDs here. It removes duplicates only among this category's own tracks, not
		// among results appended from children.
		Set artistIDs = new HashSet();

		if (criteria != null) {
			if (matched)
				criteria = criteria.toLowerCase();

			List musics = getMusics();

			if (start_mode == 1) {
				// contain
				Iterator iterator = musics.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getAlbumName() == null ? "" : m.getAlbumName();
					if (matched)
						name = name.toLowerCase();

					if (name.indexOf(criteria) >= 0) {
						String ID = m.getAlbumID();
						if (!artistIDs.contains(ID)) {
							artistIDs.add(ID);
							albums.add(server.getAlbum(ID));
						}
					}
				}
			} else if (start_mode == 0) {
				// beginning
				Iterator iterator = musics.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getAlbumName() == null ? "" : m.getAlbumName();
					if (matched)
						name = name.toLowerCase();

					if (name.startsWith(criteria)) {
						String ID = m.getAlbumID();
						if (!artistIDs.contains(ID)) {
							artistIDs.add(ID);
							albums.add(server.getAlbum(ID));
						}
					}
				}
			} else if (start_mode == 2) {
				// end
				Iterator iterator = musics.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getAlbumName() == null ? "" : m.getAlbumName();
					if (matched)
						name = name.toLowerCase();

					if (name.endsWith(criteria)) {
						String ID = m.getAlbumID();
						if (!artistIDs.contains(ID)) {
							artistIDs.add(ID);
							albums.add(server.getAlbum(ID));
						}
					}
				}
			}

			// Clears only the list built by getMusics. The media server's contents are untouched.
			musics.clear();
			// Each child runs the same search over its own children, so the whole subtree is
			// searched. Each call also builds and registers new child wrappers.
			List cats = getMusicCategories();
			int cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				albums.addAll(mc.findAlbums(matched, criteria, start_mode));
			}

			Collections.sort(albums, mComparator);
		}
		return albums;
	}

	/**
	 * Same three modes as findAlbums, keyed on the track's artist name, with deduplication by
	 * artist ID. Unlike findAlbums, a null or empty criteria returns an empty list at once.
	 */
	public List findArtists(boolean matched, String criteria, int start_mode) {
		List artists = new ArrayList();
		Set artistIDs = new HashSet();

		if (criteria != null && criteria.length() > 0) {
			if (matched)
				criteria = criteria.toLowerCase();

			List musics = getMusics();

			if (start_mode == 1) {
				// contain
				Iterator iterator = musics.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getArtist() == null ? "" : m.getArtist();
					if (matched)
						name = name.toLowerCase();

					if (name.indexOf(criteria) >= 0) {
						String ID = m.getArtistID();
						if (!artistIDs.contains(ID)) {
							artistIDs.add(ID);
							artists.add(server.getArtist(ID));
						}
					}
				}
			} else if (start_mode == 0) {
				// beginning
				Iterator iterator = musics.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getArtist() == null ? "" : m.getArtist();
					if (matched)
						name = name.toLowerCase();

					if (name.startsWith(criteria)) {
						String ID = m.getArtistID();
						if (!artistIDs.contains(ID)) {
							artistIDs.add(ID);
							artists.add(server.getArtist(ID));
						}
					}
				}
			} else if (start_mode == 2) {
				// end
				Iterator iterator = musics.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getArtist() == null ? "" : m.getArtist();
					if (matched)
						name = name.toLowerCase();

					if (name.endsWith(criteria)) {
						String ID = m.getArtistID();
						if (!artistIDs.contains(ID)) {
							artistIDs.add(ID);
							artists.add(server.getArtist(ID));
						}
					}
				}
			}

			musics.clear();
			List cats = getMusicCategories();
			int cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				artists.addAll(mc.findArtists(matched, criteria, start_mode));
			}
			Collections.sort(artists, mComparator);
		}
		return artists;
	}

	/**
	 * Same three modes as findAlbums, keyed on the genre name and deduplicated by genre ID. An
	 * empty criteria matches every genre.
	 */
	public List findGenres(boolean matched, String criteria, int start_mode) {
		List genres = new ArrayList();
		Set genreIDs = new HashSet();

		if (criteria != null) {
			if (matched)
				criteria = criteria.toLowerCase();

			List musics = getMusics();

			if (start_mode == 1) {
				// contain
				Iterator iterator = musics.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getGenre() == null ? "" : m.getGenre();
					if (matched)
						name = name.toLowerCase();

					if (name.indexOf(criteria) >= 0) {
						String ID = m.getGenreID();
						if (!genreIDs.contains(ID)) {
							genreIDs.add(ID);
							genres.add(server.getGenre(ID));
						}
					}
				}
			} else if (start_mode == 0) {
				// beginning
				Iterator iterator = musics.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getGenre() == null ? "" : m.getGenre();
					if (matched)
						name = name.toLowerCase();

					if (name.startsWith(criteria)) {
						String ID = m.getGenreID();
						if (!genreIDs.contains(ID)) {
							genreIDs.add(ID);
							genres.add(server.getGenre(ID));
						}
					}
				}
			} else if (start_mode == 2) {
				// end
				Iterator iterator = musics.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getGenre() == null ? "" : m.getGenre();
					if (matched)
						name = name.toLowerCase();

					if (name.endsWith(criteria)) {
						String ID = m.getGenreID();
						if (!genreIDs.contains(ID)) {
							genreIDs.add(ID);
							genres.add(server.getGenre(ID));
						}
					}
				}
			}

			musics.clear();
			List cats = getMusicCategories();
			int cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				genres.addAll(mc.findGenres(matched, criteria, start_mode));
			}

			Collections.sort(genres, mComparator);
		}
		return genres;
	}

	/**
	 * Matches, case-insensitively, any track whose ID or title contains the criteria. Criteria,
	 * IDs and titles must be non-null. Only this category's own tracks are searched and they are
	 * not sorted. Indexes follow match order, so the first match gets index 0.
	 */
	public List findMusics(String criteria) {
		List rs = new ArrayList();

		List mac = getMusics();
		Map map = new HashMap();
		int cnt = mac.size();
		for (int i = 0; i < cnt; i++) {
			MusicMac m = (MusicMac) mac.get(i);
			// Lowercasing both sides means "LOVE" matches the title "Endless Love". The map keeps
			// the first track seen for each ID.
			if (m.getId().toLowerCase().indexOf(criteria.toLowerCase()) >= 0 || m.getTitle().toLowerCase().indexOf(criteria.toLowerCase()) >= 0) {
				if (!map.containsKey(m.getId())) {
					map.put(m.getId(), "");
					rs.add(m);
				}
			}
		}

		cnt = rs.size();
		for (int i = 0; i < cnt; i++)
			((MusicMac) rs.get(i)).setIndex(i);

		return rs;
	}

	/**
	 * Always case-insensitive and always a contains match on the title. Results are deduplicated
	 * by track ID among this category's own tracks. The criteria passed to the children is already
	 * lowercased.
	 */
	public List findMusicsByTitle(String criteria) {
		List musics = new ArrayList();
		Set ids = new HashSet();

		if (criteria != null) {
			criteria = criteria.toLowerCase();
			List mus = getMusics();

			Iterator iterator = mus.iterator();
			while (iterator.hasNext()) {
				MusicMac m = (MusicMac) iterator.next();

				String name = m.getTitle();
				if (name == null)
					name = "";

				if (name.toLowerCase().indexOf(criteria) >= 0) {
					String ID = m.getId();
					if (!ids.contains(ID)) {
						ids.add(ID);
						musics.add(m);
					}
				}
			}

			mus.clear();

			List cats = getMusicCategories();
			int cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				musics.addAll(mc.findMusicsByTitle(criteria));
			}
			Collections.sort(musics, mComparator);
		}

		return musics;
	}

	/**
	 * Unlike the other three-mode searches, tracks are visited from last to first and not
	 * deduplicated, and each result gets an index by its sorted position. Null or empty criteria
	 * returns an empty list.
	 */
	public List findMusicsByTitle(boolean matched, String criteria, int start_mode) {
		List musics = new ArrayList();

		if (criteria == null || criteria.length() == 0)
			return musics;

		try {
			if (matched)
				criteria = criteria.toLowerCase();

			List tmpmusics = getMusics();

			if (start_mode == 1) {
				// contain
				for (int idx = tmpmusics.size() - 1; idx >= 0; idx--) {
					MusicMac m = (MusicMac) tmpmusics.get(idx);

					String name = m.getTitle();
					if (matched)
						name = name.toLowerCase();

					if (name == null)
						continue;

					if (name.indexOf(criteria) >= 0)
						musics.add(m);
				}
			} else if (start_mode == 0) {
				// beginning
				for (int idx = tmpmusics.size() - 1; idx >= 0; idx--) {
					MusicMac m = (MusicMac) tmpmusics.get(idx);

					String name = m.getTitle();
					if (matched)
						name = name.toLowerCase();

					if (name == null)
						continue;

					if (name.startsWith(criteria))
						musics.add(m);
				}
			} else if (start_mode == 2) {
				// end
				for (int idx = tmpmusics.size() - 1; idx >= 0; idx--) {
					MusicMac m = (MusicMac) tmpmusics.get(idx);

					String name = m.getTitle();
					if (matched)
						name = name.toLowerCase();

					if (name == null)
						continue;

					if (name.endsWith(criteria))
						musics.add(m);
				}
			}

			// Clears only the list built by getMusics.
			tmpmusics.clear();

			List cats = getMusicCategories();
			// Exceptions from any child are swallowed, so the results gathered before the failing
			// child are kept.
			try {
				int cnt = cats.size();
				for (int i = 0; i < cnt; i++) {
					MusicCategory mc = (MusicCategory) cats.get(i);
					// Skips watch folders and children named "genre", "artist" or "album" in
					// lowercase. For UPnP children the name is the MediaCategory ID.
					if (mc.isWatchFolder() || mc.getName().equals("genre") || mc.getName().equals("artist") || mc.getName().equals("album"))
						continue;

					musics.addAll(mc.findMusicsByTitle(matched, criteria, start_mode));
				}
			} catch (Exception e) {
			}
			Collections.sort(musics, mComparator);

			// After sorting, positions 0 to n-1 become each track's index.
			int cnt = musics.size();
			for (int i = 0; i < cnt; i++)
				((MusicMac) musics.get(i)).setIndex(i);

		} catch (Exception e) {
		}

		return musics;
	}

	/**
	 * Case-insensitive contains match on the artist. A null artist counts as "", which matches
	 * only an empty criteria. Results are deduplicated by track ID within this category.
	 */
	public List findMusicsByArtist(String criteria) {
		List musics = new ArrayList();
		Set ids = new HashSet();

		if (criteria != null) {
			criteria = criteria.toLowerCase();
			List mus = getMusics();

			Iterator iterator = mus.iterator();
			while (iterator.hasNext()) {
				MusicMac m = (MusicMac) iterator.next();

				String name = m.getArtist();
				if (name == null)
					name = "";
				if (name.toLowerCase().indexOf(criteria) >= 0) {
					String ID = m.getId();
					if (!ids.contains(ID)) {
						ids.add(ID);
						musics.add(m);
					}
				}
			}

			mus.clear();

			List cats = getMusicCategories();
			int cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				musics.addAll(mc.findMusicsByArtist(criteria));
			}

			Collections.sort(musics, mComparator);
		}

		return musics;
	}

	/**
	 * Three-mode artist search as in findAlbums, returning tracks deduplicated by track ID. Null
	 * or empty criteria returns an empty list.
	 */
	public List findMusicsByArtist(boolean matched, String criteria, int start_mode) {
		List musics = new ArrayList();
		Set ids = new HashSet();

		if (criteria != null && criteria.length() > 0) {
			if (matched)
				criteria = criteria.toLowerCase();

			List mus = getMusics();

			if (start_mode == 1) {
				// contain
				Iterator iterator = mus.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getArtist() == null ? "" : m.getArtist();
					if (matched)
						name = name.toLowerCase();

					if (name.indexOf(criteria) >= 0) {
						String ID = m.getId();
						if (!ids.contains(ID)) {
							ids.add(ID);
							musics.add(m);
						}
					}
				}
			} else if (start_mode == 0) {
				// beginning
				Iterator iterator = mus.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getArtist() == null ? "" : m.getArtist();
					if (matched)
						name = name.toLowerCase();

					if (name.startsWith(criteria)) {
						String ID = m.getId();
						if (!ids.contains(ID)) {
							ids.add(ID);
							musics.add(m);
						}
					}
				}
			} else if (start_mode == 2) {
				// end
				Iterator iterator = mus.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getArtist() == null ? "" : m.getArtist();
					if (matched)
						name = name.toLowerCase();

					if (name.endsWith(criteria)) {
						String ID = m.getId();
						if (!ids.contains(ID)) {
							ids.add(ID);
							musics.add(m);
						}
					}
				}
			}

			mus.clear();

			List cats = getMusicCategories();
			int cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				musics.addAll(mc.findMusicsByArtist(matched, criteria, start_mode));
			}
			Collections.sort(musics, mComparator);
		}

		return musics;
	}

	/**
	 * Case-insensitive contains match on the album name, deduplicated by track ID. Children
	 * receive the lowercased criteria.
	 */
	public List findMusicsByAlbum(String criteria) {
		List musics = new ArrayList();
		Set ids = new HashSet();

		if (criteria != null) {
			criteria = criteria.toLowerCase();
			List mus = getMusics();

			Iterator iterator = mus.iterator();
			while (iterator.hasNext()) {
				MusicMac m = (MusicMac) iterator.next();

				String name = m.getAlbumName();
				if (name == null)
					name = "";
				if (name.toLowerCase().indexOf(criteria) >= 0) {
					String ID = m.getId();
					if (!ids.contains(ID)) {
						ids.add(ID);
						musics.add(m);
					}
				}
			}

			mus.clear();

			List cats = getMusicCategories();
			int cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				musics.addAll(mc.findMusicsByAlbum(criteria));
			}

			Collections.sort(musics, mComparator);
		}

		return musics;
	}

	/**
	 * Three-mode album-name search returning tracks. An empty criteria is not rejected, so it
	 * returns every track in the subtree.
	 */
	public List findMusicsByAlbum(boolean matched, String criteria, int start_mode) {
		List musics = new ArrayList();
		Set ids = new HashSet();

		if (criteria != null) {
			if (matched)
				criteria = criteria.toLowerCase();

			List mus = getMusics();

			if (start_mode == 1) {
				// contain
				Iterator iterator = mus.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getAlbumName() == null ? "" : m.getAlbumName();
					if (matched)
						name = name.toLowerCase();

					if (name.indexOf(criteria) >= 0) {
						String ID = m.getId();
						if (!ids.contains(ID)) {
							ids.add(ID);
							musics.add(m);
						}
					}
				}
			} else if (start_mode == 0) {
				// beginning
				Iterator iterator = mus.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getAlbumName() == null ? "" : m.getAlbumName();
					if (matched)
						name = name.toLowerCase();

					if (name.startsWith(criteria)) {
						String ID = m.getId();
						if (!ids.contains(ID)) {
							ids.add(ID);
							musics.add(m);
						}
					}
				}
			} else if (start_mode == 2) {
				// end
				Iterator iterator = mus.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getAlbumName() == null ? "" : m.getAlbumName();
					if (matched)
						name = name.toLowerCase();

					if (name.endsWith(criteria)) {
						String ID = m.getId();
						if (!ids.contains(ID)) {
							ids.add(ID);
							musics.add(m);
						}
					}
				}
			}

			mus.clear();

			List cats = getMusicCategories();
			int cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				musics.addAll(mc.findMusicsByAlbum(matched, criteria, start_mode));
			}
			Collections.sort(musics, mComparator);
		}

		return musics;
	}

	/**
	 * Case-insensitive contains match on the genre, deduplicated by track ID. A null genre is
	 * searched as "".
	 */
	public List findMusicsByGenre(String criteria) {
		List musics = new ArrayList();
		Set ids = new HashSet();

		if (criteria != null) {
			criteria = criteria.toLowerCase();
			List mus = getMusics();

			Iterator iterator = mus.iterator();
			while (iterator.hasNext()) {
				MusicMac m = (MusicMac) iterator.next();

				String name = m.getGenre();
				if (name == null)
					name = "";

				if (name.toLowerCase().indexOf(criteria) >= 0) {
					String ID = m.getId();
					if (!ids.contains(ID)) {
						ids.add(ID);
						musics.add(m);
					}
				}
			}

			mus.clear();

			List cats = getMusicCategories();
			int cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				musics.addAll(mc.findMusicsByGenre(criteria));
			}

			Collections.sort(musics, mComparator);
		}

		return musics;
	}

	/**
	 * Three-mode genre search returning tracks. As in findMusicsByAlbum, an empty criteria matches
	 * every track.
	 */
	public List findMusicsByGenre(boolean matched, String criteria, int start_mode) {
		List musics = new ArrayList();
		Set ids = new HashSet();

		if (criteria != null) {
			if (matched)
				criteria = criteria.toLowerCase();

			List mus = getMusics();

			if (start_mode == 1) {
				// contain
				Iterator iterator = mus.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getGenre() == null ? "" : m.getGenre();
					if (matched)
						name = name.toLowerCase();

					if (name.indexOf(criteria) >= 0) {
						String ID = m.getId();
						if (!ids.contains(ID)) {
							ids.add(ID);
							musics.add(m);
						}
					}
				}
			} else if (start_mode == 0) {
				// beginning
				Iterator iterator = mus.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getGenre() == null ? "" : m.getGenre();
					if (matched)
						name = name.toLowerCase();

					if (name.startsWith(criteria)) {
						String ID = m.getId();
						if (!ids.contains(ID)) {
							ids.add(ID);
							musics.add(m);
						}
					}
				}
			} else if (start_mode == 2) {
				// end
				Iterator iterator = mus.iterator();
				while (iterator.hasNext()) {
					MusicMac m = (MusicMac) iterator.next();

					String name = m.getGenre() == null ? "" : m.getGenre();
					if (matched)
						name = name.toLowerCase();

					if (name.endsWith(criteria)) {
						String ID = m.getId();
						if (!ids.contains(ID)) {
							ids.add(ID);
							musics.add(m);
						}
					}
				}
			}

			mus.clear();

			List cats = getMusicCategories();
			int cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				musics.addAll(mc.findMusicsByGenre(matched, criteria, start_mode));
			}

			Collections.sort(musics, mComparator);
		}

		return musics;
	}

	/**
	 * Looks in the server registry first, then in this category's own tracks, then depth-first
	 * through each child in order. A child's result is accepted only when its ID equals MusicId
	 * exactly.
	 */
	public Music findMusicByID(String MusicId) {
		if (MusicId != null) {
			Music music = server.getMusic(MusicId);
			if (music != null)
				return music;

			List musics = getMusicFiles();
			int cnt = musics.size();

			for (int i = 0; i < cnt; i++) {
				MusicMac m = (MusicMac) musics.get(i);
				String id = m.getId();
				if (id == null)
					id = "";
				if (id.equals(MusicId))
					return m;
			}

			List cats = getMusicFolders();
			cnt = cats.size();
			for (int i = 0; i < cnt; i++) {
				MusicCategory mc = (MusicCategory) cats.get(i);
				Music music1 = mc.findMusicByID(MusicId);
				if (music1 != null && music1.getId().equals(MusicId))
					return music1;
			}
		}
		return null;
	}

	/**
	 * Looks in the server registry first, then checks each child's name and searches that child's
	 * subtree before moving on to the next child. The first match found depth-first is returned.
	 */
	public MusicCategory findMusicCategoryByID(String categoryId) {
		if (categoryId != null) {
			MusicCategory maccat = server.getMusicCategory(categoryId);
			if (maccat != null)
				return maccat;

			List cats = getMusicFolders();
			Iterator iterator = cats.iterator();
			while (iterator.hasNext()) {
				MusicCategory mc = (MusicCategory) iterator.next();
				if (mc == null)
					continue;
				if (mc.getName().equals(categoryId))
					return mc;
				MusicCategory found = mc.findMusicCategoryByID(categoryId);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Returns only the direct children, the same list as getMusicCategories, not every descendant.
	 */
	public List getAllMusicCategories() {
		return getMusicFolders();
	}

	public boolean isWatchFolder() {
		return false;
	}

	public boolean isRootWatchFolder() {
		return false;
	}

	public boolean isShortcut() {
		return false;
	}

	public boolean isPlaylist() {
		return false;
	}

	public boolean isiTunesSharing() {
		return false;
	}

	/**
	 * Builds a new MusicMac for each media item on every call and registers each with the server.
	 * Repeated listings therefore register the same items again, and the server registry is what
	 * getMusic and findMusicByID consult first.
	 */
	private List getMusicFiles() {
		List list = mediaCat == null ? new ArrayList() : mediaCat.getMedias();

		List files = new ArrayList();

		int cnt = list.size();

		for (int i = 0; i < cnt; i++) {
			Media media = (Media) list.get(i);
			MusicMac mac = new MusicMac(media, true);
			files.add(mac);
			// This registration is what lets later server.getMusic(id) calls succeed without
			// another traversal.
			server.addMusic(mac);
		}
		return files;
	}

	/**
	 * Builds a new child wrapper for each sub-category on every call. Each wrapper returned is
	 * registered with the server, which is what lets getMusicCategory and findMusicCategoryByID
	 * answer from the registry later.
	 */
	private List getMusicFolders() {

		List list = new ArrayList();
		try {
			// When mediaCat is null, this throws. The catch below prints the stack trace and an
			// empty list is returned.
			List mediaCategories = mediaCat.getMediaCategories();
			int cnt = mediaCategories.size();
			for (int i = 0; i < cnt; i++) {
				MediaCategory mac = (MediaCategory) mediaCategories.get(i);
				MusicCategoryUPnPAV cat = new MusicCategoryUPnPAV(mac, this, server);

				// Only the server-level instance drops children titled exactly "Album", "Artist"
				// or "Genre". Those children are neither listed nor registered.
				if (isMaster) {
					// not show Album, Artist, Genre
					if (!"Album".equals(cat.getTitle()) && !"Artist".equals(cat.getTitle()) && !"Genre".equals(cat.getTitle())) {
						list.add(cat);
						server.addMusicCategory(cat);
					}
				} else {
					list.add(cat);
					server.addMusicCategory(cat);
				}
			}
		} catch (Exception e) {
			System.out.println("######################");
			e.printStackTrace();
			System.out.println("######################");
		}
		return list;
	}

	/**
	 * Instance field initializers run before any constructor body, so this comparator exists in
	 * every constructor even though it is declared last. One instance is shared by all sorts in
	 * this object.
	 */
	private MusicComparator mComparator = new MusicComparator();
}
