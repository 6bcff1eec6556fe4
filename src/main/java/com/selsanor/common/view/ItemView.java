/*
 * Compound row widget that inflates a fixed layout with a left label, a middle label, a middle
 * edit field and a right button. It shows a subset of them, picked by the itemview_type XML
 * attribute or later by setViewType. The chosen type is kept in currentType, which decides whether
 * setViewContent and getMiddleText use the middle label or the edit field. Clicks on the row
 * container and on the right button are forwarded to two optional callbacks. These can be
 * registered at any time, since each click looks up the current listener.
 */
package com.selsanor.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsanor.common.R;

public class ItemView extends RelativeLayout {
    /*
     * 只显示左侧textview
     */
    public static final int TYPE_ONE = 1;
    /*
     * 左侧textview + 右侧按钮
     */
    public static final int TYPE_TWO = 2;

    /*
     * 左侧textview + 中间textview
     */
    public static final int TYPE_THREE = 3;

    /*
     * 左侧textview + 中间textview + 右侧按钮
     */
    public static final int TYPE_FOUR = 4;

    /*
     * 左侧textview + 中间edittext
     */
    public static final int TYPE_EDIT = 5;

    /**
     * Kept for the resource lookup in setMiddleColorByRes.
     */
    private Context ctx;
    private RelativeLayout reLayout;
    private TextView tvLeft, tvMiddle;
    private Button btnRight;
    private EditText edtMiddle;
    /**
     * Both listeners may stay null; the matching clicks are then ignored.
     */
    private OnMyItemClickListener onMyItemClickListener;
    private OnMyRightBtnClickListener onMyRightBtnClickListener;

    public void setOnMyRightBtnClickListener(OnMyRightBtnClickListener mRightBtnCallback) {
        this.onMyRightBtnClickListener = mRightBtnCallback;
    }

    /**
     * 设置点击监听器
     */
    public void setOnMyItemClickListener(OnMyItemClickListener mItemCallback) {
        this.onMyItemClickListener = mItemCallback;
    }

    public ItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        // 布局加载器
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attach set to true makes the layout the children of this RelativeLayout
        // and returns this view itself, so the lookups below search those children.
        View view = mInflater.inflate(R.layout.view_itemview, this, true);
        reLayout = (RelativeLayout) view.findViewById(R.id.relayout);
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvMiddle = (TextView) view.findViewById(R.id.tv_middle);
        btnRight = (Button) view.findViewById(R.id.btn_right);
        edtMiddle = (EditText) view.findViewById(R.id.edt_middle);

