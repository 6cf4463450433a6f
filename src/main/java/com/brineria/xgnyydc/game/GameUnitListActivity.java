/*
 * Shows a grid of a book's game units and opens a unit when a cell is tapped. onCreate sends one
 * of two unit requests through AsyncHttpPost with the handler. The handler turns the reply into
 * UnitItem objects, shortens their names and sets a UnitAdapter on the grid. The adapter draws
 * each cell and uses the VIP preference and appConfig.allUnlocked to decide whether the cell is
 * locked and whether a tap goes to payment or to GameLianActivity. initView must assign gridView
 * and titleView before onCreate or the handler uses them.
 */
package com.brineria.xgnyydc.game;

import ui.ActivityNavigator;

import databinding.ContentBinding;
import databinding.GameUnitListBinding;

import adapter.BaseListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.alipay.PayDemoActivity;
import com.brineria.xgnyydc.book.Book;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;

import java.util.ArrayList;

import model.UnitItem;

import org.json.JSONArray;

import json.JsonParser;
import res.LayoutRes;
import res.ResId;
import toast.ToastUtil;

public class GameUnitListActivity extends BaseActivity {

	public GridView gridView;

	public LinearLayout backLayout;

	public TextView titleView;

	public GameUnitListBinding binding;

	/**
	 * Runs on the main looper so a reply can set the grid adapter directly. msg.what picks the
	 * reply shape: 2 is a ready UnitItem list, 153 is a JSON array of rows, and any other code
	 * shows an error toast.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg != null) {

				switch (msg.what) {
				case 2:
					ArrayList<UnitItem> items = (ArrayList<UnitItem>) msg.obj;
					// An empty list leaves the grid unchanged. So does an empty stored book JSON,
					// because the adapter is only set inside that check.
					if (items.size() > 0) {
						if (!AppPrefs.getBookJson(GameUnitListActivity.this).equals(
								"")) {
							Book book = JsonParser.fromJson(
									AppPrefs.getBookJson(GameUnitListActivity.this),
									Book.class);
							// Names are shortened only when the stored book's grade contains that
							// marker character; otherwise the list is shown with names as
							// received.
							if (book.getGrade().contains("初")) {
								for (int i = 0; i < items.size(); i++) {
									UnitItem item = items.get(i);

									String unitName = item.getUnitName();
									// Each rule keeps a name of exactly its threshold length whole
									// and cuts a longer one to one character past that length. For
									// example, "Unit 10 Food" (12 chars) becomes "Unit 10", while
									// "Unit 3 Food" becomes "Unit 3 " with a trailing space. The
									// combined Starter rules are tested first so the plain Module
									// and Unit rules don't catch those names.
									if (unitName.contains("Starter") && unitName.contains("Module")
											&& unitName.length() >= 16) {
										if (unitName.length() == 16) {
											// On a name of exactly 16 characters, substring(0, 16)
											// returns it unchanged.
											unitName = unitName.substring(0, 16);
										} else {
											unitName = unitName.substring(0, 17);
										}
									} else if (unitName.contains("Starter") && (unitName.contains("unit") || unitName.contains("Unit"))
											&& unitName.length() >= 14) {
										if (unitName.length() == 14) {
											unitName = unitName.substring(0, 14);
										} else {
											unitName = unitName.substring(0, 15);
										}
									} else if (unitName.contains("Module") && unitName.length() >= 8) {
										if (unitName.length() == 8) {
											unitName = unitName.substring(0, 8);
										} else {
											unitName = unitName.substring(0, 9);
										}
									} else if (unitName.contains("Unit") && unitName.length() >= 6) {
										if (unitName.length() == 6) {
											unitName = unitName.substring(0, 6);
										} else {
											unitName = unitName.substring(0, 7);
										}
									}
									// Items are changed in place, so the list in msg.obj now holds
									// the shortened names.
									item.setUnitName(unitName);
								}
								gridView.setAdapter(new UnitAdapter(GameUnitListActivity.this
										.getBaseContext(), items));
							} else {
								gridView.setAdapter(new UnitAdapter(GameUnitListActivity.this
										.getBaseContext(), items));
							}
						}
					}
					break;
				case 153: {
					JSONArray array = (JSONArray) msg.obj;
					if (array != null) {
						// Each row is read by position: index 1 is the unit id and index 2 is the
						// name. The book id, page range and dialog count are read but not used,
						// and the stored book id comes from appConfig instead.
						ArrayList<UnitItem> data = new ArrayList<UnitItem>();
						for (int i = 0; i < array.length(); i++) {
							UnitItem item = new UnitItem();
							JSONArray row = array.optJSONArray(i);
							int book_id = row.optInt(0, 0);
							int unit_id = row.optInt(1, 0);
							String unitName = row.optString(2, "");
							int page_from = row.optInt(3, 0);
							int page_to = row.optInt(4, 0);
							int dialog_count = row.optInt(5, 0);

							// Same name shortening as the list reply, but applied whatever the
							// book's grade is.
							if (unitName.contains("Starter") && unitName.contains("Module")
									&& unitName.length() >= 16) {
								if (unitName.length() == 16) {
									unitName = unitName.substring(0, 16);
								} else {
									unitName = unitName.substring(0, 17);
								}
							} else if (unitName.contains("Starter") && (unitName.contains("unit") || unitName.contains("Unit"))
									&& unitName.length() >= 14) {
								if (unitName.length() == 14) {
									unitName = unitName.substring(0, 14);
								} else {
									unitName = unitName.substring(0, 15);
								}
							} else if (unitName.contains("Module") && unitName.length() >= 8) {
								if (unitName.length() == 8) {
									unitName = unitName.substring(0, 8);
								} else {
									unitName = unitName.substring(0, 9);
								}
							} else if (unitName.contains("Unit") && unitName.length() >= 6) {
								if (unitName.length() == 6) {
									unitName = unitName.substring(0, 6);
								} else {
									unitName = unitName.substring(0, 7);
								}
							}

							item.setUnitId(String.valueOf(unit_id));
							item.setBookId(String.valueOf(GameUnitListActivity.this.appConfig.bookId));
							item.setUnitName(unitName);

							data.add(item);

						}
						// A null array skips this, leaving the grid as it was and showing no
						// toast.
						gridView.setAdapter(new UnitAdapter(GameUnitListActivity.this
								.getBaseContext(), data));
					}
				}
					break;
				default:

					ToastUtil.show("获取游戏单元信息出错！");
					break;
				}
			}
		}
	};

	/**
	 * Holds a cell's three child views so a recycled cell skips findViewById.
	 */
	public static class UnitViewHolder {
		public TextView lessonTag, titleText;
		public LinearLayout lockLayout;

