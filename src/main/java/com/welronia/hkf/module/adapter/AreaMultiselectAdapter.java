/*
 * Lists area names as rows with a tick image, showing the selected icon for rows whose position is
 * in a list of selected positions. The adapter passes its list reference to each holder it
 * creates, so callers change the selection by editing that list and rebinding.
 */
package com.welronia.hkf.module.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronia.codebase.adapters.BaseListAdapter;
import com.welronia.hkf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description   :地区选择级联
 */
public class AreaMultiselectAdapter extends BaseListAdapter<String>{
	private List<Integer> selectPostion = new ArrayList<>();

	public AreaMultiselectAdapter(Context context) {
		super(context);
	}

	/**
	 * A null argument is ignored; a new list reaches only holders created after this call, since
	 * existing holders keep the list they were given.
	 */
	public void setSelectPostion(List<Integer> selectPostion) {
		if(selectPostion!=null)
			this.selectPostion = selectPostion;
	}

	@Override
	public ViewHolder<String> initViewHolder() {
		return new AreaMultiselectViewHolder(View.inflate(context, R.layout.item_dialog_area_multiselect,null),selectPostion);
	}

	public static class AreaMultiselectViewHolder extends ViewHolder<String> {
		private List<Integer> selectPostion = new ArrayList<>();

		TextView itemOption;
		ImageView itemOptionSelect;

		public AreaMultiselectViewHolder(View itemView,List<Integer> selectPostion) {
			super(itemView);
			this.selectPostion = selectPostion;
			itemOption = itemView.findViewById(R.id.item_option);
			itemOptionSelect = itemView.findViewById(R.id.item_option_select);
		}

		@Override
		public void showDataAll() {
			itemOption.setText(data);
			if(selectPostion.contains(position)){
				itemOptionSelect.setImageResource(R.drawable.service_bt_choose_pre);
			}else{
				itemOptionSelect.setImageResource(R.drawable.service_bt_choose_nor);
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
