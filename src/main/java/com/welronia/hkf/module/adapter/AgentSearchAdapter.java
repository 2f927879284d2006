/*
 * Binds agent search results into rows showing name, mobile number and service areas; rows have no
 * images, so showDataNoImg simply rebinds everything and showImg does nothing.
 */
package com.welronia.hkf.module.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welronia.codebase.adapters.BaseListAdapter;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.Agent;

/**
 * Description   :经纪人搜索
 */
public class AgentSearchAdapter extends BaseListAdapter<Agent> {

	public AgentSearchAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder<Agent> initViewHolder() {
		return new AgentSearchViewHolder(View.inflate(context, R.layout.item_agent_search,null));
	}

	public static class AgentSearchViewHolder extends ViewHolder<Agent> {

		TextView searchName;
		TextView searchPhone;
		TextView searchArea;
		public AgentSearchViewHolder(View itemView) {
			super(itemView);
			searchName = itemView.findViewById(R.id.item_agent_search_name);
			searchPhone = itemView.findViewById(R.id.item_agent_search_phone);
			searchArea = itemView.findViewById(R.id.item_agent_search_area);
		}

		@Override
		public void showDataAll() {
			searchName.setText(data.getName());
			searchPhone.setText(data.getMobile());
			// An empty area shows the placeholder 暂无 and returns before the formatting below.
			if(StringUtil.isEmpty(data.getArea())){
				searchArea.setText("暂无");
				return;
			}
			// Comma-separated areas become pipe-separated, so A,B shows as A | B.
			searchArea.setText(StringUtil.getNoEmpty(data.getArea()).replace(",", " | "));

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
