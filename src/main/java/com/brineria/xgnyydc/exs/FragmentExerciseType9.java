/*
 * Runs one fill-in-the-blank exercise in which the learner long-presses answer chips and drags
 * them onto question rows, each row having one or two blanks. load hands over the exercise list
 * and index. initData then parses the chosen exercise's caret-separated question and answer
 * strings into row objects, recorded blank positions and chips, and the adapter draws the rows and
 * takes the drops. The retry and submit buttons and each row's click and drop handlers all edit
 * the same row list and chip visibility, then refresh the list. Submitting stores a caret-joined
 * answer string and a right/wrong flag on the exercise bean, and a bean already marked submitted
 * is rebuilt with green or red marking and no chips.
 */
package com.brineria.xgnyydc.exs;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.gyf.barlibrary.ImmersionBar;
import com.brineria.xgnyydc.R;
import adapter.BaseListAdapter;
import com.brineria.xgnyydc.fragment.BaseFragment;
import com.brineria.xgnyydc.util.DisplayUtil;
import com.brineria.xgnyydc.view.ListViewForScrollView;
import toast.ToastUtil;
import com.brineria.xgnyydc.word.Word;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_exercise9)
public class FragmentExerciseType9 extends BaseFragment {
    ImageOptions imageOptions;
    private static MediaPlayer mediaPlayer;
    List<Word> wordArrayList;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout ;
    private Word nowword;
    private boolean if_playing = true;
    private static final String IMAGEVIEW_TAG = "已经拖到目标区域了";
    /**
     * The answer strings sorted in natural String order, one chip per entry in the flow layout.
     */
    private List<String> options;
    private String now_drag_txt = "";
    private ListViewAdapterSimpleBase listViewAdapter;
    /**
     * One row per question line. It is never assigned when initData stops on short answer data,
     * which is why both button handlers check it for null.
     */
    private ArrayList<Dragobj> dragobjs;
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    /**
     * For each question line, the index of its blank as a string, or "first_last" when the line
     * has two or more blanks. A line with no blank records "-1".
     */
    private ArrayList<String>  anspos;
    /**
     * The chip being dragged, remembered on long press so the drop handler can hide it once its
     * text lands in a blank.
     */
    private  TextView nowDragTextView;
    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;
    private boolean if_submitted = false;
    private int poos;
    /**
     * The exercise list and index arrive only through load, and initData reads them.
     */
    private  ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises;
    private ExercisesBean.SectionsBean.DatalistBean exercise;
    private int ex_index;
    private int _index;
    private int summ;
    @ViewInject(R.id.rt_bt)
    private Button rt_bt;
    @ViewInject(R.id.sb_bt)
    private Button sb_bt;

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        /**
         * init data
         */
        if_submitted=false;
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();


        // load must already have run, because exercises and ex_index are set nowhere else.
        exercise = exercises.get(ex_index);

        // Runs of nine or eight underscores are cut to the four-underscore marker. Every later
        // indexOf and replace, and the fixed length 4 in the span math, depend on that marker. The
        // bean itself is updated, so later loads see the shortened text.
        exercise.setQuestion(exercise.getQuestion().replace("_________","________"));
        exercise.setQuestion(exercise.getQuestion().replace("________","____"));

        // The answer string is split twice. optionArray gets sorted for the chips, while anss
        // keeps the original order that lines up with the blanks.
        String[] optionArray =exercise.getAnswer().split("\\^");

        String[] anss = exercise.getAnswer().split("\\^");
        // 进行排序
        Arrays.sort(optionArray);

        //选项集合化
        options = Arrays.asList(optionArray);



