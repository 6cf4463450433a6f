/*
 * Drives the game and notes features under Robolectric through AppHost. Tab 4 leads to a grid of
 * game units in which only the first is open, unless the user is a VIP or the config unlocks all
 * units. The match game pairs word cards whose text equals another card's answer. Tab 3 or direct
 * intents open a unit's notes and a note's HTML page. Helpers launch the main activity for a book,
 * start activities with the extras they read and pick matching or mismatching cards, and every
 * check waits on host.run or host.runUntil for asynchronous loads.
 */
package com.brineria.xgnyydc.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xgnyydc.Main2Activity;
import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.alipay.PayDemoActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.bj.BijiMain3Activity;
import com.brineria.xgnyydc.bj.BijiMain4Activity;
import com.brineria.xgnyydc.bj.BijiMainActivity;
import com.brineria.xgnyydc.util.AppPrefs;

import java.nio.charset.StandardCharsets;

import model.WordCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.AppHost;

/** Game units with their locks, the match game, a unit's notes and a note's page. */
@RunWith(RobolectricTestRunner.class)
public class GameBjTest {
    /**
     * Created before each test and stopped after it.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
        // appConfig is static and outlives the host, so a test that sets allUnlocked would
        // otherwise change the lock state seen by later tests.
        MyApplication.appConfig.allUnlocked = false;
    }

    private static View row(GridView grid, int position) {
        // Builds a row view from the adapter instead of using a laid-out child, so a row can be
        // read and clicked before layout.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static ListView tabList(Main2Activity main) {
        // Each tab shows its rows in the current fragment's listview, so this must be read after
        // the tab switch.
        return main.currentFragment.getView().findViewById(R.id.listview);
    }

    private GameUnitListActivity openGameUnits() {
        return openGameUnits(1);
    }

    private GameUnitListActivity openGameUnits(int bookId) {
        Main2Activity main = host.launchToMain(bookId);
        main.tabLayout4.performClick();
        host.run(200);
        ListView games = tabList(main);
        // Row 0 of tab 4 leads to the game units. The grid's adapter is set only after the units
        // load, hence the two-part wait.
        games.performItemClick(games.getChildAt(0), 0, 0);
        host.runUntil(() -> host.top() instanceof GameUnitListActivity
                && ((GameUnitListActivity) host.top()).gridView.getAdapter() != null);
        return (GameUnitListActivity) host.top();
    }

    private GameLianActivity startGame(String unitId, String unitName) {
        Intent intent = new Intent(host.app, GameLianActivity.class)
                .putExtra("book_id", "1").putExtra("unit_id", unitId).putExtra("unit_name", unitName);
        GameLianActivity game = (GameLianActivity) host.start(intent);
        // Either the cards load or the activity finishes itself, as it does with too few words.
        // Waiting on both lets the too-few-words test end the wait.
        host.runUntil(() -> game.gridView.getAdapter() != null || game.isFinishing());
        return game;
    }

    private static int partnerOf(ListAdapter cards, int position) {
        WordCard card = (WordCard) cards.getItem(position);
        for (int i = 0; i < cards.getCount(); i++) {
            // The partner is the first card whose text equals this card's answer. Having none is
            // treated as broken test data.
            if (((WordCard) cards.getItem(i)).getText().equals(card.getAnswer())) return i;
        }
        throw new AssertionError("no partner");
    }

    private static int strangerOf(ListAdapter cards, int position) {
        WordCard card = (WordCard) cards.getItem(position);
        for (int i = 0; i < cards.getCount(); i++) {
            WordCard other = (WordCard) cards.getItem(i);
            // Any other card whose text is not this card's answer, so tapping the two always makes
            // a wrong pair.
            if (i != position && !other.getText().equals(card.getAnswer())) return i;
        }
        throw new AssertionError("no stranger");
    }

    @Test
    public void gameUnitsFromTab4LockAllButTheFirstAndOpenTheGameOrActivation() {
        GameUnitListActivity units = openGameUnits();
        GridView grid = units.gridView;
        assertEquals(2, grid.getAdapter().getCount());
        // Only the first unit is free: its lock overlay is gone, while the second unit shows one.
        assertEquals(View.GONE, row(grid, 0).findViewById(res.ResId.lock_layout).getVisibility());
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(res.ResId.lock_layout).getVisibility());

        row(grid, 1).performClick();
        // A locked unit opens the payment screen instead of the game. getNextStartedActivity
        // consumes that intent, so the next call sees the game's intent.
        assertEquals(PayDemoActivity.class.getName(), shadowOf(units).getNextStartedActivity().getComponent().getClassName());
        row(grid, 0).performClick();
        Intent game = shadowOf(units).getNextStartedActivity();
        assertEquals(GameLianActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1", game.getStringExtra("book_id"));
        // The game receives the book id and the unit's own id as string extras: 11 for book 1's
        // first unit.
        assertEquals("11", game.getStringExtra("unit_id"));
    }

    @Test
    public void unitsAreOpenToVipsOrWhenAllAreUnlocked() {
        GameUnitListActivity units = openGameUnits();
        MyApplication.appConfig.allUnlocked = true;
        // The flag is read when a row view is built, so a freshly built second row shows no lock.
        assertEquals(View.GONE, row(units.gridView, 1).findViewById(res.ResId.lock_layout).getVisibility());
        MyApplication.appConfig.allUnlocked = false;
        // With the flag off again, the VIP preference alone must let the second unit open the
        // game.
        AppPrefs.setVipFlag(host.app, 1);
        row(units.gridView, 1).performClick();
        assertEquals(GameLianActivity.class.getName(), shadowOf(units).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidOrderForAnotherBookLeavesTheGameUnitsLocked() {
        host.launchToMain(2);
        // While book 2 is current, a new order is created for the first stub user and marked paid.
        // Book 2's second unit must still show its lock afterwards.
        host.stub.markPaid(host.stub.newOrder(host.stub.users.values().iterator().next(), 1, 1800).orderNo);
        // Closing every activity makes the next launch read the stored state afresh.
        MyApplication.getInstance().finishAllActivities();
        host.run(100);
        GameUnitListActivity units = openGameUnits(2);
        assertEquals(View.VISIBLE, row(units.gridView, 1).findViewById(res.ResId.lock_layout).getVisibility());
    }

    @Test
    public void aLessonNameWithoutASecondWordIsShownWhole() {
        // Entry 2 of the units array is the one shown first for book 2. A name with no second word
        // is shown whole as the title, and the lesson tag is hidden.
        host.stub.data.getJSONArray("units").getJSONObject(2).put("name", "Lesson1");
        View first = row(openGameUnits(2).gridView, 0);
        assertEquals("Lesson1", ((TextView) first.findViewById(res.ResId.title_text)).getText().toString());
        assertEquals(View.GONE, first.findViewById(res.ResId.lesson_tag).getVisibility());
    }

    @Test
    public void matchingPairsClearTheBoardAndWin() {
        GameLianActivity game = startGame("11", "Unit 1");
        assertEquals("Unit 1", game.titleView.getText().toString());
        ListAdapter cards = game.gridView.getAdapter();
        // Three words make one pair: an English card and its Chinese card.
        assertEquals(2, cards.getCount());
        row(game.gridView, 0).performClick();
        // A right pair is marked correct at once.
        row(game.gridView, partnerOf(cards, 0)).performClick();
        assertEquals(Boolean.TRUE, ((WordCard) cards.getItem(0)).getCorrect());
        // The matched cards disappear only after a delay, and the win toast follows; 2100 ms
        // covers both.
        host.run(2100);
        assertFalse(((WordCard) cards.getItem(0)).isVisible());
        assertEquals("恭喜你，全部配对正确！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPairTurnsBackAndSpoilsTheWinUntilReshuffled() {
        GameLianActivity game = startGame("12", "Unit 2");
        ListAdapter cards = game.gridView.getAdapter();
        assertEquals(4, cards.getCount());
        // Starts from card 0 and picks a card that is not its partner.
        int first = 0, wrong = strangerOf(cards, 0);
        row(game.gridView, first).performClick();
        row(game.gridView, wrong).performClick();
        assertEquals(Boolean.FALSE, ((WordCard) cards.getItem(wrong)).getCorrect());
        // After about a second, the wrong card is no longer selected.
        host.run(1100);
        assertFalse(((WordCard) cards.getItem(wrong)).isSelected());
        // Every card still visible is then matched with its partner, with time for each pair to
        // clear. Even on a cleared board no toast appears, because of the earlier wrong pair.
        for (int i = 0; i < cards.getCount(); i++) {
            if (((WordCard) cards.getItem(i)).isVisible()) {
                row(game.gridView, i).performClick();
                row(game.gridView, partnerOf(cards, i)).performClick();
                host.run(2100);
            }
        }
        assertNull(ShadowToast.getLatestToast());

        // Refreshing reshuffles the cards into a new adapter, with the cards visible again.
        game.refreshButton.performClick();
        assertTrue(game.gridView.getAdapter() != cards);
        assertTrue(((WordCard) game.gridView.getAdapter().getItem(0)).isVisible());
    }

    @Test
    public void tooFewWordsEndTheGame() {
        GameLianActivity game = startGame("21", "Lesson 1");
        // Unit 21 has too few words, so the game shows a toast and finishes instead of showing
        // cards.
        assertTrue(game.isFinishing());
        assertEquals("单词太少，不能完成游戏！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tab3OpensTheNotesOfTheTappedUnit() {
        Main2Activity main = host.launchToMain(1);
        main.tabLayout3.performClick();
        host.run(200);
        // Tab 3's list loads asynchronously. Waiting for more than one child ensures row 1 exists
        // before it is tapped.
        host.runUntil(() -> tabList(main).getAdapter() != null && tabList(main).getChildCount() > 1);
        ListView units = tabList(main);
        units.performItemClick(units.getChildAt(1), 1, 1);
        BijiMain3Activity notes = (BijiMain3Activity) host.runUntil(() -> host.top() instanceof BijiMain3Activity
                && ((BijiMain3Activity) host.top()).listview.getAdapter() != null);
        assertEquals(2, notes.listview.getAdapter().getCount());
        // Tapping note row 1 opens BijiMain4Activity and passes that note's title as an extra.
        shadowOf(notes.listview).performItemClick(1);
        Intent note = shadowOf(notes).getNextStartedActivity();
        assertEquals("It's ...", note.getStringExtra("note_title"));
        assertEquals(BijiMain4Activity.class.getName(), note.getComponent().getClassName());
    }

    private BijiMain3Activity openNotes(String unitId, String unitName) {
        return (BijiMain3Activity) host.start(new Intent(host.app, BijiMain3Activity.class)
                .putExtra("unit_id", unitId).putExtra("unit_name", unitName));
    }

    @Test
    public void aUnitsOnlyNoteOpensStraightAwayAndNoNotesAreSaidToBeComing() {
        // Unit 11 has a single note, so the notes list opens it directly and finishes itself.
        BijiMain3Activity single = openNotes("11", "Unit 1");
        BijiMain4Activity page = (BijiMain4Activity) host.runUntil(() -> host.top() instanceof BijiMain4Activity);
        assertTrue(single.isFinishing());
        assertEquals("打招呼", page.noteTitleView.getText().toString());

        // Unit 22 has no notes, so only a toast appears.
        openNotes("22", "Lesson 2");
        host.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("内容整理中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNotesPageShowsItsHtmlWithImagesFittedToTheWidth() {
        Intent intent = new Intent(host.app, BijiMain4Activity.class).putExtra("note_title", "打招呼")
                .putExtra("note_data", "<p>Hello</p><img src=\"a.png\">").putExtra("unit_name", "Unit 1");
        BijiMain4Activity page = (BijiMain4Activity) host.start(intent);
        assertEquals("Unit 1", page.titleView.getText().toString());
        assertEquals("打招呼", page.noteTitleView.getText().toString());
        ShadowWebView web = shadowOf(page.webView);
        // The page is loaded as base64 data, so it is decoded before checking that the note's HTML
        // is embedded unchanged.
        String html = new String(Base64.decode(web.getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html.contains("<p>Hello</p><img src=\"a.png\">"));
        // Finishing the page load runs a javascript URL that caps every image's width at 100%.
        web.getWebViewClient().onPageFinished(page.webView, "about:blank");
        assertTrue(web.getLastLoadedUrl().contains("img.style.maxWidth = '100%'"));
    }

    @Test
    public void theUsersNotesOfAUnitListOrSayThereAreNone() {
        Intent intent = new Intent(host.app, BijiMainActivity.class)
                .putExtra("book_id", "1").putExtra("unit_id", "11").putExtra("unit_name", "Unit 1");
        BijiMainActivity notes = (BijiMainActivity) host.start(intent);
        host.runUntil(() -> notes.listview.getAdapter() != null);
        assertEquals("Unit 1", notes.unitTitle.getText().toString());
        View first = notes.listview.getAdapter().getView(0, null, notes.listview);
        // The first row shows the title of the unit's first note.
        assertEquals("打招呼", ((TextView) first.findViewById(res.ResId.tv_title)).getText().toString());

        // No unit_name extra is passed here. Unit 22 has no notes, so only the toast is checked.
        host.start(new Intent(host.app, BijiMainActivity.class).putExtra("book_id", "1").putExtra("unit_id", "22"));
        host.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
    }
}
