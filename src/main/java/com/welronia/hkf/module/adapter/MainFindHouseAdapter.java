/*
 * Shows building listings as list rows with a picture, name, price, area and manager type,
 * discount, feature tags and up to six agent avatars. Text binding lives in showData and picture
 * loading in showImg. showDataAll runs both, while showDataNoImg binds text and clears every
 * picture so a recycled row shows no stale image. The item's agent count decides how many avatar
 * slots are visible and loaded, and image tags remember the loaded URL so a rebind with the same
 * URL skips the load.
 */
package com.welronia.hkf.module.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welronia.codebase.adapters.BaseListAdapter;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.HouseBuilding;
import com.welronia.hkf.widget.CircleImageView;
import com.welronia.hkf.widget.HouseSpecialityView;
import com.welronia.hkf.widget.ImageViewFixedProportion;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class MainFindHouseAdapter extends BaseListAdapter<HouseBuilding> {

    /**
     * Read only when a holder is created, so setIsCollect must be called before rows are built;
     * holders already made keep their old value.
     */
    private boolean isCollect = false;

    public MainFindHouseAdapter(Context context) {
        super(context);
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    @Override
    public ViewHolder<HouseBuilding> initViewHolder() {
        return new MainFindHouseViewHolder(View.inflate(context, R.layout.item_find_house, null), isCollect);
    }

    public static class MainFindHouseViewHolder extends ViewHolder<HouseBuilding> {

        /**
         * Agent count of the bound item; set in both showData and showImg and used to limit the
         * avatar loops.
         */
        int headCount = 6;
        CircleImageView[] agentHeads;
        ImageViewFixedProportion itemImage;
        TextView itemName;
        TextView itemPrice;
        TextView itemAreaType;
        TextView itemDiscount;
        TextView itemAgentCount;
        CircleImageView agentH1;
        CircleImageView agentH2;
        CircleImageView agentH3;
        CircleImageView agentH4;
        CircleImageView agentH5;
        CircleImageView agentH6;
        View itemDiscountLine;
        private boolean isCollect = false;
        HouseSpecialityView hsHouseSpeciality;
        String priceUnit;
        String priceNo;

        public MainFindHouseViewHolder(View itemView, boolean isCollect) {
            super(itemView);
            this.isCollect = isCollect;
            itemImage = itemView.findViewById(R.id.item_find_house_image);
            itemName = itemView.findViewById(R.id.item_find_house_name);
            itemPrice = itemView.findViewById(R.id.item_find_house_price);
            itemAreaType = itemView.findViewById(R.id.item_find_house_area_type);
            itemDiscount = itemView.findViewById(R.id.item_find_house_discount);
            itemAgentCount = itemView.findViewById(R.id.item_find_house_agent_count);
            agentH1 = itemView.findViewById(R.id.item_find_house_agent_h1);
            agentH2 = itemView.findViewById(R.id.item_find_house_agent_h2);
            agentH3 = itemView.findViewById(R.id.item_find_house_agent_h3);
            agentH4 = itemView.findViewById(R.id.item_find_house_agent_h4);
            agentH5 = itemView.findViewById(R.id.item_find_house_agent_h5);
            agentH6 = itemView.findViewById(R.id.item_find_house_agent_h6);
            itemDiscountLine = itemView.findViewById(R.id.item_find_house_discount_line);
            hsHouseSpeciality = itemView.findViewById(R.id.item_find_house_speciality);
            // Groups the six avatar views so the loops can index them; all start hidden until
            // showData sets how many to show.
            agentHeads =  new CircleImageView[] { agentH1, agentH2, agentH3, agentH4, agentH5, agentH6 };
            for (CircleImageView agentH : agentHeads) {
                agentH.setVisibility(View.GONE);
            }
            priceUnit = itemView.getResources().getString(R.string.main_find_house_price_unit);
            priceNo = itemView.getResources().getString(R.string.main_find_house_item_price_no);
            itemImage.setProportion(0.55f);

            // In collect mode the whole agent-count row is hidden, and showData also ties the
            // discount divider to the discount's visibility.
            if (this.isCollect) {
                ((View)itemAgentCount.getParent()).setVisibility(View.GONE);
            }

            itemView.setTag(this);
        }

        @Override
        public void showDataAll() {
            showData();
            showImg();
        }

        @Override
        public void showDataNoImg() {
            showData();

            // 因为 showImg 是异步的，可能数据变了还在加载图片，为了防止复用图片错乱，这里清空下
            Picasso.with(getItemView().getContext()).cancelRequest(itemImage);
            itemImage.setImageBitmap(null);
            itemImage.setTag(null);
            for (int i = 0; i < Math.min(headCount, agentHeads.length); i++) {
                Picasso.with(getItemView().getContext()).cancelRequest(agentHeads[i]);
                agentHeads[i].setImageBitmap(null);
                agentHeads[i].setTag(null);
            }

        }

        @Override
        public void showImg() {
            if (StringUtil.isEmpty(data.getLogo())) {
                Picasso.with(getItemView().getContext()).cancelRequest(itemImage);
                itemImage.setImageBitmap(null);
                itemImage.setTag(null);
            } else {
                // The logo is loaded only when the view's tag does not already hold the same URL,
                // which avoids reloading it on every rebind of an unchanged item.
                if (!(itemImage.getTag() != null && (itemImage.getTag() instanceof String) && TextUtils.equals(data.getLogo(), (String) itemImage.getTag())) && // 没有变化
                        !StringUtil.isEmpty(data.getLogo())) {
                    Picasso.with(getItemView().getContext()).load(data.getLogo())
                            .into(itemImage);
                    itemImage.setTag(data.getLogo());
                }
            }

            // 尝试加载头
            headCount = data.getAgentUserCount();
            // Loads at most min(agent count, 6) avatars and clears the slots beyond the URL list.
            // For a count of 4 with two URLs, slots 0 and 1 load, slots 2 and 3 are cleared, and
            // slots 4 and 5 stay hidden by showData.
            for (int i = 0; i < Math.min(headCount, agentHeads.length); i++) {
                if ( data.getAgentImgList() != null && // 有头
                        i <  data.getAgentImgList().size()) {
                    // Comparing with the tag skips the reload when the slot already shows this
                    // URL.
                    if (!TextUtils.equals(data.getAgentImgList().get(i), (String) agentHeads[i].getTag())) {
                        Picasso.with(getItemView().getContext()).load(data.getAgentImgList().get(i)).into(agentHeads[i]);
                        agentHeads[i].setTag(data.getAgentImgList().get(i));
                    }
                } else {
                    Picasso.with(getItemView().getContext()).cancelRequest(agentHeads[i]);
                    agentHeads[i].setImageBitmap(null);
                    agentHeads[i].setTag(null);
                }
            }
        }

        public void showData() {
            itemName.setText(data.getName());
            String price = data.getPrice();
            // A blank price or the text 0 shows the no-price string; any other value gets the unit
            // string appended, so 12000 becomes 12000 followed by the unit.
            if (StringUtil.isBlank(price) || TextUtils.equals("0", price.trim())) {
                price = priceNo;
            } else {
                price += priceUnit;
            }
            itemPrice.setText(price);
            boolean haveManagerType = data.getManagerType() != null && data.getManagerType().trim().length() > 0;
            // The dash and manager type appear only when a manager type is present; a null canton
            // is still printed as "null".
            itemAreaType.setText(data.getCanton() + (haveManagerType ? "-" + data.getManagerType() : ""));
            if (data.getDiscount() == null || data.getDiscount().trim().length() == 0) {
                itemDiscount.setVisibility(View.GONE);
                if (isCollect)
                    itemDiscountLine.setVisibility(View.GONE);
            } else {
                itemDiscount.setText(data.getDiscount());
                itemDiscount.setVisibility(View.VISIBLE);
                if (isCollect)
                    itemDiscountLine.setVisibility(View.VISIBLE);
            }

            if (data.getBuildingFeature() == null || data.getBuildingFeature().trim().length() == 0) {
                // INVISIBLE keeps the feature area's space in the layout.
                hsHouseSpeciality.setVisibility(View.INVISIBLE);
            } else {
                hsHouseSpeciality.setVisibility(View.VISIBLE);
                // Features come as one space-separated string; A B C becomes three tags.
                hsHouseSpeciality.setData(Arrays.asList(data.getBuildingFeature().trim().split(" ")));
            }
            headCount = data.getAgentUserCount();
            // Shows the first headCount avatar slots and hides the rest; a count above 6 shows all
            // six slots, while the text below still reports the full number, for example 9.
            for (int i = 0; i < agentHeads.length; i++) {
                if (i < headCount)
                    agentHeads[i].setVisibility(View.VISIBLE);
                else
                    agentHeads[i].setVisibility(View.GONE);
            }
            if (headCount == 0) {
                itemAgentCount.setText("暂无经纪人提供服务");
            } else {
                itemAgentCount.setText(headCount + "位经纪人为您服务");
            }
        }

    }

}
