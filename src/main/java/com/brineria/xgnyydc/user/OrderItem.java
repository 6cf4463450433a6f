/*
 * Holds one purchase with no logic or parsing: title, order number, payment type, purchase date,
 * type and book id behind getters and setters, plus the public validity string. fastjson fills it
 * through the setters when reading a reply, and the same setters serve when building one by hand.
 */
package com.brineria.xgnyydc.user;

/** One of the user's orders (fastjson bean of the "myorder" reply, or filled from a "new_myorder" row). */
public class OrderItem {
    /** Valid until, as the server writes it. */
    public String validity;

    /**
     * Every value except type stays as the text it was given; no date, amount or number parsing
     * happens here.
     */
    private String title;
    private String orderNo;
    private String payType;
    private String purchaseDate;
    private int type;
    private String bookId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
