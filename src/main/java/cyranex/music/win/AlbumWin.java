/*
 * Holds the tracks of one album as MusicWin objects, either wrapped from the Media of a
 * MediaCategory, each also registered with the MusicServer, or added later through addMusic. The
 * list methods order or filter the same internal list and then renumber each track's index to its
 * position, so an index reflects whichever list was produced last. When the server reports iTunes
 * and a main music list has been set, getMusics and getRandomMusics rewrite the internal list to
 * follow the main list's order, keeping only tracks whose ids appear there; otherwise tracks are
 * sorted with MusicComparator.
 */
package cyranex.music.win;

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

public class AlbumWin extends Album
{
    /**
     * Static initialisers run in order, so albumWinClass is still null here; classForName loads
     * the class and caches it in albumWinClass before the logger is created.
     */
    private static Log log = LogFactory.getLog((AlbumWin.albumWinClass == null) ? (AlbumWin.albumWinClass = classForName("cyranex.music.win.AlbumWin")) : AlbumWin.albumWinClass);
    private String id;
    private String name;
    private MusicServer server;
    /**
     * Internal track list; getMusics and getSortedMusics return this same list, so callers that
     * modify it change the album.
     */
    private ArrayList musicList;
    
    /**
     * Reference order for iTunes mode, as supplied by setMainMusicList; only tracks whose ids
     * appear here survive the reordering.
     */
    private List mainMusicList;
    static Class albumWinClass;
    
    public AlbumWin(MediaCategory category, MusicServer server)
    {
        this.id=category.getID();
        this.name=category.getTitle();
        this.server=server;
        this.musicList=new ArrayList();
        List medias = category.getMedias();
        int msize = medias.size();
        for(int i=0;i<msize;i++)
        {
            Media media = (Media)medias.get(i);
            MusicWin music = new MusicWin(media,true);
            this.musicList.add(music);
            // Each wrapped track is also registered with the server, so it exists both here and in
            // the server's collection.
            this.server.addMusic(music);
        }
    }
    
    /**
     * @param id albumid
     * @param name albumName
     */
    public AlbumWin(String id, String name, MusicServer server)
    {
        this.id=id;
        this.name=name;
        this.server=server;
        this.musicList=new ArrayList();
    }
    
