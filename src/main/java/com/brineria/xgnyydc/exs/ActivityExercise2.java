/*
 * Fetches the question set for the test in AppConfig.testId and hands it to ActivityExercise.
 * setupViews hides the content area and submit button, then posts the request with the stored user
 * id and token. requestHandler receives the reply on the main thread, stores the questions,
 * reveals the two views and starts the next screen. The submit button sends the same request
 * again, and the other listeners show the result panel, open the history screen or close this one.
 * initView must run before the listener and status-bar setup, because both read the fields it
 * fills.
 */
package com.brineria.xgnyydc.exs;

import ui.ActivityNavigator;

import databinding.ExerciseBinding;
import databinding.ContentBinding;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.view.CustomViewPager;
import com.brineria.xgnyydc.view.ListViewForScrollView;
import com.brineria.xgnyydc.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import toast.ToastUtil;

public class ActivityExercise2 extends BaseActivity {

    /**
     * Null until initView inflates it, and setupStatusBar dereferences it through resultBinding.
     */
    public ExerciseBinding binding;

    public LinearLayout contentLayout;
    public RelativeLayout rootLayout;
    public TextView statusView;
    public Button submitButton;
    public ListViewForScrollView listView;
    public TextView hintView;
    public TextView titleView;
    public TextView resultText;
    public TextView subtitleView;
    public LinearLayout historyLayout;
    public LinearLayout backLayout;
    public Button showResultButton;
    public LinearLayout resultLayout;
    public MyGridView gridView;
    public CustomViewPager viewPager;

    public List items = new ArrayList<>();

    public int counter = 0;

    @Override
    public void initView() {
        super.initView();
        // setContentView must come before any of the field copies below are used, since each one
        // is taken from this inflated binding rather than looked up again later.
        binding = ExerciseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        LinearLayout contentLayout = binding.contentLayout;
        this.contentLayout = contentLayout;

        RelativeLayout rootLayout = binding.rootLayout;
        this.rootLayout = rootLayout;

        TextView statusTextView = binding.statusView;
        this.statusView = statusTextView;

        Button submitButton = binding.submitButton;
        this.submitButton = submitButton;

        ListViewForScrollView listView = binding.listView;
        this.listView = listView;

        TextView hintTextView = binding.hintView;
        this.hintView = hintTextView;

        TextView titleTextView = binding.titleView;
        this.titleView = titleTextView;

        // resultText, historyLayout and backLayout come from this nested binding, so resultText
        // and titleView are different TextViews even though both bindings name them titleView.
        ContentBinding resultViewBinding = binding.resultBinding;

        TextView resultTextView = resultViewBinding.titleView;
        this.resultText = resultTextView;

        TextView subtitleTextView = binding.subtitleView;
        this.subtitleView = subtitleTextView;

        LinearLayout historyLayout = resultViewBinding.historyLayout;
        this.historyLayout = historyLayout;

        LinearLayout backLayout = resultViewBinding.backLayout;
        this.backLayout = backLayout;

        Button resultButton = binding.showResultButton;
        this.showResultButton = resultButton;

        LinearLayout resultLayout = binding.resultLayout;
        this.resultLayout = resultLayout;

        MyGridView gridView = binding.gridView;
        this.gridView = gridView;

        CustomViewPager viewPager = binding.viewPager;
        this.viewPager = viewPager;

    }

    @Override
    public void initData() {
    }

    // Receives the response of the request started by the submit button
    public Handler requestHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null message is ignored instead of reaching the switch.
            if (msg == null){
                return;
            }
            switch (msg.what) {
                // This case expects an ExercisesBean in obj, and the cast throws
                // ClassCastException if anything else is sent with this what.
                case 52: {
                    ExercisesBean exercisesBean = (ExercisesBean) msg.obj;
                    // The questions are copied into a fresh ArrayList before being stored
                    // globally.
                    ArrayList list = new ArrayList<>();
                    list.addAll(exercisesBean.allQuestions());
                    // The test itself is taken on ActivityExercise, which reads the stored
                    // questions; this screen then offers to load again.
                    AppConfig.questions = list;
                    // The views hidden in setupViews are revealed only on this branch, so on -52
                    // or any other what they stay hidden.
                    contentLayout.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    startActivity(new Intent(ActivityExercise2.this, ActivityExercise.class));
                }
                break;
                // Only a toast is shown, and AppConfig.questions keeps whatever it held before.
                case -52: {
                    ToastUtil.show("没有内容");
                }
                break;
                default: {
                }
                break;
            }
        }
    };

    /**
     * The 60 case sets the same text and visibility as the showResultButton click, and -34 shows a
     * toast.
     */
    public Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null){
                return;
            }
            switch (msg.what) {
                case 60: {
                    resultText.setText("测验结果");
                    resultLayout.setVisibility(View.VISIBLE);
                }
                break;
                case -34: {
                    ToastUtil.show("请重新测试！");
                }
                break;
                default: {
                }
                break;
            }
        }
    };

    @Override
    public void setupViews() {
        // Hiding both views before the request means the user sees them only after questions have
        // arrived.
        submitButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        // The reply is delivered to requestHandler on the main looper, so the view changes made
        // there run on the UI thread.
        AsyncHttpPost.getInstance(requestHandler).test_questions(AppPrefs.getUserId(this), AppPrefs.getToken(this), AppConfig.testId);
    }

    @Override
    public void initListeners() {

        // Shows the result panel directly, without any request.
        showResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultText.setText("测验结果");
                resultLayout.setVisibility(View.VISIBLE);
            }
        });

        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityExercise2.this, ActivityTestHistory.class);
                startActivity(intent);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Re-sends the question request with the current user id, token and test id, and each
        // success starts ActivityExercise again.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AsyncHttpPost.getInstance(requestHandler);

                String uid = AppPrefs.getUserId(ActivityExercise2.this);
                String token = AppPrefs.getToken(ActivityExercise2.this);

                AsyncHttpPost.getInstance(requestHandler).test_questions(uid, token, AppConfig.testId);
            }
        });
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Reads binding.resultBinding, so this throws NullPointerException if it runs before
        // initView has set binding.
        ActivityNavigator.setStatusBar(this, binding.resultBinding.resultLayout);
    }
}
