/*
 * Posts the typed number and password to the login service on the main thread, using a client
 * created for each attempt. On success it adds user fields from the reply to that client's cookie
 * store and makes that store the application's session store, so later service calls carry the
 * same session. On failure the screen stays open with a toast, and the register and
 * forgot-password links only start their screens.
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
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.util.Server;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: the number and password go to the service; the session cookie it sets, with the user's
 * number, ID, school and gender, is kept in myApp for the other screens.
 */
public class LoginActivity extends Activity {
	/**
	 * Both fields are read only when the login button is pressed, and each is trimmed of
	 * surrounding spaces.
	 */
	private EditText et_mobile, et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
		ImageView back = (ImageView) findViewById(R.id.back);
		Button bt_login = (Button) findViewById(R.id.bt_login);
		TextView tv_register = (TextView) findViewById(R.id.tv_register);
		TextView tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		tv_forget_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
			}
		});
		bt_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * A fresh DefaultHttpClient is used so the JSESSIONID cookie set by the service's response
	 * lands in that client's store, which then becomes the session store; passing null as the
	 * store sends an empty JSESSIONID, because Server.cookie returns "" for a null store.
	 */
	private void login() {
		String cellno = et_mobile.getText().toString().trim();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		JSONObject reply = null;
		try {
			reply = Server.post(httpClient, "login", new JSONObject().put("cellno", cellno)
					.put("password", et_password.getText().toString().trim()), null);
			if (Server.succeeded(reply)) {
				// The user record is the first element of contenet.list; a reply that reports
				// success without that shape throws JSONException and falls through to the error
				// toast.
				JSONObject user = reply.getJSONObject("contenet").getJSONArray("list").getJSONObject(0);
				CookieStore cookieStore = httpClient.getCookieStore();
				cookieStore.addCookie(new BasicClientCookie("cellno", cellno));
				cookieStore.addCookie(new BasicClientCookie("userID", user.getString("userID")));
				cookieStore.addCookie(new BasicClientCookie("schoolID", user.getString("schoolID")));
				cookieStore.addCookie(new BasicClientCookie("userGender", user.getString("userGender")));
				((myApp) getApplication()).setCookie(cookieStore);
				// Starting the tab host and then finishing means that pressing back on the main
				// screen does not return to login.
				startActivity(new Intent(this, TabHostActvity.class));
				finish();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null reply means the post got no JSON back, from a network or parse failure, so the
		// toast blames the connection; any other outcome, including a malformed success reply, is
		// reported as a wrong number or password.
		Toast.makeText(this, reply == null ? "网络连接失败" : "手机号或密码错误", Toast.LENGTH_SHORT).show();
	}
}
