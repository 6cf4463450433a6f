package com.brineria.xgnyydc.entity;

/** One "share the app" entry: its text and the image URL (fastjson bean). */
public class AppShare {
    private String info;
    private String photo;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
