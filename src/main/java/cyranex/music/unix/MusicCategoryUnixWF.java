/*
 * Presents a directory on disk, or a playlist file found in one, as a browsable music category
 * that lists its tracks and child folders. Each query scans the file system, but a scan is skipped
 * and a cached copy returned while the file's modification time is the one seen last time. File
 * scans and folder scans keep separate caches. Tracks are first looked up on the shared server,
 * and any that are missing are built with placeholder tag values and registered there, so later
 * scans and ID lookups reuse the same objects. Album, artist and genre searches read the
 * server-wide indexes and keep only entries whose tracks lie under this category's path. Title
 * searches and ID lookups walk down through the child categories instead.
 */
package cyranex.music.unix;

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

/**
 * A category whose contents are derived from `absoluteFile` on demand, never stored through the
 * add methods. Child categories are built by `getMusicFolders`, with this instance as their
 * parent.
 */
public class MusicCategoryUnixWF extends MusicCategory {
    private static Log log = LogFactory.getLog(MusicCategoryUnixWF.class);
    /**
     * Filename filter passed to every `listFiles` call for both tracks and folders. It is handed
     * unchanged to each child category.
     */
    private MusicFilter mFilter;
    /**
     * String-valued attributes that back the flag and name getters. The keys `isplaylist`,
     * `isshortcut`, `iswatchfolder` and `parentcategory` must be present, because those getters
     * call `equals` on the value they look up.
     */
    private Map attrs;
    /**
     * Shared registry of musics, albums, artists and genres. Tracks created by the scans are added
     * to it, and the search methods read its indexes.
     */
    private MusicServerUnix server;
    /**
     * The directory, or the playlist file, this category stands for, built from the `absolutepath`
     * attribute. It stays null after the no-argument constructor.
     */
    private File absoluteFile;
    /**
     * Returned by `getMusicCategoryParent`, but only when the `parentcategory` attribute is
     * non-empty.
     */
    private MusicCategoryUnixWF parentCat;
    /**
     * Orders tracks in every sorted listing and search result.
     */
    private MusicComparator mComparator = new MusicComparator();
    /**
     * Orders child categories, so recursive listings visit children in a stable order.
     */
    private MusicCategoryComparator mCatComparator = new MusicCategoryComparator();
    /**
     * URL prefix for tracks and children. A child's name is this value plus "/" plus its encoded
     * file name, and the child then uses that name as its own prefix.
     */
    private String urlroot = "music";
    /**
     * Label used for album, artist and genre on tracks built from bare files. The second
     * constructor replaces it with the resource `Title.Others`.
     */
    private String othersStr = "Others";
    /**
     * Charset name from the resource `Encode.Type`, used to re-decode the Others label.
     */
    private String encodeType;

    /**
     * Modification time of `absoluteFile` at the last track scan. While the time is unchanged,
     * `getMusicFiles` returns a copy of `musicHsmp` instead of scanning. Starting at 0 forces the
     * first scan.
     */
    private long lastModified = 0;

    /**
     * Same role as `lastModified`, but for `getMusicFolders`. Keeping it separate lets a track
     * scan and a folder scan each notice the same change.
     */
    private long lastModified1 = 0;

    private boolean _isRoot;

    /**
     * Tracks found by the last successful scan. Callers only ever get a copy, so sorting or
     * shuffling a returned list leaves this cache unchanged.
     */
    private ArrayList musicHsmp = new ArrayList();

    /**
     * Child categories from the last folder scan, keyed by their URL name. `getMusicFolders`
     * returns this map itself when nothing has changed.
     */
    private HashMap musicCatHsmp = new HashMap();

    /**
     * Builds an empty category: all flags "false", and an empty name, title and parent. The flag
     * getters still work, but `getAbsolutePath` returns "". `findMusicCategoryByID` returns such
     * an instance when nothing matches.
     */
    public MusicCategoryUnixWF() {
        attrs = new HashMap();
        attrs.put("name", "");
        attrs.put("title", "");
        attrs.put("absolutepath", "");
        attrs.put("isplaylist", "false");
        attrs.put("iswatchfolder", "false");
        attrs.put("isshortcut", "false");
        attrs.put("parentcategory", "");
        // Only the charset is read here. `othersStr` keeps its field default, because only the
        // other constructor re-decodes the label.
        encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
    }

    /**
     * Used by `getMusicFolders` for each subfolder or playlist. The attribute map is kept by
     * reference, and `absoluteFile` comes from its `absolutepath` entry.
     */
    public MusicCategoryUnixWF(String urlroot, MusicFilter mFilter, Map attrs, MusicCategoryUnixWF parentCat, MusicServerUnix server) {
        try {
            this.urlroot = urlroot;
            this.mFilter = mFilter;
            this.attrs = attrs;
            this.parentCat = parentCat;
            absoluteFile = new File((String) attrs.get("absolutepath"));
            this.server = server;

            encodeType = MessageResourcesFactory.getMessageResources().getMessage("Encode.Type");
        } catch (Exception e) {
        }
        try {
            // Turns the resource text back into ISO-8859-1 bytes and decodes them with
            // `encodeType`. If that fails, for example because the charset name is unknown, the
            // error is logged and `othersStr` keeps "Others".
            othersStr = new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"), encodeType);
        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[MusicCategoryWin()]", e);
        }
    }

    /**
     * No-op: the contents come only from scanning the file system.
     */
    public void addMusic(Music music) {
    }

    /**
     * No-op: child categories come only from `getMusicFolders`.
     */
    public void addMusicCategory(MusicCategory musiccat) {
    }

    /**
     * Compares the attribute case-sensitively with "true", so "TRUE" counts as false.
     * `getMusicFolders` sets it to "true" for `.asx`, `.wpl`, `.m3u` and `.b4s` files.
     */
    public boolean isPlaylist() {
        if (((String) attrs.get("isplaylist")).equals("true"))
            return true;
        else
            return false;
    }

    /**
     * True for playlist children and for anything below a shortcut folder, since `getMusicFolders`
     * copies this flag down to child folders.
     */
    public boolean isShortcut() {
        if (((String) attrs.get("isshortcut")).equals("true"))
            return true;
        else
            return false;
    }

    /**
     * Read by the title searches, which do not descend into categories flagged as watch folders.
     */
    public boolean isWatchFolder() {
        if (((String) attrs.get("iswatchfolder")).equals("true"))
            return true;
        else
            return false;
    }

