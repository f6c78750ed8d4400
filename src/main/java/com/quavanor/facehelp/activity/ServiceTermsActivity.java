/*
 * Shows the service terms layout with a back view that finishes the activity; it holds no state
 * and calls no service.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quavanor.facehelp.R;

/**
 * 服务条款: a page of text and a back button.
 */
public class ServiceTermsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviceterms);
		// A view with id back must exist in the layout, or findViewById returns null and onCreate
		// throws.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
