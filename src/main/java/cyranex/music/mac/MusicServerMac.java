/*
 * Loads a music library stored as a plist XML file into in-memory maps of tracks, artists, albums,
 * genres and playlists, then answers lookups and searches over them. setup() clears that state,
 * records the file's modification time and starts a background worker on this server. refresh() is
 * called at the start of most queries and re-parses the file with a streaming dom4j SAXReader only
 * when the modification time differs from the recorded one. During parsing, element handlers pass
 * each track dict to setupMusic and each playlist dict to setupMusicCategory, which fill the
 * shared maps and lists, and each element is detached after use so the document does not keep it.
 * Query methods renumber their results through setIndex, and entries added through addMusic and
 * addMusicCategory live in separate maps that neither setup nor refresh clears.
 */
package cyranex.music.mac;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import cyranex.music.Album;
import cyranex.music.AlbumComparator;
import cyranex.music.Artist;
import cyranex.music.ArtistComparator;
import cyranex.music.Genre;
import cyranex.music.GenreComparator;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicCategoryComparator;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.config.ConfigLoader;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;
import cyranex.myihome.util.SwingWorker;

public class MusicServerMac extends MusicServer {
	/**
	 * Shared by all instances and loaded lazily by getResourceBundle the first time getString
	 * runs.
	 */
	private static ResourceBundle bundle = null;
	/**
	 * Artists, albums and genres are keyed by their URL-encoded names, or by "--" when a track
	 * lacks that tag. setupMusic fills these maps, and both setup and a reparse in refresh clear
	 * them.
	 */
	private HashMap artistHsmp = new HashMap(50);
	private HashMap albumHsmp = new HashMap(50);
	private HashMap genreHsmp = new HashMap(50);
	
	/**
	 * Parsed tracks keyed by their Track ID text. The findtype searches iterate its values, so
	 * their results follow hash order, not library order.
	 */
	public HashMap musicHsmp = new HashMap(1000);
	/**
	 * Tracks added from outside through addMusic. getMusic checks this map first, before any
	 * refresh, and nothing in this class clears it.
	 */
	public HashMap otherMusicHsmp = new HashMap(1000);
	/**
	 * The same tracks as musicHsmp, kept in parse order; the list-based queries clone it before
	 * scanning.
	 */
	private ArrayList musicList = new ArrayList(1000);
	
	/**
	 * Playlists keyed by persistent ID when one is present, else by encoded name. The map also
	 * holds placeholder parents created before their real parent dict has been read.
	 */
	public HashMap musicCategoryHsmp = new HashMap(50);
	/**
	 * Keys of top-level playlists only (those without a parent ID), in parse order;
	 * getMusicCategories reads it.
	 */
	public ArrayList musicCategoryList = new ArrayList(50);
	
	/**
	 * Externally added categories keyed by name; getMusicCategory checks this map before anything
	 * else.
	 */
	public HashMap otherMusicCategoryHsmp = new HashMap(50);
	
	/**
	 * Maps a playlist's encoded name (or "master") to its persistent ID, which may be null, so
	 * getMusicCategory can resolve a lookup by name.
	 */
	public HashMap nameIdHsmp = new HashMap(50);
	
	/**
	 * Label used for a missing artist, album or genre. setup replaces it with the localized bundle
	 * value when that value decodes.
	 */
	private String others ="Others";
	private String encodeType = "gb2312";
	
	//this is the typical path of Mac
	String audiopath = new StringBuffer(String.valueOf(System.getProperty("user.home"))).append("/Music/iTunes/iTunes Music Library.xml").toString();
	
	/**
	 * Replaced only by setSupportExtension(List); nothing in this class reads it.
	 */
	private List supportExtension = new ArrayList();
	private ArrayList slides = null;
	private String musicxml;
	private MusicCategoryMac mainmusiccat;
	
	EntityResolver resolver;
	/**
	 * The library file's modification time as last recorded. refresh compares the file against it
	 * to decide whether to reparse.
	 */
	private long ituneslastmodified;
	
	/**
	 * Set to false whenever state is cleared and to true once a parse ends, whether or not it
	 * succeeded.
	 */
	boolean isSyncDone = false;
	
