/*
 * Builds a top bar with a back button, a title, an action button, an edit field and a divider
 * line. The title and action text come from XML attributes, and the colors come from the header
 * settings returned by AppConfig. Clicks on the back and action buttons go to callbacks that are
 * set later through the setters; until then a click does nothing. setViewContent replaces the
 * title and action text at runtime, picks the typeface and text size by whether
 * MyTools.isChineseByREG matches, and turns an "&#x…;" code into a single character.
 */
package com.selsanor.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsanor.common.MyApplication;
import com.selsanor.common.R;
import com.selsanor.common.util.AppConfig;
import com.selsanor.common.util.MyTools;

public class TopBarView extends RelativeLayout {

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvAction;
    private EditText edt;
    private View line;

    private Context ctx;

    private MyBackBtnCallback mBackBtnCallback;//返回的接口实例化
    private MyActionBtnCallback mActionBtnCallback;//右边响应的接口从新实例化

    private MyApplication app;

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;
        // The cast to MyApplication gives access to the shared typeface; it throws
        // ClassCastException if the application object is of another class.
        app = (MyApplication) context.getApplicationContext();

        // attachToRoot true adds the inflated views under this layout, which the findViewById
        // calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.view_topbarview, this, true);

        tvBack = (TextView) findViewById(R.id.tvBack);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvAction = (TextView) findViewById(R.id.tvAction);
        edt = (EditText) findViewById(R.id.edt);
        line = findViewById(R.id.line);

        // Back and action buttons always get the application typeface, while the title gets it
        // only in setViewContent, and only for non-Chinese text.
        tvBack.setTypeface(app.getTypeface());
        tvAction.setTypeface(app.getTypeface());

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
        String title = typedArray.getString(R.styleable.TopBarView_topbar_title);
        String action_text = typedArray.getString(R.styleable.TopBarView_action_text);
        typedArray.recycle();

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        // The action button is shown only when text is given; otherwise its visibility stays as
        // the layout sets it.
        if (!TextUtils.isEmpty(action_text)) {
            tvAction.setVisibility(VISIBLE);
            tvAction.setText(action_text);
        }

        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackBtnCallback != null) {
                    mBackBtnCallback.onBackBtnClick();
                }
            }
        });

        tvAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionBtnCallback != null) {
                    mActionBtnCallback.onActionBtnClick();
                }
            }
        });


        // Runs last, so the header colors override any text color the layout gave the three text
        // views.
        initConfig();
    }


    private void initConfig(){

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
        // would make construction of this view fail.
        this.setBackgroundColor(Color.parseColor(AppConfig.getInstance(ctx).getHeaderBean().getBgc()));
        int tc = Color.parseColor(AppConfig.getInstance(ctx).getHeaderBean().getColor());
        tvBack.setTextColor(tc);
        tvTitle.setTextColor(tc);
        tvAction.setTextColor(tc);
        // The divider is shown and colored only when a border color is configured; otherwise its
        // layout visibility is kept.
        if(!TextUtils.isEmpty(AppConfig.getInstance(ctx).getHeaderBean().getBorder())){
            line.setVisibility(VISIBLE);
            line.setBackgroundColor(Color.parseColor(AppConfig.getInstance(ctx).getHeaderBean().getBorder()));
        }

    }

    public void setViewContent(String title, String actionText) {
        if (!TextUtils.isEmpty(title)) {
            // Once the app typeface is set, it is not reset when a later title is Chinese.
            if(!MyTools.isChineseByREG(title)){
                tvTitle.setTypeface(app.getTypeface());
            }
            tvTitle.setText(title);

        }
        if (!TextUtils.isEmpty(actionText)) {
            // Chinese text gets size 16 and other text, such as icon glyphs, gets size 23, both in
            // sp, the unit setTextSize(float) uses.
            if(MyTools.isChineseByREG(actionText)){
                tvAction.setTextSize(16);
            }else{
                tvAction.setTextSize(23);
            }
            // "&#xHHHH;" 形式的图标编码转为对应字符
            if(actionText.contains("&#x")){
                // Example: "&#xe601;" becomes "e601", which parses as 0xE601 and is shown as one
                // char. Anything left besides hex digits makes Integer.valueOf throw
                // NumberFormatException.
                actionText = actionText.replace("&#x","").replace(";","");
                int i = Integer.valueOf(actionText,16);
                actionText = (char) i+"";
            }
            // Reached only for non-empty text, so an empty actionText leaves the button's text and
            // visibility as they were.
            tvAction.setText(actionText);
            tvAction.setVisibility(VISIBLE);
        }
    }

    /**
     * A null callback makes back clicks do nothing.
     */
    public void setBackBtnClickListener(MyBackBtnCallback callback) {
        mBackBtnCallback = callback;
    }

    public void setActionBtnClickListener(MyActionBtnCallback callback) {
        mActionBtnCallback = callback;
    }

    public TextView getBackBtn() {
        return tvBack;
    }

    public TextView getActionBtn() {
        return tvAction;
    }

    public TextView getTitle() {
        return tvTitle;
    }

    public EditText getEdt() {
        return edt;
    }

    //回调接口
    public interface MyBackBtnCallback {
        void onBackBtnClick();
    }

    //右边按钮的接口
    public interface MyActionBtnCallback {
        void onActionBtnClick();

    }
}
