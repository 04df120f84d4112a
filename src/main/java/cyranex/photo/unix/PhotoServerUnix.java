/*
 * Serves photos from a folder tree on disk. setup() creates a filter, clears the category map,
 * loads the path-to-ID cache from the HSQLDB photo table and builds a PhotoCategoryUnix rooted at
 * the configured photo path. That root then answers every category, photo, sorting, random and
 * search query, so setup() must run before any of them. New photos get IDs from getNewPhotoID, are
 * recorded in memory by addCachedPhoto and are inserted into the table by saveCachedPhoto(List).
 * The cache reloads when the thumbnail folder's modification time changes, and changing the export
 * size clears exported files.
 */
package cyranex.photo.unix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.hsql.HSQLDB;
import cyranex.photo.Converter;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;

/**
 * Main PhotoServer class. This provide access to the following methods: - locating all photos in the file system - use
 * dom4j to provide the access methods to the required photo list. - filter photos to get only valid photos
 *
 * @see PhotoServer
 * @see PhotoCategoryUnix
 * @see PhotoUnix
 */
public class PhotoServerUnix extends PhotoServer {

    private static Log log = LogFactory.getLog(PhotoServerUnix.class);
    private PhotoFilter pFilter = null;
    private Converter pserver = Converter.getInstance();
    private String photopath;
    private String photoalbumxml;
    private String photodest;
    private String exportpath;
    private String thumbpath;
    private String defaultMusicPath = "";
    private int origMaxWidth = 720;
    private int origMaxHeight = 480;
    private int origQuality = 80;
    private int thumbMaxWidth = 63;
    private int thumbMaxHeight = 42;
    private int thumbQuality = 80;
    /**
     * Highest photo ID read from the table. getNewPhotoID pre-increments it, so after loading a
     * maximum of 41 the next ID is 42.
     */
    private long _photo_max_id = 0;
    /**
     * Thumbnail folder modification time taken at the last cache load. getCachedPhotoID compares
     * against it to decide whether to reload.
     */
    private long _thumbFolderLastmodified = 0;
    List supportExtension = new ArrayList();
    List langlist = new ArrayList();
    private PhotoCategoryUnix mainphotocat;
    /**
     * Maps a photo's path to its ID string. It is filled from the photo table, extended by
     * addCachedPhoto and written out by the saveCachedPhoto variants.
     */
    private HashMap photoids = new HashMap(500);
    /**
     * Categories registered by name through addPhotoCategory; every setup() clears it.
     */
    private HashMap photocats = new HashMap(100);

