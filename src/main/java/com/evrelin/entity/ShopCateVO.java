/*
 * A two-field bean with plain getters and setters and no checks, so either field may be null.
 */
package com.evrelin.entity;

/**
 * A menu category of a shop. Products point to it through their cateId.
 */
public class ShopCateVO {
    public Long id;
    public String cateName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }
}
