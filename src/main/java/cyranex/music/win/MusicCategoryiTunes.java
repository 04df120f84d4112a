/*
 * Represents a music category whose contents come from an attribute map and are resolved through a
 * MusicServer. Non-master instances keep a list of music ids under "musics", and getMusics turns
 * each id into a Music through the server and numbers it; the sorted, shuffled and search methods
 * all start from that list. The single-argument constructor builds the master category named
 * "syabasmaster", whose own music list is empty but whose subcategory lookups are forwarded to the
 * server. The find methods match a keyword by prefix, substring or suffix (modes 0, 1, 2), drop
 * duplicate ids, add results gathered from getMusicCategories, and sort with one MusicComparator.
 */
package cyranex.music.win;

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

/**
 * Every is-flag method here returns false, and getPath, getMusicCategoryParent,
 * findMusicCategoryByID and getAllMusicCategories return null, so an instance's behaviour comes
 * only from its name, title, id list and server.
 */
public class MusicCategoryiTunes extends MusicCategory {

    // cached class object, resolved lazily by name
    static Class musicCategoryiTunesClass;

    /**
     * The conditional reuses the cached class object when it is set, and otherwise resolves it
     * through loadClass and stores it, so the logger is bound to this class; if the name cannot be
     * resolved, loadClass throws NoClassDefFoundError and class initialisation fails.
     */
    private static Log log = LogFactory.getLog((musicCategoryiTunesClass == null) ? (musicCategoryiTunesClass = loadClass("cyranex.music.win.MusicCategoryiTunes")) : musicCategoryiTunesClass);

    /**
     * Set only by the four-argument constructor; it stays null for the other two, and
     * getAbsolutePath then returns an empty string.
     */
    private java.io.File absoluteFile;
    /**
     * Keys read here are "name", "title", "musics" (for non-master instances an ArrayList of music
     * id strings) and "absolutepath"; the map passed in is kept by reference, so later changes by
     * the caller show through.
     */
    private Map attrs;
    private MusicServer server;
    /**
     * One comparator instance sorts both Music lists and the album, artist and genre objects
     * returned by the find methods.
     */
    private MusicComparator mComparator = new MusicComparator();
    /**
     * True only when built by the single-argument constructor; getMusics checks this flag, while
     * getMusicCategory and getMusicCategories check the name instead.
     */
    private boolean isMaster = false;


    /**
     * Builds the master category; the name "syabasmaster" is what getMusicCategory,
     * getMusicCategories and getCategoryCount compare against before forwarding to the server.
     */
    public MusicCategoryiTunes(MusicServer server) {
        this.server = server;
        isMaster = true;
        attrs = new HashMap();
        attrs.put("name", "syabasmaster");
        attrs.put("title", "Master");
        // Stores whatever the server returns, but getMusics never reads this entry for the master,
        // because isMaster makes it return early.
        attrs.put("musics", server.getMusics());
    }

    /**
     * Plain category without a file: absoluteFile stays null and isMaster false, so getMusics
     * reads ids from attrs.
     */
    public MusicCategoryiTunes(Map attrs, MusicServer server) {
        this.attrs = attrs;
        this.server = server;
    }