    /**
     * Reads the paths from the configuration in order. A failure is swallowed, leaving the failing
     * path and all later ones null until their setters are called.
     */
    public PhotoServerUnix() {
        super();
        try {
            this.photopath = ConfigLoader.getConfig().getPhotoPath();
            this.photoalbumxml = ConfigLoader.getConfig().getPhotoAlbumXML();
            this.photodest = ConfigLoader.getConfig().getPhotoDestPath();
            this.exportpath = ConfigLoader.getConfig().getPhotoExportPath();
            this.thumbpath = ConfigLoader.getConfig().getPhotoThumbPath();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the path-to-ID map from the photo table, records the largest ID and stamps the
     * thumbnail folder time. On any failure it logs and deletes thumb.xml and thumb.obj from the
     * destination folder so those cache files cannot outlive the table. Closing the connection is
     * attempted in every case, and its errors are ignored.
     */
    public void initCachedPhoto() {
        Connection con = null;
        try {

            // Cleared first so that paths no longer in the table do not linger after a reload.
            this.photoids.clear();

            con = HSQLDB.getConnection();
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT id, path FROM photo");


            while (rs.next()) {
                this.photoids.put(rs.getString("path"), rs.getString("id"));
            }

            // On an empty table MAX(id) is SQL NULL, which getLong reads as 0, so the first new ID
            // is 1.
            rs = st.executeQuery("SELECT MAX(id) FROM photo");
            if (rs.next()) {
                this._photo_max_id = rs.getLong(1);
            }

            // Taken only after a successful load. A missing folder gives 0.
            this._thumbFolderLastmodified = new File(this.thumbpath).lastModified();

            rs.close();
            st.close();
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[initCachedPhoto()]", e);
            }

            // drop the stale cache files
            try {
                File f = new File(this.photodest + File.separator + "thumb.xml");
                if (f.exists()) {
                    f.delete();
                }

                f = new File(this.photodest + File.separator + "thumb.obj");
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e1) {
            }
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Pre-increments the shared counter, so each call returns an ID above every loaded one and
     * above the IDs already handed out.
     */
    public String getNewPhotoID() {
        return String.valueOf(++_photo_max_id);
    }

    /**
     * If the thumbnail folder's modification time differs from the stamp taken at the last load,
     * the whole cache is reloaded from the database before the lookup. An unknown path returns
     * null.
     */
    public String getCachedPhotoID(String fileName) {
        if (this._thumbFolderLastmodified != new File(this.thumbpath).lastModified()) {
            this.initCachedPhoto();
        }
        return (String) this.photoids.get(fileName);
    }

    /**
     * Updates only the in-memory map, keyed by absolute path. The database row is written by
     * saveCachedPhoto(List).
     */
    public void addCachedPhoto(Photo p) {
        this.photoids.put(p.getAbsolutePath(), p.getId());
    }

    /**
     * Inserts one row per photo with auto-commit on, so rows inserted before a failing one stay in
     * the table even though false is returned. Each element must be a PhotoUnix whose ID and
     * lastmodified attribute parse as longs. The path column takes the filepath attribute.
     */
    public synchronized boolean saveCachedPhoto(List addphotos) {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = HSQLDB.getConnection();
            con.setAutoCommit(true);
            ps = con.prepareStatement("INSERT INTO photo (id, path, lastmodified) VALUES (?, ?, ?)");
            int n = addphotos.size();
            for (int i = 0; i < n; i++) {
                PhotoUnix p = (PhotoUnix) addphotos.get(i);
                ps.setLong(1, Long.parseLong(p.getId()));
                ps.setString(2, p.get("filepath"));
                ps.setLong(3, Long.parseLong(p.getLastModified()));
                ps.executeUpdate();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (log.isErrorEnabled()) {
                log.error("[saveCachedPhoto()]", e);
            }
            return false;
        } finally {
            try {
                ps.close();
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the in-memory map to thumb.xml in the destination folder, as a media root with one
     * photo element per entry carrying path and id attributes. Element order follows the HashMap's
     * iteration order.
     */
    public synchronized boolean saveCachedPhoto() {
        try {
            Document doc = DocumentHelper.createDocument();
            Element root = doc.addElement("media");
            Iterator it = this.photoids.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                Element photoElement = root.addElement("photo");
                photoElement.addAttribute("path", key);
                photoElement.addAttribute("id", (String) this.photoids.get(key));
            }

            // pretty print
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter writer = new XMLWriter(new FileWriter(this.photodest + File.separator + "thumb.xml"), format);
            writer.write(doc);
            writer.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (log.isErrorEnabled()) {
                log.error("[saveCachedPhoto()]", e);
            }

            return false;
        }
    }

    /**
     * Writes the same map to thumb.obj using Java serialization, replacing any earlier file.
     */
    public synchronized boolean saveCachedPhoto1() {
        try {
            FileOutputStream fos = new FileOutputStream(this.photodest + File.separator + "thumb.obj");
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(this.photoids);
            oos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (log.isErrorEnabled()) {
                log.error("[saveCachedPhoto()]", e);
            }

            return false;
        }
    }

    public void setDefaultMusicPath(String path) {
        this.defaultMusicPath = path;
    }

    public String getDefaultMusicPath() {
        return this.defaultMusicPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photopath = photoPath.trim();
    }

    public void setPhotoAlbumXML(String photoAlbumXML) {
        this.photoalbumxml = photoAlbumXML.trim();
    }

    public void setIphotoAlbumDataXML(String iphotoAlbumDataXML) {
    }

    public void setPhotoDest(String photoDest) {
        this.photodest = photoDest.trim();
    }

    /**
     * Get the photo export path.
     *
     * @return photo export folder
     */
    public String getExportPath() {
        return this.exportpath;
    }

    /**
     * Set the photo export path.
     *
     * @param exportPath photo export folder
     */
    public void setExportPath(String exportPath) {
        this.exportpath = exportPath.trim();
    }

    /**
     * Get the photo thumbnail path.
     *
     * @return photo thumbnail folder
     */
    public String getThumbPath() {
        return this.thumbpath;
    }

    /**
     * Set the photo thumbnail path.
     */
    public void setThumbPath(String thumbPath) {
        this.thumbpath = thumbPath.trim();
    }

    public void setSupportExtension(List supportExtension) {
        this.supportExtension = supportExtension;
    }

    /**
     * Set the language list.
     */
    public void setLanguage(List languagelist) {
        this.langlist = languagelist;
    }

    public int getOrigMaxWidth() {
        return this.origMaxWidth;
    }

    /**
     * A new width makes earlier exports out of date, so every plain file in the export folder is
     * deleted, though subfolders are kept. Setting the same value keeps them. listFiles gives null
     * for a missing folder, hence the check.
     */
    public void setOrigMaxWidth(int origMaxWidth) {
        if (origMaxWidth != this.origMaxWidth) {
            File epf = new File(this.exportpath);
            File[] flist = epf.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isFile()) {
                        flist[i].delete();
                    }
                }
            }
        }
        this.origMaxWidth = origMaxWidth;
    }

    public int getOrigMaxHeight() {
        return this.origMaxHeight;
    }

    /**
     * Same clearing of exported files as the width setter, triggered by a new height.
     */
    public void setOrigMaxHeight(int origMaxHeight) {
        if (origMaxHeight != this.origMaxHeight) {
            File epf = new File(this.exportpath);
            File[] flist = epf.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isFile()) {
                        flist[i].delete();
                    }
                }
            }
        }
        this.origMaxHeight = origMaxHeight;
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

