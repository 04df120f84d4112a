/*
 * Holds one video's attributes in a string-keyed map and answers Video queries by reading keys
 * from it. The map either comes from the caller or is built from a UPnP AV Media, which also sets
 * the UPnP flag. Keys that are never set make their getters return null, except getExtension.
 */
package cyranex.video.win;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyranex.myihome.upnpav.Media;
import cyranex.myihome.util.WebXMLFactory;
import cyranex.video.Video;
import cyranex.video.VideoServer;

public class VideoWin extends Video {
    private Map attrs;
    private int index;
    private boolean _isUPnPAVMedia;
        
    public VideoWin(Map map) {
        attrs = map;
        _isUPnPAVMedia = false;
    }

    public VideoWin(Media media) {
        String title = media.getTitle();
        attrs = new HashMap();
        attrs.put("isshortcut","false");
        attrs.put("name", media.getID());
        attrs.put("title", title);
        attrs.put("path", media.getURL());
        // For the title "clip.mp4" the last dot is at index 4, so the extension is "mp4". With no
        // dot, index -1 + 1 = 0, so the whole title becomes the extension.
        attrs.put("extension", title.substring(title.lastIndexOf(".")+1,title.length()));
        _isUPnPAVMedia = true;
    }
    
    public boolean isTV() {
        return false;
    }
    
    public boolean isUPnPAVVideo() {
        return _isUPnPAVMedia;
    }
     
    public boolean isShortcut()
    {
        // If the map has no "isshortcut" entry, get returns null and this line throws.
        if(((String)attrs.get("isshortcut")).equals("true"))         
            return true;
        return false;
    }

    public String getPlayShortcutPath() {
        try {
            // The URL is the server path, then the "videostreampath" context param, then "?file=",
            // the UTF-8 URL-encoded id, a dot and the extension. Any failure returns "".
            return (new StringBuffer()).append(VideoServer.getInstance().getPath())
                    .append(WebXMLFactory.getWebXML().getContextParam("videostreampath"))
                    .append("?file=").append(URLEncoder.encode(getId(), "UTF-8"))
                    .append(".").append(getExtension()).toString();
        }
        catch(Exception exception) {
            return "";
        }
    }

    public String getAbsolutePath()
    {
        // The Media constructor never sets "absolutepath", so this returns null for such videos.
        return (String)attrs.get("absolutepath");
    }

    public String getExtension()
    {
        if(attrs.get("extension")==null)
            return "";
        return (String)attrs.get("extension");
    }

    public String getId() {
        return (String)attrs.get("name");
    }

    public String getTitle() {
        try{
            return (String)attrs.get("title");
        }
        catch(Exception e){}
        return "";
    }

    public List getArtists() {
        return null;
    }

    public String getPath(){
        return (String)attrs.get("path");
    }

    public String getDescription() {
        return "";
    }
    
    public String get(String s) {
        if(attrs.containsKey(s)) {
            return (String)attrs.get(s);
        }
        return null;
    }
    
    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
    }

    public String getImage() {
        return "";
    }
}
