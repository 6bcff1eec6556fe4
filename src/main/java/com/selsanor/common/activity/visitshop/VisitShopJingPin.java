/*
 * Lists the competitor-product photos collected for one shop-visit task and starts the collection
 * of new ones. refreshData runs on every onResume, fetches the photos with
 * DataProvider.storeViePhoto and shows them in a grid, or an empty hint when there are none. The
 * top bar action fetches the brand list and offers it in a chooser dialog. The chosen brand's name
 * and id, plus the task's stuuid and shname, go to VisitShopJingPinAdd. Tapping a grid photo opens
 * PhotoDisplay with the photo's server URL and local cache path.
 */
package com.selsanor.common.activity.visitshop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selsanor.common.R;
import com.selsanor.common.activity.photo.PhotoDisplay;
import com.selsanor.common.adapter.ImageAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.ImageUtil;
import com.selsanor.common.view.TopBarView;
import com.selsanor.common.view.VisitShopTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisitShopJingPin extends BaseActivity {
	static final String TAG = "VisitShopJingPin";
	private VisitShopTabView vTabView;
	private String stuuid,shname;
	private TextView tvEmptyHint;
	private GridView gridView;
	/**
	 * Set only from a non-empty refreshData result and passed to the grid's adapter, so a grid
	 * click position indexes straight into it.
	 */
	private List<HashMap<String, Object>> listData;
	@Override
	protected void initView() {
		setMyContentView(R.layout.visitshop_jingpin);
		topbar.setViewContent("巡店任务", "采集");
		tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
		gridView = (GridView) findViewById(R.id.photo_gridView);
		vTabView = (VisitShopTabView) findViewById(R.id.layoutTab);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				new AsyncTask<Object, Object, ArrayList<HashMap<String,Object>>>(){
					// Kept on the task so the dialog's click handler, which runs after
					// onPostExecute returns, can find the chosen brand by its position.
					ArrayList<HashMap<String, Object>> resultList = null;
					@Override
					protected void onPreExecute() {
						showLoadingDialog();
						super.onPreExecute();
					}
					@Override
					protected void onPostExecute(
							ArrayList<HashMap<String, Object>> result) {
						dismissLoadingDialog();
						// With no brands nothing opens, so the action tap has no visible effect.
						if(result == null || result.size() == 0){
							super.onPostExecute(result);
							return;
						}
						resultList = result;
						String[] array = new String[resultList.size()];
						int uid;
						String brand;
						// Labels are built in resultList order, so the dialog's which index points
						// at the matching entry.
						for(int i =0;i<resultList.size();i++){
							uid = (Integer)resultList.get(i).get("id");
							brand = (String)resultList.get(i).get("brand");
							array[i] = brand;
						}
						new AlertDialog.Builder(ctx).setTitle("请选择竞品品牌").setItems(array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ctx,VisitShopJingPinAdd.class);
								intent.putExtra("pinpai_name", (String)resultList.get(which).get("brand"));
								// The id is put as an Integer extra, so the receiving screen must
								// read it as an int.
								intent.putExtra("pinpai_id", (Integer)resultList.get(which).get("id"));
								intent.putExtra("stuuid", stuuid);
								intent.putExtra("shname", shname);
								startActivity(intent);
								
							}
						}).show();
						super.onPostExecute(result);
					}
					@Override
					protected ArrayList<HashMap<String, Object>> doInBackground(
							Object... params) {
						return DataProvider.productsViebrand(ctx);
					}
					
				}.execute("");
			}
		});
		
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (listData == null || listData.size() == 0) {
					return;
				}
				HashMap<String, Object> hm = listData.get(arg2);
				if(hm!=null){
					Intent intent = new Intent(VisitShopJingPin.this, PhotoDisplay.class);
					// The stored path is relative and is joined to SERVER_URL. The local path
					// comes from getLocalPath, given the fixed first argument 2, the task id and
					// the photo's id.
					intent.putExtra("extra_remote_path", DataProvider.SERVER_URL + (String)hm.get("path"));
					intent.putExtra("extra_local_path", ImageUtil.getIntance(ctx).getLocalPath(2, stuuid, (Integer)hm.get("id")));
					startActivity(intent);
				}

			}
		});
	}

	@Override
	protected void initData() {
		stuuid = getIntent().getStringExtra("stuuid");
		shname = getIntent().getStringExtra("shname");
		// Loading is left to onResume, so the grid also reloads after returning from
		// VisitShopJingPinAdd.
		vTabView.init(VisitShopTabView.TYPE_JINGPIN, this, shname, stuuid);
	}
	
	@Override
	protected void refreshData(int flag) {
		new AsyncTask<Object, Object, ArrayList<HashMap<String,Object>>>(){
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
	
			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				if(result==null || result.size() == 0){
					tvEmptyHint.setVisibility(View.VISIBLE);
					tvEmptyHint.setText("暂无本次巡店的竞品信息");
					super.onPostExecute(result);
					return;
				}
				listData = result;
				// result and listData are the same list, so each entry gains an item_name copy of
				// its name before the adapter is built.
				for(int i = 0;i<listData.size();i++){
					String name = (String)listData.get(i).get("name");
					result.get(i).put("item_name", name);
				}
				gridView.setAdapter(new ImageAdapter(VisitShopJingPin.this, listData));
				tvEmptyHint.setVisibility(View.GONE);
				super.onPostExecute(result);
			}
			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Object... params) {
				return DataProvider.storeViePhoto(ctx, stuuid);
			}
			
		}.execute("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshData(0);
	}

}
