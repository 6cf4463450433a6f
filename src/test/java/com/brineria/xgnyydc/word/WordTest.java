/*
 * Robolectric tests that drive the word screens the way a user would: a logged-in user is set up
 * on a local stub server, a unit is opened from the main screen's first tab, and the test follows
 * where the taps lead. Each test gets a fresh AppHost, which owns the application, the stub server
 * and the message loop the tests advance with run and runUntil. The helpers below chain together:
 * openUnit produces the word list screen, tapRow and the tab buttons change what it shows, and
 * words and tabs read the result back. backTo stands for the system's return to a lower screen.
 * Static settings the tests change are reset in tearDown so that later tests start from the
 * defaults.
 */
package com.brineria.xgnyydc.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.Main2Activity;
import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.util.AppPrefs;

import config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.AppHost;
import stub.StubServer;

/** A unit's words from tab 0, study pages, order play and its settings, spelling, word exercises. */
@RunWith(RobolectricTestRunner.class)
public class WordTest {
    /**
     * Created anew before every test and stopped after it, so no server state or open screen leaks
     * from one test into the next.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Gives every audio source the shadow player is asked for a 100 ms length and no
        // preparation delay, so word audio ends almost at once and playback can advance within a
        // few runs of the loop.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        host.stop();
        // This flag is static and one test turns it off, so it has to be switched back here or
        // every later test in the same process would load words the other way.
        WordConfig.useWordsApi = true;
    }

    /** A logged-in user with book 1 at the main screen (as after login), then tab 0's row for "Unit 1 Hello". */
    private WordListActivity openUnit() {
        // Row 0 of tab 0 is the unit whose words carry study progress, which gives three words
        // split one to each trophy tab.
        return openUnit(0);
    }

    /** As openUnit(), for tab 0's row at this position; row 1 is "Unit 2 Colours". */
    private WordListActivity openUnit(int row) {
        // The user is made on the stub server first so its id and book can be written into every
        // place the app reads them before the login screen starts.
        StubServer.User user = host.stub.newUser(MyApplication.getDeviceInfo());
        user.bookId = 1;
        // The id goes into the raw preference file, AppPrefs and the live config alike, so the
        // login screen finds a user already signed in and moves on to the main screen instead of
        // asking for credentials.
        host.app.getSharedPreferences("kaouyu", 0).edit().putInt("UserID", user.id).commit();
        AppPrefs.saveUserId(host.app, String.valueOf(user.id));
        MyApplication.appConfig.userId = user.id;
        MyApplication.appConfig.setBookId(user.bookId);
        host.start(new Intent(host.app, LoginActivity.class));
        Main2Activity main = (Main2Activity) host.runUntil(() -> host.top() instanceof Main2Activity);
        ListView units = main.currentFragment.getView().findViewById(R.id.listview);
        // The unit rows arrive from the stub server after the fragment appears, so clicking before
        // the adapter has rows would find no row to open.
        host.runUntil(() -> units.getAdapter() != null && units.getAdapter().getCount() > 0);
        // Passes no view and uses the row number as both position and id, which is enough for the
        // list's item-click listener to open that unit.
        units.performItemClick(null, row, row);
        WordListActivity list = (WordListActivity) host.runUntil(() -> host.top() instanceof WordListActivity);
        // The all-words tab shows its label followed by a count only once the words have loaded,
        // so waiting for that pattern means the returned screen has its data.
        host.runUntil(() -> list.tabAll.getText().toString().matches("全部\\d+"));
        return list;
    }

