/*
 * Shows one object's details, loaded by the "oid" extra, in editable rows and saves the edits.
 * refreshData fills hmDetail and selectType on the UI thread; the click handlers do nothing until
 * hmDetail is set. updateCategory lets the user pick a category from cached or fetched data and
 * stores its id in selectType. agree sends the field texts and selectType through
 * DataProvider.objectEdit, then broadcasts ObjectList.RECEIVER_ACTION so the list reloads, and
 * closes. initListener uses the views that initView looks up, so it must run after initView.
 */
package com.selsanor.common.activity.object;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.activity.MyMap;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.ItemView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectDetail extends BaseActivity {
	private Button btnAgree, btnReject;
	private ItemView itemviewName, itemviewAddr, itemviewType, itemviewPhone, itemviewDname, itemviewMark;
	/**
	 * Stays null until a load succeeds, and each click handler checks it.
	 */
	private HashMap<String, Object> hmDetail = null;
	private int oid;
	private ArrayList<HashMap<String, Object>> listType;
	/**
	 * Category id sent with the edit: seeded from the loaded "catid", then replaced by any choice
	 * made in the category dialog.
	 */
	private int selectType;

	@Override
	protected void initView() {
		setMyContentView(R.layout.object_detail);
		topbar.setViewContent("对象详情", null);
		btnAgree = (Button) findViewById(R.id.btn_agree);
		btnReject = (Button) findViewById(R.id.btn_reject);
		itemviewName = (ItemView) findViewById(R.id.itemview_name);
		itemviewAddr = (ItemView) findViewById(R.id.itemview_addr);
		itemviewType = (ItemView) findViewById(R.id.itemview_type);
		itemviewPhone = (ItemView) findViewById(R.id.itemview_phone);
		itemviewDname = (ItemView) findViewById(R.id.itemview_dname);
		itemviewMark = (ItemView) findViewById(R.id.itemview_mark);
	}

	@Override
	protected void initListener() {
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hmDetail != null) {
					agree();
				}
			}
		});
		btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Opens the map with the loaded "loc" and "addr" values as strings, plus a flag naming
		// this screen as the caller.
		itemviewAddr.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				if (hmDetail != null) {
					Intent intent = new Intent(ctx, MyMap.class);
					intent.putExtra("loc", hmDetail.get("loc").toString());
					intent.putExtra("addr", hmDetail.get("addr").toString());
					intent.putExtra("flag", "ObjectDetail");
					ctx.startActivity(intent);
				}
			}
		});
		itemviewType.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				if (hmDetail != null) {
					updateCategory();
				}
			}
		});
	}

	@Override
	protected void initData() {
		// Falls back to 0 when the starting intent carries no "oid".
		oid = getIntent().getIntExtra("oid", 0);
		refreshData(0);
	}

	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Uses the oid that initData set before it started this task.
				return DataProvider.objectDetail(ctx, oid);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if (result != null) {
					hmDetail = result;
					// The cast needs the result to hold catid as an Integer; any other type throws
					// here.
					selectType = (Integer) hmDetail.get("catid");

					itemviewName.setMiddleEditTextHint("请填写");
					// Each toString call needs its key present and non-null in the result, or it
					// throws.
					itemviewName.setViewContent("对象名称：", result.get("name").toString(), null);
					itemviewAddr.setViewContent("所在地址：", result.get("addr").toString(), null);
					itemviewType.setViewContent("对象类型：", result.get("type").toString(), null);
					
					itemviewPhone.setMiddleEditTextHint("请填写");
					itemviewPhone.setViewContent("联系电话：", result.get("mobile").toString(), null);
					itemviewDname.setMiddleEditTextHint("请填写");
					itemviewDname.setViewContent("联系人名：", result.get("manager").toString(), null);
					itemviewMark.setMiddleEditTextHint("请填写");
					itemviewMark.setViewContent("备忘说明：", result.get("mark").toString(), null);
					
				} else {
					// A failed load closes the screen instead of showing an empty form.
					finish();
				}
			}
		}.execute();
	}

	private void agree() {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(
					Integer... params) {
				// Sends the current text of the name, phone, contact and note rows together with
				// selectType, so the saved values are whatever the user has typed or picked.
				return DataProvider.objectEdit(ctx, oid,
						itemviewName.getMiddleText(), selectType,
						itemviewPhone.getMiddleText(), 
						itemviewDname.getMiddleText(), 
						itemviewMark.getMiddleText());
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// On a null result the screen stays open and the data stays in place, so the user
				// can press the button again.
				if (result != null) {
					MyToast("提交成功！");
					//通知列表页面刷新
					sendBroadcast(new Intent(ObjectList.RECEIVER_ACTION));
					finish();
				}
			}
		}.execute();
	}
	
	/**
	 * Reads the category JSON cached in preferences under "object_category"; if it is missing or
	 * empty, fetches the list from the server instead. Both paths show the same pick dialog, and
	 * neither writes to the cache.
	 */
	private void updateCategory() {
		String categoryJson = SP.getSp(ctx).getString("object_category", null);
		if (!TextUtils.isEmpty(categoryJson)) {
			// A new list on each call keeps repeated opens from piling up duplicate entries.
			listType = new ArrayList<HashMap<String,Object>>();
			try {
				JSONObject jsonObject = new JSONObject(categoryJson);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("catid", jObject.getInt("catid"));
					hm.put("catname", jObject.getString("catname"));
					listType.add(hm);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Labels follow listType order, so the tapped index finds its entry. With data [{catid
			// 3, A}, {catid 7, B}] the labels are [A, B], and tapping index 1 sets selectType to
			// 7.
			String[] array = new String[listType.size()];
			for (int index = 0; index < listType.size(); index++) {
				array[index] = listType.get(index).get("catname").toString();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setItems(array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the local choice and the row text change here; nothing is saved until
					// agree runs.
					selectType = (Integer)listType.get(which).get("catid");
					itemviewType.setViewContent("对象类型：", listType.get(which).get("catname").toString(), null);
				}
			});
			builder.show();
			
		} else {
			new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
				@Override
				protected void onPreExecute() {
					showLoadingDialog();
					super.onPreExecute();
				}

				@Override
				protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
					return DataProvider.objectCategory(ctx);
				}

				@Override
				protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
					dismissLoadingDialog();
					// If the fetch fails, no dialog appears and selectType keeps its earlier
					// value.
					if (result != null) {
						listType = result;
						String[] array = new String[listType.size()];
						for (int index = 0; index < listType.size(); index++) {
							array[index] = listType.get(index).get("catname").toString();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setItems(array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectType = (Integer)listType.get(which).get("catid");
								itemviewType.setViewContent("对象类型：", listType.get(which).get("catname").toString(), null);
							}
						});
						builder.show();
					}
				}
			}.execute();
		}
	}
}
