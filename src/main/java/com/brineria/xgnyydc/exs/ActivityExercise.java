package com.brineria.xgnyydc.exs;

import ui.ActivityNavigator;

import databinding.ExerciseBinding;
import databinding.ContentBinding;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ltbzyk6vwywg00_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import exam.ChoiceView;
import exam.ClozeView;
import exam.FillBlankView;
import exam.JudgeView;
import exam.ListenView;
import exam.MatchView;
import exam.NetworkHelper;
import exam.OrderView;
import exam.ReadingView;
import exam.SortView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.view.CustomViewPager;
import com.brineria.xgnyydc.view.ListViewForScrollView;
import com.brineria.xgnyydc.view.MyGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import toast.ToastUtil;

public class ActivityExercise extends BaseActivity {
    public RelativeLayout rootLayout;
    public Button submitButton;
    public CustomViewPager viewPager;
    public MyGridView gridView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView scoreView;
    public TextView hintView;
    public TextView resultTitleView;
    public TextView recordTitle;
    public ListViewForScrollView answerList;
    public LinearLayout historyLayout;
    public LinearLayout backLayout;
    public Button reloadButton;
    public LinearLayout resultLayout;
    public ExerciseBinding binding;

    public ExercisePagerAdapter pagerAdapter;
    public ArrayList questionList;
    public ArrayList pendingAnswers;
    public int questionCount = 0;
    public List typeList = new ArrayList();
    public long startTime;
    public long endTime;
    public boolean isFinished;