    /** The en texts of a list's rows. */
    private static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row item is cast to Word, so this only works on adapters whose items are Word
            // objects.
            words.add(((Word) adapter.getItem(i)).getEn());
        }
        return words;
    }

    /** Taps row i of a list as the user would. */
    private static void tapRow(ListView list, int i) {
        // Builds a fresh row view and clicks it, so the row's own click listener runs, as a finger
        // tap would trigger it, rather than the list's item-click path.
        list.getAdapter().getView(i, null, list).performClick();
    }

    /**
     * Returns the four tab labels in a fixed order: all, zero trophy, single trophy, double
     * trophy, which is the order every expected list in the tests follows.
     */
    private static List<String> tabs(WordListActivity list) {
        return Arrays.asList(list.tabAll.getText().toString(), list.tabZero.getText().toString(),
                list.tabSingle.getText().toString(), list.tabDouble.getText().toString());
    }

    /** Presses the Back key on a screen. */
    private static void pressBack(Activity activity) {
        // Both the down and the up event are sent because an activity acts on Back when the key is
        // released, and only after it has seen the matching press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Android resumes the screen below when the one on top finishes. */
    private void backTo(Activity below) {
        // Finishing the top screen and then running the loop for 100 ms lets its result and
        // teardown go through before the lower screen is resumed by hand.
        host.top().finish();
        host.run(100);
        // The host does not bring the lower screen back to the foreground on its own, so its
        // onResume is called here to let it refresh what it shows.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
    }

    @Test
    public void unitWordsAreSortedIntoTrophyTabsAndTheTipOpensOnce() {
        WordListActivity list = openUnit();
        assertEquals("Unit 1 Hello", list.title.getText().toString());
        // Three words in all, one per trophy tab; the tip overlay shows on the first visit.
        assertEquals(Arrays.asList("全部3", "零奖杯1", "单奖杯1", "双奖杯1"), tabs(list));
        assertEquals(View.VISIBLE, list.tipOverlay.getVisibility());
        list.closeButton.performClick();
        assertEquals(View.GONE, list.tipOverlay.getVisibility());

        list.tabZero.performClick();
        assertEquals(Arrays.asList("hi"), words(list.listView));
        list.tabSingle.performClick();
        assertEquals(Arrays.asList("bye"), words(list.listView));
        list.tabDouble.performClick();
        assertEquals(Arrays.asList("hello"), words(list.listView));
        // The double-trophy row is built again here so the favourite mark can be read off a real
        // row view.
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.id_favorite).getVisibility());
        list.tabAll.performClick();
        // Back on the all tab the order is double, single, zero trophy, which tells that the tabs
        // filter one shared list and keep its order.
        assertEquals(Arrays.asList("hello", "bye", "hi"), words(list.listView));

        list.finish();
        host.run(100);
        // Reopening with the same intent is a new screen instance, so the hidden overlay shows
        // that closing the tip once is remembered beyond the screen that showed it.
        WordListActivity again = (WordListActivity) host.start(list.getIntent());
        host.runUntil(() -> again.tabAll.getText().toString().equals("全部3"));
        assertEquals(View.GONE, again.tipOverlay.getVisibility());
    }

    @Test
    public void tabsAndChoosingTappedBeforeTheWordsArriveWaitForThem() {
        WordListActivity list = openUnit();
        list.finish();
        host.run(100);
        WordListActivity early;
        WordList2Activity early2;
        // While the test holds the stub server, its replies wait, so these taps come before the words.
        synchronized (host.stub) {
            early = (WordListActivity) host.start(list.getIntent());
            early.tabZero.performClick();
            // The second list is given the first list's extras so it asks for the same unit.
            early2 = (WordList2Activity) host.start(new Intent(host.app, WordList2Activity.class).putExtras(list.getIntent()));
            early2.selectButton.performClick();
            early2.zeroTab.performClick();
        }
        // Both lists must show the full count before their contents are checked; the taps made
        // before the data arrived leave each list showing all three words, not an empty or
        // filtered set.
        host.runUntil(() -> early.tabAll.getText().toString().equals("全部3") && early2.allTab.getText().toString().equals("全部3"));
        assertEquals(Arrays.asList("hello", "bye", "hi"), words(early.listView));
        assertEquals(Arrays.asList("hello", "bye", "hi"), words(early2.wordListView));
    }

    @Test
    public void wordlistRowsGiveTheSameTabsAndEachWordItsExercises() {
        // With the flag off the unit's words are loaded from the word list rows instead; tearDown
        // turns it back on.
        WordConfig.useWordsApi = false;
        WordListActivity list = openUnit();
        assertEquals(Arrays.asList("全部3", "零奖杯1", "单奖杯1", "双奖杯1"), tabs(list));
        // The word count is four while the all tab shows three, so the count and the tab label
        // come from different tallies.
        assertEquals(4, list.wordCount);
        Word hello = (Word) list.allWords.get(0);
        assertEquals("hello", hello.getEn());
        // The first two exercises attached to hello have types 4 and 3 in that order.
        assertEquals(Arrays.asList("4", "3"), Arrays.asList(hello.getExercises().get(0).getType(), hello.getExercises().get(1).getType()));
    }

    @Test
    public void chosenWordsAreWhatTheStudyButtonsSendAndCancelKeepsTheTab() {
        WordListActivity list = openUnit();
        list.selectButton.performClick();
        // In choosing mode the select button reads 取消, so tapping it again cancels instead of
        // confirming.
        assertEquals("取消", list.selectButton.getText().toString());
        tapRow(list.listView, 1);
        tapRow(list.listView, 2);
        list.confirmSelectButton.performClick();
        // Confirming keeps only the tapped rows 1 and 2, so the list narrows to bye and hi and the
        // study buttons work on those two.
        assertEquals(Arrays.asList("bye", "hi"), words(list.listView));
        list.orderPlayButton.performClick();
        WordOrderPlayActivity play = (WordOrderPlayActivity) host.runUntil(() -> host.top() instanceof WordOrderPlayActivity);
        // The player starts at the first of the two chosen words, hence 1/2.
        assertEquals("1/2", play.progressText.getText().toString());
        backTo(list);

        list.selectButton.performClick();
        tapRow(list.listView, 0);
        // This second press cancels the choice, so the tap on row 0 is dropped and the earlier
        // choice of bye and hi stays in force.
        list.selectButton.performClick();
        assertEquals(Arrays.asList("bye", "hi"), words(list.listView));
        list.lrButton.performClick();
        WordLRActivity spelling = (WordLRActivity) host.runUntil(() -> host.top() instanceof WordLRActivity);
        // Spelling also starts at 1 of 2, showing the cancelled tap did not add hello to the words
        // handed on.
        assertEquals("1/2", spelling.progressText.getText().toString());
    }

    /** Taps the letter (or word) button with this text in a flow of keys. */
    private static void tapKey(ViewGroup keys, String text) {
        // Keys are compared by their shown text and the first match is clicked, so when a letter
        // occurs twice, such as l in hello, each call lands on whichever key with that text comes
        // first at that moment.
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (((TextView) keys.getChildAt(i)).getText().toString().equals(text)) {
                keys.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no key carries the text, rather than letting a missed tap pass
        // silently.
        throw new AssertionError("no key " + text);
    }

    private View page(WordActivity2 study, int position) {
        // Running the loop for 100 ms after the page change gives the pager time to create that
        // page's fragment, so getView does not return null.
        study.viewPager.setCurrentItem(position);
        host.run(100);
        return ((Fragment) study.fragments.get(position)).getView();
    }

    @Test
    public void studyPagesRecordTheWordsProgressAndTheListShowsItOnReturn() {
        WordListActivity list = openUnit();
        list.tabZero.performClick();
        list.learnButton.performClick();
        WordActivity2 study = (WordActivity2) host.runUntil(() -> host.top() instanceof WordActivity2);
        // The zero-trophy tab held only hi, and studying that one word gives four pages.
        assertEquals(4, study.adapter.getCount());

        page(study, 0).findViewById(R.id.detail_next).performClick();
        host.run(100);
        assertEquals(1, study.viewPager.getCurrentItem());
        page(study, 1).findViewById(R.id.read_audio).performClick();
        View spell = page(study, 2);
        // Spelling hi on its page means tapping h then i and submitting, which records that step
        // of the word's progress.
        tapKey(spell.findViewById(R.id.flowlayout), "h");
        tapKey(spell.findViewById(R.id.flowlayout), "i");
        spell.findViewById(R.id.submit_bt).performClick();
        GridView pictures = page(study, 3).findViewById(R.id.gridView);
        // The picture page offers three pictures for the word.
        assertEquals(3, pictures.getAdapter().getCount());

        backTo(list);
        // After study the list holds only the word handed back, hi, now counted under two
        // trophies: one in all, none in zero or single, one in double.
        assertEquals(Arrays.asList("全部1", "零奖杯0", "单奖杯0", "双奖杯1"), tabs(list));
        // The list is back on "全部", and so is the word choice.
        list.selectButton.performClick();
        assertEquals(Arrays.asList("hi"), words(list.listView));
        list.selectButton.performClick();
        // "全部" now lists the studied word as it came back.
        list.tabAll.performClick();
        assertEquals(Arrays.asList("hi"), words(list.listView));
    }

    /**
     * Reads which drawable resource the image was built from, through the Robolectric shadow, so
     * an icon can be compared with an R.drawable or R.mipmap id.
     */
    private static int shownIcon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readAlongSettingsAreStoredShownAgainAndUsedByThePlayer() {
        WordListActivity list = openUnit();
        list.orderPlayButton.performClick();
        WordOrderPlayActivity play = (WordOrderPlayActivity) host.runUntil(() -> host.top() instanceof WordOrderPlayActivity);
        play.settingsLayout.performClick();
        WordRdSettingsActivity settings = (WordRdSettingsActivity) host.runUntil(() -> host.top() instanceof WordRdSettingsActivity);
        // The defaults on first opening are the 2000 ms option and the second style.
        assertEquals(R.drawable.ic_selected, shownIcon(settings.icon2000));
        assertEquals(R.drawable.ic_selected, shownIcon(settings.styleIcon2));
        settings.layout4000.performClick();
        settings.styleLayout3.performClick();
        settings.backLayout.performClick();
        host.run(100);

        play.settingsLayout.performClick();
        // The extra check that the top screen is not the first settings screen waits for the newly
        // opened instance, so what is read back must have been loaded from storage.
        WordRdSettingsActivity again = (WordRdSettingsActivity) host.runUntil(() -> host.top() instanceof WordRdSettingsActivity && host.top() != settings);
        assertEquals(R.drawable.ic_selected, shownIcon(again.icon4000));
        assertEquals(R.drawable.ic_selected, shownIcon(again.styleIcon3));
        backTo(play);
        // After returning, the player has taken up the stored choices: the 4000 ms option becomes
        // the pause between words and the third style becomes a repeat count of 3.
        assertEquals(4000, play.pauseDelayMillis);
        assertEquals(3, play.repeatCount);
    }

    @Test
    public void orderPlayReadsEachWordInTurnPausesResumesAndReplays() {
        WordListActivity list = openUnit();
        list.selectButton.performClick();
        tapRow(list.listView, 1);
        tapRow(list.listView, 2);
        list.confirmSelectButton.performClick();
        // Read style 1 is set before the player opens so it reads each word straight through and
        // reaches the last word within a few runs.
        AppPrefs.setReadStyle(host.app, 1);
        list.orderPlayButton.performClick();
        WordOrderPlayActivity play = (WordOrderPlayActivity) host.runUntil(() -> host.top() instanceof WordOrderPlayActivity);
        assertEquals("bye", play.englishText.getText().toString());
        host.runUntil(() -> play.progressText.getText().toString().equals("2/2"));
        assertEquals("hi", play.englishText.getText().toString());
        // Once the last word finishes, the button turns into replay (重放).
        host.runUntil(() -> play.playButton.getText().toString().equals("重放"));

        play.playButton.performClick();
        // Replay goes straight back to the first word and the button now offers pause (暂停).
        assertEquals("1/2", play.progressText.getText().toString());
        assertEquals("暂停", play.playButton.getText().toString());
        play.playButton.performClick();
        assertEquals("播放", play.playButton.getText().toString());
        // While paused, 3000 ms pass and progress stays at 1/2, which proves the pause stops the
        // timer that moves on to the next word.
        host.run(3000);
        assertEquals("1/2", play.progressText.getText().toString());
        play.playButton.performClick();
        host.runUntil(() -> play.progressText.getText().toString().equals("2/2"));

        // A pause tapped while the screen waits between two words holds playback on the first.
        host.runUntil(() -> play.playButton.getText().toString().equals("重放"));
        play.playButton.performClick();
        // Waiting 1000 ms lands between the first word's 100 ms audio and the move to the second
        // word.
        host.run(1000);
        play.playButton.performClick();
        assertEquals("播放", play.playButton.getText().toString());
        host.run(3000);
        assertEquals("1/2", play.progressText.getText().toString());

        // Leaving the screen releases its player.
        MediaPlayer player = WordOrderPlayActivity.sharedPlayer;
        play.backLayout.performClick();
        host.run(100);
        // END is the state a shadow player enters once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void anEmptyTabsButtonsOpenScreensThatCanBeUsedAndLeft() {
        // No word of Unit 2 has been studied, so its trophy tabs are empty.
        WordListActivity list = openUnit(1);
        // Four words, all still at zero trophies, so the single and double tabs are empty.
        assertEquals(Arrays.asList("全部4", "零奖杯4", "单奖杯0", "双奖杯0"), tabs(list));
        // Spelling opened while the list has handed on no words yet.
        WordLRActivity bare = (WordLRActivity) host.start(new Intent(host.app, WordLRActivity.class));
        // With no extras, the next, result and back buttons must still run without throwing.
        bare.nextButton.performClick();
        bare.resultToggleText.performClick();
        bare.backLayout.performClick();
        host.run(100);

        // Switching to the empty double tab makes every study button below start with no words.
        list.tabDouble.performClick();

        list.learnButton.performClick();
        WordActivity2 study = (WordActivity2) host.runUntil(() -> host.top() instanceof WordActivity2);
        pressBack(study);
        assertTrue(study.isFinishing());
        host.run(100);
        // The older study screen is opened directly with a position extra of 0, and Back has to
        // finish it as well.
        WordActivity3 older = (WordActivity3) host.start(new Intent(host.app, WordActivity3.class).putExtra("_position", 0));
        pressBack(older);
        assertTrue(older.isFinishing());
        host.run(100);

        list.lrButton.performClick();
        WordLRActivity spelling = (WordLRActivity) host.runUntil(() -> host.top() instanceof WordLRActivity);
        spelling.audioIcon.performClick();
        spelling.hintButton.performClick();
        spelling.clearButton.performClick();
        spelling.nextButton.performClick();
        // With no words, the first next goes straight to the results, which list no rows.
        assertEquals(View.VISIBLE, spelling.resultScrollView.getVisibility());
        assertEquals(0, spelling.wordListView.getAdapter().getCount());
        spelling.resultToggleText.performClick();
        spelling.backLayout.performClick();
        host.run(100);

        list.orderPlayButton.performClick();
        WordOrderPlayActivity play = (WordOrderPlayActivity) host.runUntil(() -> host.top() instanceof WordOrderPlayActivity);
        play.playButton.performClick();
        play.playButton.performClick();
        play.settingsLayout.performClick();
        // Play, pause and settings still work on an empty word list.
        host.runUntil(() -> host.top() instanceof WordRdSettingsActivity);
    }

    @Test
    public void spellingGradesTheLettersCountsHintsAndListsTheResults() {
        WordListActivity list = openUnit();
        list.lrButton.performClick();
        WordLRActivity spelling = (WordLRActivity) host.runUntil(() -> host.top() instanceof WordLRActivity);
        assertEquals("你好", spelling.translationText.getText().toString());
        // Ten letter keys are offered for hello, twice its five letters.
        assertEquals(10, spelling.letterFlow.getChildCount());
        for (String letter : new String[]{"h", "e", "l", "l", "o"}) {
            tapKey(spelling.letterFlow, letter);
        }
        // Typing all five letters correctly grades the word at once, with no submit, and counts
        // one correct try.
        assertEquals("正确1次", spelling.correctText.getText().toString());
        spelling.clearButton.performClick();
        // Clearing blanks the answer slots, each slot showing two spaces.
        assertEquals("  ", ((TextView) spelling.answerFlow.getChildAt(0)).getText().toString());
        for (String letter : new String[]{"h", "e", "l", "o", "o"}) {
            tapKey(spelling.letterFlow, letter);
        }
        assertEquals("错误1次", spelling.errorText.getText().toString());
        assertEquals(spelling.getResources().getColor(R.color.wrong), ((TextView) spelling.answerFlow.getChildAt(3)).getCurrentTextColor());
        // The second try h e l o o differs from hello only at index 3, where o stands in place of
        // l, so slot 3 is coloured wrong while slot 2, an l that matches, stays coloured correct.
        assertEquals(spelling.getResources().getColor(R.color.correct), ((TextView) spelling.answerFlow.getChildAt(2)).getCurrentTextColor());

        spelling.hintButton.performClick();
        assertEquals("hello", spelling.hintText.getText().toString());
        assertEquals("提示1次", spelling.hintCountText.getText().toString());
        host.run(3100);
        // The hint shows the whole word and is hidden again after about three seconds.
        assertEquals(View.GONE, spelling.hintText.getVisibility());

        spelling.nextButton.performClick();
        spelling.nextButton.performClick();
        // Two nexts move from word 1 to word 3 of 3; the third next opens the results.
        assertEquals("3/3", spelling.progressText.getText().toString());
        spelling.nextButton.performClick();
        assertEquals(View.VISIBLE, spelling.resultScrollView.getVisibility());
        assertEquals(View.VISIBLE, spelling.resultLayout.getVisibility());
        View helloRow = spelling.wordListView.getAdapter().getView(0, null, spelling.wordListView);
        assertEquals("1", ((TextView) helloRow.findViewById(R.id.word_error_count)).getText().toString());
        // Hello's row counts the one wrong and the one right try made above.
        assertEquals("1", ((TextView) helloRow.findViewById(R.id.word_right_count)).getText().toString());
        helloRow.performClick();
        assertEquals("1/3", spelling.progressText.getText().toString());
        // Tapping a result row goes back to that word, 1/3, and makes the results invisible rather
        // than gone.
        assertEquals(View.INVISIBLE, spelling.resultScrollView.getVisibility());
        spelling.nextButton.performClick();
        assertEquals("2/3", spelling.progressText.getText().toString());
    }

    @Test
    public void wordExercisesHaveOnePageEachAndAreGraded() {
        WordListActivity list = openUnit();
        list.lrButton.performClick();
        WordLRActivity spelling = (WordLRActivity) host.runUntil(() -> host.top() instanceof WordLRActivity);
        spelling.exerciseButton.performClick();
        ExerciseActivity exercises = (ExerciseActivity) host.runUntil(() -> host.top() instanceof ExerciseActivity);
        host.run(100);
        // Hello's exercises give four pages, one for each exercise.
        assertEquals(4, exercises.viewPager.getAdapter().getCount());
        View choice = ((Fragment) exercises.fragments.get(0)).getView();
        assertEquals("hello", ((TextView) choice.findViewById(R.id.tv1)).getText().toString());
        assertEquals("你好", ((TextView) choice.findViewById(R.id.tv2)).getText().toString());
        ListView options = choice.findViewById(R.id.listview);
        View first = options.getAdapter().getView(0, null, options);
        first.findViewById(R.id.tv).performClick();
        // The row is asked for again after the tap so the adapter's graded state is read from a
        // freshly built view.
        View graded = options.getAdapter().getView(0, null, options);
        assertEquals(View.VISIBLE, graded.findViewById(R.id.img).getVisibility());
        assertEquals(R.mipmap.correct, shownIcon(graded.findViewById(R.id.img)));
    }

    @Test
    public void olderVersionsWorkWithTheExtrasTheyRead() {
        WordListActivity list = openUnit();
        WordList2Activity list2 = (WordList2Activity) host.start(new Intent(host.app, WordList2Activity.class)
                .putExtras(list.getIntent()));
        // The second list screen, given the same extras, shows the same counts as the first.
        host.runUntil(() -> list2.allTab.getText().toString().equals("全部3"));
        assertEquals("双奖杯1", list2.doubleTab.getText().toString());
        list2.wordButton.performClick();
        host.runUntil(() -> host.top() instanceof WordActivity2);

        WordActivity3 study = (WordActivity3) host.start(new Intent(host.app, WordActivity3.class).putExtra("_position", 1));
        host.run(100);
        // Position 1 in the older study screen gives six pages.
        assertEquals(6, study.adapter.getCount());
        ((Fragment) study.fragments.get(0)).getView().findViewById(R.id.detail_next).performClick();
        // Moving on from the first page writes task1 with the value 3 into the shared words JSON
        // held in AppConfig.
        assertTrue(AppConfig.wordsJson.contains("\"task1\":\"3\""));
    }
}
