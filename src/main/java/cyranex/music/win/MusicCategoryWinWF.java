/*
 * Presents one Windows folder, folder shortcut or playlist file as a browsable music category,
 * building its tracks and sub-categories from the file system on demand. getMusicFiles and
 * getMusicFolders do the scanning: they resolve .lnk shortcuts with JShellLink, URL-encode names
 * under urlroot, and reuse or register MusicWin objects through the shared MusicServerWin cache.
 * Each scan keeps its own result cache and rescans only when the folder's last-modified time
 * changes. The listing, search and lookup methods all call these scans, recurse into child
 * categories of the same class and then sort, shuffle or re-index the combined result. Album,
 * artist and genre searches instead start from the server-wide maps and keep only entries whose
 * tracks lie under this category's absolute path.
 */
package cyranex.music.win;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jimmc.jshortcut.JShellLink;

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
import cyranex.music.playlist.PlaylistReader;
import cyranex.myihome.util.MessageResourcesFactory;

public class MusicCategoryWinWF extends MusicCategory {
	private static Log log = LogFactory.getLog(MusicCategoryWinWF.class);
	
    /**
     * Passed to File.listFiles in both scans, used to check shortcut targets, and handed unchanged
     * to every child category.
     */
    private MusicFilter mFilter;
    /**
     * String-valued attributes ("name", "title", "absolutepath", "isplaylist", "iswatchfolder",
     * "isshortcut", "parentcategory"). The is* tests call equals on the cast value, so each of
     * those keys must be present.
     */
    private Map attrs;
    /**
     * Shared track cache and source of the album, artist and genre maps and of mainmusiccat. It is
     * also passed to every MusicWin and child category built here.
     */
    private MusicServerWin server;
    /**
     * The directory, shortcut target directory or playlist file this category reads; it stays null
     * when the second constructor fails before assigning it.
     */
    private File absoluteFile;
	
	/**
	 * Set to the category whose scan created this one; it is returned by getMusicCategoryParent
	 * only when the "parentcategory" attribute is non-empty.
	 */
	private MusicCategoryWinWF parentCat;
	/**
	 * One shell-link reader per category, reconfigured with setFolder/setName/load for each .lnk
	 * file, so getPath is only meaningful right after the load that precedes it.
	 */
	private JShellLink link = new JShellLink();
    private MusicComparator mComparator=new MusicComparator();
    private MusicCategoryComparator mCatComparator = new MusicCategoryComparator();

    /**
     * URL prefix of this category; track paths and child names are built as urlroot + "/" +
     * encoded file name.
     */
    private String urlroot;
    /**
     * Label used for album, artist and genre on every track this class creates; the second
     * constructor replaces the "Others" default with the decoded message resource when it can.
     */
    private String othersStr;
    private String encodeType;
    
    /**
     * Last-modified time of absoluteFile at the previous getMusicFiles scan. Starting at 0 forces
     * a first scan unless the file system itself reports 0.
     */
    private long lastModified=0;
    /**
     * Same as lastModified but for getMusicFolders, so the two caches refresh independently of
     * each other.
     */
    private long lastModified1=0;
    private boolean _isRoot;
    
    /**
     * Tracks found by the last full getMusicFiles scan; cache hits return a new list copied from
     * it.
     */
    private ArrayList musicHsmp=new ArrayList();
    /**
     * Child categories found by the last full getMusicFolders scan, keyed by child name; cache
     * hits return this map itself.
     */
    private HashMap musicCatHsmp=new HashMap();
    
    /**
     * Builds an empty category with no filter, server or absoluteFile, so getAbsolutePath returns
     * "". findMusicCategoryByID returns such an instance as its not-found result, and its name is
     * "".
     */
    public MusicCategoryWinWF(){
    	urlroot="music";
    	othersStr = "Others";
    	attrs=new HashMap();
    	attrs.put("name", "");
    	attrs.put("title", "");
    	attrs.put("absolutepath", "");
    	attrs.put("isplaylist", "false");
    	attrs.put("iswatchfolder", "false");
    	attrs.put("isshortcut", "false");
    	attrs.put("parentcategory", "");
    	
		// Charset name read from message resources; the second constructor uses it to re-decode
		// the "Others" title.
		encodeType =MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
    }

	/**
	 * Builds a category from the attribute map that getMusicFolders assembles for a child folder,
	 * shortcut or playlist. Nothing is scanned here; scans happen lazily on the first listing
	 * call.
	 */
	public MusicCategoryWinWF(String rootPath, MusicFilter mFilter,
			Map attrs,MusicCategoryWinWF parentCat, MusicServerWin sv) {
		// Exceptions are swallowed, so an assignment that throws (for example new File(null) when
		// "absolutepath" is missing) leaves the later fields such as server and encodeType at
		// their defaults.
		try {
			this.urlroot = rootPath;
	    	othersStr = "Others";
			this.mFilter = mFilter;
			this.attrs = attrs;
			this.parentCat = parentCat;
			this.absoluteFile=new File((String)attrs.get("absolutepath"));
			this.server=sv;
			encodeType =MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
		} catch (Exception e) {
		}
	    try {
	    	// The message text is turned back into ISO-8859-1 bytes and decoded with encodeType.
	    	// If the key or charset fails, othersStr keeps "Others" and the error is logged.
	    	othersStr = new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"),encodeType);
	    } catch(Exception e){
	    	if (log.isErrorEnabled()) {
	    		log.error("[MusicCategoryWin()]",e);
	        }
	    }		
	} 
	/**
	 * Contents come only from the file system scans, so adding tracks from outside has no effect.
	 */
	public void addMusic(Music m){}
	
	public void addMusicCategory(MusicCategory m){}
	
	/**
	 * Playlist categories keep the file order of the playlist, because getMusics skips sorting for
	 * them.
	 */
	public boolean isPlaylist(){
	   if(((String)attrs.get("isplaylist")).equals("true")) 
		   return true;
	   else 
		   return false;
   }

	public boolean isShortcut(){
	   if(((String)attrs.get("isshortcut")).equals("true")) 
		   return true;
	   else 
		   return false;
   }

	public boolean isWatchFolder(){
	   if(((String)attrs.get("iswatchfolder")).equals("true")) 
		   return true;
	   else 
		   return false;
   }
	public boolean isRootWatchFolder(){
		return _isRoot;
	}
	public boolean isUPnPAVFolder(){
		return false;
	}
	public boolean isNetworkFolder(){
        return false;
	} 
    public boolean isWMC(){
        return false;
	}

	public boolean isiTunesSharing()
	{
		return false;
	}
    
	/**
	 * Triggers a folder scan (or cache hit) through getMusicCategories.
	 */
	public int getCategoryCount(){
		return getMusicCategories().size();
	}

	public String getName(){
		return (String)attrs.get("name");
	}
	
	/**
	 * Returns "" for the placeholder built by the no-arg constructor instead of throwing.
	 */
	public String getAbsolutePath(){
		return absoluteFile==null?"":absoluteFile.getAbsolutePath();
    }

	public String getTitle(){
		return (String)attrs.get("title");
	}

	public boolean isCustomApp(){
		return false;
	}
	
