/*
 * Shows one visit task's details, loaded by uuid through DataProvider.patrolInfo, and lets the
 * user start, finish or hand over the task. Each server call runs in a LeAsyncTask: it shows the
 * loading dialog, does the network work in the background, and updates views in onPostExecute. The
 * loaded status decides which controls appear. Status 0 turns the top bar button into a start
 * action and shows the live address row, and status 3 hides both the finish and transfer buttons.
 * A one-shot location request goes out on every resume, and its answer arrives through
 * onLocationChanged. The three radio buttons switch screens by finishing this activity and
 * starting another with the same uuid and oname extras.
 */
package com.selsanor.common.activity.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 业务拜访详情
 *
 */
public class VisitDetail extends BaseActivity {
	private Button btnFinish,btnYijiao;
	private RadioButton radioPhoto,radioDetail,radioBrief;
	private ItemView itemviewName,itemviewDate,itemviewType,
	itemviewStartTime,itemviewEndTime,itemviewContent,itemviewAddr;
	
	/**
	 * obloc holds two comma-separated parts from the server, which the map intent reads in reverse
	 * order. Both fields stay null until refreshData succeeds, so clicking the name row does
	 * nothing before then.
	 */
	private String obloc,obaddr; // 目的位置，用于地图标记
	private String uuid,oname;
	/**
	 * Holds the last uid picked in the staff dialog; it is written just before each drill-down or
	 * transfer call.
	 */
	private int uidSelected;
	@Override
	protected void initView() {
		setMyContentView(R.layout.visit_detail);
		topbar.setViewContent("业务拜访", "\ue61c");
		
		itemviewName=(ItemView)findViewById(R.id.itemview_name);
		itemviewDate=(ItemView)findViewById(R.id.itemview_date);
		itemviewType=(ItemView)findViewById(R.id.itemview_type);
		itemviewStartTime=(ItemView)findViewById(R.id.itemview_start_time);
		itemviewEndTime=(ItemView)findViewById(R.id.itemview_end_time);
		itemviewContent=(ItemView)findViewById(R.id.itemview_content);
		itemviewAddr=(ItemView)findViewById(R.id.itemview_addr);
		
		btnFinish=(Button)findViewById(R.id.btn_finish);
		btnYijiao=(Button)findViewById(R.id.btn_yijiao);
		
		radioDetail=(RadioButton)findViewById(R.id.radio_detail);
		radioPhoto=(RadioButton)findViewById(R.id.radio_photo);
		radioBrief=(RadioButton)findViewById(R.id.radio_brief);
		
		itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
		itemviewAddr.setRightButtonBackground(R.drawable.icon_refresh);
		itemviewAddr.setLeftTextBold();
		
		// Detail is checked because this is the detail screen; if the radio listeners were already
		// attached, this check would finish and restart the activity.
		radioDetail.setChecked(true);
		radioPhoto.setChecked(false);
		radioBrief.setChecked(false);
	}

