/*
 * Builds, starts and controls an embedded Catalina server: startTomcat uses the directory from
 * setPath as catalina.home, creates a "localhost" host over its webapps folder with a root context
 * at "" from webapps/ROOT, and listens for HTTP on port 8000. The host, root context and server
 * live in fields, so every other server method needs startTomcat to have run first. The remaining
 * path fields are plain holders that this class only stores and returns.
 */
package cyranex.myihome.server.win;

import java.net.InetAddress;
import java.net.URL;

import org.apache.catalina.Connector;
import org.apache.catalina.Context;
import org.apache.catalina.Deployer;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Session;
import org.apache.catalina.logger.SystemOutLogger;
import org.apache.catalina.startup.Embedded;

public class Tomcat {
	private String path = null;
	private Embedded embedded = null;
	private Host host = null;
	private Context rootcontext;
	
	private String videopath;
	private String dvrpath;
	private String recinipath;
	private String audiopath;
	private String photopath;
	private String ihomehome;
	
	/**
	 * Copies the pair into each session the root context's manager currently holds; any exception
	 * ends the loop silently, so sessions visited before a failure keep the value and later ones
	 * do not.
	 */
	public void setRootContextSessionAttribute(String key, Object value) {
		try {			
			Session[] sessions = 
				rootcontext.getManager().findSessions();
			for (Session s : sessions) {
				s.getSession().setAttribute(key, value);
			}
		} catch (Exception e) {
		}	
	}
	
	public Object getRootContextAttribute(String key) {
		return rootcontext.getServletContext().getAttribute(key);
	}
	
	public void setRootContextAttribute(String key, Object value) {
		rootcontext.getServletContext().setAttribute(key, value);
	}

	public void removeRootContextAttribute(String key) {
		rootcontext.getServletContext().removeAttribute(key);	
	}

	public void setVideoPath(String path) {
		this.videopath = path;
	}
	
	public String getVideoPath() {
		return videopath;
	}
	
	public void setAudioPath(String path) {
		this.audiopath = path;
	}
	
	public String getAudioPath() {
		return audiopath;
	}
	
	public void setDVRPath(String path) {
		this.dvrpath = path;
	}
	
	public String getDVRPath() {
		return this.dvrpath;
	}
	
	public void setPhotoPath(String path) {
		this.photopath = path;
	}
	
	public String getPhotoPath() {
		return this.photopath;
	}

	public void setRecIniPath(String path) {
		this.recinipath = path;
	}
	
	public String getRecIniPath() {
		return this.recinipath;
	}
	
	public void setIhomeHome(String path) {
		this.ihomehome = path;
	}
	
	public String getIhomeHome() {
		return this.ihomehome;
	}
		
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public void startTomcat() throws Exception {
		String catalina_home = null;
		
		// Set System Properties
		System.setProperty("catalina.home", this.getPath());

		// Create an embedded server
		embedded = new Embedded();
		embedded.setDebug(0);
		embedded.setLogger(new SystemOutLogger());

		// Create an engine
		Engine engine = embedded.createEngine();
		// Requests whose Host header names no known host go to this default, so it must match the
		// name given to createHost below.
		engine.setDefaultHost("localhost");

		// Create a default virtual host
		host = embedded.createHost("localhost", this.getPath()
				+ "/webapps");
		engine.addChild(host);
		
		// Create default root context
		rootcontext = embedded
				.createContext("", this.getPath() + "/webapps/ROOT");
		// Automatic reloading is off, so reloadRoot is the only reload path here.
		rootcontext.setReloadable(false);
		rootcontext.addWelcomeFile("index.jsp");
		host.addChild(rootcontext);
		embedded.addEngine(engine);
		
		// Create an HTTP connector
		Connector httpConnector = embedded.createConnector((InetAddress) null,
				8000, false);
		// The connector listens on port 8000 on every local address (null bind address) without
		// SSL; with lookups off, remote host names are not resolved by DNS per request.
		httpConnector.setEnableLookups(false);
		
		embedded.addConnector(httpConnector);
		
		// Start the embedded server
		embedded.start();
	}
	
	public void reloadRoot() {
		rootcontext.reload();
	}

	/**
	 * The same context object stays in rootcontext, so addRoot can attach it again after this.
	 */
	public void removeRoot() {
		host.removeChild(rootcontext);
	}
	
	public void addRoot() {
		host.addChild(rootcontext);
	}
	
	public void stopTomcat() throws Exception {
		// Stop the server
		embedded.stop();
	}
	
	// Register a WAR on the Tomcat server
	public void registerWAR(String path, URL war) throws Exception {
		// A null path throws with the message "Invalid Path : null".
		if (path == null)
			throw new Exception("Invalid Path : " + path);

		// "/" is rewritten to "", the root context path used by the host.
		if (path.equals("/"))
			path = "";

		if (war == null)
			throw new Exception("Invalid WAR : " + war);

		// Relies on the host implementing Deployer; if an app is already deployed at the path,
		// install is never reached.
		Deployer manager = (Deployer) host;

		if (manager.findDeployedApp(path) != null)
			throw new Exception("Context " + path + " Already Exists!");

		manager.install(path, war);
	}

	public void unregisterWAR(String path) throws Exception {
		// Looks up the context the host maps this path to and removes it from the server; a path
		// with no mapped context throws.
		Context ctx = host.map(path);
		if (ctx != null) {
			embedded.removeContext(ctx);
		} else
			throw new Exception(
					"Context does not exist for named path : " + path);
	}

	public String getMyDocPath() {
		String mydoc = "";
		try {
			// Returns the user's home directory, or "" when reading the property throws.
			mydoc = System.getProperty("user.home");
		} catch (Exception e) {
		}
		return mydoc;
	}
}
