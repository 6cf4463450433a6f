/*
 * Runs a drag-and-drop fill-in-the-blank exercise. Each "^"-separated sentence of the question has
 * one or two "____" blanks, and the answer words appear, sorted, as tiles in a flow layout that
 * the user long-presses and drags onto a list row. load must be called first with the exercise
 * list and index. initData then splits question and answer on "^", builds one DragItem per
 * sentence (restoring the saved user answer if the exercise was already submitted), creates the
 * tiles and binds DragAdapter. The adapter's rows take drops, fill blanks and, after submission,
 * colour each fill green or red. The reset and submit buttons and the adapter all share the
 * DragItem list and the anspos offsets, both indexed by sentence position, and they find tiles
 * again by matching each tile's tag to a fill word.
 */
package app.exercise.drag;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.exs.ExercisesBean;
import com.brineria.xgnyydc.view.ListViewForScrollView;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.brineria.xgnyydc.fragment.BaseFragment;
import adapter.BaseListAdapter;
import app.common.ui.StatusBarConfig;
import toast.ToastUtil;
import com.brineria.xgnyydc.util.DisplayUtil;
import com.brineria.xgnyydc.word.Word;

/**
 * The xUtils ContentView and ViewInject annotations bind this layout and the annotated fields to
 * its views.
 */
@ContentView(R.layout.fragment_exercise9)
public class DragExerciseFragment extends BaseFragment {

    /**
     * The exercise list, the current exercise's position and summ are supplied by load. initData
     * reads exercises.get(ex_index), so load has to run before it.
     */
    private ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises;
    private int ex_index;
    private int summ;
    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;
    public ImageOptions imageOptions;
    public List<Word> wordArrayList;
    private Word nowword;
    private DragAdapter listViewAdapter;
    private boolean if_playing = true;
    private static MediaPlayer mediaPlayer;
    private String now_drag_txt = "";
    private int _index;
    private static final String IMAGEVIEW_TAG = "已经拖到目标区域了";
    /**
     * Holds one DragItem per "^"-separated sentence, in question order. The adapter and the reset
     * and submit handlers all walk this list.
     */
    private ArrayList<DragItem> dragobjs;
    /**
     * Holds the start index of each sentence's blank as a string: "7" for one blank, or "3_15" for
     * the first and last blank of a two-blank sentence. The adapter parses it back to place
     * coloured spans.
     */
    private ArrayList<String> anspos;
    /**
     * Holds the answer words in String natural order, from the sorted copy, with one tile each.
     * The order the blanks need is kept separately in data inside initData.
     */
    private List<String> options;
    private int poos;
    @ViewInject(R.id.sb_bt)
    private Button sb_bt;
    @ViewInject(R.id.rt_bt)
    private Button rt_bt;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;
    /**
     * The tile being dragged, remembered at long-press so the drop handler can hide that exact
     * tile once its word is placed.
     */
    private TextView nowDragTextView;
    private ExercisesBean.SectionsBean.DatalistBean exercise;
    /**
     * Reset in initData, but the handlers and the adapter test exercise.isIf_submitted() instead,
     * so the submission state that matters lives on the bean.
     */
    private boolean if_submitted = false;

    @Override
    public void initView() {

    }

    /**
     * Only stores the inputs; nothing is built until initData runs.
     */
    public void load(ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises, int ex_index, int summ) {
        this.exercises = exercises;
        this.ex_index = ex_index;
        this.summ = summ;
    }

