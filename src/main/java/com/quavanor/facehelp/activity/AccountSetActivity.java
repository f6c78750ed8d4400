/*
 * Loads the user's account settings from the server when the screen opens, fills the phone, Alipay
 * and mailbox fields, and posts the edited mailbox address when saved. The session id comes from
 * the JSESSIONID cookie held by the application object and is sent as a Cookie header with each
 * request. The phone and Alipay fields open their own editing screens, and the password item opens
 * the change-password screen. Requests run synchronously inside onCreate and the click handler, so
 * each response is read before the next step runs.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class AccountSetActivity extends Activity {

	private ImageView back;
	private Button bt_save;
	private TextView et_phone_number,et_alipay_account;
	private EditText et_mailbox;
	private TextView tv_change_password;
	
	/**
	 * Stays empty when no JSESSIONID cookie exists, in which case requests carry the header
	 * "JSESSIONID=" with no value after it.
	 */
	private String JSessionID = ""; //会话的sessionID
	/**
	 * Raw body of the settings response. It remains empty if the request throws, which makes
	 * parseJsonMulti fail to parse and leaves the fields as the layout defines them.
	 */
	private String useSettingDetail = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountset);
		
		myApp myapp = (myApp) getApplication();
		List<Cookie> cookies = myapp.getCookie().getCookies();
		Cookie cookieJSessionID = null;
		// Keeps the last cookie whose name matches JSESSIONID ignoring case, so if the name
		// appears twice the later list entry wins.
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
		
		HttpPost postMethod = new HttpPost(Server.service("getUserSetting"));
		postMethod.addHeader("Content-Type", "application/json");
		postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
		JSONObject jsonObject = new JSONObject();
		try
		{
			// The body is an empty JSON object, so the request carries no fields, only the session
			// cookie header.
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString());
			postMethod.setEntity(stringEntity);
		} catch (UnsupportedEncodingException e) 
		{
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
			// readLine drops line terminators, so a multi-line body is joined into one string;
			// JSON parsing is unaffected because line breaks there are only whitespace.
			for (String s = reader.readLine(); s != null; s = reader
					.readLine()) {
				builder.append(s);
			}
			useSettingDetail = builder.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		
		// init must run before parseJsonMulti, because parsing writes into the views that init
		// looks up; in the reverse order the first setText would throw a NullPointerException.
		init();
		parseJsonMulti(useSettingDetail); 
		
	}

	public void init() {
		back = (ImageView) findViewById(R.id.back);
		bt_save = (Button) findViewById(R.id.bt_save);
		
		et_alipay_account = (TextView) findViewById(R.id.et_alipay_account);
		et_phone_number = (TextView) findViewById(R.id.et_phone_number);
		tv_change_password = (TextView) findViewById(R.id.tv_change_password);
		et_mailbox = (EditText) findViewById(R.id.et_mailbox);
		
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		et_phone_number.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountSetActivity.this,Fs_ModifyPhoneActivity.class);
				startActivity(intent);
			}
		});
		
		et_alipay_account.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountSetActivity.this,AlipaySetActivity.class);
				startActivity(intent);
			}
		});
		
		tv_change_password.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(AccountSetActivity.this,ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		
		
		
		bt_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Posts to the getUserSetting service with only the trimmed mailbox text as
				// newEmail; phone and Alipay values are changed on their own screens instead.
				HttpPost postMethod = new HttpPost(Server.service("getUserSetting"));
				postMethod.addHeader("Content-Type", "application/json");
				postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
				JSONObject jsonObject = new JSONObject();
				try
				{
					jsonObject.put("newEmail", et_mailbox.getText().toString().trim());
					StringEntity stringEntity = new StringEntity(
							jsonObject.toString());
					postMethod.setEntity(stringEntity);
				} catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				HttpClient httpClient = new DefaultHttpClient();
				// saved stays false if the request throws or if Server.succeeded rejects the body.
				// In that case a toast reports failure and the screen stays open so the user can
				// retry.
				boolean saved = false;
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
					saved = Server.succeeded(builder.toString());

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				if (!saved) {
					Toast.makeText(AccountSetActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				finish();
			}
		});

	}
	
	/**
	 * Expects a body shaped like {"contenet":{"list":[{...}]}} and reads the first list element.
	 * An empty list, a missing key or unparsable text throws JSONException, which is printed.
	 * Fields are set in order, so if userAlipayAccount is absent the phone number is already shown
	 * but the Alipay and mailbox fields stay unchanged.
	 */
	public void parseJsonMulti(String strResult) 
	{
		try
		{
			JSONObject jsonObj = new JSONObject(strResult);
			JSONObject content = jsonObj.getJSONObject("contenet");
			JSONArray listOfUsers = content.getJSONArray("list");
			JSONObject thisUser = (JSONObject) listOfUsers.get(0);
			
			String userPhone = thisUser.getString("userPhone");
			et_phone_number.setText(userPhone);
			
			String userAlipayAccount = thisUser.getString("userAlipayAccount");
			String userEmail = thisUser.getString("userEmail");
			et_alipay_account.setText(userAlipayAccount);
			et_mailbox.setText(userEmail);

		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}
