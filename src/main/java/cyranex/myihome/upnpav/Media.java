/*
 * Describes one item returned by a media server browse, holding its id, title and URL. It
 * classifies the item as music, video or picture from the title's extension.
 */
package cyranex.myihome.upnpav;

public class Media {
	private String _id;
	private String _title;
	private String _url;
	private boolean _isProtected;
	
	public Media(String id, String title, String url){
		_id = id;
		_title = title;
		_url = url;
	}
	
	public void setProtected(boolean isProtected){
		_isProtected = isProtected;
	}
	
	public boolean isProtected(){
		return _isProtected;
	}
	
	public String getID(){
		return _id;
	}
	
	public String getTitle(){
		return _title;
	}
	
	public String getURL(){
		if (_isProtected){
			// Protected items get the fragment "#wmdrm_nd" appended to the stored URL. The flag is
			// set by MediaCategory.getMedias from the res element's protection attribute.
			return _url +"#wmdrm_nd";
		} else {
			return _url;
		}
	}
	
	public String getType(){
		// Matches case-insensitively on the title, so "Song.MP3" is music. A title with no listed
		// extension yields null.
		String title = _title.toLowerCase();
		if (title.endsWith(".wma") ||
			title.endsWith(".mp3") ||
			title.endsWith(".wav") ||
			title.endsWith(".wpl") ||
			title.endsWith(".m3u")){
			return "music";
		}
		if (title.endsWith(".wmv") ||
			title.endsWith(".mpeg") ||
			title.endsWith(".mpg") ||
			title.endsWith(".avi") ||
			title.endsWith(".dvr-ms")){
			return "video";
		}
		if (title.endsWith(".jpg") ||
			title.endsWith(".jpeg") ||
			title.endsWith(".gif") ||
			title.endsWith(".png") ||
			title.endsWith(".bmp") ||
			title.endsWith(".tif") ||
			title.endsWith(".tiff")){
			return "picture";
		}
		return null;
	}
	
	public static void main(String[] args) {}
}
