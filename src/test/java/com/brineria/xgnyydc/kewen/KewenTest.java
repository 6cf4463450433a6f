/*
 * Robolectric tests drive the unit-text screens (KewenList4Activity, and the older
 * KewenListActivity and KewenList2Activity) through an AppHost that starts activities, advances
 * simulated time and answers the app's requests from a stub server. Each test opens a screen with
 * book and unit extras and waits on the host until the stub's data has been bound. It then clicks
 * views directly and checks texts, visibilities, player state and the files a recording leaves
 * behind. setUp swaps in fixed media clips and a paced microphone, and tearDown stops the host so
 * no test sees another's state.
 */
package com.brineria.xgnyydc.kewen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xgnyydc.Main2Activity;
import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough to lay out a section's sentences with their notes
public class KewenTest {
    /**
     * Created fresh in setUp and stopped in tearDown; every start, wait and clock step in a test
     * goes through this one host.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Every data source reports a 6000 ms duration and prepares with no delay, so playback
        // starts as soon as a load is asked for. Tests that need a failing or counted load replace
        // this provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // A microphone that delivers its samples in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Each read blocks for 10 ms, so the number of samples captured grows with
                    // simulated recording time instead of filling the file at once.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // The catch clears the interrupt flag, so it is set again and a recording
                    // thread that is being stopped still sees it.
                    Thread.currentThread().interrupt();
                }
                // Reports the whole requested size as read, so every call fills the caller's
                // buffer completely.
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Every screen gets book "1", the given unit and the same unit title. Unit "11" has text and
     * notes in the stub, while "12" has none yet. host.start returns the started activity, which
     * is cast to the class asked for.
     */
    private <T> T open(Class<T> screen, String unitId) {
        Intent intent = new Intent(host.app, screen).putExtra("book_id", "1").putExtra("unit_id", unitId)
                .putExtra("unit_name", "Unit 1 Hello");
        return screen.cast(host.start(intent));
    }

