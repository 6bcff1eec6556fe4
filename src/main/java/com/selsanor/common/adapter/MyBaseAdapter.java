/*
 * Supplies the rows for the app's list and grid screens from one BaseAdapter, choosing a layout
 * and its binding code by the className string given at construction. Each row is a HashMap of
 * loosely typed values that are read by fixed keys and cast to the types each screen expects.
 * getView inflates a screen's layout once per recycled view, caches the child views in the shared
 * ViewHolder, then fills them from the row map. For several screens it also attaches click
 * listeners that start other activities or call back into the host activity held as ctx.
 * setListData and addListData replace or extend the backing list in place, and the caller
 * refreshes the view afterwards.
 */
package com.selsanor.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selsanor.common.R;
import com.selsanor.common.activity.MyMap;
import com.selsanor.common.activity.chuchai.ChuChaiApprovalList;
import com.selsanor.common.activity.chuchai.ChuChaiDetail;
import com.selsanor.common.activity.fee.FeeApprovalDetail;
import com.selsanor.common.activity.fee.FeeApprovalList;
import com.selsanor.common.activity.leavemgr.LeaveApprovalList;
import com.selsanor.common.activity.leavemgr.LeaveDetail;
import com.selsanor.common.activity.leavemgr.LeaveList;
import com.selsanor.common.activity.photo.PhotoDisplay;
import com.selsanor.common.activity.recview.EmployeList;
import com.selsanor.common.activity.recview.Recview;
import com.selsanor.common.activity.recview.RecviewPhotoAdd;
import com.selsanor.common.activity.schedule.ScheduleEmployeList;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.ItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/** 基础ListView适配器
 */
public class MyBaseAdapter extends BaseAdapter {
	/**
	 * Log tag passed to MLog.i in the VisitList branch.
	 */
	static final String TAG = "MyBaseAdapter";
	
	/**
	 * Backing rows. The constructor keeps the caller's list object itself, so later edits by
	 * either side are seen by both. Each map must carry the keys and boxed types its className
	 * branch reads, or getView throws ClassCastException, or NullPointerException on unboxing a
	 * missing key.
	 */
	private ArrayList<HashMap<String, Object>> listData;

	/**
	 * Used to inflate layouts, look up colors and start activities. Several branches also cast it
	 * to a specific host activity inside click handlers, so for those screens it must be an
	 * instance of that activity.
	 */
	private Context ctx = null;
	
	/**
	 * Selects the getView branch. It is compared with equals, so it must be non-null and match a
	 * branch name exactly.
	 */
	private String className = null;
	
	/**
	 * Stores all three arguments by reference and does no copying or checking.
	 */
	public MyBaseAdapter(ArrayList<HashMap<String, Object>> al, Context ctx, String className) {
		this.listData = al;
		this.ctx = ctx;
		this.className = className;
	}
	
	/**
	 * 获取数据源
	 */
	public ArrayList<HashMap<String, Object>> getListData() {
		// Returns the live backing list, not a copy.
		return listData;
	}
	
	/**
	 * 设置数据源
	 */
	public void setListData(ArrayList<HashMap<String, Object>> al) {
		// When no list is held yet, the argument is adopted by reference. Otherwise the held list
		// is emptied and refilled, so its object identity stays the same. Neither path calls
		// notifyDataSetChanged, so callers do that after.
		if(listData == null) {
			this.listData = al;
		} else {
			listData.clear();
			listData.addAll(al);			
		}
	}
	
	/**
	 * 添加数据源
	 */
	public void addListData(ArrayList<HashMap<String, Object>> al) {
		// Follows the same adoption rule as setListData. Otherwise rows are appended, so 20 held
		// rows plus 10 passed in give a getCount of 30.
		if(listData == null) {
			this.listData = al;
		} else {
			listData.addAll(al);
		}
	}
	
	@Override
	public int getCount() {
		// Needs a non-null listData; a null list given to the constructor makes this throw when
		// the view first asks for a count.
		return listData.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the map's string form rather than the map itself; code that needs the values
		// reads them through getListData.
		return listData.get(arg0).toString();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Declared final so the anonymous click listeners below can read this row when they are
		// clicked.
		final HashMap<String, Object> hm = listData.get(position);
		
		// Every branch uses the same reuse pattern. It takes the holder from a recycled view's
		// tag, or inflates the layout, looks up the children once and stores the holder as the
		// tag. This holds together because one adapter instance has one className, so recycled
		// views always come from the same layout.
		if (className.equals("Argumgr")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.argumgr_item, null);
				viewHolder.itemviewObject = (ItemView) convertView.findViewById(R.id.itemview_object);
				viewHolder.itemviewStatus = (ItemView) convertView.findViewById(R.id.itemview_status);
				viewHolder.itemviewResult = (ItemView) convertView.findViewById(R.id.itemview_result);
				
				convertView.setTag(viewHolder);
			}
			
			// "time" may be a Date or a Number of epoch milliseconds, since
			// SimpleDateFormat.format(Object) accepts both. The pattern prints year, month and day
			// with Chinese unit characters.
			SimpleDateFormat format  = new SimpleDateFormat("yyyy年MM月dd日");
			String date = format.format(hm.get("time"));
			
