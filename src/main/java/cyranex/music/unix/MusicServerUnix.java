/*
 * Serves a music library read from a directory tree, keeping tracks, categories, albums, artists
 * and genres in in-memory maps and answering lookups and searches over them. The constructor reads
 * the audio path, extension XML and music XML from the config, and setup() must run next: it
 * builds the shared file filter, the root category and a first RetrieveMP3Task over the maps.
 * refreshWF() and refreshWF(boolean) replace that task with a new one and start it on its own
 * thread, optionally clearing every map first. The add methods put entries into the maps, while
 * the get, find and sorted methods read them or delegate to the root category.
 */
package cyranex.music.unix;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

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

public class MusicServerUnix extends MusicServer {
	private static Log log = LogFactory.getLog(MusicServerUnix.class);
	/**
	 * Returned unchanged by getSlidesInterval; nothing in this class changes it.
	 */
	private int slideInterval = 5;
	
	/**
	 * Static, so every instance shares one filter; setup creates it only while it is still null,
	 * and later setup calls reuse the first filter even if the extensions have changed.
	 */
	private static MusicFilter mFilter;
	
	private String audiopath;
	/**
	 * Path the current caches were built from; refreshWF compares it with audiopath to decide
	 * whether the maps must be cleared before rescanning.
	 */
	private String audiopathhis = "";
	private String audioextxml;
	private String musicxml;
	private String defaultAlbumID = "Cyranex Default";
	/**
	 * Modification time of audiopath when the last scan started; File.lastModified gives 0 for a
	 * path that does not exist.
	 */
	private long muiscpathlastmodified = 0;
	
	/**
	 * Root category, null until setup runs, so the category, getMusics and findMusics methods that
	 * delegate to it need setup first.
	 */
	public MusicCategoryUnix mainmusiccat;
	
	private Config config;
	
	/**
	 * Tracks keyed by their "musicid" value; this map and musicids are wrapped as synchronized in
	 * the constructor before being handed to the category and task.
	 */
	private Map musics = new HashMap(1000);
	private Map musicids = new HashMap(1000);
	/**
	 * Tracks whose "iswfmusic" value is set, kept apart from musics; getMusic checks this map only
	 * after musics.
	 */
	private HashMap musics_wf = new HashMap(1000);
	/**
	 * Categories keyed by name, and albums, artists and genres keyed by id; unlike the two maps
	 * above, these are not wrapped as synchronized.
	 */
	private HashMap musiccats = new HashMap(100);
	private HashMap albums = new HashMap(100);
	private HashMap artists = new HashMap(100);
	private HashMap genres = new HashMap(100);

	/**
	 * Static, so it is shared by all instances; it holds whichever task setup or a refresh created
	 * last.
	 */
	static RetrieveMP3Task routine;
	private String[] supportExtension;
	
	public MusicServerUnix() {
		super();  
		try {
			config = ConfigLoader.getConfig();
		} catch (Exception e) {
		}
		
		// The synchronized views replace the raw maps, so the category and the background task
		// built later receive the views.
		musics = Collections.synchronizedMap(musics);
		musicids = Collections.synchronizedMap(musicids);
		
		audiopath = config.getAudioPath();
		// Starting equal to audiopath means the first refreshWF reuses the maps instead of
		// clearing them.
		audiopathhis = audiopath;
		audioextxml = config.getAudioExtPath();
		musicxml = config.getMusicXML();
		// Baseline time, so refreshWF rescans only after the directory's modification time differs
		// from this one.
		muiscpathlastmodified = new File(audiopath).lastModified();
	}
	
	public void setMusicXML(String xml) {
		musicxml = xml.trim();
	}
	
	public void setAudioPath(String path) {
		// Does not update audiopathhis, so the next refreshWF that runs a scan clears all maps
		// first; it still needs the new directory's modification time to differ from the stored
		// one.
		audiopath = path.trim();
	}
	
	public void setSupportExtensionXML(String soundXML) {
		this.audioextxml = soundXML;
	}
	