    /**
     * Opens unit 11 and waits until the adapter exists and section 0's second sentence has a view
     * holder. That means the first section is expanded and laid out, so tests can use
     * getChildViewHolder(0, 0) and (0, 1) at once.
     */
    private KewenList4Activity openUnit() {
        KewenList4Activity screen = open(KewenList4Activity.class, "11");
        host.runUntil(() -> screen.adapter != null && screen.getChildViewHolder(0, 1) != null);
        return screen;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Expects the microphone permission to be granted already, or the first click only asks for
     * it. The screen records for 1000 ms of simulated time between the start and stop clicks.
     */
    private void record(KewenList4Activity screen) {
        screen.recordIcon.performClick();
        host.run(1000);
        screen.recordIcon.performClick();
    }

    /**
     * Checks all six star icons: those passed in must be VISIBLE and the rest GONE. For example,
     * fullStar1, fullStar2 and emptyStar1 is a two-star score, since exactly three icons show for
     * any band.
     */
    private static void assertShown(KewenList4Activity screen, View... shown) {
        for (ImageView icon : new ImageView[] {screen.fullStar1, screen.fullStar2, screen.fullStar3,
                screen.emptyStar1, screen.emptyStar2, screen.emptyStar3}) {
            assertEquals(java.util.Arrays.asList(shown).contains(icon) ? View.VISIBLE : View.GONE, icon.getVisibility());
        }
    }

    @Test
    public void aUnitTappedInTheLessonTabOpensItsTextGroupedBySection() {
        // From the launcher, with the agreement accepted and book 1 chosen before.
        Main2Activity main = host.launchToMain(1);
        // Selects the lesson tab, whose fragment lists the book's units; the short run lets the
        // fragment attach before its list is looked up.
        main.tabLayout1.performClick();
        host.run(100);
        ListView units = main.currentFragment.getView().findViewById(R.id.listview);
        // The stub lists two units, so a count of two means the unit rows are bound.
        host.runUntil(() -> units.getChildCount() == 2);
        units.performItemClick(units.getChildAt(0), 0, 0);
        KewenList4Activity screen = (KewenList4Activity) host.runUntil(() -> host.top() instanceof KewenList4Activity
                && ((KewenList4Activity) host.top()).adapter != null);
        assertEquals("Unit 1 Hello", text(screen.titleText));
        assertEquals(2, screen.groupListView.getExpandableListAdapter().getGroupCount());
        // A null convertView makes the adapter inflate a fresh header, which is read without
        // touching the list's own views.
        View header = screen.adapter.getGroupView(0, true, null, screen.groupListView);
        assertEquals("Let's talk ", text(header.findViewById(R.id.group_title)));
        assertEquals("page 2", text(header.findViewById(R.id.page_text)));
        assertEquals("Goodbye!", text(screen.getChildViewHolder(0, 1).sentenceView));
        assertTrue(screen.groupListView.isGroupExpanded(0));

        // Opening section 1 closes section 0, so the screen keeps only one section expanded at a
        // time.
        screen.groupListView.expandGroup(1);
        host.run(100);
        assertTrue(screen.groupListView.isGroupExpanded(1));
        assertFalse(screen.groupListView.isGroupExpanded(0));
    }

    @Test
    public void playbackHighlightsEachSentenceAndOpensTheNextSection() {
        KewenList4Activity screen = openUnit();
        screen.playButton.performClick();
        // Starting playback also sets the mode button's label, which the test checks right away
        // before the clip has loaded.
        assertEquals("学习模式", text(screen.modeButton));
        host.runUntil(() -> screen.mediaPlayer.isPlaying());
        assertEquals("Hello, I'm Sarah.", text(screen.sentenceText));

        // The sentence now playing is drawn red and the others black, so moving to child 1
        // recolours both holders.
        host.runUntil(() -> screen.currentChildIndex == 1);
        assertEquals(Color.RED, screen.getChildViewHolder(0, 1).sentenceView.getCurrentTextColor());
        assertEquals(Color.BLACK, screen.getChildViewHolder(0, 0).sentenceView.getCurrentTextColor());

        // When section 0's last sentence ends, playback moves on to section 1. It expands that
        // section, collapses section 0 and shows the new sentence in the read-along text.
        host.runUntil(() -> screen.currentGroupIndex == 1 && screen.mediaPlayer.isPlaying());
        assertEquals("Hi, I'm Wu Binbin.", text(screen.sentenceText));
        assertTrue(screen.groupListView.isGroupExpanded(1));
        assertFalse(screen.groupListView.isGroupExpanded(0));
    }

    @Test
    public void aTappedSentencePlaysAloneAndPlaybackPausesAndResumes() {
        KewenList4Activity screen = openUnit();
        // A tap on one sentence plays only that sentence. After it ends, the index stays on it and
        // the button returns to its start label instead of moving on to the next line.
        screen.getChildViewHolder(0, 1).itemContainer.performClick();
        host.runUntil(() -> screen.mediaPlayer.isPlaying());
        assertEquals("Goodbye!", text(screen.sentenceText));
        host.runUntil(() -> !screen.mediaPlayer.isPlaying());
        assertEquals(1, screen.currentChildIndex);
        assertEquals("开始播放", text(screen.playButton));

        // The play button toggles: start, pause, then resume. Its label flips between the start
        // and pause texts each time.
        screen.playButton.performClick();
        assertTrue(screen.mediaPlayer.isPlaying());
        screen.playButton.performClick();
        assertFalse(screen.mediaPlayer.isPlaying());
        assertEquals("开始播放", text(screen.playButton));
        screen.playButton.performClick();
        assertTrue(screen.mediaPlayer.isPlaying());
        assertEquals("暂停播放", text(screen.playButton));
    }

    @Test
    public void withoutTheTextTheButtonsAskToWait() {
        // Unit 2's text is not ready yet: the list is still to come.
        KewenList4Activity screen = open(KewenList4Activity.class, "12");
        // Unit 12 has no text in the stub, so the screen shows its wait toast and never binds a
        // list.
        host.runUntil(() -> "数据整理中....".equals(ShadowToast.getTextOfLatestToast()));
        for (View button : new View[] {screen.playButton, screen.translateButton, screen.modeButton}) {
            button.performClick();
            assertEquals("请等待读入课文列表！", ShadowToast.getTextOfLatestToast());
            // Clears the toast record, so each pass checks the toast raised by its own button and
            // not the previous one.
            ShadowToast.reset();
        }
        // Read-along does not need the list: its panel still opens while the text is missing.
        screen.readAlongButton.performClick();
        assertEquals(View.VISIBLE, screen.sentenceLayout.getVisibility());
    }

    @Test
    public void aSentenceWhoseAudioFailedToLoadLoadsAgainOnTheNextTap() {
        // The first load of the unit's audio never completes and ends in an error, as on a dropped connection.
        List<DataSource> loads = new ArrayList<>();
        // The first load gets a preparation delay of -1 and so never finishes preparing; later
        // loads prepare at once. Counting the sources shows how many loads the screen asked for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            loads.add(source);
            return new ShadowMediaPlayer.MediaInfo(6000, loads.size() == 1 ? -1 : 0);
        });
        KewenList4Activity screen = openUnit();
        screen.getChildViewHolder(0, 0).itemContainer.performClick();
        // Fires the player's error listener with an I/O error, as a dropped stream would. The
        // screen must give up that load and reset its play button.
        shadowOf(screen.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        host.run(100);
        assertEquals("开始播放", text(screen.playButton));

        // The second tap must start a new load, not wait on the failed one, so exactly two sources
        // are recorded and playback begins.
        screen.getChildViewHolder(0, 0).itemContainer.performClick();
        host.runUntil(() -> screen.mediaPlayer.isPlaying());
        assertEquals(2, loads.size());
    }

