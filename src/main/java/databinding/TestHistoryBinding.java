/*
 * Inflates layout test_history and binds the title bar, through ContentBinding, and the list view.
 * Unlike the other bindings, its root field is public as well as returned by getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.brineria.xgnyydc.R;

/**
 * Binding of layout/test_history: a title bar over the list of stored tests.
 */
public class TestHistoryBinding {
    public final View root;
    public final ContentBinding contentBinding;
    public final ListView listView;

    private TestHistoryBinding(View root) {
        this.root = root;
        // Uses the include id exs_title, as ExerciseBinding does.
        contentBinding = ContentBinding.bind(root.findViewById(R.id.exs_title));
        listView = root.findViewById(R.id.listView);
    }

    public static TestHistoryBinding inflate(LayoutInflater inflater) {
        return new TestHistoryBinding(inflater.inflate(R.layout.test_history, null, false));
    }

    public View getRoot() {
        return root;
    }
}
