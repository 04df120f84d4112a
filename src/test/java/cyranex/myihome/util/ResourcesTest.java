/*
 * Checks localized messages, web.xml context parameters, theme loading and the file WatchDog, each
 * through its own static factory or loader. The message checks depend on createResources replacing
 * what getMessageResources returns, so their order matters.
 */
package cyranex.myihome.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

import cyranex.myihome.theme.ThemeLoader;

public class ResourcesTest {

	@Test
	public void messagesFollowTheLocale() {
		assertEquals("Autres", MessageResourcesFactory.createResources(Locale.FRENCH).getMessage("Title.Others"));
		assertEquals("Others", MessageResourcesFactory.createResources(Locale.ENGLISH).getMessage("Title.Others"));
		// getMessageResources gives the resources created last, here the English ones.
		assertEquals("iso-8859-1", MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
		// a language without messages gets the English ones, whatever the machine's locale
		Locale before = Locale.getDefault();
		// With the default set to French, the Japanese fallback must still be English, not the
		// default locale; finally restores the default for later tests.
		Locale.setDefault(Locale.FRENCH);
		try {
			assertEquals("Others", MessageResourcesFactory.createResources(Locale.JAPANESE).getMessage("Title.Others"));
		} finally {
			Locale.setDefault(before);
		}
		// At this point the last resources created are the Japanese fallback, and an unknown key
		// yields null.
		assertNull(MessageResourcesFactory.getMessageResources().getMessage("No.Such.Key"));
	}

	@Test
	public void webXmlContextParams() throws Exception {
		WebXMLFactory.createWebXML("webapps/ROOT/WEB-INF/web.xml", "hitech", "english");
		assertEquals("160", WebXMLFactory.getWebXML().getContextParam("maxthumbwidth"));
		assertEquals("120", WebXMLFactory.getWebXML().getContextParam("maxthumbheight"));
		assertNull(WebXMLFactory.getWebXML().getContextParam("nosuchparam"));
	}

	@Test
	public void themeLoadsFromItsProperties() throws Exception {
		ThemeLoader.load("hitech", Locale.ENGLISH);
		// Masking keeps the low 24 bits, so the alpha in getRGB is ignored.
		assertEquals(0x1E2A3A, ThemeLoader.getTheme().getColor("Theme.BackGround").getRGB() & 0xFFFFFF);
		try {
			ThemeLoader.load("nosuchtheme", Locale.ENGLISH);
			fail("a missing theme loads");
		} catch (Exception e) {
		}
	}

	@Test
	public void watchDogTellsOfAChange() throws Exception {
		File f = File.createTempFile("watched", ".xml");
		final int[] told = new int[1];
		WatchDog dog = new WatchDog(f.getPath());
		// A short delay lets the change below be noticed within the polling window.
		dog.setDelay(20);
		dog.setListener(new WatchDogListener() {
			public void refresh() {
				told[0]++;
			}
		});
		dog.start();
		Thread.sleep(100);
		assertEquals(0, told[0]);
		// Moving the modified time ahead by 5000 ms counts as a change without writing any
		// content.
		f.setLastModified(f.lastModified() + 5000);
		// Waits up to 100 rounds of 20 ms for the listener to fire.
		for (int i = 0; i < 100 && told[0] == 0; i++)
			Thread.sleep(20);
		dog.interrupt();
		// One change must give exactly one refresh.
		assertEquals(1, told[0]);
	}
}
