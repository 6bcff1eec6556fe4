/*
 * Loading dialog with an animated icon, built lazily on the first show and reused afterwards. The
 * boolean given at construction picks the icon drawable and whether the hint text appears. It is
 * read when the dialog is first built and again on every show, and there is no way to change it
 * afterwards. show and dismiss catch any exception and return without rethrowing it.
 */
package com.selsanor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsanor.common.R;

public class SXBLoadingDialog {
    private Dialog dialog;
    private Context ctx;
    private ImageView ivIcon;
    private TextView tvHint;
    private boolean isWebViewLoad;

    public SXBLoadingDialog(Context context) {
        this.ctx = context;
    }

    public SXBLoadingDialog(Context context, boolean isWebViewLoad) {
        this.ctx = context;
        this.isWebViewLoad = isWebViewLoad;
    }

    public void show(){
        try{
            // Built only once; later show calls reuse the same dialog, icon and hint views.
            if(dialog==null){
                dialog = new Dialog(ctx, R.style.sxbloadingdialog_style);
                View contentView = LayoutInflater.from(ctx).inflate(R.layout.view_sxbloading, null);
                ivIcon = (ImageView) contentView.findViewById(R.id.ivIcon);
                tvHint = (TextView) contentView.findViewById(R.id.tvHint);
                if (isWebViewLoad) {
                    ivIcon.setImageResource(R.drawable.sxbloading_webview_animation);
                    tvHint.setVisibility(View.VISIBLE);
                }else {
                    ivIcon.setImageResource(R.drawable.sxbloading_animation);
                    tvHint.setVisibility(View.GONE);
                }
                dialog.setContentView(contentView);
            }
            if(!dialog.isShowing()){
                dialog.show();
            }
            // Clearing first stops a rotation left from an earlier show, so repeated show calls
            // restart the animation rather than stacking a second one.
            ivIcon.clearAnimation();
            if (isWebViewLoad) {
                // Both branches cast the icon's drawable to AnimationDrawable, so the drawables
                // set above must be frame animations. Otherwise the cast throws, the catch ends
                // show, and the dialog is already visible with a still icon.
                AnimationDrawable animationDrawable = (AnimationDrawable) ivIcon.getDrawable();
                animationDrawable.start();
            }else {
                // In this mode a rotation with a linear interpolator, which gives a constant
                // speed, runs on the ImageView in addition to the frame animation.
                Animation operatingAnim = AnimationUtils.loadAnimation(ctx, R.anim.sxbloading_domask_animation_rotate);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                ivIcon.startAnimation(operatingAnim);
                AnimationDrawable animationDrawable = (AnimationDrawable)ivIcon.getDrawable();
                animationDrawable.start();
            }
        }catch (Exception e){
        }
    }

    public void dismiss(){
        try{
            // Before the first show the dialog is null and nothing happens. After dismiss the
            // dialog is kept, so show can display it again.
            if(dialog!=null)
            {
                ivIcon.clearAnimation();
                dialog.dismiss();
            }
        }catch (Exception e){
        }
    }
}
