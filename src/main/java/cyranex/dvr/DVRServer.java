/*
 * Finds the folder where recordings are archived, reads its XML property lists with dom4j and
 * keeps a sorted list of DVR items. The folder comes from the user's preferences plist. That plist
 * is read as binary through the Cocoa Java bridge when os.version starts with 10.4, and as XML
 * otherwise. setDVRPath() also re-registers the "/dvr" web application at that folder.
 * processDVRXml reads dvrpath, either from one index file or by scanning recording folders, and
 * refills cachedDVR, which getDVRs and getDVR serve; a path must therefore be set before
 * processing, and isSyncDone tells when a pass has ended.
 */
package cyranex.dvr;

import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSPropertyListSerialization;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.server.mac.TomcatServerMac;

/**
 * getInstance hands out one shared instance whose fields carry all state: the archive path,
 * written by the path setters and read by processDVRXml, and the cached list, written by
 * processDVRXml and read by getDVRs and getDVR.
 */
public class DVRServer {
    /**
     * Archive folder. It starts empty, so processDVRXml finds no such file and just marks the pass
     * done until a setter fills it. It must end with a path separator, because the index file name
     * is appended to it directly.
     */
    private String dvrpath = "";
    /**
     * Index file looked for inside dvrpath on each processDVRXml pass; when it is absent, the
     * recording folders are scanned instead.
     */
    private File eyetvxml;
    /**
     * Set to false when processDVRXml starts and back to true on its exit paths, including caught
     * failures and a missing archive folder.
     */
    private boolean isSyncDone = false;
    /**
     * Preferences file holding the "archive path" entry; both path-reading setters leave dvrpath
     * unchanged when this file is missing.
     */
    private String eyetvplistpath = System.getProperty("user.home") + "/Library/Preferences/com.elgato.eyetv.plist";
    /**
     * Modification time and size of the archive folder, recorded at the start of each
     * processDVRXml pass over an existing folder.
     */
    private long lastModified;
    private long lastLength;
    /**
     * Created lazily by getInstance on its first call.
     */
    private static DVRServer dvrserver = null;
    private List       cachedDVR = new ArrayList();

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static DVRServer getInstance() {
        if (dvrserver == null) {
            dvrserver = new DVRServer();
        }
        return dvrserver;
    }

    /**
     * Sets the archive folder directly, without reading preferences or touching the "/dvr" web
     * application registration.
     */
    public void setDVRPath(String dvrpath) {
        this.dvrpath = dvrpath;
    }

    public String getDVRPath() {
        return dvrpath;
    }

    /**
     * Reads the archive folder from the preferences plist and stores it in dvrpath, like
     * setDVRPath() but without re-registering the "/dvr" web application. Any failure while
     * reading or trimming the value replaces dvrpath with the configured path from ConfigLoader,
     * or with an empty string when that lookup fails too.
     */
    public void setGenericDVRPath() {
        File eyetvif = new File(eyetvplistpath);

          // Missing preferences leave dvrpath exactly as it was.
          if (eyetvif.exists()) {
                 try {
                    String archivedecodedpath = "";

                    // On this OS version the preferences are read as a binary property list; other
                    // versions are parsed as XML below. Either way, the stored value is
                    // percent-decoded as UTF-8.
                    if (System.getProperty("os.version").startsWith("10.4")) {

                           // A null from getBPlistArchivePath makes URLDecoder.decode throw, which
                           // sends control to the catch below and the configured fallback path.
                           archivedecodedpath = URLDecoder.decode(getBPlistArchivePath(),"UTF-8");
                    } else {

                            // Resolves every external entity, such as the DOCTYPE's DTD, to an
                            // empty stream, so parsing the plist never fetches it.
                            EntityResolver renderer = new EntityResolver() {
                                public InputSource resolveEntity(String publicID, String systemID) {
                                    ByteArrayInputStream resolve = new ByteArrayInputStream("".getBytes());

                                    return new InputSource(resolve);
                                }
                             };


                            SAXReader reader = new SAXReader();
                            reader.setEntityResolver(renderer);

                            Document doc     = reader.read(eyetvif);
                            // Each top-level dict is a sequence of key elements, each followed by
                            // its value element; the loop below walks that sequence in order.
                            List     results =  doc.selectNodes("//plist/dict");

                            Iterator iter = results.iterator();
                            while (iter.hasNext()) {
                                HashMap    records = new HashMap();
                                Element    element = (Element) iter.next();
                                Iterator   eyetviter = element.elementIterator();
                                while (eyetviter.hasNext()) {
                                    Element  proxyelem = (Element) eyetviter.next();
                                    // When an element's text is "archive path", the very next
                                    // element is taken as its value. The break ends only the
                                    // current dict's scan, so a later dict with the same key would
                                    // overwrite the result.
                                    if (proxyelem.getTextTrim().equals("archive path"))  {
                                        proxyelem = (Element) eyetviter.next();
                                        archivedecodedpath = URLDecoder.decode(proxyelem.getTextTrim(), "UTF-8");
                                        break;
                                    }
                                 }
                            }
                    }

                    // Strip the URL prefix in front of the archive path.
                    String magaetvpath = "";
                    // If no entry was found, the string is still empty, and any value shorter than
                    // the prefix makes substring throw. Both cases land in the catch and use the
                    // configured path.
                    magaetvpath =  archivedecodedpath.substring(16);

                    // Pick up the archive location if it was changed in EyeTV.

                    if (!dvrpath.equals(magaetvpath)) {
                       dvrpath          = magaetvpath;
                    }
                } catch (Exception ex) {
                    try {
                            // Fallback for any failure above, including a missing key, a bad
                            // escape or an unreadable file.
                            dvrpath = ConfigLoader.getConfig().getDvrPath();
                    } catch (Exception exn) {
                            dvrpath = "";
                    }
               }
         }
    }

