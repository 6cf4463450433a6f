package fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.exs.ExercisesBean;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;

import config.AppConfig;
import toast.ToastUtil;

/**
 * Tab 2: the units of the current book; a tap loads that unit's test and stores it with the unit
 * as the test's key, then opens the test screen, which reads what was stored.
 */
public class DataCache extends Tab0Fragment {
    private int row;

    public DataCache() {
        super(R.string.tab_exercise, "com.brineria.xgnyydc.exs.ActivityExercise");
    }

    @Override
    protected void openRow(int position) {
        row = position;
        AppConfig.data = units.get(position).getUnitId();
        AsyncHttpPost.getInstance(testHandler).test_questions(AppPrefs.getUserId(getContext()), AppPrefs.getToken(getContext()), AppConfig.data);
    }

    Handler testHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 52) {
                ToastUtil.show("没有内容");
                return;
            }
            AppConfig.questions = ((ExercisesBean) msg.obj).allQuestions();
            DataCache.super.openRow(row);
        }
    };
}