	/**
	 * The encoding comes from the resource bundle, so a missing key leaves getString's placeholder
	 * text as the encoding name.
	 */
	public MusicServerMac() {
		setEncodeType(getString("Encode.Type"));
		// Gives the parser an input with no content for every external entity, so the DOCTYPE's
		// DTD is never fetched while the plist is read.
		resolver = new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				InputStream in = new ByteArrayInputStream("".getBytes());
		     	return new InputSource(in);
			}
		};
	}
	
	/**
	 * Builds a list of photo file paths from the photo category named by the configured
	 * background; the playList argument is not used. The "none" marker returns null and the
	 * default marker returns an empty list. If the category lookup throws, the paths collected so
	 * far are returned, and if reading the config throws, the outer catch returns the freshly
	 * created list.
	 */
	public ArrayList getSlides(String playList) {
		try {
			// A new list is made on every call, so a list returned earlier is not changed by later
			// calls.
			slides = new ArrayList();
			String background = ConfigLoader.getConfig().getBackgroundPhoto();
			if(background.equals("CyranexNoneSlide")) return null;
			if(background.equals("Cyranex Default")) return slides; 
			try {
				PhotoServer pServer = PhotoServer.getInstance();
				PhotoCategory photocat= pServer.getPhotoCategory(background);
				// A background name with no matching category yields no paths rather than an
				// exception.
				List photolist = photocat==null ? null : photocat.getSortedPhotos();
				if(photolist!=null) {
					int size = photolist.size();
					for(int i=0; i< size; i++) {
						String path = ((Photo)photolist.get(i)).getPath();
						slides.add(path);
					}
				}
			} catch (Exception er) {
				er.printStackTrace();
				return slides;
			}

		} catch(Exception err) {
			err.printStackTrace();
		}
		
		return slides;
	}
	
	/**
	 * Surrounding whitespace is trimmed; a null argument throws NullPointerException.
	 */
	public void setMusicXML(String xml) {
		musicxml = xml.trim();
	}
	
	/**
	 * The path is compared by refresh and read by the parser. Because setup records the
	 * modification time, set this path before calling setup.
	 */
	public void setAudioPath(String path) {
		audiopath = path.trim();
	}
	
	public void setSupportExtensionXML(String xml) {
		
	}
	
	public void setSupportExtension(String[] extensions) {
		
	}
	
	public void setSupportExtension(List extension) {
		supportExtension = extension;
	}
	
	public void setPhotoAlbumXML(String xml) {
		
	}
	
	public void setPhotoXML(String xml) {
		
	}
	
	public void setEncodeType(String enc) {
		encodeType = enc;
	}
	
	public void composeXML(ArrayList list, HashMap map) {
		
	}
	
	/**
	 * Returns true only when audiopath names an existing directory. The default path names the
	 * library file, so it returns false for that path.
	 */
	protected boolean isDirectory() {
		File directory = new File(audiopath);
		if(!directory.isDirectory()) return false;
		return true;
	}
	
	public boolean isiTunes() {
		return true;
	}
	
	public boolean readHistory() {
		return false;
	}
	
	/**
	 * Clears every parsed map and list, loads the localized label for missing tags, records the
	 * file's modification time, and starts the worker with this server. The root category is
	 * created last.
	 */
	public void setup(){
		artistHsmp.clear();
		albumHsmp.clear();
		genreHsmp.clear();
		
		musicHsmp.clear();
		musicList.clear();
		musicCategoryHsmp.clear();
		musicCategoryList.clear();
		
		isSyncDone = false;
		try{
			// The bundle text is turned back into ISO-8859-1 bytes and decoded with the configured
			// encoding, since properties bundles read their text as Latin-1. If either lookup
			// returned a placeholder, the decode throws and the previous label is kept.
			others = new String(getString("Title.Others").getBytes("iso-8859-1"), getString("Encode.Type"));
		} catch(Exception e) {}
		
		try{
			File itunesFile = new File(audiopath);
			// File.lastModified returns 0 for a missing file, so a library that appears later
			// counts as changed on the next refresh.
			ituneslastmodified = itunesFile.lastModified();
			
			SwingWorker worker = new MusicServerMacLibraryWorker(this); 
	        worker.start(); 
		} catch(Exception x) {
			x.printStackTrace();
		}
		mainmusiccat = new MusicCategoryMac(this);
	}
	
	/**
	 * Reparses only when the file's modification time differs from the recorded one. The method is
	 * synchronized, so two callers cannot rebuild the maps at once. Because setup has already
	 * stored the current time, a later call reparses only when the file changes after that.
	 */
	public synchronized void refresh(){
		long lastmodified = new File(audiopath).lastModified();
		if(ituneslastmodified != lastmodified) {
			// Only the parsed maps and lists are cleared; externally added entries and nameIdHsmp
			// survive a reparse.
			artistHsmp.clear();
			albumHsmp.clear();
			genreHsmp.clear();
			
			musicHsmp.clear();
			musicList.clear();
			musicCategoryHsmp.clear();
			musicCategoryList.clear();
			
			isSyncDone = false;

			// The time is recorded before parsing, so a failed parse still counts this version as
			// loaded and no retry happens until the file changes again.
			ituneslastmodified = lastmodified;
			
			try{
				SAXReader xmlReader = new SAXReader();
				xmlReader.setEntityResolver(resolver);
				// The root plist dict contains the tracks dict, and each dict under that is one
				// track, so this path fires once per track.
				xmlReader.addHandler("/plist/dict/dict/dict",
		            new ElementHandler() {
					
		                public void onStart(ElementPath path) {  
					        // The playlist handler is registered from a track's onStart, so it
					        // exists before the playlist array is reached. If the file has no
					        // track dict, no playlist is parsed. Playlists need the tracks already
					        // in musicHsmp anyway, to keep their members.
					        path.addHandler( "/plist/dict/array/dict", new ElementHandler() {
				        	
			                	public void onStart(ElementPath path) {
				                
					            }			         
			
					            public void onEnd(ElementPath path) {
				                    // process music category elements	do not get stuck on memory
				                    Element element = path.getCurrent();	
									setupMusicCategory(element);
					                // prune the tree because we don't need this anymore
					                element.detach() ;
					           	}
			
					       	});
					    }
			
						public void onEnd(ElementPath path) {
							// each track dict becomes a music entry
							Element row = path.getCurrent();
							setupMusic(row);
							
                   			// prune the tree because we don't need this anymore
                   			row.detach();
						}
		            });
				
				// Reading the whole file fires the handlers above. Because every handled element
				// is detached, the returned document holds little more than the root.
				Document doc = xmlReader.read(audiopath);
				
				// Clearing the document releases whatever the handlers did not detach.
				doc.clearContent();
				doc = null;
				isSyncDone = true;
			}catch(Exception x) {
				// The flag also turns true after a failure, so it marks the end of an attempt, not
				// success.
				isSyncDone = true;
				x.printStackTrace();
			}
		} 
	}
	
	/**
	 * Formats a number of seconds as HH:MM:SS. For example, 3725 gives totalMinutes 62 and
	 * remainSeconds 5, which splits into 1 hour and 2 minutes and yields "01:02:05". Zero or
	 * negative input gives "00:00:00", and the hour field is filled only for 1 to 59 hours.
	 */
	protected String formatDuration(long in) {
		if(in<=0) return "00:00:00";
		String result = "00:00:00";
		String hour = "00";
		String minute = "00";
		String second = "00";
		
		// The long is narrowed to int before dividing.
		int totalMinutes = (int)in / 60;
		int remainSeconds = (int)in % 60;
		
		// A value from 1 to 9 gets a leading zero; 0 keeps the "00" default.
		if(totalMinutes> 0&& totalMinutes < 10) {
			minute = new StringBuffer("0").append(totalMinutes).toString();
		} else if(totalMinutes >= 10 && totalMinutes < 60) {
			minute = new StringBuffer().append(totalMinutes).toString();
		} else if(totalMinutes >= 60) {
			int totalHours = totalMinutes/60;
			int remainMinutes = totalMinutes % 60;
			
			if(totalHours> 0&& totalHours < 10) {
				hour = new StringBuffer("0").append(totalHours).toString();
			} else if(totalHours >= 10 && totalHours < 60) {
				hour = new StringBuffer().append(totalHours).toString();
			}
		
			if(remainMinutes > 0&& remainMinutes < 10) {
				minute = new StringBuffer("0").append(remainMinutes).toString();
			} else if(remainMinutes>=10 && remainMinutes<60) {
				minute = new StringBuffer().append(remainMinutes).toString();
			}
		}
		
		// Seconds use the same padding rule: 7 gives "07" and 0 stays "00".
		if(remainSeconds > 0&& remainSeconds < 10) {
			second = new StringBuffer("0").append(remainSeconds).toString();
		} else if (remainSeconds >= 10 && remainSeconds<60) {
			second = new StringBuffer().append(remainSeconds).toString();
		}
		
		result = new StringBuffer(String.valueOf(hour)).append(":").append(minute).append(":").append(second).toString();
		return result;
	}
	
	protected String getBackground(){
		return "Cyranex Default";
	}
	
	protected void hashmapProcess(HashMap hsmp, Element elem){
		
	}
	
	public int getSlidesInterval() {
		return 5;
	}
	
	/**
	 * Unlike getSlides(String), this form always returns null.
	 */
	public ArrayList getSlides() {
		return null;
	}
	
	/**
	 * Returns null when the configuration cannot be read.
	 */
	public String getTheme(){
		try{
			return ConfigLoader.getConfig().getTheme();
		}catch(Exception x){
			return null;
		}
	}
	
	/**
	 * Never returns null. When a key is missing, it logs the key and returns a "Could not find
	 * resource" text, which callers then use as if it were the value. The MissingResourceException
	 * thrown by getBundle for a missing bundle is caught here too.
	 */
	private static String getString(String key) {
	   	String value = null;
	   	try {
	      	value = getResourceBundle().getString(key);
	   	} catch (MissingResourceException e) {
	       	System.out.println(new StringBuffer("java.util.MissingResourceException: Couldn't find value for: ").append(key).toString());
	   	}
	   	if(value == null) {
	      	value = new StringBuffer("Could not find resource: ").append(key).append("  ").toString();
	   	}
	   	return value;
	}
	
	/**
	 * Convenience method for getting internationalized strings. 
	 */
	private static ResourceBundle getResourceBundle() {
	    // Lazy initialization without synchronization; concurrent first calls may each load the
	    // bundle.
	    if(bundle == null)
	    {
	        bundle = ResourceBundle.getBundle("ihome");
	    }
	    return bundle;
	}
	
	/**
	 * Lookup order: externally added categories first, without a refresh. After a refresh come the
	 * fixed aliases and the root's own name, which map to the root, then a direct key in
	 * musicCategoryHsmp, then a name-to-ID step through nameIdHsmp, and finally a search of the
	 * root by ID. A null category throws NullPointerException at the alias checks.
	 */
	public MusicCategory getMusicCategory(String category){
		if(otherMusicCategoryHsmp.containsKey(category))
			return (MusicCategory)otherMusicCategoryHsmp.get(category);
		refresh();
		if (category.equals("main")||category.equals(mainmusiccat.getName())||category.equals("mainmusicfolder")||category.equals("syabasmaster")||category.equals("album")||category.equals("genre")||category.equals("artist"))
			return mainmusiccat;
		if(musicCategoryHsmp.get(category) ==null) {
			// A playlist stored under its persistent ID can also be fetched by its encoded name. A
			// name that maps to a null ID falls through to the search of the root.
			if(nameIdHsmp.get(category)!=null)
				return (MusicCategory)musicCategoryHsmp.get(nameIdHsmp.get(category));
			return mainmusiccat.findMusicCategoryByID(category);
		}
		else return (MusicCategory)musicCategoryHsmp.get(category);
	}
	
	/**
	 * Goes through the "main" alias, so the root's own sorted children are returned.
	 */
	public List getAllMusicCategories(){
		MusicCategory cat = getMusicCategory("main");
		return cat.getSortedMusicCategories();
	}
	
	/**
	 * Lists only the top-level playlists, in parse order, by looking up each stored key.
	 */
	public List getMusicCategories() {
		refresh();
		List result = new ArrayList();
		int size = musicCategoryList.size();
		for(int i=0; i<size; i++) {
			result.add(musicCategoryHsmp.get(musicCategoryList.get(i)));
		}
		return result;
	}
	
	public List getSortedMusicCategories() {
		List result = getMusicCategories();
		Collections.sort(result, new MusicCategoryComparator());
		return result;
	}
	
	/**
	 * Keyed by the music's ID, so adding a second music with the same ID replaces the first.
	 */
	public void addMusic(Music music){
		otherMusicHsmp.put(music.getId(), music);
	}
	
	/**
	 * Keyed by name; that name then wins over every parsed category in getMusicCategory.
	 */
	public void addMusicCategory(MusicCategory cat) {
		otherMusicCategoryHsmp.put(cat.getName(), cat);
	}
	
	public void addAlbum(Album album){
		
	}
	
	public void addArtist(Artist artist){
		
	}
	
	public void addGenre(Genre genre){
		
	}
	
	/**
	 * External tracks are returned without triggering a refresh.
	 */
	public Music getMusic(String id){
		if(otherMusicHsmp.containsKey(id))
			return (Music)otherMusicHsmp.get(id);
		refresh();
		return (Music)musicHsmp.get(id);
	}
	
	/**
	 * ArrayList.clone is shallow. Callers may sort or shuffle the copy without reordering
	 * musicList, but the MusicMac objects are shared, so this renumbering overwrites the indices
	 * set by any earlier query.
	 */
	public List getMusics(){
		refresh();
		List result = (List) musicList.clone();
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
		return result;
	}
	
	public List getMasterMusics(){
		MusicCategory mcat = getMusicCategory("main");
		return mcat.getMusics();
	}

	/**
	 * Indices are reassigned after sorting so each track's index equals its position in the sorted
	 * list.
	 */
	public List getSortedMusics(){
		List result = getMusics();
		Collections.sort(result, new MusicComparator());
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
		
		return result;
	}
	
	/**
	 * Shuffles the copy and then renumbers, so the indices follow the random order.
	 */
	public List getRandomMusics(){
		List result = getMusics();
		Collections.shuffle(result);
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
		
		return result;
	}
	
	/**
	 * Matches the encoded artist ID exactly and uses addedmusic as a set of track IDs to drop
	 * repeats. The result is sorted with MusicComparator. A null or unknown ID gives an empty
	 * list.
	 */
	public List getMusicsByArtist(String artistid) {
		refresh();
		ArrayList result = new ArrayList();
		List mlist = (List)musicList.clone();
		
		HashMap addedmusic = new HashMap();
		if(artistid!=null) {
			int size = mlist.size();
			for(int i=0; i< size; i++) {
				MusicMac music = (MusicMac)mlist.get(i);
				if(music.getArtistID().equals(artistid) && !addedmusic.containsKey(music.getId())) {
					addedmusic.put(music.getId(), "");
					result.add(music);
				}
			}
		}
		Collections.sort(result, new MusicComparator());
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
		
		return result;
	}
	
	/**
	 * Same exact-ID filter as the artist form, but the result is not sorted and stays in library
	 * parse order.
	 */
	public List getMusicsByAlbum(String albumid) {
		refresh();
		ArrayList result = new ArrayList();
		List mlist = (List)musicList.clone();
		
		HashMap addedmusic = new HashMap();
		if(albumid!=null) {
			int size = mlist.size();
			for(int i=0; i< size; i++) {
				MusicMac music = (MusicMac)mlist.get(i);
				if(music.getAlbumID().equals(albumid) && !addedmusic.containsKey(music.getId())) {
					addedmusic.put(music.getId(), "");
					result.add(music);
				}
			}
		}
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
		return result;
	}
	
	/**
	 * Exact match on the encoded genre ID with duplicate track IDs removed; the result is sorted
	 * like the artist form.
	 */
	public List getMusicsByGenre(String genreid) {
		refresh();
		ArrayList result = new ArrayList();
		List mlist = (List)musicList.clone();
		
		HashMap addedmusic = new HashMap();
		if(genreid!=null) {
			int size = mlist.size();
			for(int i=0; i< size; i++) {
				MusicMac music = (MusicMac)mlist.get(i);
				if(music.getGenreID().equals(genreid) && !addedmusic.containsKey(music.getId())) {
					addedmusic.put(music.getId(), "");
					result.add(music);
				}
			}
		}
		
		Collections.sort(result, new MusicComparator());
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
		
		return result;
	}
	
	/**
	 * Case-insensitive substring match on either the track ID or the title. The keyword "12", for
	 * example, matches a track with ID "3120" as well as a title containing "12". Results keep
	 * parse order.
	 */
	public List findMusics(String keyword){
		refresh();
		ArrayList result = new ArrayList();
		List mlist = (List)musicList.clone();
		
		HashMap addedmusic = new HashMap();
		if(keyword!=null) {
			keyword = keyword.toLowerCase();
			int size = mlist.size();
			for(int i=0; i< size; i++) {
				MusicMac music = (MusicMac)mlist.get(i);
				if((music.getId().toLowerCase().indexOf(keyword)>=0||music.getTitle().toLowerCase().indexOf(keyword)>=0) && !addedmusic.containsKey(music.getId())) {
					addedmusic.put(music.getId(), "");
					result.add(music);
				}
			}
		}
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
		return result;
	}
	
	/**
	 * Like findMusics, but matches only the lowercased title.
	 */
	public List findMusicsByTitle(String title){
		refresh();
		ArrayList result = new ArrayList();
		List mlist = (List)musicList.clone();
		
		HashMap addedmusic = new HashMap();
		if(title!=null) {
			title = title.toLowerCase();
			
			int size = mlist.size();
			for(int i=0; i< size; i++) {
				MusicMac music = (MusicMac)mlist.get(i);
				if((music.getTitle().toLowerCase().indexOf(title)>=0) && !addedmusic.containsKey(music.getId())) {
					addedmusic.put(music.getId(), "");
					result.add(music);
				}
			}
		}
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
		return result;
	}
	
	/**
	 * The findtype selects the match: 0 is starts-with, 1 is contains and 2 is ends-with; any
	 * other value returns an empty list. Case folding applies only when ignoreCase is true.
	 * Scanning musicHsmp means results come in hash order.
	 */
	public List findMusicsByTitle(boolean ignoreCase, String keyword, int findtype){
		refresh();
		List result = new ArrayList();
		HashMap addedmusic = new HashMap();
		
		if(keyword!=null) {
			if(ignoreCase)
				keyword = keyword.toLowerCase();

			if(findtype==1) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getTitle();
					if(ignoreCase)
						title = title.toLowerCase();
					if((title.indexOf(keyword)>=0) && !addedmusic.containsKey(music.getId())) {
						addedmusic.put(music.getId(), "");
						result.add(music);
					}
				}
			} else if(findtype==0) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getTitle();
					if(ignoreCase)
						title = title.toLowerCase();
					if(title.startsWith(keyword) && !addedmusic.containsKey(music.getId())) {
						addedmusic.put(music.getId(), "");
						result.add(music);
					}
				}
			} else if(findtype==2) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getTitle();
					if(ignoreCase)
						title = title.toLowerCase();
					if(title.endsWith(keyword) && !addedmusic.containsKey(music.getId())) {
						addedmusic.put(music.getId(), "");
						result.add(music);
					}
				}
			}
		}
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
	
		return result;
	}

	/**
	 * Substring match on artist display names, appending every track of each matching artist.
	 * Radio tracks are never grouped under an artist, so this form cannot return them, unlike the
	 * findtype form. The map is cloned before iterating.
	 */
	public List findMusicsByArtist(String artistname) {
		refresh();
		ArrayList result = new ArrayList();
		HashMap artists = (HashMap) artistHsmp.clone();
		if(artistname!=null) {
			artistname = artistname.toLowerCase();
			
			Iterator itr = artists.values().iterator();
			while(itr.hasNext()) {
				ArtistMac artist = (ArtistMac)itr.next();
				String title = artist.getName().toLowerCase();
				if(title.indexOf(artistname)>=0) {
					result.addAll(artist.getMusics());
				}
			}
			
			int size = result.size();
			for(int i=0; i< size; i++) {
				MusicMac music = (MusicMac)result.get(i);
				music.setIndex(i);
			}
			
			return result;
		}
		
		return result;
	}
	
	/**
	 * Matches each track's getArtist value by findtype (0 starts-with, 1 contains, 2 ends-with)
	 * over all tracks, radio tracks included. Unlike the title form, it has no duplicate check.
	 */
	public List findMusicsByArtist(boolean ignoreCase, String keyword, int findtype){
		refresh();
		List result = new ArrayList();
		if(keyword!=null) {
			if(ignoreCase)
				keyword = keyword.toLowerCase();
			
			if(findtype==1) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getArtist();
					if(ignoreCase)
						title = title.toLowerCase();
					if((title.indexOf(keyword)>=0)) {
						result.add(music);
					}
				}
			} else if(findtype==0) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getArtist();
					if(ignoreCase)
						title = title.toLowerCase();
					if(title.startsWith(keyword)) {
						result.add(music);
					}
				}
			} else if(findtype==2) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getArtist();
					if(ignoreCase)
						title = title.toLowerCase();
					if(title.endsWith(keyword)) {
						result.add(music);
					}
				}
			}
		}
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
	
		return result;
	}
	
	/**
	 * Substring match on album names, collecting each matching album's tracks, in the same manner
	 * as findMusicsByArtist(String).
	 */
	public List findMusicsByAlbum(String albumname) {
		refresh();
		List result = new ArrayList();
		HashMap albums = (HashMap) albumHsmp.clone();
		if(albumname!=null) {
			albumname = albumname.toLowerCase();
			
			Iterator it = albums.values().iterator();
			while(it.hasNext()) {
				AlbumMac album = (AlbumMac)it.next();
				String title = album.getName().toLowerCase();
				if(title.indexOf(albumname)>=0) {
					result.addAll(album.getMusics());
				}
			}
			
			int size = result.size();
			for(int i=0; i< size; i++) {
				MusicMac music = (MusicMac)result.get(i);
				music.setIndex(i);
			}
			
			return result;
		}
		
		return result;
	}
	
	/**
	 * Uses the same findtype rules, applied to each track's getAlbumName over musicHsmp.
	 */
	public List findMusicsByAlbum(boolean ignoreCase, String keyword, int findtype){
		refresh();
		List result = new ArrayList();
		if(keyword!=null) {
			if(ignoreCase)
				keyword = keyword.toLowerCase();
			
			if(findtype==1) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getAlbumName();
					if(ignoreCase)
						title = title.toLowerCase();
					if((title.indexOf(keyword)>=0)) {
						result.add(music);
					}
				}
			} else if(findtype==0) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getAlbumName();
					if(ignoreCase)
						title = title.toLowerCase();
					if(title.startsWith(keyword)) {
						result.add(music);
					}
				}
			} else if(findtype==2) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getAlbumName();
					if(ignoreCase)
						title = title.toLowerCase();
					if(title.endsWith(keyword)) {
						result.add(music);
					}
				}
			}
		}
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
	
		return result;
	}
	
	/**
	 * Substring match on genre names, collecting each matching genre's tracks.
	 */
	public List findMusicsByGenre(String genrename) {
		refresh();
		List result = new ArrayList();
		HashMap genres = (HashMap) genreHsmp.clone();
		if(genrename!=null) {
			genrename = genrename.toLowerCase();
			
			Iterator it = genres.values().iterator();
			while(it.hasNext()) {
				GenreMac genre = (GenreMac)it.next();
				String title = genre.getName().toLowerCase();
				if(title.indexOf(genrename)>=0) {
					result.addAll(genre.getMusics());
				}
			}
			
			int size = result.size();
			for(int i=0; i< size; i++) {
				MusicMac music = (MusicMac)result.get(i);
				music.setIndex(i);
			}
			
			return result;
		}
		
		return result;
	}
	
	/**
	 * Uses the same findtype rules, applied to each track's getGenre value.
	 */
	public List findMusicsByGenre(boolean ignoreCase, String keyword, int findtype){
		refresh();
		List result = new ArrayList();
		if(keyword!=null) {
			if(ignoreCase)
				keyword = keyword.toLowerCase();
			
			if(findtype==1) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getGenre();
					if(ignoreCase)
						title = title.toLowerCase();
					if((title.indexOf(keyword)>=0)) {
						result.add(music);
					}
				}
			} else if(findtype==0) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getGenre();
					if(ignoreCase)
						title = title.toLowerCase();
					if(title.startsWith(keyword)) {
						result.add(music);
					}
				}
			} else if(findtype==2) {
				Iterator it = musicHsmp.values().iterator();
				while(it.hasNext()){
					MusicMac music = (MusicMac)it.next();
					String title = music.getGenre();
					if(ignoreCase)
						title = title.toLowerCase();
					if(title.endsWith(keyword)) {
						result.add(music);
					}
				}
			}
		}
		
		int size = result.size();
		for(int i=0; i< size; i++) {
			MusicMac music = (MusicMac)result.get(i);
			music.setIndex(i);
		}
	
		return result;
	}
	
	/**
	 * Returns null for an unknown album ID.
	 */
	public Album getAlbum(String albumid){
		refresh();
		if(albumHsmp.containsKey(albumid)){
			return (AlbumMac)albumHsmp.get(albumid);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the live map, not a copy; a later reparse clears and refills this same object while
	 * callers may hold it.
	 */
	public Map getAlbums(){
		refresh();
		return albumHsmp;
	}
	
	/**
	 * Copies the album values into a new list and sorts it with AlbumComparator.
	 */
	public List getSortedAlbums() {
		refresh();
		ArrayList result = new ArrayList();
		Iterator itr = albumHsmp.keySet().iterator();
		while(itr.hasNext()) {
			AlbumMac album = (AlbumMac)albumHsmp.get(itr.next());
			result.add(album);
		}
		Collections.sort(result, new AlbumComparator());
		return result;
	}
	
	public Genre getGenre(String genreid) {
		refresh();
		return (GenreMac)genreHsmp.get(genreid);
	}
	
	/**
	 * Returns the live genre map, which a reparse clears and refills.
	 */
	public Map getGenres() {
		refresh();
		return genreHsmp;
	}
	
	public List getSortedGenres() {
		refresh();
		ArrayList result = new ArrayList();
		Iterator itr = genreHsmp.keySet().iterator();
		while(itr.hasNext()) {
			GenreMac genre = (GenreMac)genreHsmp.get(itr.next());
			result.add(genre);
		}
		Collections.sort(result, new GenreComparator());
		return result;
	}
	
	public List getSortedArtists() {
		refresh();
		ArrayList result = new ArrayList();
		
		Iterator itr = artistHsmp.keySet().iterator();
		while(itr.hasNext()) {
			ArtistMac artist = (ArtistMac)artistHsmp.get(itr.next());
			result.add(artist);
		}
		Collections.sort(result, new ArtistComparator());
		return result;
	}
	
	/**
	 * Returns the live artist map, which a reparse clears and refills.
	 */
	public Map getArtists(){
		refresh();
		return artistHsmp;
	}
	
	public Artist getArtist(String artistid){
		refresh();
		if(artistHsmp.containsKey(artistid)){
			return (ArtistMac)artistHsmp.get(artistid);
		} else {
			return null;
		}
	}
	
	public void setAudioPathList(ArrayList list){
		
	}
	
	public void refreshWF() {
		
	}
	
	public void refreshWF(boolean isClearCache) {
		
	}
	
	/**
	 * Returns null, whereas the three-argument form always returns a list.
	 */
	public List findAlbums(String keyword){
		return null;
	}
	
	/**
	 * Does not call refresh, so it searches the maps as they stand. A null or empty keyword
	 * returns an empty list, findtype works as in the music searches, and the matches are sorted
	 * by AlbumComparator.
	 */
	public List findAlbums(boolean ignoreCase, String keyword, int findtype){
		List result = new ArrayList();
		if(keyword==null||keyword.length()<=0) return result;
		if(ignoreCase)
			keyword = keyword.toLowerCase();
		
		if(findtype==1) {
			Iterator itr = albumHsmp.values().iterator();
			while(itr.hasNext()){
				AlbumMac album = (AlbumMac)itr.next();
				String title = album.getName();
				if(ignoreCase)
					title = title.toLowerCase();
				if(title.indexOf(keyword) >=0){
					result.add(album);
				}
			}
		} else if(findtype==0) {
			Iterator itr = albumHsmp.values().iterator();
			while(itr.hasNext()){
				AlbumMac album = (AlbumMac)itr.next();
				String title = album.getName();
				if(ignoreCase)
					title = title.toLowerCase();
				if(title.startsWith(keyword)){
					result.add(album);
				}
			}
		} else if(findtype==2) {
			Iterator itr = albumHsmp.values().iterator();
			while(itr.hasNext()){
				AlbumMac album = (AlbumMac)itr.next();
				String title = album.getName();
				if(ignoreCase)
					title = title.toLowerCase();
				if(title.endsWith(keyword)){
					result.add(album);
				}
			}
		}
		
		Collections.sort(result, new AlbumComparator());
		return result;
	}
	
	public List findGenres(String keyword){
		return null;
	}
	
	/**
	 * Same rules as findAlbums over genre names, sorted with GenreComparator.
	 */
	public List findGenres(boolean ignoreCase, String keyword, int findtype){
		List result = new ArrayList();
		if(keyword==null||keyword.length()<=0) return result;
		if(ignoreCase)
			keyword = keyword.toLowerCase();
		
		if(findtype==1) {
			Iterator itr = genreHsmp.values().iterator();
			while(itr.hasNext()){
				GenreMac genre = (GenreMac)itr.next();
				String title = genre.getName();
				if(ignoreCase)
					title = title.toLowerCase();
				if(title.indexOf(keyword) >=0){
					result.add(genre);
				}
			}
		} else if(findtype==0) {
			Iterator itr = genreHsmp.values().iterator();
			while(itr.hasNext()){
				GenreMac genre = (GenreMac)itr.next();
				String title = genre.getName();
				if(ignoreCase)
					title = title.toLowerCase();
				if(title.startsWith(keyword)){
					result.add(genre);
				}
			}
		} else if(findtype==2) {
			Iterator itr = genreHsmp.values().iterator();
			while(itr.hasNext()){
				GenreMac genre = (GenreMac)itr.next();
				String title = genre.getName();
				if(ignoreCase)
					title = title.toLowerCase();
				if(title.endsWith(keyword)){
					result.add(genre);
				}
			}
		}
		
		Collections.sort(result, new GenreComparator());
		return result;
	}
	
	public List findArtists(String keyword){
		return null;
	}
	
	/**
	 * Same rules over artist names, sorted with ArtistComparator.
	 */
	public List findArtists(boolean ignoreCase, String keyword, int findtype){
		ArrayList result = new ArrayList();
		if(keyword==null||keyword.length()<=0) return result;
		if(ignoreCase)
			keyword = keyword.toLowerCase();
		
		if(findtype==1) {
			Iterator itr = artistHsmp.values().iterator();
			while(itr.hasNext()){
				ArtistMac artist = (ArtistMac)itr.next();
				String title = artist.getName();
				if(ignoreCase)
					title = title.toLowerCase();
				if(title.indexOf(keyword) >=0){
					result.add(artist);
				}
			}
		} else if(findtype==0) {
			Iterator itr = artistHsmp.values().iterator();
			while(itr.hasNext()){
				ArtistMac artist = (ArtistMac)itr.next();
				String title = artist.getName();
				if(ignoreCase)
					title = title.toLowerCase();
				if(title.startsWith(keyword)){
					result.add(artist);
				}
			}
		} else if(findtype==2) {
			Iterator itr = artistHsmp.values().iterator();
			while(itr.hasNext()){
				ArtistMac artist = (ArtistMac)itr.next();
				String title = artist.getName();
				if(ignoreCase)
					title = title.toLowerCase();
				if(title.endsWith(keyword)){
					result.add(artist);
				}
			}
		}
		
		Collections.sort(result, new ArtistComparator());
		return result;
	}
	
	public boolean isSyncDone() {
		return this.isSyncDone;
	}
	
	/**
	 * Reports the same flag as isSyncDone.
	 */
	public boolean isiTunesSyncDone() {
		return this.isSyncDone;
	}
	
	/**
	 * A track dict alternates key elements and value elements. When a key's text matches a known
	 * tag, ++i moves to its value, so a value is never read as a key. Missing tags keep the "--"
	 * IDs and the localized names. Any exception, such as a non-numeric Total Time, is printed and
	 * the track is left out.
	 */
	final void setupMusic(Element musicelement) {
		try{
			List list = musicelement.elements();
			boolean isradio = false;

			HashMap hsmp = new HashMap();
			
			String musicid = null;
			
			String genreid = "--";
			String genrename = this.others;
			
			String albumid = "--";
			String albumname = this.others;
			
			String artistid = "--";
			String artistname = this.others;
			String ext="";
			
			int size = list.size();
			for(int i=0; i< size; i++){
				Element subelem = (Element)list.get(i);
				String subtext = subelem.getTextTrim();
				
				// The Track ID becomes both the map key in musicHsmp and the "name" entry handed
				// to MusicMac.
				if(subtext.equals("Track ID")) {
					musicid = ((Element)list.get(++i)).getTextTrim();
					hsmp.put("name", musicid);
				} else if(subtext.equals("Artist")) {
					artistname = ((Element)list.get(++i)).getTextTrim();
					try{
						// URL encoding gives the ID; for example, "Rock & Roll" becomes
						// "Rock+%26+Roll". If encoding fails, the ID stays "--" while the name
						// changes.
						artistid = URLEncoder.encode(artistname, "UTF-8");
					}catch(Exception x){
						
					}
				} else if(subtext.equals("Album")) {
					albumname = ((Element)list.get(++i)).getTextTrim();
					try{
						albumid = URLEncoder.encode(albumname, "UTF-8");
					}catch(Exception x){
						
					}
				} else if(subtext.equals("Genre")) {
					genrename = ((Element)list.get(++i)).getTextTrim();
					try{
						genreid = URLEncoder.encode(genrename, "UTF-8");
					}catch(Exception x){
						
					}
				} else if(subtext.equals("Total Time")) {
					String totalTime = ((Element)list.get(++i)).getTextTrim();
					// Total Time is in milliseconds, so 225000 becomes 225 seconds and then
					// "00:03:45".
					String duration = formatDuration(Long.parseLong(totalTime) / 1000);
					hsmp.put("duration", duration);
				} else if(subtext.equals("Location")) {
					String location = ((Element)list.get(++i)).getTextTrim();
					// An empty location marks the track as radio and stops the scan, so tags after
					// Location are not read and no path entries are set.
					if(location.length()<=0) {
						isradio = true;
						break;
					}
					String absolutepath=location;
					// Drops the first 16 characters. A shorter location throws, and the outer
					// catch leaves the track out.
					absolutepath= absolutepath.substring(16);
					if(!location.startsWith("http://")) {
						hsmp.put("isshortcut", "true");
						StringBuffer sb = new StringBuffer();
						// Splits on slash, backslash and colon, then keeps only the tokens after
						// the folder name searched for below. Tokens "Music", "Band" and
						// "song.mp3" after it give the path "music/Music/Band/song.mp3", still
						// percent-encoded. If the folder is absent, the whole raw location follows
						// "music".
						StringTokenizer st = new StringTokenizer(location, "/\\:");
						List tokens = new ArrayList();
						while(st.hasMoreTokens()) {
							tokens.add(st.nextToken());
						}
						// keep only the part of the location after the "iTunes" folder
						int pos = tokens.indexOf("iTunes") + 1;
						if(pos>0) {
							for(; pos<tokens.size(); pos++) {
								sb.append("/").append(tokens.get(pos));
							}
							location = sb.toString();
						}
						
						hsmp.put("isradio", "false");
						hsmp.put("path", new StringBuffer("music").append(location).toString());
						
						String decodedpath =absolutepath;	
						try{
							// Uses decode instead of URLDecoder so a '+' in a file name stays a
							// plus. A decoding failure keeps the encoded text.
							decodedpath = MusicServerMac.decode(absolutepath, "UTF-8");
						}catch(Exception x){
						}
						hsmp.put("absolutepath", decodedpath);
						// Takes the text after the last dot and trims one trailing slash, so
						// "mp3/" becomes "mp3". With no dot, lastIndexOf gives -1 and the whole
						// path is used.
						ext = absolutepath.substring(absolutepath.lastIndexOf(".")+1);
						if(ext.endsWith("/"))
							hsmp.put("extension", ext.substring(0, ext.length() - 1));
						else
							hsmp.put("extension", ext);
						continue;
					} else {
						// An http location is kept whole and marked as a radio stream with
						// extension "pls".
						isradio = true;
						hsmp.put("isshortcut", "false");
						hsmp.put("isradio", "true");
						hsmp.put("path", location);
						hsmp.put("absolutepath", location);
						hsmp.put("extension", "pls");
					}
				} else if(subtext.equals("Name")) {
					String title = ((Element)list.get(++i)).getTextTrim();
					hsmp.put("title", title);
				} else if(subtext.equals("Track Number")) {
					String track = ((Element)list.get(++i)).getTextTrim();
					hsmp.put("track", track);
				} else if(subtext.equals("Bit Rate")) {
					String bitrate = ((Element)list.get(++i)).getTextTrim();
					hsmp.put("bitrate", bitrate);
				} else if(subtext.equals("Comments")) {
					String description = ((Element)list.get(++i)).getTextTrim();
					hsmp.put("description", description);
				} else if(subtext.equals("Year")) {
					String year= ((Element)list.get(++i)).getTextTrim();
					hsmp.put("year", year);
				}
			}
			
			// protected m4p tracks are skipped
			if(ext.toLowerCase().equals("m4p")) return;
			// These are stored after the loop so each default applies when its tag was absent.
			hsmp.put("artistName", artistname);
			hsmp.put("artist", artistid);
			hsmp.put("albumname", albumname);
			hsmp.put("albumid", albumid);
			hsmp.put("genre", genrename);
			hsmp.put("genreid", genreid);
			
			MusicMac music = new MusicMac(hsmp, this);
			// A repeated Track ID replaces the map entry, but musicList keeps both objects.
			musicHsmp.put(musicid, music);
			musicList.add(music);
			
			// Radio tracks stay in musicHsmp and musicList but join no artist, album or genre.
			if(!isradio) {
				if(artistHsmp.get(artistid) == null)
				{
					ArtistMac art = new ArtistMac(artistid, artistname, this);
					art.addMusic(music);
					artistHsmp.put(artistid,art);                                                     
				} else {
					((ArtistMac)artistHsmp.get(artistid)).addMusic(music);
				}
				
				if(albumHsmp.get(albumid) == null)
				{
					AlbumMac alb = new AlbumMac(albumid, albumname, this);
					alb.addMusic(music);
					albumHsmp.put(albumid,alb);                                                     
				}else{
					((AlbumMac)albumHsmp.get(albumid)).addMusic(music);
				}
				
				if(genreHsmp.get(genreid) == null)
				{
					GenreMac gen = new GenreMac(genreid, genrename, this);
					gen.addMusic(music);
					genreHsmp.put(genreid,gen);                                                     
				}else{
					((GenreMac)genreHsmp.get(genreid)).addMusic(music);
				}
			}
		} catch(Exception x){
			x.printStackTrace();
		}
	}
	
	/**
	 * Reads key/value pairs the same way setupMusic does; only a dict holding Playlist Items
	 * becomes a category. A Master key sets the name to "master", but a Name key read after it
	 * replaces that name.
	 */
	final void setupMusicCategory(Element catelement){
		try{
			List playlist = catelement.elements();
			boolean isPlayList = false;
	
			String id = null;
			String parentId = null;
			String name = null;
			String title = null;
			
			int size = playlist.size();
			for(int i=0; i< size; i++) {
				Element element = (Element)playlist.get(i);
				String subtext = element.getTextTrim();
	
				if(subtext.equals("Name")) {
					title = ((Element)playlist.get(++i)).getTextTrim();
					try{
						name = URLEncoder.encode(title, "UTF-8");
					}catch(Exception x){
						
					}
				} else if("Playlist Persistent ID".equals(subtext)){
					id = ((Element)playlist.get(++i)).getTextTrim();
				} else if("Parent Persistent ID".equals(subtext)){
					parentId = ((Element)playlist.get(++i)).getTextTrim();
				} else if(subtext.equals("Playlist Items")) {
					isPlayList = true;
				} else if(subtext.equals("Master")) {
					name = "master";
				}
			}
			
			if(isPlayList) {
				HashMap tmphsmp = new HashMap();
				tmphsmp.put("title", title);
				// The category key is the persistent ID when there is one, else the encoded name.
				tmphsmp.put("name", id==null?name:id);
				// Without a parent, the category points at "syabasmaster", which getMusicCategory
				// treats as the root.
				tmphsmp.put("parentId", parentId==null?"syabasmaster":parentId);
				nameIdHsmp.put(name, id);
				ArrayList musiclist = new ArrayList();
				// The relative XPath yields the integer track IDs of the playlist. Only IDs
				// already present in musicHsmp are kept, so m4p tracks and tracks that failed to
				// parse drop out.
				List songs = catelement.selectNodes("array/dict/integer");
				for(int j=0; j< songs.size();j++){
					String musicid = ((Element)songs.get(j)).getTextTrim();
					MusicMac tmpmusic = (MusicMac)musicHsmp.get(musicid);
					if(tmpmusic!=null)
						musiclist.add(musicid);
				}
				
				tmphsmp.put("musics", musiclist);
				
				MusicCategoryMac mcat = new MusicCategoryMac(tmphsmp, this, mainmusiccat);
				// An earlier placeholder with this key exists when a child was read before its
				// parent. Its children move onto the new object, which then replaces it.
				if(musicCategoryHsmp.containsKey(mcat.getName())) {	//combine the categories
					MusicCategoryMac cachedMcat = (MusicCategoryMac)musicCategoryHsmp.get(mcat.getName());
					List catList = cachedMcat.getMusicCategories();
					for(int k=0; k< catList.size(); k++){
						mcat.addMusicCategory((MusicCategoryMac)catList.get(k));
					}
				}
				musicCategoryHsmp.put(mcat.getName(),mcat);
				// A top-level playlist is listed; a child joins a known parent, or else a
				// placeholder parent keyed by parentId holds it until the real parent dict is
				// read.
				if(parentId==null)
					musicCategoryList.add(mcat.getName());
				else if(musicCategoryHsmp.containsKey(parentId)){
					MusicCategoryMac cachedMcat = (MusicCategoryMac)musicCategoryHsmp.get(parentId);
					cachedMcat.addMusicCategory(mcat);
				} else {
					HashMap tmphsmp1 = new HashMap();
					tmphsmp1.put("name", parentId);
					MusicCategoryMac tempcat = new MusicCategoryMac(tmphsmp1, this, mainmusiccat);
					tempcat.addMusicCategory(mcat);
					musicCategoryHsmp.put(tempcat.getName(),tempcat);
				}
			}
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	
	/**
	 * Decodes the "<code>%<i>xy</i></code>" escape sequences of a string
	 * using the given encoding. A '+' is left unchanged.
	 * @param s the <code>String</code> to decode
	 * @param enc the name of the character encoding
	 * @return the newly decoded <code>String</code>
	 */
	 
	public static String decode(String s, String enc) throws UnsupportedEncodingException {
	
	    // Percent-decodes s. Each run of consecutive %xy escapes is collected into one byte array
	    // and converted with enc together, so multi-byte characters decode whole; for example,
	    // "a%C3%A9b" in UTF-8 gives "aéb". With no '%' present, the original string is returned.
	    boolean needToChange = false;
	    StringBuffer sb = new StringBuffer();
	    int numChars = s.length();
	    int i = 0;
	
	    // An empty encoding name is rejected before any scanning.
	    if (enc.length() == 0) {
	    	throw new UnsupportedEncodingException ("URLDecoder: empty string enc parameter");
	    }
	
	    while (i < numChars) {
	    	char c = s.charAt(i);
	    	switch (c) {
	    	case '%':
        /*
         * Starting with this instance of '%', process all 
         * consecutive substrings of the form %xy. Each 
         * substring %xy will yield a byte. Convert all 
         * consecutive  bytes obtained this way to whatever 
         * character(s) they represent in the provided 
         * encoding. 
         */
	    		try {
	          
	          // (numChars-i)/3 is an upper bound for the number 
	          // of remaining bytes
	          byte[] bytes = new byte[(numChars-i)/3];
	          // The array size (numChars - i) / 3 bounds the bytes the remaining text can hold,
	          // since each byte needs three characters.
	          int pos = 0;
	          
	          // The loop needs i + 2 < numChars so that two hex digits remain. A final "%4" leaves
	          // the loop with c still '%', which triggers the incomplete-escape error.
	          while ( ((i+2) < numChars) && 
	          	(c=='%')) {
	          	bytes[pos++] = 
	          		(byte) Integer.parseInt(s.substring(i+1,i+3),16);
	          	i+= 3;
	          	if (i < numChars)
	          		c = s.charAt(i);
	          }
	          
	          // A trailing, incomplete byte encoding such as
	          // "%x" will cause an exception to be thrown
	          
	          if ((i < numChars) && (c=='%'))
	          		throw new IllegalArgumentException(
	          			"URLDecoder: Incomplete trailing escape  pattern");
	          
	          // An unknown encoding name throws UnsupportedEncodingException here.
	          sb.append(new String(bytes, 0, pos, enc));
	          
	        } catch (NumberFormatException e) {
	        		// A bad escape such as "%zz" makes parseInt fail, and that failure is rethrown
	        		// as IllegalArgumentException.
	        		throw new IllegalArgumentException(
	        			"URLDecoder: Illegal hex characters in escape  "+
	        			"pattern - "+e.getMessage());
	        }
	        needToChange = true;
	        break;
		    default:
		        // Characters other than '%', including '+', are copied unchanged.
		        sb.append(c);
		        i++;
		        break;
	    }
	}
	
    // Returns the same instance when nothing was decoded.
    return (needToChange? sb.toString() : s);
    }
    
    /**
     * Manual run: points the server at a fixed library file, calls setup, then prints the number
     * of tracks whose artist name contains the given text and the number of child categories under
     * the root.
     */
    public static void main(String[] argv) {
    	MusicServerMac server = new MusicServerMac();
    	server.setAudioPath("C:\\ihome-tc41\\iTunes Music Library.xml");
    	
    	server.setup();
    	System.out.println(server.findMusicsByArtist("Jay+Chou").size());
    	System.out.println("size=" + server.getMusicCategory("main").getMusicCategories().size());
    }
}
