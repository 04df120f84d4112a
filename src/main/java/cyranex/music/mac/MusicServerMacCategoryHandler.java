/*
 * Receives each category dict element as the streaming parse finishes it, passes it through the
 * dict handler and worker to the owning server's setupMusicCategory, then detaches it from the
 * tree.
 */
package cyranex.music.mac;

import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;

final class MusicServerMacCategoryHandler implements ElementHandler {
    final MusicServerMacPlistDictHandler handler;
    
    MusicServerMacCategoryHandler(final MusicServerMacPlistDictHandler handler) {
        this.handler = handler;
    }
    
    public void onStart(final ElementPath path) {
    }
    
    public void onEnd(final ElementPath path) {
        final Element element = path.getCurrent();
        handler.worker.owner.setupMusicCategory(element);
        element.detach();
    }
}
