package com.brineria.xgnyydc.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A typed list adapter. Subclasses inflate their rows with {@code layoutInflater} and read the
 * rows from {@code datas}.
 */
public abstract class AdapterSimpleBase<T> extends BaseAdapter {

    protected LayoutInflater layoutInflater;
    protected List<T> datas;

    public AdapterSimpleBase(Context context, List<T> datas) {
        this.layoutInflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
