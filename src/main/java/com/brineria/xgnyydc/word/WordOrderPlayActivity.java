/*
 * Plays a list of words one after another as a timed drill. While each word's clip plays, the
 * screen shows its text, phonetic, Chinese gloss and picture, and each clip is repeated and then
 * followed by the next after a pause. onCreate parses the words, builds one static MediaPlayer and
 * attaches its prepared and completion listeners; from then on playCurrentWord only swaps the data
 * source, and the completion listener chains clips by posting delayed runnables. currentIndex,
 * repeatIndex and isPlayingFlag are shared by the click handlers, the posted runnables and the
 * listeners, and isPlayingFlag is checked at each hop, so a pause takes effect at the next clip
 * boundary.
 */
package com.brineria.xgnyydc.word;

import databinding.PlayActivityBinding;

import ui.ActivityNavigator;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.util.List;

import json.JsonParser;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import res.IconRes;

import toast.ToastUtil;
import config.AppConfig;

public class WordOrderPlayActivity extends BaseActivity {
    public ImageView wordImage;
    public TextView englishText;
    public LinearLayout backLayout;
    public LinearLayout settingsLayout;
    public TextView readAlongSettingsText;
    public TextView phoneticText;
    public TextView chineseText;
    public TextView progressText;
    public Button playButton;
    /**
     * Zero-based position in words; the progress text shows it plus one.
     */
    public int currentIndex = 0;
    /**
     * Starts true, so the first clip starts as soon as it is prepared; clearing it ends the chain
     * at the next clip end without silencing the clip that is sounding.
     */
    public boolean isPlayingFlag = true; // 控制播放/暂停状态
    /**
     * Milliseconds waited after a clip ends before the next play; onResume overwrites it from
     * AppPrefs.
     */
    public int pauseDelayMillis = 2000; // 暂停时间，默认2秒
    public int repeatCount = 2; // 重复次数，默认2次
    /**
     * Counts plays of the current word from 0; the word moves on once this reaches repeatCount -
     * 1, so with the default 2 each word is heard twice.
     */
    public int repeatIndex = 0; // 当前重复的索引
    public TextView titleText;

    /**
     * Static, so it outlives a single instance until onDestroy releases it and sets it to null.
     */
    public static MediaPlayer sharedPlayer;
    public ImageOptions imageOptions;
    public List<Word> words;
    public PlayActivityBinding binding;

    /**
     * These static accessors read and write this activity's fields for the anonymous listeners and
     * runnables and add no checks of their own.
     */
    public static int getCurrentIndex(WordOrderPlayActivity wordOrderPlayActivity) {
        return wordOrderPlayActivity.currentIndex;
    }

    public static int getRepeatIndex(WordOrderPlayActivity wordOrderPlayActivity) {
        return wordOrderPlayActivity.repeatIndex;
    }

    public static Button getPlayButton(WordOrderPlayActivity wordOrderPlayActivity) {
        return wordOrderPlayActivity.playButton;
    }

    public static void setCurrentIndex(WordOrderPlayActivity wordOrderPlayActivity, int index) {
        wordOrderPlayActivity.currentIndex = index;
    }

    public static MediaPlayer getSharedPlayer() {
        return sharedPlayer;
    }

    public static List<Word> getWords(WordOrderPlayActivity wordOrderPlayActivity) {
        return wordOrderPlayActivity.words;
    }

    public static void setPlaying(WordOrderPlayActivity wordOrderPlayActivity, boolean playing) {
        wordOrderPlayActivity.isPlayingFlag = playing;
    }

    public static int getPauseDelay(WordOrderPlayActivity wordOrderPlayActivity) {
        return wordOrderPlayActivity.pauseDelayMillis;
    }

    public static boolean isPlaying(WordOrderPlayActivity wordOrderPlayActivity) {
        return wordOrderPlayActivity.isPlayingFlag;
    }

    public static void setRepeatIndex(WordOrderPlayActivity wordOrderPlayActivity, int index) {
        wordOrderPlayActivity.repeatIndex = index;
    }

