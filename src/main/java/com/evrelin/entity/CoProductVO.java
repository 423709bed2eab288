/*
 * A plain data holder for one order line, filled through setters or public fields; it does no
 * arithmetic of its own.
 */
package com.evrelin.entity;

/**
 * One product line of a placed order. price is the listed unit price, realPrice the one charged.
 */
public class CoProductVO {
    /**
     * productId and realPrice have setters but no getters, so they can be read only through the
     * public fields.
     */
    public Long productId;
    public String name;
    public Integer amount;
    public Float price;
    public Float realPrice;

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setRealPrice(Float realPrice) {
        this.realPrice = realPrice;
    }
}
