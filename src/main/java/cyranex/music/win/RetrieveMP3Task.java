/*
 * Walks the configured audio folder tree on a background thread and fills caller-owned maps with
 * categories for folders, resolved Windows shortcuts and playlists, and with music entries for
 * files. run() first calls visitAllDirsAndFiles, which recurses and hands playlists to
 * parsePlayList and files to createMusic. It then snapshots the music ids, optionally reads ID3
 * tags through parseMusicInfo to group music into artist, album and genre maps, and finally drops
 * music and categories whose files are gone. Callers poll initTaskFinish, which turns true once
 * the walk ends, and taskFinish, which turns true once the whole run ends.
 */
package cyranex.music.win;

import de.ueberdosis.mp3info.ExtendedID3Tag;
import de.ueberdosis.mp3info.ID3Reader;
import de.ueberdosis.mp3info.id3v2.ID3V2Frame;
import de.ueberdosis.mp3info.id3v2.ID3V2Tag;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.jimmc.jshortcut.JShellLink;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.Artist;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicFilter;
import cyranex.music.MusicServer;
import cyranex.music.mp3.ID3;
import cyranex.music.mp3.ID3Tag;
import cyranex.music.mp3.ID3v2;
import cyranex.music.playlist.PlaylistReader;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.util.MessageResourcesFactory;

/**
 * This class retrieves MP3 information and add them
 * to the containers.
 * 
 */
public class RetrieveMP3Task extends Thread {

	private static Log log = LogFactory.getLog(RetrieveMP3Task.class);

	/**
	 * Replaces the '+' that URLEncoder produces for a space, so "Live 2" becomes "Live+2" and then
	 * "Live%202" in category and music paths.
	 */
	private static final String PLUS = "%20";

	/**
	 * One link object serves every .lnk met during a walk; its folder and name are set again
	 * before each load.
	 */
	private JShellLink link;

	// store the list of all the unique key for the music
	// for the ease of traversing the map
	private ArrayList musicIDList = new ArrayList(1000);

	/**
	 * Maps the generated music id to its Music object.
	 */
	private Map musicHsmp;

	/**
	 * Maps a music's nameid (the absolute path of the file, or of the .lnk that reached it) to its
	 * music id; createMusic uses it to spot files already known.
	 */
	private Map musicIDHsmp;

	/**
	 * Keyed by the full category path such as "music/Rock/Live%202"; rescans reuse the category
	 * found under the same key.
	 */
	private HashMap musicCatHsmp;

	/**
	 * Artist, album and genre maps are keyed by URL-encoded names, or by "--" for the shared
	 * Others group.
	 */
	private HashMap artistHsmp;

	private HashMap albumHsmp;

	private HashMap genreHsmp;

	// category Others
	private String othersStr = "Others"; // i18n

	/**
	 * Both flags start true, so a task that has not run yet reports itself finished; run() sets
	 * them false first.
	 */
	private boolean taskFinish = true;

	private boolean initTaskFinish = true;

	/**
	 * Used as the listFiles filter during the walk, and to test shortcut targets, which never pass
	 * through listFiles.
	 */
	private MusicFilter mFilter;

	private MusicServerWin mserver;

	/**
	 * Create a mp3 task
	 * 
	 * @param mserver
	 *            the music server
	 * @param musicHsmp
	 *            assoc_array id=key ; music object
	 * @param musicIDHsmp
	 *            assoc_array path ; music id
	 * @param musicCatHsmp
	 *            assoc_array categorypath ; musiccat object
	 * @param albumHsmp
	 *            assoc_array ; album object
	 * @param artistHsmp
	 *            assoc_array ; artist object
	 * @param genreHsmp
	 *            assoc_array ; genre object
	 * @param mFilter
	 *            the music filter
	 */
	public RetrieveMP3Task(MusicServerWin mserver, Map musicHsmp,
			Map musicIDHsmp, HashMap musicCatHsmp, HashMap albumHsmp,
			HashMap artistHsmp, HashMap genreHsmp, MusicFilter mFilter) {
		// The caller's maps are stored by reference, so every change the task makes shows up in
		// them directly.
		this.link = new JShellLink();
		this.mserver = mserver;
		this.musicHsmp = musicHsmp;
		this.musicIDHsmp = musicIDHsmp;
		this.musicCatHsmp = musicCatHsmp;
		this.albumHsmp = albumHsmp;
		this.artistHsmp = artistHsmp;
		this.genreHsmp = genreHsmp;
		this.mFilter = mFilter;
	}

	/**
	 * Check if the initialization of the task is finished
	 * 
	 * @return boolean
	 */
	public boolean isInitTaskFinish() {
		return initTaskFinish;
	}

	/**
	 * Check if the task is finished
	 * 
	 * @return boolean
	 */
	public boolean isTaskFinish() {
		return taskFinish;
	}

