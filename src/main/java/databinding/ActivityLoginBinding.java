/*
 * Inflates the login layout and keeps its content layout, cover image, name and grade texts for
 * the screen to fill.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

/** View binding of layout/activity_login.xml. */
public final class ActivityLoginBinding {
    private final View rootView;
    public final LinearLayout contentLayout;
    public final ImageView coverImage;
    public final TextView nameText;
    public final TextView gradeText;

    private ActivityLoginBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id the layout lacks, so such a field ends up null
        // instead of failing here.
        contentLayout = rootView.findViewById(R.id.content_layout);
        coverImage = rootView.findViewById(R.id.cover_image);
        nameText = rootView.findViewById(R.id.name_text);
        gradeText = rootView.findViewById(R.id.grade_text);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent; the caller attaches the view through getRoot().
        return new ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
