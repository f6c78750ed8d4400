/*
 * Shows an about screen whose version line wraps the installed version name in fixed text. Two
 * text items open the software introduction and service terms screens, and the back image closes
 * this screen. onCreate must set the layout before any findViewById call, because lookups made
 * before setContentView return null. The version text is filled first, then init wires the three
 * click listeners.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.facehelp.R;

public class AboutHelpFaceActivity extends Activity{

	private ImageView back;
	private TextView tv_software_introduction,tv_service_terms,tv_versionName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abouthelpface);
		tv_versionName = (TextView) findViewById(R.id.tv_versionName);
		tv_versionName.setText("脸帮"+getVersionName(this)+"版");
		init();
		
	}
	
	public void init(){
		back =(ImageView) findViewById(R.id.back);
		tv_software_introduction = (TextView) findViewById(R.id.tv_software_introduction);
		tv_service_terms = (TextView) findViewById(R.id.tv_service_terms);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tv_software_introduction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutHelpFaceActivity.this,SoftwareIntroductionActivity.class);
				startActivity(intent);
			}
		});
		
		tv_service_terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutHelpFaceActivity.this,ServiceTermsActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 获取版本号名称
	 */
	private String getVersionName(Context context){
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			// Looks up the package by a literal name with flags 0, since only versionName is read
			// from the result. If that package is not installed, the exception is printed and the
			// method returns the initial empty string, so the label shows only the prefix and
			// suffix.
			PackageInfo info = manager.getPackageInfo("com.quavanor.facehelp", 0);
			versionName = info.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
