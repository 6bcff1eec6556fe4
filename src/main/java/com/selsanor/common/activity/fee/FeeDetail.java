/*
 * Shows one fee claim and lets the user withdraw it. initData reads the claim's id, name, date,
 * amount and status from the launching Intent, which FeeList fills in. refreshData then fetches
 * the claim's items in the background and appends one row per item to layoutMiddle, followed by a
 * total row and a remark row. delFee deletes the claim by the same id; on a non-null reply it
 * broadcasts FeeList.RECEIVER_ACTION so the list reloads, then closes this screen. initData needs
 * btnDel, which initView looks up.
 */
package com.selsanor.common.activity.fee;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.ItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FeeDetail extends BaseActivity{
	private Button btnDel;
	private LinearLayout layoutMiddle;
	
	private String name;
	private int id;
	private long date;
	private String amount;
	private int status;
	
	private ItemView itemviewDate;
	private ItemView itemviewName;
	private ItemView itemviewDname;
	private ItemView itemviewStatus;
	
	/**
	 * Items from the last fetch; each map is read for its name, content and format keys.
	 */
	private ArrayList<HashMap<String,Object>> listProperty;
	
	protected void initView() {
		this.setMyContentView(R.layout.fee_detail);
		topbar.setViewContent("费用申报-详情", null);
		
		layoutMiddle = (LinearLayout) findViewById(R.id.layout_middle);
		itemviewDate = (ItemView) findViewById(R.id.itemview_date);
		itemviewName = (ItemView) findViewById(R.id.itemview_name);
		itemviewDname = (ItemView) findViewById(R.id.itemview_dname);
		itemviewStatus = (ItemView) findViewById(R.id.itemview_status);
		btnDel = (Button) findViewById(R.id.btn_del);
	}

	protected void initListener() {
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delFee();
			}
		});
	}

	/**
	 * Missing extras fall back to 0 or null, and an id of 0 is still sent to both fetch and
	 * delete.
	 */
	protected void initData() {
		name = getIntent().getStringExtra("name");
		id = getIntent().getIntExtra("id",0);
		date = getIntent().getLongExtra("date",0);
		amount = getIntent().getStringExtra("amount");
		status = getIntent().getIntExtra("status", 0);
		
		
		// Withdrawal is offered only for status 1 or 3; any other status hides the button.
		if(status==1||status==3) {
			btnDel.setVisibility(View.VISIBLE);
		} else {
			btnDel.setVisibility(View.GONE);
		}
		
		refreshData(0);
	}

	protected void refreshData(final int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String,Object>>() {
			
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(
					Integer... params) {
				return DataProvider.feeInfo(ctx,id,1);
			}
			
			@Override
			protected void onPostExecute(final HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null result or a missing fee_data list leaves every row unfilled and adds
				// nothing to layoutMiddle.
				if(result!=null) {
					listProperty = (ArrayList<HashMap<String, Object>>) result.get("fee_data");//list套map
					if(listProperty!=null) {
						for(int i=0;i<listProperty.size();i++) {
							HashMap<String,Object> hm = listProperty.get(i);
							String name = (String)hm.get("name");
							String content = (String)hm.get("content");
							// format is unboxed, so each item must carry it as an Integer.
							int format = (Integer)hm.get("format");
							
							ItemView itemView = new ItemView(ctx, null);
							itemView.setViewType(ItemView.TYPE_THREE);
							// Empty, null or the literal text "null" shows 无. Format 1 appends 元
							// to the content, and format 2 shows the content as is. Any other
							// format adds a row with nothing set.
							if(content==null || content.equals("") || content.equals("null")) {
								itemView.setViewContent(name + "：", "无", null);
							} else if(format==1) {
								itemView.setViewContent(name + "：", content + "元", null);
							} else if(format==2) {
								itemView.setViewContent(name + "：", content, null);
							} 
							
							
							layoutMiddle.addView(itemView);
							
						}

						// date holds milliseconds from the Intent and is formatted in the device's
						// default time zone and locale.
						itemviewDate.setViewContent("费用时间：", new SimpleDateFormat("MM月dd日").format(date), null);
						// name here is the field taken from the Intent, because the loop's local
						// name is out of scope.
						itemviewName.setViewContent("申报员工：", name, null);
						if(result.containsKey("dname") && !TextUtils.isEmpty(result.get("dname").toString())) {
							itemviewDname.setViewContent("申报部门：", result.get("dname").toString(), null);
						} else {
							itemviewDname.setViewContent("申报部门：", "无", null);
						}
						
						//将 # 替换为 <br/> 以换行显示审批流程
						String process = result.get("process").toString().replaceAll("#", "<br/>");
						// Html.fromHtml turns the inserted tags into line breaks; e.g. "a#b" shows
						// a and b on two lines.
						itemviewStatus.getMiddleTextView().setText(Html.fromHtml(process));
						
						// The total and remark rows are added after the item rows, so they sit
						// below them. The total uses the amount passed in the Intent rather than a
						// sum of the items.
						ItemView itemView = new ItemView(ctx, null);//总计申报金额
						itemView.setViewType(ItemView.TYPE_THREE);
						itemView.setViewContent("总计申报金额：", amount + "元", null);
						itemView.setMiddleColor(Color.RED);
						itemView.setLeftTextBold();
						layoutMiddle.addView(itemView);

						ItemView itemView1 = new ItemView(ctx, null);//申报说明
						itemView1.setViewType(ItemView.TYPE_THREE);
						// remark is read with toString, so the result must contain it.
						itemView1.setViewContent("申报说明：", result.get("remark").toString(), null);
						layoutMiddle.addView(itemView1);
						
						super.onPostExecute(result);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * The screen closes only on a non-null delete reply; on null it stays open with no message.
	 */
	public void delFee() {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			@Override
			protected HashMap<String, Object> doInBackground(
					Integer... params) {
				return DataProvider.feeDelete(ctx,id);
			}
			@Override
			protected void onPostExecute(final HashMap<String, Object> result) {
				
				dismissLoadingDialog();
				if (result != null) {
					MyToast("成功取消本次费用申报");
					// FeeList's receiver resets to page 1 and reloads, so the withdrawn claim
					// drops out of the list.
					ctx.sendBroadcast(new Intent(FeeList.RECEIVER_ACTION));
					FeeDetail.this.finish();
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
}
