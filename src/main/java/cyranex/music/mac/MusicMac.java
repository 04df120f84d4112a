/*
 * Represents one music track as a map of string-keyed attributes and answers nearly every getter
 * by looking up a key in that map, falling back to "" or "-" for missing optional keys. The map
 * comes either from a caller with its server, for library tracks backed by a local file, or from a
 * UPnP AV media item, for tracks backed by a URL. Path getters can instead build stream or
 * conversion JSP URLs on the music server singleton. Radio entries are resolved over HTTP by
 * reading an HTML link, a Location header, or PLS/M3U playlist lines.
 */
package cyranex.music.mac;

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
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.Media;

public class MusicMac extends Music {
    
    /**
     * Backing store for all track properties, read under keys such as "name", "title", "path",
     * "absolutepath", "extension" and "isradio"; the getters cast values to String, so a
     * non-String stored through set() under one of those keys makes the matching getter throw
     * ClassCastException.
     */
    private Map attrs;
    
    /**
     * Position assigned from outside through setIndex; it stays 0 until set and nothing else in
     * this class reads it.
     */
    private int index;
    
    /**
     * Only the map constructor assigns this, so it stays null for UPnP AV tracks and when
     * "absolutepath" is missing.
     */
    private File musicFile;
    
    private MusicServer server;
    
    /**
     * Defaults to true; only the media constructor can clear it.
     */
    private boolean _isStream = true;
    
    /**
     * Set only by the media constructor; it makes getInputStream open a URL instead of a file and
     * makes getSize return 0.
     */
    private boolean _isUPnPAVMedia;
    
