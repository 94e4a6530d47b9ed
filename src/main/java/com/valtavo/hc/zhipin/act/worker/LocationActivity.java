/*
 * Lets the user pick a place on a map or from a list, then returns the address text and
 * coordinates to the screen that started it. onResume either opens PermissionsActivity or starts a
 * single location fix. The first fix adds a pin that follows the map center; after that, whenever
 * the camera stops, the center is reverse-geocoded on a worker thread. A geocoded address fills
 * the header row and starts a nearby POI search, while typed queries run a city POI search; both
 * searches feed one list through onPoiSearched. Tapping the header or a POI row sets the result
 * and finishes, and geoSeq and the query field keep stale answers off the screen.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.PermissionsActivity;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.LocationAdapter;
import com.valtavo.hc.zhipin.util.AMapUtil;
import com.valtavo.hc.zhipin.util.MapUtils;
import com.valtavo.hc.zhipin.util.PermissionsChecker;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own row-click, back-button, search-box and POI-search listener, so map-center
 * searches and typed searches both report to onPoiSearched.
 */
public class LocationActivity extends BaseAct implements AdapterView.OnItemClickListener, View.OnClickListener, SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, PoiSearch.OnPoiSearchListener {

    private AMap aMap;
    private MapView mapView;
    private PullToRefreshListView mPullList;
    private ListView mListView;
    private LocationAdapter mAdapter;
    private SearchView sv_location;
    private ImageView header_back;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private View header;
    private TextView locatedTitle;
    /**
     * Position of the last successful fix, used only to add the markers and move the camera there.
     */
    private LatLng locationLatLng;
    /**
     * 跟随地图中心移动的定位标记
     */
    private Marker locationMarker;
    /**
     * Map center from the last camera stop. getLoc copies it before starting its thread, and
     * onClose geocodes it again.
     */
    private double latitude;
    private double longitude;
    private TextView locatedAddress;
    private Handler handler = new Handler();
    /**
     * Counter bumped on the main thread and read on geocoding threads. A thread applies its result
     * only if no newer lookup has started since.
     */
    private volatile int geoSeq;
    /**
     * Page size for both POI searches, which always ask for page 0 only.
     */
    private int pageSize = 20;
    /**
     * List shared with LocationAdapter. onPoiSearched clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<PoiItem> mDatas = new ArrayList<>();
    private LinearLayout layoutLoading;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Filled from a successful fix and used as the city for typed searches; before that it stays
     * at its initial value.
     */
    private String cityCode = "";
    private PermissionsChecker mPermissionsChecker;

    /**
     * Limits the permission screen to one launch; onActivityResult clears it when permission is
     * refused.
     */
    private boolean isFirst = true;