    /**
     * parenturl and _parent are accepted but not stored. attrs and server are assigned before the
     * file is built, so if the "absolutepath" cast fails or the value is missing (the File
     * constructor throws NullPointerException on null), the exception is logged and the object
     * still works with absoluteFile left null.
     */
    public MusicCategoryiTunes(String parenturl, Map attrs, MusicCategoryiTunes _parent, MusicServer server) {
        try {
            this.attrs = attrs;
            this.server = server;
            absoluteFile = new java.io.File((String) attrs.get("absolutepath"));

        } catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error("[MusicCategoryWin_i(String parenturl,MusicFilter filter,Map attrs,MusicCategoryWin_i parent,MusicServer server)]", ex);
        }
    }

    /**
     * Returns null when "name" is absent; the catch turns a null attrs map or a non-String value
     * (ClassCastException) into an empty string.
     */
    public String getName() {
        try {
            return (String) attrs.get("name");
        } catch (Exception ex) {

        }

        return "";
    }

    public String getAbsolutePath() {
        return absoluteFile == null ? "" : absoluteFile.getAbsolutePath();
    }

    /**
     * Same pattern as getName: null if "title" is absent, an empty string if attrs is null or the
     * value is not a String.
     */
    public String getTitle() {
        try {
            return (String) attrs.get("title");
        } catch (Exception ex) {
            return "";
        }
    }

    public boolean isCustomApp() {
        return false;
    }

    /**
     * No-op: subcategories cannot be attached here; the master's subcategories come from the
     * server.
     */
    public void addMusicCategory(MusicCategory category) {
    }

    /**
     * Returns null rather than a path string; getAbsolutePath is the accessor backed by
     * absoluteFile.
     */
    public String getPath() {
        return null;
    }


    /**
     * Generic String lookup; for "musics" on a non-master the ArrayList value fails the cast, so
     * an empty string comes back.
     */
    public String get(String key) {
        try {
            return (String) attrs.get(key);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * No-op: membership is fixed by the "musics" id list in attrs.
     */
    public void addMusic(Music music) {
    }

    /**
     * Asks the server directly, so it finds any id the server knows whether or not it is in this
     * category; findMusicByID searches only this category's list.
     */
    public Music getMusic(String id) {
        return server.getMusic(id);
    }


    /**
     * Builds a fresh list on every call, so the sort, shuffle and clear calls in other methods
     * never touch the id list in attrs.
     */
    public List getMusics() {
        List musics = new ArrayList();

        // The master keeps no id list of its own here, so it returns an empty list and its
        // searches draw on subcategories only.
        if (isMaster) return musics;

        // The value must be an ArrayList of id strings; any other List type fails this cast.
        ArrayList ids = (ArrayList) attrs.get("musics");

        int size = ids.size();
        for (int i = 0; i < size; i++) {
            String id = (String) ids.get(i);
            // Null ids are skipped, yet i still advances, so the index records the position in the
            // id list: for ids [a, null, b], a gets 0 and b gets 2.
            if (id != null) {
                Music music = server.getMusic(id);
                // Writes the index onto the object the server returned; getSortedMusics,
                // getRandomMusics, findMusics and the three-argument findMusicsByTitle later
                // overwrite it.
                music.setIndex(i);

                musics.add(music);
            }
        }

        return musics;
    }

    /**
     * includeSubfolders is ignored; the result is exactly getMusics().
     */
    public List getMusics(boolean includeSubfolders) {
        return getMusics();
    }

    /**
     * Sorts a fresh list from getMusics, then renumbers 0 to n-1 so indexes match sorted position;
     * for ids [a, null, b] the indexes 0 and 2 become 0 and 1.
     */
    public List getSortedMusics() {
        List musics = getMusics();

        Collections.sort(musics, mComparator);

        int size = musics.size();
        for (int i = 0; i < size; i++)
            ((Music) musics.get(i)).setIndex(i);

        return musics;
    }

    /**
     * Same as getSortedMusics but in random order; the indexes again run 0 to n-1 in the new
     * order, and each call can give a different order.
     */
    public List getRandomMusics() {
        List musics = getMusics();

        Collections.shuffle(musics);

        int size = musics.size();
        for (int i = 0; i < size; i++)
            ((Music) musics.get(i)).setIndex(i);

        return musics;
    }

    /**
     * includeSubfolders is ignored here as well.
     */
    public List getRandomMusics(boolean includeSubfolders) {
        return getRandomMusics();
    }

    /**
     * The test is on the name, not isMaster, so any instance whose "name" attribute is
     * "syabasmaster" forwards to the server; all others return null.
     */
    public MusicCategory getMusicCategory(String categoryID) {
        if (getName().equals("syabasmaster"))
            return server.getMusicCategory(categoryID);

        return null;
    }

    /**
     * Non-master categories return an empty list, which ends the recursion in this class's find
     * methods for them.
     */
    public List getMusicCategories() {
        if (getName().equals("syabasmaster"))
            return server.getMusicCategories();

        return new ArrayList();
    }

    /**
     * Always a new empty list, even for the master.
     */
    public List getSortedMusicCategories() {

        return new ArrayList();
    }


    public MusicCategory getMusicCategoryParent() {
        return null;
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
        return false;
    }

    public boolean isNetworkFolder() {
        return false;
    }

    public boolean isWMC() {
        return false;
    }

    public boolean isiTunesSharing() {
        return false;
    }

    /**
     * Follows getMusicCategories: the server's category count under the master name, zero
     * otherwise.
     */
    public int getCategoryCount() {

        return getMusicCategories().size();
    }


    /**
     * Returns album objects from the server, not Music. Mode 0 matches album names starting with
     * keyword, 1 containing it, 2 ending with it; other modes match nothing here but still collect
     * from subcategories. A null keyword gives an empty list, while an empty keyword matches every
     * album name under all three modes.
     */
    public List findAlbums(boolean ignorecase, String keyword, int mode) {
        List v = new ArrayList();
        Set sethash = new HashSet();

        if (keyword != null) {
            if (ignorecase)
                keyword = keyword.toLowerCase();

            List musics = getMusics();

            if (mode == 1) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String albumname = music.getAlbumName();

                    if (ignorecase)
                        albumname = albumname.toLowerCase();

                    // Example: keyword "best" with ignorecase matches "Best Of", which becomes
                    // "best of" and contains "best"; under mode 2 it would not match, since the
                    // name ends with "of".
                    if (albumname.indexOf(keyword) >= 0) {
                        String id = music.getAlbumID();

                        // Dedup is by album id within this category only; results added from
                        // subcategories below are not checked against this set, so an album can
                        // appear more than once.
                        if (sethash.contains(id) == false) {
                            sethash.add(id);
                            v.add(server.getAlbum(id));
                        }
                    }
                }
            } else if (mode == 0) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String albumname = music.getAlbumName();

                    if (ignorecase)
                        albumname = albumname.toLowerCase();

                    // Under mode 0, "best" matches "best of" but not "the best".
                    if (albumname.startsWith(keyword)) {
                        String id = music.getAlbumID();

                        if (sethash.contains(id) == false) {
                            sethash.add(id);
                            v.add(server.getAlbum(id));
                        }
                    }
                }
            } else if (mode == 2) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String albumname = music.getAlbumName();

                    if (ignorecase)
                        albumname = albumname.toLowerCase();

                    if (albumname.endsWith(keyword)) {
                        String id = music.getAlbumID();

                        if (sethash.contains(id) == false) {
                            sethash.add(id);
                            v.add(server.getAlbum(id));
                        }
                    }
                }
            }

            // Clears only the local list that getMusics just built, not the ids in attrs.
            musics.clear();

            // For the master this iterates the server's categories and merges their results; for
            // other categories the list is empty.
            Iterator iterator = getMusicCategories().iterator();
            while (iterator.hasNext()) {
                MusicCategory cat = (MusicCategory) iterator.next();

                v.addAll(cat.findAlbums(ignorecase, keyword, mode));
            }

            // Sorts the album objects with the same comparator used for Music lists.
            Collections.sort(v, mComparator);
        }

        return v;
    }

    /**
     * Unlike findAlbums and findGenres, an empty keyword returns an empty list. Matching and modes
     * are as in findAlbums, applied to artist names, and results are server artist objects
     * deduplicated by artist id within this category.
     */
    public List findArtists(boolean ignorecase, String keyword, int mode) {
        List v = new ArrayList();
        Set sethash = new HashSet();
        if ((keyword != null) && (keyword.length() > 0)) {
            if (ignorecase)
                keyword = keyword.toLowerCase();

            List musics = getMusics();

            if (mode == 1) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String artistname = music.getArtist();

                    if (ignorecase)
                        artistname = artistname.toLowerCase();

                    if (artistname.indexOf(keyword) >= 0) {
                        String id = music.getArtistID();

                        // add returns true only for an id not yet in the set, so this single call
                        // replaces the contains-then-add pair used in the other branches.
                        if (sethash.add(id))
                            v.add(server.getArtist(id));
                    }
                }
            } else if (mode == 0) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String artistname = music.getArtist();

                    if (ignorecase)
                        artistname = artistname.toLowerCase();

                    if (artistname.startsWith(keyword)) {
                        String id = music.getArtistID();

                        if (sethash.contains(id) == false) {
                            sethash.add(id);
                            v.add(server.getArtist(id));
                        }
                    }
                }
            } else if (mode == 2) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String artistname = music.getArtist();

                    if (ignorecase)
                        artistname = artistname.toLowerCase();

                    if (artistname.endsWith(keyword)) {
                        String id = music.getArtistID();

                        if (sethash.contains(id) == false) {
                            sethash.add(id);
                            v.add(server.getArtist(id));
                        }
                    }
                }
            }

            musics.clear();

            Iterator iterator = getMusicCategories().iterator();
            while (iterator.hasNext()) {
                MusicCategory cat = (MusicCategory) iterator.next();

                // Subcategories receive the keyword already lowercased when ignorecase is set.
                v.addAll(cat.findArtists(ignorecase, keyword, mode));
            }

            Collections.sort(v, mComparator);
        }

        return v;
    }

    /**
     * Genre counterpart of findAlbums: a null keyword gives an empty list, an empty one matches
     * every genre name, and results are server genre objects deduplicated by genre id within this
     * category.
     */
    public List findGenres(boolean ignorecase, String keyword, int mode) {
        List v = new ArrayList();
        Set sethash = new HashSet();

        if (keyword != null) {
            if (ignorecase)
                keyword = keyword.toLowerCase();

            List musics = getMusics();

            if (mode == 1) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String genrename = music.getGenre();

                    if (ignorecase)
                        genrename = genrename.toLowerCase();

                    if (genrename.indexOf(keyword) >= 0) {
                        String id = music.getGenreID();

                        if (sethash.contains(id) == false) {
                            sethash.add(id);
                            v.add(server.getGenre(id));
                        }
                    }
                }
            } else if (mode == 0) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String genrename = music.getGenre();

                    if (ignorecase)
                        genrename = genrename.toLowerCase();

                    if (genrename.startsWith(keyword)) {
                        String id = music.getGenreID();

                        if (sethash.contains(id) == false) {
                            sethash.add(id);
                            v.add(server.getGenre(id));
                        }
                    }
                }
            } else if (mode == 2) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String genrename = music.getGenre();

                    if (ignorecase)
                        genrename = genrename.toLowerCase();

                    if (genrename.endsWith(keyword)) {
                        String id = music.getGenreID();

                        if (sethash.contains(id) == false) {
                            sethash.add(id);
                            v.add(server.getGenre(id));
                        }
                    }
                }
            }

            musics.clear();

            Iterator iterator = getMusicCategories().iterator();
            while (iterator.hasNext()) {
                MusicCategory cat = (MusicCategory) iterator.next();

                v.addAll(cat.findGenres(ignorecase, keyword, mode));
            }

            Collections.sort(v, mComparator);
        }

        return v;
    }

    /**
     * Case-insensitive substring match on either the music id or the title, with no mode and no
     * subcategory search; results are renumbered 0 to n-1 in list order.
     */
    public List findMusics(String keyword) {
        List v = new ArrayList();

        // getMusics runs before the null check, so ids are resolved through the server even when
        // keyword is null.
        List musics = getMusics();

        // Used as a set of ids; the empty-string values carry nothing.
        HashMap hashmap = new HashMap();

        if (keyword == null)
            return v;
        keyword = keyword.toLowerCase();

        int size = musics.size();
        for (int i = 0; i < size; i++) {
            Music music = (Music) musics.get(i);

            // Example: keyword "Love" becomes "love"; a title "Lovely Day" lowercases to "lovely
            // day" and matches at position 0.
            if ((music.getId().toLowerCase().indexOf(keyword) >= 0) || (music.getTitle().toLowerCase().indexOf(keyword) >= 0)) {
                if (hashmap.containsKey(music.getId()) == false) {
                    hashmap.put(music.getId(), "");
                    v.add(music);
                }
            }

        }

        // Indexes follow position in the result, overwriting those set by getMusics.
        size = v.size();
        for (int i = 0; i < size; i++)
            ((Music) v.get(i)).setIndex(i);

        return v;
    }

    /**
     * Case-insensitive substring search on titles, deduplicated by music id, then extended with
     * the same search in each subcategory and sorted. A null title counts as empty, so it matches
     * only an empty keyword.
     */
    public List findMusicsByTitle(String keyword) {
        List v = new ArrayList();

        Set sethash = new HashSet();

        if (keyword != null) {
            keyword = keyword.toLowerCase();

            List musics = getMusics();

            Iterator iterator = musics.iterator();
            while (iterator.hasNext()) {
                Music music = (Music) iterator.next();

                String title = music.getTitle();

                if (title == null)
                    title = "";

                if (title.toLowerCase().indexOf(keyword) >= 0) {
                    String id = music.getId();

                    if (sethash.contains(id) == false) {
                        sethash.add(id);
                        v.add(music);
                    }
                }
            }

            musics.clear();

            Iterator iterator1 = getMusicCategories().iterator();
            while (iterator1.hasNext()) {
                MusicCategory cat = (MusicCategory) iterator1.next();

                // The keyword passed down is already lowercased.
                v.addAll(cat.findMusicsByTitle(keyword));
            }

            Collections.sort(v, mComparator);
        }

        return v;
    }

    /**
     * Unlike the one-argument form, an empty keyword returns an empty list, results are not
     * deduplicated, and the sorted results are renumbered 0 to n-1.
     */
    public List findMusicsByTitle(boolean ignorecase, String keyword, int mode) {
        List v = new ArrayList();

        if ((keyword != null) && (keyword.length() != 0)) {
            if (ignorecase)
                keyword = keyword.toLowerCase();

            try {
                List musics = getMusics();

                if (mode == 1) {	//contain
                    // Walks from last to first, so before sorting v holds matches in reverse list
                    // order.
                    for (int i = musics.size() - 1; i >= 0; i--) {
                        Music music = (Music) musics.get(i);
                        String title = music.getTitle();

                        // Null titles never match in any mode.
                        if (ignorecase && title != null)
                            title = title.toLowerCase();

                        if ((title != null) && (title.indexOf(keyword) >= 0))
                            v.add(music);
                    }
                } else if (mode == 0) {	//start with
                    for (int i = musics.size() - 1; i >= 0; i--) {
                        Music music = (Music) musics.get(i);
                        String title = music.getTitle();

                        if (ignorecase && title != null)
                            title = title.toLowerCase();

                        if ((title != null) && (title.startsWith(keyword)))
                            v.add(music);
                    }
                } else if (mode == 2) {	//end with
                    for (int i = musics.size() - 1; i >= 0; i--) {
                        Music music = (Music) musics.get(i);
                        String title = music.getTitle();

                        if (ignorecase && title != null)
                            title = title.toLowerCase();

                        if ((title != null) && (title.endsWith(keyword)))
                            v.add(music);
                    }
                }

                musics.clear();

                List cats = getMusicCategories();
                // A failure inside one subcategory is logged and ends this loop, but matches
                // collected so far are kept and still sorted and renumbered.
                try {
                    Iterator iterator = cats.iterator();
                    while (iterator.hasNext()) {
                        MusicCategory cat = (MusicCategory) iterator.next();

                        // Subcategories that are watch folders or are named "genre", "artist" or
                        // "album" are left out of the title search.
                        if (cat.isWatchFolder()) continue;

                        if (cat.getName().equals("genre")) continue;

                        if (cat.getName().equals("artist")) continue;

                        if (cat.getName().equals("album")) continue;

                        v.addAll(cat.findMusicsByTitle(ignorecase, keyword, mode));
                    }
                } catch (Exception ex) {
                    if (log.isErrorEnabled())
                        log.error("[findMusicsByTitle()]", ex);
                }

                Collections.sort(v, mComparator);

                int size = v.size();
                for (int i = 0; i < size; i++)
                    ((Music) v.get(i)).setIndex(i);
            } catch (Exception ex) {
                // Any other exception is logged and v is returned with whatever was added before
                // the failure.
                if (log.isErrorEnabled())
                    log.error("[findMusicsByTitle()]", ex);
            }
        }

        return v;
    }

    /**
     * Case-insensitive substring search on artist names, with null artists counted as empty,
     * deduplicated by music id within this category, then merged with subcategory results and
     * sorted.
     */
    public List findMusicsByArtist(String keyword) {
        List v = new ArrayList();
        Set sethash = new HashSet();
        if (keyword != null) {
            keyword = keyword.toLowerCase();

            List musics = getMusics();

            Iterator iterator = musics.iterator();
            while (iterator.hasNext()) {
                Music music = (Music) iterator.next();

                String artist = music.getArtist();

                if (artist == null)
                    artist = "";

                if (artist.toLowerCase().indexOf(keyword) >= 0) {
                    String id = music.getId();

                    if (sethash.contains(id) == false) {
                        sethash.add(id);
                        v.add(music);
                    }
                }
            }

            musics.clear();

            Iterator iterator1 = getMusicCategories().iterator();
            while (iterator1.hasNext()) {
                MusicCategory cat = (MusicCategory) iterator1.next();

                v.addAll(cat.findMusicsByArtist(keyword));
            }

            Collections.sort(v, mComparator);
        }

        return v;
    }

    /**
     * Returns Music objects deduplicated by music id, not the artist objects findArtists returns;
     * an empty keyword returns an empty list, and modes are as in findAlbums.
     */
    public List findMusicsByArtist(boolean ignorecase, String keyword, int mode) {
        List v = new ArrayList();
        Set sethash = new HashSet();

        if ((keyword != null) && (keyword.length() > 0)) {
            if (ignorecase)
                keyword = keyword.toLowerCase();

            List musics = getMusics();

            if (mode == 1) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();
                    String artist = music.getArtist();

                    if (ignorecase)
                        artist = artist.toLowerCase();

                    if (artist.indexOf(keyword) >= 0) {
                        String id = music.getId();

                        if (!sethash.contains(id)) {
                            sethash.add(id);
                            v.add(music);
                        }
                    }
                }
            } else if (mode == 0) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();
                    String artist = music.getArtist();

                    if (ignorecase)
                        artist = artist.toLowerCase();

                    if (artist.startsWith(keyword)) {
                        String id = music.getId();

                        if (!sethash.contains(id)) {
                            sethash.add(id);
                            v.add(music);
                        }
                    }
                }
            } else if (mode == 2) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();
                    String artist = music.getArtist();

                    if (ignorecase)
                        artist = artist.toLowerCase();

                    if (artist.endsWith(keyword)) {
                        String id = music.getId();

                        if (!sethash.contains(id)) {
                            sethash.add(id);
                            v.add(music);
                        }
                    }
                }
            }

            musics.clear();

            Iterator iterator = getMusicCategories().iterator();
            while (iterator.hasNext()) {
                MusicCategory cat = (MusicCategory) iterator.next();

                v.addAll(cat.findMusicsByArtist(ignorecase, keyword, mode));
            }

            Collections.sort(v, mComparator);
        }

        return v;
    }

    /**
     * Album-name counterpart of findMusicsByArtist(String): null album names count as empty.
     */
    public List findMusicsByAlbum(String keyword) {
        List v = new ArrayList();

        Set sethash = new HashSet();

        if (keyword != null) {
            keyword = keyword.toLowerCase();

            List musics = getMusics();

            Iterator iterator = musics.iterator();
            while (iterator.hasNext()) {
                Music music = (Music) iterator.next();

                String albumname = music.getAlbumName();

                if (albumname == null)
                    albumname = "";

                if (albumname.toLowerCase().indexOf(keyword) >= 0) {
                    String id = music.getId();

                    if (!sethash.contains(id)) {
                        sethash.add(id);
                        v.add(music);
                    }
                }
            }

            musics.clear();

            Iterator iterator1 = getMusicCategories().iterator();
            while (iterator1.hasNext()) {
                MusicCategory cat = (MusicCategory) iterator1.next();

                v.addAll(cat.findMusicsByAlbum(keyword));
            }

            Collections.sort(v, mComparator);
        }

        return v;
    }

    /**
     * Modes as in findAlbums, but returns Music objects deduplicated by music id; a null keyword
     * gives an empty list, while an empty one matches every album name.
     */
    public List findMusicsByAlbum(boolean ignorecase, String keyword, int mode) {
        List v = new ArrayList();

        Set sethash = new HashSet();

        if (keyword != null) {
            if (ignorecase)
                keyword = keyword.toLowerCase();

            List musics = getMusics();

            if (mode == 1) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String albumname = music.getAlbumName();

                    if (ignorecase)
                        albumname = albumname.toLowerCase();

                    if (albumname.indexOf(keyword) >= 0) {
                        String id = music.getId();

                        if (!sethash.contains(id)) {
                            sethash.add(id);
                            v.add(music);
                        }
                    }
                }
            } else if (mode == 0) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String albumname = music.getAlbumName();

                    if (ignorecase)
                        albumname = albumname.toLowerCase();

                    if (albumname.startsWith(keyword)) {
                        String id = music.getId();

                        if (!sethash.contains(id)) {
                            sethash.add(id);
                            v.add(music);
                        }
                    }
                }
            } else if (mode == 2) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String albumname = music.getAlbumName();

                    if (ignorecase)
                        albumname = albumname.toLowerCase();

                    if (albumname.endsWith(keyword)) {
                        String id = music.getId();

                        if (!sethash.contains(id)) {
                            sethash.add(id);
                            v.add(music);
                        }
                    }
                }
            }

            musics.clear();

            Iterator iterator = getMusicCategories().iterator();
            while (iterator.hasNext()) {
                MusicCategory cat = (MusicCategory) iterator.next();

                v.addAll(cat.findMusicsByAlbum(ignorecase, keyword, mode));
            }

            Collections.sort(v, mComparator);
        }

        return v;
    }

    /**
     * Genre counterpart of findMusicsByAlbum(String); null genres count as empty.
     */
    public List findMusicsByGenre(String keyword) {
        List v = new ArrayList();

        Set sethash = new HashSet();

        if (keyword != null) {
            keyword = keyword.toLowerCase();

            List musics = getMusics();

            Iterator iterator = musics.iterator();
            while (iterator.hasNext()) {
                Music music = (Music) iterator.next();

                String genre = music.getGenre();

                if (genre == null)
                    genre = "";

                if (genre.toLowerCase().indexOf(keyword) >= 0) {
                    String id = music.getId();

                    if (!sethash.contains(id)) {
                        sethash.add(id);
                        v.add(music);
                    }
                }
            }

            musics.clear();

            Iterator iterator1 = getMusicCategories().iterator();
            while (iterator1.hasNext()) {
                MusicCategory cat = (MusicCategory) iterator1.next();

                v.addAll(cat.findMusicsByGenre(keyword));
            }

            Collections.sort(v, mComparator);
        }

        return v;
    }

    /**
     * Genre counterpart of the moded findMusicsByAlbum; an empty keyword matches every genre name.
     */
    public List findMusicsByGenre(boolean ignorecase, String keyword, int mode) {
        List v = new ArrayList();

        Set sethash = new HashSet();

        if (keyword != null) {
            if (ignorecase)
                keyword = keyword.toLowerCase();

            List musics = getMusics();

            if (mode == 1) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String genre = music.getGenre();

                    if (ignorecase)
                        genre = genre.toLowerCase();

                    if (genre.indexOf(keyword) >= 0) {
                        String id = music.getId();

                        if (!sethash.contains(id)) {
                            sethash.add(id);
                            v.add(music);
                        }
                    }
                }
            } else if (mode == 0) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String genre = music.getGenre();

                    if (ignorecase)
                        genre = genre.toLowerCase();

                    if (genre.startsWith(keyword)) {
                        String id = music.getId();

                        if (!sethash.contains(id)) {
                            sethash.add(id);
                            v.add(music);
                        }
                    }
                }
            } else if (mode == 2) {
                Iterator iterator = musics.iterator();
                while (iterator.hasNext()) {
                    Music music = (Music) iterator.next();

                    String genre = music.getGenre();

                    if (ignorecase)
                        genre = genre.toLowerCase();

                    if (genre.endsWith(keyword)) {
                        String id = music.getId();

                        if (!sethash.contains(id)) {
                            sethash.add(id);
                            v.add(music);
                        }
                    }
                }
            }

            musics.clear();

            Iterator iterator = getMusicCategories().iterator();
            while (iterator.hasNext()) {
                MusicCategory cat = (MusicCategory) iterator.next();

                v.addAll(cat.findMusicsByGenre(ignorecase, keyword, mode));
            }

            Collections.sort(v, mComparator);
        }

        return v;
    }

    /**
     * Linear scan of this category's own list, returning the first music whose id equals id, or
     * null when none matches, which for the master is every call; a null id never matches because
     * String.equals(null) is false.
     */
    public Music findMusicByID(String id) {
        List musics = getMusics();

        int size = musics.size();
        for (int i = 0; i < size; i++) {
            Music music = (Music) musics.get(i);

            if (music.getId().equals(id))
                return music;
        }

        return null;
    }

    /**
     * Returns null for any id; subcategory lookup goes through getMusicCategory instead.
     */
    public MusicCategory findMusicCategoryByID(String id) {
        return null;
    }

    /**
     * Returns null, not an empty list.
     */
    public List getAllMusicCategories() {
        return null;
    }

    /**
     * Used by the logger initialiser; ClassNotFoundException is rethrown as NoClassDefFoundError
     * with the same message, an unchecked error that can leave a static initialiser.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
