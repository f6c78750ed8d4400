/*
 * Lets the user confirm their password before changing the phone number. onCreate reads the
 * session cookie value once from the application's shared cookie store and keeps it in a field.
 * The next-step button posts the typed password to the validatePassword service with that cookie
 * and hands the reply to parseJsonMultiForPwdCheck. That method leaves a flag in pwdVaildOrNot,
 * which decides between an error toast and opening Ss_ModifyPhoneActivity. The request runs
 * synchronously inside the click handler, so the check and the navigation decision happen in one
 * pass.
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
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.application.myApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用于更改手机号，需要先验证密码
public class Fs_ModifyPhoneActivity extends Activity {

	private ImageView back;
	private Button bt_nxet_step;
	private EditText et_inputPassword;
	/**
	 * Holds the server's validated value as text; it starts at "false", so a failed request or
	 * unparseable reply on the first press counts as a wrong password.
	 */
	private String pwdVaildOrNot = "false";

	//用于缓存JSESSIONID
	private String JSessionID = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fs_modifyphone);
	
		// ************************************************************************
				// 用于缓存和发送用户的Cookie以便与服务器保持会话状态
				myApp myapp = (myApp) getApplication();
				List<Cookie> cookies = myapp.getCookie().getCookies();
				Cookie cookieTemp = null;
				// If several cookies are named JSESSIONID in any letter case, the last one in the
				// list wins; with none, JSessionID stays empty and requests carry a bare
				// "JSESSIONID=" header.
				for (int i = 0; i < cookies.size(); i++) {
					if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) {
						cookieTemp = cookies.get(i);
					}
				}
				if (cookieTemp != null) {
					JSessionID = cookieTemp.getValue();
				}
				// ************************************************************************
		
		init();
	}
	
	public void init(){
		
		back=(ImageView)findViewById(R.id.back);
		bt_nxet_step=(Button)findViewById(R.id.bt_next_step);
		et_inputPassword	=(EditText)findViewById(R.id.et_inputPassword);
		
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		bt_nxet_step.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 用服务器地址名称初始化 Post 实例，URL后面要加“?_sid=注册名”
				 HttpPost postMethod = new HttpPost(
							Server.service("validatePassword"));

				postMethod.addHeader("Content-Type", "application/json");
				// 请求体为json类型

				// 将参数添加到Cookie，本安卓客户端一般强制依赖JsessionID来维持会话
				postMethod
						.setHeader("Cookie", "JSESSIONID=" + JSessionID);
				// ************************************************************************

				// 建立Json对象

				JSONObject jsonObject = new JSONObject();
				try {
					// The password is trimmed, so leading or trailing spaces typed by the user are
					// never sent.
					jsonObject.put("password", et_inputPassword.getText().toString().trim());
					postMethod.setEntity(new StringEntity(jsonObject
							.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				HttpClient httpClient = new DefaultHttpClient();

				try {
					HttpResponse response = httpClient.execute(postMethod);

					// 接收回复
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));

					// Lines are joined without separators; the JSON parser does not need the line
					// breaks.
					for (String s = reader.readLine(); s != null; s = reader
							.readLine()) {
						builder.append(s);
					}


					parseJsonMultiForPwdCheck(builder.toString());

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
				// Only a case-insensitive "false" blocks the user; any other value, such as "true"
				// or "1", opens the next screen.
				if(pwdVaildOrNot.equalsIgnoreCase("false")){
					Toast.makeText(Fs_ModifyPhoneActivity.this, "密码不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent =new Intent(Fs_ModifyPhoneActivity.this,Ss_ModifyPhoneActivity.class);
					startActivity(intent);
					
				}
			}
		});
		
	}
	
	// 解析返回的JSON信息
		public void parseJsonMultiForPwdCheck(String strResult) {
			// Expects a reply shaped like {"contenet":{"list":[{"validated":...}]}} and takes the
			// first list entry; a missing key, an empty list or non-JSON text throws
			// JSONException, which is logged and leaves pwdVaildOrNot unchanged.
			try {
				JSONObject jsonObj = new JSONObject(strResult);

				JSONObject content = jsonObj.getJSONObject("contenet");
				JSONArray listOfUsers = content.getJSONArray("list");
				JSONObject thisUser = (JSONObject) listOfUsers.get(0);
				pwdVaildOrNot = thisUser.getString("validated").trim();


			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}

		}
}
