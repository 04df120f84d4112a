package cyranex.myihome;

import java.util.StringTokenizer;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.config.XMLData;

/**
 * Decides which myiBox MAC addresses the server answers: the config says whether
 * MAC control is supported and enabled, and the authorised MACs are kept with the
 * preferences (preference.xml, key "AuthorisedMAC", separated by commas).
 *
 */
public class MACControl {

	public static boolean isSupported() {
		try {
			return ConfigLoader.getConfig().isMACControlSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isEnabled() {
		try {
			return ConfigLoader.getConfig().isMACControlEnable();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isAuthorised(String mac) {
		try {
			String list = new XMLData(ConfigLoader.getConfig().getMyiHomeLibrary() + "/preference.xml").getData("AuthorisedMAC");
			if (list == null || mac == null)
				return false;
			StringTokenizer st = new StringTokenizer(list, ",");
			while (st.hasMoreTokens()) {
				if (st.nextToken().trim().equalsIgnoreCase(mac.trim()))
					return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
