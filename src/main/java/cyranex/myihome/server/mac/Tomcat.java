/*
 * Builds and runs an embedded Catalina server rooted at a configured path, with one localhost
 * host, a root web application and a connector on port 8000. After startTomcat, the held root
 * context and host let callers read and write servlet-context and session attributes, detach or
 * reattach the root application, and install or remove web archives. The media and home path
 * fields are only stored and returned here.
 */
package cyranex.myihome.server.mac;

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

public class Tomcat
{
  /**
   * Install directory. It must be set before startTomcat, which derives catalina.home and the
   * webapps directories from it.
   */
  private String path = null;
  private Embedded embedded = null;
  private Host host = null;

  /**
   * Assigned only in startTomcat, so every root-context method below throws NullPointerException
   * if called before it.
   */
  private Context rootcontext;
  
  private String videopath;
  private String dvrpath;
  private String recinipath;
  private String audiopath;
  private String photopath;
  private String ihomehome;
   
  public Tomcat() {}
  
  /**
   * Copies the attribute into each active session of the root application. Any exception ends the
   * loop silently and leaves the later sessions unchanged.
   */
  public void setRootContextSessionAttribute(String name, Object value)
  {
    try
    {
      Session[] sessions = this.rootcontext.getManager().findSessions();
      for (Session session : sessions) {
        session.getSession().setAttribute(name, value);
      }
    }
    catch (Exception e) {}
  }
  
  public Object getRootContextAttribute(String name)
  {
    return this.rootcontext.getServletContext().getAttribute(name);
  }
  
  public void setRootContextAttribute(String name, Object value)
  {
    this.rootcontext.getServletContext().setAttribute(name, value);
  }
  
  public void removeRootContextAttribute(String name)
  {
    this.rootcontext.getServletContext().removeAttribute(name);
  }
  
  public void setVideoPath(String videopath)
  {
	this.videopath = videopath;  
  }
  
  public String getVideoPath()
  {
	return this.videopath;  
  }
  
  public void setAudioPath(String audiopath)
  {
	this.audiopath = audiopath;  
  }
  
  public String getAudioPath()
  {
	return this.audiopath;  
  }
  
  public void setDVRPath(String dvrpath)
  {
	this.dvrpath = dvrpath;  
  }
  
  public String getDVRPath()
  {
	return this.dvrpath;  
  }
  
  public void setPhotoPath(String photopath)
  {
	this.photopath = photopath;  
  }
  
  public String getPhotoPath()
  {
	return this.photopath;  
  }
  
  public void setRecIniPath(String recinipath)
  {
	this.recinipath = recinipath;  
  }
  
  public String getRecIniPath()
  {
	return this.recinipath;  
  }
  
  public void setIhomeHome(String ihomehome)
  {
	this.ihomehome = ihomehome;  
  }
  
  public String getIhomeHome()
  {
	return this.ihomehome;  
  }
  
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public void startTomcat()
    throws Exception
  {
    InetAddress address = null;
    // Set before the Embedded instance is created, so Catalina takes its home from this path.
    System.setProperty("catalina.home", getPath());
    

    this.embedded = new Embedded();
    this.embedded.setDebug(0);
    this.embedded.setLogger(new SystemOutLogger());
    

    Engine engine = this.embedded.createEngine();
    engine.setDefaultHost("localhost");
    

    this.host = this.embedded.createHost("localhost", getPath() + "/webapps");
    engine.addChild(this.host);
    

    // The empty path makes this the root application, served at "/" from webapps/ROOT, with
    // reloading on class changes turned off.
    this.rootcontext = this.embedded.createContext("", getPath() + "/webapps/ROOT");
    this.rootcontext.setReloadable(false);
    this.rootcontext.addWelcomeFile("index.jsp");
    this.host.addChild(this.rootcontext);
    

    this.embedded.addEngine(engine);
    

    // The null address is passed through unchanged; false selects a plain, not secure, connector.
    Connector connector = this.embedded.createConnector(address, 8000, false);
    connector.setEnableLookups(false);
    this.embedded.addConnector(connector);
    

    this.embedded.start();
  }
  
  public void reloadRoot()
  {
	this.rootcontext.reload();  
  }

  public void removeRoot()
  {
	// Detaches the root application from the host; addRoot reattaches the same Context object.
	this.host.removeChild(this.rootcontext);  
  }
  
  public void addRoot()
  {
	this.host.addChild(this.rootcontext);  
  }
  
  public void stopTomcat()
    throws Exception
  {
    this.embedded.stop();
  }
  
  public void registerWAR(String contextPath, URL warURL)
    throws Exception
  {
    // "/" is mapped to the empty path that the root context uses. A null path, a null URL or a
    // path already deployed raises a plain Exception.
    if (contextPath == null) {
      throw new Exception("Invalid Path : " + contextPath);
    }
    if (contextPath.equals("/")) {
      contextPath = "";
    }
    if (warURL == null) {
      throw new Exception("Invalid WAR : " + warURL);
    }
    Deployer deployer = (Deployer)this.host;
    if (deployer.findDeployedApp(contextPath) != null) {
      throw new Exception("Context " + contextPath + " Already Exists!");
    }
    deployer.install(contextPath, warURL);
  }
  
  public void unregisterWAR(String contextPath)
    throws Exception
  {
    // Looks up the context by request path on the host; if nothing matches, the Exception names
    // the path.
    Context context = this.host.map(contextPath);
    if (context != null) {
      this.embedded.removeContext(context);
    } else {
      throw new Exception("Context does not exist for named path : " + contextPath);
    }
  }
  
  public String getMyDocPath()
  {
    String docPath = "";
    try
    {
      // Falls back to the empty string if reading the property throws, for example a
      // SecurityException.
      docPath = System.getProperty("user.home");
    }
    catch (Exception e) {}
    return docPath;
  }
}
