/*
 * Builds an in-memory photo and album catalog from the photo library's AlbumData.xml plist and
 * serves it through the PhotoServer API. setup finds the library through the preferences plist,
 * then streams the album file with dom4j. Photo entries go to setupPhoto and album entries go to
 * setupPhotoCategory, which fill the shared maps of photos, albums and per-album background music
 * or playlists. Most public lookups first call refresh, which reruns setup whenever the album
 * file's modification time changes. Album trees hang from one root category kept across rebuilds,
 * and paths and sizes are plain setters whose values later calls read.
 */
package cyranex.photo.mac;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import cyranex.music.Music;
import cyranex.music.MusicServer;
import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.photo.Converter;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoServer;

/**
 * Mac photoserver - simple photoserver for Mac
 */
public class PhotoServerMac extends PhotoServer {
  /**
   * Shared by all instances and loaded from the "ihome" bundle on first use by getResourceBundle.
   */
  private static ResourceBundle bundle = null;
  /**
   * Stays 0 unless tidyPhotoFolders catches an exception, which sets it to 1001.
   */
  private int ERROR_CODE = 0;
  /**
   * Maps album id to a background-music value. The value is "" for none, "mute", a playmusic URL,
   * an encoded default-music path, or a raw "songpath=" value when no library track matched at
   * parse time.
   */
  private HashMap albumBackground = new HashMap();
  /**
   * Maps album id to a URL-encoded playlist name; an entry here makes getBackgroundMusic return
   * null and getPlayList return the name.
   */
  private HashMap albumBackgroundPlaylist = new HashMap();
  private EntityResolver resolver;
  private String defaultFrame;
  private String defaultMusicPath = "";
  private String encodeType = "UTF-8";
  private String iphotolibrarypath = System.getProperty("user.home") + "/Pictures/iPhoto Library/";
  /**
   * setup rewrites this from the preferences plist, and refresh compares this file's modification
   * time.
   */
  private String iphotoalbumdataxml = System.getProperty("user.home") + "/Pictures/iPhoto Library/AlbumData.xml";
  private String photopath;
  private String photoalbumxml = System.getProperty("user.home") + "/Library/myiHome/album.xml";
  private String photoxml = System.getProperty("user.home") + "/Library/myiHome/photo.xml";
  private String photodest = System.getProperty("user.home") + "/Library/myiHome";
  private String exportpath = System.getProperty("user.home") + "/Library/myiHome/export";
  private String thumbpath = System.getProperty("user.home") + "/Library/myiHome/thumb";
  /**
   * Listing of the built-in music folder, taken on the first built-in playlist and reused for
   * later albums.
   */
  private File[] defaultmusicfiles;
  //* default highest resolution
  private int origMaxWidth = 720;
  private int origMaxHeight = 480;
  private int origQuality = 80;
  //* default thumb size
  private int thumbMaxWidth = 63;
  private int thumbMaxHeight = 42;
  private int thumbQuality = 80;
  /**
   * Modification time of the album file when setup last ran; it is 0 if the file was missing, as
   * File.lastModified returns.
   */
  private long iphotolastmodified;
  List supportExtension = new ArrayList();
  //* supported language in show photo caption
  List langlist = new ArrayList();
  /**
   * Maps a thumbnail base name to its PhotoMac, so photos sharing a base name overwrite each
   * other.
   */
  public HashMap photoHsmp = new HashMap();
  public HashMap photoCategoryHsmp = new HashMap();
  /**
   * Ids of top-level albums in file order; getPhotoCategories reads albums through this list.
   */
  private ArrayList photoCategoryList = new ArrayList();
  private Converter pserver = Converter.getInstance();
  /**
   * Root category, created on the first setup and kept across rebuilds; "main" and "syabasmaster"
   * both resolve to it.
   */
  private PhotoCategoryMac mainphotocat;
  /**
   * Snapshot of the music library, taken at the start of each parse and used to match SongPath
   * values.
   */
  private List musiclist;