	@Override
	protected void initListener() {
		
		// The default top bar action closes this screen and opens VisitCreate for the same task;
		// refreshData replaces it with a start action when status is 0.
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				finish();
				Intent intent=new Intent(ctx, VisitCreate.class);
				intent.putExtra("oname", oname);
				intent.putExtra("uuid", uuid);
				ctx.startActivity(intent);
			}
		});
		
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishTask();
			}
		});
		btnYijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing -1 asks userStuff for the top-level list, and picking entries then walks
				// down by uid.
				getUserList(-1);
			}
		});
		
		radioPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Only the checked transition acts, because unchecking the previous radio also
				// fires its listener.
				if(isChecked){
					finish();
					Intent intent=new Intent(ctx, VisitPhotoList.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});
		
		radioDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					finish();
					Intent intent=new Intent(ctx, VisitDetail.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});
		
		radioBrief.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					finish();
					Intent intent=new Intent(ctx, VisitBrief.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}
		});
		
		itemviewAddr.setOnMyRightBtnClickListener(new ItemView.OnMyRightBtnClickListener() {
			@Override
			public void onRightBtnClick(View v) {
				// Resets the label first so a stale address isn't shown while the new fix is
				// pending; the result comes back through onLocationChanged.
				itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
				LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
			}
		});
		
		itemviewName.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				if(obloc!=null&&obaddr!=null){
					try {  
			        	// The two obloc parts are swapped, so a stored "a,b" becomes location=b,a.
			        	// Title and content are URI-encoded so spaces or commas in the name or
			        	// address don't break the query. If the URI fails to parse or no activity
			        	// handles it, the exception is only printed.
			        	Intent intent = Intent.getIntent("intent://map/marker?"
			        			+"location="+obloc.split(",")[1]+","
		        				+obloc.split(",")[0]+"&title="+Uri.encode(oname)
			        			+"&content="+Uri.encode(obaddr)+"&coord_type=bd09ll&src="
			        			+"yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			        	startActivity(intent);
			        } catch (Exception e) {
			        	e.printStackTrace();
			        }
				}
			}
		});
	}

	@Override
	protected void initData() {
		uuid=getIntent().getStringExtra("uuid");
		oname=getIntent().getStringExtra("oname");
		// refreshData does not read flag, so the same load runs for any value.
		refreshData(0);
	}

	@Override
	protected void onLocationChanged(int errCode, double latitude,
			double longitude, String addr) {
		// errCode 0 means success; any other value is shown in brackets, so errCode 5 displays
		// 定位失败(5).
		if(errCode!=0){
			itemviewAddr.setViewContent("当前位置：", "定位失败("+errCode+")", null);
		}
		else{
			itemviewAddr.setViewContent("当前位置：", addr, null);
		}
	}

	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String,Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// The result is null on failure; in that case onPostExecute only closes the dialog
				// and leaves the views unchanged.
				return DataProvider.patrolInfo(ctx,uuid);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(null!=result){
					// Each key read below must be present with the expected boxed type: Integer
					// for type and status, Long for start and end.
					obloc=result.get("obloc").toString();
					obaddr=result.get("obaddr").toString();
					// This local oname shadows the field, so the field keeps the intent extra used
					// for the map title and for screen switches.
					String oname=result.get("oname").toString();
					// A server null can arrive as the string "null", so that literal is treated
					// like empty text and the row is hidden.
					if(!TextUtils.isEmpty(oname)&&!oname.equals("null")){
						itemviewName.setViewContent("拜访对象：", oname, null);
					} else {
						itemviewName.setVisibility(View.GONE);
					}
					itemviewDate.setViewContent("设定日期：", result.get("date").toString(), null);
					int type=(Integer)result.get("type");
					// Any other type value leaves the row as the layout set it.
					if(type==1){
						itemviewType.setViewContent("拜访类型：", "现场拜访", null);
					}
					else if(type==2){
						itemviewType.setViewContent("拜访类型：", "计划拜访", null);
					}
					String content=result.get("content").toString();
					if(!TextUtils.isEmpty(content)){
						itemviewContent.setViewContent("任务内容：", content, null);
					} else {
						itemviewContent.setViewContent("任务内容：", "未填写", null);
					}
					// Status 3 hides both actions, and every other status shows them again, since
					// refreshData can run more than once on the same views.
					int status=(Integer)result.get("status");
					if(status==3){
						btnFinish.setVisibility(View.GONE);
						btnYijiao.setVisibility(View.GONE);
					}
					else{
						btnFinish.setVisibility(View.VISIBLE);
						btnYijiao.setVisibility(View.VISIBLE);
					}
					// Only status 0 gets the start action, and the label 开始 replaces the icon
					// glyph set in initView.
					if(status==0){
						topbar.setViewContent("业务拜访", "开始");
						topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
							@Override
							public void onActionBtnClick() {
								patrolStart(); // 开始任务
							}
						});
					}
					if(status==0){
						itemviewAddr.setVisibility(View.VISIBLE);
					} else {
						itemviewAddr.setVisibility(View.GONE);
					}
					// A value of 0 means the time hasn't been recorded, so the row is hidden
					// instead of formatting epoch zero.
					long start=(Long)result.get("start");
					if(start!=0){
						itemviewStartTime.setViewContent("开始时间：", MyTools.formatTime(start), null);
						itemviewStartTime.setVisibility(View.VISIBLE);
					}else{
						itemviewStartTime.setVisibility(View.GONE);
					}
					long end=(Long)result.get("end");
					if(end!=0){
						itemviewEndTime.setViewContent("结束时间：", MyTools.formatTime(end), null);
						itemviewEndTime.setVisibility(View.VISIBLE);
					}else{
						itemviewEndTime.setVisibility(View.GONE);
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so returning to this screen refreshes the address row.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}
	
	/**
	 * 完成任务
	 */
	private void finishTask(){
		new LeAsyncTask<Integer, Void, HashMap<String,Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				HashMap<String, Object> result = null;
				// Uses the last cached fix rather than requesting a fresh one, so the address and
				// coordinate are whatever the helper last stored.
				String address=SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				String coordinate=SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
				result = DataProvider.patrolEnd(ctx,uuid,address,coordinate);
				return result;
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(null!=result){
					// Code 1 is success: VisitList.RECEIVER_ACTION is broadcast before closing.
					// Codes 2, 3 and 4 only show a toast and keep the screen open, and other codes
					// show nothing.
					if((Integer)result.get("result")==1){
						ctx.sendBroadcast(new Intent(VisitList.RECEIVER_ACTION));
						finish();
						MyToast("成功完成任务");
					} else if((Integer)result.get("result")==2){
						MyToast("任务还未开始,请检查任务状态");
					} else if((Integer)result.get("result")==3){
						MyToast("无法完成,需要先采集照片");
					} else if((Integer)result.get("result")==4){
						MyToast("因为超区无法完成任务");
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * 移交任务
	 */
	private void yijiaoTask(final int uid){
		new LeAsyncTask<Integer, Void, HashMap<String,Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// uid comes from a type 2 entry picked in the staff dialog.
				return DataProvider.patrolTranse(ctx,uuid,uid);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// Only default 1 is a transfer; any other code keeps the screen open.
				if(null!=result){
					if((Integer)result.get("default")==1){
						ctx.sendBroadcast(new Intent(VisitList.RECEIVER_ACTION));
						finish();
						MyToast("成功移交任务");
					}else{
						MyToast("移交任务失败");
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	private void getUserList(final int id){
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				// id is -1 for the first level or the picked uid when drilling down; the trailing
				// 1 is passed unchanged at every level.
				return DataProvider.userStuff(ctx, id, 1);
			}

			@Override
			protected void onPostExecute(
					final ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// A null or empty list shows a wait toast instead of an empty dialog.
				if(result!=null&&result.size()!=0){
					String[] array=new String[result.size()];
					// Entries of any other type are labelled too; picking one does nothing.
					for (int i = 0; i < result.size(); i++) {
						int type=(Integer)result.get(i).get("type");
						switch (type) {
						case 1:
							array[i] = (String)result.get(i).get("name");
							break;
						case 2:
							array[i] = (String)result.get(i).get("name");
							break;
						case 3:
							array[i] = (String)result.get(i).get("name");
							break;
						default:
							array[i] = (String)result.get(i).get("name");
							break;
						}
					}
					new AlertDialog.Builder(ctx).setTitle("选择员工").setItems(array, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//获取选中user的身份
							int type=(Integer)result.get(which).get("type");
							// Types 1 and 3 open the next level with the picked uid, and type 2
							// hands the task over. For example, picking a type 1 entry with uid 12
							// calls getUserList(12) and opens a new dialog; then picking a type 2
							// entry with uid 34 calls yijiaoTask(34).
							switch (type) {
							case 1:
								uidSelected=(Integer)result.get(which).get("uid");
								getUserList(uidSelected);
								break;
							case 2:
								uidSelected=(Integer)result.get(which).get("uid");
								yijiaoTask(uidSelected);
								break;
							case 3:
								uidSelected=(Integer)result.get(which).get("uid");
								getUserList(uidSelected);
								break;
							}
						}
					}).show();
				}
				else{
					MyToast("请等待获取员工列表");
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * 任务开始
	 */
	private void patrolStart(){
		new LeAsyncTask<Integer, Void, HashMap<String,Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				HashMap<String, Object> result = null;
				// Reads the cached location the same way finishTask does and sends it to
				// patrolStart.
				String address=SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				String coordinate=SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
				result =DataProvider.patrolStart(ctx,uuid,address,coordinate);
				return result;
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(null!=result){
					// Code 1 means timing has started, 2 is a repeat submission, and 3 means out
					// of area. The details are not reloaded afterwards, so status and buttons stay
					// as last loaded.
					if((Integer)result.get("result")==1){
						MyToast("拜访任务开始,计时已开始");
					}else if((Integer)result.get("result")==2){
						MyToast("重复提交");
					}else if((Integer)result.get("result")==3){
						MyToast("因为超区无法开始任务");
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
}
