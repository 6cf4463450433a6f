/*
 * Shows one word-ordering exercise: the answer is a '^'-separated word sequence, each word gets an
 * empty slot, and the distinct words appear as sorted buttons that fill the first free slot when
 * tapped. Slots are cleared by tapping them or with the clear button, and a hint button briefly
 * shows the full answer. Submitting needs every slot filled; it compares slot i with word i,
 * colours each slot, stores the joined answer and result on the exercise bean, and calls
 * onAnswered. An exercise already submitted is redrawn from its stored answer with no buttons.
 */
package com.brineria.xgnyydc.exs;

import android.graphics.Color;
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
import com.brineria.xgnyydc.word.Word;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_exercise3)
public class FragmentExerciseType3 extends BaseFragment {
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;
    /**
     * One flag per slot, true once a word has been placed; slot i is child i of iflowlayout.
     */
    private List<Boolean> ifWriteList;
    /**
     * options holds the answer words in their right order.
     */
    private String options[], keys[];
    private int ex_index;
    private int summ;
    private int poos;
    private Word nowword;
    private ExercisesBean.SectionsBean.DatalistBean exercise;
    private ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises;
    /**
     * The answer with '^' replaced by spaces, for the hint and for showing the answer.
     */
    private String tishi;

    @Override
    protected void initData() {
        // Needs load to have set exercises and ex_index first.
        exercise = exercises.get(ex_index);
        zh_tv.setText(exercise.getQuestion());
        tishi = exercise.getAnswer().replace("^", " ");
        keys = exercise.getAnswer().split("\\^");
        options = exercise.getAnswer().split("\\^");


        ifWriteList = new ArrayList<>();
        final List<String> wordList = new ArrayList<>();
        // Before submission slots and word buttons are built; afterwards only coloured slots
        // holding the stored answer.
        if (!exercise.isIf_submitted()) {//作答前
            for (int i = 0; i < options.length; i++) {
                ifWriteList.add(i, false);
                final TextView xxText = new TextView(getActivity());
                xxText.setTextColor(Color.parseColor("#4c8e2b"));
                xxText.setHeight(DisplayUtil.dip2px(getContext(), 40));
                xxText.setTextSize(DisplayUtil.dip2px(getContext(), 10));
                xxText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                layParams.setMargins(5, 0, 5, 0);
                xxText.setLayoutParams(layParams);
                xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                xxText.setPadding(0, 0, 0, 5);
                xxText.setMinHeight(DisplayUtil.dip2px(getContext(), 50));
                // The tag holds the slot's index in ifWriteList.
                xxText.setTag(i);
                // Two spaces stand for an empty slot; the same text is written back whenever a
                // slot is cleared.
                xxText.setText("  ");
                xxText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping a slot empties it and frees it, so the next word button fills it
                        // first.
                        if (!exercise.isIf_submitted() && xxText.getText().length() > 0) {
                            xxText.setText("  ");
                            xxText.setTextColor(Color.parseColor("#4c8e2b"));
                            ifWriteList.set((int) xxText.getTag(), false);

                        }
                    }
                });
                iflowlayout.addView(xxText);
                // Repeated words get a single button, which can be tapped once per slot that needs
                // it.
                if (!wordList.contains(options[i])) {
                    wordList.add(options[i]);
                }
            }
            String[] wordArray = wordList.toArray(new String[wordList.size()]);
            // Sorted by String order, so uppercase comes first: "I^am^a^boy" gives buttons I, a,
            // am, boy, which hides the right order.
            Arrays.sort(wordArray);


            for (int i = 0; i < wordArray.length; i++) {
                final TextView btText = new TextView(getContext());
                btText.setTag(i);
                btText.setTextColor(Color.parseColor("#ffffff"));

                btText.setHeight(DisplayUtil.dip2px(getContext(), 38));

                btText.setTextSize(DisplayUtil.dip2px(getContext(), 8));
                btText.setText("" + wordArray[i]);
                LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layParams.setMargins(DisplayUtil.dip2px(getContext(), 4), DisplayUtil.dip2px(getContext(), 4), DisplayUtil.dip2px(getContext(), 4), DisplayUtil.dip2px(getContext(), 4));
                btText.setLayoutParams(layParams);

                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);

                btText.setGravity(Gravity.CENTER);
                btText.setMinWidth(DisplayUtil.dip2px(getContext(), 50));
                btText.setMinHeight(DisplayUtil.dip2px(getContext(), 38));
                btText.setPadding(DisplayUtil.dip2px(getContext(), 4), 0, DisplayUtil.dip2px(getContext(), 4), 0);
                btText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!exercise.isIf_submitted()) {
                            // The word goes into the lowest-index free slot; if all slots are full
                            // the tap does nothing.
                            for (int j = 0; j < ifWriteList.size(); j++) {
                                if (!ifWriteList.get(j)) {
                                    TextView xxText = (TextView) iflowlayout.getChildAt(j);
                                    xxText.setText(btText.getText());
                                    ifWriteList.set(j, true);
                                    break;

                                }
                            }
                        }
                    }
                });
                flowlayout.addView(btText);

            }
        } else {
            //显示答案
            tish_tv.setText(tishi);
            tish_tv.setVisibility(View.VISIBLE);
            // The stored answer has one '^'-separated entry per slot, as the submit handler writes
            // it, and is read back at the same index.
            String user_ans[] = exercise.getUser_answer().split("\\^");
            for (int i = 0; i < options.length; i++) {
                final TextView xxText = new TextView(getActivity());
                xxText.setHeight(DisplayUtil.dip2px(getContext(), 40));
                xxText.setTextSize(DisplayUtil.dip2px(getContext(), 10));
                xxText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layParams.setMargins(5, 0, 5, 0);
                xxText.setLayoutParams(layParams);
                xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                xxText.setPadding(0, 0, 0, 5);
                xxText.setMinHeight(DisplayUtil.dip2px(getContext(), 50));
                xxText.setTag(i);
                xxText.setText(user_ans[i]);
                // Each slot is green when it matches the word at its position and red otherwise.
                if (user_ans[i].equals(options[i]))
                    xxText.setTextColor(Color.parseColor("#4c8e2b"));
                else
                    xxText.setTextColor(Color.RED);
                iflowlayout.addView(xxText);
            }
        }
    }

    @Override
    protected void initView() {
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties every slot and frees it; after submission the slots are left as graded.
                if (!exercise.isIf_submitted()) {
                    for (int i = 0; i < options.length; i++) {
                        ifWriteList.set(i, false);
                        TextView xxText = (TextView) iflowlayout.getChildAt(i);
                        xxText.setText("  ");
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                    }
                }
            }
        });
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is shown for 3000 ms and then hidden, unless the exercise has been
                // submitted by then, which keeps the answer shown.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!exercise.isIf_submitted()) {
                            tish_tv.setVisibility(View.GONE);
                        }
                    }
                }, 3000);

            }
        });
        submit_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A second submit does nothing once the exercise is marked submitted.
                if (!exercise.isIf_submitted()) {
                    boolean ifFinished = true;
                    // The loop stops at the first free slot; with every slot filled, ifFinished
                    // stays true.
                    for (int i = 0; i < ifWriteList.size(); i++) {
                        if (!ifWriteList.get(i)) {
                            ifFinished = false;
                            break;
                        } else {
                            ifFinished = true;
                        }
                    }
                    if (ifFinished) {
                        // Marked submitted before grading, so the slot, word and clear handlers
                        // stop taking input at once.
                        exercise.setIf_submitted(true);
                        Boolean allRight = true;
                        String answer = "";
                        // Joins the slot texts with '^' in the same form as the answer, for
                        // example "I^am^boy^a", which the submitted branch of initData splits
                        // again.
                        for (int i = 0; i < options.length; i++) {
                            TextView xxText = (TextView) iflowlayout.getChildAt(i);
                            if (i < options.length - 1)
                                answer += xxText.getText().toString() + "^";
                            else {
                                answer += xxText.getText().toString();
                            }

                            // Slot i is compared with the word at position i, so the same words in
                            // another order are graded wrong.
                            if (!xxText.getText().equals(options[i])) {
                                xxText.setTextColor(Color.RED);
                                allRight = false;
                            } else {
                                xxText.setTextColor(Color.parseColor("#4c8e2b"));
                            }
                        }
                        exercise.setUser_answer(answer);
                        if (allRight) {
                            exercise.setIf_right(true);
                            playRightAudio();
                        } else {
                            exercise.setIf_right(false);
                            playErrorAudio();
                            // After a wrong answer the right sentence stays shown, and the hint
                            // timer does not hide it.
                            tish_tv.setText(tishi);
                            tish_tv.setVisibility(View.VISIBLE);
                        }
                        // Called after the answer and result are stored on the bean, so a subclass
                        // can read them.
                        onAnswered(allRight);
                    } else {
                        ToastUtil.show("还未完成！");
                    }
                }
            }
        });
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)
                .init();
    }

    /** The word study screens show exercise exerciseIndex of word wordIndex of their list here. */
    public void setData(List words, int wordIndex, int exerciseIndex, int position, int count) {
        // Only the word at wordIndex is used; its questions become the list and count is kept as
        // summ.
        load(((Word) words.get(wordIndex)).questions(), exerciseIndex, count);
    }

    /** Runs once the answer is graded; the word spelling page records it. */
    protected void onAnswered(boolean right) {
    }

    /**
     * Only stores the values; initData does the parsing and view building later.
     */
    public void load(ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises, int ex_index, int summ) {
        this.exercises = exercises;
        this.ex_index = ex_index;
        this.summ = summ;
    }

    @Override
    protected void setListener() {

    }
}
