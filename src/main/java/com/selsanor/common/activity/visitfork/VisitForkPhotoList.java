/*
 * Shows the photos uploaded for one visit, named by the uuid and oname extras, in a grid, and lets
 * the user switch between the visit's tab screens. initData reads the extras. initListener wires
 * the camera action, the tab radio buttons and grid taps. Every onResume runs refreshData, which
 * fetches the photo list off the main thread and keeps it in listData for the grid's click
 * handler. Tapping a photo opens a viewer with its server and local paths, and the top-bar action
 * opens the add-photo screen for the same visit.
 */
package com.selsanor.common.activity.visitfork;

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
 * 业务拜访-照片列表
 */
public class VisitForkPhotoList extends BaseActivity {
	private final static String TAG = "VisitShopPhotoList";
	private GridView gridView;
	private RadioButton radioDetail;
	private RadioButton radioPhoto;
	private RadioButton radioBrief;
	private RadioButton radioPanDian;
	private RadioButton radioOrder;
	private TextView tvEmptyHint;
	private String uuid;
	private String oname;
	/**
	 * Rows from the last non-empty fetch, in the order the grid's adapter shows them, so a tap
	 * position indexes this list directly; each row is read for "path" and "id".
	 */
	private List<HashMap<String, Object>> listData;

	@Override
	protected void initView() {
		setMyContentView(R.layout.visitfork_photolist);
		topbar.setViewContent("业务拜访", "\ue61d");

		tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
		gridView = (GridView) findViewById(R.id.photo_gridView);
		radioDetail = (RadioButton) findViewById(R.id.radio_detail);
		radioPhoto = (RadioButton) findViewById(R.id.radio_photo);
		radioBrief = (RadioButton) findViewById(R.id.radio_brief);
		radioPanDian = (RadioButton) findViewById(R.id.radio_pandian);
		radioOrder = (RadioButton) findViewById(R.id.radio_order);

		radioDetail.setChecked(false);
		radioPhoto.setChecked(true);
		radioBrief.setChecked(false);
		radioPanDian.setChecked(false);
		radioOrder.setChecked(false);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				// The dialog offers a single choice, so the tapped index is ignored and any tap
				// opens the add screen, carrying oname and uuid to tie the new photo to this
				// visit.
				String[] selectTake = new String[] { "使用相机" };
				new AlertDialog.Builder(ctx).setTitle("请选择获取照片方式")
						.setItems(selectTake, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ctx, VisitForkPhotoAdd.class);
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
				if (isChecked) {
					// Checking the photo tab finishes this screen and starts a fresh instance with
					// the same extras, which reloads the list.
					finish();
					Intent intent = new Intent(ctx, VisitForkPhotoList.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});
		radioDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The detail and brief tabs also finish this screen before opening their own,
					// so these tabs replace one another instead of piling up.
					finish();
					Intent intent = new Intent(ctx, VisitForkDetail.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});

		radioBrief.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					finish();
					Intent intent = new Intent(ctx, VisitForkBrief.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});

		radioPanDian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The PanDian and order tabs pass only uuid and do not call finish, so this
					// screen keeps running beneath the one they open.
					Intent intent = new Intent(ctx, VisitForkPanDian.class);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});
		radioOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Intent intent = new Intent(ctx, VisitForkOrder.class);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps made before a non-empty fetch has filled listData.
				if (listData == null || listData.size() == 0) {
					return;
				}
				HashMap<String, Object> hm = listData.get(position);
				if (hm == null) {
					return;
				}

				Intent intent = new Intent(VisitForkPhotoList.this, PhotoDisplay.class);
				// The remote address is SERVER_URL with the row's "path" appended.
				intent.putExtra("extra_remote_path",
						DataProvider.SERVER_URL + (String) hm.get("path"));
				// The row's "id" must be an Integer, or this cast throws.
				intent.putExtra("extra_local_path", ImageUtil.getIntance(ctx)
						.getLocalPath(1, uuid, ((Integer) hm.get("id")).intValue()));
				startActivity(intent);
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
		new AsyncTask<Object, Object, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPreExecute() {
				// The dialog shown here is dismissed in onPostExecute whatever the fetch returns.
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// A null or empty result only shows the hint. listData and the adapter are set
				// only when photos arrive, and that case also hides the hint.
				if (result == null || result.size() == 0) {
					tvEmptyHint.setVisibility(View.VISIBLE);
					tvEmptyHint.setText("尚未上传照片");
				} else {
					listData = result;
					gridView.setAdapter(new ImageAdapter(VisitForkPhotoList.this, result));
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
		// Refreshing here rather than once in initData reloads the grid whenever the screen
		// returns to the front, such as after coming back from the add-photo screen.
		refreshData(0);
	}

}
