/*
 * Runs the app's launch screen: it first asks the user to accept the privacy policy and license
 * agreement, then signs the device in with the stored session, shows ads in a paged view when the
 * server supplies them, and finally opens LoginActivity. Control passes through chained handlers:
 * transform_login answers loginHandler (or loginResultHandler after a re-login); its code 62
 * requests ads into dataHandler, whose code 15 requests a token into tokenHandler, while code 97
 * goes to applyLoginInfo. The appConfig fields, the "kaouyu" preferences and AppPrefs are the
 * shared state written along the way. The successful paths end in a delayed jump to the login
 * page, and these jumps return early once the activity is no longer valid or, for most of them,
 * once an ad has been clicked.
 */
package com.brineria.xgnyydc;

import databinding.WelcomeBinding;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.book.Book;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.user.Ads;
import com.brineria.xgnyydc.user.UserXieyiActivity;
import com.brineria.xgnyydc.user.UserYinsiActivity;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import res.IconRes;
import res.LayoutRes;
import res.ResId;
import res.ServerConfig;

import json.JsonParser;
import listener.ListenerContract;
import ui.DialogHelper;
import toast.ToastUtil;

public class WelcomeActivity extends BaseActivity implements ListenerContract.ListenerSetup {

    public WelcomeBinding binding;
    public Button exitButton;
    public Button agreeButton;
    public TextView privacyText;
    public TextView userAgreementText;
    public RelativeLayout agreementLayout;
    public ViewPager adPager;
    public RelativeLayout adLayout;
    public LinearLayout splashLayout;
    /**
     * 0 while the agreement checkbox is unticked and 1 when ticked; only the agree and exit
     * buttons persist it, through AppPrefs.saveAgreeFlag.
     */
    public int agreeFlag;
    public ImageView checkImage;
    /**
     * Pages inflated by createAdViews, one per ad, in the same order as adList; the list is final
     * and createAdViews only appends to it, and AdPagerAdapter takes its page count from it.
     */
    public final List<View> adViews = new ArrayList<>();
    public TextView skipText;
    /**
     * Ads being shown; rebuilt by dataHandler code 15 and by applyLoginInfo, and read by
     * adRotateTask to know where the page index wraps.
     */
    public ArrayList<Ads> adList;