    public String getId()
    {
        return id;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setMainMusicList(List mainmusics)
    {
        this.mainMusicList=mainmusics;
    }    
    
    public void addMusic(Music music, boolean isapple)
    {
        // Appends without any duplicate or shortcut check.
        musicList.add(music);
    }

    public void addMusic(Music music)
    {
        boolean isShortcut=false;
        // contains relies on equals, so a track equal to one already present is not added again.
        if(musicList.contains(music))
        {
            isShortcut=true;
        }
        else if(music.isShortcut())
        {
            // A shortcut is also rejected when any stored track has the same absolute path, e.g. a
            // shortcut to /m/a.mp3 while /m/a.mp3 is listed; stored entries are cast to MusicWin.
            int size = musicList.size();
            for(int i=0;i<size;i++)
            {
                MusicWin tempMusic = (MusicWin)musicList.get(i);
                if(tempMusic.getAbsolutePath().equals(music.getAbsolutePath()))
                {
                    isShortcut=true;
                }
            }
        }
        if(!isShortcut)
        {
            musicList.add(music);
        }
    }
    
    public void removeMusic(String key)
    {
        int size = musicList.size();
        int index=0;
        for(index=0;index<size;index++)
        {
            MusicWin music = (MusicWin) musicList.get(index);
            if(music.getId().equals(key))
            {
                break;
            }
        }
        // index equals size when no id matched, in which case nothing is removed; otherwise only
        // the first match goes.
        if(index<size)
        {
            musicList.remove(index);
        }
    }
    
    public List getMusics()
    {
        try
        {
            if (!server.isiTunes())
            {
                // Outside iTunes mode the album is sorted in place with MusicComparator.
                Collections.sort(musicList,new MusicComparator());
            }
            else
            {       
                if(mainMusicList!=null&&mainMusicList.size()>0)
                {   
                    ArrayList tempMusicList = new ArrayList(); // for sort 
                    int mainsize = mainMusicList.size();
                    // Rebuilds the list in main-list order: main ids [3,1,2] over stored ids
                    // [1,2,5] give [1,2], and track 5 leaves the album for good because the
                    // internal list is replaced.
                    for (int j = 0; j < mainsize; j++)
                    {
                        MusicWin mainMusic = (MusicWin)mainMusicList.get(j);
                        int musicsize = musicList.size();
                        for(int k=0;k<musicsize;k++)
                        {
                            MusicWin music = (MusicWin)musicList.get(k);
                            if(mainMusic.getId().equals(music.getId()))
                            {
                                tempMusicList.add(music);
                                break;
                            }
                        }
                    }
                    musicList.clear();
                    musicList.addAll(tempMusicList);     
                }
            }
            
            // Renumbering after ordering makes each track's index match its position in the
            // returned list.
            int size = musicList.size();
            for(int i=0;i<size;i++)
            {
                MusicWin music = (MusicWin)musicList.get(i);
                music.setIndex(i);
            }
            
        }
        catch(Exception e)
        {
            // Errors, including a ClassCastException from an entry that is not a MusicWin, are
            // logged and the list is returned in whatever state it reached.
            if (log.isErrorEnabled())
                log.error("[getMusics()]", e);
        }
        return musicList;
    }
    
    /**
     * Always sorts with MusicComparator, ignoring iTunes mode and the main list, then renumbers
     * indexes.
     */
    public List getSortedMusics()
    {
        try
        {
            //排序, 使用自訂comparater
            Collections.sort(musicList, new MusicComparator());
            int size = musicList.size();
            for(int i=0;i<size;i++)
            {
                MusicWin music = (MusicWin)musicList.get(i);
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

            // In iTunes mode the same main-list filtering as getMusics first rewrites the internal
            // list.
            if(server.isiTunes())
            {                
                ArrayList tempMusicList = new ArrayList(); // for sort
                if(mainMusicList!=null&&mainMusicList.size()>0)
                {
                    int msize = mainMusicList.size();
                    for(int i=0;i<msize;i++)
                    {
                        MusicWin mainMusic = (MusicWin)mainMusicList.get(i);
                        int musicsize = musicList.size();
                        for(int j=0;j<musicsize;j++)
                        {
                            MusicWin music = (MusicWin)musicList.get(j); 
                            if(mainMusic.getId().equals(music.getId()))
                            {
                                tempMusicList.add(music);
                                break;
                            }
                        }
                    }
                    musicList.clear();
                    musicList.addAll(tempMusicList);
                }
            }
            

            // The shuffle runs on a copy, so the internal order is kept, but the indexes written
            // below overwrite earlier ones because the track objects are shared.
            list.addAll(musicList);
            Collections.shuffle(list);
            int size = list.size();
            for(int j=0;j<size;j++)
            {
                MusicWin music = (MusicWin)list.get(j);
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
        // A null or empty query returns an empty list without scanning.
        if(attrVal==null||attrVal.length()==0)
            return list;
        if(isIgnorecase)
            attrVal=attrVal.toLowerCase();
        try
        {
            // Any searchType other than 0, 1 or 2 matches nothing and yields an empty list.
            if(searchType==1)
            {
                int size = musicList.size();
                // Scans from the last track to the first; the result is sorted afterwards, so scan
                // order does not reach the caller. Null titles never match; with case ignored,
                // "love" contains-matches "Lovely Day".
                for(int i=size-1;i>=0;i--)
                {
                    MusicWin music = (MusicWin) musicList.get(i);   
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
                    MusicWin music = (MusicWin) musicList.get(i);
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
                    MusicWin music = (MusicWin) musicList.get(i);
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
            // Matches are renumbered from 0 in sorted order, overwriting the index each track had
            // in the full album.
            int size = list.size();
            for(int i=0;i<size;i++)
            {
                MusicWin music = (MusicWin)list.get(i);
                music.setIndex(i);
            }
        }
        catch(Exception e)
        {
            if (log.isErrorEnabled())
                log.error("[findMusics]", e);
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
            // A class that cannot be found is rethrown as an Error, which fails the static logger
            // initialisation.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
