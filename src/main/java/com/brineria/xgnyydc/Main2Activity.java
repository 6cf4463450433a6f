/*
 * Hosts a bottom bar of six tab buttons over a single fragment container and shows one tab page at
 * a time. A click handler puts a fresh fragment transaction in the shared transaction field and
 * calls selectTab. selectTab recolours every label and icon, then either adds the first page or
 * hands off to switchFragment, which hides the current page and adds or shows the next. Pages are
 * created lazily and kept in fields, so returning to a tab reuses the same instance. On recreation
 * the selected index is saved, the restored pages are removed and onResume rebuilds the chosen
 * page; two launch extras decide whether two tabs are visible.
 */
package com.brineria.xgnyydc;

import databinding.Main2Binding;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brineria.xgnyydc.application.MyApplication;

import res.ColorResources;
import res.IconRes;
import res.ResId;
import res.StringRes;

import fragment.Tab0Fragment;
import fragment.Tab1Fragment;
import fragment.Tab3Fragment;
import fragment.Tab4Fragment;
import com.brineria.xgnyydc.fragment.HomeMyFragment;
import fragment.Tab2Fragment;
import toast.ToastUtil;
import config.AppConfig;

public class Main2Activity extends BaseActivity {
    public Main2Binding binding;

    public LinearLayout tabLayout0;
    public LinearLayout tabLayout1;
    public LinearLayout tabLayout2;
    public LinearLayout tabLayout3;
    public LinearLayout tabLayout4;
    public LinearLayout tabLayout5;

    public TextView tabText0;
    public TextView tabText1;
    public TextView tabText2;
    public TextView tabText3;
    public TextView tabText4;
    public TextView tabText5;

    public ImageView tabIcon0;
    public ImageView tabIcon1;
    public ImageView tabIcon2;
    public ImageView tabIcon3;
    public ImageView tabIcon4;
    public ImageView tabIcon5;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; 0 means none yet,
     * so the first press always prompts.
     */
    public long lastBackPressTime = 0;

    /**
     * Index of the tab last selected, 0 to 5; -1 means none yet, so the first click on any tab
     * passes the inequality check in its handler.
     */
    public int selectedTab = -1;

    /**
     * The page now in the container; null until the first page is added, and selectTab uses that
     * null to choose between adding and switching.
     */
    public Fragment currentFragment;
    /**
     * Created on first selection and then kept, so switching tabs hides and shows these instances
     * instead of rebuilding them.
     */
    public Tab0Fragment tab0Fragment;
    public Tab1Fragment tab1Fragment;
    public Tab2Fragment tab2Fragment;
    public Tab3Fragment tab3Fragment;
    public Tab4Fragment tab4Fragment;
    public HomeMyFragment tab5Fragment;
    /**
     * Shared with selectTab and switchFragment, which commit it at most once per selection; a
     * transaction can be committed only once, so callers must store a new one before each
     * selectTab.
     */
    public FragmentTransaction transaction;
    /**
     * Set from saved state; while true, every onResume reselects selectedTab.
     */
    public boolean isRecycled = false;

    /**
     * Binds the tab rows, labels and icons from the generated binding and routes each row's click
     * to the handler with the same number; onCreate reads tabLayout0 right after super.onCreate,
     * so these fields must already be bound by then.
     */
    @Override
    public void initViews() {
        super.initViews();
        binding = Main2Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        tabLayout0 = binding.tabLayout0;
        tabText0 =binding.tabText0;
        tabIcon1 =binding.tabIcon1;
        tabLayout1 =binding.tabLayout1;
        tabText1 =binding.tabText1;
        tabIcon2 =binding.tabIcon2;
        tabLayout2 =binding.tabLayout2;
        tabText2 =binding.tabText2;
        tabIcon3 =binding.tabIcon3;
        tabLayout4 =binding.tabLayout4;
        tabText3 =binding.tabText3;
        tabIcon4 =binding.tabIcon4;
        tabLayout5 =binding.tabLayout5;
        tabText4 =binding.tabText4;
        tabIcon5 =binding.tabIcon5;
        tabLayout3 =binding.tabLayout3;
        tabText5 =binding.tabText5;
        tabIcon0 =binding.tabIcon0;


        tabLayout0.setOnClickListener(this::onTab0Click);
        tabLayout1.setOnClickListener(this::onTab1Click);
        tabLayout2.setOnClickListener(this::onTab2Click);
        tabLayout4.setOnClickListener(this::onTab4Click);
        tabLayout5.setOnClickListener(this::onTab5Click);
        tabLayout3.setOnClickListener(this::onTab3Click);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent( ev);
    }