	/**
	 * Initialize the data
	 */
	public void runInit() {
		// Only the folder walk runs here; no tags are read and nothing is cleaned up.
		initTaskFinish = false;

		try {
			visitAllDirsAndFiles(new File(ConfigLoader.getConfig()
					.getAudioPath()), mserver.mainmusiccat, "music", false);
		} catch (Exception e) {
			// error performing the task
		}

		// Reached even when the walk fails, because the catch above swallows the exception.
		initTaskFinish = true;
	}

	/**
	 * Implement the method in Thread
	 */
	public void run() {
		long startTime = System.currentTimeMillis();
		taskFinish = false;
		initTaskFinish = false;

		try {
			// The Others label is read as ISO-8859-1 bytes and decoded with the charset named by
			// "Encode.Type"; on failure it stays "Others". It must be set before the walk, because
			// createMusic copies it into every new music's default names.
			othersStr = new String(new String(MessageResourcesFactory
					.getMessageResources().getMessage("Title.Others")
					.getBytes("iso-8859-1"), MessageResourcesFactory
					.getMessageResources().getMessage("Encode.Type")));
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("[run()]", ex);
			}
		}

		try {
			// The walk starts at the root category with the prefix "music", so nested categories
			// get names like "music/Rock/Live".
			visitAllDirsAndFiles(new File(ConfigLoader.getConfig()
					.getAudioPath()), mserver.mainmusiccat, "music", false);
			long initEndTime = System.currentTimeMillis();

			if (log.isInfoEnabled()) {
				log.info("[run()] init elapse time = "
						+ (initEndTime - startTime));
			}

			// Set before tag parsing, so callers can browse the tree while ID3 data is still being
			// read.
			initTaskFinish = true;
			// The ids are copied into a list so the loops below go by index instead of over the
			// live key set.
			retrieveMusicID();

			// With tag scanning off, music keeps the defaults from createMusic and this task adds
			// nothing to the artist, album or genre maps.
			if (ConfigLoader.getConfig().isScanSongInfo() == true) {

				int size = musicIDList.size();

				for (int i = 0; i < size; i++) {
					parseMusicInfo((Music) musicHsmp.get(musicIDList.get(i)));
				}
			}

			long idEndTime = System.currentTimeMillis();

			if (log.isInfoEnabled()) {
				log.info("[run()] ID3 elapse time = "
						+ (idEndTime - initEndTime));
			}

			// check if the file still exists
			ArrayList<String> removeMusicIDs = new ArrayList<String>();
			ArrayList<String> removeMusicNameIDs = new ArrayList<String>();
			Music music;
			File file;

			// A music is dropped when its file is gone, or, for a shortcut entry (non-empty
			// shortcut path and not from a playlist), when its .lnk file is gone; playlist tracks
			// are judged only by their own file.
			int musicCount = musicIDList.size();

			for (int k = 0; k < musicCount; k++) {
				music = (Music) musicHsmp.get(musicIDList.get(k));
				file = new File(music.getAbsolutePath());

				// The two lists grow together, so index k pairs a music id with its nameid for
				// removal from both maps.
				if (!file.exists()) {
					removeMusicIDs.add(music.getId());
					removeMusicNameIDs.add((String) music.get("nameid"));
				} else {
					if (music.getShortcutPath().length() > 0
							&& !music.isPlaylistMusic()) {
						file = new File(music.getShortcutPath());

						if (!file.exists()) {
							removeMusicIDs.add(music.getId());
							removeMusicNameIDs.add((String) music.get("nameid"));
						}
					}
				}
			}

			int removeMusicCount = removeMusicIDs.size();

			for (int k = 0; k < removeMusicCount; k++) {
				// Both maps lose the entry, keeping the nameid-to-id and id-to-music pairing
				// intact.
				musicHsmp.remove(removeMusicIDs.get(k));
				musicIDHsmp.remove(removeMusicNameIDs.get(k));
			}

			// check if music category still exists
			ArrayList<String> removeMusicCategoryIDs = new ArrayList<String>();
			// Names are collected first because removing from the HashMap while iterating its
			// values would throw ConcurrentModificationException. Removal relies on getName()
			// matching the key under which the category was stored.
			for (Iterator itr = musicCatHsmp.values().iterator(); itr.hasNext();) {
				MusicCategory category = (MusicCategory) itr.next();
				file = new File(category.getAbsolutePath());
				if (!file.exists()) {
					removeMusicCategoryIDs.add(category.getName());
				}
			}

			int removeMusicCatgoryCount = removeMusicCategoryIDs.size();

			for (int k = 0; k < removeMusicCatgoryCount; k++) {
				musicCatHsmp.remove(removeMusicCategoryIDs.get(k));
			}

			long cleanEndTime = System.currentTimeMillis();

			if (log.isInfoEnabled()) {
				log.info("[run()] Clean elapse time = "
						+ (cleanEndTime - idEndTime));
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("[run()]", ex);
			}
		}

		// Set after the catch, so the flag turns true even when a step above threw.
		taskFinish = true;
		long endTime = System.currentTimeMillis();
		
