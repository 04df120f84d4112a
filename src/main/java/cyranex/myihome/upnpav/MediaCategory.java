/*
 * Represents one container on a UPnP AV media server and browses its direct children through a
 * ContentDirectory Browse action shared with the owning MediaServer. Each call sets the Browse
 * arguments on that action, posts it synchronously and parses the DIDL-Lite XML in the Result
 * argument. getMediaCategories turns child container elements into nested MediaCategory objects
 * that reuse the same action, and getMedias turns item elements into Media objects. Failed
 * requests and parser errors yield an empty list rather than an exception.
 */
package cyranex.myihome.upnpav;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.UPnPStatus;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

public class MediaCategory {
	private String _id;
	private String _parentID;
	private String _title;
	private Action _action;
	
	public MediaCategory(Action action, String parentID, String id, String title){
		_action = action;
		_id = id;
		_parentID = parentID;
		_title = title;
	}
	
	public String getID(){
		return _id;
	}
	
	public String getTitle(){
		return _title;
	}

	public List getMediaCategories() {
		List mcList = new ArrayList();
		// Arguments live on the shared Action, so any other browse on it overwrites them. Setting
		// them and posting must happen together for this object's id.
		_action.setArgumentValue(UPnPAVServer.OBJECT_ID, _id);
		_action.setArgumentValue(UPnPAVServer.BROWSE_FLAG, "BrowseDirectChildren");
		_action.setArgumentValue(UPnPAVServer.FILTER, "*");
		_action.setArgumentValue(UPnPAVServer.STARTING_INDEX, 0);
		// Under the ContentDirectory standard, a StartingIndex of 0 with a RequestedCount of 0
		// asks for all children in one response.
		_action.setArgumentValue(UPnPAVServer.REQUESTED_COUNT, 0);

		boolean result = _action.postControlAction();
		String resStr = "";

		if (result == true) {
			ArgumentList outArgList = _action.getOutputArgumentList();
			try {
				resStr = outArgList.getArgument("Result").getValue();
				if (resStr != null && resStr.length() > 0) {
					// The Result string is encoded as UTF-8 before parsing. Only the root's direct
					// child nodes are examined, and any node not named container is skipped.
					Node rootNode = UPnP.getXMLParser().parse(new ByteArrayInputStream(resStr.getBytes(Charset.forName("UTF-8"))));
					int cnt = rootNode.getNNodes();
					for (int i = 0; i < cnt; i++) {
						Node node = rootNode.getNode(i);
						if ("container".equals(node.getName())) {
							String id = node.getAttributeValue("id");
							// The new category records this category's id as its parent and shares
							// the same action.
							MediaCategory mc = new MediaCategory(_action, _id, id,
									node.getNodeValue("dc:title"));
							mcList.add(mc);
						}
					}
				}
			} catch (ParserException e) {
				// ignore
			}

			int nOutputArgC = outArgList.size();
			if (nOutputArgC == 0) {
				resStr = "(No response value)";
			}

			for (int n = 0; n < nOutputArgC; n++) {
				Argument outArg = outArgList.getArgument(n);
				String name = outArg.getName();
				String value = outArg.getValue();
				resStr += name + " = " + value;
				if (n < nOutputArgC - 1) {
					resStr += ", ";
				}
			}
		} else {
			UPnPStatus err = _action.getControlStatus();
			resStr = err.getDescription() + " (" + Integer.toString(err.getCode())
					+ ")";
		}
		return mcList;
	}	
	
	public List getMedias() {
		List mcList = new ArrayList();
		_action.setArgumentValue(UPnPAVServer.OBJECT_ID, _id);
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
				if (resStr != null && resStr.length() > 0) {
					Node rootNode = UPnP.getXMLParser().parse(new ByteArrayInputStream(resStr.getBytes(Charset.forName("UTF-8"))));
					int cnt = rootNode.getNNodes();
					for (int i = 0; i < cnt; i++) {
						Node node = rootNode.getNode(i);
						if ("item".equals(node.getName())) {
							String id = node.getAttributeValue("id");
							// The URL is the text of the item's res child, and the title comes
							// from its dc:title child.
							Media media = new Media(id, node.getNodeValue("dc:title"), node.getNode("res").getValue());
							// Only the exact protection value "Microsoft WM DRM" marks the media
							// as protected, which later makes getURL add the #wmdrm_nd fragment.
							if ("Microsoft WM DRM".equals(node.getNode("res").getAttributeValue("protection"))){
								media.setProtected(true);
							} else {
								media.setProtected(false);
							}
							mcList.add(media);
						}
					}
				}
			} catch (ParserException e) {
				// ignore
			}

			int nOutputArgC = outArgList.size();
			if (nOutputArgC == 0) {
				resStr = "(No response value)";
			}

			for (int n = 0; n < nOutputArgC; n++) {
				Argument outArg = outArgList.getArgument(n);
				String name = outArg.getName();
				String value = outArg.getValue();
				resStr += name + " = " + value;
				if (n < nOutputArgC - 1) {
					resStr += ", ";
				}
			}
		} else {
			UPnPStatus err = _action.getControlStatus();
			resStr = err.getDescription() + " (" + Integer.toString(err.getCode())
					+ ")";
		}
		return mcList;
	}	
	
	public static void main(String[] args) {}
}
