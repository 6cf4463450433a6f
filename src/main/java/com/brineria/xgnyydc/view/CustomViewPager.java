/*
 * A ViewPager whose swiping can be switched off through setScroll; page changes made with
 * setCurrentItem(int) always skip the smooth-scroll animation.
 */
package com.brineria.xgnyydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public boolean scrollEnabled = true;//默认启用滑动

    public CustomViewPager(Context context) {
        super(context);
    }

        public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled the parent never sees the event, so it cannot start a drag
        // and the touch stays with the children.
        return this.scrollEnabled && super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.scrollEnabled && super.onTouchEvent(ev);
    }
    
        @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false); // 默认禁用平滑滚动动画
    }
    
    /**
     * 设置是否允许页面滑动
     * @param enabled true:允许滑动,false:禁止滑动
     */
    public void setScroll(boolean enabled){
        this.scrollEnabled=enabled;
    }
}
