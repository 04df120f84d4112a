package cyranex.music.unix;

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

/**
　* Music category backed by a UPnP AV media server or one of its media categories.
　*/
public class MusicCategoryRhapsody extends MusicCategory {
	/**
	 * Null for the master category built from a MediaServer. getMusicFiles and getMusicFolders
	 * branch on it.
	 */
	private MediaCategory mediaCat;
	/**
	 * Set only by the MediaServer constructor. getMusicFolders reads it when mediaCat is null.
	 */
	private MediaServer _mediaServer;
	private File absoluteFile;
	private Map attrs;
	private MusicComparator mComparator = new MusicComparator();
	private MusicServer server;
	/**
	 * Set only by the MediaCategory constructor. It is returned by getMusicCategoryParent() and
	 * decides the Album/Artist/Genre filtering in getMusicFolders.
	 */
	private MusicCategoryRhapsody parentCat;
	private boolean isMaster = false;
	
	private static Log log = LogFactory.getLog(MusicCategoryRhapsody.class);
	
	/**
　　 * Construct a MusicCategoryRhapsody object
　　 */	
	public MusicCategoryRhapsody() {
		// Leaves server, mediaCat and _mediaServer null. Every attribute is a String, so get() on
		// these keys returns "" or "false".
		attrs = new HashMap();
		attrs.put("name", "");
		attrs.put("title", "");
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
	}
	
	/**
　* Construct a MusicCategoryRhapsody object
　　 * @param mediaServer a MediaServer object
　　 * @param server a MusicServer object
　　 */	
	public MusicCategoryRhapsody(MediaServer mediaServer, MusicServer server) {	
		this._mediaServer = mediaServer;
		this.server = server;
		attrs = new HashMap();
		// The name holds the server ID and the title its display name. Lookups by name compare
		// against the ID.
		attrs.put("name", _mediaServer.getID());
		attrs.put("title", _mediaServer.getName());
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		attrs.put("parentcategory", "");
	}
	
	/**
　* Construct a MusicCategoryRhapsody object
　　 * @param mediaCat a MediaCategory object
　　 * @param parentCat a MusicCategoryRhapsody object
　　 * @param server a MusicServer object
　　 */	
	public MusicCategoryRhapsody(MediaCategory mediaCat, MusicCategoryRhapsody parentCat, MusicServer server) {
		attrs = new HashMap();
		attrs.put("name", mediaCat.getID());
		attrs.put("title", mediaCat.getTitle());
		attrs.put("absolutepath", "");
		attrs.put("iswatchfolder", "false");
		attrs.put("isshortcut", "false");
		// "parentcategory" stays "" even when a parent is given. The parent is kept only in
		// parentCat.
		attrs.put("parentcategory", "");
		this.parentCat = parentCat;
		this.mediaCat = mediaCat;
		this.server = server;
	}
	
	/**
　* Add a Music object into music iterator.
　　 * <p>
	 * Please note that calling this method has no effects
	 * @param mus a Music object
　　 */	
	public void addMusic(Music mus) {
		// dummy
	}	
	
	/**
　* Add a MusicCategory object into music category iterator.
　　 * <p>
	 * Please note that calling this method has no effects
	 * @param cat a MusicCategory object
　　 */	
	public void addMusicCategory(MusicCategory cat) {
		// dummy
	}
	
