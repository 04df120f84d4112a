/*
 * Keeps an in-memory music library for one audio directory on disk, plus slide lists for play
 * lists. The constructor reads paths from the loaded Config. setup() then builds the shared
 * extension filter, a root MusicCategoryWin over that directory and a RetrieveMP3Task, and hands
 * both the same music maps and this server. refreshWF starts a fresh task when the directory's
 * modification time changes, and clears every map first if the audio path changed. Queries read
 * the maps or delegate to the root category, so setup() must run before refreshWF, isSyncDone or
 * any lookup that uses mainmusiccat or routine.
 */
package cyranex.music.win;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleVariableContext;

import cyranex.music.Album;
import cyranex.music.AlbumComparator;
import cyranex.music.Artist;
import cyranex.music.ArtistComparator;
import cyranex.music.Genre;
import cyranex.music.GenreComparator;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicComparator;
import cyranex.music.MusicFilter;
import cyranex.music.MusicServer;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;

/**
 * MusicServerWin (not iTunes)
 */
public class MusicServerWin extends MusicServer {
	/**
	 * Builds the logger from the Class object kept in cachedClass, loading it through classForName
	 * on first use.
	 */
	private static Log log = LogFactory.getLog(
			MusicServerWin.cachedClass == null
					? (MusicServerWin.cachedClass = classForName("cyranex.music.win.MusicServerWin"))
					: MusicServerWin.cachedClass);
	/**
	 * Static and shared by every instance: setup builds it only while it is still null, so
	 * extensions set later on any instance do not change it.
	 */
	private static MusicFilter mFilter;
	/**
	 * Static task reference that is replaced in setup and in both refreshWF forms; isSyncDone
	 * reports on whichever task it holds last.
	 */
	static RetrieveMP3Task routine;
	/**
	 * Starts at 5 and is overwritten by the interval attribute whenever getSlides reads a matching
	 * play list entry.
	 */
	private int slideInterval = 5;
	/**
	 * When null or empty, setup builds the filter from audioextxml instead.
	 */
	private String[] supportExtension;
	private String audiopath;
	/**
	 * Path used by the last scan; refreshWF compares it with audiopath to choose between keeping
	 * and clearing the caches.
	 */
	private String audiopathhis="";
	private String audioextxml;
	private String musicxml;
	/**
	 * Marker album id: while getSlides still holds this value, it looks up no photos and returns
	 * an empty list.
	 */
	private String defaultAlbumID = "Cyranex Default";
	/**
	 * Directory modification time recorded at the last scan start; File.lastModified gives 0 for a
	 * missing path, so two missing paths compare equal.
	 */
	private long muiscpathlastmodified = 0;
	public MusicCategoryWin mainmusiccat;
	private Config config;

	/**
	 * Wrapped as a synchronized map in the constructor; this wrapped instance is what the category
	 * and task receive.
	 */
	private Map musics = new HashMap(1000);
	private Map musicids = new HashMap(1000);
	/**
	 * Holds Music entries that carry an iswfmusic attribute, kept apart from musics; getMusic
	 * falls back to it.
	 */
	private HashMap musics_wf = new HashMap(1000);
	/**
	 * Keyed by category name, so a later category with the same name replaces the earlier one.
	 */
	private HashMap musiccats = new HashMap(100);
	/**
	 * Albums, artists and genres below are keyed by getId(), not by display name.
	 */
	private HashMap albums = new HashMap(100);
	private HashMap artists = new HashMap(100);
	private HashMap genres = new HashMap(100);

	/**
	 * Reads every path from Config; an exception while loading is ignored and the fields are read
	 * from whatever config holds.
	 */
	public MusicServerWin() {
		try { this.config = cyranex.myihome.config.ConfigLoader.getConfig(); }
		catch (Exception e) {};

		// Wrapping happens before setup so the category and task get the synchronized views; the
		// other five maps stay plain HashMaps.
		musics = Collections.synchronizedMap(musics);
		musicids = Collections.synchronizedMap(musicids);

		this.audiopath = config.getAudioPath();
		// Starting with the same value means the first refreshWF keeps existing caches instead of
		// clearing them.
		this.audiopathhis = audiopath;
		this.audioextxml = config.getAudioExtPath();
		this.musicxml = config.getMusicXML();
		// Baseline time, so refreshWF rescans only after the directory has changed since
		// construction.
		this.muiscpathlastmodified = new File(this.audiopath).lastModified();
	}

