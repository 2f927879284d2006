/*
 * Shows a map for one project under a title bar whose left button goes back. startAction puts a
 * LatLng under "LATLNG" and a building under "BUILDING" into the launching intent. onCreate reads
 * those extras and places a MainMapFragment built from them into project_map_wrapper.
 */
package com.welronia.hkf.module.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.hkf.R;
import com.welronia.hkf.bean.HouseMap;
import com.welronia.hkf.module.MainMapFragment;

public class ProjectMapActicity extends BaseTitleBarActivity {
    private LatLng mLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLatLng = getIntent().getParcelableExtra("LATLNG");
        setContentView(R.layout.activity_project_map);
        setTitleBar(getString1(R.string.common_back), getString1(R.string.project_map), null,
                getDrawable1(R.drawable.common_btn_back_nor), null);
        initViewMap();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The left title-bar button behaves like the system back key.
            case R.id.layout_titlebar_base_2_left:
                onBackPressed();
                break;
        }
    }


    private void initViewMap() {
        LatLng latlng = getIntent().getParcelableExtra("LATLNG");
        HouseMap.BuildingListBean building = getIntent().getParcelableExtra("BUILDING");
        // replace() empties the container before adding, so it holds a single map fragment even if
        // this runs again.
        getSupportFragmentManager().beginTransaction().replace(R.id.project_map_wrapper,
                MainMapFragment.newInstance(this, latlng, building)).commit();
    }

    /**
     * The extra keys here must match the ones read in onCreate and initViewMap, or the fragment
     * receives nulls.
     */
    public static void startAction(Context context, LatLng latlng, HouseMap
            .BuildingListBean building) {
        Intent i = new Intent(context, ProjectMapActicity.class);
        i.putExtra("LATLNG", latlng);
        i.putExtra("BUILDING", building);
        context.startActivity(i);
    }


}
