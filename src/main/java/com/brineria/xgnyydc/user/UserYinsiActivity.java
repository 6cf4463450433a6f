/*
 * Shows one static text page: onCreate inflates the shared user_page layout, fills its title and
 * body from two string resource ids, and closes on back. Subclasses reuse it by changing only
 * those ids.
 */
package com.brineria.xgnyydc.user;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brineria.xgnyydc.R;

/** The privacy policy page: a title bar with back and the policy text. */
public class UserYinsiActivity extends AppCompatActivity {
    /**
     * Subclass constructors overwrite these two ids, which works because constructors finish
     * before onCreate reads them.
     */
    protected int titleId = R.string.privacy_title;
    protected int textId = R.string.privacy_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_page);
        ((TextView) findViewById(R.id.title_text)).setText(titleId);
        ((TextView) findViewById(R.id.page_text)).setText(textId);
        // Back only finishes this activity, returning to whatever screen opened it.
        findViewById(R.id.back_layout).setOnClickListener(v -> finish());
    }
}
