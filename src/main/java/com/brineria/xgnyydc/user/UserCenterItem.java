/*
 * Holds one user-centre row as plain strings. Callers set the titles and either a screen class
 * name or a link, then read them back to draw the row and decide what a tap opens.
 */
package com.brineria.xgnyydc.user;

/** One row of the user centre's list: titles, and the screen class or link a tap opens. */
public class UserCenterItem {
    private String title;
    private String title2;
    private String title3;
    private String classname;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getTitle3() {
        return title3;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
