/*
 * Shows one textbook unit's passages as an expandable list and lets the learner play each
 * passage's audio line by line, record a line and get it scored. onCreate requests the unit's
 * passages through AsyncHttpPost, and KewenTextHandler receives the list. That handler fetches any
 * audio missing from the app's files directory, binds KewenAdapter and installs the click
 * listeners that load a passage, seek to a line's start time and play. now_playing_p_index (the
 * passage) and now_playing_index (the line) are shared by the listeners, the progress callback,
 * the recorder and the adapter, which paints the current line red. In read-along mode, the record
 * button runs a Recorder with a per-second countdown, then replays the take and sends it to stt,
 * and sttHandler shows the score icons.
 */
package com.brineria.xgnyydc.kewen;

import app.common.ui.StatusBarConfig;
import toast.ToastUtil;
import com.brineria.xgnyydc.word.TickTimer;
import lib.base.core.audio.ScoreResult;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.Recorder;
import com.brineria.xgnyydc.kewen.KewenData;
import com.brineria.xgnyydc.kewen.KewenData.Sentence;
import com.brineria.xgnyydc.kewen.KewenData.Word;
import lib.base.core.AudioPlayer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_kewen_list)
public class KewenListActivity extends BaseActivity {
    /**
     * book_id and unit_id come from the launching Intent and are passed to loadKewen; unit_name,
     * when non-empty, replaces the default title.
     */
    private String book_id, unit_id,unit_name;
    public Sentence kewenText;
    /**
     * Null until the first message with code 39 arrives. Every listener that indexes it by
     * now_playing_p_index relies on that load having happened.
     */
    public ArrayList<Sentence> kewenTexts;// 当前单元的课文

    /**
     * Created on the first successful load and refreshed afterwards through setItems.
     */
    private KewenAdapter adapter;

    @ViewInject(R.id.expandablelist)
    public ExpandableListView myExpandableListView;

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    /**
     * List-mode button bar. It is shown after a successful load, hidden on code -39, and swapped
     * with rd_ll when entering or leaving read-along.
     */
    @ViewInject(R.id.bt_rl)
    public RelativeLayout bt_rl;
    @ViewInject(R.id.bt1)
    private Button playButton;
    @ViewInject(R.id.bt2)
    private Button translateButton;
    @ViewInject(R.id.bt3)
    private Button readAlongButton;
    @ViewInject(R.id.bt4)
    private Button backToListButton;

    /**
     * Read-along panel. While it is shown, group and child clicks leave playback untouched.
     */
    @ViewInject(R.id.rd_ll)
    public LinearLayout rd_ll;
    @ViewInject(R.id.record_ib)
    private ImageView record_ib;
    @ViewInject(R.id.texttv)
    private TextView texttv;
    @ViewInject(R.id.textView)
    private TextView textView;
    @ViewInject(R.id.play_ib)
    private ImageView play_ib;
    @ViewInject(R.id.recordingTime)
    private TextView mRecordingTime;
    @ViewInject(R.id.iv_s1)
    private ImageView iv_s1;
    @ViewInject(R.id.iv_s2)
    private ImageView iv_s2;
    @ViewInject(R.id.iv_s3)
    private ImageView iv_s3;
    @ViewInject(R.id.iv_s4)
    private ImageView iv_s4;
    @ViewInject(R.id.iv_s5)
    private ImageView iv_s5;
    @ViewInject(R.id.iv_s6)
    private ImageView iv_s6;
    @ViewInject(R.id.score_ll)
    private LinearLayout score_ll;

    /**
     * A non-null mRecorder means a recording session is open: the record button starts one when it
     * is null and stops it otherwise, and resetRecording sets it back to null.
     */
    private Recorder mRecorder;
    /**
     * Fires every 1000 ms and counts mRecordTimeInterval down to the automatic stop.
     */
    private TickTimer mAudioTimeLabelUpdater;
    /**
     * Remaining seconds shown by the countdown, set from the selected line's length plus 2.
     */
    private int mRecordTimeInterval;

