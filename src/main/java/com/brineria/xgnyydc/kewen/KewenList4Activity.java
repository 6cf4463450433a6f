/*
 * Shows a textbook lesson as an expandable list of sections and sentences, plays the lesson audio
 * sentence by sentence, and offers a read-along panel that plays back a saved recording and shows
 * a star score. onCreate requests the sentence rows, and sentenceListHandler parses them into
 * UnitGroup, SentenceItem and WordItem objects held in unitList, which KewenExpandableAdapter
 * displays. Playback state is shared through currentGroupIndex, currentChildIndex,
 * currentSentenceList, isPlaying and lastAudioName. playCurrentSentence loads or seeks
 * mediaPlayer, while PlaybackProgressPoller, reposted on handler, and the player's completion
 * listener stop or advance at each sentence's end time. flatItems maps flat list positions to
 * bound row holders so the highlight can move without rebinding, and scoreHandler turns a score
 * into visible star views.
 */
package com.brineria.xgnyydc.kewen;

import ui.ActivityNavigator;

import binding.ActivityKewenList4Binding;

import adapter.BaseListAdapter;
import toast.ToastUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.util.Recorder;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.word.TickTimer;
import com.brineria.xgnyydc.view.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import lib.base.core.audio.ScoreResult;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import res.ButtonDrawableRes;
import res.HtmlUtil;
import res.IconRes;
import res.LayoutRes;
import res.ResId;

public class KewenList4Activity extends BaseActivity {
	public ActivityKewenList4Binding layoutBinding;
	public ExpandableListView groupListView;
	public TextView titleText, statusText, sentenceText, timeText;
	public Button playButton, translateButton, readAlongButton, backToListButton, modeButton;
	public ImageView recordIcon, playRecordButton, fullStar2, fullStar3, emptyStar2, emptyStar3, fullStar1, emptyStar1;
	public LinearLayout sentenceLayout, buttonBar, scoreLayout, backLayout;
	public String bookId, unitId, unitName;
	/**
	 * Raw list whose elements are KewenData.UnitGroup, replaced by a new list on each successful
	 * parse; the adapter is constructed with the list reference current at that time.
	 */
	public ArrayList unitList;
	/**
	 * -1 in either index means no sentence is selected yet; playCurrentSentence turns that into
	 * group 0, child 0.
	 */
	public int currentGroupIndex = -1;
	public int currentChildIndex = -1;
	/**
	 * Sentences of unitList at currentGroupIndex. Every path that changes the group index also
	 * reassigns this list, and the two must change together because the child index is resolved
	 * against this list.
	 */
	public List currentSentenceList;
	public KewenExpandableAdapter adapter;
	public int remainingSeconds;
	/**
	 * The translation starts visible, and reading mode stays off until a parse succeeds.
	 */
	public boolean isTranslationShown = true, isReadingMode = false;
	/**
	 * mediaPlayer plays the lesson audio, is created in onCreate and released in onDestroy;
	 * recordingPlayer plays a saved recording and is replaced on each playAudioFile call.
	 */
	public MediaPlayer mediaPlayer, recordingPlayer;
	public String recordingPath; // 录音播放器载入的文件
	/**
	 * Playback flag kept by this class and distinct from MediaPlayer.isPlaying(); the completion
	 * listener and the poller check it before moving on to another sentence.
	 */
	public boolean isPlaying = false;
	/**
	 * Pause in milliseconds that the completion listener waits before starting the next sentence.
	 */
	public final long delayMillis = 1000;
	/**
	 * Main-looper handler created in onCreate; it runs PlaybackProgressPoller.
	 */
	public Handler handler;
	/**
	 * At most one poller is posted; playCurrentSentence creates it lazily and onDestroy removes
	 * its callbacks and clears it.
	 */
	public PlaybackProgressPoller poller;
	/**
	 * Compared with the next sentence's audio name to decide between seeking in the loaded file
	 * and loading a new one.
	 */
	public String lastAudioName = ""; // 上次播放的音频名
	public Recorder recorder;
	/**
	 * Read from AppPrefs in onCreate; any stored value other than "0" enables it. It decides
	 * whether playback continues into the next section after a section's last sentence.
	 */
	public boolean isAutoPlayEnabled = true;
	/**
	 * Keys are flat list positions and values are ChildViewHolder objects, filled in getChildView.
	 */
	public SparseArray flatItems = new SparseArray<>();
	/**
	 * Countdown timer handed in through setCountdownTimer; releasePlayers cancels it and drops it.
	 */
	public TickTimer tickTimer;
	/**
	 * Returns null when no holder is stored at the computed flat position, so callers must
	 * null-check. Flat positions count group header rows: with only group 0 expanded and 3
	 * children, header 0 is at 0, children 0..2 at 1..3, and child (0, 2) maps to flat position 3.
	 */
	public KewenExpandableAdapter.ChildViewHolder getChildViewHolder(int groupPosition, int childPosition) {
		// 计算包装位置
		long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
		// 转换为扁平化位置
		int flatPosition = groupListView.getFlatListPosition(packedPosition);
		// 从 SparseArray 中获取 ViewHolder
		return (KewenExpandableAdapter.ChildViewHolder) flatItems.get(flatPosition);
	}

	private TextView getSentenceText() {
		return sentenceText;
	}

	MediaPlayer getRecordingPlayer() {
		return recordingPlayer;
	}

	ImageView getPlayRecordButton() {
		return playRecordButton;
	}

	private LinearLayout getSentenceLayout() {
		return sentenceLayout;
	}

