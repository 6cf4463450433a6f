/*
 * Gives every fragment of the app the same start-up and sound helpers. The layout is built by
 * xUtils from the subclass's annotation, the hook methods run once the view exists, and the right
 * and wrong sounds go through BaseActivity's static methods.
 */
package com.brineria.xgnyydc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.application.MyApplication;

import org.xutils.x;

import pay.PayOrder;

/**
 * Base of the @ContentView fragments: the view comes from xUtils injection, then initData,
 * initView and setListener run in that order (initView reads what initData set).
 */
public class BaseFragment extends Fragment {

    /**
     * Read once when the fragment is constructed, so it keeps whatever object appConfig held then;
     * a later reassignment of appConfig is not seen here.
     */
    public PayOrder myuser = MyApplication.appConfig;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initImmersionBar runs before the data hooks; every hook is empty here, so a subclass
        // overrides only the ones it needs.
        initImmersionBar();
        initData();
        initView();
        setListener();
    }

    public void initImmersionBar() {
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void setListener() {
    }

    protected void playRightAudio() {
        BaseActivity.playRightAudio();
    }

    protected void playErrorAudio() {
        BaseActivity.playErrorAudio();
    }

    /** True when the text holds a Chinese character. */
    public boolean isChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }
}
