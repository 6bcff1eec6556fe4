/*
 * Shows the photos already recorded for one visit target as a grid, and lets the user switch
 * between the detail, photo and brief screens for that target. The target's uuid and oname arrive
 * as intent extras in initData and are passed unchanged to every screen this one starts.
 * refreshData runs on every onResume. The loaded rows are kept in listData so that a tap on the
 * grid can map its position back to that row's path and id.
 */
package com.selsanor.common.activity.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selsanor.common.R;
import com.selsanor.common.activity.photo.PhotoDisplay;
import com.selsanor.common.adapter.ImageAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.ImageUtil;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拜访实拍照片列表
 */
public class VisitPhotoList extends BaseActivity {
	private static final String TAG = "VisitShopPhotoList";
	private GridView gridView;
	private TextView tvEmptyHint;
	private String uuid;				//拜访对象的uuid
	private String oname;				//拜访对象的名字
	/**
	 * Rows from the last non-empty load, in the same order as the adapter's data, so a grid
	 * position indexes straight into this list.
	 */
	private List<HashMap<String, Object>> listData;
	private RadioButton radioDetail;
	private RadioButton radioPhoto;
	private RadioButton radioBrief;
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.visit_photolist);
		topbar.setViewContent("业务拜访", "\ue61d");
		tvEmptyHint = (TextView)findViewById(R.id.tv_empty_hint);
		gridView = (GridView)findViewById(R.id.photo_gridView);
		radioDetail = (RadioButton)findViewById(R.id.radio_detail);
		radioPhoto = (RadioButton)findViewById(R.id.radio_photo);
		radioBrief = (RadioButton)findViewById(R.id.radio_brief);
		
		// Marks this screen's own tab as the checked one among the three tab buttons.
		radioDetail.setChecked(false);
		radioPhoto.setChecked(true);
		radioBrief.setChecked(false);
	}

	@Override
	protected void initListener() {		
		//topbar的 添加操作
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {			
			@Override
			public void onActionBtnClick() {
				// Only one source is offered, so any choice opens the add-photo screen with the
				// same target extras.
				final String items[] = new String[] {"使用相机"};
				new AlertDialog.Builder(ctx).setTitle("请选择获取照片方式").setItems(items, 
				        new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ctx, VisitPhotoAdd.class);
						intent.putExtra("oname", oname);
						intent.putExtra("uuid", uuid);
						ctx.startActivity(intent);						
				        }
					}).show();
			}
		});
		
		radioPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each tab finishes this screen before starting its target, so switching replaces
				// the screen rather than stacking it; the photo tab starts a new instance of this
				// same class, which loads again.
				if(isChecked)
				{
					VisitPhotoList.this.finish();
					Intent intent = new Intent(ctx, VisitPhotoList.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});
		radioDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					VisitPhotoList.this.finish();
					Intent intent = new Intent(ctx, VisitDetail.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});
		radioBrief.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					VisitPhotoList.this.finish();
					Intent intent = new Intent(ctx, VisitBrief.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Ignores taps that arrive before any non-empty load has filled listData.
				if(listData == null || listData.size() == 0)
					return;
				
				HashMap<String, Object> hm = listData.get(position);
				if(hm != null)
				{
					Intent intent = new Intent(VisitPhotoList.this, PhotoDisplay.class);
					// The remote address is the server base joined with the row's relative path;
					// the local path comes from ImageUtil keyed by 1, the target uuid and the
					// row's integer id. Both paths are handed to PhotoDisplay.
					intent.putExtra("extra_remote_path", DataProvider.SERVER_URL + (String)hm.get("path"));
					intent.putExtra("extra_local_path", ImageUtil.getIntance(ctx).getLocalPath(1, uuid, (Integer)hm.get("id")));
					
					startActivity(intent);
				}
						
			
			}
		});
	}

	@Override
	protected void initData() {
		uuid = getIntent().getStringExtra("uuid");
		oname = getIntent().getStringExtra("oname");
		
	}

	@Override
	protected void refreshData(int flag) {
		// Fetches the photo rows off the main thread behind a loading dialog; the argument given
		// to execute is not read by doInBackground.
		new AsyncTask<Object, Object, ArrayList<HashMap<String,Object>>>(){
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				
				dismissLoadingDialog();
				
				// A null or empty reply only shows the hint text; listData and the grid adapter
				// keep whatever an earlier load set.
				if(result == null || result.size() == 0)
				{
					tvEmptyHint.setVisibility(View.VISIBLE);
					tvEmptyHint.setText("尚未上传照片");
				}
				else
				{
					listData = result;
					gridView.setAdapter(new ImageAdapter(VisitPhotoList.this, result));
					tvEmptyHint.setVisibility(View.GONE);
				}
				
				super.onPostExecute(result);
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Object... params) {
				return DataProvider.patrolPhoto(ctx, uuid);
			}
			
		}.execute("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here means the grid is fetched again each time the screen comes back to the
		// foreground, including after the add-photo screen closes.
		refreshData(0);
	}

}
