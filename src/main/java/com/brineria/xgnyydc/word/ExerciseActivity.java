package com.brineria.xgnyydc.word;

import databinding.ActivityExerciseBinding;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ltbzyk6vwywg00_2;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.view.CustomViewPager;

import config.AppConfig;
import json.JsonParser;
import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ExerciseActivity extends BaseActivity {
	public ActivityExerciseBinding binding;
	public CustomViewPager viewPager;
	public ArrayList fragments;

    public int exerciseCount = 0;
    public Bundle extras;

        public final List<String> itemKeys = new ArrayList<>();

        /**
         * Builds one page per exercise from AppConfig.wordsJson. If that is null or empty it shows
         * a toast and the pager gets no adapter.
         */
        @Override
        public void loadExercises() {
		extras = getIntent().getExtras();
		 
		String exercises = AppConfig.wordsJson;
		if(exercises==null||exercises.equals(""))
		{
			ToastUtil.show("数据错误！");
			return;
		}
		
		List words = JsonParser.parseList(exercises,Word.class);
		
		fragments = new ArrayList<>();
		// Keys must start empty because getItem reads them by page position, alongside fragments.
		itemKeys.clear();
		buildFragments(0,words);
		
	}

	/**
	 * Starts at word index i. Words with a null or empty exercise list add no page. exerciseCount
	 * is added to here, never reset.
	 */
	public void buildFragments(int i, List words) {
  		for (; i < words.size(); i++) {
			if ((((Word) (words.get(i))).getExercises() == null)||(((Word) (words.get(i)))
					.getExercises().size() <= 0)) {
				continue;
			}
			exerciseCount += ((Word) (words.get(i))).getExercises().size();
			for (int el = 0; el < ((Word) (words.get(i))).getExercises()
					.size(); el++) {
				String type = ((Word.Exercise) (((Word) (words.get(i))).getExercises().get(el))).getType();
				// The key format is word_typeT_exercise. For example, word 3 with type "2" at
				// exercise 1 gives "3_type2_1", and getItem splits on "_" to get 3 and 1 back.
				itemKeys.add(i + "_type" + type + "_" + el);
				if (type.equals("1")) {
					Type1ExerciseFragment fragment = new Type1ExerciseFragment();
					fragments.add(fragment);
				} else if (type.equals("2")) {
					Type2ExerciseFragment fragment = new Type2ExerciseFragment();
					fragments.add(fragment);
				} else if (type.equals("3")) {
					Type3ExerciseFragment fragment = new Type3ExerciseFragment();
					fragments.add(fragment);
				} else if (type.equals("4")) {
					Type4ExerciseFragment fragment = new Type4ExerciseFragment();
					fragments.add(fragment);
				} else if (type.equals("5")) {
					Type5ExerciseFragment fragment = new Type5ExerciseFragment();
					fragments.add(fragment);
				} else if (type.equals("6")) {
					Type6ExerciseFragment fragment = new Type6ExerciseFragment();
					fragments.add(fragment);
				}
			}
		}
		ExercisePagerAdapter adapter = new ExercisePagerAdapter(words,getSupportFragmentManager(),fragments, exerciseCount);
		viewPager.setAdapter(adapter);
	}
	

	public class ExercisePagerAdapter extends ltbzyk6vwywg00_2 {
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
		/**
		 * Fragments already exist. This only binds each one to its word index, exercise index,
		 * page position and the total count. A key matching no type gives null.
		 */
		@Override
		public Fragment getItem(int position) {
			if (itemKeys.get(position).contains("type1")) {
				Type1ExerciseFragment fragment = (Type1ExerciseFragment) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			} else if (itemKeys.get(position).contains("type2")) {
				Type2ExerciseFragment fragment = (Type2ExerciseFragment) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			} else if (itemKeys.get(position).contains("type3")) {
				Type3ExerciseFragment fragment = (Type3ExerciseFragment) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			} else if (itemKeys.get(position).contains("type4")) {
				Type4ExerciseFragment fragment = (Type4ExerciseFragment) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			} else if (itemKeys.get(position).contains("type5")) {
				Type5ExerciseFragment fragment = (Type5ExerciseFragment) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			} else if (itemKeys.get(position).contains("type6")) {
				Type6ExerciseFragment fragment = (Type6ExerciseFragment) fragments
						.get(position);
				fragment.setData(words,Integer.parseInt(itemKeys.get(position).split("_")[0]),Integer.parseInt(itemKeys.get(position).split("_")[2]),position,count);
				return fragment;
			}
			return null;
		}

		/**
		 * The page count is the summed exercise count, not fragments.size().
		 */
		@Override
		public int getCount() {
			return count;
		}
	}

	/**
	 * buildFragments calls setAdapter on viewPager, which is assigned only here, so this must run
	 * first.
	 */
	@Override
	public void initView() {
    	 super.initView();
		binding = ActivityExerciseBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		
		viewPager = binding.viewPager;
	}
}
