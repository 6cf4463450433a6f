/*
 * Shows one picture-choice exercise from a shared exercise list: the question text may hold an
 * English and a Chinese part split by '^', the items text lists one image name per line, and the
 * answer holds the right index and word. load or setData must run before initData, which reads the
 * list; initData parses the exercise into fields, and initView and the grid adapter then read
 * them. Tapping an image records the choice on the exercise bean, recolours the grid and fills the
 * blank. Audio plays through one MediaPlayer shared by every instance of this fragment.
 */
package com.brineria.xgnyydc.exs;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.brineria.xgnyydc.R;
import adapter.BaseListAdapter;
import com.brineria.xgnyydc.fragment.BaseFragment;
import com.brineria.xgnyydc.word.Word;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_exercise2)
public class FragmentExerciseType2 extends BaseFragment {
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;
    @ViewInject(R.id.gridView)
    GridView gridView;
    @ViewInject(R.id.iv_ll)
    LinearLayout iv_ll;
    /**
     * Static, so every page of this type reuses one player; playing on one page resets whatever
     * another page was playing.
     */
    private static MediaPlayer mediaPlayer;
    @ViewInject(R.id.play_iv)
    ImageView iv;
    /**
     * The exercise shown here, taken from exercises at ex_index; the adapter and listeners read
     * and write its state.
     */
    private ExercisesBean.SectionsBean.DatalistBean exercise;
    private ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises;
    ImageOptions imageOptions;
    List<Word> wordArrayList;
    private int _index;
    private int ex_index;
    private int summ;
    private int poos;
    private Word nowword;
    /**
     * Grid position of the right picture; -1 until a non-empty answer is parsed.
     */
    private int answer_index = -1;
    /**
     * Word put in place of the "_?_" blank once the user has chosen.
     */
    private String answer_word = "";
    /**
     * Position the user tapped, or -1 before any choice.
     */
    private int user_answer = -1;

