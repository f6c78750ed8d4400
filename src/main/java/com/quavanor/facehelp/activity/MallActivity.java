/*
 * Mall screen. After the mall layout is inflated, init binds a back arrow and two text entries and
 * gives each a click listener. Back closes this screen. Each entry opens its own recharge screen
 * and leaves the mall on the back stack.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.facehelp.R;

/**
 * 商城
 */
public class MallActivity extends Activity{
	
	private ImageView back;
	private TextView tv_mobile_phone_recharge,tv_q_money_exchange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall);
		init();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated mall layout and
	 * would return null before it exists.
	 */
	public void init(){
		back=(ImageView) findViewById(R.id.back);
		tv_mobile_phone_recharge=(TextView) findViewById(R.id.tv_mobile_phone_recharge);
		tv_q_money_exchange=(TextView) findViewById(R.id.tv_q_money_exchange);
		
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// finish pops the mall, so the user returns to whichever screen started it.
				finish();
			}
		});
		
		tv_mobile_phone_recharge.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MallActivity.this,Fs_PhoneRechargeActivity.class);
				startActivity(intent);
			}
		});
		
		// Opens Ts_PhoneRechargeActivity rather than the Fs_ screen above. There is no finish
		// here, so Back returns to the mall.
		tv_q_money_exchange.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MallActivity.this,Ts_PhoneRechargeActivity.class);
				startActivity(intent);
			}
		});
	}
}