    @Override
    public void initData() {
        if_submitted = false;
        // Sets up xUtils image options: a 120dp square with 5dp corners, showing the launcher icon
        // while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        // The question text is rewritten on the shared bean itself, so the normalised blanks
        // persist on that object.
        exercise = exercises.get(ex_index);
        // Normalises blank runs to exactly four underscores. A nine-underscore run becomes eight
        // here, and the next line turns eight into four, so every later "____" search and the -4
        // offset in the adapter assume a length of 4.
        exercise.setQuestion(exercise.getQuestion().replace("_________","________"));
        exercise.setQuestion(exercise.getQuestion().replace("________","____"));
        // anss and data are two separate splits of the same answer string. anss is sorted for the
        // tiles, while data keeps blank order. For example, answer "go^am^is" gives tiles am, go,
        // is but data go, am, is.
        String[] anss = exercise.getAnswer().split("\\^");
        String[] data = exercise.getAnswer().split("\\^");
        Arrays.sort(anss);
        //排序之后的问题数据
        options = Arrays.asList(anss);
        // Each "^" piece is one sentence and one list row. The answer string must hold one word
        // per blank across all sentences, in order.
        String[] exes = exercise.getQuestion().split("\\^");
        //答案位置
        anspos = new ArrayList<>();
        // indexOf equals lastIndexOf when the sentence has exactly one blank, or none, which
        // records "-1". Otherwise the first and last blank positions are joined with "_", so "I
        // ____ and ____ ." gives "2_11".
        for(int t = 0;t < exes.length;t++){
            if(exes[t].indexOf("____") == exes[t].lastIndexOf("____")){
                anspos.add("" + exes[t].indexOf("____"));
            }else{
                anspos.add(exes[t].indexOf("____") + "_" + exes[t].lastIndexOf("____"));
            }
        }
        // Unsubmitted exercises start with empty fills and get drag tiles. Submitted ones rebuild
        // the fills from the saved user answer and get no tiles, so the screen only shows the
        // review.
        if(!exercise.isIf_submitted()){
            // Requires at least as many answer words as sentences. Otherwise a toast is shown and
            // the method returns before any adapter is set on the list.
            if (data.length >= exes.length) {
                dragobjs = new ArrayList<>();
                // offset counts the two-blank sentences already seen. Each one consumes an extra
                // word, so the first answer for sentence i is always data[i + offset]. For blank
                // counts 1, 2, 1, the words used are data[0]; data[1], data[2]; and data[3].
                int offset = 0;
                for (int i = 0; i < exes.length; i++) {
                    DragItem item;
                    // A "_" in the anspos entry marks a two-blank sentence. Only those rows get a
                    // second answer, and getSecondAnswer() being null is how every later handler
                    // tells the two kinds apart.
                    if(anspos.get(i).indexOf("_") < 0){
                        item = new DragItem();
                        item.setSentence(exes[i]);
                        item.setHint("");
                        item.setUserFill("");
                        item.setSecondUserFill("");
                        // With offset 0, data[i] and data[i + offset] are the same element, so
                        // both branches read the same word.
                        if(offset == 0){
                            item.setAnswer(data[i]);
                        }else{
                            item.setAnswer(data[i + offset]);
                        }
                    }else{
                        item = new DragItem();
                        item.setSentence(exes[i]);
                        item.setUserFill("");
                        item.setSecondUserFill("");
                        item.setHint("");
                        if(offset == 0){
                            item.setAnswer(data[i]);
                            item.setSecondAnswer(data[i + 1]);
                        }else{
                            item.setAnswer(data[i + offset]);
                            item.setSecondAnswer(data[i + 1 + offset]);
                        }
                        // Incremented only after this row's two answers are read, so the next
                        // sentence starts one word further along.
                        offset++;
                    }
                    dragobjs.add(item);
                }
                // Builds one tile per sorted answer word. The tag carries the word, and the drop
                // and clear handlers find a tile again by comparing that tag with a fill.
                for(int j = 0;j < options.size();j++){
                    TextView tv = new TextView(getContext());
                    tv.setTag(options.get(j));
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    tv.setHeight(DisplayUtil.dip2px(getContext(),38));
                    // Words for which isChinese returns true get the size derived from 6dp; all
                    // others get the size derived from 7dp.
                    if(isChinese(options.get(j))){
                        tv.setTextSize(DisplayUtil.dip2px(getContext(),6));
                    }else{
                        tv.setTextSize(DisplayUtil.dip2px(getContext(),7));
                    }
                    tv.setText("" + options.get(j));
                    // All four margins are 5dp, converted to pixels for the current screen
                    // density.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);params.setMargins(DisplayUtil.dip2px(getContext(),5), DisplayUtil.dip2px(getContext(),5), DisplayUtil.dip2px(getContext(),5), DisplayUtil.dip2px(getContext(),5));
                    tv.setLayoutParams(params);
                    tv.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                    tv.setGravity(Gravity.CENTER);
                    tv.setMinWidth(DisplayUtil.dip2px(getContext(),40));
                    tv.setMinHeight(DisplayUtil.dip2px(getContext(),38));
                    tv.setPadding(DisplayUtil.dip2px(getContext(),5),0,DisplayUtil.dip2px(getContext(),5),0);
                    // A long-press starts a platform drag only before submission. The clip is
                    // plain text holding the tile's word, which each row checks for at
                    // DRAG_STARTED. Returning false after submission leaves the long-press
                    // unhandled.
                    tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if(!exercise.isIf_submitted()){
                                nowDragTextView = (TextView) view;
                                now_drag_txt = (String) view.getTag();
                                ClipData.Item clipItem = new ClipData.Item((String) view.getTag());
                                ClipData clipData = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, clipItem);
                                // No local state is passed, so the drop handler reads the word
                                // from the clip and the tile itself from nowDragTextView.
                                view.startDrag(clipData, new View.DragShadowBuilder(view), null, 0);
                                return true;
                            }
                            return false;
                        }
                    });
                    flowlayout.addView(tv);
                }
                listViewAdapter = new DragAdapter(getContext(), dragobjs);
            } else {
                ToastUtil.show("数据初始化失败!");
                return;
            }
        }else{
            // Saved answers are split into userAnswers and indexed with the same i + offset layout
            // as data, so each blank gets back the word the user placed there.
            String[] userAnswers = exercise.getUser_answer().split("\\^");
            if (data.length >= exes.length) {
                dragobjs = new ArrayList<>();
                int offset = 0;
                for (int i = 0; i < exes.length; i++) {
                    DragItem item;
                    if(anspos.get(i).indexOf("_") < 0){
                        item = new DragItem();
                        item.setSentence(exes[i]);
                        item.setHint("");
                        // A single-blank row takes one saved word and keeps an empty second fill,
                        // which getView checks to choose the one-blank rendering.
                        item.setUserFill(userAnswers[i + offset]);
                        item.setSecondUserFill("");
                        if(offset == 0){
                            item.setAnswer(data[i]);
                        }else{
                            item.setAnswer(data[i + offset]);
                        }
                    }else{
                        item = new DragItem();
                        item.setSentence(exes[i]);
                        item.setHint("");
                        if(offset == 0){
                            // The saved string has the shape the submit handler writes, e.g.
                            // "a^b^c^d" for blank counts 1, 2, 1, so a two-blank row reads two
                            // consecutive entries.
                            item.setUserFill(userAnswers[i]);
                            item.setSecondUserFill(userAnswers[i + 1]);
                            item.setAnswer(data[i]);
                            item.setSecondAnswer(data[i + 1]);
                        }else{
                            item.setUserFill(userAnswers[i + offset]);
                            item.setSecondUserFill(userAnswers[i + 1 + offset]);
                            item.setAnswer(data[i + offset]);
                            item.setSecondAnswer(data[i + 1 + offset]);
                        }
                        offset++;
                    }
                    dragobjs.add(item);
                }
                listViewAdapter = new DragAdapter(getContext(), dragobjs);
            } else {
                ToastUtil.show("数据初始化失败!");
                return;
            }
        }
        // Reached only when one of the branches above built an adapter; both failure paths return
        // first.
        this.listview.setAdapter(listViewAdapter);

    }

    @Override
    public void setListener() {
        // Reset shows every tile again, clears every fill and redraws. Second fills are cleared
        // only on two-blank rows, so single rows keep their "" second fill. It does nothing once
        // the exercise is submitted.
        rt_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!exercise.isIf_submitted()){
                    for(int p = 0;p < flowlayout.getChildCount();p++){
                        flowlayout.getChildAt(p).setVisibility(View.VISIBLE);
                    }
                    for(int i = 0;i < dragobjs.size();i++){
                        dragobjs.get(i).setUserFill("");
                        if(dragobjs.get(i).getSecondAnswer() != null){
                            dragobjs.get(i).setSecondUserFill("");
                        }
                    }
                    listViewAdapter.notifyDataSetChanged();
                }
            }
        });
        sb_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!exercise.isIf_submitted()){
                    String userAnswer = "";
                    boolean allFilled = true;
                    // A row counts as filled when its one blank, or both blanks on a two-blank
                    // row, hold a non-empty word. A single empty blank anywhere stops submission
                    // with a toast and leaves the exercise unsubmitted.
                    for(int p = 0;p < dragobjs.size();p++){
                        if(dragobjs.get(p).getSecondAnswer() == null) {
                            if (dragobjs.get(p).getUserFill().equals("")) {
                                allFilled = false;
                            }
                        }else{
                            if (dragobjs.get(p).getUserFill().equals("") || dragobjs.get(p).getSecondUserFill().equals("")) {
                                allFilled = false;
                            }
                        }
                    }
                    if(!allFilled){
                        ToastUtil.show("未作答完毕！");
                        return;
                    }
                    // The exercise is marked submitted before grading, so the redraw at the end
                    // uses the review rendering.
                    exercise.setIf_submitted(true);
                    Boolean is_right = true;
                    // Joins fills in row order with "^" and no trailing separator. Rows filled a |
                    // b,c | d give "a^b^c^d", the layout initData splits in its submitted branch.
                    // Any single mismatched word marks the whole exercise wrong.
                    for(int j = 0;j < dragobjs.size();j++){
                        if(dragobjs.get(j).getSecondAnswer() == null){
                            if(j < dragobjs.size() -1){
                                userAnswer += dragobjs.get(j).getUserFill() + "^";
                            }else{
                                userAnswer += dragobjs.get(j).getUserFill();
                            }
                            if(!dragobjs.get(j).getUserFill().equals(dragobjs.get(j).getAnswer())){
                                is_right = false;
                            }
                        }else{
                            if(j < dragobjs.size() -1){
                                userAnswer += dragobjs.get(j).getUserFill() + "^" + dragobjs.get(j).getSecondUserFill() + "^";
                            }else{
                                userAnswer += dragobjs.get(j).getUserFill() + "^" + dragobjs.get(j).getSecondUserFill();
                            }
                            if(!dragobjs.get(j).getUserFill().equals(dragobjs.get(j).getAnswer()) || !dragobjs.get(j).getSecondUserFill().equals(dragobjs.get(j).getSecondAnswer())){
                                is_right = false;
                            }
                        }
                    }
                    exercise.setUser_answer(userAnswer);
                    // The overall result is stored on the bean, and playRightAudio or
                    // playErrorAudio is called to match.
                    if(is_right){
                        exercise.setIf_right(true);
                        playRightAudio();
                    }else{
                        exercise.setIf_right(false);
                        playErrorAudio();
                    }
                    // Redraws so every row shows its filled sentence with green or red spans.
                    listViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initImmersionBar() {
        // Uses light status bar icons and does not fit content to the system windows.
        StatusBarConfig statusBarConfig = StatusBarConfig.with(this);
        statusBarConfig.statusBarDarkFont(false);
        statusBarConfig.setFitsSystemWindows(false);
        statusBarConfig.init();
    }

    /**
     * List adapter over the DragItem list. Each row is a drop target for tiles and, when tapped,
     * sends its placed words back to the tile area.
     */
    public class DragAdapter extends BaseListAdapter {

        public DragAdapter(Context context, List<DragItem> objects) {
            super(context, objects);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Uses the usual holder reuse: the three views are looked up once per inflated row and
            // cached in its tag.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex5_list_item, null);
                TextView sentenceView = (TextView) convertView.findViewById(R.id.tv);
                TextView userfillView = (TextView) convertView.findViewById(R.id.tv2);
                TextView answerView = (TextView) convertView.findViewById(R.id.tv3);
                holder = new ViewHolder(sentenceView, userfillView, answerView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // items is the list handed to BaseListAdapter, here the same DragItem list that
            // initData built.
            final DragItem item = (DragItem) items.get(position);
            holder.sentenceView.setText(item.getSentence());
            holder.userFillView.setText(item.getUserFill());
            // This answer text is overwritten below by the "答案：" version, so only that version is
            // ever shown.
            if(item.getSecondAnswer() != null){
                holder.answerView.setText(item.getAnswer() +"  "+ item.getSecondAnswer());
            }else{
                holder.answerView.setText(item.getAnswer());
            }
            // Before submission, the row shows the sentence with its blanks, and the placed word
            // sits in userFillView. After submission, the fills are substituted into the sentence:
            // replaceFirst fills the first blank, and replace fills the one left.
            if(!exercise.isIf_submitted()){
                holder.sentenceView.setText(item.getSentence());
            }else{
                if(!item.getSecondUserFill().equals("")){
                    holder.sentenceView.setText(item.getSentence().replaceFirst("____",item.getUserFill()).replace("____",item.getSecondUserFill()));
                }else{
                    holder.sentenceView.setText(item.getSentence().replace("____",item.getUserFill()));
                }
            }
            if(item.getSecondAnswer() == null) {
                holder.answerView.setText("答案：" + item.getAnswer().trim());
            }else{
                holder.answerView.setText("答案：" + item.getAnswer().trim()+"  "+item.getSecondAnswer());
            }
            if(exercise.isIf_submitted()){
                if(item.getSecondAnswer() == null) {
                    // The fill starts where the blank started, because the text before it is
                    // unchanged. With the blank at 2 and fill "go", the span covers 2 to 4. An
                    // empty fill gives a zero-length span and takes the green branch.
                    SpannableString ss = new SpannableString(holder.sentenceView.getText().toString());
                    int start = Integer.parseInt(anspos.get(position));
                    int end = start + item.getUserFill().length();
                    if (item.getUserFill().equals("") || item.getUserFill().equals(item.getAnswer())) {
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new UnderlineSpan(), start, end, 0);
                        holder.answerView.setVisibility(View.GONE);
                    } else {
                        ss.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new UnderlineSpan(), start, end, 0);
                        holder.answerView.setVisibility(View.VISIBLE);
                    }
                    holder.sentenceView.setText(ss);
                }else{
                    SpannableString ss = new SpannableString(holder.sentenceView.getText().toString());
                    int start = Integer.parseInt(anspos.get(position).split("_")[0]);
                    int end = start + item.getUserFill().length();
                    // 第二空起点：原位置减去首个占位符长度，再加上首个填入内容的长度
                    int start2 = Integer.parseInt(anspos.get(position).split("_")[1]) - 4 + (end - start);
                    int end2 = start2 + item.getSecondUserFill().length();
                    if (item.getUserFill().equals("") || item.getUserFill().equals(item.getAnswer())) {
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new UnderlineSpan(), start, end, 0);
                        holder.answerView.setVisibility(View.GONE);
                    } else {
                        ss.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new UnderlineSpan(), start, end, 0);
                        holder.answerView.setVisibility(View.VISIBLE);
                    }
                    // For two blanks, the second check sets visibility last. It shows the answer
                    // if the second word is wrong, or if the second is right but the first differs
                    // from its answer, so the answer appears whenever either blank is wrong.
                    if (item.getSecondUserFill().equals("") || item.getSecondUserFill().equals(item.getSecondAnswer())) {
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new UnderlineSpan(), start2, end2, 0);
                        if(item.getUserFill().equals(item.getAnswer())) {
                            holder.answerView.setVisibility(View.GONE);
                        }else{
                            holder.answerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ss.setSpan(new ForegroundColorSpan(Color.RED), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new UnderlineSpan(), start2, end2, 0);
                        holder.answerView.setVisibility(View.VISIBLE);
                    }
                    holder.sentenceView.setText(ss);
                }
            }else{
                holder.answerView.setVisibility(View.GONE);
            }
            // Final copy so the anonymous listeners below can reach this row's views.
            final ViewHolder finalHolder = holder;
            // Tapping a row before submission clears it. Each tile whose tag equals a fill is
            // shown again, the fill is reset to "", and the sentence returns to its blanks. A
            // two-blank row clears both words in one tap, and if several tiles carry the same
            // word, all of them reappear.
            holder.sentenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(exercise.isIf_submitted()){
                        return;
                    }
                    if(item.getSecondAnswer() == null){
                        if(item.getUserFill() != null && !item.getUserFill().equals("")){
                            for(int i = 0;i < flowlayout.getChildCount();i++){
                                if(flowlayout.getChildAt(i).getTag().equals(item.getUserFill())){
                                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                    item.setUserFill("");
                                    finalHolder.sentenceView.setText(item.getSentence());
                                }
                            }
                        }
                    }else{
                        if(!item.getUserFill().equals("")){
                            for(int i = 0;i < flowlayout.getChildCount();i++){
                                if(flowlayout.getChildAt(i).getTag().equals(item.getUserFill())){
                                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                    item.setUserFill("");
                                    finalHolder.sentenceView.setText(item.getSentence());
                                }
                            }
                        }
                        if(!item.getSecondUserFill().equals("")){
                            for(int i = 0;i < flowlayout.getChildCount();i++){
                                if(flowlayout.getChildAt(i).getTag().equals(item.getSecondUserFill())){
                                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                    item.setSecondUserFill("");
                                    finalHolder.sentenceView.setText(item.getSentence());
                                }
                            }
                        }
                    }
                }
            });
            // Each row listens for drags. It accepts only plain-text clips at DRAG_STARTED, which
            // a view must do to receive the later events, and it greys its background while a drag
            // hovers over it.
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent dragEvent) {
                    switch (dragEvent.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            if (dragEvent.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;
                            }
                            return false;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            view.setBackgroundColor(Color.LTGRAY);
                            return true;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            view.setBackgroundColor(Color.WHITE);
                            return true;
                        case DragEvent.ACTION_DROP:
                            // A drop is taken only while a blank is still empty. On a full row it
                            // is consumed, returning true, but changes nothing and hides no tile.
                            if(item.getSecondUserFill().equals("") || item.getUserFill().equals("")) {
                                String word = dragEvent.getClipData().getItemAt(0).getText().toString();
                                // On a single-blank row that already holds a word, that word's
                                // tile is shown again before the new word replaces it, so dropping
                                // onto a filled row swaps words.
                                if(item.getSecondAnswer() == null && !item.getUserFill().equals("")){
                                    for(int i = 0;i < flowlayout.getChildCount();i++){
                                        if(flowlayout.getChildAt(i).getTag().equals(item.getUserFill())){
                                            flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                // One blank: the word replaces the placeholder and is marked in
                                // blue from the blank's start to start plus the word's length.
                                if(item.getSecondAnswer() == null) {
                                    item.setUserFill(word);
                                    finalHolder.sentenceView.setText(item.getSentence().replace("____",word));
                                    view.setBackgroundColor(Color.WHITE);
                                    int start = Integer.parseInt(anspos.get(position));
                                    int end = start + item.getUserFill().length();
                                    SpannableString ss = new SpannableString(finalHolder.sentenceView.getText().toString());
                                    ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ss.setSpan(new UnderlineSpan(), start, end, 0);
                                    finalHolder.sentenceView.setText(ss);
                                }else{
                                    // Two blanks fill in order. The first drop fills the first
                                    // blank through replaceFirst on the raw sentence. A later drop
                                    // fills the placeholder left in the displayed text and marks
                                    // both words using the same start2 arithmetic as the review
                                    // rendering.
                                    if(!item.getUserFill().equals("")) {
                                        item.setSecondUserFill(word);
                                        finalHolder.sentenceView.setText(finalHolder.sentenceView.getText().toString().replace("____", word));
                                        view.setBackgroundColor(Color.WHITE);
                                        int start = Integer.parseInt(anspos.get(position).split("_")[0]);
                                        int end = start + item.getUserFill().length();
                                        int start2 = Integer.parseInt(anspos.get(position).split("_")[1]) - 4 + (end - start);
                                        int end2 = start2 + item.getSecondUserFill().length();
                                        SpannableString ss = new SpannableString(finalHolder.sentenceView.getText().toString());
                                        ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        ss.setSpan(new UnderlineSpan(), start, end, 0);
                                        ss.setSpan(new ForegroundColorSpan(Color.BLUE), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        ss.setSpan(new UnderlineSpan(), start2, end2, 0);
                                        finalHolder.sentenceView.setText(ss);
                                    }else {
                                        item.setUserFill(word);
                                        finalHolder.sentenceView.setText(item.getSentence().replaceFirst("____", word));
                                        view.setBackgroundColor(Color.WHITE);
                                        int start = Integer.parseInt(anspos.get(position).split("_")[0]);
                                        int end = start + item.getUserFill().length();
                                        SpannableString ss = new SpannableString(finalHolder.sentenceView.getText().toString());
                                        ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        ss.setSpan(new UnderlineSpan(), start, end, 0);
                                        finalHolder.sentenceView.setText(ss);
                                    }
                                }
                                // Hides the dragged tile, so each tile can be placed only once
                                // until reset or a tap on the row shows it again.
                                nowDragTextView.setVisibility(View.GONE);
                            }
                            return true;
                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
            return convertView;
        }

    }

    /**
     * Caches the three TextViews of one word_ex5_list_item row. userFillView shows the placed
     * word, and answerView shows the correct word or words after a wrong submission.
     */
    public class ViewHolder {
        public TextView sentenceView;
        public TextView userFillView;
        public TextView answerView;

        public ViewHolder(TextView sentenceView, TextView userFillView, TextView answerView) {
            this.sentenceView = sentenceView;
            this.userFillView = userFillView;
            this.answerView = answerView;
        }
    }

    /**
     * One sentence row holds its text with blanks, the correct word or words, and the user's word
     * or words. secondAnswer stays null for single-blank sentences. The fill fields are set to ""
     * rather than left null, since the handlers call equals on them.
     */
    public class DragItem {

        public String sentence;
        public String userFill;
        public String secondUserFill;
        public String answer;
        public String secondAnswer;

        public DragItem() {
            super();
        }

        public String getAnswer() {
            return answer;
        }

        public void setSecondUserFill(String seconduserFill) {
            this.secondUserFill = seconduserFill;
        }

        public void setSecondAnswer(String secondanswer) {
            this.secondAnswer = secondanswer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getSecondAnswer() {
            return secondAnswer;
        }

        public String getSecondUserFill() {
            return secondUserFill;
        }

        public String getUserFill() {
            return userFill;
        }

        public void setHint(String hint) {
        }

        public void setUserFill(String userFill) {
            this.userFill = userFill;
        }

        public String getSentence() {
            return sentence;
        }

        public void setSentence(String sentence) {
            this.sentence = sentence;
        }

    }
}
