/*
 * Reuses the privacy page's onCreate, swapping in the about-us title and text string resources
 * before that onCreate runs.
 */
package com.brineria.xgnyydc.user;

import com.brineria.xgnyydc.R;

/** "关于我们", opened from the user centre's list; laid out like the privacy policy page. */
public class AboutUsActivity extends UserYinsiActivity {
    public AboutUsActivity() {
        titleId = R.string.about_title;
        textId = R.string.about_text;
    }
}
