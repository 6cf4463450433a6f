/*
 * Shows a screen of book categories and the types inside each one. loadData sends the category
 * request with handler, whose handleMessage turns each [category, type] row into a category label
 * (followed by a thin divider) in categoryContainer. Each label's tag holds the list of types
 * gathered for it. After the rows are processed, one category is clicked in code.
 * CategoryClickListener then highlights that label and fills bookListView through BookTypeAdapter.
 * Tapping a type opens BookDetailActivity with that type as the "gradetype" extra.
 */
package com.brineria.xgnyydc.book;

import ui.ActivityNavigator;

import databinding.BookBinding;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.DisplayUtil;

import toast.ToastUtil;

import adapter.BaseListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

import res.ColorResources;
import res.LayoutRes;
import res.ResId;

public class BookActivity extends BaseActivity {

	public ListView bookListView;
	public TextView promptView;
	public LinearLayout categoryContainer;
	public LinearLayout backButton;
	public final String conceptKeyword = "新概念";
	public BookBinding binding;

	public android.os.Handler handler = new android.os.Handler(
			android.os.Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg != null) {
				// Code 104 carries the JSONArray of rows; any other code only shows an error
				// toast, and a 104 with a null array changes nothing.
				if (msg.what == 104) {
					JSONArray array = (JSONArray) msg.obj;
					if (array != null) {
						// Clearing first lets a repeated reply rebuild the bar instead of
						// appending a second set of labels.
						categoryContainer.removeAllViews();

						TextView selectedCategory = null;

						String previousCategory = "";
						String previousType = "";
						String categoryName = "";
						ArrayList<String> types = null;
						CategoryClickListener categoryClickL = new CategoryClickListener();
						for (int i = 0; i < array.length(); i++) {
							JSONArray item = array.optJSONArray(i);
							categoryName = item.optString(0, "");
							String typeName = item.optString(1, "");
							// Rows are grouped only while the same category follows itself, so a
							// category that reappears after another one gets a second label and
							// its own type list.
							if (previousCategory.equals(categoryName) == false) {
								// 添加一个分类
								TextView category = new TextView(
										BookActivity.this);
								category.setText(categoryName);
								category.setBackgroundColor(getResources()
										.getColor(
												ColorResources.categoryBackground));
								category.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								category.setTextColor(getResources().getColor(
										ColorResources.textColor));
								category.setGravity(Gravity.CENTER);

								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										0, DisplayUtil.dip2px(
												BookActivity.this, 50), 3);
								params.gravity = Gravity.CENTER;
								params.setMargins(5, 0, 5, 0);

								category.setLayoutParams(params);

								category.setOnClickListener(categoryClickL);
								categoryContainer.addView(category);

								// 添加分割线
								TextView divider = new TextView(
										BookActivity.this);
								divider.setBackgroundColor(getResources()
										.getColor(ColorResources.dividerColor));
								LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
										1,
										(int) TypedValue.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												30.0f, getResources()
														.getDisplayMetrics()));
								dividerParams.gravity = Gravity.CENTER;
								divider.setLayoutParams(dividerParams);
								categoryContainer.addView(divider);
								// The new list becomes the current target for type names until the
								// next category change, and the label's tag points at it for the
								// click listener.
								types = new ArrayList<String>();

								category.setTag(types);

								// The first category is the default selection, but any later
								// category whose name contains conceptKeyword overrides it, so the
								// last such match wins.
								if (i == 0) {
									selectedCategory = category;
								}

								if (categoryName.contains(conceptKeyword)) {
									selectedCategory = category;
								}
								previousCategory = categoryName;
								// Resetting previousType means a type name repeated across two
								// categories is still added to the second one.
								previousType = "";
							}
							// Consecutive repeats are skipped here and non-consecutive repeats by
							// the contains check, so each list holds distinct names in first-seen
							// order. A blank type on a category's first row equals the reset
							// previousType and is never added.
							if (previousType.equals(typeName) == false) {

								if (types != null
										&& types.contains(typeName) == false) {
									types.add(typeName);

								}

								previousType = typeName;
							}
						}

						if (selectedCategory != null) {
							// Calling the listener directly gives the default category the same
							// highlight and list as a tap would.
							categoryClickL.onClick(selectedCategory);
						}

					}
				} else {
					ToastUtil.show("获取书本分类信息出错！");
				}
			}
		}
	};

	@Override
	public void initViews() {
		super.initViews();
		binding = BookBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		bookListView = binding.listView;
		promptView = binding.titleBar.titleText;
		categoryContainer = binding.categoryLayout;
		backButton = binding.titleBar.backLayout;

	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		// Reads binding, so it depends on initViews having inflated it first.
		ActivityNavigator.setStatusBar(this,
				binding.titleBar.topBar);
	}

	@Override
	public void loadData() {
		super.loadData();
		promptView.setText("请选择类别");
		// Passes handler, whose handleMessage builds the category bar from the reply.
		AsyncHttpPost.getInstance(handler).book_type();
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public class BookTypeAdapter extends BaseListAdapter {

		/**
		 * Caches the single TextView of a recycled row so findViewById runs only when a row is
		 * first inflated.
		 */
		public class TypeViewHolder {
			public final TextView textView;

			public TypeViewHolder(TextView textView) {
				super();
				this.textView = textView;
			}

		}

		public final ArrayList _items;

		public BookTypeAdapter(Context context, ArrayList items) {
			super(context, items);
			this._items = items;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TypeViewHolder viewHolder;
			if (convertView == null) {
				convertView = this.inflater.inflate(
						LayoutRes.typeItem,
						parent, false);

				TextView textView = (TextView) convertView
						.findViewById(ResId.nameText);
				viewHolder = new TypeViewHolder(textView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TypeViewHolder) convertView.getTag();
			}

			viewHolder.textView.setText((CharSequence) items.get(position));
			// The listener is re-created on every bind so a recycled row opens the type at its
			// current position, not the one it was first built for.
			viewHolder.textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String type = (String) _items.get(position);
					Intent bookDetailActivity = new Intent(getApplicationContext(), BookDetailActivity.class);
					bookDetailActivity.putExtra("gradetype", type);
					startActivity(bookDetailActivity);
				}
			});

			return convertView;
		}

	}

	public class CategoryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only children whose tag is an ArrayList are category labels; the dividers have no
			// tag, so they keep their colour.
			for (int i = 0; i < categoryContainer.getChildCount(); i++) {
				Object tag = ((TextView) categoryContainer.getChildAt(i))
						.getTag();
				if (tag instanceof ArrayList) {
					((TextView) categoryContainer.getChildAt(i))
							.setTextColor(getResources().getColor(
									ColorResources.textColor));
				}

			}

			((TextView) v)
					.setTextColor(getResources().getColor(
							ColorResources.selectedColor));

			ArrayList data = (ArrayList) v.getTag();
			// A category with an empty type list keeps whatever list was shown before instead of
			// clearing it.
			if (data != null && data.size() > 0) {
				bookListView.setAdapter(new BookTypeAdapter(BookActivity.this,
						data));
			}
		}

	}

}
