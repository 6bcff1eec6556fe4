/*
 * Shows the photos already uploaded for one shop visit in a grid, and opens either a capture
 * screen or a full-size viewer from it. initData reads the shop uuid and name from the launching
 * intent and sets up the tab bar. Every onResume reloads the photo list on a background task, so a
 * photo added on the capture screen appears on return. The loaded rows are kept in listData, which
 * the grid click handler indexes by position to build the remote URL and local cache path handed
 * to PhotoDisplay.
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

public class VisitShopPhoto extends BaseActivity{

	static final String TAG = "VisitShopPhoto";
	private GridView gridView ;
	private TextView tvEmptyHint;
	private VisitShopTabView vTabView ;
	private String stuuid;
	private String shname;
	/**
	 * Rows from DataProvider.storePhoto, each read for "name", "path" and "id" (an Integer). Stays
	 * null until a non-empty load arrives and is not replaced by an empty one.
	 */
	private List<HashMap<String, Object>> listData;
	
	protected void initView() {
		setMyContentView(R.layout.visitshop_photo);
		topbar.setViewContent("巡店任务", "\ue61d");
		tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
		gridView = (GridView) findViewById(R.id.photo_gridView);
		vTabView = (VisitShopTabView) findViewById(R.id.layoutTab);
		
	}

	protected void initListener() {
		
		
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			public void onActionBtnClick() {
				// With a single entry, which is always 0, so the handler below does not read it.
				String[] items = {"使用相机"};
				new AlertDialog.Builder(ctx).setTitle("请选择获取照片方式").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ctx, VisitShopPhotoAdd.class);
						intent.putExtra("shname", shname);
						intent.putExtra("stuuid", stuuid);
						ctx.startActivity(intent);
					}
				}).show();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            	// Guards clicks made before any non-empty list has loaded.
            	if(listData==null || listData.size()==0){
            		return;
            	}
            	HashMap<String, Object> hm = listData.get(position);
        		if(hm!=null){
        			Intent intent = new Intent(VisitShopPhoto.this, PhotoDisplay.class);
        			// The row's server-relative path is appended to SERVER_URL; the local path is
        			// built from 2, the shop uuid and the row's id.
        			intent.putExtra("extra_remote_path", DataProvider.SERVER_URL+ (String)hm.get("path"));
        			intent.putExtra("extra_local_path", ImageUtil.getIntance(ctx).getLocalPath(2, stuuid, (Integer)hm.get("id")));
        			startActivity(intent);
        		}				
            }
        });
	}

	protected void initData() {
		stuuid = getIntent().getStringExtra("stuuid");
		shname = getIntent().getStringExtra("shname");
		vTabView.init(VisitShopTabView.TYPE_PHOTO, this,shname,stuuid);
	}

	protected void refreshData(int flag) {
		new AsyncTask<Object, Object, ArrayList<HashMap<String, Object>>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// An empty or failed load only shows the hint; the grid keeps whatever adapter it
				// already had.
				if(result==null || result.size()==0){
					tvEmptyHint.setVisibility(View.VISIBLE);
					tvEmptyHint.setText("尚未上传照片");
				} else {
					listData = result;
					// result and listData are the same list here, so each row also gains its name
					// under "item_name" before the rows go to ImageAdapter.
					for(int i=0; i<listData.size(); i++){
						String name = (String)listData.get(i).get("name");
						result.get(i).put("item_name", name);
					}
					gridView.setAdapter(new ImageAdapter(VisitShopPhoto.this, listData)); 
					tvEmptyHint.setVisibility(View.GONE);
				}
				
				super.onPostExecute(result);
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Object... params) {
				// Runs off the main thread; a null return takes the empty branch in onPostExecute.
				return DataProvider.storePhoto(ctx, stuuid);
			}
			
		}.execute("");
	}

	protected void onResume() {
		super.onResume();
		// refreshData ignores its flag argument.
		refreshData(0);
	}


}
