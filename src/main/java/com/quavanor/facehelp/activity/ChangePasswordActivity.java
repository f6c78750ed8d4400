/*
 * Changes the user's password with two server calls on one button press. validatePassword checks
 * the original password; then, if the server reports it valid and the new and confirmation entries
 * match, changePassword stores the new one. The session id from the application object's
 * JSESSIONID cookie is sent as a Cookie header with both calls. The validation result travels
 * through the field pwdVaildOrNot, which parseJsonMultiForPwdCheck writes and the click handler
 * reads right after the first call. On success the account settings screen is opened and this one
 * closes.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class ChangePasswordActivity extends Activity {
	private ImageView back;
	private Button bt_save;
	private EditText et_originalPassword, et_newPassword, et_comfirmNewPassword;
	/**
	 * Holds the trimmed "validated" string from the server and starts as "false". The handler
	 * compares it ignoring case, so "FALSE" also blocks the change, while any other text lets it
	 * continue.
	 */
	private String pwdVaildOrNot = "false";
	
	private String JSessionID = ""; // 会话的sessionID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		
		myApp myapp = (myApp) getApplication();
		List<Cookie> cookies = myapp.getCookie().getCookies();
		Cookie cookieJSessionID = null;
		// When more than one cookie is named JSESSIONID, the last match supplies the session id.
		for (int i = 0; i < cookies.size(); i++) 
		{
			if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) 
			{
				cookieJSessionID = cookies.get(i);
			}
		}
		if (cookieJSessionID != null) 
		{
			JSessionID = cookieJSessionID.getValue();
		}
		
		init();
	}

	public void init() 
	{
		back = (ImageView) findViewById(R.id.back);
		bt_save = (Button) findViewById(R.id.bt_save);
		et_originalPassword = (EditText) findViewById(R.id.et_originalPassword);
		et_newPassword = (EditText) findViewById(R.id.et_newPassword);
		et_comfirmNewPassword = (EditText) findViewById(R.id.et_comfirmNewPassword);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				/**
				 * 1、验证原始密码是否正确
				 * 2、新密码是否是和确认密码一致
				 */
				//第一步：验证原始密码
				HttpPost postMethod = new HttpPost(
						Server.service("validatePassword"));
				postMethod.addHeader("Content-Type", "application/json");
				postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
				JSONObject jsonObject = new JSONObject();
				try {
					// Sends the trimmed original password, so leading or trailing spaces the user
					// typed are not part of what is checked.
					jsonObject.put("password", et_originalPassword.getText().toString().trim());
					StringEntity stringEntity = new StringEntity(jsonObject.toString());
					postMethod.setEntity(stringEntity);
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpClient httpClient = new DefaultHttpClient();
				try 
				{
					HttpResponse response = httpClient.execute(postMethod);
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									response.getEntity().getContent()));
					for (String s = reader.readLine(); s != null; s = reader
							.readLine()) {
						builder.append(s);
					}
					String detail = builder.toString();
					// Updates pwdVaildOrNot. If the request throws, this call is skipped and the
					// field is not updated by this press.
					parseJsonMultiForPwdCheck(detail);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (pwdVaildOrNot.equalsIgnoreCase("false")) 
				{
					Toast.makeText(ChangePasswordActivity.this, "原始密码不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}else if (!et_newPassword.getText().toString().trim().equals(et_comfirmNewPassword.getText().toString().trim()))
				{
					// Reached when the trimmed new and confirmation entries differ; "abc " and
					// "abc" count as equal because both are trimmed before comparing.
					Toast.makeText(ChangePasswordActivity.this, "新密码和确认密码不匹配，请重新输入", Toast.LENGTH_SHORT).show();
				}else
				{
					//第二步：更改密码
					HttpPost postMethod1 = new HttpPost(
							Server.service("changePassword"));
					postMethod1.addHeader("Content-Type", "application/json");
					postMethod1.setHeader("Cookie", "JSESSIONID=" + JSessionID);
					JSONObject jsonObject1 = new JSONObject();
					try {
						// Sends the confirmation entry, which equals the new entry after trimming
						// because of the check above.
						jsonObject1.put("newPassword", et_comfirmNewPassword.getText().toString().trim());
						StringEntity stringEntity = new StringEntity(jsonObject1.toString());
						postMethod1.setEntity(stringEntity);
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					HttpClient httpClient1 = new DefaultHttpClient();
					// Stays false unless Server.succeeded accepts the body. On failure a toast is
					// shown and the screen stays open for another attempt.
					boolean changed = false;
					try
					{
						HttpResponse response1 = httpClient1.execute(postMethod1);
						StringBuilder builder = new StringBuilder();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(
										response1.getEntity().getContent()));
						for (String s = reader.readLine(); s != null; s = reader
								.readLine()) 
						{
							builder.append(s);
						}
						changed = Server.succeeded(builder.toString());

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!changed) {
						Toast.makeText(ChangePasswordActivity.this, "密码修改失败，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
						
					// Starting a new AccountSetActivity makes it reload the settings in its
					// onCreate.
					Intent intent = new Intent(ChangePasswordActivity.this,AccountSetActivity.class);
					startActivity(intent);
					finish();
				}
				
			}
		});
	}
	
	/**
	 * Reads validated from the first element of contenet.list and trims it. An empty list, a
	 * missing key or an unparsable body throws JSONException, which is printed and leaves
	 * pwdVaildOrNot unchanged.
	 */
	public void parseJsonMultiForPwdCheck(String strResult)
	{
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
