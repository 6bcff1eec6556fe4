/*
 * Builds a radio-group tab strip of ten buttons from an inflated layout. Each button is titled
 * from its own XML attribute and hidden when that title is missing or empty. Every button reports
 * check changes to the group itself, which maps the checked button's id to a position from 0 to 9,
 * stores it in checkedPos and forwards it to the registered listener. The starting tab comes from
 * the checked attribute and is set at the end of construction, before any listener can be
 * registered, so it updates checkedPos without a callback.
 */
package com.selsanor.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selsanor.common.R;

/**
 * Listens on each button rather than using the group's own listener, so the position is taken from
 * the button that changed.
 */
public class TabView extends RadioGroup implements CompoundButton.OnCheckedChangeListener {

    private RadioButton radio0;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private RadioButton radio4;
    private RadioButton radio5;
    private RadioButton radio6;
    private RadioButton radio7;
    private RadioButton radio8;
    private RadioButton radio9;
    /**
     * Position of the last button to become checked. It stays 0 if the checked attribute is
     * outside 0–9 and nothing has been checked yet, even though no button is checked then.
     */
    private int checkedPos = 0;

    /**
     * Null until set; while null, check changes only update checkedPos.
     */
    private OnMyCheckedChangeListener onMyCheckedChangeListener;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this group must come first, because the findViewById calls below look the
        // ten buttons up among the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_tabview, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView);
        String zero = typedArray.getString(R.styleable.TabView_zero_title);
        String one = typedArray.getString(R.styleable.TabView_one_title);
        String two = typedArray.getString(R.styleable.TabView_two_title);
        String three = typedArray.getString(R.styleable.TabView_three_title);
        String four = typedArray.getString(R.styleable.TabView_four_title);
        String five = typedArray.getString(R.styleable.TabView_five_title);
        String six = typedArray.getString(R.styleable.TabView_six_title);
        String seven = typedArray.getString(R.styleable.TabView_seven_title);
        String eight = typedArray.getString(R.styleable.TabView_eight_title);
        String nine = typedArray.getString(R.styleable.TabView_nine_title);
        // Defaults to 0, so without the attribute the first button starts checked.
        int checked = typedArray.getInt(R.styleable.TabView_checked, 0);
        // Recycled only after every attribute has been read, because a recycled TypedArray must
        // not be read again.
        typedArray.recycle();
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        radio4 = (RadioButton) findViewById(R.id.radio4);
        radio5 = (RadioButton) findViewById(R.id.radio5);
        radio6 = (RadioButton) findViewById(R.id.radio6);
        radio7 = (RadioButton) findViewById(R.id.radio7);
        radio8 = (RadioButton) findViewById(R.id.radio8);
        radio9 = (RadioButton) findViewById(R.id.radio9);
        // Registering these before the starting check below is what lets that check set
        // checkedPos.
        radio0.setOnCheckedChangeListener(this);
        radio1.setOnCheckedChangeListener(this);
        radio2.setOnCheckedChangeListener(this);
        radio3.setOnCheckedChangeListener(this);
        radio4.setOnCheckedChangeListener(this);
        radio5.setOnCheckedChangeListener(this);
        radio6.setOnCheckedChangeListener(this);
        radio7.setOnCheckedChangeListener(this);
        radio8.setOnCheckedChangeListener(this);
        radio9.setOnCheckedChangeListener(this);
        // A null or empty title hides the button with GONE so it takes no space. A hidden button
        // can still be checked, for example through the checked attribute.
        setRadioText(zero, radio0);
        setRadioText(one, radio1);
        setRadioText(two, radio2);
        setRadioText(three, radio3);
        setRadioText(four, radio4);
        setRadioText(five, radio5);
        setRadioText(six, radio6);
        setRadioText(seven, radio7);
        setRadioText(eight, radio8);
        setRadioText(nine, radio9);
        // 默认选中
        switch (checked) {
            // Values outside 0–9 match no case and leave every button unchecked. Example:
            // checked=3 calls check on radio3, which fires onCheckedChanged and sets checkedPos to
            // 3.
            case 0:
                check(R.id.radio0);
                break;
            case 1:
                check(R.id.radio1);
                break;
            case 2:
                check(R.id.radio2);
                break;
            case 3:
                check(R.id.radio3);
                break;
            case 4:
                check(R.id.radio4);
                break;
            case 5:
                check(R.id.radio5);
                break;
            case 6:
                check(R.id.radio6);
                break;
            case 7:
                check(R.id.radio7);
                break;
            case 8:
                check(R.id.radio8);
                break;
            case 9:
                check(R.id.radio9);
                break;
        }
    }

    /**
     * Only one listener is kept, so a new one replaces the old one, and passing null stops
     * callbacks.
     */
    public void setOnMyCheckedChangeListener(OnMyCheckedChangeListener onMyCheckedChangeListener) {
        this.onMyCheckedChangeListener = onMyCheckedChangeListener;
    }

    /**
     * Returns the stored position of the most recent button to become checked; it does not query
     * the group again.
     */
    public int getCheckedPos() {
        return checkedPos;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing.
     */
    private void setRadioText(String text, RadioButton rb) {
        if (!TextUtils.isEmpty(text)) {
            rb.setText(text);
            rb.setVisibility(VISIBLE);
        } else {
            rb.setVisibility(GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch fires this twice, once for the button losing its check and once for the
        // button gaining it. Only the gaining call is handled, so the listener gets one call per
        // switch.
        if (isChecked) {
            // An id outside the ten leaves checkedPos unchanged, but the listener is still called
            // with that old value.
            int id = buttonView.getId();
            if (id == R.id.radio0) {
                checkedPos = 0;
            } else if (id == R.id.radio1) {
                checkedPos = 1;
            } else if (id == R.id.radio2) {
                checkedPos = 2;
            } else if (id == R.id.radio3) {
                checkedPos = 3;
            } else if (id == R.id.radio4) {
                checkedPos = 4;
            } else if (id == R.id.radio5) {
                checkedPos = 5;
            } else if (id == R.id.radio6) {
                checkedPos = 6;
            } else if (id == R.id.radio7) {
                checkedPos = 7;
            } else if (id == R.id.radio8) {
                checkedPos = 8;
            } else if (id == R.id.radio9) {
                checkedPos = 9;
            }
            if (onMyCheckedChangeListener != null) {
                onMyCheckedChangeListener.onCheckedChanged(checkedPos);
            }
        }
    }

    // 点击事件
    public interface OnMyCheckedChangeListener {
        /**
         * Receives the 0–9 position of the newly checked button.
         */
        void onCheckedChanged(int checkedPos);
    }
}