			// Type 1, 2 and 9 choose the on-duty, off-duty or check-in label. Any other value sets
			// nothing, so a recycled row keeps the text it had before.
			switch((Integer)hm.get("type")) {
			case 1:
				viewHolder.itemviewObject.setViewContent("申诉对象：", date + " 上班考勤", null);
				break;
				
			case 2:
				viewHolder.itemviewObject.setViewContent("申诉对象：", date + " 下班考勤", null);
				break;
			case 9:
				viewHolder.itemviewObject.setViewContent("申诉对象：", date + " 考勤签到", null);
				break;
				
			}
			viewHolder.itemviewObject.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_blue));
			
			// Status 2 to 5 pick the status label. The red middle color is applied whatever the
			// value is.
			switch((Integer)hm.get("status")) {
			case 2:
				viewHolder.itemviewStatus.setViewContent("考勤状态：", "迟到", null);
				break;
			case 3:
				viewHolder.itemviewStatus.setViewContent("考勤状态：", "早退", null);
				break;
			case 4:
				viewHolder.itemviewStatus.setViewContent("考勤状态：", "超区", null);
				break;
			case 5:
				viewHolder.itemviewStatus.setViewContent("考勤状态：", "旷工", null);
				break;
			}
			viewHolder.itemviewStatus.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_red));
			
			// Each result value sets both text and color: 1 is pending, 2 is a successful appeal
			// and 3 is rejected. Unboxing throws if "result" is missing.
			switch((Integer)hm.get("result")) {
			case 1:
				viewHolder.itemviewResult.setViewContent("申诉结果：", "待审核", null);
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_normal));
				break;
				
			case 2:
				viewHolder.itemviewResult.setViewContent("申诉结果：", "申诉成功", null);
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_green));
				break;
			
			case 3:
				viewHolder.itemviewResult.setViewContent("申诉结果：", "被驳回", null);
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_red));
				break;				
			}
		}
		else if (className.equals("RecviewDetail")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.reciviewdetail_item, null);
				viewHolder.itemviewTime = (ItemView) convertView.findViewById(R.id.itemview_time);
				viewHolder.itemviewLoc = (ItemView) convertView.findViewById(R.id.itemview_loc);
				viewHolder.itemviewResult = (ItemView) convertView.findViewById(R.id.itemview_result);
				viewHolder.itemviewPhoto = (ItemView) convertView.findViewById(R.id.itemview_photo);
				viewHolder.itemviewContent = (ItemView) convertView.findViewById(R.id.itemview_content);
				viewHolder.itemviewRemark = (ItemView) convertView.findViewById(R.id.itemview_remark);
				
				convertView.setTag(viewHolder);
			}
			
			// 自定义参数
			final int cid = (Integer)hm.get("cid");
			final int type = (Integer)hm.get("type");
			final long time = (Long)hm.get("time");
			final String loc = (String)hm.get("loc");
			final String addr = (String)hm.get("addr");
			final int status = (Integer)hm.get("status");
			final String path = (String)hm.get("path");
			boolean isLoginUser = (Boolean)hm.get("isLoginUser");
			String reason = (String)hm.get("reason");
			String remark = (String)hm.get("remark");
			
			// Shows only the hour and minute of "time"; Locale.CHINESE fixes the formatting
			// locale.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINESE);
			
			String timeLeftStr = "";
			String locLeftStr = "";
			String resultLeftStr = "";
			// Type chooses the prefixes for the three labels: 1 and 2 are attendance punches and 9
			// is a location check-in. Any other type leaves all three prefixes as empty strings.
			switch(type) {
			case 1:
				timeLeftStr = "上班考勤：";
				locLeftStr = "考勤位置：";
				resultLeftStr = "考勤结果：";
				break;				
			case 2:
				timeLeftStr = "下班考勤：";
				locLeftStr = "考勤位置：";
				resultLeftStr = "考勤结果：";
				break;				
			case 9:
				timeLeftStr = "位置签到：";
				locLeftStr = "签到位置：";
				resultLeftStr = "签到结果：";
				break;				
			}
			
			// Visibility is restored before binding because leave statuses 7 to 15 below hide the
			// time and location rows, and a recycled view would otherwise stay hidden.
			viewHolder.itemviewTime.setVisibility(View.VISIBLE);
			viewHolder.itemviewLoc.setVisibility(View.VISIBLE);
			viewHolder.itemviewResult.setVisibility(View.VISIBLE);
			
			viewHolder.itemviewTime.setViewType(ItemView.TYPE_THREE);
			viewHolder.itemviewTime.setViewContent(timeLeftStr, format.format(time), null);
			viewHolder.itemviewTime.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_blue));
			
			viewHolder.itemviewLoc.setViewType(ItemView.TYPE_FOUR);
			// The location row is hidden when addr is null or empty. Its click listener is still
			// attached further down.
			if (!TextUtils.isEmpty(addr)) {
				viewHolder.itemviewLoc.setViewContent(locLeftStr, addr, null);
			}
			else {
				viewHolder.itemviewLoc.setVisibility(View.GONE);
			}
			
			// The remark row is shown only when there is a non-empty remark, and it is hidden
			// again on reuse otherwise.
			if (!TextUtils.isEmpty(remark)) {
				viewHolder.itemviewRemark.setViewContent("记录备注：", remark, null);
				viewHolder.itemviewRemark.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.itemviewRemark.setVisibility(View.GONE);
			}
			
			// Status 0 and 1 are green results. Status 2, 3, 4 and 6 are red results that carry
			// "申诉" as the third content argument plus a red right-button background, and 5 is
			// green overtime. Status 7 to 15 are leave types that collapse the record to one
			// label, and unknown values are logged and shown as normal.
			switch(status) {
			case 0:
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_THREE);
				viewHolder.itemviewResult.setViewContent(resultLeftStr, "待分析", null);
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_green));
				break;
				
			case 1:
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_THREE);
				viewHolder.itemviewResult.setViewContent(resultLeftStr, "正常", null);
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_green));
				break;
				
			case 2:
				// Only the view type differs between the logged-in user's own record and others'
				// records. The content, color and button background are set the same way for both.
				if (!isLoginUser) {
					viewHolder.itemviewResult.setViewType(ItemView.TYPE_THREE);
				}
				else {
					viewHolder.itemviewResult.setViewType(ItemView.TYPE_FOUR);					
				}
				viewHolder.itemviewResult.setViewContent(resultLeftStr, "迟到", "申诉");
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_red));
				viewHolder.itemviewResult.setRightButtonBackground(R.drawable.btn_small_red);
				break;
				
			case 3:
				if (!isLoginUser) {
					viewHolder.itemviewResult.setViewType(ItemView.TYPE_THREE);
				}
				else {
					viewHolder.itemviewResult.setViewType(ItemView.TYPE_FOUR);					
				}
				viewHolder.itemviewResult.setViewContent(resultLeftStr, "早退", "申诉");
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_red));
				viewHolder.itemviewResult.setRightButtonBackground(R.drawable.btn_small_red);
				break;
				
			case 4:
				if (!isLoginUser) {
					viewHolder.itemviewResult.setViewType(ItemView.TYPE_THREE);
				}
				else {
					viewHolder.itemviewResult.setViewType(ItemView.TYPE_FOUR);					
				}
				viewHolder.itemviewResult.setViewContent(resultLeftStr, "超区", "申诉");
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_red));
				viewHolder.itemviewResult.setRightButtonBackground(R.drawable.btn_small_red);
				break;
				
			case 5:
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_THREE);
				viewHolder.itemviewResult.setViewContent(resultLeftStr, "加班", null);
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_green));
				break;
				
			case 6:
				if (!isLoginUser) {
					viewHolder.itemviewResult.setViewType(ItemView.TYPE_THREE);
				}
				else {
					viewHolder.itemviewResult.setViewType(ItemView.TYPE_FOUR);					
				}
				viewHolder.itemviewResult.setViewContent(resultLeftStr, "休息", "申诉");
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_red));
				viewHolder.itemviewResult.setRightButtonBackground(R.drawable.btn_small_red);
				break;
				
			// 请假
			case 7:
				// The leave cases 7 to 15 differ only in the label text. Each hides time and
				// location and switches the result row to TYPE_ONE with a single text.
				viewHolder.itemviewTime.setVisibility(View.GONE);
				viewHolder.itemviewLoc.setVisibility(View.GONE);
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_ONE);
				viewHolder.itemviewResult.setViewContent("已请假(病假)", null, null);
				break;
				
			case 8:
				viewHolder.itemviewTime.setVisibility(View.GONE);
				viewHolder.itemviewLoc.setVisibility(View.GONE);
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_ONE);
				viewHolder.itemviewResult.setViewContent("已请假(事假)", null, null);
				break;
				
			case 9:
				viewHolder.itemviewTime.setVisibility(View.GONE);
				viewHolder.itemviewLoc.setVisibility(View.GONE);
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_ONE);
				viewHolder.itemviewResult.setViewContent("已请假(婚假)", null, null);
				break;
				
			case 10:
				viewHolder.itemviewTime.setVisibility(View.GONE);
				viewHolder.itemviewLoc.setVisibility(View.GONE);
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_ONE);
				viewHolder.itemviewResult.setViewContent("已请假(丧假)", null, null);
				break;
				
			case 11:
				viewHolder.itemviewTime.setVisibility(View.GONE);
				viewHolder.itemviewLoc.setVisibility(View.GONE);
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_ONE);
				viewHolder.itemviewResult.setViewContent("已请假(年假)", null, null);
				break;
				
			case 12:
				viewHolder.itemviewTime.setVisibility(View.GONE);
				viewHolder.itemviewLoc.setVisibility(View.GONE);
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_ONE);
				viewHolder.itemviewResult.setViewContent("已请假(产假)", null, null);
				break;
				
			case 13:
				viewHolder.itemviewTime.setVisibility(View.GONE);
				viewHolder.itemviewLoc.setVisibility(View.GONE);
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_ONE);
				viewHolder.itemviewResult.setViewContent("已请假(探亲)", null, null);
				break;
				
			case 14:
				viewHolder.itemviewTime.setVisibility(View.GONE);
				viewHolder.itemviewLoc.setVisibility(View.GONE);
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_ONE);
				viewHolder.itemviewResult.setViewContent("已请假(工伤)", null, null);
				break;
				
			case 15:
				viewHolder.itemviewTime.setVisibility(View.GONE);
				viewHolder.itemviewLoc.setVisibility(View.GONE);
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_ONE);
				viewHolder.itemviewResult.setViewContent("已请假(特例)", null, null);
				break;
				
			default:
				// The unexpected status value is written to the log before falling back to the
				// normal display.
				MLog.e("考勤详细，status错误：status为：" + status);
				// 未知状态按正常显示
				viewHolder.itemviewResult.setViewType(ItemView.TYPE_THREE);
				viewHolder.itemviewResult.setViewContent(resultLeftStr, "正常", null);
				viewHolder.itemviewResult.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_green));
				break;					
			}
			
			// 申诉按钮
			viewHolder.itemviewResult.setOnMyRightBtnClickListener(new ItemView.OnMyRightBtnClickListener() {
				
				@Override
				public void onRightBtnClick(View v) {
					Intent intent = new Intent(ctx, RecviewPhotoAdd.class);
					intent.putExtra("cid", cid);
					intent.putExtra("loc", loc);
					intent.putExtra("addr", addr);
					intent.putExtra("type", type);
					intent.putExtra("time", time);
					intent.putExtra("status", status);
					ctx.startActivity(intent);
				}
			});
			
			// 图片查看
			if (!TextUtils.isEmpty(path) && !path.equals("null")) {
				viewHolder.itemviewPhoto.setVisibility(View.VISIBLE);
				viewHolder.itemviewPhoto.setViewType(ItemView.TYPE_FOUR);
				viewHolder.itemviewPhoto.setViewContent("照片信息：", "点击查看", null);
			}
			else {
				viewHolder.itemviewPhoto.setVisibility(View.GONE);
			}
			
			// 原因
			if (!TextUtils.isEmpty(reason) && !reason.equals("null")) {
				// A null first argument is passed, so only the reason text is set.
				viewHolder.itemviewContent.setViewContent(null, reason, null);
				viewHolder.itemviewContent.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.itemviewContent.setVisibility(View.GONE);
			}
			
			// Opens MyMap with the raw loc and addr of this record, and sets flag to this branch's
			// name.
			viewHolder.itemviewLoc.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				
				@Override
				public void onItemClick(View v) {
					Intent intent = new Intent(ctx, MyMap.class);
					intent.putExtra("loc", loc);
					intent.putExtra("addr", addr);
					intent.putExtra("flag", "RecviewDetail");
					
					ctx.startActivity(intent);
				}
			});
			
			viewHolder.itemviewPhoto.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				
				@Override
				public void onItemClick(View v) {
					Intent intent = new Intent(ctx, PhotoDisplay.class);
					// Drops the first character of path before appending it to SERVER_URL, so a
					// path of "/img/a.jpg" becomes SERVER_URL + "img/a.jpg". The photo row is only
					// visible, and so clickable, when path passed the check above.
					intent.putExtra("extra_remote_path", DataProvider.SERVER_URL + path.substring(1, path.length()));
					
					ctx.startActivity(intent);
				}
			});
		}
		else if (className.equals("EmployeList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.employelist_item, null);
				viewHolder.itemviewName = (ItemView) convertView.findViewById(R.id.itemview_name);
				
				convertView.setTag(viewHolder);
			}
			
			viewHolder.itemviewName.setViewType(ItemView.TYPE_TWO);
			viewHolder.itemviewName.setViewContent((String)hm.get("name"), null, null);
			// The click action depends on the row's "type". For 1 and 3 the host EmployeList
			// reloads its user list for "uid", and for 2 Recview opens for that person by uuid and
			// name. Other types do nothing. The cast needs ctx to be an EmployeList.
			viewHolder.itemviewName.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				
				@Override
				public void onItemClick(View v) {
					EmployeList employeList = (EmployeList)ctx;
					
					int selectedType = (Integer)hm.get("type");
					
					switch(selectedType) {
					case 1:
						employeList.getUserList((Integer)hm.get("uid"));
						break;
						
					case 2:
						Intent intent = new Intent(ctx, Recview.class);
						intent.putExtra("uuid", (String)hm.get("uuid"));
						intent.putExtra("name", (String)hm.get("name"));
						ctx.startActivity(intent);
						break;						
						
					case 3:
						employeList.getUserList((Integer)hm.get("uid"));
						break;
					}
				}
			});
		}
		else if (className.equals("VisitShopList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.visitshop_list_item, null);
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tvPurpose = (TextView) convertView.findViewById(R.id.tv_purpose);
				
				// Bold is set once at inflation; it is a paint setting, so it stays on the
				// recycled view.
				viewHolder.tvName.getPaint().setFakeBoldText(true);
				viewHolder.tvDate.getPaint().setFakeBoldText(true);
				
				convertView.setTag(viewHolder);
			}
			
			// Each toString call throws NullPointerException if its key is missing from the row.
			viewHolder.tvName.setText(hm.get("shname").toString());
			viewHolder.tvDate.setText(hm.get("date").toString());
			viewHolder.tvPurpose.setText(hm.get("content").toString());
			// 0 is not started, 1 is in progress and 3 is finished. Any other value, including 2,
			// shows "未知状态" without setting a color, so the view keeps its last color.
			switch ((Integer) hm.get("status")) {
			case 0:
				viewHolder.tvStatus.setText("未开始");
				viewHolder.tvStatus.setTextColor(0xffe50e0e);
				break;
				
			case 1:
				viewHolder.tvStatus.setText("进行中");
				viewHolder.tvStatus.setTextColor(0xff195ecd);
				break;

			case 3:
				viewHolder.tvStatus.setText("已完成");
				viewHolder.tvStatus.setTextColor(0xff000000);
				break;

			default:
				viewHolder.tvStatus.setText("未知状态");
				break;
			}
		}
		else if (className.equals("Index")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.index_gridview_item, null);
				viewHolder.ibtnMenu = (ImageButton) convertView.findViewById(R.id.ibtn_menu);
				viewHolder.tvMenu = (TextView) convertView.findViewById(R.id.tv_menu);
				
				convertView.setTag(viewHolder);
			}
			
			// Entries without "shortname" are blank cells: the icon becomes transparent and the
			// text is left as the recycled view had it.
			if(hm.containsKey("shortname")) {
				viewHolder.tvMenu.setText(hm.get("shortname").toString());
				viewHolder.ibtnMenu.setImageResource(R.drawable.index_icon);
			} else {
				viewHolder.ibtnMenu.setImageResource(R.drawable.transparent);
			}
		}
		else if (className.equals("MainMenu")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.mainmenu_gridview_item, null);
				viewHolder.ibtnMenu = (ImageButton) convertView.findViewById(R.id.ibtn_menu);
				viewHolder.tvMenu = (TextView) convertView.findViewById(R.id.tv_menu);
				
				convertView.setTag(viewHolder);
			}
			
			viewHolder.tvMenu.setText(hm.get("name").toString());
			if(hm.containsKey("icon")) {
				// "icon" holds a drawable resource id. Without that key, the button keeps whatever
				// image it showed before.
				int res = (Integer)hm.get("icon");
				viewHolder.ibtnMenu.setImageResource(res);
			}
		}
		else if (className.equals("VisitList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.visit_list_item, null);

				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tvPurpose = (TextView) convertView.findViewById(R.id.tv_purpose);
				
				viewHolder.tvName.getPaint().setFakeBoldText(true);
				viewHolder.tvDate.getPaint().setFakeBoldText(true);
				
				convertView.setTag(viewHolder);
			}
			
			long time = (Long)hm.get("time");
			// finish_type 1 shows the MM-dd date of "time" and 2 shows "任务已完成". Other values leave
			// the date text untouched.
			int finish_type = (Integer)hm.get("finish_type");
			MLog.i(TAG, "finish_type:" + finish_type);
			if (finish_type == 1) {
				SimpleDateFormat format  = new SimpleDateFormat("MM-dd");
				viewHolder.tvDate.setText(format.format(time));				
			}
			else if (finish_type == 2) {
				viewHolder.tvDate.setText("任务已完成");
			}
			viewHolder.tvName.setText(hm.get("oname").toString());
			
			int type = (Integer) hm.get("type");
			// Builds the purpose line from a type prefix, the date string, "进行" and the optional
			// content. For example, type 2 with date "D" and content "C" gives "【计划】于D进行C". Types
			// other than 1 and 2 get no prefix.
			StringBuffer sb = new StringBuffer();
			
			if (type == 1) {
				sb.append("现场于");
			} else if (type == 2) {
				sb.append("【计划】于");
			}
			sb.append(hm.get("date").toString()).append("进行");
			if (hm.containsKey("content")) {				
				sb.append(hm.get("content").toString());
			}
			viewHolder.tvPurpose.setText(sb.toString());
			// -1 marks a missing status and, like unknown values, clears the status text. In this
			// list, 2 is the finished state.
			int status = -1;
			if (hm.containsKey("status")) {			
				status = (Integer) hm.get("status");
			}
			switch (status) {
			case -1:
				viewHolder.tvStatus.setText("");
				break;
				
			case 0:
				viewHolder.tvStatus.setText("未开始");
				viewHolder.tvStatus.setTextColor(0xffe50e0e);
				break;
				
			case 1:
				viewHolder.tvStatus.setText("进行中");
				viewHolder.tvStatus.setTextColor(0xff195ecd);
				break;

			case 2:
				viewHolder.tvStatus.setText("已完成");
				viewHolder.tvStatus.setTextColor(0xff000000);
				break;

			default:
				viewHolder.tvStatus.setText("");
				break;
			}
		}
		else if (className.equals("FeeList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.fee_list_item, null);
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				
				viewHolder.tvMoney.getPaint().setFakeBoldText(true);
				
				convertView.setTag(viewHolder);
			}
			
			// "date" must be a Long of epoch milliseconds and "amount" must be a String.
			long date = (Long)hm.get("date");
			int status = (Integer)hm.get("status");
			String amount = (String)hm.get("amount");
			
			SimpleDateFormat format  = new SimpleDateFormat("MM月dd日");
			// Shows month and day followed by "的费用申报"; the amount column gets "元" appended below.
			viewHolder.tvDate.setText(format.format(date) + "的费用申报");
			
			// Status 1 to 4 set both text and color. Other values leave the recycled view's status
			// as it was.
			switch(status) {
			case 1:
				viewHolder.tvStatus.setText("待审核");
				viewHolder.tvStatus.setTextColor(0xff0730ff);
				break;
				
			case 2:
				viewHolder.tvStatus.setText("已批准");
				viewHolder.tvStatus.setTextColor(0xff03bc14);
				break;
				
			case 3:
				viewHolder.tvStatus.setText("已驳回");
				viewHolder.tvStatus.setTextColor(0xffff0000);
				break;
				
			case 4:
				viewHolder.tvStatus.setText("审核中");
				viewHolder.tvStatus.setTextColor(0xfffb00d5);
				break;
			}
			
			viewHolder.tvMoney.setText(amount + "元");
		}
		else if (className.equals("LeaveList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.leave_list_item, null);
				viewHolder.itemview = (ItemView) convertView.findViewById(R.id.itemview);
				
				convertView.setTag(viewHolder);
			}
			
			String content = hm.get("content").toString();
			final int status = (Integer)hm.get("status");
			
			// The transparent right-button background makes the status read as plain colored text.
			// The three trailing spaces added below pad it away from the edge.
			viewHolder.itemview.setViewRightButtonBG(R.drawable.transparent);
			// 0 is pending, 1 approved, 2 not approved and 3 under review. No other value changes
			// the content.
			if(status == 0) {
				viewHolder.itemview.setViewRightColor(0xFF0276CF);
				viewHolder.itemview.setViewContent(content, null, "待审核" + "   ");
			}
			else if(status == 1) {
				viewHolder.itemview.setViewRightColor(0xFF15AF00);
				viewHolder.itemview.setViewContent(content, null, "已批准" + "   ");
			}
			else if(status == 2) {
				viewHolder.itemview.setViewRightColor(0xFFff0000);
				viewHolder.itemview.setViewContent(content, null, "未批准" + "   ");
			}
			else if(status == 3) {
				viewHolder.itemview.setViewRightColor(0xFFFE8E21);
				viewHolder.itemview.setViewContent(content, null, "审核中" + "   ");
			}
			
			// Opens LeaveDetail for this id in mode 1 through the host's startActivityForResult
			// with request code 0, so the result comes back to the LeaveList activity. The cast
			// needs ctx to be a LeaveList.
			viewHolder.itemview.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				
				@Override
				public void onItemClick(View v) {
					Intent intent = new Intent(ctx, LeaveDetail.class);
					intent.putExtra("id", (Integer)hm.get("id"));
					intent.putExtra("mode", 1);
					((LeaveList)ctx).startActivityForResult(intent, 0);
				}
			});
		}
		else if (className.equals("LeaveApprovalList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.leave_list_item, null);
				viewHolder.itemview = (ItemView) convertView.findViewById(R.id.itemview);
				
				convertView.setTag(viewHolder);
			}
			
			// Same binding as LeaveList, except the left text puts the applicant name before the
			// content.
			final String content = hm.get("content").toString();
			final String name = hm.get("name").toString();
			final int status = (Integer)hm.get("status");
			
			viewHolder.itemview.setViewRightButtonBG(R.drawable.transparent);
			if(status == 0) {
				viewHolder.itemview.setViewRightColor(0xFF0276CF);
				viewHolder.itemview.setViewContent(name + " " + content, null, "待审核" + "   ");
			}
			else if(status == 1) {
				viewHolder.itemview.setViewRightColor(0xFF15AF00);
				viewHolder.itemview.setViewContent(name + " " + content, null, "已批准" + "   ");
			}
			else if(status == 2) {
				viewHolder.itemview.setViewRightColor(0xFFff0000);
				viewHolder.itemview.setViewContent(name + " " + content, null, "未批准" + "   ");
			}
			else if(status == 3) {
				viewHolder.itemview.setViewRightColor(0xFFFE8E21);
				viewHolder.itemview.setViewContent(name + " " + content, null, "审核中" + "   ");
			}
			
			// Opens LeaveDetail in mode 2, with the result going back to the LeaveApprovalList
			// host under request code 0.
			viewHolder.itemview.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				
				@Override
				public void onItemClick(View v) {
					Intent intent = new Intent(ctx, LeaveDetail.class);
					intent.putExtra("id", (Integer)hm.get("id"));
					intent.putExtra("mode", 2);
					((LeaveApprovalList)ctx).startActivityForResult(intent, 0);
				}
			});
		}
		else if (className.equals("ChuChaiList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.chuchai_list_item, null);
				viewHolder.itemview = (ItemView) convertView.findViewById(R.id.itemview);
				
				convertView.setTag(viewHolder);
			}
			
			final String content = hm.get("content").toString();
			// Only statuses 0 to 2 are handled here. Any other value leaves the text that the
			// recycled view last had.
			final int status = (Integer)hm.get("status");
			
			viewHolder.itemview.setViewRightButtonBG(R.drawable.transparent);
			if(status == 0) {
				viewHolder.itemview.setViewRightColor(0xFF0276CF);
				viewHolder.itemview.setViewContent(content, null, "待审核" + "   ");
			}
			else if(status == 1) {
				viewHolder.itemview.setViewRightColor(0xFF15AF00);
				viewHolder.itemview.setViewContent(content, null, "已批准" + "   ");
			}
			else if(status == 2) {
				viewHolder.itemview.setViewRightColor(0xFFff0000);
				viewHolder.itemview.setViewContent(content, null, "未批准" + "   ");
			}
			
			// The whole row map travels as the Serializable "hashmap" extra, so every value in it
			// must be serializable. This uses a plain startActivity, so no result comes back.
			viewHolder.itemview.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				
				@Override
				public void onItemClick(View v) {
					Intent intent = new Intent(ctx, ChuChaiDetail.class);
					intent.putExtra("hashmap", hm);
					intent.putExtra("mode", 1);
					ctx.startActivity(intent);
				}
			});
		}
		else if (className.equals("ChuChaiApprovalList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.chuchai_list_item, null);
				viewHolder.itemview = (ItemView) convertView.findViewById(R.id.itemview);
				
				convertView.setTag(viewHolder);
			}
			
			final String content = hm.get("content").toString();
			final String name = hm.get("name").toString();
			
			// The name, padded with three spaces, comes first and the content second. This list
			// shows no status.
			viewHolder.itemview.setViewContent(name + "   ", content, null);
			
			// Opens ChuChaiDetail in mode 2 and routes the result to the ChuChaiApprovalList host
			// under request code 0.
			viewHolder.itemview.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				
				@Override
				public void onItemClick(View v) {
					Intent intent = new Intent(ctx, ChuChaiDetail.class);
					intent.putExtra("hashmap", hm);
					intent.putExtra("mode", 2);
					((ChuChaiApprovalList)ctx).startActivityForResult(intent, 0);
				}
			});
		}
		else if (className.equals("FeeApprovalList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.fee_approval_list_item, null);
				viewHolder.itemview = (ItemView) convertView.findViewById(R.id.itemview);
				
				convertView.setTag(viewHolder);
			}
			
			final String name = hm.get("name").toString();
			final long date = (Long)hm.get("date");
			final String amount = (String)hm.get("amount");
			
			// The right button is restyled as plain black text of size 18 to show the amount.
			// Setting it on every bind keeps recycled rows consistent.
			viewHolder.itemview.setRightButtonBackground(R.drawable.transparent);
			viewHolder.itemview.getRightButton().setTextColor(0xff000000);
			viewHolder.itemview.getRightButton().setTextSize(18);
			SimpleDateFormat format  = new SimpleDateFormat("MM月dd日");
			// For example, name "N" and amount "120" give "N" followed by five spaces, then
			// "MM月dd日的费用申请" for the date, then "120元".
			viewHolder.itemview.setViewContent(name + "     ", format.format(date) + "的费用申请", amount + "元");

			viewHolder.itemview.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

				@Override
				public void onItemClick(View v) {
					// The values are re-read from hm at click time rather than taken from the
					// finals above. "id" and "status" must be Integers and "date" a Long.
					Intent intent = new Intent(ctx, FeeApprovalDetail.class);
					intent.putExtra("name", hm.get("name").toString());
					intent.putExtra("id", (Integer)hm.get("id"));
					intent.putExtra("date", (Long)hm.get("date"));
					intent.putExtra("amount", (String)hm.get("amount"));
					intent.putExtra("status", (Integer)hm.get("status"));
					((FeeApprovalList)ctx).startActivityForResult(intent, 0);
				}
			});
		}
		else if (className.equals("ObjectList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.object_list_item, null);
				// In this layout the content text lives in the view with id tv_left.
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_left);
				
				convertView.setTag(viewHolder);
			}
			viewHolder.tvContent.setText(hm.get("name").toString());
		}
		else if (className.equals("FormList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.form_list_item, null);
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.tvFName = (TextView) convertView.findViewById(R.id.tv_fname);
				viewHolder.tvOBName = (TextView) convertView.findViewById(R.id.tv_obname);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				
				viewHolder.tvFName.getPaint().setFakeBoldText(true);
				
				convertView.setTag(viewHolder);
			}
			
			viewHolder.tvFName.setText(hm.get("fname").toString());
			viewHolder.tvOBName.setText(hm.get("obname").toString());
			long time = (Long)hm.get("time");
			SimpleDateFormat format  = new SimpleDateFormat("MM-dd", Locale.getDefault());
			viewHolder.tvDate.setText(format.format(time));
			// The status text arrives ready-made in "status_cn". The numeric status only picks the
			// color, and 1, 2 and unknown values all give black.
			viewHolder.tvStatus.setText(hm.get("status_cn").toString());
			switch ((Integer)hm.get("status")) {
			case 1:
				viewHolder.tvStatus.setTextColor(0xff000000);
				break;
				
			case 2:
				viewHolder.tvStatus.setTextColor(0xff000000);
				break;
				
			case 3:
				viewHolder.tvStatus.setTextColor(0xffaf139b);
				break;
				
			case 4:
				viewHolder.tvStatus.setTextColor(0xff4f5ed5);
				break;
				
			case 5:
				viewHolder.tvStatus.setTextColor(0xfff37800);
				break;
				
			case 6:
				viewHolder.tvStatus.setTextColor(0xff2b8a1e);
				break;
				
			case 7:
				viewHolder.tvStatus.setTextColor(0xffde3333);
				break;

			default:
				viewHolder.tvStatus.setTextColor(0xff000000);
				break;
			}
		}
		else if (className.equals("FormApprovalList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.form_approval_list_item, null);
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.tvFName = (TextView) convertView.findViewById(R.id.tv_fname);
				viewHolder.tvOBName = (TextView) convertView.findViewById(R.id.tv_obname);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				
				viewHolder.tvFName.getPaint().setFakeBoldText(true);
				
				convertView.setTag(viewHolder);
			}
			
			viewHolder.tvFName.setText(hm.get("fname").toString());
			viewHolder.tvOBName.setText(hm.get("obname").toString());
			long time = (Long)hm.get("time");
			SimpleDateFormat format  = new SimpleDateFormat("MM-dd", Locale.getDefault());
			viewHolder.tvDate.setText(format.format(time));
			// Shows the same fields as FormList but sets no status color, so the layout's own
			// color applies.
			viewHolder.tvStatus.setText(hm.get("status_cn").toString());
		}
		else if (className.equals("ScheduleList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.schedule_list_item, null);
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				
				viewHolder.tvName.getPaint().setFakeBoldText(true);
				viewHolder.tvDate.getPaint().setFakeBoldText(true);
				
				convertView.setTag(viewHolder);
			}
			
			// "time" is an Integer that holds either an hour or one of the markers 98 and 99
			// handled below.
			int type = (Integer)hm.get("type");
			long date = (Long)hm.get("date");
			int time = (Integer)hm.get("time");
			int status = (Integer)hm.get("status");
			
			SimpleDateFormat format1  = new SimpleDateFormat("MM月dd日");
			// Wraps the epoch milliseconds in a Date for the month-and-day label.
			Date date1 = new Date();
			date1.setTime(date);
			String dateStr1 = format1.format(date1);
			
			// 98 表示上午，99 表示下午，其余为整点
			String dateStr3;
			if (time == 98) {
				dateStr3 = "上午";
			}
			else if (time == 99) {
				dateStr3 = "下午";
			}
			else {
				// Any other value is treated as an hour, so 14 gives "14点".
				dateStr3 = time + "点";
			}
			
			String addr = "";
			// Type 1, 2 and 3 choose the activity word at the end. For example, type 1 with time
			// 98 gives "计划于" + month-day + "(" + the getWeek1 result + ")上午进行拜访". Other types
			// leave addr empty.
			switch (type) {
			case 1:
				addr = "计划于" + dateStr1 + "(" + MyTools.getWeek1(date, ctx) + ")" + dateStr3 + "进行拜访";
				break;
				
			case 2:
				addr = "计划于" + dateStr1 + "(" + MyTools.getWeek1(date, ctx) + ")" + dateStr3 + "进行维保";
				break;
				
			case 3:
				addr = "计划于" + dateStr1 + "(" + MyTools.getWeek1(date, ctx) + ")" + dateStr3 + "进行巡店";
				break;
			}
			
			viewHolder.tvAddr.setText(addr);
			
			// The same timestamp is formatted again, shorter, as MM-dd for the date column.
			SimpleDateFormat format2  = new SimpleDateFormat("MM-dd");
			Date date2 = new Date();
			date2.setTime(date);
			String dateStr2 = format2.format(date2);
			viewHolder.tvDate.setText(dateStr2);
			
			// Status 2 and unknown values fall to default, which leaves the recycled view's status
			// text and color unchanged.
			switch (status) {
			case 0:
				viewHolder.tvStatus.setTextColor(0xffd28a00);
				viewHolder.tvStatus.setText("待执行");
				break;
				
			case 1:
				viewHolder.tvStatus.setTextColor(0xff0122b0);
				viewHolder.tvStatus.setText("进行中");
				break;
				
			case 3:
				viewHolder.tvStatus.setTextColor(0xff00861c);
				viewHolder.tvStatus.setText("已完成");
				break;
				
			case 4:
				viewHolder.tvStatus.setTextColor(0xffeb0000);
				viewHolder.tvStatus.setText("待审核");
				break;
				
			case 5:
				viewHolder.tvStatus.setTextColor(0xff743319);
				viewHolder.tvStatus.setText("已撤销");
				break;
				
			case 6:
				viewHolder.tvStatus.setTextColor(0xffeb0000);
				viewHolder.tvStatus.setText("待撤销");
				break;
				
			case 7:
				viewHolder.tvStatus.setTextColor(0xffad5896);
				viewHolder.tvStatus.setText("被驳回");
				break;
				
			default:
				break;
			}
			
			viewHolder.tvName.setText(hm.get("obname").toString());
		}
		else if (className.equals("ScheduleApprovalList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.schedule_approval_list_item, null);
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				
				viewHolder.tvName.getPaint().setFakeBoldText(true);
				viewHolder.tvDate.getPaint().setFakeBoldText(true);
				
				convertView.setTag(viewHolder);
			}
			
			// Reads the same keys as ScheduleList and, in addition, "name" for the title line.
			int type = (Integer)hm.get("type");
			long date = (Long)hm.get("date");
			int time = (Integer)hm.get("time");
			int status = (Integer)hm.get("status");
			
			SimpleDateFormat format1  = new SimpleDateFormat("MM月dd日");
			Date date1 = new Date();
			date1.setTime(date);
			String dateStr1 = format1.format(date1);
			
			// 98 表示上午，99 表示下午，其余为整点
			String dateStr3;
			if (time == 98) {
				dateStr3 = "上午";
			}
			else if (time == 99) {
				dateStr3 = "下午";
			}
			else {
				dateStr3 = time + "点";
			}
			
			String addr = "";
			switch (type) {
			case 1:
				addr = "计划于" + dateStr1 + "(" + MyTools.getWeek1(date, ctx) + ")" + dateStr3 + "进行拜访";
				break;
				
			case 2:
				addr = "计划于" + dateStr1 + "(" + MyTools.getWeek1(date, ctx) + ")" + dateStr3 + "进行维保";
				break;
				
			case 3:
				addr = "计划于" + dateStr1 + "(" + MyTools.getWeek1(date, ctx) + ")" + dateStr3 + "进行巡店";
				break;
			}
			
			viewHolder.tvAddr.setText(addr);
			
			SimpleDateFormat format2  = new SimpleDateFormat("MM-dd");
			Date date2 = new Date();
			date2.setTime(date);
			String dateStr2 = format2.format(date2);
			viewHolder.tvDate.setText(dateStr2);
			
			switch (status) {
			case 0:
				viewHolder.tvStatus.setTextColor(0xffd28a00);
				viewHolder.tvStatus.setText("待执行");
				break;
				
			case 1:
				viewHolder.tvStatus.setTextColor(0xff0122b0);
				viewHolder.tvStatus.setText("进行中");
				break;
				
			case 3:
				viewHolder.tvStatus.setTextColor(0xff00861c);
				viewHolder.tvStatus.setText("已完成");
				break;
				
			case 4:
				viewHolder.tvStatus.setTextColor(0xffeb0000);
				viewHolder.tvStatus.setText("待审核");
				break;
				
			case 5:
				viewHolder.tvStatus.setTextColor(0xff743319);
				viewHolder.tvStatus.setText("已撤销");
				break;
				
			case 6:
				viewHolder.tvStatus.setTextColor(0xffeb0000);
				viewHolder.tvStatus.setText("待撤销");
				break;
				
			case 7:
				viewHolder.tvStatus.setTextColor(0xffad5896);
				viewHolder.tvStatus.setText("被驳回");
				break;
				
			default:
				break;
			}
			
			// Puts the applicant name in full-width parentheses before the object name, so the
			// approver sees whose plan it is.
			viewHolder.tvName.setText("（" + hm.get("name").toString() + "）" + hm.get("obname").toString());
		}
		else if (className.equals("ScheduleEmployeList")) {
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.schedule_employelist_item, null);
				viewHolder.itemviewName = (ItemView) convertView.findViewById(R.id.itemview_name);
				
				convertView.setTag(viewHolder);
			}
			
			viewHolder.itemviewName.setViewType(ItemView.TYPE_ONE);
			// Shows the name followed by the count in full-width parentheses. Because the count is
			// joined by string concatenation, any value type works, and a missing one prints
			// "null".
			viewHolder.itemviewName.setViewContent((String)hm.get("name") + "（" + hm.get("count") + "）", null, null);
			// Works as a picker: a click returns this row's uuid to the caller with RESULT_OK and
			// closes the host ScheduleEmployeList.
			viewHolder.itemviewName.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				
				@Override
				public void onItemClick(View v) {
					ScheduleEmployeList employeList = (ScheduleEmployeList)ctx;
					Intent intent = new Intent();
					intent.putExtra("uuid", (String)hm.get("uuid"));
					employeList.setResult(Activity.RESULT_OK, intent);
					employeList.finish();
				}
			});
		}
		
		// When className matches no branch, convertView is returned exactly as passed in, which
		// may be null.
		return convertView;
	}
	
	/**
	 * One holder type serves every layout. Each branch fills only the fields its layout uses and
	 * leaves the rest null.
	 */
	static class ViewHolder {
		ItemView itemview;
		
		// 拜访店铺
		TextView tvDate;
		TextView tvStatus;
		TextView tvName;
		TextView tvPurpose;
		
		// 首页Menu
		ImageButton ibtnMenu;
		TextView tvMenu;
		
		TextView tvFName;
		TextView tvOBName;
		
		TextView tvType;
		TextView tvMoney;
		TextView tvSendar;
		
		// 行程安排
		TextView tvAddr;
		
		ItemView itemviewName;
		
		TextView tvContent;
		
		// 考勤
		ItemView itemviewObject;
		ItemView itemviewStatus;
		ItemView itemviewResult;
		
		// 考勤详细
		ItemView itemviewTime;
		ItemView itemviewLoc;
		ItemView itemviewPhoto;
		ItemView itemviewContent;
		ItemView itemviewRemark;
	}
}
