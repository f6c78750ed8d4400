/*
 * Recharge confirmation screen: init wires the back icon to finish and the submit button to a
 * custom confirmation dialog built from the phone_dialog layout. The dialog's pay action opens
 * MallActivity while leaving the dialog and this activity in place. Its cancel action only cancels
 * the dialog.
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

public class Fs_PhoneRechargeActivity extends Activity {

	private ImageView back;
	private Button  bt_confirmationSubmission;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fs_phonerecharge);
		init();
	}
public void init(){
	back=(ImageView) findViewById(R.id.back);
	bt_confirmationSubmission=(Button) findViewById(R.id.bt_confirmationSubmission);
	
	back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
	bt_confirmationSubmission.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A fresh dialog and view are built on each submit click; dialog is final so the
			// cancel listener below can close this same instance.
			final AlertDialog dialog = new AlertDialog.Builder(
					Fs_PhoneRechargeActivity.this).create();
			View dialogView = LayoutInflater.from(Fs_PhoneRechargeActivity.this)
					.inflate(R.layout.phone_dialog, null);
			TextView tv_cancel= (TextView) dialogView
					.findViewById(R.id.tv_cancle);
			TextView tv_pay= (TextView) dialogView
					.findViewById(R.id.tv_pay);
			tv_pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Pay does not dismiss the dialog, so it is still showing when the user comes
					// back from the mall screen.
					Intent intent=new Intent(Fs_PhoneRechargeActivity.this,MallActivity.class);
					startActivity(intent);
				}
			});
			dialog.setView(dialogView);
			dialog.show();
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
