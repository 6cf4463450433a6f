/*
 * Holds one word as the screens pass it around: its text (en, ipa, zh), media file names with
 * their URL prefixes, counters, flags and exercises. The study pages change the task strings in
 * place on the Word objects of a shared list, so every screen holding that list sees the change.
 * questions() turns the word's Exercise list into the question beans the exercise pages take, one
 * bean per exercise in list order.
 */
package com.brineria.xgnyydc.word;

import com.brineria.xgnyydc.exs.ExercisesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One word of a unit with its study progress (task1..task3, "0" not started, "3" done) and its
 * exercises. The word screens hand lists of these to each other as JSON (config.AppConfig.wordsJson).
 */
public class Word {
    /**
     * URL prefixes: the word screens build a media URL as prefix + "&filename=" + the matching
     * file name. For example, the read-aloud page joins audio0url with getAudio(), and the word
     * card joins photourl with getPhoto().
     */
    public String audio0url;
    public String audio1url;
    public String videourl;
    public String photourl;
    public String videobrushurl;
    public String textbook_audiourl;
    public String example_audiourl;
    public String forms;
    public String notes;
    public int similarid;
    public int wordgroupid;
    public int exercount;
    /**
     * Identifiers kept as strings; setId, setBook_id and setUnit_id have no getter in this class,
     * while word_id has one.
     */
    private String book_id;
    private String unit_id;
    private String id;
    private String word_id;
    private String en;
    private String ipa;
    private String zh;
    private String audio;
    private String audio1;
    private String video;
    /**
     * File name of the word's picture; the word card treats null and "" alike as no picture.
     */
    private String photo;
    private String antonym;
    private String synonym;
    private String collocation;
    private String difference;
    private String spelling;
    private String note;
    private String wordgroup;
    private String textbook;
    private String textbook_audio;
    /**
     * Shown on the word card with each "<br>" turned into a line break.
     */
    private String additional;
    private String additional_audio;
    /**
     * Progress strings, null until set. The word card sets task1 to "3" and the read-aloud page
     * sets task2 to "3". The spelling page sets task3 to "3" when the answer is right, and to "1"
     * when it is wrong and task3 was null or "0".
     */
    private String task1;
    private String task2;
    private String task3;
    private String is_favorite;
    private String qn;
    /**
     * Integer fields with setters only in this class; nothing here keeps them in step with the
     * task strings above.
     */
    private int itask1;
    private int itask2;
    private int itask3;
    private int tishinum;
    private int errnum;
    private int rightnum;
    /**
     * Primitive flags, false until set.
     */
    private boolean if_do;
    private boolean if_finish;
    private boolean if_show_jiangbei2;
    /**
     * A boxed Boolean, so it stays null until set and getIf_selelct can return null; unboxing that
     * result in a condition throws NullPointerException.
     */
    private Boolean if_selelct;
    /**
     * Starts as an empty list, so questions() works on a word built without exercises; replacing
     * it with null through setExercises would make questions() throw.
     */
    private List<Exercise> exercises = new ArrayList<>();

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord_id() {
        return word_id;
    }

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getIpa() {
        return ipa;
    }

