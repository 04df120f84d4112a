/*
 * Presents a UPnP AV media server and its tree of media categories as a MusicCategory tree,
 * rebuilt each time it is read. A root node is made from a MediaServer and a MusicServer.
 * getMusicFolders wraps each child MediaCategory in a new MusicCategoryRhapsody that points back
 * to this node, and getMusicFiles wraps each Media in a new MusicWin. Both helpers register every
 * object they build with the shared MusicServer, so ID lookups try the server first and then scan
 * this node's freshly built lists. The find methods scan local tracks, recurse into child
 * categories and sort the merged result with a MusicComparator.
 */
package cyranex.music.win;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;
import cyranex.myihome.upnpav.MediaServer;

public class MusicCategoryRhapsody extends MusicCategory
{
	/**
	 * Used only by the three-argument findMusicsByTitle to report failures.
	 */
	private static Log log = LogFactory.getLog(MusicCategoryRhapsody.class);

	/**
	 * Holds the string attributes read by get, getName and getTitle. Every constructor fills the
	 * same six keys, with name set to the server or category ID and title to its display name.
	 */
	private Map attrs;
	private File absoluteFile;
	/**
	 * Shared registry: every track and category this node builds is added to it, and ID lookups
	 * consult it first.
	 */
	private MusicServer server;
	/**
	 * Set only by the root constructor; getMusicFolders reads it when mediaCat is null to list the
	 * server's top categories.
	 */
	private MediaServer _mediaServer;
	/**
	 * Null on the root, which makes getMusicFolders hide the Album, Artist and Genre categories;
	 * set on every node created by getMusicFolders.
	 */
	private MusicCategoryRhapsody parentCat;
	/**
	 * The UPnP category this node wraps. It is null on the root, where getMusicFiles yields no
	 * tracks and getMusicFolders reads from the media server instead.
	 */
	private MediaCategory mediaCat;
	private boolean isMaster = false;
	/**
	 * Per-node comparator used by getSortedMusics and to sort every search result.
	 */
	private MusicComparator mComparator = new MusicComparator();

	/**
	 * Creates a detached node with empty name and title and no server, media server, category or
	 * parent.
	 */
	public MusicCategoryRhapsody()
	{
		attrs = new HashMap();
		attrs.put("name", "");
		attrs.put("title", "");
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
	}

	/**
	 * Builds the root node: name is the media server's ID and title is its name. With no parent
	 * and no category, its children come from mediaServer.getMediaCategories().
	 */
	public MusicCategoryRhapsody(MediaServer mediaServer, MusicServer musicServer)
	{
		_mediaServer = mediaServer;
		server = musicServer;
		attrs = new HashMap();
		attrs.put("name", _mediaServer.getID());
		attrs.put("title", _mediaServer.getName());
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
	}

	/**
	 * Builds a child node for one UPnP category. Its name is the category ID, which
	 * getMusicCategory and findMusicCategoryByID match against. The media server is not kept, so
	 * this node lists children only through mediaCat.
	 */
	public MusicCategoryRhapsody(MediaCategory mediaCat, MusicCategoryRhapsody parentCat, MusicServer server)
	{
		this.attrs = new HashMap();
		this.attrs.put("name", mediaCat.getID());
		this.attrs.put("title", mediaCat.getTitle());
		this.attrs.put("absolutepath", "");
		this.attrs.put("iswatchfolder", "false");
		this.attrs.put("isshortcut", "false");
		this.attrs.put("parentcategory", "");
		this.parentCat = parentCat;
		this.mediaCat = mediaCat;
		this.server = server;
	}

	/**
	 * Content is read from the media category on every call, so tracks passed here are not stored.
	 */
	public void addMusic(Music music)
	{
	}

	public void addMusicCategory(MusicCategory cat)
	{
	}

	/**
	 * The cast fails only if a non-String was stored under name; in that case an empty string is
	 * returned.
	 */
	public String getName()
	{
		try
		{
			return (String)this.attrs.get("name");
		}
		catch (Exception e)
		{
		}
		return "";
	}

	public String getAbsolutePath()
	{
		return this.absoluteFile == null ? "" : this.absoluteFile.getAbsolutePath();
	}

	public String getTitle()
	{
		try
		{
			return (String)this.attrs.get("title");
		}
		catch (Exception e)
		{
		}
		return "";
	}

