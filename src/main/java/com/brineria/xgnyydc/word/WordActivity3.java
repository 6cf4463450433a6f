/*
 * Builds a paged word screen like WordActivity2 but with only three pages per word, detail, read
 * and spell, and no exercise pages. initData parses AppConfig.wordsJson, then setupPages records a
 * tag and a fragment for each page starting at the intent's "_position" index. The inner adapter
 * parses the word index out of the tag at a position to configure that fragment, and updateWords
 * writes a changed list back to AppConfig.wordsJson and into the adapter.
 */
package com.brineria.xgnyydc.word;

import databinding.ActivityWordBinding;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.view.CustomViewPager;

import config.AppConfig;
import json.JsonParser;
import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WordActivity3 extends BaseActivity implements WordDetailFragment.Callback {

    public CustomViewPager viewPager;

    public List words;

    public Bundle extras;

    public WordPagerAdapter adapter; // 使用已经存在的Fragment列表

    /**
     * Grows by three per word in setupPages and is copied once into the adapter as its fixed
     * count.
     */
    public int pageCount = 0;

    public ArrayList fragments;

    /**
     * Tags look like "1_read": word index, underscore, page kind, in the same order as fragments.
     */
    public final List<String> tags = new ArrayList();

    public ActivityWordBinding binding;

    @Override
    public void initData() {
        extras = getIntent().getExtras();
        // An absent "_position" starts at word 0; earlier words get no pages but stay in the list.
        int pos = extras.getInt("_position", 0);
        String wordJson = AppConfig.wordsJson;
        // With no JSON no pages or adapter are built; only a toast is shown.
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
        // Back on a detail page is passed to that fragment and consumed. Other pages, and a screen
        // with no pages, use the default handling.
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
        binding = ActivityWordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // setupPages uses viewPager, so this has to run first.
        viewPager = binding.viewPager;
    }

    /**
     * Example: position 1 on a three-word list gives tags 1_detail, 1_read, 1_spell, 2_detail,
     * 2_read, 2_spell and a pageCount of 6, so pager position 0 shows word 1.
     */
    public void setupPages(int position, List readlist) {

        // 添加详情和朗读Fragment
        for (int j = position; j < readlist.size(); j++) {
            tags.add(j + "_detail");
            tags.add(j + "_read");
            tags.add(j + "_spell");
            fragments.add(new WordDetailFragment());
            fragments.add(new WordReadFragment2());
            fragments.add(new WordSpellFragment());
            pageCount = pageCount + 3;
        }

        // 创建PagerAdapter
        adapter = new WordPagerAdapter(readlist, getSupportFragmentManager(), fragments, pageCount);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void updateWords(List words) {
        this.words = words;
        // Keeps the shared JSON matching this list so later parses of AppConfig.wordsJson see the
        // change.
        AppConfig.wordsJson = JsonParser.toJson(words);

        // FragmentPagerAdapter reuses fragments it already holds, so only fragments configured
        // after this call receive the new list.
        adapter.setWords(words);
    }

    public class WordPagerAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;

        public final int count;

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
         * The word index is the tag part before the first underscore; unlike WordActivity2, the
         * spell page is given only the words and that index, without pager position or page count.
         */
        @Override
        public Fragment getItem(int position) {
            if (tags.get(position).contains("detail")) {
                WordDetailFragment wordDetailFragment = (WordDetailFragment) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                wordDetailFragment.setData(words, readposition, position, viewPager);
                return wordDetailFragment;
            } else if (tags.get(position).contains("read")) {
                WordReadFragment2 wordReadFragment = (WordReadFragment2) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                wordReadFragment.setData(words, readposition);
                return wordReadFragment;
            } else if (tags.get(position).contains("spell")) {
                WordSpellFragment wordSpellFragment = (WordSpellFragment) fragments.get(position);
                int readposition = Integer.parseInt(tags.get(position).split("_")[0]);
                wordSpellFragment.setData(words, readposition);
                return wordSpellFragment;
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
