/*
 * Runs a spelling drill over a unit's word list. Each word's spelling becomes a row of blank
 * slots, plus a sorted keyboard of its letters padded with unused alphabet letters, and the word's
 * audio plays. Tapping keys fills the leftmost empty slot; when the last slot fills, every letter
 * is compared with the answer and coloured, and the word's right or error counter grows. showWord
 * rebuilds both rows and sets currentWord, answer, audioUrl and slotFlags, which the listeners
 * from setListeners read at click time. A lazily built result list shows per-word counters and
 * jumps back to a word when tapped, and one static MediaPlayer is reused for every clip until the
 * screen releases it.
 */
package com.brineria.xgnyydc.word;

import databinding.WordLrBinding;

import ui.ActivityNavigator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.DisplayUtil;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import json.JsonParser;
import adapter.BaseListAdapter;
import res.ButtonDrawableRes;
import res.ColorResources;
import res.IconRes;
import res.LayoutRes;
import res.ResId;
import toast.ToastUtil;
import config.AppConfig;

public class WordLRActivity extends BaseActivity {


    /**
     * An empty unit name keeps resultLayout hidden whenever the results open; the word list itself
     * still shows.
     */
    public String unitName;

    /**
     * Index into words of the word on screen; the next button and a tap on a result row both
     * update it before calling showWord, so the progress text and advancing stay in step.
     */
    public int wordIndex = 0;
    /**
     * Set by showWord to a remote URL, a cached local file path or a proxy URL; playAudio reads
     * it, so a word must be shown before the first play.
     */
    public String audioUrl;
    /**
     * English spelling of currentWord; its character positions line up one-to-one with the
     * children of answerFlow and the entries of slotFlags.
     */
    public String answer;

    /**
     * Static, so every instance of this screen shares one player; playAudio creates it lazily and
     * onReleaseData releases it.
     */
    public static MediaPlayer mediaPlayer;

    public ScrollView resultScrollView;

    public FlowLayout letterFlow;
    /**
     * Holds one child view per character of answer, in order, so getChildAt(i) is the slot for
     * answer character i.
     */
    public FlowLayout answerFlow;
    public ImageView audioIcon;
    public TextView progressText;
    public TextView errorText;
    public TextView correctText;
    public TextView translationText;
    public TextView hintCountText;
    public TextView resultToggleText;
    public TextView hintText;
    public Button nextButton;
    public Button hintButton;
    public ListView wordListView;
    public TextView titleText;
    public Button clearButton;
    public Button exerciseButton;
    public LinearLayout backLayout;


    /**
     * Starts empty so size checks in the listeners work before or without loaded data.
     */
    public List words = new ArrayList();
    /**
     * Null until the first showWord; the audio, clear and hint listeners return early while it is
     * null.
     */
    public Word currentWord;
    public WordAdapter wordAdapter;
    /**
     * One Boolean per answer character: true means the slot is filled or is a space, false means
     * it still awaits a letter. Key taps fill the first false entry; slot taps and the clear
     * button set entries back to false.
     */
    public List slotFlags;
    public RelativeLayout resultLayout;
    /**
     * True while the result list is open; the toggle text and the next button on the last word
     * both read or set it.
     */
    public boolean resultShown = false;

    public WordLrBinding binding;

    @Override
    public void loadData() {

        String wordsStr = AppConfig.wordsJson;
        unitName = AppConfig.unitName;
        // With null or empty JSON, words stays empty and no word is shown, only the toast. An empty
        // list shows no word either; currentWord then stays null.
        if (wordsStr != null && !wordsStr.equals("")) {
            words = JsonParser.parseList(wordsStr, Word.class);

            // wordIndex is 0 on first load, so the first word appears and its audio starts.
            if (!words.isEmpty()) showWord(wordIndex);

        } else {


            ToastUtil.show("数据错误！");


        }

    }

    @Override
    public void setTexts() {
        titleText.setText("单词拼写");
        resultToggleText.setText("拼写结果");
    }