	/**
	 * An explicit extension list takes priority over audioextxml in setup, but only if it is set
	 * before the static filter is first created.
	 */
	public void setSupportExtension(String[] supportExts) {
		this.supportExtension = supportExts;
	}

	public boolean isiTunes() {
		return false;
	}
	
	/**
	 * Builds the root category and a task over the shared maps without starting it; only the
	 * refresh methods call start.
	 */
	public void setup() {
		if (mFilter == null) {
			if (supportExtension != null && supportExtension.length != 0) {
				mFilter = new MusicFilter(supportExtension);
			} else {
				mFilter = new MusicFilter(audioextxml);
			}
		}
		File f = new File(audiopath);
		mainmusiccat = new MusicCategoryUnix(mFilter, f, this, musics, musicids);
		routine = new RetrieveMP3Task(this, musics, musicids, musiccats, albums, artists, genres, mFilter);
	}
	
	public void refreshWF() {
		// Read before the task check, so a change seen while a task runs leaves
		// muiscpathlastmodified untouched and a later call still picks it up.
		long lastModified = new File(audiopath).lastModified();
		if (log.isInfoEnabled()) {
			log.info("[refreshWF()] Start");
		}
		// Both conditions must hold: no task running and a modification time different from the
		// last scan's; otherwise nothing happens.
		if (routine.isTaskFinish() && (muiscpathlastmodified != lastModified)) {
			muiscpathlastmodified = lastModified;
			
			if (log.isInfoEnabled()) {
				log.info("[refreshWF()] "+audiopath);
				log.info("[refreshWF()] "+audiopathhis);
			}
			
			// Same path: the new task works on the already filled maps. Different path: every map,
			// including musics_wf, is emptied first so entries from the old directory do not
			// remain.
			if (audiopathhis.equals(audiopath)) {
		    	routine = new RetrieveMP3Task(this, musics, musicids, musiccats, albums, artists, genres, mFilter);
			}
			else {
				musics.clear();
			    musicids.clear();
			    musics_wf.clear();
			    musiccats.clear();
			    albums.clear();
			    artists.clear();
			    genres.clear();
			    routine = new RetrieveMP3Task(this, musics, musicids, musiccats, albums, artists, genres, mFilter);
			    // Recorded only after the clear, so later calls treat this path as the one the
			    // caches hold.
			    audiopathhis = audiopath;
			}
		    
		    // Start async thread to retreive the mp3 data
		    routine.start();
		}

	}
	
	/**
	 * Unlike refreshWF(), this ignores the modification time and the path history; the flag alone
	 * decides whether every map is wiped before the new task starts.
	 */
	public void refreshWF(boolean isClearCache) {
		if (log.isInfoEnabled()) {
			log.info("[refreshWF(boolean isClearCache)] Begin");
		}
		if (routine.isTaskFinish()) {
			if (log.isInfoEnabled()) {
				log.info("[refreshWF(boolean isClearCache)] Start thread");
			}
			// Resetting the baseline keeps the next refreshWF() from starting a second scan of the
			// same directory state.
			muiscpathlastmodified = new File(audiopath).lastModified();
			if (isClearCache) {
				musics.clear();
			    musicids.clear();
			    musics_wf.clear();
			    musiccats.clear();
			    albums.clear();
			    artists.clear();
			    genres.clear();
			}
		    routine = new RetrieveMP3Task(this, musics, musicids, musiccats, albums, artists, genres, mFilter);
		    // Start async thread to retreive the mp3 data
		    routine.start();
		}
	}
	
	/**
	 * Has the side effect of starting a scan when the directory changed, so polling this method
	 * also drives refreshes; it reports false while the current task is still running.
	 */
	public boolean isSyncDone() {
		refreshWF();
		if (routine == null || routine.isTaskFinish()) return true;
		else return false;
	}
	
	public boolean isiTunesSyncDone() {
		return true;
	}
	
	public int getSlidesInterval() {
		return slideInterval;
	}
	