    /**
     * player plays the passage audio, and its mediaPlayer is driven directly for seek, start and
     * pause. mPlayer replays the learner's own recording and is recreated by each call to play.
     */
    private AudioPlayer player;
    private MediaPlayer mPlayer;

    /**
     * record_path is only the file name (current millis plus ".amr"). audio_path is the recorder's
     * full output path, which play_ib replays.
     */
    private String record_path,audio_path;

    private int play_index = 0;

    /**
     * Index of the current line inside the current passage, or -1 when none is chosen. Together
     * with now_playing_p_index it selects the red row and the text sent for scoring.
     */
    private int now_playing_index = -1;
    @ViewInject(R.id.title_tv)
    public TextView  title_tv;

    /**
     * Index of the current passage in kewenTexts, or -1 before any is chosen.
     */
    private int now_playing_p_index = -1;

    /**
     * Toggled by translateButton and read by getChildView to show or hide each line's translation.
     */
    private boolean if_show_trans = true;

    private int duration = 0;//音频时长
    private static final PriorityExecutor DOWNLOADS = new PriorityExecutor(2, true);
    @Override
    public void initImmersionBar() {
        // The toolbar is registered as the title bar and dark status-bar icons are requested
        // before init() applies the settings.
        StatusBarConfig statusBarConfig = StatusBarConfig.with(this);
        statusBarConfig.titleBarView(R.id.toolbar);
        statusBarConfig.statusBarDarkFont(true);
        statusBarConfig.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default title, kept when the Intent carries no unit_name or an empty one.
        title_tv.setText("课文朗读");
        Intent intent = getIntent();
        book_id = intent.getStringExtra("book_id");
        unit_id = intent.getStringExtra("unit_id");
        unit_name = intent.getStringExtra("unit_name");
        if(unit_name!=null&&!unit_name.equals("")){
            title_tv.setText(unit_name);
        }
        // The load is asynchronous, and its result is posted to KewenTextHandler on the main
        // thread's queue.
        AsyncHttpPost.getInstance(KewenTextHandler).loadKewen(book_id, unit_id);

        // One player is reused for every passage; each load swaps its source.
        player = new AudioPlayer(true);
        player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
        // Resetting the label means the next press goes through the play path again, which reloads
        // and seeks to the current line's start.
        player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                       @Override
                                                       public void onCompletion(MediaPlayer mp) {
                                                           playButton.setText("开始播放");
                                                       }
                                                   }
        );
        // 进度变化时，播放进度同步滚动
        player.setProgressListener(new AudioPlayer.ProgressListener() {
            @Override
            public void onProgress(int current, int total) {
                if (now_playing_p_index > -1 && now_playing_index > -1) {
                    for (int i = 0; i < kewenTexts.get(now_playing_p_index).getWords().size(); i++) {
                        if (i < kewenTexts.get(now_playing_p_index).getWords().size() - 1) {
                            // getStart is in seconds and current is in milliseconds, hence the
                            // factor of 1000.
                            if (current >= 1000 * kewenTexts.get(now_playing_p_index).getWords().get(i).getStart() && current < 1000 * kewenTexts.get(now_playing_p_index).getWords().get(i + 1).getStart()) {
                                now_playing_index = i;
                                texttv.setText(kewenTexts.get(now_playing_p_index).getWords().get(i).getText());
                                // Each matched tick hides the score icons and the replay button,
                                // so an earlier result disappears once playback moves on.
                                score_ll.setVisibility(View.GONE);
                                iv_s4.setVisibility(View.GONE);
                                iv_s5.setVisibility(View.GONE);
                                iv_s6.setVisibility(View.GONE);
                                iv_s1.setVisibility(View.GONE);
                                iv_s2.setVisibility(View.GONE);
                                play_ib.setVisibility(View.GONE);
                                // Passing the same list just calls notifyDataSetChanged, so
                                // getChildView repaints the red highlight at the new index.
                                adapter.setItems(kewenTexts);
                                // Stops at the first matching window; when starts ascend, at most
                                // one window matches.
                                break;
                            }
                        } else if (i == kewenTexts.get(now_playing_p_index).getWords().size() - 1) {
                            // The last line has no following start, so any position past its start
                            // selects it. The test here is strict (>), unlike the >= used for
                            // earlier lines.
                            if (current > 1000 * kewenTexts.get(now_playing_p_index).getWords().get(i).getStart()) {
                                now_playing_index = i;
                                texttv.setText(kewenTexts.get(now_playing_p_index).getWords().get(i).getText());
                                score_ll.setVisibility(View.GONE);
                                iv_s4.setVisibility(View.GONE);
                                iv_s5.setVisibility(View.GONE);
                                iv_s6.setVisibility(View.GONE);
                                iv_s1.setVisibility(View.GONE);
                                iv_s2.setVisibility(View.GONE);
                                play_ib.setVisibility(View.GONE);
                                adapter.setItems(kewenTexts);
                            }
                        }
                    }
                }

            }
        });


    }

    /**
     * A wait dialog is opened only if none is showing, so parallel downloads share one dialog, and
     * whichever download ends first closes it.
     */
    private void downloadFile(String url, String path) {
        if (dialog == null || !dialog.isShowing()) dialog = showWaitDialog("数据加载中...", false, null);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(path);
        Log.e("setSaveFilePath", "onSuccess==" + path);
        params.setCancelFast(true);
        params.setAutoRename(false); //不自动对保存的文件重命名
        params.setAutoResume(true); //设置是否在下载是自动断点续传
        // One executor serves every download, two at a time; its threads outlive the screen.
        params.setExecutor(DOWNLOADS);
        // Only the terminal callbacks do anything; the waiting, start and progress callbacks are
        // empty.
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(File result) {
                // The same inherited dialog is closed on success, error or cancel.
                dialog.dismiss();
                Log.e("TAG", "onSuccess==" + result.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                Log.e("TAG", "onError==" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Resolves both paths canonically, collapsing ".." and links, and requires the target to begin
     * with the files directory plus a separator. An audio name such as "a/../../b.mp3" resolves
     * outside and is rejected, and the trailing separator stops a sibling directory whose name
     * merely starts the same way from matching. An IOException counts as outside, so that download
     * is skipped.
     */
    private boolean isInFilesDir(File file) {
        try {
            String base = getApplicationContext().getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // 根据课文Id更新课文数据
    public Handler KewenTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code -39 only shows a notice and hides the button bar. Code 39 carries the passage
            // list in msg.obj, and an empty or null list changes nothing.
            if (msg != null) {
                switch (msg.what) {
                    case -39:
                        ToastUtil.show("内容整理中");
                        bt_rl.setVisibility(View.GONE);
                        break;
                    case 39:
                        kewenTexts = (ArrayList<KewenData.Sentence>) msg.obj;
                        if (kewenTexts != null && kewenTexts.size() > 0) {
                            // Each passage's audio is expected at filesDir/<audio name>; only
                            // missing files are fetched.
                            for(int i=0;i<kewenTexts.size();i++){
                                File file = new File(getApplicationContext().getFilesDir() + "/" +kewenTexts.get(i).getAudioName());
                                if (!file.exists()) {
                                    // getBegin_position is used as an index into kewenTexts, so it
                                    // must lie within 0..size-1.
                                    if (kewenTexts.get(i).getExtra() != null) {
                                        // A shared recording is saved under this passage's audio name too.
                                        if (isInFilesDir(file)) downloadFile("http://cz.textbook-app.example/upload/diandu/mp3/"+kewenTexts.get(kewenTexts.get(i).getExtra().getBegin_position()).getAudioName(),getApplicationContext().getFilesDir() + "/" +kewenTexts.get(i).getAudioName());
                                    } else if (isInFilesDir(file)) {
                                        // A passage without extra data downloads its own audio
                                        // file under its own name.
                                        downloadFile("http://cz.textbook-app.example/upload/diandu/mp3/"+kewenTexts.get(i).getAudioName(),getApplicationContext().getFilesDir() + "/" +kewenTexts.get(i).getAudioName());
                                    }
                                }
                            }

                            // The adapter keeps a reference to the same list object, so later
                            // setItems calls only trigger a redraw.
                            if (adapter == null) {
                                adapter = new KewenAdapter(KewenListActivity.this, kewenTexts);
                                myExpandableListView.setAdapter(adapter);
                            } else {
                                adapter.setItems(kewenTexts);
                            }
                            // The listeners are installed again on every successful load and read
                            // kewenTexts and the indices at click time.
                            myExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                                    if (!rd_ll.isShown()) {
                                        if (!parent.isGroupExpanded(groupPosition)) {//展开时
                                            now_playing_p_index = groupPosition;
                                            now_playing_index = 0;
                                            File file = new File(getApplicationContext().getFilesDir() + "/" + kewenTexts.get(now_playing_p_index).getAudioName());
                                            if (file.exists())
                                                player.load(file.getPath());
                                            else if (kewenTexts.get(now_playing_p_index).getExtra() != null) {
                                                player.load("http://cz.textbook-app.example/upload/diandu/mp3/"+kewenTexts.get(kewenTexts.get(now_playing_p_index).getExtra().getBegin_position()).getAudioName());
                                            } else {
                                                player.load("http://cz.textbook-app.example/upload/diandu/mp3/"+kewenTexts.get(now_playing_p_index).getAudioName());
                                            }
                                            // Seconds are turned into milliseconds and truncated
                                            // by intValue; a start of 1.25 s seeks to 1250 ms.
                                            player.mediaPlayer.seekTo(new Double(1000*kewenTexts.get(groupPosition).getWords().get(now_playing_index).getStart()).intValue());
                                            // Start is called only if the player is idle, and the
                                            // button label switches to its pause text.
                                            if(!player.mediaPlayer.isPlaying()){
                                                player.mediaPlayer.start();
                                                playButton.setText("暂停播放");
                                            }
                                            adapter.setItems(kewenTexts);
                                        }else {
                                            // Collapsing pauses only when the collapsed group is
                                            // the one playing. The indices are kept, so the play
                                            // button resumes at that line.
                                            if(player.mediaPlayer.isPlaying() && groupPosition==now_playing_p_index){
                                                player.mediaPlayer.pause();
                                                playButton.setText("开始播放");
                                                Log.e("error","555555555");
                                            }
                                        }
                                    }
                                    // Returning false lets the list perform its own expand or
                                    // collapse after this handler.
                                    return false;
                                }
                            });
                            myExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                @Override
                                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                                    if (!rd_ll.isShown()) {
                                        // A line in another passage switches the audio source
                                        // first. A line in the current passage only seeks, without
                                        // reloading.
                                        if (now_playing_p_index != groupPosition) {
                                            now_playing_p_index = groupPosition;
                                            now_playing_index = childPosition;
                                            File file = new File(getApplicationContext().getFilesDir() + "/" + kewenTexts.get(now_playing_p_index).getAudioName());
                                            if (file.exists())
                                                player.load(file.getPath());
                                            else if (kewenTexts.get(now_playing_p_index).getExtra() != null) {
                                                player.load("http://cz.textbook-app.example/upload/diandu/mp3/"+kewenTexts.get(kewenTexts.get(now_playing_p_index).getExtra().getBegin_position()).getAudioName());
                                            } else {
                                                player.load("http://cz.textbook-app.example/upload/diandu/mp3/"+kewenTexts.get(now_playing_p_index).getAudioName());
                                            }
                                            player.mediaPlayer.seekTo(new Double(1000* kewenTexts.get(groupPosition).getWords().get(now_playing_index).getStart()).intValue());
                                            if(!player.mediaPlayer.isPlaying()){
                                                player.mediaPlayer.start();
                                                playButton.setText("暂停播放");
                                            }
                                        }
                                        else{
                                            now_playing_index = childPosition;
                                            player.mediaPlayer.seekTo(new Double(1000* kewenTexts.get(groupPosition).getWords().get(now_playing_index).getStart()).intValue());
                                            if(!player.mediaPlayer.isPlaying()){
                                                player.mediaPlayer.start();
                                                playButton.setText("暂停播放");
                                            }
                                        }
                                        // Redraws so the clicked line turns red immediately.
                                        adapter.setItems(kewenTexts);
                                    }
                                    return false;
                                }
                            });
                            // The built-in arrow is removed because getGroupView draws its own up
                            // or down image.
                            myExpandableListView.setGroupIndicator(null);
                            bt_rl.setVisibility(View.VISIBLE);
                        }

                        break;
                }
            }
        }
    };

    /**
     * 释放资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops sentence playback and, through resetRecording, any running countdown and recorder.
        // The recording's player is released.
        if (player.mediaPlayer.isPlaying()) {
            player.mediaPlayer.pause();
        }
        resetRecording();
        if (mPlayer != null) mPlayer.release();
    }

    // 控件设置监听
    @Override
    public void setListener() {
        super.setListener();
        // When idle, it falls back to the first line of the first passage, expands that group,
        // reloads the audio and seeks to the current line's start. Resuming after a pause
        // therefore restarts at the beginning of the current line, not at the paused position.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!player.mediaPlayer.isPlaying()) {
                    if (now_playing_p_index <= -1 || now_playing_index <= -1) {
                        now_playing_p_index = 0;
                        now_playing_index = 0;
                    }

                    //暂停后重新展开课文
                    myExpandableListView.expandGroup(now_playing_p_index);

                    File file = new File(getApplicationContext().getFilesDir() + "/" + kewenTexts.get(now_playing_p_index).getAudioName());
                    if (file.exists())
                        player.load(file.getPath());
                    else if (kewenTexts.get(now_playing_p_index).getExtra() != null) {
                        player.load("http://cz.textbook-app.example/upload/diandu/mp3/"+kewenTexts.get(kewenTexts.get(now_playing_p_index).getExtra().getBegin_position()).getAudioName());
                    } else {
                        player.load("http://cz.textbook-app.example/upload/diandu/mp3/"+kewenTexts.get(now_playing_p_index).getAudioName());
                    }
                    player.mediaPlayer.seekTo(new Double(1000*kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getStart()).intValue());
                    if(!player.mediaPlayer.isPlaying()){
                        player.mediaPlayer.start();
                        playButton.setText("暂停播放");
                    }
                    adapter.setItems(kewenTexts);
                } else {
                    // Pausing keeps both indices, so the next press returns to the same line.
                    player.mediaPlayer.pause();
                    playButton.setText("开始播放");
                    Log.e("error","2222222");
                }

            }
        });

        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips, and a redraw makes getChildView apply it to every visible row.
                // The button label names what the next press will do.
                if (if_show_trans) {
                    if_show_trans = false;
                    adapter.setItems(kewenTexts);
                    translateButton.setText("显示翻译");
                } else {
                    if_show_trans = true;
                    adapter.setItems(kewenTexts);
                    translateButton.setText("关闭翻译");
                }
            }
        });

        readAlongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current line indices survive the switch, and they become the line the
                // learner records against.
                bt_rl.setVisibility(View.GONE);
                rd_ll.setVisibility(View.VISIBLE);
                if(player.mediaPlayer.isPlaying()){
                    player.mediaPlayer.pause();
                    playButton.setText("开始播放");
                    Log.e("error","333333");
                }
            }
        });

        backToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving read-along cancels any countdown and stops any open recorder.
                bt_rl.setVisibility(View.VISIBLE);
                rd_ll.setVisibility(View.GONE);
                resetRecording();
            }
        });


        record_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注意，在Android 6.0以上需要动态申请录音权限
                requestPermission(1, new PermissionCallback() {
                    @Override
                    public void onPermissionResult(int requestCode, int[] grantResults) {
                        if (requestCode == 1) {
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                // 0是代表允许，-1是代表拒绝
                                if (now_playing_p_index <= -1 || now_playing_index <= -1) {
                                    ToastUtil.show("请选择要发音评测的句子！");
                                } else {

                                    // Both the passage audio and the previous take are paused
                                    // before a new recording starts.
                                    if (player.mediaPlayer.isPlaying()) {
                                        player.mediaPlayer.pause();
                                        playButton.setText("开始播放");
                                        Log.e("error","44444444");

                                    }

                                    if (mPlayer != null && mPlayer.isPlaying()) {
                                        mPlayer.pause();
                                        play_ib.setImageResource(R.mipmap.role_hf0);
                                    }

                                    if (mRecorder == null) {
                                        play_ib.setVisibility(View.GONE);
                                        textView.setVisibility(View.VISIBLE);
                                        textView.setText("Recording");
                                        mRecordingTime.setVisibility(View.VISIBLE);
                                        score_ll.setVisibility(View.GONE);
                                        iv_s1.setVisibility(View.GONE);
                                        iv_s2.setVisibility(View.GONE);
                                        iv_s3.setVisibility(View.GONE);
                                        iv_s4.setVisibility(View.GONE);
                                        iv_s5.setVisibility(View.GONE);
                                        iv_s6.setVisibility(View.GONE);


                                        // The name comes from the current epoch milliseconds, for
                                        // example 12345.amr, so each take gets a new file.
                                        Date date = new Date();
                                        record_path = date.getTime() + ".amr";

                                        // mRecorder is null here, so this call only clears a
                                        // leftover timer and resets the label to 00:00 before the
                                        // new session is built.
                                        resetRecording();
                                        //设置录制时间为当前播放句子的语音长度+2s
                                        mRecordTimeInterval =  duration/1000;
                                        int interval;
                                        // The line's length in milliseconds is the next line's
                                        // start minus this start; for the last line it runs to the
                                        // end of the passage audio. Starts of 2.5 and 5.0 s give
                                        // 2500 ms, then 2500/1000 = 2 by integer division, plus 2,
                                        // so the countdown is 4 s.
                                        if(now_playing_index<kewenTexts.get(now_playing_p_index).getWords().size()-1)
                                             interval = (new Double((kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index+1).getStart()*1000)-(kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getStart()*1000)).intValue());
                                        else interval = (new Double(player.mediaPlayer.getDuration()-(kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getStart()*1000)).intValue());
                                    mRecordTimeInterval = interval/1000+2;

                                        // Takes are stored under filesDir/kewen_stt/, which is
                                        // created on the first recording.
                                        String parentDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/kewen_stt/";
                                        File dirFile = new File(parentDir);
                                        if (!dirFile.exists()) {
                                            //目录不存在则创建目录
                                            dirFile.mkdirs();
                                        }
                                        mRecorder = new Recorder(parentDir, record_path);
                                        mRecorder.start();

                                        record_ib.setImageResource(R.mipmap.icon_play);
                                        // Each tick shows the remaining time and then decrements
                                        // it. The automatic stop happens on the tick where the
                                        // shown value was -1, so a countdown of 4 shows 4, 3, 2, 1
                                        // and 0 and stops on the sixth tick.
                                        mAudioTimeLabelUpdater = new TickTimer(1000, new TickTimer.TickListener() {
                                            @Override
                                            public void onTick() {
                                                int remainTime = mRecordTimeInterval;
                                                int minutes = remainTime / 60;
                                                int seconds = remainTime % 60;

                                                // Zero-pads both parts: 75 s gives minutes 1 and
                                                // seconds 15, shown as 01:15.
                                                String minuteString = (minutes < 10 ? "0" + minutes : "" + minutes);
                                                String secondString = (seconds < 10 ? "0" + seconds : "" + seconds);


                                                mRecordingTime.setText(minuteString + ":" + secondString);

                                                mRecordTimeInterval--;
                                                if (remainTime == -1) {
                                                    // Recording is stopped only if the Recorder reports
                                                    // it is still recording.
                                                    if (mRecorder.isRecording()) {//录音时间到增加保护
                                                        textView.setText("Stop");
                                                        textView.setVisibility(View.GONE);
                                                        mRecordingTime.setVisibility(View.GONE);
                                                        record_ib.setImageResource(R.mipmap.role_record0);
                                                        mAudioTimeLabelUpdater.cancel();
                                                        mRecorder.stop();

                                                        // The take is replayed at once and also sent for
                                                        // scoring with the selected line's text.
                                                        // resetRecording then clears mRecorder, so the next
                                                        // press starts a fresh session.
                                                        audio_path = mRecorder.getOutputPath();
                                                        play(audio_path);

                                                        File file = new File(audio_path);
                                                        stt(file, kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getText());
                                                        resetRecording();
                                                    }
                                                }
                                            }
                                        });


                                    } else {
                                        // A manual second press follows the same stop sequence as
                                        // the timer. If the recorder is not recording, nothing
                                        // happens and mRecorder stays set.
                                        if (mRecorder.isRecording()) {
                                            textView.setText("Stop");
                                            textView.setVisibility(View.GONE);
                                            mRecordingTime.setVisibility(View.GONE);
                                            record_ib.setImageResource(R.mipmap.role_record0);
                                            mAudioTimeLabelUpdater.cancel();
                                            mRecorder.stop();


                                            audio_path = mRecorder.getOutputPath();
                                            play(audio_path);

                                            File file = new File(audio_path);
                                            stt(file, kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getText());

                                            resetRecording();
                                        }

                                    }

                                }
                                //被用户同意了
                            } else {
                                Toast.makeText(KewenListActivity.this, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                                //被用户拒绝了
                            }
                        }
                    }
                },Manifest.permission.RECORD_AUDIO );

            }
        });



        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // play_ib is made visible only from play()'s listeners, after mPlayer exists. A
                // position above zero resumes the same player; otherwise the file is loaded again
                // through play.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    play_ib.setImageResource(R.mipmap.role_hf0);
                } else {
                    if (mPlayer.getCurrentPosition() > 0) {
                        mPlayer.start();
                        play_ib.setImageResource(R.mipmap.icon_play);
                    } else {
                        play(audio_path);
                    }
                }
            }
        });

        // The back area simply finishes the screen, and onDestroy releases the players.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each call releases the previous MediaPlayer, creates a new one for the file at path and
     * starts it straight away. prepare() runs synchronously. Any exception is printed and
     * swallowed, so the play button stays as it was.
     */
    private void play(String path) {
        if (mPlayer != null) mPlayer.release();
        mPlayer = new MediaPlayer();

        try {
            mPlayer.setDataSource(path);

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_ib.setVisibility(View.VISIBLE);
                    play_ib.setImageResource(R.mipmap.icon_play);
                }
            });
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    play_ib.setVisibility(View.VISIBLE);
                    play_ib.setImageResource(R.mipmap.role_hf0);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends the recording and the reference text as one multipart request. The result arrives in
     * sttHandler.
     */
    public void stt(File audio, String text) {
        // The wait dialog goes into the inherited dialog field, and sttHandler dismisses it when
        // any result arrives.
        dialog = showWaitDialog("评分中...", true, null);
        RequestParams params = new RequestParams();
        params.setMultipart(true);
        params.setUri("http://xx.textbook-app.example/index.php/api/stt");
        params.addBodyParameter("audio", audio);
        params.addBodyParameter("text", text);
        params.addBodyParameter("format", "amr");
        // The scoring request itself is sent by AsyncHttpPost.audioscore, which reports back to
        // sttHandler.
        AsyncHttpPost.getInstance(sttHandler).audioscore(audio, text, "amr");

    }

    // 句子评分
    public Handler sttHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for every message code, including unknown ones.
            dialog.dismiss();
            switch (msg.what) {
                // Code -48 shows the same three icons as the lowest score band.
                case -48:
                    iv_s4.setVisibility(View.VISIBLE);
                    iv_s1.setVisibility(View.VISIBLE);
                    iv_s2.setVisibility(View.VISIBLE);
                    score_ll.setVisibility(View.VISIBLE);
                    break;
                case 48:
                    // The score is floored before banding: 79.9 becomes 79 and falls in the 60–79
                    // band (iv_s4, iv_s5, iv_s1), while 80.0 shows iv_s4, iv_s5 and iv_s6.
                    int score = (int) Math.floor(((ScoreResult) msg.obj).getScore());

                    if (score >= 80) {
                        iv_s4.setVisibility(View.VISIBLE);
                        iv_s5.setVisibility(View.VISIBLE);
                        iv_s6.setVisibility(View.VISIBLE);
                    } else if (score >= 60 && score < 80) {
                        iv_s4.setVisibility(View.VISIBLE);
                        iv_s5.setVisibility(View.VISIBLE);
                        iv_s1.setVisibility(View.VISIBLE);
                    } else {
                        iv_s4.setVisibility(View.VISIBLE);
                        iv_s1.setVisibility(View.VISIBLE);
                        iv_s2.setVisibility(View.VISIBLE);
                    }
                    score_ll.setVisibility(View.VISIBLE);
                    break;
            }


        }
    };


    /**
     * Groups are Sentence passages and children are their Word lines. The adapter is an inner
     * class because getChildView reads the activity's translation flag and current indices.
     */
    public class KewenAdapter extends BaseExpandableListAdapter {
        public ArrayList<Sentence> items = new ArrayList<Sentence>();
        public LayoutInflater inflater;

        public KewenAdapter(Context context, ArrayList<Sentence> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        //取得用于显示给定分组的视图. 这个方法仅返回分组的视图对象
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // Rows are recycled; the holder stored in the tag avoids repeated findViewById calls.
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.activity_main_father, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.alarm_clock_father_tv);
                holder.indicator = (ImageView) convertView.findViewById(R.id.group_state);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // The image is chosen on every bind, because a recycled view may carry the other
            // state.
            if (isExpanded) {//根据isExpanded,设置标识符
                holder.indicator.setImageResource(R.drawable.group_down);
            } else {
                holder.indicator.setImageResource(R.drawable.group_up);
            }
            holder.title.setText(items.get(groupPosition).getTitle());
            return convertView;
        }

        @Override
        //取得指定分组的子元素数
        public int getChildrenCount(int groupPosition) {
            // A passage with an empty word list expands to no rows.
            return items.get(groupPosition).getWords().size();
        }

        @Override
        //取得指定分组的ID.这个组ID必须是唯一的
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        //取得指定分组的数据
        public Object getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        //取得分组的数量
        public int getGroupCount() {
            return items.size();
        }

        @Override
        //取得与给定分组中给定子元素相关联的数据
        public Object getChild(int groupPosition, int childPosition) {
            //返回一个Word对象
            return items.get(groupPosition).getWords().get(childPosition);
        }

        @Override
        //取得子元素的ID,这个组ID必须是唯一的
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        //ID是否稳定
        public boolean hasStableIds() {
            return true;
        }

        @Override
        //取得用于显示给定分组中给定子元素的视图。这个方法仅返回子元素的视图。
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.word_list_item, parent, false);
                holder.word = (TextView) convertView.findViewById(R.id.tv);
                holder.translation = (TextView) convertView.findViewById(R.id.tv3);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }


            // Text and translation are taken from the Word at this position on every bind.
            holder.word.setText(items.get(groupPosition).getWords().get(childPosition).getText());
            holder.translation.setText(items.get(groupPosition).getWords().get(childPosition).getTranslation());

            if (if_show_trans) {
                holder.translation.setVisibility(View.VISIBLE);
            } else {
                holder.translation.setVisibility(View.GONE);
            }

            // Both colours are set explicitly, so a recycled row never keeps red from another
            // position. Only the line matching both indices is red.
            if (now_playing_index != -1 && now_playing_index == childPosition && now_playing_p_index == groupPosition)
                holder.word.setTextColor(Color.RED);
            else holder.word.setTextColor(Color.BLACK);
            return convertView;

        }

        @Override
        //是否选中指定分组中的指定子元素
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public class GroupHolder {
            public TextView title;
            public ImageView indicator;
        }

        public class ChildHolder {
            public TextView word;
            public TextView translation;
        }

        /**
         * Replaces the list and notifies the view; callers often pass the same list just to force
         * a redraw.
         */
        public void setItems(ArrayList<Sentence> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    /**
     * 重置录音相关的控件和变量
     */
    private void resetRecording() {
        // Every step checks for null, so this can be called with nothing recording, as onDestroy,
        // the back button and the record start path do.
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.cancel();
            mAudioTimeLabelUpdater = null;
        }

        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }

        // Always restores the idle label and record image, even when nothing was running.
        mRecordingTime.setText("00:00");
        record_ib.setImageResource(R.mipmap.role_record0);
    }

}
