/*
 * Checks that the new password is non-empty and matches its confirmation, then posts it with the
 * number from the cellno cookie to the resetPassword service. On success it reopens login and
 * finishes; otherwise it stays open with a toast.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.util.Server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码: after ForgetPasswordActivity checked the code, a new password for the number it
 * left in myApp's cookies.
 */
public class ResetPasswordActivity extends Activity {
	private EditText et_newPassword, et_comfirmNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword);
		et_newPassword = (EditText) findViewById(R.id.et_newPassword);
		et_comfirmNewPassword = (EditText) findViewById(R.id.et_comfirmNewPassword);
		ImageView back = (ImageView) findViewById(R.id.back);
		Button bt_save = (Button) findViewById(R.id.bt_save);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});
	}

	/**
	 * The checks run in order, emptiness first and then mismatch, so two empty fields report
	 * emptiness. Both values are trimmed before comparing, so "abc " and "abc" count as equal.
	 */
	private void reset() {
		String newPassword = et_newPassword.getText().toString().trim();
		if (newPassword.equals("")) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!newPassword.equals(et_comfirmNewPassword.getText().toString().trim())) {
			Toast.makeText(this, "新密码和确认密码不匹配，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject reply = null;
		try {
			// No session store is passed; the number comes from the cellno cookie, or is "" if
			// none was stored.
			reply = Server.post("resetPassword", new JSONObject()
					.put("cellno", Server.cookie(((myApp) getApplication()).getCookie(), "cellno"))
					.put("newPassword", newPassword), null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException leaves reply null, which succeeded treats as failure.
		if (Server.succeeded(reply)) {
			Toast.makeText(this, "密码已重置，请登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			Toast.makeText(this, "密码重置失败", Toast.LENGTH_SHORT).show();
		}
	}
}
