/*
 * Represents one photo as a map of string attributes, built either from a UPnP AV media item or
 * from a map supplied by the caller. The "name" attribute serves as the ID. For file photos the
 * thumbnail is named ID plus lastmodified plus ".jpg" in the configured thumbnail folder, so a
 * changed file time gives a new thumbnail name. Media items use the last segment of their URL
 * instead. Thumbnail methods build the file through the shared converter when it is missing and
 * return a path under the server path's /photo/thumb/.
 */
package cyranex.photo.unix;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.upnpav.Media;
import cyranex.photo.Converter;
import cyranex.photo.Photo;
import cyranex.photo.PhotoServer;

/**
 * Single photo, backed by a map of attributes, either from the file system or from a UPnP AV media item.
 *
 * @see Photo
 * @see PhotoServerUnix
 */
public class PhotoUnix extends Photo {

    private static Log log = LogFactory.getLog(PhotoUnix.class);
    /**
     * Every accessor reads this map. The no-argument constructor leaves it unset.
     */
    private Map attrs;
    private boolean _isUPnPAVMedia;

    public PhotoUnix() {
    }

    /**
     * The media ID becomes the name (the ID), and the media URL becomes both path and absolute
     * path. The extension is the text after the title's last dot, or the whole title when there is
     * no dot: "beach.jpg" gives "jpg".
     */
    public PhotoUnix(Media m) {
        String title = m.getTitle();

        attrs = new HashMap();
        attrs.put("isshortcut", "false");
        attrs.put("name", m.getID());
        attrs.put("title", title);
        attrs.put("path", m.getURL());
        attrs.put("absolutepath", m.getURL());
        attrs.put("extension", title.substring(title.lastIndexOf(".") + 1, title.length()));

        _isUPnPAVMedia = true;
    }

