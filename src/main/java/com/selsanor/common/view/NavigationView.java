/*
 * Bottom bar of four buttons that marks one as selected and navigates when a button is tapped.
 * Each click listener first restyles all four buttons so that only the tapped one shows its _p
 * icon, selected text colour and bottombar_selected background. It then tells the optional
 * callback, broadcasts BaseActivity.ACTION_COLSE_ACTIVITY and starts the target activity with
 * FLAG_ACTIVITY_CLEAR_TOP. Three buttons open MainMenu with a "type" extra taken from the TYPE_
 * constants, while the push button opens Message with no extra. setViewType applies the same looks
 * without navigating, so a screen can mark its own button on entry.
 */
package com.selsanor.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selsanor.common.R;
import com.selsanor.common.activity.MainMenu;
import com.selsanor.common.activity.Message;
import com.selsanor.common.base.BaseActivity;

public class NavigationView extends LinearLayout {
    /**
     * Tab codes 1 to 4 accepted by setViewType. TYPE_KAOQIN, TYPE_WORK and TYPE_SETTING are also
     * sent to MainMenu as the "type" extra; TYPE_PUSH never is, because the push button opens
     * Message instead.
     */
    public static final int TYPE_KAOQIN=1;
    public static final int TYPE_WORK=2;
    public static final int TYPE_PUSH=3;
    public static final int TYPE_SETTING=4;
    /**
     * ARGB text colours: textColorNormal goes on every unselected button and opaque white
     * (textColorSelect) on the selected one.
     */
    private int textColorNormal = 0xff999898;
    private int textColorSelect = 0xffffffff;
    /**
     * Field initialisers run after the LinearLayout super constructor returns and before the
     * constructor body, so getResources() is usable here. The _p drawables are the ones set on the
     * selected button and the unsuffixed ones on the others, always as the top compound drawable.
     */
    private Drawable drawKaoQin_p = getResources().getDrawable(R.drawable.bottombar_btn_kaoqin_p);
    private Drawable drawWork_p = getResources().getDrawable(R.drawable.bottombar_btn_work_p);
    private Drawable drawPush_p= getResources().getDrawable(R.drawable.bottombar_btn_push_p);
    private Drawable drawSetting_p= getResources().getDrawable(R.drawable.bottombar_btn_setting_p);
    private Drawable drawKaoQin= getResources().getDrawable(R.drawable.bottombar_btn_kaoqin_n);
    private Drawable drawWork= getResources().getDrawable(R.drawable.bottombar_btn_work_n);
    private Drawable drawPush= getResources().getDrawable(R.drawable.bottombar_btn_push_n);
    private Drawable drawSetting= getResources().getDrawable(R.drawable.bottombar_btn_setting_n);
    private Button btnKaoQin;
    private Button btnWork;
    private Button btnPush;
    private Button btnSetting;
    /**
     * Set only through setOnBtnClickListener; while it is null, clicks still restyle the bar and
     * navigate.
     */
    private MyCallback mCallback;

    /**
     * inflate is called with attachToRoot true, so it returns the root; this field therefore holds
     * this NavigationView itself, not a child view.
     */
    private View view;

