/*
 * Hosts a MainFindServiceFragment scoped to one building, using the building id and name passed as
 * extras. The title shows the name, or a string resource when the name is null, and the right
 * button starts with the first tab label. initView attaches the fragment or reuses a restored one,
 * and initData must come after it because it passes a bundle with the building id and current city
 * to that fragment. The right button asks the fragment for its second tab, and setTitleRight
 * replaces the right label with the ranking entry at the given position.
 */
package com.welronia.hkf.module.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.hkf.R;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.module.MainFindServiceFragment;

public class ProjectFindServiceActivity extends BaseTitleBarActivity {
	private String buildingId;
	private String buildingName;

	private MainFindServiceFragment mfsFragment;

	public static void openProjectFindService(Activity act, String id, String name) {
		Intent it = new Intent(act, ProjectFindServiceActivity.class);
		it.putExtra("BUILDING_ID", id);
		it.putExtra("BUILDING_NAME", name);
		act.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildingId = getIntent().getStringExtra("BUILDING_ID");
		buildingName = getIntent().getStringExtra("BUILDING_NAME");

		setContentView(R.layout.activity_fragment);
		setTitleBar(getString(R.string.common_back), buildingName == null ? getString1(R.string.find_service_title):buildingName,
				getResources().getStringArray(R.array.main_find_service_tab)[0],
				getDrawable1(R.drawable.common_btn_back_nor), getDrawable1(R.drawable.home_arrow));
		initView();
		initData();
	}

	private void initView() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// A recreated activity takes up its restored fragment instead of stacking a new one on it.
		mfsFragment = (MainFindServiceFragment) getSupportFragmentManager().findFragmentById(R.id.activity_fragment);
		if (mfsFragment == null) {
			mfsFragment = new MainFindServiceFragment();
			transaction.add(R.id.activity_fragment, mfsFragment);
		}
		// The transaction is only scheduled here, so initData reaches refreshData before the
		// fragment is necessarily attached.
		transaction.commitAllowingStateLoss();
	}

	private void initData() {
		// The city is read once at this point; later changes to KFTApp.current_city are not passed
		// on.
		Bundle bd = MainFindServiceFragment.getBundleData(buildingId, KFTApp.current_city);
		mfsFragment.refreshData(bd);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layout_titlebar_base_2_left:
			finish();
			break;
		case R.id.layout_titlebar_base_2_right:
			mfsFragment.showTabTwo();
			break;
		}
	}

	public void setTitleRight(int position) {
		// position must be a valid index into the ranking array, e.g. 0 for its first entry, or
		// the array access throws.
		mTitleBarHelper.getTvRight().setText(getResources().getStringArray(R.array.main_find_service_ranking_brief)[position]);
	}
}
