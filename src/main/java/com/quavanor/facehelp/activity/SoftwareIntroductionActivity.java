/*
 * Shows the software introduction layout, with a back view that finishes the activity; it keeps no
 * state and calls no service.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quavanor.facehelp.R;

/**
 * 软件介绍: a page of text and a back button.
 */
public class SoftwareIntroductionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softwareintroduction);
		// The layout must contain the back id, or findViewById returns null and creation throws.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