	/**
	 * recordingPath remembers the file so the play-record button can resume this same player
	 * rather than build a new one. Any exception from setDataSource or prepare is only printed,
	 * and the button image is then left as it was.
	 */
	public final void playAudioFile(String audioPathOutput) {
		// A new player is created on every call, and the previous one is released. prepare blocks
		// until the file is ready, so start can follow directly.
		if (recordingPlayer != null) recordingPlayer.release();
		recordingPlayer = new MediaPlayer();
		recordingPath = audioPathOutput;
		try {
			recordingPlayer.setDataSource(audioPathOutput);
			recordingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					getPlayRecordButton().setVisibility(View.VISIBLE);
					getPlayRecordButton().setImageResource(IconRes.playingIcon);
				}
			});
			recordingPlayer.prepare();
			recordingPlayer.start(); // 播放音频
			recordingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The completion callback may arrive after the activity has gone; views are
					// then left untouched.
					if (!ActivityUtil.isActivityValid(KewenList4Activity.this)) {
						return;
					}
					getPlayRecordButton().setVisibility(View.VISIBLE);
					getPlayRecordButton().setImageResource(IconRes.stoppedIcon);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private LinearLayout getButtonBar() {
		return buttonBar;
	}

	private Dialog getLoadingDialog() {
		return loadingDialog;
	}

	private boolean isPlaying() {
		return isPlaying;
	}

	void setPlaying(boolean playing) {
		isPlaying = playing;
	}

	/**
	 * Every sentence playback started from a list click, the completion listener or the poller
	 * goes through this wrapper to playCurrentSentence.
	 */
	private void playPlayer(MediaPlayer mediaPlayer) {
		playCurrentSentence(mediaPlayer);
	}

	private Button getTranslateButton() {
		return translateButton;
	}

	private Button getModeButton() {
		return modeButton;
	}

	int getCurrentChildIndex() {
		return currentChildIndex;
	}

	List getCurrentSentenceList() {
		return currentSentenceList;
	}

	private void setCurrentSentences(List dataList) {
		this.currentSentenceList = dataList;
	}

	Button getPlayButton() {
		return playButton;
	}

	private String getUnitId() {
		return unitId;
	}

	private ExpandableListView getGroupListView() {
		return groupListView;
	}

	private void setUnitList(ArrayList arrayList) {
		this.unitList = arrayList;
	}

	private String getUnitName() {
		return unitName;
	}

	private String getBookId() {
		return bookId;
	}

	MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	private KewenExpandableAdapter getAdapter() {
		return adapter;
	}

	private void setAdapter(KewenExpandableAdapter adapter) {
		this.adapter=adapter;
	}

	private boolean isReadingMode() {
		return isReadingMode;
	}

	int getCurrentGroupIndex() {
		return currentGroupIndex;
	}

	private void setGroupIndex(int currentGroupIndex) {
		this.currentGroupIndex=currentGroupIndex;
	}

	private ArrayList getUnitList() {
		return unitList;
	}

	private void setReadingMode(boolean isPlayGame) {
		this.isReadingMode=isPlayGame;
	}

	private void setChildIndex(int i) {
		this.currentChildIndex=i;
	}

	private boolean isAutoPlayEnabled() {
		return isAutoPlayEnabled;
	}

	private boolean isTranslationShown() {
		return isTranslationShown;
	}

	private void setTranslationShown(boolean shown) {
		this.isTranslationShown = shown;
	}

	LinearLayout getScoreLayout() {
		return scoreLayout;
	}

	private SparseArray getFlatItems() {
		return flatItems;
	}

	private void playAudio(String audioPathOutput) {
		playAudioFile(audioPathOutput);
	}

	private PlaybackProgressPoller getPoller() {
		return poller;
	}
	private void setPoller(PlaybackProgressPoller poller) {
		this.poller = poller;
	}

	private Handler getHandler() {
		return handler;
	}
	ImageView getEmptyStar2() {
		return emptyStar2;
	}

	ImageView getEmptyStar3() {
		return emptyStar3;
	}

	ImageView getFullStar2() {
		return fullStar2;
	}

	ImageView getFullStar3() {
		return fullStar3;
	}
	
	ImageView getFullStar1() {
		return fullStar1;
	}

	ImageView getEmptyStar1() {
		return emptyStar1;
	}

	// Members the record button's listener (RecordClickListener) uses.
	public String currentRecordId, lastRecordPath;

	/** Created on first use, and again after releasePlayers has dropped it. */
	Recorder getRecorder() {
		if (recorder == null) {
			recorder = new Recorder();
		}
		return recorder;
	}

	TextView statusView() {
		return statusText;
	}

	TextView countdownView() {
		return timeText;
	}

	ImageView getRecordIcon() {
		return recordIcon;
	}

	TickTimer getCountdownTimer() {
		return tickTimer;
	}

	void setCountdownTimer(TickTimer timer) {
		tickTimer = timer;
	}

	int getRemainingSeconds() {
		return remainingSeconds;
	}

	void setRemainingSeconds(int seconds) {
		remainingSeconds = seconds;
	}

	void setCurrentRecordId(String id) {
		currentRecordId = id;
	}

	void setLastRecordPath(String path) {
		lastRecordPath = path;
	}

	/** Shows the read-along panel with the record button in its idle look. */
	void showSentenceView() {
		getSentenceLayout().setVisibility(View.VISIBLE);
		getRecordIcon().setImageResource(IconRes.recordIcon);
	}

	/**
	 * Receives the sentence-list response on the main looper. A what of 134 carries a JSONArray of
	 * rows; any other what shows an error toast and hides the button bar. A null array on 134 only
	 * shows a toast and leaves the current list and adapter untouched.
	 */
	private  Handler sentenceListHandler=new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.what == 134) {
					// 解析课文句子数据
					JSONArray dataJsonArray=(JSONArray)msg.obj;
					if (dataJsonArray==null) {
						ToastUtil.show("数据整理中....");
						return;
					}
					KewenData kewenData=new KewenData();
					// bookId and unitId must be numeric strings here; Integer.parseInt throws on
					// null or non-numeric text.
					kewenData.setBookId(Integer.parseInt(getBookId()));
					kewenData.setUnitId(Integer.parseInt(getUnitId()));
					kewenData.setUnitName(getUnitName());
					// A fresh list replaces the previous one, and the KewenData instance shares
					// that same list as its groups.
					setUnitList(new ArrayList<KewenData.UnitGroup>());
					kewenData.setGroups(getUnitList());
					// previousSentence carries the prior row's text across unit boundaries;
					// consecutive rows with equal text count as the same sentence. For rows with
					// texts A, A, B, the second row gets sentenceChanged false, the first row gets
					// nextSentenceChanged false and the second row gets nextSentenceChanged true.
					String previousSentence = "";
					int currentUnitNumber = -1;
					KewenData.UnitGroup currentUnit = null;
					KewenData.UnitGroup.SentenceItem previousSentenceItem = null; // 上一个句子项
					// Each element must itself be a JSONArray of positional columns: 0 id, 1 unit
					// number, 2 section title, 3 text, 4 audio URL, 5 audio name, 6 translation, 7
					// and 8 start and end seconds, 11 note, 12 word mark, then three headword
					// slots, 65 page group and 66 to 68 tags. Columns read without assignment are
					// skipped.
					for (int i = 0; i < dataJsonArray.length(); i++) {
						JSONArray characterArray = dataJsonArray.optJSONArray(i);
						int sentence_id = characterArray.optInt(0, 0);
						int unit_number = characterArray.optInt(1, 0);
						String parentName = characterArray.optString(2, "");
						String sentence = characterArray.optString(3, "");
						String audio_url = characterArray.optString(4, "");
						String audio_name = characterArray.optString(5, "");
						String translation = characterArray.optString(6, "");
						double start_time = characterArray.optDouble(7, 0);
						double end_time = characterArray.optDouble(8, 0);
						characterArray.optString(9, "");
						characterArray.optString(10, "");
						String note = characterArray.optString(11, "");
						int word_mark = characterArray.optInt(12, 0);
						// The three headword slots use fixed strides: names at 13 to 15, the
						// phonetic-to-summary block at 16, 26 and 36 (stride 10), and the
						// id-to-level block at 47, 53 and 59 (stride 6).
						String headword1 = characterArray.optString(13, "");
						String headword2 = characterArray.optString(14, "");
						String headword3 = characterArray.optString(15, "");
						String phonetic_1 = characterArray.optString(16, "");
						String phonetic_alt_1 = characterArray.optString(17, "");
						characterArray.optString(18, "");
						String explanation_1 = characterArray.optString(19, "");
						String audio_name_1 = characterArray.optString(20, "");
						String exercise_1 = characterArray.optString(21, "");
						String audio_file_1 = characterArray.optString(22, "");
						String sample_1 = characterArray.optString(23, "");
						String summary_1 = characterArray.optString(24, "");
						characterArray.optString(25, "");
						String phonetic_2 = characterArray.optString(26, "");
						String phonetic_alt_2 = characterArray.optString(27, "");
						characterArray.optString(28, "");
						String explanation_2 = characterArray.optString(29, "");
						String audio_name_2 = characterArray.optString(30, "");
						String exercise_2 = characterArray.optString(31, "");
						String audio_file_2 = characterArray.optString(32, "");
						String sample_2 = characterArray.optString(33, "");
						String summary_2 = characterArray.optString(34, "");
						characterArray.optString(35, "");
						String phonetic_3 = characterArray.optString(36, "");
						String phonetic_alt_3 = characterArray.optString(37, "");
						characterArray.optString(38, "");
						String explanation_3 = characterArray.optString(39, "");
						String audio_name_3 = characterArray.optString(40, "");
						String exercise_3 = characterArray.optString(41, "");
						String audio_file_3 = characterArray.optString(42, "");
						String sample_3 = characterArray.optString(43, "");
						String summary_3 = characterArray.optString(44, "");
						characterArray.optString(45, "");
						characterArray.optString(46, "");
						int headword1_id = characterArray.optInt(47, 0);
						String extra_info_1 = characterArray.optString(48, "");
						String extra_note_1 = characterArray.optString(49, "");
						String reference_1 = characterArray.optString(50, "");
						characterArray.optString(51, "");
						int level_1 = characterArray.optInt(52, 0);
						int headword2_id = characterArray.optInt(53, 0);
						String extra_info_2 = characterArray.optString(54, "");
						String extra_note_2 = characterArray.optString(55, "");
						String reference_2 = characterArray.optString(56, "");
						characterArray.optString(57, "");
						int level_2 = characterArray.optInt(58, 0);
						int headword3_id = characterArray.optInt(59, 0);
						String extra_info_3 = characterArray.optString(60, "");
						String extra_note_3 = characterArray.optString(61, "");
						String reference_3 = characterArray.optString(62, "");
						characterArray.optString(63, "");
						int level_3 = characterArray.optInt(64, 0);
						// -1 marks an absent page group; only values of 0 or more set the unit
						// page and the sentence group number.
						int lw_group = characterArray.optInt(65, -1);
						String tag_1 = characterArray.optString(66, "");
						String tag_2 = characterArray.optString(67, "");
						String tag_3 = characterArray.optString(68, "");
						boolean isNewSentence = !sentence.equals(previousSentence); // 判断句子是否与上一条不同
						// 检查单元是否变化（通过单元编号）
						if (currentUnitNumber != unit_number) {
							// A new unit starts whenever the unit number differs from the previous
							// row's. Rows must therefore arrive grouped by unit, since a number
							// that reappears after another unit produces a second group with the
							// same number.
							currentUnit = new KewenData.UnitGroup();
							currentUnit.setNumber(String.valueOf(unit_number));
							if (lw_group >= 0) {
								currentUnit.setPage(String.valueOf(lw_group));
							}
							// A blank title falls back to a section label built from the unit
							// number, and unit 0 is labelled as section 1; for example, unit 3
							// with an empty title becomes "第3节".
							if (TextUtils.isEmpty(parentName.trim())) {
								if (unit_number == 0) {
									currentUnit.setTitle("第1节");
								} else {
									currentUnit.setTitle("第" + unit_number + "节");
								}
							} else {
								currentUnit.setTitle(parentName);
							}
							currentUnit.setSentences(new ArrayList<>()); // 初始化单元的句子列表
							getUnitList().add(currentUnit); // 将新单元添加到 unitList
							// 更新当前单元编号
							currentUnitNumber = unit_number;
						}
						// currentUnit is still null only while leading rows carry unit number -1,
						// which equals the starting value; such rows are dropped.
						if (currentUnit != null) {
							KewenData.UnitGroup.SentenceItem currentBeijingSentence = new KewenData.UnitGroup.SentenceItem();
							currentBeijingSentence.setId(String.valueOf(sentence_id));
							currentBeijingSentence.setSentence(sentence);
							currentBeijingSentence.audioUrl = audio_url;
							currentBeijingSentence.startTime = start_time;
							currentBeijingSentence.endTime = end_time;
							// previousSentenceItem is not reset at a unit boundary, so a unit's
							// last sentence records whether the next unit's first row changes
							// text. The poller reads this flag to decide whether to restart audio
							// on advancing.
							if (previousSentenceItem != null) {
								previousSentenceItem.nextSentenceChanged = isNewSentence; // 记录上一项之后是否换了句子
							}
							currentBeijingSentence.sentenceChanged = isNewSentence; // 设置当前句子的标志位
							currentBeijingSentence.setAudioName(audio_name);
							currentBeijingSentence.setTranslation(translation);
							currentBeijingSentence.setWordMarked(word_mark > 0);
							if (lw_group >= 0) {
								currentBeijingSentence.setGroupNumber(String.valueOf(lw_group));
							}
							currentBeijingSentence.setNote(note);
							ArrayList<KewenData.UnitGroup.SentenceItem.WordItem> words = new ArrayList<>();
							// A headword slot becomes a WordItem only when its id is positive, and
							// its type "1", "2" or "3" records which slot it came from.
							if (headword1_id > 0) {
								KewenData.UnitGroup.SentenceItem.WordItem beijingSentence = new KewenData.UnitGroup.SentenceItem.WordItem();
								beijingSentence.setId(String.valueOf(headword1_id));
								beijingSentence.setBookId(getBookId());
								beijingSentence.setUnitId(getUnitId());
								beijingSentence.setUnitNumber(String.valueOf(unit_number));
								beijingSentence.setSentenceId(String.valueOf(sentence_id));
								beijingSentence.setType("1");
								beijingSentence.setHeadword(headword1);
								beijingSentence.setPhonetic(phonetic_1);
								beijingSentence.setPhoneticAlt(phonetic_alt_1);
								beijingSentence.setExplanation(explanation_1);
								beijingSentence.audioName = audio_name_1;
								beijingSentence.setAudioFile(audio_file_1);
								beijingSentence.setSampleText(sample_1);
								beijingSentence.setExtraInfo(extra_info_1);
								beijingSentence.setExtraNote(extra_note_1);
								// Summary text has every "##" removed, while in the exercise "##"
								// becomes a non-breaking space.
								beijingSentence.setSummary(summary_1.replace("##", ""));
								beijingSentence.setReference(reference_1);
								// Order matters: the pipes become line breaks, backslashes are
								// removed, runs of breaks are collapsed, and only then are breaks
								// turned into <br>. For example, "a|b||c" becomes
								// "a\r\nb\r\n\r\nc", collapses to "a\r\nb\r\nc" and ends as
								// "a<br>b<br>c". Four breaks in a row become two after the triple
								// pass and one after the double pass.
								String question = exercise_1.replace("|", "\r\n").replace("\\", "").replace("\r\n\r\n\r\n", "\r\n").replace("\r\n\r\n", "\r\n").replace("\r\n", "<br>").replace("##", "&nbsp;")
										// 下划线内容着色
										.replace("<u>", "<u><font color=\"#F96037\">")
										.replace("</u>", "</font></u>");
								beijingSentence.setExerciseHtml(question);
								beijingSentence.setLevel(String.valueOf(level_1));
								beijingSentence.tag = tag_1;
								words.add(beijingSentence);
							}
							if (headword2_id > 0) {
								KewenData.UnitGroup.SentenceItem.WordItem beijingSentence = new KewenData.UnitGroup.SentenceItem.WordItem();
								beijingSentence.setId(String.valueOf(headword2_id));
								beijingSentence.setBookId(getBookId());
								beijingSentence.setUnitId(getUnitId());
								beijingSentence.setUnitNumber(String.valueOf(unit_number));
								beijingSentence.setSentenceId(String.valueOf(sentence_id));
								beijingSentence.setType("2");
								beijingSentence.setHeadword(headword2);
								beijingSentence.setPhonetic(phonetic_2);
								beijingSentence.setPhoneticAlt(phonetic_alt_2);
								beijingSentence.setExplanation(explanation_2);
								beijingSentence.audioName = audio_name_2;
								beijingSentence.setAudioFile(audio_file_2);
								beijingSentence.setSampleText(sample_2);
								beijingSentence.setExtraInfo(extra_info_2);
								beijingSentence.setExtraNote(extra_note_2);
								beijingSentence.setSummary(summary_2.replace("##", ""));
								beijingSentence.setReference(reference_2);
								// Same exercise conversion as the first headword, applied to the
								// second slot's columns.
								String question = exercise_2.replace("|", "\r\n").replace("\\", "").replace("\r\n\r\n\r\n", "\r\n").replace("\r\n\r\n", "\r\n").replace("\r\n", "<br>").replace("##", "&nbsp;")
										// 下划线内容着色
										.replace("<u>", "<u><font color=\"#F96037\">")
										.replace("</u>", "</font></u>");
								beijingSentence.setExerciseHtml(question);
								beijingSentence.setLevel(String.valueOf(level_2));
								beijingSentence.tag = tag_2;
								words.add(beijingSentence);
							}
							if (headword3_id > 0) {
								KewenData.UnitGroup.SentenceItem.WordItem beijingSentence = new KewenData.UnitGroup.SentenceItem.WordItem();
								beijingSentence.setId(String.valueOf(headword3_id));
								beijingSentence.setBookId(getBookId());
								beijingSentence.setUnitId(getUnitId());
								beijingSentence.setUnitNumber(String.valueOf(unit_number));
								beijingSentence.setSentenceId(String.valueOf(sentence_id));
								beijingSentence.setType("3");
								beijingSentence.setHeadword(headword3);
								beijingSentence.setPhonetic(phonetic_3);
								beijingSentence.setPhoneticAlt(phonetic_alt_3);
								beijingSentence.setExplanation(explanation_3);
								beijingSentence.audioName = audio_name_3;
								beijingSentence.setAudioFile(audio_file_3);
								beijingSentence.setSampleText(sample_3);
								beijingSentence.setExtraInfo(extra_info_3);
								beijingSentence.setExtraNote(extra_note_3);
								beijingSentence.setSummary(summary_3.replace("##", ""));
								beijingSentence.setReference(reference_3);
								// Same exercise conversion as the first headword, applied to the
								// third slot's columns.
								String question = exercise_3.replace("|", "\r\n").replace("\\", "").replace("\r\n\r\n\r\n", "\r\n").replace("\r\n\r\n", "\r\n").replace("\r\n", "<br>").replace("##", "&nbsp;")
										// 下划线内容着色
										.replace("<u>", "<u><font color=\"#F96037\">")
										.replace("</u>", "</font></u>");
								beijingSentence.setExerciseHtml(question);
								beijingSentence.setLevel(String.valueOf(level_3));
								beijingSentence.tag = tag_3;
								words.add(beijingSentence);
							}
							currentBeijingSentence.setWords(words);
							// 将句子添加到当前单元
							currentUnit.getSentences().add(currentBeijingSentence);
							// 更新上一个句子
							previousSentenceItem = currentBeijingSentence;
						}
						previousSentence = sentence; // 更新上一个句子内容
					}
					// An empty result leaves the screen as it was. Otherwise reading mode is
					// switched on and the first sentence of the first section is selected; the
					// adapter is created once and only refreshed on later parses.
					if (!getUnitList().isEmpty()) {
						setReadingMode(true);
						getModeButton().setText("阅读模式");
						setGroupIndex(0);
						setCurrentSentences(((KewenData.UnitGroup) getUnitList().get(getCurrentGroupIndex())).getSentences());
						setChildIndex(0);
						if(getAdapter()==null) {
							setAdapter(new KewenExpandableAdapter(KewenList4Activity.this,getUnitList()));
							getGroupListView().setAdapter(getAdapter());
						} else {
							getAdapter().refresh();
						}
						// Returning false keeps the list's default expand and collapse behaviour.
						// Tapping the expanded group that is playing pauses the audio, and
						// expanding another group selects its first sentence.
						getGroupListView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
							@Override
							public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
								if (parent.isGroupExpanded(groupPosition)) {
									if (getMediaPlayer().isPlaying()&&groupPosition==getCurrentGroupIndex()) {
										getMediaPlayer().pause();
										setPlaying(false);
										getPlayButton().setText("开始播放");
									}
								} else {
									// The group index has just been set to groupPosition, so the
									// second test below is true and any lesson audio that is
									// playing gets paused.
									setGroupIndex(groupPosition);
									setCurrentSentences(((KewenData.UnitGroup) getUnitList().get(getCurrentGroupIndex())).getSentences());
									setChildIndex(0);
									if (getMediaPlayer().isPlaying()&&groupPosition==getCurrentGroupIndex()) {
										getMediaPlayer().pause();
										setPlaying(false);
										getPlayButton().setText("开始播放");
									}
									getAdapter().refresh();
								}
								return false;
							}
						});
						// Keeps a single group expanded. With only group g open, headers 0..g take
						// flat positions 0..g and child c of g sits at g+1+c, the layout that the
						// flatItems lookups are based on.
						getGroupListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
							@Override
							public void onGroupExpand(int groupPosition) {
								// 收起其他组，保持自动折叠逻辑
								int groupCount = getGroupListView().getExpandableListAdapter().getGroupCount();
								for (int j = 0; j < groupCount; j++) {
									if (j != groupPosition) {
										getGroupListView().collapseGroup(j);
									}
								}
							}
						});
						// The default indicator is removed because getGroupView draws its own
						// expanded or collapsed arrow.
						getGroupListView().setGroupIndicator(null);
						getButtonBar().setVisibility(View.VISIBLE);
						// Expanding group 0 also collapses every other group through the expand
						// listener.
						if(!getGroupListView().isGroupExpanded(0)) {
							getGroupListView().expandGroup(0);
						}
					}
				} else {
					// Any message code other than 134 is treated as a failed load.
					ToastUtil.show("读取课文数据出错");
					getButtonBar().setVisibility(View.GONE);
				}
			}
		}
	};
	// 课文分组列表的 Adapter
	public class KewenExpandableAdapter extends BaseExpandableListAdapter {
		public final LayoutInflater inflater;
		/**
		 * Each element is cast to KewenData.UnitGroup on every read.
		 */
		public final ArrayList groups;

		public KewenExpandableAdapter(Context context, ArrayList unitList) {
			this.inflater = LayoutInflater.from(context);
			this.groups = unitList;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ((KewenData.UnitGroup) groups.get(groupPosition)).getSentences().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((KewenData.UnitGroup) groups.get(groupPosition)).getSentences().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are just their positions.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true; // 启用稳定ID
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Rebinding reapplies the highlight, translation visibility, note and word list from the
		 * activity's current fields.
		 */
		public void refresh() {
			notifyDataSetChanged();
		}

		/**
		 * Cached in the group row's tag so recycled rows skip the findViewById calls.
		 */
		public class GroupViewHolder {
			public TextView titleView,pageView;
			public ImageView arrowIcon;
		}

		/**
		 * Cached in the child row's tag and also stored in flatItems by flat position.
		 */
		public class ChildViewHolder {
			public LinearLayout itemContainer,noteLayout;
			public TextView sentenceView, translationView, indexView,noteView;
			public ListViewForScrollView wordList;
		}
		/**
		 * The page label is always visible but holds empty text when the group has no page; with a
		 * page, the label reads "page N" and the title has its page suffix removed.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = inflater.inflate(LayoutRes.kewenGroupItem, parent, false);
				holder.titleView = (TextView) convertView.findViewById(ResId.groupTitle);
				holder.pageView = (TextView) convertView.findViewById(ResId.pageText);
				holder.arrowIcon = (ImageView) convertView.findViewById(ResId.arrowIcon);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// 在if外部更新arrowIcon的状态
			if (isExpanded) {
				holder.arrowIcon.setImageResource(ButtonDrawableRes.arrowExpanded);
			} else {
				holder.arrowIcon.setImageResource(ButtonDrawableRes.arrowCollapsed);
			}
			holder.pageView.setVisibility(View.VISIBLE);
			if (((KewenData.UnitGroup) groups.get(groupPosition)).getPage() != null) {
				String rawTitle = ((KewenData.UnitGroup) groups.get(groupPosition)).getTitle();
				// Strips a page suffix such as "(第3-4页)" or "(第12页)" from the title, since the
				// page is shown in its own label.
				String cleanedTitle = rawTitle.replaceAll("\\(第\\d*-?\\d*页\\)", "");
				// 设置 holder.titleView 的文本
				holder.titleView.setText(cleanedTitle);
				holder.pageView.setText("page " + ((KewenData.UnitGroup) groups.get(groupPosition)).getPage());
			} else {
				holder.pageView.setText("");
				holder.titleView.setText(((KewenData.UnitGroup) groups.get(groupPosition)).getTitle());
			}
			return convertView;
		}

		/**
		 * Binds one sentence row. The click listener is rebuilt on every bind and captures this
		 * row's group and child positions.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = inflater.inflate(LayoutRes.kewenChildItem, parent, false);
				holder.itemContainer = (LinearLayout) convertView.findViewById(ResId.itemContainer);
				holder.sentenceView = (TextView) convertView.findViewById(ResId.sentenceText);
				holder.indexView = (TextView) convertView.findViewById(ResId.subText);
				holder.translationView = (TextView) convertView.findViewById(ResId.translationText);
				holder.noteView = (TextView) convertView.findViewById(ResId.remarkText);
				holder.noteLayout = (LinearLayout) convertView.findViewById(ResId.noteLayout);
				holder.wordList = (ListViewForScrollView) convertView.findViewById(ResId.wordList);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			KewenData.UnitGroup.SentenceItem currentData = (KewenData.UnitGroup.SentenceItem) ((KewenData.UnitGroup) groups.get(groupPosition)).getSentences().get(childPosition);
			holder.sentenceView.setText(currentData.getSentence());
			holder.translationView.setText(currentData.getTranslation());
			// Switches group if needed, moves the red highlight from the old row to the tapped one
			// through flatItems, pauses the audio, then plays the tapped sentence.
			holder.itemContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The old indices are captured before they are overwritten, because the old
					// row's holder is looked up by them.
					int oldgroupid=getCurrentGroupIndex();
					int oldchildid=getCurrentChildIndex();
					if(getCurrentGroupIndex()!=groupPosition) {
						setGroupIndex(groupPosition);
						setCurrentSentences(((KewenData.UnitGroup) getUnitList().get(getCurrentGroupIndex())).getSentences());
					}
					setChildIndex(childPosition);
					// 设置旧UI字体颜色为黑色
					ChildViewHolder oldHolder = getChildViewHolder(oldgroupid, oldchildid);
					if (oldHolder != null) {
						oldHolder.sentenceView.setTextColor(Color.BLACK);
					}

					// 设置新UI字体颜色为红色
					ChildViewHolder newHolder = getChildViewHolder(getCurrentGroupIndex(), getCurrentChildIndex());
					if (newHolder != null) {
						newHolder.sentenceView.setTextColor(Color.RED);
					}
					// 停止当前正在播放的音频
					if (getMediaPlayer().isPlaying()) {
						// Pausing first and clearing the flag lets playCurrentSentence seek or
						// reload from a stopped state.
						getMediaPlayer().pause();
						setPlaying(false);
					}
					playPlayer(getMediaPlayer());
				}
			});

			if (isTranslationShown()) {
				holder.translationView.setVisibility(View.VISIBLE);
			} else {
				holder.translationView.setVisibility(View.GONE);
			}
			// 高亮当前播放句子
			if (getCurrentChildIndex() != -1 && getCurrentChildIndex() == childPosition && getCurrentGroupIndex() == groupPosition) {
				// Only the row matching both current indices is red; every other bound row is
				// reset to black, so recycled views lose a stale highlight.
				holder.sentenceView.setTextColor(Color.RED);
			} else {
				holder.sentenceView.setTextColor(Color.BLACK);
			}
			String bigbeizhu = currentData.getNote();
			// The note appears only in reading mode and when it is non-empty, and it is parsed as
			// HTML only when it contains '<'.
			if (isReadingMode() && !TextUtils.isEmpty(bigbeizhu)) {
				if (bigbeizhu.contains("<")) {
					holder.noteView.setText(HtmlUtil.fromHtml(bigbeizhu));
				} else {
					holder.noteView.setText(bigbeizhu);
				}
				holder.noteLayout.setVisibility(View.VISIBLE);
			} else {
				holder.noteLayout.setVisibility(View.GONE);
			}
			// 阅读模式下显示字词数据
			if (isReadingMode()&&currentData.getWords()!=null) {
				// A new WordItemAdapter is built on each bind from the sentence's word list.
				WordItemAdapter adapter = new WordItemAdapter(KewenList4Activity.this, currentData.getWords());
				holder.wordList.setAdapter(adapter);
				holder.wordList.setVisibility(View.VISIBLE);
			} else {
				holder.wordList.setVisibility(View.GONE);
			}
			// Stored by flat position so playback code can recolor a visible row directly without
			// rebinding the whole list. A recycled holder's entry at its old position is dropped.
			int staleIndex = getFlatItems().indexOfValue(holder);
			// indexOfValue is a linear search by reference and returns at most one entry, which is
			// removed before the holder is stored under its new position.
			if (staleIndex >= 0) getFlatItems().removeAt(staleIndex);
			long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
			int flatPosition = getGroupListView().getFlatListPosition(packedPosition);
			getFlatItems().put(flatPosition, holder);
			return convertView;
		}
	}
	// 字词项的 ViewHolder
	public static class WordItemViewHolder {
		public TextView titleText,pinyinText,translationText,starsText;
		public TextView wordText,usageText,meaningText,exampleText;
		public TextView sourceText,noteText, tagText,markText;
		public TextView levelText;
		public LinearLayout translationLayout,wordLayout;
		public LinearLayout usageLayout,meaningLayout;
		public LinearLayout exampleLayout,sourceLayout;
		public LinearLayout noteLayout, tagLayout;

		/**
		 * Argument order must match the findViewById order in WordItemAdapter.getView. Adjacent
		 * arguments of the same type can be swapped without a compile error.
		 */
		public WordItemViewHolder(TextView titleText,TextView pinyinText,TextView translationText,TextView starsText,
						   LinearLayout translationLayout,LinearLayout wordLayout,LinearLayout usageLayout,
						   LinearLayout meaningLayout,LinearLayout exampleLayout,LinearLayout sourceLayout,
						   LinearLayout noteLayout, LinearLayout tagLayout,TextView wordText,TextView usageText,
						   TextView meaningText, TextView exampleText,TextView sourceText,TextView noteText,
						   TextView tagText,TextView levelText,TextView markText) {
			this.titleText = titleText;
			this.pinyinText = pinyinText;
			this.translationText = translationText;
			this.starsText = starsText;
			this.translationLayout=translationLayout;
			this.wordLayout=wordLayout;
			this.usageLayout=usageLayout;
			this.meaningLayout=meaningLayout;
			this.exampleLayout=exampleLayout;
			this.sourceLayout=sourceLayout;
			this.noteLayout=noteLayout;
			this.tagLayout=tagLayout;
			this.wordText=wordText;
			this.usageText=usageText;
			this.meaningText=meaningText;
			this.exampleText=exampleText;
			this.sourceText=sourceText;
			this.noteText=noteText;
			this.tagText=tagText;
			this.levelText=levelText;
			this.markText=markText;
		}
	}

	/**
	 * Only the countdown timer and the recorder are released and nulled, so getRecorder builds a
	 * fresh recorder next time. Both media players are left as they are, and the countdown text
	 * and record icon return to their idle values.
	 */
	public final void releasePlayers() {
		if(tickTimer!=null) {
			tickTimer.cancel();
			tickTimer = null;
		}
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		timeText.setText("00:00");
		recordIcon.setImageResource(IconRes.recordIcon);
	}

	/**
	 * Either seeks within the already loaded file or resets the player, loads the sentence's file
	 * and prepares it asynchronously. On a new load it installs listeners that start playback at
	 * the sentence start and chain to the next sentence on completion.
	 */
	public final void playCurrentSentence(final MediaPlayer player) {
		try {
			// An unset index selects the first sentence of the first unit, so unitList must be
			// non-empty here.
			if (currentGroupIndex <= -1 || currentChildIndex <= -1) {
				currentGroupIndex=0;
				currentSentenceList = ((KewenData.UnitGroup) unitList.get(0)).getSentences(); // 获取当前组的句子列表
				currentChildIndex=0;
			}
			// The poller is posted once, on the first playback, and then reposts itself; later
			// calls find it set and post nothing.
			if (getPoller() == null) {
				KewenList4Activity.PlaybackProgressPoller poller = new KewenList4Activity.PlaybackProgressPoller();
				setPoller(poller);
				getHandler().postDelayed(poller, 0);
			}
			final KewenData.UnitGroup.SentenceItem currentData = (KewenData.UnitGroup.SentenceItem) currentSentenceList.get(currentChildIndex); // 获取当前组的句子
			if (currentData.getSentence()!=null) {
				getSentenceText().setText(currentData.getSentence());
			}
			String newAudioName = currentData.getAudioName(); // 新音频的名称
			// When the audio file is unchanged, reset and prepare are skipped: the loaded player
			// is seeked to the sentence start and resumed. lastAudioName is set before preparing,
			// so any later call with this name takes this branch, until loading the file fails
			// and clears it.
			if(lastAudioName.equals(newAudioName)) {
				// Seconds become whole milliseconds by truncation; for example, a start of 12.3456
				// s gives 12345 ms.
				int startTime = (int) (currentData.startTime * 1000); // 转换为毫秒
				player.seekTo(startTime);
				player.start();
			} else {
				// The name is recorded before loading, so a failure has to clear it again; the
				// error listener and the IOException handler both do that.
				lastAudioName=newAudioName;
				player.reset();
				// The local cache file is named after the configured book id and the audio name.
				// When that file is missing and both the name and the sentence URL are present,
				// the URL with the file name appended goes through the proxy cache server;
				// otherwise an empty path is set.
				String audioUrl=MyApplication.cacheDir+ MyApplication.appConfig.bookId + "_" + newAudioName; // 本地缓存路径
				File file=new File(audioUrl);
				if(!file.exists()) {
					if (!TextUtils.isEmpty(newAudioName) && !TextUtils.isEmpty(currentData.audioUrl)) {
						audioUrl = MyApplication.getProxyCacheServer().getProxyUrl(currentData.audioUrl + "&filename=" + newAudioName); // 将原URL传递给代理服务器
					} else {
						audioUrl = "";
					}
				}
				player.setDataSource(audioUrl);

				player.prepareAsync(); // 异步准备，避免阻塞主线程
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Clearing the name forces the next call to reload the file. Returning
						// false means the player also calls the completion listener.
						lastAudioName = "";
						return false;
					}
				});
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						int startTime = (int) (currentData.startTime * 1000); // 转换为毫秒
						// Seeking is skipped for starts of 100 ms or less, so such sentences play
						// from the beginning of the file.
						if(startTime>100) {
							mp.seekTo(startTime);
						}
						mp.start(); // 准备完成后开始播放
						isPlaying=true;
						getPlayButton().setText("暂停播放");
					}
				});
				// Fires when the whole file has finished. With the read-along panel open or in
				// reading mode, playback simply stops. Otherwise the next sentence in the section
				// plays after delayMillis; after the last one, autoplay decides between stopping
				// and moving to the next section, wrapping to section 0 after the last section.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (!ActivityUtil.isActivityValid(KewenList4Activity.this)) {
							return;
						}
						// 场景一：跟读面板显示或阅读模式下，播放结束即停止
						if (getSentenceLayout().isShown() || isReadingMode()) {
							// Both stop cases reset the flag and the button label but keep the
							// current indices.
							setPlaying(false);
							getPlayButton().setText("开始播放");
							return;
						}
						// 场景二：自动播放下一句
						if (getCurrentChildIndex() < getCurrentSentenceList().size() -1) {
							// Nothing advances unless the flag says playback is on; it is read
							// again after the delay before moving.
							if (isPlaying()) {
								try {
									Thread.sleep(delayMillis);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(isPlaying()) {
									int oldChildIndex=getCurrentChildIndex();
									setChildIndex(getCurrentChildIndex()+1);
									KewenExpandableAdapter.ChildViewHolder oldHolder = getChildViewHolder(getCurrentGroupIndex(), oldChildIndex);
									if (oldHolder != null) {
										oldHolder.sentenceView.setTextColor(Color.BLACK);
									}

									// 设置新UI字体颜色为红色
									KewenExpandableAdapter.ChildViewHolder newHolder = getChildViewHolder(getCurrentGroupIndex(), getCurrentChildIndex());
									if (newHolder != null) {
										newHolder.sentenceView.setTextColor(Color.RED);
									}
									playPlayer(player);
									// The position passed is the group index plus the child index,
									// so group 2, child 3 gives 5, scrolled to 200 px from the top
									// over 300 ms.
									getGroupListView().smoothScrollToPositionFromTop((getCurrentGroupIndex())
											+ getCurrentChildIndex(), 200, 300);
								}
							}
						} else {
							// Reached only when the child index is past the last sentence, for
							// example in a section with no sentences; playback then stops.
							if (getCurrentChildIndex() != getCurrentSentenceList().size() -1) {
								setPlaying(false);
								getPlayButton().setText("开始播放");
								return;
							}
							if (isPlaying()) {
								try {
									Thread.sleep(delayMillis);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// With autoplay off, the highlight returns to the first sentence
								// of the current section and playback stops.
								if (!isAutoPlayEnabled()) {
									if (isPlaying()) {
										setPlaying(false);
										getPlayButton().setText("开始播放");
										setChildIndex(0);
										getAdapter().refresh();
									}
									return;
								}
								// With autoplay on, the next section is opened and played; after
								// the last section, playback wraps to section 0.
								if (getCurrentGroupIndex() < getUnitList().size() - 1) {
									if (isPlaying()) {
										setGroupIndex(getCurrentGroupIndex() + 1);
										setCurrentSentences(((KewenData.UnitGroup) getUnitList().get(getCurrentGroupIndex())).getSentences());
										setChildIndex(0);
										getGroupListView().expandGroup(getCurrentGroupIndex());
										getAdapter().refresh();
										playPlayer(player);
										getGroupListView().smoothScrollToPositionFromTop((getCurrentGroupIndex())
												+ getCurrentChildIndex(), 200, 300);
									}
								} else {
									if (isPlaying()) {
										setGroupIndex(0);
										setCurrentSentences(((KewenData.UnitGroup) getUnitList().get(getCurrentGroupIndex())).getSentences());
										setChildIndex(0);
										getGroupListView().expandGroup(getCurrentGroupIndex());
										getAdapter().refresh();
										playPlayer(player);
										getGroupListView().smoothScrollToPositionFromTop((getCurrentGroupIndex())
												+ getCurrentChildIndex(), 200, 300);
									}
								}
							}
						}
					}
				});
			}
			// Set on both branches; on a fresh load this happens before preparation completes, and
			// onPrepared sets the same values again.
			getPlayButton().setText("暂停播放");
			isPlaying=true;
		} catch (IOException e) {
			// Only IOException from setDataSource is caught here; the cleared name makes the next
			// call attempt a full reload.
			lastAudioName = "";
			e.printStackTrace();
		}
	}
	// 定时检查播放进度，到句尾时停止或切换到下一句
	public class PlaybackProgressPoller implements Runnable {
		@Override
		public void run() {
			// Returning without reposting ends the polling chain once the activity is no longer
			// valid.
			if (!ActivityUtil.isActivityValid(KewenList4Activity.this)) {
				return;
			}
			// In reading mode or with the read-along panel open, playback only stops at the
			// sentence end, checked every 200 ms. For example, an end of 3.5 s gives 3500 ms, and
			// a position of 3520 ms pauses playback. End times of 100 ms or less count as
			// unmarked, and the audio runs on.
			if (isReadingMode() || getSentenceLayout().isShown()) {
				if(getMediaPlayer().isPlaying()) {
					KewenData.UnitGroup.SentenceItem currentData = (KewenData.UnitGroup.SentenceItem) getCurrentSentenceList().get(getCurrentChildIndex()); // 获取当前组的句子
					int currentPosition = getMediaPlayer().getCurrentPosition(); // 当前播放位置（毫秒）
					int endTime = (int) (currentData.endTime * 1000); // 转换为毫秒
					if (endTime > 100 && currentPosition > endTime) {
						getMediaPlayer().pause(); // 停止播放
						isPlaying=false;
						getPlayButton().setText("开始播放");
					}
				}

				getHandler().postDelayed(this, 200); // 200毫秒后再次检查
				return;
			}
			// In list mode the poller checks every 77 ms and advances at each sentence end rather
			// than stopping, which lets one audio file cover several sentences.
			if(getMediaPlayer().isPlaying()) {
				KewenData.UnitGroup.SentenceItem currentData = (KewenData.UnitGroup.SentenceItem) getCurrentSentenceList().get(getCurrentChildIndex()); // 获取当前组的句子
				int currentPosition = getMediaPlayer().getCurrentPosition(); // 当前播放位置（毫秒）
				int endTime = (int) (currentData.endTime * 1000); // 转换为毫秒
				if (endTime > 100 && currentPosition > endTime) {
					// The last sentence of a section moves on to the next section or wraps to
					// section 0 when autoplay is on, and pauses otherwise.
					if (getCurrentChildIndex() >= getCurrentSentenceList().size() - 1) {
						// 场景一：当前句子列表播放结束后，继续播放下一个组的第一个句子
						if (!isAutoPlayEnabled()) {
							getMediaPlayer().pause(); // 停止播放
							isPlaying = false;
							getPlayButton().setText("开始播放");
						} else {
							// The poller does not recolor rows when the section changes; the
							// adapter refresh reapplies the highlight from the new indices.
							if (getCurrentGroupIndex() < getUnitList().size() - 1) {
								if (isPlaying()) {
									// 滚动到下个节
									setGroupIndex(getCurrentGroupIndex() + 1);
									setCurrentSentences(((KewenData.UnitGroup) getUnitList().get(getCurrentGroupIndex())).getSentences());
									setChildIndex(0);
									getGroupListView().expandGroup(getCurrentGroupIndex());
									getAdapter().refresh();
									// Playback is restarted only when the next row has different
									// text; rows sharing one text keep the audio running and only
									// move the selection.
									if (currentData.nextSentenceChanged) {
										getMediaPlayer().pause();
										playPlayer(getMediaPlayer());
									}
									getGroupListView().smoothScrollToPositionFromTop((getCurrentGroupIndex())
											+ getCurrentChildIndex(), 200, 300);
								}
							} else {
								if (isPlaying()) {
									setGroupIndex(0);
									setCurrentSentences(((KewenData.UnitGroup) getUnitList().get(getCurrentGroupIndex())).getSentences());
									setChildIndex(0);
									getGroupListView().expandGroup(getCurrentGroupIndex());
									getAdapter().refresh();
									// The wrap to section 0 always pauses and restarts playback,
									// whatever the next-sentence flag says.
									getMediaPlayer().pause();
									playPlayer(getMediaPlayer());
									getGroupListView().smoothScrollToPositionFromTop((getCurrentGroupIndex())
											+ getCurrentChildIndex(), 200, 300);
								}
							}
						}
					} else {
						// 场景二：当前句子播放结束后，继续播放下一个句子
						int oldChildIndex = getCurrentChildIndex();
						// The index is advanced before the new row is looked up, and the old index
						// is kept so the previous row can be set back to black.
						setChildIndex(getCurrentChildIndex() + 1);
						// 设置旧UI字体颜色为黑色
						KewenExpandableAdapter.ChildViewHolder oldHolder = getChildViewHolder(getCurrentGroupIndex(), oldChildIndex);
						if (oldHolder != null) {
							oldHolder.sentenceView.setTextColor(Color.BLACK);
						}

						// 设置新UI字体颜色为红色
						KewenExpandableAdapter.ChildViewHolder newHolder = getChildViewHolder(getCurrentGroupIndex(), getCurrentChildIndex());
						if (newHolder != null) {
							newHolder.sentenceView.setTextColor(Color.RED);
						}
						// When the next row continues the same text, the audio keeps running and
						// only the highlight and scroll move; otherwise playCurrentSentence seeks
						// or loads the next sentence.
						if (currentData.nextSentenceChanged && isPlaying()) {
							getMediaPlayer().pause();
							playPlayer(getMediaPlayer());
						}
						getGroupListView().smoothScrollToPositionFromTop((getCurrentGroupIndex())
								+ getCurrentChildIndex(), 200, 300);
					}
				}
			}
			// Reposting keeps the chain alive until onDestroy removes it or the activity becomes
			// invalid.
			getHandler().postDelayed(this, 77); // 77毫秒后再次检查
		}
	}
	// 上传录音进行评分
	public void scoreRecording(File recordingFile, String referenceText) {
		// The dialog is kept in loadingDialog so scoreHandler can dismiss it. The recording is
		// uploaded with the reference text and the format "pcm", and the result is delivered to
		// scoreHandler.
		loadingDialog = showLoadingDialog("评分中...",true,null);
		AsyncHttpPost.getInstance(scoreHandler).audioscore(recordingFile,referenceText, "pcm");
	}
	/**
	 * 评分结果处理
	 */
	private Handler scoreHandler=new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (getLoadingDialog()!=null&&getLoadingDialog().isShowing()) {
				getLoadingDialog().dismiss();
			}
			switch (msg.what) {
			case 48:
				// The score bean is banded by case 129 below, as the one-element array that case reads.
				msg.obj = new JSONArray().put(String.valueOf(((ScoreResult) msg.obj).getScore()));
			case 129:
				JSONArray jsonArray = (JSONArray) msg.obj;
				// A missing value defaults to "-1", which falls in the lowest band; the value must
				// parse as a float.
				String audio_similarity = jsonArray.optString(0,"-1");
				float similarity=Float.parseFloat(audio_similarity);
				// The score is floored before banding: 79.6 gives 79, which shows two full stars
				// and one empty star, 80 shows three full stars, and 59.9 gives 59, which shows
				// one full and two empty stars.
				int score = (int) Math.floor(similarity);
				// 根据分数控制显示/隐藏组件
				if (score >= 80) {
					getFullStar1().setVisibility(View.VISIBLE);
					getFullStar2().setVisibility(View.VISIBLE);
					getFullStar3().setVisibility(View.VISIBLE);
				} else if (score >= 60 && score < 80) {
					getFullStar1().setVisibility(View.VISIBLE);
					getFullStar2().setVisibility(View.VISIBLE);
					getEmptyStar1().setVisibility(View.VISIBLE);
				} else {
					getFullStar1().setVisibility(View.VISIBLE);
					getEmptyStar1().setVisibility(View.VISIBLE);
					getEmptyStar2().setVisibility(View.VISIBLE);
				}
				getScoreLayout().setVisibility(View.VISIBLE);
				break;
			// Any other message code, such as a failed upload, shows the lowest band.
			default:
				getFullStar1().setVisibility(View.VISIBLE);
				getEmptyStar1().setVisibility(View.VISIBLE);
				getEmptyStar2().setVisibility(View.VISIBLE);
				getScoreLayout().setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	// 字词列表的 Adapter
	public class WordItemAdapter extends BaseListAdapter {
		public WordItemAdapter(Context context, ArrayList data) {
			super(context,data);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each section of a word row is shown only when its value is non-empty and hidden
		 * otherwise, so recycled rows never keep stale sections. Title, pinyin, translation, word,
		 * usage and source are parsed as HTML, while meaning, example, note and tag are set as
		 * plain text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KewenList4Activity.WordItemViewHolder holder;
			View view;
			//判断布局如果为null则重新加载布局
			if (convertView == null) {
				view = inflater.inflate(LayoutRes.kewenWordItem, parent, false);
				// 初始化 ViewHolder
				holder = new KewenList4Activity.WordItemViewHolder(
						view.findViewById(ResId.wordTitle),view.findViewById(ResId.subText),
						view.findViewById(ResId.translationText),view.findViewById(ResId.remarkText),
						view.findViewById(ResId.translationLayout),view.findViewById(ResId.wordLayout),
						view.findViewById(ResId.usageLayout),view.findViewById(ResId.meaningLayout),
						view.findViewById(ResId.exampleLayout),view.findViewById(ResId.sourceLayout),
						view.findViewById(ResId.wordNoteLayout),view.findViewById(ResId.tagLayout),
						view.findViewById(ResId.wordText),view.findViewById(ResId.usageText),
						view.findViewById(ResId.meaningText),view.findViewById(ResId.exampleText),
						view.findViewById(ResId.sourceText), view.findViewById(ResId.wordNoteText),
						view.findViewById(ResId.tagText), view.findViewById(ResId.levelText),
						view.findViewById(ResId.markText));
				view.setTag(holder);
			} else {
				// 获取之前的 ViewHolder
				holder = (KewenList4Activity.WordItemViewHolder) convertView.getTag();
				view = convertView;
			}
			// 获取当前位置的数据项
			KewenData.UnitGroup.SentenceItem.WordItem wordItem = (KewenData.UnitGroup.SentenceItem.WordItem) items.get(position);
			// 设置基本字词数据
			if(!TextUtils.isEmpty(wordItem.getTitle())) {
				holder.titleText.setText(HtmlUtil.fromHtml(wordItem.getTitle()));
				holder.titleText.setVisibility(View.VISIBLE);
			} else {
				holder.titleText.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(wordItem.getPinyin())) {
				holder.pinyinText.setText(HtmlUtil.fromHtml(wordItem.getPinyin()));
				holder.pinyinText.setVisibility(View.VISIBLE);
			} else {
				holder.pinyinText.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(wordItem.getTranslation())) {
				holder.translationText.setText(HtmlUtil.fromHtml(wordItem.getTranslation()));
				holder.translationLayout.setVisibility(View.VISIBLE);
			} else {
				holder.translationLayout.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(wordItem.getWord())) {
				holder.wordText.setText(HtmlUtil.fromHtml(wordItem.getWord()));
				holder.wordLayout.setVisibility(View.VISIBLE);
			} else {
				holder.wordLayout.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(wordItem.getUsage())) {
				holder.usageText.setText(HtmlUtil.fromHtml(wordItem.getUsage()));
				holder.usageLayout.setVisibility(View.VISIBLE);
			} else {
				holder.usageLayout.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(wordItem.getMeaning())) {
				holder.meaningText.setText(wordItem.getMeaning());
				holder.meaningLayout.setVisibility(View.VISIBLE);
			} else {
				holder.meaningLayout.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(wordItem.getExample())) {
				holder.exampleText.setText(wordItem.getExample());
				holder.exampleLayout.setVisibility(View.VISIBLE);
			} else {
				holder.exampleLayout.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(wordItem.getSource())) {
				holder.sourceText.setText(HtmlUtil.fromHtml(wordItem.getSource()));
				holder.sourceLayout.setVisibility(View.VISIBLE);
			} else {
				holder.sourceLayout.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(wordItem.getNote())) {
				holder.noteText.setText(wordItem.getNote());
				holder.noteLayout.setVisibility(View.VISIBLE);
			} else {
				holder.noteLayout.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(wordItem.tag)) {
				holder.tagText.setText(wordItem.tag);
				holder.tagLayout.setVisibility(View.VISIBLE);
			} else {
				holder.tagLayout.setVisibility(View.GONE);
			}
			// The mark label appears only when the mark equals "1".
			if (wordItem.getMark()!=null&&wordItem.getMark().equals("1")) { //标记位
				holder.markText.setVisibility(View.VISIBLE);
			} else {
				holder.markText.setVisibility(View.GONE);
			}
			// A keyword value of "1" gives three stars and anything else two. The longer labels
			// depend on the activity's current group being 0, not on the group this row belongs
			// to.
			if(wordItem.getKeyWord()!=null&&wordItem.getKeyWord().equals("1")) {
				if(getCurrentGroupIndex()==0) {
					holder.starsText.setText(" ★★★(重点单词)");
				} else {
					holder.starsText.setText(" ★★★");
				}
			} else {
				if(getCurrentGroupIndex()==0) {
					holder.starsText.setText(" ★★(推荐学习单词)");
				} else {
					holder.starsText.setText("★★");
				}
			}
			return view;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class reports that it is not initialized, the rest of the setup is
		// skipped; onDestroy checks the same condition.
		if (!isInitialized()) {
			return;
		}

		titleText.setText("课文朗读");//默认标题
		// 从 Intent 中获取 bookId、unitId 和 unitName
		Intent intent = getIntent();
		// The three extras come from the launching intent; bookId and unitId are later parsed as
		// integers when the rows arrive.
		bookId = intent.getStringExtra("book_id");
		unitId = intent.getStringExtra("unit_id");
		unitName = intent.getStringExtra("unit_name");
		String autoPlayAudio= AppPrefs.getAutoPlaySetting(this);
		// Any stored value other than "0" turns autoplay on.
		isAutoPlayEnabled=!autoPlayAudio.equals("0");
		
		if (!TextUtils.isEmpty(unitName)) {
			titleText.setText(unitName);
		}
		// Requests the sentence rows for this unit; the response is handled by
		// sentenceListHandler.
		AsyncHttpPost.getInstance(sentenceListHandler).sentancelist(unitId);
		if(mediaPlayer==null) {
			mediaPlayer = new MediaPlayer();
		}
		handler = new Handler(Looper.getMainLooper());
		sentenceText.setText("请选择需要跟读的句子。");
	}

	/**
	 * Removes the poller before releasing the lesson player, so a pending poll cannot query a
	 * released player. Lesson playback is paused, the recorder and timer are released, then both
	 * media players are released.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isInitialized()) {
			return;
		}
		// 销毁时清理任务
		if (handler != null && getPoller() != null) {
			handler.removeCallbacks(getPoller());
			setPoller(null);
		}
    	//暂停播放
    	if (mediaPlayer.isPlaying()) {
    		mediaPlayer.pause();
    		isPlaying=false;
    	}
		releasePlayers();
		mediaPlayer.release();
		if (recordingPlayer != null) recordingPlayer.release();
	}

	@Override
	public void initData() {
		super.initData();
	}

	/**
	 * All click handling is wired here and relies on the view fields assigned in initViews.
	 */
	@Override
	public void bindClickListeners() {
		super.bindClickListeners();
		// Toggles lesson playback. Starting requires a loaded list and leaves reading mode, so the
		// list-mode advancing in the poller applies.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!getMediaPlayer().isPlaying()) {

					if (getUnitList() == null || getUnitList().size() <= 0) {
						ToastUtil.show("请等待读入课文列表！");
						return;
					}
					// 重置状态并开启播放
					if (isReadingMode()) {
						setReadingMode(false);
						getModeButton().setText("学习模式");
						getAdapter().refresh(); //刷新下列表
					}
					if(getCurrentGroupIndex()>=0) {
						if (!getGroupListView().isGroupExpanded(getCurrentGroupIndex())) {
							getGroupListView().expandGroup(getCurrentGroupIndex());
						}
						// A position above 0 means a file is already loaded. Child 0 goes through
						// playPlayer; any other child is seeked to its start and resumed without a
						// reload.
						if(getMediaPlayer().getCurrentPosition()>0) {
							if(getCurrentChildIndex()==0) {
								playPlayer(getMediaPlayer());
								return;
							}
							// Seconds become milliseconds by truncation, as in
							// playCurrentSentence.
							KewenData.UnitGroup.SentenceItem liveData = (KewenData.UnitGroup.SentenceItem) getCurrentSentenceList().get(getCurrentChildIndex());
							int startTime = (int) (liveData.startTime * 1000); // 转换为毫秒
							getMediaPlayer().seekTo(startTime);
							getMediaPlayer().start();
							getPlayButton().setText("暂停播放");
							isPlaying=true;
							return;
						}
						playPlayer(getMediaPlayer());
					} else {
						// Reached only while no group is selected; group 0 is expanded before
						// playback picks the first sentence.
						getGroupListView().expandGroup(0);
						playPlayer(getMediaPlayer());
					}
				} else {
					//暂停播放
					getMediaPlayer().pause();
					isPlaying=false;
					getPlayButton().setText("开始播放");
				}
			}
		});

		getTranslateButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getUnitList() == null || getUnitList().size() <= 0) {
					ToastUtil.show("请等待读入课文列表！");
					return;
				}
				// The label names the action the next tap performs, and the refresh rebinds
				// visible rows with the new translation visibility.
				if (isTranslationShown()) {
					setTranslationShown(false);
					getTranslateButton().setText("显示翻译");
				} else {
					setTranslationShown(true);
					getTranslateButton().setText("关闭翻译");
				}
				getAdapter().refresh();
			}
		});

		modeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getUnitList() == null || getUnitList().size() <= 0) {
					ToastUtil.show("请等待读入课文列表！");
					return;
				}
				// Leaving reading mode hides notes and word lists on refresh; entering it also
				// makes sure the current group is expanded.
				if (isReadingMode()) {
					setReadingMode(false);
					getModeButton().setText("学习模式");
				} else {
					setReadingMode(true);
					getModeButton().setText("阅读模式");
					if (getCurrentGroupIndex()>=0&&!getGroupListView().isGroupExpanded(getCurrentGroupIndex())) {
						getGroupListView().expandGroup(getCurrentGroupIndex());
					}
				}
				getAdapter().refresh();
			}
		});

		// Opens the read-along panel, hides the score and all six star views, pauses the lesson
		// audio and leaves reading mode. The adapter is null-checked because this button can be
		// used before the list has loaded.
		readAlongButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getButtonBar().setVisibility(View.GONE);
				getSentenceLayout().setVisibility(View.VISIBLE);
				getScoreLayout().setVisibility(View.GONE);

				getEmptyStar1().setVisibility(View.GONE);
				getEmptyStar2().setVisibility(View.GONE);
				getEmptyStar3().setVisibility(View.GONE);
				getFullStar1().setVisibility(View.GONE);
				getFullStar2().setVisibility(View.GONE);
				getFullStar3().setVisibility(View.GONE);
				getPlayRecordButton().setVisibility(View.VISIBLE);
				if(getMediaPlayer().isPlaying()) {
					getMediaPlayer().pause();
					isPlaying=false;
					getPlayButton().setText("开始播放");
				}
				// 打开跟读面板后，退出阅读模式
				setReadingMode(false);
				getModeButton().setText("学习模式");
				if (getAdapter() != null) getAdapter().refresh();
			}
		});
		
		// Returns to the button bar and releases the recorder and countdown timer through
		// releasePlayers.
		backToListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getButtonBar().setVisibility(View.VISIBLE);
				getSentenceLayout().setVisibility(View.GONE);
				releasePlayers();
			}
		});
		
		// Recording is handled by RecordClickListener, which receives this activity.
		recordIcon.setOnClickListener(new RecordClickListener(this));

		// Pauses the recording if it is playing; otherwise plays the saved recording of the
		// current sentence, and does nothing when no file exists.
		playRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getRecordingPlayer() != null && getRecordingPlayer().isPlaying()) {
					getRecordingPlayer().pause();
					getPlayRecordButton().setImageResource(IconRes.stoppedIcon);
					return;
				}
				// The index must be within the current list before the sentence id is read.
				if (getCurrentSentenceList() != null && getCurrentChildIndex() < getCurrentSentenceList().size()) {
					String textRecordName = "textrecord_" + ((KewenData.UnitGroup.SentenceItem) getCurrentSentenceList().get(getCurrentChildIndex())).getId();
					// The path is built from the app files directory and the sentence id; for
					// example, id 57 gives "<files dir>/kewen_stt/textrecord_57.wav".
					String audioPathOutput = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/kewen_stt/" + textRecordName + ".wav";
					// 播放录音文件
					if (new File(audioPathOutput).exists()) {
						// A player of this recording with a position above 0 is resumed; otherwise a
						// new player is created.
						if (getRecordingPlayer() != null && audioPathOutput.equals(recordingPath) && getRecordingPlayer().getCurrentPosition() > 0) {
							getRecordingPlayer().start();
							getPlayRecordButton().setVisibility(View.VISIBLE);
							getPlayRecordButton().setImageResource(IconRes.playingIcon);
							return;
						}
						// Builds a new player for this file through playAudioFile.
						playAudio(audioPathOutput);
					}
				}
			}
		});

		// 返回
		backLayout.setOnClickListener(new View.OnClickListener() {
			// Back closes this activity; onDestroy then releases the players.
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		// layoutBinding must already be inflated by initViews at this point.
		ActivityNavigator.setStatusBar(KewenList4Activity.this, layoutBinding.titleBar.topBar);
	}

	@Override
	public void initViews() {
		super.initViews();
		// Every view field is assigned from the binding here; onCreate and the click listeners use
		// these fields without null checks.
		layoutBinding = ActivityKewenList4Binding.inflate(getLayoutInflater());
		setContentView(layoutBinding.getRoot());
		// 初始化组件
		groupListView = layoutBinding.groupListView;
		titleText = layoutBinding.titleBar.titleText;
		playButton = layoutBinding.playButton;
		translateButton = layoutBinding.translateButton;
		readAlongButton = layoutBinding.closeButton;
		backToListButton = layoutBinding.restoreButton;
		modeButton = layoutBinding.modeButton;
		timeText = layoutBinding.timeText;
		recordIcon = layoutBinding.playPauseIcon;
		playRecordButton = layoutBinding.playRecordButton;
		statusText = layoutBinding.modeText;
		sentenceText = layoutBinding.sentenceText;
		sentenceLayout = layoutBinding.sentenceLayout;
		buttonBar = layoutBinding.resultLayout;
		scoreLayout = layoutBinding.autoPlayLayout;
		emptyStar1 = layoutBinding.lowScoreIcon;
		
		// 初始化结果视图
		emptyStar2 = layoutBinding.hintIcon;
		emptyStar3 = layoutBinding.translationIcon;
		fullStar1 = layoutBinding.scoreBadge;
		fullStar2=layoutBinding.progressIcon;
		fullStar3=layoutBinding.scoreIcon;
		// 返回
		backLayout = layoutBinding.titleBar.backLayout;
	}
}
