/*
 * Shows the phone top-up screen with a back button and a submit button. Submitting opens a dialog
 * built from qmoney_dialog: its pay option opens MallActivity, and its cancel option closes the
 * dialog.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.facehelp.R;

public class Ts_PhoneRechargeActivity extends Activity{
	private ImageView back;
	private Button bt_confirmationSubmission;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_phonerecharge);
		init();
	}
	public void init(){
		back = (ImageView) findViewById(R.id.back);
		bt_confirmationSubmission = (Button) findViewById(R.id.bt_confirmationSubmission);

		// 返回上一页
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Ts_PhoneRechargeActivity.this.finish();
			}
		});

		// 弹出支付对话框
		bt_confirmationSubmission.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is final so the cancel listener below can close it. The pay option
				// starts MallActivity without dismissing the dialog or finishing this screen.
				final AlertDialog dialog = new AlertDialog.Builder(Ts_PhoneRechargeActivity.this).create();
				LayoutInflater inflater = LayoutInflater.from(Ts_PhoneRechargeActivity.this);
				View view = inflater.inflate(R.layout.qmoney_dialog, null);

				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancle);
				TextView tv_alipay = (TextView) view.findViewById(R.id.tv_pay);
				tv_alipay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Ts_PhoneRechargeActivity.this,MallActivity.class);
						startActivity(intent);
					}
				});
				dialog.setView(view);
				dialog.show();
				// Attaching the listener after show() still works, because these views belong to
				// the dialog's content.
				tv_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		});
	}
}
