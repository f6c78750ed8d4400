/*
 * Shows the cash-withdrawal notice from its layout, and its only action is the back view, which
 * finishes the activity and returns to the screen that started it.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quavanor.facehelp.R;

/**
 * 提现须知: a page of text and a back button.
 */
public class CashNoteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashnote);
		// The layout must contain a view with id back, or findViewById returns null and this line
		// throws during creation.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
