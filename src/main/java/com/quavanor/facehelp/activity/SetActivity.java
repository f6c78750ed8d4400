/*
 * Acts as the settings hub: one click handler serves four views, starting the account-settings,
 * feedback or about screen, and treating any other id as back.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.quavanor.facehelp.R;

/**
 * 设置: entries to the account settings, feedback and about pages.
 */
public class SetActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.tv_account_set).setOnClickListener(this);
		findViewById(R.id.tv_feedback).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Besides the three ids below, only back is registered, so the default case handles it;
		// any view registered here later without its own case would also close the screen.
		switch (v.getId()) {
		case R.id.tv_account_set:
			startActivity(new Intent(this, AccountSetActivity.class));
			break;
		case R.id.tv_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.tv_about:
			startActivity(new Intent(this, AboutHelpFaceActivity.class));
			break;
		default:
			finish();
		}
	}
}
