/*
 * Shows a visit's brief as a web page and uses three radio tabs to switch between the detail,
 * photo-list and brief screens of the same visit. The visit's "uuid" and "oname" extras are read
 * in initData and passed on unchanged to whichever screen a tab opens, so each tab screen can hand
 * them along again.
 */
package com.selsanor.common.activity.visit;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;

public class VisitBrief extends BaseWebViewActivity {
	private RadioButton radioDetail, radioPhoto, radioBrief;
	private String uuid;
	private String oname;
	@Override
	protected void initView() {
		setMyContentView(R.layout.visit_brief);
		mWebView = (SXBWebView) findViewById(R.id.mWebview);
		radioDetail = (RadioButton) findViewById(R.id.radio_detail);
		radioPhoto = (RadioButton) findViewById(R.id.radio_photo);
		radioBrief = (RadioButton) findViewById(R.id.radio_brief);
		radioDetail.setChecked(false);
		radioPhoto.setChecked(false);
		// The brief tab starts checked because this screen is the brief view.
		radioBrief.setChecked(true);
	}

	@Override
	protected void initListener() {
		radioDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Each tab finishes this screen before starting the target one, so switching
					// tabs replaces the current screen instead of stacking a new one on top.
					finish();
					Intent intent=new Intent(ctx, VisitDetail.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
				
			}
		});
		radioPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					finish();
					Intent intent=new Intent(ctx, VisitPhotoList.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
				
			}
		});
		// Checking the brief tab restarts this same screen with the same extras.
		radioBrief.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					finish();
					Intent intent=new Intent(ctx, VisitBrief.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
				
			}
		});
	}

	@Override
	protected void initData() {
		uuid = getIntent().getStringExtra("uuid");
		oname = getIntent().getStringExtra("oname");
		// The page path is "brief/content?mode=1&uuid=" plus the extra, resolved to a full address
		// by MyTools.getFullApi.
		mWebView.loadUrl(MyTools.getFullApi(ctx,
				"brief/content?mode=1&uuid=" + uuid));
	}

}
