/*
 * Checks GeocodeAddrUtil against the local server started by Host.server(). Reverse lookups turn
 * coordinates into an address line. When the Google geocoding host is routed to a server that
 * always answers 503, the reverse lookup and the address search must still succeed, through the
 * Juhe paths on the local server. The last test geocodes once, then opens addresgeocodeshow, and
 * expects that reply's JSON text in its text view.
 */
package com.evrelin.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evrelin.R;
import com.evrelin.activity.addresgeocodeshow;
import com.evrelin.host.Host;
import com.evrelin.location.LocationInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/** GeocodeAddrUtil's lookups through the map stand-ins (the nearby address label, changing the address), and the last-geocode screen. */
@RunWith(RobolectricTestRunner.class)
public class GeocodeTest {

	@Before
	public void setUp() {
		Host.server();
	}

	@Test
	public void addressLabelFollowsTheReverseLookup() throws Exception {
		assertEquals("上海市杨浦区控江路", GeocodeAddrUtil.geocodeAddr(31.2806, 121.5204, 0).addressLine);
		assertEquals("上海市浦东新区世纪大道1001号", GeocodeAddrUtil.geocodeAddr(31.2155, 121.545, 0).addressLine);
		assertEquals("中国", GeocodeAddrUtil.geocodeAddr(39.9, 116.4, 0).addressLine);

		// Google out of reach: the Juhe services answer instead.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		int standIn = Host.server().port();
		ProxySelector saved = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every request is sent through an HTTP proxy. The Google geocoding host goes to
				// the failing server, and every other host goes to the local server's port.
				int port = "maps.googleapis.com".equals(uri.getHost()) ? down.getAddress().getPort() : standIn;
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			assertEquals("上海市浦东新区川沙路", GeocodeAddrUtil.geocodeAddr(31.2095, 121.699, 0).addressLine);
			List<LocationInfo> found = GeocodeAddrUtil.getLocationInfo("上海+川沙");
			assertEquals(1, found.size());
			assertEquals("中国上海市浦东新区川沙路5500号", found.get(0).address);
			// A delta of 1e-9 means the longitude must arrive exactly as served.
			assertEquals(121.7035, found.get(0).longitude, 1e-9);
		} finally {
			ProxySelector.setDefault(saved);
			down.stop(0);
		}
	}

	@Test
	public void lastGeocodeScreenShowsTheLastReply() {
		GeocodeAddrUtil.geocodeAddr(31.2806, 121.5204, 0);
		addresgeocodeshow screen = Robolectric.buildActivity(addresgeocodeshow.class).setup().get();
		String shown = ((TextView) screen.findViewById(R.id.textView1)).getText().toString();
		// The field is matched with its JSON quotes, so the screen must show the reply text
		// itself, not a parsed address.
		assertEquals(true, shown.contains("\"formatted_address\":\"中国上海市杨浦区控江路1500号\""));
	}
}
