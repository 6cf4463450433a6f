/*
 * Drives the exercise screens end to end under Robolectric through the AppHost stub. A book is
 * launched into the main activity, tab 2 lists its units, and tapping a unit opens
 * ActivityExercise with one pager page per question. Helpers switch pages, tap flow-layout chips,
 * simulate drag-and-drop and read a page's private player by reflection. Every action is followed
 * by host.run or host.runUntil so that posted work and asynchronous loads finish before anything
 * is asserted. The media shadow gives every source a fixed duration so that pages can prepare
 * audio without real files.
 */
package com.brineria.xgnyydc.exs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brineria.xgnyydc.Main2Activity;
import com.brineria.xgnyydc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.exercise.drag.DragExerciseFragment;
import config.AppConfig;
import stub.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ExsTest {
    /**
     * Created anew before each test and stopped after it, so one test's activities do not carry
     * into the next.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Every source reports a 1000 ms duration and no preparation delay, so a page's player can
        // prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The app launched with this book as the current one, then tab 2 with the book's units listed. */
    private ListView openTab2(int bookId) {
        Main2Activity main = host.launchToMain(bookId);
        // The tab click replaces currentFragment, and the 100 ms run lets the new fragment attach
        // before its view is read.
        main.tabLayout2.performClick();
        host.run(100);
        ListView units = main.currentFragment.getView().findViewById(R.id.listview);
        // Unit rows arrive asynchronously. Waiting for exactly two children ties this helper to
        // books whose tab 2 lists two units.
        host.runUntil(() -> units.getChildCount() == 2);
        return units;
    }

    /** Taps the unit in this row of tab 2, which loads its test and opens the test screen. */
    private ActivityExercise openTest(int bookId, int row) {
        ListView units = openTab2(bookId);
        // The row index is passed as both position and id. The test screen opens only after its
        // data loads, so the wait is on the top activity rather than on the click.
        units.performItemClick(units.getChildAt(row), row, row);
        return (ActivityExercise) host.runUntil(() -> host.top() instanceof ActivityExercise);
    }

    private Fragment page(ActivityExercise screen, int index) {
        // Selecting the item triggers the screen's page-change handling, which updates the title,
        // subtitle and hint. The 100 ms run lets its posted work begin.
        screen.viewPager.setCurrentItem(index);
        host.run(100);
        return (Fragment) screen.pages.get(index);
    }

    private ExercisesBean.SectionsBean.DatalistBean question(ActivityExercise screen, int index) {
        return (ExercisesBean.SectionsBean.DatalistBean) screen.questionList.get(index);
    }

    /** Taps the child of a flow layout that shows this text. */
    private void tap(Fragment page, int layout, String... texts) {
        ViewGroup group = page.getView().findViewById(layout);
        for (String text : texts) {
            // Only the first child with matching text is clicked. Texts are tapped in the order
            // given, which is the order the stored answer takes; for example "am", "I", "Sarah" is
            // stored as "am^I^Sarah".
            for (int i = 0; i < group.getChildCount(); i++) {
                if (((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
                    group.getChildAt(i).performClick();
                    break;
                }
            }
        }
    }

    private View row(Fragment page, int list, int position) {
        AdapterView<?> view = page.getView().findViewById(list);
        // Builds a fresh row view from the adapter rather than reading a laid-out child, so any
        // position can be reached. Clicks on it go to the listeners the adapter sets on that view.
        return view.getAdapter().getView(position, null, view);
    }

    /** Long-presses the chip of each word and drops it on the row, as a drag does. */
    private void drop(Fragment page, int position, String... words) {
        View row = ((ViewGroup) page.getView().findViewById(R.id.listview)).getChildAt(position);
        ViewGroup chips = page.getView().findViewById(R.id.flowlayout);
        for (String word : words) {
            for (int i = 0; i < chips.getChildCount(); i++) {
                // Chips are found by tag, not by text. The long press lets the page note which
                // chip is being dragged before the drop arrives.
                if (word.equals(chips.getChildAt(i).getTag())) chips.getChildAt(i).performLongClick();
            }
            ClipData clip = ClipData.newPlainText("", word);
            // ACTION_DRAG_STARTED is sent before ACTION_DROP, as the platform does. Each word
            // travels as its own plain-text clip, so a row given two words receives two separate
            // drops in order.
            row.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                    .setClipDescription(clip.getDescription()).build());
            row.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip).build());
        }
    }

    private int iconOf(ImageView view) {
        // Reads the resource id the shown drawable was created from, so the play icon's state can
        // be compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The player this page plays its audio with. */
    private MediaPlayer player(Fragment page) throws Exception {
        // The page's player is a private field named mediaPlayer, so renaming it breaks the
        // playback test.
        Field field = page.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(page);
    }

    @Test
    public void testOpensOnePagePerQuestionByTypeWithHeaderAndAudio() {
        ActivityExercise screen = openTest(1, 0);
        // Each question's type picks its page class. Types 3, 4 and 9 appear twice, so one class
        // backs several pages.
        Class<?>[] pageTypes = {FragmentExerciseType2.class, FragmentExerciseType3.class, FragmentExerciseType4.class,
                FragmentExerciseType9.class, FragmentExerciseType11.class, ExerciseType13Fragment.class,
                FragmentExerciseType4.class, FragmentExerciseType5.class, FragmentExerciseType3.class, FragmentExerciseType9.class};
        assertEquals(pageTypes.length, screen.pagerAdapter.getCount());
        for (int i = 0; i < pageTypes.length; i++) {
            assertSame(pageTypes[i], screen.pagerAdapter.getItem(i).getClass());
        }
        assertEquals("一、听音选图", screen.titleView.getText().toString());
        assertEquals("1/10", screen.subtitleView.getText().toString());
        // The first page's audio starts by itself.
        host.run(600);
        Fragment first = (Fragment) screen.pages.get(0);
        assertEquals(R.mipmap.icon_play, iconOf(first.getView().findViewById(R.id.play_iv)));

        Fragment choice = page(screen, 2);
        assertEquals("三、听音选择", screen.titleView.getText().toString());
        assertEquals("3/10", screen.subtitleView.getText().toString());
        assertEquals("听录音，选择正确的句子。", screen.hintView.getText().toString());
        ImageView play = choice.getView().findViewById(R.id.play_iv);
        // Resetting the icon first makes the later check prove that the tap on iv_ll changed it,
        // not the earlier autoplay.
        play.setImageResource(R.mipmap.role_hf0);
        choice.getView().findViewById(R.id.iv_ll).performClick();
        host.run(100);
        assertEquals(R.mipmap.icon_play, iconOf(play));
    }

    @Test
    public void testEachTypeGradesItsAnswer() {
        ActivityExercise screen = openTest(1, 0);
        // Pages 0, 2 and 6 grade on the tap itself. The drag pages submit with sb_bt, and the
        // other pages with submit_bt.
        row(page(screen, 0), R.id.gridView, 0).performClick();
        tap(page(screen, 1), R.id.flowlayout, "am", "I", "Sarah");
        page(screen, 1).getView().findViewById(R.id.submit_bt).performClick();
        row(page(screen, 2), R.id.listview, 1).findViewById(R.id.tv).performClick();
        Fragment drag = page(screen, 3);
        drop(drag, 0, "Hello");
        drop(drag, 1, "bye");
        drag.getView().findViewById(R.id.sb_bt).performClick();
        tap(page(screen, 4), R.id.flowlayout, "H", "i");
        page(screen, 4).getView().findViewById(R.id.submit_bt).performClick();
        tap(page(screen, 5), R.id.flowlayout, "r", "e", "a");
        page(screen, 5).getView().findViewById(R.id.submit_bt).performClick();
        row(page(screen, 6), R.id.listview, 0).findViewById(R.id.tv).performClick();
        Fragment match = page(screen, 7);
        ViewGroup left = match.getView().findViewById(R.id.left_ll);
        left.getChildAt(0).performClick();
        tap(match, R.id.right_ll, "你好");
        left.getChildAt(1).performClick();
        tap(match, R.id.right_ll, "再见");
        match.getView().findViewById(R.id.submit_bt).performClick();
        tap(page(screen, 8), R.id.flowlayout, "Hello!", "Hi, I'm Sarah.", "Nice to meet you.");
        page(screen, 8).getView().findViewById(R.id.submit_bt).performClick();
        Fragment cloze = page(screen, 9);
        // The cloze's first line has two blanks, so its row takes two drops in order. The three
        // words are stored joined by ^ across both lines.
        drop(cloze, 0, "Hello", "are");
        drop(cloze, 1, "thank");
        cloze.getView().findViewById(R.id.sb_bt).performClick();

        // Expected grades in page order. Page 1 taps the words in the wrong order, page 5 spells a
        // wrong word, and page 6 picks row 0; every other page gets its correct answer.
        boolean[] right = {true, false, true, true, true, false, false, true, true, true};
        for (int i = 0; i < right.length; i++) {
            assertTrue("question " + i, question(screen, i).isIf_submitted());
            assertEquals("question " + i, right[i], question(screen, i).isIf_right());
        }
        assertEquals("am^I^Sarah", question(screen, 1).getUser_answer());
        assertEquals("Hello^are^thank", question(screen, 9).getUser_answer());
        // A submitted drag page rebuilt shows each line's own fills, also after a two-blank line.
        ((FragmentExerciseType9) cloze).initData();
        assertEquals("I'm fine, thank you.", ((TextView) row(cloze, R.id.listview, 1).findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void testPagesPlayOnlyWhileShownAndReleaseTheirPlayers() throws Exception {
        ActivityExercise screen = openTest(1, 0);
        // Lets the first page's autoplay start so its player exists when it is captured later.
        host.run(600);
        Fragment pictures = (Fragment) screen.pages.get(0);
        // A page left within half a second does not start its audio over the next one.
        Fragment spell = page(screen, 4);
        page(screen, 5);
        host.run(600);
        ImageView play = spell.getView().findViewById(R.id.play_iv);
        assertEquals(R.mipmap.role_hf0, iconOf(play));
        page(screen, 4);
        host.run(600);
        assertEquals(R.mipmap.icon_play, iconOf(play));
        MediaPlayer spelling = player(spell);

        Fragment choice = page(screen, 2);
        host.run(600);
        // After moving away to page 2 and waiting, the spelling page's player must have been
        // released, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(spelling).getState());
        // Captured before backing out. Every captured player must be in END by the time the
        // activity is destroyed.
        MediaPlayer[] shared = {player(pictures), player(choice)};
        screen.backLayout.performClick();
        host.runUntil(screen::isDestroyed);
        for (MediaPlayer player : shared) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void testDragPageShortOfAnswersSaysSoAndIgnoresItsButtons() {
        ActivityExercise screen = openTest(1, 0);
        // Two lines, the first with two blanks, and only an answer per line.
        question(screen, 9).setAnswer("Hello^are");
        Fragment cloze = page(screen, 9);
        assertEquals("数据初始化失败!", ShadowToast.getTextOfLatestToast());
        cloze.getView().findViewById(R.id.rt_bt).performClick();
        cloze.getView().findViewById(R.id.sb_bt).performClick();
        assertFalse(question(screen, 9).isIf_submitted());
    }

    /** Answers unit 21's choice right and its sentence wrong. */
    private void answerHalf(ActivityExercise screen) {
        // Row 0 is the right choice. The sentence words are tapped in the wrong order, so one of
        // the two questions is right.
        row(page(screen, 0), R.id.listview, 0).findViewById(R.id.tv).performClick();
        tap(page(screen, 1), R.id.flowlayout, "this", "Is", "yours");
        page(screen, 1).getView().findViewById(R.id.submit_bt).performClick();
    }

    @Test
    public void testSubmitScoresStoresReopensAndRetakes() {
        // Book 2's first unit has a two-question test.
        ActivityExercise screen = openTest(2, 0);
        page(screen, 1);
        // Submitting while questions are unanswered only toasts and moves the pager back to
        // question 0, even though page 1 was showing.
        screen.submitButton.performClick();
        assertEquals("还有题目没有完成！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen.viewPager.getCurrentItem());

        answerHalf(screen);
        screen.submitButton.performClick();
        // The score is the share of right answers as a percentage: 1 of 2 gives 50.
        assertEquals("得分：50", screen.scoreView.getText().toString());
        // isFinished becomes true later than the score text appears, so it is waited for before
        // the result views are checked.
        host.runUntil(() -> screen.isFinished);
        assertEquals(View.VISIBLE, screen.resultLayout.getVisibility());
        assertEquals(2, screen.gridView.getAdapter().getCount());
        assertEquals(2, screen.answerList.getAdapter().getCount());

        // Tapping a grid cell hides the results and jumps to that question. Submitting again on
        // the finished test shows the results once more.
        screen.gridView.performItemClick(null, 1, 1);
        assertEquals(View.GONE, screen.resultLayout.getVisibility());
        assertEquals(1, screen.viewPager.getCurrentItem());
        screen.submitButton.performClick();
        assertEquals(View.VISIBLE, screen.resultLayout.getVisibility());

        List<?> answered = screen.questionList;
        // Reloading replaces the question list object. The reference change marks the end of the
        // reload, after which the finished flag, the results and the submitted flags are all
        // cleared.
        screen.reloadButton.performClick();
        host.runUntil(() -> screen.questionList != answered);
        assertFalse(screen.isFinished);
        assertEquals(View.GONE, screen.resultLayout.getVisibility());
        assertFalse(question(screen, 0).isIf_submitted());
    }

    @Test
    public void testHistoryListsStoredTests() {
        ActivityExercise screen = openTest(2, 0);
        // With nothing stored yet, history only toasts and no new activity opens.
        screen.historyLayout.performClick();
        host.run(300);
        assertEquals("暂无记录！", ShadowToast.getTextOfLatestToast());
        assertSame(screen, host.top());

        answerHalf(screen);
        screen.submitButton.performClick();
        host.runUntil(() -> screen.isFinished);
        screen.historyLayout.performClick();
        // History rows load after the activity starts, so the wait covers both the activity and
        // its adapter.
        ActivityTestHistory history = (ActivityTestHistory) host.runUntil(() -> host.top() instanceof ActivityTestHistory
                && ((ActivityTestHistory) host.top()).listView.getAdapter() != null);
        Adapter rows = history.listView.getAdapter();
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, history.listView);
        // A row shows the unit name, two spaces and the score followed by 分. The date is shown
        // down to the minute.
        assertEquals("Lesson 1 Excuse me  50分", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date_text)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void testAUnitWithoutATestSaysSo() {
        ListView units = openTab2(1);
        // Book 1's second unit has no test, so only a toast appears and the main screen stays on
        // top.
        units.performItemClick(units.getChildAt(1), 1, 1);
        host.runUntil(() -> "没有内容".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.top() instanceof Main2Activity);
    }

    @Test
    public void testOlderVersionsWork() {
        // Set before starting the older screen so it loads test 21, the two-question test; it then
        // opens ActivityExercise on top.
        AppConfig.testId = "21";
        ActivityExercise2 older = (ActivityExercise2) host.start(new Intent(host.app, ActivityExercise2.class));
        ActivityExercise screen = (ActivityExercise) host.runUntil(() -> host.top() instanceof ActivityExercise);
        assertEquals(2, screen.pagerAdapter.getCount());
        assertEquals(View.VISIBLE, older.submitButton.getVisibility());

        // The drag page of the other version, given a question as the pager gives it.
        ArrayList<ExercisesBean.SectionsBean.DatalistBean> questions = new ArrayList<>();
        ExercisesBean.SectionsBean.DatalistBean question = new ExercisesBean.SectionsBean.DatalistBean();
        // Two lines split by ^ hold three blanks in all, and the answers fill those blanks in
        // order across the lines.
        question.setQuestion("____ are ____.^It is ____.");
        question.setAnswer("You^right^red");
        questions.add(question);
        DragExerciseFragment drag = new DragExerciseFragment();
        drag.load(questions, 0, 1);
        // The page is added by hand to rootLayout so it gets a view the helpers can reach.
        screen.getSupportFragmentManager().beginTransaction().add(R.id.rootLayout, drag).commitNow();
        host.run(100);
        drop(drag, 0, "You", "right");
        drop(drag, 1, "red");
        drag.getView().findViewById(R.id.sb_bt).performClick();
        assertTrue(question.isIf_right());
        // As in the newer drag page, the rebuilt second line must use the third answer: "It is
        // red.".
        drag.initData();
        assertEquals("It is red.", ((TextView) row(drag, R.id.listview, 1).findViewById(R.id.tv)).getText().toString());

        // Its submit button loads the test again and opens it once more.
        older.submitButton.performClick();
        // The newly opened ActivityExercise must be a different instance from screen.
        host.runUntil(() -> host.top() instanceof ActivityExercise && host.top() != screen);
    }
}
