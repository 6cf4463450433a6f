/*
 * Shows the user's past test results in a list. setupViews sets the title and posts a history
 * request with the stored user id. messageHandler takes the reply on the main thread and either
 * binds the records to a HistoryAdapter or, when there are none, shows a toast and closes the
 * screen. HistoryAdapter turns each TestRecord into a row with its name, score and date, and
 * caches the row's views in a ViewHolder.
 */
package com.brineria.xgnyydc.exs;

import ui.ActivityNavigator;

import databinding.TestHistoryBinding;
import databinding.ContentBinding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import res.ResId;
import res.LayoutRes;
import toast.ToastUtil;

public class ActivityTestHistory extends BaseActivity {

    public TestHistoryBinding binding;
    public LinearLayout backLayout;
    public TextView titleView;
    public ListView listView;

    public HistoryAdapter adapter;
    /**
     * Set only by messageHandler, and the adapter is built on this same list.
     */
    public ArrayList records;

    @Override
    public void initView() {
        super.initView();
        binding = TestHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The back button and title come from the nested content binding, not from the root
        // layout.
        ContentBinding contentBinding = binding.contentBinding;

        backLayout = contentBinding.backLayout;

        titleView = contentBinding.titleView;

        listView = binding.listView;
    }

    @Override
    public void setupViews() {
        titleView.setText("测验结果");
        // Only the user id is sent here, while the question request also sends a token.
        AsyncHttpPost.getInstance(messageHandler).test_history(AppPrefs.getUserId(this));
    }

    @Override
    public void initData() {
    }

    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null){
                return;
            }
            switch (msg.what) {
                // The reply is cast to a raw ArrayList, and each element is later cast to
                // TestRecord in getView.
                case 61: {
                    records = (ArrayList) msg.obj;

                    // A null list and an empty list end the same way: a toast, then finish, and
                    // return keeps the adapter from being built.
                    if (records == null || records.size() <= 0) {
                        ToastUtil.show("暂无记录！");
                        finish();
                        return;
                    }

                    // Each reply builds a new adapter and replaces the previous one on the list.
                    adapter = new ActivityTestHistory.HistoryAdapter(ActivityTestHistory.this, records);
                    listView.setAdapter(adapter);
                }
                break;
                // Same outcome as an empty result, so the screen never stays open without records.
                case -61: {
                    ToastUtil.show("暂无记录！");
                    finish();
                }
                break;
                default: {
                }
                break;
            }
        }
    };

    @Override
    public void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Depends on initView having set binding first.
        ActivityNavigator.setStatusBar(this, binding.contentBinding.resultLayout);
    }

    /**
     * Caches a row's two TextViews so findViewById runs once per inflated row, not on every bind.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView dateView;

        public ViewHolder(TextView nameView, TextView dateView) {
            this.nameView = nameView;
            this.dateView = dateView;
        }
    }

    /**
     * ListView Adapter
     */
    public class HistoryAdapter extends adapter.BaseListAdapter {

        public HistoryAdapter(Context context, List records) {
            super(context, records);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActivityTestHistory.ViewHolder viewHolder = null;
            // Only a new row is inflated and tagged, and a recycled row is assumed to carry a
            // ViewHolder tag set by this branch.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.itemTestHistory, parent, false);
                viewHolder = new ActivityTestHistory.ViewHolder((TextView) convertView.findViewById(ResId.nameText),
                        (TextView) convertView.findViewById(ResId.dateText));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ActivityTestHistory.ViewHolder) convertView.getTag();
            }

            // Example: a record named Quiz with score 90 shows "Quiz  90分", two spaces before the
            // score, with the date on the second line.
            TestRecord record = (TestRecord) items.get(position);

            viewHolder.nameView.setText(record.getName() + "  " + record.getScore() + "分");
            viewHolder.dateView.setText(record.getDate());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it changes when rows are added or removed and does not
            // identify a record.
            return position;
        }
    }
}
