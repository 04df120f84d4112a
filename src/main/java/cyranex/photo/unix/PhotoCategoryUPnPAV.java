/*
 * Presents a UPnP AV media server's picture tree as a PhotoCategory hierarchy. The server-level
 * constructor picks the media category titled "Pictures". Each child instance wraps one
 * MediaCategory and keeps the instance that built it as its parent. Nothing is cached here:
 * getPhotoFiles and getPhotoFolders wrap the current media items and subcategories in new
 * PhotoUnix and PhotoCategoryUPnPAV objects and register each with the PhotoServer. As a result,
 * listings, counts, lookups and searches rebuild and re-register them on every call. Searches
 * check this level first, then recurse into the freshly built children.
 */
package cyranex.photo.unix;

import java.io.File;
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

import cyranex.myihome.upnpav.Media;
import cyranex.myihome.upnpav.MediaCategory;
import cyranex.myihome.upnpav.MediaServer;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoCategoryComparator;
import cyranex.photo.PhotoComparator;
import cyranex.photo.PhotoFilter;
import cyranex.photo.PhotoServer;

public class PhotoCategoryUPnPAV extends PhotoCategory
{
    private static Log log = LogFactory.getLog( cyranex.photo.unix.PhotoCategoryUPnPAV.class );

    private PhotoFilter pFilter;
    /**
     * String properties read by getName, getTitle and getInterval; the constructors store name,
     * title, iswatchfolder, isshortcut and parentcategory here.
     */
    private Map attrs;
    private PhotoServer server;
    private MediaServer _mediaServer;
    private File absoluteFile;
    private PhotoCategoryUPnPAV parentCat;

    /**
     * Source of this level's photos and subfolders; when it is null, getPhotoFiles and
     * getPhotoFolders return empty lists, so the category looks empty.
     */
    private MediaCategory mediaCat;

    private PhotoUnix firstPhoto;
    private PhotoComparator pComparator = new PhotoComparator();

    private boolean isshowphotoonly = false;
    private boolean isiphoto = false;

    private String picturesName = "Pictures";

    private long lastModified = 0L;
    private long lastModified1 = 0L;
    private HashMap photoHsmp = new HashMap();
    private HashMap photoCatHsmp = new HashMap();

    /**
     * Fills the attributes with the "++" placeholder and leaves mediaCat, server and pFilter null,
     * so listings are empty and getPlayList would throw on the null server.
     */
    public PhotoCategoryUPnPAV()
    {
        attrs = new HashMap();
        attrs.put( "name", "++" );
        attrs.put( "title", "++" );
        attrs.put( "absolutepath", "++" );
        attrs.put( "iswatchfolder", "false" );
        attrs.put( "isshortcut", "false" );
        attrs.put( "parentcategory", "++" );

        try
        {
            // Re-reads the message's ISO-8859-1 bytes in the charset named by Encode.Type; any
            // exception, such as an unknown charset or a null message, is swallowed and
            // picturesName keeps "Pictures".
            picturesName = new String(
                    MessageResourcesFactory.getMessageResources()
                            .getMessage( "PhotoChannel.Pictures" )
                            .getBytes( "iso-8859-1" ),
                    MessageResourcesFactory.getMessageResources()
                            .getMessage( "Encode.Type" ) );
        }
        catch ( Exception e )
        {
        }
    }

    public PhotoCategoryUPnPAV( MediaServer mediaServer, PhotoServer server,
                                PhotoFilter pFilter)
    {
        this.pFilter = pFilter;
        this.server = server;
        this._mediaServer = mediaServer;
        // mediaServer must be non-null, because this call is outside any try; the first top-level
        // category titled exactly "Pictures" becomes mediaCat, and if none matches this root has
        // no photos or folders.
        List mediaCats = _mediaServer.getMediaCategories();
        int len = mediaCats.size();
        for(int i=0; i<len; i++)
        {
            MediaCategory mc = (MediaCategory)mediaCats.get( i );
            if("Pictures".equals( mc.getTitle() ))
            {
                mediaCat = mc;
                break;
            }
        }

        attrs = new HashMap();
        // The root is named by the server's ID and titled by the server's name, and it has no
        // parent category.
        attrs.put( "name", _mediaServer.getID() );
        attrs.put( "title", _mediaServer.getName() );
        attrs.put( "iswatchfolder", "false" );
        attrs.put( "isshortcut", "false" );
        attrs.put( "parentcategory", "" );

        try
        {
            picturesName = new String(
                    MessageResourcesFactory.getMessageResources()
                            .getMessage( "PhotoChannel.Pictures" )
                            .getBytes( "iso-8859-1" ),
                    MessageResourcesFactory.getMessageResources()
                            .getMessage( "Encode.Type" ) );
        }
        catch ( Exception e )
        {
        }
    }

