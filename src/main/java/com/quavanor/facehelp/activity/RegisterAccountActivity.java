/*
 * Shows the registration agreement layout, with a back view that finishes the activity; it holds
 * no state and calls no service.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quavanor.facehelp.R;

/**
 * 脸帮注册协议: a page of text and a back button.
 */
public class RegisterAccountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeraccount);
		// The layout must provide a view with id back, or this lookup returns null and creation
		// throws.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