    public int adIndex = 0;
    /**
     * Created and started only in applyLoginInfo's single-ad path; cancelled in onDestroy.
     */
    public AdSkipTimer skipTimer;
    /**
     * Set when an ad is opened; the delayed login jumps that call isAdClicked then return, so the
     * login page is not opened while the user has left for the ad.
     */
    public boolean adClicked = false;
    /**
     * Receives the reply to transform_login(sessionId) on the main thread; msg.what selects the
     * reply type and msg.obj holds a JSONArray for both codes handled here.
     */
    public Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) return;

            switch (msg.what) {
                case 62:
                    // The ad list is requested only after this call, so ads arrive through
                    // dataHandler.
                    // Code 62: this device's account, found without a session: [user id, book id].
                    JSONArray account = (JSONArray) msg.obj;
                    // An account counts only when element 0 is a positive id; optInt with default
                    // 0 covers a missing or non-numeric entry. The id is written both to the
                    // "kaouyu" preferences and through AppPrefs, so later launches and other
                    // screens read the same value.
                    if (account != null && account.optInt(0, 0) > 0) {
                        appConfig.userId = account.optInt(0, 0);
                        getSharedPreferences("kaouyu", 0).edit().putInt("UserID", appConfig.userId).apply();
                        AppPrefs.saveUserId(WelcomeActivity.this, String.valueOf(appConfig.userId));
                        appConfig.setBookId(account.optInt(1, 0));
                        // Signed-in users load ad images from the local cache or the proxy instead
                        // of the network path (see AdPagerAdapter.instantiateItem).
                        appConfig.useNetworkAd = false;
                    }
                    // Sent whether or not an account was found, so the launch flow continues on
                    // both branches.
                    AsyncHttpPost.getInstance(dataHandler).ads();
                    break;
                case 97:
                    JSONArray array = (JSONArray) msg.obj;
                    if (array != null) {
                        // Element 12 marks a device change; only the value 2 blocks the login, and
                        // any other value, including a missing entry, goes on to applyLoginInfo.
                        int errorFlag = array.optInt(12, 0);
                        if (errorFlag == 2) {
                            // Confirm clears the stored user id and session and logs in again with
                            // session "0", sending the reply to loginResultHandler, whose case 97
                            // goes straight to applyLoginInfo without the element-12 check; cancel
                            // exits the app.
                            DialogHelper dialog = DialogHelper.showConfirmDialog(WelcomeActivity.this,
                                            "重要提示",
                                            "系统检测到您的设备信息变化，可能您已从其他设备登录。您可在个人中心选择“重新登录”，以取回您的账号。点击取消按钮直接退出。",
                                            null, "确定(8秒)",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    appConfig.userId = 0;
                                                    SharedPreferences settings = getSharedPreferences("kaouyu", 0);
                                                    SharedPreferences.Editor editor = settings.edit();
                                                    editor.putInt("UserID", 0);
                                                    editor.putString("UserIndex", "0");
                                                    // commit writes synchronously, so the cleared id and
                                                    // session are on disk before the new login request
                                                    // is sent.
                                                    editor.commit();
                                                    AsyncHttpPost.getInstance(loginResultHandler).transform_login("0");
                                                }
                                            },
                                            "取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss(); // 关闭对话框
                                                    MyApplication.getInstance().exitApp();
                                                }
                                            },
                                            null, null, false, false);
                            // The positive button is disabled before the dialog shows and
                            // re-enabled only by the timer below, which forces an 8 second wait
                            // before confirming; cancel stays usable throughout.
                            Button button = dialog.getPositiveButton();
                            button.setEnabled(false); // 禁用按钮
                            dialog.show();
                            // 倒计时逻辑
                            new CountDownTimer(8000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    long countdown = millisUntilFinished / 1000;         // 计算倒计时秒数
                                    button.setText("确定(" + countdown + "秒)");   // 更新按钮文本
                                }
                                @Override
                                public void onFinish() {
                                    button.setEnabled(true); // 启用按钮
                                    button.setText("确定");  // 更新按钮文本
                                }
                            }.start();
                            // Returning here leaves navigation to the dialog buttons;
                            // applyLoginInfo is not called for this reply.
                            return;
                        }

                        applyLoginInfo(array);
                    } else {
                        ToastUtil.show("解析登录信息错误");
                    }
                    break;
                // Any other code only shows a toast with the code; no navigation is scheduled, so
                // the launch stops on this screen.
                default:
                    ToastUtil.show("请求服务错误：" + msg.what);
                    break;
            }
        }
    };
    /**
     * 用户登录，同步用户当前最新信息到本地
     */
    public Handler loginResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 97:  // 处理 JSONArray 类型的消息
                    JSONArray userInfoArray = (JSONArray) msg.obj;
                    if (userInfoArray != null) {
                        applyLoginInfo(userInfoArray);
                    } else {
                        ToastUtil.show("解析登录信息错误");
                    }
                    break;
                default:
                    ToastUtil.show("请求服务错误：" + msg.what); // 其他情况错误提示
                    break;
            }
        }
    };
    /**
     * Created on the main thread with the activity, so it runs on the main looper; it drives only
     * adRotateTask.
     */
    public final Handler adHandler = new Handler();
    /**
     * Reschedules itself every 3000 ms before advancing, and stops rescheduling once the activity
     * is no longer valid. The index wraps at the end of adList: with 3 ads it goes 0, 1, 2, 0;
     * with one ad it stays 0.
     */
    public final Runnable adRotateTask = new Runnable() {
        @Override
        public void run() {
            if (!ActivityUtil.isActivityValid(WelcomeActivity.this)) return;
            adHandler.postDelayed(this, 3000);
            if (adIndex < adList.size() - 1) {
                adIndex++;
            } else {
                adIndex = 0;
            }
            // false turns off the page-change animation.
            getAdPager().setCurrentItem(adIndex, false);
        }
    };
    /**
     * Receives the ad list (code 15) requested from loginHandler and the code 98 sync reply; any
     * other code shows a retry toast and does not navigate.
     */
    public Handler dataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) return;

            switch (msg.what) {
                /* 获取广告信息：服务器请求 */
                case 15: {
                    // A non-empty list is saved as JSON in AppPrefs; an empty one clears the saved
                    // JSON and shows nothing.
                    List<Ads> ads = (List<Ads>) msg.obj;
                    if (ads.size() > 0) {
                        AppPrefs.setAdsJson(WelcomeActivity.this, JsonParser.toJson(ads));

                        // Ads are shown only when the AppPrefs ads-enabled value is the string
                        // "1"; the list is then re-read from the saved JSON rather than taken from
                        // msg.obj.
                        if (AppPrefs.getAdsEnabled(WelcomeActivity.this).equals("1")) {
                            // Unlike the options in applyLoginInfo, these round the image corners
                            // by 5 dp.
                            imageOptions = new ImageOptions.Builder()
                                    .setRadius(DensityUtil.dip2px(5))
                                    .setImageScaleType(ImageView.ScaleType.FIT_XY)  // 拉伸图片以填满控件
                                    .setLoadingDrawableId(IconRes.adPlaceholder)
                                    .setFailureDrawableId(IconRes.adPlaceholder)
                                    .build();

                            // Saved JSON of 10 characters or fewer is treated as holding no ads.
                            if (AppPrefs.getAdsJson(WelcomeActivity.this).length()>10) {
                                List<Ads> lastAds = JsonParser.parseList(AppPrefs.getAdsJson(WelcomeActivity.this), Ads.class);

                                adList = new ArrayList<>();
                                if (lastAds != null && lastAds.size() > 0) {

                                    for (int i = 0; i < lastAds.size(); i++) {
                                        // 使用 getter 方法获取 info 字段
                                        if (lastAds.get(i).getInfo() != null && lastAds.get(i).getInfo().equals("a")) {
                                            adList.add(lastAds.get(i)); // 将符合条件的对象添加到 adList 列表中
                                        }
                                    }

                                    if (adList.size() > 0) {
                                        createAdViews(adList);
                                        getAdPager().setAdapter(new AdPagerAdapter(adViews, adList));
                                        // The pager stays hidden until the delayed job below has
                                        // chosen the start page.
                                        getAdPager().setVisibility(View.INVISIBLE);
                                        getAdPager().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!ActivityUtil.isActivityValid(WelcomeActivity.this)) return;
                                                getAdPager().setVisibility(View.VISIBLE);
                                                // The saved index makes each launch start one ad
                                                // further on: with 3 ads, a saved 0 shows page 1 and
                                                // saves 1, a saved 1 shows page 2 and saves 2, and a
                                                // saved 2 (3 - 2 is not > 1) shows page 0 and saves
                                                // 0.
                                                adIndex = AppPrefs.getSavedAdIndex(WelcomeActivity.this);
                                                if (adList.size() - adIndex > 1) {
                                                    AppPrefs.setSavedAdIndex(WelcomeActivity.this, adIndex + 1);
                                                    getAdPager().setCurrentItem(adIndex + 1, false);
                                                } else {
                                                    AppPrefs.setSavedAdIndex(WelcomeActivity.this, 0);
                                                    getAdPager().setCurrentItem(0, false);
                                                }
                                            }
                                        }, 200);
                                        // No skip timer is started on this path; leaving the
                                        // screen is driven by the token request below.
                                        adHandler.post(adRotateTask);
                                        getAdLayout().setVisibility(View.VISIBLE);
                                    } else getAdLayout().setVisibility(View.GONE);
                                }
                            }
                        }
                    } else AppPrefs.setAdsJson(WelcomeActivity.this, "");

                    // Sent for every code 15 reply, with or without ads, so tokenHandler always
                    // gets to schedule the login page.
                    AsyncHttpPost.getInstance(tokenHandler).getBdyyhcToken();
                    break;
                }
                case 98: {
                    // Element 0 is an inner array [user id, book id, pay flag, server address,
                    // server key]; ServerConfig and the VIP flag are updated before the user id is
                    // checked.
                    JSONArray userInfoArray = (JSONArray) msg.obj;
                    if (userInfoArray != null) {
                        JSONArray info = userInfoArray.optJSONArray(0);
                        int userId = info.optInt(0, 0);
                        int curBookID = info.optInt(1, 0);
                        int payFlag = info.optInt(2, 0);
                        String serverAddress = info.optString(3, "");
                        String serverKey = info.optString(4, "");

                        ServerConfig.serverAddress = serverAddress;
                        ServerConfig.serverKey = serverKey;

                        // Only a pay flag of exactly 1 makes the user VIP.
                        appConfig.isVip = (1 == payFlag);
                        if (appConfig.isVip) AppPrefs.setVipFlag(WelcomeActivity.this, 1);
                        else AppPrefs.setVipFlag(WelcomeActivity.this, 0);

                        // A positive id replaces the local one and the current book is saved both
                        // as an id and as Book JSON; a zero id only shows a toast and nothing is
                        // scheduled.
                        if (userId > 0) {
                            appConfig.useNetworkAd = false;

                            if (appConfig.userId != userId) {
                                appConfig.userId = userId;
                                SharedPreferences settings = getSharedPreferences("kaouyu", 0);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("UserID", appConfig.userId);
                                editor.apply();
                            }

                            if (appConfig.bookId != curBookID) {
                                appConfig.setBookId(curBookID);
                            }

                            AppPrefs.saveUserId(WelcomeActivity.this, String.valueOf(appConfig.userId));
                            // Only the id is set on this Book before it is serialized into
                            // AppPrefs.
                            Book book = new Book();
                            book.setId(String.valueOf(appConfig.bookId));
                            AppPrefs.saveBookId(WelcomeActivity.this, String.valueOf(appConfig.bookId));
                            AppPrefs.saveBookJson(WelcomeActivity.this, JsonParser.toJson(book));

                            // Jumps to the login page after 2 s unless the activity is gone or an
                            // ad was clicked in the meantime.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!ActivityUtil.isActivityValid(WelcomeActivity.this) || isAdClicked()) return;
                                    openLoginPage();
                                }
                            }, 2000); // 2000 毫秒 = 2 秒
                        } else ToastUtil.show("同步用户信息错误");
                    } else ToastUtil.show("解析同步信息错误");
                    break;
                }
                default: {
                    ToastUtil.show("获取登录信息失败，请重试！");
                    break;
                }
            }
        }
    };
    /**
     * Built just before a pager adapter is set, on both ad paths; AdPagerAdapter reads it through
     * getImageOptions when binding each image.
     */
    public ImageOptions imageOptions;
    /*
     * 处理获取令牌的结果，随后进入登录页
     */
    public Handler tokenHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) return;

            switch (msg.what) {
                case -47: {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtil.isActivityValid(WelcomeActivity.this) || isAdClicked()) return;
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 3000); // 3000 毫秒 = 3 秒
                    break;
                }
                case 47: {
                    appConfig.ttsToken = (String) msg.obj;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtil.isActivityValid(WelcomeActivity.this) || isAdClicked()) return;
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 3000); // 3000 毫秒 = 3 秒
                    break;
                }
            }
        }
    };

    /**
     * Serves prebuilt page views: page i is adViewList.get(i) bound to adDataList.get(i). Because
     * each page's key object is the view itself, isViewFromObject is an identity check and
     * destroyItem just detaches the view.
     */
    public class AdPagerAdapter extends PagerAdapter {
        public final List<View> adViewList;
        public final List<Ads> adDataList;

        public AdPagerAdapter(List<View> adViewList, List<Ads> adDataList) {
            this.adViewList = adViewList;
            this.adDataList = adDataList;
        }

        @Override
        public int getCount() {
            // The count comes from the view list, so every position below it must also exist in
            // adDataList.
            return adViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View adView = adViewList.get(position);
            ImageView imageView = adView.findViewById(ResId.adImage);
            // FIT_XY stretches the image to fill the view, matching the scale type in
            // imageOptions.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Users without an account load the image from the fixed upload path followed by the
            // photo name; signed-in users follow the cache rule below.
            if (appConfig.useNetworkAd) {
                x.image().bind(imageView,
                        "http://cz.adserver.example/upload/ad/" + adDataList.get(position).getPhoto(),
                        getImageOptions(), null);
            } else {
                // Signed-in users load the image from the local cache file
                // "<cacheDir><bookId>_<photo>" when it exists. Otherwise they load it through
                // the proxy cache server with the file name appended to the photo URL.
                String cachedFilePath = MyApplication.cacheDir + appConfig.bookId + "_" + adDataList.get(position).getPhoto();
                File cachedFile = new File(cachedFilePath);
                // The file name is appended with "&", so photourl must already carry a query
                // string.
                String imageUrl = cachedFile.exists() ? cachedFilePath : MyApplication.getProxyCacheServer().getProxyUrl(adDataList.get(position).photourl + "&filename=" + adDataList.get(position).getPhoto());

                x.image().bind(imageView, imageUrl, getImageOptions(), null);
            }

            TextView pageNumber = adView.findViewById(ResId.pageNumber);
            // The label is 1-based: position 0 of 3 ads shows "1/3".
            pageNumber.setText(String.valueOf(position + 1) + "/" + adDataList.size());

            container.addView(adView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured from instantiateItem, so each listener opens the ad its
                    // page was built for.
                    Ads ad = adDataList.get(position);
                    /* （0：网页，2：android市场） */
                    if (ad.opentype == 0) {
                        setAdClicked(true);
                        Uri uri = Uri.parse(ad.getLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The intent is resolved first so ACTION_VIEW is started only when some
                        // activity can handle it; adClicked stays true even when none is found.
                        List<ResolveInfo> activities = MyApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (!activities.isEmpty()) {
                            startActivity(intent); // 有可用浏览器，直接启动活动
                        } else {
                            ToastUtil.show("您的系统没有可用浏览器。");
                        }
                    } else if (ad.opentype == 2) {
                        try {
                            setAdClicked(true);
                            // The link is used as the package id in a market details URI; any
                            // failure to start, such as no market app, is caught and reported in a
                            // toast.
                            Uri uri = Uri.parse("market://details?id=" + ad.getLink());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtil.show("您的手机没有安装Android应用市场");
                            e.printStackTrace();
                        }
                    }
                }
            });
            return adView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(adViewList.get(position));
        }
    }

    /**
     * Counts down the single-ad display started in applyLoginInfo and ends it by hiding the ad
     * area and opening the login page 1 s later; this jump checks only activity validity, not
     * adClicked.
     */
    public class AdSkipTimer extends CountDownTimer {
        public AdSkipTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, for example 9500 ms left shows 9.
            getSkipText().setText(" 关闭推荐 " + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            getAdLayout().setVisibility(View.GONE);
            if (getSkipTimer() != null) getSkipTimer().cancel();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityUtil.isActivityValid(WelcomeActivity.this)) return;
                    openLoginPage();
                }
            }, 1000); // 1000 毫秒 = 1 秒
        }
    }

    /**
     * Inflates one page per ad from LayoutRes.adPage without attaching it, since the pager
     * attaches pages itself in instantiateItem, and appends it to adViews, whose order must match
     * the ad list handed to the adapter.
     */
    public void createAdViews(List<Ads> adList) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < adList.size(); i++) {
            View view = inflater.inflate(LayoutRes.adPage, adPager, false);
            adViews.add(view);
        }
    }

    /**
     * Starts LoginActivity and finishes this screen, so Back from the login page does not return
     * here.
     */
    public final void navigateToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // splashLayout is assigned only in initView, so initView must already have run by this
        // point.
        splashLayout.setVisibility(View.VISIBLE);

        SharedPreferences share = getApplicationContext().getSharedPreferences("kaouyu", 0);
        // UserIndex is the stored session passed to transform_login, with "0" when there is none;
        // UserID and CurBook restore the last account and book.
        String sessionId = share.getString("UserIndex", "0");
        appConfig.userId = share.getInt("UserID", 0);
        appConfig.bookId = share.getInt("CurBook", 0);

        // With a stored account the user and book are mirrored into AppPrefs and ads use the local
        // cache path; otherwise ads load from the network path.
        if (appConfig.userId > 0) {
            AppPrefs.saveUserId(WelcomeActivity.this, String.valueOf(appConfig.userId));
            Book book = new Book();
            book.setId(String.valueOf(appConfig.bookId));
            AppPrefs.saveBookId(WelcomeActivity.this, String.valueOf(appConfig.bookId));
            AppPrefs.saveBookJson(WelcomeActivity.this, JsonParser.toJson(book));
            appConfig.useNetworkAd = false;
        } else appConfig.useNetworkAd = true;

        // Saved ad JSON is cleared on every launch, so only this launch's server replies fill it.
        AppPrefs.setAdsJson(this, "");
        agreeFlag = AppPrefs.getAgreeFlag(WelcomeActivity.this);

        // No network request is made until the agreement has been accepted; the agree button then
        // starts the login instead.
        if (agreeFlag == 0) {
            checkImage.setImageResource(IconRes.checkboxOff);
            agreementLayout.setVisibility(View.VISIBLE);
            agreementLayout.bringToFront();
            return;
        }

        checkImage.setImageResource(IconRes.checkboxOn);
        agreementLayout.setVisibility(View.GONE);

        // The agreement was accepted on an earlier launch, so the login starts at once and its
        // reply arrives in loginHandler.
        AsyncHttpPost.getInstance(loginHandler).transform_login(sessionId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the skip countdown so its onFinish cannot schedule navigation after the activity
        // is destroyed.
        if (skipTimer != null) skipTimer.cancel();
    }

    /**
     * Inflates the view binding, sets it as the content and caches its views in fields; these
     * fields stay null until this runs, and onCreate and setListeners both use them.
     */
    @Override
    public void initView() {
        super.initView();

        binding = WelcomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        exitButton = binding.exitBtn;
        agreeButton = binding.agreeBtn;
        privacyText = binding.privacyTv;
        userAgreementText = binding.userAgreementTv;
        agreementLayout = binding.agreementRoot;
        adPager = binding.adViewPager;
        adLayout = binding.adRoot;
        splashLayout = binding.splashRoot;
        checkImage = binding.checkBox;
        skipText = binding.skipTv;

    }

    @Override
    public void setListeners() {
        // Skipping hides the ad area and opens the login page 2 s later, checking only activity
        // validity.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdLayout().setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtil.isActivityValid(WelcomeActivity.this)) return;
                        openLoginPage();
                    }
                }, 2000); // 2000 毫秒 = 2 秒
            }
        });

        // Accepting requires the checkbox to be ticked (agreeFlag 1); it then persists the
        // acceptance, hides the agreement and starts the same login as onCreate with the stored
        // session.
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAgreeFlag() == 0) {
                    ToastUtil.showLong("请先阅读《隐私政策》和《许可协议》，并勾选“同意”。");
                    return;
                }
                AppPrefs.saveAgreeFlag(WelcomeActivity.this, 1);
                agreementLayout.setVisibility(View.GONE);
                SharedPreferences share = getApplicationContext().getSharedPreferences("kaouyu", 0);
                String sessionId = share.getString("UserIndex", "0");
                AsyncHttpPost.getInstance(loginHandler).transform_login(sessionId);
            }
        });

        // Both policy links open their screens on top of this one, so the agreement is still shown
        // when the user comes back.
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserYinsiActivity.class);
                startActivity(intent);
            }
        });

        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserXieyiActivity.class);
                startActivity(intent);
            }
        });

        // Declining stores agreeFlag 0, so the agreement is shown again on the next launch, then
        // closes the app.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showLong("您将无法继续使用本软件，应用即将退出。");
                AppPrefs.saveAgreeFlag(WelcomeActivity.this, 0);
                finish();
                MyApplication.getInstance().exitApp();
            }
        });

        // The checkbox only toggles the in-memory flag and its icon; nothing is persisted until
        // the agree button is pressed.
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAgreeFlag() == 0) {
                    getCheckImage().setImageResource(IconRes.checkboxOn);
                    setAgreeFlag(1);
                } else {
                    getCheckImage().setImageResource(IconRes.checkboxOff);
                    setAgreeFlag(0);
                }
            }
        });
    }

    /**
     * Applies a login reply laid out as user id, level, status, nickname, avatar, VIP value, ads
     * array, then server address and key at indexes 8 and 9; index 7 is not read. Any VIP value
     * above 0 counts as VIP.
     */
    public final void applyLoginInfo(JSONArray info) {
        int userId = info.optInt(0, 0);
        appConfig.level = info.optInt(1, 0);
        appConfig.status = info.optInt(2, 0);
        appConfig.nickname = info.optString(3, "");
        appConfig.avatar = info.optString(4, "");
        appConfig.isVip = info.optInt(5, 0) > 0;

        JSONArray ads = info.optJSONArray(6);

        String serverAddress = info.optString(8, "");
        String serverKey = info.optString(9, "");

        // ServerConfig is updated before any user check, so it changes even when the reply is
        // rejected below.
        ServerConfig.serverAddress = serverAddress;
        ServerConfig.serverKey = serverKey;

        // A positive server id is adopted only when the device has none yet; a different id while
        // one is already stored shows an error toast and returns with no navigation. Matching ids
        // only switch ads to the cached path.
        if (userId > 0) {
            if (appConfig.userId != userId) { // 仅在 userId 不同时进行更新
                if (appConfig.userId > 0) {
                    ToastUtil.show("用户信息出错，请退出后重试。");
                    return;
                }
                appConfig.userId = userId;
                SharedPreferences settings = getSharedPreferences("kaouyu", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("UserID", appConfig.userId);
                editor.apply();
                AppPrefs.saveUserId(WelcomeActivity.this, String.valueOf(appConfig.userId));
            }
            appConfig.useNetworkAd = false;
        }

        // Checks the possibly updated local id: VIP users skip ads entirely and, like non-VIP
        // users without a usable ad, reach the login page after 1.5 s.
        if (appConfig.userId > 0) {
            if (appConfig.isVip) {
                AppPrefs.setVipFlag(WelcomeActivity.this, 1);
            } else {
                AppPrefs.setVipFlag(WelcomeActivity.this, 0);

                // 处理广告逻辑
                if (ads != null && ads.length() > 0) {
                    // The whole ads array is saved, but only its first entry [photo, link, open
                    // type, platform, photo url] is used.
                    AppPrefs.setAdsJson(WelcomeActivity.this, ads.toString());
                    ads = ads.optJSONArray(0);
                    String photo = ads.optString(0, "");
                    String link = ads.optString(1, "");
                    int opentype = ads.optInt(2, 0);
                    int platform = ads.optInt(3, 0);
                    String photourl = ads.optString(4, "");

                    // Platform 0 links containing "wxlink?" get this app's package name added as
                    // the source parameter.
                    if (platform == 0) {
                        if (link.contains("wxlink?")) {
                            link += "&source=com.brineria.xgnyydc";
                        }
                    }
                    // 根据不同平台决定跳转方式
                    /* （0：网页，1：图片，2：android市场） */
                    if (opentype == 1) { // 图片广告
                        // Only platform 0 or 2 shows the ad, and the platform is stored as
                        // Ads.opentype, so the click handler opens a web link for 0 and a market
                        // page for 2.
                        if ((platform == 0) || (platform == 2)) {
                            // 初始化 adList 并添加数据
                            adList = new ArrayList<>();
                            Ads ad = new Ads();
                            ad.setPhoto(photo); // 设置广告图片
                            ad.photourl = photourl; // 设置广告图片地址
                            ad.opentype = platform; // 设置广告平台
                            ad.setLink(link); // 设置广告跳转链接
                            adList.add(ad); // 添加广告到 adList

                            // No corner radius here, unlike the options built in dataHandler.
                            imageOptions = new ImageOptions.Builder()
                                    .setImageScaleType(ImageView.ScaleType.FIT_XY)  // 拉伸图片以填满控件
                                    .setLoadingDrawableId(IconRes.adPlaceholder)
                                    .setFailureDrawableId(IconRes.adPlaceholder)
                                    .build();

                            createAdViews(adList);
                            adPager.setAdapter(new AdPagerAdapter(adViews, adList));
                            adPager.setVisibility(View.INVISIBLE);
                            adPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!ActivityUtil.isActivityValid(WelcomeActivity.this)) return;
                                    adPager.setVisibility(View.VISIBLE);
                                    // With one ad, adList.size() - adIndex is at most 1 for any
                                    // saved index, so the start page and saved index both become
                                    // 0.
                                    adIndex = AppPrefs.getSavedAdIndex(WelcomeActivity.this);

                                    if (adList.size() - adIndex > 1) {
                                        AppPrefs.setSavedAdIndex(WelcomeActivity.this, adIndex + 1);
                                        adPager.setCurrentItem(adIndex + 1, false); // 设置没有动画效果
                                    } else {
                                        AppPrefs.setSavedAdIndex(WelcomeActivity.this, 0);
                                        adPager.setCurrentItem(0, false); // 设置从第一页开始，没有动画效果
                                    }
                                }
                            }, 200);

                            adHandler.post(adRotateTask);
                            adLayout.setVisibility(View.VISIBLE);

                            // The ad stays for 10 s with 1 s ticks; navigation then comes from
                            // AdSkipTimer.onFinish or the skip text, and the return skips the 1.5
                            // s jump below.
                            skipTimer = new AdSkipTimer(10000, 1000);
                            skipTimer.start();
                            return;
                        }
                    }
                }
            }

            // Jumps to the login page after 1.5 s unless the activity is gone or an ad was
            // clicked.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityUtil.isActivityValid(WelcomeActivity.this) || isAdClicked()) return;
                    openLoginPage();
                }
            }, 1500); // 1500 毫秒 = 1.5 秒
        } else {
            // Without a valid id the user only sees a toast and stays on this screen.
            ToastUtil.show("用户信息出错");
        }
    }

    /**
     * Only the ad click handler sets this and nothing resets it, so once an ad is opened the jumps
     * that check it stay disabled for this activity.
     */
    void setAdClicked(boolean adClicked) {
        this.adClicked = adClicked;
    }

    boolean isAdClicked() {
        return adClicked;
    }

    /**
     * Used by the skip text, the skip timer, dataHandler code 98 and applyLoginInfo; tokenHandler
     * starts LoginActivity itself.
     */
    void openLoginPage() {
        navigateToLogin();
    }

    ImageOptions getImageOptions() {
        return imageOptions;
    }

    ViewPager getAdPager() {
        return adPager;
    }

    AdSkipTimer getSkipTimer() {
        return skipTimer;
    }

    void setAgreeFlag(int agreeFlag) {
        this.agreeFlag = agreeFlag;
    }

    int getAgreeFlag() {
        return agreeFlag;
    }

    TextView getSkipText() {
        return skipText;
    }

    ImageView getCheckImage() {
        return checkImage;
    }

    RelativeLayout getAdLayout() {
        return adLayout;
    }
}
