/*
 * Lists the units of the current book and opens a per-tab screen for the tapped one. initData sets
 * the title and calls loadRows, and the server's reply arrives on unitsHandler. The handler
 * replaces units and hands the names to showRows, so a row's position is also its index in units.
 * Subclasses override loadRows and openRow, while titleRes and screen are fixed by the constructor
 * each tab calls.
 */
package fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.fragment.BaseFragment;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.word.WordListActivity;

import java.util.ArrayList;

import model.UnitItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import toast.ToastUtil;

/**
 * Tab 0: the units of the current book; a tap opens the word list of that unit. Tabs 1 to 3 are
 * this page with their own title and screen.
 */
@ContentView(R.layout.fragment_units)
public class Tab0Fragment extends BaseFragment {

    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.listview)
    ListView listview;

    private final int titleRes;
    /**
     * The activity that openRow starts; each subclass picks it through the protected constructor.
     */
    final Class<?> screen;
    /**
     * Replaced as a whole by each successful reply and empty until then, so the list has no rows
     * to tap before the first reply.
     */
    ArrayList<UnitItem> units = new ArrayList<>();

    /**
     * The no-argument constructor is the word tab; the other tabs pass their own title and screen.
     */
    public Tab0Fragment() {
        this(R.string.tab_word, WordListActivity.class);
    }

    protected Tab0Fragment(int titleRes, Class<?> screen) {
        this.titleRes = titleRes;
        this.screen = screen;
    }

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText(titleRes);
        loadRows();
    }

    /** Asks the server for the units of the book the login stored. */
    protected void loadRows() {
        // The result is not returned here: it is delivered to unitsHandler on the main thread.
        AsyncHttpPost.getInstance(unitsHandler).units(AppPrefs.getUserId(getContext()), AppPrefs.getBookId(getContext()));
    }

    @Override
    protected void setListener() {
        super.setListener();
        listview.setOnItemClickListener((parent, view, position, id) -> openRow(position));
    }

    /** Starts this tab's screen for the tapped unit with the extras it reads. */
    protected void openRow(int position) {
        // position indexes units directly, which holds because unitsHandler builds the names in
        // the same order as units.
        UnitItem unit = units.get(position);
        Intent intent = new Intent(requireContext(), screen);
        intent.putExtra("book_id", unit.getBookId());
        intent.putExtra("unit_id", unit.getUnitId());
        intent.putExtra("unit_name", unit.getUnitName());
        startActivity(intent);
    }

    void showRows(ArrayList<String> names) {
        listview.setAdapter(new ArrayAdapter<>(listview.getContext(), android.R.layout.simple_list_item_1, names));
    }

    Handler unitsHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Only what == 2 carries the unit list; any other code leaves units and the rows
            // unchanged and shows an error toast.
            if (msg.what != 2) {
                ToastUtil.show("获取单元信息出错！");
                return;
            }
            // obj is taken to be an ArrayList of UnitItem; the cast is unchecked, hence the
            // suppression above.
            units = (ArrayList<UnitItem>) msg.obj;
            ArrayList<String> names = new ArrayList<>();
            for (UnitItem unit : units) {
                names.add(unit.getUnitName());
            }
            showRows(names);
        }
    };
}
