/*
 * Holds one album's tracks and returns them in a chosen order, shuffled, or filtered by title. An
 * instance is built either from a MediaCategory, whose media are wrapped as MusicMac and also
 * registered with the server, or empty from an id and name and then filled through addMusic. When
 * the server reports iTunes and a reference list has been set through setMainMusicList, getMusics
 * and getRandomMusics rebuild the track list in that reference order; otherwise MusicComparator
 * decides the order. Every retrieval renumbers the returned tracks with setIndex, so a track's
 * index reflects the last list it was returned in.
 */
package cyranex.music.mac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.Music;
import cyranex.music.MusicComparator;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;

public class AlbumMac extends Album {
    /**
     * Lazily filled class handle, used only to name the logger below.
     */
    static Class albumMacClass;
    private static Log log = LogFactory.getLog((albumMacClass == null) ? (albumMacClass = classForName("cyranex.music.mac.AlbumMac")) : albumMacClass);
    private String id;
    private String name;
    private MusicServer server;
    /**
     * Working track list; getMusics and getSortedMusics reorder it in place and return this same
     * instance, so callers holding it see later reorders.
     */
    private ArrayList musicList;
    /**
     * Reference order for the iTunes case; only the ids of its entries are compared, and null or
     * empty means no reordering.
     */
    private List mainMusicList;

    public AlbumMac(MediaCategory mc, MusicServer server) {
        this.id = mc.getID();
        this.name = mc.getTitle();
        this.server = server;
        this.musicList = new ArrayList();
        List mediaList = mc.getMedias();
        for (int i = 0, limit = mediaList.size(); i < limit; i++) {
            MusicMac music = new MusicMac((Media) mediaList.get(i), true);
            musicList.add(music);
            // Each wrapped track is also handed to the server, so the server knows about it beyond
            // this album.
            this.server.addMusic(music);
        }
    }

    public AlbumMac(String id, String name, MusicServer server) {
        this.id = id;
        this.name = name;
        this.server = server;
        this.musicList = new ArrayList();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void addMusic(Music music) {
        musicList.add(music);
    }

    /**
     * Behaves exactly like addMusic(Music); the flag does not change anything here.
     */
    public void addMusic(Music music, boolean isITunes) {
        musicList.add(music);
    }

    public void removeMusic(String musicId) {
        // Walks backwards so remove(i) only shifts entries already checked, which lets every track
        // with a matching id be removed, including duplicates.
        for (int i = musicList.size() - 1; i >= 0; --i) {
            if (((Music) musicList.get(i)).getId().equals(musicId)) {
                musicList.remove(i);
            }
        }
    }

    public void setMainMusicList(List theList) {
        mainMusicList = theList;
    }

    public List getMusics() {
        try {
            // A non-iTunes server always gets comparator order; for an iTunes server without a
            // reference list the current order is kept.
            if (! server.isiTunes()) {
                Collections.sort(musicList, new MusicComparator());
            }
            else if (mainMusicList != null && mainMusicList.size() > 0){
                // keep the order of the main music list
                ArrayList temp = new ArrayList();
                // For each reference entry, the first track with the same id is kept. For example,
                // reference ids [3,1,2] and tracks [2,3,9] give [3,2]: id 1 has no track and is
                // skipped, and track 9, missing from the reference, is dropped from musicList.
                for (int i = 0, limit = mainMusicList.size(); i < limit; i++) {
                    Music anItem = (Music) mainMusicList.get(i);
                    for (int j=0, lim = musicList.size(); j < lim; j++) {
                        Music anValue = (Music) musicList.get(j);
                        if (anItem.getId().equals(anValue.getId())) {
                            temp.add(anValue);
                            break;
                        }
                    }
                }
                // Clearing and refilling keeps the same list object, so references handed out
                // earlier stay valid.
                musicList.clear();
                musicList.addAll(temp);
            }
            
            // Index equals position after ordering, starting at 0.
            for (int i = 0, limit = musicList.size(); i < limit; i++) {
                ((Music) musicList.get(i)).setIndex(i);
            }
        } catch (Exception e) {
            // Errors are only logged; the list is returned in whatever state it reached.
            if (log.isErrorEnabled()) {
                log.error("[getMusics()]", e);
            }
        }
        return musicList;
    }

    public List getRandomMusics() {
        ArrayList list = new ArrayList();
        try {
            // Applies the same reference reordering to musicList itself, so tracks missing from
            // the reference are dropped here too, before the copy is shuffled.
            if (server.isiTunes() && mainMusicList != null && mainMusicList.size() > 0) {
                ArrayList temp = new ArrayList();
                for (int i = 0, limit = mainMusicList.size(); i < limit; i++) {
                    Music anItem = (Music) mainMusicList.get(i);
                    for (int j = 0, lim = musicList.size(); j < lim; j++) {
                        Music anValue = (Music) musicList.get(j);
                        if (anItem.getId().equals(anValue.getId())) {
                            temp.add(anValue);
                            break;
                        }
                    }
                }
                musicList.clear();
                musicList.addAll(temp);
            }
            
            // Shuffles a copy, so musicList keeps its order; only the tracks' indexes follow the
            // shuffled positions.
            list.addAll(musicList);
            Collections.shuffle(list);
            for (int i = 0, limit = list.size(); i < limit; i++) {
                ((Music) list.get(i)).setIndex(i);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[getMusics()]", e);
            }
        }
        return list;
    }

    /**
     * Sorts with the comparator whatever the server type, ignoring any reference order.
     */
    public List getSortedMusics() {
        try {
            Collections.sort(musicList, new MusicComparator());

            for (int i = 0, limit = musicList.size(); i < limit; i++) {
                ((Music) musicList.get(i)).setIndex(i);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[getMusics()]", e);
            }
        }
        return musicList;
    }

    /**
     * stype 0 means starts-with, 1 means contains, 2 means ends-with, and any other value yields
     * an empty list. With isLowerCase both keyword and titles are lowercased, so "Love" matches
     * "lovely day" for stype 1; without it matching is case-sensitive. Tracks with a null title
     * never match.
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
                    Music tmpMusic = (Music) musicList.get(i);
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
                    Music tmpMusic = (Music) musicList.get(i);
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
                    Music tmpMusic = (Music) musicList.get(i);
                    String tmpTitle = tmpMusic.getTitle();
                    if (isLowerCase && tmpTitle != null) {
                        tmpTitle = tmpTitle.toLowerCase();
                    }
                    if (tmpTitle != null && tmpTitle.endsWith(keyword)) {
                        list.add(tmpMusic);
                    }
                }
            }

            // The backward scan order does not matter because the matches are sorted and
            // renumbered here.
            Collections.sort(list, new MusicComparator());
            
            for (int i = 0, limit = list.size(); i < limit; i++) {
                ((Music) list.get(i)).setIndex(i);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[findMusics]", e);
            }
        }
        return list;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so a failure surfaces while the
     * class initialises its logger.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
