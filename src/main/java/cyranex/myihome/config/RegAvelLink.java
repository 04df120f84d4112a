/*
 * Builds maps from share names to media folder paths for video and music by reading current-user
 * registry values. Each method first copies the entries stored under the settings root's Video or
 * Music subkey and skips any whose path equals the default path setting. While doing so it notes
 * the largest numeric suffix seen. It then appends folders named by other applications' registry
 * keys, creating each missing directory and naming it with a "<extra-wf>" prefix and the next
 * suffix. Registry failures are swallowed, so callers get whatever was collected before the
 * failure.
 */
package cyranex.myihome.config;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Registry-backed configuration that passes the Properties straight to its parent.
 */
public class RegAvelLink extends RegistryConfig {
  public RegAvelLink(Properties properties) {
    super(properties);
  }
  
  /**
   * Keys read from the registry keep their stored names, while entries added here get "<extra-wf>"
   * keys.
   */
  public HashMap getVideoWFPath()
  {
    String defPath = getHKCURegistryKey("VideoPath");
    HashMap hm = new HashMap();
    int count = 0;
    try
    {
      RegistryKey iosinkKey = null;
      iosinkKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT+"\\Video");
      if (iosinkKey.hasValues()) {
        Iterator it = iosinkKey.values();
        while (it.hasNext()) {
          RegistryValue regval = (RegistryValue)it.next();
          String sharename = regval.getName();
          Object data = regval.getData();
          String path = data.toString();
          // An entry that matches the default path stays out of the map but still feeds the suffix
          // count below, so added names cannot clash with it either.
          if (!defPath.equals(path)) {
            hm.put(sharename, path);
          }
          // track the highest numeric suffix so new entries get unique names
          try {
            // Example: names Video_1 and Video_3 leave count at 3, so the next added entry becomes
            // "<extra-wf>Video_4". A name with no numeric tail fails to parse and is ignored.
            int idx = Integer.parseInt(sharename.substring(sharename.lastIndexOf("_") + 1));
            if (idx > count) {
              count = idx;
            }
          } catch (Exception e) {}
        }
      }
    } catch (Exception e) {}
    try {
      String ior = "Software\\I-O DATA DEVICE,INC.\\MediaSink\\Option";
      String ios = "Software\\I-O DATA\\Kilimanjaro\\TvCtl\\Record";
      
      RegistryKey optionKey = null;
      optionKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, ior);
      try {
        if (optionKey.hasValue("MySinkPath")) {
          RegistryValue regval = optionKey.getValue("MySinkPath");
          Object data = regval.getData();
          String basepath = data.toString();
          String path = basepath + File.separator + "My Sink" + File.separator + "Video";
          File f = new File(path);
          if (!f.exists()) {
            f.mkdirs();
          }
          hm.put("<extra-wf>Video_" + ++count, path);
        }
      } catch (Exception e) {
        // fall back to the My Documents folder
        String path = getMyDocPath() + File.separator + "My Sink" + File.separator + "Video";
        File f = new File(path);
        if (!f.exists()) {
          f.mkdirs();
        }
        hm.put("<extra-wf>Video_" + ++count, path);
      }
      
      RegistryKey rootKey = null;
      // The option key is opened outside the inner try, so if opening it throws, this
      // recording-folder lookup is skipped as well.
      rootKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, ios);
      if (rootKey.hasValue("RecordFolder")) {
        RegistryValue recval = rootKey.getValue("RecordFolder");
        Object folder = recval.getData();
        String path = folder.toString();
        
        File f = new File(path);
        if (!f.exists())
        {
          f.mkdirs();
        }
        
        // A drive root such as "D:\" has an empty name, so the whole path becomes the key.
        // Example: "D:\Rec" with count at 4 becomes "<extra-wf>Rec_5".
        String folderName = f.getName();
        if ((folderName == null) || (folderName.length() == 0)) {
          folderName = path;
        }
        hm.put("<extra-wf>" + folderName + "_" + ++count, path);
      }
    } catch (Exception e) {}
    return hm;
  }
  
  /**
   * Works like getVideoWFPath with the audio default and the Music subkey, but adds only the "My
   * Sink" Music folder and has no recording-folder lookup.
   */
  public HashMap getMusicWFPath()
  {
    String defPath = getHKCURegistryKey("AudioPath");
    HashMap hm = new HashMap();
    int count = 0;
    try
    {
      RegistryKey iosinkKey = null;
      iosinkKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, HKCU_ROOT+"\\Music");
      if (iosinkKey.hasValues()) {
        Iterator it = iosinkKey.values();
        while (it.hasNext()) {
          RegistryValue regval = (RegistryValue)it.next();
          String sharename = regval.getName();
          Object data = regval.getData();
          String path = data.toString();
          if (!defPath.equals(path)) {
            hm.put(sharename, path);
          }
          // track the highest numeric suffix so new entries get unique names
          try {
            // Same suffix tracking as for video, so "<extra-wf>Music_" entries are numbered after
            // the highest stored one.
            int idx = Integer.parseInt(sharename.substring(sharename.lastIndexOf("_") + 1));
            if (idx > count) {
              count = idx;
            }
          } catch (Exception e) {}
        }
      }
    } catch (Exception e) {}
    try {
      String ior = "Software\\I-O DATA DEVICE,INC.\\MediaSink\\Option";
      
      RegistryKey optionKey = null;
      optionKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, ior);
      try {
        if (optionKey.hasValue("MySinkPath")) {
          RegistryValue regval = optionKey.getValue("MySinkPath");
          Object data = regval.getData();
          String basepath = data.toString();
          String path = basepath + File.separator + "My Sink" + File.separator + "Music";
          File f = new File(path);
          if (!f.exists()) {
            f.mkdirs();
          }
          hm.put("<extra-wf>Music_" + ++count, path);
        }
      } catch (Exception e) {
        // fall back to the My Documents folder
        String path = getMyDocPath() + File.separator + "My Sink" + File.separator + "Music";
        File f = new File(path);
        if (!f.exists()) {
          f.mkdirs();
        }
        hm.put("<extra-wf>Music_" + ++count, path);
      }
    } catch (Exception e) {}
    return hm;
  }
}