  public PhotoServerMac() {
    // Encode.Type is read from the bundle; if it is absent, getString yields its placeholder text,
    // not null.
    setEncodeType(getString("Encode.Type"));
    resolver = new EntityResolver() {
      // avoid communicating with the internet for the dtd
      public InputSource resolveEntity(String publicId, String systemId) {
        ByteArrayInputStream s = new ByteArrayInputStream("".getBytes());
        return new InputSource(s);
      }
    };
  }

  public String getNewPhotoID() {
    return null;
  }

  public String getCachedPhotoID(String str) {
    return null;
  }

  public void addCachedPhoto(Photo p) {
  }

  public void addPhotoCategory(PhotoCategory cat) {
  }

  public void initCachedPhoto() {
  }

  public synchronized boolean saveCachedPhoto(List al) {
    return true;
  }

  public synchronized boolean saveCachedPhoto() {
    return true;
  }

  public PhotoCategory getCachedPhotoCategory(String str) {
    return null;
  }

  public void setDefaultMusicPath(String path) {
    defaultMusicPath = path;
  }

  public String getDefaultMusicPath() {
    return defaultMusicPath;
  }

  public void setDefaultFrame(String defaultFrame) {
    this.defaultFrame = defaultFrame.trim();
  }

  public void setPhotoPath(String photopath) {
    this.photopath = photopath.trim();
  }

  public void setPhotoAlbumXML(String photoalbumxml) {
    this.photoalbumxml = photoalbumxml.trim();
  }

  public void setIphotoAlbumDataXML(String iphotoalbumdataxml) {
  }

  public void setPhotoXML(String photoxml) {
    this.photoxml = photoxml.trim();
  }

  public void setPhotoDest(String photodest) {
    this.photodest = photodest.trim();
  }

  public String getExportPath() {
    return exportpath;
  }

  public void setExportPath(String exportpath) {
    this.exportpath = exportpath.trim();
  }

  public String getThumbPath() {
    return thumbpath;
  }

  public void setThumbPath(String thumbpath) {
    this.thumbpath = thumbpath.trim();
  }

  public void setSupportExtension(List supportExtension) {
    this.supportExtension = supportExtension;
  }

  public void setLanguage(List langlist) {
    this.langlist = langlist;
  }

  public void setOrigMaxWidth(int origMaxWidth) {
    // The comparison runs before the new value is stored. When the value differs, plain files in
    // the export folder are deleted and subfolders are kept; listFiles returns null for a missing
    // folder, so nothing is removed then. Example: 720 to 800 clears the folder, 720 to 720 leaves
    // it.
    if (origMaxWidth != this.origMaxWidth) {
      File excort = new File(exportpath);
      File file[] = excort.listFiles();
      int i, n;
      if (file != null) {
        n = file.length;
        for (i = 0; i < n; i += 1) {
          if (file[i].isFile()) {
            file[i].delete();
          }
        }
      }
    }
    this.origMaxWidth = origMaxWidth;
  }

  public int getOrigMaxWidth() {
    return origMaxWidth;
  }

  public void setOrigMaxHeight(int origMaxHeight) {
    // Same clearing rule as setOrigMaxWidth, keyed on the height.
    if (origMaxHeight != this.origMaxHeight) {
      File excort = new File(exportpath);
      File file[] = excort.listFiles();
      int i, n;
      if (file != null) {
        n = file.length;
        for (i = 0; i < n; i += 1) {
          if (file[i].isFile()) {
            file[i].delete();
          }
        }
      }
    }
    this.origMaxHeight = origMaxHeight;
  }

  public int getOrigMaxHeight() {
    return origMaxHeight;
  }

  public void setOrigQuality(int origQuality) {
    this.origQuality = origQuality;
  }

  public void setThumbMaxWidth(int thumbMaxWidth) {
    this.thumbMaxWidth = thumbMaxWidth;
  }

  public void setThumbMaxHeight(int thumbMaxHeight) {
    this.thumbMaxHeight = thumbMaxHeight;
  }

  public void setThumbQuality(int thumbQuality) {
    this.thumbQuality = thumbQuality;
  }

