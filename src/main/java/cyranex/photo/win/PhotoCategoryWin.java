/*
 * Presents a directory on the local disk as a photo category. Its image files become photo objects
 * and its subdirectories become child categories of the same class, and Windows .lnk shortcuts are
 * resolved through a shared JShellLink so that linked files and folders appear in place. Folder
 * scans are cached in two maps, which are rebuilt only when the directory's last-modified time
 * changes. Each photo gets an ID from the server's cache, looked up by the entry's path; new IDs
 * are registered and saved back. Category names are built by URL-encoding folder names and
 * chaining them onto the parent's URL root, so a child's name is also its URL root and its server
 * cache key. The listing methods add extras to the raw folders: a "_tmp_" photo-only category for
 * loose files, folders holding an index.html, and UPnP AV media servers when the category is the
 * server's main one.
 */
package cyranex.photo.win;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

import net.jimmc.jshortcut.JShellLink;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;

/**
 * Attributes live in the attrs map under fixed keys (name, title, absolutepath, iswatchfolder,
 * isshortcut, parentcategory, and an optional interval). Most getters read from that map and turn
 * any failure into a default value instead of throwing.
 */
public class PhotoCategoryWin extends PhotoCategory {

    /**
     * Resolves the class by name through loadClass and keeps it in photoCategoryWinClass. That
     * field is declared below with no initializer, so it is still null when this initializer runs
     * and the lookup happens once, at class load.
     */
    private static Log log = LogFactory.getLog(PhotoCategoryWin.photoCategoryWinClass == null ?
                             (photoCategoryWinClass = loadClass("cyranex.photo.win.PhotoCategoryWin"))
                             : PhotoCategoryWin.photoCategoryWinClass);

    /**
     * Filter passed to listFiles when scanning for photos, and handed on to every child and _tmp_
     * category built here. getFirstPhoto lists with a new PhotoFilter of its own instead.
     */
    private PhotoFilter pFilter;
    private Map attrs;
    /**
     * Supplies photo IDs, caches photos and categories by name, and resolves the main category and
     * playlists. The default constructor leaves it null.
     */
    private PhotoServer server;
    /**
     * Directory this category lists. For a category reached through a folder shortcut it is the
     * link target, not the .lnk file.
     */
    private File absoluteFile;
    /**
     * Category that built this one; null for a root and for the ++ placeholder. A child reused
     * from the server cache keeps the parent that first created it.
     */
    private PhotoCategoryWin parentCat;
    /**
     * Cover photo cached by getFirstPhoto and reused until the folder timestamp changes.
     */
    private PhotoWin firstPhoto;
    /**
     * One shortcut reader shared by every resolution in this instance. Each use sets the folder
     * and the name and then calls load before getPath, so those steps must stay together and in
     * that order.
     */
    private JShellLink link = new JShellLink();
    private PhotoComparator pComparator = new PhotoComparator();
    /**
     * URL prefix of this category. A child's root is this root plus a slash plus its encoded
     * folder name, so depth accumulates, e.g. photo/My%20Trip/Day%201.
     */
    private String urlroot = "photo";
    /**
     * When true, the category-listing methods return empty lists; the _tmp_ categories set it so
     * they show a folder's loose files only.
     */
    private boolean isshowphotoonly = false;
    private boolean isiphoto = false;
    /**
     * Title given to the _tmp_ category; stays Pictures when the message lookup or re-decoding
     * fails.
     */
    private String picturesName = "Pictures";
    /**
     * Directory timestamp at the last photo scan; compared in getPhotoFiles to decide whether
     * photoHsmp is stale.
     */
    private long lastModified = 0;
    /**
     * Directory timestamp at the last subfolder scan; kept apart from lastModified so the photo
     * and folder caches refresh independently.
     */
    private long lastModified1 = 0;
    /**
     * Directory timestamp when firstPhoto was last chosen.
     */
    private long firstPhotoModified = 0;
    /**
     * Photo cache keyed by photo ID. getPhotoFiles returns this very map and refills it in place
     * on each rescan.
     */
    private HashMap photoHsmp = new HashMap();
    /**
     * Child-category cache keyed by child name, e.g. photo/Trip; maintained the same way by
     * getPhotoFolders.
     */
    private HashMap photoCatHsmp = new HashMap();
    static Class photoCategoryWinClass;