    /**
     * Two presses within a second exit. For example, a press at 5000 ms with the stored time 0
     * gives 5000 > 1000, so the toast shows and 5000 is stored; a press at 5600 gives 600, which
     * is not over 1000, so the app exits. A gap of exactly 1000 also exits.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 1000) {
            // The prompt asks the user to press back again to exit, followed by the app name.
            ToastUtil.show("再按一次退出" + getString(StringRes.app_name));
            lastBackPressTime = currentTime;
        } else {
            MyApplication.getInstance().exitApp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch selects tab 0 here; after recreation that is left to onResume, which
        // reselects the saved index.
        if (isReady()) {

                if (savedInstanceState == null) {
                    onTab0Click(tabLayout0);
                }
            // When the flag is set, both rows keep whatever visibility the layout gives them.
            if (!AppConfig.ignoreTabExtras) {
                Intent it = getIntent();

                // A missing or empty extra hides the row, as does any value of 0 or less; a value
                // that is not an integer makes parseInt throw NumberFormatException. For example,
                // "2" shows tabLayout1 and "0" hides it.
                String hasKewen = it.getStringExtra("haskewen");
                if (!TextUtils.isEmpty(hasKewen) && Integer.parseInt(hasKewen) > 0) {
                    tabLayout1.setVisibility(View.VISIBLE);
                } else {
                    tabLayout1.setVisibility(View.GONE);
                }
                // Same rule as above, here controlling tabLayout3.
                String hasBiji = it.getStringExtra("hasbiji");
                if (!TextUtils.isEmpty(hasBiji) && Integer.parseInt(hasBiji) > 0) {
                    tabLayout3.setVisibility(View.VISIBLE);
                } else {
                    tabLayout3.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the flag and index stored by onSaveInstanceState. It runs before onResume, and this
     * new activity instance has null page fields and no currentFragment.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isRecycled = savedInstanceState.getBoolean("isRecycle");
        selectedTab = savedInstanceState.getInt("chooseIndex");
        // onResume adds fresh tab pages, so the pages the fragment manager restored would stay
        // on screen beneath them.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) restored.remove(fragment);
        restored.commitNow();

    }

    /**
     * After a restore, currentFragment is null on the first resume, so selectTab adds a fresh page
     * with the transaction made here. On later resumes currentFragment already matches, so only
     * the colours and icons are applied again. A saved index of -1 matches no case and selects
     * nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isRecycled) {
            // The field is null only in a fresh instance; otherwise the last stored transaction is
            // kept.
            if (transaction == null) {
                transaction = getSupportFragmentManager().beginTransaction();
            }
            selectTab(selectedTab);
        }
    }

    /**
     * The flag is always written as true, so any instance rebuilt from this bundle takes the
     * restore path in onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRecycle", true);
        outState.putInt("chooseIndex", selectedTab);
    }


    /**
     * The transaction is replaced even when tab 0 is already selected; it then goes unused because
     * selectTab is skipped. The other five handlers follow the same pattern for their own index.
     */
    public final void onTab0Click(View view) {
        transaction = getSupportFragmentManager().beginTransaction();
        if (selectedTab != 0) {
            selectedTab = 0;
            selectTab(0);
        }
    }

    public final void onTab1Click(View view) {
        transaction = getSupportFragmentManager().beginTransaction();
        if (selectedTab != 1) {
            selectedTab = 1;
            selectTab(1);
        }
    }

    public final void onTab2Click(View view) {
        transaction = getSupportFragmentManager().beginTransaction();
        if (selectedTab != 2) {
            selectedTab = 2;
            selectTab(2);
        }
    }