	public void setMusicXML(String musicxml) {
		// Stored trimmed; the value is read as a file path each time getSlides runs.
		this.musicxml = musicxml.trim();
	}

	public void setAudioPath(String audiopath) {
		// Takes effect at the next refreshWF, and only if the new path's modification time differs
		// from the stored one; then the caches are cleared because the path no longer matches
		// audiopathhis.
		this.audiopath = audiopath.trim();
	}

	public void setSupportExtensionXML(String audioextxml) {
		// Only used if set before the first setup anywhere, since the filter is built once.
		this.audioextxml = audioextxml;
	}

	public void setSupportExtension(String[] ext) {
		this.supportExtension = ext;
	}

	public boolean isiTunes() {
		return false;
	}

	public void setup() {
		// set up the filter file
		if (mFilter == null) {
			// An explicit extension list wins over the extension XML path.
			if (supportExtension == null || supportExtension.length == 0)
			{mFilter = new MusicFilter(this.audioextxml);}
			else
			{mFilter = new MusicFilter(supportExtension);}
		}

		File hdMusicF = new File(this.audiopath);
		// The root category scans from the audio directory and registers into the same musics and
		// musicids maps the task uses.
		this.mainmusiccat = new MusicCategoryWin(mFilter, hdMusicF, this, musics, musicids);
		// The task is only constructed here; it is started by a later refresh.
		this.routine = new RetrieveMP3Task(this, musics, musicids, musiccats, albums, artists, genres, mFilter);
	}

	/**
	 * Rescans only when the current task reports finished and the directory time differs from the
	 * stored one.
	 */
	public void refreshWF() {
		long new_muiscpathlastmodified = new File(this.audiopath).lastModified();

		if (log.isInfoEnabled()) {
		log.info("[refreshWF()] Start");}

		// The stored time is updated only inside this branch, so a change seen while a task is
		// still running stays pending and is caught by a later call.
		if (routine.isTaskFinish() && muiscpathlastmodified != new_muiscpathlastmodified) {
			muiscpathlastmodified = new_muiscpathlastmodified;

			if (log.isInfoEnabled()) {
			log.info("[refreshWF()] "+this.audiopath);
			log.info("[refreshWF()] "+this.audiopathhis);}

			// Same path: the new task runs over the existing maps. Different path: all seven maps
			// are emptied first so entries from the old directory do not remain.
			if(this.audiopathhis.equals(this.audiopath)){
			routine = new RetrieveMP3Task(this, musics, musicids, musiccats, albums, artists, genres, mFilter);

			}else{
			musics.clear();
			musicids.clear();
			musics_wf.clear();
			musiccats.clear();
			albums.clear();
			artists.clear();
			genres.clear();
			routine = new RetrieveMP3Task(this, musics, musicids, musiccats, albums, artists, genres, mFilter);
			// Recorded only after clearing, so the next path change is measured against the
			// directory just scanned.
			this.audiopathhis = this.audiopath;
			}
			routine.start();

		}
	}

	/**
	 * Forced rescan that ignores modification times but still waits for a running task; when
	 * clear_cache is false the new task runs over the existing maps.
	 */
	public void refreshWF(boolean clear_cache) {
		if (log.isInfoEnabled()) {
		log.info("[refreshWF(boolean isClearCache)] Begin");}

		if (routine.isTaskFinish()) {
			if (log.isInfoEnabled()) {
			log.info("[refreshWF(boolean isClearCache)] Start thread");}
			// Storing the current time here keeps the next refreshWF() from starting a second scan
			// for the same change.
			muiscpathlastmodified = new File(this.audiopath).lastModified();

			if (clear_cache) {
				musics.clear();
				musicids.clear();
				musics_wf.clear();
				musiccats.clear();
				albums.clear();
				artists.clear();
				genres.clear();
			}

			routine = new RetrieveMP3Task(this, musics, musicids, musiccats, albums, artists, genres, mFilter);
			routine.start();
		}
	}