    /**
     * Bound to the main looper, so replies run on the UI thread and may touch views. 52 carries
     * the loaded data; -52 means there was no content.
     */
    public Handler dataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case -52:
                        ToastUtil.show("没有内容");
                        break;
                    case 52:
                        ltbzyk6vwywg00_2.駭鑈趘薑衈講堍趃軏(msg.obj);
                        ArrayList list = new ArrayList();
                        throw null;
                }
            }
        }
    };

    /**
     * 60 carries the submission result; -34 asks the user to take the test again.
     */
    public Handler submitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 60:
                        resultTitleView.setText("测验结果");
                        String data = AppConfig.data;
                        throw null;
                    case -34:
                        ToastUtil.show("请重新测试！");
                        break;
                }
            }
        }
    };

    @Override
    public void bindViews() {
        super.bindViews();
        // The content view must be set from this binding before the views below are read from it.
        binding = ExerciseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        rootLayout = binding.rootLayout;
        scoreView = binding.scoreView;
        reloadButton = binding.reloadButton;
        answerList = binding.answerList;
        titleView = binding.titleView;
        hintView = binding.hintView;
        ContentBinding contentBinding = binding.content;
        resultTitleView = contentBinding.resultTitleView;
        subtitleView = binding.subtitleView;
        historyLayout = contentBinding.historyLayout;
        recordTitle = contentBinding.recordTitle;
        backLayout = contentBinding.backLayout;
        submitButton = binding.submitButton;
        resultLayout = binding.resultLayout;
        gridView = binding.gridView;
        viewPager = binding.viewPager;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // binding is assigned in bindViews, so this depends on that having run first.
        ActivityNavigator.setStatusBar(this, binding.content.statusBarView);
    }

    @Override
    public void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once finished, the button only reopens the result panel and does not submit
                // again.
                if (isFinished) {
                    resultTitleView.setText("测验结果");
                    resultLayout.setVisibility(View.VISIBLE);
                } else {
                    boolean isDone = true;
                    if (questionList.size() > 0) {
                        ltbzyk6vwywg00_2.駭鑈趘薑衈講堍趃軏(questionList.get(0));
                        throw null;
                    }
                    if (isDone) {
                        resultTitleView.setText("测验结果");
                        resultLayout.setVisibility(View.VISIBLE);
                        List<AnswerTest> answerTests = new ArrayList();
                        if (questionList.size() > 0) {
                            AnswerTest answerTest = new AnswerTest();
                            ltbzyk6vwywg00_2.駭鑈趘薑衈講堍趃軏(questionList.get(0));
                            throw null;
                        }
                        // The percentage is the two-decimal ratio times 100. Double arithmetic can
                        // leave a long tail: "0.29" becomes 28.999999999999996, not 29.0.
                        String score = "" + Double.parseDouble(formatScore(0, questionList.size())) * 100;
                        if (score.length() > 4) {
                            String scoreResult = score.substring(0, 4);
                        }
                        endTime = System.currentTimeMillis();
                        // Elapsed milliseconds since loadQuestions set startTime.
                        long time = endTime - startTime;
                        double score1 = Double.parseDouble(formatScore(0, questionList.size()));
                        // Submission replies go to submitHandler, not dataHandler.
                        AsyncHttpPost.getInstance(submitHandler);
                        AppPrefs.clear(ActivityExercise.this);
                        String data = AppConfig.data;
                        throw null;
                    } else {
                        // Shown when isDone ends false, meaning some question is unanswered.
                        ToastUtil.show("还有题目没有完成！");
                    }

                }
            }
        });

        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityExercise.this, ActivityTestHistory.class);
                startActivity(intent);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload replies go to dataHandler, so they arrive as codes 52 or -52.
                AsyncHttpPost.getInstance(dataHandler);
                AppPrefs.clear(ActivityExercise.this);
                AppPrefs.save(ActivityExercise.this);
                String data = AppConfig.data;
                throw null;
            }
        });

    }

    @Override
    public void loadQuestions() {
        // Runs only when there is at least one question. Otherwise the previous state, including
        // isFinished, is left unchanged.
        if (AppConfig.questions != null && AppConfig.questions.size() > 0) {
            // pendingAnswers and typeList are reset before setupPager because the new adapter
            // reads both.
            pendingAnswers = new ArrayList();
            typeList.clear();
            // This is the same list object as AppConfig.questions, not a copy.
            questionList = AppConfig.questions;
            setupPager(questionList);
            // The timer starts only after the pager is built. The submit handler measures elapsed
            // time from here.
            startTime = System.currentTimeMillis();
            historyLayout.setVisibility(View.VISIBLE);
            recordTitle.setText("刷题记录");
            isFinished = false;
        }
    }

    @Override
    public void onLoadComplete() {
    }

    public void setupPager(final ArrayList questions1) {

        if (questions1.size() > 0) {

            questionCount = questions1.size();
            ltbzyk6vwywg00_2.駭鑈趘薑衈講堍趃軏(questions1.get(0));
            throw null;
        }

        // pendingAnswers is passed in as the adapter's fragment list. getItem reads both it and
        // typeList by page position, so each needs at least questionCount entries in the same
        // order as the questions.
        pagerAdapter = new ExercisePagerAdapter(
                questions1,
                getSupportFragmentManager(),
                pendingAnswers,
                questionCount
        );

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ltbzyk6vwywg00_2.駭鑈趘薑衈講堍趃軏(questions1.get(position));
                throw null;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ltbzyk6vwywg00_2.駭鑈趘薑衈講堍趃軏(questions1.get(0));
        throw null;

    }

    /**
     * The page count comes from the constructor argument, not from questions.size(), so the two
     * must agree.
     */
    public class ExercisePagerAdapter extends androidx.fragment.app.ltbzyk6vwywg00_2 {

        public FragmentManager fragmentManager;
        public int pageCount;
        public List fragments;

        public ArrayList questions;

        public ExercisePagerAdapter(
                ArrayList questions,
                FragmentManager fm,
                List fragments,
                int pageCount
        ) {
            super(fm);
            this.fragmentManager = fm;
            this.pageCount = pageCount;
            this.fragments = fragments;
            this.questions = questions;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // "type1" is a substring of "type10" to "type13", so those must be excluded here or
            // they would be routed to ChoiceView. Any type matched by none of these branches, such
            // as type7 or type8, leaves fragment null.
            if (((String) typeList.get(position)).contains("type1") && !((String) typeList.get(position)).contains("type10") && !((String) typeList.get(position)).contains("type11") && !((String) typeList.get(position)).contains("type12") && !((String) typeList.get(position)).contains("type13")) {
                fragment = (ChoiceView) fragments.get(position);
                ((ChoiceView) fragment).bind(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type2")) {
                fragment = (FillBlankView) fragments.get(position);
                ((FillBlankView) fragment).bind(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type3")) {
                fragment = (JudgeView) fragments.get(position);
                ((JudgeView) fragment).bind(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type4")) {
                fragment = (NetworkHelper) fragments.get(position);
                ((NetworkHelper) fragment).bind(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type5")) {
                fragment = (MatchView) fragments.get(position);
                ((MatchView) fragment).bind(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type6")) {
                fragment = (OrderView) fragments.get(position);
                ((OrderView) fragment).bind(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type9")) {
                fragment = (SortView) fragments.get(position);
                ((SortView) fragment).bind(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type10") || ((String) typeList.get(position)).contains("type12")) {
                fragment = (ClozeView) fragments.get(position);
                ((ClozeView) fragment).bind(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type11")) {
                fragment = (ReadingView) fragments.get(position);
                ((ReadingView) fragment).bind(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type13")) {
                fragment = (ListenView) fragments.get(position);
                ((ListenView) fragment).bind(questions, position, pageCount);
            }
            return fragment;
        }

    }

    /**
     * The first argument is the numerator and the second the denominator. The result is the ratio
     * as a two-decimal string, not a percentage: formatScore(7, 10) gives "0.70" and
     * formatScore(2, 3) gives "0.67".
     */
    public static String formatScore(int scoreScore, int correctNum) {
        // The division is in float, so a zero denominator does not throw; the result is NaN or
        // infinity instead.
        float a = (float)scoreScore / correctNum;
        DecimalFormat df = new DecimalFormat("0.00");
        String result = df.format(a);
        return result;
    }

}
