/*
 * Loads a music library from a property-list style XML file into in-memory maps of tracks,
 * artists, albums, genres and playlists, and answers every lookup and search from those maps.
 * setup() clears the maps, records the file's modification time, starts a
 * MusicServeriTunesLibraryWorker on this instance, creates the main category and starts a WatchDog
 * on the same file. Nearly every query first calls refresh(), which re-reads the file through
 * streaming SAX handlers only when its modification time has changed and isSyncDone is true. Those
 * handlers feed setupMusic for each track and setupMusicCategory for each playlist. The other
 * methods scan the shared maps, drop duplicate track ids, sort or shuffle, and stamp list
 * positions onto the shared Music objects.
 */
package cyranex.music.win;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.Node;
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
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.myihome.util.WatchDog;
import cyranex.myihome.util.WatchDogListener;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;

/**
 * Implements the server contract over one library file. The getters that return maps hand out the
 * live fields, which refresh() clears and refills in place, so a caller holding one sees it
 * emptied and rebuilt on the next reload.
 */
public class MusicServeriTunes extends MusicServer implements WatchDogListener {
  static Log log = LogFactory.getLog(MusicServeriTunes.class);
  /**
   * Keyed by the UTF-8 URL-encoded artist name, or "--" for tracks with no Artist entry; the album
   * and genre maps below use the same scheme.
   */
  private HashMap artistHsmp;
  private HashMap albumHsmp;
  private HashMap genreHsmp;
  /**
   * Keyed by the trimmed text of each track's "Track ID" value, which is also the form playlist
   * entries use to look tracks up.
   */
  private HashMap musicHsmp;

  /**
   * Playlists keyed by their encoded name, or "master"; musicCategoryList keeps the same ids in
   * parse order, so getMusicCategories() returns playlists in file order.
   */
  private HashMap musicCategoryHsmp;
  private ArrayList musicCategoryList;
  /**
   * Fallback artist, album and genre name for tracks that lack those keys; setup() replaces it
   * with the localized "Title.Others" message.
   */
  private String others;
  /**
   * Charset used to re-decode localized message text in setup(); the constructor and setup() both
   * overwrite this initial value from the "Encode.Type" message.
   */
  private String encodeType;
  /**
   * Absolute path of the library XML file; it is both the file parsed by refresh() and the file
   * the watchdog watches.
   */
  String audiopath;
  private String[] supportExtension;

  /**
   * Path of the XML file that maps playlist names to a slide album; getSlides(String) reads it,
   * and it stays null until setMusicXML is called.
   */
  private String musicxml;
  private String photoalbumxml;

  // album name of default song music
  private String defaultAlbumID;

  /**
   * Created in setup(); getMusicCategory resolves "main" to it, so category lookups expect setup()
   * to have run first.
   */
  private MusicCategoryiTunes mainmusiccat;

  /**
   * Answers every external entity with an empty stream, so parsing never loads the DTD that the
   * file's DOCTYPE names.
   */
  EntityResolver resolver;
  /**
   * Modification time of the library file at the last load; refresh() re-parses only when the
   * file's current time differs from it.
   */
  private long ituneslastmodified;

  /**
   * Set from the chosen photo album's "interval" attribute in getSlides(); it stays 0 until that
   * succeeds.
   */
  private int slideInterval;
  /**
   * One list reused by both getSlides methods: each call clears and refills it, so every caller
   * receives the same object.
   */
  private ArrayList slides;

  /**
   * False while a load is pending; refresh() does nothing while it is false, so reloads never
   * overlap a load that has not finished.
   */
  boolean isSyncDone;
  private volatile WatchDog watchdog;
  /**
   * Loaded once in the constructor; it supplies the library path, the photo album XML path and the
   * theme.
   */
  private Config config;

