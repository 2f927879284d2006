/*
 * Lists string options in a bottom sheet and marks one index as selected with a colour and a check
 * image. The adapter keeps the selected index, hands it to each holder it creates and pushes later
 * changes to holders already made. Each holder compares that index with its own position when it
 * binds.
 */
package com.welronia.hkf.module.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronia.codebase.adapters.BaseRecyclerViewAdapter;
import com.welronia.hkf.R;

public class DialogBottomSheetAdapter extends BaseRecyclerViewAdapter<String> {

    /**
     * Index of the selected row; it starts at 0, so the first option is marked until setSelect is
     * called.
     */
    protected int select = 0;

    public DialogBottomSheetAdapter(Context context) {
        super(context);
    }

    /**
     * Stores the index in every existing holder; colours change only when a row is next bound,
     * because this method does not redraw.
     */
    public void setSelect(int select) {
        this.select = select;
        for (MasonryView<String> masonryView : masonryViews) {
            ((DialogBottomSheetViewHolder) masonryView).setSelect(select);
        }
    }

    @Override
    public MasonryView<String> initMasonryView() {
        return new DialogBottomSheetViewHolder(View.inflate(context, R.layout.item_dialog_bottom_sheet, null), select);
    }

    public static class DialogBottomSheetViewHolder extends MasonryView<String> {

        protected TextView itemOption;
        protected ImageView itemOptionSelect;
        protected int select = -1;
        public DialogBottomSheetViewHolder(View itemView, int select) {
            super(itemView);
            this.select = select;
            itemOption = itemView.findViewById(R.id.item_option);
            itemOptionSelect = itemView.findViewById(R.id.item_option_select);
            itemView.setTag(this);
        }

        public void setSelect(int select) {
            this.select = select;
        }

        @Override
        public void showDataAll() {
            itemOption.setText(data);
            // Only the row whose position equals select is highlighted; an index outside the list
            // highlights nothing.
            if (select == position) {
                itemOption.setTextColor(itemView.getContext().getResources().getColor(R.color._4A67AB));
                itemOptionSelect.setVisibility(View.VISIBLE);
            } else {
                itemOption.setTextColor(itemView.getResources().getColor(R.color._505050));
                itemOptionSelect.setVisibility(View.GONE);
            }
        }

        @Override
        public void showDataNoImg() {
            showDataAll();
        }

        @Override
        public void showImg() {
        }
    }

}
