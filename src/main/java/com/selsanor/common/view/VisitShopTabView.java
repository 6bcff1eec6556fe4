/*
 * Shows a tab row for the visit-shop screens, one radio button per screen, and turns a tab change
 * into navigation. On a change, the current activity is finished and the activity for the newly
 * checked tab is started with the shop's shname and stuuid as extras. init must be called after
 * construction: it stores the activity and both values, checks the tab given by a TYPE_ constant,
 * and only then attaches the group listener, so the starting check does not navigate.
 */
package com.selsanor.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selsanor.common.R;
import com.selsanor.common.activity.visitshop.VisitShopBrief;
import com.selsanor.common.activity.visitshop.VisitShopDetail;
import com.selsanor.common.activity.visitshop.VisitShopJingPin;
import com.selsanor.common.activity.visitshop.VisitShopKuCun;
import com.selsanor.common.activity.visitshop.VisitShopPhoto;
import com.selsanor.common.activity.visitshop.VisitShopXiaoLiang;

public class VisitShopTabView extends LinearLayout {

	/**
	 * Looked up once in the constructor; init uses them only to set the starting tab.
	 */
	private RadioButton radioDetail, radioPhoto, radioJingPin,
			radioXiaoLiang, radioBrief, radioKuCun;

    private Activity act;
    private String shname;
    private String stuuid;

	public VisitShopTabView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.layout_visitsshop_toptab, this);

		radioDetail = (RadioButton) findViewById(R.id.radio_detail);
		radioPhoto = (RadioButton) findViewById(R.id.radio_photo);
		radioJingPin = (RadioButton) findViewById(R.id.radio_jingpin);
		radioXiaoLiang = (RadioButton) findViewById(R.id.radio_xiaoliang);
		radioBrief = (RadioButton) findViewById(R.id.radio_brief);
		radioKuCun = (RadioButton) findViewById(R.id.radio_kucun);

	}

	/**
	 * type is one of the TYPE_ constants below, and any other value leaves no tab checked.
	 * Example: init(TYPE_PHOTO, ...) checks radioPhoto, and a later tap on the detail tab opens
	 * VisitShopDetail.
	 */
	public void init(int type, Activity act, String shname, String stuuid){
        this.act = act;
        this.shname = shname;
        this.stuuid = stuuid;

		switch (type) {
			case TYPE_DETAIL:
				radioDetail.setChecked(true);
				break;
			case TYPE_PHOTO:
				radioPhoto.setChecked(true);
				break;
			case TYPE_JINGPIN:
				radioJingPin.setChecked(true);
				break;
			case TYPE_XIAOLIANG:
				radioXiaoLiang.setChecked(true);
				break;
			case TYPE_BRIEF:
				radioBrief.setChecked(true);
				break;
			case TYPE_KUCUN:
				radioKuCun.setChecked(true);
				break;
		}
		// The listener is attached after the starting tab is checked, so setting that tab does not
		// trigger navigation.
		RadioGroup group = (RadioGroup)findViewById(R.id.rGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // If any of the three values is null, a tab change only moves the check and
                // nothing navigates.
                if(act != null && shname != null && stuuid != null){
                    // The current activity is finished before the next one starts, so switching
                    // tabs replaces the screen in the back stack instead of adding to it.
                    act.finish();
                    Intent intent = null;
                    // Reads the group's checked id, which the group has already updated to the new
                    // button by the time this callback runs.
                    int cId = radioGroup.getCheckedRadioButtonId();
                    if(cId == R.id.radio_detail) {
                        intent = new Intent(act, VisitShopDetail.class);
                    } else if(cId == R.id.radio_photo) {
                        intent = new Intent(act, VisitShopPhoto.class);
                    } else if(cId == R.id.radio_jingpin) {
                        intent = new Intent(act, VisitShopJingPin.class);
                    } else if(cId == R.id.radio_xiaoliang) {
                        intent = new Intent(act, VisitShopXiaoLiang.class);
                    } else if(cId == R.id.radio_brief) {
                        intent = new Intent(act, VisitShopBrief.class);
                    } else if(cId == R.id.radio_kucun) {
                        intent = new Intent(act, VisitShopKuCun.class);
                    }
                    intent.putExtra("shname",shname);
                    intent.putExtra("stuuid",stuuid);
                    act.startActivity(intent);
                }
			}
		});
	}

	/**
	 * Values for init's type argument, each choosing which tab is checked at start.
	 */
	public static final int TYPE_DETAIL = 0;		// 详情
	public static final int TYPE_PHOTO = 1;		// 图片
	public static final int TYPE_JINGPIN = 2;		// 竞品
	public static final int TYPE_XIAOLIANG = 3;	// 销量
	public static final int TYPE_BRIEF = 4;		// 简要
	public static final int TYPE_KUCUN = 5;		// 库存
}
