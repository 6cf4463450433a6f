/*
 * Shows the words of one book unit in four tabs (all, zero-trophy, single-trophy and
 * double-trophy) and lets the user check a subset to study. onCreate sends a words request. On
 * success with a non-empty list, its handler sends an exercises request, and that second handler
 * attaches each word's exercise records and calls classifyWords, which sorts the words by their
 * three task scores and fills the list. Tab taps are ignored until classifyWords has run, and
 * select taps are ignored until the word list arrives. showTab, the select button and the confirm
 * button rebuild displayWords or selectedWords and swap in a new WordAdapter, which reads
 * selectMode as it draws rows. The study buttons and row taps hand their list on by writing it as
 * JSON into AppConfig.wordsJson before starting the next activity.
 */
package com.brineria.xgnyydc.word;

import databinding.WordListBinding;
import databinding.ContentBinding;

import adapter.BaseListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.view.ListViewForScrollView;

import java.util.ArrayList;

import json.JsonParser;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import config.AppConfig;
import res.ColorResources;
import res.IconRes;
import res.LayoutRes;
import res.ResId;

import ui.ActivityNavigator;

import toast.ToastUtil;

/**
 * 功能描述：单词列表
 */

public class WordList2Activity extends BaseActivity {
    /**
     * Assigned in initView; initStatusBar reads binding.header, so the layout must be inflated
     * before the status bar is set up.
     */
    public WordListBinding binding; //布局绑定变量
    /**
     * 布局变量
     */
    public RelativeLayout popupLayout; //遮罩弹出层
    public TextView popupOpenText;//遮罩弹出打开按钮
    public TextView closePopupText;//关闭弹出遮罩
    public LinearLayout contentLayout; //主要内容
    public LinearLayout backView;  //返回按钮
    public TextView selectButton; //选词
    /**
     * Shown only while select mode is on; each path that leaves select mode (cancel, confirm,
     * showTab) hides it again.
     */
    public RelativeLayout selectBar; //选词条
    public RelativeLayout listContainer;  //列表视图
    public TextView confirmText;   //确定选词
    //有关切换页签的几个按钮
    public TextView allTab;
    public TextView zeroTab;
    public TextView singleTab;
    public TextView doubleTab;
    //几个功能按钮
    public Button orderPlayButton; //顺序播放
    public Button wordButton;  //单词页
    public Button lrButton;    //单词LR页
    //显示页签对应的列表
    public ListViewForScrollView wordListView;
    //适配器
    public WordAdapter wordAdapter;
    //抬头文字
    public TextView titleView;

    //以下列表变量第一个用于存储全部单词，后面三个分别对应按奖杯等级分类的单词，而最后一个显示的是根据页签选定的对应显示的单词
    public ArrayList<Word> allWords;
    /**
     * These three group lists stay null until classifyWords runs, and showTab tests
     * zeroRewardWords for null to ignore taps made before that.
     */
    public ArrayList<Word> zeroRewardWords;
    public ArrayList<Word> singleRewardWords;
    public ArrayList<Word> doubleRewardWords;
    /**
     * Always rebuilt as a new copy of the active tab's list, so replacing it never alters allWords
     * or the group lists.
     */
    public ArrayList<Word> displayWords;
    //以下是选定的单词列表
    public ArrayList<Word> selectedWords;
    //表示是否是选词模式
    public Boolean selectMode = false;
    //表示所做习题单词记录
    public ArrayList<Word.Exercise> exerciseList;

    //接收选词
    public ArrayList<Word> pickedWords;

    //切换页签所用的标志
    public int tabIndex = 0;

    /**
     * Read from the starting Intent and sent with both the words request and the exercises
     * request, so the records and the words refer to the same book and unit.
     */
    public String bookId;
    public String unitId;
    public String unitName;