        // Each caret-separated piece of the question becomes one row.
        String[] lines = exercise.getQuestion().split("\\^");
        anspos=new ArrayList<>();
        // The rows take one answer per line and one more per two-blank line.
        int blanks = lines.length;
        // 每行空格的位置；两个空格时记为"首位_末位"
        for (int i = 0; i < lines.length; i++) {
            // Equal first and last indices mean one blank, or none when both are -1. Otherwise
            // only the first and last blanks are recorded. For example, "He ____ to ____ ."
            // records "3_11".
            if(lines[i].indexOf("____")==lines[i].lastIndexOf("____")){
                anspos.add(lines[i].indexOf("____")+"");
            }else{
                anspos.add(lines[i].indexOf("____")+"_"+lines[i].lastIndexOf("____"));
                blanks++;
            }
        }


        // A fresh exercise gets empty picks and draggable chips. A submitted one is rebuilt from
        // the stored user answer, and no chips are added.
        if(!exercise.isIf_submitted()) {


            // Building the rows stops when there are fewer answers than the rows take.
            if (anss.length < blanks) {
                ToastUtil.show("数据初始化失败!");
                return;
            }
            dragobjs = new ArrayList<>();
            // offset counts the two-blank rows seen so far, because each one uses an extra entry
            // of anss. For lines "A ____", "B ____ C ____" and "D ____": row 0 takes anss[0], row
            // 1 takes anss[1] and anss[2] and raises offset to 1, and row 2 takes anss[3].
            int offset = 0;

            for (int i = 0; i < lines.length; i++) {
                if(anspos.get(i).indexOf("_")<0){
                    // Single-blank row: s2 holds the learner's pick and s3 the correct answer. s6
                    // stays null, and every handler uses that null to tell this kind of row apart.
                    Dragobj dragobj = new Dragobj();
                    dragobj.setS1(lines[i]);
                    dragobj.setS4("");
                    dragobj.setS2("");
                    dragobj.setS5("");
                    // Both branches read anss[i + offset], since the index is just i when offset
                    // is 0.
                    if(offset==0){
                        dragobj.setS3(anss[i]);
                    }else {
                        dragobj.setS3(anss[i + offset]);
                    }
                    dragobjs.add(dragobj);
                }else{
                    // Two-blank row: s2 and s3 are the pick and the correct text for the first
                    // blank, and s5 and s6 are the same for the second.
                    Dragobj dragobj = new Dragobj();
                    dragobj.setS1(lines[i]);
                    dragobj.setS2("");
                    dragobj.setS5("");
                    dragobj.setS4("");
                    if(offset==0){
                        dragobj.setS3(anss[i]);
                        dragobj.setS6(anss[i+1]);

                    }else {
                        dragobj.setS3(anss[i+offset]);
                        dragobj.setS6(anss[i + 1 + offset]);
                    }
                    offset++;
                    dragobjs.add(dragobj);
                }

            }



            // One chip per sorted option. The chip's tag holds its text, which is what a drag
            // carries and what clicks match against when chips are put back.
            for (int i = 0; i < options.size(); i++) {
                TextView textView = new TextView(getContext());
                textView.setTag(options.get(i));
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setHeight(DisplayUtil.dip2px(getContext(), 38));
                // Options for which isChinese returns true get the smaller text size.
                if (isChinese(options.get(i))) {
                    textView.setTextSize(DisplayUtil.dip2px(getContext(), 6));
                } else {
                    textView.setTextSize(DisplayUtil.dip2px(getContext(), 7));
                }
                textView.setText("" + options.get(i));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DisplayUtil.dip2px(getContext(), 5),
                        DisplayUtil.dip2px(getContext(), 5),
                        DisplayUtil.dip2px(getContext(), 5),
                        DisplayUtil.dip2px(getContext(), 5));
                textView.setLayoutParams(lp);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DisplayUtil.dip2px(getContext(), 40));
                textView.setMinHeight(DisplayUtil.dip2px(getContext(), 38));
                textView.setPadding(DisplayUtil.dip2px(getContext(), 5),
                        0,
                        DisplayUtil.dip2px(getContext(), 5),
                        0);
                // Dragging starts only before submission. The text/plain MIME type is what the
                // rows' DRAG_STARTED check accepts, and the chip view is stored so the drop can
                // hide it.
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!exercise.isIf_submitted()) {

                            nowDragTextView = ((TextView) v);
                            now_drag_txt = (String) v.getTag();
                            ClipData.Item item = new ClipData.Item((String) v.getTag());
                            String[] mimeTypes = {"text/plain"};
                            ClipData data = new ClipData("", mimeTypes, item);
                            v.startDrag(data, new View.DragShadowBuilder(v), null, 0);

                            return true;
                        }
                        return false;
                    }
                });
                flowlayout.addView(textView);
            }


            // The adapter shares dragobjs by reference, so edits from handlers show up after
            // notifyDataSetChanged.
            listViewAdapter = new ListViewAdapterSimpleBase(getContext(), dragobjs);
            listview.setAdapter(listViewAdapter);
        }else{
            // Built by the submit handler in the same order as anss, so the same i + offset
            // indexing recovers each blank's pick. The stored string needs at least as many
            // entries as there are blanks, or the array lookups throw.
            String[] userAnswers = exercise.getUser_answer().split("\\^");

            // Same guard on the answer count as the fresh path.
            if (anss.length < blanks) {
                ToastUtil.show("数据初始化失败!");
                return;
            }
            dragobjs = new ArrayList<>();
            int offset = 0;

            for (int i = 0; i < lines.length; i++) {

                if(anspos.get(i).indexOf("_")<0){
                    Dragobj dragobj = new Dragobj();
                    dragobj.setS1(lines[i]);
                    dragobj.setS4("");
                    dragobj.setS2(userAnswers[i + offset]);
                    dragobj.setS5("");
                    if(offset==0){
                        dragobj.setS3(anss[i]);
                    }else {
                        dragobj.setS3(anss[i + offset]);
                    }
                    dragobjs.add(dragobj);
                }else{
                    Dragobj dragobj = new Dragobj();
                    dragobj.setS1(lines[i]);
                    dragobj.setS4("");
                    if(offset==0) {
                        dragobj.setS2(userAnswers[i]);
                        dragobj.setS5(userAnswers[i + 1]);
                        dragobj.setS3(anss[i]);
                        dragobj.setS6(anss[i + 1]);
                    }else{
                        dragobj.setS2(userAnswers[i+offset]);
                        dragobj.setS5(userAnswers[i + 1+offset]);
                        dragobj.setS3(anss[i +offset ]);
                        dragobj.setS6(anss[i + 1+offset]);
                    }
                    offset++;
                    dragobjs.add(dragobj);
                }
            }

            listViewAdapter = new ListViewAdapterSimpleBase(getContext(), dragobjs);
            listview.setAdapter(listViewAdapter);
        }
    }


    @Override
    protected void setListener() {
        //重做按钮
        rt_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dragobjs is null when initData stopped early, so the button does nothing then.
                if(!exercise.isIf_submitted() && dragobjs != null){ for(int i=0;i<flowlayout.getChildCount();i++){
                    View childAt = flowlayout.getChildAt(i);
                    childAt.setVisibility(View.VISIBLE);
                }
            for(int i=0;i<dragobjs.size();i++){
                dragobjs.get(i).setS2("");
                if(dragobjs.get(i).getS6()!=null) {
                    dragobjs.get(i).setS5("");
                }
            }
                listViewAdapter.notifyDataSetChanged();}

            }

        });

        //========================提交按钮===================================//
        sb_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(!exercise.isIf_submitted() && dragobjs != null){
                    // filled falls to 0 when any needed blank is empty. The method then returns
                    // before anything on the bean changes.
                    int filled=1;
                    for(int k=0;k<dragobjs.size();k++){

                        if(dragobjs.get(k).getS6()==null){
                            if(dragobjs.get(k).getS2().equals("")){
                                filled=0;
                            }
                        }else{
                            if(dragobjs.get(k).getS2().equals("")||dragobjs.get(k).getS5().equals("")){
                                filled=0;
                            }
                        }
                    }
                    if(filled==0){
                        ToastUtil.show("未作答完毕！");
                        return;
                    }

                    // Once set, this flag turns off dragging, row clicks and retry, and it makes
                    // getView draw the scored view.
                    exercise.setIf_submitted(true);
                    // Picks are joined with "^" in row order, and a two-blank row adds both of its
                    // picks. This matches the answer string's layout; for example, rows ("x") and
                    // ("y","z") give "x^y^z", which initData's submitted path splits back.
                    String userAnswer = "";

                    // A single mismatched blank makes the whole exercise wrong.
                    Boolean ifRight = true;

                    for (int j = 0; j < dragobjs.size(); j++) {
                        if(dragobjs.get(j).getS6()==null){
                            if (j < dragobjs.size() - 1) {
                                userAnswer = userAnswer +dragobjs.get(j).getS2() + "^";
                            } else {
                                userAnswer = userAnswer + dragobjs.get(j).getS2() ;
                            }
                            if(!dragobjs.get(j).getS2().equals(dragobjs.get(j).getS3())){
                                ifRight=false;
                            }
                        }else {
                            if (j < dragobjs.size() - 1) {
                                userAnswer = userAnswer +dragobjs.get(j).getS2() + "^"+dragobjs.get(j).getS5()+"^";
                            } else {
                                userAnswer = userAnswer + dragobjs.get(j).getS2()+"^"+dragobjs.get(j).getS5();
                            }
                            if(!dragobjs.get(j).getS2().equals(dragobjs.get(j).getS3())||!dragobjs.get(j).getS5().equals(dragobjs.get(j).getS6())){
                                ifRight=false;
                            }
                        }
                    }
                    exercise.setUser_answer(userAnswer);

                    if (ifRight) {

                        exercise.setIf_right(true);
                        playRightAudio();


                    } else {

                        exercise.setIf_right(false);
                        playErrorAudio();
                    }

                    // The redraw lets getView switch every row to the green and red scored view.
                    listViewAdapter.notifyDataSetChanged();
                }

                }


        });
    }

    /**
     * Sets up the status bar through ImmersionBar, with colour transform and keyboard handling
     * turned off.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)
                .init();
    }

    /**
     * Must be called before initData runs. summ is only stored here.
     */
    public void load(ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises, int ex_index, int summ) {
        this.exercises =exercises;
        this.ex_index =ex_index;
        this.summ = summ;
    }

    /**
     * 自定义适配器
     */
    private class ListViewAdapterSimpleBase extends BaseListAdapter {


        /**
         * Passes the row list to BaseListAdapter, whose items list getView reads.
         */
        public ListViewAdapterSimpleBase(Context context, List<Dragobj> datas) {
            super(context, datas);
        }



        @Override
        public long getItemId(int position) {
            // The row's position also serves as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            TextViewTag view_tag;
            // A newly inflated row keeps its three TextViews in a TextViewTag, so a recycled row
            // can skip findViewById.
            if (convertView == null) {
                // 获取list_item布局文件的视图
                view = inflater.inflate(R.layout.word_ex5_list_item, null);

                // 获取控件对象
                TextView questextview = (TextView) view.findViewById(R.id.tv);
                TextView udatextview = (TextView) view.findViewById(R.id.tv2);
                TextView dadatextview = (TextView) view.findViewById(R.id.tv3);
                // 设置控件集到convertView
                view_tag = new TextViewTag(questextview, udatextview, dadatextview);
                view.setTag(view_tag);

            } else {
                view = convertView;
                view_tag = (TextViewTag) view.getTag();
            }

            // position indexes both dragobjs and anspos, since each has one entry per question
            // line.
            final Dragobj dragobj = (Dragobj) items.get(position);


            view_tag.textView.setText(dragobj.getS1());
            view_tag.textView2.setText(dragobj.getS2());
            if(dragobj.getS6()!=null){
                view_tag.textView3.setText(dragobj.getS3()+"  "+dragobj.getS6());
            }else {
                view_tag.textView3.setText(dragobj.getS3());
            }

            // Before submission the row shows its raw line. Afterwards the picks replace the
            // markers: on two-blank rows the first pick goes into the first marker and the second
            // pick into the rest, and on single rows the pick replaces every marker.
            if (!exercise.isIf_submitted()){
                view_tag.textView.setText(dragobj.getS1());
            }else{
                if(!dragobj.getS5().equals("")){
                    view_tag.textView.setText(dragobj.getS1().replaceFirst("____",dragobj.getS2()).replace("____",dragobj.getS5()));
                }else{
                    view_tag.textView.setText(dragobj.getS1().replace("____",dragobj.getS2()));
                }
            }
            // This label replaces the text set just above and is shown only when some pick is
            // wrong.
            if(dragobj.getS6()==null) {
                view_tag.textView3.setText("答案：" + dragobj.getS3().trim());
            }else{
                view_tag.textView3.setText("答案：" + dragobj.getS3().trim()+"  "+dragobj.getS6());
            }

            // Single blank: the pick's span is green if it is empty or correct and red otherwise,
            // and the answer line shows only on a wrong pick.
            if(exercise.isIf_submitted()){
                if(dragobj.getS6()==null){


                    SpannableString spanString = new SpannableString(view_tag.textView.getText().toString());
                    // The blank's start in the raw line is also where the pick starts after
                    // replacement, because the text before it is unchanged.
                    int startIndex = Integer.parseInt(anspos.get(position));//根据原有字串填入需要特殊处理的字串
                    int endIndex = startIndex + dragobj.getS2().length();
                    if(dragobj.getS2().equals("")||dragobj.getS2().equals(dragobj.getS3())){
                        spanString.setSpan(new ForegroundColorSpan(FragmentExerciseType9.this.getResources().getColor(R.color.green)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
                        view_tag.textView3.setVisibility(View.GONE);
                    }else {
                        spanString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
                        view_tag.textView3.setVisibility(View.VISIBLE);
                    }

                    view_tag.textView.setText(spanString);
                }else{

                    SpannableString spanString = new SpannableString(view_tag.textView.getText().toString());
                    // Worked example: "He ____ to ____ ." with "3_11" and picks "went" and
                    // "school" gives a first span of 3..7. The second span starts at 11-4+4 = 11
                    // and ends at 17.
                    int startIndex = Integer.parseInt(anspos.get(position).split("_")[0]);//根据原有字串填入需要特殊处理的字串
                    int endIndex = startIndex + dragobj.getS2().length();
                    // 第二个空的位置要扣掉第一个空"____"的长度，再加上第一个答案的长度
                    int start2 = Integer.parseInt(anspos.get(position).split("_")[1])-4+(endIndex-startIndex);
                    int endIndex2 = start2+dragobj.getS5().length();
                    if(dragobj.getS2().equals("")||dragobj.getS2().equals(dragobj.getS3())){
                        spanString.setSpan(new ForegroundColorSpan(FragmentExerciseType9.this.getResources().getColor(R.color.green)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
                        view_tag.textView3.setVisibility(View.GONE);
                    }else {
                        spanString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
                        view_tag.textView3.setVisibility(View.VISIBLE);

                    }
                    // The second blank's check sets the answer line's final visibility, so the
                    // line stays visible if either blank is wrong.
                    if(dragobj.getS5().equals("")||dragobj.getS5().equals(dragobj.getS6())){
                        spanString.setSpan(new ForegroundColorSpan(FragmentExerciseType9.this.getResources().getColor(R.color.green)), start2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(new UnderlineSpan(), start2, endIndex2, 0);
                        if(!dragobj.getS2().equals(dragobj.getS3())){
                            view_tag.textView3.setVisibility(View.VISIBLE);
                        }else{
                            view_tag.textView3.setVisibility(View.GONE);
                        }
                    }else {
                        spanString.setSpan(new ForegroundColorSpan(Color.RED), start2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(new UnderlineSpan(), start2, endIndex2, 0);
                        view_tag.textView3.setVisibility(View.VISIBLE);

                    }

                    view_tag.textView.setText(spanString);

                }

            }else{
                // The correct answer stays hidden until submission.
                view_tag.textView3.setVisibility(View.GONE);
            }

            // A final copy so the click and drag listeners can capture the holder.
            TextViewTag finalView_tag = view_tag;
            // Tapping the question before submission clears the row's picks and shows the chips
            // again. Clearing s2 on the first match makes later chips compare against an empty
            // string, so in effect the first chip with that text in flow order is the one shown.
            view_tag.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!exercise.isIf_submitted()){
                        if (dragobj.getS6() == null) {


                            if (dragobj.getS2() != null&&!dragobj.getS2().equals("")) {

                                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                    if (flowlayout.getChildAt(i).getTag().equals(dragobj.getS2())) {
                                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                        dragobj.setS2("");
                                        finalView_tag.textView.setText(dragobj.getS1());
                                    }
                                }

                            }
                        }else{
                            if (!dragobj.getS2().equals("")) {

                                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                    if (flowlayout.getChildAt(i).getTag().equals(dragobj.getS2())) {
                                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                        dragobj.setS2("");
                                        finalView_tag.textView.setText(dragobj.getS1());
                                    }
                                }

                            }
                            // The second blank is given back the same way, and the row's text
                            // returns to the raw line.
                            if (!dragobj.getS5().equals("")) {
                            for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                if (flowlayout.getChildAt(i).getTag().equals(dragobj.getS5())) {
                                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                    dragobj.setS5("");
                                    finalView_tag.textView.setText(dragobj.getS1());
                                }
                            }

                            }
                        }
                    }

                }
            });
            // The whole row is the drop target. Entering tints it light grey, and leaving or
            // dropping turns it white again.
            view.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // Returning true only for plain-text drags is what lets this row
                            // receive the later drag events.
                            if (event.getClipDescription().hasMimeType((ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                                return true;
                            } else {
                                return false;
                            }
                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;

                        case DragEvent.ACTION_DROP:
                            // 所有空都已填满时不再接收
                            if (!dragobj.getS5().equals("") && !dragobj.getS2().equals("")) {
                                break;
                            }
                            // Single-blank rows keep s5 empty, so the check above never blocks
                            // them, and their previous pick is swapped out below instead.
                            String src = event.getClipData().getItemAt(0).getText().toString();

                            // 单空已填时，把原来的选项放回去. One hidden chip of that text comes back, as
                            // another row may hold a chip of the same text.
                            if (dragobj.getS6() == null && !dragobj.getS2().equals("")) {
                                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                    if (flowlayout.getChildAt(i).getTag().equals(dragobj.getS2())
                                            && flowlayout.getChildAt(i).getVisibility() == View.GONE) {
                                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }

                            }

                            // replace fills every marker in the line with the pick, but only the
                            // span at the recorded blank turns blue.
                            if (dragobj.getS6() == null) {

                                dragobj.setS2(src);

                                finalView_tag.textView.setText(dragobj.getS1().replace("____", src));
                                v.setBackgroundColor(Color.WHITE);

                                int startIndex = Integer.parseInt(anspos.get(position));//根据原有字串填入需要特殊处理的字串
                                int endIndex = startIndex + dragobj.getS2().length();
                                SpannableString spanString = new SpannableString(finalView_tag.textView.getText().toString());
                                spanString.setSpan(new ForegroundColorSpan(Color.BLUE), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spanString.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
                                finalView_tag.textView.setText(spanString);
                                // The dragged chip is hidden so the same chip cannot fill two
                                // blanks.
                                nowDragTextView.setVisibility(View.GONE);
                                break;
                            }

                            // The first blank of a two-blank row fills first. replaceFirst leaves
                            // the second marker in place for the next drop.
                            if (dragobj.getS2().equals("")) {

                                dragobj.setS2(src);

                                finalView_tag.textView.setText(dragobj.getS1().replaceFirst("____", src));
                                v.setBackgroundColor(Color.WHITE);

                                int startIndex = Integer.parseInt(anspos.get(position).split("_")[0]);//根据原有字串填入需要特殊处理的字串
                                int endIndex = startIndex + dragobj.getS2().length();
                                SpannableString spanString = new SpannableString(finalView_tag.textView.getText().toString());
                                spanString.setSpan(new ForegroundColorSpan(Color.BLUE), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spanString.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
                                finalView_tag.textView.setText(spanString);
                                nowDragTextView.setVisibility(View.GONE);
                                break;
                            }

                            // Reached only when the first blank is filled and the second is empty.
                            // The text shown already holds the first pick, so replacing the
                            // remaining marker fills the second blank. Both spans use the same
                            // offset formula as the scored view.
                            dragobj.setS5(src);

                            finalView_tag.textView.setText((finalView_tag.textView.getText().toString().replace("____",src)));
                            v.setBackgroundColor(Color.WHITE);

                            int startIndex = Integer.parseInt(anspos.get(position).split("_")[0]);//根据原有字串填入需要特殊处理的字串
                            int endIndex = startIndex + dragobj.getS2().length();
                            int start2 = Integer.parseInt(anspos.get(position).split("_")[1])-4+(endIndex-startIndex);
                            int endIndex2 = start2+dragobj.getS5().length();
                            SpannableString spanString = new SpannableString(finalView_tag.textView.getText().toString());
                            spanString.setSpan(new ForegroundColorSpan(Color.BLUE), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanString.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
                            spanString.setSpan(new ForegroundColorSpan(Color.BLUE), start2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanString.setSpan(new UnderlineSpan(), start2, endIndex2, 0);
                            finalView_tag.textView.setText(spanString);
                            nowDragTextView.setVisibility(View.GONE);
                            break;

                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackgroundColor(Color.LTGRAY);
                            return true;

                        case DragEvent.ACTION_DRAG_ENDED:
                            // 啥也不干
                            return true;

                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);
                            return true;

                        default:
                            return false;
                    }
                    // Cases that break out of the switch, including a drop refused on a full row,
                    // report the event as handled.
                    return true;
                }
            });

            return view;
        }


    }

    /**
     * One question row. s1 is the line text, s2 and s5 are the learner's picks for the first and
     * second blank, and s3 and s6 are the correct answers. s6 is null on single-blank rows and set
     * on two-blank rows.
     */
    private class Dragobj {
        private String s1;
        private String s2;
        private String s3;
        private String s4;
        private String s6;
        private String s5;



        public String getS1() {
            return s1;
        }

        public void setS1(String s1) {
            this.s1 = s1;
        }

        public String getS2() {
            return s2;
        }

        public void setS2(String s2) {
            this.s2 = s2;
        }

        public String getS3() {
            return s3;
        }

        public void setS3(String s3) {
            this.s3 = s3;
        }

        public String getS4() {
            return s4;
        }

        public void setS4(String s4) {
            this.s4 = s4;
        }

        public String getS5() {
            return s5;
        }

        public void setS5(String s5) {
            this.s5 = s5;
        }

        public String getS6() {
            return s6;
        }

        public void setS6(String s6) {
            this.s6 = s6;
        }
    }

    /**
     * 控件集合类
     */
    private class TextViewTag {



        /**
         * textView shows the question line, textView2 the first pick and textView3 the correct
         * answer, taken from tv, tv2 and tv3 of the row layout.
         */
        public TextView textView;
        public TextView textView2;
        public TextView textView3;


        public TextViewTag(
                TextView textView,
                TextView textView2,
                TextView textView3

        ) {

            this.textView = textView;
            this.textView2 = textView2;
            this.textView3 = textView3;

        }
    }
}