    /**
     * Same lookup as setGenericDVRPath, plus one step: when the stored folder differs from the
     * current dvrpath, the "/dvr" web application is moved to the new folder. An unchanged path
     * leaves the registration alone, and the failure fallbacks below change dvrpath without
     * re-registering.
     */
    public void setDVRPath() {
        File eyetvif = new File(eyetvplistpath);

          if (eyetvif.exists()) {
                 try {
                    String archivedecodedpath = "";

                    // Same binary-or-XML choice and decoding as in setGenericDVRPath.
                    if (System.getProperty("os.version").startsWith("10.4")) {

                           archivedecodedpath = URLDecoder.decode(getBPlistArchivePath(),"UTF-8");
                    } else {

                            EntityResolver renderer = new EntityResolver() {
                                public InputSource resolveEntity(String publicID, String systemID) {
                                    ByteArrayInputStream resolve = new ByteArrayInputStream("".getBytes());

                                    return new InputSource(resolve);
                                }
                             };


                            SAXReader reader = new SAXReader();
                            reader.setEntityResolver(renderer);

                            Document doc     = reader.read(eyetvif);
                            List     results =  doc.selectNodes("//plist/dict");

                            Iterator iter = results.iterator();
                            while (iter.hasNext()) {
                                HashMap    records = new HashMap();
                                Element    element = (Element) iter.next();
                                Iterator   eyetviter = element.elementIterator();
                                while (eyetviter.hasNext()) {
                                    Element  proxyelem = (Element) eyetviter.next();
                                    if (proxyelem.getTextTrim().equals("archive path"))  {
                                        proxyelem = (Element) eyetviter.next();
                                        archivedecodedpath = URLDecoder.decode(proxyelem.getTextTrim(), "UTF-8");
                                        break;
                                    }
                                 }
                            }
                    }

                    // Strip the URL prefix in front of the archive path.
                    String magaetvpath = "";
                    magaetvpath =  archivedecodedpath.substring(16);

                    // Pick up the archive location if it was changed in EyeTV.

                    if (!dvrpath.equals(magaetvpath)) {
                       dvrpath          = magaetvpath;

                       try {
                            // Errors here are ignored, so registration still proceeds when nothing
                            // is mounted at "/dvr" yet.
                            TomcatServerMac.tomcat.unregisterWAR("/dvr");
                        } catch (Exception ex) {
                        }

                        try {
                           // Prefixing "file:" turns the absolute folder path into a URL for
                           // registerWAR. A registration failure is only printed, and dvrpath
                           // keeps the new value.
                           URL dvrurl = new URL("file:" + dvrpath);
                           TomcatServerMac.tomcat.registerWAR("/dvr",dvrurl);
                        } catch (Exception ex) {
                          ex.printStackTrace();
                       }
                    }
                } catch (Exception ex) {
                    try {
                            dvrpath = ConfigLoader.getConfig().getDvrPath();
                    } catch (Exception exn) {
                            dvrpath = "";
                    }
               }
         }
    }


