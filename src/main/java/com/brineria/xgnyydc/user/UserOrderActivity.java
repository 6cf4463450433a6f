/*
 * Shows the user's orders and lets a tap on an order switch the app to that order's book. onCreate
 * sends one order request, chosen by appConfig.useNewOrderApi, with handler as the callback. The
 * handler receives either a ready list or a JSONArray of rows, stores it in orders through the
 * static setter, then binds an OrderAdapter to orderListView or shows a toast when there is
 * nothing to show. Confirming a switch saves the book ID, overwrites the saved token, calls
 * finishAllActivities and opens LoginActivity.
 */
package com.brineria.xgnyydc.user;

import databinding.UserOrderBinding;

import android.content.Context;
import android.content.DialogInterface;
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
import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.view.ListViewForScrollView;

import java.util.ArrayList;

import org.json.JSONArray;

import adapter.BaseListAdapter;
import ui.ActivityNavigator;
import res.LayoutRes;
import res.ResId;
import ui.DialogHelper;
import toast.ToastUtil;

public class UserOrderActivity extends BaseActivity {
	/**
	 * Set in initView; initData reads binding.content.url from it, so initView has to run before
	 * initData and initListeners.
	 */
	public UserOrderBinding binding;

	public TextView titleView;
	public LinearLayout backLayout;

	public ListViewForScrollView orderListView;
	/**
	 * Holds OrderItem entries and is replaced on each handled message through setOrders; it stays
	 * null until one arrives, which the null check in the handler allows for.
	 */
	public ArrayList orders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isReady() is false, returns before the title is set or any request is sent.
		if (!isReady()) return;

		titleView.setText("我的订单");

