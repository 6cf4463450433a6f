package com.brineria.xgnyydc.exs;

import java.util.ArrayList;
import java.util.List;

/**
 * A test as the server sends it: sections, each with a title, a hint and its questions.
 */
public class ExercisesBean {
    private List<SectionsBean> sections = new ArrayList<>();

    public List<SectionsBean> getSections() {
        return sections;
    }

    public void setSections(List<SectionsBean> sections) {
        this.sections = sections;
    }

    /**
     * Every question of every section in order, each carrying its section's title and hint for the
     * page header.
     */
    public ArrayList<SectionsBean.DatalistBean> allQuestions() {
        ArrayList<SectionsBean.DatalistBean> questions = new ArrayList<>();
        for (SectionsBean section : sections) {
            for (SectionsBean.DatalistBean question : section.getDatalist()) {
                question.setTitle(section.getTitle());
                question.setHint(section.getHint());
                questions.add(question);
            }
        }
        return questions;
    }

    public static class SectionsBean {
        private String title;
        private String hint;
        private List<DatalistBean> datalist = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public List<DatalistBean> getDatalist() {
            return datalist;
        }

        public void setDatalist(List<DatalistBean> datalist) {
            this.datalist = datalist;
        }

        /**
         * One question. The fragment of its type reads question, answer, items and media, and
         * writes the user's answer and whether it was right once the question is answered.
         */
        public static class DatalistBean {
            private String id;
            private String type;
            private String title;
            private String hint;
            private String question;
            private String question_en;
            private String question_zh;
            private String answer;
            private String items;
            private String media;
            private String user_answer;
            private boolean if_submitted;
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

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getHint() {
                return hint;
            }

            public void setHint(String hint) {
                this.hint = hint;
            }

            public String getQuestion() {
                return question;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            public String getQuestion_en() {
                return question_en;
            }

            public void setQuestion_en(String question_en) {
                this.question_en = question_en;
            }

            public String getQuestion_zh() {
                return question_zh;
            }

            public void setQuestion_zh(String question_zh) {
                this.question_zh = question_zh;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public String getItems() {
                return items;
            }

            public void setItems(String items) {
                this.items = items;
            }

            public String getMedia() {
                return media;
            }

            public void setMedia(String media) {
                this.media = media;
            }

            public String getUser_answer() {
                return user_answer;
            }

            public void setUser_answer(String user_answer) {
                this.user_answer = user_answer;
            }

            public boolean isIf_submitted() {
                return if_submitted;
            }

            public void setIf_submitted(boolean if_submitted) {
                this.if_submitted = if_submitted;
            }

            public boolean isIf_right() {
                return if_right;
            }

            public void setIf_right(boolean if_right) {
                this.if_right = if_right;
            }
        }
    }
}