    /**
     * Keeps the given map itself rather than a copy. If it holds "oldname", the thumbnail named
     * from that old name and the current lastmodified value is deleted: oldname 12 with
     * lastmodified 1000 removes 121000.jpg. Errors are ignored.
     */
    public PhotoUnix(Map m) {
        attrs = m;

        // remove the thumbnail stored under the old name
        try {
            if (attrs.containsKey("oldname")) {
                String oldthumbname = attrs.get("oldname") + this.getLastModified() + ".jpg";
                File oldthumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + oldthumbname);
                if (oldthumbfile.exists()) {
                    oldthumbfile.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    public boolean isUPnPAV() {
        return this._isUPnPAVMedia;
    }

    /**
     * Check whether valid photo.
     */
    public boolean isPhoto() {
        return true;
    }

    /**
     * Empty string when absent, which makes a thumbnail name just the ID plus ".jpg".
     */
    public String getLastModified() {
        if (attrs.containsKey("lastmodified")) {
            return (String) attrs.get("lastmodified");
        }
        return "";
    }

    public String getFilePath() {
        if (attrs.containsKey("filepath")) {
            return (String) attrs.get("filepath");
        }
        return "";
    }

    public String getAbsolutePath() {
        if (attrs.containsKey("absolutepath")) {
            return (String) attrs.get("absolutepath");
        }

        return "";
    }

    /**
     * Builds the file thumbnail only if it is missing. An existing file with the same ID and time
     * is reused, so a rebuild needs a new lastmodified value or a deleted file.
     */
    public void generateThumbFile() {
        try {
            Converter pServer = Converter.getInstance();

            pServer.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
            pServer.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());

            String thumbname = this.getId() + this.getLastModified() + ".jpg";
            File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);
            if (!thumbfile.exists()) {
                try {
                    pServer.resizeThumbNail(this.getAbsolutePath(), thumbfile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[generateThumbFile()]", e);
            }
        }

    }

    /**
     * With genthumbnail false, a missing file thumbnail is not built, but its path is still
     * returned. A media item's thumbnail is always built if missing, named after the URL's last
     * segment. If the configuration lookup fails, getPath() is returned instead.
     */
    public String getThumbnailPath(boolean genthumbnail) {
        try {
            if (this.isUPnPAV()) {
                String albumArtURL = (String) attrs.get("path");
                File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + albumArtURL.substring(albumArtURL.lastIndexOf("/") + 1));
                if (!thumbfile.exists()) {
                    try {
                        Converter pServer = Converter.getInstance();

                        pServer.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
                        pServer.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());

                        pServer.resizeThumbNail(new URL(albumArtURL), thumbfile.getAbsolutePath());
                    } catch (Exception e) {
                        if (log.isErrorEnabled()) {
                            log.error("[getThumbnailPath()]", e);
                        }
                    }
                }

                return (PhotoServer.getPath() + "/photo/thumb/" + thumbfile.getName());
            } else {
                Converter pServer = Converter.getInstance();
                pServer.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
                pServer.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());

                String thumbname = this.getId() + this.getLastModified() + ".jpg";
                File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);
                if (!thumbfile.exists()) {
                    if (genthumbnail) {
                        try {
                            pServer.resizeThumbNail(this.getAbsolutePath(), thumbfile.getAbsolutePath());
                        } catch (Exception e) {
                            if (log.isErrorEnabled()) {
                                log.error("[getThumbnailPath(boolean isConvertPhoto)]", e);
                            }
                        }
                    }
                }

                return (PhotoServer.getPath() + "/photo/thumb/" + thumbname);
            }
        } catch (Exception e) {
        }
        return getPath();
    }

    /**
     * Gives the same result as getThumbnailPath(true). In addition it logs a file photo's
     * thumbnail path, and it logs errors before falling back to getPath().
     */
    public String getThumbnailPath() {
        try {
            if (this.isUPnPAV()) {
                String albumArtURL = (String) attrs.get("path");
                File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + albumArtURL.substring(albumArtURL.lastIndexOf("/") + 1));
                if (!thumbfile.exists()) {
                    try {
                        Converter pServer = Converter.getInstance();

                        pServer.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
                        pServer.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());

                        pServer.resizeThumbNail(new URL(albumArtURL), thumbfile.getAbsolutePath());
                    } catch (Exception e) {
                        if (log.isErrorEnabled()) {
                            log.error("[getThumbnailPath()]", e);
                        }
                    }
                }

                return (PhotoServer.getPath() + "/photo/thumb/" + thumbfile.getName());
            } else {
                String thumbname = this.getId() + this.getLastModified() + ".jpg";
                File thumbfile = new File(ConfigLoader.getConfig().getPhotoThumbPath() + File.separator + thumbname);
                if (!thumbfile.exists()) {
                    try {
                        Converter pServer = Converter.getInstance();
                        pServer.setThumbMaxWidth(ConfigLoader.getConfig().getMaxThumbWidth());
                        pServer.setThumbMaxHeight(ConfigLoader.getConfig().getMaxThumbHeight());
                        pServer.resizeThumbNail(this.getAbsolutePath(), thumbfile.getAbsolutePath());
                    } catch (Exception e) {
                        if (log.isErrorEnabled()) {
                            log.error("[getThumbnailPath()]", e);
                        }
                    }
                }

                if (log.isInfoEnabled()) {
                    log.info("thumbpath = " + PhotoServer.getPath() + "/photo/thumb/" + thumbname);
                }
                return (PhotoServer.getPath() + "/photo/thumb/" + thumbname);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("[getThumbnailPath()]", e);
            }
        }
        return getPath();
    }

    /**
     * Uses toString so a non-string ID value in a caller's map still yields text.
     */
    public String getId() {
        if (attrs.containsKey("name")) {
            return attrs.get("name").toString();
        }
        return "";
    }

    public void setId(String _id) {
        attrs.put("name", _id);
    }

    public String getTitle() {
        if (attrs.containsKey("title")) {
            return (String) attrs.get("title");
        }
        return "";
    }

    public List getArtists() {
        return null;
    }

    /**
     * Media items return their URL. File photos return the ID plus ".jpg", for example "12.jpg".
     */
    public String getPath() {
        try {
            if (this.isUPnPAV()) {
                return (String) attrs.get("path");
            } else {
                return this.getId() + ".jpg";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public String getImage() {
        if (attrs.containsKey("image")) {
            return (String) attrs.get("image");
        }
        return "";
    }

    public String getDescription() {
        if (attrs.containsKey("description")) {
            return (String) attrs.get("description");
        }
        return "";
    }

    /**
     * Returns null rather than an empty string for a missing attribute, unlike the named getters.
     */
    public String get(String name) {
        if (attrs.containsKey(name)) {
            return (String) attrs.get(name);
        }
        return null;
    }

    /**
     * Returns the live map, so changes made through it change this photo.
     */
    public Map getAttributes() {
        return attrs;
    }

    /**
     * Matches on file path, absolute path and lastmodified, so the same file with a new
     * modification time compares unequal.
     */
    public boolean equals(Photo other) {
        if (this.getFilePath().equals(other.getFilePath())
                && this.getAbsolutePath().equals(other.getAbsolutePath())
                && this.getLastModified().equals(other.getLastModified())) {
            return true;
        }
        return false;
    }
}
