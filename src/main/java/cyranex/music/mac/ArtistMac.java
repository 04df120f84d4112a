/*
 * Holds one artist's tracks and derives that artist's albums from them on demand. A dirty flag is
 * raised by the category constructor, by addMusic and by removeMusic; getAlbums rebuilds the album
 * map only while it is raised. Each rebuilt AlbumMac receives its tracks through addMusic and gets
 * a reference order from the server's album of the same id. getAlbum only reads the map, so it
 * finds albums only after getAlbums has run. Track listing, shuffling and title search work as in
 * the album class, always using comparator order.
 */
package cyranex.music.mac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.AlbumComparator;
import cyranex.music.Artist;
import cyranex.music.Music;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

public class ArtistMac extends Artist {
    static Class artistMacClass;
    private static Log log = LogFactory.getLog((artistMacClass == null) ? (artistMacClass = classForName("cyranex.music.mac.ArtistMac")) : artistMacClass);
    private String id;
    private String name;
    private MusicServer server;
    private ArrayList musicList;
    /**
     * Album id to AlbumMac, rebuilt from musicList by getAlbums.
     */
    private HashMap albumHsmp;
    /**
     * Dirty flag: true means albumHsmp may no longer match musicList.
     */
    private boolean gotNewEntry = false;
    
    public ArtistMac(MediaCategory mc, MusicServer server) {
        this.id = mc.getID();
        this.name = mc.getTitle();
        this.server = server;
        this.musicList = new ArrayList();
        this.albumHsmp = new HashMap();
        List mediaList = mc.getMedias();
        for (int i = 0, limit = mediaList.size(); i < limit; i++) {
            MusicMac music = new MusicMac((Media) mediaList.get(i), true);
            musicList.add(music);
            this.server.addMusic(music);
        }
        // A category-built artist starts dirty so the first getAlbums groups its tracks; the id
        // and name constructor leaves the flag false until a track is added.
        gotNewEntry = true;
    }
    
    public ArtistMac(String id, String name, MusicServer server) {
        this.id = id;
        this.name = name;
        this.server = server;
        this.musicList = new ArrayList();
        this.albumHsmp = new HashMap();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void addMusic(Music music) {
        musicList.add(music);
        gotNewEntry = true;
    }

    public void addMusic(Music music, boolean isITunes) {
        musicList.add(music);
        gotNewEntry = true;
    }

    public void removeMusic(String musicId) {
        for (int i = musicList.size() - 1; i >= 0; --i) {
            if (((Music) musicList.get(i)).getId().equals(musicId)) {
                musicList.remove(i);
            }
        }
        gotNewEntry = true;
    }

    /**
     * Returns null for ids not grouped by a previous getAlbums call, including every id before the
     * first call.
     */
    public Album getAlbum(String albumID) {
        return (Album) albumHsmp.get(albumID);
    }

    public List getAlbums() {
        List list = new ArrayList();
        try {
            if (gotNewEntry) {
                // The flag is cleared and the map emptied, then every track is regrouped from
                // scratch.
                gotNewEntry = false;
                albumHsmp.clear();
                
                for (int i = 0, limit = musicList.size(); i < limit; i++) {
                    // Tracks must be MusicMac to expose album id and name; any other Music type
                    // throws here, and the exception is caught and logged below.
                    MusicMac aMusic = (MusicMac) musicList.get(i);
                    String id = aMusic.getAlbumID();
                    if ("--".equals(id)) { // skip the "--" placeholder album
                        continue;
                    }
                    AlbumMac album = (AlbumMac) albumHsmp.get(id);
                    if (album == null) {
                        // The album takes its name from the first track seen with that album id.
                        album = new AlbumMac(id, aMusic.getAlbumName(), server);
                        // Gives the new album the server's track list for the same album id as its
                        // reference order, used by AlbumMac when the server is iTunes.
                        album.setMainMusicList(server.getAlbum(id).getMusics());
                        album.addMusic(aMusic);
                        albumHsmp.put(id, album);
                    }
                    else {
                        album.addMusic(aMusic);
                    }
                }
            }
            
        
            // Returns a fresh list built from the map values, sorted by AlbumComparator, so the
            // map itself is never handed out.
            for (Iterator iterator = albumHsmp.values().iterator(); iterator.hasNext(); ) {
                list.add(iterator.next());
            }

            Collections.sort(list, new AlbumComparator());
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[getAlbums()]", e);
            }
        }
        return list;
    }
    
    public List getMusics() {
        try {
            // Always comparator order, and the internal list itself is returned.
            Collections.sort(musicList, new MusicComparator());

            for (int i = 0, limit = musicList.size(); i < limit; i++) {
                ((MusicMac) musicList.get(i)).setIndex(i);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[getMusics()]", e);
            }
        }
        return musicList;
    }

    public List getRandomMusics() {
        ArrayList list = new ArrayList();
        try {
            // The copy is shuffled and renumbered; musicList keeps its order.
            list.addAll(musicList);
            Collections.shuffle(list);
            for (int i = 0, limit = list.size(); i < limit; i++) {
                ((MusicMac) list.get(i)).setIndex(i);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[getMusics()]", e);
            }
        }
        return list;
    }

    /**
     * Same matching rules as the album search: stype 0 starts-with, 1 contains, 2 ends-with,
     * others give an empty list, and with isLowerCase both sides are lowercased. After sorting,
     * the match count is logged at info level.
     */
    public List findMusicsByTitle(boolean isLowerCase, String keyword, int stype) {
        List list = new ArrayList();
        if (keyword == null || keyword.length() == 0)
            return list;

        if (isLowerCase) {
            keyword = keyword.toLowerCase();
        }
        
        try {
            if (stype == 1) { // contains
                for (int i = musicList.size() - 1; i >= 0; --i) {
                    MusicMac tmpMusic = (MusicMac) musicList.get(i);
                    String tmpTitle = tmpMusic.getTitle();
                    if (isLowerCase && tmpTitle != null) {
                        tmpTitle = tmpTitle.toLowerCase();
                    }
                    if (tmpTitle != null && tmpTitle.indexOf(keyword) >= 0) {
                        list.add(tmpMusic);
                    }
                }
            }
            else if (stype == 0) { // starts with
                for (int i = musicList.size() - 1; i >= 0; --i) {
                    MusicMac tmpMusic = (MusicMac) musicList.get(i);
                    String tmpTitle = tmpMusic.getTitle();
                    if (isLowerCase && tmpTitle != null) {
                        tmpTitle = tmpTitle.toLowerCase();
                    }
                    if (tmpTitle != null && tmpTitle.startsWith(keyword)) {
                        list.add(tmpMusic);
                    }
                }
            }
            else if (stype == 2) { // ends with
                for (int i = musicList.size() - 1; i >= 0; --i) {
                    MusicMac tmpMusic = (MusicMac) musicList.get(i);
                    String tmpTitle = tmpMusic.getTitle();
                    if (isLowerCase && tmpTitle != null) {
                        tmpTitle = tmpTitle.toLowerCase();
                    }
                    if (tmpTitle != null && tmpTitle.endsWith(keyword)) {
                        list.add(tmpMusic);
                    }
                }
            }

            Collections.sort(list, new MusicComparator());
            for (int i = 0, limit = list.size(); i < limit; i++) {
                ((MusicMac) list.get(i)).setIndex(i);
            }
            
            if (log.isInfoEnabled()) {
                log.info("[findMusics, music size] " + list.size());
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[findMusics(String keyword)]", e);
            }
        }
        return list;
    }

    /**
     * Turns the checked lookup failure into an Error while the logger is being set up.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
