/*
 * Shows one lesson as a tappable word list with timed audio playback, and adds a read-along mode
 * that records the learner, replays the take and displays a star score. onCreate requests the
 * lesson, and KewenTextHandler's code 39 reply stores the sentences in kewenTexts, caches their
 * audio under the files directory, builds the list for sentence 0 and starts playback from its
 * first word. While audio plays, the progress listener moves now_playing_index to the word whose
 * time window holds the player position, and the list redraws that row in red. The record button
 * times a take from the selected word's window, then hands the file to play() and stt();
 * sttHandler turns the reply into star icons. Most handlers read the shared pair
 * now_playing_p_index and now_playing_index, so they need the code 39 reply to have set
 * kewenTexts, adapter and both indices first.
 */
package com.brineria.xgnyydc.kewen;

import app.common.ui.StatusBarConfig;
import toast.ToastUtil;
import lib.base.core.audio.ScoreResult;
import com.brineria.xgnyydc.word.TickTimer;
import lib.base.core.AudioPlayer;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;
import res.HtmlUtil;
import adapter.BaseListAdapter;
import json.JsonParser;
import com.brineria.xgnyydc.util.Recorder;
import com.brineria.xgnyydc.book.Book;
import model.NoteItem;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.view.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Views are bound through the ViewInject annotations, and onCreate writes to title_tv right after
 * super.onCreate, so that binding must be complete by then.
 */
@ContentView(R.layout.activity_kewen_list2)
public class KewenList2Activity extends BaseActivity {

    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;

    @ViewInject(R.id.listview2)
    public ListViewForScrollView listview2;

    /**
     * Created only when KewenTextHandler gets code 39; the progress listener and the play and
     * translate buttons call it, so they depend on that reply.
     */
    private WordListAdapter adapter;


    @ViewInject(R.id.bt1)
    private Button playButton;
    @ViewInject(R.id.bt2)
    private Button translateButton;
    @ViewInject(R.id.bt3)
    private Button readAlongButton;
    @ViewInject(R.id.bt4)
    private Button backToListButton;

    @ViewInject(R.id.bj_tv)
    private TextView bj_tv;
    @ViewInject(R.id.note_back)
    private Button note_back;
    @ViewInject(R.id.texttv)
    private TextView texttv;

    @ViewInject(R.id.rd_ll)
    public LinearLayout rd_ll;

    @ViewInject(R.id.bt_rl)
    public RelativeLayout bt_rl;
    @ViewInject(R.id.note_rl)
    public RelativeLayout note_rl;

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    /**
     * Plays back the learner's own recording, apart from player, which plays the lesson audio;
     * play() releases and replaces it for every take.
     */
    private MediaPlayer mPlayer;

    /**
     * Seconds left in the recording countdown; each tick shows it as mm:ss and then decrements it.
     */
    private int mRecordTimeInterval;

    private AudioPlayer player;
    private int play_index = 0;
    /**
     * Position of the highlighted word inside the current sentence's word list, or -1 before any
     * text is loaded; the adapter paints this row red and the recorder scores against this word.
     */
    private int now_playing_index = -1;
    /**
     * Index into kewenTexts of the sentence being shown; only the load handler and the play button
     * set it, and both set it to 0.
     */
    private int now_playing_p_index = -1;
    /**
     * Shared by every row; true shows the Chinese line under each word.
     */
    private boolean if_show_trans = true;
    private int duration = 0;
    /**
     * Static, so downloads started by any instance of this activity wait in the same queue.
     */
    private static final PriorityExecutor DOWNLOADS = new PriorityExecutor(2,true);

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @ViewInject(R.id.record_ib)
    private ImageView record_ib;
    @ViewInject(R.id.play_ib)
    private ImageView play_ib;
    @ViewInject(R.id.score_ll)
    private LinearLayout score_ll;

    /**
     * Output path of the last finished take; play_ib replays it when the replay player has not
     * started yet.
     */
    private String audio_path;
    /**
     * Star icons: sttHandler shows three of iv_s1 to iv_s6 according to the score band, and new
     * playback or a new take hides them again.
     */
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
    @ViewInject(R.id.recordingTime)
    private TextView mRecordingTime;
    /**
     * Non-null only while a take is being set up or recorded; the record button uses null to mean
     * idle and so starts a new take.
     */
    private Recorder mRecorder;
    @ViewInject(R.id.textView)
    private TextView textView;
    private String book_id;
    private String unit_id;
    public KewenData.Sentence kewenText;
    /**
     * Sentences from the code 39 reply; each sentence gives an audio file name, an optional
     * download source and words with start times in seconds.
     */
    public ArrayList<KewenData.Sentence> kewenTexts;

