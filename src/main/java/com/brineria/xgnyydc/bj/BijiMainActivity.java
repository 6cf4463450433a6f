/*
 * Lists the read-aloud notes of one unit of a book. onCreate reads the book, the unit and the unit
 * name from the Intent, sets the title and requests the notes for the stored user through
 * AsyncHttpPost. The reply reaches handler on the main thread already as a list of NoteItem.
 * NoteAdapter then shows each item's title and formatted data. Rows have no click action; only the
 * back button is wired.
 */
package com.brineria.xgnyydc.bj;

import ui.ActivityNavigator;

import databinding.NoteListBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.view.ListViewForScrollView;
import model.NoteItem;
import adapter.BaseListAdapter;
import toast.ToastUtil;

import java.util.ArrayList;

import config.AppConfig;
import res.LayoutRes;
import res.ResId;

public class BijiMainActivity extends BaseActivity{
	
	public LinearLayout backBtn;
	public TextView unitTitle;
	/**
	 * Filled from the launching Intent in onCreate; book_id and unit_id go only into the request,
	 * unit_name only into the title.
	 */
	public String book_id,unit_id,unit_name;
	public ListViewForScrollView listview;
	
	public NoteListBinding binding;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!isReady()){
			return;
		}
		// Replaced by the unit name when a non-empty one is passed; unitTitle must already be
		// bound by initViews here.
		unitTitle.setText("课文朗读");
		Intent intent=getIntent();
		book_id=intent.getStringExtra("book_id");
		unit_id=intent.getStringExtra("unit_id");
		unit_name=intent.getStringExtra("unit_name");
		if(unit_name!=null&&!unit_name.equals("")){
			unitTitle.setText(unit_name);
		}
		// The user id is read from AppPrefs, so the result depends on which user is stored.
		AsyncHttpPost.getInstance(handler).get_diandu_note_datas(AppPrefs.getUserId(this), book_id, unit_id);
	}
	@Override
	public void initData() {
		super.initData();
	}
	

	@Override
	public void bindListeners() {
		super.bindListeners();
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void initBanner() {
		super.initBanner();
		ActivityNavigator.setStatusBar(this, binding.titleBar.bannerContainer);
	}
	@Override
	public void initViews() {
		super.initViews();
		binding = NoteListBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		backBtn =binding.titleBar.backLayout;
		unitTitle=binding.titleBar.titleText;
		listview= binding.listView;
		
	}
	public Handler handler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg==null){
				return;
			}
			
			switch (msg.what) {
			// Code 42 carries a ready-made ArrayList of NoteItem; a null or empty list leaves the
			// list untouched and shows no message.
			case 42:
				@SuppressWarnings("unchecked")
				ArrayList<NoteItem> lists = (ArrayList<NoteItem>) msg.obj;
				if(lists!=null&&lists.size()>0){
					NoteAdapter adapter=new NoteAdapter(BijiMainActivity.this,lists);
					listview.setAdapter(adapter);
				}
				break;
			// Code -42 means there is no data; every other code is ignored without feedback.
			case -42:
				ToastUtil.show("暂无数据！");
				break;
			default:
				break;
			}
			
			
		}
	};
	
	/**
	 * An inner (non-static) class, so each adapter holds a reference to this activity.
	 */
	public class NoteAdapter extends BaseListAdapter {

		public NoteAdapter(Context context, ArrayList<?> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoteViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(LayoutRes.item_note, parent,false);
				TextView textView = (TextView) convertView.findViewById(ResId.tv_title);
				TextView subtitleView = (TextView)convertView.findViewById(ResId.tv_subtitle);
				viewHolder = new NoteViewHolder(textView, subtitleView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (NoteViewHolder) convertView.getTag();
			}
			NoteItem noteItem = (NoteItem) items.get(position);
			viewHolder.titleView.setText(noteItem.getTitle());
			// Unlike the unit-notes screen, the subtitle stays visible and shows the note data
			// passed through AppConfig.formatData.
			viewHolder.subtitleView.setText(AppConfig.formatData(noteItem.getData()));
			
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as its id.
			return position;
		}
	}
	
	public class NoteViewHolder {
		public TextView titleView;
		public TextView subtitleView;
		
		public NoteViewHolder(TextView titleView,TextView subtitleView) {
			this.titleView = titleView;
			this.subtitleView = subtitleView;
		}
	}

}