    @Override
    public void setListeners() {

        audioIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a word there is nothing to play, give hints for or clear.
                if (currentWord == null) return;
                playAudio();
            }
        });


        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On every word but the last this advances; on the last word it opens the result
                // list instead, so the index never passes words.size() - 1. Example: with 5 words,
                // index 4 opens the results. With an empty list the bound is -1, so the results
                // open with no rows.
                if (wordIndex < words.size() - 1) {
                    wordIndex++;

                    showWord(wordIndex);

                } else {
                    resultToggleText.setText("关闭结果");
                    resultScrollView.setVisibility(View.VISIBLE);
                    if (!unitName.equals("")) {
                        resultLayout.setVisibility(View.VISIBLE);
                    }

                    resultShown = true;
                    // The adapter is created once and reused; notifyDataSetChanged redraws rows so
                    // counters changed since the last opening appear.
                    if (wordAdapter != null) {
                        wordAdapter.notifyDataSetChanged();

                    } else {
                        wordAdapter = new WordAdapter(getBaseContext(), words);
                        wordListView.setAdapter(wordAdapter);

                    }

                }

            }
        });

        resultToggleText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the list with the same steps as the next button on the last word, or
                // closes it again.
                if (!resultShown) {
                    resultToggleText.setText("关闭结果");
                    resultScrollView.setVisibility(View.VISIBLE);
                    if (!unitName.equals("")) {
                        resultLayout.setVisibility(View.VISIBLE);
                    }
                    resultShown = true;

                    if (wordAdapter != null) {
                        wordAdapter.notifyDataSetChanged();

                    } else {
                        wordAdapter = new WordAdapter(getBaseContext(), words);
                        wordListView.setAdapter(wordAdapter);

                    }

                } else {
                    resultToggleText.setText("拼写结果");
                    // INVISIBLE keeps the scroll view's space in the layout, while resultLayout is
                    // taken out of it with GONE.
                    resultScrollView.setVisibility(View.INVISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    resultShown = false;
                }

            }
        });

        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WordLRActivity.this.finish();


            }
        });


        exerciseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent exerciseIntent = new Intent(WordLRActivity.this,
                        ExerciseActivity.class);
                startActivity(exerciseIntent);

            }
        });


        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only letter slots are reset; space positions keep their true flag, and the
                // counters are left unchanged.
                if (currentWord == null) return;
                for (int i = 0; i < answer.length(); i++) {

                    // On a one-character substring, contains(" ") is a test for a space character.
                    if (!answer.substring(i, i + 1).contains(" ")) {
                        slotFlags.set(i, false);
                        TextView answerTextView = (TextView) answerFlow
                                .getChildAt(i);
                        answerTextView.setText("  ");
                        answerTextView.setTextColor(getResources().getColor(
                                ColorResources.black));

                    }
                }
            }
        });

        hintButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentWord == null) return;
                // Each tap shows the full answer for 3000 ms and counts a hint, even while the
                // answer is already visible.
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(answer);
                currentWord.setTishinum(currentWord.getTishinum() + 1);
                hintCountText.setText("提示" + currentWord.getTishinum() + "次");

                // The Handler is created inside a click, on the UI thread, so run executes there;
                // the validity check avoids touching views of a screen already gone.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!ActivityUtil.isActivityValid(WordLRActivity.this)) return;
                        hintText.setVisibility(View.GONE);

                    }
                }, 3000);

            }
        });

    }


    @Override
    public void initTitleBar() {
        // Reads binding, so initViews must already have run; otherwise binding is still null here.
        super.initTitleBar();
        ActivityNavigator.setStatusBar(this, binding.titleBar.topBar);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Every view field below comes from this binding, and the listeners and showWord read
        // those fields.
        binding = WordLrBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        exerciseButton = binding.exerciseButton;
        clearButton = binding.clearButton;
        hintButton = binding.hintButton;
        backLayout = binding.titleBar.backLayout;
        resultLayout = binding.resultLayout;

        nextButton = binding.nextButton;
        progressText = binding.progressText;
        hintCountText = binding.hintCountText;
        errorText = binding.errorText;
        correctText = binding.correctText;
        resultScrollView = binding.resultScrollView;
        wordListView = binding.wordListView;
        translationText = binding.translationText;
        hintText = binding.hintText;
        audioIcon = binding.audioIcon;
        answerFlow = binding.answerFlow;
        letterFlow = binding.letterFlow;
        titleText = binding.titleBar.titleText;
        resultToggleText = binding.titleBar.rightText;
    }

    public final void showWord(final int wordIndex) {
        // Both rows are emptied first so views from the previous word cannot remain and shift
        // child indexes away from answer positions.
        answerFlow.removeAllViews();
        letterFlow.removeAllViews();
        // wordIndex must lie in 0..words.size()-1; loadData calls this only for a non-empty list.
        currentWord = (Word) words.get(wordIndex);


        // Shows a one-based position: index 2 of 8 words gives "3/8".
        progressText.setText((wordIndex + 1) + "/" + words.size());

        // The counters live on the Word, so returning to a word shows the hints, errors and
        // correct answers recorded earlier.
        hintCountText.setText("提示" + currentWord.getTishinum() + "次");
        errorText.setText("错误" + currentWord.getErrnum() + "次");
        correctText.setText("正确" + currentWord.getRightnum() + "次");
        answer = currentWord.getEn();
        String audioName;
        // Remote mode builds an HTTP URL from the audio file name. Local mode prefers a file named
        // unitId_audioName in the cache directory, and otherwise asks the proxy cache server for a
        // URL for audio0url with "&filename=" and the name appended.
        if (AppConfig.useRemoteAudio) {
            currentWord.getQn();
            audioName = currentWord.getAudio();
            audioUrl = "http://words.example/upload/word/mp3/" + audioName;
        } else {
            audioName = currentWord.getAudio();
            String path = MyApplication.cacheDir
                    + AppConfig.unitId+"_" + audioName;

            File file = new File(path);
            if (file.exists()) {
                audioUrl = path;
            } else {
                audioUrl = MyApplication.getProxyCacheServer().getProxyUrl(currentWord.audio0url + "&filename=" + audioName);
            }

        }

        // Set only when present; otherwise translationText keeps its earlier text.
        if (currentWord.getZh() != null)
            translationText.setText(currentWord.getZh());

        // A fresh list per word; key and slot listeners read this field at click time, so they see
        // the current word's flags.
        slotFlags = new ArrayList();
        List<String> yinsuList = new ArrayList();
        for (int i = 0; i < answer.length(); i++) {
            // 初始化答案位置
            if (answer.substring(i, i + 1).contains(" ")) {
                // Spaces start as true and get a plain view with no slot background, so key taps
                // skip them and the completeness check counts them as done. add(i, …) at size i is
                // a plain append.
                slotFlags.add(i, true);
                TextView answerTextView = new TextView(this);
                answerTextView.setHeight(DisplayUtil.dip2px(this, 50));
                answerTextView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                answerTextView.setPadding(0, 0, 0, 5);
                answerTextView.setMinWidth(DisplayUtil.dip2px(this, 30));
                // The tag holds the character index; the slot listener reads it back to clear the
                // matching slotFlags entry.
                answerTextView.setTag(i);
                answerTextView.setText("    ");
                answerFlow.addView(answerTextView);

            } else {
                slotFlags.add(i, false);
                final TextView answerTextView = new TextView(this);

                answerTextView.setTextColor(getResources().getColor(
                        ColorResources.black));

                answerTextView.setHeight(DisplayUtil.dip2px(this, 50));
                answerTextView.setTextSize(DisplayUtil.dip2px(this, 14));
                answerTextView.setGravity(Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                answerTextView.setLayoutParams(params);

                answerTextView.setBackgroundResource(IconRes.b40);
                answerTextView.setPadding(0, 0, 0, 5);
                answerTextView.setMinHeight(DisplayUtil.dip2px(this, 50));
                answerTextView.setTag(i);

                answerTextView.setText("  ");
                answerTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Slot text is "  " or a key's letter, never empty, so a tap always blanks
                        // the slot and marks it empty for refilling.
                        if (answerTextView.getText().length() > 0) {
                            answerTextView.setText("  ");
                            answerTextView.setTextColor(getResources()
                                    .getColor(ColorResources.black));
                            slotFlags.set((int) answerTextView.getTag(), false);

                        }

                    }
                });

                answerFlow.addView(answerTextView);

            }

            // 去掉答案中重复的字母
            if (!yinsuList.contains(answer.substring(i, i + 1))
                    && !answer.substring(i, i + 1).equals(" ")) {
                yinsuList.add(answer.substring(i, i + 1));
            }

        }


        // A copy of the distinct answer letters, so padding letters can be added without changing
        // yinsuList.
        List keyLetters = new ArrayList(yinsuList);

        // 用未出现的字母补足键盘（最多10个或15个）
        int charArrayMax = 15;
        // Padding adds absent letters in alphabet order: up to 10 keys for at most 10 distinct
        // letters, up to 15 for 11 to 15, none beyond that. Example: "cat" gives c, a, t plus b,
        // d, e, f, g, h, i.
        if (yinsuList.size() <= 10) {
            String zimuChar = "abcdefghijklmnopqrstuvwxyz";
            for (int i = 0; i < zimuChar.length(); i++) {
                if (!keyLetters.contains(zimuChar.substring(i, i + 1))) {
                    if (keyLetters.size() >= 10) {
                        break;
                    } else {
                        keyLetters.add(zimuChar.substring(i, i + 1));
                    }

                }
            }
        } else if (yinsuList.size() <= 15) {
            String zimuChar = "abcdefghijklmnopqrstuvwxyz";
            for (int i = 0; i < zimuChar.length(); i++) {
                if (!keyLetters.contains(zimuChar.substring(i, i + 1))) {
                    if (keyLetters.size() >= charArrayMax) {
                        break;
                    } else {
                        keyLetters.add(zimuChar.substring(i, i + 1));
                    }

                }
            }

        }

        // Sorting mixes the answer's letters among the padding; the "cat" keys end as a b c d e f
        // g h i t.
        String[] yinsu = (String[]) keyLetters.toArray(new String[]{});
        Arrays.sort(yinsu);
        for (int i = 0; i < yinsu.length; i++) {
            final TextView textView = new TextView(this);
            // The key's position is stored here but not read by the key listener.
            textView.setTag(i);
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setHeight(DisplayUtil.dip2px(this, 40));
            textView.setTextSize(DisplayUtil.dip2px(this, 8));
            textView.setText(yinsu[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DisplayUtil.dip2px(this, 5), DisplayUtil.dip2px(this, 5),
                    DisplayUtil.dip2px(this, 5), DisplayUtil.dip2px(this, 5));
            textView.setLayoutParams(params);

            textView.setBackgroundResource(ButtonDrawableRes.button);
            textView.setGravity(Gravity.CENTER);
            textView.setMinWidth(DisplayUtil.dip2px(this, 44));
            textView.setMinHeight(DisplayUtil.dip2px(this, 40));

            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Scans slotFlags from the left for the first empty slot; when no entry is
                    // false, the tap changes nothing.
                    for (int i = 0; i < slotFlags.size(); i++) {
                        if (!(boolean) slotFlags.get(i)) {
                            TextView answerTextView = (TextView) answerFlow
                                    .getChildAt(i);
                            answerTextView.setText(textView.getText());

                            slotFlags.set(i, true);
                            // Looks for any slot still empty; reaching the last index without a
                            // break means the word is complete, so a check runs only on the tap
                            // that fills the final slot.
                            for (int k = 0; k < slotFlags.size(); k++) {
                                if (!(boolean) slotFlags.get(k)) {
                                    break;
                                }
                                if (k == slotFlags.size() - 1) {
                                    boolean isCheckOk = true;
                                    // Compares each non-space slot's text with the answer
                                    // character at the same index and colours it; one mismatch
                                    // makes the whole attempt wrong. Example: answer "cat" typed
                                    // as "cut" colours c and t correct and u wrong, and adds one
                                    // error.
                                    for (int j = 0; j < answer.length(); j++) {

                                        if (!answer.substring(j, j + 1)
                                                .contains(" ")) {
                                            TextView slotView = (TextView) answerFlow
                                                    .getChildAt(j);

                                            if (slotView.getText()
                                                    .equals(answer.substring(j,
                                                            j + 1))) {
                                                slotView
                                                        .setTextColor(getResources()
                                                                .getColor(
                                                                        ColorResources.correct));
                                            } else {
                                                slotView
                                                        .setTextColor(getResources()
                                                                .getColor(
                                                                        ColorResources.wrong));
                                                isCheckOk = false;
                                            }
                                        }
                                    }
                                    // A right attempt replays the audio, calls onCorrectAnswer and
                                    // bumps the right counter; a wrong one bumps the error
                                    // counter, then calls onWrongAnswer. The slots stay filled, so
                                    // at least one must be cleared before another check.
                                    if (isCheckOk) {
                                        playAudio();
                                        onCorrectAnswer();
                                        currentWord.setRightnum(currentWord
                                                .getRightnum() + 1);
                                        correctText.setText("正确"
                                                + currentWord.getRightnum() + "次");

                                    } else {
                                        currentWord.setErrnum(currentWord
                                                .getErrnum() + 1);
                                        errorText.setText("错误"
                                                + currentWord.getErrnum() + "次");
                                        onWrongAnswer();

                                    }

                                }

                            }

                            // Stops after the first empty slot, so one tap fills exactly one slot.
                            break;
                        }
                    }

                }

            });
            letterFlow.addView(textView);

        }

        // Each word plays its audio as soon as it is shown.
        playAudio();
    }

    public final void playAudio() {
        // The first call creates the player. Later calls reset the existing one to its idle state,
        // which setDataSource requires before a new source, and attach the listeners again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(audioUrl);
                // Preparation is asynchronous; playback and the playing icon wait for onPrepared.
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        audioIcon.setImageResource(IconRes.audioPlaying);
                    }
                });
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Completion can arrive after the screen has gone, so the icon is reset
                        // only while ActivityUtil reports the activity valid.
                        if (!ActivityUtil.isActivityValid(WordLRActivity.this)) return;
                        audioIcon.setImageResource(IconRes.audioIdle);

                    }
                });
            } catch (IOException e) {
                // A bad source is only logged; no sound plays and no message is shown.
                e.printStackTrace();
            }

        } else {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioUrl);
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        audioIcon.setImageResource(IconRes.audioPlaying);
                    }
                });
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (!ActivityUtil.isActivityValid(WordLRActivity.this)) return;
                        audioIcon.setImageResource(IconRes.audioIdle);

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The shared player is released with the screen, so no clip plays on after it has closed.
     */
    @Override
    public void onReleaseData() {
        super.onReleaseData();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the static field makes the next playAudio build a new player instead of
            // reusing the released one.
            mediaPlayer = null;
        }
    }

    /**
     * Caches the four text views of one result row; stored as the row view's tag so a recycled row
     * skips the findViewById lookups.
     */
    public static class WordViewHolder {
        public TextView enText;

        public TextView hintCountText;
        public TextView errorCountText;

        public TextView rightCountText;

        public WordViewHolder(TextView enText, TextView tishiText,
                              TextView errorText, TextView rightText) {
            this.enText = enText;
            this.hintCountText = tishiText;
            this.errorCountText = errorText;
            this.rightCountText = rightText;

        }
    }

    /**
     * Lists each word with its English text and its hint, error and right counts, read from the
     * Word objects on every bind.
     */
    public class WordAdapter extends BaseListAdapter {

        public WordAdapter(Context context, List data) {
            super(context, data);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since the list has no other key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            WordLRActivity.WordViewHolder holder;
            // A row is inflated only when the ListView passes no recycled view; otherwise its
            // holder comes back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.wordResultItem,
                        parent, false);


                TextView enText = (TextView) convertView.findViewById(ResId.wordEn);
                TextView tishiText = (TextView) convertView
                        .findViewById(ResId.wordHintCount);
                TextView errorText = (TextView) convertView.findViewById(ResId.wordErrorCount);
                TextView rightText = (TextView) convertView
                        .findViewById(ResId.wordRightCount);

                holder = new WordLRActivity.WordViewHolder(enText, tishiText, errorText,
                        rightText);
                convertView.setTag(holder);
            } else {
                holder = (WordLRActivity.WordViewHolder) convertView.getTag();
            }

            Word word = (Word) items.get(position);

            holder.enText.setText(word.getEn());

            holder.hintCountText.setText(String.valueOf(word
                    .getTishinum()));
            holder.errorCountText.setText(String.valueOf(word
                    .getErrnum()));
            holder.rightCountText.setText(String.valueOf(word
                    .getRightnum()));

            // The listener is set on each bind, so it captures the row's current position. A tap
            // closes the results and shows that word, updating wordIndex so the next button
            // continues from there.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultShown = false;
                    resultToggleText.setText("拼写结果");
                    resultScrollView.setVisibility(View.INVISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    wordIndex = position;
                    showWord(position);
                }
            });

            return convertView;
        }

    }


}