    @Test
    public void translationsHideAndReadingModeShowsNotesAndKeyWords() {
        KewenList4Activity screen = openUnit();
        // The first sentence has a note; the second has none, so its note row is hidden.
        assertEquals("I'm = I am", text(screen.getChildViewHolder(0, 0).noteView));
        KewenList4Activity.KewenExpandableAdapter.ChildViewHolder second = screen.getChildViewHolder(0, 1);
        assertEquals(View.GONE, second.noteLayout.getVisibility());
        // Builds the first key-word row of sentence 2 from its word list's adapter, to read the
        // headword, phonetic, meaning, example and star remark.
        View key = second.wordList.getAdapter().getView(0, null, second.wordList);
        assertEquals("bye", text(key.findViewById(R.id.word_title)));
        assertEquals("baɪ", text(key.findViewById(R.id.sub_text)));
        assertEquals("再见", text(key.findViewById(R.id.translation_text)));
        assertEquals("Bye, Mum!", text(key.findViewById(R.id.example_text)));
        // Two stars mark a recommended word, and sentence 1's first word below carries three stars
        // as a key word.
        assertEquals(" ★★(推荐学习单词)", text(key.findViewById(R.id.remark_text)));
        View first = screen.getChildViewHolder(0, 0).wordList.getAdapter().getView(0, null, second.wordList);
        assertEquals(" ★★★(重点单词)", text(first.findViewById(R.id.remark_text)));

        // The translate button hides every translation and switches its label to the
        // show-translation text.
        screen.translateButton.performClick();
        host.run(100);
        assertEquals("显示翻译", text(screen.translateButton));
        assertEquals(View.GONE, screen.getChildViewHolder(0, 0).translationView.getVisibility());
        // The mode button then hides each sentence's notes and key-word list, and its label
        // switches to the study-mode text.
        screen.modeButton.performClick();
        host.run(100);
        assertEquals("学习模式", text(screen.modeButton));
        assertEquals(View.GONE, screen.getChildViewHolder(0, 0).noteLayout.getVisibility());
        assertEquals(View.GONE, screen.getChildViewHolder(0, 0).wordList.getVisibility());
    }