    public final void onTab3Click(View view) {
        transaction = getSupportFragmentManager().beginTransaction();
        if (selectedTab != 3) {
            selectedTab = 3;
            selectTab(3);
        }
    }

    public final void onTab4Click(View view) {
        transaction = getSupportFragmentManager().beginTransaction();
        if (selectedTab != 4) {
            selectedTab = 4;
            selectTab(4);
        }
    }

    public final void onTab5Click(View view) {
        transaction = getSupportFragmentManager().beginTransaction();
        if (selectedTab != 5) {
            selectedTab = 5;
            selectTab(5);
        }
    }

    /**
     * Each case resets all six labels and icons, so only one label and one icon look selected,
     * then lazily creates its page and either adds it or switches to it. Index to highlighted
     * views: 0 → tabText0 and tabIcon1; 1 → tabText1 and tabIcon2; 2 → tabText2 and tabIcon3; 3 →
     * tabText5 and tabIcon0; 4 → tabText3 and tabIcon4; 5 → tabText4 and tabIcon5.
     */
    public final void selectTab(int index) {
        switch (index) {
            case 0:
                tabText0.setTextColor(getResources().getColor(ColorResources.tab_text_selected));
                tabText1.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText2.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText3.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText4.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText5.setTextColor(getResources().getColor(ColorResources.tab_text_normal));

                tabIcon0.setImageResource(IconRes.tab3_normal);
                tabIcon1.setImageResource(IconRes.tab0_selected);
                tabIcon2.setImageResource(IconRes.tab1_normal);
                tabIcon3.setImageResource(IconRes.tab2_normal);
                tabIcon4.setImageResource(IconRes.tab4_normal);
                tabIcon5.setImageResource(IconRes.tab5_normal);

                if (tab0Fragment == null) {
                    tab0Fragment = new Tab0Fragment();
                }
                // Only the first selection after creation or restore takes this branch and adds
                // the page directly; every later one goes through switchFragment.
                if (currentFragment == null) {
                    transaction.add(ResId.fl_container, tab0Fragment).commit();
                    currentFragment = tab0Fragment;
                } else {
                    switchFragment(currentFragment, tab0Fragment);
                }
                break;
            case 1:
                tabText0.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText1.setTextColor(getResources().getColor(ColorResources.tab_text_selected));
                tabText2.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText3.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText4.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText5.setTextColor(getResources().getColor(ColorResources.tab_text_normal));

                tabIcon0.setImageResource(IconRes.tab3_normal);
                tabIcon1.setImageResource(IconRes.tab0_normal);
                tabIcon2.setImageResource(IconRes.tab1_selected);
                tabIcon3.setImageResource(IconRes.tab2_normal);
                tabIcon4.setImageResource(IconRes.tab4_normal);
                tabIcon5.setImageResource(IconRes.tab5_normal);

                if (tab1Fragment == null) {
                    tab1Fragment = new Tab1Fragment();
                }
                if (currentFragment == null) {
                    transaction.add(ResId.fl_container, tab1Fragment).commit();
                    currentFragment = tab1Fragment;
                } else {
                    switchFragment(currentFragment, tab1Fragment);
                }

                break;
            case 2:
                tabText0.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText1.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText2.setTextColor(getResources().getColor(ColorResources.tab_text_selected));
                tabText3.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText4.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText5.setTextColor(getResources().getColor(ColorResources.tab_text_normal));

                tabIcon0.setImageResource(IconRes.tab3_normal);
                tabIcon1.setImageResource(IconRes.tab0_normal);
                tabIcon2.setImageResource(IconRes.tab1_normal);
                tabIcon3.setImageResource(IconRes.tab2_selected);
                tabIcon4.setImageResource(IconRes.tab4_normal);
                tabIcon5.setImageResource(IconRes.tab5_normal);

                if (tab2Fragment == null) {
                    tab2Fragment = new Tab2Fragment();

                }
                if (currentFragment == null) {
                    transaction.add(ResId.fl_container, tab2Fragment).commit();
                    currentFragment = tab2Fragment;
                } else {
                    switchFragment(currentFragment, tab2Fragment);
                }

                break;
            case 3:
                // Index 3 highlights tabText5 and the icon in tabIcon0, not tabText3 and tabIcon3.
                tabText0.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText1.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText2.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText3.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText4.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText5.setTextColor(getResources().getColor(ColorResources.tab_text_selected));

                tabIcon0.setImageResource(IconRes.tab3_selected);
                tabIcon1.setImageResource(IconRes.tab0_normal);
                tabIcon2.setImageResource(IconRes.tab1_normal);
                tabIcon3.setImageResource(IconRes.tab2_normal);
                tabIcon4.setImageResource(IconRes.tab4_normal);
                tabIcon5.setImageResource(IconRes.tab5_normal);

                if (tab3Fragment == null) {
                    tab3Fragment = new Tab3Fragment();

                }
                if (currentFragment == null) {
                    transaction.add(ResId.fl_container, tab3Fragment).commit();
                    currentFragment = tab3Fragment;
                } else {
                    switchFragment(currentFragment, tab3Fragment);
                }

                break;
            // Index 4 highlights tabText3 and tabIcon4.
            case 4:
                tabText0.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText1.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText2.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText3.setTextColor(getResources().getColor(ColorResources.tab_text_selected));
                tabText4.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText5.setTextColor(getResources().getColor(ColorResources.tab_text_normal));

                tabIcon0.setImageResource(IconRes.tab3_normal);
                tabIcon1.setImageResource(IconRes.tab0_normal);
                tabIcon2.setImageResource(IconRes.tab1_normal);
                tabIcon3.setImageResource(IconRes.tab2_normal);
                tabIcon4.setImageResource(IconRes.tab4_selected);
                tabIcon5.setImageResource(IconRes.tab5_normal);

                if (tab4Fragment == null) {
                    tab4Fragment = new Tab4Fragment();
                }
                if (currentFragment == null) {
                    transaction.add(ResId.fl_container, tab4Fragment).commit();
                    currentFragment = tab4Fragment;
                } else {
                    switchFragment(currentFragment, tab4Fragment);
                }

                break;
            // Index 5 highlights tabText4 and tabIcon5, and shows HomeMyFragment.
            case 5:
                tabText0.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText1.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText2.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText3.setTextColor(getResources().getColor(ColorResources.tab_text_normal));
                tabText4.setTextColor(getResources().getColor(ColorResources.tab_text_selected));
                tabText5.setTextColor(getResources().getColor(ColorResources.tab_text_normal));

                tabIcon0.setImageResource(IconRes.tab3_normal);
                tabIcon1.setImageResource(IconRes.tab0_normal);
                tabIcon2.setImageResource(IconRes.tab1_normal);
                tabIcon3.setImageResource(IconRes.tab2_normal);
                tabIcon4.setImageResource(IconRes.tab4_normal);
                tabIcon5.setImageResource(IconRes.tab5_selected);

                if (tab5Fragment == null) {
                    tab5Fragment = new HomeMyFragment();
                }
                if (currentFragment == null) {
                    transaction.add(ResId.fl_container, tab5Fragment).commit();
                    currentFragment = tab5Fragment;
                } else {
                    switchFragment(currentFragment, tab5Fragment);
                }

                break;
            // Any other index, including the initial -1, changes nothing.
            default:
                break;
        }
    }

    // Hides the given fragment and brings in the next one, putting it into the container first if it is not there yet.
    public void switchFragment(Fragment fragment, Fragment nextFragment) {
        // selectTab always passes currentFragment as the first argument, so selecting the page
        // already shown commits nothing and leaves the stored transaction uncommitted.
        if (currentFragment != nextFragment) {

            // Updated before the commit, so the field names the shown page even though commit runs
            // asynchronously.
            currentFragment = nextFragment;
            // Adding a page that is already added would fail, so it is added only the first time.
            // For example, on tab 0, opening tab 2 hides tab 0 and adds tab 2; going back to 0
            // hides tab 2 and shows tab 0.
            if (!nextFragment.isAdded()) {

                transaction.hide(fragment).add(ResId.fl_container, nextFragment).commit();
            } else {

                transaction.hide(fragment).show(nextFragment).commit();
            }
        }
    }
}
