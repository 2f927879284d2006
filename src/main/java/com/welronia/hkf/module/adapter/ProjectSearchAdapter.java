/*
 * Shows a building's name and address in each search-result row. These rows carry no image, so
 * showDataNoImg reuses showDataAll and showImg does nothing.
 */
package com.welronia.hkf.module.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welronia.codebase.adapters.BaseListAdapter;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.HouseBuilding;

public class ProjectSearchAdapter extends BaseListAdapter<HouseBuilding> {


	public ProjectSearchAdapter(Context context){
		super(context);
	}
	
	@Override
	public ViewHolder<HouseBuilding> initViewHolder() {
		// Inflated with no parent, the same way as the other list adapters.
		return new ProjectSearchViewHolder(View.inflate(context, R.layout.item_search, null));
	}
	
	public static class ProjectSearchViewHolder extends ViewHolder<HouseBuilding>{
	
		
		/**楼盘名称*/
		TextView searchName;
		/**房盘地址*/
		TextView searchAddress;
		
		public ProjectSearchViewHolder(View view) {
			super(view);
			this.searchName = view.findViewById(R.id.item_search_name);
			this.searchAddress = view.findViewById(R.id.item_search_address);
		}

		@Override
		public void showDataAll() {
			searchName.setText(data.getName());
			searchAddress.setText(data.getBuildAddress());
		}

		@Override
		public void showDataNoImg() {
			// The no-image path only has text to fill, so it shares the full bind.
			showDataAll();
		}

		@Override
		public void showImg() {
		}
		
		
	}
}
