/*
 * Shows one multiple-choice exercise with a two-part question, a list of options and optional
 * audio, and records the learner's single answer on the exercise object. A caller hands in the
 * exercise list and index through load or setData, and initData then reads that entry, builds one
 * DataObj per option and binds them to the list adapter. Tapping an option the first time marks
 * the exercise submitted, stores the chosen position and redraws the list, which then shows
 * correct and wrong marks from that stored answer. Audio plays through one MediaPlayer held in a
 * static field, either on a tap of the play area or 500 ms after the page becomes visible, and the
 * player is released in onDestroy.
 */
package com.brineria.xgnyydc.exs;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.brineria.xgnyydc.R;
import adapter.BaseListAdapter;
import com.brineria.xgnyydc.fragment.BaseFragment;
import com.brineria.xgnyydc.word.Word;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_exercise4)
public class FragmentExerciseType4 extends BaseFragment {
    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.iv_ll)
    LinearLayout iv_ll;
    @ViewInject(R.id.play_iv)
    ImageView play_iv;
    private ListViewAdapterSimpleBase listViewAdapter;
    private Word nowword;
    private int poos;
    private int ex_index;
    private int summ;
    private int _index;
    private boolean if_submitted;
    /**
     * Static, so one player is shared by every instance of this fragment; a playAudio call from
     * any page resets it and cuts off whatever was playing.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Filled by load; initData reads entry ex_index of it, so load has to run before initData or
     * the get fails.
     */
    private ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises;

    private ArrayList<DataObj> dataObjs;
    private ExercisesBean.SectionsBean.DatalistBean exercise;

    List<Word> wordArrayList;

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        if_submitted = false;
        exercise = exercises.get(ex_index);

        // question is stored as "english^chinese"
        String[] parts = exercise.getQuestion().split("\\^");
        // Only a question with exactly one caret fills both text views; with none or more than
        // one, the text views keep what they held and the en/zh fields stay unset. Example:
        // "apple^苹果" gives "apple" and "苹果".
        if (parts.length == 2) {
            exercise.setQuestion_en(parts[0]);
            exercise.setQuestion_zh(parts[1]);
            tv1.setText(exercise.getQuestion_en());
            tv2.setText(exercise.getQuestion_zh());
        }

        // Items hold one option per line, and the answer string is a zero-based option index; a
        // non-numeric answer throws NumberFormatException here.
        String[] options = exercise.getItems().split("\n");
        int answer = Integer.parseInt(exercise.getAnswer());

        // String.split always returns at least one element, so this branch always runs; an empty
        // items string yields one blank option.
        if (options.length > 0) {
            dataObjs = new ArrayList<>();
            for (int i = 0; i < options.length; i++) {
                DataObj obj = new DataObj();
                obj.setItem_(options[i]);
                obj.setIf_select(false);
                // Example: items "a\nb\nc" with answer "1" marks only "b" as the answer; an index
                // outside 0..2 marks no option at all.
                if (i == answer) {
                    obj.setIf_answer(true);
                } else {
                    obj.setIf_answer(false);
                }

                dataObjs.add(obj);
            }

            listViewAdapter = new ListViewAdapterSimpleBase(getContext(), dataObjs);
            listview.setAdapter(listViewAdapter);
        }

        // The play area is only ever made visible here; with no media it keeps the visibility the
        // layout gives it.
        if (exercise.getMedia() != null && !exercise.getMedia().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The media file name from the exercise is appended to a fixed base path to form
                // the audio URL.
                playAudio("http://media.example/upload/exercise/mp3/" + exercise.getMedia());
            }
        });
    }

    /**
     * The first call creates the shared player and later calls reset it so a new source can be
     * set. Preparation is asynchronous, so start happens in onPrepared, which also swaps the icon
     * to the playing image; completion swaps it back. reset drops earlier listeners, which is why
     * both branches set all three again. An IOException from setDataSource is only printed and
     * nothing plays.
     */
    private void playAudio(String url) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initImmersionBar() {
        // Configures the status bar for this page through ImmersionBar, with status-bar color
        // transform and keyboard handling both turned off.
        ImmersionBar.with(this).statusBarColorTransformEnable(false).keyboardEnable(false).init();
    }

    /** The word study screens show exercise exerciseIndex of word wordIndex of their list here. */
    public void setData(List words, int wordIndex, int exerciseIndex, int position, int count) {
        // position is not used, and count becomes summ. The words list is raw, so the cast to Word
        // fails at runtime if it holds anything else.
        load(((Word) words.get(wordIndex)).questions(), exerciseIndex, count);
    }

    public void load(ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises, int ex_index, int summ) {
        this.exercises = exercises;
        this.ex_index = ex_index;
        this.summ = summ;
    }

    /**
     * Row holder stored as the view's tag, so a recycled row reuses its looked-up views instead of
     * calling findViewById again.
     */
    private class TextViewTag {
        public TextView textView;
        public ImageView imageView;

        public TextViewTag(TextView textView, ImageView imageView) {
            this.textView = textView;
            this.imageView = imageView;
        }
    }

    private class ListViewAdapterSimpleBase extends BaseListAdapter<DataObj> {
        public ListViewAdapterSimpleBase(Context context, List<DataObj> datas) {
            super(context, datas);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextViewTag mTag;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, null);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                ImageView img = (ImageView) convertView.findViewById(R.id.img);
                mTag = new TextViewTag(tv, img);
                convertView.setTag(mTag);
            } else {
                mTag = (TextViewTag) convertView.getTag();
            }

            final DataObj dataObj = items.get(position);
            mTag.textView.setText(dataObj.getItem_());
            // Once submitted, selection is recomputed from the stored user_answer rather than from
            // taps, so recycled rows and a reloaded page draw the same marks. Before submission
            // the row's mark image is left as it is.
            if (exercise.isIf_submitted()) {
                if (position == Integer.parseInt(exercise.getUser_answer())) {
                    dataObj.setIf_select(true);
                } else {
                    dataObj.setIf_select(false);
                }

                // Example: answer 1 and user pick 2 give row 2 the error mark, row 1 the correct
                // mark and row 0 no mark. A correct pick shows only its own correct mark.
                if (dataObj.getIf_select()) {
                    if (dataObj.getIf_answer()) {
                        mTag.imageView.setImageResource(R.mipmap.correct);
                    } else {
                        mTag.imageView.setImageResource(R.mipmap.error);
                    }
                    mTag.imageView.setVisibility(View.VISIBLE);
                } else if (dataObj.getIf_answer()) {
                    mTag.imageView.setImageResource(R.mipmap.correct);
                    mTag.imageView.setVisibility(View.VISIBLE);
                } else {
                    mTag.imageView.setVisibility(View.INVISIBLE);
                }
            }

            mTag.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts, since the flag then blocks further answers. The
                    // answer is stored before notifyDataSetChanged because getView parses it to
                    // redraw every row.
                    if (!exercise.isIf_submitted()) {
                        dataObj.setIf_select(true);
                        exercise.setIf_submitted(true);
                        exercise.setUser_answer(position + "");

                        listViewAdapter.notifyDataSetChanged();
                        // The second question line is shown once an answer has been given.
                        tv2.setVisibility(View.VISIBLE);
                        if (dataObj.getIf_answer()) {
							exercise.setIf_right(true);
                            playRightAudio();
                        } else {
							exercise.setIf_right(false);
                            playErrorAudio();
                        }
                    }
                }
            });


            return convertView;
        }
    }

    /**
     * Per-option row state. initData sets both flags for each option before the adapter is
     * attached, so the Boolean getters do not return null when getView reads them.
     */
    private class DataObj {
        private String item_;
        private Boolean if_select;

        public String getItem_() {
            return item_;
        }

        public void setItem_(String item_) {
            this.item_ = item_;
        }

        public Boolean getIf_select() {
            return if_select;
        }

        public void setIf_select(Boolean if_select) {
            this.if_select = if_select;
        }

        public Boolean getIf_answer() {
            return if_answer;
        }

        public void setIf_answer(Boolean if_answer) {
            this.if_answer = if_answer;
        }

        private Boolean if_answer;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Autoplay runs 500 ms after the page becomes visible, if it is still visible then. The
        // null check covers the hint arriving before initData has set exercise.
        if (getUserVisibleHint()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getUserVisibleHint() && exercise!=null){
                        if(exercise.getMedia()!=null&&!exercise.getMedia().equals("")){
                            playAudio("http://media.example/upload/exercise/mp3/" + exercise.getMedia());
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared player goes with the screen's pages; the next page to play makes a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
