/*
 * Subtitle bar that inflates its layout into itself and shows the text from its XML text
 * attribute, which setViewContent can later replace.
 */
package com.selsanor.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsanor.common.R;

public class SubtitleView extends RelativeLayout {
	private TextView tvSubtitle;
	public SubtitleView(final Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.view_subtitleview, this, true);
        tvSubtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SubtitleView);
        String text =typedArray.getString(R.styleable.SubtitleView_text);
        // getString returns null when the attribute is absent, which leaves the TextView empty;
        // the TypedArray is recycled as soon as the value has been read.
        typedArray.recycle();
        tvSubtitle.setText(text);
	}

	public void setViewContent(String content) {
        // Null or empty content is ignored, so setViewContent("") keeps the current text rather
        // than clearing it.
        if(!TextUtils.isEmpty(content))
            tvSubtitle.setText(content);
	}
}
