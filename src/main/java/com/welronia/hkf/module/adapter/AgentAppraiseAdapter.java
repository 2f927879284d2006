/*
 * Binds review items into list rows, each showing a masked reviewer name, a month-day date, the
 * text and up to six pictures. The adapter holds settings (transparent background flag, image URL
 * prefix, picture click listener) that each holder reads when it is built, so they must be set
 * before rows are created. The first image container's tag records the images string last loaded,
 * which lets showImg skip reloading a row that already shows the same pictures; showDataNoImg
 * clears it.
 */
package com.welronia.hkf.module.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronia.codebase.adapters.BaseListAdapter;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.AgentEvaluate;
import com.squareup.picasso.Picasso;

/**
 * Description   :评论适配器
 */
public class AgentAppraiseAdapter extends BaseListAdapter<AgentEvaluate> {

	/**
	 * Read by each holder's constructor, so changing it affects only rows created afterwards.
	 */
	public boolean isAllEvaluation = false;
	/**
	 * Prefixed to every image path before loading; the empty default loads the path as is.
	 */
	public String imageDomain = "";
	public View.OnClickListener onClick;

	public AgentAppraiseAdapter(Context context) {
		super(context);
	}
	public void setIsAllEvaluation(boolean isAllEvaluation){
		this.isAllEvaluation = isAllEvaluation ;
	}

	public void setImageOnClick(View.OnClickListener onClick){
		this.onClick = onClick;
	}

	@Override
	public ViewHolder<AgentEvaluate> initViewHolder() {
		return new AgentAppraiseViewHolder(View.inflate(context, R.layout.item_agent_appraise,null),this);
	}

	public static class AgentAppraiseViewHolder extends ViewHolder<AgentEvaluate> {

		private AgentAppraiseAdapter adapter = null;

		TextView agentAppraiseName;
		TextView agentAppraiseTime;
		TextView agentAppraiseContent;
		LinearLayout agentAppraiseLayout;
		LinearLayout agentAppraiseImgOne;
		LinearLayout agentAppraiseImgTwo;
		ImageView agentAppraiseImg1;
		ImageView agentAppraiseImg2;
		ImageView agentAppraiseImg3;
		ImageView agentAppraiseImg4;
		ImageView agentAppraiseImg5;
		ImageView agentAppraiseImg6;



		public AgentAppraiseViewHolder(View itemView, AgentAppraiseAdapter ad) {
			super(itemView);

			this.adapter = ad;
			agentAppraiseName = itemView.findViewById(R.id.item_agent_appraise_name);
			agentAppraiseTime = itemView.findViewById(R.id.item_agent_appraise_time);
			agentAppraiseContent = itemView.findViewById(R.id.item_agent_appraise_content);
			//项目包裹
			agentAppraiseLayout = itemView.findViewById(R.id.item_agent_appraise_layout);
			agentAppraiseImgOne = itemView.findViewById(R.id.item_agent_appraise_img_one);
			agentAppraiseImgTwo = itemView.findViewById(R.id.item_agent_appraise_img_two);
			agentAppraiseImg1 = itemView.findViewById(R.id.item_agent_appraise_img_1);
			agentAppraiseImg2 = itemView.findViewById(R.id.item_agent_appraise_img_2);
			agentAppraiseImg3 = itemView.findViewById(R.id.item_agent_appraise_img_3);
			agentAppraiseImg4 = itemView.findViewById(R.id.item_agent_appraise_img_4);
			agentAppraiseImg5 = itemView.findViewById(R.id.item_agent_appraise_img_5);
			agentAppraiseImg6 = itemView.findViewById(R.id.item_agent_appraise_img_6);

			// Both image containers start hidden, and showData makes them visible as the image
			// count needs.
			agentAppraiseImgOne.setVisibility(View.GONE);
			agentAppraiseImgTwo.setVisibility(View.GONE);


			// The background is picked once per holder here; 0x00000000 is fully transparent.
			if(this.adapter.isAllEvaluation){
				agentAppraiseLayout.setBackgroundColor(0x00000000);
			}else{
				agentAppraiseLayout.setBackgroundResource(R.drawable.s);
			}


			// One shared listener serves all six pictures; the tags set below give it the index, 0
			// to 5, of the picture tapped.
			agentAppraiseImg1.setOnClickListener(ad.onClick);
			agentAppraiseImg2.setOnClickListener(ad.onClick);
			agentAppraiseImg3.setOnClickListener(ad.onClick);
			agentAppraiseImg4.setOnClickListener(ad.onClick);
			agentAppraiseImg5.setOnClickListener(ad.onClick);
			agentAppraiseImg6.setOnClickListener(ad.onClick);

			agentAppraiseImg1.setTag(0);
			agentAppraiseImg2.setTag(1);
			agentAppraiseImg3.setTag(2);
			agentAppraiseImg4.setTag(3);
			agentAppraiseImg5.setTag(4);
			agentAppraiseImg6.setTag(5);
		}

