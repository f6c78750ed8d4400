/*
 * Recharge confirmation screen with two text buttons. Cancel goes back to Ts_PhoneRechargeActivity
 * and pay moves on to MallActivity. Each starts its target and finishes this screen, so it is not
 * left on the back stack.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavanor.facehelp.R;

public class Fos_PhoneRechargeActivity extends Activity {
	private TextView tv_pay,tv_cancle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fos_phonerecharge);
		init();
	}
	public void init(){
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		// Both listeners start a new instance of their target instead of returning to an existing
		// one.
		tv_cancle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Fos_PhoneRechargeActivity.this,Ts_PhoneRechargeActivity.class);
				Fos_PhoneRechargeActivity.this.startActivity(intent);
				Fos_PhoneRechargeActivity.this.finish();
			}
		});
		tv_pay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Fos_PhoneRechargeActivity.this,MallActivity.class);
				Fos_PhoneRechargeActivity.this.startActivity(intent);
				Fos_PhoneRechargeActivity.this.finish();
			}
		});
		
	}

}
