/*
 * Holds one video's attributes in a string map and answers Video queries by key lookup. The map is
 * either the caller's own map, held by reference, or one built from a UPnP AV Media, which also
 * sets the UPnP flag. The index is a list position that category code assigns through setIndex.
 */
package cyranex.video.mac;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyranex.myihome.upnpav.Media;
import cyranex.myihome.util.WebXMLFactory;
import cyranex.video.Video;
import cyranex.video.VideoServer;

public class VideoMac extends Video
{	
	private Map attrs;
	private int index;
	private boolean _isUPnPAVMedia;

	public VideoMac(Map attrs)
	{	
		this.attrs = attrs;
		_isUPnPAVMedia = false;
	}
		
	public VideoMac(Media media)
	{
		super();
		
		String title = media.getTitle();
		
		attrs = new HashMap();
		attrs.put("isshortcut","false");
		attrs.put("name",media.getID());
		attrs.put("title",title);
		attrs.put("path",media.getURL());
		// Takes the text after the last dot, so "clip.mp4" gives "mp4"; with no dot, lastIndexOf
		// is -1 and the whole title is used.
		attrs.put("extension",title.substring(title.lastIndexOf(".")+1,title.length()));

		_isUPnPAVMedia = true;
	}

	public boolean isTV()
	{
		if (attrs.containsKey("istv"))
		{
			if ("true".equals((String)attrs.get("istv")))
				return true;
			return false;			
		}
		
		return false;
	}
	
	public boolean isUPnPAVVideo()
	{
		return _isUPnPAVMedia;
	}

	public boolean isShortcut()
	{
		if (((String)attrs.get("isshortcut")).equals("true"))
			return true;
		
		return false;
	}

	public String getPlayShortcutPath()
	{
		try
		{
			// Builds the stream URL from the server path, the videostreampath context parameter,
			// the UTF-8-encoded id and the extension; any failure yields "".
			return VideoServer.getInstance().getPath() + WebXMLFactory.getWebXML().getContextParam("videostreampath") + "?file=" + URLEncoder.encode(getId(), "UTF-8") + "." + getExtension();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public String getAbsolutePath()
	{
		return (String)attrs.get("absolutepath");
	}

	public String getExtension()
	{
		if (attrs.get("extension") == null)
			return "";

		return (String)attrs.get("extension");
	}

	public String getId()
	{
		return (String)attrs.get("name");
	}

	public String getTitle()
	{
		try
		{
			return (String)attrs.get("title");
		}
		catch (Exception e) {}
		return "";
	}

	public List getArtists()
	{
		return null;
	}

	public String getPath()
	{	
		return (String)attrs.get("path");
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int videoIndex)
	{
		index = videoIndex;
	}

	public String getImage()
	{
		return "";
	}

	public String getDescription()
	{
		return "";
	}

	/**
	 * Unlike getExtension, an absent key gives null here.
	 */
	public String get(String attrName)
	{
		if(attrs.containsKey(attrName))
		{
			return (String)attrs.get(attrName);
		}	
		return null;
	}

}
