/*
 * Bean of three strings that fastjson reads and writes through its getters and setters;
 * AppPrefs.getUser also builds one from stored session values when no user JSON is saved.
 */
package com.brineria.xgnyydc.user;

/** The logged-in user as the user centre shows it (fastjson bean). */
public class UserInfo {
    private String id;
    private String book_id;
    private String headimgurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
