/*
 * Shows a list of apps fetched from a server and lets the user open, download, inspect or scan a
 * QR code for each one. onCreate shows a loading dialog and starts the fetch with this activity as
 * callback. onFetchComplete turns each JSON row into an AppItem, preloads its image into the
 * private app directory, and hands the list to AppListAdapter. The adapter's button listeners read
 * the AppItem or URL stored in each button's tag. downloadApk drives a single UpdateAppManager,
 * whose progress is shown in the shared progress container. The loadingDialog and updateManager
 * fields are released when a callback finishes with them or in onDestroy.
 */
package com.brineria.xgnyydc.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.http.HttpConcurrentFetcher;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.DisplayUtil;
import com.brineria.xgnyydc.util.ImageLoader;
import com.brineria.xgnyydc.util.UpdateAppManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ui.ActivityNavigator;
import qrcode.QrEncoder;
import res.IconRes;
import res.LayoutRes;
import res.ResId;
import res.StyleRes;

/**
 * 应用商店Activity
 */
public class AppMarketActivity extends BaseActivity implements HttpConcurrentFetcher.FetchCallback {
    
    /**
     * The three progress views are shown, updated and hidden only by downloadApk and the callbacks
     * it registers.
     */
    public ProgressBar progressBar;
    public TextView percentText;
    public FrameLayout progressContainer;
    /**
     * Holds at most one active download. downloadApk cancels any previous manager before it makes
     * a new one, and onDestroy cancels the current one.
     */
    public UpdateAppManager updateManager;
    /**
     * Ends with a slash, so file names are appended directly, as in appDir + fileName.
     */
    public String appDir;
    /**
     * Set to null whenever it is dismissed, so every dismiss site can test for null and never
     * dismisses twice.
     */
    public Dialog loadingDialog;
    /**
     * Read only when the QR dialog is sized. It falls back to 720 by 1280 when no window manager
     * is available.
     */
    public int screenWidth;
    public int screenHeight;
    public Toolbar toolbar;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppReady is false, no view or field is set up and they all stay null. onDestroy
        // makes the same check before it touches them.
        if (!isAppReady()) {
            return;
        }
        setContentView(LayoutRes.activity_app_market);

        progressContainer = (FrameLayout) findViewById(ResId.progress_container);
        progressBar = (ProgressBar) findViewById(ResId.progress_bar);
        percentText = (TextView) findViewById(ResId.percent_text);
        toolbar = (Toolbar) findViewById(ResId.toolbar);
        // The title and back views are looked up inside the toolbar, not in the activity's root
        // layout.
        TextView titleText = (TextView) toolbar.findViewById(ResId.toolbar_title);
        LinearLayout backButton = (LinearLayout) toolbar.findViewById(ResId.back_button);
        initToolbar();
        titleText.setText("示例应用商店");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // 获取应用商店数据
        loadingDialog = showLoadingDialog("加载中...", true, null);
        HttpConcurrentFetcher fetcher = HttpConcurrentFetcher.getInstance();
        fetcher.checkExecutor();
        // The action id 123 passed here is the same value onFetchComplete checks before it parses
        // the reply.
        fetcher.marketapp(String.valueOf(123), this);

        // 获取屏幕尺寸
        android.view.WindowManager windowManager = (android.view.WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            screenWidth = 720;
            screenHeight = 1280;
        }

