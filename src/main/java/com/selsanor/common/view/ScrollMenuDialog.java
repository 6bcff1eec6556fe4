/*
 * Full-screen dialog with a title, a non-looping scroll picker, and cancel and confirm actions.
 * The constructor fills the picker with the given strings at the starting position. It colours the
 * title and confirm text from AppConfig's scroll menu main colour, and Color.parseColor throws if
 * that string is not a parseable colour. Confirm reports the picked item to the listener. Both
 * actions then fade the content out over 300 ms, and the dialog is dismissed only when the fade
 * ends.
 */
package com.selsanor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.selsanor.common.R;
import com.selsanor.common.util.AppConfig;
import com.selsanor.common.view.pickerview.LoopView;

import java.util.ArrayList;

public class ScrollMenuDialog extends Dialog implements View.OnClickListener {

    private View contentView;
    private TextView tvTitle, tvCancel, tvConfirm;
    private LoopView loopView;
    private OnItemPickedListener listener;
    /**
     * True from the start of a fade-out until its end; while it is set, taps on confirm are
     * ignored.
     */
    private boolean fading;

    public ScrollMenuDialog(Context context, String title, ArrayList<String> listData, int initPosition,
                         OnItemPickedListener listener) {
        super(context, R.style.DialogTheme);
        contentView = LayoutInflater.from(context).inflate(R.layout.view_scrollmenu, null);
        tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        tvConfirm = (TextView) contentView.findViewById(R.id.tvConfirm);
        loopView = (LoopView) contentView.findViewById(R.id.picker);
        loopView.setNotLoop();
        loopView.setTextSize(20);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvTitle.setText(title);
        loopView.setArrayList(listData);
        loopView.setInitPosition(initPosition);
        this.listener = listener;
        tvTitle.setTextColor(Color.parseColor(AppConfig.getInstance(context).getScrollMenuBean().getMainColor()));
        tvConfirm.setTextColor(Color.parseColor(AppConfig.getInstance(context).getScrollMenuBean().getMainColor()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // Setting the window to MATCH_PARENT in both directions makes the dialog cover the screen
        // instead of wrapping its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        // Cancel is accepted even during a fade and restarts it. Confirm is blocked while fading,
        // so the listener fires at most once per fade.
        if (v == tvCancel) {
            dismissWithAnimation();
        } else if (v == tvConfirm && !fading) {
            if (listener != null) {
                listener.onItemPickCompleted(loopView.getSelectedItem());
            }
            dismissWithAnimation();
        }
    }

    /**
     * dismiss is called only when the fade ends. Clearing first means a second tap on cancel
     * restarts the fade and does not run two at once; a tap on confirm during the fade is ignored.
     */
    private void dismissWithAnimation() {
        contentView.clearAnimation();
        fading = true;
        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
        aa.setDuration(300);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                //Do Nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Do Nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reset before dismiss so that a later show of the same dialog accepts confirm
                // again.
                fading = false;
                dismiss();
            }
        });
        contentView.startAnimation(aa);
    }

    /**
     * Wheel listener interface
     */
    public interface OnItemPickedListener {
        /**
         * Receives the value of loopView.getSelectedItem() at the moment confirm is tapped.
         */
        public void onItemPickCompleted(int position);
    }
}