    @Override
    protected void initData() {
        // Reset on every initData call so a new exercise never keeps the answer of the previous
        // one.
        answer_index = -1;
        answer_word = "";
        user_answer = -1;
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))//图片大小
                .setRadius(DensityUtil.dip2px(5))//ImageView圆角半径
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)//加载中默认显示图片
                .setFailureDrawableId(R.mipmap.ic_launcher)//加载失败后默认显示图片
                .build();

        // Needs load to have set exercises and ex_index first; an index outside the list throws.
        exercise = exercises.get(ex_index);
        String parts[] = exercise.getQuestion().split("\\^");
        exercise.setQuestion_en(parts[0]);
        // The blank is marked "_?_" so the click handler can find it and put the answer word in
        // its place.
        if (exercise.getQuestion_en().indexOf("___") >= 0)
            exercise.setQuestion_en(exercise.getQuestion_en().replace("___", "_?_"));
        if (parts.length >= 2)
            exercise.setQuestion_zh(parts[1]);

        if (exercise.getAnswer() != null && !exercise.getAnswer().equals("")) {
            // An answer "2^apple" gives answer_index 2 and answer_word "apple"; an answer without
            // '^' makes the second index throw.
            answer_index = Integer.parseInt(exercise.getAnswer().split("\\^")[0]);
            answer_word = exercise.getAnswer().split("\\^")[1];
        }
    }

    @Override
    protected void initView() {
        tv2.setText(exercise.getQuestion_en());
        if (exercise.getQuestion_zh() != null)
            tv3.setText(exercise.getQuestion_zh());
        // The audio button stays hidden unless the exercise names a media file.
        if (exercise.getMedia() != null && !exercise.getMedia().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);
        }


        // Each line of items is one image name; the grid position of an image is the index that
        // answer_index and the stored user answer refer to.
        String pictures[] = exercise.getItems().split("\n");
        if (pictures != null && pictures.length > 0) {
            ArrayList<String> pictureList = new ArrayList<>();
            for (int i = 0; i < pictures.length; i++) {
                pictureList.add(pictures[i]);
            }
            GridImgAdapterSimpleBase adapter = new GridImgAdapterSimpleBase(getContext(), pictureList);
            gridView.setAdapter(adapter);

        }


    }

    @Override
    protected void setListener() {
        iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The media name is appended to a fixed base URL.
                playAudio("http://media.example/upload/exercise/mp3/" + exercise.getMedia());
            }
        });
    }

    /**
     * The first call builds the shared player; later calls reset it and load the new URL.
     * Preparation is asynchronous, so playback starts and the icon changes only in onPrepared; on
     * completion the icon goes back.
     */
    private void playAudio(String url) {
        if (mediaPlayer == null) {

            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        iv.setImageResource(R.mipmap.icon_play);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {


                    @Override
                    public boolean onError(MediaPlayer mp, int what,
                                           int extra) {
                        // Returning false makes MediaPlayer go on to call the completion listener,
                        // which puts the idle icon back.
                        return false;
                    }
                });
            } catch (IOException e) {
                // A bad data source is only logged, and nothing plays.
                e.printStackTrace();
            }
        } else {
            try {
                // reset returns the reused player to the idle state, which setDataSource requires.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        iv.setImageResource(R.mipmap.icon_play);

                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {


                    @Override
                    public boolean onError(MediaPlayer mp, int what,
                                           int extra) {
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

    /**
     * Only stores the values; initData does the parsing later.
     */
    public void load(ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises, int ex_index, int summ) {
        this.exercises = exercises;
        this.ex_index = ex_index;
        this.summ = summ;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, its audio starts after 500 ms if it is still visible then.
        if (getUserVisibleHint()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getUserVisibleHint() && exercise != null && exercise.getMedia() != null && !exercise.getMedia().equals("")) {
                        playAudio("http://media.example/upload/exercise/mp3/" + exercise.getMedia());
                    }
                }
            }, 500L);


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared player goes with the screen's pages; the next page to play makes a new one.
        if (mediaPlayer != null) {
            // release frees the native player; clearing the field makes the next playAudio call
            // build a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Grid cells, one per image name, that show the picture, colour the result after submission
     * and take the single answer tap.
     */
    private class GridImgAdapterSimpleBase extends BaseListAdapter {
        public GridImgAdapterSimpleBase(Context context, ArrayList<String> pictureList) {
            super(context, pictureList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //给View添加一个格外的标签
            ImgViewTag tagHolder = null;
            // New cells are inflated once and keep their ImageView in the tag; recycled cells read
            // it back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex2_grid_item, null);
                // 固定ViewHolder标签,防止重复加载控件
                ImageView imageView = convertView.findViewById(R.id.iv);
                tagHolder = new ImgViewTag(imageView);
                convertView.setTag(tagHolder);
            } else {
                //如果是复用旧的View按钮，则只须加载新的数据，而终止加载控件
                tagHolder = (ImgViewTag) convertView.getTag();
            }
            //加载新的数据
            String resPath = "http://media.example/upload/exercise/img/" + (String) items.get(position);

            // xUtils loads the image asynchronously with the shared size, corner and placeholder
            // options.
            x.image().bind(tagHolder.imageView, resPath, imageOptions, null);


            //答案展示
            // A recycled cell may still carry the colour of the position it showed before.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            // Colours appear only after submission and only when a choice was stored.
            if (exercise.isIf_submitted() && Integer.parseInt(exercise.getUser_answer()) != -1) {
                // Later checks override earlier ones: with answer 2 and choice 0, cell 0 turns
                // red, cell 2 green and the rest stay transparent; with choice 2, only cell 2 is
                // green.
                if (position == Integer.parseInt(exercise.getUser_answer()) && position == answer_index) {
                    convertView.setBackgroundColor(Color.parseColor("#008000"));
                }
                if (position == Integer.parseInt(exercise.getUser_answer()) && Integer.parseInt(exercise.getUser_answer()) != answer_index) {
                    convertView.setBackgroundColor(Color.parseColor("#d83b36"));
                }
                if (position == answer_index) {
                    convertView.setBackgroundColor(Color.parseColor("#008000"));
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts; once if_submitted is set, later taps do nothing.
                    if (!exercise.isIf_submitted()) {
                        user_answer = position;
                        // The choice is stored as a string on the bean, so the parse above can
                        // redraw the same result when the grid is rebuilt.
                        exercise.setUser_answer("" + user_answer);
                        exercise.setIf_submitted(true);
                        exercise.setIf_right(user_answer == answer_index);

                        // Redraws every cell so the red and green marks appear at once.
                        notifyDataSetChanged();
                        tv3.setVisibility(View.VISIBLE);
                        // Fills the blank in the English question with the answer word.
                        tv2.setText(tv2.getText().toString().replace("_?_", answer_word));
                        if (user_answer == answer_index) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * The position is the id, matching the index used for answers.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    /**
     * View holder that keeps a cell's ImageView so it is found only once per inflated cell.
     */
    private class ImgViewTag {
        protected ImageView imageView;

        public ImgViewTag(ImageView imageView) {
            this.imageView = imageView;
        }
    }


}