		if( log.isErrorEnabled() ){
			log.error("[run()] overall elapse time = " + (endTime - startTime));
		}
	}

	/**
	 * Retrieve the musci id
	 * 
	 */
	private void retrieveMusicID() {
		// On any exception while copying, the method calls itself again; the list is cleared
		// first, so each attempt starts from empty and it keeps retrying until a copy finishes.
		musicIDList.clear();

		try {
			for (Iterator itr = musicHsmp.keySet().iterator(); itr.hasNext();) {
				musicIDList.add(itr.next());
			}
		} catch (Exception ex) {
			retrieveMusicID();
		}
	}

	public void updateMusicCategory(MusicCategoryWin category) {
		// not used
	}

	/**
	 * Process all files and directories under dir
	 * 
	 * @param dir
	 * @param parent
	 *            parent category
	 * @param parentCategoryPath
	 * @param isShortcut
	 */
	private void visitAllDirsAndFiles(File dir, MusicCategoryWin parent,
			String parentCategoryPath, boolean isShortcut) {
		// Anything that is not a directory is ignored.
		if (dir.isDirectory()) {
			String name;
			String utf_8_encoded_name;
			String fullCategoryPath;

			// listFiles returns null on an I/O error; the loop below treats that as an empty
			// folder.
			File[] subDirs = dir.listFiles(mFilter);

			for (File subDir : (subDirs == null) ? new File[0] : subDirs) {
				// create music category for the sub directory
				if (subDir.isDirectory() && !subDir.isHidden()) {
					name = subDir.getName();
					utf_8_encoded_name = name;

					// Only the URL-encoded form goes into category paths; if encoding fails, the
					// raw folder name is used instead.
					try {
						utf_8_encoded_name = URLEncoder.encode(
								utf_8_encoded_name, "UTF-8");

						StringBuffer sb = new StringBuffer(
								utf_8_encoded_name.length());

						for (int i = 0, l = utf_8_encoded_name.length(); i < l; i++) {
							if (utf_8_encoded_name.charAt(i) == '+') {
								sb.append(PLUS); // not write plus,must write
													// %20
							} else {
								sb.append(utf_8_encoded_name.charAt(i));
							}
						}

						utf_8_encoded_name = sb.toString();
					} catch (Exception ex) {
						// do nothing
					}

					// create the MusicCategory
					fullCategoryPath = parentCategoryPath + "/"
							+ utf_8_encoded_name;

					// A new folder gets a category and its subtree is walked. A known one is
					// re-added to its parent and walked again, so files added since the last scan
					// are picked up.
					if (!musicCatHsmp.containsKey(fullCategoryPath)) {
						HashMap props = new HashMap();
						props.put("name", fullCategoryPath);
						props.put("title", name);
						props.put("absolutepath", subDir.getAbsolutePath());
						props.put("isplaylist", "false");
						props.put("iswatchfolder", "false");
						props.put("isshortcut", String.valueOf(isShortcut));

						// Direct children of the root category record an empty parent name.
						if (mserver.mainmusiccat.getName().equals(
								parent.getName())) {
							props.put("parentcategory", "");
						} else {
							props.put("parentcategory", parent.getName());
						}

						MusicCategoryWin cat = new MusicCategoryWin(
								fullCategoryPath, mFilter, props, parent,
								mserver, musicHsmp, musicIDHsmp);
						parent.addMusicCategory(cat);
						musicCatHsmp.put(fullCategoryPath, cat);

						// isShortcut is passed down, so everything below a folder reached through
						// a shortcut is marked as a shortcut.
						visitAllDirsAndFiles(subDir, cat, fullCategoryPath,
								isShortcut);
					} else {
						MusicCategoryWin cat = (MusicCategoryWin) musicCatHsmp
								.get(fullCategoryPath);
						parent.addMusicCategory(cat);
						visitAllDirsAndFiles(subDir, cat, fullCategoryPath,
								isShortcut);
					}
				} else {
					if (subDir.isFile() && !subDir.isHidden()) {
						// we reached a file ; add it as a shortcut, playlist
						// or music to the MusicCategory

						String lcfilename = subDir.getAbsolutePath()
								.toLowerCase();

						if (lcfilename.endsWith(".lnk")) {// shortcut file

							try {
								// resolve the shortcut target
								String tmpStr = subDir.getName();
								// Strips the ".lnk" suffix, found case-insensitively, so
								// "Jazz.LNK" gives "Jazz"; the folder and this base name identify
								// the link to load.
								String filename = tmpStr.substring(0, tmpStr
										.toLowerCase().lastIndexOf(".lnk"));
								link.setFolder(subDir.getParent());
								link.setName(filename);
								link.load();

								File tmpFile = new File(link.getPath());

								// A shortcut to a folder becomes a category named after the
								// shortcut but pointing at the target's absolute path; its subtree
								// is walked with isShortcut true.
								if (tmpFile.isDirectory() && !tmpFile.isHidden()) {
									// insert directory to tree
									utf_8_encoded_name = filename;
									try {
										utf_8_encoded_name = URLEncoder.encode(
												utf_8_encoded_name, "UTF-8");

										StringBuffer sb = new StringBuffer(
												utf_8_encoded_name.length());

										for (int m = 0, l = utf_8_encoded_name
												.length(); m < l; m++) {
											if (utf_8_encoded_name.charAt(m) == '+') {
												sb.append(PLUS);
											} else {
												sb
														.append(utf_8_encoded_name
																.charAt(m));
											}
										}

										utf_8_encoded_name = sb.toString();
									} catch (Exception ex) {
										// do nothing
									}

									fullCategoryPath = parentCategoryPath
											+ "/" + utf_8_encoded_name;

									if (!musicCatHsmp
											.containsKey(fullCategoryPath)) {
										// this is a new music category
										HashMap props = new HashMap();
										props.put("name", fullCategoryPath);
										props.put("title", filename);
										props.put("absolutepath", tmpFile
												.getAbsolutePath());
										props.put("isplaylist", "false");
										props.put("iswatchfolder", "false");
										props.put("isshortcut", "true");

										if (mserver.mainmusiccat.getName()
												.equals(parent.getName())) {
											props.put("parentcategory", "");
										} else {
											props.put("parentcategory", parent
													.getName());
										}

										MusicCategoryWin cat = new MusicCategoryWin(
												fullCategoryPath, mFilter,
												props, parent, mserver,
												musicHsmp, musicIDHsmp);
										parent.addMusicCategory(cat);
										musicCatHsmp.put(fullCategoryPath, cat);

										visitAllDirsAndFiles(tmpFile, cat, fullCategoryPath, true);
									} else {
										// this is an existing category
										MusicCategoryWin cat = (MusicCategoryWin) musicCatHsmp
												.get(fullCategoryPath);
										parent.addMusicCategory(cat);
										visitAllDirsAndFiles(tmpFile, cat, fullCategoryPath, true);
									}
								} else if( tmpFile.isFile() && !tmpFile.isHidden() ){
									// The extension picks the reader type passed to parsePlayList:
									// asx 0, b4s 1, m3u 2, wpl 3. Only the asx test includes the
									// dot.
									if( mFilter.accept(tmpFile) ){
										// the shortcut points to a file ; add it as
										// playlist or music to the MusicCategory

										lcfilename = tmpFile.getAbsolutePath().toLowerCase();

										if (lcfilename.endsWith(".asx")) {
											parsePlayList(tmpFile, parent, parentCategoryPath,
													0);
										} else if (lcfilename.endsWith("wpl")) {
											parsePlayList(tmpFile, parent, parentCategoryPath,
													3);
										} else if (lcfilename.endsWith("m3u")) {
											parsePlayList(tmpFile, parent, parentCategoryPath,
													2);
										} else if (lcfilename.endsWith("b4s")) {
											parsePlayList(tmpFile, parent, parentCategoryPath,
													1);
										} else {
											// The .lnk file is passed as playlistFile with
											// isPlaylistMusic false, so the music's id becomes the
											// .lnk path and its title comes from the shortcut's
											// name.
											createMusic(tmpFile, parent, parentCategoryPath,
													true, false, subDir);
										}
									}

								}
							} catch (Exception ex) {
								// A shortcut that fails to resolve is logged and skipped; the rest
								// of the folder is still walked.
								if (log.isErrorEnabled()) {
									log.error("[visitAllFiles()]", ex);
								}
							}
						} else if (lcfilename.endsWith(".asx")) {
							parsePlayList(subDir, parent, parentCategoryPath,
									0);
						} else if (lcfilename.endsWith("wpl")) {
							parsePlayList(subDir, parent, parentCategoryPath,
									3);
						} else if (lcfilename.endsWith("m3u")) {
							parsePlayList(subDir, parent, parentCategoryPath,
									2);
						} else if (lcfilename.endsWith("b4s")) {
							parsePlayList(subDir, parent, parentCategoryPath,
									1);
						} else {
							// this is a common music
							createMusic(subDir, parent, parentCategoryPath, isShortcut,
									false, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Parse the playlist
	 * 
	 * @param subDir
	 *            the playlist
	 * @param parent
	 *            parent category
	 * @param parentCategoryPath
	 * @param playlistType
	 *            the playlist type
	 */
	private void parsePlayList(File subDir, MusicCategoryWin parent,
			String parentCategoryPath, int playlistType) {
		String name = subDir.getName();
		String filename = name.substring(0, name.lastIndexOf("."));
		String utf_8_encoded_name = filename;

		try {
			// The "is_playlist_" prefix keeps a playlist's category path apart from a folder with
			// the same name; "Party Mix.m3u" becomes "is_playlist_Party%20Mix".
			utf_8_encoded_name = URLEncoder.encode("is_playlist_"
					+ utf_8_encoded_name, "UTF-8");

			StringBuffer sb = new StringBuffer(utf_8_encoded_name.length());

			for (int m = 0, l = utf_8_encoded_name.length(); m < l; m++) {
				if (utf_8_encoded_name.charAt(m) == '+') {
					sb.append(PLUS);
				} else {
					sb.append(utf_8_encoded_name.charAt(m));
				}
			}

			utf_8_encoded_name = sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String fullCategoryPath = parentCategoryPath + "/"
				+ utf_8_encoded_name;

		// this is a new music category
		HashMap props = new HashMap();
		props.put("name", fullCategoryPath);
		props.put("title", filename);
		props.put("absolutepath", subDir.getAbsolutePath());
		props.put("isplaylist", "true");
		props.put("iswatchfolder", "false");
		props.put("isshortcut", "true");

		if (mserver.mainmusiccat.getName().equals(parent.getName())) {
			props.put("parentcategory", "");
		} else {
			props.put("parentcategory", parent.getName());
		}

		MusicCategoryWin playListcat = new MusicCategoryWin(fullCategoryPath,
				mFilter, props, parent, mserver, musicHsmp, musicIDHsmp);
		parent.addMusicCategory(playListcat);
		musicCatHsmp.put(fullCategoryPath, playListcat);

		try {
			// Each listed path becomes playlist music with the playlist file as playlistFile, so
			// its id is the track's own path. parentCategoryPath, not the playlist's own path,
			// prefixes the music path. Any failure stops the remaining tracks, but the category
			// stays.
			PlaylistReader reader = PlaylistReader
					.getInstance(playlistType);
			reader.setFile(subDir);
			reader.read();

			List paths = reader.getMusicsPath();
			String path;

			int pathCount = paths.size();

			for (int k = 0; k < pathCount; k++) {
				path = (String) paths.get(k);
				createMusic(new File(path), playListcat, parentCategoryPath,
						true, true, subDir);
			}
		} catch (Exception ex) {
			// do nothing
		}
	}

	/**
	 * Create the music
	 * 
	 * @param subDir
	 *            the music
	 * @param parent
	 *            the parent category
	 * @param parentCategoryPath
	 *            the category path
	 * @param isShortcut
	 *            is shortcut or not
	 * @param isPlaylistMusic
	 *            is music from playlist or not
	 * @param playlistFile
	 *            the playlist or shortcut file
	 */
	private void createMusic(File subDir, MusicCategoryWin parent,
			String parentCategoryPath, boolean isShortcut,
			boolean isPlaylistMusic, File playlistFile) {
		// Missing or hidden files, such as stale playlist entries, are skipped without a trace.
		if (subDir.isFile() && !subDir.isHidden()) {
			// Plain files and playlist tracks use their own path as id, and shortcut music uses
			// the .lnk path, so a file reached both directly and by a shortcut yields two entries.
			String id = (playlistFile == null) ? subDir.getAbsolutePath()
					: (isPlaylistMusic ? subDir.getAbsolutePath()
							: playlistFile.getAbsolutePath());

			// A known id reuses the existing object and only adds it to this parent category.
			if (!musicIDHsmp.containsKey(id)) {// doesn't contain music.ID
				MusicWin music;
				String name = subDir.getName();
				String mID;

				// build the encoded music path
				mID = "";
				try {
					// For example "01 Intro.mp3" under "music/Rock" gives
					// "music/Rock/01%20Intro.mp3". If encoding fails, mID stays empty.
					mID = URLEncoder.encode(subDir.getName(), "UTF-8");

					StringBuffer sb = new StringBuffer(mID.length());

					for (int i = 0, l = mID.length(); i < l; i++) {
						if (mID.charAt(i) == '+') {
							sb.append(PLUS);
						} else {
							sb.append(mID.charAt(i));
						}
					}

					mID = sb.toString();
				} catch (Exception ex) {
					if (log.isErrorEnabled()) {
						log.error("[createMusic()]", ex);
					}
				}

				if (!parentCategoryPath.equals("")) {// with parentcategory
					mID = parentCategoryPath + "/" + mID;
				}

				// it is not in the musiccategory
				// create new music object into the music category
				int lastDot = name.lastIndexOf('.');
				String extension = name.substring(lastDot + 1);
				String title = name;

				if (lastDot > 0) {
					title = name.substring(0, lastDot);
				}

				// For shortcuts the title comes from the .lnk name, also dropping the target's
				// extension when repeated: "Song.mp3.lnk" gives "Song.mp3" and then "Song", while
				// "Song.lnk" gives "Song".
				if (playlistFile != null && !isPlaylistMusic) {
					name = playlistFile.getName();
					title = name.substring(0, name.lastIndexOf("."));
					int lastDot1 = title.lastIndexOf('.');
					String extension1 = title.substring(lastDot1 + 1);

					if (extension.equals(extension1)) {
						// ?.mp3.lnk
						title = title.substring(0, lastDot1);
					}
				}

				String musicID = MusicServer.getMusicID();

				// create the music
				HashMap props = new HashMap();
				props.put("name", musicID);
				props.put("nameid", id);
				props.put("title", title);
				props.put("path", mID);
				props.put("absolutepath", subDir.getAbsolutePath());
				props.put("shortcutpath", (playlistFile == null) ? ""
						: playlistFile.getAbsolutePath());
				props.put("isshortcut", String.valueOf(isShortcut));
				props.put("isplaylistmusic", String.valueOf(isPlaylistMusic));
				props.put("extension", extension);
				// "-1" marks music whose tags were never read, so parseMusicInfo parses it on its
				// first pass.
				props.put("lastmodified", "-1");
				// populate music info
				String artistID = "--";
				String albumID = "--";
				String genreID = "--";
				props.put("albumname", othersStr);
				props.put("albumid", albumID);
				props.put("artist", artistID);
				props.put("artistName", othersStr);
				props.put("year", "");
				props.put("genre", othersStr);
				props.put("genreid", String.valueOf(genreID));
				music = new MusicWin(props, mserver);

				parent.addMusic(music);
				// Both maps are updated together; the cleanup in run() depends on this pairing.
				musicIDHsmp.put(id, musicID);
				musicHsmp.put(musicID, music);
			} else {// contain music.ID ;
				Music music = (Music) musicHsmp.get(musicIDHsmp.get(id));
				parent.addMusic(music); // readd into music category
			}
		}
	}

	/**
	 * Parse the music info
	 * 
	 * @param music
	 *            the music
	 */
	private void parseMusicInfo(Music music) {
		File file = new File(music.getAbsolutePath());

		// Parsing runs only for an existing file whose stored modified time is -1 or differs.
		// Unchanged files are skipped and are not added to the artist, genre or album maps again.
		if (file.exists() && (music.getLastmodified() == -1L || music
				.getLastmodified() != file.lastModified())) {
			// The time is recorded before parsing, so a file whose parse fails is not retried
			// until it changes.
			music.set("lastmodified", String.valueOf(file.lastModified()));

			String artistID = "--";
			String genreID = "--";
			String albumID = "--";
			String album = "";
			String artist = "";
			String genre = "";
			int state = 0;
			RandomAccessFile rAF = null;

			// Only mp3 files that are direct files or playlist tracks are opened. For shortcut
			// music the state stays 0 and the defaults below apply.
			if (music.getExtension().equalsIgnoreCase("mp3")
					&& (!music.isShortcut() || music.isPlaylistMusic())) {
				try {
					rAF = new RandomAccessFile(music.getAbsolutePath(), "r");
					state = checkTag(rAF);
				} catch (Exception ex) {
					if (log.isErrorEnabled()) {
						log.error("[parseMusicInfo()]", ex);
					}
				} finally {
					try {
						// The file is closed here only when no tag was found; otherwise it stays
						// open for the reads below.
						if (state == 0 && rAF != null) {
							rAF.close();
						}
					} catch (Exception e) {
						if (log.isErrorEnabled()) {
							log.error("[parseMusicInfo()]", e);
						}
					}
				}
			}

			if (state != 0) {
				// read id3 tag
				try {
					ID3V2Frame v2Frame;
					Vector frames;
					// The v2 tag is fetched through the static ID3Reader.getV2Tag() after this
					// read of the same file.
					ExtendedID3Tag id3Tag = ID3Reader.readExtendedTag(rAF);
					ID3V2Tag v2Tag = ID3Reader.getV2Tag();
					String yearVal = "";

					// Bit 2 marks an ID3v2 tag; genre is reset so only a TCON frame can set it.
					if ((state & 2) != 0) {
						if (log.isDebugEnabled()) {
							log.debug("Tag version 2.");
						}

						genreID = "--";
						genre = othersStr;

						if (v2Tag != null) {
							frames = v2Tag.getFrames();

							for (Iterator itr = frames.iterator(); itr
									.hasNext();) {
								v2Frame = (ID3V2Frame) itr.next();

								// TOPE and TPE1 both set the artist, so whichever comes later in
								// frame order wins. Frame bytes are decoded with the platform
								// default charset.
								if ("TALB".equals(v2Frame.getFrameID())) {
									album = new String(v2Frame.getData())
											.trim();
								} else if ("TOPE".equals(v2Frame.getFrameID())) {
									// original artists
									artist = new String(v2Frame.getData())
											.trim();
								} else if ("TPE1".equals(v2Frame.getFrameID())) {
									// performers
									artist = new String(v2Frame.getData())
											.trim();
								}
								
								else if ("TCON".equals(v2Frame.getFrameID())) {
									String data = new String(v2Frame.getData())
											.trim();

									try {
										// "(xx)"
										if (data.length() != 0
												&& data.charAt(0) == '(') {
											int genresNo = Integer
													.parseInt(data.substring(1,
															data.indexOf(')')));
											genre = ID3Tag.GENRES[genresNo];
											genreID = genresNo + "";
										} else {
											// real value or number
											int genresNo = -1;

											// A non-numeric value is matched case-insensitively
											// against GENRES. Unmatched text becomes its own id,
											// URL-encoded with '+' for spaces: "Chill Wave" gives
											// the id "Chill+Wave".
											try {
												genresNo = Integer
														.parseInt(data);
											} catch (Exception ex) {
												// data is a string
											}

											if (genresNo == -1) {
												// is string
												for (int i = 0; i < ID3Tag.GENRES.length; i++) {
													if (ID3Tag.GENRES[i]
															.equalsIgnoreCase(data)) {
														genresNo = i;
														break;
													}
												}

												if (genresNo == -1) {
													// not match the genres
													if (data.length() != 0) {
														genreID = URLEncoder
																.encode(
																		data,
																		"UTF-8");
														genre = data;
													} else {
														// empty string
														genreID = "--";
														genre = othersStr;
													}
												} else {
													// match the genres
													genreID = genresNo + "";
													genre = ID3Tag.GENRES[genresNo];
												}
											} else {
												// is number
												if (genresNo == 12
														|| genresNo < 0
														|| genresNo > 147) {
													genresNo = -1;
												}

												if (genresNo != -1) {
													genreID = genresNo + "";
													genre = ID3Tag.GENRES[genresNo];
												} else {
													if (data.length() != 0) {
														genreID = URLEncoder
																.encode(
																		data,
																		"UTF-8");
														genre = data;
													} else {
														// empty string
														genreID = "--";
														genre = othersStr;
													}
												}
											}
										}
									} catch (Exception ex) {
										genreID = "--";
										genre = othersStr;
									}
								}
							}
						}
					}

					// Bit 1 marks an ID3v1 tag. It is read again at the position ID3 reports, and
					// it fills only the album, artist and genre that v2 left unset. The file is
					// closed in the finally block.
					if ((state & 1) != 0) {
						if (log.isDebugEnabled()) {
							log.debug("Tag version 1.");
						}

						if (id3Tag != null) {
							try {
								ID3Tag tag = ID3.readTag(rAF.getChannel(),
										ID3.checkTagPosition(rAF.getChannel()));

								if ("".equals(album)) {
									album = (tag.getAlbum() == null) ? ""
											: tag.getAlbum().trim();
								}

								if ("".equals(artist)) {
									artist = (tag.getArtist() == null) ? ""
											: tag.getArtist().trim();
								}

								if (genreID.equals("--")) {
									int genresNO = (int) tag.getGenreNo();
									genre = tag.getGenre();

									// The v1 genre 12 is shown as Others but keeps the id "12"
									// until the genre normalization below.
									if (genresNO == 12) {
										// Others
										genre = othersStr;
									}

									genreID = genresNO + "";
								}
							} catch (Exception exx) {
								log.debug("aa", exx);
							} finally {
								if (rAF != null) {
									rAF.close();
								}
							}
						}
					}

					// Bitrate and duration come from the extended tag, and are empty when it is
					// null.
					if (id3Tag == null) {
						music.set("bitrate", "");
						music.set("duration", "");
					} else {
						music.set("bitrate", id3Tag.getBitrateS());
						music.set("duration", formatDuration(id3Tag
								.getRuntime()));
					}

					// refine id
					String albumName = album.trim();
					String artistName = artist.trim();
					String genreName = genre.trim();

					// An empty artist, or one equal to the Others label, keeps the id "--".
					// Otherwise the id is the URL-encoded name, and the name is re-decoded from
					// platform-default bytes using "Encode.Type".
					if (artistName.length() == 0
							|| artistName.equalsIgnoreCase(othersStr)) {
						artistName = othersStr;
					} else {
						artistID = URLEncoder.encode(artistName, "UTF-8");
						try {
							artistName = new String(artistName.getBytes(),
									MessageResourcesFactory.getMessageResources()
											.getMessage("Encode.Type"));
						} catch (Exception ex) {
							// ignore
						}
					}

					// Albums follow the same rule as artists: an empty or Others name keeps "--",
					// and any other name gets a URL-encoded id.
					if (albumName == null || albumName.equals("")
							|| albumName.equalsIgnoreCase(othersStr)) {
						albumName = othersStr;
					} else {
						// define name/id here
						albumID = URLEncoder.encode(albumName, "UTF-8");
						try {
							albumName = new String(albumName.getBytes(),
									MessageResourcesFactory.getMessageResources()
											.getMessage("Encode.Type"));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// The ids "--" and "12", and a genre named "others" in any case, all collapse
					// into the single Others genre with id "--".
					if (genreID.equals("--") || genreID.equals("12")
							|| genreName.equalsIgnoreCase("others")) {
						genreID = "--";
						genreName = othersStr;
					}

					music.set("albumname", albumName);
					music.set("albumid", albumID);
					music.set("artist", artistID);
					music.set("artistName", artistName);
					// The year is written as the empty string.
					music.set("year", yearVal);
					music.set("genre", genreName);
					music.set("genreid", String.valueOf(genreID));
					// The first music with an id creates its group object and later ones are added
					// to it. Albums are keyed by album id alone, so same-named albums by different
					// artists share one Album.
					if (artistHsmp.get(artistID) == null) {
						Artist artistObj = new ArtistWin(artistID, artistName,
								mserver);
						artistObj.addMusic(music);
						artistHsmp.put(artistID, artistObj);
					} else {
						((Artist) artistHsmp.get(artistID)).addMusic(music);
					}
					if (genreHsmp.get(genreID) == null) {
						Genre genreObj = new GenreWin(genreID, genreName,
								mserver);
						genreObj.addMusic(music);
						genreHsmp.put(genreID, genreObj);
					} else {
						((Genre) genreHsmp.get(genreID)).addMusic(music);
					}

					if (albumHsmp.get(albumID) == null) {
						Album albumObj = new AlbumWin(albumID, albumName,
								mserver);
						albumObj.addMusic(music);
						albumHsmp.put(albumID, albumObj);
					} else {
						((Album) albumHsmp.get(albumID)).addMusic(music);
					}

					// The file may already be closed by the v1 branch; closing a RandomAccessFile
					// twice has no effect.
					rAF.close();
					rAF = null;
				} catch (Exception e) {
					// On failure the file is closed and the music keeps whatever fields were set
					// so far; it may join no group.
					try {
						if (rAF != null) {
							rAF.close();
							rAF = null;
						}
					} catch (Exception ioe) {
						// do nothing
					}

					e.printStackTrace();
				}
			} else {
				// don't have id3 tag
				// use default information
				if (artistHsmp.get(artistID) == null) {
					// Untagged music goes into one shared Others artist, genre and album, all
					// keyed "--".
					Artist artistObj = new ArtistWin(artistID, othersStr,
							mserver);
					artistObj.addMusic(music);
					artistHsmp.put(artistID, artistObj);
				} else {
					((Artist) artistHsmp.get(artistID)).addMusic(music);
				}

				if (genreHsmp.get(String.valueOf(genreID)) == null) {
					Genre genreObj = new GenreWin(String.valueOf(genreID),
							othersStr, mserver);
					genreObj.addMusic(music);
					genreHsmp.put(String.valueOf(genreID), genreObj);
				} else {
					((Genre) genreHsmp.get(String.valueOf(genreID)))
							.addMusic(music);
				}

				if (albumHsmp.get(albumID) == null) {
					Album albumObj = new AlbumWin(albumID, othersStr, mserver);
					albumObj.addMusic(music);
					albumHsmp.put(albumID, albumObj);
				} else {
					((Album) albumHsmp.get(albumID)).addMusic(music);
				}
			}
		}
	}

	/**
	 * Check which ID3 tag versions the file contains
	 * 
	 * @param inFile
	 *            The file to check
	 * @return bit 1 set for an ID3v1 tag, bit 2 set for an ID3v2 tag, 0 on
	 *         error
	 */
	private int checkTag(RandomAccessFile inFile) {
		int state = 0;
		FileChannel inChannel = null;

		try {
			inChannel = inFile.getChannel();
			// check the ID3v1 for the file first
			long v1 = -1;
			// A non-negative position means the tag was found: ID3 is checked for v1 (bit 1),
			// ID3v2 for v2 (bit 2), so a file with both returns 3.
			v1 = ID3.checkTagPosition(inChannel);

			if (v1 >= 0) {
				state = state | 1;
			}

			long v2 = -1;
			v2 = ID3v2.checkTagPosition(inChannel);

			if (v2 >= 0) {
				state = state | 2;
			}

			return state;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure returns 0, and the caller then treats the file as untagged.
			return 0;
		}
	}

	/**
	 * Format the duration
	 * 
	 * @param seconds
	 *            the duration
	 * @return String
	 */
	private String formatDuration(long seconds) {
		String duration = "00:00:00";
		String hour = "00";
		String min = "00";
		String sec = "00";
		// The cast truncates large longs. For example, 3725 seconds gives minute 62 and second 5.
		int runtime = (int) seconds;
		int minute = runtime / 60;
		int second = runtime % 60;

		if (minute > 0 && minute < 10) {
			min = "0" + minute;
		} else if (minute >= 10 && minute < 60) {
			min = "" + minute;
		} else if (minute >= 60) {
			// Continuing the example, 62 minutes gives uhour 1 and minute 2, so the result is
			// "01:02:05". From 60 hours up the hour field stays "00", so 216000 seconds gives
			// "00:00:00".
			int uhour = minute / 60;
			minute = minute % 60;

			if (uhour > 0 && uhour < 10) {
				hour = "0" + uhour;
			} else if (uhour >= 10 && uhour < 60) {
				hour = uhour + "";
			}

			if (minute > 0 && minute < 10) {
				min = "0" + minute;
			} else if (minute >= 10 && minute < 60) {
				min = "" + minute;
			}
		}

		// Zero, or a negative remainder from a negative input, leaves the seconds at "00".
		if (second > 0 && second < 10) {
			sec = "0" + second;
		} else if (second >= 10 && second < 60) {
			sec = "" + second;
		}

		duration = hour + ":" + min + ":" + sec;
		return duration;
	}

}