    public boolean isRootWatchFolder() {
        return _isRoot;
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
     * Counts through `getMusicCategories`, so it triggers a folder rescan if the directory has
     * changed.
     */
    public int getCategoryCount() {
        return getMusicCategories().size();
    }

    public String getName() {
        return (String) attrs.get("name");
    }

    public String getAbsolutePath() {
        // Returns "" for an instance made by the no-argument constructor, where `absoluteFile` is
        // null.
        return (absoluteFile == null) ? "" : absoluteFile.getAbsolutePath();
    }

    public String getTitle() {
        return (String) attrs.get("title");
    }

    public boolean isCustomApp() {
        return false;
    }

    public String getPath() {
        return null;
    }

    /**
     * Never returns null: `findMusicByID` falls back to a placeholder track.
     */
    public Music getMusic(String musicid) {
        return findMusicByID(musicid);
    }

    /**
     * Scans or reuses this category's own tracks, without children. Folder tracks are sorted by
     * `mComparator`, playlist tracks keep their file order, and then each track's index is set to
     * its position.
     */
    public List getMusics() {
        List list = new ArrayList();
        try {
            list = getMusicFiles(absoluteFile, urlroot);
            if (!isPlaylist())
                Collections.sort(list, mComparator);
            // The index is written into the shared `Music` objects, which the server also holds. A
            // later listing that includes the same track overwrites the value.
            int listSize = list.size();
            for (int i = 0; i < listSize; i++)
                ((Music) list.get(i)).setIndex(i);
        } catch (Exception e) {

        }

        return list;
    }

    /**
     * Lists this category's own tracks first (sorted unless it is a playlist), then appends each
     * child's recursive list, visiting children in `mCatComparator` order, depth first. The
     * indexes are renumbered over the whole result. Example: two own tracks plus a child with
     * three gives indexes 0–4, with the child's tracks at 2, 3 and 4.
     */
    public List getMusics(boolean recursive) {
        List list = new ArrayList();

        try {
            list = getMusicFiles(absoluteFile, urlroot);
            if (!isPlaylist())
                Collections.sort(list, mComparator);
            if (recursive) {
                List mcList = new ArrayList();
                // The children include playlist categories, so the tracks those playlists
                // reference are added as well as the subfolders' files.
                Iterator mcat = getMusicFolders(absoluteFile, urlroot).values().iterator();
                while (mcat.hasNext()) {
                    mcList.add(mcat.next());
                }
                Collections.sort(mcList, mCatComparator);

                int listSize = mcList.size();
                for (int i = 0; i < listSize; i++)
                    list.addAll(((MusicCategory) mcList.get(i)).getMusics(recursive));
            }
            int listSize = list.size();
            for (int i = 0; i < listSize; i++)
                ((Music) list.get(i)).setIndex(i);
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * `getMusics` already sorts folder tracks. The extra sort matters for playlists, where it
     * replaces the file order with comparator order before renumbering.
     */
    public List getSortedMusics() {
        List list = getMusics();
        Collections.sort(list, mComparator);
        int listSize = list.size();
        for (int i = 0; i < listSize; i++)
            ((Music) list.get(i)).setIndex(i);
        return list;
    }

    /**
     * Shuffles this category's own tracks only. The indexes are not reset, so they still give the
     * positions from `getMusics`.
     */
    public List getRandomMusics() {
        List list = getMusics();
        Collections.shuffle(list);
        return list;
    }

    /**
     * Each child returns its own shuffled list, and the combined list is shuffled again before
     * renumbering. No sorting takes place, and playlists lose their file order here too.
     */
    public List getRandomMusics(boolean recursive) {
        List list = new ArrayList();
        try {
            list = getMusicFiles(absoluteFile, urlroot);
            if (recursive) {
                List mcList = new ArrayList();
                Iterator mcat = getMusicFolders(absoluteFile, urlroot).values().iterator();
                while (mcat.hasNext()) {
                    mcList.add(mcat.next());
                }

                int listSize = mcList.size();
                for (int i = 0; i < listSize; i++)
                    list.addAll(((MusicCategory) mcList.get(i)).getRandomMusics(recursive));
            }
            Collections.shuffle(list);

            int listSize = list.size();
            for (int i = 0; i < listSize; i++)
                ((Music) list.get(i)).setIndex(i);
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * The key is the child's full URL name, not its title. Example: with prefix "music", a folder
     * named "My Songs" is stored under "music/My%20Songs".
     */
    public MusicCategory getMusicCategory(String name) {
        return (MusicCategory) getMusicFolders(absoluteFile, urlroot).get(name);
    }

    /**
     * Copies the folder map's values into a new list sorted by `mCatComparator`. Callers can
     * change the list without touching the cache.
     */
    public List getMusicCategories() {
        List list = new ArrayList();
        try {
            Iterator mcat = getMusicFolders(absoluteFile, urlroot).values().iterator();
            while (mcat.hasNext()) {
                list.add(mcat.next());
            }
            Collections.sort(list, mCatComparator);
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Gives the same result as `getMusicCategories`.
     */
    public List getSortedMusicCategories() {
        List list = new ArrayList();
        try {
            Iterator mcat = getMusicFolders(absoluteFile, urlroot).values().iterator();
            while (mcat.hasNext()) {
                list.add(mcat.next());
            }
            Collections.sort(list, mCatComparator);
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * `getMusicFolders` stores "" as `parentcategory` for children of the server's main category,
     * so those top-level children report no parent.
     */
    public MusicCategory getMusicCategoryParent() {
        if (((String) attrs.get("parentcategory")).equals(""))
            return null;
        else
            return parentCat;
    }

    /**
     * `tipo` selects the match: 0 for prefix, 1 for substring, 2 for suffix. Any other value
     * matches nothing. A null or empty pattern returns an empty list without touching the server.
     */
    public List findAlbums(boolean ignoreCase, String padrao, int tipo) {
        List retorno = new ArrayList();
        if ((padrao != null) && (padrao.length() > 0)) {
            if (ignoreCase) {
                // Album names are lowered in the loops only under the same flag, so both sides are
                // compared in the same case.
                padrao = padrao.toLowerCase();
            }

            // Searches the server's global album index, not this category's scan, so the results
            // depend on what the server has collected so far.
            Map mapAlbuns = server.getAlbums();
            List listAlbuns = new ArrayList();

            // FIND by Tipo
            if (tipo == 1) {
                Iterator iAlbuns = mapAlbuns.values().iterator();
                while (iAlbuns.hasNext()) {
                    Album album = (Album) iAlbuns.next();

                    String name = album.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.indexOf(padrao) >= 0) {
                        listAlbuns.add(album);
                    }
                }
            } else if (tipo == 0) {
                Iterator iAlbuns = mapAlbuns.values().iterator();
                while (iAlbuns.hasNext()) {
                    Album album = (Album) iAlbuns.next();

                    String name = album.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.startsWith(padrao)) {
                        listAlbuns.add(album);
                    }
                }
            } else if (tipo == 2) {
                Iterator iAlbuns = mapAlbuns.values().iterator();
                while (iAlbuns.hasNext()) {
                    Album album = (Album) iAlbuns.next();

                    String name = album.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }

                    if (name.endsWith(padrao)) {
                        listAlbuns.add(album);
                    }
                }
            }

            // Keeps a matching album only if at least one of its tracks is stored at or below this
            // category's path, or comes from a playlist located there.
            if (listAlbuns.size() > 0) {
                String pastaPath = absoluteFile.getAbsolutePath();

                int sAlb = listAlbuns.size();
                for (int a = 0; a < sAlb; a++) {
                    Album album = (Album) listAlbuns.get(a);
                    List musics = album.getMusics();
                    int sMusics = musics.size();
                    for (int m = 0; m < sMusics; m++) {
                        Music mus = (Music) musics.get(m);
                        if (mus.getAbsolutePath().startsWith(pastaPath)) {
                            retorno.add(album);
                            // Stops at the first qualifying track, so each album is added at most
                            // once.
                            break;
                        } else {
                            // For playlist tracks, `shortcutpath` holds the playlist file's path
                            // (set in `parsePlayList`). A track stored elsewhere still counts when
                            // its playlist lives under this path.
                            if (mus.isShortcut()) {
                                if (mus.getShortcutPath().startsWith(pastaPath)) {
                                    retorno.add(album);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return retorno;
    }

    /**
     * Same two-step search as `findAlbums`, over the server's artist index. `tipo` 0, 1 or 2 means
     * prefix, substring or suffix, and each artist is added at most once.
     */
    public List findArtists(boolean ignoreCase, String padrao, int tipo) {
        List retorno = new ArrayList();
        if ((padrao != null) && (padrao.length() > 0)) {
            if (ignoreCase) {
                padrao = padrao.toLowerCase();
            }

            Map mapArtists = server.getArtists();
            List listArtists = new ArrayList();

            // FIND by Tipo
            if (tipo == 1) {
                Iterator iArt = mapArtists.values().iterator();
                while (iArt.hasNext()) {
                    Artist art = (Artist) iArt.next();

                    String name = art.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.indexOf(padrao) >= 0) {
                        listArtists.add(art);
                    }
                }
            } else if (tipo == 0) {
                Iterator iArt = mapArtists.values().iterator();
                while (iArt.hasNext()) {
                    Artist art = (Artist) iArt.next();

                    String name = art.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.startsWith(padrao)) {
                        listArtists.add(art);
                    }
                }
            } else if (tipo == 2) {
                Iterator iArt = mapArtists.values().iterator();
                while (iArt.hasNext()) {
                    Artist art = (Artist) iArt.next();

                    String name = art.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.endsWith(padrao))
                        listArtists.add(art);

                }
            }

            // Keeps the artist once any of its tracks, or the playlist that lists it, lies under
            // this category's path.
            if (listArtists.size() > 0) {
                String pastaPath = absoluteFile.getAbsolutePath();

                int sArt = listArtists.size();
                for (int a = 0; a < sArt; a++) {
                    Artist art = (Artist) listArtists.get(a);
                    List musics = art.getMusics();
                    int sMusics = musics.size();
                    for (int m = 0; m < sMusics; m++) {
                        Music mus = (Music) musics.get(m);
                        if (mus.getAbsolutePath().startsWith(pastaPath)) {
                            retorno.add(art);
                            break;
                        } else {
                            if (mus.isShortcut()) {
                                if (mus.getShortcutPath().startsWith(pastaPath)) {
                                    retorno.add(art);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return retorno;
    }

    /**
     * Same two-step search as `findAlbums`, over the server's genre index, adding each genre at
     * most once.
     */
    public List findGenres(boolean ignoreCase, String padrao, int tipo) {
        List retorno = new ArrayList();
        if ((padrao != null) && (padrao.length() > 0)) {
            if (ignoreCase) {
                padrao = padrao.toLowerCase();
            }

            Map mapGenres = server.getGenres();
            List listGenres = new ArrayList();

            // FIND by Tipo
            if (tipo == 1) {
                Iterator iGenre = mapGenres.values().iterator();
                while (iGenre.hasNext()) {
                    Genre genre = (Genre) iGenre.next();

                    String name = genre.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.indexOf(padrao) >= 0) {
                        listGenres.add(genre);
                    }
                }
            } else if (tipo == 0) {
                Iterator iGenre = mapGenres.values().iterator();
                while (iGenre.hasNext()) {
                    Genre genre = (Genre) iGenre.next();

                    String name = genre.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.startsWith(padrao)) {
                        listGenres.add(genre);
                    }
                }
            } else if (tipo == 2) {
                Iterator iGenre = mapGenres.values().iterator();
                while (iGenre.hasNext()) {
                    Genre genre = (Genre) iGenre.next();

                    String name = genre.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.endsWith(padrao)) {
                        listGenres.add(genre);
                    }
                }
            }

            // Keeps the genre once any of its tracks, or the playlist that lists it, lies under
            // this category's path.
            if (listGenres.size() > 0) {
                String pastaPath = absoluteFile.getAbsolutePath();

                int sGen = listGenres.size();
                for (int a = 0; a < sGen; a++) {
                    Genre genre = (Genre) listGenres.get(a);
                    List musics = genre.getMusics();
                    int sMusics = musics.size();
                    for (int m = 0; m < sMusics; m++) {
                        Music mus = (Music) musics.get(m);
                        if (mus.getAbsolutePath().startsWith(pastaPath)) {
                            retorno.add(genre);
                            break;
                        } else {
                            if (mus.isShortcut()) {
                                if (mus.getShortcutPath().startsWith(pastaPath)) {
                                    retorno.add(genre);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return retorno;
    }

    /**
     * Case-insensitive substring search on titles. It covers this category's own tracks, then
     * every child category (playlists and watch folders included), and sorts the combined list.
     * The indexes are not renumbered.
     */
    public List findMusics(String padraoPesquisa) {
        List listMusics = new ArrayList();
        Set keys = new HashSet();

        if (padraoPesquisa != null) {
            String padrao = padraoPesquisa.toLowerCase();
            // search musics by Title
            List listMusicsByTitle = getMusics();
            Iterator iMusTitle = listMusicsByTitle.iterator();
            while (iMusTitle.hasNext()) {
                Music m = (Music) iMusTitle.next();
                String title = m.getTitle();
                // A null title becomes "", so it matches only an empty pattern.
                if (title == null) {
                    title = "";
                }
                title = title.toLowerCase();

                if (title.indexOf(padrao) >= 0) {
                    String id = m.getId();
                    // `keys` removes duplicate IDs among this category's own tracks only. Results
                    // from the children are appended without that check.
                    if (!keys.contains(id)) {
                        keys.add(id);
                        listMusics.add(m);
                    }
                }
            }

            // search the subcategories
            listMusicsByTitle.clear();

            List mcats = getMusicCategories();
            for (Iterator iMusCat = mcats.iterator(); iMusCat.hasNext();) {
                MusicCategory mcat = (MusicCategory) iMusCat.next();
                // Passes the already-lowercased pattern, which the child lowercases again with no
                // change.
                listMusics.addAll(mcat.findMusics(padrao));
            }
            Collections.sort(listMusics, mComparator);
        }

        return listMusics;
    }

    /**
     * Like `findMusics`, but it does not descend into watch folders or into children whose name is
     * exactly "genre", "artist" or "album". A failure while matching is printed, and the matches
     * found so far are kept.
     */
    public List findMusicsByTitle(String padraoPesquisa) {
        List listMusics = new ArrayList();
        Set keys = new HashSet();

        if (padraoPesquisa != null) {
            String padrao = padraoPesquisa.toLowerCase();
            // search musics by Title
            List listMusicsByTitle = getMusics();
            Iterator iMusTitle = null;
            try {
                iMusTitle = listMusicsByTitle.iterator();
                while (iMusTitle.hasNext()) {
                    Music m = (Music) iMusTitle.next();
                    String title = m.getTitle();
                    if (title == null) {
                        title = "";
                    }
                    title = title.toLowerCase();

                    if (title.indexOf(padrao) >= 0) {
                        String id = m.getId();
                        if (!keys.contains(id)) {
                            keys.add(id);
                            listMusics.add(m);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // search the subcategories, skipping watch folders and the genre, artist and album views
            listMusicsByTitle.clear();

            List mcats = getMusicCategories();
            Iterator iMusCat = null;
            try {
                iMusCat = mcats.iterator();
                while (iMusCat.hasNext()) {
                    MusicCategory mcat = (MusicCategory) iMusCat.next();
                    // The names are compared in full, so a child named "music/album" is still
                    // searched. Only the exact names are skipped.
                    if (!mcat.isWatchFolder() && !mcat.getName().equals("genre") && !mcat.getName().equals("artist") && !mcat.getName().equals("album")) {
                        listMusics.addAll(mcat.findMusicsByTitle(padrao));
                    }
                }

                Collections.sort(listMusics, mComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return listMusics;
    }

    /**
     * Title search with the `tipo` modes (0 prefix, 1 substring, 2 suffix). Tracks with a null
     * title never match. Results from the eligible children are merged, then the whole list is
     * sorted and renumbered. An error in a child is logged, and the matches already collected are
     * still sorted and returned.
     */
    public List findMusicsByTitle(boolean ignoreCase, String padraoPesquisa, int tipo) {
        List listMusics = new ArrayList();

        // A null or empty pattern returns immediately, without scanning or recursing.
        if ((padraoPesquisa == null) || (padraoPesquisa.length() == 0))
            return listMusics;

        String padrao = padraoPesquisa;
        if (ignoreCase) {
            padrao = padrao.toLowerCase();
        }

        try {
            List listMusicsByTitle = getMusics();

            // FIND by Tipo
            if (tipo == 1) {
                // Walks the list backwards, so matches are collected in reverse order. The final
                // sort makes that order irrelevant.
                for (int m = listMusicsByTitle.size() - 1; m >= 0; m--) {
                    Music mus = (Music) listMusicsByTitle.get(m);
                    String title = mus.getTitle();
                    if (ignoreCase && title != null) {
                        title = title.toLowerCase();
                    }
                    if ((title != null) && (title.indexOf(padrao) >= 0)) {
                        listMusics.add(mus);
                    }
                }

            } else if (tipo == 0) {
                for (int m = listMusicsByTitle.size() - 1; m >= 0; m--) {
                    Music mus = (Music) listMusicsByTitle.get(m);
                    String title = mus.getTitle();
                    if (ignoreCase && title != null) {
                        title = title.toLowerCase();
                    }
                    if ((title != null) && (title.startsWith(padrao))) {
                        listMusics.add(mus);
                    }
                }

            } else if (tipo == 2) {
                for (int m = listMusicsByTitle.size() - 1; m >= 0; m--) {
                    Music mus = (Music) listMusicsByTitle.get(m);
                    String title = mus.getTitle();
                    if (ignoreCase && title != null) {
                        title = title.toLowerCase();
                    }
                    if ((title != null) && (title.endsWith(padrao))) {
                        listMusics.add(mus);
                    }
                }
            }

            listMusicsByTitle.clear();

            // search the subcategories, skipping watch folders and the genre, artist and album views
            List mcats = getMusicCategories();
            try {
                for (Iterator iMusCat = mcats.iterator(); iMusCat.hasNext();) {
                    MusicCategory mcat = (MusicCategory) iMusCat.next();
                    if (!mcat.isWatchFolder() && !mcat.getName().equals("genre") && !mcat.getName().equals("artist") && !mcat.getName().equals("album")) {
                        // Passes the pattern already lowered under `ignoreCase`, which stays
                        // consistent because the child lowers titles under the same flag.
                        listMusics.addAll(mcat.findMusicsByTitle(ignoreCase, padrao, tipo));
                    }
                }
            } catch (Exception e) {
                if (log.isErrorEnabled())
                    log.error("[findMusicsByTitle()]", e);
            }

            // The indexes reflect the merged, sorted result, replacing whatever the children set.
            Collections.sort(listMusics, mComparator);

            int listSize = listMusics.size();
            for (int i = 0; i < listSize; i++) {
                ((Music) listMusics.get(i)).setIndex(i);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[findMusics()]", e);
        }

        return listMusics;
    }

    /**
     * Case-insensitive substring match on artist names in the server index. It returns every track
     * of the matching artists that lies under this category's path, or whose playlist does. Unlike
     * `findArtists`, there is no break, so all such tracks are added. The result is neither sorted
     * nor renumbered.
     */
    public List findMusicsByArtist(String padraoPesquisa) {
        List listMusics = new ArrayList();

        if ((padraoPesquisa != null) && (padraoPesquisa.length() > 0)) {
            String padrao = padraoPesquisa.toLowerCase();
            Map mapArtists = server.getArtists();

            List listArtists = new ArrayList();

            Iterator iArt = mapArtists.values().iterator();
            while (iArt.hasNext()) {
                Artist art = (Artist) iArt.next();
                if (art.getName().toLowerCase().indexOf(padrao) >= 0) {
                    listArtists.add(art);
                }
            }

            if (listArtists.size() > 0) {
                String pastaPath = absoluteFile.getAbsolutePath();

                int sArt = listArtists.size();
                for (int a = 0; a < sArt; a++) {
                    Artist art = (Artist) listArtists.get(a);
                    List musics = art.getMusics();
                    int sMusics = musics.size();
                    for (int m = 0; m < sMusics; m++) {
                        Music mus = (Music) musics.get(m);
                        // String prefix test on the absolute path. This category's own path must
                        // therefore be absolute for the test to be meaningful, which
                        // `getAbsolutePath` guarantees.
                        if (mus.getAbsolutePath().startsWith(pastaPath)) {
                            listMusics.add(mus);
                        } else {
                            if (mus.isShortcut()) {
                                if (mus.getShortcutPath().startsWith(pastaPath)) {
                                    listMusics.add(mus);
                                }
                            }
                        }
                    }
                }
            }
        }

        return listMusics;
    }

    /**
     * `tipo` version of `findMusicsByArtist`: 0 prefix, 1 substring, 2 suffix, with case folding
     * only when `ignoreCase` is set. The track filtering that follows is the same.
     */
    public List findMusicsByArtist(boolean ignoreCase, String padraoPesquisa, int tipo) {
        List listMusics = new ArrayList();

        if ((padraoPesquisa != null) && (padraoPesquisa.length() > 0)) {
            String padrao = padraoPesquisa;
            if (ignoreCase) {
                padrao = padrao.toLowerCase();
            }
            Map mapArtists = server.getArtists();

            List listArtists = new ArrayList();

            // FIND by Tipo
            if (tipo == 1) {
                Iterator iArt = mapArtists.values().iterator();
                while (iArt.hasNext()) {
                    Artist art = (Artist) iArt.next();
                    String name = art.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.indexOf(padrao) >= 0) {
                        listArtists.add(art);
                    }
                }
            } else if (tipo == 0) {
                Iterator iArt = mapArtists.values().iterator();
                while (iArt.hasNext()) {
                    Artist art = (Artist) iArt.next();
                    String name = art.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.startsWith(padrao)) {
                        listArtists.add(art);
                    }
                }
            } else if (tipo == 2) {
                Iterator iArt = mapArtists.values().iterator();
                while (iArt.hasNext()) {
                    Artist art = (Artist) iArt.next();
                    String name = art.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.endsWith(padrao)) {
                        listArtists.add(art);
                    }
                }
            }

            // Adds every qualifying track of each matching artist, not just the first.
            if (listArtists.size() > 0) {
                String pastaPath = absoluteFile.getAbsolutePath();

                int sArt = listArtists.size();
                for (int a = 0; a < sArt; a++) {
                    Artist art = (Artist) listArtists.get(a);
                    List musics = art.getMusics();
                    int sMusics = musics.size();
                    for (int m = 0; m < sMusics; m++) {
                        Music mus = (Music) musics.get(m);
                        if (mus.getAbsolutePath().startsWith(pastaPath)) {
                            listMusics.add(mus);
                        } else {
                            if (mus.isShortcut()) {
                                if (mus.getShortcutPath().startsWith(pastaPath)) {
                                    listMusics.add(mus);
                                }
                            }
                        }
                    }
                }
            }
        }

        return listMusics;
    }

    /**
     * Case-insensitive substring match on album names in the server index. It returns all tracks
     * of those albums under this category's path or listed by a playlist there, unsorted.
     */
    public List findMusicsByAlbum(String padraoPesquisa) {
        List listMusics = new ArrayList();

        if ((padraoPesquisa != null) && (padraoPesquisa.length() > 0)) {
            String padrao = padraoPesquisa.toLowerCase();
            Map mapAlbuns = server.getAlbums();

            List listAlbuns = new ArrayList();

            Iterator iAlbuns = mapAlbuns.values().iterator();
            while (iAlbuns.hasNext()) {
                Album album = (Album) iAlbuns.next();
                if (album.getName().toLowerCase().indexOf(padrao) >= 0) {
                    listAlbuns.add(album);
                }
            }

            if (listAlbuns.size() > 0) {
                String pastaPath = absoluteFile.getAbsolutePath();

                int sAlb = listAlbuns.size();
                for (int a = 0; a < sAlb; a++) {
                    Album album = (Album) listAlbuns.get(a);
                    List musics = album.getMusics();
                    int sMusics = musics.size();
                    for (int m = 0; m < sMusics; m++) {
                        Music mus = (Music) musics.get(m);
                        if (mus.getAbsolutePath().startsWith(pastaPath)) {
                            listMusics.add(mus);
                        } else {
                            if (mus.isShortcut()) {
                                if (mus.getShortcutPath().startsWith(pastaPath)) {
                                    listMusics.add(mus);
                                }
                            }
                        }
                    }
                }
            }
        }

        return listMusics;
    }

    /**
     * `tipo` version of `findMusicsByAlbum`: 0 prefix, 1 substring, 2 suffix. Other values leave
     * the album list empty, and so the result.
     */
    public List findMusicsByAlbum(boolean ignoreCase, String padraoPesquisa, int tipo) {
        List listMusics = new ArrayList();

        if ((padraoPesquisa != null) && (padraoPesquisa.length() > 0)) {
            String padrao = padraoPesquisa;
            if (ignoreCase) {
                padrao = padrao.toLowerCase();
            }
            Map mapAlbuns = server.getAlbums();

            List listAlbuns = new ArrayList();

            // FIND by Tipo
            if (tipo == 1) {
                Iterator iAlbuns = mapAlbuns.values().iterator();
                while (iAlbuns.hasNext()) {
                    Album album = (Album) iAlbuns.next();
                    String name = album.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.indexOf(padrao) >= 0) {
                        listAlbuns.add(album);
                    }
                }
            } else if (tipo == 0) {
                Iterator iAlbuns = mapAlbuns.values().iterator();
                while (iAlbuns.hasNext()) {
                    Album album = (Album) iAlbuns.next();
                    String name = album.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.startsWith(padrao)) {
                        listAlbuns.add(album);
                    }
                }
            } else if (tipo == 2) {
                Iterator iAlbuns = mapAlbuns.values().iterator();
                while (iAlbuns.hasNext()) {
                    Album album = (Album) iAlbuns.next();
                    String name = album.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.endsWith(padrao)) {
                        listAlbuns.add(album);
                    }
                }
            }

            // Adds every qualifying track of each matching album, not just the first.
            if (listAlbuns.size() > 0) {
                String pastaPath = absoluteFile.getAbsolutePath();

                int sAlb = listAlbuns.size();
                for (int a = 0; a < sAlb; a++) {
                    Album album = (Album) listAlbuns.get(a);
                    List musics = album.getMusics();
                    int sMusics = musics.size();
                    for (int m = 0; m < sMusics; m++) {
                        Music mus = (Music) musics.get(m);
                        if (mus.getAbsolutePath().startsWith(pastaPath)) {
                            listMusics.add(mus);
                        } else {
                            if (mus.isShortcut()) {
                                if (mus.getShortcutPath().startsWith(pastaPath)) {
                                    listMusics.add(mus);
                                }
                            }
                        }
                    }
                }
            }
        }

        return listMusics;
    }

    /**
     * Case-insensitive substring match on genre names. It returns all of their tracks under this
     * category's path or listed by a playlist there, unsorted.
     */
    public List findMusicsByGenre(String padraoPesquisa) {
        List listMusics = new ArrayList();

        if ((padraoPesquisa != null) && (padraoPesquisa.length() > 0)) {
            String padrao = padraoPesquisa.toLowerCase();
            Map mapGenres = server.getGenres();

            List listGenres = new ArrayList();

            Iterator iGenres = mapGenres.values().iterator();
            while (iGenres.hasNext()) {
                Genre genre = (Genre) iGenres.next();
                if (genre.getName().toLowerCase().indexOf(padrao) >= 0) {
                    listGenres.add(genre);
                }
            }

            if (listGenres.size() > 0) {
                String pastaPath = absoluteFile.getAbsolutePath();

                int sGen = listGenres.size();
                for (int a = 0; a < sGen; a++) {
                    Genre genre = (Genre) listGenres.get(a);
                    List musics = genre.getMusics();
                    int sMusics = musics.size();
                    for (int m = 0; m < sMusics; m++) {
                        Music mus = (Music) musics.get(m);
                        if (mus.getAbsolutePath().startsWith(pastaPath)) {
                            listMusics.add(mus);
                        } else {
                            if (mus.isShortcut()) {
                                if (mus.getShortcutPath().startsWith(pastaPath)) {
                                    listMusics.add(mus);
                                }
                            }
                        }
                    }
                }
            }
        }

        return listMusics;
    }

    /**
     * `tipo` version of `findMusicsByGenre`: 0 prefix, 1 substring, 2 suffix, with lowering only
     * under `ignoreCase`.
     */
    public List findMusicsByGenre(boolean ignoreCase, String padraoPesquisa, int tipo) {
        List listMusics = new ArrayList();

        if ((padraoPesquisa != null) && (padraoPesquisa.length() > 0)) {
            String padrao = padraoPesquisa;
            if (ignoreCase) {
                padrao = padrao.toLowerCase();
            }
            Map mapGenres = server.getGenres();

            List listGenres = new ArrayList();

            // FIND by Tipo
            if (tipo == 1) {
                Iterator iGenres = mapGenres.values().iterator();
                while (iGenres.hasNext()) {
                    Genre genre = (Genre) iGenres.next();
                    String name = genre.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.indexOf(padrao) >= 0) {
                        listGenres.add(genre);
                    }
                }
            } else if (tipo == 0) {
                Iterator iGenres = mapGenres.values().iterator();
                while (iGenres.hasNext()) {
                    Genre genre = (Genre) iGenres.next();
                    String name = genre.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.startsWith(padrao)) {
                        listGenres.add(genre);
                    }
                }
            } else if (tipo == 2) {
                Iterator iGenres = mapGenres.values().iterator();
                while (iGenres.hasNext()) {
                    Genre genre = (Genre) iGenres.next();
                    String name = genre.getName();
                    if (ignoreCase) {
                        name = name.toLowerCase();
                    }
                    if (name.endsWith(padrao)) {
                        listGenres.add(genre);
                    }
                }
            }

            // Adds every qualifying track of each matching genre, not just the first.
            if (listGenres.size() > 0) {
                String pastaPath = absoluteFile.getAbsolutePath();

                int sGen = listGenres.size();
                for (int a = 0; a < sGen; a++) {
                    Genre genre = (Genre) listGenres.get(a);
                    List musics = genre.getMusics();
                    int sMusics = musics.size();
                    for (int m = 0; m < sMusics; m++) {
                        Music mus = (Music) musics.get(m);
                        if (mus.getAbsolutePath().startsWith(pastaPath)) {
                            listMusics.add(mus);
                        } else {
                            if (mus.isShortcut()) {
                                if (mus.getShortcutPath().startsWith(pastaPath)) {
                                    listMusics.add(mus);
                                }
                            }
                        }
                    }
                }
            }
        }

        return listMusics;
    }

    /**
     * Looks the ID up on the server first, then among this category's own tracks, then recursively
     * in the children, except those named exactly "genre", "artist" or "album". When nothing is
     * found, or any exception occurs, it returns a new placeholder track instead of null.
     */
    public Music findMusicByID(String musicid) {
        try {
            if (musicid != null) {
                Music musica = server.getMusic(musicid);
                if (musica != null)
                    return musica;

                // fall back to the musics of this folder
                List listMusicsById = getMusics();

                Iterator iMus = listMusicsById.iterator();
                while (iMus.hasNext()) {
                    Music m = (Music) iMus.next();
                    String id = m.getId();
                    // A null track ID is treated as "", so it never matches, since a null
                    // `musicid` is excluded above.
                    if (id == null) {
                        id = "";
                    }
                    if (id.equals(musicid)) {
                        return m;   // music found by id!
                    }
                }

                // fall back to the subcategories
                listMusicsById.clear();

                List mcats = getMusicCategories();
                Iterator iMusCat = mcats.iterator();
                while (iMusCat.hasNext()) {
                    MusicCategory mcat = (MusicCategory) iMusCat.next();

                    if (!mcat.getName().equals("genre") && !mcat.getName().equals("artist") && !mcat.getName().equals("album")) {
                        // A child's search never returns null (it falls back to its own
                        // placeholder). Only the ID comparison decides whether the search stops
                        // here or moves on to the next child.
                        Music m = mcat.findMusicByID(musicid);
                        if ((m != null) && m.getId().equals(musicid)) {
                            return m;   // music found by id!
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Placeholder returned on a miss: empty name, path and ID, with the Others labels. It is
        // not registered with the server, so each miss builds a new object.
        HashMap attrs = new HashMap();
        attrs.put("name", "");
        attrs.put("nameid", "");
        attrs.put("musicid", "");
        attrs.put("title", "");
        attrs.put("extension", "");
        attrs.put("path", "");
        attrs.put("absolutepath", "");
        attrs.put("isshortcut", "");
        attrs.put("parentcategory", "");

        attrs.put("albumname", othersStr);
        attrs.put("albumid", "--");
        attrs.put("artist", "--");
        attrs.put("artistName", othersStr);
        attrs.put("year", "");
        attrs.put("genre", othersStr);
        attrs.put("genreid", "126");

        return new MusicUnix(attrs, server);
    }

    /**
     * Flattens the tree in preorder, each child followed by all of its descendants. Example:
     * children A (containing A1) and B give [A, A1, B].
     */
    public List getAllMusicCategories() {
        List retorno = new ArrayList();
        List mcats = getMusicCategories();
        Iterator iMCats = mcats.iterator();
        while (iMCats.hasNext()) {
            MusicCategory mcat = (MusicCategory) iMCats.next();
            retorno.add(mcat);
            retorno.addAll(mcat.getAllMusicCategories());
        }
        return retorno;
    }

    /**
     * The ID is a category's URL name. Direct children are checked first by exact name. Then it
     * descends into each child whose name is a prefix of the ID. When nothing matches, it returns
     * a fresh empty category rather than null.
     */
    public MusicCategory findMusicCategoryByID(String categoryid) {
        if (categoryid != null) {
            // search in the direct subcategories
            List mcats = getMusicCategories();
            Iterator iMusCat = mcats.iterator();
            while (iMusCat.hasNext()) {
                MusicCategory m = (MusicCategory) iMusCat.next();
                String id = m.getName();
                if (id == null)
                    id = "";
                if (id.equals(categoryid))
                    return m;   // category found by id!
            }

            // search recursively
            int mcatsSize = mcats.size();
            for (int i = 0; i < mcatsSize; i++) {
                MusicCategory m = (MusicCategory) mcats.get(i);
                // Example: for the ID "music/Rock/Live", the child "music/Rock" is a prefix and
                // its search finds the category. "music/Rockabilly" is never tried, but if the ID
                // were "music/Rockabilly/x", the child "music/Rock" would also qualify. Its empty
                // result has name "", so the loop moves on.
                if (categoryid.startsWith(m.getName())) {
                    MusicCategory mcat = m.findMusicCategoryByID(categoryid);
                    if ((mcat != null) && mcat.getName().equals(categoryid))
                        return m.findMusicCategoryByID(categoryid);
                }
            }

        }
        return new MusicCategoryUnixWF();
    }


    /**
     * Returns this category's tracks, rescanning only when `file` exists and its modification time
     * differs from `lastModified`. A missing file gives an empty list. An unchanged one gives a
     * copy of `musicHsmp`. A directory yields its visible non-playlist files. A playlist file
     * yields the tracks it lists. Anything else yields nothing and empties the cache.
     */
    private ArrayList getMusicFiles(File file, String parent) {
        ArrayList results = new ArrayList();
        try {
            if (file.exists() && file.lastModified() != lastModified) {
                lastModified = file.lastModified();
            } else {
                if (!file.exists()) {
                    return results;
                } else {
                    // A copy, so callers that sort, shuffle or clear the result leave the cache
                    // intact.
                    return new ArrayList(musicHsmp);
                }
            }
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles(mFilter);
                int subFilesLength = subFiles.length;
                for (int i = 0; i < subFilesLength; i++) {
                    File subFile = subFiles[i];

                    if (subFile.isHidden())
                        continue;
                    String path = subFile.getAbsolutePath().toLowerCase();
                    // Lowers the path so the extension test ignores case. Playlist files are
                    // excluded here, because `getMusicFolders` turns them into child categories
                    // instead.
                    if (subFile.isFile() && !path.endsWith(".wpl") && !path.endsWith(".asx") && !path.endsWith(".b4s") && !path.endsWith(".m3u")) {
                        // Reuses the server's object for this file when it has one, so repeated
                        // scans do not create duplicate tracks.
                        Music m = server.getMusic(subFile.getAbsolutePath());

                        if (m == null) {
                            String encodedPath = "";
                            try {
                                // `URLEncoder` does form encoding, turning spaces into '+'. The
                                // loop rewrites each '+' as "%20", which is safe because a literal
                                // '+' in the name was already encoded as "%2B". Example: "My
                                // Song.mp3" becomes "My+Song.mp3" and then "My%20Song.mp3".
                                encodedPath = URLEncoder.encode(subFile.getName(), "UTF-8");

                                int length = encodedPath.length();
                                String newURL = "";
                                for (int j = 0; j < length; j++) {
                                    if (encodedPath.charAt(j) == '+') {
                                        newURL += "%20";
                                    } else {
                                        newURL += encodedPath.charAt(j);
                                    }
                                }
                                encodedPath = newURL;
                            } catch (Exception e) {
                                if (log.isErrorEnabled())
                                    log.error("[getMusicFile]", e);
                            }

                            // With an empty prefix, the path is just the encoded file name.
                            if (!parent.equals(""))
                                encodedPath = parent + "/" + encodedPath;

                            // Splits at the last dot. Example: "track.01.mp3" gives the title
                            // "track.01" and the extension "mp3".
                            String title = subFile.getName();
                            int index = title.lastIndexOf('.');
                            title = title.substring(0, index);

                            String ext = subFile.getName();
                            ext = ext.substring(index + 1);

                            // The ID is the decimal string of the absolute path's `hashCode`,
                            // which may be negative. It serves as both name and `musicid`, while
                            // `nameid` keeps the full path.
                            String nameid = String.valueOf(subFile.getAbsolutePath().hashCode());

                            String name = nameid;

                            HashMap atributos = new HashMap();
                            atributos.put("name", name);
                            atributos.put("nameid", subFile.getAbsolutePath());
                            atributos.put("musicid", nameid);
                            atributos.put("title", title);
                            atributos.put("extension", ext);
                            atributos.put("path", encodedPath);
                            atributos.put("absolutepath", subFile.getAbsolutePath());
                            // Tracks inherit this category's shortcut flag. Folders below a
                            // shortcut folder receive "true" from `getMusicFolders`.
                            atributos.put("isshortcut", String.valueOf(isShortcut()));
                            atributos.put("parentcategory", getName());
                            atributos.put("albumname", othersStr);
                            atributos.put("albumid", "--");
                            atributos.put("artist", "--");
                            atributos.put("artistName", othersStr);
                            atributos.put("year", "");
                            atributos.put("genre", othersStr);
                            atributos.put("genreid", "126");

                            // Marks the track as created by a folder scan, not taken from tag
                            // data. Album, artist and genre therefore stay at the Others values.
                            atributos.put("iswfmusic", "true");

                            m = new MusicUnix(atributos, server);
                            // Registering it lets the next scan and the server lookup in
                            // `findMusicByID` return this same instance.
                            server.addMusic(m);
                        }

                        results.add(m);
                    }
                }

            } else if (isPlaylist()) {
                String path = file.getAbsolutePath().toLowerCase();
                if (path.endsWith(".wpl")) {
                    results = parsePlayList(3, urlroot);
                } else if (path.endsWith(".m3u")) {
                    results = parsePlayList(2, urlroot);
                } else if (path.endsWith(".b4s")) {
                    results = parsePlayList(1, urlroot);
                } else if (path.endsWith(".asx")) {
                    results = parsePlayList(0, urlroot);
                }
            }
            // The cache is replaced only after a scan completes, with its own copy of the results.
            musicHsmp.clear();
            musicHsmp.addAll(results);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Builds the child categories: one per visible subdirectory and one per `.asx`, `.wpl`, `.m3u`
     * or `.b4s` file, keyed by URL name. If the directory is missing or its modification time
     * equals `lastModified1`, the cached map itself is returned. Callers must copy it rather than
     * change it, as `getMusicCategories` does.
     */
    private Map getMusicFolders(File dir, String parent) {
        Map result = new HashMap();
        try {
            if (dir.exists() && dir.lastModified() != lastModified1) {
                lastModified1 = dir.lastModified();
            } else {
                return musicCatHsmp;
            }
            if (dir.isDirectory()) {
                File[] subFiles = dir.listFiles(mFilter);
                int subFilesLength = subFiles.length;
                for (int i = 0; i < subFilesLength; i++) {
                    File subFile = subFiles[i];
                    String title = "";

                    if (subFile.isHidden())
                        continue;

                    if (subFile.isDirectory()) {
                        // The title keeps the raw folder name for display. Only the URL name is
                        // encoded.
                        title = subFile.getName();
                        String newTitle = title;
                        try {
                            newTitle = URLEncoder.encode(newTitle, "UTF-8");

                            int length = newTitle.length();
                            String newURL = "";
                            for (int j = 0; j < length; j++) {
                                if (newTitle.charAt(j) == '+') {
                                    newURL += "%20";
                                } else {
                                    newURL += newTitle.charAt(j);
                                }
                            }
                            newTitle = newURL;
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                        // Example: with prefix "music", the folder "Rock & Roll" encodes to
                        // "Rock+%26+Roll", and the '+' rewrite makes the name
                        // "music/Rock%20%26%20Roll".
                        String name = parent + "/" + newTitle;

                        // create map for attributes
                        Map attrs = new HashMap();
                        attrs.put("name", name);
                        attrs.put("title", title);
                        attrs.put("absolutepath", subFile.getAbsolutePath());
                        attrs.put("isplaylist", "false");
                        attrs.put("iswatchfolder", "false");
                        attrs.put("isshortcut", String.valueOf(isShortcut()));
                        // Compared by name with the server's main category. Children of the main
                        // category get "", which makes their `getMusicCategoryParent` return null.
                        attrs.put("parentcategory", server.mainmusiccat.getName().equals(this.getName()) ? "" : this.getName());

                        // A rescan creates fresh child objects whose own caches start empty, so
                        // each child scans the disk on its first query.
                        MusicCategory newFolder = new MusicCategoryUnixWF(name, mFilter, attrs, this, server);
                        result.put(name, newFolder);
                        // checks for playlists
                    } else {
                        String path = subFile.getAbsolutePath().toLowerCase();
                        // A playlist child's title drops the extension, while its URL name keeps
                        // the full encoded file name, extension included.
                        if (path.endsWith(".asx") || path.endsWith(".wpl") || path.endsWith(".m3u") || path.endsWith(".b4s")) {
                            title = subFile.getName();
                            title = title.substring(0, title.lastIndexOf("."));
                            String newTitle = subFile.getName();

                            try {
                                newTitle = URLEncoder.encode(newTitle, "UTF-8");

                                int length = newTitle.length();
                                String newURL = "";
                                for (int j = 0; j < length; j++) {
                                    if (newTitle.charAt(j) == '+') {
                                        newURL += "%20";
                                    } else {
                                        newURL += newTitle.charAt(j);
                                    }
                                }
                                newTitle = newURL;
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                            String name = parent + "/" + newTitle;

                            // create map for attributes
                            Map attrs = new HashMap();
                            attrs.put("name", name);
                            attrs.put("title", title);
                            attrs.put("absolutepath", subFile.getAbsolutePath());
                            attrs.put("isplaylist", "true");
                            attrs.put("iswatchfolder", "false");
                            // Playlist categories are always flagged as shortcuts.
                            attrs.put("isshortcut", "true");
                            attrs.put("parentcategory", server.mainmusiccat.getName().equals(this.getName()) ? "" : this.getName());

                            MusicCategory newFolder = new MusicCategoryUnixWF(name, mFilter, attrs, this, server);
                            result.put(name, newFolder);
                        }
                    }
                }
            }

            // sync lists
            musicCatHsmp.clear();
            // The map that was built is returned, while the cache keeps its own copy of the
            // entries.
            musicCatHsmp.putAll(result);
        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("[getMusicFolders(File dir, String parent)]", e);
        }
        return result;
    }

    /**
     * Reads the playlist with the reader for `type` and turns each listed path into a track,
     * keeping the playlist's order. Tracks the server already knows are reused. New ones are built
     * like scanned files but flagged as playlist shortcuts and registered with the server.
     */
    private ArrayList parsePlayList(int type, String parent) {
        PlaylistReader pr = PlaylistReader.getInstance(type);
        pr.setFile(absoluteFile);
        pr.read();

        ArrayList list = new ArrayList();

        List paths = pr.getMusicsPath();
        int pathsSize = paths.size();
        for (int i = 0; i < pathsSize; i++) {
            File subFile = new File((String) paths.get(i));
            Music m = server.getMusic(subFile.getAbsolutePath());
            if (m == null) {
                String encodedPath = "";
                try {
                    // If encoding fails, the path stays "" and becomes just the prefix followed by
                    // "/".
                    encodedPath = URLEncoder.encode(subFile.getName(), "UTF-8");
                } catch (Exception e) {
                    if (log.isErrorEnabled())
                        log.error("[parsePlayList]", e);
                }
                int length = encodedPath.length();
                String newURL = "";
                for (int j = 0; j < length; j++) {
                    if (encodedPath.charAt(j) == '+') {
                        newURL += "%20";
                    } else {
                        newURL += encodedPath.charAt(j);
                    }
                }
                encodedPath = newURL;

                if (!parent.equals(""))
                    encodedPath = parent + "/" + encodedPath;

                String title = subFile.getName();
                int index = title.lastIndexOf('.');
                title = title.substring(0, index);

                String ext = subFile.getName();
                ext = ext.substring(index + 1);

                String nameid = String.valueOf(subFile.getAbsolutePath().hashCode());

                String name = nameid;

                HashMap atributos = new HashMap();
                atributos.put("name", name);
                atributos.put("nameid", subFile.getAbsolutePath());
                atributos.put("musicid", nameid);
                atributos.put("title", title);
                atributos.put("extension", ext);
                atributos.put("path", encodedPath);
                atributos.put("absolutepath", subFile.getAbsolutePath());
                // Records the playlist's own location, so the find methods can match a track
                // stored outside this folder tree through the playlist's position.
                atributos.put("shortcutpath", absoluteFile.getAbsolutePath());
                atributos.put("isshortcut", "true");
                // Marks the track as coming from a playlist rather than a folder scan.
                atributos.put("isplaylistmusic", "true");
                atributos.put("parentcategory", getName());
                atributos.put("albumname", othersStr);
                atributos.put("albumid", "--");
                atributos.put("artist", "--");
                atributos.put("artistName", othersStr);
                atributos.put("year", "");
                atributos.put("genre", othersStr);
                atributos.put("genreid", "126");

                atributos.put("iswfmusic", "true");

                m = new MusicUnix(atributos, server);
                server.addMusic(m);
            }

            list.add(m);
        }

        return list;
    }

    /**
     * Filename filter that accepts a single exact, case-sensitive name. With no name given, it
     * accepts only "index.htm" and "index-1280x720.htm".
     */
    class CustomPageFilter implements FilenameFilter {
        String _file;

        public CustomPageFilter() {
        }

        public CustomPageFilter(String file) {
            _file = file;
        }

        public boolean accept(File dir, String name) {
            // A filter built with the no-argument constructor has `_file` null and falls back to
            // the two index page names.
            if (_file == null) {
                if (name.equals("index.htm") || name.equals("index-1280x720.htm")) {
                    return true;
                }
                return false;
            }
            if (name.equals(_file))
                return true;
            return false;
        }
    }

}