    /**
     * Wraps one subcategory; getPhotoFolders passes itself as parentCat, which lets
     * getPhotoCategoryParent walk upward. A null mediaCat throws at getID inside the try, which is
     * swallowed and leaves name and title unset.
     */
    public PhotoCategoryUPnPAV( PhotoFilter pFilter, MediaCategory mediaCat, PhotoCategoryUPnPAV parentCat,
                         PhotoServer server )
    {
        try
        {
            this.pFilter = pFilter;
            this.parentCat = parentCat;
            this.server = server;

            this.mediaCat = mediaCat;

            attrs = new HashMap();
            attrs.put( "name", mediaCat.getID() );
            attrs.put( "title", mediaCat.getTitle() );

            attrs.put( "iswatchfolder", "false" );
            attrs.put( "isshortcut", "false" );
            attrs.put( "parentcategory", "" );
        }
        catch ( Exception e )
        {
        }

        try
        {
            picturesName = new String(
                    MessageResourcesFactory.getMessageResources()
                            .getMessage( "PhotoChannel.Pictures" )
                            .getBytes( "iso-8859-1" ),
                    MessageResourcesFactory.getMessageResources()
                            .getMessage( "Encode.Type" ) );
        }
        catch ( Exception e )
        {
        }
    }

    public void setShowPhotoOnly(boolean isshow)
    {
        isshowphotoonly = isshow;
    }

    public boolean isShowPhotoOnly()
    {
        return isshowphotoonly;
    }

    public void setiPhoto(boolean isiphoto)
    {
        this.isiphoto = isiphoto;
    }

    public boolean isiPhoto()
    {
        return isiphoto;
    }

    public boolean isShortcut()
    {
        return false;
    }

    public boolean isUPnPAVFolder()
    {
        return true;
    }

    public boolean isNetworkFolder()
    {
        return true;
    }

    /**
     * Builds and registers every child wrapper just to count them, giving the same result as
     * getPhotoCategoryCount.
     */
    public int getCategoryCount()
    {
        return getPhotoCategories().size();
    }

    public void setName( String s )
    {
        try
        {
            attrs.put( "name", s );
        }
        catch ( Exception e )
        {
        }
    }

