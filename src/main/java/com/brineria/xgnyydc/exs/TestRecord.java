/*
 * Plain holder for one test-history row, filled by fastjson through its setters from
 * AsyncHttpPost.test_history; all three values stay strings, so score and date are never parsed
 * here.
 */
package com.brineria.xgnyydc.exs;

/**
 * One stored test in the history: the test's name, its score in percent and when it was taken.
 */
public class TestRecord {
    private String name;
    private String score;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
