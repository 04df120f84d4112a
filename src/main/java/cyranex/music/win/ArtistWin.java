/*
 * Holds an artist's tracks and derives the artist's albums from them on demand. Tracks come from
 * the Media of a MediaCategory, each wrapped as MusicWin and registered with the MusicServer, or
 * through addMusic, and every add or remove that changes the list sets gotNewEntry. getAlbums
 * rebuilds the album map only when that flag is set, grouping tracks by album ID into AlbumWin
 * objects that take the server's album track list as their main order, and getAlbum reads the map
 * as last built. The track list methods sort or shuffle and renumber indexes, always sorting since
 * there is no iTunes branch here.
 */
package cyranex.music.win;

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

public class ArtistWin extends Artist
{
    /**
     * As in AlbumWin, artistWinClass is still null here, so the class is loaded and cached before
     * the logger is created.
     */
    private static Log log = LogFactory.getLog((ArtistWin.artistWinClass == null) ? (ArtistWin.artistWinClass = classForName("cyranex.music.win.ArtistWin")) : ArtistWin.artistWinClass);
    private String id;
    private String name;
    private MusicServer server;
    private ArrayList musicList;
    /**
     * Maps album ID to AlbumWin; empty until getAlbums first runs with new entries.
     */
    private HashMap albumHsmp;
    /**
     * Dirty flag: set by any add or remove that changes musicList, cleared when getAlbums rebuilds
     * albumHsmp.
     */
    private boolean gotNewEntry=false;
    static Class artistWinClass;
    
    public ArtistWin(MediaCategory category, MusicServer server)
    {
        this.id=category.getID();
        this.name=category.getTitle();
        this.server=server;
        this.musicList=new ArrayList();
        this.albumHsmp=new HashMap();
        List medias = category.getMedias();
        int msize = medias.size();
        for(int i=0;i<msize;i++)
        {
            Media media = (Media)medias.get(i);
            MusicWin music = new MusicWin(media,true);
            this.musicList.add(music);
            this.server.addMusic(music);
        }
    }
    
    public ArtistWin(String id, String name, MusicServer server)
    {
        this.id=id;
        this.name=name;
        this.server=server;
        this.musicList=new ArrayList();           
        this.albumHsmp=new HashMap();        
    }
    
    public String getId()
    {
        return id;
    }
    
    public String getName()
    {
        return name;
    }

    public void addMusic(Music music, boolean isapple)
    {
        // Appends with no duplicate check but still marks the albums for rebuilding.
        musicList.add(music);
        gotNewEntry=true;
    }
    
    public void addMusic(Music music)
    {
        boolean isShortcut=false;
        if(musicList.contains(music))
        {
            isShortcut=true;
        }
        else if(music.isShortcut())
        {
            int size = musicList.size();
            for(int i=0;i<size;i++)
            {
                Music tempMusic = (Music)musicList.get(i);
                // A shortcut whose absolute path matches any stored track counts as already
                // present and is not added, so the flag stays unchanged.
                if(tempMusic.getAbsolutePath().equals(music.getAbsolutePath()))
                {
                    isShortcut=true;
                }
            }            
        }
        if(!isShortcut)
        {
            musicList.add(music);
            gotNewEntry=true;
        }
    }  
    
    public void removeMusic(String key)
    {
        int size = musicList.size();
        int index=0;
        for(index=0;index<size;index++)
        {
            Music music = (Music) musicList.get(index);
            if(music.getId().equals(key))
            {
                break;
            }
        }
        // Only an actual removal marks the albums for rebuilding; an unknown id leaves everything
        // untouched.
        if(index<size)
        {
            gotNewEntry=true;
            musicList.remove(index);
        }
    }    
    
    public Album getAlbum(String key)
    {
        // Returns null for an unknown key and sees only the map built by the last getAlbums call,
        // so tracks added since then are missing until getAlbums runs.
        return (Album) albumHsmp.get(key);
    }
    
