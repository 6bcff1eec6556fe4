/*
 * Shows the situation brief for one visit target: a read-only list if the server already holds
 * one, otherwise an editable form built from the property list the server returns. initData reads
 * uuid and oname from the intent and starts the load, which fills listProperty and, for a new
 * brief, items, whose positions match one to one. Submitting checks required fields through that
 * pairing, then addBrief sends the filled entries as a JSON array and closes the screen on
 * success. Five tabs switch to related screens for the same target.
 */
package com.selsanor.common.activity.visitfork;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.ItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitForkBrief extends BaseActivity {

	private RadioButton radioDetail;
	private RadioButton radioPhoto;
	private RadioButton radioBrief;
	private RadioButton radioPanDian;
	private RadioButton radioOrder;
	
	private ItemView itemviewDate;					//拜访日期
	private ItemView itemviewName; 					//拜访对象
	private LinearLayout layoutMiddle;
	private Button btnSubmit;
	
	
	/**
	 * Property rows from the server; the code reads name from each, content when a brief exists,
	 * and required and property when filling a new one.
	 */
	private ArrayList<HashMap<String, Object>> listProperty;
	private String oname;
	private String uuid;
	
	/**
	 * Edit views for a new brief, created only in the not-yet-created branch; it stays null while
	 * an existing brief is shown, so submit does nothing then.
	 */
	private ArrayList<ItemView> items;

	@Override
	protected void initView() {
		setMyContentView(R.layout.visitfork_brief);
		topbar.setViewContent("业务拜访-情况简报", null);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		layoutMiddle =  (LinearLayout)findViewById(R.id.layout_middle);
		itemviewDate = (ItemView)findViewById(R.id.itemview_date);
		itemviewDate.setLeftTextBold();
		itemviewName = (ItemView)findViewById(R.id.itemview_name);
		itemviewName.setLeftTextBold();
		
		radioDetail = (RadioButton)findViewById(R.id.radio_detail);
		radioPhoto = (RadioButton)findViewById(R.id.radio_photo);
		radioBrief = (RadioButton)findViewById(R.id.radio_brief);
		radioPanDian = (RadioButton)findViewById(R.id.radio_pandian);
		radioOrder = (RadioButton)findViewById(R.id.radio_order);
		
		radioDetail.setChecked(false);
		radioPhoto.setChecked(false);
		radioBrief.setChecked(true);
		radioPanDian.setChecked(false);
		radioOrder.setChecked(false);
	}

	@Override
	protected void initListener() {
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Returns early when no form was built, which covers the read-only case where
				// items is null.
				if(listProperty == null || listProperty.size() == 0
						|| items == null || items.size() == 0)
					return;
				
				// Breaking out of the labeled block skips addBrief, so only the first missing
				// required field is reported. For example, with three properties where the second
				// has required 1 and an empty edit, the toast names that second property and
				// nothing is sent.
				additionallyRequire:
				{
					int listProSize = listProperty.size();
					for (int i = 0; i < listProSize; i++) {
						HashMap<String, Object> hm = listProperty.get(i);
						// Index i pairs listProperty with items because both were filled in the
						// same loop order.
						if((Integer)hm.get("required") == 1 && items.get(i).getMiddleText().equals(""))
						{
							String name = (String)hm.get("name");
							MyToast("请填写"+name);
							break additionallyRequire;
						}
					}
					addBrief();
				}
			}
		});
				
		radioDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					// The detail, photo and brief tabs finish this screen and pass both extras;
					// the brief tab reopens this class, which loads the brief again.
					finish();
					Intent intent = new Intent(ctx, VisitForkDetail.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});
		radioPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){			
				if(isChecked)
				{
					finish();
					Intent intent = new Intent(ctx, VisitForkPhotoList.class);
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
				// The PanDian and Order tabs open their screens on top of this one without
				// finishing it, and pass only uuid.
				if(isChecked)
				{
					Intent intent = new Intent(ctx, VisitForkPanDian.class);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});
		
		radioOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					Intent intent = new Intent(ctx, VisitForkOrder.class);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});	
	}

	@Override
	protected void initData() {
		uuid = getIntent().getStringExtra("uuid");
		oname = getIntent().getStringExtra("oname");
		refreshData(0);
	}

	@SuppressLint("SimpleDateFormat") 
	@Override
	protected void refreshData(int flag) {

		new LeAsyncTask<Integer, Void, HashMap<String, Object>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {

				return DataProvider.patrolBrief(ctx, uuid);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(result != null)
				{
					listProperty = (ArrayList<HashMap<String, Object>>) result.get("list");
					// With no list nothing is drawn, and the rest of this step, including
					// super.onPostExecute, is skipped.
					if(listProperty == null)
						return;
					
					// A reply carrying an id means a brief already exists: its time in
					// milliseconds is formatted as yyyy-MM-dd, each property is shown with its
					// saved content as a read-only row, and submit is hidden.
					if(result.containsKey("id"))			//已创建简报情况
					{
						Date date = new Date();
						date.setTime((Long)result.get("time"));
						String time = new SimpleDateFormat("yyyy-MM-dd").format(date);
						itemviewDate.setViewContent("拜访时间：", time, null);
						itemviewName.setViewContent("拜访对象：", (String)result.get("oname"), null);
						for (int i = 0; i < listProperty.size(); i++) {
							HashMap<String, Object> hm = listProperty.get(i);
							String name = (String)hm.get("name");
							String content = (String)hm.get("content");
							ItemView itemView = new ItemView(ctx, null);
							itemView.setViewType(ItemView.TYPE_THREE);
							itemView.setViewContent(name+"：", content, null);
							itemView.setLeftTextBold();
							layoutMiddle.addView(itemView);						
						}
						btnSubmit.setVisibility(View.GONE);
					}
					else				//未创建简报情况
					{
						// For a new brief the date shown is today's from MyTools, and the target
						// name comes from the intent rather than the server.
						itemviewDate.setViewContent("拜访时间：", MyTools.getDateStrOnly1(), null);
						itemviewName.setViewContent("拜访对象：", oname, null);
						
						items = new ArrayList<ItemView>(); 
						for (int i = 0; i < listProperty.size(); i++) {
							String name = (String)listProperty.get(i).get("name");
							ItemView itemView = new ItemView(ctx, null);
							itemView.setViewType(ItemView.TYPE_EDIT);
							itemView.setMiddleColorByRes(R.color.itemview_text_gray);
							itemView.setViewContent(name+"：", null, null);
							itemView.setMiddleEditTextHint("请填写");
							itemView.setLeftTextBold();
							layoutMiddle.addView(itemView);
							items.add(itemView);
						}
					}
					super.onPostExecute(result);
				}
			}

		}.execute();
	}
	
	/**
	 * 添加简报
	 */
	private void addBrief() {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Returns null when no form exists, which onPostExecute treats as a failure and
				// shows no message.
				if(items == null || items.size() == 0 
						|| listProperty == null || listProperty.size() == 0)
					return null;
				
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < items.size(); i++) {
					String content = items.get(i).getMiddleText();
					// Entries left empty or whose text equals the hint string are left out, so
					// blank optional fields are not sent; a failing put only logs and drops that
					// entry.
					if(!TextUtils.isEmpty(content) && !content.equals("请填写"))
					{
						JSONObject jsonObj = new JSONObject();
						try {
							// The property value comes from the same index in listProperty as the
							// edit view the content was read from.
							jsonObj.put("property", listProperty.get(i).get("property"));
							jsonObj.put("content", content);			
							jsonArray.put(jsonObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
				}
				
				return DataProvider.patrolBriefAdd(ctx, uuid, jsonArray.toString());
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// Any non-null reply counts as success: a toast is shown and the screen closes. A
				// null reply leaves the form in place for another try.
				if(result != null)
				{
					MyToast("提交简报成功!");
					finish();
				}
				super.onPostExecute(result);
			}

		}.execute();
	}
	

}
