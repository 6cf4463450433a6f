/*
 * Runs one spelling exercise in which the learner fills the blanks of a sentence by tapping letter
 * keys. load must be called first with the exercise list and index; initData then picks that
 * exercise, and loadData rebuilds two flow layouts: the sentence, with one empty slot per answer
 * word, and a sorted pool of letter keys. The child position of each slot is kept in answer_index
 * and lines up with the expected word at the same index in both, and key taps, the clear button
 * and submit all rely on that. Submitting stores the slot texts joined by "^" as the user answer,
 * and loading an already submitted exercise reads that string back to fill and colour each slot.
 */
package com.brineria.xgnyydc.exs;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.fragment.BaseFragment;
import com.brineria.xgnyydc.util.DisplayUtil;
import toast.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_exercise11)
public class FragmentExerciseType11 extends BaseFragment {
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;

    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;

    /**
     * Expected words of all slots in slot order: the words before "^" followed by those after it,
     * so both[i] is the word for the slot at answer_index.get(i).
     */
    private String[] both;
    /**
     * Exercise list and position handed over by load; initData reads exercises.get(ex_index), so
     * load has to run before it.
     */
    private ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises;
    private int ex_index;
    private ExercisesBean.SectionsBean.DatalistBean exercise;
    private boolean if_finish;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    /**
     * Created by the first playAudio call, reused after that, and released and set back to null in
     * onDestroyView.
     */
    private MediaPlayer mediaPlayer;
    @ViewInject(R.id.play_iv)
    private ImageView play_iv;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    /**
     * Trimmed answer as stored, including any "^" separator; the hint and the wrong-answer display
     * show this text unchanged.
     */
    private String word;
    /**
     * Words of the first blank, split on single spaces; an answer with no space and no "^" becomes
     * a one-word array.
     */
    private String[] words;
    /**
     * Words of the second blank, set only when the answer holds a "^" after its first character.
     */
    private String[] words2;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    private int kong_index;
    /**
     * Full URL of the exercise audio; it stays null when the exercise has no media, and playAudio
     * then returns at once.
     */
    private String word_audio;
    private String tishi;
    private String[] keys;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    private String[] options;
    private int poos;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;

