/*
 * Shows three on/off rows. Each row's state is stored through AppPrefs as the string "1" or "0"
 * and is mirrored by one icon per row. onCreate draws each icon from the stored value. Each row's
 * click handler reads the current value, writes the opposite one and swaps the icon, so the stored
 * value, not the icon, decides the next state. The third row maps values to icons the other way
 * round from the first two, both on load and on toggle.
 */
package com.brineria.xgnyydc.set;

import ui.ActivityNavigator;

import databinding.SettingsLayoutBinding;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.util.AppPrefs;

import res.IconRes;

public class SettingsActivity extends BaseActivity {

    /**
     * Set in initView; every view field below is read from it.
     */
    public SettingsLayoutBinding binding;

    public ImageView firstToggleIcon;

    public ImageView secondToggleIcon;

    public LinearLayout firstToggleRow;

    public LinearLayout secondToggleRow;


    public ImageView thirdToggleIcon;

    public LinearLayout thirdToggleRow;


    public LinearLayout backButtonRow;

    public TextView titleView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkState()) return;

        titleView.setText("\u8bbe\u7f6e");

        // Only the exact string "1" counts as on, so any other stored value shows the off icon.
        // The getter's result must not be null, because equals is called on it.
        if (AppPrefs.getFirstToggle(this).equals("1")) {
            firstToggleIcon.setImageResource(IconRes.ICON_ON);
        } else {
            firstToggleIcon.setImageResource(IconRes.ICON_OFF);
        }
        if (AppPrefs.getSecondToggle(this).equals("1")) {
            secondToggleIcon.setImageResource(IconRes.ICON_ON);
        } else {
            secondToggleIcon.setImageResource(IconRes.ICON_OFF);
        }

        // The third option shows the "off" icon when its stored value is "1"
        if (AppPrefs.getThirdToggle(this).equals("1")) {
            thirdToggleIcon.setImageResource(IconRes.ICON_OFF);
        } else {
            thirdToggleIcon.setImageResource(IconRes.ICON_ON);
        }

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


        firstToggleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored value again rather than looking at the icon, so "1" becomes "0"
                // and any other value becomes "1".
                if (AppPrefs.getFirstToggle(SettingsActivity.this).equals("1")) {

                    AppPrefs.setFirstToggle(SettingsActivity.this, "0");
                    firstToggleIcon.setImageResource(IconRes.ICON_OFF);

                } else {
                    AppPrefs.setFirstToggle(SettingsActivity.this, "1");
                    firstToggleIcon.setImageResource(IconRes.ICON_ON);
                }
            }
        });

        secondToggleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the second preference in the same way as the first row.
                if (AppPrefs.getSecondToggle(SettingsActivity.this).equals("1")) {

                    AppPrefs.setSecondToggle(SettingsActivity.this, "0");
                    secondToggleIcon.setImageResource(IconRes.ICON_OFF);

                } else {
                    AppPrefs.setSecondToggle(SettingsActivity.this, "1");
                    secondToggleIcon.setImageResource(IconRes.ICON_ON);
                }
            }
        });

        thirdToggleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the inverted mapping used in onCreate, so storing "0" shows the on icon
                // and storing "1" shows the off icon.
                if (AppPrefs.getThirdToggle(SettingsActivity.this).equals("1")) {

                    AppPrefs.setThirdToggle(SettingsActivity.this, "0");
                    thirdToggleIcon.setImageResource(IconRes.ICON_ON);

                } else {
                    AppPrefs.setThirdToggle(SettingsActivity.this, "1");
                    thirdToggleIcon.setImageResource(IconRes.ICON_OFF);
                }
            }
        });


    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Uses the status bar view from the shared content layout inside this screen's binding.
        ActivityNavigator.setStatusBar(this, binding.content.statusBar);
    }

    @Override
    public void initView() {
        super.initView();

        // The layout must be inflated and set as content before the assignments below read their
        // views from the binding.
        binding = SettingsLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        titleView = binding.content.titleView;

        firstToggleIcon = binding.firstToggleIcon;

        secondToggleIcon = binding.secondToggleIcon;

        firstToggleRow = binding.firstToggleRow;

        secondToggleRow = binding.secondToggleRow;


        // The third toggle's icon and row come from the same binding as the first two.
        thirdToggleIcon = binding.thirdToggleIcon;

        thirdToggleRow = binding.thirdToggleRow;

        // Like the title, the back row belongs to the shared content layout rather than to this
        // screen's own views.
        backButtonRow = binding.content.backButtonRow;
    }
}
