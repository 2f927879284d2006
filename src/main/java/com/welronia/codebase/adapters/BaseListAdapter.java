package com.welronia.codebase.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of T. Each row is a ViewHolder made by initViewHolder and kept in
 * its view's tag; while the list flings, rows are bound without images, which are loaded once the
 * list stops.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Subclasses bind their views in the show* methods; getView sets data and position before it
     * calls them.
     */
    public abstract static class ViewHolder<T> {
        public View itemView;
        public T data;
        public int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * 加载所有的数据包括图片
         */
        public abstract void showDataAll();

        /**
         * 加载除图片外的所有数据
         */
        public abstract void showDataNoImg();

        /**
         * 加载所有的图片
         */
        public abstract void showImg();
    }

    protected Context context;
    protected List<T> data = new ArrayList<T>();
    /**
     * True while the list flings; rows bound then skip their images.
     */
    protected boolean isRolling = false;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must return a new holder whose itemView is already built; getView asks for one only when
     * there is no view to recycle.
     */
    public abstract ViewHolder<T> initViewHolder();

    /**
     * Replaces the rows with a copy of the given list; null empties it.
     */
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the given rows; null changes nothing.
     */
    public void addData(List<T> list) {
        if (list != null) {
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setData or addData changes the rows.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder<T> holder;
        if (convertView == null) {
            holder = initViewHolder();
            // The holder rides in the row's tag so that a recycled convertView gives it back, and
            // so that the scroll listener can find it among the list's children.
            holder.itemView.setTag(holder);
        } else {
            // Recycled views were made by this adapter, so the tag is the holder set above.
            holder = (ViewHolder<T>) convertView.getTag();
        }
        holder.data = getItem(position);
        holder.position = position;
        if (isRolling) {
            holder.showDataNoImg();
        } else {
            holder.showDataAll();
        }
        return holder.itemView;
    }

    public void setOnScrollNotShowImg(ListView listView) {
        setOnScrollNotShowImg(listView, null);
    }

    /**
     * Takes over the list's scroll listener; scroll events are passed on to onScrollListener (may
     * be null).
     */
    public void setOnScrollNotShowImg(ListView listView, final AbsListView.OnScrollListener onScrollListener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling holds back images. Touch scrolling counts as stopped, so it ends a
                // fling's hold and the rows load their images.
                if (scrollState == SCROLL_STATE_FLING) {
                    isRolling = true;
                } else if (isRolling) {
                    isRolling = false;
                    // Rows bound during the fling now load their images; header and footer rows
                    // carry no holder.
                    for (int i = 0; i < view.getChildCount(); i++) {
                        Object tag = view.getChildAt(i).getTag();
                        // A holder with null data was never bound, so it has nothing to show.
                        if (tag instanceof ViewHolder && ((ViewHolder<?>) tag).data != null) {
                            ((ViewHolder<?>) tag).showImg();
                        }
                    }
                }
                // The caller's listener hears each event after this adapter has handled it.
                if (onScrollListener != null) onScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null)
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }
}
