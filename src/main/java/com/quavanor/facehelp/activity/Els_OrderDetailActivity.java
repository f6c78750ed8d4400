/*
 * Shows an order detail screen whose two controls each open another order detail screen and then
 * close this one, so this screen does not remain on the back stack.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavanor.facehelp.R;

public class Els_OrderDetailActivity extends Activity {
	private ImageView back;
	private Button bt_cancle_task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.els_orderdetail);

		init();

	}

	public void init() {
		back = (ImageView) findViewById(R.id.back);
		bt_cancle_task = (Button) findViewById(R.id.bt_cancle_task);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back does not simply finish: it first starts Fs_OrderDetailActivity.
				Intent intent = new Intent(Els_OrderDetailActivity.this,
						Fs_OrderDetailActivity.class);
				startActivity(intent);
				finish();
			}
		});
		bt_cancle_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The cancel button opens Ns_OrderDetailActivity; no request is sent here before
				// leaving.
				Intent intent = new Intent(Els_OrderDetailActivity.this,
						Ns_OrderDetailActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