    public void addPhotoCategory(PhotoCategory pgc) {
        this.photocats.put(pgc.getName(), pgc);
    }

    /**
     * The filter is created once and reused across calls. Categories are cleared and the ID cache
     * is reloaded before the root category is rebuilt from the photo path.
     */
    public void setup() {
        if (this.pFilter == null) {
            this.pFilter = new PhotoFilter();
        }
        this.photocats.clear();

        this.initCachedPhoto();
        File mainfile = new File(photopath);
        this.mainphotocat = new PhotoCategoryUnix(this.pFilter, mainfile, this);
    }

    /**
     * "main" or the root's own name gives the root. Otherwise the name is looked up among
     * registered categories and then searched by ID through the tree. The result is null if
     * neither finds it.
     */
    public PhotoCategory getPhotoCategory(String catName) {
        if (catName.equals("main") || catName.equals(this.mainphotocat.getName())) {
            return this.mainphotocat;
        } else {
            PhotoCategory pgc = (PhotoCategory) this.photocats.get(catName);
            if (pgc == null) {
                pgc = this.mainphotocat.findPhotoCategoryByID(catName);
            }
            return pgc;
        }
    }

    /**
     * Unlike getPhotoCategory, this never searches the tree. It returns only the root or a
     * category registered with addPhotoCategory, else null.
     */
    public PhotoCategory getCachedPhotoCategory(String catName) {
        if (catName.equals("main") || catName.equals(this.mainphotocat.getName())) {
            return this.mainphotocat;
        } else {
            if (this.photocats.containsKey(catName)) {
                return (PhotoCategory) this.photocats.get(catName);
            } else {
                return null;
            }
        }
    }

    public List getPhotoCategories() {
        return this.mainphotocat.getPhotoCategories(true);
    }

    public List getSortedPhotoCategories() {
        return this.mainphotocat.getSortedPhotoCategories();
    }

    public Photo getPhoto(String photoId) {
        return this.mainphotocat.findPhotoByID(photoId);
    }

    /**
     * Get all Photos sequentially.
     *
     * @return photo list
     */
    public List getPhotos() {
        return this.mainphotocat.getPhotos(true);
    }

    /**
     * The root's own sorted photos come first, followed by each subcategory's sorted photos in the
     * order getPhotoCategories(true) returns the subcategories.
     */
    public List getSortedPhotos() {
        List ph = new ArrayList();

        ph = this.mainphotocat.getSortedPhotos();
        Iterator it = this.mainphotocat.getPhotoCategories(true).iterator();
        while (it.hasNext()) {
            PhotoCategory pc = (PhotoCategory) it.next();
            List temp = pc.getSortedPhotos();
            for (int i = 0; i < temp.size(); i++) {
                ph.add(temp.get(i));
            }
        }

        return ph;
    }

    /**
     * Get all Photos in random sequence.
     *
     * @return photo list
     */
    public List getRandomPhotos() {
        return this.mainphotocat.getRandomPhotos(true);
    }