	public boolean isSyncDone() {
		// Polling this method therefore also starts rescans when the directory changes.
		refreshWF();
		if (routine == null) {
			return true;
		}
		// Returns false only while the held task reports unfinished.
		if (this.routine != null && !this.routine.isTaskFinish()) {
			return false;
		} else {
			return true;
		}

	}

	public boolean isiTunesSyncDone() {
		return true;
	}

	public int getSlidesInterval() {
		return slideInterval;
	}

	/**
	 * Finds the media entry named after the play list in the music XML, reads its album id and
	 * interval, and returns that photo category's sorted photo paths. A null name or a missing XML
	 * file gives an empty list, and the none-slide album id gives null.
	 */
	public ArrayList getSlides(String playListName) {
		ArrayList rt = new ArrayList();

		try {
			File assN = new File(musicxml);
			String albumID = defaultAlbumID;

			if (playListName == null) {
				return rt;
			}
			if (playListName.equals("main")) {
				// "main" is an alias for the root category's own name.
				playListName = mainmusiccat.getName();
			}

			if (!assN.exists()) {
				return rt;
			}

			try {
				SAXReader reader = new SAXReader();
				Document doc = reader.read(assN);
				// the play list name is passed as a variable, not spliced into the expression
				XPath xpath = DocumentHelper.createXPath("//media/media[@name=$name]");
				SimpleVariableContext vars = new SimpleVariableContext();
				vars.setVariableValue("name", playListName);
				xpath.setVariableContext(vars);
				Node n = xpath.selectSingleNode(doc);

				// albumid is read before interval, so a bad interval still leaves the album id set
				// while slideInterval keeps its previous value; a missing node throws here and
				// albumID stays the default.
				albumID = n.valueOf("@albumid");
				// set the slide interval
				slideInterval = Integer.parseInt(n.valueOf("@interval"));
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
				log.error("[getSlides(String playList)]", e);}
			}

			// return NULL, if no picture should be displayed
			if (albumID.equals("CyranexNoneSlide")) {
				// null, unlike the empty list, means no slides at all.
				return null;
			}

			if (!albumID.equals(defaultAlbumID)) {
				try {
				  PhotoCategory pc = PhotoServer.getInstance().getPhotoCategory(albumID);
				  // An unknown album id yields no category and so an empty result.
				  List list  = pc == null ? null : pc.getSortedPhotos();

				if (list != null) {

					int size = list.size();

					for (int i = 0; i < size; i++) {
						rt.add(((Photo) list.get(i)).getPath());
					}
				}
				} catch (Exception e) {
					if (log.isErrorEnabled()) {
					log.error("[getSlides(String playList)]", e);}
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
			log.error("[getSlides(String playList)]", e);}
		}

		return rt;
	}

	/**
	 * Lookup order: blank gives null, then the registered-name map, then the "main" alias or the
	 * root's name, then a search of the category tree by id.
	 */
	public MusicCategory getMusicCategory(String category) {
		if (category == null || category.trim().equals("")) {
			return null;
		} else if (musiccats.containsKey(category)) {
			return (MusicCategory) musiccats.get(category);
		} else if (category.equals("main") ||
		category.equals(mainmusiccat.getName())) {
			return mainmusiccat;
		} else {
			return mainmusiccat.findMusicCategoryByID(category);
		}
	}

	public List getMusicCategories() {
		return mainmusiccat.getMusicCategories();
	}

	public List getAllMusicCategories() {
		return mainmusiccat.getAllMusicCategories();
	}

	public List getSortedMusicCategories() {
		return mainmusiccat.getSortedMusicCategories();
	}

	public void addMusic(Music music) {
		// Routes by whether the iswfmusic attribute exists; a repeated musicid replaces the
		// earlier entry in that map.
		if (music.get("iswfmusic") == null) {
			musics.put(music.get("musicid"),music);
		} else {
			musics_wf.put(music.get("musicid"),music);
		}
	}

