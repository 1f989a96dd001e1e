/*
 * A plain mutable holder for one order, filled through setters before the pay call. Every field
 * starts as null or 0 and keeps whatever value is set, with no checks. price, vip and the ids are
 * free-form strings, while buyNum and roleLevel are ints.
 */
package com.galrodex.juhe.sdk;

/**
 * One order as the game hands it to JuHePay.pay.
 */
public class PayParams {

    private int buyNum;
    private String extension;
    /**
     * Kept as text, so a value such as "6.00" passes through here unchanged, with no float
     * rounding.
     */
    private String price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    /**
     * An int here but a String in UserExtraData, so moving a level between the two needs parsing
     * or formatting.
     */
    private int roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * A String here, while UserExtraData keeps vip as an int.
     */
    private String vip;
    private String orderID;

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
