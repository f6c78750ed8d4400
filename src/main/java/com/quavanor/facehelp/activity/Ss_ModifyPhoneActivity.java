/*
 * Both buttons go through send(): one requests a code for the typed number, and the other posts
 * that number with the typed code to move the account. Both calls carry the session store, which
 * is how the service knows the account. After a successful change the cellno cookie is updated, so
 * screens that read it, such as account settings, show the new number.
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

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换手机号, second step: a code is sent to the new number; with it the account moves there.
 */
public class Ss_ModifyPhoneActivity extends Activity {
	private EditText et_mobile, et_inputVerificationCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ss_modifyphone);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_inputVerificationCode = (EditText) findViewById(R.id.et_inputVerificationCode);
		ImageView back = (ImageView) findViewById(R.id.back);
		Button bt_getVerificationCode = (Button) findViewById(R.id.bt_getVerificationCode);
		Button bt_save = (Button) findViewById(R.id.bt_save);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_getVerificationCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This request carries only the cellno, and the toast reports whether the reply
				// says success.
				JSONObject reply = send("fetchCaptchaDakota", false);
				Toast.makeText(Ss_ModifyPhoneActivity.this,
						Server.succeeded(reply) ? "验证码已发送" : "获取验证码失败",
						Toast.LENGTH_SHORT).show();
			}
		});
		bt_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any unsuccessful reply, including none at all, is shown as a wrong code and the
				// screen stays open. On success, adding a cellno cookie to a BasicCookieStore
				// replaces the existing one with the same name, domain and path, so the new number
				// is what Server.cookie returns.
				if (Server.succeeded(send("changePhone", true))) {
					((myApp) getApplication()).getCookie().addCookie(
							new BasicClientCookie("cellno", et_mobile.getText().toString().trim()));
					Toast.makeText(Ss_ModifyPhoneActivity.this, "手机号已更换", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(Ss_ModifyPhoneActivity.this, AccountSetActivity.class));
					finish();
				} else {
					Toast.makeText(Ss_ModifyPhoneActivity.this, "验证码错误,请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Builds the body from the trimmed mobile field and, when withCode is set, the trimmed code as
	 * captchaStr. A JSONException is only logged, so the post still goes out with whatever was put
	 * so far. Returns the reply, or null.
	 */
	private JSONObject send(String sid, boolean withCode) {
		JSONObject body = new JSONObject();
		try {
			body.put("cellno", et_mobile.getText().toString().trim());
			if (withCode) {
				body.put("captchaStr", et_inputVerificationCode.getText().toString().trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Server.post(sid, body, ((myApp) getApplication()).getCookie());
	}
}
