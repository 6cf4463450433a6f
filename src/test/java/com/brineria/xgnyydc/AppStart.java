/*
 * A single Robolectric test with native graphics, so the screenshot holds real pixels. After
 * AppHost runs the app, it walks the decor view of the top activity, and of the latest dialog if
 * that is still showing, printing each visible non-empty TextView. It then draws the decor view
 * into an ARGB_8888 bitmap written as PNG. host.stop runs in finally, so the host shuts down even
 * when a step throws.
 */
package com.brineria.xgnyydc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stub.AppHost;

/**
 * The start command (README): runs the app as Android would, MyApplication and then the
 * manifest's launcher activity, against the stub server; runs the main looper for a while
 * (-Dstart.millis, default 15000 ms of app time), then prints the visible texts of the screen on
 * top and saves it as target/start.png. It drives nothing a user would do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            host.launch();
            // Long.getLong reads the system property start.millis, so -Dstart.millis=30000 runs 30
            // s; an absent or non-numeric value falls back to 15000.
            Activity top = host.run(Long.getLong("start.millis", 15000));
            View screen = top.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(screen, texts);
            // The latest dialog Robolectric recorded may already be closed, so its texts are added
            // only while it still shows.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("Screen on top: " + top.getClass().getName() + "\n" + texts);
            // The bitmap matches the decor view's laid-out size; a dialog's window is separate and
            // does not appear in this picture.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and FileOutputStream
            // throws if the target folder does not exist.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false if this view or any ancestor is not visible, so hidden branches are
        // skipped whole.
        if (!view.isShown()) return;
        // Buttons and edit fields are TextViews too, so their labels and contents are printed as
        // well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
