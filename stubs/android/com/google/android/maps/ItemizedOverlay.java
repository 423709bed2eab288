// Stand-in for the Google Maps v1 add-on library: an overlay of marked items, kept in a list (nothing is drawn).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable m_defaultmarker;
	private final List<Item> m_items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		m_defaultmarker = defaultMarker;
	}

	/** Sets the bounds so the marker's bottom centre sits on the point. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		if (balloon != null) {
			int w = balloon.getIntrinsicWidth();
			int h = balloon.getIntrinsicHeight();
			balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return balloon;
	}

	/** Reads size() items through createItem and keeps them for getItem. */
	protected final void populate() {
		m_items.clear();
		int count = size();
		for (int i = 0; i < count; i++)
			m_items.add(createItem(i));
	}

	public abstract int size();

	protected abstract Item createItem(int i);

	/** The item kept by the last populate(). */
	public final Item getItem(int position) {
		return m_items.get(position);
	}

	/** A tap on the item at index; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}
}
