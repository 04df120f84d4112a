/*
 * Builds and refreshes an in-memory music library by walking the configured audio folder on a
 * background thread. Folders become categories, playlist files become playlist categories, and
 * other files become Music entries, all stored in maps that the caller passes in and shares. The
 * walk runs first; then, if song scanning is enabled in the config, each song's ID3 tags are read
 * to fill in album, artist and genre and to group it into those maps. Finally, songs and
 * categories whose files no longer exist are dropped. Two flags let callers poll progress: one is
 * set after the walk, one after the whole run.
 */
package cyranex.music.unix;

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

public class RetrieveMP3Task extends Thread {
	/**
	 * Doubles as the thread body; run() must be started as a thread for the flags below to make
	 * sense to other callers.
	 */
	private static Log log = LogFactory.getLog(RetrieveMP3Task.class);

	/**
	 * URLEncoder turns spaces into '+', and the encoders below swap each '+' for this, so "My
	 * Songs" becomes "My%20Songs". A literal '+' in a name is already "%2B" by then, so it is not
	 * touched.
	 */
	private static final String PLUS = "%20";

	private MusicServerUnix mserver;
	private MusicFilter mFilter;
	/**
	 * Snapshot of the song ids in musicHsmp, rebuilt by retrieveMusicID, so later loops index a
	 * fixed list rather than iterating the shared map.
	 */
	private ArrayList musicIDList = new ArrayList(1000);
	/**
	 * Song id to Music object; filled by createMusic and pruned at the end of run().
	 */
	private Map musicHsmp;
	/**
	 * Path key ("nameid") to song id, used to spot a file already seen so it is reused rather than
	 * given a new id.
	 */
	private Map musicIDHsmp;
	private HashMap musicCatHsmp;
	private HashMap artistHsmp;
	private HashMap albumHsmp;
	private HashMap genreHsmp;
	/**
	 * Title used for unknown album, artist and genre; run() replaces it with the localized text
	 * when message resources load.
	 */
	private String othersStr = "Others"; //default;

	/**
	 * Both flags start true and are set false only while work is in progress, so a task that has
	 * not run yet also reads as finished.
	 */
	private boolean taskFinish = true;
	private boolean initTaskFinish = true;

	public RetrieveMP3Task(MusicServerUnix mserver, Map musicHsmp, Map musicIDHsmp, HashMap musicCatHsmp, HashMap albumHsmp, HashMap artistHsmp, HashMap genreHsmp, MusicFilter mFilter) {
		this.mserver = mserver;
		this.musicHsmp = musicHsmp;
		this.musicIDHsmp = musicIDHsmp;
		this.musicCatHsmp = musicCatHsmp;
		this.albumHsmp = albumHsmp;
		this.artistHsmp = artistHsmp;
		this.genreHsmp = genreHsmp;
		this.mFilter = mFilter;
	}

	public boolean isInitTaskFinish() {
		return this.initTaskFinish;
	}

	public boolean isTaskFinish() {
		return this.taskFinish;
	}

	/**
	 * Rebuilds only the category and song tree, without ID3 parsing or cleanup; any failure during
	 * the walk is ignored and the flag is still set back to true.
	 */
	public void runInit() {
		this.initTaskFinish = false;

		try {
			visitAllDirsAndFiles(new File(ConfigLoader.getConfig().getAudioPath()), mserver.mainmusiccat, "music", false);
		} catch (Exception ex) {
		}

		this.initTaskFinish = true;
	}