    /**
     * Builds a placeholder whose name, title, path and parent are all ++. findPhotoCategoryByID
     * returns such an instance when nothing matches, and code here tests for the ++ name to detect
     * that. absoluteFile and server stay null.
     */
    public PhotoCategoryWin() {

        attrs = new HashMap();
        attrs.put("name", "++");
        attrs.put("title", "++");
        attrs.put("absolutepath", "++");
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "++");
        try{
            // Reinterprets the message's characters as ISO-8859-1 bytes and decodes those bytes
            // with the charset named by Encode.Type, so a message loaded as Latin-1 is read in the
            // configured encoding. Any failure, including an unknown charset name, keeps the
            // previous value.
            picturesName = new String(MessageResourcesFactory.getMessageResources().
                                      getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),
                                      MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
        }
        catch(Exception e){}
    }

    /**
     * Creates a root category for a directory: urlroot is photo and parentcategory is empty. The
     * title is the raw folder name and the name is its URL-encoded form.
     */
    public PhotoCategoryWin(PhotoFilter pFilter, File absoluteFile,
                            PhotoServer server) {

        this.pFilter = pFilter;
        this.absoluteFile = absoluteFile;
        urlroot = "photo";
        this.server = server;

        String n = absoluteFile.getName();
        String n1 = n;
        try
        {
            // URLEncoder turns spaces into + and encodes a literal + as %2B, so every + left
            // afterwards came from a space and is swapped for %20. Example: My Trip becomes
            // My+Trip, then My%20Trip.
            n1 = java.net.URLEncoder.encode(n1, "UTF-8");

            String bf = "";

            for (int i = 0; i < n1.length(); i++)
            {
                if (n1.charAt(i) == '+') {
                    bf = bf + "%20";
                }
                else {
                    bf = bf + n1.charAt(i);
                }
            }

            n1 = bf;
        }
        catch (Exception e) {
            // If encoding fails, n1 still holds the raw folder name, which then becomes the name.
            e.printStackTrace();
        }

        attrs = new HashMap();
        attrs.put("name", n1);
        attrs.put("title", n);
        attrs.put("absolutepath", absoluteFile.getAbsolutePath());
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");

        try{
            picturesName = new String(MessageResourcesFactory.getMessageResources().
                                      getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),
                                      MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
        }
        catch(Exception e){}
    }

    /**
     * Keeps the given attrs map itself, not a copy, so setName later writes into the caller's map.
     * attrs must hold absolutepath: new File(null) throws, and the catch then leaves absoluteFile
     * and server unset.
     */
    public PhotoCategoryWin(String urlroot, PhotoFilter pFilter, Map attrs,
                            PhotoCategoryWin parentCat, PhotoServer server) {

        try {
            this.urlroot = urlroot;
            this.pFilter = pFilter;
            this.attrs = attrs;
            this.parentCat = parentCat;

            this.absoluteFile = new File((String) attrs.get("absolutepath"));
            this.server = server;
        }
        catch (Exception e) {}

        try{
            picturesName = new String(MessageResourcesFactory.getMessageResources().
                                      getMessage("PhotoChannel.Pictures").getBytes("iso-8859-1"),
                                      MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
        }
        catch(Exception e){}
    }

    /**
     * Set on _tmp_ categories so they list only the folder's files, never its subfolders.
     */
    public void setShowPhotoOnly(boolean isshowphotoonly) {
        this.isshowphotoonly = isshowphotoonly;
    }

    public boolean isShowPhotoOnly() {
        return isshowphotoonly;
    }

    public void setiPhoto(boolean isiphoto) {
        this.isiphoto = isiphoto;
    }

    public boolean isiPhoto() {
        return isiphoto;
    }

    /**
     * True only when isshortcut is exactly the string true. A missing key or a null attrs throws
     * inside the try and yields false.
     */
    public boolean isShortcut() {

        try {
            if (!((String)(attrs.get("isshortcut"))).equals("true")) {
                return false;
            }
            else {
                return true;
            }
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * A local folder is never a UPnP AV or a network folder.
     */
    public boolean isUPnPAVFolder() {
        return false;
    }

    public boolean isNetworkFolder() {
        return false;
    }

    /**
     * Counts what getPhotoCategories lists: the _tmp_ category, custom-app folders and, for the
     * main category, UPnP servers. getPhotoCategoryCount counts subfolders only. Returns 0 for a
     * photo-only category.
     */
    public int getCategoryCount() {

        List list = getPhotoCategories();

        return list.size();
    }

    /**
     * Writes straight into attrs. A null attrs is absorbed by the catch, and the call then does
     * nothing.
     */
    public void setName(String name) {

        try {
            attrs.put("name", name);
        }
        catch (Exception e) {}
    }

    /**
     * The name serves as the lookup key. For a subfolder it is its URL root path such as
     * photo/My%20Trip, for a loose-files view it is _tmp_ plus the parent's name, and for the
     * placeholder it is ++. A null attrs gives an empty string.
     */
    public String getName() {

        try {
            return (String) attrs.get("name");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Human-readable title, not URL-encoded. A null attrs gives an empty string.
     */
    public String getTitle() {

        try {
            return (String) attrs.get("title");
        }
        catch (Exception e) {}

        return "";
    }

    /**
     * A folder counts as a custom app when it directly holds a file named exactly index.html,
     * compared case-sensitively. A missing folder gives false, and so does a listFiles result of
     * null, through the catch.
     */
    public boolean isCustomApp() {

        try {
            if (!absoluteFile.exists()) {
                return false;
            }

            File[] files = absoluteFile.listFiles(new CustomPageFilter());

            return (files.length >= 1);
        }
        catch (Exception e) {}

        return false;
    }

    /**
     * Accepts a single file name: index.html with the no-argument constructor, or the name given
     * to the other one. The directory argument is ignored.
     */
    class CustomPageFilter implements FilenameFilter {

        String _file;

        public CustomPageFilter() {
            /* Empty constructor */
        }

        public CustomPageFilter(String file) {
            _file = file;
        }

        public boolean accept(File dir, String name) {

            if (_file == null) {
                if (name.equals("index.html")) {
                    return true;
                }
                else {
                    return false;
                }
            }

            if (name.equals(_file)) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * With urlroot photo this gives myphoto; for a subfolder it gives my followed by the full
     * root, e.g. myphoto/Trip.
     */
    public String getPath() {
        return "my" + urlroot;
    }

    public String getAbsolutePath() {
        return absoluteFile.getAbsolutePath();
    }

    public String getURLRoot() {
        return urlroot;
    }

    /**
     * Reads the optional interval attribute. None of the maps built in this class set it, so it is
     * null unless a caller-supplied attrs map carries one.
     */
    public String getInterval() {
        try {
            return (String) attrs.get("interval");
        }
        catch (Exception e) {}

        return "";
    }

    /**
     * A _tmp_ view asks for its parent folder's playlist: stripping the five-character prefix
     * turns _tmp_photo/Trip into photo/Trip.
     */
    public String getPlayList() {

        String name = getName();

        if (name.startsWith("_tmp_")) {
            return server.getPlayList(name.substring(5));
        }
        else {
            return server.getPlayList(name);
        }
    }

    /**
     * Callers receive null here, not an empty list.
     */
    public List getBackgroundMusics() {
        return null;
    }

    /**
     * The key is a photo ID, because the photo map is keyed by ID. The map is refreshed first if
     * the folder changed; an unknown key or any failure returns null.
     */
    public Photo getPhoto(String key) {

        try {
            Map<String,Photo> map = getPhotoFiles(absoluteFile, urlroot);

            PhotoWin photo = null;
            if (map.containsKey(key)) {
                photo = (PhotoWin)map.get(key);
            }
            return photo;
        }
        catch (Exception e) {}

        return null;
    }

    /**
     * Chooses a cover photo: the first usable entry in directory-listing order. The result is
     * reused until the folder's timestamp changes. If the folder has vanished, a previously chosen
     * photo is still returned; if none was chosen, the result is null.
     */
    public Photo getFirstPhoto() {

        File dir = absoluteFile;

        if ((firstPhoto == null) ||
            (dir.exists() && (dir.lastModified() != firstPhotoModified))) {
            // The timestamp is recorded before the scan, so a scan that finds nothing is not
            // repeated until the folder changes again; the firstPhoto == null test still forces a
            // rescan.
            firstPhotoModified = dir.lastModified();
            firstPhoto = null;
            // dir.list returns null for a missing or unreadable folder, which is treated as an
            // empty listing.
            String[] files = dir.list(new PhotoFilter());
            int len = (files == null) ? 0 : files.length;

            for (int i = 0; i < len; i++) {
                File entry = new File(dir.getAbsolutePath() +
                                      File.separator + files[i]);

                // A shortcut is resolved to its target. The photo's absolutepath is the target,
                // while filepath and the cached-ID lookup use the .lnk file itself.
                if (entry.getAbsolutePath().toLowerCase().endsWith(".lnk")) {
                    try {
                        String sc = entry.getName();
                        // Strips the .lnk suffix case-insensitively, because JShellLink takes the
                        // folder and the base name separately.
                        String scName = sc.substring(0,
                                                     sc.toLowerCase()
                                                         .lastIndexOf(".lnk"));

                        link.setFolder(entry.getParent());
                        link.setName(scName);
                        link.load();

                        File tempFile = new File(link.getPath());

                        if (!tempFile.isFile() ||
                            tempFile.isHidden()) {
                            break;
                        }

                        String name = tempFile.getName();
                        String lastModified = String.valueOf(tempFile
                            .lastModified());
                        String n = "";

                        try {
                            n = java.net.URLEncoder.encode(tempFile
                                .getName(), "UTF-8");

                            String bf = "";

                            for (int j = 0; j < n.length(); j++) {
                                if (n.charAt(j) == '+') {
                                    bf = bf + "%20";
                                }
                                else {
                                    bf = bf + n.charAt(j);
                                }
                            }

                            n = bf;
                            name = java.net.URLEncoder.encode(name,
                                    "UTF-8");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The photo name is the URL root with slashes turned to dashes, then a
                        // dash, then the form-encoded target name. The path uses the %20 form:
                        // root photo/Trip and file a b.jpg give name photo-Trip-a+b.jpg and path
                        // photo/Trip/a%20b.jpg.
                        String tempRoot = urlroot.replaceAll("/", "-");

                        name = tempRoot + "-" + name;

                        String path = urlroot + "/" + n;
                        int pos = tempFile.getName().lastIndexOf('.');
                        int pos2 = entry.getName().lastIndexOf('.');
                        String title = entry.getName().substring(0, pos2);

                        String extension = tempFile.getName()
                            .substring(pos + 1);
                        // Example: beach.jpg.lnk pointing at beach.jpg gives title beach.jpg and
                        // extension jpg, so the title is trimmed to beach. Requiring ptemp > 0
                        // keeps a title such as .jpg from becoming empty.
                        int ptemp = title.lastIndexOf('.');

                        // drop a doubled extension left in the shortcut's name
                        if ((ptemp > 0) && extension.equals(title.substring(ptemp + 1))) {
                            title = title.substring(0, ptemp);
                        }

                        HashMap pMap = new HashMap();

                        pMap.put("oldname", name);
                        pMap.put("name", name);
                        pMap.put("title", title);
                        pMap.put("extension", extension);
                        pMap.put("path", path);
                        pMap.put("filepath", entry.getAbsolutePath());
                        pMap.put("absolutepath",
                                 tempFile.getAbsolutePath());
                        pMap.put("isshortcut", "true");
                        pMap.put("parentcategory", getName());
                        pMap.put("lastmodified", lastModified);
                        firstPhoto = new PhotoWin(pMap);

                        // A known ID means the server already has this photo, so nothing is saved.
                        // Otherwise a new ID is issued, cached and saved as a one-element batch;
                        // either way the scan stops at this first photo.
                        String id = server.getCachedPhotoID(entry
                            .getAbsolutePath());

                        if (null != id) {
                            firstPhoto.setId(id);

                            break;
                        }

                        id = server.getNewPhotoID();
                        firstPhoto.setId(id);
                        server.addCachedPhoto(firstPhoto);

                        ArrayList list = new ArrayList();

                        list.add(firstPhoto);
                        server.saveCachedPhoto(list);

                        break;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (entry.isFile()) {
                    // A plain file uses the same path for filepath and absolutepath, and takes
                    // isshortcut from the folder. Photos inside a linked folder are therefore also
                    // marked as shortcuts.
                    String name = entry.getName();
                    String lastModified = String.valueOf(entry
                        .lastModified());
                    String n = "";

                    try {
                        n = java.net.URLEncoder.encode(entry.getName(),
                                "UTF-8");

                        String bf = "";

                        for (int j = 0; j < n.length(); j++) {
                            if (n.charAt(j) == '+') {
                                bf = bf + "%20";
                            }
                            else {
                                bf = bf + n.charAt(j);
                            }
                        }

                        n = bf;
                        name = java.net.URLEncoder.encode(name, "UTF-8");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With an empty URL root the path is the bare encoded file name with no
                    // leading slash; the shortcut branch above always inserts the slash.
                    if (!urlroot.equals("")) {
                        n = urlroot + "/" + n;
                    }

                    String tempRoot = urlroot.replaceAll("/", "-");

                    name = tempRoot + "-" + name;

                    // Splits at the last dot: holiday.photo.jpg gives title holiday.photo and
                    // extension jpg.
                    int pos = entry.getName().lastIndexOf('.');
                    String title = entry.getName().substring(0, pos);
                    String extension = entry.getName()
                        .substring(pos + 1);
                    HashMap pMap = new HashMap();

                    pMap.put("oldname", name);
                    pMap.put("name", name);
                    pMap.put("title", title);
                    pMap.put("extension", extension);
                    pMap.put("path", n);
                    pMap.put("filepath", entry.getAbsolutePath());
                    pMap.put("absolutepath", entry.getAbsolutePath());
                    pMap.put("isshortcut", String.valueOf(isShortcut()));
                    pMap.put("parentcategory", getName());
                    pMap.put("lastmodified", lastModified);
                    firstPhoto = new PhotoWin(pMap);

                    String id = server.getCachedPhotoID(entry
                            .getAbsolutePath());

                    if (null != id) {
                        firstPhoto.setId(id);

                        break;
                    }

                    id = server.getNewPhotoID();
                    firstPhoto.setId(id);
                    server.addCachedPhoto(firstPhoto);

                    ArrayList list = new ArrayList();

                    list.add(firstPhoto);
                    server.saveCachedPhoto(list);

                    break;
                }
            }
        }

        return firstPhoto;
    }

    /**
     * Copies the cached photo map into a new list sorted with pComparator, so callers may reorder
     * or clear the result without touching the cache. Errors are logged, and whatever was
     * collected is returned.
     */
    public List getPhotos() {

        List<Photo> photos = new ArrayList<Photo>();

        try {
            Map<String,Photo> map = getPhotoFiles(absoluteFile, urlroot);

            Iterator it = map.values().iterator();

            while (it.hasNext()) {
                photos.add((Photo) it.next());
            }

            Collections.sort(photos, pComparator);
        }
        catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[getPhotos()]", e);
        }

        return photos;
    }

    /**
     * With deepScan, appends every listed child's photos recursively after this folder's own
     * sorted photos, one block per child in category-list order. _tmp_ categories are skipped
     * because they view this same folder and would duplicate its photos.
     */
    public List getPhotos(boolean deepScan) {

        List<Photo> photos = new ArrayList<Photo>();

        try {
            photos.addAll(getPhotos());

            if (deepScan) {
                List list = getPhotoCategories();
                int size = list.size();

                for (int i = 0; i < size; i++) {
                    PhotoCategory cat = (PhotoCategory) list.get(i);

                    if (!cat.getName().startsWith("_tmp_")) {
                        photos.addAll(cat.getPhotos(deepScan));
                    }
                }
            }
        }
        catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[getAllPhotos()]", e);
        }

        return photos;
    }

    /**
     * Builds and sorts the list exactly as getPhotos() does.
     */
    public List getSortedPhotos() {

        List<Photo> photos = new ArrayList<Photo>();

        try {
            Map<String,Photo> map = getPhotoFiles(absoluteFile, urlroot);

            Iterator it = map.values().iterator();

            while (it.hasNext()) {
                photos.add((Photo) it.next());
            }

            Collections.sort(photos, pComparator);
        }
        catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[getPhotos()]", e);
        }

        return photos;
    }

    /**
     * getPhotos returns a fresh list, so shuffling it leaves the cache order untouched.
     */
    public List getRandomPhotos() {

        List list = getPhotos();

        Collections.shuffle(list);

        return list;
    }

    /**
     * Unlike getPhotos(true), the combined list is shuffled as a whole, so photos from different
     * folders are mixed together.
     */
    public List getRandomPhotos(boolean deepScan) {

        List<Photo> photos = new ArrayList<Photo>();

        try {
            Map<String,Photo> map = getPhotoFiles(absoluteFile, urlroot);
            Iterator it = map.values().iterator();

            while (it.hasNext()) {
                photos.add((Photo) it.next());
            }

            if (deepScan) {
                List list = getPhotoCategories();
                int size = list.size();

                for (int i = 0; i < size; i++) {
                    PhotoCategory cat = (PhotoCategory) list.get(i);

                    if (!cat.getName().startsWith("_tmp_")) {
                        photos.addAll(cat.getPhotos(deepScan));
                    }
                }
            }

            Collections.shuffle(photos);
        }
        catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[getAllPhotos()]", e);
        }

        return photos;
    }

    /**
     * catName must be a child's full name such as photo/Trip, which is the key of the folder map.
     * Only direct subfolders and folder shortcuts are found, not _tmp_ views or UPnP servers; an
     * unknown name returns null.
     */
    public PhotoCategory getPhotoCategory(String catName) {
        return (PhotoCategory) getPhotoFolders(absoluteFile, urlroot).get(catName);
    }

    /**
     * Builds the list shown to users, in this order: UPnP AV servers (main category only),
     * custom-app folders, the _tmp_ loose-files category, then ordinary subfolders. Each group is
     * sorted with PhotoCategoryComparator. The _tmp_ entry is added only when the folder also has
     * a subfolder or folder shortcut, because that step sits inside the size check.
     */
    public List getPhotoCategories() {

        // Groups are inserted at the head of this list, which a LinkedList does without shifting
        // elements.
        List<PhotoCategory> photoCategories = new LinkedList<PhotoCategory>();

        if (isshowphotoonly) {
            return photoCategories;
        }

        try {
            PhotoCategoryComparator comparator = new
                                                 PhotoCategoryComparator();
            Map<String,PhotoCategory> folders = getPhotoFolders(absoluteFile, urlroot);

            if (folders.size() > 0) {
                List<PhotoCategory> appCategories = new ArrayList<PhotoCategory>();
                Iterator it = folders.values().iterator();

                while (it.hasNext()) {
                    PhotoCategory cat = (PhotoCategory) it.next();

                    // Folders holding an index.html are kept apart so they can be placed ahead of
                    // the photo folders.
                    if (cat.isCustomApp()) {
                        appCategories.add(cat);
                    }
                    else {
                        photoCategories.add(cat);
                    }
                }

                Collections.sort(photoCategories, comparator);

                boolean hasfile = false;
                // Only asks whether at least one visible file, or a shortcut to one, exists, and
                // stops at the first. A shortcut whose target is a folder or hidden does not
                // count.
                Iterator<File> itf = Arrays.asList(absoluteFile.listFiles(pFilter)).iterator();

                while (itf.hasNext()) {
                    File tempFile = (File) itf.next();

                    if (tempFile.isHidden()) {
                        continue;
                    }

                    if (tempFile.getAbsolutePath()
                            .toLowerCase()
                            .endsWith(".lnk")) {
                        try {
                            String sc = tempFile.getName();
                            String scName =
                                sc.substring(0,
                                             sc.toLowerCase()
                                                 .lastIndexOf(".lnk"));

                            link.setFolder(tempFile.getParent());
                            link.setName(scName);
                            link.load();

                            File dir = new File(link.getPath());

                            if (dir.isFile() && !dir.isHidden()) {
                                hasfile = true;

                                break;
                            }
                        }
                        catch (Exception e) {}
                    }
                    else if (tempFile.isFile()) {
                        hasfile = true;

                        break;
                    }
                }

                // loose files in this folder are shown through a "_tmp_" photo-only category
                if (hasfile) {
                    // The _tmp_ category is fetched from the server cache by name. A missing entry
                    // or a ++ placeholder leads to a new one that shares this folder's path, URL
                    // root and filter, has this as its parent, and is marked photo-only.
                    PhotoCategoryWin cat =
                        (PhotoCategoryWin) server.getCachedPhotoCategory("_tmp_" +
                                                                         getName());

                    if ((null == cat) || cat.getName().equals("++")) {
                        String nname = "_tmp_" + getName();
                        HashMap catAttrs = new HashMap();

                        catAttrs.put("name", nname);
                        catAttrs.put("title",picturesName);
                        catAttrs.put("absolutepath",
                                     absoluteFile.getAbsolutePath());
                        catAttrs.put("iswatchfolder", "false");
                        catAttrs.put("isshortcut",
                                     String.valueOf(isShortcut()));
                        catAttrs.put("parentcategory", getName());
                        cat = new PhotoCategoryWin(urlroot, pFilter,
                                                   catAttrs, this,
                                                   server);
                        cat.setShowPhotoOnly(true);
                    }

                    photoCategories.add(0, cat);
                    // Registered with the server on every listing, including when it came from the
                    // cache.
                    server.addPhotoCategory(cat);
                }

                Collections.sort(appCategories, comparator);
                photoCategories.addAll(0, appCategories);
            }

            // Only the server's main category, matched by name, gets the UPnP AV servers. If there
            // is no main category this throws, the catch logs it, and the groups built so far are
            // returned.
            if (getName().equals(server.getPhotoCategory("main").getName())) {
                HashMap folders2 = getUPnPAVMediaServers();
                List<PhotoCategory> uPnPPhotoCategories = new ArrayList<PhotoCategory>();
                Iterator it = folders2.values().iterator();

                while (it.hasNext()) {
                    uPnPPhotoCategories.add((PhotoCategory) it.next());
                }

                Collections.sort(uPnPPhotoCategories, comparator);
                photoCategories.addAll(0, uPnPPhotoCategories);
            }
        }
        catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[getPhotoCategories()]", e);
        }

        return photoCategories;
    }

    /**
     * Same construction and group order as getPhotoCategories, returned as an ArrayList and logged
     * under its own tag.
     */
    public List getSortedPhotoCategories() {

        List<PhotoCategory> photoCategories = new ArrayList<PhotoCategory>();

        if (isshowphotoonly) {
            return photoCategories;
        }

        try {
            PhotoCategoryComparator comparator = new
                                                 PhotoCategoryComparator();
            Map<String, PhotoCategory> folders = getPhotoFolders(absoluteFile, urlroot);

            if (folders.size() > 0) {
                List<PhotoCategory> appCategories = new ArrayList<PhotoCategory>();
                Iterator it = folders.values().iterator();

                while (it.hasNext()) {
                    PhotoCategory cat = (PhotoCategory) it.next();

                    if (cat.isCustomApp()) {
                        appCategories.add(cat);
                    }
                    else {
                        photoCategories.add(cat);
                    }
                }

                Collections.sort(photoCategories, comparator);

                boolean hasfile = false;
                Iterator<File> itf = Arrays.asList(absoluteFile.listFiles(pFilter)).iterator();

                while (itf.hasNext()) {
                    File tempFile = (File) itf.next();

                    if (tempFile.isHidden()) {
                        continue;
                    }

                    if (tempFile.getAbsolutePath()
                            .toLowerCase()
                            .endsWith(".lnk")) {
                        try {
                            String sc = tempFile.getName();
                            String scName =
                                sc.substring(0,
                                             sc.toLowerCase()
                                                 .lastIndexOf(".lnk"));

                            link.setFolder(tempFile.getParent());
                            link.setName(scName);
                            link.load();

                            File dir = new File(link.getPath());

                            if (dir.isFile() && !dir.isHidden()) {
                                hasfile = true;

                                break;
                            }
                        }
                        catch (Exception e) {}
                    }
                    else if (tempFile.isFile()) {
                        hasfile = true;

                        break;
                    }
                }

                if (hasfile) {
                    PhotoCategoryWin cat =
                        (PhotoCategoryWin) server.getCachedPhotoCategory("_tmp_" +
                                                                         getName());

                    if ((null == cat) || cat.getName().equals("++")) {
                        String nname = "_tmp_" + getName();
                        HashMap catAttrs = new HashMap();

                        catAttrs.put("name", nname);
                        catAttrs.put("title",picturesName);
                        catAttrs.put("absolutepath",
                                     absoluteFile.getAbsolutePath());
                        catAttrs.put("iswatchfolder", "false");
                        catAttrs.put("isshortcut",
                                     String.valueOf(isShortcut()));
                        catAttrs.put("parentcategory", getName());
                        cat = new PhotoCategoryWin(urlroot, pFilter,
                                                   catAttrs, this,
                                                   server);
                        cat.setShowPhotoOnly(true);
                    }

                    photoCategories.add(0, cat);
                    server.addPhotoCategory(cat);
                }

                Collections.sort(appCategories, comparator);
                photoCategories.addAll(0, appCategories);
            }

            if (getName().equals(server.getPhotoCategory("main").getName())) {
                HashMap folders2 = getUPnPAVMediaServers();
                List<PhotoCategory> uPnPPhotoCategories = new ArrayList<PhotoCategory>();
                Iterator it = folders2.values().iterator();

                while (it.hasNext()) {
                    uPnPPhotoCategories.add((PhotoCategory) it.next());
                }

                Collections.sort(uPnPPhotoCategories, comparator);
                photoCategories.addAll(0, uPnPPhotoCategories);
            }
        }
        catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[getSortedPhotoCategories()]", e);
        }

        return photoCategories;
    }

    /**
     * Plain subfolder walk: no _tmp_ view, no custom-app grouping, no UPnP servers, no sorting,
     * and isshowphotoonly is not checked. With deepScan each child is followed by its own
     * descendants, giving a pre-order list in folder-map order.
     */
    public List getPhotoCategories(boolean deepScan) {

        List<PhotoCategory> photoCategories = new ArrayList<PhotoCategory>();
        Map<String,PhotoCategory> map = getPhotoFolders(absoluteFile, urlroot);

        if (map.size() > 0) {
            Iterator it = map.values().iterator();

            while (it.hasNext()) {
                PhotoCategory cat = (PhotoCategory)it.next();
                photoCategories.add(cat);

                if (deepScan) {
                    photoCategories
                        .addAll(cat
                            .getPhotoCategories(deepScan));
                }
            }
        }
        return photoCategories;
    }

    /**
     * Null for root folders and placeholders; for a child reused from the server cache, this is
     * the parent that first built it.
     */
    public PhotoCategory getPhotoCategoryParent() {

        return parentCat;
    }

    /**
     * Matches titles by case-sensitive substring. An empty keyword matches every photo, and a null
     * keyword returns an empty list. IDs are deduplicated only among this folder's own photos;
     * matches from subcategories are appended as returned, and the whole list is then sorted with
     * pComparator.
     */
    public List findPhotos(String kw) {

        List<Photo> photos = new ArrayList<Photo>();
        Set<String> set = new HashSet<String>();

        if (kw != null) {
            List list = getPhotos();
            Iterator it = list.iterator();

            while (it.hasNext()) {
                PhotoWin pWin = (PhotoWin) it.next();
                String title = pWin.getTitle();

                // A missing title is treated as empty, so it matches only an empty keyword.
                if (null == title) {
                    title = "";
                }

                if (title.indexOf(kw) >= 0) {
                    String id = pWin.getId();

                    if (!set.contains(id)) {
                        set.add(id);
                        photos.add(pWin);
                    }
                }
            }

            // getPhotos returns a fresh list, so clearing it does not touch the photo cache.
            list.clear();

            // Recurses through the user-facing category list, so UPnP servers are searched from
            // the main category. _tmp_ views are skipped so that this folder is not searched
            // twice.
            list = getPhotoCategories();
            it = list.iterator();

            while (it.hasNext()) {
                PhotoCategory cat = (PhotoCategory) it.next();

                if (!cat.getName().startsWith("_tmp_")) {
                    photos.addAll(cat.findPhotos(kw));
                }
            }

            Collections.sort(photos, pComparator);
        }

        return photos;
    }

    /**
     * Depth-first search: this folder's photos first, then each subfolder in folder-map order,
     * recursively; the first ID match wins. A null ID, or no match anywhere, gives null. Only real
     * subfolders are searched, not UPnP servers or _tmp_ views.
     */
    public Photo findPhotoByID(String photoID) {

        if (null != photoID) {
            List<Photo> list = new ArrayList<Photo>();
            Map<String,Photo> map = getPhotoFiles(absoluteFile, urlroot);
            Iterator it = map.values().iterator();

            while (it.hasNext()) {
                list.add((Photo) it.next());
            }

            it = list.iterator();

            while (it.hasNext()) {
                PhotoWin pWin = (PhotoWin) it.next();
                String id = pWin.getId();

                // A photo without an ID can only match an empty photoID.
                if (null == id) {
                    id = "";
                }

                if (id.equals(photoID)) {
                    return pWin;
                }
            }

            List<PhotoCategory> listCat =  new ArrayList<PhotoCategory>();
            map.clear();
            Map<String,PhotoCategory> cMap = getPhotoFolders(absoluteFile, urlroot);

            if (cMap.size() > 0) {
                Iterator cit = cMap.values().iterator();

                while (cit.hasNext()) {
                    listCat.add((PhotoCategory) cit.next());
                }
            }

            Iterator pit = listCat.iterator();

            while (pit.hasNext()) {
                Photo photo = ((PhotoCategory) pit.next()).findPhotoByID(photoID);

                if (null != photo) {
                    return photo;
                }
            }
        }

        return null;
    }

    /**
     * Finds a category by name in two passes over the direct subfolders. The first pass looks for
     * an exact name, or _tmp_ plus a child's name; the second recurses into each child. No match,
     * null input or any exception yields a new ++ placeholder instead of null, so callers must
     * test for that name.
     */
    public PhotoCategory findPhotoCategoryByID(String catID) {

        PhotoCategory cat;

        if ((absoluteFile != null) && (catID != null)) {
            try {
                // Surrounding whitespace in the requested name is ignored.
                catID = catID.trim();

                ArrayList list = new ArrayList();
                Map<String,PhotoCategory> map = getPhotoFolders(absoluteFile, urlroot);

                if (map.size() > 0) {
                    Iterator it = map.values().iterator();

                    while (it.hasNext()) {
                        list.add((PhotoCategory) it.next());
                    }
                }

                int size = list.size();

                for (int i = 0; i < size; i++) {
                    // Every child built by getPhotoFolders is a PhotoCategoryWin. A different type
                    // would fail this cast, and the catch would return the placeholder.
                    cat = (PhotoCategoryWin) list.get(i);

                    String name = cat.getName();

                    if (name == null) {
                        name = "";
                    }

                    if (name.equals(catID)) {
                        return cat;
                    }
                    else if (("_tmp_" +
                              name).equals(catID)) {
                        // A _tmp_ match builds a fresh photo-only view of that child, using the
                        // child's URL root and path and the child as parent. The view is neither
                        // cached nor registered with the server, so each call returns a new
                        // object.
                        HashMap catAttrs = new HashMap();

                        catAttrs.put("name", "_tmp_" +
                                          cat.getName());
                        catAttrs.put("title", cat.getTitle());
                        catAttrs.put("absolutepath",
                                     ((PhotoCategoryWin) cat).getAbsolutePath());
                        catAttrs.put("iswatchfolder", "false");
                        catAttrs.put("isshortcut",
                                     String.valueOf(isShortcut()));
                        catAttrs.put("parentcategory", getName());

                        PhotoCategoryWin Cat = new
                            PhotoCategoryWin(((PhotoCategoryWin) cat).getURLRoot(),
                                             pFilter, catAttrs,
                                             (PhotoCategoryWin) cat,
                                             server);

                        Cat.setShowPhotoOnly(true);

                        return Cat;
                    }
                }

                // Skips placeholders and _tmp_ views. A descendant's answer is accepted only when
                // its name equals catID, which filters out the ++ placeholder that a failed search
                // returns.
                for (int i = 0; i < size; i++) {
                    cat = (PhotoCategory) list.get(i);

                    if (!cat.getName().equals("++") &&
                            !cat.getName()
                                .startsWith("_tmp_")) {
                        PhotoCategory cat2 = cat.findPhotoCategoryByID(catID);

                        if ((cat2 != null) &&
                                cat2.getName().equals(
                                    catID)) {
                            return cat2;
                        }
                    }
                }
            }
            catch (Exception e) {}
        }

        cat = new PhotoCategoryWin();

        return cat;
    }

    /**
     * Counts photos in this folder only, refreshing the cache first if the folder changed.
     */
    public int getPhotoCount() {

        Map map = getPhotoFiles(absoluteFile, urlroot);

        return map.size();
    }

    /**
     * Counts subfolders and folder shortcuts only; getCategoryCount counts the wider user-facing
     * list.
     */
    public int getPhotoCategoryCount() {

        Map map = getPhotoFolders(absoluteFile, urlroot);

        return map.size();
    }

    /**
     * Calls are accepted and ignored; children come only from scanning the disk.
     */
    public void addPhotoCategory(PhotoCategory cat) {}

    /**
     * Returns the photo cache keyed by ID, rescanning when the cache is empty or the directory
     * timestamp differs from the last scan. The field itself is returned, so every caller shares
     * one map. A missing directory returns the cache unchanged.
     */
    private Map getPhotoFiles(File directory, String urlroot) {


        try
        {
            if (! directory.exists())
                return photoHsmp;

            // An empty folder leaves the cache empty, so every call rescans it even when the
            // timestamp has not changed.
            if ((photoHsmp.size() == 0) || (directory.lastModified() != lastModified))
            {
                // Collects photos that received new IDs so they can be saved to the server in one
                // batch after the scan.
                ArrayList cachedPhoto = new ArrayList();

                lastModified = directory.lastModified();

                Map<String,Photo>photoMap = new HashMap<String,Photo>();
                File xx[] = directory.listFiles(pFilter);

                for (int i = 0; i < xx.length; i++)
                {
                    File entry = xx[i];

                    // The else below binds to the inner if, so hidden entries are skipped
                    // entirely, whether they are shortcuts or plain files.
                    if (!entry.isHidden())
                    if (entry.getAbsolutePath().toLowerCase().endsWith(".lnk"))
                    {
                        try
                        {
                            String sc = entry.getName();
                            String scName = sc.substring(0, sc.toLowerCase().lastIndexOf(".lnk"));

                            link.setFolder(entry.getParent());
                            link.setName(scName);
                            link.load();

                            File tempFile = new File(link.getPath());

                            // A shortcut to a folder, or to a missing or hidden target, yields no
                            // photo here; links to folders are handled by getPhotoFolders.
                            if (tempFile.isFile() && !tempFile.isHidden())
                            {
                                String name = tempFile.getName();
                                String lastModified = String.valueOf(tempFile.lastModified());
                                String n = "";

                                try
                                {
                                    n = java.net.URLEncoder.encode(tempFile.getName(), "UTF-8");

                                    String bf = "";

                                    for (int j = 0; j < n.length(); j++)
                                    {
                                        if (n.charAt(j) == '+')
                                        {
                                            bf = bf + "%20";
                                        } else
                                        {
                                            bf = bf + n.charAt(j);
                                        }
                                    }

                                    n = bf;
                                    name = java.net.URLEncoder.encode(name, "UTF-8");
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // urlroot here is the parameter, which every caller in this class
                                // passes as the field.
                                String temproot = urlroot.replaceAll("/", "-");

                                name = temproot + "-" + name;


                                String path = urlroot + "/" + n;
                                int pos = tempFile.getName().lastIndexOf('.');
                                int pos2 = entry.getName().lastIndexOf('.');
                                String title = entry.getName().substring(0, pos2);

                                String extension = tempFile.getName().substring(pos + 1);
                                int ptemp = title.lastIndexOf('.');
                                if ((ptemp > 0) && extension.equals(title.substring(ptemp + 1)))
                                {
                                    title = title.substring(0, ptemp);
                                }

                                HashMap pMap = new HashMap();
                                pMap.put("oldname", name);
                                pMap.put("name", name);
                                pMap.put("title", title);
                                pMap.put("extension", extension);
                                pMap.put("path", path);
                                pMap.put("filepath", entry.getAbsolutePath());
                                pMap.put("absolutepath", tempFile.getAbsolutePath());
                                pMap.put("isshortcut", "true");
                                pMap.put("parentcategory", getName());
                                pMap.put("lastmodified", lastModified);
                                PhotoWin pWin = new PhotoWin(pMap);

                                // The ID is looked up by the .lnk file's own path. If the ID is
                                // missing, or was already used earlier in this scan, a fresh one
                                // is issued so that no photo overwrites another in the ID-keyed
                                // map.
                                String id = server.getCachedPhotoID(entry.getAbsolutePath());
                                if ((null != id) && ! photoMap.containsKey(id))
                                {
                                    pWin.setId(id);
                                    photoMap.put(id, pWin);
                                }
                                else
                                {
                                    id = server.getNewPhotoID();
                                    pWin.setId(id);

                                    photoMap.put(id, pWin);
                                    server.addCachedPhoto(pWin);
                                    cachedPhoto.add(pWin);
                                }

                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (entry.isFile())
                    {
                        String name = entry.getName();
                        String lastModified = String.valueOf(entry.lastModified());
                        String n = "";
                        try
                        {
                            n = java.net.URLEncoder.encode(entry.getName(), "UTF-8");

                            String bf = "";

                            for (int j = 0; j < n.length(); j++)
                            {
                                if (n.charAt(j) == '+')
                                {
                                    bf = bf + "%20";
                                }
                                else
                                {
                                    bf = bf + n.charAt(j);
                                }
                            }

                            n = bf;
                            name = java.net.URLEncoder.encode(name, "UTF-8");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (!urlroot.equals(""))
                        {
                            n = urlroot + "/" + n;
                        }

                        String temproot = urlroot.replaceAll("/", "-");

                        name = temproot + "-" + name;

                        int pos = entry.getName().lastIndexOf('.');
                        String title = entry.getName().substring(0, pos);
                        String extension = entry.getName().substring(pos + 1);
                        HashMap pMap = new HashMap();
                        pMap.put("oldname", name);
                        pMap.put("name", name);
                        pMap.put("title", title);
                        pMap.put("extension", extension);
                        pMap.put("path", n);
                        pMap.put("filepath", entry.getAbsolutePath());
                        pMap.put("absolutepath", entry.getAbsolutePath());
                        pMap.put("isshortcut", String.valueOf(isShortcut()));
                        pMap.put("parentcategory", getName());
                        pMap.put("lastmodified", lastModified);
                        PhotoWin pWin = new PhotoWin(pMap);
                        // Same ID rule as for shortcuts, looked up by the file's own path.
                        String id = server.getCachedPhotoID(entry.getAbsolutePath());
                        if ((null != id) && ! photoMap.containsKey(id))
                        {
                            pWin.setId(id);
                            photoMap.put(id, pWin);
                        }
                        else
                        {
                            id = server.getNewPhotoID();
                            pWin.setId(id);

                            photoMap.put(id, pWin);
                            server.addCachedPhoto(pWin);
                            cachedPhoto.add(pWin);
                        }
                    }
                }

                // The server is written to only when at least one new ID was issued during the
                // scan.
                if (cachedPhoto.size() > 0)
                    server.saveCachedPhoto(cachedPhoto);
                
                // Cleared and refilled in place rather than reassigned, so maps handed out earlier
                // see the new contents.
                photoHsmp.clear();
                photoHsmp.putAll(photoMap);
            }
        }
        catch (Exception e) {}

        return photoHsmp;
    }


    /**
     * Returns the child-category cache keyed by child name, rebuilt when the directory timestamp
     * differs from lastModified1. Each child is first looked up in the server cache by name and
     * only built if absent, so the same object is reused across scans and by every parent that
     * reaches it.
     */
    private Map getPhotoFolders(File directory, String urlroot) {
        try
        {
            if (! directory.exists())
                return photoCatHsmp;

            if ((photoCatHsmp.size() == 0) || (directory.lastModified() != lastModified1))
            {
                lastModified1 = directory.lastModified();

                Map photoCatMap = new HashMap();
                File entries[] = directory.listFiles(PhotoServer.pCatFilter);

                for (int i = 0; i < entries.length; i++)
                {
                    File entry = entries[i];
                    String folderPath = "";

                    if (entry.isDirectory())
                    {
                        String name = entry.getName();
                        String n = name;

                        try
                        {
                            n = java.net.URLEncoder.encode(n, "UTF-8");

                            String bf = "";

                            for (int j = 0; j < n.length(); j++)
                            {
                                if (n.charAt(j) == '+')
                                {
                                    bf = bf + "%20";
                                }
                                else
                                {
                                    bf = bf + n.charAt(j);
                                }
                            }

                            n = bf;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // For a folder Trip under root photo, the name, the URL root and the cache
                        // key are all photo/Trip.
                        folderPath = urlroot + "/" + n;

                        // A child found in the server cache is reused as it is, with its original
                        // attrs and parent.
                        PhotoCategoryWin cWin = (PhotoCategoryWin)server.getCachedPhotoCategory(folderPath);

                        if (null == cWin)
                        {
                            HashMap catAttrs = new HashMap();
                            catAttrs.put("name", folderPath);
                            catAttrs.put("title", name);
                            catAttrs.put("absolutepath", entry.getAbsolutePath());
                            catAttrs.put("iswatchfolder", "false");
                            // Shortcut status is passed down, so every folder below a linked
                            // folder also reports isshortcut true.
                            catAttrs.put("isshortcut", String.valueOf(isShortcut()));
                            catAttrs.put("parentcategory", getName());

                            cWin = new PhotoCategoryWin(folderPath, pFilter, catAttrs, this, server);
                            server.addPhotoCategory(cWin);
                        }

                        photoCatMap.put(folderPath, cWin);
                    }
                    else
                    {
                        // Any other entry is treated as a shortcut. A name without .lnk makes the
                        // substring call throw, and the catch skips that entry.
                        try
                        {
                            String sc = entry.getName();
                            String scName = sc.substring(0, sc.toLowerCase().lastIndexOf(".lnk"));

                            link.setFolder(entry.getParent());
                            link.setName(scName);
                            link.load();

                            File tempFile = new File(link.getPath());

                            // Only links to visible folders become categories. The key keeps the
                            // .lnk file name, so Trip.lnk under photo gives photo/Trip.lnk, while
                            // the title is just Trip.
                            if (tempFile.isDirectory() && !tempFile.isHidden())
                            {
                                String name = entry.getName();
                                String n = name;
                                try
                                {
                                    n = java.net.URLEncoder.encode(n, "UTF-8");

                                    String bf = "";

                                    for (int j = 0; j < n.length(); j++)
                                    {
                                        if (n.charAt(j) == '+')
                                        {
                                            bf = bf + "%20";
                                        }
                                        else
                                        {
                                            bf = bf + n.charAt(j);
                                        }
                                    }

                                    n = bf;
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                folderPath = urlroot + "/" + n;

                                PhotoCategoryWin cWin = (PhotoCategoryWin) server
                                        .getCachedPhotoCategory(folderPath);

                                if (null == cWin)
                                {
                                    HashMap catAttrs = new HashMap();
                                    catAttrs.put("name", folderPath);
                                    catAttrs.put("title", scName);
                                    catAttrs.put("absolutepath", tempFile.getAbsolutePath());
                                    catAttrs.put("iswatchfolder", "false");
                                    catAttrs.put("isshortcut", "true");
                                    catAttrs.put("parentcategory", getName());

                                    cWin = new PhotoCategoryWin(folderPath, pFilter, catAttrs, this,
                                            server);
                                    server.addPhotoCategory(cWin);
                                }

                                photoCatMap.put(folderPath, cWin);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                photoCatHsmp.clear();
                photoCatHsmp.putAll(photoCatMap);
            }
        }
        catch (Exception e) {}



        return photoCatHsmp;
    }

    /**
     * Builds categories for the configured watch folders, and only when this is the main category.
     * The number after the last underscore in each config key picks the name and URL root: key
     * folder_3 gives photo3. Only existing directories become categories; each is marked as a
     * watch folder, registered with the server, and returned keyed by that name.
     */
    private HashMap getWFCategories() {

        HashMap catMap = new HashMap();

        if (getName().equals(server.getPhotoCategory("main").getName()))
        {
            try
            {
                ArrayList photoPath = getPhotoPath();

                int pSize = photoPath.size();

                if (pSize > 0)
                {
                    for (int i = 0; i < pSize; i++)
                    {
                        HashMap hsmap = (HashMap) photoPath.get(i);
                        String urlname = (String) hsmap.get("name");
                        String urlpath = (String) hsmap.get("path");
                        String extratitle = null;

                        // A key whose suffix is not a number makes parseInt throw, and the outer
                        // catch then abandons all remaining entries.
                        int value = Integer.parseInt(urlname.substring(urlname.lastIndexOf("_") + 1));
                        urlname = "/photo" + value;

                        if (hsmap.containsKey("extrawftitle"))
                        {
                            extratitle = (String) hsmap.get("extrawftitle");
                        }

                        File xdir = new File(urlpath);
                        String showName = xdir.getName();
                        // A drive root such as C:\ has no parent and an empty getName, so its
                        // absolute path is used as the name instead.
                        if (xdir.getParentFile() == null)
                        {
                            showName = xdir.getAbsolutePath();
                        }
                        try
                        {
                            String n = java.net.URLEncoder.encode(showName, "UTF-8");
                            String bf = "";

                            for (int j = 0; j < n.length(); j++)
                            {
                                if (n.charAt(j) == '+')
                                {
                                    bf = bf + "%20";
                                }
                                else
                                {
                                    bf = bf + n.charAt(j);
                                }
                            }

                            showName = bf;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (xdir.isDirectory())
                        {
                            String title = "";
                            if (extratitle == null)
                            {
                                if (xdir.getParentFile() == null)
                                {
                                    // A root's title comes from the system display name, or from
                                    // its absolute path if that lookup throws.
                                    FileSystemView fsv = FileSystemView.getFileSystemView();
                                    try
                                    {
                                        title = fsv.getSystemDisplayName(xdir);
                                    }
                                    catch (Exception ex)
                                    {
                                        title = xdir.getAbsolutePath();
                                    }
                                }
                                else
                                {
                                    title = xdir.getName();
                                }
                            }
                            else
                            {
                                title = extratitle;
                            }

                            HashMap catAttrs = new HashMap();
                            catAttrs.put("name", urlname.substring(1));
                            catAttrs.put("title", title);
                            catAttrs.put("absolutepath", xdir.getAbsolutePath());
                            catAttrs.put("iswatchfolder", "true");
                            catAttrs.put("isshortcut", "false");
                            catAttrs.put("parentcategory", getName());
                            PhotoCategoryWin cWin = new PhotoCategoryWin(urlname.substring(1), pFilter,
                                    catAttrs, this, server);

                            catMap.put(urlname.substring(1), cWin);

                            server.addPhotoCategory(cWin);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return catMap;
    }

    /**
     * Reads the watch-folder map from configuration and URL-decodes each path as UTF-16. Returns
     * name/path maps sorted by each folder's last path component. When watch folders are disabled,
     * or the config lookup throws, the list is empty.
     */
    private ArrayList getPhotoPath() {

        ArrayList path = new ArrayList();

        try
        {
            HashMap photoWFPath = ConfigLoader.getConfig().getPhotoWFPath();

            if ((photoWFPath != null) && (photoWFPath.size() > 0))
            {
                Iterator key = photoWFPath.keySet().iterator();

                while (key.hasNext())
                {
                    String urlname = (String) key.next();
                    String urlpath = (String) photoWFPath.get(urlname);
                    HashMap map = new HashMap();

                    // Whether watch folders are enabled is read from configuration again for each
                    // entry.
                    if (getWFEnabled())
                    {
                        urlpath = java.net.URLDecoder.decode(urlpath, "UTF-16");
                        map.put("name", urlname);
                        map.put("path", urlpath);
                        path.add(map);
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        if (path.size() > 0)
        {
            Collections.sort(path, new Comparator()
            {

                public int compare(Object o1, Object o2)
                {
                    File o1File = new File((String) ((HashMap) o1).get("path"));
                    File o2File = new File((String) ((HashMap) o2).get("path"));
                    String file1Path = o1File.getName();
                    String file2Path = o2File.getName();
                    file1Path = file1Path != null ? file1Path : "";
                    file2Path = file2Path != null ? file2Path : "";

                    return file1Path.compareTo(file2Path);
                }
            });
        }

        return path;
    }

    /**
     * Wraps every media server the UPnP AV singleton currently knows in a new PhotoCategoryUPnPAV,
     * registers it with the server and keys it by the media server's ID. Runs on each listing of
     * the main category, so fresh wrappers are made each time.
     */
    private HashMap getUPnPAVMediaServers()
    {
        HashMap catMap = new HashMap();

        UPnPAVServer aoServer = UPnPAVServer.getInstance();

        List mediaServers = aoServer.getMediaServers();

        int num = mediaServers.size();

        for (int i = 0; i < num; i++)
        {
            MediaServer mediaServer = (MediaServer) mediaServers.get(i);

            PhotoCategoryUPnPAV folt = new PhotoCategoryUPnPAV(mediaServer, server, pFilter);

            server.addPhotoCategory(folt);

            catMap.put(mediaServer.getID(), folt);
        }

        return catMap;
    }

    /**
     * Any failure while reading the configuration counts as disabled.
     */
    private boolean getWFEnabled()
    {
        boolean wfenabled = false;

        try
        {
            wfenabled = ConfigLoader.getConfig().getPhotoWFEnabled();
        }
        catch (Exception ex)
        {
            wfenabled = false;
        }

        return wfenabled;
    }

    /**
     * A missing class becomes NoClassDefFoundError, an unchecked Error, so the static initializer
     * that calls this needs no checked-exception handling and fails class loading instead.
     */
    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
