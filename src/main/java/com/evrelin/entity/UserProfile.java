/*
 * Plain holder for a user's id, name, avatar, email, uid and pending-order count.
 */
package com.evrelin.entity;

public class UserProfile {
    public long id;
    public String name;

    public String avatar;

    /**
     * 未处理的订单
     */
    public int unprocessedcount;
    /**
     * 邮箱
     */
    public String email;
    public String uid;
}
