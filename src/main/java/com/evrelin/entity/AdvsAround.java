/*
 * Keeps an ordered list of advertisement entries, each with a picture URL, shop name and shop id,
 * and lets callers read them by position. Lookups by index return null rather than throwing when
 * the index is out of range.
 */
package com.evrelin.entity;

import java.util.ArrayList;
import java.util.List;

public class AdvsAround {
    List<AdvEntry> m_advlist;

    public AdvsAround() {
        m_advlist = new ArrayList<AdvEntry>();
    }

    /**
     * Appends at the end, so the new entry's index equals the count before the call, e.g. the
     * third call adds index 2.
     */
    public void AddOneAdvertise(long sid, String sname, String picurl) {
        final AdvEntry adventry = new AdvEntry(picurl, sname, sid);
        m_advlist.add(adventry);
    }

    public int GetAdvCount() {
        return this.m_advlist.size();
    }

    /**
     * Returns null for an out-of-range index or a null element; entries built by AddOneAdvertise
     * always have a non-null picture string.
     */
    public String GetAdvPicUrl(int uiindex) {
        String sreturn = null;
        if ((uiindex >= 0) && (uiindex < m_advlist.size())) {
            final AdvEntry entry = m_advlist.get(uiindex);
            if (entry != null) {
                sreturn = entry.ads_pic;
            }
        }
        return sreturn;
    }

    public AdvEntry GetAdvEntry(int uiindex) {
        AdvEntry entry = null;
        if ((uiindex >= 0) && (uiindex < m_advlist.size())) {
            entry = m_advlist.get(uiindex);
        }
        return entry;
    }

    /**
     * Two entries are equal when their picture URLs are equal, whatever their shop name or id;
     * hashCode uses the same field, so entries with one URL collapse into one in hash-based sets.
     */
    public static class AdvEntry {
        public String ads_pic;
        public String shop_name;
        public long shop_id;
        /**
         * Starts at -1, and the constructor leaves it unchanged.
         */
        public int uiindex = -1;

        /**
         * @param picurl
         * @param name
         * @param sid
         */
        public AdvEntry(String picurl, String name, long sid) {
            // Null arguments become empty strings, so ads_pic and shop_name are never null after
            // construction.
            if (picurl != null) {
                this.ads_pic = new String(picurl);
            } else {
                this.ads_pic = "";
            }
            if (name != null) {
                this.shop_name = new String(name);
            } else {
                this.shop_name = "";
            }
            this.shop_id = sid;
        }

        @Override
        public int hashCode() {
            return (ads_pic != null) ? (ads_pic.hashCode()) : (0);
        }

        @Override
        public boolean equals(Object o) {
            boolean bre = false;
            if ((o != null) && (o.getClass() == getClass())) {
                final AdvEntry ad = (AdvEntry) o;
                if ((ad.ads_pic != null) && (ads_pic != null)) {
                    bre = ads_pic.equals(ad.ads_pic);
                }
            }
            return bre;
        }
    }
}
