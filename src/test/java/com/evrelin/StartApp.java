/*
 * A Robolectric run that launches main_activity and waits for the nearby tab to load. It then
 * prints a text view of the main screen: the tabs, with the checked one in brackets, the address
 * line and each shop row. It asserts nothing, so it fails only when something throws.
 */
package com.evrelin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrelin.activity.AroundActivity;
import com.evrelin.activity.main_activity;
import com.evrelin.entity.ShopVO;
import com.evrelin.host.Host;
import com.evrelin.widget.shoplistpullable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way a phone would, with Robolectric as its host, and prints the main screen.
 * Run with: mvn -q test -Dtest=StartApp (the plain test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Host.server();
		main_activity main = Robolectric.buildActivity(main_activity.class).setup().get();
		Host.fix(31.28, 121.52);
		// Waits until the current tab is an AroundActivity with a visible, non-empty shop list and
		// its address line has left the waiting text, so the printout shows a loaded screen.
		Host.await(() -> visibleShops(main.getCurrentActivity()) != null
				&& !visibleShops(main.getCurrentActivity()).isEmpty()
				&& !"正在确定您的位置...".contentEquals(((TextView) main.getCurrentActivity().findViewById(R.id.location_addr)).getText()));
		Activity around = main.getCurrentActivity();

		StringBuilder out = new StringBuilder("\n== main screen\ntabs:");
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_radio);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			RadioButton tab = (RadioButton) tabs.getChildAt(i);
			// Example: tabs A and B with B checked print "  A  [B]".
			out.append(tab.isChecked() ? "  [" + tab.getText() + "]" : "  " + tab.getText());
		}
		out.append("\naddress: ").append(((TextView) around.findViewById(R.id.location_addr)).getText());
		out.append("\nnearby shops:\n");
		for (ShopVO shop : visibleShops(around)) {
			// A separator row prints as a marker line instead of a shop, and closed shops get
			// "(closed)".
			out.append(shop.isseperator ? "  -- phone orders only --" : "  " + shop.name + "  " + shop.getDistanceDesc()
					+ (shop.isclose ? "  (closed)" : "")).append('\n');
		}
		System.out.println(out);
	}

	private static java.util.List<ShopVO> visibleShops(Activity around) {
		// Null while another tab is current, which the wait treats as not ready.
		if (!(around instanceof AroundActivity)) {
			return null;
		}
		ViewGroup frame = (ViewGroup) around.findViewById(R.id.nearbyListView);
		// Several lists share the frame, and only the visible one is read.
		for (int i = 0; i < frame.getChildCount(); i++) {
			View child = frame.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				ListAdapter adapter = ((shoplistpullable) child).getListView().getAdapter();
				java.util.List<ShopVO> shops = new java.util.ArrayList<ShopVO>();
				for (int p = 0; p < adapter.getCount(); p++) {
					if (adapter.getItem(p) instanceof ShopVO) {
						shops.add((ShopVO) adapter.getItem(p));
					}
				}
				return shops;
			}
		}
		return null;
	}
}