        // 初始化应用目录
        appDir = getFilesDir() + "/app/";
        // mkdirs runs only when the directory is absent, so existing cached files are kept between
        // launches.
        File dir = new File(appDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isAppReady()) {
            return;
        }
        // Closes the dialog in case the activity ends before any fetch callback has dismissed it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (updateManager != null) {
            updateManager.cancel();
            updateManager = null;
        }
    }
    
    @Override
    public void onFetchComplete(int action, String jsonString, JSONArray jsonArray, String url, byte[] imageData) {
        // Other actions, and a null array, are ignored here, and the loading dialog is left as it
        // is in that case.
        if (action == 123 && jsonArray != null) {
            // 解析应用数据
            ArrayList<AppItem> appList = new ArrayList<>();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init();
            
            // Each element is itself an array read by position: 0 is the name, 1 the description,
            // 4 the icon file name, 5 the package id, 6 and 7 are "##"-joined file names and URLs,
            // 8 the share URL, and 9 to 13 are integers. Missing entries default to "" or 0.
            for (int i = 0; i < jsonArray.length(); i++) {
                AppItem appItem = new AppItem();
                JSONArray appArray = jsonArray.optJSONArray(i);
                appItem.setAppName(appArray.optString(0, ""));
                appItem.setDescription(appArray.optString(1, ""));
                appItem.setIconFileName(appArray.optString(4, ""));
                appItem.setPackageId(appArray.optString(5, ""));
                String files = appArray.optString(6, "");
                String urls = appArray.optString(7, "");
                appItem.setShareUrl(appArray.optString(8, ""));
                appItem.setDownloadCount(appArray.optInt(9, 0));
                appItem.setRating(appArray.optInt(10, 0));
                appItem.setScore(appArray.optInt(11, 0));
                appItem.setSize(appArray.optInt(12, 0));
                appItem.setSortIndex(appArray.optInt(13, 0));
                
                // 解析文件信息
                String[] fileArray = files.split("##");
                appItem.setFileName(fileArray.length > 0 ? fileArray[0] : "");
                
                String[] urlArray = urls.split("##");
                appItem.setDownloadUrl(urlArray.length > 0 ? urlArray[0] : "");
                
                // An item is preloaded and listed only if it has both a URL and a file name and
                // that name resolves inside appDir. Any other row is dropped without notice.
                if (!TextUtils.isEmpty(appItem.getDownloadUrl()) && !TextUtils.isEmpty(appItem.getFileName())
                        && isInsideAppDir(appItem.getFileName())) {
                    imageLoader.preload(appItem.getDownloadUrl(), appDir, appItem.getFileName());
                    appList.add(appItem);
                }
            }
            
            // 展示应用列表
            if (!appList.isEmpty()) {
                ListView listView = (ListView) findViewById(ResId.list_view);
                listView.setAdapter(new AppListAdapter(this, appList));
                listView.setOnItemClickListener(new ItemClickListener());
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
            } else if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }
    
    @Override
    public void onFetchError(HttpConcurrentFetcher.HttpFetcherError error, String url) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        Toast.makeText(this, "获取应用列表失败！", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. With appDir
     * "/data/files/app/", "icons/a.png" gives "/data/files/app/icons/a.png" and returns true,
     * while "../x.png" gives "/data/files/x.png" and returns false. An IOException also returns
     * false.
     */
    private boolean isInsideAppDir(String fileName) {
        try {
            String basePath = new File(appDir).getCanonicalPath();
            String targetPath = new File(appDir + fileName).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * An empty url only shows a toast and leaves any current download running. Otherwise the old
     * manager is cancelled and replaced, so progress updates always come from the newest download.
     */
    public final void downloadApk(String url, String desc) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "更新地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (updateManager != null) {
            updateManager.cancel();
            updateManager = null;
        }
        
        updateManager = new UpdateAppManager(this, url, desc);
        updateManager.setListener(new UpdateAppManager.DownloadCallback() {
            @Override
            public void onProgress(final int progress) {
                progressBar.setProgress(progress);
                percentText.setText(progress + "%");
                // The container hides as soon as progress reaches 100, even before onSuccess
                // arrives.
                if (progress >= 100) {
                    progressContainer.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onSuccess() {
                progressBar.setProgress(100);
                percentText.setText("100%");
                progressContainer.setVisibility(View.GONE);
            }
            
            @Override
            public void onError(Throwable error) {
                progressContainer.setVisibility(View.GONE);
                Toast.makeText(AppMarketActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
            }
        });
        
        // This is called last, after the listener is set, so the container is already visible when
        // the first progress update comes in.
        progressContainer.setVisibility(View.VISIBLE);
        updateManager.setDownloading(false);
    }
    
    @Override
    public void initToolbar() {
        // The status bar is set up after the base toolbar setup so it works on the fully
        // initialised toolbar.
        super.initToolbar();
        ActivityNavigator.setStatusBar(this, toolbar);
    }
    
    /**
     * Builds one row per AppItem in the given list. Each row shows the image, the description,
     * three buttons and a QR code hint.
     */
    public class AppListAdapter extends BaseAdapter {
        public final ArrayList<AppItem> items;
        public LayoutInflater inflater;
        
        public AppListAdapter(Context context, ArrayList<AppItem> list) {
            inflater = LayoutInflater.from(context);
            items = list;
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        
        @Override
        public Object getItem(int position) {
            // Always returns null. Code that needs an item reads it from items, or from the tag on
            // a button.
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their child views cached in a ViewHolder tag.
            // Recycled rows reuse the holder, so every field below must be set again for the new
            // position.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.item_app, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(ResId.name_text);
                holder.iconView = (ImageView) convertView.findViewById(ResId.icon_view);
                holder.openButton = (Button) convertView.findViewById(ResId.open_button);
                holder.downloadButton = (Button) convertView.findViewById(ResId.download_button);
                holder.shareButton = (Button) convertView.findViewById(ResId.share_button);
                holder.hintText = (TextView) convertView.findViewById(ResId.hint_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            final ViewHolder finalHolder = holder;
            // The width is read after layout, because before that it is 0. The height is then set
            // to 1.5 times the width, so a width of 200 gives a height of 300.
            holder.iconView.post(new Runnable() {
                @Override
                public void run() {
                    int width = finalHolder.iconView.getWidth();
                    finalHolder.iconView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 1.5)));
                }
            });
            
            final AppItem item = items.get(position);
            // A file already cached under appDir is decoded straight away. Otherwise ImageLoader
            // is asked for the same URL, directory and name that the preload used.
            File iconFile = new File(appDir + item.getFileName());
            if (iconFile.exists() && iconFile.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                holder.iconView.setImageBitmap(bitmap);
            } else {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.init();
                imageLoader.loadImage(item.getDownloadUrl(), appDir, item.getFileName(),
                        new ImageLoader.ImageCallback() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap, int imageMode) {
                                // The callback can arrive after the activity has closed, so the
                                // view is updated only while the activity is still valid.
                                if (ActivityUtil.isActivityValid(AppMarketActivity.this)) {
                                    finalHolder.iconView.setImageBitmap(bitmap);
                                }
                            }
                        });
            }
            
            // The row's main text is the description, not the app name.
            holder.nameText.setText(item.getDescription());
            // The download and share buttons carry the whole AppItem in their tag. The open button
            // carries only the share URL string, which BrowserClickListener expects.
            holder.downloadButton.setTag(item);
            holder.downloadButton.setOnClickListener(new DownloadClickListener());
            holder.shareButton.setTag(item);
            holder.shareButton.setOnClickListener(new ShareClickListener());
            holder.openButton.setTag(item.getShareUrl());
            holder.openButton.setOnClickListener(new BrowserClickListener());
            
            // Posted because the QR size depends on the hint view's width, which is known only
            // after layout.
            holder.hintText.post(new Runnable() {
                @Override
                public void run() {
                    finalHolder.hintText.setText("扫码下载（点击放大）");
                    
                    // 生成二维码
                    String qrCodeUrl = "https://store.example/Ufiles/wxlink?appid=com.brineria.xgnyydc&source=com.brineria.xgnyydc";
                    // The QR code fills the hint's width less 24 dp converted by DisplayUtil. For
                    // example, a width of 400 px with a conversion of 48 px gives a 352 px square.
                    int qrCodeSize = finalHolder.hintText.getWidth() - DisplayUtil.dip2px(AppMarketActivity.this, 24.0f);
                    Bitmap watermark = BitmapFactory.decodeResource(getResources(), IconRes.qr_default);
                    Bitmap qrBitmap = QrEncoder.encode(qrCodeUrl, qrCodeSize, Color.BLACK, watermark);
                    final Drawable qrDrawable = new BitmapDrawable(getResources(), qrBitmap);
                    qrDrawable.setBounds(0, 0, qrCodeSize, qrCodeSize);
                    // The QR code is drawn below the hint text. Its bounds are set explicitly,
                    // because setCompoundDrawables uses them as given.
                    finalHolder.hintText.setCompoundDrawables(null, null, null, qrDrawable);
                    
                    // 设置点击事件，显示二维码弹窗
                    finalHolder.hintText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new dialog is built on each tap. It reuses the row's QR drawable,
                            // so no new code is generated.
                            Dialog dialog = new Dialog(AppMarketActivity.this, StyleRes.dialogTheme);
                            dialog.setContentView(LayoutRes.dialog_qrcode);
                            Window window = dialog.getWindow();
                            if (window != null) {
                                // The dialog is a square 90% of the screen width. With the
                                // fallback width of 720 it is 648 by 648.
                                int size = (int) (screenWidth * 0.9);
                                window.setLayout(size, size);
                                window.setGravity(Gravity.CENTER);
                                window.setDimAmount(0.7f);
                            }
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            ImageView qrImage = (ImageView) dialog.findViewById(ResId.qr_image);
                            qrImage.setImageDrawable(qrDrawable);
                            dialog.show();
                        }
                    });
                }
            });
            
            return convertView;
        }
        
        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView nameText;
            public ImageView iconView;
            public Button openButton;
            public Button downloadButton;
            public Button shareButton;
            public TextView hintText;
        }
        
        public class BrowserClickListener implements View.OnClickListener {
            public BrowserClickListener() {
            }

            @Override
            public void onClick(View v) {
                // 打开浏览器
                String url = (String) v.getTag();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                List<ResolveInfo> resolveInfoList = MyApplication.getInstance().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (!resolveInfoList.isEmpty()) {
                    startActivity(intent);
                } else {
                    Toast.makeText(AppMarketActivity.this, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        public class DownloadClickListener implements View.OnClickListener {
            public DownloadClickListener() {
            }

            @Override
            public void onClick(View v) {
                // 下载应用
                AppItem item = (AppItem) v.getTag();
                // Passes the item's package id as the url argument and its icon file name as the
                // desc argument of downloadApk.
                downloadApk(item.getPackageId(), item.getIconFileName());
            }
        }
        
        public class ShareClickListener implements View.OnClickListener {
            public ShareClickListener() {
            }

            @Override
            public void onClick(View v) {
                // 显示应用信息
                AppItem item = (AppItem) v.getTag();
                // Shows the item's name and its five numeric fields, read from the JSON in
                // onFetchComplete.
                ActivityUtil.showAppInfo(AppMarketActivity.this, item.getAppName(),
                        item.getDownloadCount(), item.getRating(), item.getScore(),
                        item.getSize(), item.getSortIndex());
            }
        }
    }
    
    /**
     * Its onItemClick body is empty, so tapping a row does nothing. All actions go through the
     * row's buttons and QR hint.
     */
    public static class ItemClickListener implements AdapterView.OnItemClickListener {
        public ItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }
    
    /**
     * A plain holder for one parsed JSON row. fileName and downloadUrl start as null, while the
     * other strings start as "". onFetchComplete sets every field before the item is used.
     */
    public static class AppItem {
        public String appName = "";
        public String description = "";
        public String fileName;
        public String downloadUrl;
        public String shareUrl = "";
        public String iconFileName = "";
        public String packageId = "";
        public int downloadCount;
        public int rating;
        public int score;
        public int size;
        public int sortIndex;
        
        public AppItem() {
        }
        
        public int getSortIndex() {
            return sortIndex;
        }
        
        public String getAppName() {
            return appName;
        }
        
        public int getDownloadCount() {
            return downloadCount;
        }
        
        public int getSize() {
            return size;
        }
        
        public int getScore() {
            return score;
        }
        
        public int getRating() {
            return rating;
        }
        
        public String getIconFileName() {
            return iconFileName;
        }
        
        public String getPackageId() {
            return packageId;
        }
        
        public String getShareUrl() {
            return shareUrl;
        }
        
        public String getDescription() {
            return description;
        }
        
        /**
         * The file name and URL accessors are package-private. They are used by the enclosing
         * activity and the adapter.
         */
        String getFileName() {
            return fileName;
        }
        
        void setFileName(String fileName) {
            this.fileName = fileName;
        }
        
        public String getDownloadUrl() {
            return downloadUrl;
        }
        
        void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }
        
        void setAppName(String appName) {
            this.appName = appName;
        }
        
        void setDescription(String description) {
            this.description = description;
        }
        
        void setIconFileName(String iconFileName) {
            this.iconFileName = iconFileName;
        }
        
        void setPackageId(String packageId) {
            this.packageId = packageId;
        }
        
        void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }
        
        void setDownloadCount(int downloadCount) {
            this.downloadCount = downloadCount;
        }
        
        void setRating(int rating) {
            this.rating = rating;
        }
        
        void setScore(int score) {
            this.score = score;
        }
        
        void setSize(int size) {
            this.size = size;
        }
        
        void setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
        }
    }
}
