/*
 * Represents one track as a map of string attributes, filled either by the caller together with a
 * MusicServer or from a UPnP AV Media whose ID, title and URL become the name, musicid, title,
 * path and extension entries. Most getters read one key and return an empty string or false when
 * it is absent, and set writes back into the same map. The radio helpers fetch the path over HTTP
 * without following redirects and dig the stream address out of an HTML page, a Location header or
 * a .pls or .m3u playlist, falling back to the path itself. getInputStream and getSize use the
 * path URL for UPnP media and the local file at absolutepath otherwise.
 */
package cyranex.music.unix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.methods.GetMethod;

import cyranex.music.Music;
import cyranex.music.MusicServer;
import cyranex.myihome.upnpav.Media;
import cyranex.myihome.util.WebXMLFactory;

public class MusicUnix extends Music
{
    /**
     * Backing store for every attribute getter; the map constructor keeps the caller's map itself,
     * so changes made through set are visible to the caller and the reverse.
     */
    private Map attrs;
    /**
     * Position of this track in the list last built by a caller; the Artist and Album list methods
     * renumber it through setIndex on every call.
     */
    private int index;
    /**
     * Only assigned by the map constructor; stays null for UPnP media or when absolutepath is
     * missing.
     */
    private File musicFile;
    private MusicServer server;
    /**
     * True only for instances built from a Media; selects the URL branch in getInputStream and the
     * zero result in getSize.
     */
    private boolean _isUPnPAVMedia=false;
    /**
     * Defaults to true and is cleared only when the Media constructor is passed false.
     */
    private boolean _isStream=true;
    
