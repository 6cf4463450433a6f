/*
 * Runs the startup screen for one configured book. It resets the saved login status, asks the
 * server for the book's details when a book id is configured, and otherwise hands off to
 * BookActivity. The reply arrives on bookHandler, which builds a Book from a positional JSON
 * array, stores it in AppPrefs, shows the cover, name and grade, and then calls checkForUpdate.
 * checkForUpdate either shows an update dialog or, after a delay, opens Main2Activity with the
 * book's feature flags. Choosing a local update goes through updateHandler, downloadApk and
 * installApk, and a failure at any of these steps falls back to startMainActivity; the shared
 * updateDialog and progressBar fields link these steps.
 */
package com.brineria.xgnyydc;

import databinding.ActivityLoginBinding;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.book.Book;
import com.brineria.xgnyydc.book.BookActivity;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.util.DownloadTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import json.JsonParser;

import org.json.JSONArray;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import res.IconRes;
import res.LayoutRes;
import res.ResId;

import ui.DialogHelper;
import toast.ToastUtil;

public class LoginActivity extends BaseActivity {

    /**
     * Set only by bookHandler on a successful reply. startMainActivity reads its flags, so it can
     * run only after that reply.
     */
    public Book book;
    public ActivityLoginBinding binding;
    /**
     * Cover loading options: the image is stretched to fill the view, and a fallback drawable is
     * shown when loading fails.
     */
    public ImageOptions imageOptions;
    public LinearLayout contentLayout;
    public TextView nameText;
    public TextView gradeText;
    public ImageView coverImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When checkPreconditions returns false, the method stops before imageOptions is built, so
        // imageOptions stays null.
        if (!checkPreconditions()) {
            return;
        }

        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(IconRes.load_failed)
                .build();
    }

    @Override
    public void initView() {
        super.initView();
        // The binding's views are copied into fields because bookHandler fills them later, so they
        // must be set before a book reply arrives.
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        contentLayout = binding.contentLayout;
        coverImage = binding.coverImage;
        nameText = binding.nameText;
        gradeText = binding.gradeText;
    }

    @Override
    public void initData() {
        super.initData();

        // The status is reset to 0 on every entry, before any network request is made.
        AppPrefs.saveLoginStatus(this, 0);

        // A positive configured id fetches that book, with the reply delivered to bookHandler.
        // Zero or a negative id opens BookActivity so the user can choose a book, and closes this
        // screen.
        if (appConfig.bookId > 0) {
            AsyncHttpPost.getInstance(bookHandler).new_books(appConfig.bookId);
        } else {
            Intent intent = new Intent(getApplicationContext(), BookActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches the one used when asking for install permission in downloadApk.
        // Any other result code shows a toast saying the permission was not obtained.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                installApk();
            } else {
                Toast.makeText(this, "获取权限失败，无法更新。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the main thread so it can touch views. Message what 102 carries the book array in
     * obj, and every other what value falls back to BookActivity.
     */
    public Handler bookHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg == null) {
                return;
            }

            if (msg.what == 102) {
                JSONArray data = (JSONArray) msg.obj;
                // A null array shows a failure toast and stays on this screen, without going on to
                // the update check.
                if (data == null) {
                    ToastUtil.show("获取book信息失败！");
                    return;
                }
                // Fields are read by fixed position with defaults, so a short array yields zeros
                // and empty strings instead of throwing.
                int pg = data.optInt(0, 0);
                int diandu = data.optInt(1, 0);
                int spoken = data.optInt(2, 0);
                int textbook = data.optInt(3, 0);
                int tongbu = data.optInt(4, 0);
                int notes = data.optInt(5, 0);
                int exam = data.optInt(6, 0);
                int tab_diandu = data.optInt(7, 0);
                int tab_jiaoan = data.optInt(8, 0);
                int tab_youxi = data.optInt(9, 0);
                int tab_kewen = data.optInt(10, 0);
                int exer = data.optInt(11, 0);
                int tb_exams = data.optInt(12, 0);

                int vod_400 = data.optInt(13, 0);
                int vod_x1 = data.optInt(14, 0);
                int vod_x1_1 = data.optInt(15, 0);
                int vod_x2 = data.optInt(16, 0);
                int vod_x2_1 = data.optInt(17, 0);
                int bookstopx1 = data.optInt(18, 0);
                int bookstopx2 = data.optInt(19, 0);
                int bookstopx3 = data.optInt(20, 0);

                String bookName = data.optString(22, "");
                String bookGrade = data.optString(23, "");
                String bookCover = data.optString(24, "");
                String bookCoverUrl = data.optString(25, "");
                int oriPrice = data.optInt(26, 0);
                int salePrice = data.optInt(27, 0);
                String adInfo = data.optString(28, "");
                String bookDesc = data.optString(29, "");
                int canFree = data.optInt(33, 0);

                book = new Book();
                book.setId(String.valueOf(appConfig.bookId));
                book.setGrade(bookGrade);
                book.setSemester("");
                book.setName(bookName);
                book.setPhoto(bookCover);
                book.setPrice(String.valueOf(oriPrice));
                book.setSale_price(String.valueOf(salePrice));
                book.setAd_info(adInfo);
                book.setDetail(bookDesc);
                // Positive values collapse to 1, while zero or negative values pass through
                // unchanged. For example, canFree 5 gives "1", 0 gives "0" and -1 gives "-1". The
                // has_ flags below use the same rule.
                book.setStatus(String.valueOf(canFree > 0 ? 1 : canFree));
                book.has_textbook = String.valueOf(textbook > 0 ? 1 : textbook);
                book.setHas_diandu(String.valueOf(diandu > 0 ? 1 : diandu));
                book.has_exer = String.valueOf(exer > 0 ? 1 : exer);
                book.photourl = bookCoverUrl;
                // Active means canFree is positive, unlike status, which can also hold a negative
                // value.
                book.setActive(canFree > 0);
                book.has_spoken = String.valueOf(spoken > 0 ? 1 : spoken);
                book.has_notes = String.valueOf(notes > 0 ? 1 : notes);

                // 保存book信息；
                AppPrefs.saveBookId(LoginActivity.this, book.getId());
                AppPrefs.saveBookJson(LoginActivity.this, JsonParser.toJson(book));

                // The active flag is stored as the string "1" or "0".
                AppPrefs.setActive(LoginActivity.this, book.isActive() ? "1" : "0");
                contentLayout.setVisibility(View.VISIBLE);
                // The cached cover path joins the cache dir, book id, an underscore and the photo
                // name. For example, id 12 and photo c.jpg give cacheDir + "12_c.jpg".
                String photoUrl = MyApplication.cacheDir + appConfig.bookId + "_" + book.getPhoto();
                // Without a cached copy, load the cover through the proxy server
                if (!new File(photoUrl).exists()) {
                    photoUrl = MyApplication.getProxyCacheServer().getProxyUrl(book.photourl + "&filename=" + book.getPhoto());
                }
                x.image().bind(coverImage, photoUrl, imageOptions, null);
                nameText.setText(book.getName());
                // Semester was set to empty, so the grade is followed by a trailing space.
                gradeText.setText(book.getGrade() + " " + book.getSemester());

                // The update check starts only after the book is saved and shown, because most of
                // its paths end in startMainActivity, which needs book.
                checkForUpdate();
            } else {
                Intent intent = new Intent(getApplicationContext(), BookActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Passes each feature flag as a string extra ("1", "0" or a negative number) and closes this
     * screen. book must be non-null, so this runs only after bookHandler has built it.
     */
    public final void startMainActivity() {
        Intent intent = new Intent(getApplicationContext(), Main2Activity.class);
        intent.putExtra("haskewen", book.has_textbook);
        intent.putExtra("hasbiji", book.has_notes);
        intent.putExtra("hasdiandu", book.getHas_diandu());
        intent.putExtra("haslianxi", book.has_exer);
        startActivity(intent);
        finish();
    }

    public final void installApk() {
        // Uses the same file name under the app's Download folder that updateHandler chose as the
        // download target.
        File downloadDir = getExternalFilesDir("Download");
        File apkFile = new File(downloadDir, appConfig.apkFileName);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = null;
        if (android.os.Build.VERSION.SDK_INT < 23) {
            uri = Uri.parse("file://" + apkFile.getAbsolutePath());
        } else if (android.os.Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(apkFile);
        } else {
            uri = FileProvider.getUriForFile(this, "com.brineria.xgnyydc.fileprovider", apkFile);
            // These grants let the installer read the content URI without having access to this
            // app's storage.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }

        if (uri != null) {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            startActivity(intent);

            // Three seconds after the installer is launched, this process kills itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 3000);
        }
    }

    /**
     * Created inside the update dialog by checkForUpdate and updated by downloadApk. It is null
     * until that dialog is built.
     */
    public ProgressBar progressBar;

    /**
     * Handles the reply to the local-update URL request. What 156 with a non-empty URL in slot 0
     * starts a download. A null array, an empty URL or a download folder that can't be created all
     * dismiss the dialog and go to the main screen. Other what values are ignored.
     */
    public Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg == null) {
                return;
            }
            if (msg.what == 156) {
                JSONArray json = (JSONArray) msg.obj;
                if (json != null) {
                    String url = json.optString(0, "");
                    if (!TextUtils.isEmpty(url)) {
                        File downloadDir = getExternalFilesDir("Download");
                        if (!downloadDir.exists()) {
                            // A mkdirs failure is treated like a missing URL: the update is
                            // skipped instead of downloading into a folder that does not exist.
                            if (!downloadDir.mkdirs()) {
                                if (updateDialog != null && updateDialog.isShowing()) {
                                    updateDialog.dismiss();
                                }
                                startMainActivity();
                                return;
                            }
                        }
                        File downloadFile = new File(downloadDir, appConfig.apkFileName);
                        downloadApk(url, downloadFile.getAbsolutePath());
                    } else {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        startMainActivity();
                    }
                } else {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    startMainActivity();
                }
            }
        }
    };

    public final void checkForUpdate() {
        // An updateType above 0 shows the dialog; 0 or less waits two seconds and opens the main
        // screen.
        if (appConfig.updateType > 0) {
            View updateView = View.inflate(this, LayoutRes.dialog_update, null);
            progressBar = updateView.findViewById(ResId.progress_bar);
            progressBar.setMax(100);
            TextView msgText = updateView.findViewById(ResId.update_message);
            msgText.setText(appConfig.updateMessage);

            // There are three buttons. Local update fetches a download URL through updateHandler.
            // Browser update opens a web page and exits. Cancel either continues or exits,
            // depending on updateType.
            updateDialog = DialogHelper.showConfirmDialog(this, "新版本更新", null, updateView,
                    "本地更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AsyncHttpPost.getInstance(updateHandler).getURL(appConfig.apkFileName);
                        }
                    }, "浏览器更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String urlString = "https://app.example/Ufiles/wxlink?appid=YOUR_APP_ID&source=YOUR_APP_ID";
                            Uri uri = Uri.parse(urlString);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            PackageManager packageManager = MyApplication.getInstance().getPackageManager();
                            // queryIntentActivities checks that some app can handle the view
                            // intent before it is started, so a missing browser produces a toast
                            // instead of an exception.
                            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                            boolean isIntentSafe = !activities.isEmpty();
                            if (isIntentSafe) {
                                startActivity(intent);
                            } else {
                                ToastUtil.show("您的系统没有可用浏览器。");
                            }
                            // The app exits whether or not a browser was found.
                            dialog.dismiss();
                            finish();
                            MyApplication.getInstance().exitApp();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Waits one second before acting. The validity check covers the case
                            // where the activity was destroyed during that wait.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!ActivityUtil.isActivityValid(LoginActivity.this)) {
                                        return;
                                    }

                                    // 更新类型
                                    if (appConfig.updateType == 2) {
                                        // Type 2 exits the app on cancel, so the update can't be
                                        // skipped; any other positive type continues to the main
                                        // screen.
                                        finish();
                                        MyApplication.getInstance().exitApp();
                                    } else {
                                        startMainActivity();
                                    }
                                }
                            }, 1000);
                        }
                    }, true, false);

            updateDialog.show();
        } else {
            // Without an update, this screen stays visible for two seconds before moving on. The
            // validity check stops a late start after the activity is gone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityUtil.isActivityValid(LoginActivity.this)) {
                        return;
                    }
                    startMainActivity();
                }
            }, 2000);
        }
    }

    /**
     * Runs the download on a new cached thread pool, passing the URL and target path as
     * parameters. Progress values go straight to progressBar.
     */
    public final void downloadApk(String url, String filePath) {
        new DownloadTask(new DownloadTask.Callback() {
            @Override
            public void onProgress(Integer... values) {
                progressBar.setProgress(values[0]);
            }

            @Override
            public void onResult(String result) {
                // The task reports the path it wrote. Any other value, including null, counts as a
                // failure and skips to the main screen.
                if (!filePath.equals(result)) {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    startMainActivity();
                    return;
                }
                File resultFile = new File(filePath);
                if (resultFile.exists()) {
                    progressBar.setProgress(100);
                    // 安装权限
                    if (android.os.Build.VERSION.SDK_INT >= 26 && android.os.Build.VERSION.SDK_INT < 30) {
                        // Only API 26 through 29 check canRequestPackageInstalls here; other
                        // versions go straight to installApk.
                        boolean validPermission = getPackageManager().canRequestPackageInstalls();
                        if (validPermission) {
                            LoginActivity.this.installApk();
                        } else {
                            // 没有安装权限，请求；
                            LoginActivity.this.requestPermission(2, new PermissionCallback() {
                                @Override
                                public void onPermissionResult(int requestCode, int[] grantResults) {
                                    // A granted result installs the update. A refusal only shows a
                                    // toast and leaves this screen and the dialog as they are.
                                    if (requestCode == 2) {
                                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                            LoginActivity.this.installApk();
                                        } else {
                                            // 没有拿到该权限；
                                            Toast.makeText(LoginActivity.this, "没有安装权限，无法更新App。", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }, Manifest.permission.REQUEST_INSTALL_PACKAGES);
                        }
                    } else {
                        LoginActivity.this.installApk();
                    }
                } else {
                    // A reported path with no file behind it is treated like a failed download.
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    startMainActivity();
                }
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), url, filePath);
    }
}
