/*
 * Shows building markers on a Baidu map around the visible area and opens a building's details
 * when its marker is tapped. Location fixes, city changes and permission results all end in
 * moveToPosition, and each camera move that settles calls onMapStatusChangeFinish, which asks the
 * server for buildings around the new centre. Responses are tagged with the counter reqMarks so
 * that only current ones are kept, and then pass through MarkHandler, which waits a second before
 * markToMap redraws every marker. Started with a LATLNG argument, the fragment instead shows one
 * fixed building and registers no map listeners, so it never loads data.
 */
package com.welronia.hkf.module;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welronia.codebase.fragments.BaseFragment;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.OutLoggerUtil;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.City;
import com.welronia.hkf.bean.HouseMap;
import com.welronia.hkf.module.project.ProjectDetailActivity;
import com.welronia.hkf.util.BaiduMapUtil;
import com.welronia.hkf.util.PermissionUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class MainMapFragment extends BaseFragment
    implements
        BaiduMap.OnMarkerClickListener,
        View.OnClickListener,
        BDLocationListener,
        BaiduMap.OnMapStatusChangeListener {
    /**
     * Map view plus its controller mBDControl; both are set in initView and initMap before any
     * other method uses them.
     */
    MapView mMapView;
    BaiduMap mBDControl;
    LocationClient mLocClient;
    View mBtn;

    /**
     * When true, the next settled camera move requests buildings with distance "0" rather than the
     * on-screen radius, and then clears the flag; only handInit sets it.
     */
    private boolean isAutoLoad = false;// 第一次初始化 设为自动加载
    /**
     * True until handInit first runs; until then refreshData only stores the city in mCity instead
     * of moving the map.
     */
    private boolean canInit = true;// 判断是否可以handInit()
    private City mCity;
    /**
     * Incremented by each getData call and sent with the request, so a response can be matched
     * against the newest request.
     */
    private volatile int reqMarks = 0;
    private MarkHandler mHandler = new MarkHandler(this);

    /**
     * One off-screen marker layout and its holder, shared by every marker: generate refills it and
     * mark takes a bitmap of it each time.
     */
    PopHolder mPopHolder;
    View mPopWrapper;

    /**
     * Puts the building's position and data under the "LATLNG" and "BUILDING" keys, which initMap
     * and resumeBuilding read to enter single-building mode.
     */
    public static Fragment newInstance(Context ctx, LatLng latLng, HouseMap.BuildingListBean building) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("LATLNG", latLng);
        bundle.putParcelable("BUILDING", building);
        return Fragment.instantiate(ctx, "com.welronia.hkf.module.MainMapFragment", bundle);
    }

    @Override
    public View onCreateView(ViewGroup container, Bundle savedInstanceState, View root) {
        initView();
        initMap();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            handInit();
        }
    }

    @Override
    public Integer initLayout() {
        return R.layout.fragment_main_map;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        resumeBuilding();
    }

    /**
     * Runs on each resume. With a LATLNG argument it hides the locate button, centres on the
     * building and redraws its single marker after clearing the map.
     */
    private void resumeBuilding() {
        if (getArguments() != null) {
            LatLng latLng = getArguments().getParcelable("LATLNG");
            HouseMap.BuildingListBean building = getArguments().getParcelable("BUILDING");
            if (latLng != null) {
                mBtn.setVisibility(View.GONE);
                OutLoggerUtil.d("Detail,onRequestSucceed", "latitude " + latLng.latitude + " longitude " + latLng.longitude);
                moveToPosition(latLng);
                mBDControl.clear();
                mark(building);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MarkHandler.what);
        mLocClient.stop();
        mLocClient.unRegisterLocationListener(this);
        mMapView.onDestroy();
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void refreshData(Bundle bundle) {
        if (bundle != null) {
            City city = (City) bundle.getSerializable("city");
            if (city != null) {
                OutLoggerUtil.d("MainMapFragment", "change city: " + city.getCode() + " " + city.getGpsX() + " " + city.getGpsY());
                if (canInit) mCity = city;
                else {
                    if (city.isNearest()) {
                        //请求定位
                        if (mLocClient != null) {
                            startLoc();
                        }
                    } else {
                        if (!StringUtil.isEmpty(city.getGpsX()) && !StringUtil.isEmpty(city.getGpsY())) {
                            moveToPosition(new LatLng(Double.valueOf(city.getGpsY()), Double.valueOf(city.getGpsX())));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_map_btn) {
            startLoc();
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        moveToPosition(marker.getPosition());
        HouseMap.BuildingListBean bean = marker.getExtraInfo().getParcelable("HOUSE");
        if (bean != null) {
            ProjectDetailActivity.startAction(getActivity(), bean.getId());
        }
        return false;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        mLocClient.stop();
        if (bdLocation != null && mMapView != null) {
            //未获取地址信息
            if (bdLocation.getLocationDescribe() == null && !PermissionUtil.isGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showToast("定位失败");
                showHint(2);
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(bdLocation.getDirection())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBDControl.setMyLocationData(locData);
            moveToPosition(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty arrays, which count as not granted.
        OutLoggerUtil.d("MainMapFragment", requestCode + " " + Arrays.toString(grantResults) + " " + Arrays.toString(permissions));
        switch (requestCode) {
            // The location code matches the ACCESS_FINE_LOCATION request in startLoc, and the
            // file-systems code matches the storage request in showHint.
            case PermissionUtil.REQ_CODE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    OutLoggerUtil.d("MainMapFragment", "REQ_CODE_LOCATION: PERMISSION_GRANTED");
                    // The app-wide locator is restarted as well as this fragment's own client.
                    KFTApp.instance().startLoc();
                    startLoc();
                } else {
                    showHint(1);
                }
                break;
            case PermissionUtil.REQ_CODE_FILESYSTEMS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    OutLoggerUtil.d("MainMapFragment", "REQ_CODE_FILESYSTEMS: PERMISSION_GRANTED");
                    // A storage grant only retries the location fix; a denial does nothing
                    // further.
                    startLoc();
                }
                break;
            default:
                break;
        }

    }

    //region Map 地图状态改变
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        OutLoggerUtil.d("MainMapFragment", "onMapStatusChangeFinish: " + isAutoLoad);
        LatLng center = mapStatus.target;
        if (isAutoLoad) {
            getData("0", "" + center.longitude, "" + center.latitude);
            isAutoLoad = false;
        } else {
            // The radius is half the diagonal from the top-right to the bottom-left corner of the
            // map view. For example, a diagonal of 3001.4 m gives "1500.7", and cutting at the dot
            // sends "1500".
            int l = mMapView.getLeft();
            int r = mMapView.getRight();
            int t = mMapView.getTop();
            int b = mMapView.getBottom();
            LatLng en = mBDControl.getProjection().fromScreenLocation(new Point(r, t));
            LatLng sw = mBDControl.getProjection().fromScreenLocation(new Point(l, b));
            String radius = String.valueOf(DistanceUtil.getDistance(en, sw) / 2);
            String radiusMetres = radius.substring(0, radius.indexOf("."));
            getData(radiusMetres, "" + center.longitude, "" + center.latitude);
        }
    }
    //endregion

    private void initView() {
        // The marker layout is inflated with no parent and never attached; it is only used as a
        // bitmap source.
        mPopWrapper = View.inflate(getActivity(), R.layout.layout_main_map, null);
        mPopHolder = new PopHolder(mPopWrapper);
        mMapView = $(R.id.main_map_bd);
        mBtn = root.findViewById(R.id.main_map_btn);
        mBtn.setOnClickListener(this);
    }

    private void initMap() {
        //region init config
        mBDControl = mMapView.getMap();
        // The map view's second child is hidden only if it is an image or zoom control.
        View child = mMapView.getChildAt(1);
        //隐藏logo
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showScaleControl(false);//隐藏比例尺
        mMapView.showZoomControls(false);//隐藏缩放按钮
        mBDControl.setMyLocationEnabled(true);
        mBDControl.getUiSettings().setOverlookingGesturesEnabled(false);//禁用俯视手势
        mBDControl.getUiSettings().setRotateGesturesEnabled(false);//禁用旋转手势
        // Zoom is held between 12 and 20, and the fixed zoom of 15 in moveToPosition falls inside
        // that range.
        mBDControl.setMaxAndMinZoomLevel(20.0F, 12.0F);
        //定位相关配置
        mLocClient = new LocationClient(getActivity());
        // The listener receives the fixes that start() requests; it is unregistered in onDestroy.
        mLocClient.setLocOption(new BaiduMapUtil.Builder().build());
        mLocClient.registerLocationListener(this);
        //区分地图现在是从tab2显示,还是从项目详情(就一个详情)显示;
        if (getArguments() == null || getArguments().getParcelable("LATLNG") == null) {
            mBDControl.setOnMapStatusChangeListener(this);
            mBDControl.setOnMarkerClickListener(this);
        }
        //endregion
    }

    private void handInit() {
        OutLoggerUtil.d("MainMapFragment", "handInit: mCity is" + (mCity == null ? " null" : " not null"));
        //只获取一次;更换city时不再执行;
        if (canInit) {
            canInit = false;
            isAutoLoad = true;//取完毕城市数据后, 再切换 则通过坐标 请求数据
            if (mCity != null) {
                //城市选择"附近" => 重新请求定位
                if (mCity.isNearest()) {
                    //请求定位
                    if (mLocClient != null) {
                        startLoc();
                    }
                } else {
                    if (!StringUtil.isEmpty(mCity.getGpsX()) && !StringUtil.isEmpty(mCity.getGpsY())) {
                        // The data is requested directly with distance "0". The camera move that
                        // follows also settles while isAutoLoad is true and requests distance "0"
                        // again.
                        getData("0", "" + mCity.getGpsX(), "" + mCity.getGpsY());
                        moveToPosition(new LatLng(Double.valueOf(mCity.getGpsY()), Double.valueOf(mCity.getGpsX())));
                    }
                }
            }
        }
    }

    private void getData(final String distance, final String gpX, final String gpY) {
        // 请求计数 + 1, 只处理与最后计数对应的响应
        reqMarks = reqMarks + 1;
        HttpApiAction.getHouseMap(reqMarks, distance, gpX, gpY, new HttpConnectListener<HouseMap>() {
            @Override
            public void onRequestSucceed(HttpResponse<HouseMap> data) {
                OutLoggerUtil.d("MainMapFragment", "reqMarks: " + reqMarks + "Succeed: " + data.getRequestMark());
                // Responses whose mark is older than the latest request are dropped, so a slow
                // earlier response cannot overwrite newer markers, and so is one that arrives after
                // the fragment is gone. Failures are shown whatever their mark.
                if (data.getRequestMark() >= reqMarks && isAdded()) {
                    HouseMap map = data.getData();
                    if (map.isResult()) {
                        // Markers are not drawn here; the list goes through the handler, which
                        // debounces it.
                        mHandler.sendMsg(map.getBuildingList());
                    }
                }
            }

            @Override
            public void onRequestFailure(HttpResponse<HouseMap> data) {
                showToast(data.getRequestMsg());
            }
        });
    }

    private void startLoc() {
        // Without fine location permission the map does not move until the permission result comes
        // in.
        if (!PermissionUtil.isGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Asks through the parent fragment with the location code. The result comes back to
            // onRequestPermissionsResult, which starts location on grant.
            PermissionUtil.request(getParentFragment(), PermissionUtil.REQ_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            if (mLocClient != null) mLocClient.start();
        }
    }

    /**
     * A null list leaves the existing markers in place, while an empty list clears them all.
     */
    private void markToMap(List<HouseMap.BuildingListBean> houseMaps) {
        if (houseMaps != null) {
            mBDControl.clear();
            OutLoggerUtil.i("markToMap", "size of building: " + houseMaps.size());
            for (int i = 0; i < houseMaps.size(); i++) {
                mark(houseMaps.get(i));
            }
        }
    }

    /**
     * generate must run before fromView, because the icon is a snapshot of the shared layout as it
     * is at that moment. Coordinates are parsed as floats, with gpsY as latitude and gpsX as
     * longitude.
     */
    private void mark(HouseMap.BuildingListBean building) {
        generate(building);
        //房标
        LatLng ll = new LatLng(Float.valueOf(building.getGpsY()), Float.valueOf(building.getGpsX()));
        Bundle bundle = new Bundle();
        bundle.putParcelable("HOUSE", building);
        OverlayOptions option = new MarkerOptions().position(ll)
                .icon(BitmapDescriptorFactory.fromView(mPopWrapper))
                .extraInfo(bundle);
        mBDControl.addOverlay(option);
    }

    private void generate(HouseMap.BuildingListBean houseMap) {
        mPopHolder.tvAddr.setText("" + houseMap.getName());
        mPopHolder.tvArea.setText("" + houseMap.getManagerType());
        // An empty price or "0" shows the pending-price text instead of an average price.
        if (!StringUtil.isEmpty(houseMap.getPrice()) && !houseMap.getPrice().equals("0")) {
            mPopHolder.tvPrice.setText("均价：" + houseMap.getPrice() + "元/㎡");
        } else {
            mPopHolder.tvPrice.setText("价格待定");
        }
    }

    /**
     * Each move uses zoom 15, so any earlier user zoom is reset. A null target or a missing
     * controller does nothing.
     */
    private void moveToPosition(LatLng latLng) {
        if (latLng != null) {
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().zoom(15.0F).target(latLng).build());
            if (mBDControl != null) mBDControl.animateMapStatus(update);
        }
    }

    private void showHint(final int type) {
        // Type 1 means location permission was denied. Type 2 means storage is needed for
        // locating, and only type 2's OK button requests a permission, with the file-systems code.
        String message = type == 1 ? getString(R.string.main_map_hint1) : getString(R.string.main_map_hint2);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 2) {
                            PermissionUtil.request(getParentFragment(), PermissionUtil.REQ_CODE_FILESYSTEMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showToast("无法定位");
                    }
                }).create();
        dialog.show();
    }

    /**
     * Holds the three text views of the marker layout, so they are looked up once rather than for
     * every marker.
     */
    static class PopHolder {
        public TextView tvAddr;
        public TextView tvArea;
        public TextView tvPrice;

        public PopHolder(View v) {
            tvAddr = v.findViewById(R.id.main_map_box_addr);
            tvArea = v.findViewById(R.id.main_map_box_area);
            tvPrice = v.findViewById(R.id.main_map_box_price);
        }
    }

    /**
     * Redraws markers on the main thread after a one-second delay. The weak reference does not
     * keep the fragment alive, and a collected fragment means the message is dropped.
     */
    static class MarkHandler extends Handler {
        public static final int what = 1;
        private WeakReference<MainMapFragment> mWeakCtx;

        public MarkHandler(MainMapFragment ctx) {
            mWeakCtx = new WeakReference<>(ctx);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == what) {
                OutLoggerUtil.d("MainMapFragment", "handleMessage: start mark");
                if (mWeakCtx.get() != null) mWeakCtx.get().markToMap((List<HouseMap.BuildingListBean>) msg.obj);
            }
        }

        public void sendMsg(List<HouseMap.BuildingListBean> obj) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            // Any message still waiting is cancelled, so responses arriving less than a second
            // apart lead to one redraw, using the last list.
            removeMessages(what);
            sendMessageDelayed(msg, 1000);
            OutLoggerUtil.d("MainMapFragment", "MarkHandler: remove&send");
        }
    }
}