	/**
　* Return music category name.
　　 * @return a String object of music category name
　　 */	
	public String getName() {
		// The catch only covers a stored value that is not a String. A missing key or a null
		// stored value is returned as null.
		try {
			return (String) attrs.get("name");
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
　* Return absolute path of music category.
　　 * @return a String object of absolute path
　　 */	
	public String getAbsolutePath() {
		// Returns "" while absoluteFile is null.
		return (absoluteFile==null) ? "" : absoluteFile.getAbsolutePath();
	}
	
	/**
　* Return music category title
　　 * @return a String object of music category title
　　 */	
	public String getTitle() {
		try {
			return (String) attrs.get("title");
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
　* Return if this category is an application of music player
　　 * @return a boolean value
　　 */	
	public boolean isCustomApp() {
		return false;
	}
	
	/**
　* Return path of this music category; always null for this category
　　 * @return null
　　 */	
	public String getPath() {
		return null;
	}
	
	/**
　* Get value for a specific key.
	 * @param key key of entry
　　 * @returns value for specific key of music
　　 */	
	public String get(String key) {
		// Only the attribute keys set in the constructors exist. Any other key returns null, not
		// "".
		try {
			return (String) attrs.get(key);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
　* Get music object for a specific music id.
	 * @param id id of music object
　　 * @returns music object
　　 */	
	public Music getMusic(String id) {
		if (id == null) return null;
		// Looks in the server first. Only on a miss are this category's files rebuilt, which also
		// registers them with the server. Sub-categories are not searched here; findMusicByID does
		// that.
		Music mus = (Music) server.getMusic(id);
		
		if (mus != null) return mus;
		
		// generate list of music files under this category
		List list = getMusicFiles();
		Music mus2;
		String id2;
		int i;
		
		for (i=0; i<list.size(); i++) {
			mus2 = (Music) list.get(i);
			id2 = mus2.getId();			
			// A null id is compared as "", so a request for "" matches a Music that has no id.
			if (id2 == null) id2 = "";
			if (id2.equals(id)) return mus2;
		}
		return null;
	}
	
	/**
　* Return list of Music objects under this category.
	 * @return a List object
　　 */
	public List getMusics() {
		return getMusicFiles();
	}
	
	/**
　* Return list of Music objects under this category.
	 * @return a List object
　　 */
	public List getMusics(boolean flag) {
		// The flag is ignored; the result is the same as getMusics().
		return getMusics();
	}
	
	/**
　* Return list of sorted Music objects under this category.
	 * @return a List object
　　 */
	public List getSortedMusics() {
		// get musics as list
		List list = getMusics();		
		
		// sort music according to priority set in mComparator
		Collections.sort(list, this.mComparator);
		
		// then update index for each music object
		int size = list.size();
		// Indexes follow the sorted position. The Music objects are new on each call, so indexes
		// set by an earlier call are not affected.
		for (int i=0; i<size; i++) {
			((Music) list.get(i)).setIndex(i);
		}
		return list;
	}
	
	/**
　* Return list of random Music objects under this category.
	 * @return a List object
　　 */
	public List getRandomMusics() {
		// get musics as list
		List list = getMusics();
		
		// shuffle 
		Collections.shuffle(list);		 
		
		// then update index for each music object
		int size = list.size();
		for (int i=0; i<size; i++) {
			((Music) list.get(i)).setIndex(i);
		}
		return list;
	}
	
	/**
　* Return list of random Music objects under this category.
	 * @return a List object
　　 */
	public List getRandomMusics(boolean flag) {
		// The flag is ignored; the result is the same as getRandomMusics().
		return getRandomMusics();
	}
	
	/**
　* Return a specific music category of given name under this category.
	 * @param name name of the music category
	 * @return a MusicCategory object
　　 */
	public MusicCategory getMusicCategory(String name) {
		if (name == null) return null;
		// Looks the name up in the server first. On a miss it rebuilds the direct sub-categories,
		// registering them, and compares each name, which holds a media category ID. Deeper levels
		// are not searched.
		MusicCategory cat = (MusicCategory) server.getMusicCategory(name);
		
		if (cat != null) return cat;
		
		// re-generate list of sub-categories by calling getMusicFolders()
		List list = getMusicFolders();
		MusicCategory f;

		int i;
		for (i=0; i<list.size(); i++) {
			f = (MusicCategory) list.get(i);
			if (f != null) {
				if (f.getName().equals(name)) return f;
			}
		}		
		return null;		
	}

	/**
　* Return list of MusicCategory objects under this MusicCategory.
	 * @return a List object
　　 */
	public List getMusicCategories() {
		return getMusicFolders();
	}	
	
	/**
　* Return list of MusicCategory objects under this MusicCategory, in their original order.
	 * @return a List object
　　 */
	public List getSortedMusicCategories() {
		// No sorting is done here. Categories come back in the order the media server or media
		// category lists them.
		return getMusicFolders();
	}
	
	/**
　* Return parent music category of this category.
	 * @return a MusicCategory object which is parent category of this category.
　　 */
	public MusicCategory getMusicCategoryParent() {
		return parentCat;
	}
	
	/**
　* Return a list of Album objects that contain keyword in this music category and its subordinate music categories.
	 * @param ignoreCase find keyword with ignoring casing
	 * @param keyword a keyword to find Album objects
	 * @param filter 0 = starts with keyword, 1 = contains keyword, 2 = ends with keyword
	 * @return a List object
　　 */
	public List findAlbums(boolean ignoreCase, String keyword, int filter) {
		// create list to store matched Album objects and return later
		List albums = new ArrayList();
		
		// create another set to avoid making duplication of Album objects
		Set set = new HashSet();
		
		// A null keyword returns an empty list. An empty keyword is allowed and matches every
		// album name in all three filter modes, whereas findArtists rejects it.
		if (keyword != null) {
			// The keyword is lowercased once and passed on in that form, so sub-categories
			// searching with ignoreCase compare against the same text.
			if (ignoreCase) keyword = keyword.toLowerCase();
			
			// extract music objects under current music category into a List
			List musics = this.getMusics();
						
			// A filter other than 0, 1 or 2 matches nothing at this level, but sub-categories are
			// still searched with the same filter.
			if (filter == 1) {
				Music mus;
				
				String title;
				String aid;
				
				Iterator iterator = musics.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// get Album objects        					
					title = mus.getAlbumName();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.indexOf(keyword) >= 0) {
						// each Album objects is identified by its Album ID
						aid = mus.getAlbumID();
						
						// Check if such album is already in the set 
						if (!set.contains(aid)) { 
							// Add that Album object ID into set
							set.add(aid);
							
							// Add that Album object into list
							albums.add(server.getAlbum(aid));
						}
					}
				}				
			} else if (filter == 0) {
				Music mus;
				
				String title;
				String aid;
				
				Iterator iterator = musics.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// get Album objects        					
					title = mus.getAlbumName();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.startsWith(keyword)) {
						// each Album objects is identified by its Album ID
						aid = mus.getAlbumID();
						
						// Check if such album is already in the set 
						if (!set.contains(aid)) { 
							// Add that Album object ID into set
							set.add(aid);
							
							// Add that Album object into list
							albums.add(server.getAlbum(aid));
						}
					}
				}				
			} else if (filter == 2) {
				Music mus;
				
				String title;
				String aid;
				
				Iterator iterator = musics.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// get Album objects        					
					title = mus.getAlbumName();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.endsWith(keyword)) {
						// each Album objects is identified by its Album ID
						aid = mus.getAlbumID();
						
						// Check if such album is already in the set 
						if (!set.contains(aid)) { 
							// Add that Album object ID into set
							set.add(aid);
							
							// Add that Album object into list
							albums.add(server.getAlbum(aid));
						}
					}
				}									
			}
			
			// clear members of list
			musics.clear();						
			
			// now we repeat the same step for sub-folders under this music category	    	
			List cats = getMusicCategories();
			MusicCategory mc;
			
			Iterator iterator = cats.iterator();

			while (iterator.hasNext()) {
				mc = (MusicCategory) iterator.next();				
				
				// Add matched Album objects into list 						
				albums.addAll(mc.findAlbums(ignoreCase, keyword, filter));
			}
			
			// sort albums according to priority set in mComparator
			Collections.sort(albums, this.mComparator);
		}
		return albums;
	}
	
