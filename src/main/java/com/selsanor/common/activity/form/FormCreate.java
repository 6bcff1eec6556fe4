/*
 * Collects the inputs for a new business form and submits them with DataProvider.formAdd. The
 * inputs are a customer picked on FormCustomerSearch, a form type chosen from a dialog built from
 * DataProvider.formType, an optional identifier that is typed or scanned, and an optional remark.
 * selectedCustomerId and selectedForm hold -1 until they are chosen, and submit calls refreshData
 * only when both are set. The customer search and the barcode scanner are both started with
 * request code 0 and both answer through onActivityResult. A successful submit returns RESULT_OK
 * to the caller and closes the screen.
 */
package com.selsanor.common.activity.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.solnodor.zxing.CaptureActivity;
import com.solnodor.zxing.ZXingConstant;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 业务申请表
 */
public class FormCreate extends BaseActivity {

	private ItemView itemviewCustomer,itemviewForm,itemviewBiaoshi,itemviewRemark;
	private Button btnSubmit;
	
	/**
	 * -1 means no customer is picked; onActivityResult sets the id from the search reply, and the
	 * top bar action puts it back to -1.
	 */
	private int selectedCustomerId = -1;
	/**
	 * Holds the fid of the chosen form type, or -1 until a dialog item is tapped.
	 */
	private int selectedForm = -1;

	@Override
	protected void initView() {
		setMyContentView(R.layout.form_create);
		topbar.setViewContent("业务表单-创建", "\ue616");
		
		itemviewCustomer = (ItemView) findViewById(R.id.itemview_customer);
		itemviewForm = (ItemView) findViewById(R.id.itemview_form);
		itemviewBiaoshi = (ItemView) findViewById(R.id.itemview_biaoshi);
		itemviewRemark = (ItemView) findViewById(R.id.itemview_remark);
		
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		itemviewCustomer.setViewContent("客户对象：", "请选择", null);
		itemviewCustomer.setMiddleColorByRes(R.color.itemview_text_gray);
		
		itemviewForm.setViewContent("选择表单：", "请选择", null);
		itemviewForm.setMiddleColorByRes(R.color.itemview_text_gray);
		
		itemviewBiaoshi.setViewContent("表单标识：", null , null);
		itemviewBiaoshi.setMiddleColorByRes(R.color.itemview_text_gray);
		itemviewBiaoshi.setMiddleEditTextHint("手动输入或扫码（可选）");

		itemviewBiaoshi.setRightButtonBackground(R.drawable.icon_barcode);
		itemviewBiaoshi.getRightButton().setVisibility(View.VISIBLE);
		
		itemviewRemark.setViewContent("备注信息：", null , null);
		itemviewRemark.setMiddleColorByRes(R.color.itemview_text_gray);
		itemviewRemark.setMiddleEditTextHint("请选择（选填）");
	}

	@Override
	protected void initListener() {
		//topbar右侧按钮监听
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				// Puts the customer and form choices back to -1 and their placeholder text, and
				// clears the remark; the identifier field is not reset.
				selectedCustomerId = -1;
				selectedForm = -1;
				
				itemviewCustomer.setViewContent("业务对象：", "请选择" , null);
				itemviewCustomer.setMiddleColorByRes(R.color.itemview_text_gray);
				itemviewCustomer.setMiddleEditTextHint("请选择");

				itemviewForm.setViewContent("选择表单：", "请选择", null);
				itemviewForm.setMiddleColorByRes(R.color.itemview_text_gray);
				
				itemviewRemark.setViewContent("备注信息：", "" , null);
				itemviewRemark.setMiddleColorByRes(R.color.itemview_text_gray);
				itemviewRemark.setMiddleEditTextHint("请选择（选填）");
			}
		});
		
		//btn监听
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order, so a missing customer is reported before a missing
				// form.
				if(selectedCustomerId==-1){
					MyToast("请选择客户对象");
				}else if(selectedForm==-1){
					MyToast("请选择表单");
				}else{
					refreshData(0);
				}
			}
		});
		
		//客户对象选择监听
		itemviewCustomer.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				Intent intent=new Intent(ctx, FormCustomerSearch.class);
				startActivityForResult(intent, 0);
			}
		});
		
		itemviewForm.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				getFormType();
			}
		});
		
		//扫码监听
		itemviewBiaoshi.setOnMyRightBtnClickListener(new ItemView.OnMyRightBtnClickListener() {
			@Override
			public void onRightBtnClick(View v) {
				Intent intent=new Intent(ctx, CaptureActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void initData() {
		//设置键盘相关
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
			protected HashMap<String, Object> doInBackground(Integer... arg0) {
				// Each optional field falls back to an empty string when getMiddleText returns
				// null, so formAdd never receives null for them.
				String remark = "";
				if(itemviewRemark.getMiddleText()!=null){
					remark = itemviewRemark.getMiddleText();
				}
				String biaoshi = "";
				if(itemviewBiaoshi.getMiddleText()!=null){
					biaoshi = itemviewBiaoshi.getMiddleText();
				}
				return DataProvider.formAdd(ctx, selectedCustomerId, selectedForm, remark, biaoshi);
			}
			
			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null result means the add did not succeed; the loading dialog closes and the
				// screen stays open with its inputs.
				if(result!=null){
					MyToast("创建业务表单成功!");
					// FormList reloads its list when this screen returns RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks for a single location fix each time the screen resumes.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE); 
	}
	
	private void getFormType(){
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... arg0) {
				//在这里请求网络数据
				return DataProvider.formType(ctx);
			}
			
			@Override
			protected void onPostExecute(final ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// With a null result no dialog is shown, and selectedForm keeps its previous
				// value.
				if (result != null) {
					String[] array = new String[result.size()];
					for (int i = 0; i < result.size(); i++) {
						// Labels are built in the same order as result, so the dialog index which
						// maps straight back to its row; e.g. tapping the third label reads
						// result.get(2).
						array[i] = result.get(i).get("fname").toString();
					}
					new AlertDialog.Builder(ctx).setTitle("选择表单类型")
							.setItems(array, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// The cast expects fid to be stored as an Integer in the
									// returned map.
									selectedForm = (Integer) result.get(which).get("fid");
									itemviewForm.setViewContent(null, result.get(which).get("fname").toString(), null);
									itemviewForm.setMiddleColorByRes(R.color.itemview_text_normal);
								}
							}).show();
				}
				super.onPostExecute(result);
			}
		}.execute();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//扫码返回
		if(resultCode==ZXingConstant.ResultCodeSuc){
    		// The scanned text fills the identifier field only when it is non-empty.
    		String reuslt = data.getStringExtra("result");
    		if(!TextUtils.isEmpty(reuslt)){
    			itemviewBiaoshi.setViewContent(null, reuslt , null);
    		}
    	}
		
		// Any OK result with request code 0 is treated as the customer search reply; obId arrives
		// as a string and must parse as an integer, or parseInt throws NumberFormatException.
		if(requestCode==0 && resultCode==RESULT_OK){
			selectedCustomerId = Integer.parseInt(data.getStringExtra("obId"));
			itemviewCustomer.setViewContent(null, data.getStringExtra("obName") , null);
			itemviewCustomer.setMiddleColorByRes(R.color.itemview_text_normal);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
