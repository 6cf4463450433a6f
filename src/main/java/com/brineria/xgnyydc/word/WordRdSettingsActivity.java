/*
 * Settings screen for word follow-reading that lets the user choose one auto-play interval (2000,
 * 4000, 6000 or 8000) and one read style (1 to 5), each kept in AppPrefs. initViews inflates the
 * layout and caches every row and check icon in fields. onCreate, when isReady() holds, reads both
 * stored values and marks the matching icon. initListeners gives each row a click handler that
 * stores its own value and marks only its own icon. The cached views are used by onCreate, the
 * listeners and applyTheme, so initViews must have run before any of them.
 */
package com.brineria.xgnyydc.word;

import databinding.ActivityWordRdSettingsBinding;
import databinding.ContentBinding;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.util.AppPrefs;

import ui.ActivityNavigator;

import res.IconRes;

public class WordRdSettingsActivity extends BaseActivity {

    public ActivityWordRdSettingsBinding binding;
    public TextView titleView;
    public LinearLayout backLayout;
    public ImageView icon2000;
    public ImageView icon4000;
    public ImageView icon6000;
    public ImageView icon8000;
    public ImageView styleIcon1;
    public ImageView styleIcon2;
    public ImageView styleIcon3;
    public ImageView styleIcon4;
    public ImageView styleIcon5;

    public LinearLayout layout2000;
    public LinearLayout layout4000;
    public LinearLayout layout6000;
    public LinearLayout layout8000;
    public LinearLayout styleLayout1;
    public LinearLayout styleLayout2;
    public LinearLayout styleLayout3;
    public LinearLayout styleLayout4;
    public LinearLayout styleLayout5;

    /**
     * Starts at 2 and is replaced by the stored style in onCreate and in every style click
     * handler. It stays 2 only when isReady() is false.
     */
    public int selectedStyle = 2;

    /**
     * Starts at 2000 and is replaced by the stored interval in onCreate and in every interval
     * click handler. It is only a copy of the stored value, not the value itself.
     */
    public int autoPlayInterval = 2000;

    @Override
    public void initViews() {
        super.initViews();
        // The binding must exist before setContentView, and applyTheme later reads binding.include
        // from this same object.
        binding = ActivityWordRdSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The title text and back button come from the included header layout, not from the main
        // layout.
        ContentBinding title = binding.include;
        titleView = title.titleText;
        styleIcon1 = binding.ivStyleCheck1;
        backLayout = title.backLayout;
        icon2000 = binding.ivCheck20;
        icon4000 = binding.ivCheck30;
        icon6000 = binding.ivCheck40;
        icon8000 = binding.ivCheck50;
        styleIcon2 = binding.ivStyleCheck2;
        styleIcon3 = binding.ivStyleCheck3;
        styleIcon4 = binding.ivStyleCheck4;
        styleIcon5 = binding.ivStyleCheck5;
        layout2000 = binding.layout20;
        layout4000 = binding.layout40;
        layout6000 = binding.layout60;
        layout8000 = binding.layout80;
        styleLayout1 = binding.styleLayout1;
        styleLayout2 = binding.styleLayout2;
        styleLayout3 = binding.styleLayout3;
        styleLayout4 = binding.styleLayout4;
        styleLayout5 = binding.styleLayout5;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // When isReady() is false, no title is set and no icon is marked, so both fields keep
        // their defaults.
        if (isReady()) {
            titleView.setText("单词跟读设置");


            // Only the matching icon is set here; the rest keep their layout image, so a stored
            // value outside 2000, 4000, 6000 and 8000 marks no icon.
            autoPlayInterval = AppPrefs.getAutoPlayInterval(this);
            if (autoPlayInterval == 2000) {
                icon2000.setImageResource(IconRes.ic_selected);
            } else if (autoPlayInterval == 4000) {
                icon4000.setImageResource(IconRes.ic_selected);
            } else if (autoPlayInterval == 6000) {
                icon6000.setImageResource(IconRes.ic_selected);
            } else if (autoPlayInterval == 8000) {
                icon8000.setImageResource(IconRes.ic_selected);
            }

            // Read style works the same way as the interval above. For example, a stored 3 marks
            // only styleIcon3, and a value outside 1 to 5 marks none.
            selectedStyle = AppPrefs.getReadStyle(this);
            if (selectedStyle == 1) {
                styleIcon1.setImageResource(IconRes.ic_selected);
            } else if (selectedStyle == 2) {
                styleIcon2.setImageResource(IconRes.ic_selected);
            } else if (selectedStyle == 3) {
                styleIcon3.setImageResource(IconRes.ic_selected);
            } else if (selectedStyle == 4) {
                styleIcon4.setImageResource(IconRes.ic_selected);
            } else if (selectedStyle == 5) {
                styleIcon5.setImageResource(IconRes.ic_selected);
            }
        }


    }