    @Test
    public void recordingASentenceAsksForTheMicrophoneAndIsScoredAndReplayed() throws Exception {
        KewenList4Activity screen = openUnit();
        // Read-along opens the sentence panel and hides the bottom button bar.
        screen.readAlongButton.performClick();
        assertEquals(View.VISIBLE, screen.sentenceLayout.getVisibility());
        assertEquals(View.GONE, screen.buttonBar.getVisibility());

        // The first record tap only asks for RECORD_AUDIO with request code 1. Robolectric does
        // not answer, so the test grants the permission and delivers the result itself.
        screen.recordIcon.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        host.run(1000);
        assertEquals("Recording", text(screen.statusText));
        // After 1000 ms the timer may show anything from 00:00 to 00:03, depending on when its
        // ticks ran against the 10 ms reads.
        assertTrue(text(screen.timeText).matches("00:0[0-3]"));
        screen.recordIcon.performClick();
        // Stopping the recording sends it for scoring; the score panel appears once the stub's
        // answer arrives.
        host.runUntil(() -> screen.scoreLayout.getVisibility() == View.VISIBLE);
        assertShown(screen, screen.fullStar1, screen.fullStar2, screen.fullStar3);

        // The recording: a 16 kHz mono 16-bit WAV named after the sentence; the raw file is gone.
        File dir = new File(host.app.getFilesDir(), "kewen_stt");
        // The take is named after the sentence's position, 1 for the first sentence.
        byte[] wav = Files.readAllBytes(new File(dir, "textrecord_1.wav").toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // In a canonical 44-byte WAV header, offset 24 holds the sample rate and offset 40 the
        // data chunk's byte size. That size must equal the file length minus 44, and there must be
        // some samples after the header.
        assertEquals(16000, header.getInt(24));
        assertEquals(wav.length - 44, header.getInt(40));
        assertTrue(wav.length > 44);
        // The raw PCM written during capture is deleted once the WAV has been made from it.
        assertFalse(new File(dir, "textrecord_1_out.pcm").exists());

        // Plays the take back through its own player, separate from the lesson audio player.
        screen.playRecordButton.performClick();
        assertTrue(screen.recordingPlayer.isPlaying());
        // Leaving read-along hides the panel and resets the timer to 00:00 for the next take.
        screen.backToListButton.performClick();
        assertEquals(View.GONE, screen.sentenceLayout.getVisibility());
        assertEquals("00:00", text(screen.timeText));
    }

    @Test
    public void theRecordingPlayedIsTheSelectedSentences() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        KewenList4Activity screen = openUnit();
        screen.readAlongButton.performClick();
        record(screen);
        host.runUntil(() -> screen.scoreLayout.getVisibility() == View.VISIBLE);
        // Plays the first take for 1000 ms, then a second click stops it.
        screen.playRecordButton.performClick();
        host.run(1000);
        screen.playRecordButton.performClick();
        assertFalse(screen.recordingPlayer.isPlaying());

        // Tapping sentence 2 selects it for read-along, so the next take is written as
        // textrecord_2.wav.
        screen.getChildViewHolder(0, 1).itemContainer.performClick();
        record(screen);
        host.runUntil(() -> screen.scoreLayout.getVisibility() == View.VISIBLE);
        screen.playRecordButton.performClick();
        File take = new File(new File(host.app.getFilesDir(), "kewen_stt"), "textrecord_2.wav");
        // The replay player must load the selected sentence's take, not the file it played last.
        assertEquals(DataSource.toDataSource(take.getAbsolutePath()), shadowOf(screen.recordingPlayer).getDataSource());
        assertTrue(screen.recordingPlayer.isPlaying());
    }

    @Test
    public void theScoreIsFlooredIntoItsBand() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        KewenList4Activity screen = openUnit();
        screen.readAlongButton.performClick();
        // The stub's audioscore value is the score returned for the next recording.
        host.stub.data.put("audioscore", 80);
        // Left to the countdown: 17 letters give 4 s, and recording stops when it reaches zero.
        screen.recordIcon.performClick();
        host.runUntil(() -> screen.scoreLayout.getVisibility() == View.VISIBLE);
        // 80 gives three full stars. 79.9 gives two full stars and one empty, and 59.9 gives one
        // full and two empty, so a score just under a band's edge drops to the band below.
        assertShown(screen, screen.fullStar1, screen.fullStar2, screen.fullStar3);

        host.stub.data.put("audioscore", 79.9);
        record(screen);
        host.runUntil(() -> screen.scoreLayout.getVisibility() == View.VISIBLE);
        assertShown(screen, screen.fullStar1, screen.fullStar2, screen.emptyStar1);

