package com.brineria.xgnyydc.exs;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.fragment.BaseFragment;
import com.brineria.xgnyydc.word.Word;
import com.brineria.xgnyydc.util.DisplayUtil;
import toast.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Matching: each entry on the left (items, one a line) is paired with one on the right (the
 * answer's '^'-separated parts, shown sorted). Tap a left entry, then its partner; tap a paired
 * left entry to undo the pair. The user's answer is the chosen partners in left order.
 */
@ContentView(R.layout.fragment_exercise5)
public class FragmentExerciseType5 extends BaseFragment {
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    private ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises;
    private ExercisesBean.SectionsBean.DatalistBean exercise;
    private int ex_index;
    private String[] lefts;
    private String[] answers;
    private String[] chosen;
    private int selected = -1;

    @Override
    protected void initData() {
        exercise = exercises.get(ex_index);
        zh_tv.setText(exercise.getQuestion());
        lefts = exercise.getItems().split("\n");
        answers = exercise.getAnswer().split("\\^");
        chosen = exercise.isIf_submitted() ? exercise.getUser_answer().split("\\^") : new String[lefts.length];
        for (int i = 0; i < lefts.length; i++) {
            final int index = i;
            left_ll.addView(entry(lefts[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!exercise.isIf_submitted()) {
                        chosen[index] = null;
                        selected = index;
                        show();
                    }
                }
            }));
        }
        String[] rights = answers.clone();
        Arrays.sort(rights);
        for (final String right : rights) {
            right_ll.addView(entry(right, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!exercise.isIf_submitted() && selected >= 0) {
                        chosen[selected] = right;
                        selected = -1;
                        show();
                    }
                }
            }));
        }
        show();
    }

    private TextView entry(String text, View.OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTag(text);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(DisplayUtil.dip2px(getContext(), 40));
        view.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DisplayUtil.dip2px(getContext(), 4), 0, DisplayUtil.dip2px(getContext(), 4));
        view.setLayoutParams(lp);
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * Left entries show their partner; after submission they are green or red. A partner already
     * taken is hidden on the right.
     */
    private void show() {
        for (int i = 0; i < lefts.length; i++) {
            TextView view = (TextView) left_ll.getChildAt(i);
            view.setText(chosen[i] == null ? lefts[i] : lefts[i] + " — " + chosen[i]);
            if (exercise.isIf_submitted()) {
                view.setTextColor(answers[i].equals(chosen[i]) ? Color.parseColor("#4c8e2b") : Color.RED);
            } else {
                view.setTextColor(i == selected ? Color.BLUE : Color.BLACK);
            }
        }
        for (int i = 0; i < right_ll.getChildCount(); i++) {
            View view = right_ll.getChildAt(i);
            view.setVisibility(Arrays.asList(chosen).contains(view.getTag()) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exercise.isIf_submitted()) {
                    return;
                }
                if (Arrays.asList(chosen).contains(null)) {
                    ToastUtil.show("还未完成！");
                    return;
                }
                exercise.setIf_submitted(true);
                exercise.setUser_answer(String.join("^", chosen));
                exercise.setIf_right(Arrays.equals(chosen, answers));
                show();
                if (exercise.isIf_right()) {
                    playRightAudio();
                } else {
                    tish_tv.setText(exercise.getAnswer().replace("^", "  "));
                    tish_tv.setVisibility(View.VISIBLE);
                    playErrorAudio();
                }
            }
        });
    }

    /** The word study screens show exercise exerciseIndex of word wordIndex of their list here. */
    public void setData(List words, int wordIndex, int exerciseIndex, int position, int count) {
        load(((Word) words.get(wordIndex)).questions(), exerciseIndex, count);
    }

    public void load(ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises, int ex_index, int summ) {
        this.exercises = exercises;
        this.ex_index = ex_index;
    }
}
