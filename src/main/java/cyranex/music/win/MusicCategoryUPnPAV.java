/*
 * Presents one UPnP AV media server, or one container inside it, as a music category tree for the
 * surrounding music library. A root instance is built from a MediaServer and attaches to its
 * container titled "Music". Child instances are built on demand from each MediaCategory below that
 * container and keep a link to their parent. No listing is cached: each call re-reads the
 * container, wraps every Media in a new MusicWin and every sub-container in a new
 * MusicCategoryUPnPAV, and registers these wrappers with the shared MusicServer, which the ID
 * lookups consult first. The find methods search this container's own tracks, then recurse into
 * every child category and merge and sort the results.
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

public class MusicCategoryUPnPAV extends MusicCategory
{
  /**
   * The logger's class comes from the loadClass helper at the end of the file. logClass is filled
   * on first use, so the class is looked up by name only while logClass is still null.
   */
  private static Log log = LogFactory.getLog(MusicCategoryUPnPAV.logClass==null?(MusicCategoryUPnPAV.logClass=loadClass("cyranex.music.win.MusicCategoryUPnPAV")):MusicCategoryUPnPAV.logClass);
  /**
   * A single comparator shared by every sort here. It orders both track lists and the album,
   * artist and genre lists built by the find methods.
   */
  private MusicComparator mComparator;
  /**
   * String attributes read by get, getName and getTitle. Every constructor fills the same six
   * keys, so get can return null only for a key outside that set.
   */
  private Map attrs;
  private File absoluteFile;
  /**
   * Set only by the server constructor; child categories leave it null.
   */
  private MediaServer _mediaServer;
  /**
   * The container whose tracks and sub-containers this category exposes. It stays null when the
   * server has no top-level container titled exactly "Music", and getMusicFiles then yields an
   * empty list.
   */
  private MediaCategory mediaCat;
  /**
   * Shared registry. getMusicFiles and getMusicFolders add every wrapper they build to it, and
   * getMusic, getMusicCategory and the findXByID methods check it before scanning.
   */
  private MusicServer server;
  /**
   * Null only for the server-level instance. getMusicFolders uses that to decide whether to filter
   * out the Album, Artist and Genre views.
   */
  private MusicCategoryUPnPAV parentCat;
  private boolean isMaster = false;
  /**
   * Set by the server constructor when the server name ends with a fixed suffix; reported by
   * isWMC.
   */
  private boolean _isWMC = false;

  /**
   * Gives a category with blank attributes and no media server, container or registry. Methods
   * that call into server need a registry, which this constructor does not supply.
   */
  public MusicCategoryUPnPAV() {
    mComparator = new MusicComparator();
    attrs = new HashMap();
    attrs.put("name","");
    attrs.put("title","");
    attrs.put("absolutepath","");
    attrs.put("iswatchfolder","false");
    attrs.put("isshortcut","false");
    attrs.put("parentcategory","");
  }

  /**
   * Root constructor. It scans the server's top-level containers in order and keeps the first one
   * whose title equals "Music" exactly, with case mattering. For example, with titles "Video",
   * "Music", "Pictures" it takes the second and stops. If none matches, mediaCat stays null. The
   * name is the server ID and the title is the server name.
   */
  public MusicCategoryUPnPAV(MediaServer mediaServer, MusicServer server) {
    mComparator = new MusicComparator();
    _mediaServer = mediaServer;
    this.server = server;
    if(_mediaServer.getName().endsWith("Windows Media Connect")) {
        _isWMC = true;
    }
    // Only the top level is searched, so a "Music" container nested deeper is not found.
    List mcs = _mediaServer.getMediaCategories();
    int size = mcs.size();
    for(int i = 0; i < size; i++) {
        MediaCategory tempMCat = (MediaCategory)mcs.get(i);
        if("Music".equals(tempMCat.getTitle())) {
            mediaCat = tempMCat;
            break;
        }
    }
    attrs = new HashMap();
    attrs.put("name",_mediaServer.getID());
    attrs.put("title",_mediaServer.getName());
    attrs.put("absolutepath","");
    attrs.put("iswatchfolder","false");
    attrs.put("isshortcut","false");
    attrs.put("parentcategory","");
  }

  /**
   * Child constructor. Name and title come from the container's ID and title. The non-null
   * parentCat marks the category as below the top level, which changes how getMusicFolders filters
   * its children.
   */
  public MusicCategoryUPnPAV(MediaCategory mediaCat, MusicCategoryUPnPAV parentCat , MusicServer server ) {
    mComparator = new MusicComparator();
    attrs = new HashMap();
    attrs.put("name",mediaCat.getID());
    attrs.put("title",mediaCat.getTitle());
    attrs.put("absolutepath","");
    attrs.put("iswatchfolder","false");
    attrs.put("isshortcut","false");
    attrs.put("parentcategory","");

    this.parentCat = parentCat;
    this.mediaCat = mediaCat;
    this.server = server;
  }


  /**
   * Entries come only from the media server's containers, so adding from outside does not change
   * what this category lists.
   */
  public void addMusic(Music music) {
  }

  public void addMusicCategory(MusicCategory musicCat) {
  }

  /**
   * The catch covers only a failed cast to String. A missing key gives null from HashMap.get
   * without throwing.
   */
  public String getName() {
    try {
      return (String) attrs.get("name");
    }catch(Exception e) {
      return "";
    }
  }

  /**
   * Yields an empty string while absoluteFile is null.
   */
  public String getAbsolutePath(){ return absoluteFile==null?"":absoluteFile.getAbsolutePath();}

  public String getTitle() {
    try {
      return (String) attrs.get("title");
    }catch(Exception e) {
      return "";
    }
  }

  public boolean isCustomApp() { return false;}

  public String getPath() { 
    return null;
  }

  /**
   * Any key outside the six set by the constructors returns null, not "", because HashMap.get does
   * not throw for a missing key.
   */
  public String get(String key) {
    try {
      return (String) attrs.get(key);
    }catch(Exception e) {
      return "";
    }
  }

  /**
   * Checks the registry first. It then re-reads only this container's direct tracks, which also
   * registers them, and compares IDs, treating a null ID as "". Sub-containers are not searched
   * here; findMusicByID does that.
   */
  public Music getMusic(String musicID) {
    if(musicID!=null) {
      Music music = server.getMusic(musicID);
      if(music!=null) return music;
      // Each call builds new MusicWin wrappers, so the object returned from this scan is a fresh
      // one.
      List l = getMusicFiles();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
        Music m = (Music)itr.next();
        String id = m.getId();
        if(id==null) id = "";
        if(id.equals(musicID)) {
           return m;
        }
      }
    }
    return null;
  }

  /**
   * Each call returns a newly built list. Callers may sort, shuffle or clear it without touching
   * the container, and the find methods depend on that when they clear it.
   */
  public List getMusics() {
    return getMusicFiles();
  }

  /**
   * The flag is ignored, and tracks come back in the container's order.
   */
  public List getMusics(boolean isDesc) {
    return getMusics();
  }

  /**
   * Sorts the fresh list, then writes each track's position into its index. For example, three
   * tracks sorted to B, A, C get indexes 0, 1 and 2 in that order. The indexes are set on the
   * newly built wrappers only.
   */
  public List getSortedMusics() {
    List l = getMusics();
    Collections.sort(l, mComparator );
    int size = l.size();
    for(int i=0;i<size;i++) {
       Music m = (Music)l.get(i);
       m.setIndex(i);
    }
    return l;
  }

  /**
   * Shuffles and then renumbers, so the indexes follow the random order, from 0 to size-1.
   */
  public List getRandomMusics() {
    List l = getMusics();
    Collections.shuffle(l);
    int size = l.size();
    for(int i=0;i<size;i++) {
       Music m = (Music)l.get(i);
       m.setIndex(i);
    }
    return l;
  }
  /**
   * The flag is ignored, and the result is the same as getRandomMusics().
   */
  public List getRandomMusics(boolean pathAsc) {
     return getRandomMusics();
  }

  /**
   * Looks in the registry first, then among the direct child folders only, comparing getName,
   * which holds each container's ID. It does not recurse; findMusicCategoryByID does.
   */
  public MusicCategory getMusicCategory(String musicCatName) {
    if(musicCatName!=null) {
      MusicCategory musicCat = server.getMusicCategory(musicCatName);
      if(musicCat!=null) return musicCat;
      // Rebuilds and registers the child wrappers before they are compared.
      List l = getMusicFolders();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
        MusicCategory mc = (MusicCategory)itr.next();
        if(mc!=null && mc.getName().equals(musicCatName)) {
           return mc;
        }
      }
    }
    return null;
  }

  public List getMusicCategories() {
    return getMusicFolders();
  }

  /**
   * Returns the container order; no sort is applied.
   */
  public List getSortedMusicCategories() {
    return getMusicFolders();
  }

  public MusicCategory getMusicCategoryParent() {
    return parentCat;
  }

  /**************************************************************************************
   *  @param  boolean case insensitive
   *  @param String search
   *  @param int matchmode = 0: match at the start; 1: match anywhere; 2: match at the end
   *  @return  List of albums found
   **************************************************************************************/
  public List findAlbums(boolean ignoreCase, String searchName, int matchMode) {
    // Lowercases the search term when ignoreCase is set. It tests each track's album name by the
    // chosen mode, treating a null name as "". Each album ID is taken once per call, and its album
    // object is fetched from the registry. Results from child categories are then appended as
    // returned and the whole list is sorted. For example, "best" in mode 0 with ignoreCase matches
    // an album named "Best Of". An empty term matches every album in all three modes, and any
    // other mode skips the local scan but still recurses.
    List ret = new ArrayList();
    // Album IDs already added at this level. It is local to the call, so it does not filter the
    // lists that child categories return.
    Set filter = new HashSet();
    if(searchName!=null) {
        if(ignoreCase) searchName = searchName.toLowerCase();
        List l = getMusics();
        if(matchMode==1) {
          Iterator itr = l.iterator();
          while(itr.hasNext()) {
            Music m = (Music)itr.next();
            String albumName = m.getAlbumName();
            if(albumName==null) albumName = "";
            if(ignoreCase) albumName = albumName.toLowerCase();
            if(albumName.indexOf(searchName)>=0) {
               String aid = m.getAlbumID();
               if(!filter.contains(aid)) {
                  filter.add(aid);
                  ret.add( server.getAlbum(aid) );
               }
            }
          }
        }else if(matchMode==0) {
            Iterator itr = l.iterator();
            while(itr.hasNext()) {
              Music m = (Music)itr.next();
              String albumName = m.getAlbumName();
              if(albumName==null) albumName = "";
              if(ignoreCase) albumName = albumName.toLowerCase();
              if(albumName.startsWith(searchName)) {
                 String aid = m.getAlbumID();
                 if(!filter.contains(aid)) {
                    filter.add(aid);
                    ret.add( server.getAlbum(aid) );
                 }
              }
            }
        }else if(matchMode==2) {
            Iterator itr = l.iterator();
            while(itr.hasNext()) {
              Music m = (Music)itr.next();
              String albumName = m.getAlbumName();
              if(albumName==null) albumName = "";
              if(ignoreCase) albumName = albumName.toLowerCase();
              if(albumName.endsWith(searchName)) {
                 String aid = m.getAlbumID();
                 if(!filter.contains(aid)) {
                    filter.add(aid);
                    ret.add( server.getAlbum(aid) );
                 }
              }
            }
        }
       // The list came fresh from getMusics, so clearing it affects nothing else. The variable is
       // then reused for the child categories.
       l.clear();
       l = getMusicCategories();
       Iterator itr = l.iterator();
       while(itr.hasNext()) {
         MusicCategory mc = (MusicCategory)itr.next();
         // The term may already be lowercased here, and each child applies ignoreCase again on its
         // own.
         List temp = mc.findAlbums(ignoreCase, searchName, matchMode);
         ret.addAll(temp);
       }
       // Albums are sorted with the same comparator used for tracks.
       Collections.sort(ret, mComparator);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param  boolean case insensitive
   *  @param String search
   *  @param int matchmode = 0: match at the start; 1: match anywhere; 2: match at the end
   *  @return  List of distinct artists found
   **************************************************************************************/
  public List findArtists(boolean ignoreCase, String searchName, int matchMode) {
    // Same flow as findAlbums but on the artist name and artist ID, returning artist objects from
    // the registry. Unlike findAlbums, a null or empty term returns an empty list at once.
    List ret = new ArrayList();
    Set filter = new HashSet();
    if(searchName!=null && searchName.length()>0) {
      if(ignoreCase) searchName = searchName.toLowerCase();
      List l = getMusics();
      if(matchMode==1) {
         Iterator itr = l.iterator();
         while(itr.hasNext()) {
             Music m = (Music)itr.next();
             String artistName = m.getArtist();
             if(artistName==null) artistName = "";
             if(ignoreCase) artistName = artistName.toLowerCase();
             if(artistName.indexOf(searchName)>=0) {
                String artis_id = m.getArtistID();
                if(!filter.contains(artis_id)) {
                   filter.add(artis_id);
                   ret.add( server.getArtist(artis_id) );
                }
             }
         }
      }else if(matchMode==0) {
         Iterator itr = l.iterator();
         while(itr.hasNext()) {
             Music m = (Music)itr.next();
             String artistName = m.getArtist();
             if(artistName==null) artistName = "";
             if(ignoreCase) artistName = artistName.toLowerCase();
             if(artistName.startsWith(searchName)) {
               String artis_id = m.getArtistID();
               if(!filter.contains(artis_id)) {
                  filter.add(artis_id);
                  ret.add( server.getArtist(artis_id) );
               }
             }
         }
      }else if(matchMode==2) {
         Iterator itr = l.iterator();
         while(itr.hasNext()) {
             Music m = (Music)itr.next();
             String artistName = m.getArtist();
             if(artistName==null) artistName = "";
             if(ignoreCase) artistName = artistName.toLowerCase();
             if(artistName.endsWith(searchName)) {
               String artis_id = m.getArtistID();
               if(!filter.contains(artis_id)) {
                  filter.add(artis_id);
                  ret.add( server.getArtist(artis_id) );
               }
             }
         }
      }
      l.clear();
      l = getMusicCategories();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
         MusicCategory mc = (MusicCategory)itr.next();
         List temp = mc.findArtists(ignoreCase, searchName, matchMode);
         ret.addAll(temp);
      }
      Collections.sort(ret, mComparator);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param  boolean case insensitive
   *  @param String search
   *  @param int matchmode = 0: match at the start; 1: match anywhere; 2: match at the end
   *  @return  List of genres found
   **************************************************************************************/
  public List findGenres(boolean ignoreCase, String searchName, int matchMode) {
    // Same flow as findAlbums but on the genre name and genre ID, returning genre objects from the
    // registry. An empty term is not rejected, so it matches every genre.
    List ret = new ArrayList();
    Set filter = new HashSet();
    if(searchName!=null) {
      if(ignoreCase) searchName = searchName.toLowerCase();
      List l = getMusics();
      if(matchMode==1) {
        Iterator itr = l.iterator();
        while(itr.hasNext()) {
            Music m = (Music)itr.next();
            String genreName = m.getGenre();
            if(genreName==null) genreName = "";
            if(ignoreCase) genreName = genreName.toLowerCase();
            if(genreName.indexOf(searchName)>=0) {
                String genre_id = m.getGenreID();
                if(!filter.contains(genre_id)) {
                  filter.add(genre_id);
                  ret.add( server.getGenre(genre_id) );
                }
            }
        }
      }else if(matchMode==0) {
        Iterator itr = l.iterator();
        while(itr.hasNext()) {
          Music m = (Music)itr.next();
          String genreName = m.getGenre();
          if(genreName==null) genreName = "";
          if(ignoreCase) genreName = genreName.toLowerCase();
          if(genreName.startsWith(searchName)) {
              String genre_id = m.getGenreID();
              if(!filter.contains(genre_id)) {
                  filter.add(genre_id);
                  ret.add( server.getGenre(genre_id) );
              }
          }
        }
      }else if(matchMode==2) {
         Iterator itr = l.iterator();
         while(itr.hasNext()) {
            Music m = (Music)itr.next();
            String genreName = m.getGenre();
            if(genreName==null) genreName = "";
            if(ignoreCase) genreName = genreName.toLowerCase();
            if(genreName.endsWith(searchName)) {
              String genre_id = m.getGenreID();
              if(!filter.contains(genre_id)) {
                filter.add(genre_id);
                ret.add( server.getGenre(genre_id) );
              }
            }
         }
      }
      l.clear();
      l = getMusicCategories();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
        MusicCategory mc = (MusicCategory)itr.next();
        List temp = mc.findGenres(ignoreCase, searchName, matchMode);
        ret.addAll(temp);
      }
      Collections.sort(ret, mComparator);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param String search of id and title
   *  @return  List of Music objects found
   **************************************************************************************/
  public List findMusics(String searchStr) {
    // Searches only this container's direct tracks, with no recursion. A track matches when the
    // lowercased term occurs anywhere in its lowercased ID or title; for example, "Love" matches
    // the title "Lovesong". The term must be non-null, and every track needs a non-null ID and
    // title. Results keep container order, with no sort, and are numbered from 0.
    List ret = new ArrayList();
    List l = getMusics();

    // Keys are the track IDs already added; the values are unused placeholders.
    HashMap filter = new HashMap();
    searchStr = searchStr.toLowerCase();
    int size = l.size();
    for(int i=0;i<size;i++) {
      Music m = (Music)l.get(i);
      if(m.getId().toLowerCase().indexOf(searchStr)>=0 || m.getTitle().toLowerCase().indexOf(searchStr)>=0) {
        if(!filter.containsKey(m.getId())) {
          filter.put(m.getId(),"");
          ret.add(m);
        }
      }
    }
    // Indexes follow the result order, so the first match gets 0.
    int retSize = ret.size();
    for(int i=0; i<retSize;i++ ) {
       Music m = (Music)ret.get(i);
       m.setIndex(i);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param String title to search ( case-insensitive; match anywhere)
   *  @return  List of Music objects found
   **************************************************************************************/
  public List findMusicsByTitle(String title) {
    // Always a case-insensitive substring match on the title, with a null title treated as "".
    // Duplicate IDs are dropped within this level. Children receive the already lowercased
    // keyword, then everything is sorted. The indexes are not renumbered.
    List ret = new ArrayList();
    Set filter = new HashSet();
    if(title!=null) {
      String keyword = title.toLowerCase();
      List l = getMusics();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
         Music m = (Music)itr.next();
         String mTitle = m.getTitle();
         if(mTitle==null) mTitle = "";
         if(mTitle.toLowerCase().indexOf(keyword)>=0) {
            String mid = m.getId();
            if(!filter.contains(mid)) {
              filter.add(mid);
              ret.add(m);
            }
         }
      }
      l.clear();
      l = getMusicCategories();
      itr = l.iterator();
      while(itr.hasNext()) {
         MusicCategory mc = (MusicCategory)itr.next();
         List temp = mc.findMusicsByTitle(keyword);
         ret.addAll(temp);
      }
      Collections.sort(ret, mComparator);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param  boolean case insensitive
   *  @param String search
   *  @param int matchmode = 0: match at the start; 1: match anywhere; 2: match at the end
   *  @return  List of Music objects found
   **************************************************************************************/
  public List findMusicsByTitle(boolean ignoreCase, String searchName, int matchMode) {
    // A null or empty term returns an empty list. Tracks are scanned from last to first, and a
    // null title never matches. There is no ID filter, so every matching track is added. Some
    // children are skipped, as described below. The merged list is sorted and then numbered from
    // 0.
    List ret = new ArrayList();
    if(searchName==null || searchName.length()==0) return ret;
    if(ignoreCase) searchName = searchName.toLowerCase();

// If anything in this block throws, the error is logged and whatever was collected so far is
// returned, possibly unsorted and without new indexes.
try {
    List l = getMusics();

    if(matchMode==1) {
      // The reverse scan adds matches in reverse container order, but the sort below sets the
      // final order.
      for(int i=l.size()-1; i>=0;i--) {
        Music m = (Music)l.get(i);
        String mTitle = m.getTitle();
        if(ignoreCase && mTitle!=null) mTitle = mTitle.toLowerCase();
        if(mTitle!=null && mTitle.indexOf(searchName)>=0) {
          ret.add(m);
        }
      }
    }else if(matchMode==0) {
      for(int i=l.size()-1; i>=0;i--) {
        Music m = (Music)l.get(i);
        String mTitle = m.getTitle();
        if(ignoreCase && mTitle!=null) mTitle = mTitle.toLowerCase();
        if(mTitle!=null && mTitle.startsWith(searchName)) {
          ret.add(m);
        }
      }
    }else if(matchMode==2) {
      for(int i=l.size()-1; i>=0;i--) {
          Music m = (Music)l.get(i);
          String mTitle = m.getTitle();
          if(ignoreCase && mTitle!=null) mTitle = mTitle.toLowerCase();
          if(mTitle!=null && mTitle.endsWith(searchName)) {
            ret.add(m);
          }
      }
    }
    l.clear();
    l = getMusicCategories();

    // A failure in one child ends the loop over the remaining children. The matches gathered so
    // far are still sorted and numbered.
    try{

    Iterator itr = l.iterator();
    while(itr.hasNext()) {
         MusicCategory mc = (MusicCategory)itr.next();
         // Skips watch folders and children whose name, the container ID, is exactly "genre",
         // "artist" or "album".
         if(mc.isWatchFolder() || mc.getName().equals("genre") || mc.getName().equals("artist") || mc.getName().equals("album") ) continue;
         List temp = mc.findMusicsByTitle(ignoreCase, searchName, matchMode);
         ret.addAll(temp);
    }
    }catch(Exception e) {
        if(log.isErrorEnabled()) log.error("[findMusicsByTitle()]",e);
    }
    Collections.sort(ret, mComparator);
    // Indexes follow the sorted order.
    int retSize = ret.size();
    for(int i=0; i<retSize;i++ ) {
       Music m = (Music)ret.get(i);
       m.setIndex(i);
    }
}catch(Exception e) {
    if(log.isErrorEnabled()) log.error("[findMusicsByTitle()]",e);
}
    return ret;
  }

  /**************************************************************************************
   *  @param String keyword for search (match anywhere; case-insensitive; by music.artist)
   *  @return  List of Music objects found
   **************************************************************************************/
  public List findMusicsByArtist(String keyword) {
    // Always a case-insensitive substring match on the artist, with a null artist treated as "",
    // so an empty keyword matches every track. Duplicate track IDs are dropped within this level.
    // Children receive the lowercased keyword, and the merged list is sorted without renumbering.
    List ret = new ArrayList();
    Set filter = new HashSet();
    if(keyword!=null) {
      String kw = keyword.toLowerCase();
      List l = getMusics();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
        Music m = (Music)itr.next();
        String artist = m.getArtist();
        if(artist==null) artist = "";
        if(artist.toLowerCase().indexOf(kw)>=0) {
          String mid = m.getId();
          if(!filter.contains(mid)) {
            filter.add(mid);
            ret.add(m);
          }
        }
      }
      l.clear();
      l = getMusicCategories();
      itr = l.iterator();
      while(itr.hasNext()) {
         MusicCategory mc = (MusicCategory)itr.next();
         List temp = mc.findMusicsByArtist(kw);
         ret.addAll(temp);
      }
      Collections.sort(ret, mComparator);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param  boolean case insensitive
   *  @param String search
   *  @param int matchmode = 0: match at the start; 1: match anywhere; 2: match at the end
   *  @return  List of Music objects found
   **************************************************************************************/
  public List findMusicsByArtist(boolean ignoreCase, String searchName, int matchMode) {
    // Same matching modes as findAlbums, but it returns tracks, filtered by track ID per level. A
    // null or empty term returns an empty list at once. For example, "son" in mode 2 matches the
    // artist "Jackson".
    List ret = new ArrayList();
    Set filter = new HashSet();
    if(searchName!=null && searchName.length()>0) {
      if(ignoreCase) searchName = searchName.toLowerCase();
      List l = getMusics();
      if(matchMode==1) {
          Iterator itr = l.iterator();
          while(itr.hasNext()) {
              Music m = (Music)itr.next();
              String artist = m.getArtist();
              if(artist==null) artist = "";
              if(ignoreCase) artist = artist.toLowerCase();
              if(artist.indexOf(searchName)>=0) {
                String mid = m.getId();
                if(!filter.contains(mid)) {
                   filter.add(mid);
                   ret.add(m);
                }
              }
          }
      }else if(matchMode==0) {
          Iterator itr = l.iterator();
          while(itr.hasNext()) {
              Music m = (Music)itr.next();
              String artist = m.getArtist();
              if(artist==null) artist = "";
              if(ignoreCase) artist = artist.toLowerCase();
              if(artist.startsWith(searchName)) {
                  String mid = m.getId();
                  if(!filter.contains(mid)) {
                     filter.add(mid);
                     ret.add(m);
                  }
              }
          }
      }else if(matchMode==2) {
          Iterator itr = l.iterator();
          while(itr.hasNext()) {
              Music m = (Music)itr.next();
              String artist = m.getArtist();
              if(artist==null) artist = "";
              if(ignoreCase) artist = artist.toLowerCase();
              if(artist.endsWith(searchName)) {
                  String mid = m.getId();
                  if(!filter.contains(mid)) {
                    filter.add(mid);
                    ret.add(m);
                  }
              }
          }
      }
      l.clear();
      l = getMusicCategories();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
          MusicCategory mc = (MusicCategory)itr.next();
          List temp = mc.findMusicsByArtist(ignoreCase, searchName, matchMode);
          ret.addAll(temp);
      }
      Collections.sort(ret, mComparator);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param String keyword for search (match anywhere; case-insensitive; by music.albumName)
   *  @return  List of Music objects found
   **************************************************************************************/
  public List findMusicsByAlbum(String keyword) {
    // Case-insensitive substring match on the album name, with a null name treated as "". Track
    // IDs are filtered per level, child results from the lowercased keyword are appended, and the
    // list is sorted.
    List ret = new ArrayList();
    Set filter = new HashSet();
    if(keyword!=null) {
      String kw = keyword.toLowerCase();
      List l = getMusics();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
        Music m = (Music)itr.next();
        String aName = m.getAlbumName();
        if(aName==null) aName = "";
        if(aName.toLowerCase().indexOf(kw)>=0) {
           String mid = m.getId();
           if(!filter.contains(mid)) {
             filter.add(mid);
             ret.add(m);
           }
        }
      }
      l.clear();
      l = getMusicCategories();
      itr = l.iterator();
      while(itr.hasNext()) {
        MusicCategory mc = (MusicCategory)itr.next();
        List temp = mc.findMusicsByAlbum(kw);
        ret.addAll(temp);
      }
      Collections.sort(ret, mComparator);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param  boolean case insensitive
   *  @param String search
   *  @param int matchmode = 0: match at the start; 1: match anywhere; 2: match at the end
   *  @return  List of Music objects found
   **************************************************************************************/
  public List findMusicsByAlbum(boolean ignoreCase, String searchName, int matchMode) {
    // Mode-based match on the album name that returns tracks. An empty term is not rejected here,
    // so it matches every track in every mode.
    List ret = new ArrayList();
    Set filter = new HashSet();
    if(searchName!=null) {
      if(ignoreCase) searchName = searchName.toLowerCase();
      List l = getMusics();
      if(matchMode==1) {
         Iterator itr = l.iterator();
         while(itr.hasNext()) {
             Music m = (Music)itr.next();
             String albumName = m.getAlbumName();
             if(albumName==null) albumName = "";
             if(ignoreCase) albumName = albumName.toLowerCase();
             if(albumName.indexOf(searchName)>=0) {
                String mid = m.getId();
                if(!filter.contains(mid)) {
                  filter.add(mid);
                  ret.add(m);
                }
             }
         }
      }else if(matchMode==0) {
         Iterator itr = l.iterator();
         while(itr.hasNext()) {
             Music m = (Music)itr.next();
             String albumName = m.getAlbumName();
             if(albumName==null) albumName = "";
             if(ignoreCase) albumName = albumName.toLowerCase();
             if(albumName.startsWith(searchName)) {
                 String mid = m.getId();
                 if(!filter.contains(mid)) {
                    filter.add(mid);
                    ret.add(m);
                 }
             }
         }
      }else if(matchMode==2) {
          Iterator itr = l.iterator();
          while(itr.hasNext()) {
              Music m = (Music)itr.next();
              String albumName = m.getAlbumName();
              if(albumName==null) albumName = "";
              if(ignoreCase) albumName = albumName.toLowerCase();
              if(albumName.endsWith(searchName)) {
                  String mid = m.getId();
                  if(!filter.contains(mid)) {
                     filter.add(mid);
                     ret.add(m);
                  }
              }
          }
      }
      l.clear();
      l = getMusicCategories();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
          MusicCategory mc = (MusicCategory)itr.next();
          List temp = mc.findMusicsByAlbum(ignoreCase, searchName, matchMode);
          ret.addAll(temp);
      }
      Collections.sort(ret, mComparator);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param String keyword for search (match anywhere; case-insensitive; by music.genre)
   *  @return  List of Music objects found
   **************************************************************************************/
  public List findMusicsByGenre(String keyword) {
    // Case-insensitive substring match on the genre, with a null genre treated as "". Track IDs
    // are filtered per level, child results from the lowercased keyword are appended, and the list
    // is sorted.
    List ret = new ArrayList();
    Set filter = new HashSet();
    if(keyword!=null) {
      String kw = keyword.toLowerCase();
      List l = getMusics();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
        Music m = (Music)itr.next();
        String genre = m.getGenre();
        if(genre==null) genre = "";
        if(genre.toLowerCase().indexOf(kw)>=0) {
          String mid = m.getId();
          if(!filter.contains(mid)) {
            filter.add(mid);
            ret.add(m);
          }
        }
      }
      l.clear();
      l = getMusicCategories();
      itr = l.iterator();
      while(itr.hasNext()) {
        MusicCategory mc = (MusicCategory)itr.next();
        List temp = mc.findMusicsByGenre(kw);
        ret.addAll(temp);
      }
      Collections.sort(ret, mComparator);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param  boolean case insensitive
   *  @param String search
   *  @param int matchmode = 0: match at the start; 1: match anywhere; 2: match at the end
   *  @return  List of Music objects found
   **************************************************************************************/
  public List findMusicsByGenre(boolean ignoreCase, String searchName, int matchMode) {
    // Mode-based match on the genre that returns tracks. A null term gives an empty list, while an
    // empty term matches every track.
    List ret = new ArrayList();
    Set filter = new HashSet();
    if(searchName!=null) {
      if(ignoreCase) searchName = searchName.toLowerCase();
      List l = getMusics();
      if(matchMode==1) {
        Iterator itr = l.iterator();
        while(itr.hasNext()) {
            Music m = (Music)itr.next();
            String genreName = m.getGenre();
            if(genreName==null) genreName = "";
            if(ignoreCase) genreName = genreName.toLowerCase();
            if(genreName.indexOf(searchName)>=0) {
               String mid = m.getId();
               if(!filter.contains(mid)) {
                  filter.add(mid);
                  ret.add(m);
               }
            }
        }
      }else if(matchMode==0) {
          Iterator itr = l.iterator();
          while(itr.hasNext()) {
              Music m = (Music)itr.next();
              String genreName = m.getGenre();
              if(genreName==null) genreName = "";
              if(ignoreCase) genreName = genreName.toLowerCase();
              if(genreName.startsWith(searchName)) {
                  String mid = m.getId();
                  if(!filter.contains(mid)) {
                     filter.add(mid);
                     ret.add(m);
                  }
              }
          }
      }else if(matchMode==2) {
          Iterator itr = l.iterator();
          while(itr.hasNext()) {
            Music m = (Music)itr.next();
            String genreName = m.getGenre();
            if(genreName==null) genreName = "";
            if(ignoreCase) genreName = genreName.toLowerCase();
            if(genreName.endsWith(searchName)) {
                String mid = m.getId();
                if(!filter.contains(mid)) {
                  filter.add(mid);
                  ret.add(m);
                }
            }
          }
      }
      l.clear();
      l = getMusicCategories();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
        MusicCategory mc = (MusicCategory)itr.next();
        List temp = mc.findMusicsByGenre(ignoreCase, searchName, matchMode);
        ret.addAll(temp);
      }
      Collections.sort(ret, mComparator);
    }
    return ret;
  }

  /**************************************************************************************
   *  @param  String musicID
   *  @return  Music object
   **************************************************************************************/
  public Music findMusicByID(String musicID) {
    // Looks in three places in turn: the registry, this container's direct tracks, then each child
    // folder depth-first. Scanning a level registers its tracks, so a later lookup for the same ID
    // can end at the registry check.
    if(musicID!=null) {
      Music music = server.getMusic(musicID);
      if(music!=null) return music;
      List l = getMusicFiles();
      Iterator itr = l.iterator();
      while(itr.hasNext()) {
        Music m = (Music)itr.next();
        String id = m.getId();
        if(id==null) id = "";
        if(id.equals(musicID)) {
           return m;
        }
      }
      l = getMusicFolders();
      itr = l.iterator();
      while(itr.hasNext()) {
         MusicCategory mc = (MusicCategory)itr.next();
         Music m = mc.findMusicByID(musicID);
         // A child's result counts only if its ID equals the requested one.
         if(m!=null && m.getId().equals(musicID)) {
            return m;
         }
      }
    }
    return null;
  }


  /**************************************************************************************
   *  @param  String musiccatogoryID
   *  @return  MusicCategory object
   **************************************************************************************/
  public MusicCategory findMusicCategoryByID(String musicCategoryID) {
    // Looks in the registry first. It then checks each child by name and, if that does not match,
    // searches the child's whole subtree before moving to the next sibling. So the first match
    // found is the leftmost in depth-first order. Each level it visits rebuilds and registers its
    // wrappers.
    if(musicCategoryID!=null) {
      MusicCategory musicCat = server.getMusicCategory(musicCategoryID);
      if(musicCat!=null) return musicCat;
      Iterator itr = getMusicFolders().iterator();
      while(itr.hasNext()) {
         MusicCategory mc = (MusicCategory)itr.next();
         if(mc!=null && mc.getName().equals(musicCategoryID)) {
           return mc;
         }
         MusicCategory found = mc.findMusicCategoryByID(musicCategoryID);
         if(found!=null) return found;
      }
    }
    return null;
  }

  /**
   * Returns only the direct children, the same as getMusicCategories.
   */
  public List getAllMusicCategories() {
    return getMusicFolders();
  }

  public boolean isWatchFolder() { return false;}
  public boolean isRootWatchFolder() { return false;}
  public boolean isShortcut() { return false;}
  public boolean isPlaylist() { return false;}
  /**
   * Categories from this class always report themselves as UPnP network folders, and the other
   * kind checks return false.
   */
  public boolean isUPnPAVFolder() { return true;}
  public boolean isNetworkFolder() { return true;}
  public boolean isWMC() {return _isWMC;}
  public boolean isiTunesSharing() { return false;}
  /**
   * Rebuilds and registers every child wrapper just to count them. At the top level the Album,
   * Artist and Genre views are left out of the count.
   */
  public int getCategoryCount() { return getMusicCategories().size(); }

 /**
  * Builds one new MusicWin for each Media, in the order getMedias returns, and registers each with
  * the server. The result is empty when there is no container.
  */
 private List getMusicFiles() {
    if(mediaCat==null) return new ArrayList();
    List l = mediaCat.getMedias();
    List ret = new ArrayList();
    int size = l.size();
    for(int i=0;i<size;i++) {
       MusicWin m=new MusicWin( (Media)l.get(i), true);
       ret.add(m);
       server.addMusic(m);
    }
    return ret;
 }

  /**
   * Wraps each sub-container with this category as its parent and registers it. Children of the
   * top level titled exactly "Album", "Artist" or "Genre" are left out. If anything throws, such
   * as when mediaCat is null, the trace is printed and the children collected so far are returned,
   * so the result may be empty.
   */
  private List getMusicFolders() {
    List ret = new ArrayList();
    try{

    List l = mediaCat.getMediaCategories();
    int size = l.size();
    for(int i=0;i<size;i++) {
        MusicCategoryUPnPAV mc = new MusicCategoryUPnPAV((MediaCategory)l.get(i), this, server);
        // Prints each child's ID to standard output on every listing.
        System.out.println( "MCat ID = "+mc.getName() );
        if(parentCat==null) {
            // at the top level the server's own Album/Artist/Genre views are skipped
            if("Album".equals(mc.getTitle()) || "Artist".equals(mc.getTitle()) || "Genre".equals(mc.getTitle())) continue;
            ret.add(mc);
            server.addMusicCategory(mc);
        }else {
            ret.add(mc);
            server.addMusicCategory(mc);
        }
    }

    }catch(Exception e) {
    System.out.println("######################");
    e.printStackTrace();
    System.out.println("######################");
    }

    return ret;
  }

  /***************************
   Class Loader
   ***************************/

  static Class logClass;
  /**
   * Resolves a class by name for the static logger. A ClassNotFoundException is rethrown as
   * NoClassDefFoundError, so the failure surfaces as an Error while the class is being
   * initialized.
   */
  static Class loadClass(String pClassName) {
     try { return Class.forName(pClassName); }
     catch(java.lang.ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage());}
  }

}
