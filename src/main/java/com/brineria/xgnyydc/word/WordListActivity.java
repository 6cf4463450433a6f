/*
 * Lists the words of one unit and sorts them into an all tab and three bucket lists by each word's
 * three task values. onCreate asks AsyncHttpPost for the words, and the reply lands in
 * wordsHandler. That handler either parses positional JSON rows into Word objects with their
 * exercises, or takes a ready list and fetches exercises through exercisesHandler; both paths end
 * in classifyWords, which fills the buckets, tab labels and adapter. Tabs, a select mode and a
 * confirm step decide which list the launch buttons and row taps hand on. Lists travel to the next
 * screen as JSON in the shared AppConfig.wordsJson rather than in the intent, and onResume reads
 * that string back to rebuild the list.
 */
package com.brineria.xgnyydc.word;

import databinding.ActivityWordListBinding;
import databinding.ContentBinding;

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

import org.json.JSONArray;

import adapter.BaseListAdapter;
import config.AppConfig;
import res.ColorResources;
import res.IconRes;
import res.LayoutRes;
import res.ResId;
import json.JsonParser;
import ui.ActivityNavigator;
import toast.ToastUtil;

/**
 * Keeps the screen's state in public fields. allWords is the full unit, the three bonus lists are
 * classifyWords' buckets, and currentList is what the active tab shows. checkedList is the
 * select-mode working set, which takes priority over currentList whenever a launch button is
 * pressed.
 */
public class WordListActivity extends BaseActivity {
    public ActivityWordListBinding binding;
    public TextView title;
    public LinearLayout tipLayout;
    public LinearLayout backLayout;
    public Button orderPlayButton;
    public Button learnButton;
    public Button lrButton;
    public TextView tabAll;
    public TextView tabZero;
    public TextView tabSingle;
    public TextView tabDouble;
    public RelativeLayout tipOverlay;
    public TextView filterButton;
    public TextView closeButton;
    public TextView selectButton;
    public RelativeLayout selectBar;
    public RelativeLayout listContainer;
    public TextView confirmSelectButton;
    public ListViewForScrollView listView;
    /**
     * Null until the first reply arrives, which is why the select button checks it before use.
     */
    public ArrayList allWords;
    /**
     * Copy of the active tab's bucket, or of allWords for tab 0. It is created empty in onCreate,
     * so a launch button pressed before loading serializes an empty list.
     */
    public ArrayList currentList;
    public ArrayList doubleBonusList;
    public ArrayList singleBonusList;
    public ArrayList zeroBonusList;
    /**
     * WordAdapter reads this while binding each row and again when a row is tapped, to choose
     * between toggling the pick and opening the word.
     */
    public boolean selectMode = false;
    /**
     * When non-empty it wins over currentList for all three launch buttons. It holds the same Word
     * objects as allWords, so flags set through the adapter are seen through either list.
     */
    public ArrayList checkedList;
    /**
     * Created on the first confirm and reused after that: each confirm clears and refills it, and
     * after a successful confirm checkedList refers to this very object.
     */
    public ArrayList selectedList;
    /**
     * 0 is all words, 1 zeroBonusList, 2 singleBonusList and 3 doubleBonusList; classifyWords
     * resets it to 0.
     */
    public int currentTab = 0;
    public String bookId;
    public String unitId;
    /**
     * Counts exercises, not words. On the JSON path it is the sum over all words; on the exercises
     * path it is the size of the fetched list. It is forwarded as text to WordLRActivity.
     */
    public int wordCount;
    public WordAdapter adapter;