	public void run() {
		long overallBTime = System.currentTimeMillis();
		long BTime;
		long prevBTime;
		taskFinish = false;
		initTaskFinish = false;
		try {
			// The resource text is taken as ISO-8859-1 bytes and decoded again in the configured
			// "Encode.Type" charset; if either lookup fails the default "Others" stays.
			othersStr = new String(new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type")));
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[run()]", e);
			}
		}

		try {
			//Retrieve music info.
			visitAllDirsAndFiles(new File(ConfigLoader.getConfig().getAudioPath()), mserver.mainmusiccat, "music", false);
			BTime = System.currentTimeMillis();
			if (log.isInfoEnabled()) {
				log.info("[run()] init elapse time = " + (BTime - overallBTime));
			}
			// Set before tag parsing so callers can use the folder tree while the slower ID3 pass
			// is still running.
			initTaskFinish = true;

			//Parse id3
			retrieveMusicID();
			// When song scanning is off, songs keep the "Others" and "--" defaults set in
			// createMusic and are not added to any artist, genre or album group.
			if (ConfigLoader.getConfig().isScanSongInfo()) {
				for (int i = 0, size = musicIDList.size(); i < size; i++) {
					parseMusicInfo((Music) musicHsmp.get(musicIDList.get(i)));
				}
			}
			
			prevBTime = BTime;
			BTime = System.currentTimeMillis();
			if (log.isInfoEnabled()) {
				log.info("[run()] ID3 elapse time = " + (BTime - prevBTime));
			}
			prevBTime = BTime;

			//clean data
			ArrayList cleanMusicIDList = new ArrayList();
			ArrayList cleanMusicNameIDList = new ArrayList();
			for (int i = 0, size = musicIDList.size(); i < size; i++) {
				Music mObj = (Music) musicHsmp.get(musicIDList.get(i));
				File f = new File(mObj.getAbsolutePath());
				if (!f.exists()) {
					cleanMusicIDList.add(mObj.getId());
					cleanMusicNameIDList.add(mObj.get("nameid"));
				} else if (mObj.getShortcutPath().length() > 0 && !mObj.isPlaylistMusic()) {
					f = new File(mObj.getShortcutPath());
					if (!f.exists()) {
						cleanMusicIDList.add(mObj.getId());
						cleanMusicNameIDList.add(mObj.get("nameid"));
					}
				}
			}
			for (int i = 0, size = cleanMusicIDList.size(); i < size; i++) {
				musicHsmp.remove(cleanMusicIDList.get(i));
				musicIDHsmp.remove(cleanMusicNameIDList.get(i));
			}

			// Category names are collected while iterating the map's values and removed only after
			// the loop, since removing from a HashMap during that iteration would fail.
			ArrayList cleanMusicCatList = new ArrayList();
			for (Iterator it = musicCatHsmp.values().iterator(); it.hasNext();) {
				MusicCategory mcobj = (MusicCategory) it.next();
				File f = new File(mcobj.getAbsolutePath());
				if (!f.exists()) {
					cleanMusicCatList.add(mcobj.getName());
				}
			}
			for (int i = 0, size = cleanMusicCatList.size(); i < size; i++) {
				musicCatHsmp.remove(cleanMusicCatList.get(i));
			}

			BTime = System.currentTimeMillis();
			if (log.isInfoEnabled()) {
				log.info("[run()] Clean elapse time = " + (BTime - prevBTime));
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[run()]", e);
			}
		}

		taskFinish = true;
		BTime = System.currentTimeMillis();
		// The overall time is written at error level, so it appears whenever error logging is on.
		if (log.isErrorEnabled()) {
			log.error("[run()] overall elapse time = " + (BTime - overallBTime));
		}
	}

	/**
	 * If the copy throws, the method calls itself, which clears the list and copies all keys again
	 * from the start.
	 */
	private void retrieveMusicID() {
		musicIDList.clear();

		try {
			for (Iterator it = musicHsmp.keySet().iterator(); it.hasNext();) {
				musicIDList.add(it.next());
			}
		} catch (Exception ex) {
			retrieveMusicID();
		}
	}

	public void updateMusicCategory(MusicCategoryUnix mc) {
	}



