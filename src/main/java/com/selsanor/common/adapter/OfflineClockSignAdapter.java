/*
 * Shows offline clock-in records (ClockSignBean), one per row, with date, type and submit status.
 * Items come from BaseListAdapter through getItem, and each call inflates a fresh row, without
 * reusing convertView.
 */
package com.selsanor.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsanor.common.R;
import com.selsanor.common.bean.ClockSignBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OfflineClockSignAdapter extends BaseListAdapter<ClockSignBean> {

	protected static final String TAG = "OfflineClockSignAdapter";


	public OfflineClockSignAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.offline_clocksign_list_item,
				null);
		ClockSignBean bean = getItem(position);
		TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		TextView tvType = (TextView) view.findViewById(R.id.tv_type);
		TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);

		// realTime is read as epoch milliseconds and shown as month-day in the device's locale and
		// time zone.
		Date date = new Date();
		date.setTime(bean.getRealTime());
		tvDate.setText(new SimpleDateFormat("MM-dd", Locale.getDefault())
				.format(date));
		// Status 1 shows as submitted in blue and 0 as pending in orange. Any other value shows an
		// error label in black. The colours are ARGB with full alpha.
		if (bean.getSubmitStatus() == 1) {
			tvStatus.setText("已提交");
			tvStatus.setTextColor(0xFF4869D9);
		} else if (bean.getSubmitStatus() == 0) {
			tvStatus.setText("待提交");
			tvStatus.setTextColor(0xFFE88300);
		} else {
			tvStatus.setText("状态错误");
			tvStatus.setTextColor(0xFF000000);
		}

		// Only types 1, 2 and 9 get a label. Any other type leaves tv_type with the layout's own
		// text.
		switch (bean.getClockType()) {
		case 1:
			tvType.setText("离线考勤签到（上班考勤）");
			break;
		case 2:
			tvType.setText("离线考勤签到（下班考勤）");
			break;
		case 9:
			tvType.setText("离线考勤签到（位置签到）");
			break;

		default:
			break;
		}

		return view;
	}
}