    /**
     * Runs on the main looper, so it can touch views and fields directly. Code 3 carries a ready
     * Word list, code 131 a JSONArray of positional rows, and any other code only shows a toast.
     */
    public Handler wordsHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg == null) return;
                switch (msg.what) {
                    case 3: {
                        allWords = (ArrayList) msg.obj;
                        // An empty list skips both the exercise request and classifyWords, so the
                        // tab labels and the list keep their old state.
                        if (allWords.size() > 0)
                        {
                            // exercisesHandler attaches the exercises and then classifies; the
                            // return ends this message here.
                            AsyncHttpPost.getInstance(exercisesHandler).exercises(AppPrefs.getUserId(WordListActivity.this), bookId, unitId);
                            return ;
                        }}
                        break;
                    case 131:{
                        JSONArray jArr = (JSONArray)msg.obj;

                        // A null array does nothing: allWords and wordCount keep their previous
                        // values and no toast is shown.
                        if (jArr != null) {
                            // Reset because the inner loop adds one per exercise. For example,
                            // three words with 4, 4 and 2 exercises end with wordCount 10.
                            wordCount = 0;
                            allWords = new ArrayList();
                            for (int i = 0; i < jArr.length(); i++) {
                                Word word = new Word();
                                // Each row is a positional array. opt* returns the given default
                                // when an index is missing or cannot be converted, so short rows
                                // still yield a Word with empty strings and zeros.
                                JSONArray objs = jArr.optJSONArray(i);
                                int word_id = objs.optInt(0, 0);
                                String en = objs.optString(1, "");
                                String zh = objs.optString(2, "");
                                String ipa = objs.optString(3, "");
                                String audio = objs.optString(4, "");
                                String audio0url = objs.optString(5, "");
                                String audio1 = objs.optString(6, "");
                                String audio1url = objs.optString(7, "");
                                String video = objs.optString(8, "");
                                String videourl = objs.optString(9, "");
                                String photo = objs.optString(10, "");
                                String photourl = objs.optString(11, "");
                                String ver = objs.optString(12, "");
                                String videobrushurl = objs.optString(13, "");
                                String antonym = objs.optString(14, "");
                                String synonym = objs.optString(15, "");
                                String similarid = objs.optString(16, "");
                                String collocation = objs.optString(17, "");
                                String additional = objs.optString(18, "");
                                String additional_audio = objs.optString(19, "");
                                String example_audiourl = objs.optString(20, "");
                                String spelling = objs.optString(21, "");
                                String textbook = objs.optString(22, "");
                                String textbook_audio = objs.optString(23, "");
                                String textbook_audiourl = objs.optString(24, "");
                                String forms = objs.optString(25, "");
                                String notes = objs.optString(26, "");
                                String difference = objs.optString(27, "");
                                String wordgroup = objs.optString(28, "");
                                int similarid2 = objs.optInt(29, 0);
                                int wordgroupid = objs.optInt(30, 0);
                                int isfavorite = objs.optInt(31, 0);
                                int isFavor = isfavorite;
                                // Any positive value becomes 1 because the adapter shows the
                                // favourite icon only for the string "1". For example, 4 is stored
                                // as "1", while 0 stays "0".
                                if (isfavorite > 0) isFavor = 1;
                                // The three task values sit at indexes 33, 35 and 41, not in task
                                // order; classifyWords later reads them back as strings.
                                int task2 = objs.optInt(33, -0);
                                int task3 = objs.optInt(35, -0);
                                int task1 = objs.optInt(41, -0);

                                int itaskCount = objs.optInt(32, 0);
                                int itask1complete = objs.optInt(34, 0);
                                int itask2complete = objs.optInt(36, 0);
                                int itask3complete = objs.optInt(37, 0);
                                int task1try = objs.optInt(38, 0);
                                int task2try = objs.optInt(39, 0);
                                int task3try = objs.optInt(40, 0);
                                String started = objs.optString(43, "");

                                // Index 42 holds this word's exercises as nested positional rows
                                // with the same opt* defaults.
                                JSONArray exercises = objs.optJSONArray(42);
                                ArrayList<Word.Exercise> wordExercises = new ArrayList<Word.Exercise>();

                                for (int exerciseIndex = 0; exerciseIndex < exercises.length(); ++exerciseIndex) {
                                    JSONArray exerciseRow = exercises.optJSONArray(exerciseIndex);

                                    int eid = exerciseRow.optInt(0, 0);
                                    int etype = exerciseRow.optInt(1, 0);
                                    String eTitle = exerciseRow.optString(2, "");
                                    String eContent = exerciseRow.optString(3, "");
                                    String eDetail = exerciseRow.optString(4, "");
                                    String eTranslation = exerciseRow.optString(5, "");
                                    String eHint = exerciseRow.optString(6, "");
                                    String eExplain = exerciseRow.optString(7, "");
                                    String eExtra = exerciseRow.optString(8, "");
                                    String eAudio = exerciseRow.optString(9, "");
                                    String eImage = exerciseRow.optString(10, "");

                                    // Type 4 appends the audio name to the content after a ^, so
                                    // content "abc" with audio "x.mp3" becomes "abc^x.mp3". Type 5
                                    // turns ## markers in the detail into CRLF breaks.
                                    if (etype == 4) {
                                        eContent += "^" + eAudio;
                                    } else if (etype == 5) {
                                        eDetail = eDetail
                                                .replace("##", "\r\n");
                                    }
                                    Word.Exercise question = new Word.Exercise();
                                    question.setId(String.valueOf(eid));
                                    question.setWordId(String.valueOf(word_id));
                                    question.setType(String.valueOf(etype));
                                    question.setContent(eContent);
                                    question.setDetail(eDetail);
                                    question.setHint(eHint);
                                    question.setExplain(eExplain);
                                    // The order is the exercise's index within this word's array,
                                    // starting at 0.
                                    question.setOrder(String.valueOf(exerciseIndex));
                                    question.translation = eTranslation;
                                    question.extra = eExtra;
                                    question.audio = eAudio;
                                    question.image = eImage;
                                    question.title = eTitle;

                                    wordExercises.add(question);
                                    wordCount++;
                                }

                                // bookId and unitId come from the intent, so every word of this
                                // reply is stamped with the unit that was requested.
                                word.setBook_id(bookId);
                                word.setUnit_id(unitId);
                                word.setId(String.valueOf(word_id));
                                word.setWord_id(String.valueOf(word_id));
                                word.setEn(en);
                                word.setIpa(ipa);
                                word.setAudio(audio);
                                word.audio0url = audio0url;
                                word.setAudio1(audio1);
                                word.audio1url = audio1url;
                                word.setVideo(video);
                                word.videourl = videourl;
                                word.setPhoto(photo);
                                word.photourl = photourl;
                                word.videobrushurl = videobrushurl;
                                word.setAntonym(antonym);
                                word.setSynonym(synonym);
                                word.setCollocation(collocation);
                                word.setDifference(difference);
                                word.setSpelling(spelling);
                                word.setNote(notes);
                                word.similarid = similarid2;
                                word.wordgroupid = wordgroupid;
                                word.setWordgroup(wordgroup);
                                word.forms = forms;
                                word.notes = notes;

                                // Existing | and <br> are stripped first, so after the next step
                                // every <br> comes from an original CRLF.
                                textbook = textbook.replace("|", "").replace("<br>", "");
                                // Backslashes are removed only when the text contains "repeat".
                                if(textbook.contains("repeat")){
                                    textbook = textbook.replace("\\","");
                                }


                                // Order matters: CRLFs become <br> before ## becomes CRLF, so the
                                // new breaks are not turned into <br> again. For example,
                                // "a##b\r\nc" becomes "a\r\nb<br>c".
                                textbook = textbook.replace("\r\n", "<br>").replace("##", "\r\n");
                                word.setTextbook(textbook);
                                // The audio fields keep their | and <br>; only ## becomes a line
                                // break.
                                word.setTextbook_audio(textbook_audio.replace("##",
                                        "\r\n"));
                                word.textbook_audiourl = textbook_audiourl.replace("##",
                                        "\r\n");
                                // Same cleanup as the textbook text, without the backslash step.
                                additional = additional.replace("|", "")
                                        .replace("<br>", "");

                                additional = additional.replace("\r\n", "<br>").replace("##", "\r\n");

                                word.setAdditional(additional);
                                word.setAdditional_audio(additional_audio.replace(
                                        "##", "\r\n"));
                                word.example_audiourl = example_audiourl.replace(
                                        "##", "\r\n");
                                word.setTask1(String.valueOf(task1));
                                word.setItask1(task1);
                                word.setTask2(String.valueOf(task2));
                                word.setItask2(task2);
                                word.setTask3(String.valueOf(task3));
                                word.setItask3(task3);
                                word.setIs_favorite(String.valueOf(isFavor));
                                // Here | becomes a line break; classifyWords later strips #, <i>
                                // and </i> from this text and turns <br> into spaces.
                                word.setZh(zh.replace("|", "\r\n"));
                                word.setExercises(wordExercises);
                                // Uses the cleaned additional text: more than 5 characters gives
                                // 3, otherwise 2. For example, 6 characters gives 3 and exactly 5
                                // gives 2.
                                int exercount = 2;
                                if (additional.length() > 5)
                                    exercount = 3;
                                word.exercount = exercount;
                                allWords.add(word);


                            }

                            // An empty array skips classifyWords and leaves the list and labels as
                            // they were.
                            if (allWords.size() > 0)
                                classifyWords(allWords);

                        }
                    }
                    break;
                    // Any other message code only shows the toast; no list, label or count
                    // changes.
                    default:{
                        ToastUtil.show("未获取到单词！");
                        break;
                    }
                }
            }
    };

    /**
     * Handles only code 5; any other code is ignored without a toast.
     */
    public Handler exercisesHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg == null) return;
                if (msg.what == 5) {
                    ArrayList<Word.Exercise> exercises = (ArrayList<Word.Exercise>) msg.obj;
                    // With a null or empty list, the words keep whatever exercises they had and
                    // wordCount is unchanged. classifyWords below still runs, so the list is shown
                    // either way.
                    if (exercises != null && exercises.size() > 0) {
                        wordCount = exercises.size();
                        // Each word gets a fresh list of every exercise whose word id string
                        // equals its own, and a word with no match ends with an empty list. The
                        // scan costs words × exercises comparisons.
                        for (int i = 0; i < allWords.size(); i++) {
                            ArrayList<Word.Exercise> questions = new ArrayList<>();
                            for (int j = 0; j < wordCount; j++) {
                                if (exercises.get(j).getWordId().equals(((Word) allWords.get(i)).getWord_id())) {
                                    questions.add(exercises.get(j));
                                }
                            }
                            ((Word) allWords.get(i)).setExercises(questions);

                        }
                    }
                    classifyWords(allWords);
                }
            }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops when the base class reports it is not ready. The code below uses views that
        // initViews assigns, so they must be bound by this point.
        if (!isReady()) return;

        title.setText("单词趣背");
        tipLayout.setVisibility(View.VISIBLE);
        selectButton.setText("选词");

        // Both lists start empty so the launch buttons and showTab can call size() before any
        // words load.
        currentList = new ArrayList();
        checkedList = new ArrayList();


        Intent intent = getIntent();
        bookId = intent.getStringExtra("book_id");
        unitId = intent.getStringExtra("unit_id");
        String unitName =intent.getStringExtra("unit_name");
        if (unitName != null && !unitName.equals("")) {
            title.setText(unitName);
        }
        // Stored globally for other screens, with null turned into an empty string.
        AppConfig.unitName = unitName == null ? "" : unitName;

        // Cleared before the async request because onResume follows onCreate. Without this,
        // onResume would rebuild the list from a string left by an earlier screen; here the first
        // list comes only from the handlers.
        AppConfig.wordsJson = "";
        // Both endpoints reply through wordsHandler; which of its cases runs depends on the
        // message code the request posts.
        if (WordConfig.useWordsApi){
            AsyncHttpPost.getInstance(wordsHandler).words(AppPrefs.getUserId(this), bookId, unitId);
        } else {
            AsyncHttpPost.getInstance(wordsHandler).wordlist(unitId, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from a child screen finds the list this screen wrote before launching it,
        // unless that screen replaced it. The re-read list becomes allWords, which "全部" and
        // "选词" use.
        if (AppConfig.wordsJson.length() > 0) {
            // The parsed words are new objects. checkedList is not rebuilt here and still holds
            // the words it had before the launch.
            allWords = (ArrayList) JsonParser.parseList(AppConfig.wordsJson, Word.class);
            classifyWords(allWords);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // Tabs, overlay, select bar, buttons and list come from the root binding, while title,
        // back, select button and tip layout come from the nested content binding. initStatusBar
        // also needs this binding.
        binding=ActivityWordListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        tabAll = binding.tabAll;
        tabZero = binding.tabZero;
        tabSingle = binding.tabSingle;
        tabDouble = binding.tabDouble;
        tipOverlay = binding.tipOverlay;
        filterButton = binding.filterButton;
        closeButton = binding.closeButton;
        ContentBinding contentBinding = binding.content;
        tipLayout = contentBinding.tipLayout;
        backLayout = contentBinding.backLayout;
        selectButton = contentBinding.selectButton;
        selectBar = binding.selectBar;
        listContainer = binding.listContainer;
        confirmSelectButton = binding.confirmSelectButton;
        orderPlayButton = binding.orderPlayButton;
        learnButton = binding.learnButton;
        lrButton = binding.lrButton;
        listView = binding.listView;
        title = contentBinding.title;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // All three launch buttons hand their list over through AppConfig.wordsJson, not the
        // intent: a non-empty checkedList wins, otherwise the active tab's currentList is used.
        orderPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WordListActivity.this, WordOrderPlayActivity.class);
                if (checkedList.size() > 0) {
                    AppConfig.wordsJson = JsonParser.toJson(checkedList);
                } else {
                    AppConfig.wordsJson = JsonParser.toJson(currentList);
                }
                startActivity(intent);
            }
        });

        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WordListActivity.this, WordActivity2.class);
                Bundle bundle = new Bundle();
                if (checkedList.size() > 0) {
                    AppConfig.wordsJson = JsonParser.toJson(checkedList);
                } else {
                    AppConfig.wordsJson = JsonParser.toJson(currentList);
                }
                // Opens the learning screen at the first word of the list passed on.
                bundle.putInt("_position", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        lrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WordListActivity.this, WordLRActivity.class);
                if (checkedList.size() > 0) {
                    AppConfig.wordsJson = JsonParser.toJson(checkedList);
                } else {
                    AppConfig.wordsJson = JsonParser.toJson(currentList);
                }
                // A zero count is passed as an empty string rather than "0".
                if(wordCount > 0) {
                    AppConfig.wordCountText = "" + wordCount;
                }else{
                    AppConfig.wordCountText = "";
                }
                startActivity(intent);
            }
        });

        // Each tab first refreshes the list through showTab and then highlights itself, setting
        // the other three back to the normal background.
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
                tabAll.setBackgroundResource(ColorResources.colorSelected);
                tabZero.setBackgroundResource(ColorResources.colorNormal);
                tabSingle.setBackgroundResource(ColorResources.colorNormal);
                tabDouble.setBackgroundResource(ColorResources.colorNormal);
            }
        });

        tabZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
                tabAll.setBackgroundResource(ColorResources.colorNormal);
                tabZero.setBackgroundResource(ColorResources.colorSelected);
                tabSingle.setBackgroundResource(ColorResources.colorNormal);
                tabDouble.setBackgroundResource(ColorResources.colorNormal);
            }
        });

        tabSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(2);
                tabAll.setBackgroundResource(ColorResources.colorNormal);
                tabZero.setBackgroundResource(ColorResources.colorNormal);
                tabSingle.setBackgroundResource(ColorResources.colorSelected);
                tabDouble.setBackgroundResource(ColorResources.colorNormal);
            }
        });

        tabDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(3);
                tabAll.setBackgroundResource(ColorResources.colorNormal);
                tabZero.setBackgroundResource(ColorResources.colorNormal);
                tabSingle.setBackgroundResource(ColorResources.colorNormal);
                tabDouble.setBackgroundResource(ColorResources.colorSelected);
            }
        });

        // The filter button only shows the tip overlay; the close button hides it again.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipOverlay.setVisibility(View.VISIBLE);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipOverlay.setVisibility(View.GONE);
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allWords == null) return;
                // Every word's pick flag is reset to null, meaning unpicked, on both entering and
                // leaving select mode, so picks from an earlier round do not carry into the new
                // one.
                for (int i = 0; i < allWords.size(); i++) {
                    ((Word)allWords.get(i)).setIf_selelct(null);
                }
                // Entering select mode shows a fresh copy of the active tab in checkedList. It
                // holds the same Word objects, so row taps set flags that confirm later reads
                // through checkedList.
                if (!selectMode) {
                    selectButton.setText("取消");
                    selectMode = true;
                    selectBar.setVisibility(View.VISIBLE);
                    if (currentTab == 0) {
                        checkedList = new ArrayList(allWords);
                    } else if (currentTab == 1) {
                        checkedList = new ArrayList(zeroBonusList);
                    } else if (currentTab == 2) {
                        checkedList = new ArrayList(singleBonusList);
                    } else if (currentTab == 3) {
                        checkedList = new ArrayList(doubleBonusList);
                    }
                    adapter = new WordAdapter(getBaseContext(), checkedList);
                } else {
                    // Leaving without confirming empties checkedList, so the launch buttons fall
                    // back to currentList, which is rebuilt from the active tab.
                    if (checkedList != null && checkedList.size()> 0) {
                        checkedList.clear();
                    }
                    selectButton.setText("选词");
                    selectMode = false;
                    selectBar.setVisibility(View.GONE);
                    if (currentTab == 0) {
                        currentList = new ArrayList(allWords);
                    } else if (currentTab == 1) {
                        currentList = new ArrayList(zeroBonusList);
                    } else if (currentTab == 2) {
                        currentList = new ArrayList(singleBonusList);
                    } else if (currentTab == 3) {
                        currentList = new ArrayList(doubleBonusList);
                    }
                    adapter = new WordAdapter(getBaseContext(), currentList);
                }
                listView.setAdapter(adapter);
            }
        });

        confirmSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedList is cleared and refilled with the words whose flag is true; a null
                // flag counts as unpicked.
                if (selectedList != null && selectedList.size() > 0) {
                    selectedList.clear();
                }
                for (int i = 0; i < checkedList.size(); i++) {
                    if (((Word)checkedList.get(i)).getIf_selelct() != null) {
                        if (((Word)checkedList.get(i)).getIf_selelct()) {
                            if (selectedList == null) {
                                selectedList = new ArrayList();
                            }
                            selectedList.add((Word)checkedList.get(i));
                        }
                    }
                }

                // With picks, checkedList becomes selectedList itself and the list shows only
                // those words, so the launch buttons send just them.
                if (selectedList != null && selectedList.size() > 0) {
                    checkedList = selectedList;
                    adapter = new WordAdapter(getBaseContext(), selectedList);
                } else {
                    // With no picks the tab's full list returns. checkedList still holds the
                    // whole-tab copy made on entering select mode, so the launch buttons send the
                    // same words either way.
                    if (currentTab == 0) {
                        currentList = new ArrayList(allWords);
                    } else if (currentTab == 1) {
                        currentList = new ArrayList(zeroBonusList);
                    } else if (currentTab == 2) {
                        currentList = new ArrayList(singleBonusList);
                    } else if (currentTab == 3) {
                        currentList = new ArrayList(doubleBonusList);
                    }
                    adapter = new WordAdapter(getBaseContext(), currentList);
                }
                listView.setAdapter(adapter);
                selectBar.setVisibility(View.GONE);
                selectButton.setText("选词");
                selectMode = false;
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds the three buckets from each word's task values and points the screen back at tab 0
     * with the whole list. A word is double when task1, task2 and task3 are all 3, single when all
     * three are set and non-zero but not all 3, and zero when any is null or "0". For example,
     * 3,3,3 is double, 3,1,2 is single and 0,3,3 is zero.
     */
    private void classifyWords(ArrayList words) {
        zeroBonusList = new ArrayList();
        singleBonusList = new ArrayList();
        doubleBonusList = new ArrayList();

        for (int i = 0; i < words.size(); i++) {
            ((Word)words.get(i)).setIf_do(true); //是否开始
            ((Word)words.get(i)).setIf_finish(true); //是否完成
            // replaceAll takes a regex, but these patterns contain no special characters, so each
            // acts as a plain replacement; <br> becomes two spaces.
            if (((Word)words.get(i)).getZh() != null) {
                ((Word)words.get(i)).setZh(((Word)words.get(i)).getZh().replaceAll("#","").replaceAll("<br>","  ")
                        .replaceAll("<i>","").replaceAll("</i>",""));
            }
            if (((Word)words.get(i)).getTask1() != null && ((Word)words.get(i)).getTask2() != null && ((Word)words.get(i)).getTask3() != null && !((Word)words.get(i)).getTask1().equals("0") && !((Word)words.get(i)).getTask2().equals("0") && !((Word)words.get(i)).getTask3().equals("0")) {
                // Integer.parseInt needs numeric task strings; the JSON path stores String.valueOf
                // of an int.
                if (Integer.parseInt(((Word)words.get(i)).getTask1()) == 3 && Integer.parseInt(((Word)words.get(i)).getTask2()) == 3 && Integer.parseInt(((Word)words.get(i)).getTask3()) == 3) {
                    ((Word)words.get(i)).setIf_finish(true);
                    ((Word)words.get(i)).setIf_show_jiangbei2(true);
                } else {
                    ((Word)words.get(i)).setIf_finish(false);
                }
            } else {
                ((Word)words.get(i)).setIf_do(false);
                ((Word)words.get(i)).setIf_finish(false);
            }

            if (((Word)words.get(i)).getIf_do() && ((Word)words.get(i)).getIf_finish()) {
                doubleBonusList.add((Word) words.get(i));
            } else {
                if (((Word)words.get(i)).getIf_do() && !((Word)words.get(i)).getIf_finish()) {
                    singleBonusList.add((Word) words.get(i));
                } else {
                    zeroBonusList.add((Word) words.get(i));
                }
            }

            // This runs once per word, so after the loop the labels, currentTab, currentList and
            // the adapter reflect the whole list. With an empty list none of them are updated.
            tabAll.setText("全部" + words.size());
            tabZero.setText("零奖杯" + zeroBonusList.size());
            tabSingle.setText("单奖杯" + singleBonusList.size());
            tabDouble.setText("双奖杯" + doubleBonusList.size());
            currentTab = 0;
            // currentList is a copy, while the adapter wraps the words list itself.
            currentList = new ArrayList(words);
            adapter = new WordAdapter(getBaseContext(), words);
            listView.setAdapter(adapter);
            tabAll.setBackgroundResource(ColorResources.colorSelected);
            tabZero.setBackgroundResource(ColorResources.colorNormal);
            tabSingle.setBackgroundResource(ColorResources.colorNormal);
            tabDouble.setBackgroundResource(ColorResources.colorNormal);
        }

        // The tip overlay opens automatically while the stored guide flag is empty. Storing "1"
        // keeps it from opening on later loads.
        if (AppPrefs.getGuideFlag(this).equals("")) {
            tipOverlay.setVisibility(View.VISIBLE);
            AppPrefs.setGuideFlag(this, "1");
        }
    }

    /**
     * Switching tabs leaves select mode and empties checkedList, so the action buttons fall back
     * to the new tab's currentList. An empty tab hides the list and the select button. Taps before
     * classifyWords has sorted the words into the tabs do nothing.
     */
    private void showTab(int tabIndex) {
        // zeroBonusList is null only before the first classifyWords, so tab taps before loading
        // return here.
        if (zeroBonusList == null) return;
        currentTab = tabIndex;

        for (int i = 0; i < allWords.size(); i++) {
            ((Word) allWords.get(i)).setIf_selelct(null);
        }

        if (checkedList.size() > 0) {
            checkedList.clear();
        }

        selectBar.setVisibility(View.GONE);
        selectMode = false;
        selectButton.setText("选词");

        // Hidden first, and shown again at the end only when the new tab has words.
        selectButton.setVisibility(View.GONE);

        if (currentTab == 0) {
            currentList = new ArrayList(allWords);
        } else if (currentTab == 1) {
            currentList = new ArrayList(zeroBonusList);
        } else if (currentTab == 2) {
            currentList = new ArrayList(singleBonusList);
        } else if (currentTab == 3) {
            currentList = new ArrayList(doubleBonusList);
        }

        // An empty tab still gets an adapter over the empty list so the previous rows are dropped.
        if (currentList == null || currentList.size() == 0) {
            selectButton.setVisibility(View.GONE);
            listContainer.setVisibility(View.GONE);
            adapter = new WordAdapter(getBaseContext(), currentList);
            listView.setAdapter(adapter);
            return;
        }

        listContainer.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.VISIBLE);
        adapter = new WordAdapter(getBaseContext(), currentList);
        listView.setAdapter(adapter);
    }
    @Override
    public void initStatusBar(){
        super.initStatusBar();
        // Uses binding, which initViews sets.
        ActivityNavigator.setStatusBar(this, binding.content.toolbar);
    }
    /**
     * Caches a row's subviews so a recycled row is rebound without repeated findViewById calls; it
     * is stored as the row view's tag.
     */
    public static class ViewHolder {
        public String wordId;
        public TextView enText;
        public TextView ipaText;
        public TextView zhText;
        public ImageView statusImage;
        public ImageView doneImage;
        public ImageView selectImage;
        public ImageView favoriteImage;

        public ViewHolder(TextView en, TextView ipa, TextView zh, ImageView statusIcon, ImageView doneIcon, ImageView selectIcon, ImageView favoriteIcon) {
            enText = en;
            ipaText = ipa;
            zhText = zh;
            statusImage = statusIcon;
            doneImage = doneIcon;
            selectImage = selectIcon;
            favoriteImage = favoriteIcon;
        }

        /**
         * Set on every bind, so it follows the word currently shown in a recycled row.
         */
        public void setWordId(String wordId) {
            this.wordId = wordId;
        }
    }

    // ListView 适配器
    public class WordAdapter  extends BaseListAdapter {
        /**
         * The list passed in is what the rows show and what a row tap serializes, so a filtered
         * tab or a confirmed selection opens only those words.
         */
        public WordAdapter(Context context, ArrayList listItems) {
            super(context, listItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and get a holder; recycled rows reuse the holder from their
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.layoutWordItem, parent, false);
                TextView en = (TextView) convertView.findViewById(ResId.idEn);
                TextView ipa = (TextView) convertView.findViewById(ResId.idIpa);
                TextView zh = (TextView) convertView.findViewById(ResId.idZh);
                ImageView statusIcon = (ImageView) convertView.findViewById(ResId.idStatus);
                ImageView doneIcon = (ImageView) convertView.findViewById(ResId.idDone);
                ImageView selectIcon = (ImageView) convertView.findViewById(ResId.idSelect);
                ImageView favoriteIcon = (ImageView) convertView.findViewById(ResId.idFavorite);

                holder = new ViewHolder(en, ipa, zh, statusIcon, doneIcon, selectIcon, favoriteIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Word word = (Word) items.get(position);
            holder.setWordId(word.getWord_id());
            holder.enText.setText(word.getEn());
            holder.ipaText.setText(word.getIpa());
            holder.zhText.setText(word.getZh());

            // Maps the flags from classifyWords to icons: not started, started but unfinished, and
            // finished.
            if (!word.getIf_do() && !word.getIf_finish()) {

                holder.statusImage.setImageResource(IconRes.iconNotStarted);
                holder.doneImage.setImageResource(IconRes.iconNotStarted);

            }
            else if (word.getIf_do() && !word.getIf_finish()) {
                holder.statusImage.setImageResource(IconRes.iconInProgress);
                holder.doneImage.setImageResource(IconRes.iconNotStarted);
            }
            else if (word.getIf_do() && word.getIf_finish()) {
                holder.statusImage.setImageResource(IconRes.iconInProgress);
                holder.doneImage.setImageResource(IconRes.iconDone);
            }

            // The checkbox appears only in select mode, and a null flag is drawn as unchecked.
            if (selectMode) {
                holder.selectImage.setVisibility(View.VISIBLE);
                if (word.getIf_selelct() != null && word.getIf_selelct()) {
                    holder.selectImage.setImageResource(IconRes.iconChecked);
                } else {
                    holder.selectImage.setImageResource(IconRes.iconUnchecked);
                }
            } else {
                holder.selectImage.setVisibility(View.GONE);
            }

            // Only the exact string "1" shows the icon, matching the normalisation done on the
            // JSON path.
            if (word.getIs_favorite() != null && word.getIs_favorite().equals("1")) {
                holder.favoriteImage.setVisibility(View.VISIBLE);
            } else {
                holder.favoriteImage.setVisibility(View.GONE);
            }


            // A new listener is set on every bind so it captures this row's current word and
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode a tap only toggles the flag, with null becoming true, and
                    // redraws the list; it never opens the word.
                    if (selectMode) {
                        if (word.getIf_selelct() != null && word.getIf_selelct()) {
                            word.setIf_selelct(false);
                        } else {
                            word.setIf_selelct(true);
                        }
                        WordAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    Intent intent = new Intent(WordListActivity.this, WordActivity2.class);
                    Bundle bundle = new Bundle();

                    // The whole adapter list is written and position indexes into it, so the
                    // opened screen starts at the tapped word in this list's order.
                    AppConfig.wordsJson = JsonParser.toJson(items);
                    bundle.putInt("_position", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever the list is rebuilt.
            return position;
        }
    }
}
