package com.brineria.xgnyydc.exs;

/**
 * One question's answer as a test submission sends it.
 */
public class AnswerTest {
    private String id;
    private String type;
    private String user_answer;
    private boolean if_right;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_answer() {
        return user_answer;
    }

    public void setUser_answer(String user_answer) {
        this.user_answer = user_answer;
    }

    public boolean isIf_right() {
        return if_right;
    }

    public void setIf_right(boolean if_right) {
        this.if_right = if_right;
    }
}
