/*
 * Hosts a house list fragment and a map fragment in one container, showing one of them and hiding
 * the other. onActivityCreated calls init, which takes up children restored with the fragment or
 * adds new ones, then starts in list mode. refreshData stores its bundle and passes it on to both
 * children once they exist, and init replays a bundle that arrived earlier. Permission results are
 * forwarded to the map child.
 */
package com.welronia.hkf.module;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.hkf.R;
import com.welronia.hkf.app.KFTApp;

/**
 * 找房子---列表、地图模式
 */
public class MainFindHouseFragmentContainer extends BaseFragment {
    /**
     * These are the values setHouseListType takes; any value other than HOUSE_TYPE_LIST shows the
     * map.
     */
    public static final int HOUSE_TYPE_LIST = 1;                                //楼盘列表模式
    public static final int HOUSE_TYPE_MAP = 2;                                 //楼盘地图模式

    protected FragmentTransaction fragmentTransaction;
    /**
     * Last bundle given to refreshData, kept so init can pass it to the children.
     */
    protected Bundle bundle;
    protected MainFindHouseFragment mainFindHouseFragment;
    protected MainMapFragment mainMapFragment;

    @Override
    public View onCreateView(ViewGroup container, Bundle savedInstanceState, View root) {


        return root;
    }

    @Override
    public Integer initLayout() {
        return R.layout.fragment_main_find_container;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void refreshData(Bundle bundle) {
        super.refreshData(bundle);
        this.bundle = bundle;
        // Before init both children are null, so the bundle is only stored. Only the list child is
        // checked because init sets both together.
        if (mainFindHouseFragment != null) {
            mainFindHouseFragment.refreshData(bundle);
            mainMapFragment.refreshData(bundle);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // Children restored with a recreated activity are taken up again, not added twice.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof MainFindHouseFragment) mainFindHouseFragment = (MainFindHouseFragment) restored;
            if (restored instanceof MainMapFragment) mainMapFragment = (MainMapFragment) restored;
        }
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mainFindHouseFragment == null) {
            fragmentTransaction.add(R.id.main_find_container,mainFindHouseFragment  = new MainFindHouseFragment());
            fragmentTransaction.add(R.id.main_find_container,mainMapFragment = new MainMapFragment());
        }
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the cost of the change being lost if the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        setHouseListType(HOUSE_TYPE_LIST);

        if(bundle != null){
            mainFindHouseFragment.refreshData(bundle);
            mainMapFragment.refreshData(bundle);
        }
    }

    /**
     * 设置楼盘列表类型
     *
     * @param type 类型
     */
    public void setHouseListType(int type) {
        // Before the view exists root is null, and nothing is switched.
        if (root != null) {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
            if (type == HOUSE_TYPE_LIST){
                fragmentTransaction.hide(mainMapFragment);
                fragmentTransaction.show(mainFindHouseFragment);
            }else{
                fragmentTransaction.hide(mainFindHouseFragment);
                fragmentTransaction.show(mainMapFragment);
                // Each switch to the map refreshes it with a bundle from
                // MainFindServiceFragment.getBundleData for KFTApp.current_city.
                mainMapFragment.refreshData(MainFindServiceFragment.getBundleData(null, KFTApp.current_city));

            }

            fragmentTransaction.commit();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(mainMapFragment != null)
            mainMapFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