	public String getPath(){
		return null;
	}

	/**
	 * Never returns null: findMusicByID falls back to a placeholder track.
	 */
	public Music getMusic(String musicID){
		return findMusicByID(musicID);
	}
	
	/**
	 * Lists the tracks directly in this category, sorted by mComparator. Any exception is
	 * swallowed and returns whatever mList held at that point, possibly an empty list.
	 */
	public List getMusics(){
		List mList =new ArrayList();
    	try{
        	mList=getMusicFiles(absoluteFile,urlroot);
        	// Playlists are left in playlist order; folders are sorted.
        	if(!this.isPlaylist())Collections.sort(mList,mComparator);
        	// The Music objects are shared through the server cache, so the index written here is
        	// whatever the most recent listing assigned.
        	for(int i=0;i<mList.size();i++)
        		((Music)mList.get(i)).setIndex(i);
    	} catch(Exception e){
    		
    	}
        return mList;
	}
	
	/**
	 * Like getMusics, but when includeSubfolders is true it appends each child's recursive listing
	 * after this category's own sorted tracks.
	 */
	public List getMusics(boolean includeSubfolders){
		List mList =new ArrayList();
    	try{
        	mList=getMusicFiles(absoluteFile,urlroot);
        	if(!this.isPlaylist())Collections.sort(mList,mComparator);
        	if(includeSubfolders){
        		List cList =new ArrayList();
        		Iterator it=getMusicFolders(absoluteFile,urlroot).values().iterator();
        		while(it.hasNext()){
        			cList.add(it.next());
        		}
        		
        		// Children are visited in mCatComparator order, so the flattened list is this
        		// folder's tracks, then the first child's subtree, and so on.
        		Collections.sort(cList, mCatComparator);
        		int catSize = cList.size();
        		
				for(int i=0;i<catSize;i++){
					mList.addAll(((MusicCategory)cList.get(i)).getMusics(includeSubfolders));
				}
        	}
        	// The recursive calls already indexed their own sublists; this pass renumbers the
        	// whole flattened list from 0.
        	for(int i=0;i<mList.size();i++)
        		((Music)mList.get(i)).setIndex(i);
    	} catch(Exception e){
    		
    	}

        return mList;
	}

	
	/**
	 * Sorts even playlist categories, unlike getMusics, and then renumbers.
	 */
	public List getSortedMusics() {
		List list = getMusics();
		Collections.sort(list, this.mComparator);
		for(int i=0;i<list.size();i++)
    		((Music)list.get(i)).setIndex(i);
		return list;
	}
	
	/**
	 * Shuffles the fresh list returned by getMusics without touching the scan cache, and does not
	 * renumber indexes.
	 */
	public List getRandomMusics() {
		List list = getMusics();
		Collections.shuffle(list);
		return list;
	}
	
	/**
	 * Gathers this folder's tracks and, if asked, each child's already-shuffled subtree. It then
	 * shuffles the combined list once more and renumbers it from 0.
	 */
	public List getRandomMusics(boolean includeSubfolders){
		List mList =new ArrayList();
    	try{
        	mList=getMusicFiles(absoluteFile,urlroot);

        	if(includeSubfolders){
        		List cList =new ArrayList();
        		Iterator it=getMusicFolders(absoluteFile,urlroot).values().iterator();
        		while(it.hasNext()){
        			cList.add(it.next());
        		}
        		int catSize = cList.size();
				for(int i=0;i<catSize;i++){
					
					mList.addAll(((MusicCategory)cList.get(i)).getRandomMusics(includeSubfolders));
				}
				
        	}
        	Collections.shuffle(mList);
        	for(int i=0;i<mList.size();i++)
        		((Music)mList.get(i)).setIndex(i);
    	} catch(Exception e){
    		
    	}

        return mList;
	}

	/**
	 * Looks up an immediate child only, by its full name key (for example "music/Rock%20Hits");
	 * returns null when no child has that name.
	 */
	public MusicCategory getMusicCategory(String catID){
		return (MusicCategory)getMusicFolders(absoluteFile,urlroot).get(catID);
	}
	
	/**
	 * Copies the scanned child map's values into a new list sorted by mCatComparator, so callers
	 * may change the list without touching the cache.
	 */
	public List getMusicCategories(){
        List mcList=new ArrayList();
        try{
            Map mMap=getMusicFolders(absoluteFile,urlroot);
            Iterator mapIt=mMap.values().iterator();
            while(mapIt.hasNext()){
            	mcList.add(mapIt.next());
            }        	
        	Collections.sort(mcList,mCatComparator);
        }catch(Exception e){
            
        }
        return mcList ;		
	}
	
	/**
	 * Builds exactly the same sorted child list as getMusicCategories.
	 */
	public List getSortedMusicCategories() {
	    List mcList=new ArrayList();
	    try{
	        Map mMap=getMusicFolders(absoluteFile,urlroot);
	        Iterator mapIt=mMap.values().iterator();
	        while(mapIt.hasNext()){
	        	mcList.add(mapIt.next());
	        }        	
	    	Collections.sort(mcList,mCatComparator);
	    }catch(Exception e){
	        
	    }
	    return mcList ;		
	}
	
	/**
	 * A child of the server's main category gets an empty "parentcategory", so for it this returns
	 * null even though parentCat is set.
	 */
	public MusicCategory getMusicCategoryParent(){
		if(((String)attrs.get("parentcategory")).equals(""))
			return null;
		else
			return parentCat;
	}
	
