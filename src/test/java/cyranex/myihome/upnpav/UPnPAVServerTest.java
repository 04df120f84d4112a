/*
 * Checks UPnP AV discovery and browsing against TestMediaServer, then checks that the music, video
 * and photo libraries list the found server as a folder. A single class setup does the shared work
 * for both tests. It points SSDP at the test server's loopback port, enables UPnP AV in the
 * preferences, starts the UPnPAVServer singleton and waits for the first search answer. Teardown
 * stops both servers.
 */
package cyranex.myihome.upnpav;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicServer;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.config.ConfigTest;
import cyranex.myihome.util.MessageResourcesFactory;
import cyranex.photo.PhotoCategory;
import cyranex.photo.PhotoServer;
import cyranex.video.VideoCategory;
import cyranex.video.VideoServer;

public class UPnPAVServerTest {
	static TestMediaServer media;
	static UPnPAVServer upnpav;

	@BeforeClass
	public static void discover() throws Exception {
		media = new TestMediaServer();
		// These are set before the singleton is obtained and started, so whatever reads them at
		// that point sees the test server's address and port.
		System.setProperty("upnp.ssdp.address", "127.0.0.1");
		System.setProperty("upnp.ssdp.port", String.valueOf(media.ssdpPort()));
		ConfigTest.writePreferences("<EnableUPnPAV>true</EnableUPnPAV>");
		upnpav = UPnPAVServer.getInstance();
		// called after the server's own listener has handled the answer (its Browse of the root)
		final CountDownLatch answered = new CountDownLatch(1);
		upnpav.addSearchResponseListener(new SearchResponseListener() {
			public void deviceSearchResponseReceived(SSDPPacket packet) {
				// The latch only bounds the wait: await returns after 10 seconds even with no
				// answer, and the tests then fail on their own assertions.
				answered.countDown();
			}
		});
		upnpav.start();
		answered.await(10, TimeUnit.SECONDS);
	}

	@AfterClass
	public static void stop() {
		upnpav.stop();
		media.stop();
	}

	/**
	 * Takes category titles from MediaCategory elements and media titles from everything else; an
	 * element that is neither throws ClassCastException.
	 */
	static List titles(List list) {
		ArrayList titles = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object o = iter.next();
			titles.add(o instanceof MediaCategory ? ((MediaCategory) o).getTitle() : ((Media) o).getTitle());
		}
		return titles;
	}

	/**
	 * Returns the first category with that title, or null.
	 */
	static MediaCategory category(List categories, String title) {
		for (Iterator iter = categories.iterator(); iter.hasNext();) {
			MediaCategory c = (MediaCategory) iter.next();
			if (c.getTitle().equals(title))
				return c;
		}
		return null;
	}

	@Test
	public void mediaServerIsFoundAndBrowsed() throws Exception {
		List servers = upnpav.getMediaServers();
		// Exactly one server is expected, matching the test server's single answer.
		assertEquals(1, servers.size());
		MediaServer server = (MediaServer) servers.get(0);
		assertEquals("Test Media", server.getName());
		// The ID is the device's UDN without its "uuid:" prefix.
		assertEquals("test-media", server.getID());
		assertSame(server, upnpav.getMediaServer("test-media"));
		List categories = server.getMediaCategories();
		assertTrue(titles(categories).containsAll(java.util.Arrays.asList(new String[] { "Music", "Video", "Pictures" })));

		MediaCategory music = category(categories, "Music");
		assertEquals(java.util.Arrays.asList(new String[] { "Albums" }), titles(music.getMediaCategories()));
		List medias = music.getMedias();
		assertEquals(java.util.Arrays.asList(new String[] { "song.mp3", "locked.wma" }), titles(medias));
		Media song = (Media) medias.get(0);
		assertEquals("music", song.getType());
		assertEquals(media.url("/media/song.mp3"), song.getURL());
		// The item with a protection attribute gets "#wmdrm_nd" after its URL, while the
		// unprotected one keeps the URL unchanged.
		assertEquals(media.url("/media/locked.wma") + "#wmdrm_nd", ((Media) medias.get(1)).getURL());
		// Fetching the URL reaches TestMediaServer's /media/ path, which answers "bytes of" plus
		// the name.
		InputStream in = new URL(song.getURL()).openStream();
		assertEquals("bytes of song.mp3", new String(in.readAllBytes()));
		in.close();
	}

	@Test
	public void librariesListTheMediaServer() throws Exception {
		// Message resources are built for the configured locale before any library is set up.
		MessageResourcesFactory.createResources(ConfigLoader.getConfig().getLocale());
		MusicServer musics = MusicServer.getInstance();
		musics.setSupportExtensionXML(ConfigLoader.getConfig().getAudioExtPath());
		musics.setup();
		MusicCategory musicCat = null;
		for (Iterator iter = musics.getSortedMusicCategories().iterator(); iter.hasNext();) {
			MusicCategory c = (MusicCategory) iter.next();
			// Keeps the last UPnP AV folder in the sorted list; if none is found, getTitle below
			// throws NullPointerException.
			if (c.isUPnPAVFolder())
				musicCat = c;
		}
		assertEquals("Test Media", musicCat.getTitle());
		assertEquals(media.url("/media/song.mp3"), ((Music) musicCat.getMusics().get(0)).getPath());

		VideoServer videos = VideoServer.getInstance();
		videos.setup();
		// For videos the UPnP AV folder must sort first, while for photos it may appear anywhere
		// in the list.
		VideoCategory videoCat = (VideoCategory) videos.getSortedVideoCategories().get(0);
		assertTrue(videoCat.isUPnPAVFolder());
		assertEquals("Test Media", videoCat.getTitle());

		PhotoServer photos = PhotoServer.getInstance();
		photos.setup();
		boolean found = false;
		for (Iterator iter = photos.getSortedPhotoCategories().iterator(); iter.hasNext();) {
			PhotoCategory c = (PhotoCategory) iter.next();
			found |= c.isUPnPAVFolder() && "Test Media".equals(c.getTitle());
		}
		assertTrue(found);
	}
}