        // Without the attribute the type is 0, which matches no case: all four children keep the
        // visibility from the layout file, and currentType 0 sends middle text to tvMiddle.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        int type = typedArray.getInt(R.styleable.ItemView_itemview_type, 0);
        // The TypedArray is recycled right after the one value it is needed for has been read.
        typedArray.recycle();
        currentType = type;
        switch (type) {
            case TYPE_ONE:
                tvLeft.setVisibility(View.VISIBLE);
                tvMiddle.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                edtMiddle.setVisibility(View.GONE);
                break;
            case TYPE_TWO:
                tvLeft.setVisibility(View.VISIBLE);
                tvMiddle.setVisibility(View.GONE);
                btnRight.setVisibility(View.VISIBLE);
                edtMiddle.setVisibility(View.GONE);
                break;
            case TYPE_THREE:
                tvLeft.setVisibility(View.VISIBLE);
                tvMiddle.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.GONE);
                edtMiddle.setVisibility(View.GONE);
                break;
            case TYPE_FOUR:
                tvLeft.setVisibility(View.VISIBLE);
                tvMiddle.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
                edtMiddle.setVisibility(View.GONE);
                break;
            case TYPE_EDIT:
                tvLeft.setVisibility(View.VISIBLE);
                tvMiddle.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                edtMiddle.setVisibility(View.VISIBLE);
                break;

        }
        // Only a click on the inner container reaches the item listener, and the view passed on is
        // that container rather than this ItemView.
        reLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyItemClickListener != null) {
                    onMyItemClickListener.onItemClick(v);
                }
            }
        });
        // The button consumes its own clicks, so a tap on it reaches only the right-button
        // listener and not the item listener.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyRightBtnClickListener != null) {
                    onMyRightBtnClickListener.onRightBtnClick(v);
                }
            }
        });
    }

    /**
     * Layout type last applied, set by the constructor and by setViewType; setViewContent and
     * getMiddleText read it.
     */
    private int currentType;

    /**
     * Applies the same visibility table as the constructor. An unknown type changes no visibility
     * but is still stored, so middle text then goes to tvMiddle.
     */
    public void setViewType(int type) {
        currentType = type;
        switch (type) {
            case TYPE_ONE:
                tvLeft.setVisibility(View.VISIBLE);
                tvMiddle.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                edtMiddle.setVisibility(View.GONE);
                break;
            case TYPE_TWO:
                tvLeft.setVisibility(View.VISIBLE);
                tvMiddle.setVisibility(View.GONE);
                btnRight.setVisibility(View.VISIBLE);
                edtMiddle.setVisibility(View.GONE);
                break;
            case TYPE_THREE:
                tvLeft.setVisibility(View.VISIBLE);
                tvMiddle.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.GONE);
                edtMiddle.setVisibility(View.GONE);
                break;
            case TYPE_FOUR:
                tvLeft.setVisibility(View.VISIBLE);
                tvMiddle.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
                edtMiddle.setVisibility(View.GONE);
                break;
            case TYPE_EDIT:
                tvLeft.setVisibility(View.VISIBLE);
                tvMiddle.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                edtMiddle.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * A null argument leaves that widget's text unchanged, so setViewContent(null, "5", null)
     * updates only the middle. With TYPE_EDIT the middle text goes into the edit field; otherwise
     * it goes into tvMiddle, even when that view is hidden.
     */
    public void setViewContent(String textLeft, String textMiddle, String textRight) {
        if (textLeft != null) {
            tvLeft.setText(textLeft);
        }
        if (textMiddle != null) {
            if (currentType == TYPE_EDIT) {
                edtMiddle.setText(textMiddle);
            } else
                tvMiddle.setText(textMiddle);
        }
        if (textRight != null) {
            btnRight.setText(textRight);
        }
    }

    /**
     * The hint applies to the edit field whatever the current type; a null hint is ignored.
     */
    public void setMiddleEditTextHint(String hint) {
        if (hint != null) {
            edtMiddle.setHint(hint);
        }
    }

    public EditText getMiddleEditText() {
        return edtMiddle;
    }

    public TextView getMiddleTextView() {
        return tvMiddle;
    }

    public Button getRightButton() {
        return btnRight;
    }

    public void setMiddleColor(int color) {
        tvMiddle.setTextColor(color);
    }

    public void setMiddleTextSize(float size) {
        tvMiddle.setTextSize(size);
    }

    /**
     * Takes a color resource id and resolves it, whereas setMiddleColor takes an already resolved
     * ARGB value.
     */
    public void setMiddleColorByRes(int resId) {
        tvMiddle.setTextColor(ctx.getResources().getColor(resId));
    }

    public void setRightButtonBackground(int resid){
        btnRight.setBackgroundResource(resid);
    }

    /**
     * Sets the paint's fake-bold flag rather than switching to a bold typeface.
     */
    public void setLeftTextBold(){
        tvLeft.getPaint().setFakeBoldText(true);
    }

    /**
     * Reads from the same widget that setViewContent writes to for the current type, so in
     * TYPE_EDIT it returns the edit field's text, including the user's edits.
     */
    public String getMiddleText() {
        if (currentType == TYPE_EDIT) {
            return edtMiddle.getText().toString();
        } else
            return tvMiddle.getText().toString();
    }

    public void setViewRightColor(int color){
        btnRight.setTextColor(color);
    }


    public void setViewRightButtonBG(int resid){
        btnRight.setBackgroundResource(resid);
    }

    /**
     * Callback for taps on the right button; it receives the button.
     */
    public interface OnMyRightBtnClickListener {
        public void onRightBtnClick(View v);
    }

    /**
     * Callback for taps on the row container; it receives the container view.
     */
    public interface OnMyItemClickListener {
        public void onItemClick(View v);
    }

}
