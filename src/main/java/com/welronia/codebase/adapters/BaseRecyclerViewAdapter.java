/*
 * Base RecyclerView adapter that keeps its own item list and defers image loading while the list
 * is dragged or flung quickly. Every holder it creates is stored, so refresh and showImg can
 * repaint all of them directly as well as through notifyDataSetChanged. A shared isRolling flag,
 * driven by the listener that setOnScrollNotShowImg installs, decides at bind time whether a
 * holder shows text only or everything. Once scrolling slows or stops, showImg loads images on
 * each stored holder that has data. Clicks report the position stored in the item view's tag.
 */
package com.welronia.codebase.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.MasonryView<T>> {


    public abstract static class MasonryView<T> extends RecyclerView.ViewHolder {
        public T data;
        protected int position;

        public MasonryView(View itemView) {
            super(itemView);
        }

        public void setData(T data, int position, boolean isRolling) {
            this.data = data;
            this.position = position;
            // The tag carries the bound position, which the adapter's click listener reads back.
            itemView.setTag(position);
            // Visibility is reset because refresh may have hidden this recycled holder.
            itemView.setVisibility(View.VISIBLE);
            if (isRolling) {
                showDataNoImg();
            } else {
                showDataAll();
            }
        }

        public void refresh(List<T> datas) {
            // A holder left beyond a shrunken list gets null and is hidden. For example, shrinking
            // from 5 items to 3 hides the holders at positions 3 and 4; a null element is hidden
            // the same way.
            this.data = position < datas.size() ? datas.get(position) : null;
            if (this.data != null) {
                itemView.setVisibility(View.VISIBLE);
                showDataAll();
            } else {
                itemView.setVisibility(View.GONE);
            }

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

    protected int type;
    /**
     * Shared between the scroll listener and onBindViewHolder; set while the user drags or the
     * list moves fast.
     */
    protected boolean isRolling = false;
    protected Context context;
    /**
     * Every holder ever created. Entries are only added here, so refresh and showImg also reach
     * off-screen and recycled holders.
     */
    protected List<MasonryView<T>> masonryViews = new ArrayList<>();
    protected OnRecyclerItemClickListener itemClickListener;
    private List<T> datas;
    protected View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stays -1 when the view carries no Integer tag.
            int position = -1;
            if (view.getTag() != null && view.getTag() instanceof Integer) {
                position = (int) view.getTag();
            }
            itemClickListener.onItemClick(view, position, type);
        }
    };

    public void setOnScrollNotShowImg(RecyclerView recyclerView) {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (isRolling) {
                            isRolling = false;
                            showImg();
                        }

                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isRolling = true;
                        break;
                    // A fling keeps whatever flag was already set; onScrolled below decides when
                    // it has slowed enough.
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The threshold is 3 pixels per callback. A fling reporting dy 40, then 12, then 2
                // clears the flag at 2 and loads images; a dy of exactly 3 changes nothing.
                if (Math.abs(dy) < 3 && isRolling) {
                    isRolling = false;
                    showImg();
                }
                if (Math.abs(dy) > 3 && !isRolling) {
                    isRolling = true;
                }
            }
        });
    }

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    public void setData(List<T> list) {
        datas.clear();
        // A null list still refreshes, leaving the adapter empty; a non-null list refreshes
        // through addData.
        if (list != null) {
            addData(list);
        } else
            refresh();
    }


    public void addData(List<T> list) {
        // A null list is ignored without a refresh.
        if (list != null) {
            datas.addAll(list);
            refresh();
        }
    }


    public void deleteItem(T t) {
        // Removes the first equal element, and refreshes even if none matched.
        datas.remove(t);
        refresh();
    }

    public int getCount() {
        return datas.size();
    }

    public List<T> getData() {
        return datas;
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    //Will return the position passed as parameter.
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MasonryView<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        MasonryView<T> masonryView = initMasonryView();
        // The click listener is attached only at creation, so setOnRecyclerItemClickListener must
        // be called before holders are created to affect them.
        if (itemClickListener != null) {
            masonryView.itemView.setOnClickListener(onClick);
        }
        masonryViews.add(masonryView);
        return masonryView;
    }


    /**
     * Builds each new holder; the parent and viewType are not passed on to it.
     */
    public abstract MasonryView<T> initMasonryView();

    @Override
    public void onBindViewHolder(MasonryView masonryView, int position) {
        // Binds with the current scroll state, so items that appear mid-drag skip images until
        // showImg runs.
        masonryView.setData(datas.get(position), position, isRolling);
    }

    public void showImg() {
        for (MasonryView<T> masonryView : masonryViews) {
            if (masonryView.data != null)
                masonryView.showImg();
        }

    }

    public void refresh() {

        // Repaints existing holders directly, then tells the RecyclerView, so a change in item
        // count is laid out again.
        for (MasonryView<T> masonryView : masonryViews) {
            masonryView.refresh(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnRecyclerItemClickListener(int type, OnRecyclerItemClickListener itemClickListener) {
        this.type = type;
        this.itemClickListener = itemClickListener;
    }

    public interface OnRecyclerItemClickListener {

        /**
         * View点击事件
         *
         * @param view
         * @param position 当前ViewHolder的位置
         * @param type     类型
         */
        void onItemClick(View view, int position, int type);
    }
}