  public void setEncodeType(String encodeType) {
    this.encodeType = encodeType;
  }

  public void setErrorCode(int errorCode) {
    this.ERROR_CODE = errorCode;
  }

  public int getErrorCode() {
    return ERROR_CODE;
  }

  /**
   * A failed mkdir returns false without throwing, and the method still returns true; only an
   * exception sets ERROR_CODE to 1001 and returns false.
   */
  public boolean tidyPhotoFolders() {
    try {
      //* create the folder if not exist
      File tmpphoto = new File(photodest);
      File tmpexport = new File(exportpath);
      File tmpthumb = new File(thumbpath);
      File tmpphotoorig = new File(photodest + "/photo");
      File tmpphotothumb = new File(thumbpath + "/photo");
      // if the directory does not exist, create it
      if (!tmpphoto.exists()) tmpphoto.mkdir();
      if (!tmpexport.exists()) tmpexport.mkdir();
      if (!tmpthumb.exists()) tmpthumb.mkdir();
      if (!tmpphotoorig.exists()) tmpphotoorig.mkdir();
      if (!tmpphotothumb.exists()) tmpphotothumb.mkdir();
      return true;
    } catch (Exception e) {
      ERROR_CODE = 1001;
      return false;
    }
  }

  public void convertPhoto(String phototmp, String thumbtemp) {
    // Only the original-size limits are handed to the shared Converter before resize; any
    // exception is swallowed, so callers get no signal.
    try {
      pserver.setOrigMaxWidth(origMaxWidth);
      pserver.setOrigMaxHeight(origMaxHeight);
      pserver.resize(phototmp, thumbtemp);
    } catch (Exception e) {}

  }

  /**
   * Unlike getPhotos, this reads the map as it stands without calling refresh.
   */
  public List getAllPhotos() {
    List v = new ArrayList();
    for (Iterator it = photoHsmp.values().iterator(); it.hasNext();) {
      v.add(it.next());
    }
    return v;
  }