    /**
     * Find photos matching the keyword.
     *
     * @param matchstr search keyword
     * @return photo list
     */
    public List findPhotos(String matchstr) {
        return this.mainphotocat.findPhotos(matchstr);
    }

    /**
     * Runs the same search as findPhotos, with the title as the match string.
     */
    public List findPhotosByTitle(String title) {
        return this.mainphotocat.findPhotos(title);
    }

    /**
     * Get photos from mainphotocat.
     */
    public List getAllPhotos() {
        return this.mainphotocat.getPhotos(true);
    }

    /**
     * Background music for a photo album; not supported here.
     */
    public String getBackgroundMusic(String albumName) {
        return null;
    }

    /**
     * get interval from photoalbum.xml in PHOTOALBUMXML path
     *
     * @param fileGrpName album name
     * @return number of seconds per photos
     */
    public int getAlbumInterval(String fileGrpName) {
        // Defaults to 5 seconds. "main" is mapped to the root category's name and a "_tmp_" prefix
        // is stripped, so "_tmp_Trips" looks up "Trips". The first child element of the album XML
        // whose name attribute matches supplies the interval. Any read error keeps the value found
        // so far, and a missing or non-numeric interval falls back to 5.
        String interval = "5";
        File aFile = new File(this.photoalbumxml);
        if (aFile.exists()) {
            try {
                if (fileGrpName.equals("main")) {
                    fileGrpName = this.mainphotocat.getName();
                } else if (fileGrpName.startsWith("_tmp_")) {
                    fileGrpName = fileGrpName.substring(5);
                }

                Document document = null;
                SAXReader reader = new SAXReader();
                // External entities are turned off so reading the album file cannot pull in
                // outside content.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                document = reader.read(aFile);
                Element root = document.getRootElement();

                int n = root.nodeCount();
                for (int i = 0; i < n; i++) {
                    Node node = root.node(i);
                    if (node instanceof Element) {
                        Element element = (Element) node;

                        if (element.attributeValue("name").equals(fileGrpName)) {
                            interval = element.attributeValue("interval");
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("PhotoServerWin:getAlbumInterval(String) " + "e = " + e);
            }
        }
        try {
            return Integer.parseInt(interval);
        } catch (Exception e) {
            // Set to default if invalid
            return 5;
        }
    }

    /**
     * to get background music for photo album
     */
    public String getPlayList(String fileGrpName) {
        // Returns the configured background music whatever the album is. The result is an empty
        // string if the configuration cannot be read.
        try {
            return ConfigLoader.getConfig().getBackgroundMusic();
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Creates the destination, export and thumbnail folders, plus a photo subfolder under the
     * destination and thumbnail folders, each only if missing. mkdir makes one level, so parent
     * folders must already exist. true means only that nothing threw, not that every folder was
     * made.
     */
    public boolean tidyPhotoFolders() {
        try {
            File file = new File(this.photodest);
            File epf = new File(this.exportpath);
            File tpf = new File(this.thumbpath);

            File poph = new File(this.photodest + "/photo");
            File pthh = new File(this.thumbpath + "/photo");
            if (!file.exists()) {
                file.mkdir();
            }
            if (!epf.exists()) {
                epf.mkdir();
            }
            if (!tpf.exists()) {
                tpf.mkdir();
            }

            if (!poph.exists()) {
                poph.mkdir();
            }
            if (!pthh.exists()) {
                pthh.mkdir();
            }
        } catch (Exception e) {

            return false;
        }
        return true;
    }

    /**
     * Pushes the current export size limits into the shared converter before resizing srcFile into
     * destFile. Errors are swallowed.
     */
    public void convertPhoto(String srcFile, String destFile) {
        try {
            pserver.setOrigMaxWidth(this.origMaxWidth);
            pserver.setOrigMaxHeight(this.origMaxHeight);
            pserver.resize(srcFile, destFile);
        } catch (Exception e) {
        }
    }

    /**
     * Get slide auto scaling.
     */
    public boolean enableScaling() {
        // Falls back to true when the configuration cannot be read.
        try {
            return ConfigLoader.getConfig().isScalePhoto();
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Get type of transition effect for slide show.
     */
    public int getTransitionEffect() {
        // Falls back to 0 when the configuration cannot be read.
        try {
            return ConfigLoader.getConfig().getSlideTransEffect();
        } catch (Exception e) {
        }

        return 0;
    }

    public void UpdateAlbumXML() {
    }
}
