/*
 * A mutable order bean whose server fields are set through setters or public fields, with a
 * two-level reminder history: each RemindRecord owns its replies in its own Vector. AddOneRemind
 * creates and appends a record and hands it back, so the caller adds replies with AddOneResponse
 * on that same object. GetResponseCount and the bounds-checked GetOneResponse read the replies.
 * Nothing is copied on the way out, so the getters expose the live lists.
 */
package com.evrelin.entity;

import java.util.List;
import java.util.Vector;

/**
 * A placed order with its product lines and its reminder history. Status is one of the one-letter
 * codes of WhaleConstants.ORDER_STATUS_MAP.
 */
public class CustOrderVO {
    public Long id;
    public String coNbr;
    public String address;
    /**
     * The gmt fields keep the timestamps as the text received; nothing here parses them or handles
     * time zones.
     */
    public String gmtComplete;
    public String gmtCreate;
    public String gmtExpire;
    public String gmtModify;
    public String linkMan;
    public String linkTel;
    public String memberId;
    public Float price;
    public String sendTime;
    public String sourceType;
    public String status;
    public String remark;
    public String shopName;
    public String cancelReason;
    public Long dinnerNum;
    public Long shopId;
    /**
     * Capitalised unlike the other fields. setShopPic writes it and there is no getter, so it is
     * read only as a public field.
     */
    public String ShopPic;
    /**
     * Null until setProducts is called; getProducts then returns that same list, not a copy.
     */
    public List<CoProductVO> products;
    /** Reminders in the order they were added. */
    public Vector<RemindRecord> remind = new Vector<RemindRecord>();

    /** Appends a reminder with the given title and returns it so replies can be added to it. */
    public RemindRecord AddOneRemind(String title) {
        // The record is added before it is returned, so replies added to it later show up in
        // remind without a second add. Two calls with the same title give two separate records.
        RemindRecord record = new RemindRecord(title);
        remind.add(record);
        return record;
    }

    /** One reminder ("hurry up") sent for the order, with the replies it got. */
    public static class RemindRecord {
        public String m_title;
        /**
         * Created empty along with the record, so GetResponseCount starts at 0 and never needs a
         * null check.
         */
        public Vector<RemindResponse> m_responses = new Vector<RemindResponse>();

        public RemindRecord(String title) {
            this.m_title = title;
        }

        /** Appends a reply; replies keep the order they were added in. */
        public void AddOneResponse(String msg, String time) {
            m_responses.add(new RemindResponse(msg, time));
        }

        public int GetResponseCount() {
            return m_responses.size();
        }

        /** Returns null for an index outside 0..count-1. */
        public RemindResponse GetOneResponse(int index) {
            // Example: with 2 replies, index 1 returns the second one, and index 2 or -1 returns
            // null instead of letting elementAt throw.
            if (index >= 0 && index < m_responses.size()) {
                return m_responses.elementAt(index);
            }
            return null;
        }
    }

    /** One reply to a reminder: its text and its time as sent by the server. */
    public static class RemindResponse {
        public String m_content;
        public String m_time;

        /**
         * Both values are stored as given, null included; the time is not formatted.
         */
        public RemindResponse(String content, String time) {
            this.m_content = content;
            this.m_time = time;
        }
    }

    /**
     * Returns the live Vector, so adding to it changes the order's history directly.
     */
    public Vector<RemindRecord> getRemind() {
        return remind;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCoNbr() {
        return coNbr;
    }

    public void setCoNbr(String coNbr) {
        this.coNbr = coNbr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGmtComplete(String gmtComplete) {
        this.gmtComplete = gmtComplete;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtExpire(String gmtExpire) {
        this.gmtExpire = gmtExpire;
    }

    public String getGmtModify() {
        return gmtModify;
    }

    public void setGmtModify(String gmtModify) {
        this.gmtModify = gmtModify;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public void setLinkTel(String linkTel) {
        this.linkTel = linkTel;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setDinnerNum(Long dinnerNum) {
        this.dinnerNum = dinnerNum;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public void setShopPic(String shopPic) {
        this.ShopPic = shopPic;
    }

    public List<CoProductVO> getProducts() {
        return products;
    }

    public void setProducts(List<CoProductVO> products) {
        this.products = products;
    }
}