		public UnitViewHolder(TextView lessonTag, TextView titleText,
				LinearLayout lockLayout) {
			this.lessonTag = lessonTag;
			this.titleText = titleText;
			this.lockLayout = lockLayout;
		}
	}

	public class UnitAdapter extends BaseListAdapter {

		public UnitAdapter(Context context, ArrayList data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			UnitViewHolder holder = null;
			// A null convertView means no recycled cell is available, so one is inflated and
			// tagged with its holder for later reuse.
			if (convertView == null) {
				convertView = inflater.inflate(LayoutRes.item_game_unit,
						parent, false);

				TextView lessonTag = (TextView) convertView
						.findViewById(ResId.lesson_tag);
				TextView titleText = (TextView) convertView
						.findViewById(ResId.title_text);
				LinearLayout lockLayout = (LinearLayout) convertView
						.findViewById(ResId.lock_layout);

				holder = new UnitViewHolder(lessonTag, titleText, lockLayout);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			// Items are cast from the adapter's raw list, so every entry must be a UnitItem.
			final UnitItem item = (UnitItem) items.get(position);
			// For a "Lesson …" name with a second space-separated word, the tag shows "Lesson"
			// and the title shows that word; any other name is shown whole.
			if (item.getUnitName().contains("Lesson") && item.getUnitName().split(" ").length > 1) {
				holder.lessonTag.setVisibility(View.VISIBLE);
				holder.lessonTag.setText("Lesson");
				holder.titleText.setText(item.getUnitName().split(" ")[1]);
			} else {
				holder.lessonTag.setVisibility(View.GONE);
				holder.titleText.setText(item.getUnitName());
			}

			// Units after the first are locked unless the user is a member or all units are unlocked
			if (!AppPrefs.getVipStatus(GameUnitListActivity.this).equals(
					"1")) {
				// For example, for a non-VIP user with allUnlocked false, position 0 is open and
				// positions 1 and up show the lock.
				if (position > 0 && !GameUnitListActivity.this.appConfig.allUnlocked) {
					holder.lockLayout.setVisibility(View.VISIBLE);
				} else {
					holder.lockLayout.setVisibility(View.GONE);
				}
			} else {
				holder.lockLayout.setVisibility(View.GONE);
			}
			// A new listener is set on each bind so it captures this position's item. The tap
			// repeats the drawing's lock test, so a locked cell opens PayDemoActivity instead of
			// the game.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!AppPrefs
							.getVipStatus(GameUnitListActivity.this).equals("1")) {
						if (position > 0 && !GameUnitListActivity.this.appConfig.allUnlocked) {
							Intent intent = new Intent(
									getApplicationContext(),
									PayDemoActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									getApplicationContext(),
									GameLianActivity.class);
							// The unit is passed as the string extras book_id, unit_id and
							// unit_name, with the name already shortened by the handler.
							intent.putExtra("book_id",
									item.getBookId());
							intent.putExtra("unit_id",
									item.getUnitId());
							intent.putExtra("unit_name",
									item.getUnitName());
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(
								getApplicationContext(),
								GameLianActivity.class);
						intent.putExtra("book_id",
								item.getBookId());
						intent.putExtra("unit_id",
								item.getUnitId());
						intent.putExtra("unit_name",
								item.getUnitName());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Returns the list position as the id rather than the item's unit id.
			return position;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If isInitialized returns false, no title is set and no request is sent.
		if (!isInitialized())
			return;
		titleView.setText("游戏");
		// appConfig.useUnits picks the request: units with the stored user and book ids, or
		// gameunits with appConfig.bookId and 0. Both reply through handler.
		if (appConfig.useUnits) {
			AsyncHttpPost.getInstance(handler).units(AppPrefs.getUserId(this), 
					AppPrefs.getBookId(getBaseContext()));
		} else {
			AsyncHttpPost.getInstance(handler).gameunits(
					String.valueOf(appConfig.bookId), 0);
		}
	}

	@Override
	public void initView() {
		super.initView();
		// Inflates the layout through view binding and keeps the grid, title and back views in
		// fields for onCreate, the handler and setListeners.
		binding = GameUnitListBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		gridView = binding.gridView;
		ContentBinding contentBinding = binding.header;
		titleView = contentBinding.titleView;
		backLayout = contentBinding.backLayout;
	}

	@Override
	public void setListeners() {
		super.setListeners();
		// Tapping the back area only finishes this activity.
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		// Passes the header's title bar to ActivityNavigator.setStatusBar, so binding must already
		// be set by initView.
		ActivityNavigator.setStatusBar(this, binding.header.titleBar);
	}
}
