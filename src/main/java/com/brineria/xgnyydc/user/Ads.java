/*
 * Holds one start-screen ad with no logic or checks. The two public fields sit beside three
 * private ones reached through getters and setters, so both styles of access are in use.
 */
package com.brineria.xgnyydc.user;

/**
 * An ad of the start screen. opentype: 0 opens the link in a browser, 2 opens the market page of
 * the package named by the link. Only ads whose info is "a" are shown in the carousel.
 */
public class Ads {
    public String photourl;
    public int opentype;

    private String info;
    private String photo;
    private String link;

    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
}
