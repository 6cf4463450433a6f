package com.brineria.xgnyydc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @ContentView(android.R.layout.simple_list_item_1)
    public static class Screen extends BaseActivity {
        final List<String> calls = new ArrayList<>();
        @ViewInject(android.R.id.text1)
        TextView text;

        @Override
        public void initViews() {
            calls.add("views:" + (text != null));
        }

        @Override
        public void onReleaseResources() {
            calls.add("bar");
        }

        @Override
        public void loadData() {
            calls.add("data");
        }

        @Override
        public void bindListeners() {
            calls.add("listeners");
        }

        @Override
        public void onReleaseData() {
            calls.add("release");
        }
    }

    @ContentView(android.R.layout.simple_list_item_1)
    public static class Page extends BaseFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void initData() {
            calls.add("data");
        }

        @Override
        protected void initView() {
            calls.add("view:" + (getView() != null));
        }

        @Override
        protected void setListener() {
            calls.add("listener");
        }
    }

    @Test
    public void injectionThenHooksRunInsideOnCreateInOrderAndTheStackFollowsTheScreen() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create();
        Screen screen = controller.get();
        assertEquals(Arrays.asList("views:true", "bar", "data", "listeners"), screen.calls);
        assertTrue(screen.isReady() && screen.appConfig == MyApplication.appConfig);
        assertTrue(MyApplication.activityStack.contains(screen));

        controller.destroy();
        assertEquals("release", screen.calls.get(4));
        assertFalse(MyApplication.activityStack.contains(screen));
    }

    @Test
    public void screenRestoredIntoANewProcessStartsTheAppAgain() {
        BaseActivity.stateLoaded = false;
        try {
            Screen screen = Robolectric.buildActivity(Screen.class).create(new Bundle()).get();
            assertFalse(screen.isInitialized());
            assertTrue(screen.calls.isEmpty() && screen.isFinishing());
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals("com.brineria.xgnyydc.WelcomeActivity", next.getComponent().getClassName());
        } finally {
            BaseActivity.stateLoaded = true;
        }
    }

    @Test
    public void installPermissionOpensTheUnknownSourcesSettings() {
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        screen.requestPermission(2, (code, results) -> screen.calls.add("answered"),
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.intent.getAction());
        assertEquals(2, started.requestCode);
        assertFalse(screen.calls.contains("answered"));
    }

    @Test
    public void runtimePermissionAnswerReachesTheCallback() {
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        int[][] answer = new int[1][];
        screen.requestPermission(1, (code, results) -> answer[0] = results, Manifest.permission.RECORD_AUDIO);
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);

        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(new int[]{PackageManager.PERMISSION_DENIED}, answer[0]);
    }

    @Test
    public void fragmentInjectsItsViewThenRunsDataViewListener() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(Arrays.asList("data", "view:true", "listener"), page.calls);
        assertTrue(page.myuser == MyApplication.appConfig);
    }
}
