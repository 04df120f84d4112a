/*
 * Handles each track dict element. Its start registers the category handler for array dict
 * elements; its end passes the finished element to the owning server's setupMusic and then
 * detaches it from the tree.
 */
package cyranex.music.mac;

import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;

final class MusicServerMacPlistDictHandler implements ElementHandler {
    
    final MusicServerMacLibraryWorker worker;
    
    MusicServerMacPlistDictHandler(final MusicServerMacLibraryWorker worker) {
        this.worker = worker;
    }
    
    public void onStart(final ElementPath path) {
        path.addHandler("/plist/dict/array/dict", new MusicServerMacCategoryHandler(this));
    }
    
    public void onEnd(final ElementPath path) {
        final Element element = path.getCurrent();
        worker.owner.setupMusic(element);
        element.detach();
    }
}
