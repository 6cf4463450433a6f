/*
 * Shows WeChat Pay and Alipay QR codes for buying the current book and lets the user confirm
 * payment. onCreate either reuses the cached codes in appConfig or requests new ones. It chains
 * the WeChat request into the Alipay request through wxHandler and alipayHandler, both on the main
 * looper. The confirm buttons wait two seconds, then post the stored order info, and
 * wxConfirmHandler or aliConfirmHandler records the activation, may offer a rating dialog, and
 * ends in redirectToLogin. The paymentDone and backPressCount fields and the shared appConfig
 * fields tie back handling, handlers and confirmation together.
 */
package com.brineria.xgnyydc.alipay;

import ui.ActivityNavigator;

import databinding.PayQrcodeBinding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.book.Book;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.AppPrefs;

import org.json.JSONArray;

import json.JsonParser;
import qrcode.QrEncoder;
import res.IconRes;
import res.ColorResources;
import ui.DialogHelper;
import toast.ToastUtil;

public class PayByQrcodeActivity extends BaseActivity {

    /**
     * Inflated in initViews; the stay-and-recheck lambdas click the confirm buttons through it
     * rather than through the copied fields.
     */
    public PayQrcodeBinding binding;

    public ImageView wechatQrView;
    public ImageView alipayQrView;
    public Button confirmWxButton;
    public Button confirmAliButton;
    public LinearLayout backLayout;// 返回按钮
    public TextView titleView;// 标题

    /**
     * Holds the loading dialog from the most recent confirm click; each click overwrites it, and
     * each delayed task dismisses whichever dialog is current.
     */
    public Dialog progressDialog;
    /**
     * Set only when new codes are requested, and read again by wxHandler when it chains the Alipay
     * request; on the cached path it stays null.
     */
    public String price;
    
    /**
     * Once true, both back paths close the screen without asking. It is set after a successful
     * confirmation, or when the user chooses to quit in the onBackPressed dialog.
     */
    public boolean paymentDone = false;
    /**
     * Counts unconfirmed exit attempts since the last onResume. On the first attempt the quit
     * button is disabled; from the second attempt on it is enabled.
     */
    public int backPressCount = 0; // 用于记录返回次数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops when isReady() reports false, so no order is requested and no cached code is
        // shown.
        if(!isReady()) return;
        // titleView is assigned in initViews and must already be set here, otherwise this line
        // throws.
        titleView.setText("扫描二维码支付");

		long currentTime = System.currentTimeMillis();
        // Tag built from the user and book ids; for example, user 7 and book 3 give "U7B3A". The
        // check below regenerates the codes when either cached pay info lacks this tag, when
        // either bitmap is missing, or when createTime is at least 1.5 hours (5,400,000 ms) old.
        String strUserOrder = "U" + appConfig.userId + "B" + appConfig.bookId + "A";

