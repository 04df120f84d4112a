/*
 * Stand-in for the host system: starts myiHome here as on Windows or Mac OS X, by
 *     java -Dos.name="Windows XP" ... host.HostSystem
 * TomcatServer picks its server by os.name, but this Linux JDK reads os.name too: under
 * another name it looks for that system's own parts (Windows' font library, process launcher,
 * socket options). So those parts of the JDK are started first under the name of the system
 * it runs on; then os.name is the one given again, and TomcatServer starts.
 */
package host;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import cyranex.myihome.server.TomcatServer;

public class HostSystem {
	public static void main(String[] args) throws Exception {
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Linux");
		if (!GraphicsEnvironment.isHeadless())
			Toolkit.getDefaultToolkit();
		Class.forName("java.lang.ProcessImpl");
		Class.forName("jdk.net.ExtendedSocketOptions");
		System.setProperty("os.name", os);
		TomcatServer.main(args);
	}
}
