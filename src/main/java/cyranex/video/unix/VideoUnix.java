/*
 * Presents one video as a map of string attributes, built either from a prepared map or from a
 * UPnP AV media item; the getters read fixed keys and return null, an empty string or a constant
 * where a key or feature is absent.
 */
package cyranex.video.unix;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyranex.myihome.upnpav.Media;
import cyranex.myihome.util.WebXMLFactory;
import cyranex.video.Video;
import cyranex.video.VideoServer;

public class VideoUnix extends Video {

  private Map attrs;
  private int index;
  private boolean _isUPnPAVMedia;
 
  public VideoUnix(Map attrs) {
    this.attrs = attrs;
    _isUPnPAVMedia = false;
  }

  public VideoUnix(Media m) {
    String title = m.getTitle();

    attrs = new HashMap();
    attrs.put("isshortcut", "false");
    attrs.put("name", m.getID());
    attrs.put("title", title);
    // Media items keep their URL under path and set no absolutepath, so getAbsolutePath returns
    // null for them.
    attrs.put("path", m.getURL());
    // The extension is the text after the last dot: 'clip.mpg' gives 'mpg', while a title without
    // a dot gives the whole title, since lastIndexOf returns -1. A null title throws here.
    attrs.put("extension", title.substring(title.lastIndexOf(".") + 1, title.length()));

    _isUPnPAVMedia = true;
  }

  public boolean isTV() {
		return false;
  }

  public boolean isUPnPAVVideo() {
    return _isUPnPAVMedia;
  }

  public boolean isShortcut() {
	  // A map without isshortcut throws NullPointerException here.
	  if (((String) attrs.get("isshortcut")).equals("true"))
	    return true;
	  return false;
  }

  public String getPlayShortcutPath() {
    try {
      // Example: id 'a b' with extension 'avi' ends in '?file=a+b.avi'; any exception while
      // building the URL yields an empty string.
      return new StringBuffer()
          .append(VideoServer.getInstance().getPath())
          .append(WebXMLFactory.getWebXML().getContextParam("videostreampath"))
          .append( "?file=")
          .append( URLEncoder.encode(getId(), "UTF-8"))
          .append( ".")
          .append( getExtension())
          .toString();
      }
      catch (Exception exc) {
        return "";
      }
  }

  public String getAbsolutePath() {
    return (String) attrs.get("absolutepath");
  }

  public String getExtension() {
    if (attrs.get("extension") == null)
      return "";
    else
      return (String) attrs.get("extension");
  }

  public String getId() {
    return (String) attrs.get("name");
  }

  public String getTitle() {
    try {
      return (String) attrs.get("title");
    }
    catch (Exception exc) {
      return "";
    }
  }

  public List getArtists() {
    return null;
  }

  public String getPath() {
    return (String) attrs.get("path");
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
	
  public String getDescription() {
    return "";
  }

  public String get(String key) {
    if(attrs.containsKey(key)) {
      return (String) this.attrs.get(key);
    }
    return null;
  }
}