	/**
	 * Three outcomes: null for the "CyranexNoneSlide" setting, an empty list for "Cyranex
	 * Default", otherwise the paths of the named photo category's sorted photos. Errors are
	 * logged, and the list gathered so far is returned.
	 */
	public ArrayList getSlides(String playList) {
		ArrayList slides = new ArrayList();
		try {
			String photoDir = config.getBackgroundPhoto();
			if (photoDir.equals("CyranexNoneSlide")) {
				return null;
			}
			if (photoDir.equals("Cyranex Default")) {
				return slides;
			}
			try {
				PhotoCategory pc = PhotoServer.getInstance().getPhotoCategory(photoDir);
				// An unknown category gives null here and so an empty slide list rather than an
				// error.
				List photos = pc == null ? null : pc.getSortedPhotos();
				if (photos != null) {
					int i = 0;
					int size = photos.size();
					for (i = 0; i < size; i++) {
						Photo p = (Photo) photos.get(i);
						slides.add(p.getPath());
					}
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("[getSlides(String playList)]", e);
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[getSlides(String playList)]", e);
			}
		}
		return slides;
	}

	/**
	 * Lookup order: blank name gives null, then an exact key in musiccats, then "main" or the
	 * root's own name gives the root, and anything else is searched under the root as an id.
	 */
	public MusicCategory getMusicCategory(String name) {
		if (name == null || name.trim().equals("")) {
			return null;
		}
		if (musiccats.containsKey(name)) {
			return (MusicCategory) musiccats.get(name);
		} else if (name.equals("main") || name.equals(mainmusiccat.getName())) {
			return mainmusiccat;
		}
		return mainmusiccat.findMusicCategoryByID(name);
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
	
	/**
	 * The mere presence of an "iswfmusic" value chooses the map, whatever its content; a repeated
	 * musicid replaces the earlier track in that map.
	 */
	public void addMusic(Music m) {
		if (m.get("iswfmusic") == null) {
			this.musics.put(m.get("musicid"), m);
		}
		else {
			this.musics_wf.put(m.get("musicid"), m);
		}
	}

	/**
	 * Keyed by name, so a second category with the same name replaces the first.
	 */
	public void addMusicCategory(MusicCategory mc) {
		this.musiccats.put(mc.getName(), mc);
	}
	
	public void addAlbum(Album a) {
		this.albums.put(a.getId(), a);
	}

	public void addArtist(Artist a) {
		this.artists.put(a.getId(), a);
	}
	
	public void addGenre(Genre g) {
		this.genres.put(g.getId(), g);
	}	
	
	/**
	 * If an id is in both maps, the entry in musics wins.
	 */
	public Music getMusic(String id) {
		if (musics.containsKey(id)) {
			return (Music) musics.get(id);
		}
		if (musics_wf.containsKey(id)) {
			return (Music) musics_wf.get(id);
		}
		return null;
	}

	/**
	 * Starts from the root category's own list and appends the tracks of every category returned
	 * by getAllMusicCategories; the list that comes back is the one obtained from the root.
	 */
	public List getMusics() {
		List tmp = new ArrayList();
		List allMusicCategories = null;
		List musics = mainmusiccat.getMusics();

		allMusicCategories = mainmusiccat.getAllMusicCategories();
		for (Iterator iter = allMusicCategories.iterator(); iter.hasNext();) {
			MusicCategory mc = (MusicCategory) iter.next();
			musics.addAll(mc.getMusics());
		}

		return musics;
	}

	/**
	 * Orders with MusicComparator; if fetching or sorting throws, the exception is dropped and
	 * null is returned instead of a list.
	 */
	public List getSortedMusics() {
		try {
			List musics = getMusics();
			Collections.sort(musics, new MusicComparator());
			return musics;
		} catch (Exception e) {

		}
		return null;
	}

	public List getRandomMusics() {
		List musics = getMusics();
		Collections.shuffle(musics);
		return musics;
	}

	/**
	 * A null id or an unknown artist gives a new empty list; otherwise the artist's own list is
	 * returned. The album and genre variants below follow the same pattern.
	 */
	public List getMusicsByArtist(String artistID) {
		if (artistID == null) {
			return new ArrayList();
		}
		Artist a = getArtist(artistID);
		if (a == null) {
			return new ArrayList();
		}
		return a.getMusics();
	}

	public List getMusicsByAlbum(String albumID) {
		if (albumID == null) {
			return new ArrayList();
		}
		Album a = getAlbum(albumID);
		if (a == null) {
			return new ArrayList();
		}
		return a.getMusics();
	}

	public List getMusicsByGenre(String genreID) {
		if (genreID == null) {
			return new ArrayList();
		}
		Genre g = getGenre(genreID);
		if (g == null) {
			return new ArrayList();
		}
		return g.getMusics();
	}

	public Artist getArtist(String artistID) {
		return (Artist) artists.get(artistID);
	}

	/**
	 * Returns the live map, so callers see entries added by a running scan.
	 */
	public Map getArtists() {
		return artists;
	}

	public List findMusics(String key) {
		return mainmusiccat.findMusics(key);
	}

	public List findMusicsByTitle(String title) {
		return mainmusiccat.findMusicsByTitle(title);
	}
	
	public List findMusicsByTitle(boolean isFullTextSearch, String title, int matchMode) {
		return mainmusiccat.findMusicsByTitle(isFullTextSearch, title, matchMode);
	}

	/**
	 * Case-insensitive substring match on artist names, e.g. "bea" matches "The Beatles"; an empty
	 * name matches every artist because indexOf("") is 0.
	 */
	public List findMusicsByArtist(String name) {
		String artist = null;
		ArrayList musics = new ArrayList();
		if (name != null) {
			name = name.toLowerCase();
			Artist a;
			for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
				a = (Artist) iter.next();
				artist = a.getName().toLowerCase();
				if (artist.indexOf(name) >= 0) {
					musics.addAll(a.getMusics());
				}
			}
			// Numbers the results 0..n-1 in result order; setIndex writes into the shared Music
			// objects, so a track's index reflects the last search that returned it.
			int size = musics.size();
			for (int i = 0; i < size; i++) {
				((Music) musics.get(i)).setIndex(i);
			}
		}
		return musics;
	}
	
	/**
	 * matchMode 0 means starts with, 1 contains and 2 ends with, and any other value gives an
	 * empty list. With isFullTextSearch false the match is case-sensitive: with "Rock" and mode 2,
	 * "Punk Rock" matches but "punk rock" does not.
	 */
	public List findMusicsByArtist(boolean isFullTextSearch, String name, int matchMode) {
		String artist = null;
		ArrayList musics = new ArrayList();
		if (name != null) {
			if (isFullTextSearch) {
				name = name.toLowerCase();
			}
			Artist a;
			if (matchMode == 1) { // contains
				for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
					a = (Artist) iter.next();
					artist = a.getName();
					if (isFullTextSearch) {
						artist = artist.toLowerCase();
					}
					if (artist.indexOf(name) >= 0) {
						musics.addAll(a.getMusics());
					}
				}
			}
			else if (matchMode == 0) { // starts with
				for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
					a = (Artist) iter.next();
					artist = a.getName();
					if (isFullTextSearch) {
						artist = artist.toLowerCase();
					}
					if (artist.startsWith(name)) {
						musics.addAll(a.getMusics());
					}
				}
			}
			else if (matchMode == 2) { // ends with
				for (Iterator iter = artists.values().iterator(); iter.hasNext();) {
					a = (Artist) iter.next();
					artist = a.getName();
					if (isFullTextSearch) {
						artist = artist.toLowerCase();
					}
					if (artist.endsWith(name)) {
						musics.addAll(a.getMusics());
					}
				}
			}
			int size = musics.size();
			for (int i = 0; i < size; i++) {
				((Music) musics.get(i)).setIndex(i);
			}
		}
		return musics;
	}

	/**
	 * Same as the single-argument artist search, applied to album names: a case-insensitive
	 * substring match whose results are renumbered.
	 */
	public List findMusicsByAlbum(String name) {
		List musics = new ArrayList();
		if (name != null) {
			name = name.toLowerCase();
			Album a;
			for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
				a = (Album) iter.next();
				if (a.getName().toLowerCase().indexOf(name) >= 0) {
					musics.addAll(a.getMusics());
				}
			}
			int size = musics.size();
			for (int i = 0; i < size; i++) {
				((Music) musics.get(i)).setIndex(i);
			}
		}
		return musics;
	}
	
	/**
	 * Same modes and case rule as the artist variant; an empty name matches every album in all
	 * three modes.
	 */
	public List findMusicsByAlbum(boolean isFullTextSearch, String name, int matchMode) {
		List musics = new ArrayList();
		if (name != null) {
			if (isFullTextSearch) {
				name = name.toLowerCase();
			}
			Album a;
			String albumName = null;
			if (matchMode == 1) { // contains
				for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
					a = (Album) iter.next();
					albumName = a.getName();
					if (isFullTextSearch) {
						albumName = albumName.toLowerCase();
					}
					if (albumName.indexOf(name) >= 0) {
						musics.addAll(a.getMusics());
					}
				}
			}
			else if (matchMode == 0) { // starts with
				for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
					a = (Album) iter.next();
					albumName = a.getName();
					if (isFullTextSearch) {
						albumName = albumName.toLowerCase();
					}
					if (albumName.startsWith(name)) {
						musics.addAll(a.getMusics());
					}
				}
			}
			else if (matchMode == 2) { // ends with
				for (Iterator iter = albums.values().iterator(); iter.hasNext();) {
					a = (Album) iter.next();
					albumName = a.getName();
					if (isFullTextSearch) {
						albumName = albumName.toLowerCase();
					}
					if (albumName.endsWith(name)) {
						musics.addAll(a.getMusics());
					}
				}
			}
			int size = musics.size();
			for (int i = 0; i < size; i++) {
				((Music) musics.get(i)).setIndex(i);
			}
		}
		return musics;
	}

	/**
	 * Case-insensitive substring match on genre names; all tracks of each matching genre are
	 * appended and then renumbered.
	 */
	public List findMusicsByGenre(String name) {
		List musics = new ArrayList();
		if (name != null) {
			name = name.toLowerCase();
			Genre g;
			for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
				g = (Genre) iter.next();
				if (g.getName().toLowerCase().indexOf(name) >= 0) {
					musics.addAll(g.getMusics());
				}
			}
			int size = musics.size();
			for (int i = 0; i < size; i++) {
				((Music) musics.get(i)).setIndex(i);
			}
		}
		return musics;
	}
	
	public List findMusicsByGenre(boolean isFullTextSearch, String genre, int matchMode) {
		List musics = new ArrayList();
		if (genre != null) {
			if (isFullTextSearch) {
				genre = genre.toLowerCase();
			}
			Genre g;
			String genreName = null;
			if (matchMode == 1) { // contains
				for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
					g = (Genre) iter.next();
					genreName = g.getName();
					if (isFullTextSearch) {
						genreName = genreName.toLowerCase();
					}
					if (genreName.indexOf(genre) >= 0) {
						musics.addAll(g.getMusics());
					}
				}
			}
			else if (matchMode == 0) { // starts with
				for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
					g = (Genre) iter.next();
					genreName = g.getName();
					if (isFullTextSearch) {
						genreName = genreName.toLowerCase();
					}
					if (genreName.startsWith(genre)) {
						musics.addAll(g.getMusics());
					}
				}
			}
			else if (matchMode == 2) { // ends with
				for (Iterator iter = genres.values().iterator(); iter.hasNext();) {
					g = (Genre) iter.next();
					genreName = g.getName();
					if (isFullTextSearch) {
						genreName = genreName.toLowerCase();
					}
					if (genreName.endsWith(genre)) {
						musics.addAll(g.getMusics());
					}
				}
			}
			int size = musics.size();
			for (int i = 0; i < size; i++) {
				((Music) musics.get(i)).setIndex(i);
			}
		}
		return musics;
	}

	/**
	 * Case-sensitive substring match, sorted with AlbumComparator; an empty name returns every
	 * album.
	 */
	public List findAlbums(String name) {
		List albums = new ArrayList();
		if (name != null) {
			for (Iterator iter = this.albums.values().iterator(); iter
					.hasNext();) {
				Album a = (Album) iter.next();
				if (a.getName().indexOf(name) >= 0) {
					albums.add(a);
				}
			}
			Collections.sort(albums, new AlbumComparator());
		}
		return albums;
	}
	
	/**
	 * Unlike the single-argument version, an empty name returns an empty list; otherwise the modes
	 * and case handling match the track searches.
	 */
	public List findAlbums(boolean isFullTextSearch, String name, int matchMode) {
		List albums = new ArrayList();
		if (name != null) {
			if (name.length() > 0) {
				if (isFullTextSearch) {
					name = name.toLowerCase();
				}
				String albumName = null;
				if (matchMode == 1) { // contains
					for (Iterator iter = this.albums.values().iterator(); iter.hasNext();) {
						Album a = (Album) iter.next();
						albumName = a.getName();
						if (isFullTextSearch) {
							albumName = albumName.toLowerCase();
						}
						if (albumName.indexOf(name) >= 0) {
							albums.add(a);
						}
					}
				}
				else if (matchMode == 0) { // starts with
					for (Iterator iter = this.albums.values().iterator(); iter.hasNext();) {
						Album a = (Album) iter.next();
						albumName = a.getName();
						if (isFullTextSearch) {
							albumName = albumName.toLowerCase();
						}
						if (albumName.startsWith(name)) {
							albums.add(a);
						}
					}
				}
				else if (matchMode == 2) { // ends with
					for (Iterator iter = this.albums.values().iterator(); iter.hasNext();) {
						Album a = (Album) iter.next();
						albumName = a.getName();
						if (isFullTextSearch) {
							albumName = albumName.toLowerCase();
						}
						if (albumName.endsWith(name)) {
							albums.add(a);
						}
					}
				}
				Collections.sort(albums, new AlbumComparator());
			}
		}
		return albums;
	}

	/**
	 * Case-sensitive substring match on genre names, sorted with GenreComparator; an empty name
	 * returns every genre.
	 */
	public List findGenres(String name) {
		List genres = new ArrayList();
		if (name != null) {
			for (Iterator iter = this.genres.values().iterator(); iter
					.hasNext();) {
				Genre g = (Genre) iter.next();
				if (g.getName().indexOf(name) >= 0) {
					genres.add(g);
				}
			}
			Collections.sort(genres, new GenreComparator());
		}
		return genres;
	}
	
	/**
	 * Empty name returns an empty list; matchMode values other than 0, 1 or 2 also return an empty
	 * list.
	 */
	public List findGenres(boolean isFullTextSearch, String name, int matchMode) {
		List genres = new ArrayList();
		if (name != null) {
			if (name.length() > 0) {
				if (isFullTextSearch) {
					name = name.toLowerCase();
				}
				String genreName = null;
				if (matchMode == 1) { // contains
					for (Iterator iter = this.genres.values().iterator(); iter.hasNext();) {
						Genre g = (Genre) iter.next();
						genreName = g.getName();
						if (isFullTextSearch) {
							genreName = genreName.toLowerCase();
						}
						if (genreName.indexOf(name) >= 0) {
							genres.add(g);
						}
					}
				}
				else if (matchMode == 0) { // starts with
					for (Iterator iter = this.genres.values().iterator(); iter.hasNext();) {
						Genre g = (Genre) iter.next();
						genreName = g.getName();
						if (isFullTextSearch) {
							genreName = genreName.toLowerCase();
						}
						if (genreName.startsWith(name)) {
							genres.add(g);
						}
					}
				}
				else if (matchMode == 2) { // ends with
					for (Iterator iter = this.genres.values().iterator(); iter.hasNext();) {
						Genre g = (Genre) iter.next();
						genreName = g.getName();
						if (isFullTextSearch) {
							genreName = genreName.toLowerCase();
						}
						if (genreName.endsWith(name)) {
							genres.add(g);
						}
					}
				}
				Collections.sort(genres, new GenreComparator());
			}
		}
		return genres;
	}
	
	/**
	 * Case-sensitive substring match on artist names, sorted with ArtistComparator.
	 */
	public List findArtists(String name) {
		ArrayList artists = new ArrayList();
		if (name != null) {
			for (Iterator iter = this.artists.values().iterator(); iter
					.hasNext();) {
				Artist a = (Artist) iter.next();
				if (a.getName().indexOf(name) >= 0) {
					artists.add(a);
				}
			}
			Collections.sort(artists, new ArtistComparator());
		}
		return artists;
	}
	
	/**
	 * Empty name returns an empty list; isFullTextSearch lowercases both sides before comparing.
	 */
	public List findArtists(boolean isFullTextSearch, String name, int matchMode) {
		ArrayList artists = new ArrayList();
		if (name != null) {
			if (name.length() > 0) {
				if (isFullTextSearch) {
					name = name.toLowerCase();
				}
				String artistName = null;
				if (matchMode == 1) { // contains
					for (Iterator iter = this.artists.values().iterator(); iter
							.hasNext();) {
						Artist a = (Artist) iter.next();
						artistName = a.getName();
						if (isFullTextSearch) {
							artistName = artistName.toLowerCase();
						}
						if (artistName.indexOf(name) >= 0) {
							artists.add(a);
						}
					}
				}
				else if (matchMode == 0) { // starts with
					for (Iterator iter = this.artists.values().iterator(); iter
							.hasNext();) {
						Artist a = (Artist) iter.next();
						artistName = a.getName();
						if (isFullTextSearch) {
							artistName = artistName.toLowerCase();
						}
						if (artistName.startsWith(name)) {
							artists.add(a);
						}
					}
				}
				else if (matchMode == 2) { // ends with
					for (Iterator iter = this.artists.values().iterator(); iter
							.hasNext();) {
						Artist a = (Artist) iter.next();
						artistName = a.getName();
						if (isFullTextSearch) {
							artistName = artistName.toLowerCase();
						}
						if (artistName.endsWith(name)) {
							artists.add(a);
						}
					}
				}
				Collections.sort(artists, new ArtistComparator());
			}
		}
		return artists;
	}

	public Album getAlbum(String id) {
		return (Album) albums.get(id);
	}
	
	/**
	 * Returns the live map, like getArtists.
	 */
	public Map getAlbums() {
		return albums;
	}

	/**
	 * Copies the values into a new list before sorting, so the map itself is left untouched; the
	 * genre and artist versions below do the same.
	 */
	public List getSortedAlbums() {
		List fAlbums = new ArrayList();
		Iterator it = albums.values().iterator();
		while (it.hasNext()) {
			fAlbums.add(it.next());
		}

		Collections.sort(fAlbums, new AlbumComparator());
		return fAlbums;
	}

	public Genre getGenre(String id) {
		return (Genre) genres.get(id);
	}
	
	public Map getGenres() {
		return genres;
	}
	
	public List getSortedGenres() {
		List fGenres = new ArrayList();
		Iterator it = genres.values().iterator();
		while (it.hasNext()) {
			fGenres.add(it.next());
		}

		Collections.sort(fGenres, new GenreComparator());
		return fGenres;
	}

	public List getSortedArtists() {
		List fArtists = new ArrayList();
		Iterator it = artists.values().iterator();
		while (it.hasNext()) {
			fArtists.add(it.next());
		}

		Collections.sort(fArtists, new ArtistComparator());
		return fArtists;
	}
}