    public MusicUnix(Map attrs, MusicServer server)
    {   
        this.attrs = attrs;
        this.server = server;
        // With no absolutepath entry, new File(null) throws NullPointerException; the stack trace
        // is printed and musicFile stays null.
        try
        {
            musicFile = new File(getAbsolutePath());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * server and musicFile are never set here, so both stay null for UPnP tracks.
     */
    public MusicUnix(Media media, boolean isStream)
    {
        String mtitle = media.getTitle();
        attrs = new HashMap();
        attrs.put("isshortcut", "false");
        attrs.put("name", media.getID());    
        attrs.put("musicid", media.getID());
        attrs.put("title", mtitle);
        attrs.put("path", media.getURL());
        // Takes the text after the last dot of the title, e.g. "song.mp3" gives "mp3"; with no dot
        // lastIndexOf returns -1, so the whole title becomes the extension.
        attrs.put("extension", mtitle.substring(mtitle.lastIndexOf(".")+1,mtitle.length()));

        _isUPnPAVMedia=true;
        if(!isStream)    
            _isStream = false;
    }
    
    public boolean isStream()
    {
        return _isStream;
    }
    
    public boolean isUPnPAVMusic()
    {
        return _isUPnPAVMedia;
    }
    
    public File getMusicFile()
    {
        return this.musicFile;
    }
    
    public boolean isRadio()
    {
        // Only the exact lowercase string "true" counts; a missing key is treated as "false".
        // isShortcut and isPlaylistMusic follow the same rule for their own keys.
        String isradio = attrs.get("isradio")==null?"false":(String)attrs.get("isradio");
        if(isradio.equals("true")) return true;
        else return false ;
    }
    
    /**
     * 是否捷徑
     * @return 
     */
    public boolean isShortcut()
    {
        String isshortcut = attrs.get("isshortcut")==null?"false":(String)attrs.get("isshortcut");
        if(isshortcut.equals("true")) return true;
        else return false ;
    }
    
    public boolean isPlaylistMusic()
    {
        String isplaylistmusic = attrs.get("isplaylistmusic")==null?"false":(String)attrs.get("isplaylistmusic");
        if(isplaylistmusic.equals("true")) return true;
        else return false ;
    }
    
    public String getPlayShortcutPath()
    {
        try
        {
            // Concatenates the server path, the musicstreampath context parameter, "?file=", the
            // URL-encoded id, a dot and the extension; an id of "a b" with extension mp3 ends in
            // "?file=a+b.mp3".
            return new StringBuffer().append(MusicServer.getInstance().getPath())
                .append(WebXMLFactory.getWebXML().getContextParam("musicstreampath"))
                .append("?file=").append(URLEncoder.encode(getId(),"UTF-8"))
                .append(".").append(getExtension()).toString();
        }
        catch(Exception e)
        {
            // Any failure while building the stream URL, such as the encoding or configuration
            // lookup, falls back to the raw path attribute.
            return (String) attrs.get("path");
        }
    }
    /**
     * 取得節目絕對路徑
     * @return 
     */
    public String getAbsolutePath()
    {
        return (String) attrs.get("absolutepath");
    }

    public String getShortcutPath()
    {
        // A key present with a null value returns null rather than an empty string.
        if (attrs.containsKey("shortcutpath"))
        {
            return (String) attrs.get("shortcutpath");
        }
        else
        {
            return "";
        }
    }     

    public String getExtension()
    {
        if(attrs.get("extension")==null)
            return "";
        else
            return (String)attrs.get("extension");
    }      
    
    /**
     * Returns an empty string when albumname is absent; the getters below follow the same pattern
     * for their own keys.
     */
    public String getAlbumName()
    {
        if(attrs.get("albumname")==null)
        {
            return attrs.get("albumname")==null?"":(String)attrs.get("albumname");
        }
        else
        {
            return (String)attrs.get("albumname");
        }
    }
    
    public String getAlbumID()
    {
        if(attrs.get("albumid")==null)
        {
            return attrs.get("albumid")==null?"":(String)attrs.get("albumid");
        }
        else
        {
            return (String)attrs.get("albumid");
        }
    }
    
    /**
     * Reads the artist key, while getArtist reads artistName.
     */
    public String getArtistID()
    {
        if(attrs.get("artist")==null)
        {
            return attrs.get("artist")==null?"":(String)attrs.get("artist");
        }
        else
        {
            return (String)attrs.get("artist");
        }
    }
    
    public String getArtist()
    {
        if(attrs.get("artistName")==null)
        {
            return attrs.get("artistName")==null?"":(String)attrs.get("artistName");
        }
        else
        {
            return (String)attrs.get("artistName");
        }
    }
    
    public String getBitrate()
    {
        if(attrs.get("bitrate")==null)
        {
            return attrs.get("bitrate")==null?"":(String)attrs.get("bitrate");
        }
        else
        {
            return (String)attrs.get("bitrate");
        }       
    } 
    
    public String getYear()
    {
     if (attrs.get("year")==null)
     {
            return attrs.get("year")==null?"":(String)attrs.get("year");
        }
       else
       {
        return (String)attrs.get("year");
       }
        
    }
    
    public String getGenreID()
    {
        if(attrs.get("genreid")==null)
        {
            return attrs.get("genreid")==null?"":(String)attrs.get("genreid");
        }
        else
        {
            return (String)attrs.get("genreid");
        }  
    }
     
    public String getGenre()
    {
        if(attrs.get("genre")==null)
        {
            return attrs.get("genre")==null?"":(String)attrs.get("genre");
        }
        else
        {
            return (String)attrs.get("genre");
        }
    } 

    public String getId()
    {
        // The id is the name attribute; for UPnP media it equals the Media ID.
        return (String) attrs.get("name");
    }

    public String getTitle()
    {
        String title ="";
        try
        {
            // Unlike the other getters, a missing title yields null; the empty default survives
            // only when the stored value is not a String and the cast throws.
            title = (String) attrs.get("title");
        }
        catch(Exception e)
        {            
        }
        return title;
    }            

    public List getArtists()
    {
        // Null when no artists entry has been stored.
        return (List) attrs.get("artists");
    }
    
    public String getPath()
    {
        return (String) attrs.get("path");
    }
    
     public String getRadioPath()
     {
         // Resolves the path attribute through the private HTTP lookup below, so each call makes
         // at least one network request.
         return getRadioPath((String) attrs.get("path"));
     }
     
     public List getRadioPaths() 
     {
         return getRadioPaths((String) attrs.get("path"));
     }
     
    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index=index;
    }
    
    /**
     * 回傳修改日期 (long), 沒有時回傳 -1
     * @return 
     */
    public long getLastmodified()
    {
        // Stays -1 when the key is absent or the stored value does not parse, e.g. "abc"; "1200"
        // gives 1200.
        long lastmodified = -1;
        if(attrs.containsKey("lastmodified"))
        {
            try
            {
                lastmodified = Long.parseLong((String)attrs.get("lastmodified"));
            }
            catch(Exception e){}
        }
        return lastmodified;
    }
    
    /**
     * 取得attribute
     * @param key
     * @return 
     */
    public Object get(String key)
    {
        return attrs.get(key);
    }
    
    /**
     * 設定attribute
     * @param key
     * @param value 
     */
    public void set(String key, Object value)
    {
        // Writes into the shared map, so the change is seen by every getter that reads that key.
        attrs.put(key,value);
    }
        
    /**
     * 取得收音機串流網址
     * @param url
     * @return 
     */
    private String getRadioPath(String url)
    {
        
        HttpClient httpClient = new HttpClient();
        // Both the socket and the connection timeout are 10000 milliseconds.
        httpClient.setTimeout(10000);
        httpClient.setConnectionTimeout(10000);
        HttpMethod method = new GetMethod(url);
        // Redirects are not followed so that a 3xx Location header can be inspected below instead
        // of being resolved automatically.
        method.setFollowRedirects(false);
        method.setStrictMode(false);
        try
        {
            httpClient.executeMethod(method);
            String body = method.getResponseBodyAsString();
            if(body.indexOf("<HTML>")>=0&&body.indexOf("http://")>0)
            {
                body = body.substring(body.indexOf("http://"));
                body = body.substring(0, body.indexOf("\""));
                return body;
            }
            InputStream in = null;
            BufferedReader reader = null;
            String line=null;
            // When no HTML page matched, the Location header of the unredirected response is the
            // next source of the stream address.
            Header header = method.getResponseHeader("location");
            if(header!=null)
            {
                String radiopath=header.getValue();                
                if(radiopath.toLowerCase().endsWith(".pls"))
                {
                    method = new GetMethod(radiopath);
                    method.setFollowRedirects(false);
                    method.setStrictMode(false);
                    httpClient.executeMethod(method);
                    in = method.getResponseBodyAsStream();                    
                    reader = new BufferedReader(new InputStreamReader(in));
                    while((line=reader.readLine())!=null)
                    {
                        // Only the first playlist entry is used: "File1=" is six characters, so
                        // the remainder is the URL.
                        if(line.startsWith("File1="))
                        {
                            radiopath = line.substring(6);
                            return radiopath;
                        }
                    }
                }
                else
                {
                    // A Location that is not a .pls file is returned as the stream itself.
                    return radiopath;
                }
            }
            method.releaseConnection();
        }
        catch(HttpRecoverableException e)
        {            
        }
        catch(IOException e)
        {            
        }
        // Reached on an I/O failure, on a response with no Location header, or on a .pls with no
        // File1 line; the caller gets the input URL back.
        return url;
    }
    
    private ArrayList getRadioPaths(String url)
    {
        // Collects every stream address; the same sources as getRadioPath are tried, but all
        // playlist entries are kept.
        ArrayList list = new ArrayList();
        HttpClient httpClient = new HttpClient();
        httpClient.setTimeout(10000);
        httpClient.setConnectionTimeout(10000);
        HttpMethod method = new GetMethod(url);
        method.setFollowRedirects(false);
        method.setStrictMode(false);
        try
        {
            httpClient.executeMethod(method);
            String body = method.getResponseBodyAsString();
            if(body.indexOf("<HTML>")>=0&&body.indexOf("http://")>0)
            {
                body = body.substring(body.indexOf("http://"));
                body = body.substring(0, body.indexOf("\""));
                list.add(body);
                return list;
            }
            InputStream in = null;
            BufferedReader reader = null;
            String line=null;
            Header header = method.getResponseHeader("location");
            if(header!=null)
            {
                String radiopath=header.getValue();
                if(radiopath.toLowerCase().endsWith(".pls"))
                {
                    method = new GetMethod(radiopath);
                    method.setFollowRedirects(false);
                    method.setStrictMode(false);
                    httpClient.executeMethod(method);
                    in = method.getResponseBodyAsStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    while((line=reader.readLine())!=null)
                    {
                        if(line.startsWith("File"))
                        {
                            list.add(line.substring(6));
                        }
                    }
                    reader.close();
                    in.close();
                }
                else if(radiopath.toLowerCase().endsWith(".m3u"))
                {
                    method = new GetMethod(radiopath);
                    method.setFollowRedirects(false);
                    method.setStrictMode(false);
                    httpClient.executeMethod(method);
                    in = method.getResponseBodyAsStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    while((line=reader.readLine())!=null)
                    {
                        // Keeps lines that are non-blank and do not start with # after trimming,
                        // but adds the untrimmed line.
                        if(line.trim().length()>0&&!line.trim().startsWith("#")) list.add(line);
                    }
                    reader.close();
                    in.close();
                }
                else
                {
                    // A Location into /cgi-bin/ is resolved by a recursive call on that address,
                    // whose list is returned as is.
                    if(radiopath.toLowerCase().indexOf("/cgi-bin/")>0)
                    {
                        return getRadioPaths(radiopath);
                    }
                    else
                    {
                        list.add(radiopath);
                    }
                }                
                // Once a Location header exists the list is returned even when empty, e.g. a .pls
                // without File lines yields no entries and no fallback URL.
                return list;
            }
            else
            {
                // Without a Location header, a request path ending in .pls is parsed directly from
                // this response.
                if(method.getPath().toLowerCase().endsWith(".pls"))
                {
                    in = method.getResponseBodyAsStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    while((line=reader.readLine())!=null)
                    {
                        if(line.startsWith("File"))
                        {
                            list.add(line.substring(6));
                        }
                    }
                    reader.close();
                    in.close();
                    return list;
                }
                method.releaseConnection();
            }
        }
        catch(HttpRecoverableException e)
        {
        }
        catch(IOException e)
        {
        }
        // The input URL is appended as a fallback; after an exception part-way through a playlist
        // it follows the entries already read.
        list.add(url);
        return list;
    }    
    
    public InputStream getInputStream()
    {
        try
        {
            InputStream in = null;
            // UPnP tracks are read over the network from path, others from the local file at
            // absolutepath; the caller owns the returned stream and must close it.
            if(isUPnPAVMusic())
            {
                URL rs = new URL(getPath());
                URLConnection rc = rs.openConnection();
                rc.connect();
                in = rc.getInputStream();
            }
            else
            {
                in = new FileInputStream(new File(getAbsolutePath()));
            }
            return in;
        }
        catch(Exception e)
        {
            // Any failure, such as a malformed URL or a missing file, yields null instead of an
            // exception.
            return null;
        }
    }
    
    public int getSize()
    {
        if(isUPnPAVMusic())
        {
            // UPnP media always report 0; local files report File.length, which is 0 for a missing
            // file, narrowed to int.
            return 0;
        }
        else
        {
            return (int)new File(getAbsolutePath()).length();
        }
    }
    
}
