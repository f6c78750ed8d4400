/*
 * Order detail screen with two choices. tv_comfirm goes to TabHostActvity and tv_no goes to
 * Els_OrderDetailActivity. Both call finish, so this screen leaves the back stack after either
 * choice.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.act.TabHostActvity;

/*
 * 订单详情
 */
public class Ns_OrderDetailActivity extends Activity{
	
	private TextView tv_no,tv_comfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ns_orderdetail);
		init();
	}
	
	/**
	 * Called once from onCreate, after the layout is set, so the lookups find the ns_orderdetail
	 * views.
	 */
	public void init(){
		tv_comfirm=(TextView) findViewById(R.id.tv_comfirm);
		tv_no=(TextView) findViewById(R.id.tv_no);
		
		tv_comfirm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Ns_OrderDetailActivity.this,TabHostActvity.class);
				startActivity(intent);
				// Calling finish after startActivity removes this screen, so pressing Back on the
				// next screen skips it.
				finish();
			}
		});
		
		tv_no.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Ns_OrderDetailActivity.this,Els_OrderDetailActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
