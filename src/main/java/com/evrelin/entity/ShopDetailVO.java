/*
 * Carries the full detail of one shop: basic data, opening hours, delivery terms, discount fields,
 * picture URLs and the menu split into categories and products. Everything is filled from outside
 * through setters and public fields. Its only behaviour is the order-type check and appending
 * picture URLs. cates and products are kept as handed in, so ProductVO amounts changed later stay
 * visible through this object.
 */
package com.evrelin.entity;

import com.evrelin.constants.WhaleConstants;

import java.util.List;
import java.util.Vector;

/**
 * A shop with its menu, as returned by getShop. Not a subclass of ShopVO: here sendFee is a number
 * (Float), while ShopVO keeps it as text.
 */
public class ShopDetailVO {
    public Long id;
    public String name;
    public String address;
    public Long areaId;
    /**
     * These are Float wrappers, so a missing coordinate stays null rather than 0, and callers must
     * check before unboxing.
     */
    public Float latitude;
    public Float longtitude;
    public String intro;
    public String mobile;
    public String pic;
    /** Promised delivery time in minutes. */
    public Integer promiseTime;
    /** Delivery range in metres. */
    public Integer scope;
    /**
     * startSum is a number while startAmout is text; they are separate fields and nothing here
     * converts one into the other.
     */
    public Integer startSum;
    public String startTimeStr;
    public String endTimeStr;
    public String tel;
    /**
     * discnt is a boxed Integer and may be null, while maxdistcnt is a primitive float that reads
     * 0 when never set.
     */
    public Integer discnt;
    public float maxdistcnt;
    public String orderType;
    /** 0 when the reply has no usable send_fee. */
    public Float sendFee = 0.0f;
    public String startAmout;
    public boolean ishot;
    public boolean isdistcnt;
    public boolean isclose;
    public Integer score;
    /**
     * Starts empty and is never null; addWindowImageUrl appends in call order and keeps duplicates
     * and nulls.
     */
    public Vector<String> windowImages = new Vector<String>();
    /**
     * Both lists stay null until their setters run, and the setters store the given lists without
     * copying.
     */
    public List<ShopCateVO> cates;
    public List<ProductVO> products;

    /**
     * True only for the online order type ("o"); "t", an empty or a missing type means the shop
     * takes orders by phone only.
     */
    public boolean IsSupportOnlineOrder() {
        // equals is called on the constant, so a null orderType returns false instead of throwing.
        return WhaleConstants.g_ordertypeonline_web.equals(orderType);
    }

    public void addWindowImageUrl(String url) {
        windowImages.add(url);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * mobile and promiseTime have setters but no getters, so they are read only as public fields.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPromiseTime(Integer promiseTime) {
        this.promiseTime = promiseTime;
    }

    public Integer getScope() {
        return scope;
    }

    public void setScope(Integer scope) {
        this.scope = scope;
    }

    public Integer getStartSum() {
        return startSum;
    }

    public void setStartSum(Integer startSum) {
        this.startSum = startSum;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public Integer getDiscnt() {
        return discnt;
    }

    public void setDiscnt(Integer discnt) {
        this.discnt = discnt;
    }

    /**
     * This pair reads and writes maxdistcnt, even though the spelling differs from the field.
     */
    public float getMaxDiscnt() {
        return maxdistcnt;
    }

    public void setMaxDiscnt(float maxdistcnt) {
        this.maxdistcnt = maxdistcnt;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public Float getSendFee() {
        return sendFee;
    }

    /**
     * Accepts null, which replaces the 0 default, so getSendFee can return null after this call.
     */
    public void setSendFee(Float sendFee) {
        this.sendFee = sendFee;
    }

    public String getStartAmout() {
        return startAmout;
    }

    public void setStartAmout(String startAmout) {
        this.startAmout = startAmout;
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

    public List<ShopCateVO> getCates() {
        return cates;
    }

    public void setCates(List<ShopCateVO> cates) {
        this.cates = cates;
    }

    public List<ProductVO> getProducts() {
        return products;
    }

    public void setProducts(List<ProductVO> products) {
        this.products = products;
    }
}