    /****************公有方法使用变量***********/
    public ImageOptions imageOptions;//图片选项

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the base class reports it is not ready, nothing below runs: no image options, no
        // title and no words request, so the lists stay as initialised.
        if (!isReady()) {
            return;
        }
        //定义图片选项
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(IconRes.placeholder)
                .setFailureDrawableId(IconRes.placeholder)
                .build();
        // Fixed title, replaced below by unit_name when that extra is present and non-empty.
        titleView.setText("单词趣背");
        //显示内容
        contentLayout.setVisibility(View.VISIBLE);
        selectButton.setText("选词");
        // Both lists start empty rather than null, so the study buttons' size() checks work even
        // if they are tapped before any words arrive; they then serialize an empty list.
        displayWords = new ArrayList<Word>();
        selectedWords = new ArrayList<Word>();
        Intent intent = this.getIntent();
        bookId = intent.getStringExtra("book_id");
        unitId = intent.getStringExtra("unit_id");
        unitName = intent.getStringExtra("unit_name");
        if (unitName != null && !unitName.equals("")) {
            titleView.setText(unitName);
        }

        //调用接口获取单词列表，然后再调用习题接口
        AsyncHttpPost.getInstance(wordsHandler).words(AppPrefs.getUserId(this), bookId, unitId);
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * 设置事件绑定
     */
    @Override
    public void initListener() {
        super.initListener();
        //顺序播放按钮
        orderPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word list is handed over through the shared AppConfig.wordsJson field, not
                // the Intent. It is the checked or confirmed words when selectedWords holds any,
                // and otherwise the current tab's list.
                Intent intent = new Intent(WordList2Activity.this, WordOrderPlayActivity.class);
                if (selectedWords.size() > 0) {
                    AppConfig.wordsJson = JsonParser.toJson(selectedWords);
                } else {
                    AppConfig.wordsJson = JsonParser.toJson(displayWords);
                }
                startActivity(intent);
            }
        });
        //单词页按钮
        wordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WordList2Activity.this, WordActivity2.class);
                Bundle bundle = new Bundle();
                if (selectedWords.size() > 0) {
                    AppConfig.wordsJson = JsonParser.toJson(selectedWords);
                } else {
                    AppConfig.wordsJson = JsonParser.toJson(displayWords);
                }
                // _position 0 opens the first word of the serialized list, whereas a row tap
                // passes that row's index.
                bundle.putInt("_position", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //单词LR页按钮
        lrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WordList2Activity.this, WordLRActivity.class);
                //设置当前应复习的单词列表
                if (selectedWords.size() > 0) {
                    AppConfig.wordsJson = JsonParser.toJson(selectedWords);
                } else {
                    AppConfig.wordsJson = JsonParser.toJson(displayWords);
                }
                //设置所做记录数量
                if (exerciseList != null && exerciseList.size() > 0) {
                    // The number of all exercise records fetched for the unit, stored as text. It
                    // is an empty string when none came back or when the request has not answered
                    // yet.
                    AppConfig.exerciseCount = exerciseList.size() + "";
                } else {
                    AppConfig.exerciseCount = "";
                }
                startActivity(intent);
            }
        });
        //单词列表切换按钮
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler calls showTab with its index and then highlights only its own
                // tab, so exactly one of the four is marked selected at a time.
                showTab(0);
                allTab.setBackgroundResource(ColorResources.tabSelected);
                zeroTab.setBackgroundResource(ColorResources.tabNormal);
                singleTab.setBackgroundResource(ColorResources.tabNormal);
                doubleTab.setBackgroundResource(ColorResources.tabNormal);
            }
        });
        zeroTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
                allTab.setBackgroundResource(ColorResources.tabNormal);
                zeroTab.setBackgroundResource(ColorResources.tabSelected);
                singleTab.setBackgroundResource(ColorResources.tabNormal);
                doubleTab.setBackgroundResource(ColorResources.tabNormal);
            }
        });
        singleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(2);
                allTab.setBackgroundResource(ColorResources.tabNormal);
                zeroTab.setBackgroundResource(ColorResources.tabNormal);
                singleTab.setBackgroundResource(ColorResources.tabSelected);
                doubleTab.setBackgroundResource(ColorResources.tabNormal);
            }
        });
        doubleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(3);
                allTab.setBackgroundResource(ColorResources.tabNormal);
                zeroTab.setBackgroundResource(ColorResources.tabNormal);
                singleTab.setBackgroundResource(ColorResources.tabNormal);
                doubleTab.setBackgroundResource(ColorResources.tabSelected);
            }
        });

        //打开遮罩彈层
        popupOpenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.setVisibility(View.VISIBLE);
            }
        });
        //关闭遮罩弹层
        closePopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.setVisibility(View.GONE);
            }
        });
        //选词事件
        //选词按钮(选词或取消)
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the words have arrived do nothing.
                if (allWords == null) return;

                //首先清除全部单词的选中状态
                if (allWords != null) {
                    // The early return above already guarantees allWords is non-null. Every word's
                    // flag is set to null, which getView and the confirm handler both treat as
                    // unchecked.
                    for (int i = 0; i < allWords.size(); i++) {
                        allWords.get(i).setIf_selelct(null);
                    }
                }

                // Entering select mode makes selectedWords a copy of the active tab's list.
                // Tapping a study button during select mode therefore sends that whole tab, not
                // just the checked rows.
                if (!selectMode) {
                    selectButton.setText("取消");
                    selectMode = true;
                    selectBar.setVisibility(View.VISIBLE);
                    //当前选词应该是根据选定的页签进行选择的
                    if (tabIndex == 0) {
                        // tabIndex moves off 0 only through showTab, which does nothing before
                        // classifyWords. The group lists are therefore non-null whenever these
                        // branches copy them.
                        selectedWords = new ArrayList<>(allWords);
                    } else if (tabIndex == 1) {
                        selectedWords = new ArrayList<Word>(zeroRewardWords);
                    } else if (tabIndex == 2) {
                        selectedWords = new ArrayList<Word>(singleRewardWords);
                    } else if (tabIndex == 3) {
                        selectedWords = new ArrayList<Word>(doubleRewardWords);
                    }
                    // selectMode is already true at this point, so the new adapter draws check
                    // icons. Row taps then toggle flags on the same Word objects that allWords
                    // holds.
                    wordAdapter = new WordAdapter(getBaseContext(), selectedWords);
                    //装载配器
                    wordListView.setAdapter(wordAdapter);
                } else {
                    //取消选词
                    if (selectedWords != null && selectedWords.size() > 0) {
                        // Clearing the selection makes the study buttons fall back to
                        // displayWords, which is rebuilt below for the active tab.
                        selectedWords.clear();
                    }
                    selectButton.setText("选词");
                    selectMode = false;
                    selectBar.setVisibility(View.GONE);
                    if (tabIndex == 0) {
                        displayWords = new ArrayList<Word>(allWords);
                    } else if (tabIndex == 1) {
                        displayWords = new ArrayList<Word>(zeroRewardWords);
                    } else if (tabIndex == 2) {
                        displayWords = new ArrayList<Word>(singleRewardWords);
                    } else if (tabIndex == 3) {
                        displayWords = new ArrayList<Word>(doubleRewardWords);
                    }
                    wordAdapter = new WordAdapter(getBaseContext(), displayWords);
                    //装载配器
                    wordListView.setAdapter(wordAdapter);
                }

            }
        });

        //选词确定按钮事件
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空已选的单词
                if (pickedWords != null && pickedWords.size() > 0) {
                    // Old picks are dropped first. This also empties selectedWords whenever both
                    // names still point at one list from an earlier confirm.
                    pickedWords.clear();
                }
                for (int i = 0; i < selectedWords.size(); i++) {
                    // A null flag counts as unchecked. Example: a tab list A, B, C with only B
                    // tapped gives pickedWords = [B].
                    if (selectedWords.get(i).getIf_selelct() != null && selectedWords.get(i).getIf_selelct()) {
                        if (pickedWords == null) {
                            pickedWords = new ArrayList<Word>();
                            pickedWords.add(selectedWords.get(i));
                        } else {
                            pickedWords.add(selectedWords.get(i));
                        }
                    }
                }
                if (pickedWords != null && pickedWords.size() > 0) {
                    // From here on, selectedWords and pickedWords are the same list object, so the
                    // clear() at the top of this handler or in showTab empties both. Until then,
                    // the study buttons act only on the picks.
                    selectedWords = pickedWords;
                    wordAdapter = new WordAdapter(getBaseContext(), pickedWords);
                    //装载配器
                    wordListView.setAdapter(wordAdapter);
                } else {
                    // With nothing checked, the list reverts to the full tab. selectedWords is
                    // left untouched here, so the study buttons keep using whatever list it held.
                    if (tabIndex == 0) {
                        displayWords = new ArrayList<Word>(allWords);
                    } else if (tabIndex == 1) {
                        displayWords = new ArrayList<Word>(zeroRewardWords);
                    } else if (tabIndex == 2) {
                        displayWords = new ArrayList<Word>(singleRewardWords);
                    } else if (tabIndex == 3) {
                        displayWords = new ArrayList<Word>(doubleRewardWords);
                    }
                    wordAdapter = new WordAdapter(getBaseContext(), displayWords);
                    //装载配器
                    wordListView.setAdapter(wordAdapter);
                }

                // Confirming always ends select mode, whether or not anything was picked.
                selectBar.setVisibility(View.GONE);
                selectButton.setText("选词");
                selectMode = false;

            }
        });

        //返回按钮
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Needs binding from initView, since the header's top bar is passed to ActivityNavigator.
        ActivityNavigator.setStatusBar(this, binding.header.topBar);
    }

    @Override
    public void initView() {
        super.initView();
        // Inflates the view binding and copies its views into the public fields. onCreate later
        // uses titleView and contentLayout, so they must be assigned before it reaches them.
        binding = WordListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        popupLayout = binding.popupLayout;
        popupOpenText = binding.popupOpenText;
        closePopupText = binding.closePopupText;
        // The top bar's title, back and select views come from the nested header binding, not from
        // the root binding.
        ContentBinding header = binding.header;
        contentLayout = header.contentLayout;
        backView = header.backView;
        selectButton = header.selectButton;
        selectBar = binding.selectBar;
        listContainer = binding.listContainer;
        confirmText = binding.confirmText;
        allTab = binding.allTab;
        zeroTab = binding.zeroTab;
        singleTab = binding.singleTab;
        doubleTab = binding.doubleTab;
        orderPlayButton = binding.orderPlayButton;
        wordButton = binding.wordButton;
        lrButton = binding.lrButton;
        wordListView = binding.wordListView;
        titleView = header.titleView;
    }

    /****************公类方法段**************/
    public final void showTab(int index) {
        // Switching tabs always leaves select mode and drops any selection, so the buttons then
        // act on the new tab's words. Taps before classifyWords has sorted the words do nothing.
        if (zeroRewardWords == null) return;
        // Index mapping: 0 is all, 1 zero-trophy, 2 single-trophy, 3 double-trophy. Any other
        // value still records the index but leaves displayWords as it was.
        tabIndex = index;
        //首先重置当前的选择状态
        for (int i = 0; i < allWords.size(); i++) {
            allWords.get(i).setIf_selelct(null);
        }
        if (selectedWords.size() > 0) {
            selectedWords.clear();
        }
        selectBar.setVisibility(View.GONE);
        selectMode = false;
        selectButton.setText("选词");
        // The select button is hidden first and shown again below only when the chosen tab has
        // words.
        selectButton.setVisibility(View.GONE);
        if (tabIndex == 0) {
            displayWords = new ArrayList<Word>(allWords);
        } else if (tabIndex == 1) {
            displayWords = new ArrayList<Word>(zeroRewardWords);
        } else if (tabIndex == 2) {
            displayWords = new ArrayList<Word>(singleRewardWords);
        } else if (tabIndex == 3) {
            displayWords = new ArrayList<Word>(doubleRewardWords);
        }
        //根据列表记录情况显示选词或者不显示选词
        if (displayWords == null || displayWords.size() == 0) {
            //不显示选词按钮
            selectButton.setVisibility(View.GONE);
            // An empty tab hides the list container and the select button. The adapter is still
            // replaced, so rows from the previous tab do not linger.
            listContainer.setVisibility(View.GONE);
            wordAdapter = new WordAdapter(getBaseContext(), displayWords);
            wordListView.setAdapter(wordAdapter);
            return;
        } else {
            listContainer.setVisibility(View.VISIBLE);
            //显示选词按钮
            selectButton.setVisibility(View.VISIBLE);
        }
        wordAdapter = new WordAdapter(getBaseContext(), displayWords);
        wordListView.setAdapter(wordAdapter);
    }

    /**
     * Called from exercisesHandler with allWords. The three groups are rebuilt from scratch, so a
     * repeated call does not duplicate entries.
     */
    public final void classifyWords(ArrayList<Word> words) {
        zeroRewardWords = new ArrayList<Word>();
        singleRewardWords = new ArrayList<Word>();
        doubleRewardWords = new ArrayList<Word>();

        for (int i = 0; i < words.size(); i++) {
            // Each word starts as done and finished. The task checks below can only lower these
            // flags.
            words.get(i).setIf_do(true);
            words.get(i).setIf_finish(true);
            if (words.get(i).getZh() != null) {
                // Strips markup from the Chinese gloss for display. Example:
                // "n.#apple<br><i>fruit</i>" becomes "n.apple  fruit", with two spaces where the
                // break was.
                words.get(i).setZh(words.get(i).getZh().replaceAll("#", "").replaceAll("<br>", "  ").replaceAll("<i>", "").replaceAll("</i>", ""));
            }

            //判断是否做完该单词
            if (words.get(i).getTask1() == null || words.get(i).getTask2() == null || words.get(i).getTask3() == null ||
                    words.get(i).getTask1().equals("0") || words.get(i).getTask2().equals("0") || words.get(i).getTask3().equals("0")) {
                // A missing task or one equal to "0" marks the word as neither done nor finished.
                // Example: tasks 3, 0, 3 send the word to the zero-trophy group.
                words.get(i).setIf_do(false);
                words.get(i).setIf_finish(false);
            } else if (Integer.parseInt(words.get(i).getTask1()) == 3 && Integer.parseInt(words.get(i).getTask2()) == 3 && Integer.parseInt(words.get(i).getTask3()) == 3) {
                // All three tasks equal to 3 means finished, so 3, 3, 3 goes to double trophies.
                // Other numbers, such as 3, 1, 2, leave the word done but unfinished, so it goes
                // to single trophies. A task that is not a number makes parseInt throw
                // NumberFormatException.
                words.get(i).setIf_finish(true);
            } else {
                words.get(i).setIf_finish(false);
            }

            //分类
            if (words.get(i).getIf_do() && words.get(i).getIf_finish()) {
                // The fourth combination, finished but not done, never arises here: only the first
                // branch clears if_do, and it clears if_finish as well.
                doubleRewardWords.add(words.get(i));
            } else if (words.get(i).getIf_do() && !(words.get(i).getIf_finish())) {
                singleRewardWords.add(words.get(i));
            } else {
                zeroRewardWords.add(words.get(i));
            }

            // The tab labels, the adapter and the tab highlights are reset on every pass of this
            // loop. After the last word they show the final counts and the full list with the all
            // tab highlighted; tabIndex itself is not changed here.
            allTab.setText("全部" + words.size());
            zeroTab.setText("零奖杯" + zeroRewardWords.size());
            singleTab.setText("单奖杯" + singleRewardWords.size());
            doubleTab.setText("双奖杯" + doubleRewardWords.size());
            //默认是：视图显示页签定位是全部
            displayWords = new ArrayList<Word>(words);
            // The adapter is given allWords itself, while displayWords is a separate copy that the
            // study buttons serialize.
            wordAdapter = new WordAdapter(getBaseContext(), words);
            wordListView.setAdapter(wordAdapter);

            allTab.setBackgroundResource(ColorResources.tabSelected);
            zeroTab.setBackgroundResource(ColorResources.tabNormal);
            singleTab.setBackgroundResource(ColorResources.tabNormal);
            doubleTab.setBackgroundResource(ColorResources.tabNormal);
        }
    }

    /*****
     * 私类辅助类
     *********/
    //用作持有单词视图
    public class WordViewHolder {
        public ImageView coverImage;
        public TextView enText;
        public TextView ipaText;
        public TextView zhText;
        public ImageView doIcon;
        public ImageView finishIcon;
        public ImageView checkIcon;
        public ImageView collectIcon;
        public String wordId;

        public WordViewHolder(ImageView coverImage, TextView enText, TextView ipaText, TextView zhText,
                              ImageView doIcon, ImageView finishIcon, ImageView checkIcon, ImageView collectIcon) {
            this.coverImage = coverImage;
            this.enText = enText;
            this.ipaText = ipaText;
            this.zhText = zhText;
            this.doIcon = doIcon;
            this.finishIcon = finishIcon;
            this.checkIcon = checkIcon;
            this.collectIcon = collectIcon;
        }

        public void setWordId(String wordId) {
            this.wordId = wordId;
        }
    }

    public class WordAdapter extends BaseListAdapter {

        /**
         * The list passed here becomes the adapter's items. A row tap serializes that same list,
         * so the opened screen receives the words in the order they are shown.
         */
        public WordAdapter(Context context, ArrayList<Word> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, because rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            WordViewHolder viewHolder;
            // A new row looks up its eight child views once and stores them in a WordViewHolder
            // tag. A recycled row fetches that holder instead of searching the layout again.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.wordListItem, null);
                ImageView coverImage = (ImageView) convertView.findViewById(ResId.coverImage);
                TextView enText = (TextView) convertView.findViewById(ResId.enText);
                TextView ipaText = (TextView) convertView.findViewById(ResId.ipaText);
                TextView zhText = (TextView) convertView.findViewById(ResId.zhText);
                ImageView doIcon = (ImageView) convertView.findViewById(ResId.doIcon);
                ImageView finishIcon = (ImageView) convertView.findViewById(ResId.finishIcon);
                ImageView checkIcon = (ImageView) convertView.findViewById(ResId.checkIcon);
                ImageView collectIcon = (ImageView) convertView.findViewById(ResId.collectIcon);
                viewHolder = new WordViewHolder(coverImage, enText, ipaText, zhText, doIcon, finishIcon, checkIcon, collectIcon);
                convertView.setTag(viewHolder);
            } else {
                //获得视图持有者，复用视图
                viewHolder = (WordViewHolder) convertView.getTag();
            }

            //填充视图数据
            final Word word = (Word) items.get(position);
            viewHolder.setWordId(word.getWord_id());
            viewHolder.enText.setText(word.getEn());
            viewHolder.ipaText.setText(word.getIpa());
            viewHolder.zhText.setText(word.getZh());
            // The cover image is loaded only when a photo name is present. The URL is a fixed
            // prefix plus that name, loaded through xUtils with the shared rounded-corner options,
            // which show the placeholder while loading and on failure.
            if (word.getPhoto() != null && !word.getPhoto().equals("")) {
                word.getQn();
                x.image().bind(viewHolder.coverImage, "http://img.example/upload/word/img/" + word.getPhoto(), imageOptions, null);
            }
            //填充做题以及完成信息
            if (!word.getIf_do() && !(word.getIf_finish())) {
                viewHolder.doIcon.setImageResource(IconRes.iconUndone);
                viewHolder.finishIcon.setImageResource(IconRes.iconUndone);
            } else if (word.getIf_do() && !(word.getIf_finish())) {
                viewHolder.doIcon.setImageResource(IconRes.iconDone);
                viewHolder.finishIcon.setImageResource(IconRes.iconUndone);
            } else if (word.getIf_do() && word.getIf_finish()) {
                viewHolder.doIcon.setImageResource(IconRes.iconDone);
                viewHolder.finishIcon.setImageResource(IconRes.iconFinished);
            }
            //是否选词
            if (WordList2Activity.this.selectMode != null && WordList2Activity.this.selectMode == true) {
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                if (word.getIf_selelct() != null && word.getIf_selelct()) {
                    viewHolder.checkIcon.setImageResource(IconRes.iconChecked);
                } else {
                    viewHolder.checkIcon.setImageResource(IconRes.iconUnchecked);
                }
            } else {
                viewHolder.checkIcon.setVisibility(View.GONE);
            }
            //是关注
            if (word.getIs_favorite() != null && word.getIs_favorite().equals("1")) {
                viewHolder.collectIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.collectIcon.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //首先判断是否是选词模式
                    if (WordList2Activity.this.selectMode) {
                        if (word.getIf_selelct() != null && word.getIf_selelct()) {
                            word.setIf_selelct(false);
                        } else {
                            word.setIf_selelct(true);
                        }
                        // Redraws the rows so the check icon reflects the flag that was just
                        // toggled.
                        WordAdapter.this.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(WordList2Activity.this, WordActivity2.class);
                        Bundle bundle = new Bundle();
                        // The adapter's whole list is written to AppConfig.wordsJson, and the
                        // tapped row's position is sent so the next screen starts at that word.
                        AppConfig.wordsJson = JsonParser.toJson(items);
                        bundle.putInt("_position", position);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * 异步处理
     */
    //获取单词
    public Handler wordsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            // what 3 carries the word list, and -3 means no words came back. On -3, or on any
            // other code, allWords stays null and the select button ignores taps.
            switch (msg.what) {
                case -3:
                    ToastUtil.show("未获取到单词！");
                    break;
                case 3:
                    allWords = (ArrayList<Word>) msg.obj;
                    //获取练习列表
                    if (allWords.size() > 0) {
                        // Exercises are requested only for a non-empty list. An empty unit
                        // therefore never reaches classifyWords, and the tabs stay inert.
                        AsyncHttpPost.getInstance(exercisesHandler).exercises(AppPrefs.getUserId(WordList2Activity.this), bookId, unitId);
                    }
                    break;
            }
        }
    };

    //获取习题
    public Handler exercisesHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }

            // what 5 carries the exercise records. Any other code leaves the words unclassified
            // and the tab labels unset.
            switch (msg.what) {

                case 5:
                    exerciseList = (ArrayList<Word.Exercise>) msg.obj;
                    //根据每个exercise对单词进行填充
                    if (exerciseList != null && exerciseList.size() > 0) {
                        // Each word receives its own list of the records whose word id equals its
                        // id, found by a nested scan. For example, 40 words and 200 records take
                        // 8,000 comparisons.
                        for (int i = 0; i < allWords.size(); i++) {
                            ArrayList<Word.Exercise> perWordExercises = new ArrayList<Word.Exercise>();
                            for (int j = 0; j < exerciseList.size(); j++) {
                                if (exerciseList.get(j).getWordId().equals(allWords.get(i).getWord_id())) {
                                    perWordExercises.add(exerciseList.get(j));
                                }
                            }
                            allWords.get(i).setExercises(perWordExercises);
                        }
                        classifyWords(allWords);
                    } else {
                        // Without records, no word's exercises are set here. Classification still
                        // runs, because it depends only on the task fields.
                        classifyWords(allWords);
                    }
                    break;
            }
        }
    };
}