    /**
     * 依專輯分組歌曲, 有新歌曲時重新建立
     */
    public List getAlbums()
    {
        List list = new ArrayList();
        try
        {
            if(gotNewEntry)
            {
                // The flag is cleared before rebuilding, so if the rebuild throws, later calls
                // reuse the partly filled map rather than retrying.
                gotNewEntry=false;
                albumHsmp.clear();
                int size = musicList.size();
                for(int i=0;i<size;i++)
                {
                    Music music = (Music)musicList.get(i);
                    String albumID = music.getAlbumID();
                    Album album = (Album)albumHsmp.get(albumID);
                    // "--" marks music without an album
                    if(!"--".equals(albumID))
                    {
                        if(album==null)
                        {
                            // The first track of each album creates its AlbumWin, whose main list
                            // comes from the server's album with the same ID; e.g. tracks with
                            // album IDs A, A, B give two albums holding two and one tracks.
                            album = new AlbumWin(albumID, music.getAlbumName(), server);
                            album.setMainMusicList(server.getAlbum(albumID).getMusics());                            
                            // The one-argument addMusic applies AlbumWin's duplicate and shortcut
                            // checks.
                            album.addMusic(music);
                            albumHsmp.put(albumID, album);
                        }
                        else
                        {
                            album.addMusic(music);
                        }
                    }
                }
            }
            
            // Albums are copied out of the map and sorted with AlbumComparator on every call, even
            // when nothing was rebuilt.
            Iterator iter = albumHsmp.values().iterator();
            while(iter.hasNext())
            {
                list.add(iter.next());
            }
            Collections.sort(list, new AlbumComparator());
        }
        catch(Exception e)
        {
            if (log.isErrorEnabled())
                log.error("[getArtists()]", e);
        }
        return list;
    }
    
    public List getMusics()
    {
        try
        {
            //排序, 使用自訂comparater
            Collections.sort(musicList, new MusicComparator());
            int size = musicList.size();
            for(int i=0;i<size;i++)
            {
                Music music = (Music)musicList.get(i);
                music.setIndex(i);
            }
            
        }
        catch(Exception e)
        {
            if (log.isErrorEnabled())
                log.error("[getMusics()]", e);
        }
        return musicList;
    }
    
    public List getRandomMusics()
    {
        ArrayList list = new ArrayList();
        try
        {
            
            // Shuffles a copy, leaving the internal order untouched; indexes follow the shuffled
            // order.
            list.addAll(musicList);
            
            Collections.shuffle(list);
            int size = list.size();
            for(int j=0;j<size;j++)
            {
                Music music = (Music)list.get(j);
                music.setIndex(j);
            }            
            
        }
        catch(Exception e)
        {
            if (log.isErrorEnabled())
                log.error("[getMusics()]", e);
        }
        return list;    
    }
    
    /**
     * searchType: 1 = contains, 0 = startsWith, 2 = endsWith
     */
    public List findMusicsByTitle(boolean isIgnorecase, String attrVal, int searchType)
    {
        List list = new ArrayList();
        // A null or empty query returns an empty list; a searchType other than 0, 1 or 2 also
        // yields an empty list.
        if(attrVal==null||attrVal.length()==0)
            return list;
        if(isIgnorecase)
            attrVal=attrVal.toLowerCase();
        try
        {
            if(searchType==1)
            {
                int size = musicList.size();
                // Same matching as AlbumWin: null titles are skipped and, with case ignored, both
                // sides are lowercased, so "ROCK" prefix-matches "rock on".
                for(int i=size-1;i>=0;i--)
                {
                    Music music = (Music) musicList.get(i);   
                    String s = music.getTitle();
                    if(isIgnorecase&&s!=null)
                        s=s.toLowerCase();
                    if(s!=null&&s.indexOf(attrVal)>=0)
                    {
                        list.add(music);
                    }
                }
            }
            else if(searchType==0)
            {
                int size = musicList.size();
                for(int i=size-1;i>=0;i--)
                {
                    Music music = (Music) musicList.get(i);
                    String s = music.getTitle();
                    if(isIgnorecase&&s!=null)
                        s=s.toLowerCase();
                    if(s!=null&&s.startsWith(attrVal))
                    {
                        list.add(music);
                    }
                }
            }
            else if(searchType==2)
            {
                int size = musicList.size();
                for(int i=size-1;i>=0;i--)
                {
                    Music music = (Music) musicList.get(i);
                    String s = music.getTitle();
                    if(isIgnorecase&&s!=null)
                        s=s.toLowerCase();
                    if(s!=null&&s.endsWith(attrVal))
                    {
                        list.add(music);
                    }
                }
            }
            //排序, 使用自訂comparater
            Collections.sort(list, new MusicComparator());
            int size = list.size();
            for(int i=0;i<size;i++)
            {
                Music music = (Music)list.get(i);
                music.setIndex(i);
            }
            // Logs the number of matches at info level after sorting and renumbering.
            if(log.isInfoEnabled())
                log.info(new StringBuffer().append("[findMusics, music size] ").append(list.size()).toString());
        }
        catch(Exception e)
        {
            if (log.isErrorEnabled())
                log.error("[findMusics(String keyword)]", e);
        }
        return list;  
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns a missing class into an Error, so the static logger initialisation fails
            // instead of continuing without a class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
