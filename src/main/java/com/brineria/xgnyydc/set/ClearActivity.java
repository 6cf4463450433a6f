/*
 * Shows a screen with a back row and a clear-cache row. Tapping the clear row opens a confirmation
 * dialog; confirming starts a background thread that empties the app's internal files directory
 * while a loading dialog is shown. The views are taken from the binding in initView and are then
 * read by onCreate and the listeners, so initView must have run before either uses them. The
 * worker thread dismisses the loading dialog once deleteRecursively returns.
 */
package com.brineria.xgnyydc.set;

import ui.ActivityNavigator;

import databinding.ClearLayoutBinding;

import ui.DialogHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;

import java.io.File;

public class ClearActivity extends BaseActivity {
    /**
     * Holds the inflated layout; initStatusBar reads its status bar view, so this must be assigned
     * by initView before that call.
     */
    public ClearLayoutBinding binding;

    public LinearLayout clearCacheRow;

    public LinearLayout backButtonRow;

    public TextView titleView;

    /**
     * Walks dir depth first and deletes each regular file it finds, leaving the folders
     * themselves, dir included, in place. For example, files/a.txt and files/img/b.png are
     * removed, while files/ and files/img/ remain empty. The result of delete is ignored, so a
     * file that cannot be removed is passed over without notice.
     */
    public void deleteRecursively(File dir) {
        File[] files = dir.listFiles();
        for (File file : files) {
            // Prints the name of the folder being scanned once per entry, not the entry's own
            // name.
            System.out.println(dir.getName());
            if (file.isDirectory()) {
                deleteRecursively(file);
            } else {
                file.delete();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when checkState is false, which leaves the title text unset.
        if (!checkState()) return;
        titleView.setText("\u6e05\u9664\u7f13\u5b58");
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        backButtonRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearCacheRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(ClearActivity.this, "\u7f13\u5b58\u7684\u5b58\u5728\u5c06\u4e3a\u60a8\u8282\u7701\u6d41\u91cf\uff0c\u786e\u5b9a\u8981\u6e05\u7a7a\u5417\uff1f", null, null, "\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The loading dialog is shown before the worker starts and is held in a
                        // final local so the thread can dismiss it; a null result is allowed for
                        // below.
                        final Dialog progressDialog = showLoadingDialog("", true, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the worker thread so that a large files directory does
                                // not block the screen while it is cleared.
                                deleteRecursively(getApplicationContext().getFilesDir());
                                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                            }
                        }).start();

                    }
                }, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false, false).show();

            }
        });

    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // The status bar view comes from the shared content layout nested in this screen's
        // binding.
        ActivityNavigator.setStatusBar(this, binding.content.statusBar);
    }

    @Override
    public void initView() {
        super.initView();

        // The layout must be inflated and set as content before the field assignments below, which
        // all read their views from this binding.
        binding = ClearLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        titleView = binding.content.titleView;

        clearCacheRow = binding.clearCacheRow;

        backButtonRow = binding.content.backButtonRow;
    }
}
