/*
 * Presents a UPnP AV media server, or one category inside it, as a tree of music categories for
 * the music server. The root instance uses the server's category titled "Music". Child categories
 * are rebuilt from the underlying MediaCategory on every request through getMusicFolders, and
 * tracks are rebuilt through getMusicFiles. Each new wrapper is registered with the shared
 * MusicServer. Lookups ask that server first and only then scan the media. The find methods match
 * a keyword against track fields in this category, recurse into child categories, and sort the
 * merged result with a MusicComparator.
 */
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
 * Children and tracks are not cached, so results depend only on mediaCat, parentCat and whatever
 * the shared server holds.
 */
public class MusicCategoryUPnPAV extends MusicCategory{
/**
 * Shared registry. Every wrapper built here goes to its addMusic or addMusicCategory, and ID
 * lookups consult it before scanning media.
 */
private MusicServer server;
private MediaServer _mediaServer;
/**
 * String properties keyed by name, title, absolutepath, iswatchfolder, isshortcut and
 * parentcategory. Every constructor fills all six keys.
 */
private Map attrs;
private File absoluteFile;
/**
 * Source of tracks and child categories. It stays null if the root constructor finds no category
 * titled "Music", and then getMusicFiles returns an empty list.
 */
private MediaCategory mediaCat;
/**
 * Null marks the root, which makes getMusicFolders hide the Album, Artist and Genre children.
 */
private MusicCategoryUPnPAV parentCat;
private boolean isMaster = false;

/**
 * One comparator per instance, shared by every sort in this class.
 */
private MusicComparator mComparator;
private static Log log = LogFactory.getLog(MusicCategoryUPnPAV.class);

/**
 * Leaves server, mediaCat and parentCat null, so this instance exposes no tracks. All attributes
 * hold empty or "false" defaults.
 */
public MusicCategoryUPnPAV(){
 mComparator = new MusicComparator();
 attrs = new HashMap();
 attrs.put("name", "");
 attrs.put("title", "");
 attrs.put("absolutepath", "");
 attrs.put("iswatchfolder", "false");
 attrs.put("isshortcut", "false");
 attrs.put("parentcategory", "");
}

public MusicCategoryUPnPAV(MediaServer mediaServer,MusicServer musicServer){
 mComparator = new MusicComparator();
 _mediaServer = mediaServer;
 server = musicServer;
 
 // Takes the first category whose title equals "Music" exactly, case included. The break ignores
 // any later category with the same title.
 List mediaCats = _mediaServer.getMediaCategories();
 int size =mediaCats.size();
 for(int i = 0;i < size; i++){
  MediaCategory mediaCat2 = (MediaCategory)mediaCats.get(i);
  String title = mediaCat2.getTitle();
  
  if("Music".equals(title)){
  	mediaCat = mediaCat2;
    break;
  }
  
 }
 
 attrs = new HashMap();
 // getName on the root returns the media server's ID, and getTitle returns the server's name.
 attrs.put("name", _mediaServer.getID());
 attrs.put("title", _mediaServer.getName());
 attrs.put("absolutepath", "");
 
 attrs.put("iswatchfolder", "false");
 attrs.put("isshortcut", "false");
 attrs.put("parentcategory", "");
}

/**
 * Builds one child for getMusicFolders. The media category's ID becomes the name that
 * getMusicCategory and findMusicCategoryByID compare against. The non-null parent marks this
 * instance as not the root.
 */
public MusicCategoryUPnPAV(MediaCategory _mediaCat,MusicCategoryUPnPAV _parentCat,MusicServer _server){
 mComparator = new MusicComparator();
 attrs = new HashMap();
 attrs.put("name", _mediaCat.getID());
 attrs.put("title", _mediaCat.getTitle());
 attrs.put("absolutepath", "");
 attrs.put("iswatchfolder", "false");
 attrs.put("isshortcut", "false");
 attrs.put("parentcategory", "");
 parentCat = _parentCat;
 mediaCat = _mediaCat;
 server = _server;
}

/**
 * Does nothing; contents come only from mediaCat.
 */
public void addMusic(Music music) {
}

/**
 * Does nothing; child categories come only from mediaCat.
 */
public void addMusicCategory(MusicCategory cat) {
}

/**
 * The cast fails only if a non-String value was stored, and then the catch yields an empty string.
 */
public String getName() {
	try 
	{
		return (String)(attrs.get("name"));
	} catch (Exception ex) 
	{
		return "";
	}
}

public String getAbsolutePath() {
// Yields an empty string while absoluteFile is null.
return absoluteFile==null?"":absoluteFile.getAbsolutePath();

	}

public boolean isCustomApp() {
return false;
}


public String getPath() {
return null;
}

public String getTitle() {
	try 
{
	return (String)(attrs.get("title"));
} catch (Exception ex) 
{
	return "";
}
}

/**
 * An unknown key yields null, not an empty string, because HashMap.get returns null and casting
 * null succeeds. Only a non-String value reaches the catch.
 */
public String get(String key) {
try 
{
 return (String)attrs.get(key);
} catch (Exception ex) 
{
 return "";
}
}


/**
 * A null musicId returns null without touching the server. Otherwise the registry is tried first.
 * On a miss, this category's tracks are rebuilt, which registers them too, and compared by ID.
 * Child categories are not searched, unlike findMusicByID.
 */
public Music getMusic(String musicId) {
	if(musicId != null){
		Music mus = server.getMusic(musicId);
		if(mus != null) return mus;
		List musics = getMusicFiles();
		int size = musics.size();
		for(int i = 0; i < size; i++)
		{
			Music music = (Music)musics.get(i);
			String id = music.getId();
			// A track without an ID is compared as an empty string, so it never matches a
			// non-empty musicId.
			if(id == null) id = "";
			if(id.equals(musicId))
			{
				return music;
			}
		}
	}
return null;
}

/**
 * Each call returns a newly built list, so callers may sort, shuffle or clear it without affecting
 * later calls.
 */
public List getMusics() {
return getMusicFiles();	
}
/**
 * The flag is ignored; the result is the same as getMusics().
 */
public List getMusics(boolean isWMC){
return getMusics();
}
/**
 * Sorts first and then stamps each track with its position. For example, the third track after
 * sorting gets index 2.
 */
public List getSortedMusics(){
	List list = getMusics();
	Collections.sort(list, mComparator);
	int size = list.size();
	for(int i = 0; i < size; i++)
	{
		Music music = (Music)list.get(i);
		music.setIndex(i);
	}
	return list;
}

/**
 * Indices follow the shuffled order, so they change on every call.
 */
public List getRandomMusics(){
	List list = getMusics();
	Collections.shuffle(list);
	int size = list.size();
	for(int i = 0; i < size; i++)
	{
		Music music = (Music)list.get(i);
		music.setIndex(i);
	}
	return list;
}
public List getRandomMusics(boolean isWMC){
	return getRandomMusics();
}

/**
 * Checks the registry, then only the direct children by name. Deeper categories are reachable only
 * through findMusicCategoryByID.
 */
public MusicCategory getMusicCategory(String id) {

		if(id != null){
			MusicCategory cat = server.getMusicCategory(id);
			if(cat != null) return cat;
			List tempMusicFolders = getMusicFolders();
			int size =tempMusicFolders.size();
			for(int i = 0; i < size; i++)
			{
				MusicCategory mCat = (MusicCategory)tempMusicFolders.get(i);
				if(mCat != null)
				{
					if(mCat.getName().equals(id)){
						return mCat;
					}
				}
			}
		}
	
	return null;
}


/**
 * Builds fresh child wrappers on each call. At the root the Album, Artist and Genre children are
 * left out.
 */
public List getMusicCategories() {
	return getMusicFolders();
}



/**
 * Same list and order as getMusicCategories; no sorting is applied.
 */
public List getSortedMusicCategories() {
	return getMusicFolders();
}

public MusicCategory getMusicCategoryParent() {
 return parentCat;
}

/**
 * Option 0 matches names that start with the keyword, 1 names that contain it, and 2 names that
 * end with it. Any other value matches nothing at this level but still recurses into children.
 * With isWMC both keyword and names are lowercased, which makes matching case-insensitive;
 * otherwise it is case-sensitive. An empty keyword matches every album, because every string
 * starts with, contains and ends with "".
 */
public List findAlbums(boolean isWMC,String keyWord , int option){

List albarr = new ArrayList();
// Deduplicates by album ID only among this category's own tracks. Albums returned by children are
// appended as they come.
Set albset = new HashSet();
if(keyWord == null)
{
 return albarr;
}
   if (isWMC) {
		keyWord = keyWord.toLowerCase();
   }

List musics  = getMusics();
int size   = musics.size();

  if (option == 1)
  { // contains
   for (int i=0; i< size ; i++)
   {
          Music music = (Music)musics.get(i);
          // A missing album name is treated as empty, so it matches only an empty keyword.
          String name = music.getAlbumName() == null ? "" : music.getAlbumName();
          if (isWMC) {
				name = name.toLowerCase();
          }
          if (name.indexOf(keyWord) >= 0)
          {
              String mid = music.getAlbumID();
              if (!albset.contains(mid))
              {
                  albset.add(mid);
                  // The album object is fetched from the server registry by ID, not built from the
                  // track.
                  albarr.add(server.getAlbum(mid));
              }
          }
      }		
  }  
  else if (option == 0)
  { // starts
      for (int i=0; i< size ; i++)
      {
          Music music = (Music)musics.get(i);
          String name = music.getAlbumName() == null ? "" : music.getAlbumName();
          if (isWMC) {
				name = name.toLowerCase();
          }
          if (name.startsWith(keyWord))
          {
              String mid = music.getAlbumID();
              if (!albset.contains(mid))
              {
                  albset.add(mid);
                  albarr.add(server.getAlbum(mid));
              }
          }
      }
  }
  else if (option == 2)
  { // ends
      for (int i=0; i< size ; i++)
      {
          Music music = (Music)musics.get(i);
          String name = music.getAlbumName() == null ? "" : music.getAlbumName();
          if (isWMC) {
				name = name.toLowerCase();
          }
          if (name.endsWith(keyWord))
          {
              String mid = music.getAlbumID();
              if (!albset.contains(mid))
              {
                  albset.add(mid);
                  albarr.add(server.getAlbum(mid));
              }
          }
      }
  }

// Clears the temporary list from getMusics before descending into the children.
musics.clear();

// Each child runs the same search, so the recursion covers the whole subtree below this category.
List musiCats = getMusicCategories();

  	size = musiCats.size();
  	for(int i = 0; i < size; i++ ){
  		MusicCategory musCat = (MusicCategory)musiCats.get(i);
  		List subalbums = musCat.findAlbums(isWMC,keyWord,option);
  		albarr.addAll(subalbums);
  	}

// Each level sorts its own merged list, so the caller receives one ordered list.
Collections.sort(albarr,mComparator);
return albarr;
}

/**
 * Uses the same option scheme as findAlbums. Unlike findAlbums, an empty keyword returns an empty
 * list. Artists are deduplicated by artist ID and fetched from the server.
 */
public List findArtists(boolean isWMC,String keyWord , int option){

List artarr = new ArrayList();
Set artset = new HashSet();
if(keyWord == null || keyWord.length() <=0)
{
 return artarr;
}
   if (isWMC) {
		keyWord = keyWord.toLowerCase();
	}
List musics = getMusics();
int size = musics.size();

  if (option == 1)
  { //CONTAINS
      for (int i=0; i< size ; i++)
      {
          Music music = (Music)musics.get(i);
          // A null artist is compared as an empty string.
          String name = music.getArtist() == null ? "" : music.getArtist();
          if (isWMC) {
					name = name.toLowerCase();
          }    
          if (name.indexOf(keyWord) >= 0)
          {
              String mid = music.getArtistID();
              if (!artset.contains(mid))
              {
                  artset.add(mid);
                  artarr.add(server.getArtist(mid));
              }
          }
      }
  }
  else if (option == 0)
  { // STARTS
      for (int i=0; i< size ; i++)
      {
          Music music = (Music)musics.get(i);
           String name = music.getArtist() == null ? "" : music.getArtist();
           if (isWMC) {
					name = name.toLowerCase();
           }         
           
          if (name.startsWith(keyWord))
          {
              String mid = music.getArtistID();
              if (!artset.contains(mid))
              {
                  artset.add(mid);
                  artarr.add(server.getArtist(mid));
              }
          }
      }
  }
  else if (option == 2)
  { // ENDS
      for (int i=0; i< size ; i++)
      {
          Music music = (Music)musics.get(i);
           String name = music.getArtist() == null ? "" : music.getArtist();
           if (isWMC) {
					name = name.toLowerCase();
           }          

          if (name.endsWith(keyWord))
          {
              String mid = music.getArtistID();
              if (!artset.contains(mid))
              {
                  artset.add(mid);
                  artarr.add(server.getArtist(mid));
              }
          }
      }
  }

musics.clear();

List musiCats = getMusicCategories();

size = musiCats.size();
for(int i = 0; i < size; i++ ){
	MusicCategory musCat = (MusicCategory)musiCats.get(i);
	List subArts =  musCat.findArtists(isWMC,keyWord,option);
	artarr.addAll(subArts);
}  
	
	
	Collections.sort(artarr, mComparator);
	

return artarr;
}

/**
 * Works like findAlbums, and likewise accepts an empty keyword, which matches every genre. Genres
 * are keyed by genre ID and fetched from the server.
 */
public List findGenres(boolean isWMC,String keyWord , int option){
	List genarr = new ArrayList();
	Set genset = new HashSet();
	
	if(keyWord == null)
      {
        return genarr;
      }
  if (isWMC) {
		keyWord = keyWord.toLowerCase();
  }
  List musics = getMusics();
  
  int size = musics.size();
  if (option == 1)
  { //CONTAINS
      for (int i=0; i< size ; i++)
      {
          Music music = (Music)musics.get(i);
           // A null genre is compared as an empty string.
           String name = music.getGenre() == null ? "" : music.getGenre();
           if (isWMC) {
 					name = name.toLowerCase();
           }          

          if (name.indexOf(keyWord) >=0)
          {
              String mid = music.getGenreID();
              if (!genset.contains(mid))
              {
                  genset.add(mid);
                  genarr.add(server.getGenre(mid));
              }
          }
      }
  }
  else if (option == 0)
  { // STARTS
      for (int i=0; i< size ; i++)
      {
          Music music = (Music)musics.get(i);
           String name = music.getGenre() == null ? "" : music.getGenre();
           if (isWMC) {
					name = name.toLowerCase();
           }          

          if (name.startsWith(keyWord))
          {
              String mid = music.getGenreID();
              if (!genset.contains(mid))
              {
                  genset.add(mid);
                  genarr.add(server.getGenre(mid));
              }
          }
      }
  }
  else if (option == 2)
  { // ENDS
      for (int i=0; i< size ; i++)
      {
          Music music = (Music)musics.get(i);
           String name = music.getGenre() == null ? "" : music.getGenre();
           if (isWMC) {
					name = name.toLowerCase();
           }          

          if (name.endsWith(keyWord))
          {
              String mid = music.getGenreID();
              if (!genset.contains(mid))
              {
                  genset.add(mid);
                  genarr.add(server.getGenre(mid));
              }
          }
      }
  }
 musics.clear();
  	List  musiCats = getMusicCategories();
  	size = musiCats.size();
    for(int i = 0; i < size; i++ ){
    	MusicCategory musCat = (MusicCategory)musiCats.get(i);
    	List subGens = musCat.findGenres(isWMC,keyWord,option);
    	genarr.addAll(subGens);
    }  	
	
  Collections.sort(genarr, mComparator);

	return genarr;
}

/**
 * Always case-insensitive, with no flag involved. A track matches when the keyword occurs in its
 * ID or its title; for example, "LOVE" becomes "love" and matches the title "Lovesong". Only this
 * category's own tracks are searched, not its children. The first track per ID is kept in source
 * order, and results are numbered by position without sorting.
 */
public List findMusics(String keyWord){
	
	List list = new ArrayList();
	if(keyWord == null)
	{
		return list;
	}
	keyWord = keyWord.toLowerCase();
	List tempMusic = getMusics();
	// Used only as a set of track IDs already added.
	HashMap map = new HashMap();
	int size = tempMusic.size();
	for(int i = 0; i < size; i++)
	{
		Music music = (Music)tempMusic.get(i);
		if((music.getId().toLowerCase().indexOf(keyWord) >= 0
			|| music.getTitle().toLowerCase().indexOf(keyWord) >= 0)&&
		   !map.containsKey(music.getId()))
		{
			map.put(music.getId(),"");
			list.add(music);
		}
	}
	size = list.size();
	for(int i = 0; i < size; i++)
	{
		Music music = (Music)list.get(i);
		music.setIndex(i);
	}
	return list;
}

/**
 * Always lowercases the keyword and each title, giving a case-insensitive "contains" match.
 * Children receive the already lowercased keyword. Deduplication by track ID applies within this
 * level only.
 */
public List findMusicsByTitle(String keyWord){
List book = new ArrayList();
Set set = new HashSet();

if(keyWord == null)
{
	return book;
}
keyWord = keyWord.toLowerCase();
List tempMusic = getMusics();
int size = tempMusic.size();

for(int i = 0; i < size; i++)
{
	Music music = (Music)tempMusic.get(i);
	
	// A null title becomes empty, so it matches only an empty keyword.
	String title = music.getTitle() == null ? "" : music.getTitle();
	title = title.toLowerCase();
	if(title.indexOf(keyWord) >= 0)
	{
		String id = music.getId();
		if(!set.contains(id))
		{
		 set.add(id);
		 book.add(music);
		}
	}
}

tempMusic.clear();

List musiCats = getMusicCategories();
  	size = musiCats.size();
    for(int i = 0; i < size; i++ ){
    	MusicCategory musCat = (MusicCategory)musiCats.get(i);
    	List subMusics = musCat.findMusicsByTitle(keyWord);
    	book.addAll(subMusics);
    }  	

Collections.sort(book, mComparator);

return book;
}

/**
 * Differs from the other searches in three ways: an empty keyword returns empty, a track with a
 * null title never matches, and results are not deduplicated by ID. Any exception is logged and
 * the list built so far is returned. If the failure comes before the sort, that list is neither
 * sorted nor indexed.
 */
public List findMusicsByTitle(boolean isWMC,String keyWord , int option){

List list = new ArrayList();
if(keyWord == null || keyWord.length()==0)
{
 return list;
}

	if (isWMC) {
			keyWord = keyWord.toLowerCase();
	}

 List tempMusic = null;

 try{
  tempMusic  = getMusics();
  int size = tempMusic.size();

  if (option == 1)
  { //CONTAINS
      // Walks backwards, so matches are collected last-to-first. The final sort replaces this
      // order whenever it runs.
      for (int i = size-1; i >= 0; i--)
      {// start from recently added file
          Music music = (Music)tempMusic.get(i);
          
          String name = music.getTitle();
           
			// Without isWMC the title keeps its case, so "Rock" does not match the keyword "rock".
			if (isWMC && name != null) {
				name = name.toLowerCase();
		   } 
          if (name != null && name.indexOf(keyWord) >= 0)
          {
              list.add(music);
          }
      }
  }
  else if (option == 0)
  { // STARTS
      for (int i = size-1; i >= 0; i--)
      {// start from recently added file

          Music music = (Music)tempMusic.get(i);
          String name = music.getTitle();
    		
		   if (isWMC && name != null) {
			  name = name.toLowerCase();
		   } 
          if (name != null && name.startsWith(keyWord))
          {
              list.add(music);
          }
      }
  }
  else if (option == 2)
  { // ENDS
      for (int i = size - 1; i >= 0; i--)
      {// start from recently added file
          Music music = (Music)tempMusic.get(i);
          String name = music.getTitle();
          
		   if (isWMC && name != null) {
			  name = name.toLowerCase();
		   } 
          if (name != null && name.endsWith(keyWord))
          {
              list.add(music);
          }
      }
  }

 tempMusic.clear();
 
List mcats = getMusicCategories();
// A failure in one child stops the remaining children. The local matches are still sorted and
// indexed afterwards.
try{
	Iterator it = mcats.iterator();
	while(it.hasNext()){
 
		MusicCategory  musiCat = (MusicCategory)it.next();
		// Skips children flagged as watch folders and children whose name, here the media category
		// ID, is exactly "genre", "artist" or "album". This compares names, whereas
		// getMusicFolders filters by title.
		if (musiCat.isWatchFolder() || musiCat.getName().equals("genre") || 
		    musiCat.getName().equals("artist") || musiCat.getName().equals("album")) {
			continue;
		}
		
		List musics = musiCat.findMusicsByTitle(isWMC,keyWord,option);
		list.addAll(musics);
	}
	}catch(Exception e){
		if ( log.isErrorEnabled() ){
		   log.error("[findMusicsByTitle()]",e);
		}
	}
	// Indices are assigned after sorting, so they reflect the sorted position across the whole
	// subtree.
	Collections.sort(list, mComparator);
	size = list.size();
	for(int i = 0; i < size; i++)
	{
		Music music = (Music)list.get(i);
		music.setIndex(i);
	}
	 }catch(Exception ex){
		 if ( log.isErrorEnabled() ){
		   log.error("[findMusicsByTitle()]",ex);
		 }
	 }
return list;
}

/**
 * Case-insensitive "contains" match on the artist, with a null artist treated as empty. A keyword
 * of "" therefore matches every track. Deduplicates by track ID at this level, and appends
 * children's results as returned.
 */
public List findMusicsByArtist(String keyWord){
 List book = new ArrayList();
 Set set = new HashSet();

 if(keyWord == null)
 {
        return book;
 }

 keyWord = keyWord.toLowerCase();

 List tempMusic = getMusics();

 int size = tempMusic.size();
 for(int i = 0; i < size; i++)
 {
 	Music music = (Music)tempMusic.get(i);

 	// Holds the artist, not the title, despite the variable name.
 	String title = music.getArtist() == null ? "" : music.getArtist();

 	title = title.toLowerCase();
 	if(title.indexOf(keyWord) >= 0)
 	{
 		String id = music.getId();

 		if(!set.contains(id))
 		{
 		 set.add(id);
 		 book.add(music);
 		}
 	}
 }

 tempMusic.clear();

 List musiCats = getMusicCategories();
 	size = musiCats.size();
   for(int i = 0; i < size; i++ ){
   	MusicCategory musCat = (MusicCategory)musiCats.get(i);
   	List subMusics = musCat.findMusicsByArtist(keyWord);
   	book.addAll(subMusics);
   }

 Collections.sort(book, mComparator);

 return book;
}



/**
 * Option-driven match on the artist. An empty keyword returns empty, case is folded only with
 * isWMC, and tracks are deduplicated by track ID at this level.
 */
public List findMusicsByArtist(boolean isWMC,String keyWord , int option){
List musars = new ArrayList();
Set musset = new HashSet();

if(keyWord == null || keyWord.length() <=0)
{
 return musars;
}

if (isWMC) {
 	keyWord = keyWord.toLowerCase();
}

List musics = getMusics();
int size = musics.size();
if (option == 1)
{ //CONTAINS
  for (int i=0; i< size ; i++)
  {
      Music music = (Music)musics.get(i);
    
      String name = music.getArtist() == null ? "" : music.getArtist();
		  if (isWMC) {
		    name = name.toLowerCase();
		  }    
      	
      if (name.indexOf(keyWord) >= 0)
      {
          // The set holds track IDs, so two tracks by the same artist both appear.
          String mid = music.getId();
          if (!musset.contains(mid))
          {
              musset.add(mid);
              musars.add(music);
          }
      }
  }
}
else if (option == 0)
{ // STARTS
  for (int i=0; i< size ; i++)
  {
      Music music = (Music)musics.get(i);
      String name = music.getArtist() == null ? "" : music.getArtist();
 		  if (isWMC) {
			  name = name.toLowerCase();
 		  }    
      

      if (name.startsWith(keyWord))
      {
          String mid = music.getId();
          if (!musset.contains(mid))
          {
              musset.add(mid);
              musars.add(music);
          }
      }
  }
}
else if (option == 2)
{ // ENDS
  for (int i=0; i< size ; i++)
  {
      Music music = (Music)musics.get(i);
      String name = music.getArtist() == null ? "" : music.getArtist();
 		  if (isWMC) {
 			 name = name.toLowerCase();
 		  }    

      if (name.endsWith(keyWord))
      {
          String mid = music.getId();
          if (!musset.contains(mid))
          {
              musset.add(mid);
              musars.add(music);
          }
      }
  }
}

musics.clear();

List musiCats = getMusicCategories();

size = musiCats.size();
for(int i = 0; i < size; i++ ){
	MusicCategory musCat = (MusicCategory)musiCats.get(i);
	List subMusics = musCat.findMusicsByArtist(isWMC,keyWord,option);
	musars.addAll(subMusics);
}

Collections.sort(musars,mComparator);

return musars;
}

/**
 * Case-insensitive "contains" match on the album name, with a null name treated as empty.
 * Deduplicates by track ID within this level before merging in children.
 */
public List findMusicsByAlbum(String keyWord){
 List book = new ArrayList();
 Set set = new HashSet();
 if(keyWord == null)
 {
     return book;
 }
 keyWord = keyWord.toLowerCase();

 List tempMusic = getMusics();

 int size = tempMusic.size();

 for(int i = 0; i < size; i++)
 {
 	Music music = (Music)tempMusic.get(i);

 	String title = music.getAlbumName() == null ? "" : music.getAlbumName();

 	title = title.toLowerCase();
 	if(title.indexOf(keyWord) >= 0)
 	{
 		String id = music.getId();

 		if(!set.contains(id))
 		{
 		 set.add(id);
 		 book.add(music);
 		}
 	}
 }

 tempMusic.clear();

 List musiCats = getMusicCategories();
 size = musiCats.size();
   for(int i = 0; i < size; i++ ){
   	MusicCategory musCat = (MusicCategory)musiCats.get(i);
   	List subMusics = musCat.findMusicsByAlbum(keyWord);
   	book.addAll(subMusics);
   }

 Collections.sort(book, mComparator);
 
 return book;
}


/**
 * Accepts an empty keyword, which then matches every track in the subtree for options 0 to 2. Case
 * is folded only when isWMC is true.
 */
public List findMusicsByAlbum(boolean isWMC,String keyWord , int option){
	List musars = new ArrayList();
	Set musset = new HashSet();
	
if(keyWord == null)
{
   return musars;
}

if (isWMC) {
	keyWord = keyWord.toLowerCase();
}
List musics = getMusics();
int size = musics.size();
if (option == 1)
{
    for (int i=0; i< size ; i++)
    {
        Music music = (Music)musics.get(i);
     
        String name = music.getAlbumName() == null ? "" : music.getAlbumName();
     	  if (isWMC) {
     		  name = name.toLowerCase();
     	  }    
        	
        if (name.indexOf(keyWord) >= 0)
        {
            String mid = music.getId();
            if (!musset.contains(mid))
            {
                musset.add(mid);
                musars.add(music);
            }
        }
    }
}
else if (option == 0)
{// starts
    for (int i=0; i< size ; i++)
    {
        Music music = (Music)musics.get(i);
        String name = music.getAlbumName() == null ? "" : music.getAlbumName();
   	  if (isWMC) {
   		  name = name.toLowerCase();
   	  }   
        

        if (name.startsWith(keyWord))
        {
            String mid = music.getId();
            if (!musset.contains(mid))
            {
                musset.add(mid);
                musars.add(music);
            }
        }
    }
}
else if (option == 2)
{ // ENDS
    for (int i=0; i< size ; i++)
    {
        Music music = (Music)musics.get(i);
        String name = music.getAlbumName() == null ? "" : music.getAlbumName();
       
   	  if (isWMC) {
   		  name = name.toLowerCase();
   	  }  
        if (name.endsWith(keyWord))
        {
            String mid = music.getId();
            if (!musset.contains(mid))
            {
                musset.add(mid);
                musars.add(music);
            }
        }
    }
}

        musics.clear();

List  musiCats = getMusicCategories();
size = musiCats.size();
      
  for(int i = 0; i < size; i++ ){
  	MusicCategory musCat = (MusicCategory)musiCats.get(i);
  	List subMusics = musCat.findMusicsByAlbum(isWMC,keyWord,option);
  	musars.addAll(subMusics);
  }  
  
  
  Collections.sort(musars, mComparator);
return musars;
}

/**
 * Case-insensitive "contains" match on the genre, with a null genre treated as empty. Deduplicates
 * by track ID at this level, then merges the children's matches and sorts.
 */
public List findMusicsByGenre(String keyWord){
	
   List book = new ArrayList();
   Set set = new HashSet();
   
if(keyWord == null)
{
   return book;
}
keyWord = keyWord.toLowerCase();

List tempMusic = getMusics();

int size = tempMusic.size();

for(int i = 0; i < size; i++)
{
	Music music = (Music)tempMusic.get(i);
	
	String title = music.getGenre() == null ? "" : music.getGenre();
	
	title = title.toLowerCase();
	if(title.indexOf(keyWord) >= 0)
	{
		String id = music.getId();
		
		if(!set.contains(id))
		{
		 set.add(id);
		 book.add(music);
		}
	}
}

tempMusic.clear();

List musiCats = getMusicCategories();
size = musiCats.size();
  for(int i = 0; i < size; i++ ){
  	MusicCategory musCat = (MusicCategory)musiCats.get(i);
  	List subMusics = musCat.findMusicsByGenre(keyWord);
  	book.addAll(subMusics);
  }	
  

Collections.sort(book, mComparator);
return book;
}

/**
 * Option-driven genre match with the same rules as findMusicsByAlbum. A null keyword returns
 * empty, but an empty one matches everything.
 */
public List findMusicsByGenre(boolean isWMC,String keyWord , int option){
	List musars = new ArrayList();
	Set musset = new HashSet();

	
    if(keyWord == null)
      {
        return musars;
      }

if (isWMC) {
	keyWord = keyWord.toLowerCase();
}
List musics = getMusics();

int size = musics.size();
if (option == 1)
{//CONTAINS
  for (int i = 0; i< size ; i++)
  {
      Music music = (Music)musics.get(i);
       String name = music.getGenre() == null ? "" : music.getGenre();
   
     	  if (isWMC) {
     		  name = name.toLowerCase();
     	  }  
      
      
      if (name.indexOf(keyWord) >= 0)
      {
          String mid = music.getId();
          if (!musset.contains(mid))
          {
              musset.add(mid);
              musars.add(music);
          }
      }
  }
}
else if (option == 0)
{ // STARTS
  for (int i=0; i< size ; i++)
  {
      Music music = (Music)musics.get(i);
       String name = music.getGenre() == null ? "" : music.getGenre();
   
     	  if (isWMC) {
     		  name = name.toLowerCase();
     	  }  
      

      if (name.startsWith(keyWord))
      {
          String mid = music.getId();
          if (!musset.contains(mid))
          {
              musset.add(mid);
              musars.add(music);
          }
      }
  }
}
else if (option == 2)
{  // ENDS
  for (int i=0; i< size ; i++)
  {
      Music music = (Music)musics.get(i);
       String name = music.getGenre() == null ? "" : music.getGenre();

     	  if (isWMC) {
     		  name = name.toLowerCase();
     	  }  
      

      if (name.endsWith(keyWord))
      {
          String mid = music.getId();
          if (!musset.contains(mid))
          {
              musset.add(mid);
              musars.add(music);
          }
      }
  }
}



        musics.clear();
        List musiCats = getMusicCategories();
        size = musiCats.size();
          
      for(int i = 0; i < size; i++ ){
      	MusicCategory musCat = (MusicCategory)musiCats.get(i);
      	List subMusics = musCat.findMusicsByGenre(isWMC,keyWord,option);
      	musars.addAll(subMusics);
      }  

Collections.sort(musars, mComparator);

return musars;
}

/**
 * Searches the registry, then this category's own tracks, then each child recursively; the first
 * hit wins. Every step rebuilds and registers wrappers, so a deep search creates many objects.
 */
public Music findMusicByID(String id){
		if(id != null){
			Music mus = server.getMusic(id);
			if(mus != null) return mus;
			List musics = getMusicFiles();
			int size = musics.size();
			for(int i = 0; i < size; i++)
			{
				Music music = (Music)musics.get(i);
				String mid = music.getId();
				if(mid == null) mid = "";
				if(mid.equals(id))
				{
					return music;
				}
			}
			List tempMusicFolders = getMusicFolders();
			size =tempMusicFolders.size();
			for(int i = 0; i < size; i++)
			{
				MusicCategory mCat = (MusicCategory)tempMusicFolders.get(i);
				Music mus1 = mCat.findMusicByID(id);
				// A child's result is accepted only if its ID equals the requested ID exactly.
				if(mus1 != null && mus1.getId().equals(id))
				{
					return mus1;
				}
			}
		}
	
	return null;
}

/**
 * Depth-first search. Each child is tested by name and then searched recursively before the next
 * child is examined.
 */
public MusicCategory findMusicCategoryByID(String id){
	
		if(id != null){
			MusicCategory cat = server.getMusicCategory(id);
			if(cat != null) return cat;
			List tempMusicFolders = getMusicFolders();
			int size =tempMusicFolders.size();
			for(int i = 0; i < size; i++)
			{
				MusicCategory mCat = (MusicCategory)tempMusicFolders.get(i);
				if(mCat != null)
				{
					
					if(mCat.getName().equals(id)){
						return mCat;
					}
					
					MusicCategory subCat = mCat.findMusicCategoryByID(id);
					if(subCat != null) return subCat;
				}
			}
	
		}

	return null;
}

/**
 * Returns only the direct children, not every category in the subtree.
 */
public List getAllMusicCategories(){
	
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
public boolean isUPnPAVFolder() {
	return true;
}
public boolean isNetworkFolder() {
	return true;
}

public boolean isWMC() {
	return false;
}

public boolean isiTunesSharing() {
	return false;
}

/**
 * Counting builds and registers all child wrappers, so it costs as much as listing them.
 */
public int getCategoryCount() {
	return getMusicCategories().size();
}


/**
 * Wraps each media item in a new MusicUnix and registers it with the server on every call, so
 * repeated calls hand the server fresh objects for the same media. Returns empty when mediaCat is
 * null.
 */
private List getMusicFiles(){
	List list = new ArrayList();
	if(mediaCat == null) return list;
	java.util.List medias =  mediaCat.getMedias();
	int size = medias.size();
	for(int i = 0; i < size; i++)
	{
		Media media = (Media)medias.get(i);
		MusicUnix mus = new MusicUnix(media,true);
		list.add(mus);
		server.addMusic(mus);
	}
	return list;
}

/**
 * Builds a new child wrapper for each media subcategory, with this instance as parent. Any
 * exception, including one from a null mediaCat, is printed, and the children gathered so far are
 * returned.
 */
private List getMusicFolders(){
	List list = new ArrayList();
	try{
	
	List mediaCats = null;
	
	mediaCats = mediaCat.getMediaCategories();
	int size = mediaCats.size();
	for(int i = 0; i < size; i++){
		MediaCategory mcat	= (MediaCategory)mediaCats.get(i);
		MusicCategoryUPnPAV musicCat = new MusicCategoryUPnPAV(mcat,this,server); 
	
		// Writes each child's ID to standard output.
		System.out.println("MCat ID = " + musicCat.getName());
		// Only at the root are children titled exactly "Album", "Artist" or "Genre" left out.
		// Skipped children are neither listed nor registered with the server.
		if (parentCat == null) {
		  if ("Album".equals(musicCat.getTitle()) || "Artist".equals(musicCat.getTitle()) 
				|| "Genre".equals(musicCat.getTitle())) { // skip Album, artist, genre category in root
			 continue;
		  }
		}
		list.add(musicCat);
		// Registration happens after filtering, so the server sees only the children that were
		// returned.
		server.addMusicCategory(musicCat);
	}
	}catch (Exception e){
		
		System.out.println("######################");
		e.printStackTrace();
		System.out.println("######################");
	}
	
	return list;
}


}