  public void setup() {
    // Everything is cleared first because the album and photo handlers only add entries.
    photoHsmp.clear();
    photoCategoryHsmp.clear();
    photoCategoryList.clear();
    albumBackground.clear();
    albumBackgroundPlaylist.clear();
    if (mainphotocat == null) {
      mainphotocat = new PhotoCategoryMac(this);
    }
    // Only the RootDirectory entry is wanted. Its value, the element after the key, is
    // URL-decoded, and a leading "~/" is replaced by the home folder. Example: "~/Pictures/Lib"
    // becomes home + "/Pictures/Lib/AlbumData.xml". Any failure keeps the previous album-file
    // path.
    File plist = new File(System.getProperty("user.home") + "/Library/Preferences/com.apple.iPhoto.plist");
    if (plist.exists()) {
      try {
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(resolver);
        Document aldoc = reader.read(plist);
        List albumdict = aldoc.selectNodes("//plist/dict");
        Iterator it = albumdict.iterator();
        while (it.hasNext()) {
          HashMap hsmp = new HashMap();
          Element alelm = (Element)it.next();
          Iterator ait = alelm.elementIterator();
          while (ait.hasNext()) {
            Element elm = (Element)ait.next();
            // The key's value is the next sibling, so ait.next is taken directly, and the break
            // stops at the first match.
            if (elm.getTextTrim().equals("RootDirectory")) {
              iphotoalbumdataxml = URLDecoder.decode(((Element)ait.next()).getTextTrim(), "UTF-8") + "/AlbumData.xml";
              if (iphotoalbumdataxml.startsWith("~/")) {
                iphotoalbumdataxml = System.getProperty("user.home") + iphotoalbumdataxml.substring(1);
              }
              break;
            }
          }
        }
      } catch (Exception e) {}
    }
    File file = new File(iphotoalbumdataxml);
    // Stored before parsing, so refresh calls made during parsing, such as getPhotoCategory for a
    // parent album, see no change and do not restart setup.
    iphotolastmodified = file.lastModified();
    if (file.exists()) {
      try {
        // Loaded before parsing because setupPhotoCategory matches SongPath values against it.
        musiclist = MusicServer.getInstance().getMusics();
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(resolver);
        // The handlers stream the file. Each album dict goes to setupPhotoCategory at its end, and
        // once an album has started, each photo dict goes to setupPhoto. Both are detached
        // afterwards so the tree does not keep them.
        reader.addHandler("/plist/dict/array/dict", new ElementHandler() {
          public void onStart(ElementPath path) {
            path.addHandler("/plist/dict/dict/dict", new ElementHandler() {
              public void onStart(ElementPath path) {}

              public void onEnd(ElementPath path) {
                Element elm = path.getCurrent();
                setupPhoto(elm);
                elm.detach();
              }
            }
                            );
          }

          public void onEnd(ElementPath path) {
            Element elm = path.getCurrent();
            setupPhotoCategory(elm);
            elm.detach();
          }
        }
                             );
        Document aldoc = reader.read(file);
        // After detaching, the returned document holds little, and clearing it drops what remains.
        aldoc.clearContent();
        aldoc = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Walks the dict's children as key/value pairs: a recognized key moves i past its value element,
   * and other elements are skipped one at a time. Missing keys keep the defaults, so a photo with
   * no ThumbPath is stored under the empty name.
   */
  private void setupPhoto(Element elm) {
    try {
      List photolists = elm.elements();
      String photoname = "";
      String phototitle = "";
      String photoext = "jpg";
      String photomtype = "Image";
      String photoepath = "";
      String photoapath = "";
      String photoorigpath = "";
      String photolastmod = "";
      int i, n = photolists.size();
      for (i = 0; i < n; i++) {
        Element phelem = (Element)photolists.get(i);
        if (phelem.getName().equals("key") && phelem.getText().equals("MediaType")) {
          i += 1;
          photomtype = ((Element)photolists.get(i)).getText();
        } else if (phelem.getName().equals("key") && phelem.getText().equals("Caption")) {
          i += 1;
          phototitle = ((Element)photolists.get(i)).getText();
        } else if (phelem.getName().equals("key") && phelem.getText().equals("ModificationDate")) {
          i += 1;
          photolastmod = ((Element)photolists.get(i)).getText();
        } else if (phelem.getName().equals("key") && phelem.getText().equals("ImagePath")) {
          i += 1;
          photoapath = ((Element)photolists.get(i)).getText();
          photoepath = photoapath;
          try {
            // Makes the image path relative to the library folder by cutting the album-file path's
            // length less that of "AlbumData.xml". Example: with "/lib/AlbumData.xml" (18 minus 13
            // leaves 5), "/lib/Originals/a b.jpg" becomes "Originals/a b.jpg", encoded to
            // "Originals%2Fa+b.jpg".
            photoepath = URLEncoder.encode(photoepath.substring(iphotoalbumdataxml.length() - "AlbumData.xml".length()), "UTF-8");
            String tmpstr = "";
            // URLEncoder writes spaces as '+' and a literal '+' as %2B, so each '+' here is
            // swapped for %20, giving "Originals%2Fa%20b.jpg". If cutting or encoding fails, the
            // path keeps the absolute value.
            for (int t = 0; t < photoepath.length(); t += 1) {
              if (photoepath.charAt(t) == '+') {
                tmpstr += "%20";
              } else {
                tmpstr += photoepath.charAt(t);
              }
            }
            photoepath = tmpstr;
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if (phelem.getName().equals("key") && phelem.getText().equals("OriginalPath")) {
          i += 1;
          photoorigpath = ((Element)photolists.get(i)).getText();
        } else if (phelem.getName().equals("key") && phelem.getText().equals("ThumbPath")) {
          i += 1;
          String phototemp = ((Element)photolists.get(i)).getText();
          // Example: "/lib/Thumbs/123.jpg" gives extension "jpg" and name "123"; the name becomes
          // the map key that getPhoto looks up.
          photoext = phototemp.substring(phototemp.lastIndexOf(".") + 1);
          photoname = phototemp.substring(phototemp.lastIndexOf("/") + 1, phototemp.lastIndexOf("."));
        }
      }
      HashMap ppel = new HashMap();
      ppel.put("name", photoname);
      ppel.put("title", phototitle);
      ppel.put("extension", photoext);
      ppel.put("path", photoepath);
      ppel.put("absolutepath", photoapath);
      ppel.put("originalpath", photoorigpath);
      ppel.put("mediatype", photomtype);
      ppel.put("isshortcut", "false");
      ppel.put("lastmodified", photolastmod);
      PhotoMac p = new PhotoMac(ppel, this);
      // A later photo with the same name replaces this one.
      photoHsmp.put(photoname, p);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads an album dict with the same key/value walk as setupPhoto, then registers the album only
   * if it qualifies. Keys are handled in file order, so music values are stored under the AlbumId
   * read so far.
   */
  private void setupPhotoCategory(Element alelm) {
    try {
      List alists = alelm.elements();
      String albumid = "";
      String albumname = "";
      String albumtype = "";
      String parent = "";
      String interval = "";
      int musicVal = 0;
      boolean masterAlbum = false;
      List pl = new ArrayList();
      int i, n = alists.size();
      for (i = 0; i < n; i += 1) {
        Element alelm2 = (Element)alists.get(i);
        if (alelm2.getName().equals("key") && alelm2.getText().equals("AlbumId")) {
          i += 1;
          albumid = ((Element)alists.get(i)).getText();
        } else if (alelm2.getName().equals("key") && alelm2.getText().equals("AlbumName")) {
          i += 1;
          alelm2 = (Element)alists.get(i);
          String tmpstr = "";
          try {
            tmpstr = URLEncoder.encode(alelm2.getText(), "UTF-8");
            String albumname2 = "";
            for (int t = 0; t < tmpstr.length(); t += 1) {
              if (tmpstr.charAt(t) == '+') {
                albumname2 += "%20";
              } else {
                albumname2 += tmpstr.charAt(t);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          albumname = alelm2.getText();
        } else if (alelm2.getName().equals("key") && alelm2.getText().equals("Master")) {
          // "Master" consumes no value; the element after it is skipped as a non-key. The album is
          // stored under "photos" unless a later AlbumId overrides it.
          albumid = "photos";
        } else if (alelm2.getName().equals("key") && alelm2.getText().equals("Album Type")) {
          i += 1;
          albumtype = ((Element)alists.get(i)).getText();
        } else if (alelm2.getName().equals("key") && alelm2.getText().equals("Parent")) {
          i += 1;
          parent = ((Element)alists.get(i)).getText();
          // Albums whose Parent is "2" are left out below.
          masterAlbum = parent.equals("2") ? true : false;
        } else if (alelm2.getName().equals("key") && alelm2.getText().equals("PlayMusic")) {
          i += 1;
          // Only "no", in any case, turns music off, which sets musicVal to 1.
          if (((Element)alists.get(i)).getText().equalsIgnoreCase("no")) {
            musicVal = 1;
          }
        } else if (alelm2.getName().equals("key") && alelm2.getText().equals("SecondsPerSlide")) {
          i += 1;
          interval = ((Element)alists.get(i)).getText();
        } else if (alelm2.getName().equals("key") && alelm2.getText().equals("SongPath")) {
          i += 1;
          String backmus = ((Element)alists.get(i)).getText();
          String ec00 = "mute";
          // Tracks inside the built-in music folder become an encoded relative path. Any other
          // track starts as "mute" and becomes "songpath=" plus the path when non-blank. It
          // becomes a playmusic URL when a library track has the same absolute path.
          if (!backmus.startsWith("/Applications/iPhoto.app/Contents/Resources/Music")) {
            if (backmus != null && backmus.trim().length() > 0) {
              ec00 = "songpath=" + backmus;
            }
            for (int m = 0, lm = musiclist.size(); m < lm; m++) {
              Music mmusic = (Music)musiclist.get(m);
              if (mmusic.getAbsolutePath().equals(backmus)) {
                ec00 = "/action/playmusic.jsp?id=" + java.net.URLEncoder.encode(mmusic.getId(), "UTF-8") + "&amp;ext=." + mmusic.getExtension();
                break;
              }
            }
          } else {
            // The prefix tested above is 49 characters, so substring(50) also drops the slash
            // after it. Example: prefix + "/Song.mp3" gives "music/default/Song.mp3", encoded to
            // "music%2Fdefault%2FSong.mp3".
            String fepath = "music/default/" + backmus.substring(50);
            try {
              ec00 = java.net.URLEncoder.encode(fepath, "UTF-8");
              String albumname2 = "";
              // Same '+' to %20 swap as in setupPhoto; if encoding throws, ec00 stays "mute".
              for (int t = 0; t < ec00.length(); t += 1) {
                if (ec00.charAt(t) == '+') {
                  albumname2 += "%20";
                } else {
                  albumname2 += ec00.charAt(t);
                }
              }
              ec00 = albumname2;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          albumBackground.put(albumid, ec00);
        } else if (alelm2.getName().equals("key") && alelm2.getText().equals("PlaylistName")) {
          i += 1;
          String playlist = ((Element)alists.get(i)).getText();
          if (playlist.startsWith("/Applications/iPhoto.app/Contents/Resources/Music")) {
            try {
              // The folder listing is cached, and its first entry becomes the album's track. An
              // empty or missing folder makes the index fail, and the album falls back to "mute".
              if (defaultmusicfiles == null) {
                File defaultmusicpath = new File(playlist);
                defaultmusicfiles = defaultmusicpath.listFiles();
              }
              String mmeno = java.net.URLEncoder.encode("music/default/" + defaultmusicfiles[0].toString().substring(50), "UTF-8");
              String albumname2 = "";
              for (int t = 0; t < mmeno.length(); t += 1) {
                if (mmeno.charAt(t) == '+') {
                  albumname2 += "%20";
                } else {
                  albumname2 += mmeno.charAt(t);
                }
              }
              playlist = albumname2;
            } catch (Exception e) {
              playlist = "mute";
              e.printStackTrace();
            }
            albumBackground.put(albumid, playlist);
          } else {
            // Names outside the built-in folder are kept as encoded playlist names, which
            // getPlayList returns and which make getBackgroundMusic return null.
            albumBackgroundPlaylist.put(albumid, java.net.URLEncoder.encode(playlist, "UTF-8"));
          }
        } else if (alelm2.getName().equals("key") && alelm2.getText().equals("KeyList")) {
          i += 1;
          alelm2 = (Element)alists.get(i);
          // KeyList values are photo keys, collected in order into the album's photo list.
          List photolist = alelm2.elements();
          int j, p = photolist.size();
          for (j = 0; j < p; j++) {
            pl.add(((Element)photolist.get(j)).getText());
          }
        }
      }
      // Only these album types and the album marked Master are registered, and never one whose
      // Parent is "2". Music entries already stored for a dropped album stay in the maps.
      if ((albumtype.equals("Regular") ||
           albumtype.equals("Smart") ||
           albumtype.equals("Slideshow") ||
           albumtype.equals("Folder") ||
           albumid.equals("photos")) &&
          !masterAlbum) {
        HashMap pcat = new HashMap();
        pcat.put("name", albumid);
        pcat.put("title", albumname);
        pcat.put("iswatchfolder", "false");
        pcat.put("isshortcut", "false");
        pcat.put("interval", interval);
        pcat.put("photos", pl);
        // With no background, or with music turned off, and no playlist, the background is forced
        // to "", so getPlayList returns "" rather than the configured default.
        if (albumBackground.get(albumid) == null || musicVal != 0) {
          if (albumBackgroundPlaylist.get(albumid) == null) {
            albumBackground.put(albumid, "");
          }
        }
        PhotoCategoryMac pcatmac;
        // Top-level albums hang from the root and enter photoCategoryList in file order, while
        // nested ones attach to their parent. The parent must already be registered, else the
        // lookup falls to the root's search, and any exception drops the album.
        if ("".equals(parent)) {
          pcatmac = new PhotoCategoryMac(pcat, this, mainphotocat);
          photoCategoryList.add(albumid);
        } else {
          PhotoCategoryMac parentpcatmac = (PhotoCategoryMac)getPhotoCategory(parent);
          pcatmac = new PhotoCategoryMac(pcat, this, parentpcatmac);
          parentpcatmac.addPhotoCategory(pcatmac);
        }
        photoCategoryHsmp.put(albumid, pcatmac);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * File.lastModified is 0 for a missing file, so a file that disappears counts as a change, and
   * setup runs and leaves empty maps.
   */
  public void refresh() {
    File file = new File(iphotoalbumdataxml);
    long modd = file.lastModified();
    if (modd != iphotolastmodified) {
      iphotolastmodified = modd;
      setup();
    }
  }

  /**
   * "main" reads the entry of the "photos" album; any other id reads the album's own entry. A
   * playlist yields null, a missing entry yields "", and any exception yields "".
   */
  public String getBackgroundMusic(String albumid) {
    try {
      String ec00;
      if (albumid.equals("main")) {
        ec00 = (String)albumBackground.get("photos");
        if (albumBackgroundPlaylist.get("photos") != null) {
          return null;
        }
        // A "songpath=" value (9 characters) is matched again against the current music library,
        // so tracks added after parsing can still resolve. With no match, the raw "songpath="
        // value is returned.
        if (ec00 != null && ec00.startsWith("songpath=")) {
          List musics = MusicServer.getInstance().getMusics();
          for (int m = 0, lm = musics.size(); m < lm; m++) {
            Music mmusic = (Music)musics.get(m);
            if (mmusic.getAbsolutePath().equals(ec00.substring(9))) {
              return "/action/playmusic.jsp?id=" + java.net.URLEncoder.encode(mmusic.getId(), "UTF-8") + "&amp;ext=." + mmusic.getExtension();
            }
          }
        } else {
          if (ec00 == null) {
            ec00 = "";
          }
          return ec00;
        }
        return ec00;
      } else {
        ec00 = (String)albumBackground.get(albumid);
        if (albumBackgroundPlaylist.get(albumid) != null) {
          return null;
        }
        if (ec00 != null && ec00.startsWith("songpath=")) {
          List musics = MusicServer.getInstance().getMusics();
          for (int m = 0, lm = musics.size(); m < lm; m++) {
            Music mmusic = (Music)musics.get(m);
            if (mmusic.getAbsolutePath().equals(ec00.substring(9))) {
              return "/action/playmusic.jsp?id=" + java.net.URLEncoder.encode(mmusic.getId(), "UTF-8") + "&amp;ext=." + mmusic.getExtension();
            }
          }
        } else {
          if (ec00 == null) {
            ec00 = "";
          }
          return ec00;
        }
        return ec00;
      }
    } catch (Exception e) {
    }
    return "";
  }

  /**
   * Falls back to 5 when the album is unknown or its interval is missing or not a number.
   */
  public int getAlbumInterval(String albumid) {
    int interval = 5;
    try {
      interval = Integer.parseInt(((PhotoCategory)photoCategoryHsmp.get(albumid)).getInterval());
    } catch (Exception e) {

    }
    return interval;
  }

  /**
   * An album-specific background, even "", means no playlist. Otherwise an album playlist wins,
   * and with neither the configured default background music is returned; errors give "".
   */
  public String getPlayList(String albumid) {
    try {
      if (albumBackground.get(albumid) != null) {
        return "";
      }
      if (albumBackgroundPlaylist.get(albumid) == null) {
        Config configloader = ConfigLoader.getConfig();
        return configloader.getBackgroundMusic();
      } else {
        return (String)albumBackgroundPlaylist.get(albumid);
      }
    } catch (Exception e) {
      return "";
    }
  }

  public PhotoCategory getPhotoCategory(String id) {
    refresh();
    // Runs refresh first, so a lookup may rebuild the catalog. Ids not in the album map are
    // searched for through the root's tree.
    if (id.equals("main") || id.equals("syabasmaster")) {
      return mainphotocat;
    } else {
      return (id == null
              || !photoCategoryHsmp.containsKey(id)
              ? mainphotocat.findPhotoCategoryByID(id)
              : (PhotoCategory)photoCategoryHsmp.get(id));
    }
  }

  /**
   * Returns only top-level albums, in file order.
   */
  public List getPhotoCategories() {
    refresh();
    List v = new ArrayList();
    int i, n = photoCategoryList.size();
    for (i = 0; i < n; i += 1) {
      v.add(photoCategoryHsmp.get(photoCategoryList.get(i)));
    }
    return v;
  }


  public List getSortedPhotoCategories() {
    List catList = getPhotoCategories();
    // Sorts a fresh list, so the stored order is untouched.
    Collections.sort(catList, new PhotoCategoryComparator());
    return catList;
  }

  public Photo getPhoto(String id) {
    refresh();
    return (Photo)photoHsmp.get(id);
  }

  public List getPhotos() {
    refresh();
    List v = new ArrayList();
    for (Iterator it = photoHsmp.values().iterator(); it.hasNext();) {
      v.add(it.next());
    }
    return v;
  }

  public List getSortedPhotos() {
    List phoList = getPhotos();
    Collections.sort(phoList, new PhotoComparator());
    return phoList;
  }

  public List getRandomPhotos() {
    List phoList = getPhotos();
    // Shuffles a fresh copy on each call.
    Collections.shuffle(phoList);
    return phoList;
  }

  /**
   * Lowercases each photo's id and title and matches terms against them as a substring, with terms
   * used exactly as passed; null terms give an empty list.
   */
  public List findPhotos(String terms) {
    refresh();
    List result = new ArrayList();
    if (terms == null)
      return result;
    PhotoMac photo;
    for (Iterator it = photoHsmp.values().iterator(); it.hasNext();) {
      photo = (PhotoMac)it.next();
      if (photo.getId().toLowerCase().indexOf(terms) >= 0
          || photo.getTitle().toLowerCase().indexOf(terms) >= 0)
        result.add(photo);
    }
    return result;
  }

  /**
   * Same matching as findPhotos, applied to the title alone.
   */
  public List findPhotosByTitle(String terms) {
    refresh();
    List result = new ArrayList();
    if (terms == null)
      return result;
    PhotoMac photo;
    for (Iterator it = photoHsmp.values().iterator(); it.hasNext();) {
      photo = (PhotoMac)it.next();
      if (photo.getTitle().toLowerCase().indexOf(terms) >= 0)
        result.add(photo);
    }
    return result;
  }

  /**
   * Reads the scaling flag from the config and defaults to true if loading it fails.
   */
  public boolean enableScaling() {
    boolean b;
    try {
      Config configloader = ConfigLoader.getConfig();
      b = configloader.isScalePhoto();
    } catch (Exception e) {
      b = true;
    }
    return b;
  }

  public int getTransitionEffect() {
    return 0;
  }

  public void UpdateAlbumXML() {
  }

  /**
   * A missing key is logged and replaced by "Could not find resource: " plus the key, so callers
   * never get null.
   */
  private static String getString(String key) {
    String tmp = null;
    try {
      tmp = getResourceBundle().getString(key);
    } catch (MissingResourceException mre) {
      System.out.println("java.util.MissingResourceException: Couldn't find value for: " + key);
    }
    if (tmp == null) {
      tmp = "Could not find resource: " + key + "  ";
    }
    return tmp;
  }

  /**
   * Loaded once and then reused by every instance.
   */
  private static ResourceBundle getResourceBundle() {
    if (bundle == null) {
      bundle = ResourceBundle.getBundle("ihome");
    }
    return bundle;
  }


  /**
   * Main method used for testing
   *
   * @param argv  not used
   */
  public static void main(String argv[]) {
    // Builds the catalog from the current user's library and prints how many photos it holds.
    PhotoServerMac photoserver = new PhotoServerMac();
    photoserver.setup();
    System.out.println(photoserver.getPhotos().size());
  }
}
