package cyranex.dvr;

import java.util.Map;

/**
 * A recording that DVRServer found in the EyeTV archive: id, title, duration, datetime,
 * path (in the archive), absolutepath, extension, description.
 *
 */
public class DVR {
	private Map attrs;

	public DVR(Map attrs) {
		this.attrs = attrs;
	}

	public String getId() {
		return (String) attrs.get("id");
	}

	public String getTitle() {
		return (String) attrs.get("title");
	}

	public String get(String key) {
		return (String) attrs.get(key);
	}
}
