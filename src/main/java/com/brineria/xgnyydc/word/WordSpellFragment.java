/*
 * Turns one word into a single spelling question for the parent exercise page and records the
 * result on the Word. setData builds the question and loads it. onAnswered, called by the parent,
 * updates task3 and passes the list to the host activity if that activity implements Callback.
 */
package com.brineria.xgnyydc.word;

import com.brineria.xgnyydc.exs.ExercisesBean;
import com.brineria.xgnyydc.exs.FragmentExerciseType3;

import java.util.ArrayList;
import java.util.List;

/**
 * The spelling page of the study pager: the word's letters are put in order on the exercise page
 * that builds a sentence from word buttons (FragmentExerciseType3), with the meaning as the
 * prompt. A right spelling completes the word's third task (task3 = "3"), a wrong one counts as
 * tried ("1"); the list goes back through the Callback.
 */
public class WordSpellFragment extends FragmentExerciseType3 {

    /** The study screen that keeps the word list. */
    public interface Callback {
        void refreshWords(List words);
    }

    private List words;
    private int wordIdx;

    public void setData(List words, int wordIdx, int pagePos, int pageCount) {
        this.words = words;
        this.wordIdx = wordIdx;
        Word word = (Word) words.get(wordIdx);
        ExercisesBean.SectionsBean.DatalistBean question = new ExercisesBean.SectionsBean.DatalistBean();
        question.setQuestion(word.getZh());
        // split("") gives one string per character, so "cat" becomes "c^a^t"; spaces in a phrase
        // become items too, and a null English word throws here.
        question.setAnswer(String.join("^", word.getEn().split("")));
        ArrayList<ExercisesBean.SectionsBean.DatalistBean> questions = new ArrayList<>();
        questions.add(question);
        // Index 0 is the only question in the list.
        load(questions, 0, pageCount);
    }

    /** WordActivity3 passes no page position or count. */
    public void setData(List words, int wordIdx) {
        setData(words, wordIdx, 0, 0);
    }

    @Override
    protected void onAnswered(boolean right) {
        Word word = (Word) words.get(wordIdx);
        if (right) {
            word.setTask3("3");
        } else if (word.getTask3() == null || word.getTask3().equals("0")) {
            word.setTask3("1");
        }
        if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).refreshWords(words);
        }
    }
}
