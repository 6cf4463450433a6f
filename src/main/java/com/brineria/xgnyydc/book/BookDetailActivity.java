/*
 * Lists the books of one grade type in a grid and lets the user choose one. onCreate reads the
 * "gradetype" extra, requests the book list with handler, and sets up the column count, text line
 * count and cover height. handleMessage turns each reply row into a Book and gives the list to
 * BookAdapter. The adapter reads those layout values when it draws each cell. Choosing a book
 * stores it as the current book, clears the stored token, closes all activities and opens
 * LoginActivity.
 */
package com.brineria.xgnyydc.book;

import ui.ActivityNavigator;

import databinding.DetailBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.AppPrefs;

import toast.ToastUtil;

import adapter.BaseListAdapter;

import json.JsonParser;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import res.IconRes;
import res.ResId;
import res.LayoutRes;
import res.ColorResources;

public class BookDetailActivity extends BaseActivity {

    public GridView bookGrid;
    public Book selectedBook;
    public ImageOptions imageOptions;
    // Number of text lines shown under each book cover
    public int textLines;
    public int imageHeight;
    public LinearLayout backButton;
    public TextView titleView;
    public DetailBinding binding;

    public android.os.Handler handler = new android.os.Handler(
            android.os.Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg != null) {
                // Code 105 carries rows of [id, publisher, grade, photo, url, listname]; other
                // codes only show a toast. A missing id becomes 0 and missing strings become
                // empty.
                if (msg.what == 105) {
                    JSONArray array = (JSONArray) msg.obj;
                    if (array != null) {
                        ArrayList books = new ArrayList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONArray item = array.optJSONArray(i);
                            int id = item.optInt(0, 0);
                            String publisher = item.optString(1, "");
                            String grade = item.optString(2, "");
                            String photo = item.optString(3, "");
                            String url = item.optString(4, "");
                            String listname = item.optString(5, "");
                            Book book = new Book();
                            book.setPhoto(photo);
                            book.photourl = url;
                            // The display name joins publisher and grade with a space, e.g. "P"
                            // and "G" give "P G".
                            book.setName(publisher + " " + grade);
                            book.setPublisher(publisher);
                            book.setGrade(grade);
                            book.setListname(listname);
                            book.setId(String.valueOf(id));
                            books.add(book);
                        }


                        // A new adapter replaces the grid contents on every reply rather than
                        // merging with earlier results.
                        bookGrid.setAdapter(new BookAdapter(getBaseContext(), books));
                    }
                } else {
                    ToastUtil.show("获取书本信息出错！");
                }
            }
        }
    };


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isReady() reports false, nothing below runs; the views read here are only used after
        // it succeeds.
        if (!isReady()) return;
        // Covers are requested at 120 dp square with 5 dp rounded corners, and the placeholder
        // icon is used both while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5)).setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(IconRes.placeholderIcon).setFailureDrawableId(IconRes.placeholderIcon)
                .build();
        String gradetype = getIntent().getStringExtra("gradetype");
        titleView.setText(gradetype);

        // handler runs on the main looper, so the reply can only be handled after onCreate
        // returns. By then the column count and imageHeight below are already set for getView.
        AsyncHttpPost.getInstance(handler).book_list(gradetype);
        int columns = 2;
        // Wide screens get three columns with two text lines per name; other screens get two
        // columns with three lines.
        if (ActivityUtil.isWideScreen(this)) {
            textLines = 2;
            columns = 3;
        } else {
            textLines = 3;
        }
        int margin_h = 30;
        int boundary_h = 20;

        int screenWidth = MyApplication.getInstance().screenWidth;

        // The grid's side margin is removed from the screen width, the rest is split evenly per
        // column, and a per-cell gap is taken off. The result is scaled by 1.414. For example,
        // 1080 px at density 3 with two columns gives (1080 − 90) / 2 = 495 by integer division,
        // then 495 − 60 = 435, then 435 × 1.414 ≈ 615 px.
        imageHeight = (int) (((screenWidth - DensityUtil.dip2px(margin_h)) / columns - DensityUtil.dip2px(boundary_h)) * 1.414);
        bookGrid.setNumColumns(columns);

    }

    @Override
    public void initViews() {
        super.initViews();
        binding = DetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bookGrid = binding.gridView;
        titleView = binding.titleBar.titleText;
        backButton = binding.titleBar.backLayout;
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        ActivityNavigator.setStatusBar(this,
                binding.titleBar.topBar);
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

    public static class ViewHolder {
        public TextView nameView;
        public TextView detailView;
        public ImageView coverView;

        public ViewHolder(TextView nameView, TextView detailView,
                          ImageView coverView) {
            super();
            this.nameView = nameView;
            this.detailView = detailView;
            this.coverView = coverView;
        }


    }

    public class BookAdapter extends BaseListAdapter {
        public BookAdapter(Context context, ArrayList items) {
            super(context, items);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewgroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(
                        LayoutRes.bookItem, viewgroup, false);

                ImageView cover = (ImageView) view.findViewById(ResId.coverImage);
                TextView name = (TextView) view.findViewById(ResId.nameText);
                TextView detail = (TextView) view.findViewById(ResId.detailText);

                viewHolder = new ViewHolder(name, detail, cover);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The height is applied on every bind because recycled cells may come from a layout
            // measured before imageHeight was set.
            android.view.ViewGroup.LayoutParams layoutParams = viewHolder.coverView.getLayoutParams();
            layoutParams.height = imageHeight;
            viewHolder.coverView.setLayoutParams(layoutParams);

            // Setting both min and max lines fixes every name to the same height, so cells in a
            // row line up.
            viewHolder.nameView.setMaxLines(textLines);
            viewHolder.nameView.setMinLines(textLines);
            final Book book = (Book) items.get(i);

            // A cover already cached locally is loaded from the file named after the current book
            // id and the photo name. Otherwise the remote URL, with the photo name appended as a
            // filename parameter, goes through the proxy cache server.
            String fullname = MyApplication.cacheDir + appConfig.bookId + "_"
                    + book.getPhoto();
            File coverFile = new File(fullname);
            if (!coverFile.exists()) {

                fullname = MyApplication.getProxyCacheServer().getProxyUrl(book.photourl + "&filename="
                        + book.getPhoto());
            }

            x.image().bind(viewHolder.coverView, fullname, imageOptions, null);

            if (!TextUtils.isEmpty(book.getListname())) {

                // An empty name is set explicitly so a recycled cell does not keep the previous
                // book's text.
                viewHolder.nameView.setText(book.getListname());
            } else {
                viewHolder.nameView.setText("");
            }
            // Books are matched by id rather than by object, so the highlight follows the selected
            // book by its id. With no selection, every cell uses the normal colours.
            if (selectedBook != null) {
                if (selectedBook.getId().equals(book.getId())) {

                    viewHolder.nameView.setTextColor(getResources().getColor(
                            ColorResources.selectedColor));
                    viewHolder.detailView
                            .setTextColor(getResources().getColor(
                                    ColorResources.selectedColor));
                } else {
                    viewHolder.nameView.setTextColor(getResources().getColor(
                            ColorResources.titleColor));
                    viewHolder.detailView
                            .setTextColor(getResources().getColor(
                                    ColorResources.detailColor));
                }
            } else {
                viewHolder.nameView.setTextColor(getResources().getColor(
                        ColorResources.titleColor));
                viewHolder.detailView.setTextColor(getResources().getColor(
                        ColorResources.detailColor));
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Selecting a book saves it as JSON and by id, updates appConfig's book id,
                    // and stores an empty token. It then closes every open activity before
                    // starting LoginActivity. The id came from optInt, so parseInt gets digits.
                    selectedBook = book;

                    AppPrefs.saveBookJson(BookDetailActivity.this,
                            JsonParser.toJson(book));
                    AppPrefs.saveBookId(BookDetailActivity.this, book.getId());
                    appConfig.setBookId(Integer
                            .parseInt(book.getId()));
                    AppPrefs.saveToken(BookDetailActivity.this, "");
                    MyApplication.getInstance().finishAllActivities();

                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));

                }
            });

            return view;
        }

    }

}
