/*
 * Builds and grades a spelling exercise in which the learner fills the question's blanks letter by
 * letter. loadData parses the answer into one or two groups of words, rewrites the question so
 * each answer word has its own blank, and splits it on spaces. Each token becomes one child of
 * iflowlayout, and the child positions of the blanks are kept in answer_index, in step with the
 * flattened answers in both. Letter keys in flowlayout append to the first unfinished blank. The
 * submit button grades each blank, then saves the joined answer and result into the shared
 * exercise, whose if_submitted flag blocks later edits and switches loadData to a read-only
 * replay. load must run before initData.
 */
package com.brineria.xgnyydc.exs;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.fragment.BaseFragment;
import com.brineria.xgnyydc.util.DisplayUtil;
import toast.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 拼写填空习题：点击字母按钮依次填入题干中的空
 */
@ContentView(R.layout.fragment_exercise13)
public class ExerciseType13Fragment extends BaseFragment {

    /**
     * Supplied by load(); initData reads the entry at ex_index, so an index outside the list
     * throws there.
     */
    private ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises;
    private ExercisesBean.SectionsBean.DatalistBean exercise;
    /**
     * ex_index selects the exercise, and a value of -1 or less also makes setUserVisibleHint pause
     * playback as if the page were hidden.
     */
    private int ex_index, summ, poos;
    /**
     * word is the trimmed answer string, shown as the hint and after a wrong or replayed
     * submission, "^" separators included.
     */
    private String word, tishi;
    /**
     * words and words2 hold the first and second answer groups; both is the two concatenated, so
     * both[i] is the expected text of the i-th blank.
     */
    private String[] words, words2, both;
    /**
     * Child indexes in iflowlayout of the blanks, in question order; entry i pairs with both[i].
     * This works because exactly one child is added per token, so child index equals token index.
     */
    private ArrayList<Integer> answer_index;

    private boolean if_finish;

    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    /**
     * Holds the letter keys.
     */
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    /**
     * Holds the question tokens and the blanks.
     */
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;