  /**
   * Sets defaults, then loads the config before reading paths from it at the end, so the statement
   * order matters: the path lines depend on config being assigned.
   */
  public MusicServeriTunes() {
    slideInterval = 0;
    slides = new ArrayList();
    others = "Others";
    encodeType = "gb2312";
    artistHsmp = new HashMap();
    albumHsmp = new HashMap();
    genreHsmp = new HashMap();
    musicHsmp = new HashMap();
    musicCategoryHsmp = new HashMap();
    musicCategoryList = new ArrayList();
    isSyncDone = false;
    defaultAlbumID = "Cyranex Default";
    // A config failure is only logged here, and the constructor continues to the lines that read
    // config.
    try {
      config = ConfigLoader.getConfig();
    }
    catch(Exception e) {
      if (log.isErrorEnabled()) {
        log.error("[MusicServerWin_i()]", e);
      }
    }
    resolver = new EntityResolver(){
      public InputSource resolveEntity (String publicId, String systemId) {
        ByteArrayInputStream is = new ByteArrayInputStream("".getBytes());
        return new InputSource(is);
      }
    };
    // The library path always comes from the config's library file, made absolute.
    audiopath = config.getiTunesXMLFile().getAbsolutePath(); 
    photoalbumxml = config.getPhotoAlbumXML();
    setEncodeType(MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
  }

  /**
   * A previous live watchdog is interrupted and dropped before a new one is made, so repeated
   * setup() calls leave this instance with one watchdog reference.
   */
  public void runWatchdog() {

    if(watchdog != null && watchdog.isAlive()) {
      watchdog.interrupt();
      watchdog = null;
    }

    // The new watchdog observes the library file path and reports back to this object as its
    // listener.
    watchdog = new WatchDog(audiopath);
    watchdog.setDelay(5 * 1000);
    watchdog.setListener(this);
    watchdog.start();

  }

  /**
   * Interrupts the watchdog but keeps the reference; a later runWatchdog() replaces it.
   */
  public void stopWatchdog() {
    if(watchdog != null && watchdog.isAlive()) {
      watchdog.interrupt();
    }
  }

  /**
   * The path is trimmed, so a null argument throws NullPointerException.
   */
  public void setMusicXML(String musicxml) {
    this.musicxml = musicxml.trim();
  }

  /**
   * The trimmed argument is overwritten at once by the config's library path, so audiopath always
   * ends up as the configured file; the argument must still be non-null for trim().
   */
  public void setAudioPath(String audiopath) {
    this.audiopath = audiopath.trim();
    this.audiopath = config.getiTunesXMLFile().getAbsolutePath(); 
  }

  /**
   * Does nothing; the supported extensions come only through setSupportExtension.
   */
  public void setSupportExtensionXML(String supportExtensionPath) {
  }

  /**
   * Stores the array reference as given.
   */
  public void setSupportExtension(String[] exts) {
    supportExtension = exts;
  }

  /**
   * Does nothing; photoalbumxml keeps the value that the constructor read from config.
   */
  public void setPhotoAlbumXML(String photoalbumxml){
  }

  public void setPhotoXML(String photoxml) {
  }

  public void setEncodeType(String encodeType) {
    this.encodeType = encodeType;
  }

  /**
   * Does nothing; this server builds its content only from the library file.
   */
  public void composeXML(ArrayList medialist, HashMap catelist) {
  }

  /**
   * Uses File.isDirectory on audiopath, so a missing path also gives false.
   */
  protected boolean isDirectory() {
    File dir = new File(audiopath);
    if(!dir.isDirectory()) {
      return false;
    }
    return true;
  }

  public boolean isiTunes() {
    return true;
  }

  /**
   * Always false; this server keeps no history to read.
   */
  public boolean readHistory() {
    return false;
  }

  /**
   * Reload order: reset the sync flag, refresh the localized settings, empty all maps, remember
   * the file time, start the worker, create the main category, then start the watchdog.
   */
  public void setup() {
    isSyncDone = false;
    try {
      // The message text is turned back into bytes as ISO-8859-1 and decoded with encodeType,
      // which rebuilds multi-byte text held in a resource read as Latin-1. Any exception leaves
      // the earlier values, and is silently ignored.
      encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
      others = new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"), encodeType);
    }
    catch(Exception e) {
    }

    try {
      // The maps are emptied before the worker starts, so queries made while it runs see partial
      // or empty data.
      artistHsmp.clear();
      albumHsmp.clear();
      genreHsmp.clear();
      musicHsmp.clear();
      musicCategoryHsmp.clear();
      musicCategoryList.clear();
      // Recording the time here keeps refresh() from re-parsing the same file version that the
      // worker was started for.
      ituneslastmodified = new File(audiopath).lastModified();

      // Runs on its own thread, so setup() goes on to the main category and the watchdog without
      // waiting for it.
      new MusicServeriTunesLibraryWorker(this).start();
    }
    catch(Exception e) {
      if (log.isErrorEnabled()) {
        log.error("[setup()]", e);
      }
    }

    mainmusiccat = new MusicCategoryiTunes(this);
    runWatchdog();
  }

  /**
   * Synchronized so only one reload runs at a time. It returns at once when the file time is
   * unchanged or a load is still pending. Otherwise it empties every map and rebuilds them by
   * streaming the file. If the file vanishes, lastModified() gives 0, which differs from the
   * stored time, so the maps are cleared, the read fails and is logged, and the server is left
   * empty.
   */
  public synchronized void refresh() {
    long tmp = new File(audiopath).lastModified();
    if(ituneslastmodified == tmp || !isSyncDone) {
      return;
    }
    isSyncDone = false;
    // The new time is stored before parsing, so a file that fails to parse is not retried until it
    // changes again.
    ituneslastmodified = tmp;
    try {
      artistHsmp.clear();
      albumHsmp.clear();
      genreHsmp.clear();
      musicHsmp.clear();
      musicCategoryHsmp.clear();
      musicCategoryList.clear();
      try {
        String filepath = null;
        filepath = audiopath;
        SAXReader xmlReader = new SAXReader();
        xmlReader.setEntityResolver(resolver);
        // Fires for each track dict inside the top-level dict. The playlist handler is registered
        // from the track handler's onStart, so it exists only after at least one track has
        // started; a file without tracks builds no playlists.
        xmlReader.addHandler( "/plist/dict/dict/dict", new ElementHandler() {
          public void onStart(ElementPath path) {
            // Playlist dicts are handled as they close. Because this relies on tracks already
            // being in musicHsmp, playlists must come after tracks in the file.
            path.addHandler( "/plist/dict/array/dict", new ElementHandler() {
              public void onStart(ElementPath path) {
              }

              public void onEnd(ElementPath path) {
                Element catelement = path.getCurrent();
                setupMusicCategory(catelement);
                // Detaching each processed element keeps the document from holding the whole
                // library, so memory is bounded by the element being read.
                catelement.detach();
              }
            });
          }

          public void onEnd(ElementPath path) {
            Element medialement = path.getCurrent();
            setupMusic(medialement);
            // The track is detached after setupMusic has copied what it needs into a MusicWin.
            medialement.detach();
          }
        });
        // The handlers do all the work while the read runs; the returned document holds only what
        // was not detached.
        Document xmlDoc = xmlReader.read(filepath);
        // Drops the remaining tree so it can be collected.
        xmlDoc.clearContent();
        xmlDoc = null;
        isSyncDone = true;
      }
      catch(Exception ex) {
        // The flag is set on failure as well, so one bad file does not block all later reloads.
        isSyncDone = true;
        if (log.isErrorEnabled()) {
          log.error("[refresh()]", ex);
        }
      }
    }
    catch(Exception e) {
      if (log.isErrorEnabled()) {
        log.error("[refresh()]", e);
      }
    }
  }

  /**
   * Turns seconds into "HH:MM:SS". Example: 3725 gives 62 minutes and 5 seconds; 62 splits into 1
   * hour and 2 minutes, giving "01:02:05". Zero or negative input gives "00:00:00". The hour field
   * is filled only for 1 to 59 hours, so 60 hours or more leaves it as "00".
   */
  protected String formatDuration(long duration) {
    if(duration <= 0) {
      return "00:00:00";
    }
    String dur = "00:00:00";
    String hour = "00";
    String min = "00";
    String sec = "00";
    // Whole minutes; when they reach 60 they are split again into hours and minutes below.
    int tmp = (int)duration / 60;
    int secint = (int)duration % 60;
    if(tmp > 0 && tmp < 10) {
      min = new StringBuffer("0").append(tmp).toString();
    }
    else if(tmp >= 10 && tmp < 60) {
      min = new StringBuffer("").append(tmp).toString();
    }
    else if (tmp >= 60) {
      int hourint = tmp / 60;
      int minint = tmp % 60;
      if (hourint > 0 && hourint < 10) {
        hour = new StringBuffer("0").append(hourint).toString();
      } else if (hourint >= 10 && hourint < 60) {
        hour = new StringBuffer("").append(hourint).toString();
      }
      if (minint > 0 && minint < 10) {
        min = new StringBuffer("0").append(minint).toString();
      } else if (minint >= 10 && minint < 60) {
        min = new StringBuffer("").append(minint).toString();
      }
    }
    // Each field is zero-padded to two digits; a value of 0 keeps its "00" default.
    if(secint > 0 && secint < 10) {
      sec = new StringBuffer("0").append(secint).toString();
    }
    else if(secint >= 10 && secint < 60) {
      sec = new StringBuffer("").append(secint).toString();
    }
    dur = new StringBuffer(hour).append(":").append(min).append(":").append(sec).toString();
    return dur;
  }

  /**
   * Always returns the default-background marker; getSlides() compares against it.
   */
  protected String getBackground() {
    return "Cyranex Default";
  }

  public int getSlidesInterval() {
    return slideInterval;
  }

  /**
   * Returns the shared slides list: empty when the album XML file is missing, and null for the
   * no-slide marker. With getBackground() fixed to the default marker, it returns the cleared list
   * once the XML parses. The album lookup below runs only when a subclass overrides
   * getBackground().
   */
  public ArrayList getSlides() {
    slides.clear();
    File photoalbumxmlfile = new File(photoalbumxml);
    if (!photoalbumxmlfile.exists()) {
      return slides;
    }    
    try {
      SAXReader xmlReader = new SAXReader();
      Document doc = xmlReader.read(photoalbumxml);   
      String background = getBackground();
      if(background.equals("Cyranex Default")) {
        return slides;
      }
      else if(background.equals("CyranexNoneSlide")) {
        // Null means no slideshow at all, while an empty list means the default one.
        return null;
      }
      // Finds the album element whose name attribute equals the background. A missing album gives
      // a null node, and the NullPointerException on the next line is caught and logged.
      Node albumele = doc.selectSingleNode(new StringBuffer("//albums/album[@name='").append(background).append("']").toString());
      slideInterval = Integer.parseInt(albumele.valueOf("@interval"));    
      // Photo paths are appended in the category's sorted order.
      List photolist = PhotoServer.getInstance().getPhotoCategory(background).getSortedPhotos();
      if(photolist != null) {
        int countphoto = photolist.size();
        for(int i = 0; i < countphoto; i++) {
          Photo photo = (Photo)photolist.get(i);
          String photopath = photo.getPath();            
          slides.add(photopath);
        }
      }
    }
    catch(Exception e) {
      if (log.isErrorEnabled()) {
        log.error("[getSlides()]", e);
      }
    }
    return slides;
  }

  /**
   * Resolves a playlist's slide album from the "albumid" attribute of the matching media element
   * in musicxml; "main" is first mapped to the main category's name. A null catlog, an unreadable
   * file or a missing mapping gives the empty list. A null musicxml makes new File throw, which
   * the outer catch turns into the empty list.
   */
  public ArrayList getSlides(String catlog) {
    try {
      slides.clear();
      File musicxmlfile = new File(musicxml);
      String background = defaultAlbumID;
      if(catlog == null) {
        return slides;
      }
      if(catlog.equals("main")) {
        catlog = mainmusiccat.getName();
      }
      // When the mapping file does not exist, background stays defaultAlbumID, and the marker
      // check below returns the empty list.
      if (musicxmlfile.exists()) {
        try {
          SAXReader xmlReader = new SAXReader();
          Document doc = xmlReader.read(musicxmlfile);  
          // The name is placed inside a quoted XPath literal, so a name containing an apostrophe
          // makes the expression invalid; that is caught below and gives the empty list, as does a
          // missing node.
          Node music = doc.selectSingleNode(new StringBuffer("//media/media[@name='").append(catlog).append("']").toString());
          background =  music.valueOf("@albumid");

        }
        catch(Exception e) {
          if (log.isErrorEnabled()) {
            log.error("[getSlides(String playList)]", e);
          }
          return slides;
        }
      }
      try {
        if(background.equals("CyranexNoneSlide")) {
          return null;
        }
        else if(background.equals("Cyranex Default")) {
          return slides;
        }
        // An unknown album gives a null category and so an empty list rather than an error.
        PhotoCategory pc = PhotoServer.getInstance().getPhotoCategory(background);
        List photolist = null;
        if(pc != null) {
          photolist = pc.getSortedPhotos();
        }

        if(photolist != null) {
          int countphoto = photolist.size();
          for(int i = 0; i < countphoto; i++) {
            Photo photo = (Photo)photolist.get(i);
            String photopath = photo.getPath();
            slides.add(photopath);
          }
        }

      }
      catch(Exception e) {
        if (log.isErrorEnabled()) {
          log.error("[getSlides(String playList)]", e);
        }
        return slides;
      }
    }
    catch(Exception e) {
      if (log.isErrorEnabled()) {
        log.error("[getSlides(String playList)]", e);
      }
    }
    return slides;
  }

  /**
   * Falls back to "blue" when the config has no theme.
   */
  public String getTheme() {
    return (config.getTheme() == null) ? "blue" : config.getTheme();
  }

  /**
   * A name equal to "main" or to the main category's own name returns mainmusiccat; any other name
   * looks up the encoded playlist id and gives null when it is absent.
   */
  public MusicCategory getMusicCategory(String name) {
    refresh();
    if(name.equals("main") || name.equals(mainmusiccat.getName())) {
      return mainmusiccat;
    }
    else {
      return (MusicCategory)musicCategoryHsmp.get(name);
    }
  }

  /**
   * Delegates to the main category's own sorted sub-categories.
   */
  public List getAllMusicCategories() {
    MusicCategory top = getMusicCategory("main");
    return top.getSortedMusicCategories();
  }

  /**
   * Follows musicCategoryList, so the order is the file order. A playlist name that appears twice
   * is listed twice but maps to the later object.
   */
  public List getMusicCategories() {
    refresh();
    List catlist = new ArrayList();
    int size = musicCategoryList.size();
    for(int i = 0; i < size; i++) {
      catlist.add(musicCategoryHsmp.get(musicCategoryList.get(i)));
    }
    return catlist;
  }

  /**
   * Sorts a fresh list, so the shared order list is left unchanged.
   */
  public List getSortedMusicCategories() {
    List catlist = getMusicCategories();
    Collections.sort(catlist, new MusicCategoryComparator());
    return catlist;
  }

  /**
   * The add methods do nothing; content comes only from parsing the library file.
   */
  public void addMusic(Music m) {
  }

  public void addMusicCategory(MusicCategory mc) {
  }

  public void addAlbum(Album album) {
  }

  public void addArtist(Artist artist) {
  }

  public void addGenre(Genre genre) {
  }

  /**
   * The id must be the Track ID text exactly as stored.
   */
  public Music getMusic(String id) {
    refresh();
    return (Music)musicHsmp.get(id);
  }

  /**
   * Copies the values into a new list and stamps each track's position with setIndex. The Music
   * objects are shared, so each call overwrites the indices set by earlier calls; the HashMap's
   * order is unspecified.
   */
  public List getMusics() {
    refresh();
    List list = new ArrayList();
    Collection c = musicHsmp.values();
    Iterator itr = c.iterator();
    while(itr.hasNext()) {
      list.add(itr.next());
    }
    int size = list.size();
    for(int i = 0; i < size; i++) {
      ((Music)list.get(i)).setIndex(i);
    }
    return list;
  }

  public List getMasterMusics() {
    MusicCategory top = getMusicCategory("main");
    List master = top.getMusics();
    return master;
  }

  /**
   * The indices set by getMusics() are stamped again after sorting, so they match the sorted
   * positions.
   */
  public List getSortedMusics() {
    List list = getMusics();
    Collections.sort(list, new MusicComparator());
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Shuffles the copy, then re-stamps indices to match the random order.
   */
  public List getRandomMusics() {
    List list = getMusics();        
    Collections.shuffle(list);
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Matches on the encoded artist id, not the display name. For example, tracks by "AC/DC" carry
   * the id "AC%2FDC". A null id gives an empty list. The hsmp set records ids already added so
   * each track appears once.
   */
  public List getMusicsByArtist(String artistid) {
    refresh();
    List list = new ArrayList();
    HashMap hsmp = new HashMap();
    if(artistid != null) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String aid = m.getArtistID();
        if(aid.equals(artistid)) {
          if(!hsmp.containsKey(m.getId())) {
            hsmp.put(m.getId(), "");
            list.add(m);
          }                
        }
      }
    }
    Collections.sort(list, new MusicComparator());
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Unlike the artist and genre variants, the result is not sorted, so it keeps the map's
   * iteration order.
   */
  public List getMusicsByAlbum(String albumid) {
    refresh();
    List list = new ArrayList();
    HashMap hsmp = new HashMap();
    if(albumid != null) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String aid = m.getAlbumID();
        if(aid.equals(albumid)) {
          if(!hsmp.containsKey(m.getId())) {
            hsmp.put(m.getId(), "");
            list.add(m);
          }
        }
      }
    }
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  public List getMusicsByGenre(String genreid) {
    refresh();
    List list = new ArrayList();
    HashMap hsmp = new HashMap();
    if(genreid != null) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String gid = m.getGenreID();
        if(gid.equals(genreid)) {
          if(!hsmp.containsKey(m.getId())) {
            hsmp.put(m.getId(), "");
            list.add(m);
          }
        }
      }
    }
    Collections.sort(list, new MusicComparator());
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Case-insensitive substring match on either the track id or the title; for example, "love"
   * matches a title of "Lovesong".
   */
  public List findMusics(String searchstring) {
    refresh();
    List list = new ArrayList();
    HashMap hsmp = new HashMap();
    if(searchstring == null) {
      return list;
    }
    searchstring = searchstring.toLowerCase();
    Collection c = musicHsmp.values();
    Music m;
    Iterator itr = c.iterator();
    while (itr.hasNext()) {
      m = (Music)itr.next();
      String id = m.getId().toLowerCase();
      if(id.indexOf(searchstring) >= 0 || m.getTitle().toLowerCase().indexOf(searchstring) >= 0) {
        if(!hsmp.containsKey(m.getId())) {
          hsmp.put(m.getId(), "");
          list.add(m);
        }
      }
    }
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Each title is lowercased and searched for searchstring as it is passed in; null gives an empty
   * list.
   */
  public List findMusicsByTitle(String searchstring) {
    refresh();
    List list = new ArrayList();
    HashMap hsmp = new HashMap();
    if(searchstring == null) {
      return list;
    }
    Collection c = musicHsmp.values();
    Music m;
    Iterator itr = c.iterator();
    while (itr.hasNext()) {
      m = (Music)itr.next();
      String title = m.getTitle().toLowerCase();
      if(title.indexOf(searchstring) >= 0) {
        if(!hsmp.containsKey(m.getId())) {
          hsmp.put(m.getId(), "");
          list.add(m);
        }
      }
    }
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * match selects the test: 0 means starts with, 1 means contains, 2 means ends with; any other
   * value gives an empty list. With ignorecase, both sides are lowercased, so "Love" with match 0
   * finds "love me" and "LOVE".
   */
  public List findMusicsByTitle(boolean ignorecase, String searchstring, int match) {
    refresh();
    List list = new ArrayList();
    HashMap hsmp = new HashMap();
    if(searchstring == null) {
      return list;
    }

    if(ignorecase) {
      searchstring = searchstring.toLowerCase();
    }
    if(match == 1) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String title = m.getTitle();
        if(ignorecase) {
          title = title.toLowerCase();
        }
        if(title.indexOf(searchstring) >= 0) {
          if(!hsmp.containsKey(m.getId())) {
            hsmp.put(m.getId(), "");
            list.add(m);
          }
        }
      }
    }
    else if(match == 0) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String title = m.getTitle();
        if(ignorecase) {
          title = title.toLowerCase();
        }
        if(title.startsWith(searchstring)) {
          if(!hsmp.containsKey(m.getId())) {
            hsmp.put(m.getId(), "");
            list.add(m);
          }
        }
      }
    }
    else if(match == 2) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String title = m.getTitle();
        if(ignorecase) {
          title = title.toLowerCase();
        }
        if(title.endsWith(searchstring)) {
          if(!hsmp.containsKey(m.getId())) {
            hsmp.put(m.getId(), "");
            list.add(m);
          }
        }
      }
    }
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Case-insensitive substring match on the artist display name rather than on the encoded id.
   */
  public List findMusicsByArtist(String searchstring) {
    refresh();
    List list = new ArrayList();
    if(searchstring == null) {
      return list;
    }
    HashMap hsmp = new HashMap();
    String searchartist = searchstring.toLowerCase();
    Collection c = musicHsmp.values();
    Music m;
    Iterator itr = c.iterator();
    while (itr.hasNext()) {
      m = (Music)itr.next();
      String artist = m.getArtist().toLowerCase();
      if(artist.indexOf(searchartist) >= 0) {
        if(!hsmp.containsKey(m.getId())) {
          hsmp.put(m.getId(), "");
          list.add(m);
        }
      }
    }
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Same match codes as the title search; each matching track is added directly, with no id set.
   */
  public List findMusicsByArtist(boolean ignorecase, String searchstring, int match) {
    refresh();
    List list = new ArrayList();
    if(searchstring == null) {
      return list;
    }

    if(ignorecase) {
      searchstring = searchstring.toLowerCase();
    }
    if(match == 1) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String artist = m.getArtist();
        if(ignorecase) {
          artist = artist.toLowerCase();
        }
        if(artist.indexOf(searchstring) >= 0) {
          list.add(m);
        }
      }
    }
    else if(match == 0) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String artist = m.getArtist();
        if(ignorecase) {
          artist = artist.toLowerCase();
        }
        if(artist.startsWith(searchstring)) {
          list.add(m);
        }
      }
    }
    else if(match == 2) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String artist = m.getArtist();
        if(ignorecase) {
          artist = artist.toLowerCase();
        }
        if(artist.endsWith(searchstring)) {
          list.add(m);
        }
      }
    }
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Case-insensitive substring match on the album display name.
   */
  public List findMusicsByAlbum(String searchstring) {
    refresh();
    List list = new ArrayList();
    if(searchstring == null) {
      return list;
    }
    HashMap hsmp = new HashMap();
    String searchalbum = searchstring.toLowerCase();
    Collection c = musicHsmp.values();
    Music m;
    Iterator itr = c.iterator();
    while (itr.hasNext()) {
      m = (Music)itr.next();
      String album = m.getAlbumName().toLowerCase();
      if(album.indexOf(searchalbum) >= 0) {
        if(!hsmp.containsKey(m.getId())) {
          hsmp.put(m.getId(), "");
          list.add(m);
        }
      }
    }
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Same match codes: 0 means prefix, 1 means substring, 2 means suffix; other values give an
   * empty list.
   */
  public List findMusicsByAlbum(boolean ignorecase, String searchstring, int match) {
    refresh();
    List list = new ArrayList();
    if(searchstring == null) {
      return list;
    }

    if(ignorecase) {
      searchstring = searchstring.toLowerCase();
    }
    if(match == 1) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String album = m.getAlbumName();
        if(ignorecase) {
          album = album.toLowerCase();
        }
        if(album.indexOf(searchstring) >= 0) {
          list.add(m);
        }
      }
    }
    else if(match == 0) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String album = m.getAlbumName();
        if(ignorecase) {
          album = album.toLowerCase();
        }
        if(album.startsWith(searchstring)) {
          list.add(m);
        }
      }
    }
    else if(match == 2) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String album = m.getAlbumName();
        if(ignorecase) {
          album = album.toLowerCase();
        }
        if(album.endsWith(searchstring)) {
          list.add(m);
        }
      }
    }
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Case-insensitive substring match on the genre display name.
   */
  public List findMusicsByGenre(String searchstring) {
    refresh();
    List list = new ArrayList();
    if(searchstring == null) {
      return list;
    }
    HashMap hsmp = new HashMap();
    String searchgenre = searchstring.toLowerCase();
    Collection c = musicHsmp.values();
    Music m;
    Iterator itr = c.iterator();
    while (itr.hasNext()) {
      m = (Music)itr.next();
      String genre = m.getGenre().toLowerCase();
      if(genre.indexOf(searchgenre) >= 0) {
        if(!hsmp.containsKey(m.getId())) {
          hsmp.put(m.getId(), "");
          list.add(m);
        }
      }
    }
    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Same match codes as the other three-argument searches; the case handling follows ignorecase.
   */
  public List findMusicsByGenre(boolean ignorecase, String searchstring, int match) {
    refresh();
    List list = new ArrayList();
    if(searchstring == null) {
      return list;
    }

    if(ignorecase) {
      searchstring = searchstring.toLowerCase();
    }
    if(match == 1) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String genre = m.getGenre();
        if(ignorecase) {
          genre = genre.toLowerCase();
        }
        if(genre.indexOf(searchstring) >= 0) {
          list.add(m);
        }
      }
    }
    else if(match == 0) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String genre = m.getGenre();
        if(ignorecase) {
          genre = genre.toLowerCase();
        }
        if(genre.startsWith(searchstring)) {
          list.add(m);
        }
      }
    }
    else if(match == 2) {
      Collection c = musicHsmp.values();
      Music m;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        m = (Music)itr.next();
        String genre = m.getGenre();
        if(ignorecase) {
          genre = genre.toLowerCase();
        }
        if(genre.endsWith(searchstring)) {
          list.add(m);
        }
      }
    }

    int size = list.size();
    for(int j = 0; j < size; j++) {
      ((Music)list.get(j)).setIndex(j);
    }
    return list;
  }

  /**
   * Null when the id is absent; ids are the encoded artist names used as map keys.
   */
  public Artist getArtist(String id) {
    refresh();
    if (artistHsmp.containsKey(id)) {
      return (Artist)artistHsmp.get(id);
    }
    else {
      return null;
    }
  }

  /**
   * Returns the live map, which the next reload clears and refills.
   */
  public Map getArtists() {
    refresh();
    return artistHsmp;
  }

  public Album getAlbum(String id) {
    refresh();
    if (albumHsmp.containsKey(id)) {
      return (Album)albumHsmp.get(id);
    }
    else {
      return null;
    }
  }

  public Map getAlbums() {
    refresh();
    return albumHsmp;
  }

  /**
   * Builds a sorted snapshot list, so sorting leaves the map alone.
   */
  public List getSortedAlbums() {
    refresh();
    ArrayList albumlist = new ArrayList();
    Iterator iterator = albumHsmp.keySet().iterator();
    while (iterator.hasNext()) {
      albumlist.add((Album)albumHsmp.get(iterator.next()));
    }
    Collections.sort(albumlist, new AlbumComparator());
    return albumlist;
  }

  public Genre getGenre(String id) {
    refresh();
    return (Genre)genreHsmp.get(id);
  }

  public Map getGenres() {
    refresh();
    return genreHsmp;
  }

  public List getSortedGenres() {
    refresh();
    ArrayList genrelist = new ArrayList();
    Iterator iterator = genreHsmp.keySet().iterator();
    while (iterator.hasNext()) {
      genrelist.add((Genre)genreHsmp.get(iterator.next()));
    }
    Collections.sort(genrelist, new GenreComparator());
    return genrelist;
  }

  public List getSortedArtists() {
    refresh();
    ArrayList artistlist = new ArrayList();
    Iterator iterator = artistHsmp.keySet().iterator();
    while (iterator.hasNext()) {
      artistlist.add((Artist)artistHsmp.get(iterator.next()));
    }
    Collections.sort(artistlist, new ArtistComparator());
    return artistlist;
  }

  public void setAudioPathList(ArrayList musicpathlist) {
  }

  public void refreshWF() {
  }

  public void refreshWF(boolean wf) {

  }

  /**
   * Both flag getters return the same field.
   */
  public boolean isSyncDone() {
    return isSyncDone;
  }

  public boolean isiTunesSyncDone() {
    return isSyncDone;
  }

  /**
   * Case-sensitive substring match on album names. An empty string matches every album, because
   * indexOf("") is 0.
   */
  public List findAlbums(String searchstring) {
    refresh();
    ArrayList albumlist = new ArrayList();
    if(searchstring == null) {
      return albumlist;
    }
    Collection c = albumHsmp.values();
    Album a;
    Iterator itr = c.iterator();
    while (itr.hasNext()) {
      a = (Album)itr.next();
      String albumname = a.getName();
      if(!(albumname.indexOf(searchstring) < 0)) {
        albumlist.add(a);
      }
    }
    Collections.sort(albumlist, new AlbumComparator());
    return albumlist;
  }

  /**
   * Unlike the one-argument form, this does not call refresh(), so it searches the maps as last
   * loaded, and an empty search string gives an empty list.
   */
  public List findAlbums(boolean ignorecase, String searchstring, int match) {
    List albumlist = new ArrayList();
    if(searchstring == null || searchstring.length() <= 0) {
      return albumlist;
    }

    if(ignorecase) {
      searchstring = searchstring.toLowerCase();
    }
    if(match == 1) {
      Collection c = albumHsmp.values();
      Album a;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        a = (Album)itr.next();
        String albumname = a.getName();
        if(ignorecase) {
          albumname = albumname.toLowerCase();
        }
        if(!(albumname.indexOf(searchstring) < 0)) {
          albumlist.add(a);
        }
      }
    }
    else if(match == 0) {
      Collection c = albumHsmp.values();
      Album a;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        a = (Album)itr.next();
        String albumname = a.getName();
        if(ignorecase) {
          albumname = albumname.toLowerCase();
        }
        if(albumname.startsWith(searchstring)) {
          albumlist.add(a);
        }
      }
    }
    else if(match == 2) {
      Collection c = albumHsmp.values();
      Album a;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        a = (Album)itr.next();
        String albumname = a.getName();
        if(ignorecase) {
          albumname = albumname.toLowerCase();
        }
        if(albumname.endsWith(searchstring)) {
          albumlist.add(a);
        }
      }
    }

    Collections.sort(albumlist, new AlbumComparator());
    return albumlist;
  }

  /**
   * Case-sensitive substring match on genre names; the result is sorted with GenreComparator.
   */
  public List findGenres(String searchstring) {
    refresh();
    ArrayList genrelist = new ArrayList();
    if(searchstring == null) {
      return genrelist;
    }

    Collection c = genreHsmp.values();
    Genre g;
    Iterator itr = c.iterator();
    while (itr.hasNext()) {
      g = (Genre)itr.next();
      String genrename = g.getName();
      if(!(genrename.indexOf(searchstring) < 0)) {
        genrelist.add(g);
      }
    }

    Collections.sort(genrelist, new GenreComparator());
    return genrelist;
  }

  /**
   * Skips refresh() and rejects an empty search string, following the same match codes.
   */
  public List findGenres(boolean ignorecase, String searchstring, int match) {
    List genrelist = new ArrayList();
    if(searchstring == null || searchstring.length() <= 0) {
      return genrelist;
    }

    if(ignorecase) {
      searchstring = searchstring.toLowerCase();
    }
    if(match == 1) {
      Collection c = genreHsmp.values();
      Genre g;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        g = (Genre)itr.next();
        String genrename = g.getName();
        if(ignorecase) {
          genrename = genrename.toLowerCase();
        }
        if(!(genrename.indexOf(searchstring) < 0)) {
          genrelist.add(g);
        }
      }
    }
    else if(match == 0) {
      Collection c = genreHsmp.values();
      Genre g;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        g = (Genre)itr.next();
        String genrename = g.getName();
        if(ignorecase) {
          genrename = genrename.toLowerCase();
        }
        if(genrename.startsWith(searchstring)) {
          genrelist.add(g);
        }
      }
    }
    else if(match == 2) {
      Collection c = genreHsmp.values();
      Genre g;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        g = (Genre)itr.next();
        String genrename = g.getName();
        if(ignorecase) {
          genrename = genrename.toLowerCase();
        }
        if(genrename.endsWith(searchstring)) {
          genrelist.add(g);
        }
      }
    }

    Collections.sort(genrelist, new GenreComparator());
    return genrelist;
  }

  /**
   * Case-sensitive substring match on artist names; the result is sorted with ArtistComparator.
   */
  public List findArtists(String searchstring) {
    refresh();
    ArrayList artistlist = new ArrayList();
    if(searchstring == null) {
      return artistlist;
    }

    Collection c = artistHsmp.values();
    Artist a;
    Iterator itr = c.iterator();
    while (itr.hasNext()) {
      a = (Artist)itr.next();
      String artistname = a.getName();
      if(!(artistname.indexOf(searchstring) < 0)) {
        artistlist.add(a);
      }
    }

    Collections.sort(artistlist, new ArtistComparator());
    return artistlist;

  }

  /**
   * Skips refresh() and rejects an empty search string, following the same match codes.
   */
  public List findArtists(boolean ignorecase, String searchstring, int match) {
    ArrayList artistlist = new ArrayList();
    if(searchstring == null || searchstring.length() <= 0) {
      return artistlist;
    }

    if(ignorecase) {
      searchstring = searchstring.toLowerCase();
    }
    if(match == 1) {
      Collection c = artistHsmp.values();
      Artist a;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        a = (Artist)itr.next();
        String artistname = a.getName();
        if(ignorecase) {
          artistname = artistname.toLowerCase();
        }
        if(!(artistname.indexOf(searchstring) < 0)) {
          artistlist.add(a);
        }
      }
    }
    else if(match == 0) {
      Collection c = artistHsmp.values();
      Artist a;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        a = (Artist)itr.next();
        String artistname = a.getName();
        if(ignorecase) {
          artistname = artistname.toLowerCase();
        }
        if(artistname.startsWith(searchstring)) {
          artistlist.add(a);
        }
      }
    }
    else if(match == 2) {
      Collection c = artistHsmp.values();
      Artist a;
      Iterator itr = c.iterator();
      while (itr.hasNext()) {
        a = (Artist)itr.next();
        String artistname = a.getName();
        if(ignorecase) {
          artistname = artistname.toLowerCase();
        }
        if(artistname.endsWith(searchstring)) {
          artistlist.add(a);
        }
      }
    }

    Collections.sort(artistlist, new ArtistComparator());
    return artistlist;
  }

  /**
   * Reads a track dict as alternating key and value children: on a known key, ++i steps to its
   * value. Artist, album and genre default to the fallback name with id "--". The track is always
   * stored in musicHsmp, but tracks with an empty or http location are not added to artist, album
   * or genre groups. Any exception prints its trace, and the track is not stored.
   */
  final void setupMusic(Element medialement) {
    try {
      List list = medialement.elements();
      int length = list.size();
      HashMap hsmp = new HashMap();
      String id = null;
      String artistname = others;
      String artistid = "--";

      String albumname = others;
      String albumid = "--";

      String genrename = others;
      String genreid = "--";
      boolean shortcut = false;
      for(int i = 0; i < length; i++) {
        Element tmp = (Element)(list.get(i));
        String key = tmp.getTextTrim();
        if(key.equals("Track ID")) {
          // The Track ID text becomes both the map key and the track's "name" attribute.
          id = ((Element)(list.get(++i))).getTextTrim();
          hsmp.put("name", id);
        }
        else if(key.equals("Artist")) {          
          artistname = ((Element)(list.get(++i))).getTextTrim();
          try {
            // The id is the URL-encoded name: for example, "Rock & Roll" becomes "Rock+%26+Roll".
            // An encoding failure leaves the id as "--".
            artistid = URLEncoder.encode(artistname, "UTF-8");
          }
          catch(Exception e) {
          }          
        }
        else if(key.equals("Album")) {
          albumname = ((Element)(list.get(++i))).getTextTrim();
          try {
            albumid = URLEncoder.encode(albumname, "UTF-8");
          }
          catch(Exception e) {
          }
        }
        else if(key.equals("Genre")) {          
          genrename = ((Element)(list.get(++i))).getTextTrim();
          try {
            genreid = URLEncoder.encode(genrename, "UTF-8");
          }
          catch(Exception e) {
          }
        }
        else if(key.equals("Total Time")) {
          // The value is in milliseconds, so 245000 becomes 245 seconds and then "00:04:05".
          long duration = Long.parseLong(((Element)(list.get(++i))).getTextTrim());
          String timestr = formatDuration(duration / 1000);
          hsmp.put("duration", timestr);
        }  
        else if(key.equals("Location")) {
          String location = ((Element)(list.get(++i))).getTextTrim();
          // An empty location stops the loop, so keys after it in the dict are never read for this
          // track.
          if(location.length() <= 0) {
            shortcut = true;//needn't this music
            break;
          }
          // A non-empty location shorter than 16 characters throws here, and the outer catch drops
          // the track.
          String filename = location.substring(16);
          // A stream URL becomes a radio entry whose path and absolute path are the URL itself,
          // with extension "pls"; setting shortcut keeps it out of the groupings.
          if(location.startsWith("http://")) {
            shortcut = true;//needn't this music
            hsmp.put("isshortcut", "false");
            hsmp.put("isradio", "true");
            hsmp.put("path", location);
            hsmp.put("absolutepath", location);
            hsmp.put("extension", "pls");
          }
          else {
            hsmp.put("isshortcut", "true");

            int ilocation = -1;
            StringBuffer sbpath = new StringBuffer();
            // The location is split on '/', '\\' and ':' and rebuilt from the tokens after the
            // first folder token searched below. For example, tokens [..., <that folder>, "Music",
            // "A", "b.mp3"] give "/Music/A/b.mp3" and the path "music/Music/A/b.mp3".
            StringTokenizer stok = new StringTokenizer(location, "/\\:");     
            List toklist = new ArrayList();
            while(stok.hasMoreTokens()) {
              toklist.add(stok.nextToken());
            }

            // When the folder is absent, indexOf gives -1, so ilocation is 0 and the whole
            // location is kept.
            ilocation = toklist.indexOf("iTunes") + 1;

            if (ilocation > 0) {
              for(int j = ilocation; j < toklist.size(); j++) {
                sbpath.append("/").append(toklist.get(j));
              }
              location = sbpath.toString();
            }
            hsmp.put("isradio", "false");
            hsmp.put("path", new StringBuffer("music").append(location).toString());
            String absolutepath = filename;
            try {
              // Percent escapes are decoded as UTF-8 for the local file path; if decoding fails,
              // the still-encoded filename is kept.
              absolutepath = decode(filename, "UTF-8");
            }
            catch(Exception e) {
            }
            hsmp.put("absolutepath", absolutepath);
            // Takes the text after the last dot, or the whole filename when there is none; a
            // trailing slash is then removed.
            String ext = filename.substring(filename.lastIndexOf(".") + 1);
            if(ext.endsWith("/")) {
              hsmp.put("extension", ext.substring(0, ext.length() - 1));
            }
            else {
              hsmp.put("extension", ext);
            }
          }
        }
        else if(key.equals("Name")) {
          hsmp.put("title", ((Element)(list.get(++i))).getTextTrim());
        }
        else if(key.equals("Track Number")) {
          hsmp.put("track", ((Element)(list.get(++i))).getTextTrim());
        }
        else if(key.equals("Bit Rate")) {
          hsmp.put("bitrate", ((Element)(list.get(++i))).getTextTrim());
        }
        else if(key.equals("Comments")) {
          hsmp.put("description", ((Element)(list.get(++i))).getTextTrim());
        }
        else if(key.equals("Year")) {
          hsmp.put("year", ((Element)(list.get(++i))).getTextTrim());
        }
      }
      hsmp.put("artistName", artistname);
      hsmp.put("artist", artistid);

      hsmp.put("albumname", albumname);
      hsmp.put("albumid", albumid);

      hsmp.put("genre", genrename);
      hsmp.put("genreid", genreid);

      MusicWin m = new MusicWin(hsmp, this);

      // A track with no Track ID is stored under the null key, which HashMap allows.
      musicHsmp.put(id, m);
      if (shortcut) {
        return;
      }
      // The first track of an artist creates the ArtistWin, and later tracks are added to it;
      // albums and genres below follow the same rule.
      if(artistHsmp.get(artistid) == null) {
        Artist artist = new ArtistWin(artistid, artistname, this);
        artist.addMusic(m, true);
        artistHsmp.put(artistid, artist);
      }
      else {
        ((Artist)(artistHsmp.get(artistid))).addMusic(m, true);           
      }

      if(albumHsmp.get(albumid) == null) {
        Album album = new AlbumWin(albumid, albumname, this);
        album.addMusic(m, true);
        albumHsmp.put(albumid, album);
      }
      else {
        ((Album)(albumHsmp.get(albumid))).addMusic(m, true);           
      }

      if(genreHsmp.get(genreid) == null) {
        Genre genre = new GenreWin(genreid, genrename, this);
        genre.addMusic(m, true);
        genreHsmp.put(genreid, genre);
      }
      else {
        ((Genre)(genreHsmp.get(genreid))).addMusic(m, true);           
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds a playlist from a dict: "Name" sets the title and the encoded id, and "Master" forces
   * the id to "master", though a Name that follows it overrides that again. Dicts without a
   * "Playlist Items" key are skipped. Only member ids already in musicHsmp are kept, so tracks
   * must be loaded first.
   */
  final void setupMusicCategory(Element catelement) {
    try {
      List list = catelement.elements();
      int length = list.size();
      boolean catemusic = false;
      String id = null;
      String title = null;
      for(int i = 0; i < length; i++) {
        Element tmp = (Element)(list.get(i));
        String key = tmp.getTextTrim();
        if(key.equals("Name")) {
          title = ((Element)(list.get(++i))).getTextTrim();
          try {
            id = URLEncoder.encode(title, "UTF-8");
          }
          catch(Exception e) {
          }          
        }
        else if(key.equals("Playlist Items")){
          catemusic = true;
        }
        else if(key.equals("Master")) {
          id = "master";
        }        
      }
      if(catemusic) {
        HashMap hsmp = new HashMap();
        hsmp.put("title", title);
        hsmp.put("name", id);
        ArrayList musicidlist = new ArrayList();
        // Member track ids are the integer elements inside the items array.
        List mlist = catelement.selectNodes("array/dict/integer");              
        int mlistsize = mlist.size();
        for(int j = 0; j < mlistsize; j++) {
          String mid = ((Element)(mlist.get(j))).getTextTrim();
          Music m = (Music)musicHsmp.get(mid);
          if(m != null) {
            musicidlist.add(mid);
          }
        }
        hsmp.put("musics", musicidlist);
        MusicCategoryiTunes mc = new MusicCategoryiTunes(hsmp, this);
        // The id is added to the order list each time, while the map keeps only the last playlist
        // with that id.
        musicCategoryList.add(id);
        musicCategoryHsmp.put(id, mc);
      }
    }
    catch(Exception e) {
      if (log.isErrorEnabled()) {
        log.error("[setupMusicCategory(Element catelement)]", e);
      }
    }
  }

  /**
   * Percent-decodes a string like URLDecoder, but it has no case for '+', so plus signs stay as
   * they are. Consecutive %XX groups are collected into one byte array and decoded together, so
   * multi-byte characters come out whole: "%C3%A9" becomes "é" in UTF-8. When no '%' occurs, the
   * original string is returned.
   */
  private static String decode(String s, String enc)throws UnsupportedEncodingException {
    boolean needToChange = false;
    StringBuffer sb = new StringBuffer();
    int numChars = s.length();
    int i = 0;

    if (enc.length() == 0) {
      throw new UnsupportedEncodingException("URLDecoder: empty string enc parameter");
    }

    while (i < numChars) {
      char c = s.charAt(i);
      switch (c) {
      case '%':
        try {
          // The buffer holds the most %XX triples that the remaining characters can contain.
          byte[] bytes = new byte[(numChars-i)/3]; 
          int pos = 0;

          // A triple is consumed only while two characters still follow the '%'.
          while (((i + 2) < numChars) && (c=='%')) {
            bytes[pos++]=
              (byte)Integer.parseInt(s.substring(i+1,i+3),16); 
            i+= 3;
            if (i < numChars) {
              c = s.charAt(i);
            }
          }

          // A '%' with fewer than two characters after it, as at the end of "a%2", throws
          // IllegalArgumentException; the caller in setupMusic catches it and keeps the raw text.
          if ((i < numChars) && (c=='%')) {
            throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
          }

          sb.append(new String(bytes, 0, pos, enc));
        }
        catch (NumberFormatException e) {
          // Non-hex digits after '%' become IllegalArgumentException, which setupMusic likewise
          // catches.
          throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - " + e.getMessage());
        }
        needToChange = true;
        break;

      default:
        sb.append(c);
        i++;
        break;
      }
    }

    return (needToChange ? sb.toString() : s);
  }
}
