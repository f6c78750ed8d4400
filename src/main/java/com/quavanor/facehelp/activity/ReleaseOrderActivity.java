/*
 * Release-order screen: onCreate only inflates the releaseorder layout, with no views bound and no
 * listeners set, so this class gives its controls no behaviour.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavanor.facehelp.R;

/**
 * 发布订单
 */
public class ReleaseOrderActivity extends Activity{
	
	private Button bt_publish_order;
	private TextView tv_help;
	
	private RadioButton main_tab_home,main_tab_order,main_tab_release,main_tab_square,main_tab_account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.releaseorder);
	}
}
