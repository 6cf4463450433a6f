/*
 * Shows a modal list of the user's paid records and logs in as the one picked. The constructor
 * turns each row of the given JSON array into a PayBookData and binds the rows to a ListView
 * through PayDataAdapter. OnPayItemClickListener picks a row, subject to a per-device limit. The
 * Login button then saves the chosen user and book to AppPrefs and the shared PayOrder, and
 * requests full book details. bookHandler saves those details, then closes every activity and
 * reopens LoginActivity, the same restart that Cancel performs. Show must be called after
 * construction for anything to appear.
 */
package com.brineria.xgnyydc.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.application.MyApplication;
import pay.PayOrder;
import com.brineria.xgnyydc.book.Book;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;
import toast.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class SelectUserDialog
{

	/**
	 * Stays null when the constructor returned early on a null array, which makes Show do nothing.
	 */
	private Dialog m_Dialog;
	private View m_View;
	private Context m_context;
	/**
	 * The same list instance is handed to PayDataAdapter, so selection flags set here show up in
	 * the adapter's rows.
	 */
	public ArrayList<PayBookData> m_paybooklist;
	private PayDataAdapter m_PayDataAdapter;
	private LayoutInflater m_thisInflater;
	/**
	 * Only the item-click listener sets this, so it is null until a permitted row has been tapped.
	 */
	private PayBookData m_selectedData;
	/**
	 * True only when at least one row was parsed; both Login and list setup depend on it.
	 */
	private boolean m_hasPay;
	/**
	 * Created by the Login click and completed by bookHandler when the book request returns.
	 */
	private Book m_book;
	/**
	 * Holds MyApplication.appConfig; user and book ids written here are seen by the rest of the
	 * app.
	 */
	private PayOrder myuser;
	public SelectUserDialog(Context context, JSONArray objinfo)
	{
		// With a null array every field is left unset, no listeners are attached and Show returns
		// at once.
		if(objinfo == null)
			return;
		m_context = context;
		m_Dialog = new Dialog(context, R.style.DialogTools);
		m_thisInflater = LayoutInflater.from(context);
		m_View = m_thisInflater.inflate(R.layout.dialog_selectuser, null);
		m_selectedData = null;
		myuser = MyApplication.appConfig;

		Button btLogin = (Button)m_View.findViewById(R.id.btLogin);
		btLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Login proceeds only with paid rows present and a row selected; every other case
				// shows the same failure toast.
				if(m_hasPay)
				{
					if(m_selectedData != null && m_selectedData.iuserid > 0)
					{
						// The book counts as active only when the validity string parses with this
						// pattern and lies strictly after the current system time; a parse failure
						// counts as inactive.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						Date date = null;
						boolean bActive = true;
						try
						{
							date = formatter.parse(m_selectedData.szdayofvalid);
							if(date != null)
							{
								//判断基准
								Date date1 = new Date();//取系统时间
								if (date.getTime() > date1.getTime())
								{
									bActive = true;
								}
								else
								{
									bActive = false;
								}
							}
							else
							{
								bActive = false;
							}
						}
						catch (ParseException e)
						{
							bActive = false;
							e.printStackTrace();
						}

						// Reuses the stored user JSON when there is one, so only its id and
						// book_id fields are replaced.
						String szUser = AppPrefs.getUser(m_context);
						UserInfo user = null;
						if(!szUser.equals(""))
						{
							user = JSON.parseObject(szUser, UserInfo.class);
						}
						else
						{
							user = new UserInfo();
						}
						user.setId(String.valueOf(m_selectedData.iuserid));
						user.setBook_id(String.valueOf(m_selectedData.ibookid));
						AppPrefs.putUser(m_context, JSON.toJSONString(user));
						AppPrefs.saveUserId(m_context, user.getId());
						m_book = new Book();
						m_book.setId(String.valueOf(m_selectedData.ibookid));
						m_book.setActive(bActive);
						AppPrefs.saveBookId(m_context,String.valueOf(m_selectedData.ibookid));
						AppPrefs.saveBookJson(m_context,JSON.toJSONString(m_book));
						AppPrefs.setActive(m_context, bActive ? "1":"0");
						myuser.m_olduser = false;
						myuser.userId = m_selectedData.iuserid;
						// The user id is also written to a separate preferences file; commit
						// writes synchronously before the request is sent.
						SharedPreferences prefer = m_context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefer.edit();
						editor.putInt("UserID", myuser.userId);
						editor.commit();
						// setBookId is called only when the id actually changes.
						if(myuser.bookId != m_selectedData.ibookid)
							myuser.setBookId(m_selectedData.ibookid);
						// The response is delivered to bookHandler, which ends the dialog; nothing
						// after this line restarts the app.
						AsyncHttpPost.getInstance(bookHandler).new_books(myuser.bookId);
					}
					else
					{
						Toast.makeText(context, "您没有选择付费记录，登录失败。", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(context, "您没有选择付费记录，登录失败。", Toast.LENGTH_LONG).show();
				}
			}
		});

		Button btCancel = (Button)m_View.findViewById(R.id.btCancel);
		btCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel works only while the dialog is showing. It clears the ads JSON, finishes
				// every activity and opens LoginActivity, the same ending as bookHandler.
				if (m_Dialog != null && m_Dialog.isShowing())
				{
					m_Dialog.dismiss();
					AppPrefs.setAdsJson(m_context, "");
					MyApplication.getInstance().finishAllActivities();
					Intent intent = new Intent(m_context, LoginActivity.class);
					m_context.startActivity(intent);
				}
			}
		});

		m_paybooklist = new ArrayList<PayBookData>();

		// Each row is a positional array: index 1 user id, 2 book id, 3 book name, 4 grade and
		// semester, 5 validity time, 6 device id, 7 device count. Missing entries default to 0 or
		// an empty string, and index 0 is read but never used.
		for(int k = 0; k < objinfo.length(); k++)
		{
			JSONArray objParam = objinfo.optJSONArray(k);
			int id = objParam.optInt(0, 0);  //id支付id
			int userid = objParam.optInt(1, 0);
			int bookid = objParam.optInt(2, 0);
			String szbookname = objParam.optString(3, "");
			String szgradesem = objParam.optString(4, "");
			String szdayofvalid = objParam.optString(5, "");
			String deviceid = objParam.optString(6, "");
			int devicecount = objParam.optInt(7, 0);

			// For display a full timestamp is cut down to its date part; a value that fails to
			// parse is kept exactly as received.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = null;
			String resultTime = "";
			try
			{
				date = formatter.parse(szdayofvalid);
				if(date != null)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					resultTime = sdf.format(date);
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			PayBookData tempData = new PayBookData();
			tempData.iuserid = userid;
			tempData.ibookid = bookid;
			tempData.szbookname = szbookname;
			tempData.szgradesem = szgradesem;
			if(TextUtils.isEmpty(resultTime))
				tempData.szdayofvalid = szdayofvalid;
			else
				tempData.szdayofvalid = resultTime;
			tempData.dvcount = devicecount;
			tempData.deviceid = deviceid;

			m_paybooklist.add(tempData);
		}
		// With no rows the title explains that no re-login is needed, and the list is left without
		// an adapter.
		if(m_paybooklist.size() > 0)
		{
			m_hasPay = true;
		}
		else
		{
			TextView tvTitle = (TextView)m_View.findViewById(R.id.tvTitle);
			tvTitle.setText("您没有付费记录，无需重新登录。");
			m_hasPay = false;
		}

		if(m_hasPay)
		{
			ListView lvPayBook = (ListView)m_View.findViewById(R.id.lvPayBook);
			LayoutInflater inflater = LayoutInflater.from(context);
			// The header is not selectable and takes list position 0, so row positions are shifted
			// by one in the click listener.
			lvPayBook.addHeaderView(inflater.inflate(R.layout.item_paydata_head, null), null, false);
			m_PayDataAdapter = new PayDataAdapter(m_paybooklist);
			lvPayBook.setAdapter(m_PayDataAdapter);
			lvPayBook.setOnItemClickListener(new OnPayItemClickListener());
		}
	}

	public void Show()
	{
		if (m_Dialog == null || m_Dialog.getWindow() == null)
			return;
		WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		int width = 720;
		int height = 1280;

		DisplayMetrics dm = new DisplayMetrics();
		if (wm != null)
		{
			wm.getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;
			height = dm.heightPixels;
		}

		m_Dialog.getWindow().setContentView(m_View);
		// The dialog takes 90% of screen width and 60% of height; for example a 1080x1920 display
		// gives 972x1152. The 720x1280 defaults apply only when no WindowManager is available.
		m_Dialog.getWindow().setLayout((int)(width * 0.9), (int)(height * 0.6));
		// Not cancelable, so back or an outside tap cannot close it; only the buttons or
		// bookHandler do.
		m_Dialog.setCancelable(false);
		m_Dialog.getWindow().setDimAmount((float) 0.7);
		m_Dialog.show();
	}


	/**
	 * One parsed payment row. bSelected is true for at most one row, because the click listener
	 * clears all rows before setting one.
	 */
	public static class PayBookData
	{
		private boolean bSelected;
		private int iuserid;
		private int ibookid;
		private String szgradesem;
		private String szbookname;
		private String szdayofvalid;
		private String deviceid;
		private int dvcount;

		/**
		 * The private constructor means rows can only be created inside SelectUserDialog.
		 */
		private PayBookData()
		{
			bSelected = false;
			iuserid = 0;
			ibookid = 0;
			szbookname = "";
			szgradesem = "";
			szdayofvalid = "";
			deviceid = "";
			dvcount = 0;
		}
	}

	private class OnPayItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
		{
			// the list has a header row, so shift the position by one
			int i = index - 1;
			// A tap on the header gives index 0, so i is -1 and the tap is ignored.
			if(i >= m_paybooklist.size() || i < 0)
				return;
			PayBookData tdata = m_paybooklist.get(i);
			if(tdata.iuserid <= 0)
				return;

			// A row may be chosen when it has fewer than two devices on record or its stored
			// device id matches this device; getView uses the same rule to disable the radio
			// button.
			if(tdata.dvcount < 2 || MyApplication.getDeviceInfo().equals(tdata.deviceid))
			{
				for(int j = 0; j < m_paybooklist.size(); j++)
				{
					m_paybooklist.get(j).bSelected = false;
				}
				tdata.bSelected = true;
				m_selectedData = tdata;
				// The adapter's highlight position and the row flags are both updated, and
				// notifyDataSetChanged redraws so they match on screen.
				m_PayDataAdapter.setSelectedPosition(i);
				m_PayDataAdapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(m_context, "本应用按设备授权，您已经在太多设备上重新登录此账号，请使用您购买本应用的设备登录。", Toast.LENGTH_LONG).show();
			}
		}
	}

	public class PayDataAdapter extends BaseAdapter
	{
		private final ArrayList<PayBookData> lstData;
		/**
		 * -1 means no row is highlighted; positions count rows only, not the header.
		 */
		private int selectedPosition = -1;

		private PayDataAdapter(ArrayList<PayBookData> items)
		{
			lstData = items;
		}

		void setSelectedPosition(int position)
		{
			selectedPosition = position;
		}

		@Override
		public Object getItem(int arg0)
		{
			// Returns null, so any caller must read lstData directly rather than use getItem.
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override 
		public int getCount()
		{
			return lstData.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PayDataViewHolder holder;
			// Recycled views keep their looked-up children in the tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null)
			{
				convertView = m_thisInflater.inflate(R.layout.item_paydata, parent, false);
				holder = new PayDataViewHolder();
				holder.rbSelect = (RadioButton) convertView.findViewById(R.id.rbSelect);
				holder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
				holder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
				holder.tvGrade = (TextView) convertView.findViewById(R.id.tvGrade);
				holder.tvUserID = (TextView) convertView.findViewById(R.id.tvUserID);
				convertView.setTag(holder);
			}
			else
			{
				holder = (PayDataViewHolder) convertView.getTag();
			}
			// The background is reset in the else branch because a recycled view may still carry
			// an earlier row's highlight.
			if(selectedPosition == position)
			{
				convertView.setBackgroundResource(R.drawable.bt_shape7);
			}
			else
			{
				convertView.setBackgroundResource(0);
			}
			PayBookData tdata = lstData.get(position);
			holder.rbSelect.setChecked(tdata.bSelected);
			if(tdata.dvcount >= 2 && !MyApplication.getDeviceInfo().equals(tdata.deviceid))
			{
				holder.rbSelect.setEnabled(false);
			}
			else
			{
				holder.rbSelect.setEnabled(true);
			}
			holder.tvUserID.setText(String.valueOf(tdata.iuserid));
			holder.tvGrade.setText(tdata.szgradesem);
			holder.tvDay.setText(tdata.szdayofvalid);
			holder.tvBookName.setText(tdata.szbookname);
			return convertView;
		}

		class PayDataViewHolder
		{
			RadioButton rbSelect;
			TextView tvUserID;
			TextView tvGrade;
			TextView tvDay;
			TextView tvBookName;
		}

	}

	/**
	 * Bound to the main looper, so the UI work below runs on the main thread. Only codes 102 and
	 * -102 are handled; any other code is ignored.
	 */
	Handler bookHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg != null)
			{
				if (msg.what == 102)
				{
					// On code 102, obj is expected to be a positional JSONArray of book fields, or
					// null.
					JSONArray bookInfo = (JSONArray) msg.obj;
					if(bookInfo != null)
					{
						if(m_book == null)
							m_book = new Book();
						int id = bookInfo.optInt(0, 0);
						String grade = bookInfo.optString(1, "");
						String semester = bookInfo.optString(2, "");
						String name = bookInfo.optString(3, "");
						String photo = bookInfo.optString(4, "");
						// Missing prices default to 9999 instead of 0.
						int price = bookInfo.optInt(5, 9999);
						int sale_price = bookInfo.optInt(6, 9999);
						String ad_info = bookInfo.optString(7, "");
						String detail = bookInfo.optString(8, "");
						String contact = bookInfo.optString(9, "");
						String wx_appid = bookInfo.optString(10, "");
						String wx_appsecret = bookInfo.optString(11, "");
						int status = bookInfo.optInt(12, 0);
						int sort_order = bookInfo.optInt(13, 0);
						int has_textbook = bookInfo.optInt(14, 0);
						int has_diandu = bookInfo.optInt(15, 0);
						int has_exer = bookInfo.optInt(16, 0);
						String photo_url = bookInfo.optString(17, "");
						int active = bookInfo.optInt(18, 0);
						int has_spoken = bookInfo.optInt(19, 0);
						int has_notes = bookInfo.optInt(20, 0);
						int group_id = bookInfo.optInt(21, 0);
						int group_admin = bookInfo.optInt(22, 0);
						m_book.setId(String.valueOf(id));
						m_book.setGrade(grade);
						m_book.setSemester(semester);
						m_book.setName(name);
						m_book.setPhoto(photo);
						m_book.setPrice(String.valueOf(price));
						m_book.setSale_price(String.valueOf(sale_price));
						m_book.setAd_info(ad_info);
						m_book.setDetail(detail);
						m_book.contact = contact;
						m_book.setWx_appid(wx_appid);
						m_book.setWx_appsecret(wx_appsecret);
						// Positive flag values collapse to 1 before being stored as strings; zero
						// and negative values are kept as read.
						if(status > 0)
							status = 1;
						m_book.setStatus(String.valueOf(status));
						m_book.setSort_order(String.valueOf(sort_order));
						if(has_textbook > 0)
							has_textbook = 1;
						m_book.has_textbook = String.valueOf(has_textbook);
						if(has_diandu > 0)
							has_diandu = 1;
						m_book.setHas_diandu(String.valueOf(has_diandu));
						if(has_exer > 0)
							has_exer = 1;
						m_book.has_exer = String.valueOf(has_exer);
						m_book.photourl = photo_url;
						m_book.setActive(active > 0);
						if(has_spoken > 0)
							has_spoken = 1;
						m_book.has_spoken = String.valueOf(has_spoken);
						if(has_notes > 0)
							has_notes = 1;
						m_book.has_notes = String.valueOf(has_notes);
						// Parses back the id set above, so this converts the received book id into
						// the int form PayOrder uses.
						int bookid = Integer.parseInt(m_book.getId());
						if(myuser.bookId != bookid)
							myuser.setBookId(bookid);
						AppPrefs.saveBookJson(m_context,JSON.toJSONString(m_book));
					}
					else
					{
						ToastUtil.show("获取book信息失败！");
					}
					// Success and a null payload both end in the same restart to LoginActivity,
					// the only difference being the toast.
					if (m_Dialog != null && m_Dialog.isShowing())
					{
						m_Dialog.dismiss();
					}
					AppPrefs.setAdsJson(m_context, "");
					MyApplication.getInstance().finishAllActivities();
					Intent intent = new Intent(m_context, LoginActivity.class);
					m_context.startActivity(intent);
				}
				else if (msg.what == -102)
				{
					ToastUtil.show("获取book失败！");
					if (m_Dialog != null && m_Dialog.isShowing())
					{
						m_Dialog.dismiss();
					}
					AppPrefs.setAdsJson(m_context, "");
					MyApplication.getInstance().finishAllActivities();
					Intent intent = new Intent(m_context, LoginActivity.class);
					m_context.startActivity(intent);
				}
			}
		}
	};
}
