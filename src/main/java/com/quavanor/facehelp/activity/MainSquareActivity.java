/*
 * Shows the circle (圈子) screen by inflating the mainsquare layout; it binds no views and sets no
 * listeners, so this class gives its controls no behaviour.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavanor.facehelp.R;

/**
 * 圈子
 */
public class MainSquareActivity extends Activity{
	
	private TextView tv_post;
	private RadioButton main_tab_home,main_tab_order,main_tab_release,main_tab_square,main_tab_account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsquare);
	}
}
