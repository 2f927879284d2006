/*
 * Fills list rows with an agent's portrait, name, years of work, deal count, service areas,
 * service buildings and star rating. The adapter inflates one row layout for each view holder and
 * gives the holder the click listener the adapter was built with. The base adapter then calls
 * showDataAll, showDataNoImg or showImg, so text can be filled with or without the photo. showImg
 * keeps the last requested URL in the image view's tag, so a row that already shows that URL skips
 * the reload. The two other image paths clear the tag and cancel any pending load.
 */
package com.welronia.hkf.module.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronia.codebase.adapters.BaseListAdapter;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.Agent;
import com.welronia.hkf.widget.FiveStarProgressBar;
import com.squareup.picasso.Picasso;

public class MainFindServiceAdapter extends BaseListAdapter<Agent> {

    public static final String PRAISE_AGENT = "praise_agent_";
    private View.OnClickListener onClickListener;

    public MainFindServiceAdapter(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder<Agent> initViewHolder() {
        // The row is inflated with no parent, so its root gets no layout params from a parent at
        // inflation time.
        return new MainFindServiceViewHolder(View.inflate(context, R.layout.item_find_service, null), onClickListener);
    }

    /**
     * Holds the row's views, found once in the constructor, and refills them from the base class's
     * data field each time a row is bound.
     */
    public static class MainFindServiceViewHolder extends ViewHolder<Agent> {
        ImageView itemAgentHead;                //经纪人头像
        TextView itemAgentName;                 //经纪人姓名
        TextView itemAgentExperience;            //经纪人从业时长
        TextView itemAgentSuccessCount;          //经纪人成功案例
        TextView itemAgentServiceArea;           //经纪人服务区域
        TextView itemAgentServiceBuild;          //经纪人服务楼盘
        TextView itemAgentRatingbarNum;          //经纪人评分数字
        FiveStarProgressBar itemStarProgressBar; //经纪人评分

        public MainFindServiceViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            itemAgentHead = itemView.findViewById(R.id.item_find_service_agent_head);
            itemAgentName = itemView.findViewById(R.id.item_find_service_agent_name);
            itemAgentExperience = itemView.findViewById(R.id.item_find_service_agent_experience);
            itemAgentSuccessCount = itemView.findViewById(R.id.item_find_service_agent_success_count);
            itemAgentServiceArea = itemView.findViewById(R.id.item_find_service_agent_service_area);
            itemAgentServiceBuild = itemView.findViewById(R.id.item_find_service_agent_service_build);
            itemAgentRatingbarNum = itemView.findViewById(R.id.item_find_service_agent_ratingbar_num);
            itemStarProgressBar = itemView.findViewById(R.id.item_find_service_agent_ratingbar);
        }

        @Override
        public void showDataAll() {
            showData();
            showImg();
        }

        @Override
        public void showDataNoImg() {
            showData();
            // Clearing the tag matters: showImg reloads only when the tag differs from the URL, so
            // a stale tag would skip the next load. A load still under way is cancelled, or it
            // would land the previous agent's photo here.
            Picasso.with(getItemView().getContext()).cancelRequest(itemAgentHead);
            itemAgentHead.setImageBitmap(null);
            itemAgentHead.setTag(null);
        }

        @Override
        public void showImg() {
            // An empty URL clears both image and tag so a recycled row never keeps another agent's
            // photo, cancelling a load still under way.
            if (StringUtil.isEmpty(data.getHeadImg())) {
                Picasso.with(getItemView().getContext()).cancelRequest(itemAgentHead);
                itemAgentHead.setImageBitmap(null);
                itemAgentHead.setTag(null);
            } else if ((itemAgentHead.getTag() == null || !(itemAgentHead.getTag() instanceof String)
                    || !TextUtils.equals(data.getHeadImg(), (String) itemAgentHead.getTag()))
                    && !StringUtil.isEmpty(data.getHeadImg())) {
                // The default head drawable shows while loading and also when the load fails, so
                // the row never stays blank for a non-empty URL.
                Picasso.with(getItemView().getContext())
                        .load(data.getHeadImg())
                        .placeholder(R.drawable.agent_default_head_photo)
                        .error(R.drawable.agent_default_head_photo)
                        .into(itemAgentHead);
                // The tag is set as soon as the request is issued, not when it finishes, so a
                // rebind to the same URL during loading does not start a second request.
                itemAgentHead.setTag(data.getHeadImg());
            }
        }

        public void showData() {
            itemAgentName.setText(data.getName());
            // Empty work years show "暂无" instead of blank text.
            itemAgentExperience.setText(StringUtil.isEmpty(data.getWorkYear()) ? "暂无" : data.getWorkYear());
            // The deal total is joined with the unit "套", so 12 becomes "12套".
            itemAgentSuccessCount.setText(data.getDealTotal() + "套");
            // Commas in the area list become slashes, so "A,B" shows as "A/B". The "暂无" fallback
            // has no comma, so replace leaves it unchanged.
            itemAgentServiceArea.setText((StringUtil.isEmpty(data.getArea()) ? "暂无" : data.getArea()).replace(",", "/"));
            // Commas in the building list become " | ", so "X,Y" shows as "X | Y".
            itemAgentServiceBuild.setText((StringUtil.isEmpty(data.getBuilding()) ? "暂无" : data.getBuilding()).replace(",", " | "));
            // A star value of 0 is treated as no rating: a plain 15-size label is shown and the
            // star bar is hidden. Both branches set the visibility, typeface and size, so a
            // recycled row never keeps the other branch's style.
            if (data.getStar() == 0) {
                itemAgentRatingbarNum.setText("暂无评分");
                itemAgentRatingbarNum.setTypeface(Typeface.DEFAULT);
                itemAgentRatingbarNum.setTextSize(15);
                itemStarProgressBar.setVisibility(View.GONE);
            } else {
                itemStarProgressBar.setVisibility(View.VISIBLE);
                itemStarProgressBar.setGap(0.2f);
                // Appending an empty string turns the star value into its plain text form for the
                // label, while the bar gets the same value as its progress.
                itemAgentRatingbarNum.setText(data.getStar() + "");
                itemStarProgressBar.setProgress(data.getStar());
                itemAgentRatingbarNum.setTypeface(Typeface.DEFAULT_BOLD);
                itemAgentRatingbarNum.setTextSize(20);
            }
        }
    }
}