    public static int getRepeatCount(WordOrderPlayActivity wordOrderPlayActivity) {
        return wordOrderPlayActivity.repeatCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isReady comes from BaseActivity; when it is false, none of this setup runs and words and
        // sharedPlayer stay null.
        if (isReady()) {
            titleText.setText("单词趣背");
            readAlongSettingsText.setText("跟读设置");
            settingsLayout.setVisibility(View.VISIBLE);
            imageOptions = new ImageOptions.Builder()
                    .setRadius(DensityUtil.dip2px(5))
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setFailureDrawableId(IconRes.FAILURE_DRAWABLE).build();
            // Word data arrives as a JSON string in AppConfig.wordsJson. Null or empty data stops setup
            // here, leaving words and sharedPlayer unset.
            String wordsJson = AppConfig.wordsJson;
            if (wordsJson == null || wordsJson.equals("")) {
                ToastUtil.show("数据错误！");
                return;
            }
            // An empty list stops setup the same way, because index 0 is read below.
            words = JsonParser.parseList(wordsJson, Word.class);
            if (words.isEmpty()) {
                ToastUtil.show("数据错误！");
                return;
            }
            // The first word is index 0, so twelve words show "1/12".
            progressText.setText("1/" + words.size());

            // One player is made here, and playCurrentWord later resets and reuses it rather than
            // making another.
            sharedPlayer = new MediaPlayer();
            sharedPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // 设置初始单词
            englishText.setText(words.get(currentIndex).getEn());
            phoneticText.setText(words.get(currentIndex).getIpa());
            if (words.get(currentIndex).getZh() != null)
                chineseText.setText(words.get(currentIndex).getZh());

            // With useRemote the image is the server path plus the photo name. Otherwise a cached
            // file named cacheDir + appName + "_" + photo is used, and when that file is absent
            // the proxy cache server supplies a URL for photourl with the name appended as a
            // filename parameter. For example, photo "cat.png" is first looked for as cacheDir +
            // appName + "_cat.png".
            if (AppConfig.useRemote) {
                String url = "http://files.example/upload/word/img/" + words.get(0).getPhoto();//获取远程服务器图片url
                x.image().bind(wordImage, url, imageOptions, null);//在imageView上加载图片
            } else {
                String url = MyApplication.cacheDir + AppConfig.appName + "_" + words.get(0).getPhoto();
                File cachedFile = new File(url);

                if (!cachedFile.exists()) {
                    url = MyApplication.getProxyCacheServer().getProxyUrl(words.get(0).photourl + "&filename=" + words.get(0).getPhoto());
                }
                x.image().bind(wordImage, url, imageOptions, null);
            }


            if (sharedPlayer == null || sharedPlayer.isPlaying()) {
                return;
            }

            // Audio comes from getAudio when it is non-empty, else from getAudio1. With neither,
            // onCreate returns before the completion listener is attached, so clips played later
            // never lead on to the next word.
            if (words.get(currentIndex).getAudio() != null && !words.get(currentIndex).getAudio().equals("")) {
                try {
                    if (AppConfig.useRemote) {
                        sharedPlayer.setDataSource("http://files.example/upload/word/mp3/" + words.get(currentIndex).getAudio());
                    } else {
                        String url = MyApplication.cacheDir + AppConfig.appName + "_" + words.get(currentIndex).getAudio();
                        File cachedFile = new File(url);

                        if (!cachedFile.exists()) {
                            url = MyApplication.getProxyCacheServer().getProxyUrl(words.get(currentIndex).audio0url + "&filename=" + words.get(currentIndex).getAudio());
                        }
                        sharedPlayer.setDataSource(url);
                    }
                    // prepareAsync returns at once and the prepared event is delivered later, so
                    // registering the listener right after the call still catches it.
                    sharedPlayer.prepareAsync();
                    // 设置MediaPlayer的准备监听器
                    sharedPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // 准备完成后开始播放
                            if (isPlaying(WordOrderPlayActivity.this)) {
                                mediaPlayer.start();

                            }
                        }
                    });
                } catch (IOException e) {
                    // A failure to set the source is only logged; prepareAsync is skipped and no
                    // clip starts for this word.
                    e.printStackTrace();
                }
            } else if (!(words.get(currentIndex).getAudio1() == null || words.get(currentIndex).getAudio1().equals(""))) {
                try {
                    if (AppConfig.useRemote) {
                        sharedPlayer.setDataSource("http://files.example/upload/word/mp3/" + words.get(currentIndex).getAudio1());
                    } else {
                        String url = MyApplication.cacheDir + AppConfig.appName + "_" + words.get(currentIndex).getAudio1();
                        File cachedFile = new File(url);
                        if (!cachedFile.exists()) {
                            url = MyApplication.getProxyCacheServer().getProxyUrl(words.get(currentIndex).audio1url + "&filename=" + words.get(currentIndex).getAudio1());
                        }

                        sharedPlayer.setDataSource(url);
                    }
                    sharedPlayer.prepareAsync();
                    // 设置MediaPlayer的准备监听器
                    sharedPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // 准备完成后开始播放
                            if (isPlaying(WordOrderPlayActivity.this)) {
                                mediaPlayer.start();

                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
            // Every later clip ends here too, since playCurrentWord reuses this player and
            // registers no listener of its own.
            sharedPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Once the activity is no longer valid, a late completion touches neither the
                    // views nor the player.
                    if (!ActivityUtil.isActivityValid(WordOrderPlayActivity.this))
                        return;
                    // For a list of 3, indices 0 and 1 take this branch and index 2, the last,
                    // takes the else branch.
                    if (currentIndex < getWords(WordOrderPlayActivity.this).size() - 1) {
                        if (isPlaying(WordOrderPlayActivity.this)) { // 检查是否应该继续播放
                            // The pause between clips is waited out on the main looper, so the
                            // screen keeps answering taps; the next clip is prepared after it.
                            // pauseDelayMillis is read from AppPrefs in onResume, and its
                            // default of 2000 is 2 seconds.
                            playButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isPlaying(WordOrderPlayActivity.this)) {// 再次检查，以防在暂停期间状态被改变
                                        // With repeatCount 2, the first end of a clip finds 0 < 1
                                        // and replays the same word with repeatIndex 1; the second
                                        // end finds 1 < 1 false, so currentIndex goes up by one
                                        // and repeatIndex returns to 0. A repeatCount of 1 or less
                                        // advances after every clip.
                                        if (getRepeatIndex(WordOrderPlayActivity.this) < getRepeatCount(WordOrderPlayActivity.this) - 1) {
                                            setRepeatIndex(WordOrderPlayActivity.this, getRepeatIndex(WordOrderPlayActivity.this) + 1);
                                        } else {
                                            setCurrentIndex(WordOrderPlayActivity.this, getCurrentIndex(WordOrderPlayActivity.this) + 1);
                                            repeatIndex = 0;
                                        }
                                        // mp is the shared player; playCurrentWord resets it and
                                        // prepares the next clip, and the prepared listener starts
                                        // it.
                                        playCurrentWord(mp);
                                    }
                                }
                            }, getPauseDelay(WordOrderPlayActivity.this));
                        }
                    } else {
                        // Only an index past the last word reaches this check; playback stops at
                        // once and the button is marked for replay.
                        if (currentIndex != getWords(WordOrderPlayActivity.this).size() - 1) {
                            setPlaying(WordOrderPlayActivity.this, false); // 停止播放
                            getPlayButton(WordOrderPlayActivity.this).setText("重放");
                            return;
                        }
                        // 到达列表末尾，重置状态
                        if (isPlaying(WordOrderPlayActivity.this)) { // 检查是否应该继续播放
                            playButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isPlaying(WordOrderPlayActivity.this)) {// 再次检查，以防在暂停期间状态被改变
                                        // On the last word the repeats still run; once they are
                                        // done, playback stops with currentIndex left on the last
                                        // word, and the replay button restarts from 0.
                                        if (getRepeatIndex(WordOrderPlayActivity.this) < getRepeatCount(WordOrderPlayActivity.this) - 1) {
                                            setRepeatIndex(WordOrderPlayActivity.this, getRepeatIndex(WordOrderPlayActivity.this) + 1);
                                            playCurrentWord(mp);
                                        } else {

                                            setPlaying(WordOrderPlayActivity.this, false); // 停止播放
                                            getPlayButton(WordOrderPlayActivity.this).setText("重放");
                                        }
                                    }
                                }
                            }, getPauseDelay(WordOrderPlayActivity.this));
                        }
                    }

                }
            });
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Reads binding, so it relies on intiViews having inflated it first.
        ActivityNavigator.setStatusBar(this, this.binding.content.statusBar);
    }

    @Override
    public void intiViews() {
        super.intiViews();

        // Inflates the layout and caches its views in fields; the header views sit in the nested
        // content binding.
        binding = PlayActivityBinding.inflate(
                getLayoutInflater());
        setContentView(binding.getRoot());

        this.backLayout = this.binding.content.backLayout;
        this.settingsLayout = this.binding.content.settingsLayout;
        this.readAlongSettingsText = this.binding.content.readAlongSettingsText;
        this.englishText = this.binding.englishText;
        this.phoneticText = this.binding.phoneticText;
        this.chineseText = this.binding.chineseText;
        this.progressText = this.binding.progressText;
        this.wordImage = this.binding.wordImage;
        this.playButton = this.binding.playButton;
        this.titleText = this.binding.content.titleText;
    }
    @Override
    public void initListeners() {
        super.initListeners();
        // 设置点击事件
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as state. "重放" is set only when the list has ended, and
                // pressing it restarts at index 0 with the repeat count cleared.
                if(getPlayButton(WordOrderPlayActivity.this).getText().toString().equals("重放")){
                    setCurrentIndex(WordOrderPlayActivity.this, 0);
                    repeatIndex = 0;
                    // playCurrentWord only calls prepareAsync, so setting isPlayingFlag after it
                    // still takes effect before the prepared listener reads it.
                    playCurrentWord(getSharedPlayer());
                    isPlayingFlag = true; // 开始播放
                    getPlayButton(WordOrderPlayActivity.this).setText("暂停");
                    return;
                }
                // Pausing only clears the flag and relabels the button; the clip that is sounding
                // plays to its end, and the completion listener then schedules nothing.
                if (isPlayingFlag) {
                    isPlayingFlag = false; // 停止播放
                    getPlayButton(WordOrderPlayActivity.this).setText("播放");

                } else {
                    isPlayingFlag = true; // 开始播放
                    getPlayButton(WordOrderPlayActivity.this).setText("暂停");
                    // Resuming replays the current word from its start and restarts its repeats
                    // from zero, rather than continuing from the point where it stopped.
                    playCurrentWord(getSharedPlayer());
                    repeatIndex = 0;
                }
            }
        });

        // 设置小组件的点击事件
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the settings screen opens. When this screen returns,
                // onResume reads the new repeat and pause values, and the user presses play to go
                // on.
                setPlaying(WordOrderPlayActivity.this, false);
                getPlayButton(WordOrderPlayActivity.this).setText("播放");
                // Without words setup stopped before the player was made.
                if (getSharedPlayer() != null) getSharedPlayer().pause();
                Intent intent = new Intent(WordOrderPlayActivity.this, WordRdSettingsActivity.class);
                startActivity(intent);
            }
        });

        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish leads to onDestroy, which releases the shared player.
                finish();
            }
        });
    }

    /**
     * Shows the word at currentIndex and prepares its clip on the given player. Starting the clip
     * is left to the prepared listener and moving on to the completion listener, both set in
     * onCreate.
     */
    public void playCurrentWord(final MediaPlayer sharedPlayer) {
        // Without words setup stopped early, and there is nothing to play.
        if (words == null || words.isEmpty()) return;
        // Index 4 of a 20-word list shows "5/20".
        progressText.setText((currentIndex + 1) + "/" + words.size());
        // 更新UI以显示当前单词
        englishText.setText(words.get(currentIndex).getEn());
        phoneticText.setText(words.get(currentIndex).getIpa());
        chineseText.setText(words.get(currentIndex).getZh());
        // 设置封面图

        if (!(words.get(currentIndex).getPhoto() == null || words.get(currentIndex).getPhoto().equals(""))) {

            if (AppConfig.useRemote) {

                String url = "http://files.example/upload/word/img/" + words.get(currentIndex).getPhoto();

                x.image().bind(wordImage, url, imageOptions, null);
            } else {
                String url = MyApplication.cacheDir + AppConfig.appName + "_" + words.get(currentIndex).getPhoto();
                File cachedFile = new File(url);

                if (!cachedFile.exists()) {
                    url = MyApplication.getProxyCacheServer().getProxyUrl(words.get(currentIndex).photourl + "&filename=" + words.get(currentIndex).getPhoto());
                }
                x.image().bind(wordImage, url, imageOptions, null);
            }

        }
        // Same choice of clip as in onCreate: getAudio first, getAudio1 as the fallback.
        if (words.get(currentIndex).getAudio() != null && !words.get(currentIndex).getAudio().equals("")) {
            try {
                // reset returns the player to its idle state, so setDataSource is accepted even
                // though it already holds the previous clip.
                sharedPlayer.reset();

                if (AppConfig.useRemote) {
                    sharedPlayer.setDataSource("http://files.example/upload/word/mp3/" + words.get(currentIndex).getAudio());
                } else {
                    String url = MyApplication.cacheDir + AppConfig.appName + "_" + words.get(currentIndex).getAudio();
                    File cachedFile = new File(url);

                    if (!cachedFile.exists()) {
                        url = MyApplication.getProxyCacheServer().getProxyUrl(words.get(currentIndex).audio0url + "&filename=" + words.get(currentIndex).getAudio());
                    }
                    sharedPlayer.setDataSource(url);
                }
                sharedPlayer.prepareAsync();


            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (!(words.get(currentIndex).getAudio1() == null || words.get(currentIndex).getAudio1().equals(""))) {
            try {
                sharedPlayer.reset();

                if (AppConfig.useRemote) {
                    sharedPlayer.setDataSource("http://files.example/upload/word/mp3/" + words.get(currentIndex).getAudio1());
                } else {
                    String url = MyApplication.cacheDir + AppConfig.appName + "_" + words.get(currentIndex).getAudio1();
                    File cachedFile = new File(url);

                    if (!cachedFile.exists()) {
                        url = MyApplication.getProxyCacheServer().getProxyUrl(words.get(currentIndex).audio1url + "&filename=" + words.get(currentIndex).getAudio1());
                    }
                    sharedPlayer.setDataSource(url);
                }
                sharedPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A word with neither clip is shown but nothing is prepared, so no completion follows
            // and the sequence waits on this word until a button is pressed.
            return;
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A clip that is actively playing is paused, then the player is released, so a clip still
        // preparing never starts and the static field keeps no player of a closed screen.
        if (isReady()) {


            if (sharedPlayer != null && sharedPlayer.isPlaying()) {
                sharedPlayer.pause();
                isPlayingFlag = false; // 确保在销毁时更新标志
            }
            if (sharedPlayer != null) {
                sharedPlayer.release();
                sharedPlayer = null;
                // With the flag cleared, a pause runnable that is already posted does nothing when
                // it fires, so it never plays on the released player.
                isPlayingFlag = false;
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // On return from settings or the background, a sounding clip is paused and the flag
        // cleared. On first start the clip is still preparing rather than playing, so it is left
        // to start.
        if (sharedPlayer != null && sharedPlayer.isPlaying()) {
            sharedPlayer.pause();
            isPlayingFlag = false; // 停止播放
        }
        // New repeat and pause values apply from the next clip end, and repeatIndex is reset so
        // the current word's repeats count afresh.
        repeatCount = AppPrefs.getReadStyle(this); // 获取重复次数
        pauseDelayMillis = AppPrefs.getAutoPlayInterval(this); // 获取暂停时间
        repeatIndex = 0; // 重置重复索引


    }
}