	/**
　* Return a list of Artist objects that contain keyword in this music category and its subordinate music categories.
	 * @param ignoreCase find keyword with ignoring casing
	 * @param keyword a keyword to find Artist objects
	 * @param filter 0 = starts with keyword, 1 = contains keyword, 2 = ends with keyword
	 * @return a List object
　　 */
	public List findArtists(boolean ignoreCase, String keyword, int filter) {// create list to store matched Artist objects and return later
		List artists = new ArrayList();
		
		// create another set to avoid making duplication of Artist objects
		Set set = new HashSet();
		
		// A null or empty keyword returns an empty list and searches no sub-category.
		if ((keyword != null) && (keyword.length() > 0)) {
			if (ignoreCase) keyword = keyword.toLowerCase();
			
			// extract music objects under current music category into a List
			List musics = this.getMusics();
						
			if (filter == 1) {
				Music mus;
				
				String title;
				String aid;
				
				Iterator iterator = musics.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// get Artist objects        					
					title = mus.getArtist();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.indexOf(keyword) >= 0) {
						// each Artist objects is identified by its Artist ID
						aid = mus.getArtistID();
						
						// Check if such artist is already in the set 
						if (!set.contains(aid)) { 
							// Add that Artist object ID into set
							set.add(aid);
							// Add that Artist object into list
							artists.add(server.getArtist(aid));
						}
					}
				}				
			} else if (filter == 0) {
				Music mus;
				
				String title;
				String aid;
				
				Iterator iterator = musics.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// get Artist objects        					
					title = mus.getArtist();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.startsWith(keyword)) {
						// each Artist objects is identified by its Artist ID
						aid = mus.getArtistID();
						
						// Check if such artist is already in the set 
						if (!set.contains(aid)) { 
							// Add that Artist object ID into set
							set.add(aid);
							// Add that Artist object into list
							artists.add(server.getArtist(aid));
						}
					}
				}				
			} else if (filter == 2) {
				Music mus;
				
				String title;
				String aid;
				
				Iterator iterator = musics.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// get Artist objects        					
					title = mus.getArtist();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.endsWith(keyword)) {
						// each Artist objects is identified by its Artist ID
						aid = mus.getArtistID();
						
						// Check if such artist is already in the set 
						if (!set.contains(aid)) { 
							// Add that Artist object ID into set
							set.add(aid);
							// Add that Artist object into list
							artists.add(server.getArtist(aid));
						}
					}
				}									
			}
			
			// clear members of list
			musics.clear();
			
			// now we repeat the same step for sub-folders under this music category	    	
			List cats = getMusicCategories();
			MusicCategory mc;

			Iterator iterator = cats.iterator();

			while (iterator.hasNext()) {
				mc = (MusicCategory) iterator.next();				
				
				// Add matched Artist objects into list 						
				artists.addAll(mc.findArtists(ignoreCase, keyword, filter));
			}
			
			// sort artists according to priority set in mComparator
			Collections.sort(artists, this.mComparator);
		}
		return artists;
	}	
	
	/**
　* Return a list of Genre objects that contain keyword in this music category and its subordinate music categories.
	 * @param ignoreCase find keyword with ignoring casing
	 * @param keyword a keyword to find Genre objects
	 * @param filter 0 = starts with keyword, 1 = contains keyword, 2 = ends with keyword
	 * @return a List object
　　 */
	public List findGenres(boolean ignoreCase, String keyword, int filter) {// create list to store matched Genre objects and return later
		List genres = new ArrayList();
		
		// create another set to avoid making duplication of Genre objects
		Set set = new HashSet();
		
		// Only null is rejected, so an empty keyword matches every genre name. Duplicates are
		// removed only within this level, as in findAlbums.
		if (keyword != null) {
			if (ignoreCase) keyword = keyword.toLowerCase();
			
			// extract music objects under current music category into a List
			List musics = this.getMusics();
						
			if (filter == 1) {
				Music mus;
				
				String title;
				String aid;
				
				Iterator iterator = musics.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// get Genre objects        					
					title = mus.getGenre();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.indexOf(keyword) >= 0) {
						// each Genre objects is identified by its Genre ID
						aid = mus.getGenreID();
						
						// Check if such Genre is already in the set 
						if (!set.contains(aid)) { 
							// Add that Genre object ID into set
							set.add(aid);
							// Add that Genre object into list
							genres.add(server.getGenre(aid));
						}
					}
				}				
			} else if (filter == 0) {
				Music mus;
				
				String title;
				String aid;
				
				Iterator iterator = musics.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// get Genre objects        					
					title = mus.getGenre();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.startsWith(keyword)) {
						// each Genre objects is identified by its Genre ID
						aid = mus.getGenreID();
						
						// Check if such Genre is already in the set 
						if (!set.contains(aid)) { 
							// Add that Genre object ID into set
							set.add(aid);
							// Add that Genre object into list
							genres.add(server.getGenre(aid));
						}
					}
				}				
			} else if (filter == 2) {
				Music mus;
				
				String title;
				String aid;
				
				Iterator iterator = musics.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// get Genre objects        					
					title = mus.getGenre();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.endsWith(keyword)) {
						// each Genre objects is identified by its Genre ID
						aid = mus.getGenreID();
						
						// Check if such Genre is already in the set 
						if (!set.contains(aid)) { 
							// Add that Genre object ID into set
							set.add(aid);
							// Add that Genre object into list
							genres.add(server.getGenre(aid));
						}
					}
				}									
			}
			
			// clear members of list
			musics.clear();
			
			// now we repeat the same step for sub-folders under this music category	    	
			List cats = getMusicCategories();
			MusicCategory mc;

			Iterator iterator = cats.iterator();

			while (iterator.hasNext()) {
				mc = (MusicCategory) iterator.next();				
				
				// Add matched Genre objects into list 						
				genres.addAll(mc.findGenres(ignoreCase, keyword, filter));
			}
			
			// sort genres according to priority set in mComparator
			Collections.sort(genres, this.mComparator);
		}
		return genres;
	}
	
	/**
　* Return a list of Music objects under this music category whose id or title contains the keyword.
	 * @param keyword a keyword to find Music objects
	 * @return a List object
　　 */
	public List findMusics(String keyword) {
		// Create list for matched Music objects
		List musics = new ArrayList();
		
		// For current music category, we extract the list of musics
		List ms = getMusics();
		
		// create map to avoid duplication
		HashMap map = new HashMap();
		
		Music mus;
		int size = ms.size();
		// The keyword must not be null, because it is lowercased for every item. Matching is
		// always case-insensitive, on id or title, within this category only. For duplicate ids
		// the first occurrence is kept.
		for (int i=0; i<size; i++) {
			mus = (Music) ms.get(i);						
			// for each Music object, check id and title for the keyword. If YES, add to list.
			if ((mus.getId().toLowerCase().indexOf(keyword.toLowerCase()) >= 0)
				|| (mus.getTitle().toLowerCase().indexOf(keyword.toLowerCase()) >= 0)) {
				if (map.containsKey(mus.getId())) continue;
				map.put(mus.getId(), "");
				musics.add(mus);
			}
		}

		// then update index for each music object
		size = musics.size();
		// Indexes are reset so they run from 0 to size-1 over the result, in match order.
		for (int i=0; i<size; i++) {
			((Music) musics.get(i)).setIndex(i);
		}
		return musics;
	}
	
	/**
　* Return a list of Music objects that contain value of tag TITLE in Music object and its subordinate music categories.
	 * @param value a keyword to find Music objects
	 * @return a List object
　　 */
	public List findMusicsByTitle(String value) {
		// create list to store matched Music objects and return later
		List musics = new ArrayList();
		
		// create another set to avoid making duplication of Music objects
		Set set = new HashSet();
		
		if (value != null) {
			// The value is lowercased before recursion, so sub-categories lowercasing it again
			// leave it unchanged.
			value = value.toLowerCase();
			
			// extract music objects under current music category into a List
			List ms = this.getMusics();
			
			Music mus;
        	
			String title;
			String id;
			
        	Iterator iterator = ms.iterator();
        	
        	// iterate through list of musics
        	while (iterator.hasNext()) {
        		mus = (Music) iterator.next();
        		
        		// check for matched Music
        		title = mus.getTitle();
        		// A null title counts as "", so it matches only an empty value; an empty value
        		// matches every title.
        		if (title == null) title = "";
        		title = title.toLowerCase();
        		
        		if (title.indexOf(value) >= 0) {
        			// each Music objects is identified by its id attribute
        			id = mus.getId();
        			
        			// Check if such Music object is already in the set 
        			if (!set.contains(id)) { 
        				// Add that Music object id into set
        				set.add(id);
        				
        				// Add that Music object into list
        				musics.add(mus);
        			}
        		}
        	}
			
			// clear members of list
			ms.clear();
			
			// now we repeat the same step for sub-folders under this music category	    	
			List cats = getMusicCategories();
			MusicCategory mc;
			
        	iterator = cats.iterator();
        	
        	while (iterator.hasNext()) {
        		mc = (MusicCategory) iterator.next();				
				
				// Add matched Music objects into list 						
				musics.addAll(mc.findMusicsByTitle(value));
        	}
			
			// sort musics according to priority set in mComparator
			Collections.sort(musics, this.mComparator);
		}
		return musics;	
	}
	
	/**
　* Return a list of Music objects that contain keyword in this music category and its subordinate music categories.
	 * @param ignoreCase find keyword with ignoring casing
	 * @param value a music title to find Music objects
	 * @param filter 0 = starts with keyword, 1 = contains keyword, 2 = ends with keyword
	 * @return a List object
　　 */
	public List findMusicsByTitle(boolean ignoreCase, String value, int filter) {
		// create list to store matched Music objects and return later
		List musics = new ArrayList();
		
		if (value != null) {
			// In this overload an empty value returns at once with no matches, and no sub-category
			// is searched. The overloads that only check for null match every item on an empty
			// value.
			if (value.length() == 0) {
				return musics;
			}
			if (ignoreCase) value = value.toLowerCase();
			
			try {
				// extract music objects under current music category into a List
				List ms = this.getMusics();			
				
				if (filter == 1) {
					Music mus;					
					String title;					
					int i;
					int size = ms.size();
					
					// iterate through list of musics
					for (i=size-1; i>=0; i--) {
						mus = (Music) ms.get(i);
					
						// check for matched Music objects
						title = mus.getTitle();
						
						// Null titles are skipped even when ignoreCase is false. This overload
						// does not remove duplicate ids.
						if (ignoreCase && (title != null)) title = title.toLowerCase();
					
						if ((title != null) && (title.indexOf(value) >= 0)) musics.add(mus);
					}
				} else if (filter == 0) {
					Music mus;					
					String title;					
					int i;
					int size = ms.size();
					
					// iterate through list of musics
					for (i=size-1; i>=0; i--) {
						mus = (Music) ms.get(i);
					
						// check for matched Music objects
						title = mus.getTitle();
						
						if (ignoreCase && (title != null)) title = title.toLowerCase();
					
						if ((title != null) && (title.startsWith(value))) musics.add(mus);
					}
				} else if (filter == 2) {
					Music mus;					
					String title;					
					int i;
					int size = ms.size();
					
					// iterate through list of musics
					for (i=size-1; i>=0; i--) {
						mus = (Music) ms.get(i);
					
						// check for matched Music objects
						title = mus.getTitle();
						
						if (ignoreCase && (title != null)) title = title.toLowerCase();
					
						if ((title != null) && (title.endsWith(value))) musics.add(mus);
					}
				}
				
				// clear members of list
				ms.clear();
			
				// now we repeat the same step for sub-folders under this music category	    	
				List cats = getMusicCategories();
			
				// A failure in one sub-category ends this loop. Matches already gathered from this
				// category and earlier siblings are still sorted and indexed below.
				try {
					MusicCategory mc;
					
					for (Object obj : cats) {
						mc = (MusicCategory) obj;
						// Skips watch folders and sub-categories whose name is exactly "genre",
						// "artist" or "album". The comparison is case-sensitive and uses the name,
						// which holds the media category ID. It does not use the title that
						// getMusicFolders filters on.
						if (mc.isWatchFolder() || mc.getName().equals("genre") || mc.getName().equals("artist") || mc.getName().equals("album")) {
							continue;
						}				
						// Add matched Music objects into list 						
						musics.addAll(mc.findMusicsByTitle(ignoreCase, value, filter));
					}
				} catch (Exception ex) {
					if (log.isErrorEnabled()) log.error("[findMusicsByTitle()]", ex);
				}
				
				// sort musics according to priority set in mComparator
				Collections.sort(musics, this.mComparator);
			
				// then update index for each music object
				int size = musics.size();
				int i;
				
				for (i=0; i<size; i++) {
					((Music) musics.get(i)).setIndex(i);
				}
			} catch (Exception ex) {
				if (log.isErrorEnabled()) log.error("[findMusicsByTitle()]", ex);
			}
		}
		return musics;
	}	
	
	/**
　* Return a list of Music objects that contain value of tag ARTIST in Music object and its subordinate music categories.
	 * @param value a keyword to find Music objects
	 * @return a List object
　　 */
	public List findMusicsByArtist(String value) {
		// create list to store matched Music objects and return later
		List musics = new ArrayList();
		
		// create another set to avoid making duplication of Music objects
		Set set = new HashSet();
		
		if (value != null) {
			value = value.toLowerCase();
			
			// extract music objects under current music category into a List
			List ms = this.getMusics();
			
			Music mus;
        	
			String title;
			String id;
			
        	Iterator iterator = ms.iterator();
        	
        	// iterate through list of musics
        	while (iterator.hasNext()) {
        		mus = (Music) iterator.next();
        		
        		// check for matched Music
        		title = mus.getArtist();
        		// A null artist counts as "". The value was lowercased above, so only the artist
        		// needs lowercasing for the comparison.
        		if (title == null) title = "";        		
        		
        		if (title.toLowerCase().indexOf(value) >= 0) {
        			// each Music objects is identified by its id attribute
        			id = mus.getId();
        			
        			// Check if such Music object is already in the set 
        			if (!set.contains(id)) { 
        				// Add that Music object id into set
        				set.add(id);
        				
        				// Add that Music object into list
        				musics.add(mus);
        			}
        		}
        	}
			
			// clear members of list
			ms.clear();
			
			// now we repeat the same step for sub-folders under this music category	    	
			List cats = getMusicCategories();
			MusicCategory mc;
			
        	iterator = cats.iterator();
        	
        	while (iterator.hasNext()) {
        		mc = (MusicCategory) iterator.next();				
				
				// Add matched Music objects into list 						
				musics.addAll(mc.findMusicsByArtist(value));
        	}
			
			// sort musics according to priority set in mComparator
			Collections.sort(musics, this.mComparator);
		}
		return musics;
	}

	/**
　* Return a list of Music objects that contain keyword in this music category and its subordinate music categories.
	 * @param ignoreCase find keyword with ignoring casing
	 * @param value an artist name to find Music objects
	 * @param filter 0 = starts with keyword, 1 = contains keyword, 2 = ends with keyword
	 * @return a List object
　　 */
	public List findMusicsByArtist(boolean ignoreCase, String value, int filter) {
		// create list to store matched Music objects and return later
		List musics = new ArrayList();
		
		// create another set to avoid making duplication of Music objects
		Set set = new HashSet();
		
		// A null or empty value returns an empty list and searches no sub-category.
		if ((value != null) && (value.length() > 0)) {
			if (ignoreCase) value = value.toLowerCase();
			
			// extract music objects under current music category into a List
			List ms = this.getMusics();
						
			if (filter == 1) {
				Music mus;
				
				String title;
				String id;
				
				Iterator iterator = ms.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// check for matched Music objects
					title = mus.getArtist();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.indexOf(value) >= 0) {
						// each Music objects is identified by its id attribute
						id = mus.getId();
						
						// Check if such Music object is already in the set 
						if (!set.contains(id)) { 
							// Add that Music object id into set
							set.add(id);
							
							// Add that Music object into list
							musics.add(mus);
						}
					}
				}				
			} else if (filter == 0) {
				Music mus;
				
				String title;
				String id;
				
				Iterator iterator = ms.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// check for matched Music objects
					title = mus.getArtist();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.startsWith(value)) {
						// each Music objects is identified by its id attribute
						id = mus.getId();
						
						// Check if such Music object is already in the set 
						if (!set.contains(id)) { 
							// Add that Music object id into set
							set.add(id);
							
							// Add that Music object into list
							musics.add(mus);
						}
					}
				}				
			} else if (filter == 2) {
				Music mus;
				
				String title;
				String id;
				
				Iterator iterator = ms.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// check for matched Music objects
					title = mus.getArtist();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.endsWith(value)) {
						// each Music objects is identified by its id attribute
						id = mus.getId();
						
						// Check if such Music object is already in the set 
						if (!set.contains(id)) { 
							// Add that Music object id into set
							set.add(id);
							
							// Add that Music object into list
							musics.add(mus);
						}
					}
				}									
			}
			
			// clear members of list
			ms.clear();			
			
			// now we repeat the same step for sub-folders under this music category	    	
			List cats = getMusicCategories();
			MusicCategory mc;
			
        	Iterator iterator = cats.iterator();
        	
        	while (iterator.hasNext()) {
        		mc = (MusicCategory) iterator.next();				
				
				// Add matched Music objects into list 						
				musics.addAll(mc.findMusicsByArtist(ignoreCase, value, filter));
        	}
			
			// sort musics according to priority set in mComparator
			Collections.sort(musics, this.mComparator);
		}
		return musics;
	}
	
	/**
　* Return a list of Music objects that contain value of tag ALBUM in Music object and its subordinate music categories.
	 * @param value a keyword to find Music objects
	 * @return a List object
　　 */
	public List findMusicsByAlbum(String value) {
		// create list to store matched Music objects and return later
		List musics = new ArrayList();
		
		// create another set to avoid making duplication of Music objects
		Set set = new HashSet();
		
		if (value != null) {
			value = value.toLowerCase();
			
			// extract music objects under current music category into a List
			List ms = this.getMusics();
			
			Music mus;
        	
			String title;
			String id;
			
        	Iterator iterator = ms.iterator();
        	
        	// iterate through list of musics
        	while (iterator.hasNext()) {
        		mus = (Music) iterator.next();
        		
        		// check for matched Music
        		title = mus.getAlbumName();
        		// A null album name counts as "", matching only an empty value.
        		if (title == null) title = "";        		
        		
        		if (title.toLowerCase().indexOf(value) >= 0) {
        			// each Music objects is identified by its id attribute
        			id = mus.getId();
        			
        			// Check if such Music object is already in the set 
        			if (!set.contains(id)) { 
        				// Add that Music object id into set
        				set.add(id);
        				
        				// Add that Music object into list
        				musics.add(mus);
        			}
        		}
        	}
			
			// clear members of list
			ms.clear();
			
			// now we repeat the same step for sub-folders under this music category	    	
			List cats = getMusicCategories();
			MusicCategory mc;
			
        	iterator = cats.iterator();
        	
        	while (iterator.hasNext()) {
        		mc = (MusicCategory) iterator.next();				
				
				// Add matched Music objects into list 						
				musics.addAll(mc.findMusicsByAlbum(value));
        	}
			
			// sort musics according to priority set in mComparator
			Collections.sort(musics, this.mComparator);
		}
		return musics;
	}
	
	/**
　* Return a list of Music objects that contain keyword in this music category and its subordinate music categories.
	 * @param ignoreCase find keyword with ignoring casing
	 * @param value a title of album to find Music objects
	 * @param filter 0 = starts with keyword, 1 = contains keyword, 2 = ends with keyword
	 * @return a List object
　　 */
	public List findMusicsByAlbum(boolean ignoreCase, String value, int filter) {
		// create list to store matched Music objects and return later
		List musics = new ArrayList();
		
		// create another set to avoid making duplication of Music objects
		Set set = new HashSet();
		
		// Only null is rejected, so an empty value matches every album name.
		if (value != null) {
			if (ignoreCase) value = value.toLowerCase();
			
			// extract music objects under current music category into a List
			List ms = this.getMusics();
			
			if (filter == 1) {
				Music mus;
				
				String title;
				String id;
				
				Iterator iterator = ms.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// check for matched Music objects
					title = mus.getAlbumName();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.indexOf(value) >= 0) {
						// each Music objects is identified by its id attribute
						id = mus.getId();
						
						// Check if such Music object is already in the set 
						if (!set.contains(id)) { 
							// Add that Music object id into set
							set.add(id);
							
							// Add that Music object into list
							musics.add(mus);
						}
					}
				}				
			} else if (filter == 0) {
				Music mus;
				
				String title;
				String id;
				
				Iterator iterator = ms.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// check for matched Music objects
					title = mus.getAlbumName();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.startsWith(value)) {
						// each Music objects is identified by its id attribute
						id = mus.getId();
						
						// Check if such Music object is already in the set 
						if (!set.contains(id)) { 
							// Add that Music object id into set
							set.add(id);
							
							// Add that Music object into list
							musics.add(mus);
						}
					}
				}				
			} else if (filter == 2) {
				Music mus;
				
				String title;
				String id;
				
				Iterator iterator = ms.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// check for matched Music objects
					title = mus.getAlbumName();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.endsWith(value)) {
						// each Music objects is identified by its id attribute
						id = mus.getId();
						
						// Check if such Music object is already in the set 
						if (!set.contains(id)) { 
							// Add that Music object id into set
							set.add(id);
							
							// Add that Music object into list
							musics.add(mus);
						}
					}
				}									
			}
			
			// clear members of list
			ms.clear();			
			
			// now we repeat the same step for sub-folders under this music category	    	
			List cats = getMusicCategories();
			MusicCategory mc;
			
        	Iterator iterator = cats.iterator();
        	
        	while (iterator.hasNext()) {
        		mc = (MusicCategory) iterator.next();				
				
				// Add matched Music objects into list 						
				musics.addAll(mc.findMusicsByAlbum(ignoreCase, value, filter));
        	}
			
			// sort musics according to priority set in mComparator
			Collections.sort(musics, this.mComparator);
		}
		return musics;
	}
	
	/**
　* Return a list of Music objects that contain value of tag GENRE in Music object and its subordinate music categories.
	 * @param value a keyword to find Music objects
	 * @return a List object
　　 */
	public List findMusicsByGenre(String value) {
		// create list to store matched Music objects and return later
		List musics = new ArrayList();
		
		// create another set to avoid making duplication of Music objects
		Set set = new HashSet();
		
		if (value != null) {
			value = value.toLowerCase();
			
			// extract music objects under current music category into a List
			List ms = this.getMusics();
			
			Music mus;
        	
			String title;
			String id;
			
        	Iterator iterator = ms.iterator();
        	
        	// iterate through list of musics
        	while (iterator.hasNext()) {
        		mus = (Music) iterator.next();
        		
        		// check for matched Music
        		title = mus.getGenre();
        		// A null genre counts as "", matching only an empty value.
        		if (title == null) title = "";        		
        		
        		if (title.toLowerCase().indexOf(value) >= 0) {
        			// each Music objects is identified by its id attribute
        			id = mus.getId();
        			
        			// Check if such Music object is already in the set 
        			if (!set.contains(id)) { 
        				// Add that Music object id into set
        				set.add(id);
        				
        				// Add that Music object into list
        				musics.add(mus);
        			}
        		}
        	}
			
			// clear members of list
			ms.clear();
			
			// now we repeat the same step for sub-folders under this music category	    	
			List cats = getMusicCategories();
			MusicCategory mc;
			
        	iterator = cats.iterator();
        	
        	while (iterator.hasNext()) {
        		mc = (MusicCategory) iterator.next();				
				
				// Add matched Music objects into list 						
				musics.addAll(mc.findMusicsByGenre(value));
        	}
			
			// sort musics according to priority set in mComparator
			Collections.sort(musics, this.mComparator);
		}
		return musics;
	}
	
	/**
　* Return a list of Music objects that contain keyword in this music category and its subordinate music categories.
	 * @param ignoreCase find keyword with ignoring casing
	 * @param value a genre name to find Music objects
	 * @param filter 0 = starts with keyword, 1 = contains keyword, 2 = ends with keyword
	 * @return a List object
　　 */
	public List findMusicsByGenre(boolean ignoreCase, String value, int filter) {
		// create list to store matched Music objects and return later
		List musics = new ArrayList();
		
		// create another set to avoid making duplication of Music objects
		Set set = new HashSet();
		
		// Only null is rejected, so an empty value matches every genre.
		if (value != null) {
			if (ignoreCase) value = value.toLowerCase();
			
			// extract music objects under current music category into a List
			List ms = this.getMusics();
			
			if (filter == 1) {
				Music mus;
				
				String title;
				String id;
				
				Iterator iterator = ms.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// check for matched Music objects
					title = mus.getGenre();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.indexOf(value) >= 0) {
						// each Music objects is identified by its id attribute
						id = mus.getId();
						
						// Check if such Music object is already in the set 
						if (!set.contains(id)) { 
							// Add that Music object id into set
							set.add(id);
							
							// Add that Music object into list
							musics.add(mus);
						}
					}
				}				
			} else if (filter == 0) {
				Music mus;
				
				String title;
				String id;
				
				Iterator iterator = ms.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// check for matched Music objects
					title = mus.getGenre();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.startsWith(value)) {
						// each Music objects is identified by its id attribute
						id = mus.getId();
						
						// Check if such Music object is already in the set 
						if (!set.contains(id)) { 
							// Add that Music object id into set
							set.add(id);
							
							// Add that Music object into list
							musics.add(mus);
						}
					}
				}				
			} else if (filter == 2) {
				Music mus;
				
				String title;
				String id;
				
				Iterator iterator = ms.iterator();
				
				// iterate through list of musics
				while (iterator.hasNext()) {
					mus = (Music) iterator.next();
					
					// check for matched Music objects
					title = mus.getGenre();
					if (ignoreCase) title = title.toLowerCase();
					
					if (title.endsWith(value)) {
						// each Music objects is identified by its id attribute
						id = mus.getId();
						
						// Check if such Music object is already in the set 
						if (!set.contains(id)) { 
							// Add that Music object id into set
							set.add(id);
							
							// Add that Music object into list
							musics.add(mus);
						}
					}
				}									
			}
			
			// clear members of list
			ms.clear();			
			
			// now we repeat the same step for sub-folders under this music category	    	
			List cats = getMusicCategories();
			MusicCategory mc;
			
        	Iterator iterator = cats.iterator();
        	
        	while (iterator.hasNext()) {
        		mc = (MusicCategory) iterator.next();				
				
				// Add matched Music objects into list 						
				musics.addAll(mc.findMusicsByGenre(ignoreCase, value, filter));
        	}
			
			// sort musics according to priority set in mComparator
			Collections.sort(musics, this.mComparator);
		}
		return musics;
	}
		
	/**
　* Return a single matched Music object of that unique identifier.
	 * @param uid unique identifier
	 * @return a Music object
　　 */
	public Music findMusicByID(String uid) {
		// Check if such id is null or not
		if (uid != null) {
			// If no, look up the music object on the server first
			Music mus = (Music) server.getMusic(uid);			
			// The server is consulted first. Only on a miss are this category's files rebuilt and
			// scanned.
			if (mus != null) return mus;
			
			// for current music category, we extract the list of musics
			List ms = getMusicFiles();
			
			Iterator iterator = ms.iterator();
			Music mus2;
			String id2;
			
			while (iterator.hasNext()) {
				mus2 = (Music) iterator.next();											
				id2 = mus2.getId();
				// A null id is compared as "", so only an empty uid can match it.
				if (id2 == null) id2 = "";				
				if (id2.equals(uid)) return mus2;
			}
			
			// Now we check the sub-folders under current music category.
			List cats = getMusicFolders();
			MusicCategory mc;
			
			iterator = cats.iterator();
			
			while (iterator.hasNext()) {			
				mc = (MusicCategory) iterator.next();
				
				// The search is depth-first in folder order. The first sub-category that yields a
				// match wins.
				mus2 = mc.findMusicByID(uid);
				
				// Now, check whether we have found the matched Music object or not.  				
        		if ((mus2 != null) && (mus2.getId().equals(uid))) return mus2;				
			}	
		}
		return null;
	}
	
	/**
　* Return a single matched MusicCategory object of that unique identifier.
	 * <p>
	 * Only the first sub-category is searched below this category.
	 * @param id unique identifier
	 * @return a MusicCategory object
　　 */
	public MusicCategory findMusicCategoryByID(String id) {
		// Check if such id is null or not
		if (id != null) {
			// If no, find music category by given id
			MusicCategory cat = (MusicCategory) server.getMusicCategory(id);
			if (cat != null) return cat;
			
			// now we check the sub-folders under current music category.
			List cats = getMusicFolders();
			MusicCategory mc;
			
        	Iterator iterator = cats.iterator();
        	
        	// Only the first sub-category is examined. If its name does not match, the result of
        	// searching inside it is returned as is, even null, and later siblings are never
        	// tried. An empty folder list falls through to null.
        	if (iterator.hasNext()) {
        		mc = (MusicCategory) iterator.next();
        		
        		// First, we check if the direct sub-category is the one we are looking for	        		
        		if ((mc != null) && mc.getName().equals(id)) return mc;
        		
        		// Otherwise, we repeat this method for the sub-category 
        		return mc.findMusicCategoryByID(id);
        	}	
		}
		return null;
	}
	
	/**
	 * Returns direct sub-categories only, the same as getMusicCategories().
	 */
	public List getAllMusicCategories() {
		return getMusicFolders();
	}
	
	
	/**
　* Return if this category is a watched folder
	 * @return a boolean value
　　 */
	public boolean isWatchFolder() {
		return false;
	}
	
	/**
　* Return if this category is a root watched folder
	 * @return a boolean value
　　 */
	public boolean isRootWatchFolder() {
		return false;
	}
	
	/**
　* Return if this category is shortcut / link to other directory
	 * @return a boolean value
　　 */
	public boolean isShortcut() {
		return false;
	}
	
	/**
　* Return if this category is a playlist
	 * @return a boolean value
　　 */
	public boolean isPlaylist() {
		return false;
	}
	
	/**
　* Return if this category is a UPnP folder
	 * @return a boolean value
　　 */
	public boolean isUPnPAVFolder() {
		// True for every instance of this class, regardless of which constructor built it.
		return true;
	}
	
	/**
　* Return if this category is a network folder
	 * @return a boolean value
　　 */
	public boolean isNetworkFolder() {
		return true;
	}
	
	/**
　* Return if this category is a Windows Media Player folder
	 * @return a boolean value
　　 */
	public boolean isWMC() {
		return false;
	}
	
	public boolean isiTunesSharing() {
		return false;
	}
	
	/**
　* Return the number of subordinate categories.
	 * @return a int value
　　 */
	public int getCategoryCount() {
		// Counting rebuilds every direct sub-category and registers each one with the server.
		return getMusicCategories().size();
	}
	
	// builds Music objects from the media of this category and registers them with the server
	private List getMusicFiles() {
		// Builds new MusicUnix objects on every call and registers each one with the server. The
		// master category has no mediaCat, so it yields an empty list. The list is new each time,
		// so callers may sort, shuffle or clear it freely.
		List ms = new ArrayList();
		if (mediaCat != null) {
			List list = mediaCat.getMedias();
			int size = list.size();
			
			Media media;
			MusicUnix mus;
			
			for (int i=0; i<size; i++) {
				media = (Media) list.get(i);
				mus = new MusicUnix(media, false);
				ms.add(mus);
				server.addMusic(mus);
			}			
		}
		return ms;
	}
	
	// builds sub-categories and registers them with the server
	private List getMusicFolders() {
		// Builds new sub-category objects on every call and registers each one with the server
		// again. Nothing is kept in this category between calls, so every lookup or count that
		// reaches here repeats the work.
		List cats = new ArrayList();		
    	// Any exception is printed and the categories built so far are returned, so callers get a
    	// partial or empty list instead of an exception. This covers a null _mediaServer on an
    	// instance from the no-argument constructor.
    	try {
	    	List list;
	    	int size;
	    	MusicCategoryRhapsody cat;
	    	
	    	// process of MusicCategories for master category
	    	if (mediaCat == null) {
	    		list = _mediaServer.getMediaCategories();
	    		size = list.size();
		    	for (int i=0; i<size; i++) {		    		
		    		cat = new MusicCategoryRhapsody((MediaCategory) list.get(i), this, server);
		    		System.out.println("MCat ID = " + cat.getName());
		    		// Only a category without a parent drops the media categories titled "Album",
		    		// "Artist" and "Genre". The test is on the title, with exact case. parentCat
		    		// is null for a category built from a MediaServer.
		    		if (parentCat == null) {
		    			if ((!"Album".equals(cat.getTitle())) && (!"Artist".equals(cat.getTitle())) && (!"Genre".equals(cat.getTitle()))) {
		    				cats.add(cat);
			    			server.addMusicCategory(cat);
		    			}
		    		} else {
		    			cats.add(cat);
		    			server.addMusicCategory(cat);
		    		}
		    	}    		
	    	// process of MusicCategories for other category
	    	} else {
	    		list = mediaCat.getMediaCategories();
	    		size = list.size();
		    	for (int i=0; i<size; i++) {
		    		cat = new MusicCategoryRhapsody((MediaCategory) list.get(i), this, server);
		    		System.out.println("MCat ID = " + cat.getName());
		    		cats.add(cat);		    		
		    		server.addMusicCategory(cat);
		    	}
	    	}
    	} catch (Exception ex) {
    		System.out.println("######################");
    		ex.printStackTrace();
    		System.out.println("######################");
    	}
		return cats;
	}	 
}