    /**
     * The only constructor takes a Context and an AttributeSet, as used when inflating from layout
     * XML. view_navigationview must contain all four button ids, otherwise findViewById yields
     * null and setting the listeners below throws.
     */
    public NavigationView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.view_navigationview, this, true);

        btnKaoQin=(Button)view.findViewById(R.id.btn_kaoqin);
        btnWork=(Button)view.findViewById(R.id.btn_work);
        btnPush=(Button)view.findViewById(R.id.btn_push);
        btnSetting=(Button)view.findViewById(R.id.btn_setting);


        // Each listener sets all four buttons, not only the tapped one, so the previously selected
        // tab is reset without the bar having to remember which one it was.
        btnKaoQin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnKaoQin.setCompoundDrawablesWithIntrinsicBounds(null, drawKaoQin_p, null, null);
                btnKaoQin.setTextColor(textColorSelect);
                btnKaoQin.setBackgroundResource(R.drawable.bottombar_selected);
                btnWork.setCompoundDrawablesWithIntrinsicBounds(null, drawWork, null, null);
                btnWork.setTextColor(textColorNormal);
                btnWork.setBackgroundResource(R.drawable.transparent);
                btnPush.setCompoundDrawablesWithIntrinsicBounds(null, drawPush, null, null);
                btnPush.setTextColor(textColorNormal);
                btnPush.setBackgroundResource(R.drawable.transparent);
                btnSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawSetting, null, null);
                btnSetting.setTextColor(textColorNormal);
                btnSetting.setBackgroundResource(R.drawable.transparent);

                // The callback runs before the broadcast and startActivity, so listener code sees
                // the click before navigation is requested.
                if(mCallback!=null)
                    mCallback.onKaoQinClick();
                // Broadcasts BaseActivity's close action for whatever receives it, then starts
                // MainMenu. With FLAG_ACTIVITY_CLEAR_TOP, if a MainMenu already exists in the
                // task, the activities above it are finished rather than a new copy being stacked
                // on top.
                context.sendBroadcast(new Intent(BaseActivity.ACTION_COLSE_ACTIVITY));
                Intent intent = new Intent(context, MainMenu.class);
                // Example: tapping this button sends type 1 (TYPE_KAOQIN) to MainMenu.
                intent.putExtra("type", NavigationView.TYPE_KAOQIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        // Same sequence as the first listener, with the work button selected; MainMenu receives
        // type 2 (TYPE_WORK).
        btnWork.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnKaoQin.setCompoundDrawablesWithIntrinsicBounds(null, drawKaoQin, null, null);
                btnKaoQin.setTextColor(textColorNormal);
                btnKaoQin.setBackgroundResource(R.drawable.transparent);
                btnWork.setCompoundDrawablesWithIntrinsicBounds(null, drawWork_p, null, null);
                btnWork.setTextColor(textColorSelect);
                btnWork.setBackgroundResource(R.drawable.bottombar_selected);
                btnPush.setCompoundDrawablesWithIntrinsicBounds(null, drawPush, null, null);
                btnPush.setTextColor(textColorNormal);
                btnPush.setBackgroundResource(R.drawable.transparent);
                btnSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawSetting, null, null);
                btnSetting.setTextColor(textColorNormal);
                btnSetting.setBackgroundResource(R.drawable.transparent);

                if(mCallback!=null)
                    mCallback.onWorkClick();
                context.sendBroadcast(new Intent(BaseActivity.ACTION_COLSE_ACTIVITY));
                Intent intent = new Intent(context, MainMenu.class);
                intent.putExtra("type", NavigationView.TYPE_WORK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        // Push tab: the restyle and callback are the same, but it opens Message rather than
        // MainMenu and adds no "type" extra.
        btnPush.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnKaoQin.setCompoundDrawablesWithIntrinsicBounds(null, drawKaoQin, null, null);
                btnKaoQin.setTextColor(textColorNormal);
                btnKaoQin.setBackgroundResource(R.drawable.transparent);
                btnWork.setCompoundDrawablesWithIntrinsicBounds(null, drawWork, null, null);
                btnWork.setTextColor(textColorNormal);
                btnWork.setBackgroundResource(R.drawable.transparent);
                btnPush.setCompoundDrawablesWithIntrinsicBounds(null, drawPush_p, null, null);
                btnPush.setTextColor(textColorSelect);
                btnPush.setBackgroundResource(R.drawable.bottombar_selected);
                btnSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawSetting, null, null);
                btnSetting.setTextColor(textColorNormal);
                btnSetting.setBackgroundResource(R.drawable.transparent);

                if(mCallback!=null)
                    mCallback.onPushClick();
                context.sendBroadcast(new Intent(BaseActivity.ACTION_COLSE_ACTIVITY));
                Intent intentMsg = new Intent(context, Message.class);
                intentMsg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intentMsg);
            }
        });

        // Setting tab: same sequence, and MainMenu receives type 4 (TYPE_SETTING).
        btnSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnKaoQin.setCompoundDrawablesWithIntrinsicBounds(null, drawKaoQin, null, null);
                btnKaoQin.setTextColor(textColorNormal);
                btnKaoQin.setBackgroundResource(R.drawable.transparent);
                btnWork.setCompoundDrawablesWithIntrinsicBounds(null, drawWork, null, null);
                btnWork.setTextColor(textColorNormal);
                btnWork.setBackgroundResource(R.drawable.transparent);
                btnPush.setCompoundDrawablesWithIntrinsicBounds(null, drawPush, null, null);
                btnPush.setTextColor(textColorNormal);
                btnPush.setBackgroundResource(R.drawable.transparent);
                btnSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawSetting_p, null, null);
                btnSetting.setTextColor(textColorSelect);
                btnSetting.setBackgroundResource(R.drawable.bottombar_selected);

                if(mCallback!=null)
                    mCallback.onSettingClick();
                context.sendBroadcast(new Intent(BaseActivity.ACTION_COLSE_ACTIVITY));
                Intent intent = new Intent(context, MainMenu.class);
                intent.putExtra("type", NavigationView.TYPE_SETTING);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Applies the selected look without calling the callback, broadcasting or starting an
     * activity. Each case matches the restyle done by the corresponding click listener. Example:
     * setViewType(3) selects the push button, while setViewType(0) falls to default and leaves all
     * four buttons as they were.
     */
    public void setViewType(int type){
        switch (type){
            case TYPE_KAOQIN:
                btnKaoQin.setCompoundDrawablesWithIntrinsicBounds(null, drawKaoQin_p, null, null);
                btnKaoQin.setTextColor(textColorSelect);
                btnKaoQin.setBackgroundResource(R.drawable.bottombar_selected);
                btnWork.setCompoundDrawablesWithIntrinsicBounds(null, drawWork, null, null);
                btnWork.setTextColor(textColorNormal);
                btnWork.setBackgroundResource(R.drawable.transparent);
                btnPush.setCompoundDrawablesWithIntrinsicBounds(null, drawPush, null, null);
                btnPush.setTextColor(textColorNormal);
                btnPush.setBackgroundResource(R.drawable.transparent);
                btnSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawSetting, null, null);
                btnSetting.setTextColor(textColorNormal);
                btnSetting.setBackgroundResource(R.drawable.transparent);
                break;
            case TYPE_WORK:
                btnKaoQin.setCompoundDrawablesWithIntrinsicBounds(null, drawKaoQin, null, null);
                btnKaoQin.setTextColor(textColorNormal);
                btnKaoQin.setBackgroundResource(R.drawable.transparent);
                btnWork.setCompoundDrawablesWithIntrinsicBounds(null, drawWork_p, null, null);
                btnWork.setTextColor(textColorSelect);
                btnWork.setBackgroundResource(R.drawable.bottombar_selected);
                btnPush.setCompoundDrawablesWithIntrinsicBounds(null, drawPush, null, null);
                btnPush.setTextColor(textColorNormal);
                btnPush.setBackgroundResource(R.drawable.transparent);
                btnSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawSetting, null, null);
                btnSetting.setTextColor(textColorNormal);
                btnSetting.setBackgroundResource(R.drawable.transparent);
                break;
            case TYPE_PUSH:
                btnKaoQin.setCompoundDrawablesWithIntrinsicBounds(null, drawKaoQin, null, null);
                btnKaoQin.setTextColor(textColorNormal);
                btnKaoQin.setBackgroundResource(R.drawable.transparent);
                btnWork.setCompoundDrawablesWithIntrinsicBounds(null, drawWork, null, null);
                btnWork.setTextColor(textColorNormal);
                btnWork.setBackgroundResource(R.drawable.transparent);
                btnPush.setCompoundDrawablesWithIntrinsicBounds(null, drawPush_p, null, null);
                btnPush.setTextColor(textColorSelect);
                btnPush.setBackgroundResource(R.drawable.bottombar_selected);
                btnSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawSetting, null, null);
                btnSetting.setTextColor(textColorNormal);
                btnSetting.setBackgroundResource(R.drawable.transparent);
                break;
            case TYPE_SETTING:
                btnKaoQin.setCompoundDrawablesWithIntrinsicBounds(null, drawKaoQin, null, null);
                btnKaoQin.setTextColor(textColorNormal);
                btnKaoQin.setBackgroundResource(R.drawable.transparent);
                btnWork.setCompoundDrawablesWithIntrinsicBounds(null, drawWork, null, null);
                btnWork.setTextColor(textColorNormal);
                btnWork.setBackgroundResource(R.drawable.transparent);
                btnPush.setCompoundDrawablesWithIntrinsicBounds(null, drawPush, null, null);
                btnPush.setTextColor(textColorNormal);
                btnPush.setBackgroundResource(R.drawable.transparent);
                btnSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawSetting_p, null, null);
                btnSetting.setTextColor(textColorSelect);
                btnSetting.setBackgroundResource(R.drawable.bottombar_selected);
                break;
            default:
                break;
        }
    }

    /**
     * Because view is this NavigationView, this changes the visibility of the whole bar, for
     * example View.GONE to remove it from layout.
     */
    public void setViewVisibility(int visibility) {
        view.setVisibility(visibility);
    }
    /**
     * Replaces any earlier listener. Passing null stops the callbacks but leaves restyling and
     * navigation in place.
     */
    public void setOnBtnClickListener(MyCallback callback) {
        this.mCallback = callback;
    }
    /**
     * One method per button, each called from that button's click listener after the restyle and
     * before navigation.
     */
    public interface MyCallback {
        public void onKaoQinClick();
        public void onWorkClick();
        public void onPushClick();
        public void onSettingClick();
    }
}