	public void addMusicCategory(MusicCategory mcat) {
		musiccats.put(mcat.getName(),mcat);
	}

	public void addAlbum(Album a) {
		albums.put(a.getId(),a);

	}

	public void addArtist(Artist ar) {
		artists.put(ar.getId(),ar);

	}

	public void addGenre(Genre ge) {
		genres.put(ge.getId(),ge);

	}

	public Music getMusic(String mid) {
		// musics is checked before musics_wf, so an id present in both returns the one from
		// musics.
		if (musics.containsKey(mid)) {
			return (Music) musics.get(mid);
		} else if (musics_wf.containsKey(mid)) {
			return (Music) musics_wf.get(mid);
		} else {
			return null;
		}
	}

	public List getMusics() {
		// music of the main category and of all its sub categories
		List list = mainmusiccat.getMusics();
		List cmcats = mainmusiccat.getAllMusicCategories();
		Iterator i = cmcats.iterator();

		while (i.hasNext()) {
			List cm = ((MusicCategory) i.next()).getMusics();
			list.addAll(cm);
		}

		return list;
	}

	public List getSortedMusics() {
		try {
			List list = getMusics();
			MusicComparator mc = new MusicComparator();
			// Any exception during collection or sorting gives null rather than a partial list.
			Collections.sort(list, mc);

			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public List getRandomMusics() {
		List list = getMusics();
		// Order is random on each call.
		Collections.shuffle(list);

		return list;
	}

	public List getMusicsByArtist(String artistId) {
		// A null id and an unknown id both give a new empty list; otherwise the artist's own list
		// is returned.
		if (artistId == null) {
			return new ArrayList();
		}

		Artist a = getArtist(artistId);

		if (a == null) {
			return new ArrayList();
		}

		return a.getMusics();
	}

	public List getMusicsByAlbum(String albumId) {
		if (albumId == null) {
			return new ArrayList();
		}

		Album a = getAlbum(albumId);

		if (a == null) {
			return new ArrayList();
		}

		return a.getMusics();
	}

	public List getMusicsByGenre(String genreId) {
		if (genreId == null) {
			return new ArrayList();
		}

		Genre g = getGenre(genreId);

		if (g == null) {
			return new ArrayList();
		}

		return g.getMusics();
	}

	public Artist getArtist(String artistId) {
		return (Artist) artists.get(artistId);
	}

	public Map getArtists() {
		// Returns the live map, so callers see later scans and can change it.
		return artists;
	}

	public List findMusics(String name) {
		return mainmusiccat.findMusics(name);
	}

	public List findMusicsByTitle(String title) {
		return mainmusiccat.findMusicsByTitle(title);
	}

	public List findMusicsByTitle(boolean search_keyword, String title, int direction) {
		return mainmusiccat.findMusicsByTitle(search_keyword, title, direction);
	}

	/**
	 * Case-insensitive substring match. For example, keyword "ab" matches artists "Abba" and
	 * "Babel", and their music is concatenated in HashMap iteration order.
	 */
	public List findMusicsByArtist(String keyword) {
		// search keyword is case insenstive.
		List list = new ArrayList();

		if (keyword == null) {
			return list;
		}

		keyword = keyword.toLowerCase();

		Collection coll = artists.values();

		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			Artist a = (Artist) iter.next();
			String name = a.getName();
			name = name.toLowerCase();

			if (name.indexOf(keyword) >= 0) {
				list.addAll(a.getMusics());
			}
		}

		// reset the orignal index
		for (int i = 0, size = list.size(); i < size; i++) {
			// setIndex changes the shared Music objects, so each one keeps the position from the
			// latest search that returned it.
			Music m = (Music) list.get(i);
			m.setIndex(i);
		}

		return list;
	}

	/**
	 * direction 0 is a prefix match, 1 a substring match and 2 a suffix match; any other value
	 * gives an empty list. With search_keyword true both sides are lowercased, so "rock" with
	 * direction 0 matches "Rock Band"; with false the match is case-sensitive and it does not.
	 */
	public List findMusicsByArtist(boolean search_keyword, String keyword,
		int direction) {
		List list = new ArrayList();

		if (keyword == null) {
			return list;
		}

		if (search_keyword) {
			keyword = keyword.toLowerCase();
		}

		if (direction == 1) {
			for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
				Artist ar = (Artist) iter.next();
				String ar_name = ar.getName();
				if (search_keyword) {
					ar_name = ar_name.toLowerCase();
				}
				if (ar_name.indexOf(keyword) >= 0) {
					list.addAll(ar.getMusics());
				}
			}
		} else if (direction == 0) {
			for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
				Artist ar = (Artist) iter.next();
				String ar_name = ar.getName();
				if (search_keyword) {
					ar_name = ar_name.toLowerCase();
				}
				if (ar_name.startsWith(keyword)) {
					list.addAll(ar.getMusics());
				}
			}
		} else if (direction == 2) {
			for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
				Artist ar = (Artist) iter.next();
				String ar_name = ar.getName();
				if (search_keyword) {
					ar_name = ar_name.toLowerCase();
				}
				if (ar_name.endsWith(keyword)) {
					list.addAll(ar.getMusics());
				}
			}
		}
		//end if searche direction
		// reset the orignal index
		for (int i = 0, size = list.size(); i < size; i++) {
			Music m = (Music) list.get(i);
			m.setIndex(i);
		}

		return list;
	}

	/**
	 * Same matching and index renumbering as findMusicsByArtist(String), over album names.
	 */
	public List findMusicsByAlbum(String keyword) {
		// search keyword is case insenstive.
		List list = new ArrayList();

		if (keyword == null) {
			return list;
		}

		keyword = keyword.toLowerCase();

		Collection coll = albums.values();

		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			Album a = (Album) iter.next();
			String name = a.getName();
			name = name.toLowerCase();

			if (name.indexOf(keyword) >= 0) {
				list.addAll(a.getMusics());
			}
		}

		// reset the orignal index
		for (int i = 0, size = list.size(); i < size; i++) {
			Music m = (Music) list.get(i);
			m.setIndex(i);
		}

		return list;
	}

	/**
	 * Same direction codes and case rule as the artist form, over album names.
	 */
	public List findMusicsByAlbum(boolean search_keyword, String keyword,
		int direction) {
		List list = new ArrayList();

		if (keyword == null) {
			return list;
		}

		if (search_keyword) {
			keyword = keyword.toLowerCase();
		}

		if (direction == 1) {
			for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
				Album a = (Album) iter.next();
				String al_name = a.getName();
				if (search_keyword) {
					al_name = al_name.toLowerCase();
				}
				if (al_name.indexOf(keyword) >= 0) {
					list.addAll(a.getMusics());
				}
			}
		} else if (direction == 0) {
			for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
				Album a = (Album) iter.next();
				String al_name = a.getName();
				if (search_keyword) {
					al_name = al_name.toLowerCase();
				}
				if (al_name.startsWith(keyword)) {
					list.addAll(a.getMusics());
				}
			}
		} else if (direction == 2) {
			for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
				Album a = (Album) iter.next();
				String al_name = a.getName();
				if (search_keyword) {
					al_name = al_name.toLowerCase();
				}
				if (al_name.endsWith(keyword)) {
					list.addAll(a.getMusics());
				}
			}
		}
		//end if search direction
		// reset the orignal index
		for (int i = 0, size = list.size(); i < size; i++) {
			Music m = (Music) list.get(i);
			m.setIndex(i);
		}

		return list;
	}

	/**
	 * Same matching and index renumbering as findMusicsByArtist(String), over genre names.
	 */
	public List findMusicsByGenre(String keyword) {
		// search keyword is case insenstive.
		List list = new ArrayList();

		if (keyword == null) {
			return list;
		}

		keyword = keyword.toLowerCase();

		Collection coll = genres.values();

		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			Genre g = (Genre) iter.next();
			String name = g.getName();
			name = name.toLowerCase();

			if (name.indexOf(keyword) >= 0) {
				list.addAll(g.getMusics());
			}
		}

		// reset the orignal index
		for (int i = 0, size = list.size(); i < size; i++) {
			Music m = (Music) list.get(i);
			m.setIndex(i);
		}

		return list;
	}

	/**
	 * Same direction codes and case rule as the artist form, over genre names.
	 */
	public List findMusicsByGenre(boolean search_keyword, String keyword,
		int direction) {
		List list = new ArrayList();

		if (keyword == null) {
			return list;
		}

		if (search_keyword) {
			keyword = keyword.toLowerCase();
		}

		if (direction == 1) {
			for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
				Genre g = (Genre) iter.next();
				String g_name = g.getName();
				if (search_keyword) {
					g_name = g_name.toLowerCase();
				}
				if (g_name.indexOf(keyword) >= 0) {
					list.addAll(g.getMusics());
				}
			}
		} else if (direction == 0) {
			for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
				Genre g = (Genre) iter.next();
				String g_name = g.getName();
				if (search_keyword) {
					g_name = g_name.toLowerCase();
				}
				if (g_name.startsWith(keyword)) {
					list.addAll(g.getMusics());
				}
			}
		} else if (direction == 2) {
			for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
				Genre g = (Genre) iter.next();
				String g_name = g.getName();
				if (search_keyword) {
					g_name = g_name.toLowerCase();
				}
				if (g_name.endsWith(keyword)) {
					list.addAll(g.getMusics());
				}
			}
		}
		//end if search direction
		// reset the orignal index
		for (int i = 0, size = list.size(); i < size; i++) {
			Music m = (Music) list.get(i);
			m.setIndex(i);
		}

		return list;
	}

	/**
	 * Case-sensitive substring match; an empty name matches every album because indexOf("") is 0.
	 */
	public List findAlbums(String name) {
		List list = new ArrayList();

		if (name == null) {
			return list;
		}

		for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
			Album a = (Album) iter.next();

			if (a.getName().indexOf(name) >= 0) {
				list.add(a);
			}
		}

		AlbumComparator ac = new AlbumComparator();
		Collections.sort(list, ac);

		return list;
	}

	public List findAlbums(boolean search_keyword, String name, int direction) {
		List list = new ArrayList();

		// Unlike the one-argument form, an empty name returns no albums.
		if (name == null || name.length() <= 0) {
			return list;
		}

		if (search_keyword) {
			name = name.toLowerCase();
		}

		if (direction == 1) {
			for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
				Album a = (Album) iter.next();
				String al_name = a.getName();
				if (search_keyword) {
					al_name = al_name.toLowerCase();
				}

				if (al_name.indexOf(name) >= 0) {
					list.add(a);
				}
			}
		} else if (direction == 0) {
			for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
				Album a = (Album) iter.next();
				String al_name = a.getName();
				if (search_keyword) {
					al_name = al_name.toLowerCase();
				}

				if (al_name.startsWith(name)) {
					list.add(a);
				}
			}
		} else if (direction == 2) {
			for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
				Album a = (Album) iter.next();
				String al_name = a.getName();
				if (search_keyword) {
					al_name = al_name.toLowerCase();
				}

				if (al_name.endsWith(name)) {
					list.add(a);
				}
			}
		}
		//end if search direcation

		AlbumComparator ac = new AlbumComparator();
		Collections.sort(list, ac);

		return list;
	}

	/**
	 * Case-sensitive substring match on genre names, sorted with GenreComparator.
	 */
	public List findGenres(String name) {
		List list = new ArrayList();

		if (name == null) {
			return list;
		}

		for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
			Genre g = (Genre) iter.next();

			if (g.getName().indexOf(name) >= 0) {
				list.add(g);
			}
		}

		GenreComparator gc = new GenreComparator();
		Collections.sort(list, gc);

		return list;
	}

	/**
	 * Direction codes as in findAlbums; an empty name returns an empty list.
	 */
	public List findGenres(boolean search_keyword, String name, int direction) {
		List list = new ArrayList();

		if (name == null || name.length() <= 0) {
			return list;
		}

		if (search_keyword) {
			name = name.toLowerCase();
		}

		if (direction == 1) {
			for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
				Genre g = (Genre) iter.next();
				String g_name = g.getName();
				if (search_keyword) {
					g_name = g_name.toLowerCase();
				}

				if (g_name.indexOf(name) >= 0) {
					list.add(g);
				}
			}
		} else if (direction == 0) {
			for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
				Genre g = (Genre) iter.next();
				String g_name = g.getName();
				if (search_keyword) {
					g_name = g_name.toLowerCase();
				}

				if (g_name.startsWith(name)) {
					list.add(g);
				}
			}
		} else if (direction == 2) {
			for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
				Genre g = (Genre) iter.next();
				String g_name = g.getName();
				if (search_keyword) {
					g_name = g_name.toLowerCase();
				}

				if (g_name.endsWith(name)) {
					list.add(g);
				}
			}
		}
		//end if search direction

		GenreComparator gc = new GenreComparator();
		Collections.sort(list, gc);

		return list;
	}

	/**
	 * Case-sensitive substring match on artist names; an empty name matches all of them.
	 */
	public List findArtists(String name) {
		List list = new ArrayList();

		if (name == null) {
			return list;
		}

		for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
			Artist a = (Artist) iter.next();

			if (a.getName().indexOf(name) >= 0) {
				list.add(a);
			}
		}

		ArtistComparator ac = new ArtistComparator();
		Collections.sort(list, ac);

		return list;
	}

	/**
	 * Direction codes 0, 1 and 2 as in the other searches; results are sorted with
	 * ArtistComparator.
	 */
	public List findArtists(boolean search_keyword, String name, int direction) {
		List list = new ArrayList();

		if (name == null || name.length() <= 0) {
			return list;
		}

		if (search_keyword) {
			name = name.toLowerCase();
		}

		if (direction == 1) {
			for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
				Artist a = (Artist) iter.next();
				String ar_name = a.getName();
				if (search_keyword) {
					ar_name = ar_name.toLowerCase();
				}

				if (ar_name.indexOf(name) >= 0) {
					list.add(a);
				}
			}
		} else if (direction == 0) {
			for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
				Artist a = (Artist) iter.next();
				String ar_name = a.getName();
				if (search_keyword) {
					ar_name = ar_name.toLowerCase();
				}

				if (ar_name.startsWith(name)) {
					list.add(a);
				}
			}
		} else if (direction == 2) {
			for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
				Artist a = (Artist) iter.next();
				String ar_name = a.getName();
				if (search_keyword) {
					ar_name = ar_name.toLowerCase();
				}

				if (ar_name.endsWith(name)) {
					list.add(a);
				}
			}
		}
		//end if search direction

		ArtistComparator ac = new ArtistComparator();
		Collections.sort(list, ac);

		return list;
	}

	public Album getAlbum(String name) {
		// Looks up by the map key, which addAlbum sets from the album id.
		Object o = albums.get(name);

		return (Album) o;
	}

	public Map getAlbums() {
		return albums;
	}

	public List getSortedAlbums() {
		ArrayList list = new ArrayList();

		// Copies the values into a new list so sorting leaves the map unchanged.
		for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
			list.add(iter.next());
		}

		AlbumComparator ac = new AlbumComparator();
		Collections.sort(list, ac);

		return list;
	}

	public Genre getGenre(String genreid) {
		Object o = genres.get(genreid);

		return (Genre) o;
	}

	public Map getGenres() {
		return genres;
	}

	public List getSortedGenres() {
		ArrayList list = new ArrayList();

		for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
			list.add(iter.next());
		}

		GenreComparator gc = new GenreComparator();
		Collections.sort(list, gc);

		return list;
	}

	public List getSortedArtists() {
		ArrayList list = new ArrayList();

		for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
			list.add(iter.next());
		}

		ArtistComparator gc = new ArtistComparator();
		Collections.sort(list, gc);

		return list;
	}

	/**
	 * Filled the first time the logger initializer runs.
	 */
	static Class cachedClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an Error carrying the same message.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
