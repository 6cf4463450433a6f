/*
 * Keeps the unit list of Tab0Fragment but replaces the tap. Instead of starting the screen with
 * extras, it requests the unit's test and starts the screen only when testHandler receives the
 * questions. The test id and the question list travel through static AppConfig fields, which the
 * exercise screen reads in place of intent extras.
 */
package fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.exs.ActivityExercise;
import com.brineria.xgnyydc.exs.ExercisesBean;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;

import java.util.ArrayList;

import config.AppConfig;
import toast.ToastUtil;

/**
 * Tab 2: the units of the current book; a tap loads that unit's test, stores its questions where
 * the exercise screen reads them and opens it.
 */
public class Tab2Fragment extends Tab0Fragment {
    public Tab2Fragment() {
        super(R.string.tab_exercise, ActivityExercise.class);
    }

    @Override
    protected void openRow(int position) {
        // Stored before the request, so AppConfig.testId names the unit whose questions arrive.
        AppConfig.testId = units.get(position).getUnitId();
        AsyncHttpPost.getInstance(testHandler).test_questions(AppPrefs.getUserId(getContext()),
                AppPrefs.getToken(getContext()), AppConfig.testId);
    }

    Handler testHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 52 carries an ExercisesBean; anything else shows a toast, and no screen
            // opens.
            if (msg.what != 52) {
                ToastUtil.show("没有内容");
                return;
            }
            // A new list on each successful load, so AppConfig.questions never shares the bean's
            // own list object.
            AppConfig.questions = new ArrayList<>(((ExercisesBean) msg.obj).allQuestions());
            startActivity(new Intent(requireContext(), screen));
        }
    };
}
