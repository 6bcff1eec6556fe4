/*
 * Shows one or two saved positions on a map, chosen by the "flag" intent extra. For RecviewDetail
 * and ObjectDetail it reads loc and addr and moves the my-location dot there. For
 * ArguApprovalDetail it reads two pairs, o_ and c_, and drops an orange marker and a blue marker.
 * initView reads the extras and sets up the map, initData sets the clock rail and then draws the
 * positions, and the top bar action draws them again.
 */
package com.selsanor.common.activity;

import android.text.TextUtils;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.util.MapHelper;
import com.selsanor.common.view.TopBarView;

public class MyMap extends BaseActivity {
	/**
	 * Names the screen that sent the intent; it must be present, since initView and refreshData
	 * call equals on it.
	 */
	private String flag;
	private String loc;
	private String addr;
	/**
	 * Positions for the ArguApprovalDetail case, an o_ pair and a c_ pair, each made of a loc and
	 * an addr.
	 */
	private String o_loc;
	private String o_addr;
	private String c_loc;
	private String c_addr;

	@Override
	protected void initView() {
		setMyContentView(R.layout.map);
		topbar.setViewContent("位置详情", "\ue61b");
		flag = getIntent().getStringExtra("flag");
		if (flag.equals("RecviewDetail")) {
			loc = getIntent().getStringExtra("loc");
			addr = getIntent().getStringExtra("addr");
		} else if (flag.equals("ObjectDetail")) {
			loc = getIntent().getStringExtra("loc");
			addr = getIntent().getStringExtra("addr");
		} else if (flag.equals("ArguApprovalDetail")) {
			o_loc = getIntent().getStringExtra("o_loc");
			o_addr = getIntent().getStringExtra("o_addr");
			c_loc = getIntent().getStringExtra("c_loc");
			c_addr = getIntent().getStringExtra("c_addr");
		}
		mMapView = (MapView) findViewById(R.id.bmapView);
		MapHelper.getInstance().initMyLocation(mMapView);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				refreshData(0);
			}
		});
	}

	@Override
	protected void initData() {
		MapHelper.getInstance().setClockRail(ctx, mMapView);
		refreshData(0);
	}

	@Override
	protected void refreshData(int flag) {
		// Both single-point flags share this branch, so they draw the same way.
		if (this.flag.equals("RecviewDetail") || this.flag.equals("ObjectDetail")) {
			// addr is only checked for presence; it is never shown on the map.
			if (!TextUtils.isEmpty(loc) && !TextUtils.isEmpty(addr)) {
				// loc is "longitude,latitude": for "116.40,39.91", lng is 116.40 and lat is 39.91.
				// A missing comma or a non-numeric part throws.
				double lng = Double.parseDouble(loc.split(",")[0]);
				double lat = Double.parseDouble(loc.split(",")[1]);
				MyLocationData locData = new MyLocationData.Builder().latitude(lat).longitude(lng).build();
				mMapView.getMap().setMyLocationData(locData);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
				mMapView.getMap().animateMapStatus(u);
			}
		} else if (this.flag.equals("ArguApprovalDetail")) {
			// All four extras must be non-empty, or nothing is drawn.
			if (!TextUtils.isEmpty(o_loc) && !TextUtils.isEmpty(o_addr) && !TextUtils.isEmpty(c_loc) && !TextUtils.isEmpty(c_addr)) {
				double olng = Double.parseDouble(o_loc.split(",")[0]);
				double olat = Double.parseDouble(o_loc.split(",")[1]);
				double clng = Double.parseDouble(c_loc.split(",")[0]);
				double clat = Double.parseDouble(c_loc.split(",")[1]);

				{
					// 在mMapView中添加一个图标点
					LatLng llA = new LatLng(olat, olng);
					OverlayOptions option = new MarkerOptions().position(llA).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_orange));
					// Overlays are added without clearing earlier ones, so each refresh adds
					// another pair at the same positions.
					mMapView.getMap().addOverlay(option);
				}

				{
					// 在mMapView中添加一个图标点
					LatLng llA = new LatLng(clat, clng);
					OverlayOptions option = new MarkerOptions().position(llA).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_blue));
					mMapView.getMap().addOverlay(option);
				}

				// The camera centres on the c_ position only, so the o_ marker can lie off screen.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(clat, clng));
				mMapView.getMap().animateMapStatus(u);
			}
		}
	}
}
