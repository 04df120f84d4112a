/*
 * Presents one node of a macOS music browsing tree, backed either by a directory on disk or by a
 * list of music ids kept in its attribute map. Folder nodes and the master node scan their
 * directory lazily: getMusicFiles and getMusicFolders rebuild per-instance caches only when the
 * directory's modification time differs from the one last seen, and they register each item found
 * in the shared maps of MusicServerMac. The master node merges the server's categories with the
 * subfolders of ~/Music and, when it is mounted, /Volumes/iDisk/Music. Most search methods combine
 * matches from this node's own musics with recursive calls into child categories, then sort with
 * MusicComparator.
 */
package cyranex.music.mac;

import glguerin.io.Pathname;
import glguerin.io.imp.mac.macosx.MacOSXForker;

import java.io.File;
import java.io.FilenameFilter;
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
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicCategoryComparator;
import cyranex.music.MusicComparator;
import cyranex.music.MusicFilter;
import cyranex.music.MusicServer;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.upnpav.UPnPAVServer;
import cyranex.myihome.util.MessageResourcesFactory;

/**
 *
 * The simple implemented music category.
 *
 */
public class MusicCategoryMac extends MusicCategory {

    /**
     * One logger shared by every instance; used by the scan and search methods to report caught
     * exceptions.
     */
    private static Log log = LogFactory.getLog(MusicCategoryMac.class);
    /**
     * Key/value attributes read by getName, getTitle and get. Folder nodes hold name, title and
     * absolutepath here; playlist nodes are expected to hold an ArrayList of music id strings
     * under "musics".
     */
    private Map attrs;
    private MusicServerMac server;
    /**
     * Parent given at construction. getMusicCategoryParent returns it only when attrs has no
     * "parentId" key.
     */
    private MusicCategoryMac _parentCat;
    /**
     * Set only by the single-argument constructor. It switches getMusicCategories to the merged
     * master view.
     */
    private boolean isMaster = false;
    /**
     * Placeholder text written as artistName, genre and albumname on every MusicMac built from a
     * file scan, and handed down unchanged to each subfolder node.
     */
    private String othersStr = "Others";
    /**
     * Set only by the directory constructor. It routes getMusics and the category methods to disk
     * scans and makes isPlaylist return false.
     */
    private boolean isFolder = false;
    /**
     * Built by each constructor from the configured audio extension path. If loading the
     * configuration throws, the exception is swallowed and the field stays null.
     */
    private MusicFilter mFilter;
    /**
     * Directory scanned by getMusicFiles and getMusicFolders. The attrs-only constructor leaves it
     * null.
     */
    private File catpath;
    private MusicComparator mComparator = new MusicComparator();
    private MusicCategoryComparator mCatComparator = new MusicCategoryComparator();
    /**
     * Modification time of catpath seen by the last file scan. It starts at 0, so the first call
     * scans unless the directory itself reports a time of 0.
     */
    private long lastModified = 0;
    /**
     * Separate timestamp for the subfolder scan, so a file scan does not make the folder scan
     * think it is already current, and the reverse.
     */
    private long lastModified1 = 0;
    /**
     * Music id to MusicMac from the latest file scan. getMusicFiles returns this very map, not a
     * copy.
     */
    private HashMap musicHsmp = new HashMap();
    /**
     * Child categories from the latest folder scan, keyed by the same "parent/encodedName" string
     * used as each child's name.
     */
    private HashMap musicCatHsmp = new HashMap();
    /**
     * Children added through addMusicCategory; this list is what nodes that are neither master nor
     * folder return as their categories.
     */
    private List musicCatList = new ArrayList();

    /**
     *
     *
     * Contructs a masterCat MusicCategoryMac<br><br>
     * @param server MusicServerMac
     *
     *
     */
    public MusicCategoryMac(MusicServerMac server) {
        // Builds the root node: it has no parent and is not a folder, so its file listing is
        // reached only through the name check against "syabasmaster".
        this.server = server;
        isMaster = true;
        attrs = new HashMap();
        // Several methods compare the name with "syabasmaster" to give this root node folder-style
        // music listing.
        attrs.put("name", "syabasmaster");
        attrs.put("title", "Master");
        // An empty id list, so the playlist branch has a list to read if it is ever taken.
        attrs.put("musics", new ArrayList());
        // The root lists loose files directly inside the user's Music directory.
        catpath = new File(System.getProperty("user.home") + "/Music");
        // mFilter has no initializer, so this guard always holds in a constructor; any failure to
        // read the configuration leaves it null.
        if (mFilter == null) {
            try {
                mFilter = new MusicFilter(ConfigLoader.getConfig().getAudioExtPath());
            } catch (Exception x) {
            }
        }
    }

    /**

     * Contructs a MusicCategoryMac<br><br>
     * @param attrs    Hashmap
     * @param server   MusicServerMac
     * @param parentCat  MusicCategoryMac
     *
     *
     */
    public MusicCategoryMac(Map attrs, MusicServerMac server, MusicCategoryMac parentCat) {
        // Builds a playlist-style node: catpath stays null and isFolder stays false, so getMusics
        // reads music ids from attrs.
        this.attrs = attrs;
        this.server = server;
        _parentCat = parentCat;

        if (mFilter == null) {
            try {
                mFilter = new MusicFilter(ConfigLoader.getConfig().getAudioExtPath());
            } catch (Exception x) {
            }
        }

    }

    /**

     * Contructs a MusicCategoryMac<br><br>
     * @param attrs    Hashmap
     * @param server   MusicServerMac
     * @param parentCat  MusicCategoryMac
     * @param dir  File folder
     * @param other  String
     *
     *
     */
    public MusicCategoryMac(MusicServerMac server, MusicCategoryMac parentCat, File dir, Map attrs, String other) {
        // Builds a directory-backed node; both the master view and getMusicFolders use this
        // constructor for each folder they expose.
        this.server = server;
        _parentCat = parentCat;
        catpath = dir;
        this.attrs = attrs;
        // The placeholder text is received from the creator so that it carries down the whole
        // folder tree.
        othersStr = other;
        isFolder = true;

        //filter the audio allowed extension with default Category
        if (mFilter == null) {
            try {
                mFilter = new MusicFilter(ConfigLoader.getConfig().getAudioExtPath());
            } catch (Exception x) {
            }
        }
    }

    /**
     * Set only by the directory constructor.
     */
    public boolean isFolder() {
        return isFolder;
    }

    /**
     * Constant false here. getMusics(boolean) tests these flags on children, which may be other
     * MusicCategory subclasses.
     */
    public boolean isUPnPAVFolder() {
        return false;
    }