	public boolean isCustomApp()
	{
		return false;
	}

	public String getPath()
	{
		return null;
	}

	/**
	 * An unknown key returns null, because HashMap.get yields null without throwing. The
	 * empty-string fallback covers only a stored value that is not a String.
	 */
	public String get(String name)
	{
		try
		{
			return (String)this.attrs.get(name);
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * Looks in the shared server first. On a miss, getMusicFiles rebuilds this node's tracks,
	 * which also registers them with the server, and they are scanned by exact ID, with a null ID
	 * compared as an empty string. Subcategories are not searched here; findMusicByID covers them.
	 */
	public Music getMusic(String id)
	{
		if (id != null)
		{
			Music m1 = server.getMusic(id);

			if (m1 != null)
			{
				return m1;
			}

			List musics = getMusicFiles();

			int size = musics.size();

			for (int i = 0; i < size; i++)
			{
				Music m = (Music)musics.get(i);
				String mid = m.getId();
				if (mid == null) mid = "";
				if (mid.equals(id))
				{
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a new list on each call, so callers may sort, shuffle or clear it without affecting
	 * later calls.
	 */
	public List getMusics()
	{
		return getMusicFiles();
	}

	/**
	 * The showsub flag makes no difference; the result is the same as getMusics().
	 */
	public List getMusics(boolean showsub)
	{
		return getMusics();
	}

	/**
	 * Sorts a fresh track list and then stamps each track with its position, so three tracks get
	 * indexes 0, 1 and 2 in sorted order. The MusicWin objects are new on each call, so indexes
	 * set here do not carry over to lists returned earlier.
	 */
	public List getSortedMusics()
	{
		List sortedMusics = getMusics();

		Collections.sort(sortedMusics, mComparator);

		int size = sortedMusics.size();
		for (int i = 0; i < size; i++){
			Music m = (Music)sortedMusics.get(i);
			m.setIndex(i);
		}

		return sortedMusics;
	}

	/**
	 * Works like getSortedMusics, but shuffles with Collections.shuffle's default random source
	 * before the indexes are assigned.
	 */
	public List getRandomMusics()
	{
		List randomMusics = getMusics();

		Collections.shuffle(randomMusics);

		int size = randomMusics.size();
		for (int i = 0; i < size; i++) {
			Music m = (Music) randomMusics.get(i);
			m.setIndex(i);
		}

		return randomMusics;
	}

	public List getRandomMusics(boolean showsub)
	{
		return getRandomMusics();
	}

	/**
	 * Checks the server registry first, then rebuilds this node's direct child categories and
	 * matches on getName, which is the category ID. Deeper categories are found only through the
	 * registry or through findMusicCategoryByID.
	 */
	public MusicCategory getMusicCategory(String id)
	{
		if (id != null)
		{
			MusicCategory cat = server.getMusicCategory(id);

			if (cat != null)
			{
				return cat;
			}

			List cats = getMusicFolders();

			int size = cats.size();

			for (int i = 0; i < size; i++)
			{
				MusicCategory c = (MusicCategory)cats.get(i);

				if ((c != null) && (c.getName().equals(id)))
				{
					return c;
				}
			}
		}

		return null;
	}

	/**
	 * Returns direct children only. getSortedMusicCategories and getAllMusicCategories return the
	 * same unsorted one-level list.
	 */
	public List getMusicCategories()
	{
		return getMusicFolders();
	}

	public List getSortedMusicCategories()
	{
		return getMusicFolders();
	}

	public MusicCategory getMusicCategoryParent()
	{
		return this.parentCat;
	}

	/**
	 * Collects albums whose name matches target. Mode 0 is a prefix match, 1 a substring match and
	 * 2 a suffix match; any other mode matches nothing locally but still recurses. With ignoreCase
	 * both sides are lowercased, so "Blue" in mode 0 matches "blues live". An empty target matches
	 * every album, because every string starts with, ends with and contains the empty string.
	 */
	public List findAlbums(boolean ignoreCase, String target, int mode)
	{
		List result = new ArrayList();

		// Holds the album IDs already added from this node. It does not span child results, so an
		// album also found in a child can appear twice.
		Set albums = new HashSet();

		if (target != null)
		{
			if (ignoreCase)
			{
				target = target.toLowerCase();
			}

			String albumID = null;
			List musics = getMusics();

			if (mode == 1)
			{
				int size = musics.size();

				for (int i = 0; i < size; i++)
				{
					String albumName = ((Music)musics.get(i)).getAlbumName();
					if (albumName == null) albumName = "";
					if (ignoreCase) {
						albumName = albumName.toLowerCase();
					}
					if (albumName.indexOf(target) >= 0) {
						albumID = ((Music)musics.get(i)).getAlbumID();
						if (!albums.contains(albumID)) {
							albums.add(albumID);
							// The album is fetched from the server by ID, so the result holds
							// server albums, not tracks.
							result.add(server.getAlbum(albumID));
						}
					}
				}
			}
			else if (mode == 0)
			{
				int size = musics.size();

				for (int i = 0; i < size; i++)
				{
					String albumName = ((Music)musics.get(i)).getAlbumName();
					if (albumName == null) albumName = "";
					if (ignoreCase) {
						albumName = albumName.toLowerCase();
					}
					if (albumName.startsWith(target)) {
						albumID = ((Music)musics.get(i)).getAlbumID();
						if (!albums.contains(albumID)) {
							albums.add(albumID);
							result.add(server.getAlbum(albumID));
						}
					}
				}
			}
			else if (mode == 2)
			{
				int size = musics.size();

				for (int i = 0; i < size; i++)
				{
					String albumName = ((Music)musics.get(i)).getAlbumName();
					if (albumName == null) albumName = "";
					if (ignoreCase) {
						albumName = albumName.toLowerCase();
					}
					if (albumName.endsWith(target)) {
						albumID = ((Music)musics.get(i)).getAlbumID();
						if (!albums.contains(albumID)) {
							albums.add(albumID);
							result.add(server.getAlbum(albumID));
						}
					}
				}
			}

			// Clears only the fresh list built by getMusics; the track objects stay registered
			// with the server.
			musics.clear();
			// Recurses into each child with the already-lowercased target. Each child builds its
			// own children, so the whole subtree is walked and registered.
			List cats = getMusicCategories();
			int size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);
				result.addAll(mc.findAlbums(ignoreCase, target, mode));
			}


			// Local and child matches are sorted together with the same comparator.
			Collections.sort(result, this.mComparator);
		}

		return result;
	}

	/**
	 * Uses the same three modes as findAlbums, but a null or empty target returns an empty list at
	 * once. Matching artists are fetched from the server by artist ID.
	 */
	public List findArtists(boolean ignoreCase, String target, int mode)
	{
		List result = new ArrayList();

		Set artists = new HashSet();

		if ((target != null) && (target.length() > 0))
		{
			if (ignoreCase) {
				target = target.toLowerCase();
			}

			String artistID = null;
			List musics = getMusics();

			if (mode == 1)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String artist = ((Music)musics.get(i)).getArtist();
					if (ignoreCase) {
						artist = artist.toLowerCase();
					}
					if (artist.indexOf(target) >= 0) {
						artistID = ((Music)musics.get(i)).getArtistID();
						if (!artists.contains(artistID)) {
							artists.add(artistID);
							result.add(server.getArtist(artistID));
						}
					}
				}
			}
			else if (mode == 0)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String artist = ((Music)musics.get(i)).getArtist();
					if (ignoreCase) {
						artist = artist.toLowerCase();
					}
					if (artist.startsWith(target)) {
						artistID = ((Music)musics.get(i)).getArtistID();
						if (!artists.contains(artistID)) {
							artists.add(artistID);
							result.add(server.getArtist(artistID));
						}
					}
				}
			}
			else if (mode == 2)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String artist = ((Music)musics.get(i)).getArtist();
					if (ignoreCase) {
						artist = artist.toLowerCase();
					}
					if (artist.endsWith(target)) {
						artistID = ((Music)musics.get(i)).getArtistID();
						if (!artists.contains(artistID)) {
							artists.add(artistID);
							result.add(server.getArtist(artistID));
						}
					}
				}
			}

