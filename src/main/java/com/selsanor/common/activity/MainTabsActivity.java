/*
 * Hosts the three-tab main screen: a home page, a category menu and a message list, each an
 * embedded activity inside a TabHost. Taps on the three bottom image buttons switch tabs and swap
 * each icon between its checked and normal drawables. A broadcast on ACTION_MSG_CHANGED sets a
 * shared flag for the message red dot. The click handler reads that flag to redraw the message
 * icon whenever another tab is chosen. The bottom bar is shown or hidden once, at creation, from
 * the app config.
 */
package com.selsanor.common.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.util.AppConfig;

public class MainTabsActivity extends TabActivity implements View.OnClickListener {
    /**
     * Action of the broadcast that updates the message red dot; its boolean extra "isShowRedPoint"
     * decides whether the dot is shown.
     */
    public static final String ACTION_MSG_CHANGED = "action_msg_changed";
    /**
     * TabHost对象
     */
    private TabHost mTabHost;

    /**
     * 底部按钮
     */
    private RelativeLayout radioGroup;
    private ImageView ivIndex, ivCatgory, ivMsg;
    /**
     * True while the message icon should carry the new-message dot. The receiver sets it, tapping
     * the message tab clears it, and switching to either other tab reads it.
     */
    private boolean isShowMsgRedPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintabs_activity);
        mTabHost = this.getTabHost();
        // The order of these addTab calls fixes the indices used elsewhere: index is 0, catgory is
        // 1 and msg is 2. These match the setCurrentTab calls in onClick and the check against 2
        // in the receiver, so reordering the calls breaks both.
        mTabHost.addTab(mTabHost.newTabSpec("index").setIndicator("index").setContent(new Intent(this, Index.class)));
        mTabHost.addTab(mTabHost.newTabSpec("catgory").setIndicator("catgory").setContent(new Intent(this, MainMenu.class)));
        Intent msgIntent = new Intent(this, Message.class);
        // Embedded as a tab, the message list hides its own back button.
        msgIntent.putExtra(Message.EXTRA_IS_CAN_BACK, false);
        mTabHost.addTab(mTabHost.newTabSpec("msg").setIndicator("msg").setContent(msgIntent));

        radioGroup = (RelativeLayout) findViewById(R.id.radioGroup);
        ivIndex = (ImageView) findViewById(R.id.ivIndex);
        ivCatgory = (ImageView) findViewById(R.id.ivCatgory);
        ivMsg = (ImageView) findViewById(R.id.ivMsg);
        ivIndex.setOnClickListener(this);
        ivCatgory.setOnClickListener(this);
        ivMsg.setOnClickListener(this);

        // The starting icons match tab 0, the first tab added.
        ivIndex.setImageResource(R.drawable.index_bottom_btn_index_checked);
        ivCatgory.setImageResource(R.drawable.index_bottom_btn_catgory_normal);
        ivMsg.setImageResource(R.drawable.index_bottom_btn_msg_normal);
        receiverMsgChanged = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "isShowRedPoint" extra counts as false and clears the dot. While the
                // message tab is current its icon stays checked.
                if (intent.getBooleanExtra("isShowRedPoint", false)) {
                    isShowMsgRedPoint = true;
                    if (mTabHost.getCurrentTab() != 2) {
                        ivMsg.setImageResource(R.drawable.index_bottom_btn_msg_normal_with_newmsg);
                    }
                } else {
                    isShowMsgRedPoint = false;
                    if (mTabHost.getCurrentTab() != 2) {
                        ivMsg.setImageResource(R.drawable.index_bottom_btn_msg_normal);
                    }
                }
            }
        };
        // onDestroy passes this same receiver instance to unregisterReceiver.
        BaseActivity.registerOwnReceiver(this, receiverMsgChanged, new IntentFilter(ACTION_MSG_CHANGED));

        // Read only once here, so a later config change does not show or hide the bar until the
        // activity is created again.
        if (AppConfig.getInstance(this).getIndexBean().isShowTopBottom()) {
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivIndex) {
            mTabHost.setCurrentTab(0);
            ivIndex.setImageResource(R.drawable.index_bottom_btn_index_checked);
            ivCatgory.setImageResource(R.drawable.index_bottom_btn_catgory_normal);
            // The message icon keeps its red dot when another tab is chosen. For example, after a
            // broadcast with isShowRedPoint true, a tap on ivIndex still shows the with-newmsg
            // drawable.
            if(isShowMsgRedPoint){
                ivMsg.setImageResource(R.drawable.index_bottom_btn_msg_normal_with_newmsg);
            }else{
                ivMsg.setImageResource(R.drawable.index_bottom_btn_msg_normal);
            }
        } else if (id == R.id.ivCatgory) {
            mTabHost.setCurrentTab(1);
            ivIndex.setImageResource(R.drawable.index_bottom_btn_index_normal);
            ivCatgory.setImageResource(R.drawable.index_bottom_btn_catgory_chekced);
            if(isShowMsgRedPoint){
                ivMsg.setImageResource(R.drawable.index_bottom_btn_msg_normal_with_newmsg);
            }else{
                ivMsg.setImageResource(R.drawable.index_bottom_btn_msg_normal);
            }
        }
        if (id == R.id.ivMsg) {
            // Opening the message tab clears the flag, so leaving the tab later shows the plain
            // icon until another broadcast sets the flag again.
            isShowMsgRedPoint = false;
            mTabHost.setCurrentTab(2);
            ivIndex.setImageResource(R.drawable.index_bottom_btn_index_normal);
            ivCatgory.setImageResource(R.drawable.index_bottom_btn_catgory_normal);
            ivMsg.setImageResource(R.drawable.index_bottom_btn_msg_checked);
        }
    }

    private BroadcastReceiver receiverMsgChanged;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverMsgChanged != null) {
            unregisterReceiver(receiverMsgChanged);
        }
    }
}
