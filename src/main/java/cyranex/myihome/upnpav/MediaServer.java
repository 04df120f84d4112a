/*
 * Wraps one discovered ContentDirectory server and lists the categories at its root, object id
 * "0". getMediaCategories posts a Browse of the root's direct children on the server's shared
 * action. It creates a MediaCategory for each container and keeps it in a map keyed by container
 * id, then returns every category in that map. UPnPAVServer sets the name and id after
 * construction.
 */
package cyranex.myihome.upnpav;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.UPnPStatus;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

public class MediaServer {
	/**
	 * Categories accumulate across calls and are never removed. A container seen once keeps its
	 * first MediaCategory, so later titles for the same id are ignored.
	 */
	private HashMap _mcatHsmp = new HashMap();
	private String servername;
	private String serverid;
	private Action _action;
	
	public MediaServer(Action action){
		_action = action;
	}
	
	public String getID(){
		return serverid;
	}

	public void setID(String id){
		serverid = id;
	}
	
	public String getName(){
		return servername;
	}

	public void setName(String name){
		servername = name;
	}

	public List getMediaCategories() {
		_action.setArgumentValue(UPnPAVServer.OBJECT_ID, "0");
		_action.setArgumentValue(UPnPAVServer.BROWSE_FLAG, "BrowseDirectChildren");
		_action.setArgumentValue(UPnPAVServer.FILTER, "*");
		_action.setArgumentValue(UPnPAVServer.STARTING_INDEX, 0);
		_action.setArgumentValue(UPnPAVServer.REQUESTED_COUNT, 0);
		
		boolean result = _action.postControlAction();
		String resStr = "";
		
		if (result == true) {
			ArgumentList outArgList = _action.getOutputArgumentList();
			try {
				resStr = outArgList.getArgument("Result").getValue();
				if(resStr != null && resStr.length() > 0)
				{
					// Decodes the Result with the platform default charset before parsing.
					Node rootNode = UPnP.getXMLParser().parse(new ByteArrayInputStream(resStr.getBytes()));
					int cnt = rootNode.getNNodes();
					for (int i=0;i<cnt;i++) {
						Node node = rootNode.getNode(i);
						if ("container".equals(node.getName())){
							String id = node.getAttributeValue("id");
							if (!_mcatHsmp.containsKey(id)){
								MediaCategory mc = new MediaCategory(_action, "0", id, node.getNodeValue("dc:title"));
								_mcatHsmp.put(id, mc);
							}
						}
					}
				}
            } catch (ParserException e) {
                //ignore
            }
            
			int nOutputArgC = outArgList.size();
			if (nOutputArgC == 0) {
				resStr = "(No response value)";
			}

			for (int n=0;n<nOutputArgC;n++) {
				Argument outArg = outArgList.getArgument(n);
				String name = outArg.getName();
				String value = outArg.getValue();
				resStr += name + " = " + value;
				if (n < (nOutputArgC-1))
					resStr += ", ";
			}
		} else {
			UPnPStatus err = _action.getControlStatus();
			resStr = err.getDescription() + " (" + Integer.toString(err.getCode()) + ")";
		}
		// The copy holds every cached category, including those from earlier calls, even when this
		// request failed. HashMap order is unspecified, so callers cannot rely on category order.
		ArrayList ret = new ArrayList();
        for (Iterator iter = _mcatHsmp.values().iterator(); iter.hasNext();) {
			Object element = (Object) iter.next();
			ret.add(element);
        }
		return ret;
	}
	
	public static void main(String[] args) {}
}
