/*
 * Click handler that starts or stops recording the user reading the currently selected lesson
 * sentence, after asking for the RECORD_AUDIO permission with request code 1. When a recording is
 * already running, a click stops it; otherwise the click pauses any playback, clears the score
 * stars, and starts the activity's Recorder on a base path built from the sentence id. A
 * one-second TickTimer counts down a time limit based on sentence length and stops the recorder
 * when the count reaches zero. When the recorder reports that it has finished, the raw PCM output
 * is converted to WAV and, on the UI thread, the WAV is stored as the last recording and scored if
 * the sentence allows it. All shared state lives on the activity: the recorder, the countdown
 * timer, the remaining seconds and the current record id.
 */
package com.brineria.xgnyydc.kewen;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.Recorder;
import com.brineria.xgnyydc.word.TickTimer;

import java.io.File;

import res.IconRes;

import toast.ToastUtil;

class RecordClickListener implements View.OnClickListener {
    /**
     * Supplies every view, player and counter this listener reads or changes; the listener keeps
     * no state of its own.
     */
    private final KewenList4Activity activity;

    RecordClickListener(KewenList4Activity activity) {
        this.activity = activity;
    }
    public void onClick(View view) {
        // 检查是否已有录音权限
        activity.requestPermission(1,new BaseActivity.PermissionCallback(){
            @Override
            public void onPermissionResult(int requestCode,int[] grantResults){
                // Only request code 1 is handled, which matches the code passed to
                // requestPermission above.
                if( requestCode==1 ) {
                    // An empty grantResults array is treated the same as a denial.
                    if( grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                        // An index of -1 means no sentence is selected, so the click leads to the
                        // toast at the end instead of recording.
                        if (activity.getCurrentGroupIndex() > -1 && activity.getCurrentChildIndex() > -1) {

                            if (activity.getMediaPlayer().isPlaying()) {
                                activity.getMediaPlayer().pause();
                                activity.getPlayButton().setText("开始播放");
                                activity.setPlaying(false);
                            }

                            // 录音时暂停 录音播放
                            if (activity.getRecordingPlayer() != null && activity.getRecordingPlayer().isPlaying()) {
                                activity.getRecordingPlayer().pause();
                                activity.getPlayRecordButton().setImageResource(IconRes.play);
                            }

                            // Fetched before the branch and made final so both recorder callbacks
                            // can use it; the cast relies on the child list holding SentenceItem
                            // objects.
                            final KewenData.UnitGroup.SentenceItem sentence = (KewenData.UnitGroup.SentenceItem) activity.getCurrentSentenceList().get(activity.getCurrentChildIndex());
                            // A click during an active recording acts as stop: the countdown is
                            // hidden and cancelled before the recorder is stopped, so it cannot
                            // fire a second stop.
                            if (activity.getRecorder() != null && activity.getRecorder().getStatus() == Recorder.RecorderStatus.STATUS_START) {
                                activity.statusView().setText("Stop");
                                activity.statusView().setVisibility(View.GONE);
                                activity.countdownView().setVisibility(View.GONE);
                                activity.getCountdownTimer().cancel();
                                activity.getRecorder().stop();
                            } else {
                                // Start branch: any old score display is hidden so that stars from
                                // a previous attempt are not shown for the new one.
                                activity.showSentenceView();
                                activity.getPlayRecordButton().setVisibility(View.VISIBLE);
                                activity.statusView().setVisibility(View.VISIBLE);
                                activity.statusView().setText("Recording");
                                activity.countdownView().setVisibility(View.VISIBLE);
                                activity.getFullStar1().setVisibility(View.GONE);
                                activity.getScoreLayout().setVisibility(View.GONE);
                                activity.getFullStar2().setVisibility(View.GONE);
                                activity.getEmptyStar2().setVisibility(View.GONE);
                                activity.getFullStar3().setVisibility(View.GONE);
                                activity.getEmptyStar1().setVisibility(View.GONE);
                                activity.getEmptyStar3().setVisibility(View.GONE);

                                // The time limit grows with sentence length; for example, a
                                // 23-character sentence gives 23/5+1 = 5 seconds, and an empty
                                // sentence still gets 1.
                                activity.setRemainingSeconds(sentence.getSentence().length() / 5 + 1);
                                activity.setCurrentRecordId(Recorder.generateId());
                                // The name depends only on the sentence id, so each recording of
                                // the same sentence uses the same base path.
                                String recordName = "textrecord_" + sentence.getId();
                                String filedir = MyApplication.getInstance().getFilesDir().getAbsolutePath() +"/kewen_stt/";
                                File dir = new File(filedir);
                                if (!dir.exists()) dir.mkdirs();
                                // A base path with no extension; the PCM and WAV file names are
                                // derived from it in the callback.
                                final String tmpPath = dir.getAbsolutePath()
                                        + "/" + recordName;

                                activity.getRecorder().start(activity, tmpPath, new Recorder.RecorderCallback() {
                                    @Override
                                    public void onRecordFinished() {
                                        // The callback can arrive after the activity is no longer
                                        // valid, in which case no conversion or UI work is done.
                                        if (!ActivityUtil.isActivityValid(activity)) {
                                            return;
                                        }
                                        // The raw PCM output is read from the base path plus
                                        // "_out.pcm", and the WAV is written beside it with a
                                        // ".wav" extension.
                                        final String rawPcmPath = tmpPath + "_out.pcm";
                                        final String savePath = tmpPath + ".wav";

                                        ActivityUtil.convertToWav(rawPcmPath, savePath, true);
                                        // View changes are posted through runOnUiThread rather
                                        // than made directly from this callback.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                File file = new File(savePath);
                                                // If the WAV file is missing, no path is stored and
                                                // no score is requested, but the sentence view is
                                                // still shown.
                                                if (file.exists()) {
                                                    activity.setLastRecordPath( savePath );
                                                    //评分
                                                    if (sentence.isScorable()) {
                                                        activity.scoreRecording(file, sentence.getSentence());
                                                    } else {
                                                        activity.statusView().setVisibility(View.VISIBLE);
                                                        activity.statusView().setText("本句不评分。");
                                                    }
                                                }
                                                activity.showSentenceView();
                                            }
                                        });

                                    }
                                });
                                activity.getRecorder().setListener(null);
                                activity.getRecordIcon().setImageResource(IconRes.record);

                                // Ticks once every 1000 ms and reads remainingSeconds from the
                                // activity, which was set above.
                                activity.setCountdownTimer(new TickTimer(1000, new TickTimer.TickListener() {
                                    @Override
                                    public void onTick() {
                                        if (ActivityUtil.isActivityValid(activity)) {
                                            // The value shown is the one read before the
                                            // decrement. Starting from 5, ticks read 5, 4, 3, 2,
                                            // 1, 0, and recording stops on the sixth tick.
                                            int remainingSeconds = activity.getRemainingSeconds();
                                            // Formats the value as mm:ss; for example, 75 seconds
                                            // shows as 01:15.
                                            int min = remainingSeconds / 60;
                                            int sec = remainingSeconds % 60;
                                            String minString = min < 10 ? "0" + min : ("" + min);
                                            String secString = sec < 10 ? "0" + sec : ("" + sec);
                                            activity.countdownView().setText(minString + ":" + secString);

                                            // The stored value is decremented, but the zero check
                                            // below uses the value read before the decrement.
                                            activity.setRemainingSeconds(activity.getRemainingSeconds() - 1);
                                            if (remainingSeconds == 0) {
                                                if (activity.getRecorder() != null) {
                                                    try {
                                                        // Stops only if the recorder is still recording, so
                                                        // a stop already done by a click is not repeated; an
                                                        // IllegalStateException from the recorder is logged
                                                        // and ignored.
                                                        if (activity.getRecorder().getStatus() == Recorder.RecorderStatus.STATUS_START) {
                                                            activity.statusView().setText("Stop");
                                                            activity.statusView().setVisibility(View.GONE);
                                                            activity.countdownView().setVisibility(View.GONE);
                                                            activity.getCountdownTimer().cancel();
                                                            activity.getRecorder().stop();
                                                        }
                                                    } catch (IllegalStateException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }


                                        }


                                    }
                                }));
                            }

                        }else{
                            // Shown when the permission is granted but no sentence is selected.
                            ToastUtil.show("请选择要发音评测的句子！");
                        }
                    }else{
                        // Shown when the permission is denied or the result array is empty.
                        Toast.makeText( activity,"没有录音权限，无法录音。",Toast.LENGTH_SHORT ).show();
                    }
                }
            }
        },Manifest.permission.RECORD_AUDIO);
    }
}