    public boolean isNetworkFolder() {
        return false;
    }

    public boolean isWMC() {
        return false;
    }

    public boolean isiTunesSharing(){
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int getCategoryCount() {
        // Goes through getMusicCategories, so on master and folder nodes counting can trigger a
        // folder scan.
        return getMusicCategories().size();
    }


    /**
     * {@inheritDoc}
     */
    public String getName() {
        // A value that is not a String makes the cast throw, and null attrs throws as well; both
        // cases return "". A missing key returns null.
        try {
            return (String)attrs.get("name");
        }
        catch (Exception x) {
            return "";
        }
    }


    /**
     * {@inheritDoc}
     */
    public String getTitle() {
        // Starts from the "title" attribute and replaces it only when isCustomApp is true, which
        // this class never returns.
        try {
            String str = (String)attrs.get("title");
            if (isCustomApp()) {
                try {
                    // Looks for <absolutepath>/xml/<language>.xml in lower case; a language of
                    // "EN", for example, gives .../xml/en.xml.
                    File xmlfile = new File(getAbsolutePath() + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getLanguage().toLowerCase() + ".xml");
                    // Falls back to the default language file when the current language has none.
                    if (!xmlfile.exists()) xmlfile = new File(getAbsolutePath() + File.separator + "xml" + File.separator + ConfigLoader.getConfig().getDefaultLanguage().toLowerCase() + ".xml");
                    if (xmlfile.exists()) {
                        try {
                            SAXReader reader = new SAXReader();
                            Document readDoc = reader.read(xmlfile);
                            Element keyelem = readDoc.getRootElement();
                            // The first "custom" child of the root supplies the title. Later ones
                            // are ignored, and if that element lacks a title attribute dom4j
                            // returns null.
                            for (Iterator itr = keyelem.elementIterator(); itr.hasNext();) {
                                Element elem = (Element)itr.next();
                                if ("custom".equals(elem.getName())) {
                                    str = elem.attributeValue("title");
                                    break;
                                }
                            }
                        }
                        catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                    }
                }
                catch (Exception x1) {
                }
            }
            // Without a localized file, or when reading it fails, the plain attribute title comes
            // back unchanged.
            return str;
        }
        catch (Exception x) {
            return "";
        }
    }

    /**
     * Constant false here; getSortedMusicCategories uses this flag to put custom entries first.
     */
    public boolean isCustomApp() {
        return false;
    }


    /**
     * {@inheritDoc}
     */
    public String getPath() {
        // Prefixes the name, so the name "iDisk" gives "myiDisk".
        return "my" + getName();
    }


    /**
     * {@inheritDoc}
     */
    public String getAbsolutePath() {
        // Returns null for this class.
        return null;
    }


    /**
     * {@inheritDoc}
     */
    public String get(String key) {
        // Same rules as getName: a non-String value yields "", and a missing key yields null.
        try {
            return (String)attrs.get(key);
        }
        catch (Exception x) {
            return "";
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addMusicCategory(MusicCategory musiccat) {
        // Appends with no duplicate check. Master and folder nodes never read this list.
        musicCatList.add(musiccat);
    }

    /**
     * {@inheritDoc}
     */
    public void addMusic(Music music) {
    }

    /**
     * {@inheritDoc}
     */
    public Music getMusic(String id) {
        // Resolves through the server's id lookup, whatever this node holds.
        return server.getMusic(id);
    }

    /**
     * {@inheritDoc}
     */
     public List getMusics() {
        // Returns a new list on each call, so callers may clear or sort it without touching any
        // cache.
        List list = new ArrayList();
        //for my music folder
        if (isFolder || getName().equals("syabasmaster")) {
            // Only files directly in catpath are listed, not subfolders. "music" becomes the path
            // prefix of each new MusicMac.
            Map musics = getMusicFiles(catpath, "music");
            // Order follows HashMap iteration, so it carries no meaning.
            for(Iterator itr = musics.values().iterator();itr.hasNext();) {
                list.add(itr.next());
            }
            return list;
        }


        //For Playlist
        ArrayList medias = (ArrayList)attrs.get("musics");
        // Playlist branch: an index is the position in the id list, so null entries leave gaps.
        // Ids [a, null, b] give indexes 0 and 2.
        int size = medias.size();
        for (int i = 0; i < size; i++) {
            String id = (String)medias.get(i);
            if (id != null) {
                Music v = server.getMusic(id);
                v.setIndex(i);
                list.add(v);
            }
        }
        return list;

     }

    /**
     * {@inheritDoc}
     */
     public List getMusics(boolean includeSubFolder) {
        // Same as getMusics, but for folder-style nodes it can also flatten the subtree.
        List list = new ArrayList();
        //for my music folder
        if (isFolder || getName().equals("syabasmaster")) {
            Map musics = getMusicFiles(catpath, "music");
            for(Iterator itr = musics.values().iterator();itr.hasNext();) {
                list.add(itr.next());
            }
            // Each child receives the same flag, so the recursion reaches every level; a child's
            // musics follow this folder's own.
            if (includeSubFolder) {
                List catlist = getMusicCategories();
                int size = catlist.size();
                for (int i = 0; i < size; i++) {
                    MusicCategory mcat = (MusicCategory)catlist.get(i);
                    // Skips the artist, album and genre grouping categories and every special
                    // source kind, so that only real folders take part in the walk.
                    if ((!mcat.getName().equals("artist")) && (!mcat.getName().equals("album")) && (!mcat.getName().equals("genre")) && (!mcat.isiTunesSharing()) && (!mcat.isNetworkFolder()) && (!mcat.isUPnPAVFolder()) && (!mcat.isWMC())) {
                        list.addAll(mcat.getMusics(includeSubFolder));
                    }
                }
            }
            return list;
        }


        //For Playlist
        ArrayList medias = (ArrayList)attrs.get("musics");


        // The playlist branch ignores includeSubFolder.
        int size = medias.size();
        for (int i = 0; i < size; i++) {
            String id = (String)medias.get(i);
            if (id != null) {
                Music v = server.getMusic(id);
                v.setIndex(i);
                list.add(v);
            }

        }
        return list;
     }


     /**
     * {@inheritDoc}
     */
     public List getSortedMusics() {
        // getMusics returns a fresh list, so sorting it here changes no shared state.
        List list = getMusics();
        Collections.sort(list, new MusicComparator());
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Each element must be a MusicMac; its index is overwritten with its sorted position.
            MusicMac v = (MusicMac)list.get(i);
            v.setIndex(i);
        }
        return list;
     }



     /**
     * {@inheritDoc}
     */
     public List getRandomMusics() {
        List list = getMusics();
        // Indexes are renumbered after the shuffle, so each index matches the new play order.
        Collections.shuffle(list);

        int size = list.size();
        for (int i = 0; i < size; i++) {
            MusicMac v = (MusicMac)list.get(i);
            v.setIndex(i);
        }
        return list;
     }



     /**
     * {@inheritDoc}
     */
     public List getRandomMusics(boolean includeSubFolder) {
        // Gathers the same items as getMusics(boolean) and shuffles them once at the end.
        List list = new ArrayList();
        //for my music folder
        if (isFolder || getName().equals("syabasmaster")) {
            Map musics = getMusicFiles(catpath, "music");
            for(Iterator itr = musics.values().iterator();itr.hasNext();) {
                list.add(itr.next());
            }
            if (includeSubFolder) {
                List catlist = getMusicCategories();
                int size = catlist.size();
                for (int i = 0; i < size; i++) {
                    MusicCategory mcat = (MusicCategory)catlist.get(i);
                    // Only the artist, album and genre names are excluded here; the special-kind
                    // flags tested in getMusics(boolean) are not checked.
                    if ((!mcat.getName().equals("artist")) && (!mcat.getName().equals("album")) && (!mcat.getName().equals("genre"))) {
                        // Children are asked for their plain getMusics(boolean) lists; the final
                        // shuffle mixes them with this folder's files.
                        list.addAll(mcat.getMusics(includeSubFolder));
                    }
                }
            }
        }
        else {


            //For Playlist
            ArrayList medias = (ArrayList)attrs.get("musics");


            int size = medias.size();
            for (int i = 0; i < size; i++) {
                String id = (String)medias.get(i);
                if (id != null) {
                    Music v = server.getMusic(id);
                    v.setIndex(i);
                    list.add(v);
                }

            }
        }
        // Indexes are not renumbered after this shuffle. Playlist items keep their id-list
        // positions, and folder items keep whatever index was last set.
        Collections.shuffle(list);
        return list;
     }



    /**
     * {@inheritDoc}
     */
    public MusicCategory getMusicCategory(String category) {
        // The root delegates to the server's category map.
        if (getName().equals("syabasmaster")) {
            return server.getMusicCategory(category);
        }
        // Other nodes look the name up in the folder scan, whose keys are the parent name plus "/"
        // plus the encoded folder name, such as "mainmusicfolder/Jazz%20Hits".
        MusicCategory musiccat = (MusicCategory)getMusicFolders(catpath, getName()).get(category);
        return musiccat;
    }


    /**
     * {@inheritDoc}
     */
    public List getMusicCategories() {
        // The master view is rebuilt on every call rather than cached.
        if (isMaster) {
            List result = new ArrayList();
            // The server's own categories come first.
            result.addAll(server.getMusicCategories());
            try {
                // The ~/Music node is created anew on every call, so its caches start empty and
                // every call rescans that directory.
                HashMap tmphsmp3 = new HashMap();
                tmphsmp3.put("name","mainmusicfolder");
                tmphsmp3.put("title", "Music");
                tmphsmp3.put("absolutepath", new StringBuffer(String.valueOf(System.getProperty("user.home"))).append("/Music").toString());
                tmphsmp3.put("isplaylist", "false");
                tmphsmp3.put("iswatchfolder", "false");
                tmphsmp3.put("isshortcut", "false");
                tmphsmp3.put("parentcategory", "syabasmaster");
                // The "Title.Others" text is turned back into bytes as ISO-8859-1 and decoded with
                // the charset named by "Encode.Type", which reinterprets text loaded as Latin-1 in
                // the configured encoding.
                MusicCategoryMac vcat3 = new MusicCategoryMac(server, this, new File(System.getProperty("user.home") + "/Music"), tmphsmp3, new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type")));
                // Only the subfolders of ~/Music are added; the ~/Music node itself is not.
                result.addAll(vcat3.getSortedMusicCategories());

                // Fixed mount path, checked on each call, so the entry appears and disappears as
                // the volume is mounted and unmounted.
                File ifile = new File("/Volumes/iDisk/Music");
                if (ifile.exists()) {
                    HashMap tmphsmp4 = new HashMap();
                    tmphsmp4.put("name","iDisk");
                    tmphsmp4.put("title", "iDisk");
                    tmphsmp4.put("absolutepath", ifile.getAbsolutePath());
                    tmphsmp4.put("isplaylist", "false");
                    tmphsmp4.put("iswatchfolder", "false");
                    tmphsmp4.put("isshortcut", "false");
                    // These two keys are copied onto each MusicMac that a scan of the iDisk folder
                    // builds.
                    tmphsmp4.put("isidisk", "true");
                    tmphsmp4.put("idiskid", ifile.getName());
                    tmphsmp4.put("parentcategory", "syabasmaster");
                    MusicCategoryMac iCat = new MusicCategoryMac(server, this, ifile, tmphsmp4, new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type")));
                    // Registered with the server on each call while the volume is present.
                    server.addMusicCategory(iCat);

                    // The iDisk entry is put at the front of the list.
                    result.add(0, iCat);
                }
            }
            catch (Exception x) {
                // Any exception, such as an unknown encoding name, stops further entries from
                // being added; what was gathered so far is still returned.
                x.printStackTrace();
            }
            return result;
        }
        // Folder nodes return their scanned subfolders; other nodes return the list built by
        // addMusicCategory.
        if (isFolder) {
            return getSortedMusicCategories();
        }
        return musicCatList;
    }



    /**
     * {@inheritDoc}
     */
    public List getSortedMusicCategories() {
        //for music folder
        if (isFolder) {
            // Subfolders are split into custom apps and ordinary folders, and each group is sorted
            // with MusicCategoryComparator.
            List result = new ArrayList();
            Map hsmp = getMusicFolders(catpath, getName());
            List customCatList = new ArrayList();
            for(Iterator itr = hsmp.values().iterator();itr.hasNext();) {
                MusicCategory mcat = (MusicCategory)itr.next();
                if (mcat.isCustomApp()) {
                    customCatList.add(mcat);
                }
                else {
                    result.add(mcat);
                }
            }
            Collections.sort(result, mCatComparator);
            Collections.sort(customCatList, mCatComparator);
            // Inserting at index 0 places the sorted custom group ahead of the sorted ordinary
            // group.
            result.addAll(0, customCatList);
            return result;

        }
        // Returns the field itself, so a change made by the caller changes this node's children.
        return musicCatList;
    }

    /**
     * {@inheritDoc}
     */
    public MusicCategory getMusicCategoryParent() {
        // With a "parentId" the server's answer is returned even when it is null; only an
        // exception falls through to the stored parent.
        if (attrs.containsKey("parentId")) {
            try {
                String parentId = (String)attrs.get("parentId");
                return server.getMusicCategory(parentId);
            }
            catch (Exception ex) {}
        }
        return _parentCat;
    }

    /**
     * {@inheritDoc}
     */
    public List findAlbums(boolean ignoreCase, String keyword, int findtype) {
        // Always a new empty list; this class finds no albums at this level.
        List result = new ArrayList();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public List findArtists(boolean ignoreCase, String keyword, int findtype) {
        // Always a new empty list.
        List result = new ArrayList();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public List findGenres(boolean ignoreCase, String keyword, int findtype) {
        // Always a new empty list.
        List result = new ArrayList();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public List findMusics(String keyword) {
        // Searches only this node's direct musics, with no recursion into children.
        List result = new ArrayList();
        List medias = getMusics();
        HashMap addedmusic = new HashMap();
        // A null keyword throws here. The match below is a case-insensitive substring test on id
        // or title.
        keyword = keyword.toLowerCase();
        int size = medias.size();
        for (int i = 0; i < size; i++) {
            MusicMac music = (MusicMac)medias.get(i);
            // Duplicate ids are kept out with a map of ids already added.
            if ((music.getId().toLowerCase().indexOf(keyword) >= 0 || music.getTitle().toLowerCase().indexOf(keyword) >= 0) && (!addedmusic.containsKey(music.getId()))) {
                addedmusic.put(music.getId(),"");
                result.add(music);
            }
        }
        // Results are renumbered 0, 1, 2 in match order.
        int size1 = result.size();
        for (int i = 0; i < size1; i++) {
            MusicMac v = (MusicMac)result.get(i);
            v.setIndex(i);
        }
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public List findMusicsByTitle(String title) {
        // Walks the subtree: direct musics first, then every child with no exclusion, and one
        // final sort.
        List result = new ArrayList();
        Set mids = new HashSet();
        // A null title gives an empty result rather than an exception.
        if (title == null) return result;

        title = title.toLowerCase();

        //get folder item
        List ls = getMusics();
        Iterator it = ls.iterator();
        while (it.hasNext()) {
            MusicMac media = (MusicMac)it.next();
            String strtitle = media.getTitle();
            // A music with no title is treated as "", so it matches only an empty search string.
            if (strtitle == null) strtitle = "";
            strtitle = strtitle.toLowerCase();
            if (strtitle.indexOf(title) >= 0) {
                String id = media.getId();
                // The id set removes duplicates only among this node's own files; matches returned
                // by children are appended without that check.
                if (!mids.contains(id)) {
                    mids.add(id);
                    result.add(media);
                }
            }
        }


        // Safe to clear, since getMusics built this list for this call alone.
        ls.clear();

        //getfolder category
        ls = getMusicCategories();
        it = ls.iterator();
        while (it.hasNext()) {
            MusicCategory vcat = (MusicCategory)it.next();
            // The lowercased title is passed down, and each child lowercases it again with no
            // change.
            result.addAll(vcat.findMusicsByTitle(title));
        }
        Collections.sort(result, mComparator);
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public List findMusicsByTitle(boolean ignoreCase, String keyword, int findtype) {
        // findtype 0 means prefix, 1 substring and 2 suffix; any other value matches nothing here
        // but still searches the children.
        List result = new ArrayList();
        List result2 = new ArrayList();
        // Null or empty keywords return an empty list before any scan.
        if (keyword == null || keyword.length() == 0) return result;

        if (ignoreCase) {
            keyword = keyword.toLowerCase();
        }

        //get folder item
        try {
            List musicList = getMusics();
            if (findtype == 1) {
                // Walks from the end, but the later sort decides the final order.
                for (int j = musicList.size() - 1; j >= 0; j--) {
                    MusicMac music = (MusicMac)musicList.get(j);
                    String title = music.getTitle();
                    if (ignoreCase && title != null) {
                        title = title.toLowerCase();
                    }
                    if (title != null) {
                        if (title.indexOf(keyword) >= 0) {
                            result.add(music);
                        }
                    }
                }

            }
            else if (findtype == 0) {
                for (int j = musicList.size() - 1; j >= 0; j--) {
                    MusicMac music = (MusicMac)musicList.get(j);
                    String title = music.getTitle();
                    if (ignoreCase && title != null) {
                        title = title.toLowerCase();
                    }
                    if (title != null) {
                        if (title.startsWith(keyword)) {
                            result.add(music);
                        }
                    }
                }

            }
            else if (findtype == 2) {
                for (int j = musicList.size() - 1; j >= 0; j--) {
                    MusicMac music = (MusicMac)musicList.get(j);
                    String title = music.getTitle();
                    if (ignoreCase && title != null) {
                        title = title.toLowerCase();
                    }
                    if (title != null) {
                        if (title.endsWith(keyword)) {
                            result.add(music);
                        }
                    }
                }

            }


            musicList.clear();

            //getfolder category
            musicList = getMusicCategories();
            try {
                Iterator it = musicList.iterator();
                while (it.hasNext()) {
                    MusicCategory vcat = (MusicCategory)it.next();
                    // Skips watch folders and the genre, artist and album groupings, which would
                    // otherwise add the same musics again.
                    if (!vcat.isWatchFolder() && !vcat.getName().equals("genre") && !vcat.getName().equals("artist") && !vcat.getName().equals("album")) {
                        result.addAll(vcat.findMusicsByTitle(ignoreCase, keyword, findtype));
                    }
                }

            }
            catch (Exception x) {
                if (log.isErrorEnabled())
                    log.error("[findMusicsByTitle()]", x);
            }

            // Sorted before duplicates are removed, so the first copy in comparator order is kept.
            Collections.sort(result, mComparator);
            //remove same music
            int size = result.size();
            for (int i = 0; i < size; i++) {
                // Duplicates are detected with List.contains, which uses MusicMac equality, at
                // quadratic cost. The same music returned by two children is kept once.
                if (!result2.contains((MusicMac)result.get(i))) {
                    result2.add((MusicMac)result.get(i));
                }
            }

            int size1 = result2.size();
            // Indexes are renumbered to positions in the final list.
            for (int i = 0; i < size1; i++) {
                MusicMac v = (MusicMac)result2.get(i);
                v.setIndex(i);
            }
        }
        catch (Exception x) {
            // Any exception returns result2, which is filled only after the sort, so it is usually
            // empty.
            if (log.isErrorEnabled())
                log.error("[findMusicsByTitle()]", x);
        }
        return result2;


    }


    /**
     * {@inheritDoc}
     */
    public List findMusicsByArtist(String artistname) {
        // Same walk as findMusicsByTitle(String), testing the artist field instead.
        List result = new ArrayList();
        Set mids = new HashSet();
        if (artistname == null) return result;

        artistname = artistname.toLowerCase();

        //get folder item
        List ls = getMusics();
        Iterator it = ls.iterator();
        while (it.hasNext()) {
            MusicMac media = (MusicMac)it.next();
            String strtitle = media.getArtist();
            // A missing artist counts as "", so it matches only an empty search string.
            if (strtitle == null) strtitle = "";
            strtitle = strtitle.toLowerCase();
            if (strtitle.indexOf(artistname) >= 0) {
                String id = media.getId();
                if (!mids.contains(id)) {
                    mids.add(id);
                    result.add(media);
                }
            }
        }


        ls.clear();

        //getfolder category
        ls = getMusicCategories();
        it = ls.iterator();
        while (it.hasNext()) {
            MusicCategory vcat = (MusicCategory)it.next();
            // Child results are appended without the id check used for this node's own files.
            result.addAll(vcat.findMusicsByArtist(artistname));
        }
        Collections.sort(result, mComparator);
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public List findMusicsByArtist(boolean ignoreCase, String keyword, int findtype) {
        // Looks at the server's full artist map rather than this node's contents, so the answer is
        // the same from any node.
        List result = new ArrayList();
        Set mids = new HashSet();
        // Null or empty keywords give an empty list.
        if (keyword == null || keyword.length() <= 0) return result;

        if (ignoreCase) {
            keyword = keyword.toLowerCase();
        }
        Map artists = server.getArtists();

        //find out
        List artLst = new ArrayList();
        // findtype 0 means prefix, 1 substring and 2 suffix; other values match no artist and
        // return an empty list.
        if (findtype == 1) {
            for(Iterator itr = artists.values().iterator();itr.hasNext();) {
                ArtistMac art = (ArtistMac)itr.next();
                String title = art.getName();
                if (ignoreCase) {
                    title = title.toLowerCase();
                }
                if (title.indexOf(keyword) >= 0) {
                    artLst.add(art);
                }
            }

        }
        else if (findtype == 0) {
            for(Iterator itr = artists.values().iterator();itr.hasNext();) {
                ArtistMac art = (ArtistMac)itr.next();
                String title = art.getName();
                if (ignoreCase) {
                    title = title.toLowerCase();
                }
                if (title.startsWith(keyword)) {
                    artLst.add(art);
                }
            }

        }
        else if (findtype == 2) {
            for(Iterator itr = artists.values().iterator();itr.hasNext();) {
                ArtistMac art = (ArtistMac)itr.next();
                String title = art.getName();
                if (ignoreCase) {
                    title = title.toLowerCase();
                }
                if (title.endsWith(keyword)) {
                    artLst.add(art);
                }
            }

        }

        // No matching artist means there is nothing further to collect.
        if (artLst.size() <= 0) return result;

        int size1 = artLst.size();
        for (int j = 0; j < size1; j++) {
            ArtistMac art = (ArtistMac)artLst.get(j);
            List list = art.getMusics();
            int size2 = list.size();
            for (int k = 0; k < size2; k++) {
                // Musics shared by several matched artists are added once, using List.contains.
                if (!result.contains((MusicMac)list.get(k))) {
                    result.add((MusicMac)list.get(k));
                }
            }
        }

        // Unlike the title search, this result is neither sorted nor re-indexed.
        return result;

    }


     /**
     * {@inheritDoc}
     */
    public List findMusicsByAlbum(String albumname) {
        // Same walk as the other single-argument searches, testing the album name.
        List result = new ArrayList();
        Set mids = new HashSet();
        if (albumname == null) return result;

        albumname = albumname.toLowerCase();

        //get folder item
        List ls = getMusics();
        Iterator it = ls.iterator();
        while (it.hasNext()) {
            MusicMac media = (MusicMac)it.next();
            String strtitle = media.getAlbumName();
            // A missing album name counts as "".
            if (strtitle == null) strtitle = "";
            strtitle = strtitle.toLowerCase();
            if (strtitle.indexOf(albumname) >= 0) {
                String id = media.getId();
                if (!mids.contains(id)) {
                    mids.add(id);
                    result.add(media);
                }
            }
        }


        ls.clear();

        //getfolder category
        ls = getMusicCategories();
        it = ls.iterator();
        while (it.hasNext()) {
            MusicCategory vcat = (MusicCategory)it.next();
            // Child results are appended without the id check.
            result.addAll(vcat.findMusicsByAlbum(albumname));
        }
        Collections.sort(result, mComparator);
        return result;
    }



     /**
     * {@inheritDoc}
     */
     public List findMusicsByAlbum(boolean ignoreCase, String keyword, int findtype) {
        // Like the artist variant, this reads the server's whole album map and ignores this node's
        // contents.
        List result = new ArrayList();
        Set mids = new HashSet();
        // Only null is rejected. An empty keyword matches every album in each mode, since
        // indexOf("") is 0 and startsWith("") and endsWith("") are true.
        if (keyword == null) return result;

        if (ignoreCase) {
            keyword = keyword.toLowerCase();
        }
        Map albums = server.getAlbums();
        //find out
        List albLst = new ArrayList();
        // findtype 0 means prefix, 1 substring and 2 suffix; other values yield an empty result.
        if (findtype == 1) {
            for(Iterator itr = albums.values().iterator();itr.hasNext();) {
                AlbumMac alb = (AlbumMac)itr.next();
                String title = alb.getName();
                if (ignoreCase) {
                    title = title.toLowerCase();
                }
                if (title.indexOf(keyword) >= 0) {
                    albLst.add(alb);
                }
            }

        }
        else if (findtype == 0) {
            for(Iterator itr = albums.values().iterator();itr.hasNext();) {
                AlbumMac alb = (AlbumMac)itr.next();
                String title = alb.getName();
                if (ignoreCase) {
                    title = title.toLowerCase();
                }
                if (title.startsWith(keyword)) {
                    albLst.add(alb);
                }
            }

        }
        else if (findtype == 2) {
            for(Iterator itr = albums.values().iterator();itr.hasNext();) {
                AlbumMac alb = (AlbumMac)itr.next();
                String title = alb.getName();
                if (ignoreCase) {
                    title = title.toLowerCase();
                }
                if (title.endsWith(keyword)) {
                    albLst.add(alb);
                }
            }

        }

        if (albLst.size() <= 0) return result;

        int size1 = albLst.size();
        for (int j = 0; j < size1; j++) {
            AlbumMac alb = (AlbumMac)albLst.get(j);
            List list = alb.getMusics();
            int size2 = list.size();
            for (int k = 0; k < size2; k++) {
                // Musics reached through more than one album are added once.
                if (!result.contains((MusicMac)list.get(k))) {
                    result.add((MusicMac)list.get(k));
                }
            }
        }

        // Returned in album order, with no sort and no index renumbering.
        return result;
     }



    /**
     * {@inheritDoc}
     */
    public List findMusicsByGenre(String genrename) {
        // Same walk as the other single-argument searches, testing the genre.
        List result = new ArrayList();
        Set mids = new HashSet();
        if (genrename == null) return result;

        genrename = genrename.toLowerCase();

        //get folder item
        List ls = getMusics();
        Iterator it = ls.iterator();
        while (it.hasNext()) {
            MusicMac media = (MusicMac)it.next();
            String strtitle = media.getGenre();
            // A missing genre counts as "".
            if (strtitle == null) strtitle = "";
            strtitle = strtitle.toLowerCase();
            if (strtitle.indexOf(genrename) >= 0) {
                String id = media.getId();
                if (!mids.contains(id)) {
                    mids.add(id);
                    result.add(media);
                }
            }
        }


        ls.clear();

        //getfolder category
        ls = getMusicCategories();
        it = ls.iterator();
        while (it.hasNext()) {
            MusicCategory vcat = (MusicCategory)it.next();
            // Child results are appended without the id check.
            result.addAll(vcat.findMusicsByGenre(genrename));
        }
        Collections.sort(result, mComparator);
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public List findMusicsByGenre(boolean ignoreCase, String keyword, int findtype) {
        // Filters this node's own musics, then asks every child with the same parameters.
        List result = new ArrayList();
        Set mids = new HashSet();
        // Only null is rejected; an empty keyword matches every local music in modes 0, 1 and 2.
        if (keyword == null) return result;

        if (ignoreCase) {
            keyword = keyword.toLowerCase();
        }

        //get folder item
        List ls = getMusics();

        // findtype 1 is the substring test; each id is added once within this node.
        if (findtype == 1) {
            Iterator it = ls.iterator();
            while (it.hasNext()) {
                MusicMac media = (MusicMac)it.next();
                String title = media.getGenre();
                if (ignoreCase) {
                    title = title.toLowerCase();
                }
                if (title.indexOf(keyword) >= 0) {
                    String id = media.getId();
                    if (!mids.contains(id)) {
                        mids.add(id);
                        result.add(media);
                    }
                }
            }

        }
        else if (findtype == 0) {
            Iterator it = ls.iterator();
            while (it.hasNext()) {
                MusicMac media = (MusicMac)it.next();
                String title = media.getGenre();
                if (ignoreCase) {
                    title = title.toLowerCase();
                }
                if (title.startsWith(keyword)) {
                    String id = media.getId();
                    if (!mids.contains(id)) {
                        mids.add(id);
                        result.add(media);
                    }
                }
            }

        }
        else if (findtype == 2) {
            Iterator it = ls.iterator();
            while (it.hasNext()) {
                MusicMac media = (MusicMac)it.next();
                String title = media.getGenre();
                if (ignoreCase) {
                    title = title.toLowerCase();
                }
                if (title.endsWith(keyword)) {
                    String id = media.getId();
                    if (!mids.contains(id)) {
                        mids.add(id);
                        result.add(media);
                    }
                }
            }

        }


        ls.clear();

        //getfolder category
        ls = getMusicCategories();
        Iterator it = ls.iterator();
        while (it.hasNext()) {
            MusicCategory vcat = (MusicCategory)it.next();
            // The already lowercased keyword is passed down; children are not filtered by kind.
            result.addAll(vcat.findMusicsByGenre(ignoreCase, keyword, findtype));
        }
        // A single sort at this level orders local and child matches together.
        Collections.sort(result, mComparator);
        return result;
    }



    /**
     * {@inheritDoc}
     */
    public Music findMusicByID(String id) {
        // Exact id match among direct musics only; null is returned when nothing matches,
        // including for a null id.
        List medias = getMusics();
        int size = medias.size();
        for (int i = 0; i < size; i++) {
            Music music = (Music)medias.get(i);
            if (music.getId().equals(id)) {
                return music;
            }
        }
        return null;
    }



    /**
     * {@inheritDoc}
     */
    public MusicCategory findMusicCategoryByID(String id) {
        // A null id returns null at once, before any scan.
        if (id == null) return null;

        // First pass checks the direct children for an exact name.
        List ls = getMusicCategories();
        Iterator it = ls.iterator();

        while (it.hasNext()) {
            MusicCategory vcat = (MusicCategory)it.next();
            String title = vcat.getName();
            // A child with a null name is compared as "", so it never equals a real id.
            if (title == null) title = "";
            if (title.equals(id)) {
                return vcat;
            }
        }

        //return for else other category
        int size = ls.size();
        // Second pass descends only into children whose name is a prefix of the id;
        // "mainmusicfolder/Jazz/Live", for example, enters "mainmusicfolder/Jazz". This works
        // because folder names are built as parent + "/" + encoded name.
        for (int i = 0; i < size; i++) {
            MusicCategory vcat = (MusicCategory)ls.get(i);
            if (id.startsWith(vcat.getName())) {
                MusicCategory mcat = vcat.findMusicCategoryByID(id);
                // The first prefix child whose subtree holds an exact match wins.
                if (mcat != null && mcat.getName().equals(id)) {
                    // The search runs a second time here, and that repeats any scans it performs.
                    return vcat.findMusicCategoryByID(id);
                }
            }

        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public List getAllMusicCategories(){
        // Returns null for this class.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isWatchFolder() {
        // Constant false; findMusicsByTitle(boolean, String, int) relies on this flag to skip
        // children.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRootWatchFolder() {
        // Constant false here.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isShortcut() {
        // Constant false, so the "isshortcut" suffix and attribute below always reflect a
        // non-shortcut.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPlaylist() {
        // True for every non-folder node, including the master node.
        return (!(isFolder));
    }




    /**
     * Scans one directory level for playable files and returns the musicHsmp cache, rebuilt only
     * when the directory's modification time has changed.
     */
    private Map getMusicFiles(File dir, String parent) {
        try {
            // A missing directory leaves the previous cache untouched.
            if(!(dir.exists())) return musicHsmp;
            // A directory's modification time changes when entries are added, removed or renamed,
            // so edits inside existing files alone do not cause a rescan.
            if (dir.lastModified() == lastModified) return musicHsmp;

            // Recorded before scanning, so if the scan throws, later calls at the same time return
            // the old cache.
            lastModified = dir.lastModified();
            HashMap result = new HashMap();

            Pathname pathname = new Pathname(dir);
            MacOSXForker fileforker = new MacOSXForker();
            fileforker.usePathname(pathname);
            // Entry names of dir as listed through the glguerin forker.
            String[] f = fileforker.list();
            for (int i = 0; i < f.length; i++) {

                    String occFileName = new StringBuffer().append(dir).append("/").append(f[i]).toString();
                    String thisFile = new StringBuffer().append(dir).append("/").append(f[i]).toString();
                    Pathname tp=new Pathname();
                    tp.setPath(thisFile);
                    // Resolves the entry so that an alias points at its target; if resolving
                    // fails, the unresolved path is kept.
                    fileforker.usePathname(tp);
                    try {
                        Pathname tpnew= new Pathname(fileforker.makeResolved());
                        thisFile=tpnew.getPath();
                    } catch(Exception f1){};
                    File tmpFile = new File(thisFile);

                    // Hidden entries and entries that the filter rejects are skipped; directories
                    // are dropped by the isFile test below.
                    if (!tmpFile.isHidden() && mFilter.accept(tmpFile)) {

                        String filename = tmpFile.getAbsolutePath().toLowerCase();
                        if (tmpFile.isFile()) {

                            //absolutePath + time
                            String mainmusicid = new StringBuffer(tmpFile.getAbsolutePath()).append(tmpFile.lastModified()).toString();
                            // The id is URL-encoded absolute path plus modification time, with
                            // each '+' replaced by "%20". "/M/a b.mp3" at time 5 becomes
                            // "%2FM%2Fa%20b.mp35". A literal '+' in a name is already "%2B", so it
                            // is left alone.
                            try {
                                mainmusicid = java.net.URLEncoder.encode(mainmusicid, "UTF-8");
                                String newStr = "";
                                for (int x = 0; x < mainmusicid.length(); x++) {
                                    if (mainmusicid.charAt(x) == '+') newStr += "%20";
                                    else{

                                        newStr += mainmusicid.charAt(x);

                                    }
                                }
                                // isShortcut is false here, so the plain encoded id is kept.
                                if (isShortcut()) mainmusicid = new StringBuffer(newStr).append("isshortcut").toString();
                                else mainmusicid = newStr;
                            }
                            catch (Exception x) {
                                x.printStackTrace();
                            }

                            //real path
                            String path = "";
                            try {
                                // The file name is encoded with the same '+' to "%20" rewrite used
                                // for the id.
                                path = java.net.URLEncoder.encode(tmpFile.getName(), "UTF-8");
                                String newStr = "";
                                for (int x = 0; x < path.length(); x++) {
                                    if (path.charAt(x) == '+') newStr += "%20";
                                    else {

                                        newStr += path.charAt(x);

                                    }
                                }
                                path = newStr;
                            }
                            catch (Exception x) {
                                x.printStackTrace();
                            }
                            // Callers pass "music", so every file, even one in a subfolder, gets a
                            // path such as "music/a%20b.mp3".
                            if (!parent.equals("")) path = new StringBuffer(parent).append("/").append(path).toString();

                            //check wheather the music name has title?
                            int index = tmpFile.getName().lastIndexOf('.');
                            int indexCurrent = f[i].lastIndexOf('.');
                            String title = f[i];
                            // Aliases keep their full listed name as title; other files lose the
                            // text from the last dot on.
                            if (!(fileforker.isAlias())) title = f[i].substring(0,indexCurrent);

                            String extension = tmpFile.getName().substring(index + 1);
                            MusicMac music = null;


                            //get from cached
                            for(Iterator itr = musicHsmp.values().iterator();itr.hasNext();) {
                                music = (MusicMac)itr.next();
                                if (mainmusicid.equals(music.get("nameid"))) {
                                    break;
                                }
                                music = null;
                            }

                            if (music == null) {
                                HashMap tmphsmp = new HashMap();
                                // The new id is the server's next music id, then "_", then the
                                // file's modification time.
                                tmphsmp.put("name", new StringBuffer(String.valueOf(MusicServer.getMusicID())).append("_").append(tmpFile.lastModified()).toString());
                                tmphsmp.put("nameid", mainmusicid);
                                tmphsmp.put("title", title);
                                tmphsmp.put("extension", extension);
                                tmphsmp.put("path", path);
                                tmphsmp.put("absolutepath", tmpFile.getAbsolutePath());
                                tmphsmp.put("isshortcut", String.valueOf(isShortcut()));
                                tmphsmp.put("parentcategory", getName());

                                // Files found on disk carry no tag data, so artist and album ids
                                // get "--" and the names get the placeholder text.
                                tmphsmp.put("artist", "--");
                                tmphsmp.put("artistName", othersStr);
                                tmphsmp.put("year", "");
                                tmphsmp.put("genre", othersStr);
                                tmphsmp.put("albumname", othersStr);
                                tmphsmp.put("albumid", "--");
                                tmphsmp.put("genreid", "--");
                                // The iDisk markers are copied from this category; they are null
                                // unless this is the iDisk node.
                                tmphsmp.put("isidisk", attrs.get("isidisk"));
                                tmphsmp.put("idiskid", attrs.get("idiskid"));
                                music = new MusicMac(tmphsmp, server);
                            }

                            // Keyed by the music's own id, so the map fits id lookups.
                            result.put(music.getId(), music);

                            //cache
                            server.musicHsmp.put(music.getId(), music);
                        }
                    }

            }
            // The cache now holds only this scan's files, so deleted files drop out. Entries added
            // to the server's map are never removed here.
            musicHsmp.clear();
            musicHsmp.putAll(result);
        }
        catch (Exception x) {
            // Errors are logged, and the cache as it stands is returned.
            if (log.isErrorEnabled())
                log.error("[getMusicFiles]", x);
        }
        return musicHsmp;
    }

    /**
     * Builds child categories for the subdirectories of dir, and for aliases that resolve to
     * directories, reusing children from the last scan.
     */
    private Map getMusicFolders(File dir, String parent) {
        try {
            if(!(dir.exists())) return musicCatHsmp;
            // Uses its own timestamp, with the same rule as getMusicFiles.
            if (dir.lastModified() == lastModified1) return musicCatHsmp;
            HashMap result = new HashMap();
            // Recorded before listing, so a failed listing is not retried until the directory
            // changes again.
            lastModified1 = dir.lastModified();


            // listFiles returns null when the path cannot be listed; the loop then throws, and the
            // catch logs it and returns the old cache.
            File[] children = dir.listFiles();

            int size = children.length;
            for (int i = 0; i < size; i++) {
                File tmpFile = children[i];

                String tmpParent = "";
                if (!tmpFile.isHidden()) {
                    // Real directories become categories directly.
                    if ((tmpFile.isDirectory())) {
                        String name = tmpFile.getName();
                        // Folders named "iTunes" and application bundles ending in ".app" are left
                        // out.
                        if (!(name.equals("iTunes")) && !(name.endsWith(".app"))) {
                            String tmpFileName = name;
                            try {
                                // Same '+' to "%20" rewrite as for file ids.
                                tmpFileName = java.net.URLEncoder.encode(tmpFileName, "UTF-8");
                                String newStr = "";
                                for (int x = 0; x < tmpFileName.length(); x++) {
                                    if (tmpFileName.charAt(x) == '+') newStr += "%20";
                                    else {

                                        newStr += tmpFileName.charAt(x);

                                    }
                                }
                                tmpFileName = newStr;
                            }
                            catch (Exception x) {
                                x.printStackTrace();
                            }
                            // Child key and name, e.g. parent "mainmusicfolder" with folder "Rock
                            // & Pop" gives "mainmusicfolder/Rock%20%26%20Pop".
                            tmpParent = new StringBuffer(String.valueOf(parent)).append("/").append(tmpFileName).toString();
                            MusicCategoryMac vcat = null;
                            // An existing child is reused, so its own scan caches and timestamps
                            // survive a rescan of the parent.
                            if (musicCatHsmp.containsKey(tmpParent)) {
                                vcat = (MusicCategoryMac)musicCatHsmp.get(tmpParent);
                            }
                            else {
                                HashMap tmphsmp = new HashMap();
                                tmphsmp.put("name", tmpParent);
                                tmphsmp.put("title", name);
                                tmphsmp.put("absolutepath", tmpFile.getAbsolutePath());
                                tmphsmp.put("isplaylist", "false");
                                tmphsmp.put("iswatchfolder", "false");
                                tmphsmp.put("isshortcut", String.valueOf(isShortcut()));
                                tmphsmp.put("parentcategory", getName());
                                // A new child gets this node as its parent and inherits the same
                                // placeholder text.
                                vcat = new MusicCategoryMac(server, this, new File(tmpFile.getAbsolutePath()), tmphsmp, othersStr);
                            }

                            result.put(tmpParent, vcat);
                            // Also registered in the server's category map under the same key.
                            server.musicCategoryHsmp.put(tmpParent, vcat);

                        }
                    }
                    else {
                        // Files are resolved, and those whose target is a directory are treated as
                        // folders: the title is the alias name and absolutepath is the target.
                        String name = tmpFile.getName();

                        Pathname pathname = new Pathname();
                        pathname.setPath(tmpFile.getPath());
                        MacOSXForker fileforker = new MacOSXForker();
                        String absolutePath = tmpFile.getAbsolutePath();
                        fileforker.usePathname(pathname);
                        try {
                            Pathname tpnew= new Pathname(fileforker.makeResolved());
                            absolutePath = tpnew.getPath();
                        } catch(Exception f1){};
                        File thisFile = new File(absolutePath);
                        // Files that do not resolve to a directory are ignored here; getMusicFiles
                        // handles them.
                        if ((thisFile.isDirectory())) {
                            String tmpFileName = name;
                            try {
                                tmpFileName = java.net.URLEncoder.encode(tmpFileName, "UTF-8");
                                String newStr = "";
                                for (int x = 0; x < tmpFileName.length(); x++) {
                                    if (tmpFileName.charAt(x) == '+') newStr += "%20";
                                    else {

                                        newStr += tmpFileName.charAt(x);

                                    }
                                }
                                tmpFileName = newStr;
                            }
                            catch (Exception x) {
                                x.printStackTrace();
                            }
                            tmpParent = new StringBuffer(String.valueOf(parent)).append("/").append(tmpFileName).toString();
                            MusicCategoryMac vcat = null;
                            if (musicCatHsmp.containsKey(tmpParent)) {
                                vcat = (MusicCategoryMac)musicCatHsmp.get(tmpParent);
                            }
                            else {
                                HashMap tmphsmp = new HashMap();
                                tmphsmp.put("name", tmpParent);
                                tmphsmp.put("title", name);
                                tmphsmp.put("absolutepath", absolutePath);
                                tmphsmp.put("isplaylist", "false");
                                tmphsmp.put("iswatchfolder", "false");
                                tmphsmp.put("isshortcut", String.valueOf(isShortcut()));
                                tmphsmp.put("parentcategory", getName());
                                vcat = new MusicCategoryMac(server, this, new File(absolutePath), tmphsmp, othersStr);
                            }

                            // Stored under the same key scheme and server registration as real
                            // directories.
                            result.put(tmpParent, vcat);
                            server.musicCategoryHsmp.put(tmpParent, vcat);

                        }
                    }
                }

            }
            // Replaces the cache with this scan's children, so removed folders drop out here while
            // staying in the server's map.
            musicCatHsmp.clear();
            musicCatHsmp.putAll(result);

        }
        catch (Exception x) {
            if (log.isErrorEnabled())
                log.error("[getMusicFolders]", x);
        }
        return musicCatHsmp;
    }

    /**
     * Filename filter that accepts one exact name, or "index.html" when it was built without a
     * name.
     */
    class CustomPageFilter implements FilenameFilter {

        String _file;
        public CustomPageFilter() {
        }
        public CustomPageFilter(String file) {
            _file = file;
        }

        public boolean accept(File dir, String name) {
            // With a name given, only that exact name passes.
            if (_file != null) {
                if (name.equals(_file)) return true;
                return false;
            }
            if (name.equals("index.html")) return true;
            return false;
        }
    }


    /**
     * Maps each UPnP AV media server's id to a MusicUPnPAV category with this node as its parent.
     * An exception stops the loop and returns the entries built so far.
     */
    private HashMap getUPnPAVMediaServers() {
        HashMap result = new HashMap();
        try {
            List mlist = UPnPAVServer.getInstance().getMediaServers();
            int size = mlist.size();
            for (int i = 0; i < size; i++) {
                MediaServer mserver = (MediaServer)mlist.get(i);
                result.put(mserver.getID(), new MusicCategoryUPnPAV(mserver, server, this));
            }
        }
        catch (Exception ex) {

        }
        return result;
    }
}