    public String getName()
    {
        try
        {
            return (String) attrs.get( "name" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return "";
        }
    }

    public String getTitle()
    {
        try
        {
            return (String) attrs.get( "title" );
        }
        catch ( Exception e )
        {
            return "";
        }
    }

    public boolean isCustomApp()
    {
        return false;
    }

    public String getPath()
    {
        return null;
    }

    public String getAbsolutePath()
    {
        return absoluteFile == null ? null : absoluteFile.getAbsolutePath();
    }

    public String getURLRoot()
    {
        return null;
    }

    /**
     * No constructor or setName stores an "interval" key, so this yields null.
     */
    public String getInterval()
    {
        try
        {
            return (String) attrs.get( "interval" );
        }
        catch ( Exception e )
        {
            return "";
        }
    }

    /**
     * Strips the five-character "_tmp_" prefix before asking the server; for example, name
     * "_tmp_trip" looks up the playlist for "trip".
     */
    public String getPlayList()
    {
        String sTitle = getName();
        if ( sTitle.startsWith( "_tmp_" ) )
        {
            return server.getPlayList( sTitle.substring( 5 ) );
        }
        else
        {
            return server.getPlayList( sTitle );
        }
    }

    public List getBackgroundMusics()
    {
        return null;
    }

    public Photo getPhoto( String sId )
    {
        return findPhotoByID( sId );
    }

    /**
     * Takes the first item in the media category's own order, not the comparator order used by
     * getPhotos; an empty list throws IndexOutOfBoundsException, which is caught and yields null.
     */
    public Photo getFirstPhoto()
    {
        try
        {
            List photos = getPhotoFiles();
            return (PhotoUnix) photos.get( 0 );
        }
        catch ( Exception e )
        {
            return null;
        }
    }

    /**
     * If listing or sorting throws, returns whatever list was assigned so far: empty if
     * getPhotoFiles failed, unsorted if the sort failed.
     */
    public List getPhotos()
    {
        List photos = new ArrayList();

        try
        {
            photos = getPhotoFiles();

            Collections.sort( photos, pComparator );
        }
        catch ( Exception e )
        {
        }

        return photos;
    }

    /**
     * Gathers this level's sorted photos, then each child's photos depth-first, skipping child
     * folders whose name starts with "_tmp_"; the combined list is not re-sorted. Any exception is
     * logged and the photos collected so far are returned.
     */
    public List getPhotos( boolean isRecursive )
    {
        List list = new ArrayList();
        try
        {
            list.addAll( getPhotos() );
            if ( isRecursive )
            {
                List categories = getPhotoCategories();
                int len = categories.size();
                for ( int i = 0; i < len; i++ )
                {
                    PhotoCategory photoCat = (PhotoCategory) categories.get( i );
                    if ( !photoCat.getName().startsWith( "_tmp_" ) )
                    {
                        List arrays = photoCat.getPhotos( isRecursive );
                        list.addAll( arrays );
                    }
                }
            }
        }
        catch ( Exception e )
        {
            if ( log.isErrorEnabled() )
            {
                log.error( "[getAllPhotos()]", e );
            }
        }
        return list;
    }

    public List getSortedPhotos()
    {
        // getPhotos has already sorted with the same comparator, so this sort leaves the order as
        // it is.
        List photos = getPhotos();
        Collections.sort( photos, pComparator );
        return photos;
    }

    public List getRandomPhotos()
    {
        List photos = getPhotos();
        Collections.shuffle( photos );
        return photos;
    }

    public List getRandomPhotos( boolean isRecursive )
    {
        return null;
    }

    /**
     * Matches direct children only, by exact name, and returns null if none match; each call
     * builds new wrappers, so repeated lookups return different objects.
     */
    public PhotoCategory getPhotoCategory( String sName )
    {
        List list = getPhotoFolders();
        Iterator ite = list.iterator();
        PhotoCategory pCategory;
        while ( ite.hasNext() )
        {
            pCategory = (PhotoCategory) ite.next();
            if ( pCategory.getName().equals( sName ) )
            {
                return pCategory;
            }
        }
        return null;
    }

    public List getPhotoCategories()
    {
        return getPhotoFolders();
    }

    public List getSortedPhotoCategories()
    {
        // The list is freshly built, so sorting it in place affects no other caller.
        List list = getPhotoCategories();
        Collections.sort( list, new PhotoCategoryComparator() );
        return list;
    }

    public List getPhotoCategories( boolean isRecursive )
    {
        return null;
    }

    public PhotoCategory getPhotoCategoryParent()
    {
        return parentCat;
    }

    /**
     * A null keyword returns an empty list; otherwise this level's matches are followed by every
     * child's matches, and the whole result is sorted.
     */
    public List findPhotos( String keywords )
    {
        List result = new ArrayList();
        Set map = new HashSet();

        if ( keywords != null )
        {

            List photos;

            photos = getPhotos();
            String title, id;
            Iterator ite = photos.iterator();
            PhotoUnix photo;

            while ( ite.hasNext() )
            {
                photo = (PhotoUnix) ite.next();
                title = photo.getTitle();
                title = ( title == null ) ? "" : title;
                // Case-sensitive substring match: keyword "Sea" matches title "Seaside" but not
                // "seaside". A null title is treated as empty.
                if ( title.indexOf( keywords ) >= 0 )
                {

                    id = photo.getId();
                    // The id set removes duplicates only among this level's photos; results from
                    // child folders are appended without this check.
                    if ( !map.contains( id ) )
                    {
                        map.add( id );
                        result.add( photo );
                    }
                }
            }
            photos.clear();
            List categories = getPhotoCategories();
            PhotoCategory photoCat;

            ite = categories.iterator();
            while ( ite.hasNext() )
            {
                photoCat = (PhotoCategory) ite.next();
                result.addAll( photoCat.findPhotos( keywords ) );
            }
            Collections.sort( result, pComparator );
        }
        return result;
    }

    /**
     * Searches this level first, then asks each child in turn, which recurses the same way; the
     * first hit in that depth-first order wins, and a null id returns null.
     */
    public Photo findPhotoByID( String id )
    {
        Photo result = null;
        if ( id != null )
        {
            List list = getPhotos();
            Iterator i = list.iterator();
            PhotoUnix photo;
            String sArrId;
            while ( i.hasNext() )
            {
                photo = (PhotoUnix) i.next();
                sArrId = photo.getId();
                // A photo with a null id is compared as an empty string, so it can match only an
                // empty id.
                sArrId = ( sArrId == null ) ? "" : sArrId;

                if ( sArrId.equals( id ) )
                {
                    return photo;
                }
            }

            list = getPhotoCategories();
            i = list.iterator();
            PhotoCategory photoCategory;
            while ( i.hasNext() )
            {
                photoCategory = (PhotoCategory) i.next();
                result = photoCategory.findPhotoByID( id );
                if ( result != null && result.getId().equals( id ) )
                {
                    return result;
                }
            }

        }
        return null;
    }

    /**
     * First tries an exact name match among direct children, then descends only into children
     * whose name is a prefix of sId. For example, sId "A10" with children "A1" and "B" finds no
     * exact match, searches only inside "A1", and accepts a result only if its name equals "A10".
     */
    public PhotoCategory findPhotoCategoryByID( String sId )
    {
        PhotoCategory result = null;
        if ( sId != null )
        {
            List list = getPhotoCategories();
            Iterator i = list.iterator();
            PhotoCategory photoCategory;
            String sArrIds;
            while ( i.hasNext() )
            {
                photoCategory = (PhotoCategory) i.next();
                sArrIds = photoCategory.getName();
                sArrIds = ( sArrIds == null ) ? "" : sArrIds;

                if ( sArrIds.equals( sId ) )
                {
                    return photoCategory;
                }
            }

            i = list.iterator();
            while ( i.hasNext() )
            {
                photoCategory = (PhotoCategory) i.next();
                if ( sId.startsWith( photoCategory.getName() ) )
                {
                    result = photoCategory.findPhotoCategoryByID( sId );
                    if ( result != null && result.getName().equals( sId ) )
                    {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    public int getPhotoCount()
    {
        return getPhotos().size();
    }

    public int getPhotoCategoryCount()
    {
        return getPhotoCategories().size();
    }

    public void addPhotoCategory( PhotoCategory photoCategory )
    {

    }

    /**
     * Wraps every media item in a new PhotoUnix and registers it with the server's photo cache
     * again on each call.
     */
    private List getPhotoFiles()
    {
        if ( mediaCat == null )
            return new ArrayList();
        List mediaFiles = mediaCat.getMedias();
        List list = new ArrayList();
        int len = mediaFiles.size();
        for(int i=0; i<len; i++)
        {
            PhotoUnix photo = new PhotoUnix((Media)mediaFiles.get( i ));
            list.add(photo);
            server.addCachedPhoto( photo );
        }
        return list;
    }

    /**
     * Children share this instance's filter and server and get this as parent; they are built
     * without the MediaServer, so their _mediaServer stays null. Each child is registered with the
     * server on every call.
     */
    private List getPhotoFolders()
    {
        if ( mediaCat == null )
            return new ArrayList();
        List mediaCats = mediaCat.getMediaCategories();

        List list = new ArrayList();
        int len = mediaCats.size();
        for(int i=0; i<len; i++)
        {
            MediaCategory mediaCategory = (MediaCategory)mediaCats.get( i );
            PhotoCategoryUPnPAV photoCategory = new PhotoCategoryUPnPAV( pFilter, mediaCategory, this, server );
            list.add(photoCategory);
            server.addPhotoCategory( photoCategory );
        }

        return list;
    }
}