		// 如果不是这一笔订单的付款二维码信息，或二维码已过期，则重新产生订单
        if(TextUtils.isEmpty(appConfig.wxPayInfo) || !appConfig.wxPayInfo.contains(strUserOrder) || TextUtils.isEmpty(appConfig.aliPayInfo) || !appConfig.aliPayInfo.contains(strUserOrder) || appConfig.wxQrBitmap==null || appConfig.aliQrBitmap==null
                 || (currentTime - appConfig.createTime) >= (1.5 * 3600 * 1000)) {
        	
			// 生成付款二维码信息
			Book mBook = (Book) JsonParser.fromJson( AppPrefs.getBookJson(this), Book.class);
			// The sale price comes from the book JSON saved in AppPrefs. It is kept in a field
			// because the Alipay request in wxHandler sends it too.
			price = mBook.getSale_price();

			// 先生成微信二维码信息，再生成支付宝二维码信息
	        AsyncHttpPost.getInstance(wxHandler).getwxcode(appConfig.bookId, price);
		} else {
			// The cached codes still match this user and book and are fresh, so they are shown
			// without a network call.
			wechatQrView.setImageBitmap(appConfig.wxQrBitmap);
			alipayQrView.setImageBitmap(appConfig.aliQrBitmap);
		}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here disables the quit button again on the first exit attempt after the user
        // returns to the screen.
        backPressCount = 0; // 页面重新激活，重置记录
        // Flag 1 is stored just before the app store is opened from the rating dialog. Coming back
        // here clears the flag and logs the user out after one second.
        if (AppPrefs.getRatePrompt(this) == 1) {
        	AppPrefs.setRatePrompt(this, 0);
        	this.redirectToLogin(1000);
        }

    }
    
	@Override
	public void onBackPressed() {
		// After payment or a confirmed quit, the default back behaviour finishes the activity.
		if (this.paymentDone) {
			super.onBackPressed();
		} else {
	        // Incremented before the dialog is built, so the check below counts this attempt.
	        backPressCount++;
	        
			DialogHelper alert = DialogHelper.showConfirmDialog(
			        this,
			        "退出确认",
			        "支付尚未确认，仍然退出吗？",
			        null,
			        "是，退出支付",
			        (DialogInterface dialog, int which) -> {
			            dialog.dismiss();
			            // Setting the flag first makes the recursive onBackPressed take the super
			            // branch instead of opening another dialog.
			            paymentDone = true; // 标记已确认退出
			            onBackPressed();
			            
			        },
			        "否，返回确认",
			        (DialogInterface dialog, int which) -> {
			        	dialog.dismiss();
			        	// Staying rechecks both payments by clicking both confirm buttons, which
			        	// starts two delayed confirmation requests side by side.
			        	runOnUiThread(new Runnable() {					
							@Override
							public void run() {
								binding.confirmWxButton.callOnClick();
								binding.confirmAliButton.callOnClick();
							}
						});		           

			        }, null, null, Boolean.FALSE, Boolean.FALSE);
			
			Button positiveBtn = alert.getPositiveButton();
			// On the first attempt the quit button is disabled, so the user must press back again.
			// From the second attempt on it is enabled and coloured with colorPrimary.
			if(backPressCount<2) {
				positiveBtn.setEnabled(false);
			} else {
				positiveBtn.setTextColor(getResources().getColor(ColorResources.colorPrimary));
			}
		    alert.show();


		}
		
	}
    
    @Override
	public void onInitData() {
		super.onInitData();
		
	}
	
	@Override
	public void bindListeners() {
		super.bindListeners();
		// Mirrors onBackPressed, but a confirmed quit calls finish directly and leaves paymentDone
		// unchanged.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (paymentDone) {
					finish();
				} else {
			        backPressCount++;
			        
					DialogHelper alert = DialogHelper.showConfirmDialog(
					        PayByQrcodeActivity.this,
					        "退出确认",
					        "支付尚未确认，仍然退出吗？",
					        null,
					        "是，退出支付",
					        (DialogInterface dialog, int which) -> {
					            dialog.dismiss();
					            finish();
					            
					        },
					        "否，返回确认",
					        (DialogInterface dialog, int which) -> {
					        	dialog.dismiss();
					        	runOnUiThread(new Runnable() {					
									@Override
									public void run() {
										binding.confirmWxButton.callOnClick();
										binding.confirmAliButton.callOnClick();
									}
								});		           

					        }, null, null, Boolean.FALSE, Boolean.FALSE);
					
					Button positiveBtn = alert.getPositiveButton();
					if(backPressCount<2) {
						positiveBtn.setEnabled(false);
					} else {
						positiveBtn.setTextColor(getResources().getColor(ColorResources.colorPrimary));
					}
				    alert.show();


				}
			}
		});
		
		this.confirmWxButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
							
				// wxPayInfo holds the order number stored by wxHandler; it is empty or null when
				// no WeChat order was created.
				String payInfo = appConfig.wxPayInfo;
				if (payInfo == null || payInfo.length() == 0) {
					ToastUtil.show("没有付款信息！");
					
				} else {
					// The loading dialog stays up for a fixed two seconds before the request goes
					// out. The posted task can run after the activity is gone, hence the validity
					// check.
					progressDialog = showLoadingDialog("支付结果确认中...", false, null);
					new Handler().postDelayed(()->{
				            // Check if the Activity is still alive before updating the UI
				            if (!ActivityUtil.isActivityValid(PayByQrcodeActivity.this)) {
				                return;
				            }
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							// Sends wxPayInfo as it stands when the delay ends, not as it was at
							// click time; the reply reaches wxConfirmHandler with code 114.
							AsyncHttpPost.getInstance(wxConfirmHandler).comfirm_wxcodepay(appConfig.bookId, appConfig.wxPayInfo);
						
					}, 2000);
				}
			}
		});
		
		this.confirmAliButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the WeChat button, but uses aliPayInfo; the reply reaches
				// aliConfirmHandler with code 115.
				String payInfo = appConfig.aliPayInfo;
				if (payInfo == null || payInfo.length() == 0) {
					ToastUtil.show("没有付款信息！");
					
				} else {
					progressDialog = showLoadingDialog("支付结果确认中...", false, null);
					new Handler().postDelayed(()->{
				            // Check if the Activity is still alive before updating the UI
				            if (!ActivityUtil.isActivityValid(PayByQrcodeActivity.this)) {
				                return;
				            }
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
				            AsyncHttpPost.getInstance(aliConfirmHandler).comfirm_alicodepay(appConfig.bookId, appConfig.aliPayInfo);
						
					}, 2000);
				}
			}
		});

		
		
	}
	

	@Override
	public void fitTitleBar() {
		super.fitTitleBar();
		// Uses binding.content.exitTime, so binding must be inflated before fitTitleBar runs.
		ActivityNavigator.setStatusBar(this, binding.content.exitTime);

	}



	/**
     * 系統發起的下單訂單，返回繳費碼.
     */
    public Handler wxHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	if(msg==null) return;
            switch (msg.what) {
                // Code 112 carries a JSONArray of result code, status text, order number and QR
                // payload. Any other code only shows a toast, and the Alipay request is then never
                // made.
                case 112:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (null != jsonArray) {
                        int jsonCode = jsonArray.optInt(0, -1);
                        String status = jsonArray.optString(1, "");// 是否成功success/faild
                        // The order number is stored even when the status is not success,
                        // replacing any earlier WeChat pay info.
                        appConfig.wxPayInfo = jsonArray.optString(2, "");  // 訂單號
                        String wxcodestr = jsonArray.optString(3, "");    // 二維碼字元串，需要生成二維碼
                        // A bitmap is built only for code 0 with status "success" in any case; for
                        // example, 0 with "SUCCESS" passes, while -1 (a missing element) fails.
                        if(jsonCode == 0 && status.equalsIgnoreCase("success")) {
                            // The code is drawn with the WeChat icon, then cached with a fresh
                            // createTime so onCreate can reuse it until it expires.
                            Bitmap qrbitmap = QrEncoder.encode(wxcodestr, 300, Color.BLACK, BitmapFactory.decodeResource(getResources(), IconRes.wechat));
                            wechatQrView.setImageBitmap(qrbitmap);
                            appConfig.wxQrBitmap = qrbitmap;
                            appConfig.createTime = System.currentTimeMillis();

                        }
                    }

                    // Requested after any 112 reply, successful or not, and it reuses the price
                    // field set in onCreate.
                    AsyncHttpPost.getInstance(alipayHandler).getalicode(appConfig.bookId, price);
                    break;
                default:
                	ToastUtil.show("微信二维码生成异常！");
                    break;
            }

        }

    };

    /**
     * 系統發起的下單訂單，返回繳費碼.
     */
    public Handler alipayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);     	
        	if(msg==null) return;
            switch (msg.what) {
                // Code 113 uses the same four-element layout as the WeChat reply.
                case 113:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (null != jsonArray) {
                        int jsonCode = jsonArray.optInt(0, -1);
                        String status = jsonArray.optString(1, "");// 是否成功success/faild
                        appConfig.aliPayInfo = jsonArray.optString(2, "");  // 訂單號
                        String alicodestr = jsonArray.optString(3, "");   // 二維碼字元串，需要生成二維碼
                        
                        
                        if(jsonCode == 0 && status.equalsIgnoreCase("success")) {
                        	 Bitmap qrbitmap = QrEncoder.encode(alicodestr, 300, Color.BLACK, BitmapFactory.decodeResource(getResources(), IconRes.alipay_logo));
                     		alipayQrView.setImageBitmap(qrbitmap);
                     		appConfig.aliQrBitmap = qrbitmap;
                     		// This overwrites the createTime set by wxHandler, so the 1.5-hour
                     		// expiry in onCreate counts from when the Alipay code was built.
                     		appConfig.createTime = System.currentTimeMillis();
                        }
                    }
                    
                    break;
                default:
                	ToastUtil.show("支付宝二维码生成异常！");
                    break;
            }
            
           
        }
    };

    /**
     * 處理微信支付確認結果.
     */
    public Handler wxConfirmHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	if(msg==null) return;          
            switch (msg.what) {
                // A null array counts as a failed payment: a toast is shown and the user is logged
                // out after two seconds.
                case 114:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (null == jsonArray) {				 	
		                Toast.makeText(PayByQrcodeActivity.this, "支付未成功，请稍后再试。", Toast.LENGTH_LONG).show();
		                redirectToLogin(2000);
        				return;
                    }
                    // The elements are the payment code, a rating flag, and the rating title and
                    // content; missing entries fall back to an empty string or 0.
                    String wxpayCode = jsonArray.optString(0, "");
                    int rate_display = jsonArray.optInt(1, 0);
                    String rate_title = jsonArray.optString(2, "");
                    String rate_content = jsonArray.optString(3, "");
                    // For WeChat, only the exact, case-sensitive "SUCCESS" counts as paid.
                    if (wxpayCode.equals("SUCCESS")) {
                    	// Set first so that back exits without the dialog while the toast shows
                    	// and the redirect delay runs.
                    	paymentDone = true; // 标记已确认退出
                        AppPrefs.setActive(PayByQrcodeActivity.this, "1");
                        ToastUtil.show("已成功激活，感谢您的使用！");
                        
		                // The rating dialog appears only when the flag is 1 and both texts are
		                // non-empty; otherwise the user is logged out after two seconds.
		                if( rate_display==1 && !TextUtils.isEmpty(rate_title) && !TextUtils.isEmpty(rate_content)) {
		                	
		                	String[] buttons = {"取消", "去商店好评"};
		                	DialogHelper.showConfirmDialog(
		                			PayByQrcodeActivity.this, 
		                			rate_title, 
		                			rate_content, 					
		                			buttons, 
		                			new DialogHelper.DialogButtonListener() {
									@Override
									public void onButtonClick(Dialog dialog, int index, Object data) {
										// Index 1 is the store button. It stores the rate-prompt
										// flag and opens the store, leaving the logout to
										// onResume; the other button and cancel log out after one
										// second.
										if(index==1) {
											AppPrefs.setRatePrompt(PayByQrcodeActivity.this, 1);
											ActivityUtil.openAppStore(PayByQrcodeActivity.this);
											
										} else {
							                redirectToLogin(1000);
										}
										
									}

									@Override
									public void onCancel(Dialog dialog, Object data) {
						                redirectToLogin(1000);
									}}, false, true, null);
		                	
		                } else {
		                	redirectToLogin(2000);
		                }
                    } else {
                    	Toast.makeText(PayByQrcodeActivity.this, "支付未成功，请稍后再试。", Toast.LENGTH_LONG).show();
                    	redirectToLogin(2000);

                    }
                    break;
                default:
                	// Other codes only show a toast and keep the screen open, so the user can
                	// confirm again.
                	Toast.makeText(PayByQrcodeActivity.this, "未支付或系统延迟请稍后重试！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    
    /**
     * 處理支付寶支付確認結果.
     */
    public Handler aliConfirmHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	if(msg==null) return;
            switch (msg.what) {
                case 115:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (null == jsonArray) {
		                Toast.makeText(PayByQrcodeActivity.this, "支付未成功，请稍后再试。", Toast.LENGTH_LONG).show();
		                redirectToLogin(2000);
					   return;
                    }
                    String alipayStatus = jsonArray.optString(0, "");
                    int rate_display = jsonArray.optInt(1, 0);
                    String rate_title = jsonArray.optString(2, "");
                    String rate_content = jsonArray.optString(3, "");
                    // Alipay accepts TRADE_SUCCESS, TRADE_FINISHED or SUCCESS. Any other status,
                    // including an empty one, shows a toast and logs out after two seconds.
                    if (alipayStatus.equals("TRADE_SUCCESS") || alipayStatus.equals("TRADE_FINISHED") || alipayStatus.equals("SUCCESS")) {
                    	paymentDone = true; // 标记已确认退出
                        AppPrefs.setActive(PayByQrcodeActivity.this, "1");
                        ToastUtil.show("已成功激活，感谢您的使用！");
                    	
		                if( rate_display==1 && !TextUtils.isEmpty(rate_title) && !TextUtils.isEmpty(rate_content)) {
		                	
		                	String[] buttons = {"取消", "去商店好评"};
		                	DialogHelper.showConfirmDialog(
		                			PayByQrcodeActivity.this, 
		                			rate_title, 
		                			rate_content, 					
		                			buttons, 
		                			new DialogHelper.DialogButtonListener() {
									@Override
									public void onButtonClick(Dialog dialog, int index, Object data) {
										if(index==1) {
											AppPrefs.setRatePrompt(PayByQrcodeActivity.this, 1);
											ActivityUtil.openAppStore(PayByQrcodeActivity.this);
											
										} else {
							                redirectToLogin(1000);
										}
										
									}

									@Override
									public void onCancel(Dialog dialog, Object data) {
										redirectToLogin(1000);
										
									}}, false, true, null);
		                	
		                	
		                } else {
		                	redirectToLogin(2000);
		                }
                    } else {
                    	Toast.makeText(PayByQrcodeActivity.this, "支付未成功，请稍后再试。", Toast.LENGTH_LONG).show();
                    	redirectToLogin(2000);

                    }
                    break;
                default:
                	Toast.makeText(PayByQrcodeActivity.this, "未支付或系统延迟请稍后重试！", Toast.LENGTH_LONG).show();
                	break;
            }
        }
    };
    
	/**
     * 加載佈局並綁定視圖
     */
    @Override
    public void initViews() {
        super.initViews();

        // Inflates the layout and copies its views into fields. onCreate, bindListeners and the
        // handlers all read those fields, so this must run before them.
        binding = PayQrcodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

		titleView = binding.content.title;
        wechatQrView = binding.wechatQrView;
        alipayQrView = binding.alipayQrView;
        confirmWxButton = binding.confirmWxButton;
        confirmAliButton = binding.confirmAliButton;
        backLayout = binding.content.backLayout;


    }
    
	/**
	 * Posts a task that, after delayMills and only if the activity is still valid, saves an empty
	 * token, finishes all activities through MyApplication and starts LoginActivity. Every call
	 * schedules its own task.
	 */
	public final void redirectToLogin(int delayMills) {
		new Handler().postDelayed(() ->  {
            // Check if the Activity is still alive before updating the UI
            if (!ActivityUtil.isActivityValid(this)) {
                return;
            }
			AppPrefs.saveToken(this, "");
			MyApplication.getInstance().finishAllActivities();
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
		}, delayMills);
	}
	
 }