    /**
     * Receives fixes from locationClient. On success it also reveals the search box and hides the
     * loading view; on an error code it does the same and shows the error text.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {

                if (location.getErrorCode() == 0) {
                    // Each fix stops the client, so one fix is taken per startLocation; onResume
                    // starts it again, and the markers are added only on the first fix.
                    locationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
                    Double geoLat = location.getLatitude();
                    Double geoLng = location.getLongitude();
                    locationLatLng = new LatLng(geoLat, geoLng);
                    String desc = "";
                    Bundle locBundle = location.getExtras();
                    if (locBundle != null) {
                        desc = locBundle.getString("desc");
                    }
                    // Two markers are added at the first fix: the pin kept in locationMarker follows
                    // the map center, while the second stays at the located point. Until this runs,
                    // locationMarker is null, so no reverse geocoding or nearby search starts
                    // before the first fix.
                    if (locationMarker == null) {
                        addMarker(locationLatLng, desc);
                    }
                    // Centering at zoom 15 ends in onCameraChangeFinish, which geocodes the new
                    // center and so fills the header and the nearby list.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng,
                            15));
                    locationSource.deactivate();
                    layoutLoading.setVisibility(View.GONE);
                    sv_location.setVisibility(View.VISIBLE);
                    // Only a successful fix updates cityCode, so typed searches before one use the
                    // initial value.
                    cityCode = location.getCityCode();
                } else {
                    layoutLoading.setVisibility(View.GONE);
                    sv_location.setVisibility(View.VISIBLE);
                    ToastUtils.makeText(LocationActivity.this, location.getErrorInfo(), false).show();
                }
            } else {
                ToastUtils.makeText(LocationActivity.this, "定位失败", false).show();
            }
        }
    };

    /**
     * Builds the client once in onCreate and leaves it idle; onResume starts it only when
     * permissions are present.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = MapUtils.getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    private void startLocation() {
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Matched in onActivityResult to recognise the answer from PermissionsActivity.
     */
    private static final int REQUEST_CODE = 0; // 请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loction);
        MobclickAgent.setDebugMode( true );
        MobclickAgent.openActivityDurationTrack(true);
        mPermissionsChecker = new PermissionsChecker(this);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        mPullList = (PullToRefreshListView) findViewById(R.id.list);
        // Header row for the current map center. It shows a placeholder until setLoc writes the
        // address and makes the row clickable.
        header = LayoutInflater.from(this).inflate(R.layout.item_location, null);
        header.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        mPullList.getRefreshableView().addHeaderView(header);
        locatedTitle = (TextView) header.findViewById(R.id.title);
        locatedAddress = (TextView) header.findViewById(R.id.address);
        header.findViewById(R.id.locate_icon).setVisibility(View.VISIBLE);
        locatedTitle.setText("我的位置");
        locatedAddress.setText("定位中");
        // Pull-to-refresh is turned off; the wrapper only supplies the ListView.
        mPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView = mPullList.getRefreshableView();
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mAdapter = new LocationAdapter(mDatas, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        init();
        initLocation();
    }

    private void init() {
        sv_location = (SearchView) findViewById(R.id.sv_location);
        sv_location.setVisibility(View.GONE);
        header_back = (ImageView) findViewById(R.id.header_back);
        header_back.setOnClickListener(this);

        sv_location.setIconifiedByDefault(true);
        sv_location.setOnQueryTextListener(this);
        sv_location.setSubmitButtonEnabled(true);
        sv_location.setQueryHint("公司地址");
        sv_location.setOnCloseListener(this);
        sv_location.setOnSearchClickListener(view -> {
            header_back.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) sv_location.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
        });
        // The SearchView's inner text field; its text color is set to its hint colors.
        SearchView.SearchAutoComplete edit = (SearchView.SearchAutoComplete) sv_location.findViewById(R.id.search_src_text);

