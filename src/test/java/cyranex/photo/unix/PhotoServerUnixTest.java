/*
 * Builds a small photo library under user.home with two JPEGs, a PNG and a text file, then points
 * the preferences at it. It sets up the PhotoServer singleton, which must be the Unix variant,
 * with HSQLDB started to hold the photo ids. Tests read its categories and photos, make thumbnails
 * and exports, and run PhotoConverterTask over every photo. The database is shut down after the
 * class.
 */
package cyranex.photo.unix;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.myihome.config.Config;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.config.ConfigTest;
import cyranex.myihome.hsql.HSQLDB;
import cyranex.myihome.server.unix.PhotoConverterTask;
import cyranex.photo.Photo;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;

public class PhotoServerUnixTest {
	static PhotoServer server;
	static File lib;
	static Config config;

	@BeforeClass
	public static void scan() throws Exception {
		lib = new File(System.getProperty("user.home"), "photo-library");
		// 640x480 is 4:3 and fits a 160x120 thumbnail exactly; tall.png at 300x600 is 1:2.
		image(new File(lib, "beach.jpg"), 640, 480);
		image(new File(lib, "Trip/tall.png"), 300, 600);
		image(new File(lib, "Trip/Anchor.jpg"), 200, 100);
		// The text file sits among the photos and must not be listed as one.
		FileWriter w = new FileWriter(new File(lib, "Trip/readme.txt"));
		w.write("not a photo");
		w.close();
		ConfigTest.writePreferences("<PhotoPath>" + lib + "</PhotoPath>");
		config = ConfigLoader.getConfig();
		// as the server sets them from web.xml
		config.setMaxThumbWidth(160);
		config.setMaxThumbHeight(120);
		// The thumbnail and export folders are made before setup, and
		// converterTaskMakesEveryThumbnail relies on the thumbnail folder existing for listFiles.
		new File(config.getPhotoThumbPath()).mkdirs();
		new File(config.getPhotoExportPath()).mkdirs();
		// the photo ids are kept in HSQLDB, as when the server runs on port 8000
		HSQLDB.start(config.getMyiHomeLibrary());
		server = PhotoServer.getInstance();
		assertTrue(server instanceof PhotoServerUnix);
		server.setPhotoPath(config.getPhotoPath());
		server.setExportPath(config.getPhotoExportPath());
		server.setThumbPath(config.getPhotoThumbPath());
		server.setup();
	}

	@AfterClass
	public static void stop() throws Exception {
		HSQLDB.shutdown();
	}

	static void image(File f, int width, int height) throws Exception {
		f.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(width / 2, height / 2, 0xFF0000);
		// The format follows the name: a name ending in png is written as PNG, any other as JPEG.
		ImageIO.write(image, f.getName().endsWith("png") ? "png" : "jpg", f);
	}

	static List titles(List photos) {
		ArrayList titles = new ArrayList();
		for (Iterator iter = photos.iterator(); iter.hasNext();)
			titles.add(((Photo) iter.next()).getTitle());
		return titles;
	}

	/** The photo's thumbnail file, whether it is made or not. */
	static File thumbnail(Photo photo) {
		// Uses the part after the last '/' of the path that getThumbnailPath(false) returns,
		// looked up in the thumbnail folder.
		String path = photo.getThumbnailPath(false);
		return new File(config.getPhotoThumbPath(), path.substring(path.lastIndexOf('/') + 1));
	}

	@Test
	public void libraryListsFoldersAndPhotosInOrder() {
		List categories = server.getSortedPhotoCategories();
		ArrayList names = new ArrayList();
		for (Iterator iter = categories.iterator(); iter.hasNext();)
			names.add(((PhotoCategory) iter.next()).getTitle());
		assertTrue(names.toString(), names.contains("Trip"));
		// The category id is the library prefix plus the folder name, and its titles drop the file
		// extensions.
		PhotoCategory trip = server.getPhotoCategory("photo/Trip");
		assertEquals(java.util.Arrays.asList(new String[] { "Anchor", "tall" }), titles(trip.getSortedPhotos()));
		assertTrue(titles(server.getPhotos()).containsAll(java.util.Arrays.asList(new String[] { "beach", "tall", "Anchor" })));
		assertFalse(titles(server.getPhotos()).contains("readme"));
	}

	@Test
	public void thumbnailIsMadeInTheBoxOnceAndExportIsSmaller() throws Exception {
		Photo beach = (Photo) titlesToPhotos().get("beach");
		beach.getThumbnailPath();
		File thumb = thumbnail(beach);
		assertTrue(thumb.exists());
		BufferedImage image = ImageIO.read(thumb);
		// 640x480 scaled into 160x120 fits both bounds exactly, with factor 0.25.
		assertEquals(160, image.getWidth());
		assertEquals(120, image.getHeight());
		// Setting the time to 1000 ms and seeing it unchanged after the second call shows an
		// existing thumbnail is not made again.
		thumb.setLastModified(1000);
		beach.getThumbnailPath();
		assertEquals(1000, thumb.lastModified());

		File export = new File(config.getPhotoExportPath(), "beach.jpg");
		server.convertPhoto(beach.getAbsolutePath(), export.getPath());
		image = ImageIO.read(export);
		// bounded by 720x480, the aspect kept
		assertEquals(480, image.getHeight());
		assertEquals(640, image.getWidth());
		File tall = new File(config.getPhotoExportPath(), "tall.jpg");
		// 1440x600 is bounded by width: factor 0.5 gives 720x300.
		image(new File(lib, "big.jpg"), 1440, 600);
		server.convertPhoto(new File(lib, "big.jpg").getPath(), tall.getPath());
		image = ImageIO.read(tall);
		assertEquals(720, image.getWidth());
		assertEquals(300, image.getHeight());
		new File(lib, "big.jpg").delete();
		// a photo that is not a JPEG keeps its aspect too
		server.convertPhoto(new File(lib, "Trip/tall.png").getPath(), tall.getPath());
		image = ImageIO.read(tall);
		assertEquals(240, image.getWidth());
		assertEquals(480, image.getHeight());
	}

	@Test
	public void converterTaskMakesEveryThumbnail() throws Exception {
		File thumbs = new File(config.getPhotoThumbPath());
		// Every thumbnail is removed first, so the task has to make each one again.
		File[] old = thumbs.listFiles();
		for (int i = 0; i < old.length; i++)
			old[i].delete();
		PhotoConverterTask task = new PhotoConverterTask();
		task.run();
		for (Iterator iter = server.getPhotos().iterator(); iter.hasNext();)
			assertTrue(thumbnail((Photo) iter.next()).exists());
	}

	/**
	 * Maps each title to its photo; with duplicate titles, the last one listed wins.
	 */
	static java.util.Map titlesToPhotos() {
		java.util.HashMap map = new java.util.HashMap();
		for (Iterator iter = server.getPhotos().iterator(); iter.hasNext();) {
			Photo p = (Photo) iter.next();
			map.put(p.getTitle(), p);
		}
		return map;
	}
}