        host.stub.data.put("audioscore", 59.9);
        record(screen);
        host.runUntil(() -> screen.scoreLayout.getVisibility() == View.VISIBLE);
        assertShown(screen, screen.fullStar1, screen.emptyStar1, screen.emptyStar2);
    }

    /**
     * Works on either older screen by view id alone. bt3 opens recording, and record_ib starts and
     * then stops a 1000 ms take.
     */
    private void recordLine(android.app.Activity screen) {
        screen.findViewById(R.id.bt3).performClick();
        screen.findViewById(R.id.record_ib).performClick();
        host.run(1000);
        screen.findViewById(R.id.record_ib).performClick();
        // The shadow microphone writes no AMR file, so the scorer answers that it cannot score it.
        host.runUntil(() -> screen.findViewById(R.id.score_ll).getVisibility() == View.VISIBLE);
        // With no file to score, only the first star shows and iv_s6 stays hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_s1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_s6).getVisibility());
    }

    @Test
    public void theOldestScreenListsPassagesPlaysOneAndScoresARecordedLine() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Keeps every source the player is asked to load, so the test can see what the last tap
        // played.
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(6000, 0);
        });
        KewenListActivity screen = open(KewenListActivity.class, "11");
        // The button row appears only once the passages are bound.
        host.runUntil(() -> screen.bt_rl.getVisibility() == View.VISIBLE);
        assertEquals(2, screen.myExpandableListView.getExpandableListAdapter().getGroupCount());
        // Both passages' audio is fetched, and no wait dialog is left on screen when that ends.
        host.runUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The second passage shares the first passage's recording and is played from it.
        screen.myExpandableListView.performItemClick(screen.myExpandableListView.getChildAt(1), 1, 1);
        // The last source loaded is the first passage's recording, which the second passage
        // shares.
        assertEquals(DataSource.toDataSource("http://cz.textbook-app.example/upload/diandu/mp3/u11_talk.mp3"),
                played.get(played.size() - 1));
        assertTrue(screen.myExpandableListView.isGroupExpanded(1));
        // The play button showing its pause label means playback started from the tap.
        assertEquals("暂停播放", text(screen.findViewById(R.id.bt1)));
        recordLine(screen);
    }

    @Test
    public void theSecondScreenPlaysTheFirstPassageShowsTheNotesAndScoresARecordedLine() {
        // Saves a current-book record before the screen opens; the second screen is tested with
        // this record in place.
        AppPrefs.saveBookJson(host.app, "{\"name\":\"人教版 三年级上册\"}");
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        KewenList2Activity screen = open(KewenList2Activity.class, "11");
        host.runUntil(() -> screen.bt_rl.getVisibility() == View.VISIBLE);
        assertEquals(2, screen.listview.getAdapter().getCount());
        assertEquals("暂停播放", text(screen.findViewById(R.id.bt1)));

        // bj_tv opens the notes panel, and its first row holds a note's title and body.
        screen.findViewById(R.id.bj_tv).performClick();
        host.runUntil(() -> screen.note_rl.getVisibility() == View.VISIBLE);
        View note = screen.listview2.getAdapter().getView(0, null, screen.listview2);
        assertEquals("打招呼", text(note.findViewById(R.id.tv)));
        assertEquals("Hello 用于见面问候。", text(note.findViewById(R.id.tv2)).trim());
        // Returning from the notes shows the passage list again.
        screen.findViewById(R.id.note_back).performClick();
        assertEquals(View.VISIBLE, screen.listview.getVisibility());
        recordLine(screen);
    }

    @Test
    public void withoutItsTextTheSecondScreenKeepsThePlayButtonsHiddenAfterTheNotes() {
        AppPrefs.saveBookJson(host.app, "{\"name\":\"人教版 三年级上册\"}");
        // Unit 2 has notes but no text yet.
        KewenList2Activity screen = open(KewenList2Activity.class, "12");
        // Unit 12 has notes but no text, so the screen shows its content-pending toast.
        host.runUntil(() -> "内容整理中".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.bj_tv).performClick();
        host.runUntil(() -> screen.note_rl.getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.note_back).performClick();
        assertEquals(View.VISIBLE, screen.listview.getVisibility());
        // Returning from the notes must not reveal the play buttons for a unit that has no text.
        assertEquals(View.GONE, screen.bt_rl.getVisibility());
    }
}