		// Only one of the two requests is sent, and either reply comes back through handler.
		if (appConfig.useNewOrderApi) {
			AsyncHttpPost.getInstance(handler).myorder(AppPrefs.getToken(this));
		} else {
			AsyncHttpPost.getInstance(handler).new_myorder();
		}
	}

	@Override
	public void initListeners() {
		super.initListeners();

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
		ActivityNavigator.setStatusBar(this, binding.content.url);
	}

	@Override
	public void initView() {
		super.initView();
		binding = UserOrderBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		this.backLayout = binding.content.backLayout;
		this.titleView = binding.content.titleView;
		this.orderListView = binding.orderListView;

	}

	/**
	 * Bound to the main looper, so the list view and toast are updated on the UI thread whichever
	 * thread posts the reply.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (msg != null) {

				switch (msg.what) {

					case 18: {
						// This message code carries a list that is stored as is and then bound
						// directly.
						ArrayList list = (ArrayList) msg.obj;
						setOrders(UserOrderActivity.this, list);
						break;
					}
					case 120: {
						JSONArray orderArray = (JSONArray) msg.obj;

						// A null array leaves orders unchanged, so the check below shows whatever
						// an earlier message stored.
						if (orderArray != null) {

							// The empty list is stored first so that the loop can fill it through
							// getOrders.
							ArrayList list = new ArrayList();
							setOrders(UserOrderActivity.this, list);

							for (int i = 0; i < orderArray.length(); i++) {

								OrderItem order = new OrderItem();
								// Each row is itself an array read by column position, with the
								// given defaults used for missing columns.
								JSONArray item = orderArray.optJSONArray(i);

								//标题
								order.setTitle(item.optString(0, "") + " " + item.optString(1, ""));
								order.setPurchaseDate(item.optString(2, ""));//购买日期为第3项
								order.setOrderNo(item.optString(3, ""));//订单号设置为第4项
								order.setPayType(item.optString(4, ""));//支付方式设置为第5项
								order.validity = item.optString(5, "");//有效期设置为第6项
								order.setType(item.optInt(8, -1));//类型为第9项
								// A missing column gives "0", which the tap handler treats as no
								// book, so such an order cannot be switched to.
								order.setBookId(item.optString(9, "0"));//课本ID为第10项

								getOrders(UserOrderActivity.this).add(order);
							}
						}

						break;
					}
				}

				// Runs after every message, including codes other than 18 and 120, which show the
				// stored list again or the empty-list toast.
				if (getOrders(UserOrderActivity.this) != null && getOrders(UserOrderActivity.this).size() > 0) {

					// Each handled message installs a fresh adapter and click listener, replacing
					// the previous ones.
					orderListView.setAdapter(new OrderAdapter(getBaseContext(), getOrders(UserOrderActivity.this)));
					orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (parent == null) return;

							final OrderItem item = (OrderItem) parent.getItemAtPosition(position);

							if (item != null) {

									final String bookId = item.getBookId();
									final String bookTitle = item.getTitle();
								
								// Only orders with a positive book ID can be switched to. Tapping
								// any other order, or one whose book ID is null or no number, does
								// nothing.
								if(bookId != null && bookId.matches("\\d{1,9}") && Integer.parseInt(bookId) > 0){
									// The {1,9} digit limit keeps both parseInt calls within int
									// range: 999999999 is below Integer.MAX_VALUE, so an ID such
									// as "1234567890" is skipped instead of throwing.
									DialogHelper.showConfirmDialog(UserOrderActivity.this, "切换课本", "确定切换到课本“" + bookTitle + "”吗？", null, "确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();

											// The book ID goes to both the saved preferences and
											// the in-memory config before the token is overwritten
											// and the activities are finished.
											AppPrefs.saveBookId(UserOrderActivity.this, bookId);
											appConfig.setBookId(Integer.parseInt(bookId));
											AppPrefs.saveToken(UserOrderActivity.this, "");

											MyApplication.getInstance().finishAllActivities();

											//重新登录
											Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
											startActivity(intent);
										}
									}, "取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
								}

							}
						}
					});

				} else {

					ToastUtil.show("暂无订单记录");
				}
			}
		}
	};

	/**
	 * Caches the five text views of one row so that recycled rows skip findViewById.
	 */
	public static class OrderViewHolder {

		public TextView titleView;
		public TextView payTypeView;
		public TextView orderNoView;
		public TextView dateView;
		public TextView validView;

		public OrderViewHolder(TextView titleView, TextView payTypeView, TextView orderNoView, TextView dateView, TextView validView) {
			this.titleView = titleView;
			this.payTypeView = payTypeView;
			this.orderNoView = orderNoView;
			this.dateView = dateView;
			this.validView = validView;
		}
	}

	public static class OrderAdapter extends BaseListAdapter {

		public OrderAdapter(Context context, ArrayList list) {

			super(context, list);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			OrderViewHolder holder;
			// A null view means there is no row to recycle, so itemOrder is inflated and a new
			// holder is attached as its tag; otherwise the holder stored on the recycled row is
			// reused.
			if (view == null) {

				view = inflater.inflate(LayoutRes.itemOrder, viewGroup, false);

				final TextView titleView = view.findViewById(ResId.titleText);
				final TextView payTypeView = view.findViewById(ResId.payTypeText);
				final TextView orderNoView = view.findViewById(ResId.orderNoText);
				final TextView dateView = view.findViewById(ResId.dateText);
				final TextView validView = view.findViewById(ResId.validText);

				holder = new OrderViewHolder(titleView, payTypeView, orderNoView, dateView, validView);
				view.setTag(holder);

			} else {

				holder = (OrderViewHolder) view.getTag();
			}

			// Each element is cast to OrderItem, so the list given to the adapter must hold only
			// OrderItem objects.
			OrderItem item = (OrderItem) items.get(i);

			holder.titleView.setText(item.getTitle());
			holder.payTypeView.setText("支付方式：" + item.getPayType());
			holder.orderNoView.setText("订单号：" + item.getOrderNo());
			holder.dateView.setText("购买日期：" + item.getPurchaseDate());
			holder.validView.setText("有效期：" + item.validity);

			return view;
		}

		@Override
		public long getItemId(int i) {
			// Uses the row position as the item ID.
			return i;
		}
	}

	/**
	 * The handler reads and replaces orders through these static accessors.
	 */
	public static void setOrders(UserOrderActivity activity, ArrayList orders) {
		activity.orders = orders;
	}

	public static ListViewForScrollView getOrderListView(UserOrderActivity activity) {
		return activity.orderListView;
	}

	public static ArrayList getOrders(UserOrderActivity activity) {
		return activity.orders;
	}
}