			musics.clear();

			List cats = getMusicCategories();
			int size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);
				result.addAll(mc.findArtists(ignoreCase, target, mode));
			}

			Collections.sort(result, this.mComparator);
		}

		return result;
	}

	/**
	 * Genre counterpart of findAlbums. A null target gives an empty list, an empty target matches
	 * every genre, and each genre ID is added once per node.
	 */
	public List findGenres(boolean ignoreCase, String target, int mode)
	{
		List result = new ArrayList();

		Set genres = new HashSet();

		if (target != null)
		{
			if (ignoreCase) {
				target = target.toLowerCase();
			}

			String genreID = null;
			List musics = getMusics();

			if (mode == 1)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String genre = ((Music)musics.get(i)).getGenre();
					if (ignoreCase) {
						genre = genre.toLowerCase();
					}
					if (genre.indexOf(target) >= 0) {
						genreID = ((Music)musics.get(i)).getGenreID();
						if (!genres.contains(genreID)) {
							genres.add(genreID);
							result.add(server.getGenre(genreID));
						}
					}
				}
			}
			else if (mode == 0)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String genre = ((Music)musics.get(i)).getGenre();
					if (ignoreCase) {
						genre = genre.toLowerCase();
					}
					if (genre.startsWith(target)) {
						genreID = ((Music)musics.get(i)).getGenreID();
						if (!genres.contains(genreID)) {
							genres.add(genreID);
							result.add(server.getGenre(genreID));
						}
					}
				}
			}
			else if (mode == 2)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String genre = ((Music)musics.get(i)).getGenre();
					if (ignoreCase) {
						genre = genre.toLowerCase();
					}
					if (genre.endsWith(target)) {
						genreID = ((Music)musics.get(i)).getGenreID();
						if (!genres.contains(genreID)) {
							genres.add(genreID);
							result.add(server.getGenre(genreID));
						}
					}
				}
			}

			musics.clear();

			List cats = getMusicCategories();
			int size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);
				result.addAll(mc.findGenres(ignoreCase, target, mode));
			}

			Collections.sort(result, this.mComparator);
		}

		return result;
	}


	/**
	 * Searches only this node's own tracks, not child categories, matching target
	 * case-insensitively against either the ID or the title. The result stays in scan order and is
	 * reindexed from 0.
	 */
	public List findMusics(String target)
	{
		List result = new ArrayList();

		// The track list is built before the null check, so tracks are registered with the server
		// even when target is null.
		List localResult = getMusics();
		// Keyed by track ID, so a track that occurs twice in the list is returned once.
		HashMap ids = new HashMap();

		if (target == null) return result;
		target = target.toLowerCase();

		int size = localResult.size();
		for (int i = 0; i < size; i++)
		{
			Music m = (Music)localResult.get(i);
			if (((m.getId().toLowerCase().indexOf(target) >= 0) || (m.getTitle().toLowerCase().indexOf(target) >= 0)) &&
				(!ids.containsKey(m.getId())))
			{
				ids.put(m.getId(), "");
				result.add(m);
			}
		}

		size = result.size();
		for (int i = 0; i < size; i++) {
			Music m = (Music)result.get(i);
			m.setIndex(i);
		}
		return result;
	}

	/**
	 * Case-insensitive substring match on titles, with a null title treated as empty, so an empty
	 * target returns every track. Duplicates are skipped by track ID within this node only. Child
	 * results are appended as returned, then everything is sorted without resetting indexes.
	 */
	public List findMusicsByTitle(String target)
	{
		List result = new ArrayList();

		Set titles = new HashSet();

		if (target != null)
		{
			target = target.toLowerCase();

			String musicID = null;
			List musics = getMusics();

			int size = musics.size();
			for (int i = 0; i < size; i++)
			{
				String title = ((Music)musics.get(i)).getTitle();

				if (title == null) title = "";

				if (title.toLowerCase().indexOf(target) >= 0)
				{
					musicID = ((Music)musics.get(i)).getId();
					if (!titles.contains(musicID))
					{
						titles.add(musicID);
						result.add((Music)musics.get(i));
					}
				}
			}

			musics.clear();

			List cats = getMusicCategories();
			size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);
				result.addAll(mc.findMusicsByTitle(target));
			}

			Collections.sort(result, this.mComparator);
		}

		return result;
	}

	/**
	 * Mode-based title search: 0 prefix, 1 substring, 2 suffix, applied after optional
	 * lowercasing. Tracks with a null title never match. Unlike the other find methods, it does
	 * not deduplicate tracks, and it reindexes the merged result from 0 after sorting.
	 */
	public List findMusicsByTitle(boolean ignoreCase, String target, int mode)
	{
		List result = new ArrayList();

		// An empty target returns nothing here, whereas findMusicsByTitle(String) with an empty
		// target returns every track.
		if ((target == null) || (target.length() == 0)) {
			return result;
		}

		if (ignoreCase) {
			target = target.toLowerCase();
		}

		try {
			List localResult = getMusics();

			if (mode == 1)
			{
				int size = localResult.size();

				// Walking backwards changes only the order before the sort below.
				for (int i = size - 1; i >= 0; i--)
				{
					Music m = (Music)localResult.get(i);
					String title = m.getTitle();

					if (ignoreCase && (title != null)) {
						title = title.toLowerCase();
					}

					if ((title != null) && (title.indexOf(target) >= 0)) {
						result.add(m);
					}
				}
			}
			else if (mode == 0)
			{
				int size = localResult.size();
				for (int i = size - 1; i >= 0; i--)
				{
					Music m = (Music)localResult.get(i);
					String title = m.getTitle();

					if (ignoreCase && (title != null)) {
						title = title.toLowerCase();
					}
					if ((title != null) && (title.startsWith(target))) {
						result.add(m);
					}
				}
			}
			else if (mode == 2)
			{
				int size = localResult.size();
				for (int i = size - 1; i >= 0; i--)
				{
					Music m = (Music)localResult.get(i);
					String title = m.getTitle();

					if (ignoreCase && (title != null)) {
						title = title.toLowerCase();
					}
					if ((title != null) && (title.endsWith(target))) {
						result.add(m);
					}
				}

			}

			localResult.clear();

			List cats = getMusicCategories();
			// A failure in any child stops the walk over the remaining children, but the matches
			// gathered so far are still sorted and reindexed.
			try {
				Iterator i = cats.iterator();
				while (i.hasNext()) {
					MusicCategory mc = (MusicCategory)i.next();
					// Watch folders and children named genre, artist or album are not searched.
					// The names compared here are category IDs; getMusicFolders separately hides
					// root categories titled Album, Artist and Genre.
					if ((!mc.isWatchFolder()) &&
						(!mc.getName().equals("genre")) &&
						(!mc.getName().equals("artist")) &&
						(!mc.getName().equals("album"))) {
						result.addAll(mc.findMusicsByTitle(ignoreCase, target, mode));
					}
				}
			} catch (Exception e1) {
				if (log.isErrorEnabled()) log.error("[findMusicsByTitle()]", e1);
			}

			Collections.sort(result, this.mComparator);
			int size = result.size();
			for (int i = 0; i < size; i++) {
				Music m = (Music)result.get(i);
				m.setIndex(i);
			}
		} catch (Exception e) {
			// Any other failure is logged, and whatever result holds so far is returned, possibly
			// unsorted.
			if (log.isErrorEnabled()) log.error("[findMusicsByTitle()]", e);
		}
		return result;
	}

	/**
	 * Artist counterpart of findMusicsByTitle(String): a case-insensitive substring match on the
	 * artist, with a null artist treated as empty. Each track ID is kept once per node, then child
	 * results are appended and everything is sorted.
	 */
	public List findMusicsByArtist(String target)
	{
		List result = new ArrayList();

		Set artists = new HashSet();

		if (target != null) {
			target = target.toLowerCase();

			String musicID = null;
			List musics = getMusics();

			int size = musics.size();
			for (int i = 0; i < size; i++)
			{
				String artist = ((Music)musics.get(i)).getArtist();

				if (artist == null) artist = "";

				if (artist.toLowerCase().indexOf(target) >= 0)
				{
					musicID = ((Music)musics.get(i)).getId();
					if (!artists.contains(musicID))
					{
						artists.add(musicID);
						result.add((Music)musics.get(i));
					}
				}
			}

			musics.clear();

			List cats = getMusicCategories();
			size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);
				result.addAll(mc.findMusicsByArtist(target));
			}

			Collections.sort(result, this.mComparator);
		}

		return result;
	}

	/**
	 * Mode-based artist match that returns tracks, not artists. A null or empty target gives an
	 * empty list, and tracks are deduplicated by ID within this node only.
	 */
	public List findMusicsByArtist(boolean ignoreCase, String target, int mode)
	{
		List result = new ArrayList();

		Set artists = new HashSet();

		if ((target != null) && (target.length() > 0)) {
			if (ignoreCase) {
				target = target.toLowerCase();
			}

			String musicID = null;
			List musics = getMusics();

			if (mode == 1)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String artist = ((Music)musics.get(i)).getArtist();
					if (ignoreCase) {
						artist = artist.toLowerCase();
					}
					if (artist.indexOf(target) >= 0) {
						musicID = ((Music)musics.get(i)).getId();
						if (!artists.contains(musicID))
						{
							artists.add(musicID);
							result.add((Music)musics.get(i));
						}
					}
				}
			}
			else if (mode == 0)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String artist = ((Music)musics.get(i)).getArtist();
					if (ignoreCase) {
						artist = artist.toLowerCase();
					}
					if (artist.startsWith(target)) {
						musicID = ((Music)musics.get(i)).getId();
						if (!artists.contains(musicID))
						{
							artists.add(musicID);
							result.add((Music)musics.get(i));
						}
					}
				}
			}
			else if (mode == 2)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String artist = ((Music)musics.get(i)).getArtist();
					if (ignoreCase) {
						artist = artist.toLowerCase();
					}
					if (artist.endsWith(target)) {
						musicID = ((Music)musics.get(i)).getId();
						if (!artists.contains(musicID))
						{
							artists.add(musicID);
							result.add((Music)musics.get(i));
						}
					}
				}
			}

			musics.clear();

			List cats = getMusicCategories();
			int size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);
				result.addAll(mc.findMusicsByArtist(ignoreCase, target, mode));
			}

			Collections.sort(result, this.mComparator);
		}

		return result;
	}

	/**
	 * Album-name counterpart of findMusicsByArtist(String). A null album name is treated as empty,
	 * so an empty target matches every track.
	 */
	public List findMusicsByAlbum(String target)
	{
		List result = new ArrayList();

		Set albums = new HashSet();

		if (target != null) {
			target = target.toLowerCase();

			String musicID = null;
			List musics = getMusics();

			int size = musics.size();
			for (int i = 0; i < size; i++)
			{
				String album = ((Music)musics.get(i)).getAlbumName();

				if (album == null) album = "";

				if (album.toLowerCase().indexOf(target) >= 0)
				{
					musicID = ((Music)musics.get(i)).getId();
					if (!albums.contains(musicID))
					{
						albums.add(musicID);
						result.add((Music)musics.get(i));
					}
				}
			}

			musics.clear();

			List cats = getMusicCategories();
			size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);
				result.addAll(mc.findMusicsByAlbum(target));
			}

			Collections.sort(result, this.mComparator);
		}

		return result;
	}

	/**
	 * Mode-based album search over tracks. Unlike findMusicsByArtist(boolean, String, int), it
	 * accepts an empty target, and every non-null album name matches that in all three modes.
	 */
	public List findMusicsByAlbum(boolean ignoreCase, String target, int mode)
	{
		List result = new ArrayList();

		Set albums = new HashSet();

		if (target != null) {
			if (ignoreCase) {
				target = target.toLowerCase();
			}

			String musicID = null;
			List musics = getMusics();

			if (mode == 1)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String albumName = ((Music)musics.get(i)).getAlbumName();
					if (ignoreCase) {
						albumName = albumName.toLowerCase();
					}
					if (albumName.indexOf(target) >= 0) {
						musicID = ((Music)musics.get(i)).getId();
						if (!albums.contains(musicID))
						{
							albums.add(musicID);
							result.add((Music)musics.get(i));
						}
					}
				}
			}
			else if (mode == 0)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String albumName = ((Music)musics.get(i)).getAlbumName();
					if (ignoreCase) {
						albumName = albumName.toLowerCase();
					}
					if (albumName.startsWith(target)) {
						musicID = ((Music)musics.get(i)).getId();
						if (!albums.contains(musicID))
						{
							albums.add(musicID);
							result.add((Music)musics.get(i));
						}
					}
				}
			}
			else if (mode == 2)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String albumName = ((Music)musics.get(i)).getAlbumName();
					if (ignoreCase) {
						albumName = albumName.toLowerCase();
					}
					if (albumName.endsWith(target)) {
						musicID = ((Music)musics.get(i)).getId();
						if (!albums.contains(musicID))
						{
							albums.add(musicID);
							result.add((Music)musics.get(i));
						}
					}
				}
			}

			musics.clear();

			List cats = getMusicCategories();
			int size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);
				result.addAll(mc.findMusicsByAlbum(ignoreCase, target, mode));
			}

			Collections.sort(result, this.mComparator);
		}

		return result;
	}

	/**
	 * Genre counterpart of findMusicsByAlbum(String), with a null genre treated as empty.
	 */
	public List findMusicsByGenre(String target)
	{
		List result = new ArrayList();

		Set genres = new HashSet();

		if (target != null) {
			target = target.toLowerCase();

			String musicID = null;
			List musics = getMusics();

			int size = musics.size();
			for (int i = 0; i < size; i++)
			{
				String genre = ((Music)musics.get(i)).getGenre();

				if (genre == null) genre = "";

				if (genre.toLowerCase().indexOf(target) >= 0)
				{
					musicID = ((Music)musics.get(i)).getId();
					if (!genres.contains(musicID))
					{
						genres.add(musicID);
						result.add((Music)musics.get(i));
					}
				}
			}

			musics.clear();

			List cats = getMusicCategories();
			size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);
				result.addAll(mc.findMusicsByGenre(target));
			}

			Collections.sort(result, this.mComparator);
		}

		return result;
	}

	/**
	 * Mode-based genre search over tracks, with the same target rules as
	 * findMusicsByAlbum(boolean, String, int).
	 */
	public List findMusicsByGenre(boolean ignoreCase, String target, int mode)
	{
		List result = new ArrayList();

		Set genres = new HashSet();

		if (target != null) {
			if (ignoreCase) {
				target = target.toLowerCase();
			}

			String musicID = null;
			List musics = getMusics();

			if (mode == 1)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String genre = ((Music)musics.get(i)).getGenre();
					if (ignoreCase) {
						genre = genre.toLowerCase();
					}
					if (genre.indexOf(target) >= 0) {
						musicID = ((Music)musics.get(i)).getId();
						if (!genres.contains(musicID))
						{
							genres.add(musicID);
							result.add((Music)musics.get(i));
						}
					}
				}
			}
			else if (mode == 0)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String genre = ((Music)musics.get(i)).getGenre();
					if (ignoreCase) {
						genre = genre.toLowerCase();
					}
					if (genre.startsWith(target)) {
						musicID = ((Music)musics.get(i)).getId();
						if (!genres.contains(musicID))
						{
							genres.add(musicID);
							result.add((Music)musics.get(i));
						}
					}
				}
			}
			else if (mode == 2)
			{
				int size = musics.size();
				for (int i = 0; i < size; i++)
				{
					String genre = ((Music)musics.get(i)).getGenre();
					if (ignoreCase) {
						genre = genre.toLowerCase();
					}
					if (genre.endsWith(target)) {
						musicID = ((Music)musics.get(i)).getId();
						if (!genres.contains(musicID))
						{
							genres.add(musicID);
							result.add((Music)musics.get(i));
						}
					}
				}
			}

			musics.clear();

			List cats = getMusicCategories();
			int size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);
				result.addAll(mc.findMusicsByGenre(ignoreCase, target, mode));
			}

			Collections.sort(result, this.mComparator);
		}

		return result;
	}

	/**
	 * Works like getMusic, but when neither the server nor this node's tracks hold the ID, it
	 * recurses depth-first into child categories. Children register their tracks as they are
	 * built, so a later call may be answered by the server lookup.
	 */
	public Music findMusicByID(String id)
	{
		if (id != null)
		{
			Music m1 = server.getMusic(id);

			if (m1 != null) {
				return m1;
			}

			List musics = getMusicFiles();
			int size = musics.size();
			for (int i = 0; i < size; i++)
			{
				Music m = (Music)musics.get(i);

				String mid = m.getId();
				if (mid == null) mid = "";
				if (mid.equals(id))
				{
					return m;
				}
			}

			List cats = getMusicFolders();
			size = cats.size();
			for (int i = 0; i < size; i++)
			{
				MusicCategory mc = (MusicCategory)cats.get(i);

				Music m = mc.findMusicByID(id);
				// A child's hit is accepted only if its ID equals id exactly.
				if ((m != null) && (m.getId().equals(id)))
				{
					return m;
				}
			}
		}

		return null;
	}

	/**
	 * Depth-first search: the server registry first, then each child by name, then that child's
	 * subtree before the next sibling. For a tree root, A, B, a search for B's ID that misses the
	 * registry checks A's name, then recurses into A and returns B.
	 */
	public MusicCategory findMusicCategoryByID(String id)
	{
		if (id != null)
		{
			MusicCategory result = server.getMusicCategory(id);

			if (result != null)
			{
				return result;
			}

			List cats = getMusicFolders();
			Iterator it = cats.iterator();

			while (it.hasNext())
			{
				MusicCategory mc = (MusicCategory)it.next();

				// Null entries are skipped for both the name check and the recursion.
				if ((mc != null) && (mc.getName().equals(id)))
				{
					return mc;
				}

				if (mc != null)
				{
					MusicCategory found = mc.findMusicCategoryByID(id);
					if (found != null)
					{
						return found;
					}
				}
			}
		}

		return null;
	}

	public List getAllMusicCategories()
	{
		return getMusicFolders();
	}

	/**
	 * Always false, so the watch-folder check in findMusicsByTitle never excludes children built
	 * by this class.
	 */
	public boolean isWatchFolder()
	{
		return false;
	}

	public boolean isRootWatchFolder()
	{
		return false;
	}

	public boolean isShortcut()
	{
		return false;
	}

	public boolean isPlaylist()
	{
		return false;
	}

	/**
	 * Marks these nodes as UPnP AV and network content; the other type flags return false.
	 */
	public boolean isUPnPAVFolder()
	{
		return true;
	}

	public boolean isNetworkFolder()
	{
		return true;
	}

	public boolean isWMC()
	{
		return false;
	}

	public boolean isiTunesSharing() {
		return false;
	}

	/**
	 * Counts direct children by building them, so each call creates and registers new category
	 * objects.
	 */
	public int getCategoryCount()
	{
		return getMusicCategories().size();
	}

	/**
	 * Wraps each Media of the category in a new MusicWin and registers it with the server. The
	 * root has no category and so has no tracks of its own.
	 */
	private List getMusicFiles()
	{
		List result = new ArrayList();
		if (mediaCat != null) {
			List mList = mediaCat.getMedias();
			int size = mList.size();
			for (int i = 0; i < size; i++) {
				Media m = (Media) mList.get(i);
				MusicWin musicwin = new MusicWin(m, true);
				result.add(musicwin);
				server.addMusic(musicwin);
			}
		}
		return result;
	}

	/**
	 * Builds one new child node per UPnP category, each pointing back to this node and sharing its
	 * server, and registers each with the server. On the root the list comes from the media server
	 * and categories titled exactly Album, Artist or Genre are left out; deeper nodes list every
	 * subcategory of mediaCat.
	 */
	private List getMusicFolders()
	{
		List result = new ArrayList();
		try {
			if (mediaCat == null) {
				List mcList = _mediaServer.getMediaCategories();
				int size = mcList.size();
				for (int i = 0; i < size; i++) {
					// This local mediaCat shadows the field; the field tested above is not
					// changed.
					MusicCategoryRhapsody mediaCat = new MusicCategoryRhapsody((MediaCategory) mcList
							.get(i), this, this.server);
					// Prints each child ID to standard output every time the children are listed.
					System.out.println("MCat ID = " + mediaCat.getName());
					if (parentCat == null) {
						// at the top level the Album, Artist and Genre categories are left out
						if (("Album".equals(mediaCat.getTitle())) || ("Artist".equals(mediaCat.getTitle()))
								|| ("Genre".equals(mediaCat.getTitle()))) {
						} else {
							result.add(mediaCat);
							server.addMusicCategory(mediaCat);
						}
					} else {
						result.add(mediaCat);
						server.addMusicCategory(mediaCat);
					}
				}
			} else {
				List mcList = mediaCat.getMediaCategories();
				int size = mcList.size();
				for (int i = 0; i < size; i++) {
					MusicCategoryRhapsody mediaCat = new MusicCategoryRhapsody((MediaCategory) mcList
							.get(i), this, this.server);
					System.out.println("MCat ID = " + mediaCat.getName());
					result.add(mediaCat);
					server.addMusicCategory(mediaCat);
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop; the stack trace is printed and the children built so far
			// are returned.
			System.out.println("######################");
			e.printStackTrace();
			System.out.println("######################");
		}
		return result;
	}
}
