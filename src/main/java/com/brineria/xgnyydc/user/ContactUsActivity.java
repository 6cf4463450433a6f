/*
 * Builds a contact screen whose list holds an about-us entry, a customer-service entry (email or a
 * public-account label, depending on app config) and a tap-to-copy service-code entry. Server
 * replies arrive on the main-thread handler, keyed by message code. Those replies rename list
 * items, draw or cache a QR image, fill a collapsible HTML panel and copy the service code to the
 * clipboard. The handler writes to the views and items that initViews and onCreate set up, so
 * replies are only usable after both have run.
 */
package com.brineria.xgnyydc.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.view.ListViewForScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

import adapter.BaseListAdapter;
import databinding.ActivityContactUsBinding;
import ui.ActivityNavigator;
import qrcode.QrEncoder;
import res.IconRes;
import res.ResId;
import res.ButtonDrawableRes;
import res.StringRes;
import res.LayoutRes;
import res.ColorResources;
import toast.ToastUtil;

public class ContactUsActivity extends BaseActivity {
    public LinearLayout backLayout;
    public ImageView qrcodeImage;
    public ListViewForScrollView listView;
    public String wechatName,extraInfo;
    public TextView wechatText, contentText;
    public ContactAdapter adapter;
    public ContactItem wechatItem,serviceCodeItem;
    public ImageView arrowImage;
    public LinearLayout qrcodeLayout,expandLayout;
    public ActivityContactUsBinding binding;

