/*
 * Describes one menu product together with the user's pick. amount counts the picked units and
 * changes through incamout and decamount, while GetCurrentPrice works out the unit price from
 * price and the two discount fields. Both methods read a null price or amount as 0, so a freshly
 * filled object works before every field is set.
 */
package com.evrelin.entity;

import com.evrelin.util.image.BitmapContainer;

/**
 * One product of a shop's menu. amount is how many the user has picked (0 = not in the cart);
 * selected tells whether the row's +/- panel is expanded.
 */
public class ProductVO {
    public Long id;
    public Long cateId;
    public String cateName;
    public String name;
    public String intro;
    public String pic;
    /**
     * Starts at 0 rather than null; setPrice can still store null, which GetCurrentPrice treats as
     * 0.
     */
    public Float price = 0.0f;
    public boolean ishot;
    public boolean isdistcnt;
    /** Discounted price; 0 when the reply gives none. */
    public float distCntPrice;
    /** Discount out of 10 (8.5 = 15% off); 10 means no discount. */
    public float distCntValue = 10.0f;
    public Integer amount = 0;
    /**
     * Changed only through the public field; the only accessor is the getter isSelected.
     */
    public boolean selected = false;
    /** Filled by the picture downloader with the loaded picture. */
    public BitmapContainer cachePicBitmap = new BitmapContainer();

    /**
     * The unit price charged: for a discounted product the discount price when it is above 0,
     * else price * discount / 10 when the discount is between 0 and 10; otherwise the plain price.
     */
    public float GetCurrentPrice() {
        // Example with price 20 and isdistcnt set: distCntPrice 15 returns 15; distCntPrice 0 with
        // distCntValue 8.5 returns 20 * 8.5 / 10 = 17; distCntValue 10 or 0 falls through to 20.
        float p = (price != null) ? price.floatValue() : 0.0f;
        if (isdistcnt) {
            if (distCntPrice > 0) {
                return distCntPrice;
            }
            // Values outside the open range 0..10 are ignored, so such a discount never raises or
            // zeroes the price.
            if (distCntValue > 0 && distCntValue < 10) {
                return p * distCntValue / 10.0f;
            }
        }
        return p;
    }

    /** Adds count to amount and returns the new amount. */
    public int incamout(int count) {
        int cur = (amount != null) ? amount.intValue() : 0;
        // There is no upper limit and no sign check: a negative count lowers amount, and here it
        // can go below 0.
        amount = cur + count;
        return amount.intValue();
    }

    /** Takes count from amount, never below 0, and returns the new amount. */
    public int decamount(int count) {
        int cur = (amount != null) ? amount.intValue() : 0;
        cur -= count;
        // The clamp keeps amount at 0 or more. Example: amount 1, then decamount(3) stores and
        // returns 0.
        if (cur < 0) {
            cur = 0;
        }
        amount = cur;
        return cur;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCateId(Long cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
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

    public float getDistCntPrice() {
        return distCntPrice;
    }

    public void setDistCntPrice(float distCntPrice) {
        this.distCntPrice = distCntPrice;
    }

    public float getDistCntValue() {
        return distCntValue;
    }

    public void setDistCntValue(float distCntValue) {
        this.distCntValue = distCntValue;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public boolean isSelected() {
        return selected;
    }

}
