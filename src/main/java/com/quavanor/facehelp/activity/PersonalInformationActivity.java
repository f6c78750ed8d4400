/*
 * Collects nickname, gender and school, checks the first two locally, and posts all five
 * registration fields in one call. Success opens the login screen and closes this one; failure
 * keeps the form and shows a toast.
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.util.Server;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息: the last step of registering. Nickname, gender and school are sent with the number
 * and password that RegisterActivity left in myApp's cookies; then the new account logs in.
 */
public class PersonalInformationActivity extends Activity {
	private EditText et_nickname;
	private RadioGroup radio_gender;
	private Spinner sp_school;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinformation);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		radio_gender = (RadioGroup) findViewById(R.id.radio_gender);
		sp_school = (Spinner) findViewById(R.id.sp_school);
		ImageView back = (ImageView) findViewById(R.id.back);
		Button bt_finish = (Button) findViewById(R.id.bt_finish);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		String nickname = et_nickname.getText().toString().trim();
		// With no radio button checked this is -1, which the check below rejects; otherwise it is
		// the view id of the checked button.
		int gender = radio_gender.getCheckedRadioButtonId();
		if (nickname.equals("")) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (gender == -1) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			return;
		}
		CookieStore cookieStore = ((myApp) getApplication()).getCookie();
		JSONObject reply = null;
		try {
			// Gender maps to "2" for rb_girl and to "1" for any other checked button; school is
			// the spinner position plus one, so position 1 sends schoolID "2". A missing cellno or
			// pwd cookie sends "" for that field.
			reply = Server.post("register", new JSONObject()
					.put("cellno", Server.cookie(cookieStore, "cellno"))
					.put("password", Server.cookie(cookieStore, "pwd"))
					.put("nickname", nickname)
					.put("gender", gender == R.id.rb_girl ? "2" : "1")
					.put("schoolID", String.valueOf(sp_school.getSelectedItemPosition() + 1)), null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// reply stays null if building the body threw, and succeeded(null) is false, so that path
		// also shows 注册失败.
		if (Server.succeeded(reply)) {
			Toast.makeText(this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
		}
	}
}
