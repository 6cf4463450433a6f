package com.brineria.xgnyydc.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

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

/** Issue 7's jobs: a unit's words from tab 0, study pages, order play and its settings, spelling, word exercises. */
@RunWith(RobolectricTestRunner.class)
public class WordTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        host.stop();
        WordConfig.useWordsApi = true;
    }

    /** From the launcher to the main screen (book 1 chosen), then tab 0's row for unit "Unit 1 Hello". */
    private WordListActivity openUnit() {
        AppPrefs.saveAgreeFlag(host.app, 1);
        host.app.getSharedPreferences("kaouyu", 0).edit().putInt("CurBook", 1).commit();
        host.launch();
        Main2Activity main = (Main2Activity) host.runUntil(() -> host.top() instanceof Main2Activity);
        ListView units = main.currentFragment.getView().findViewById(R.id.listview);
        host.runUntil(() -> units.getAdapter() != null && units.getAdapter().getCount() > 0);
        units.performItemClick(null, 0, 0);
        WordListActivity list = (WordListActivity) host.runUntil(() -> host.top() instanceof WordListActivity);
        host.runUntil(() -> list.tabAll.getText().toString().startsWith("全部"));
        return list;
    }

    /** The en texts of a list's rows. */
    private static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.add(((Word) adapter.getItem(i)).getEn());
        }
        return words;
    }

    /** Taps row i of a list as the user would. */
    private static void tapRow(ListView list, int i) {
        list.getAdapter().getView(i, null, list).performClick();
    }

    private static List<String> tabs(WordListActivity list) {
        return Arrays.asList(list.tabAll.getText().toString(), list.tabZero.getText().toString(),
                list.tabSingle.getText().toString(), list.tabDouble.getText().toString());
    }

    /** Android resumes the screen below when the one on top finishes. */
    private void backTo(Activity below) {
        host.top().finish();
        host.run(100);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
    }

    @Test
    public void unitWordsAreSortedIntoTrophyTabsAndTheTipOpensOnce() {
        WordListActivity list = openUnit();
        assertEquals("Unit 1 Hello", list.title.getText().toString());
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
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.id_favorite).getVisibility());
        list.tabAll.performClick();
        assertEquals(Arrays.asList("hello", "bye", "hi"), words(list.listView));

        list.finish();
        host.run(100);
        WordListActivity again = (WordListActivity) host.start(list.getIntent());
        host.runUntil(() -> again.tabAll.getText().toString().equals("全部3"));
        assertEquals(View.GONE, again.tipOverlay.getVisibility());
    }
}
