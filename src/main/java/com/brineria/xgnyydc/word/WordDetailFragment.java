package com.brineria.xgnyydc.word;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.fragment.BaseFragment;
import com.brineria.xgnyydc.view.CustomViewPager;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The word card of the study pager. "记住了" completes the word's first task (task1 = "3"), hands
 * the list back through the Callback and turns to the next page.
 */
@ContentView(R.layout.word_detail_fragment)
public class WordDetailFragment extends BaseFragment {

    /** The study screen that keeps the word list. */
    public interface Callback {
        void updateWords(List words);
    }

    @ViewInject(R.id.detail_image)
    private ImageView image;
    @ViewInject(R.id.detail_en)
    private TextView enText;
    @ViewInject(R.id.detail_ipa)
    private TextView ipaText;
    @ViewInject(R.id.detail_zh)
    private TextView zhText;
    @ViewInject(R.id.detail_examples)
    private TextView examplesText;
    @ViewInject(R.id.detail_next)
    private Button nextButton;

    private List words;
    private int wordIdx;
    private int pagePos;
    private CustomViewPager viewPager;

    public void setData(List words, int wordIdx, int pagePos, CustomViewPager viewPager) {
        this.words = words;
        this.wordIdx = wordIdx;
        this.pagePos = pagePos;
        this.viewPager = viewPager;
    }

    @Override
    protected void initView() {
        Word word = (Word) words.get(wordIdx);
        enText.setText(word.getEn());
        ipaText.setText(word.getIpa());
        zhText.setText(word.getZh());
        if (word.getAdditional() != null) {
            examplesText.setText(word.getAdditional().replace("<br>", "\n"));
        }
        if (word.getPhoto() != null && !word.getPhoto().equals("")) {
            String url = MyApplication.getProxyCacheServer().getProxyUrl(word.photourl + "&filename=" + word.getPhoto());
            x.image().bind(image, url, new ImageOptions.Builder().setFailureDrawableId(R.drawable.word_placeholder).build());
        }
    }

    @Override
    protected void setListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Word) words.get(wordIdx)).setTask1("3");
                if (getActivity() instanceof Callback) {
                    ((Callback) getActivity()).updateWords(words);
                }
                viewPager.setCurrentItem(pagePos + 1);
            }
        });
    }

    /** Back on the word card leaves the study screen. */
    public void handleBack() {
        getActivity().finish();
    }
}
