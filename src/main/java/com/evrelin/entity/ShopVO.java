/*
 * Holds one row of the shop list, filled from outside through setters and public fields. Besides
 * plain accessors it works out two things: setDistanceDesc turns a raw distance in metres into the
 * label stored in distanceDesc, and IsSupportOnlineOrder reads orderType. The logo bitmap and the
 * window image list start as empty objects, so callers can fill them without null checks.
 */
package com.evrelin.entity;

import com.evrelin.constants.WhaleConstants;
import com.evrelin.util.image.BitmapContainer;

import java.util.Locale;
import java.util.Vector;

/**
 * One shop row of the nearby list (search reply, favourites, offline cache). A row with
 * isseperator set is the divider between online and offline shops and carries no shop data.
 */
public class ShopVO {
    /**
     * A primitive long, so an unset id reads as 0 rather than null, unlike the boxed areaId.
     */
    public long id;
    public String name;
    public String address;
    public String area;
    public Long areaId;
    /**
     * The coordinates are boxed and stay null when missing; unboxing them without a check throws
     * NullPointerException.
     */
    public Float latitude;
    public Float longtitude;
    public String startTimeStr;
    public String endTimeStr;
    public String distanceDesc;
    /** Delivery range in metres. */
    public Integer scope;
    public String pic;
    /**
     * startSum is a number and startAmout is text; they are set separately and nothing links them.
     */
    public Integer startSum;
    public String tel;
    /** Kept as the server's text, e.g. "5"; ShopDetailVO holds a number instead. */
    public String sendFee;
    public String startAmout;
    public Integer discnt;
    public float maxdistcnt;
    public String orderType;
    public boolean ishot;
    public boolean isdistcnt;
    public boolean isclose;
    public Integer score;
    /**
     * Defaults to false and has no accessor, so it is set and tested through the field.
     */
    public boolean isseperator = false;
    /** Filled by the picture downloader with the loaded logo. */
    public BitmapContainer cacheShopBitmap = new BitmapContainer();
    public Vector<String> windowImages = new Vector<String>();

    /**
     * True only for the online order type ("o"); "t", an empty or a missing type means the shop
     * takes orders by phone only.
     */
    public boolean IsSupportOnlineOrder() {
        // equals is called on the constant, so a null orderType yields false without a separate
        // null check.
        return WhaleConstants.g_ordertypeonline_web.equals(orderType);
    }

    public void addWindowImageUrl(String url) {
        windowImages.add(url);
    }

    public int getWindowImageCount() {
        return windowImages.size();
    }

    /**
     * Returns the live Vector, so adding or removing through it changes this shop's images.
     */
    public Vector<String> GetWindowImages() {
        return windowImages;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(Float longtitude) {
        this.longtitude = longtitude;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public String getDistanceDesc() {
        return distanceDesc;
    }

    /**
     * Turns a distance in metres into display text: under 1000 as whole metres ("350m"), else
     * kilometres with one decimal, a trailing ".0" dropped ("1km", "1.5km"). NaN (no distance in
     * the reply) or a negative value gives "".
     */
    public void setDistanceDesc(double distmeter) {
        // Infinite values are cleared as well; without this check they would reach the kilometre
        // branch.
        if (Double.isNaN(distmeter) || Double.isInfinite(distmeter) || distmeter < 0) {
            this.distanceDesc = "";
        } else if (Math.round(distmeter) < 1000) {
            // This branch is chosen on the rounded value: 999.4 gives "999m", while 999.6 rounds
            // to 1000 and goes to the kilometre branch, giving "1km".
            this.distanceDesc = Math.round(distmeter) + "m";
        } else {
            // Locale.US forces a dot as the decimal mark, so the ".0" test below also works where
            // the default locale uses a comma. Example: 1549 metres gives "1.5" and 1049 gives
            // "1.0".
            String km = String.format(Locale.US, "%.1f", distmeter / 1000.0);
            if (km.endsWith(".0")) {
                // Cuts the last two characters, so "1.0" becomes "1" and the label reads "1km";
                // "10.0" becomes "10".
                km = km.substring(0, km.length() - 2);
            }
            this.distanceDesc = km + "km";
        }
    }

    public Integer getScope() {
        return scope;
    }

    public void setScope(Integer scope) {
        this.scope = scope;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Integer getStartSum() {
        return startSum;
    }

    public void setStartSum(Integer startSum) {
        this.startSum = startSum;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSendFee() {
        return sendFee;
    }

    /**
     * Stored as text without parsing, so an empty or non-numeric fee is kept as given.
     */
    public void setSendFee(String sendFee) {
        this.sendFee = sendFee;
    }

    public String getStartAmout() {
        return startAmout;
    }

    public void setStartAmout(String startAmout) {
        this.startAmout = startAmout;
    }

    public Integer getDiscnt() {
        return discnt;
    }

    public void setDiscnt(Integer discnt) {
        this.discnt = discnt;
    }

    public float getMaxDiscnt() {
        return maxdistcnt;
    }

    /**
     * Reads and writes maxdistcnt; the method spelling differs from the field.
     */
    public void setMaxDiscnt(float maxdistcnt) {
        this.maxdistcnt = maxdistcnt;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public boolean getIshot() {
        return ishot;
    }

    public void setIshot(boolean ishot) {
        this.ishot = ishot;
    }

    public boolean getIsDistCount() {
        return isdistcnt;
    }

    public void setIsDistCount(boolean isdistcnt) {
        this.isdistcnt = isdistcnt;
    }

    public boolean getIsClose() {
        return isclose;
    }

    public void setIsClose(boolean isclose) {
        this.isclose = isclose;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }
}