    /**
     * Makes the toolbar the title bar under the status bar and switches the status bar to dark
     * icons.
     */
    @Override
    public void initImmersionBar() {
        StatusBarConfig statusBarConfig = StatusBarConfig.with(this);
        statusBarConfig.titleBarView(R.id.toolbar);
        statusBarConfig.statusBarDarkFont(true);
        statusBarConfig.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Lists the words of one sentence with optional translations, marks the playing word and seeks
     * playback to a word when its row is tapped.
     */
    public class WordListAdapter extends BaseListAdapter{
        public WordListAdapter(Context context, ArrayList<KewenData.Word> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            WordViewHolder holder;

            // A new row is inflated only when no recycled view is offered, and its views are kept
            // in the tag so later binds skip findViewById.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.word_list_item, null);

                TextView englishView = (TextView) convertView.findViewById(R.id.tv);
                TextView responseView = (TextView) convertView.findViewById(R.id.tv2);
                TextView chineseView = (TextView) convertView.findViewById(R.id.tv3);

                // tv2 is looked up but the holder stores only the English and Chinese views.
                holder = new WordViewHolder(englishView, responseView, chineseView);
                convertView.setTag(holder);
            }else{
                holder = (WordViewHolder) convertView.getTag();
            }

            // Rows are cast back to KewenData.Word, the element type given to the constructor.
            KewenData.Word word = (KewenData.Word) items.get(position);
            holder.englishView.setText(word.getText());
            holder.chineseView.setText(word.getTranslation());

            // One flag hides or shows translations for all rows; translateButton flips it and redraws.
            holder.chineseView.setVisibility(if_show_trans?View.VISIBLE:View.GONE);
            // Colour is set in both branches because recycled rows keep their old colour; with
            // now_playing_index 3, row 3 turns red and every other bound row black.
            if(now_playing_index!=-1&&now_playing_index==position){
                holder.englishView.setTextColor(Color.RED);
            }else{
                holder.englishView.setTextColor(Color.BLACK);
            }

            // The listener is attached on every bind, so the closure always captures the position
            // the row shows now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the read-along panel is visible, so the word picked
                    // for recording cannot change under the learner.
                    if(!rd_ll.isShown()){
                        if(player.mediaPlayer.isPlaying()){
                            player.mediaPlayer.pause();
                        }

                        // The file is looked up in the app files directory under the sentence's
                        // audio name; if it is missing, the sentence's own source downloads it, or
                        // without a source the player streams it from the media server, and in the
                        // source branch the player keeps whatever audio it already has loaded.
                        File file=new File(getApplicationContext().getFilesDir() + "/" + kewenTexts.get(now_playing_p_index).getAudioName());
                        if(file.exists()){
                            player.load(file.getPath());
                        }else {
                            if(kewenTexts.get(now_playing_p_index).getSource()!=null){
                                kewenTexts.get(now_playing_p_index).getSource().download();
                            }else{
                                player.load("http://media.example/upload/diandu/mp3/"+kewenTexts.get(now_playing_p_index).getAudioName());
                            }
                        }
                        // Start times are in seconds and seekTo takes milliseconds; a word
                        // starting at 2.5 s seeks to 2500. The tapped position is used here, and
                        // the progress listener then moves the highlight onto it.
                        player.mediaPlayer.seekTo(new Double(kewenTexts.get(now_playing_p_index).getWords().get(position).getStart()*1000).intValue());
                        if(!player.mediaPlayer.isPlaying()){
                            player.mediaPlayer.start();
                            playButton.setText("暂停播放");
                        }
                        // Redraws the rows so the highlight follows the seek without waiting for
                        // the next progress callback.
                        WordListAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        // super.onCreate runs first because the injected views, title_tv first of all, are used
        // right after it.
        super.onCreate(paramBundle);
        title_tv.setText("课文朗读");
        Intent intent = getIntent();
        book_id = intent.getStringExtra("book_id");
        unit_id = intent.getStringExtra("unit_id");
        unit_name = intent.getStringExtra("unit_name");
        // The book is parsed from JSON held in AppPrefs; for one book series, matched by name, the
        // notes entry bj_tv is hidden.
        book = JsonParser.fromJson(AppPrefs.getBookJson(this), Book.class);
        if(book.getName().contains("新概念英语青少版")){
            bj_tv.setVisibility(View.GONE);
        }
        // A non-empty unit name passed in the intent replaces the default title.
        if(unit_name!=null&&!unit_name.equals("")){
            title_tv.setText(unit_name);
        }

        // The reply arrives on KewenTextHandler as code 39 with the sentences or -39 when none are
        // ready; that handler uses player, which is only created on the next lines, so it relies
        // on the reply arriving after onCreate returns.
        AsyncHttpPost.getInstance(this.KewenTextHandler).loadKewen(this.book_id, this.unit_id);

        player = new AudioPlayer(true);
        player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }
        });
        // When playback ends, the label goes back to the start text, so the next tap on playButton
        // reloads and plays from the highlighted word.
        player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playButton.setText("开始播放");
            }
        });



        // Scans the current sentence's words for the one whose window contains the position: word
        // i matches when start_i*1000 <= current < start_(i+1)*1000. With starts 0.0, 1.2 and 2.5
        // s and current 1800 ms, word 1 is selected. Each match also hides the score, the stars
        // and the replay button, so an old result disappears once playback moves.
        player.setProgressListener(new AudioPlayer.ProgressListener() {
            @Override
            public void onProgress(int current, int total) {
                // Does nothing until a text is loaded and both indices have left -1.
                if(now_playing_p_index>-1&&now_playing_index>-1){
                    for(int i=0;i<kewenTexts.get(now_playing_p_index).getWords().size();i++){
                        if(i<kewenTexts.get(now_playing_p_index).getWords().size()-1){
                            if(current>=kewenTexts.get(now_playing_p_index).getWords().get(i).getStart()*1000&&current<kewenTexts.get(now_playing_p_index).getWords().get(i+1).getStart()*1000){
                                now_playing_index = i;
                                texttv.setText(kewenTexts.get(now_playing_p_index).getWords().get(i).getText());
                                score_ll.setVisibility(View.GONE);
                                iv_s4.setVisibility(View.GONE);
                                iv_s5.setVisibility(View.GONE);
                                iv_s6.setVisibility(View.GONE);
                                iv_s1.setVisibility(View.GONE);
                                iv_s2.setVisibility(View.GONE);
                                play_ib.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }else if(i==kewenTexts.get(now_playing_p_index).getWords().size()-1&&current<=total){
                            now_playing_index = i;
                            texttv.setText(kewenTexts.get(now_playing_p_index).getWords().get(i).getText());
                            score_ll.setVisibility(View.GONE);
                            iv_s4.setVisibility(View.GONE);
                            iv_s5.setVisibility(View.GONE);
                            iv_s6.setVisibility(View.GONE);
                            iv_s1.setVisibility(View.GONE);
                            iv_s2.setVisibility(View.GONE);
                            play_ib.setVisibility(View.GONE);

                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            }
        });

    }

    @Override
    public void onDestroy() {
        // Pauses lesson audio, stops any take and its countdown, and releases the replay player.
        super.onDestroy();
        if(player.mediaPlayer.isPlaying()){
            player.mediaPlayer.pause();
        }
        resetRecording();
        if (mPlayer != null) mPlayer.release();
    }

    @Override
    public void setListener() {
        super.setListener();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting always reloads the sentence audio and seeks to the highlighted word's
                // start, so a pause at 3400 ms inside a word that starts at 2.5 s resumes at 2500
                // ms rather than where it stopped.
                if(!player.mediaPlayer.isPlaying()){
                    // Before any text is loaded, both indices default to the first sentence and
                    // its first word.
                    if(now_playing_p_index<=-1||now_playing_index<=-1){
                        now_playing_p_index = 0;
                        now_playing_index = 0;
                    }
                    File file=new File(getApplicationContext().getFilesDir() + "/" + kewenTexts.get(now_playing_p_index).getAudioName());
                    if(file.exists()){
                        player.load(file.getPath());
                    }else {
                        if(kewenTexts.get(now_playing_p_index).getSource()!=null){
                            kewenTexts.get(now_playing_p_index).getSource().download();
                        }else{
                            player.load("http://media.example/upload/diandu/mp3/"+kewenTexts.get(now_playing_p_index).getAudioName());
                        }
                    }
                    // Same seconds-to-milliseconds seek as a row tap, but for the highlighted word
                    // instead of a tapped one.
                    player.mediaPlayer.seekTo(new Double(kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getStart()*1000).intValue());
                    if(!player.mediaPlayer.isPlaying()){
                        player.mediaPlayer.start();
                        playButton.setText("暂停播放");
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    // Pausing keeps the loaded audio; the label flips back to the start text.
                    player.mediaPlayer.pause();

                    playButton.setText("开始播放");
                    Log.e("error","2222222");
                }
            }
        });


        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the shared flag and redraws; the label always names what the next tap will
                // do.
                if(if_show_trans){
                    if_show_trans = false;
                    adapter.notifyDataSetChanged();
                    translateButton.setText("显示翻译");
                }else{
                    if_show_trans = true;
                    adapter.notifyDataSetChanged();
                    translateButton.setText("关闭翻译");
                }
            }
        });

        // Swaps the playback buttons for the recording panel and pauses lesson audio; while this
        // panel shows, row taps are ignored.
        readAlongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bt_rl.setVisibility(View.GONE);
                rd_ll.setVisibility(View.VISIBLE);

                if(player.mediaPlayer.isPlaying()){
                    player.mediaPlayer.pause();
                    playButton.setText("开始播放");
                    Log.e("error","333333");
                }
            }
        });

        // Returns to the playback buttons; resetRecording drops a take in progress without
        // replaying or scoring it.
        backToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bt_rl.setVisibility(View.VISIBLE);
                rd_ll.setVisibility(View.GONE);

                resetRecording();
            }
        });

        // Pauses lesson audio and asks for this user's notes on the book and unit; the reply lands
        // on KewenNoteHandler as 42 or -42.
        bj_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player!=null&&player.mediaPlayer!=null&&player.mediaPlayer.isPlaying()){
                    player.mediaPlayer.pause();
                    playButton.setText("开始播放");
                }
                AsyncHttpPost.getInstance(KewenList2Activity.this.KewenNoteHandler).get_diandu_note_datas(AppPrefs.getUserId(KewenList2Activity.this), book_id, unit_id);
            }
        });
        // Hides the notes list and header and shows the word list again.
        note_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listview2.setVisibility(View.GONE);
                note_rl.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                // The playback buttons need the loaded text, as KewenTextHandler shows them.
                if (kewenTexts != null && kewenTexts.size() > 0) bt_rl.setVisibility(View.VISIBLE);
            }
        });
        record_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 asks for RECORD_AUDIO, and the callback only reacts when the same
                // code comes back with the first result granted.
                KewenList2Activity.this.requestPermission(1, new PermissionCallback() {
                    @Override
                    public void onPermissionResult(int requestCode, int[] grantResults) {
                        if (requestCode == 1) {
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                // A word must be selected; both indices become 0 once the text
                                // loads, so this branch fails only before that.
                                if(now_playing_p_index>-1&&now_playing_index>-1){
                                    if(player.mediaPlayer.isPlaying()){
                                        player.mediaPlayer.pause();
                                        playButton.setText("开始播放");
                                        Log.e("error","44444444");
                                    }
                                    // Stops a replay of the previous take that is still running
                                    // and resets its icon.
                                    if(mPlayer!=null&&mPlayer.isPlaying()){
                                        mPlayer.pause();
                                        play_ib.setImageResource(R.mipmap.role_hf0);
                                    }
                                    // A null recorder starts a new take, a running recorder is
                                    // stopped and scored, and a recorder that is set but not
                                    // recording makes the tap do nothing.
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
                                        // Each take gets a new name from the current time in
                                        // milliseconds with an .amr extension, so takes do not
                                        // overwrite each other.
                                        record_path = new Date().getTime()+".amr";
                                        // Clears any leftover timer or recorder and shows 00:00
                                        // before the new take is built.
                                        resetRecording();
                                        mRecordTimeInterval = duration/1000;
                                        // The countdown is the gap to the next word's start in
                                        // whole seconds plus 2: starts of 1.2 s and 4.9 s give
                                        // 3700 ms, which is 3 s and then 5. For the last word, the
                                        // media duration stands in for the next start, so 20000 ms
                                        // minus 17.3 s gives 2700, which is 2 s and then 4.
                                        if(now_playing_index<kewenTexts.get(now_playing_p_index).getWords().size()-1){
                                            mRecordTimeInterval = new Double(kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index+1).getStart()*1000-kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getStart()*1000).intValue()/1000+2;
                                        }else{
                                            mRecordTimeInterval = new Double(player.mediaPlayer.getDuration()-kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getStart()*1000).intValue()/1000+2;
                                        }
                                        // Takes are saved under kewen_stt inside the files
                                        // directory, which is created on first use.
                                        String save_path =getApplicationContext().getFilesDir().getAbsolutePath()+"/kewen_stt/";
                                        File file = new File(save_path);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        // The recorder gets the directory and file name; after
                                        // stop, getOutputPath gives the file that is replayed and
                                        // scored.
                                        mRecorder = new Recorder(save_path,record_path);
                                        mRecorder.start();
                                        record_ib.setImageResource(R.mipmap.icon_play);
                                        // Ticks once a second; it is the only thing that ends a
                                        // take if the learner does not tap again.
                                        mAudioTimeLabelUpdater = new TickTimer(1000, new TickTimer.TickListener() {
                                            @Override
                                            public void onTick() {
                                                // the stop check uses the value shown on this tick, before the countdown step
                                                int shownInterval = mRecordTimeInterval;
                                                // Formats the remaining seconds as mm:ss with zero
                                                // padding, so 65 shows as 01:05 and 5 as 00:05.
                                                int minutesInterval = mRecordTimeInterval / 60;
                                                int secondsInterval = mRecordTimeInterval % 60;
                                                String minutesString = "";
                                                String secondsString = "";
                                                if (minutesInterval < 10) {
                                                    minutesString += "0";
                                                }
                                                minutesString += minutesInterval;
                                                if (secondsInterval < 10) {
                                                    secondsString += "0";
                                                }
                                                secondsString += secondsInterval;
                                                mRecordingTime.setText(minutesString + ":" + secondsString);
                                                mRecordTimeInterval--;
                                                // The stop runs on the tick whose shown value is -1,
                                                // so starting from 5 the values 5 down to 0 are
                                                // shown first.
                                                if (shownInterval == -1 && mRecorder.isRecording()) {
                                                    textView.setText("Stop");
                                                    textView.setVisibility(View.GONE);
                                                    mRecordingTime.setVisibility(View.GONE);
                                                    record_ib.setImageResource(R.mipmap.role_record0);
                                                    mAudioTimeLabelUpdater.cancel();
                                                    // Stops recording, replays the take at once and
                                                    // sends it for scoring against the selected word's
                                                    // text; resetRecording then clears the recorder so
                                                    // the next tap starts a new take.
                                                    mRecorder.stop();
                                                    audio_path = mRecorder.getOutputPath();
                                                    play(audio_path);
                                                    File file = new File(audio_path);
                                                    stt(file,kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getText());
                                                    resetRecording();
                                                }
                                            }
                                        });
                                    } else if (mRecorder.isRecording()) {
                                        textView.setText("Stop");
                                        textView.setVisibility(View.GONE);
                                        mRecordingTime.setVisibility(View.GONE);
                                        record_ib.setImageResource(R.mipmap.role_record0);
                                        mAudioTimeLabelUpdater.cancel();
                                        mRecorder.stop();
                                        audio_path = mRecorder.getOutputPath();
                                        play(audio_path);
                                        File file = new File(audio_path);
                                        stt(file,kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getText());
                                        resetRecording();
                                    }
                                }else{
                                    ToastUtil.show("请选择要发音评测的句子！");
                                }
                            } else {
                                Toast.makeText(KewenList2Activity.this, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },Manifest.permission.RECORD_AUDIO);
            }
        });

        // Toggles replay of the last take: a playing take pauses, a paused one resumes, and at
        // position 0 the take is loaded again through play().
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // The back area closes the activity, and onDestroy then stops audio and any recording.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public Handler KewenTextHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 39:
                        // Code 39 carries the sentence list in obj. A null or empty list leaves
                        // the buttons and list untouched.
                        kewenTexts = (ArrayList<KewenData.Sentence>) msg.obj;
                        if (kewenTexts != null && kewenTexts.size() > 0) {
                            // Puts each sentence's audio into the files directory, using the same
                            // path the players check later; existing files are skipped.
                            for(int i=0;i<kewenTexts.size();i++){
                                File file=new File(getApplicationContext().getFilesDir() + "/" + kewenTexts.get(i).getAudioName());
                                if(!file.exists()){
                                    if(kewenTexts.get(i).getSource()!=null){
                                        kewenTexts.get(i).getSource().download();
                                    }else{
                                        downloadFile("http://media.example/upload/diandu/mp3/" + kewenTexts.get(i).getAudioName(), getApplicationContext().getFilesDir() + "/" + kewenTexts.get(i).getAudioName());
                                    }
                                }
                            }
                            // The first sentence and its first word become current, which lets the
                            // playback, recording and progress code run.
                            now_playing_p_index = 0;
                            now_playing_index = 0;

                            // The list shows only the words of the current sentence.
                            adapter = new WordListAdapter(KewenList2Activity.this,kewenTexts.get(now_playing_p_index).getWords());

                            listview.setAdapter(adapter);
                            // Playback starts on its own from the first word; if its file is not
                            // on disk yet, the player streams it from the server or waits on the
                            // source's download.
                            File file=new File(getApplicationContext().getFilesDir() + "/" + kewenTexts.get(now_playing_p_index).getAudioName());
                            if(file.exists()){
                                player.load(file.getPath());
                            }else {
                                if(kewenTexts.get(now_playing_p_index).getSource()!=null){
                                    kewenTexts.get(now_playing_p_index).getSource().download();
                                }else{
                                    player.load("http://media.example/upload/diandu/mp3/"+kewenTexts.get(now_playing_p_index).getAudioName());
                                }
                            }
                            player.mediaPlayer.seekTo(new Double(kewenTexts.get(now_playing_p_index).getWords().get(now_playing_index).getStart()*1000).intValue());

                            if(!player.mediaPlayer.isPlaying()){
                                player.mediaPlayer.start();
                                playButton.setText("暂停播放");
                            }
                            adapter.notifyDataSetChanged();
                            // The playback buttons appear only once a text exists; note_back
                            // checks the same condition.
                            bt_rl.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Code -39 means the content is not ready, so the playback buttons stay
                    // hidden.
                    case -39:
                        ToastUtil.show("内容整理中");
                        bt_rl.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            }
        };
    };

    public Handler KewenNoteHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // A non-empty note list replaces the word list and playback buttons with the
                    // notes list and its header; an empty or null list leaves the screen as it is.
                    case 42:
                        ArrayList<NoteItem> notes = (ArrayList<NoteItem>) msg.obj;
                        if (notes != null && notes.size() > 0) {
                            NoteListAdapter noteListAdapter = new NoteListAdapter(KewenList2Activity.this,notes);
                            listview2.setAdapter(noteListAdapter);
                            listview.setVisibility(View.GONE);
                            listview2.setVisibility(View.VISIBLE);
                            listview2.setSelection(0);
                            bt_rl.setVisibility(View.GONE);
                            note_rl.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Code -42 only shows a toast and keeps the current view.
                    case -42:
                        ToastUtil.show("暂无数据！");
                        break;

                    default:
                        break;
                }
            }
        };
    };

    /**
     * Canonical paths resolve .. and symbolic links before the prefix test, so filesDir/../x.mp3
     * fails. The added separator keeps out the files directory itself and sibling folders that
     * merely share its name as a prefix; an IOException counts as outside.
     */
    private boolean isInFilesDir(File file) {
        try {
            String base = getApplicationContext().getFilesDir().getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves url to filePath in the background with a wait dialog, refusing any target outside the
     * files directory.
     */
    private void downloadFile(String url, String filePath) {
        if (!isInFilesDir(new File(filePath))) {
            Log.e("TAG", "invalid save path==" + filePath);
            return;
        }
        dialog=showWaitDialog("数据加载中...",false, null);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(filePath);
        Log.e("setSaveFilePath", "onSuccess==" + filePath);
        params.setCancelFast(true);
        // 设置是否自动根据头信息命名文件
        params.setAutoRename(false);
        params.setAutoResume(true);
        params.setExecutor(DOWNLOADS); // one executor for every download, two at a time
        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // Success, error and cancel each dismiss the wait dialog, so it closes whichever
                // way the download ends.
                dialog.dismiss();
                Log.e("TAG", "onSuccess==" + result.toString());
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                Log.e("TAG", "onError==" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onWaiting() {
            }
            @Override
            public void onStarted() {
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }

    /**
     * Releases the previous take's player, prepares synchronously and starts at once. Any failure
     * is only printed, which leaves mPlayer as a fresh player that never started.
     */
    private void play(String path) {
        if (mPlayer != null) mPlayer.release();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            // The prepared listener shows the replay button with its playing icon.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_ib.setVisibility(View.VISIBLE);
                    play_ib.setImageResource(R.mipmap.icon_play);
                }
            });
            mPlayer.prepare();
            mPlayer.start();
            // When the take ends, the icon goes back to the replay image and the button stays
            // visible.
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
     * Keeps only the English and Chinese views; the response view passed to the constructor is not
     * stored.
     */
    public class WordViewHolder{
        public TextView englishView;
        public TextView chineseView;

        public WordViewHolder(TextView englishView, TextView responseView, TextView chineseView){
            this.chineseView = chineseView;
            this.englishView = englishView;
        }
    }

    /**
     * Shows a scoring dialog, then sends the take, the expected word text and the amr format
     * through AsyncHttpPost.audioscore; the reply comes to sttHandler.
     */
    public void stt(File audio, String text) {
        dialog=showWaitDialog("评分中...",true, null);
        RequestParams params = new RequestParams();
        params.setMultipart(true);
        params.setUri("http://service.example/index.php/api/stt");
        params.addBodyParameter("audio", audio);
        params.addBodyParameter("text", text);
        params.addBodyParameter("format", "amr");
        AsyncHttpPost.getInstance(this.sttHandler).audioscore(audio, text, "amr");
    }

    public Handler sttHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every reply closes the scoring dialog first, whatever its code.
            dialog.dismiss();
            switch (msg.what) {

                case 48:
                    ScoreResult result = (ScoreResult) msg.obj;
                    // The score is floored before banding, so 79.9 becomes 79 and falls in the
                    // middle band: 80 and up shows iv_s4, iv_s5 and iv_s6, 60 to 79 shows iv_s4,
                    // iv_s5 and iv_s1, and anything lower shows iv_s4, iv_s1 and iv_s2.
                    int score = (int) Math.floor(result.getScore());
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
                // A failed scoring shows the same three icons as the lowest band.
                case -48:
                    iv_s4.setVisibility(View.VISIBLE);
                    iv_s1.setVisibility(View.VISIBLE);
                    iv_s2.setVisibility(View.VISIBLE);
                    score_ll.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Parsed from AppPrefs in onCreate and read only for the book-name check.
     */
    private Book book;
    private String unit_name;
    /**
     * File name of the current take, given to the recorder together with the kewen_stt directory.
     */
    private String record_path;

    /**
     * Non-null while a countdown runs; resetRecording cancels it and sets it back to null.
     */
    private TickTimer mAudioTimeLabelUpdater;

    public class NoteViewHolder{
        public TextView sentenceView;
        public TextView noteView;

        public NoteViewHolder(TextView sentenceView, TextView noteView){
            this.sentenceView = sentenceView;
            this.noteView = noteView;
        }
    }

    /**
     * Binds NoteItem rows for the notes list that KewenNoteHandler shows, reusing row views
     * through NoteViewHolder.
     */
    public class NoteListAdapter extends BaseListAdapter{


        public NoteListAdapter(Context context, ArrayList<NoteItem> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NoteViewHolder holder;

            if(convertView==null){
                convertView = inflater.inflate(R.layout.note_list_item, null);

                TextView sentenceView = (TextView) convertView.findViewById(R.id.tv);
                TextView noteView = (TextView) convertView.findViewById(R.id.tv2);

                holder = new NoteViewHolder(sentenceView, noteView);
                convertView.setTag(holder);
            }else{
                holder = (NoteViewHolder) convertView.getTag();
            }

            NoteItem note = (NoteItem) items.get(position);
            // sentenceView shows the note's title and noteView shows its formatted text.
            holder.sentenceView.setText(note.getTitle());
            // The note body is treated as HTML markup, so its formatting shows in the row.
            holder.noteView.setText(HtmlUtil.fromHtml(note.getData()));
            return convertView;
        }
    }



    /**
     * Cancels the countdown and stops the recorder when they exist, then shows 00:00 and the idle
     * record icon. Null checks let it run when no take exists, which is why it is used before a
     * new take, after scoring, on leaving read-along and in onDestroy.
     */
    private void resetRecording() {
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.cancel();
            mAudioTimeLabelUpdater = null;
        }
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        mRecordingTime.setText("00:00");
        record_ib.setImageResource(R.mipmap.role_record0);
    }
}
