/*
 * Builds the personal-center screen from stored preferences: when a stored user exists, initData
 * fills the avatar and name, builds an ordered list of UserCenterItem rows for ListViewAdapter,
 * and fills a second share list for ShareListAdapter. That share list comes either from a server
 * reply to appShareHandler or from a QR-code image written to app storage. A row click opens an
 * activity by class name, opens a link, asks the server for a service code or sends a WeChat
 * share. A service-code reply reaches ServiceCodeHandler, which edits m_useritemservice and
 * refreshes listViewAdapter, so both must already be set by initData. setListener puts confirm
 * dialogs in front of the logout and account-cancel buttons.
 */
package com.brineria.xgnyydc.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.R;
import adapter.BaseListAdapter;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.book.Book;
import com.brineria.xgnyydc.entity.AppShare;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.user.UserCenterItem;
import com.brineria.xgnyydc.user.UserInfo;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.util.Transformfunc;
import com.brineria.xgnyydc.util.Util;
import ui.DialogHelper;
import com.brineria.xgnyydc.view.ListViewForScrollView;
import toast.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_user_center)
public class HomeMyFragment extends BaseFragment {

    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.logo_iv)
    private ImageView logo_iv;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    @ViewInject(R.id.listview2)
    ListViewForScrollView listview2;
    @ViewInject(R.id.version_tv)
    private TextView version_tv;
    @ViewInject(R.id.logout_bt)
    private Button logout_bt;
    @ViewInject(R.id.useroff_bt)
    private Button useroff_bt;


    /**
     * Used only by ShareListAdapter for server-supplied share photos; it is assigned in initData
     * before either path that can attach that adapter.
     */
    private ImageOptions shareImageOptions;
    /**
     * Kept as a field so ServiceCodeHandler can call notifyDataSetChanged after it edits a row in
     * place.
     */
    private ListViewAdapter listViewAdapter;
    /**
     * The customer-service row. Its title2 starts as the exact prompt that the click handler
     * matches to request a code. Once a reply replaces title2 with the code, a later click matches
     * no branch and does nothing.
     */
    UserCenterItem m_useritemservice;
    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("个人中心");
        // The 40dp radius is half of the 80dp side, so the avatar draws as a circle; a failed load
        // shows the launcher icon.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))//图片大小
                .setRadius(DensityUtil.dip2px(40))//ImageView圆角半径
                .setImageScaleType(ImageView.ScaleType.FIT_XY)//图片缩放模式
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        // No size is set, so the share image keeps its decoded size and is stretched FIT_XY into
        // the row's view.
        shareImageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)//图片缩放模式
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        // The package name and version name both come from the package manager for this app's own
        // package.
        try {
            String PackageName = MyApplication.getInstance().getPackageName();//当前应用的包名
            String VersionName = MyApplication.getInstance().getPackageManager().getPackageInfo(PackageName, 0).versionName;
            // For example, "版本：com.brineria.xgnyydc  V1.2". If the package is not found, the text
            // is left as laid out.
            version_tv.setText(String.format(Locale.getDefault(), "版本：%s  V%s", PackageName, VersionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only a stored value of exactly 1 counts as free. Any other value leaves ifFree at 0,
        // which adds the activation, order, relogin and recommend rows.
        int ifFree = 0;
        if (AppPrefs.getIfFree(MyApplication.getInstance()) == 1) {
            ifFree = 1;
        }
        // The book JSON is parsed up front but is read only for the "更换课本" row's second line.
        Book book = JSON.parseObject(AppPrefs.getBookJson(MyApplication.getInstance()), Book.class);
        String userInfo = AppPrefs.getUser(MyApplication.getInstance());
        // An empty stored user string skips everything below, so the header, the menu list and the
        // share list are all left unfilled.
        if (!userInfo.equals("")) {
            UserInfo user = JSON.parseObject(userInfo, UserInfo.class);
            x.image().bind(logo_iv, user.getHeadimgurl(), imageOptions, null);

            // For a user with id 12 and book id 3 this shows "C12-B3".
            String name = "C" + user.getId() + "-B" + user.getBook_id();
            name_tv.setText(name);

            // The order of the adds is the display order. With ifFree 1 the list has 8 rows. With
            // ifFree 0 it has 12: "APP激活" comes first, "我的订单" and "重新登录" follow "更换课本", and
            // "推荐给朋友" comes last.
            ArrayList<UserCenterItem> arrayList = new ArrayList<>();
            if (ifFree == 0) {
                UserCenterItem userCenterItem = new UserCenterItem();
                userCenterItem.setTitle("APP激活");
                userCenterItem.setTitle2("");
                // On click this name is loaded with Class.forName and started as an activity. It
                // must be the fully qualified name of a class in the app, or the
                // ClassNotFoundException is caught and the click does nothing.
                userCenterItem.setClassname("com.brineria.xgnyydc.alipay.PayDemoActivity");
                arrayList.add(userCenterItem);
            }

            UserCenterItem userCenterItem2 = new UserCenterItem();
            userCenterItem2.setTitle("更换课本");
            // Old users see the book's body text; other users see name, grade and semester joined
            // by single spaces.
            if (myuser.m_olduser) {
                userCenterItem2.setTitle2(book.getBody());
            } else {
                userCenterItem2.setTitle2(book.getName() + " " + book.getGrade() + " " + book.getSemester());
            }
            userCenterItem2.setClassname("com.brineria.xgnyydc.book.BookDetailActivity");
            arrayList.add(userCenterItem2);
            if (ifFree == 0) {
                UserCenterItem userCenterItem2e = new UserCenterItem();
                userCenterItem2e.setTitle("我的订单");
                userCenterItem2e.setTitle2("");
                userCenterItem2e.setClassname("com.brineria.xgnyydc.user.UserOrderActivity");
                arrayList.add(userCenterItem2e);

                UserCenterItem userCenterItem2f = new UserCenterItem();
                userCenterItem2f.setTitle("重新登录");
                userCenterItem2f.setTitle2("");
                userCenterItem2f.setClassname("com.brineria.xgnyydc.user.ReloginActivity");
                arrayList.add(userCenterItem2f);
            }

            UserCenterItem userCenterItem2g = new UserCenterItem();
            userCenterItem2g.setTitle("用户练习音频设置");
            userCenterItem2g.setTitle2("");
            userCenterItem2g.setClassname("com.brineria.xgnyydc.set.SettingsActivity");
            arrayList.add(userCenterItem2g);

            UserCenterItem userCenterItem2h = new UserCenterItem();
            userCenterItem2h.setTitle("清除缓存");
            userCenterItem2h.setTitle2("");
            userCenterItem2h.setClassname("com.brineria.xgnyydc.set.ClearActivity");
            arrayList.add(userCenterItem2h);

            UserCenterItem userCenterItem2x = new UserCenterItem();
            userCenterItem2x.setTitle("用户隐私政策");
            userCenterItem2x.setTitle2("");
            userCenterItem2x.setClassname("com.brineria.xgnyydc.user.UserYinsiActivity");
            arrayList.add(userCenterItem2x);

            UserCenterItem useritem6 = new UserCenterItem();
            useritem6.setTitle("用户服务协议");
            useritem6.setTitle2("");
            useritem6.setClassname("com.brineria.xgnyydc.user.UserXieyiActivity");
            arrayList.add(useritem6);

            UserCenterItem userCenterItem2a = new UserCenterItem();
            userCenterItem2a.setTitle("关于我们");
            userCenterItem2a.setTitle2("");
            userCenterItem2a.setClassname("com.brineria.xgnyydc.user.AboutUsActivity");
            arrayList.add(userCenterItem2a);

            // This row has no class name and no link, so its click falls through to the title2
            // prompt check.
            m_useritemservice= new UserCenterItem();
            m_useritemservice.setTitle("客服微信公众号：servicedesk");
            m_useritemservice.setTitle2("点击获取客服码");
            arrayList.add(m_useritemservice);

            UserCenterItem userCenterItem = new UserCenterItem();
            userCenterItem.setTitle("下载更新");
            userCenterItem.setTitle2("");

            // Parameters for the download link: a random six-character nonce, a fixed inner
            // version, the package id, the user id, the version code and funcid 99. The string
            // returned by sign is appended directly to the base path. If signing throws, result
            // stays empty and the bare path is used.
            String nonce = Transformfunc.getNumSmallLetter(6);
            Map<String, String> map = new HashMap<>();
            map.put("innerversion", "20100100");
            map.put("appid", MyApplication.getInstance().getApplicationInfo().packageName);
            map.put("userid", String.valueOf(myuser.userId));
            map.put("appversion", String.valueOf(Transformfunc.getAppVersionCode(MyApplication.getInstance())));
            map.put("funcid", String.valueOf(99));
            map.put("nonce", nonce);
            String result = "";
            try {
                result = Transformfunc.sign(map,1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On click this link is opened with ACTION_VIEW, because the row has no class name.
            userCenterItem.setLink("https://app.vendor.example/Ufiles/downloadmax" + result);
            arrayList.add(userCenterItem);
            if (ifFree == 0) {
                UserCenterItem userCenterItem7 = new UserCenterItem();
                userCenterItem7.setTitle("推荐给朋友");
                userCenterItem7.setTitle2("");
                // The empty link and missing class name send this row's click past the link and
                // prompt checks to the title match that starts the WeChat share.
                userCenterItem7.setLink("");
                arrayList.add(userCenterItem7);
            }

            // Only the first list gets its adapter here; listview2 is set below for new users or
            // later by appShareHandler for old users.
            listViewAdapter = new ListViewAdapter(getActivity(), arrayList);
            listview.setAdapter(listViewAdapter);
            // Old users fetch the share entries from the server, and the reply arrives in
            // appShareHandler. Other users whose m_checkstatus is false get one local entry. Users
            // who are not old and have m_checkstatus true get no share list at all.
            if (myuser.m_olduser) {
                AsyncHttpPost.getInstance(appShareHandler).app_share();
            }else if(!myuser.m_checkstatus){
                ArrayList<AppShare> shareArrayList = new ArrayList<AppShare>();
                final AppShare appShare = new AppShare();
                appShare.setInfo(getString(R.string.app_name) + "App");
                appShare.setPhoto("");
                try {
                    // The QR file is written only when createNewFile reports that it has just
                    // created it, so an existing file is reused as is. ShareListAdapter decodes
                    // this same path.
                    String imagePath = MyApplication.getInstance().getFilesDir() + "/img_appqcode.jpg";
                    File file = new File(imagePath);
                    if (!file.exists()) {
                        boolean bcreat = file.createNewFile();
                        if (bcreat) {
                            String appurl = "https://app.vendor.example/Ufiles/wxlink?appid=" + MyApplication.appContext.getApplicationInfo().packageName;
                            // Encodes the app link as a 300-pixel black QR code with the launcher
                            // icon drawn as its center logo.
                            Bitmap qrCodeBit = QRCodeEncoder.syncEncodeQRCode(appurl, 300, Color.BLACK,
                                    BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
                            FileOutputStream fos = new FileOutputStream(file);
                            // Writes the bitmap as a JPEG at quality 100. An IOException from any
                            // of these steps is swallowed below, so the entry is still shown.
                            qrCodeBit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        }
                    }
                } catch (IOException e) {
                    // 二维码图片生成失败时忽略
                }
                shareArrayList.add(appShare);
                listview2.setAdapter(new ShareListAdapter(MyApplication.getInstance(), shareArrayList));
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Logout only exits the app after confirmation; it leaves the stored preferences
        // untouched.
        logout_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(getActivity(), "退出App", "确定要退出吗", null, "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MyApplication.getInstance().exitApp();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        useroff_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(getActivity(), "注销账号", "将删除用户所有购买信息及学习记录，并退出应用，确定要注销账号吗", null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Old users get a second confirm dialog that clears the
                                // login-related preferences, starts LoginActivity and then exits.
                                // Other users have every preference wiped through AppPrefs.clear,
                                // and the exit is delayed by 1000 ms.
                                if (myuser.m_olduser) {
                                    DialogHelper.showConfirmDialog(getActivity(), "注销登录", "确定要注销登录状态吗", null, "确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only these keys are emptied (user JSON, user id,
                                                    // active flag, book JSON, book ids, ads JSON); every
                                                    // other preference survives, unlike in the clear()
                                                    // branch.
                                                    AppPrefs.putUser(MyApplication.getInstance(), "");
                                                    AppPrefs.saveUserId(MyApplication.getInstance(), "");
                                                    AppPrefs.setActive(MyApplication.getInstance(), "");
                                                    AppPrefs.saveBookJson(MyApplication.getInstance(), "");
                                                    AppPrefs.saveUserId(MyApplication.getInstance(), "");
                                                    AppPrefs.saveBookId(MyApplication.getInstance(), "");
                                                    AppPrefs.putDataBookId(MyApplication.getInstance(), "");
                                                    AppPrefs.setAdsJson(MyApplication.getInstance(), "");
                                                    Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
                                                    startActivity(intent);
                                                    MyApplication.getInstance().exitApp();
                                                }
                                            }, null, null, false, false)
                                            .show();
                                } else {
                                    AppPrefs.clear(MyApplication.getInstance());
                                    // Created on the click thread, which is the main thread, so
                                    // the delayed exit also runs there.
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyApplication.getInstance().exitApp();
                                        }
                                    }, 1000);
                                }
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    @Override
    public void initImmersionBar() {
        // Sets up the status bar for this fragment with color transform and keyboard adjustment
        // both turned off.
        ImmersionBar.with(this).statusBarColorTransformEnable(false).keyboardEnable(false).init();
    }

    /**
     * Shows the UserCenterItem rows built in initData, with the row position used as the item id.
     */
    private class ListViewAdapter extends BaseListAdapter<UserCenterItem> {

        public ListViewAdapter(Context context, ArrayList<UserCenterItem> data) {
            super(context, data);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TextViewTag tag;
            // Views are looked up once per inflated row and cached in a TextViewTag, so recycled
            // rows skip the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userceter_list_item, parent, false);
                TextView textView = convertView.findViewById(R.id.tv);
                TextView textView2 = convertView.findViewById(R.id.tv2);
                TextView textView3 = convertView.findViewById(R.id.tv3);
                ImageView imageView = convertView.findViewById(R.id.icon_iv);
                tag = new TextViewTag(textView, textView2, textView3, imageView);
                convertView.setTag(tag);
            } else {
                tag = (TextViewTag) convertView.getTag();
            }
            final UserCenterItem userCenterItem = items.get(position);
            tag.textView.setText(userCenterItem.getTitle());
            tag.textView2.setText(userCenterItem.getTitle2());
            // The third line is shown only when title3 is non-empty; otherwise it is cleared and
            // set to GONE so it takes no space.
            if (userCenterItem.getTitle3() == null || userCenterItem.getTitle3().equals("")) {
                tag.textView3.setText("");
                tag.textView3.setVisibility(View.GONE);
            } else {
                tag.textView3.setText(userCenterItem.getTitle3());
                tag.textView3.setVisibility(View.VISIBLE);
            }
            // The icon is chosen by exact title text, so renaming a row in initData needs the same
            // change here. A title with no branch, such as "推荐给朋友", gets the user_app icon.
            if (userCenterItem.getTitle().equals("APP激活")) {
                tag.imageView.setImageResource(R.mipmap.user_active);

            } else if (userCenterItem.getTitle().equals("更换课本")) {
                tag.imageView.setImageResource(R.mipmap.user_kb);
            } else if (userCenterItem.getTitle().equals("免费在另一个手机上使用")) {
                tag.imageView.setImageResource(R.mipmap.user_code);
            } else if (userCenterItem.getTitle().equals("我的订单")) {
                tag.imageView.setImageResource(R.mipmap.user_order);
            } else if (userCenterItem.getTitle().equals("重新登录")) {
                tag.imageView.setImageResource(R.mipmap.user_zy);
            } else if (userCenterItem.getTitle().equals("关于我们")) {
                tag.imageView.setImageResource(R.mipmap.user_us);
            } else if (userCenterItem.getTitle().equals("客服微信公众号：servicedesk")) {
                tag.imageView.setImageResource(R.mipmap.user_lx);
             }else if (userCenterItem.getTitle().equals("用户服务协议")) {
                tag.imageView.setImageResource(R.mipmap.user_xy);
            }else if (userCenterItem.getTitle().equals("用户隐私政策")) {
                tag.imageView.setImageResource(R.mipmap.user_xy);
            } else if (userCenterItem.getTitle().equals("用户练习音频设置")) {
                tag.imageView.setImageResource(R.mipmap.user_lx_audio);
            }else if (userCenterItem.getTitle().equals("清除缓存")) {
                tag.imageView.setImageResource(R.mipmap.user_lx_audio);
            }
            else if (userCenterItem.getTitle().equals("下载更新")) {
                tag.imageView.setImageResource(R.mipmap.user_download);
            } else {
                tag.imageView.setImageResource(R.mipmap.user_app);
            }
            // The listener is set again on every bind, so a recycled view always acts on the item
            // at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Branches are tried in order: class name, then link, then the
                        // service-code prompt, then the recommend title. The first match wins, so
                        // a row that has a class name never opens its link.
                        if (userCenterItem.getClassname() != null && !userCenterItem.getClassname().equals("")) {
                            Class aClass = Class.forName(userCenterItem.getClassname());
                            Intent intent = new Intent(getActivity(), aClass);
                            startActivity(intent);
                        } else if (userCenterItem.getLink() != null && !userCenterItem.getLink().equals("")) {
                            Uri uri = Uri.parse(userCenterItem.getLink());
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        } else  if (userCenterItem.getTitle2().equals("点击获取客服码")) {
                            AsyncHttpPost.getInstance(ServiceCodeHandler).servicecode();
                        }else if (userCenterItem.getTitle().equals("推荐给朋友")) {
                            // Registers with the WeChat API and builds a web-page message to share
                            // into a chat session.
                            IWXAPI wxApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), "YOUR_WX_APP_ID", true);
                            wxApi.registerApp("YOUR_WX_APP_ID");
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = "https://mp.weixin.qq.com/s/EXAMPLE_ARTICLE_ID";
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = "推荐下载 ";
                            msg.description = "推荐下载" + getString(R.string.app_name) + "App";
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                            // The thumbnail is the launcher icon scaled to 96x96 pixels and
                            // converted to bytes.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 96, 96, true);
                            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                            // Stores a fresh state on myuser, made of "Share" plus eight random
                            // characters, before the request is sent.
                            myuser.state = "Share" + Transformfunc.getNumSmallLetter(8);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("webpage");
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            req.message = msg;
                            wxApi.sendReq(req);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        /**
         * Gives each request a unique transaction tag; for example, "webpage" at 1700000000000 ms
         * gives "webpage1700000000000", and a null type gives just the millisecond count.
         */
        private String buildTransaction(final String type) {
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }
    }

    /**
     * Row view holder shared by both adapters, so both item layouts must contain tv, tv2, tv3 and
     * icon_iv. ShareListAdapter uses only the first text view and the image.
     */
    public static class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public ImageView imageView;

        public TextViewTag(TextView textView, TextView textView2, TextView textView3, ImageView imageView) {
            this.textView = textView;
            this.textView2 = textView2;
            this.textView3 = textView3;
            this.imageView = imageView;
        }
    }

    /**
     * Bound to the main looper, so the reply is handled on the UI thread and may set the adapter.
     * A non-empty list is cached in preferences as JSON and then shown; a null or empty list
     * leaves listview2 unchanged.
     */
    Handler appShareHandler = new Handler(Looper.getMainLooper()) {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 38：分享信息返回
            if (msg != null && msg.what == 38) {
                ArrayList<AppShare> AppShareArrayList = (ArrayList<AppShare>) msg.obj;

                if (AppShareArrayList != null && AppShareArrayList.size() > 0) {
                    AppPrefs.putAppShares(MyApplication.getInstance(), JSON.toJSONString(AppShareArrayList));
                    listview2.setAdapter(new ShareListAdapter(getActivity(), AppShareArrayList));
                }
            }
        }
    };
    /**
     * A reply with code 126 and a JSONArray puts the array's first element into the service row.
     * optString gives an empty string when that element is missing. A null array shows a
     * parse-failure toast, and any other code shows a fetch-failure toast.
     */
    Handler ServiceCodeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null  ) {
                // 126：服务码返回
                if (msg.what == 126) {
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if(jsonArray!=null){
                        String code= jsonArray.optString(0);
                        // m_useritemservice is the same object held in the adapter's list, so
                        // editing it and notifying the adapter redraws that row.
                        m_useritemservice.setTitle2("服务码：" + code);
                        listViewAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtil.show("解析服务码失败。");
                    }
                } else  {
                    ToastUtil.show("获取服务码失败失败。");
                }
            }
        }
    };

    /**
     * Shows share entries in the second list: each row has the entry's info text and an image.
     */
    private class ShareListAdapter extends BaseListAdapter<AppShare> {

        public ShareListAdapter(Context context, ArrayList<AppShare> data) {
            super(context, data);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TextViewTag tag;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userceter_list_item2, parent, false);
                TextView textView = convertView.findViewById(R.id.tv);
                TextView textView2 = convertView.findViewById(R.id.tv2);
                TextView textView3 = convertView.findViewById(R.id.tv3);
                ImageView imageView = convertView.findViewById(R.id.icon_iv);
                tag = new TextViewTag(textView, textView2, textView3, imageView);
                convertView.setTag(tag);
            } else {
                tag = (TextViewTag) convertView.getTag();
            }
            final AppShare appShare = items.get(position);
            tag.textView.setText(appShare.getInfo());
            // Old users' rows load the entry's photo URL with shareImageOptions. Other users' rows
            // decode the locally written QR file; if that file is missing or unreadable,
            // decodeFile returns null and the image is cleared.
            if (myuser.m_olduser) {
                x.image().bind(tag.imageView, appShare.getPhoto(), shareImageOptions, null);
            } else {
                String imagePath = MyApplication.getInstance().getFilesDir() + "/img_appqcode.jpg";
                tag.imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
            return convertView;
        }
    }
}
