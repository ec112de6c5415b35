/*
 * Base list adapter that holds the caller's list by reference; each add, delete and update method
 * changes that list and then calls notifyDataSetChanged.
 */
package com.telmevia.jmqx.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SingleTypeAdapter<T> extends BaseAdapter {
    protected List<T> myList;
    public Context mContext;

    public SingleTypeAdapter(Context mContext, List<T> myList) {
        this.mContext = mContext;
        // The list is not copied, so the caller sees every change the adapter makes.
        this.myList = myList;
    }

    public void addItem(T t) {
        // Only the add methods create a list when it is null; deleteItem, deleteList and update
        // need a non-null list.
        if (myList == null) {
            myList = new ArrayList<>();
        }
        myList.add(t);
        notifyDataSetChanged();
    }

    public void addList(List<T> list) {
        if (myList == null) {
            myList = new ArrayList<>();
        }
        myList.addAll(list);
        notifyDataSetChanged();
    }

    public void deleteItem(T t) {
        // remove(Object) drops only the first element equal to t.
        myList.remove(t);
        notifyDataSetChanged();
    }

    public void deleteList(List<T> list) {
        myList.removeAll(list);
        notifyDataSetChanged();
    }

    /**
     * 刷新整个列表
     */
    public void update(List<T> list) {
        // If list is the adapter's own list, clear() empties both first, and the adapter ends up
        // empty.
        myList.clear();
        myList.addAll(list);
        notifyDataSetChanged();
    }

    public Boolean isNull() {
        if (myList == null || myList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be shown before any data arrives.
        return myList == null ? 0 : myList.size();
    }

    @Override
    public T getItem(int i) {
        return myList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
