/*
 * Fetches shop pictures through ImageDownloaderWithCache from the local server started by
 * Host.server(), and checks where each answer comes from. The first download goes to the network
 * and reports through the listener. A second download on the same downloader fills the container
 * at once from memory. A new downloader with the network cut gets the picture from the disk copy.
 * The listener records each outcome in heard with its user object and bitmap width.
 */
package com.evrelin.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.evrelin.R;
import com.evrelin.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Pictures: network, then memory, then disk, and a failure. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderWithCacheTest {
	private static final String URL = "http://img.takeout.example/shop/101.png!64.64";
	private final List<String> heard = new ArrayList<String>();
	private final ImageDownloaderWithCache.BitmapDownloaderListener listener =
			new ImageDownloaderWithCache.BitmapDownloaderListener() {
				public void BitmapDownLoadSucceed(String url, Bitmap bmp, Object usrobj) {
					heard.add("ok " + usrobj + " " + bmp.getWidth());
				}

				public void BitmapDownLoadFailed(String url, Object usrobj) {
					heard.add("failed " + usrobj);
				}
			};

	@Before
	public void setUp() {
		Host.server();
	}

	@Test
	public void aPictureComesFromTheNetworkThenMemoryThenDisk() {
		ImageDownloaderWithCache downloader = new ImageDownloaderWithCache(RuntimeEnvironment.getApplication());
		assertNotNull(downloader.download(URL, null, R.drawable.img_loading, null, listener, "1"));
		Host.await(() -> !heard.isEmpty());
		assertEquals("ok 1 64", heard.get(0));

		BitmapContainer container = new BitmapContainer();
		// Here the picture is already in memory. download fills the container and returns null,
		// and the listener is not called, which is why heard only reaches two entries after the
		// third download.
		assertNull(downloader.download(URL, null, R.drawable.img_loading, container, listener, "2"));
		assertEquals(64, container.bitmap.getWidth());

		// A new downloader has an empty memory; with the network gone the disk cache answers.
		System.setProperty("http.proxyPort", "1");
		// A new downloader starts with an empty memory cache, so only the disk copy written by the
		// first download can answer.
		new ImageDownloaderWithCache(RuntimeEnvironment.getApplication())
				.download(URL, null, R.drawable.img_loading, null, listener, "3");
		Host.await(() -> heard.size() == 2);
		assertEquals("ok 3 64", heard.get(1));
	}

	@Test
	public void theOlderCacheLoadsANetworkPicture() {
		ImageDownLoadCache cache = new ImageDownLoadCache();
		String url = "http://img.takeout.example/shop/102.png!64.64";
		// ImageDownloaderTask is an inner class, so it is created through the cache instance.
		// downloadBitmap then runs directly on the test thread.
		assertEquals(64, cache.new ImageDownloaderTask(cache, url, 0).downloadBitmap(url, 0, 0).getWidth());
	}

	@Test
	public void aMissingPictureIsReportedAsFailed() {
		new ImageDownloaderWithCache(RuntimeEnvironment.getApplication())
				.download("http://img.takeout.example/none.txt", null, R.drawable.img_loading, null, listener, "4");
		Host.await(() -> !heard.isEmpty());
		assertEquals("failed 4", heard.get(0));
	}
}