    /**
     * Runs on the main looper so each reply branch can touch views directly; the fields it writes
     * (wechatItem, serviceCodeItem, adapter) are shared with onCreate and the adapter.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content;
            if(msg!=null){
                switch (msg.what) {
                    case 155: //客服公众号及二维码
                        JSONArray values = (JSONArray) msg.obj;
                        if(values!=null){
                            File file;
                            Bitmap bitmap;
                            String wechatAccount = values.optString(0,""); //公众号
                            String qrcodeFileName = values.optString(1,""); //二维码图片文件名
                            String qrcodeContent = values.optString(2,""); //二维码内容
                            wechatName = values.optString(3,"");
                            extraInfo = values.optString(4,"");
                            // The label and image are only updated when both the file name and the
                            // QR content are non-empty; otherwise the entry keeps its placeholder
                            // name.
                            if(!TextUtils.isEmpty(qrcodeFileName)&&!TextUtils.isEmpty(qrcodeContent)){
                                wechatText.setText(wechatAccount);
                                // The prefix is eight characters long, matching the span offset
                                // the adapter uses to highlight the account name.
                                wechatAccount = "客服微信公众号"+"："+wechatAccount;
                                wechatItem.setName(wechatAccount);
                                adapter.notifyDataSetChanged();
                                String imgPath = MyApplication.getInstance().getFilesDir()+"/"+qrcodeFileName;
                                file = new File(imgPath);
                                // Leaving via break skips both caching and display when the
                                // server-supplied name resolves outside the files directory, as a
                                // name like "../x" would.
                                if(!isInsideDir(MyApplication.getInstance().getFilesDir(), file)){
                                    break;
                                }
                                // An existing file is treated as a cache and decoded as is; only a
                                // missing file triggers encoding a 240-pixel black QR code with
                                // the logo overlaid, saved as JPEG at quality 100.
                                if(!file.exists()){
                                    try {
                                        if(file.createNewFile()){
                                            bitmap = QrEncoder.encode(qrcodeContent, 240, Color.BLACK, BitmapFactory.decodeResource(getResources(), IconRes.qrLogo));
                                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                                            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                            qrcodeImage.setImageBitmap(bitmap);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A partly written file would pass as cached next time.
                                        file.delete();
                                    }
                                }else {
                                    qrcodeImage.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                                }
                            }
                        }
                        break;
                    // Any code other than the three handled here, including unrelated ones, lands
                    // in this toast; its break keeps it from running into the page-content case
                    // below.
                    default:
                        ToastUtil.show("获取服务码失败失败。");
                        break;
                    // Reply to the expand tap: the HTML body is shown and the arrow flips, so each
                    // expand fetches the content again.
                    case 96: //页面内容
                        values = (JSONArray) msg.obj;
                        if(values!=null){
                            content = values.optString(0,"");
                            contentText.setText(Html.fromHtml(content));
                            contentText.setVisibility(View.VISIBLE);
                            arrowImage.setImageResource(ButtonDrawableRes.arrowExpanded);
                        }
                        break;
                    case 126: //服务码
                        values = (JSONArray) msg.obj;
                        if(values!=null){
                            // Without a default, a missing first element gives an empty string,
                            // which is then copied and shown as the subtitle.
                            String serviceCode = values.optString(0);
                            serviceCodeItem.setTitle(serviceCode);
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("ServiceCode", serviceCode);
                            clipboard.setPrimaryClip(clip);
                            ToastUtil.show("客服码已复制到剪贴板。");
                            adapter.notifyDataSetChanged();
                        }else{
                            ToastUtil.show("解析服务码失败。");
                        }
                        break;
                }
            }
        }
    };

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * stops a sibling such as "/files2/a" from matching base "/files". Any resolution error counts
     * as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any list is built when the base activity reports it is not ready.
        if(!isReady())return;
        // Entry order is fixed: about-us, then the service entry, then the service code. The
        // adapter binds icons and click actions by these names.
        final ArrayList<ContactItem> items = new ArrayList<>();
        ContactItem aboutUs = new ContactItem();
        aboutUs.setName("关于我们");
        aboutUs.setTitle("");
        aboutUs.setActivityName("com.brineria.xgnyydc.user.AboutUsActivity");
        items.add(aboutUs);
        // In email mode the QR area is hidden and no account request is sent, so the entry keeps
        // its resource label. Otherwise the account/QR request goes out now and its reply renames
        // wechatItem.
        if (MyApplication.appConfig.emailMode) {
            qrcodeLayout.setVisibility(View.GONE);
            // Kept as a field in both branches so the handler can rename this same instance and
            // refresh the adapter.
            wechatItem = new ContactItem();
            wechatItem.setName(getString(StringRes.customerEmail));
            wechatItem.setTitle("");
            items.add(wechatItem);
        }else{
            qrcodeLayout.setVisibility(View.VISIBLE);
            wechatItem = new ContactItem();
            wechatItem.setName("客服微信公众号：");
            wechatItem.setTitle("");
            items.add(wechatItem);
            AsyncHttpPost.getInstance(handler).service_qcode();
        }
        // Its title starts empty and is filled with the code by the reply to the tap request,
        // appearing as the row's subtitle.
        serviceCodeItem = new ContactItem();
        serviceCodeItem.setName("点击并复制服务码");
        serviceCodeItem.setTitle("");
        items.add(serviceCodeItem);
        adapter = new ContactAdapter(ContactUsActivity.this, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Every view field is null until this runs; the handler, onCreate and setListeners all
        // dereference them.
        binding = ActivityContactUsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        backLayout = binding.root.backLayout;
        qrcodeImage = binding.qrcodeImage;
        wechatText = binding.wechatText;
        expandLayout = binding.expandLayout;
        contentText = binding.contentText;
        arrowImage = binding.arrowImage;
        qrcodeLayout = binding.qrcodeLayout;
        listView = binding.listView;
    }

    @Override
    public void setListeners() {
        super.setListeners();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starting hidden means the first tap on the expand row takes the fetch branch rather than
        // the collapse branch.
        contentText.setVisibility(View.GONE);

        expandLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Collapsing is local; expanding only sends a request, and the panel becomes
                // visible when the reply is handled.
                if(contentText.getVisibility()==View.VISIBLE){
                    contentText.setVisibility(View.GONE);
                    arrowImage.setImageResource(ButtonDrawableRes.arrowCollapsed);
                }else{
                    AsyncHttpPost.getInstance(handler).gethtml(getString(StringRes.pageKey));
                }
            }
        });

    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // Reads binding, so this depends on initViews having already assigned it.
        ActivityNavigator.setStatusBar(this, binding.root.pageKey);
    }


    public class ContactAdapter extends BaseListAdapter {

        public ContactAdapter(Context context, ArrayList<ContactItem> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable ids, so the list position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            // Rows are inflated once and reused; the holder stored in the tag saves repeated view
            // lookups on recycled rows.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.listItem, viewGroup, false);
                TextView titleText = convertView.findViewById(ResId.titleId);
                TextView subtitleText = convertView.findViewById(ResId.subtitleId);
                TextView detailText = convertView.findViewById(ResId.detailId);
                ImageView iconView = convertView.findViewById(ResId.iconId);
                viewHolder = new ViewHolder(titleText, subtitleText, detailText, iconView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ContactItem item = (ContactItem) items.get(position);
            viewHolder.subtitleText.setText(item.getTitle());
            // A null detail hides the third line entirely, so recycled rows do not keep text from
            // an earlier item.
            if (item.getDetail() != null) {
                viewHolder.detailText.setText(item.getDetail());
                viewHolder.detailText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.detailText.setVisibility(View.GONE);
            }
            final String name = item.getName();
            // Exact matches are checked before substring matches. The account label must be tested
            // with contains because the handler appends the account name to it.
            if (item.getName().equals("关于我们")) {
                viewHolder.titleText.setText(name);
                viewHolder.iconView.setImageResource(IconRes.aboutIcon);
            }else if(item.getName().contains("客服微信公众号")) {
                Spannable sp = new SpannableString(name);
                // The span starts after the eight-character prefix. For a name of eight characters
                // plus "abc" (length 11) it covers characters 8 to 11, enlarging, bolding and
                // colouring just "abc". On the unrenamed eight-character label it is empty.
                sp.setSpan(new RelativeSizeSpan(1.1f), 8, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.BOLD), 8, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(ColorResources.serviceColor)), 8, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.titleText.setText(sp);
                viewHolder.iconView.setImageResource(IconRes.serviceIcon);
            }else if(item.getName().equals("点击并复制服务码")){
                viewHolder.titleText.setText(name);
                viewHolder.iconView.setImageResource(IconRes.copyIcon);
            }else if(item.getName().contains("客服邮箱")){
                viewHolder.titleText.setText(name);
                viewHolder.iconView.setImageResource(IconRes.serviceIcon);
            } else {
                viewHolder.titleText.setText(name);
                viewHolder.iconView.setImageResource(IconRes.defaultIcon);
            }

            // A new listener is set on every bind because a recycled row may now show a different
            // item. An activity name wins over a URL, which wins over the service-code request.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (item.getActivityName() != null && !item.getActivityName().equals("")) {
                            Class activityClass = Class.forName(item.getActivityName());
                            ContactUsActivity.this.startActivity(new Intent(ContactUsActivity.this, activityClass));
                        } else if (item.getUrl() != null && !item.getUrl().equals("")) {
                            Uri uri = Uri.parse(item.getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // Checks that some activity can handle the VIEW intent first, so a
                            // missing browser gives a toast rather than a failed startActivity.
                            if (MyApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                ToastUtil.show("您的系统没有可用浏览器。");
                            }else{
                                startActivity(intent);
                            }
                        }else if(item.getName().equals("点击并复制服务码")){
                            // Only sends the request; copying and the subtitle update happen when
                            // the reply reaches the handler.
                            AsyncHttpPost.getInstance(handler).servicecode();
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the four child views found when a row is inflated. getView binds each field on every
     * call, so recycled rows show current data.
     */
    public static class ViewHolder {
        public TextView titleText, subtitleText, detailText;
        public ImageView iconView;

        public ViewHolder(TextView titleText, TextView subtitleText, TextView detailText, ImageView iconView) {
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.detailText = detailText;
            this.iconView = iconView;
        }
    }
}