	/**
	 * Matches album names from the whole server by type: 0 = starts with, 1 = contains, 2 = ends
	 * with; any other type matches nothing. An empty or null val returns an empty list. With
	 * ignoreCase both sides are lower-cased.
	 */
	public List findAlbums(boolean ignoreCase,String val,int type) {
        List result = new ArrayList();
        if (val != null && val.length() > 0) {
        	String srchVal = val;
        	if (ignoreCase)
        		srchVal = srchVal.toLowerCase();
        	
        	Map aList = server.getAlbums();
        	List aresultList = new ArrayList();
        	if (type == 1) {
	        	Iterator it = aList.values().iterator();
	        	while(it.hasNext()) {
	            	Album obj = (Album)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.indexOf(srchVal) >= 0)
	            		aresultList.add(obj);
	        	}
        	} else if (type == 0) {
	        	Iterator it = aList.values().iterator();
	        	while(it.hasNext()) {
	            	Album obj = (Album)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.startsWith(srchVal))
	            		aresultList.add(obj);
	        	}
        	} else if (type == 2) {
	        	Iterator it = aList.values().iterator();
	        	while(it.hasNext()) {
	            	Album obj = (Album)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.endsWith(srchVal))
	            		aresultList.add(obj);
	        	}
        	}
        	// Keeps a matched album only if at least one of its tracks lies under this category's
        	// path, so the server-wide result is narrowed to this folder tree.
        	if (aresultList.size() > 0) {
	        	String catPath = absoluteFile.getAbsolutePath();
	        	int size = aresultList.size();
	        	for (int i = 0; i < size; ++i) {
	            	Album obj = (Album)aresultList.get(i);
	        		List mList = obj.getMusics();
	                int mSize = mList.size();
	                for (int j = 0; j < mSize; ++j) {
	                	Music m = (Music)mList.get(j);
	                    // A track counts if its real path or, for shortcuts, the .lnk path starts
	                    // with catPath. The test is a plain string prefix, so "C:\Music\Rock" also
	                    // takes tracks in "C:\Music\Rockabilly".
	                    if (m.getAbsolutePath().startsWith(catPath)) {
	                    	result.add(obj);
	                    	// One qualifying track is enough, so each album is added at most once.
	                    	break;//no need to check other musics
	                    } 
	                    else if (m.isShortcut() && m.getShortcutPath().startsWith(catPath)) {
	                    	result.add(obj);
	                    	break;
	                    }
	                }
	        	}
        	}        		
        } 
        return result;		
	}

	/**
	 * Same matching and path narrowing as findAlbums, applied to the server's artist map.
	 */
	public List findArtists(boolean ignoreCase,String val,int type) {
        List result = new ArrayList();
        if (val != null && val.length() > 0) {
        	String srchVal = val;
        	if (ignoreCase)
        		srchVal = srchVal.toLowerCase();
        	
        	Map arList = server.getArtists();
        	List aresultList = new ArrayList();
        	if (type == 1) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	            	Artist obj = (Artist)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.indexOf(srchVal) >= 0)
	            		aresultList.add(obj);
	        	}
	        	
        	} else if (type == 0) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	            	Artist obj = (Artist)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.startsWith(srchVal))
	            		aresultList.add(obj);
	        	}
	        	
        	} else if (type == 2) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	            	Artist obj = (Artist)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.endsWith(srchVal))
	            		aresultList.add(obj);
	        	}
        	}
        	if (aresultList.size() > 0) {
	        	String catPath = absoluteFile.getAbsolutePath();
	        	int size = aresultList.size();
	        	for (int i = 0; i < size; ++i) {
	            	Artist obj = (Artist)aresultList.get(i);
	        		List mList = obj.getMusics();
	                int mSize = mList.size();
	                for (int j = 0; j < mSize; ++j) {
	                	Music m = (Music)mList.get(j);
	                    if (m.getAbsolutePath().startsWith(catPath)) {
	                    	result.add(obj);
	                    	break;//no need to check other musics
	                    } 
	                    else if (m.isShortcut() && m.getShortcutPath().startsWith(catPath)) {
	                    	result.add(obj);
	                    	break;
	                    }
	                }
	        	}
        	}        		
        } 
        return result;		
	}

	/**
	 * Same matching and path narrowing as findAlbums, applied to the server's genre map.
	 */
	public List findGenres(boolean ignoreCase,String val,int type) {
        List result = new ArrayList();
        if (val != null && val.length() > 0) {
        	String srchVal = val;
        	if (ignoreCase)
        		srchVal = srchVal.toLowerCase();
        	
        	Map arList = server.getGenres();
        	List aresultList = new ArrayList();
        	if (type == 1) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	        		Genre obj = (Genre)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.indexOf(srchVal) >= 0)
	            		aresultList.add(obj);
	        	}
	        	
        	} else if (type == 0) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	        		Genre obj = (Genre)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.startsWith(srchVal))
	            		aresultList.add(obj);
	        	}
	        	
        	} else if (type == 2) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	        		Genre obj = (Genre)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.endsWith(srchVal))
	            		aresultList.add(obj);
	        	}
        	}
    		
    		
        	if (aresultList.size() > 0) {
	        	String catPath = absoluteFile.getAbsolutePath();
	        	int size = aresultList.size();
	        	for (int i = 0; i < size; ++i) {
	        		Genre obj = (Genre)aresultList.get(i);
	        		List mList = obj.getMusics();
	                int mSize = mList.size();
	                for (int j = 0; j < mSize; ++j) {
	                	Music m = (Music)mList.get(j);
	                    if (m.getAbsolutePath().startsWith(catPath)) {
	                    	result.add(obj);
	                    	break;//no need to check other musics
	                    } 
	                    else if (m.isShortcut() && m.getShortcutPath().startsWith(catPath)) {
	                    	result.add(obj);
	                    	break;
	                    }
	                }
	        	}
        	}        		
        } 
        return result;		
	}

    /**
     * Case-insensitive "contains" search on track titles through this category and every child
     * category, returned sorted by mComparator. A null value returns an empty list; an empty value
     * matches every track, because indexOf("") is 0.
     */
    public List findMusics(String value){
        List mList = new ArrayList();
        // Ids are only checked among this category's own tracks; results merged in from child
        // categories are not compared against them.
        Set idList = new HashSet();//prevent shortcut repeat
        if (value!=null) {
        	value = value.toLowerCase();
        	String val = "";
            List curList = getMusics();
            Iterator iterator=curList.iterator();
            while(iterator.hasNext()){
        		Music m = (Music)iterator.next();
        		val = m.getTitle();
        		// A null title is treated as "", so it matches only the empty search value.
        		if (val == null)
        			val = "";
        		val = val.toLowerCase();
                if (val.indexOf(value) >=0) {
                	val = m.getId();
                	if (!idList.contains(val)) {
                		idList.add(val);
                		mList.add(m);
                	}
                }
            }
            // getMusics always returns its own list, so clearing it leaves the musicHsmp cache
            // intact.
            curList.clear();
            
            // Unlike findMusicsByTitle, every child is searched here, including watch folders and
            // children named "genre", "artist" or "album".
            curList = getMusicCategories();
            MusicCategory mc;
            iterator=curList.iterator();
            while (iterator.hasNext()) {
            	mc = (MusicCategory)iterator.next();
            	mList.addAll(mc.findMusics(value));
            }
            Collections.sort(mList,mComparator);
        }
        return mList;
    }
	
    /**
     * Same title search as findMusics, but children that are watch folders or are named "genre",
     * "artist" or "album" are not searched. Errors are printed and the results collected so far
     * are kept.
     */
    public List findMusicsByTitle(String value){
        List mList = new ArrayList();
        Set idList = new HashSet();//prevent shortcut repeat
        if (value!=null) {
        	value = value.toLowerCase();
        	String val = "";
            List curList = getMusics();

            try {
	            Iterator iterator=curList.iterator();
	            while(iterator.hasNext()){
            		Music m = (Music)iterator.next();
            		val = m.getTitle();
            		if( val == null) val = "";
            		val = val.toLowerCase();
	                if (val.indexOf(value) >=0){
	                	val = m.getId();
	                	if (!idList.contains(val)) {
	                		idList.add(val);
	                		mList.add(m);
	                	}
	                }
	            }
            }catch(Exception e){
            	e.printStackTrace();
            }
            curList.clear();
            
            curList = getMusicCategories();
            MusicCategory mc;
            try{
	            for (int i = 0; i < curList.size(); i++){
	            	mc = (MusicCategory)curList.get(i);
	            	if (!mc.isWatchFolder() && !mc.getName().equals("genre") && !mc.getName().equals("artist") && !mc.getName().equals("album")) {
	            		mList.addAll(mc.findMusicsByTitle(value));
	            	}
	            }
	            Collections.sort(mList,mComparator);
            } catch(Exception e) {
            	e.printStackTrace();
            }
        }
        return mList;
    }
    
    /**
     * Title search with a match type: 0 = starts with, 1 = contains, 2 = ends with. It recurses
     * through children with the same exclusions as findMusicsByTitle(String), then sorts and
     * renumbers the combined result. A null or empty val returns an empty list.
     */
    public List findMusicsByTitle(boolean ignoreCase,String val,int type){
        List result = new ArrayList();
        if (val == null || val.length() == 0) return result;
        
        if (ignoreCase)
            val = val.toLowerCase();

        List mcList;
        try {
            List mList = getMusics();
            
            if (type == 1) {
                // Scanning from the end has no effect on the result, because the combined list is
                // sorted afterwards.
                for(int aa = mList.size() - 1; aa >= 0;aa--){
                    Music m=(Music)mList.get(aa);
                    String titleVal = m.getTitle();
                    if (ignoreCase && titleVal != null)
                        titleVal = titleVal.toLowerCase();
                    
                    // Tracks without a title never match, whatever the type.
                    if(titleVal!=null&&titleVal.indexOf(val)>=0)
                        result.add(m);
                }
            } else if (type == 0) {
                for(int aa = mList.size() - 1; aa >= 0;aa--){
                    Music m=(Music)mList.get(aa);
                    String titleVal = m.getTitle();
                    if (ignoreCase && titleVal != null)
                        titleVal = titleVal.toLowerCase();
                    
                    if(titleVal!=null && titleVal.startsWith(val))
                        result.add(m);
                }
            } else if (type == 2) {
                for(int aa = mList.size() - 1; aa >= 0;aa--){
                    Music m=(Music)mList.get(aa);
                    String titleVal = m.getTitle();
                    if (ignoreCase && titleVal != null)
                        titleVal = titleVal.toLowerCase();
                    
                    if(titleVal!=null && titleVal.endsWith(val))
                        result.add(m);
                }
            }
            mList.clear();
            mcList=getMusicCategories();
            try {
                for (int i = 0; i < mcList.size(); ++i){
                    MusicCategory mc = (MusicCategory)mcList.get(i);
                	// val is already lower-cased when ignoreCase is set, so the children receive
                	// the normalized value.
                	if (!mc.isWatchFolder() && !mc.getName().equals("genre") && !mc.getName().equals("artist") && !mc.getName().equals("album")) {
                		result.addAll(mc.findMusicsByTitle(ignoreCase, val, type));
                	}
                }
            }catch(Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("[findMusicsByTitle()]",e);
                }
            }
            // Indexes are renumbered over the merged list, overwriting the numbering the recursive
            // calls applied.
            Collections.sort(result,mComparator);
	    	for(int i=0;i<result.size();i++)
	    		((Music)result.get(i)).setIndex(i);
        }catch(Exception e){
            if (log.isErrorEnabled()) {
                log.error("[findMusics()]",e);
            }
        }
        return result;
    }
    
    /**
     * Case-insensitive "contains" match on artist names. Unlike findArtists it returns the tracks
     * themselves, every track of each matching artist that lies under this category's path.
     */
    public List findMusicsByArtist(String val){
        List result = new ArrayList();
        if (val != null && val.length() > 0) {
        	String srchVal = val.toLowerCase();
        	Map arList = server.getArtists();
        	List aresultList = new ArrayList();
        	Iterator it = arList.values().iterator();
        	while(it.hasNext()) {
            	Artist obj = (Artist)it.next();
            	if (obj.getName().toLowerCase().indexOf(srchVal) >= 0)
            		aresultList.add(obj);
        	}
        	if (aresultList.size() > 0) {
	        	String catPath = this.absoluteFile.getAbsolutePath();
	        	int size = aresultList.size();
	        	for (int i = 0; i < size; ++i) {
	            	Artist obj = (Artist)aresultList.get(i);
	        		List mList = obj.getMusics();
	                int mSize = mList.size();
	                for (int j = 0; j < mSize; ++j) {
	                	Music m = (Music)mList.get(j);
	                    // There is no break here, so every qualifying track is added. A track
	                    // reached through two matching artists appears twice.
	                    if (m.getAbsolutePath().startsWith(catPath)) {
	                    	result.add(m);
	                    } 
	                    else if (m.isShortcut() && m.getShortcutPath().startsWith(catPath)) {
	                    	result.add(m);
	                    }
	                }
	        	}
        	}        		
        } 
        return result;
    }
    
    /**
     * Typed variant of findMusicsByArtist: artists are matched with the same type and ignoreCase
     * rules as findArtists, then all their tracks under this category's path are returned.
     */
    public List findMusicsByArtist(boolean ignoreCase,String val,int type) {
        List result = new ArrayList();
        if (val != null && val.length() > 0) {
        	String srchVal = val;
        	if (ignoreCase)
        		srchVal = srchVal.toLowerCase();
        	
        	Map arList = server.getArtists();
        	List aresultList = new ArrayList();
        	if (type == 1) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	            	Artist obj = (Artist)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.indexOf(srchVal) >= 0)
	            		aresultList.add(obj);
	        	}
	        	
        	} else if (type == 0) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	            	Artist obj = (Artist)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.startsWith(srchVal))
	            		aresultList.add(obj);
	        	}
	        	
        	} else if (type == 2) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	            	Artist obj = (Artist)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.endsWith(srchVal))
	            		aresultList.add(obj);
	        	}
        	}
        	if (aresultList.size() > 0) {
	        	String catPath = this.absoluteFile.getAbsolutePath();
	        	int size = aresultList.size();
	        	for (int i = 0; i < size; ++i) {
	            	Artist obj = (Artist)aresultList.get(i);
	        		List mList = obj.getMusics();
	                int mSize = mList.size();
	                for (int j = 0; j < mSize; ++j) {
	                	Music m = (Music)mList.get(j);
	                    if (m.getAbsolutePath().startsWith(catPath)) {
	                    	result.add(m);
	                    } 
	                    else if (m.isShortcut() && m.getShortcutPath().startsWith(catPath)) {
	                    	result.add(m);
	                    }
	                }
	        	}
        	}        		
        } 
        return result;		
	}

    /**
     * Case-insensitive "contains" match on album names, returning every track of the matching
     * albums that lies under this category's path.
     */
    public List findMusicsByAlbum(String val){
        List result = new ArrayList();
        if (val != null && val.length() > 0) {
        	String srchVal = val.toLowerCase();
        	Map arList = server.getAlbums();
        	List aresultList = new ArrayList();
        	Iterator it = arList.values().iterator();
        	while(it.hasNext()) {
            	Album obj = (Album)it.next();
            	if (obj.getName().toLowerCase().indexOf(srchVal) >= 0)
            		aresultList.add(obj);
        	}
        	if (aresultList.size() > 0) {
	        	String catPath = this.absoluteFile.getAbsolutePath();
	        	int size = aresultList.size();
	        	for (int i = 0; i < size; ++i) {
	            	Album obj = (Album)aresultList.get(i);
	        		List mList = obj.getMusics();
	                int mSize = mList.size();
	                for (int j = 0; j < mSize; ++j) {
	                	Music m = (Music)mList.get(j);
	                    if (m.getAbsolutePath().startsWith(catPath)) {
	                    	result.add(m);
	                    } 
	                    else if (m.isShortcut() && m.getShortcutPath().startsWith(catPath)) {
	                    	result.add(m);
	                    }
	                }
	        	}
        	}        		
        } 
        return result;		
    }
    
    /**
     * Typed variant of findMusicsByAlbum, using the same type codes as findAlbums.
     */
    public List findMusicsByAlbum(boolean ignoreCase,String val,int type) {
        List result = new ArrayList();
        if (val != null && val.length() > 0) {
        	String srchVal = val;
        	if (ignoreCase)
        		srchVal = srchVal.toLowerCase();
        	
        	Map arList = server.getAlbums();
        	List aresultList = new ArrayList();
        	if (type == 1) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	            	Album obj = (Album)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.indexOf(srchVal) >= 0)
	            		aresultList.add(obj);
	        	}
	        	
        	} else if (type == 0) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	            	Album obj = (Album)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.startsWith(srchVal))
	            		aresultList.add(obj);
	        	}
	        	
        	} else if (type == 2) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	            	Album obj = (Album)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.endsWith(srchVal))
	            		aresultList.add(obj);
	        	}
        	}
        	if (aresultList.size() > 0) {
	        	String catPath = this.absoluteFile.getAbsolutePath();
	        	int size = aresultList.size();
	        	for (int i = 0; i < size; ++i) {
	            	Album obj = (Album)aresultList.get(i);
	        		List mList = obj.getMusics();
	                int mSize = mList.size();
	                for (int j = 0; j < mSize; ++j) {
	                	Music m = (Music)mList.get(j);
	                    if (m.getAbsolutePath().startsWith(catPath)) {
	                    	result.add(m);
	                    } 
	                    else if (m.isShortcut() && m.getShortcutPath().startsWith(catPath)) {
	                    	result.add(m);
	                    }
	                }
	        	}
        	}        		
        } 
        return result;		
	}

    /**
     * Case-insensitive "contains" match on genre names, returning every track of the matching
     * genres that lies under this category's path.
     */
    public List findMusicsByGenre(String val){
        List result = new ArrayList();
        if (val != null && val.length() > 0) {
        	String srchVal = val.toLowerCase();
        	Map arList = server.getGenres();
        	List aresultList = new ArrayList();
        	Iterator it = arList.values().iterator();
        	while(it.hasNext()) {
            	Genre obj = (Genre)it.next();
            	if (obj.getName().toLowerCase().indexOf(srchVal) >= 0)
            		aresultList.add(obj);
        	}
        	if (aresultList.size() > 0) {
	        	String catPath = this.absoluteFile.getAbsolutePath();
	        	int size = aresultList.size();
	        	for (int i = 0; i < size; ++i) {
	            	Genre obj = (Genre)aresultList.get(i);
	        		List mList = obj.getMusics();
	                int mSize = mList.size();
	                for (int j = 0; j < mSize; ++j) {
	                	Music m = (Music)mList.get(j);
	                    if (m.getAbsolutePath().startsWith(catPath)) {
	                    	result.add(m);
	                    } 
	                    else if (m.isShortcut() && m.getShortcutPath().startsWith(catPath)) {
	                    	result.add(m);
	                    }
	                }
	        	}
        	}        		
        } 
        return result;
    }

    /**
     * Typed variant of findMusicsByGenre, using the same type codes as findGenres.
     */
    public List findMusicsByGenre(boolean ignoreCase,String val,int type) {
        List result = new ArrayList();
        if (val != null && val.length() > 0) {
        String srchVal = val;
        	if (ignoreCase)
        		srchVal = srchVal.toLowerCase();
        	
        	Map arList = server.getGenres();
        	List aresultList = new ArrayList();
        	if (type == 1) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	            	Genre obj = (Genre)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.indexOf(srchVal) >= 0)
	            		aresultList.add(obj);
	        	}
	        	
        	} else if (type == 0) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	        		Genre obj = (Genre)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.startsWith(srchVal))
	            		aresultList.add(obj);
	        	}
	        	
        	} else if (type == 2) {
	        	Iterator it = arList.values().iterator();
	        	while(it.hasNext()) {
	        		Genre obj = (Genre)it.next();
	            	String objVal = obj.getName();
	            	if (ignoreCase)
	            		objVal = objVal.toLowerCase();
	            	
	            	if (objVal.endsWith(srchVal))
	            		aresultList.add(obj);
	        	}
        	}
    		
    		
        	if (aresultList.size() > 0) {
	        	String catPath = this.absoluteFile.getAbsolutePath();
	        	int size = aresultList.size();
	        	for (int i = 0; i < size; ++i) {
	        		Genre obj = (Genre)aresultList.get(i);
	        		List mList = obj.getMusics();
	                int mSize = mList.size();
	                for (int j = 0; j < mSize; ++j) {
	                	Music m = (Music)mList.get(j);
	                    if (m.getAbsolutePath().startsWith(catPath)) {
	                    	result.add(m);
	                    } 
	                    else if (m.isShortcut() && m.getShortcutPath().startsWith(catPath)) {
	                    	result.add(m);
	                    }
	                }
	        	}
        	}        		
        } 
        return result;		
	}

	/**
	 * Resolves a track id in three steps: the server cache, this category's own tracks, then a
	 * recursive search of children other than those named "genre", "artist" or "album". When
	 * nothing matches, the id is null or an exception occurs, it returns a placeholder track
	 * instead of null.
	 */
	public Music findMusicByID(String musicID){
		try {
			if (musicID != null) {
				//check server cache
				Music result = server.getMusic(musicID);
				if (result != null)
					return result;
				
				String id = "";
				// Only reached on a server cache miss; this call may scan the folder and register
				// new tracks with the server.
				List curList = getMusics();
				for(int i = 0; i < curList.size(); ++i){
					id = ((Music)curList.get(i)).getId();
					if( id == null) id = "";
					if (id.equals(musicID)) {
						return (Music)curList.get(i);
					}
				}
				curList.clear();
				
				curList = getMusicCategories();
				for (int i = 0; i < curList.size(); i++){
					MusicCategory mc = (MusicCategory)curList.get(i);
					if( !mc.getName().equals("genre") && !mc.getName().equals("artist") && !mc.getName().equals("album")) {
						result=mc.findMusicByID(musicID);
						// Children return a placeholder with id "" when they find nothing, so the
						// id comparison rejects it and the search moves on to the next child.
						if (result!=null && result.getId().equals(musicID))
							return result;
					}
				}
			}
		} catch (Exception e) {
			// fall through to the placeholder music below
		}
		// The placeholder has empty name, id and paths and carries the "Others" labels, so callers
		// can always dereference the result.
		HashMap mHsmp = new HashMap();
		mHsmp.put("name","");	
		mHsmp.put("nameid","");	
		mHsmp.put("musicid","");	
		mHsmp.put("title","");
		mHsmp.put("extension","");
		mHsmp.put("path","");
		mHsmp.put("absolutepath","");
    	mHsmp.put("isshortcut","");
		mHsmp.put("parentcategory","");
		mHsmp.put("albumname", othersStr);
		
		mHsmp.put("albumid","--");
		mHsmp.put("artist", "--");
		mHsmp.put("artistName", othersStr);
		mHsmp.put("year", "");
		
		mHsmp.put("genre", othersStr);
		mHsmp.put("genreid", "126");
		return new MusicWin(mHsmp,server);
	}

    /**
     * Flattens the category tree depth-first, with each child followed by all of its descendants.
     * Children A (containing A1) and B give [A, A1, B].
     */
    public List getAllMusicCategories(){
    	List mcList=new ArrayList();
    	List catList=getMusicCategories();
    	MusicCategory cat;
    	int size=catList.size();
    	for(int i=0;i<size;i++){
    		cat=(MusicCategory)catList.get(i);
    		mcList.add(cat);
    		mcList.addAll(cat.getAllMusicCategories());
    	}
        return mcList ;		    	
    }

    /**
     * Finds a category anywhere below this one by full name. An exact match among immediate
     * children wins first; otherwise it descends into each child whose name is a prefix of the id.
     * When nothing matches it returns an empty no-arg instance (name "") rather than null.
     */
    public MusicCategory findMusicCategoryByID(String musiccatID){
    	MusicCategory result;
        if (musiccatID != null) {
        	List mcList = getMusicCategories();
        	for (int i = 0; i < mcList.size(); ++i) {
        		result = (MusicCategory)mcList.get(i);
        		String val = result.getName();
                if( val == null) val = "";
                
                if (val.equals(musiccatID))
                {
                	return result;
                }
        	}
        	
        	int size = mcList.size();
    		for (int i = 0; i < size; i++) {
    			MusicCategory myMcat = (MusicCategory)mcList.get(i);
    			// Example: for "music/Rock/Live" the child "music/Rock" is a prefix, so the search
    			// continues inside it and finds its child "music/Rock/Live".
    			if (musiccatID.startsWith(myMcat.getName())) {
    				result = myMcat.findMusicCategoryByID(musiccatID);
    				// A failed recursive search returns a placeholder named "", so only a real
    				// match passes this equality test.
    				if (result != null && result.getName().equals(musiccatID)) {
    					// The matching subtree is searched a second time here and that result is
    					// returned.
    					return myMcat.findMusicCategoryByID(musiccatID);
    				}
    			}
    		}        	
        }
        return new MusicCategoryWinWF();
    }
    
	/**
	 * Lists the tracks in dir (or in the playlist when this category is one), turning each
	 * accepted file or file shortcut into a Music. Existing entries are reused from the server
	 * cache; new ones are created and registered with server.addMusic. Errors are printed, and the
	 * list built so far is returned without updating the cache.
	 */
	private ArrayList getMusicFiles(File dir,String parentdir){
		ArrayList mList =new ArrayList();
		try{
			// A missing path yields an empty list and leaves the cache and timestamp untouched.
			if (!dir.exists()) return mList;
			// Only dir's own timestamp is compared, so changes that leave it unchanged are served
			// from the copy of the previous scan.
			if(dir.lastModified() == lastModified) return new ArrayList(musicHsmp);
			// The timestamp is stored before scanning, so a scan that fails part-way is not
			// retried until the timestamp changes again.
			this.lastModified=dir.lastModified();
			
			if(dir.isDirectory()){
                File[] filList=dir.listFiles(this.mFilter);
				for(int idx =0,size=filList.length;idx<size;idx++){
					File f=filList[idx];
			        // Hidden files are skipped, including hidden .lnk files.
			        if(f.isHidden())continue;
			        String fPath = f.getAbsolutePath().toLowerCase();
			        
			        // A .lnk file counts as a track only if its target is a visible file that
			        // mFilter also accepts.
			        if(f.isFile() && fPath.endsWith(".lnk")){
			        	try {
				        	String shortcutName = f.getName();
				        	// Strips the last ".lnk", matched case-insensitively, so
				        	// "Song.mp3.LNK" gives the shell-link name "Song.mp3".
				        	shortcutName = shortcutName.substring(0,shortcutName.toLowerCase().lastIndexOf(".lnk"));
				        	link.setFolder(f.getParent());
					        link.setName(shortcutName);
					        link.load();
					        File f1 = new File(link.getPath());
					        
			        		// Shortcuts to folders, hidden files or unaccepted types are ignored
			        		// here; getMusicFolders picks up shortcuts to folders.
			        		if (f1.isFile() && !f1.isHidden() && mFilter.accept(f1)){
			        			// The cache is looked up by the shortcut's own path, not the
			        			// target's, so two shortcuts to one file become separate tracks.
			        			Music m=this.server.getMusic(f.getAbsolutePath());
	        					if(m==null){
									String musicPath="";
									try{
										musicPath=URLEncoder.encode(f1.getName(),"UTF-8");
										String musicPath1 = "";
										// URLEncoder encodes spaces as '+', and this loop rewrites
										// each '+' as "%20": "My Song.mp3" becomes
										// "My%20Song.mp3". A literal '+' in the name was already
										// encoded as "%2B".
										for(int i = 0;i < musicPath.length();++i) {
											if (musicPath.charAt(i)=='+') musicPath1 += "%20";
											else musicPath1 += musicPath.charAt(i);
										}
										musicPath = musicPath1;
									} catch(Exception e){
										e.printStackTrace();
									}
									// Unlike plain files, the prefix and slash are added even when
									// parentdir is empty.
									musicPath=parentdir+"/"+musicPath;
									
									int extIndex=f1.getName().lastIndexOf('.');
									// The title comes from the .lnk name and the extension from
									// the target's name.
									int pIdx = f.getName().lastIndexOf('.');
									String title = f.getName().substring(0, pIdx);
									String ext = f1.getName().substring(extIndex+1);
									
									//remove extension which same with file name
									int dotIdx = title.lastIndexOf('.');
									// Example: "Song.mp3.lnk" pointing at "track01.mp3" gives
									// title "Song.mp3" and ext "mp3", so the duplicate ".mp3" is
									// removed and the title becomes "Song".
									if (dotIdx > 0 && ext.equals(title.substring(dotIdx + 1))) {
										title = title.substring(0, dotIdx);
									}
									
									// The id is the decimal hashCode of the path string, and it is
									// also used as the track's name.
									String id = String.valueOf(f.getAbsolutePath().hashCode());
									String name = id;
									HashMap mHsmp = new HashMap();
									mHsmp.put("name",name);	
									mHsmp.put("nameid",f.getAbsolutePath());	
									mHsmp.put("musicid",id);	
									mHsmp.put("title",title);
									mHsmp.put("extension",ext);
									mHsmp.put("path",musicPath);
									mHsmp.put("absolutepath",f1.getAbsolutePath());
									// Keeps the .lnk location; the path-narrowing searches test
									// this value as well as absolutepath.
									mHsmp.put("shortcutpath",f.getAbsolutePath());
					            	mHsmp.put("isshortcut","true");
									mHsmp.put("parentcategory",this.getName());
									mHsmp.put("albumname", othersStr);
									
									mHsmp.put("albumid","--");
									mHsmp.put("artist", "--");
									mHsmp.put("artistName", othersStr);
									mHsmp.put("year", "");
									mHsmp.put("genre", othersStr);
									mHsmp.put("genreid", "126");

									mHsmp.put("iswfmusic", "true");
									m=new MusicWin(mHsmp,this.server);
									this.server.addMusic(m);
								}
			        			mList.add(m);
			        		}
			        	}catch (Exception e){
			        		e.printStackTrace();
			        	}
			        }else if(f.isFile() && (fPath.endsWith(".wpl") || fPath.endsWith(".asx") || fPath.endsWith(".b4s") || fPath.endsWith(".m3u"))){
			        	//playlist file is handled by getMusicFolders
			        }else if(f.isFile()){
		        		// Any other accepted file is treated as a track, looked up in the server
		        		// cache by its absolute path.
		        		Music m=this.server.getMusic(f.getAbsolutePath());
		        		if(m==null){
							String musicPath="";
							try{
								musicPath=URLEncoder.encode(f.getName(),"UTF-8");
								String musicPath1 = "";
								for(int i = 0;i < musicPath.length();++i) {
									if (musicPath.charAt(i)=='+') musicPath1 += "%20";
									else musicPath1 += musicPath.charAt(i);
								}
								musicPath = musicPath1;
							} catch(Exception e){
								if (log.isErrorEnabled()) {
		    	            		log.error("[getMusicFile]",e);
								}
							}
							// With an empty urlroot the path is the encoded file name alone, with
							// no leading slash.
							if(!parentdir.equals("")) musicPath=parentdir+"/"+musicPath;
							
							// Everything before the last '.' is the title and everything after it
							// is the extension: "a.b.flac" gives title "a.b" and ext "flac".
							int pIdx=f.getName().lastIndexOf('.');
							String title = f.getName().substring(0,pIdx);
							String ext = f.getName().substring(pIdx + 1);
							
							String id = String.valueOf(f.getAbsolutePath().hashCode());
							String name = id;
							HashMap mHsmp = new HashMap();
							mHsmp.put("name",name);	
							mHsmp.put("nameid",f.getAbsolutePath());	
							mHsmp.put("musicid",id);	
							mHsmp.put("title",title);
							mHsmp.put("extension",ext);
							mHsmp.put("path",musicPath);
							mHsmp.put("absolutepath",f.getAbsolutePath());
			            	// Files inside a shortcut-reached folder inherit that category's
			            	// shortcut flag.
			            	mHsmp.put("isshortcut",String.valueOf(isShortcut()));
							mHsmp.put("parentcategory",this.getName());
							mHsmp.put("albumname", othersStr);
							
							mHsmp.put("albumid","--");
							mHsmp.put("artist", "--");
							mHsmp.put("artistName", othersStr);
							mHsmp.put("year", "");
							mHsmp.put("genre", othersStr);
							mHsmp.put("genreid", "126");

							mHsmp.put("iswfmusic", "true");
							m=new MusicWin(mHsmp,this.server);
							this.server.addMusic(m);
						}
	        			mList.add(m);
			        }
				}
			}else if(this.isPlaylist()){
				// A playlist category's absoluteFile is the playlist file itself, which is not a
				// directory, so this branch chooses a reader from its extension.
				String fPath = dir.getAbsolutePath().toLowerCase();
				// Reader types are 3 for .wpl, 2 for .m3u, 1 for .b4s and 0 for .asx. Any other
				// extension leaves the list empty.
				if(fPath.endsWith(".wpl")){
					mList=parsePlayList(3,urlroot);
				}else if(fPath.endsWith(".m3u")){
					mList=parsePlayList(2,urlroot);
				}else if(fPath.endsWith(".b4s")){
					mList=parsePlayList(1,urlroot);
				}else if(fPath.endsWith(".asx")){
					mList=parsePlayList(0,urlroot);
				}
			}
			// Only a scan that runs to this point replaces the cache.
			musicHsmp.clear();
			musicHsmp.addAll(mList);
        } catch (Exception e){
        	e.printStackTrace();
        }
		return mList;
	}
	/**
	 * Builds this category's children: a new instance for each visible subdirectory, each .lnk to
	 * a visible directory and each playlist file (.asx, .wpl, .m3u, .b4s), keyed by child name. It
	 * reads mFilter-accepted entries only and caches the map against dir's timestamp.
	 */
	private Map getMusicFolders(File dir,String parentdir){
        HashMap catHsmp=new HashMap();
        try{
			// A missing path returns the previous cache, or an empty map if there has been no
			// successful scan.
			if (!dir.exists()) return musicCatHsmp;
			// Cache hits return the live cached map itself, not a copy; callers copy its values
			// into new lists.
			if(dir.lastModified() == this.lastModified1)return musicCatHsmp;
            this.lastModified1=dir.lastModified();
            
            if(dir.isDirectory()){
                File[] filList=dir.listFiles(this.mFilter);
                for(int i=0, size = filList.length;i<size;i++){
                	File f=filList[i];
                	String title = "";
                    if(f.isHidden())continue;
					// Example: urlroot "music" and a folder "Rock Hits" give the child name
					// "music/Rock%20Hits" with title "Rock Hits".
					if(f.isDirectory()){
						title=f.getName();
						String catPath=title;
						try{
							catPath=URLEncoder.encode(catPath,"UTF-8");
							String catPath1 = "";
							for(int j = 0;j < catPath.length();++j) {
								if (catPath.charAt(j)=='+') catPath1 += "%20";
								else catPath1 += catPath.charAt(j);
							}
							catPath = catPath1;
						}catch(Exception e){
							e.printStackTrace();
						}
				        catPath = parentdir + "/" + catPath;
				        
				        HashMap catMap=new HashMap();
				        catMap.put("name",catPath);
				        catMap.put("title",title);
				        catMap.put("absolutepath",f.getAbsolutePath());
				        catMap.put("isplaylist","false");
				        catMap.put("iswatchfolder","false");
				        // Children of a shortcut-reached category are flagged as shortcuts too.
				        catMap.put("isshortcut",String.valueOf(isShortcut()));
				        // Children of the server's main category get an empty parent attribute, so
				        // getMusicCategoryParent returns null for them.
				        catMap.put("parentcategory", (server.mainmusiccat.getName().equals(this.getName())) ? "" : this.getName());
	
				        // Each rebuild creates new child instances whose own caches start empty,
				        // so they rescan on first use. Cache hits keep the earlier instances.
				        catHsmp.put(catPath,new MusicCategoryWinWF(catPath, this.mFilter, catMap, this, this.server));				        
					}else{
				        String fPath = f.getAbsolutePath().toLowerCase();
				        if(fPath.endsWith(".lnk")){
				        	try{
					        	String shortcutName = f.getName();
					        	shortcutName = shortcutName.substring(0,shortcutName.toLowerCase().lastIndexOf(".lnk"));
					        	link.setFolder(f.getParent());
						        link.setName(shortcutName);
						        link.load();
						        File f1 = new File(link.getPath());
	
						        // Only shortcuts to visible directories become child categories;
						        // shortcuts to files are handled in getMusicFiles.
						        if(f1.isDirectory() && !f1.isHidden()){
						        	title=f.getName();
									try{
										title=URLEncoder.encode(title,"UTF-8");
										String title2 = "";
										for(int j = 0;j < title.length();++j) {
											if (title.charAt(j)=='+') title2 += "%20";
											else title2 += title.charAt(j);
										}
										title = title2;
									}catch(Exception e){
										e.printStackTrace();
									}
							        // The child name keeps the encoded ".lnk" file name, while
							        // absolutepath points at the target folder.
							        title = parentdir + "/" + title;
							        
							        HashMap catMap=new HashMap();
							        catMap.put("name",title);
							        catMap.put("title",shortcutName);
							        catMap.put("absolutepath",f1.getAbsolutePath());
							        catMap.put("isplaylist","false");
							        catMap.put("iswatchfolder","false");
							        catMap.put("isshortcut","true");
							        catMap.put("parentcategory", (server.mainmusiccat.getName().equals(this.getName())) ? "" : this.getName());
				
							        catHsmp.put(title,new MusicCategoryWinWF(title, this.mFilter, catMap, (MusicCategoryWinWF)this, this.server));				        
						        }
				        	}catch (Exception e){
				        		// unreadable shortcuts are skipped
				        	}
				        }else if(fPath.endsWith(".asx")||fPath.endsWith(".wpl")||fPath.endsWith(".m3u")||fPath.endsWith(".b4s")){
				        	// Title is the playlist name without its extension; the name key uses
				        	// the full encoded file name.
				        	title=f.getName();
							title=title.substring(0,title.lastIndexOf("."));
							String title2 = title;
							title = f.getName();
							try{
								title=URLEncoder.encode(title,"UTF-8");
								String title1 = "";
								for(int j = 0;j < title.length();++j) {
									if (title.charAt(j)=='+') title1 += "%20";
									else title1 += title.charAt(j);
								}
								title = title1;
							}catch(Exception e){
								e.printStackTrace();
							}
					        title = parentdir + "/" + title;
					        
					        HashMap catMap=new HashMap();
					        catMap.put("name",title);
					        catMap.put("title",title2);
					        catMap.put("absolutepath",f.getAbsolutePath());
					        // Marking it as a playlist makes the child's getMusicFiles read tracks
					        // through parsePlayList and keep their file order.
					        catMap.put("isplaylist","true");
					        catMap.put("iswatchfolder","false");
				        	catMap.put("isshortcut","true");
					        catMap.put("parentcategory", (server.mainmusiccat.getName().equals(this.getName())) ? "" : this.getName());
					        
					        catHsmp.put(title,new MusicCategoryWinWF(title, this.mFilter, catMap, (MusicCategoryWinWF)this, this.server));
				        }
					}
				}
			}
			// The cached map is refilled in place, so holders of the earlier cache-hit reference
			// see the new contents.
			musicCatHsmp.clear();
			musicCatHsmp.putAll(catHsmp);
        }catch (Exception e) {
        	if (log.isErrorEnabled()) {
        		log.error("[getMusicFolders(File dir, String parent)]",e);
            }
        }
		// A fresh scan returns the local map, while later cache hits return musicCatHsmp with the
		// same entries.
		return catHsmp;
	}
    
	/**
	 * Reads the track paths from absoluteFile with the reader for plType and turns each one into a
	 * Music, reusing server-cached entries by absolute path. Every entry is kept, even if the path
	 * does not exist or is repeated.
	 */
	private ArrayList parsePlayList(int plType,String parentdir){
		PlaylistReader plReader=PlaylistReader.getInstance(plType);
		plReader.setFile(absoluteFile);
		plReader.read();
		ArrayList mList =new ArrayList();
		List list=plReader.getMusicsPath();
		for(int i=0,len=list.size()	;i<len;i++){
			String path=(String)list.get(i);
			File f=new File(path);
			// Relative paths are resolved against the process's working directory, not the
			// playlist's folder.
			Music m=server.getMusic(f.getAbsolutePath());
			if(m==null){
				String musicPath="";
				try{
					musicPath=URLEncoder.encode(f.getName(),"UTF-8");
					String musicPath1 = "";
					for(int j = 0;j < musicPath.length();++j) {
						if (musicPath.charAt(j)=='+') musicPath1 += "%20";
						else musicPath1 += musicPath.charAt(j);
					}
					musicPath = musicPath1;
				} catch(Exception e){
					if (log.isErrorEnabled()) {
	            		log.error("[parsePlayList]",e);
					}
				}
				// The URL path is built from the track's file name only, under this playlist's URL
				// prefix.
				if(!parentdir.equals("")) musicPath=parentdir+"/"+musicPath;
				
				int pIdx=f.getName().lastIndexOf('.');
				String title = f.getName().substring(0,pIdx);
				String ext = f.getName().substring(pIdx + 1);
				
				String id = String.valueOf(f.getAbsolutePath().hashCode());
				String name = id;
				HashMap mHsmp = new HashMap();
				mHsmp.put("name",name);	
				mHsmp.put("nameid",f.getAbsolutePath());	
				mHsmp.put("musicid",id);	
				mHsmp.put("title",title);
				mHsmp.put("extension",ext);
				mHsmp.put("path",musicPath);
				mHsmp.put("absolutepath",f.getAbsolutePath());
            	// Records the playlist file as the shortcut path, so the path-narrowing searches
            	// can match the track by the playlist's location.
            	mHsmp.put("shortcutpath",this.absoluteFile.getAbsolutePath());
            	mHsmp.put("isshortcut","true");
            	mHsmp.put("isplaylistmusic","true");
				mHsmp.put("parentcategory",this.getName());
				mHsmp.put("albumname", othersStr);
				
				mHsmp.put("albumid","--");
				mHsmp.put("artist", "--");
				mHsmp.put("artistName", othersStr);
				mHsmp.put("year", "");
				mHsmp.put("genre", othersStr);
				mHsmp.put("genreid", "126");

				mHsmp.put("iswfmusic", "true");
				m=new MusicWin(mHsmp,this.server);
				this.server.addMusic(m);
			}
			mList.add(m);
		}
		return mList;
	}

	/**
	 * File-name filter that accepts exact names only: by default "index.htm" and
	 * "index-1280x720.htm", or the single name given to the constructor.
	 */
	class  CustomPageFilter implements FilenameFilter{
		String _file = null;
		
		public CustomPageFilter() {
			
		}
		
		public CustomPageFilter(String fileName) {
			this._file = fileName;
		}
		
		/**
		 * The directory argument is ignored; the match is a case-sensitive comparison of the name
		 * alone.
		 */
		public boolean accept(File dir, String name) {
			if (_file == null) {
				if( name.equals("index.htm") || name.equals("index-1280x720.htm")) {
	    			return true;
	    		}else {
	    			return false;
	    		}
			}else {
				if (name.equals(_file)) {
					return true;
				}else {
					return false;
				}
			}
		}

	}
}
