/*
 * Shows a row of four radio buttons and turns a change of selection into navigation between four
 * guide activities. The hosting activity calls init with one of the TYPE_ constants to mark its
 * own tab and to hand over itself. After that, a tap on another button finishes the host and
 * starts the activity for the chosen tab.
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
import com.selsanor.common.activity.guide.GuideInfo;
import com.selsanor.common.activity.guide.GuideKuCun;
import com.selsanor.common.activity.guide.GuideTask;
import com.selsanor.common.activity.guide.GuideXiaoLiang;

public class GuideTabView extends LinearLayout {




    /**
     * Values accepted by init; each picks the radio button to check for the current screen, and
     * any other value checks none of them here.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_TASK = 2;
    public static final int TYPE_XIAOLIANG = 3;
    public static final int TYPE_KUCUN = 4;
    private RadioButton radioInfo,radioTask,radioXiaoLiang,radioKuCun;
    /**
     * Host activity stored by init; it stays null until then, and while it is null the listener
     * does nothing.
     */
    private Activity act;



    public GuideTabView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.layout_guide_toptab, this);
        radioInfo = (RadioButton) findViewById(R.id.radio_info);
        radioTask = (RadioButton)findViewById(R.id.radio_task);
        radioXiaoLiang = (RadioButton)findViewById(R.id.radio_xiaoliang);
        radioKuCun = (RadioButton)findViewById(R.id.radio_kucun);
    }

    /**
     * The button is checked before the listener is attached, so this initial setChecked does not
     * itself trigger navigation; calling init again replaces the previous listener and host.
     */
    public void init(int type,Activity activity){
        act = activity;
        switch (type){
            case TYPE_INFO:
                radioInfo.setChecked(true);
                break;
            case TYPE_TASK:
                radioTask.setChecked(true);
                break;
            case TYPE_XIAOLIANG:
                radioXiaoLiang.setChecked(true);
                break;
            case TYPE_KUCUN:
                radioKuCun.setChecked(true);
                break;
        }

        // 给radiogroup 添加 changelister
        RadioGroup group = (RadioGroup) findViewById(R.id.rGroup);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {

                if (act != null) {
                    // 开启新的页面的时候结束老的界面
                    act.finish();

                    Intent intent = null;

                    // 获取选定的button
                    int cId = arg0.getCheckedRadioButtonId();

                    // 按照id 启动不同的activity
                    if (cId == R.id.radio_info) {
                        intent = new Intent(act, GuideInfo.class);
                    } else if (cId == R.id.radio_task) {
                        intent = new Intent(act, GuideTask.class);
                    }else if(cId == R.id.radio_xiaoliang){
                        intent = new Intent(act, GuideXiaoLiang.class);
                    }else if(cId == R.id.radio_kucun){
                        intent = new Intent(act,GuideKuCun.class);
                    }
                    // finish only marks the host to close, so act is still usable here as the
                    // context for the new Intent and for startActivity.
                    act.startActivity(intent);
                }
            }
        });

    }


}
