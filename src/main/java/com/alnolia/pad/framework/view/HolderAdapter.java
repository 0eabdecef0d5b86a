/*
 * Turns each SelectableItem into a BaseHolderView. getView picks a registered holder class by view
 * type and reuses the recycled view only when it is exactly that class. Otherwise it builds a
 * holder by reflection through its public (Context) constructor. It then pushes the channel type
 * and binds the row.
 */
package com.alnolia.pad.framework.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alnolia.pad.framework.data.SelectableItem;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Shows each item through a BaseHolderView: view type n is the n-th registered holder class, made
 * by its (Context) constructor and reused for later rows of the same type.
 */
public class HolderAdapter extends BaseAdapter {

    protected final Context context;
    protected List<? extends SelectableItem> dataList;
    /**
     * Index n is view type n, so the order of the array fixes the type numbers.
     */
    private Class<? extends BaseHolderView>[] viewTypes;
    private String channelType;

    public HolderAdapter(Context context) {
        this.context = context;
    }

    public HolderAdapter(Context context, List<? extends SelectableItem> data,
            Class<? extends BaseHolderView> viewType) {
        this(context);
        setData(data);
        registerViewTypes(viewType);
    }

    public void registerViewTypes(Class<? extends BaseHolderView>... viewTypes) {
        this.viewTypes = viewTypes;
    }

    public void setData(List<? extends SelectableItem> data) {
        this.dataList = data;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public SelectableItem getItemAt(int position) {
        // Positions outside the list, or a null list, give null rather than throwing.
        return dataList != null && position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type is reported when nothing is registered.
        return viewTypes != null ? viewTypes.length : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType is not overridden here and BaseAdapter returns 0, so every row uses
        // viewTypes[0] unless a subclass maps positions to types.
        Class<? extends BaseHolderView> type = viewTypes[getItemViewType(position)];
        BaseHolderView holderView;
        // The check is exact class equality: a recycled view of a subclass or of another holder is
        // not reused.
        if (convertView != null && convertView.getClass() == type) {
            holderView = (BaseHolderView) convertView;
        } else {
            try {
                // getConstructor finds only public constructors, so the holder class needs a
                // public one that takes just a Context.
                holderView = type.getConstructor(Context.class).newInstance(context);
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(type + " needs a (Context) constructor", e);
            } catch (InstantiationException e) {
                throw new IllegalStateException(e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // The holder constructor's own exception is passed on as the cause, not its
                // reflective wrapper.
                throw new IllegalStateException(e.getCause());
            }
        }
        holderView.setChannelType(channelType);
        holderView.bindData(getItemAt(position), position);
        return holderView;
    }
}
