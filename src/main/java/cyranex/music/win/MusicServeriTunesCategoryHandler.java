/*
 * Handles each parsed play list dict element by passing it to setupMusicCategory on the server,
 * which it reaches through the record handler and the worker.
 */
package cyranex.music.win;

import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;

class MusicServeriTunesCategoryHandler implements ElementHandler {
    private final MusicServeriTunesRecordHandler outer;

    MusicServeriTunesCategoryHandler(final MusicServeriTunesRecordHandler outer) {
        this.outer = outer;
    }

    public void onStart(ElementPath path) {
    	// do nothing
    }

    public void onEnd(ElementPath path) {
        Element element = path.getCurrent();

        // set up the music category
        outer.outer.outer.setupMusicCategory(element);

        // Detached once handled, so the parsed tree does not keep the element.
        element.detach();
    }
}
