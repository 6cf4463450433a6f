/*
 * Shows the exercises of a word list as pages of a CustomViewPager, one fragment per exercise.
 * initView inflates the layout and keeps the pager; loadExercises parses the word JSON from
 * AppConfig and calls buildFragments, which records a key and a fragment for each exercise and
 * installs the adapter. itemKeys and fragments are both indexed by page position, so they must be
 * filled in the same order.
 */
package com.brineria.xgnyydc.word;

import databinding.ActivityWordBinding;

import android.os.Bundle;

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
import java.util.List;

public class ExerciseActivity extends BaseActivity {
	public ActivityWordBinding binding;
	public CustomViewPager viewPager;
	public ArrayList fragments;

    public int exerciseCount = 0;
    public Bundle extras;

        /**
         * One key per page, formatted as wordIndex_typeT_exerciseIndex; for example, word 2's
         * first exercise of type 5 gives "2_type5_0".
         */
        public final List<String> itemKeys = new ArrayList<>();

        @Override
        public void loadExercises() {
		extras = getIntent().getExtras();
		 
		String wordsJson = AppConfig.wordsJson;
		// Without the word list nothing can be built, so the method returns after the toast and no
		// adapter is set.
		if(wordsJson==null||wordsJson.equals(""))
		{
			ToastUtil.show("数据错误！");
			return;
		}
		
		List words = JsonParser.parseList(wordsJson,Word.class);
		
		fragments = new ArrayList<>();
		// Cleared before rebuilding so that key positions line up with the new fragments list.
		itemKeys.clear();
		buildFragments(0,words);
		
	}

	/**
	 * Walks the words from index i; a word with a null or empty exercise list adds no pages.
	 * exerciseCount grows by each word's exercise count and becomes the adapter's page count.
	 */
	public void buildFragments(int i, List words) {
  		for (; i < words.size(); i++) {
			if ((((Word) (words.get(i))).getExercises() == null)||(((Word) (words.get(i)))
					.getExercises().size() <= 0)) {
				continue;
			}
			exerciseCount += ((Word) (words.get(i))).getExercises().size();
			for (int exerciseIndex = 0; exerciseIndex < ((Word) (words.get(i))).getExercises()
					.size(); exerciseIndex++) {
				String type = ((Word) (words.get(i))).getExercises().get(exerciseIndex).getType();
				itemKeys.add(i + "_type" + type + "_" + exerciseIndex);
				// Types 1 and 4 share FragmentExerciseType4, and types 3 and 6 share
				// FragmentExerciseType3, while the key keeps the original type digit.
				if (type.equals("1")) {
					fragments.add(new FragmentExerciseType4());
				} else if (type.equals("2")) {
					fragments.add(new FragmentExerciseType2());
				} else if (type.equals("3")) {
					fragments.add(new FragmentExerciseType3());
				} else if (type.equals("4")) {
					fragments.add(new FragmentExerciseType4());
				} else if (type.equals("5")) {
					fragments.add(new FragmentExerciseType5());
				} else if (type.equals("6")) {
					fragments.add(new FragmentExerciseType3());
				}
			}
		}
		// Created only after the loop, because the adapter takes the finished page count and reads
		// itemKeys from the enclosing activity.
		ExercisePagerAdapter adapter = new ExercisePagerAdapter(words,getSupportFragmentManager(),fragments, exerciseCount);
		viewPager.setAdapter(adapter);
	}
	

	/**
	 * An inner (non-static) class so that getItem can read the activity's itemKeys; every fragment
	 * is created up front, and getItem gives the one at a position its data.
	 */
	public class ExercisePagerAdapter extends FragmentPagerAdapter {
		public FragmentManager fragmentManager;
		public final int count;

		public final List fragments;
		public List words = null;

		public ExercisePagerAdapter(List words,
				FragmentManager fm, List fragments,int count) {
			super(fm);
			fragmentManager = fm;
			this.count = count;
			this.fragments = fragments;
			this.words = words;

		}
		@Override
		public Fragment getItem(int position) {
			if (itemKeys.get(position).contains("type1")) {
				FragmentExerciseType4 fragment = (FragmentExerciseType4) fragments
						.get(position);
				// For a key like "3_type2_1", split("_") gives ["3", "type2", "1"], so the
				// fragment gets word index 3, exercise index 1, its page position and the total
				// page count.
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			} else if (itemKeys.get(position).contains("type2")) {
				FragmentExerciseType2 fragment = (FragmentExerciseType2) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			} else if (itemKeys.get(position).contains("type3")) {
				FragmentExerciseType3 fragment = (FragmentExerciseType3) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			} else if (itemKeys.get(position).contains("type4")) {
				FragmentExerciseType4 fragment = (FragmentExerciseType4) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			} else if (itemKeys.get(position).contains("type5")) {
				FragmentExerciseType5 fragment = (FragmentExerciseType5) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			} else if (itemKeys.get(position).contains("type6")) {
				FragmentExerciseType3 fragment = (FragmentExerciseType3) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			}
			// Reached only for a key whose type is none of 1 to 6.
			return null;
		}

		@Override
		public int getCount() {
			return count;
		}
	}

	@Override
	public void initView() {
    	 super.initView();
		binding = ActivityWordBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		
		// buildFragments calls setAdapter on this field, so it must be set before that call.
		viewPager = binding.viewPager;
	}
}