    public void setIpa(String ipa) {
        this.ipa = ipa;
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAudio1() {
        return audio1;
    }

    public void setAudio1(String audio1) {
        this.audio1 = audio1;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setAntonym(String antonym) {
        this.antonym = antonym;
    }

    public void setSynonym(String synonym) {
        this.synonym = synonym;
    }

    public void setCollocation(String collocation) {
        this.collocation = collocation;
    }

    public void setDifference(String difference) {
        this.difference = difference;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setWordgroup(String wordgroup) {
        this.wordgroup = wordgroup;
    }

    public void setTextbook(String textbook) {
        this.textbook = textbook;
    }

    public void setTextbook_audio(String textbook_audio) {
        this.textbook_audio = textbook_audio;
    }

    public String getAdditional() {
        return additional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public void setAdditional_audio(String additional_audio) {
        this.additional_audio = additional_audio;
    }

    public String getTask1() {
        return task1;
    }

    public void setTask1(String task1) {
        this.task1 = task1;
    }

    public String getTask2() {
        return task2;
    }

    public void setTask2(String task2) {
        this.task2 = task2;
    }

    public String getTask3() {
        return task3;
    }

    public void setTask3(String task3) {
        this.task3 = task3;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getQn() {
        return qn;
    }

    public void setQn(String qn) {
        this.qn = qn;
    }

    public void setItask1(int itask1) {
        this.itask1 = itask1;
    }

    public void setItask2(int itask2) {
        this.itask2 = itask2;
    }

    public void setItask3(int itask3) {
        this.itask3 = itask3;
    }

    public int getTishinum() {
        return tishinum;
    }

    public void setTishinum(int tishinum) {
        this.tishinum = tishinum;
    }

    public int getErrnum() {
        return errnum;
    }

    public void setErrnum(int errnum) {
        this.errnum = errnum;
    }

    public int getRightnum() {
        return rightnum;
    }

    public void setRightnum(int rightnum) {
        this.rightnum = rightnum;
    }

    public boolean getIf_do() {
        return if_do;
    }

    public void setIf_do(boolean if_do) {
        this.if_do = if_do;
    }

    public boolean getIf_finish() {
        return if_finish;
    }

    public void setIf_finish(boolean if_finish) {
        this.if_finish = if_finish;
    }

    public void setIf_show_jiangbei2(boolean if_show_jiangbei2) {
        this.if_show_jiangbei2 = if_show_jiangbei2;
    }

    public Boolean getIf_selelct() {
        return if_selelct;
    }

    public void setIf_selelct(Boolean if_selelct) {
        this.if_selelct = if_selelct;
    }

    /**
     * Returns the live list, not a copy: adding to it changes this word's exercises.
     */
    public List<Exercise> getExercises() {
        return exercises;
    }

    public void setExercises(List<Exercise> exercises) {
        this.exercises = exercises;
    }

    /** This word's exercises as the questions the exercise pages show. */
    public ArrayList<ExercisesBean.SectionsBean.DatalistBean> questions() {
        ArrayList<ExercisesBean.SectionsBean.DatalistBean> questions = new ArrayList<>();
        // Keeps the exercises' order, and an empty list gives an empty result. Each call builds
        // new beans, so edits to the result do not reach the exercises.
        for (Exercise exercise : exercises) {
            questions.add(exercise.question());
        }
        return questions;
    }

    /** One exercise of a word; type "1".."6" picks the page that shows it. */
    public static class Exercise {
        /**
         * translation, image, explain, order and wordId are not copied into the question bean.
         */
        public String translation;
        public String extra;
        public String audio;
        public String image;
        public String title;
        private String id;
        private String wordId;
        private String type;
        private String content;
        private String detail;
        private String hint;
        private String explain;
        private String order;

        /** As a question of the exercise pages: content is the question, detail the items, extra the answer, audio the media. */
        public ExercisesBean.SectionsBean.DatalistBean question() {
            // A new bean on each call. Example: content "I ___ an apple", detail holding the
            // choices and extra "eat" become question, items and answer, and audio becomes media;
            // bean fields not set here stay as a new bean leaves them.
            ExercisesBean.SectionsBean.DatalistBean question = new ExercisesBean.SectionsBean.DatalistBean();
            question.setId(id);
            question.setType(type);
            question.setTitle(title);
            question.setHint(hint);
            question.setQuestion(content);
            question.setItems(detail);
            question.setAnswer(extra);
            question.setMedia(audio);
            return question;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getWordId() {
            return wordId;
        }

        public void setWordId(String wordId) {
            this.wordId = wordId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public void setOrder(String order) {
            this.order = order;
        }
    }
}
