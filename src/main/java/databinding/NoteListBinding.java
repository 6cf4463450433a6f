/*
 * Inflates layout note_list and keeps the title bar, as a TitleBarBinding, and the notes list,
 * which is a ListViewForScrollView and not a plain ListView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.view.ListViewForScrollView;

/** View binding of layout/note_list.xml: the title bar and the list of notes. */
public final class NoteListBinding {
    private final View root;
    public final TitleBarBinding titleBar;
    public final ListViewForScrollView listView;

    private NoteListBinding(View root) {
        this.root = root;
        // TitleBarBinding searches inside the bar it is given, so the layout needs title_bar or
        // construction throws.
        titleBar = TitleBarBinding.bind(root.findViewById(R.id.title_bar));
        listView = root.findViewById(R.id.list_view);
    }

    public static NoteListBinding inflate(LayoutInflater inflater) {
        return new NoteListBinding(inflater.inflate(R.layout.note_list, null, false));
    }

    public View getRoot() {
        return root;
    }
}
