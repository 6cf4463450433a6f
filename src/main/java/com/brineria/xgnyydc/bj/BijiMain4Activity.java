/*
 * Screen that shows one note passed in through intent extras. It uses the unit name as the screen
 * title and shows the note title in its own view. The note body is wrapped in a fixed HTML page
 * and loaded into a WebView. Once the page has finished loading, injected JavaScript shrinks
 * images to the page width. initView binds the layout to the view fields, and the other methods
 * use those fields.
 */
package com.brineria.xgnyydc.bj;

import ui.ActivityNavigator;

import databinding.ActivityBijiMain4Binding;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.util.MyWebView;

import java.nio.charset.StandardCharsets;

public class BijiMain4Activity extends BaseActivity {
    public LinearLayout backLayout;
    public TextView titleView;
    public MyWebView webView;
    public ActivityBijiMain4Binding binding;
    public TextView noteTitleView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title begins as the default text and is replaced only by a non-empty unit_name
        // extra; an empty or missing note_title leaves noteTitleView unchanged.
        if(isReady()) {
            titleView.setText("课本笔记");
            Intent intent = getIntent();
            String noteTitle = intent.getStringExtra("note_title");
            String noteData = intent.getStringExtra("note_data");
            String unitName = intent.getStringExtra("unit_name");
            if (unitName != null && !unitName.equals("")) {
                titleView.setText(unitName);
            }
            if (noteTitle != null && !noteTitle.equals("")) {
                noteTitleView.setText(noteTitle);
            }
            // If note_data is missing or empty, nothing is loaded, so no client is set and no
            // image scaling runs.
            if (noteData != null && !noteData.equals("")) {
                WebSettings webSetting = webView.getSettings();
                webSetting.setJavaScriptEnabled(true);
                // The wide viewport and overview mode lay the page out at its viewport width and
                // zoom it to fit; pinch zoom is allowed, without on-screen buttons.
                webSetting.setUseWideViewPort(true);
                webSetting.setLoadWithOverviewMode(true);
                webSetting.setSupportZoom(true);
                webSetting.setBuiltInZoomControls(true);
                webSetting.setDisplayZoomControls(false);
                // Uses cached resources whenever they exist, even if they have expired, and goes
                // to the network only when they don't.
                webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // 设置允许访问文件数据
                webSetting.setAllowFileAccess(true);
                // 设置允许JS自动打开窗口
                webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
                // 设置是否支持自动加载图片
                webSetting.setLoadsImagesAutomatically(true);
                webSetting.setDefaultTextEncodingName("utf-8");
                // The note HTML is inserted without escaping into a page whose viewport meta fixes
                // the scale at 1 and turns off user scaling.
                String template = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "\t<head>\n" +
                        "\t\t<meta charset=\"utf-8\">\n" +
                        "\t\t<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\">\n" +
                        "\t\t<title></title>\n" +
                        "\t\t<body>\n" +
                                noteData+
                        "<body></html>";
                // Encoding UTF-8 bytes as base64 keeps the Chinese text intact and stops
                // characters such as # and % in the note from being read as URL syntax by
                // loadData.
                String data = Base64.encodeToString(template.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                webView.loadData(data,"text/html; charset=utf-8","base64");
                webView.setWebViewClient(new NoteWebViewClient());
            }
        }
    }

    @Override
    public void onReleaseData() {
        super.onReleaseData();
    }

    /**
     * 通过js注入改变图片的大小
     */
    public final void scaleImages(){
        // Sets max-width 100% and height auto on every img, so wide images shrink and keep their
        // aspect ratio; this needs the loaded document, so onPageFinished calls it.
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];    img.style.maxWidth = '100%';img.style.height='auto';}})()");
    }
    public class NoteWebViewClient extends WebViewClient{
        private NoteWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Opens links inside this WebView rather than in another app; returning true marks the
            // load as handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every page finishes, including pages opened from links, so their images
            // are scaled too.
            BijiMain4Activity.this.scaleImages();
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
    public void initStatusBar() {
        super.initStatusBar();
        // Reads binding, so initView must already have assigned it.
        ActivityNavigator.setStatusBar(this,binding.titleBar.titleLayout);
    }

    @Override
    public void initView() {
        super.initView();
        binding = ActivityBijiMain4Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        titleView = binding.titleBar.titleText;
        backLayout = binding.titleBar.backLayout;
        noteTitleView = binding.noteTitle;
        webView = binding.webView;
    }
}
