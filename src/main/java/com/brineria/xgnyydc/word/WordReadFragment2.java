package com.brineria.xgnyydc.word;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.fragment.BaseFragment;

import java.io.IOException;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The read-aloud page of the study pager: a tap on the speaker plays the word, which completes the
 * word's second task (task2 = "3"); the list goes back through the Callback.
 */
@ContentView(R.layout.word_read_fragment)
public class WordReadFragment2 extends BaseFragment {

    /** The study screen that keeps the word list. */
    public interface Callback {
        void setWords(List words);
    }

    @ViewInject(R.id.read_en)
    private TextView enText;
    @ViewInject(R.id.read_zh)
    private TextView zhText;
    @ViewInject(R.id.read_audio)
    private ImageView audioIcon;

    private List words;
    private int wordIdx;

    public void setData(List words, int wordIdx) {
        this.words = words;
        this.wordIdx = wordIdx;
    }

    @Override
    protected void initView() {
        Word word = (Word) words.get(wordIdx);
        enText.setText(word.getEn());
        zhText.setText(word.getZh());
    }

    @Override
    protected void setListener() {
        audioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Word word = (Word) words.get(wordIdx);
                play(MyApplication.getProxyCacheServer().getProxyUrl(word.audio0url + "&filename=" + word.getAudio()));
                word.setTask2("3");
                if (getActivity() instanceof Callback) {
                    ((Callback) getActivity()).setWords(words);
                }
            }
        });
    }

    private void play(String url) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
        } catch (IOException e) {
            player.release();
            return;
        }
        audioIcon.setImageResource(R.drawable.word_audio_playing);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                if (isAdded()) {
                    audioIcon.setImageResource(R.drawable.word_audio_idle);
                }
            }
        });
        player.prepareAsync();
    }
}
