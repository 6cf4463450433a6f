/*
 * Builds a paged word study screen from the word list stored as JSON in AppConfig.wordsJson,
 * starting at the word index passed in the launching intent under "_position". initData parses the
 * list and calls setupPages, which fills two lists indexed by pager position: tags, a string
 * naming the word index and page kind, and fragments, the instance shown there. Each word gets
 * detail, read and spell pages followed by one page per distinct exercise type it has. The inner
 * adapter reads the tag at a position to pick and configure the fragment, and the callback methods
 * write a changed word list back to AppConfig.wordsJson and into the adapter.
 */
package com.brineria.xgnyydc.word;

import databinding.ActivityWordBinding;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.exs.FragmentExerciseType2;
import com.brineria.xgnyydc.exs.FragmentExerciseType3;
import com.brineria.xgnyydc.exs.FragmentExerciseType4;
import com.brineria.xgnyydc.exs.FragmentExerciseType5;
import com.brineria.xgnyydc.view.CustomViewPager;

import config.AppConfig;
import json.JsonParser;
import toast.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WordActivity2 extends BaseActivity implements WordDetailFragment.Callback, WordReadFragment2.Callback, WordSpellFragment.Callback {

    /**
     * Assigned in initView and given its adapter in setupPages; also handed to each detail
     * fragment through getItem.
     */
    public CustomViewPager viewPager;

    /**
     * Parsed Word objects; indexes are absolute, so page tags refer to positions in this full list
     * even when pages start at a later word.
     */
    public List words;

    public Bundle extras;

    public WordPagerAdapter adapter; // 使用已经存在的Fragment列表

    /**
     * Running page total built up in setupPages; the adapter copies it once at construction, so
     * later changes here are not seen by the pager.
     */
    public int pageCount = 0;

    /**
     * Fragment instances in pager order; getItem casts the entry at a position according to the
     * tag at the same position.
     */
    public ArrayList fragments;

    /**
     * Tags are word index, underscore, page kind, plus an exercise index for exercise pages, e.g.
     * "2_type5_1"; getItem splits on underscores to recover the numbers.
     */
    public final List<String> tags = new ArrayList();

    public ActivityWordBinding binding;


    @Override
    public void initData() {
        extras = getIntent().getExtras();
        // Defaults to word 0 when no "_position" is given; words before this index get no pages.
        int pos = extras.getInt("_position", 0);
        String wordJson = AppConfig.wordsJson;
        // A missing or empty JSON string builds no pages and leaves the adapter unset; only a
        // toast is shown.
        if (wordJson != null && !wordJson.equals("")) {
            words = JsonParser.parseList(wordJson, Word.class);
            fragments = new ArrayList<>();
            setupPages(pos, words);
        } else {
            ToastUtil.show("数据错误！");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a detail page, Back goes to that fragment's handleBack and is consumed. On every
        // other page, and when no pages were built, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int viewPagerCurrentItem = viewPager.getCurrentItem();
            if (viewPagerCurrentItem < tags.size() && tags.get(viewPagerCurrentItem).contains("detail")) {
                ((WordDetailFragment) fragments.get(viewPagerCurrentItem)).handleBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initView() {
        super.initView();
        // viewPager is assigned here and used by setupPages, so this has to run before pages are
        // built.
        binding = ActivityWordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        viewPager = binding.viewPager;
    }

    /**
     * Example with position 2 on a four-word list where word 2 has exercises of types 2, 2 and 5
     * and word 3 has none: deduplication leaves types 2 and 5, tags become 2_detail, 2_read,
     * 2_spell, 2_type2_0, 2_type5_1, 3_detail, 3_read, 3_spell, and pageCount ends at 5 + 3 = 8.
     */
    public void setupPages(int position, List<Word> readlist) {

        // Duplicates are removed before pages are counted so each word gets at most one exercise
        // page per type; the deduplicated list replaces the word's own exercises.
        for (int i = position; i < readlist.size(); i++) {
            if (readlist.get(i).getExercises() != null && !readlist.get(i).getExercises().isEmpty()) {
                readlist.get(i).setExercises(removeDuplicateExercises(readlist.get(i).getExercises()));
            }
        }

        // 添加详情和朗读Fragment
        for (int j = position; j < readlist.size(); j++) {
            tags.add(j + "_detail");
            tags.add(j + "_read");
            tags.add(j + "_spell");
            fragments.add(new WordDetailFragment());
            fragments.add(new WordReadFragment2());
            fragments.add(new WordSpellFragment());
            if (readlist.get(j).getExercises() != null && readlist.get(j).getExercises().size() > 0) {
                pageCount = pageCount + 3 + readlist.get(j).getExercises().size();
                for (int m = 0; m < readlist.get(j).getExercises().size(); m++) {
                    String exercisestype = readlist.get(j).getExercises().get(m).getType();
                    // m indexes the deduplicated list, and getItem reads it back from the third
                    // tag field as the exercise position.
                    tags.add(j + "_type" + exercisestype + "_" + m);
                    // Types 1 and 4 share FragmentExerciseType4 and types 3 and 6 share
                    // FragmentExerciseType3; the tag keeps the original type so getItem routes
                    // each to its own branch.
                    if (exercisestype.equals("1")) {
                        fragments.add(new FragmentExerciseType4());
                    } else if (exercisestype.equals("2")) {
                        fragments.add(new FragmentExerciseType2());
                    } else if (exercisestype.equals("3")) {
                        fragments.add(new FragmentExerciseType3());
                    } else if (exercisestype.equals("4")) {
                        fragments.add(new FragmentExerciseType4());
                    } else if (exercisestype.equals("5")) {
                        fragments.add(new FragmentExerciseType5());
                    } else if (exercisestype.equals("6")) {
                        fragments.add(new FragmentExerciseType3());
                    }
                }
            } else {
                // 部分词汇无练习题，页数不需要 +练习题个数
                pageCount = pageCount + 3;
            }
        }

        // 创建PagerAdapter
        adapter = new WordPagerAdapter(readlist, getSupportFragmentManager(), fragments, pageCount);
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps the first exercise of each type in input order and drops later ones: for types 3, 1,
     * 3, 2 the result holds the exercises of types 3, 1 and 2. LinkedHashSet.add returns false for
     * a type already seen, which is what skips duplicates. The result is a new list and the input
     * is left unchanged.
     */
    public static List removeDuplicateExercises(List exercises) {
        Set uniqueTypes = new LinkedHashSet<>(); // 保持顺序的无重复集合
        List uniqueExercises = new ArrayList<>();

        for (Word.Exercise exercise : (List<Word.Exercise>) exercises) {
            // 如果类型已存在于Set中，则跳过；否则添加至Set并加入到结果列表
            if (uniqueTypes.add(exercise.getType())) {
                uniqueExercises.add(exercise);
            }
        }

        return uniqueExercises;
    }

    @Override
    public void refreshWords(List words) {
        this.words = words;
        // Serialising back into AppConfig.wordsJson keeps the shared JSON in step with this list,
        // so a later parse of it sees the changes; setWords and updateWords repeat the same three
        // steps.
        AppConfig.wordsJson = JsonParser.toJson(words);

        // FragmentPagerAdapter calls getItem only for pages whose fragment the FragmentManager
        // does not already hold, so the new list reaches only fragments configured after this
        // call.
        adapter.setWords(this.words);
    }

    @Override
    public void setWords(List words) {
        this.words = words;
        AppConfig.wordsJson = JsonParser.toJson(words);

        adapter.setWords(this.words);
    }

    @Override
    public void updateWords(List words) {
        this.words = words;
        AppConfig.wordsJson = JsonParser.toJson(words);

        adapter.setWords(this.words);
    }

    public class WordPagerAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;

        /**
         * Fixed page count from setupPages, returned by getCount.
         */
        public final int count;

        /**
         * The same list object the activity filled, not a copy.
         */
        public final List fragments;

        public List words;


        public WordPagerAdapter(List words, FragmentManager fragmentManager, List fragments, int pageCount) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.count = pageCount;
            this.fragments = fragments;
            this.words = words;
        }

        /**
         * The page kind is found by substring, the word index from the first underscore field and
         * the exercise index from the third. For "2_type5_1" the split gives 2, type5 and 1, so
         * the FragmentExerciseType5 at this position is set up for word 2, exercise 1, plus its
         * pager position and the total page count. A tag with no known kind returns null.
         */
        @Override
        public Fragment getItem(int position) {
            if (tags.get(position).contains("detail")) {
                WordDetailFragment wordDetailFragment = (WordDetailFragment) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                // Only detail pages receive the pager itself.
                wordDetailFragment.setData(words, readposition, position, viewPager);
                return wordDetailFragment;
            } else if (tags.get(position).contains("read")) {
                WordReadFragment2 wordReadFragment2 = (WordReadFragment2) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                wordReadFragment2.setData(words, readposition);
                return wordReadFragment2;
            } else if (tags.get(position).contains("spell")) {
                WordSpellFragment wordSpellFragment = (WordSpellFragment) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                wordSpellFragment.setData(words, readposition, position, count);
                return wordSpellFragment;
            } else if (tags.get(position).contains("type1")) {
                FragmentExerciseType4 type1ExerciseFragment = (FragmentExerciseType4) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                int exerciseposition = Integer.parseInt(tags.get(position).split("_")[2]);
                type1ExerciseFragment.setData(words, readposition, exerciseposition, position, count);
                return type1ExerciseFragment;
            } else if (tags.get(position).contains("type2")) {
                FragmentExerciseType2 type2ExerciseFragment = (FragmentExerciseType2) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                int exerciseposition = Integer.parseInt(tags.get(position).split("_")[2]);
                type2ExerciseFragment.setData(words, readposition, exerciseposition, position, count);
                return type2ExerciseFragment;
            } else if (tags.get(position).contains("type3")) {
                FragmentExerciseType3 type3ExerciseFragment = (FragmentExerciseType3) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                int exerciseposition = Integer.parseInt(tags.get(position).split("_")[2]);
                type3ExerciseFragment.setData(words, readposition, exerciseposition, position, count);
                return type3ExerciseFragment;
            } else if (tags.get(position).contains("type4")) {
                FragmentExerciseType4 type4ExerciseFragment = (FragmentExerciseType4) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                int exerciseposition = Integer.parseInt(tags.get(position).split("_")[2]);
                type4ExerciseFragment.setData(words, readposition, exerciseposition, position, count);
                return type4ExerciseFragment;
            } else if (tags.get(position).contains("type5")) {
                FragmentExerciseType5 type5ExerciseFragment = (FragmentExerciseType5) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                int exerciseposition = Integer.parseInt(tags.get(position).split("_")[2]);
                type5ExerciseFragment.setData(words, readposition, exerciseposition, position, count);
                return type5ExerciseFragment;
            } else if (tags.get(position).contains("type6")) {
                FragmentExerciseType3 type6ExerciseFragment = (FragmentExerciseType3) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                int exerciseposition = Integer.parseInt(tags.get(position).split("_")[2]);
                type6ExerciseFragment.setData(words, readposition, exerciseposition, position, count);
                return type6ExerciseFragment;
            } else {
                return null;
            }

        }

        /**
         * Affects only the words handed out by later getItem calls.
         */
        public void setWords(List words) {
            this.words = words;
        }

        @Override
        public int getCount() {
            return count;
        }

    }

}
