/*
 * Sets the agreement title and text resource ids in the constructor, so the inherited onCreate
 * shows them.
 */
package com.brineria.xgnyydc.user;

import com.brineria.xgnyydc.R;

/** The licence agreement page, laid out like the privacy policy page. */
public class UserXieyiActivity extends UserYinsiActivity {
    public UserXieyiActivity() {
        titleId = R.string.agreement_page_title;
        textId = R.string.agreement_text;
    }
}