    /**
     * Rebuilds cachedDVR from the archive in dvrpath. With the index file present, one record is
     * read per key of its first recordings dict. Otherwise each subfolder is scanned for a
     * programme file (.eyetvp) and its recording files (.eyetvr). Records are keyed by id, turned
     * into DVR items, filtered to finished recordings and sorted.
     */
    public void processDVRXml() {
        // Cleared first so isSyncDone reports false for the whole pass; the exits below set it
        // back.
        isSyncDone = false;
        try {
           File dvrfile = new File(dvrpath);

           // A missing folder, including the empty default path, ends the pass at once with the
           // cache untouched.
           if (dvrfile.exists()) {
              // The folder's timestamp and size are captured before parsing starts.
              long lastmodified = dvrfile.lastModified();
              long lastlength   = dvrfile.length();

              lastModified = lastmodified;
              lastLength   = lastlength;

              // Recording maps keyed by id. A repeated id replaces the earlier map, so each id
              // yields at most one DVR item.
              HashMap masterdvrrecords = new HashMap();

              String noname = "";
              String archivepath = "";

              archivepath = dvrpath;
              try {

                EntityResolver renderer = new EntityResolver() {
                     public InputSource resolveEntity(String publicID, String systemID) {
                          ByteArrayInputStream resolve = new ByteArrayInputStream("".getBytes());

                          return new InputSource(resolve);
                     }
                };

                // The index file name is appended without a separator, so dvrpath must end with
                // one for the file to be found inside the folder.
                eyetvxml = new File(archivepath + "EyeTV Archive.xml");
                if (!eyetvxml.exists())
                {
                    // Folder scan: every subdirectory of the archive folder is treated as one
                    // programme with one or more recording files.
                    File recordedfiles = dvrfile;
                    File[] listoffiles = recordedfiles.listFiles();

                    if (listoffiles.length>0) {
                        int length = listoffiles.length;
                        for (int x=0;x<length;x++) {
                            // Each folder is handled in its own try, so a malformed folder is
                            // reported and skipped while the other folders are still read.
                            try {
                                File f = listoffiles[x];
                                String recordingfolder = f.getName();
                                String eyetvpfile="";
                                String id="";

                                // Plain files at the top level of the archive are ignored.
                                if ((recordingfolder != null) && (f.isDirectory())) {

                                    // Folders whose names start with "f" are skipped.

                                    if (!recordingfolder.substring(0,1).equals("f")) {
                                        // The default programme file name is the folder name plus
                                        // .eyetvp; a matching file found inside the folder below
                                        // replaces it.
                                        eyetvpfile = recordingfolder + ".eyetvp";
                                    } else {
                                        continue;
                                    }

                                    /* Extract the recording name and time stamp from the file*/

                                    ArrayList   recordingfiles = new ArrayList();

                                    File recordingfol = new File(archivepath + "/" + recordingfolder);
                                    File[]     recordingfiless = recordingfol.listFiles();

                                   if (recordingfiless.length>0) {
                                       for (int y=0;y<recordingfiless.length;y++) {
                                           File grftbox = (File) recordingfiless[y];
                                           String ft = grftbox.getName();
                                           // Matching is by substring anywhere in the name, not by
                                           // suffix. With several programme files, the last one
                                           // listed wins, and every name containing .eyetvr is
                                           // kept as a recording.
                                           if (ft.indexOf(".eyetvp") >=0) {
                                               eyetvpfile = ft;
                                           } else if (ft.indexOf(".eyetvr") >=0) {
                                               recordingfiles.add(ft);
                                           }
                                       }
                                   }

                                  // Folder-level fields (description, start, title) shared by all
                                  // recordings in this folder.
                                  HashMap    records = new HashMap();
                                  String     recordedstatus="true";


                                  File eyetvp = new File(archivepath + "/" + recordingfolder + "/" + eyetvpfile);
                                  // Without a programme file, records stays empty, but the
                                  // folder's recordings are still listed below.
                                  if (eyetvp.exists())
                                  {
                                      SAXReader reader = new SAXReader();
                                      reader.setEntityResolver(renderer);

                                      Document doc     = reader.read(eyetvp);
                                      // Only dicts nested inside the top dict are read here.
                                      List     results =  doc.selectNodes("//plist/dict/dict");

                                      Element    element = null;
                                      Iterator iter = results.iterator();
                                      while (iter.hasNext()) {
                                          element = (Element) iter.next();
                                          Iterator eyetviter = element.elementIterator();
                                          while (eyetviter.hasNext()) {
                                              String nodetext = ((Element) eyetviter.next()).getTextTrim();
                                              // Only these three keys are kept; each value is the
                                              // element that follows its key.
                                              if (nodetext.equals("description") || nodetext.equals("start") ||
                                                  nodetext.equals("title")) {
                                                       records.put(nodetext,new String(((Element) eyetviter.next()).getTextTrim()));
                                              }
                                          }
                                      }
                                      noname = (String) records.get("title");
                                      // A missing title is stored as an empty string rather than
                                      // left absent.
                                      records.put("title",   ((noname == null) ? "" : noname));

                                 }

                                 // One record is built per recording file, each merging its own
                                 // data with the folder-level records.
                                 int count = recordingfiles.size();

                                 for (int rcnt=0;rcnt<count;rcnt++) {
                                      boolean isRecordedToday = false;
                                      HashMap masterrecords = new HashMap();
                                      // From here on, recordingfolder holds the recording file's
                                      // name; the folder name comes from f.getName().
                                      recordingfolder = (String) recordingfiles.get(rcnt);

                                      // A recording file is a property list whose top dict holds
                                      // id, actual duration and actual start time.
                                      File eyetvr = new File(archivepath + "/" + f.getName() + "/" + recordingfolder);
                                      if (eyetvr.exists())
                                      {
                                          SAXReader reader = new SAXReader();
                                          reader.setEntityResolver(renderer);

                                          Document doc     = reader.read(eyetvr);
                                          List     results =  doc.selectNodes("//plist/dict");

                                          Element    element = null;
                                          Iterator iter = results.iterator();
                                         while (iter.hasNext()) {
                                             element = (Element) iter.next();
                                             Iterator eyetviter = element.elementIterator();
                                             while (eyetviter.hasNext()) {
                                                 Element  proxyelem = (Element) eyetviter.next();
                                                 if (proxyelem.getTextTrim().equals("id")) {
                                                      id = new String(((Element) eyetviter.next()).getTextTrim());
                                                 } else if (proxyelem.getTextTrim().equals("actual duration")) {
                                                      // Duration is kept as the raw seconds text here and
                                                      // reformatted into words further down.
                                                      masterrecords.put("duration",new String(((Element) eyetviter.next()).getTextTrim()));
                                                 } else if (proxyelem.getTextTrim().equals("actual start time")) {
                                                      String datetaken = new String(((Element) eyetviter.next()).getTextTrim());
                                                      if ((datetaken != null) && !datetaken.equals("")) {

                                                        Calendar cal = new GregorianCalendar();
                                                        // The timestamp is split on '-', 'T', ':' and 'Z'
                                                        // into six numbers: year, month, day, hour, minute
                                                        // and second. Month is 1-based in the text but
                                                        // 0-based in Calendar, hence the minus one. Fewer
                                                        // than six numbers, or a non-numeric one, throws
                                                        // into the folder's catch.
                                                        StringTokenizer st = new StringTokenizer(datetaken,"-T:Z");
                                                        while (st.hasMoreTokens()) {
                                                            cal.set(Calendar.YEAR,Integer.parseInt(st.nextToken()));
                                                            cal.set(Calendar.MONTH,Integer.parseInt(st.nextToken())-1);
                                                            cal.set(Calendar.DATE,Integer.parseInt(st.nextToken()));
                                                            cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(st.nextToken()));
                                                            cal.set(Calendar.MINUTE,Integer.parseInt(st.nextToken()));
                                                            cal.set(Calendar.SECOND,Integer.parseInt(st.nextToken()));
                                                        }

                                                        Calendar currentcalendar  = new GregorianCalendar();
                                                        Calendar currentcalendar1 = Calendar.getInstance();
                                                        Calendar startcalendar    = Calendar.getInstance();

                                                        // Two calendars are built with the same field
                                                        // choice, one from the start time and one from now;
                                                        // when they compare equal, the recording counts as
                                                        // made today.
                                                        startcalendar.set(cal.get(Calendar.YEAR),cal.get(Calendar.WEEK_OF_YEAR),cal.get(Calendar.DATE));
                                                        currentcalendar1.set(currentcalendar.get(Calendar.YEAR),currentcalendar.get(Calendar.WEEK_OF_YEAR),currentcalendar.get(Calendar.DATE));

                                                        if (startcalendar.equals(currentcalendar1)) {
                                                            isRecordedToday = true;
                                                        }

                                                        // The time is stored in UTC.
                                                        // Convert to local time for displaying it.

                                                        Calendar    localcalendar = new GregorianCalendar();

                                                        // The zone's raw offset is added to the parsed
                                                        // instant; for example, an offset of 3600000 ms
                                                        // shows the recording one hour later than stored.
                                                        long loffset = localcalendar.getTimeZone().getRawOffset();
                                                        localcalendar.setTimeInMillis(cal.getTimeInMillis() + loffset);
                                                        String prefix = "Today";

                                                        try {
                                                            // Localised word for today. The message text is
                                                            // turned back into ISO-8859-1 bytes and decoded with
                                                            // the charset named by Encode.Type. Any failure,
                                                            // including an unknown charset name, falls back to
                                                            // the English word.
                                                            prefix=  " " +  new String(TomcatServerMac.getMessage("General.Today").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                                        } catch (Exception ex) {
                                                            prefix = "Today";
                                                         }

                                                        Locale   loc = Locale.ENGLISH;
                                                        // Locales are compared by reference, so only the
                                                        // exact JAPANESE, FRENCH and GERMAN constants are
                                                        // used. Anything else, for example a French locale
                                                        // that carries a country, formats in English.
                                                        Locale   currentlang = ConfigLoader.getConfig().getLocale();

                                                        if (currentlang == Locale.JAPANESE || currentlang == Locale.FRENCH ||
                                                            currentlang == Locale.GERMAN) {
                                                               loc   = currentlang;
                                                        }

                                                        Date date = localcalendar.getTime();
                                                        // Recordings not made today show only the medium
                                                        // date; today's show the localised word plus a short
                                                        // time.
                                                        DateFormat mediumDate  = DateFormat.getDateInstance(DateFormat.MEDIUM,loc);
                                                        DateFormat shortTime  = DateFormat.getTimeInstance(DateFormat.SHORT,loc);
                                                        if (isRecordedToday == false) {

                                                               // For year, month, date, day, time request format

                                                               masterrecords.put("datetime",mediumDate.format(date));
                                                        } else {
                                                               //For today request format

                                                               masterrecords.put("datetime",prefix +  ' ' + shortTime.format(date));
                                                        }
                                                    } else {
                                                        // An empty start time gets an empty datetime entry.
                                                        masterrecords.put("datetime","");
                                                    }
                                                }

                                            }
                                         }

                                        String nodename = "";
                                        String shortname="";
                                        Element elem;

                                        // The episode name is the title key of the recording's
                                        // nested dict, separate from the folder-level title.
                                        results =  doc.selectNodes("//plist/dict/dict");
                                        iter = results.iterator();
                                        while (iter.hasNext()) {
                                                element = (Element) iter.next();
                                                Iterator eyetviter = element.elementIterator();
                                                while (eyetviter.hasNext()) {

                                                elem = (Element) eyetviter.next();
                                                nodename = elem.getTextTrim();
                                                if (nodename.equals("title")) {
                                                    shortname = new String(((Element) eyetviter.next()).getTextTrim());
                                                    masterrecords.put("episode",shortname);
                                                }
                                            }
                                        }
                                     }
                                      // The stream file name is the recording file name with its
                                      // last extension replaced by .mpg; for example,
                                      // 000001.eyetvr becomes 000001.mpg.
                                      String mpeg2tsfile = recordingfolder.substring(0,recordingfolder.lastIndexOf("."));
                                      mpeg2tsfile += ".mpg";

                                      // path is relative to the archive folder, while absolutepath
                                      // joins that folder, the programme folder and the stream
                                      // name.
                                      masterrecords.put("path",f.getName() + "/" + mpeg2tsfile);
                                      masterrecords.put("absolutepath",archivepath + "/" + f.getName() + "/" + mpeg2tsfile);
                                      File streamFile = new File(archivepath + "/" + f.getName() + "/" + mpeg2tsfile);

                                      // A stream written within the last 10000 ms counts as still
                                      // recording. A missing file has lastModified 0 and so counts
                                      // as finished.
                                      recordedstatus = System.currentTimeMillis()-streamFile.lastModified() <=10000 ? "true" : "false";
                                      masterrecords.put("islive",recordedstatus);

                                      String nametext = (String) masterrecords.get("episode");
                                      // The episode is stored with its separator so it can be
                                      // appended straight to the title; for example, "Pilot"
                                      // becomes " - Pilot", and a missing or empty name gives an
                                      // empty string.
                                      masterrecords.put("episode", nametext != null && !nametext.equals("") ? " - " + nametext : "");

                                      // English defaults, each with a leading space, used whenever
                                      // the matching message lookup below fails.
                                      String    durationlabel = " seconds";
                                      String    singulardurationlabel = " minute";
                                      String    pluraldurationlabel   = " minutes";
                                      String    singulardurationhourlabel = " hour";
                                      String    plurahours              = " hours";
                                      String    singulardurationsecondlabel = " second";

                                      try {

                                        // Each label is replaced by its localised message,
                                        // re-decoded the same way as the today word and given a
                                        // leading space.
                                        singulardurationsecondlabel = " " + new String(TomcatServerMac.getMessage("General.Second").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                      } catch (Exception ex) {
                                        singulardurationsecondlabel =  " second";
                                      }

                                      try {
                                        durationlabel = " " + new String(TomcatServerMac.getMessage("General.Seconds").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                      } catch (Exception ex) {
                                        durationlabel =  " seconds";
                                      }

                                      try {
                                        singulardurationlabel = " " + new String(TomcatServerMac.getMessage("General.Minute").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                      } catch (Exception ex) {
                                         singulardurationlabel = " minute";
                                      }

                                      try {
                                        pluraldurationlabel = " " + new String(TomcatServerMac.getMessage("General.Minutes").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                      } catch (Exception ex) {
                                        pluraldurationlabel = " minutes";
                                      }

                                      try {
                                        singulardurationhourlabel = " " +  new String(TomcatServerMac.getMessage("General.Hour").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                      } catch (Exception ex) {
                                        singulardurationhourlabel =  " hour";
                                      }

                                      try {
                                           plurahours = " " + new String(TomcatServerMac.getMessage("General.Hours").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                      } catch (Exception ex) {
                                           plurahours =  " hours";
                                       }

                                      String  durationins = (String) masterrecords.get("duration");
                                      // The stored seconds text is parsed as a double and
                                      // truncated, so 3725.6 becomes 3725. A missing or
                                      // non-numeric duration throws, and the folder's catch skips
                                      // its remaining recordings.
                                      int inttime = new Double(durationins).intValue();

                                      /* If duration is less than 60, it should be in seconds.
                                         Or else, if is more than 3600 seconds, it should be in hours (with/without minutes)
                                         Otherwise, it should be in minute(s)

                                          */
                                      if (inttime < 60) {
                                             // Under a minute, the plural label is used above 1
                                             // and the singular otherwise; for example, 45 gives
                                             // "45 seconds" and 1 gives "1 second".
                                             durationins = new StringBuffer(Integer.toString(inttime)).append(
                                                      inttime > 1    ? durationlabel : singulardurationsecondlabel).toString();
                                      } else if (inttime < 3600) {
                                          // 60 to 119 seconds always read as one minute. 120 to
                                          // 3599 use whole minutes rounded down, so 150 gives "2
                                          // minutes".
                                          if (inttime < 120) durationins = new StringBuffer("1").append(
                                              singulardurationlabel).toString();
                                          else {
                                              int minutes_part = (inttime/60);
                                              durationins = new StringBuffer(Integer.toString(minutes_part)).append(
                                                      pluraldurationlabel).toString();
                                          }
                                      } else {
                                          //Hours with more than 60 minutes
                                          int hours = inttime/3600;
                                          int minutes_part = 0;

                                          // Minutes are the remainder after whole hours, rounded
                                          // down, so 3725 gives 1 hour and 2 minutes. An exact
                                          // hour leaves 0, and then no minute part is shown.
                                          if (inttime%3600 !=0) {
                                              int positive_minutes = (inttime-(hours*3600));
                                              minutes_part =  positive_minutes/60;
                                          }

                                          if (inttime < 7200)  {
                                               // Between one and two hours, the hour label is
                                               // singular. The minute part is added only when
                                               // non-zero, with the singular label for exactly 1,
                                               // so 3700 gives "1 hour 1 minute".
                                               durationins = new StringBuffer("1").append(singulardurationhourlabel).append(minutes_part > 0 ? " " + Integer.toString(minutes_part) +

                                                       (minutes_part == 1 ? singulardurationlabel : pluraldurationlabel) : "").toString();

                                                       // If item is more than 2 hours, then plura hours should be displayed instead.
                                           } else {
                                               // Two hours or more use the plural hour label; for
                                               // example, 9000 gives "2 hours 30 minutes" and 7200
                                               // gives "2 hours".
                                               durationins = new StringBuffer(Integer.toString(hours)).append(plurahours).append(minutes_part > 0 ? " " + Integer.toString(minutes_part) +
                                                       (minutes_part == 1 ? singulardurationlabel : pluraldurationlabel) : "").toString();
                                           }

                                     }
                                      // The numeric text is overwritten with the formatted words,
                                      // so later code never sees raw seconds.
                                      masterrecords.put("duration",durationins);

                                      masterrecords.put("id",id);           /* Index of the EyeTVp / EyeTVR items*/
                                      // The folder-level description, start and title are added to
                                      // each recording of the folder; their keys do not clash with
                                      // the ones set above.
                                      masterrecords.putAll(records);
                                       /* Store the records into the  master record Set */
                                       masterdvrrecords.put(id,masterrecords);
                                 }
                               }
                           } catch (Exception ex) {
                              // A failure in this folder drops its remaining recordings, but not
                              // the records already stored.
                              ex.printStackTrace();
                           }
                        }
                    }
                } else {
                   // Index branch: the whole archive is described by this one file, and no folder
                   // is scanned.
                   SAXReader reader = new SAXReader();
                   reader.setEntityResolver(renderer);

                   Document doc     = reader.read(eyetvxml);
                   // Selects dicts nested in the top dict; only the first is used below, as the
                   // table of recordings.
                   List     results =  doc.selectNodes("//plist/dict/dict");

                   Element    element = null;
                   String     key;
                   String     nodename = "";

                   Iterator iter = results.iterator();

                   // An index without such a dict produces no records, and the cache below is then
                   // cleared to empty.
                   if (iter.hasNext()) {
                    // Walk the <key>/<dict> pairs of the first recordings dictionary.
                    Iterator keyiter = ((Element) iter.next()).elementIterator();
                    while (keyiter.hasNext()) {
                       element = (Element) keyiter.next();
                       nodename = element.getName();

                       // Each key names one recording and is followed by that recording's dict;
                       // the key becomes the record's id.
                       if ("key".equals(nodename)) {
                           key = element.getTextTrim();
                           element  = (Element) keyiter.next();
                           // Found key <TOP DICT> <key> <DICT>
                           Iterator eyetviter = element.elementIterator();

                            HashMap recordsset = new HashMap();
                            // The status is stored only when a Currently Recording key is present;
                            // otherwise the DVR item gets an empty islive value.
                            String     recordedstatus = "true";

                            // Reset for each recording dict, so one recording's today test does
                            // not carry over to the next.
                            boolean   isRecordedToday = false;

                            // Inside a recording dict, each recognised key's value is the element
                            // right after it.
                            while (eyetviter.hasNext()) {
                               Element proxyelem = (Element) eyetviter.next();
                               if (proxyelem.getTextTrim().equals("Display Title")) {
                                    proxyelem = (Element) eyetviter.next();
                                    recordsset.put("title",new String(proxyelem.getTextTrim()));
                               } else if (proxyelem.getTextTrim().equals("Description")) {
                                    proxyelem = (Element) eyetviter.next();
                                    recordsset.put("description",new String(proxyelem.getTextTrim()));
                               } else if (proxyelem.getTextTrim().equals("Duration")) {
                                    proxyelem = (Element) eyetviter.next();
                                    recordsset.put("duration",new String(proxyelem.getTextTrim()));
                               } else if (proxyelem.getTextTrim().equals("Relative Path")) {
                                    proxyelem = (Element) eyetviter.next();
                                    // Replace the file extension with .mpg
                                    String relativepath   = new String(proxyelem.getTextTrim());
                                    // The folder part is kept and only the last extension changes;
                                    // for example, a/b.x becomes a/b.mpg.
                                    recordsset.put("path",relativepath.substring(0,relativepath.lastIndexOf(".")) +".mpg");
                               } else if (proxyelem.getTextTrim().equals("Location")) {
                                    proxyelem = (Element) eyetviter.next();
                                    // Strip the URL scheme and replace the file extension with .mpg

                                    String absolutepath   = new String(proxyelem.getTextTrim());
                                    // A fixed-length scheme prefix is cut and the last extension
                                    // replaced. Then everything before the first '/' is dropped,
                                    // leaving an absolute path.
                                    String finalpath      =   absolutepath.substring(7,absolutepath.lastIndexOf(".")) + ".mpg";

                                    String abspath = finalpath.substring(finalpath.indexOf("/"));
                                    try {
                                        // The class's own decode is used; unlike URLDecoder, it
                                        // leaves '+' as a plus sign. A decode failure keeps the
                                        // still-encoded path.
                                        abspath = decode(abspath,"UTF-8");
                                    } catch (Exception ex) {
                                    }
                                    recordsset.put("absolutepath", abspath);
                               }  else if (proxyelem.getTextTrim().equals("Currently Recording")) {
                                    proxyelem = (Element) eyetviter.next();
                                    // The value is a boolean element such as <true/>, so its
                                    // element name, not its text, gives "true" or "false".
                                    recordedstatus = new String(proxyelem.getName());
                                    recordsset.put("islive",recordedstatus);
                               }  else if (proxyelem.getTextTrim().equals("Date Recorded")) {
                                    proxyelem = (Element) eyetviter.next();
                                    String datetaken = new String(proxyelem.getTextTrim());
                                    if ((datetaken != null) && !datetaken.equals("")) {

                                        // Same timestamp parsing, today test and local formatting
                                        // as in the folder scan, stored here in recordsset.
                                        Calendar cal = new GregorianCalendar();
                                        StringTokenizer st = new StringTokenizer(datetaken,"-T:Z");
                                        while (st.hasMoreTokens()) {
                                            cal.set(Calendar.YEAR,Integer.parseInt(st.nextToken()));
                                            cal.set(Calendar.MONTH,Integer.parseInt(st.nextToken())-1);
                                            cal.set(Calendar.DATE,Integer.parseInt(st.nextToken()));
                                            cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(st.nextToken()));
                                            cal.set(Calendar.MINUTE,Integer.parseInt(st.nextToken()));
                                            cal.set(Calendar.SECOND,Integer.parseInt(st.nextToken()));
                                        }

                                        Calendar currentcalendar  = new GregorianCalendar();
                                        Calendar currentcalendar1 = Calendar.getInstance();
                                        Calendar startcalendar   =  Calendar.getInstance();

                                        startcalendar.set(cal.get(Calendar.YEAR),cal.get(Calendar.WEEK_OF_YEAR),cal.get(Calendar.DATE));
                                        currentcalendar1.set(currentcalendar.get(Calendar.YEAR),currentcalendar.get(Calendar.WEEK_OF_YEAR),currentcalendar.get(Calendar.DATE));

                                        if (startcalendar.equals(currentcalendar1)) {
                                            isRecordedToday = true;
                                        }

                                        // The time is stored in UTC.
                                        // Convert to local time for displaying it.

                                        Calendar    localcalendar = new GregorianCalendar();

                                        long loffset = localcalendar.getTimeZone().getRawOffset();
                                        localcalendar.setTimeInMillis(cal.getTimeInMillis() + loffset);
                                        String prefix = "Today";

                                        try {
                                            prefix=  " " +  new String(TomcatServerMac.getMessage("General.Today").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                        } catch (Exception ex) {
                                            prefix = "Today";
                                        }

                                        Locale   loc = Locale.ENGLISH;
                                        Locale   currentlang = ConfigLoader.getConfig().getLocale();

                                        if (currentlang == Locale.JAPANESE || currentlang == Locale.FRENCH ||
                                            currentlang == Locale.GERMAN) {
                                            loc   = currentlang;
                                        }

                                        Date date = localcalendar.getTime();
                                        DateFormat mediumDate  = DateFormat.getDateInstance(DateFormat.MEDIUM,loc);
                                        DateFormat shortTime  = DateFormat.getTimeInstance(DateFormat.SHORT,loc);
                                        if (isRecordedToday == false) {

                                            // For year, month, date, day, time request format

                                            recordsset.put("datetime",mediumDate.format(date));
                                        } else {
                                            //For today request format

                                            recordsset.put("datetime",prefix +  ' ' + shortTime.format(date));
                                        }
                                    } else {
                                        recordsset.put("datetime","");
                                    }
                                }
                            }

                                // The labels and duration formatting mirror the folder scan; here
                                // the input is the Duration value from the index.
                                String    durationlabel = " seconds";
                                String    singulardurationlabel = " minute";
                                String    pluraldurationlabel   = " minutes";
                                String    singulardurationhourlabel = " hour";
                                String    plurahours = " hours";
                                String    singulardurationsecondlabel = " second";

                                try {

                                  singulardurationsecondlabel  = " " + new String(TomcatServerMac.getMessage("General.Second").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                } catch (Exception ex) {
                                  singulardurationsecondlabel =  " second";
                                }

                                try {
                                  durationlabel = " " + new String(TomcatServerMac.getMessage("General.Seconds").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                } catch (Exception ex) {
                                  durationlabel =  " seconds";
                                }

                                try {
                                  singulardurationlabel  = " " + new String(TomcatServerMac.getMessage("General.Minute").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                } catch (Exception ex) {
                                  singulardurationlabel =  " minute";
                                }

                                try {
                                  pluraldurationlabel = " " + new String(TomcatServerMac.getMessage("General.Minutes").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                } catch (Exception ex) {
                                  pluraldurationlabel = " minutes";
                                }

                                try {
                                  singulardurationhourlabel = " " +  new String(TomcatServerMac.getMessage("General.Hour").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                } catch (Exception ex) {
                                  singulardurationhourlabel =  " hour";
                                }

                                try {
                                  plurahours = " " + new String(TomcatServerMac.getMessage("General.Hours").getBytes("iso-8859-1"),TomcatServerMac.getMessage("Encode.Type"));
                                } catch (Exception ex) {
                                  plurahours =  " hours";
                                }

                                String  durationins = (String) recordsset.get("duration");
                                // A recording dict without Duration makes this throw. The outer
                                // catch then abandons the whole index, leaving the previous cache
                                // in place.
                                int inttime = new Double(durationins).intValue();

                                /* If duration is less than 60, it should be in seconds.
                                   Or else, if is more than 3600 seconds, it should be in hours (with/without minutes)
                                   Otherwise, it should be in minute(s)

                                    */
                                if (inttime < 60) {
                                       durationins = new StringBuffer(Integer.toString(inttime)).append(
                                                inttime > 1    ? durationlabel : singulardurationsecondlabel).toString();
                                } else if (inttime < 3600) {
                                    if (inttime < 120) durationins = new StringBuffer("1").append(
                                        singulardurationlabel).toString();
                                    else {
                                        int minutes_part = (inttime/60);
                                        durationins = new StringBuffer(Integer.toString(minutes_part)).append(
                                                pluraldurationlabel).toString();
                                    }
                                } else {
                                    //Hours with more than 60 minutes
                                    int hours = inttime/3600;
                                    int minutes_part = 0;

                                    if (inttime%3600 !=0) {
                                        int positive_minutes = (inttime-(hours*3600));
                                        minutes_part =  positive_minutes/60;
                                    }

                                    if (inttime < 7200)  {
                                         durationins = new StringBuffer("1").append(singulardurationhourlabel).append(minutes_part > 0 ? " " + Integer.toString(minutes_part) +

                                                 (minutes_part == 1 ? singulardurationlabel : pluraldurationlabel) : "").toString();

                                           // If item is more than 2 hours, then plura hours should be displayed instead.
                                     } else {
                                         durationins = new StringBuffer(Integer.toString(hours)).append(plurahours).append(minutes_part > 0 ? " " + Integer.toString(minutes_part) +
                                                 (minutes_part == 1 ? singulardurationlabel : pluraldurationlabel) : "").toString();
                                     }

                               }
                                recordsset.put("duration",durationins);

                                recordsset.put("id",key);           /* Index of the EyeTVp / EyeTVR items*/
                                // Stored under the index key, which also becomes the DVR item's
                                // id.
                                masterdvrrecords.put(key,recordsset);
                            }
                        }
                    }
                }
                // The cache is emptied only after all records were gathered, so an exception
                // earlier in the pass leaves the previous list intact.
                if (masterdvrrecords != null) {
                     cachedDVR.clear();
                     // Build the cached DVR list from the collected records.
                     Iterator masterIter = masterdvrrecords.values().iterator();
                     while (masterIter.hasNext()) {
                        HashMap     record  = (HashMap) masterIter.next();
                        String duration     = (String) record.get("duration");
                        String mp2tspath         = (String) record.get("path");
                        String mp2tsabspath      = (String) record.get("absolutepath");
                        // Create DVR item
                        HashMap  dvritem = new HashMap();
                        dvritem.put("id",(String) record.get("id"));
                        // The display title is the title plus the episode suffix. Index records
                        // have no episode, so only their title appears.
                        dvritem.put("title",new StringBuffer().append((String) record.get("title")).append(
                                    record.get("episode") == null ? "" : (String) record.get("episode")).toString());
                        dvritem.put("duration",   duration == null ? "" : duration);
                        // datetime is passed as is and may be null when the record had no start
                        // time key.
                        dvritem.put("datetime",   record.get("datetime"));
                        dvritem.put("path",       ((mp2tspath == null) ? "" : mp2tspath));
                        dvritem.put("absolutepath",((mp2tsabspath == null) ? "" : mp2tsabspath));
                        // The extension is taken from the last '.' of the absolute path, which
                        // ends in .mpg for every record built above that has one.
                        dvritem.put("extension",   mp2tsabspath == null ? "" : mp2tsabspath.substring(mp2tsabspath.lastIndexOf(".")));
                        dvritem.put("description", record.containsKey("description") ? (String) record.get("description") : "");
                        dvritem.put("islive", record.containsKey("islive") ? (String) record.get("islive") : "");
                        // Recordings still in progress (islive "true") are left out; a "false" or
                        // empty status is kept.
                        if (!"true".equals((String) dvritem.get("islive"))) {
                           cachedDVR.add(new DVR(dvritem));
                        }
                     }

                    // Now sort the items.
                    Collections.sort(cachedDVR, new DVRComparator());
                }
              } catch (Exception ex) {
                  // Errors abandon the pass after printing the trace; the isSyncDone assignments
                  // below still run.
                  ex.printStackTrace();
              }

              // Marks the pass done whether records were built or the inner try failed.
              isSyncDone = true;

              isSyncDone = true;
           }
           else {
              // A missing archive folder still ends the pass as done, with the cache unchanged.
              isSyncDone = true;
           }
        } catch (Exception ex) {
            // Also covers exceptions outside the inner try, so such a failure does not leave
            // isSyncDone false.
            isSyncDone = true;
            ex.printStackTrace();
        }
    }


    /**
     * Reads the preferences file as a binary property list through the Cocoa Java bridge and
     * returns its "archive path" value, which the callers then percent-decode. Returns null when
     * the file cannot be read or does not hold a dictionary.
     */
    public String getBPlistArchivePath() {
        String path = null;
        // Autorelease pool around the Cocoa calls. It is popped after the try, so objects created
        // here are released whether or not reading failed.
        int pool = NSAutoreleasePool.push();

        try {
            URL url = NSPathUtilities.URLWithPath(NSPathUtilities.stringByExpandingTildeInPath(eyetvplistpath));
            // 0: immutable property list, 200: binary plist format
            Object obj = NSPropertyListSerialization.propertyListFromData((NSData)new NSData(url),
                                                                          0,
                                                                          new int[] { 200 },
                                                                          new String[1]);

            if( obj instanceof NSDictionary ) {
                // A missing key leaves null, and a non-string value throws into the catch, which
                // also leaves null.
                path = (String)((NSDictionary) obj).objectForKey("archive path");
            } else {
                System.out.println("Error reading binary Preference file");
            }
         } catch (Exception ioe) {
           System.out.println("Error!!");
           ioe.printStackTrace();
        }

        NSAutoreleasePool.pop(pool);

        return path;
    }

    /**
     * False from the start of a processDVRXml pass until it returns, and also before the first
     * pass.
     */
    public boolean isSyncDone() {
        return isSyncDone;  
    }              

    /**
     * Returns the cached list itself, not a copy, so its contents change with the next
     * processDVRXml pass.
     */
    public List getDVRs() {
        return cachedDVR;
    }

    /**
     * Linear search of the cache for the first item whose getId() equals itemid. Returns null when
     * none matches, for example for a recording that was still live at the last pass.
     */
    public DVR getDVR(String itemid) {
        DVR dvrtl = null;

        int size = cachedDVR.size();
        for (int x=0;x<size;x++) {
            dvrtl=  (DVR) cachedDVR.get(x);
            if (dvrtl.getId().equals(itemid)) return dvrtl;
        }
        return null;
    }

    /**
     * Percent-decoder used for Location paths. Runs of %XX escapes are collected into one byte
     * array and decoded together with enc, so multi-byte characters survive. Every other
     * character, '+' included, is copied unchanged.
     */
    public static String decode(String s, String enc) throws UnsupportedEncodingException {

        boolean needToChange = false;
        StringBuffer sb = new StringBuffer();
        int numChars = s.length();
        int i = 0;

        // An empty charset name is rejected before any work.
        if (enc.length() == 0) {
            throw new UnsupportedEncodingException ("URLDecoder: empty string enc parameter");
        }

        char c;
        byte[] bytes = null;
        while (i < numChars) {
            c = s.charAt(i);
            switch (c) {
                case '%':

                try {

                    // Upper bound on the escapes left, since each takes three characters; for
                    // example, 9 remaining characters allow at most 3 bytes.
                    int numBytes = (numChars - i) / 3;
                    int pos = 0;

                    bytes = new byte[numBytes];

                    // Consumes consecutive escapes only; for example, "%41%42x" collects two bytes
                    // and stops at x.
                    while ( ((i+2) < numChars) && (c=='%')) {
                        bytes[pos++] =
                            (byte) Integer.parseInt(s.substring(i+1,i+3), 16);
                        i+= 3;
                            if(i < numChars)
                                c = s.charAt(i);
                        }

                        // A '%' with fewer than two characters after it, such as a trailing "%4",
                        // stops the loop above and is rejected here.
                        if ((i < numChars) && (c=='%'))
                            throw new IllegalArgumentException(
                                    "URLDecoder: Incomplete trailing escape  pattern");

                        // The collected bytes are decoded in one go with enc, so "a%20b" gives "a
                        // b". An unknown enc throws UnsupportedEncodingException to the caller.
                        sb.append(new String(bytes, 0, pos, enc));
                        needToChange = true;

                } catch (NumberFormatException e) {
                        // Non-hex digits in an escape, such as "%zz", are reported as
                        // IllegalArgumentException instead of NumberFormatException.
                        throw new IllegalArgumentException(
                                "URLDecoder: Illegal hex characters in escape  pattern - "
                                + e.getMessage());
                    }
                    break;

            default:
                sb.append(c);
                i++;
            break;
            }
        }
       // Input without any escape is returned as the same string object.
       return (needToChange? sb.toString() : s);
    }

}