		@Override
		public void showDataAll() {
			showData();
			showImg();
		}

		@Override
		public void showDataNoImg() {
			showData();
			// Clearing the bitmaps and the cached images tag means the next showImg call loads the
			// pictures again instead of returning early.
			agentAppraiseImg1.setImageBitmap(null);
			agentAppraiseImg2.setImageBitmap(null);
			agentAppraiseImg3.setImageBitmap(null);
			agentAppraiseImg4.setImageBitmap(null);
			agentAppraiseImg5.setImageBitmap(null);
			agentAppraiseImg6.setImageBitmap(null);
			agentAppraiseImgOne.setTag(null);
		}

		@Override
		public void showImg() {
			if(agentAppraiseImgOne.getTag()!=null)
				if((agentAppraiseImgOne.getTag() instanceof String)
						&&TextUtils.equals((String)agentAppraiseImgOne.getTag(),data.getImages()))
					return;

			//方法是倒过来执行
			if(data.getImagesList()!=null){
				// Cases fall through, so a list of 3 loads indices 2, 1 and 0 into the third,
				// second and first views, in that order.
				int ls = data.getImagesList().size();
				switch (ls){
					case 6:
						showImagePicasso(data.getImagesList().get(5),agentAppraiseImg6);
					case 5:
						showImagePicasso(data.getImagesList().get(4),agentAppraiseImg5);
					case 4:
						showImagePicasso(data.getImagesList().get(3),agentAppraiseImg4);
					case 3:
						showImagePicasso(data.getImagesList().get(2),agentAppraiseImg3);
					case 2:
						showImagePicasso(data.getImagesList().get(1),agentAppraiseImg2);
					case 1:
						showImagePicasso(data.getImagesList().get(0),agentAppraiseImg1);
						break;
				}
				agentAppraiseImgOne.setTag(this.data.getImages());
			}
		}

		private void showImagePicasso(String imagePath,ImageView imageView){
			// Builds the URL by prefixing imageDomain to the path and lets Picasso load it into
			// the view.
			Picasso.with(itemView.getContext()).load(adapter.imageDomain+imagePath).into(imageView);
		}



		private void showData() {
			//以便点击事件获取数据
			agentAppraiseLayout.setTag(data.getImagesList());
			if(data.getImagesList()!=null){
				int ls = data.getImagesList().size();
				// Visibility is reset on every bind because holders are reused: this switch falls
				// through to show every view up to the count, and the next switch hides the rest.
				// With 2 images, the first container and second view are shown, then the third,
				// fourth and sixth views become INVISIBLE, keeping their space, and the second
				// container is GONE.
				switch (ls){
					case 6:
						agentAppraiseImg6.setVisibility(View.VISIBLE);
					case 5:
						agentAppraiseImgTwo.setVisibility(View.VISIBLE);
					case 4:
						agentAppraiseImg4.setVisibility(View.VISIBLE);
					case 3:
						agentAppraiseImg3.setVisibility(View.VISIBLE);
					case 2:
						agentAppraiseImg2.setVisibility(View.VISIBLE);
					case 1:
						agentAppraiseImgOne.setVisibility(View.VISIBLE);
				}

				switch (ls){
					case 0:
						agentAppraiseImgOne.setVisibility(View.GONE);
					case 1:
						agentAppraiseImg2.setVisibility(View.INVISIBLE);
					case 2:
						agentAppraiseImg3.setVisibility(View.INVISIBLE);
					case 3:
						agentAppraiseImg4.setVisibility(View.INVISIBLE);
					case 4:
						agentAppraiseImgTwo.setVisibility(View.GONE);
						agentAppraiseImg6.setVisibility(View.INVISIBLE);
						break;
					case 5:
						agentAppraiseImg6.setVisibility(View.INVISIBLE);
						break;
				}
			}else{
				agentAppraiseImgOne.setVisibility(View.GONE);
				agentAppraiseImgTwo.setVisibility(View.GONE);
			}


			String name;
			// Only the first character is kept, so a name such as Wang shows as W***; an empty
			// name shows four stars.
			if (data.getName().length() > 0) {
				name = data.getName().substring(0,1) + "***";
			}else{
				name = "****";
			}

			agentAppraiseName.setText(name);
			agentAppraiseTime.setText(StringUtil.getFormatTime(data.getCreateDate(),"MM-dd"));
			agentAppraiseContent.setText(StringUtil.getNoEmpty(data.getContent()));
		}
	}
}