    @Override
    public void initListeners() {
        super.initListeners();

        // Closing needs no save step, because each row click has already written its choice to
        // AppPrefs.
        backLayout.setOnClickListener(v -> finish());


        // The handler compares against AppPrefs rather than the field, so it sees the current
        // stored value. For example, with 4000 stored, a tap here finds 4000 != 2000, stores 2000,
        // and marks icon2000 alone.
        layout2000.setOnClickListener(v -> {
            autoPlayInterval = AppPrefs.getAutoPlayInterval(WordRdSettingsActivity.this);

            // An early return leaves the icons as they are, which is correct because the stored
            // value and the marked icon already agree.
            if (autoPlayInterval == 2000) {
                return;
            }

            AppPrefs.setAutoPlayInterval(WordRdSettingsActivity.this, 2000);


            // All four icons are set explicitly, so whichever icon was marked before, including
            // one marked in onCreate, is cleared.
            icon2000.setImageResource(IconRes.ic_selected);
            icon4000.setImageResource(IconRes.ic_unselected);
            icon6000.setImageResource(IconRes.ic_unselected);
            icon8000.setImageResource(IconRes.ic_unselected);
        });

        // Works like the 2000 row, but for 4000. Only icon4000 ends up marked.
        layout4000.setOnClickListener(v -> {
            autoPlayInterval = AppPrefs.getAutoPlayInterval(WordRdSettingsActivity.this);

            if (autoPlayInterval == 4000) {
                return;
            }

            AppPrefs.setAutoPlayInterval(WordRdSettingsActivity.this, 4000);


            icon2000.setImageResource(IconRes.ic_unselected);
            icon4000.setImageResource(IconRes.ic_selected);
            icon6000.setImageResource(IconRes.ic_unselected);
            icon8000.setImageResource(IconRes.ic_unselected);
        });

        // Works like the 2000 row, but for 6000.
        layout6000.setOnClickListener(v -> {
            autoPlayInterval = AppPrefs.getAutoPlayInterval(WordRdSettingsActivity.this);

            if (autoPlayInterval == 6000) {
                return;
            }

            AppPrefs.setAutoPlayInterval(WordRdSettingsActivity.this, 6000);


            icon2000.setImageResource(IconRes.ic_unselected);
            icon4000.setImageResource(IconRes.ic_unselected);
            icon6000.setImageResource(IconRes.ic_selected);
            icon8000.setImageResource(IconRes.ic_unselected);
        });

        // Works like the 2000 row, but for 8000.
        layout8000.setOnClickListener(v -> {
            autoPlayInterval = AppPrefs.getAutoPlayInterval(WordRdSettingsActivity.this);

            if (autoPlayInterval == 8000) {
                return;
            }
            AppPrefs.setAutoPlayInterval(WordRdSettingsActivity.this, 8000);


            icon2000.setImageResource(IconRes.ic_unselected);
            icon4000.setImageResource(IconRes.ic_unselected);
            icon6000.setImageResource(IconRes.ic_unselected);
            icon8000.setImageResource(IconRes.ic_selected);
        });

        // The style rows follow the interval pattern with AppPrefs read style values 1 to 5. For
        // example, with 2 stored, a tap here stores 1 and marks styleIcon1 alone.
        styleLayout1.setOnClickListener(v -> {
            selectedStyle = AppPrefs.getReadStyle(WordRdSettingsActivity.this);

            if (selectedStyle == 1) {
                return;
            }
            AppPrefs.setReadStyle(WordRdSettingsActivity.this, 1);


            // All five style icons are set so that exactly one stays marked after a change.
            styleIcon1.setImageResource(IconRes.ic_selected);
            styleIcon2.setImageResource(IconRes.ic_unselected);
            styleIcon3.setImageResource(IconRes.ic_unselected);
            styleIcon4.setImageResource(IconRes.ic_unselected);
            styleIcon5.setImageResource(IconRes.ic_unselected);
        });

        // Works like style 1, but stores 2.
        styleLayout2.setOnClickListener(v -> {
            selectedStyle = AppPrefs.getReadStyle(WordRdSettingsActivity.this);

            if (selectedStyle == 2) {
                return;
            }
            AppPrefs.setReadStyle(WordRdSettingsActivity.this, 2);


            styleIcon1.setImageResource(IconRes.ic_unselected);
            styleIcon2.setImageResource(IconRes.ic_selected);
            styleIcon3.setImageResource(IconRes.ic_unselected);
            styleIcon4.setImageResource(IconRes.ic_unselected);
            styleIcon5.setImageResource(IconRes.ic_unselected);
        });

        // Works like style 1, but stores 3.
        styleLayout3.setOnClickListener(v -> {
            selectedStyle = AppPrefs.getReadStyle(WordRdSettingsActivity.this);

            if (selectedStyle == 3) {
                return;
            }
            AppPrefs.setReadStyle(WordRdSettingsActivity.this, 3);


            styleIcon1.setImageResource(IconRes.ic_unselected);
            styleIcon2.setImageResource(IconRes.ic_unselected);
            styleIcon3.setImageResource(IconRes.ic_selected);
            styleIcon4.setImageResource(IconRes.ic_unselected);
            styleIcon5.setImageResource(IconRes.ic_unselected);
        });

        // Works like style 1, but stores 4.
        styleLayout4.setOnClickListener(v -> {
            selectedStyle = AppPrefs.getReadStyle(WordRdSettingsActivity.this);

            if (selectedStyle == 4) {
                return;
            }
            AppPrefs.setReadStyle(WordRdSettingsActivity.this, 4);


            styleIcon1.setImageResource(IconRes.ic_unselected);
            styleIcon2.setImageResource(IconRes.ic_unselected);
            styleIcon3.setImageResource(IconRes.ic_unselected);
            styleIcon4.setImageResource(IconRes.ic_selected);
            styleIcon5.setImageResource(IconRes.ic_unselected);
        });

        // Works like style 1, but stores 5.
        styleLayout5.setOnClickListener(v -> {
            selectedStyle = AppPrefs.getReadStyle(WordRdSettingsActivity.this);

            if (selectedStyle == 5) {
                return;
            }
            AppPrefs.setReadStyle(WordRdSettingsActivity.this, 5);


            styleIcon1.setImageResource(IconRes.ic_unselected);
            styleIcon2.setImageResource(IconRes.ic_unselected);
            styleIcon3.setImageResource(IconRes.ic_unselected);
            styleIcon4.setImageResource(IconRes.ic_unselected);
            styleIcon5.setImageResource(IconRes.ic_selected);
        });
    }

    @Override
    public void applyTheme() {
        // The base theme runs first, and then the header from the include is passed on. This reads
        // binding, so initViews must already have set it.
        super.applyTheme();

        // Applies the shared title bar styling to this screen's header
        ActivityNavigator.setStatusBar(this, binding.include.titleLayout);
    }


}