    /**
     * Child positions of the slots inside iflowlayout, in sentence order. Every question token
     * adds exactly one child, so a token's index in split is also its child position.
     */
    private ArrayList<Integer> answer_index;
    private int summ;
    private List<Boolean> ifWriteList;


    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // An index outside the list makes get throw IndexOutOfBoundsException; a null entry only
        // shows the error toast.
        exercise = exercises.get(ex_index);
        if (exercise != null) {
            loadData();
        } else {
            ToastUtil.showLong("数据错误！");
        }
    }

    /**
     * Rebuilds both flow layouts from empty, so calling it again does not stack views. It also
     * rewrites the exercise's question in place, turning each blank marker into per-word slots.
     */
    private void loadData() {
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();
        // Without media the play button is hidden, and word_audio keeps whatever value it had.
        if (exercise.getMedia() != null && exercise.getMedia().length() > 0) {
            word_audio = "http://files.example/upload/" + exercise.getMedia();
        }else{
            play_iv.setVisibility(View.GONE);
        }
        word = exercise.getAnswer().trim();
        // indexOf must be greater than 0, so a "^" at the very start is not taken as a separator.
        // Example: "red apple^green" gives words [red, apple] and words2 [green].
        if(word.indexOf("^")>0){
            words = word.split("\\^")[0].split(" ");
            words2 = word.split("\\^")[1].split(" ");
        }else if(word.indexOf(" ")>0){
            words = word.split(" ");
        }else{
            words=new String[1];
            words[0] = word;
        }
        // A nine-underscore run is cut to eight, because eight underscores is the blank marker
        // that the slot expansion below searches for.
        exercise.setQuestion(exercise.getQuestion().replaceAll("_________","________"));
        if(words!=null && words2==null) {
            if (exercise.getQuestion().indexOf("________") >= 0) {
                String slots = "";
                for (int i = 0; i < words.length; i++) {
                    if (words.length > 1) {
                        if (i < words.length - 1) {
                            slots += "____ ";
                        } else {
                            slots += "____";
                        }
                    } else {
                        slots += "____";
                    }
                }
                exercise.setQuestion(exercise.getQuestion().replace("________",slots));
            }
        }else if(words!=null && words2!=null){
            if (exercise.getQuestion().indexOf("________") >= 0) {
                String slots = "";
                for (int i = 0; i < words.length; i++) {
                    if (words.length > 1) {
                        if (i < words.length - 1) {
                            slots += "____ ";
                        } else {
                            slots += "____";
                        }
                    } else {
                        slots += "____";
                    }
                }
                exercise.setQuestion(exercise.getQuestion().replaceFirst("________",slots));
            }
            if (exercise.getQuestion().indexOf("________") >= 0) {
                String slots = "";
                for (int i = 0; i < words2.length; i++) {
                    if (words2.length > 1) {
                        if (i < words2.length - 1) {
                            slots += "____ ";
                        } else {
                            slots += "____";
                        }
                    } else {
                        slots += "____";
                    }
                }
                exercise.setQuestion(exercise.getQuestion().replace("________",slots));
            }
        }
        // A slot directly followed by punctuation would form one token with it, and the
        // punctuation would then vanish into the slot; the added space makes it a separate text
        // token.
        exercise.setQuestion(exercise.getQuestion()
                .replace("____,","____ ,")
                .replace("____.","____ .")
                .replace("____?","____ ?")
                .replace("____!","____ !")
        );
        // Answer characters for the key pool; both branches below fill it the same way.
        List<String> list = new ArrayList<>();
        String[] split = exercise.getQuestion().split(" ");
        // both concatenates the two word groups. Example: [red, apple] and [green] give [red,
        // apple, green], matching the three slots the question now holds.
        if(words!=null && words2==null){
            both = words;
        }else if(words!=null && words2!=null){
            both = new String[words.length+words2.length];
            for (int i = 0; i < words.length+words2.length; i++) {
                if(i<words.length){
                    both[i]=words[i];
                }else{
                    both[i]=words2[i-words.length];
                }
            }
        }
        answer_index = new ArrayList<>();
        // Before submission, slots and keys react to taps. After it, the else branch shows the
        // stored answer in slots and keys that have no listeners.
        if(!exercise.isIf_submitted()) {
            if (split != null && split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    // Tokens without "____" are plain text; any token containing it becomes a slot
                    // whose position is added to answer_index.
                    if (!split[i].contains("____")) {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(DisplayUtil.dip2px(getContext(), 38));
                        tv.setTextSize(DisplayUtil.dip2px(getContext(), 7));
                        tv.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        tv.setLayoutParams(lp);
                        tv.setPadding(0, 0, 0, 5);
                        tv.setMinWidth(DisplayUtil.dip2px(getContext(), 20));
                        tv.setTag(i);
                        tv.setText(split[i]);
                        iflowlayout.addView(tv);
                    } else {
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
                        // Tapping a filled slot empties it so its word can be typed again; after
                        // submission the tap does nothing.
                        xxText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
            // Distinct characters of the answer in first-seen order, skipping spaces and the "^"
            // separator; a repeated letter gives a single key that can be tapped several times.
            for (int i = 0; i < exercise.getAnswer().length(); i++) {
                if (!list.contains(exercise.getAnswer().substring(i, (i + 1))) && !exercise.getAnswer().substring(i, (i + 1)).equals(" ") && !exercise.getAnswer().substring(i, (i + 1)).equals("^")) {
                    list.add(exercise.getAnswer().substring(i, (i + 1)));
                }
            }
            List<String> list1 = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                list1.add(list.get(i));
            }
            // pad the letter pool with extra letters up to 10 or 15 keys
            if (list.size() <= 10) {
                // Letters are added in alphabetical order, skipping ones already present. Example:
                // answer "cat" gives c, a, t, then b, d, e, f, g, h, i bring it to 10, and the
                // loop breaks at j. An answer with more than 15 distinct characters gets no
                // padding.
                for (int i = 0; i < 26; i++) {
                    if (!list1.contains("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)))) {
                        if (list1.size() < 10) {
                            list1.add("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)));
                        }else{
                            break;
                        }
                    }
                }
            }else if (list.size() > 10 && list.size() <= 15) {
                for (int i = 0; i < 26; i++) {
                    if (!list1.contains("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)))) {
                        if (list1.size() < 15) {
                            list1.add("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)));
                        }else{
                            break;
                        }
                    }
                }
            }
            // Natural String order compares char values, so uppercase letters sort ahead of
            // lowercase ones. For "cat" the keys read a b c d e f g h i t.
            String[] strings = list1.toArray(new String[list1.size()]);
            Arrays.sort(strings);
            for (int j = 0; j < strings.length; j++) {
                final TextView btText = new TextView(getContext());
                btText.setTag(j);
                btText.setTextColor(Color.parseColor("#ffffff"));
                btText.setHeight(DisplayUtil.dip2px(getContext(), 40));
                btText.setTextSize(DisplayUtil.dip2px(getContext(), 8));
                btText.setText("" + strings[j]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5));
                btText.setLayoutParams(lp);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);
                btText.setMinWidth(DisplayUtil.dip2px(getContext(), 44));
                btText.setMinHeight(DisplayUtil.dip2px(getContext(), 40));
                btText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap appends the key's letter to the first slot, in order, whose
                        // text is still shorter than its expected word, then stops. Only length is
                        // checked, not the letters. Example: with both [red, apple], the first
                        // three taps fill slot 0 and the fourth goes into slot 1; once every slot
                        // is full a tap changes nothing.
                        if (!exercise.isIf_submitted()) {
                            for (int i = 0; i < answer_index.size(); i++) {
                                TextView tv = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                if (tv.getText().length() < both[i].length()) {
                                    // For the last slot the loop ends after this append in any
                                    // case, because no slot follows it.
                                    if(i==answer_index.size()-1 && (both[i].length()-tv.getText().length())==1){
                                        if(tv.getText()!=null && tv.getText().length()>0){
                                            tv.setText(""+tv.getText()+btText.getText());
                                        }else {
                                            tv.setText("" + btText.getText());
                                        }
                                    }else {
                                        if (tv.getText() != null && tv.getText().length() > 0) {
                                            tv.setText("" + tv.getText() + btText.getText());
                                        } else {
                                            tv.setText("" + btText.getText());
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                });
                flowlayout.addView(btText);
            }
        }else{
            // Read-only view: the correct answer is shown in the hint, slots are filled from the
            // stored answer, and keys are drawn without click listeners.
            tish_tv.setText(word);
            tish_tv.setVisibility(View.VISIBLE);
            // The stored answer uses the format submit writes, one "^"-separated part per slot.
            String[] userAnswers = exercise.getUser_answer().split("\\^");
            if (split != null && split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    if (!split[i].contains("____")) {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(DisplayUtil.dip2px(getContext(), 40));
                        tv.setTextSize(DisplayUtil.dip2px(getContext(), 8));
                        tv.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        tv.setLayoutParams(lp);
                        tv.setPadding(0, 0, 0, 5);
                        tv.setMinWidth(DisplayUtil.dip2px(getContext(), 20));
                        tv.setTag(i);
                        tv.setText(split[i]);
                        iflowlayout.addView(tv);
                    } else {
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
                // Slots are filled from the stored answer in the same order they were created, so
                // userAnswers[i] and both[i] refer to the same slot.
                for (int i = 0; i < answer_index.size(); i++) {
                    TextView tv = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                    // There must be at least as many parts as slots; an index past the end of
                    // userAnswers throws ArrayIndexOutOfBoundsException.
                    tv.setText(userAnswers[i]);
                    // Only an exact, case-sensitive match with the expected word turns the slot
                    // green; anything else is red.
                    if(tv.getText().equals(both[i])){
                        tv.setTextColor(Color.parseColor("#4c8e2b"));
                    }else{
                        tv.setTextColor(Color.RED);
                    }
                }
            }
            // The pool is rebuilt with the same steps as before submission, so the keyboard keeps
            // its letters and order.
            for (int i = 0; i < exercise.getAnswer().length(); i++) {
                if (!list.contains(exercise.getAnswer().substring(i, (i + 1))) && !exercise.getAnswer().substring(i, (i + 1)).equals(" ") && !exercise.getAnswer().substring(i, (i + 1)).equals("^")) {
                    list.add(exercise.getAnswer().substring(i, (i + 1)));
                }
            }
            List<String> list1 = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                list1.add(list.get(i));
            }
            if (list.size() <= 10) {
                for (int i = 0; i < 26; i++) {
                    if (!list1.contains("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)))) {
                        if (list1.size() < 10) {
                            list1.add("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)));
                        }else{
                            break;
                        }
                    }
                }
            }else if (list.size() > 10 && list.size() <= 15) {
                for (int i = 0; i < 26; i++) {
                    if (!list1.contains("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)))) {
                        if (list1.size() < 15) {
                            list1.add("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)));
                        }else{
                            break;
                        }
                    }
                }
            }
            String[] strings = list1.toArray(new String[list1.size()]);
            Arrays.sort(strings);
            for (int j = 0; j < strings.length; j++) {
                TextView btText = new TextView(getContext());
                btText.setTag(j);
                btText.setTextColor(Color.parseColor("#ffffff"));
                btText.setHeight(DisplayUtil.dip2px(getContext(), 40));
                btText.setTextSize(DisplayUtil.dip2px(getContext(), 8));
                btText.setText("" + strings[j]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5));
                btText.setLayoutParams(lp);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);
                btText.setMinWidth(DisplayUtil.dip2px(getContext(), 44));
                btText.setMinHeight(DisplayUtil.dip2px(getContext(), 40));
                flowlayout.addView(btText);
            }
        }
    }


    @Override
    protected void setListener() {
        play_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio();
            }
        });

        // Empties every slot and restores its green text, only while the exercise is unsubmitted.
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!exercise.isIf_submitted()) {
                    if(iflowlayout!=null){
                        for (int i = 0; i < answer_index.size(); i++) {
                            if(iflowlayout.getChildAt(i)!=null){
                                TextView tv = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                tv.setText("");
                                tv.setTextColor(Color.parseColor("#4c8e2b"));
                            }
                        }
                    }
                }
            }
        });

        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint shows the full answer for 3 seconds, then hides itself unless the
                // exercise has been submitted by then, which keeps the answer shown.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(word);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!exercise.isIf_submitted()) {
                            tish_tv.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            }
        });

        // Submitting needs each slot to hold at least as many letters as its expected word.
        // Example: both [red, apple] with slots "re" and "apple" shows the unfinished toast and
        // leaves the exercise open.
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!exercise.isIf_submitted()) {
                    boolean allFilled = true;
                    for (int i = 0; i < answer_index.size(); i++) {
                        TextView tv = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                        if (tv.getText().length() < both[i].length()) {
                            allFilled = false;
                            break;
                        }
                    }
                    if (allFilled) {
                        // Marked submitted before scoring, so a second tap, the slot and key
                        // listeners, and the hint timer all treat the exercise as finished from
                        // here on.
                        exercise.setIf_submitted(true);
                        Boolean ifRight = true;
                        // Slot texts are joined with "^", one part per slot. Example: "red",
                        // "apple", "green" give "red^apple^green", which loadData splits back into
                        // per-slot parts.
                        String text="";
                        for (int i = 0; i < answer_index.size(); i++) {
                            TextView tv = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                            if(i<answer_index.size()-1) {
                                text += tv.getText().toString() + "^";
                            }else{
                                text += tv.getText().toString();
                            }
                            if (tv.getText().equals(both[i])) {
                                tv.setTextColor(Color.parseColor("#4c8e2b"));
                            } else {
                                tv.setTextColor(Color.RED);
                                ifRight = false;
                            }
                        }
                        exercise.setUser_answer(text);
                        // A wrong answer also shows the full answer in the hint, which stays
                        // visible because the hint timer only hides it while unsubmitted.
                        if(ifRight){
                            exercise.setIf_right(true);
                            playRightAudio();
                        }else{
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

    /**
     * Plays the exercise audio from word_audio. The player is made once; later calls reset it to
     * idle before setting the same source again. prepareAsync returns at once, the prepared
     * listener starts playback and swaps the icon, and the completion listener restores it.
     */
    private void playAudio() {
        if (word_audio == null) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(word_audio);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
            } catch (IOException e) {
                // A failed setDataSource only logs the error, and nothing plays. On the first call
                // the player object is still kept, so the next call takes the reset path.
                e.printStackTrace();
            }
        } else {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(word_audio);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void initImmersionBar() {
        // Configures the status bar through ImmersionBar with colour transformation and keyboard
        // handling turned off.
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)
                .init();
    }

    /**
     * Only stores its arguments; it builds no views, so it has to be called before initData reads
     * exercises and ex_index.
     */
    public void load(ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises,int exerciseIndex,int exerciseCount){
        this.exercises = exercises;
        ex_index = exerciseIndex;
        this.summ = exerciseCount;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, its audio starts after 500 ms if the page is still
        // visible then. When the page is hidden, any playback is paused rather than released.
        if (getUserVisibleHint() && ex_index>-1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getUserVisibleHint() && word_audio!=null && !word_audio.equals("")){
                        playAudio();
                    }
                }
            },500);
        }else{
            if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player's listeners update this view's play icon, so it is released with the view;
        // playAudio makes a new one for the next view.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
