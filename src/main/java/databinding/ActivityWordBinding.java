/*
 * Wraps the word pager layout, whose root view is the CustomViewPager itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.view.CustomViewPager;

/** Binding of layout activity_word, the pager of WordActivity2/3 and ExerciseActivity. */
public final class ActivityWordBinding {
    public final CustomViewPager viewPager;

    private ActivityWordBinding(CustomViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public static ActivityWordBinding inflate(LayoutInflater inflater) {
        // The cast needs the layout's root to be a CustomViewPager, and getRoot returns that same
        // pager.
        return new ActivityWordBinding((CustomViewPager) inflater.inflate(R.layout.activity_word, null, false));
    }

    public View getRoot() {
        return viewPager;
    }
}
