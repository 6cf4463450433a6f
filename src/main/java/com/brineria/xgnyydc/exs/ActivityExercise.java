/*
 * Runs a timed test of mixed question types. A reload fetches the questions, which are stored in
 * the shared AppConfig.questions and shown one per pager page; the page used depends on the
 * question's type. On the first presses, submit sends the user to the first question not yet
 * submitted. Once every question is submitted, it counts right answers, turns them into a
 * percentage score, times the test from startTime and posts score, time and per-question answers.
 * The reply handler then fills the result grid and list, whose cells lead back to a question.
 * questionList, pages and typeList are read in step by page position, so each load rebuilds them
 * together.
 */
package com.brineria.xgnyydc.exs;

import ui.ActivityNavigator;

import databinding.ExerciseBinding;
import databinding.ContentBinding;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
    /**
     * Raw list of DatalistBean items; every adapter and listener casts its entries and reads them
     * by page position.
     */
    public ArrayList questionList;
    /**
     * One Fragment per question from newPage, in question order; replaced with a new list on each
     * load.
     */
    public ArrayList pages;
    /**
     * Page count for the pager and the total shown in the header; set only when setupPager gets a
     * non-empty list.
     */
    public int questionCount = 0;
    /**
     * Holds "type" plus each question's type string, in question order; getItem reads it to choose
     * the cast for the page's fragment.
     */
    public List typeList = new ArrayList();
    /**
     * Wall-clock milliseconds. startTime is taken after the pager is built and endTime on a full
     * submit, and their difference is the time sent with the score.
     */
    public long startTime;
    public long endTime;
    /**
     * False after each load and true once showAnswers runs; while true, the submit button only
     * reopens the results.
     */
    public boolean isFinished;

    /**
     * Handles the question fetch started by the reload button, on the main looper, because it
     * touches views.
     */
    public Handler dataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // Only a toast is shown, so the test already on screen stays as it is.
                    case -52:
                        ToastUtil.show("没有内容");
                        break;
                    // The questions from exercisesBean.allQuestions() are copied into a fresh list
                    // that replaces the shared AppConfig.questions. The result panel is then
                    // hidden and the pager rebuilt.
                    case 52:
                        ExercisesBean exercisesBean = (ExercisesBean) msg.obj;
                        ArrayList list = new ArrayList();
                        list.addAll(exercisesBean.allQuestions());
                        AppConfig.questions = list;
                        resultLayout.setVisibility(View.GONE);
                        loadQuestions();
                        break;
                }
            }
        }
    };

    public Handler submitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // This is the only path to showAnswers. Case -34 only shows a toast and leaves
                    // isFinished false, so submit can be pressed again.
                    case 60:
                        resultTitleView.setText("测验结果");
                        showAnswers();
                        break;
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
        ActivityNavigator.setStatusBar(this, binding.content.statusBarView);
    }

    @Override
    public void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinished) {
                    resultTitleView.setText("测验结果");
                    resultLayout.setVisibility(View.VISIBLE);
                } else {
                    // Scans the questions in order, and the first one without a submitted answer
                    // stops the scan. isDone stays true only if every question was submitted.
                    boolean isDone = true;
                    for (int i = 0; i < questionList.size(); i++) {
                        if (!((ExercisesBean.SectionsBean.DatalistBean) questionList.get(i)).isIf_submitted()) {
                            isDone = false;
                            // Turns to the first unanswered question.
                            viewPager.setCurrentItem(i);
                            break;
                        }
                    }
                    if (isDone) {
                        // The panel opens at once, but its grid and list are filled only when
                        // submitHandler receives case 60.
                        resultTitleView.setText("测验结果");
                        resultLayout.setVisibility(View.VISIBLE);
                        List<AnswerTest> answerTests = new ArrayList();
                        int right = 0;
                        // Builds one AnswerTest per question, in page order, with the user's
                        // answer and right flag as the question holds them; right counts the
                        // correct ones.
                        for (int i = 0; i < questionList.size(); i++) {
                            AnswerTest answerTest = new AnswerTest();
                            ExercisesBean.SectionsBean.DatalistBean question = (ExercisesBean.SectionsBean.DatalistBean) questionList.get(i);
                            answerTest.setId(question.getId());
                            answerTest.setType(question.getType());
                            answerTest.setUser_answer(question.getUser_answer());
                            answerTest.setIf_right(question.isIf_right());
                            answerTests.add(answerTest);
                            if (question.isIf_right()) {
                                right++;
                            }
                        }
                        // The percentage is the two-decimal ratio times 100, rounded to a whole number,
                        // since double arithmetic can leave a tail: "0.29" gives 28.999999999999996.
                        String score = "" + Math.round(Double.parseDouble(formatScore(right, questionList.size())) * 100);
                        // With right at most the total, the score runs from 0 to 100, so the cut
                        // leaves it unchanged. For example, 7 right of 9 gives "0.78" from
                        // formatScore and a score of "78".
                        if (score.length() > 4) {
                            score = score.substring(0, 4);
                        }
                        scoreView.setText("得分：" + score);
                        // Elapsed milliseconds from the last loadQuestions to this submit; a
                        // reload restarts the clock.
                        endTime = System.currentTimeMillis();
                        long time = endTime - startTime;
                        // submitHandler is passed in here; its case 60 is what marks the test
                        // finished.
                        AsyncHttpPost asyncHttpPost = AsyncHttpPost.getInstance(submitHandler);
                        String userId = AppPrefs.getUserId(ActivityExercise.this);
                        asyncHttpPost.test_submit(userId, AppConfig.testId, score, time, answerTests);
                    } else {
                        ToastUtil.show("还有题目没有完成！");
                    }

                }
            }
        });

        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history entry is made visible only after a successful load.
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
                // Refetches the questions for AppConfig.testId with the stored user id and token;
                // case 52 of dataHandler then rebuilds the pager.
                AsyncHttpPost asyncHttpPost = AsyncHttpPost.getInstance(dataHandler);
                String userId = AppPrefs.getUserId(ActivityExercise.this);
                String token = AppPrefs.getToken(ActivityExercise.this);
                asyncHttpPost.test_questions(userId, token, AppConfig.testId);
            }
        });

    }

    @Override
    public void loadQuestions() {
        // Does nothing when the shared list is null or empty, which keeps whatever test is on
        // screen.
        if (AppConfig.questions != null && AppConfig.questions.size() > 0) {
            // pages and typeList are reset before setupPager because the new adapter
            // reads both.
            pages = new ArrayList();
            typeList.clear();
            // questionList is the same list object as AppConfig.questions, not a copy.
            questionList = AppConfig.questions;
            setupPager(questionList);
            // The clock starts after the pager is built, so time spent before a load is not
            // counted.
            startTime = System.currentTimeMillis();
            historyLayout.setVisibility(View.VISIBLE);
            recordTitle.setText("刷题记录");
            isFinished = false;
        }
    }

    @Override
    public void onLoadComplete() {
    }

    /**
     * Builds one page per question, then attaches a new adapter and page listener. pages and
     * typeList are only appended to, so the caller must reset them first, as loadQuestions does.
     * The header for page 0 is read unconditionally, so questions must not be empty.
     */
    public void setupPager(final ArrayList questions) {

        if (questions.size() > 0) {

            questionCount = questions.size();
            // For types "1", "10" and "4", typeList becomes type1, type10, type4. pages then holds
            // a FragmentExerciseType4, a FragmentExerciseType9 and a FragmentExerciseType4.
            for (int i = 0; i < questionCount; i++) {
                String type = ((ExercisesBean.SectionsBean.DatalistBean) questions.get(i)).getType();
                typeList.add("type" + type);
                pages.add(newPage(type));
            }
        }

        // pages is passed in as the adapter's fragment list. getItem reads both it and
        // typeList by page position, so each needs at least questionCount entries in the same
        // order as the questions.
        pagerAdapter = new ExercisePagerAdapter(
                questions,
                getSupportFragmentManager(),
                pages,
                questionCount
        );

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header in step with the page the user swipes to.
                showHeader((ExercisesBean.SectionsBean.DatalistBean) questions.get(position), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // ViewPager does not report the initial page through onPageSelected, so the header for
        // page 0 is set here.
        showHeader((ExercisesBean.SectionsBean.DatalistBean) questions.get(0), 0);

    }

    /**
     * The page header: the section title, the page number and the section's instruction.
     */
    public void showHeader(ExercisesBean.SectionsBean.DatalistBean question, int position) {
        titleView.setText(question.getTitle());
        // Position is zero-based, so the first of 5 pages shows "1/5".
        subtitleView.setText((position + 1) + "/" + questionCount);
        hintView.setText(question.getHint());
    }

    /**
     * The page for a question type; a type no page handles gets none. A choice (1) is answered
     * like type 4 without audio, putting things in order (6) like building a sentence (3), and a
     * cloze (10, 12) like dragging words into blanks (9).
     */
    public Fragment newPage(String type) {
        // The type is matched as an exact string here, while getItem tests substrings of "type"
        // plus the type. The two must agree on the fragment class for every type.
        switch (type) {
            case "2":
                return new FragmentExerciseType2();
            case "1":
            case "4":
                return new FragmentExerciseType4();
            case "3":
            case "6":
                return new FragmentExerciseType3();
            case "5":
                return new FragmentExerciseType5();
            case "9":
            case "10":
            case "12":
                return new FragmentExerciseType9();
            case "11":
                return new FragmentExerciseType11();
            case "13":
                return new ExerciseType13Fragment();
            default:
                // The null is still added to pages, which keeps page positions aligned with
                // questions.
                return null;
        }
    }

    /**
     * Marks the test finished and fills the answer grid (one cell per question) and the answer
     * list, each coloured by whether the answer was right. A cell turns to its question.
     */
    public void showAnswers() {
        isFinished = true;
        List<String> numbers = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < questionList.size(); i++) {
            ExercisesBean.SectionsBean.DatalistBean question = (ExercisesBean.SectionsBean.DatalistBean) questionList.get(i);
            numbers.add("" + (i + 1));
            // "^" in both answers is shown as a space, so a stored "a^b" reads "a b".
            answers.add((i + 1) + ". " + question.getTitle() + "  你的答案：" + question.getUser_answer().replace("^", " ")
                    + "  正确答案：" + question.getAnswer().replace("^", " "));
        }
        // Both adapters colour row i by question i's right flag, so both lists are built in
        // question order.
        gridView.setAdapter(new ResultAdapter(numbers));
        answerList.setAdapter(new ResultAdapter(answers));
        // Cells are numbered from 1 in question order, so the tapped cell's position is its
        // question's page.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resultLayout.setVisibility(View.GONE);
                viewPager.setCurrentItem(position);
            }
        });
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * One-line rows whose text colour comes from questionList at the row's position, not from the
     * row's text. The colours are correct only for lists built in question order.
     */
    public class ResultAdapter extends ArrayAdapter<String> {
        public ResultAdapter(List<String> texts) {
            super(ActivityExercise.this, android.R.layout.simple_list_item_1, texts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // simple_list_item_1 has a TextView as its root, so the cast holds. The colour is set
            // on every call because a recycled view keeps its last colour.
            TextView view = (TextView) super.getView(position, convertView, parent);
            boolean right = ((ExercisesBean.SectionsBean.DatalistBean) questionList.get(position)).isIf_right();
            view.setTextColor(right ? Color.parseColor("#4c8e2b") : Color.RED);
            return view;
        }
    }

    /**
     * Serves the fragments built in setupPager instead of creating new ones. getItem hands each
     * fragment its question list, position and count through load before returning it.
     */
    public class ExercisePagerAdapter extends FragmentPagerAdapter {

        public FragmentManager fragmentManager;
        /**
         * Fixed at construction from questionCount; it does not follow later changes to the list.
         */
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

        /**
         * Each page object gets its own id, so that the pages of a reloaded test are not taken for
         * the earlier test's pages still held by the fragment manager.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // "type1" is a substring of "type10" to "type13", so those must be excluded here or
            // they would be routed to the choice page. Any type matched by none of these branches, such
            // as type7 or type8, leaves fragment null.
            if (((String) typeList.get(position)).contains("type1") && !((String) typeList.get(position)).contains("type10") && !((String) typeList.get(position)).contains("type11") && !((String) typeList.get(position)).contains("type12") && !((String) typeList.get(position)).contains("type13")) {
                // The cast must match newPage's choice for the same type, which maps both "1" and
                // "4" to FragmentExerciseType4.
                fragment = (FragmentExerciseType4) fragments.get(position);
                ((FragmentExerciseType4) fragment).load(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type2")) {
                fragment = (FragmentExerciseType2) fragments.get(position);
                ((FragmentExerciseType2) fragment).load(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type3")) {
                fragment = (FragmentExerciseType3) fragments.get(position);
                ((FragmentExerciseType3) fragment).load(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type4")) {
                fragment = (FragmentExerciseType4) fragments.get(position);
                ((FragmentExerciseType4) fragment).load(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type5")) {
                fragment = (FragmentExerciseType5) fragments.get(position);
                ((FragmentExerciseType5) fragment).load(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type6")) {
                // type6 shares FragmentExerciseType3 with type3, as in newPage.
                fragment = (FragmentExerciseType3) fragments.get(position);
                ((FragmentExerciseType3) fragment).load(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type9")) {
                fragment = (FragmentExerciseType9) fragments.get(position);
                ((FragmentExerciseType9) fragment).load(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type10") || ((String) typeList.get(position)).contains("type12")) {
                fragment = (FragmentExerciseType9) fragments.get(position);
                ((FragmentExerciseType9) fragment).load(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type11")) {
                fragment = (FragmentExerciseType11) fragments.get(position);
                ((FragmentExerciseType11) fragment).load(questions, position, pageCount);
            } else if (((String) typeList.get(position)).contains("type13")) {
                fragment = (ExerciseType13Fragment) fragments.get(position);
                ((ExerciseType13Fragment) fragment).load(questions, position, pageCount);
            }
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // under the page's getItemId, so load runs when a page is first created.
            return fragment;
        }

    }

    /**
     * Rounds right/total to two decimals as text after float division. For example, 2 of 3 gives
     * 0.6666667, which formats as "0.67" and which submit turns into 67.
     */
    public static String formatScore(int right, int total) {
        float ratio = (float)right / total;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(ratio);
    }

}
