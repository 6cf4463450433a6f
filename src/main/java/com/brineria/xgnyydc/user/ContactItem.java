/*
 * Holds one contact-us row with no logic of its own. Callers set the name, subtitle and screen
 * class name, then read them back to render the row and route a tap. The detail and url fields are
 * only read here.
 */
package com.brineria.xgnyydc.user;

/**
 * One row of "contact us": the name shown, a subtitle (title), and what a tap opens: a screen
 * class, else a link; detail and url stay null unless set.
 */
public class ContactItem {
    private String name;
    private String title;
    private String activityName;
    private String detail;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getDetail() {
        return detail;
    }

    public String getUrl() {
        return url;
    }
}