	/**
	 * Recurses depth-first through dir, attaching subfolders as categories under parentMc and
	 * files as songs or playlists. A category's key is the parent key plus "/" plus the encoded
	 * folder name, e.g. parent "music" and folder "My Songs" give "music/My%20Songs".
	 */
	private void visitAllDirsAndFiles(File dir, MusicCategoryUnix parentMc, String parentCategoryName, boolean isShortcut) {
		if (dir.isDirectory()) {

			File[] children = dir.listFiles(mFilter);
			// listFiles returns null when the directory cannot be read; that branch is skipped
			// quietly.
			if (children == null) {
				return;
			}

			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory() && !children[i].isHidden()) {
					String origTitle = children[i].getName();
					String title = origTitle;

					try {
						title = URLEncoder.encode(title, "UTF-8");

						StringBuffer strb1 = new StringBuffer(title.length());
						for (int j = 0, sizej = title.length(); j < sizej; j++) {
							if (title.charAt(j) == '+') {
								strb1.append(RetrieveMP3Task.PLUS);
							} else {
								strb1.append(title.charAt(j));
							}
						}
						title = strb1.toString();
					} catch (Exception ex) {
					}

					String categoryName = parentCategoryName + "/" + title;

					MusicCategoryUnix mc;
					// On a rescan the existing category object is reused and attached to the
					// parent again, so its contents and identity survive repeated runs.
					if (!musicCatHsmp.containsKey(categoryName)) {
						HashMap map = new HashMap();
						map.put("name", categoryName);
						map.put("title", origTitle);
						map.put("absolutepath", children[i].getAbsolutePath());
						map.put("isplaylist", "false");
						map.put("iswatchfolder", "false");
						map.put("isshortcut", String.valueOf(isShortcut));
						// Top-level categories get an empty parent name rather than the main
						// category's name.
						map.put("parentcategory", mserver.mainmusiccat.getName().equals(parentMc.getName()) ? "" : parentMc.getName());

						mc = new MusicCategoryUnix(categoryName, mFilter, map, (MusicCategoryUnix) parentMc, mserver, musicHsmp, musicIDHsmp);
						parentMc.addMusicCategory(mc);

						musicCatHsmp.put(categoryName, mc);
						visitAllDirsAndFiles(children[i], mc, categoryName, isShortcut);
					} else {
						mc = (MusicCategoryUnix) musicCatHsmp.get(categoryName);
						parentMc.addMusicCategory((MusicCategoryUnix) mc);
						visitAllDirsAndFiles(children[i], mc, categoryName, isShortcut);
					}
				} else if (children[i].isFile() && !children[i].isHidden()) {
					String tmpp = children[i].getAbsolutePath().toLowerCase();
					// playlist reader types: 0 = asx, 1 = b4s, 2 = m3u, 3 = wpl
					if (tmpp.endsWith(".asx")) {
						parsePlayList(children[i], parentMc, parentCategoryName, 0);
					} else if (tmpp.endsWith("wpl")) {
						parsePlayList(children[i], parentMc, parentCategoryName, 3);
					} else if (tmpp.endsWith("m3u")) {
						parsePlayList(children[i], parentMc, parentCategoryName, 2);
					} else if (tmpp.endsWith("b4s")) {
						parsePlayList(children[i], parentMc, parentCategoryName, 1);
					} else {
						// Any other visible file is offered to createMusic; what counts as a music
						// file is decided by mFilter in listFiles.
						createMusic(children[i], parentMc, parentCategoryName, isShortcut, false, null);
					}
				}
			}
		}
	}

	/**
	 * Each call builds a new playlist category and replaces any entry with the same key in
	 * musicCatHsmp. Then every path the reader returns becomes a song in it.
	 */
	private void parsePlayList(File theFile, MusicCategoryUnix parentMc, String parentCategoryName, int type) {
		HashMap map = null;

		String origTitle = theFile.getName();
		// The extension is cut at the last dot, so "rock.m3u" gives the title "rock".
		origTitle = origTitle.substring(0, origTitle.lastIndexOf("."));

		String title = origTitle;
		try {
			// The prefix keeps a playlist apart from a folder of the same name: "rock.m3u" and
			// folder "rock" under "music" give "music/is_playlist_rock" and "music/rock".
			title = "is_playlist_" + title;
			title = URLEncoder.encode(title, "UTF-8");

			StringBuffer strb1 = new StringBuffer(title.length());
			for (int j = 0, sizej = title.length(); j < sizej; j++) {
				if (title.charAt(j) == '+') {
					strb1.append(RetrieveMP3Task.PLUS);
				} else {
					strb1.append(title.charAt(j));
				}
			}
			title = strb1.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String categoryName = parentCategoryName + "/" + title;
		map = new HashMap();
		map.put("name", categoryName);
		map.put("title", origTitle);
		map.put("absolutepath", theFile.getAbsolutePath());
		map.put("isplaylist", "true");
		map.put("iswatchfolder", "false");
		map.put("isshortcut", "true");
		map.put("parentcategory", mserver.mainmusiccat.getName().equals(parentMc.getName()) ? "" : parentMc.getName());

		MusicCategoryUnix mc = new MusicCategoryUnix(categoryName, mFilter, map, (MusicCategoryUnix) parentMc, mserver, musicHsmp, musicIDHsmp);
		parentMc.addMusicCategory(mc);

		musicCatHsmp.put(categoryName, mc);

		PlaylistReader in = null;
		try {
			in = PlaylistReader.getInstance(type);
			in.setFile(theFile);

			in.read();

			List musicLocations = in.getMusicsPath();
			for (int i = 0, size = musicLocations.size(); i < size; i++) {
				// Entries are filed under the parent's category name, not the playlist's, and
				// keyed by their own path, so a song already found in the folder walk is shared
				// rather than duplicated. A reader failure ends the loop, and entries already
				// added stay.
				createMusic(new File((String) musicLocations.get(i)), mc, parentCategoryName, true, true, theFile);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Adds one song to parentMc, creating a new Music only if its path key has not been seen.
	 * Paths that are not existing visible files, such as dead playlist entries, are skipped.
	 */
	private void createMusic(File theFile, MusicCategoryUnix parentMc, String parentCategoryName, boolean isShortcut, boolean isPlaylistMusic, File shortcutFile) {
		if (theFile.isFile() && !theFile.isHidden()) {
			HashMap map = null;

			String nameID;
			// The key is the file's own path, except for a non-playlist shortcut, where the
			// shortcut's path is used, so two shortcuts to one file stay separate songs.
			if (shortcutFile == null) {
				nameID = theFile.getAbsolutePath();
			} else {
				if (isPlaylistMusic) {
					nameID = theFile.getAbsolutePath();
				} else {
					nameID = shortcutFile.getAbsolutePath();
				}
			}

			if (!musicIDHsmp.containsKey(nameID)) {
				String title = "";

				try {
					title = URLEncoder.encode(theFile.getName(), "UTF-8");

					StringBuffer strb1 = new StringBuffer(title.length());
					for (int j = 0, sizej = title.length(); j < sizej; j++) {
						if (title.charAt(j) == '+') {
							strb1.append(RetrieveMP3Task.PLUS);
						} else {
							strb1.append(title.charAt(j));
						}
					}
					title = strb1.toString();
				} catch (Exception ex) {
					if (log.isErrorEnabled()) {
						log.error("[createMusic()]", ex);
					}
				}

				// The stored path is the category key plus the encoded file name, e.g.
				// "music/My%20Songs/a%20b.mp3".
				if (!parentCategoryName.equals("")) {
					title = parentCategoryName + "/" + title;
				}

				String extension;
				String musicTitle;
				String t = theFile.getName();
				int p = t.lastIndexOf('.');
				// For "song.mp3" the extension is "mp3" and the title "song"; for a name with no
				// dot the whole name serves as both.
				extension = t.substring(p + 1);
				if (p > 0) {
					musicTitle = t.substring(0, p);
				} else {
					musicTitle = t;
				}
				// For a shortcut such as "song.mp3.lnk", the last extension is cut to give
				// "song.mp3"; since "mp3" matches the target's extension, the title becomes
				// "song".
				if (shortcutFile != null && !isPlaylistMusic) {

					String tmpName = shortcutFile.getName();
					tmpName = tmpName.substring(0, tmpName.lastIndexOf("."));

					p = tmpName.lastIndexOf('.');
					String tmpExt = tmpName.substring(p + 1);
					if (extension.equals(tmpExt)) {
						musicTitle = tmpName.substring(0, p);
					} else {
						musicTitle = tmpName;
					}
				}

				String musicID = MusicServer.getMusicID();

				String artistName = "--";
				String genreName = "--";
				String albdumName = "--";

				map = new HashMap();
				map.put("name", musicID);
				map.put("nameid", nameID);
				map.put("title", musicTitle);
				map.put("path", title);
				map.put("absolutepath", theFile.getAbsolutePath());
				map.put("shortcutpath", shortcutFile == null ? "" : shortcutFile.getAbsolutePath());
				map.put("isshortcut", String.valueOf(isShortcut));
				map.put("isplaylistmusic", String.valueOf(isPlaylistMusic));
				map.put("extension", extension);
				// A value of -1 tells parseMusicInfo that the tags have never been read.
				map.put("lastmodified", "-1");
				map.put("albumname", othersStr);
				map.put("albumid", albdumName);
				map.put("artist", artistName);
				map.put("artistName", othersStr);
				map.put("year", "");
				map.put("genre", othersStr);
				map.put("genreid", String.valueOf(genreName));

				Music mobj = new MusicUnix(map, mserver);
				parentMc.addMusic(mobj);

				musicIDHsmp.put(nameID, musicID);
				musicHsmp.put(musicID, mobj);
			} else {
				// A known file gets no new id; the existing Music object is added to this category
				// as well.
				parentMc.addMusic((Music) musicHsmp.get(musicIDHsmp.get(nameID)));
			}
		}
	}

	/**
	 * Reads tags only for existing files not parsed before or changed since, then records the new
	 * timestamp. The result is written into the Music object, and the song is added to its artist,
	 * genre and album groups.
	 */
	private void parseMusicInfo(Music mobj) {
		File theFile = new File(mobj.getAbsolutePath());

		if (theFile.exists() && (mobj.getLastmodified() == -1 || (mobj.getLastmodified() != theFile.lastModified()))) {
			mobj.set("lastmodified", String.valueOf(theFile.lastModified()));

			ExtendedID3Tag id3Ext = null;
			ID3V2Tag v2Tag = null;

			String artistName = "--";
			String genreName = "--";
			String albdumName = "--";
			String albdumTitle = "";
			String artistTitle = "";
			String genreTitle = "";
			String year = "";

			RandomAccessFile ranFile = null;
			int id3 = 0;
			if (mobj.getExtension().equalsIgnoreCase("mp3")) {
				// Only mp3 files that are not shortcuts, or that come from a playlist, are opened;
				// others go to the "--" groups below.
				if (!mobj.isShortcut() || mobj.isPlaylistMusic()) {
					try {
						ranFile = new RandomAccessFile(mobj.getAbsolutePath(), "r");
						id3 = checkTag(ranFile);
					} catch (Exception ex1) {
						if (log.isErrorEnabled()) {
							log.error("[parseMusicInfo()]", ex1);
						}
					} finally {
						try {
							// The file stays open only when a tag was found, because the parsing
							// block below reads from the same handle.
							if (id3 == 0 && ranFile != null) {
								ranFile.close();
								ranFile = null;
							}
						} catch (Exception ex2) {
							if (log.isErrorEnabled()) {
								log.error("[parseMusicInfo()]", ex2);
							}
						}
					}
				}
			}

			if (id3 != 0) {
				try {
					id3Ext = ID3Reader.readExtendedTag(ranFile);
					v2Tag = ID3Reader.getV2Tag();

					//--Start parsing tag
					//		==Tag version 2
					if ((id3 & 2) != 0) {
						if (log.isDebugEnabled()) {
							log.debug("Tag version 2.");
						}
						genreName = "--";
						genreTitle = othersStr;

						if (v2Tag != null) {
							for (ID3V2Frame id3v2FrameObj : (Vector<ID3V2Frame>) v2Tag.getFrames()) {

								if ("TALB".equals(id3v2FrameObj.getFrameID())) {
									// If both TOPE and TPE1 are present, whichever frame comes
									// later in the tag sets the artist.
									albdumTitle = (new String(id3v2FrameObj.getData())).trim();
								} else if ("TOPE".equals(id3v2FrameObj.getFrameID())) {
									artistTitle = (new String(id3v2FrameObj.getData())).trim();
								} else if ("TPE1".equals(id3v2FrameObj.getFrameID())) {
									artistTitle = (new String(id3v2FrameObj.getData())).trim();
								} else if ("TCON".equals(id3v2FrameObj.getFrameID())) {
									String cType = (new String(id3v2FrameObj.getData())).trim();
									try {
										// "(17)" parses to 17, giving title GENRES[17] and id
										// "17"; a missing ")" makes substring throw, and the catch
										// below falls back to Others.
										if (cType.length() != 0 && cType.charAt(0) == '(') {
											int num = Integer.parseInt(cType.substring(1, cType.indexOf(')')));

											genreTitle = ID3Tag.GENRES[num];
											genreName = num + "";
										} else {
											int indx = -1;
											try {
												indx = Integer.parseInt(cType);
											} catch (Exception exww) {
											}
											if (indx == -1) {
												// A plain text genre such as "rock" is matched to
												// the list ignoring case; unmatched text keeps its
												// own spelling as the title and its URL-encoded form
												// as the id.
												for (int wi = 0; wi < ID3Tag.GENRES.length; wi++) {
													if (ID3Tag.GENRES[wi].equalsIgnoreCase(cType)) {
														indx = wi;
														break;
													}
												}
												if (indx != -1) {
													genreName = indx + "";
													genreTitle = ID3Tag.GENRES[indx];
												} else {
													if (cType.length() != 0) {
														genreName = URLEncoder.encode(cType, "UTF-8");
														genreTitle = cType;
													} else {
														genreName = "--";
														genreTitle = othersStr;
													}
												}
											} else { //number
												// A bare number is taken as an index only from 0 to
												// 147 and not 12; otherwise the text itself becomes
												// the genre.
												if (indx == 12 || indx < 0 || indx > 147) {
													indx = -1;
												}
												if (indx != -1) {
													genreName = indx + "";
													genreTitle = ID3Tag.GENRES[indx];
												} else {
													if (cType.length() != 0) {
														genreName = URLEncoder.encode(cType, "UTF-8");
														genreTitle = cType;
													} else {
														genreName = "--";
														genreTitle = othersStr;
													}
												}
											}
										}
									} catch (Exception ec) {
										genreName = "--";
										genreTitle = othersStr;
									}
								}
							}
						}
					}

					//		==Tag version 1
					if ((id3 & 1) != 0) {
						if (log.isDebugEnabled()) {
							log.debug("Tag version 1.");
						}
						if (id3Ext != null) {
							try {
								// Version 1 values fill only the album, artist or genre that the
								// version 2 frames left empty.
								ID3Tag id3Tag = ID3.readTag(ranFile.getChannel(), ID3.checkTagPosition(ranFile.getChannel()));
								if ("".equals(albdumTitle)) {
									albdumTitle = id3Tag.getAlbum() == null ? "" : id3Tag.getAlbum().trim();
								}
								if ("".equals(artistTitle)) {
									artistTitle = id3Tag.getArtist() == null ? "" : id3Tag.getArtist().trim();
								}
								if (genreName.equals("--")) {
									int gnum = id3Tag.getGenreNo();
									genreTitle = id3Tag.getGenre();
									// Genre 12 is shown under the localized Others title, matching
									// the v2 rules above.
									if (gnum == 12) {
										genreTitle = othersStr;
									}
									genreName = gnum + "";
								}
							} catch (Exception ef) {
								log.debug("aa", ef);
							} finally {
								if (ranFile != null) {
									ranFile.close();
								}
							}
						}
					}

					//Finish parsing tag
					if (id3Ext == null) {
						mobj.set("bitrate", "");
						mobj.set("duration", "");
					} else {
						mobj.set("bitrate", id3Ext.getBitrateS());
						mobj.set("duration", formatDuration(id3Ext.getRuntime()));
					}

					albdumTitle = albdumTitle.trim();
					artistTitle = artistTitle.trim();
					genreTitle = genreTitle.trim();

					if (artistTitle.length() != 0) {
						if (!artistTitle.equalsIgnoreCase(othersStr)) {
							// The id is encoded from the text as read; only the display title is
							// then decoded again in the configured charset.
							artistName = URLEncoder.encode(artistTitle, "UTF-8");
							try {
								artistTitle = new String(artistTitle.getBytes(), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
							} catch (Exception e) {
							}
						} else {
							artistTitle = othersStr;
						}
					} else {
						artistTitle = othersStr;
					}

					if (albdumTitle != null && !albdumTitle.equals("")) {
						if (!albdumTitle.equalsIgnoreCase(othersStr)) {
							albdumName = URLEncoder.encode(albdumTitle, "UTF-8");
							try {
								albdumTitle = new String(albdumTitle.getBytes(), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							albdumTitle = othersStr;
						}
					} else {
						albdumTitle = othersStr;
					}

					// Unknown ids, id "12" and any title spelled "others" all go into the one "--"
					// genre, so they share one group.
					if (genreName.equals("--")|| genreName.equals("12") ||genreTitle.equalsIgnoreCase("others")) {
						genreName = "--";
						genreTitle = othersStr;
					}

					mobj.set("albumname", albdumTitle);
					mobj.set("albumid", albdumName);
					mobj.set("artist", artistName);
					mobj.set("artistName", artistTitle);
					mobj.set("year", year);
					mobj.set("genre", genreTitle);
					mobj.set("genreid", String.valueOf(genreName));

					// Groups are keyed by id; the first song with a given id creates the group and
					// sets its title.
					if (artistHsmp.get(artistName) == null) {
						Artist artist = new ArtistUnix(artistName, artistTitle, mserver);
						artist.addMusic(mobj);
						artistHsmp.put(artistName, artist);
					} else {
						((Artist) artistHsmp.get(artistName)).addMusic(mobj);
					}

					if (genreHsmp.get(genreName) == null) {
						Genre gn = new GenreUnix(genreName, genreTitle, mserver);
						gn.addMusic(mobj);
						genreHsmp.put(genreName, gn);
					} else {
						((Genre) genreHsmp.get(genreName)).addMusic(mobj);
					}

					if (albumHsmp.get(albdumName) == null) {
						Album ab = new AlbumUnix(albdumName, albdumTitle, mserver);
						ab.addMusic(mobj);
						albumHsmp.put(albdumName, ab);
					} else {
						((Album) albumHsmp.get(albdumName)).addMusic(mobj);
					}

					ranFile.close();
					ranFile = null;

				} catch (Exception ex) {
					try {
						if (ranFile != null) {
							ranFile.close();
							ranFile = null;
						}
					} catch (Exception exx) {
					}

					ex.printStackTrace();
				}
			} else {
				// Untagged or skipped songs join the "--" artist, genre and album groups, whose
				// title is the Others text.
				if (artistHsmp.get(artistName) == null) {
					Artist artist = new ArtistUnix(artistName, othersStr, mserver);
					artist.addMusic(mobj);
					artistHsmp.put(artistName, artist);
				} else {
					((Artist) artistHsmp.get(artistName)).addMusic(mobj);
				}

				if (genreHsmp.get(genreName) == null) {
					Genre gn = new GenreUnix(genreName, othersStr, mserver);
					gn.addMusic(mobj);
					genreHsmp.put(genreName, gn);
				} else {
					((Genre) genreHsmp.get(genreName)).addMusic(mobj);
				}

				if (albumHsmp.get(albdumName) == null) {
					Album ab = new AlbumUnix(albdumName, othersStr, mserver);
					ab.addMusic(mobj);
					albumHsmp.put(albdumName, ab);
				} else {
					((Album) albumHsmp.get(albdumName)).addMusic(mobj);
				}
			}
		}
	}

	/**
	 * Returns a bitmask: 1 when a version 1 tag position is found, 2 when a version 2 tag is
	 * found, 3 for both, and 0 when neither is found or checking fails.
	 */
	private int checkTag(RandomAccessFile ranFile) {
		long position = -1;
		int rs = 0;
		FileChannel channel = null;
		try {
			channel = ranFile.getChannel();

			if (ID3.checkTagPosition(channel) >= 0) {
				rs |= 1;
			}
			if (ID3v2.checkTagPosition(channel) >= 0) {
				rs |= 2;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			rs = 0;
		}

		return rs;
	}

	/**
	 * Turns seconds into "HH:MM:SS" with two-digit fields; e.g. 3725 gives m=62, s=5, then h=1,
	 * m=2, so "01:02:05", and 125 gives "00:02:05".
	 */
	private String formatDuration(long duration) {
		String result = "00:00:00";
		String hhhh = "00";
		String mmmm = "00";
		String ssss = "00";
		int h, m, s;

		m = (int) duration / 60;
		s = (int) duration % 60;

		// A zero field stays "00" because only positive values replace the defaults.
		if (m > 0 && m < 10) {
			mmmm = "0" + m;
		} else if (m >= 10 && m < 60) {
			mmmm = m + "";
		} else if (m >= 60) {
			h = m / 60;
			m = m % 60;
			if (h > 0 && h < 10) {
				hhhh = "0" + h;
			} else if (h >= 10 && h < 60) {
				hhhh = h + "";
			}
			if (m > 0 && m < 10) {
				mmmm = "0" + m;
			} else if (m >= 10 && m < 60) {
				mmmm = m + "";
			}
		}

		if (s > 0 && s < 10) {
			ssss = "0" + s;
		} else if (s >= 10 && s < 60) {
			ssss = s + "";
		}

		return hhhh + ":" + mmmm + ":" + ssss;
	}
}
