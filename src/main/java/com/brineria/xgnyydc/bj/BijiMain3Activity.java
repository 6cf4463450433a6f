/*
 * Shows the notes of one textbook unit. onCreate reads the unit id and name from the launching
 * Intent, sets the title and asks AsyncHttpPost for the unit's notes. The reply arrives in handler
 * on the main thread, which turns the JSON rows into NoteItem objects. A single note opens
 * straight away in BijiMain4Activity, several are listed through NoteAdapter, and otherwise a
 * toast is shown. Tapping a listed row opens the same screen with the same three extras, so both
 * paths feed BijiMain4Activity identically.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.view.ListViewForScrollView;
import model.NoteItem;
import adapter.BaseListAdapter;
import toast.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;

import res.LayoutRes;
import res.ResId;

public class BijiMain3Activity extends BaseActivity{
	
	public LinearLayout backBtn;
	public TextView unitTitle;
	public ListViewForScrollView listview;
	/**
	 * Kept in a field because both the item click listener and the handler forward it to
	 * BijiMain4Activity as "unit_name".
	 */
	public String unit_name;
	
	public NoteListBinding binding;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class reports it is not ready, no request is sent and the screen stays
		// empty.
		if(!isReady()){
			return;
		}
		// The fixed title stays only when the Intent has no unit name or an empty one; unitTitle
		// must already be bound by initViews here.
		unitTitle.setText("课本笔记");
		Intent intent=getIntent();
		String unit_id=intent.getStringExtra("unit_id");
		unit_name=intent.getStringExtra("unit_name");
		if(unit_name!=null&&!unit_name.equals("")){
			unitTitle.setText(unit_name);
		}
		// The handler is passed so the reply comes back as a Message.
		AsyncHttpPost.getInstance(handler).bijiitems(unit_id);
		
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
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if(parent!=null){
					// The adapter is only set when more than one note arrives, so this listener
					// only fires in that case.
					NoteItem nitem=(NoteItem)parent.getItemAtPosition(position);
					if(nitem!=null){
						Intent listIntent=new Intent(BijiMain3Activity.this,BijiMain4Activity.class);
						listIntent.putExtra("note_title", nitem.getTitle());
						listIntent.putExtra("note_data", nitem.getData());
						listIntent.putExtra("unit_name", unit_name);
						startActivity(listIntent);
					}
				}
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
		// Kept in a field because initBanner reads binding.titleBar to place the status bar.
		binding = NoteListBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		backBtn =binding.titleBar.backLayout;
		unitTitle=binding.titleBar.titleText;
		listview= binding.listView;
		
	}
	/**
	 * Bound to the main looper so list updates, toasts and activity starts run on the UI thread.
	 */
	public Handler handler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg==null){
				return;
			}
			// Only code 145 carries data; any other code shows the error toast.
			if (msg.what == 145) {
				
				JSONArray jsonArray = (JSONArray) msg.obj;
				if (jsonArray != null) {
					ArrayList<NoteItem> items = new ArrayList<NoteItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each row is an array with the title at index 0 and the note data at
						// index 1; a missing cell becomes "", e.g. a one-element row gives data
						// "".
						JSONArray row = jsonArray.optJSONArray(i);
						String title=row.optString(0,"");
						String data=row.optString(1, "");
						NoteItem nItem = new NoteItem();
						nItem.setTitle(title);
						nItem.setData(data);
						items.add(nItem);
					}
					// A single note is opened directly instead of being listed
					if (items.size() == 1) {
						Intent intent=new Intent(BijiMain3Activity.this,BijiMain4Activity.class);
						intent.putExtra("note_title", items.get(0).getTitle());
						intent.putExtra("note_data", items.get(0).getData());
						intent.putExtra("unit_name", unit_name);
						startActivity(intent);
						// Finishing here means pressing back from the note skips this screen
						// instead of returning to an empty list.
						finish();
						return;
					}
					if (items.size() > 1) {

						NoteAdapter noteAdapter = new NoteAdapter(BijiMain3Activity.this, items);
						listview.setAdapter(noteAdapter);
					} else {
						ToastUtil.show("内容整理中...");
					}
				} else {
					ToastUtil.show("内容整理中....");
				}

			} else {
				ToastUtil.show("获取笔记内容出错！");
			}
			
		}
		
	};

	/**
	 * Stored in each row's tag so recycled rows reuse their TextViews without another
	 * findViewById.
	 */
	public static class ViewHolder {
		public TextView titleView;
		public TextView subtitleView;
		

		public ViewHolder(TextView titleView, TextView subtitleView) {
			this.titleView = titleView;
			this.subtitleView = subtitleView;
		}
	}

	public static class NoteAdapter extends BaseListAdapter {

		public NoteAdapter(Context context, ArrayList<?> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = inflater.inflate(LayoutRes.item_note, parent,false);
				TextView textView = (TextView) convertView.findViewById(ResId.tv_title);
				TextView subtitleView = (TextView)convertView.findViewById(ResId.tv_subtitle);
				
				viewHolder = new ViewHolder(textView,subtitleView);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}
			NoteItem noteItem = (NoteItem) items.get(position);
			viewHolder.titleView.setText(noteItem.getTitle());
			// Only the title is shown per row; the subtitle view of the shared item layout is
			// hidden.
			viewHolder.subtitleView.setVisibility(View.GONE);
			
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
	
	
}