    private String[] keys, options;
    /**
     * Paused by setUserVisibleHint whenever the page is hidden.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // load() must have set exercises first; a null entry only shows the toast and leaves the
        // views empty.
        exercise = exercises.get(ex_index);
        if (exercise != null) {
            //设置值
            loadData();
        } else {
            ToastUtil.showLong("数据错误！");
        }
    }

    /**
     * Rebuilds both containers from the current exercise: the question and blanks first, then the
     * letter keys, in an editable or a graded form depending on if_submitted.
     */
    private void loadData() {
        //清空容器
        iflowlayout.removeAllViews();
        // Clearing first keeps child indexes equal to token indexes when this runs again;
        // answer_index is rebuilt below for the same reason.
        flowlayout.removeAllViews();
        //题干设置
        if (exercise.getQuestion_zh() != null && !exercise.getQuestion_zh().equals("")) {
            zh_tv.setText(exercise.getQuestion_zh());
        } else {
            // With no separate Chinese prompt, text before the first "<br>" becomes question_zh
            // and text between the first and second becomes the question. Both are written back,
            // so a later call takes the first branch. Without "<br>", zh_tv is left as it is.
            if (exercise.getQuestion().indexOf("<br>") >= 0) {
                exercise.setQuestion_zh(exercise.getQuestion().split("<br>")[0]);
                exercise.setQuestion(exercise.getQuestion().split("<br>")[1]);
                zh_tv.setText(exercise.getQuestion_zh());
            }
        }
        //答案填空个数
        word = exercise.getAnswer().trim();
        // indexOf > 0 needs a "^" after the first character. Example: "red apple^big" gives words
        // [red, apple] and words2 [big]; a leading "^" falls through to the other branches.
        if (word.indexOf("^") > 0) {
            words = word.split("\\^")[0].split(" ");
            words2 = word.split("\\^")[1].split(" ");
        } else if (word.indexOf(" ") > 0) {
            words = word.split(" ");
        } else {
            words = new String[1];
            words[0] = word;
        }
        // Turns nine-underscore runs into the eight-underscore marker that the slot replacement
        // below looks for.
        exercise.setQuestion(exercise.getQuestion().replaceAll("_________", "________"));
        if (words != null && words2 == null) {//一组答案
            // Every eight-underscore marker becomes one four-underscore slot per answer word,
            // joined by spaces, e.g. [look, at] gives "____ ____", so the later split yields one
            // blank token per word.
            if (exercise.getQuestion().indexOf("________") >= 0) {
                String slots = "";
                for (int i = 0; i < words.length; i++) {
                    if (words.length > 1) {
                        if (i < words.length - 1) {
                            slots = slots + "____ ";
                        } else {
                            slots = slots + "____";
                        }
                    } else {
                        slots = slots + "____";
                    }
                }
                exercise.setQuestion(exercise.getQuestion().replace("________", slots));
            }
        } else if (words != null && words2 != null) {//两组答案
            if (exercise.getQuestion().indexOf("________") >= 0) {
                String slots = "";
                for (int i = 0; i < words.length; i++) {
                    if (words.length > 1) {
                        if (i < words.length - 1) {
                            slots = slots + "____ ";
                        } else {
                            slots = slots + "____";
                        }
                    } else {
                        slots = slots + "____";
                    }
                }
                // replaceFirst limits the first group to the first marker; any remaining markers
                // get the second group's slots. Example: "I ________ it ________." with [red,
                // apple] and [big] becomes "I ____ ____ it ____.".
                exercise.setQuestion(exercise.getQuestion().replaceFirst("________", slots));
            }
            if (exercise.getQuestion().indexOf("________") >= 0) {
                String slots = "";
                for (int i = 0; i < words2.length; i++) {
                    if (words2.length > 1) {
                        if (i < words2.length - 1) {
                            slots = slots + "____ ";
                        } else {
                            slots = slots + "____";
                        }
                    } else {
                        slots = slots + "____";
                    }
                }
                exercise.setQuestion(exercise.getQuestion().replace("________", slots));
            }
        }
        // Only these four marks are separated; any other character attached to a slot stays in the
        // same token, and that whole token becomes a blank.
        exercise.setQuestion(exercise.getQuestion().replace("____,", "____ ,").replace("____.", "____ .")
                .replace("____?", "____ ?").replace("____!", "____ !"));//标点与空之间加空格，便于按空格拆分
        List<String> an_cha = new ArrayList<>();
        // Each token becomes exactly one child view, in this order.
        final String[] tokens = exercise.getQuestion().split(" ");

        //获取两个的总和
        if (words != null && words2 == null) {
            both = words;
        } else if (words != null && words2 != null) {
            both = new String[words.length + words2.length];
            for (int i = 0; i < both.length; i++) {
                if (i < words.length) {
                    both[i] = words[i];
                } else {
                    both[i] = words2[i - words.length];
                }
            }
        }
        answer_index = new ArrayList<>();
        // Editable branch: blanks and keys react to taps.
        if (!exercise.isIf_submitted()) {//未提交
            //先设置题干和填空
            if (tokens != null && tokens.length > 0) {
                for (int i = 0; i < tokens.length; i++) {
                    // Any token containing "____" becomes a blank, so other characters in that
                    // token are not displayed.
                    if (!tokens[i].contains("____")) {
                        TextView xxText = new TextView(getContext());
                        xxText.setHeight(DisplayUtil.dip2px(getContext(), 38));
                        xxText.setTextSize(DisplayUtil.dip2px(getContext(), 7));
                        xxText.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        xxText.setLayoutParams(lp);
                        xxText.setPadding(0, 0, 0, 5);
                        xxText.setMinWidth(DisplayUtil.dip2px(getContext(), 20));
                        // The tag records the token index, which equals the child index.
                        xxText.setTag(i);
                        xxText.setText(tokens[i]);
                        iflowlayout.addView(xxText);
                    } else {
                        // Recorded in token order, so the i-th blank on screen matches both[i].
                        answer_index.add(i);
                        final TextView xxText = new TextView(getContext());
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                        xxText.setHeight(DisplayUtil.dip2px(getContext(), 40));
                        xxText.setTextSize(DisplayUtil.dip2px(getContext(), 8));
                        xxText.setMinWidth(DisplayUtil.dip2px(getContext(), 38));
                        xxText.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        xxText.setLayoutParams(lp);
                        xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                        xxText.setPadding(0, 0, 0, 5);
                        xxText.setMinHeight(DisplayUtil.dip2px(getContext(), 40));
                        xxText.setTag(i);
                        xxText.setText("");
                        // Tapping a filled blank empties it entirely and restores the green
                        // colour; taps after submission do nothing.
                        xxText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!exercise.isIf_submitted()) {
                                    if (xxText.getText().length() > 0) {
                                        xxText.setText("");
                                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                                    }
                                }
                            }
                        });
                        iflowlayout.addView(xxText);
                    }
                }
            }
            //再设置底部选项
            for (int j = 0; j < exercise.getAnswer().length(); j++) {
                if (!an_cha.contains(exercise.getAnswer().substring(j, j + 1))) {
                    if (!exercise.getAnswer().substring(j, j + 1).equals(" ") && !exercise.getAnswer().substring(j, j + 1).equals("^")) {
                        an_cha.add(exercise.getAnswer().substring(j, j + 1));
                    }
                }
            }
            List<String> as_cha = new ArrayList<>();
            for (int j = 0; j < an_cha.size(); j++) {
                as_cha.add(an_cha.get(j));
            }
            final String alphabet = "abcdefghijklmnopqrstuvwxyz";
            // Pads the keys with missing lowercase letters in alphabet order up to 10, or up to 15
            // when there are 11 to 15 distinct characters; above 15 nothing is added. Example: the
            // nine characters above gain "c" (a and b are present), making 10.
            if (an_cha.size() <= 10) {
                for (int j = 0; j < alphabet.length(); j++) {
                    if (!as_cha.contains(alphabet.substring(j, j + 1))) {
                        if (as_cha.size() < 10) {
                            as_cha.add(alphabet.substring(j, j + 1));
                        } else {
                            break;
                        }
                    }
                }
            } else if (an_cha.size() > 10 && an_cha.size() <= 15) {
                for (int j = 0; j < alphabet.length(); j++) {
                    if (!as_cha.contains(alphabet.substring(j, j + 1))) {
                        if (as_cha.size() < 15) {
                            as_cha.add(alphabet.substring(j, j + 1));
                        } else {
                            break;
                        }
                    }
                }
            }
            String[] keys = as_cha.toArray(new String[as_cha.size()]);
            // Sorts by character code, so the ten keys above show as a b c d e g i l p r, and any
            // uppercase letters come before lowercase.
            Arrays.sort(keys);
            for (int j = 0; j < keys.length; j++) {
                final TextView xxText = new TextView(getContext());
                // Tagged with its position in the sorted key list.
                xxText.setTag(j);
                xxText.setTextColor(Color.parseColor("#ffffff"));
                xxText.setHeight(DisplayUtil.dip2px(getContext(), 40));
                xxText.setTextSize(DisplayUtil.dip2px(getContext(), 8));
                xxText.setText(keys[j] + "");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5));
                xxText.setLayoutParams(lp);
                xxText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                xxText.setGravity(Gravity.CENTER);
                xxText.setMinWidth(DisplayUtil.dip2px(getContext(), 44));
                xxText.setMinHeight(DisplayUtil.dip2px(getContext(), 40));
                xxText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks the blanks in order and appends this letter to the first one
                        // shorter than its expected word, then stops; every branch below appends
                        // the same way. Example: with both = [red, apple], after "r", "e", "d" the
                        // next letter goes to the second blank. Once all blanks are full, taps do
                        // nothing.
                        if (!exercise.isIf_submitted()) {
                            //先去找到第一个空并填上去
                            for (int i = 0; i < answer_index.size(); i++) {
                                TextView xText = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                // Only lengths are compared here; correctness is checked on
                                // submit.
                                if (xText.getText().length() < both[i].length()) {
                                    if (i != answer_index.size() - 1) {
                                        if (xText.getText() != null && xText.getText().length() > 0) {//已有字符，则添加上去
                                            xText.setText("" + xText.getText() + xxText.getText());
                                        } else {
                                            xText.setText("" + xxText.getText());
                                        }
                                        break;
                                    } else {
                                        if (both[i].length() - xText.getText().length() == 1) {
                                            if (xText.getText() != null && xText.getText().length() > 0) {//已有字符，则添加上去
                                                xText.setText("" + xText.getText() + xxText.getText());
                                            } else {
                                                xText.setText("" + xxText.getText());
                                            }
                                            break;
                                        } else {
                                            if (xText.getText() != null && xText.getText().length() > 0) {//已有字符，则添加上去
                                                xText.setText("" + xText.getText() + xxText.getText());
                                                break;
                                            } else {
                                                xText.setText("" + xxText.getText());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                flowlayout.addView(xxText);
            }
        } else {//已提交
            // Read-only branch: the answer stays visible, and no blank or key gets a click
            // listener.
            tish_tv.setText(word);
            tish_tv.setVisibility(View.VISIBLE);
            // One entry per blank, matching the "^"-joined form written on submit.
            String[] userAnswers = exercise.getUser_answer().split("\\^");
            //先设置题干和填空
            if (tokens != null && tokens.length > 0) {
                for (int i = 0; i < tokens.length; i++) {
                    if (!tokens[i].contains("____")) {
                        TextView xxText = new TextView(getContext());
                        xxText.setHeight(DisplayUtil.dip2px(getContext(), 40));
                        xxText.setTextSize(DisplayUtil.dip2px(getContext(), 8));
                        xxText.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        xxText.setLayoutParams(lp);
                        xxText.setPadding(0, 0, 0, 5);
                        xxText.setMinWidth(DisplayUtil.dip2px(getContext(), 20));
                        xxText.setTag(i);
                        xxText.setText(tokens[i]);
                        iflowlayout.addView(xxText);
                    } else {
                        //记住答案的位置
                        answer_index.add(i);
                        TextView xxText = new TextView(getContext());
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                        xxText.setHeight(DisplayUtil.dip2px(getContext(), 40));
                        xxText.setTextSize(DisplayUtil.dip2px(getContext(), 8));
                        xxText.setMinWidth(DisplayUtil.dip2px(getContext(), 40));
                        xxText.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        xxText.setLayoutParams(lp);
                        xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                        xxText.setPadding(0, 0, 0, 5);
                        xxText.setMinHeight(DisplayUtil.dip2px(getContext(), 40));
                        xxText.setTag(i);
                        xxText.setText("");
                        iflowlayout.addView(xxText);
                    }
                }
                //再来填充答案并判断对还是错
                for (int i = 0; i < answer_index.size(); i++) {
                    TextView xxText = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                    xxText.setText(userAnswers[i]);
                    if (xxText.getText().equals(both[i])) {//填入正确答案，就设为绿色
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                    } else {
                        xxText.setTextColor(Color.RED);
                    }
                }
            }
            //再设置底部选项
            for (int j = 0; j < exercise.getAnswer().length(); j++) {
                if (!an_cha.contains(exercise.getAnswer().substring(j, j + 1))) {
                    if (!exercise.getAnswer().substring(j, j + 1).equals(" ") && !exercise.getAnswer().substring(j, j + 1).equals("^")) {
                        an_cha.add(exercise.getAnswer().substring(j, j + 1));
                    }
                }
            }
            List<String> as_cha = new ArrayList<>();
            for (int j = 0; j < an_cha.size(); j++) {
                as_cha.add(an_cha.get(j));
            }
            if (an_cha.size() <= 10) {
                for (int j = 0; j < "abcdefghijklmnopqrstuvwxyz".length(); j++) {
                    if (!as_cha.contains("abcdefghijklmnopqrstuvwxyz".substring(j, j + 1))) {
                        if (as_cha.size() < 10) {
                            as_cha.add("abcdefghijklmnopqrstuvwxyz".substring(j, j + 1));
                        } else {
                            break;
                        }
                    }
                }
            } else if (an_cha.size() > 10 && an_cha.size() <= 15) {
                for (int j = 0; j < "abcdefghijklmnopqrstuvwxyz".length(); j++) {
                    if (!as_cha.contains("abcdefghijklmnopqrstuvwxyz".substring(j, j + 1))) {
                        if (as_cha.size() < 15) {
                            as_cha.add("abcdefghijklmnopqrstuvwxyz".substring(j, j + 1));
                        } else {
                            break;
                        }
                    }
                }
            }
            String[] keys = as_cha.toArray(new String[as_cha.size()]);
            Arrays.sort(keys);
            // Keys are shown for layout only; without listeners they do nothing.
            for (int j = 0; j < keys.length; j++) {
                final TextView xxText = new TextView(getContext());
                xxText.setTag(j);
                xxText.setTextColor(Color.parseColor("#ffffff"));
                xxText.setHeight(DisplayUtil.dip2px(getContext(), 40));
                xxText.setTextSize(DisplayUtil.dip2px(getContext(), 8));
                xxText.setText(keys[j] + "");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5));
                xxText.setLayoutParams(lp);
                xxText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                xxText.setGravity(Gravity.CENTER);
                xxText.setMinWidth(DisplayUtil.dip2px(getContext(), 44));
                xxText.setMinHeight(DisplayUtil.dip2px(getContext(), 40));
                flowlayout.addView(xxText);
            }
        }
    }


    /**
     * Attaches the clear, hint and submit handlers, all of which read state set up by loadData.
     */
    @Override
    protected void setListener() {

        //清空填空
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored after submission; otherwise each blank's text is emptied and its colour
                // reset to green.
                if (!exercise.isIf_submitted()) {
                    if (iflowlayout != null) {
                        for (int i = 0; i < answer_index.size(); i++) {
                            if (iflowlayout.getChildAt(i) != null) {
                                TextView xxText = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                xxText.setText("");
                                xxText.setTextColor(Color.parseColor("#4c8e2b"));
                            }
                        }
                    }
                }
            }
        });
        //单词提示
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the whole answer string, "^" separators included.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(word);
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!exercise.isIf_submitted()) {
                            tish_tv.setVisibility(View.GONE);
                        }
                    }
                };
                // The hint hides itself after 3000 ms unless the exercise has been submitted by
                // then, which keeps the answer shown. Each tap posts its own delayed hide.
                handler.postDelayed(runnable, 3000);
            }
        });
        //提交
        submit_bt.setOnClickListener(new View.OnClickListener() {
            // Grades only when every blank is full; otherwise a toast appears and nothing changes.
            @Override
            public void onClick(View v) {
                if (!exercise.isIf_submitted()) {//未提交
                    boolean allFilled;
                    //检查有没有填满
                    allFilled = true;
                    for (int i = 0; i < answer_index.size(); i++) {
                        TextView xxText = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                        // Keys never make a blank longer than its word, so reaching the expected
                        // length means the blank is full.
                        if (xxText.getText().length() < both[i].length()) {
                            allFilled = false;
                            break;
                        }
                    }
                    if (allFilled == true) {//填满了
                        //接下来判断对错
                        exercise.setIf_submitted(true);
                        Boolean if_all_right = true;
                        String userAnswer = "";
                        for (int i = 0; i < answer_index.size(); i++) {
                            TextView xxText = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                            if (i < answer_index.size() - 1) {
                                // Blanks are joined with "^", so [red, apple, big] is saved as
                                // "red^apple^big", one entry per blank, which is the form split
                                // again when the exercise is replayed.
                                userAnswer = userAnswer + xxText.getText().toString() + "^";
                            } else {
                                userAnswer = userAnswer + xxText.getText().toString();
                            }
                            if (xxText.getText().equals(both[i])) {//填入正确答案，就设为绿色
                                xxText.setTextColor(Color.parseColor("#4c8e2b"));
                            } else {
                                if_all_right = false;
                                xxText.setTextColor(Color.RED);
                            }
                        }
                        exercise.setUser_answer(userAnswer);
                        // The result flag is stored on the shared exercise; on a wrong answer the
                        // correct answer stays visible, because the hint's delayed hide checks
                        // if_submitted.
                        if (if_all_right) {
                            exercise.setIf_right(true);
                            playRightAudio();
                        } else {
                            exercise.setIf_right(false);
                            tish_tv.setVisibility(View.VISIBLE);
                            tish_tv.setText(word);
                            playErrorAudio();
                        }
                    } else {
                        ToastUtil.show("还未完成！");
                    }
                }
            }
        });
    }

    @Override
    public void initImmersionBar() {
        // Turns off status bar colour transformation and keyboard handling for this page.
        ImmersionBar.with(this).statusBarColorTransformEnable(false).keyboardEnable(false).init();
    }

    /**
     * Stores the list and position that initData later reads; it must run before the fragment
     * initializes its data.
     */
    public void load(ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises, int ex_index, int summ) {
        this.exercises = exercises;
        this.ex_index = ex_index;
        this.summ = summ;
    }

    //音频
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pauses any playing audio when the page stops being visible to the user, or when ex_index
        // is -1 or less.
        if (!getUserVisibleHint() || ex_index <= -1) {//切走时
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }
}