        edit.setTextColor(edit.getHintTextColors());
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
        if (aMap == null) {
            aMap = mapView.getMap();
            // Camera and location listeners are installed only when AMapUtil.checkReady passes, so
            // the pin and geocoding depend on it.
            if (AMapUtil.checkReady(this, aMap)) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {

        // This listener moves the pin while dragging and geocodes when movement stops.
        aMap.setOnCameraChangeListener(cameraChangeListener);
        aMap.setLocationSource(locationSource);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

    }

    /**
     * Reuses one MarkerOptions, so both markers share position, title and the fix description as
     * snippet and differ only in icon.
     */
    private void addMarker(LatLng latLng, String desc) {

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("[我的位置]");
        markerOptions.snippet(desc);
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_pin));
        locationMarker = aMap.addMarker(markerOptions);
        // Switching the icon after addMarker leaves the first marker, the pin, unchanged.
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_located));
        aMap.addMarker(markerOptions);
    }

    LocationSource locationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener listener) {

        }

        @Override
        public void deactivate() {
        }
    };

    AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // No marker exists before the first fix, so early camera moves are ignored.
            if (locationMarker != null) {
                LatLng latLng = cameraPosition.target;
                locationMarker.setPosition(latLng);
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Fires once per finished move, so a drag costs one geocode, not one per frame.
            getLocation(cameraPosition);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come back as null from the wrapping adapter, so the check below skips them;
        // the located header gets its own listener in setLoc.
        PoiItem poiItem = (PoiItem) parent.getAdapter().getItem(position);
        if (poiItem != null) {
            Intent i = new Intent();
            String area = poiItem.getProvinceName();
            String loc = poiItem.getCityName();
            // Province and city are joined only when they differ, e.g. "广东省" plus "深圳市"; when both
            // are "北京市" the city is not repeated.
            if (loc != null && area != null && !area.equalsIgnoreCase(loc)) {
                area += loc;
            }
            String txt = area + poiItem.getAdName() + poiItem.getSnippet();
            double lat = poiItem.getLatLonPoint().getLatitude();
            double lon = poiItem.getLatLonPoint().getLongitude();
            i.putExtra("result", txt);
            i.putExtra("lat", lat);
            i.putExtra("lon", lon);
            // The result code is whatever the caller put in "type"; the default -1 equals
            // Activity.RESULT_OK.
            setResult(getIntent().getIntExtra("type", -1), i);
            LocationActivity.this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    /**
     * Camera path: records the new center, then geocodes it. Both overloads do nothing before the
     * first fix.
     */
    private void getLocation(CameraPosition cameraPosition) {
        if (locationMarker != null) {
            LatLng latLng = cameraPosition.target;
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            getLoc();
        }
    }

    /**
     * Used by onClose to geocode the stored center again without a camera move.
     */
    private void getLocation() {
        if (locationMarker != null) {
            getLoc();
        }

    }

    private void getLoc() {
        // The geocoder call blocks, so it runs on its own thread. It uses the latitude and
        // longitude taken when the camera stopped, and drops results overtaken by a newer lookup.
        final double lat = latitude;
        final double lon = longitude;
        // Example: stops A and B take seq 1 and 2; if A's lookup returns after B started, 1 != 2
        // and A's address is dropped.
        final int seq = ++geoSeq;
        new Thread(() -> {
            GeocodeSearch geocodeSearch = new GeocodeSearch(LocationActivity.this);

            LatLonPoint point = new LatLonPoint(lat, lon);
            // Asks for the address within a 1000-meter radius of the point, in AMap coordinates.
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point, 1000,
                    GeocodeSearch.AMAP);
            RegeocodeAddress address = null;
            try {
                address = geocodeSearch.getFromLocation(regeocodeQuery);

            } catch (AMapException e) {
                e.printStackTrace();
                // Toasts must run on the main thread, so the error message is posted through
                // handler.
                handler.post(() -> ToastUtils.makeText(LocationActivity.this, e.getErrorMessage(), false).show());
            }
            if (address != null && seq == geoSeq) {
                setLoc(point, address);
            }
        }).start();
    }

    /**
     * Runs on the geocoding thread. The list search is started here, and screen updates are posted
     * to handler.
     */
    private void setLoc(LatLonPoint point, RegeocodeAddress address) {
        StringBuffer stringBuffer = new StringBuffer();
        String area = address.getProvince();
        String loc = address.getCity();
        // The nearby search uses the geocoded city and starts before the address text is built.
        doSearchQuery(point, loc);
        String subLoc = address.getDistrict();
        String ts = address.getTownship();
        String thf = null;
        List<RegeocodeRoad> regeocodeRoads = address.getRoads();
        if (regeocodeRoads != null && regeocodeRoads.size() > 0) {
            RegeocodeRoad regeocodeRoad = regeocodeRoads.get(0);
            if (regeocodeRoad != null) {
                thf = regeocodeRoad.getName();
            }
        }
        String subthf = null;
        StreetNumber streetNumber = address.getStreetNumber();
        if (streetNumber != null) {
            subthf = streetNumber.getNumber();
        }
        String fn = address.getBuilding();
        // Pieces are appended in order province, city, district, township, road, number, e.g.
        // "浙江省杭州市西湖区…", with null parts left out and a city equal to the province skipped.
        if (area != null) {
            stringBuffer.append(area);
        }
        if (area != null && loc != null && !area.equals(loc)) {
            stringBuffer.append(loc);
        }
        if (subLoc != null) {
            stringBuffer.append(subLoc);
        }
        if (ts != null) {
            stringBuffer.append(ts);
        }
        if (thf != null) {
            stringBuffer.append(thf);
        }
        if (subthf != null) {
            stringBuffer.append(subthf);
        }
        // With no road or street number, the building is added with "附近" (nearby), unless it
        // equals the district.
        if (thf == null && subthf == null && subLoc != null && fn != null && !subLoc.equals(fn)) {
            stringBuffer.append(fn).append("附近");
        }
        locationMarker.setSnippet(stringBuffer.toString());
        // The header text and click handler are set on the main thread. Tapping returns this
        // address and the geocoded point, not a POI.
        handler.post(() -> {
            locatedAddress.setText(stringBuffer.toString());
            header.setClickable(true);
            header.setOnClickListener(v -> {
                Intent i = new Intent();
                double lat = point.getLatitude();
                double lon = point.getLongitude();
                i.putExtra("result", stringBuffer.toString());
                i.putExtra("lat", lat);
                i.putExtra("lon", lon);
                setResult(getIntent().getIntExtra("type", -1), i);
                LocationActivity.this.finish();
            });
        });
    }

    /**
     * Typed search: keyword within cityCode, page 0 of pageSize. Replacing query makes
     * onPoiSearched ignore older answers.
     */
    public void doSearch(String queryStr) {

        query = new PoiSearch.Query(queryStr, "", cityCode);

        query.setPageSize(pageSize);
        query.setPageNum(0);

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    protected void doSearchQuery(LatLonPoint lp, String city) {
        int currentPage = 0;

        // Keyword-less query limited to the given city. It replaces query even when lp is null and
        // nothing is sent, which also discards pending results.
        query = new PoiSearch.Query("", "", city);
        query.setPageSize(pageSize);
        query.setPageNum(currentPage);

        if (lp != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 5000-meter circle around the point, with results sorted by distance.
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 5000, true));
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        if (!TextUtils.isEmpty(query)) {
            doSearch(query);
        }
        // Returning false leaves default submit handling to SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String search) {
        // Runs on every edit, empty text included, so each keystroke replaces the list with the
        // latest answer.
        doSearch(search);
        return false;
    }

    @Override
    public boolean onClose() {
        ((RelativeLayout.LayoutParams) sv_location.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        header_back.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.VISIBLE);
        // Geocodes the last center again, so the nearby list replaces any typed-search results.
        getLocation();
        return false;
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Only the answer to the latest query is applied; results of replaced searches are
                // dropped here.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    ArrayList<PoiItem> list = result.getPois();
                    // Replaces rather than appends, since only page 0 is ever asked for.
                    mDatas.clear();
                    mDatas.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.makeText(LocationActivity.this, "对不起，没有搜索到相关数据！", true).show();
            }
        } else {
            // Any code other than 1000, the search library's success code, is shown as a toast.
            ToastUtils.makeText(LocationActivity.this, rCode, true).show();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume( this );
        mapView.onResume();
        // Each resume checks again; if permission was granted on the permission screen, the next
        // resume starts location.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            if (isFirst) {
                PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
            }
        } else {
            startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause( this );
        locationSource.deactivate();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here pairs with startLocation in onResume, so no fix is taken while the screen
        // is hidden.
        locationClient.stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client is destroyed with the activity and the reference dropped, so it cannot be
        // started again.
        locationClient.onDestroy();
        locationClient = null;
    }

    @Override
    public void finish() {
        super.finish();
        animActOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限未被授予时回到此处，改用搜索
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            // Later resumes without permission will neither open the permission screen nor locate,
            // leaving only the search box.
            isFirst = false;
            layoutLoading.setVisibility(View.GONE);
            sv_location.setVisibility(View.VISIBLE);
            ToastUtils.makeText(LocationActivity.this, "无法定位，请使用搜索功能", true).show();
        }
    }
}