    /**
     * The map is kept by reference, not copied, so later changes by the caller and through set()
     * are shared. Without an "absolutepath" entry, new File receives null and throws
     * NullPointerException, which is printed and leaves musicFile null.
     */
    public MusicMac(Map attrs, MusicServer server) {
        this.attrs = attrs;
        this.server = server;
        try {
            musicFile = new File(getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The media ID becomes "name", which getId and both JSP URLs use, while the media title fills
     * "title" and supplies the extension. No "absolutepath" or server is set here, so
     * getAbsolutePath returns null for these tracks.
     */
    public MusicMac(Media musicMedia, boolean isStream) {
        String itemID = musicMedia.getTitle();
        attrs = new HashMap();
        attrs.put("isshortcut", "false");
        attrs.put("name", musicMedia.getID());
        attrs.put("title", itemID);
        attrs.put("path", musicMedia.getURL());
        // Takes the text after the last dot, so "song.mp3" gives "mp3"; with no dot lastIndexOf
        // returns -1 and the whole title becomes the extension.
        attrs.put("extension", itemID.substring(itemID.lastIndexOf(".") + 1, itemID.length()));
        _isUPnPAVMedia = true;
        if (!isStream)
            _isStream = false;
    }
    
    public boolean isStream() {
        return _isStream;
    }
    
    public boolean isUPnPAVMusic() {
        return _isUPnPAVMedia;
    }
    
    public File getMusicFile() {
        return musicFile;
    }
    
    @Override
    public boolean isRadio() {
        // Only the exact, case-sensitive string "true" counts; a missing key or any other value
        // gives false.
        String result = "false";
        
        if (attrs.get("isradio") != null) {
            result = (String)attrs.get("isradio");
        }
        
        if (result.equals("true"))
            return true;
        return false;
    }

    @Override
    public boolean isPlaylistMusic() {
        return false;
    }

    /**
     * Returns true for every track, while getShortcutPath returns null.
     */
    @Override
    public boolean isShortcut() {
        return true;
    }
    
    /**
     * Builds server path + "/application/music/action/stream.jsp?file=" + URL-encoded id + "." +
     * extension, so id "a b" with extension "mp3" ends in "stream.jsp?file=a+b.mp3". It uses the
     * MusicServer singleton rather than the server field, and any exception while building falls
     * back to the raw "path" attribute.
     */
    public String getPlayShortcutPath() {
        try {
            return new StringBuffer().append(MusicServer.getInstance().getPath())
            .append("/application/music/action/stream.jsp?file=")
            .append(URLEncoder.encode(getId(), "UTF-8"))
            .append(".")
            .append(this.getExtension())
            .toString();
        } catch (Exception e) {
            return (String)attrs.get("path");
        }
    }
    
    /**
     * Same construction as getPlayShortcutPath but aimed at playconvert.jsp; getPath returns this
     * for the formats it routes through conversion.
     */
    public String getConvertedPath() {
        try {
            return new StringBuffer().append(MusicServer.getInstance().getPath())
            .append("/application/music/action/playconvert.jsp?file=")
            .append(URLEncoder.encode(getId(), "UTF-8"))
            .append(".")
            .append(this.getExtension())
            .toString();
        } catch ( Exception xx ) {
            return (String)attrs.get("path");
        }
    }
    
    public String getAbsolutePath() {
        return (String) attrs.get("absolutepath");
    }
    
    public String getShortcutPath() {
        return null;
    }
    
    public String getExtension() {
        String result = "";
        if (attrs.get("extension") != null) {
            result = (String)attrs.get("extension");
        }
        return result;
    }

    public String getAlbumName() {
        String result = "";
        if (attrs.get("albumname") != null) {
            result = (String) attrs.get("albumname");
        }
        return result;
    }
    
    /**
     * Unlike the other metadata getters, a missing album id defaults to "-" rather than "".
     */
    public String getAlbumID() {
        String result = "-";
        if (attrs.get("albumid") != null) {
            result = (String) attrs.get("albumid");
        }
        return result;
    }
    
    /**
     * Reads the "artist" key, while getArtist reads "artistName".
     */
    public String getArtistID() {
        String result = "";
        if (attrs.get("artist") != null) {
            result = (String) attrs.get("artist");
        }
        return result;
    }

    public String getArtist() {
        String result = "";
        if (attrs.get("artistName") != null) {
            result = (String) attrs.get("artistName");
        }
        return result;
    }
    
    public String getBitrate() {
        String result = "";
        if (attrs.get("bitrate") != null) {
            result = (String) attrs.get("bitrate");
        }
        return result;
    }
    public String getYear() {
        String result = "";
        if (attrs.get("year") != null) {
            result = (String) attrs.get("year");
        }
        return result;
    }
    
    public String getGenreID() {
        String result = "";
        if (attrs.get("genreid") != null) {
            result = (String) attrs.get("genreid");
        }
        return result;
    }
    
    public String getGenre() {
        String result = "";
        if (attrs.get("genre") != null) {
            result = (String) attrs.get("genre");
        }
        return result;
    }
    
    /**
     * Returns null when "name" is absent; there is no default.
     */
    public String getId() {
        return (String) attrs.get("name");
    }

    public String getTitle() {
        return (String) attrs.get("title");
    }
    
    /**
     * Returns null when no "artists" list was stored.
     */
    public List getArtists() {
        return (List)attrs.get("artists");
    }
    
    @Override
    public String getPath() {
        try {
            
            // For ELGATO
            if ( ConfigLoader.getConfig().getPartnerName().equals("Elgato") ) {
                // When the configured partner name matches and the lowercased extension is aif,
                // aiff, m4a or aac, the conversion URL is returned instead of the stored path; for
                // example "M4A" lowercases to "m4a" and takes that route.
                if ( getExtension().toLowerCase().equals("aif") || getExtension().toLowerCase().equals("aiff")
                || getExtension().toLowerCase().equals("m4a") || getExtension().toLowerCase().equals("aac") ) {
                    try {
                        return getConvertedPath();
                    } catch ( Exception xxxx ) {
                        return null;
                    }
                }
            }
            try {
                return (String)attrs.get("path");
            } catch ( Exception xx ) {
                return "";
            }
            
        } catch (Exception x) {
            // Any exception while checking the configuration, such as a null partner name, yields
            // "" rather than the stored path.
            return "";
        }
    }
    
    /**
     * Always 0 regardless of the attributes.
     */
    public long getLastmodified() {
        return 0;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Object get(String prop) {
        return attrs.get(prop);
    }

    public void set(String prop, Object value) {
        attrs.put(prop, value);
    }
    
    private String getRadioPath(String path){
        String newPath = path;
        
        HttpClient hc = new HttpClient();
        // Init client...
        hc.setTimeout(10000); // 10 sec write/read timeout
        hc.setConnectionTimeout(10000); // 10 sec connection timeout
        
        // w/o userid/password
        HttpMethod hm = new GetMethod(path);
        hm.setFollowRedirects(false); // redirects are handled manually
        hm.setStrictMode(false);
        int res = -1;
        try {
            res = hc.executeMethod(hm);
            
            String s = hm.getResponseBodyAsString();
            
            if (s.indexOf("<HTML>") >= 0 && s.indexOf("http://") > 0) {
                String s1 = s.substring(s.indexOf("http://"));
                String s2 = s1.substring(0, s1.indexOf("\""));
                
                return s2;
            }

            Header headers[] = hm.getResponseHeaders();
            for (int i = 0; i < headers.length; ++i) {
                if ("Location".equalsIgnoreCase(headers[i].getName())) {
                    
                    String p = headers[i].getValue();
                    if (p.toLowerCase().endsWith(".pls")){

                        hm = new GetMethod(p);
                        hm.setFollowRedirects(false);
                        hm.setStrictMode(false);
                        res = hc.executeMethod(hm);
                        
                        InputStream is = hm.getResponseBodyAsStream();
                        
                        BufferedReader in = new BufferedReader(new InputStreamReader (is));
                        String line = null;
                        while ((line = in.readLine()) != null) {
                            
                            if (line.startsWith("File1=")) {
                                 // Dropping six characters removes exactly the "File1=" prefix.
                                 return line.substring(6);
                            }
                        }
                    }
                }

            }
            // Reached only when neither early return fired.
            hm.releaseConnection(); // make sure the connection is closed
        } catch (HttpRecoverableException e) {
        } catch (IOException e) {
        }
        return newPath;
    }
    
    /**
     * Sends the same GET as getRadioPath but collects a list. Order of checks: an HTML body link;
     * then a Location header, found case-insensitively, which is parsed as PLS, parsed as M3U,
     * re-resolved when it contains "/cgi-bin/", or returned as the single entry; then, with no
     * Location, the original response is parsed as PLS if the request path ends in ".pls".
     * Anything else, or an HTTP or I/O error, yields a one-item list holding the input path.
     */
    private ArrayList getRadioPaths(String path){
        ArrayList paths = new ArrayList();
        
        HttpClient hc = new HttpClient();
        // Init client...
        hc.setTimeout(10000); // 10 sec write/read timeout
        hc.setConnectionTimeout(10000); // 10 sec connection timeout
        
        // w/o userid/password
        HttpMethod hm = new GetMethod(path);
        hm.setFollowRedirects(false); // redirects are handled manually
        hm.setStrictMode(false);
        int res = -1;
        try {
            res = hc.executeMethod(hm);
            
            String s = hm.getResponseBodyAsString();
            
            if (s.indexOf("<HTML>") >= 0 && s.indexOf("http://") > 0) {
                String s1 = s.substring(s.indexOf("http://"));
                String s2 = s1.substring(0, s1.indexOf("\""));
                
                paths.add(s2);
                return paths;
            }
            
            Header location = hm.getResponseHeader("location");
            if ( location != null ) {
                String locationURL = location.getValue();
                if (locationURL.toLowerCase().endsWith(".pls")) {
                    
                    HttpMethod hm1 = new GetMethod(locationURL);
                    hm1.setFollowRedirects(false);
                    hm1.setStrictMode(false);
                    res = hc.executeMethod(hm1);
                    
                    InputStream is = hm1.getResponseBodyAsStream();
                    String line = null;
                    BufferedReader in = new BufferedReader(new InputStreamReader (is));
                    while ((line = in.readLine()) != null) {
                        // Every line starting with "File" is kept after its first six characters,
                        // so "File2=x" gives "x".
                        if ( line.startsWith( "File" ) )  paths.add(line.substring(6));
                    }
                    in.close();
                    is.close();
                    return paths;
                } else if ( locationURL.toLowerCase().endsWith(".m3u") ) {
                    
                    HttpMethod hm2 = new GetMethod(locationURL);
                    hm2.setFollowRedirects(false);
                    hm2.setStrictMode(false);
                    res = hc.executeMethod(hm2);
                    
                    InputStream is = hm2.getResponseBodyAsStream();
                    String line = null;
                    BufferedReader in = new BufferedReader(new InputStreamReader (is));
                    while ((line = in.readLine()) != null) {
                        // M3U lines are kept untrimmed; only blank lines and lines starting with
                        // "#" are skipped.
                        if ( line.trim().length() > 0 && !line.trim().startsWith( "#" ) ) paths.add(line);
                    }
                    in.close();
                    is.close();
                    return paths;
                    
                } else if ( locationURL.toLowerCase().indexOf( "/cgi-bin/" ) > 0 ) {
                    // A "/cgi-bin/" location is resolved by a fresh call whose list is returned as
                    // is.
                    return getRadioPaths(locationURL);
                  } else {
                    paths.add(locationURL);
                    return paths;
                  }
            } else {
                
                //look for in path
                if ( hm.getPath().toLowerCase().endsWith(".pls") ) {
                    // No second request is made here: the playlist is the body of the first
                    // response, read again as a stream.
                    InputStream is = hm.getResponseBodyAsStream();
                    String line = null;
                    BufferedReader in = new BufferedReader(new InputStreamReader (is));
                    while ((line = in.readLine()) != null) {
                        if ( line.startsWith( "File" ) ) paths.add(line.substring(6));
                    }
                    in.close();
                    is.close();
                    return paths;
                } else {
                  hm.releaseConnection(); // make sure the connection is closed
                }
            }
        } catch (HttpRecoverableException e) {
        } catch (IOException e) {
        }
        // Fallback for every path that did not return earlier.
        paths.add(path);
        return paths;
    }

    /**
     * Resolves the stored "path" attribute; getRadioPaths below does the same.
     */
    public String getRadioPath() {
        return getRadioPath((String)attrs.get("path"));
    }
    
    public List getRadioPaths() {
        return getRadioPaths((String)attrs.get("path"));
    }

    
    /**
     * UPnP AV tracks open a connection to getPath(), which may be the conversion URL; other tracks
     * open the "absolutepath" file. Any failure, including a missing path, returns null, and the
     * caller owns and must close the returned stream.
     */
    public InputStream getInputStream() {
        try {
            InputStream is = null;
            if ( isUPnPAVMusic() ) {
                URLConnection connection = new URL(getPath()).openConnection();
                connection.connect();
                is = connection.getInputStream();
            } else {
                is = new FileInputStream(new File(getAbsolutePath()));
            }
            return is;
            
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * A UPnP AV track reports 0 because only a URL is known; for a library track File.length gives
     * 0 when the file does not exist.
     */
    public int getSize() {
        if ( isUPnPAVMusic() ) {
            return 0;
        }
        return (int)new File( getAbsolutePath() ).length();
    }
    
}
